/*
 * Picks download URLs for files in two ways: it moves a failing URL onto the next configured
 * download source, or it rewrites the URL for the proxy download endpoint. Rotation builds a list
 * of candidate prefixes with no duplicates: first the main prefix, chosen by the server's cloud
 * storage type, then the server's extra download prefixes. It finds the prefix the URL currently
 * uses and appends the key from AppConfigManager to the following prefix, wrapping around at the
 * end. Prefixes are compared so that http and https forms of the same address count as one.
 */
package im.utils;

import ak.im.module.Server;
import im.sdk.manager.AppConfigManager;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import app.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class DownloadUrls {

    /**
     * 构建下一个下载源的url：在候选前缀列表中从当前前缀切换到下一个前缀
     *
     * @param url 原始要下载的url
     * @return 下一个下载源的url，无法切换时返回null
     */
    static String buildNextDownloadUrl(String url) {

        // Each early return of null means there is no other source to try, and the caller gets no
        // URL.
        if (TextUtils.isEmpty(url)) {
            Log.i("HttpURLTools", "buildNextDownloadUrl skipped, originalUrl is empty");
            return null;
        }
        Pair<String, Integer> pair = AppConfigManager.getInstance().getKeyByUrl(url);
        String key = pair.first;//键
        if (TextUtils.isEmpty(key)) {
            Log.i("HttpURLTools", "buildNextDownloadUrl skipped, key is empty, originalUrl=" + url);
            return null;
        }
        Server server = AppConfigManager.getInstance().getServer();
        if (server == null) {
            Log.i("HttpURLTools", "server is null");
            return null;
        }
        List<String> candidatePrefixes = buildCandidatePrefixes(server);
        // With a single candidate, rotating would give back the same prefix, so this is treated as
        // nothing to switch to.
        if (candidatePrefixes.size() <= 1) {
            Log.i("HttpURLTools", "candidatePrefixes is empty or only current main prefix");
            return null;
        }
        int currentIndex = findCurrentIndex(candidatePrefixes, url, pair.second);
        if (currentIndex < 0) {
            Log.i("HttpURLTools", "current prefix dont match ,url is " + url);
            return null;
        }
        // Wraps around: with three candidates and current index 2, the next index is (2+1)%3 = 0,
        // which is the main prefix again.
        int nextIndex = (currentIndex + 1) % candidatePrefixes.size();
        String currentPrefix = candidatePrefixes.get(currentIndex);
        String nextPrefix = candidatePrefixes.get(nextIndex);
        String nextUrl = nextPrefix + key;
        Log.i("HttpURLTools", "download source switch"
                + ": current=" + currentPrefix
                + " (index=" + currentIndex + ")"
                + " -> next=" + nextPrefix
                + " (index=" + nextIndex + ")"
                + ", key=" + key
                + ", originalUrl=" + url
                + ", nextUrl=" + nextUrl
                + ", candidates=" + formatCandidates(candidatePrefixes));
        return nextUrl;
    }

    /**
     * 是否使用代理模式去下载文件
     */
    static boolean canUseProxy(String url) {
        // Proxying needs a non-empty URL and a config that allows it, and it is never used for
        // URLs that already go through the seaweedfs download endpoint.
        return !TextUtils.isEmpty(url) && AppConfig.INSTANCE.canProxy() && !url.contains("/app/seaweedfsdownload?fid=");
    }

    /**
     * 构建使用代理下载文件的请求
     */
    static ProxyRequest buildProxyRequest(String url) {
        if (!canUseProxy(url)) return null;
        Pair<String, Integer> pair = AppConfigManager.getInstance().getKeyByUrl(url);
        String key = pair.first;
        // The key from getKeyByUrl is refined against the URL; if the result is empty, no proxy
        // request is built.
        key = StringUtils.parseForDownloadKey(key, url);
        if (TextUtils.isEmpty(key)) return null;
        //代理下载时通过X-OSS-Host头传递原始url的host
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            Log.i("HttpURLTools", "use proxy failed,host is null,path" + url);
            return null;
        } else {
            Log.i("HttpURLTools", "us proxy,host is " + host + ",url:" + url);
            HashMap<String, String> map = new HashMap<>();
            map.put("X-OSS-Host", host);
            // The proxy URL is the proxy download prefix followed by the key, and the header map
            // carries the host of the original URL.
            return new ProxyRequest(AppConfigManager.getInstance().getProxyDownload() + key, map);
        }
    }

    private static List<String> buildCandidatePrefixes(Server server) {
        List<String> candidates = new ArrayList<>();
        // The main prefix is added first, so when it is non-empty it always sits at index 0.
        addPrefix(candidates, getMainPrefix(server));
        List<String> downloadPrefixList = server.getDownloadPrefixList();
        if (downloadPrefixList != null) {
            for (String prefix : downloadPrefixList) {
                addPrefix(candidates, prefix);
            }
        }
        return candidates;
    }

    /**
     * Empty prefixes and scheme-insensitive duplicates are skipped, so the first occurrence wins
     * and insertion order is kept.
     */
    private static void addPrefix(List<String> target, String prefix) {
        if (TextUtils.isEmpty(prefix)) {
            return;
        }
        for (String candidate : target) {
            if (isSamePrefix(candidate, prefix)) {
                return;
            }
        }
        target.add(prefix);
    }

    /**
     * Any cloudFS value that is not seaweedfs, aliyun or aws, including null, falls through to the
     * qiniu prefix.
     */
    private static String getMainPrefix(Server server) {
        if (server == null) {
            return null;
        } else if ("seaweedfs".equals(server.getCloudFS())) {
            return "https://" + server.getAppSrvHost() + ":" + server.getAppSrvPort() + "/app/seaweedfsdownload?fid=";
        } else if ("aliyun".equals(server.getCloudFS())) {
            return server.getAliyunfsDownloadUrlPrefix();
        } else if ("aws".equals(server.getCloudFS())) {
            return server.getAwsDownloadUrlPrefix();
        } else {
            return server.getQiniuDownloadUrlPrefix();
        }
    }

    private static int findCurrentIndex(List<String> candidatePrefixes, String url, Integer parsedIndex) {
        // A direct prefix match takes priority over the parsed index.
        for (int i = 0; i < candidatePrefixes.size(); i++) {
            if (matchesPrefix(url, candidatePrefixes.get(i))) {
                return i;
            }
        }
        // Fallback when no prefix matches: a parsedIndex of -1 maps to 0; otherwise parsedIndex+1
        // is used if it is in range. For example, parsedIndex 0 with three candidates gives 1,
        // while parsedIndex 2 gives -1 and rotation stops.
        if (parsedIndex != null) {
            // url 不匹配任何候选前缀时，根据解析出的 index 推算当前位置；index 为 -1 时从第一个下载源开始
            if (parsedIndex == -1 && !candidatePrefixes.isEmpty()) {
                return 0;
            }
            int nextIndex = parsedIndex + 1;
            if (nextIndex >= 0 && nextIndex < candidatePrefixes.size()) {
                return nextIndex;
            }
        }
        return -1;
    }

    private static boolean matchesPrefix(String url, String prefix) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(prefix)) {
            return false;
        }
        if (url.startsWith(prefix)) {
            return true;
        }
        if (prefix.startsWith("https://") && url.startsWith("http://")) {
            return url.startsWith(prefix.replace("https://", "http://"));
        }
        if (prefix.startsWith("http://") && url.startsWith("https://")) {
            return url.startsWith(prefix.replace("http://", "https://"));
        }
        return false;
    }

    private static boolean isSamePrefix(String left, String right) {
        return matchesPrefix(left, right) && matchesPrefix(right, left);
    }

    private static String formatCandidates(List<String> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return "[]";
        }
        return "[" + TextUtils.join(", ", candidates) + "]";
    }
}
