package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatDelegate;

import com.belrorix.voxox.internal.VoxoxApp;

/**
 * Which look the system and the app's night-mode setting ask for.
 */
public enum ThemeManager {
    INSTANCE;

    /** The app forces its dark theme. */
    public boolean isDarkTheme() {
        // Only the explicit YES setting counts. Follow-system and auto modes read as false even
        // when the screen is dark.
        return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
    }

    /** The system runs in night mode. */
    public boolean isNightMode() {
        // uiMode packs several fields, and the mask keeps only the night bits.
        int mode = VoxoxApp.getInstance().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Battery saver darkens the system theme. */
    public boolean isBlackTheme() {
        PowerManager pm = (PowerManager) VoxoxApp.getInstance().getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }

    public boolean isHighContrastTheme() {
        // A missing setting reads as 0, which counts as off.
        return Settings.Secure.getInt(VoxoxApp.getInstance().getContentResolver(), "high_text_contrast_enabled", 0) == 1;
    }
}
