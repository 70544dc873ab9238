/*
 * Lists complaints in a RecyclerView, each row showing a bean's title, content, time, optional
 * reply, update marker and an image that is downloaded, decrypted and cached on disk. Binding
 * shows a cached image through Glide, or starts a background fetch whose result is shown only if
 * the row still wants that file. With showCheck on, taps toggle a bean's selection and report it
 * to the activity. Otherwise a tap marks the complaint read on the server and opens its details.
 */
package app.adapter

import android.content.Intent
import android.graphics.Color
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.im.DrawableRes2
import app.im.IdRes2
import app.im.LayoutRes2
import app.smack.ComplainSetReadedIQ
import app.ui.util.ViewUtils
import ak.im.module.NewComplaintBean
import ak.im.ui.activity.NewComplaintDetailsActivity
import ak.im.ui.activity.NewComplaintListActivity
import codec.Md5Util
import im.sdk.manager.AppConfigManager
import im.sdk.manager.XmppConnectionManager
import im.sdk.manager.GlideImageManager
import im.utils.ComplaintImageDownloadManager
import im.utils.FileUtil
import im.utils.Log
import java.io.File
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 投诉支持列表
 */
class NewComplaintListAdapter(private val content: NewComplaintListActivity, private val list: ArrayList<NewComplaintBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val TAG = "ComplaintListAdapter"
    /**
     * When true, rows show their check view and taps toggle selection instead of opening details.
     */
    var showCheck = false


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(content).inflate(LayoutRes2.new_complaint_adapter_layout,parent,false)
        return ComplaintViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun getItemViewType(position: Int) = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mMsg = list[position]
        val mHolder = holder as ComplaintViewHolder
        val url = mMsg.url
        val imgView = mHolder.imgView
        dealImg(url,imgView,mMsg.key)
        mHolder.titleView.text = mMsg.title
        mHolder.contentView.text = mMsg.content
        mHolder.timeView.text = mMsg.time
        // Holders are recycled, so the else branch must hide a reply block left from an earlier
        // row.
        if (mMsg.reply.isNotEmpty()){
            ViewUtils.visible(mHolder.replyLayout)

            mHolder.replyContentView.text = mMsg.reply
        }else{
            ViewUtils.gone(mHolder.replyLayout)
        }
        mHolder.updateView.visibility = if(mMsg.isUpdate){
            View.VISIBLE
        }else{
            View.GONE
        }
        mHolder.checkView.visibility = if (showCheck) View.VISIBLE else View.GONE
        // Status 3 rows show the recalled label and a disabled, unselected, blank check view, so
        // they cannot be chosen. The else branch restores these for a recycled holder.
        if(mMsg.status == 3){
            mHolder.titleView.setTextColor(Color.parseColor("#8E9194"))
            ViewUtils.visible(mHolder.recalledView)
            mHolder.checkView.isSelected = false
            mHolder.checkView.isEnabled = false
            mHolder.checkView.setImageDrawable(null)
        }else{
            mHolder.titleView.setTextColor(Color.parseColor("#141517"))
            ViewUtils.gone(mHolder.recalledView)
            mHolder.checkView.isEnabled = true
            mHolder.checkView.isSelected = mMsg.isChoose
            mHolder.checkView.setImageResource(DrawableRes2.check_complaint)
        }
        mHolder.rootView.setOnClickListener { onItemClick(mMsg, mHolder,position) }
    }

    fun dealImg(url: String, view: ImageView, key: String) {
        // Joins the username and the url's MD5, e.g. user u and url x give u_<MD5 of x>.jpg. This
        // keeps each user's cache separate and maps each url to one file.
        val fileName = "${AppConfigManager.getInstance().username}_${Md5Util.MD5Encode(url)}.jpg"
        val localPath = FileUtil.getGlobalCachePath()+"$fileName"
        val localFile = File(localPath)
        // The tag records the file this view waits for. A rebind overwrites it, so an older async
        // result can tell that the view has moved on.
        view.tag = localPath
        // A file of 10 bytes or less counts as absent and is fetched again.
        if(localFile.exists()&&localFile.length()>10){
            GlideImageManager.getInstance().displayImageForComplaint(localPath, view)
        }else{
            doAsync {
                decryptImageAsync(url, localPath, key, view, this)
            }
        }

    }

    /**
     * Runs on the doAsync worker: it fetches and decrypts into localPath, logs the size (0 if
     * there is no file), then switches to the UI thread.
     */
    private fun decryptImageAsync(
        url: String,
        localPath: String,
        key: String,
        imgView: ImageView,
        ctx: AnkoAsyncContext<NewComplaintListAdapter>
    ) {
        val file = ComplaintImageDownloadManager.createTempFile("complaint-list", url)
        downloadAndDecrypt(file, url, localPath, key)
        val localFileLength = if (File(localPath).exists()) File(localPath).length() else 0L
        Log.i(TAG, "ecbModeDecryption finish ,$localPath length is $localFileLength")
        ctx.uiThread {
            // Displays only if the tag still equals localPath, so a row rebound in the meantime
            // keeps its own image.
            if (imgView.tag == localPath) displayComplaintImage(localPath, imgView)
        }
    }

    private fun displayComplaintImage(localPath: String, imgView: ImageView) {
        GlideImageManager.getInstance().displayImageForComplaint(localPath, imgView)
    }

    // Downloads the encrypted image into the temp file, decrypts it to localPath and removes the temp file.
    private fun downloadAndDecrypt(
        file: File?,
        url: String,
        localPath: String,
        key: String
    ) {
        // Each failure throws so that the one catch logs it. The caller learns nothing except
        // whether localPath exists.
        try {
            if (file == null) {
                throw IllegalStateException("temp file create failed")
            }

            val downloadResult = ComplaintImageDownloadManager.downloadToFile(
                ComplaintImageDownloadManager.buildLogKey("complaint_list", url),
                url, file.absolutePath, null, "","", 600000)
            if (downloadResult.first != 200 || downloadResult.second.isNullOrEmpty()) {
                throw IllegalStateException("download complaint image failed")
            }

            // The Base64 key is decoded with default flags into the raw key bytes used to decrypt
            // the temp file into localPath.
            if (!ComplaintImageDownloadManager.decryptAesEcbFileToFile(
                    file.absolutePath,
                    localPath,
                    Base64.decode(key, 0)
                )
            ) {
                throw IllegalStateException("decrypt complaint image failed")
            }
        } catch (e: Throwable) {
            Log.e(TAG, "ecbModeDecryption failed ${e.message} ,url is $url")
            e.printStackTrace()
        } finally {
            // The encrypted temp file is deleted whether or not the steps succeeded.
            if (file != null) {
                FileUtil.deleteFile(file)
            }
        }
    }

    private fun onItemClick(mMsg: NewComplaintBean, holder: ComplaintViewHolder,position: Int) {
        if(showCheck){
            // Status 3 rows ignore taps here. Otherwise the flag flips, the activity is told, and
            // the check view is updated without a rebind.
            if(mMsg.status != 3){
                mMsg.isChoose = !mMsg.isChoose
                content.changeChosenBeans(mMsg)
                holder.checkView.isSelected = mMsg.isChoose
            }
        }else{
            // The read mark runs in the background, and the details screen opens at once without
            // waiting for it.
            doAsync {
                markComplaintRead(mMsg,position, this)
            }
            val intent = Intent(content,NewComplaintDetailsActivity::class.java)
            intent.putExtra("id",mMsg.id)
            // Puts the akeyId in brackets when present: username u with akeyId 42 gives u(42), and
            // with an empty akeyId just u.
            intent.putExtra("name","${mMsg.username}${if (mMsg.akeyId.isEmpty()) "" else "(${mMsg.akeyId})"}")
            content.startActivity(intent)
        }
    }
    /**
     * Blocks on the worker thread for the reply. A null response makes !! throw, and the catch
     * swallows that like any other exception.
     */
    private fun markComplaintRead(mMsg: NewComplaintBean,position: Int,ctx: AnkoAsyncContext<NewComplaintListAdapter>) {
        try {
            val response =
                XmppConnectionManager.getInstance().sendIQDirectly(ComplainSetReadedIQ(listOf(mMsg.id))) as ComplainSetReadedIQ
            val mResponse = response.mResponse!!
            // Only return code 0 clears the update marker, and it does so on the UI thread since
            // it changes the adapter.
            if(mResponse.result.returnCode == 0){
                ctx.uiThread {
                    clearUpdateFlag(mMsg,position)
                }
            }else{
                Log.e(TAG,"ComplaintSetReadIQ failed ,$mResponse")
            }
        }catch (e :Exception){
            e.printStackTrace()
        }
    }

    private fun clearUpdateFlag(mMsg:NewComplaintBean,position: Int) {
        mMsg.isUpdate = false
        // Redraws the row at the position captured at bind time, which now hides its update view.
        notifyItemChanged(position)
    }

    inner class ComplaintViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkView = itemView.findViewById<ImageView>(IdRes2.check_btn)
        val imgView = itemView.findViewById<ImageView>(IdRes2.img)
        val titleView = itemView.findViewById<TextView>(IdRes2.title)
        val contentView = itemView.findViewById<TextView>(IdRes2.content)
        val timeView = itemView.findViewById<TextView>(IdRes2.time)
        val replyLayout = itemView.findViewById<LinearLayout>(IdRes2.reply_layout)
        val replyContentView = itemView.findViewById<TextView>(IdRes2.reply_content)
        val recalledView = itemView.findViewById<TextView>(IdRes2.recalled_view)
        val updateView = itemView.findViewById<LinearLayout>(IdRes2.update_img)
        val rootView = itemView.findViewById<LinearLayout>(IdRes2.root)
    }
}
