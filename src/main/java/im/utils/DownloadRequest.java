package im.utils;

import java.util.HashMap;

import app.callback.FileTransferListener;

/**
 * One HTTP attempt of a download: the URL tried, the URL the download started from, its headers
 * and limits, and the route it takes (retryType 1 direct through DoH, 2 direct through the system
 * resolver, 3 through the server's proxy, 4 through a center proxy node).
 */
final class DownloadRequest {
    final String url;
    final String originalUrl;
    final HashMap<String, String> headers;
    final int maxAttempts;
    final FileTransferListener listener;
    final String cloudFsId;
    final String enterpriseId;
    final String outputPath;
    final int retryType;

    DownloadRequest(String url, String originalUrl, HashMap<String, String> headers, int maxAttempts,
                    FileTransferListener listener, String cloudFsId, String enterpriseId, String outputPath,
                    int retryType) {
        this.url = url;
        this.originalUrl = originalUrl;
        this.headers = headers;
        this.maxAttempts = maxAttempts;
        this.listener = listener;
        this.cloudFsId = cloudFsId;
        this.enterpriseId = enterpriseId;
        this.outputPath = outputPath;
        this.retryType = retryType;
    }

    /** "direct" for the two direct routes, "proxy" for the two proxy routes, else "unknown". */
    String retryStage() {
        switch (retryType) {
            case 1:
            case 2:
                return "direct";
            case 3:
            case 4:
                return "proxy";
            default:
                return "unknown";
        }
    }
}
