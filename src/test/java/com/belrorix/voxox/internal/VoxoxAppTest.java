/*
 * Checks VoxoxApp's foreground tracking. Starting the first activity marks the app foreground and
 * enqueues one CheckApiVersion work. Pausing and stopping that activity marks it background and
 * drops the phone number entry put into the data store beforehand.
 */
package com.belrorix.voxox.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.belrorix.voxox.internal.datatypes.PhoneNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = VoxoxApp.class)
public class VoxoxAppTest {

    @Test
    public void firstActivityStartQueuesTheApiVersionCheckAndBackgroundingClearsTheCache() throws Exception {
        VoxoxApp app = (VoxoxApp) RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());

        // The entry is added before any activity starts, so its later absence can only come from
        // going to the background.
        app.getDataStore().put("+15550100", new PhoneNumber.PhoneNumberBuilder().setNormalizedNumber("+15550100").build());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

        assertTrue(app.isAppForeground());
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("CheckApiVersion").get();
        assertEquals(1, infos.size());

        // The activity is paused and stopped but not destroyed.
        controller.pause().stop();
        assertFalse(app.isAppForeground());
        assertEquals(null, app.getDataStore().get("+15550100"));
    }
}
