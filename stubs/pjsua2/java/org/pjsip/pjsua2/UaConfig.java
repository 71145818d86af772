package org.pjsip.pjsua2;

/** Stand-in for pjsua2's UaConfig: the user agent settings. */
public class UaConfig {
    private String userAgent = "";

    public void setUserAgent(String value) {
        userAgent = value;
    }

    String getUserAgent() {
        return userAgent;
    }
}
