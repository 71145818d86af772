/*
 * Plain AppCompat button with no added behavior.
 */
package com.belrorix.voxox.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button, declared in layouts.
 */
public class VoxoxButton extends AppCompatButton {
    /**
     * Layout inflation calls this context-and-attributes constructor.
     */
    public VoxoxButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
