/*
 * Part of the stand-in for the Aliyun SLS log producer (com.aliyun.sls.android.producer), which
 * no registry serves: one log entry, its fields and its time in seconds.
 */
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {

    private final long logTime = System.currentTimeMillis() / 1000;
    private final Map<String, String> content = new LinkedHashMap<>();

    public void putContent(String key, String value) {
        content.put(key, value);
    }

    public Map<String, String> getContent() {
        return content;
    }

    public long getLogTime() {
        return logTime;
    }
}
