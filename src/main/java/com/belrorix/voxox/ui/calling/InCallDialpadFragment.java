/*
 * In-call DTMF keypad shown as a full-screen dialog. newInstance stores the display name, start
 * time and call id in the arguments. onCreateDialog inflates the keypad, fills the name and a
 * running timer from those arguments, and wires the hide and decline buttons and key handling.
 * Each keypad press appends the digit to the display and, when the host activity implements
 * CallDtmfListener, reports the call id and key code to it. The host supplies the call through
 * setCurrentCall and the hang-up listener through setTriggerListener.
 */
package com.belrorix.voxox.ui.calling;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;
import com.belrorix.cloudphone.R;
import com.belrorix.voxox.sip.SipCallSession;
import com.belrorix.voxox.utils.sip.Dialpad;

import callcontrol.CallActionListener;

import app.util.AppHelper;
import app.util.AppLog;
import app.util.PhoneNumbers;

@Instrumented
public class InCallDialpadFragment extends DialogFragment implements Dialpad.OnDialKeyListener, TraceFieldInterface {

    final String TAG_LOG = "DtmfDialogFragment";

    public Trace _nr_trace;

    /**
     * Any exception while storing the trace is swallowed.
     */
    public void _nr_setTrace(Trace trace) {
        try {
            this._nr_trace = trace;
        } catch (Exception e) {
        }
    }
    private TextView mDigits;
    private TextView mName;
    private Chronometer mTimer;
    private TextView mStatus;
    private Button mDeclineButton;
    private Button mHideButton;
    private CallActionListener listener;
    /**
     * Holds the remote contact with "pushcall" removed; it starts empty.
     */
    private String normalizedCallId = "";
    /**
     * Per-instance fields; the name and timer start are read back from the arguments bundle.
     */
    private String displayName;
    private long callStartTime;
    private SipCallSession currentCall;

    /**
     * The name is formatted once here, so later edits to the TextView are not reflected.
     */
    public static InCallDialpadFragment newInstance(int callId, TextView name, long startTime) {
        InCallDialpadFragment fragment = new InCallDialpadFragment();
        Bundle args = new Bundle();
        args.putString("display_name", PhoneNumbers.formatForDisplay(name.getText().toString()));
        args.putLong("call_start_time", startTime);
        args.putInt("call_id", callId);
        // The call id, name and start time travel in the arguments bundle; onDialKey reads the id back.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * With no listener set, the decline button has no effect.
     */
    private void notifyCallAction(int action) {
        if (listener != null) {
            listener.onCallAction(action, currentCall, null, 0, false);
        }
    }

    /**
     * If in locked mode, resize the dialog to fill the entire screen.
     */
    private void resizeDialog() {

        // Does nothing until the dialog exists.
        Dialog dialog = getDialog();
        if (dialog != null) {
            // A locked device gets the display's exact pixel size; otherwise the window uses
            // MATCH_PARENT.
            if (AppHelper.isDeviceLocked()) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                dialog.getWindow().setLayout(width, height);
            } else {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * Does nothing if no call has been set. The second isConfirmed branch is only
     * reached if the first returned false.
     */
    private void updateStatusText() {
        if (currentCall == null) {
            return;
        }

        // Order matters: inactive is tested first, then hold or pending acceptance, then
        // confirmed.
        if (currentCall.isInactive()) {
            if (currentCall.isNotAnswered()) {
                mStatus.setText(getActivity().getString(R.string.info_call_state_missed));
            } else {
                mStatus.setText(getActivity().getString(R.string.info_call_state_disconnected));
            }

        } else if (currentCall.isOnHold() || currentCall.isPendingAcceptance()) {
            mStatus.setText(getActivity().getString(R.string.info_on_hold));

        } else if (currentCall.isConfirmed()) {
            // No branch here sets the status view visible again once it is hidden.
            mStatus.setVisibility(View.GONE);

        } else if (currentCall.isActive()) {
            if (currentCall.isIncomingCall()) {
                // The app name is inserted into the incoming-call text.
                String appname = getActivity().getString(R.string.application_name);
                mStatus.setText(getActivity().getString(R.string.info_call_state_voxox_incoming, appname));

            } else if (currentCall.isOngoing()) {
                mStatus.setText(getActivity().getString(R.string.info_call_state_ringing));

            } else if (currentCall.isConfirmed()) {
                mStatus.setVisibility(View.GONE);
            }
        }
    }

    public synchronized void setCurrentCall(SipCallSession call) {
        currentCall = call;
        if (currentCall == null) {
            return;
        }
        String remoteContact = currentCall.getRemoteContact();
        // The check compares the raw contact with the stripped value. For example, "pushcall123"
        // is stored as "123", and the next call with the same contact recomputes the same result.
        if (remoteContact != null && !remoteContact.equalsIgnoreCase(normalizedCallId)) {
            // Every occurrence of "pushcall" is removed, not just a prefix.
            normalizedCallId = remoteContact.replace("pushcall", "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the status text each time onResume runs, so state changes while hidden are shown on
        // return.
        updateStatusText();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resizeDialog();
    }

    @Override
    public void onDialKey(int aDtmfKeyCode, int aCharacterFlag) {

        // The first key press swaps the name for the digit display.
        mName.setVisibility(View.GONE);
        mDigits.setVisibility(View.VISIBLE);

        // The event is built only so getNumber can map the key code to its character; for example
        // KEYCODE_5 gives '5'.
        KeyEvent aDtmfEvent = new KeyEvent(KeyEvent.ACTION_DOWN, aDtmfKeyCode);
        String aArrivingText = mDigits.getText().toString();

        aArrivingText += aDtmfEvent.getNumber();
        mDigits.setText(aArrivingText);

        if (getActivity() instanceof CallDtmfListener) {
            // A missing key reads as 0; a negative id only logs a warning and sends nothing.
            int currentCallId = this.getArguments().getInt("call_id");
            if (currentCallId >= 0) {
                ((CallDtmfListener) getActivity()).onDtmfSent(currentCallId, aDtmfKeyCode, aCharacterFlag);
            } else {
                AppLog.logWarning(TAG_LOG, "Impossible to find the call associated to this view");
            }
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.in_call_dialpad, null, false);
        ((Dialpad) contentView.findViewById(R.id.dtmf_dial_pad)).setOnDialKeyListener(this);

        mName = contentView.findViewById(R.id.dtmf_contact_name_display_name);
        mDigits = contentView.findViewById(R.id.dtmf_digitsText);
        mTimer = contentView.findViewById(R.id.dtmf_elapsed_time);
        mStatus = contentView.findViewById(R.id.dtmf_status_text);
        mDeclineButton = contentView.findViewById(R.id.dtmf_decline_button);
        mHideButton = contentView.findViewById(R.id.dtmf_hide_button);


        // initialize dialog
        Dialog dialog = new Dialog(getActivity(), R.style.SplashScreen);

        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);

        dialog.setCancelable(true);

        dialog.show();

        // update views
        displayName = getArguments().getString("display_name");
        callStartTime = getArguments().getLong("call_start_time");
        mName.setText(this.displayName);
        // Chronometer counts from a base in the SystemClock.elapsedRealtime time base, so the
        // startTime passed to newInstance must use that clock.
        mTimer.setBase(this.callStartTime);
        mTimer.start();

        // set event listeners
        mHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide dialog
                dismiss();
            }
        });
        // Sends action 1 without dismissing the dialog.
        mDeclineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hang up
                notifyCallAction(1);
            }
        });
        // Every key is consumed, including Back, so this listener stops keys from cancelling the
        // dialog. Only volume keys are passed on to the activity.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    getActivity().dispatchKeyEvent(event);
                }
                return true;
            }
        });

        return dialog;
    }

    /**
     * Implemented by the host activity to send the tones; onDialKey checks for it on each press.
     */
    public static interface CallDtmfListener {
        public void onDtmfSent(int currentCallId, int keyCode, int characterFlag);
    }

    public void setTriggerListener(CallActionListener l) {
        listener = l;
    }

    /**
     * onStart and onStop only call through to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
