/*
 * Assembles OkHttp clients: newClientBuilder starts from the DownloadHttpTools client, sets
 * timeouts, installs the DoH resolver when the mode allows it and adds a header-injecting
 * interceptor, while attachRetrofitInterceptor later swaps in one FileNameInterceptor for the
 * current listener and file name.
 */
package im.utils;

import android.text.TextUtils;

import app.callback.FileTransferListener;
import app.config.AppConfig;
import ak.retrofit.FileNameInterceptor;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

abstract class OkHttpClientFactory {
    OkHttpClientFactory() {
    }

    /**
     * Connect timeout is fixed at 10 seconds while the read timeout comes from timeout and unit;
     * tunnelListenPort only serves as the mode given to shouldUseDoH.
     */
    static OkHttpClient.Builder newClientBuilder(String requestHost, String bearerToken, Map tokenMap, int timeout, TimeUnit unit, int tunnelListenPort, boolean tlsVerify) {
        OkHttpClient.Builder builder = DownloadHttpTools.buildHttpClient(requestHost, bearerToken, false, tlsVerify).retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(timeout, unit);
        if (shouldUseDoH(tunnelListenPort)) {
            builder.dns(DownloadHttpTools.getDnsResolver());
        }
        addHeaderInterceptor(builder, tokenMap);
        return builder;
    }

    static Request buildRequest(String url, String serverId) {
        return DownloadHttpTools.buildRequest(url, serverId);
    }

    static void attachRetrofitInterceptor(OkHttpClient.Builder clientBuilder, FileTransferListener fileTransferListener, String fileName) {
        if (fileTransferListener == null) {
            return;
        }
        // Removing earlier FileNameInterceptors first leaves exactly one on the builder, so
        // repeated calls do not stack listeners; logging interceptors stay.
        removeInterceptors(clientBuilder.interceptors(), false);
        clientBuilder.addInterceptor(new FileNameInterceptor(fileTransferListener, fileName));
    }

    private static void removeInterceptors(List interceptorList, boolean includeLoggingInterceptor) {
        // Removal goes through the iterator so the builder's list can change while it is walked.
        Iterator it = interceptorList.iterator();
        while (it.hasNext()) {
            Interceptor interceptor = (Interceptor) it.next();
            boolean removeMatched = interceptor instanceof FileNameInterceptor;
            if (!removeMatched && includeLoggingInterceptor && interceptor instanceof HttpLoggingInterceptor) {
                removeMatched = true;
            }
            if (removeMatched) {
                it.remove();
            }
        }
    }

    private static void addHeaderInterceptor(OkHttpClient.Builder clientBuilder, Map headerMap) {
        // A null or empty map adds no interceptor; otherwise the map is read on every request, so
        // later changes to it reach later requests.
        if (headerMap == null || headerMap.isEmpty()) {
            return;
        }
        clientBuilder.addInterceptor(chain -> applyHeaders(headerMap, chain));
    }

    private static Response applyHeaders(Map<String, String> headerMap, Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            String value = entry.getValue();
            // Null or empty values are skipped; addHeader appends, so a header already on the
            // request keeps its value and gains a second one.
            if (!TextUtils.isEmpty(value)) {
                requestBuilder.addHeader(entry.getKey(), value);
            }
        }
        return chain.proceed(requestBuilder.build());
    }

    // DoH is only used when it is configured and the mode is 1 or -1.
    private static boolean shouldUseDoH(int mode) {
        return AppConfig.INSTANCE.canUseConfiguredDoH() && Math.abs(mode) == 1;
    }
}
