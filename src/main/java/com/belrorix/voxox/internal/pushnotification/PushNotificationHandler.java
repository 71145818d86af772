/*
 * Decides what each incoming push does. processNotification records it for analytics, then drops
 * it when the key is empty, no user is logged in, or the key repeats the previously handled one.
 * Anything else is saved as the new last key and passed to exec. exec tests the notification's
 * kinds in a fixed order and runs only the first match: Mixpanel text, then a message to show,
 * then each event type, with a data-summary refresh as the fallback.
 */
package com.belrorix.voxox.internal.pushnotification;

import android.content.Context;
import android.text.TextUtils;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.sip.SipCallsStateMachine;

import app.ui.NotificationsGenerator;
import app.ui.SessionManager;
import app.ui.SessionManager2;

import app.util.AnalyticsTracker;
import app.util.AppLog;

import stats.NotificationChannels;
import audio.AudioRouter;

class PushNotificationHandler {

    /**
     * The application context, taken once at construction.
     */
    private final Context context;

    PushNotificationHandler() {
        context = VoxoxApp.getInstance();
    }

    void processNotification(PushNotification notification) {
        String deduplicationKey = notification.getDeduplicationKey();
        AnalyticsTracker.getInstance().trackPushNotification(notification);
        // Analytics sees every push, including the ones dropped here, because tracking happens
        // before this check.
        if (TextUtils.isEmpty(deduplicationKey) || !SessionManager2.INSTANCE.isUserLoggedIn(context)) {
            AnalyticsTracker.getInstance().trackInvalidDevice("PushNotificationHandler", "processNotification", "is user logged in ? " + SessionManager2.INSTANCE.isUserLoggedIn(context) + ", " + notification.toString());
            return;
        }

        // Only the single most recent key is kept, so the sequence A, A, B is handled twice but A,
        // B, A three times.
        if (!deduplicationKey.equals(SessionManager2.INSTANCE.getLastPushDeduplicationKey(context))) {
            // The key is saved before exec runs, so a push whose handling throws is still treated
            // as seen next time.
            SessionManager2.INSTANCE.setLastPushDeduplicationKey(context, deduplicationKey);
            exec(notification);
        } else {
            AnalyticsTracker.getInstance().trackInvalidDevice("PushNotificationHandler", "processNotification", "discard duplicate push notification. " + notification.toString());
        }
    }

    //-----------------------------------------------------------------------

    private void exec(PushNotification notification) {
        // Branch order decides routing: a payload carrying both m and e EVENT_LOGOUT only shows
        // the message and does not log out.
        if (notification.isMixpanelMessage()) {
            // Mixpanel text that names a known notification channel is posted to that channel; any
            // other text is shown through NotificationsGenerator.
            if (NotificationChannels.hasNotificationChannel(notification.getMixpanelMessage())) {
                NotificationChannels.postToNotificationChannel(notification.getMixpanelMessage());
            } else {
                new NotificationsGenerator().showNewMessageNotification(context, 140, notification.getMixpanelMessage());
            }
        } else if (notification.hasMessageToShow()) {
            new NotificationsGenerator().showNewMessageNotification(context, 150, notification.getMessageToShow());
        } else if (notification.isMessagingEvent()) {
            AudioRouter.INSTANCE.onMessagingEvent();
        } else if (notification.isMessageHistoryEvent()) {
            AudioRouter.INSTANCE.onMessageHistory();
        } else if (notification.isCallHistoryEvent()) {
            AudioRouter.INSTANCE.onCallHistory();
        } else if (notification.isStopRingEvent()) {
            // messageId holds the payload's id value, the same value used in the deduplication
            // key.
            SipCallsStateMachine.INSTANCE.onStopRingEvent(context, notification.getMessageId());
        } else if (notification.isContactUpdateEvent()) {
            AppLog.logWarning("PushNotificationHandler", "exec() : JSON_VALUE_EVENT_CONTACT_UPDATE : wrong notification to Android client!");
        } else if (notification.isAccountChangeEvent()) {
            // When getPreference1700 is true the refresh is skipped; the debug text ties that to a
            // password change started on this device.
            if (SessionManager2.INSTANCE.getPreference1700()) {
                AppLog.logDebug("PushNotificationHandler", "exec() : JSON_VALUE_EVENT_ACCOUNT_CHANGE : delay sync response as password change initiated from this client");
            } else {
                AudioRouter router = AudioRouter.INSTANCE;
                router.refreshDataSummary();
                router.update();
            }
        } else if (notification.isPasswordChangeEvent()) {
            // The password may have been changed from another client; log out unless this client initiated it
            String clientToken = notification.getClientToken();
            // A push with no "c" field is treated as a change made from another client.
            if (clientToken != null && clientToken.equals(SessionManager2.INSTANCE.getWebViewToken())) {
                AppLog.logDebug("PushNotificationHandler", "exec() : JSON_VALUE_EVENT_PASSWORD_CHANGE : Ignore - password change initiated from this client");
            } else {
                AppLog.logDebug("PushNotificationHandler", "exec() : JSON_VALUE_EVENT_PASSWORD_CHANGE : Logout - password change initiated from another client");
                SessionManager.INSTANCE.logoutIfRequired();
            }
        } else if (notification.isPaymentReminderEvent()) {
            // The days value is passed on as received from p, which may be null.
            new NotificationsGenerator().showPaymentReminder(context, 150, notification.getPaymentReminderDays());
        } else if (notification.isLogoutEvent()) {
            AppLog.logDebug("PushNotificationHandler", "exec() : JSON_VALUE_EVENT_LOGOUT : Logout - Server asks us to logout");
            SessionManager.INSTANCE.logoutIfRequired();
        } else if (notification.isSettingsUpdateEvent()) {
            AudioRouter router = AudioRouter.INSTANCE;
            router.refreshDataSummary();
            router.update();
        } else if (notification.isSipCall()) {
            // Tested after every event check, so a sipcall type reaches the call state machine
            // only when e matches none of them.
            SipCallsStateMachine.INSTANCE.onPushCallEvent(context, notification);
        } else if (notification.isUpdatePhoneMetaEvent()) {
            AppLog.logDebug("PushNotificationHandler", "exec() : JSON_VALUE_EVENT_UPDATE_PHONE_META");
        } else if (notification.isRateChangeEvent()) {
            AppLog.logDebug("PushNotificationHandler", "exec() : JSON_VALUE_EVENT_RATE_CHANGE");
            AudioRouter.INSTANCE.onRateChange();
        } else {
            // Other non messaging related events
            AppLog.logWarning("PushNotificationHandler", "exec() : non-messaging event - retrieveDatasummary!");
            AudioRouter.INSTANCE.refreshDataSummary();
        }
    }
}
