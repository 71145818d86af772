/*
 * Builds a 4 by 3 grid of buttons in code and stores each button's index in its tag; three
 * parallel tables turn that index into a label, a key code and a DTMF tone. A press plays the tone
 * through a feedback object that exists only while the view is attached within an activity. It
 * then reports the key code and the tone to the listener.
 */
package com.belrorix.voxox.utils.sip;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.ui2.KeyToneFeedback;

/**
 * Twelve dial keys in four rows; each press plays its tone and goes to the listener as a key code.
 */
public class Dialpad extends TableLayout implements View.OnClickListener {

    /**
     * Receives the KeyEvent key code and the ToneGenerator tone for each press.
     */
    public interface OnDialKeyListener {
        void onDialKey(int keyCode, int dialTone);
    }

    /**
     * The three tables must stay in the same order; index 9 is "*", KEYCODE_STAR and TONE_DTMF_S.
     */
    private static final String[] LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    private static final int[] KEY_CODES = {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8,
            KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_POUND};
    private static final int[] TONES = {ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
            ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7,
            ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0,
            ToneGenerator.TONE_DTMF_P};

    private OnDialKeyListener listener;
    private KeyToneFeedback feedback;

    public Dialpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int row = 0; row < 4; row++) {
            TableRow tableRow = new TableRow(context);
            for (int col = 0; col < 3; col++) {
                // Row-major index: row 3, column 2 gives 11, the "#" key.
                int key = row * 3 + col;
                Button button = new Button(context);
                button.setText(LABELS[key]);
                button.setTag(key);
                button.setOnClickListener(this);
                // Width 0 with weight 1 splits each row into three equal columns.
                tableRow.addView(button, new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(tableRow);
        }
    }

    public void setOnDialKeyListener(OnDialKeyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int key = (Integer) view.getTag();
        // Feedback is null before attachment, after detachment, or when the context is not an
        // activity; the listener is still told of the press.
        if (feedback != null) {
            feedback.onKeyPressed(TONES[key]);
        }
        if (listener != null) {
            listener.onDialKey(KEY_CODES[key], TONES[key]);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only an activity context can be passed to KeyToneFeedback, so other contexts get no
        // tones.
        if (getContext() instanceof Activity) {
            // During a call the tones go to the call's stream.
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            feedback = new KeyToneFeedback((Activity) getContext(), audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION);
            feedback.prepare();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Released and cleared so that a later attach creates a fresh one.
        if (feedback != null) {
            feedback.release();
            feedback = null;
        }
        super.onDetachedFromWindow();
    }
}
