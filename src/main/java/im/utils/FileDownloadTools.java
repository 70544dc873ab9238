/*
 * Downloads a file to disk, or opens it as a live HTTP stream, by walking a fixed route. The route
 * starts with a direct request, first through the configured DoH resolver and then through the
 * system resolver. A switchable failure moves it to the next cloud URL; any other failure sends it
 * to central proxy nodes and then to the server proxy. DownloadEngine runs one route algorithm for
 * both modes, and a RouteCallback supplies the mode's attempt execution and result building. A
 * per-call DownloadContext carries headers, visited URLs, metrics and the last recorded status.
 * ProxyNodeProvider keeps process-wide state shared by all calls: a five-minute node cache and
 * per-node cooldowns, while AppConfig debug switches can skip stages, force failures or force a
 * source switch.
 */
package im.utils;

import ak.application.AKApplication;
import app.im.AppContextHolder;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.CloudData;
import ak.im.module.Server;
import im.sdk.manager.AKCDiscoverManager;
import im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKTools;
import app.callback.FileTransferListener;
import app.config.AppConfig;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * All public entry points are static and delegate to the single engine below or to the static
 * helpers, so callers never hold an instance.
 */
public abstract class FileDownloadTools {
    /**
     * One engine serves every caller. Its only fields are the two callback objects, so concurrent
     * downloads share state only through the static node cache and cooldown map.
     */
    private static final DownloadEngine engine = new DownloadEngine();

    /**
     * Package-visible wrapper that executeTracked uses to put the request host into the DoH lookup
     * context. An empty or unparsable URL gives an empty string.
     */
    static String getHostOf(String urlStr) {
        return extractHost(urlStr);
    }

    // ========== Center/ServerProxy ==========
    private interface RouteCallback {
        /**
         * Attempts are typed as Object so runRoute can walk the same route for both modes.
         * proxyCallbacks casts them to ProxyAttempt and returns RouteOutcome; streamCallbacks
         * casts them to StreamAttempt and returns DownloadStream. A null attempt stands for a
         * direct stage that the debug stage setting skipped.
         */
        int code(Object attempt);
        String detail(Object attempt);
        /**
         * useDoh asks for the configured DoH resolver. failover is true when currentUrl differs
         * from the original URL; only the file mode passes it on, and only into metrics.
         */
        Object executeDirectAttempt(DownloadContext context, String currentUrl, boolean useDoh, boolean failover);
        /**
         * noServerProxy tells the center stage whether a server proxy will follow. With no server
         * proxy, a 4xx from a node ends the whole route instead of moving to the next node.
         */
        Object tryCenterProxy(DownloadContext context, String currentUrl, String cloudProvider, boolean noServerProxy);
        Object tryServerProxy(DownloadContext context, String currentUrl);
        String route(Object attempt);
        int retryType(Object attempt);
        boolean isSuccess(Object attempt);
        /**
         * The onBefore hooks, onSwitchCloud and onTerminalDirectFailure only record or log.
         * onSuccess, onFailure and onNoRoute build the value that runRoute hands back to the
         * caller.
         */
        void onBeforeProxy(DownloadContext context, Object attempt, boolean canTryCenter, boolean canTryServer);
        void onBeforeSystemRetry(DownloadContext context, Object attempt);
        void onSwitchCloud(DownloadContext context, String currentUrl, String nextUrl, Object attempt);
        void onTerminalDirectFailure(DownloadContext context, Object attempt);
        Object onSuccess(DownloadContext context, String currentUrl, Object attempt);
        Object onFailure(DownloadContext context, String currentUrl, Object attempt);
        Object onNoRoute(DownloadContext context, String currentUrl);
    }

    /**
     * Per-URL values that prepareRouteState computes once on entering a URL. These are the
     * normalized cloud provider, the debug-forced stage and whether this URL was reached by
     * switching away from the original. A stage above 0 skips the first direct attempt, and a
     * stage of 3 or more also rules out the center proxy.
     */
    private static final class RouteState {
        final String cloudProvider;
        final int stage;
        final boolean failover;
        private RouteState(String cloudProvider, int stage, boolean failover) {
            this.cloudProvider = cloudProvider;
            this.stage = stage;
            this.failover = failover;
        }
    }

    /**
     * Holds the route algorithm and its two callback sets. All per-call state lives in
     * DownloadContext, so this instance keeps no data between calls.
     */
    private static final class DownloadEngine {

        // ========== Main Orchestration ==========
        public RouteOutcome download(String logKey, String fileUrl, String filePath, HashMap<String, String> head, String cloudFSId, String enterpriseId) {
            // Convenience overload with no strategy scene, ten attempts and no progress listener.
            return download(logKey, null, fileUrl, filePath, head, cloudFSId, enterpriseId, 10, null);
        }

        /**
         * Convenience overload with no progress listener and no cancel token.
         */
        public DownloadStream openStream(String logKey, String strategyScene, String fileUrl, HashMap<String, String> head, String cloudFSId, String enterpriseId, int maxAttempts) {
            return openStream(logKey, strategyScene, fileUrl, head, cloudFSId, enterpriseId, maxAttempts, null, null);
        }

        public RouteOutcome download(String logKey, String strategyScene, String fileUrl, String filePath, HashMap<String, String> head, String cloudFSId, String enterpriseId, int maxAttempts, FileTransferListener listener) {
            // Rejects an empty URL or output path before any network work and returns code -1. It
            // reports the failure to metrics here because no route callback will run. Otherwise it
            // walks the route from fileUrl and attaches the context's last recorded detail as the
            // note: empty after success, or the failing attempt's detail text after a failure.
            DownloadContext context = new DownloadContext(logKey, filePath, head, cloudFSId, enterpriseId, fileUrl, strategyScene, maxAttempts, listener);
            if (TextUtils.isEmpty(fileUrl) || TextUtils.isEmpty(filePath)) {
                String detail = "fileUrl or outputPath is empty, fileUrl=" + fileUrl + ", outputPath=" + filePath;
                logDebug(logKey, "invalid_args", detail);
                context.recordStatus("invalid_args", fileUrl, -1, detail, -1);
                context.metrics.reportFailure(detail, context.cloudProvider, context.enterpriseId);
                return RouteOutcome.ofCode(-1).withNote(detail);
            }
            return tryNextCloudSource(context, fileUrl).withNote(context.lastDetail);
        }

        public DownloadStream openStream(String logKey, String strategyScene, String fileUrl, HashMap<String, String> head, String cloudFSId, String enterpriseId, int maxAttempts, FileTransferListener listener, CancelToken cancelToken) {
            // The context has no output path, so no attempt in this mode writes to disk; the body
            // stays unread in the returned DownloadStream. An empty URL returns code -1 with no
            // response and, unlike the file mode, reports nothing to metrics.
            DownloadContext context = new DownloadContext(logKey, null, head, cloudFSId, enterpriseId, fileUrl, strategyScene, maxAttempts, listener, cancelToken);
            if (TextUtils.isEmpty(fileUrl)) {
                String detail = "fileUrl is empty";
                context.recordStatus("invalid_args", fileUrl, -1, detail, -1);
                return new DownloadStream(logKey, -1, fileUrl, detail, -1, null);
            }
            // tryServerProxyDownloadStream checks the cancel token and then runs the whole stream
            // route from the direct stage, not just the server proxy.
            return tryServerProxyDownloadStream(context, fileUrl);
        }

        private Object runRoute(DownloadContext context, String currentUrl, RouteCallback callback) {
            // The order matters. The cycle check marks currentUrl visited first, so any later jump
            // back to it ends the route. The two debug jumps run before any network call. Then
            // comes the direct stage, and finally either a cloud switch or the proxies. Recursion
            // happens only through jumps to URLs not yet visited, so its depth is bounded by the
            // number of distinct next URLs.
            if (isCancelled(context)) return callback.onNoRoute(context, currentUrl);
            RouteStep cycleStep = checkRouteCycle(context, currentUrl, callback);
            if (cycleStep.handled) return cycleStep.value;
            RouteState state = prepareRouteState(context, currentUrl);
            RouteStep skipFirstStep = tryDebugSkipFirst(context, currentUrl, callback);
            if (skipFirstStep.handled) return skipFirstStep.value;
            RouteStep forceNextStep = tryDebugForceNext(context, currentUrl, callback);
            if (forceNextStep.handled) return forceNextStep.value;
            StepResult directResult = runRouteStep(context, currentUrl, callback, state.stage, state.failover);
            if (directResult.stop) return directResult.extra;
            // Trace: the original URL on aws gets 404 from both direct attempts.
            // isSwitchableFailure makes this branch run, switchCloudOrFail builds the next URL,
            // and runRoute starts over there with failover true. A 503 instead is not switchable
            // unless ConnectivityProbe says so, and then it goes to the proxies.
            if (shouldTryNextSource(directResult.result, state.cloudProvider)) {
                return switchCloudOrFail(context, currentUrl, callback, directResult.result);
            }
            return tryProxies(context, currentUrl, callback, state.stage, state.cloudProvider, directResult.result);
        }

        private RouteStep checkRouteCycle(DownloadContext context, String currentUrl, RouteCallback callback) {
            // An empty URL and an already visited URL both end the route through onNoRoute.
            // markVisited both tests and records the URL, and this is the only place where URLs
            // enter visitedRoutes.
            if (TextUtils.isEmpty(currentUrl)) return RouteStep.handled(callback.onNoRoute(context, currentUrl));
            if (!context.markVisited(currentUrl)) {
                logDebug(context.logKey, "route_cycle_detected", currentUrl);
                return RouteStep.handled(callback.onNoRoute(context, currentUrl));
            }
            return RouteStep.unhandled();
        }

        private RouteState prepareRouteState(DownloadContext context, String currentUrl) {
            // The provider comes from the X-OSS-Provider header, else from the
            // __download_cloudfsid entry, else from the URL. It is stored on the context so
            // metrics for this URL and for later reports carry it. failover is false only for the
            // original URL; for example, original A then next B gives false for A and true for B.
            HashMap<String, String> headers = context.headers;
            String cloudProvider = resolveCloudProvider(currentUrl, headers == null ? null : headers.get("__download_cloudfsid"), context.headers);
            context.cloudProvider = cloudProvider;
            logStage(context.logKey, "cloud_provider", cloudProvider);
            int stage = AppConfig.INSTANCE.ossDebugForceDownloadStage();
            logForcedStage(context, stage);
            boolean failover = !TextUtils.equals(currentUrl, context.originalUrl);
            return new RouteState(cloudProvider, stage, failover);
        }

        private RouteStep tryDebugSkipFirst(DownloadContext context, String currentUrl, RouteCallback callback) {
            // This debug jump applies only to the original URL. The first source is never
            // requested: the switch is logged with a null attempt, and the route restarts at the
            // next URL. If there is no next URL, or it was already visited, the route ends through
            // onNoRoute.
            if (!AppConfig.INSTANCE.ossDebugSkipFirstSourceDownload() || !TextUtils.equals(currentUrl, context.originalUrl)) {
                return RouteStep.unhandled();
            }
            String nextUrl = buildNextDownloadUrl(currentUrl);
            logDebug(context.logKey, "debug_skip_first_source", "currentUrl=" + currentUrl + ", nextUrl=" + nextUrl);
            callback.onSwitchCloud(context, currentUrl, nextUrl, null);
            if (!TextUtils.isEmpty(nextUrl) && !context.isVisited(nextUrl)) {
                return RouteStep.handled(runRoute(context, nextUrl, callback));
            }
            logDebug(context.logKey, "route_cycle_detected", "debug_skip_first_source nextUrl=" + nextUrl);
            return RouteStep.handled(callback.onNoRoute(context, currentUrl));
        }

        private RouteStep tryDebugForceNext(DownloadContext context, String currentUrl, RouteCallback callback) {
            // Same jump as the skip-first one, but gated by shouldForceReserve, which can apply to
            // any URL that maps to no indexed cloud and has a next URL. Unlike the skip-first
            // jump, it calls no switch hook, so nothing is logged or recorded for the current URL.
            if (!shouldForceReserve(context, currentUrl)) return RouteStep.unhandled();
            String nextUrl = buildNextDownloadUrl(currentUrl);
            if (!TextUtils.isEmpty(nextUrl) && !context.isVisited(nextUrl)) {
                return RouteStep.handled(runRoute(context, nextUrl, callback));
            }
            logDebug(context.logKey, "route_cycle_detected", "debug_force nextUrl=" + nextUrl);
            return RouteStep.handled(callback.onNoRoute(context, currentUrl));
        }

        private StepResult runRouteStep(DownloadContext context, String currentUrl, RouteCallback callback, int stage, boolean failover) {
            // Runs the direct stage: a first attempt through DoH unless the stage skips it, then
            // at most one retry through the system resolver. Cancellation after either attempt
            // stops the walk, as onNoRoute for a null attempt or onFailure for a real one. A
            // StepResult that does not stop carries the last direct attempt, possibly null, back
            // to runRoute for the switch-or-proxy decision.
            Object directResult = directAttemptOrSkip(context, currentUrl, callback, stage, failover);
            if (isCancelled(context)) {
                return directResult == null ? StepResult.ofStop(callback.onNoRoute(context, currentUrl)) : StepResult.ofStop(callback.onFailure(context, currentUrl, directResult));
            }
            if (callback.isSuccess(directResult)) return StepResult.ofStop(callback.onSuccess(context, currentUrl, directResult));
            if (shouldRetryDirect(stage, directResult)) {
                // The first attempt is recorded as non-final before being replaced by the retry.
                // With stage 1 there is no first attempt, so nothing is recorded.
                if (directResult != null) callback.onBeforeSystemRetry(context, directResult);
                directResult = callback.executeDirectAttempt(context, currentUrl, false, failover);
                if (isCancelled(context)) {
                    return directResult == null ? StepResult.ofStop(callback.onNoRoute(context, currentUrl)) : StepResult.ofStop(callback.onFailure(context, currentUrl, directResult));
                }
                if (callback.isSuccess(directResult)) return StepResult.ofStop(callback.onSuccess(context, currentUrl, directResult));
            }
            return StepResult.ofResult(directResult);
        }

        private Object directAttemptOrSkip(DownloadContext context, String currentUrl, RouteCallback callback, int stage, boolean failover) {
            // A stage of 1 or more skips the DoH attempt entirely and returns null, without
            // creating a metrics snapshot.
            return stage >= 1 ? null : callback.executeDirectAttempt(context, currentUrl, true, failover);
        }

        private boolean shouldRetryDirect(int stage, Object attempt) {
            // Stage 1 forces the system-resolver retry even though no first attempt exists;
            // otherwise a null attempt never retries. canDohRetry needs DoH enabled. With DoH off,
            // the first attempt already ran as retryType 2 through the system resolver and is not
            // repeated.
            return stage == 1 || attempt != null && canDohRetry(extractAttempt(attempt));
        }

        private boolean shouldTryNextSource(Object result, String cloudProvider) {
            // A skipped direct stage, that is a null result, never switches source. It goes to the
            // proxies instead.
            return result != null && shouldSwitchSource(extractAttempt(result), cloudProvider);
        }

        private Object switchCloudOrFail(DownloadContext context, String currentUrl, RouteCallback callback, Object result) {
            // Cancellation here keeps the same rule as runRouteStep: a null result ends as
            // onNoRoute, a real attempt as onFailure with its own code.
            if (isCancelled(context)) {
                return result == null ? callback.onNoRoute(context, currentUrl) : callback.onFailure(context, currentUrl, result);
            }
            String nextUrl = DownloadUrls.buildNextDownloadUrl(currentUrl);
            // The switch hook runs even when nextUrl is empty, so proxyCallbacks can mark the
            // attempt final in metrics. Then the route restarts at nextUrl if it is unvisited;
            // otherwise it ends with the direct failure, without trying any proxy.
            callback.onSwitchCloud(context, currentUrl, nextUrl, result);
            if (!TextUtils.isEmpty(nextUrl) && !context.isVisited(nextUrl)) {
                return runRoute(context, nextUrl, callback);
            }
            return callback.onFailure(context, currentUrl, result);
        }

        private Object tryProxies(DownloadContext context, String currentUrl, RouteCallback callback, int stage, String cloudProvider, Object result) {
            if (isCancelled(context)) {
                return result == null ? callback.onNoRoute(context, currentUrl) : callback.onFailure(context, currentUrl, result);
            }
            // The center proxy is allowed below stage 3 and only for eligible URLs. The server
            // proxy is allowed whenever DownloadUrls can build a proxy request for the URL. Both
            // flags are computed before either proxy runs.
            final boolean tryCenter = stage < 3 && ProxyNodeProvider.canUseCenterProxy(currentUrl, cloudProvider);
            final boolean tryServer = DownloadUrls.buildProxyRequest(currentUrl) != null;
            callback.onBeforeProxy(context, result, tryCenter, tryServer);
            // The center proxy runs first and is told whether a server proxy follows. A null
            // return means every node gave up without an outcome, so the server proxy gets its
            // turn. A non-null return ends the route.
            Object proxyResult = tryCenter ? callback.tryCenterProxy(context, currentUrl, cloudProvider, !tryServer) : null;
            if (proxyResult != null) return proxyResult;
            proxyResult = tryServer ? callback.tryServerProxy(context, currentUrl) : null;
            if (proxyResult != null) return proxyResult;
            // When both proxies return null, a skipped direct stage ends as onNoRoute. Otherwise
            // the direct failure is returned, and it is marked final in metrics here only when
            // neither proxy was eligible.
            if (result == null) return callback.onNoRoute(context, currentUrl);
            if (!tryCenter && !tryServer) callback.onTerminalDirectFailure(context, result);
            return callback.onFailure(context, currentUrl, result);
        }

        private AttemptResult2 extractAttempt(Object result) {
            // Unwraps either attempt kind to its AttemptResult2. Any other object, including null,
            // gives null.
            if (result instanceof ProxyAttempt) return ((ProxyAttempt) result).result;
            if (result instanceof StreamAttempt) return ((StreamAttempt) result).result;
            return null;
        }

        private static final class StepResult {
            /**
             * stop true means extra is the final route value; otherwise result holds the last
             * direct attempt, possibly null.
             */
            final Object result;
            final boolean stop;
            final Object extra;

            private StepResult(Object result, boolean stop, Object extra) {
                this.result = result;
                this.stop = stop;
                this.extra = extra;
            }

            static StepResult ofResult(Object result) {
                return new StepResult(result, false, null);
            }

            static StepResult ofStop(Object extra) {
                return new StepResult(null, true, extra);
            }
        }

        private static final class RouteStep {
            /**
             * handled true means value is the final route value, and runRoute returns it without
             * further steps.
             */
            final boolean handled;
            final Object value;

            private RouteStep(boolean handled, Object value) {
                this.handled = handled;
                this.value = value;
            }

            static RouteStep unhandled() {
                return new RouteStep(false, null);
            }

            static RouteStep handled(Object value) {
                return new RouteStep(true, value);
            }
        }

        // ========== Route Callbacks ==========
        private final RouteCallback proxyCallbacks = new RouteCallback() {
            // File-mode callbacks: attempts are ProxyAttempt, and route values are RouteOutcome
            // whose detail is the output path on success. The hooks feed DownloadReporter through
            // recordAttempt, where the final flag marks the attempt that decided the outcome.
            public int code(Object attempt) { return ((ProxyAttempt) attempt).result.code; }
            public String detail(Object attempt) { return ((ProxyAttempt) attempt).result.detailText(); }
            public Object executeDirectAttempt(DownloadContext context, String currentUrl, boolean useDoh, boolean failover) {
                return executeDirectAttempt2(context, currentUrl, useDoh, failover);
            }
            public Object tryCenterProxy(DownloadContext context, String currentUrl, String cloudProvider, boolean noServerProxy) {
                return tryCenterProxyNodes(context, currentUrl, cloudProvider, noServerProxy);
            }
            public Object tryServerProxy(DownloadContext context, String currentUrl) { return tryServerProxyDownload(context, currentUrl); }
            public String route(Object attempt) { return ((ProxyAttempt) attempt).result.route; }
            public int retryType(Object attempt) { return ((ProxyAttempt) attempt).result.retryType; }
            // Null-safe, because the direct stage may have been skipped.
            public boolean isSuccess(Object attempt) { return attempt != null && ((ProxyAttempt) attempt).result.success; }
            public void onBeforeProxy(DownloadContext context, Object attempt, boolean canTryCenter, boolean canTryServer) {
                // The direct failure is recorded as non-final only when a proxy will follow. When
                // neither proxy is eligible, tryProxies records it as final through
                // onTerminalDirectFailure instead.
                if (attempt != null && (canTryCenter || canTryServer)) {
                    recordAttempt(context, (ProxyAttempt) attempt, false, "");
                }
            }
            public void onBeforeSystemRetry(DownloadContext context, Object attempt) { recordAttempt(context, (ProxyAttempt) attempt, false, ""); }
            public void onSwitchCloud(DownloadContext context, String currentUrl, String nextUrl, Object attempt) {
                ProxyAttempt proxyAttempt = (ProxyAttempt) attempt;
                if (proxyAttempt != null) {
                    // Final only when there is no next URL, because then switchCloudOrFail ends
                    // the route on this attempt.
                    recordAttempt(context, proxyAttempt, TextUtils.isEmpty(nextUrl), "");
                }
                // This request is built only to render the debug JSON. retryType 2 stands in the
                // log when the switch came from the skip-first jump and there is no attempt to
                // take it from.
                DownloadRequest request = new DownloadRequest(currentUrl, currentUrl, context.headers, context.maxAttempts,
                        context.progressListener, context.cloudFsId, context.enterpriseId, context.outputPath,
                        proxyAttempt == null ? 2 : proxyAttempt.result.retryType);
                logDebug(context.logKey, "switch_cloud", buildDebugJson(request, proxyAttempt == null ? -1 : proxyAttempt.result.code,
                        (proxyAttempt == null ? "debug_skip_first_source, " : "") + "nextUrl=" + nextUrl));
            }
            public void onTerminalDirectFailure(DownloadContext context, Object attempt) { recordAttempt(context, (ProxyAttempt) attempt, true, ""); }
            // Records the attempt as final along with the status, and returns the output path as
            // the detail; downloadFile passes it on as the second Pair value.
            public Object onSuccess(DownloadContext context, String currentUrl, Object attempt) {
                ProxyAttempt proxyAttempt = (ProxyAttempt) attempt;
                recordAttempt(context, proxyAttempt, true, "");
                context.recordStatus(proxyAttempt.result.route, currentUrl, proxyAttempt.result.code, "", proxyAttempt.result.retryType);
                return RouteOutcome.ofCodeDetail(proxyAttempt.result.code, context.outputPath);
            }
            // Records status only and returns the code with a null detail. It reports nothing to
            // metrics; any reporting for this attempt happens in the hooks.
            public Object onFailure(DownloadContext context, String currentUrl, Object attempt) {
                ProxyAttempt proxyAttempt = (ProxyAttempt) attempt;
                context.recordStatus(proxyAttempt.result.route, currentUrl, proxyAttempt.result.code, proxyAttempt.result.detailText(), proxyAttempt.result.retryType);
                return RouteOutcome.ofCode(proxyAttempt.result.code);
            }
            // Reached for an empty or repeated URL, for cancellation before any attempt, or when
            // both proxies decline after a skipped direct stage. In this callback set it is the
            // only method that sends a failure summary to metrics.
            public Object onNoRoute(DownloadContext context, String currentUrl) {
                context.metrics.reportFailure("all routes skipped", context.cloudProvider, context.enterpriseId);
                context.recordStatus("unknown", currentUrl, -1, "all routes skipped", -1);
                return RouteOutcome.ofCode(-1);
            }
        };

        private final RouteCallback streamCallbacks = new RouteCallback() {
            // Stream-mode callbacks: attempts are StreamAttempt, which holds an open Response only
            // on success, and route values are DownloadStream. Nothing here reports to metrics;
            // the hooks only write debug logs.
            public int code(Object attempt) { return ((StreamAttempt) attempt).result.code; }
            public String detail(Object attempt) { return ((StreamAttempt) attempt).result.detailText(); }
            public Object executeDirectAttempt(DownloadContext context, String currentUrl, boolean useDoh, boolean failover) {
                return executeDirectStream(context, currentUrl, useDoh);
            }
            public Object tryCenterProxy(DownloadContext context, String currentUrl, String cloudProvider, boolean noServerProxy) {
                return tryCenterStreamNodes(context, currentUrl, cloudProvider, noServerProxy);
            }
            public Object tryServerProxy(DownloadContext context, String currentUrl) { return tryServerProxyStream(context, currentUrl); }
            public String route(Object attempt) { return ((StreamAttempt) attempt).result.route; }
            public int retryType(Object attempt) { return ((StreamAttempt) attempt).result.retryType; }
            // Success also requires an open response, which StreamAttempt.isSuccess checks
            // together with the result flag.
            public boolean isSuccess(Object attempt) { return attempt != null && ((StreamAttempt) attempt).isSuccess(); }
            public void onBeforeProxy(DownloadContext context, Object attempt, boolean canTryCenter, boolean canTryServer) {
                Log.debug("FileDownloadTools", "prepare to proxy, finalDirectAttemptCode=" + (attempt == null ? -1 : code(attempt)) + ", finalDirectAttemptRoute=" + (attempt == null ? "skipped" : route(attempt)) + ", canTryCenter=" + canTryCenter + ", canTryServer=" + canTryServer);
            }
            public void onBeforeSystemRetry(DownloadContext context, Object attempt) {
                Log.debug("FileDownloadTools", "prepare to retry with system resolver, firstAttemptCode=" + code(attempt) + ", firstAttemptRoute=" + route(attempt));
            }
            public void onSwitchCloud(DownloadContext context, String currentUrl, String nextUrl, Object attempt) {
                Log.debug("FileDownloadTools", "prepare to switch cloud, finalDirectAttemptCode=" + (attempt == null ? -1 : code(attempt)) + ", finalDirectAttemptRoute=" + (attempt == null ? "debug_skip_first_source" : route(attempt)) + ", nextUrl=" + nextUrl);
            }
            public void onTerminalDirectFailure(DownloadContext context, Object attempt) {
                Log.debug("FileDownloadTools", "terminal direct failure, finalDirectAttemptCode=" + code(attempt) + ", finalDirectAttemptRoute=" + route(attempt));
            }
            public Object onSuccess(DownloadContext context, String currentUrl, Object attempt) {
                StreamAttempt streamAttempt = (StreamAttempt) attempt;
                context.recordStatus(streamAttempt.result.route, currentUrl, streamAttempt.result.code, "", streamAttempt.result.retryType);
                return new DownloadStream(context.logKey, streamAttempt.result.code, currentUrl, "", streamAttempt.result.retryType, streamAttempt.response);
            }
            public Object onFailure(DownloadContext context, String currentUrl, Object attempt) {
                // A null attempt or result is reported as a cancelled stream with code -1.
                StreamAttempt streamAttempt = (StreamAttempt) attempt;
                if (streamAttempt == null || streamAttempt.result == null) {
                    context.recordStatus("unknown", currentUrl, -1, "stream download cancelled", -1);
                    return new DownloadStream(context.logKey, -1, currentUrl, "stream download cancelled", -1, null);
                }
                // Any response still held by a failed attempt is closed here, so a returned
                // failure never keeps a connection.
                if (streamAttempt.response != null) streamAttempt.response.close();
                context.recordStatus(streamAttempt.result.route, currentUrl, streamAttempt.result.code, streamAttempt.result.detailText(), streamAttempt.result.retryType);
                return new DownloadStream(context.logKey, streamAttempt.result.code, currentUrl, streamAttempt.result.detailText(), streamAttempt.result.retryType, null);
            }
            public Object onNoRoute(DownloadContext context, String currentUrl) {
                context.recordStatus("unknown", currentUrl, -1, "all routes skipped", -1);
                return new DownloadStream(context.logKey, -1, currentUrl, "all routes skipped", -1, null);
            }
        };

        private ProxyAttempt executeDirectAttempt2(DownloadContext context, String url, boolean useDoh, boolean failover) {
            // The DoH strategy (retryType 1) is used only when the caller asks for it and both DoH
            // config switches are on; otherwise retryType 2 uses the system resolver. The step
            // label follows useDoh, not the chosen strategy, so a v2_direct_dns step can run as
            // retryType 2.
            int strategy = useDoh && AppConfig.INSTANCE.CanDnsResolve() && AppConfig.INSTANCE.canUseConfiguredDoH() ? 1 : 2;
            DownloadRequest request = new DownloadRequest(url, url, context.headers, context.maxAttempts, context.progressListener, context.cloudFsId, context.enterpriseId, context.outputPath, strategy);
            return executeTracked(context, request, null, useDoh ? "v2_direct_dns" : "v2_direct_system", null, failover);
        }

        private RouteOutcome tryCenterProxyNodes(DownloadContext context, String currentUrl, String cloudProvider, boolean noServerProxy) {
            // Tries the nodes in the order listAvailableNodes gives, local region first and
            // shuffled within each group. The first node that yields an outcome ends the loop.
            // Nodes that give up return null and the next node is tried. If all give up, null goes
            // back to tryProxies, which then moves to the server proxy.
            List<ProxyNode> nodes = ProxyNodeProvider.listAvailableNodes();
            if (nodes.isEmpty()) {
                logDebug(context.logKey, "center_proxy_skip", "no available nodes");
                return null;
            }
            for (ProxyNode node : nodes) {
                // stateOf returns the shared cooldown object, so the check after the attempt sees
                // any cooldown that this attempt set.
                ProxyCooldown state = ProxyNodeProvider.stateOf(node);
                RouteOutcome outcome = tryCenterProxyNode(context, currentUrl, cloudProvider, noServerProxy, node);
                if (outcome != null) return outcome;
                if (state.isCoolingDown()) logDebug(context.logKey, "center_proxy_cooling", node.toJson());
            }
            logDebug(context.logKey, "center_proxy_exhausted", currentUrl);
            return null;
        }

        private RouteOutcome tryCenterProxyNode(DownloadContext context, String currentUrl, String cloudProvider, boolean noServerProxy, ProxyNode node) {
            // Loops on the same node while handleCenterResult asks for a retry; retry is the
            // number of attempts already made on this node. The debug all-fail switch puts the
            // node into a ten-minute cooldown and gives up before sending any request.
            for (int retry = 0; ; retry++) {
                if (AppConfig.INSTANCE.ossDebugCentProxyAllFail()) {
                    ProxyNodeProvider.cooldownNode(node);
                    logDebug(context.logKey, "center_proxy_debug_all_fail", node.toJson());
                    return null;
                }
                DownloadRequest request = buildCenterRequest(context, currentUrl, cloudProvider, node);
                // failover is recomputed from the URL the same way prepareRouteState does it. The
                // node's address, location and overload flag are passed to metrics to identify the
                // node.
                ProxyAttempt attempt = executeTracked(context, request, node.toDns(), "v2_center_proxy",
                        new DownloadReporter.ProxyNode(node.address, node.location, node.overload), !TextUtils.equals(currentUrl, context.originalUrl));
                ProxyStep step = handleCenterResult(context, currentUrl, noServerProxy, node, attempt, retry);
                if (step.outcome != null) return step.outcome;
                if (step.retry) continue;
                if (step.terminal) return null;
            }
        }

        private RouteOutcome tryServerProxyDownload(DownloadContext context, String currentUrl) {
            // Last proxy stage for files, using retryType 3 and the URL and headers built by
            // DownloadUrls. On failure it does not return null: it restarts the full route at the
            // next cloud URL when one exists and is unvisited, and otherwise returns this failure.
            im.utils.ProxyRequest proxyRequest = DownloadUrls.buildProxyRequest(currentUrl);
            if (proxyRequest == null) {
                return null;
            }
            DownloadRequest request = new DownloadRequest(
                    proxyRequest.url,
                    currentUrl,
                    proxyRequest.headers,
                    context.maxAttempts,
                    context.progressListener,
                    context.cloudFsId,
                    context.enterpriseId,
                    context.outputPath,
                    3);
            ProxyAttempt attempt = executeTracked(context, request, null, "v2_server_proxy", null, !TextUtils.equals(currentUrl, context.originalUrl));
            if (attempt.result.success) {
                recordAttempt(context, attempt, true, "");
                context.recordStatus(attempt.result.route, currentUrl, attempt.result.code, "", attempt.result.retryType);
                return RouteOutcome.ofCodeDetail(attempt.result.code, context.outputPath);
            }
            String nextUrl = DownloadUrls.buildNextDownloadUrl(currentUrl);
            // Final in metrics only when no next URL exists. If the next URL exists but was
            // already visited, the attempt stays non-final although the route ends here.
            recordAttempt(context, attempt, TextUtils.isEmpty(nextUrl), "");
            logDebug(context.logKey, "server_proxy_fail", buildDebugJson(request, attempt.result.code, attempt.result.detailText()));
            if (!TextUtils.isEmpty(nextUrl) && !context.isVisited(nextUrl)) {
                return tryNextCloudSource(context, nextUrl);
            }
            context.recordStatus(attempt.result.route, currentUrl, attempt.result.code, attempt.result.detailText(), attempt.result.retryType);
            return RouteOutcome.ofCode(attempt.result.code);
        }

        private DownloadStream tryCenterStreamNodes(DownloadContext context, String currentUrl, String cloudProvider, boolean noServerProxy) {
            // Stream counterpart of tryCenterProxyNodes, with no logging and no metrics.
            List<ProxyNode> nodes = ProxyNodeProvider.listAvailableNodes();
            if (nodes.isEmpty()) return null;
            for (ProxyNode node : nodes) {
                DownloadStream stream = tryCenterStreamNode(context, currentUrl, cloudProvider, noServerProxy, node);
                if (stream != null) return stream;
            }
            return null;
        }

        private DownloadStream tryCenterStreamNode(DownloadContext context, String currentUrl, String cloudProvider, boolean noServerProxy, ProxyNode node) {
            // Same retry loop as tryCenterProxyNode; the debug all-fail switch cools the node and
            // skips it.
            for (int retry = 0; ; retry++) {
                if (AppConfig.INSTANCE.ossDebugCentProxyAllFail()) {
                    ProxyNodeProvider.cooldownNode(node);
                    return null;
                }
                DownloadRequest request = buildCenterRequest(context, currentUrl, cloudProvider, node);
                // No metrics tracking here. Unlike the file mode, openStreamAttempt honours the
                // cancel token during the request.
                StreamAttempt attempt = openStreamAttempt(context, request, node.toDns());
                StreamStepResult step = handleStreamCenterResult(context, currentUrl, noServerProxy, node, attempt, retry);
                if (step.stream != null) return step.stream;
                if (step.retry) continue;
                if (step.terminal) return null;
            }
        }

        private DownloadStream tryServerProxyStream(DownloadContext context, String currentUrl) {
            // On failure with a next URL, it restarts the whole stream route there without
            // checking visitedRoutes itself; runRoute's cycle check turns a repeated URL into
            // onNoRoute. This failure is returned only when there is no next URL.
            im.utils.ProxyRequest proxyRequest = DownloadUrls.buildProxyRequest(currentUrl);
            if (proxyRequest == null) return null;
            DownloadRequest request = new DownloadRequest(
                    proxyRequest.url,
                    currentUrl,
                    proxyRequest.headers,
                    context.maxAttempts,
                    context.progressListener,
                    context.cloudFsId,
                    context.enterpriseId,
                    null,
                    3);
            StreamAttempt attempt = openStreamAttempt(context, request, null);
            if (attempt.isSuccess()) {
                context.recordStatus(attempt.result.route, currentUrl, attempt.result.code, "", attempt.result.retryType);
                return new DownloadStream(context.logKey, attempt.result.code, currentUrl, "", attempt.result.retryType, attempt.response);
            }
            String nextUrl = DownloadUrls.buildNextDownloadUrl(currentUrl);
            if (!TextUtils.isEmpty(nextUrl)) {
                return tryServerProxyDownloadStream(context, nextUrl);
            }
            context.recordStatus(attempt.result.route, currentUrl, attempt.result.code, attempt.result.detailText(), attempt.result.retryType);
            return new DownloadStream(context.logKey, attempt.result.code, currentUrl, attempt.result.detailText(), attempt.result.retryType, null);
        }

        private RouteOutcome tryNextCloudSource(DownloadContext context, String currentUrl) {
            // Every value that proxyCallbacks and the file helpers return to runRoute is a
            // RouteOutcome, which is what the cast expects.
            return (RouteOutcome) runRoute(context, currentUrl, proxyCallbacks);
        }

        private DownloadStream tryServerProxyDownloadStream(DownloadContext context, String currentUrl) {
            // Checked here as well as in runRoute, so a cancelled call records a "stream download
            // cancelled" status rather than "all routes skipped".
            if (context.cancelToken != null && context.cancelToken.isCancelled()) {
                context.recordStatus("unknown", currentUrl, -1, "stream download cancelled", -1);
                return new DownloadStream(context.logKey, -1, currentUrl, "stream download cancelled", -1, null);
            }
            return (DownloadStream) runRoute(context, currentUrl, streamCallbacks);
        }

        private StreamAttempt executeDirectStream(DownloadContext context, String currentUrl, boolean useDoh) {
            // Same strategy choice as executeDirectAttempt2. The request carries no output path,
            // and failover is not used in stream mode.
            int strategy = useDoh && AppConfig.INSTANCE.CanDnsResolve() && AppConfig.INSTANCE.canUseConfiguredDoH() ? 1 : 2;
            DownloadRequest request = new DownloadRequest(currentUrl, currentUrl, context.headers, context.maxAttempts, context.progressListener, context.cloudFsId, context.enterpriseId, null, strategy);
            return openStreamAttempt(context, request, null);
        }

        private boolean isCancelled(DownloadContext context) {
            // A null token means the call cannot be cancelled.
            return context.cancelToken != null && context.cancelToken.isCancelled();
        }

        private StreamAttempt openStreamAttempt(DownloadContext context, DownloadRequest request, Dns dns) {
            // Opens one request and keeps its Response open only on success. Every failure path
            // closes the response and returns an attempt without one, so ownership passes to the
            // caller only through a successful StreamAttempt. Any throwable, including an aborted
            // call, becomes an exception result with code -1. Debug forced failures apply after
            // the real request and close a response that had opened.
            String step = "stream_" + routeName(request.retryType);
            try {
                if (context.cancelToken != null && context.cancelToken.isCancelled()) {
                    return new StreamAttempt(AttemptResult2.exceptionResult(new IOException("stream download cancelled"), request.retryType), null);
                }
                Response response = executeRequest(request, dns, context.cancelToken);
                int code = response.code();
                Headers headers = response.headers();
                if (!response.isSuccessful()) {
                    // The detail is read before close, because an OkHttp body can no longer be
                    // read once the response is closed.
                    JSONObject detail = AKTools.responseToDetailString(response);
                    response.close();
                    AttemptResult2 attempt = AttemptResult2.httpFailure(code, detail, headers, request.retryType);
                    AttemptResult2 forcedFailure = debugForcedFailure(request, step, code, attempt.detailText());
                    if (forcedFailure != null) return new StreamAttempt(forcedFailure, null);
                    return new StreamAttempt(attempt, null);
                }
                if (response.body() == null) {
                    response.close();
                    return new StreamAttempt(AttemptResult2.exceptionResult(new IOException("response body is null"), request.retryType), null);
                }
                AttemptResult2 forcedFailure = debugForcedFailure(request, step, code, "stream_opened");
                if (forcedFailure != null) {
                    response.close();
                    return new StreamAttempt(forcedFailure, null);
                }
                // The response stays open and belongs to the DownloadStream built from this
                // attempt, whose holder must close it.
                return new StreamAttempt(AttemptResult2.successResult(code, headers, request.retryType), response);
            } catch (Throwable throwable) {
                AkeyChatUtils.logException(throwable);
                AttemptResult2 forcedFailure = debugForcedFailure(request, step, -1, throwable.getMessage() == null ? "" : throwable.getMessage());
                if (forcedFailure != null) return new StreamAttempt(forcedFailure, null);
                return new StreamAttempt(AttemptResult2.exceptionResult(throwable, request.retryType), null);
            }
        }

        private ProxyAttempt executeTracked(DownloadContext context, DownloadRequest request, Dns dns, String step, DownloadReporter.ProxyNode metricsKey, boolean failover) {
            // Wraps one file attempt with metrics and DNS tracing. A metrics snapshot is created
            // first, then DohDns tracing starts with a lookup context naming this step. The trace
            // summary is read inside the try, before endTrace runs in finally. costMillis covers
            // the request and the file write.
            DownloadReporter.DownloadAttempt snapshot = context.metrics.newAttempt(request.url, request.retryType, failover, metricsKey);
            DohDns.beginTrace();
            DohDns.setLookupContext(new DohDns.LookupContext(context.logKey, step, request.retryType, request.url, request.originalUrl, getHostOf(request.url)));
            long startedAt = System.currentTimeMillis();
            try {
                AttemptResult2 result = executeDownloadAttempt(context.logKey, request, dns, step);
                return new ProxyAttempt(request, result, snapshot, DohDns.currentSummary(), System.currentTimeMillis() - startedAt);
            } finally {
                DohDns.endTrace();
            }
        }

        private void recordAttempt(DownloadContext context, ProxyAttempt attempt, boolean finalResult, String failureMessage) {
            // Reports one attempt to DownloadReporter. errorCode is 0 on success and otherwise the
            // result code, which is -1 for exceptions. An empty failureMessage falls back to the
            // result's detail text. A null attempt is ignored, which lets hooks pass the null from
            // a skipped stage.
            if (attempt == null) return;
            String message = TextUtils.isEmpty(failureMessage) ? attempt.result.detailText() : failureMessage;
            int errorCode = attempt.result.success ? 0 : attempt.result.code;
            context.metrics.reportAttempt(attempt.snapshot, attempt.costMillis, attempt.trace, errorCode, attempt.result.code, message,
                    finalResult, context.cloudProvider, context.enterpriseId);
        }

        private ProxyStep handleCenterResult(DownloadContext context, String currentUrl, boolean noServerProxy, ProxyNode node, ProxyAttempt attempt, int retry) {
            // Maps one center attempt to the next step. Success resets the node's failures and
            // ends the route with the output path. An exception counts a node failure and moves to
            // the next node. HTTP failures follow classifyFailure: 1 retries this node after a
            // delay, up to three attempts, then cools it for ten minutes; 2 counts a node failure;
            // 3 leaves this node; 4 ends the route; anything else counts a node failure.
            if (attempt.result.success) {
                ProxyNodeProvider.clearNodeCooldown(node);
                logDebug(context.logKey, "center_proxy_success", node.toJson());
                recordAttempt(context, attempt, true, "");
                context.recordStatus(attempt.result.route, currentUrl, attempt.result.code, "", attempt.result.retryType);
                return ProxyStep.ofOutcome(RouteOutcome.ofCodeDetail(attempt.result.code, context.outputPath));
            }
            if (attempt.result.exception) {
                ProxyNodeProvider.recordNodeFailure(node);
                logDebug(context.logKey, "center_proxy_exception", node.toJson());
                recordAttempt(context, attempt, false, "");
                return ProxyStep.terminalStep();
            }
            int code = attempt.result.code;
            String proxyError = attempt.result.proxyError;
            int action = classifyFailure(code, proxyError, noServerProxy);
            if (action == 1) {
                recordAttempt(context, attempt, false, "");
                // Trace with a 429 rate_limit each time: retry 0 becomes 1 and waits up to 1 s;
                // retry 1 becomes 2 and waits up to 2 s; retry 2 becomes 3, and the node is cooled
                // down hard instead of retried.
                retry++;
                if (retry >= 3) {
                    ProxyNodeProvider.cooldownNodeHard(node);
                    return ProxyStep.terminalStep();
                }
                sleepSeconds(retryDelaySeconds(attempt.result.retryAfter, retry));
                return ProxyStep.retryStep();
            }
            if (action == 2) {
                recordAttempt(context, attempt, false, "");
                ProxyNodeProvider.recordNodeFailure(node);
                return ProxyStep.terminalStep();
            }
            if (action == 3) {
                logDebug(context.logKey, "center_proxy_terminal", attempt.result.detailText());
                // classifyFailure returns 3 only when a server proxy follows, so noServerProxy is
                // false here and the attempt is recorded as non-final. The loop then goes on to
                // the next node.
                recordAttempt(context, attempt, noServerProxy, "");
                return ProxyStep.terminalStep();
            }
            if (action == 4) {
                logDebug(context.logKey, "center_proxy_terminal", attempt.result.detailText());
                // Action 4 comes only with noServerProxy true, so the attempt is recorded as
                // final. The route ends without trying the other nodes or any server proxy.
                recordAttempt(context, attempt, noServerProxy, "");
                context.recordStatus(attempt.result.route, currentUrl, attempt.result.code, attempt.result.detailText(), attempt.result.retryType);
                return ProxyStep.ofOutcome(RouteOutcome.ofCode(attempt.result.code));
            }
            recordAttempt(context, attempt, false, "");
            ProxyNodeProvider.recordNodeFailure(node);
            return ProxyStep.terminalStep();
        }

        private StreamStepResult handleStreamCenterResult(DownloadContext context, String currentUrl, boolean noServerProxy, ProxyNode node, StreamAttempt attempt, int retry) {
            // Same decisions as handleCenterResult, without metrics. Action 4 returns a
            // DownloadStream with no response, which ends the stream route as a failure.
            if (attempt.isSuccess()) {
                ProxyNodeProvider.clearNodeCooldown(node);
                context.recordStatus(attempt.result.route, currentUrl, attempt.result.code, "", attempt.result.retryType);
                return StreamStepResult.ofStream(new DownloadStream(context.logKey, attempt.result.code, currentUrl, "", attempt.result.retryType, attempt.response));
            }
            if (attempt.result.exception) {
                ProxyNodeProvider.recordNodeFailure(node);
                return StreamStepResult.terminalStep();
            }
            int action = classifyFailure(attempt.result.code, attempt.result.proxyError, noServerProxy);
            if (action == 1) {
                retry++;
                if (retry >= 3) {
                    ProxyNodeProvider.cooldownNodeHard(node);
                    return StreamStepResult.terminalStep();
                }
                sleepSeconds(retryDelaySeconds(attempt.result.retryAfter, retry));
                return StreamStepResult.retryStep();
            }
            if (action == 2) {
                ProxyNodeProvider.recordNodeFailure(node);
                return StreamStepResult.terminalStep();
            }
            if (action == 3) {
                return StreamStepResult.terminalStep();
            }
            if (action == 4) {
                context.recordStatus(attempt.result.route, currentUrl, attempt.result.code, attempt.result.detailText(), attempt.result.retryType);
                return StreamStepResult.ofStream(new DownloadStream(context.logKey, attempt.result.code, currentUrl, attempt.result.detailText(), attempt.result.retryType, null));
            }
            ProxyNodeProvider.recordNodeFailure(node);
            return StreamStepResult.terminalStep();
        }

        private void logForcedStage(DownloadContext context, int stage) {
            // Only logs which debug stage and source skip are active; the stage itself takes
            // effect in runRouteStep and tryProxies.
            if (stage == 2) {
                logDebug(context.logKey, "debug_force_stage", "center_proxy");
            } else if (stage == 3) {
                logDebug(context.logKey, "debug_force_stage", "server_proxy");
            } else if (stage == 1) {
                logDebug(context.logKey, "debug_force_stage", "skip_first_direct");
            }
            if (AppConfig.INSTANCE.ossDebugSkipFirstSourceDownload()) {
                logDebug(context.logKey, "debug_force_stage", "skip_first_source_to_next_cloud");
            }
        }

        /**
         * One file attempt with its metrics snapshot, DNS trace summary and elapsed milliseconds,
         * kept together so that recordAttempt can report it later, once the route knows whether it
         * was final.
         */
        private static final class ProxyAttempt {
            final DownloadRequest request;
            final AttemptResult2 result;
            final DownloadReporter.DownloadAttempt snapshot;
            final DohDns.DohResult trace;
            final long costMillis;

            ProxyAttempt(DownloadRequest request, AttemptResult2 result, DownloadReporter.DownloadAttempt snapshot,
                         DohDns.DohResult trace, long costMillis) {
                this.request = request;
                this.result = result;
                this.snapshot = snapshot;
                this.trace = trace;
                this.costMillis = costMillis;
            }
        }

        /**
         * response is non-null only for a successful open, and whoever receives it must close it.
         */
        private static final class StreamAttempt {
            final AttemptResult2 result;
            final Response response;

            boolean isSuccess() {
                return result != null && result.success && response != null;
            }

            private StreamAttempt(AttemptResult2 result, Response response) {
                this.result = result;
                this.response = response;
            }
        }

        /**
         * Each factory sets exactly one of stream, retry or terminal.
         */
        private static final class StreamStepResult {
            final DownloadStream stream;
            final boolean retry;
            final boolean terminal;

            private StreamStepResult(DownloadStream stream, boolean retry, boolean terminal) {
                this.stream = stream;
                this.retry = retry;
                this.terminal = terminal;
            }

            static StreamStepResult ofStream(DownloadStream stream) {
                return new StreamStepResult(stream, false, false);
            }

            static StreamStepResult retryStep() {
                return new StreamStepResult(null, true, false);
            }

            static StreamStepResult terminalStep() {
                return new StreamStepResult(null, false, true);
            }
        }

        /**
         * Each factory sets exactly one of outcome, retry or terminal; tryCenterProxyNode checks
         * them in that order.
         */
        private static final class ProxyStep {
            final RouteOutcome outcome;
            final boolean retry;
            final boolean terminal;

            private ProxyStep(RouteOutcome outcome, boolean retry, boolean terminal) {
                this.outcome = outcome;
                this.retry = retry;
                this.terminal = terminal;
            }

            static ProxyStep ofOutcome(RouteOutcome outcome) {
                return new ProxyStep(outcome, false, false);
            }

            static ProxyStep retryStep() {
                return new ProxyStep(null, true, false);
            }

            static ProxyStep terminalStep() {
                return new ProxyStep(null, false, true);
            }
        }
    }

    /**
     * Per-call state shared by every recursion level of one route walk. A new one is created for
     * each call, and its fields are not synchronized.
     */
    private static final class DownloadContext {
        final String logKey;
        final String outputPath;
        final HashMap<String, String> headers;
        final String cloudFsId;
        final String enterpriseId;
        final String originalUrl;
        final String strategyScene;
        final int maxAttempts;
        final FileTransferListener progressListener;
        final CancelToken cancelToken;
        final DownloadReporter metrics;
        /**
         * URLs that runRoute has already entered; it keeps the recursion from switching back to an
         * earlier URL.
         */
        final HashSet<String> visitedRoutes = new HashSet<>();
        /**
         * Updated each time runRoute enters a URL, so metrics reported after a switch carry the
         * new URL's provider.
         */
        String cloudProvider = "unknown";
        /**
         * Last recorded route, URL, detail, code and retryType. Every recordStatus call overwrites
         * all five, and download returns lastDetail as the outcome note.
         */
        String lastRoute = "unknown";
        String lastUrl = "";
        String lastDetail = "";
        int lastCode = -1;
        int lastRetryType = -1;

        DownloadContext(String logKey, String outputPath, HashMap<String, String> headers, String cloudFsId,
                        String enterpriseId, String originalUrl, String strategyScene, int maxAttempts,
                        FileTransferListener progressListener) {
            this(logKey, outputPath, headers, cloudFsId, enterpriseId, originalUrl, strategyScene, maxAttempts, progressListener, null);
        }

        DownloadContext(String logKey, String outputPath, HashMap<String, String> headers, String cloudFsId,
                        String enterpriseId, String originalUrl, String strategyScene, int maxAttempts,
                        FileTransferListener progressListener, CancelToken cancelToken) {
            this.logKey = logKey;
            this.outputPath = outputPath;
            // Headers are copied so that route code never changes the caller's map; a null map
            // stays null.
            this.headers = headers == null ? null : new HashMap<>(headers);
            this.cloudFsId = cloudFsId;
            this.enterpriseId = enterpriseId;
            this.originalUrl = originalUrl;
            this.strategyScene = strategyScene;
            // A zero or negative maxAttempts falls back to 10.
            this.maxAttempts = maxAttempts > 0 ? maxAttempts : 10;
            this.progressListener = progressListener;
            this.cancelToken = cancelToken;
            // Metrics take scene, env and net from the __download_ entries when present, with
            // defaults from the read*Option helpers.
            this.metrics = new DownloadReporter(logKey, strategyScene, originalUrl,
                    readSceneOption(this.headers), readEnvOption(this.headers), readNetOption(this.headers));
        }

        boolean markVisited(String url) {
            // True only for a non-empty URL not seen before, and the URL is added in the same
            // step.
            return !TextUtils.isEmpty(url) && visitedRoutes.add(url);
        }

        boolean isVisited(String url) {
            return !TextUtils.isEmpty(url) && visitedRoutes.contains(url);
        }

        void recordStatus(String route, String url, int code, String detail, int retryType) {
            // An empty route is stored as "unknown", and null URL or detail values as empty
            // strings.
            lastRoute = TextUtils.isEmpty(route) ? "unknown" : route;
            lastUrl = url == null ? "" : url;
            lastCode = code;
            lastDetail = detail == null ? "" : detail;
            lastRetryType = retryType;
        }
    }

    /**
     * code is the HTTP status or -1; detail is the output path on success and null otherwise. note
     * holds the context's last detail text after download.
     */
    private static final class RouteOutcome {
        final int code;
        final String detail;
        final String note;

        private RouteOutcome(int code, String detail, String note) {
            this.code = code;
            this.detail = detail;
            this.note = note;
        }

        static RouteOutcome ofCode(int code) {
            return new RouteOutcome(code, null, "");
        }

        static RouteOutcome ofCodeDetail(int code, String detail) {
            return new RouteOutcome(code, detail, "");
        }

        RouteOutcome withNote(String note) {
            // Returns a new outcome and leaves this one unchanged; a null note becomes empty.
            return new RouteOutcome(code, detail, note == null ? "" : note);
        }
    }

    // ========== Routing Helpers ==========

    private static String cloudTypeForUrl(String fileUrl, Server server) {
        // The first backup cloud whose url_prefix starts fileUrl decides the type. With no match,
        // the main cloudFS type is used, so backup order matters when prefixes overlap.
        List<CloudData> clouds = server.getBackupClouds();
        if (clouds != null) {
            for (CloudData cloud : clouds) {
                if (cloud != null && !TextUtils.isEmpty(cloud.getUrl_prefix()) && fileUrl.startsWith(cloud.getUrl_prefix())) {
                    return normalizeCloudType(cloud.getCloud_type());
                }
            }
        }
        return normalizeCloudType(server.getCloudFS());
    }

    private static boolean isSwitchableFailure(int code, String cloudProvider) {
        // 404 switches for every provider, 403 only for aws. For example, 403 on aliyun does not
        // switch, and 500 never does here.
        return code == 404 || code == 403 && "aws".equalsIgnoreCase(cloudProvider);
    }

    private static String resolveCloudProvider(String fileUrl, String fileKey, HashMap<String, String> head) {
        // Resolution order: first an explicit X-OSS-Provider header; then, given a server config
        // and a URL, fileKey matched against the cloud keys; then the URL's cloud index; finally
        // the backup prefixes. findCloudProviderByName returns "unknown", which is not empty, for
        // a non-empty fileKey with no match, so the URL lookups run only when fileKey is empty.
        if (head != null) {
            String provider = head.get("X-OSS-Provider");
            if (!TextUtils.isEmpty(provider)) {
                return normalizeCloudType(provider);
            }
        }
        Server server = AppConfigManager.getInstance().getServer();
        if (server == null || TextUtils.isEmpty(fileUrl)) {
            return "unknown";
        }
        String providerByName = findCloudProviderByName(server, fileKey);
        if (!TextUtils.isEmpty(providerByName)) {
            return providerByName;
        }
        try {
            Pair cloudPair = AppConfigManager.getInstance().getKeyByUrl(fileUrl);
            Object index = cloudPair.second;
            // A null or negative index is resolved with the main cloudFS type.
            if (index == null || (Integer) index < 0) {
                return normalizeCloudType(server.getCloudFS());
            }
            CloudData cloudData = server.getCloudDataByIndex((Integer) cloudPair.second);
            if (cloudData != null) {
                return normalizeCloudType(cloudData.getCloud_type());
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
        return cloudTypeForUrl(fileUrl, server);
    }

    private static String findCloudProviderByName(Server server, String cloudFsId) {
        // Matches cloudFsId, ignoring case, against <cloud_type>_<bucket_name> keys: the main
        // cloud (index -1) first, then the backups. For example, AWS_media matches type aws with
        // bucket media.
        if (server == null || TextUtils.isEmpty(cloudFsId)) {
            return "";
        }
        CloudData mainCloud = server.getCloudDataByIndex(-1);
        if (mainCloud != null && cloudFsId.equalsIgnoreCase(cloudKey(mainCloud))) {
            return normalizeCloudType(mainCloud.getCloud_type());
        }
        List<CloudData> clouds = server.getBackupClouds();
        if (clouds != null) {
            for (CloudData cloudData : clouds) {
                if (cloudData == null) continue;
                if (cloudFsId.equalsIgnoreCase(cloudKey(cloudData))) {
                    return normalizeCloudType(cloudData.getCloud_type());
                }
            }
        }
        return "unknown";
    }

    private static String cloudKey(CloudData cloudData) {
        // Empty when the type or bucket is missing, so such a cloud can never match a non-empty
        // id.
        if (cloudData == null || TextUtils.isEmpty(cloudData.getCloud_type()) || TextUtils.isEmpty(cloudData.getBucket_name())) {
            return "";
        }
        return cloudData.getCloud_type() + "_" + cloudData.getBucket_name();
    }

    // ========== Node Selection Helpers ==========

    private static final class ProxyNodeProvider {
        /**
         * Cached node list and its load time. They are written only inside the synchronized
         * fetchNodes.
         */
        private static volatile List<ProxyNode> cachedNodes = new ArrayList<>();
        private static volatile long lastRefreshMillis;
        /**
         * Cooldown state per node, keyed by displayKey (the domain, else the address). Nodes
         * sharing a domain share one state, and the state outlives cache refreshes.
         */
        private static final ConcurrentHashMap<String, ProxyCooldown> nodeCooldowns = new ConcurrentHashMap<>();

        static List<ProxyNode> listAvailableNodes() {
            // Filters in layers: usable nodes, then nodes that are not overloaded, then nodes that
            // are not cooling down. The last two layers fall back to the previous list when they
            // would leave nothing. Example: A overloaded, B and C usable with C cooling gives only
            // B; if B were also cooling, B and C would both come back and be tried.
            List<ProxyNode> nodes = fetchNodes();
            if (nodes.isEmpty()) return nodes;
            List<ProxyNode> usableNodes = new ArrayList<>();
            for (ProxyNode node : nodes) {
                if (node.isUsable()) usableNodes.add(node);
            }
            if (usableNodes.isEmpty()) return usableNodes;
            List<ProxyNode> preferred = new ArrayList<>();
            for (ProxyNode node : usableNodes) {
                if (!node.overload) preferred.add(node);
            }
            List<ProxyNode> source = preferred.isEmpty() ? usableNodes : preferred;
            List<ProxyNode> available = new ArrayList<>();
            for (ProxyNode node : source) {
                ProxyCooldown cooldown = stateOf(node);
                if (!cooldown.isCoolingDown()) {
                    available.add(node);
                }
            }
            return orderNodesByRegion(available.isEmpty() ? source : available);
        }

        static synchronized List<ProxyNode> fetchNodes() {
            // A debug override JSON bypasses the cache entirely. Otherwise a non-empty cache
            // younger than 300000 ms (five minutes) is reused. A fresh load replaces the cache
            // when it found nodes or the cache was empty. An empty load keeps the old nodes but
            // leaves the timestamp, so the next call loads again. Callers get a list of their own.
            String override = AppConfig.INSTANCE.ossDebugCentProxyNodeOverride();
            if (!TextUtils.isEmpty(override)) {
                return parseNodesJson(override, false);
            }
            long now = System.currentTimeMillis();
            if (!cachedNodes.isEmpty() && now - lastRefreshMillis < 300000L) {
                return new ArrayList<>(cachedNodes);
            }
            List<ProxyNode> loaded = loadNodes();
            if (!loaded.isEmpty() || cachedNodes.isEmpty()) {
                cachedNodes = loaded;
                lastRefreshMillis = now;
            }
            return new ArrayList<>(cachedNodes);
        }

        static void recordNodeFailure(ProxyNode node) {
            // Counts one failure; the third failure since the last reset starts a ten-minute
            // cooldown.
            stateOf(node).recordFailure(600000L, 3);
        }

        static void cooldownNodeHard(ProxyNode node) {
            // Cools the node for ten minutes at once, whatever its failure count.
            stateOf(node).coolDown(600000L);
        }

        static void clearNodeCooldown(ProxyNode node) {
            // Called after a successful node attempt; clears both the count and any cooldown.
            stateOf(node).reset();
        }

        static void cooldownNode(ProxyNode node) {
            stateOf(node).coolDown(600000L);
        }

        static ProxyCooldown stateOf(ProxyNode node) {
            // The get followed by putIfAbsent keeps one state per key even when two threads create
            // one at the same time; the losing thread's object is discarded.
            ProxyCooldown state = nodeCooldowns.get(node.displayKey());
            if (state == null) {
                ProxyCooldown created = new ProxyCooldown();
                ProxyCooldown existing = nodeCooldowns.putIfAbsent(node.displayKey(), created);
                state = existing != null ? existing : created;
            }
            return state;
        }

        static boolean canUseCenterProxy(String fileUrl, String cloudProvider) {
            // The center proxy needs four things: the enterprise allowed by proxyCenterUseable, an
            // https URL, an aliyun or aws provider, and DownloadUrls.canUseProxy. An "unknown"
            // provider is never proxied.
            if (!isCenterProxyUsable()) return false;
            if (TextUtils.isEmpty(fileUrl) || !fileUrl.startsWith("https://")) {
                return false;
            }
            boolean isSupportedProvider = "aliyun".equals(cloudProvider) || "aws".equals(cloudProvider);
            return isSupportedProvider && DownloadUrls.canUseProxy(fileUrl);
        }

        private static boolean isCenterProxyUsable() {
            // An empty list disables the center proxy and "*" enables it for every enterprise.
            // Otherwise the current server's enterprise id must be listed, and a missing server or
            // id disables it.
            List<String> enterpriseIDs = AppConfig.INSTANCE.proxyCenterUseable();
            if (enterpriseIDs.isEmpty()) {
                return false;
            }
            if (enterpriseIDs.contains("*")) {
                return true;
            }
            Server server = AppConfigManager.getInstance().getServer();
            if (server == null || TextUtils.isEmpty(server.getEnterpriseId())) {
                return false;
            }
            return enterpriseIDs.contains(server.getEnterpriseId());
        }

        private static List<ProxyNode> loadNodes() {
            // The signed file-proxy list URLs come first; the config URL is used only when none of
            // them produced nodes.
            List<ProxyNode> fileProxyNodes = loadNodesFromFileProxy();
            if (!fileProxyNodes.isEmpty()) return fileProxyNodes;
            return loadNodesFromConfig();
        }

        private static List<ProxyNode> loadNodesFromFileProxy() {
            // Tries each list URL in order and returns the first non-empty parsed list; without a
            // secret this source is skipped entirely. A non-200 response, a missing body or any
            // exception moves on to the next URL. These nodes are parsed with fromConfig false, so
            // each one needs a domain.
            AppConfig appConfig = AppConfig.INSTANCE;
            List<String> urls = appConfig.fileProxyListUrl();
            if (urls.isEmpty()) {
                return new ArrayList<>();
            }
            String secret = appConfig.fileProxySecret();
            if (TextUtils.isEmpty(secret)) {
                return new ArrayList<>();
            }
            for (String url : urls) {
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // try-with-resources closes the response also when the loop continues.
                try (Response response = openFileProxyRequest(url, secret)) {
                    if (response == null || response.code() != 200 || response.body() == null) {
                        continue;
                    }
                    List<ProxyNode> nodes = parseNodesJson(response.body().string(), false);
                    if (!nodes.isEmpty()) return nodes;
                } catch (Throwable throwable) {
                    AkeyChatUtils.logException(throwable);
                }
            }
            return new ArrayList<>();
        }

        private static List<ProxyNode> loadNodesFromConfig() {
            // Nodes from this source are parsed with fromConfig true, so a node needs only a valid
            // address.
            String url = AppConfig.INSTANCE.nodes_cf_config();
            if (TextUtils.isEmpty(url)) return new ArrayList<>();
            try (Response response = openNodesRequest(url)) {
                if (response == null || response.code() != 200 || response.body() == null) {
                    return new ArrayList<>();
                }
                return parseNodesJson(response.body().string(), true);
            } catch (Throwable throwable) {
                AkeyChatUtils.logException(throwable);
                return new ArrayList<>();
            }
        }

        private static Response openNodesRequest(String url) throws IOException {
            // Both node sources use 10-second connect and read timeouts, independent of the
            // download timeouts.
            OkHttpClient client = DownloadHttpTools.buildHttpClient(url, null, false, false)
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .header("X-Product", "exampleapp")
                    .build();
            return client.newCall(request).execute();
        }

        private static Response openFileProxyRequest(String url, String secret) throws IOException {
            // The same seconds value goes into the sign input and into the timestamp header.
            long timestamp = System.currentTimeMillis() / 1000L;
            // sign = sha256 hex of secret followed by the unix timestamp in seconds
            String sign = sha256Hex(secret + timestamp);
            OkHttpClient client = DownloadHttpTools.buildHttpClient(url, null, false, false)
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(10L, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .header("timestamp", String.valueOf(timestamp))
                    .header("sign", sign)
                    .header("X-Product", "exampleapp")
                    .build();
            return client.newCall(request).execute();
        }

        private static String sha256Hex(String input) {
            // Returns the lowercase hex of the SHA-256 digest of the UTF-8 bytes, 64 characters
            // long; any failure returns an empty string.
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                byte[] bytes = digest.digest(input.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    sb.append(String.format(Locale.ROOT, "%02x", b));
                }
                return sb.toString();
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
                return "";
            }
        }

        private static List<ProxyNode> parseNodesJson(String response, boolean fromConfig) {
            // Empty input, malformed JSON or any other parse error gives an empty list instead of
            // an exception.
            if (TextUtils.isEmpty(response)) return new ArrayList<>();
            try {
                return parseNodesFromObject(JSON.parseObject(response), fromConfig);
            } catch (Throwable throwable) {
                AkeyChatUtils.logException(throwable);
                return new ArrayList<>();
            }
        }

        private static List<ProxyNode> parseNodesFromObject(JSONObject payload, boolean fromConfig) {
            // Looks for a fileProxy array at the top level, then under data. When that yields no
            // usable node, it decrypts the payload and parses the plaintext again as a node
            // document with fromConfig true, whatever source the outer payload came from.
            if (payload == null) return new ArrayList<>();
            JSONArray fileProxy = payload.getJSONArray("fileProxy");
            if (fileProxy == null) {
                JSONObject data = payload.getJSONObject("data");
                if (data != null) {
                    fileProxy = data.getJSONArray("fileProxy");
                }
            }
            List<ProxyNode> nodes = parseNodeArray(fileProxy, fromConfig);
            if (!nodes.isEmpty()) return nodes;
            String decrypted = decryptPayload(payload);
            if (TextUtils.isEmpty(decrypted)) return new ArrayList<>();
            return parseNodesJson(decrypted, true);
        }

        private static String decryptPayload(JSONObject payload) {
            // Needs a meta object with non-empty kid, share and iv, plus a data object. Each
            // non-empty string value in data is passed to decrypBySecretShares in key-set order,
            // and the first non-empty result is returned as UTF-8 text.
            JSONObject secretMeta = payload.getJSONObject("meta");
            JSONObject dataObject = payload.getJSONObject("data");
            if (secretMeta == null || dataObject == null) {
                return "";
            }
            String kid = secretMeta.getString("kid");
            String secretShare = secretMeta.getString("share");
            String secretIv = secretMeta.getString("iv");
            if (TextUtils.isEmpty(kid) || TextUtils.isEmpty(secretShare) || TextUtils.isEmpty(secretIv)) {
                return "";
            }
            for (String key : dataObject.keySet()) {
                String encrypted = dataObject.getString(key);
                if (TextUtils.isEmpty(encrypted)) continue;
                byte[] decrypted = AppConfig.INSTANCE.decrypBySecretShares(kid, secretShare, secretIv, encrypted);
                if (decrypted != null && decrypted.length > 0) {
                    return new String(decrypted, StandardCharsets.UTF_8);
                }
            }
            return "";
        }

        private static List<ProxyNode> parseNodeArray(JSONArray nodesArray, boolean fromConfig) {
            // Reads adr, domain, overload, loc and geo from each entry and drops null entries and
            // unusable nodes, so every returned node passes isUsable.
            if (nodesArray == null || nodesArray.isEmpty()) return new ArrayList<>();
            List<ProxyNode> nodes = new ArrayList<>();
            for (int i = 0; i < nodesArray.size(); i++) {
                JSONObject item = nodesArray.getJSONObject(i);
                if (item == null) continue;
                ProxyNode node = new ProxyNode();
                node.address = item.getString("adr");
                node.domain = item.getString("domain");
                node.overload = item.getBooleanValue("overload");
                node.location = item.getString("loc");
                node.geo = item.getString("geo");
                node.fromConfig = fromConfig;
                if (node.isUsable()) nodes.add(node);
            }
            return nodes;
        }

        private static List<ProxyNode> orderNodesByRegion(List<ProxyNode> nodes) {
            // Nodes whose loc equals the current region code, ignoring case, come first. Each
            // group is shuffled, which spreads load over equal nodes while still preferring local
            // ones. Example: region NA with nodes in NA, EMEA and na gives the two NA nodes in
            // random order, then the EMEA node.
            if (nodes.isEmpty()) return nodes;
            String preferredLoc = regionCode();
            List<ProxyNode> local = new ArrayList<>();
            List<ProxyNode> others = new ArrayList<>();
            for (ProxyNode node : nodes) {
                if (!TextUtils.isEmpty(preferredLoc) && preferredLoc.equalsIgnoreCase(node.location)) {
                    local.add(node);
                } else {
                    others.add(node);
                }
            }
            Collections.shuffle(local);
            Collections.shuffle(others);
            local.addAll(others);
            return local;
        }

        private static String regionCode() {
            // The location from discoverLocation wins when present. Otherwise the default locale's
            // country is mapped: empty or CN to CN, US, CA and MX to NA, the fixed list below to
            // EMEA, and anything else to APAC. For example, JP gives APAC and DE gives EMEA.
            String appServerRegionCode = discoverLocation();
            if (!TextUtils.isEmpty(appServerRegionCode)) {
                return appServerRegionCode.toUpperCase(Locale.ROOT);
            }
            String timezoneCountry = Locale.getDefault().getCountry();
            if (TextUtils.isEmpty(timezoneCountry)) {
                return "CN";
            }
            String normalizedCountry = timezoneCountry.toUpperCase(Locale.ROOT);
            if ("CN".equals(normalizedCountry)) {
                return "CN";
            }
            Set<String> americasCountries = new HashSet<>();
            americasCountries.add("US");
            americasCountries.add("CA");
            americasCountries.add("MX");
            if (americasCountries.contains(normalizedCountry)) {
                return "NA";
            }
            Set<String> emeaCountries = new HashSet<>();
            Collections.addAll(emeaCountries,
                    "GB", "FR", "DE", "IT", "ES", "NL", "BE", "SE", "NO", "FI", "DK", "IE",
                    "PL", "PT", "CH", "AT", "TR", "SA", "AE", "IL", "ZA", "EG");
            if (emeaCountries.contains(normalizedCountry)) {
                return "EMEA";
            }
            return "APAC";
        }

        private static String discoverLocation() {
            // Looks up the stored discover instance for the last server search key and returns its
            // location. A missing key, instance or location, or any exception, gives an empty
            // string, which sends regionCode to the locale fallback.
            try {
                String currentServerSearchKey = AKCDiscoverManager.Companion.getInstance().getLastServerSearchKey();
                if (TextUtils.isEmpty(currentServerSearchKey)) {
                    return "";
                }
                AKCDiscoverInstance instance = AKCDiscoverInstance.Companion.queryDiscoverInstanceBy(currentServerSearchKey, false);
                if (instance != null && !TextUtils.isEmpty(instance.getLocation())) {
                    return instance.getLocation();
                }
                return "";
            } catch (Throwable e) {
                AkeyChatUtils.logException(e);
                return "";
            }
        }
    }

    /**
     * Failure counter and cooldown deadline in epoch milliseconds for one node key. All methods
     * synchronize on the instance, because one object is shared by every download that uses that
     * key.
     */
    private static final class ProxyCooldown {
        int failures;
        long cooldownUntil;

        synchronized boolean isCoolingDown() {
            // Checking an expired cooldown resets the counter, so once the cooldown has passed the
            // node starts again from zero failures.
            if (cooldownUntil <= 0L) return false;
            if (System.currentTimeMillis() >= cooldownUntil) {
                reset();
                return false;
            }
            return true;
        }

        synchronized void recordFailure(long cooldownMs, int threshold) {
            // Failures never decay over time; only reset clears them, either after a success or
            // when an expired cooldown is checked.
            failures++;
            if (failures >= threshold) {
                cooldownUntil = System.currentTimeMillis() + cooldownMs;
            }
        }

        synchronized void coolDown(long cooldownMs) {
            // Raising failures to at least 3 means that one more recordFailure right after expiry,
            // with no isCoolingDown call in between, cools the node again.
            failures = Math.max(failures, 3);
            cooldownUntil = System.currentTimeMillis() + cooldownMs;
        }

        synchronized void reset() {
            failures = 0;
            cooldownUntil = 0L;
        }
    }

    /**
     * One proxy node. The address URL gives the protocol, port and IP host to connect to. The
     * domain, when set, is the host name put into proxy URLs. fromConfig relaxes the domain
     * requirement.
     */
    private static final class ProxyNode {
        String address;
        String domain;
        boolean overload;
        String location;
        String geo;
        boolean fromConfig;

        JSONObject toJson() {
            // Used for logs, with the same keys that parseNodeArray reads.
            JSONObject object = new JSONObject();
            object.put("adr", address);
            object.put("domain", domain);
            object.put("overload", Boolean.valueOf(overload));
            object.put("loc", location);
            object.put("geo", geo);
            return object;
        }

        Dns toDns() {
            // With a domain, the node gets a CustomDns that pins that domain to the address host.
            // Without one, no Dns is returned and the client's default resolver is kept.
            return TextUtils.isEmpty(domain) ? null : new CustomDns(domain, address);
        }

        boolean isUsable() {
            // The address must parse as a URL with a host. Nodes from the config source need
            // nothing more; others also need a domain that forms a valid https host.
            if (TextUtils.isEmpty(address)) return false;
            try {
                if (TextUtils.isEmpty(new URL(address).getHost())) return false;
            } catch (Exception e) {
                return false;
            }
            if (fromConfig) return true;
            if (TextUtils.isEmpty(domain)) return false;
            try {
                return !TextUtils.isEmpty(new URL("https://" + domain).getHost());
            } catch (Exception e) {
                return false;
            }
        }

        String resolveHost() {
            // Host name for proxy URLs: the domain if set, else the address host, else empty.
            if (!TextUtils.isEmpty(domain)) return domain;
            try {
                return new URL(address).getHost();
            } catch (Exception e) {
                return "";
            }
        }

        String displayKey() {
            // Key into the cooldown map: the domain if set, else the address.
            return !TextUtils.isEmpty(domain) ? domain : address;
        }
    }

    // ========== Failure Handling ==========
    // 1: retry the same node, 2: count a node failure, 3: give up this node, 4: finish with this failure, -1: not classified
    private static int classifyFailure(int code, String proxyError, boolean noServerProxy) {
        // A 429 counts as retryable only with a connection_limit or rate_limit X-Proxy-Error; any
        // other 429 falls to the 4xx rule. backend_not_available is a node failure whatever the
        // code. Non-success codes below 400, such as 302 or 206 in the file mode, give -1.
        if (code == 429) {
            if ("connection_limit".equals(proxyError)) return 1;
            if ("rate_limit".equals(proxyError)) return 1;
        }
        if (code >= 500 || "backend_not_available".equals(proxyError)) {
            return 2;
        }
        if (code >= 400) {
            return noServerProxy ? 4 : 3;
        }
        return -1;
    }

    private static long retryDelaySeconds(String retryAfter, int retryCount) {
        // A non-negative integer Retry-After value is used as is. Otherwise the delay is a random
        // whole number of seconds from 0 to min(30, 2^(retryCount-1)) inclusive. For example,
        // retryCount 1 gives 0 or 1, retryCount 4 gives 0 to 8, and from retryCount 6 the cap of
        // 30 applies. An HTTP-date Retry-After fails to parse and uses the random delay.
        try {
            if (!TextUtils.isEmpty(retryAfter)) {
                long seconds = Long.parseLong(retryAfter);
                if (seconds >= 0L) return seconds;
            }
        } catch (Exception ignored) {
        }
        long max = Math.min(30L, 1L << Math.max(0, retryCount - 1));
        return (long) (Math.random() * (max + 1L));
    }

    private static void sleepSeconds(long seconds) {
        // Blocks the calling download thread. An interrupt ends the sleep early and restores the
        // interrupt flag for the caller.
        if (seconds <= 0L) return;
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    // ========== Request Building ==========
    private static DownloadRequest buildCenterRequest(DownloadContext context, String currentUrl, String cloudProvider, ProxyNode node) {
        // Builds a center-proxy request with retryType 4 from a copy of the route headers.
        // X-OSS-Host and the internal __download_cloudfsid entry are removed, and X-Target-Host
        // carries the original URL's host while the request URL points at the node. X-Server-Id
        // uses the context's enterprise id, else the current server's. A malformed URL only loses
        // X-Target-Host.
        HashMap<String, String> headers = context.headers == null ? new HashMap<>() : new HashMap<>(context.headers);
        headers.remove("X-OSS-Host");
        headers.remove("__download_cloudfsid");
        try {
            headers.put("X-Target-Host", new URL(currentUrl).getHost());
        } catch (MalformedURLException e) {
            AkeyChatUtils.logException(e);
        }
        headers.put("X-Product", "exampleapp");
        headers.put("X-OSS-Provider", cloudProvider);
        String enterpriseId = context.enterpriseId;
        if (TextUtils.isEmpty(enterpriseId) && AppConfigManager.getInstance().getServer() != null) {
            enterpriseId = AppConfigManager.getInstance().getServer().getEnterpriseId();
        }
        if (!TextUtils.isEmpty(enterpriseId)) {
            headers.put("X-Server-Id", enterpriseId);
        }
        return new DownloadRequest(buildProxyUrl(currentUrl, node), currentUrl, headers, context.maxAttempts, context.progressListener, context.cloudFsId, context.enterpriseId, context.outputPath, 4);
    }

    // ========== Config Helpers ==========

    public static final class ProxyRequest {
        /**
         * Public carrier of a proxy URL and its headers. The map is copied on construction, and a
         * null map becomes empty.
         */
        public final String url;
        public final HashMap<String, String> headers;

        private ProxyRequest(String url, HashMap<String, String> headers) {
            this.url = url;
            this.headers = headers == null ? new HashMap<>() : new HashMap<>(headers);
        }
    }

    public static String buildNextDownloadUrl(String previousUrl) {
        // Public wrapper; an empty result means there is no further cloud source.
        return DownloadUrls.buildNextDownloadUrl(previousUrl);
    }

    public static ProxyRequest buildServerProxyRequest(String previousUrl) {
        // Converts the internal proxy request into the public type; null when DownloadUrls has no
        // proxy for the URL.
        im.utils.ProxyRequest request = DownloadUrls.buildProxyRequest(previousUrl);
        if (request == null) {
            return null;
        }
        return new ProxyRequest(request.url, request.headers);
    }

    public static HashMap<String, String> buildDownloadHeadMap(String url, String cloudFsId, String enterpriseId) {
        // Only cloudFsId is stored, under __download_cloudfsid, which prepareRouteState reads to
        // resolve the provider. url and enterpriseId do not affect the result, and an empty
        // cloudFsId gives an empty map.
        HashMap<String, String> head = new HashMap<>();
        if (!TextUtils.isEmpty(cloudFsId)) {
            head.put("__download_cloudfsid", cloudFsId);
        }
        return head;
    }

    public static HashMap<String, String> buildDownloadHeadMap(String url, String cloudFsId, String enterpriseId, int downloadScene, int downloadEnv, int downloadNet) {
        // Adds the __download_scene, __download_env and __download_net values. DownloadContext
        // hands them to metrics in place of its defaults.
        HashMap<String, String> head = buildDownloadHeadMap(url, cloudFsId, enterpriseId);
        head.put("__download_scene", String.valueOf(downloadScene));
        head.put("__download_env", String.valueOf(downloadEnv));
        head.put("__download_net", String.valueOf(downloadNet));
        return head;
    }

    public static List<ProxyRequest> buildCenterProxyRequests(String url, String enterpriseId, String server_id, HashMap<String, String> head) {
        // Builds one request per available node, with the same header rewrite as
        // buildCenterRequest, for callers that send the requests themselves. It returns an empty
        // list when the center proxy is not allowed for the URL. server_id takes the place of the
        // context's enterprise id and falls back to the current server's id.
        String cloudProvider = resolveCloudProvider(url, head == null ? null : head.get("__download_cloudfsid"), head);
        if (!ProxyNodeProvider.canUseCenterProxy(url, cloudProvider)) {
            return new ArrayList<>();
        }
        List<ProxyRequest> nodes = new ArrayList<>();
        for (ProxyNode node : ProxyNodeProvider.listAvailableNodes()) {
            if (node == null || !node.isUsable()) {
                continue;
            }
            HashMap<String, String> h = head == null ? new HashMap<>() : new HashMap<>(head);
            h.remove("X-OSS-Host");
            h.remove("__download_cloudfsid");
            try {
                h.put("X-Target-Host", new URL(url).getHost());
            } catch (MalformedURLException e) {
                AkeyChatUtils.logException(e);
            }
            h.put("X-Product", "exampleapp");
            h.put("X-OSS-Provider", cloudProvider);
            String serverId = server_id;
            if (TextUtils.isEmpty(serverId) && AppConfigManager.getInstance().getServer() != null) {
                serverId = AppConfigManager.getInstance().getServer().getEnterpriseId();
            }
            if (!TextUtils.isEmpty(serverId)) {
                h.put("X-Server-Id", serverId);
            }
            nodes.add(new ProxyRequest(buildProxyUrl(url, node), h));
        }
        return nodes;
    }

    public static boolean shouldSwitchToNextSource(String url, int code, String cloudFsId, HashMap<String, String> head) {
        // cloudFsId is passed as the key to match. A provider given in head's X-OSS-Provider still
        // takes priority over it.
        return isSwitchableFailure(code, resolveCloudProvider(url, cloudFsId, head));
    }

    /**
     * Pins one host name to the IP of the address URL's host and hands every other name, or a
     * failed pin, to the shared resolver from DownloadHttpTools.
     */
    private static final class CustomDns implements Dns {
        private final String overrideHost;
        private final String resolvedHost;

        CustomDns(String host, String url) {
            // The address host is extracted once. An unparsable address leaves it empty, which
            // turns the pin off.
            overrideHost = host;
            String resolved;
            try {
                resolved = new URL(url).getHost();
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
                resolved = "";
            }
            resolvedHost = resolved;
        }

        /**
         * InetAddress.getByName returns a literal IP without a DNS query; for a name it uses the
         * system resolver.
         */
        @Override
        public List<InetAddress> lookup(String hostname) {
            if (!TextUtils.isEmpty(overrideHost)
                    && overrideHost.equalsIgnoreCase(hostname)
                    && !TextUtils.isEmpty(resolvedHost)) {
                try {
                    return Collections.singletonList(InetAddress.getByName(resolvedHost));
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
            }
            try {
                return DownloadHttpTools.getDnsResolver().lookup(hostname);
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
                // A resolver failure gives an empty list instead of an exception.
                return new ArrayList<>();
            }
        }
    }

    public static Pair<Integer, String> downloadFile(String logKey, String url, String outputPath, HashMap<String, String> head, String cloudFSId, String enterpriseId) {
        // The Pair holds the code and the detail, which is the output path on success and null on
        // failure.
        RouteOutcome outcome = downloadFileDetail(logKey, null, url, outputPath, head, cloudFSId, enterpriseId, 10, null).outcome;
        return new Pair<>(outcome.code, outcome.detail);
    }

    public static Pair<Integer, String> downloadFile(String logKey, String url, File outputFile, HashMap<String, String> head, String cloudFSId, String enterpriseId) {
        // A null file gives a null path, which download rejects with code -1.
        return downloadFile(logKey, url, outputFile == null ? null : outputFile.getAbsolutePath(), head, cloudFSId, enterpriseId);
    }

    public static DownloadResult downloadFileDetail(String logKey,
                                                    String strategyScene,
                                                    String url,
                                                    String outputPath,
                                                    HashMap<String, String> head,
                                                    String cloudFSId,
                                                    String enterpriseId,
                                                    int maxAttempts,
                                                    FileTransferListener progressListener) {
        // A log key is created when none is given, and the returned DownloadResult carries it so
        // the caller can match log and metrics entries.
        logKey = ensureLogKey(logKey);
        Log.i("FileDownloadTools", "downloadFile strategy:new_download_only, url:" + url + ", logKey:" + logKey);
        RouteOutcome outcome = engine.download(logKey, strategyScene, url, outputPath, head, cloudFSId, enterpriseId,
                maxAttempts, progressListener);
        return new DownloadResult(logKey, outcome);
    }

    public static Pair<Integer, String> downloadSmallFile(String logKey, String url, String outputPath, HashMap<String, String> head, String cloudFSId, String enterpriseId) {
        // Same path as downloadFile; no separate handling exists for small files.
        return downloadFile(logKey, url, outputPath, head, cloudFSId, enterpriseId);
    }

    public static Pair<Integer, String> downloadSmallFile(String logKey, String url, File outputFile, HashMap<String, String> head, String cloudFSId, String enterpriseId) {
        return downloadFile(logKey, url, outputFile, head, cloudFSId, enterpriseId);
    }

    public static int getCurrentMetricNetType() {
        // Gives callers the same network class that metrics use when no __download_net value is
        // given.
        return currentNetType();
    }

    /**
     * Stream download entry. The caller must close DownloadStream (or its rawResponse) manually.
     */
    public static DownloadStream openStreamDetail(String logKey,
                                                  String url,
                                                  HashMap<String, String> head,
                                                  String cloudFSId,
                                                  String enterpriseId,
                                                  int maxAttempts) {
        // The returned stream holds an open response on success, and the caller must close it.
        return openStreamDetail(logKey, url, head, cloudFSId, enterpriseId, maxAttempts, null, null);
    }

    public static DownloadStream openStreamDetail(String logKey,
                                                  String url,
                                                  HashMap<String, String> head,
                                                  String cloudFSId,
                                                  String enterpriseId,
                                                  int maxAttempts,
                                                  FileTransferListener progressListener) {
        return openStreamDetail(logKey, url, head, cloudFSId, enterpriseId, maxAttempts, progressListener, null);
    }

    public static DownloadStream openStreamDetail(String logKey,
                                                  String url,
                                                  HashMap<String, String> head,
                                                  String cloudFSId,
                                                  String enterpriseId,
                                                  int maxAttempts,
                                                  FileTransferListener progressListener,
                                                  CancelToken cancelToken) {
        // strategyScene is not forwarded in this mode. cancel on the token from another thread
        // aborts the running call, and the route stops at its next cancellation check.
        logKey = ensureLogKey(logKey);
        Log.i("FileDownloadTools", "openStream strategy:new_download_only, url:" + url + ", logKey:" + logKey);
        return engine.openStream(logKey, null, url, head, cloudFSId, enterpriseId, maxAttempts,
                progressListener, cancelToken);
    }

    /**
     * route is filled from the outcome note, which holds the last recorded detail text, not a
     * route name. detail is the output path on success and null otherwise.
     */
    public static final class DownloadResult {
        public final String logKey;
        public final int code;
        public final String detail;
        public final String route;
        private final RouteOutcome outcome;

        private DownloadResult(String logKey, RouteOutcome outcome) {
            this.logKey = logKey;
            this.code = outcome.code;
            this.detail = outcome.detail;
            this.route = outcome.note;
            this.outcome = outcome;
        }
    }

    /**
     * Shared between the caller and the route. cancel sets the flag and aborts the OkHttp call
     * running at that moment, and the route checks the flag between steps.
     */
    public static final class CancelToken {
        private final AtomicBoolean cancelled = new AtomicBoolean(false);
        private final AtomicReference<Call> call = new AtomicReference<>();

        public void cancel() {
            cancelled.set(true);
            Call current = call.get();
            if (current != null) {
                current.cancel();
            }
        }

        boolean isCancelled() {
            return cancelled.get();
        }

        void attachCall(Call okhttpCall) {
            // The flag is checked both before and after storing the call. If cancel runs between
            // the two, either cancel finds this call in the reference or this method sees the flag
            // afterwards, so the call is aborted either way.
            if (okhttpCall == null) return;
            if (cancelled.get()) {
                okhttpCall.cancel();
                return;
            }
            call.set(okhttpCall);
            if (cancelled.get()) {
                okhttpCall.cancel();
            }
        }

        void clearCall(Call okhttpCall) {
            // compareAndSet clears only this call, leaving a newer call attached by a later step
            // untouched.
            call.compareAndSet(okhttpCall, null);
        }
    }

    /**
     * Stream with an attached raw Response. Close it or call close() after reading.
     */
    public static final class DownloadStream {
        /**
         * A failed stream carries no response, so its accessors return null and close does
         * nothing.
         */
        public final String logKey;
        public final int code;
        public final String url;
        public final String detail;
        public final int retryType;
        private final Response response;

        private DownloadStream(String logKey, int code, String url, String detail, int retryType, Response rawResponse) {
            this.logKey = logKey;
            this.code = code;
            this.url = url == null ? "" : url;
            this.detail = detail == null ? "" : detail;
            this.retryType = retryType;
            this.response = rawResponse;
        }

        public InputStream getInputStream() {
            // Returns null when there is no response or no body.
            ResponseBody body = response == null ? null : response.body();
            return body != null ? body.byteStream() : null;
        }

        public ResponseBody getResponseBody() {
            return response == null ? null : response.body();
        }

        public Response getRawResponse() {
            return response;
        }

        public void close() {
            if (response != null) {
                response.close();
            }
        }
    }

    private static AttemptResult2 executeDownloadAttempt(String logKey, DownloadRequest request, Dns dns, String step) {
        // Runs one file attempt to completion, and try-with-resources closes the response on every
        // path. Only 200 counts as success and writes the body to outputPath. Any other code is an
        // HTTP failure with its detail JSON. Any throwable, including a failed write, becomes an
        // exception result. Debug forced failures replace the real result after the request and
        // delete any written file.
        try (Response response = executeCallNoCancel(request, dns)) {
            int code = response.code();
            Headers headers = response.headers();
            Log.i("FileDownloadTools", step + " response code:" + code + ", retryType:" + request.retryType + ", url:" + request.url);
            if (code == 200) {
                writeResponseBody(response, request.outputPath);
                AttemptResult2 forcedFailure = debugForcedFailure(request, step, code, "download_ok");
                if (forcedFailure != null) {
                    deleteQuietly(request.outputPath);
                    logDebug(logKey, step + "_debug_forced", buildDebugJson(request, code, forcedFailure.detailText()));
                    return forcedFailure;
                }
                logDebug(logKey, step + "_success", buildDebugJson(request, code, "download_ok"));
                return AttemptResult2.successResult(code, headers, request.retryType);
            }
            AttemptResult2 httpFailure = AttemptResult2.httpFailure(code, AKTools.responseToDetailString(response), headers, request.retryType);
            AttemptResult2 forcedFailure = debugForcedFailure(request, step, code, httpFailure.detailText());
            if (forcedFailure != null) {
                logDebug(logKey, step + "_debug_forced", buildDebugJson(request, code, forcedFailure.detailText()));
                return forcedFailure;
            }
            logDebug(logKey, step + "_res", buildDebugJson(request, code, httpFailure.detailText()));
            return httpFailure;
        } catch (Throwable e) {
            AkeyChatUtils.logException(e);
            AttemptResult2 forcedFailure = debugForcedFailure(request, step, -1, e.getMessage() == null ? "" : e.getMessage());
            if (forcedFailure != null) {
                deleteQuietly(request.outputPath);
                logDebug(logKey, step + "_debug_forced", buildDebugJson(request, -1, forcedFailure.detailText()));
                return forcedFailure;
            }
            logDebug(logKey, step + "_error", buildDebugJson(request, -1, e.getMessage() != null ? e.getMessage() : ""));
            return AttemptResult2.exceptionResult(e, request.retryType);
        }
    }

    private static AttemptResult2 debugForcedFailure(DownloadRequest request, String step, Integer code, String detail) {
        // Returns a forced exception result only when the debug flag for this request's route is
        // on: 1 for DoH, 2 for system DNS, 3 for server proxy. Center requests with retryType 4
        // are never forced here. The detail keeps the real code and detail.
        if (request == null || !isDebugFailRoute(request.retryType)) {
            return null;
        }
        String route = routeName(request.retryType);
        StringBuilder detailBuilder = new StringBuilder();
        detailBuilder.append("debug forced ").append(route).append(" failure after real request");
        detailBuilder.append(", step=").append(step);
        detailBuilder.append(", url=").append(request.url);
        if (code != null) {
            detailBuilder.append(", actualCode=").append(code);
        }
        if (!TextUtils.isEmpty(detail)) {
            detailBuilder.append(", actualDetail=").append(detail);
        }
        return AttemptResult2.exceptionResult(new IOException(detailBuilder.toString()), request.retryType);
    }

    private static boolean isDebugFailRoute(int retryType) {
        if (retryType == 1) {
            return AppConfig.INSTANCE.ossDebugFailDoHDownload();
        }
        if (retryType == 2) {
            return AppConfig.INSTANCE.ossDebugFailSystemDnsDownload();
        }
        if (retryType == 3) {
            return AppConfig.INSTANCE.ossDebugFailServerProxyDownload();
        }
        return false;
    }

    private static OkHttpClient buildClient(DownloadRequest request, Dns dns) {
        // Builds a new client for each request. The factory configures it from the URL, cloudFsId,
        // headers, attempt count and route, the interceptor reports progress to the listener, and
        // a custom Dns replaces the default only when one is given.
        boolean https = !TextUtils.isEmpty(request.url) && request.url.startsWith("https://");
        OkHttpClient.Builder clientBuilder = OkHttpClientFactory.newClientBuilder(request.url, request.cloudFsId, request.headers, request.maxAttempts, TimeUnit.SECONDS, request.retryType, https);
        OkHttpClientFactory.attachRetrofitInterceptor(clientBuilder, request.listener, request.url);
        if (dns != null) {
            clientBuilder.dns(dns);
        }
        return clientBuilder.build();
    }

    private static Response executeCallNoCancel(DownloadRequest request, Dns dns) throws IOException {
        return executeRequest(request, dns, null);
    }

    private static Response executeRequest(DownloadRequest request, Dns dns, CancelToken cancelToken) throws IOException {
        // A token cancelled beforehand fails before any client is built. Otherwise the call is
        // attached to the token while execute runs, so cancel can abort it, and it is detached in
        // finally whatever the outcome.
        if (cancelToken != null && cancelToken.isCancelled()) {
            throw new IOException("stream download cancelled");
        }
        OkHttpClient client = buildClient(request, dns);
        Call call = client.newCall(OkHttpClientFactory.buildRequest(request.url, request.enterpriseId));
        if (cancelToken != null) {
            cancelToken.attachCall(call);
        }
        try {
            return call.execute();
        } finally {
            if (cancelToken != null) {
                cancelToken.clearCall(call);
            }
        }
    }

    private static void writeResponseBody(Response response, String outputPath) throws IOException {
        // Vault paths are handed to ResponseSaver. Other paths get the body streamed into a temp
        // file that is then renamed.
        if (FileUtil.isVaultPath(outputPath)) {
            ResponseSaver.saveResponseBody(response, outputPath);
            return;
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("response body is null");
        }
        writeStreamToFile(body.byteStream(), outputPath);
    }

    private static void writeStreamToFile(InputStream inputStream, String outputPath) throws IOException {
        // Writes to outputPath plus ".download", so a.jpg is first written as a.jpg.download. Any
        // stale temp file from an earlier run is deleted first. The finished temp file replaces
        // the target by rename, so a failed write leaves no partial file under the final name.
        if (TextUtils.isEmpty(outputPath)) {
            throw new IOException("outputPath is empty");
        }
        File targetFile = new File(outputPath);
        File parentDir = targetFile.getParentFile();
        if (parentDir != null) {
            FileUtil.createDir(parentDir);
        }
        File tempFile = new File(outputPath + ".download");
        try {
            if (tempFile.exists()) {
                FileUtil.deleteFile(tempFile);
            }
            boolean writeOk = FileUtil.write(tempFile, inputStream, false);
            if (!writeOk || !tempFile.exists()) {
                throw new IOException("write temp file failed");
            }
            if (targetFile.exists()) {
                FileUtil.deleteFile(targetFile);
            }
            if (!tempFile.renameTo(targetFile)) {
                throw new IOException("rename temp file failed,temp=" + tempFile.getAbsolutePath());
            }
        } finally {
            // After a successful rename the temp file no longer exists; on any failure this
            // removes what was written.
            if (tempFile.exists()) {
                FileUtil.deleteFile(tempFile);
            }
        }
    }

    /**
     * Immutable outcome of one request, built by one of three factories. A success has success
     * true. An HTTP failure has the response code and a JSON detail. An exception has code -1 and
     * the message as its detail. proxyError and retryAfter come from the X-Proxy-Error and
     * Retry-After headers and are null for exceptions. route is derived from retryType.
     */
    private static final class AttemptResult2 {
        final boolean success;
        final boolean exception;
        final int code;
        final int retryType;
        final String route;
        final JSONObject json;
        final String detail;
        final String proxyError;
        final String retryAfter;

        static AttemptResult2 exceptionResult(Throwable throwable, int retryType) {
            AttemptResult2 r = new AttemptResult2(false, true, -1, retryType, null, throwable == null ? "" : throwable.getMessage(), null, null);
            return r;
        }

        static AttemptResult2 successResult(int code, Headers headers, int retryType) {
            AttemptResult2 r = new AttemptResult2(true, false, code, retryType, null, null,
                    headers == null ? null : headers.get("X-Proxy-Error"), headers == null ? null : headers.get("Retry-After"));
            return r;
        }

        static AttemptResult2 httpFailure(int code, JSONObject json, Headers headers, int retryType) {
            AttemptResult2 r = new AttemptResult2(false, false, code, retryType, json,
                    null, headers == null ? null : headers.get("X-Proxy-Error"), headers == null ? null : headers.get("Retry-After"));
            return r;
        }

        private AttemptResult2(boolean success, boolean exception, int code, int retryType, JSONObject json,
                              String detail, String proxyError, String retryAfter) {
            this.success = success;
            this.exception = exception;
            this.code = code;
            this.retryType = retryType;
            this.route = routeName(retryType);
            this.json = json;
            this.detail = detail;
            this.proxyError = proxyError;
            this.retryAfter = retryAfter;
        }

        String detailText() {
            // Prefers the JSON detail of an HTTP failure, then the exception message, else an
            // empty string.
            if (json != null) {
                return json.toJSONString();
            }
            return detail == null ? "" : detail;
        }
    }

    private static void logStage(String logKey, String stage, Object msg) {
    }

    private static void logDebug(String logKey, String step, Object text) {
    }

    private static void deleteQuietly(String outputPath) {
        // An empty path is skipped, and delete errors are only logged.
        if (TextUtils.isEmpty(outputPath)) return;
        try {
            FileUtil.deleteFile(outputPath);
        } catch (Throwable e) {
            AkeyChatUtils.logException(e);
        }
    }

    private static String ensureLogKey(String logKey) {
        // An empty key gets a new one from DownloadLogDispatcher.
        return TextUtils.isEmpty(logKey) ? DownloadLogDispatcher.initKey() : logKey;
    }

    private static int getIntOption(HashMap<String, String> options, String key, int defaultValue) {
        // Returns defaultValue for a null map, an empty key, a missing or empty entry, or a
        // non-integer string. For example "5" gives 5 and "x" gives the default.
        if (options == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            String raw = options.get(key);
            if (TextUtils.isEmpty(raw)) {
                return defaultValue;
            }
            return Integer.parseInt(raw);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    private static String normalizeCloudType(String cloudType) {
        // Maps a cloud type to aliyun, aws or unknown, ignoring case. Any type containing r2
        // counts as aws, so R2 gives aws. An empty value or any other type gives unknown.
        if (TextUtils.isEmpty(cloudType)) return "unknown";
        if ("aliyun".equalsIgnoreCase(cloudType)) return "aliyun";
        if ("aws".equalsIgnoreCase(cloudType) || cloudType.toLowerCase(Locale.ROOT).contains("r2")) return "aws";
        return "unknown";
    }

    private static boolean shouldSwitchSource(AttemptResult2 attempt, String cloudProvider) {
        // Switches when the debug flag forces it, when the code is switchable for this provider,
        // or when ConnectivityProbe asks for a retry. The probe gets the attempt's code and JSON
        // detail with an empty-URL request of retryType 2. Exception results reach it with code -1
        // and no JSON.
        if (AppConfig.INSTANCE.ossDebugForceNextSourceDownload()) {
            return true;
        }
        if (isSwitchableFailure(attempt.code, cloudProvider)) {
            return true;
        }
        DownloadRequest req = new DownloadRequest("", "", null, 10, null,
                null, null, null, 2);
        if (ConnectivityProbe.of(req, attempt.code, attempt.json).shouldRetry()) {
            return true;
        }
        return false;
    }

    private static boolean canDohRetry(AttemptResult2 attempt) {
        // True only when DoH is enabled in both config switches and the attempt did not succeed.
        return AppConfig.INSTANCE.CanDnsResolve() && AppConfig.INSTANCE.canUseConfiguredDoH() && !attempt.success;
    }

    private static String routeName(int retryType) {
        // Maps retryType to the route label stored in results and logs; any other value gives
        // "unknown".
        if (retryType == 1) return "direct_dns";
        if (retryType == 2) return "direct_system";
        if (retryType == 3) return "server_proxy";
        if (retryType == 4) return "center_proxy";
        return "unknown";
    }

    private static String buildDebugJson(DownloadRequest request, Integer code, String detail) {
        // JSONObject(true) keeps insertion order, so keys appear as route, retry fields, URLs,
        // server_id, code and detail. The retry fields are written only for a non-negative
        // retryType.
        JSONObject json = new JSONObject(true);
        if (request != null) {
            json.put("route", routeName(request.retryType));
            if (request.retryType >= 0) {
                json.put("retry_type", request.retryType);
                json.put("retry_stage", request.retryStage());
            }
            json.put("current_url", request.url);
            json.put("original_url", request.originalUrl);
            if (!TextUtils.isEmpty(request.enterpriseId)) {
                json.put("server_id", request.enterpriseId);
            }
        }
        if (code != null) {
            json.put("code", code);
        }
        if (!TextUtils.isEmpty(detail)) {
            json.put("detail", detail);
        }
        return json.toJSONString();
    }

    private static int readEnvOption(HashMap<String, String> head) {
        // Defaults to 1 when AKApplication.envFlag is set and to 0 otherwise.
        return getIntOption(head, "__download_env", AKApplication.envFlag ? 1 : 0);
    }

    private static int readNetOption(HashMap<String, String> head) {
        // Integer.MIN_VALUE marks an absent or invalid entry, because every real value, including
        // 0 for wifi, must be kept. Only then is the live network type measured.
        int netType = getIntOption(head, "__download_net", Integer.MIN_VALUE);
        if (netType != Integer.MIN_VALUE) {
            return netType;
        }
        return currentNetType();
    }

    private static int readSceneOption(HashMap<String, String> head) {
        return getIntOption(head, "__download_scene", 0);
    }

    // 0: wifi, 1: 5G, 2: other mobile, 3: offline or unknown
    private static int currentNetType() {
        // Not connected gives 3, wifi gives 0, and any other non-mobile transport gives 3. Mobile
        // needs a TelephonyManager and READ_PHONE_STATE to read the data network type; without
        // either the answer is 2. Only data network type 20 on API 29 and later gives 1. Any
        // exception gives 3.
        try {
            Context context = AppContextHolder.get();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
            if (ni == null || !ni.isConnected()) return 3;
            if (ni.getType() == ConnectivityManager.TYPE_WIFI) return 0;
            if (ni.getType() != ConnectivityManager.TYPE_MOBILE) return 3;
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) return 2;
            if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return 2;
            }
            // getDataNetworkType exists from API 24; older releases use getNetworkType.
            int networkType = Build.VERSION.SDK_INT >= 24 ? tm.getDataNetworkType() : tm.getNetworkType();
            if (Build.VERSION.SDK_INT >= 29 && networkType == 20) {
                return 1;
            }
            return 2;
        } catch (Throwable e) {
            AkeyChatUtils.logException(e);
            return 3;
        }
    }

    private static String extractHost(String url) {
        // Empty for an empty or unparsable URL.
        if (TextUtils.isEmpty(url)) return "";
        try {
            return new URL(url).getHost();
        } catch (Exception ignored) {
            return "";
        }
    }

    private static boolean shouldForceReserve(DownloadContext context, String currentUrl) {
        // True only when the debug flag is on, getKeyByUrl maps the URL to no cloud index (null or
        // negative), and a next URL exists.
        if (AppConfig.INSTANCE.ossDebugForceReserveDownload()) {
            Object index = AppConfigManager.getInstance().getKeyByUrl(currentUrl).second;
            if (index == null || (Integer) index < 0) {
                String fallbackUrl = DownloadUrls.buildNextDownloadUrl(currentUrl);
                logDebug(context.logKey, "debug_force_reserve", "nextUrl=" + fallbackUrl);
                if (!TextUtils.isEmpty(fallbackUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String buildProxyUrl(String originalUrl, ProxyNode node) {
        // Joins the node's protocol, its resolveHost name, the address port when explicit, then
        // /download followed by the original path and query. Example: scheme https, domain d, port
        // 8443, original path /a/b.jpg and query x=1 give host d on port 8443 with path
        // /download/a/b.jpg and query x=1. A parse failure returns the original URL unchanged.
        try {
            URL rawUrl = new URL(originalUrl);
            URL proxyUrl = new URL(node.address);
            StringBuilder builder = new StringBuilder();
            builder.append(proxyUrl.getProtocol()).append("://").append(node.resolveHost());
            // getPort is -1 when the address has no explicit port, so the protocol's default port
            // applies.
            if (proxyUrl.getPort() > 0) {
                builder.append(":").append(proxyUrl.getPort());
            }
            builder.append("/download").append(rawUrl.getPath());
            if (!TextUtils.isEmpty(rawUrl.getQuery())) {
                builder.append("?").append(rawUrl.getQuery());
            }
            return builder.toString();
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
            return originalUrl;
        }
    }

}
