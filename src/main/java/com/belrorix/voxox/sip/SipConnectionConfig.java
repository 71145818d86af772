/*
 * Holds the SIP account and server settings for a connection, read once from SessionManager2 in
 * the constructor. Transport is fixed to TLS, the IP version to IPv4 and secure media to
 * SipTypes.DEFAULT_SECURE_MEDIA_MODE. Every field except localAddress is final, so later session
 * changes need a new instance. buildUserUri and buildProxyUri derive address strings from these
 * values through SipUriUtils.
 */
package com.belrorix.voxox.sip;

import android.text.TextUtils;

import com.belrorix.voxox.internal.VoxoxApp;

import app.ui.SessionManager2;

public final class SipConnectionConfig {
    private final String userName;
    private final String domain;
    private final SipTypes.TransportType transport;
    private final SipTypes.SecureMediaMode secureMediaMode;
    private final String sipServer;
    private final String proxyServer;
    private final String mediaServer;
    private final SipTypes.IpVersion ipVersion;
    /**
     * The only mutable field; setLocalAddress replaces it, and buildUserUri reads the current
     * value on each call.
     */
    private String localAddress;

    public SipConnectionConfig() {
        SessionManager2 session = SessionManager2.INSTANCE;

        userName = session.getSipUsername();
        domain = session.getSipPassword();
        transport = SipTypes.TransportType.TLS ;
        localAddress = session.getSipLocalAddress(VoxoxApp.getInstance());
        proxyServer = session.getContactName();
        sipServer = session.getRegistrarAddress();
        mediaServer = session.getPreference27();
        ipVersion = SipTypes.IpVersion.IPv4;
        secureMediaMode = SipTypes.DEFAULT_SECURE_MEDIA_MODE;
    }

    String getLocalAddress() {
        return localAddress;
    }

    /**
     * @return address built from the user name and the local address
     */
    String buildUserUri() {
        return SipUriUtils.buildAddressUri(userName, localAddress);
    }

    SipTypes.IpVersion getIpVersion() {
        return ipVersion;
    }

    String getDomain() {
        return domain;
    }

    public SipTypes.SecureMediaMode getSecureMediaMode() {
        return secureMediaMode;
    }

    public SipTypes.TransportType getTransport() {
        return transport;
    }

    public String getSipServer() {
        return sipServer;
    }

    public String getProxyServer() {
        return proxyServer;
    }

    /**
     * @return proxy-server:443
     */
    String buildProxyUri() {
        // The port is always 443, whatever transport is configured.
        return SipUriUtils.formatHostPort(proxyServer, 443);
    }

    public String getMediaServer() {
        return mediaServer;
    }

    String getUserName() {
        return userName;
    }

    boolean isIPv6() {
        return SipTypes.IpVersion.IPv6 == ipVersion;
    }

    boolean hasCredentials() {
        // Both userName and domain must be non-empty; a null value counts as empty.
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(domain);
    }

    void setLocalAddress(String address) {
        localAddress = address;
    }
}
