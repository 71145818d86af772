/*
 * Keeps one process-wide list of device contacts that have phone numbers, and the list follows the
 * current filter. setFilter posts a filter to the filter LiveData. The switchMap on that LiveData
 * calls onFilterChanged, which starts refresh and returns the shared contacts LiveData. refresh
 * reads the dispatched filter and runs queryContacts on the worker pool; queryContacts queries the
 * contacts provider and posts the resulting list. Once register has been called, database change
 * notifications rerun the same query for the current filter.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.belrorix.voxox.internal.VoxoxApp;

import account.AccountManager;
import app.database.DatabaseManager;
import app.search.ContactSuggestion;
import permissions.PermissionChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public enum ContactListRepository implements DatabaseManager.DataListener {
    INSTANCE;
    /**
     * Columns read from each phone row; "phonebook_label" is passed by its raw column name.
     */
    private static final String[] PROJECTION = new String[]{ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.PHOTO_THUMBNAIL_URI,
            ContactsContract.Data.LOOKUP_KEY, "phonebook_label"};

    private final LiveData<List<ContactSuggestion>> contactList;
    private final MutableLiveData<ContactFilter> filter = new MutableLiveData<>();
    private final MutableLiveData<List<ContactSuggestion>> contacts = new MutableLiveData<>();

    ContactListRepository() {
        // Every filter maps to the same contacts LiveData, so observers of contactList keep one
        // source and only the query is rerun.
        contactList = Transformations.switchMap(filter, this::onFilterChanged);
        // This is posted rather than set, so it is dispatched later on the main thread. Until then
        // filter.getValue() is null and refresh does nothing.
        filter.postValue(new ContactFilter(MessageStore.FilterType.ALL, null));
    }

    private LiveData onFilterChanged(final ContactFilter contactFilter) {
        refresh();
        return contacts;
    }

    /**
     * Without the contacts permission the list stays empty. An empty list is still posted, which
     * replaces any earlier result.
     */
    private void queryContacts(final ContactFilter contactFilter) {
        final ArrayList<ContactSuggestion> list = new ArrayList<>();
        if (PermissionChecker.hasPermission(VoxoxApp.getInstance(), AccountManager.getContactsPermission())) {
            String selection = ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = ?";
            String[] selectionArgs = {"1"};
            // Favorites add a starred test. The argument array therefore grows to two "1" values,
            // one for each placeholder.
            if (contactFilter.isFavorite()) {
                selection += " AND " + ContactsContract.CommonDataKinds.Phone.STARRED
                        + " = ? ";
                selectionArgs = new String[]{"1", "1"};
            }

            Uri lookupUri;
            // Null or empty text lists all phone rows; otherwise the provider's filter URI matches
            // the URL-encoded text.
            if (TextUtils.isEmpty(contactFilter.getText())) {
                lookupUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            } else {
                lookupUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                        Uri.encode(contactFilter.getText()));
            }

            Cursor cursor = null;
            try {
                Context appContext = VoxoxApp.getInstance();
                cursor = appContext.getContentResolver()
                        .query(lookupUri, PROJECTION, selection,
                                selectionArgs, "sort_key COLLATE NOCASE");
                if (cursor != null && cursor.getCount() > 0) {
                    // The provider returns one row per phone number, so a contact with two numbers
                    // arrives twice. The id set keeps only the first named row per contact, in
                    // sort_key order.
                    HashSet<Integer> existing = new HashSet<Integer>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
                        String photoUri = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.PHOTO_THUMBNAIL_URI));
                        cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.LOOKUP_KEY));
                        String phonebookLabel = cursor.getString(cursor.getColumnIndexOrThrow("phonebook_label"));
                        ContactSuggestion suggestion = new ContactSuggestion(contactId,displayName,photoUri,phonebookLabel);
                        // A row with an empty name is skipped without recording its id, so a later
                        // named row for the same contact can still be added.
                        if (!existing.contains(Integer.valueOf(contactId)) && !TextUtils.isEmpty(displayName)) {
                            list.add(suggestion);
                            existing.add(Integer.valueOf(contactId));
                        }
                    }
                }
            } catch (Exception e) {
                // a failed query publishes whatever was read so far
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        contacts.postValue(list);
    }

    /**
     * Falls back to ALL before the first filter has been dispatched.
     */
    MessageStore.FilterType getFilterType() {
        return filter.getValue() != null ? filter.getValue().filterType : MessageStore.FilterType.ALL;
    }

    @Override
    public void onDataChanged() {
        refresh();
    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    LiveData<List<ContactSuggestion>> getContactList() {
        return contactList;
    }

    /**
     * Until register is called, database changes do not refresh the list; a dispatched filter
     * still triggers a load.
     */
    public void register() {
        DatabaseManager.INSTANCE.addListener(this);
    }

    /**
     * The new filter is posted, so it reaches switchMap and refresh later on the main thread; this
     * method accepts calls from any thread.
     */
    public void setFilter(ContactFilter contactFilter) {
        filter.postValue(contactFilter);
    }

    public void unregister() {
        DatabaseManager.INSTANCE.removeListener(this);
    }

    /**
     * Uses the last dispatched filter, not one still pending from postValue. The query runs off
     * the main thread and its result arrives through postValue.
     */
    public void refresh() {
        final ContactFilter contactFilter = filter.getValue();
        if (contactFilter != null) {
            VoxoxApp.getInstance().getWorkerPool().execute(() -> runQuery(contactFilter));
        }
    }

    private void runQuery(final ContactFilter contactFilter) {
        queryContacts(contactFilter);
    }

    /**
     * Immutable pair of filter type and search text, where the text may be null. Any type other
     * than FAVORITE is queried like ALL.
     */
    static final class ContactFilter {
        private final String text;
        private final MessageStore.FilterType filterType;

        ContactFilter(MessageStore.FilterType filterType, String search) {
            this.text = search;
            this.filterType = filterType;
        }

        String getText() {
            return text;
        }

        boolean isFavorite() {
            return MessageStore.FilterType.FAVORITE == this.filterType;
        }
    }
}
