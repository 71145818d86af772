/*
 * Base class for the debug-mode screens. It supplies the shared steps that turn debug mode on or
 * off by changing the AppLog flag, the DebugSession and the session's debug-logging preference
 * together. It also maps home-up to back navigation. For New Relic it stores a Trace set through
 * _nr_setTrace and reports start and stop events to ApplicationStateMonitor.
 */
package com.belrorix.voxox.ui.preferences.support;

import android.view.MenuItem;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;
import com.belrorix.cloudphone.R;

import androidx.appcompat.app.AppCompatActivity;

import debug.DebugSession;

import app.ui.SessionManager2;

import app.util.AppLog;
import app.util.DeviceInfo;
import app.util.DialogHelper;

@Instrumented
public abstract class SupportBaseActivity extends AppCompatActivity implements TraceFieldInterface {

    /**
     * Shows a toast, then starts a DebugSession with the account name, plan, app name and version,
     * device id and user id, passing null as the last argument. Finishing closes only the current
     * screen, not earlier screens of the flow.
     */
    void enableDebugMode() {
        DialogHelper.postLongToast(R.string.info_debug_mode_enabled);

        // Start debug mode session
        SessionManager2 session = SessionManager2.INSTANCE;;
        String accountName = session.getAccountName(this);
        String planName = session.getPlanName(this);
        // Two session preferences are joined with a single space to form the app name and version
        // string.
        String appNameVersion = session.getPreference18(this) + " " + session.getPreference19(this);
        String devId = DeviceInfo.getDeviceId();
        String userId = session.getUserId(this);
        DebugSession.start(accountName, planName, appNameVersion, devId, userId, null);
        // Turn debug mode on
        AppLog.debugEnabled = true;
        // Turn on the debug mode debug logs sending
        session.setDebugLoggingEnabled(true);
        finish();
    }

    /**
     * Turn off debug mode
     */
    void disableDebugMode() {
        // Turn debug mode off
        AppLog.debugEnabled = false;
        // Stop debug mode session
        DebugSession.stop();
        // Turn off the debug mode debug logs sending
        SessionManager2.INSTANCE.setDebugLoggingEnabled(false);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set by the New Relic agent through _nr_setTrace.
     */
    public Trace trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            this.trace = trace;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start and stop of these screens is reported to ApplicationStateMonitor after the
        // framework's own lifecycle call.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
