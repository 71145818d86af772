package app.models;

import responses.ApiCallback;

/**
 * Token for the account's web views.
 */
public class WebViewTokenModel extends ApiCallback {

    /**
     * Null until setToken is called.
     */
    private String token;

    public void setToken(final String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
