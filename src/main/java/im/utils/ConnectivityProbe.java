/*
 * Holds one download's request, HTTP status and parsed JSON body, and decides from them whether
 * the download should be retried.
 */
package im.utils;

import com.alibaba.fastjson.JSONObject;

final class ConnectivityProbe {
    final DownloadRequest request;
    final int statusCode;
    final JSONObject body;
    private ConnectivityProbe(DownloadRequest request, int statusCode, JSONObject body) {
        this.request = request;
        this.statusCode = statusCode;
        this.body = body;
    }

    static ConnectivityProbe of(DownloadRequest request, int statusCode, JSONObject body) {
        return new ConnectivityProbe(request, statusCode, body);
    }

    boolean isUrlChanged() {
        return !request.url.equals(request.originalUrl);
    }

    boolean isSeaweedfsForbidden() {
        return request.url.contains("/app/seaweedfsdownload?fid=") && statusCode == 403;
    }

    /**
     * Returns true for a 404, for any request whose url no longer equals its originalUrl, or for a
     * 403 on a seaweedfsdownload URL; for example, a 403 from an unchanged non-seaweedfs URL
     * returns false.
     */
    boolean shouldRetry() {
        return statusCode == 404 || isUrlChanged() || isSeaweedfsForbidden();
    }
}
