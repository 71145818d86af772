/*
 * Checks, under Robolectric, that the advanced preferences screen shows "production" as its
 * environment and that tapping its misc entry starts WebViewActivity with the page address in the
 * "webUrl" extra.
 */
package com.belrorix.voxox.ui.preferences.qa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.ui.web.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvancedPreferencesActivityTest {

    @Test
    public void showsTheEnvironmentAndOpensTheMiscPageInTheWebView() throws Exception {
        // Installs WorkManager's test instance on the application before the activity is built, so
        // any work asked for during setup goes to it.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
        AdvancedPreferencesActivity activity = Robolectric.buildActivity(AdvancedPreferencesActivity.class).setup().get();
        assertEquals("production", ((TextView) activity.findViewById(R.id.AdvancedSettingsActivity_environment)).getText().toString());

        activity.findViewById(R.id.AdvancedSettingsActivity_misc).performClick();
        Intent started = null;
        // The start is polled up to 250 times at 20 ms, about five seconds, since it may arrive
        // after the click returns; started stays null if nothing came.
        for (int i = 0; i < 250 && started == null; i++) {
            Thread.sleep(20);
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://www.phoneapp.example", started.getStringExtra("webUrl"));
    }
}
