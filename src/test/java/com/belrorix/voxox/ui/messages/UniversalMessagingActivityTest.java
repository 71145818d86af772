/*
 * Robolectric tests for the message-thread screen against a BackendStub server. Before each test
 * the shadow network reports internet capability, WorkManager runs on a synchronous executor, and
 * the seeded account is signed in and its message history synced. Each test opens a thread through
 * the ContactPhoneNumber extra and then checks two things: the rows the screen's ListView adapter
 * holds, and the server's own record, fetched with a raw getSmsHistory POST. awaitRow is the
 * shared wait that both sending and reading go through.
 */
package com.belrorix.voxox.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.SmsMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.BackgroundWork;
import app.api.RestfulApis;
import app.api.ServerUrls;
import app.database.DatabaseManager;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class UniversalMessagingActivityTest {
    /** The sender of the seeded inbound SMS 5001. */
    private static final String CUSTOMER = "+12015550133";

    private BackendStub backend;

    @Before
    public void signInAndSync() throws Exception {
        // Gives the active network the internet capability before anything is enqueued, so network
        // checks and constrained work see the device as online.
        final ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        final NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        ServerUrls.setHost(RuntimeEnvironment.getApplication(), backend.getHostAndPort());
        // The callback asserts success. The sync that follows loads the seeded history, including
        // inbound message 5001, before any thread is opened.
        new RestfulApis().signIn((status, result) -> assertTrue(status), "alice@example.com", "secret1");
        new RestfulApis().syncMessageHistory();
    }

    @After
    public void stopBackend() throws InterruptedException {
        BackgroundWork.finish();
        backend.stop();
        DatabaseManager.INSTANCE.resetDatabase(RuntimeEnvironment.getApplication());
        DatabaseManager.INSTANCE.setDatabaseClosed(false);
    }

    /**
     * Builds the thread screen for the number passed in the ContactPhoneNumber extra and runs it
     * through setup().
     */
    private static UniversalMessagingActivity open(String number) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), UniversalMessagingActivity.class)
                .putExtra("ContactPhoneNumber", number);
        return Robolectric.buildActivity(UniversalMessagingActivity.class, intent).setup().get();
    }

    /** Lets the worker threads and the main looper run until a row of the thread matches. */
    private static SmsMessage awaitRow(UniversalMessagingActivity activity, Predicate<SmsMessage> done) throws Exception {
        final ListView list = activity.findViewById(android.R.id.list);
        // Makes up to 200 passes, 50 ms apart (about 10 s). Each pass drains the main looper and
        // then scans the adapter from its last row to its first, so when several rows match, the
        // one at the highest position is returned.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            final ListAdapter adapter = list.getAdapter();
            for (int row = adapter.getCount() - 1; row >= 0; row--) {
                final SmsMessage message = (SmsMessage) adapter.getItem(row);
                if (done.test(message)) {
                    // lets the list lay out and bind its rows
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    return message;
                }
            }
            Thread.sleep(50);
        }
        // fail throws AssertionError, so the null return is never reached.
        fail("the thread never showed the expected message");
        return null;
    }

    private static SmsMessage send(UniversalMessagingActivity activity, String text) throws Exception {
        ((TextView) activity.findViewById(R.id.message_input)).setText(text);
        activity.findViewById(R.id.action_send_message).performClick();
        // Waits for the row with exactly this body to be either sent or failed. Both outcomes
        // return, and the caller asserts which one it expected.
        return awaitRow(activity, m -> text.equals(m.getBody()) && (m.isSent() || m.isFailed()));
    }

    /** The stand-in's own record of the account's messages. */
    private String serverMessages() throws Exception {
        // setDoOutput makes the request a POST. The form-encoded body asks for the seeded
        // account's SMS history, and the raw response body comes back as a string that the tests
        // search as XML text.
        final HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrls.getDefaultRestUrl()).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("method=getSmsHistory&companyUserId=1001&userKey=key-alice-1001".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8.name());
        }
    }

    @Test
    public void sentMessageReachesTheServerAndShowsSentWithItsId() throws Exception {
        // A successful send must give the row a server id, and that id must also appear as a
        // messageId in the server's history.
        final SmsMessage sent = send(open(CUSTOMER), "See you at noon");

        assertTrue(sent.isSent());
        assertFalse(TextUtils.isEmpty(sent.getId()));
        assertTrue(serverMessages().contains("<messageId>" + sent.getId() + "</messageId>"));
    }

    @Test
    public void refusedMessageShowsFailed() throws Exception {
        // This destination is expected to be refused by the server. The row must end failed, its
        // text must be absent from the server's history, and the status view must start with the
        // row's status text.
        final UniversalMessagingActivity activity = open("+8821234567");
        final SmsMessage refused = send(activity, "Hello satellite");

        assertTrue(refused.isFailed());
        assertFalse(serverMessages().contains("Hello satellite"));
        assertTrue(((TextView) activity.findViewById(R.id.UniversalMessaging_message_status)).getText().toString()
                .startsWith(refused.getStatusText()));
    }

    @Test
    public void openingTheThreadMarksItsMessagesRead() throws Exception {
        // Waiting for row 5001 ensures the thread has loaded. Opening it alone must already have
        // set that message to READ_LOCALLY in the database.
        awaitRow(open(CUSTOMER), m -> "5001".equals(m.getId()));
        assertEquals(Message2.Status.READ_LOCALLY, DatabaseManager.INSTANCE.getMessageStatus("5001", Message2.MessageType.SMS));

        // the network is up: the status worker that marking read queued runs
        for (WorkInfo work : WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosForUniqueWork("UpdateMessagesStatus").get()) {
            // Marking the constraints met lets the test driver run each queued
            // UpdateMessagesStatus item on the synchronous executor. The server therefore holds
            // the new status before it is queried below.
            WorkManagerTestInitHelper.getTestDriver(RuntimeEnvironment.getApplication()).setAllConstraintsMet(work.getId());
        }
        // The non-greedy .*? ties the status to the nearest status tag after message 5001's id
        // rather than to a later message's. Without DOTALL the id and the status must sit on the
        // same line of the response. The captured code is compared as a string with
        // toStatusCode(READ).
        final Matcher status = Pattern.compile("<messageId>5001</messageId>.*?<status>(\\d+)</status>").matcher(serverMessages());
        assertTrue(status.find());
        assertEquals(Message2.toStatusCode(Message2.Status.READ), status.group(1));
    }
}
