package ak.im.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import app.binding.BoxInviteCodeBinding
import app.im.DrawableResources2
import app.im.StringResources
import ak.im.module.User
import codec.Md5Util
import com.bumptech.glide.Glide
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.FileUtil
import im.utils.ImageUtil
import im.utils.QRCodeUtil
import im.utils.ResourceUtils
import im.utils.TimeUtil
import java.io.File
import com.bumptech.glide.request.RequestOptions

class BoxInviteCodeActivity : SwipeBackActivity() {
    companion object {
        val TAG = "BoxInviteCodeActivity"
    }

    private lateinit var binding: BoxInviteCodeBinding

    var bitmap: Bitmap? = null

    // Draws the view together with its background into a new bitmap
    private fun captureView(v: View): Bitmap {
        // Bitmap.createBitmap throws for a zero width or height, so this only works once the view
        // has been laid out. It is only called from a click handler, when that holds.
        val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val bgDrawable = v.background;
        // The background is drawn first so the view's own drawing lands on top of it in the
        // bitmap.
        bgDrawable.draw(canvas)
        v.draw(canvas)
        return bitmap
    }

    private fun init() {
        val user: User = UserManager.getInstance().userMe
        var isMaster = user.name == AppConfigManager.getInstance().getBoxMasterName()
        binding.tvTitleBack?.setOnClickListener {
            finish()
        }


        binding.myName.setText(user.getNickName())
        var url = user.getHeadImgThumb()
        var genderId = 0;
        // Any gender other than exactly "Female", including null, gets the male placeholder.
        if ("Female".equals(user.getGender())) {
            genderId = DrawableResources2.ic_default_female;
        } else {
            genderId = DrawableResources2.ic_default_male;
        }
        // With no avatar URL nothing is loaded and the view keeps its layout default. The
        // placeholder only shows when a load fails.
        if (!TextUtils.isEmpty(url)) {
            url = AkeyChatUtils.getDownloadUrl(url);

            var optionsInupt = RequestOptions();
            optionsInupt.error(genderId)
            Glide.with(this)
                    .asBitmap()
                    .load(url)
                    .apply(optionsInupt)
                    .into(binding.avatarImg)
        }


        // Both links share the same base and box id. They differ only in path and in the "from"
        // value: 3 for the QR code, 2 for the mall.
        val invite_qr_link = "${AppConfigManager.getInstance().getM5MBase()}/app/liveqr?boxid=${AppConfigManager.getInstance().getServer().getEnterpriseId()}&from=3"
        val mallURL = "${AppConfigManager.getInstance().getM5MBase()}/app/mallBoxPurchase?boxid=${AppConfigManager.getInstance().getServer().getEnterpriseId()}&from=2"
        // The QR bitmap is kept here. saveQrCode only runs when it is non-null, but it saves a
        // capture of codeBg rather than this bitmap.
        bitmap = QRCodeUtil.encodeAsBitmapT(invite_qr_link, null)
        binding.codeImg.setImageBitmap(bitmap)
        binding.savePhone.setOnClickListener {
            saveQrCode()
        }
        binding.buyApp.setOnClickListener {
            go(mallURL)
        }
    }

    private fun saveQrCode() {
        try {
            if (null != bitmap) {
                val voucherBackView: View = binding.codeBg
                val localBg = captureView(voucherBackView)
                val saveImagePath = FileUtil.getSaveAttachImagePath()
                val file = File(saveImagePath)
                if (!file.exists()) {
                    file.mkdirs()
                }
                val name = UserManager.getInstance().userMe.getName();
                // This is an array because MediaScannerConnection.scanFile takes an array of
                // paths.
                val realPic = arrayOf("")
                // The timestamp has one-second resolution, so two saves by the same account within
                // one second write to the same file.
                realPic[0] = file.toString() + "/" + Md5Util.MD5Encode(name) + "-invitecode-" + TimeUtil.getCurDateStr("yyyy-MM-dd-HH-mm-ss") + ".png";
                ImageUtil.saveImage(localBg, realPic[0], false)
                // Scanning the file makes the new image show up in the media store.
                MediaScannerConnection.scanFile(context, realPic, null, null)
                iBaseActivity.showToast(ResourceUtils.getString(context, StringResources.qr_code_saved_in_x, realPic[0]))
            }
        } catch (e: Exception) {
            AkeyChatUtils.logException(e)
            iBaseActivity.showToast(ResourceUtils.getString(context, StringResources.qr_code_save_fail) )
        }
    }

    fun go(url:String){
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        // If no app can open the URL, the tap does nothing and shows nothing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(intent, ""))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // A failure while inflating or in init is only printed, and the activity stays open.
        try {
            binding = BoxInviteCodeBinding.inflate(layoutInflater)
            setContentView(binding.getRoot())
            init()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.codeImg.setImageBitmap(null)
        bitmap = null
    }

    /**
     * Restored state is not rebuilt; the activity closes instead.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        finish()
    }


}
