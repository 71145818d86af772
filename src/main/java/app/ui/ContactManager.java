/*
 * An enum singleton that answers contact, phone-number, call-rate and conversation queries, mostly
 * by handing them to the database manager singleton. Phone number lookups try the in-memory cache
 * first, then the database, and cache only non-null results. The current contact id and lookup key
 * are set by setContactLookup and reset by clearLookup, and matchesLookupKey compares against that
 * stored key. refreshRatesIfRequired checks the contact's entries and, if any rate is missing or
 * stale, scheduleRateRefresh runs a REST rate refresh on the application worker pool.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.datatypes.SmsMessage;

import java.util.ArrayList;
import java.util.List;

import permissions.PermissionChecker;
import app.api.RestfulApis;
import app.database.DatabaseManager;
import app.domain.Contact;
import app.domain.Contact2;
import app.domain.ContactItem;
import app.domain.CountryCallRate;
import app.util.AppLog;
import app.util.PhoneNumbers;
import cache.PhoneNumberCache;
import account.AccountManager;
import app.cursors.ContactDetails;

public enum ContactManager {
    INSTANCE;

    /**
     * The cache comes from the application's data store when the enum constant is created on first
     * use of this class, so the application instance must already exist by then.
     */
    private final PhoneNumberCache phoneNumberCache = VoxoxApp.getInstance().getDataStore();
    private int contactId;
    private String lookupKey;

    public void setContactLookup(final int contactId, final String lookupKey) {
        this.contactId = contactId;
        this.lookupKey = lookupKey;
    }

    /**
     * Looks up a phone number, loading it from the database on a cache miss.
     *
     * @return the phone number, or null if none was found
     */
    public PhoneNumber lookupPhoneNumber(final String number) {
        // A miss is a null result; database misses are not cached, so an unknown number is queried
        // again on every call.
        PhoneNumber phoneNumber = phoneNumberCache.get(number);
        if (phoneNumber == null) {
            // Contact permission is read on each miss, so a permission change affects later misses
            // but not numbers already cached.
            final boolean hasContactPermission = PermissionChecker.hasContactPermission(VoxoxApp.getInstance(), AccountManager.getContactsPermission());
            phoneNumber = DatabaseManager.INSTANCE.getPhoneNumber(number, hasContactPermission);
            if (phoneNumber != null) {
                phoneNumberCache.put(number, phoneNumber);
            }
        }
        return phoneNumber;
    }

    /**
     * Schedules a rate refresh if any entry of the contact has no rate or a stale one.
     */
    public void refreshRatesIfRequired(final Contact contact) {
        boolean refresh;
        final Iterable<Contact2> list = contact.getPhoneNumbers();

        refresh = false;
        for (final Contact2 contact2 : list) {
            String number = contact2.getPhone();
            // When an entry has no phone text, its name is used as the rate lookup key.
            if (TextUtils.isEmpty(number)) {
                number = contact2.getName();
            }

            // Example: entries A with a fresh rate and B with no rate set refresh to true at B and
            // the loop stops, so entries after B are never looked up.
            final CountryCallRate rate = findRate(number);
            if (rate == null || rate.isStale()) {
                refresh = true;
            }
            if (refresh) {
            	break;
            }
        }

        if (refresh) {
            // The contact id is a string parsed with Integer.parseInt; a non-numeric id throws
            // NumberFormatException here.
            scheduleRateRefresh(Integer.parseInt(contact.getId()));
        } else {
            AppLog.logDebug(ContactManager.class.getSimpleName(), "refreshRatesIfRequired() : NOT required");
        }
    }

    public void clearLookup() {
        // -1 stands for no selected contact; with a null lookup key, matchesLookupKey compares
        // against null.
        contactId = -1;
        lookupKey = null;
    }

    public boolean toggleStarred(final String id) {
        int rowsUpdated = 0;
        // The current state is read first and inverted: starred writes 0, not starred writes 1.
        final boolean starred = isStarred(id);
        final boolean result;
        try {
            final ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.STARRED, starred ? 0 : 1);
            // Updates the system contacts row whose _ID equals the id; an IllegalArgumentException
            // is swallowed, leaving rowsUpdated at 0 and the result false.
            rowsUpdated = VoxoxApp.getInstance()
                    .getContentResolver()
                    .update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(id)});
        } catch (final IllegalArgumentException ignored) {
        }
        result = rowsUpdated > 0;
        if (result) {
            // Only a successful update clears the local database; a failed one leaves it
            // untouched.
            DatabaseManager.INSTANCE.clearDatabase();
        }
        return result;
    }

    private static void refreshRatesNow(final int contactId) {
        // Runs on a worker thread via scheduleRateRefresh, with a new RestfulApis per refresh.
        new RestfulApis().refreshPhoneRates(contactId);
    }

    public List<ContactItem> searchExtensions(final String query) {
        return DatabaseManager.INSTANCE.searchExtensions(query);
    }

    public ContactDetails getContactDetails(final String phone) {
        return DatabaseManager.INSTANCE.getContactPhoneCursor(phone);
    }

    public Contact getContact(final String phone) {
        return DatabaseManager.INSTANCE.buildContact(phone);
    }

    public Cursor getAllContactsCursor() {
        return DatabaseManager.INSTANCE.queryPhoneContacts();
    }

    public List<SmsMessage> getSummaries(final String query) {
        return DatabaseManager.INSTANCE.getConversations(query);
    }

    public CountryCallRate findRate(final String phone) {
        return DatabaseManager.INSTANCE.getCallRate(phone);
    }

    public CountryCallRate findSmsRate(final String number) {
        return DatabaseManager.INSTANCE.getSmsRate(number);
    }

    public boolean matchesLookupKey(final String key) {
        return PhoneNumbers.isSameNumber(key, lookupKey);
    }

    public boolean isPinned(final String phone) {
        return DatabaseManager.INSTANCE.hasExtension(phone);
    }

    public boolean isStarred(final String phone) {
        return DatabaseManager.INSTANCE.isContactStarred(phone);
    }

    public void scheduleRateRefresh(final int contactId) {
        // Returns at once; the refresh runs on the worker pool, not the caller's thread.
        VoxoxApp.getInstance().getWorkerPool().execute(() -> refreshRatesNow(contactId));
    }

    public void saveRates(final ArrayList<CountryCallRate> rates) {
        DatabaseManager.INSTANCE.updateRates(rates);
    }
}
