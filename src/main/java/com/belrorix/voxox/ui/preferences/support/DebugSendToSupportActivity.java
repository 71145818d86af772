/*
 * Collects the user's description and turns debug logging off. It then sends a support email built
 * by SupportMailer from that text through a chooser. Whatever the chooser returns, onShareResult
 * moves on to DebugSubmittedActivity and finishes this screen.
 */
package com.belrorix.voxox.ui.preferences.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.belrorix.cloudphone.R;

import app.binding.DebugSendToSupportBinding;

import app.ui.SessionManager2;

import app.util.AppLog;
import app.util.DeviceInfo;
import app.util.DialogHelper;
import app.util.SupportMailer;
import window.WindowHelper;

public class DebugSendToSupportActivity extends SupportBaseActivity {

    private DebugSendToSupportBinding binding;

    /**
     * Registered in a field initializer because an ActivityResultLauncher must be registered
     * before the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> shareLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onShareResult);

    /**
     * The result code is not checked, so a cancelled share also leads to the submitted screen.
     */
    private void onShareResult(ActivityResult result) {
        startActivity(new Intent(this, DebugSubmittedActivity.class));
        finish();
    }

    /**
     * Debug logging is switched off before the email is built. Unlike disableDebugMode, this does
     * not call DebugSession.stop and does not finish the screen here.
     */
    private void sendReport() {
        // Turn debug mode off
        AppLog.debugEnabled = false;
        // Turn off the debug mode debug logs sending
        SessionManager2.INSTANCE.setDebugLoggingEnabled(false);

        final String inputValue = binding.userInput.getText().toString();

        Intent intent = new SupportMailer(inputValue).createIntent();
        launchChooser(intent, getString(R.string.title_complete_action_with));
    }

    /**
     * If the chooser cannot be resolved, the plain email intent is launched directly. If that
     * throws ActivityNotFoundException, msg is shown as a toast and onShareResult never runs, so
     * the screen stays open.
     */
    private void launchChooser(Intent intent, String msg) {
        Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.title_complete_action_with));
        if (DeviceInfo.isResolvable(chooser)) {
            shareLauncher.launch(chooser);
        } else {
            try {
                shareLauncher.launch(intent);
            } catch (ActivityNotFoundException ex) {
                DialogHelper.postLongToast(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DebugSendToSupportBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar.toolbarView);
        WindowHelper.applyToolbar(this, getSupportActionBar(), getString(R.string.pref_debug_and_qa));

        binding.sendToSupport.setOnClickListener(this::onSendClick);
        binding.continueDebugging.setOnClickListener(this::onCloseClick);
        binding.cancelDebugging.setOnClickListener(this::onTurnOffClick);
    }

    private void turnOffDebugMode() {
        disableDebugMode();
    }

    private void onSendClick(View v) {
        sendReport();
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onTurnOffClick(View v) {
        turnOffDebugMode();
    }
}
