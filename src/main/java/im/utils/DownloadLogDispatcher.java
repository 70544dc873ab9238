/*
 * Collects the steps of one download under a shared key and reports them as a single flat string
 * map to the file-download metric topic. onStepFinished creates an entry the first time a key
 * appears and stamps its start time. It then merges each event's data into the entry's attributes
 * and appends the event's traces under unique names. A final event calls report, which adds
 * elapsed time and a final flag, folds the traces into a JSON "msg", and sends the result. The
 * event's clear flag decides whether the entry is removed or kept for later steps.
 */
package im.utils;

import ak.im.module.DownloadStepEvent;
import ak.im.uitls.AKCCheckPoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadLogDispatcher {
    private static final DownloadLogDispatcher INSTANCE = new DownloadLogDispatcher();

    /**
     * Holds one download's state: attributes become the reported fields, and traces keep their
     * arrival order so they appear in that order in the merged message.
     */
    private static final class DownloadEntry {
        final Map attributes = new ConcurrentHashMap();
        final LinkedHashMap traces = new LinkedHashMap();
    }

    /**
     * With access order off, the map keeps insertion order, so eviction drops the key that was
     * added first even if it was updated recently. Adding an eleventh key discards the first
     * entry, and that entry is never reported.
     */
    private final Map pendingEntries = new LinkedHashMap(16, 0.75f, false) {

        @Override
        protected boolean removeEldestEntry(Map.Entry eldest) {
            boolean shouldRemove = this.size() > 10;
            if (shouldRemove) {
                android.util.Log.w("DownloadLogDispatcher", "Auto-removed oldest entry: " + eldest.getKey());
            }
            return shouldRemove;
        }
    };

    /**
     * Returns desired unchanged when it is free, maps null or empty to "trace", and on a clash
     * appends the first free numeric suffix starting at 2. For example, with "dns" and "dns_2"
     * already present, "dns" becomes "dns_3".
     */
    private String uniqueKey(LinkedHashMap map, String desired) {
        String base = desired == null || desired.length() == 0 ? "trace" : desired;
        if (!map.containsKey(base)) return base;
        int idx = 2;
        while (map.containsKey(base + "_" + idx)) idx++;
        return base + "_" + idx;
    }

    /**
     * Leaves msg untouched when there is neither a non-empty msg nor any trace. Otherwise it
     * rebuilds msg as ordered JSON with the old text under "summary" first, then each trace. For
     * example, msg "ok" with traces {dns: 12} gives {"summary":"ok","dns":12}. A trace literally
     * named "summary" overwrites the summary.
     */
    private void mergeTracesIntoMsg(HashMap attrs, LinkedHashMap traces) {
        Object existingMsg = attrs.get("msg");
        if ((existingMsg == null || ((String) existingMsg).length() == 0) && traces.isEmpty()) {
            return; // nothing to merge
        }

        com.alibaba.fastjson.JSONObject msgJson = new com.alibaba.fastjson.JSONObject(true); // preserve insertion order
        if (existingMsg != null && ((String) existingMsg).length() > 0) {
            msgJson.put("summary", existingMsg);
        }
        Iterator traceIt = traces.entrySet().iterator();
        while (traceIt.hasNext()) {
            Map.Entry traceEntry = (Map.Entry) traceIt.next();
            msgJson.put((String) traceEntry.getKey(), traceEntry.getValue());
        }
        attrs.put("msg", msgJson.toJSONString());
    }

    /**
     * The isFinal parameter receives the event's clear flag: true removes the entry, false reads
     * it and leaves it stored. An unknown or already-removed key is ignored. Elapsed time counts
     * from the first step's start_ts, or is 0 when start_ts is absent.
     */
    private synchronized void report(String key, boolean isFinal) {
        DownloadEntry entry = (DownloadEntry) (isFinal ? pendingEntries.remove(key) : pendingEntries.get(key));
        if (entry == null) return;

        String startTsStr = (String) entry.attributes.get("start_ts");
        long startTime = startTsStr != null ? Long.parseLong(startTsStr) : System.currentTimeMillis();

        // Copying keeps tt, is_final and the merged msg out of the stored attributes, so a later
        // report rebuilds msg from the original summary and traces rather than from earlier JSON.
        HashMap<String, String> payload = new HashMap(entry.attributes);
        payload.put("tt", "" + (System.currentTimeMillis() - startTime));
        payload.put("is_final", isFinal ? "1" : "0");
        mergeTracesIntoMsg(payload, entry.traces);

        android.util.Log.d("DownloadLogDispatcher", "Reporting: " + payload);
        AKCCheckPoint.aliyunLog2(payload, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_METRIC_FILE_DOWNLOAD.getValue());
    }

    public static DownloadLogDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a fresh random key; callers must reuse the same value in every event of one download
     * so the steps land in one entry.
     */
    public static String initKey() {
        return UUID.randomUUID().toString();
    }

    /**
     * Any exception is caught and logged, so a bad event never propagates to the caller.
     */
    public synchronized void onStepFinished(DownloadStepEvent event) {
        try {
            DownloadEntry entry = (DownloadEntry) pendingEntries.get(event.key);

            if (entry == null) {
                entry = new DownloadEntry();
                entry.attributes.put("download_id", event.key);
                entry.attributes.put("k", event.key);
                // The start time is stored as a decimal string because attributes hold strings and
                // report parses it back with Long.parseLong.
                entry.attributes.put("start_ts", "" + System.currentTimeMillis());
                pendingEntries.put(event.key, entry);
            }

            if (event.data != null) {
                // Later data overwrites attributes of the same name, including download_id, k or
                // start_ts if an event supplies them.
                entry.attributes.putAll(event.data);
            }

            if (event.traces != null && !event.traces.isEmpty()) {
                Iterator it = event.traces.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry te = (Map.Entry) it.next();
                    // A trace name that repeats across events is kept under a suffixed name
                    // instead of replacing the earlier value.
                    String uniq = uniqueKey(entry.traces, (String) te.getKey());
                    entry.traces.put(uniq, te.getValue());
                }
            }

            if (event.isFinal) {
                // A final event without the clear flag reports but keeps the entry. Later steps
                // then accumulate onto it, and their tt still counts from the original start.
                report(event.key, event.isClear);
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }
}
