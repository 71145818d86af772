/*
 * Drives FcmMessagingListenerService with intents shaped the way Firebase delivers them. Each test
 * gets a reset database, synchronous WorkManager and its own BackendStub server. The tests check
 * several cases: a notification is posted under an id, a repeated push id is dropped, pushes while
 * logged out are ignored, a password-change event ends the session, and refreshed tokens queue
 * registration work that keeps the latest token without breaking signed-in requests.
 */
package com.belrorix.voxox.internal.pushnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.File;
import java.util.List;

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
import app.database.DatabaseManager;
import app.ui.SessionManager2;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class FcmMessagingListenerServiceTest {

    private BackendStub backend;
    private Context context;
    private FcmMessagingListenerService service;

    @Before
    public void startBackend() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Here the database is reset before each test rather than after.
        DatabaseManager.INSTANCE.resetDatabase(context);
        DatabaseManager.INSTANCE.setDatabaseClosed(false);
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        ServerUrls.setHost(context, backend.getHostAndPort());
        // create() returns a created service whose handleIntent the tests call directly.
        service = Robolectric.buildService(FcmMessagingListenerService.class).create().get();
    }

    @After
    public void stopBackend() throws InterruptedException {
        BackgroundWork.finish();
        backend.stop();
    }

    private void signIn() {
        new RestfulApis().signIn((status, result) -> { }, "alice@example.com", "secret1");
    }

    /** Hands a data message to the service the way Firebase does: the service makes the RemoteMessage. */
    private void push(final String... keysAndValues) {
        final Bundle data = new Bundle();
        // Arguments are read as key, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data));
    }

    /** Hands a refreshed token to the service the way Firebase does and lets the registration it queues run. */
    private void newToken(final String token) throws Exception {
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
        // Each queued registration item has its constraints marked met, so it runs at once on the
        // synchronous executor.
        for (WorkInfo work : WorkManager.getInstance(context).getWorkInfosForUniqueWork("CloudPhoneBackendRegistration").get()) {
            WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(work.getId());
        }
    }

    private Notification posted(final int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void smsPushFetchesTheHistoryAndPostsItsNotification() throws Exception {
        signIn();
        // The event push queues GetMessagesHistory work. Once its constraints are met and it runs,
        // a notification with id 110 exists.
        push("id", "17", "e", "EVENT_SMS");
        final List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("GetMessagesHistory").get();
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(work.get(0).getId());
        assertNotNull(posted(110));
    }

    @Test
    public void aRepeatedPushIsDropped() {
        signIn();
        // Both pushes share id 18. The posted text stays "first", so the second push neither
        // replaces the first nor posts again.
        push("id", "18", "m", "first");
        push("id", "18", "m", "second");
        assertEquals("first", posted(150).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aPushWhileLoggedOutIsDropped() {
        // Without a sign-in, nothing is posted under id 150.
        push("id", "19", "m", "hello");
        assertNull(posted(150));
    }

    @Test
    public void aPasswordChangeFromAnotherClientLogsOut() {
        signIn();
        push("id", "21", "e", "EVENT_PASSWORD_CHANGE");
        assertFalse(SessionManager2.INSTANCE.isUserLoggedIn(context));
    }

    @Test
    public void aRefreshedTokenIsRegisteredAndSignedInRequestsGoOn() throws Exception {
        signIn();
        newToken("token-1");
        newToken("token-2");
        // kept only once the server took the token
        assertEquals("token-2", SessionManager2.INSTANCE.getSavedCallerId(context));
        // After both refreshes, a history sync still returns true.
        assertTrue(new RestfulApis().syncMessageHistory());
    }
}
