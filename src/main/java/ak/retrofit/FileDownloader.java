/*
 * Downloads one URL, either to a file or as a ranged response, and picks between two paths with
 * the back_to_v1_download config flag. When the flag is set, it lazily builds a single Retrofit
 * client with a FileNameInterceptor, and optionally a ProxyGlideInterceptor, and calls
 * DownloadFileService. Otherwise it calls FileDownloadTools on an io thread and turns the results
 * into Retrofit Responses or IOExceptions. Whole-file downloads deliver to the observer on the
 * Android main thread. Range downloads return an Observable subscribed on io, which the caller
 * observes.
 */
package ak.retrofit;

import im.sdk.manager.AppConfigManager;
import im.utils.DownloadUtils;
import im.utils.FileDownloadTools;
import im.utils.FileUtil;
import im.utils.HttpURLTools;

import android.text.TextUtils;

import app.callback.FileTransferListener;

import app.config.AppConfig;
import app.config.NetworkUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.RxObserver;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 用来下载文件的管理器。
 * 此处加入一个拦截器，用来解决文件名的问题。
 */

public class FileDownloader {
    protected String url;
    private FileNameInterceptor interceptor;
    private Retrofit retrofit;
    protected String token;
    private final FileTransferListener progressListener;
    /**
     * This holds the builder's modifiable interceptor list, which is only set by getRetrofit. It
     * is kept so that removeCurrentProcessInterceptor can take this instance's interceptor out
     * later.
     */
    private List interceptors;
    private final boolean useGlide;


    public FileDownloader(String url, FileTransferListener progressListener) {
        // No token and no Glide proxy.
        this(url,progressListener,null,false);
    }

    public FileDownloader(String url, FileTransferListener progressLisener,String token,boolean useGlide) {
        this.url = url;
        this.token = token;
        this.progressListener = progressLisener;
        this.useGlide = useGlide;
    }

    /**
     * This is synchronized so that concurrent first calls build one client, and later calls return
     * the cached one. The shared builder can already carry interceptors of these two types, so
     * they are all removed first, and the client ends up with at most one of each.
     */
    private synchronized Retrofit getRetrofit(){
        if (retrofit !=null) return retrofit;
        // The token field is passed in as the interceptor's fallback file name.
        interceptor = new FileNameInterceptor(progressListener,url,token);
        OkHttpClient.Builder okHttpClientBuilder = HttpURLTools.getOkHttpClientBuilder(url,AppConfigManager.getInstance().getAccessToken(),false);
        interceptors=okHttpClientBuilder.interceptors();
        Iterator iterator = interceptors.iterator();
        // Removing through the iterator avoids a ConcurrentModificationException while the list is
        // being scanned.
        while (iterator.hasNext()){
            final Object next = iterator.next();
            if (next instanceof FileNameInterceptor || next instanceof ProxyGlideInterceptor){
                iterator.remove();
            }
        }
        // OkHttp runs application interceptors in the order they were added. So every attempt
        // ProxyGlideInterceptor makes passes through the FileNameInterceptor added after it.
        if(useGlide){
            okHttpClientBuilder.addInterceptor(new ProxyGlideInterceptor());
        }
        OkHttpClient okHttpClient = okHttpClientBuilder.addInterceptor(interceptor)
                .retryOnConnectionFailure(true)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(NetworkUtils.getHttpBasUrl(url))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }

    /**
     * This does nothing until getRetrofit has run, because both fields are still null.
     */
    public void removeCurrentProcessInterceptor(){
        if (interceptors != null && interceptor != null){
            interceptors.remove(interceptor);
        }
    }

    public String getDownloadUrl(){
        return url;
    }

    /**
     * A null or empty range sends no RANGE header. Any other value is sent as the header exactly
     * as given.
     */
    private FileDownloadTools.DownloadStream openDownloadStream(String range) {
        HashMap<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(range)) {
            headers.put("RANGE", range);
        }
        return FileDownloadTools.openStreamDetail(
                DownloadUtils.buildLogKey("download_api_range", url),
                url,
                headers,
                AppConfigManager.getInstance().getAccessToken(),
                resolveServerId(),
                600,
                progressListener);
    }

    private Response<ResponseBody> openRangeResponse(String range) throws IOException {
        return toResponse(openDownloadStream(range));
    }

    /**
     * This throws IOException unless the code is 200 and detail is non-empty. The message is the
     * route when it is set, and a generic text otherwise.
     */
    private FileDownloadTools.DownloadResult downloadFileSync(File saveFile) throws IOException {
        FileDownloadTools.DownloadResult result = FileDownloadTools.downloadFileDetail(
                DownloadUtils.buildLogKey("download_api", url),
                token,
                url,
                saveFile == null ? null : saveFile.getAbsolutePath(),
                null,
                AppConfigManager.getInstance().getAccessToken(),
                resolveServerId(),
                600,
                progressListener);
        if (result.code != 200 || TextUtils.isEmpty(result.detail)) {
            throw new IOException(TextUtils.isEmpty(result.route) ? "download file failed" : result.route);
        }
        return result;
    }

    /**
     * An empty configured server id falls back to the current server's enterprise id. With no
     * server, the empty id is returned as is.
     */
    private String resolveServerId() {
        String serverId = AppConfigManager.getInstance().getServerId();
        if (!TextUtils.isEmpty(serverId)) {
            return serverId;
        }
        return AppConfigManager.getInstance().getServer() != null
                ? AppConfigManager.getInstance().getServer().getEnterpriseId()
                : serverId;
    }

    private boolean isBackToV1Download() {
        return AppConfig.INSTANCE.back_to_v1_download();
    }

    /**
     * A missing stream, raw response or body closes the stream and throws, using the stream's
     * detail if it has one. Retrofit's Response.success and Response.error each accept only raw
     * responses of their own kind, so isSuccessful (2xx) decides which one is used.
     */
    private static Response<ResponseBody> toResponse(FileDownloadTools.DownloadStream stream) throws IOException {
        okhttp3.Response rawResponse = stream == null ? null : stream.getRawResponse();
        ResponseBody responseBody = stream == null ? null : stream.getResponseBody();
        if (rawResponse == null || responseBody == null) {
            if (stream != null) {
                stream.close();
            }
            String detail = stream != null && !TextUtils.isEmpty(stream.detail)
                    ? stream.detail
                    : "download range failed";
            throw new IOException(detail);
        }
        if (rawResponse.isSuccessful()) {
            return Response.success(responseBody, rawResponse);
        }
        return Response.error(responseBody, rawResponse);
    }

    private static void writeStreamToFile(File saveFile, InputStream inputStream) {
        FileUtil.write(saveFile,inputStream);
    }

    /**
     * On the v1 path the body's InputStream is written to saveFile on io before the switch to the
     * main thread, and the observer then receives that stream. On the other path the observer
     * receives the DownloadResult, or an error if downloadFileSync throws.
     */
    public void startDownloadFile(File saveFile, RxObserver downloadFileObserver) {
        if (isBackToV1Download()) {
            getRetrofit().create(DownloadFileService.class).downloadFile(url)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .map(ResponseBody::byteStream)
                    .observeOn(Schedulers.io())
                    .doOnNext(inputStream -> writeStreamToFile(saveFile, inputStream))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(downloadFileObserver);
            return;
        }
        Observable.fromCallable(() -> downloadFileSync(saveFile))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloadFileObserver);
    }
    /**
     * start is sent as the range value on both paths. The caller gets the ResponseBody and is
     * responsible for consuming and closing it.
     */
    public Observable<Response<ResponseBody>> startDownloadFile(String start) {
        if (isBackToV1Download()) {
            return getRetrofit().create(DownloadFileService.class).downloadFile(start, url)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io());
        }
        return Observable.fromCallable(() -> openRangeResponse(start))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io());
    }

}
