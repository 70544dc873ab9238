package im.utils;

import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Dns;

/**
 * HTTP clients and requests of the downloads.
 */
abstract class DownloadHttpTools {

    private static volatile DohDns dnsResolver;

    /**
     * A client builder with the app's TLS setup for the URL; the bearer token is sent with every
     * request. customTrust forces the app's own trust manager; without tlsVerify the server
     * certificate is not checked.
     */
    static OkHttpClient.Builder buildHttpClient(String url, String bearerToken, boolean customTrust, boolean tlsVerify) {
        return HttpURLTools.getOkHttpClientBuilder(url, bearerToken, !tlsVerify, customTrust);
    }

    /** The shared resolver that asks the configured DoH servers first. */
    static Dns getDnsResolver() {
        if (dnsResolver == null) {
            synchronized (DownloadHttpTools.class) {
                if (dnsResolver == null) {
                    dnsResolver = new DohDns();
                }
            }
        }
        return dnsResolver;
    }

    /** A GET of the URL, naming the server the file belongs to when it is known. */
    static Request buildRequest(String url, String serverId) {
        Request.Builder builder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(serverId)) {
            builder.header("X-Server-Id", serverId);
        }
        return builder.build();
    }
}
