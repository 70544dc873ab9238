/*
 * Shows the signed-in user's own profile and lets them edit its fields and replace the avatar.
 * refreshUserInfo reads the user from UserManager and fills the bound views. Click handlers open
 * edit screens under fixed request codes. onActivityResult writes each returned value into
 * UserManager's user-me and calls updateUserInfo, which sends the change on a background thread,
 * restores the pre-edit copy on failure and posts a UserSetResult; that result's subscriber then
 * refreshes the screen. The avatar goes from a gallery or camera pick through a crop into
 * uploadImage and doUpload, and AvatarUploadCallback waits for both uploaded files before saving
 * the new URLs.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.im.R
import ak.im.module.ImageTokenResult
import ak.im.module.OrgDepBean
import ak.im.module.User
import ak.im.modules.dlp.DLPManager
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GlideImageManager
import im.sdk.manager.SyncManager
import im.sdk.manager.UserManager
import ak.im.uitls.AKCCheckPoint
import im.utils.AkeyChatUtils
import im.utils.BitmapSaver
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.ScreenUtils
import im.utils.StringUtils
import im.utils.TimeUtils
import ak.view.AKeyPGDialog
import app.adapter.LabelAdapter
import app.adapter.OrgListAdapter
import app.binding.ProfileBinding
import app.display.OrgDepartmentManager
import app.event.OrgEvent
import app.event.RoleChangedEvent
import app.event.PresenceStatusEvent
import event.SupportChangedEvent
import app.event.ToastEvent
import app.event.UserHolder
import event.UserRefreshEvent
import app.event.UserSetResult
import app.event.UserUpdateEvent
import app.ui.util.gone
import app.ui.util.setTextColorCompat
import app.ui.util.visible
import app.callback.FileUploader
import app.callback.UploadCallback

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.asim.protobuf.Akeychat
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

/**
 * This class is used to indicate my information
 */
class ProfileActivity : SlideBaseActivity() {
    /**
     * Inflated in onCreate before init runs; every view access in this class goes through it.
     */
    private lateinit var binding: ProfileBinding
    /**
     * Snapshot filled by refreshUserInfo. onActivityResult clones it as the pre-edit copy that
     * updateUserInfo restores on failure.
     */
    private var user: User? = null
    /**
     * The ID currently shown. refreshUserInfo and the request-52 result both write it.
     */
    private var akeyId: String? = null

    /**
     * Lazily filled by obtainAvatarTempPath and reset to null only after both avatar files upload,
     * so one pick-and-upload cycle keeps one file name.
     */
    var avatarTempPath: String? = null// 头像临时路径
    /**
     * The decoded crop. It is written into user-me's headImg once both uploads succeed.
     */
    var avatarBitmap: Bitmap? = null// 头像图片
    /**
     * uploadImage uses a local variable of the same name, so this field is only ever reset to
     * null, in AvatarUploadCallback.onSuccess.
     */
    var avatarThumbPath: String? = null
    /**
     * The full-size PNG written by uploadImage, or the crop output file when nothing was written.
     * It is deleted after a failed or finished upload.
     */
    var originalAvatarFile: File? = null
    var thumbAvatarFile: File? = null
    /**
     * Both streams are opened in uploadImage and closed in its finally block.
     */
    private var originalOutputStream: OutputStream? = null
    private var thumbOutputStream: OutputStream? = null

    /**
     * Created by showUploadDialog. dismissUploadDialogSafely nulls it, so each dialog is dismissed
     * at most once.
     */
    private var uploadDialog: AKeyPGDialog? = null // 上传头像对话框
    /**
     * Filled by AvatarUploadCallback when the "numorder_1" upload succeeds; avatarThumbUrl is
     * filled for "numorder_2".
     */
    var avatarOriginUrl: String? = null // 头像原图url
    var avatarThumbUrl: String? = null // 头像缩略图url
    /**
     * Created in initLabelList, which init calls before refreshUserInfo, so updateLabels finds an
     * adapter.
     */
    private var labelAdapter: LabelAdapter? = null

    // 原图和缩略图上传用的Uri
    private val uploadUris = arrayOfNulls<Uri>(2)

    // 原图和缩略图都上传成功后才更新头像
    var originUploadDone: Boolean? = false
    /**
     * Both flags start false and are set true by the callback as each file lands. They go back to
     * false when both are true or on any failure, and they are only ever assigned non-null values.
     */
    var thumbUploadDone: Boolean? = false


    /**
     * Has three outcomes: a null label array or an empty one hides the list and shows the grey
     * "unset" text, and a non-empty one shows the list and hands the labels to the adapter. With
     * no user it only logs.
     */
    private fun updateLabels() {
        if (user == null) {
            Log.e(TAG, "user label is not set mUser == null")
            return
        }

        //标签是否为未设置
        val labelUnsetTextView: TextView? = findViewById(R.id.tv_labels_unset)
        // The grey colour is applied on every call, whether or not the "unset" text ends up
        // visible.
        labelUnsetTextView?.setTextColorCompat(R.color.gray_99)

        if (user?.labelArray == null) {
            binding.labelsList.gone()
            labelUnsetTextView?.visible()
            Log.w(TAG, "mUser.getLabelArray() == null ")
            return
        }
        if (user!!.labelArray.isNotEmpty()) {
            binding.labelsList.visible()
            labelUnsetTextView.gone()
            labelAdapter?.addData(user?.labelArray)
        } else {
            binding.labelsList.gone()
            labelUnsetTextView.visible()
        }
    }

    /**
     * Flex wrapping lets labels of different widths flow onto as many rows as needed. Tapping a
     * label opens the same label screen as tapping the label row.
     */
    private fun initLabelList() {
        val flexboxLayoutManager = FlexboxLayoutManager(this)
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        binding.labelsList.layoutManager = flexboxLayoutManager
        labelAdapter = LabelAdapter(this)
        binding.labelsList.adapter = labelAdapter

        labelAdapter?.setOnItemClickListener { onLabelItemClick(this, it) }
    }

    private fun onLabelItemClick(activity: ProfileActivity, view: View) {
        AkeyChatUtils.startLabelActivity(activity.iBaseActivity)
    }

    /**
     * The title bar is translucent, its back button finishes the activity, and its title is set
     * from a string resource.
     */
    private fun initTitleBar() {
        setTitleBarTranslucent(true)
        binding.root.findViewById<View>(R.id.iv_back_translucent).setOnClickListener {
            onBackClick(this@ProfileActivity, it)
        }
        binding.root.findViewById<TextView>(R.id.tv_title_main_translucent).text = ResourceUtils.getString(context, R.string.personal_info)
    }

    private fun onBackClick(activity: ProfileActivity, v: View) {
        activity.finish()
    }

    private fun isDlpSupported(): Boolean {
        return AppConfigManager.getInstance().isSupportDLP()
    }

    /**
     * Tries the in-memory user-me first, then the local database copy for the configured username.
     * If both are null it posts RoleChangedEvent and returns before touching any view. Otherwise
     * it fills every row, showing set values in black_33 and placeholders in gray_99. init calls
     * it, as does each event subscriber that changes the user.
     */
    private fun refreshUserInfo() {
        this.user = UserManager.getInstance().getUserMe()
        if (this.user == null) {
            Log.w(TAG, "getUserMe is null so need not update my info.")
            //为空时从数据库里面取
            user = UserManager.getInstance().getLocalUserMe(AppConfigManager.getInstance().getUsername())
            if (user == null) {
                Log.w(TAG, " dbUser is null so need not update my info.")
                EventBusHelper.sendEvent(RoleChangedEvent())
                return
            }
        }

        // The avatar is loaded from the freshly read user, so a new headImg or URL shows after an
        // upload result triggers a refresh.
        GlideImageManager.getInstance().displayUserAvatar(this.user, binding.avatar)

        //判断是否支持DLP，并更改图标展示情况
        updateDlpIcon(isDlpSupported())
        //如果有设置akeyid,就显示出来,否则提示未设置
        user?.let { user ->
            akeyId = user.akeyId
            // TextUtils.isEmpty is true for both null and "", so either case shows the "not set"
            // text in grey.
            if (!TextUtils.isEmpty(akeyId)) {
                if (akeyId!!.isNotEmpty()) {
                    binding.asimId.text = akeyId
                    binding.asimId.setTextColorCompat(R.color.black_33)
                }
            } else {
                binding.asimId.text = ResourceUtils.getString(context, R.string.asimid_not_set)
                binding.asimId.setTextColorCompat(R.color.gray_99)
            }
        }

        // A null nickname hides the nickname view; a non-null one is shown selected, which lets a
        // marquee-style TextView scroll a long name.
        if (this.user!!.nickName == null) {
            binding.nickname.gone()
        } else {
            val userNickName = this.user!!.nickName
            if (null != binding.nickname) {
                binding.nickname.text = userNickName
                binding.nickname.isSelected = true
            } else {
                Log.w(TAG, "my nick name txt is null ,so pls check your code")
            }
        }

        // 我的详情背景
        findViewById<View>(R.id.mFlHead)?.setBackgroundResource(R.drawable.bg_mine)
        // Gender is matched against the toString of the protobuf Sex values. Female and Male set
        // the icon, any other non-null value hides it, and null only clears the nickname's
        // compound drawables.
        if (this.user!!.gender == null) {
            binding.nickname.setCompoundDrawables(null, null, null, null)
        } else if (this.user!!.gender == Akeychat.Sex.Female.toString()) {
            binding.sex.setImageResource(R.drawable.ic_female_white)
        } else if (this.user!!.gender == Akeychat.Sex.Male.toString()) {
            binding.sex.setImageResource(R.drawable.ic_male_white)
        } else {
            binding.sex.gone()
        }

        //组织结构
        val groupData = OrgDepartmentManager.getNewGroupData(user)
        // The emptiness test uses OrgDepartmentManager's result, while the list itself is filled
        // from user.newGroup and hidden when that list is empty.
        if (groupData.isNullOrEmpty()) {
            binding.org.text = ResourceUtils.getString(context, R.string.unset)
            binding.org.setTextColorCompat(R.color.gray_99)
        } else {
            binding.org.setTextColorCompat(R.color.black_33)
            val orgListAdapter = OrgListAdapter(this, false)
            // The no-op listener keeps organisation rows on this screen from reacting to taps.
            orgListAdapter.onViewClickListener = OrgItemClickListener() // 不添加点击事件
            binding.profileOrgList.adapter = orgListAdapter
            orgListAdapter.addData(user!!.newGroup)
            if (user!!.newGroup.isEmpty()) {
                binding.profileOrgList.gone()
            } else {
                binding.profileOrgList.visible()
            }
        }
        //标签
        updateLabels()

        // 备注为个性签名
        if (!StringUtils.isEmptyString(this.user!!.remark)) {
            binding.signature.text = this.user!!.remark
        } else {
            // An empty remark leaves the signature blank instead of showing the "unset" text the
            // other rows use.
            binding.signature.text = ""
        }

        //区域
        if (!StringUtils.isEmptyString(this.user!!.region)) {
            binding.location.text = this.user!!.region
            binding.location.setTextColorCompat(R.color.black_33)
        } else {
            binding.location.text = ResourceUtils.getString(context, R.string.unset)
            binding.location.setTextColorCompat(R.color.gray_99)
        }
        //邮箱
        if (user?.emailAddress.isNullOrEmpty()) {
            binding.emailAddress.text = ResourceUtils.getString(context, R.string.unset)
            binding.emailAddress.setTextColorCompat(R.color.gray_99)
        } else {
            binding.emailAddress.text = user?.emailAddress
            binding.emailAddress.setTextColorCompat(R.color.black_33)
        }
        //手机
        val userPhoneNumber = user?.phone
        // The country is looked up from the phone number itself, so newShowPhone can format it;
        // the lookup runs even for a null phone.
        val countryBeanByPhone = AppConfigManager.getInstance().getCountryBeanByPhone(userPhoneNumber)
        binding.cellphone.text = AkeyChatUtils.newShowPhone(userPhoneNumber, countryBeanByPhone)

        // Re-applied on every refresh, so a change to the forbid-modify setting takes effect the
        // next time the user is redrawn.
        setEditableEnabled()
        //隐藏ID栏
        (this.find<View>(R.id.ll_id) as View).also {
            // The ll_id view is hidden on each refresh, after the ID text above has already been
            // set.
            it.gone()
        }

    }

    private fun afterViewsInit() {}

    /**
     * The icon is set from two places: refreshUserInfo uses the config value, and
     * SupportChangedEvent passes its own flag.
     */
    private fun updateDlpIcon(support: Boolean) {
        DLPManager.setUserDLPIcon(binding.userDlp, support)
    }

    /**
     * The dialog is skipped when the activity is finishing or destroyed, since its window may no
     * longer accept one; hideLoading uses the same guard.
     */
    private fun showLoading(activity: ProfileActivity) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.iBaseActivity.showPGDialog(ResourceUtils.getString(activity.context, R.string.waiting))
        }
    }

    private fun hideLoading(activity: ProfileActivity) {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.iBaseActivity.dismissPGDialog()
        }
    }

    /**
     * The dialog is built on the calling thread but shown on the UI thread. Each call replaces the
     * reference, so only the newest dialog can be dismissed by hideUploadDialog.
     */
    private fun showUploadDialog() {
        uploadDialog = AKeyPGDialog(context)
        uploadDialog!!.setHintText(ResourceUtils.getString(context, R.string.avatar_uploading))
        this.runOnUiThread {
            showUploadDialogSafely(this)
        }
    }

    private fun showUploadDialogSafely(activity: ProfileActivity) {
        activity.uploadDialog?.show()
    }

    /**
     * Decodes the cropped image and writes it twice as PNG, once for the original and once for the
     * thumbnail. It copies both into uniquely named cache files, asks for an image-check token
     * and, unless the check rejects the image, hands the cache paths to doUpload. Any copy failure
     * ends with UserSetResult(false, 1, null).
     */
    private fun uploadImage(u: Uri?, user: User) {
        Log.i(TAG, "string u1ri :$u")
        // A null u falls back to the crop output file that AkeyChatUtils.crop was given as its
        // destination.
        val imgUri: Uri? = u ?: Uri.fromFile(File(FileUtil.getImagePickCropAndroidR()))
        val bitmap = if (imgUri == null) {
            FileUtil.readBitmapFromLocalFile(FileUtil.getImagePickCropAndroidR())
        } else {
            FileUtil.readBitmapFromLocalFile(imgUri)
        }
        avatarBitmap = bitmap
        // Reuses the cached path, so the camera branch that primed it and this call agree on one
        // name.
        val tempPath = obtainAvatarTempPath()
        val avatarThumbPath: String? = FileUtil.getAvatarTempImageNameForThumb()
        try {
            try {
                // Vault paths are written through BitmapSaver and leave the File fields unset.
                // Other paths get a FileOutputStream and a PNG at quality 100, which the lossless
                // PNG format ignores.
                if (FileUtil.isVaultPath(tempPath)) {
                    BitmapSaver.saveBitmapFile(bitmap, tempPath)
                } else {
                    originalAvatarFile = File(tempPath)
                    originalOutputStream = FileOutputStream(originalAvatarFile!!)
                    bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, originalOutputStream!!)
                }

                if (FileUtil.isVaultPath(avatarThumbPath)) {
                    BitmapSaver.saveBitmapFile(bitmap, avatarThumbPath)
                } else {
                    thumbAvatarFile = File(avatarThumbPath)
                    thumbOutputStream = FileOutputStream(thumbAvatarFile!!)
                    avatarBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, thumbOutputStream!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } finally {
            // Closes whichever stream was opened. An IOException from the first close skips the
            // second.
            if (originalOutputStream != null || thumbOutputStream != null) {
                try {
                    originalOutputStream?.close()
                    thumbOutputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        // After a vault write, or a failed write, the File fields are still null, so the crop
        // output file supplies the name for the upload paths and the target for later deletes.
        if (originalAvatarFile == null) {
            originalAvatarFile = File(FileUtil.getImagePickCropAndroidR())
        }
        if (thumbAvatarFile == null) {
            thumbAvatarFile = File(FileUtil.getImagePickCropAndroidR())
        }

        // Each path is the global cache directory, then the username, then the current time, then
        // "_" and the file name. For example, a username u1, a time t and a file a.png give
        // <cache>u1t_a.png.
        val originUploadPath = FileUtil.getGlobalCachePath() + AppConfigManager.getInstance().getUsername() + TimeUtils.getRightTime() + "_" + originalAvatarFile!!.name
        val thumbUploadPath = FileUtil.getGlobalCachePath() + AppConfigManager.getInstance().getUsername() + TimeUtils.getRightTime() + "_" + thumbAvatarFile!!.name

        //拷贝文件到缓存目录
        try {
            val contentResolver = this.contentResolver
            val inputStream = contentResolver.openInputStream(imgUri!!)
            FileUtil.copyFile(inputStream, originUploadPath)

            val inputStream2 = contentResolver.openInputStream(imgUri)
            FileUtil.copyFile(inputStream2, thumbUploadPath)

        } catch (e: Exception) {
            Log.i(TAG, "copyFile failed," + e.message)
            e.printStackTrace()
            try {
                FileUtil.copyFile(File(tempPath), originUploadPath)
                FileUtil.copyFile(File(avatarThumbPath), thumbUploadPath)
            } catch (t: Throwable) {
                Log.i(TAG, "copyFile2 failed," + t.message)
                t.printStackTrace()
                hideUploadDialog()
                originalAvatarFile!!.delete()
                thumbAvatarFile!!.delete()
                EventBus.getDefault().post(UserSetResult(false, 1, null))
                return
            }

        }

        // Deferred as a lambda so that every outcome of the token fetch and the check can start
        // the same upload.
        val upload = { doUpload(originUploadPath, thumbUploadPath, user) }

        val file = File(originUploadPath)

        // On the main thread the token request runs on io and reports back on main. On any other
        // thread it is subscribed as is, on that thread's terms.
        val result: Observable<ImageTokenResult> = if (Thread.currentThread().id == Looper.getMainLooper().thread.id)
            AkeyChatUtils.getCheckApiToken("image").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        else AkeyChatUtils.getCheckApiToken("image")

        // A return_code of 0 starts the image check. A check code from 501 to 550 shows
        // check_failed_hint and uploads nothing, and any other code uploads; for example, 503
        // stops the upload while 200 or 551 let it go ahead. Errors at either stage, and a
        // non-zero token code, upload anyway.
        result.subscribe(Consumer { t ->
            if (t.return_code == 0) {
                // 获取到了token,则开始图片检测
                try {
                    AkeyChatUtils.checkImage(t, file, file.name)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer {
                                if ((it.code in 501..550)) {
                                    iBaseActivity.showToast(R.string.check_failed_hint)
                                } else {
                                    upload.invoke()
                                }

                                AKCCheckPoint.aliyunLog(mapOf("t" to "1", "res" to it.code.toString()), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.value)
                            }, Consumer { e ->
                                e.printStackTrace()
                                upload.invoke()
                            })
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                    upload.invoke()
                }
            } else {
                // 本地获取token失败，走正常流程进行头像上传
                upload.invoke()
            }
            AKCCheckPoint.aliyunLog(mapOf("t" to "0", "res" to t.return_code.toString()), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.value)
        }, { t ->
            t.printStackTrace()
            upload.invoke()
        })
    }

    /**
     * Puts the original cache file at index 0 and the thumbnail at index 1, shows the upload
     * dialog and runs FileUploader.exec on a background thread. The callback gets a clone of user,
     * which it later hands to updateUserInfo as the copy to restore on failure.
     */
    private fun doUpload(originUploadPath: String, thumbUploadPath: String, user: User) {
        uploadUris[0] = Uri.fromFile(File(originUploadPath))
        uploadUris[1] = Uri.fromFile(File(thumbUploadPath))
        Log.i(TAG, File(originUploadPath).exists().toString() + "," + File(thumbUploadPath).exists())
        Log.i(TAG, "headqzt is " + uploadUris[0] + "8888\n" + uploadUris[1])
        showUploadDialog()
        val mUser = user.clone()

        val fileUploader = FileUploader(context, uploadUris, AvatarUploadCallback(mUser), Akeychat.ChatType.SingleChat, true)
        doAsync {
            fileUploader.exec()
        }
    }

    /**
     * Can be called from any thread; the callback and the UserSetResult subscriber both use it.
     */
    fun hideUploadDialog() {
        this.runOnUiThread {
            dismissUploadDialogSafely(this)
        }
    }

    /**
     * Nulls the field first, so a second call finds nothing and returns. It only dismisses a
     * dialog that is showing, attached to a window and owned by a live activity, and any error is
     * logged rather than thrown.
     */
    private fun dismissUploadDialogSafely(activity: ProfileActivity) {
        val dialog = activity.uploadDialog ?: return
        activity.uploadDialog = null
        try {
            val attached = dialog.window?.decorView?.isAttachedToWindow == true
            if (dialog.isShowing && attached && !activity.isFinishing && !activity.isDestroyed) {
                dialog.dismiss()
            }
        } catch (t: Throwable) {
            Log.w(TAG, "dismissAvatarDialogSafely error: ${t.message}")
        }
    }

    /**
     * One config flag drives both isEnabled and isClickable on all nine listed views; null entries
     * are skipped.
     */
    private fun setEditableEnabled() {
        val enabled = !AppConfigManager.getInstance().isForbiddenModifyBasicInfo()
        for (view in listOf<View?>(
            binding.asimId, binding.nickname, binding.location, binding.cellphone, binding.idLayout,
            binding.editNickIcon, binding.signature, binding.orgLayout, binding.emailAddressLayout
        )) {
            view?.isEnabled = enabled
            view?.isClickable = enabled
        }
    }

    /**
     * Built from the username on first use and kept until an avatar upload finishes.
     */
    private fun obtainAvatarTempPath(): String? {
        if (avatarTempPath == null) {
            avatarTempPath = FileUtil.getAvatarTempImageName(AppConfigManager.getInstance().getUsername())
        }
        return avatarTempPath
    }

    /**
     * Opens the phone editor only when basic info may be changed, the SMS service is supported and
     * the app is not in off-server mode. Off-server mode shows a dialog instead, and a disabled
     * SMS service is only logged.
     */
    private fun onPhoneClick(activity: ProfileActivity, v: View) {
        if (!AppConfigManager.getInstance().isForbiddenModifyBasicInfo()) {
            if (AppConfigManager.isSupportSmsService()) {
                if (AppConfigManager.getInstance().isOffServerModel()) {
                    AkeyChatUtils.showServerOffDialog(activity)
                } else {
                    activity.startActivity(Intent(activity, ModifyPhoneActivity::class.java))
                }
            } else {
                Log.w(TAG, "sms service is off")
            }
        }
    }

    /**
     * Reads user-me afresh, not the cached user, and passes its region, or "" when it has none, to
     * the province picker under request 1.
     */
    private fun onRegionClick(activity: ProfileActivity, v: View) {
        val user = UserManager.getInstance().getUserMe()
        if (user == null) {
            Log.w(TAG, "user me is null-region")
            return
        }
        val intent = Intent()
        intent.setClass(activity.context, LocationProvinceActivity::class.java)
        val currentLocation = user.region
        intent.putExtra("location", currentLocation ?: "")
        activity.startActivityForResult(intent, 1)
    }

    /**
     * The title and the text both forward to locationLayout, so one handler serves the whole row;
     * the same pattern is used for the ID, email, phone and label rows.
     */
    private fun onLocationClick(activity: ProfileActivity, v: View) {
        activity.binding.locationLayout.performClick()
    }

    private fun onLocationTextClick(activity: ProfileActivity, v: View) {
        activity.binding.locationLayout.performClick()
    }


    /**
     * Order matters: the listeners and the status-bar margin are set first, the label adapter
     * comes next, and only then is refreshUserInfo called, because updateLabels needs the adapter.
     */
    private fun init() {
        initTitleBar()
        binding.accountLayout.setOnClickListener { onPhoneClick(this, it) }
        binding.cellphoneTitle.setOnClickListener { onNameRowClick(this, it) }
        binding.cellphone.setOnClickListener { onNameTextClick(this, it) }
        binding.avatar.setOnClickListener { onAvatarClick(this, it) }
        // One listener serves the signature, the edit icon and the nickname row, so all three open
        // the same nickname and remark editor.
        val mOnClickListener = View.OnClickListener { onNickClick(this, it) }
        binding.orgLayout.setOnClickListener { onOrgClick(this, it) }
        binding.labelLayout.setOnClickListener { onLabelClick(this, it) }
        binding.labelTitle.setOnClickListener { onLabelRowClick(this, it) }
        binding.labelsList.setOnClickListener { onLabelTextClick(this, it) }
        binding.signature.setOnClickListener(mOnClickListener)
        binding.editNickIcon.setOnClickListener(mOnClickListener)
        binding.nicknameLayout.setOnClickListener(mOnClickListener)
        // The location row is hidden, though its listeners are still attached below.
        binding.locationLayout.gone()
        binding.locationLayout.setOnClickListener { onRegionClick(this, it) }
        binding.locationTitle.setOnClickListener { onLocationClick(this, it) }
        binding.location.setOnClickListener { onLocationTextClick(this, it) }
        binding.idLayout.setOnClickListener { onAsimIdClick(this, it) }
        binding.asimIdTitle.setOnClickListener { onAsimIdTextClick(this, it) }
        binding.asimId.setOnClickListener { onAsimIdLabelClick(this, it) }

        binding.emailAddressLayout.setOnClickListener { onEmailClick(this, it) }
        binding.emailAddressTitle.setOnClickListener { onEmailRowClick(this, it) }
        binding.emailAddress.setOnClickListener { onEmailTextClick(this, it) }

        // A configured server shows "<login_server_id label> <enterpriseId>"; with none, the line
        // is hidden.
        if (AppConfigManager.getInstance().getServer() == null) {
            binding.serverId.gone()
        } else {
            binding.serverId.text = ResourceUtils.getString(context, R.string.login_server_id) + " " + AppConfigManager.getInstance().getServer().enterpriseId
        }
        val titleBarView = binding.root.findViewById<View>(R.id.rv_title_bar_translucent)
        // The cast follows the parent layout type, and any type other than FrameLayout or
        // LinearLayout is cast to RelativeLayout. Setting topMargin to the status-bar height
        // changes the view's own params object before the first layout, which pushes the
        // translucent bar below the status bar.
        val params = when (titleBarView.layoutParams) {
            is FrameLayout.LayoutParams -> titleBarView.layoutParams as FrameLayout.LayoutParams
            is LinearLayout.LayoutParams -> titleBarView.layoutParams as LinearLayout.LayoutParams
            else -> titleBarView.layoutParams as RelativeLayout.LayoutParams
        }
        params.topMargin = ScreenUtils.getStatusBarHeight(titleBarView.context)
        initLabelList()
        refreshUserInfo()
        afterViewsInit()
    }

    /**
     * Off-server mode shows a dialog. Otherwise the user's JID is passed to the ID editor under
     * request 52.
     */
    private fun onAsimIdClick(activity: ProfileActivity, v: View) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(activity)
            return
        }
        val intent = Intent(activity.context, ModifyAsimIdActivity::class.java)
        intent.putExtra("user_jid", UserManager.getInstance().getUserMe()!!.getJID())
        activity.startActivityForResult(intent, 52)
    }

    private fun onAsimIdTextClick(activity: ProfileActivity, v: View) {
        activity.binding.idLayout.performClick()
    }

    private fun onAsimIdLabelClick(activity: ProfileActivity, v: View) {
        activity.binding.idLayout.performClick()
    }

    /**
     * Off-server mode blocks the editor. Otherwise the current email, which may be null, opens
     * under request 26, and the result arrives in the 26 branch.
     */
    private fun onEmailClick(activity: ProfileActivity, v: View) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(activity)
            return
        }
        UserInfoModActivity.startForResult(activity, 26, activity.user?.emailAddress)
    }

    private fun onEmailRowClick(activity: ProfileActivity, v: View) {
        activity.binding.emailAddressLayout.performClick()
    }

    private fun onEmailTextClick(activity: ProfileActivity, v: View) {
        activity.binding.emailAddressLayout.performClick()
    }

    private fun onNameRowClick(activity: ProfileActivity, v: View) {
        activity.binding.accountLayout.performClick()
    }

    private fun onNameTextClick(activity: ProfileActivity, v: View) {
        activity.binding.accountLayout.performClick()
    }

    /**
     * The chosen source comes back through onActivityResult.
     */
    private fun onAvatarClick(activity: ProfileActivity, v: View) {
        AkeyChatUtils.showDialogChooseImage(activity.iBaseActivity)
    }

    /**
     * Passes three gates in order: off-server mode, the forbid-modify flag and a non-null user-me.
     * It then sends mod_type 2 with the nickname, gender ("" when null), name and remark ("" when
     * empty) under request 2.
     */
    private fun onNickClick(activity: ProfileActivity, v: View) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(activity)
            return
        }

        if (AppConfigManager.getInstance().isForbiddenModifyBasicInfo()) {
            Log.w(TAG, "forbidden modify basic info")
            return
        }
        val user = UserManager.getInstance().getUserMe()
        if (user == null) {
            Log.w(TAG, "user me is null-nick")
            return
        }
        val intent = Intent()
        intent.setClass(activity.context, UserInfoModActivity::class.java)
        intent.putExtra("mod_type", 2)
        intent.putExtra("nickname", user.nickName)
        intent.putExtra("gender", user.gender ?: "")
        val remark = user.remark
        val remarkString = if (!TextUtils.isEmpty(remark)) remark else ""
        intent.putExtra("from_name", user.name)
        intent.putExtra("remark", remarkString)
        activity.startActivityForResult(intent, 2)
    }

    /**
     * The editor opens only when basic info may be changed. Its saved result arrives as an
     * OrgEvent, not through onActivityResult.
     */
    private fun onOrgClick(activity: ProfileActivity, v: View) {
        if (!AppConfigManager.getInstance().isForbiddenModifyBasicInfo()) {
            AkeyChatUtils.startOrgEditActivity("set_department", activity)
        }
    }

    private fun onLabelClick(activity: ProfileActivity, v: View) {
        AkeyChatUtils.startLabelActivity(activity.iBaseActivity)
    }

    private fun onLabelRowClick(activity: ProfileActivity, v: View) {
        activity.binding.labelLayout.performClick()
    }

    private fun onLabelTextClick(activity: ProfileActivity, v: View) {
        activity.binding.labelLayout.performClick()
    }

    private fun onAsimIdSaved(asimId: String) {}

    private fun onExtraInit() {}

    // when modify info success ,or cancel or back from some activity
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Takes a clone of the cached user, or else of user-me, as the rollback copy; with
        // neither, the result is ignored. Each branch writes the new value straight into
        // UserManager's user-me and calls updateUserInfo with the clone and a type code: request 1
        // uses 3, 2 uses 4 or 2, 26 uses 24, 57 uses 4 and 58 uses 2.
        super.onActivityResult(requestCode, resultCode, data)
        // Request 5 is the crop result, fed by 4 (camera) and 3 (gallery). The other codes come
        // back from the edit screens.
        if (resultCode == RESULT_OK) {
            val mUser: User? = if (user != null) {
                user!!.clone()
            } else if (UserManager.getInstance().getUserMe() != null) {
                UserManager.getInstance().getUserMe()!!.clone()
            } else {
                null
            }
            if (mUser == null) {
                return
            }
            when (requestCode) {
                2 -> {
                    // A nickname change also applies the gender unless it is "". A gender change
                    // alone is sent as type 4 too; for example, the same nickname with "Male"
                    // replacing "Female" sends a single type-4 update. A changed remark then sends
                    // a separate type-2 update, so changing both fields sends two requests.
                    val nickname = data!!.getStringExtra("nickname")
                    val gender = data.getStringExtra("gender")
                    val remark = data.getStringExtra("remark")
                    val userMe = UserManager.getInstance().getUserMe()
                    Log.i(
                        TAG,
                        "nick $nickname,gender $gender,remark $remark,\n " + userMe!!.nickName + "," + userMe.gender + "," + userMe.remark
                    )
                    if (nickname != UserManager.getInstance().getUserMe()!!.nickName) {
                        if (gender != "") {
                            UserManager.getInstance().getUserMe()!!.gender = gender
                        }
                        UserManager.getInstance().getUserMe()!!.nickName = nickname

                        updateUserInfo(UserUpdateEvent(mUser, 4))
                    } else if (UserManager.getInstance().getUserMe()!!.gender != gender) {
                        UserManager.getInstance().getUserMe()!!.gender = gender
                        updateUserInfo(UserUpdateEvent(mUser, 4))
                    }
                    val sp = getSharedPreferences("simple_data", Context.MODE_PRIVATE)
                    // The two marker remarks only switch is_project_mode in the simple_data
                    // preferences and return before the remark is saved or sent.
                    if ("*#*#debug#*#*" == remark) {
                        sp.edit().putBoolean("is_project_mode", true).apply()
                        iBaseActivity.showToast(R.string.enter_project_mode)
                        return
                    }
                    if ("*#*#undebug#*#*" == remark) {
                        sp.edit().putBoolean("is_project_mode", false).apply()
                        iBaseActivity.showToast(R.string.exit_project_mode)
                        return
                    }
                    if (remark != UserManager.getInstance().getUserMe()!!.remark) {
                        Log.d(TAG, "mod remark result:$remark")
                        UserManager.getInstance().getUserMe()!!.remark = remark
                        updateUserInfo(UserUpdateEvent(mUser, 2))
                    }
                }
                5//裁切后上传
                -> {
                    // The flag is cleared whether or not data arrived; without data, no upload
                    // starts.
                    AKApplication.flagK = false
                    if (data != null) {
                        val u = data.data
                        Log.i(TAG, "string u1ri :$u")
                        uploadImage(u ?: Uri.fromFile(File(FileUtil.getImagePickCropAndroidR())), mUser)
                    }
                }
                4 -> {//由拍照获取
                    //通过FileProvider创建一个content类型的Uri
                    val imgUri = AkeyChatUtils.getUriByFileProvider(this, File(AppConfigManager.getInstance().getTempPic()))
                    if (imgUri != null) {
                        Log.i(TAG, "crop :$imgUri")
                        obtainAvatarTempPath()
                        AkeyChatUtils.crop(imgUri, Uri.fromFile(File(FileUtil.getImagePickCropAndroidR())), iBaseActivity)
                    }
                }

                3//从相册获取
                -> if (data != null) {
                    // A resolvable file path is re-wrapped through FileProvider; otherwise the Uri
                    // from the picker goes to the crop as is.
                    val photoUri = data.data
                    val photoPath = FileUtil.getPath(this, photoUri)
                    val requestUri = if (photoPath != null && photoPath.isNotEmpty()) {
                        AkeyChatUtils.getUriByFileProvider(this, File(photoPath))
                    } else {
                        photoUri
                    }
                    val destinationUrl: Uri = Uri.fromFile(File(FileUtil.getImagePickCropAndroidR()))
                    AkeyChatUtils.crop(requestUri, destinationUrl, iBaseActivity)
                }

                52 -> {
                    val s = data!!.getStringExtra("modify_asim_id")
                    // akeyId takes the returned value even when it is empty. Only a non-empty ID
                    // updates the view, the cached user and user-me, posts "update.akeyid" and
                    // shows the toast. No updateUserInfo call is made here.
                    if (!TextUtils.isEmpty(s.also { this.akeyId = it })) {
                        Log.d(TAG, "asim_id :" + akeyId!!)
                        binding.asimId.text = this.akeyId
                        binding.asimId.setTextColorCompat(R.color.black_33)
                        EventBus.getDefault().post(PresenceStatusEvent("update.akeyid"))
                        user!!.akeyId = this.akeyId
                        UserManager.getInstance().getUserMe()!!.akeyId = akeyId
                        akeyId?.let { onAsimIdSaved(it) }
                        iBaseActivity.showToast(R.string.set_asimid_ok)
                    }
                }
                57 -> run {
                    // The nickname is sent as type 4 even when it has not changed, unlike request
                    // 58, which sends the remark only if it differs.
                    val nickname = data!!.getStringExtra("nickname")
                    UserManager.getInstance().getUserMe()!!.nickName = nickname
                    updateUserInfo(UserUpdateEvent(mUser, 4))
                }
                58 -> run {
                    val remark = data!!.getStringExtra("remark")
                    if (remark != UserManager.getInstance().getUserMe()!!.remark) {
                        Log.d(TAG, "mod remark result:$remark")
                        UserManager.getInstance().getUserMe()!!.remark = remark
                        updateUserInfo(UserUpdateEvent(mUser, 2))
                    }
                }
                1 -> run {
                    // The returned location, which may be null, replaces the region and is sent as
                    // type 3.
                    val location = data!!.getStringExtra("location")
                    UserManager.getInstance().getUserMe()!!.region = location
                    Log.d(TAG, "mod region:" + UserManager.getInstance().getUserMe()!!)
                    updateUserInfo(UserUpdateEvent(mUser, 3))
                }
                26 -> run {
                    // Requests 26 to 30 share a pattern: extra_default_content, which may be null
                    // when data is missing, goes into a single field, and each request sends its
                    // own type code (24, 25, 32, 33, 34 in order).
                    val fieldsString = data?.getStringExtra("extra_default_content")
                    UserManager.getInstance().getUserMe()!!.emailAddress = fieldsString
                    Log.d(TAG, "mod email:" + UserManager.getInstance().getUserMe()!!)
                    updateUserInfo(UserUpdateEvent(mUser, 24))
                }
                27 -> run {
                    val fieldsString = data?.getStringExtra("extra_default_content")
                    UserManager.getInstance().getUserMe()!!.weChatNick = fieldsString
                    Log.d(TAG, "mod wechat:" + UserManager.getInstance().getUserMe()!!)
                    updateUserInfo(UserUpdateEvent(mUser, 25))
                }
                28 -> run {
                    val fieldsString = data?.getStringExtra("extra_default_content")
                    UserManager.getInstance().getUserMe()!!.bdsId = fieldsString
                    Log.d(TAG, "mod bds:" + UserManager.getInstance().getUserMe()!!)
                    updateUserInfo(UserUpdateEvent(mUser, 32))
                }
                29 -> run {
                    val fieldsString = data?.getStringExtra("extra_default_content")
                    UserManager.getInstance().getUserMe()!!.thurayaId = fieldsString
                    Log.d(TAG, "mod thuraya:" + UserManager.getInstance().getUserMe()!!)
                    updateUserInfo(UserUpdateEvent(mUser, 33))
                }
                30 -> run {
                    val fieldsString = data?.getStringExtra("extra_default_content")
                    UserManager.getInstance().getUserMe()!!.whatsAppId = fieldsString
                    Log.d(TAG, "mod whatsapp:" + UserManager.getInstance().getUserMe()!!)
                    updateUserInfo(UserUpdateEvent(mUser, 34))
                }
            }
        } else if (requestCode == 3 ||
            requestCode == 4 ||
            requestCode == 5
        ) { //大部分情况下，取消会执行到这里
            // Cancelling the camera, gallery or crop step clears AKApplication.flagK, the same as a
            // finished crop does.
            AKApplication.flagK = false
        }
    }

    /**
     * requestWindowFeature has to come before content is set. EventBus registration comes before
     * init, so events posted during setup reach this activity, and onDestroy unregisters it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        binding = ProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        EventBusHelper.register(this)
        init()
        onExtraInit()
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBusHelper.unregister(this)
    }

    /**
     * Description : 用于用户信息修改成功/失败的通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserSetResult?) {
        // The upload dialog is hidden for every result, avatar or not. On success the server's
        // versioncode is copied onto user-me, saved, recorded under my_public_info and redrawn. On
        // failure, resultCode 1 shows the avatar-failure toast and any other code shows the
        // generic one.
        hideUploadDialog()
        if (event == null) {
            return
        }

        val flag = event.resultCode
        if (event.success) {
            val userMe = UserManager.getInstance().getUserMe()
            if (userMe == null) {
                Log.w(TAG, "user is null cancel")
                return
            }
            userMe.versionCode = event.response.versioncode
            UserManager.getInstance().setUserMe(userMe)
            SyncManager.getSingleton().updateSyncInfo("my_public_info", userMe.versionCode)
            refreshUserInfo()
        } else {
            if (flag == 1) {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, R.string.update_avatar_fail)))
            } else {
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, R.string.update_user_me_fail)))
            }

        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUserInfo(event: UserUpdateEvent) {
        val old = event.user
        val new = UserManager.getInstance().getUserMe()
        if (old == null || new == null) {
            Log.w(TAG, "a user is null,old:$old,new :$new")
            return
        }
        // runOnUiThread covers calls from AvatarUploadCallback, which may run off the main thread.
        this.runOnUiThread {
            showLoading(this)
        }
        doAsync {
            val response = UserManager.getInstance().updateUserPublicInfo(new, event.type, null)
            if (response != null && response.result.returnCode == 0) {
                EventBusHelper.sendEvent(UserSetResult(true, event.type, response))
            } else {
                UserManager.getInstance().setUserMe(old)
                EventBusHelper.sendEvent(UserSetResult(false, event.type, null))
            }
            try {
                EventBusHelper.sendEvent(PresenceStatusEvent("update.info"))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            runOnUiThread {
                hideLoading(this@ProfileActivity)
            }
        }
    }

    /** The organisation edit screen's saved edit (TYPE_EDIT, sent once the server took it) goes into her own user. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: OrgEvent) {
        // Only TYPE_EDIT events change anything. The department id, group and duty go onto
        // user-me, newGroup becomes a single entry built from them, and the user is saved and
        // redrawn; no server update is sent here.
        val userMe = UserManager.getInstance().getUserMe()
        if (event.type != OrgEvent.TYPE_EDIT || userMe == null) return
        userMe.setmDepartment(event.organization.mId.toLong())
        userMe.setmGroup(event.organization.mGroup)
        userMe.duty = event.duty
        userMe.newGroup = arrayListOf(OrgDepBean(event.organization.mId.toLong(), event.duty))
        UserManager.getInstance().setUserMe(userMe)
        refreshUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: SupportChangedEvent) {
        updateDlpIcon(event.support)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserHolder) {
        // UserHolder and UserRefreshEvent both just redraw from the current user-me.
        refreshUserInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: UserRefreshEvent) {
        refreshUserInfo()
    }

    /**
     * Both handlers are empty, which makes organisation rows on this screen ignore taps.
     */
    class OrgItemClickListener : OrgListAdapter.ItemClickListener {
        override fun deleteClick(view: View) {

        }

        override fun itemClick(view: View) {

        }
    }

    /**
     * One instance handles both files of one upload. hadHint makes that instance post the failure
     * result at most once, even if both files fail.
     */
    inner class AvatarUploadCallback(private val user: User) : UploadCallback {
        var hadHint = false

        /**
         * A failure resets both flags and deletes the local PNGs, so a later success of the other
         * file cannot complete the pair.
         */
        override fun onFailure(e: Exception?) {
            Log.i("DoUpload", "onFailure current thread is " + Thread.currentThread().name)
            e?.printStackTrace()
            hideUploadDialog()
            originUploadDone = false
            thumbUploadDone = false
            originalAvatarFile!!.delete()
            thumbAvatarFile!!.delete()
            if (!hadHint) {
                EventBus.getDefault().post(UserSetResult(false, 1, null))
                hadHint = true
            }
        }

        override fun onProcess(current: Long, length: Long) {
            Log.i("DoUpload", "onProgress current thread is " + Thread.currentThread().name)
        }

        /**
         * The dialog is hidden on the first success. src picks the slot: "numorder_1" is the
         * original and "numorder_2" the thumbnail, and any other src changes no flag. Only when
         * both flags are true are the URLs and bitmap written to user-me, the local files and
         * paths cleared, the flags reset and a type-1 update sent. For example, if the thumbnail
         * lands first the method returns, and the original's later success completes the pair.
         */
        override fun onSuccess(src: String?, url: String) {
            Log.i("DoUpload", "current thread is " + Thread.currentThread().name)
            hideUploadDialog()
            if (src != null) {
                when (src) {
                    "numorder_1" -> {
                        avatarOriginUrl = url
                        Log.i(TAG, "get uplaod avatarUrl origin url:$url")
                        originUploadDone = true
                    }
                    "numorder_2" -> {
                        Log.i(TAG, "get uplaod avatarUrl thumb url:$url")
                        avatarThumbUrl = url
                        thumbUploadDone = true
                    }
                }
                if (originUploadDone!!) {
                    if (thumbUploadDone!!) {
                        UserManager.getInstance().getUserMe()!!.headImgOrignal = avatarOriginUrl
                        UserManager.getInstance().getUserMe()!!.headImgThumb = avatarThumbUrl
                        UserManager.getInstance().getUserMe()!!.headImg = avatarBitmap

                        if (originalAvatarFile!!.exists()) {
                            originalAvatarFile!!.delete()
                        }
                        avatarTempPath = null
                        avatarThumbPath = null
                        if (thumbAvatarFile!!.exists()) {
                            thumbAvatarFile!!.delete()
                        }
                        originUploadDone = false
                        thumbUploadDone = false
                        updateUserInfo(UserUpdateEvent(user, 1))
                    }
                } else {
                    return
                }
            }
        }
    }

    /**
     * Tag used by every log call in this activity except the upload callback, which logs under
     * "DoUpload".
     */
    companion object {
        private const val TAG = "ProfileActivity"
    }

}
