/*
 * Gathers the steps of one file upload into a flat string map keyed by message id and index, and
 * sends it to the file-upload metric topic when a final event arrives. The first event for a key
 * creates the map with file_key and a start timestamp, and each event merges its data in. report
 * adds the elapsed time and a final flag to the stored map. Entries whose strategy is
 * "upload_metric_v2_only" are dropped without being sent. At most five uploads are held, and the
 * earliest inserted one is discarded unreported beyond that.
 */
package im.utils;

import ak.im.module.UploadStepEvent;
import ak.im.uitls.AKCCheckPoint;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadLogDispatcher {
    private static final UploadLogDispatcher INSTANCE = new UploadLogDispatcher();

    // 临时存储每个文件的上报数据，key 为 fileKey
    // 存储中间数据，允许覆盖
    private final Map<String, Map<String, String>> pendingEntries = new LinkedHashMap<String, Map<String, String>>(16, 0.75f, false) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Map<String, String>> eldest) {
            // Eviction follows insertion order, so a sixth upload discards the first one added.
            boolean shouldRemove = size() > 5;
            if (shouldRemove) {
                android.util.Log.w("UploadLogDispatcher", "Auto-removed oldest entry: " + eldest.getKey());
            }
            return shouldRemove;
        }
    };


    /**
     * The clear flag decides between taking the entry out and leaving it stored. Either way tt and
     * is_final are written into the stored map, so a kept entry carries them into later reports.
     */
    private void report(String key, boolean isFinal) {
        // 提取并准备数据
        Map<String, String> entry = isFinal ? pendingEntries.remove(key) : pendingEntries.get(key);

        if (entry != null) {

            // 策略为仅上报 V2 时，不上报旧指标，直接丢弃
            if ("upload_metric_v2_only".equals(entry.get("strategy"))) {
                // 确保从待上报集合中移除
                if (isFinal) {
                    pendingEntries.remove(key);
                }
                return;
            }


            // 提取 start_ts（如果有）
            String startTsStr = entry.get("start_ts");

            // If start_ts is missing, startTime is now, so tt comes out as 0.
            long startTime = startTsStr != null ? Long.parseLong(startTsStr) : System.currentTimeMillis();

            // ✅ 补充耗时
            entry.put("tt", "" + (System.currentTimeMillis() - startTime));

            // ✅ 标记是否为最终上报
            entry.put("is_final", "" + (isFinal ? 1 : 0));

            android.util.Log.d("LogReport", "Reporting: " + entry);

            // 你的实际上报逻辑
            AKCCheckPoint.aliyunLog2(entry, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_METRIC_FILE_UPLOAD.getValue());
        }
    }

    public static UploadLogDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Joins the parts with an underscore, so ("m1", 0) gives "m1_0". The same message id and index
     * always map to the same pending entry.
     */
    public static String initKey(String msgId, int indexOrCount) {
        return msgId + "_" + indexOrCount;
    }

    // 对外入口：事件发来就处理
    public void onStepFinished(UploadStepEvent event) {
        try {
            Map<String, String> entry = pendingEntries.get(event.fileKey);

            if (entry == null) {
                entry = new ConcurrentHashMap<>();
                entry.put("file_key", event.fileKey);

                // ✅ 记录起始时间戳
                entry.put("start_ts", "" + System.currentTimeMillis());
                pendingEntries.put(event.fileKey, entry);
            }

            // Event data can set or change "strategy". Because report checks it at send time, the
            // latest value merged before the final event decides whether anything is sent.
            entry.putAll(event.data);

            if (event.isFinal) {
                report(event.fileKey, event.isClear);
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }


}
