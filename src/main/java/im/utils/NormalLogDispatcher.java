/*
 * Gathers the steps of one compression job, identified by a random key, into a flat string map and
 * sends it to the compression metric topic when a final event arrives. The first event for a key
 * creates the map with the id and a start timestamp, and each event merges its data in. report
 * adds the elapsed time "tt" directly to the stored map and either removes or keeps it according
 * to the event's clear flag. At most ten jobs are held, and the earliest inserted job is dropped
 * unreported beyond that.
 */
package im.utils;

import ak.im.module.LogStepEvent;
import ak.im.uitls.AKCCheckPoint;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 统一上报逻辑
 * - 只有 isFinal=true 时，才会调用 report()
 */
public class NormalLogDispatcher {
    private static final NormalLogDispatcher INSTANCE = new NormalLogDispatcher();

    // 临时存储每个文件的上报数据
    // 存储中间数据，允许覆盖
    private final Map<String, Map<String, String>> pendingEntries = new LinkedHashMap<String, Map<String, String>>(16, 0.75f, false) {
        // Eviction follows insertion order, so an eleventh job discards the first one added.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Map<String, String>> eldest) {
            boolean shouldRemove = size() > 10;
            if (shouldRemove) {
                android.util.Log.w("UploadLogDispatcher", "Auto-removed oldest entry: " + eldest.getKey());
            }
            return shouldRemove;
        }
    };


    // 负责实际上报
    private void report(String key, boolean isFinal) {
        // With the clear flag the entry is taken out, otherwise it stays. Because tt is written
        // into the stored map, a kept entry carries the last tt into later reports.
        Map<String, String> entry = isFinal ? pendingEntries.remove(key) : pendingEntries.get(key);
        if (entry == null) return;

        // 提取 start_ts（如果有）
        String startTsStr = entry.get("start_ts");
        // If start_ts is missing, startTime is now, so tt comes out as 0.
        long startTime = startTsStr != null ? Long.parseLong(startTsStr) : System.currentTimeMillis();

        // ✅ 补充耗时
        entry.put("tt", "" + (System.currentTimeMillis() - startTime));

        android.util.Log.d("LogReport", "Reporting: " + entry);

        // 你的实际上报逻辑
        AKCCheckPoint.aliyunLog2(entry, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_METRIC_COMPRESS.getValue());

    }


    public static NormalLogDispatcher getInstance() {
        return INSTANCE;
    }

    public static String initKey() {
       return UUID.randomUUID().toString();
    }

    // 对外入口：事件发来就处理
    public void onStepFinished(LogStepEvent event) {
        try {
            Map<String, String> entry = pendingEntries.get(event.key);

            if (entry == null) {
                entry = new ConcurrentHashMap<>();
                entry.put("file_compress_id", event.key);

                // ✅ 记录起始时间戳
                entry.put("start_ts", "" + System.currentTimeMillis());

                pendingEntries.put(event.key, entry);
            }

            // The ConcurrentHashMap rejects null keys and values, and null data throws. Such
            // errors are logged by the catch below, and a newly created entry stays pending.
            entry.putAll(event.data);

            if (event.isFinal) {
                report(event.key, event.isClear);
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }
}
