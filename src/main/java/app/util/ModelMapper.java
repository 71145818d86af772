/*
 * Converts cursor rows and contact records into FindMeNumber, message and PhoneNumber objects.
 * Null or unusable input is turned into null, or into a PhoneNumber built from the raw address
 * alone. fromContactCursor walks the whole cursor and then puts it back at its starting row. Names
 * of several matching contacts are joined with "|||", and formatNameList later turns that marker
 * into readable text.
 */
package app.util;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.FileMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.SmsMessage;

import java.util.ArrayList;

import app.cursors.FindMeCursor;
import app.cursors.MessageCursor;
import app.domain.ContactItem;
import app.domain.FindMeNumber;

public final class ModelMapper {

    /**
     * A null cursor yields null; a null description becomes "" so the built FindMeNumber never
     * carries a null description.
     */
    public static FindMeNumber toFindMeNumber(@Nullable final FindMeCursor findMeCursor) {
        FindMeNumber findMeNumber = null;
        if (null != findMeCursor) {
            final String description;
            if (findMeCursor.getDescription() != null) {
                description = findMeCursor.getDescription();
            } else {
                description = "";
            }
            findMeNumber = new FindMeNumber.Builder()
                    .setId(findMeCursor.getId())
                    .setNumber(findMeCursor.getNumber())
                    .setDescription(description)
                    .setPriority(findMeCursor.getPriority())
                    .setStatus(findMeCursor.getStatus())
                    .build();
        }
        return findMeNumber;
    }

    /**
     * SMS rows go through toMessageBase, and file rows become a FileMessage carrying the file name
     * and content. Any other type is reported to analytics, logged as a warning and returns null,
     * as a null cursor does.
     */
    public static Message2 toMessageToSend(@Nullable final MessageCursor messageCursor) {
        if (null != messageCursor) {
            if (messageCursor.isSms()) {
                return toMessageBase(messageCursor);

            } else if (messageCursor.isFile()) {
                return new FileMessage.FileBuilder()
                        .setId(messageCursor.getMessageId())
                        .setMessageType(messageCursor.getMessageType())
                        .setFromDid(messageCursor.getSender())
                        .setToDid(messageCursor.getRecipient())
                        .setDirection(messageCursor.getDirection())
                        .setStatus(messageCursor.getStatus())
                        .setLocalTimestamp(messageCursor.getTimestamp())
                        .setFileName(messageCursor.getFileName())
                        .setBody(messageCursor.getContent())
                        .build();
            } else {
                AnalyticsTracker.getInstance().trackInvalidDevice("DatabaseManagerHelper", "buildMessage() : message type error", "id = "+messageCursor.getId()+" type = "+messageCursor.getType()+" body = "+messageCursor.getBody());
                AppLog.logWarning("DatabaseManagerHelper", "getMessageToSend() : no message found!");
                return null;
            }
        }
        return null;
    }

    @Nullable
    public static PhoneNumber fromContactCursor(final String addr, @NonNull final Cursor cursor) {

        PhoneNumber entry = null;
        // Saved so the full scan below can rewind and walk the cursor without moving the caller's
        // position.
        int currentPos = cursor.getPosition();

        if (!cursor.isAfterLast()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            String personId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
            String label = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LABEL));
            int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE));
            String normalizedNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.NORMALIZED_NUMBER));
            String photoThumb = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_THUMBNAIL_URI));
            // A null address gives an empty display number instead of a formatted one.
            String formattedNumber = addr != null ? PhoneNumbers.formatForDisplay(addr) : "";
            String labelDescription = VoxoxApp.getInstance().getResources().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type));

            // add a personId's for multiple contact with same number
            // e.g multiple similar number in different account
            final ArrayList<Integer> contactIds = new ArrayList<Integer>();
            String contactNames = "";

            // Rewinds to the first row so that every match is counted, even when the cursor was
            // entered mid-way.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int contactId = Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID)));
                try {
                    // Collects distinct contact ids (only positive ones are kept) and distinct
                    // names joined with "|||". The name check is a substring test on the joined
                    // text, so "Ann" after "Anna" is skipped.
                    if (!contactIds.contains(contactId)) {
                        String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                        if (null != contactName) {
                            if (!contactNames.contains(contactName)) {
                                if (!"".equals(contactNames)) {
                                    contactNames += "|||";
                                }
                                contactNames += contactName;
                            }
                        }
                        if (contactId > 0) {
                            contactIds.add(contactId);
                        }
                    }
                } catch (NumberFormatException e) {
                } finally {
                    // Advancing in finally keeps the loop moving even when the body throws.
                    cursor.moveToNext();
                }
            }
            int iPersonId = -1;
            try {
                // A personId that is not a number leaves the Android id at -1.
                iPersonId = Integer.parseInt(personId);
            } catch (NumberFormatException e) {
            }
            
            final String nameInitial;
            if (TextUtils.isEmpty(name)) {
                // A contact with no display name is named by its raw address instead.
                name = addr;
                nameInitial = null;
            } else
                nameInitial = name.substring(0, 1);

            String nameDescription = contactNames;
            if (TextUtils.isEmpty(nameDescription))
                nameDescription = name;

            // Falls back to the address with non-dial characters stripped when the contacts
            // provider gave no normalized number.
            if (TextUtils.isEmpty(normalizedNumber))
                normalizedNumber = PhoneNumbers.removeNonDialChars(addr);

            // The formatted number fills both the display and the international fields.
            entry = new PhoneNumber.PhoneNumberBuilder().setAndroidId(iPersonId).setContactIds(contactIds).setName(name).setLabel(label).setThumbnailUri(photoThumb).setNormalizedNumber(normalizedNumber).setDisplayNumber(formattedNumber).setInternationalNumber(formattedNumber).build();
        }
        cursor.moveToPosition(currentPos);
        // Check if entry is null or not
        if (entry == null)
            entry = createPhoneNumber(addr, false);
        return entry;
    }

    /**
     * Builds a PhoneNumber from the address alone: stripped for the normalized number, formatted
     * for display and international, and the raw address as the name.
     */
    public static PhoneNumber createPhoneNumber(final String addr, @NonNull final Boolean forContactCreation) {
        String normalizedNumber = null;
        String formattedNumber = null;
        normalizedNumber = PhoneNumbers.removeNonDialChars(addr);
        formattedNumber = PhoneNumbers.formatForDisplay(addr);
        return new PhoneNumber.PhoneNumberBuilder().setNormalizedNumber(normalizedNumber).setDisplayNumber(formattedNumber).setInternationalNumber(formattedNumber).setName(addr).build();
    }

    /**
     * Convert the given contact to PhoneNumber entry,
     *
     * @return PhoneNumber if contact is not equal to null
     */
    public static PhoneNumber createPhoneNumberFromEntry(final String addr, final ContactItem contact) {
        PhoneNumber entry = null;
        if (contact != null) {
            // The name is first and last name joined by one space.
            final String name = contact.getFirstName() + " " + contact.getLastName();
            // The contact's single phone string is used unchanged for the normalized, display and
            // international numbers.
            entry = new PhoneNumber.PhoneNumberBuilder().setNormalizedNumber(contact.getPhoneNumber()).setDisplayNumber(contact.getPhoneNumber()).setInternationalNumber(contact.getPhoneNumber()).setName(name).build();
        }
        // Check if entry is null or not
        if (entry == null)
            entry = createPhoneNumber(addr, true);
        return entry;
    }

    /**
     * Copies sender, recipient, direction, status, body and both the local and server timestamps
     * into an SmsMessage.
     */
    public static SmsMessage toMessageBase(@NonNull final MessageCursor cursor) {
        return new SmsMessage.SmsBuilder().setId(cursor.getMessageId()).
                setFromDid(cursor.getSender()).setToDid(cursor.getRecipient()).setDirection(cursor.getDirection()).setStatus(cursor.getStatus()).
                setLocalTimestamp(cursor.getTimestamp()).setServerTimestamp(cursor.getServerTime()).
                setBody(cursor.getContent()).build4();
    }

    /**
     * Null becomes "". Each "|||" is replaced by the simple_or_text string with a space on each
     * side, so "Ann|||Bob" becomes "Ann", that word, then "Bob".
     */
    public static String formatNameList(final String nameList) {
        String description = nameList;
        if ( null == description )
            description = "";
        else
        if ( description.contains("|||") ) {
                description = description.replace("|||", " "+ VoxoxApp.getInstance().getString(R.string.simple_or_text) + " " );
        }
        return description;
    }
}
