/*
 * Exercises the shared DatabaseManager singleton under Robolectric against a real SQLite database,
 * covering calls, SMS and voicemail messages, rates, extensions, find-me numbers and the update
 * broadcasts. Every test works on the same INSTANCE, so rows would carry over from one test to the
 * next if tearDown did not wipe them. The private builders call, inboundSms and rate turn a few
 * varying fields into domain objects that the tests save and then read back. One test also checks
 * that a failed write still lets a later write on another thread finish.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrorix.voxox.internal.datatypes.FileMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.internal.datatypes.SmsMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.cursors.CallCursor;
import app.domain.ContactItem;
import app.domain.CountryCallRate;
import app.domain.FindMeNumber;
import app.rates.RatesListener;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    /**
     * The singleton outlives each test, which is why tearDown resets its contents instead of
     * relying on a fresh object.
     */
    private final DatabaseManager db = DatabaseManager.INSTANCE;

    @After
    public void tearDown() {
        // Each test ends with the stored data wiped, and the closed flag is then set to false so
        // the next test does not inherit it.
        db.resetDatabase(RuntimeEnvironment.getApplication());
        db.setDatabaseClosed(false);
    }

    @Test
    public void aWriteThatFailsLeavesTheDatabaseWritable() throws Exception {
        // A delete on a table that does not exist must throw SQLiteException. What matters is
        // whether the database still accepts writes afterwards.
        assertThrows(SQLiteException.class, () -> VoxoxDatabaseHelper.getInstance().deleteRows("no_such_table", null, null));
        // The follow-up write runs on a separate single-thread executor with a 5 second limit. If
        // the failed delete had left the database locked, get would time out instead of hanging
        // the run. Deleting uid "1001" from an empty table returns 0 rows.
        ExecutorService writer = Executors.newSingleThreadExecutor();
        try {
            assertEquals(0, (int) writer.submit(() -> db.deleteCallsByUid("1001")).get(5, TimeUnit.SECONDS));
        } finally {
            // shutdownNow interrupts the worker even when get timed out, so a stuck thread does
            // not outlive the test.
            writer.shutdownNow();
        }
    }

    /**
     * The uid is also appended to the from-address. The date becomes the server timestamp, which
     * the listing below orders by.
     */
    private static SimpleCall call(String uid, long date, boolean missed) {
        return new SimpleCall.SimpleCallBuilder().setUid(uid).setIncoming(true).setMissed(missed)
                .setFromAddress("+1 555 010 " + uid).setServerTimestamp(date).build2();
    }

    /**
     * One timestamp serves as both local and server time, and the recipient is fixed.
     */
    private static Message2 inboundSms(String id, String from, String body, long ts) {
        return new SmsMessage.SmsBuilder().setId(id).setDirection(Message2.Direction.INBOUND)
                .setFromDid(from).setToDid("15550000000").setBody(body)
                .setLocalTimestamp(ts).setServerTimestamp(ts).build4();
    }

    /**
     * Only the destination number, country and region vary. The other fields are constants, so two
     * rates differ only in what the test checks.
     */
    private static CountryCallRate rate(String number, String country, String region) {
        return new CountryCallRate.CountryCallRateBuilder().setDestinationNumber(number)
                .setType(CountryCallRate.RateType.RATE_TYPE_CALL.ordinal()).setDestination("Mobile")
                .setCountry(country).setCountryCode("44").setRegion(region).setPrice("0.05")
                .setDiscountMinutes("0").setDiscountPercent("0").build();
    }

    @Test
    public void callsAreStoredListedMarkedAndDeleted() {
        // An empty table still yields a cursor, with zero rows. A limit of 0 lists everything,
        // unlike the limit of 1 used further down.
        CallCursor empty = db.getCallCursor(null, 0);
        assertEquals(0, empty.getCount());
        empty.close();

        // Saving two new calls returns true. Saving uid 1001 again returns false, so a duplicate
        // uid is refused rather than stored twice.
        assertTrue(db.saveCalls(Arrays.asList(call("1001", 1000L, true), call("1002", 2000L, false))));
        assertFalse(db.saveCalls(Collections.singletonList(call("1001", 1000L, true))));

        // Rows come back newest first by server timestamp: 1002 at 2000 precedes 1001 at 1000.
        CallCursor calls = db.getCallCursor(null, 0);
        assertEquals(2, calls.getCount());
        calls.moveToFirst();
        assertEquals("1002", calls.getUid());
        assertEquals(2000L, calls.getServerTimestamp());
        calls.moveToNext();
        assertEquals("1001", calls.getUid());
        // Call 1001 was built as missed and reads as new. Its database id is kept for
        // markCallAsRead further down.
        assertTrue(calls.isNew());
        int missedId = calls.getDbId();
        calls.close();

        // With a limit of 1, only one of the two stored rows is returned.
        CallCursor page = db.getCallCursor(null, 1);
        assertEquals(1, page.getCount());
        page.close();
        // One missed call is counted before marking and none after. markCallAsRead and
        // deleteCallsByUid each return 1 changed row, and one call is left in the unblocked count.
        assertEquals(1, db.countMissedCalls());
        assertEquals(1, db.markCallAsRead(missedId));
        assertEquals(0, db.countMissedCalls());
        assertEquals(1, db.deleteCallsByUid("1002"));
        assertEquals(1, db.countUnblockedCalls());
    }

    @Test
    public void messagesAreSavedReadAndUpdated() {
        // With nothing saved, the new-inbound list is empty rather than null.
        assertTrue(db.getNewInboundSms().isEmpty());
        assertTrue(db.saveMessage(inboundSms("m1", "15551110001", "hello", 1000L)));
        assertTrue(db.saveMessage(inboundSms("m2", "15551110002", "hi", 2000L)));
        // A second save of id m2 returns false, so message ids are unique.
        assertFalse(db.saveMessage(inboundSms("m2", "15551110002", "hi", 2000L)));

        // New inbound SMS are listed newest first: m2 at 2000 comes before m1 at 1000, with body
        // and local timestamp read back as saved.
        List<Message2> inbound = db.getNewInboundSms();
        assertEquals(2, inbound.size());
        assertEquals("m2", inbound.get(0).getId());
        assertEquals("hi", inbound.get(0).getBody());
        assertEquals(2000L, inbound.get(0).getLocalTimestamp());
        // Two different senders give two inbound conversations.
        assertEquals(2, db.getInboundConversations().size());

        // Marking m1 READ leaves one new inbound message. The search "hel" finds exactly one
        // conversation, which matches text in m1's body "hello".
        assertTrue(db.updateMessageStatus("m1", Message2.MessageType.SMS, Message2.Status.READ, false));
        assertEquals(Message2.Status.READ, db.getMessageStatus("m1", Message2.MessageType.SMS));
        assertEquals(1, db.getNewInboundSms().size());
        assertEquals(1, db.getConversations("hel").size());

        // Deletion takes two steps: first mark the message DELETED, then delete the ids found with
        // that status. m2 is gone and m1 keeps its body.
        db.updateMessageStatus("m2", Message2.MessageType.SMS, Message2.Status.DELETED, false);
        db.deleteMessages(db.getMessageIdsByStatus(Message2.Status.DELETED));
        assertNull(db.getMessageById("m2", Message2.MessageType.SMS));
        assertEquals("hello", db.getMessageById("m1", Message2.MessageType.SMS).getBody());
    }

    @Test
    public void voicemailIsStoredAndReadBackAsAFile() {
        // A voicemail is stored as a FileMessage with an empty body and a file name.
        db.saveMessage(new FileMessage.FileBuilder().setMessageType(Message2.MessageType.VOICEMAIL).setId("v1")
                .setDirection(Message2.Direction.INBOUND).setFromDid("15551110001").setToDid("15550000000")
                .setBody("").setFileName("v1.wav").setLocalTimestamp(5000L).build());

        // Read back by type, the row is a FileMessage again with its id and file name. The ALL
        // history cursor with limit 0 counts it as its single row.
        assertEquals(1, db.countNewVoicemailMessages());
        FileMessage voicemail = (FileMessage) db.getNewMessagesByType(Message2.MessageType.VOICEMAIL).get(0);
        assertEquals("v1", voicemail.getId());
        assertEquals("v1.wav", voicemail.getFileName());
        Cursor history = db.getMessageCursorByType(Message2.MessageType.ALL, 0);
        assertEquals(1, history.getCount());
        history.close();
    }

    @Test
    public void messageStatusOfMissingMessageIsUnknown() {
        // An id that was never saved gives Status.UNKNOWN rather than null.
        assertEquals(Message2.Status.UNKNOWN, db.getMessageStatus("none", Message2.MessageType.SMS));
    }

    @Test
    public void searchContactsReturnsThatContactsMessages() {
        db.saveMessage(inboundSms("m1", "15551110001", "one", 1000L));
        db.saveMessage(inboundSms("m2", "15551110001", "two", 2000L));
        db.saveMessage(inboundSms("m3", "15559990003", "other", 3000L));

        // A search by the sender's number returns only that number's two messages, not m3 from
        // another number. The second argument, 10, is a limit.
        Cursor cursor = db.searchContacts("15551110001", 10);
        assertNotNull(cursor);
        assertEquals(2, cursor.getCount());
        cursor.close();
    }

    @Test
    public void ratesKeepCountryAndRegionApart() {
        // Before anything is saved, the rate lookup returns null.
        assertNull(db.getCallRate("447700900001"));
        assertTrue(db.saveRates(Arrays.asList(rate("447700900001", "United Kingdom", "London"),
                rate("447700900002", "United Kingdom", "Leeds"))));

        // Each destination number keeps its own country and region, so 447700900002 reads back
        // Leeds, not London.
        CountryCallRate found = db.getCallRate("447700900002");
        assertEquals("United Kingdom", found.getCountry());
        assertEquals("Leeds", found.getRegion());
        // Only call-type rates were saved, so the SMS lookup for the same number is null.
        assertNull(db.getSmsRate("447700900002"));

        // After flushDatabase, the saved rates are no longer found.
        db.flushDatabase();
        assertNull(db.getCallRate("447700900001"));
    }

    @Test
    public void extensionsAndFindMeNumbersAreReplacedAndRead() {
        ContactItem ann = new ContactItem();
        ann.setExtension("101");
        ann.setFirstName("Ann");
        ann.setLastName("Lee");
        ann.setEmail("ann@example.com");
        ann.setMobileNumber("15550101");
        ContactItem bob = new ContactItem();
        bob.setExtension("102");
        bob.setFirstName("Bob");
        bob.setLastName("Ray");
        // Ann is stored with email and mobile number, and both read back when looked up by
        // extension "101".
        db.replaceExtensions(new ArrayList<>(Arrays.asList(ann, bob)));

        ContactItem found = db.getExtension("101");
        assertEquals("ann@example.com", found.getEmail());
        assertEquals("15550101", found.getMobileNumber());
        // A null search returns both extensions. "bob" finds the contact whose first name is
        // "Bob", and none of Bob's other fields contain "bob", so the match ignores case.
        assertEquals(2, db.searchExtensions(null).size());
        assertEquals("102", db.searchExtensions("bob").get(0).getExtension());

        // The numbers are given in priority 2, 1 order. They read back in priority order: Work
        // (priority 1, enabled) first, then Home (disabled). The value set with setNumber is read
        // with getOffnetNumber.
        db.replaceFindMeNumbers(Arrays.asList(
                new FindMeNumber.Builder().setNumber("15552220002").setDescription("Home").setPriority(2).setStatus(false).build(),
                new FindMeNumber.Builder().setNumber("15552220001").setDescription("Work").setPriority(1).setStatus(true).build()));
        List<FindMeNumber> numbers = db.getFindMeNumbers();
        assertEquals(2, numbers.size());
        assertEquals("15552220001", numbers.get(0).getOffnetNumber());
        assertTrue(numbers.get(0).isEnabled());
        assertFalse(numbers.get(1).isEnabled());
    }

    @Test
    public void updatesReachListenersAndLocalBroadcasts() {
        // Collects the actions the receiver sees, in the order they arrive.
        final List<String> actions = new ArrayList<>();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE");
        filter.addAction("com.belrorix.voxox.internal.DatabaseManager.CONTACTS_RATES_UPDATE_COMPLETE");
        lbm.registerReceiver(receiver, filter);
        // A one-element array lets the anonymous listener increment a count from inside its
        // method.
        final int[] changes = {0};
        RatesListener listener = new RatesListener() {
            @Override
            public void onDataChanged() {
                changes[0]++;
            }

            @Override
            public void onEnabledChanged(boolean enabled) {
            }
        };
        // Only onDataChanged is counted; enabled changes are ignored.
        db.addListener(listener);

        // Two updates are sent while the listener is attached and one after it is removed. All
        // three broadcasts must arrive in order, while the count ends at exactly 1.
        db.broadcastMessagesUpdate();
        db.broadcastRatesUpdate();
        db.removeListener(listener);
        db.broadcastMessagesUpdate();
        // LocalBroadcastManager delivers through the main looper, so nothing reaches the receiver
        // until the looper is idled. Unregistering only after that keeps all three deliveries.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        lbm.unregisterReceiver(receiver);

        assertEquals(Arrays.asList("com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE",
                "com.belrorix.voxox.internal.DatabaseManager.CONTACTS_RATES_UPDATE_COMPLETE",
                "com.belrorix.voxox.internal.DatabaseManager.MESSAGES_DATASET_UPDATE_COMPLETE"), actions);
        assertEquals(1, changes[0]);
    }
}
