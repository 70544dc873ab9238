/*
 * Glide module that plugs in two custom loaders. Network images keyed by GlideUrl go through
 * SwitchingModelLoader. On every request it reads the legacy download flag from AppConfig and uses
 * either a lazily built OkHttp loader over one shared client, or UrlModelLoader, whose
 * RemoteStreamFetcher opens the stream through DownloadHelper with the access token and server
 * header. String paths that FileUtil accepts as vault paths are read whole by VaultDataFetcher
 * into a ByteBuffer. getUrlWithServerIdHeader builds GlideUrls whose X-Server-Id header
 * RemoteStreamFetcher later reads back from the copied header map.
 */
package ak.glide;

import app.config.AppConfig;

import im.sdk.manager.AppConfigManager;
import im.utils.DownloadHelper;
import im.utils.DownloadManager;
import im.utils.FileUtil;
import im.utils.HttpURLTools;
import im.utils.ImageUtil;
import im.utils.Log;

import ak.retrofit.ProxyGlideInterceptor;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;

public class AKGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace drops every loader already registered for GlideUrl to InputStream, so all
        // network image loads go through the switching loader.
        glide.getRegistry()
                .replace(GlideUrl.class, InputStream.class, new AKGlideModule.DownloadLoaderFactory());
        // prepend puts the vault loader ahead of Glide's built-in String loaders, so vault paths
        // are claimed before anything tries to open them as ordinary URIs or files.
        glide.getRegistry()
                .prepend(String.class, ByteBuffer.class, new AKGlideModule.VaultLoaderFactory());
    }

    /**
     * The flag is not cached; each call reads AppConfig again, so changing the config redirects
     * later loads without registering the loaders again.
     */
    static boolean isLegacyDownloadEnabled() {
        return queryLegacyFlag();
    }

    private static boolean queryLegacyFlag() {
        return AppConfig.INSTANCE.back_to_v1_download_glide();
    }

    /**
     * Both headers are added only when serverId is non-empty; with an empty or null serverId the
     * GlideUrl carries no custom headers, and RemoteStreamFetcher then passes a null server id to
     * DownloadHelper.
     */
    public static GlideUrl getUrlWithServerIdHeader(String url, String serverId) {
        LazyHeaders.Builder headers = new LazyHeaders.Builder();
        if (!TextUtils.isEmpty(serverId)) {
            headers.addHeader("X-Server-Id", serverId);
            headers.addHeader("X-Authentication-Id",
                    AppConfigManager.getInstance().getServer().getEnterpriseId());
        }

        return new GlideUrl(url, headers.build());
    }

    /**
     * Runs one download synchronously inside loadData and reports to the callback at most once;
     * cancel may arrive from another thread, which is why the flag and response are volatile and a
     * cancel token is shared with DownloadHelper.
     */
    public static class RemoteStreamFetcher implements DataFetcher {
        /**
         * Guards only the read-and-clear of response, so that cleanup and the cancel paths never
         * close the same stream twice.
         */
        private final Object responseLock = new Object();
        private final GlideUrl glideUrl;
        /**
         * Passed into openStreamDetail so that cancel() can interrupt a download that is still in
         * progress inside DownloadHelper.
         */
        private final DownloadHelper.CancelToken cancelSignal = new DownloadHelper.CancelToken();
        private volatile boolean cancelled;
        private volatile DownloadHelper.DownloadStream response;

        RemoteStreamFetcher(GlideUrl glideUrl) {
            this.glideUrl = glideUrl;
        }

        /**
         * A missing header map becomes an empty map, so the later lookup of X-Server-Id yields
         * null instead of failing.
         */
        private HashMap copyHeaders() {
            Map headers = this.glideUrl.getHeaders();
            return headers == null ? new HashMap() : new HashMap(headers);
        }

        /**
         * Releases the stream before reporting; once cancelled, nothing is reported.
         */
        private void notifyFailure(DataFetcher.DataCallback callback, String message) {
            this.cleanup();
            if (!this.cancelled) {
                callback.onLoadFailed(new IOException(message));
            }

        }

        /**
         * The response detail is used as the failure message when it is present; otherwise a fixed
         * text is used.
         */
        private boolean failIfBodyNull(DataFetcher.DataCallback callback, InputStream stream) {
            if (stream == null) {
                String message;
                if (!TextUtils.isEmpty(this.response.detail)) {
                    message = this.response.detail;
                } else {
                    message = "glide response body is null";
                }

                this.notifyFailure(callback, message);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Only status 200 passes; for example a 404 or a 304 fails the load with the response
         * detail as its message, and a null response gets a fixed message.
         */
        private boolean failIfBadResponse(DataFetcher.DataCallback callback) {
            if (this.response != null && this.response.code == 200) {
                return false;
            } else {
                String message;
                if (this.response == null) {
                    message = "glide stream result is null";
                } else {
                    message = this.response.detail;
                }

                this.notifyFailure(callback, message);
                return true;
            }
        }

        private void notifyException(DataFetcher.DataCallback callback, Throwable throwable) {
            this.cleanup();
            if (!this.cancelled) {
                // onLoadFailed accepts only an Exception, so an Error or other Throwable is
                // wrapped in an IOException first.
                if (!(throwable instanceof Exception)) {
                    throwable = new IOException(throwable);
                }

                callback.onLoadFailed((Exception) throwable);
            }

        }

        private DownloadHelper.DownloadStream openStream(String url, HashMap headers) {
            return DownloadHelper.openStreamDetail(
                    DownloadManager.buildLogKey("glide", url),
                    url,
                    headers,
                    AppConfigManager.getInstance().getAccessToken(),
                    (String) headers.get("X-Server-Id"),
                    600000,
                    null,
                    this.cancelSignal);
        }

        /**
         * Polled after each blocking step; on cancel the open response is closed and loadData
         * returns without calling the callback.
         */
        private boolean cancelIfRequested() {
            if (this.cancelled) {
                this.closeResponse();
                return true;
            } else {
                return false;
            }
        }

        /**
         * Swaps the field to null under the lock and closes outside it, so each stream is closed
         * at most once and a slow close never holds the lock.
         */
        private void closeResponse() {
            DownloadHelper.DownloadStream current;
            synchronized (this.responseLock) {
                current = this.response;
                this.response = null;
            }

            if (current != null) {
                current.close();
            }

        }

        @Override
        public void cancel() {
            // Does not close the stream itself; the flag is seen by loadData's checks, and the
            // token aborts any read still in progress.
            this.cancelled = true;
            this.cancelSignal.cancel();
        }

        @Override
        public void cleanup() {
            this.closeResponse();
        }

        @Override
        @NotNull
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        @NotNull
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }

        @Override
        public void loadData(@NotNull Priority priority, @NotNull DataFetcher.DataCallback callback) {
            try {
                // The response is stored before any check so that cancelIfRequested and cleanup
                // can close it even if cancel arrived while it was opening.
                this.response = this.openStream(this.glideUrl.toStringUrl(), this.copyHeaders());
                if (this.cancelIfRequested()) {
                    return;
                }
                if (this.failIfBadResponse(callback)) {
                    return;
                }
                InputStream inputStream = this.response.getInputStream();
                if (this.failIfBodyNull(callback, inputStream)) {
                    return;
                }
                // A second check catches a cancel that arrived while the status and body were
                // being read; after onDataReady the stream stays open until Glide calls cleanup.
                if (this.cancelIfRequested()) {
                    return;
                }
                callback.onDataReady(inputStream);
            } catch (Throwable throwable) {
                this.notifyException(callback, throwable);
            }
        }
    }

    // Uses the OkHttp loader while the legacy download flag is on, otherwise the stream loader
    public static class SwitchingModelLoader implements ModelLoader {
        /**
         * UrlModelLoader in practice, as built by DownloadLoaderFactory.
         */
        private final ModelLoader fallback;
        private final MultiModelLoaderFactory model;
        /**
         * Created on first use only, so no OkHttp client is built unless the legacy flag is ever
         * on.
         */
        private volatile ModelLoader delegate;

        SwitchingModelLoader(MultiModelLoaderFactory model, ModelLoader fallback) {
            this.model = model;
            this.fallback = fallback;
        }

        /**
         * Double-checked locking; the volatile field makes the finished loader visible to other
         * threads, and the lock ensures it is built only once.
         */
        private ModelLoader getDelegate() {
            ModelLoader loader = this.delegate;
            if (loader != null) {
                return loader;
            } else {
                synchronized (this) {
                    loader = this.delegate;
                    if (loader != null) {
                        return loader;
                    } else {
                        // The no-argument OkHttpFactory routes calls through its static client, so
                        // all switching loaders share one OkHttp client.
                        ModelLoader created = (new OkHttpFactory()).build(this.model);
                        this.delegate = created;
                        return created;
                    }
                }
            }
        }

        /**
         * Glide passes only GlideUrl models here because the loader is registered for that model
         * class; the cast sends the call to the typed overload.
         */
        @Override
        public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
            return this.buildLoadData((GlideUrl) model, width, height, options);
        }

        @Override
        public boolean handles(Object model) {
            return this.handles((GlideUrl) model);
        }

        /**
         * The flag is read again on each call, and the same choice is made in handles.
         */
        public ModelLoader.LoadData buildLoadData(GlideUrl url, int width, int height, Options options) {
            return AKGlideModule.isLegacyDownloadEnabled()
                    ? this.getDelegate().buildLoadData(url, width, height, options)
                    : this.fallback.buildLoadData(url, width, height, options);
        }

        public boolean handles(GlideUrl url) {
            ModelLoader loader;
            if (AKGlideModule.isLegacyDownloadEnabled()) {
                loader = this.getDelegate();
            } else {
                loader = this.fallback;
            }

            return loader.handles(url);
        }
    }

    /**
     * The default constructor wraps newCall2 in a lambda, so the shared client is not built when
     * the factory is made but only when the first request is sent.
     */
    public static class OkHttpFactory implements ModelLoaderFactory {
        /**
         * Static so every factory instance and every loader share one client, built once per
         * process.
         */
        private static volatile Call.Factory client;
        private final Call.Factory callFactory;

        public OkHttpFactory() {
            this((Request request) -> {
                return newCall2(request);
            });
        }

        public OkHttpFactory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        /**
         * Double-checked on the volatile field; the download URL and access token are read only on
         * the first build, so later changes to them are not passed to an existing client.
         */
        private static Call.Factory getClient() {
            if (client == null) {
                synchronized (OkHttpFactory.class) {
                    if (client == null) {
                        String accessToken = AppConfigManager.getInstance().getAccessToken();
                        StringBuilder message = new StringBuilder();
                        message.append("url is ");
                        message.append(AppConfigManager.getInstance().getDownloadUrl());
                        Log.i("AKGlideModule.Factory", message.toString());
                        OkHttpClient.Builder builder =
                                HttpURLTools.getOkHttpClientBuilder(
                                        AppConfigManager.getInstance().getDownloadUrl(), accessToken, false,
                                        true);
                        // Added to the shared client, so it sees every request made through the
                        // legacy path.
                        builder.addInterceptor(new ProxyGlideInterceptor());
                        client = builder.build();
                    }
                }
            }

            return client;
        }

        private static Call newCall2(Request request) {
            return getClient().newCall(request);
        }

        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            // Each build returns a new OkHttpUrlLoader, but all of them use the same call factory.
            return new OkHttpUrlLoader(this.callFactory);
        }

        @Override
        public void teardown() {
        }
    }

    public static class DownloadLoaderFactory implements ModelLoaderFactory {
        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            // Each built loader starts with no OkHttp delegate and a fresh UrlModelLoader as its
            // fallback.
            return new SwitchingModelLoader(multiFactory, new UrlModelLoader());
        }

        @Override
        public void teardown() {
        }
    }

    public static class UrlModelLoader implements ModelLoader {
        @Override
        public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
            return this.buildLoadData((GlideUrl) model, width, height, options);
        }

        @Override
        public boolean handles(Object model) {
            return this.handles((GlideUrl) model);
        }

        public ModelLoader.LoadData buildLoadData(GlideUrl url, int width, int height, Options options) {
            // The GlideUrl itself is the cache key, and each load gets a new fetcher because
            // fetchers hold per-request state.
            return new ModelLoader.LoadData(url, new AKGlideModule.RemoteStreamFetcher(url));
        }

        public boolean handles(GlideUrl url) {
            // Rejects a null URL or one whose string is empty, so Glide moves on to other loaders
            // instead of starting a download.
            return url != null && !TextUtils.isEmpty(url.toStringUrl());
        }
    }

    /**
     * Reads a vault image in one synchronous call; cancel and cleanup have nothing to do because
     * no stream or handle is held between calls.
     */
    public static class VaultDataFetcher implements DataFetcher {
        private final String path;

        VaultDataFetcher(String path) {
            this.path = path;
        }

        @Override
        public void cancel() {
        }

        @Override
        public void cleanup() {
        }

        @Override
        @NotNull
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        @NotNull
        public DataSource getDataSource() {
            // Reported as local data, which tells Glide the bytes did not come from the network.
            return DataSource.LOCAL;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback callback) {
            String vaultPath = this.path;
            StringBuilder message = new StringBuilder();
            message.append("GlideImageManager glide module load vault image: ");
            message.append(vaultPath);
            System.out.println(message.toString());
            // Whatever readVaultImageData returns is handed straight to the callback; exceptions
            // thrown by it are not caught here.
            callback.onDataReady(ImageUtil.readVaultImageData(vaultPath));
        }
    }

    public static class VaultLoaderFactory implements ModelLoaderFactory {
        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            return new AKGlideModule.VaultPathLoader();
        }

        @Override
        public void teardown() {
        }
    }

    public static class VaultPathLoader implements ModelLoader {
        @Override
        public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
            return this.buildLoadData((String) model, width, height, options);
        }

        @Override
        public boolean handles(Object model) {
            return this.handles((String) model);
        }

        public ModelLoader.LoadData buildLoadData(String path, int width, int height, Options options) {
            // ObjectKey over the path string makes the path the cache key, so two requests for the
            // same vault path share cached results.
            return new ModelLoader.LoadData(new ObjectKey(path), new AKGlideModule.VaultDataFetcher(path));
        }

        public boolean handles(String path) {
            // Only paths that FileUtil recognises as vault paths are claimed; other strings fall
            // through to Glide's later String loaders.
            return FileUtil.isVaultPath(path);
        }
    }
}
