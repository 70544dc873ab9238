/*
 * Lets the user pick images and videos from the device media store and returns the chosen paths to
 * the calling screen. Recent images load in pages on an IO thread and are appended to the grid's
 * list on the main thread. A separate background scan groups every image by parent directory and
 * publishes throttled folder snapshots that the main thread merges into the folder popup.
 * Generation counters make stale page loads and scans drop their own results. On confirm, each
 * selected item is processed on an IO thread: GIFs are resized, videos are optionally compressed
 * through a Transformer started on the main thread while the IO thread waits on a latch, and
 * images are compressed or copied before the result intent is set.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.im.AppConstants
import app.im.R
import ak.im.module.ImageFolder
import ak.im.module.LogStepEvent
import ak.im.module.PhotoModel
import im.sdk.manager.AKeyManager
import im.sdk.manager.UserManager
import app.im.ui.view.FolderPopupWindow
import app.im.ui.view.ImageSelectAdapter
import ak.im.uitls.AKCCheckPoint
import im.utils.AkeyChatUtils
import im.utils.BitmapSaver
import im.utils.FileUtil
import im.utils.ImageUtil
import im.utils.Log
import im.utils.NormalLogDispatcher
import im.utils.ResourceUtils
import im.utils.TimeUtils
import ak.view.AKeyPGDialog
import app.binding.ImageGridBinding
import app.event.PhotoSelectEvent
import gif.GifResizer
import app.config.AppConfig
import app.ui.util.ViewUtils
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AbsListView
import android.widget.Button
import android.widget.GridView
import android.widget.TextView
import androidx.annotation.OptIn
import androidx.core.content.ContextCompat
import androidx.media3.common.util.UnstableApi
import androidx.media3.transformer.Composition
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.TransformationRequest
import androidx.media3.transformer.Transformer
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

/**
 * Implements the folder popup listener, so the popup calls selected() when the user picks an
 * album; the activity owns every list the grid adapter and popup read.
 */
@OptIn(UnstableApi::class)
class ImageGridViewActivity : SwipeBackActivity(), FolderPopupWindow.OnImageDirSelectedListener {

    /**
     * Row holder shared by video pages and image pages. Image rows set only thumbPath and add
     * (DATE_ADDED as text), while video rows fill every field from a video cursor.
     */
    class VideoInfo {
        var filePath: String = ""
        var mimeType = ""
        var thumbPath = ""
        var title = ""
        var duration = ""
        /**
         * Sort key read by AddTimeComparator, which parses it as a Long and falls back to text
         * comparison when parsing fails.
         */
        var add = ""
        var uri : Uri?=null
        var id = 0L
        override fun toString(): String {
            return "VideoInfo(filePath='$filePath', mimeType='$mimeType', thumbPath='$thumbPath', title='$title', " +
                    "duration='$duration', add='$add', uri=$uri, id=$id)"
        }
    }

    /**
     * Incremented once per supported image row that queryImagePage accepts.
     */
    internal var totalCount = 0
    private var impl: View? = null
    private var titleView: TextView? = null
    private var rightButton: TextView? = null
    private var btn_confirm: Button? = null
    /**
     * Default limit only; onCreate replaces it from config or intent before the first adapter is
     * built, and the adapter receives it at construction.
     */
    private var maxSelectCount: Int = 99
    private lateinit var binding : ImageGridBinding
    private var purpose: String? = null
    private var mGirdView: GridView? = null
    private var currentDir: File? = null
    /**
     * Every image row returned by page queries, supported or not. Its size is the offset of the
     * next page query, and load-more treats a size that is a multiple of imagePageNum as "last
     * page was full".
     */
    private var imagePaths: MutableList<String>  = arrayListOf()
    /**
     * Supported image paths only, in sorted page order; the grid adapter for the recent folder is
     * built over this list, so it is appended only on the main thread.
     */
    private var imagePathsLoaded: MutableList<String> = arrayListOf()
    /**
     * Paths of accepted videos, used as the adapter data when the video folder is selected.
     */
    private var videoPaths: MutableList<String> = arrayListOf()
    /**
     * Handed to FolderPopupWindow at creation and rebuilt in place by applyFolderSnapshot, so the
     * popup sees new entries after notifyDataSetChanged.
     */
    private val imageFolders = ArrayList<ImageFolder>()
    private var mImageAdapter: ImageSelectAdapter? = null
    private var mFolderPopupWindow: FolderPopupWindow? = null
    private var mScreenHeight: Int = 0
    /**
     * Holds allPicName, allVideoName or an album directory; selected(), onAlbumLoaded and
     * load-more compare against it to decide which data the grid shows.
     */
    private var selectedFolderKey: String? = null
    /**
     * Set once a page load completes for the current generation; lets applyFolderSnapshot create
     * the popup even when the scan found no folders.
     */
    private var hasImages: Boolean = false
    var allPicName: String = ""
    var allVideoName: String = ""
    /**
     * Lookup of imageFolders entries by the same keys that selectedFolderKey uses; rebuilt
     * together with imageFolders.
     */
    val map = HashMap<String, ImageFolder>()
    /**
     * Total image count from the latest applied scan snapshot, copied into the recent folder.
     */
    var allImageNum = 0
    // 相册扫描时缓存的 uri：path -> MediaStore uri，避免预览时反复查询
    val imageUris = ConcurrentHashMap<String, Uri>()
    // 相册全量扫描代次号：每次发起扫描时自增，旧的后台扫描检测到代次变化后中断自身
    private val allAlbumGeneration = AtomicInteger(0)
    // 图片分页加载代次号：重新加载时自增，丢弃旧请求的结果
    private val imageReloadGeneration = AtomicInteger(0)
    // 记录首次加载第一页图片开始时间，用于上报首屏耗时，0 表示当前未在计时
    private var firstPageLoadStartMs: Long = 0L
    // 后台相册扫描分批合并到主线程的工具，降低大量 UI 刷新
    private val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Latest snapshot from the scan thread, read on the main thread. A newer snapshot overwrites
     * an unapplied one, so only the most recent is ever applied.
     */
    @Volatile
    private var pendingFolderUpdate: FolderSnapshot? = null
    /**
     * True while a delayed folder update is queued, so later snapshots in the same window do not
     * queue another.
     */
    @Volatile
    private var folderUpdatePosted = false
    /**
     * Uptime of the last applied snapshot; scheduleFolderUpdate measures the throttle window from
     * it.
     */
    @Volatile
    private var lastFolderAppliedTime = 0L
    /**
     * Single runnable instance so removeCallbacks can cancel a queued update before reposting.
     */
    private val folderUpdateRunnable = Runnable { applyFolderUpdateIfReady() }
    // 是否尚未用首页第一张图片补全“最近图片”文件夹
    var isFirst: Boolean = true
    // 分页查询视频时被跳过的视频数量，用于计算查询偏移
    var needDropSize: Int = 0

    /**
     * Progress dialog created by showPgDialog on confirm; compression progress and the skip button
     * update this same instance.
     */
    var compressVideoDialog: AKeyPGDialog? = null
    /**
     * Created lazily and used to post progress polling for compression.
     */
    var mainHandler : Handler? = null
    /**
     * The currently scheduled ProgressPoller, kept so it can be removed when compression ends or
     * is cancelled.
     */
    var progressRunnable: Runnable? = null

    /**
     * Keyed by video file path; the adapter, preview launch and confirm flow all treat a selected
     * path as a video exactly when it is present here.
     */
    private val videoInfos = HashMap<String /*filePath*/, VideoInfo>()
    /**
     * Scratch list for one image page, cleared at the start of each queryImagePage and filled and
     * sorted on the IO thread.
     */
    private val imageItems = arrayListOf<VideoInfo>()
    /**
     * The in-flight Transformer, kept so the skip button and onDestroy can cancel it.
     */
    private var transformer: Transformer? = null
    /**
     * The state counter of the in-flight compression: 0 while pending, then 0 for success, -1 for
     * failure or -2 for user cancel. The waiting thread reads it after the latch opens.
     */
    private var compressState: AtomicInteger?  = null
    /**
     * Latch the IO thread waits on for the current video; onCompressCancelled counts it down
     * directly.
     */
    private var compressLatch: CountDownLatch? = null

    /**
     * Read from config on every access, so a config change alters page size between pages.
     */
    val imagePageNum: Int get() = AppConfig.imgAlbumPageNum()

    /**
     * Video pages use the same size as image pages.
     */
    val videoPageNum: Int get() = imagePageNum

    companion object {
        private const val TAG = "ImageGridViewActivity"
        private const val MAX_NUM = "maxNum"
        /**
         * Minimum spacing between applied non-final folder snapshots; final snapshots ignore it.
         */
        private const val FOLDER_UPDATE_INTERVAL_MS = 300L
        /**
         * First-page load cost in ms above which reportSlowFirstPage sends a metric.
         */
        private const val SLOW_LOAD_THRESHOLD = 3000L
        /**
         * 24 × 60 × 60 × 1000 ms, the minimum gap between two slow-load reports.
         */
        private const val SLOW_LOAD_REPORT_INTERVAL = 86400000L
        /**
         * Upper bound for the "tt" field; the uncapped cost goes in "cost".
         */
        private const val SLOW_LOAD_MAX_INT_MS = 29999L
        private const val PREF_IMAGE_GRID_METRICS = "image_grid_metrics"
        private const val PREF_KEY_LAST_SLOW_LOAD_SLS = "image_grid_slow_load_sls"
        private const val SLS_KEY_EVENT = "t"
        private const val SLS_VALUE_SLOW_LOAD = "image_grid_slow"
        private const val SLS_KEY_TT = "tt"
        private const val SLS_KEY_COST = "cost"
        private const val SLS_KEY_PAGE_SIZE = "page"
    }

    /**
     * Chooses the unsecure title palette only when the app is not in security mode and has logged
     * in; every other combination uses the secure palette. Runs again whenever the registered
     * security listener fires.
     */
    private fun applySecurityTheme() {
        val head = findViewById<View>(R.id.main_head)
        if (!AKeyManager.isSecurity() && AKApplication.isAppHadLogin()) {
            head?.setBackgroundColor(ContextCompat.getColor(this, R.color.unsec_title_unpress))
            impl?.setBackgroundResource(R.drawable.unsec_title_selector)
            rightButton?.setBackgroundResource(R.drawable.unsec_title_selector)
            titleView?.setTextColor(ContextCompat.getColor(this, R.color.unsec_title_txt_color))
            rightButton?.setTextColor(ContextCompat.getColor(this, R.color.unsec_title_txt_color))
        } else {
            head?.setBackgroundColor(ContextCompat.getColor(this, R.color.sec_title_unpress))
            impl?.setBackgroundResource(R.drawable.sec_title_selector)
            rightButton?.setBackgroundResource(R.drawable.sec_title_selector)
            titleView?.setTextColor(ContextCompat.getColor(this, R.color.sec_title_txt_color))
            rightButton?.setTextColor(ContextCompat.getColor(this, R.color.sec_title_txt_color))
        }
    }

    /**
     * Popup height is 70% of the screen height, for example 2000 px gives 1400 px. The popup is
     * given imageFolders itself, so later in-place rebuilds reach it.
     */
    private fun createFolderPopup() {
        mFolderPopupWindow = FolderPopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT, (mScreenHeight * 0.7).toInt(), imageFolders,
            LayoutInflater.from(applicationContext).inflate(R.layout.popupwindow_list_layout, null)
        )
        mFolderPopupWindow?.setOnImageDirSelected(this)
    }

    /**
     * A scan is aborted once the generation it captured differs from the current one; the two log
     * messages tell apart a stop between rows and a stop right after a published batch.
     */
    private fun isQueryAborted(taskGen: Int, scanned: Int, afterBatch: Boolean): Boolean {
        if (taskGen == allAlbumGeneration.get()) {
            return false
        }
        if (afterBatch) {
            Log.i(TAG, "queryImageAlbumLightweight aborted after batch")
        } else {
            Log.i(TAG, "queryImageAlbumLightweight aborted, generation=$taskGen->${allAlbumGeneration.get()}, scanned=$scanned")
        }
        return true
    }

    /**
     * Null and empty strings both count as having no text.
     */
    private fun String?.hasText(): Boolean = !(this == null || isEmpty())

    private fun isCurrentLoad(generation: Int): Boolean {
        return generation == imageReloadGeneration.get()
    }

    /**
     * Case-insensitive extension test. HEIC/HEIF need API 30 or newer and AVIF API 32 or newer, so
     * "A.HEIC" passes on API 30 but not on API 29.
     */
    private fun String?.isSupportedImage(): Boolean {
        if (this == null) {
            return false
        }
        val lower = lowercase(Locale.ENGLISH)
        var supported = lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".gif") ||
            lower.endsWith(".jpeg") || lower.endsWith(".webp") || lower.endsWith(".bmp")
        // heic/heif 仅在 API > 29 时识别，avif 仅在 API > 31 时识别
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            supported = supported || lower.endsWith(".heic") || lower.endsWith(".heif")
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S) {
                supported = supported || lower.endsWith(".avif")
            }
        }
        return supported
    }

    /** 取出路径的父目录；没有父目录时返回空串。 */
    private fun String.parentDirOf(): String {
        val idx = lastIndexOf('/')
        return if (idx > 0) substring(0, idx) else ""
    }

    /**
     * Captures the reload generation before going to the IO thread, so a reload that starts
     * meanwhile makes both the query and the main-thread callback discard this page.
     */
    private fun loadImagePage() {
        val generation = imageReloadGeneration.get()
        getIBaseActivity().dismissAlertDialog()
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, R.string.loading_image))
        Flowable.just("query")
            .map { queryImagePage(generation, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe(
                { onImagePageLoaded(generation, it) },
                { onImagePageError(it) }
            )
    }

    /**
     * Queries the next page of images newest first, using imagePaths.size as offset: API 29+
     * passes limit and offset as query arguments, older APIs append LIMIT offset,count to the sort
     * order. Returns (false, null) whenever the generation changed, otherwise true plus the first
     * image path while the recent folder still lacks a cover.
     */
    private fun queryImagePage(generation: Int, query: String): Pair<Boolean, String?> {
        if (!isCurrentLoad(generation)) {
            return false to null
        }
        val timeS = System.currentTimeMillis()
        val mCursor: Cursor?
        imageItems.clear()
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            val contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            val bundle = Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "mime_type like ? ")
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf("image/%"))
                putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, arrayOf(MediaStore.Images.Media.DATE_ADDED))
                putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                putInt(ContentResolver.QUERY_ARG_LIMIT, imagePageNum)
                putInt(ContentResolver.QUERY_ARG_OFFSET, imagePaths.size)
            }
            mCursor = contentResolver.query(contentUri, null, bundle, null)
        } else {
            val where = "mime_type like ? " // 日期倒序
            val selectImage = arrayOf("image/%")
            mCursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, selectImage,
                MediaStore.Images.Media.DATE_ADDED + " DESC" + " LIMIT " + imagePaths.size + "," + imagePageNum
            )
        }
        Log.i(TAG, "query consume time:${System.currentTimeMillis() - timeS}")
        try {
            // A null cursor throws here; the catch below logs it and the method goes on to return
            // an empty page as loaded.
            val idColIndex = mCursor!!.getColumnIndex(MediaStore.Images.Media._ID)
            while (mCursor.moveToNext()) {
                // Checked per row so a reload stops a long page early instead of appending stale
                // rows.
                if (!isCurrentLoad(generation)) {
                    mCursor.close()
                    return false to null
                }
                val addTime = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED))
                val path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA))!!
                // Added before the format check so unsupported rows still advance the offset;
                // otherwise the same rows would be fetched again on the next page.
                imagePaths.add(path)
                if (!path.isSupportedImage()) {
                    Log.i(TAG,"unSupport type ,ignore")
                    continue
                }
                // 相册加载阶段顺带缓存 uri，预览时无需再逐条查询
                if (idColIndex >= 0 && path.isNotEmpty()) {
                    val imageId = mCursor.getLong(idColIndex)
                    if (imageId > 0) {
                        imageUris[path] = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId)
                    }
                }
                VideoInfo().apply {
                    thumbPath = path
                    add = addTime.toString()
                }.let { imageItems.add(it) }
                totalCount++
            }
            mCursor.close()
        }catch (e: Throwable) {
            Log.d(TAG, e.message)
            e.printStackTrace()
        } finally {
            mCursor?.close()
        }
        if (!isCurrentLoad(generation)) {
            return false to null
        }
        // Stable sort: rows whose add values are within the comparator's window keep the query
        // order.
        if (imageItems.size > 1) {
            imageItems.sortWith(AddTimeComparator())
        }
        val pagePaths = imageItems.map { it.thumbPath }
        // Appended on the main thread, where the grid adapter reads the same list.
        runOnUiThread {
            if (isCurrentLoad(generation)) {
                imagePathsLoaded.addAll(pagePaths)
                mImageAdapter?.notifyDataSetChanged()
            }
        }
        // Only the first loaded page supplies the recent folder's cover; later pages return null
        // here.
        val firstImagePath = if (isFirst && imageItems.isNotEmpty()) {
            imageItems[0].thumbPath
        } else {
            null
        }
        Log.i(TAG, "consume time:${System.currentTimeMillis() - timeS}")
        return true to firstImagePath
    }

    /**
     * Runs on the main thread. Stale or failed pages are ignored; otherwise it puts the recent
     * folder with its cover at the head of imageFolders, reports first-screen cost once, and
     * refreshes the grid and popup.
     */
    private fun onImagePageLoaded(generation: Int, pair: Pair<Boolean, String?>) {
        if (!isCurrentLoad(generation)) {
            return
        }
        if (!pair.first) {
            return
        }
        hasImages = pair.first
        val firstImagePath = pair.second
        if (null != firstImagePath && isFirst) {
            isFirst = false
            // 复用已有的“最近图片”文件夹，补全首图路径与计数
            val folder = map[allPicName] ?: ImageFolder()
            folder.name = allPicName
            folder.dir = allPicName
            folder.firstImagePath = firstImagePath
            // allImageNum is 0 until a scan snapshot has been applied; the next snapshot
            // overwrites this count.
            folder.count = allImageNum
            // 尚无该条目时插到列表首位
            if (!map.containsKey(allPicName)) {
                imageFolders.add(0, folder)
            }
            map[allPicName] = folder
        }
        // 上报首屏耗时
        if (firstPageLoadStartMs > 0L) {
            val firstScreenCost = System.currentTimeMillis() - firstPageLoadStartMs
            Log.i(TAG, "ImageGrid first-page dismiss cost: $firstScreenCost ms")
            reportSlowFirstPage(firstScreenCost)
            firstPageLoadStartMs = 0L
        }
        getIBaseActivity().dismissPGDialog()
        refreshGridAdapter()
        val popup = mFolderPopupWindow
        if (popup == null) {
            createFolderPopup()
        } else {
            popup.notifyDataSetChanged()
        }
    }

    /**
     * Only hides the progress dialog; the grid keeps whatever it already shows.
     */
    private fun onImagePageError(error: Throwable) {
        error.printStackTrace()
        getIBaseActivity().dismissPGDialog()
    }

    /**
     * Counts one image into the folder of its parent directory, creating the folder with that
     * image as cover on first sight. Rows with an empty path or no parent return false and are not
     * counted; an empty bucket name becomes "root".
     */
    private fun addToFolderMap(folderMap: LinkedHashMap<String, ImageFolder>, path: String?, bucketName: String?): Boolean {
        if (!path.hasText()) {
            return false
        }
        val dir = path!!.parentDirOf()
        if (dir.isEmpty()) {
            return false
        }
        val dirName = if (bucketName.hasText()) bucketName!! else "root"
        val folder = folderMap[dir] ?: ImageFolder().also {
            it.dir = dir
            it.name = dirName
            it.firstImagePath = path
            it.count = 0
            folderMap[dir] = it
        }
        folder.count++
        return true
    }

    /**
     * Rebuilds imageFolders and map in the order recent, video (if any), then scanned folders in
     * first-seen order. The existing recent folder object is reused so a cover set by the page
     * loader survives; only when it has none does it take the first scanned folder's cover.
     */
    private fun applyFolderSnapshot(snapshot: FolderSnapshot) {
        val existingPicFolder = map[allPicName]
        imageFolders.clear()
        map.clear()
        allImageNum = snapshot.allImageCount
        val allPicFolder = existingPicFolder ?: ImageFolder().also {
            it.name = allPicName
        }
        allPicFolder.name = allPicName
        allPicFolder.dir = allPicName
        allPicFolder.count = snapshot.allImageCount
        if (!allPicFolder.firstImagePath.hasText()) {
            allPicFolder.firstImagePath = snapshot.folders.firstOrNull()?.firstImagePath ?: existingPicFolder?.firstImagePath
        }
        imageFolders.add(allPicFolder)
        map[allPicName] = allPicFolder
        snapshot.videoFolder?.let {
            it.name = allVideoName
            it.dir = allVideoName
            imageFolders.add(it)
            map[allVideoName] = it
        }
        snapshot.folders.forEach {
            imageFolders.add(it)
            // Folders without a dir stay in the list but cannot be looked up or selected by key.
            if (it.dir.hasText()) {
                map[it.dir] = it
            }
        }
        val popup = mFolderPopupWindow
        if (popup == null) {
            // No popup is created while there is nothing to list; the page loader creates it later
            // if needed.
            if (hasImages || snapshot.folders.isNotEmpty()) {
                createFolderPopup()
            }
        } else {
            popup.notifyDataSetChanged()
        }
    }

    /**
     * Scans every image row (unsorted, two columns) into folderMap and returns how many rows were
     * placed. Query errors are logged and the count reached so far is returned, so the caller
     * still publishes a final snapshot.
     */
    private fun queryAlbumFolders(folderMap: LinkedHashMap<String, ImageFolder>, publishSnapshot: (Int) -> Unit): Int {
        // At least 1 so the modulo in scanAlbumCursor never divides by zero.
        val batchSize = imagePageNum.coerceAtLeast(1)
        val taskGen = allAlbumGeneration.get()
        var scanned = 0
        var mCursor: Cursor? = null
        try {
            mCursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME),
                "mime_type like ? ",
                arrayOf("image/%"),
                null
            )
            if (mCursor != null) {
                scanned = scanAlbumCursor(mCursor, folderMap, batchSize, taskGen, publishSnapshot)
            }
        } catch (e: Exception) {
            Log.e(TAG, "getAllAlbum error: ${e.message}")
            e.printStackTrace()
        } finally {
            mCursor?.close()
        }
        return scanned
    }

    // 逐条归入文件夹，每满一批推送一次快照，代次变化时中断
    private fun scanAlbumCursor(
        cursor: Cursor,
        folderMap: LinkedHashMap<String, ImageFolder>,
        batchSize: Int,
        taskGen: Int,
        publishSnapshot: (Int) -> Unit
    ): Int {
        val pathColIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        val nameColIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        var scanned = 0
        // Generation is checked before each row, so a new scan or onDestroy stops this one within
        // one row.
        while (cursor.moveToNext() && !isQueryAborted(taskGen, scanned, false)) {
            val added = addToFolderMap(
                folderMap,
                cursor.getString(pathColIndex),
                cursor.getString(nameColIndex)
            )
            if (!added) {
                continue
            }
            // Every batchSize counted rows, for example 50, 100 and 150 with a batch of 50, a
            // snapshot is handed to publishSnapshot; rows rejected by addToFolderMap do not
            // advance the count.
            scanned++
            if (scanned % batchSize != 0) {
                continue
            }
            Log.i(TAG, "getAllAlbum batch: scanned=$scanned, folders=${folderMap.size}")
            publishSnapshot(scanned)
            if (isQueryAborted(taskGen, scanned, true)) {
                break
            }
        }
        return scanned
    }

    /**
     * Builds the single "all videos" folder: count of every video row and the newest video as
     * cover. Returns null for the complaint purpose, for no videos, or on any query error.
     */
    private fun queryVideoFolder(): ImageFolder? {
        // 该用途下不展示视频相册
        if (AppConstants.complainPurposeKey == purpose) {
            return null
        }
        val videoCount: Int
        try {
            val contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val whereClause = "mime_type like ? "
            val selectionArgs = arrayOf("video/%")
            val projection = arrayOf(MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID)
            val sortOrder = "date_added DESC"
            val cursor = contentResolver.query(contentUri, projection, whereClause, selectionArgs, sortOrder) ?: return null
            try {
                videoCount = cursor.count
                if (videoCount <= 0 || !cursor.moveToFirst()) {
                    return null
                }
                val firstImagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
                val videoFolder = ImageFolder()
                videoFolder.name = allVideoName
                videoFolder.dir = allVideoName
                videoFolder.firstImagePath = firstImagePath
                videoFolder.count = videoCount
                return videoFolder
            } finally {
                cursor.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Copies each folder so the scan thread can keep incrementing counts in folderMap while the
     * main thread shows a fixed snapshot.
     */
    private fun toFolderSnapshot(folderMap: Map<String, ImageFolder>): List<ImageFolder> {
        return folderMap.values.map { sourceFolder ->
            sourceFolder.copyFolder()
        }
    }

    private fun ImageFolder.copyFolder(): ImageFolder {
        return ImageFolder().also { target ->
            target.dir = dir
            target.name = name
            target.firstImagePath = firstImagePath
            target.count = count
        }
    }

    /**
     * Sends a slow first-page metric at most once per SLOW_LOAD_REPORT_INTERVAL, tracked by a
     * timestamp in private preferences. The timestamp is saved before sending. Example: cost 4500
     * ms gives tt "4500" and cost "4500"; cost 45000 gives tt "29999" and cost "45000"; cost 3000
     * or less is not sent.
     */
    private fun reportSlowFirstPage(errorCost: Long) {
        if (errorCost <= SLOW_LOAD_THRESHOLD) {
            return
        }
        try {
            val prefs = getSharedPreferences(PREF_IMAGE_GRID_METRICS, MODE_PRIVATE)
            val now = TimeUtils.getRightTime()
            val lastSlowLoadTime = prefs.getLong(PREF_KEY_LAST_SLOW_LOAD_SLS, 0L)
            if (lastSlowLoadTime > 0L && now - lastSlowLoadTime < SLOW_LOAD_REPORT_INTERVAL) {
                return
            }
            prefs.edit().putLong(PREF_KEY_LAST_SLOW_LOAD_SLS, now).apply()
            AKCCheckPoint.aliyunLog(
                mapOf(
                    SLS_KEY_EVENT to SLS_VALUE_SLOW_LOAD,
                    SLS_KEY_TT to errorCost.coerceAtMost(SLOW_LOAD_MAX_INT_MS).toString(),
                    SLS_KEY_COST to errorCost.toString(),
                    SLS_KEY_PAGE_SIZE to imagePageNum.toString()
                ),
                AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_METRIC.value
            )
        } catch (t: Throwable) {
            Log.i(TAG, "reportSlowFirstPage failed: ${t.message}")
        }
    }

    /**
     * Lists image file names directly inside one directory, newest first, caching their uris on
     * the way. LIKE also matches subfolders and treats "_" and "%" in the path as wildcards, so
     * each row is rechecked: with prefix "/s/DCIM/", "/s/DCIM/Cam/x.jpg" yields "Cam/x.jpg" and is
     * skipped. An empty result or a query failure falls back to listing the directory.
     */
    private fun queryAlbumImages(path: String): MutableList<String> {
        val fileList = arrayListOf<String>()
        // Trimming and re-adding the slash makes "/s/DCIM" and "/s/DCIM/" give the same prefix.
        val prefix = path.trimEnd('/') + "/"
        var cursor: Cursor? = null
        try {
            cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID),
                "mime_type like ?  AND " + MediaStore.Images.Media.DATA + " LIKE ?",
                arrayOf("image/%", "$prefix%"),
                MediaStore.Images.Media.DATE_ADDED + " DESC"
            )
            if (null != cursor) {
                val pathColIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val idColIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                while (cursor.moveToNext()) {
                    val p = cursor.getString(pathColIdx) ?: continue
                    if (!p.startsWith(prefix)) continue
                    val name = p.substring(prefix.length)
                    if (name.isEmpty() || name.contains('/')) continue
                    fileList.add(name)
                    val imageId = cursor.getLong(idColIdx)
                    if (imageId > 0) {
                        imageUris[p] = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId
                        )
                    }
                }
            }
        } catch (t: Throwable) {
            Log.i(TAG, "getAlbum MediaStore failed, fallback listFiles: ${t.message}")
            return listFilesFallback(path)
        } finally {
            cursor?.close()
        }
        if (fileList.isEmpty()) {
            // MediaStore 未查到时用 listFiles 兜底
            return listFilesFallback(path)
        }
        return fileList
    }

    /**
     * Returns bare file names of supported images, sorted by FileModifiedComparator; a missing
     * directory or a failed listing gives an empty list.
     */
    private fun listFilesFallback(path: String): MutableList<String> {
        val fileList = arrayListOf<String>()
        val parent = File(path)
        if (parent.exists()) {
            val files = parent.listFiles { dir, name -> isImageFile(dir, name) } ?: return fileList
            val fileInfoList = java.util.ArrayList<File>()
            for (file in files) {
                fileInfoList.add(file)
            }

            java.util.Collections.sort(fileInfoList, FileModifiedComparator())
            for (fi in fileInfoList) {
                fileList.add(fi.name)
            }
        }
        return fileList
    }

    // 检查文件是否为图片
    private fun isImageFile(dir: File, name: String): Boolean {
        return "${dir.absolutePath}${File.separator}${name}".isSupportedImage()
    }

    @SuppressLint("Range")
    fun getAllAlbum(taskGeneration: Int = allAlbumGeneration.get()) {
        val startMs = System.currentTimeMillis()
        val folderMap = LinkedHashMap<String, ImageFolder>()
        val videoFolder = queryVideoFolder()
        val imageCount = queryAlbumFolders(folderMap) { totalCount ->
            publishFolderSnapshot(taskGeneration, folderMap, totalCount, videoFolder, false)
        }
        publishFolderSnapshot(taskGeneration, folderMap, imageCount, videoFolder, true)
        Log.i(TAG, "getAllAlbum cost time: ${System.currentTimeMillis() - startMs} ms, total images: $imageCount, folders: ${folderMap.size}, generation: $taskGeneration")
    }

    /**
     * Drops the snapshot when the scan is stale; otherwise copies folders and video folder so
     * later scan changes cannot reach what the main thread applies.
     */
    private fun publishFolderSnapshot(taskGeneration: Int, folderMap: LinkedHashMap<String, ImageFolder>, totalCount: Int, videoFolder: ImageFolder?, isFinal: Boolean) {
        if (taskGeneration != allAlbumGeneration.get()) {
            return
        }
        val folders = toFolderSnapshot(folderMap)
        val snapshotVideoFolder = videoFolder?.copyFolder()
        scheduleFolderUpdate(FolderSnapshot(taskGeneration, folders, totalCount, snapshotVideoFolder, isFinal))
    }

    /**
     * May be called from the scan thread. A final snapshot cancels any queued update and posts at
     * once. A batch posts at once if FOLDER_UPDATE_INTERVAL_MS has passed since the last apply;
     * otherwise one delayed post covers the rest of the window, e.g. applied 120 ms ago gives a
     * 180 ms delay, and further batches in that window only replace pendingFolderUpdate.
     */
    private fun scheduleFolderUpdate(snapshot: FolderSnapshot) {
        pendingFolderUpdate = snapshot
        if (snapshot.final) {
            uiHandler.removeCallbacks(folderUpdateRunnable)
            folderUpdatePosted = false
            uiHandler.post(folderUpdateRunnable)
            return
        }
        val elapsed = SystemClock.uptimeMillis() - lastFolderAppliedTime
        if (elapsed >= FOLDER_UPDATE_INTERVAL_MS) {
            uiHandler.removeCallbacks(folderUpdateRunnable)
            folderUpdatePosted = false
            uiHandler.post(folderUpdateRunnable)
        } else if (!folderUpdatePosted) {
            folderUpdatePosted = true
            uiHandler.postDelayed(folderUpdateRunnable, FOLDER_UPDATE_INTERVAL_MS - elapsed)
        }
    }

    /**
     * Main-thread side of the throttle. Stale-generation snapshots and a finishing or destroyed
     * activity are skipped; only a final snapshot clears pendingFolderUpdate once applied.
     */
    private fun applyFolderUpdateIfReady() {
        folderUpdatePosted = false
        val update = pendingFolderUpdate ?: return
        if (update.generation != allAlbumGeneration.get()) {
            return
        }
        if (!isFinishing && !isDestroyed) {
            applyFolderSnapshot(update)
            lastFolderAppliedTime = SystemClock.uptimeMillis()
            if (update.final) {
                pendingFolderUpdate = null
            }
        }
    }

    /**
     * The increment makes any earlier scan fail its generation check and stop, and tags the new
     * scan's snapshots.
     */
    private fun startAlbumScan() {
        val generation = allAlbumGeneration.incrementAndGet()
        doAsync {
            getAllAlbum(generation)
        }
    }

    /**
     * Without mounted external storage no page is loaded and the dialog shown by the caller is
     * dismissed.
     */
    private fun checkStorageAndLoad() {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            getIBaseActivity().showToast(R.string.no_find_storge)
            getIBaseActivity().dismissPGDialog()
            return
        }
        loadImagePage()
    }

    /**
     * 重置加载状态，重新分页加载最近图片，并在后台重新扫描相册列表。
     */
    private fun reloadImagesAndAlbum() {
        imageReloadGeneration.incrementAndGet()
        resetLoadState()
        firstPageLoadStartMs = System.currentTimeMillis()
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, R.string.loading_image))
        if (allPicName.isNotEmpty()) {
            currentTitle = allPicName
            selectedFolderKey = allPicName
            binding.albumTitle.text = allPicName
        }
        // 复用已有 adapter，切回最近图片数据
        mImageAdapter?.refreshData(null, imagePathsLoaded, true, videoInfos)
        checkStorageAndLoad()
        startAlbumScan()
    }

    /**
     * Returns "" when the thumbnail query throws.
     */
    fun getVedioThumbnail(id: String): String {
        var path = ""
        try {
            path = getVideoThumbnailPath(id)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return path
    }

    /**
     * Looks up the thumbnail file of a video id; "" when the cursor is null or has no row.
     */
    private fun getVideoThumbnailPath(id: String): String {
        var videoPath = ""
        val cursor = contentResolver.query(
            MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Video.Thumbnails.DATA), MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null
        )
        if (cursor != null && cursor.moveToFirst()) {
            val columnPath = cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA)
            videoPath = cursor.getString(columnPath)
        }
        cursor?.close()
        return videoPath
    }

    /**
     * Clears paging, uri and video state so the next page queries start at offset 0; folder lists
     * are left for the new scan's snapshots to replace.
     */
    private fun resetLoadState() {
        imagePaths.clear()
        imagePathsLoaded.clear()
        imageItems.clear()
        imageUris.clear()
        isFirst = true
        videoPaths.clear()
        videoInfos.clear()
        needDropSize = 0
    }

    /**
     * The first call builds the adapter over imagePathsLoaded for the recent folder; later calls
     * only notify, as page loads append to that list.
     */
    private fun refreshGridAdapter() {
        var adapter = mImageAdapter
        if (adapter == null) {
            adapter = ImageSelectAdapter(
                applicationContext,
                imagePathsLoaded,
                R.layout.grid_item,
                null,
                true,
                maxSelectCount,
                null
            )
            mImageAdapter = adapter
            mGirdView?.adapter = adapter
            return
        }
        adapter.notifyDataSetChanged()
    }

    private fun bindClickListeners() {
        // The back control only finishes; no result is set.
        impl?.setOnClickListener {
            finish()
        }

        // Preview needs at least one selected item. The selection and original flag are copied on
        // the main thread, uris are resolved on an IO thread, and the preview is started with
        // request code 17, which onActivityResult matches.
        rightButton?.setOnClickListener { view ->
            val selectedImgList = mImageAdapter?.selectedImagePathList
            if (null == selectedImgList || selectedImgList.size == 0) {
                getIBaseActivity().showToast(R.string.choose_and_picture_preview)
                return@setOnClickListener
            }

            val previewPaths = ArrayList(selectedImgList)
            val previewPurpose = purpose
            val previewOriginal = binding.originalCheck.isChecked
            Flowable.fromCallable {
                buildPreviewLaunchData(previewPaths, previewPurpose, previewOriginal)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({ data ->
                    if (isFinishing || isDestroyed) {
                        return@subscribe
                    }
                    val previewIntent = Intent(this, ImageSelectPreviewActivity::class.java).apply {
                        putExtra("purpose", data.purpose)
                        putStringArrayListExtra("photodata", data.paths)
                        // Uri and video extras are added only when non-empty.
                        if (data.uris.size > 0) {
                            putParcelableArrayListExtra("photodata_uri", data.uris)
                            putStringArrayListExtra("photodata_uri_path", data.uriPaths)
                        }
                        if (data.videos.size > 0) {
                            putStringArrayListExtra("videodata", data.videos)
                            putStringArrayListExtra("videothumbdata", data.videoThumbs)
                        }
                        putExtra("is_original", data.originalChecked)
                    }
                    startActivityForResult(previewIntent, 17)
                }, { e ->
                    Log.i(TAG, "preview resolve uri failed: ${e.message}")
                })
        }

        // Disabled until refreshView sees a selection.
        btn_confirm?.isEnabled = false
        btn_confirm?.setOnClickListener {
            // The emoticon shortcut returns exactly one existing file no larger than
            // AppConstants.maxFileSize. Any other selection falls through to the general flow.
            val isEmoticonFlag = purpose == "add_emoticon"
            // Any selection other than a single existing file falls through to the general flow
            // below.
            if (isEmoticonFlag) {
                val imageSelectAdapter = mImageAdapter
                if (imageSelectAdapter != null) {
                    val selectedImageList = imageSelectAdapter.selectedImagePathList
                    if (selectedImageList?.size == 1) {
                        val toSendFile = File(selectedImageList[0])
                        if (toSendFile.exists()) {
                            if (toSendFile.length() > AppConstants.maxFileSize) {
                                getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.emoticon_choose_out))
                                return@setOnClickListener
                            }
                            val result = Intent()
                            result.putExtra("add_emoticon", toSendFile.absolutePath)
                            setResult(Activity.RESULT_OK, result)
                            finish()
                            return@setOnClickListener
                        }
                    }
                }
            }
            if ("select_a_qr_code_img" == purpose) {
                // A QR scan takes one image; more than one selection is refused with a toast.
                if (mImageAdapter!!.selectedImagePathList.size > 1) {
                    getIBaseActivity().dismissPGDialog()
                    getIBaseActivity().showToast(ResourceUtils.getString(context, R.string.only_a_qr_img_for_scan))
                    return@setOnClickListener
                }
            }
            val videoThumbData:ArrayList<String> = ArrayList()
            val videoData: ArrayList<String> = ArrayList()
            val selectList: ArrayList<String> = mImageAdapter?.selectedImagePathList ?: ArrayList()
            // Videos are compressed only when the config enables it and "original" is unchecked.
            val compress = if(AppConfig.videocompress_enable()) {
                !binding.originalCheck.isChecked
            }else{
                false
            }
            // Counts selected videos that will be compressed; it sizes the progress hint, e.g.
            // "0/2-0%" for two videos.
            var needCompressVideo = 0
            if(selectList.isNotEmpty()){
                for(select in selectList){
                    if(null != videoInfos[select] && compress){
                        needCompressVideo++
                    }
                }
            }
            var message = ResourceUtils.getString(context, R.string.please_wait)
            if (needCompressVideo > 0) {
                message = buildCompressingHint(0, needCompressVideo, 0)
            }
            // Creates compressVideoDialog, so it must run before showCompressDialog, which
            // configures that dialog.
            showPgDialog(message)
            if (needCompressVideo > 0) {
                showCompressDialog(needCompressVideo)
            }
            val record = Flowable.just("load")
            // Runs on an IO thread over each selected path: GIFs are resized into both lists,
            // non-video paths go to photoPaths, videos are optionally compressed and given a
            // thumbnail. An exception on one item skips only that item.
            record.map {
                val photoPaths = ArrayList<String>()
                val gifPaths = ArrayList<String>()
                var finishedCompressVideoCount = 0
                for (select in selectList) {
                    Log.i("lwxpath", select)
                    // One retriever per item, released in finally whichever branch is taken.
                    val retriever = MediaMetadataRetriever()
                    val f = File(select)
                    try {
                        if (ImageUtil.isGifImage(f)) {
                            // The resized GIF path is also in gifPaths, so dealImgNotOrig later
                            // passes it through unchanged.
                            val gFile = dealGif(f)
                            gifPaths.add(gFile)
                            photoPaths.add(gFile)
                            continue
                        }
                        val info = videoInfos[select]
                        if (null == info) {
                            photoPaths.add(select)
                            continue
                        }
                        val key = NormalLogDispatcher.initKey()
                        // 记录发送视频
                        NormalLogDispatcher.getInstance().onStepFinished(LogStepEvent(key))
                        var sendPath = info.filePath
                        // Compression starts on the main thread while this IO thread blocks on the
                        // latch; the latch opens when onCompressFinished records success or
                        // failure or onCompressCancelled records a cancel.
                        if(compress) {
                            val completeCount = AtomicInteger(0)
                            val latch = CountDownLatch(1)
                            // Index of this video among those compressed, shown as the finished
                            // count in the progress hint.
                            val finishedIndex = finishedCompressVideoCount
                            val targetPath = FileUtil.getNewCompressFilePath(info.filePath)
                            Log.i("compressVideo", "start file is ${File(info.filePath).length()}")
                            runOnUiThread {
                                startVideoCompress(completeCount, latch, info, targetPath, key, finishedIndex, needCompressVideo)
                            }
                            try {
                                latch.await()
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                                // 等待被中断且尚未获得终态，按压缩异常处理
                                completeCount.compareAndSet(0, -1)
                            }
                            // 用户点击取消：直接发原视频，记录 cancel
                            if (completeCount.get() == -2) {
                                NormalLogDispatcher.getInstance().onStepFinished(LogStepEvent(key).put("fallback", 2).put("res", 2).put("msg","cancel by user ,direct send"))
                            }
                            // 压缩成功时发送压缩后的视频
                            if (completeCount.get() == 0 && FileUtil.isNonEmptyFileExists(targetPath)) {
                                sendPath = targetPath
                            }
                            // Updated only after this video's outcome is known, so the hint shows
                            // completed videos.
                            finishedCompressVideoCount++
                            runOnUiThread {
                                updateCompressCount(finishedCompressVideoCount, needCompressVideo)
                            }
                        }else{
                            // Uncompressed videos log identical origin and output fields because
                            // the file is sent as is.
                            val fi = ImageUtil.getVideoBasicInfo(info.filePath)
                            NormalLogDispatcher.getInstance().onStepFinished(LogStepEvent(key).put("is_original",1).put("origin_size", fi.size).put("origin_width", fi.width).put("origin_height", fi.height).put("origin_format", fi.mimeType).put("output_size", fi.size).put("output_width", fi.width).put("output_height", fi.height).put("output_format", fi.mimeType).put("res",0))
                        }
                        Log.i(TAG,"video path is $sendPath")
                        val thumbPath = FileUtil.getVideoThumbById(info.thumbPath, info.filePath)
                        // Uses the existing thumbnail if it is a non-empty file, otherwise
                        // extracts a frame from the video.
                        val path = dealVideoThumb(thumbPath, info.filePath, retriever)
                        // 记录视频缩略图信息
                        val tmbi = ImageUtil.getImageFileBasicInfo(path)
                        if (tmbi != null) {
                            NormalLogDispatcher.getInstance().onStepFinished(LogStepEvent(key)
                                .put("thumb_size", tmbi.size)
                                .put("thumb_format", tmbi.mimeType)
                                .put("thumb_width", tmbi.width)
                                .put("thumb_height", tmbi.height))
                        }
                        // Closing event for this video's log key.
                        NormalLogDispatcher.getInstance().onStepFinished(LogStepEvent(key,true).clear())
                        videoData.add(sendPath)
                        videoThumbData.add(path)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }finally {
                        retriever.release()
                    }
                }
                // Its returned list becomes the observable value passed to finishWithSelection.
                dealImage(gifPaths, photoPaths)
            }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(bindAutoDispose())
                .subscribe({
                    finishWithSelection(videoData, videoThumbData, it)
                }, {
                    onSelectionError(it)
                })
        }

        // The album title opens the folder popup.
        binding.albumTitle.setOnClickListener { view -> showFolderPopup(view) }
    }

    /**
     * Requires the popup to exist; it is created after the first page loads or the first snapshot
     * with content is applied.
     */
    private fun showFolderPopup(view: View?) {
        mFolderPopupWindow!!.animationStyle = R.style.anim_popup_dir
        mFolderPopupWindow!!.showAsDropDown(binding.titleLayout, 0, 0)
    }

    /**
     * Removes the scheduled poller and forgets it; later polls are only started through
     * startProgressPoll.
     */
    private fun cancelProgressPoll() {
        progressRunnable?.let { mainHandler?.removeCallbacks(it) }
        progressRunnable = null
    }

    /**
     * Cancels any previous poller, then starts a ProgressPoller on the main handler that repeats
     * until the given counter leaves 0.
     */
    private fun startProgressPoll(
        running: Transformer,
        completeCount: AtomicInteger,
        index: Int,
        total: Int,
    ) {
        val handler = mainHandler ?: Handler(Looper.getMainLooper()).also { mainHandler = it }
        cancelProgressPoll()

        val progressHolder = ProgressHolder()
        val runnable: Runnable = ProgressPoller(
            completeCount,
            running,
            progressHolder,
            this@ImageGridViewActivity,
            index,
            total,
            handler
        )
        progressRunnable = runnable
        handler.post(runnable)
    }
    /** 提示文案格式：压缩提示 + “（x/n-p%）”，其中p为当前正在压缩的视频进度百分比。 */
    private fun buildCompressingHint(finishedCount: Int, total: Int, percent: Int): String {
        val safePercent = percent.coerceIn(0, 100)
        return ResourceUtils.getString(this, R.string.lng_video_compressing) +
                "\n（" + finishedCount.coerceAtLeast(0) + "/" + total.coerceAtLeast(0) + "-" + safePercent + "%）"
    }

    /**
     * Enables the dialog's cancel button, labelled as skipping compression, and shows "0/n-0%"
     * before the first video starts.
     */
    private fun showCompressDialog(needCompressVideo: Int) {
        if(null == mainHandler) {
            mainHandler = Handler(Looper.getMainLooper())
        }
        cancelProgressPoll()

        compressVideoDialog?.setShowCancelBtn(true)
        compressVideoDialog?.setCancelListener({ view -> onCompressCancelled(view) }, ResourceUtils.getString(this, R.string.lng_skip_video_compress))

        updateCompressProgress(0, needCompressVideo, 0)
    }

    /**
     * Cancels the running Transformer and, only if the video is still pending, marks it -2 and
     * opens the latch so the waiting IO thread sends the original. When the outcome was already
     * recorded, the state is left as is.
     */
    private fun onCompressCancelled(view: View?) {
        // 中止当前视频压缩，改为直接发送原视频
        cancelProgressPoll()
        transformer?.cancel()
        transformer = null

        val stateRef = compressState ?: return
        if (stateRef.compareAndSet(0, -2)) {
            compressLatch?.countDown()
        }
    }

    /**
     * Internal so ProgressPoller can push progress into the dialog.
     */
    internal fun updateCompressProgress(finishedCount: Int, total: Int, percent: Int) {
        compressVideoDialog?.setHintText(buildCompressingHint(finishedCount, total, percent))
    }

    /**
     * Shows 100% once every video is done, 0% while more remain, e.g. 1/3 gives 0% and 3/3 gives
     * 100%.
     */
    private fun updateCompressCount(finishedCount: Int, needCompressVideo: Int) {
        updateCompressProgress(
            finishedCount,
            needCompressVideo,
            if (finishedCount >= needCompressVideo) {
                100
            } else {
                0
            }
        )
    }

    @Throws(IOException::class)
    fun dealGif(f: File): String {
        val res = FileUtil.getGlobalCachePath() + "gif_" + TimeUtils.getRightTime() + "_" + f.name
        val size = ImageUtil.readBitmapSize(f.absolutePath)
        if(maxOf(size[0], size[1]) > 150) {
            val timeStart = TimeUtils.getRightTime()
            try {
                GifResizer.resizeGif(FileInputStream(f), FileOutputStream(File(res)), 150, 150)
            }catch (e: Throwable){
                File(res).delete()
                Log.i(TAG,"resizeGif failed ,${f.path},reason is ${e.message}")
                e.printStackTrace()
            }
            Log.i("EmoticonManager","cost time is ${TimeUtils.getRightTime() - timeStart},for resize gif")
        }
        if(!FileUtil.isFileExist(res)){
            // 未生成缩放文件时直接复制原图
            Log.i(TAG,"copy file for gif")
            FileUtil.copyFile(f,res)
        }
        return res
    }

    /**
     * Without "original" (and outside QR scanning) each photo is compressed by dealImgNotOrig.
     * Otherwise on API 29 and lower the input list is returned as is; on newer APIs each photo is
     * copied through its content uri into the cache, converted to JPEG, and non-GIFs get a
     * thumbnail and log entries.
     */
    fun dealImage(gifPath: ArrayList<String>, photosPath: ArrayList<String>):ArrayList<String>{
        val imagePath: ArrayList<String> = ArrayList()
        if (!binding.originalCheck.isChecked && "select_a_qr_code_img" != purpose) {//非直接发送原图
            for (select in photosPath) {
                // 记录发送图片
                val key = NormalLogDispatcher.initKey()
                val imgPathInner: String = dealImgNotOrig(gifPath, select, key)
                Log.i(TAG,"send img exist:"+File(imgPathInner).exists())
                imagePath.add(imgPathInner)
            }
        } else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                return photosPath
            } else {
                for (path in photosPath) {
                    // 记录发送图片
                    val key = NormalLogDispatcher.initKey()
                    val pathTmp = dealImgUri(path)
                    val iif = ImageUtil.getImageFileBasicInfo(pathTmp)
                    // Read before changeImageToJpg so the log records the source format.
                    val isGif = iif.mimeType.contains("gif")
                    ImageUtil.changeImageToJpg(pathTmp,false)
                    if(!isGif){
                        //gif图片记录时不输出gif各项信息和缩略图信息
                        dealImageThumb(pathTmp, key)
                        NormalLogDispatcher.getInstance().onStepFinished(LogStepEvent(key).put("file_type", 0).put("is_original", 1).put("origin_size", iif.size).put("origin_format", iif.mimeType).put("origin_width", iif.width).put("origin_height", iif.height).put("res",0))
                        val oif = ImageUtil.getImageFileBasicInfo(pathTmp)
                        if(oif.size > 0){
                            NormalLogDispatcher.getInstance().onStepFinished(LogStepEvent(key,true).put("output_size", oif.size).put("output_format", oif.mimeType).put("output_width", oif.width).put("output_height", oif.height).clear())
                        }
                    }
                    imagePath.add(pathTmp)
                }
            }
        }
        return imagePath
    }

    /**
     * Generates the chat thumbnail for a file and logs its size, format and dimensions; nothing is
     * logged when generation returns null.
     */
    fun dealImageThumb(path: String,logKey : String){
        val info = AkeyChatUtils.generateAKImageThumbNew(path)
        if(null != info) {
            // 记录缩略图信息
            val ift = ImageUtil.getImageFileBasicInfo(info.thumbnailPath)
            NormalLogDispatcher.getInstance().onStepFinished(LogStepEvent(logKey)
                .put("thumb_size",ift.size)
                .put("thumb_format",ift.mimeType)
                .put("thumb_width",ift.width)
                .put("thumb_height",ift.height))
        }
    }

    /**
     * GIFs already handled by dealGif are returned unchanged. Other images are compressed into the
     * current user's image directory, with the new compressor when enabled and BitmapSaver as
     * fallback when its output is empty. Any exception returns the original path; both outcomes
     * close the log key with the error text.
     */
    fun dealImgNotOrig(gifPath:ArrayList<String>, imgPath: String,logKey : String): String {
        var err = ""
        if(!gifPath.contains(imgPath)) {
            var res = ""
            try {
                res =
                    FileUtil.getImagePathByWith(UserManager.getInstance()
                        .getUserMe().name) + TimeUtils.getRightTime() + "_" + File(imgPath).name
                val rf: File = File(FileUtil.getImagePathByWith(UserManager.getInstance().getUserMe().name))
                rf.mkdirs()
                NormalLogDispatcher.getInstance().onStepFinished(LogStepEvent(logKey).put("file_type", "0").put(
                    "is_original","0"))
                val iif = ImageUtil.getImageFileBasicInfo(imgPath)
                NormalLogDispatcher.getInstance().onStepFinished(LogStepEvent(logKey).put("origin_size", iif.size).put("origin_format", iif.mimeType).put("origin_width", iif.width).put("origin_height", iif.height)
                )
                // 1 when BitmapSaver produced the output, 0 when the new compressor did.
                var fallback = 0
                if(AppConfig.akcjpg_enable()){
                    res = FileUtil.getNewCompressFilePath(imgPath)
                    ImageUtil.compressImageNew(res, imgPath)
                    if (!FileUtil.isNonEmptyFileExists(res)) {
                        err = "new compress failed"
                        Log.i(TAG,"compress img failed,reason is file not exist,file is $imgPath")
                        // 新压缩失败时回退到旧压缩方式
                        BitmapSaver.compress(imgPath, 1.0, 1.0, res)
                        fallback = 1
                    }
                    dealImageThumb(res,logKey)
                }else{
                    err = "akcjpg_enable false"
                    BitmapSaver.compress(imgPath, 1.0, 1.0, res)
                    fallback = 1
                }
                NormalLogDispatcher.getInstance().onStepFinished(LogStepEvent(logKey).put("fallback",fallback).put("fallback_res", fallback).put("res",fallback))
                // Thrown so a missing output takes the catch path, which sends the original.
                if (!FileUtil.isFileExist(res)) {
                    throw NullPointerException("file not exist")
                }
                val oif = ImageUtil.getImageFileBasicInfo(res)
                NormalLogDispatcher.getInstance().onStepFinished(LogStepEvent(logKey).put("output_size",oif.size).put("output_format",oif.mimeType).put("output_width",oif.width).put("output_height",oif.height))
            }catch (e: Throwable){
                try {
                    e.printStackTrace()
                    Log.i(TAG,"compress img failed,reason is ${e.message},file is $imgPath")
                    err =  e.message ?: "throwable"
                }finally {
                    NormalLogDispatcher.getInstance().onStepFinished(LogStepEvent(logKey,true).put("msg",err).clear())
                }
                //发生异常时发送原图
                return imgPath
            }
            NormalLogDispatcher.getInstance().onStepFinished(LogStepEvent(logKey,true).put("msg",err).clear())
            return res
        }else{
            return imgPath
        }
    }

    /**
     * Copies an image reached through its MediaStore uri into the cache and returns the copy's
     * path, e.g. "/a/b.jpg" becomes cache + hashCode + "_b.jpg". A path without a uri, or a failed
     * copy, returns the input path.
     */
    fun dealImgUri(path:String) :String {
        var pathTmp = path
        val uri = resolveImageUri(path) ?: return path
        try {
            val tempPath = FileUtil.getGlobalCachePath() + path.hashCode() + "_" + File(path).name
            Log.i(TAG, "tempPath is ${tempPath}")
            val videoFile = File(tempPath)
            videoFile.parentFile?.mkdirs()
            // An old copy under the same name is removed first so the copy starts from an empty
            // file.
            if (videoFile.exists()) {
                Log.i(TAG, "tempPath delete ")
                videoFile.delete() // 删除已存在的文件
            }
            FileUtil.copyFile(contentResolver.openInputStream(uri), tempPath)
            pathTmp = tempPath
        } catch (e: Throwable) {
            Log.i(TAG, "copyFile failed,path is ${pathTmp} , reason is ${e.message}")
        }
        return pathTmp
    }

    /**
     * Builds a VideoInfo from the current row. Only MP4 rows with a positive id are kept, and they
     * are stored in videoInfos on the main thread. Other complete rows increase needDropSize so
     * the next page offset skips them; a row that throws returns null without changing
     * needDropSize.
     */
    fun dealVideoCursor(cursor: Cursor,pCol: Int,mCol: Int,tCol: Int,idCol:Int): VideoInfo? {
        try {
            val video = VideoInfo()
            video.filePath = cursor.getString(pCol)
            video.mimeType = cursor.getString(mCol)
            video.title = cursor.getString(tCol)
            // DATE_TAKEN may be absent or null, giving "".
            video.add = try {
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN)) ?: ""
            } catch (_: Throwable) {
                ""
            }
            video.duration = formatDuration(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) ?: "")
            val videoId = cursor.getLong(idCol)
            Log.d("lwx", "id is $videoId")
            val videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId)
            video.uri = videoUri
            // Thumbnail files are looked up only below API 29; newer APIs leave thumbPath empty
            // and a frame is extracted when the video is sent.
            video.thumbPath = if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                getVedioThumbnail(videoId.toString())
            } else {
                ""
            }
            video.id = videoId
            Log.debug(TAG, "video infos:$video")
            if ("video/mp4" == video.mimeType && video.id > 0) {
                // The map is shared with the grid adapter, so it is written on the main thread.
                runOnUiThread { videoInfos[video.filePath] = video }
                return video
            }
            needDropSize++
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Extracts and saves a frame as JPEG when the thumbnail file is missing or empty. With the new
     * compressor enabled, the compressed copy replaces it when valid; otherwise the uncompressed
     * path is returned.
     */
    fun dealVideoThumb(path:String,filePath:String,mediaMetadataRetriever: MediaMetadataRetriever):String{
        var finalPath = path
        if (!FileUtil.isNonEmptyFileExists(path)) {
            mediaMetadataRetriever.setDataSource(filePath)
            val thumb = extractVideoFrame(mediaMetadataRetriever)
            BitmapSaver.saveBitmapFile(thumb, path, Bitmap.CompressFormat.JPEG)
        }
        if(!AppConfig.akcjpg_enable()){
            return finalPath
        }
        val imgFlexPath = FileUtil.getNewCompressFilePath(path)
        ImageUtil.compressImageNew(imgFlexPath, path)
        if (FileUtil.checkPathValid(imgFlexPath)) {
            finalPath = imgFlexPath
        }
        return finalPath
    }

    /**
     * The window feature is requested before super.onCreate. purpose is read before initView,
     * which hides views by purpose, and maxSelectCount is set before reloadImagesAndAlbum builds
     * the adapter. Events are registered before the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = ImageGridBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mScreenHeight = getIBaseActivity().screenHeight

        val intent = intent
        if (intent != null) {
            purpose = intent.getStringExtra("purpose")
        }
        // The tip appears when the intent flags that the user granted access only to selected
        // media.
        val isSelect = intent.getBooleanExtra("READ_MEDIA_VISUAL_USER_SELECTED",false)
        binding.permissionTip.visibility = if(isSelect) View.VISIBLE else View.GONE
        val tip2 = ResourceUtils.getString(context, R.string.manager_choose_img_2)
        val tip4 = ResourceUtils.getString(context, R.string.manager_choose_img_4)
        val tip = ResourceUtils.getString(context, R.string.manager_choose_img_1)+ResourceUtils.getString(context, R.string.manager_choose_img_2)+ResourceUtils.getString(context, R.string.manager_choose_img_3)+ResourceUtils.getString(context, R.string.manager_choose_img_4)
        val spannableStr = SpannableString(tip)
        spannableStr.setSpan(ForegroundColorSpan(resources.getColor(R.color.black)),0,tip.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val btnColor = resources.getColor(R.color.btn_login_beep)
        // Spans are placed by finding each sub-string in the joined tip. The second part
        // re-requests permissions and reloads everything; the fourth opens app settings and closes
        // this screen.
        spannableStr.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View) {
                AkeyChatUtils.getRequestWriteAndReadPermissionsAgain(getIBaseActivity().getRxPermissions()).observeOn(AndroidSchedulers.mainThread())
                    .`as`(bindAutoDispose()).subscribe{
                        Log.i(TAG, "getRequestWriteAndReadPermissionsAgain granted, reload images+album")
                        reloadImagesAndAlbum()
                    }
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = btnColor
                ds.isUnderlineText = false
            }

        },tip.indexOf(tip2),tip.indexOf(tip2)+tip2.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStr.setSpan(object : ClickableSpan(){
            override fun onClick(widget: View) {
                AkeyChatUtils.gotoApplicationSetting()
                finish()
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = btnColor
                ds.isUnderlineText = false
            }

        },tip.indexOf(tip4),tip.indexOf(tip4)+tip4.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.permissionTip.movementMethod = LinkMovementMethod.getInstance()
        binding.permissionTip.text = spannableStr
        maxSelectCount = AppConfig.imgMsgMultiLimit()
        purpose?.let {
            // add_emoticon sets the limit to 0. The complaint purpose reads maxNum, defaulting to 8.
            // Every other purpose uses the configured limit.
            maxSelectCount = when (it) {
                "add_emoticon" -> 0
                AppConstants.complainPurposeKey -> intent.getIntExtra(MAX_NUM, 8)
                else -> AppConfig.imgMsgMultiLimit()
            }
        }
        // These display names also serve as the keys of the recent and video folders in map and
        // selectedFolderKey.
        allPicName = ResourceUtils.getString(context, R.string.picture_recently)
        allVideoName = ResourceUtils.getString(context, R.string.video_msg_x)
        currentTitle = allPicName
        selectedFolderKey = allPicName

        register()
        initView()
        bindClickListeners()
        getIBaseActivity().registerSecurityChangedListener { applySecurityTheme() }
        // 初始进入加载图片首页并在后台扫描相册列表
        reloadImagesAndAlbum()
    }

    private var currentTitle: String? = null
    /**
     * Bumping both generations makes any running page load or scan discard its results, and
     * clearing uiHandler drops queued folder updates, so nothing touches views after destruction.
     */
    override fun onDestroy() {
        // 页面销毁：递增各代次号并移除未执行的回调，避免销毁后继续刷新
        allAlbumGeneration.incrementAndGet()
        imageReloadGeneration.incrementAndGet()
        uiHandler.removeCallbacksAndMessages(null)
        pendingFolderUpdate = null
        folderUpdatePosted = false
        super.onDestroy()
        unregister()
        getIBaseActivity().dismissPGDialog()
        cancelProgressPoll()
        // Any running compression is cancelled and the compression dialog closed.
        transformer?.cancel()
        compressVideoDialog?.dismiss()
    }

    private fun initView() {
        impl = findViewById(R.id.tv_title_back)
        titleView = findViewById<View>(R.id.image_tv_title_lh) as TextView
        rightButton = findViewById<View>(R.id.image_btn_right_lh) as TextView
        btn_confirm = findViewById<View>(R.id.button_confirm) as Button
        mGirdView = findViewById<View>(R.id.image_grid_view) as GridView
        // Loads more only for the recent and video folders; other albums are loaded whole by
        // queryAlbumImages.
        mGirdView?.setOnScrollListener(LoadMoreScrollListener(object : LoadMoreScrollListener.LoadMoreCallback{
            override fun execute() {
                val f = selectedFolderKey?.let { map[it] }
                Log.i(TAG, "lwx load more ${imagePaths.size}_${videoPaths.size}，size is ${f?.count},needDropSize is ${needDropSize}")
                if (allVideoName == selectedFolderKey) {
                    // 视频未全部加载时继续分页查询
                    if (videoPaths.size + needDropSize < f!!.count) {
                        queryVideo()
                        return
                    }
                }
                // With a page size of 60, a size of 120 loads the next page but 95 means the last
                // page was short, so loading stops.
                if (allPicName == selectedFolderKey && imagePaths.size % imagePageNum == 0) {
                    // 上一页已满时加载下一页图片
                    checkStorageAndLoad()
                }
            }

        }))
        // Four columns at a screen width of 720 px or more, three otherwise.
        mGirdView?.numColumns = if(getIBaseActivity().screenWidth >= 720) 4 else 3

        if ("select_a_qr_code_img" == purpose) {
            ViewUtils.gone(rightButton)
        }
        if(AppConstants.complainPurposeKey == purpose){
            ViewUtils.gone(binding.originalCheck)
        }

    }

    /**
     * Loads the next video page on an IO thread; results are appended to videoPaths and the grid
     * then shows videoPaths.
     */
    fun queryVideo() {
        val startMs = System.currentTimeMillis()
        getIBaseActivity().dismissAlertDialog()
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, R.string.loading_image))
        Flowable.just("query")
            .map { queryVideoPage(startMs, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe(
                { onVideoPageLoaded(it) },
                { onVideoPageError(it) }
            )
    }

    /**
     * Processes the page row by row through dealVideoCursor and appends each accepted path on the
     * main thread. Errors are only logged; the method always reports true.
     */
    private fun queryVideoPage(startMs: Long, query: String): Boolean {
        try {
            Log.debug(TAG, " DESC LIMIT " + (videoInfos.size + needDropSize) + "," + videoPageNum)
            getVideoCursor()?.use { cursor ->
                val pathColIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
                val mimeColIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)
                val titleColIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)
                val idColIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                if (cursor.moveToFirst()) {
                    do {
                        val info = dealVideoCursor(cursor, pathColIndex, mimeColIndex, titleColIndex, idColIndex)
                        if (null != info) {
                            // The list is shared with the grid adapter, so it is changed on the main thread.
                            runOnUiThread {
                                videoPaths.add(info.filePath)
                                mImageAdapter?.notifyDataSetChanged()
                            }
                        }
                    } while (cursor.moveToNext())
                }
            }
            Log.i(TAG, "queryVideo cost time is ${System.currentTimeMillis() - startMs}")
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.d(TAG, e.message)
        }
        Log.d(TAG, "query video size is ${videoPaths.size}, drop size is:${needDropSize}")
        return true
    }

    /**
     * Builds the adapter over videoPaths with videoInfos when none exists yet, otherwise switches
     * the existing adapter to the video data.
     */
    private fun onVideoPageLoaded(loaded: Boolean?) {
        getIBaseActivity().dismissPGDialog()
        val imageSelectAdapter = mImageAdapter
        if (null == imageSelectAdapter) {
            mImageAdapter = ImageSelectAdapter(
                applicationContext,
                videoPaths,
                R.layout.grid_item,
                null,
                true,
                maxSelectCount,
                videoInfos
            )
            mGirdView?.adapter = mImageAdapter
        } else {
            Log.i(TAG, "video path size is ${videoPaths.size}")
            imageSelectAdapter.refreshData(null, videoPaths, true, videoInfos)
        }
    }

    /**
     * Only hides the progress dialog.
     */
    private fun onVideoPageError(error: Throwable) {
        getIBaseActivity().dismissPGDialog()
    }

    /**
     * 从视频开头取一帧并缩放到 480x640 作为缩略图
     * @param retriever 已设置数据源的 MediaMetadataRetriever
     * @return 提取的帧 bitmap，失败时返回默认视频缩略图
     */
    private fun extractVideoFrame(retriever: MediaMetadataRetriever): Bitmap {
        val timeUs = 1L
        // API 27 and newer scale while extracting; older APIs extract full size and then scale.
        val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            retriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 480, 640)
        } else {
            ImageUtil.zoomBitmap(retriever.getFrameAtTime(timeUs), 480, 640)
        }
        
        return bitmap ?: ImageUtil.getDefaultVideoThumbnail(this)
    }

    /**
     * Queries one video page newest first at offset videoInfos.size + needDropSize: API 29+ passes
     * limit and offset as arguments, older APIs append LIMIT to the sort order.
     */
    fun getVideoCursor(): Cursor? {
        var mCursor: Cursor?
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            val contentUri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            val bundle = Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "mime_type like ? ")
                putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, arrayOf("video/%"))
                putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    arrayOf(MediaStore.Video.Media.DATE_ADDED)
                )
                putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                putInt(ContentResolver.QUERY_ARG_LIMIT, videoPageNum)
                putInt(ContentResolver.QUERY_ARG_OFFSET, videoInfos.size + needDropSize)
            }
            mCursor = contentResolver.query(contentUri, null, bundle, null)
        } else {
            val videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            val where = "mime_type like ? "
            val selectImage = arrayOf("video/%")
            val sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC" + " LIMIT " + (videoInfos.size + needDropSize)+ "," + videoPageNum// 排序方式
            mCursor = contentResolver.query(videoUri, null, where, selectImage, sortOrder)
        }
        return mCursor
    }

    /**
     * Turns milliseconds into hh:mm:ss with two-digit padding, e.g. "3723000" gives 3723 s, 1 h, 2
     * min, 3 s, so "01:02:03". Hours of 100 or more print with all digits; a non-numeric value
     * gives "".
     */
    fun formatDuration(duration: String): String {
        try {
            val second = Integer.parseInt(duration) / 1000
            val formatHour = second / 3600
            val formatMinute = second % 3600 / 60
            val formatSecond = second % 3600 % 60
            var strDuration = ""
            if (formatHour.toString().length < 2) {
                strDuration = "0$formatHour"
            } else {
                strDuration += formatHour
            }
            if (formatMinute.toString().length < 2) {
                strDuration += ":0$formatMinute"
            } else {
                strDuration += ":$formatMinute"
            }
            if (formatSecond.toString().length < 2) {
                strDuration += ":0$formatSecond"
            } else {
                strDuration += ":$formatSecond"
            }
            return strDuration
        } catch (e: Throwable) {
            e.stackTrace
        }
        return ""
    }

    fun register() {
        EventBus.getDefault().register(this)
    }

    fun unregister() {
        EventBus.getDefault().unregister(this)
    }

    @SuppressLint("Range")
    fun resolveImageUri(path: String?): Uri? {
        if (path.isNullOrEmpty()) return null
        val cached = imageUris[path]
        if (cached != null) return cached
        var cursor: Cursor? = null
        try {
            val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            cursor = contentResolver.query(
                uri,
                arrayOf(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DATA + "=?",
                arrayOf(path),
                null
            )
            if (cursor != null && cursor.moveToFirst()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                if (id > 0) {
                    val resolved = ContentUris.withAppendedId(uri, id)
                    imageUris[path] = resolved
                    return resolved
                }
            }
        } catch (t: Throwable) {
            Log.i(TAG, "resolveImageUri failed, path=$path, reason=${t.message}")
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * Derives the folder key, then: the same key just closes the popup; the recent folder switches
     * back to imagePathsLoaded; the video folder loads a video page; any other album is listed
     * from its directory on an IO thread.
     */
    override fun selected(folder: ImageFolder) {
        val folderName: String? = when {
            allPicName == folder.name -> allPicName
            allVideoName == folder.name -> allVideoName
            else -> folder.dir
        }
        if (selectedFolderKey == folderName) {
            mFolderPopupWindow?.dismiss()
            return
        }
        currentTitle = folder.name
        selectedFolderKey = folderName
        // Runs before the data swap so the title shows the new folder name when nothing is
        // selected.
        refreshView()
        if (allPicName == folder.name) {
            mImageAdapter?.refreshData(null, imagePathsLoaded, true, videoInfos)
            binding.albumTitle.text = folder.name
            mFolderPopupWindow?.dismiss()
            return
        }
        if (allVideoName == folder.name) {
            queryVideo()
            binding.albumTitle.text = folder.name
            mFolderPopupWindow?.dismiss()
            return
        }
        mFolderPopupWindow?.dismiss()
        binding.albumTitle.text = folder.name
        currentDir = File(folder.dir)
        val folderPath = folder.dir
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, R.string.loading_image))
        Flowable.just(folderPath)
            .map { queryAlbumImages(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe(
                { onAlbumLoaded(folderPath, it) },
                { onAlbumLoadError(it) }
            )
    }

    /**
     * The result is ignored if the user switched folders during the query. The adapter receives
     * the directory path because the list holds bare file names.
     */
    private fun onAlbumLoaded(folderPath: String?, list: MutableList<String>) {
        getIBaseActivity().dismissPGDialog()
        if (selectedFolderKey != folderPath) {
            return
        }
        val imageSelectAdapter = mImageAdapter
        if (null == imageSelectAdapter) {
            mImageAdapter = ImageSelectAdapter(
                applicationContext,
                list,
                R.layout.grid_item,
                currentDir!!.absolutePath,
                false,
                maxSelectCount
            )
            mGirdView?.adapter = mImageAdapter
        } else {
            imageSelectAdapter.refreshData(currentDir!!.absolutePath, list, false, videoInfos)
        }
    }

    private fun onAlbumLoadError(error: Throwable) {
        getIBaseActivity().dismissPGDialog()
        error.printStackTrace()
    }

    /**
     * 17 is the preview request. When the preview returns the emoticon flag, the confirm button's
     * flow runs here; any other OK result is passed on unchanged and the screen closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || requestCode != 17) {
            return
        }
        if ("add_emoticon" == data?.getStringExtra("add_emoticon")) {//预览处理按钮
            btn_confirm?.performClick()
            return
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Creates a fresh, non-cancelable dialog on each call and stores it as compressVideoDialog,
     * which progress updates and the skip button then use.
     */
    fun showPgDialog(hint: String) {
        compressVideoDialog = AKeyPGDialog(this)
        compressVideoDialog!!.setCanceledOnTouchOutside(false)
        compressVideoDialog?.setCancelable(false)
        compressVideoDialog?.setHintText(hint)
        compressVideoDialog?.show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PhotoSelectEvent) {
        val models = event.photos
        val list = ArrayList<String>()
        for (model in models) {
            if (model.isChecked) {
                list.add(model.originalPath)
            }
        }
        if(models.size > 0){
            // 以第一项的原图状态同步原图开关
            binding.originalCheck.isChecked = (models[0] as PhotoModel).isSource
        }
        mImageAdapter?.setSelectedImage(list)
        mImageAdapter?.notifyDataSetChanged()
        refreshView()
    }

    /** 选择变化时刷新标题与确认按钮。 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ImageSelectAdapter.SelectionChangedEvent) {
        refreshView()
    }

    /**
     * With no selection the title shows the current folder and the confirm button is hidden and
     * disabled; otherwise both show the selected count. A missing adapter or selection list leaves
     * the views untouched.
     */
    private fun refreshView() {
        val imageSelectAdapter = mImageAdapter
        if (null == imageSelectAdapter) {
            Log.w(TAG, "adapter is null")
            return
        }
        val list = imageSelectAdapter.selectedImagePathList
        if (null == list) {
            Log.w(TAG, "ic_user_selected is null")
            return
        }
        val selectCount = list.size
        if (0 == selectCount) {
            titleView!!.text = currentTitle
            btn_confirm!!.isEnabled = false
            ViewUtils.gone(btn_confirm)
        } else {
            titleView!!.text = ResourceUtils.getString(this.context, R.string.choose_picture_x, selectCount)
            ViewUtils.visible(btn_confirm)
            btn_confirm!!.isEnabled = true
            btn_confirm!!.text = ResourceUtils.getString(context, R.string.ensure_x_x, mImageAdapter!!.selectedImagePathList.size)
        }
    }

    // 监听 GridView 滑动到底部事件，并触发加载更多任务的逻辑。
    class LoadMoreScrollListener(var call: LoadMoreCallback) : AbsListView.OnScrollListener {
        interface LoadMoreCallback {
            fun execute()
        }

        var getLastVisiblePosition = 0
        var lastVisiblePositionY = 0

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            // 停止滚动时处理
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 检查是否已经滑动到底部
                if (view.lastVisiblePosition == view.count - 1) {
                    // 获取最后一个可见项的屏幕坐标
                    val v = view.getChildAt(view.childCount - 1)
                    val location = intArrayOf(0, 0)
                    if (v != null) {
                        v.getLocationOnScreen(location)
                        val y = location[1]

                        // 判断是否需要执行加载更多操作
                        if (view.lastVisiblePosition != getLastVisiblePosition && lastVisiblePositionY != y) {
                            getLastVisiblePosition = view.lastVisiblePosition
                            lastVisiblePositionY = y
                            call.execute()
                            return
                        } else if (view.lastVisiblePosition == getLastVisiblePosition && lastVisiblePositionY == y) {
                            call.execute()
                        }
                    }
                }
                getLastVisiblePosition = 0
                lastVisiblePositionY = 0
            }
        }

        override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

        }
    }


    /**
     * Null or missing files sort first and compare equal to each other; existing files sort by
     * last-modified time, newest first.
     */
    class FileModifiedComparator : java.util.Comparator<File> {
        override fun compare(lfile: File?, rfile: File?): Int {
            // 不存在的文件排在前面
            val lfileNotExist = if (lfile != null && lfile.exists()) 0 else 1
            val rfileNotExist = if (rfile != null && rfile.exists()) 0 else 1
            if (lfileNotExist != 0 && rfileNotExist != 0) {
                return 0
            }
            if (lfileNotExist != 0) {
                return -1
            }
            if (rfileNotExist != 0) {
                return 1
            }
            val lfileModifiedTime = lfile!!.lastModified()
            val rfileModifiedTime = rfile!!.lastModified()
            // 按修改时间倒序
            return rfileModifiedTime.compareTo(lfileModifiedTime)
        }

    }

    /**
     * Immutable hand-off from the scan thread to the main thread; final marks the last snapshot of
     * a scan.
     */
    private data class FolderSnapshot(
        val generation: Int,
        val folders: List<ImageFolder>,
        val allImageCount: Int,
        val videoFolder: ImageFolder?,
        val final: Boolean
    )

    /**
     * Everything the preview intent needs, built on an IO thread so uri lookups stay off the main
     * thread.
     */
    private data class PreviewLaunchData(
        val paths: ArrayList<String>,
        val uris: ArrayList<Uri>,
        val uriPaths: ArrayList<String>,
        val videos: ArrayList<String>,
        val videoThumbs: ArrayList<String>,
        val purpose: String?,
        val originalChecked: Boolean,
    )

    /**
     * Splits the selection into videos (found in videoInfos; the path also goes in as the thumb
     * entry) and images with a resolvable uri. Images without a uri remain in paths but are left
     * out of uris and uriPaths.
     */
    private fun buildPreviewLaunchData(
        selectList: ArrayList<String>,
        purpose: String?,
        originalChecked: Boolean,
    ): PreviewLaunchData {
        // 预览页支持图片 uri + 视频路径混合传参，按路径类型分组装配。
        val photoUris = ArrayList<Uri>()
        val photoUriPaths = ArrayList<String>()
        val videoPaths = ArrayList<String>()
        val videoThumbs = ArrayList<String>()
        for (path in selectList) {
            val videoInfo = videoInfos[path]
            if (videoInfo != null) {
                videoPaths.add(videoInfo.filePath)
                videoThumbs.add(path)
                continue
            }
            val uri = resolveImageUri(path) ?: continue
            photoUris.add(uri)
            photoUriPaths.add(path)
        }
        return PreviewLaunchData(
            paths = ArrayList(selectList),
            uris = photoUris,
            uriPaths = photoUriPaths,
            videos = videoPaths,
            videoThumbs = videoThumbs,
            purpose = purpose,
            originalChecked = originalChecked,
        )
    }


    /**
     * Bridges Transformer callbacks to the activity through a weak reference. Both outcomes switch
     * to the UI thread and call onCompressFinished with 0 for success or -1 for failure.
     */
    private class VideoCompressListener(private val path: String,
                                        private val videoFile: VideoInfo,
                                        private val logKey: String,
                                        imageGridViewActivity: ImageGridViewActivity,
                                        private val completeCount: AtomicInteger,
                                        private val latch: CountDownLatch, private val index: Int, private val max: Int
    ) : Transformer.Listener {
        val ref = WeakReference(imageGridViewActivity)

        override fun onCompleted(composition: Composition, exportResult: ExportResult) {
            ref.get()?.runOnUiThread {
                ref.get()?.onCompressFinished(completeCount, 0, latch, index, max)
            }
        }

        override fun onFallbackApplied(composition: Composition, originalTransformationRequest: TransformationRequest, fallbackTransformationRequest: TransformationRequest) {

        }

        override fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {
            ref.get()?.runOnUiThread {
                Log.i("compressVideo", "onCompressEnd false $path，completedCount ${completeCount.get()} ,reason is ${exportException.message} ${exportException.errorCode}")
                ref.get()?.onCompressFinished(completeCount, -1, latch, index, max)
            }
        }
    }

    /**
     * Reads progress every 100 ms while the counter is still 0 and shows it beside the count of
     * finished videos; it stops rescheduling once an outcome is recorded.
     */
    private class ProgressPoller(private val completeCount: AtomicInteger,
                                 private val trans: Transformer,
                                 private val progressHolder: ProgressHolder,
                                 private val imageGridViewActivity: ImageGridViewActivity,
                                 private val index: Int,
                                 private val max: Int,
                                 private val handler: Handler,
    ) : Runnable {
        override fun run() {
            if (completeCount.get() != 0) return

            val state = trans.getProgress(progressHolder)
            if (state == Transformer.PROGRESS_STATE_AVAILABLE) {
                imageGridViewActivity.updateCompressProgress(index, max, progressHolder.progress)
            }
            handler.postDelayed(this, 100)
        }
    }

    /**
     * Publishes this video's counter and latch so the skip button can reach them, then starts
     * compression. When no Transformer is returned the video is marked failed at once, which opens
     * the latch and sends the original.
     */
    private fun startVideoCompress(
        completeCount: AtomicInteger,
        latch: CountDownLatch,
        info: VideoInfo,
        targetFilePath: String,
        key: String,
        index: Int,
        max: Int,
    ) {
        compressState = completeCount
        compressLatch = latch
        val listener = VideoCompressListener(
            path = targetFilePath,
            videoFile = info,
            logKey = key,
            imageGridViewActivity = this,
            completeCount = completeCount,
            latch = latch,
            index = index,
            max = max
        )
        transformer = ImageUtil.compressVideo(this, info.filePath, targetFilePath, false, listener, key)
        if (transformer == null) {
            // 压缩无法启动时按失败处理，继续原视频发送
            onCompressFinished(completeCount, -1, latch, index, max)
            return
        }
        startProgressPoll(transformer!!, completeCount, index, max)
    }

    /**
     * The first outcome wins through compareAndSet, so a callback that arrives after a cancel is
     * ignored. It then stops polling, clears the shared compression fields, shows the video as
     * done at 100% (index 0 of 2 gives "1/2-100%") and releases the waiting thread.
     */
    fun onCompressFinished(
        completeCount: AtomicInteger,
        result: Int,
        latch: CountDownLatch,
        index: Int,
        max: Int,
    ) {
        if (!completeCount.compareAndSet(0, result)) {
            return
        }
        cancelProgressPoll()
        transformer = null
        compressState = null
        compressLatch = null
        updateCompressProgress((index + 1).coerceAtMost(max), max, 100)
        latch.countDown()
    }

    /**
     * Returns processed images under "imageUrl" and videos with their thumbnails under "videoUrl"
     * and "videoThumbUrl", then closes the screen.
     */
    private fun finishWithSelection(
        videoData: ArrayList<String>,
        videoThumbData: ArrayList<String>,
        imagePath: ArrayList<String>,
    ) {
        compressVideoDialog?.dismiss()
        val data = Intent()
        data.putStringArrayListExtra("imageUrl", imagePath)
        if (videoData.size >= 0) {
            data.putStringArrayListExtra("videoUrl", videoData)
            data.putStringArrayListExtra("videoThumbUrl", videoThumbData)
        }
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Only closes the dialog; the screen stays open with the selection intact.
     */
    private fun onSelectionError(error: Throwable) {
        compressVideoDialog?.dismiss()
    }

    /**
     * Orders by the numeric add value, newest first, when two values differ by more than 3000,
     * e.g. 10000 before 6000; values within 3000 of each other compare equal, e.g. 10000 and 8000.
     * When either value is not a number, the text values are compared in ascending order.
     */
    private class AddTimeComparator : Comparator<VideoInfo> {
        override fun compare(desc: VideoInfo, src: VideoInfo): Int {
            try {
                val s = desc.add.toLong()
                val ss = src.add.toLong()
                val durValue: Long = 3 * 1000
                val dds = s - ss
                when {
                    dds > durValue -> {
                        return -1
                    }
                    s - ss < -durValue -> {
                        return 1
                    }
                    else -> {
                        return compareSize(desc, src)
                    }
                }
            } catch (e: Throwable) {
            }
            return desc.add.compareTo(src.add)
        }

        private fun compareSize(o1: VideoInfo, o2: VideoInfo): Int {
            return 0
        }
    }
}
