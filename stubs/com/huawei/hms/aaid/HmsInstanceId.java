/*
 * Stand-in for Huawei HMS push's token source (com.huawei.hms.aaid), which no registry serves. A
 * push service: this build has no HMS Core, so asking for a token fails.
 */
package com.huawei.hms.aaid;

import android.content.Context;

public class HmsInstanceId {

    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    /** Always throws: there is no HMS Core to issue a push token. */
    public String getToken(String appId, String scope) {
        throw new IllegalStateException("HMS push is not available in this build");
    }
}
