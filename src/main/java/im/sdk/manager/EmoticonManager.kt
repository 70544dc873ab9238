/*
 * Keeps the user's favourite emoticons in an in-memory map keyed by id, mirrored in the emoticon
 * database table, and adds or deletes favourites on the server through blocking XMPP IQ calls.
 * Uploading starts in upLoadToServer, which resizes the image toward 150 pixels, encrypts it and
 * hands it to FileUploader. On success, handleUpLoadSuccess registers the returned key by IQ on a
 * background thread and triggers a list sync. The upload path reports its outcome as EnabledFlagT
 * events on the event bus. Database deletes are queued on MessageManager's DB handler, while
 * downloads run on this manager's own TaskWorker, which destroy shuts down.
 */
package im.sdk.manager

import app.db.DataBaseHelper
import app.im.AppContextHolder
import ak.im.module.Emoticon
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.ImageCompressor
import im.utils.ImageUtil
import im.utils.Log
import im.utils.TimeUtils
import app.smack.AddFavouriteImageIQ
import app.smack.FavouriteImageDeleteIQ
import app.worker.TaskWorker
import android.content.ContentValues
import android.database.Cursor
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import app.callback.FileUploader
import app.callback.Handler
import app.callback.UploadCallback
import com.asim.protobuf.Akeychat
import com.view.akcencrypt.api.AKCEncryptWrapper
import app.event.EnabledFlagT
import gif.GifResizer
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jivesoftware.smack.SmackConfiguration
import org.jivesoftware.smack.filter.StanzaIdFilter
import org.jivesoftware.smack.packet.IQ

/**
 * The companion's lazy instance shares one object, but the constructor stays public, so a caller
 * creating its own instance gets a separate map and a separate TaskWorker.
 */
class EmoticonManager(var currentEmoticon: ConcurrentHashMap<String, Emoticon>) {
    private object SingletonHolder {
        val INSTANCE = EmoticonManager(currentEmoticon = ConcurrentHashMap<String, Emoticon>())
    }

    companion object {
        /**
         * Lazily returns SingletonHolder.INSTANCE, so every use of instance sees the same object,
         * built with an empty map.
         */
        val instance by lazy { createInstance() }

        private fun createInstance(): EmoticonManager {
            return SingletonHolder.INSTANCE
        }

        /**
         * download the emoticon file
         *
         * @param emoticon The emoticon information
         */
        private fun downloadEmoticonFile(emoticon: Emoticon) {
            FileUtil.downloadEmoticon(emoticon)
        }

        /**
         * function to delete emoticon from DB by specify the ids
         *
         * @param ids id list
         */
        private fun deleteEmoticonsFromDb(manager: EmoticonManager, ids: List<String>) {
            // When no DB helper can be obtained, neither the rows nor the in-memory entries are
            // removed, which keeps the two in step.
            if (manager.getDbHelper() != null) {
                manager.getDbHelper()?.deleteByField("emoticon", "emoticon_id", ids)
                manager.removeLocalEmoticon(ids)
            } else {
                Log.w("EmoticonManager", "some var is null,del-local-emoticon-failed")
            }
        }

        /**
         * Reads by column name, so the row must come from a query that selects all four emoticon
         * columns, as select * does.
         */
        private fun  cursorToEmoticon(cursor: Cursor, i: Int): Emoticon {
            val emoticon = Emoticon()
            emoticon.id = cursor.getString(cursor.getColumnIndex("emoticon_id"))
            emoticon.url = cursor.getString(cursor.getColumnIndex("emoticon_url"))
            emoticon.localUrl = cursor.getString(cursor.getColumnIndex("emoticon_location_url"))
            emoticon.time = cursor.getLong(cursor.getColumnIndex("emoticon_time"))
            return emoticon
        }

        /**
         * if upload emoticon is success,we should resolve follow action
         *
         * @param key     The picture key in server
         * @param temp    the temp file
         * @param manager The emoticon manager instance
         * @param context the async context
         */
        private fun uploadFinished(key: String, temp: File, manager: EmoticonManager, context: AnkoAsyncContext<EmoticonManager>) {
            // Runs on the doAsync thread started by handleUpLoadSuccess, so the blocking IQ round
            // trip below stays off the caller's thread.
            try {
                if (key.isNotEmpty()) {
                    val newEmoticon = FileUtil.getEmoticonPath(key)
                    Log.d("EmoticonManager", "handleUpLoadSuccess url:$newEmoticon , temp:${temp.absolutePath} , key:$key")
                    // Copies the resized file to the path derived from the server key, skipping
                    // the copy when both path strings are already equal.
                    if (newEmoticon != temp.absolutePath) {
                        FileUtil.copyFile(temp, newEmoticon)
                    }
                }
                val result = manager.addEmoticonIQ(key)
                Log.d("EmoticonManager", "add result is : $result")
                // addEmoticonIQ gives -1 when no reply arrives and null when the reply carries no
                // result, so only an explicit 0 counts as success and enables the flag.
                if (result == null || result != 0) {
                    temp.delete()
                    EventBusHelper.sendEvent(EnabledFlagT(false))
                } else {
                    EventBusHelper.sendEvent(EnabledFlagT(true))
                    // A successful add asks SyncManager to resync the emoticon list starting from
                    // the stored version of global_emoticon.
                    SyncManager.getSingleton().let { it.syncEmoticonListInfo(it.getSyncInfoVersionCode(arrayListOf("global_emoticon"))) }
                }
            } catch (e: Throwable) {
                AkeyChatUtils.logException(e)
                EventBusHelper.sendEvent(EnabledFlagT(false))
            }
        }
    }

    /**
     * Set in init and cleared by destroy; after destroy, downLoadEmoticon queues nothing.
     */
    var worker: TaskWorker? = null

    /**
     * Fetched lazily by getDbHelper, which looks it up again on each call while it is still null;
     * destroy closes it.
     */
    private var dbHelper: DataBaseHelper? = null

    init {
        worker = TaskWorker()
        worker?.initilize("emoticon")
    }

    private val domainPattern = Pattern.compile("^http://[a-z0-9.]+z[0-9]+.[\\S]+.com/")
    private val qiniuPattern = Pattern.compile("^http://[\\S]+qiniu+[a-zA-Z]?dn.com/")

    private fun getEmoticonColumns(): Array<String> {
        return arrayOf("emoticon_id",
                "emoticon_location_url",
                "emoticon_time",
                "emoticon_url")
    }

    /**
     * Sends one IQ and blocks until a reply with the same stanza id arrives or the default Smack
     * reply timeout elapses. It returns null when the connection is missing or unauthenticated,
     * when sending or waiting throws, or on timeout.
     */
    fun baseIQRequest(request: IQ): Any? {
        val connection = ConnectionManager.XmppConnectionManager.getInstance().connection
        var res: IQ?
        if (connection != null && connection.isAuthenticated) {
            // The collector is created before sending so a fast reply cannot slip past it; every
            // exit path cancels it to release the listener.
            val mCollector = connection.createStanzaCollector(StanzaIdFilter(request.stanzaId))
            try {
                connection.sendStanza(request)
            } catch (e: Exception) {
                mCollector.cancel()
                e.printStackTrace()
                Log.w("EmoticonManager", "encounter excp(fail) when reset group sign .")
                return null
            }
            try {
                res = mCollector.nextResult<IQ>(SmackConfiguration.getDefaultReplyTimeout().toLong())
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            } finally {
                mCollector.cancel()
            }
        } else {
            res = null
            Log.w("EmoticonManager", "connection is null or not authenticated sign failed")
        }
        return res
    }

    /**
     * add emoticon iq
     *
     * @param key
     * @return add result
     */
    fun addEmoticonIQ(key: String): Int? {
        // A missing reply maps to -1; otherwise the reply is read as AddFavouriteImageIQ and its
        // return code, possibly null, is passed on.
        val mIQ = baseIQRequest(AddFavouriteImageIQ(key)) ?: return -1
        val q = mIQ as AddFavouriteImageIQ
        return q.mResponse?.result?.returnCode
    }

    /**
     * get dbHelper instance
     *
     * @return dbHelper instance
     */
    private fun getDbHelper(): DataBaseHelper? {
        if (dbHelper == null) {
            Log.w("EmoticonManager", "dbhelper is null get again")
            dbHelper = DataBaseHelper.getDataBaseHelper()
        }
        return dbHelper
    }

    /**
     * Empty strings and absolute local paths starting with / are returned untouched. Anything else
     * becomes an http(s) URL, with a bare key turned into a download URL first, and then has its
     * host prefix rewritten.
     */
    private fun resolveEmoticonUrl(url: String): String {

        if (TextUtils.isEmpty(url)) {
            return url
        }
        return if (url.startsWith("/")) {
            url
        } else {
            var resultUrl = if (url.startsWith("http://") || url.startsWith("https://")) {
                url
            } else {
                FileUtil.getDownloadUrlByKey(url)
            }
            return applyQiniuDownloadPrefix(resultUrl)
        }
    }

    /**
     * deal emoticon resize
     *
     * @param path path in local
     * @param url  target path of the resized emoticon
     */
    fun dealEmoticon(path: String, url: String) {
        // Vault files are copied to a temp file first; the !! throws if that copy returns null.
        var file: File?
        if (FileUtil.isVaultPath(path)) {
            file = FileUtil.copyVaultFileToTemp(path)!!
        } else {
            file = File(path)
        }
        // GIFs go through GifResizer with 150 by 150 limits. If resizing throws, the partial
        // output is deleted and the original file is copied to url unchanged instead.
        if (ImageUtil.isGifImage(file)) {
            val start = TimeUtils.getRightTime()
            try {
                FileInputStream(file).use { input ->
                    FileOutputStream(File(url)).use { output -> GifResizer.resizeGif(input, output, 150, 150) }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                File(url).delete()
            }
            Log.i("EmoticonManager", "cost time is ${TimeUtils.getRightTime() - start},for resize gif")
            if (!FileUtil.isFileExist(url)) {
                FileUtil.copyFile(file, url)
            }
        } else {
            //not gif fo normal deal with
            val bit = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
            if (bit == null) {
                Log.w("EmoticonManager", "decode image failed")
                return
            }
            Log.i("EmoticonManager", "bt width is ${bit.width},bt height is ${bit.height}")
            // Only images larger than 150 in either dimension are scaled, to the size
            // ImageUtil.reSizeTo150 computes; e.g. a 120 by 90 image is saved as is.
            if (bit.width > 150 || bit.height > 150) {
                val widthHeight = ImageUtil.reSizeTo150(bit.width, bit.height)
                val width = widthHeight[0]
                val height = widthHeight[1]
                Log.i("EmoticonManager", "target width is $width,height is $height")
                ImageUtil.saveImage(ImageCompressor.compressBySize(bit, width, height), url)
            } else {
                ImageUtil.saveImage(bit, url)
            }
        }
    }

    /**
     * delete iq
     *
     * @param key
     * @return delete result
     */
    fun deleteEmoticonIQ(key: ArrayList<String>): Int? {
        // Same contract as addEmoticonIQ: -1 without a reply, otherwise the reply's return code or
        // null.
        val mIQ = baseIQRequest(FavouriteImageDeleteIQ(key)) ?: return -1
        val q = mIQ as FavouriteImageDeleteIQ
        return q.mResponse?.result?.returnCode
    }

    /**
     * queue a database task on the message manager
     */
    fun addEmoticonManagerWork(handler: Handler) {
        // Database work goes to MessageManager's DB handler rather than to this manager's own
        // TaskWorker.
        MessageManager.getInstance().addDBHandler(handler)
    }

    /**
     * Without a server config the URL is returned unchanged. Otherwise domainPattern's match is
     * replaced with the configured download prefix, and the result is matched again against the
     * second pattern, so a URL matching either one ends up with the same prefix.
     */
    private fun applyQiniuDownloadPrefix(url: String): String {
        val server = AppConfigManager.getInstance().server
        if (server != null) {
            val matcher = domainPattern.matcher(url)
            val url1 = matcher.replaceAll(server.qiniuDownloadUrlPrefix)
            var matcher1 = qiniuPattern.matcher(url1)
            return matcher1.replaceAll(server.qiniuDownloadUrlPrefix)
        } else {
            return url
        }
    }

    fun deleteEmoticonInfofromDB(ids: List<String>) {
        // Returns at once; the rows and the map entries change only when the DB handler runs.
        addEmoticonManagerWork(Handler {
            deleteEmoticonsFromDb(this@EmoticonManager,ids)
        })
    }

    /**
     * destroy function
     */
    fun destroy() {
        // After this the worker is gone, and any download requested later is dropped.
        dbHelper?.close()
        worker?.destroy()
        worker = null
    }

    /**
     * download the emoticon on the worker
     *
     * @param e Emoticon to be downloaded
     */
    fun downLoadEmoticon(e: Emoticon) {
        worker?.addHandler(Handler {
            downloadEmoticonFile(e)
        })
    }

    /**
     * Converts a server favourite into an Emoticon. url keeps the raw source key, localUrl
     * receives the resolved download URL, and a download is queued on the worker before the object
     * is returned.
     */
    fun generalEmoticon(c: Akeychat.FavouriteImageInfo): Emoticon {
        val emoticon = Emoticon()
        emoticon.id = c.id
        emoticon.time = c.saveTimestamp
        emoticon.url = c.sourcekey
        if (c.sourcekey.isNotEmpty()) {
            var sourceUrl = c.sourcekey
            // A bare key becomes a download URL here, before resolveEmoticonUrl applies the prefix
            // rewrite.
            if (!TextUtils.isEmpty(sourceUrl) && !sourceUrl.startsWith("http://") && !sourceUrl.startsWith("https://")) {
                sourceUrl = FileUtil.getDownloadUrlByKey(sourceUrl)
            }
            val localUrl = resolveEmoticonUrl(sourceUrl)
            Log.d("EmoticonManager", "dev url is $localUrl")
            emoticon.localUrl = localUrl
        }
        downLoadEmoticon(emoticon)
        return emoticon
    }

    /**
     * get all the emoticon in the db
     *
     * @return emoticon list
     */
    fun getAllEmoticonFromDB(): List<Emoticon>? {
        return queryEmoticonList({ cursor, i -> cursorToEmoticon(cursor, i) }, "select * from emoticon")
    }

    /**
     * query a list with the given row mapper
     *
     * @return emoticon list
     */
    private fun queryEmoticonList(rowMapper: DataBaseHelper.RowMapper<Emoticon>, sql: String): List<Emoticon>? {
        if (getDbHelper() == null) {
            Log.w("EmoticonManager", "query For List is failed for null db helper")
            return null
        }
        return getDbHelper()?.queryForList(rowMapper, sql, null as Array<String>?)
    }

    /**
     * Returns at once; uploadFinished then does the copy, the IQ and the events on a background
     * thread.
     */
    fun handleUpLoadSuccess(key: String, temp: File) {
        doAsync {
            uploadFinished(key, temp, this@EmoticonManager, this)
        }
    }

    /**
     * init the current emoticon data
     */
    fun initlize() {
        // Rebuilds the map from the table. Rows sharing an id keep the last one read, and a
        // missing DB helper leaves the map empty.
        currentEmoticon.clear()
        val emoticonList = getAllEmoticonFromDB()
        if (emoticonList != null) {
            for (emoticon in emoticonList) {
                currentEmoticon.put(emoticon.id, emoticon)
            }
        } else {
            Log.d("EmoticonManager", "currentAccount is null")
        }
    }

    /**
     * @param table   target table
     * @param content content list
     * @return the result list
     */
    fun insert(table: String, content: List<ContentValues>): LongArray? {
        val dbh = getDbHelper()
        return if (dbh != null) {
            dbh.insert(table, content)
        } else {
            Log.w("EmoticonManager", "db helper is null,insert failed")
            longArrayOf(-1)
        }
    }

    /**
     * delete the local emoticon
     *
     * @param ids the id list
     */
    fun removeLocalEmoticon(ids: List<String>) {
        // Ids missing from the map are only logged, so removing the same id twice does nothing
        // more.
        for (id in ids) {
            if (currentEmoticon.containsKey(id)) {
                currentEmoticon.remove(id)
            } else {
                Log.w("EmoticonManager", "currentAccount does not contains $id")
            }
        }
    }

    /**
     * save emoticon to the database
     *
     * @param es the emoticon list instance
     * @return the result list
     */
    fun saveEmoticonInfoInDB(es: List<Emoticon>): LongArray? {
        // Builds one ContentValues per emoticon from the four emoticon columns and inserts them
        // all in a single call.
        var list = ArrayList<ContentValues>()
        for (emoticon in es) {
            val values = ContentValues()
            val columns = getEmoticonColumns()
            for (column in columns) {
                when (column) {
                    "emoticon_id" -> values.put(column, emoticon.id)
                    "emoticon_url" -> values.put(column, emoticon.url)
                    "emoticon_time" -> values.put(column, emoticon.time)
                    "emoticon_location_url" -> values.put(column, emoticon.localUrl)
                }
            }
            list.add(values)
            Log.w("EmoticonManager", "insert emoticon " + list.size)
            // The map is updated before the insert, so it holds these emoticons even when the
            // insert fails.
            addToDam(emoticon)
        }
        return insert("emoticon", list)
    }

    fun addToDam(e: Emoticon) {
        currentEmoticon.put(e.id, e)
    }

    /**
     * Does the vault copy, resize and encryption on the calling thread before starting
     * FileUploader. Each failure before the upload sends a disabled flag and returns.
     */
    fun upLoadToServer(tempPath: String) {
        var p = tempPath
        val temp: File
        if (FileUtil.isVaultPath(p)) {
            temp = FileUtil.copyVaultFileToTemp(p)
            p = temp.getPath()
        }
        if (!FileUtil.isFileExist(p)) {
            Log.d("EmoticonManager", "file is not exist")
            EventBusHelper.sendEvent(EnabledFlagT(false))
            return
        }

        // The local name joins the current millisecond time to the file name, e.g. a.gif at 123 ms
        // becomes 123_a.gif, so uploads of one file in different milliseconds get distinct names.
        val fileKey = System.currentTimeMillis().toString() + "_" + File(p).name
        val key = FileUtil.getEmoticonPath(fileKey)
        dealEmoticon(p, key)
        val recordtype = Akeychat.RecordType.LogRecord
        val server = AppConfigManager.getInstance().server
        val source = File(key)
        // A missing resized file means dealEmoticon could not decode or copy the image.
        if (!source.exists()) {
            Log.d("EmoticonManager", "copy file failed")
            EventBusHelper.sendEvent(EnabledFlagT(false))
            return
        }
        // Encrypted copies go into an ecr subfolder and keep the same name as the resized file.
        val emoticonECRDirl = FileUtil.getEmoticonPath() + "/ecr" + File.separator
        val emoticonECRDir = File(emoticonECRDirl)
        if (!emoticonECRDir.exists()) {
            emoticonECRDir.mkdirs()
        }
        val f = File(emoticonECRDir.absolutePath + "/" + source.name)
        Log.d("EmoticonManager", "f path is :${f.absolutePath},\n${source.absolutePath}")
        // key and iv are cut from the start and the end of the identity private key
        val civName = AKeyManager.getInstance().myKeyBundle.identityKey.getPrivateKey()
        Log.d("EmoticonManager", "key string size is ${civName.size()}")
        val keyLen = AKCEncryptWrapper.getInstance().NativeEncryptKeyLen()
        val ivLen = AKCEncryptWrapper.getInstance().NativeEncryptIvLen()
        val keyString = civName.toByteArray()
        val key1 = ByteArray(keyLen)
        val iv1 = ByteArray(ivLen)
        // The serialized private key must be at least keyLen and ivLen bytes long, or arraycopy
        // throws. The two slices overlap when the key is shorter than keyLen plus ivLen.
        System.arraycopy(keyString, 0, key1, 0, keyLen)
        System.arraycopy(keyString, (civName.size() - ivLen), iv1, 0, ivLen)
        if (!AKeyManager.getInstance().newEncryptFile(source.absolutePath, f.absolutePath, key1, iv1, null)) {
            Log.d("EmoticonManager", "ecr failed")
            EventBusHelper.sendEvent(EnabledFlagT(false))
            return
        }
        Log.i(
            "EmoticonManager", "encryption the file " + f.absoluteFile
                + ",temp file name=" + source.name + " end on " + TimeUtils.getCurDateStr()
        )
        val context = AppContextHolder.get()
        val uri = Uri.fromFile(f)
        val uris = arrayOf(uri)
        // The encrypted file f is what gets uploaded, while the unencrypted resized file source is
        // what uploadFinished later keeps under the server key.
        val c: UploadCallback = object : UploadCallback {

            // A failed upload removes both the resized file and the encrypted file.
            override fun onFailure(e: Exception?) {
                EventBusHelper.sendEvent(EnabledFlagT(false))
                source.delete()
                f.delete()
            }

            override fun onProcess(totalBytes: Long, uploadBytes: Long) {
            }

            // The server key replaces the local time-based name, and the encrypted copy is no
            // longer needed once uploaded.
            override fun onSuccess(t: String?, key: String?) {
                handleUpLoadSuccess(key!!, source)
                f.delete()
            }
        }
        FileUploader(context, uris, c, Akeychat.ChatType.SingleChat, false).exec()
    }
}
