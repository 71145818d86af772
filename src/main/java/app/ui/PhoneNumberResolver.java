package app.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Knows which conversation is on screen: the resumed activity opened with a "ContactPhoneNumber"
 * extra, until it is paused.
 */
public enum PhoneNumberResolver {
    INSTANCE;

    private String activeConversation;

    /** Follows the given application's activities; the app attaches itself when it starts. */
    public void attach(final Application application) {
        // Starts with no conversation on screen until some activity resumes.
        activeConversation = null;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                // Null when the resumed activity has no such extra, so screens without a
                // conversation clear it too.
                activeConversation = activity.getIntent().getStringExtra("ContactPhoneNumber");
            }

            public void onActivityPaused(Activity activity) {
                // The platform pauses the old activity before resuming the next, so the value
                // always belongs to the activity in front.
                activeConversation = null;
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public boolean isActiveConversation(final String number) {
        // A null or empty number never matches, even while no conversation is on screen.
        return !TextUtils.isEmpty(number) && number.equals(activeConversation);
    }
}
