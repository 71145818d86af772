/*
 * Opening screen of the debug flow: its single button starts DebugStartActivity, and this screen
 * stays behind it on the back stack. Home-up navigation is handled by SupportBaseActivity.
 */
package com.belrorix.voxox.ui.preferences.support;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrorix.cloudphone.R;

import app.binding.DebugInfoBinding;

import window.WindowHelper;

public class DebugInfoActivity extends SupportBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugInfoBinding binding = DebugInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar.toolbarView);
        WindowHelper.applyToolbar(this, getSupportActionBar(), getString(R.string.pref_debug_and_qa));

        binding.startDebugging.setOnClickListener(this::openDebugStart);
    }

    private void openDebugStart(View v) {
        startActivity(new Intent(this, DebugStartActivity.class));
    }

}
