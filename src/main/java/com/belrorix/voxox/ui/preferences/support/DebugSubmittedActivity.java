/*
 * Shows the debug-submitted confirmation under the support toolbar and closes when done is tapped.
 */
package com.belrorix.voxox.ui.preferences.support;

import android.os.Bundle;

import com.belrorix.cloudphone.R;

import app.binding.DebugSubmittedBinding;
import window.WindowHelper;

/**
 * Confirms that the debug report went to support; done closes the flow.
 */
public class DebugSubmittedActivity extends SupportBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugSubmittedBinding binding = DebugSubmittedBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The toolbar must be installed as the action bar first, or getSupportActionBar would
        // return null to applyToolbar.
        setSupportActionBar(binding.toolbar.toolbarView);
        WindowHelper.applyToolbar(this, getSupportActionBar(), getString(R.string.pref_debug_and_qa));

        binding.done.setOnClickListener(v -> finish());
    }
}
