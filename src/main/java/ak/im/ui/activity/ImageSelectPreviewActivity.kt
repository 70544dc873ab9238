/*
 * Shows the photos passed in the intent as full-screen pager pages with a horizontal thumbnail
 * strip, lets the user check or uncheck each one and choose original size, then returns the chosen
 * files as an activity result. onCreate wires the views and calls initData, which builds
 * photoModels from the intent, fills the path-to-Uri cache and attaches both adapters. The pager
 * adapter, the thumbnail adapter and the send path all read the same photoModels list, so an index
 * means the same photo in each. Page changes keep current, the thumbnail highlight, the title and
 * the send button in step. Pressing send builds the payload on an io thread and finishes with the
 * result on the main thread.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.im.ColorRes2
import app.im.AppConstants
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import ak.im.module.PhotoModel
import im.sdk.manager.GlideImageManager
import app.im.ui.view.PhotoPreview
import app.im.ui.view.RoundImageView
import im.utils.AkeyChatUtils
import im.utils.AutoSizeHelper
import im.utils.FileUtil
import im.utils.ImageCompressor
import im.utils.ImageUtil
import im.utils.Log
import im.utils.ProtobufSeqUtils
import im.utils.ResourceUtils
import android.content.ContentUris
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import compress.Compressor
import app.config.AppConfig
import app.event.PhotoSelectEvent
import app.ui.util.gone
import app.ui.util.visible
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.greenrobot.eventbus.EventBus
import app.binding.ImageSelectedPreviewBinding

class ImageSelectPreviewActivity : SwipeBackActivity(), View.OnClickListener, ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {
    private var viewPager: ViewPager? = null
    private var headLayout: RelativeLayout? = null
    /**
     * Index of the page shown in the pager. onPageSelected updates it, and updateTitleInfo and the
     * selection check box read it to find the photo in use.
     */
    var current = 0
    /**
     * Tracks whether onImageClickListener last hid the header and bottom bar, so the next tap does
     * the opposite.
     */
    private var titleHidden = false
    private var layoutManager: LinearLayoutManager? = null
    private var thumbAdapter: ThumbnailAdapter? = null
    /**
     * These three are captured in onCreate before anything is hidden, so
     * displayTitleAfterImageClick can restore the original system bar look.
     */
    private var savedUiVisibility = 0
    private var savedNavBarColor = 0
    private var savedStatusBarColor = 0
    private lateinit var binding: ImageSelectedPreviewBinding

    /**
     * Holds one model per path from the "photodata" extra, in intent order. Pager position,
     * thumbnail position and current all index into this list.
     */
    private val photoModels = ArrayList<PhotoModel>()

    private val pagerAdapter: PreviewPagerAdapter = PreviewPagerAdapter()

    /**
     * Attached only to pages built by the PhotoPreview and SubsamplingScaleImageView branches of
     * instantiateItem.
     */
    private val onImageClickListener = View.OnClickListener { v ->
        if (!titleHidden) {
            AkeyChatUtils.hideTitleAfterImageClick(headLayout!!, binding.bottomLayout, this)
            titleHidden = true
        } else {
            AkeyChatUtils.displayTitleAfterImageClick(headLayout!!, binding.bottomLayout, this, savedUiVisibility, savedNavBarColor, savedStatusBarColor)
            titleHidden = false
        }
    }

    /**
     * Compared against complainPurposeKey and "add_emoticon" to change the send button label and
     * the send behaviour.
     */
    var mPurpose: String? = ""
    /**
     * Holds video paths from "videodata". splitCheckedPaths pairs them by index with
     * videoThumbList.
     */
    private var videoList = ArrayList<String>()


    fun getVideos(): ArrayList<String> {
        return this.videoList
    }

    fun setVideos(videos: ArrayList<String>) {
        this.videoList = videos
    }


    /**
     * Holds video thumbnail paths. prepareSendPayload skips any model whose originalPath appears
     * here, so video entries never go through image compression.
     */
    private var videoThumbList = ArrayList<String>()


    fun getVideoThumbs(): ArrayList<String> {
        return this.videoThumbList
    }

    fun setVideoThumbs(videoThumbs: ArrayList<String>) {
        this.videoThumbList = videoThumbs
    }

    private fun initData() {
        // A missing extra gives an empty list. Callers must still pass at least one path, because
        // the original-size label below reads photoModels[0].
        val photoPaths = intent.getStringArrayListExtra("photodata") ?: listOf<String>()
        uris = intent.getParcelableArrayListExtra<Uri>("photodata_uri") ?: arrayListOf()
        pathToUriCache.clear()
        // Pairs paths and Uris by index; see fillUriCache for which path list wins.
        fillUriCache(photoPaths, uris, intent.getStringArrayListExtra("photodata_uri_path"))
        // Video thumbnails are only read when video paths are present.
        if (intent.getStringArrayListExtra("videodata") != null) {
            videoList.addAll(intent.getStringArrayListExtra("videodata") ?: emptyList<String>())
            videoThumbList.addAll(intent.getStringArrayListExtra("videothumbdata") ?: emptyList<String>())
        }
        val isOriginal = intent.getBooleanExtra("is_original", false)
        photoPaths.forEach { path ->
            val photoModel = PhotoModel(path, true)
            val file = File(path)
            photoModel.setImageName(file.name)
            // Integer division gives whole kilobytes, so a 2,500,000-byte file shows as 2441.
            photoModel.imageSize = file.length() / 1024
            photoModel.mFile = file
            photoModels.add(photoModel)
        }
        mPurpose = intent.getStringExtra("purpose")
        binding.originalBtn.isChecked = isOriginal
        binding.selectedIV.isChecked = true
        binding.tvTitleBack.text = "1/" + photoModels.size
        thumbAdapter = ThumbnailAdapter(photoModels)
        // A thumbnail click is routed to onThumbClicked, which finds the photo through the
        // PhotoModel stored in the item's tag.
        thumbAdapter?.itemClickListener = View.OnClickListener { v -> onThumbClicked(this, v) }
        layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.rvSelectedImg.layoutManager = layoutManager
        binding.rvSelectedImg.adapter = thumbAdapter
        binding.originalBtn.text = String.format(ResourceUtils.getString(context, StringResourceIds.original_image_size), photoModels[0].imageSize)
        // The adapter must be set before currentItem so the pager has pages to move to.
        viewPager?.adapter = pagerAdapter
        viewPager?.currentItem = current
        // This must run after thumbAdapter is created, because updateSendButton dereferences it.
        updateSendButton()
        // The complaint flow has no original-size option, so the toggle is hidden.
        if (AppConstants.complainPurposeKey == mPurpose) {
            binding.originalBtn.gone()
        }
    }

    var uris = ArrayList<Uri>()
    /**
     * Filled in initData and lazily by resolveImageUri. prepareSendPayload reads it when copying
     * originals through the content resolver.
     */
    private val pathToUriCache = HashMap<String, Uri>()


    private inner class PreviewPagerAdapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getCount(): Int {
            return photoModels.size
        }

        // Picks one of three viewers. Glide's PhotoView is used when ImageUtil says so.
        // PhotoPreview is used when the bounds decode gives a nonzero width and a width/height
        // ratio below getRatioPixel. Otherwise SubsamplingScaleImageView is used. For example, a
        // 1000x4000 image has ratio 0.25. Zero width, a ratio at or above the threshold, or any
        // thrown error falls through to the subsampling view.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val model = photoModels[position]
            val path = model.mFile.absolutePath
            var theView: View
            if (ImageUtil.useGlideToLoadImage(path)) {
                val imageView = PhotoView(container.context)
                theView = imageView
                container.addView(theView)
                GlideImageManager.getInstance().displayImage(model.mFile.absolutePath, ColorRes2.image_loading, imageView)
            } else {
                try {
                    val option = BitmapFactory.Options()
                    option.inJustDecodeBounds = true // 该配置让解码操作只获取图片边界大小,不返回image引用
                    // With inJustDecodeBounds set, decodeFile normally returns null, so only the
                    // out fields below matter.
                    val b: Bitmap? = BitmapFactory.decodeFile(path, option)
                    if (b == null) {
                        Log.e("xg", "通过options获取到的bitmap为空 ===")
                    }
                    val height = option.outHeight // 一般的图片文件都会有header,看看里面是否包含了该图片的宽度高度和图片类型
                    val width = option.outWidth
                    // If height is 0 and width is not, the ratio is Infinity, which never passes
                    // the check, so the subsampling view is used.
                    val ratio = 1.0 * width / height
                    val ratioPixel = ProtobufSeqUtils.getRatioPixel(AKApplication.getTopActivity())
                    if (width != 0 && ratio < ratioPixel) {
                        val imageView = PhotoPreview(container.context)
                        // read normal img success.
                        container.addView(imageView)
                        imageView.displayImageByPath(path, "")
                        imageView.setOnClickListener(onImageClickListener)
                        // Returning here skips the subsampling fallback below.
                        return imageView
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    Log.e("ImageSelectPreviewActivity", "get img width failed,error is ${e.message}")
                }
                val scaledImage = SubsamplingScaleImageView(container.context)
                container.addView(scaledImage)
                Log.i("ImageSelectPreviewActivity", "instantiate item,file:$path")
                scaledImage.setImage(ImageSource.uri(path))
                scaledImage.setOnClickListener(onImageClickListener)
                ImageUtil.configScaledImageView(scaledImage)
                theView = scaledImage
            }
            return theView
        }

        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 == arg1
        }


    }

    /**
     * Reads current, so callers must update current before calling this.
     */
    private fun updateTitleInfo() {
        binding.tvTitleBack.text = ResourceUtils.getString(context, StringResourceIds.image_select_cursor, current + 1, photoModels.size)
        binding.selectedIV.isChecked = photoModels[current].isChecked
        val rawText = ResourceUtils.getString(context, StringResourceIds.original_image_size)
        val finalText = String.format(rawText, photoModels[current].imageSize)
        binding.originalBtn.text = finalText
    }


    /**
     * requestWindowFeature must come before the content view is set. That is why the window setup
     * runs before super.onCreate and the binding inflate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getIBaseActivity().requestFullScreenAndLayoutStable(true)
        doNotRefreshTitle = true
        super.onCreate(savedInstanceState)
        binding = ImageSelectedPreviewBinding.inflate(this.layoutInflater)
        setContentView(binding.root)
        binding.spaceView.layoutParams.height = 0
        headLayout = findViewById<View>(ResourceIds.main_head) as RelativeLayout
        viewPager = findViewById<View>(ResourceIds.viewpager_image_seleted) as ViewPager
        binding.tvTitleBack.setOnClickListener(this)
        binding.sendBtn.setOnClickListener(this)
        viewPager!!.addOnPageChangeListener(this)
        binding.selectedIV.setOnCheckedChangeListener(this)
        binding.originalBtn.setOnCheckedChangeListener(this)
        // Sets a lambda listener on the selection box, routing its changes to onSelectionToggled.
        binding.selectedIV.setOnCheckedChangeListener { _, isChecked -> onSelectionToggled(isChecked) }
        // The system UI flags and bar colours are saved here, before any tap can hide the title,
        // so they reflect the starting state.
        val decorView = window.decorView
        savedUiVisibility = decorView.systemUiVisibility
        savedNavBarColor = window.navigationBarColor
        savedStatusBarColor = window.statusBarColor
        // Runs last because it needs binding, viewPager and headLayout in place.
        initData()
    }

    /**
     * thumbAdapter's selectedPosition follows the pager page, so the toggle changes the current
     * photo's model. The thumbnail strip is shown only while at least one photo is checked.
     */
    private fun onSelectionToggled(isChecked:Boolean) {
        if (thumbAdapter != null) {
            thumbAdapter?.notifyCurrentItemSelectedStatusIsChanged(isChecked)
            val selected = thumbAdapter?.getSelectedCount()!!
            if (selected>0) {
                binding.rvSelectedImg.visible()
            }
            else binding.rvSelectedImg.gone()
            updateSendButton()
        }
    }

    class ThumbnailViewHolder2(item: View) : RecyclerView.ViewHolder(item) {
        val img: RoundImageView = item.findViewById(ResourceIds.iv)
        val tv: TextView = item.findViewById(ResourceIds.tv)

    }

    /**
     * Closes the progress dialog in case the activity is destroyed while a send is still running.
     */
    override fun onDestroy() {
        super.onDestroy()
        getIBaseActivity().dismissPGDialog()
    }

    /**
     * Uses the thumbnail file at the derived path if it exists and is non-empty. Otherwise it
     * extracts a frame and saves it as JPEG. When akcjpg is enabled, the result is recompressed to
     * a new path, which is used only if valid. Returns "" when no frame can be extracted, the
     * saved file is missing, or anything throws.
     */
    private fun buildVideoThumb(videoPath: String): String {
        var thumb = FileUtil.getVideoThumbById("", videoPath)
        try {
            if (!FileUtil.isNonEmptyFileExists(thumb)) {
                val bitmap = ImageUtil.getVideoThumbnail(videoPath) ?: return ""
                ImageCompressor.saveBitmapFile(bitmap, thumb, Bitmap.CompressFormat.JPEG)
                if (!FileUtil.isNonEmptyFileExists(thumb)) return ""
            }
            if (!AppConfig.akcjpg_enable()) return thumb
            val newThumb = FileUtil.getNewCompressFilePath(thumb)
            ImageUtil.compressImageNew(newThumb, thumb)
            if (FileUtil.checkPathValid(newThumb)) {
                thumb = newThumb
            }
            return thumb
        } catch (t: Throwable) {
            Log.i("ImageSelectPreviewActivity", "buildVideoSendThumb failed, path=$videoPath, reason=${t.message}")
            return ""
        }
    }

    /**
     * Walks video paths by index and skips empty ones. A video counts as selected when any checked
     * model's originalPath equals its thumbnail at the same index or the video path itself. With
     * paths [a.mp4, b.mp4] and thumbs [a.jpg], index 1 falls back to b.mp4 for matching. The
     * returned thumbnails are rebuilt by buildVideoThumb, not taken from the thumbs argument.
     */
    private fun splitCheckedPaths(models: List<PhotoModel>, paths: List<String>, thumbs: List<String>): Pair<ArrayList<String>, ArrayList<String>> {
        val selectedPaths = ArrayList<String>()
        val selectedThumbs = ArrayList<String>()
        for (index in paths.indices) {
            val path = paths[index]
            if (path.isEmpty()) continue
            val thumbPath = if (index < thumbs.size) thumbs[index] else path
            val isChecked = models.any { model ->
                val modelPath = model.originalPath
                model.isChecked && modelPath != null && modelPath.isNotEmpty() &&
                    (modelPath == thumbPath || modelPath == path)
            }
            if (!isChecked) continue
            selectedPaths.add(path)
            selectedThumbs.add(buildVideoThumb(path))
        }
        return selectedPaths to selectedThumbs
    }

    /**
     * Back sends the current models through PhotoSelectEvent, then lets the default handling
     * proceed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(PhotoSelectEvent(photoModels))
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Prefers the explicit "photodata_uri_path" list when its size matches the Uri list. Otherwise
     * it pairs the photo paths with the Uris when both are the same non-empty size. Any mismatch
     * leaves the cache empty, and resolveImageUri then queries MediaStore instead.
     */
    private fun fillUriCache(photoPaths: List<String>, uriList: ArrayList<Uri>, cachedPaths: ArrayList<String>?) {
        if (cachedPaths != null && cachedPaths.size == uriList.size) {
            cachedPaths.forEachIndexed { index, path ->
                pathToUriCache[path] = uriList[index]
            }
            return
        }
        if (photoPaths.size == uriList.size && uriList.isNotEmpty()) {
            photoPaths.forEachIndexed { index, path ->
                pathToUriCache[path] = uriList[index]
            }
        }
    }

    /**
     * Scrolls the strip only when the new index is at or before the first fully visible thumbnail,
     * or at or after the last. For example, with fp=2 and lp=5, page 6 scrolls but page 4 does
     * not. When nothing is fully visible, both positions are -1 and any page index scrolls.
     */
    override fun onPageSelected(i: Int) {
        current = i
        updateSendButton()
        thumbAdapter?.notifySelectedPositionChanged(i)
        updateTitleInfo()
        layoutManager?.let { manager ->
            val fp = manager.findFirstCompletelyVisibleItemPosition()
            val lp = manager.findLastCompletelyVisibleItemPosition()
            Log.i("ImageSelectPreviewActivity", "check fp:$fp,lp:$lp,cp:$i")
            if (i <= fp) {
                manager.scrollToPosition(i)
            } else if (i >= lp) {
                manager.scrollToPosition(i)
            }
        }
    }

    /**
     * Gives the same count as thumbAdapter.getSelectedCount, because the adapter was built over
     * this same list.
     */
    private fun countChecked(): Int {
        var count = 0
        for (photoModel in photoModels) {
            if (photoModel.isChecked) count++
        }
        return count
    }

    /**
     * For complaint and emoticon purposes only the label changes to "ensure" and the enabled state
     * is left alone. Otherwise the button is enabled when at least one photo is checked, and its
     * label shows checked/total, such as "2/5".
     */
    private fun updateSendButton() {
        val complain = AppConstants.complainPurposeKey == mPurpose
        val addEmo = "add_emoticon" == mPurpose
        if (complain || addEmo) {
            binding.sendBtn.text = ResourceUtils.getString(context, StringResourceIds.ensure)
            return
        }
        binding.sendBtn.isEnabled = (thumbAdapter!!.getSelectedCount() > 0)
        binding.sendBtn.text = ResourceUtils.getString(context, StringResourceIds.send_x, "${thumbAdapter!!.getSelectedCount()}/${photoModels.size}")
    }

    override fun onPageScrollStateChanged(i: Int) {
    }
    /**
     * selectedPosition is the highlighted thumbnail, matching the pager page. isChecked is the
     * send selection, shown as full opacity versus 0.3 alpha.
     */
    class ThumbnailAdapter(private val photoList: ArrayList<PhotoModel>) : RecyclerView.Adapter<ThumbnailViewHolder2>() {
        var itemClickListener: View.OnClickListener? = null
        private var selectedPosition = 0

        override fun getItemCount(): Int {
            return photoList.size
        }

        fun getSelectedCount(): Int {
            var count = 0
            for (photoModel in photoList) {
                if (photoModel.isChecked) count++
            }
            return count
        }

        /**
         * Applies the change to the highlighted item, not to any clicked one.
         */
        fun notifyCurrentItemSelectedStatusIsChanged(isChecked: Boolean) {
            val photoModel = photoList[selectedPosition]
            photoModel.isChecked = isChecked
            notifyItemRangeChanged(selectedPosition, 1)
        }

        /**
         * Walks the list in order and unchecks each checked model other than info. It stops
         * immediately if it meets info already checked. If the loop finishes, info is checked and
         * refreshed.
         */
        fun notifyItemChanged(info: PhotoModel) {
            var itemCanceledAt = 0
            for (photoModel in photoList) {
                if (photoModel.isChecked) {
                    if (photoModel != info) {
                        photoModel.isChecked = false
                        notifyItemRangeChanged(itemCanceledAt, 1)
                    } else return
                }
                itemCanceledAt++
            }
            info.isChecked = true
            notifyItemRangeChanged(photoList.indexOf(info), 1)
        }

        /**
         * Both the old and the new position are refreshed so the border moves from one to the
         * other.
         */
        fun notifySelectedPositionChanged(position: Int) {
            if (position == selectedPosition) return
            val cachedPosition = selectedPosition
            selectedPosition = position
            notifyItemRangeChanged(cachedPosition, 1)
            notifyItemRangeChanged(selectedPosition, 1)
        }

        /**
         * The tag carries the model for onThumbClicked. The click listener is re-set on every bind
         * so recycled views keep it.
         */
        override fun onBindViewHolder(holder: ThumbnailViewHolder2, position: Int) {
            holder.itemView.setOnClickListener(itemClickListener)
            val photoModel = photoList[position]
            val isSelected = selectedPosition == position
            holder.img.setMBorderExist(isSelected)
            var alpha = 0.3f
            if (photoModel.isChecked) {
                alpha = 1.0f
            }
            holder.img.setContentAlpha(alpha)
            holder.itemView.tag = photoModel
            GlideImageManager.getInstance().displayImageWithSign(photoModel.mFile.absolutePath, ColorRes2.image_loading, holder.img)

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder2 {
            return ThumbnailViewHolder2(LayoutInflater.from(parent.context).inflate(ResourceIds2.rv_selected_img_item, parent, false))
        }
    }


    private data class PreviewSendPayload(
        val images: ArrayList<String>,
        val videos: ArrayList<String>,
        val videoThumbs: ArrayList<String>
    )

    /**
     * Checks the in-memory cache first, then queries MediaStore for a row whose DATA column equals
     * the path, and caches any hit. Returns null for an empty path, no row, an id of 0 or less, or
     * any thrown error. The cursor is closed in finally on every path.
     */
    private fun resolveImageUri(path: String?): Uri? {
        if (path.isNullOrEmpty()) return null
        pathToUriCache[path]?.let { return it } // 先查运行内缓存
        var cursor: Cursor? = null
        try {
            val mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            cursor = contentResolver.query(
                mediaUri,
                arrayOf(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DATA + "=?",
                arrayOf(path),
                null)
            if (cursor != null && cursor.moveToFirst()) {
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
                if (id > 0) {
                    val uri = ContentUris.withAppendedId(mediaUri, id)
                    pathToUriCache[path] = uri
                    return uri
                }
            }
        } catch (e: Throwable) {
            Log.i(
                "ImageSelectPreviewActivity",
                "resolveImageUriByPath failed, path=$path, reason=${e.message}")
        } finally {
            cursor?.close()
        }
        return null
    }

    companion object {
        /**
         * Setting currentItem makes the pager call onPageSelected, whose own
         * notifySelectedPositionChanged call then returns early because the position already
         * matches.
         */
        private fun onThumbClicked(activity:ImageSelectPreviewActivity,view: View) {
            val photoModel = view.tag as PhotoModel
            val models = activity.photoModels
            val alterPosition = models.indexOf(photoModel)
            activity.thumbAdapter?.notifySelectedPositionChanged(alterPosition)
            activity.viewPager?.currentItem = alterPosition
        }

        /**
         * Runs on an io thread. In the first pass, a checked non-video photo is handled by the
         * original toggle. When it is off, a GIF is copied to "gif_" plus its name, and other
         * images are compressed into "small_" plus their name. When it is on, the source path is
         * kept and a thumbnail is generated. A photo whose handling throws is logged and left out.
         */
        private fun prepareSendPayload(activity:ImageSelectPreviewActivity,photoModels: ArrayList<PhotoModel>): PreviewSendPayload {
                val photoPaths = ArrayList<String>()
                for (photoModel in photoModels) {
                    val path = photoModel.originalPath
                    val isVideo = activity.videoThumbList.contains(path)
                    if (isVideo) {

                    } else if (photoModel.isChecked) {
                        if (!activity.binding.originalBtn.isChecked) {
                            val gif = ImageUtil.isGifImage(path)
                            try {
                                if (gif) {
                                    val gifPath = FileUtil.getGlobalCachePath() + "gif_" + photoModel.mFile.name
                                    FileUtil.copyFile(photoModel.mFile, gifPath)
                                    photoPaths.add(gifPath)
                                } else {

                                    val smallPath = FileUtil.getGlobalCachePath() + "small_" + photoModel.mFile.name
                                    Log.i("ImageSelectPreviewActivity", "file path is" + smallPath + ",is " + photoModel.mFile.absolutePath)
                                    if (AppConfig.akcjpg_enable() && !FileUtil.isVaultPath(photoModel.mFile.absolutePath)) {
                                        ImageUtil.compressImageNew(smallPath, photoModel.mFile.absolutePath)
                                        if (FileUtil.checkPathValid(smallPath)) {
                                            photoPaths.add(smallPath)
                                            continue
                                        }
                                    }
                                    FileUtil.copyFile(Compressor.with(activity).get(photoModel.mFile.absolutePath), smallPath)
                                    photoPaths.add(smallPath)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            photoPaths.add(path)
                            AkeyChatUtils.generateAKImageThumb(path)
                        }
                    }
                }
                // The second pass runs when original is off, or on API levels above Q. With
                // original on at API 29, the raw paths are sent unchanged.
                if (!activity.binding.originalBtn.isChecked || Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    val compressed = ArrayList<String>()
                    for (path in photoPaths) {
                        // A "small_" file already sits in the cache root, so its cacheName equals
                        // its own path. It is found as existing and reused.
                        val cacheName = FileUtil.getGlobalCachePath() + File(path).name
                        Log.i("ImageSelectPreviewActivity", "file path is" + cacheName + ",is " + FileUtil.isFileExist(cacheName))
                        if (FileUtil.isFileExist(cacheName)) {
                            compressed.add(cacheName)
                            continue
                        }
                        if (!activity.binding.originalBtn.isChecked) {
                            ImageCompressor.compress(path, 1.0, 1.0, cacheName)
                        } else {
                            // Originals are copied through a content Uri from the cache, or else
                            // from MediaStore. With no Uri, the source path is kept.
                            var sourceUri = activity.pathToUriCache[path]
                            if (sourceUri == null) {
                                sourceUri = activity.resolveImageUri(path)
                            }
                            if (sourceUri == null) {
                                compressed.add(path)
                                continue
                            }
                            FileUtil.copyFile(activity.contentResolver.openInputStream(sourceUri), cacheName)
                        }
                        Log.i("ImageSelectPreviewActivity", "file is " + FileUtil.isFileExist(cacheName))
                        compressed.add(cacheName)
                    }
                    photoPaths.clear()
                    photoPaths.addAll(compressed)
                }
                val (selectedVideoPaths, selectedVideoThumbs) = activity.splitCheckedPaths(photoModels, activity.videoList, activity.videoThumbList)
                return PreviewSendPayload(photoPaths, selectedVideoPaths, selectedVideoThumbs)
            }
        /**
         * "imageUrl" is always set. The two video keys are added only when at least one video was
         * selected.
         */
        private fun finishWithResult(activity:ImageSelectPreviewActivity,payload: PreviewSendPayload) {
            activity.getIBaseActivity().dismissPGDialog()
            val intent = Intent()
            intent.putStringArrayListExtra("imageUrl", payload.images)
            if (payload.videos.size > 0) {
                intent.putStringArrayListExtra("videoUrl", payload.videos)
                intent.putStringArrayListExtra("videoThumbUrl", payload.videoThumbs)
            }
            activity.setResult(RESULT_OK, intent)
            activity.finish()
        }

        /**
         * Only closes the dialog and logs, so the activity stays open and the user can try again.
         */
        private fun onSendFailed(activity:ImageSelectPreviewActivity,t:Throwable) {
            activity.getIBaseActivity().dismissPGDialog()
            Log.i("ImageSelectPreviewActivity", "send image failed,reason is ${t.message}")
            t.printStackTrace()
        }

    }
    override fun onClick(v: View) {
        when (v.id) {
            // Leaves without a result, passing the current selection state back through the event.
            ResourceIds.tv_title_back -> {
                EventBus.getDefault().post(PhotoSelectEvent(photoModels))
                finish()
            }
            ResourceIds.sendBtn -> {
                // The emoticon flow returns only the purpose string and builds no file list.
                if ("add_emoticon" == mPurpose) {
                    val intent = Intent()
                    intent.putExtra("add_emoticon", mPurpose)
                    setResult(RESULT_OK, intent)
                    finish()
                    return
                }
                AutoSizeHelper.cancelAutoSize(this)
                getIBaseActivity().showPGDialog(StringResourceIds.please_wait)
                val selection = Flowable.just(photoModels)
                // prepareSendPayload runs on the io scheduler, and the result or failure is
                // handled on the main thread.
                selection.map { photos -> prepareSendPayload(this, photos) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(bindAutoDispose())
                    .subscribe(
                        { payload -> finishWithResult(this,payload) },
                        { t -> onSendFailed(this,t) })
            }
        }
    }

    /**
     * For the selection box, this writes the check state into the current page's model. For the
     * original toggle, it passes the new state to every model through setSource.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.id == ResourceIds.selectedIV) {
            val model = photoModels[current]
            model.isChecked = binding.selectedIV.isChecked
            binding.sendBtn.isEnabled=(countChecked() > 0)
            updateSendButton()
        }
        if (buttonView.id == ResourceIds.originalBtn) {
            photoModels.forEach {
                it.setSource(binding.originalBtn.isChecked)
            }
        }
    }

}
