/*
 * Drives CallHistoryFragment inside a bare AppCompatActivity under Robolectric, with WorkManager's
 * test setup running work synchronously. Rows come either straight from the database or from a
 * sign-in and sync against a local BackendStub server. awaitRows polls until the adapter count
 * matches and then lays out the list so child views exist. The tests check several things: calls
 * and voicemail are ordered by time, opening the list marks a new call seen and queues
 * UpdateCallStatus work, a later sync reaches an already open list, and a long-press delete runs
 * DeleteCalls and the row stays gone after another sync.
 */
package app.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.datatypes.FileMessage;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.SimpleCall;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.BackgroundWork;
import app.api.RestfulApis;
import app.api.ServerUrls;
import app.cursors.CallCursor;
import app.database.DatabaseManager;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryFragmentTest {

    private BackendStub backend;
    private ActivityController<AppCompatActivity> host;

    /**
     * Teardown runs in this order: destroy the activity, wait for background work, stop the
     * server, wipe the shared database. host and backend stay null in tests that never set them.
     */
    @After
    public void tearDown() throws InterruptedException {
        if (host != null) {
            host.destroy();
        }
        BackgroundWork.finish();
        if (backend != null) {
            backend.stop();
        }
        DatabaseManager.INSTANCE.resetDatabase(RuntimeEnvironment.getApplication());
        DatabaseManager.INSTANCE.setDatabaseClosed(false);
    }

    /** Signs alice in at the backend stand-in, its work running as it is enqueued. */
    private void signIn() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // The server is started with 0 and its actual host and port are read back into ServerUrls,
        // so the app's requests reach it.
        backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        ServerUrls.setHost(RuntimeEnvironment.getApplication(), backend.getHostAndPort());
        new RestfulApis().signIn((status, result) -> { }, "alice@example.com", "secret1");
    }

    /** Opens the Calls section on its "all" filter and returns its list. */
    private RecyclerView openCalls() {
        // setup drives the activity to resumed, and commitNow adds the fragment synchronously, so
        // the list view exists before the lookup.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CallHistoryFragment.newInstance(0)).commitNow();
        return host.get().findViewById(R.id.calls);
    }

    /**
     * Polls up to 250 times at 20 ms each, about 5 seconds. Each pass idles the main looper so
     * results posted from other threads get applied. If the count never arrives it returns anyway
     * and leaves the failure to the caller's assertions.
     */
    private static void awaitRows(RecyclerView calls, int count) throws InterruptedException {
        for (int i = 0; i < 250 && calls.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Measuring and laying out at 1000 by 2000 makes the RecyclerView create child views, so
        // getChildAt returns rows.
        calls.measure(0, 0);
        calls.layout(0, 0, 1000, 2000);
    }

    /**
     * missed is the opposite of seen, so an unseen call is also missed. Here 1001 is seen and 1002
     * is not.
     */
    private static SimpleCall call(String uid, long date, boolean seen) {
        return new SimpleCall.SimpleCallBuilder().setUid(uid).setIncoming(true).setMissed(!seen).setSeen(seen)
                .setFromAddress("+1555010" + uid).setServerTimestamp(date).build2();
    }

    @Test
    public void allShowsCallsAndVoicemailNewestFirstAndMarksNewCallsSeen() throws Exception {
        // This test does not sign in, so it sets up WorkManager itself.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        DatabaseManager db = DatabaseManager.INSTANCE;
        db.saveCalls(Arrays.asList(call("1001", 1000L, true), call("1002", 2000L, false)));
        db.saveMessage(new FileMessage.FileBuilder().setMessageType(Message2.MessageType.VOICEMAIL).setId("v1")
                .setDirection(Message2.Direction.INBOUND).setFromDid("15551110001").setToDid("15550000000")
                .setBody("").setFileName("v1.wav").setLocalTimestamp(3000L).setServerTimestamp(3000L).build());

        RecyclerView calls = openCalls();
        AppCompatActivity activity = host.get();
        awaitRows(calls, 3);

        // Three rows are expected: the voicemail at 3000 first with its player visible, then 1002
        // at 2000, then 1001 at 1000.
        assertEquals(3, calls.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, calls.getChildAt(0).findViewById(R.id.history_row_player).getVisibility());
        assertTrue(((TextView) calls.getChildAt(1).findViewById(R.id.history_row_name)).getText().toString().contains("1002"));
        assertTrue(((TextView) calls.getChildAt(2).findViewById(R.id.history_row_name)).getText().toString().contains("1001"));

        // Once shown, the newest call, 1002, reads as seen in the database.
        CallCursor cursor = db.getCallCursor(null, 0);
        cursor.moveToFirst();
        assertTrue(cursor.isSeen());
        cursor.close();
        // The seen change is also queued as unique work "UpdateCallStatus". WorkInfo does not
        // expose input data, so the WorkSpec is read from WorkManager's own database to check uid
        // 1002 and the updateCallSeen flag.
        List<WorkInfo> infos = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("UpdateCallStatus").get();
        WorkSpec spec = WorkManagerImpl.getInstance(activity).getWorkDatabase().workSpecDao().getWorkSpec(infos.get(0).getId().toString());
        assertEquals("1002", spec.input.getString("setUid"));
        assertTrue(spec.input.getBoolean("updateCallSeen", false));
    }

    @Test
    public void theOpenTabShowsTheCallsSyncedAfterVoicemailsArrive() throws Exception {
        signIn();
        RecyclerView calls = openCalls();
        // Messages sync first and the list waits for that one row. After a 100 ms pause the call
        // sync must grow the open list to 3 without reopening it.
        new RestfulApis().syncMessageHistory();
        awaitRows(calls, 1);
        Thread.sleep(100);
        new RestfulApis().syncCallHistory();
        awaitRows(calls, 3);
        assertEquals(3, calls.getAdapter().getItemCount());
    }

    @Test
    public void longPressDeleteRemovesTheCallHereAndOnTheBackend() throws Exception {
        signIn();
        // Calls are synced before the list opens, so it starts with 2 rows.
        new RestfulApis().syncCallHistory();
        RecyclerView calls = openCalls();
        awaitRows(calls, 2);
        assertTrue(calls.getChildAt(0).performLongClick());
        // The test expects the first item of the long-press dialog to delete the row.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        // The DeleteCalls work is held on constraints. The test driver marks them met so it runs
        // at once, after which the list drops to 1 row.
        WorkInfo delete = WorkManager.getInstance(host.get()).getWorkInfosForUniqueWork("DeleteCalls").get().get(0);
        WorkManagerTestInitHelper.getTestDriver(host.get()).setAllConstraintsMet(delete.getId());
        awaitRows(calls, 1);

        assertEquals(1, calls.getAdapter().getItemCount());
        // A fresh sync still leaves one stored call, so the deleted call is not brought back by
        // the backend.
        new RestfulApis().syncCallHistory();
        assertEquals(1, DatabaseManager.INSTANCE.getCallCursor(null, 0).getCount());
    }
}
