/*
 * Hosts a ContactsListFragment in android.R.id.content and relays activity results and permission
 * callbacks around it. onCreate adds the fragment only when that container is empty, so recreating
 * the activity does not add a second one next to the restored one. onActivityResult forwards
 * results to the fragment's handleActivityResult when a fragment is present. Permission results go
 * through EasyPermissions to onPermissionsGranted and onPermissionsDenied. Denials are tracked and
 * lead to a settings dialog once a permission is permanently denied. A 5001 grant places a call
 * only when a last dialed number is stored.
 */
package com.belrorix.voxox.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.SessionManager2;
import com.belrorix.voxox.sip.SipCallsStateMachine;

import app.util.AnalyticsTracker;
import app.util.AppLog;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ContactsListActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    private static final String TAG = ContactsListActivity.class.getSimpleName();

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        // Logs the request code and how many permissions were denied.
        AppLog.logDebug(TAG, "onPermissionsDenied() :" + requestCode + ":" + permissions.size());
        for (String permission : permissions) {
            AnalyticsTracker analytics = AnalyticsTracker.getInstance();
            analytics.trackPermission(permission, false,
                    EasyPermissions.permissionPermanentlyDenied(ContactsListActivity.this, permission));
        }
        // After a permanent denial the system prompt will not appear again, so the app settings
        // dialog is the only way left to grant the permission.
        boolean neverAskAgain = EasyPermissions.somePermissionPermanentlyDenied(this, permissions);
        if (neverAskAgain) {
            // Show permission disabled dialog.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment in the content container is cast to ContactsListFragment. When one is
        // present, the result goes only to the fragment and the superclass handler is skipped.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (null == fragment) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            ContactsListFragment contactsListFragment = (ContactsListFragment) fragment;
            contactsListFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager manager = getSupportFragmentManager();
        Fragment existingFragment = manager.findFragmentById(android.R.id.content);
        // After recreation the fragment manager restores the previous fragment into this
        // container, so a new one is added only on a fresh start.
        if (existingFragment == null) {
            Fragment newFragment = new ContactsListFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(android.R.id.content, newFragment);
            transaction.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // EasyPermissions matches the result and calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, ContactsListActivity.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        AppLog.logDebug(TAG, "onPermissionsGranted() : permissions = " + permissions.toString());
        // A 5001 grant is passed to the SIP manager only when a number waits to be called (the
        // call confirm message, saved before the permission prompt); otherwise it is just logged.
        if (5001 == requestCode &&
                !TextUtils.isEmpty(SessionManager2.INSTANCE.getLastDialedNumber(ContactsListActivity.this))) {
            SipCallsStateMachine.INSTANCE.placeCallFromNumbers(ContactsListActivity.this, permissions);
        }
    }

}
