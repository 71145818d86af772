/*
 * Picks and creates the folder for a downloaded voicemail or recorded call, and reports whether
 * shared external storage is mounted. The folder lives in the app's external files area when there
 * is one, else under internal files.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import com.belrorix.voxox.internal.datatypes.Message2;

import java.io.File;

/**
 * Where downloaded voicemails and recorded calls are kept: one folder per message type in the
 * app's external files area.
 */
public final class VoicemailStorage {

    private VoicemailStorage() {
    }

    /**
     * Returns null when the folder can't be created.
     */
    public static File getVoicemailDirectory(Context context, Message2.MessageType type) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            // getExternalFilesDir returns null when external storage is unavailable, so files go
            // to internal storage instead.
            root = context.getFilesDir();
        }
        // RECORDCALLS uses "recorded_calls". Every other message type shares "voicemail".
        File dir = new File(root, type == Message2.MessageType.RECORDCALLS ? "recorded_calls" : "voicemail");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static boolean isStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount still allows reading.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isStorageWritable() {
        // Writing needs a full read-write mount.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
