/*
 * Covers two screens on the way to a first cellular call. The first test picks a country through
 * the selection screen's result, then saves a too-short number and a formatted one. It checks that
 * only the formatted number closes the screen and is stored in E.164 form. The second test signs
 * in against the stub, sets the session values FirstCallActivity reads, confirms its dialog and
 * polls until an ACTION_CALL intent is started.
 */
package com.belrorix.voxox.ui.calling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import account.AccountManager;
import app.BackgroundWork;
import app.api.RestfulApis;
import app.api.ServerUrls;

import app.ui.SessionManager2;
import backend.BackendStub;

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
        // The flag click must open CountrySelectionActivity for a result; returning US sets the
        // country that the numbers below are parsed against.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CountrySelectionActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("SELECTED_COUNTRY", "US"));

        EditText number = activity.findViewById(R.id.MobileNumberRetrieval_mobile_number);
        number.setText("555");
        activity.findViewById(R.id.MobileNumberRetrieval_save_mobile_number).performClick();
        // Three digits are refused, so the screen stays open.
        assertFalse(activity.isFinishing());

        number.setText("(201) 555-0123");
        activity.findViewById(R.id.MobileNumberRetrieval_save_mobile_number).performClick();
        assertTrue(activity.isFinishing());
        // With country US, (201) 555-0123 is stored as +1 followed by its ten digits.
        assertEquals("+12015550123", SessionManager2.INSTANCE.getUserMobileNumber());
    }

    @Test
    public void firstCallOverCellConfirmsTheNumberAndDialsThrough() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendStub backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        ServerUrls.setHost(app, backend.getHostAndPort());
        new RestfulApis().signIn((status, result) -> assertTrue(status), "alice@example.com", "secret1");
        assertTrue(new RestfulApis().getDataSummary());
        shadowOf(app).grantPermissions(AccountManager.getRequiredPermissions());
        // Session state this flow relies on: the feature turned on, a stored mobile number, and
        // the last dialed number, which the confirmation dialog must show.
        SessionManager2.INSTANCE.setFeatureEnabled(true);
        SessionManager2.INSTANCE.setUserMobileNumber("+12015550101");
        SessionManager2.INSTANCE.setLastDialedNumber(app, "+12015550133");

        FirstCallActivity activity = Robolectric.buildActivity(FirstCallActivity.class).setup().get();
        activity.findViewById(R.id.FirstCall_submit_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("+12015550133", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent dialer = null;
        // Polls for up to 250 rounds of 20 ms, about five seconds, idling the main looper each
        // round so posted work can start the dialer.
        for (int i = 0; i < 250 && dialer == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialer = shadowOf(app).getNextStartedActivity();
        }
        // The stub is stopped before the asserts, so a failing assert does not leave it running.
        BackgroundWork.finish();
        backend.stop();
        assertEquals(Intent.ACTION_CALL, dialer.getAction());
        assertEquals("tel:+12015550121", dialer.getDataString());
    }
}
