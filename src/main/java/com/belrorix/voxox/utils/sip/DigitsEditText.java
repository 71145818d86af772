package com.belrorix.voxox.utils.sip;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field that shows the digits dialed.
 */
public class DigitsEditText extends AppCompatEditText {
    /**
     * Only the layout-inflation constructor is defined.
     */
    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
