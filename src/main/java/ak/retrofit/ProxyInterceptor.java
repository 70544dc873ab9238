/*
 * Retries a failed request once through a proxy and records why the first attempt failed under an
 * error key in the application's error map. The original request goes first, and a 200 is returned
 * at once. A 404, or a missing server config, leaves the original result in place: the response,
 * or the rethrown exception. Otherwise, if the URL is not already proxied, proxying is allowed,
 * the URL is not the fid download path and it has a host, the request is sent to the proxy prefix
 * plus the original encoded path and query, with the host in X-OSS-Host.
 */
package ak.retrofit;

import ak.application.AKApplication;
import im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKTools;
import im.utils.AkeyChatUtils;
import im.utils.Log;

import android.net.Uri;
import android.text.TextUtils;

import app.config.AppConfig;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ProxyInterceptor implements Interceptor {
    private String TAG = "AkProxyInterceptor";
    private String errorKey;
    /**
     * Requests built with the same key write their failures into one JSON object in the error map.
     */
    public ProxyInterceptor(String key) {
        errorKey = key;
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        String originalUrl = originalRequest.url().toString();
        Log.i(TAG, "path is "+originalUrl);
        Response response = null;
        IOException ex = null;
        // goProxy turns on only for a non-200, non-404 code or for an IOException.
        boolean goProxy = false;
        try {
            response = chain.proceed(originalRequest);
            if (response.isSuccessful() && response.code() == 200) return response;
            if (response.code() != 404) goProxy = true;
            Log.i(TAG, "original code is "+response.code());
        } catch (IOException e) {
            AkeyChatUtils.logException(e);
            ex =e;
            goProxy = true;
        }
        if(AppConfigManager.getInstance().getServer() == null || !goProxy) {
            if(response == null) throw ex;
            return response;
        }
        Log.i(TAG, "do proxy");
        String proxyPrefix = AppConfigManager.getInstance().getProxyDownload();
        if (!originalUrl.startsWith(proxyPrefix) && AppConfig.INSTANCE.canProxy() && !originalUrl.contains("/app/seaweedfsdownload?fid=")) {
            //获取http端path
            Uri uri = Uri.parse(originalUrl);
            String host;
            if (uri.getHost() == null) host = "";
            else host = uri.getHost();
            //获取新的path
            if (!TextUtils.isEmpty(host)) {
                JSONObject errorMap = (JSONObject) AKApplication.getErrorMap().get(errorKey);
                if (errorMap == null) errorMap = new JSONObject();
                if (response != null) {
                    JSONObject msg = AKTools.responseToDetailString(response);
                    // Entries are keyed by the current time in milliseconds plus "-res-0" or
                    // "-error-0". Two failures in the same millisecond under one key overwrite
                    // each other.
                    errorMap.put(System.currentTimeMillis() + "-res-0", msg);
                    // The response is closed only after its details have been captured, and before
                    // the proxy request reuses the chain.
                    response.close();
                } else {
                    String msg = ex.getMessage();
                    errorMap.put(System.currentTimeMillis() + "-error-0", msg);
                }
                AKApplication.getErrorMap().put(errorKey, errorMap);
                // For example, path /a/b with query x=1 becomes "/a/b?x=1", while a URL with no
                // query contributes only its path.
                String proxyPath = originalRequest.url().encodedPath() + (originalRequest.url().encodedQuery() == null ? "" : "?" + originalRequest.url().encodedQuery());
                String newUrl = AppConfigManager.getInstance().getProxyDownload() + proxyPath ;
                Log.i(TAG, "proxy,path is " + newUrl + ",host is " + host);
                //从原有的请求中构建请求，替换url并带上原始host。
                Request newRequest = originalRequest.newBuilder()
                        .url(newUrl)
                        .header("X-OSS-Host", host)
                        .build();
                //返回新请求
                return chain.proceed(newRequest);
            } else {
                // With no host the proxy is skipped, and the original response or exception is
                // passed on.
                Log.i(TAG,"host is null,drop profix,"+originalUrl);
            }
        }
        if (response == null) throw ex;
        return response;
    }
}
