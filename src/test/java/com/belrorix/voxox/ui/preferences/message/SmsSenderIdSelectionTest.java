/*
 * Robolectric test that picking a second SMS sender id in SmsSenderIdActivity reaches the stub
 * backend. It signs in and reads the profile number from the data summary, taps row 1, waits for
 * the sync progress view to hide, then fetches the summary again and expects the new number.
 */
package com.belrorix.voxox.ui.preferences.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.belrorix.cloudphone.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.BackgroundWork;
import app.api.RestfulApis;
import app.api.ServerUrls;
import app.ui.SessionManager2;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class SmsSenderIdSelectionTest {

    @Test
    public void choosingASenderIdSendsItToTheServer() throws Exception {
        // A synchronous executor makes work that WorkManager queues run on the calling thread
        // instead of a pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        BackendStub backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        try {
            // Points the API client at the stub's host and port, so the calls below hit the stub.
            ServerUrls.setHost(RuntimeEnvironment.getApplication(), backend.getHostAndPort());
            new RestfulApis().signIn((status, result) -> { }, "alice@example.com", "secret1");
            new RestfulApis().getDataSummary();
            // Baseline number before any selection.
            assertEquals("+12015550121", SessionManager2.INSTANCE.getProfileNumber());

            ActivityController<SmsSenderIdActivity> screen = Robolectric.buildActivity(SmsSenderIdActivity.class).setup();
            SmsSenderIdActivity activity = screen.get();
            // Drains tasks posted to the main looper so the list is filled before its rows are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            ListView ids = activity.findViewById(R.id.userIds);
            // Row 0 shows the check mark as the current id; row 1 does not.
            assertEquals(View.VISIBLE, ids.getAdapter().getView(0, null, ids).findViewById(R.id.caller_id_checked).getVisibility());
            assertEquals(View.GONE, ids.getAdapter().getView(1, null, ids).findViewById(R.id.caller_id_checked).getVisibility());
            ids.performItemClick(ids.getAdapter().getView(1, null, ids), 1, 1);
            assertEquals(ids.getAdapter().getCount(), ids.getCount());
            View progress = activity.findViewById(R.id.sync_progress);
            // Polls at most 200 times, 20 ms apart (about 4 s). It stops once the progress view
            // leaves VISIBLE, and the assertion below catches a timeout.
            for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            new RestfulApis().getDataSummary();
            assertEquals("+12015550101", SessionManager2.INSTANCE.getProfileNumber());
            screen.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            BackgroundWork.finish();
            backend.stop();
        }
    }
}
