/*
 * Stand-in for the vivo push SDK (com.vivo.push), which no registry serves. A push service: this
 * build has no vivo push client, so turning push on fails with state 101 (push not supported) and
 * there is no registration id.
 */
package com.vivo.push;

import android.content.Context;

public class PushClient {

    /** State reported when the device does not support vivo push. */
    private static final int STATE_NOT_SUPPORTED = 101;

    private static final PushClient INSTANCE = new PushClient();

    private PushClient() {
    }

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(STATE_NOT_SUPPORTED);
    }

    /** The registration id; there is none without a push client. */
    public String getRegId() {
        return null;
    }
}
