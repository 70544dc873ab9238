/*
 * Part of the one-key login SDK stand-in (com.mobile.auth.gatewayauth): the SDK's logger.
 */
package com.mobile.auth.gatewayauth;

import android.util.Log;

public class PnsReporter {

    private static final String TAG = "PhoneNumberAuth";

    private volatile boolean loggerEnabled;

    public void setLoggerEnable(boolean enable) {
        loggerEnabled = enable;
    }

    void log(String message) {
        if (loggerEnabled) {
            Log.d(TAG, message);
        }
    }
}
