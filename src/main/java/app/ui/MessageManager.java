/*
 * An enum singleton that coordinates message storage, sending, status changes and notifications,
 * with persistence in the database manager and server calls in RestfulApis. Incoming batches pass
 * through saveMessages, which saves each message, broadcasts one update if anything was stored,
 * raises notifications per type and records the newest server timestamp. Outgoing messages pass
 * through sendOrQueue: saved if new, sent on the worker pool when online, or set to PENDING and
 * left for sendPendingMessages, which marks them SCHEDULED and routes them back through
 * queueMessage. Deletes and reads are first marked locally as DELETED or READ_LOCALLY, then pushed
 * to the server in batches by deleteMessageThreads and markAllAsRead.
 */
package app.ui;

import android.database.Cursor;
import android.text.TextUtils;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.internal.datatypes.Message2.Status;
import com.belrorix.voxox.ui.messages.MessagesRepository;

import app.api.RestfulApis;
import app.api.RestfulApis.PendingMessage;
import app.database.DatabaseManager;
import app.util.AppLog;
import app.util.DialogHelper;
import app.util.NetworkUtils;
import audio.AudioRouter;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import static com.belrorix.voxox.internal.datatypes.Message2.Status.DELETED;
import static com.belrorix.voxox.internal.datatypes.Message2.Status.PENDING;
import static com.belrorix.voxox.internal.datatypes.Message2.Status.READ;
import static com.belrorix.voxox.internal.datatypes.Message2.Status.READ_LOCALLY;
import static com.belrorix.voxox.internal.datatypes.Message2.Status.SCHEDULED;

public enum MessageManager {
    INSTANCE;

    private void deleteFromCursor(final Cursor cursor) {
        // A null cursor does nothing; otherwise rows are first set to DELETED and then removed,
        // and a delete job is enqueued only if the database still reports deleted messages.
        if (cursor != null) {
            final DatabaseManager manager = DatabaseManager.INSTANCE;
            manager.updateStatusesFromCursor(cursor, DELETED);
            manager.deleteMessagesFromCursor(cursor);
            if (manager.hasDeletedMessages()) {
                AudioRouter.INSTANCE.enqueueDeleteMessages();
            }
        }
    }

    private void sendMessageInBackground(final Message2 message) {
        // Only SMS messages are sent; any other type is logged and not sent.
        if (message.isSms()) {
            VoxoxApp.getInstance().getWorkerPool().execute(() -> sendMessageNow(message));
        } else {
            AppLog.logWarning("MessagesManager", "sendMessage() : Wrong message type, cannot send message!");
        }
    }

    private void handleMessageTypes(final HashSet<Message2.MessageType> messageTypes) {
        // Types are handled in a fixed order, SMS, then RECORDCALLS, then VOICEMAIL, and since the
        // input is a set each type notifies at most once per batch.
        if (messageTypes.contains(Message2.MessageType.SMS)) {
            handleMessageType(Message2.MessageType.SMS);
        }
        if (messageTypes.contains(Message2.MessageType.RECORDCALLS)) {
            handleMessageType(Message2.MessageType.RECORDCALLS);
            // Call recordings and voicemails also refresh the call history after their
            // notification.
            CallHistoryManager.INSTANCE.pauseUpdates();
        }
        if (messageTypes.contains(Message2.MessageType.VOICEMAIL)) {
            handleMessageType(Message2.MessageType.VOICEMAIL);
            CallHistoryManager.INSTANCE.pauseUpdates();
        }
    }

    public boolean markAsRead(final String messageId, final MessageType type, final Status status) {
        if (TextUtils.isEmpty(messageId)) {
            return false;
        }

        boolean result = false;
        final DatabaseManager manager = DatabaseManager.INSTANCE;
        final Status currStatus = manager.getMessageStatus(messageId, type);
        // Skips the update when the current status is READ or equals the given status; the status
        // written is always READ_LOCALLY. Example: current PENDING with READ_LOCALLY given is
        // updated, while current READ_LOCALLY with READ_LOCALLY given returns false.
        if (Status.READ != currStatus && status != currStatus) {
            result = manager.updateMessageStatus(messageId, type, READ_LOCALLY, true);
            AudioRouter.INSTANCE.enqueueUpdateMessagesStatus();
        }

        return result;
    }

    private void handleMessageType(final MessageType type) {
        // Notifications are generated only when getRememberMe returns false.
        if (!SessionManager2.INSTANCE.getRememberMe()) {
            new NotificationsGenerator().onMessageTypeAvailable(type);
        }
    }

    public void deleteMessage(final long messageId) {
        // The id is the local timestamp, so the lookup is by timestamp.
        final Message2 msg = getMessageById(messageId);
        if (msg != null) {
            // Failed messages are removed outright; others are only marked DELETED so
            // deleteMessageThreads can report them to the server.
            if (msg.isFailed()) {
                DatabaseManager.INSTANCE.deleteMessageByTimestamp(Long.toString(messageId));
            } else {
                final DatabaseManager manager = DatabaseManager.INSTANCE;
                manager.updateMessageStatusByTimestamp(messageId, DELETED);
                if (manager.hasDeletedMessages()) {
                    AudioRouter.INSTANCE.enqueueDeleteMessages();
                }
            }
        }
    }

    public boolean deleteMessageThreads() {
        boolean result = true;
        final DatabaseManager manager = DatabaseManager.INSTANCE;
        // These are the ids locally flagged DELETED.
        final Collection<PendingMessage> deletedIds = manager.getMessageIdsByStatus(DELETED);

        // An empty set returns true without any network call.
        if (!deletedIds.isEmpty()) {
            final RestfulApis restfulApis = new RestfulApis();
            result = restfulApis.updateMessagesStatus(deletedIds, DELETED);
            // Local rows are removed whatever the server result; a failed server update shows a
            // toast and makes the method return false.
            manager.deleteMessages(deletedIds);
            if (!result) {
                DialogHelper.postLongToast(R.string.error_delete_message_thread);
            }
        }
        return result;
    }

    public void markAllAsRead() {
        final DatabaseManager manager = DatabaseManager.INSTANCE;
        // Only READ_LOCALLY messages are collected; both the server and the local rows are then
        // set to READ.
        final Collection<PendingMessage> unreadIds = manager.getMessageIdsByStatus(READ_LOCALLY);
        if (!unreadIds.isEmpty()) {
            final RestfulApis restfulApis = new RestfulApis();
            // Update server status...
            restfulApis.updateMessagesStatus(unreadIds, READ);
            // ...and local status
            manager.updateStatuses(unreadIds, READ);
        }
    }

    /**
     * Returns the draft message for the given number and removes it from the database.
     */
    public Message2 takeDraftMessage(final String phone) {
        final DatabaseManager manager = DatabaseManager.INSTANCE;
        final Message2 draftMessage = manager.getDraftMessage(phone);
        if (draftMessage != null) {
            // The draft is removed by its local timestamp in the same call that returns it.
            manager.deleteMessageByTimestamp(Long.toString(draftMessage.getLocalTimestamp()));
        }
        return draftMessage;
    }

    public boolean canShowNotifications() {
        // False when the account is secondary-blocked or carrier-blocked; FeatureFlags reads this
        // once to fix its feature level.
        return !(AccountRestrictions.INSTANCE.isSecondaryBlocked() || AccountRestrictions.INSTANCE.isCarrierBlocked());
    }

    public void markCallsAsRead() {
        final Collection<Message2> newMessages = DatabaseManager.INSTANCE.getNewMessagesByType(MessageType.RECORDCALLS);
        for (final Message2 msg : newMessages) {
            // Each new call recording goes through markAsRead, so ones already READ_LOCALLY or
            // READ are left unchanged.
            markAsRead(msg.getId(), msg.getMessageType(), Status.READ_LOCALLY);
        }
    }

    /**
     * @param messages messages to be added to the database
     */
    public void saveMessages(final List<Message2> messages) {
        // Stays 0 for an empty list, so no timestamp is saved in that case.
        long maxTimestamp = 0L;
        final int size = messages.size();
        if (size == 0) {
            // An empty batch still enqueues notification work.
            NotificationsGenerator.enqueueNotificationWork();
        } else if (size == 1) {
            final Message2 message = messages.get(0);
            final DatabaseManager manager = DatabaseManager.INSTANCE;
            // With one message, broadcast and notification happen only if it was saved, and the
            // notification skips the new-and-inbound filter of the batch path; its timestamp is
            // recorded even if not saved.
            if (manager.saveMessage(message)) {
                // NOTE: Only tell the UI to update if we save something actually
                manager.broadcastMessagesUpdate();
                handleMessageType(message.getMessageType());
            }
            maxTimestamp = message.getServerTimestamp();
        } else {
            boolean isModified = false;
            final HashSet<MessageType> messageTypes = new HashSet<>();
            for (int i = 0; i < size; i++) {
                final boolean isLast = i == size - 1;
                final Message2 message = messages.get(i);

                final DatabaseManager manager = DatabaseManager.INSTANCE;
                final boolean added = manager.saveMessage(message);
                if (added) {
                    isModified = true;
                }
                // One broadcast per batch, at the last element, if any save succeeded. Example:
                // with three messages where only the first saves, isModified turns true at i=0 and
                // the broadcast fires at i=2.
                if (isModified && isLast) {
                    manager.broadcastMessagesUpdate();
                }

                // A type is collected only for added, new messages that are inbound or call
                // recordings.
                if (added && message.isNew() && (message.isInbound() || message.getMessageType() == MessageType.RECORDCALLS)) {
                    messageTypes.add(message.getMessageType());
                }

                // Tracks the largest server timestamp over every message, saved or not.
                if (maxTimestamp < message.getServerTimestamp()) {
                    maxTimestamp = message.getServerTimestamp();
                }
            }
            handleMessageTypes(messageTypes);
        }

        if (maxTimestamp > 0) {
            // Only a positive maximum reaches saveTimestampIfNewer.
            SessionManager2.INSTANCE.saveTimestampIfNewer(VoxoxApp.getInstance(), maxTimestamp);
        }
    }

    public void sendOrQueue(final Message2 message, final boolean queueFailed) {
        // New messages are stored and the UI told before any send attempt.
        if (message.isNew()) {
            DatabaseManager.INSTANCE.saveMessage(message);
            DatabaseManager.INSTANCE.broadcastMessagesUpdate();
        }

        if (NetworkUtils.isNetworkConnected(VoxoxApp.getInstance())) {
            // Online, a message is sent only if sendable or queueFailed is true; queueMessage
            // always passes false.
            if (message.isSendable() || queueFailed) {
                sendMessageInBackground(message);
            }
        } else {
            // Offline messages become PENDING so sendPendingMessages can pick them up later.
            DatabaseManager.INSTANCE.updateMessageStatusByTimestamp(message.getLocalTimestamp(), PENDING);
            AudioRouter.INSTANCE.enqueueSendPendingMessages();
        }
    }

    /**
     * Marks all pending messages as scheduled and queues them for sending.
     */
    public synchronized void sendPendingMessages() {
        AppLog.logDebug("MessagesManager", "sendPendingMessages()");

        // The method is synchronized on the enum instance, so calls run one at a time. All rows
        // become SCHEDULED before any is queued; each queued copy carries SCHEDULED, and one
        // queued while offline returns to PENDING.
        final List<Message2> messages = DatabaseManager.INSTANCE.getPendingSms();
        if (!messages.isEmpty()) {
            for (final Message2 msg : messages) {
                DatabaseManager.INSTANCE.updateMessageStatusByTimestamp(msg.getLocalTimestamp(), SCHEDULED);
            }
            for (final Message2 msg : messages) {
                queueMessage(msg.withStatus(SCHEDULED));
            }
        }
    }

    private static void sendMessageNow(final Message2 message) {
        // Runs on a worker thread, with a new RestfulApis per send.
        final RestfulApis restfulApis = new RestfulApis();
        restfulApis.sendMessage(message);
    }

    public void updateMessageState(final long localTimestamp, final long serverTimeStamp, final Status status, final String serverMessageId) {
        DatabaseManager.INSTANCE.updateMessageServerStatus(localTimestamp, serverTimeStamp, status, serverMessageId);
    }

    public void updateMessageStatusWithError(final long timestamp, final Status status, final int errorCode) {
        DatabaseManager.INSTANCE.updateMessageStatusWithError(timestamp, status, errorCode);
    }

    public void deleteByNumber(final String number) {
        // The number's messages come back as a cursor and pass through deleteFromCursor's
        // mark-then-delete steps.
        deleteFromCursor(DatabaseManager.INSTANCE.getMessageCursor(number));
    }

    public Message2 getMessageById(final long timestamp) {
        return DatabaseManager.INSTANCE.getMessageByTimestamp(timestamp);
    }

    public Message2 getMessageByNumberAndType(final String messageId, final MessageType type) {
        return DatabaseManager.INSTANCE.getMessageById(messageId, type);
    }

    public Cursor getMessagesCursor(final String peer, final int limit) {
        return DatabaseManager.INSTANCE.searchContacts(peer, limit);
    }

    public void refreshMessagesUi() {
        MessagesRepository.INSTANCE.refresh();
    }

    public void clearMessagesUi() {
        MessagesRepository.INSTANCE.clearMessages();
    }

    public void queueMessage(final Message2 message) {
        sendOrQueue(message, false);
    }
}
