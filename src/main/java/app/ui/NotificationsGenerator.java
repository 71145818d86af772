/*
 * Builds and posts Android status bar notifications for new SMS, voicemail, recorded calls and
 * missed calls, plus one-off payment, message and ongoing-call notifications. The message path
 * starts at onMessageTypeAvailable, updateSmsNotification or updateVoiceMessageNotification. These
 * set state.messageType and call handleUserNotification, which creates a fresh builder and inbox
 * style, loads messages from DatabaseManager, fills lines, ticker and a sender summary, and posts
 * under an id derived from the message type. The builder, bigStyle, counters and NotificationState
 * are instance fields shared across these steps, so the steps must run in that order on one
 * instance. Missed calls follow a parallel path through buildMissedCallsContent and
 * buildMissedCallNotification under id 3.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.CallRecord;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.receivers.MarkAsReadBroadcastReceiver;
import com.belrorix.voxox.ui.main.MainActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.workers.NotificationWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.database.DatabaseManager;
import app.history.HistoryTabs;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.CompatUtils;
import app.util.DeviceInfo;
import app.util.PhoneNumbers;

@Instrumented
public class NotificationsGenerator {
    /**
     * Mutable scratch state read and written by the build helpers during one run; messageType
     * selects the notification id, ticker and title resources, and the flags steer which lines are
     * added and whether anything is posted.
     */
    private static class NotificationState {
        private Message2.MessageType messageType;
        private boolean notifyNeeded;
        private boolean activeMessageThread;
        private boolean firstMessage;
        private boolean singleSender;
        private String contentText;
        /**
         * Maps a sender address to its count of new items; keys are compared by digits only, so
         * differently punctuated forms of one number share an entry, and entries are removed as
         * each sender is summarized.
         */
        private final ArrayMap<String, Integer> newMessagesPerContact = new ArrayMap<>();

        private boolean isFax() {
            return Message2.MessageType.FAX == messageType;
        }

        private boolean isRecordCalls() {
            return Message2.MessageType.RECORDCALLS == messageType;
        }

        private boolean isVoicemailOrRecordCalls() {
            return Message2.MessageType.VOICEMAIL == messageType ||
                    Message2.MessageType.RECORDCALLS == messageType;
        }

        private boolean isVoicemail() {
            return Message2.MessageType.VOICEMAIL == messageType;
        }
    }

    /**
     * Recreated on every handleUserNotification run; buildNewMessage sets ticker and content text
     * on it, and buildNotification finishes and builds it.
     */
    private NotificationCompat.Builder builder;
    /**
     * Expanded view collecting one line per added message; buildNotification attaches it only when
     * more than one event is shown.
     */
    private NotificationCompat.InboxStyle bigStyle;
    /**
     * Address of the first message added in a run; for a single sender it becomes the
     * "ContactPhoneNumber" extra of the content intent.
     */
    private String contactNumber;
    /**
     * Ids of the SMS messages shown, handed to the mark-as-read broadcast.
     */
    private final ArrayList<String> messageIds = new ArrayList<>();
    /**
     * Count of all new messages, used as the format argument of the plural title.
     */
    private int totalNewEvents;
    /**
     * Number of events the notification represents: new messages when there is one conversation,
     * otherwise the number of conversations; zero leads to cancelling instead of posting.
     */
    private int numNewEvents;
    private String contentTitle;
    private final NotificationState state = new NotificationState();

    /*
     *     get all new messages and set content
     */
    private void buildAllMessagesContent(final List<Message2> newMessages, final List<Message2> conversationMessages) {
        // The same state object is reused across runs, so summary text and per-contact counts from
        // the previous run are cleared first.
        state.contentText = null;
        state.newMessagesPerContact.clear();
        // Per-contact counts must exist before buildNewMessage runs, because
        // takeContactMessageCount consumes them one sender at a time.
        countNewMessagesPerContact(newMessages);

        List<Message2> applicableMessages;

        // With exactly one conversation each new message gets its own line; otherwise each
        // conversation gets one. Example: 3 new SMS in one conversation gives numNewEvents 3; 3
        // new SMS over 2 conversations gives numNewEvents 2 and totalNewEvents 3.
        if (1 == conversationMessages.size()) {
            state.singleSender = true;
            applicableMessages = newMessages;
        } else {
            state.singleSender = false;
            applicableMessages = conversationMessages;
        }

        numNewEvents = applicableMessages.size();
        totalNewEvents = newMessages.size();

        // The first message built sets the ticker text and contactNumber; buildNewMessage clears
        // this flag after that.
        state.firstMessage = true;
        messageIds.clear();
        int i = 0;
        for (Message2 newMessage : applicableMessages) {
            i++;
            // At most five messages are built into lines; the remainder is shown only as the "+N
            // more" summary below.
            if (i > 5) {
                break;
            }
            AppLog.logNoOp(
                    "NotificationsGenerator",
                    "buildAllMessagesContent() New Message found: from = " + newMessage.getFromDid() +
                            ", to = " + newMessage.getToDid() +
                            ", type = " + newMessage.getMessageType() +
                            ", body = " + newMessage.getBody() +
                            ", status = " + newMessage.getStatus() +
                            ", server timestamp = " + newMessage.getServerTimestamp() +
                            ", local timestamp = " + newMessage.getLocalTimestamp()
            );

            buildNewMessage(newMessage);
            AppLog.logNoOp(
                    "NotificationsGenerator",
                    "buildAllMessagesContent(): after call to buildNewMessage() i = " + i +
                            ", activeMessageThread = " + state.activeMessageThread +
                            ", notifyNeeded = " + state.notifyNeeded +
                            ", firstMessage = " + state.firstMessage
            );
            // If the first message processed was skipped because its conversation is reported
            // active, notifyNeeded is cleared and handleUserNotification posts nothing for this
            // run.
            if (1 == i && state.activeMessageThread) {
                state.notifyNeeded = false;
            }
        }
        AppLog.logDebug(
                "NotificationsGenerator",
                "buildAllMessagesContent(): mNumOfNewEventsInNotification = " + numNewEvents +
                        ", i = " + i
        );
        // Example: numNewEvents 8 shows five lines and the summary "+3 more".
        if (numNewEvents > 5) {
            AppLog.logDebug(
                    "NotificationsGenerator",
                    "buildAllMessagesContent() " + "setSummaryText: +" +
                            (numNewEvents - 5) +
                            " more"
            );
            bigStyle.setSummaryText(
                    "+" + (numNewEvents - 5) +
                            " more"
            );
        }
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT makes a repost reuse the existing pending intent and
     * replace its extras with the current message ids.
     */
    private PendingIntent createMarkAsReadIntent(final Context appCtx, final Intent intent) {
        return PendingIntent.getBroadcast(appCtx, 0, intent, CompatUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Wraps an activity intent with caller-chosen flags, made immutable through
     * CompatUtils.withImmutableFlag.
     */
    private PendingIntent createActivityIntent(final Context appCtx, final Intent intent, final int flagsPendingIntent) {
        return PendingIntent.getActivity(appCtx, 0, intent, CompatUtils.withImmutableFlag(flagsPendingIntent));
    }

    /**
     * Creates the pending intent that opens the conversation from the back stack
     */
    private PendingIntent createMessageIntent(TaskStackBuilder stackBuilder, int notificationId) {
        // The notification id is the request code, so each notification id keeps its own
        // back-stack pending intent.
        return stackBuilder.getPendingIntent(notificationId, CompatUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Gets the icon for notification
     */
    private int getNotificationIcon(final Context appCtx, final int type) {
        // Besides returning the icon this sets the accent color on the shared builder; ids 130,
        // 110 and 120 map to recorded-call, message and voicemail icons, and any other id returns
        // 0.
        int iconResId;

        builder.setColor(ContextCompat.getColor(appCtx, R.color.lightGray));
        switch (type) {
            case 130:
                iconResId = R.drawable.ic_notify_recorded_call;
                break;
            case 110:
                iconResId = R.drawable.ic_notify_message;
                break;
            case 120:
                iconResId = R.drawable.ic_notify_voicemail;
                break;
            default:
                iconResId = 0;
                break;
        }
        return iconResId;
    }

    /**
     * Sets the content intent (and the mark as read action for a single sender) for the given notification id
     *
     * @param appCtx the context for use for the app
     * @param type   the notification id
     */
    private void applyContentIntent(final Context appCtx, final int type) {
        // Multiple conversations open MainActivity with the "NewMessagesNotification" action that
        // isNewMessagesIntent recognizes; a single sender with a known address opens that
        // conversation on a built back stack and also gets a mark-as-read action.
        if (110 == type) {
            final Intent intent = new Intent(appCtx, MainActivity.class);
            if (!state.singleSender) {
                intent.setAction("NewMessagesNotification");
                builder.setContentIntent(createActivityIntent(appCtx, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                if (null != contactNumber) {
                    final Intent intentActivity = new Intent(appCtx, UniversalMessagingActivity.class);
                    intentActivity.putExtra("ContactPhoneNumber", contactNumber);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(appCtx);
                    // Parent activities declared for UniversalMessagingActivity are placed beneath
                    // it, so Back leads into the app rather than out of it.
                    stackBuilder.addParentStack(UniversalMessagingActivity.class);
                    stackBuilder.addNextIntent(intentActivity);
                    builder.setContentIntent(createMessageIntent(stackBuilder, type));

                    final Intent intentBroadcast = new Intent(appCtx, MarkAsReadBroadcastReceiver.class);
                    intentBroadcast.putStringArrayListExtra("NotificationSmsMessageId", messageIds);
                    // The action title is HTML text with the darkGreen color value concatenated
                    // into a font tag.
                    builder.addAction(0, HtmlCompat.fromHtml(
                            "<font color=\"" + ContextCompat.getColor(appCtx, R.color.darkGreen) + "\">" +
                                    appCtx.getString(R.string.action_mark_as_read) + "</font>",
                            HtmlCompat.FROM_HTML_MODE_LEGACY), createMarkAsReadIntent(appCtx, intentBroadcast));
                } else {
                    // A single sender without a recorded address falls back to opening
                    // MainActivity without the new-messages action.
                    builder.setContentIntent(createActivityIntent(appCtx, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
        } else if (120 == type) {
            builder.setContentIntent(createVoicemailIntent(appCtx));
        } else if (130 == type) {
            builder.setContentIntent(createRecordedCallIntent(appCtx));
        }
    }

    /***
     * get the message body (or type label) for non null message
     *
     * @param aMessage the message to get the body from
     */
    private String getBodyText(final Message2 aMessage) {
        // Voicemail uses its body when non-empty and an empty string otherwise; other types use
        // Message2.getTypeLabel; recorded calls always yield an empty string, so their line shows
        // only the sender.
        String body = (state.isVoicemail() ? aMessage.getBody() : null);
        if (TextUtils.isEmpty(body)) {
            body = state.isVoicemail() ? "" : Message2.getTypeLabel(aMessage.getBody(), aMessage.getMessageType());
        }
        return state.isRecordCalls() ? "" : body;
    }

    /**
     * Missed calls are posted under the fixed id 3 by showMissedCallNotification; this static form
     * cancels it without an instance.
     */
    public static void cancelMissedCallNotification() {
        final NotificationManager notificationManager = (NotificationManager) VoxoxApp.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(3);
    }

    private void removeNewMessageNotification() {
        AppLog.logDebug("NotificationsGenerator", "removeNewMessageNotification(): called");
        final NotificationManager notificationManager = (NotificationManager) VoxoxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id follows state.messageType, so messageType must be set before this is called.
        notificationManager.cancel(getNotificationId());
    }

    public static void cancelRecordedCallNotification() {
        final NotificationManager notificationManager = (NotificationManager) VoxoxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // 130 is the id getNotificationId returns for recorded calls.
        notificationManager.cancel(130);
    }

    /**
     * increase new messages per contact Hash Map value
     */
    private void incrementNewMessageCount(String receivedFromNumber) {
        // Linear scan comparing digit-only forms; a match is re-keyed to the latest spelling with
        // count + 1, otherwise a new entry starts at 1. Example: {"+1 555-0100"=2} plus "15550100"
        // becomes {"15550100"=3}. The loop breaks right after changing the map, so iteration never
        // continues over the modified set.
        boolean found = false;
        Set set = state.newMessagesPerContact.entrySet();
        for (Object entry : set) {
            Map.Entry mapEntry = (Map.Entry) entry;
            String key = (String) mapEntry.getKey();
            int count = Integer.parseInt(mapEntry.getValue().toString());
            if (key != null && PhoneNumbers.keepDigits(key).equals(PhoneNumbers.keepDigits(receivedFromNumber))) {
                state.newMessagesPerContact.remove(key);
                state.newMessagesPerContact.put(receivedFromNumber, count + 1);
                found = true;
                break;
            }
        }
        if (!found) {
            state.newMessagesPerContact.put(receivedFromNumber, 1);
        }
    }

    /**
     * Load the new messages for per contacts hash map to be used to get the number of messages per contact
     *
     * @param newMessages the new messages to count
     */
    private void countNewMessagesPerContact(final List<Message2> newMessages) {
        // A null list is ignored; null entries are reported to AnalyticsTracker and not counted.
        if (newMessages != null) {
            for (Message2 message : newMessages) {
                if (message != null) {
                    incrementNewMessageCount(message.getAddress());
                } else {
                    AnalyticsTracker.getInstance().trackInvalidDevice(
                            "NotificationsGenerator",
                            "updateNumberOfNewMessagesPerContact() : message is null",
                            "list size = " + newMessages.size()
                    );
                }
            }
        }
    }

    /**
     * Load the new missed calls for per contacts hash map to be used to get the number of missed calls per contact
     */
    private void countMissedCallsPerContact(final List<CallRecord> missedCalls) {
        // Calls without a remote number are not counted; the normalized number is used as the key.
        for (final CallRecord missedCall : missedCalls) {
            PhoneNumber remoteNumber = missedCall.getRemoteNumber();

            if (remoteNumber != null) {
                incrementNewMessageCount(remoteNumber.getNormalizedNumber());
            }
        }
    }

    /**
     * Returns the count of the entry whose digits match name and removes that entry, so repeated
     * lookups for one sender return the count once and 0 afterwards; names with no dialable
     * characters skip the lookup and return 0.
     */
    private int takeContactMessageCount(final String name) {
        String contactName = "";
        int perContactNum = 0;
        Map.Entry mapEntry = null;

        if (!TextUtils.isEmpty(PhoneNumbers.removeNonDialChars(name))) {
            Set set = state.newMessagesPerContact.entrySet();
            for (Object entry : set) {
                mapEntry = (Map.Entry) entry;
                contactName = (String) mapEntry.getKey();
                final int count = Integer.parseInt(mapEntry.getValue().toString());
                if (PhoneNumbers.keepDigits(contactName).equals(PhoneNumbers.keepDigits(name))) {
                    perContactNum = count;
                    break;
                } else {
                    // Resetting on a mismatch means a loop that ends without a match leaves
                    // mapEntry null, so nothing is removed.
                    mapEntry = null;
                }
            }
            if (null != mapEntry) {
                state.newMessagesPerContact.remove(contactName);
            }
        }
        return perContactNum;
    }

    /**
     * Produces "sender: body", or just the sender when the body is empty; a null sender is
     * replaced by the unknown-contact string.
     */
    private String formatMessageLine(final String sender, final String body) {
        final Context appCtx = VoxoxApp.getInstance();
        String notificationLine;
        if (!TextUtils.isEmpty(body)) {
            if (null != sender) {
                notificationLine = sender + ": " + body;
            } else {
                notificationLine = appCtx.getString(R.string.contact_unknown_name) + ": " + body;
            }
        } else {
            if (null != sender) {
                notificationLine = sender;
            } else {
                notificationLine = appCtx.getString(R.string.contact_unknown_name);
            }
        }
        return notificationLine;
    }

    /**
     * Create the Message based on the message and sender
     */
    private void buildNewMessage(final Message2 message) {
        // With a non-empty summary, the summary is the shown name and getDisplayName is the lookup
        // key; otherwise the display label is the key and the shown name comes from a contact
        // lookup, else the formatted number, else the unknown-contact string.
        final Context appCtx = VoxoxApp.getInstance();
        String resolvedName = message.getSummary();
        final String displayName;
        if (!TextUtils.isEmpty(resolvedName)) {
            displayName = message.getDisplayName();
        } else {
            displayName = message.getDisplayLabel();

            if (null != displayName) {
                PhoneNumber phone = ContactManager.INSTANCE.lookupPhoneNumber(displayName);
                if (null != phone) {
                    resolvedName = phone.getBestNumber();
                    phone.getName();
                } else {
                    resolvedName = PhoneNumbers.formatForDisplay(displayName);
                }
                if (TextUtils.isEmpty(resolvedName)) {
                    resolvedName = appCtx.getString(R.string.contact_unknown_name);
                }
            }
        }

        // Assumes the message is in the active thread; only messages outside an active
        // conversation, or call-type messages, are added to the notification.
        state.activeMessageThread = true;

        if (!PhoneNumberResolver.INSTANCE.isActiveConversation(displayName) ||
                message.isCallType()) {
            state.activeMessageThread = false;

            final String body = getBodyText(message);
            final String notificationLine = formatMessageLine(resolvedName, body);

            // Only the first added message sets contactNumber and the ticker; the flag is then
            // cleared for the rest of the run.
            if (state.firstMessage) {
                contactNumber = displayName;
                final String tickerText = buildTickerText(resolvedName, body, appCtx.getString(getTickerTextRes()));
                builder.setTicker(tickerText);
                state.firstMessage = false;
            }

            bigStyle.addLine(notificationLine);

            // Only SMS ids are collected, since they feed the mark-as-read action.
            if (message.isSms()) {
                messageIds.add(message.getId());
            }

            // The count is consumed here, so a sender with several lines appears in the summary
            // text only once.
            final int perContactNum = takeContactMessageCount(displayName);
            if (perContactNum > 0) {
                appendSender(resolvedName, perContactNum);
            }
            AppLog.logDebug("NotificationsGenerator", "handleNewMessage() addLine: >" + notificationLine + "<");
            // Each added line overwrites the content text; the last one remains visible only when
            // numNewEvents is 1, since buildNotification replaces it otherwise.
            builder.setContentText(notificationLine);
        }
    }

    /**
     * Opens MainActivity on the recorded-calls history tab, passing the tab ordinal as "startTab";
     * the action string is the one isRecordedCallIntent checks.
     */
    private PendingIntent createRecordedCallIntent(final Context appCtx) {
        final Intent intent = new Intent(appCtx, MainActivity.class);
        intent.setAction("com.belrorix.voxox.ui.ActionManager.INTENT_ACTION_NEW_RECORDED_CALL_NOTIFICATION");
        intent.putExtra("startTab", HistoryTabs.HistoryFilter.RECORDED_CALLS.ordinal());

        return createActivityIntent(appCtx, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Same as the recorded-call intent but for the voicemail tab and the action isVoicemailIntent
     * checks.
     */
    private PendingIntent createVoicemailIntent(final Context appCtx) {
        final Intent intent = new Intent(appCtx, MainActivity.class);
        intent.setAction("com.belrorix.voxox.ui.ActionManager.INTENT_ACTION_NEW_VOICEMAIL_NOTIFICATION");
        intent.putExtra("startTab", HistoryTabs.HistoryFilter.VOICEMAIL.ordinal());

        return createActivityIntent(appCtx, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * append based on the presence of a single sender
     */
    private void appendSender(final String sender, final int perContactNum) {
        // One sender yields that name plus the total count when above 1, e.g. "Ann (3)"; several
        // senders are joined with ", ", each with its own count when above 1, e.g. "Ann (2), Bob".
        if (state.singleSender) {
            state.contentText = sender;

            if (1 < numNewEvents) {
                state.contentText += " (" + numNewEvents + ")";
            }
        } else {
            if (TextUtils.isEmpty(state.contentText)) {
                state.contentText = sender;
            } else {
                state.contentText += ", " + sender;
            }

            if (perContactNum > 1) {
                state.contentText += " (" + perContactNum + ")";
            }
        }
    }

    /**
     * Produces "<prefix> <from> <sender>: <body>", omitting ": <body>" when the body is empty;
     * body.isEmpty() is called directly, so body must not be null.
     */
    private String buildTickerText(final String resolvedSender, final String body, final String tickerPrefix) {

        final Context appCtx = VoxoxApp.getInstance();
        String tickerText;
        if (!body.isEmpty()) {
            if (null != resolvedSender) {
                tickerText = tickerPrefix + " " + appCtx.getString(R.string.notify_ticker_from) + " " + resolvedSender + ": " + body;
            } else {
                tickerText = tickerPrefix + " " + appCtx.getString(R.string.notify_ticker_from) + " " + appCtx.getString(R.string.contact_unknown_name) + ": " + body;
            }
        } else {
            if (null != resolvedSender) {
                tickerText = tickerPrefix + " " + appCtx.getString(R.string.notify_ticker_from) + " " + resolvedSender;
            } else {
                tickerText = tickerPrefix + " " + appCtx.getString(R.string.notify_ticker_from) + " " + appCtx.getString(R.string.contact_unknown_name);
            }
        }
        return tickerText;
    }

    /**
     * Posting with an id already showing replaces that notification.
     */
    private void postNotification(final Context appCtx, final int notificationId, final Notification notification) {
        final NotificationManager notificationManager = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * A unique work name with KEEP means a request made while one is pending or running is dropped
     * rather than queued again.
     */
    public static void enqueueNotificationWork() {
        WorkManager.getInstance(VoxoxApp.getInstance())
                .enqueueUniqueWork(
                        "sms_notification",
                        ExistingWorkPolicy.KEEP,
                        new OneTimeWorkRequest.Builder(NotificationWorker.class).addTag("sms_notification").build()
                );
    }

    /**
     * Creates the main (high importance, red light, vibration), sync (low importance) and call
     * (high importance) channels on devices that support channels; creating an existing channel id
     * again does not reset settings the user changed.
     */
    public static void createNotificationChannels(final Context appCtx) {
        if (DeviceInfo.supportsNotificationChannels()) {
            final String messagesName = appCtx.getString(R.string.info_notifications_channel_name_messages);
            final String description = appCtx.getString(R.string.info_notifications_channel_description);
            final NotificationChannel mainChannel = new NotificationChannel(
                    "main_channel",
                    messagesName,
                    NotificationManager.IMPORTANCE_HIGH
            );
            mainChannel.setDescription(description);
            mainChannel.enableLights(true);
            mainChannel.setLightColor(Color.RED);
            mainChannel.enableVibration(true);

            final String syncName = appCtx.getString(R.string.info_notifications_channel_name_sync);
            final NotificationChannel syncChannel = new NotificationChannel(
                    "sync_channel",
                    syncName,
                    NotificationManager.IMPORTANCE_LOW
            );

            final String callName = appCtx.getString(R.string.info_notifications_channel_name_calls);
            final NotificationChannel callChannel = new NotificationChannel(
                    "call_channel",
                    callName,
                    NotificationManager.IMPORTANCE_HIGH
            );

            final List<NotificationChannel> notificationChannels = new ArrayList<>(3);
            notificationChannels.add(mainChannel);
            notificationChannels.add(syncChannel);
            notificationChannels.add(callChannel);
            final NotificationManager notificationManager = (NotificationManager) VoxoxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannels(notificationChannels);
        }
    }

    /**
     * Voicemail maps to 120, recorded calls to 130 and every other type, SMS and fax included, to
     * 110; the same ids choose the icon and content intent.
     */
    private int getNotificationId() {
        return state.isVoicemail() ? 120 : state.isRecordCalls() ? 130 : 110;
    }

    /**
     * Fax gets its own ticker text, while its title falls under the message strings.
     */
    private int getTickerTextRes() {
        return state.isVoicemail() ? R.string.notify_ticker_new_voicemail : state.isRecordCalls() ? R.string.notify_ticker_new_recordedcall : state.isFax() ? R.string.notify_ticker_new_fax : R.string.notify_ticker_new_message;
    }

    private int getNotificationTextRes(final boolean isPlural) {
        return state.isVoicemail() ? (isPlural ? R.string.notify_new_voicemails : R.string.notify_new_voicemail) : state.isRecordCalls() ? (isPlural ? R.string.notify_new_recordedcalls : R.string.notify_new_recordedcall) : (isPlural ? R.string.notify_new_messages : R.string.notify_new_message);
    }

    /**
     * Plural is chosen by numNewEvents but formatted with totalNewEvents; example: numNewEvents 2
     * and totalNewEvents 5 give the plural string with "5". With numNewEvents 0 the previous
     * contentTitle is left unchanged.
     */
    private void setNotificationTitle(final int singular, final int plural) {
        if (numNewEvents > 0) {
            final String total = Integer.toString(totalNewEvents);
            final Context appCtx = VoxoxApp.getInstance();
            contentTitle = numNewEvents > 1 ? (appCtx.getString(plural, total)) : appCtx.getString(singular);
        }
    }

    private void loadMessages() {
        final List<Message2> newMessages;
        final List<Message2> conversationMessages;

        // Voicemail and recorded calls are queried by type; all other types read inbound SMS and
        // inbound conversations.
        if (state.isVoicemailOrRecordCalls()) {
            final DatabaseManager db = DatabaseManager.INSTANCE;
            newMessages = db.getNewMessagesByType(state.messageType);
            conversationMessages = db.getConversationsByType(state.messageType);
        } else {
            final DatabaseManager db = DatabaseManager.INSTANCE;
            newMessages = db.getNewInboundSms();
            conversationMessages = db.getInboundConversations();
        }

        // With no new messages numNewEvents is reset, so the old notification gets cancelled.
        if (!newMessages.isEmpty()) {
            buildAllMessagesContent(newMessages, conversationMessages);
        } else {
            numNewEvents = 0;
        }
    }

    /**
     * Builds the missed call Notification
     *
     * @return The notification.
     */
    private Notification buildMissedCallNotification(final Context appCtx) {
        // Uses a local builder, not the shared field; the title and text come from
        // setNotificationTitle and appendSender, and auto-cancel is off so it stays until
        // cancelMissedCallNotification.
        final CharSequence message = appCtx.getText(R.string.missed_call);
        final long timeNow = System.currentTimeMillis();

        NotificationCompat.Builder builder = CompatUtils
                .createNotificationBuilder(appCtx, "main_channel");
        builder.setColor(ContextCompat.getColor(appCtx, R.color.lightGray));
        builder.setLargeIcon(BitmapFactoryInstrumentation.decodeResource(appCtx.getResources(), R.drawable.notification_large_icon));
        builder.setSmallIcon(R.drawable.ic_notify_missed_call);

        builder.setTicker(message);
        builder.setWhen(timeNow);
        builder.setAutoCancel(false);
        builder.setOnlyAlertOnce(true);
        builder.setPriority(Notification.PRIORITY_LOW);

        // The action is the one isCallLogIntent checks; FLAG_CANCEL_CURRENT discards any earlier
        // pending intent for it.
        final Intent intent = new Intent("com.belrorix.cloudphone.phone.action.CALLLOG");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        builder.setContentIntent(createActivityIntent(appCtx, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        builder.setContentTitle(contentTitle);
        builder.setContentText(state.contentText);

        return builder.build();
    }

    /**
     * Pulls out the contact name from the new missed calls list and appends each contact with
     * the number of missed calls per one contact to the Notification text.
     */
    private void buildMissedCallsContent() {
        // Counts calls per number, then walks each call, taking that number's count once and
        // appending it; callers without a number get a count of 0 and are not appended.
        final Context appCtx = VoxoxApp.getInstance();
        final List<CallRecord> newMissedCalls = CallHistoryManager.INSTANCE.getNewMissedCalls();
        numNewEvents = newMissedCalls.size();
        if (1 == numNewEvents) {
            state.singleSender = true;
        }

        state.firstMessage = true;

        countMissedCallsPerContact(newMissedCalls);
        totalNewEvents = newMissedCalls.size();
        AppLog.logDebug("NotificationsGenerator", "buildMissedCallsContent(): mTotalNumOfNewEvents = " + totalNewEvents);
        for (final CallRecord missedCall : newMissedCalls) {
            final String text;
            final int perContactNum;
            PhoneNumber phone = missedCall.getRemoteNumber();
            if (null == phone) {
                text = appCtx.getString(R.string.unknown_caller_id);
                perContactNum = 0;
            } else {
                text = phone.getBestNumber();
                // Get number of missed calls of this very number
                perContactNum = takeContactMessageCount(phone.getDisplayNumber());
            }
            if (perContactNum > 0) {
                appendSender(text, perContactNum);
            }
        }
    }

    /**
     * Standalone text notification on the main channel; BigTextStyle lets long text expand, and
     * tapping opens MainActivity.
     */
    private Notification createNotification(final Context appCtx, final String contentTitle, final String tickerText, final String notificationText) {
        NotificationCompat.Builder builder = CompatUtils.createNotificationBuilder(appCtx, "main_channel");
        builder.setLargeIcon(BitmapFactoryInstrumentation.decodeResource(appCtx.getResources(), R.drawable.notification_large_icon));
        builder
                .setSmallIcon(R.drawable.ic_notify_general)
                .setContentTitle(contentTitle)
                .setContentText(notificationText)
                .setTicker(tickerText)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setOnlyAlertOnce(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(notificationText));

        PendingIntent contentIntent = PendingIntent.getActivity(
                appCtx,
                0,
                new Intent(
                        appCtx,
                        MainActivity.class
                ),
                CompatUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
        );
        builder.setContentIntent(contentIntent);
        return builder.build();
    }

    /**
     * One event drops the inbox style and keeps the last line as text; recorded calls with more
     * events show only the sender summary, other types also get the inbox lines.
     */
    private Notification buildNotification(final Context appCtx, final int notificationId) {
        if (1 == numNewEvents) {
            builder.setStyle(null);    // Remove the expanded style
        } else {
            if (130 == notificationId) {
                builder.setContentText(state.contentText);
            } else if (1 < numNewEvents) {
                builder
                        .setStyle(bigStyle)
                        .setContentText(state.contentText);
            }
        }

        // Must run on the shared builder because getNotificationIcon also sets its color.
        int iconResId = getNotificationIcon(appCtx, notificationId);
        final Bitmap largeImage = BitmapFactoryInstrumentation.decodeResource(appCtx.getResources(), R.drawable.notification_large_icon);
        builder.setSmallIcon(iconResId)
                .setLargeIcon(largeImage)
                .setContentTitle(contentTitle)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE);

        // Depends on state.singleSender, contactNumber and messageIds set while loading, so it
        // runs after content is built.
        applyContentIntent(appCtx, notificationId);

        return builder.build();
    }

    /**
     * With hide true the current notification is cancelled before reposting; with hide false the
     * ticker built from the first message is blanked.
     */
    private void handleUserNotification(final boolean hide) {

        bigStyle = new NotificationCompat.InboxStyle();
        builder = CompatUtils.createNotificationBuilder(VoxoxApp.getInstance(), "main_channel");

        // Starts true; buildAllMessagesContent clears it when the newest message belongs to the
        // open thread.
        state.notifyNeeded = true;
        // notifyNeeded is checked after loading; when cleared, nothing is posted or cancelled.
        loadMessages();
        final Context appCtx = VoxoxApp.getInstance();
        if (state.notifyNeeded) {
            final NotificationManager notificationManager;
            if (numNewEvents > 0) {
                if (hide) {
                    removeNewMessageNotification();
                } else {
                    builder.setTicker("");
                }

                setNotificationTitle(
                        getNotificationTextRes(false),
                        getNotificationTextRes(true)
                );

                Notification notification = buildNotification(appCtx, getNotificationId());
                notificationManager = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(getNotificationId(), notification);
            } else {
                AppLog.logDebug(
                        "NotificationsGenerator",
                        "handleUserNotification(): no new messages so cancel ongoing notification"
                );
                removeNewMessageNotification();
            }
        }
    }

    public void onMessageTypeAvailable(final Message2.MessageType messageType) {
        // Other message types are ignored; accepted ones rebuild with hide set to true.
        if (Message2.MessageType.SMS == messageType ||
                Message2.MessageType.VOICEMAIL == messageType ||
                Message2.MessageType.RECORDCALLS == messageType) {
            state.messageType = messageType;
            handleUserNotification(true);
        }
    }

    public void showPaymentReminder(final Context appCtx, final int notificationId, final String detail) {
        final String title = appCtx.getString(R.string.notify_payment_reminder_title);
        final String text = appCtx.getString(R.string.notify_payment_reminder, detail);
        // The caller chooses the id, and a later post with the same id replaces it.
        postNotification(appCtx, notificationId, createNotification(appCtx, title, text, text));
    }

    public void showNewMessageNotification(final Context appCtx, final int notificationId, final String text) {
        postNotification(appCtx, notificationId, createNotification(appCtx, appCtx.getString(R.string.notify_new_message), text, text));
    }

    public void cancelAllNotifications() {
        NotificationManager aNotificationManager = (NotificationManager) VoxoxApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        aNotificationManager.cancelAll();
    }

    public void showMissedCallNotification(final Context appCtx) {
        // Load missed call data
        buildMissedCallsContent();

        // Set notification's title according to new events
        setNotificationTitle(R.string.notify_missed_call, R.string.notify_missed_calls);
        // The title must be set after buildMissedCallsContent because it reads the counts that
        // method fills.
        if (numNewEvents > 0) {
            Notification notification = buildMissedCallNotification(appCtx);
            AppLog.logDebug("NotificationsGenerator", "showNotificationForMissedCall(): notify!");
            postNotification(appCtx, 3, notification);
        } else {
            AppLog.logDebug("NotificationsGenerator", "showNotificationForMissedCall(): no new missed calls so cancel ongoing notification");
            cancelMissedCallNotification();
        }
    }

    public void updateSmsNotification() {
        state.messageType = Message2.MessageType.SMS;
        handleUserNotification(false);
    }

    public void updateVoiceMessageNotification(final Message2 message) {
        AppLog.logDebug("NotificationsGenerator", "updateVoiceMessageNotification(): called");
        // A recorded-call message only cancels the recorded-call notification; other types that
        // are not voicemail do nothing.
        if (message.isVoicemail()) {
            state.messageType = Message2.MessageType.VOICEMAIL;
            handleUserNotification(false);
        } else if (message.isRecordCall()) {
            cancelRecordedCallNotification();
        }
    }

    public Notification buildOngoingCallNotification(Service appCtx, final String contactName) {
        final CharSequence message = appCtx.getText(R.string.ongoing_call);
        final long timeNow = System.currentTimeMillis();

        NotificationCompat.Builder builder = CompatUtils
                .createNotificationBuilder(appCtx, "call_channel");
        // Ongoing notification on the call channel that the caller can use while a call is active.
        builder
                .setSmallIcon(android.R.drawable.stat_sys_phone_call)
                .setTicker(message)
                .setWhen(timeNow)
                .setOngoing(true)
                .setContentTitle(appCtx.getText(R.string.ongoing_call));

        if (!TextUtils.isEmpty(contactName)) {
            builder.setContentText(contactName);
        }

        final Intent intent = new Intent("com.belrorix.cloudphone.phone.action.INCALL");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricting the implicit INCALL action to this package keeps other apps from receiving
        // it.
        intent.setPackage(appCtx.getPackageName());
        builder.setContentIntent(createActivityIntent(appCtx, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        Notification notification = builder.build();
        // FLAG_NO_CLEAR is added after building, so clearing all notifications does not dismiss
        // it.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    /**
     * Lets a launched activity tell that it was opened from the missed-call notification.
     */
    public static boolean isCallLogIntent(final Intent intent) {
        return "com.belrorix.cloudphone.phone.action.CALLLOG".equals(intent.getAction());
    }

    public static boolean isNewMessagesIntent(final Intent intent) {
        return "NewMessagesNotification".equals(intent.getAction());
    }

    public static boolean isRecordedCallIntent(final Intent intent) {
        return "com.belrorix.voxox.ui.ActionManager.INTENT_ACTION_NEW_RECORDED_CALL_NOTIFICATION".equals(intent.getAction());
    }

    public static boolean isVoicemailIntent(final Intent intent) {
        return "com.belrorix.voxox.ui.ActionManager.INTENT_ACTION_NEW_VOICEMAIL_NOTIFICATION".equals(intent.getAction());
    }
}
