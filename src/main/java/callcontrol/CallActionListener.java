package callcontrol;

import android.widget.TextView;

import com.belrorix.voxox.sip.SipCallSession;

/**
 * Receives the actions the in-call views send: the action code, the call it applies to, the view
 * showing the caller's name and the base of the call timer.
 */
public interface CallActionListener {
    /**
     * The action codes are the ones InCallActivity switches on; isChecked is the toggle's state.
     */
    void onCallAction(int action, SipCallSession call, TextView nameView, long timerBase, boolean isChecked);
}
