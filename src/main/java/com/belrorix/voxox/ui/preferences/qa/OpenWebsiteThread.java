/*
 * Opens WebViewActivity on a fixed address passed in the "webUrl" extra, using the
 * AdvancedPreferencesActivity given to the constructor both for the context and to start the
 * activity.
 */
package com.belrorix.voxox.ui.preferences.qa;

import android.content.Intent;

import com.belrorix.voxox.ui.web.WebViewActivity;

class OpenWebsiteThread extends Thread {

    final AdvancedPreferencesActivity activity;

    @Override
    public void run() {
        Intent intent = new Intent(activity.getApplicationContext(), WebViewActivity.class);
        intent.putExtra("webUrl", "http://www.phoneapp.example");
        activity.startActivity(intent);
    }

    OpenWebsiteThread(AdvancedPreferencesActivity activity) {
        this.activity = activity;
    }

}
