/*
 * Stand-in for the OPPO (HeyTap) push SDK (com.heytap.msp.push), which no registry serves. A push
 * service: this build has no OPPO push client, so push is never supported and a registration
 * fails through the callback.
 */
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public final class HeytapPushManager {

    /** Result code of a registration that cannot be made here (0 would mean success). */
    private static final int CODE_NOT_SUPPORTED = -1;

    private HeytapPushManager() {
    }

    public static void init(Context context, boolean debugMode) {
    }

    /** Whether this device can receive OPPO push: never with this build. */
    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (callback != null) {
            callback.onRegister(CODE_NOT_SUPPORTED, "OPPO push is not available in this build");
        }
    }

    /** Asks the push service to send the registration id again; there is no service to ask. */
    public static void getRegister() {
    }
}
