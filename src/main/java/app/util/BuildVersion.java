/*
 * Yes/no checks of the running platform's API level against named Android releases.
 */
package app.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public final class BuildVersion {

    private BuildVersion() {
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAtLeastNougat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
