package com.belrorix.voxox.ui.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.ui.preferences.call.CountrySelectionActivity;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.SessionManager2;

@RunWith(RobolectricTestRunner.class)
public class MobileNumberRetrievalActivityTest {

    @Before
    public void setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @Test
    public void refusesAnInvalidNumberAndStoresAValidOneInE164() {
        MobileNumberRetrievalActivity activity = Robolectric.buildActivity(MobileNumberRetrievalActivity.class).setup().get();
        activity.findViewById(R.id.MobileNumberRetrieval_country_flag).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CountrySelectionActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SELECTED_COUNTRY", "US"));

        EditText number = activity.findViewById(R.id.MobileNumberRetrieval_mobile_number);
        number.setText("555");
        activity.findViewById(R.id.MobileNumberRetrieval_save_mobile_number).performClick();
        assertFalse(activity.isFinishing());

        number.setText("(201) 555-0123");
        activity.findViewById(R.id.MobileNumberRetrieval_save_mobile_number).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("+12015550123", SessionManager2.INSTANCE.getPreference1512());
    }
}
