/*
 * Shows the signed-in user's QR invite code and lets them save it or share it. On create, the
 * activity fetches the server list for the chosen server id, then asks the host from
 * AppConfigManager for a publish URL. It appends a Base64 protobuf payload (server id, expiry,
 * sharing user's jid, auto-add flag) and renders the result as a bitmap. The bitmap is stored in
 * qrBitmap and announced with a BitmapReadyEvent on EventBus, whose main-thread subscriber shows
 * it with its expiry text. Toggling the checkbox, picking an expiry or picking a server reruns
 * startGenerateQRCode so the code matches the new settings, and the chosen server id is kept in
 * mmkv under a key built from the username.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.im.AppConstants
import app.im.R
import ak.im.loginDB.AppLoginDBHelper
import im.sdk.manager.AKeyManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.EnterpriseManager
import im.sdk.manager.GlideImageManager
import im.sdk.manager.UserManager
import app.im.ui.view.ServerListAdapter
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.HttpURLTools
import im.utils.ImageUtil
import im.utils.Log
import im.utils.QRCodeUtil
import im.utils.ResourceUtils
import im.utils.StringUtils
import im.utils.TimeUtils
import im.utils.WeChatShareHelper
import ak.retrofit.CommonAPI
import ak.retrofit.QueryPublishUrlAPI
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.smack.Base64Codec
import codec.Md5Util
import com.asim.protobuf.Akeychat
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.view.WheelView
import app.binding.InviteCodeActivityBinding
import app.event.BitmapReadyEvent
import app.event.ToastEvent
import flavor.AppFlavor
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlin.jvm.internal.Ref
import app.config.NetworkUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.RxObserver
import app.ui.util.ViewUtils

class InviteCodeActivity : SwipeBackActivity() {
    /**
     * Repaints the title bar for the current key status when the status-update broadcast arrives;
     * it is registered in onCreate and unregistered in onDestroy, and it needs binding to be set.
     */
    private val receiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AppConstants.auKeyStatusUpdateAction) {
                applyTitleTheme()
            }
        }

    }

    /**
     * Assigned in onCreate before init runs; any access before that throws.
     */
    private lateinit var binding: InviteCodeActivityBinding

    var needShowChange = false

    /**
     * Store that holds the chosen server id under key. It is declared above the init block, so it
     * is already set when that block reads it; moving it below would make the block read an
     * uninitialized field.
     */
    val mmkv: AppLoginDBHelper = AppConfigManager.getInstance().mmkv
    /**
     * Last generated QR bitmap, null until the first successful generation. saveQrCodeImage does
     * nothing while it is null, and onDestroy recycles it.
     */
    private var qrBitmap: Bitmap? = null
    /**
     * Collects the server-list request and every QR generation subscription so onDestroy can
     * dispose them before the views go away.
     */
    private val disposables = CompositeDisposable()
    /**
     * 1000 * 60 * 30 = 1,800,000 ms, added to the current time in init to give the default expiry.
     */
    private val validityTime: Long = 1000L * 60 * 30//二维码有效期为半小时

    /**
     * Absolute time in epoch milliseconds when the code expires, or -1 for no expiry. It is
     * written into the share payload and formatted for the expiry label.
     */
    private var expiredTime: Long = -1

    /**
     * Filled by loadServerList with the main server first and then any acceleration servers;
     * showServerChooser builds its rows from it.
     */
    var serverList = ArrayList<String>()
    /**
     * Server id embedded in the QR payload. The block below prefers the id stored under key and
     * otherwise uses the current enterprise ID.
     */
    var currentId : String?
    init {
        if(mmkv.get(key).isNullOrEmpty()){
            currentId= EnterpriseManager.getInstance().currentEnterpriseInfo.enterpriseID
        }else{
            currentId = mmkv.get(key)
        }
    }

    /**
     * Shows a progress dialog and requests the server list for currentId. With return_code 0, the
     * change-server option is hidden only when the reply names "main_server" and currentId equals
     * the login enterprise ID; otherwise the option is shown. Every path, including failure, ends
     * in startGenerateQRCode, so the first QR code is produced only after this request settles.
     */
    private fun loadServerList(){
        getIBaseActivity().showPGDialog(R.string.waiting)
        disposables.add(AkeyChatUtils.baseApi(true).create(CommonAPI::class.java).getServerList(currentId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            getIBaseActivity().dismissPGDialog()
                            if(0 == it.return_code){
                                if(("main_server" == it.current_server) && (EnterpriseManager.getInstance().currentEnterpriseInfo.enterpriseID == currentId)){
                                    ViewUtils.gone(binding.changeServerText)
                                    ViewUtils.gone(binding.deliverView)
                                }else{
                                    ViewUtils.visible(binding.changeServerText)
                                    ViewUtils.visible(binding.deliverView)
                                    // The reply's main id replaces currentId only when the user
                                    // has no stored choice, so a server picked earlier in the
                                    // chooser is kept.
                                    if(!it.main.isNullOrEmpty() && mmkv.get(key).isNullOrEmpty()){
                                        currentId = it.main
                                        binding.currentServerIdText.text = currentId
                                    }
                                }
                                // The list is rebuilt rather than appended to, so repeated loads
                                // do not duplicate entries.
                                serverList.clear()
                                serverList.add(it.main)
                                if(it.acceleration_server.size > 0){
                                    serverList.addAll(it.acceleration_server)
                                }
                            }else{
                                // A non-zero return code hides the change-server option, but the
                                // code is still generated for the current id.
                                ViewUtils.gone(binding.changeServerText)
                                ViewUtils.gone(binding.deliverView)
                            }
                            startGenerateQRCode()
                        }, {
                    getIBaseActivity().dismissPGDialog()
                    Log.e(TAG, "getServerListData failed,error is ${it.message}")
                    it.printStackTrace()
                    ViewUtils.gone(binding.changeServerText)
                    ViewUtils.gone(binding.deliverView)
                    startGenerateQRCode()
                }
                ))
    }

    companion object {
        val TAG = InviteCodeActivity::class.java.simpleName
        /**
         * Built on each read from the current username. Every
         * read and write of the chosen server goes through this key.
         */
        val key: String get() = "${TAG}${AppConfigManager.getInstance().username}"
    }

    /**
     * Chooses a template by the checkbox: checked fills the app name and the user's nickname into
     * invite_code_suggest, and unchecked fills only the app name into
     * invite_code_suggest_with_add_friend. A missing user gives an empty nickname rather than
     * failing.
     */
    private fun buildInviteText() : String{
        var userMe = UserManager.getInstance().getUserMe()
        var userName = if (userMe == null) {
            Log.w(TAG, "user me is null")
            ""
        } else {
            userMe.nickName
        }
        var inviteCodeText = if (binding.checkBox.isChecked) {
            String.format(
                ResourceUtils.getString(context, R.string.invite_code_suggest),
                AKApplication.getAppName(), userName
            )
        } else {
            String.format(
                ResourceUtils.getString(
                    context,
                    R.string.invite_code_suggest_with_add_friend
                ), AKApplication.getAppName()
            )
        }
        return inviteCodeText
    }

    /**
     * Wires the title and QR listeners, resets the expiry and shows the current server id.
     * onCreate and onNewIntent both call it; setOnClickListener replaces earlier listeners, so a
     * second call does not stack them.
     */
    private fun init(){
        binding.apply {
            titleBackText?.setOnClickListener {
                finish()
            }

            qrCodeImage?.setOnLongClickListener {
                saveQrCodeImage()
                true
            }

            // The flag is part of the share payload, so flipping it rebuilds both the invite text
            // and the QR code.
            isAddAutoLayout.setOnClickListener {
                with(checkBox){
                    setChecked(!checkBox.isChecked)
                }

                binding.inviteCodeSuggestText.setText(buildInviteText())
                startGenerateQRCode()
            }

            // If getRightTime returns T, the default expiry becomes T + 1,800,000, which is 30
            // minutes later.
            expiredTime = TimeUtils.getRightTime() + validityTime
            setupClickListeners()
            currentServerIdText.text = currentId
            changeServerText.setOnClickListener {
                showServerChooser()
            }
        }
    }

    /**
     * Both save buttons run the same save; of the two button rows, only saveTransmitBpLayout is
     * left visible.
     */
    private fun setupClickListeners() {
        binding.apply {
            saveButton.setOnClickListener{saveQrCodeImage()}
            saveBpButton.setOnClickListener{saveQrCodeImage()}
            shareButton.setOnClickListener{shareQrCode()}
            setTimeIcon.setOnClickListener{showExpireDialog()}
            saveTransmitLayout.visibility = View.GONE
            saveTransmitBpLayout.visibility =View.VISIBLE
        }
    }

    /**
     * Picks the secure or non-secure title colors from AKeyManager.isSecurity(). It runs on every
     * resume through refreshView and on each status broadcast.
     */
    private fun applyTitleTheme(){
        val titleParentView = findViewById<View>(R.id.main_head)
        if (AKeyManager.isSecurity()) {
            titleParentView!!.setBackgroundColor(resources.getColor(R.color.sec_title_unpress))
            binding.apply {
                titleBackText!!.setBackgroundResource(R.drawable.sec_title_selector)
            }
        } else {
            titleParentView!!.setBackgroundColor(resources.getColor(R.color.unsec_title_unpress))
            binding.apply {
                titleBackText!!.setBackgroundResource(R.drawable.unsec_title_selector)
            }
        }
    }

    /**
     * Returns early when there is no current user, which also skips the invite text and the title
     * theme for that resume.
     */
    private fun refreshView() {
        val userMe = UserManager.getInstance().getUserMe()
        if (userMe == null) {
            Log.w(TAG, "user me is null")
            return
        } else {
            val userName = userMe.nickName
            if (userName != null) {
                binding.nickNameText!!.text = userName
            }
        }

        binding.inviteCodeSuggestText?.let {
            it.text = buildInviteText()
        }
        applyTitleTheme()
    }

    /**
     * Loads the avatar, then builds a Retrofit client for https plus ossCenterHost with the access
     * token and requests the publish URL. A return code of 0 becomes a QR bitmap of
     * buildShareUrl(publishurl); any other code becomes an error. On error, if the network is up
     * and changeNewOssCenterHost returns true, the method calls itself again against the new host.
     * The retries end once that call returns false or the network is down.
     */
    private fun startGenerateQRCode() {
        var headImgURL: String? = null
        var headDefRes: Int = R.drawable.ic_default_male
        val userMe = UserManager.getInstance().getUserMe()
        if (userMe != null) {
            headImgURL = userMe.headImgThumb
            headDefRes =
                if ("Female" == userMe.gender) R.drawable.ic_default_female else R.drawable.ic_default_male
        }
        // The avatar is requested only for a non-empty thumbnail URL; the gender-based default is
        // used only as Glide's error image.
        if (!TextUtils.isEmpty(headImgURL)) {
            val options = RequestOptions()
            options.error(headDefRes)
            options.transforms(CircleCrop())
            Glide.with(this).asBitmap().load(AkeyChatUtils.getDownloadUrl(headImgURL)).
            apply(options).into(binding.avatarImage)
        }

        val base = StringBuilder()
        base.append("https://")
        base.append(AppConfigManager.getInstance().ossCenterHost)
        try {
            val client = HttpURLTools.getOkHttpClientBuilder(base.toString(), AppConfigManager.getInstance().accessToken, false).build()
            val retrofit = Retrofit.Builder().baseUrl(base.toString()).client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build()
            val service = retrofit.create(QueryPublishUrlAPI::class.java)
            val map = HashMap<String, String>()
            map["device_type"] = "Android"
            map["module"] = ""
            map["product_type"] = "zenchat"
            map["device_type"] = "Android"
            map["language"] = AkeyChatUtils.getLan()
            map["version"] = AppConfigManager.getInstance().bigVersion
            map["server_id"] = AppConfigManager.getInstance().server.enterpriseId
            // The flatMap runs on the io scheduler, so QR encoding stays off the main thread, and
            // results are then delivered on the main thread.
            val call = service.getPublishUrl(map).observeOn(Schedulers.io())
            call.flatMap {
                if (it.returnCode == 0) {
                    val publishurl = it.publishinfo.publishurl
                    return@flatMap QRCodeUtil.getQRCode(buildShareUrl(publishurl))
                } else {
                    return@flatMap Observable.error<Bitmap>(Throwable())
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : RxObserver<Bitmap>(){
                override fun onNext(t: Bitmap) {
                    getIBaseActivity().dismissPGDialog()
                    qrBitmap = t
                    qrBitmap?.let {
                        EventBus.getDefault().post(BitmapReadyEvent())
                    }?: run{
                        Log.w(TAG, "bitmap is null ")
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(R.string.internet_bad)))
                    }
                    // Runs only after a bitmap has arrived, so it follows the host that just
                    // answered.
                    AppConfigManager.getInstance().saveNewOssCenterHost()
                }

                override fun onError(e: Throwable) {
                    // Each retry subscribes again and shows the dialog again, so the dialog is
                    // dismissed only on the final success or failure.
                    if(!NetworkUtils.isNetWorkAvailable() || !(AppConfigManager.getInstance().changeNewOssCenterHost())){
                        getIBaseActivity().dismissPGDialog()
                        e.printStackTrace()
                        Log.w(TAG, "onError ${e.message}")
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringUtils.getStrByResId(R.string.internet_bad)))
                    }else{
                        startGenerateQRCode()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    // Each subscription is registered for disposal in onDestroy, including those
                    // from retries.
                    disposables.add(d)
                    getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, R.string.please_wait), true)
                }

                override fun onComplete() {
                }
            })
        } catch (e1: Exception) {
            Log.e(TAG, "startGenerateQRCode exception")
            AkeyChatUtils.logException(e1)
        }

    }

    /**
     * Draws the view's background and then the view into an ARGB_8888 bitmap of its current size.
     * The view must already be laid out, because zero width or height makes createBitmap throw,
     * and it must have a background, because the value is held as a non-null Drawable.
     */
    private fun captureView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val drawable: Drawable = view.background
        drawable.draw(canvas)
        view.draw(canvas)
        return bitmap
    }

    /**
     * Works only once a QR bitmap exists. It captures the whole invite card, not just the QR
     * bitmap, and saves it as a PNG named from the MD5 of the user's name, "-invitecode-" and a
     * yyyy-MM-dd-HH-mm-ss timestamp. It then scans the file so the media store picks it up. Any
     * exception shows the failure toast.
     */
    private fun saveQrCodeImage (){
        try {
            if (qrBitmap != null) {
                val view = binding.cvInviteCode
                val bitmap = captureView(view)
                val savePicPath = FileUtil.getSaveAttachImagePath()
                val file = File(savePicPath)
                // Creates the save directory on first use so saveImage has a place to write.
                if (!file.exists()) {
                    file.mkdirs()
                }
                val picFile = file.toString() + "/" + Md5Util.MD5Encode(UserManager.getInstance().userMe.name) + "-invitecode-" +
                        TimeUtils.getCurDateStr("yyyy-MM-dd-HH-mm-ss") + ".png"
                ImageUtil.saveImage(bitmap, picFile, false)
                val savePath = arrayOfNulls<String>(1)
                savePath[0] = picFile
                MediaScannerConnection.scanFile(context, savePath, null, null)
                getIBaseActivity().showToast(
                        ResourceUtils.getString(
                                context,
                                R.string.image_save_success
                        ).substring(2)
                )
            }
        } catch (e: Exception) {
            AkeyChatUtils.logException(e)
            getIBaseActivity().showToast(
                    ResourceUtils.getString(
                            context,
                            R.string.qr_code_save_fail
                    )
            )
        }
    }

    /**
     * Captures the invite card and shares it. When AppFlavor reports "pro", the image is written
     * on a background thread and shared from the UI thread; otherwise it goes to WeChatShareHelper
     * as an image share (type 1). The ObjectRef carries the bitmap into the async block.
     */
    private fun shareQrCode(){
        val sharePicture = Ref.ObjectRef<Bitmap>().apply {
            element = captureView(binding.cvInviteCode)
        }

        if(AppFlavor.isFlavor("pro")){
            doAsync{shareInBackground(sharePicture) }
        }else{
            val SHARE_IMAGE = 1
            val weChatShareHepler = WeChatShareHelper(this, context, SHARE_IMAGE, sharePicture.element)
            weChatShareHepler.startShare(true, "")
        }
    }

    /**
     * Runs on the doAsync worker: writes the picture as a jpg named after the current millisecond
     * in the app cache, then switches back to the UI thread to share it.
     */
    private fun shareInBackground(sharePicture: Ref.ObjectRef<Bitmap>)
    {
        val path = FileUtil.getAKCachePath(this@InviteCodeActivity) + System.currentTimeMillis() + ".jpg"
        ImageUtil.saveImage(sharePicture.element, path)
        runOnUiThread {
            shareToPhoneOnUi(path)
        }

    }

    /**
     * Hands the saved file path to AkeyChatUtils.shareToPhone; the code calls it only on the UI
     * thread.
     */
    private fun shareToPhoneOnUi(path: String)
    {
        AkeyChatUtils.shareToPhone(path, this)
    }

    /**
     * Builds a canned publish-URL result with returnCode 0 and a fixed URL, and emits it once
     * through Observable.just in the same shape that getPublishUrl returns.
     */
    fun queryPublishUrlTest(): Observable<QueryPublishUrlAPI.PublishUrlResult> {
        var pulishUrlResult: QueryPublishUrlAPI.PublishUrlResult
        pulishUrlResult = QueryPublishUrlAPI.PublishUrlResult()
        pulishUrlResult.returnCode = 0
        pulishUrlResult.description = "success"

        pulishUrlResult.publishinfo = QueryPublishUrlAPI.PublishInfo()
        pulishUrlResult.publishinfo.publishurl = "http://download.example/79816567444"
        return Observable.just(pulishUrlResult)
    }

    /**
     * Delivered on the main thread after a new bitmap is stored. It sets the image and fills the
     * expiry label, using the "forever" string when expiredTime is -1 and a formatted date
     * otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BitmapReadyEvent) {
        if (qrBitmap!=null) {
            binding.qrCodeImage.setImageBitmap(qrBitmap)
            var expiredTimeStr: String = ResourceUtils.getString(context,
                R.string.invite_code_expired_time_forever)
            if(expiredTime!=-1L){
                expiredTimeStr = TimeUtils.getDate(expiredTime, ResourceUtils.getString(context, R.string.yyyy_mm_dd_hh_mm2))
            }
            binding.apply {
                inviteCodeExpiredTimeText?.let{
                    it.text = String.format(ResourceUtils.getString(context, R.string.invite_code_expired_time), expiredTimeStr)
                }
            }
        }else {
            Log.w(TAG, "bitmap is null ,not set qrcode")
        }
    }

    /**
     * Shows three wheels: days 0 to 30 plus a final "forever" entry at index 31, hours 0 to 23,
     * and minutes 0 to 59. They open at 0 days, 0 hours and 30 minutes. Tapping the root view, the
     * empty area or cancel closes the picker without changing the expiry.
     */
    private fun showExpireDialog() {
        var view = layoutInflater.inflate(R.layout.date_pick_view, null)
        view.setOnClickListener {
            getIBaseActivity().dismissFullWindowDialog()
        }

        getIBaseActivity().showFullWindowDialog(view)
        var pickerView = view as ViewGroup

        var days =  ArrayList<String>()
        // Each entry's index equals its day count, so currentItem can be used directly as a number
        // of days below.
        for (i in 0..30) {
            days.add(String.format(ResourceUtils.getString(context,R.string.invite_code_expired_time_day), i.toString()))
        }
        days.add(ResourceUtils.getString(context,R.string.invite_code_expired_time_forever))
        var mDays = DayWheelAdapter(days)

        var list_hours: ArrayList<String> = ArrayList()
        for (i in 0..23) {
            list_hours.add(String.format(ResourceUtils.getString(context,R.string.invite_code_expired_time_hour), i.toString()))
        }
        var mHours = HourWheelAdapter(list_hours)

        var list_minutes: ArrayList<String> = ArrayList()
        for (i in 0..59) {
            list_minutes.add(String.format(ResourceUtils.getString(context,R.string.invite_code_expired_time_minute), i.toString()))
        }
        var mMinutes = MinuteWheelAdapter(list_minutes)

        var day = pickerView.findViewById<WheelView>(R.id.w1)
        var hour = pickerView.findViewById<WheelView>(R.id.w2)
        var minute = pickerView.findViewById<WheelView>(R.id.w3)


        day.setAdapter(mDays)
        day.setTextColorCenter(getResources().getColor(R.color.time_picker_center_blue))
        day.setCurrentItem(0)
        day.setLineSpacingMultiplier(2.4f)
        day.setItemsVisible(5);
        hour.setTextColorCenter(getResources().getColor(R.color.time_picker_center_blue))
        hour.setAdapter(mHours)
        hour.setCurrentItem(0)
        hour.setItemsVisible(5);
        hour.setLineSpacingMultiplier(2.4f)
        minute.setTextColorCenter(getResources().getColor(R.color.time_picker_center_blue))
        minute.setItemsVisible(5);
        minute.setLineSpacingMultiplier(2.4f)
        minute.setAdapter(mMinutes)
        minute.setCurrentItem(30)

        pickerView.findViewById<View>(R.id.empty_area).setOnClickListener{
            getIBaseActivity().dismissFullWindowDialog()
        }

        pickerView.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            getIBaseActivity().dismissFullWindowDialog()
        }

        pickerView.findViewById<View>(R.id.tv_ensure).setOnClickListener {
            // An all-zero choice is rejected and the picker stays open; an entry at index 31
            // passes this check whatever the hour and minute are.
            if(day.currentItem == 0 && hour.currentItem == 0 && minute.currentItem == 0){
                getIBaseActivity().showToast(
                        ResourceUtils.getString(
                                it.findViewById<View>(R.id.tv_ensure).context,
                                R.string.invalid_expired_time
                        )
                )
            }else{
                getIBaseActivity().dismissFullWindowDialog()
                if(day.currentItem==31){//永久有效
                    expiredTime= -1L
                }else{
                    // Example: 1 day, 2 hours and 30 minutes give now + 86,400,000 + 7,200,000 +
                    // 1,800,000, which is now + 95,400,000 ms.
                    expiredTime = TimeUtils.getRightTime() + day.currentItem * 86400000L +
                            hour.currentItem * 60 * 60 * 1000L +
                            minute.currentItem * 60 * 1000L
                }
                // The new expiry goes into the payload only through a fresh QR code.
                startGenerateQRCode()
            }
        }
    }

    /**
     * Fills QRCodeShareInfo with currentId as both discoverId and discoverhost, plus the expiry,
     * the user's jid and the auto-add flag. It serializes the message, Base64-encodes it and adds
     * it as a shareinfo parameter. A URL without a query gets ?shareinfo=..., and one that already
     * has a query such as a=1 gets &shareinfo=....
     */
    private fun buildShareUrl(url: String): String {
        var content: String
        val builder = Akeychat.QRCodeShareInfo.newBuilder()
        builder.discoverId = currentId
        builder.discoverhost = currentId
        builder.expiredtime = expiredTime
        builder.shareuser = UserManager.getInstance().userMe.jid
        builder.autoAddFriend = binding.checkBox.isChecked
        val shareInfo = "shareinfo" + "=" + Base64Codec.encodeBytes(builder.build().toByteArray())
        // If parsing throws, the URL counts as having a query only when a '?' appears after the
        // first character.
        val hasQuery: Boolean = try {
            !Uri.parse(url).query.isNullOrEmpty()
        } catch (e: Throwable) {
            // fall back to looking for a '?' in the url
            url.indexOf('?') > 0
        }

        if (hasQuery) {
            content = url + "&" + shareInfo
        } else {
            content = url + "?" + shareInfo
        }
        Log.d(
            TAG, "The invite code content is1 $content \n $builder"
        )
        return content
    }

    /**
     * Exposes the day labels to WheelView, with each position matching its list index; the hour
     * and minute adapters below work the same way.
     */
    inner class DayWheelAdapter (private val items: ArrayList<String>) : WheelAdapter<String> {
        override fun getItemsCount(): Int {
            return items.size
        }

        override fun getItem(index: Int): String {
            return items.get(index)
        }

        override fun indexOf(o: String): Int {
            return items.indexOf(o)
        }
    }
    /**
     * Serves the hour labels, where index n is n hours.
     */
    inner class HourWheelAdapter (private val items: ArrayList<String>) : WheelAdapter<String> {
        override fun getItemsCount(): Int {
            return items.size
        }

        override fun getItem(index: Int): String {
            return items.get(index)
        }

        override fun indexOf(o: String): Int {
            return items.indexOf(o)
        }
    }

    /**
     * Serves the minute labels, where index n is n minutes.
     */
    inner class MinuteWheelAdapter (private val items: ArrayList<String>) : WheelAdapter<String> {
        override fun getItemsCount(): Int {
            return items.size
        }

        override fun getItem(index: Int): String {
            return items.get(index)
        }

        override fun indexOf(o: String): Int {
            return items.indexOf(o)
        }
    }

    /**
     * Opens the server picker. Three or fewer servers are shown as inline rows and the ListView is
     * hidden, so 2 servers give two rows and 4 use the list. Picking a server stores it under key,
     * updates currentId and its label, and regenerates the code. If the current id matches no
     * entry, the picker falls back to the login enterprise ID.
     */
    private fun showServerChooser(){
        // This local copy shadows the field, so comparisons use the id as it was when the dialog
        // opened; writes go through this@InviteCodeActivity.
        val currentId = currentId
        var hasCurrent = false
        val view = layoutInflater.inflate(R.layout.change_server_dialog, null)
        val parentLayout = view.findViewById<LinearLayout>(R.id.parentLayout)
        val lv = parentLayout.findViewById<ListView>(R.id.listView)
        if(serverList.size<=3){
            ViewUtils.gone(lv)
            // With an empty list the range 0..-1 is empty, so no rows are added.
            for(i in 0..(serverList.size -1)){
                val itemView = layoutInflater.inflate(R.layout.change_server_dialog_item, null)
                val serverImg = itemView.findViewById<ImageView>(R.id.server_img)
                val choose = itemView.findViewById<ImageView>(R.id.choose)
                val serverName = itemView.findViewById<TextView>(R.id.server_name)
                GlideImageManager.getInstance().displayImage(
                    EnterpriseManager.getInstance().currentEnterpriseInfo.enterpriseLogoUrl,
                    R.drawable.beep_server,
                    serverImg
                )
                serverName.text = serverList.get(i)
                // The row's tag holds the server id, and the click handler reads the id from the
                // tag instead of capturing the loop index.
                itemView.tag = serverName.text.toString()
                if(currentId == serverName.text){
                    hasCurrent = true
                    ViewUtils.visible(choose)
                }else{
                    ViewUtils.gone(choose)
                }
                itemView.setOnClickListener {
                    val tagStr = it.tag.toString()
                    Log.i(TAG, "view tag is $tagStr")
                    mmkv.put(key, tagStr, 0)
                    getIBaseActivity().dismissFullWindowDialog()
                    this@InviteCodeActivity.currentId = tagStr
                    binding.currentServerIdText.text = this@InviteCodeActivity.currentId
                    //修改了当前的服务器，重新生成二维码
                    startGenerateQRCode()
                }
                parentLayout.addView(itemView)
            }

        }else{
            ViewUtils.visible(lv)
            val adapter = ServerListAdapter(this@InviteCodeActivity, serverList, currentId)
            lv.adapter = adapter
            hasCurrent = adapter.hasCurrentServer
            lv.onItemClickListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // The clicked row's tag is taken as the server id, the same way as in the
                    // inline rows.
                    val tagStr = view?.tag.toString()
                    Log.i(TAG, "view tag is $tagStr")
                    mmkv.put(key, tagStr, 0)
                    getIBaseActivity().dismissFullWindowDialog()
                    this@InviteCodeActivity.currentId = tagStr
                    binding.currentServerIdText.text = this@InviteCodeActivity.currentId
                    //修改了当前的服务器，重新生成二维码
                    startGenerateQRCode()
                }

            }
        }
        // Marks the first child of parentLayout as chosen, renames it to the login enterprise ID,
        // and stores that ID under key. Any missing view is caught and printed so the dialog still
        // opens.
        if(!hasCurrent){
            try {
                Log.i(TAG, "history ${this.currentId} is lost,change to login server"
                )
                val temp = parentLayout.getChildAt(0)
                ViewUtils.visible(temp.findViewById<View>(R.id.choose))
                this.currentId = EnterpriseManager.getInstance().currentEnterpriseInfo.enterpriseID
                temp.findViewById<TextView>(R.id.server_name).text = this.currentId
                mmkv.put(key, this.currentId, 0)
            }catch (e:Exception){
                e.printStackTrace()
            }

        }
        getIBaseActivity().showFullWindowDialog(view)
    }

    /**
     * requestWindowFeature must run before the content is set. binding is inflated before the
     * receiver is registered because the receiver uses it. EventBus is registered and init runs
     * before loadServerList, so the expiry and labels are set and BitmapReadyEvent is received
     * when the first code arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = InviteCodeActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AkeyChatUtils.registerNewReceiver(this, receiver, IntentFilter().apply {
            addAction(AppConstants.auKeyStatusUpdateAction)
        })
        EventBus.getDefault().register(this)
        init()
        loadServerList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Disposes the requests first so no callback touches the views or the bitmap during teardown.
     * The bitmap is recycled only after unregistering from EventBus, so no later event can try to
     * show it.
     */
    override fun onDestroy() {
        disposables.dispose()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(receiver)
        if(qrBitmap!=null)qrBitmap?.recycle()
        super.onDestroy()
    }

    /**
     * Replaces the intent and reruns init, which resets the expiry to the 30-minute default; it
     * does not regenerate the code itself.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        init()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * An activity restored from saved state closes at once instead of rebuilding its state.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        finish()
    }

    /**
     * Refreshes the nickname, the invite text and the title theme each time the activity returns
     * to the foreground.
     */
    override fun onResume() {
        super.onResume()
        refreshView()
    }

    override fun onStop() {
        super.onStop()
    }


}
