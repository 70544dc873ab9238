/*
 * Lets the user file a complaint about a user or group, with up to nine attached images, a text of
 * up to 200 characters and a privacy checkbox. The intent extras fill in the target, and the
 * picker result and deletions edit the urls list, whose last entry is the ADD_TAG entry while
 * fewer than nine images are chosen. On submit, a background call uploads everything as one
 * multipart request. If that request fails with 404, complainToOther resends the same parts and
 * map to the OSS center host, trying the next host until one works. On success, the screen either
 * opens the complaint history or moves to SignUpSuccessActivity.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.adapter.ComplainImageAdapter
import app.binding.ComplainSubmitBinding
import app.config.NetworkUtils
import app.event.ComplainSuccessEvent
import app.event.TypeEvent
import app.im.StringResourceIds
import app.smack.QueryNewComplaintIQ
import ak.im.module.RestfulResult
import im.sdk.manager.AppConfigManager
import im.sdk.manager.XmppConnectionManager
import im.sdk.manager.EnterpriseManager
import im.sdk.manager.GroupManager
import im.sdk.manager.RoleManager
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.Log
import im.utils.ResourceUtils
import ak.retrofit.ComplainAPI

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Window

import codec.Md5Util

import com.alibaba.fastjson.JSON
import com.asim.protobuf.Akeychat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

import okhttp3.MediaType
import okhttp3.RequestBody

import java.io.File
import java.util.Collections

class ComplainSubmitActivity : SwipeBackActivity() {

    companion object {
        /**
         * Marker entry kept in urls in place of an image. Size counts and the upload skip it.
         */
        private val ADD_TAG = "complain_add"

        public val ADD:String
        get() = ADD_TAG
    }

    private lateinit var binding: ComplainSubmitBinding
    /**
     * Gets the live urls list, so every change to urls is followed by notifyDataSetChanged.
     */
    var complainListAdapter: ComplainImageAdapter? = null

    /**
     * Local image paths in the order chosen, plus ADD_TAG at the end while fewer than nine images
     * are held.
     */
    val urls = ArrayList<String>()

    var complainType: String = ""
    /**
     * "user" makes submitComplain look up a user; any other value makes it look up a group.
     */
    var complain_target: String = ""
    var complain_target_id: String = ""

    /**
     * Set during submit: the user's remark name if there is one, else the user's or group's
     * nickname.
     */
    var nickName = ""

    /**
     * Vault images copied to temporary files on the submit thread. onDestroy deletes them, and the
     * list is synchronized because two threads touch it.
     */
    private val tempFiles: MutableList<File> = Collections.synchronizedList(ArrayList<File>())


    fun deleteChoosedImg(position: Int) {
        // After a delete, ADD_TAG is put back only when the list drops from nine images to eight.
        // For example, nine images with no tag become eight, and the tag is added again, giving
        // nine entries.
        urls.removeAt(position)
        if (urls.size == 8 && !urls.contains(ADD_TAG)) {
            urls.add(ADD_TAG)
        }
        complainListAdapter?.notifyDataSetChanged()
        setSizeTxt()
        // Submit stays enabled only while at least one real image is held beside the tag and the
        // privacy box is checked.
        binding.sureBtn.isEnabled = urls.size > 1 && binding.checkPrivacy.isChecked
    }

    fun init() {
        // The list starts with only the tag, so urls.size == 1 later means no images are chosen
        // yet.
        urls.add(ADD_TAG)
        binding.back.setOnClickListener { finish() }
        complainListAdapter = ComplainImageAdapter(this, urls, this)
        binding.type.text = ResourceUtils.getString(context, StringResourceIds.complain_submint_10, "" + intent.getStringExtra("name"))
        complainType = intent.getStringExtra("type") ?: ""
        complain_target = intent.getStringExtra("target") ?: ""
        complain_target_id = intent.getStringExtra("id") ?: ""
        if (complain_target_id.isNotEmpty() && complain_target_id.contains("@")) {
            // For example, "abc@host" becomes "abc".
            complain_target_id = complain_target_id.split("@").toTypedArray()[0]
        }
        binding.checkPrivacy.isChecked = true;
        // Keeps the button in step with the checkbox, using the same rule as image changes.
        binding.checkPrivacy.setOnCheckedChangeListener { _, isChecked ->
            binding.sureBtn.isEnabled = urls.size > 1 && isChecked
        }
        binding.listView.adapter = complainListAdapter
        setSizeTxt()
        binding.content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against the limit of 200, for example "(37/200)".
                binding.textSize.text = "(${binding.content.text.length}/200)"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // The submit itself runs off the main thread. The progress dialog is dismissed in the
        // response, fallback or history paths, or here when submitComplain throws.
        binding.sureBtn.setOnClickListener {
            // The dialog opened here stays up until the request finishes, the fallback request
            // finishes, the history query ends, or the catch below runs.
            iBaseActivity.showPGDialog(ResourceUtils.getString(context, StringResourceIds.please_wait))
            doAsync {
                try {
                    submitComplain()
                } catch (e: Exception) {
                    runOnUiThread {
                        iBaseActivity.dismissPGDialog()
                        iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure))
                    }
                }
            }
        }
        // Disabled at first because no image has been chosen yet.
        binding.sureBtn.isEnabled = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            17 -> {
                // Only results for request code 17 are handled; they carry the chosen paths under
                // "imageUrl".
                val chooseImageUrls = data?.getStringArrayListExtra("imageUrl")
                if (chooseImageUrls != null && chooseImageUrls.size > 0) {
                    // Only the tag is present, so the chosen paths replace it, and the tag is
                    // added back when eight or fewer paths come in.
                    if (urls.size == 1) {
                        //如果为空，就直接添加
                        urls.clear()
                        urls.addAll(chooseImageUrls)
                        if (urls.size <= 8) {
                            urls.add(ADD_TAG)
                        }
                    } else {
                        // Drops the trailing ADD_TAG before the new paths are added.
                        urls.removeAt(urls.size - 1)//删除的是最后+号的位置
                        if (urls.size + chooseImageUrls.size > 9) {
                            //这里再去选择图片 则会根据图片的排序进行添加进去
                            for (t in 0..(8 - urls.size)) {
                                urls.add(chooseImageUrls[t])
                            }
                        } else {
                            urls.addAll(chooseImageUrls)
                        }
                        // The tag comes back only while there is room for more images.
                        if (urls.size < 9) {
                            urls.add(ADD_TAG)
                        }
                    }
                    complainListAdapter?.notifyDataSetChanged()
                    setSizeTxt()
                }
                // Runs even when nothing was chosen, so the button state is always checked again
                // after the picker returns.
                binding.sureBtn.isEnabled = urls.size > 1 && binding.checkPrivacy.isChecked
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before the content view is set, which is why it comes before super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = ComplainSubmitBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Registered before init so TypeEvent can reach this screen for its whole life. onDestroy
        // unregisters it.
        EventBusHelper.register(this)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
        // Locks against the submit thread, which may still be adding copies.
        synchronized(tempFiles) {
            tempFiles.forEach { it?.delete() }
            tempFiles.clear()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TypeEvent) {
        // Only the screen on top reacts, so other screens that are also registered do not each
        // open the web page.
        if (AKApplication.getTopActivity() != this) {
            return
        }
        AkeyChatUtils.startWebActivity(event.type, this)
    }

    fun setSizeTxt() {
        // Real image count, with the tag left out. For example, 3 images plus the tag give 3.
        var num = if (urls.contains(ADD_TAG)) urls.size - 1 else urls.size
        binding.sizeTitle.text = ResourceUtils.getString(context, StringResourceIds.complain_submit_num, num.toString())
    }

    @SuppressLint("CheckResult")
    fun submitComplain() {

        val api = AkeyChatUtils.baseApi(true, null)
        val parts = ArrayList<MultipartBody.Part>()
        val md5List = ArrayList<String>()
        for (i in urls) {
            if (ADD_TAG == i) continue
            // Vault paths are copied to a temporary file first and recorded for deletion; other
            // paths are read as they are.
            val file = if (FileUtil.isVaultPath(i)) FileUtil.copyVaultFileToTemp(i).also { tempFiles.add(it) } else File(i)
            // One MD5 per file, in the same order as the parts, sent as a JSON array under "md5s".
            md5List.add(Md5Util.calculateMD5(file))
            // Every image is labelled image/jpeg, whatever its real format.
            val type = "jpeg"
            val requestBody = RequestBody.create(
                MediaType.parse("image/$type"),
                file)
            val uploadFile = MultipartBody.Part.createFormData("FileData", file.name, requestBody)
            parts.add(uploadFile)
        }
        val map = HashMap<String, RequestBody>()
        map["target_role"] = RequestBody.create(MediaType.parse("text/plain"), UserManager.getInstance().userMe.user_role_id)
        map["target_type"] = RequestBody.create(MediaType.parse("text/plain"), complain_target)
        map["target_id"] = RequestBody.create(MediaType.parse("text/plain"), complain_target_id)
        map["complain_type"] = RequestBody.create(MediaType.parse("text/plain"), complainType)

        val content = if (null == binding.content.text || binding.content.text.isEmpty()) "" else binding.content.text.toString()
        map["content"] = RequestBody.create(MediaType.parse("text/plain"), content)
        map["akeyid"] = RequestBody.create(MediaType.parse("text/plain"), UserManager.getInstance().userMe.akeyId)
        Log.i("ComplainSubmitActivity", "md5 is ${JSON.toJSONString(md5List)}")
        map["md5s"] = RequestBody.create(MediaType.parse("text/plain"), JSON.toJSONString(md5List))

        var akeyid = ""
        if ("user" == complain_target) {
            val user = UserManager.getInstance().getUserInfoByName(complain_target_id)
            if (user != null) {
                var userStatus = 0
                // Turns the account status string into a code. Any status not listed keeps the
                // default 0.
                when ("" + user.accountStatus) {
                    "NORMALUSER" -> userStatus = 0
                    "LOCKEDUSER" -> userStatus = 1
                    "CANCELEDUSER" -> userStatus = 2
                }
                Log.i("ComplainSubmitActivity", "userstatus is $userStatus,name is ${user.accountStatus}")
                map["target_akeyban"] = RequestBody.create(MediaType.parse("text/plain"), "" + userStatus)
                nickName = if (user.remarkNickName.isNullOrEmpty()) user.nickName else user.remarkNickName
                akeyid = user.akeyId
            }
        } else {
            val group = GroupManager.getInstance().getGroupBySimpleName(complain_target_id)
            if (group != null) {
                nickName = group.nickName
                akeyid = group.simpleName
            }
        }
        Log.i("ComplainSubmitActivity", "nick name is $nickName")
        map["target_akeysub"] = RequestBody.create(MediaType.parse("text/plain"), nickName)
        map["target_akeyid"] = RequestBody.create(MediaType.parse("text/plain"), akeyid)

        // On the main thread, returnCode 0 closes the complaint screens. A description containing
        // "404" moves to the fallback host, and anything else is shown as a toast.
        api.create(ComplainAPI::class.java).apply(parts, map)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: RestfulResult ->
                    iBaseActivity.dismissPGDialog()
                    if (0 == result.returnCode) {
                        AKApplication.closeComplainActivity()
                        if (AppConfigManager.getInstance().isOldServer) {
                            toOld()
                        } else {
                            //在去判断是否存在未完结的投诉，如果存在就直接过去
                            doAsync { queryComplainHistory() }
                        }
                    } else {
                        if (result.description.contains("404")) {//404时改用其他地址提交
                            complainToOther(map, parts)
                        } else {
                            iBaseActivity.showToast(result.description)
                        }
                    }
                }
                        , {
                    Log.e("complain", "complain error is " + it.message)
                    //当错误之后，这里进行看是否进行切换
                    if (it.message != null && it.message.toString().contains("404")) {
                        complainToOther(map, parts)
                    } else {
                        iBaseActivity.dismissPGDialog()
                        it.printStackTrace()
                        iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure))
                    }
                }
                )
    }

    private fun openComplainDetail(keyResponse: Akeychat.ComplainHistoryResponse) {
        // A zero count opens nothing and leaves this screen as it is. A failed query goes to the
        // generic success screen.
        if (keyResponse.result.returnCode == 0) {
            if (keyResponse.totalCount > 0) {
                var intent: Intent
                if (AppConfigManager.getInstance().isOldServer) {
                    intent = Intent(context, ComplaintDetailsActivity::class.java)
                } else {
                    intent = Intent(context, NewComplaintListActivity::class.java)
                }
                intent.putExtra("complaint_id", keyResponse.id)
                intent.putExtra("complaint_name", complain_target_id)
                Log.debug("devtest", "1")
                intent.putExtra("complaint_target", complain_target)
                context.startActivity(intent)
                finish()
            }
        } else {
            toOld()
        }
    }

    private fun queryComplainHistory() {
        try {
            // The query key is "<own name>:<target>", each part cut at "@". For example, "me@host"
            // and "abc" give "me:abc".
            val iq = QueryNewComplaintIQ("" + AppConfigManager.getInstance().username.split("@")[0] + ":" + complain_target_id.split("@")[0], 1)
            // A missing response throws here, and the catch below then goes to the generic success
            // screen.
            val keyResponse = (XmppConnectionManager.getInstance().sendIQDirectly(iq) as QueryNewComplaintIQ).mResponse!!
            runOnUiThread {
                openComplainDetail(keyResponse)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            toOld()
        } finally {
            // Runs whether the query worked or failed. The UI work above is only posted, so it may
            // run after this.
            iBaseActivity.dismissPGDialog()
        }
    }

    /**
     * Opens SignUpSuccessActivity with type "complain" and closes this screen.
     */
    fun toOld() {
        val intent = Intent()
        intent.putExtra("type", "complain")
        intent.setClass(this, SignUpSuccessActivity::class.java)
        startActivity(intent)
        finish()
    }

    @SuppressLint("CheckResult")
    fun complainToOther(map: HashMap<String, RequestBody>, parts: ArrayList<MultipartBody.Part>) {
        val path = "https://" + AppConfigManager.getInstance().ossCenterHost
        Log.i("complainToOther", "path is $path")
        val userMe = UserManager.getInstance().userMe
        if (userMe != null) {
            map["phonenumber"] = RequestBody.create(MediaType.parse("text/plain"),
                    userMe.phone)
            map["target_role"] = RequestBody.create(MediaType.parse("text/plain"),
                    RoleManager.getInstance().userMeRole.name)
            Log.i("devcc", "" + userMe.phone + "**" + userMe.user_role_id)
        }
        val retrofit = AkeyChatUtils.baseApi(false, path)
        map["token"] = RequestBody.create(MediaType.parse("text/plain"), AppConfigManager.getInstance().accessToken)
        map["server_id"] = RequestBody.create(MediaType.parse("text/plain"),
                EnterpriseManager.getInstance().currentEnterpriseInfo.enterpriseID)
        map["username"] = RequestBody.create(MediaType.parse("text/plain"),
                UserManager.getInstance().userMe.name)
        retrofit.create(ComplainAPI::class.java).applyOther(parts, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: RestfulResult ->
                    iBaseActivity.dismissPGDialog()
                    if (0 == result.returnCode) {
                        AKApplication.closeComplainActivity()
                        EventBusHelper.sendEvent(ComplainSuccessEvent())
                        val intent = Intent()
                        intent.putExtra("type", "complain")
                        intent.setClass(this, SignUpSuccessActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else {
                        iBaseActivity.showToast(result.description)
                    }
                    // Runs on any response, success or not, so the host that answered is saved.
                    AppConfigManager.getInstance().saveNewOssCenterHost()
                }
                        , {
                    // On a transport error with the network up, this switches to another host and
                    // resubmits the same request. Retries go on as long as changeNewOssCenterHost
                    // returns true.
                    if (NetworkUtils.isNetWorkAvailable() && AppConfigManager.getInstance().changeNewOssCenterHost()) {
                        complainToOther(map, parts)
                    } else {
                        iBaseActivity.dismissPGDialog()
                        it.printStackTrace()
                        iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure))
                    }
                }
                )
    }
}
