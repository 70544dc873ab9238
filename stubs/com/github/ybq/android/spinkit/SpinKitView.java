/*
 * Stand-in for Android-SpinKit (com.github.ybq.android.spinkit), which no registry serves: a
 * loading spinner. It is an indeterminate progress bar, which draws and animates itself while
 * shown.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
