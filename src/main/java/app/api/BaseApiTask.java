package app.api;

import android.util.Log;

/**
 * Base of the API call groups: runs requests, retrying those the caller allows when the server
 * could not be reached, and records failures that happen during a call.
 */
public abstract class BaseApiTask {

    private static final String TAG = "BaseApiTask";
    private static final int MAX_TRIES = 3;
    private static final long RETRY_DELAY_MS = 1000;

    public enum RetryMode { YES, NO }

    protected int execute(final ApiRequest<?, ?> request) {
        return request.execute();
    }

    /**
     * With RetryMode.YES a transport error (2) is tried again, up to three tries in all; an answer
     * from the server (0 or 1) is final.
     */
    protected int executeWithRetry(final ApiRequest<?, ?> request, final RetryMode retry) {
        int status = request.execute();
        for (int tries = 1; (RetryMode.YES == retry) && (2 == status) && (tries < MAX_TRIES); tries++) {
            try {
                Thread.sleep(RETRY_DELAY_MS * tries);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            status = request.execute();
        }
        return status;
    }

    protected void recordInCallState(final String errorMessage, final String statusCode, final String message) {
        Log.w(TAG, "in-call request failed: " + message + " (server: " + errorMessage + ", code " + statusCode + ")");
    }
}
