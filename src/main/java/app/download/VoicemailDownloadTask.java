/*
 * Fetches a URL over HTTP into a given file on its own thread, then reports back to the player on
 * the main thread with the file, or with null when the download failed. The message supplies the
 * numeric id and the message type that are passed along with the result. Callers start it like any
 * Thread, and run does both the network work and the final post.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrorix.voxox.internal.datatypes.Message2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.util.AppLog;
import app.voicemail.VoicemailPlayer;

/**
 * Downloads one voicemail or recorded call into its local file on a background thread, then hands
 * the file to the player on the main thread; a failed download hands back null.
 */
public class VoicemailDownloadTask extends Thread {

    private final VoicemailPlayer player;
    private final File file;
    private final Message2 message;
    private final String url;

    public VoicemailDownloadTask(VoicemailPlayer player, File file, Message2 message, String url) {
        this.player = player;
        this.file = file;
        this.message = message;
        this.url = url;
    }

    @Override
    public void run() {
        File result = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Only an HTTP 200 answer is written to disk; any other code skips the copy and leaves
            // result null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // Reached only after the copy loop ended and both streams closed without throwing,
                // so a partly written file is never reported as downloaded.
                result = file;
            }
        } catch (Exception e) {
            AppLog.logWarning("VoicemailDownloadTask", "download failed : " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final String id = message.getId();
        // An id made only of digits becomes the voicemail id, so "1234" gives 1234; a null, empty
        // or "vm12" id gives 0.
        final long voicemailId = id != null && !id.isEmpty() && TextUtils.isDigitsOnly(id) ? Long.parseLong(id) : 0L;
        final File downloaded = result;
        // The player's callback runs on the main looper whether the download succeeded or not.
        new Handler(Looper.getMainLooper()).post(() -> player.onDownloaded(downloaded, voicemailId, url, message.getMessageType()));
    }
}
