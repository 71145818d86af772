/*
 * Holds the batch's per-message results, stored as items and read back unchanged through
 * getPendingMessages; null until setItems runs.
 */
package app.models;

import app.api.RestfulApis.PendingMessage;
import java.util.List;
import responses.ApiCallback;

/**
 * Per-message results of a status update batch.
 */
public class UpdateMessageStatusBatchModel extends ApiCallback {

    private List<PendingMessage> items;

    public void setItems(final List<PendingMessage> items) {
        this.items = items;
    }

    public List<PendingMessage> getPendingMessages() {
        return items;
    }
}
