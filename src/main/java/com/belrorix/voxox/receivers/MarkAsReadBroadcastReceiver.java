/*
 * Marks SMS messages as read locally from a notification action, then queues a notification
 * refresh. The message IDs come from the "NotificationSmsMessageId" string-list extra of the
 * intent. Nothing happens unless the user is logged in.
 */
package com.belrorix.voxox.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrorix.voxox.internal.datatypes.Message2;

import java.util.ArrayList;

import app.ui.MessageManager;
import app.ui.NotificationsGenerator;
import app.ui.SessionManager2;

public class MarkAsReadBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || context == null) return;

        if (!SessionManager2.INSTANCE.isUserLoggedIn(context)){
            return;
        }

        ArrayList<String> notificationSmsMessageId = intent.getStringArrayListExtra("NotificationSmsMessageId");

        // A missing or empty list returns before any work is done, so no notification refresh is
        // queued.
        if(notificationSmsMessageId == null || notificationSmsMessageId.isEmpty()) return;

        for (String smsMessageId : notificationSmsMessageId) {

            if (!TextUtils.isEmpty(smsMessageId)) {
                //Mark as read locally
                MessageManager.INSTANCE.markAsRead(smsMessageId, Message2.MessageType.SMS, Message2.Status.READ_LOCALLY);
            }
        }
        // Runs once after the loop, not once per message, so one refresh covers all IDs. A list
        // such as ["", "a"] still marks "a" and queues one refresh.
        NotificationsGenerator.enqueueNotificationWork();
    }
}
