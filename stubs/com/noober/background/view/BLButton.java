/*
 * Stand-in for BackgroundLibrary's BLButton (com.noober.background.view), which no registry
 * serves: a button. The library's bl_* background attributes are not read; the button draws the
 * background its style and android:background give it.
 */
package com.noober.background.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class BLButton extends AppCompatButton {

    public BLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
