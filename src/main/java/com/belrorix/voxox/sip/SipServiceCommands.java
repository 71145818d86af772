package com.belrorix.voxox.sip;

import android.content.Context;
import android.content.Intent;

import util.ServiceHelper;
import com.belrorix.voxox.internal.pushnotification.PushNotification;

/**
 * Each method here only packs an Intent aimed at SipService and hands it to sendCommand. The
 * action strings and extra keys must match the literals that SipServiceCommandHandler.execute and
 * its helpers compare against. Renaming either side silently routes the command to the "not
 * handled" warning.
 */
public class SipServiceCommands {

    /**
     * Package-private, like several commands here: callable only from this package. The handler
     * reads "callHttpListenerId" back with getStringExtra.
     */
    static void acceptConnectCall(Context context, String httpListenerId) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.acceptConnectCall");
        intent.putExtra("callHttpListenerId", httpListenerId);

        sendCommand(context, intent);
    }

    /**
     * Adjusting call sound while in call.
     * @param context
     * @param callId
     * @param volumeDirection direction of the volume change
     */
    public static void adjustVolume(Context context, int callId, int volumeDirection) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.adjustVolume");
        intent.putExtra("callId", callId);
        intent.putExtra("volumeDirection", volumeDirection);

        sendCommand(context, intent);
    }

    /**
     * Barge into the call with the given http-listener id.
     * 
     * @param context
     * @param callHttpListenerId
     */
    public static void bargeCall(Context context, String callHttpListenerId) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.bargeCall");
        intent.putExtra("callHttpListenerId", callHttpListenerId);

        sendCommand(context, intent);
    }

    /**
     * The user has answered a conversation or eavesdrop on voicemail.
     * 
     * @param context
     * @param httpListenerId
     * @param acceptState whether the call is a regular conversation or eavesdropping on voicemail
     */
    public static void connectCall(Context context, String httpListenerId, SipCall.CallAcceptState acceptState) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.connectCall");
        intent.putExtra("callHttpListenerId", httpListenerId);
        // The key says "eavesdropOnVoicemail", but it carries the full accept-state ordinal, not a
        // boolean.
        intent.putExtra("eavesdropOnVoicemail", acceptState.ordinal());
        sendCommand(context, intent);
    }

    /**
     * The user has declined an incoming call.
     * 
     * @param context
     * @param httpListenerId
     */
    public static void userDeclineCall(Context context, String httpListenerId) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.userDeclineCall");
        intent.putExtra("callHttpListenerId", httpListenerId);

        sendCommand(context, intent);
    }

    /**
     * The handler intercepts this action through consumeIncallBubble rather than execute, so it is
     * not dispatched by the if/else chain there.
     */
    static void incallBubble(Context context, boolean show) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.incallBubble");
        intent.putExtra("incallBubble", show);

        sendCommand(context, intent);
    }

    static void audioRouting(Context context) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.audioRouting");

        sendCommand(context, intent);
    }

    /**
     * Hang up the ongoing call.
     * 
     * @param context
     * @param callId
     * @param dummyCallId
     */
    static void hangUpCall(Context context, int callId, int dummyCallId) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.hangUpCall");
        intent.putExtra("callId", callId);
        intent.putExtra("dummyCallId", dummyCallId);

        sendCommand(context, intent);
    }

    /**
     * The user has ignored an incoming call.
     * 
     * @param context
     * @param httpListenerId
     */
    public static void userIgnoreCall(Context context, String httpListenerId) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.userIgnoreCall");
        intent.putExtra("callHttpListenerId", httpListenerId);

        sendCommand(context, intent);
    }

    /**
     * Keep the statistics of the given call, before it ends.
     * 
     * @param context
     * @param callId
     */
    static void callStatistics(Context context, int callId) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.callStatistics");
        intent.putExtra("callId", callId);

        sendCommand(context, intent);
    }

    /**
     * Merge the calls.
     * 
     * @param context
     */
    public static void mergeCalls(Context context) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.mergeCalls");

        sendCommand(context, intent);
    }

    /**
     * Place an outgoing sip call with given information, registered to a dummy id.
     * 
     * @param context
     * @param dummyCallId
     * @param number
     */
    static void makeCall(Context context, int dummyCallId, String number) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.makeCall");
        intent.putExtra("number", number);
        intent.putExtra("dummyCallId", dummyCallId);

        sendCommand(context, intent);
    }

    /**
     * Process an incoming sip push.
     * 
     * @param context
     * @param push
     */
    static void sipPushCallReceived(Context context, PushNotification push) {
        Intent intent = new Intent(context, SipService.class);
        intent.setPackage(context.getPackageName());
        intent.setAction("protocols.sip.SipServiceCommand.sipPushCallReceived");
        // The handler finds the incoming SipCall by this id in SipCallsState, so the call has to
        // be recorded there first.
        intent.putExtra("callHttpListenerId", push.getHttpListenerId());

        sendCommand(context, intent);
    }

    /**
     * Re-invite the given call.
     * 
     * @param context
     * @param callId
     */
    static void reinviteCall(Context context, int callId) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.reinviteCall");
        intent.putExtra("callId", callId);

        sendCommand(context, intent);
    }

    /**
     * The tracker is notified before the service is started, so a command is counted even if
     * startService later fails. Every public and package command funnels through here, which keeps
     * the count in step with the Intents sent.
     */
    private static void sendCommand(Context context, Intent intent) {
        SipService.TRACKER.markStarting();
        ServiceHelper.startService(context, intent);
    }

    /**
     * Send a dtmf to a given call.
     * 
     * @param context
     * @param callId
     * @param dtmf
     */
    public static void sendDtmf(Context context, int callId, String dtmf) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.sendDtmf");
        intent.putExtra("callId", callId);
        intent.putExtra("dtmf", dtmf);

        sendCommand(context, intent);
    }

    /**
     * Connect the call to voicemail.
     * 
     * @param context
     * @param httpListenerId
     */
    static void sendToVmConnectCall(Context context, String httpListenerId) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.sendToVmConnectCall");
        intent.putExtra("callHttpListenerId", httpListenerId);

        sendCommand(context, intent);
    }

    /**
     * Explicitly enable/disable bluetooth.
     * 
     * @param context
     * @param enabled
     */
    public static void setBluetoothState(Context context, boolean enabled) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.setBluetoothState");
        intent.putExtra("bluetooth", enabled);

        sendCommand(context, intent);
    }

    /**
     * Explicitly enable/disable speaker-phone.
     * 
     * @param context
     * @param enabled
     */
    public static void setSpeaker(Context context, boolean enabled) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.setSpeaker");
        intent.putExtra("speaker", enabled);

        sendCommand(context, intent);
    }

    /**
     * The user has silenced the ring.
     * 
     * @param context
     * @param callHttpListenerId
     */
    public static void userSilenceRing(Context context, String callHttpListenerId) {
        Intent intent = new Intent(context, SipService.class);
        // The action suffix is capitalised here and in StopRing and StopRingBack, unlike the other
        // actions. The handler's string comparisons are case-sensitive, so the casing must stay
        // identical on both sides.
        intent.setAction("protocols.sip.SipServiceCommand.UserSilenceRing");
        intent.putExtra("callHttpListenerId", callHttpListenerId);

        sendCommand(context, intent);
    }

    /**
     * Stop ringing for the given call.
     * 
     * @param context
     * @param callHttpListenerId
     */
    static void stopRing(Context context, String callHttpListenerId) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.StopRing");
        intent.putExtra("callHttpListenerId", callHttpListenerId);

        sendCommand(context, intent);
    }

    /**
     * Stop Ringback tone.
     * 
     * @param context
     */
    static void stopRingBack(Context context) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.StopRingBack");

        sendCommand(context, intent);
    }

    /**
     * Stop sip stack if idle.
     * 
     * @param context
     */
    static void stopStack(Context context) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.stopStack");

        sendCommand(context, intent);
    }

    /**
     * Toggle hold state of current call.
     * 
     * @param context
     * @param callId
     */
    public static void callToggleHold(Context context, int callId) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.callToggleHold");
        intent.putExtra("callId", callId);

        sendCommand(context, intent);
    }

    /**
     * Toggle mute state of current call.
     * 
     * @param context
     * @param callId
     */
    public static void callToggleMute(Context context, int callId) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.callToggleMute");
        intent.putExtra("callId", callId);

        sendCommand(context, intent);
    }

	public static void toggleCallRecording(Context context, int callId) {
		Intent intent = new Intent(context, SipService.class);
		intent.setAction("protocols.sip.SipServiceCommand.toggleCallRecording");
		intent.putExtra("callId", callId);

		sendCommand(context, intent);
	}

    /**
     * Transfer the call to the given number.
     * 
     * @param context
     * @param callId
     * @param number
     */
    public static void callTransfer(Context context, int callId, String number) {
        Intent intent = new Intent(context, SipService.class);
        intent.setAction("protocols.sip.SipServiceCommand.callTransfer");
        intent.putExtra("callId", callId);
        intent.putExtra("number", number);

        sendCommand(context, intent);
    }
}
