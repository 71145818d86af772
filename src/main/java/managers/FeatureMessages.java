package managers;

import android.content.Context;

import app.ui.SessionManager2;

/**
 * The messages the backend gives for features the account can't use.
 */
public enum FeatureMessages {
    INSTANCE;

    /**
     * Nothing is cached here; each call asks SessionManager2 again.
     */
    public String getRecordingUnavailableMessage(Context context) {
        return SessionManager2.INSTANCE.getCallRecordingDeclineMessage(context);
    }

    public String getAddCallUnavailableMessage(Context context) {
        return SessionManager2.INSTANCE.getConferenceMembersDeclineMessage(context);
    }
}
