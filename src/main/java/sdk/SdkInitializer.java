package sdk;

import android.content.Context;
import android.text.TextUtils;

import com.newrelic.agent.android.NewRelic;

import app.util.AppLog;

/**
 * Starts the monitoring agent with the application's credentials; unset credentials (the
 * "YOUR_" placeholders) leave it off.
 */
public final class SdkInitializer {

    private SdkInitializer() {
    }

    public static void init(Context context, String appId, String appSecret) {
        // The test is by prefix, so any value starting with "YOUR_" counts as unset, like an empty
        // one.
        if (TextUtils.isEmpty(appId) || appId.startsWith("YOUR_") || TextUtils.isEmpty(appSecret) || appSecret.startsWith("YOUR_")) {
            AppLog.logDebug("SdkInitializer", "init() : no credentials, agent not started");
            return;
        }
        // The secret only decides whether to start; the token is the app id. The application
        // context keeps no activity alive.
        NewRelic.withApplicationToken(appId).start(context.getApplicationContext());
    }
}
