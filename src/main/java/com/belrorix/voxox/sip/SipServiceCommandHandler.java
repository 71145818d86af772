/*
 * Runs the commands that SipServiceCommands sends to SipService as Intents. execute matches the
 * action string and wraps the matching private handler in a Runnable. It submits that Runnable to
 * the app's serial executor, so the handler does not run on the calling thread. Handlers read
 * their arguments from Intent extras and look up the call in one of two places: the shared
 * SipCallsState singleton (by http-listener id, dummy id or call id) or the user agent's current
 * SipAccount (by call id). They then act through SipService, SipUserAgent or AudioRouter. When a
 * call cannot be placed or connected, the outcome goes out through the BroadcastEventEmitter as an
 * outgoing-call event with -1 in place of the call id. The in-call bubble command is handled on
 * the calling thread by consumeIncallBubble.
 */
package com.belrorix.voxox.sip;

import android.content.Intent;
import android.os.Bundle;

import app.util.AnalyticsTracker;
import app.util.AppLog;
import app.util.DialogHelper;
import app.util.NetworkUtils;
import stats.NotificationChannels;
import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.mediamanager.AudioRouter;

import org.pjsip.pjsua2.Call;

class SipServiceCommandHandler {

    private final SipService service;
    private final SipUserAgent callManager;
    private final AudioRouter mediaManager;
    /**
     * Taken from the user agent once at construction, so every event this handler emits goes to
     * that same emitter instance.
     */
    private final BroadcastEventEmitter callEvents;

    SipServiceCommandHandler(SipService service, SipUserAgent callManager, AudioRouter mediaManager) {
        this.service = service;
        this.callManager = callManager;
        this.mediaManager = mediaManager;
        callEvents = this.callManager.getListeners();
    }

    /**
     * Maps a numeric call id to the account's PjCall; returns null when the user agent has no
     * account, and otherwise whatever the account returns for that id.
     */
    private PjCall getCall(int callId) {
        SipAccount account = callManager.getAccount();
        if (account != null) {
            return account.getCall(callId);
        }
        return null;
    }

    /**
     * Incoming calls skip the reachability check and go straight to the current IP version;
     * outgoing calls first check the given string with isHostReachable. If the result is still
     * UNKNOWN, a long toast about the internet connection is shown before returning, so callers
     * need not show one. Example: outgoing call, host unreachable, so ipVersion stays UNKNOWN, the
     * toast is shown and UNKNOWN is returned.
     */
    private SipTypes.IpVersion resolveNetworkState(String phoneNumber, boolean incoming) {
        SipTypes.IpVersion ipVersion = SipTypes.IpVersion.UNKNOWN;
        if (incoming || NetworkUtils.isHostReachable(phoneNumber)) {
            ipVersion = NetworkUtils.getIpVersion();
        }
        if (SipTypes.IpVersion.UNKNOWN == ipVersion) {
            DialogHelper.postLongToast(VoxoxApp.getInstance().getResources()
                .getString(R.string.error_place_call_internet_connection));
        }
        return ipVersion;
    }

    /**
     * Incoming calls are matched by the "callHttpListenerId" extra and outgoing calls by the
     * "dummyCallId" extra (default -1). In both cases a miss is reported to analytics together
     * with the current call list, and null is returned.
     */
    private SipCall getSipCall(Intent intent, boolean incoming) {
        SipCall sipCall = null;
        if (incoming) {
            Bundle extras = intent.getExtras();
            String httpListenerId = (String) extras.get("callHttpListenerId");
            SipCallsState calls = SipCallsState.INSTANCE;
            sipCall = calls.findByHttpListenerId(httpListenerId);

            if (sipCall == null) {
                AnalyticsTracker.getInstance().trackInvalidDevice("SipServiceCommandHandler",
                    "getSipCall() : incoming call was not found in list!",
                    "httpListenerId = " + httpListenerId + ", calls list = " + calls.toString());
            }
        } else {
            int dummyCallId = intent.getIntExtra("dummyCallId", -1);
            SipCallsState calls = SipCallsState.INSTANCE;
            sipCall = calls.findByDummyId(dummyCallId);

            if (sipCall == null) {
                AnalyticsTracker.getInstance().trackInvalidDevice("SipServiceCommandHandler",
                    "getSipCall() : outgoing call was not found in list!",
                    "dummyId = " + dummyCallId + ", calls list = " + calls.toString());
            }
        }

        return sipCall;
    }

    private void adjustVolume(Intent intent) {
        // The direction is passed unchanged to AudioRouter; it defaults to 0 when the extra is
        // absent.
        int volumeDirection = intent.getIntExtra("volumeDirection", 0);
        mediaManager.adjustVolume(volumeDirection);
    }

    private void bargeCall(Intent intent) {
        String callHttpListenerId = intent.getStringExtra("callHttpListenerId");
        SipCallsState.INSTANCE.bargeInCall(callHttpListenerId);
    }

	private void toggleCallRecording(Intent intent) {
		// The call id defaults to -1 here, as in callTransfer and callStatistics, while hangUp,
		// reinvite, DTMF, hold and mute default to 0.
		int callId = intent.getIntExtra("callId", -1);
		SipCallsState.INSTANCE.toggleCallRecording(callId);
	}

    /**
     * Resolves the SipCall by call id, then uses its session's call id to fetch the pjsua2 Call
     * from the account. It reports that call's dump(true, "") text together with the user agent's
     * media quality. Nothing is reported when the call, session, account or pjsua2 call is
     * missing.
     */
    private void callStatistics(Intent intent) {
        int callId = intent.getIntExtra("callId", -1);
        SipCall call = SipCallsState.INSTANCE.findByCallId(callId);
        if (call != null) {
            SipCallSession ci = call.getCallInfo();

            SipAccount acc = callManager.getAccount();
            if (acc != null && ci != null) {
                Call pjCall = acc.getCall(ci.getCallId());

                if (pjCall != null) {
                    // Any exception from the dump or the report is caught and ignored, so a
                    // statistics failure never reaches the executor.
                    try {
                        long mediaQuality = callManager.getMediaQuality();
                        NotificationChannels.reportCallStatistics(pjCall.dump(true, ""), mediaQuality);
                    } catch (Exception e) {
                        /* do nothing */
                    }
                }
            }
        }

    }

    private void connectCall(final Intent intent) {
        String callHttpListenerId = intent.getStringExtra("callHttpListenerId");
        // The extra carries the ordinal of a CallAcceptState (default NONE). It is turned back
        // into the enum by indexing values(), so it must be a valid ordinal.
        int acceptStateOrdinal = intent.getIntExtra("eavesdropOnVoicemail",
            SipCall.CallAcceptState.NONE.ordinal());
        AppLog.logDebug("SipServiceCommandHandler",
            "handleConnectCall() : " + intent.getAction() + ", httpListenerId = "
                + callHttpListenerId + ", api call = "
                + SipCall.CallAcceptState.values()[acceptStateOrdinal]);
        // Ringing is cancelled first, so it stops even on the failure paths below.
        service.cancelRingAndStop();

        SipAccount acc = callManager.getAccount();
        SipCallsState sipCallsState = SipCallsState.INSTANCE;

        // Every path emits an outgoing-call event. With no account, or no call for the listener
        // id, the event is (-1, -1, listener id). If the connect attempt fails it is (-1, -1,
        // transfer target). On success it is (new call id, dummy id, transfer target).
        if (acc != null) {
            SipCall call = sipCallsState.findByHttpListenerId(callHttpListenerId);
            if (call == null) {
                String sipStateString = sipCallsState.toString();
                AnalyticsTracker.getInstance().trackInvalidDevice("SipServiceCommandHandler",
                    "handleConnectCall() : sip-call was not found for " + "httpListenerId "
                        + callHttpListenerId,
                    sipStateString);
                AppLog.logError("SipServiceCommandHandler",
                    "handleConnectCall() : sip-call was not found for " + "httpListenerId "
                        + callHttpListenerId + " sip-calls-state: " + sipStateString);
                callEvents.emitOutgoingCall(-1,
                    -1, callHttpListenerId);
                return;
            }

            String transferTarget = call.getTransferTarget();
            // The accept state is stored in SipCallsState before connectIncomingCall runs, so the
            // state is already recorded when the connection attempt starts.
            sipCallsState.setApiRequest(callHttpListenerId, SipCall.CallAcceptState.values()[acceptStateOrdinal]);

            PjCall newCall = acc.connectIncomingCall(
                callHttpListenerId, transferTarget, call.getCallerExt(), call.getCallInfo().getDummyId());

            if (newCall != null) {
                callEvents.emitOutgoingCall(newCall.getId(),
                    call.getCallInfo().getDummyId(), transferTarget);
            } else {
                callEvents.emitOutgoingCall(-1,
                    -1, transferTarget);
                AppLog.logError("SipServiceCommandHandler",
                    "handleConnectCall() : Error while making outgoing call");
            }
        } else {
            callEvents.emitOutgoingCall(-1, -1,
                callHttpListenerId);
            AppLog.logError("SipServiceCommandHandler", "Error while making outgoing call");
        }
    }

    private void acceptConnectCall(Intent intent) {
        String callHttpListenerId = intent.getStringExtra("callHttpListenerId");
        // Delegates entirely to SipCallsState, keyed by the http-listener id.
        SipCallsState.INSTANCE.acceptCall(callHttpListenerId);
    }

    private void sendToVmConnectCall(Intent intent) {
        String callHttpListenerId = intent.getStringExtra("callHttpListenerId");

        SipCallsState.INSTANCE.sendToVoicemail(callHttpListenerId);
    }

    /**
     * A user decline is passed to the service as a remote end of the call, keyed by the
     * http-listener id.
     */
    private void userDeclineCall(Intent intent) {
        String callHttpListenerId = intent.getStringExtra("callHttpListenerId");

        service.onRemoteCallEnded(callHttpListenerId);
    }

    /**
     * Does nothing when no call matches the id. If decline() returns false, the error is logged
     * and the service's own hangUpCall is used for the same id.
     */
    private void hangUpCall(Intent intent) {
        int callId = intent.getIntExtra("callId", 0);
        PjCall call = getCall(callId);

        if (call != null && !call.decline()) {
            AppLog.logError("SipServiceCommandHandler", "Error while hanging up call");
            service.hangUpCall(callId);
        }
    }

    private void userIgnoreCall(Intent intent) {
        String callHttpListenerId = intent.getStringExtra("callHttpListenerId");
        service.ignoreIncomingPush(callHttpListenerId);
    }

    private void incallBubble(Intent intent) {
        boolean show = intent.getBooleanExtra("incallBubble", false);
        service.setBubbleVisible(show);
    }

    /**
     * Only reached from processCall once the stack has started. It needs an account, because
     * getAccount() is dereferenced here directly. Without audio focus, no call is added and the
     * failure path runs instead.
     */
    private void makeCall(SipCall call) {

        if (service.requestAudioFocus()) {
            // Hold is toggled on the first confirmed session found, if any, before the new call is
            // added.
            SipCallSession onHoldCallInfo = SipCallsState.INSTANCE.getFirstConfirmedSession();
            if (onHoldCallInfo != null) {
                service.toggleCallHold(onHoldCallInfo.getCallId());
            }

            PjCall newCall = callManager.getAccount().addOutgoingCall(call);
            if (newCall != null) {
                // Ringback starts only after the account returns a new call.
                service.startRingBack();
                callEvents.emitOutgoingCall(newCall.getId(),
                    call.getCallInfo().getDummyId(), call.getCallInfo().getRemoteContact());
            } else {
                // Failure marks the session state -1 and emits -1 as the call id. It keeps the
                // dummy id, so the event still identifies which pending call failed.
                call.getCallInfo().setCallState(-1);
                callEvents.emitOutgoingCall(-1,
                    call.getCallInfo().getDummyId(), call.getPhoneNumber());
                AppLog.logError("SipServiceCommandHandler",
                    "handleMakeCall() : Error while making outgoing call");
            }
        } else {
            AppLog.logDebug("SipServiceCommandHandler",
                "handleMakeCall() : Was not granted Audio Focus for outgoing call");

            // Same failure signalling as a failed dial, plus a toast asking the user to retry.
            call.getCallInfo().setCallState(-1);
            callEvents.emitOutgoingCall(-1,
                call.getCallInfo().getDummyId(), call.getPhoneNumber());
            DialogHelper.postLongToast(VoxoxApp.getInstance().getResources()
                .getString(R.string.error_place_call_failed_retry));
        }
    }

    /**
     * Does nothing if getSipCall finds no call. Otherwise it checks the network first, then starts
     * the stack, then dispatches. A failed network check marks the call failed without touching
     * the stack.
     */
    private void processCall(Intent intent, boolean incoming) {
        SipCall sipCall = getSipCall(intent, incoming);

        if (sipCall != null) {

            // The call uid, not the phone number, is the string checked for reachability on
            // outgoing calls.
            SipTypes.IpVersion ipVersion = resolveNetworkState(sipCall.getCallUid(), incoming);

            if (SipTypes.IpVersion.UNKNOWN == ipVersion) {
                AppLog.logDebug("SipServiceCommandHandler",
                    "formatNumberForCalling : Internet connection is NOT available, "
                        + "cannot place or receive call (phone number = "
                        + sipCall.getPhoneNumber() + ")");
                SipCallSession callInfo = sipCall.getCallInfo();
                callInfo.setCallState(-1);

                // Notify UI that call was not placed.
                callEvents.emitOutgoingCall(-1,
                    callInfo.getDummyId(), sipCall.getPhoneNumber());
            } else if (callManager.isLibraryLoaded()
                && callManager.start(service.getMediaManager().getOutputSampleRate())) {
                if (incoming) {
                    startIncomingCallOrDecline(sipCall);
                } else {
                    makeCall(sipCall);
                }
                // The notification is refreshed after either branch, whether or not the call was
                // placed or accepted.
                service.updateNotification();
            } else {
                // If the stack cannot start, all tracked calls are dropped. The state machine is
                // asked to ensure the service is started, and then this service instance stops
                // itself, in that order.
                SipCallsState.INSTANCE.clearCalls();
                SipCallsStateMachine.INSTANCE.ensureSipServiceStarted(service);
                service.stopSelf();
            }
        }
    }

    /**
     * When the service refuses the incoming call, a decline is sent as a new userDeclineCall
     * command through startService. It is handled later as a separate command, not inline.
     */
    private void startIncomingCallOrDecline(SipCall call) {
        if (!service.startIncomingCall(call)) {
            SipServiceCommands.userDeclineCall(service, call.getHttpListenerId());
        }
    }

    /**
     * Does nothing when the account has no call for the id (default 0).
     */
    private void reinviteCall(Intent intent) {
        int callId = intent.getIntExtra("callId", 0);

        PjCall call = getCall(callId);
        if (call != null) {
            call.reinvite2();
        }
    }

    /**
     * If the call is missing, a call-failed state is emitted for the requested id. Errors while
     * dialing the digits are only logged.
     */
    private void sendDtmf(Intent intent) {
        int callId = intent.getIntExtra("callId", 0);
        String dtmf = intent.getStringExtra("dtmf");

        Call call = getCall(callId);
        if (call == null) {
            notifyCallFailed(callId);
            return;
        }

        try {
            call.dialDtmf(dtmf);
        } catch (Exception e) {
            AppLog.logError("SipServiceCommandHandler",
                "Error while dialing dtmf: " + dtmf + ". callId = " + callId);
        }
    }

    /**
     * false selects the earpiece, not the route in use before the speaker.
     */
    private void setSpeaker(Intent intent) {
        boolean enable = intent.getBooleanExtra("speaker", false);
        if (enable) {
            mediaManager.enableSpeaker();
        } else {
            mediaManager.enableEarpiece();
        }
    }

    private void userSilenceRing(Intent intent) {
        String callHttpListenerId = intent.getStringExtra("callHttpListenerId");
        // Manual silencing of the ring for one call, keyed by http-listener id; ring timeouts go
        // through stopRing instead.
        service.stopRingingFor(callHttpListenerId);
    }

    private void stopRing(Intent intent) {
        String callHttpListenerId = intent.getStringExtra("callHttpListenerId");
        // Treated by the service as a ring timeout for the given listener id.
        service.onRingTimeout(callHttpListenerId);
    }

    private void callToggleHold(Intent intent) {
        // Hold is delegated to the service, not done on the PjCall, unlike mute.
        int callId = intent.getIntExtra("callId", 0);
        service.toggleCallHold(callId);
    }

    /**
     * Same pattern as sendDtmf: a missing call emits call-failed, and a toggle exception is only
     * logged.
     */
    private void callToggleMute(Intent intent) {
        int callId = intent.getIntExtra("callId", 0);
        final PjCall call = getCall(callId);
        if (call == null) {
            notifyCallFailed(callId);
            return;
        }

        try {
            call.toggleMute();
        } catch (Exception e) {
            AppLog.logError("SipServiceCommandHandler",
                "Error while toggling mute. callId = " + callId);
        }
    }

    private void callTransfer(Intent intent) {
        // Both values go to SipCallsState unchecked; the id defaults to -1 and the number may be
        // null.
        int callId = intent.getIntExtra("callId", -1);
        String number = intent.getStringExtra("number");
        SipCallsState.INSTANCE.transferCall(callId, number);
    }

    /**
     * Logs the action and queues the work; it returns before the command has run.
     */
    void execute(Intent intent) {
        final String action = intent.getAction();
        AppLog.logDebug("SipServiceCommandHandler", "exec() : action = " + action);

        Runnable command = new Runnable() {
            @Override
            public void run() {
                // A null action matches no branch, since equals on a literal returns false for
                // null, and falls through to the warning. incallBubble is not listed and would
                // also reach the warning.
                if ("protocols.sip.SipServiceCommand.sipPushCallReceived".equals(action)) {
                    SipServiceCommandHandler.this.processCall(intent, true);
                } else if ("protocols.sip.SipServiceCommand.makeCall".equals(action)) {
                    SipServiceCommandHandler.this.processCall(intent, false);
                } else if ("protocols.sip.SipServiceCommand.connectCall".equals(action)) {
                    SipServiceCommandHandler.this.connectCall(intent);
                } else if ("protocols.sip.SipServiceCommand.acceptConnectCall".equals(action)) {
                    SipServiceCommandHandler.this.acceptConnectCall(intent);
                } else if ("protocols.sip.SipServiceCommand.sendToVmConnectCall".equals(action)) {
                    SipServiceCommandHandler.this.sendToVmConnectCall(intent);
                } else if ("protocols.sip.SipServiceCommand.hangUpCall".equals(action)) {
                    SipServiceCommandHandler.this.hangUpCall(intent);
                } else if ("protocols.sip.SipServiceCommand.reinviteCall".equals(action)) {
                    SipServiceCommandHandler.this.reinviteCall(intent);
                } else if ("protocols.sip.SipServiceCommand.sendDtmf".equals(action)) {
                    SipServiceCommandHandler.this.sendDtmf(intent);
                } else if ("protocols.sip.SipServiceCommand.callToggleHold".equals(action)) {
                    SipServiceCommandHandler.this.callToggleHold(intent);
                } else if ("protocols.sip.SipServiceCommand.setBluetoothState".equals(action)) {
                    SipServiceCommandHandler.this.setBluetoothState(intent);
                } else if ("protocols.sip.SipServiceCommand.callToggleMute".equals(action)) {
                    SipServiceCommandHandler.this.callToggleMute(intent);
                } else if ("protocols.sip.SipServiceCommand.setSpeaker".equals(action)) {
                    SipServiceCommandHandler.this.setSpeaker(intent);
                } else if ("protocols.sip.SipServiceCommand.callTransfer".equals(action)) {
                    SipServiceCommandHandler.this.callTransfer(intent);
                } else if ("protocols.sip.SipServiceCommand.audioRouting".equals(action)) {
                    SipServiceCommandHandler.this.audioRouting();
                } else if ("protocols.sip.SipServiceCommand.adjustVolume".equals(action)) {
                    SipServiceCommandHandler.this.adjustVolume(intent);
                } else if ("protocols.sip.SipServiceCommand.userDeclineCall".equals(action)) {
                    SipServiceCommandHandler.this.userDeclineCall(intent);
                } else if ("protocols.sip.SipServiceCommand.mergeCalls".equals(action)) {
                    SipServiceCommandHandler.this.mergeCalls(intent);
                } else if ("protocols.sip.SipServiceCommand.bargeCall".equals(action)) {
                    SipServiceCommandHandler.this.bargeCall(intent);
                } else if ("protocols.sip.SipServiceCommand.toggleCallRecording".equals(action)) {
					SipServiceCommandHandler.this.toggleCallRecording(intent);
				} else if ("protocols.sip.SipServiceCommand.userIgnoreCall".equals(action)) {
                    SipServiceCommandHandler.this.userIgnoreCall(intent);
                } else if ("protocols.sip.SipServiceCommand.UserSilenceRing".equals(action)) {
                    SipServiceCommandHandler.this.userSilenceRing(intent);
                } else if ("protocols.sip.SipServiceCommand.StopRing".equals(action)) {
                    SipServiceCommandHandler.this.stopRing(intent);
                } else if ("protocols.sip.SipServiceCommand.StopRingBack".equals(action)) {
                    SipServiceCommandHandler.this.stopRingBack(intent);
                } else if ("protocols.sip.SipServiceCommand.callStatistics".equals(action)) {
                    SipServiceCommandHandler.this.callStatistics(intent);
                } else if ("protocols.sip.SipServiceCommand.stopStack".equals(action)) {
                    SipServiceCommandHandler.this.stopStack(intent);
                } else {
                    AppLog.logWarning("SipServiceCommandHandler",
                        "exec() : action = [" + action + "] not handled!");
                }
            }
        };

        // Every command, including call setup, runs on the app's serial executor instead of the
        // thread that delivered the Intent.
        VoxoxApp.getInstance().getSerialExecutor().submit(command);
    }

    /**
     * Handles only the incallBubble action, immediately on the calling thread, and returns true.
     * Any other action returns false without side effects.
     */
    boolean consumeIncallBubble(Intent intent) {
        if ("protocols.sip.SipServiceCommand.incallBubble".equals(intent.getAction())) {
            incallBubble(intent);
            return true;
        }

        return false;
    }
    
    /**
     * Re-evaluates the audio route; this command carries no extras.
     */
    private void audioRouting() {
        mediaManager.updateAudioRoute();
    }

    private void mergeCalls(Intent intent) {
        // Merges the calls held in SipCallsState; the Intent is not read.
        SipCallsState.INSTANCE.mergeCalls();
    }

    private void setBluetoothState(Intent intent) {
        // Always enables Bluetooth SCO; no extra of the Intent is read.
        mediaManager.enableBluetoothSco();
    }
    
    private void stopRingBack(Intent intent) {
        // Stops the tone through the service; the Intent is not read.
        service.stopRingtone();
    }
    
    private void stopStack(Intent intent) {
        // The service decides whether it is idle enough to stop.
        service.stopIfIdle();
    }

    /**
     * Package-visible so other code can report a failed call. It emits call state 6 for the given
     * id through the shared emitter.
     */
    void notifyCallFailed(int callId) {
        callEvents.emitCallState(callId, 6);
    }
}
