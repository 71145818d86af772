package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Starts an activity, telling the user when nothing on the device handles the intent.
 */
public final class IntentLauncher {

    private IntentLauncher() {
    }

    public static void launchSafely(Activity activity, Intent intent, String errorMessage) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
