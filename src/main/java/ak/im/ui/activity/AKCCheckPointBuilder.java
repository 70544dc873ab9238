/*
 * Gathers the short-keyed string fields of one check-point entry in a map. Each add or set method
 * stores one key, replaces any earlier value under that key, and returns the builder so calls
 * chain. build() hands back that same map.
 */
package ak.im.ui.activity;

import android.os.Process;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import ak.im.module.Server;
import im.sdk.manager.AppConfigManager;

/**
 * Builds the fields of one check-point log entry step by step; build() hands them to
 * AKCCheckPoint.aliyunLog.
 */
class AKCCheckPointBuilder {
    private final Map<String, String> info = new HashMap<>();

    AKCCheckPointBuilder addType(String type) {
        info.put("t", type);
        return this;
    }

    // Milliseconds since this process started.
    AKCCheckPointBuilder addDuration() {
        // If the clock reads 5000 and the process started at 1200, "dur" is 3800.
        info.put("dur", String.valueOf(SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()));
        return this;
    }

    // "res" is 1 for a failure and 0 for a success.
    AKCCheckPointBuilder setFail(boolean fail) {
        info.put("res", fail ? "1" : "0");
        return this;
    }

    AKCCheckPointBuilder addEvent(String event) {
        info.put("e", event);
        return this;
    }

    AKCCheckPointBuilder addBucketName() {
        Server server = AppConfigManager.getInstance().getServer();
        // With no server the field is an empty string, while a null bucket name becomes "null".
        info.put("bucket", server == null ? "" : String.valueOf(server.getQiniuFileBucketName()));
        return this;
    }

    AKCCheckPointBuilder addEndPoint() {
        Server server = AppConfigManager.getInstance().getServer();
        // This is the host and port joined by a colon, or empty with no server.
        info.put("ep", server == null ? "" : server.getAppSrvHost() + ":" + server.getAppSrvPort());
        return this;
    }

    AKCCheckPointBuilder addVia(int via) {
        info.put("via", String.valueOf(via));
        return this;
    }

    Map<String, String> build() {
        // This is the builder's own map, so later calls on the builder still change it.
        return info;
    }
}
