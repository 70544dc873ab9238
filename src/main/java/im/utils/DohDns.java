package im.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;


import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import app.config.AppConfig;
import okhttp3.Dns;
import im.utils.DohResolver;

/**
 * Resolves hostnames through the configured DoH servers and caches results per hostname.
 * Concurrent lookups for one host share a single query. Every bypass or DoH failure goes to
 * fallbackDns. The outcome of each DoH-path lookup is kept per thread for takeLookupLog.
 */
final class DohDns implements Dns {
    /**
     * Shared by every DohQueryClient: at most 2 idle connections are kept, each for 10 s.
     */
    private static final ConnectionPool CONNECTION_POOL = new ConnectionPool(2, 10000L, TimeUnit.MILLISECONDS);
    /**
     * Unbounded cached pool; each server gets one thread per lookup when more than one server is
     * configured.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Per-thread outcome of the last lookup. It is set only on a cache hit, a DoH success or a DoH
     * failure, so bypassed lookups leave it empty.
     */
    private static final ThreadLocal LOOKUP_LOG_HOLDER = new ThreadLocal();
    /**
     * Set by the calling thread. Pool threads do not see it, so QueryTask copies it across
     * explicitly.
     */
    private static final ThreadLocal LOOKUP_CONTEXT_HOLDER = new ThreadLocal();
    private final DohConfig config;
    private final DnsQuery dnsQuery;
    private final Dns fallbackDns;
    private final Map cache = new ConcurrentHashMap();
    /**
     * Maps hostname to the FutureTask of the lookup in progress. Later callers for the same host
     * wait on it instead of querying again.
     */
    private final ConcurrentHashMap inFlightLookups = new ConcurrentHashMap();

    interface DnsQuery {
        DohLookupResult query(String str, String str2) throws IOException;
    }

    interface DohConfig {
        long getDoHCacheTtlSeconds();

        List<String> getDoHServers();

        boolean isDoHEnabled();
    }

    static final class DohLookupResult {
        final List addresses;
        final String serverUrl;
        final long ttlSeconds;

        /**
         * A null list becomes an empty list, and the TTL is raised to at least 1 s.
         */
        DohLookupResult(List list, long j, String str) {
            List emptyList = list == null ? Collections.emptyList() : list;
            this.addresses = emptyList;
            this.ttlSeconds = Math.max(1L, j);
            this.serverUrl = DohDns.nonNull(str);
        }

        boolean hasAddresses() {
            List list = this.addresses;
            return (list == null || list.isEmpty()) ? false : true;
        }

        public String toString() {
            return "DoHLookupResult{addresses=" + this.addresses + ", ttlSeconds=" + this.ttlSeconds + ", serverUrl='" + this.serverUrl + "'}";
        }
    }

    static final class DohResult {
        final boolean cacheHit;
        final long durationMs;
        final String errorReason;
        final boolean fallbackUsed;
        final String hostname;
        final boolean resolved;
        final String serverUrl;
        final String resolvedIps;
        final boolean dohEnabled;

        DohResult(boolean dohEnabled, boolean resolved, long durationMs, String hostname, String str, String str2, String str3, boolean fallbackUsed, boolean cacheHit) {
            this.dohEnabled = dohEnabled;
            this.resolved = resolved;
            this.durationMs = Math.max(0L, durationMs);
            this.hostname = DohDns.nonNull(hostname);
            this.serverUrl = DohDns.nonNull(str);
            this.resolvedIps = DohDns.nonNull(str2);
            this.errorReason = DohDns.nonNull(str3);
            this.fallbackUsed = fallbackUsed;
            this.cacheHit = cacheHit;
        }
    }

    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Cleared first so a caller cannot read the previous lookup's outcome after this call
        // takes a bypass path.
        LOOKUP_LOG_HOLDER.remove();
        LookupContext lookupContext = (LookupContext) LOOKUP_CONTEXT_HOLDER.get();
        if (TextUtils.isEmpty(hostname)) {
            logInfo(lookupContext, "lookup bypass, reason=empty_host");
            return this.fallbackDns.lookup(hostname);
        }
        boolean ipLiteral = isIpLiteral(hostname);
        // True when a context set for a different non-empty host is present; such lookups go to
        // the fallback resolver, never to DoH.
        boolean z = lookupContext != null && !TextUtils.isEmpty(lookupContext.requestHost) && !TextUtils.equals(lookupContext.requestHost, hostname);
        if (ipLiteral) {
            logInfo(lookupContext, "lookup bypass, reason=ip_literal, hostname=" + hostname);
            return this.fallbackDns.lookup(hostname);
        }
        if (z) {
            logInfo(lookupContext, "lookup bypass, reason=host_mismatch, hostname=" + hostname + ", requestHost=" + lookupContext.requestHost);
            return this.fallbackDns.lookup(hostname);
        }
        // The cache is checked before the DoH-enabled test, so entries stay in use after DoH is
        // disabled until they expire.
        CacheEntry cacheEntry = (CacheEntry) this.cache.get(hostname);
        if (cacheEntry != null) {
            if (!cacheEntry.isExpired()) {
                String joinAddresses = joinAddresses(cacheEntry.addresses);
                logInfo(lookupContext, "lookup cache hit, hostname=" + hostname + ", ips=" + joinAddresses);
                LOOKUP_LOG_HOLDER.set(new DohResult(true, true, 0L, hostname, cacheEntry.serverUrl, joinAddresses, "", false, true));
                return cacheEntry.addresses;
            }
            // Expired entries are dropped here; nothing else evicts them.
            this.cache.remove(hostname);
        }
        DohConfig dohConfig = this.config;
        if (dohConfig == null || !dohConfig.isDoHEnabled()) {
            logInfo(lookupContext, "lookup bypass, reason=doh_disabled, hostname=" + hostname);
            return this.fallbackDns.lookup(hostname);
        }
        List<String> dohServers = this.config.getDoHServers();
        if (dohServers == null || dohServers.isEmpty()) {
            logInfo(lookupContext, "lookup bypass, reason=no_doh_server, hostname=" + hostname);
            return this.fallbackDns.lookup(hostname);
        }
        logInfo(lookupContext, "lookup start, hostname=" + hostname + ", serverCount=" + dohServers.size());
        long currentTimeMillis = System.currentTimeMillis();
        DohLookupResult lookupDeduplicated = lookupDeduplicated(hostname, dohServers);
        // Clamped to 0 in case the wall clock moved backwards during the lookup.
        long max = Math.max(0L, System.currentTimeMillis() - currentTimeMillis);
        if (lookupDeduplicated != null && lookupDeduplicated.hasAddresses()) {
            String joinAddresses2 = joinAddresses(lookupDeduplicated.addresses);
            logInfo(lookupContext, "lookup success, hostname=" + hostname + ", server=" + emptyIfNull(lookupDeduplicated.serverUrl) + ", ips=" + joinAddresses2 + ", durationMs=" + max);
            LOOKUP_LOG_HOLDER.set(new DohResult(true, true, max, hostname, lookupDeduplicated.serverUrl, joinAddresses2, "", false, false));
            return lookupDeduplicated.addresses;
        }
        logWarn(lookupContext, "lookup failed, hostname=" + hostname + ", durationMs=" + max + ", fallback=system_dns");
        // DoH failure is recorded with fallbackUsed=true before the system fallback runs; errors
        // thrown by the fallback are not recorded.
        LOOKUP_LOG_HOLDER.set(new DohResult(true, false, max, hostname, "", "", "lookup_failed", true, false));
        return this.fallbackDns.lookup(hostname);
    }

    static String nonNull(String str) {
        return emptyIfNull(str);
    }

    static List filterIpv4Addresses(List list) {
        return filterIpv4(list);
    }

    DohDns() {
        // Uses the app-wide config, a DohQueryClient built from it, and SYSTEM as the fallback.
        this(new DefaultDohConfig(), null, SYSTEM);
    }

    DohDns(DohConfig config, DnsQuery dnsQuery, Dns fallbackDns) {
        this.config = config;
        // A null dnsQuery means real HTTP queries through a DohQueryClient over the same config; a
        // null fallback means SYSTEM.
        this.dnsQuery = dnsQuery == null ? new DohQueryClient(config) : dnsQuery;
        this.fallbackDns = fallbackDns == null ? SYSTEM : fallbackDns;
    }

    static void clearLookupContext() {
        LOOKUP_CONTEXT_HOLDER.remove();
    }

    static void clearLookupLog() {
        LOOKUP_LOG_HOLDER.remove();
    }

    /**
     * Read-once: a second call on the same thread returns null until another lookup sets a result.
     */
    static DohResult takeLookupLog() {
        DohResult result = (DohResult) LOOKUP_LOG_HOLDER.get();
        LOOKUP_LOG_HOLDER.remove();
        return result;
    }

    /** Starts tracing one transfer attempt on this thread: earlier lookup outcomes are dropped. */
    static void beginTrace() {
        clearLookupLog();
    }

    /** The outcome of the traced attempt's last DoH-path lookup, null when it made none. */
    static DohResult currentSummary() {
        return takeLookupLog();
    }

    static void endTrace() {
        clearLookupContext();
        clearLookupLog();
    }

    static void setLookupContext(LookupContext lookupContext) {
        if (lookupContext == null) {
            LOOKUP_CONTEXT_HOLDER.remove();
        } else {
            LOOKUP_CONTEXT_HOLDER.set(lookupContext);
        }
    }

    /**
     * Keeps only 4-byte (IPv4) addresses and skips nulls. Null or empty input gives an immutable
     * empty list.
     */
    private static List filterIpv4(List list) {
        if (list != null && !list.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            for (Object next : list) {
                if (next != null && ((InetAddress) next).getAddress() != null && ((InetAddress) next).getAddress().length == 4) {
                    arrayList.add((InetAddress) next);
                }
            }
            return arrayList;
        } else {
            return Collections.emptyList();
        }
    }

    private static String joinAddresses(List list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object next : list) {
            if (next != null) {
                String hostAddress = ((InetAddress) next).getHostAddress();
                if (!TextUtils.isEmpty(hostAddress)) {
                    if (sb.length() > 0) {
                        sb.append(',');
                    }
                    sb.append(hostAddress);
                }
            }
        }
        return sb.toString();
    }

    private static boolean isIpLiteral(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.matches("^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$") || (str.contains(":") && !str.contains("/"));
    }

    private static void logInfo(LookupContext lookupContext, String str) {
        Log.i("DoHDnsResolver", buildLogPrefix(lookupContext) + str);
    }

    private static void logWarn(LookupContext lookupContext, String str) {
        Log.w("DoHDnsResolver", buildLogPrefix(lookupContext) + str);
    }

    private static String buildLogPrefix(LookupContext lookupContext) {
        if (lookupContext == null) {
            return "";
        }
        return "logKey=" + emptyIfNull(lookupContext.logKey) + ", step=" + emptyIfNull(lookupContext.step) + ", retryType=" + lookupContext.retryType + ", requestHost=" + emptyIfNull(lookupContext.requestHost) + ", currentUrl=" + emptyIfNull(lookupContext.currentUrl) + ", originalUrl=" + emptyIfNull(lookupContext.originalUrl) + " | ";
    }

    private static String emptyIfNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * The caller that registers its task runs it on its own thread and is the only one that
     * removes the map entry. Callers arriving after removal start a fresh lookup. Any failure
     * yields null.
     */
    private DohLookupResult lookupDeduplicated(String str, List list) {
        FutureTask futureTask = new FutureTask(() -> resolveAndCache(str, list));
        Future future = (Future) this.inFlightLookups.putIfAbsent(str, futureTask);
        boolean z = future == null;
        if (z) {
            future = futureTask;
        }
        if (z) {
            futureTask.run();
        }
        DohLookupResult result;
        try {
            result = (DohLookupResult) future.get();
        } catch (Throwable th) {
            try {
                if (th instanceof InterruptedException) {
                    // Restores the interrupt flag that get() cleared when it threw.
                    Thread.currentThread().interrupt();
                }
                AkeyChatUtils.logException(th);
                return null;
            } finally {
                if (z) {
                    this.inFlightLookups.remove(str);
                }
            }
        }
        if (z) {
            this.inFlightLookups.remove(str);
        }
        return result;
    }

    /**
     * Only results with addresses are cached, so an empty or failed lookup is retried on the next
     * call.
     */
    private DohLookupResult resolveAndCache(String str, List list) {
        DohLookupResult queryConcurrently = queryConcurrently(str, list);
        if (queryConcurrently != null && queryConcurrently.hasAddresses()) {
            this.cache.put(str, new CacheEntry(queryConcurrently.addresses, queryConcurrently.ttlSeconds, queryConcurrently.serverUrl));
        }
        return queryConcurrently;
    }

    private DohLookupResult queryConcurrently(String str, List list) {
        // Captured on the calling thread because the pool threads running QueryTask have their own
        // ThreadLocal values.
        LookupContext lookupContext = (LookupContext) LOOKUP_CONTEXT_HOLDER.get();
        ArrayList arrayList = new ArrayList();
        // Empty server entries are dropped; if none remain the lookup yields null without any
        // query.
        for (String next : (List<String>) list) {
            if (!TextUtils.isEmpty(next)) {
                arrayList.add(next);
            }
        }
        if (arrayList.isEmpty()) {
            return null;
        }
        int i = 0;
        if (arrayList.size() == 1) {
            // With a single server no pool thread is used; the query runs on the caller.
            return queryWithContext((String) arrayList.get(0), str);
        }
        CompletionService completionService = new ExecutorCompletionService(EXECUTOR);
        ArrayList arrayList2 = new ArrayList();
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            arrayList2.add(completionService.submit(new QueryTask((String) it2.next(), str, this.dnsQuery, lookupContext)));
        }
        try {
            int size = arrayList2.size();
            // Takes exactly one completion per submitted task, returning the first result with
            // addresses, or null if every server gave none.
            while (i < size) {
                DohLookupResult firstSuccessful = firstSuccessful(completionService.take(), arrayList2);
                if (firstSuccessful != null) {
                    return firstSuccessful;
                }
                i++;
            }
            return null;
        } catch (Throwable th) {
            AkeyChatUtils.logException(th);
            return null;
        }
    }

    private static DohLookupResult firstSuccessful(Future future, ArrayList list) throws InterruptedException, ExecutionException {
        DohLookupResult result = (DohLookupResult) future.get();
        if (result == null || !result.hasAddresses()) {
            return null;
        }
        // The first server with addresses wins; the other queries are no longer needed.
        Iterator it2 = list.iterator();
        while (it2.hasNext()) {
            Future future2 = (Future) it2.next();
            if (future2 != future) {
                // cancel(true) interrupts the threads still waiting on their servers.
                future2.cancel(true);
            }
        }
        return result;
    }

    private DohLookupResult queryWithContext(String dnsServer, String hostname) {
        return queryServer(this.dnsQuery, dnsServer, hostname, (LookupContext) LOOKUP_CONTEXT_HOLDER.get());
    }

    /**
     * Both an exception and an empty answer return null after being logged. A result is rewrapped
     * so serverUrl is always the server actually asked.
     */
    private static DohLookupResult queryServer(DnsQuery dnsQuery, String dnsServer, String hostname, LookupContext lookupContext) {
        long currentTimeMillis = System.currentTimeMillis();
        logInfo(lookupContext, "query start, hostname=" + hostname + ", server=" + dnsServer);
        try {
            DohLookupResult query = dnsQuery.query(dnsServer, hostname);
            long currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
            if (query != null && query.hasAddresses()) {
                DohLookupResult result = new DohLookupResult(query.addresses, query.ttlSeconds, dnsServer);
                logInfo(lookupContext, "query success, hostname=" + hostname + ", server=" + dnsServer + ", ips=" + joinAddresses(result.addresses) + ", durationMs=" + currentTimeMillis2);
                return result;
            }
            logWarn(lookupContext, "query empty, hostname=" + hostname + ", server=" + dnsServer + ", durationMs=" + currentTimeMillis2);
            return null;
        } catch (Throwable th) {
            logWarn(lookupContext, "query failed, hostname=" + hostname + ", server=" + dnsServer + ", durationMs=" + (System.currentTimeMillis() - currentTimeMillis) + ", error=" + th.getClass().getSimpleName() + ", msg=" + emptyIfNull(th.getMessage()));
            AkeyChatUtils.logException(th);
            return null;
        }
    }

    /**
     * Its OkHttpClient resolves the DoH server hosts through SYSTEM, so reaching a DoH server
     * never depends on DoH itself.
     */
    private static final class DohQueryClient implements DnsQuery {
        private final ConcurrentHashMap clientCache = new ConcurrentHashMap();
        private final OkHttpClient client;
        private final DohConfig config;

        DohQueryClient(DohConfig config) {
            this.config = config;
            // Each DoH request is limited to 5 s connect plus 5 s read.
            this.client = new OkHttpClient.Builder().connectionPool(DohDns.CONNECTION_POOL).dns(SYSTEM).connectTimeout(5L, TimeUnit.SECONDS).readTimeout(5L, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
        }

        public DohLookupResult query(String str, String hostname) throws IOException {
            List filterIpv4 = DohDns.filterIpv4Addresses(getOrCreateResolver(str).lookup(hostname));
            if (filterIpv4.isEmpty()) {
                return null;
            }
            // The cache TTL comes from the config, not from the DNS answer.
            return new DohLookupResult(filterIpv4, DohDns.cacheTtlSeconds(this.config), str);
        }

        /**
         * One resolver per server URL. A race may build two, but putIfAbsent keeps the first and
         * every caller gets that one.
         */
        private Dns getOrCreateResolver(String str) throws IOException {
            Dns cached = (Dns) this.clientCache.get(str);
            if (cached != null) {
                return cached;
            }
            Dns createDohResolver = createDohResolver(str);
            Dns existing = (Dns) this.clientCache.putIfAbsent(str, createDohResolver);
            return existing != null ? existing : createDohResolver;
        }

        private Dns createDohResolver(String str) throws IOException {
            HttpUrl parse = HttpUrl.parse(str);
            if (parse != null) {
                return new DohResolver.Builder().client(this.client).url(parse).build();
            }
            // An unparsable server URL surfaces as IOException, which queryServer logs and turns
            // into null.
            throw new IOException("Invalid DoH server url: " + str);
        }
    }

    private static final class DefaultDohConfig implements DohConfig {
        private DefaultDohConfig() {
        }

        public boolean isDoHEnabled() {
            return AppConfig.INSTANCE.canUseConfiguredDoH();
        }

        public List<String> getDoHServers() {
            return AppConfig.INSTANCE.doHServers();
        }

        public long getDoHCacheTtlSeconds() {
            return AppConfig.INSTANCE.doHCacheTtlSeconds();
        }
    }

    /**
     * Runs one server query on a pool thread with the caller's context installed for logging. The
     * context is removed afterwards because pool threads are reused.
     */
    private static final class QueryTask implements Callable {
        private final LookupContext context;
        private final String dnsServer;
        private final String hostname;
        private final DnsQuery query;

        private QueryTask(String dnsServer, String hostname, DnsQuery query, LookupContext lookupContext) {
            this.dnsServer = dnsServer;
            this.hostname = hostname;
            this.query = query;
            this.context = lookupContext;
        }

        public DohLookupResult call() {
            try {
                setLookupContext(this.context);
                return queryServer(this.query, this.dnsServer, this.hostname, this.context);
            } finally {
                clearLookupContext();
            }
        }
    }

    private static final class CacheEntry {
        final List addresses;
        final long expiresAtMillis;
        final String serverUrl;

        CacheEntry(List list, long j, String str) {
            this.addresses = list;
            this.serverUrl = DohDns.nonNull(str);
            // TTL seconds to an absolute deadline: a TTL of 30 expires 30000 ms after creation; 0
            // or negative counts as 1 s.
            this.expiresAtMillis = System.currentTimeMillis() + (Math.max(1L, j) * 1000);
        }

        boolean isExpired() {
            return System.currentTimeMillis() >= this.expiresAtMillis;
        }
    }

    static final class LookupContext {
        final String currentUrl;
        final String logKey;
        final String originalUrl;
        final String requestHost;
        final int retryType;
        final String step;

        LookupContext(String str, String str2, int retryType, String str3, String str4, String requestHost) {
            this.logKey = str;
            this.step = str2;
            this.retryType = retryType;
            this.currentUrl = str3;
            this.originalUrl = str4;
            this.requestHost = requestHost;
        }
    }

    /**
     * 30 s is used when the config is null, returns a non-positive value, or throws.
     */
    private static long cacheTtlSeconds(DohConfig config) {
        if (config == null) {
            return 30;
        }
        try {
            long doHCacheTtlSeconds = config.getDoHCacheTtlSeconds();
            return doHCacheTtlSeconds > 0 ? doHCacheTtlSeconds : 30;
        } catch (Throwable unused) {
            return 30;
        }
    }
}
