/*
 * Stand-in for the Honor push SDK (com.hihonor.push.sdk), which no registry serves. A push
 * service: this build has no Honor push client, so push is never supported and a token request
 * fails through the callback.
 */
package com.hihonor.push.sdk;

import android.content.Context;

public final class HonorPushClient {

    /** Error code of a token request that cannot be served here. */
    private static final int ERROR_NOT_SUPPORTED = -1;

    private static final HonorPushClient INSTANCE = new HonorPushClient();

    private HonorPushClient() {
    }

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    /** Whether this device can receive Honor push: never with this build. */
    public boolean checkSupportHonorPush(Context context) {
        return false;
    }

    public void init(Context context, boolean autoInitToken) {
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        callback.onFailure(ERROR_NOT_SUPPORTED, "Honor push is not available in this build");
    }
}
