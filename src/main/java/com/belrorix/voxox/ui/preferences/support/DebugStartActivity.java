/*
 * Lets the user start or cancel debug mode. Both buttons delegate to SupportBaseActivity, where
 * enableDebugMode and disableDebugMode each change the logging state and then finish this screen.
 */
package com.belrorix.voxox.ui.preferences.support;

import android.os.Bundle;
import android.view.View;

import com.belrorix.cloudphone.R;

import app.binding.DebugStartBinding;

import window.WindowHelper;

public class DebugStartActivity extends SupportBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugStartBinding binding = DebugStartBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar.toolbarView);
        WindowHelper.applyToolbar(this, getSupportActionBar(), getString(R.string.pref_debug_and_qa));

        binding.startDebug.setOnClickListener(this::onEnableDebugClick);
        binding.cancelDebug.setOnClickListener(this::onDisableDebugClick);
    }

    private void onDisableDebugClick(View v) {
        disableDebugMode();
    }

    private void onEnableDebugClick(View v) {
        enableDebugMode();
    }

}
