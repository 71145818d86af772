/*
 * Builds the call-history list from the local database. loadCalls turns call-log cursor rows into
 * SimpleCall records, loadByType turns message rows into VoicemailOrRecordedCall records, and
 * loadByFilter picks one or both, merging them newest first. Each row's remote number is resolved
 * through ContactManager and tested against an optional text filter. The mark-seen and delete
 * methods first change the local database and then hand a work Data bundle keyed by the call uid
 * to AudioRouter.
 */
package app.ui;

import android.provider.CallLog;
import android.text.TextUtils;

import androidx.work.Data;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.CallRecord;
import com.belrorix.voxox.internal.datatypes.Message2.Direction;
import com.belrorix.voxox.internal.datatypes.Message2.MessageType;
import com.belrorix.voxox.internal.datatypes.Message2.Status;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.internal.datatypes.VoicemailOrRecordedCall;

import audio.AudioRouter;

import app.history.HistoryTabs;
import app.voicemail.PlaybackController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.database.DatabaseManager;

import app.cursors.CallCursor;
import app.cursors.MessageCursor;

import app.util.AppLog;
import app.util.LocaleUtils;

public enum CallHistoryManager {
    INSTANCE;


    /**
     * The calls and messages are concatenated and sorted newest first, and a limit of zero or
     * below means no cap. For example, 3 calls plus 4 messages with a limit of 5 gives the five
     * newest of the seven. The trimmed result is a subList view of the merged list.
     */
    private List<CallRecord> mergeAndLimit(List<CallRecord> calls, List<CallRecord> messages, int limit) {
        List<CallRecord> mergedInfo = new ArrayList<>(calls.size() + messages.size());
        mergedInfo.addAll(calls);
        mergedInfo.addAll(messages);
        Collections.sort(mergedInfo, (callRecord1, callRecord2) -> compareByTime(callRecord1, callRecord2));
        if (mergedInfo.size() > limit && limit > 0) {
            return mergedInfo.subList(0, limit);
        } else {
            return mergedInfo;
        }
    }

    /**
     * A null or empty filter accepts every row, even one with no resolved number. A non-empty
     * filter rejects a null number and otherwise does a case-insensitive substring test against
     * the normalized number, the name and the best number, lowercased in the display locale. For
     * example, "ann" matches the name "Joanne".
     */
    private boolean matchesFilter(PhoneNumber remoteNumber, String filter) {

        boolean matchesFilter = true;
        if(!TextUtils.isEmpty(filter)) {
            matchesFilter = false;
            if(remoteNumber != null) {
                Locale locale = LocaleUtils.getDisplayLocale();
                filter = filter.toLowerCase(locale);
                String normalized = remoteNumber.getNormalizedNumber().toLowerCase(locale);
                String name = remoteNumber.getName().toLowerCase(locale);
                String bestNumber = remoteNumber.getBestNumber().toLowerCase(locale);
                if (normalized.contains(filter) || name.contains(filter) || bestNumber.contains(filter)) {
                    matchesFilter = true;
                }
            }
        }
        return matchesFilter;
    }

    /**
     * A sync starts only when saving the removed calls reports success, and the missed-call
     * notification is refreshed from the new missed calls. A failed save leaves the sync state
     * untouched.
     */
    public void removeDeletedCalls(List<SimpleCall> calls) {
        if (DatabaseManager.INSTANCE.saveCalls(calls)) {
            new NotificationsGenerator().showMissedCallNotification(VoxoxApp.getInstance());
            syncIfNeeded();
        }
    }

    /**
     * The local rows go first, so the list no longer shows the call even before the queued delete
     * runs.
     */
    public void deleteCall(String uid) {
        DatabaseManager.INSTANCE.deleteCallsByUid(uid);
        Data dataRequest = new Data.Builder()
                .putString("setUid", uid)
                .build();
        AudioRouter.INSTANCE.enqueueDelete(dataRequest);
    }

    /**
     * Reads up to limit call rows that the where clause selects. A null or empty cursor gives an
     * empty list. Rows with a null uid, rows the filter rejects and blocked rows are left out of the result.
     */
    public List<CallRecord> loadCalls(String filter, String where, int limit) {
        List<CallRecord> calls;
        CallCursor callCursor = DatabaseManager.INSTANCE.getCallCursor(where, limit);
        if (callCursor != null && callCursor.getCount() > 0) {
            calls = new ArrayList<>(callCursor.getCount());
            try {
                // The user's own address is read once per load and fills the local side of each
                // record: the sender for outgoing calls, the recipient for incoming and missed
                // ones.
                String mySipAddress = SessionManager2.INSTANCE.getUserId(VoxoxApp.getInstance());
                for (callCursor.moveToFirst(); !callCursor.isAfterLast(); callCursor.moveToNext()) {
                    int callType = callCursor.getCallType();
                    String sipAddress = callCursor.getSipAddress();
                    int dbId = callCursor.getDbId();
                    String callUid = callCursor.getUid();
                    long serverTimestamp = callCursor.getServerTimestamp();
                    long duration = callCursor.getDuration();
                    boolean isNewCall = !callCursor.isSeen();
                    boolean blocked = callCursor.isBlocked();
                    boolean extension = callCursor.isExtension();

                    String fromName = callCursor.getFromName();
                    String dialedName = callCursor.getDialedName();
                    String dialedNumber = callCursor.getDialedNumber();
                    boolean isIncoming = false;
                    boolean isMissed = false;
                    String toAddress;
                    // Both addresses start empty, so a call type outside 1, 2 and 3 produces a
                    // record with empty addresses and no remote number.
                    String fromAddress = toAddress = "";
                    String remoteNumber = "";


                    // For outgoing calls, the dialed number is preferred as the remote number, and
                    // the SIP address is used when no number was dialed. Incoming and missed calls
                    // use the SIP address as both sender and remote number, and missed calls also
                    // count as incoming.
                    switch (callType) {
                        case CallLog.Calls.OUTGOING_TYPE: // outgoing
                            toAddress = sipAddress;
                            fromAddress = mySipAddress;
                            isIncoming = false;
                            isMissed = false;
                            if (TextUtils.isEmpty(dialedNumber)) {
                                remoteNumber = sipAddress;
                            } else {
                                remoteNumber = dialedNumber;
                            }
                            break;
                        case CallLog.Calls.INCOMING_TYPE: // incoming
                            isMissed = false;
                            isIncoming = true;
                            toAddress = mySipAddress;
                            fromAddress = remoteNumber = sipAddress;
                            break;
                        case CallLog.Calls.MISSED_TYPE: // missed
                            isMissed = isIncoming = true;
                            toAddress = mySipAddress;
                            fromAddress = remoteNumber = sipAddress;
                            break;
                    }

                    PhoneNumber remotePhNumber = null;
                    // Without a remote number no lookup is done, so the record has no PhoneNumber
                    // and any non-empty filter drops it.
                    if (!TextUtils.isEmpty(remoteNumber)) {
                        remotePhNumber = ContactManager.INSTANCE.lookupPhoneNumber(remoteNumber);
                    }
                    if(callUid != null && matchesFilter(remotePhNumber, filter)) {
                        SimpleCall rec = new SimpleCall.SimpleCallBuilder()
                                .setToAddress(toAddress)
                                .setFromAddress(fromAddress)
                                .setFromName(fromName)
                                .setDialedName(dialedName)
                                .setDialedNumber(dialedNumber)
                                .setRemoteNumber(remotePhNumber)
                                .setDbId(dbId)
                                .setServerTimestamp(serverTimestamp)
                                .setDuration(duration)
                                .setMessageType(2)
                                .setExtension(extension)
                                .setUid(callUid)
                                .setMissed(isMissed)
                                .setSeen(!isNewCall)
                                .setIncoming(isIncoming)
                                .setBlocked(blocked)
                                .build2();
                        if (!blocked) {
                            calls.add(rec);
                        }
                    }
                }
            } catch (Exception e) {
                // a failing row ends the scan; the rows read so far are returned
            } finally {
                callCursor.close();
            }

        } else {
            calls = new ArrayList<>();
        }
        return calls;
    }

    /**
     * value is the text filter, and limit applies to each source separately. For ALL, up to limit
     * calls and up to limit messages are read, then mergeAndLimit trims the combined list back to
     * limit. Any other filter value logs a warning and returns an empty list.
     */
    public List<CallRecord> loadByFilter(HistoryTabs.HistoryFilter filter,
                                         String value, int limit) {

        List<CallRecord> calls = null;
        switch (filter) {
            case ALL:
                List<CallRecord> callList = loadCalls(value, null, limit);
                List<CallRecord> messageList = loadByType(MessageType.ALL, value, limit);
                calls = mergeAndLimit(callList, messageList, limit);
                break;
            case VOICEMAIL:
                calls = loadByType(MessageType.VOICEMAIL, value, limit);
                break;
            case RECORDED_CALLS:
                calls = loadByType(MessageType.RECORDCALLS, value, limit);
                break;
            default:
                calls = new ArrayList<>();
                AppLog.logWarning("CallsHistoryManager", "Unknown HistoryFilter:");
        }
        return calls;
    }

    public List<CallRecord> loadByType(MessageType messageType, String filter, int limit) {
        List<CallRecord> calls;
        // The cursor is cast to MessageCursor to reach the typed getters used below.
        MessageCursor msgCursor = (MessageCursor) DatabaseManager.INSTANCE.getMessageCursorByType(messageType, limit);
        if (msgCursor != null && msgCursor.getCount() > 0) {
            calls = new ArrayList<>(msgCursor.getCount());
            try {
                for (msgCursor.moveToFirst(); !msgCursor.isAfterLast(); msgCursor.moveToNext()) {
                    String fromRecipient = msgCursor.getFromRecipient();
                    String toRecipient = msgCursor.getToRecipient();
                    String messageId = msgCursor.getUid();
                    long duration = msgCursor.getDuration();
                    long dbId = msgCursor.getDbId();
                    long serverTime = msgCursor.getServerTime();
                    MessageType type = msgCursor.getMessageType();
                    Status msgStatus = msgCursor.getStatus();
                    String text = msgCursor.getText();
                    Direction direction = msgCursor.getDirection();
                    String imageUrl = msgCursor.getImageUrl();
                    String fromName = msgCursor.getFromName();
                    String dialedName = msgCursor.getDialedName();
                    boolean isNewCall = msgCursor.isNew();

                    String remoteNumber = msgCursor.getRemoteNumber();
                    PhoneNumber remotePhNumber = null;
                    if(!TextUtils.isEmpty(remoteNumber)) {
                      remotePhNumber = ContactManager.INSTANCE.lookupPhoneNumber(remoteNumber);

                    }

                    // Unlike loadCalls, this path adds every row that passes the text filter;
                    // there is no uid or blocked check.
                    if(matchesFilter(remotePhNumber, filter)) {
                        VoicemailOrRecordedCall call = new VoicemailOrRecordedCall.VoicemailBuilder()
                                .setFromAddress(fromRecipient)
                                .setToAddress(toRecipient)
                                .setRemoteNumber(remotePhNumber)
                                .setServerTimestamp(serverTime)
                                .setDbId((int) dbId)
                                .setMessageType(type.ordinal())
                                .setMessageId(messageId)
                                .setDirection(direction)
                                .setDuration(duration)
                                .setStatus(msgStatus)
                                .setBody(text)
                                .setFromName(fromName)
                                .setDialedName(dialedName)
                                .build3();
                        calls.add(call);
                    }
                }
            } catch (Exception ex) {
                // a failing row ends the scan; the rows read so far are returned
            } finally {
                msgCursor.close();
            }
        } else {
            calls = new ArrayList<>();
        }
        return calls;
    }

    /**
     * A sync is requested whenever the stored status is anything other than START, so repeated
     * calls while a sync is starting add nothing.
     */
    public void syncIfNeeded() {
        if (SessionManager2.INSTANCE.getSyncStatus(VoxoxApp.getInstance()) != SessionManager2.SyncStatus.START) {
            AudioRouter.INSTANCE.onCallHistory();
        }
    }

    /**
     * The local row is updated by database id, while the queued work identifies the call by uid
     * and carries the new seen flag.
     */
    public void markCallSeen(int dbId, String uid, boolean isSeen) {
        DatabaseManager.INSTANCE.markCallAsRead(dbId);
        Data dataRequest = new Data.Builder()
                .putString("setUid", uid)
                .putBoolean("updateCallSeen", isSeen)
                .build();
        AudioRouter.INSTANCE.enqueueSeenUpdate(dataRequest);
    }


    /**
     * Only unseen call records are touched; voicemails and recordings are skipped. markCallSeen
     * receives true because the record was just switched to seen. Secondary listeners are notified
     * once, and only if at least one of the newly seen calls was missed.
     */
    public void markRecordsSeen(List<CallRecord> records) {
        int markedCount = 0;
        for (CallRecord record : records) {
            if (record.isCall()) {
                SimpleCall call = ((SimpleCall) record);
                if (!call.isSeen()) {
                    call = call.withSeen(true);
                    markCallSeen(call.getDbId(), call.getUid(), call.isSeen());
                    if (call.isMissed()) {
                        markedCount++;
                    }
                }
            }
        }

        if (markedCount > 0) {
            DatabaseManager.INSTANCE.notifySecondaryListeners();
        }
    }

    /**
     * Sorts newest first: lhs 2000 and rhs 1000 give dt = 1000 and -1, so the later record comes
     * before the earlier one. Returning the sign avoids narrowing the long difference to an int.
     */
    private static int compareByTime(CallRecord lhs, CallRecord rhs) {
        long dt = lhs.getServerTimestamp() - rhs.getServerTimestamp();
        if (dt > 0) {
            return -1;
        } else if (dt < 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Passes a limit of 0 straight through to the cursor query.
     */
    public List<CallRecord> queryCalls(String filter, String where) {
        return loadCalls(filter, where, 0);
    }

    public int getNewCount() {
        return app.database.DatabaseManager.INSTANCE.countMissedCalls();
    }

    /**
     * The value is the database's count of unblocked calls.
     */
    public int getVoicemailCount() {
        return app.database.DatabaseManager.INSTANCE.countUnblockedCalls();
    }

    /**
     * The empty filter lets every row through, and the clause selects rows of type 3, the value
     * that loadCalls reads as CallLog.Calls.MISSED_TYPE, that are still flagged new.
     */
    public List<CallRecord> getNewMissedCalls() {
        return queryCalls("", "type = 3 AND new = 1 ");
    }

    /**
     * Both update toggles delegate entirely to PlaybackController; this enum keeps no paused state
     * of its own.
     */
    public void pauseUpdates() {
        PlaybackController.INSTANCE.refreshRecords();
    }

    public void resumeUpdates() {
        PlaybackController.INSTANCE.start();

    }
}
