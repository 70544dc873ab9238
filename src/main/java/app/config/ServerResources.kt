/*
 * Loads string values from XML language files in app storage and serves them by key alongside the
 * inherited Resources. init and reInit resolve a file from the locale tag and version, parse the
 * main file and two siblings named by swapping its suffix, and merge them so later files override
 * earlier keys. reInitDiff merges only the third kind onto the current map. getServerString
 * returns null until a load has filled serverStrings.
 */
package app.config

import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import im.utils.FileUtil
import im.utils.Log
import android.content.Context
import android.content.res.Resources
import androidx.annotation.StringRes
import androidx.core.os.ConfigurationCompat
import com.alibaba.fastjson.JSON
import org.apache.commons.lang3.StringEscapeUtils
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringReader
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class ServerResources(baseResources: Resources,val context: Context) : Resources(
    baseResources.assets, baseResources.displayMetrics, baseResources.configuration
) {

    /**
     * Keyed by the name attribute of each <string> element; null means nothing has loaded, and
     * init clears it before reloading, so lookups return null until some layer parses.
     */
    var serverStrings: java.util.concurrent.ConcurrentHashMap<String, String>? = null

    fun getServerString(@StringRes fixId: Int): String? {
        if (serverStrings == null) return null
        // getResourceEntryName reduces the id to its bare entry name, e.g. R.string.ok becomes
        // "ok", the same key the XML files use; an unknown id throws Resources.NotFoundException.
        val resourceEntryName = getResourceEntryName(fixId)
        return serverStrings?.get(resourceEntryName)
    }

    fun getServerString(key: String): String? {
        if (serverStrings == null) return null
        return serverStrings?.get(key)
    }
    /**
     * Path of the main file last chosen by init or reInit; reInit compares the newly resolved file
     * with it to decide whether to reload.
     */
    var currentFilePath = ""

    /***
     * 默认文件不存在时，按语言查找可用的语言文件
     */
    private fun resolveLanguageFile(
        version: String,
        langTag: String,
        context: Context,
        defaultFilePath: String,
        endWith:String = FileUtil.langFileSuffixN
    ): String {
        // 1. 检查是否包含语言标识符
        if (langTag.contains("-")) {
            // Only reached for tags containing "-"; a tag like "en" or "" skips every fallback and
            // gets the default path back even when that file does not exist.
            val parts = langTag.split("-")
            val language = parts[0]

            // 默认文件存在时直接使用
            val defaultFile = File(defaultFilePath)
            val defaultFileAvailable = defaultFile.exists()

            if (defaultFileAvailable) {
                return defaultFile.absolutePath
            }

            // 2. 处理特殊逻辑：中文区分简繁体
            if ("zh" == language) {
                // parts[1] is the second subtag: "zh-CN", "zh-Hans" and "zh-Hans-CN" map to
                // zh-Hans, while "zh-TW" or "zh-Hant-HK" map to zh-Hant; the returned path is not
                // checked for existence.
                return if (parts[1].isEmpty() || "CN" == parts[1] || "Hans" == parts[1]) {
                    FileUtil.getLangResourceFilePathN("zh-Hans", context,version)
                } else {
                    FileUtil.getLangResourceFilePathN("zh-Hant", context,version)
                }
            } else {
                // 3. 查找以 endWith 结尾且包含版本号的文件
                val dir = File(context.filesDir, language)
                if (dir.exists() && dir.isDirectory) {
                    // Searches the language directory under filesDir, e.g. filesDir/fr for
                    // "fr-CA", for files whose name ends with the suffix and contains the version
                    // text.
                    val files = dir.listFiles { dir, name ->
                        matchesResourceFile(endWith, version, dir, name)
                    }

                    if (!files.isNullOrEmpty()) {
                        return files[0].absolutePath // 返回第一个找到的文件路径
                    }
                }
            }
        }

        // 4. 如果所有尝试都失败，返回默认文件路径
        return defaultFilePath
    }

    private fun matchesResourceFile(
        suffix: String,
        version: String,
        file: File,
        name: String
    ): Boolean = name.endsWith(suffix) && name.contains(version)

    /***
     * 获取对应的语言文件
     */
    fun init(locale: Locale?, version: String) {
        // Dropping the old map first means that if no layer parses, serverStrings stays null
        // instead of keeping strings from the previous locale.
        if (serverStrings != null) {
            serverStrings = null
        }

        val lanTag = locale?.toLanguageTag()
            ?: ConfigurationCompat.getLocales(getSystem().configuration).get(0)?.toLanguageTag() ?: ""

        // Turns underscores into hyphens so the split on "-" sees language and region, e.g.
        // "zh_TW" becomes "zh-TW".
        val parsedTag = lanTag.replace("_", "-")
        val defaultPath = FileUtil.getLangResourceFilePathN(parsedTag,context, version)
        val finalPath = resolveLanguageFile(version, parsedTag, context, defaultPath)

        Log.i("ServerResources", "jdoNewLan lanTag is $parsedTag,file:$finalPath,version:$version")
        currentFilePath = finalPath // 更新全局变量

        val map = parseStringsXmlFromAssets(finalPath)
        map?.let {
            val ckcs = ConcurrentHashMap<String, String>()
            ckcs.putAll(it)
            serverStrings = ckcs
        }

        val nFileSuffix = FileUtil.langFileSuffixN
        val oFileSuffix = FileUtil.langFileSuffixO
        // Layer two is the sibling found by replacing the N suffix with the O suffix in the path;
        // its keys override the main file's.
        val path2 = finalPath.replace(nFileSuffix, oFileSuffix)
        val map2 = parseStringsXmlFromAssets(path2)
        map2?.let {
            serverStrings = serverStrings ?: ConcurrentHashMap()
            serverStrings?.putAll(it)
        }

        val dFileSuffix = FileUtil.cachedUploadHost
        // Layer three uses FileUtil.cachedUploadHost as the replacement suffix and is merged last,
        // so its keys win over both earlier layers.
        val path3 = finalPath.replace(nFileSuffix, dFileSuffix)
        val map3 = parseStringsXmlFromAssets(path3)
        map3?.let {
            Log.debug("ServerResources", "diff:${JSON.toJSONString(it)}")
            serverStrings = serverStrings ?: ConcurrentHashMap()
            serverStrings?.putAll(it)
        }
    }

    /***
     *解析语言文件
     */
    @Throws(IOException::class, XmlPullParserException::class)
    fun parseStringsXml(xmlString: String): Map<String, String> {
        val resourceMap = mutableMapOf<String, String>()
        var currentKey: String? = null

        // 使用 XmlPullParserFactory 创建 XmlPullParser 实例
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()

        // 设置输入源
        parser.setInput(StringReader(xmlString))

        var eventType = parser.eventType
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    // 处理开始标签
                    if ("string" == parser.name) {
                        // 获取 name 属性
                        currentKey = parser.getAttributeValue(null, "name")
                    }
                }

                XmlPullParser.TEXT -> {
                    // 处理文本内容
                    if (currentKey != null) {
                        // Java escapes are decoded first, then HTML entities: parser text "a\nb"
                        // with a literal backslash becomes a real line break, and "&copy;"
                        // (written as &amp;copy; in the file) becomes ©.
                        val value =
                            StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeJava(parser.text))
                        resourceMap[currentKey] = value
                        // Clearing the key keeps only the first text chunk after the start tag, so
                        // <string name="a">x<b>y</b></string> yields "x"; a repeated name
                        // overwrites the earlier value.
                        currentKey = null // 重置 key
                    }
                }
            }
            // 继续读取下一个事件
            eventType = parser.next()
        }

        return resourceMap
    }

    /***
     * 获取String列表。
     */
    fun parseStringsXmlFromAssets(fileName: String): Map<String, String>? {
        Log.i("ServerResources", "parseStringsXmlFromAssets:$fileName")
        try {
            // Reads an absolute file path as UTF-8, not an asset; a missing file or malformed XML
            // lands in the catch and yields null, which callers treat as an absent layer.
            val inputStream = FileInputStream(File(fileName))
            val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8), 8192)
            val xmlString = reader.use { it.readText() }
            val map = parseStringsXml(xmlString)
            Log.i("ServerResources", "jdoNewLan parseStringsXmlFromAssets ${xmlString.length}****${map.size}")
            return map
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.i("ServerResources", "jdoNewLan parseStringsXmlFromAssets failed,file:$fileName,e:${e.message}")
        }
        return null
    }

    /***
     * 重新init
     */
    fun reInit(locale: Locale?) {
        val version = AppConfigManager.getInstance().bigVersion
        val lanTag = locale?.toLanguageTag()
            ?: ConfigurationCompat.getLocales(getSystem().configuration).get(0)?.toLanguageTag() ?: ""

        val parsedTag = lanTag.replace("_", "-")
        val defaultPath = FileUtil.getLangResourceFilePathN(parsedTag, context, version)
        val finalPath = resolveLanguageFile(version, parsedTag, context, defaultPath)

        Log.i("ServerResources", "reInit jdoNewLan lanTag is $parsedTag,file:$finalPath,currentFilePath:$currentFilePath")

        try {
            val fileOld = File(currentFilePath)
            val file = File(finalPath).takeIf { it.exists() } ?: return

            // Skips reloading when the old file exists with the same modification time and length;
            // when finalPath equals currentFilePath both objects name one file, so this always
            // returns.
            if (fileOld.exists() && fileOld.lastModified() == file.lastModified() && fileOld.length() == file.length()) {
                return
            }
        } catch (e: Throwable) {
            AkeyChatUtils.logException(e)
            return
        }

        currentFilePath = finalPath // 更新全局变量

        val map = parseStringsXmlFromAssets(finalPath)

        val nFileSuffix = FileUtil.langFileSuffixN
        val oFileSuffix = FileUtil.langFileSuffixO
        val map1 = parseStringsXmlFromAssets(finalPath.replace(nFileSuffix, oFileSuffix))

        val dFileSuffix = FileUtil.cachedUploadHost
        val map2 = parseStringsXmlFromAssets(finalPath.replace(nFileSuffix, dFileSuffix))

        map?.let {
            // A parsed main file replaces the map entirely; if it failed, the old map is kept and
            // the other two layers are merged on top of it.
            serverStrings = ConcurrentHashMap()
            serverStrings?.putAll(it)
        }

        map1?.let {
            serverStrings = serverStrings ?: ConcurrentHashMap()
            serverStrings?.putAll(it)
        }

        map2?.let {
            serverStrings = serverStrings ?: ConcurrentHashMap()
            serverStrings?.putAll(it)
        }
    }


    /***
     * 获取最新的diff个性化配置文件。
     *
     */
    fun reInitDiff(locale: Locale?){
        // Adds only the third layer onto the current map without clearing it, so its keys override
        // loaded ones and all other keys stay.
        val version = AppConfigManager.getInstance().bigVersion
        var lanTag = locale?.toLanguageTag()
            ?: ConfigurationCompat.getLocales(getSystem().configuration).get(0)?.toLanguageTag() ?: ""

        lanTag = lanTag.replace("_", "-")
        val lanPath = FileUtil.getLangResourceFilePathD(lanTag, context, version)
        val availableLanPath = resolveLanguageFile(version, lanTag, context, lanPath)

        val suffix = FileUtil.langFileSuffixN // 原后缀
        val fileSuffix = FileUtil.cachedUploadHost // 新后缀

        // 使用 replace 方法直接替换后缀
        val newPath = availableLanPath.replace(suffix, fileSuffix)
        Log.i("ServerResources", "reInit jdoNewLan lanTag is $lanTag,file:$newPath,currentFilePath:$currentFilePath")
        // The N suffix in the resolved path is swapped for cachedUploadHost before parsing; a path
        // without that suffix is parsed unchanged.
        val map2 = parseStringsXmlFromAssets(newPath)
        map2?.let {
            Log.debug("ServerResources", "diff:${JSON.toJSONString(it)}")
            serverStrings = serverStrings ?: ConcurrentHashMap()
            serverStrings?.putAll(it)
        }
    }
}
