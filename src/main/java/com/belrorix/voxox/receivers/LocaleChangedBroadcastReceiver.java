/*
 * On any broadcast it receives, with no check on the action, resets the session's default phone
 * number if the user is logged in. Logged-out users are left untouched.
 */
package com.belrorix.voxox.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.SessionManager2;

public class LocaleChangedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || context == null) return;

        if (SessionManager2.INSTANCE.isUserLoggedIn(context)){
            SessionManager2.INSTANCE.resetDefaultPhoneNumber();
        }
    }
}
