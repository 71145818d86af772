package app.models;

import responses.ApiCallback;

/**
 * Result of sending a message: the server's id for it and its server time in milliseconds.
 */
public class MessageStatusModel extends ApiCallback {

    /**
     * These stay 0 and null until set. The getters read them as server time and SMS id.
     */
    private long timestamp;
    private String messageId;

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public long getServerTimestamp() {
        return timestamp;
    }

    public void setMessageId(final String messageId) {
        this.messageId = messageId;
    }

    public String getSmsId() {
        return messageId;
    }
}
