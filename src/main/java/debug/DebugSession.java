package debug;

import app.util.AppLog;

/**
 * A support debug session: while it runs, the log carries the account, plan, app version, device
 * and user it was started for, so the log files sent to support can be matched to them.
 */
public final class DebugSession {

    private static final String TAG = "DebugSession";

    /**
     * Null means no session is running.
     */
    private static String tags;

    private DebugSession() {
    }

    public static synchronized void start(String accountName, String planName, String appNameVersion,
                                          String deviceId, String userId, String note) {
        // A second start replaces the tags without logging a stop. Only note is left out when
        // null; other null values print as "null".
        tags = "account=" + accountName + " plan=" + planName + " app=" + appNameVersion
                + " device=" + deviceId + " user=" + userId + (note == null ? "" : " note=" + note);
        AppLog.logWarning(TAG, "debug session started : " + tags);
    }

    public static synchronized void stop() {
        // Calling stop with no session running logs nothing.
        if (tags != null) {
            AppLog.logWarning(TAG, "debug session stopped : " + tags);
            tags = null;
        }
    }
}
