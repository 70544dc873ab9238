/*
 * Builds OkHttp clients and TLS setups for the app's HTTP traffic, and runs existence checks,
 * downloads and a small POST over them. getOkHttpClientBuilder is the hub: it classifies the URL's
 * host against the static host sets through checkHttpUrlType, picks a trust manager and socket
 * factory to match, and adds logging, language, token, server-id and host interceptors. The
 * download methods then add timeouts, optional HTTP DNS and extra headers. Failed downloads retry
 * by recursion, with retryType tracking the stage: doubled for a plain retry, tripled for the
 * proxy download URL, and its sign choosing between falling back to other download prefixes and
 * error logging. The connection pool, the per-host CA cache and the host sets are shared by all
 * calls.
 */
package im.utils;

import ak.application.AKApplication;
import ak.im.module.AkeyChatX509PrivateCA;
import ak.im.module.Server;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import ak.im.uitls.AKCCheckPoint;
import ak.im.uitls.AKTools;
import ak.retrofit.AcceptLanguageInterceptor;
import ak.retrofit.AccessTokenInterceptor;
import ak.retrofit.AkHostInterceptor;
import ak.retrofit.FileNameInterceptor;
import ak.retrofit.ProxyInterceptor;
import ak.retrofit.XServerIDInterceptor;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import app.callback.FileTransferListener;
import app.config.AppConfig;
import app.config.NetworkUtils;

import api.HttpLogSink;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qiniu.android.dns.NetworkInfo;
import com.zerotier.libzt.ZeroTierSocketFactory;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.Domain;
import com.qiniu.android.dns.IResolver;
import dnsresolver.DohResolver;
import dnsresolver.IpResolver;

import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.conscrypt.Conscrypt;
import org.conscrypt.OpenSSLContextImpl;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.ping.PingManager;

import retrofit2.http.GET;

import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.ResponseBody;

public class HttpURLTools {
    /**
     * Per-host cache of private-CA trust managers. It is created on first use by getX509PrivateCA
     * and is only read or written inside that synchronized method.
     */
    private static Map caCache ;
    /**
     * Guard that lets the body of preloadConscrypt run once per process.
     */
    private static final AtomicBoolean conscryptLoaded = new AtomicBoolean(false);

    /**
     * Hostname verifier for every client whose trust manager is not a FallbackTrustManager. It
     * delegates to acceptAllHosts, which returns true for any host and session.
     */
    public static HostnameVerifier hostnameVerifier = (host, session) -> {
        return acceptAllHosts(host, session);
    };
    /**
     * Count of cache hits in getX509PrivateCA, used only in a log line.
     */
    private static int caReuseCount=0;
    /**
     * Its check methods only log the chain length and auth type and never throw, so a handshake
     * using it goes ahead whatever chain is sent. getSSLContext installs it when skipping
     * verification is allowed for the URL.
     */
    static X509TrustManager permissiveTrustManager =new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
            Log.debug(TAG,"checkClientTrusted: " + ((x509Certificates == null) ? "null" : x509Certificates.length) + ", authType:" + s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
            Log.debug(TAG,"checkServerTrusted: " + ((x509Certificates == null) ? "null" : x509Certificates.length) + ", authType:" + s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    /**
     * One pool is shared by every builder from getOkHttpClientBuilder, so clients built per
     * request still reuse connections. It keeps at most 3 idle connections, each for up to 10000
     * ms.
     */
    private static ConnectionPool connectionPool = new ConnectionPool(3, 10000, TimeUnit.MILLISECONDS);

    /**
     * Host class of a URL. checkHttpUrlType returns only the first two values.
     * getOkHttpClientBuilder also accepts BOX_NET_NETWORK_INTERNAL_URL and then routes sockets
     * through ZeroTierSocketFactory.
     */
    public enum UrlType{
        PUBLIC_NETWORK_INTERNAL_URL,
        PUBLIC_NETWORK_EXTERNAL_URL,
        BOX_NET_NETWORK_INTERNAL_URL
    }
    final static private String TAG="HttpURLTools";
    /**
     * Host sets read by checkHttpUrlType; a host found in any of them counts as internal. They are
     * public and grow only through the init methods below, and repeated adds of the same host are
     * ignored.
     */
    public static HashSet mainServerHosts = new HashSet();
    public static HashSet ossServerHosts = new HashSet();
    public static HashSet idNodeHosts = new HashSet();


    private static boolean acceptAllHosts(String hostname, SSLSession session) {
        return true;
    }

    public static void preloadConscrypt() {
        // compareAndSet lets only the first caller through. The flag stays set even when loading
        // fails, so there is never a second attempt.
        if (!conscryptLoaded.compareAndSet(false, true)) {
            return;
        }
        try {
            // Creating a provider makes Conscrypt's loading cost, or its failure, happen at this
            // call; a failure is only logged.
            Conscrypt.newProvider();
            Log.i(TAG, "preloadConscrypt done");
        } catch (Throwable e) {
            Log.w(TAG, "preloadConscrypt failed: " + e.getMessage());
        }
    }

    /**
     * Loads a BKS key store from the stream and returns key managers for it, using the same
     * password for the store and for its keys. Returns null when either argument is null or any
     * step throws; the stream is not closed here.
     */
    public static KeyManager[] prepareKeyManager(InputStream inputStream, String key) {
        if (inputStream == null || key == null) return null;
        try {
            KeyStore keystore = KeyStore.getInstance("BKS");
            keystore.load(inputStream, key.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keystore, key.toCharArray());
            return factory.getKeyManagers();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a TLS context for a URL and returns null when the URL is malformed or the context
     * cannot be set up. With allowSkipVerification set and AkeyChatUtils.isNeedVerifyCertificate
     * reporting no need, it uses the permissive manager with the generic TLS protocol. Otherwise
     * it uses TLSv1.2 with the cached private-CA manager for the URL's host.
     */
    public static SSLContext getSSLContext(String urlString, boolean allowSkipVerification) {

        URL url = null;
        SSLContext ctx;
        TrustManager[] trustAll;
        try {
            // An empty string leaves url null, and that null is passed on unchanged to the
            // verification check and the CA lookup.
            if (!TextUtils.isEmpty(urlString))
                url = new URL(urlString);

            if(allowSkipVerification && !AkeyChatUtils.isNeedVerifyCertificate(url)){
                trustAll = new TrustManager[] { permissiveTrustManager };
                ctx = SSLContext.getInstance("TLS");
            }else{
                ctx = SSLContext.getInstance("TLSv1.2");
                trustAll = new TrustManager[] { getX509PrivateCA(url) };
            }

            // No key managers are passed, so no client certificate is offered in the handshake.
            ctx.init(
                    null,
                    trustAll,
                    new SecureRandom());
            return ctx;
        } catch (MalformedURLException | NoSuchAlgorithmException | KeyManagementException e) {
            AkeyChatUtils.logException(e);
        }
        return null;
    }

    /**
     * Returns the first X509TrustManager in the array, or null when there is none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    // Checks against the system trust store first and falls back to the custom trust manager, if any.
    private static class FallbackTrustManager implements X509TrustManager {
        private X509TrustManager systemTrustManager;
        private X509TrustManager customTrustManager;

        /**
         * Initialising the factory with a null KeyStore makes it use the platform's default trust
         * store.
         */
        public FallbackTrustManager(X509TrustManager custom) throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory systemFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            systemFactory.init((KeyStore) null);
            systemTrustManager = findX509TrustManager(systemFactory.getTrustManagers());
            customTrustManager = custom;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            Log.debug(TAG,"checkClientTrusted: " + ((x509Certificates == null) ? "null" : x509Certificates.length) + ", authType:" + s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            // A rejected chain with no custom manager rethrows the system store's exception. In
            // this file the class is only built with null, so it trusts exactly what the system
            // store trusts.
            try {
                systemTrustManager.checkServerTrusted(x509Certificates, s);
            } catch (CertificateException ce) {
                if (customTrustManager == null) {
                    throw ce;
                }
                customTrustManager.checkServerTrusted(x509Certificates, s);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }


    private static synchronized AkeyChatX509PrivateCA getX509PrivateCA(URL url){
        if(caCache == null)
            caCache = new HashMap();
        String host = url.getHost();
        Log.i(TAG,"x509 key:"+host+" url:"+url);
        AkeyChatX509PrivateCA certificate = (AkeyChatX509PrivateCA) caCache.get(host);
        if(certificate == null) {
            try {
                certificate = new AkeyChatX509PrivateCA(url);

            } catch (CertificateException e) {
                AkeyChatUtils.logException(e);
            }
           caCache.put(host,certificate);
        }
        else
            Log.i(TAG,"we save one:"+(caReuseCount++));
        return certificate;
    }



    /**
     * Sets fixed accept, keep-alive and user-agent request properties. sendHttpsPost calls it
     * before writing the body, because URLConnection rejects request properties once the
     * connection is open.
     */
    private static void setCommonHeaders(URLConnection connection) {
        connection.setRequestProperty("accept", "*/*");
        connection.setRequestProperty("connection", "Keep-Alive");
        connection.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
    }


    /**
     * Checks that a URL serves a file of the expected size. Returns 0 when the status is 200 and
     * Content-Length equals fileSize. Returns the status code for a 200 with a missing or
     * different length, for 404 and for most 5xx. Other outcomes retry, and once retries are spent
     * the result is 0. readTimeOut is in seconds here. Example: fileSize 1024 with Content-Length
     * 1024 gives 0; with Content-Length 1000 it gives 200.
     */
    public static int checkOkHttpsUrl(long fileSize, String url, HashMap<String,String> headers, int readTimeOut, FileTransferListener listener, String token, String orgID, int retryType){
        try {
            OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(url, token, false);
            if(headers != null && !headers.isEmpty()){
                // Extra headers are added by an application interceptor that skips empty values.
                builder.addInterceptor(chain -> addRequestHeaders(headers, chain));
            }
            builder
                    .retryOnConnectionFailure(true)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(readTimeOut, TimeUnit.SECONDS);
            // HTTP DNS is added here only on the first attempt, when the absolute retryType is 1,
            // so retries do not set it at this point.
            if (AppConfig.INSTANCE.CanDnsResolve() && Math.abs(retryType) == 1) {
                builder.dns(new HttpDnsResolver());
            }
            Request.Builder reqBuilder = new Request.Builder()
                    .url(url);
            // try-with-resources closes the response on every return path out of this block.
            try (Response response = builder.build().newCall(setHeadIfSeaweed(url, reqBuilder, orgID)).execute()) {
                // The listener hears of success as soon as any response arrives, before its status
                // is looked at.
                if (listener != null){
                    listener.onRecvResult(true, url, null);
                }
                int code = response.code();
                if (code == 200) {
                    String contentLength = response.header("Content-Length", "");
                    // Long.parseLong throws on a non-numeric header. The outer catch then treats
                    // this like a network failure and goes on to the retries.
                    if (!TextUtils.isEmpty(contentLength) && Long.parseLong(contentLength) == fileSize) {
                        return 0;
                    }
                    return code;
                }
                // A 502 doubles retryType and falls through when proxying is allowed, the URL is
                // outside the seaweed download path and the proxy stage has not run. The plain
                // retry below is then skipped and the proxy is tried next. Example: retryType 1
                // becomes 2; 2 % 3 is not 0, so the proxy URL is tried with retryType 6. Other 5xx
                // and 404 return their code at once.
                if (code==502 && AppConfig.INSTANCE.canProxy() && !url.contains("/app/seaweedfsdownload?fid=")
                        && (Math.abs(retryType) < 3)){
                    retryType *= 2;
                } else if (code == 404 || (code < 600 && code >= 500)) {
                    return code;
                }
                // Any other status has its headers logged as name-value pairs before the retries
                // below.
                Headers headers1 = response.headers();
                StringBuilder sb = new StringBuilder();
                try {
                    for (int i = 0; i < headers1.size(); i++) {
                        String key = headers1.name(i);
                        String value = headers1.value(i);
                        sb.append(key);
                        sb.append('-');
                        sb.append(value);
                        sb.append(',');
                    }
                } catch (Exception e) {
                    sb.append("error:");
                    sb.append(e.getMessage());
                }
                Log.i(TAG, "check failed," + sb);
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
        // First failure: one plain retry with retryType doubled, keeping its sign.
        if(Math.abs(retryType) == 1){
            return checkOkHttpsUrl(fileSize, url, headers, readTimeOut, listener, token, orgID, retryType * 2);
        }
        // A retryType divisible by 3 marks a proxy attempt, so each chain tries the proxy at most
        // once. The download key taken from the URL is appended to the configured proxy download
        // prefix. The original host goes in an X-OSS-Host header, which replaces any headers
        // passed in.
        if(AppConfig.INSTANCE.canProxy() && !url.contains("/app/seaweedfsdownload?fid=") && Math.abs(retryType) % 3 != 0) {
            Pair<String,Integer> keyAndSuffix = AppConfigManager.getInstance().getKeyByUrl(url);
            String key = StringUtils.parseForDownloadKey(keyAndSuffix.first, url);
            if(!TextUtils.isEmpty(key)){
                String newUrl = AppConfigManager.getInstance().getProxyDownload()+key;
                // Without a host there is nothing to put in X-OSS-Host, so the proxy is skipped
                // and the method falls through to return 0.
                String host = Uri.parse(url).getHost();
                if(TextUtils.isEmpty(host)){
                    Log.i(TAG,"use proxy failed,host is null,path"+url);
                }
                else{
                    Log.i(TAG,"us proxy,host is "+host+",url:"+url);
                    HashMap<String,String> item = new HashMap<>();
                    item.put("X-OSS-Host",host);
                    return checkOkHttpsUrl(fileSize, newUrl, item, readTimeOut, listener, token, orgID, retryType * 3);
                }
            }
        }
        return 0;
    }

    /**
     * Synchronous download with no listener, starting a chain with retryType 1.
     */
    public static byte[] getBytesFromHttpsUrl(String url,int readTimeOut, String token, String orgID){
        return  getBytesFromOkHttpsUrl(url, readTimeOut, null, token, orgID);
    }

    /**
     * verifyCert only sets the sign of retryType. 1 allows falling back to other download
     * prefixes; -1 turns that off and sends failures to the checkpoint log instead.
     */
    public static byte[] getBytesFromHttpsUrl(String url,int readTimeOut, String token, String orgID, boolean verifyCert){
        return getBytesFromOkHttpsUrl(url,url,null, readTimeOut,null, token, orgID, verifyCert ? 1 : -1);
    }

    // |retryType| is 1 on the first attempt, doubled for a plain retry and tripled for the proxy download;
    // a negative retryType reports failures instead of trying other download prefixes.
    public static byte[] getBytesFromOkHttpsUrl(String url,String originalUrl,HashMap<String,String> headers,int readTimeOut,FileTransferListener listener, String token, String orgID,int retryType){
        // failed decides whether the retry block runs after the request. It is cleared on a 200
        // and on the statuses that end in prefix fallback or give-up, and stays set on exceptions
        // and on other statuses. The method returns the body of a 200, or else null, including
        // after every fallback has failed. readTimeOut is in milliseconds here.
        boolean failed = true;
        byte[] ret = null;
        String errString = "";
        try {
            OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(url, token, false);
            // Any FileNameInterceptor already on the builder is removed first, so the client
            // carries only the one for this listener and URL.
            if(listener != null) {
                for (Iterator<Interceptor> iter = builder.interceptors().iterator(); iter.hasNext(); ) {
                    Interceptor i = iter.next();
                    if (i instanceof FileNameInterceptor) {
                        iter.remove();
                    }
                }
                builder.addInterceptor(new FileNameInterceptor(listener, url));
            }

            if(headers != null && headers.size() > 0){
                builder.addInterceptor(chain -> addDownloadHeaders(headers, chain));
            }

            builder
                    .retryOnConnectionFailure(true)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            // HTTP DNS is added only on the first attempt, so the plain retry resolves through
            // whatever DNS the builder already has.
            if (AppConfig.INSTANCE.CanDnsResolve() && Math.abs(retryType) == 1) {
                builder.dns(new HttpDnsResolver());
            }
            OkHttpClient client = builder.build();
            Request.Builder reqBuilder = new Request.Builder()
                    .url(url);
            // setHeadIfSeaweed adds the server and authentication headers when the URL is on the
            // seaweed download path.
            Call call = client.newCall(setHeadIfSeaweed(url , reqBuilder, orgID));
            try (Response response = call.execute()) {
                if (listener != null){
                    listener.onRecvResult(true, url, null);
                }
                int code = response.code();
                Log.i(TAG,"response code is "+code+",retryType is "+retryType);
                if (code == 200) {
                    ResponseBody body = response.body();
                    if(body != null) {
                        ret = body.bytes();
                    }
                    errString = "";
                    failed = false;
                } else {
                    // On any other status the response is turned into an error object and logged
                    // against both the original URL and the current one.
                    JSONObject errObj = AKTools.responseToDetailString(response);
                    Pair<String,Integer> keyAndSuffix = AppConfigManager.getInstance().getKeyByUrl(originalUrl);
                    AKCCheckPoint.logErrorForDownload(originalUrl, url, errObj);
                    // Only a non-404 on the original URL, apart from a 403 on the seaweed path,
                    // counts as a failure worth retrying. A 404, any status from a proxy or prefix
                    // URL, or a seaweed 403 ends the attempt here instead: failed is cleared, and
                    // with a positive retryType the next download prefix is tried.
                    if (code != 404 && url.equals(originalUrl)
                            && (!url.contains("/app/seaweedfsdownload?fid=") || code != 403)) {
                        errString = errObj.toJSONString();
                    } else {
                        // getKeyByUrl returns the key part of the URL, and its second value is
                        // used as an index into the prefix list, with -1 meaning none. Example
                        // with three prefixes: -1 tries prefix 0, 0 tries prefix 1, and 2 has no
                        // next prefix, so the result is null. Each fallback starts a fresh chain
                        // with retryType 1 through getBytesFromHttpsUrl.
                        if (retryType > 0) {
                            String key = keyAndSuffix.first;
                            if (!TextUtils.isEmpty(key)) {
                                Integer suffix = keyAndSuffix.second;
                                List<String> prefixList = AppConfigManager.getInstance().getServer().getDownloadPrefixList();
                                if (prefixList != null && !prefixList.isEmpty()) {
                                    if (suffix == -1) {
                                        return getBytesFromHttpsUrl(prefixList.get(0) + key, readTimeOut, token, orgID);
                                    }
                                    if (suffix < prefixList.size() - 1) {
                                        return getBytesFromHttpsUrl(prefixList.get(suffix + 1) + key, readTimeOut, token, orgID);
                                    }
                                } else {
                                    Log.i(TAG, "prefixList is null or empty");
                                }
                                Log.i(TAG, "done,url:" + url + ",original:" + (url.equals(originalUrl) ? "same" : originalUrl));
                            }
                        } else {
                            // With a non-positive retryType no fallback is tried, and the response
                            // goes to the checkpoint log as an entry with t set to 4000.
                            AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                                put("t", "4000");
                                put("msg", "url:" + url + ",response is " + errObj.toJSONString());
                            }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                        }
                        errString = "";
                        failed = false;
                    }
                }
            }
        }catch (Exception e) {
            // An exception keeps failed set and records its message as the error string.
            AkeyChatUtils.logException(e);
            failed = true;
            errString = e.getMessage();
            AKCCheckPoint.logErrorForDownload(originalUrl,url,(e.getMessage() == null)?"":e.getMessage());
        }
        // Retries run only while the device reports a physical network connection.
        if(NetworkUtils.isNetWorkAvailableInPhysical() && failed){

            // Plain retry on the same URL with retryType doubled, for example 1 to 2 or -1 to -2.
            // Because HTTP DNS is only added on the first attempt, this retry does not add it.
            if(Math.abs(retryType) == 1){
                retryType *= 2;

                return getBytesFromOkHttpsUrl(url,url,null, readTimeOut,listener, token, orgID, retryType);
            }

            // Second failure: switch to the proxy download URL, passing the failed URL as
            // originalUrl and its host as X-OSS-Host. retryType becomes 6 or -6, which matches
            // neither branch, so a failing proxy attempt ends the chain.
            if(Math.abs(retryType) == 2 && AppConfigManager.getInstance().getServer() != null
                && AppConfig.INSTANCE.canProxy() && !url.contains("/app/seaweedfsdownload?fid=")) {
                Pair<String,Integer> keyAndSuffix = AppConfigManager.getInstance().getKeyByUrl(url);
                String key = keyAndSuffix.first;
                key = StringUtils.parseForDownloadKey(key,url);
                if(!TextUtils.isEmpty(key)){
                    String newUrl = AppConfigManager.getInstance().getProxyDownload()+key;
                    String host = null;
                    host = Uri.parse(url).getHost();
                    if(TextUtils.isEmpty(host)){
                        Log.i(TAG,"use proxy failed,host is null,path"+url);
                    }
                    else{
                        Log.i(TAG,"us proxy,host is "+host+",url:"+url);
                        HashMap<String,String> item = new HashMap<>();
                        item.put("X-OSS-Host",host);
                        return getBytesFromOkHttpsUrl(newUrl,url,item,readTimeOut,listener,token,orgID,retryType * 3);
                    }
                }
            }
            // Only negative chains log their final failure to the checkpoint log.
            if(retryType < 0) {
                final String errorDetail = errString;
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                    put("t", "4000");
                    put("msg", "url:" + url + ",response is " + errorDetail);
                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
            }
        }
        return ret;
    }

    /**
     * Synchronous download reporting through the listener, starting a chain with retryType 1.
     */
    public static byte[] getBytesFromOkHttpsUrl(String url,int readTimeOut,FileTransferListener listener, String token, String orgID){
        return getBytesFromOkHttpsUrl(url,url,null, readTimeOut,listener, token, orgID, 1);
    }

    /**
     * Asynchronous download to localPath, starting a chain with retryType 1 and no extra headers.
     */
    public static void getBytesFromOkHttpsUrlAsync(String orgID,String url, int readTimeOut, FileTransferListener listener, String localPath, String token){
       getBytesFromOkHttpsUrlAsync(orgID,null,url,url,readTimeOut,listener,localPath,token,1);
    }

    /**
     * Runs the request on OkHttp's dispatcher and reports through the listener: true after the
     * file is written, false with an optional message on failure. Retries follow the same stages
     * as the synchronous method, with the multipliers 2 and 3. Each retry starts a new
     * asynchronous call from inside the callback.
     */
    public static void getBytesFromOkHttpsUrlAsync(String orgID,HashMap<String,String> headers,String url,String originalUrl, int readTimeOut, FileTransferListener listener, String localPath, String token, int retryType){
        OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(url, token, false);
        try {
            List<Interceptor> interceptors = builder.interceptors();
            List<Interceptor> interceptorsNetwork = builder.networkInterceptors();
            // HttpLoggingInterceptor and FileNameInterceptor instances are removed from both
            // lists. After this, the only such interceptor is the FileNameInterceptor added next,
            // so this call's traffic is never logged by HttpLoggingInterceptor.
            for (Iterator<Interceptor> iter = interceptors.iterator(); iter.hasNext(); ) {
                Interceptor i = iter.next();
                if (i instanceof FileNameInterceptor
                        || i instanceof HttpLoggingInterceptor) {
                    iter.remove();
                }
            }
            for (Iterator<Interceptor> iter = interceptorsNetwork.iterator(); iter.hasNext(); ) {
                Interceptor i = iter.next();
                if (i instanceof FileNameInterceptor
                        || i instanceof HttpLoggingInterceptor) {
                    iter.remove();
                }
            }


            // Added as a network interceptor here, whereas the synchronous method adds it as an
            // application interceptor.
            if (listener != null)
                builder.addNetworkInterceptor(new FileNameInterceptor(listener, url));

        }catch (Exception e){
            e.printStackTrace();
        }

        // readTimeOut is in milliseconds for this method.
        builder
                .retryOnConnectionFailure(true)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        if (AppConfig.INSTANCE.CanDnsResolve() && Math.abs(retryType) == 1) {
            builder.dns(new HttpDnsResolver());
        }

        // Extra headers, such as X-OSS-Host on the proxy stage, are added after the interceptors
        // from getOkHttpClientBuilder and so run after them.
        if(headers != null && headers.size() > 0){
            builder.addInterceptor(chain -> addAsyncHeaders(headers, chain));
        }

        OkHttpClient client = builder.build();
        Call call;
        Request.Builder reqBuilder = new Request.Builder()
                .url(url);
        call = client.newCall(setHeadIfSeaweed(url, reqBuilder, orgID));
        Log.i(TAG, "lwx done,url:" + url + ",original:" + ((url.equals(originalUrl) ? "same" : originalUrl)));
        // enqueue returns at once; all results reach the listener from OkHttp's callback threads.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AKCCheckPoint.logErrorForDownload(originalUrl,url,(e.getMessage() == null)?"":e.getMessage());
                if(NetworkUtils.isNetWorkAvailableInPhysical()){
                    if(Math.abs(retryType) == 1){
                        getBytesFromOkHttpsUrlAsync(orgID,null,url,originalUrl, readTimeOut,listener, localPath, token, retryType * 2);
                        return;
                    }
                    if(Math.abs(retryType) == 2 && AppConfig.INSTANCE.canProxy() && !url.contains("/app/seaweedfsdownload?fid=")) {
                        Pair<String,Integer> keyAndSuffix = AppConfigManager.getInstance().getKeyByUrl(url);
                        String key = keyAndSuffix.first;
                        key = StringUtils.parseForDownloadKey(key, url);
                        if(!TextUtils.isEmpty(key)){
                            String newUrl = AppConfigManager.getInstance().getProxyDownload()+key;
                            String host = null;
                            host = Uri.parse(url).getHost();
                            if(TextUtils.isEmpty(host)){
                                Log.i(TAG,"use proxy failed,host is null,path"+url);
                            }
                            else{
                                Log.i(TAG,"us proxy,host is "+host+",url:"+url);
                                HashMap<String,String> item = new HashMap<>();
                                item.put("X-OSS-Host",host);
                                getBytesFromOkHttpsUrlAsync(orgID,item,newUrl, originalUrl, readTimeOut, listener, localPath, token, retryType * 3);
                                return;
                            }
                        }
                    }
                }
                if(retryType < 0)
                    AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                        put("t", "4000");
                        put("msg", "url:" + url + ",error is " + e.getMessage());
                    }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                if (listener != null) {
                    listener.onRecvResult(false, url, null);
                }
                AkeyChatUtils.logException(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    Log.i(TAG,"lwxdownload response code is "+response.code());
                    int code = response.code();
                    if (code != 200) {
                        String repMessage = null;
                        boolean failed = true;
                        JSONObject errObj = AKTools.responseToDetailString(response);
                        AKCCheckPoint.logErrorForDownload(originalUrl, url, errObj);
                        // A 403 outside the seaweed path has its body parsed as JSON. When
                        // return_code equals the value tested here and a description is present,
                        // the description is passed to the listener and no retry is made. Parse
                        // errors are only logged and leave failed set.
                        if (code == 403 && !url.contains("/app/seaweedfsdownload?fid=")) {
                            try {
                                JSONObject responseRet = JSON.parseObject(errObj.getString("body"));
                                if (responseRet.containsKey("return_code") && responseRet.getInteger("return_code") == 50332419
                                        && responseRet.containsKey("description")) {
                                    repMessage = responseRet.getString("description");
                                    failed = false;
                                }
                            }catch (Exception e){
                                AkeyChatUtils.logException(e);
                            }

                        } else if (code == 404 || !url.equals(originalUrl) || (url.contains("/app/seaweedfsdownload?fid=") && response.code() == 403)) {
                            failed = false;
                            Pair<String, Integer> keyAndSuffix = AppConfigManager.getInstance().getKeyByUrl(originalUrl);
                            String key = keyAndSuffix.first;
                            if (!TextUtils.isEmpty(key) && retryType >= 0) {
                                Integer suffix = keyAndSuffix.second;
                                List<String> prefixList = AppConfigManager.getInstance().getServer().getDownloadPrefixList();
                                if (prefixList == null || prefixList.isEmpty()) {
                                    Log.i(TAG, "prefixList is null or empty");
                                } else {
                                    if (suffix == -1) {
                                        getBytesFromOkHttpsUrlAsync(orgID, prefixList.get(0) + key, readTimeOut, listener, localPath, token);
                                        return;
                                    } else if (suffix < prefixList.size() - 1) {
                                        getBytesFromOkHttpsUrlAsync(orgID, prefixList.get(suffix + 1) + key, readTimeOut, listener, localPath, token);
                                        return;
                                    }
                                }
                                Log.i(TAG, "done,url:" + url);
                            }
                            if(retryType < 0)
                                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                                    put("t", "4000");
                                    put("msg", "url:" + url + ",response is " + JSON.toJSONString(response));
                                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                        }
                        // Retry stages for statuses still marked failed; here the plain retry
                        // passes url as originalUrl.
                        if(NetworkUtils.isNetWorkAvailableInPhysical() && failed){
                            if(Math.abs(retryType) == 1){
                                getBytesFromOkHttpsUrlAsync(orgID,null,url,url, readTimeOut,listener, localPath, token, retryType * 2);
                                return;
                            }
                            if(Math.abs(retryType) == 2 && AppConfig.INSTANCE.canProxy() && !url.contains("/app/seaweedfsdownload?fid=")) {
                                Pair<String, Integer> keyAndSuffix = AppConfigManager.getInstance().getKeyByUrl(url);
                                String key = keyAndSuffix.first;
                                key = StringUtils.parseForDownloadKey(key, url);
                                if (!TextUtils.isEmpty(key)) {
                                    String newUrl = AppConfigManager.getInstance().getProxyDownload() + key;
                                    String host = null;
                                    host = Uri.parse(url).getHost();
                                    if (TextUtils.isEmpty(host)) {
                                        Log.i(TAG, "use proxy failed,host is null,path" + url);
                                    } else {
                                        Log.i(TAG, "us proxy,host is " + host + ",url:" + url);
                                        HashMap<String, String> item = new HashMap<>();
                                        item.put("X-OSS-Host", host);
                                        getBytesFromOkHttpsUrlAsync(orgID, item, newUrl, url, readTimeOut, listener, localPath, token, retryType * 3);
                                        return;
                                    }
                                }
                            }
                            if(retryType < 0)
                                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                                    put("t", "4000");
                                    put("msg", "url:" + url + ",response is " + errObj.toJSONString());
                                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                        }
                        // Reached when no retry was started. The listener gets false, plus the
                        // description from a recognised 403 when there was one.
                        if (listener != null) {
                            listener.onRecvResult(false, url, repMessage);
                        }
                        return;
                    }
                    // With no listener, a 200 is left unread, but the response is still closed in
                    // finally.
                    if (listener == null) {
                        return;
                    }
                    Log.i(TAG, "lwxdownload start");
                    ResponseBody body = response.body();
                    // A missing body is thrown as an exception so the catch below reports failure.
                    if(body == null) {
                        throw new IOException("response body is null");
                    }
                    try (InputStream inputStream = body.byteStream()) {
                        // For vault paths, any file at the target is deleted and the body is
                        // copied to a plain temp file in the global cache, named from
                        // TimeUtils.getRightTime(). encryptFile then writes that temp file to the
                        // vault target.
                        if (FileUtil.isVaultPath(localPath)) {
                            System.out.println("downloading and save to vault file system.");
                            FileUtil.createVaultDirByFilePath(localPath);
                            String targetPath = FileUtil.vaultManager.getPath(localPath);
                            FileUtil.deleteFile(targetPath);
                            String tmpDownloadFilePath = FileUtil.getGlobalCachePath() + "temp" + TimeUtils.getRightTime();
                            File f = new File(tmpDownloadFilePath);
                            if (f.exists()) {
                                if (!f.delete()) {
                                    Log.w(TAG, "delete temp file failed:" + tmpDownloadFilePath);
                                }
                            }
                            FileUtil.copyFile(inputStream, tmpDownloadFilePath);
                            FileUtil.vaultManager.encryptFile(tmpDownloadFilePath, targetPath, null);
                        } else {
                            // Plain paths are written directly, creating the parent directory
                            // first. A bare file name has no parent, so that step is skipped.
                            File f = new File(localPath);
                            File filedir = f.getParentFile();
                            if (filedir != null) FileUtil.createDir(filedir);
                            FileUtil.write(f, inputStream);
                        }
                    }
                    Log.i(TAG, "lwxdownload success");
                    listener.onRecvResult(true, url, null);
                } catch (Throwable e) {
                    AkeyChatUtils.logException(e);
                    Log.e(TAG, "lwxdownload onResponse failed,error is " + e.getMessage());
                    if (listener != null) {
                        listener.onRecvResult(false, url, null);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Returns the body stream of a 200 response, or null. The returned stream owns the response:
     * closing it closes both, so callers must close it. On other statuses or errors the response
     * is closed here. Unlike the download methods, it uses HTTP DNS whenever that is enabled and
     * makes no retry.
     */
    public static InputStream getInputStreamFromOkHttpsUrl(String url, int readTimeOut, String token,String orgID){
        Call call;
        Response response = null;
        try {
            OkHttpClient.Builder builder =HttpURLTools.getOkHttpClientBuilder(url, token, false)
                    .retryOnConnectionFailure(true)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (AppConfig.INSTANCE.CanDnsResolve()) {
                builder.dns(new HttpDnsResolver());
            }
            Request.Builder reqBuilder = new Request.Builder()
                    .url(url);
            call = builder.build().newCall(setHeadIfSeaweed(url, reqBuilder, orgID));
            response = call.execute();
            Log.i(TAG,"response code is "+response.code());
            if (response.code() == 200) {
                ResponseBody body = response.body();
                if(body != null) {
                    InputStream inputStream = wrapResponseStream(response, body);
                    return inputStream;
                }
            }

        }catch (Exception e) {
            AkeyChatUtils.logException(e);
        }

        if (response != null) {
            response.close();
        }

        return null;
    }

    /**
     * Fetches a small body with 10-second timeouts, always through the custom-trust-manager branch
     * of getOkHttpClientBuilder. Returns the pair (status, body): (-1, null) when the request
     * throws, and (status, null) for a non-200. Errors are added to the application error map
     * under errorKey, each under a fresh key of the current millis plus -res or -error.
     */
    public static Pair<Integer, byte[]> downloadSmallFile(String errorKey, String url, HashMap<String,String> headers, String token, String orgID){
        byte[] ret = null;
        int code = -1;
        try {
            // build().newBuilder() turns the configured builder into a new one with the same
            // settings, to which the DNS and the interceptors below are then added.
            OkHttpClient.Builder builder = HttpURLTools.getOkHttpClientBuilder(url, token, false, true)
                    .retryOnConnectionFailure(true)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build()
                    .newBuilder();
            if (AppConfig.INSTANCE.CanDnsResolve()) {
                builder.dns(new HttpDnsResolver());
            }
            if(headers != null && !headers.isEmpty()){
                builder.addInterceptor(chain -> addSmallFileHeaders(headers, chain));
            }
            // ProxyInterceptor is given the same errorKey as the error-map entries below.
            builder.addInterceptor(new ProxyInterceptor(errorKey));
            Request.Builder reqBuilder = new Request.Builder()
                    .url(url);
            try (Response response = builder.build().newCall(setHeadIfSeaweed(url, reqBuilder, orgID)).execute()) {
                code = response.code();
                if (code == 200) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        ret = body.bytes();
                    }
                } else {
                    JSONObject errObj = AKTools.responseToDetailString(response);
                    // The entry for errorKey is read, extended and written back, so repeated
                    // failures build up in one JSON object.
                    JSONObject errors = (JSONObject) AKApplication.getErrorMap().get(errorKey);
                    if (errors == null) {
                        errors = new JSONObject();
                    }
                    Log.i(TAG, "downloadSmallFile:" + url + "-" + errObj);
                    errors.put(System.currentTimeMillis() + "-res", errObj);
                    AKApplication.getErrorMap().put(errorKey, errors);
                }
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
            JSONObject errors = (JSONObject) AKApplication.getErrorMap().get(errorKey);
            if (errors == null) {
                errors = new JSONObject();
            }
            errors.put(System.currentTimeMillis() + "-error", e.getMessage());
            AKApplication.getErrorMap().put(errorKey, errors);
        }
        return new Pair<>(code, ret);
    }


    /**
     * Classifies a URL by its host: internal when the host is in any of the three sets, external
     * otherwise. An empty or malformed URL is external. Example: with the main server host in
     * mainServerHosts, a URL on that host gives PUBLIC_NETWORK_INTERNAL_URL.
     */
    public static UrlType checkHttpUrlType(String url){
        if(StringUtils.isEmptyString(url)){
            return UrlType.PUBLIC_NETWORK_EXTERNAL_URL;
        }
        // The OSS set is filled with its built-in entries on the first check that finds it empty.
        if((ossServerHosts.size() == 0))
            initOssServerHosts(null);

        boolean isMainServierUrl = false;
        boolean isOssInternalUrl = false;
        try {
            URL urlObj = new URL(url);
            String host = urlObj.getHost();
            Log.i(TAG, "check host " + host + " with main servers: " + mainServerHosts + ", oss servers: " + ossServerHosts + ", id nodes: " + idNodeHosts);
            isMainServierUrl = mainServerHosts.contains(host);
            isOssInternalUrl = ossServerHosts.contains(host) || idNodeHosts.contains(host);
        } catch (MalformedURLException e) {
            AkeyChatUtils.logException(e);
        }

        if(isOssInternalUrl)
            return UrlType.PUBLIC_NETWORK_INTERNAL_URL;
        if(isMainServierUrl)
            return UrlType.PUBLIC_NETWORK_INTERNAL_URL;
        return UrlType.PUBLIC_NETWORK_EXTERNAL_URL;
    }

    /**
     * Adds one id-node entry and ignores empty input. The value is stored as given, so it can only
     * match a URL whose host is exactly that string.
     */
    public static void initIdNodeHosts(String id_node_url){
        if(StringUtils.isEmptyString(id_node_url)){
            return;
        }
        idNodeHosts.add(id_node_url);
        Log.i(TAG, "id nodes updated: " + idNodeHosts);
    }

    /**
     * Adds one main-server host and ignores empty input. checkHttpUrlType compares hosts exactly,
     * so the value should carry no scheme or port.
     */
    public static void initMainServerHosts(String mainServerHost){
        if(StringUtils.isEmptyString(mainServerHost)){
            return;
        }
        mainServerHosts.add(mainServerHost);
        Log.i(TAG, "main servers updated: " + mainServerHosts);
    }

    /**
     * Adds the built-in and configured OSS hosts plus ossServerHost when it is not null. Where
     * split is applied, a ":port" suffix is cut, so a host:20443 value is stored as host. stats()
     * is added unchanged, and ossIp only when it is non-empty.
     */
    public static void initOssServerHosts(String ossServerHost){
        ossServerHosts.add(("enterprise.chatapp.example:20443").split(":")[0]);
        ossServerHosts.add("op.partner.example:20443".split(":")[0]);
        ossServerHosts.add("stats.chatapp.example");
        ossServerHosts.add("teststats.chatapp.example");
        ossServerHosts.add(AppConfig.INSTANCE.stats());
        String host = AppConfig.INSTANCE.stats2();
        if (host.contains(":")) host = host.split(":")[0];
        ossServerHosts.add(host);
        ossServerHosts.add(AppConfig.INSTANCE.oss().split(":")[0]);
        if (!TextUtils.isEmpty(AppConfig.INSTANCE.ossIp()))
            ossServerHosts.add(AppConfig.INSTANCE.ossIp().split(":")[0]);
        if(ossServerHost != null){
            ossServerHosts.add(ossServerHost);
        }
        Log.i(TAG, "oss servers updated: " + ossServerHosts);
    }


    /**
     * Reads the connection's input as text. Each line is preceded by a newline, so a non-empty
     * result starts with one. On IOException, the lines read so far are returned.
     */
    public static String printResponse(HttpURLConnection connection) {
        StringBuilder response = new StringBuilder();

        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(connection.getInputStream()))){
            String line;
            while ((line = in.readLine()) != null) {
                response.append('\n');
                response.append(line);
            }
        } catch (IOException e) {
            AkeyChatUtils.logException(e);
        }
        return response.toString();
    }


    /**
     * Posts jsonStr to postUrl and returns the response lines joined without separators. After an
     * error it returns whatever was read, which is empty on an early failure. Setting doOutput
     * makes HttpURLConnection send a POST. For HTTPS the private-CA context from getSSLContext is
     * used; if that is null, the connection keeps its default socket factory.
     */
    public static String sendHttpsPost(String postUrl, String jsonStr) {
        Log.i(TAG, "https post url:" + postUrl);
        Log.i(TAG, "https post data:" + jsonStr);
        StringBuilder result = new StringBuilder();

        try {
            URL url = new URL(postUrl);
            URLConnection connection = url.openConnection();
            if(connection instanceof HttpsURLConnection) {
                SSLContext ctx = getSSLContext(postUrl, false);
                if (ctx != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(ctx.getSocketFactory());
                }
            }
            setCommonHeaders(connection);

            connection.setDoOutput(true);
            connection.setDoInput(true);
            // A PrintWriter over the raw output stream encodes the body with the platform default
            // charset.
            try (PrintWriter out = new PrintWriter(connection.getOutputStream())){

                out.print(jsonStr);
                out.flush();

            }

            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    connection.getInputStream()))){
                String line;
                while ((line = in.readLine()) != null) {
                    result.append(line);
                }
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
        return result.toString();
    }

    /**
     * Same as the four-argument form, without forcing the custom trust manager.
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder(String urlString,String token, boolean skipCertVerify){
        return getOkHttpClientBuilder(urlString,token, skipCertVerify, false);
    }

    /**
     * Returns a fresh builder on the shared pool. Any exception during setup is logged, and the
     * builder is returned as configured so far. Example: a malformed URL with skipCertVerify false
     * throws at the URL constructor, leaving only the pool set, so OkHttp's default TLS and DNS
     * apply.
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder(String urlString, String token, boolean skipCertVerify, boolean forceUseCustomTrustManager) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionPool(connectionPool);
        try {
            URL url = null;
            // The URL object is needed only for the private-CA lookup, which is never reached when
            // skipCertVerify is set.
            if(!skipCertVerify){
                url = new URL(urlString);
            }

            X509TrustManager trustManager;
            SSLSocketFactory sslSocketFactory;

            UrlType urlType = checkHttpUrlType(urlString);
            Log.i(TAG, "build url " + urlString + ", type " + urlType + (skipCertVerify ? ", skip server cert verification" : ""));
            // Verification is also skipped when the OEM setting says server certificates need no
            // check.
            boolean skipServerCertVerify = skipCertVerify || !AkeyChatUtils.oemNeedServerCertificateVerify();
            // Internal hosts, box-net URLs and forced callers get a Conscrypt TLSv1.3 context with
            // either the logging manager or the per-host private-CA manager.
            if(forceUseCustomTrustManager || urlType == UrlType.PUBLIC_NETWORK_INTERNAL_URL ||
                 urlType == UrlType.BOX_NET_NETWORK_INTERNAL_URL){
                trustManager = skipServerCertVerify ? new LoggingTrustManager() : getX509PrivateCA(url);
                TrustManager trustManagers[] = new TrustManager[]{ trustManager };
                final OpenSSLContextImpl sslContext = new OpenSSLContextImpl.TLSv13();
                sslContext.engineInit(null,trustManagers,null);

                sslSocketFactory = sslContext.engineGetSocketFactory();
                if(urlType == UrlType.BOX_NET_NETWORK_INTERNAL_URL){
                    builder.socketFactory(new ZeroTierSocketFactory(false));
                }
            }else{
                // Other hosts get the system trust store through FallbackTrustManager, on a
                // TLSv1.2 context wrapped in TlsSocketFactory to fix the enabled protocols.
                trustManager = skipServerCertVerify ? new LoggingTrustManager() : new FallbackTrustManager(null);
                sslSocketFactory = new TlsSocketFactory(getNormalSSLSocketFactory(trustManager));
            }


            // Only the FallbackTrustManager case uses OkHttp's standard hostname check; every
            // other case uses the hostnameVerifier field.
            builder.sslSocketFactory(sslSocketFactory, trustManager)
                    .hostnameVerifier(trustManager instanceof FallbackTrustManager ? OkHostnameVerifier.INSTANCE : hostnameVerifier);

            // interceptors() returns the builder's live list, so the contains checks below also
            // see what this call has already added.
            List<Interceptor> interceptors = builder.interceptors();
            // Level 1 logs headers through the default logger, and levels above 1 log bodies into
            // HttpLogSink. The same instance is added as both an application and a network
            // interceptor, so a request is logged before and after OkHttp adds its own headers.
            if (AppConfig.INSTANCE.http_log_level() > 0) {
                boolean logging = false;
                if (interceptors != null) {
                    for (Interceptor i : interceptors) {
                        if (i instanceof HttpLoggingInterceptor) {
                            logging = true;
                        }
                    }
                }
                if (!logging) {
                    HttpLoggingInterceptor httpLoggingInterceptor;
                    if (AppConfig.INSTANCE.http_log_level() > 1) {
                        httpLoggingInterceptor = new HttpLoggingInterceptor(new HttpLogSink());
                        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                    } else {
                        httpLoggingInterceptor = new HttpLoggingInterceptor();
                        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                    }
                    builder.addInterceptor(httpLoggingInterceptor);
                    builder.addNetworkInterceptor(httpLoggingInterceptor);
                }
            }

            // contains uses equals, so an interceptor equal to one already in the list is not
            // added twice.
            AcceptLanguageInterceptor acceptLanguageInterceptor = AcceptLanguageInterceptor.getLanguageInterceptor();
            if (interceptors == null || !interceptors.contains(acceptLanguageInterceptor)) {
                builder.addInterceptor(acceptLanguageInterceptor);
            }

            if(!TextUtils.isEmpty(token)){
                AccessTokenInterceptor tokenInterceptor = AccessTokenInterceptor.getAccessTokenInterceptor(token);
                if (interceptors == null || !interceptors.contains(tokenInterceptor)) {
                    builder.addInterceptor(tokenInterceptor);
                }
            }

            // When a server is configured and has a non-empty enterprise id, that id is sent
            // through XServerIDInterceptor.
            if (AppConfigManager.getInstance().getServer()!=null){
                String orgID = AppConfigManager.getInstance().getServer().getEnterpriseId();
                if(!TextUtils.isEmpty(orgID)){
                    Log.i(TAG,"ADD X-AK-Server-ID:"+orgID);
                    XServerIDInterceptor xServerIDInterceptor = XServerIDInterceptor.getXServerIDInterceptor(orgID);
                    if (interceptors == null || !interceptors.contains(xServerIDInterceptor)) {
                        builder.addInterceptor(xServerIDInterceptor);
                    }
                }
            }

            if (urlString != null){
                // For the OSS center host or the count server, a URL that uses the configured OSS
                // IP gets AkHostInterceptor with the OSS host name. HTTP DNS is also set when
                // enabled, and a later dns() call by a download method replaces it.
                if (urlString.contains(AppConfigManager.getInstance().getOssCenterHost())
                    || urlString.contains(AppConfigManager.getCountServerURL())) {
                    if (urlString.contains(AppConfig.INSTANCE.ossIp())) {
                        AkHostInterceptor akHostInterceptor = new AkHostInterceptor(AppConfig.INSTANCE.oss());
                        if (interceptors == null || !interceptors.contains(akHostInterceptor)) {
                            builder.addInterceptor(akHostInterceptor);
                        }
                    }
                    if (AppConfig.INSTANCE.CanDnsResolve()) {
                        builder.dns(new HttpDnsResolver());
                    }
                }
            }

            // URLs under the proxy download prefix are written to the checkpoint log as entries
            // with t set to 4002.
            String proxyHost = AppConfigManager.getInstance().getProxyDownload();
            if(urlString != null && urlString.startsWith(proxyHost)){
                AKCCheckPoint.aliyunLog(new HashMap<String, String>() {{
                    put("t", "4002");
                    put("msg", "url:" + urlString);
                }}, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
            }

        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
        return builder;
    }

    /**
     * OkHttp Dns that queries two IpResolver servers and a DNS-over-HTTPS resolver through
     * DnsManager, and falls back to the system resolver on any exception.
     */
    public static class HttpDnsResolver implements Dns {
        DnsManager resolver;

        public HttpDnsResolver() {
            // The public DNS servers a device asks; runs and tests point them at this machine (-Ddns.server, pom.xml).
            String server = System.getProperty("dns.server");
            IResolver[] dns = {new IpResolver(server != null ? server : "223.5.5.5"), new IpResolver(server != null ? server : "8.8.8.8"),
                    new DohResolver("https://dns.alidns.com/dns-query")};
            resolver = new DnsManager(NetworkInfo.normal, dns);
        }

        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            try {
                List<InetAddress> addresses;
                long beginTime = System.currentTimeMillis();
                // The query time in milliseconds is logged together with the returned addresses.
                addresses = Arrays.asList(resolver.queryInetAdress(new Domain(hostname)));
                Log.e("OkHttpDns", "inetAddresses:" + addresses + ", for " + hostname + ", elapsed " + String.valueOf(System.currentTimeMillis() - beginTime));

                return addresses;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OkHttpDns", "inetAddresses failed," + e.getMessage());
                // Dns.SYSTEM can still throw UnknownHostException, which reaches OkHttp as a
                // resolution failure.
                return Dns.SYSTEM.lookup(hostname);
            }
        }
    }

    /**
     * Pairs a socket factory with its trust manager, the two values
     * OkHttpClient.Builder.sslSocketFactory takes together.
     */
    public static class SslConfig {
        public SSLSocketFactory  socketFactory;
        public X509TrustManager trustManager;
    }

    /**
     * Socket factory of the private-CA TLSv1.2 context for the URL, or null when that context
     * cannot be built.
     */
    public static SSLSocketFactory getSSLSocketFactory(String url) {
        try {
            SSLContext ctx = getSSLContext(url, false);
            return ctx == null ? null : ctx.getSocketFactory();
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
        return null;
    }


    /**
     * Reports whether the XMPP server answers a ping. It returns false unless the connection
     * exists and is connected and authenticated, and pingMyServer returns true within 5000 ms.
     */
    public static boolean canOpenUrl(){
        boolean status=false;
        ConnectionManager.Companion cm = ConnectionManager.Companion;
        XMPPConnection connection = cm.getInstance().getConnection();
        if(connection != null && connection.isConnected() && connection.isAuthenticated()) {
            PingManager manager = PingManager.getInstanceFor(cm.getInstance().getConnection());
            try {
                status = manager.pingMyServer(false,5000);
            } catch (SmackException.NotConnectedException e) {
                AkeyChatUtils.logException(e);
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets callers further up the stack see the
                // interruption.
                Thread.currentThread().interrupt();
                AkeyChatUtils.logException(e);
            }
        }

        return status;
    }


    /**
     * Copies each non-empty header value onto the request. addHeader appends, so a name already
     * present gets a second value. The next three helpers do the same for the small-file, download
     * and async paths.
     */
    private static Response addRequestHeaders(HashMap headers, Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        for (String key : (Set<String>) headers.keySet()) {
            String value = (String) headers.get(key);
            if (TextUtils.isEmpty(value))
                continue;
            requestBuilder.addHeader(key, value);
        }
        return chain.proceed(requestBuilder.build());
    }

    private static Response addSmallFileHeaders(HashMap headers, Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        for (String key : (Set<String>) headers.keySet()) {
            String value = (String) headers.get(key);
            if (TextUtils.isEmpty(value))
                continue;
            requestBuilder.addHeader(key, value);
        }
        return chain.proceed(requestBuilder.build());
    }

    private static Response addDownloadHeaders(HashMap headers, Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        for (String key : (Set<String>) headers.keySet()) {
            String value = (String) headers.get(key);
            if (TextUtils.isEmpty(value))
                continue;
            requestBuilder.addHeader(key, value);
        }
        return chain.proceed(requestBuilder.build());
    }

    private static Response addAsyncHeaders(HashMap headers, Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();
        for (String key : (Set<String>) headers.keySet()) {
            String value = (String) headers.get(key);
            if (TextUtils.isEmpty(value))
                continue;
            requestBuilder.addHeader(key, value);
        }
        return chain.proceed(requestBuilder.build());
    }

    /**
     * For URLs on the seaweed download path with a non-empty orgID, sets X-Server-Id, plus
     * X-Authentication-Id when the configured server has an enterprise id. header() replaces any
     * earlier value of the same name. The built request is returned in every case.
     */
    public static Request setHeadIfSeaweed(String url,Request.Builder reqBuilder, String orgID){
        if(!TextUtils.isEmpty(url) && url.contains("/app/seaweedfsdownload") && !TextUtils.isEmpty(orgID)){
            reqBuilder.header("X-Server-Id", orgID);
            Server server = AppConfigManager.getInstance().getServer();
            if(server != null){
                if(!TextUtils.isEmpty(server.getEnterpriseId())){
                    reqBuilder.header("X-Authentication-Id", server.getEnterpriseId());
                }
            }
        }
        return reqBuilder.build();
    }


    /**
     * Closing the returned stream closes the body stream and then the response, even if the first
     * close throws.
     */
    private static InputStream wrapResponseStream(final Response response, ResponseBody body) {
        return new FilterInputStream(body.byteStream()) {
            @Override public void close() throws IOException {
                try {
                    super.close();
                } finally {
                    response.close();
                }
            }
        };
    }


    /**
     * SSLSocketFactory decorator that sets a fixed list of enabled protocols on every SSL socket
     * its delegate creates.
     */
    public static class TlsSocketFactory extends SSLSocketFactory {
        private static String[] TLS_PROTOCOLS;

        static {
            // From API 26 on, SSLv3 is left out of the list.
            if(Build.VERSION.SDK_INT >= 26) {
                TLS_PROTOCOLS = new String[]{
                        "TLSv1",
                        "TLSv1.1",
                        "TLSv1.2"
                };
            }else{
                TLS_PROTOCOLS = new String[]{
                        "SSLv3",
                        "TLSv1",
                        "TLSv1.1",
                        "TLSv1.2"
                };
            }
        }

        final SSLSocketFactory delegate;

        public TlsSocketFactory(SSLSocketFactory factory) {
            delegate = factory;
        }

        /**
         * Sockets that are not SSLSocket instances pass through unchanged.
         */
        private Socket enableTlsProtocols(Socket socket) {
            if (socket instanceof SSLSocket) {
                ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
            }
            return socket;
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return enableTlsProtocols(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return enableTlsProtocols(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            return enableTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enableTlsProtocols(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return enableTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
        }
    }

    /**
     * Socket factory of a TLSv1.2 context using the given trust manager, or null on failure.
     */
    public static SSLSocketFactory getNormalSSLSocketFactory(TrustManager trustManager) {
        try {
            SSLContext sslContext = getNormalSSLContext(trustManager);
            return sslContext != null ? sslContext.getSocketFactory() : null;
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
        return null;
    }

    /**
     * TLSv1.2 context with the given trust manager and no key managers, or null when the protocol
     * is unavailable or init fails.
     */
    public static SSLContext getNormalSSLContext(TrustManager trustManager){
        try{
            TrustManager[] trustManagers = new TrustManager[]{trustManager};
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null,trustManagers,new SecureRandom());
            return sslContext;
        }catch (NoSuchAlgorithmException | KeyManagementException e){
            AkeyChatUtils.logException(e);
        }
        return null;
    }

    /**
     * Trust manager used when verification is skipped. It logs and never throws, so the handshake
     * goes ahead for any chain.
     */
    public static class LoggingTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            Log.debug(TAG,"checkClientTrusted: " + ((x509Certificates == null) ? "null" : x509Certificates.length) + ", authType:" + s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            Log.debug(TAG,"checkServerTrusted: " + ((x509Certificates == null) ? "null" : x509Certificates.length) + ", authType:" + s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Retrofit interface with a single GET on the root path, returning the body as an
     * Observable<String>.
     */
    public interface testZtAPI{
        @GET("/")
        Observable<String> testApi();
    }
}
