/*
 * Robolectric tests for the contacts screens. Two in-memory providers registered under the
 * ContactsContract authority feed the device-contact list and the contact-info screen, and a third
 * test signs in against a BackendStub server to fill the extensions list. The screens fill their
 * lists off the main thread, so await and shows poll the main looper and search the view tree
 * until the expected rows appear. Before each test WorkManager is set up with a synchronous
 * executor, and BackgroundWork.finish is called after each one.
 */
package com.belrorix.voxox.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.belrorix.cloudphone.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.BackgroundWork;
import app.api.RestfulApis;
import app.api.ServerUrls;
import app.database.ContactLookupTest;
import app.ui.SessionManager2;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ContactsScreensTest {

    /** Two device contacts with numbers; a filter URI answers those whose name holds the text. */
    public static class PhonesProvider extends ContactLookupTest.ContactsProvider {
        /**
         * Builds each row column by column from the requested projection. Only contact id, display
         * name and phonebook_label get values; every other column is null, and selection, args and
         * order are ignored.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only a path with a /filter/ segment narrows the rows. Its last segment, lowercased,
            // must occur in the lowercased name, so .../filter/bob keeps only the second person.
            // Any other URI uses the empty string, which every name contains, so both rows come
            // back.
            String text = uri.getPath().contains("/filter/") ? uri.getLastPathSegment().toLowerCase() : "";
            String[][] people = {{"1", "Ann Lee"}, {"2", "Bob Ray"}};
            for (String[] person : people) {
                if (!person[1].toLowerCase().contains(text)) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // phonebook_label gets the first letter of the name, for example "A" for the
                    // first person.
                    row[i] = projection[i].equals(ContactsContract.Data.CONTACT_ID) ? person[0]
                            : projection[i].equals(ContactsContract.Data.DISPLAY_NAME) ? person[1]
                            : projection[i].equals("phonebook_label") ? person[1].substring(0, 1) : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /** The lookup test's contact, but contact 8 has its own number. */
    public static class TwoContactsProvider extends ContactLookupTest.ContactsProvider {
        /**
         * Delegates to the lookup test's provider and rewrites the result only when the projection
         * has a phone-number column and the first selection argument is "8". This makes contact 8
         * resolve to a number different from the one the parent provider gives.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            Cursor one = super.query(uri, projection, selection, args, order);
            int number = one.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            // A query without a number column, without arguments, or for any other id passes
            // through unchanged.
            if (number < 0 || args == null || !"8".equals(args[0])) {
                return one;
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            // Copies only the first row of the parent result and replaces just its number column,
            // so the other columns match the parent's.
            one.moveToFirst();
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = i == number ? "+1 555 0188" : one.getString(i);
            }
            cursor.addRow(row);
            return cursor;
        }
    }

    @Before
    public void initWorkManager() {
        // The synchronous executor runs WorkManager's internal tasks on the calling thread instead
        // of a background pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void finishBackgroundWork() throws InterruptedException {
        BackgroundWork.finish();
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), draining the main looper on each pass until
     * the adapter exists and holds exactly count items. On timeout it returns quietly, so the
     * caller's own assertEquals reports the wrong count.
     */
    private static void await(RecyclerView list, int count) throws InterruptedException {
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getItemCount() != count); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first search for a TextView whose text contains the substring. It recurses into every
     * ViewGroup and stops at the first match.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void listShowsDeviceContactsAndFiltersByText() throws Exception {
        // The permission is granted before setup() so that it is already in place when the
        // activity is created and reads contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhonesProvider.class, ContactsContract.AUTHORITY);
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.contactsList);
        await(list, 2);
        assertEquals(2, list.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.searchBar)).setText("bob");
        // The typed text is expected to narrow the list to the one matching contact.
        await(list, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        // RecyclerView creates its row views only when it is measured and laid out. Without these
        // two calls shows would find no TextView to match.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(shows(list, "Bob Ray"));
    }

    /**
     * Starts ContactInfoActivity with the id in the "AndroidId" extra. It then polls up to 250
     * times, 20 ms apart, re-measuring and re-laying out the list on each pass so that newly bound
     * rows become views, until the number shows or time runs out.
     */
    private static RecyclerView openContactInfo(int id, String number) throws InterruptedException {
        ContactInfoActivity activity = Robolectric.buildActivity(ContactInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactInfoActivity.class).putExtra("AndroidId", id)).setup().get();
        RecyclerView items = activity.findViewById(R.id.ContactInfo_items);
        for (int i = 0; i < 250 && !shows(items, number); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            items.measure(0, 0);
            items.layout(0, 0, 1000, 2000);
        }
        return items;
    }

    @Test
    public void contactsOpenedInTurnEachShowTheirOwnNumbers() throws Exception {
        Robolectric.setupContentProvider(TwoContactsProvider.class, ContactsContract.AUTHORITY);
        // Alternating between contacts 7 and 8 six times checks that each opened screen shows its
        // own contact's number rather than the one from the screen opened before it.
        for (int i = 0; i < 6; i++) {
            assertTrue(shows(openContactInfo(7, "555 0100"), "555 0100"));
            assertTrue(shows(openContactInfo(8, "555 0188"), "555 0188"));
        }
    }

    @Test
    public void extensionsListTheCompanysExtensionsFilteredAndCallTheTappedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server's address is written into the app's settings before any request. The server
        // is stopped once the user settings have loaded, so the activity below gets no live server
        // and shows what sign-in and loadUserSettings stored.
        BackendStub backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        ServerUrls.setHost(app, backend.getHostAndPort());
        // The sign-in callback ignores its result; the loadUserSettings assertion on the next line
        // is what checks the signed-in state.
        new RestfulApis().signIn((status, result) -> { }, "alice@example.com", "secret1");
        assertTrue(new RestfulApis().loadUserSettings());
        backend.stop();
        ContactsListActivity activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        activity.findViewById(R.id.extensions).performClick();
        RecyclerView list = activity.findViewById(R.id.extensions);
        // Two extensions are expected before filtering, and typing "bob" should leave one.
        await(list, 2);
        ((EditText) activity.findViewById(R.id.searchBar)).setText("bob");
        await(list, 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertTrue(shows(list, "Bob Baker"));

        // the call to the extension waits for the call permissions it asks for
        list.getChildAt(0).findViewById(R.id.display_name).performClick();
        // Tapping the row's name asks for permissions with this request code rather than dialing
        // at once. Even so, the tapped extension's number "002" is already stored as the last
        // dialed number.
        assertEquals(5001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("002", SessionManager2.INSTANCE.getLastDialedNumber(app));
    }
}
