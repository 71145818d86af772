/*
 * Firebase messaging service that turns each data payload into a PushNotification for
 * PushNotificationHandler, and on token rotation saves the new token and posts a REGISTER event
 * when a user is logged in.
 */
package com.belrorix.voxox.internal.pushnotification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.ui.SessionManager2;

import audio.AudioRouter;

public class FcmMessagingListenerService extends FirebaseMessagingService {
    public FcmMessagingListenerService() {
    }


    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages with an empty data map are dropped; each remaining one gets its own handler
        // instance.
        Map<String, String> map = message.getData();
        if (map.size() > 0) {
            PushNotification pushNotification = new PushNotification(map);
            PushNotificationHandler handler = new PushNotificationHandler();
            handler.processNotification(pushNotification);
        }
    }


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // store token
        SessionManager2.INSTANCE.saveEncryptedToken(token);

        if (SessionManager2.INSTANCE.isUserLoggedIn(this)) {
            // post standard register event
            AudioRouter.INSTANCE.onRegistrationEvent(CloudPhoneRegistrar.RegistrationEvent.REGISTER);
        }
    }
}
