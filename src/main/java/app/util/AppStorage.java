package app.util;

import android.content.Context;

import java.io.File;

/**
 * Folders under the application's private files directory.
 */
public final class AppStorage {

    private AppStorage() {
    }

    /** Returns the named folder, created when missing; null if it cannot be created. */
    public static File getSubdirectory(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        // An existing folder is returned as is, and mkdirs also creates missing parents. A plain
        // file with that name gives null.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
