/*
 * Part of the Xiaomi push SDK stand-in (com.xiaomi.mipush.sdk): a push message as MiPush hands it
 * to the app in an intent, with its extra key-value pairs.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final HashMap<String, String> extra = new HashMap<>();

    public Map<String, String> getExtra() {
        return extra;
    }
}
