/*
 * Collects file-upload metrics per upload id and sends each record through
 * AKCCheckPoint.aliyunLog2 under the file-upload metric topic. A session is created by
 * startSession or beginAttempt. Each beginAttempt numbers a new attempt and first reports any
 * result still pending from the previous attempt as non-final. Attempt outcomes are stashed as one
 * pending result per session and sent later as final by commitPendingSuccess or handleLegacyFinal,
 * while reportRetryFailure sends at once as non-final. Session fields are touched only inside
 * synchronized(session), and sessions leave the static ConcurrentHashMap through removeSession.
 */
package im.utils;

import ak.im.uitls.AKCCheckPoint;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class UploadMetricsReporter {
    /**
     * Shared by all threads; it holds at most one UploadSession per upload id, and
     * shouldSuppressLegacyUploadMetric is true exactly while an id is present.
     */
    private static final ConcurrentHashMap<String, UploadSession> sessions = new ConcurrentHashMap<>();

    /**
     * Snapshot of one attempt, built under the session lock in beginAttempt; cloud storage type
     * and primary flag are copied then, so a later startSession does not change what this attempt
     * reports.
     */
    public static final class AttemptInfo {
        final String uploadId;
        final int attempt;
        final String originUrl;
        final String uploadUrl;
        final int uploadUrlType;
        final int cloudStorageType;
        final boolean primaryCloud;
        /**
         * Wall-clock millis at beginAttempt; the failure methods subtract it from the current time
         * to get elapsed time.
         */
        final long startTime;

        AttemptInfo(String uploadId, int attempt, String originUrl, String uploadUrl,
                    int uploadUrlType, int cloudStorageType, boolean primaryCloud, long startTime) {
            this.uploadId = uploadId;
            this.attempt = attempt;
            this.originUrl = originUrl;
            this.uploadUrl = uploadUrl;
            this.uploadUrlType = uploadUrlType;
            this.cloudStorageType = cloudStorageType;
            this.primaryCloud = primaryCloud;
            this.startTime = startTime;
        }
    }

    /**
     * The single result a session holds until it is flushed, committed or replaced; a newer stash
     * overwrites an older one without reporting it.
     */
    private static final class PendingResult {
        final AttemptInfo attemptInfo;
        final DohDns.DohResult dohResult;
        final long elapsedMillis;
        final int result;
        final int httpCode;
        final String message;

        PendingResult(AttemptInfo attemptInfo, DohDns.DohResult dohResult, long elapsedMillis,
                      int result, int httpCode, String message) {
            this.attemptInfo = attemptInfo;
            this.dohResult = dohResult;
            // A negative duration, for example from the clock stepping back, is stored as 0.
            this.elapsedMillis = Math.max(0L, elapsedMillis);
            this.result = result;
            this.httpCode = httpCode;
            this.message = message == null ? "" : message;
        }
    }

    /**
     * Mutable per-upload state, read and written only while holding this object's monitor; the
     * field defaults are what gets reported when beginAttempt creates the session before any
     * startSession call.
     */
    private static final class UploadSession {
        final String uploadId;
        String fileKey = "";
        long fileSize;
        int fileType = -1;
        int scene;
        int env;
        int net = 3;
        int cloudStorageType = -1;
        boolean primaryCloud = true;
        String fileExt = "";
        /**
         * Incremented once per beginAttempt, so the first attempt is numbered 1.
         */
        int attemptCount;
        PendingResult pendingResult;
        /**
         * Set once commitPendingSuccess has sent the pending result as final; the session itself
         * stays in the map.
         */
        boolean pendingCommitted;

        UploadSession(String uploadId) {
            this.uploadId = uploadId;
        }
    }

    private static String normalizeExtension(String fileExt) {
        if (TextUtils.isEmpty(fileExt)) {
            return "";
        }
        // Trims, strips every leading dot and lower-cases with a fixed locale: " ..JPG " becomes
        // "jpg", and "." becomes "".
        String ext = fileExt.trim();
        while (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        return TextUtils.isEmpty(ext) ? "" : ext.toLowerCase(Locale.US);
    }

    private static void putFileExt(HashMap<String, String> params, UploadSession session) {
        // file_ext is added only for file type 4 with a non-empty normalized extension.
        if (session == null || session.fileType != 4
                || TextUtils.isEmpty(session.fileExt)) {
            return;
        }
        params.put("file_ext", session.fileExt);
    }

    // URL type 0 without a successful DoH lookup is reported as type 1
    private static int resolveUploadUrlType(int uploadUrlType, DohDns.DohResult dohResult) {
        // Example: type 2 stays 2; type 0 with a DoH result that is enabled and resolved stays 0;
        // type 0 with a null, disabled or unresolved result becomes 1.
        if (uploadUrlType != 0) {
            return uploadUrlType;
        }
        if (dohResult != null && dohResult.dohEnabled && dohResult.resolved) {
            return uploadUrlType;
        }
        return 1;
    }

    public static void startSession(String uploadId, String fileKey, long fileSize, int fileType,
                                    int scene, int env, int net, String cloudStorageType,
                                    boolean primaryCloud) {
        startSession(uploadId, fileKey, fileSize, fileType, scene, env, net, cloudStorageType,
                primaryCloud, "");
    }

    public static void startSession(String uploadId, String fileKey, long fileSize, int fileType,
                                    int scene, int env, int net, String cloudStorageType,
                                    boolean primaryCloud, String fileExt) {
        // An empty id is ignored, so no session is created.
        if (TextUtils.isEmpty(uploadId)) {
            return;
        }
        UploadSession session = getOrCreateSession(uploadId);
        synchronized (session) {
            // An empty fileKey keeps the key already stored, for instance one set by
            // updateFileKey; every other field is overwritten on each call.
            if (!TextUtils.isEmpty(fileKey)) {
                session.fileKey = fileKey;
            }
            // Negative sizes are stored as 0.
            session.fileSize = Math.max(fileSize, 0L);
            session.fileType = fileType;
            session.scene = scene;
            session.env = env;
            session.net = net;
            session.cloudStorageType = cloudStorageTypeCode(cloudStorageType);
            session.primaryCloud = primaryCloud;
            session.fileExt = normalizeExtension(fileExt);
        }
    }

    public static void updateFileKey(String uploadId, String fileKey) {
        if (TextUtils.isEmpty(uploadId) || TextUtils.isEmpty(fileKey)) {
            return;
        }
        // Unlike startSession this never creates a session; unknown ids are ignored.
        UploadSession session = sessions.get(uploadId);
        if (session == null) {
            return;
        }
        synchronized (session) {
            session.fileKey = fileKey;
        }
    }

    public static AttemptInfo beginAttempt(String uploadId, String originUrl, String uploadUrl,
                                           int uploadUrlType) {
        // Callers get null for an empty id; the stash and report methods accept that null and do
        // nothing.
        if (TextUtils.isEmpty(uploadId)) {
            return null;
        }
        UploadSession session = getOrCreateSession(uploadId);
        synchronized (session) {
            // The previous attempt's pending result is sent as non-final and cleared before the
            // counter moves, so it is not carried into the new attempt.
            flushPending(session, false, null);
            // Pre-increment numbers attempts 1, 2, 3 within one session.
            int attempt = ++session.attemptCount;
            return new AttemptInfo(uploadId, attempt, nullToEmpty(originUrl), nullToEmpty(uploadUrl),
                    uploadUrlType, session.cloudStorageType, session.primaryCloud,
                    System.currentTimeMillis());
        }
    }

    public static void stashPendingSuccess(AttemptInfo attemptInfo, DohDns.DohResult dohResult,
                                           long elapsedMillis) {
        // The session is found by the attempt's upload id; if it was already removed, the result
        // is dropped.
        UploadSession session = findSession(attemptInfo);
        if (session == null || attemptInfo == null) {
            return;
        }
        synchronized (session) {
            // Success is recorded as result 0 with HTTP code 200; the elapsed time comes from the
            // caller rather than from startTime.
            session.pendingResult = new PendingResult(attemptInfo, dohResult, elapsedMillis,
                    0, 200, "");
        }
    }

    public static void stashPendingFailure(AttemptInfo attemptInfo, DohDns.DohResult dohResult,
                                           int result, int httpCode, String message) {
        UploadSession session = findSession(attemptInfo);
        if (session == null || attemptInfo == null) {
            return;
        }
        synchronized (session) {
            // Elapsed time runs from beginAttempt to now: an attempt started at 1000 and failed at
            // 1450 records 450.
            long elapsedMillis = Math.max(0L, System.currentTimeMillis() - attemptInfo.startTime);
            session.pendingResult = new PendingResult(attemptInfo, dohResult, elapsedMillis, result,
                    httpCode, nullToEmpty(message));
        }
    }

    public static void reportRetryFailure(AttemptInfo attemptInfo, DohDns.DohResult dohResult,
                                          int result, int httpCode, String message) {
        UploadSession session = findSession(attemptInfo);
        if (session == null || attemptInfo == null) {
            return;
        }
        synchronized (session) {
            long elapsedMillis = Math.max(0L, System.currentTimeMillis() - attemptInfo.startTime);
            PendingResult pendingResult = new PendingResult(attemptInfo, dohResult, elapsedMillis,
                    result, httpCode, nullToEmpty(message));
            // Sent immediately as non-final; session.pendingResult is left untouched.
            reportUploadMetric(session, pendingResult, false, null, null);
        }
    }

    public static void replacePendingWithFailure(String uploadId, int result, int httpCode,
                                                 String message) {
        // Keeps the stashed attempt, DoH data and elapsed time but swaps in a failure result, code
        // and message; with nothing pending it does nothing.
        UploadSession session = sessions.get(uploadId);
        if (session == null) {
            return;
        }
        synchronized (session) {
            PendingResult pendingResult = session.pendingResult;
            if (pendingResult == null) {
                return;
            }
            // Example: a stashed success (result 0, code 200) replaced with result 5 and code -1
            // is later sent without http_code, upload_t, tt or final_url.
            session.pendingResult = new PendingResult(pendingResult.attemptInfo, pendingResult.dohResult,
                    pendingResult.elapsedMillis, result, httpCode, nullToEmpty(message));
        }
    }

    public static void commitPendingSuccess(String uploadId, String finalUrl) {
        UploadSession session = sessions.get(uploadId);
        if (session == null) {
            return;
        }
        synchronized (session) {
            PendingResult pendingResult = session.pendingResult;
            if (pendingResult == null) {
                // With nothing left to report, the session ends here.
                removeSession(uploadId, session);
                return;
            }
            // final_url is only written when the pending result is 0, so after
            // replacePendingWithFailure the URL passed here is dropped.
            reportUploadMetric(session, pendingResult, true, nullToEmpty(finalUrl), null);
            // The pending result is cleared but the session is not removed, so
            // shouldSuppressLegacyUploadMetric keeps returning true until handleLegacyFinal or
            // reportSessionFailure removes it.
            session.pendingResult = null;
            session.pendingCommitted = true;
        }
    }

    /**
     * Returns false when no session exists for the id; otherwise it reports any still-pending
     * result as final, removes the session and returns true.
     */
    public static boolean handleLegacyFinal(String uploadId, Map<String, String> params) {
        UploadSession session = sessions.get(uploadId);
        if (session == null) {
            return false;
        }
        synchronized (session) {
            String res = params == null ? null : params.get("res");
            if (session.pendingResult != null) {
                // The legacy msg is used only when res is "1", which also means params is non-null
                // here; it overrides the stored message only for a non-zero result.
                String msg = "1".equals(res) ? params.get("msg") : null;
                reportUploadMetric(session, session.pendingResult, true, null, msg);
            }
            removeSession(uploadId, session);
        }
        return true;
    }

    public static boolean shouldSuppressLegacyUploadMetric(String uploadId) {
        return !TextUtils.isEmpty(uploadId) && sessions.containsKey(uploadId);
    }

    public static void reportSessionFailure(String uploadId, int result, int httpCode,
                                            String message) {
        if (TextUtils.isEmpty(uploadId)) {
            return;
        }
        UploadSession session = sessions.get(uploadId);
        if (session == null) {
            return;
        }
        // Builds a final record for a failure before any attempt: attempt 0, phase get_token, URL
        // type 1, doh_res -1 and empty URLs, with cloud fields read from the live session, then
        // removes the session.
        synchronized (session) {
            HashMap<String, String> params = new HashMap<>();
            params.put("upload_id", session.uploadId);
            params.put("scene", String.valueOf(session.scene));
            params.put("env", String.valueOf(session.env));
            params.put("net", String.valueOf(session.net));
            params.put("file_key", nullToEmpty(session.fileKey));
            params.put("file_size", String.valueOf(Math.max(0L, session.fileSize)));
            params.put("file_type", String.valueOf(session.fileType));
            putFileExt(params, session);
            params.put("cloud_storage_type", String.valueOf(session.cloudStorageType));
            params.put("is_primary_cloud", session.primaryCloud ? "1" : "0");
            params.put("origin_url", "");
            params.put("upload_url", "");
            params.put("upload_url_t", String.valueOf(1));
            params.put("doh_res", "-1");
            params.put("attempt", "0");
            params.put("upload_res", String.valueOf(result));
            params.put("res", String.valueOf(result));
            params.put("phase", "get_token");
            params.put("is_final", "1");
            // A negative httpCode, such as -1, leaves http_code out.
            if (httpCode >= 0) {
                params.put("http_code", String.valueOf(httpCode));
            }
            String logMessage = nullToEmpty(message);
            if (!TextUtils.isEmpty(logMessage)) {
                params.put("msg", logMessage);
            }
            AKCCheckPoint.aliyunLog2(params,
                    AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_METRIC_FILE_UPLOAD.getValue());
            removeSession(uploadId, session);
        }
    }

    private static void reportUploadMetric(UploadSession session, PendingResult pendingResult,
                                           boolean isFinal, String finalUrl, String message) {
        // Incomplete input is skipped silently; every caller holds the session lock, which guards
        // the session fields read below.
        if (session == null || pendingResult == null || pendingResult.attemptInfo == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("upload_id", session.uploadId);
        params.put("scene", String.valueOf(session.scene));
        params.put("env", String.valueOf(session.env));
        params.put("net", String.valueOf(session.net));
        params.put("file_key", nullToEmpty(session.fileKey));
        params.put("file_size", String.valueOf(Math.max(0L, session.fileSize)));
        params.put("file_type", String.valueOf(session.fileType));
        putFileExt(params, session);
        // Cloud fields come from the attempt snapshot, not the live session.
        params.put("cloud_storage_type", String.valueOf(pendingResult.attemptInfo.cloudStorageType));
        params.put("is_primary_cloud", pendingResult.attemptInfo.primaryCloud ? "1" : "0");
        params.put("origin_url", pendingResult.attemptInfo.originUrl);
        params.put("upload_url", pendingResult.attemptInfo.uploadUrl);
        // The resolved type feeds both upload_url_t and the DoH fields, so a type 0 without a
        // resolved lookup is logged as 1 and still carries its DoH data.
        int uploadUrlType = resolveUploadUrlType(pendingResult.attemptInfo.uploadUrlType,
                pendingResult.dohResult);
        params.put("upload_url_t", String.valueOf(uploadUrlType));
        params.put("attempt", String.valueOf(pendingResult.attemptInfo.attempt));
        params.put("upload_res", String.valueOf(pendingResult.result));
        // res repeats upload_res.
        params.put("res", String.valueOf(pendingResult.result));
        params.put("is_final", isFinal ? "1" : "0");
        if (pendingResult.httpCode >= 0) {
            params.put("http_code", String.valueOf(pendingResult.httpCode));
        }
        applyDohResult(params, uploadUrlType, pendingResult.dohResult);
        // Timing and final_url are sent only for result 0; failures carry msg instead, an explicit
        // message taking precedence over the stored one.
        if (pendingResult.result == 0) {
            params.put("upload_t", String.valueOf(Math.max(0L, pendingResult.elapsedMillis)));
            params.put("tt", String.valueOf(Math.max(0L, pendingResult.elapsedMillis)));
            if (!TextUtils.isEmpty(finalUrl)) {
                params.put("final_url", finalUrl);
            }
        } else {
            String logMessage = !TextUtils.isEmpty(message) ? message : pendingResult.message;
            if (!TextUtils.isEmpty(logMessage)) {
                params.put("msg", logMessage);
            }
        }
        AKCCheckPoint.aliyunLog2(params,
                AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_METRIC_FILE_UPLOAD.getValue());
    }

    private static void applyDohResult(HashMap<String, String> params, int uploadUrlType,
                                       DohDns.DohResult dohResult) {
        // Only URL types 0 and 1 carry DoH fields. Enabled and resolved gives doh_res 0 plus
        // server and first IP, enabled but unresolved gives 1, and anything else gives -1.
        if (uploadUrlType != 0 && uploadUrlType != 1) {
            params.put("doh_res", "-1");
            return;
        }
        if (dohResult == null || !dohResult.dohEnabled) {
            params.put("doh_res", "-1");
            return;
        }
        params.put("doh_res", dohResult.resolved ? "0" : "1");
        // A negative duration leaves doh_t out.
        if (dohResult.durationMs >= 0L) {
            params.put("doh_t", String.valueOf(dohResult.durationMs));
        }
        if (dohResult.resolved) {
            if (!TextUtils.isEmpty(dohResult.serverUrl)) {
                params.put("doh_srv", dohResult.serverUrl);
            }
            String firstIp = firstIp(dohResult.resolvedIps);
            if (!TextUtils.isEmpty(firstIp)) {
                params.put("doh_ip", firstIp);
            }
        }
    }

    private static String firstIp(String ips) {
        if (TextUtils.isEmpty(ips)) {
            return "";
        }
        // Returns the text before the first comma: "a,b" gives "a", and a value without commas
        // comes back whole.
        int commaIndex = ips.indexOf(',');
        return commaIndex < 0 ? ips : ips.substring(0, commaIndex);
    }

    private static void flushPending(UploadSession session, boolean isFinal, String message) {
        // Callers hold the session lock; the pending result is cleared only after it has been
        // reported.
        PendingResult pendingResult = session.pendingResult;
        if (pendingResult == null) {
            return;
        }
        reportUploadMetric(session, pendingResult, isFinal, null, message);
        session.pendingResult = null;
    }

    private static UploadSession getOrCreateSession(String uploadId) {
        // Fast path without allocation; on a miss putIfAbsent settles the race, so concurrent
        // callers for one id all get the same instance.
        UploadSession session = sessions.get(uploadId);
        if (session != null) {
            return session;
        }
        UploadSession newSession = new UploadSession(uploadId);
        UploadSession existing = sessions.putIfAbsent(uploadId, newSession);
        return existing == null ? newSession : existing;
    }

    private static UploadSession findSession(AttemptInfo attemptInfo) {
        if (attemptInfo == null) {
            return null;
        }
        return sessions.get(attemptInfo.uploadId);
    }

    private static void removeSession(String uploadId, UploadSession session) {
        // remove(key, value) takes the entry out only while it still maps to this instance, so a
        // newer session under the same id stays.
        session.pendingResult = null;
        sessions.remove(uploadId, session);
    }

    private static int cloudStorageTypeCode(String cloudStorageType) {
        // Empty and unrecognized names give -1; the four recognized names map to 0 through 3 in
        // case order.
        if (TextUtils.isEmpty(cloudStorageType)) {
            return -1;
        }
        switch (cloudStorageType) {
            case "qiniu":
                return 0;
            case "aliyun":
                return 1;
            case "seaweedfs":
                return 2;
            case "aws":
                return 3;
            default:
                return -1;
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
