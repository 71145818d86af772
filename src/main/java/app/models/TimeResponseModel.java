/*
 * Stores the server time through setTime; nothing here reads it back.
 */
package app.models;

import responses.ApiCallback;

/**
 * The server's time.
 */
public class TimeResponseModel extends ApiCallback {

    private long time;

    public void setTime(final long time) {
        this.time = time;
    }
}
