/*
 * Keeps the in-call screen in step with the shared SipCallsState. Each local broadcast about call
 * state, media state or audio route runs refreshCalls, and so do onCreate and onNewIntent.
 * refreshCalls creates, rebinds or removes InCallCard views and drives the answer controls, the
 * call-waiting view and the recording timer; it closes the screen once no card is left. The cards,
 * the answer controls and the dialpad report user actions back through onCallAction and
 * onDtmfSent, which map each action code to a SipServiceCommands or SipCallsStateMachine call.
 */
package com.belrorix.voxox.ui.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrorix.cloudphone.R;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.SmsMessage;
import com.belrorix.voxox.internal.mediamanager.AudioRoutingState;
import com.belrorix.voxox.sip.SipCall;
import com.belrorix.voxox.sip.SipCallSession;
import com.belrorix.voxox.sip.SipCallsState;
import com.belrorix.voxox.sip.SipCallsStateMachine;
import com.belrorix.voxox.sip.SipServiceCommands;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import app.binding.InCallMainBinding;
import app.ui.MessageManager;
import app.ui.SessionManager2;
import app.util.AnalyticsTracker;
import app.util.PhoneNumbers;
import callcontrol.CallActionListener;

/**
 * The in-call screen: one InCallCard per active call in the SIP state, the answer controls for a
 * ringing incoming call, and the call-waiting and recording views. Every action of the cards and
 * controls goes to SipService as a command.
 */
public class InCallActivity extends AppCompatActivity implements CallActionListener, InCallDialpadFragment.CallDtmfListener {

    private InCallMainBinding binding;
    /** Cards by the dummy id of their call. */
    private final Map<Integer, InCallCard> cards = new HashMap<>();
    /**
     * The last audio route the service broadcast; it is null until a broadcast carries one, and it
     * is passed to every card on each refresh.
     */
    private AudioRoutingState audioRoutingState;
    /**
     * Set in onStart and cleared at the end of the next refreshCalls, so it reads true only while
     * the cards are being bound in that refresh.
     */
    private boolean timerRefreshForced;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts that carry a route replace the stored one; call-state broadcasts
            // keep the last known route.
            if (intent.hasExtra("AUDIO_ROUTE_STATE")) {
                audioRoutingState = intent.getParcelableExtra("AUDIO_ROUTE_STATE");
            }
            refreshCalls();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = InCallMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The answer controls report to onCallAction in the same way the cards do.
        binding.answerControls.setOnTriggerListener(this);

        IntentFilter filter = new IntentFilter("sipCallsState.action.STATE");
        filter.addAction("sip.BroadcastEventEmitter.CALL_STATE");
        filter.addAction("sip.BroadcastEventEmitter.CALL_MEDIA_STATE");
        filter.addAction("com.belrorix.voxox.internal.mediamanager.AudioRouter.AUDIO_ROUTE_UPDATE");
        // Registered here and removed only in onDestroy, so updates still arrive while the
        // activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, filter);
        // The first pass builds cards for calls already in progress; with none, the screen
        // finishes at once.
        refreshCalls();
    }

    @Override
    protected void onStart() {
        super.onStart();
        timerRefreshForced = true;
        // Asks the service for the current audio route, which comes back as a broadcast.
        SipCallsStateMachine.INSTANCE.ensureSipServiceStarted(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The open screen is reused: its cards are rebuilt from the current call state.
        refreshCalls();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    public boolean isTimerRefreshForced() {
        return timerRefreshForced;
    }

    /**
     * A call can only be transferred while it is the one active call.
     */
    public boolean isTransferDisabled() {
        // For example two active calls give true and one gives false.
        return SipCallsState.INSTANCE.countActiveCalls() > 1;
    }

    /**
     * Adds a card for each new active call and binds every card to its call; a card whose call
     * has ended opens the call summary and goes. With no card left the screen closes. While another
     * call is on hold a card offers merge in place of add call, as an incoming call's card does.
     */
    private void refreshCalls() {
        SipCallsState callsState = SipCallsState.INSTANCE;
        SipCallSession ringing = null;
        boolean recording = false;
        // The held call found here decides both the merge flag on each card and the call-waiting
        // view.
        SipCall held = callsState.findOnHoldActive();
        // Every call holds a dummy id drawn from idCounter, so the ids below it reach each call.
        for (int dummyId = 0; dummyId < callsState.idCounter; dummyId++) {
            SipCall call = callsState.findByDummyId(dummyId);
            InCallCard card = cards.get(dummyId);
            // Slots with no call or no session are skipped, and any card already stored under that
            // id is left as it is.
            if (call == null || call.getCallInfo() == null) {
                continue;
            }
            SipCallSession session = call.getCallInfo();
            if (session.isActive()) {
                if (card == null) {
                    // A new card is attached once and reused on later refreshes through the cards
                    // map.
                    card = new InCallCard(this, null);
                    card.setOnTriggerListener(this);
                    cards.put(dummyId, card);
                    binding.activeCallsGrid.addView(card);
                }
                card.bindCall(call, audioRoutingState, session.isIncomingCall() || (held != null && held != call));
                // An incoming call that is still ringing drives the answer controls; if several
                // match, the one with the highest dummy id wins.
                if (session.isOngoing() && session.isIncomingCall()) {
                    ringing = session;
                }
                // The recording indicator shows while any active call is recording.
                recording |= session.isRecordingFlag();
            } else if (card != null) {
                // The card is bound to the ended call before the summary opens from it, and then
                // it is dropped from both the view and the map.
                card.bindCall(call, audioRoutingState, session.isIncomingCall());
                card.openCallSummary(call);
                binding.activeCallsGrid.removeView(card);
                cards.remove(dummyId);
            }
        }
        // Null is passed when no incoming call is ringing.
        binding.answerControls.updateCall(ringing, false);
        showWaitingCall(held);
        setShown(recording, binding.recording, binding.recordingTimer);
        if (recording) {
            binding.recordingTimer.start();
        } else {
            binding.recordingTimer.stop();
        }
        timerRefreshForced = false;
        if (cards.isEmpty()) {
            finish();
        }
    }

    /**
     * With two calls, the one on hold is also named in the call-waiting view.
     */
    private void showWaitingCall(SipCall held) {
        // A held call with only one card on screen does not show the view.
        boolean waiting = held != null && cards.size() > 1;
        setShown(waiting, binding.waitingControls, binding.waitingAvatars, binding.waitingAvatar1,
                binding.waitingAvatar2, binding.waitingContactDisplayName, binding.waitingTime);
        if (waiting) {
            binding.waitingContactDisplayName.setText(PhoneNumbers.formatForDisplay(held.getPhoneNumber()));
            // The timer counts from the held call's start time, not from the moment it was put on
            // hold.
            binding.waitingTime.setBase(held.getCallInfo().getStartTime());
            binding.waitingTime.start();
        } else {
            binding.waitingTime.stop();
        }
    }

    private static void setShown(boolean shown, View... views) {
        for (View view : views) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCallAction(int action, SipCallSession call, TextView nameView, long timerBase, boolean isChecked) {
        // Codes with no case here, such as 15 or 17 to 19, are ignored.
        switch (action) {
            case 1:
                SipCallsStateMachine.INSTANCE.hangUpCall(this, call);
                break;
            case 2:
                // Answer, barge, ignore and decline address the call by its HTTP listener id;
                // mute, hold, transfer and recording use its call id.
                SipServiceCommands.connectCall(this, call.getHttpListenerId(), SipCall.CallAcceptState.ACCEPT_CALL_PENDING);
                break;
            case 3:
                SipServiceCommands.bargeCall(this, call.getHttpListenerId());
                break;
            case 4:
                // Ignoring connects the call while it goes to voicemail, so the user hears it.
                SipServiceCommands.connectCall(this, call.getHttpListenerId(), SipCall.CallAcceptState.SEND_TO_VM_PENDING);
                break;
            case 5:
            case 6:
            case 7:
                // Codes 5, 6 and 7 become message indexes 0, 1 and 2.
                declineWithMessage(call, action - 5);
                break;
            case 8:
                SipServiceCommands.userDeclineCall(this, call.getHttpListenerId());
                break;
            case 9:
            case 10:
                // Both codes send the same toggle, so the service's current mute state decides the
                // result, not which code was sent.
                SipServiceCommands.callToggleMute(this, call.getCallId());
                break;
            case 11:
            case 12:
                // Code 11 turns Bluetooth on and 12 turns it off; 13 and 14 do the same for the
                // speaker.
                SipServiceCommands.setBluetoothState(this, action == 11);
                break;
            case 13:
            case 14:
                SipServiceCommands.setSpeaker(this, action == 13);
                break;
            case 16:
                SipServiceCommands.callToggleHold(this, call.getCallId());
                break;
            case 20:
                askForNumber(R.string.inCall_media_label_transfer_call,
                        number -> SipServiceCommands.callTransfer(this, call.getCallId(), number));
                break;
            case 21:
            case 22:
                SipServiceCommands.toggleCallRecording(this, call.getCallId());
                break;
            case 23:
                // The dialpad is given the call, the name view and the timer base, and it reports
                // keys back to onDtmfSent.
                InCallDialpadFragment dialpad = InCallDialpadFragment.newInstance(call.getCallId(), nameView, timerBase);
                dialpad.setTriggerListener(this);
                dialpad.setCurrentCall(call);
                dialpad.show(getSupportFragmentManager(), "dialpad");
                break;
            case 28:
                askForNumber(R.string.inCall_media_label_add_call,
                        number -> SipCallsStateMachine.INSTANCE.placeCallWithListener(this, number, AnalyticsTracker.CallSource.KEYPAD));
                break;
            case 29:
                SipServiceCommands.mergeCalls(this);
                break;
            case 30:
                SipServiceCommands.userIgnoreCall(this, call.getHttpListenerId());
                break;
            case 31:
            case 32:
                // Both codes close the screen and leave the call alone.
                finish();
                break;
        }
    }

    @Override
    public void onDtmfSent(int currentCallId, int keyCode, int characterFlag) {
        // KeyEvent.getNumber maps the key code to its digit or symbol, for example KEYCODE_5 gives
        // "5", and that character is sent as DTMF to the given call id.
        SipServiceCommands.sendDtmf(this, currentCallId, String.valueOf(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode).getNumber()));
    }

    /**
     * Texts the caller the chosen decline message, then declines the call.
     */
    private void declineWithMessage(SipCallSession call, int option) {
        // The SipCall supplies the caller's number; if none is found no text is sent, but the call
        // is still declined.
        SipCall sipCall = SipCallsState.INSTANCE.findByHttpListenerId(call.getHttpListenerId());
        if (sipCall != null) {
            Message2 message = new SmsMessage.SmsBuilder()
                    .setDirection(Message2.Direction.OUTBOUND)
                    .setFromDid(SessionManager2.INSTANCE.getProfileNumber())
                    .setToDid(PhoneNumbers.toE164Default(sipCall.getPhoneNumber()))
                    .setBody(getResources().getStringArray(R.array.decline_call_messages)[option])
                    .build4();
            // The message is queued on the app's worker pool, off the main thread.
            VoxoxApp.getInstance().getWorkerPool().execute(() -> MessageManager.INSTANCE.queueMessage(message));
        }
        SipServiceCommands.userDeclineCall(this, call.getHttpListenerId());
    }

    private void askForNumber(int titleId, Consumer<String> onNumber) {
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        new AlertDialog.Builder(this)
                .setTitle(titleId)
                .setView(input)
                .setPositiveButton(R.string.action_call, (dialog, which) -> {
                    // Empty input is dropped, so pressing Call with nothing typed acts like
                    // Cancel.
                    String number = input.getText().toString();
                    if (!TextUtils.isEmpty(number)) {
                        onNumber.accept(number);
                    }
                })
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }
}
