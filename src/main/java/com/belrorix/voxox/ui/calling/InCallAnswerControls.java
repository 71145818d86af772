/*
 * Shows a slide-to-answer locker at the bottom of the screen while a call needs answering. Slides
 * and the hardware call/end keys are turned into call actions for the registered
 * CallActionListener. updateCall picks the visibility from the call state. lockerState mirrors
 * that choice (0 shown, 1 hidden) and gates both slide and key input. The locker view is created
 * on first show and reused afterwards.
 */
package com.belrorix.voxox.ui.calling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.ui2.LockListener;
import locker.SlideLocker;

import com.belrorix.voxox.sip.SipCallSession;

import callcontrol.CallActionListener;

public class InCallAnswerControls extends RelativeLayout implements LockListener {

	private LockListener.LockView lockerView, controlsView;
	private CallActionListener triggerListener;
	/**
	 * 0 means the locker is shown and accepts input; any other value ignores it.
	 */
	private int lockerState;
	private SipCallSession currentCall;
	private boolean autoLock;
	
	public InCallAnswerControls(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		setGravity(Gravity.BOTTOM);
	}

	public InCallAnswerControls(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setOnTriggerListener(CallActionListener l) {
		triggerListener = l;
	}
	
	
	private void notifyTrigger(int action) {
		if (triggerListener != null) {
			// Sends the current call with no extra data.
			triggerListener.onCallAction(action, currentCall, null, 0l, false);
		}	
	}
	
	private void setCallLockerVisibility(int visibility) {
		lockerState = visibility == View.VISIBLE ? 0 : 1;
	
		setVisibility(visibility);
		setTop(6);
		
		if (visibility == View.VISIBLE) {
			if (lockerView == null) {
				// autoLock is fixed into the locker at creation; later values only decide whether
				// resetPosition runs.
				lockerView = new SlideLocker(getContext(), autoLock);
				lockerView.setOnLeftRightListener(this);
				lockerView.setTypeOfLock(LockListener.LockType.CALL);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lockerView.getLayoutingWidth(), lockerView.getLayoutingHeight());
				// Centers the locker when either dimension wraps its content.
				if (lockerView.getLayoutingHeight()==RelativeLayout.LayoutParams.WRAP_CONTENT || lockerView.getLayoutingWidth()==RelativeLayout.LayoutParams.WRAP_CONTENT) {
					params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
				}
				addView((View)lockerView, params);
			}
			if (lockerView != null) {
				lockerView.setVisibility(visibility);
				// Clears slide progress left from a previous showing.
				lockerView.resetState();
				
				if (autoLock) {
					((SlideLocker)lockerView).resetPosition();
				}
			}
		} else {
			if (controlsView != null) {
				controlsView.setVisibility(visibility);
			}
			if( lockerView != null) {
				lockerView.setVisibility(visibility);
			}
		}
	}
	
	/**
	 * A null call hides the controls.
	 */
	public void updateCall(SipCallSession call, boolean autoLock) {
		currentCall = call;
		this.autoLock = autoLock;
		if(call == null) {
			setCallLockerVisibility(GONE);
			return;
		}
		int state = call.getCallState();
		// States 0, 1, 4, 5 and 6 hide the locker and state 2 shows it. Any other state shows it
		// only for an incoming call: an incoming call in state 3 is visible, an outgoing one is
		// hidden.
		switch(state) {
			case 0:
			case 1:
			case 4:
			case 5:
			case 6:
			    setCallLockerVisibility(GONE);
			break;
			case 2:
			    setCallLockerVisibility(VISIBLE);
			break;
			default :
				if(currentCall.isIncomingCall()) {
					setCallLockerVisibility(VISIBLE);
				} else {
					setCallLockerVisibility(GONE);
				}
		}
	}

	@Override
	public void onLockEvent(int direction) {
		// Slides are ignored while the locker is hidden.
		if (lockerState != 0) {
			return;
		}
		// Direction 0 sends action 2 and direction 1 sends action 8, the same codes as the call
		// and end-call keys; other directions do nothing.
		switch (direction) {
			case 0:
			    notifyTrigger(2);
			break;
			case 1:
			    notifyTrigger(8);
			break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Starts in the hidden state until updateCall shows the locker.
		lockerState = 1;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Call and end keys are consumed only while the locker is shown; otherwise they pass to
		// the default handling.
		if (lockerState == 0) {
			if (keyCode == KeyEvent.KEYCODE_CALL) {
				notifyTrigger(2);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
				notifyTrigger(8);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
