/*
 * Subclasses MaterialButton with no behaviour of its own; each constructor passes its arguments
 * through unchanged.
 */
package com.zendelix.showcase.framework.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;

/** The app's standard button. */
public class StandardButton extends MaterialButton {

    public StandardButton(Context context) {
        super(context);
    }

    public StandardButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes a default style attribute for code that builds the button with one.
     */
    public StandardButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
