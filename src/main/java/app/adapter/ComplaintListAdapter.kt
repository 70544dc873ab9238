/*
 * Displays a complaint's history as a RecyclerView list, where each ComplaintBean becomes one row
 * whose look depends on its type: 0 shows a handled or withdrawn result header, 1 the main
 * complaint with the reported user's or group's avatar and name, and any other value added
 * information. Rows other than type 0 show up to nine attached images through dealImg. dealImg
 * shows a per-user cache file when one exists; otherwise it downloads the encrypted image on a
 * background thread, decrypts it into that cache file and shows it on the UI thread. Each image
 * view is tagged with its cache path, so a late download is not drawn on a row that has since been
 * rebound.
 */
package app.adapter

import app.im.IdRes2
import app.im.LayoutRes2
import app.im.StringResourceIds
import ak.im.module.ComplaintBean
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GlideImageManager
import im.sdk.manager.GroupManager
import im.sdk.manager.UserManager
import ak.im.ui.activity.ComplaintDetailsActivity
import im.utils.DownloadUtils
import im.utils.FileUtil
import im.utils.Log
import im.utils.ResourceUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import codec.Md5Util
import java.io.File
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import app.ui.util.ViewUtils

/**
 * Binds the shared list to rows built from a single layout and uses the activity as the context
 * for inflating views and loading strings.
 */
class ComplaintListAdapter(private val content: ComplaintDetailsActivity, private val list: ArrayList<ComplaintBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val tag = "ComplaintListAdapter"
    /**
     * Lets downloadAndDecrypt log under this adapter's tag through the adapter reference it is
     * given.
     */
    fun getTAG() = tag

    /**
     * Counts the image as cached only if the file exists and is longer than 10 bytes; a missing or
     * shorter file returns false, so the caller downloads it again.
     */
    private fun showCachedImage(cacheFile: File, localPath: String, cellView: ImageView): Boolean {
        if (cacheFile.exists() && cacheFile.length() > 10L) {
            GlideImageManager.getInstance().displayImageForComplaint(localPath, cellView)
            return true
        }
        return false
    }

    // Downloads the encrypted image to a temp file, decrypts it to localPath and shows it on the UI thread,
    // unless the view has since been tagged with another path
    private fun downloadAndDecrypt(strUrl: String, localPath: String, adapter: ComplaintListAdapter, cellView: ImageView, asyncContext: AnkoAsyncContext<ComplaintListAdapter>) {
        // The temp file only holds the encrypted download and is deleted in the finally block
        // whether or not the steps succeed.
        var tempFile: File? = DownloadUtils.createTempFile("complaint-list-old", strUrl)
        try {
            if (tempFile == null) {
                // error() throws, and the catch below turns every failure here into a log line, so
                // the UI step after the try block still runs.
                error("temp file create failed")
            }
            val downloadResult = DownloadUtils.downloadToFile(DownloadUtils.buildLogKey("complaint_list_old", strUrl), strUrl, tempFile.absolutePath, null, "", "", 600000)
            val code = downloadResult.first
            val message = downloadResult.second
            // A download counts as successful only with code 200 and a non-empty message; anything
            // else aborts before decryption.
            if (code != 200 || message.isNullOrEmpty()) {
                error("download complaint image failed")
            }
            // The key is kept as Base64 text in the app config and is decoded to raw bytes before
            // the AES-ECB decryption into the cache path.
            val passwordKey = Base64.decode(AppConfigManager.getInstance().getComplaintKey(), 0)
            if (!DownloadUtils.decryptAesEcbFileToFile(tempFile.absolutePath, localPath, passwordKey)) {
                error("decrypt complaint image failed")
            }
        } catch (t: Throwable) {
            Log.e(adapter.getTAG(), "ecbModeDecryption failed ${t.message} ,url is $strUrl")
            t.printStackTrace()
        } finally {
            if (tempFile != null) {
                FileUtil.deleteFile(tempFile)
                tempFile = null
            }
        }
        // Reports 0 when decryption left no file, so the log shows whether the cache file was
        // written.
        val fileLength = if (File(localPath).exists()) File(localPath).length() else 0L
        Log.i(adapter.getTAG(), "ecbModeDecryption finish ,$localPath length is $fileLength")
        // Anko hands the block the adapter held by the async context as it, so the view update
        // runs on the main thread.
        asyncContext.uiThread {
            displayDecryptedImage(localPath, cellView, it)
        }
    }

    private fun displayDecryptedImage(localPath: String, cellView: ImageView, adapter: ComplaintListAdapter) {
        // The view may have been rebound to another image while the download ran; example: bound
        // to A, recycled to B, then A finishes: the tag now holds B's path, so A is dropped.
        if (cellView.tag != localPath) {
            return
        }
        GlideImageManager.getInstance().displayImageForComplaint(localPath, cellView)
    }

    fun dealImg(url: String, view: ImageView) {
        // The cache name joins the current username with the MD5 of the URL, so the same URL gets
        // a separate file for each user and repeated binds hit the same file.
        val imgName = AppConfigManager.getInstance().getUsername() + "_" + Md5Util.MD5Encode(url) + ".jpg"
        val localPath = FileUtil.getGlobalCachePath() + imgName
        val cacheFile = File(localPath)
        view.tag = localPath //这个用来标记是哪个imageview
        if (showCachedImage(cacheFile, localPath, view)) {
            return
        }

        //下载图片并存储,接着在解密图片
        doAsync {
            downloadAndDecrypt(url, localPath, this@ComplaintListAdapter, view, this)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun getItemCount() = list.size
    /**
     * Each holder is reused across types, so every bind first resets the shared views to the type
     * 1 and 2 defaults and then adjusts them for the row's type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val complaintBean = list[position]
        holder as ComplaintViewHolder

        ViewUtils.gone(holder.topLayout)
        ViewUtils.visible(holder.contentLayout)
        ViewUtils.visible(holder.divider)
        ViewUtils.gone(holder.one)
        // Type 0 is a result header: it hides the complaint content and returns early, so none of
        // the image slots are touched.
        if (complaintBean.type == 0) {
            ViewUtils.gone(holder.divider)
            ViewUtils.visible(holder.topLayout)
            ViewUtils.gone(holder.contentLayout)
            val status = complaintBean.status
            if (status == "handled") {
                ViewUtils.visible(holder.icon)
                holder.resulView.text = ResourceUtils.getString(content, StringResourceIds.comlaint_list_12) + "：" + complaintBean.result
            } else if (status == "canceled") {
                ViewUtils.gone(holder.icon)
                holder.resulView.text = ResourceUtils.getString(content,StringResourceIds.lng_complain_item_already_withdraw)
            }
            return
        } else if (complaintBean.type == 1) {
            // The label text is set, but the label stays hidden by the reset above; only type 2
            // shows it, further down.
            holder.one.text = ResourceUtils.getString(content,StringResourceIds.lng_complain_info_main)

            ViewUtils.visible(holder.two)
            ViewUtils.gone(holder.three)
            ViewUtils.visible(holder.four)
            ViewUtils.visible(holder.five)
            // A user row takes the nickname from the local user store, and a group row takes it
            // from the group lookup; a missing group gives an empty avatar URL and a null name.
            val name = if (complaintBean.isUser) {
                GlideImageManager.getInstance().displayUserAvatar(complaintBean.userName, holder.head)
                UserManager.getInstance().getUserByNameFromLoacl(complaintBean.userName).nickName
            } else {
                val group = GroupManager.getInstance().getGroupBySimpleName(complaintBean.userName)
                GlideImageManager.getInstance().displayGroupAvatar(if (group != null) group.avatarUrl else "", holder.head)
                group?.nickName
            }
            // Falls back to the raw userName when no nickname was found; example: null or "" shows
            // the userName itself.
            holder.name.text = if (name.isNullOrEmpty()) complaintBean.userName else name
            holder.timeView.text = complaintBean.time
        } else {
            // Any type other than 0 or 1 lands here as added information with its own time field.
            holder.one.text = ResourceUtils.getString(content, StringResourceIds.lng_complain_info_add) + ":"
            ViewUtils.gone(holder.two)
            ViewUtils.visible(holder.three)
            ViewUtils.visible(holder.four)
            ViewUtils.gone(holder.five)
            ViewUtils.visible(holder.six)
            holder.addTimeView.text = complaintBean.time
        }
        Log.debug(tag, "complaintBean.type is ${complaintBean.type}")
        if (complaintBean.type == 2) {
            ViewUtils.visible(holder.one)
        }
        holder.typeView.text = complaintBean.action
        holder.reasonView.text = complaintBean.description
        // This check runs after the branches, so an empty description hides the reason block even
        // though the branch above made it visible.
        if (complaintBean.description.isEmpty()) {
            ViewUtils.gone(holder.six)
        } else {
            ViewUtils.visible(holder.six)
        }
        val imgs = arrayOf(holder.image1, holder.image2, holder.image3, holder.image4, holder.image5, holder.image6, holder.image7, holder.image8, holder.image9)
        Log.i(tag, "complaintBean.imgList.size is ${complaintBean.imgList.size},type is ${complaintBean.type}")
        // Only the first nine images are shown; example: three URLs make slots 1 to 3 visible and
        // load them, and slots 4 to 9 are hidden so a reused holder shows no old images.
        for (index in 0 until 9) {
            val img = imgs[index]
            Log.debug(tag, "index is $index,img is " + img.id)
            if (complaintBean.imgList.size > index) {
                ViewUtils.visible(img)
                Log.debug(tag, "${complaintBean.imgList[index] as String}")
                dealImg(complaintBean.imgList[index] as String,img)
            } else {
                ViewUtils.gone(img)
            }
        }
    }

    /**
     * Every row uses the same layout; getItemViewType always returns 0 and onBindViewHolder shows
     * or hides parts of it by type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(content)
        val view = inflater.inflate(LayoutRes2.complaint_adapter_layout, parent, false)
        return ComplaintViewHolder(view)
    }

    /**
     * Looks up every child view once when the holder is created, so binds only set text,
     * visibility and images.
     */
    inner class ComplaintViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val one = itemView.findViewById<TextView>(IdRes2.one)
        val two = itemView.findViewById<LinearLayout>(IdRes2.two)
        val three = itemView.findViewById<LinearLayout>(IdRes2.three)
        val four = itemView.findViewById<LinearLayout>(IdRes2.four)
        val five = itemView.findViewById<LinearLayout>(IdRes2.five)
        val six = itemView.findViewById<LinearLayout>(IdRes2.six)
        val seven = itemView.findViewById<LinearLayout>(IdRes2.seven)
        val head = itemView.findViewById<ImageView>(IdRes2.head_img)
        val name = itemView.findViewById<TextView>(IdRes2.name)
        val addTimeView = itemView.findViewById<TextView>(IdRes2.add_time)
        val typeView = itemView.findViewById<TextView>(IdRes2.type)
        val timeView = itemView.findViewById<TextView>(IdRes2.time)
        val reasonView = itemView.findViewById<TextView>(IdRes2.reason)
        val image1 = itemView.findViewById<ImageView>(IdRes2.img1)
        val image2 = itemView.findViewById<ImageView>(IdRes2.img2)
        val image3 = itemView.findViewById<ImageView>(IdRes2.img3)
        val image4 = itemView.findViewById<ImageView>(IdRes2.img4)
        val image5 = itemView.findViewById<ImageView>(IdRes2.img5)
        val image6 = itemView.findViewById<ImageView>(IdRes2.img6)
        val image7 = itemView.findViewById<ImageView>(IdRes2.img7)
        val image8 = itemView.findViewById<ImageView>(IdRes2.img8)
        val image9 = itemView.findViewById<ImageView>(IdRes2.img9)
        val icon = itemView.findViewById<ImageView>(IdRes2.icon)
        val resulView = itemView.findViewById<TextView>(IdRes2.result)
        val topLayout = itemView.findViewById<LinearLayout>(IdRes2.top_layout)
        val contentLayout = itemView.findViewById<LinearLayout>(IdRes2.content_layout)
        val divider = itemView.findViewById<View>(IdRes2.divider)
    }


}
