/*
 * After the app is updated, resets the default phone number, whatever the login state. For a
 * logged-in user it then records an API version check with the values true and 0L and restarts the
 * session.
 */
package com.belrorix.voxox.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.SessionManager;
import app.ui.SessionManager2;

import app.util.AppHelper;

public class MyPackageReplacedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || context == null) return;

        AppHelper.initialize(context);

        if(Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            SessionManager2.INSTANCE.resetDefaultPhoneNumber();
            if (SessionManager2.INSTANCE.isUserLoggedIn(context)){
                // The version check is saved before startSession, so the restarted session sees
                // the freshly stored values.
                SessionManager2.INSTANCE.saveApiVersionCheck(context, true, 0L);
                SessionManager.INSTANCE.startSession();
            }
        }
    }
}
