/*
 * Opens the account sign-up page in whatever app handles VIEW intents, after appending fixed UTM
 * query tags to the URL. A missing URL, or one without a "?", is reported to analytics.
 */
package com.belrorix.voxox.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belrorix.cloudphone.R;

import app.util.AnalyticsTracker;
import app.util.AppLog;
import util.IntentLauncher;

public class LoginUtils {
  /**
   * Opens the signup URL with UTM tracking added.
   *   - If no "?" is found, add it.
   *   - Add UTM tags as "utm_source=Android&utm_medium=MobileApp"
   *   - Show a warning in log cat if no "?" is found.
   */
  public static void launchBrowserForSignUp(final Activity activity, final String signUpUrl) {
      if (!TextUtils.isEmpty(signUpUrl)) {
        Uri fullSignUpUri;
        // With a "?" present, the tags are appended directly after the existing text. Without one,
        // a "?" is added first, and the missing mark is logged as a warning and sent to analytics.
        if (signUpUrl.contains("?")) {
          fullSignUpUri = Uri.parse(signUpUrl + "utm_source=Android&utm_medium=MobileApp");
        }
        else {
          AppLog.logWarning("LoginUtils",
                  "launchBrowserForSignUp() : signUpUri is missing '?'. add it here " +
                          "as part of the parameters.");
          AnalyticsTracker.getInstance().trackInvalidDevice("LoginUtils",
                  "launchBrowserForSignUp()",
                  "signUpUrl is missing the '?' for extra parameters. uri = " + signUpUrl);
          fullSignUpUri = Uri.parse(signUpUrl + "?utm_source=Android&utm_medium=MobileApp");
        }
        AppLog.logDebug("LoginUtils", "launchBrowserForSignUp() : fullSignUpUri = " + fullSignUpUri);
        Intent sendUrlToDefaultApp = new Intent(Intent.ACTION_VIEW, fullSignUpUri);
        // The launch goes through IntentLauncher, which is given the error-string resource along
        // with the intent.
        IntentLauncher.launchSafely(activity, sendUrlToDefaultApp,
                activity.getString(R.string.error_no_activity_found_to_send_signup_url_to));
      } else {
        AnalyticsTracker.getInstance().trackInvalidDevice("LoginUtils", "launchBrowserForSignUp()", "getSignupUrl() returns empty string!");
      }
    }
}
