/*
 * Keeps a per-provider copy on disk of a captcha page and two scripts, downloaded from URLs in
 * AppConfig and checked against SHA-256 hashes before they are kept. prepareForLoad chooses
 * between this local copy and the page URL from the server. In local mode it calls
 * prefetchIfNeeded, which queues a download on a background thread when the stored version differs
 * from the config version or a file is missing. A download fills a sibling "_tmp" directory, which
 * replaces the cache directory only after all three files pass their hash checks, and only then is
 * the version written to SharedPreferences. openCachedFile serves a file only when the stored
 * version, the config version and a complete cache all agree.
 */
package app.captcha

import im.utils.Log
import android.content.Context
import app.config.AppConfig
import app.config.AppConfig.CaptchaHtmlProviderConfig
import app.config.AppConfig.CaptchaHtmlResource
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request

object CaptchaHtmlResourceManager {
    /**
     * There is one worker thread, so queued downloads run one after another and never write the
     * shared temp directory at the same time.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Each download gets 15 seconds to connect and 15 seconds between reads.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Runs its checks in order and returns null on the first miss, logging the reason. For
     * example, "js/AKCBridge.js" resolves to filesDir/captcha/<lowercased
     * provider>/js/AKCBridge.js.
     */
    fun openCachedFile(context: Context, provider: String, relativePath: String): File? {
        val config = AppConfig.captchaHtmlProviderConfig(provider)
        if (config == null) {
            Log.d("CaptchaHtmlResourceManager", "cache miss provider=$provider path=$relativePath reason=no_html_config")
            return null
        }
        val appContext = context.applicationContext
        val localVersion = getStoredVersion(appContext, provider)
        if (localVersion == null) {
            Log.d("CaptchaHtmlResourceManager", "cache miss provider=$provider path=$relativePath reason=no_local_version configVersion=${config.version}")
            return null
        }
        // The config version decides. Files left from an older version are not served once the
        // config changes, even when all of them exist.
        if (config.version != localVersion) {
            Log.d("CaptchaHtmlResourceManager", "cache miss provider=$provider path=$relativePath reason=version_mismatch local=$localVersion config=${config.version}")
            return null
        }
        if (!isCacheReady(appContext, provider)) {
            Log.d("CaptchaHtmlResourceManager", "cache miss provider=$provider path=$relativePath reason=cache_incomplete version=$localVersion")
            return null
        }
        // A blank path would resolve to the cache directory itself.
        if (relativePath.isBlank()) {
            Log.d("CaptchaHtmlResourceManager", "cache miss provider=$provider reason=empty_path")
            return null
        }
        val cacheDir = getCacheDir(appContext, provider)
        val file = File(cacheDir, relativePath)
        // Comparing canonical paths rejects inputs such as "../x" that climb out of the cache. The
        // added separator also rejects a sibling such as "recaptcha_tmp", whose path starts with
        // the text "recaptcha".
        if (!file.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
            Log.d("CaptchaHtmlResourceManager", "cache miss provider=$provider path=$relativePath reason=outside_cache_dir")
            return null
        }
        // Covers both a missing path and a path that names a directory.
        if (!file.isFile) {
            Log.d("CaptchaHtmlResourceManager", "cache miss provider=$provider path=$relativePath reason=file_missing file=${file.absolutePath}")
            return null
        }
        Log.d("CaptchaHtmlResourceManager", "cache hit provider=$provider path=$relativePath version=$localVersion file=${file.absolutePath}")
        return file
    }

    /**
     * The checks run on the caller's thread, and only the download goes to the executor, so this
     * returns at once.
     */
    fun prefetchIfNeeded(context: Context, provider: String) {
        val config = AppConfig.captchaHtmlProviderConfig(provider)
        if (config == null) {
            Log.d("CaptchaHtmlResourceManager", "prefetch skip provider=$provider reason=no_html_config")
            return
        }
        val appContext = context.applicationContext
        val localVersion = getStoredVersion(appContext, provider)
        val cacheReady = isCacheReady(appContext, provider)
        if (config.version == localVersion && cacheReady) {
            Log.d("CaptchaHtmlResourceManager", "prefetch skip provider=$provider reason=cache_ready version=${config.version} dir=${getCacheDir(appContext, provider).absolutePath}")
            return
        }
        // The first matching case wins, so a missing local version is reported even when the files
        // are also incomplete. The reason is used only in the log.
        val reason = when {
            localVersion == null -> "no_local_version"
            config.version != localVersion -> "version_changed local=$localVersion remote=${config.version}"
            !cacheReady -> "cache_incomplete local=$localVersion"
            else -> "unknown"
        }
        Log.d("CaptchaHtmlResourceManager", "prefetch start provider=$provider reason=$reason pageUrl=${config.page.url} version=${config.version}")
        // Captures the application context, so the queued task does not hold the caller's context.
        executor.execute {
            prefetchSafely(appContext, provider, config)
        }
    }

    /**
     * 集中处理“远程 page 下载”与“本地 page_file 加载”策略。
     * - captchaLocalLoad 开启：预下载并返回本地虚拟页 URL（预下载后的 page_file）
     * - captchaLocalLoad 关闭：跳过下载，直接返回后端下发的 page 地址
     */
    fun prepareForLoad(context: Context, provider: String, serverPageUrl: String): String {
        val config = AppConfig.captchaHtmlProviderConfig(provider)
        if (AppConfig.captchaLocalLoad()) {
            Log.d(
                "CaptchaHtmlResourceManager",
                "load strategy provider=$provider mode=local htmlConfigVersion=${config?.version ?: "(none)"} htmlConfigPageUrl=${config?.page?.url ?: "(none)"}"
            )
            // 仅在启用本地加载时触发预下载/缓存。
            prefetchIfNeeded(context, provider)
            // Returns the virtual URL right away. Any download started above continues in the
            // background.
            return CaptchaPageHelper.buildVirtualPageUrl(provider)
        }
        return resolveRemotePageUrl(provider, serverPageUrl)
    }

    /**
     * Only trims whitespace; a blank input comes back empty.
     */
    internal fun resolveRemotePageUrl(provider: String, serverPageUrl: String): String {
        val normalizedPageUrl = serverPageUrl.trim()
        Log.d(
            "CaptchaHtmlResourceManager",
            "load strategy provider=$provider mode=remote source=server_page_url download=skipped reason=local_load_disabled serverPageUrl=${normalizedPageUrl.ifBlank { "(empty)" }} pageUrl=$normalizedPageUrl"
        )
        return normalizedPageUrl
    }

    /**
     * Exceptions are logged and not rethrown. Promotion and saveVersion come after every download
     * step, so a failure leaves the existing cache and stored version as they were.
     */
    private fun prefetchSafely(context: Context, provider: String, config: CaptchaHtmlProviderConfig) {
        runCatching {
            downloadProvider(context, provider, config)
        }.onFailure {
            Log.w("CaptchaHtmlResourceManager", "prefetch failed provider=$provider: ${it.message}")
        }
    }

    private fun downloadProvider(context: Context, provider: String, config: CaptchaHtmlProviderConfig) {
        val targetDir = getCacheDir(context, provider)
        // For example, the temp directory for captcha/recaptcha is captcha/recaptcha_tmp.
        val tempDir = File(targetDir.parentFile, targetDir.name + "_tmp")
        Log.d("CaptchaHtmlResourceManager", "download start provider=$provider version=${config.version} tempDir=${tempDir.absolutePath} targetDir=${targetDir.absolutePath}")
        // 先下载到 temp 目录，校验通过后再替换 targetDir。
        if (tempDir.exists()) {
            // Removes what a failed earlier run left behind, so no old file can pass the
            // completeness check below.
            tempDir.deleteRecursively()
        }
        tempDir.mkdirs()

        val htmlFileName = getPageFileName(provider)
        // A hash mismatch or HTTP error throws here, and the remaining resources are not fetched.
        downloadResource(provider, "page", config.page, File(tempDir, htmlFileName))
        downloadResource(provider, "AKCBridge", config.bridge, File(tempDir, "js/AKCBridge.js"))
        downloadResource(provider, "qwebchannel", config.qwebChannel, File(tempDir, "js/qwebchannel.js"))

        if (!hasRequiredFiles(tempDir, provider)) {
            tempDir.deleteRecursively()
            throw IllegalStateException("downloaded resources incomplete")
        }

        // The version is saved only after promotion. If the process stops between the two steps,
        // the old version remains, so the next prefetch sees a mismatch and downloads again.
        promoteTempDir(tempDir, targetDir)
        saveVersion(context, provider, config.version)
        Log.d("CaptchaHtmlResourceManager", "download success provider=$provider version=${config.version} dir=${targetDir.absolutePath}")
    }

    private fun isCacheReady(context: Context, provider: String): Boolean {
        return hasRequiredFiles(getCacheDir(context, provider), provider)
    }

    /**
     * The cache directory and the temp directory are checked against the same three files.
     */
    private fun hasRequiredFiles(dir: File, provider: String): Boolean {
        if (!dir.isDirectory) return false
        val pageFile = File(dir, getPageFileName(provider))
        val bridgeFile = File(dir, "js/AKCBridge.js")
        val qwebFile = File(dir, "js/qwebchannel.js")
        return pageFile.isFile && bridgeFile.isFile && qwebFile.isFile
    }

    /**
     * The comparison ignores case, so "ReCaptcha" maps to captcha_recaptcha.html. Every other
     * provider name maps to the turnstile file name.
     */
    private fun getPageFileName(provider: String): String {
        return if (provider.lowercase(Locale.ROOT) == "recaptcha") {
            "captcha_recaptcha.html"
        } else {
            "captcha_turnstile.html"
        }
    }

    private fun downloadResource(provider: String, name: String, resource: CaptchaHtmlResource, file: File) {
        Log.d("CaptchaHtmlResourceManager", "download resource provider=$provider name=$name url=${resource.url}")
        val bytes = downloadBytes(resource.url)
        val sha = sha256Hex(bytes)
        // Case is ignored, so a hash written in uppercase hex in the config still matches.
        if (!sha.equals(resource.sha256, ignoreCase = true)) {
            Log.w(
                "CaptchaHtmlResourceManager",
                "sha256 mismatch provider=$provider name=$name url=${resource.url} expected=${resource.sha256} actual=$sha"
            )
            throw IllegalStateException("sha256 mismatch url=${resource.url} expected=${resource.sha256} actual=$sha")
        }
        // 先写临时文件再 rename。
        writeFileAtomically(file, bytes)
        Log.d("CaptchaHtmlResourceManager", "resource saved provider=$provider name=$name sha256=$sha size=${bytes.size} file=${file.absolutePath}")
    }

    // 先写 .tmp，再 rename；rename 失败则 copy 覆盖。
    private fun writeFileAtomically(file: File, bytes: ByteArray) {
        val parent = file.parentFile
        parent?.mkdirs()
        // The .tmp file sits in the same directory as the target.
        val tmp = File(parent, file.name + ".tmp")
        tmp.outputStream().use { it.write(bytes) }
        if (file.exists()) {
            // If the old file cannot be removed, the tmp file is deleted and the exception stops
            // the whole download.
            if (!file.delete()) {
                tmp.delete()
                throw IllegalStateException("failed to replace ${file.absolutePath}")
            }
        }
        if (!tmp.renameTo(file)) {
            // When rename fails, copying with overwrite gives the same result, and the tmp file is
            // then removed.
            tmp.copyTo(file, overwrite = true)
            tmp.delete()
        }
    }

    private fun promoteTempDir(tempDir: File, targetDir: File) {
        // The old cache is deleted first, so no file from a previous version is left among the new
        // ones.
        if (targetDir.exists()) {
            targetDir.deleteRecursively()
        }
        if (!tempDir.renameTo(targetDir)) {
            tempDir.copyRecursively(targetDir, true)
            tempDir.deleteRecursively()
        }
        Log.d("CaptchaHtmlResourceManager", "promote tempDir=${tempDir.absolutePath} -> targetDir=${targetDir.absolutePath}")
    }

    private fun getCacheDir(context: Context, provider: String): File {
        // The provider is lowercased, so names differing only in case share one directory, just as
        // they share the preferences key.
        return File(context.filesDir, "captcha/${provider.lowercase(Locale.ROOT)}")
    }

    /**
     * Throws on a blank URL, a non-2xx status or a missing body. `use` closes the response in
     * every case.
     */
    private fun downloadBytes(url: String): ByteArray {
        if (url.isBlank()) {
            throw IllegalArgumentException("empty download url")
        }
        val request = Request.Builder().url(url).build()
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IllegalStateException("download failed url=$url code=${response.code()}")
            }
            val body = response.body() ?: throw IllegalStateException("empty body url=$url")
            return body.bytes()
        }
    }

    private fun sha256Hex(bytes: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
        // Each byte becomes two lowercase hex digits, giving a 64-character string.
        return digest.joinToString("") { "%02x".format(it) }
    }

    private fun saveVersion(context: Context, provider: String, version: String?) {
        // The key is "version_" plus the lowercased provider, matching the key that
        // getStoredVersion reads.
        context.getSharedPreferences("captcha_html_resources", Context.MODE_PRIVATE)
            .edit()
            .putString("version_${provider.lowercase(Locale.ROOT)}", version)
            .apply()
        Log.d("CaptchaHtmlResourceManager", "version stored provider=$provider version=$version")
    }

    private fun getStoredVersion(context: Context, provider: String): String? {
        return context.getSharedPreferences("captcha_html_resources", Context.MODE_PRIVATE)
            .getString("version_${provider.lowercase(Locale.ROOT)}", null)
            ?.takeIf { it.isNotBlank() }
    }
}
