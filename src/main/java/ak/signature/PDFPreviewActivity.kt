/*
 * Shows a PDF in a viewer activity and runs one of four modes, chosen by the "purpose" extra:
 * placing signature areas for a list of users, signing with handwriting, stamps and comments,
 * checking merged signature data, or exporting the annotated file. Each mode talks to a separate
 * agent app through an IPC service. Requests are sent only after both the PDF's first page load
 * and the IPC binding have finished, tracked by pdfLoaded and ipcBound. Replies come back through
 * kvHandler. Annotations the user makes are read back from the viewer as JSON and kept in
 * annotations, or in areaSet for areas, until they are submitted or cleared.
 */
package ak.signature

import ak.comm.AreaPick
import ak.comm.IpcService
import ak.comm.KvManager
import ak.comm.SignatureAreaConfig
import app.im.ColorRes2
import app.im.DimenIds
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import ak.im.module.Server
import ak.im.module.User
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GlideImageManager
import ak.im.ui.activity.BaseActivityDelegate
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.IBaseActivityImpl
import im.utils.FileUtil
import im.utils.ImageUtil
import im.utils.Log
import im.utils.TimeUtils
import ak.view.AKeyDialog
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import annotation.AnnotationJsonBuilder
import app.binding.AppTitleStyle2Binding
import app.binding.PdfPreviewBinding
import codec.DimensionHelper
import codec.FieldInfo
import codec.KeyValueHandler
import codec.Md5Util
import codec.StringHelper
import codec.StringRes2 as StringResIds2
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.almetix.iapppdf.emdev.ui.AbstractActionActivity
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity
import com.almetix.iapppdf.ui.viewer.PDFHandWriteView
import com.almetix.pdfservice.SignaturePosition
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.jessyan.autosize.internal.CancelAdapt
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import ak.signature.PenSettingUtil
import res.StringResIds
import app.ui.util.ViewUtils
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

class PDFPreviewActivity : IAppPDFActivity(), BaseActivityDelegate, CancelAdapt {
    /**
     * Pending items of this user, each tagged "comment", "stamp" or "handle_write_signature". They
     * are filled by the collect methods, deduplicated by annotation id, and serialized on submit.
     */
    private val annotations = ArrayList<FieldInfo>()
    /**
     * When true, onResumeImpl skips refreshing the title and status bar.
     */
    var doNotRefreshTitle = false
    val iBase = IBaseActivityImpl(this)
    private var aimUser: User? = null
    //多用户场景下要设置区域使用，提供给各个用户使用
    private var signaturePosition: SignaturePosition? = null

    /**
     * Area being placed right now. It is built by a tap or by reapplyPickedAreas, then given its
     * annotId and JSON by registerAreaAnnots before it is stored in areaSet.
     */
    private var currentConfig: SignatureAreaConfig?=null //当前生成区域过程中的配置
    private var userRecyclerView:RecyclerView? = null
    /**
     * Users who can be given areas. They come from the "users_key" extra and are null outside
     * add_signature_area mode.
     */
    private var users:ArrayList<User>? = null//用户列表
    private var userAdapter: PDFPreviewActivity.UserAdapter? = null
    private lateinit var binding: PdfPreviewBinding
    private lateinit var titleBinding: AppTitleStyle2Binding
    private lateinit var pdfFilePath: String//pdf文件路径
    private var stampFilePath: String? = null//印章文件路径
    /**
     * Set once the first page-load callback fires. Paired with ipcBound so that whichever of the
     * two events happens second sends the data request.
     */
    private var pdfLoaded = false//pdf文件是否加载完成
    /**
     * Set the first time the IPC binding callback runs, whatever key it carries.
     */
    private var ipcBound = false//进程间通信是否打开成功
    /**
     * Range key sent with "signature_info_send_key" in check_signature mode, so the agent can
     * choose which merged signature data to return.
     */
    private var signatureRangeKey:String? = null//签名数据区间key
    //排他区域
    var areaSet = HashMap<String,SignatureAreaConfig?>()
    //其他人已经存入其他ID，避免误操作其他人
    var otherPeopleIdSet = HashMap<String,String>()
    /**
     * Mode string that picks the UI setup in onCreateImpl and the behaviour of taps, back presses
     * and clear prompts.
     */
    var purpose: String? = ""//目的
    var areaSignWindow: SignatureAreaWindow? = null
    var bit: Bitmap? = null
    /**
     * Holds the last string returned by AnnotationJsonBuilder, overwritten on every
     * buildAnnotationJson call.
     */
    var data: String? = null//最近一次生成的批注json
    private var hasPickedArea = false //是否在启动时有从代理传入的区域
    private var popupWindow:PopupWindow? = null
    private var popupView:View? = null
    /**
     * Image file that a do_signature tap places as a stamp. It is set from the StampActivity
     * result (request code 9), and placement happens only while it is non-null.
     */
    private var stampPath:String? = null//印章路径
    /**
     * Receives key/value messages from the agent app. It handles two keys: the result of a submit,
     * and the path of a file holding merged signature data to draw into the document.
     */
    private val kvHandler = object :KeyValueHandler{
        @SuppressLint("CheckResult")
        override fun handleKV(k: String, v: String) {
            Log.i("PDFPreviewActivity","come from server k:$k,v:$v")
            // A submit result arrives after onSubmitClick sends "submit_signature_info". The UI
            // work is posted to the main thread.
            if ("submit_signature_result" == k){
                runOnUiThread {
                    getIBaseActivity().dismissPGDialog()
                    // Success clears the pending list and closes the screen. Any other value is
                    // shown to the user as the toast text.
                    if("submit_signature_success" == v){//提交成功，清空本地记录的批注项
                        clearAnnotationItems()
                        finish()
                    }else{
                        getIBaseActivity().showToast(v)
                    }
                }
            }else if("signature_info_send_result_key" == k){
                // The value is a file path. The file is read on an IO thread, and its text is
                // parsed again on a background thread via doAsync.
                Flowable.just(v)
                    .map{
                        val s = FileUtil.readFile(File(it))
                        Log.i("PDFPreviewActivity","check sign:$s")
                        s
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({//解析合笔数据
                        try {
                            stampPath = it
                            Log.i("PDFPreviewActivity","check sig info:$it")
                            this@PDFPreviewActivity.doAsync {
                                try {
                                // The text is a JSON array whose elements are themselves JSON
                                // strings, hence the cast to String before parseObject. Each one
                                // carries pageNo, X, Y, width, height, annotSignature,
                                // annotContent, createTime and annotId.
                                if(it?.isNotEmpty() == true){
                                    val array = JSON.parseArray(it)
                                    Log.i("PDFPreviewActivity","check array size:${array.size}")
                                    for(pair in array){
                                        val parseObject = JSON.parseObject(pair as String)
                                        Log.i("PDFPreviewActivity","after parse")
                                        val pageNo = parseObject.getString("pageNo")
                                        val x = parseObject.getString("X").toFloat()
                                        val y = parseObject.getString("Y").toFloat()
                                        val width = parseObject.getString("width").toFloat()
                                        val height = parseObject.getString("height").toFloat()
                                        val annotSignature = parseObject.getString("annotSignature")
                                        val annotContent = parseObject.getString("annotContent")
                                        val time = parseObject.getString("createTime")
                                        val annotId = parseObject.getString("annotId")
                                        // Ids inserted here count as other people's. The collect
                                        // methods skip them, so they never enter this user's
                                        // pending list.
                                        otherPeopleIdSet[annotId] = annotId
                                        // Content that begins with "q " is inserted as vector
                                        // data. Anything else is treated as an image, taken from
                                        // the hex string in annotSignature and written to a file
                                        // first.
                                        if(annotContent.startsWith("q ")){
                                            //矢量数据，按矢量批注插入
                                            insertVectorAnnotation(pageNo.toInt()-1,x,y,width,height,annotContent,userName,time,1,annotId)
                                        }else{
                                            // nanoTime makes each saved image path distinct inside
                                            // signaturePath.
                                            val path = signaturePath+System.nanoTime()
                                            Log.i("PDFPreviewActivity","check path:$path")
                                            ImageUtil.saveFile(StringHelper.hexString2Bytes(annotSignature),path)
                                            Log.i("PDFPreviewActivity","pn:$pageNo,x:$x,y:$y,w:$width,h:$height,p:$path,u:${userName},t:$time,id:$annotId,bit:$bit")
                                            // pageNo is 1-based in the data and 0-based for
                                            // insertion, so "3" becomes page index 2.
                                            insertHandWriteAnnotation(pageNo.toInt()-1,x,y,width,height,path,userName,time,annotId)
                                        }
                                    }
                                    // The document is refreshed once, after every item in the
                                    // array has been inserted.
                                    refreshDocument()
                                }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // The progress dialog is dismissed whether parsing succeeded or
                                // threw.
                                uiThread {
                                    getIBaseActivity().dismissPGDialog()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            runOnUiThread { getIBaseActivity().dismissPGDialog() }
                        }
                    },{
                        getIBaseActivity().dismissPGDialog()
                    })


            }
        }
    }
    /**
     * Request code 9 comes from onAddStampItem and returns the chosen stamp image path. For any OK
     * result, openTextAnnotation arms the next page tap, which is then handled in handleTouchAdd.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 9){
                stampPath = data!!.getStringExtra("path")
                getIBaseActivity().showToast(StringResIds.add_stamp_after_click)
            }
            openTextAnnotation()
        }
    }
    override fun onBackPressed() {
        // Leaving with unsaved areas or annotations asks first. Otherwise the screen closes at
        // once.
        if(hasPendingItems()){
            confirmClearAll()
        }else{
            finish()
        }
    }


    /**
     * Reads every input from the intent, sets up the viewer and the UI for the chosen purpose, and
     * binds the IPC service. The handler registered here is removed again in onDestroyImpl.
     */
    override fun onCreateImpl(savedInstanceState: Bundle?) {
        super.onCreateImpl(savedInstanceState)
        signatureRangeKey = intent.getStringExtra("signature_info_range_key")
        KvManager.getInstance().configKVHandler(kvHandler)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = PdfPreviewBinding.inflate(layoutInflater)
        titleBinding = AppTitleStyle2Binding.bind(binding.root.findViewById(ResourceIds.head_view))
        setContentView(binding.root)
        purpose = intent.getStringExtra("purpose")
        // userName becomes the MD5Encode digest of the aim_user name. It is the author used when
        // reading and inserting annotations. The !! makes a missing aim_user extra throw here, in
        // every mode.
        userName = Md5Util.MD5Encode((intent.getParcelableExtra<Parcelable>("aim_user")!! as User).name)
        // Cache directory used as a prefix for every temporary file this screen writes: images,
        // JSON and exported PDFs.
        signaturePath = FileUtil.getAKCachePath(this) //设置文件保存路径
        stampFilePath = intent.getStringExtra("stamp_file_key")
        pdfFilePath = intent.getStringExtra("pdf_file_key")?:""
        val stringExtra = intent.getStringExtra("k_g_license_key")
        // A license string from the caller is used when present. A missing or empty extra falls
        // back to the built-in value.
        if(stringExtra == null || stringExtra.isEmpty())copyRight="SxD/phFsuhBWZSmMVtSjKZmm/c/3zSMrkV2Bbj5tznSkEVZmTwJv0wwMmH/+p6wLiUHbjadYueX9v51H9GgnjUhmNW1xPkB++KQqSv/VKLDsR8V6RvNmv0xyTLOrQoGzAT81iKFYb1SZ/Zera1cjGwQSq79AcI/N/6DgBIfpnlwiEiP2am/4w4+38lfUELaNFry8HbpbpTqV4sqXN1WpeJ7CHHwcDBnMVj8djMthFaapMFm/i6swvGEQ2JoygFU38558QhLaX/Jr1koWwK15kEmTvMG/nhvTilibTVNrCtS1VzVwUlmsSQF90/OYTdIhuI7ZTJqU764j1aPQnpiJKCoW/T3lHnHSqUG9ekm19Ty6lZhbc0wZsYY7F8fGE4DHZs4YOxNd7fnxKM4Dd4Klf1+OBmeDcECRDSxKMJbBZX2hOjA9xBaBPEEybxot0XBztGIYfNWOY83ltjqKjeToDSIzRqZYYUbAtzuYjy8C+3Ix04ev8Hm/as8N+FyWSdRWDRk0QFLuqgyKytzjbVWa9W3+KjjXk4eWYscdbEPDzss="
        else copyRight = stringExtra
        initPDFView(binding.bookFrame)
        isEbenT9 = true
        isFieldEdit=false
        setLoadingText(StringResIds.msg_loading_tip)//设置自己的加载提醒
        titleBinding.titleBackView.text = FileUtil.getFileName(pdfFilePath)
        titleBinding.titleBackView.setOnClickListener {// 点击toolbar的左侧关闭预览
            onTitleBackClick()
        }

        // 签名
        binding.signatureLayout.setOnClickListener { onSignatureButtonClick(this) }

        binding.stampLayout.setOnClickListener { onStampClickHandler(this) }
        // 批注
        binding.postilLayout.setOnClickListener {onHandwriteClick(this, it)}
        // Passed to bindIPCService. It holds the purpose key for do_signature, check_signature and
        // export_signature, and stays empty for add_signature_area.
        val map = HashMap<String,String>()
        Log.i("PDFPreviewActivity","check purpose:$purpose")
            //根据不同目的初始化UI数据
       if("add_signature_area" == purpose){
           // Area mode: a Complete button, the user strip and the area counter. The signing
           // toolbar and the export button are hidden.
           val textView = titleBinding.rightView
           textView.text = getString(StringResourceIds.complete)
           textView.setOnClickListener { onCompleteAddArea(this) }
            ViewUtils.gone(binding.toolbar)
            ViewUtils.gone(binding.exportTv)
            ViewUtils.visible(binding.userConfigLayout)
            userRecyclerView = binding.rv//用户信息列表
            val serverInfo =intent.getStringExtra("server_info_key")
            // The server description from the caller is loaded and kept in memory, which the user
            // list relies on for avatars.
            val server = Server.loads(serverInfo)
            AppConfigManager.getInstance().saveServerIntoRAM(server)
            // Without a user list there is no adapter and no reapplied areas; the counter is
            // simply not updated.
            users=intent.getSerializableExtra("users_key") as ArrayList<User>?
            if(users != null){
                userRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                userAdapter =
                    UserAdapter(users!!, View.OnClickListener { onUserItemClick(this, it) })
                userRecyclerView?.adapter = userAdapter
                // Areas chosen earlier are drawn only after the first page has loaded, through
                // reapplyPickedAreas.
                val areaArrayJson = intent.getStringExtra("picked_area_info_array_key")
                if(null != areaArrayJson){
                    controller.setLoadPageFinishedListener {
                        reapplyPickedAreas(this, areaArrayJson)
                    }
                }
            }
            updateAreaCountText()
       }else if("do_signature" == purpose){
           // Signing mode: a Submit button and the signing toolbar. aimUser is required here,
           // because the collect methods read aimUser!!.name and buildAnnotationJson returns null
           // without it.
           map[purpose!!] = purpose!!
           val textView = titleBinding.rightView
           textView.text = getString(StringResourceIds.submit)
            textView.setOnClickListener { onSubmitClick(this) }
            aimUser = intent.getParcelableExtra("aim_user")
            ViewUtils.visible(binding.toolbar)
            ViewUtils.gone(binding.userConfigLayout)
            ViewUtils.gone(binding.exportTv)
            val signatureJson = intent.getStringExtra("area_info_key")
           if(signatureJson!=null){
                // An area from the agent becomes signaturePosition, which enables the signature
                // button. The page index is stored as a string.
                hasPickedArea = true
                val areaPick: AreaPick = SignatureAreaConfig.loadsDataAsAreaConfig(signatureJson)
                val signaturePosition = SignaturePosition()
                signaturePosition.setSignature_page_num(areaPick.index.toString())
                signaturePosition.setSignature_x(areaPick.x)
                signaturePosition.setSignature_y(areaPick.y)
                signaturePosition.setSignature_width(areaPick.width)
                signaturePosition.setSignature_height(areaPick.height)
                this.signaturePosition =signaturePosition
            }else{
               // With no assigned area the signature button is hidden, since showSignatureWindow
               // would refuse anyway.
               ViewUtils.gone(binding.signatureLayout)
           }
           //此部分属于公共部分,重要因为进程间通信是异步初始化，可能会晚于页面显示，并且必须要在pdf页面加载结束后继续此操作
           setupLoadListener()
       }else if("check_signature" == purpose){
           // Check mode is read-only: the bottom bar, the save and export buttons and the right
           // title button are all hidden.
           ViewUtils.gone(titleBinding.rightView)
           map["check_signature"] = "check_signature"
           ViewUtils.gone(binding.bottomLayout)
           ViewUtils.gone(binding.saveIv)
           ViewUtils.gone(binding.exportTv)
           //pdf加载完成后，通知代理app设置合笔数据
           controller.setLoadPageFinishedListener {
               controller.setLoadPageFinishedListener(null)
               pdfLoaded = true
               if (ipcBound) {
                   getIBaseActivity().showPGDialog(StringResIds.msg_loading_tip)
                   Log.i("PDFPreviewActivity", "ipc bind success first")
                   getIBaseActivity().getIPCService()?.communicateKV("signature_info_send_key", signatureRangeKey)
               }
           }
       }else if("export_signature" == purpose){
           // Export mode shows only the export button. Loading the existing signatures still
           // follows the shared load-then-IPC handshake.
           map[purpose!!] = purpose!!
           ViewUtils.gone(titleBinding.rightView)
           ViewUtils.gone(binding.saveIv)
           ViewUtils.visible(binding.exportTv)
           binding.exportTv.setOnClickListener { onExportClick(this) }
           ViewUtils.gone(binding.toolbar)
           ViewUtils.gone(binding.userConfigLayout)
           //此部分属于公共部分,因为进程间通信是异步初始化，可能会晚于页面显示，并且必须要在pdf页面加载结束后继续此操作
           //pdf加载完成后，通知代理app设置合笔数据
           setupLoadListener()
       }else{
           // An unknown purpose leaves the screen without a mode-specific UI.
           getIBaseActivity().showToast("unknown purpose,check code pls")
       }
        //点击页面时，根据目的添加区域或印章
        setOnViewTouchAddAnnotListener { x, y ->
            handleTouchAdd(x, y)
        }
        // The binding callback marks IPC as ready. For each key it sends the matching request only
        // if the PDF has already loaded, mirroring the load listeners, so the request fires on
        // whichever event comes second.
        getIBaseActivity().bindIPCService(intent.getStringExtra("pkg_name_key"),object:KeyValueHandler{
            override fun handleKV(key: String, value: String) {
                //进程间通信绑定完成
                ipcBound = true
                Log.i("PDFPreviewActivity","ipc bind success start call-k:$key,v:$value")
                //下面逻辑为，如果是某种操作，且资源也准备OK，开启进程间通信
                when(key){
                    "do_signature","export_signature"->{
                        //如果pdf文档加载完毕，直接开启进程间通信逻辑
                        if(pdfLoaded){
                            Log.i("PDFPreviewActivity","pdf load success first in check or do sign")
                            // "signature_info_all" asks for all merged signature data, as opposed
                            // to the range key used in check mode.
                            getIBaseActivity().getIPCService()?.communicateKV("signature_info_send_key","signature_info_all")
                        }
                    }
                    "ipc_bind"->{//传送合笔数据区间时，此逻辑
                        Log.i("PDFPreviewActivity","check checkRange:$signatureRangeKey")
                        if(pdfLoaded){//如果pdf文档加载完毕，发送传输合笔数据命名
                            Log.i("PDFPreviewActivity","pdf load success first")
                            getIBaseActivity().getIPCService()?.communicateKV("signature_info_send_key", signatureRangeKey)
                        }
                    }
                }

            }
        },map,"cb_pdf_preview")
        // iBase.create runs after the views and the IPC binding are set up.
        iBase.create()
        // Wraps the main thread's handler, so uncaught exceptions there are printed and then
        // passed on to the previous handler.
        val previousHandler = Looper.getMainLooper().thread.uncaughtExceptionHandler
        // Wraps the main thread's existing handler: each uncaught throwable is printed, then
        // passed on unchanged.
        Looper.getMainLooper().thread.setUncaughtExceptionHandler { thread: Thread, throwable: Throwable ->
            throwable.printStackTrace()
            previousHandler?.uncaughtException(thread, throwable)
        }
    }

    /**
     * The stamp button opens the add/clear stamp popup.
     */
    private fun onStampClickHandler(context: PDFPreviewActivity){
        context.showStampPopup()
    }
    //是否有文件操作项,用户区域选择，印章添加，签名提交
    private fun hasPendingItems(): Boolean {
        // Area mode counts placed areas, and signing mode counts pending annotations. Check and
        // export modes never have pending items, so back simply finishes.
        return if ("add_signature_area" == purpose) {
            areaSet.size > 0
        } else if ("do_signature" == purpose) {
            annotations.size > 0
        } else {
            false
        }
    }

    //目前总是允许提交区域
    private fun canSubmitAreas(): Boolean = true


    //移除合笔
    private fun removeHandwriteView(markLayout: View) {
        // Undoes the layout changes made by onHandwriteClick: drops the overlay, shows the toolbar
        // and title again, and hides the handwriting top bar.
        binding.bookFrame.removeView(markLayout)
        ViewUtils.visible(binding.toolbar)
        ViewUtils.visible(titleBinding.layout)
        ViewUtils.gone(binding.topBarLayout)
    }

    /**
     * The IPC service is unbound before the base class tears down. The popup and kvHandler are
     * released last.
     */
    override fun onDestroyImpl(finishing: Boolean) {
        iBase.unbindIPCService()
        super.onDestroyImpl(finishing)
        iBase.destroy()
        dismissPopup()
        KvManager.getInstance().removeKVHandler(kvHandler)
        // After cleanup the whole process is ended, so no state from this screen outlives it.
        android.os.Process.killProcess(android.os.Process.myPid())
    }


    /**
     * The title and status bar are refreshed on every resume unless doNotRefreshTitle is set.
     */
    override fun onResumeImpl() {
        super.onResumeImpl()
        if (!doNotRefreshTitle)
            getIBaseActivity().refreshTitleAndStatusBar1()
    }

    /**
     * The decor view is initialised before iBase.start on each start.
     */
    override fun onStartImpl() {
        super.onStartImpl()
        iBase.initDecorView()
        iBase.start()
    }

    /**
     * Each stop is forwarded to iBase after the base class.
     */
    override fun onStopImpl(isFromUser: Boolean) {
        super.onStopImpl(isFromUser)
        iBase.stop()
    }



    /**
     * The signature button does nothing until an assigned area exists in signaturePosition.
     */
    private fun onSignatureButtonClick(window: PDFPreviewActivity) {
        if (signaturePosition == null) return
        window.showSignatureWindow()
    }



    //提交签名信息，写入文件后经进程间通信交给代理APP
    private fun onSubmitClick(pdfPreviewActivity: PDFPreviewActivity){
        // Nothing is sent while no annotation is pending; the user is asked to sign first.
        if (annotations.isEmpty()) {
            Log.w("PDFPreviewActivity","signature is null")
            getIBaseActivity().showToast(StringResIds.do_sign_first)
            return
        }
        // The payload is the PDF path plus every pending item turned into JSON by
        // convertFiledToJson.
        val generateSignatureJson = JSONObject()
        generateSignatureJson["filePath"] = pdfFilePath
        val array = JSONArray()
        for (annotationId in annotations) {
            array.add(annotationId.convertFiledToJson())
        }
        generateSignatureJson["annotationList"] = array
        getIBaseActivity().showPGDialog(StringResourceIds.please_wait)
        // The file name is the MD5Encode digest of 32 random bytes, seeded from nanoTime, placed
        // under signaturePath.
        val bytes = ByteArray(32)
        Random(System.nanoTime()).nextBytes(bytes)
        val fileName = signaturePath + Md5Util.MD5Encode(bytes)
        FileUtil.write(fileName, generateSignatureJson.toJSONString())
        val service: IpcService? = getIBaseActivity().getIPCService()
        // Only the file path crosses the IPC channel. The outcome comes back as
        // "submit_signature_result" in kvHandler, which dismisses the progress dialog.
        service?.communicateKV("submit_signature_info", fileName)
    }
    //取消合笔的时候，提示用户清空所有合笔数据
    private fun onCancelHandwriteClick(handWriteView: PDFHandWriteView, activity: PDFPreviewActivity, markLayout: View) {
        // Unsaved strokes trigger a confirmation before the handwriting overlay is closed. An
        // empty canvas closes straight away.
        if (handWriteView.canSave()) {//如果有合笔数据，提示用户是否要清空
            showChoiceDialog(StringResIds.comment_will_be_clear,View.OnClickListener {
                activity.doCloseHandwriteInfo(markLayout,handWriteView)
                removeHandwriteView(markLayout)//移除批注视图
                getIBaseActivity().dismissAlertDialog()
            })
        }else{//否则直接点击取消
            activity.doCloseHandwriteInfo(markLayout,handWriteView)
            removeHandwriteView(markLayout)
        }
    }
    //清空所有页面上的合件操作及数据项
    private fun onClearHandwriteClick(activity: PDFPreviewActivity, handWriteView: PDFHandWriteView, markLayout: View) {
        // After confirmation, every "comment" item is removed from both the list and the document,
        // the canvas is wiped, and the overlay closes.
        showChoiceDialog( StringResIds.ensure_clear_all_comment, View.OnClickListener {
           activity.clearCommentItems()
            handWriteView.doClearHandwriteInfo()
            activity.refreshDocument()
            activity.getIBaseActivity().dismissAlertDialog()
            removeHandwriteView(markLayout)
        },getString(StringResIds.ok))
    }
    //完成区域添加
    private fun onCompleteAddArea(activity: PDFPreviewActivity){
        // canSubmitAreas currently always returns true.
        if(canSubmitAreas()){
            val value = JSONArray()
            // The !! assumes every value stored in areaSet is non-null.
            for((_,v) in areaSet){
                value.add(v!!.generateAreaConfigJson())
            }
            val generateSignatureJson = JSONObject()
            generateSignatureJson["annotationList"] = value
            generateSignatureJson["filePath"] = pdfFilePath
            // The placeholder area images are deleted from the document before the list is sent.
            // The areas reach the agent only as the JSON array.
            clearOldAreaAnnots()
            // Only the array of area configs is sent, keyed "submit_signature_area". The screen
            // then closes without waiting for a reply.
            getIBaseActivity().getIPCService()?.communicateKV("submit_signature_area",value.toJSONString())
            activity.finish()
        }
    }
    //用户列表项点击
    private fun onUserItemClick(activity: PDFPreviewActivity, view: View){
        // The tag is the User set in onBindViewHolder. A user who already has an area gets the
        // delete option instead of add.
        val user = view.tag as User
        //是否是新区域
        val newArea = !activity.isConfiguredAreaForUser(user)
        activity.showAreaPopup(view,newArea,user)
    }

    /**
     * Rebuilds areas passed in by the caller: for each stored config whose name matches a user, it
     * draws a name placeholder and registers the area for that user.
     */
    private fun reapplyPickedAreas(activity: PDFPreviewActivity, areaArrayJson:String) {//使用第三方预设区域的数据重新添加区域
        // The listener is removed first so that the reapply runs only once.
        activity.controller.setLoadPageFinishedListener(null)//取消页面加载完成的监听
        // A zero-length timer on IO, observed on the main thread, moves the work out of the
        // page-load callback onto a later main-thread pass.
        Flowable.timer(0, TimeUnit.SECONDS,Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val loadersAsList = SignatureAreaConfig.loadsDataAsList(areaArrayJson)
                for(p in loadersAsList){
                    Log.i("PDFPreviewActivity","check area:$p")
                    // signaturePosition and aimUser are borrowed temporarily for each area,
                    // because insertImageAt and registerAreaAnnots read these fields.
                    activity.signaturePosition = SignaturePosition().apply {
                        this.setSignature_page_num(p.index.toString())
                        this.setSignature_x(p.x)
                        this.setSignature_y(p.y)
                        this.setSignature_width(p.width)
                        this.setSignature_height(p.height)
                    }
                    // The area's name must equal a user's name. Areas with no matching user are
                    // skipped without drawing anything.
                    val name = p.name!! //区域名字即为用户名字
                    val user = activity.findUserByName(name, activity.users!!)
                   if(user != null){//用户匹配到，为其添加区域
                        activity.aimUser = user
                        activity.currentConfig = p
                       Log.i("PDFPreviewActivity","find user ${user.name} add add area for him")
                        // The offset is 0, so the placeholder sits exactly at the stored x.
                        activity.insertImageAt(p.index,File(activity.createNameBitmap(user)),activity.signaturePosition,0)
                        activity.registerAreaAnnots()
                    }
                }

                // After the loop the list alphas and the counter are refreshed, and the borrowed
                // fields are reset to null.
                activity.userAdapter?.notifyDataSetChanged()
                activity.updateAreaCountText()
                activity.aimUser = null
                activity.signaturePosition = null
            }
    }

    /**
     * Saves the annotated document as a new file on an IO thread, hands its path to the agent app,
     * and closes the screen once that work completes.
     */
    private fun onExportClick(activity: PDFPreviewActivity){
        activity.getIBaseActivity().showPGDialog(StringResourceIds.please_wait)
        //导出pdf逻辑
        Flowable.just(pdfFilePath)
            .map {
            val fileName = FileUtil.getFileName(pdfFilePath)!!
            val subFix: String
            // Everything before the last dot is kept, capped at 50 characters, and the extension
            // is kept as it is. For "contract.final.pdf" the dot is at index 14, giving
            // "contract.final" and ".pdf". A name without a dot gets ".pdf" appended.
            val name = if(fileName.contains(".")){
                val index = fileName.lastIndexOf(".")
                subFix = fileName.substring(index)
                fileName.substring(0, min(index, 50))
            }else{
                subFix = ".pdf"
                fileName
            }
            // 拼接文件名
            val pdfName = name+'-'+TimeUtils.getFormatedTime(System.currentTimeMillis(), "yyyyMMddHHmmss")+subFix
            val tempPdfPath = signaturePath + pdfName
            //另存为新的pdf文档
            saveAsDocument( tempPdfPath)
            // The agent receives the new file's path. Success closes the screen, while an error
            // only dismisses the dialog.
            getIBaseActivity().getIPCService()?.communicateKV("export_pdf_file",tempPdfPath)
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe ({
            activity.getIBaseActivity().dismissPGDialog()
            activity.finish()
        },{
            it.printStackTrace()
            activity.getIBaseActivity().dismissPGDialog()
        })
    }
    /**
     * 根据界面点击情况添加签名区域或者印章，点击后需要先计算点击之处是否冲突（多人APP使用）
     * 其次就是计算点击处和页面的边界是否足够，印章或者签名区域是否越出界
     */
    private fun handleTouchAdd(tx: Float, ty: Float) {
        // insertPageNo is the page currently targeted for insertion, and the same index is written
        // into stored positions.
        val p = insertPageNo
        val x: Float = tx
        val y :Float = ty
        Log.i("PDFPreviewActivity","check current page no:$p,x:$x,y:$y,bounds:${pdfEditManager.getPageBounds(p)}")
        when(purpose){
            "add_signature_area"->{
                //区域添加需要由第三方应用给出用户列表
                val name = aimUser!!.name
                // A new area needs a selected user (aimUser!!). It must fit inside the page and
                // must not overlap another user's area.
                if (canPlaceAreaAt(name,x,y,pdfEditManager.getPageBounds(p),p)) {
                    val signaturePosition = SignaturePosition()
                    signaturePosition.setSignature_page_num(p.toString())
                    signaturePosition.setSignature_x(x)
                    signaturePosition.setSignature_y(y)
                    // All areas have the fixed 192 by 96 size that canPlaceAreaAt, isInsideArea
                    // and insertImageAt also assume.
                    signaturePosition.setSignature_width(192f) //landscape handwrite signature width
                    signaturePosition.setSignature_height(96f) //landscape handwrite signature height
                    this.signaturePosition = signaturePosition
                    val currentConfig = SignatureAreaConfig()
                    currentConfig.x = signaturePosition.getSignature_x()
                    currentConfig.index = signaturePosition.getSignature_page_num().toInt()
                    currentConfig.y = signaturePosition.getSignature_y()
                    currentConfig.name = aimUser!!.name
                    currentConfig.width = signaturePosition.getSignature_width()
                    currentConfig.height = signaturePosition.getSignature_height()
                    this.currentConfig =currentConfig
                    val bitmap = createNameBitmap(aimUser!!)
                    // Stored x is the tapped x, and the placeholder image is drawn there too.
                    // reapplyPickedAreas uses an offset of 0 for the same kind of data.
                    insertImageAt(p,File(bitmap),this.signaturePosition,0)
                    // Picks up the id the viewer just gave the placeholder, and stores
                    // currentConfig under the user's name.
                    registerAreaAnnots()
                    aimUser?.let{
                        userAdapter?.notifyUserInfoChanged(it)
                    }
                    // Leaves single-shot add mode, so the next tap adds nothing until
                    // openTextAnnotation is called again.
                    setAnnotOpeFalse()//退出单次性添加
                    updateAreaCountText()
                    // Both fields are cleared, so the next area needs a fresh user choice from the
                    // popup.
                    aimUser = null
                    this.signaturePosition = null
                }
            }
            "do_signature"->{
                // The stamp is shifted 45 units left of the tap and clamped at 0. A tap at x=100
                // gives 55, and a tap at x=30 gives 0.
                val signaturePosition = SignaturePosition()
                signaturePosition.setSignature_page_num(p.toString())
                signaturePosition.setSignature_x(max(0f,x-45))
                signaturePosition.setSignature_y(y)
                signaturePosition.setSignature_width(192f) //landscape handwrite signature width
                signaturePosition.setSignature_height(96f) //landscape handwrite signature height
                // placeStamp reads this.signaturePosition, so the tap position is swapped in for
                // the call. Restoring the field afterwards keeps the signature button tied to the
                // assigned area.
                val assignedPosition = this.signaturePosition
                this.signaturePosition = signaturePosition
                setAnnotOpeFalse()//退出单次性添加
                // Nothing is placed until a stamp image has been chosen. The new stamp id is then
                // added to the list as "stamp".
                stampPath?.let {
                    placeStamp(p, it)
                    collectStampAnnots()
                }
                this.signaturePosition = assignedPosition

            }
        }
    }

    /**
     * The prompt text depends on mode: area mode warns about areas, and every other mode warns
     * about signatures.
     */
    private fun confirmClearAll(){
        val tip = if("add_signature_area" == purpose){
            StringResIds.area_will_be_clear
        }else {
            StringResIds.sig_will_be_clear
        }
        showChoiceDialog(tip, View.OnClickListener {clearAllAndFinish()})
    }

    /**
     * Nothing is cleared explicitly; the alert is dismissed and the screen closes.
     */
    private fun clearAllAndFinish(){
        getIBaseActivity().dismissAlertDialog()
        finish()
    }

    //删除已注册的所有区域批注
    private fun clearOldAreaAnnots(){
        // Each registered area's annotation is deleted from the document. The document is
        // refreshed only if areaSet held at least one entry.
        var hasClear = false
        for((_,v) in areaSet){
            deleteAnnotWithId(v?.annotId)
            hasClear = true
        }
        if(hasClear){
            refreshDocument()
        }
    }

    /**
     * Removes items of one type from the list and from the document. The explicit iterator allows
     * removal while looping, and the refresh runs only when something matched.
     */
    private fun clearItemsByType(type:String){
        var hasClear = false
        annotations.iterator().let {
            while (it.hasNext()){
                val item = it.next()
                if(type == item.type){
                    deleteAnnotWithId(item.id)
                    it.remove()
                    hasClear = true
                }
            }
        }
        if(hasClear){
            refreshDocument()
        }

    }

    /**
     * Only the local list is emptied. No document annotation is deleted before the refresh.
     */
    private fun clearAnnotationItems(){
        annotations.clear()
        refreshDocument()
    }

    private fun clearSignatureItems(){
        clearItemsByType("handle_write_signature")
    }

    private fun clearStampItems(){
        clearItemsByType("stamp")
    }

    private fun clearCommentItems(){
        clearItemsByType("comment")
    }

    /**
     * Switches to full-screen handwriting: the title and toolbar are hidden, the overlay is added,
     * and the top bar buttons are wired to this particular canvas. Any exception is only printed.
     */
    private fun onHandwriteClick(activity: PDFPreviewActivity, view: View){
        try{
            ViewUtils.gone(activity.titleBinding.layout)
            ViewUtils.visible(activity.binding.topBarLayout)
            ViewUtils.gone(activity.binding.toolbar)
            // The overlay holds the canvas, while cancel, delete, clear and save live in the
            // activity's top bar and are rebound on each opening.
            val markLayout = LayoutInflater.from(activity).inflate(ResourceIds2.full_screen_mark_layout, null, false)
            val handWriteView = markLayout.findViewById<PDFHandWriteView>(ResourceIds.handWriteKGView)
            activity.findViewById<ImageView>(ResourceIds.cancelIV).setOnClickListener{onCancelHandwriteClick(handWriteView,activity,markLayout)}//取消批注
            activity.findViewById<ImageView>(ResourceIds.deleteIV).setOnClickListener { handWriteView.doClearHandwriteInfo() }//清除当前笔迹

            activity.findViewById<ImageView>(ResourceIds.clearIV).setOnClickListener{onClearHandwriteClick(activity,handWriteView,markLayout)}//点击清除按钮
            activity.findViewById<ImageView>(ResourceIds.saveIV).setOnClickListener{onHandwriteSave(activity,handWriteView,markLayout)}//保存
            // The overlay is attached to the viewer before the pen settings are initialised on it.
            activity.openHandwriteAnnotation(markLayout, handWriteView)
            //初始化笔的属性
            PenSettingUtil(activity.getIBaseActivity()).initLayout(markLayout,handWriteView)
        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }
    }

    /**
     * Saving and collection run off the main thread. The overlay is removed and the dialog
     * dismissed on the UI thread afterwards.
     */
    private fun onHandwriteSave(activity: PDFPreviewActivity, handWriteView: PDFHandWriteView, markLayout: View){
        activity.getIBaseActivity().showPGDialog(StringResourceIds.please_wait)
        doAsync {
            activity.doSaveHandwriteInfo(true,false,handWriteView)
            activity.collectCommentAnnots()
            uiThread {
                activity.getIBaseActivity().dismissPGDialog()
                activity.removeHandwriteView(markLayout)
            }
        }
    }
    /**
     * Adds every annotation of userName not yet listed and not received from others as a "comment"
     * item. It does nothing when buildAnnotationJson returns null because aimUser is unset.
     */
    private fun collectCommentAnnots(){
        buildAnnotationJson()?.let {
            val array = JSON.parseArray(it)
            for(obj in array){
                val annotJson = obj as JSONObject
                val id= annotJson.getString("annotId")
                //跳过其他人的批注
                if(otherPeopleIdSet.containsKey(id)){
                    Log.w("PDFPreviewActivity","it is other people's annot do not handle it")
                    continue
                }
                if(!hasAnnotItem(id)){
                    val commentField = FieldInfo().apply {
                        this.id = id
                        name = aimUser!!.name
                        type = "comment"
                        annotationData = annotJson.toJSONString()
                    }
                    annotations.add(commentField)
                }
            }
        }
    }
    /**
     * Same pass as collectCommentAnnots, but new ids are typed "handle_write_signature". Call it
     * right after a signature is saved so that the new id gets this type.
     */
    private fun collectHandwriteAnnots(){
        buildAnnotationJson()?.let {
            val array = JSON.parseArray(it)
            for (obj in array){
                val annotaionObj = obj as JSONObject
                val id = annotaionObj.getString("annotId")
                //跳过其他人的批注
                if(otherPeopleIdSet.containsKey(id)){
                    Log.w("PDFPreviewActivity","it is other people's annot do not handle it")
                    continue
                }
                // Already-listed ids are skipped.
                if(hasAnnotItem(id)) continue
                val signatureField = FieldInfo().apply {
                    this.id = id
                    name = aimUser!!.name
                    type = "handle_write_signature"
                    annotationData = annotaionObj.toJSONString()
                }
                annotations.add(signatureField)
            }
        }
    }


    /**
     * Linear scan by id. The list holds this user's pending items, so it stays small.
     */
    private fun hasAnnotItem(annotId: String):Boolean{
        for(a in annotations){
            if(a.id == annotId){
                return true
            }
        }
        return false
    }
    /**
     * Removing all stamps asks for confirmation first; the confirm button carries the "ensure"
     * text.
     */
    private fun confirmClearStamps(activity: PDFPreviewActivity, view: View){
        activity.dismissPopup()
        showChoiceDialog(StringResIds.ensure_clear_all_stamp,View.OnClickListener {
            getIBaseActivity().dismissAlertDialog()
            clearStampItems()
        },activity.getString(StringResIds2.ensure))
    }

    /**
     * The title back button behaves the same as the system back key.
     */
    private fun onTitleBackClick(){
        if(hasPendingItems()){
            confirmClearAll()
        }else{
            finish()
        }
    }







    /**
     * Opens the full-screen signature pad for the assigned area. The screen is locked and isLocked
     * stays true until the pad is saved or closed.
     */
    private fun showSignatureWindow() {
        if (signaturePosition == null) {
            iBase.showToast(StringResIds.no_signature2)
            return
        }
        lockScreen()


        areaSignWindow = SignatureAreaWindow(getIBaseActivity(), copyRight,false)
        getIBaseActivity().showFullWindowDialog(areaSignWindow?.get())
        isLocked = true

        areaSignWindow?.setSignatureListener(object : SignatureAreaWindow.SignatureListener {
            override fun onSignatureSave(handWriteView: PDFHandWriteView, isLandscape:Boolean, editText: EditText?) {
                getIBaseActivity().dismissFullWindowDialog()
                // Earlier handwritten signatures are removed first, so at most one signature set
                // is pending at a time.
                clearSignatureItems()

                val signaturePositions = ArrayList<SignaturePosition>()
                //签名
                signaturePositions.add(signaturePosition!!)
                // The strokes are written at the single assigned position. 0.18f is passed through
                // unchanged to the viewer.
                doSaveSignByPosition(handWriteView, signaturePositions, 0.18f)
                // The pad is cleared after saving so that its strokes are not reused.
                handWriteView.doClearHandwriteInfo()
                // As with comments and stamps, ids that are already listed are skipped.
                collectHandwriteAnnots()
                isLocked = false
                unLockScreen()
            }

            // Closing without saving only discards the area handwriting and unlocks the screen.
            override fun onSignatureClose() {
                getIBaseActivity().dismissFullWindowDialog()
                closeAreaHandwrite()
                isLocked = false
                unLockScreen()
            }
        })
    }

    /**
     * Draws an 86 by 48 dp white card with a red rounded outline and the user's nickname centred,
     * saves it as an image, and returns the path. The card is used as an area placeholder.
     */
    private fun createNameBitmap(user:User):String{
        val width = DimensionHelper.dipToPx(this,86f)
        val height = DimensionHelper.dipToPx(this,48f)
        val radius = DimensionHelper.dipToPx(this,2f).toFloat()
        val centerPaint = TextPaint()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val location = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val pen = Paint()
        pen.color = Color.parseColor("#f44c4c")
        pen.style = Paint.Style.STROKE
        pen.isAntiAlias = true
        centerPaint.textSize = DimensionHelper.dipToPx(AbstractActionActivity.context, 14f).toFloat()
        centerPaint.color = Color.parseColor("#f44c4c")
        // Nicknames longer than 4 characters are cut to 4 plus "...", so "Alexander" becomes
        // "Alex...".
        val s = if(user.nickName.length>4){
            user.nickName.subSequence(0,4).toString() + "..."
        }else{
            user.nickName
        }
        val centerTextBounds = Rect()
        centerPaint.getTextBounds(s, 0, s.length, centerTextBounds)

        pen.strokeWidth = DimensionHelper.dipToPx(this,1f).toFloat()
        canvas.drawColor(Color.parseColor("#ffffff"))
        canvas.drawRoundRect(location,radius,radius,pen)
        // The text is centred in both directions. With a 258 by 144 px card and 120 by 30 px text
        // bounds, x is (258-120)>>1 = 69 and the baseline is ((144-30)>>1)+30 = 87.
        canvas.drawText(s, ((width - centerTextBounds.width()) shr 1).toFloat(), ((height - centerTextBounds.height() shr 1) + centerTextBounds.height()).toFloat(), centerPaint)
        // The name digest combined with the current millisecond gives each placeholder its own
        // file.
        val path = signaturePath+ "temp_area_" + Md5Util.MD5Encode("${user.name}${System.currentTimeMillis()}")
        ImageUtil.saveImage(bitmap,path,true)
        return path
    }

    /**
     * Returns the first user whose name equals the given name, or null if none matches.
     */
    private fun findUserByName(name: String,users: ArrayList<User>): User? {
        for(user in users){
            if(user.name == name){
                return user
            }
        }
        return null
    }
    /**
     * Holds the avatar and nickname views of one user cell.
     */
    class UserViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val avatarImg: ImageView = item.findViewById(ResourceIds.iv)
        val nickTV: TextView = item.findViewById(ResourceIds.tv)
    }


    /**
     * Horizontal list of users. Each cell is faded until that user has an area, and clicks go to
     * the shared listener with the User stored in the cell's tag.
     */
    inner class UserAdapter(private val userList: ArrayList<User>,private val clickListener:View.OnClickListener?) : RecyclerView.Adapter<PDFPreviewActivity.UserViewHolder>() {

        override fun getItemCount(): Int = userList.size

        /**
         * Finds the user with indexOf and refreshes only that cell. A user not in the list (-1) is
         * ignored.
         */
        fun notifyUserInfoChanged(user: User){
            val position = userList.indexOf(user)
            if(position >=0){
                notifyItemChanged(position)
            }
        }
        override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
            holder.itemView.setOnClickListener(clickListener)
            val user = userList[position]
            // The cell is fully opaque when areaSet has an entry under the user's name, and 20%
            // opaque otherwise.
            val alpha = if(isConfiguredAreaForUser(user)) 1f else 0.2f //未设置区域的用户淡化显示
            holder.nickTV.alpha = alpha
            holder.avatarImg.alpha = alpha
            holder.itemView.tag = user//将用户对象塞入标签
            holder.nickTV.text = user.nickName
            GlideImageManager.getInstance().displayUserAvatar(user,holder.avatarImg)
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PDFPreviewActivity.UserViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(ResourceIds2.king_grid_user_item, parent, false)
            return PDFPreviewActivity.UserViewHolder(view)
        }
    }




    //在指定位置插入区域或印章图片，固定宽高
    private fun insertImageAt(pageNo: Int, file: File, position: SignaturePosition?, offsetX: Int = 0){
        // Nothing is drawn when position is null. The image always gets the fixed 192 by 96 size
        // at x plus offsetX and the stored y.
        position?.let {
            insertImageByPosWithType(pageNo, file, it.getSignature_x() + offsetX, it.getSignature_y(), 192f, 96f, "")
        }
    }

    /**
     * Draws the stamp at the current signaturePosition copy. An invalid path shows a "missing
     * file" toast, and an insertion exception shows a "cannot stamp" toast.
     */
    private fun placeStamp(pageNo:Int,pathName:String){
        if(FileUtil.checkPathValid(pathName)){
            val file = File(pathName)
            signaturePosition?.let {
                val newSignaturePosition = SignaturePosition().apply {
                    setSignature_x(it.getSignature_x())
                    setSignature_y(it.getSignature_y())
                    setSignature_width(it.getSignature_x())
                    setSignature_height(it.getSignature_x())
                    setSignature_page_num(it.getSignature_page_num())
                }
                try {
                    insertImageAt(pageNo, file, newSignaturePosition)
                } catch (e: Exception) {
                    iBase.showToast(StringResIds.can_not_seal_stamp)
                }
            }
        }else{
            getIBaseActivity().showToast(StringResIds.stamp_file_not_exits)
        }

    }


    /**
     * True when the point lies inside any stored area on the given page. Bounds are inclusive, so
     * an area at (100,200) covers x 100..292 and y 200..296.
     */
    private fun isInsideArea(x: Float, y: Float,currentPageNo:Int): Boolean {
        for((_,area) in areaSet){
            val a = area!!
            if(x >= a.x && x <= a.x + 192 && a.index == currentPageNo &&y >= a.y && y <= a.y + 96 && a.index == currentPageNo){
                return true
            }
        }
        return false
    }

    //注册签名区域
    private fun registerAreaAnnots(){
        // Scans this user's annotations for an id not yet used by any area, stamps it onto
        // currentConfig and stores the config under aimUser's name. This replaces any earlier
        // entry for that name.
        buildAnnotationJson()?.let {
            val array = JSON.parseArray(it)
            for(obj in array){
                val annotJson = obj as JSONObject
                val id= annotJson.getString("annotId")
                if(!hasAnnotId(id)){
                    val name = aimUser!!.name
                    val currentConfig = currentConfig?.apply {
                        this.annotId = id
                        this.annotData = annotJson.toJSONString()
                    }
                    areaSet[name] = currentConfig
                }
            }
        }
    }


    //更新默认区域的个数，只有区域添加的时候才能看见此个数
    private fun updateAreaCountText(){
        // Shows the number of areas set against the total number of users. It runs only when a
        // user list exists.
        users?.let {
            binding.tvAreaSetCount.text = getString(StringResIds.set_area_x_x, areaSet.size, it.size)
        }
    }

    //判断id是否配置过区域，每次新区域添加时，判断是否在区域中注册过，
    //因为删除过的区域，id不在获取时，如果这部分内容不存在，则说明是新区域
    private fun hasAnnotId(newId:String):Boolean{
        // True when any stored area already carries this id. The !! assumes no null values in
        // areaSet.
        for((_,a) in areaSet){
            if(a!!.annotId == newId){
                return true
            }
        }
        return false
    }

    /**
     * Every IBaseActivity call in this class goes through the same iBase instance.
     */
    override fun getIBaseActivity(): IBaseActivity = iBase

    /**
     * Rejects an area that would cross the page's right or bottom edge. For a page whose right
     * edge is 595, any x above 403 is refused.
     */
    private fun canPlaceAreaAt(configOwner: String?, x:Float, y:Float, bounding:RectF, currentPageNo:Int): Boolean {
        //检测区域会不会出界，直接判断x是否大于最大宽度减去需要显示的范围，y值同理
        if(x > bounding.right - 192f || y > bounding.bottom - 96f){
            iBase.showToast(StringResIds.area_over_bound_hint)
            return false
        }
        //新区域的四个顶点落在已有区域内且区域属于其他用户时，视为重叠
        for((_,area) in areaSet){
            val a = area!!
            val vertexes = arrayListOf(PointF(x,y),PointF(x + 192f,y),PointF(x,y + 96f),PointF(x + 192f,y + 96f))
                for (v in vertexes){
                    Log.i("PDFPreviewActivity","check current vertex:$v")
                    if(isInsideArea(v.x,v.y,currentPageNo) && configOwner != a.name){
                        iBase.showToast(StringResIds.area_coincide_hint)
                        return false
                    }
                }
        }
        return true
    }

    //区域是否绑定到用户，如果点击了设置并且设置好了，返回true，否则返回false
    fun isConfiguredAreaForUser(user: User): Boolean {
        // Keys of areaSet are user names, so this is a key lookup done by iteration.
        for((name,_) in areaSet){
            if(name == user.name){
                return true
            }
        }
        return false
    }


    /**
     * The left (negative) button runs listener and by default says "exit signature". The right
     * button only dismisses. Callers' listeners dismiss the alert themselves.
     */
    private fun showChoiceDialog(@StringRes tipId: Int,listener:View.OnClickListener?,leftText:String? = getString(StringResIds.exit_signature)){
        val dialog: AKeyDialog = getIBaseActivity().generateAlertDialot()
        dialog.setTip(tipId)
        dialog.setNegativeButton(leftText, listener)
        dialog.setViewWidth(236)
        dialog.setPositiveButton(getString(StringResourceIds.cancel)) {
            dialog.dismiss()
        }
        dialog.setNegativeTextColor(ColorRes2.gray_99)
        dialog.setPositiveTextColor(ColorRes2.blue_77aed7)
        dialog.show()
    }



    private fun dismissPopup(){
        // Safe to call before any popup has been created.
        popupWindow?.dismiss()
    }

    //用户头像上方弹出添加或删除区域的操作
    private fun showAreaPopup(anchor: View, newArea: Boolean, user: User){
        // popupWindow and popupView are shared with showStampPopup and built only while null, so
        // the layout inflated first is reused by later calls.
        if(popupWindow == null){
            popupView = layoutInflater.inflate(ResourceIds2.set_area_pop_layout,null,false)
            ViewCompat.setElevation(popupView!!,15F)
            popupWindow = PopupWindow(popupView,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,true)
            popupWindow?.isTouchable = true
            popupWindow?.isOutsideTouchable = true
            popupWindow?.setBackgroundDrawable(BitmapDrawable(resources))
            popupWindow?.elevation = 15F
        }
        // The text and click action are rebound on each show, so they always match the user that
        // was tapped.
        popupView?.findViewById<TextView>(ResourceIds.tv_op)?.let {
            it.setText(if(newArea) StringResIds.add_area else StringResIds.delete_area)
            it.setOnClickListener { onAreaOptionClick(newArea, user) }
        }
        val offset = DimensionHelper.dipToPx(this,13F)
        val left = anchor.left
        val right = anchor.right
        Log.i("PDFPreviewActivity","check left:$left,right:$right,height:${popupWindow!!.height},width:${anchor.width}")
        // The popup is centred on the avatar, minus a 13 dp nudge, and lifted above the user list
        // by the list height plus the popup height, minus 5 dp.
        popupWindow?.showAsDropDown(anchor,anchor.width/2 - offset,-binding.rv.height - resources.getDimensionPixelSize(DimenIds.set_signature_area_popup_h) + DimensionHelper.dipToPx(this,5F))
        popupWindow?.animationStyle = 0
    }

    /**
     * Adding arms a single page tap for this user, and handleTouchAdd places the area. Deleting
     * removes the annotation and the map entry, then refreshes that cell, the counter and the
     * document.
     */
    private fun onAreaOptionClick(newArea: Boolean, user: User){
        if(newArea){
            getIBaseActivity().showToast(getString(StringResIds.pick_area_for_xx, user.nickName))
            aimUser = user
            openTextAnnotation()
            dismissPopup()
        }else{
            dismissPopup()
            // The !! relies on the delete option appearing only for users who already have an
            // area.
            deleteAnnotWithId(areaSet[user.name]!!.annotId)
            areaSet.remove(user.name)
            userAdapter?.notifyUserInfoChanged(user)
            updateAreaCountText()
            refreshDocument()
        }
    }

    /**
     * Add opens StampActivity and clear asks for confirmation. The popup is placed over the stamp
     * button.
     */
    private fun showStampPopup(){
        if(popupWindow == null){
            popupView = layoutInflater.inflate(ResourceIds2.stamp_pop_layout,null,false)
            ViewCompat.setElevation(popupView!!,15F)
            popupWindow = PopupWindow(popupView,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,true)
            popupWindow?.isTouchable = true
            popupWindow?.isOutsideTouchable = true
            popupWindow?.setBackgroundDrawable(BitmapDrawable(resources))
            popupWindow?.elevation = 15F
        }
        popupView?.findViewById<TextView>(ResourceIds.addStampTV)?.setOnClickListener { onAddStampItem(this, it) }
        popupView?.findViewById<TextView>(ResourceIds.clearStampTV)?.setOnClickListener{confirmClearStamps(this,it)}
        popupWindow?.showAsDropDown(binding.stampLayout,binding.stampLayout.width/4,-binding.stampLayout.height - DimensionHelper.dipToPx(this,100F))
        popupWindow?.animationStyle = 0
    }

    /**
     * Same pass as the other collect methods, but new ids are typed "stamp". It runs right after
     * placeStamp.
     */
    private fun collectStampAnnots(){
        buildAnnotationJson()?.let {
            val array = JSON.parseArray(it)
            for(obj in array){
                val annotJson = obj as JSONObject
                val id= annotJson.getString("annotId")
                //跳过其他人的批注
                if(otherPeopleIdSet.containsKey(id)){
                    Log.w("PDFPreviewActivity","it is other people's annot do not handle it")
                    continue
                }
                if(!hasAnnotItem(id)){
                    val stampField = FieldInfo().apply {
                        this.id = id
                        name = aimUser!!.name
                        type = "stamp"
                        annotationData = annotJson.toJSONString()
                    }
                    annotations.add(stampField)
                }
            }
        }
    }
    /**
     * The caller's stamp file extra is forwarded. The chosen image comes back through
     * onActivityResult with request code 9.
     */
    private fun onAddStampItem(activity: PDFPreviewActivity, view: View){
        activity.dismissPopup()
        val intent = Intent(activity, StampActivity::class.java)
        val stampFile = activity.intent.getStringExtra("stamp_file_key")
        intent.putExtra("stamp_file_key", stampFile)
        activity.startActivityForResult(intent,9)
    }

    /**
     * Returns null while aimUser is null. Otherwise it converts userName's annotations (filter 1)
     * to a JSON string, keeps it in data and returns it; the parse loop only logs each position.
     */
    private fun buildAnnotationJson() = if(aimUser == null) null
    else{
        getAnnotationList(userName,1).let {
            val builder = AnnotationJsonBuilder(this,userName)
            data = builder.annotationToJson(it)
            val array = JSON.parseArray(data)!!
            for(tmp in array){
                val o = tmp as JSONObject
                val posX = o.getString("X")
                val posY = o.getString("Y")
                Log.i("PDFPreviewActivity","pn:${o.getString("pageNo")},x:$posX,y:$posY")
            }
            data
        }

    }

    /**
     * Shared by do_signature and export_signature. On the first page load it marks the PDF ready,
     * removes itself, and requests all merged data if IPC is already bound.
     */
    private fun setupLoadListener() {
        controller.setLoadPageFinishedListener {
            //从pdf加载完毕回调拿到pdf信息
            pdfLoaded = true
            controller.setLoadPageFinishedListener(null)//取消页面加载完成的监听
            if (ipcBound){//下面逻辑为合笔会涉及到进程间通信，绑定完成前数据等待
                getIBaseActivity().showPGDialog(StringResIds.msg_loading_tip)
                Log.i("PDFPreviewActivity", "ipc bind success first")
                getIBaseActivity().getIPCService()?.communicateKV("signature_info_send_key", "signature_info_all")
            }
        }
    }

    /**
     * Declared empty; nothing in the class reads from it.
     */
    companion object

}
