/*
 * Offers three choices once debugging has begun. The user can go on to DebugSendToSupportActivity,
 * close this screen, or turn debug mode off through SupportBaseActivity.disableDebugMode. That
 * call clears the logging flags and finishes this screen.
 */
package com.belrorix.voxox.ui.preferences.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrorix.cloudphone.R;

import app.binding.ActivityDebugDoneBinding;

import window.WindowHelper;

public class DebugDoneActivity extends SupportBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityDebugDoneBinding binding = ActivityDebugDoneBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar.toolbarView);
        WindowHelper.applyToolbar(this, getSupportActionBar(), getString(R.string.pref_debug_and_qa));

        binding.continueDebuggingButton.setOnClickListener(this::openSendToSupport);
        binding.doneDebuggingButton.setOnClickListener(this::onCloseClick);
        binding.cancelDebuggingButton.setOnClickListener(this::onDisableDebugClick);
    }

    /**
     * This screen stays on the back stack, so backing out of the send screen returns here.
     */
    private void openSendToSupport(View v) {
        startActivity(new Intent(this, DebugSendToSupportActivity.class));
    }

    /**
     * Closing only finishes the screen; debug mode and the debug session stay active.
     */
    private void onCloseClick(View v) {
        finish();
    }

    private void onDisableDebugClick(View v) {
        disableDebugMode();
    }

}
