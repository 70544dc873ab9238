/*
 * Part of the stand-in for the PDF-signing SDK (com.almetix), which no registry serves.
 * Base of the SDK's screens; the context of the last created one is kept for the SDK's helpers.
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
    }
}
