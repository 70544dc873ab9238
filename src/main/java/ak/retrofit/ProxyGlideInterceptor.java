/*
 * Recovers failed downloads of cloud-stored files, first through a proxy and then through each
 * known cloud prefix. The original request goes first, and a 200 is returned at once. A cloud key
 * is derived from the URL, and without a key or a server config the original response or exception
 * is passed on unchanged. Otherwise, unless the original returned 404, the proxy URL (proxy prefix
 * plus key, with the original host in X-OSS-Host) is tried. Then each server prefix, followed by
 * the default prefix, is tried, and a non-404 failure gets its own proxy retry. Losing responses
 * are closed, and if everything fails the original request is sent once more and its result
 * returned.
 */
package ak.retrofit;

import ak.im.module.Server;
import im.sdk.manager.AppConfigManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.StringUtils;

import android.net.Uri;
import android.text.TextUtils;

import app.config.AppConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ProxyGlideInterceptor implements Interceptor {
    private String TAG = "AkProxyGlideInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String originalPath = request.url().toString();
        Log.debug(TAG, "original path is "+originalPath);
        String key = AppConfigManager.getInstance().getKeyByUrl(originalPath).first;
        String cloudKey = StringUtils.parseForDownloadKey(key,originalPath);
        Response response = null;
        IOException ex = null;
        // Only a 404 from the original disables the first proxy attempt. Network errors and other
        // codes keep it on.
        boolean goProxy = true;
        try {
            response = chain.proceed(request);
            // Only a 200 counts as success here. Other 2xx codes such as 206 go on to the
            // fallbacks.
            if (response.isSuccessful() && response.code() == 200) return response;
            if (response.code() == 404) goProxy = false;
            Log.i(TAG, "original code is "+response.code());
        } catch (IOException e) {
            AkeyChatUtils.logException(e);
            ex = e;
            goProxy = true;
        }
        if(TextUtils.isEmpty(cloudKey)) {
            Log.i(TAG,"not clouds url ,drop:"+originalPath);
            // With no cloud key, a network failure of the original is rethrown as the same
            // exception.
            if(response == null) throw ex;
            return response;
        }
        Server server = AppConfigManager.getInstance().getServer();
        if(server == null) {
            Log.i(TAG, "server is null drop:" + originalPath);
            if(response == null) throw ex;
            return response;
        }
        Log.i(TAG, "path is "+originalPath);
        try {
            List<String> prefixList = server.getDownloadPrefixList();
            String defaultPrefix = AppConfigManager.getInstance().getDownloadUrl();
            List<String> cloudPrefixList = new ArrayList<>();
            if(prefixList!=null) cloudPrefixList.addAll(prefixList);
            // The default download prefix is appended after the server's prefixes, so it is tried
            // last.
            cloudPrefixList.add(defaultPrefix);
            String proxyPrefix = AppConfigManager.getInstance().getProxyDownload();
                /*代理机制*/
            if (goProxy && !originalPath.startsWith(proxyPrefix) && AppConfig.INSTANCE.canProxy() && !originalPath.contains("/app/seaweedfsdownload?fid=")) {
                // The original response is closed and dropped here, so from now on only a later
                // re-send can produce a result for it.
                if(response != null) response.close();
                response = null;
                String proxyPath = AppConfigManager.getInstance().getProxyDownload() + cloudKey ;
                //获取http端path
                Uri uri = Uri.parse(originalPath);
                String host;
                if (uri.getHost() == null) host = "";
                else host = uri.getHost();
                Log.i(TAG, "first proxy,path is " + proxyPath + ",host is " + host);
                Request proxyRequest = request.newBuilder().url(proxyPath).header("X-OSS-Host", host).build();
                Response proxyResponse = null;
                try {
                    proxyResponse = chain.proceed(proxyRequest);
                    if(proxyResponse.isSuccessful() && proxyResponse.code() == 200) return proxyResponse;
                    Log.i(TAG, "proxy code "+proxyResponse.code());
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
                if(proxyResponse != null) proxyResponse.close();
                Log.i(TAG, "proxy failed");
            }
            /*多云机制*/
            if(prefixList == null) {
                Log.i(TAG,"not clouds url ,drop:"+originalPath);
                if(response != null) return response;
                if(ex != null) throw  ex;
                return chain.proceed(request);
            }
            Log.i(TAG, "change cloud");
            for (String nextPrefix : cloudPrefixList) {
                String nextPath = nextPrefix + cloudKey;
                Log.i(TAG, "next path is "+nextPath);
                //从原有的请求中构建请求，仅url不同。
                Request nextRequest = request.newBuilder().url(nextPath).build();
                Response nextResponse = null;
                try {
                    nextResponse = chain.proceed(nextRequest);
                    if (nextResponse.isSuccessful() && nextResponse.code() == 200)
                        return nextResponse;
                    // A 404 from one prefix moves straight to the next prefix without trying the
                    // proxy for it.
                    if (nextResponse.code() == 404) {
                        nextResponse.close();
                        continue;
                    }
                    Log.i(TAG, "next code "+nextResponse.code());
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
                if (nextResponse != null) nextResponse.close();
                Log.i(TAG, "next failed");
                // Each per-prefix proxy retry uses the same proxy URL, proxy prefix plus key. Only
                // X-OSS-Host changes, to the host of the candidate that failed.
                if (AppConfig.INSTANCE.canProxy() && !nextPath.contains("/app/seaweedfsdownload?fid=")) {
                    //获取新的path
                    String newProxyPrefix = AppConfigManager.getInstance().getProxyDownload() + cloudKey ;
                    Log.i(TAG, "next failed,use proxy,"+newProxyPrefix);
                    //获取http端path
                    Uri newUri = Uri.parse(nextPath);
                    String newHost;
                    if (newUri.getHost() == null) newHost = "";
                    else newHost = newUri.getHost();
                    Log.i(TAG, "clouds proxy,path is " + nextPath + ",host is " + newHost);
                    Request newProxyRequest = request.newBuilder().url(newProxyPrefix).header("X-OSS-Host", newHost).build();
                    Response newProxyResponse = null;
                    try {
                        newProxyResponse = chain.proceed(newProxyRequest);
                        if (newProxyResponse.isSuccessful() && newProxyResponse.code() == 200)
                            return newProxyResponse;
                    } catch (Exception e) {
                        AkeyChatUtils.logException(e);
                    }
                    if (newProxyResponse != null) newProxyResponse.close();
                    Log.i(TAG, "next failed,use proxy failed");
                } else {
                    Log.i(TAG, "next failed,unSupport proxy");
                }
            }
            Log.i(TAG, "change clouds finish ,all failed");
        } catch (Exception e) {
        }
        // The held original response is closed before the request is repeated, which releases its
        // connection.
        if(response != null) response.close();
        return chain.proceed(request);
    }
}
