/*
 * Robolectric tests of the debug screens. Starting debug sets the static AppLog.debugEnabled flag
 * and finishes the start screen, and cancelling on the send-to-support screen clears it. After
 * signing in and loading the data summary from a local backend server, the support mail's text
 * carries the plan name.
 */
package com.belrorix.voxox.ui.preferences.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.belrorix.cloudphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.BackgroundWork;
import app.api.RestfulApis;
import app.api.ServerUrls;
import app.util.AppLog;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class DebugModeTest {

    @Test
    public void startTurnsDebugOnAndCancelInSendToSupportTurnsItOff() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        // The flag is reset first, so the assertion after the click shows that the click set it.
        AppLog.debugEnabled = false;
        DebugStartActivity start = Robolectric.buildActivity(DebugStartActivity.class).setup().get();
        start.findViewById(R.id.start_debug).performClick();
        assertTrue(AppLog.debugEnabled);
        assertTrue(start.isFinishing());

        DebugSendToSupportActivity send = Robolectric.buildActivity(DebugSendToSupportActivity.class).setup().get();
        send.findViewById(R.id.cancel_debugging).performClick();
        assertFalse(AppLog.debugEnabled);
    }

    @Test
    public void supportMailNamesThePlanOfTheDataSummary() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        // Port 0 lets the server take a free loopback port; setHost then points the app's requests
        // at that host and port.
        BackendStub backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        try {
            ServerUrls.setHost(RuntimeEnvironment.getApplication(), backend.getHostAndPort());
            new RestfulApis().signIn((status, result) -> assertTrue(status), "alice@example.com", "secret1");
            // The summary is fetched, and must succeed, before the activity is built, since the
            // mail checked below is expected to name its plan.
            assertTrue(new RestfulApis().getDataSummary());

            DebugSendToSupportActivity send = Robolectric.buildActivity(DebugSendToSupportActivity.class).setup().get();
            send.findViewById(R.id.send_to_support).performClick();
            // With no mail app on the device the mail itself starts, without a chooser.
            Intent mail = shadowOf(send).getNextStartedActivity();
            // The plan is matched with a newline on each side, so "Plan: Standard" must be a whole
            // line of the mail text.
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\nPlan: Standard\n"));
        } finally {
            // Runs in finally, so background work is ended and the server stopped even when an
            // assertion above fails.
            BackgroundWork.finish();
            backend.stop();
        }
    }
}
