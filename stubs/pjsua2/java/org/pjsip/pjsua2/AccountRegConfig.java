package org.pjsip.pjsua2;

/** Stand-in for pjsua2's AccountRegConfig: the registrar; empty means no REGISTER is sent. */
public class AccountRegConfig {
    private String registrarUri = "";

    /**
     * Never sends REGISTER.
     */
    public void setRegistrarUri(String value) {
        registrarUri = value;
    }

    String getRegistrarUri() {
        return registrarUri;
    }
}
