/*
 * Resolves hostnames for OkHttp through DNS-over-HTTPS servers, and uses the fallback resolver
 * whenever a lookup is bypassed or finds no address. lookup checks the bypass cases, then a
 * per-instance TTL cache, then lookupDeduplicated, which lets concurrent callers for one hostname
 * share a single FutureTask. That task queries the configured servers, in parallel on a shared
 * pool when there are several, takes the first answer with addresses and caches it. Two
 * thread-locals carry state around a request: a caller-set LookupContext that tags logs and names
 * the expected host, and the DohResult of the last DoH-path lookup, which takeLookupLog reads
 * once.
 */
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

final class DohDns implements Dns {
    /**
     * Shared by every DohQueryClient; keeps at most 2 idle connections, each for up to 10 seconds.
     */
    private static final ConnectionPool CONNECTION_POOL = new ConnectionPool(2, 10000L, TimeUnit.MILLISECONDS);
    /**
     * Runs the per-server queries when more than one server is configured; shared by all
     * instances, it creates threads on demand and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Per-thread DohResult of the last lookup that reached the cache or the DoH servers; bypassed
     * lookups leave it empty because lookup clears it first.
     */
    private static final ThreadLocal LOOKUP_LOG_HOLDER = new ThreadLocal();
    /**
     * Per-thread LookupContext set by the caller; QueryTask copies it into pool threads, which
     * cannot see the caller's thread-locals.
     */
    private static final ThreadLocal LOOKUP_CONTEXT_HOLDER = new ThreadLocal();
    private final DohConfig config;
    private final DnsQuery dnsQuery;
    private final Dns fallbackDns;
    /**
     * Maps a hostname to its CacheEntry; an expired entry stays until a later lookup of the same
     * hostname removes it.
     */
    private final Map cache = new ConcurrentHashMap();
    /**
     * Maps a hostname to the Future of the lookup now running for it; only the owning thread
     * removes the entry, once it finishes.
     */
    private final ConcurrentHashMap inFlightLookups = new ConcurrentHashMap();

    /**
     * A null result or one without addresses counts as no answer; thrown exceptions are caught and
     * logged by queryServer.
     */
    interface DnsQuery {
        DohLookupResult query(String dnsServer, String hostname) throws IOException;
    }

    interface DohConfig {
        long getDoHCacheTtlSeconds();

        List<String> getDoHServers();

        boolean isDoHEnabled();
    }

    /**
     * The constructor normalizes its input: null addresses become an empty list, a TTL below 1
     * becomes 1 (0 and -5 both give 1), and a null server URL becomes "".
     */
    static final class DohLookupResult {
        final List addresses;
        final String serverUrl;
        final long ttlSeconds;

        DohLookupResult(List addresses, long ttlSeconds, String serverUrl) {
            this.addresses = addresses == null ? Collections.emptyList() : addresses;
            this.ttlSeconds = Math.max(1L, ttlSeconds);
            this.serverUrl = DohDns.nonNull(serverUrl);
        }

        boolean hasAddresses() {
            return this.addresses != null && !this.addresses.isEmpty();
        }

        public String toString() {
            return "DoHLookupResult{addresses=" + this.addresses + ", ttlSeconds=" + this.ttlSeconds + ", serverUrl='" + this.serverUrl + "'}";
        }
    }

    /**
     * Outcome record kept in the per-thread log; negative durations are clamped to 0 and null
     * strings become "", so readers need no null checks.
     */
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

        DohResult(boolean dohEnabled, boolean resolved, long durationMs, String hostname, String serverUrl, String resolvedIps, String errorReason, boolean fallbackUsed, boolean cacheHit) {
            this.dohEnabled = dohEnabled;
            this.resolved = resolved;
            this.durationMs = Math.max(0L, durationMs);
            this.hostname = DohDns.nonNull(hostname);
            this.serverUrl = DohDns.nonNull(serverUrl);
            this.resolvedIps = DohDns.nonNull(resolvedIps);
            this.errorReason = DohDns.nonNull(errorReason);
            this.fallbackUsed = fallbackUsed;
            this.cacheHit = cacheHit;
        }
    }

    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Drops any earlier outcome so that a bypass below leaves takeLookupLog returning null
        // instead of a stale result.
        LOOKUP_LOG_HOLDER.remove();
        LookupContext lookupContext = (LookupContext) LOOKUP_CONTEXT_HOLDER.get();
        if (TextUtils.isEmpty(hostname)) {
            logInfo(lookupContext, "lookup bypass, reason=empty_host");
            return this.fallbackDns.lookup(hostname);
        }
        // IP literals need no DNS query. A context whose request host differs from hostname, say
        // requestHost "a.example" while resolving "b.example", also sends the lookup to the
        // fallback; both checks come before the cache, so such hosts never read it.
        boolean ipLiteral = isIpLiteral(hostname);
        boolean hostMismatch = lookupContext != null && !TextUtils.isEmpty(lookupContext.requestHost) && !TextUtils.equals(lookupContext.requestHost, hostname);
        if (ipLiteral) {
            logInfo(lookupContext, "lookup bypass, reason=ip_literal, hostname=" + hostname);
            return this.fallbackDns.lookup(hostname);
        }
        if (hostMismatch) {
            logInfo(lookupContext, "lookup bypass, reason=host_mismatch, hostname=" + hostname + ", requestHost=" + lookupContext.requestHost);
            return this.fallbackDns.lookup(hostname);
        }
        // The cache is read before the enabled check, so entries stored while DoH was on are still
        // served after it is turned off, until they expire.
        CacheEntry cacheEntry = (CacheEntry) this.cache.get(hostname);
        if (cacheEntry != null) {
            if (!cacheEntry.isExpired()) {
                String ips = joinAddresses(cacheEntry.addresses);
                logInfo(lookupContext, "lookup cache hit, hostname=" + hostname + ", ips=" + ips);
                LOOKUP_LOG_HOLDER.set(new DohResult(true, true, 0L, hostname, cacheEntry.serverUrl, ips, "", false, true));
                return cacheEntry.addresses;
            }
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
        // The duration includes any time spent waiting on another thread's in-flight lookup of the
        // same hostname.
        long startMillis = System.currentTimeMillis();
        DohLookupResult result = lookupDeduplicated(hostname, dohServers);
        long durationMs = Math.max(0L, System.currentTimeMillis() - startMillis);
        if (result != null && result.hasAddresses()) {
            String ips = joinAddresses(result.addresses);
            logInfo(lookupContext, "lookup success, hostname=" + hostname + ", server=" + emptyIfNull(result.serverUrl) + ", ips=" + ips + ", durationMs=" + durationMs);
            LOOKUP_LOG_HOLDER.set(new DohResult(true, true, durationMs, hostname, result.serverUrl, ips, "", false, false));
            return result.addresses;
        }
        // Both no answer and a thrown shared lookup land here, recorded with fallbackUsed true
        // before the fallback resolver runs; that resolver may still throw UnknownHostException.
        logWarn(lookupContext, "lookup failed, hostname=" + hostname + ", durationMs=" + durationMs + ", fallback=system_dns");
        LOOKUP_LOG_HOLDER.set(new DohResult(true, false, durationMs, hostname, "", "", "lookup_failed", true, false));
        return this.fallbackDns.lookup(hostname);
    }

    static String nonNull(String value) {
        return emptyIfNull(value);
    }

    static List filterIpv4Addresses(List addresses) {
        return filterIpv4(addresses);
    }

    DohDns() {
        this(new DefaultDohConfig(), null, SYSTEM);
    }

    /**
     * A null dnsQuery means a DohQueryClient over config and a null fallback means Dns.SYSTEM; a
     * null config is accepted, since lookup then treats DoH as disabled.
     */
    DohDns(DohConfig config, DnsQuery dnsQuery, Dns fallbackDns) {
        this.config = config;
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
     * Reads and clears in one step, so a second call on the same thread returns null until another
     * lookup runs.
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

    /**
     * Clears both thread-locals; threads are reused, so a context left set would tag and filter
     * unrelated later lookups on this thread.
     */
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
     * Keeps only addresses whose raw form is 4 bytes, so IPv6 addresses (16 bytes) and null
     * entries are dropped; null or empty input returns Collections.emptyList(), never null.
     */
    private static List filterIpv4(List addresses) {
        if (addresses != null && !addresses.isEmpty()) {
            ArrayList ipv4Addresses = new ArrayList();
            for (Object next : addresses) {
                if (next != null && ((InetAddress) next).getAddress() != null && ((InetAddress) next).getAddress().length == 4) {
                    ipv4Addresses.add((InetAddress) next);
                }
            }
            return ipv4Addresses;
        } else {
            return Collections.emptyList();
        }
    }

    private static String joinAddresses(List addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object next : addresses) {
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

    private static boolean isIpLiteral(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        return host.matches("^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}$") || (host.contains(":") && !host.contains("/"));
    }

    private static void logInfo(LookupContext lookupContext, String message) {
        Log.i("DoHDnsResolver", buildLogPrefix(lookupContext) + message);
    }

    private static void logWarn(LookupContext lookupContext, String message) {
        Log.w("DoHDnsResolver", buildLogPrefix(lookupContext) + message);
    }

    private static String buildLogPrefix(LookupContext lookupContext) {
        if (lookupContext == null) {
            return "";
        }
        return "logKey=" + emptyIfNull(lookupContext.logKey) + ", step=" + emptyIfNull(lookupContext.step) + ", retryType=" + lookupContext.retryType + ", requestHost=" + emptyIfNull(lookupContext.requestHost) + ", currentUrl=" + emptyIfNull(lookupContext.currentUrl) + ", originalUrl=" + emptyIfNull(lookupContext.originalUrl) + " | ";
    }

    private static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Every call builds a FutureTask, but only the thread whose putIfAbsent succeeds owns it and
     * runs it on its own thread; later callers for the hostname block on the owner's Future, so
     * the servers are queried once and the owner's context tags the logs. FutureTask.run keeps the
     * task's exception and get rethrows it as ExecutionException. The owner removes the entry on
     * success and failure alike, so the next lookup starts fresh.
     */
    private DohLookupResult lookupDeduplicated(String hostname, List dohServers) {
        FutureTask futureTask = new FutureTask(() -> resolveAndCache(hostname, dohServers));
        Future future = (Future) this.inFlightLookups.putIfAbsent(hostname, futureTask);
        boolean ownsLookup = future == null;
        if (ownsLookup) {
            future = futureTask;
        }
        if (ownsLookup) {
            futureTask.run();
        }
        DohLookupResult result;
        try {
            result = (DohLookupResult) future.get();
        } catch (Throwable th) {
            try {
                // Restores the interrupt status, then logs and returns null so lookup falls back
                // to the other resolver.
                if (th instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                AkeyChatUtils.logException(th);
                return null;
            } finally {
                if (ownsLookup) {
                    this.inFlightLookups.remove(hostname);
                }
            }
        }
        if (ownsLookup) {
            this.inFlightLookups.remove(hostname);
        }
        return result;
    }

    /**
     * Only answers with addresses are cached, so a hostname that failed is queried again on its
     * next lookup.
     */
    private DohLookupResult resolveAndCache(String hostname, List dohServers) {
        DohLookupResult result = queryConcurrently(hostname, dohServers);
        if (result != null && result.hasAddresses()) {
            // With DohQueryClient this TTL is the configured cache TTL, not one taken from the DNS
            // answer.
            this.cache.put(hostname, new CacheEntry(result.addresses, result.ttlSeconds, result.serverUrl));
        }
        return result;
    }

    /**
     * Blank server strings are skipped; none left gives null, and a single server is queried on
     * the calling thread without the pool. With several, each gets a QueryTask on the shared pool
     * and results are taken in completion order: if server A is slow and B answers first with
     * addresses, B's result is returned and A is cancelled. If every answer is empty, or waiting
     * throws, the result is null.
     */
    private DohLookupResult queryConcurrently(String hostname, List dohServers) {
        LookupContext lookupContext = (LookupContext) LOOKUP_CONTEXT_HOLDER.get();
        ArrayList servers = new ArrayList();
        for (String next : (List<String>) dohServers) {
            if (!TextUtils.isEmpty(next)) {
                servers.add(next);
            }
        }
        if (servers.isEmpty()) {
            return null;
        }
        int i = 0;
        if (servers.size() == 1) {
            return queryWithContext((String) servers.get(0), hostname);
        }
        CompletionService completionService = new ExecutorCompletionService(EXECUTOR);
        ArrayList futures = new ArrayList();
        Iterator it2 = servers.iterator();
        while (it2.hasNext()) {
            futures.add(completionService.submit(new QueryTask((String) it2.next(), hostname, this.dnsQuery, lookupContext)));
        }
        try {
            int size = futures.size();
            while (i < size) {
                DohLookupResult result = firstSuccessful(completionService.take(), futures);
                if (result != null) {
                    return result;
                }
                i++;
            }
            return null;
        } catch (Throwable th) {
            AkeyChatUtils.logException(th);
            return null;
        }
    }

    private static DohLookupResult firstSuccessful(Future future, ArrayList futures) throws InterruptedException, ExecutionException {
        // The future came from completionService.take, so it is already done and get does not
        // block.
        DohLookupResult result = (DohLookupResult) future.get();
        if (result == null || !result.hasAddresses()) {
            return null;
        }
        // The first server with addresses wins; the other queries are no longer needed.
        Iterator it2 = futures.iterator();
        while (it2.hasNext()) {
            Future other = (Future) it2.next();
            if (other != future) {
                other.cancel(true);
            }
        }
        return result;
    }

    private DohLookupResult queryWithContext(String dnsServer, String hostname) {
        return queryServer(this.dnsQuery, dnsServer, hostname, (LookupContext) LOOKUP_CONTEXT_HOLDER.get());
    }

    /**
     * Never throws: errors of any kind are logged and become null. A successful answer is rebuilt
     * with dnsServer as its server URL, whatever URL the answer carried.
     */
    private static DohLookupResult queryServer(DnsQuery dnsQuery, String dnsServer, String hostname, LookupContext lookupContext) {
        long startMillis = System.currentTimeMillis();
        logInfo(lookupContext, "query start, hostname=" + hostname + ", server=" + dnsServer);
        try {
            DohLookupResult answer = dnsQuery.query(dnsServer, hostname);
            long durationMs = System.currentTimeMillis() - startMillis;
            if (answer != null && answer.hasAddresses()) {
                DohLookupResult result = new DohLookupResult(answer.addresses, answer.ttlSeconds, dnsServer);
                logInfo(lookupContext, "query success, hostname=" + hostname + ", server=" + dnsServer + ", ips=" + joinAddresses(result.addresses) + ", durationMs=" + durationMs);
                return result;
            }
            logWarn(lookupContext, "query empty, hostname=" + hostname + ", server=" + dnsServer + ", durationMs=" + durationMs);
            return null;
        } catch (Throwable th) {
            logWarn(lookupContext, "query failed, hostname=" + hostname + ", server=" + dnsServer + ", durationMs=" + (System.currentTimeMillis() - startMillis) + ", error=" + th.getClass().getSimpleName() + ", msg=" + emptyIfNull(th.getMessage()));
            AkeyChatUtils.logException(th);
            return null;
        }
    }

    /**
     * One OkHttpClient, with 5-second connect and read timeouts, the shared connection pool and
     * the system resolver for its own connections, serves every per-server resolver.
     */
    private static final class DohQueryClient implements DnsQuery {
        private final ConcurrentHashMap clientCache = new ConcurrentHashMap();
        private final OkHttpClient client;
        private final DohConfig config;

        DohQueryClient(DohConfig config) {
            this.config = config;
            this.client = new OkHttpClient.Builder().connectionPool(DohDns.CONNECTION_POOL).dns(SYSTEM).connectTimeout(5L, TimeUnit.SECONDS).readTimeout(5L, TimeUnit.SECONDS).retryOnConnectionFailure(true).build();
        }

        public DohLookupResult query(String dnsServer, String hostname) throws IOException {
            // IPv6 answers are filtered out and the TTL comes from the config, not the response;
            // an empty IPv4 list returns null.
            List addresses = DohDns.filterIpv4Addresses(getOrCreateResolver(dnsServer).lookup(hostname));
            if (addresses.isEmpty()) {
                return null;
            }
            return new DohLookupResult(addresses, DohDns.cacheTtlSeconds(this.config), dnsServer);
        }

        /**
         * Two threads may both build a resolver for one URL; putIfAbsent keeps the first one
         * stored, so callers share one resolver per URL. An unparsable URL throws IOException and
         * nothing is cached, so it fails again on every query.
         */
        private Dns getOrCreateResolver(String serverUrl) throws IOException {
            Dns cached = (Dns) this.clientCache.get(serverUrl);
            if (cached != null) {
                return cached;
            }
            Dns created = createDohResolver(serverUrl);
            Dns existing = (Dns) this.clientCache.putIfAbsent(serverUrl, created);
            return existing != null ? existing : created;
        }

        private Dns createDohResolver(String serverUrl) throws IOException {
            HttpUrl url = HttpUrl.parse(serverUrl);
            if (url != null) {
                return new DohResolver.Builder().client(this.client).url(url).build();
            }
            throw new IOException("Invalid DoH server url: " + serverUrl);
        }
    }

    /**
     * Reads AppConfig on every call, so changes there apply from the next lookup.
     */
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
     * Runs one server query on a pool thread with the caller's context installed, and clears it
     * afterwards so the reused thread keeps none.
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

    /**
     * Expiry is fixed at creation with a TTL of at least 1 second: a 30-second TTL stored at 1000
     * ms expires at 31000 ms, and isExpired is true from that instant on.
     */
    private static final class CacheEntry {
        final List addresses;
        final long expiresAtMillis;
        final String serverUrl;

        CacheEntry(List addresses, long ttlSeconds, String serverUrl) {
            this.addresses = addresses;
            this.serverUrl = DohDns.nonNull(serverUrl);
            this.expiresAtMillis = System.currentTimeMillis() + (Math.max(1L, ttlSeconds) * 1000);
        }

        boolean isExpired() {
            return System.currentTimeMillis() >= this.expiresAtMillis;
        }
    }

    /**
     * Every field only feeds the log prefix except requestHost, which lookup also compares with
     * the hostname being resolved.
     */
    static final class LookupContext {
        final String currentUrl;
        final String logKey;
        final String originalUrl;
        final String requestHost;
        final int retryType;
        final String step;

        LookupContext(String logKey, String step, int retryType, String currentUrl, String originalUrl, String requestHost) {
            this.logKey = logKey;
            this.step = step;
            this.retryType = retryType;
            this.currentUrl = currentUrl;
            this.originalUrl = originalUrl;
            this.requestHost = requestHost;
        }
    }

    /**
     * Gives 30 seconds when config is null, its value is 0 or negative, or reading it throws: 0
     * gives 30, 120 gives 120.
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
