/*
 * Two side channels. reportCallStatistics logs a call's media statistics and writes them to a new
 * timestamped file in the "call_statistics" folder. The two notification methods share parse, so a
 * message counts as a payload only if it looks like a JSON object and parses as one.
 */
package stats;

import android.text.TextUtils;

import app.ui.NotificationsGenerator;
import app.util.AppLog;

import com.belrorix.voxox.internal.VoxoxApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Side channels: per-call media statistics are kept in the "call_statistics" folder, which
 * MultipartSyncRequest uploads; marketing pushes that carry a JSON
 * payload with a title and a body are shown as a notification of their own.
 */
public final class NotificationChannels {

    private NotificationChannels() {
    }

    public static void reportCallStatistics(String callDump, long mediaQuality) throws IOException {
        AppLog.logDebug("CallStatistics", "media quality = " + mediaQuality + "\n" + callDump);
        // The folder lives under the app's files directory.
        File folder = new File(VoxoxApp.getInstance().getFilesDir(), "call_statistics");
        // Creates the folder on first use. Later calls find it already there.
        folder.mkdirs();
        // The file name is the current time in milliseconds, e.g. 1234.txt. Try-with-resources
        // closes the writer even when the write throws, and the IOException reaches the caller.
        try (FileWriter out = new FileWriter(new File(folder, System.currentTimeMillis() + ".txt"))) {
            out.write("media quality = " + mediaQuality + "\n" + callDump);
        }
    }

    public static boolean hasNotificationChannel(String message) {
        JSONObject payload = parse(message);
        // Both keys are needed. A payload with only a title is not shown.
        return payload != null && payload.has("title") && payload.has("body");
    }

    public static void postToNotificationChannel(String message) {
        JSONObject payload = parse(message);
        if (payload != null) {
            // The text reads "title: body". optString yields an empty string for a missing key.
            new NotificationsGenerator().showNewMessageNotification(VoxoxApp.getInstance(), 140,
                    payload.optString("title") + ": " + payload.optString("body"));
        }
    }

    private static JSONObject parse(String message) {
        // Cheap check first, so plain text never reaches the JSON parser. Leading spaces are
        // allowed.
        if (TextUtils.isEmpty(message) || !message.trim().startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(message);
        } catch (JSONException e) {
            // Malformed JSON counts as no payload.
            return null;
        }
    }
}
