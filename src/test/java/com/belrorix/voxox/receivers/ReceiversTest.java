/*
 * Drives two broadcast receivers directly under Robolectric and checks what each leaves behind:
 * one unique SyncAll work entry after boot, and a read status in the local database after the
 * notification's mark-as-read action. Before every test, setup starts a BackendStub, points the
 * REST client at it and signs in. After every test, teardown finishes background work, stops the
 * stub and resets the database.
 */
package com.belrorix.voxox.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.belrorix.voxox.internal.datatypes.Message2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.BackgroundWork;
import app.api.RestfulApis;
import app.api.ServerUrls;
import app.database.DatabaseManager;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private BackendStub backend;
    private Context context;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The synchronous executor runs enqueued work on the calling thread, so a WorkManager
        // query made right after onReceive already sees it.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        // The stub's host must be set before sign-in so that the sign-in request goes to it.
        ServerUrls.setHost(context, backend.getHostAndPort());
        // The callback ignores the result; the tests depend only on the session this call stores.
        new RestfulApis().signIn((status, result) -> { }, "alice@example.com", "secret1");
    }

    @After
    public void stopBackend() throws InterruptedException {
        BackgroundWork.finish();
        backend.stop();
        DatabaseManager.INSTANCE.resetDatabase(context);
        DatabaseManager.INSTANCE.setDatabaseClosed(false);
    }

    @Test
    public void bootWithASessionRestartsIt() throws Exception {
        new BootCompletedBroadcastReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Exactly one entry under the unique name shows that the receiver scheduled the sync once.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosForUniqueWork("SyncAll").get().size());
    }

    @Test
    public void markAsReadFromTheNotificationMarksTheMessageRead() {
        // Pulls message history from the stub first, so message 5001 is in the database before the
        // receiver marks it.
        new RestfulApis().syncMessageHistory();
        final Intent intent = new Intent(context, MarkAsReadBroadcastReceiver.class)
                .putStringArrayListExtra("NotificationSmsMessageId", new ArrayList<>(Arrays.asList("5001")));
        new MarkAsReadBroadcastReceiver().onReceive(context, intent);
        assertEquals(Message2.Status.READ_LOCALLY, DatabaseManager.INSTANCE.getMessageStatus("5001", Message2.MessageType.SMS));
    }
}
