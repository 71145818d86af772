/*
 * Runs SIP calls as a foreground service. A CallEventReceiver reacts to call state, transaction
 * and outgoing-call events by stopping tones, opening the in-call UI, refreshing the notification
 * and calling onCallChanged. onCallChanged resumes held calls, declines extra calls, sends pending
 * accept or voicemail requests and broadcasts the new state. Commands arrive through
 * onStartCommand and go to SipServiceCommandHandler on the worker thread from WorkerService. The
 * package-level methods let that handler ring, time out, hold and hang up calls. Call data lives
 * in the shared SipCallsState singleton and in a static SipUserAgent. Audio focus changes put the
 * primary call on hold or resume it. A draggable overlay bubble shows call progress. The service
 * asks TRACKER to stop it once no calls remain.
 */
package com.belrorix.voxox.sip;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.media.AudioAttributesCompat;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.internal.mediamanager.AudioRouter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import account.AccountManager;
import app.audio.AudioFocusController;
import app.audio.AudioFocusRequest;
import display.CallDisplayUtils;
import app.domain.CallContact;
import app.ui.ContactManager;
import app.ui.NotificationsGenerator;
import media.MediaResources;
import network.NetworkMonitor;
import permissions.PermissionChecker;
import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.PhoneNumbers;
import app.util.Ringer;

/**
 * Listens to NetworkMonitor so a confirmed call can be re-invited after the device connects to
 * Wi-Fi or mobile data.
 */
public class SipService extends WorkerService implements NetworkMonitor.NetworkListener {

    /**
     * Every path that finds no calls left goes through TRACKER.requestStop rather than stopping
     * the service directly. onCreate marks the service started here and onDestroy resets it.
     */
    public static final ServiceStopGuard TRACKER = new ServiceStopGuard(SipService.class);

    /**
     * Sentinel for "no specific call". handleOutgoingCall treats only IDs greater than this as
     * real call IDs.
     */
    public static int noCallId = -1;

    /**
     * Process-wide call state shared with the command handler and the state machine. onDestroy
     * clears it.
     */
    private final SipCallsState callManager = SipCallsState.INSTANCE;
    /**
     * Static, so one user agent and its account outlive any single service instance. findCall,
     * toggleCallHold and onTaskRemoved all read calls from its account.
     */
    private static final SipUserAgent callRegistry = new SipUserAgent();

    private SipServiceCommandHandler callController;
    /**
     * One timer carries ring-timeout tasks for all incoming calls. cancelRingTimer discards it,
     * and scheduleRingTimeout creates it again on demand.
     */
    private Timer ringTimer;

    private Ringer ringtone;
    private AudioRouter mediaManager;
    private boolean stopped;

    /**
     * Created in onCreate. requestAudioFocus checks it first and asks for focus only when it is
     * not already held.
     */
    private AudioFocusController audioFocus;

    /**
     * Guarded by the synchronized showBubble and hideBubble, so the overlay is added or removed at
     * most once per transition.
     */
    private boolean bubbleShown;
    private WindowManager windowManager;
    private View bubbleView;
    private Chronometer elapsedTimer;
    private TextView statusText;

    /**
     * Call events from the SIP stack arrive here after registerReceiver in onCreate. Each handler
     * ends in onCallChanged, so hold, decline and accept logic runs for every event.
     */
    private final CallEventReceiver callListener = new CallEventReceiver()
    {
        @Override
        public void handleCallState(int callId, int state)
        {
            super.handleCallState(callId, state);

            AppLog.logDebug("SipService", "onCallState() : call id = " + callId + ", state = " + state);

            SipCall sipCall = callManager.findByCallId(callId);
            if (sipCall != null) {
                SipCallSession session = sipCall.getCallInfo();
                if (session != null) {
                    switch (state) {
                        // Stops whichever tone belongs to the call's direction: ringback for
                        // outgoing calls, the ringtone for incoming ones.
                        case 5: {
                            if (session.isOutgoing()) {
                                SipServiceCommands.stopRingBack(SipService.this);
                            } else {
                                SipService.this.ringtone.stop();
                            }
                        }
                        break;

                        // disconnected
                        case 6:
                        {
                            if (session.isOutgoing()) {
                                SipServiceCommands.stopRingBack(SipService.this);
                            } else {
                                SipService.this.ringtone.stop();
                            }
                            // Duration is computed on the elapsedRealtime clock and truncated to
                            // whole seconds. A start time of 10000 ms and a current time of 75500
                            // ms give 65 seconds. A start time of 0 means the call never started,
                            // so it is reported as 0.
                            int callDuration  = 0;
                            if(session.getStartTime() > 0L){
                                callDuration = (int) TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime() - session.getStartTime());
                            }
                            AnalyticsTracker.getInstance().trackVoiceCall(callDuration, 0f, true);
                        }
                        break;
                    }

                    // Uses the session's stored state, not the event's state argument. For states
                    // 1, 3, 4 and 5 the in-call UI opens, but only while the call is not yet
                    // answered.
                    int callState = session.getCallState();
                    if (callState == 1
                            || callState == 3
                            || callState == 4
                            || callState == 5
                        ) {
                        if (!sipCall.isAnswered()) {
                            SipCallsStateMachine.INSTANCE.openInCallUi(SipService.this);
                        }
                    }
                }
            }
            // Runs even when no SipCall matches the ID, so the notification and the stop check
            // still follow every event.
            SipService.this.updateNotification();
            SipService.this.onCallChanged(callId);
        }

        @Override
        public void handleCallTsxState(int callId, int state)
        {
            super.handleCallTsxState(callId, state);

            AppLog.logDebug("SipService", "onCallTsxState() : call id = " + callId + ", state = " + state);

            SipService.this.onCallChanged(callId);
        }

        @Override
        public void handleOutgoingCall(int callId, int dummyCallId, String toNumber) {
            super.handleOutgoingCall(callId, dummyCallId, toNumber);

            // handle outgoing call
            SipCall sipCall = null;
            // Event IDs above -1 are real call IDs. Otherwise a dummy ID of 0 or more is used to
            // find a call placed before a real ID existed. When neither is set, no call is looked
            // up.
            if (callId > noCallId) {
                sipCall = SipService.this.callManager.findByCallId(callId);
            } else if (dummyCallId > -1) {
                sipCall = SipService.this.callManager.findByDummyId(dummyCallId);
            }
            if (sipCall != null) {
                // An idle session at this point means the outgoing call did not proceed, so the
                // tone is stopped and a zero-length failed call is tracked.
                if (sipCall.getCallInfo().isIdle()) {
                    SipService.this.ringtone.stop();
                    AnalyticsTracker.getInstance().trackVoiceCall(0, 0f, false);
                }
            }
            SipService.this.onCallChanged(callId);
        }
    };


    /**
     * Kept as a field so every focus request registers the same listener instance.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener =
            focusChange -> onAudioFocusChanged(focusChange);

    /**
     * Works out the caller name for the ongoing-call notification from the primary call.
     * Conference calls list all participants. An empty number shows the unknown caller ID text.
     * With contacts permission and at least one dialable character, the name is the matched
     * contact's best number, or else the formatted number. Any empty result falls back to the
     * unknown-name text, which is also kept when permission is missing.
     */
    void updateNotification() {
        SipCall currentCall = callManager.findPrimaryCall();
        String contact = getString(R.string.contact_unknown_name);
        if (currentCall != null) {
            if(currentCall.isConference()) {
                ArrayList<CallContact> callContacts = new ArrayList<>();
                callManager.collectCallContacts(callContacts);
                contact = CallDisplayUtils.formatCallerNames(callContacts, SipService.this);
            } else {
                String number = currentCall.getPhoneNumber();
                if (TextUtils.isEmpty(number)) {
                    contact = getString(R.string.unknown_caller_id);
                } else {
                    if (PermissionChecker.hasPermission(VoxoxApp.getInstance(), AccountManager.getRequiredPermission())) {
                        String readablePhoneNumber = PhoneNumbers.removeNonDialChars(number);
                        if (!TextUtils.isEmpty(readablePhoneNumber)) {
                            PhoneNumber foundContact = ContactManager.INSTANCE.lookupPhoneNumber(number);
                            if (foundContact != null) {
                                contact = foundContact.getBestNumber();
                            } else {
                                contact = PhoneNumbers.formatForDisplay(readablePhoneNumber);
                            }
                            if (TextUtils.isEmpty(contact)) {
                                contact = getString(R.string.contact_unknown_name);
                            }
                        }
                    }
                }
            }
            // The notification is reposted only while the primary call is active. Otherwise the
            // current foreground notification stays as it is.
            if (currentCall.getCallInfo().isActive()) {
                startForeground(2, new NotificationsGenerator().buildOngoingCallNotification(SipService.this, contact));
            }
        }
    }

    /**
     * Flag is cleared before the view is removed, so a repeated call does nothing.
     */
    private synchronized void hideBubble() {
        if (bubbleShown) {
            bubbleShown = false;
            if (bubbleView != null) {
                windowManager.removeView(bubbleView);
                bubbleView = null;
            }
        }
    }

    /**
     * Only incoming calls stop the ringtone here, and only once declined, unanswered or ongoing.
     * Outgoing calls and other states leave the ringtone playing.
     */
    private void stopRingIfNeeded(SipCall sipCall) {
        if (sipCall != null) {
            SipCallSession session = sipCall.getCallInfo();
            if (session.isIncomingCall() && (session.isDeclined() || session.isNotAnswered() || session.isOngoing())) {
                ringtone.stop();
            }
        }
    }

    /**
     * Acts only on a confirmed primary call and toggles hold only when the hold state differs from
     * the wanted one. A GAIN while already off hold does nothing, and so does LOST while already
     * held. The gain state is set before toggleCallHold, which reads it after a resume.
     */
    private void handleFocusChange(SipCall.GainState state) {
        SipCall sipCall = callManager.findPrimaryCall();
        if (sipCall != null) {
            SipCallSession session = sipCall.getCallInfo();
            if (session.isConfirmed()) {
                if (SipCall.GainState.GAIN == state) {
                    if (session.isOnHold()) {
                        sipCall.setGainState(SipCall.GainState.GAIN);
                        // resume call
                        toggleCallHold(session.getCallId());
                    }
                } else {
                    if (!session.isOnHold()) {
                        sipCall.setGainState(SipCall.GainState.LOST);
                        // pause call
                        toggleCallHold(session.getCallId());
                    }
                }
            }
        }
    }

    /**
     * The bubble only changes while it is shown. A confirmed call shows a running chronometer. An
     * active but unconfirmed call shows a status text instead.
     */
    private void updateBubble(SipCall sipCall) {
        if (bubbleShown && sipCall != null) {
            SipCallSession session = sipCall.getCallInfo();
            if (session.isConfirmed()) {
                // The session start time sits on the elapsedRealtime clock that Chronometer bases
                // use, so the timer shows the same elapsed time as the call-duration calculation.
                elapsedTimer.setBase(session.getStartTime());
                elapsedTimer.start();
                elapsedTimer.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
            } else if (session.isActive()) {
                elapsedTimer.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                if (session.isIncomingCall()) {
                    statusText.setText(R.string.info_call_state_incoming);
                } else if (session.isOngoing()) {
                    statusText.setText(R.string.info_call_state_ringing);
                }
            }
        }
    }

    /**
     * Ringing starts only after audio focus is granted. Without focus it returns false, and no
     * ringtone, timeout or UI happens. State is broadcast first, then the tone is chosen, then the
     * timeout is scheduled, then the UI opens.
     */
    boolean startIncomingCall(SipCall sipCall) {
        if (requestAudioFocus()) {
            notifyCallChanged(SipService.noCallId);
            updateRingtone();
            scheduleRingTimeout(sipCall);
            SipCallsStateMachine.INSTANCE.openInCallUi(SipService.this);
            return true;
        }
        return false;
    }

    private void releaseAudioFocus() {
        if (audioFocus != null) {
            audioFocus.abandonFocus();
        }
    }

    /**
     * Parses the ring timeout in milliseconds, with a 12000 floor of 5000. "3000" becomes 5000,
     * "20000" stays 20000. An empty or null string gives 12000, and so does a non-number such as
     * "abc", through NumberFormatException.
     */
    private int adjustRingDuration(String ringDuration) {
        AppLog.logDebug("SipService", "adjustRingDuration() : ring duration = " + ringDuration);
        int duration = 12000;
        try {
            if (!TextUtils.isEmpty(ringDuration)) {
                duration = Integer.parseInt(ringDuration);
                if (duration < 5000) {
                    duration = 5000;
                }
            } else {
                AppLog.logWarning("SipService", "adjustRingDuration() : ring time duration set to = " + duration);
            }
        } catch (NumberFormatException e) {
            AppLog.logWarning("SipService", "adjustRingDuration() : NumberFormatException! ring time duration set to = " + duration);
        }
        return duration;
    }

    /**
     * Shared cleanup for ignored, timed-out and remotely ended incoming calls. It stops the ring
     * for the given call, drops every pending ring timeout and asks for a stop once no calls are
     * left. A null call still cancels the timer and runs the stop check.
     */
    private void cleanIncomingCallResources(SipCall sipCall) {
        AppLog.logDebug("SipService", "cleanIncomingCallResources() : called");
        if (sipCall != null) {
            AppLog.logDebug("SipService", "cleanIncomingCallResources() : callId = " + sipCall.getCallInfo().getCallId() + ", httpListenerId = " + sipCall.getHttpListenerId());
            stopRingIfNeeded(sipCall);
        }
        cancelRingTimer();
        if (!callManager.hasCalls()) {
            TRACKER.requestStop(this);
        }
    }

    /**
     * A cancelled java.util.Timer cannot schedule new tasks, so the field is nulled to make
     * scheduleRingTimeout build a new one.
     */
    private void cancelRingTimer() {
        if (ringTimer != null) {
            ringTimer.cancel();
            ringTimer.purge();
            ringTimer = null;
        }
    }

    /**
     * TYPE_APPLICATION_OVERLAY exists only from Android O. The bubble is added once, only with
     * overlay permission and at least one call, at the top-start corner 100 pixels down. It is not
     * focusable, so touches outside it reach the app underneath.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private synchronized void showBubble() {
        if (!bubbleShown && SipCallsStateMachine.INSTANCE.isOverlayPermitted(this)
                && callManager.hasCalls()) {
            bubbleShown = true;
            bubbleView = View.inflate(this, R.layout.widget_incall_bubble, null);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = 0;
            params.y = 100;
            windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.addView(bubbleView, params);
                View root = bubbleView.findViewById(R.id.SipService_incall_bubble_root_container);
                // The listener gets the same params object that was added to the window, so moving
                // it updates this view's layout.
                root.setOnTouchListener(new BubbleTouchListener(params));
                elapsedTimer = bubbleView.findViewById(R.id.SipService_incall_bubble_elapsed_time);
                statusText = bubbleView.findViewById(R.id.SipService_incall_bubble_status_text);
                updateBubble(callManager.findPrimaryCall());
            }
        }
    }

    /**
     * Drags the bubble with the finger and opens the in-call UI on a short tap. Offsets are
     * measured in raw screen coordinates from the ACTION_DOWN position. Pressing at x 200 with
     * params.x at 0 and moving to x 260 sets params.x to 60.
     */
    private final class BubbleTouchListener implements View.OnTouchListener {
        private int initialX;
        private int initialY;
        private float touchX;
        private float touchY;
        long downTime = 0;
        long upTime = 0;
        final WindowManager.LayoutParams params;

        BubbleTouchListener(WindowManager.LayoutParams params) {
            this.params = params;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    initialX = params.x;
                    initialY = params.y;
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_UP: {
                    int xDiff = (int) (event.getRawX() - touchX);
                    int yDiff = (int) (event.getRawY() - touchY);
                    // A release within 10 pixels of the press on both axes counts as a click. A
                    // press moved 15 pixels sideways counts as a drag and does nothing on release.
                    if (Math.abs(xDiff) < 10 && Math.abs(yDiff) < 10) { // barely moved, treat as a click
                        upTime = System.currentTimeMillis();
                        long pressDuration = upTime - downTime;
                        // Only presses shorter than 300 ms open the in-call UI. Longer presses
                        // within the move limit still report a click but open nothing.
                        if (pressDuration < 300) { // short tap
                            if (SipService.this.callManager.hasCalls()) {
                                SipCallsStateMachine.INSTANCE.openInCallUi(SipService.this);
                            }
                        }

                        // report the click
                        v.performClick();
                    }
                    return true;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (bubbleView != null) {
                        params.x = initialX + (int) (event.getRawX() - touchX);
                        params.y = initialY + (int) (event.getRawY() - touchY);
                        windowManager.updateViewLayout(bubbleView, params);
                    }
                    return true;
                }
            }
            // Other actions, such as ACTION_CANCEL, are not consumed.
            return false;
        }
    }

    /**
     * Returns null when the user agent has no account, so callers must handle a missing call.
     */
    private PjCall findCall(int callId) {
        SipAccount account = callRegistry.getAccount();
        return (account == null) ? null : account.getCall(callId);
    }

    /**
     * Reacts to any change of one call. It first resumes a held call if needed, then stops the
     * service when no calls remain, or declines the established call when more than two are
     * active. Otherwise it sends a pending accept or voicemail request for a confirmed call. It
     * always ends by broadcasting the state for callId.
     */
    private void onCallChanged(int callId)
    {
        // With a single active call left, toggle hold on the held call
        if (!callManager.hasActiveMedia(callId)) {
            SipCallSession sessionHeld = null;
            SipCall onHoldActive = callManager.findOnHoldActive();
            if(onHoldActive != null)
                sessionHeld = onHoldActive.getCallInfo();

            // With three calls, one held, this does not fire. It fires when the held call is the
            // only remaining active one.
            if (sessionHeld != null && callManager.countActiveCalls() == 1) {
                SipServiceCommands.callToggleHold(this, sessionHeld.getCallId());
            }
        }

        // These branches exclude each other. With three active calls the established session is
        // declined, and accept or voicemail handling waits for a later change.
        if (!callManager.hasCalls()) {
            TRACKER.requestStop(this);
        } else if (callManager.countActiveCalls() > 2) {
            // Decline if we have more than 2 active calls
            SipCallSession established = callManager.getEstablishedSession();
            if (established != null) {
                SipServiceCommands.userDeclineCall(SipService.this, established.getHttpListenerId());
            }
        } else {
            SipCall sipCall = callManager.findByCallId(callId);
            if (sipCall != null) {
                SipCallSession session = sipCall.getCallInfo();
                if (session != null) {

                    // The pending requests are sent only once the call is confirmed. A request set
                    // earlier waits for the event that reports the confirmed state.
                    if (session.isConfirmed()) {

                        if ( sipCall.isAcceptCallPending() )
                        {
                            // We have a confirmed inbound call that the user has accepted, so go ahead and send "accept_call"
                            AppLog.logDebug("SipService", "We have a CONFIRMED Call that the user has accepted, so go ahead and send ACCEPT_CALL to the Server.");

                            // If this is a Push call that we accepted, send the "accept_call" message
                            String pushId = sipCall.getHttpListenerId();
                            // Without a listener ID the request is not sent, and the pending flag
                            // stays as the call holds it.
                            if ( !TextUtils.isEmpty(pushId)) {
                                SipServiceCommands.acceptConnectCall(this, pushId);
                            }
                        }
                        else if ( sipCall.isSendToVmPending() )
                        {
                            AppLog.logDebug("SipService", "We have a CONFIRMED Call that the user has asked to eavesdrop to, so go ahead and send SEND_TO_VM to the Server.");

                            // If this is a Push call that we want to eavesdrop, send the "send_to_vm" message
                            String pushId = sipCall.getHttpListenerId();
                            if ( !TextUtils.isEmpty(pushId)) {
                                SipServiceCommands.sendToVmConnectCall(this, pushId);
                            }
                        }
                    }
                }
            }
        }

        notifyCallChanged(callId);
    }

    /**
     * Both permanent and transient loss count as LOST. Every gain variant counts as GAIN. Other
     * values, such as AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, are ignored.
     */
    private void onAudioFocusChanged(int focusState)
    {
        // Hold the call when focus is lost, resume it when focus is gained again.
        switch(focusState)
        {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                handleFocusChange(SipCall.GainState.LOST);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                handleFocusChange(SipCall.GainState.GAIN);
                break;
        }
    }

    /**
     * Runs on the Timer's background thread, not the worker thread, and carries the listener ID of
     * the call it was scheduled for.
     */
    private final class RingTimerTask extends TimerTask {

        private final String listenerId;

        RingTimerTask(String listenerId) {
            this.listenerId = listenerId;
        }

        @Override
        public void run() { SipService.this.onRingTimeout(listenerId);
        }
    }

    /**
     * Everything the command handler and call listener use is built before the call receiver and
     * network listener are registered, so early events find these fields set. super.onCreate first
     * takes the wake lock and starts the worker thread.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        TRACKER.markStarted(this);

        audioFocus = new AudioFocusController();
        this.mediaManager = new AudioRouter(this);
        this.callController = new SipServiceCommandHandler(this, callRegistry, mediaManager);
        this.ringtone = new Ringer();

        // register for call events
        callListener.registerReceiver();
        NetworkMonitor.INSTANCE.registerListener(this);
    }

    @Override
    public void onDestroy()
    {
        // super.onDestroy runs first and quits the worker thread and releases the wake lock before
        // the SIP resources below are freed.
        super.onDestroy();

        AppLog.logDebug("SipService", "onDestroy() : called");

        // Call state is cleared before the account is released and before the receiver is
        // unregistered.
        callManager.clearCalls();
        releaseAudioFocus();

        NetworkMonitor.INSTANCE.unregisterListener(this);
        cancelRingTimer();
        callRegistry.releaseAccount();

        // unregister call events receiver
        callListener.unregisterReceiver();

        // release ringtone
        ringtone.release();
        // clean up media devices
        mediaManager.cleanup(this);
        // cleanup bubble
        hideBubble();

        markStopped();

        MediaResources.INSTANCE.release();
        // Passing true removes the ongoing-call notification together with the foreground state.
        stopForeground(true);
        TRACKER.reset();
    }

    /**
     * startForeground is called on every command, before the intent is handled, so the service is
     * foreground from its first command. From Android Q it declares the phone-call foreground
     * type. The notification starts with a null contact, which updateNotification later fills in.
     */
    @SuppressLint("InlinedApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            startForeground(2, new NotificationsGenerator().buildOngoingCallNotification(SipService.this, null), ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        }
        else
            startForeground(2, new NotificationsGenerator().buildOngoingCallNotification(SipService.this, null));

        if (intent != null) {
            // An intent that consumeIncallBubble reports as consumed is handled right away and not
            // queued. All others run on the worker thread in arrival order.
            if (!callController.consumeIncallBubble(intent)) {
                post(() -> handleIntent(intent));
            }
        }
        // START_NOT_STICKY tells the system not to recreate the service after it kills it, so no
        // null-intent restart reaches this method.
        return START_NOT_STICKY;

    }

    /**
     * Only a new Wi-Fi or mobile connection triggers action, and only for a confirmed primary
     * call, which gets a re-invite. Other network types are ignored.
     */
    @Override
    public void onNetworkStateChanged(NetworkMonitor.NetworkType type) {
        switch (type) {
            case CONNECTED_WIFI:
            case CONNECTED_MOBILE:
                SipCall sipCall = callManager.findPrimaryCall();
                if (sipCall != null) {
                    SipCallSession session = sipCall.getCallInfo();
                    if (session != null) {
                        if (session.isConfirmed()) {
                            AppLog.logDebug("SipService", "onNetworkStateChanged() : callId = " + session.getCallId() +
                                    ", httpListenerId = " + session.getHttpListenerId() + ", " + type + " event received. send re-invite");
                            SipServiceCommands.reinviteCall(this, session.getCallId());
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onNetworkChanged(NetworkMonitor.NetworkType type) {

    }

    /**
     * When the app's task is swiped away, every call on the account is declined, unless the root
     * intent carries the in-call action. Each call is declined in its own try block, so one
     * failure does not stop the others.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent)
    {
        super.onTaskRemoved(rootIntent);

        AppLog.logWarning("SipService", "onTaskRemoved() : rootIntent = " + rootIntent.getAction());

        // Unless we were called via this very ACTION, disconnect all the calls if the user closes the app
        if (!"com.belrorix.cloudphone.phone.action.INCALL".equals(rootIntent.getAction())) {

            SipAccount account = SipService.callRegistry.getAccount();
            if ( account != null )
            {
                for (final Integer call : account.getCallIds()) {
                    int callId = call;

                    try {
                        PjCall sipCall = account.getCall(callId);
                        if ( sipCall != null )
                        {
                            AppLog.logDebug("SipService", "onTaskRemoved() : httpListenerId = " + sipCall.getHttpListenerId() + ", callId = " + sipCall.getId() + " hangup!");
                            sipCall.decline();
                        }
                    } catch (Exception e) {
                        AppLog.logErrorWithException("SipService", "onTaskRemoved() : Error while hanging up call", e);
                    }
                }
            }

        }
    }

    /**
     * Runs on the worker thread, as posted by onStartCommand.
     */
    private void handleIntent(Intent intent) { this.callController.execute(intent);
    }

    private void markStopped() {
        stopped = true;
    }

    void stopRingtone() {
        this.ringtone.stop();
    }

    void startRingBack() { this.ringtone.startRingBack();
    }

    /**
     * Broadcasts through the shared call state. Passing noCallId signals a change that is not tied
     * to one call.
     */
    void notifyCallChanged(int callId) {
        callManager.broadcastState(this, callId);
    }

    AudioRouter getMediaManager() {
        return this.mediaManager;
    }

    void stopIfIdle() {
        TRACKER.requestStop(this);
    }

    /**
     * Asks for transient focus for voice communication speech, only when focus is not already
     * held. It returns whether focus is held afterwards, so a request the system denies returns
     * false.
     */
    boolean requestAudioFocus() {
        if (!audioFocus.hasFocus()) {
            AudioAttributesCompat att = new AudioAttributesCompat.Builder()
                    .setUsage(AudioAttributesCompat.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributesCompat.CONTENT_TYPE_SPEECH)
                    .build();
            AudioFocusRequest focusRequest = new AudioFocusRequest.AudioFocusRequestBuilder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(att)
                    .setOnFocusChangeListener(audioFocusListener)
                    .build();
            audioFocus.requestFocus(focusRequest);
        }
        return audioFocus.hasFocus();
    }

    /**
     * Looks the call up by HTTP listener ID, and the ring stops only under the conditions in
     * stopRingIfNeeded.
     */
    void stopRingingFor(String httpListenerId) {
        stopRingIfNeeded(callManager.findByHttpListenerId(httpListenerId));
    }

    /**
     * Unlike the cleanup path, this stops the ringtone unconditionally and never asks the service
     * to stop.
     */
    void cancelRingAndStop() {
        cancelRingTimer();
        SipService.this.ringtone.stop();
    }

    /**
     * Each incoming call adds its own task to the shared timer. The delay comes from
     * adjustRingDuration applied to the call's getRemoteUri value. When it fires, the task carries
     * the call's listener ID to onRingTimeout.
     */
    void scheduleRingTimeout(SipCall sipCall) {
        if (ringTimer == null) {
            ringTimer = new Timer("Push-call ring timer");
        }
        long delay = adjustRingDuration(sipCall.getRemoteUri());
        RingTimerTask timerTask = new RingTimerTask(sipCall.getHttpListenerId());
        ringTimer.schedule(timerTask, delay);
    }

    /**
     * Synchronized so concurrent calls do not pick between tones at the same moment. With a
     * confirmed call already present, a new incoming call gets the call-waiting tone instead of
     * the full ring.
     */
    synchronized void updateRingtone() {
        if (callManager.hasConfirmedCall()) {
            ringtone.playCallWaiting();
        } else {
            ringtone.ringByRingerMode();
        }
    }

    /**
     * Showing needs a confirmed call, so a request during ringing only does nothing. Hiding is
     * always allowed.
     */
    void setBubbleVisible(boolean visible) {
        if (visible) {
            if (callManager.hasConfirmedCall()) {
                SipService.this.showBubble();
            }
        } else {
            hideBubble();
        }
    }

    /**
     * Uses acquireCall to get the call for this listener ID, then cleans up and broadcasts a
     * change that is not tied to one call.
     */
    void ignoreIncomingPush(String httpListenerId) {
        AppLog.logDebug("SipService", "ignoreIncomingPushCall() : httpListenerId = " + httpListenerId);
        SipCall sipCall = SipService.this.callManager.acquireCall(httpListenerId);
        SipService.this.cleanIncomingCallResources(sipCall);
        notifyCallChanged(noCallId);
    }

    /**
     * Called from the ring timer thread. A call that is still ringing, incoming and not accepted
     * is replaced by a session in state 6, the value the call-state handler treats as
     * disconnected. Cleanup runs even when no call matches.
     */
    void onRingTimeout(String httpListenerId) {
        AppLog.logDebug("SipService", "onStopRingEvent : httpListenerId = " + httpListenerId);
        SipCall sipCall = SipService.this.callManager.findByHttpListenerId(httpListenerId);
        if (sipCall != null) {
            SipCallSession session = sipCall.getCallInfo();
            AppLog.logDebug("SipService", "onStopRingEvent : callId = " + session.getCallId() +
                    ", httpListenerId = " + httpListenerId + ", call state = " + session.getCallState() + ", apiRequest = " + sipCall.getAcceptState());
            if (session.isOngoing() && session.isIncomingCall() && sipCall.isAcceptNone()) {
                // this is incoming call and it's still ringing after time out, simulate disconnect call event
                AppLog.logDebug("SipService", "onStopRingEvent : generate DISCONNECTED state to hangup the call");
                SipCallSession disconnected = SipCallSession.createIncoming(session.getCallId(),
                    httpListenerId,
                    session.getRemoteContact(),
                    sipCall.getCallerExt(),
                    6);
                // Replacing the session and then broadcasting lets listeners see the call end,
                // with no event from the SIP stack.
                SipService.this.callManager.updateSession(disconnected);
                notifyCallChanged(session.getCallId());
            }
        }
        SipService.this.cleanIncomingCallResources(sipCall);
    }

    /**
     * Unlike ignoreIncomingPush, this uses releaseCall to get the call before cleaning up.
     */
    void onRemoteCallEnded(String httpListenerId) {
        SipCall sipCall = SipService.this.callManager.releaseCall(httpListenerId);
        SipService.this.cleanIncomingCallResources(sipCall);
        notifyCallChanged(noCallId);
    }

    /**
     * Reports failure through the command handler when the call is not on the account. Otherwise
     * it toggles hold on the SIP call, copies the result into the shared call state and logs any
     * exception instead of throwing it.
     */
    void toggleCallHold(int callId) {
        PjCall call = SipService.this.findCall(callId);
        if (call == null) {
            callController.notifyCallFailed(callId);
            return;
        }
        try {
            // Registers the calling thread with the user agent before touching the call. Toggling
            // can run on the worker thread or the audio focus callback thread.
            SipService.callRegistry.registerThread();
            call.toggleHold();
            if (call.isOnHold()) {
                AppLog.logDebug("SipService", "handleToggleCallHold() : place call on hold");
                callManager.setCallHold(callId,true);
            } else {
                AppLog.logDebug("SipService", "handleToggleCallHold() : take call off hold");
                callManager.setCallHold(callId, false);

            }
            // After a resume, a gain state still at LOST is set back to GAIN, so a later focus
            // loss can hold the call again.
            if (!call.isOnHold()) {
                SipCall sipCall = callManager.findByCallId(callId);
                if (sipCall != null && sipCall.isGainLost()) {
                    sipCall.setGainState(SipCall.GainState.GAIN);
                }
            }
        } catch (Exception e) {
            AppLog.logError("SipService", "handleToggleCallHold() : Error while toggling hold. callId = " + callId);
        }
    }

    /**
     * The call is marked canceled before the hang-up, so state updates caused by the hang-up see
     * the flag. An unknown ID does nothing.
     */
    void hangUpCall(int callId) {
        SipCall sipCall = SipService.this.callManager.findByCallId(callId);
        if (sipCall != null) {
            sipCall.markCanceled();
            callManager.hangUp(callId);
        }
    }
}
