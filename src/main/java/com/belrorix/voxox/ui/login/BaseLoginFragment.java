/*
 * Base for the login screens. It requires the host activity to implement LoginListener, hides the
 * soft keyboard when the fragment pauses, and on each resume makes a touch on the root view
 * dismiss the keyboard. It also implements the New Relic agent's TraceFieldInterface so the agent
 * can attach a trace.
 */
package com.belrorix.voxox.ui.login;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;
import com.belrorix.voxox.internal.VoxoxApp;

@Instrumented
public class BaseLoginFragment extends Fragment implements TraceFieldInterface {
    /**
     * Set in onAttach to the host activity; subclasses forward button clicks to it.
     */
    protected LoginListener listener;

    public Trace _nr_trace;

    public void _nr_setTrace(Trace trace) {
        try {
            this._nr_trace = trace;
        } catch (Exception e) {
        }
    }

    /**
     * Runs from onResume, when the view exists; without a view it installs nothing.
     */
    private void setupKeyboardDismiss() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        // Hide the keyboard whenever the root view is touched.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) VoxoxApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                }
                // Returning false leaves the touch unconsumed, so child views still receive it.
                return false;
            }
        });

    }

    /**
     * Opening uses toggleSoftInput with SHOW_IMPLICIT; closing hides the keyboard for the given
     * view's window with HIDE_NOT_ALWAYS. A null root does nothing beyond the service lookup.
     */
    private void toggleKeyboard(boolean open, View rootLayout ) {

        // getActivity() must be non-null here or this call throws.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
         if(rootLayout != null) {
             if (open == true) {
                 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
             } else {
                 imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
             }
         }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The cast fails at attach time with a message naming the host, rather than at the
            // first click.
            listener = (LoginListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement LoginListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs toggleKeyboard with open false on the current view, which still exists during
        // onPause.
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupKeyboardDismiss();
    }

    private void hideKeyboard() {
        updateKeyboard(false);
    }

    private void updateKeyboard(boolean open) {
        toggleKeyboard(open, getView());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Callbacks the host activity supplies for the login screen's three navigation actions.
     */
    public interface LoginListener {

        void onSignInClicked();

        void onForgotPasswordClicked();

        void onSignUpClicked();

    }

}
