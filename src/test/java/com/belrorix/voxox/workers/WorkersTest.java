/*
 * Robolectric tests of the background workers and of the launcher's version check, run against a
 * local backend server. Each test starts with the server on a free port, the app pointed at it and
 * a seeded user signed in. Each ends with background work finished, the server stopped and the
 * database reset, so no rows carry over. Workers are run directly and their Result compared; the
 * check queued by launching MainActivity runs once the test driver marks its constraints met.
 */
package com.belrorix.voxox.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.Worker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.belrorix.voxox.ui.main.MainActivity;
import com.belrorix.voxox.ui.preferences.other.ServerApiVersionMismatchActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.BackgroundWork;
import app.api.RestfulApis;
import app.api.ServerUrls;
import app.database.DatabaseManager;
import app.ui.SessionManager2;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {

    /**
     * The version test replaces it with a server on another seed, so teardown stops whichever one
     * is current.
     */
    private BackendStub backend;
    private Context context;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        ServerUrls.setHost(context, backend.getHostAndPort());
        new RestfulApis().signIn((status, result) -> assertTrue(status), "alice@example.com", "secret1");
    }

    @After
    public void stopBackend() throws InterruptedException {
        BackgroundWork.finish();
        backend.stop();
        DatabaseManager.INSTANCE.resetDatabase(context);
        DatabaseManager.INSTANCE.setDatabaseClosed(false);
    }

    /**
     * doWork runs on the calling thread and returns the worker's Result directly; the executor is
     * only what the worker is given as its background executor.
     */
    private Result run(final Class<? extends Worker> worker, final Data data) {
        return TestWorkerBuilder.from(context, worker, Executors.newSingleThreadExecutor()).setInputData(data).build().doWork();
    }

    @Test
    public void getCallsHistoryStoresTheServersCalls() {
        assertEquals(Result.success(), run(GetCallsHistoryWorker.class, Data.EMPTY));
        assertEquals(2, DatabaseManager.INSTANCE.getCallCursor(null, 0).getCount());
    }

    @Test
    public void getCallsHistoryPostsANewMissedCallWhoseTapOpensTheHistory() {
        // Signs in again as a second seeded user, whose history is expected to hold a new missed
        // call.
        new RestfulApis().signIn((status, result) -> assertTrue(status), "bob@example.com", "secret2");
        assertEquals(Result.success(), run(GetCallsHistoryWorker.class, Data.EMPTY));
        // The missed-call notification is expected under id 3; if none was posted there,
        // getNotification gives null and the next line fails.
        Notification missed = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
        Intent tap = shadowOf(missed.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), context.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void getCallsHistoryRetriesWhenTheServerIsDown() {
        backend.stop();
        // With the server stopped no connection can be made, and the worker must ask for a retry
        // rather than report failure.
        assertEquals(Result.retry(), run(GetCallsHistoryWorker.class, Data.EMPTY));
    }

    @Test
    public void launcherChecksTheAppVersionWithTheServer() throws Exception {
        // Stores a failed check first, so reading it as matched after the launch shows the check
        // ran and wrote its answer.
        SessionManager2.INSTANCE.saveApiVersionCheck(context, false, 0L);
        launch().pause().stop();
        assertTrue(SessionManager2.INSTANCE.isServerApiVersionMatched(context));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a server whose oldest supported version is newer than the app's
        backend.stop();
        File seed = File.createTempFile("seed", ".txt");
        // Raises the appversion record from 1 to 2. BackendStub keeps that value as the oldest
        // supported app version, and getInitOptions answers any lower appVersion with the
        // version-mismatch code.
        Files.writeString(seed.toPath(), Files.readString(Path.of("stubs/backend/data.txt")).replace("appversion\t1", "appversion\t2"));
        backend = new BackendStub(seed).start(0);
        ServerUrls.setHost(context, backend.getHostAndPort());
        // Stores a matched result this time, so the false read below can only come from the new
        // check.
        SessionManager2.INSTANCE.saveApiVersionCheck(context, true, 0L);
        launch();
        assertFalse(SessionManager2.INSTANCE.isServerApiVersionMatched(context));
        assertEquals(ServerApiVersionMismatchActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the launcher with the network up, so the version check it queues runs. */
    private ActivityController<MainActivity> launch() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // The check is unique work named "CheckApiVersion". Each unfinished entry has its
        // constraints marked met so the test WorkManager runs it, while entries finished by an
        // earlier launch in the same test are skipped.
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosForUniqueWork("CheckApiVersion").get()) {
            if (!info.getState().isFinished()) {
                WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(info.getId());
            }
        }
        return controller;
    }
}
