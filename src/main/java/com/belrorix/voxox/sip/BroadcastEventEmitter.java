/*
 * Publishes SIP call events as in-process broadcasts through LocalBroadcastManager, bound to the
 * application instance. Each method builds an intent with a fixed action string and integer or
 * string extras, then hands it to send. Receivers must use these exact action names and extra
 * keys.
 */
package com.belrorix.voxox.sip;

import android.content.Intent;

import com.belrorix.voxox.internal.VoxoxApp;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastEventEmitter {
    public void emitCallMediaState(int callId) {
        Intent intent = new Intent("sip.BroadcastEventEmitter.CALL_MEDIA_STATE");
        intent.putExtra("call_id", callId);
        send(intent);
    }

    public void emitCallState(int callId, int state) {
        Intent intent = new Intent("sip.BroadcastEventEmitter.CALL_STATE");
        intent.putExtra("call_id", callId);
        intent.putExtra("call_state", state);
        send(intent);
    }

    /**
     * The transaction state goes under the same "call_state" key as emitCallState, so receivers
     * tell the two apart by action only.
     */
    public void emitCallTsxState(int callId, int state) {
        Intent intent = new Intent("sip.BroadcastEventEmitter.CALL_TSX_STATE");
        intent.putExtra("call_id", callId);
        intent.putExtra("call_state", state);
        send(intent);
    }

    public void emitOutgoingCall(int callId, int dummyCallId, String to) {
        Intent intent = new Intent("sip.BroadcastEventEmitter.OUTGOING_CALL");
        intent.putExtra("call_id", callId);
        intent.putExtra("dummy_call_id", dummyCallId);
        intent.putExtra("number", to);
        send(intent);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(VoxoxApp.getInstance()).sendBroadcast(intent);
    }
}
