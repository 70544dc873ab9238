/*
 * Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), which no registry serves. A push
 * service: this build has no Meizu push client. The real SDK answers a registration through a
 * broadcast; with no client nothing answers, so a registration has no effect.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;

public final class PushManager {

    private PushManager() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
