package com.belrorix.voxox.ui.preferences.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.belrorix.cloudphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppLog;

@RunWith(RobolectricTestRunner.class)
public class DebugModeTest {

    @Test
    public void startTurnsDebugOnAndCancelInSendToSupportTurnsItOff() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        AppLog.debugEnabled = false;
        DebugStartActivity start = Robolectric.buildActivity(DebugStartActivity.class).setup().get();
        start.findViewById(R.id.start_debug).performClick();
        assertTrue(AppLog.debugEnabled);
        assertTrue(start.isFinishing());

        DebugSendToSupportActivity send = Robolectric.buildActivity(DebugSendToSupportActivity.class).setup().get();
        send.findViewById(R.id.cancel_debugging).performClick();
        assertFalse(AppLog.debugEnabled);
    }
}
