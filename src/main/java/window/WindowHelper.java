package window;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;

/**
 * Window helpers for the settings screens.
 */
public final class WindowHelper {

    private WindowHelper() {
    }

    /** Shows the title on the screen's toolbar, with the Up arrow that leads back. */
    public static void applyToolbar(Activity activity, ActionBar actionBar, String title) {
        // The activity title is set even without an action bar; only with one is the Up arrow
        // shown.
        activity.setTitle(title);
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
