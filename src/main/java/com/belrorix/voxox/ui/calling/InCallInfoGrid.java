package com.belrorix.voxox.ui.calling;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stacks the cards of the calls on screen, one under the other.
 */
public class InCallInfoGrid extends LinearLayout {
    public InCallInfoGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in code, so a layout cannot lay the cards out side by side.
        setOrientation(VERTICAL);
    }
}
