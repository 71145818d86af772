package app.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;

import com.belrorix.voxox.internal.VoxoxApp;

/**
 * Restrictions the device puts on this user and app, read from the platform on each call.
 */
public enum AccountRestrictions {
    INSTANCE;

    /** The user has restricted the app's background work. */
    public boolean isRestrictedMode() {
        ActivityManager am = (ActivityManager) VoxoxApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // isBackgroundRestricted exists only from API 28 (P). The version check runs first, so
        // older devices never call it and report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && am != null && am.isBackgroundRestricted();
    }

    /** Outgoing calls are not allowed for this user. */
    public boolean isRestricted() {
        return hasRestriction(UserManager.DISALLOW_OUTGOING_CALLS);
    }

    public boolean isAccountLimited() {
        return hasRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
    }

    /** Messaging is not allowed for this user. */
    public boolean isCarrierBlocked() {
        return hasRestriction(UserManager.DISALLOW_SMS);
    }

    /** The app runs for a secondary user of the device. */
    public boolean isSecondaryBlocked() {
        UserManager um = userManager();
        // isSystemUser is false for every secondary or profile user. A missing UserManager counts
        // as not blocked.
        return um != null && !um.isSystemUser();
    }

    public boolean isRegionBlocked() {
        return hasRestriction(UserManager.DISALLOW_CONFIG_MOBILE_NETWORKS);
    }

    private boolean hasRestriction(String restriction) {
        UserManager um = userManager();
        // A missing UserManager reads as no restriction, so every check built on this falls back
        // to false.
        return um != null && um.hasUserRestriction(restriction);
    }

    private UserManager userManager() {
        return (UserManager) VoxoxApp.getInstance().getSystemService(Context.USER_SERVICE);
    }
}
