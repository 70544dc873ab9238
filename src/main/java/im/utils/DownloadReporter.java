/*
 * Builds key/value log records for a single download and sends them through
 * AKCCheckPoint.aliyunLog2. The caller first gets a numbered DownloadAttempt from newAttempt, then
 * passes it to reportAttempt together with the DoH result, the outcome and the HTTP code.
 * reportFailure sends a final failure record on its own and uses up an attempt number as well.
 * Downloads whose id starts with "cfgdl_" count as config downloads: a successful config download
 * is never reported, and a failed one goes to the error topic instead of the file-download topic.
 */
package im.utils;

import ak.im.uitls.AKCCheckPoint;

import android.text.TextUtils;

import java.util.HashMap;

final class DownloadReporter {
    private final String downloadId;
    private final String key;
    private final String originUrl;
    private final int scene;
    private final int env;
    private final int net;
    /**
     * Shared by newAttempt and reportFailure, so attempt numbers start at 1 and go up by one on
     * every call to either method.
     */
    private int attemptCounter;

    DownloadReporter(String downloadId, String key, String originUrl, int scene, int env, int net) {
        this.downloadId = downloadId;
        // When the key is empty, the download id takes its place, so "k" always has a value.
        this.key = TextUtils.isEmpty(key) ? downloadId : key;
        this.originUrl = originUrl == null ? "" : originUrl;
        this.scene = scene;
        this.env = env;
        this.net = net;
    }

    /**
     * The method is synchronized, so concurrent callers never get the same attempt number. The raw
     * network type is mapped and stored as attempt.code, which later chooses which DoH and proxy
     * fields are reported.
     */
    synchronized DownloadAttempt newAttempt(String url, int networkType, boolean reserveUsed, ProxyNode proxyNode) {
        attemptCounter++;
        return new DownloadAttempt(
                attemptCounter,
                url == null ? "" : url,
                toNetworkType(networkType),
                reserveUsed,
                proxyNode,
                System.currentTimeMillis());
    }

    void reportAttempt(DownloadAttempt attempt, long downloadTime, DohDns.DohResult dohResult, int downloadResult,
                       int httpCode, String msg, boolean isFinal, String cloudProvider, String serverId) {
        // A null attempt is ignored and nothing is logged.
        if (attempt == null) {
            return;
        }
        // A mapped code of 0 comes out as 0 or 1 depending on whether DoH resolved the host, and
        // that normalized value is what the DoH and proxy helpers test.
        int reportDownloadUrlTime = normalizeDownloadUrlTime(attempt.code, dohResult);
        HashMap<String, String> params = new HashMap<>();
        params.put("download_id", downloadId);
        params.put("k", key);
        params.put("m", "GET");
        params.put("strategy", "new_download_only");
        params.put("scene", String.valueOf(scene));
        params.put("env", String.valueOf(env));
        params.put("net", String.valueOf(net));
        params.put("origin_url", originUrl);
        params.put("download_url", attempt.url);
        params.put("download_url_t", String.valueOf(reportDownloadUrlTime));
        params.put("reserve_used", attempt.reserveUsed ? "1" : "0");
        params.put("attempt", String.valueOf(attempt.attempt));
        params.put("download_res", String.valueOf(downloadResult));
        // download_res and res both carry the same result value.
        params.put("res", String.valueOf(downloadResult));
        params.put("is_final", isFinal ? "1" : "0");
        // A negative httpCode means no status code is available, so the field is left out.
        if (httpCode >= 0) {
            params.put("http_code", String.valueOf(httpCode));
        }
        if (!TextUtils.isEmpty(serverId)) {
            params.put("server_id", serverId);
        }
        if (!TextUtils.isEmpty(cloudProvider)) {
            params.put("cloud_provider", cloudProvider);
        }
        addDohFields(params, reportDownloadUrlTime, dohResult);
        addProxyFields(params, attempt, reportDownloadUrlTime);
        // The DoH and proxy fields are added before this check, but if it returns false the whole
        // record is dropped unsent.
        if (!addResultFields(params, downloadResult, downloadTime, msg)) {
            return;
        }
        AKCCheckPoint.aliyunLog2(params, getLogTopic(downloadResult));
    }

    void reportFailure(String msg, String cloudProvider, String serverId) {
        // Passing -1 maps to code -1 with no proxy, and the call still uses up the next attempt
        // number.
        DownloadAttempt attempt = newAttempt(originUrl, -1, false, null);
        HashMap<String, String> params = new HashMap<>();
        params.put("download_id", downloadId);
        params.put("k", key);
        params.put("m", "GET");
        params.put("strategy", "new_download_only");
        params.put("scene", String.valueOf(scene));
        params.put("env", String.valueOf(env));
        params.put("net", String.valueOf(net));
        params.put("origin_url", originUrl);
        params.put("download_url", attempt.url);
        params.put("reserve_used", "0");
        params.put("attempt", String.valueOf(attempt.attempt));
        params.put("doh_res", "-1");
        params.put("download_res", "-1");
        params.put("res", "-1");
        params.put("is_final", "1");
        if (!TextUtils.isEmpty(msg)) {
            params.put("msg", msg);
        }
        if (!TextUtils.isEmpty(serverId)) {
            params.put("server_id", serverId);
        }
        if (!TextUtils.isEmpty(cloudProvider)) {
            params.put("cloud_provider", cloudProvider);
        }
        AKCCheckPoint.aliyunLog2(params, getLogTopic(-1));
    }

    private void addDohFields(HashMap<String, String> params, int reportDownloadUrlTime, DohDns.DohResult dohResult) {
        // Only codes 0 and 1 carry DoH details; for example, a proxy attempt with code 3 reports
        // doh_res -1.
        if (reportDownloadUrlTime != 0 && reportDownloadUrlTime != 1) {
            params.put("doh_res", "-1");
            return;
        }
        if (dohResult == null || !dohResult.dohEnabled) {
            params.put("doh_res", "-1");
            return;
        }
        // doh_res is 0 when DoH resolved the host and 1 when DoH was enabled but did not resolve
        // it.
        params.put("doh_res", dohResult.resolved ? "0" : "1");
        // A negative duration means no timing, so doh_t is left out.
        if (dohResult.durationMs >= 0) {
            params.put("doh_t", String.valueOf(dohResult.durationMs));
        }
        if (dohResult.resolved) {
            if (!TextUtils.isEmpty(dohResult.serverUrl)) {
                params.put("doh_srv", dohResult.serverUrl);
            }
            String ip = firstIp(dohResult.resolvedIps);
            if (!TextUtils.isEmpty(ip)) {
                params.put("doh_ip", ip);
            }
        }
    }

    private void addProxyFields(HashMap<String, String> params, DownloadAttempt attempt, int reportDownloadUrlTime) {
        // Proxy fields are sent only when the attempt has a node and its code is 3, which comes
        // from raw network type 4.
        if (attempt.proxyNode == null || reportDownloadUrlTime != 3) {
            return;
        }
        params.put("proxy_node_adr", attempt.proxyNode.address);
        if (!TextUtils.isEmpty(attempt.proxyNode.location)) {
            params.put("proxy_node_loc", attempt.proxyNode.location);
        }
        params.put("proxy_node_overload", attempt.proxyNode.overloaded ? "1" : "0");
    }

    // Returns false when the report should be skipped (successful config downloads are not logged).
    private boolean addResultFields(HashMap<String, String> params, int downloadResult, long downloadTime, String msg) {
        if (downloadResult == 0) {
            if (isConfigDownload()) {
                return false;
            }
            // Successful downloads report their time under both download_t and tt, and a message
            // is sent only for results other than 0.
            params.put("download_t", String.valueOf(downloadTime));
            params.put("tt", String.valueOf(downloadTime));
        } else if (!TextUtils.isEmpty(msg)) {
            params.put("msg", msg);
        }
        return true;
    }

    private int getLogTopic(int downloadResult) {
        // For a download that is not a config download, even a failure, including one from
        // reportFailure, goes to the file-download topic.
        return isConfigDownload() && downloadResult != 0
                ? AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_METRIC_LOG_ERROR.getValue()
                : AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_METRIC_FILE_DOWNLOAD.getValue();
    }

    private static int toNetworkType(int downloadNetType) {
        // Shifts raw types 1 through 4 down to 0 through 3; any other value, such as the -1 from
        // reportFailure, maps to -1.
        switch (downloadNetType) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            default:
                return -1;
        }
    }

    /**
     * Codes other than 0 pass through unchanged, for example 2 stays 2. A 0 stays 0 only if DoH
     * was enabled and resolved; a null or unresolved dohResult turns it into 1.
     */
    private static int normalizeDownloadUrlTime(int downloadUrlTime, DohDns.DohResult dohResult) {
        if (downloadUrlTime != 0) {
            return downloadUrlTime;
        }
        if (dohResult != null && dohResult.dohEnabled && dohResult.resolved) {
            return 0;
        }
        return 1;
    }

    /**
     * Takes the text before the first comma: "a,b" gives "a", "a" gives "a", and an empty or null
     * input gives "".
     */
    private static String firstIp(String ips) {
        if (TextUtils.isEmpty(ips)) {
            return "";
        }
        int idx = ips.indexOf(',');
        return idx < 0 ? ips : ips.substring(0, idx);
    }

    /**
     * Config downloads are recognized only by the "cfgdl_" prefix on the download id.
     */
    private boolean isConfigDownload() {
        return !TextUtils.isEmpty(downloadId) && downloadId.startsWith("cfgdl_");
    }

    /**
     * An immutable snapshot of one attempt, with its number, URL, mapped code, whether the reserve
     * was used, the proxy node, and the start time in milliseconds.
     */
    static final class DownloadAttempt {
        final int attempt;
        final String url;
        final int code;
        final boolean reserveUsed;
        final ProxyNode proxyNode;
        final long startTime;

        DownloadAttempt(int attempt, String url, int code, boolean reserveUsed, ProxyNode proxyNode, long startTime) {
            this.attempt = attempt;
            this.url = url;
            this.code = code;
            this.reserveUsed = reserveUsed;
            this.proxyNode = proxyNode;
            this.startTime = startTime;
        }
    }

    /**
     * Null address and location become "", so addProxyFields never writes a null address, and it
     * skips the location when it is empty.
     */
    static final class ProxyNode {
        final String address;
        final String location;
        final boolean overloaded;

        ProxyNode(String address, String location, boolean overloaded) {
            this.address = address == null ? "" : address;
            this.location = location == null ? "" : location;
            this.overloaded = overloaded;
        }
    }
}
