/*
 * Downloads files over HTTP and checks their remote size. A global config flag, read on every call
 * through useNewDownload, picks either the legacy byte-array path or the helper-based path. Size
 * checks send an OkHttp HEAD request and, when the direct request fails and proxying is allowed,
 * repeat it through a server proxy URL. The sync, async and text downloads share header building,
 * server id resolution and timeout conversion. downloadText downloads into a temp file from
 * createTempFile and deletes it afterwards. The class also reads UTF-8 text files and decrypts
 * AES/ECB files into new files.
 */
package im.utils;

import android.text.TextUtils;
import android.util.Pair;

import im.sdk.manager.AppConfigManager;
import app.callback.FileTransferListener;
import codec.Md5Util;
import app.config.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * Downloads files over HTTP, either through the legacy HttpURLTools path or through DownloadHelper.
 */
public abstract class DownloadManager {

    /**
     * Holds the status code and body length of a HEAD response. A code of -1 means the request
     * itself failed, and a length of -1 means the length is unknown.
     */
    private static final class ResponseInfo {
        final int code;
        final long contentLength;

        private ResponseInfo(int code, long contentLength) {
            this.code = code;
            this.contentLength = contentLength;
        }

        /**
         * Zero counts as a known length, so an empty remote file can match an expected size of 0.
         */
        private boolean hasContentLength() {
            return contentLength >= 0L;
        }
    }

    /**
     * Gives, for example, "download_<md5 of url>". With an empty url the current millisecond time
     * replaces the hash, so such keys are not repeatable.
     */
    public static String buildLogKey(String prefix, String url) {
        return prefix + "_" + (TextUtils.isEmpty(url) ? System.currentTimeMillis() : Md5Util.MD5Encode(url));
    }

    /**
     * An explicit id wins. Otherwise the enterprise id of the configured server is used, and with
     * no configured server the empty or null input comes back unchanged.
     */
    public static String resolveServerId(String serverId) {
        if (!TextUtils.isEmpty(serverId)) {
            return serverId;
        }
        return AppConfigManager.getInstance().getServer() != null ? AppConfigManager.getInstance().getServer().getEnterpriseId() : serverId;
    }

    /**
     * Read on each call, so changing the flag affects the next request but not downloads already
     * running.
     */
    public static boolean useNewDownload() {
        return !AppConfig.INSTANCE.back_to_v1_download();
    }

    /**
     * A null directory (a path with no parent) counts as ready. An existing non-directory at the
     * path falls through to createDir.
     */
    private static boolean ensureDirectory(File directory) {
        if (directory == null) {
            return true;
        }
        if (directory.exists() && directory.isDirectory()) {
            return true;
        }
        return FileUtil.createDir(directory);
    }

    /**
     * Proxy retry needs the new path, config permission, a non-empty url, and a url that does not
     * contain the fixed download-endpoint substring.
     */
    private static boolean shouldUseProxy(String url) {
        return useNewDownload() && AppConfig.INSTANCE.canProxy() && !TextUtils.isEmpty(url) && !url.contains("/app/seaweedfsdownload?fid=");
    }

    /**
     * Rounds milliseconds up to whole seconds with a floor of 1, treating zero or negative input
     * as 10000 ms. For example, 1500 gives 2, 1 gives 1 and 0 gives 10.
     */
    private static int toTimeoutSeconds(int timeoutMillis) {
        int safeTimeoutMillis = timeoutMillis <= 0 ? 10000 : timeoutMillis;
        return Math.max(1, (safeTimeoutMillis + 999) / 1000);
    }

    /**
     * Returns -1 for empty, unparsable or negative text, so callers only need to test for >= 0.
     */
    private static long parseLongSafe(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1L;
        }
        try {
            long parsed = Long.parseLong(value.trim());
            return parsed >= 0L ? parsed : -1L;
        } catch (Throwable ignored) {
            return -1L;
        }
    }

    private static long parseContentLength(Headers headers) {
        if (headers == null) {
            return -1L;
        }
        long contentLength = parseLongSafe(headers.get("Content-Length"));
        if (contentLength >= 0L) {
            return contentLength;
        }
        String contentRange = headers.get("Content-Range");
        if (TextUtils.isEmpty(contentRange)) {
            return -1L;
        }
        int slashIndex = contentRange.lastIndexOf('/');
        if (slashIndex >= 0 && slashIndex < contentRange.length() - 1) {
            return parseLongSafe(contentRange.substring(slashIndex + 1));
        }
        return -1L;
    }

    /**
     * The response is closed by try-with-resources. Any failure, such as a timeout or bad url, is
     * logged and returned as code -1 with unknown length instead of being thrown.
     */
    private static ResponseInfo fetchHeadInfo(String url, HashMap<String, String> headers, String xtoken, String serverId, int timeoutMillis) {
        try (Response response = OkHttpClientFactory.newClientBuilder(url, xtoken, headers, toTimeoutSeconds(timeoutMillis), TimeUnit.SECONDS, 0, false).build()
                .newCall(OkHttpClientFactory.buildRequest(url, serverId).newBuilder()
                        .head()
                        .build())
                .execute()) {
            return new ResponseInfo(response.code(), parseContentLength(response.headers()));
        } catch (Throwable throwable) {
            AkeyChatUtils.logException(throwable);
            return new ResponseInfo(-1, -1L);
        }
    }

    /**
     * Sends a HEAD request (through the server proxy if the direct one fails).
     * Returns 0 when the reported length equals the expected size, otherwise the HTTP status code.
     */
    public static int checkFileSize(String user, long size, String url, String cdnGateWay, String xtoken, String server, int timeout) {
        // An empty url gives -1, the same value a failed HEAD request produces.
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        String serverId = resolveServerId(server);
        // The legacy path sends no extra headers.
        HashMap<String, String> headers = useNewDownload()
                ? DownloadHelper.buildDownloadHeadMap(url, cdnGateWay, serverId)
                : new HashMap<>();
        ResponseInfo directInfo = fetchHeadInfo(url, headers, xtoken, serverId, timeout);
        // A 200 with a matching length returns 0, and a 200 with a missing or different length
        // returns 200. For example, with size 1024, a Content-Length of 1024 gives 0 and 1000
        // gives 200.
        if (directInfo.code == HttpURLConnection.HTTP_OK) {
            if (directInfo.hasContentLength() && directInfo.contentLength == size) {
                return 0;
            }
            return HttpURLConnection.HTTP_OK;
        }
        // Only a non-200 direct result gets here; a size mismatch on a 200 is never retried
        // through the proxy.
        if (!shouldUseProxy(url)) {
            return directInfo.code;
        }
        DownloadHelper.ProxyRequest proxyRequest = DownloadHelper.buildServerProxyRequest(url);
        // When no proxy URL can be built, the direct status is what the caller sees.
        if (proxyRequest == null || TextUtils.isEmpty(proxyRequest.url)) {
            return directInfo.code;
        }
        // The proxy request carries its own headers instead of the download head map, but the same
        // token, server id and timeout.
        ResponseInfo proxyInfo = fetchHeadInfo(proxyRequest.url, proxyRequest.headers, xtoken, serverId, timeout);
        if (proxyInfo.code == HttpURLConnection.HTTP_OK) {
            if (proxyInfo.hasContentLength() && proxyInfo.contentLength == size) {
                return 0;
            }
            return HttpURLConnection.HTTP_OK;
        }
        // The proxy status replaces the direct one, so a direct 404 followed by a proxy failure
        // reports -1.
        return proxyInfo.code;
    }

    /**
     * Creates a temp file path in the global cache directory.
     */
    public static File createTempFile(String md5, String url) {
        // The name joins the given tag, the current millisecond time and the absolute url hash, as
        // in "text-<time>-<hash>.download"; a null url hashes as the empty string. Only the
        // directory is created, not the file. Returns null when the cache path is empty or the
        // directory cannot be made.
        String tempPath = FileUtil.getGlobalCachePath();
        if (TextUtils.isEmpty(tempPath)) {
            return null;
        }
        File dir = new File(tempPath);
        if (!ensureDirectory(dir)) {
            return null;
        }
        return new File(dir, md5 + "-" + System.currentTimeMillis() + "-" + Math.abs((url == null ? "" : url).hashCode()) + ".download");
    }

    /**
     * Returns Pair<httpCode, outputFilePath>.
     */
    public static Pair<Integer, String> downloadToFile(String msgid, String url, String filePath, String cdnGateWay, String xtoken, String server, int timeout) {
        // Failures before any network call return code -1 with a null path.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return new Pair<>(-1, null);
        }
        File outputFile = new File(filePath);
        File parent = outputFile.getParentFile();
        if (!ensureDirectory(parent)) {
            return new Pair<>(-1, null);
        }
        // Legacy path: the whole body is loaded into memory and written out, and success is judged
        // only by the file existing afterwards.
        if (!useNewDownload()) {
            byte[] bytes = HttpURLTools.getBytesFromHttpsUrl(url, timeout, xtoken, server);
            // An empty body counts as failure even if the server answered.
            if (bytes == null || bytes.length == 0) {
                return new Pair<>(-1, null);
            }
            ImageUtil.saveFile(bytes, filePath);
            return FileUtil.isFileExist(filePath) ? new Pair<>(HttpURLConnection.HTTP_OK, filePath) : new Pair<>(-1, null);
        }
        String serverId = resolveServerId(server);
        HashMap<String, String> headers = DownloadHelper.buildDownloadHeadMap(url, cdnGateWay, serverId);
        // Without a message id, a log key is derived from the url. The result's code and detail
        // are passed through as the returned pair.
        DownloadHelper.DownloadResult result = DownloadHelper.downloadFileDetail(TextUtils.isEmpty(msgid) ? buildLogKey("download", url) : msgid, null, url, filePath, headers, xtoken, serverId, toTimeoutSeconds(timeout), null);
        return new Pair<>(result.code, result.detail);
    }

    // Returns true when the request is fully handled here: the output path is invalid or the legacy download was started.
    private static boolean tryLegacyDownload(String url, String path, String xtoken, String server, int timeout, FileTransferListener listener) {
        // A null parent (a bare file name) passes ensureDirectory, so only an empty path or a
        // failed directory creation reaches the error callback below.
        File outputFile = TextUtils.isEmpty(path) ? null : new File(path);
        if (outputFile != null && ensureDirectory(outputFile.getParentFile())) {
            if (!useNewDownload()) {
                // The listener is handed to HttpURLTools, which reports the result on this path.
                HttpURLTools.getBytesFromOkHttpsUrlAsync(server, url, timeout, listener, path, xtoken);
                return true;
            }
            // Returning false tells the caller to run the new download path.
            return false;
        }
        if (listener != null) {
            listener.onRecvResult(false, url, "output path invalid");
        }
        return true;
    }

    /**
     * Downloads a file in the background and reports the result to the listener.
     */
    public static void downloadToFileAsync(String msgID, String url, String path, String cdnGateway, String xtoken, String server, int timeout, FileTransferListener listener) {
        // Past this check the output directory exists and the new download path is active.
        if (tryLegacyDownload(url, path, xtoken, server, timeout, listener)) {
            return;
        }
        // Each call starts a new plain thread with no pooling or cancellation, and the listener is
        // called on that thread.
        new Thread(() -> {
            String serverId = resolveServerId(server);
            HashMap<String, String> headers = DownloadHelper.buildDownloadHeadMap(url, cdnGateway, serverId);
            try {
                DownloadHelper.DownloadResult result = DownloadHelper.downloadFileDetail(TextUtils.isEmpty(msgID) ? buildLogKey("async", url) : msgID, null, url, path, headers, xtoken, serverId, toTimeoutSeconds(timeout), listener);
                if (listener != null) {
                    // Success needs code 200 and a non-empty detail. On a non-200 code the
                    // result's route string is passed as the message; on 200 the message is null
                    // even when detail is empty.
                    listener.onRecvResult(result.code == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(result.detail), url, result.code == HttpURLConnection.HTTP_OK ? null : result.route);
                }
            } catch (Throwable error) {
                AkeyChatUtils.logException(error);
                if (listener != null) {
                    // getMessage can be null, so listeners may receive a null message on failure.
                    listener.onRecvResult(false, url, error.getMessage());
                }
            }
        }, "file-download-compat").start();
    }

    /**
     * Reads a file as UTF-8 text.
     */
    public static String readText(File file) throws IOException {
        // A null or missing file gives null, but read errors still throw IOException.
        if (file == null || !file.exists()) {
            return null;
        }
        int charsRead;
        // Reads in 4096-char chunks and appends only the chars actually read in each pass.
        char[] buffer = new char[4096];
        StringBuilder stringBuilder = new StringBuilder();
        
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            while ((charsRead = reader.read(buffer)) != -1) {
                stringBuilder.append(buffer, 0, charsRead);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Decrypts an AES/ECB encrypted file into another file.
     */
    public static boolean decryptAesEcbFileToFile(String encryptedFilePath, String outputFilePath, byte[] key) {
        // Empty paths or a null or empty key return false before any file is touched.
        if (TextUtils.isEmpty(encryptedFilePath) || TextUtils.isEmpty(outputFilePath) || key == null || key.length == 0) {
            return false;
        }
        File outputFile = new File(outputFilePath);
        if (!ensureDirectory(outputFile.getParentFile())) {
            return false;
        }
        try {
            // A key whose length is not a valid AES size, or a provider lacking this
            // transformation, throws here and is caught below as a false result.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            try (InputStream inputStream = new FileInputStream(encryptedFilePath);
                 CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
                 FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = cipherInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            }
            // Success means the output exists and is non-empty after the streams are closed.
            return outputFile.exists() && outputFile.length() > 0L;
        } catch (Throwable throwable) {
            AkeyChatUtils.logException(throwable);
            // Any failure, including a padding error at the end of the stream, deletes the partial
            // output.
            FileUtil.deleteFile(outputFile);
            return false;
        }
    }

    /**
     * Downloads a file to a temp file and returns its text content.
     */
    public static String downloadText(String msgId, String url, String cdnGateWay, String xtoken, String server, int timeoutMillis) {
        // "text" takes the name-tag slot of the temp file name.
        File tempFile = createTempFile("text", url);
        if (tempFile == null) {
            return null;
        }
        try {
            Pair<Integer, String> result = downloadToFile(msgId, url, tempFile.getAbsolutePath(), cdnGateWay, xtoken, server, timeoutMillis);
            // result.first is a boxed Integer, so the null check must come before the comparison
            // with 200, which unboxes it.
            if (result.first == null || result.first != HttpURLConnection.HTTP_OK || TextUtils.isEmpty(result.second)) {
                return null;
            }
            // Reads the temp file that was passed to the download as its target.
            return DownloadManager.readText(tempFile);
        } catch (Throwable throwable) {
            AkeyChatUtils.logException(throwable);
            return null;
        } finally {
            // The temp file is deleted on every exit, including success, so the returned string is
            // the only copy.
            FileUtil.deleteFile(tempFile);
        }
    }
}
