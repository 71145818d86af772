/*
 * Drives outgoing and incoming call handling on the app side through a singleton enum. placeCall
 * formats the number, stores it as the last dialed number, and then checks permissions, a pending
 * first call and per-call setup. Only after those checks does dispatchOutgoingCall choose a direct
 * SIP call or a dial-through call over the mobile network. Dial-through runs a REST update on the
 * worker pool and posts the result to the main handler, which opens the system dialer. Other entry
 * points react to push and stop-ring events, hang up, redial and show in-call UI, reading call
 * state from SipCallsState and settings from SessionManager2.
 */
package com.belrorix.voxox.sip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.pushnotification.PushNotification;
import com.belrorix.voxox.ui.calling.FirstCallActivity;
import com.belrorix.voxox.ui.calling.MobileNumberRetrievalActivity;
import com.belrorix.voxox.ui.preferences.call.CallSetupPerCallActivity;

import java.util.List;

import app.api.RestfulApis;
import app.ui.ContactManager;
import app.ui.FeatureFlags;
import app.ui.SessionManager2;
import app.util.AnalyticsTracker;
import app.util.AnalyticsTracker.CallSource;
import app.util.AppLog;
import app.util.DeviceInfo;
import app.util.DialogHelper;
import app.util.PhoneNumbers;

import permissions.PermissionChecker;
import account.AccountManager;

/**
 * The single INSTANCE gives every caller the same lastPlaceCallTime, so the dial-through throttle
 * applies across all screens that place calls.
 */
public enum SipCallsStateMachine {
    INSTANCE;

    private static final String LOG_TAG = "SipCallsStateMachine";

    /**
     * Wall-clock time in milliseconds of the last accepted dial-through attempt; it starts at 0,
     * so the first attempt passes the 5000 ms check.
     */
    private long lastPlaceCallTime;


    /**
     * A pinned callee goes straight to SIP without the emptiness check. Otherwise an empty callee
     * is only logged, and a non-empty one uses dial-through when cell calling is enabled and
     * direct SIP when it is not.
     */
    private void dispatchOutgoingCall(Activity activity, String callee, boolean isPinned) {
        if (isPinned) {
            placeDirectSipCall(activity, callee);
        } else if (!TextUtils.isEmpty(callee)) {
            if (SessionManager2.INSTANCE.isCellCallEnabled()) {
                placeDialThroughCall(activity, callee);
            } else {
                placeDirectSipCall(activity, callee);
            }
        } else {
            AppLog.logError(LOG_TAG, "Error while making outgoing call");
        }
    }

    /**
     * The user's mobile number is required; without it the retrieval screen opens instead and no
     * call is placed.
     */
    private void placeDialThroughCall(Activity activity, String destDid) {
        SessionManager2 session = SessionManager2.INSTANCE;
        String userMobileNumber = session.getUserMobileNumber();

        if (!TextUtils.isEmpty(userMobileNumber)) {
            long placeCallAttemptTime = System.currentTimeMillis();
            // Attempts within 5000 ms of the last accepted one are dropped with no message.
            // Example: last accepted at 100000 and new attempt at 103000 gives 3000, not above
            // 5000, so nothing happens; at 105001 it proceeds and becomes the new reference time.
            if (((placeCallAttemptTime - lastPlaceCallTime)) > 5000) {
                lastPlaceCallTime = placeCallAttemptTime;

                String callerId = session.getPhoneNumber(activity);
                // The caller ID is formatted to E.164 using the upper-cased value of
                // getLastPhoneNumber as the region code; an empty result is treated as failure and
                // only produces a toast and a warning.
                String e164Callerid = PhoneNumbers.getE164Number(callerId, session.getLastPhoneNumber().toUpperCase());

                if (!TextUtils.isEmpty(e164Callerid)) {
                    startDialThroughCall(e164Callerid, userMobileNumber, destDid);
                } else {
                    DialogHelper.postLongToast("Can't place call with caller id " + callerId);
                    AppLog.logWarning(LOG_TAG, "userRequestToPlaceCall() : using dial-trough call service. Error cloudPhone-CallerId = " + callerId +
                                    ", user mobile number = " + userMobileNumber +
                                    ", destDid = " + destDid);
                }
            }
        } else {
            // show UI to collect user's mobile number
            startMobileNumberRetrieval(activity);
        }
    }


    /**
     * When createOutgoingCall returns null, nothing is sent and no UI opens; otherwise the service
     * is asked to dial with the call's dummy id and the in-call screen is shown.
     */
    private void placeDirectSipCall(Activity activity, String callee) {
        SipCall call = SipCallsState.INSTANCE.createOutgoingCall(callee);
        if (call != null) {
            final int dummyCallId = call.getCallInfo().getDummyId();
            SipServiceCommands.makeCall(activity, dummyCallId, callee);
            openInCallUi(activity);
        }
    }

    /**
     * Shows the connecting toast on the calling thread, then moves the REST request onto the app
     * worker pool.
     */
    private void startDialThroughCall(String e164CallerId, String userMobileNumber, String destDid) {
        DialogHelper.postLongToast(R.string.info_connecting);
        VoxoxApp.getInstance().getWorkerPool().execute(() ->
                dialThroughInBackground(userMobileNumber, e164CallerId, destDid)
        );
    }

    /**
     * Runs on the main thread. On success it dials the E.164 caller ID with ACTION_CALL; NEW_TASK
     * is required because the application object, not an Activity, starts it.
     */
    private static void launchSystemDialer(final boolean success, String e164CallerId) {
        if (success) {
            // dial the caller id number through the system dialer
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + e164CallerId));
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VoxoxApp.getInstance().startActivity(callIntent);
        } else {
            DialogHelper.postLongToast(R.string.error_place_call_failed_retry);
        }
    }

    /**
     * Runs on a worker thread and sends the mobile number, caller ID and destination to the
     * server. It then posts the boolean result to the main handler so the dialer or toast is
     * handled there.
     */
    private static void dialThroughInBackground(String userMobileNumber, String e164CallerId, String destDid) {
        final boolean response = new RestfulApis().updateUserField(userMobileNumber, e164CallerId, destDid);

        VoxoxApp.getInstance().getMainHandler().post(() -> launchSystemDialer(response, e164CallerId));
    }


    /**
     * Place call with a number or an extension. A number is formatted to E.164 with the app settings region.
     */
    private void placeCall(Activity activity, String phoneNumber) {
        if (activity == null) {
            return;
        }

        AppLog.logDebug(LOG_TAG, "placeCall() : " + phoneNumber);

        // A pinned number is treated as an extension and kept exactly as dialed; any other number
        // is tried as E.164 with the region from getLastPhoneNumber.
        boolean isExtension = ContactManager.INSTANCE.isPinned(phoneNumber);

        if (!isExtension) {
            String regionIsoCode = SessionManager2.INSTANCE.getLastPhoneNumber();
            AppLog.logDebug(LOG_TAG, "placeCall() : app settings region = " + regionIsoCode);

            String e164 = PhoneNumbers.getE164Number(phoneNumber, regionIsoCode);

            // When formatting fails, the original text is kept and the call still goes ahead with
            // it.
            if (!TextUtils.isEmpty(e164)) {
                AppLog.logDebug(LOG_TAG, "placeCall() : E.164 number = " + e164);
                phoneNumber = e164;
            } else {
                AppLog.logDebug(LOG_TAG, "placeCall() : can't format " + phoneNumber + " to an E.164 number using " + regionIsoCode + " iso code");
            }
        } else {
            AppLog.logDebug(LOG_TAG, "placeCall() : extension = " + phoneNumber);
        }


        // save last phone of call
        SessionManager2 session = SessionManager2.INSTANCE;
        // The number is stored before any check, already formatted, so placeCallFromNumbers,
        // placeCallWithStoredNumber and redialLastNumber can read it back later.
        session.setLastDialedNumber(activity, phoneNumber);

        // Checks run in order and only the first match acts: missing permissions, pending first
        // call, per-call setup, then dispatch. The two middle checks are skipped when FeatureFlags
        // reports a restriction. 5001 is the request code the permission result returns with.
        if (!PermissionChecker.hasPermissions(activity, AccountManager.getRequiredPermissions())) {
            AppLog.logDebug(LOG_TAG, "placeCall() : no permissions!");
            PermissionChecker.requestPermissions(activity,
                    VoxoxApp.getInstance().getString(R.string.info_rational_calls_permissions),
                    5001, AccountManager.getRequiredPermissions());
        } else if (session.isFirstCallPending(activity) && FeatureFlags.INSTANCE.isNotRestricted()) {
            launchFirstCall(activity);
        } else if (session.isPerCallSetupEnabled() && FeatureFlags.INSTANCE.isNotRestricted()) {
            startPerCallSetup(activity);
        } else {
            dispatchOutgoingCall(activity, phoneNumber, isExtension);
        }
    }


    /**
     * While any call is tracked, only ringing is stopped through the service; with none tracked,
     * the SIP service itself is stopped.
     */
    public void onStopRingEvent(Context context, String httpListenerId) {
        SipCallsState callsState = SipCallsState.INSTANCE;

        if (!callsState.hasNoCalls()) {
            AppLog.logDebug(LOG_TAG, "stopRingEventReceived() : a call is in progress, send stopRing() command. httpListenerId = " + httpListenerId);
            SipServiceCommands.stopRing(context, httpListenerId);
        } else {
            AppLog.logDebug(LOG_TAG, "stopRingEventReceived() : call to (re)stop service. sip-calls-state is empty. " + " httpListenerId = " + httpListenerId);
            // stop service
            Intent intent = new Intent(context, SipService.class);
            context.stopService(intent);
        }
    }


    /**
     * An established session, if present, gets a decline command by its listener id; after that,
     * at least one confirmed call triggers ensureSipServiceStarted.
     */
    public void refreshCallNotifications() {
        VoxoxApp app = VoxoxApp.getInstance();
        SipCallsState callsState = SipCallsState.INSTANCE;

        SipCallSession callSession = callsState.getEstablishedSession();
        if (callSession != null) {
            SipServiceCommands.userDeclineCall(app, callSession.getHttpListenerId());
        }

        if (callsState.countConfirmed() > 0) {
            ensureSipServiceStarted(app);
        }
    }

    /**
     * Hang Up the call
     */
    public void hangUpCall(Context context, SipCallSession callSession) {
        if (callSession.getCallId() == -1) {
            callSession.setCallId(-1);
        }
        // Statistics are requested before the hang-up command, both keyed by the same call id, and
        // the dummy id is sent along with the hang-up.
        SipServiceCommands.callStatistics(context, callSession.getCallId());
        SipServiceCommands.hangUpCall(context, callSession.getCallId(), callSession.getDummyId());
    }

    public void placeCallWithListener(Activity activity, final String phoneNumber, final CallSource callerSource) {
        // The call start is recorded in analytics before placeCall, so it is counted even when
        // placeCall returns on a null activity or stops at a permission or setup check.
        AnalyticsTracker.getInstance().beginVoiceCall(false, phoneNumber, callerSource);

        placeCall(activity, phoneNumber);
    }

    public void placeCallFromNumbers(Activity activity, List<String> permissions) {
        // Each permission in the list is reported to analytics before the call resumes; an empty
        // list just resumes the call.
        for (String permission : permissions) {
            AnalyticsTracker.getInstance().trackPermission(permission, true, false);
        }

        SessionManager2 session = SessionManager2.INSTANCE;
        // Re-reads the number saved by placeCall before the permission prompt, so the call
        // resumes once permissions are granted.
        String phoneNumber = session.getLastDialedNumber(activity);

        placeCall(activity, phoneNumber);
    }

    public void ensureSipServiceStarted(Context context) {
        SipCallsState callsState = SipCallsState.INSTANCE;

        // Audio routing is requested only while a call is tracked, but the ended broadcast is sent
        // in both cases.
        if (!callsState.hasNoCalls()) {
            SipServiceCommands.audioRouting(context);
        }
        callsState.broadcastEnded(context);
    }


    public void stopSipServiceIfIdle(Context context) {
        // The SIP stack is stopped only when SipCallsState reports an active outgoing call;
        // otherwise nothing is sent.
        if (SipCallsState.INSTANCE.hasOutgoingActive()) {
            // stop SIP stack
            SipServiceCommands.stopStack(context);
        }
    }


    /**
     * Bypasses placeCall, so there is no E.164 formatting, permission check, first-call or
     * per-call-setup step and no analytics. It relies on the number placeCall stored earlier; an
     * empty stored number does nothing.
     */
    public void redialLastNumber(Activity activity) {
        SessionManager2 session = SessionManager2.INSTANCE;

        String phoneNumber = session.getLastDialedNumber(activity);
        if (!TextUtils.isEmpty(phoneNumber)) {
            boolean isPinned = ContactManager.INSTANCE.isPinned(phoneNumber);
            dispatchOutgoingCall(activity, phoneNumber, isPinned);
        }
    }


    public void placeCallWithStoredNumber(Activity activity) {
        SessionManager2 session = SessionManager2.INSTANCE;
        String phoneNumber = session.getLastDialedNumber(activity);
        // With no stored number nothing happens and the first-call flag stays set.
        if (!TextUtils.isEmpty(phoneNumber)) {
            // The first call flag is cleared before placeCall, so the call is not sent back to
            // FirstCallActivity again.
            session.clearFirstCallPending(activity);

            placeCall(activity, phoneNumber);
        }
    }

    public void setInCallBubbleVisible(boolean visible) {
        Context context = VoxoxApp.getInstance();
        // The bubble command is sent only while calls exist and the app may draw overlays; the
        // application context is used, so no Activity is needed.
        if (isSipReady() && isOverlayPermitted(context)) {
            SipServiceCommands.incallBubble(context, visible);
        }
    }

    /**
     * NEW_TASK allows starting from a non-Activity context; SINGLE_TOP reuses the screen if it is
     * already on top.
     */
    public void launchFirstCall(Context context) {
        Intent intent = new Intent(context, FirstCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    /**
     * The Push notification sent by the server
     */
    public void onPushCallEvent(Context context, PushNotification pushCall) {
        // check if system state and permissions are consitent with call operation
       boolean isRegistered = !SessionManager2.INSTANCE.getRememberMe();

        // Proceeds only when getRememberMe returns false and the required permissions are granted;
        // otherwise the push is dropped without logging.
        if (isRegistered && PermissionChecker.hasPermissions(context, AccountManager.getRequiredPermissions())) {
            AppLog.logDebug(LOG_TAG, "pushCallEventReceived() : " + pushCall.toString());

            SipCallsState callsState = SipCallsState.INSTANCE;
            // SipCallsState decides from the push's listener id whether another inbound call may
            // be added; a refused push is only logged.
            if (callsState.canAcceptInboundCall(pushCall.getHttpListenerId())) {
                AppLog.logDebug(LOG_TAG, "pushCallEventReceived() : accept new inbound call");

                // create new call
                SipCall sipCall = callsState.createIncomingCall(pushCall);
                // The service is told about the push only if a call record was actually created.
                if (sipCall != null) {
                    SipServiceCommands.sipPushCallReceived(context, pushCall);
                }
            } else {
                AppLog.logDebug(LOG_TAG, "pushCallEventReceived() : ignore inbound call");
            }
        }
    }

    public void showInCallScreen(Context context) {
        // This is the opposite of setInCallBubbleVisible: the in-call screen opens only when no overlay
        // is available.
        if(isSipReady() && !isOverlayPermitted(context)) {
            // setPackage limits this implicit action to components of this app.
            Intent intent = new Intent("com.belrorix.cloudphone.phone.action.INCALL");
            intent.setPackage(context.getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    public void startMobileNumberRetrieval(Context context) {
        // show UI to collect user's mobile number
        Intent intent = new Intent(context, MobileNumberRetrievalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    void startPerCallSetup(Context context) {
        Intent intent = new Intent(context, CallSetupPerCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }


    /**
     * Opens after a direct SIP call starts; unlike showInCallScreen it ignores overlay permission
     * and adds NEW_TASK.
     */
    void openInCallUi(Context context) {
        Intent inCallIntent = new Intent("com.belrorix.cloudphone.phone.action.INCALL");
        inCallIntent.setPackage(context.getPackageName());
        inCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(inCallIntent);
    }


    private boolean isSipReady() {
        // Reports ready whenever SipCallsState reports calls; both the bubble and the in-call
        // screen depend on it.
        return SipCallsState.INSTANCE.hasCalls();
    }


    public boolean isOverlayPermitted(Context context) {
        // Requires both device support and the user's draw-over-other-apps permission.
        return DeviceInfo.isOverlayCapable() && android.provider.Settings.canDrawOverlays(context);
    }
}
