package app.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrorix.voxox.internal.VoxoxApp;

/**
 * Knows which conversation is on screen: the resumed activity opened with a "ContactPhoneNumber"
 * extra, until it is paused.
 */
public enum PhoneNumberResolver {
    INSTANCE;

    private String activeConversation;

    PhoneNumberResolver() {
        VoxoxApp.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                activeConversation = activity.getIntent().getStringExtra("ContactPhoneNumber");
            }

            public void onActivityPaused(Activity activity) {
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
        return !TextUtils.isEmpty(number) && number.equals(activeConversation);
    }
}
