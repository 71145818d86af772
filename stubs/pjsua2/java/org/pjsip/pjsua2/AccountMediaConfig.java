package org.pjsip.pjsua2;

/** Stand-in for pjsua2's AccountMediaConfig: media transport, SRTP and IPv6 use. */
public class AccountMediaConfig {
    private final TransportConfig transportConfig = new TransportConfig();
    private int srtpUse;
    private int ipv6Use;

    public TransportConfig getTransportConfig() {
        return transportConfig;
    }

    /**
     * Stored only, never applied.
     */
    public void setSrtpUse(int value) {
        srtpUse = value;
    }

    public void setIpv6Use(int value) {
        ipv6Use = value;
    }
}
