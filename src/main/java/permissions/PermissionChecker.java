/*
 * Static wrappers around EasyPermissions for checking runtime permissions and asking the user for
 * them. Checks take any Context, and requests need an Activity.
 */
package permissions;

import android.app.Activity;
import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Runtime permission checks and requests, through EasyPermissions.
 */
public final class PermissionChecker {

    /**
     * Static use only.
     */
    private PermissionChecker() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return EasyPermissions.hasPermissions(context, permission);
    }

    /**
     * True only when every listed permission is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return EasyPermissions.hasPermissions(context, permissions);
    }

    /**
     * Same check as hasPermission, for whichever permission the caller passes.
     */
    public static boolean hasContactPermission(Context context, String permission) {
        return hasPermission(context, permission);
    }

    /**
     * The user's answer comes back to the activity under requestCode.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... permissions) {
        EasyPermissions.requestPermissions(activity, rationale, requestCode, permissions);
    }
}
