/*
 * Part of the stand-in for the PDF-signing SDK (com.almetix), which no registry serves.
 * Base of the SDK's screens; the context of the last created one is kept for the SDK's helpers.
 * Screens do their work in the *Impl hooks, which the activity's life-cycle calls run.
 */
package com.almetix.iapppdf.emdev.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AbstractActionActivity extends AppCompatActivity {

    /** Application context, set when an SDK screen is created. */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = getApplicationContext();
        super.onCreate(savedInstanceState);
        onCreateImpl(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartImpl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeImpl();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onStopImpl(isFinishing());
    }

    @Override
    protected void onDestroy() {
        onDestroyImpl(isFinishing());
        super.onDestroy();
    }

    protected void onCreateImpl(Bundle savedInstanceState) {
    }

    protected void onStartImpl() {
    }

    protected void onResumeImpl() {
    }

    /** @param finishing whether the screen is closing for good */
    protected void onStopImpl(boolean finishing) {
    }

    /** @param finishing whether the screen is closing for good */
    protected void onDestroyImpl(boolean finishing) {
    }
}
