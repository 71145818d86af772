package org.pjsip.pjsua2;

/** Stand-in for pjsua2's AccountConfig: an account's id URI and its media, registration, SIP and NAT settings. */
public class AccountConfig {
    private String idUri = "";
    private final AccountMediaConfig mediaConfig = new AccountMediaConfig();
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountSipConfig sipConfig = new AccountSipConfig();
    private final AccountNatConfig natConfig = new AccountNatConfig();

    public void setIdUri(String value) {
        idUri = value;
    }

    public AccountMediaConfig getMediaConfig() {
        return mediaConfig;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }

    public AccountNatConfig getNatConfig() {
        return natConfig;
    }

    /**
     * getIdUri is package-private in this stub, while pjsua2's AccountConfig getter is public.
     */
    String getIdUri() {
        return idUri;
    }
}
