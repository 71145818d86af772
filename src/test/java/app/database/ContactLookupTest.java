/*
 * Checks that DatabaseManager.buildContact gathers a contact's details from the contacts provider.
 * ContactsProvider is registered under the contacts authority and answers every query with one
 * fixed row. The row is filled only for the columns each query asks for, and it chooses values by
 * URI path and selection arguments. The test then reads each detail from the built Contact.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.domain.Contact;

@RunWith(RobolectricTestRunner.class)
public class ContactLookupTest {

    /**
     * Answers the contacts queries of one contact: a phone row, an email, a postal address, an
     * organization, a birthday and the starred flag.
     */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection and its order.
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = uri.getPath();
            // One row per query. Columns not matched below stay null.
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                if (column.equals(ContactsContract.Contacts.STARRED)) {
                    // Starred is always 1, which the test reads as a favorite.
                    row[i] = 1;
                } else if (column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) && path.endsWith("phones")) {
                    row[i] = "+1 555 0100";
                } else if (column.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
                    row[i] = "Ann Lee";
                } else if (column.equals(ContactsContract.CommonDataKinds.Phone.TYPE)) {
                    row[i] = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                } else if (column.equals("data1")) {
                    row[i] = path.endsWith("emails") ? "ann@example.com"
                            : path.endsWith("postals") ? "1 Main St"
                            : args[args.length - 1].equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE) ? "1990-01-02" : "Acme";
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Read-only: the write methods change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void buildContactGathersTheContactsDetails() {
        // Queries sent to ContactsContract.AUTHORITY now reach ContactsProvider.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);

        // The provider ignores selection ids, so this id only has to be passed through.
        Contact contact = DatabaseManager.INSTANCE.buildContact("7");

        assertEquals("Ann Lee", contact.getDisplayName());
        // One row in the phone query gives one number.
        assertEquals(1, contact.getPhoneNumbers().size());
        assertEquals("ann@example.com", contact.getEmails().get(0));
        assertEquals("1 Main St", contact.getAddress());
        assertEquals("Acme", contact.getCompany());
        // This value comes from the event branch, so the birthday query's last argument must be
        // the event item type.
        assertEquals("1990-01-02", contact.getBirthday());
        assertTrue(contact.isFavorite());
    }
}
