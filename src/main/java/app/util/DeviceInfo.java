/*
 * Read-only facts about the device and the installed package, each fetched from the platform on
 * every call. Package metadata comes from one private lookup that turns a failed read into null.
 * The public version getters map that null to "" or 0.
 */
package app.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.belrorix.voxox.internal.VoxoxApp;

/**
 * Facts about this device and this installation.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getDeviceId() {
        // The platform's per-device identifier from secure settings. It may be null on some
        // devices.
        return Settings.Secure.getString(VoxoxApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean supportsNotificationChannels() {
        // Notification channels exist from API 26 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean supportsLightStatusBar() {
        // Light status bar icons exist from API 23 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOverlayCapable() {
        // Drawing over other apps needs a runtime permission check from API 23 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** The installed package's info, null when it can't be read. */
    private static android.content.pm.PackageInfo getPackageInfo() {
        VoxoxApp app = VoxoxApp.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Only happens if the app's own package can't be read. Callers treat null as
            // "unknown".
            return null;
        }
    }

    /** "Version 1.2.3 (45)", from the installed package. */
    public static String getVersionString() {
        android.content.pm.PackageInfo info = getPackageInfo();
        // Returns an empty string, not "Version", when the package info is missing.
        return info == null ? "" : "Version " + info.versionName + " (" + info.versionCode + ")";
    }

    /** The installed package's version code, 0 when it can't be read. */
    public static int getVersionCode() {
        android.content.pm.PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isResolvable(Intent intent) {
        // A null match means no installed activity handles the intent, so startActivity would
        // throw ActivityNotFoundException.
        return intent.resolveActivity(VoxoxApp.getInstance().getPackageManager()) != null;
    }
}
