/*
 * Shows one complaint, picked by the "id" intent extra, with its type, time, text, handler replies
 * and up to nine attached images. queryData runs queryComplaintDetail on a worker thread, and its
 * response is passed to bindComplaintDetail on the UI thread, which fills the views and gives the
 * image names to dealImg. Each image is shown from a per-user cache file, or first downloaded
 * encrypted and decrypted into that file. The cancel button sends the phone stored by
 * bindComplaintDetail, so a cancel before a successful query sends an empty phone.
 */
package ak.im.ui.activity

import app.im.DrawableResources
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import im.sdk.manager.AppConfigManager
import im.sdk.manager.ConnectionManager
import im.sdk.manager.GlideImageManager
import ak.im.uitls.AKTools
import im.utils.DownloadUtils
import im.utils.FileUtil
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.TimeUtils
import app.smack.QueryNewComplaintDetailIQ
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.NewComplaintDetailBinding
import app.ui.util.ViewUtils
import crypto.AesCipherUtil
import app.smack.Base64Codec
import codec.Md5Util
import com.asim.protobuf.Akeychat
import io.reactivex.disposables.Disposable
import java.io.File
import javax.net.ssl.HttpsURLConnection
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class  NewComplaintDetailsActivity : SwipeBackActivity(){
    companion object {
        val TAG="NewComplaintDetailsActivity"
    }
    /**
     * Filled from the intent; when it is empty, the whole root layout is hidden and no query is
     * made.
     */
    var id="";
    var name="";
    /**
     * Each cancel click replaces this with the newest request, and only that one is disposed in
     * onDestroy.
     */
    private var disposable: Disposable? = null
    private lateinit var binding: NewComplaintDetailBinding;
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before the content view is set, because Android rejects window features
        // requested after that.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = NewComplaintDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.setOnClickListener {
            finish()
        }
        initData();
    }

    fun initData(){
        var flag = FileUtil.currentLanguageIsChinese(this);
        if (!flag){
            binding.cancelImg.setImageResource(DrawableResources.english_recalled);
        }
        id = intent.getStringExtra("id") ?: ""
        name = intent.getStringExtra("name") ?: ""
        if (!id.isNullOrEmpty()){
            ViewUtils.gone(binding.recalledLayout)
            binding.cancelBtn.setOnClickListener {
                // The callback handles only the return codes below; any other code leaves the
                // views unchanged.
                disposable = AKTools.cancelComplaint(phone, listOf(id),this,true){
                    when(it.result.returnCode){
                        // Codes 20113 and 0 both switch to the canceled look, the same view state
                        // bindComplaintDetail sets for a canceled status.
                        20113,0->{
                        ViewUtils.visible(binding.cancelImg)
                        ViewUtils.gone(binding.cancelBtn)
                    }
                       // After the dialog is acknowledged, the detail is queried again so the
                       // buttons follow the server's current status.
                       20112-> {
                           iBaseActivity.showAlertDialog(ResourceUtils.getString(context,StringResourceIds.comlaint_list_13),
                               ResourceUtils.getString(context,StringResourceIds.know),{
                               iBaseActivity.dismissAlertDialog()
                                   queryData(id)
                           },true)
                    }
                }
                }
            }
            // The full-screen preview shown by onComplaintImageClick is hidden again by tapping
            // it.
            binding.bigImageView.setOnClickListener { hideView(it) }
            queryData(id)
        }else{
            ViewUtils.gone(binding.rootLayout)
        }
    }


    private fun  hideView(view: View){
        ViewUtils.gone(view)
    }
    var phone="";

    /**
     * Runs off the UI thread, since sendIQDirectly blocks for the reply. Any exception, including
     * a missing response, is only printed and the screen keeps its previous state.
     */
    private fun queryComplaintDetail(id: String) {
        try {
            val key= AppConfigManager.getInstance().complaintKey;
            val res = ConnectionManager.getInstance().sendIQDirectly(QueryNewComplaintDetailIQ(id))
            val response = (res as QueryNewComplaintDetailIQ).mResponse!!
            runOnUiThread {
                bindComplaintDetail(response,key)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Only return code 0 updates the screen; every other code is just logged.
     */
    private fun bindComplaintDetail(keyResponse: Akeychat.ComplainDetailsResponse,key:String) {
        when (keyResponse.result.returnCode) {
            0 -> {
                 var info = keyResponse.getInfo(0)
                    if (keyResponse.status==Akeychat.ComplainStatus.canceled){
                        ViewUtils.visible(binding.cancelImg)
                        ViewUtils.gone(binding.cancelBtn)
                    }else{
                        ViewUtils.visible(binding.cancelBtn)
                        ViewUtils.gone(binding.cancelImg)
                    }
                    // With no replies, the reply title, container and divider are all hidden
                    // rather than left as an empty section.
                    if (keyResponse.newHandledContentList.size ==0){
                        dismissReply()
                    }else{
                        showReply(keyResponse.newHandledContentList)
                    }
                    phone = info.phone
                    binding.nameView.text = name
                    binding.typeView.text = AKTools.getStrForComplaint(info.complainType,context)
                    binding.timeView.text = TimeUtils.getDate(info.submittime,"yyyy/MM/dd HH:mm:ss")
                    var content = info.content
                    try {
                        Log.i(TAG, content)
                        // The stored content is Base64 text of AES-ECB ciphertext, and the key is
                        // Base64 as well. If either step fails, the undecrypted text is shown as
                        // received.
                        content = String(AesCipherUtil.ecbModeDecryption(Base64Codec.decode(content, Base64.DEFAULT),
                            Base64Codec.decode(key, Base64.DEFAULT)),Charsets.UTF_8)
                    }catch (e: Throwable){
                        e.printStackTrace()
                        Log.e(TAG, "ecbModeDecryption failed ,e is ${e.message}")
                    }
                    binding.reasonView.text = content
                    dealImg(info,keyResponse.downloadPrefix)
            }
        else->{
            Log.e(TAG, "QueryNewComplaintIQ failed ,$keyResponse")
            }
        }
    }

    /**
     * Clearing first keeps a repeated query from stacking old replies. Each reply is preceded by
     * an 8dp spacer, so three replies add six child views.
     */
    fun showReply(list: List<Akeychat.ComplainHandledContent>) {
        binding.replyContent.removeAllViews()
        list.forEach{
            var item = layoutInflater.inflate(ResourceIds2.complaint_reply_view,null);
            var line = View(this)
            var lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dip(8))
            line.layoutParams = lp;
            item.findViewById<TextView>(ResourceIds.content).text=it.handledContent
            item.findViewById<TextView>(ResourceIds.time).text=TimeUtils.getDate(it.handledTime,"yyyy/MM/dd HH:mm:ss")
            binding.replyContent.addView(line)
            binding.replyContent.addView(item)
        }
    }

    fun dismissReply() {
        ViewUtils.gone(binding.replyTitle)
        ViewUtils.gone(binding.replyContent)
        ViewUtils.gone(binding.line)
    }

    /**
     * There are nine fixed slots, and slot i shows image i only when the list has more than i
     * entries. For example, with three images, img1 to img3 are shown and img4 to img9 are hidden;
     * entries past the ninth never appear.
     */
    fun dealImg(info: Akeychat.ComplainInfo, downloadPrefix: String) {
        var list = arrayOf(
            binding.img1,
            binding.img2,
            binding.img3,
            binding.img4,
            binding.img5,
            binding.img6,
            binding.img7,
            binding.img8,
            binding.img9
        )
        val appConfigManager = AppConfigManager.getInstance()
        var prefix = appConfigManager.getBaseURL(appConfigManager.server)!!
        // The resulting prefix is the server base URL followed by downloadPrefix, and each image
        // file name is appended to it in the loop.
        prefix =prefix.substring(0,prefix.length)+downloadPrefix;
        for (i in 0..8)
            list[i].let { img ->
                if (info.imageFileList.size > i) {
                    Log.debug(TAG, "index is $i,img is ${info.getImageFile(i)}")
                    ViewUtils.visible(img)
                    var url = fixImg(prefix+info.getImageFile(i), img)
                    Log.debug(TAG, "url is $url")
                    // The click receives the local cache path returned by fixImg, not the remote
                    // URL.
                    img.setOnClickListener { onComplaintImageClick(url) }
                } else {
                    ViewUtils.gone(img)
                }
            }
    }

    /**
     * The cache name joins the username with the MD5 of the URL, so each user gets a separate file
     * per image. The path is returned at once, even while the download is still running.
     */
    fun fixImg(url: String, view: ImageView):String{
        val appConfigManager = AppConfigManager.getInstance()
        val path = FileUtil.getGlobalCachePath()+appConfigManager.username+"_"+Md5Util.MD5Encode(url)+".jpg"
        val file = File(path)
        view.tag = path
        // A cached file is displayed right away and no download is started.
        if (isImageCached( file, path, view))return path
        doAsync {
            downloadComplaintImage(url, path, view)
        }
        return path
    }
    /**
     * Runs in Anko's background context, so the network and file work stay off the UI thread.
     */
    private fun AnkoAsyncContext<NewComplaintDetailsActivity>.downloadComplaintImage(
        url: String,
        storagePath: String,
        img: ImageView
    ) {
        // The image is downloaded encrypted to a temp file, then decrypted to the cache path.
        val tempFile = DownloadUtils.createTempFile("complaint-detail", url)
        try {
            if (tempFile == null) {
                throw IllegalStateException("temp file create failed")
            }
            val downloadResponse = DownloadUtils.downloadToFile(
                DownloadUtils.buildLogKey("complaint_detail", url),
                url,
                tempFile.absolutePath,
                null,
                "",
                "",
                600000
            )
            val downloadCode = downloadResponse.first
            val downloadMsg = downloadResponse.second
            // A non-200 code or an empty message both count as a failed download, which skips
            // decryption.
            if (downloadCode != HttpsURLConnection.HTTP_OK || downloadMsg.isNullOrEmpty()) {
                throw IllegalStateException("download complaint image failed")
            }
            // The image is decrypted with the same complaint key used for the text.
            val decode = Base64.decode(AppConfigManager.getInstance().complaintKey, Base64.DEFAULT)
            val decrypted = DownloadUtils.decryptAesEcbFileToFile(tempFile.absolutePath, storagePath, decode)
            if (!decrypted) {
                throw IllegalStateException("decrypt complaint image failed")
            }
        } catch (e: Throwable) {
            Log.e(TAG, "ecbModeDecryption failed ${e.message} ,url is $url")
            e.printStackTrace()
        }finally {
            // The encrypted temp file is deleted whether the download succeeds or fails.
            tempFile?.let { FileUtil.deleteFile(it) }
        }
        val length = if (File(storagePath).exists()) File(storagePath).length() else 0L
        Log.i(TAG, "ecbModeDecryption finish ,$storagePath length is $length")
        // Display is attempted even after a failure, using whatever exists at the cache path.
        uiThread {
            showComplaintImage(storagePath, img)
        }
    }
    private fun showComplaintImage(path: String, img: ImageView) {
        GlideImageManager.getInstance().displayImageForComplaint(path, img)
    }

    private fun isImageCached(file: File,path:String, img: ImageView):Boolean {
        // The file must be larger than 10 bytes to count as cached, so a missing or tiny file is
        // downloaded again.
        if (file.exists() && file.length() > 10) {
            GlideImageManager.getInstance().displayImageForComplaint(path,img)
            return true
        }
        return false
    }

    /**
     * The value passed here is the local cache path from dealImg, and Glide loads it into the
     * preview.
     */
    private fun onComplaintImageClick(url: String) {
        Log.debug(TAG, "click url is $url")
        ViewUtils.visible(binding.bigImageView)
        binding.bigImageView.tag = url
        GlideImageManager.getInstance().displayImage(url,binding.bigImageView)
    }

    /**
     * The parameter is the complaint id, not a key.
     */
    fun queryData(key: String) {
        doAsync {
            queryComplaintDetail(key)
        }
    }

    override fun onDestroy() {
        // The pending cancel request is disposed, so its callback cannot touch views after the
        // activity is destroyed.
        disposable?.dispose()
        super.onDestroy()
    }

}
