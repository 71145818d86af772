/*
 * After the device finishes booting, restarts the user's session when the user is still logged in.
 * AppHelper is initialized for every non-null intent, before the action is checked, so it is ready
 * even when the action is not the boot one.
 */
package com.belrorix.voxox.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.SessionManager;
import app.ui.SessionManager2;

import app.util.AppHelper;
import app.util.AppLog;

public class BootCompletedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLog.logDebug("BootCompletedBroadcastReceiver", "onReceive() called");
        if (intent == null || context == null) return;

        AppHelper.initialize(context);
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            if(SessionManager2.INSTANCE.isUserLoggedIn(context)){
                SessionManager.INSTANCE.startSession();
            }
        }
    }
}
