package com.belrorix.voxox.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.sip.SipCallsStateMachine;
import com.belrorix.voxox.ui.login.BaseLoginFragment;
import com.belrorix.voxox.ui.login.ForgotPasswordFragment;
import com.belrorix.voxox.ui.login.LoginUtils;
import com.belrorix.voxox.ui.login.SignInFragment;
import com.belrorix.voxox.ui.contacts.ContactsListFragment;
import com.belrorix.voxox.ui.messages.MessagesSummaryFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import app.adapter.MainPagerAdapter;
import app.api.ServerUrls;
import app.binding.SplashscreenBinding;
import app.binding.TabBinding;
import app.database.DatabaseManager;
import app.ui.CallHistoryManager;
import app.ui.SessionManager2;
import app.voicemail.CallHistoryFragment;
import app.voicemail.VoicemailListener;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The launcher. Logged out it shows the onboarding pager, whose last page is the login prompt;
 * logged in it shows the app's sections and opens the one a notification intent names. The Calls
 * and Messages tabs count their new missed calls and new inbound messages.
 */
public class MainActivity extends AppCompatActivity
        implements BaseLoginFragment.LoginListener, EasyPermissions.PermissionCallbacks {

    /** Section tabs, in order; history tabs read the intent's int extra "startTab" themselves. */
    static final int SECTION_HISTORY = 0;
    static final int SECTION_MESSAGES = 2;
    private static final int[] SECTION_TITLES = {R.string.section_history, R.string.section_contacts,
            R.string.section_messages};

    private TabLayout sections;
    private final TabBinding[] tabs = new TabBinding[SECTION_TITLES.length];

    private final VoicemailListener counters = new VoicemailListener() {
        @Override
        public void onDataChanged() {
            runOnUiThread(MainActivity.this::showCounters);
        }

        @Override
        public void onEnabledChanged(boolean enabled) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("com.belrorix.voxox.ui.logout", false)
                || !SessionManager2.INSTANCE.isUserLoggedIn(this)) {
            SplashscreenBinding binding = SplashscreenBinding.inflate(getLayoutInflater());
            setContentView(binding.getRoot());
            binding.viewPager.setAdapter(new MainPagerAdapter(this));
            return;
        }
        setContentView(R.layout.activity_main);
        sections = findViewById(R.id.sections);
        sections.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                showSection(tab.getPosition());
            }
        });
        for (int i = 0; i < SECTION_TITLES.length; i++) {
            tabs[i] = TabBinding.inflate(getLayoutInflater(), sections, false);
            tabs[i].text.setText(SECTION_TITLES[i]);
            sections.addTab(sections.newTab().setCustomView(tabs[i].getRoot()));
        }
        DatabaseManager.INSTANCE.addListener(counters);
        openSection(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sections != null) {
            showCounters();
        }
    }

    @Override
    protected void onDestroy() {
        DatabaseManager.INSTANCE.removeListener(counters);
        super.onDestroy();
    }

    private void showCounters() {
        showCounter(tabs[SECTION_HISTORY], CallHistoryManager.INSTANCE.getNewCount());
        showCounter(tabs[SECTION_MESSAGES], DatabaseManager.INSTANCE.countUnreadInboundMessages());
    }

    private static void showCounter(TabBinding tab, int count) {
        tab.newItemsCounter.setText(count > 0 ? String.valueOf(count) : "");
        tab.newItemsCounter.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (sections != null) {
            openSection(intent);
        }
    }

    private void openSection(Intent intent) {
        String action = String.valueOf(intent.getAction());
        switch (action) {
            case "NewMessagesNotification":
                sections.selectTab(sections.getTabAt(SECTION_MESSAGES));
                break;
            case "com.belrorix.voxox.ui.ActionManager.INTENT_ACTION_NEW_RECORDED_CALL_NOTIFICATION":
            case "com.belrorix.voxox.ui.ActionManager.INTENT_ACTION_NEW_VOICEMAIL_NOTIFICATION":
            case "com.belrorix.cloudphone.phone.action.CALLLOG":
                sections.selectTab(sections.getTabAt(SECTION_HISTORY));
                break;
            default:
                break;
        }
    }

    /** Puts the section's screen under the tabs; the history opens on the intent's "startTab". */
    private void showSection(int position) {
        Fragment section;
        if (SECTION_HISTORY == position) {
            section = CallHistoryFragment.newInstance(getIntent().getIntExtra("startTab", 0));
        } else if (SECTION_MESSAGES == position) {
            section = new MessagesSummaryFragment();
        } else {
            section = new ContactsListFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.section_container, section).commit();
    }

    @Override
    public void onSignInClicked() {
        showLoginScreen(new SignInFragment());
    }

    @Override
    public void onForgotPasswordClicked() {
        showLoginScreen(new ForgotPasswordFragment());
    }

    @Override
    public void onSignUpClicked() {
        LoginUtils.launchBrowserForSignUp(this, ServerUrls.getPlansUrl());
    }

    private void showLoginScreen(Fragment screen) {
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, screen)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        if (5001 == requestCode) {
            SipCallsStateMachine.INSTANCE.placeCallFromNumbers(this, permissions);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
    }
}
