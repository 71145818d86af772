/*
 * Sets an activity's status bar color and icon contrast to match the theme reported by
 * ThemeManager; applyStatusBarStyle chooses between the dark and light paths, each of which sets a
 * color and then the matching icon flag.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belrorix.cloudphone.R;

import app.util.AppHelper;
import app.util.DeviceInfo;

public enum StatusBarStyler {
    INSTANCE;

    /**
     * Adds the light-status-bar flag while keeping the other system UI flags, which gives dark
     * icons; skipped on devices without support.
     */
    public void setLightStatusBar(Activity activity) {
        if (DeviceInfo.supportsLightStatusBar()) {
            View view = activity.getWindow().getDecorView();
            view.setSystemUiVisibility(
                    view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }
    }

    public void setDarkStatusBarTheme(Activity activity) {
        AppHelper.applyStatusBarColor(activity);
        setDarkStatusBar(activity);
    }

    /**
     * Clears only the light-status-bar flag, restoring light icons.
     */
    public void setDarkStatusBar(Activity activity) {
        if (DeviceInfo.supportsLightStatusBar()) {
            View view = activity.getWindow().getDecorView();
            view.setSystemUiVisibility(
                    view.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }
    }

    public void setLightStatusBarTheme(Activity activity) {
        setStatusBarColor(activity, R.color.almostWhite);
        setLightStatusBar(activity);
    }

    public void applyStatusBarStyle(Activity activity) {
        // Dark, night, black and high-contrast themes get the dark style; all other themes get the
        // near-white one.
        if (ThemeManager.INSTANCE.isDarkTheme() || ThemeManager.INSTANCE.isNightMode()
                || ThemeManager.INSTANCE.isBlackTheme() || ThemeManager.INSTANCE.isHighContrastTheme()) {
            setDarkStatusBarTheme(activity);
        } else {
            setLightStatusBarTheme(activity);
        }
    }

    public void setStatusBarColor(Activity activity, int colorResId) {
        // A null activity is ignored.
        if (activity != null) {
            activity.getWindow().setStatusBarColor(
                    ContextCompat.getColor(activity, colorResId)
            );
        }
    }
}
