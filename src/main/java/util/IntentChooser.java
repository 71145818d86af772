package util;

import android.app.Activity;
import android.content.Intent;

/**
 * Lets the user choose the app that handles the intent.
 */
public final class IntentChooser {

    private IntentChooser() {
    }

    public static void launchChooser(Activity activity, Intent intent, String title) {
        // The title is also the toast text when no app handles the intent.
        IntentLauncher.launchSafely(activity, Intent.createChooser(intent, title), title);
    }
}
