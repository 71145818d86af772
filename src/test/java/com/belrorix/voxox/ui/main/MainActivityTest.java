/*
 * Robolectric tests that drive MainActivity from the package's launcher intent through onboarding,
 * sign-in, sign-out, notification intents and tab counters, against a BackendStub server seeded
 * from stubs/backend/data.txt. startBackend gives each test a fresh server and points the
 * server-host setting at it. stopBackend finishes background work, stops the server and resets the
 * database. Sign-in goes through the real UI: submitSignIn pages to the last onboarding page and
 * fills the SignInFragment, and signIn waits for the activity to start its successor, then builds
 * that successor as the logged-in screen. Replies and database writes arrive asynchronously, so
 * waitFor polls a condition while draining the main looper.
 */
package com.belrorix.voxox.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.ui.login.SignInFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.BackgroundWork;
import app.api.RestfulApis;
import app.binding.EnvironmentChooserBinding;
import app.database.DatabaseManager;
import app.ui.SessionManager;
import app.ui.SessionManager2;
import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        backend = new BackendStub(new File("stubs/backend/data.txt")).start(0);
        // the server-host setting, read as at the app's start
        SessionManager2.INSTANCE.setServerEnvironment(backend.getHostAndPort(), app);
        SessionManager2.INSTANCE.applyServerEnvironment(app);
    }

    @After
    public void stopBackend() throws InterruptedException {
        BackgroundWork.finish();
        backend.stop();
        DatabaseManager.INSTANCE.resetDatabase(app);
        // The closed flag is cleared after the reset so that the next test starts with it false.
        DatabaseManager.INSTANCE.setDatabaseClosed(false);
    }

    @Test
    public void launcherStartsLoggedOutOnTheOnboardingPager() {
        MainActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // A logged-out launch shows a four-page pager whose first page carries the first
        // onboarding title.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.onboarding_page_one_title),
                ((TextView) pager.findViewById(R.id.title)).getText().toString());
        // Jumps to the last page, index 3, without animation. The idle call then lets the pager
        // create that page's views, including the version text read below.
        pager.setCurrentItem(3, false);
        idle();
        assertEquals("Version 1.0 (1)", EnvironmentChooserBinding.bind(activity.findViewById(R.id.version)).version.getText().toString());
    }

    @Test
    public void signInWithTheSeededAccountOpensTheSections() throws Exception {
        MainActivity sections = signIn();
        assertTrue(SessionManager2.INSTANCE.isUserLoggedIn(app));
        assertEquals(3, ((TabLayout) sections.findViewById(R.id.sections)).getTabCount());
    }

    @Test
    public void emptyFieldAndWrongPasswordShowTheirErrors() throws Exception {
        MainActivity activity = launch();
        // The empty-password error is checked right after the click with no wait, so it must be
        // set on the main thread during the click itself.
        View screen = submitSignIn(activity, "alice@example.com", "");
        TextView info = screen.findViewById(R.id.info);
        assertEquals(app.getString(R.string.error_enter_password), info.getText().toString());

        ((EditText) screen.findViewById(R.id.password)).setText("wrong");
        screen.findViewById(R.id.submit).performClick();
        // A wrong password needs a server reply, so the test first waits until the info text
        // changes from the empty-password error. It then checks the sign-in error and that no next
        // activity was started.
        waitFor(() -> !info.getText().toString().equals(app.getString(R.string.error_enter_password)));
        assertEquals(app.getString(R.string.error_email_sign_in), info.getText().toString());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void signOutReturnsToTheOnboardingPager() throws Exception {
        MainActivity sections = signIn();
        SessionManager.INSTANCE.logoutIfRequired();
        Intent next = shadowOf(app).getNextStartedActivity();
        // The intent started by the logout is built into a new MainActivity, which must show the
        // pager and no section tabs.
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(loggedOut.findViewById(R.id.viewpager));
        assertNull(loggedOut.findViewById(R.id.sections));
    }

    @Test
    public void notificationIntentsOpenTheirSections() throws Exception {
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setAction("NewMessagesNotification")).setup();
        TabLayout tabs = controller.get().findViewById(R.id.sections);
        assertEquals(MainActivity.SECTION_MESSAGES, tabs.getSelectedTabPosition());

        // newIntent delivers a voicemail-notification action with startTab 1 to the running
        // activity. The test expects the history tab to be selected and the activity's intent to
        // be replaced, so getIntent returns the new extra.
        controller.newIntent(new Intent(app, MainActivity.class)
                .setAction("com.belrorix.voxox.ui.ActionManager.INTENT_ACTION_NEW_VOICEMAIL_NOTIFICATION")
                .putExtra("startTab", 1));
        assertEquals(MainActivity.SECTION_HISTORY, tabs.getSelectedTabPosition());
        assertEquals(1, controller.get().getIntent().getIntExtra("startTab", 0));

        // The call-log action must resolve to MainActivity through the manifest's intent filters.
        Intent missedCalls = new Intent("com.belrorix.cloudphone.phone.action.CALLLOG");
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(missedCalls, 0).activityInfo.name);
    }

    @Test
    public void messagesTabRowsShowTheirNumbers() throws Exception {
        signIn();
        // History is synced before the activity is built so that the messages tab has rows. The
        // check keeps only digits, so a display such as "+1 (201) 555-0133" still ends with
        // 2015550133.
        new RestfulApis().syncMessageHistory();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setAction("NewMessagesNotification")).setup().get();
        RecyclerView rows = activity.findViewById(R.id.messagesSummary);
        waitFor(() -> rows.getChildCount() > 0);
        TextView name = rows.getChildAt(0).findViewById(R.id.display_name);
        assertTrue(name.getText().toString().replaceAll("\\D", "").endsWith("2015550133"));
    }

    @Test
    public void tabCountersShowNewMissedCallsAndMessagesUntilSeen() throws Exception {
        MainActivity main = signIn();
        TabLayout tabs = main.findViewById(R.id.sections);
        tabs.selectTab(tabs.getTabAt(1));
        idle();
        // One missed incoming call is saved straight to the database and the message sync adds one
        // message. Both counters are read without waiting and must already show "1".
        DatabaseManager.INSTANCE.saveCalls(Collections.singletonList(new SimpleCall.SimpleCallBuilder().setUid("c-1")
                .setIncoming(true).setMissed(true).setFromAddress("+12015550133").setServerTimestamp(1000L).build2()));
        new RestfulApis().syncMessageHistory();
        assertEquals("1", counter(tabs, MainActivity.SECTION_HISTORY));
        assertEquals("1", counter(tabs, MainActivity.SECTION_MESSAGES));

        tabs.selectTab(tabs.getTabAt(MainActivity.SECTION_HISTORY));
        // Selecting the history tab clears its counter asynchronously, so the test waits for the
        // empty text.
        waitFor(() -> counter(tabs, MainActivity.SECTION_HISTORY).isEmpty());
        assertEquals("", counter(tabs, MainActivity.SECTION_HISTORY));
    }

    /**
     * Reads the counter text from the tab's custom view. The tab must have a custom view
     * containing new_items_counter.
     */
    private static String counter(TabLayout tabs, int section) {
        return ((TextView) tabs.getTabAt(section).getCustomView().findViewById(R.id.new_items_counter)).getText().toString();
    }

    private MainActivity launch() {
        // The launch intent is resolved from the package, checked to name MainActivity, and then
        // run through setup() so the activity is resumed and visible.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Signs in with the stand-in's seeded account and returns the launcher it reopens. */
    private MainActivity signIn() throws Exception {
        MainActivity activity = launch();
        submitSignIn(activity, "alice@example.com", "secret1");
        // A successful sign-in is recognised by the activity starting another one, not by a view
        // change. waitFor allows up to about 10 s for it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Pages to the login prompt, opens sign-in there and submits the credentials. */
    private View submitSignIn(MainActivity activity, String email, String password) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        idle();
        activity.findViewById(R.id.login).performClick();
        idle();
        View screen = null;
        // Takes the SignInFragment attached by the login click. When none is attached, screen
        // stays null and the next line throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SignInFragment) {
                screen = fragment.requireView();
            }
        }
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.submit).performClick();
        return screen;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 400 times, 25 ms apart (about 10 s), running pending main-looper tasks
        // between checks. On timeout it returns silently, leaving the next assertion to fail.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private static void idle() {
        // Under Robolectric's paused looper, posted tasks run only when the test idles the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
