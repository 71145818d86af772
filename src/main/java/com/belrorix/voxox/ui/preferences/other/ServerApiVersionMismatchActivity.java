package com.belrorix.voxox.ui.preferences.other;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.belrorix.cloudphone.R;

import app.util.DialogHelper;

/**
 * Shown when the server's API version does not match the app's: offers the update, and either
 * choice finishes this screen.
 */
public class ServerApiVersionMismatchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_api_version_mismatch);
        // The dialog is shown from onCreate, so it comes back whenever the activity is recreated.
        DialogHelper.showServerApiVersionMismatchDialog(this);
    }
}
