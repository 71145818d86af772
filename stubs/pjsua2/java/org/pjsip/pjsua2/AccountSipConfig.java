package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for pjsua2's AccountSipConfig: credentials, outbound proxies and the transport used. */
public class AccountSipConfig {
    private final List<AuthCredInfo> authCreds = new ArrayList<>();
    private final List<String> proxies = new ArrayList<>();
    private int transportId = -1;

    /**
     * A plain List here; pjsua2 returns an AuthCredInfoVector.
     */
    public List<AuthCredInfo> getAuthCreds() {
        return authCreds;
    }

    public List<String> getProxies() {
        return proxies;
    }

    public void setTransportId(int value) {
        transportId = value;
    }

    int getTransportId() {
        return transportId;
    }
}
