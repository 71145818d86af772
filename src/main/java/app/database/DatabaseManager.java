/*
 * Serves as the app's data access layer over the local SQLite store and the platform Contacts
 * provider, turning domain objects (calls, messages, extensions, rates, find-me numbers) into
 * table rows and mapping query rows back into domain objects or wrapped cursors. Each table access
 * gets the VoxoxDatabaseHelper singleton and calls its query, update or delete methods, or
 * SQLiteInstrumentation when the helper is itself an SQLiteDatabase. After a write, most paths
 * tell the UI: message changes send a local broadcast, and registered DataListener objects are
 * called, picked by their concrete type. Methods that return a raw Cursor leave closing it to the
 * caller; the list-returning ones close their cursors themselves.
 */
package app.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.FileMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.internal.datatypes.SmsMessage;
import com.belrorix.voxox.ui.contacts.PhoneLookupRepository;

import app.voicemail.PlaybackController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.voicemail.VoicemailListener;

import app.rates.RatesListener;

import app.api.RestfulApis.PendingMessage;
import app.domain.Contact;
import app.domain.ContactItem;
import app.domain.CountryCallRate;
import app.domain.FindMeNumber;
import app.ui.SessionManager2;

import permissions.PermissionChecker;
import account.AccountManager;

import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.ModelMapper;
import app.util.PhoneNumbers;

import app.cursors.CallCursor;
import app.cursors.ContactDetails;
import app.cursors.ContactSearchCursor;
import app.cursors.ExtensionCursor;
import app.cursors.FindMeCursor;
import app.cursors.MessageCursor;

/**
 * Declared as a single-constant enum, so INSTANCE is the one process-wide manager and its listener
 * list is shared by every caller.
 */
@Instrumented
public enum DatabaseManager {
    /**
     * The only instance; saveMessage also reaches its broadcast method through this constant.
     */
    INSTANCE;

    /**
     * Projection for the PhoneLookup filter URI used by getPhoneNumber;
     * ModelMapper.fromContactCursor reads a PhoneNumber from rows shaped by these columns.
     */
    static final String[] contactColumns = {
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.PhoneLookup.LABEL,
            ContactsContract.PhoneLookup.TYPE,
            ContactsContract.PhoneLookup.NUMBER,
            ContactsContract.PhoneLookup.NORMALIZED_NUMBER,
            ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI
    };
    /**
     * Counts rows that are still NEW and are either voicemails or recorded calls; the enum
     * ordinals are joined into the SQL text, so reordering those enums changes which stored rows
     * match.
     */
    private static final String newVoicemailCountQuery =
            " SELECT count(*) "
                    + " FROM message"
                    + " WHERE ( status = " + Message2.Status.NEW.ordinal()
                    + " AND ( type = " + Message2.MessageType.VOICEMAIL.ordinal()
                    + " OR type = " + Message2.MessageType.RECORDCALLS.ordinal() + ")  ) ";
    /**
     * Columns returned by queryPhoneContacts: the owning contact id plus the raw and normalized
     * number.
     */
    private static final String[] phoneProjection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER};
    /**
     * Bound in order to the three placeholders of countMissedCalls: call type MISSED_TYPE, new = 1
     * and blocked = 0.
     */
    private static final String[] missedCallArgs = new String[]{Integer.toString(CallLog.Calls.MISSED_TYPE), "1", "0"};
    /**
     * Log and analytics tag, taken from the class's simple name.
     */
    private static final String tag = DatabaseManager.class.getSimpleName();
    /**
     * Registered observers; a copy-on-write list lets a listener add or remove itself from inside
     * onDataChanged, because each notify loop walks a snapshot of the list.
     */
    private final CopyOnWriteArrayList<DataListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Rewrites a stored call row that already exists, matched by uid, with the fields that can
     * change between syncs.
     */
    private void updateCall(SimpleCall call) {
        final String[] args = {call.getUid()};

        final ContentValues values = new ContentValues();

        // The new flag is only ever cleared here: a seen call writes 0, while an unseen call
        // leaves the stored value untouched.
        if (call.isSeen()) {
            values.put("new", 0);
        }
        values.put("type", call.getCallKind());
        values.put("duration", call.getDuration());
        values.put("blocked", call.isBlocked() ? 1 : 0);
        values.put("is_extension", call.isExtension());
        values.put("dialed_name", call.getDialedName());
        values.put("dialed_number", call.getDialedNumber());
        values.put("from_name", call.getFromName());

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

        // Same dispatch as every table access in this class: the instrumented static call when the
        // helper is an SQLiteDatabase, otherwise the helper's own updateRows.
        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            SQLiteInstrumentation.update((SQLiteDatabase) (Object) databaseHelper, "call", values, "uid = ? ", args);
        } else {
            databaseHelper.updateRows("call", values, "uid = ? ", args);
        }
    }

    /**
     * Builds the full row for a new call; the stored new flag is the inverse of isSeen, so an
     * unseen call is stored as new = 1.
     */
    private ContentValues buildCallValues(SimpleCall call) {
        final ContentValues values = new ContentValues();
        final String number = call.getPeerAddress();
        values.put("number", call.getPeerAddress());
        values.put("date", call.getServerTimestamp());
        values.put("type", call.getCallKind());
        values.put("duration", call.getDuration());
        values.put("new", call.isSeen() ? 0 : 1);
        values.put("uid", call.getUid());
        values.put("blocked", call.isBlocked() ? 1 : 0);
        values.put("is_extension", call.isExtension());
        values.put("dialed_name", call.getDialedName());
        values.put("dialed_number", call.getDialedNumber());
        values.put("from_name", call.getFromName());
        // contact_did holds the last-nine-digit form of the peer number, the same form that
        // message rows, rates and searches use, so one number written differently still matches
        // across tables.
        values.put("contact_did", PhoneNumbers.getLast9Digits(number));

        return values;
    }

    /**
     * Maps one directory extension to an extensions row; booleans go in through the ContentValues
     * boolean overload.
     */
    private ContentValues buildExtensionValues(ContactItem entry) {
        final ContentValues values = new ContentValues();

        values.put("extension", entry.getExtension());
        values.put("first_name", entry.getFirstName());
        values.put("last_name", entry.getLastName());
        values.put("email", entry.getEmail());
        values.put("mobile_number", entry.getMobileNumber());
        values.put("enabled", entry.isEnabled());
        values.put("company_user_id", entry.getCompanyUserId());
        values.put("company_id", entry.getCompanyId());
        values.put("company_user_did", entry.getCompanyUserId());
        values.put("status_id", entry.getStatusId());
        values.put("login", entry.getLogin());
        values.put("partner_id", entry.getPartnerId());
        values.put("status_name", entry.getStatusName());
        values.put("status_code", entry.getStatusCode());

        return values;
    }

    /**
     * Loads SMS rows with one status and direction, sorted by server time; asc picks oldest first,
     * as getPendingSms uses, or newest first, as getNewInboundSms uses.
     */
    private List<Message2> getSmsMessages(Message2.Status msg_status, Message2.Direction msg_direction, boolean asc) {
        final List<Message2> msgs = new ArrayList<>(0);
        // The enum ordinals are written straight into the selection, so no bind arguments are
        // passed to the query below.
        final String query = "type = " + Message2.MessageType.SMS.ordinal()
                + " AND status = " + msg_status.ordinal()
                + " AND direction = " + msg_direction.ordinal();
        final String sortOrder = asc ? "server_timestamp ASC" : "server_timestamp DESC";
        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

        Cursor cursor = null;
        try {
            if ((Object) databaseHelper instanceof SQLiteDatabase) {
                cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) databaseHelper, "message", DbQueries.messageColumns, query, null, null, null, sortOrder, null);
            } else {
                cursor = databaseHelper.query("message", DbQueries.messageColumns, query, null, null, null, sortOrder, null);
            }
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    final MessageCursor msgCursor = new MessageCursor(cursor);

                    // Rows that ModelMapper cannot turn into a message are skipped and reported to
                    // analytics with their id and type, so the list can be shorter than the
                    // cursor.
                    final Message2 msg = ModelMapper.toMessageToSend(msgCursor);
                    if (null != msg) {
                        msgs.add(msg);
                    } else {
                        AnalyticsTracker.getInstance().trackInvalidDevice(tag, "getSmsMessages() : buildMessage() returns null", "message id = " + msgCursor.getMessageId() + " type = " + msgCursor.getMessageType());
                    }
                }
                while (cursor.moveToNext());
            }
        } finally {
            // The finally block closes the cursor even if mapping a row throws.
            if (null != cursor) {
                cursor.close();
            }
        }

        return msgs;
    }

    /**
     * Decides how one synced call reaches the table: INSERT when no row has its uid, NONE when the
     * stored row has the same server timestamp and new flag, UPDATE otherwise.
     */
    private CallSyncAction getCallSyncAction(final SimpleCall call) {
        // Default when the cursor is null or empty, so a call whose uid is not stored is inserted.
        CallSyncAction callAction = CallSyncAction.INSERT;

        final String uid = call.getUid();
        final String[] args = {uid};

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        Cursor cursor = null;

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) databaseHelper, "call", DbQueries.callColumns, "uid = ? ", args, null, null, null, null);
        } else {
            cursor = databaseHelper.query("call", DbQueries.callColumns, "uid = ? ", args, null, null, null, null);
        }

        if (null != cursor) {
            if (cursor.getCount() > 0) {
                final CallCursor callCursor = new CallCursor(cursor);

                if (callCursor.moveToFirst()) {
                    final long ts = call.getServerTimestamp();
                    final boolean isNew = !call.isSeen();

                    // Example: a stored row with date 1000 and new = 1, synced again with
                    // timestamp 1000 and still unseen, gives NONE; if the call is now seen, isNew
                    // becomes false and the result is UPDATE.
                    callAction = (ts == callCursor.getTimestamp()
                            && isNew == callCursor.isNew())
                            ? CallSyncAction.NONE
                            : CallSyncAction.UPDATE;
                }
            }

            cursor.close();
        }

        return callAction;
    }

    /**
     * Inserts the call row, then trims history so the call table does not grow past its cap on
     * each sync.
     */
    private void insertCall(final SimpleCall call) {
        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        final ContentValues values = buildCallValues(call);

        databaseHelper.insertRow("call", values);

        trimCallHistory();
    }

    /**
     * True when a DELETED row has no server message_id; such rows only exist locally, and
     * deleteMessagesFromCursor checks this first before walking its cursor.
     */
    private boolean hasOrphanedDeletedMessages() {
        final String selectCount =
                "SELECT count() "
                        + " FROM message"
                        + " WHERE status = " + Message2.Status.DELETED.ordinal()
                        + " AND message_id is NULL ";

        final int count = VoxoxDatabaseHelper.getInstance().countRows(selectCount, null);

        return (count > 0);
    }

    /**
     * Sends the dataset-complete broadcast with the new status ordinal as an extra, then notifies
     * message listeners, so both receivers and registered listeners refresh.
     */
    private void broadcastMessageStatus(Message2.Status status) {
        final int statusId = status.ordinal();

        final Intent intent = new Intent();
        intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.MESSAGE_STATUS_CHANGE", statusId);
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");


        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);

        notifyMessageListeners();
    }

    /**
     * Looks a message up by its server id and type; an empty or null id never counts as existing,
     * so saveMessage always inserts messages that have no id yet.
     */
    private boolean messageExists(String messageId, Message2.MessageType msgType) {
        boolean exists = false;

        if (!TextUtils.isEmpty(messageId)) {
            final String selectCount =
                    "SELECT count() "
                            + " FROM message"
                            + " WHERE message_id = ? "
                            + " AND type = ? ";

            final String[] args = {messageId, String.valueOf(msgType.ordinal())};

            // countRows runs the count query with the two bound arguments and returns the single
            // count value.
            final int count = VoxoxDatabaseHelper.getInstance().countRows(selectCount, args);

            exists = (count > 0);
        }

        return exists;
    }

    /**
     * Same broadcast as broadcastMessageStatus plus the server error code extra; unlike that
     * method it does not notify DataListener objects.
     */
    private void broadcastMessageStatusError(Message2.Status status, int errorCode) {
        final int statusId = status.ordinal();

        final Intent intent = new Intent();
        intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.MESSAGE_STATUS_CHANGE", statusId);
        intent.putExtra("com.belrorix.voxox.internal.DatabaseManager.MESSAGE_SERVER_ERROR_CODE", errorCode);
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");

        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
    }

    /**
     * Calls playback controllers and voicemail listeners; callers use this after call history or
     * voicemail and recorded-call state changes.
     */
    private void notifyPrimaryListeners() {
        for (DatabaseManager.DataListener listener : listeners) {
            if (listener instanceof PlaybackController) {
                listener.onDataChanged();
            } else if (listener instanceof VoicemailListener) {
                listener.onDataChanged();
            }
        }
    }

    /**
     * Only PhoneLookupRepository listeners are told, after the extension directory is replaced.
     */
    private void notifyContactListeners() {
        for (DatabaseManager.DataListener listener : listeners) {
            if (listener instanceof PhoneLookupRepository) {
                listener.onDataChanged();
            }
        }
    }

    private void notifyAllListeners() {
        for (DatabaseManager.DataListener listener : listeners) {
            listener.onDataChanged();
        }
    }

    /**
     * Reads every row of an extension cursor into ContactItem objects, copying extension, names,
     * email, mobile number, company id and status id; a null or empty cursor gives an empty list.
     */
    private List<ContactItem> readExtensions(ExtensionCursor cursor) {
        final List<ContactItem> entries = new ArrayList<>();

        if (null != cursor && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                final ContactItem entry = new ContactItem();

                entry.setExtension(cursor.getExtension());
                entry.setFirstName(cursor.getFirstName());
                entry.setLastName(cursor.getLastName());
                entry.setEmail(cursor.getEmail());
                entry.setMobileNumber(cursor.getMobileNumber());

                entry.setCompanyId(cursor.getCompanyId());
                entry.setStatusId(cursor.getStatusId());

                entries.add(entry);

                cursor.moveToNext();
            }
        }

        return entries;
    }

    /**
     * Message changes reach rates listeners, voicemail listeners and playback controllers; contact
     * repositories are not called here.
     */
    private void notifyMessageListeners() {
        for (DatabaseManager.DataListener listener : listeners) {
            if (listener instanceof RatesListener) {
                listener.onDataChanged();
            } else if (listener instanceof VoicemailListener) {
                listener.onDataChanged();
            } else if (listener instanceof PlaybackController) {
                listener.onDataChanged();
            }
        }
    }

    /**
     * Returns call rows newest first, matching the caller's raw where clause; a limit of 0 or less
     * passes a null limit, so all matching rows are returned. The caller owns the returned cursor.
     */
    public CallCursor getCallCursor(String where, int limit) {
        final String orderBy = "date DESC ";
        // Example: limit 50 gives the LIMIT text "50"; limit 0 gives null and no LIMIT clause.
        final String barLimit = (limit > 0) ? String.valueOf(limit) : null;

        Cursor cursor = null;

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) databaseHelper, "call", DbQueries.callColumns, where, null, null, null, orderBy, barLimit);
        } else {
            cursor = databaseHelper.query("call", DbQueries.callColumns, where, null, null, null, orderBy, barLimit);
        }

        if (null != cursor) {
            return new CallCursor(cursor);
        } else {
            return null;
        }
    }

    /**
     * Returns the first non-empty formatted postal address of a contact from the Contacts
     * provider, or null when the contact has none.
     */
    public String getPostalAddress(String contactId) {
        final String[] projection = {ContactsContract.CommonDataKinds.StructuredPostal._ID, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID,
                ContactsContract.CommonDataKinds.StructuredPostal.STREET, ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                ContactsContract.CommonDataKinds.StructuredPostal.REGION, ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
                ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS};

        final VoxoxApp app = VoxoxApp.getInstance();
        String address = null;

        // The contact id is joined into the selection text rather than bound, so it must be a
        // plain numeric id.
        Cursor addressCursor = app.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Organization.CONTACT_ID + " = " + contactId, null, null);

        if (null != addressCursor) {
            if (addressCursor.moveToFirst()) {
                // The loop stops at the first row whose address is not empty; if every row is
                // empty, the last row's value is returned.
                do {
                    address = addressCursor.getString(addressCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));

                } while (addressCursor.moveToNext() && TextUtils.isEmpty(address));
            }
            addressCursor.close();
        }

        return address;
    }

    /**
     * Clears the new flag on one call row by its local _id and returns the updated row count, 0
     * when no row has that id.
     */
    public int markCallAsRead(int rowId) {
        final ContentValues values = new ContentValues();
        values.put("new", 0);
        final String[] args = {String.valueOf(rowId)};

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            return SQLiteInstrumentation.update((SQLiteDatabase) (Object) databaseHelper, "call", values, "_id = ? ", args);
        } else {
            return databaseHelper.updateRows("call", values, "_id = ? ", args);
        }
    }

    /**
     * Returns the start date of the contact's birthday event, or null; rows are limited to the
     * Event mime type (bound) and TYPE_BIRTHDAY, and the first non-empty date wins.
     */
    public String getContactEventDate(String contactId) {

        final String[] projection = new String[]{ContactsContract.CommonDataKinds.Event.DISPLAY_NAME, ContactsContract.CommonDataKinds.Event.CONTACT_ID, ContactsContract.CommonDataKinds.Event.START_DATE};

        final String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId + " AND mimetype= ?" + " AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY;

        final String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};

        final VoxoxApp app = VoxoxApp.getInstance();
        String eventBirthday = null;
        final Cursor cursor = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, where, selectionArgs, null);

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    eventBirthday = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Event.START_DATE));
                } while (cursor.moveToNext() && TextUtils.isEmpty(eventBirthday));
            }
            cursor.close();
        }

        return eventBirthday;
    }

    /**
     * Rebuilds the extension directory from scratch: the table is cleared before the inserts, so
     * the new list fully replaces the stored one, and contact listeners are told once at the end.
     */
    public void replaceExtensions(List<ContactItem> extensions) {
        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        databaseHelper.clearExtensions();
        for (int i = 0; i < extensions.size(); ++i) {
            final ContactItem entry = extensions.get(i);
            final ContentValues values = buildExtensionValues(entry);
            // insertRow returning 0 or less counts as a failed insert; it is logged and the loop
            // moves on to the next entry.
            if (databaseHelper.insertRow("extensions", values) <= 0) {
                AppLog.logWarning(tag, "updateExtensions(): failed to add entry.");
            }
        }
        notifyContactListeners();
    }

    /**
     * Returns the first non-empty organization value of a contact; the contact id and mime type
     * are passed as bound arguments.
     */
    public String getContactOrganization(String contactId) {
        final String[] projection = {ContactsContract.CommonDataKinds.Organization.DATA};
        String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
        final String[] selectionArgs = {contactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};

        final VoxoxApp app = VoxoxApp.getInstance();
        final ContentResolver resolver = app.getContentResolver();

        final Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, where, selectionArgs, null);
        String organization = null;

        if (null != cursor) {
            // On a fresh cursor moveToNext lands on the first row, so this behaves like
            // moveToFirst.
            if (cursor.moveToNext()) {
                do {
                    organization = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Organization.DATA));

                } while (cursor.moveToNext() && TextUtils.isEmpty(organization));
            }
            cursor.close();
        }

        return organization;
    }

    /**
     * Deletes every find-me row (null selection) before inserting the new list, so an empty list
     * leaves the table empty.
     */
    public void replaceFindMeNumbers(List<FindMeNumber> findMeNumbers) {
        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        ContentValues values;

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            SQLiteInstrumentation.delete((SQLiteDatabase) (Object) databaseHelper, "find_me_number", null, null);
        } else {
            databaseHelper.deleteRows("find_me_number", null, null);
        }

        if (!findMeNumbers.isEmpty()) {
            // One ContentValues is reused and cleared for each entry, so no column carries over
            // from the previous number.
            values = new ContentValues();
            for (FindMeNumber entry : findMeNumbers) {
                boolean enable = entry.isEnabled();
                String offnetNumber = entry.getOffnetNumber();
                String label = entry.getLabel();
                long priority = entry.getPriority();
                long timeout = entry.getTimeout();
                values.clear();
                values.put("enable", enable);
                values.put("offnetNumber", offnetNumber);
                values.put("label", label);
                values.put("priority", priority);
                values.put("timeout", timeout);
                VoxoxDatabaseHelper.getInstance().insertRow("find_me_number", values);
            }

        }
    }

    /**
     * Wraps the Phone rows of one contact in a ContactDetails; returns null when the provider
     * returns no cursor, and the caller owns the cursor inside the result.
     */
    public ContactDetails getContactPhoneCursor(String contactId) {
        final String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER, ContactsContract.CommonDataKinds.Phone.LABEL, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER};
        final String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId;
        final VoxoxApp app = VoxoxApp.getInstance();

        final Cursor phoneCursor = app.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, null, null);
        ContactDetails details = null;

        if (null != phoneCursor) {
            details = new ContactDetails(phoneCursor);
        }

        return details;
    }

    /**
     * After the server accepts a message, finds the row by its local timestamp and stores the
     * server status, server timestamp and server message id, then tells message receivers.
     */
    public void updateMessageServerStatus(long localTimestamp, long serverTimestamp, Message2.Status status, String msgId) {
        final ContentValues values = new ContentValues();
        values.put("status", status.ordinal());
        values.put("server_timestamp", serverTimestamp);
        values.put("message_id", msgId);

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        final String where = "timestamp = " + localTimestamp;

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            SQLiteInstrumentation.update((SQLiteDatabase) (Object) databaseHelper, "message", values, where, null);
        } else {
            databaseHelper.updateRows("message", values, where, null);
        }

        broadcastMessagesUpdate();
    }

    /**
     * Collects the non-empty email addresses of a contact in provider order; empty values are
     * dropped and a missing cursor gives an empty list.
     */
    public List<String> getContactEmails(String contactId) {
        final List<String> emails = new ArrayList<>(0);
        final String[] projection = new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA};
        final String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId;
        final VoxoxApp app = VoxoxApp.getInstance();

        final Cursor cursor = app.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, where, null, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                do {
                    final String email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    if (!TextUtils.isEmpty(email)) {
                        emails.add(email);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return emails;
    }

    /**
     * Sets the status of the message whose local timestamp matches, then broadcasts that status
     * and notifies message listeners.
     */
    public void updateMessageStatusByTimestamp(long localTimestamp, Message2.Status status) {
        final ContentValues values = new ContentValues();
        values.put("status", status.ordinal());

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        final String where = "timestamp = " + localTimestamp;

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            SQLiteInstrumentation.update((SQLiteDatabase) (Object) databaseHelper, "message", values, where, null);
        } else {
            databaseHelper.updateRows("message", values, where, null);
        }

        broadcastMessageStatus(status);
    }

    /**
     * Builds a Contact from separate provider lookups for phones, emails, address, organization,
     * birthday and star, one query per lookup, each keyed by the same contact id.
     */
    public Contact buildContact(String contactId) {

        return new Contact.ContactBuilder().setId(contactId).setPhoneNumbers(PhoneNumbers.getContactPhones(contactId)).setEmails(getContactEmails(contactId)).setPostalAddress(getPostalAddress(contactId)).setOrganization(getContactOrganization(contactId)).setEventDate(getContactEventDate(contactId)).setStarred(isContactStarred(contactId)).build();
    }

    /**
     * Sets the status by local timestamp and broadcasts it with the server error code;
     * DataListener objects are not called on this path.
     */
    public void updateMessageStatusWithError(long localTimestamp, Message2.Status status, int errorCode) {
        final ContentValues values = new ContentValues();
        values.put("status", status.ordinal());

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        final String where = "timestamp = " + localTimestamp;

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            SQLiteInstrumentation.update((SQLiteDatabase) (Object) databaseHelper, "message", values, where, null);
        } else {
            databaseHelper.updateRows("message", values, where, null);
        }

        broadcastMessageStatusError(status, errorCode);
    }

    /**
     * Returns visible contacts that have a phone number, sorted by contact id so rows of one
     * contact are adjacent, or null without the contacts permission; the caller closes the cursor.
     */
    public Cursor queryPhoneContacts() {

        final VoxoxApp app = VoxoxApp.getInstance();
        final String manifestPerm = AccountManager.getContactsPermission();

        if (PermissionChecker.hasPermission(app, manifestPerm)) {

            final ContentResolver rs = app.getContentResolver();

            return rs.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP + "=1 AND " + ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + "=1", null, "" + ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        }

        return null;
    }

    /**
     * Sets a message's status by server id and type; returns true only when at least one row
     * changed.
     */
    public boolean updateMessageStatus(String msgId, Message2.MessageType msgType, Message2.Status status, boolean broadcast) {

        final ContentValues values = new ContentValues();
        values.put("status", status.ordinal());

        final String where = "message_id = ? AND type = ? ";
        final String[] args = {msgId, String.valueOf(msgType.ordinal())};
        int rows = 0;

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            rows = SQLiteInstrumentation.update((SQLiteDatabase) (Object) databaseHelper, "message", values, where, args);
        } else {
            rows = databaseHelper.updateRows("message", values, where, args);
        }

        if (rows > 0) {
            // A recorded call marked read locally changes the badge that playback and voicemail
            // listeners show, so they refresh only when a row was changed.
            if (Message2.MessageType.RECORDCALLS == msgType && Message2.Status.READ_LOCALLY == status) {
                notifyPrimaryListeners();
            }
        }

        // The broadcast runs whenever requested, even if no row matched; voicemail changes also
        // call the primary listeners here.
        if (broadcast) {
            broadcastMessageStatus(status);
            if (Message2.MessageType.VOICEMAIL == msgType) {
                notifyPrimaryListeners();
            }
        }

        return (rows > 0);
    }

    /**
     * Returns one SMS row per contact_did, excluding deleted and draft rows, with contacts ordered
     * by their latest server timestamp; a non-empty query also keeps only rows whose body contains
     * it.
     */
    public List<SmsMessage> getConversations(final String query) {
        final String where = " WHERE ( m.contact_did IS NOT NULL )  AND m." + DbQueries.notDeletedClause + " AND m." + DbQueries.notDraftClause + " AND m.type = " + Message2.MessageType.SMS.ordinal() + " ";
        String matchWhere = where;

        if (!TextUtils.isEmpty(query)) {
            // the search text goes into a quoted SQL literal, so single quotes are doubled
            matchWhere += "AND m.body LIKE " + "'%" + query.replace("'", "''") + "%'";
        }

        final String sqlQuery = "SELECT m._id, m.server_timestamp, m.body, m.translated, m.direction, m.type, m.from_did, m.to_did, m.contact_did, m.status " + " FROM message m " + matchWhere + " GROUP BY m.contact_did " + " ORDER BY MAX(m.server_timestamp) DESC";

        return queryConversations(sqlQuery);
    }

    /**
     * Sets one status on every message row listed in the cursor, matching by local timestamp with
     * a single IN update, then broadcasts once.
     */
    public void updateStatusesFromCursor(Cursor cursor, Message2.Status status) {
        if (null != cursor && cursor.moveToFirst()) {
            final int timestampIndex = cursor.getColumnIndex("timestamp");
            // Sizes the builder at about 14 characters per timestamp plus room for the SQL
            // wrapper.
            final StringBuilder sb = new StringBuilder(cursor.getCount() * 14 + 50);

            sb.append("timestamp IN (");

            do {
                sb.append(cursor.getString(timestampIndex));
                // isLast prevents a trailing comma; example: timestamps 100 and 200 build
                // "timestamp IN (100,200)".
                if (!cursor.isLast()) {
                    sb.append(",");
                }
            } while (cursor.moveToNext());

            sb.append(")");

            final ContentValues values = new ContentValues();
            values.put("status", status.ordinal());

            final String where = sb.toString();
            final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

            if ((Object) databaseHelper instanceof SQLiteDatabase) {
                SQLiteInstrumentation.update((SQLiteDatabase) (Object) databaseHelper, "message", values, where, null);
            } else {
                databaseHelper.updateRows("message", values, where, null);
            }

            broadcastMessagesUpdate();
        }
    }

    /**
     * Applies one status to each pending message by id and type, with broadcast off so no
     * per-message broadcast is sent; callers send their own update afterward if needed.
     */
    public void updateStatuses(final Collection<PendingMessage> messages, Message2.Status status) {

        for (final PendingMessage pendingMessage : messages) {
            updateMessageStatus(pendingMessage.getId(), pendingMessage.getType(), status, false);
        }
    }

    /**
     * Upserts each rate: first an update keyed by the last-nine-digit destination and rate type,
     * and an insert only when no row matched.
     */
    public void updateRates(ArrayList<CountryCallRate> rates) {

        final ContentValues values = new ContentValues();
        // Every row written in one call gets the same timestamp, so the batch shares one refresh
        // time.
        final long timestamp = System.currentTimeMillis();

        for (CountryCallRate rate : rates) {
            // Null entries in the list are skipped.
            if (rate != null) {
                values.clear();
                values.put("destination_number", rate.getDestinationNumber());
                values.put("rate_type", rate.getType());
                values.put("destination", rate.getDestination());
                values.put("country", rate.getCountry());
                values.put("country_code", rate.getCountryCode());
                values.put("region", rate.getRegion());
                values.put("price", rate.getPrice());
                values.put("discount_minutes", rate.getDiscountMinutes());
                values.put("discount_percent", rate.getDiscountPercent());
                values.put("forbidden", rate.isForbidden() ? 1 : 0);
                values.put("timestamp", timestamp);

                final String destinationNumberNoExitCode = PhoneNumbers.getLast9Digits(rate.getDestinationNumber());
                final String[] updateArgs = {destinationNumberNoExitCode, String.valueOf(rate.getType())};
                int count = 0;

                final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

                if ((Object) databaseHelper instanceof SQLiteDatabase) {
                    count = SQLiteInstrumentation.update((SQLiteDatabase) (Object) databaseHelper, "rates", values, "number_normalized_no_exit_code = ? " + " AND rate_type = ? ", updateArgs);
                } else {
                    count = databaseHelper.updateRows("rates", values, "number_normalized_no_exit_code = ? " + " AND rate_type = ? ", updateArgs);
                }

                AppLog.logDebug(tag, "updateRates(): Database Update. rows = " + count);

                if (count == 0) {
                    // The key column is only set on the insert path, because the update matched
                    // rows on that value already.
                    values.put("number_normalized_no_exit_code", destinationNumberNoExitCode);
                    final long newRowId = VoxoxDatabaseHelper.getInstance().insertRow("rates", values);
                    AppLog.logDebug(tag, "updateRates(): Database insert. rowId = " + newRowId);
                }
            }
        }
    }

    /**
     * Returns the draft saved for an address, or null; the normalized address must be longer than
     * three characters, and only the first matching row is read.
     */
    public Message2 getDraftMessage(String address) {
        String where;
        final String addressNormalized = PhoneNumbers.getLast9Digits(address);
        Message2 msg = null;

        if (!TextUtils.isEmpty(addressNormalized) && addressNormalized.length() > 3) {
            where = "contact_did = ? " + " AND status = " + Message2.Status.DRAFT.ordinal();
            final String[] args = new String[]{addressNormalized};
            final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
            Cursor cursor = null;
            try {
                if ((Object) databaseHelper instanceof SQLiteDatabase) {
                    cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) databaseHelper, "message", DbQueries.messageColumns, where, args, null, null, null, "1");
                } else {
                    cursor = databaseHelper.query("message", DbQueries.messageColumns, where, args, null, null, null, "1");
                }
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        msg = ModelMapper.toMessageToSend(new MessageCursor(cursor));
                    }
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        return msg;
    }

    /**
     * Returns the first extension row, in ascending extension order, whose extension equals the
     * argument, or null if none matches.
     */
    public ContactItem getExtension(String findExt) {
        // A null argument is looked up as an empty string so the bound argument is never null.
        final String fixedExt = (findExt != null) ? findExt : "";
        final String where = "extension = ? ";
        final String[] whereArgs = {fixedExt};
        final String orderBy = "extension ASC";

        ContactItem entry = null;

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        Cursor cursor = null;

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) databaseHelper, "extensions", DbQueries.extensionColumns, where, whereArgs, null, null, orderBy, null);
        } else {
            cursor = databaseHelper.query("extensions", DbQueries.extensionColumns, where, whereArgs, null, null, orderBy, null);
        }

        if (null != cursor) {
            final ExtensionCursor extCursor = new ExtensionCursor(cursor);
            final List<ContactItem> items = readExtensions(extCursor);

            if (items.size() > 0) {
                entry = items.get(0);
            }

            cursor.close();
        }

        return entry;
    }

    /**
     * Searches extensions by substring in lowercased first or last name or in the extension
     * number; a null query leaves the where clause null, which returns all rows.
     */
    public List<ContactItem> searchExtensions(final String query) {
        String where = null;
        List<ContactItem> entries = null;

        try {
            if (null != query) {
                // The escaped query is joined with '%' on both sides, so "an" matches any name
                // containing "an".
                final String appendix = " LIKE '%' || '" + VoxoxDatabaseHelper.escapeQuotes(query) + "' || '%'";
                where = " ( ( lower(first_name) " + appendix + ")"
                        + " OR ( lower(last_name) " + appendix + ")"
                        + " OR ( extension" + appendix + ")"
                        + " ) ";
            }
            final String orderBy = "extension ASC";
            final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
            Cursor cursor = null;

            if ((Object) databaseHelper instanceof SQLiteDatabase) {
                cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) databaseHelper, "extensions", DbQueries.extensionColumns, where, null, null, null, orderBy, null);

            } else {
                cursor = databaseHelper.query("extensions", DbQueries.extensionColumns, where, null, null, null, orderBy, null);
            }
            if (null != cursor) {
                final ExtensionCursor extCursor = new ExtensionCursor(cursor);
                entries = readExtensions(extCursor);
                cursor.close();
            }
        } finally {
            // The finally block turns a null result into an empty list when no cursor came back,
            // so a normal return is never null.
            if (entries == null) {
                entries = new ArrayList<>();
            }
        }
        return entries;
    }

    /**
     * Reads all find-me numbers ordered by priority, smallest value first, mapping each row
     * through ModelMapper.
     */
    public List<FindMeNumber> getFindMeNumbers() {
        final List<FindMeNumber> findMeNumbers = new ArrayList<>();
        final String orderBy = "priority";
        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        Cursor cursor = null;

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) databaseHelper, "find_me_number", DbQueries.findMeColumns, null, null, null, null, orderBy, null);

        } else {
            cursor = databaseHelper.query("find_me_number", DbQueries.findMeColumns, null, null, null, null, orderBy, null);
        }

        try {
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        final FindMeCursor findMeCursor = new FindMeCursor(cursor);
                        findMeNumbers.add(ModelMapper.toFindMeNumber(findMeCursor));

                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return findMeNumbers;
    }

    /**
     * Returns one NEW inbound SMS row per contact_did, contacts ordered by their latest server
     * timestamp.
     */
    public List<Message2> getInboundConversations() {

        final String where = " WHERE ( m.contact_did IS NOT NULL )  AND m." + DbQueries.newStatusWhere + " AND m.type = " + Message2.MessageType.SMS.ordinal() + " AND m.direction = " + Message2.Direction.INBOUND.ordinal();
        final String sqlQuery = "SELECT m._id, m.server_timestamp, m.body, m.translated, m.direction, m.type, m.from_did, m.to_did, m.contact_did, m.status " + " FROM message m " + where + " GROUP BY m.contact_did " + " ORDER BY MAX(m.server_timestamp) DESC";
        return queryMessages(sqlQuery);
    }

    /**
     * Same grouping as getInboundConversations but for any message type with NEW status and any
     * direction; SQLite reads == as =.
     */
    public List<Message2> getConversationsByType(Message2.MessageType msgType) {

        final String where = " WHERE ( m.contact_did IS NOT NULL )  AND m." + DbQueries.newStatusWhere + " AND m.type == " + msgType.ordinal();
        final String sqlQuery = "SELECT m._id, m.server_timestamp, m.body, m.translated, m.direction, m.type, m.from_did, m.to_did, m.contact_did, m.status " + " FROM message m " + where + " GROUP BY m.contact_did " + " ORDER BY MAX(m.server_timestamp) DESC";

        return queryMessages(sqlQuery);
    }

    /**
     * Loads a message by its local timestamp; the value is written into the selection as a number,
     * and only the first match is read.
     */
    public Message2 getMessageByTimestamp(long timestamp) {
        Message2 msg = null;

        final String where = "timestamp=" + timestamp;

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        Cursor cursor = null;

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) databaseHelper, "message", DbQueries.messageColumns, where, null, null, null, null, "1");

        } else {
            cursor = databaseHelper.query("message", DbQueries.messageColumns, where, null, null, null, null, "1");
        }

        try {
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    msg = ModelMapper.toMessageToSend(new MessageCursor(cursor));
                }
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return msg;
    }

    /**
     * Loads a message by server id and type; an empty id returns null without querying.
     */
    public Message2 getMessageById(String messageId, Message2.MessageType messageType) {
        Message2 message = null;

        if (!TextUtils.isEmpty(messageId)) {
            final String where = "message_id = ? " + " AND type = ? ";
            final String[] args = {messageId, String.valueOf(messageType.ordinal())};

            final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
            Cursor cursor = null;

            if ((Object) databaseHelper instanceof SQLiteDatabase) {
                cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) databaseHelper, "message", DbQueries.messageColumns, where, args, null, null, null, "1");
            } else {
                cursor = databaseHelper.query("message", DbQueries.messageColumns, where, args, null, null, null, "1");
            }
            try {
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        message = ModelMapper.toMessageToSend(new MessageCursor(cursor));
                    }
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return message;
    }

    /**
     * Collects the server id and type of every message with the given status as PendingMessage
     * objects with state NA; rows without a server id are skipped.
     */
    public Collection<PendingMessage> getMessageIdsByStatus(Message2.Status status) {
        final int statusId = status.ordinal();
        final ArrayList<PendingMessage> messageIds = new ArrayList<>();
        final String where = "status = " + statusId;
        final String[] columns = {"message_id", "type"};

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        Cursor cursor = null;

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) databaseHelper, "message", columns, where, null, null, null, null, null);
        } else {
            cursor = databaseHelper.query("message", columns, where, null, null, null, null, null);
        }

        if (null != cursor) {
            final int idIndex = cursor.getColumnIndex("message_id");
            final int typeIndex = cursor.getColumnIndex("type");

            // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final String id = cursor.getString(idIndex);
                final Message2.MessageType type = Message2.messageTypeFromOrdinal(cursor.getInt(typeIndex));

                if (!TextUtils.isEmpty(id)) {
                    messageIds.add(new PendingMessage(id, type, PendingMessage.UpdateState.NA));
                }
                cursor.moveToNext();
            }

            cursor.close();
        }

        return messageIds;
    }

    /**
     * Runs a query for the status column through countRows. The single value that comes back is
     * read as the status ordinal; a missing row reads as -1, which maps onto UNKNOWN.
     */
    public Message2.Status getMessageStatus(String msgId, Message2.MessageType msgType) {
        final String query = "SELECT status FROM message WHERE message_id = ? AND type = ? ";

        final String[] args = {msgId, String.valueOf(msgType.ordinal())};
        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        int status;
        try {
            // The status query goes through countRows, which returns the first column of the
            // single result row as an int.
            status = databaseHelper.countRows(query, args);
        } catch (SQLiteDoneException e) {
            status = -1;
        }
        return Message2.statusFromOrdinal(status);
    }

    /**
     * Runs a raw SQL query and maps every row to a Message2; the query must return the message
     * columns MessageCursor reads, as the conversation queries above do.
     */
    public List<Message2> queryMessages(final String query) {
        final List<Message2> msgs = new ArrayList<>();

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

        Cursor cursor = null;
        try {
            if ((Object) databaseHelper instanceof SQLiteDatabase) {
                cursor = SQLiteInstrumentation.rawQuery((SQLiteDatabase) (Object) databaseHelper, query, null);
            } else {
                cursor = databaseHelper.rawQuery(query, null);
            }
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    final MessageCursor msgCursor = new MessageCursor(cursor);

                    final Message2 msg = ModelMapper.toMessageToSend(msgCursor);
                    if (null != msg) {
                        msgs.add(msg);
                    } else {
                        AnalyticsTracker.getInstance().trackInvalidDevice(tag, "getMessagesQuery() : buildMessage() returns null", "message id = " + msgCursor.getMessageId() + " type = " + msgCursor.getMessageType());
                    }
                }
                while (cursor.moveToNext());
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return msgs;
    }

    /**
     * Returns the cached rate for the last-nine-digit form of the number and the given type, or
     * null when the number normalizes to empty or nothing is stored.
     */
    public CountryCallRate getRate(String number, CountryCallRate.RateType type) {
        final String destinationNumberWithoutExitCode = PhoneNumbers.getLast9Digits(number);
        CountryCallRate rate = null;
        if (!TextUtils.isEmpty(destinationNumberWithoutExitCode)) {
            String where = "number_normalized_no_exit_code = ? " + " AND rate_type = ? ";
            String[] whereArgs = {destinationNumberWithoutExitCode, String.valueOf(type.ordinal())};
            final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
            Cursor cursor = null;
            if ((Object) databaseHelper instanceof SQLiteDatabase) {
                cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) databaseHelper, "rates", DbQueries.rateColumns, where, whereArgs, null, null, null, "1");
            } else {
                cursor = databaseHelper.query("rates", DbQueries.rateColumns, where, whereArgs, null, null, null, "1");
            }
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    final int destinationNumberColumnIndex = cursor.getColumnIndex("destination_number");
                    final int destinationColumnIndex = cursor.getColumnIndex("destination");
                    final int countryColumnIndex = cursor.getColumnIndex("country");
                    final int countryCodeColumnIndex = cursor.getColumnIndex("country_code");
                    final int regionColumnIndex = cursor.getColumnIndex("region");
                    final int priceColumnIndex = cursor.getColumnIndex("price");
                    final int discountMinutesColumnIndex = cursor.getColumnIndex("discount_minutes");
                    final int discountPercentColumnIndex = cursor.getColumnIndex("discount_percent");
                    final int forbiddenColumnIndex = cursor.getColumnIndex("forbidden");
                    final int timestampColumnIndex = cursor.getColumnIndex("timestamp");

                    // The type is set from the argument rather than from the row; forbidden is
                    // stored as 1 or 0 and read back as a boolean.
                    rate = new CountryCallRate.CountryCallRateBuilder().setDestinationNumber(cursor.getString(destinationNumberColumnIndex)).setType(type.ordinal()).setDestination(cursor.getString(destinationColumnIndex)).setCountry(cursor.getString(countryColumnIndex)).setCountryCode(cursor.getString(countryCodeColumnIndex)).setRegion(cursor.getString(regionColumnIndex)).setPrice(cursor.getString(priceColumnIndex)).setDiscountMinutes(cursor.getString(discountMinutesColumnIndex)).setDiscountPercent(cursor.getString(discountPercentColumnIndex)).setForbidden(cursor.getInt(forbiddenColumnIndex) == 1).setTimestamp(cursor.getLong(timestampColumnIndex)).build();
                }
                cursor.close();
            }
        }
        return rate;
    }

    /**
     * Runs the shared recent-messages search with the search text and limit bound in order;
     * returns null when the input is too short to search.
     */
    public Cursor searchContacts(String query, int limit) {
        final String fixedQuery = PhoneNumbers.getLast9Digits(query);

        // a normalized number of at least 3 digits is preferred; otherwise the raw text needs more than 1 character
        if (fixedQuery.length() >= 3 || query.length() > 1) {
            // Example: input "5551234" yields a normalized form with at least 3 digits, so that
            // form is searched; if the normalized form is shorter than 3 and the input is "bo",
            // the raw text is used; a 1-character input with a short normalized form returns null.
            final String rawQuery = fixedQuery.length() >= 3 ? fixedQuery : query;
            final String[] args = new String[]{rawQuery, Integer.toString(limit)};
            final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

            Cursor cursor = null;
            String sql = DbQueries.recentMessagesQuery;

            if ((Object) databaseHelper instanceof SQLiteDatabase) {
                cursor = SQLiteInstrumentation.rawQuery((SQLiteDatabase) (Object) databaseHelper, sql, args);
            } else {
                cursor = databaseHelper.rawQuery(sql, args);
            }

            if (null != cursor) {
                return new ContactSearchCursor(cursor);
            }
        }

        return null;
    }

    /**
     * Returns message sync rows for a contact's normalized number, or null when the number
     * normalizes to empty; the caller closes the cursor.
     */
    public Cursor getMessageCursor(String phoneNumber) {
        final String fixedQuery = PhoneNumbers.getLast9Digits(phoneNumber);
        Cursor cursor = null;
        if (!TextUtils.isEmpty(fixedQuery)) {
            final String[] whereArgs = {fixedQuery};
            final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

            if ((Object) databaseHelper instanceof SQLiteDatabase) {
                cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) databaseHelper, "message", DbQueries.messageSyncColumns, DbQueries.contactTypeWhere, whereArgs, null, null, null, null);
            } else {
                cursor = databaseHelper.query("message", DbQueries.messageSyncColumns, DbQueries.contactTypeWhere, whereArgs, null, null, null, null);
            }
        }
        return cursor;
    }

    /**
     * Like queryMessages but maps rows through toMessageBase into SmsMessage objects, skipping and
     * reporting rows that fail to map.
     */
    public List<SmsMessage> queryConversations(final String query) {
        final List<SmsMessage> msgs = new ArrayList<>(0);
        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

        Cursor cursor = null;
        try {
            if ((Object) databaseHelper instanceof SQLiteDatabase) {
                cursor = SQLiteInstrumentation.rawQuery((SQLiteDatabase) (Object) databaseHelper, query, null);
            } else {
                cursor = databaseHelper.rawQuery(query, null);
            }
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    final MessageCursor msgCursor = new MessageCursor(cursor);

                    final SmsMessage msg = ModelMapper.toMessageBase(msgCursor);
                    if (null != msg) {
                        msgs.add(msg);
                    } else {
                        AnalyticsTracker.getInstance().trackInvalidDevice(tag, "getMessagesQuery() : buildMessage() returns null", "message id = " + msgCursor.getMessageId() + " type = " + msgCursor.getMessageType());
                    }
                }
                while (cursor.moveToNext());
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return msgs;
    }

    /**
     * Stores a message keyed by server id and type: returns true only for a new insert, and false
     * when the row already exists, even if its status was changed.
     */
    public boolean saveMessage(Message2 msg) {
        final long timestamp = msg.getLocalTimestamp();
        final String fileLocal;
        final int progress;

        // Call-type messages are FileMessage instances; the file name and progress go into
        // file_local and duration, other messages store null and -1.
        if (msg.isCallType()) {
            final FileMessage fileMessage = (FileMessage) msg;
            fileLocal = fileMessage.getFileName();
            progress = fileMessage.getProgress();
        } else {
            fileLocal = null;
            progress = -1;
        }

        final boolean msgExists = messageExists(msg.getId(), msg.getMessageType());

        if (msgExists) {
            // For an existing row only a status change is written, and only when the message is
            // not new and its status differs from the stored one.
            if (!msg.isNew()) {
                final Message2.Status newStatus = msg.getStatus();
                final Message2.Status status = getMessageStatus(msg.getId(), msg.getMessageType());

                if (newStatus != status) {
                    final ContentValues values = new ContentValues();
                    values.put("status", msg.getStatus().ordinal());

                    final String[] args = {msg.getId(), Integer.toString(msg.getMessageType().ordinal())};
                    final String where = "message_id = ? AND type = ? ";
                    final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

                    if ((Object) databaseHelper instanceof SQLiteDatabase) {
                        SQLiteInstrumentation.update((SQLiteDatabase) (Object) databaseHelper, "message", values, where, args);
                    } else {
                        databaseHelper.updateRows("message", values, where, args);
                    }
                    INSTANCE.broadcastMessagesUpdate();
                }
            }

            return false;

        } else {
            final ContentValues values = new ContentValues();
            // Every message row is stored with thread id 1; read and delivered both start at the
            // local timestamp.
            values.put("thread_id", 1);
            values.put("direction", msg.getDirection().ordinal());
            values.put("type", msg.getMessageType().ordinal());
            values.put("from_did", PhoneNumbers.removeNonDialChars(msg.getFromDid()));
            values.put("to_did", PhoneNumbers.removeNonDialChars(msg.getToDid()));
            values.put("contact_did", PhoneNumbers.getLast9Digits(msg.getAddress()));
            values.put("body", msg.getBody());
            values.put("timestamp", timestamp);
            values.put("message_id", msg.getId());
            values.put("server_timestamp", msg.getServerTimestamp());
            values.put("status", msg.getStatus().ordinal());
            values.put("duration", progress);
            values.put("file_local", fileLocal);
            values.put("read", timestamp);
            values.put("delivered", timestamp);

            // Extra call metadata is written only for call-type messages, read from the same
            // FileMessage cast as above.
            if (msg.isCallType()) {
                final FileMessage fileMessage = (FileMessage) msg;
                values.put("is_extension", fileMessage.isExtension());
                values.put("dialed_name", fileMessage.getDialedName());
                values.put("dialed_number", fileMessage.getDialedNumber());
                values.put("from_name", fileMessage.getFromName());
            }

            VoxoxDatabaseHelper.getInstance().insertRow("message", values);

            return true;
        }
    }

    /**
     * Syncs a batch of calls, inserting or updating each one by the result of getCallSyncAction;
     * returns true when any row was written.
     */
    public boolean saveCalls(final List<SimpleCall> calls) {
        boolean changed = false;
        long recentCallTs = 0;
        SimpleCall call;
        CallSyncAction callAction;

        for (Iterator<SimpleCall> i = calls.iterator(); i.hasNext(); ) {
            call = i.next();

            // Calls without a positive server timestamp are ignored, both for storage and for the
            // newest-timestamp tracking.
            if (call.getServerTimestamp() > 0) {
                // The maximum covers every timestamped call, including NONE results; example:
                // timestamps 0, 50, 30 give 50, with 0 skipped.
                if (call.getServerTimestamp() > recentCallTs) {
                    recentCallTs = call.getServerTimestamp();
                }
                callAction = getCallSyncAction(call);
                if (CallSyncAction.UPDATE == callAction) {
                    updateCall(call);
                    changed = true;
                } else if (CallSyncAction.INSERT == callAction) {
                    insertCall(call);
                    changed = true;
                }
            }
        }

        // The newest timestamp is saved and primary listeners notified only when the batch changed
        // something.
        if (changed) {
            final SessionManager2 mgr = SessionManager2.INSTANCE;
            final VoxoxApp app = VoxoxApp.getInstance();
            mgr.saveMaxTimestamp(app, recentCallTs);
            notifyPrimaryListeners();
        }

        return changed;
    }

    /**
     * True when any message row has DELETED status, whether or not it has a server id.
     */
    public boolean hasDeletedMessages() {
        final String selectCount =
                "SELECT count() "
                        + " FROM message"
                        + " WHERE status = " + Message2.Status.DELETED.ordinal();

        final int count = VoxoxDatabaseHelper.getInstance().countRows(selectCount, null);

        return (count > 0);
    }

    /**
     * Counts messages for the normalized number through the shared contact count query; 0 when the
     * number normalizes to empty.
     */
    public int countMessagesForNumber(final String number) {
        final String fixedQuery = PhoneNumbers.getLast9Digits(number);
        int count = 0;
        if (!TextUtils.isEmpty(fixedQuery)) {
            final String[] args = {fixedQuery};

            count = VoxoxDatabaseHelper.getInstance().countRows(DbQueries.contactCountQuery, args);
        }

        return count;
    }

    /**
     * Deletes call rows by uid and returns the count; listeners are called only when at least one
     * row was deleted.
     */
    public int deleteCallsByUid(String uid) {
        final String[] args = {uid};

        int count = 0;

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            count = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) databaseHelper, "call", "uid = ?", args);
        } else {
            count = databaseHelper.deleteRows("call", "uid = ?", args);
        }

        if (count >= 1) {
            notifyPrimaryListeners();
        }
        return count;
    }

    /**
     * Clears the app data store and then tells every listener of any type.
     */
    public void clearDatabase() {
        final VoxoxApp app = VoxoxApp.getInstance();

        app.getDataStore().clear();

        notifyAllListeners();
    }

    /**
     * Returns voicemail or recorded-call rows, newest first and never DELETED; ALL selects both
     * types, any other type selects only itself.
     */
    public Cursor getMessageCursorByType(Message2.MessageType msgType, int limit) {

        final String sortClause = "server_timestamp DESC";
        // Example: limit 20 gives "20"; 0 or less gives no limit.
        final String barLimit = (limit > 0) ? String.valueOf(limit) : null;

        String where;
        if (msgType == Message2.MessageType.ALL) {
            where = "( type=" + Message2.MessageType.RECORDCALLS.ordinal() + " OR type=" + Message2.MessageType.VOICEMAIL.ordinal() + ") ";
        } else {
            where = "type=" + msgType.ordinal();
        }
        where += " AND status <> " + Message2.Status.DELETED.ordinal();

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        Cursor cursor = null;

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) databaseHelper, "message", DbQueries.messageColumns, where, null, null, null, sortClause, barLimit);
        } else {
            cursor = databaseHelper.query("message", DbQueries.messageColumns, where, null, null, null, sortClause, barLimit);
        }

        if (null != cursor) {
            return new MessageCursor(cursor);
        } else {
            return null;
        }
    }

    /**
     * Tells local receivers that contact rates changed; no DataListener is called.
     */
    public void broadcastRatesUpdate() {

        final Intent intent = new Intent();
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_RATES_UPDATE_COMPLETE");

        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
    }

    /**
     * True only when the lookup returns an entry whose extension equals the argument exactly; a
     * null argument is looked up as an empty string and never matches.
     */
    public boolean hasExtension(String extension) {
        ContactItem entry = getExtension(extension);
        return (entry != null) && (entry.getExtension().equals(extension));
    }

    /**
     * Tells local receivers that the message dataset changed, then calls message listeners.
     */
    public void broadcastMessagesUpdate() {
        final Intent intent = new Intent();
        intent.setAction("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");

        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);

        notifyMessageListeners();
    }

    /**
     * Reads the STARRED flag of one contact; a missing contact or cursor gives false.
     */
    public boolean isContactStarred(String contactId) {
        final String[] projection = new String[]{ContactsContract.Contacts.STARRED};
        final String where = ContactsContract.Contacts._ID + " = " + contactId;

        final VoxoxApp app = VoxoxApp.getInstance();
        final ContentResolver resolver = app.getContentResolver();

        final Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, projection, where, null, null);
        boolean starred = false;

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                starred = (cursor.getInt(0) > 0);
            }

            cursor.close();
        }

        return starred;
    }

    /**
     * Resolves a number to a PhoneNumber in priority order: a matching extension beats a device
     * contact, and a number with neither falls back to a plain PhoneNumber, so the result is never
     * null.
     */
    public PhoneNumber getPhoneNumber(final String number, boolean isFromVoxox) {
        PhoneNumber phone = null;

        final String last9Digits = PhoneNumbers.getLast9Digits(number);

        // The device contacts lookup runs only for numbers flagged from the service that normalize
        // to a non-empty form; the extension lookup below runs in every case.
        if (!TextUtils.isEmpty(last9Digits) && isFromVoxox) {
            final VoxoxApp app = VoxoxApp.getInstance();
            final ContentResolver rs = app.getContentResolver();

            final Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor lookupCursor = null;

            try {
                lookupCursor = rs.query(lookupUri, contactColumns, null, null, null);

                if (null != lookupCursor && lookupCursor.moveToFirst()) {
                    phone = ModelMapper.fromContactCursor(number, lookupCursor);
                }
            } finally {
                // The isClosed check keeps close from running a second time on a cursor that is
                // already closed.
                if (null != lookupCursor && !lookupCursor.isClosed()) {
                    lookupCursor.close();
                }
            }
        }

        final ContactItem entry = getExtension(number);
        if (entry != null) {
            phone = ModelMapper.createPhoneNumberFromEntry(number, entry);
        }

        if (phone == null) {
            phone = ModelMapper.createPhoneNumber(number, false);
        }

        return phone;
    }

    /**
     * Closes the helper before deleting the database file so no open connection holds it.
     */
    public void resetDatabase(Context context) {
        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        if (null != databaseHelper) {
            databaseHelper.close();
        }
        context.deleteDatabase("voxox_db");
    }

    /**
     * Deletes message rows by local timestamp, joined into the selection text, and returns the
     * count; no broadcast is sent here.
     */
    public int deleteMessageByTimestamp(String timestamp) {
        final String where = "timestamp = " + timestamp;

        int count = 0;

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            count = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) databaseHelper, "message", where, null);
        } else {
            count = databaseHelper.deleteRows("message", where, null);
        }

        return count;
    }

    /**
     * Calls only VoicemailListener objects.
     */
    public void notifySecondaryListeners() {
        for (DatabaseManager.DataListener listener : listeners) {
            if (listener instanceof VoicemailListener) {
                listener.onDataChanged();
            }
        }
    }

    /**
     * Deletes rows by server id and type and returns the count; callers handle any notification.
     */
    public int deleteMessage(String msgId, Message2.MessageType type) {
        final String[] args = {msgId, Integer.toString(type.ordinal())};

        int count = 0;

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            count = SQLiteInstrumentation.delete((SQLiteDatabase) (Object) databaseHelper, "message", "message_id = ? AND type = ? ", args);
        } else {
            count = databaseHelper.deleteRows("message", "message_id = ? AND type = ? ", args);
        }

        return count;
    }

    /**
     * Passes the enabled flag only to PlaybackController listeners.
     */
    public void setPrimaryListenersEnabled(boolean enabled) {
        for (DatabaseManager.DataListener listener : listeners) {
            if (listener instanceof PlaybackController) {
                listener.onEnabledChanged(enabled);
            }
        }
    }

    /**
     * Deletes only active pending messages, summing deleted rows, and broadcasts once at the end
     * if any row was removed.
     */
    public void deleteMessages(Collection<PendingMessage> messages) {
        int count = 0;
        for (PendingMessage pendingMessage : messages) {
            if (pendingMessage.isActive()) {
                count += deleteMessage(pendingMessage.getId(), pendingMessage.getType());
            }
        }
        if (count > 0) {
            broadcastMessagesUpdate();
        }
    }

    /**
     * Runs only when some deleted row lacks a server id; it then deletes, by local timestamp, each
     * cursor row whose message_id is empty.
     */
    public void deleteMessagesFromCursor(Cursor cursor) {
        if (hasOrphanedDeletedMessages() && cursor != null && cursor.moveToFirst()) {
            // The cursor must carry both timestamp and message_id columns for these indexes to
            // resolve.
            final int timestampIndex = cursor.getColumnIndex("timestamp");
            final int msgIdIndex = cursor.getColumnIndex("message_id");
            do {
                final String msgId = cursor.getString(msgIdIndex);
                if (TextUtils.isEmpty(msgId)) {
                    deleteMessageByTimestamp(cursor.getString(timestampIndex));
                }
            }
            while (cursor.moveToNext());
        }
    }

    /**
     * Passes the enabled flag only to RatesListener listeners.
     */
    public void setSecondaryListenersEnabled(boolean enabled) {
        for (DatabaseManager.DataListener listener : listeners) {
            if (listener instanceof RatesListener) {
                listener.onEnabledChanged(enabled);
            }
        }
    }

    /**
     * Loads every NEW message of one type, in the table's default row order, skipping and
     * reporting rows that fail to map.
     */
    public List<Message2> getNewMessagesByType(Message2.MessageType type) {
        final List<Message2> messages = new ArrayList<>();
        final String where = "status = " + Message2.Status.NEW.ordinal() + " AND type = " + type.ordinal();

        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        Cursor cursor = null;

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            cursor = SQLiteInstrumentation.query((SQLiteDatabase) (Object) databaseHelper, "message", DbQueries.messageColumns, where, null, null, null, null, null);
        } else {
            cursor = databaseHelper.query("message", DbQueries.messageColumns, where, null, null, null, null, null);
        }

        try {
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    final MessageCursor msgCursor = new MessageCursor(cursor);

                    final Message2 msg = ModelMapper.toMessageToSend(msgCursor);
                    if (null != msg) {
                        messages.add(msg);
                    } else {
                        AnalyticsTracker.getInstance().trackInvalidDevice(tag, "getAllNewVoiceMessages() : buildMessage() returns null", "message id = " + msgCursor.getMessageId() + " type = " + msgCursor.getMessageType());
                    }
                }
                while (cursor.moveToNext());
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return messages;
    }

    /**
     * The subquery skips the 500 newest calls by date and returns the rest; example: with 503 rows
     * the 3 oldest ids are deleted, and with 500 or fewer nothing is.
     */
    private void trimCallHistory() {
        final VoxoxDatabaseHelper databaseHelper = VoxoxDatabaseHelper.getInstance();
        // keeps only the 500 most recent calls
        final String cutOffClause = "_id IN "
                + " ( SELECT _id"
                + "   FROM call"
                + "   ORDER BY date desc "
                + "   LIMIT -1 OFFSET 500 "
                + " ) ";

        if ((Object) databaseHelper instanceof SQLiteDatabase) {
            SQLiteInstrumentation.delete((SQLiteDatabase) (Object) databaseHelper, "call", cutOffClause, null);
        } else {
            databaseHelper.deleteRows("call", cutOffClause, null);
        }
    }

    /**
     * Counts missed calls that are still new and not blocked; rows without a uid are not counted.
     */
    public int countMissedCalls() {
        final String query =
                "SELECT count() "
                        + " FROM call"
                        + " WHERE type = ?"
                        + " AND new = ?"
                        + " AND blocked = ?"
                        + " AND uid NOT NULL ";

        return VoxoxDatabaseHelper.getInstance().countRows(query, missedCallArgs);
    }

    /**
     * Counts all stored find-me numbers.
     */
    public int countFindMeNumbers() {
        final String query = "SELECT COUNT(_id) FROM find_me_number";
        return VoxoxDatabaseHelper.getInstance().countRows(query, null);
    }

    /**
     * Outbound SMS waiting to be sent, oldest first so they go out in order.
     */
    public List<Message2> getPendingSms() {
        return getSmsMessages(Message2.Status.PENDING, Message2.Direction.OUTBOUND, true);
    }

    public CountryCallRate getCallRate(String number) {
        return getRate(number, CountryCallRate.RateType.RATE_TYPE_CALL);
    }

    public CountryCallRate getSmsRate(String number) {
        return getRate(number, CountryCallRate.RateType.RATE_TYPE_SMS);
    }

    /**
     * Runs the shared unread-inbound count query with no bound arguments.
     */
    public int countUnreadInboundMessages() {
        return VoxoxDatabaseHelper.getInstance().countRows(DbQueries.unreadInboundQuery, null);
    }

    /**
     * Counts call rows that are not blocked and have a uid.
     */
    public int countUnblockedCalls() {
        final String query =
                "SELECT count() "
                        + " FROM call"
                        + " WHERE blocked = 0 "
                        + "AND uid NOT NULL ";

        return VoxoxDatabaseHelper.getInstance().countRows(query, null);
    }

    public int countNewVoicemailMessages() {
        return VoxoxDatabaseHelper.getInstance().countRows(newVoicemailCountQuery, null);
    }

    /**
     * Clears the cached rates table only; the other tables are kept.
     */
    public void flushDatabase() {
        VoxoxDatabaseHelper.getInstance().clearRates();
    }

    /**
     * Hands the whole list to the helper's bulk rate load and returns its result.
     */
    public boolean saveRates(List<CountryCallRate> rates) {
        return VoxoxDatabaseHelper.getInstance().populateRates(rates);
    }

    /**
     * Listeners are not deduplicated, so adding one twice makes it get each notification twice.
     */
    public void addListener(final DatabaseManager.DataListener listener) {
        listeners.add(listener);
    }

    /**
     * Forwards the closed flag to the helper's static state.
     */
    public void setDatabaseClosed(final boolean closed) {
        VoxoxDatabaseHelper.setClosed(closed);
    }

    /**
     * Inbound SMS still marked NEW, newest first.
     */
    public List<Message2> getNewInboundSms() {
        return getSmsMessages(Message2.Status.NEW, Message2.Direction.INBOUND, false);

    }

    /**
     * Removes one registration; a listener added twice stays registered once.
     */
    public void removeListener(final DatabaseManager.DataListener listener) {
        listeners.remove(listener);
    }

    /**
     * Outcome of getCallSyncAction for one synced call, which saveCalls turns into an insert, an
     * update or no write.
     */
    enum CallSyncAction {
        INSERT, UPDATE, NONE
    }

    /**
     * Implemented by observers registered through addListener; each notify method calls
     * onDataChanged only on the concrete types it selects, and the two enable methods call
     * onEnabledChanged.
     */
    public interface DataListener {
        void onDataChanged();

        void onEnabledChanged(boolean enabled);
    }

}
