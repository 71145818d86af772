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
        return Settings.Secure.getString(VoxoxApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean supportsNotificationChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean supportsLightStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isOverlayCapable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** "Version 1.2.3 (45)", from the installed package. */
    public static String getVersionString() {
        VoxoxApp app = VoxoxApp.getInstance();
        try {
            android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return "Version " + info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The installed package's version code, 0 when it can't be read. */
    public static int getVersionCode() {
        VoxoxApp app = VoxoxApp.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isResolvable(Intent intent) {
        return intent.resolveActivity(VoxoxApp.getInstance().getPackageManager()) != null;
    }
}
