/*
 * Listens on the app's local broadcast bus for four SIP call event actions and passes each one to
 * a matching handler, and every handler here only writes a debug log line. registerReceiver and
 * unregisterReceiver both use the LocalBroadcastManager obtained from the application instance, so
 * a broadcast must go through that same manager to arrive. unregisterReceiver is meant to follow
 * registerReceiver on the same object.
 */
package com.belrorix.voxox.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrorix.voxox.internal.VoxoxApp;

import app.util.AppLog;

public class CallEventReceiver extends BroadcastReceiver {
    public void registerReceiver() {
        // The filter lists exactly the four actions that onReceive tests, so an action added here
        // without a branch there is received and then ignored.
        IntentFilter intf = new IntentFilter();
        intf.addAction("sip.BroadcastEventEmitter.CALL_STATE");
        intf.addAction("sip.BroadcastEventEmitter.CALL_TSX_STATE");
        intf.addAction("sip.BroadcastEventEmitter.CALL_MEDIA_STATE");
        intf.addAction("sip.BroadcastEventEmitter.OUTGOING_CALL");

        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).registerReceiver(this, intf);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or any action other than the four, is dropped silently. A missing int
        // extra arrives as -1 and a missing number arrives as null, so the handlers must accept
        // those values.
        if (intent != null) {
            String action = intent.getAction();
            if ("sip.BroadcastEventEmitter.CALL_STATE".equals(action)) {
                handleCallState(intent.getIntExtra("call_id", -1), intent.getIntExtra("call_state", -1));
            } else if ("sip.BroadcastEventEmitter.CALL_TSX_STATE".equals(action)) {
                handleCallTsxState(intent.getIntExtra("call_id", -1), intent.getIntExtra("call_state", -1));
            } else if ("sip.BroadcastEventEmitter.OUTGOING_CALL".equals(action)) {
                // Outgoing-call events carry two ids, call_id and dummy_call_id, plus the dialed
                // number string.
                handleOutgoingCall(intent.getIntExtra("call_id", -1), intent.getIntExtra("dummy_call_id", -1), intent.getStringExtra("number"));
            } else if ("sip.BroadcastEventEmitter.CALL_MEDIA_STATE".equals(action)) {
                handleCallMediaState(intent.getIntExtra("call_id", -1));
            }
        }
    }

    public void unregisterReceiver() {
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).unregisterReceiver(this);
    }

    /**
     * All four handlers are public and only log, and they use the tag BroadcastEventReceiver
     * rather than this class's name.
     */
    public void handleCallState(int callId, int state) {
        AppLog.logDebug("BroadcastEventReceiver", "onCallState() : callId = " + callId + ", state = " + state);
    }

    public void handleCallTsxState(int callId, int state) {
        AppLog.logDebug("BroadcastEventReceiver", "onCallTsxState() : callId = " + callId + ", state = " + state);
    }

    public void handleOutgoingCall(int callId, int dummyCallId, String number) {
        AppLog.logDebug("BroadcastEventReceiver", "onOutgoingCall() : callId = " + callId + ", dummyCallId = " + dummyCallId + ", number = " + number);
    }

    public void handleCallMediaState(int callId) {
        AppLog.logDebug("BroadcastEventReceiver", "onCallMediaState() : callId = " + callId);
    }
}
