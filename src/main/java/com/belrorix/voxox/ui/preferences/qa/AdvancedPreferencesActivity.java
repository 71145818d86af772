/*
 * Shows a QA screen with the account, the server environment, and buttons for log email, the
 * server trace id, ringtone playback, IP version and a web page. Ringtone playback runs on the
 * inner RingtonesThread. The ringtonesThread field serves both as the on/off state for the button
 * and as the handle used to interrupt playback. When the thread ends, it clears the field and
 * resets the button colour on the UI thread. The trace id dialog reads and writes SessionManager2,
 * and the web button hands off to OpenWebsiteThread.
 */
package com.belrorix.voxox.ui.preferences.qa;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;

import base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.RingtonePlayer;
import app.ui.SessionManager2;

import app.util.AppHelper;
import app.util.AppLog;
import app.util.DialogHelper;
import util.IntentChooser;
import app.util.NetworkUtils;
import app.util.SupportMailer;

public class AdvancedPreferencesActivity extends BaseActivity {

    /**
     * Null means no ringtones are playing. toggleRingtones sets and clears it on the UI thread,
     * and the thread itself sets it back to null when it ends.
     */
    private RingtonesThread ringtonesThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_preferences);

        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.ic_action_back);
                actionBar.setTitle(getString(R.string.action_advanced_preferences));
            }
        }

        {
            TextView view = findViewById(R.id.AdvancedSettingsActivity_account_sip_ip_value);
            // The account field is filled from the session's account email.
            String sipIpPort = SessionManager2.INSTANCE.getAccountEmail();
            view.setText(sipIpPort);

            view = findViewById(R.id.AdvancedSettingsActivity_environment);
            String environment = SessionManager2.INSTANCE.getServerEnvironment(this);
            // TextUtils.isEmpty treats both null and "" as unset, and both cases display
            // "production".
            if (!TextUtils.isEmpty(environment)) {
                view.setText(environment);
            } else {
                view.setText("production");
            }

            Button button = findViewById(R.id.AdvancedSettingsActivity_email_log_files);
            button.setOnClickListener(this::onEmailLogFilesClick);

            button = findViewById(R.id.AdvancedSettingsActivity_set_traceId);
            button.setOnClickListener(this::onSetTraceIdClick);

            Button ringtonesButton = findViewById(R.id.AdvancedSettingsActivity_play_ringtones);
            ringtonesButton.setOnClickListener((View v) -> toggleRingtones(ringtonesButton, v));

            button = findViewById(R.id.AdvancedSettingsActivity_ip_version);
            button.setOnClickListener(AdvancedPreferencesActivity::onIpVersionClick);

            button = findViewById(R.id.AdvancedSettingsActivity_misc);
            button.setOnClickListener(this::onMiscClick);
        }

        AppHelper.applyStatusBarColor(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onSetTraceIdClick(View v) {
        showTraceIdDialog();
    }

    private void onEmailLogFilesClick(View view) {
        IntentChooser.launchChooser(this, new SupportMailer().createIntent(), getString(R.string.title_choose_email_account));
    }

    /**
     * The first tap starts the thread and highlights the button. The next tap restores the colour,
     * interrupts the thread and clears the field, so a third tap starts a fresh run from the first
     * ringtone.
     */
    private void toggleRingtones(Button button, View v) {
        if (ringtonesThread == null) {

            // Highlight the button while the ringtones play
            button.setBackgroundColor(ContextCompat.getColor(this, R.color.buttonSecondary));

            // Start the thread
            ringtonesThread = new RingtonesThread();
            ringtonesThread.start();
        } else {

            // Restore the button color
            button.setBackgroundColor(ContextCompat.getColor(this, R.color.buttonPrimary));

            // Stop the thread
            ringtonesThread.interrupt();
            ringtonesThread = null;
        }
    }

    /**
     * Plays each ringtone from RingtonePlayer in list order for five seconds, so three ringtones
     * take about fifteen seconds. It then clears the field and restores the button.
     */
    private class RingtonesThread extends Thread {

        @Override
        public void run() {
            RingtonePlayer ringtonePlayer = new RingtonePlayer();
            try {
                final JSONArray ringtones = ringtonePlayer.getRingtones();
                // With an empty list nothing plays, and the thread goes straight to the reset at
                // the end.
                if (ringtones.length() > 0) {
                    for (int index = 0; index < ringtones.length(); index++) {
                        final JSONObject ringtone = ringtones.getJSONObject(index);
                        String ringtoneName = ringtone.getString("ringtoneName");
                        String ringtoneUri = ringtone.getString("ringtoneUri");
                        AppLog.logDebug(AdvancedPreferencesActivity.class.getSimpleName(),
                                "mRingtonesThread.run() : start --> Name = " + ringtoneName +
                                        ", uri = " + ringtoneUri);
                        ringtonePlayer.playRingtone(ringtoneUri);
                        try {
                            // The interrupt sent by toggleRingtones is received in this sleep;
                            // that is what ends playback early.
                            Thread.sleep(5000);

                        } catch (InterruptedException ie) {

                            // The current ringtone is stopped before leaving the loop so the sound
                            // does not continue after the user turns playback off.
                            ringtonePlayer.stopRingtone();
                            AppLog.logDebug(AdvancedPreferencesActivity.class.getSimpleName(),
                                    "mRingtonesThread.run() : InterruptedException Name = " + ringtoneName);
                            break;

                        }
                        ringtonePlayer.stopRingtone();
                        AppLog.logDebug(AdvancedPreferencesActivity.class.getSimpleName(),
                                "mRingtonesThread.run() : stop --| Name = " + ringtoneName);
                    } // for

                } // if
            } catch (JSONException e) {
            }
            // This is reached after a full run, an interrupt or a JSONException, so the next tap
            // always sees null and starts a new thread.
            ringtonesThread = null;
            {
                // View changes must happen on the UI thread, so the colour reset is posted there
                // instead of being run on this background thread.
                AdvancedPreferencesActivity.this.runOnUiThread(this::resetRingtoneButton);
            }
        }

        /**
         * The button is looked up again by id because this method runs on the UI thread some time
         * after the thread started; the colour is resolved through the application instance.
         */
        private void resetRingtoneButton() {
            View view = findViewById(R.id.AdvancedSettingsActivity_play_ringtones);
            view.setBackgroundColor(ContextCompat.getColor(VoxoxApp.getInstance(), R.color.buttonPrimary));
        }

    }

    private static void onIpVersionClick(View v) {
        // Converts NetworkUtils' current IP version to a string and passes it to
        // DialogHelper.noOp.
        String ipVersion = NetworkUtils.getIpVersion().toString();
        DialogHelper.noOp(ipVersion);
    }

    private void onMiscClick(View v) {
        new OpenWebsiteThread(this).start();
    }

    /**
     * Stores the text exactly as typed, so clearing the field and pressing OK saves an empty trace
     * id.
     */
    private static void saveTraceId(EditText input, DialogInterface dialog, int which) {
        String value = input.getText().toString();
        SessionManager2.INSTANCE.setServerTraceId(VoxoxApp.getInstance(), value);
    }

    /**
     * The dialog opens with the stored trace id already filled in. OK saves the edited text
     * through saveTraceId, and Cancel leaves the stored value unchanged.
     */
    private void showTraceIdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Server API traceId");

        // Set up the input
        final EditText input = new EditText(this);
        // Plain text input
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        String value = SessionManager2.INSTANCE.getServerTraceId(this);
        input.setText(value);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", (dialog, which) -> saveTraceId(input, dialog, which));
        builder.setNegativeButton("Cancel", AdvancedPreferencesActivity::cancelDialog);

        builder.show();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
