package responses;

import app.domain.EmailSignIn;

/**
 * Sign-in configuration of the account (sign-up, login and environment settings).
 */
public class AccountConfigModel extends ApiCallback {

    private EmailSignIn accountConfig;

    public void setAccountConfig(final EmailSignIn accountConfig) {
        this.accountConfig = accountConfig;
    }

    public EmailSignIn getAccountConfig() {
        return accountConfig;
    }

    /**
     * Same field as getAccountConfig; both names return one value.
     */
    public EmailSignIn getEmailSignIn() {
        return accountConfig;
    }
}
