/*
 * A button that adds no behaviour of its own to AppCompatButton. Its three constructors pass
 * straight through, so it can be built in code, inflated from XML (the two-argument form) or given
 * a default style attribute.
 */
package com.raldebex.homework.shared.gui;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button; layouts use it for the dialog buttons.
 */
public class raldeBexButton extends AppCompatButton {

    public raldeBexButton(Context context) {
        super(context);
    }

    public raldeBexButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public raldeBexButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
