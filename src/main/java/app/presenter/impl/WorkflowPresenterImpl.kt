/*
 * Drives a dynamic workflow form: initializeViewByType loads a BaseWorkflow by id and has the view
 * build one widget per field, and checkBaseFieldsBeforeSubmit later walks the same field map,
 * reading each widget's value back through the view into three maps keyed by field. submitWorkflow
 * runs that check again in strict mode, turns the maps into a JSON object keyed by field id, may
 * append one approver fetched from the server, and sends the form through WorkflowManager on an IO
 * thread, reporting on the main thread. User pickers and the PDF signature-area screen feed state
 * in between, through prepareForSelectUsers/handleSelectedUsers and
 * handlePickedAreaData/removeSignatureAreaForUser.
 */
package app.presenter.impl

import ak.application.AKApplication
import app.im.AppContextHolder
import app.im.ResourceIds
import app.im.StringResourceIds
import ak.im.module.AKStrException
import ak.im.module.AttachField
import ak.im.module.BaseField
import ak.im.module.BaseWorkflow
import ak.im.module.DateTimeField
import ak.im.module.DepartmentField
import ak.im.module.InputField
import ak.im.module.OrganizationBean
import ak.im.module.SelectField
import ak.im.module.TextAreaField
import ak.im.module.TransmissionBean
import ak.im.module.User
import ak.im.module.UserField
import im.sdk.manager.AppConfigManager
import im.sdk.manager.MessageManager
import im.sdk.manager.PrivateInfoManager
import im.sdk.manager.UserManager
import im.sdk.manager.WorkflowManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.TimeUtils
import ak.signature.PDFPreviewActivity
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.RecyclerView
import app.adapter.EditableUserAvatarAdapter
import app.attach.WorkflowFormView
import app.config.NetworkUtils
import app.contract.AttachmentUploader
import app.contract.WorkflowEditPresenter
import app.event.ToastEvent
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Holds per-form state for a single WorkflowFormView. initializeViewByType must run before any
 * method that reads mWorkflow, or the lateinit access throws.
 */
class WorkflowPresenterImpl(var mView: WorkflowFormView) : WorkflowEditPresenter {

    /**
     * Text values from select, department, date/time, input and text-area fields. The map is
     * rebuilt on every validation pass and holds only non-empty values.
     */
    private val inputValues = HashMap<BaseField, String>()
    /**
     * Names of the picked users for each UserField, filled only when at least one user is picked.
     */
    private val userValues = HashMap<BaseField, List<String>>()
    /**
     * Uploaded attachments for each AttachField. On a strict pass, every entry kept here has a
     * non-empty fileKey.
     */
    private val attachValues = HashMap<BaseField, List<TransmissionBean>>()
    /**
     * Set by prepareForSelectUsers together with pendingUserField, and consumed by the next
     * handleSelectedUsers call.
     */
    private var adapter: EditableUserAvatarAdapter? = null
    private lateinit var mWorkflow: BaseWorkflow
    private var uploadPresenter: AttachmentUploader? = null
    private var pendingUserField: BaseField? = null
    /**
     * Set to true during validation when any picked approver has level INSTITUTE_DIRECTOR. It is
     * reset at the start of each pass, and submitWorkflow reads it to choose the extra approver
     * lookup.
     */
    var isSelectedSuoZhang = false
    /**
     * Raw JSON text of the signature areas, sent as "signatorys" and as a preview extra. It is
     * kept in step with pickedAreaArray.
     */
    private var pickedAreaJson: String? = null
    private var pickedAreaArray: JSONArray? = null

    /**
     * Stores the text and its parsed array. Later removals edit the array and then re-serialise it
     * back into pickedAreaJson.
     */
    override fun handlePickedAreaData(jsonArray: String) {
        pickedAreaJson = jsonArray
        pickedAreaArray = JSON.parseArray(jsonArray)
    }

    /**
     * Remembers which user field the picker was opened for, so that handleSelectedUsers knows
     * which adapter to fill and what limits apply.
     */
    override fun prepareForSelectUsers(adapter: EditableUserAvatarAdapter, baseField: BaseField) {
        this.adapter = adapter
        pendingUserField = baseField
    }

    override fun getUserFieldAdapterByBaseField(bf: BaseField): EditableUserAvatarAdapter? {
        // Returns null when the view has no widget for this field.
        mView.queryViewByBaseField(bf)?.let {
            val recyclerView = it.findViewById<RecyclerView>(ResourceIds.rv)
            // The field's view must hold a RecyclerView with id rv whose adapter is a
            // EditableUserAvatarAdapter, or this cast throws.
            return recyclerView.adapter as EditableUserAvatarAdapter
        }
        return null
    }

    /**
     * Turns picked ids into User objects and adds them to the pending field's adapter. The pending
     * field must be a UserField, or the cast below throws.
     */
    override fun handleSelectedUsers(list: ArrayList<String>?) {
        val selected = arrayListOf<User>().apply {
            list?.forEach {
                // Only the part before the first "@" is used as the user name. Names that
                // UserManager cannot resolve are left out.
                val name = it.split("@")[0]
                UserManager.getInstance().getUserInfoByName(name, false, false)?.let { user ->
                    add(user)
                }
            }
        }
        pendingUserField?.let {
            val field = it as UserField
            // A single-select field adds the users and refreshes, even when list is null, in which
            // case nothing is added.
            if (!it.isMultiple) {
                adapter?.addSomeUsers(selected)
                adapter?.notifyDataSetChanged()
            } else {
                adapter?.let { ad ->
                    if (mWorkflow.is61Suo()) {
                        when (it.id) {
                            "approver" -> ad.clearAllData()
                            "approvers" -> ad.clearAllData()
                        }
                    }

                    list?.let {
                        // The adapter count minus one, plus the new picks. Example: itemCount 3
                        // with 4 new users gives 6; with maxCount 5, redundantCount is 1, so only
                        // the first 3 new users are added.
                        val selectedCount = ad.itemCount - 1 + selected.size
                        val redundantCount = selectedCount - field.maxCount
                        if (redundantCount > 0) {//超出限制size进行剪裁
                            // A negative maxCount means no limit, so every pick is added even when
                            // redundantCount is positive.
                            if (field.maxCount >= 0) {
                                val redundantList = selected.subList(0, selected.size - redundantCount)
                                ad.addSomeUsers(redundantList)
                            } else {
                                ad.addSomeUsers(selected)
                            }
                            ad.notifyDataSetChanged()
                        } else {
                            ad.addSomeUsers(selected)
                        }
                    }
                }
            }
        }
    }

    override fun currentUploadPresenter(): AttachmentUploader? {
        return uploadPresenter
    }

    override fun getCurrentWorkflow(): BaseWorkflow {
        return mWorkflow
    }

    override fun updateCurrentUploadPresenter(up: AttachmentUploader) {
        this.uploadPresenter = up
    }

    /**
     * Reads every field's widget into the value maps. With isReallySubmit true, it stops at the
     * first field that fails, in field-map order, marks that field and returns false. With false,
     * it only collects values and never fails on content.
     */
    override fun checkBaseFieldsBeforeSubmit(isReallySubmit: Boolean): Boolean {
        // Clearing first ensures that values from fields emptied since the last pass do not
        // linger.
        inputValues.clear()
        userValues.clear()
        attachValues.clear()
        isSelectedSuoZhang = false
        mWorkflow.fields?.let {
            for (bf in it) {
                when (bf.value) {
                    is SelectField -> {
                        val group = mView.queryViewByBaseField(bf.value)
                        val v = mView.selectViewValue(group, bf.value)
                        if (bf.value.isRequired && (v == null || v.isEmpty()) && isReallySubmit) {
                            mView.hintError(bf.value)
                            return false
                        }
                        if (v != null && v.isNotEmpty()) {
                            inputValues[bf.value] = v
                        }
                        mView.hideHint(group)
                    }
                    is DepartmentField -> {
                        val group = mView.queryViewByBaseField(bf.value)
                        val v1Id = mView.selectViewValue(group, bf.value)
                        if (bf.value.isRequired && (v1Id == null || v1Id.isEmpty()) && isReallySubmit) {
                            mView.hintError(bf.value)
                            return false
                        }
                        // The value stored is the mId of the OrganizationBean tagged on tv_2, not
                        // the string the view returned. submitWorkflow later parses it with
                        // toLong, so it must be numeric.
                        if (v1Id != null) {
                            group?.let { view ->
                                view.findViewById<TextView>(ResourceIds.tv_2)?.let { tv ->
                                    tv.tag?.let { tag ->
                                        inputValues[bf.value] = (tag as OrganizationBean).mId
                                    }
                                }
                            }
                        }
                        mView.hideHint(group)
                    }
                    is DateTimeField -> {
                        var isStart = false
                        var isEnd = false
                        val group = mView.queryViewByBaseField(bf.value)
                        // start and end times live in their own sub-groups of the field's view
                        var timeGroup = group
                        if (bf.value.id == "starttime") {
                            isStart = true
                            timeGroup = group?.findViewById<View>(ResourceIds.rl_start) as ViewGroup
                        } else if (bf.value.id == "endtime") {
                            isEnd = true
                            timeGroup = group?.findViewById<View>(ResourceIds.rl_end) as ViewGroup
                        }

                        val v1 = mView.selectViewValue(timeGroup, bf.value)
                        if (bf.value.isRequired && (v1 == null || v1.isEmpty()) && isReallySubmit) {
                            mView.hintError(bf.value)
                            return false
                        }

                        timeGroup?.let { view ->
                            if (!isStart && !isEnd) {
                                view.findViewById<TextView>(ResourceIds.tv_2)?.let { tv ->
                                    tv.tag?.let { tag ->
                                        if ((tag as Long) > 0) {
                                            inputValues[bf.value] = tag.toString()
                                        }
                                    }
                                }
                            }
                        }
                        // Handles both ends of the range at once. The start comes from rl_start's
                        // tv_2 and the end from rl_end's tv_4, with a missing tag read as 0.
                        // Example: start 1000 and end 1000 fail on a strict pass, and so do two
                        // unset times, since 0 >= 0.
                        if (bf.value.id == "endtime") {
                            val startTimeTV = group?.findViewById<View>(ResourceIds.rl_start)?.findViewById<TextView>(ResourceIds.tv_2)
                            val startTime = (startTimeTV?.tag as Long?) ?: 0L
                            val endTimeTV = group?.findViewById<View>(ResourceIds.rl_end)?.findViewById<TextView>(ResourceIds.tv_4)
                            val endTime = (endTimeTV?.tag as Long?) ?: 0L
                            // The starttime field must be registered for this workflow. The lookup
                            // runs on every pass, strict or not.
                            val startTimeField = WorkflowManager.getInstance().getBaseFieldByWorkflowIdAndFieldId(mWorkflow.id!!, "starttime")!!
                            if (startTime >= endTime && isReallySubmit) {
                                mView.hintStartTimeBiggerThanEndTime(group, startTimeField, bf.value)
                                return false
                            }
                            if (startTime > 0L) {
                                inputValues[startTimeField] = startTime.toString()
                            }
                            if (endTime > 0L) {
                                inputValues[bf.value] = endTime.toString()
                            }
                        }
                        mView.hideHint(group)
                    }
                    is InputField -> {
                        val group = mView.queryViewByBaseField(bf.value)
                        val v2 = mView.selectViewValue(group, bf.value)
                        if (bf.value.isRequired && (v2 == null || v2.isEmpty()) && isReallySubmit) {
                            mView.hintError(bf.value)
                            return false
                        }
                        // The length rule applies only to required fields on a strict pass, and
                        // only when minLen is not negative. Example: minLen 5 with "abc" (length
                        // 3) shows the too-short hint and fails.
                        if (bf.value.isRequired && isReallySubmit && (bf.value as InputField).minLen >= 0 && v2!!.length < (bf.value as InputField).minLen) {
                            mView.hintInputTooShort(group, bf.value.name!!, (bf.value as InputField).minLen)
                            return false
                        }
                        if (v2 != null && v2.isNotEmpty()) {
                            inputValues[bf.value] = v2
                        }
                        mView.hideHint(group)
                    }
                    is TextAreaField -> {
                        val group = mView.queryViewByBaseField(bf.value)
                        val v2 = mView.selectViewValue(group, bf.value)
                        if (bf.value.isRequired && (v2 == null || v2.isEmpty()) && isReallySubmit) {
                            mView.hintError(bf.value)
                            return false
                        }
                        if (bf.value.isRequired && isReallySubmit && (bf.value as TextAreaField).minLen >= 0 && v2!!.length < (bf.value as TextAreaField).minLen) {
                            mView.hintInputTooShort(group, bf.value.name!!, (bf.value as TextAreaField).minLen)
                            return false
                        }
                        if (v2 != null && v2.isNotEmpty()) {
                            inputValues[bf.value] = v2
                        }
                        mView.hideHint(group)
                    }
                    is AttachField -> {
                        val group = mView.queryViewByBaseField(bf.value)
                        // An attachment field with no upload presenter is skipped entirely: it is
                        // neither validated nor collected.
                        val presenter = mView.queryUploadPresenter(group)
                        if (presenter != null) {
                            if (presenter.isUploading && isReallySubmit) {
                                mView.iBaseActivity.showToast(StringResourceIds.attachment_is_uploading_pls_wait)
                                return false
                            }
                            if (bf.value.isRequired && presenter.uploadedTransmissionBean.isEmpty() && isReallySubmit) {
                                mView.hintError(bf.value)
                                return false
                            }
                            if (presenter.uploadedTransmissionBean.isNotEmpty()) {
                                for (ftb in presenter.uploadedTransmissionBean) {
                                    // Any bean without a fileKey counts as a failed upload. The
                                    // toast names that file, and the pass fails.
                                    if (ftb.fileKey.isNullOrEmpty() && isReallySubmit) {
                                        mView.iBaseActivity.showToast(
                                                ResourceUtils.getString(mView.iBaseActivity, StringResourceIds.attachment_is_upload_failed_please_upload_again, ftb.name))
                                        return false
                                    }
                                }
                                attachValues[bf.value] = presenter.uploadedTransmissionBean
                            }
                        }

                    }
                    is UserField -> {
                        val selected = mView.querySelectedUser(bf.value)
                        if (selected == null || selected.isEmpty()) {
                            if (bf.value.isRequired && isReallySubmit) {
                                mView.hintError(bf.value)
                                return false
                            }
                        } else {
                            // Checks that the picked approvers cover the levels required above the
                            // current user's own level61Suo.
                            if (mWorkflow.is61Suo() && (bf.value.id == "approver" || bf.value.id == "approvers")) {
                                // Example: a ROOM_DIRECTOR must pick CHIEF_STAFF, CHARGE_DIRECTOR
                                // and INSTITUTE_DIRECTOR. Any other level, including
                                // CHARGE_DIRECTOR's own, maps to fewer required levels, and
                                // unknown levels require none.
                                val levelList = PrivateInfoManager.instance.level61Suo.let {
                                    when (it) {
                                        "NO_OFFICIAL_POST" -> arrayListOf("ROOM_DIRECTOR", "CHIEF_STAFF", "CHARGE_DIRECTOR")
                                        "ROOM_DIRECTOR" -> arrayListOf("CHIEF_STAFF", "CHARGE_DIRECTOR", "INSTITUTE_DIRECTOR")
                                        "CHIEF_STAFF" -> arrayListOf("CHARGE_DIRECTOR", "INSTITUTE_DIRECTOR")
                                        "CHARGE_DIRECTOR" -> arrayListOf("INSTITUTE_DIRECTOR")
                                        else -> arrayListOf<String>()
                                    }
                                }
                                val selectArray = mutableListOf<String>()
                                selected.forEach {
                                    // Picked users that UserManager cannot resolve add no level,
                                    // so they cannot satisfy a requirement.
                                    val selectedUserInfo = UserManager.getInstance().getUserInfoByName(it, false, false)
                                    if (selectedUserInfo != null) {
                                        selectArray.add(selectedUserInfo.level61Suo)
                                        if ("INSTITUTE_DIRECTOR" == selectedUserInfo.level61Suo) {
                                            isSelectedSuoZhang = true
                                        }
                                        Log.i("IWorkflowPresenterImpl", "check selected level:${selectedUserInfo.nickName}:${selectedUserInfo.level61Suo}")
                                    }
                                }
                                val leftLevel = mutableListOf<String>()
                                levelList.forEach {
                                    if (!selectArray.contains(it)) {
                                        leftLevel.add(it)
                                    }
                                }

                                // Only the first missing level, in levelList order, is reported.
                                // Example: a ROOM_DIRECTOR who picked CHIEF_STAFF and
                                // INSTITUTE_DIRECTOR is told to pick a charge director. The toast
                                // goes through EventBus rather than the view.
                                if (leftLevel.size > 0) {
                                    val level = leftLevel[0]
                                    val resId = when {
                                        "NO_OFFICIAL_POST" == level -> null
                                        "ROOM_DIRECTOR" == level -> StringResourceIds.please_select_room_director
                                        "CHIEF_STAFF" == level -> StringResourceIds.please_select_chief_staff
                                        "CHARGE_DIRECTOR" == level -> StringResourceIds.please_select_charge_director
                                        "INSTITUTE_DIRECTOR" == level -> StringResourceIds.please_select_institute_director
                                        else -> null
                                    }
                                    if (resId != null && isReallySubmit) {
                                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(resId))
                                        return false
                                    }
                                }
                            }
                            mView.hideHint(mView.queryViewByBaseField(bf.value))
                            if (selected.isNotEmpty()) {
                                userValues[bf.value] = selected
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * Runs a lenient pass to see whether the user has entered anything. This overwrites the value
     * maps and isSelectedSuoZhang as a side effect.
     */
    override fun checkIsInputSmt(): Boolean {
        checkBaseFieldsBeforeSubmit(false)
        return inputValues.size > 0 || userValues.size > 0 || attachValues.size > 0
    }

    override fun initializeViewByType(type: String) {
        // The id must resolve to a workflow with a non-null name, or the !! below throws before
        // mWorkflow is set.
        val workflow = WorkflowManager.getInstance().getBaseWorkflowById(type)
        Log.i("", "check work-flow:$workflow")
        mView.inflateTitle(workflow?.name!!)
        this.mWorkflow = workflow
        if (!workflow.fields.isNullOrEmpty()) {
            // Widgets are added in the iteration order of the fields map, the same order that
            // validation and submission later walk.
            for (field in workflow.fields) {
                mView.addViewByType(workflow, field.value)
            }
        }
        mView.addSubmitView()
    }

    override fun checkIsPDFFile(path: String): Boolean {
        return "application/pdf" == FileUtil.getMIMEType(path)
    }

    /**
     * The work is lazy: nothing runs until the Flowable is subscribed, and it runs on whatever
     * scheduler the caller picks.
     */
    override fun transferUriToPath(uri: Uri): Flowable<String> {
        return Flowable.just(uri).map {
            var file: File? = null
            // On Android Q and later, the content is copied into the app's external files
            // directory under "<time>_<display name>". Any failure there is caught and logged, and
            // the code falls back to FileUtil.getPath.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    val singleDocumentFile = DocumentFile.fromSingleUri(mView.iBaseActivity.context, it)
                    val fileName: String?
                    val file1 = mView.iBaseActivity.context.getExternalFilesDir(null)
                    val sdCardDir = file1!!.absolutePath
                    val rightTime = TimeUtils.getRightTime()
                    fileName = sdCardDir + "/" + rightTime + "_" + singleDocumentFile!!.name
                    file = File(fileName)
                    Log.i("IWorkflowPresenterImpl", singleDocumentFile.name + "***" + singleDocumentFile.type + "send file from local:***" + file.absolutePath)

                    val input = mView.iBaseActivity.context.contentResolver.openInputStream(it)
                    FileUtil.copyFile(input!!, file.absolutePath)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.i("IWorkflowPresenterImpl", file?.exists().toString() + "send file from local: " + it)
            }

            // Below Q, file is always null, so the result always comes from FileUtil.getPath.
            if (file != null && file.exists()) {
                file.absolutePath
            } else {
                FileUtil.getPath(AppContextHolder.get(), it)
            }
        }
    }

    /**
     * Opens PDFPreviewActivity to place signature areas. It returns early on x86 or when the
     * workflow has no "approvers" field.
     */
    override fun startPreviewPDFWithAlmeTix(b: TransmissionBean) {
        if (AKApplication.isX86()) {
            mView.iBaseActivity.showToast("this feature is not supported on x86 platform")
            return
        }
        val bf = mWorkflow.fields?.get("approvers")
        if (null == bf) {
            Log.w("IWorkflowPresenterImpl", "illegal bf")
            return
        }
        // The users currently shown in the approvers picker are passed along. The extra is left
        // out when that widget or adapter is missing.
        val userList = getUserFieldAdapterByBaseField(bf)?.mList
        with(Intent(Intent.ACTION_VIEW, b.localUri)) {
            setClassName(mView.iBaseActivity.context, PDFPreviewActivity::class.java.canonicalName)
            putExtra("pkg_name_key", AKApplication.getAsimPackageName())
            putExtra("pdf_file_key", b.localPath)
            putExtra("k_g_license_key", AppConfigManager.getInstance().almeTixLicenseInfo)
            putExtra("server_info_key", AppConfigManager.getInstance().getServer().severData)
            userList?.let {
                putExtra("users_key", ArrayList(it))
            }
            putExtra("aim_user", UserManager.getInstance().userMe)
            pickedAreaJson?.let {
                putExtra("picked_area_info_array_key", it)
            }
            putExtra("purpose", "add_signature_area")
            // The activity is started from a plain Context, which requires the new-task flag when
            // that context is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mView.iBaseActivity.context.startActivity(this)
        }
    }

    override fun removeSignatureAreaForUser(name: String) {
        //if user is removed from callender , we remove his signatory area
        var araeRemove: JSONObject? = null
        // forEach keeps overwriting the match, so each call removes only the last area whose
        // "username" equals name. Nothing happens if no area data has been received.
        pickedAreaArray?.forEach {
            val ao = it as JSONObject
            if (ao["username"] == name) {
                araeRemove = ao
            }
        }
        if (araeRemove != null) {
            pickedAreaArray?.remove(araeRemove)
            Log.w("IWorkflowPresenterImpl", "we remove area for user:$name")
            pickedAreaJson = pickedAreaArray?.toJSONString()
        }
    }

    @SuppressLint("CheckResult")
    override fun submitWorkflow(approvalType: String) {
        if (!NetworkUtils.isNetWorkAvailable()) {
            Log.w("IWorkflowPresenterImpl", "xmpp is uneffective")
            return
        }
        if (checkBaseFieldsBeforeSubmit(true)) {
            // The payload is keyed by field id. Fields with no collected value are left out,
            // except single-user fields.
            val jo = JSONObject()
            mWorkflow.fields?.let {
                for (bf in it) {
                    if (bf.value is SelectField) {
                        val value = inputValues[bf.value]
                        if (!TextUtils.isEmpty(value)) {
                            jo[bf.value.id] = value
                        }
                    } else if (bf.value is DateTimeField || bf.value is DepartmentField) {
                        //long type
                        val value = inputValues[bf.value]
                        if (!TextUtils.isEmpty(value)) {
                            jo[bf.value.id] = value!!.toLong()
                        }
                    } else if (bf.value is InputField) {
                        val value = inputValues[bf.value]
                        if (!TextUtils.isEmpty(value)) {
                            jo[bf.value.id] = value
                        }
                    } else if (bf.value is TextAreaField) {
                        val value = inputValues[bf.value]
                        if (!TextUtils.isEmpty(value)) {
                            jo[bf.value.id] = value
                        }
                    } else if (bf.value is AttachField) {
                        // Attachments always go under the fixed key "attachments", not the field
                        // id. A multiple field sends an array of name/filekey/size objects, with
                        // thumbkey included when present.
                        if ((bf.value as AttachField).isMultiple) {
                            val assembly = JSONArray()
                            val tbs = attachValues[bf.value]
                            tbs?.forEach { tb ->
                                JSONObject().apply {
                                    put("name", tb.name)
                                    put("filekey", tb.fileKey)
                                    if (!tb.thumbKey.isNullOrEmpty()) {
                                        put("thumbkey", tb.thumbKey)
                                    }
                                    put("size", tb.fileSize)
                                    assembly.add(this)
                                }
                            }

                            if (assembly.isNotEmpty()) {
                                jo["attachments"] = assembly
                            }
                        } else {
                            val assembly = JSONObject()
                            if (attachValues.containsKey(bf.value) && attachValues[bf.value] != null && attachValues[bf.value]!![0] != null) {
                                assembly.put("name", attachValues[bf.value]!![0].name)
                                assembly.put("filekey", attachValues[bf.value]!![0].fileKey)
                                if (!attachValues[bf.value]!![0].thumbKey.isNullOrEmpty()) {
                                    assembly.put("thumbkey", attachValues[bf.value]!![0].thumbKey)
                                }
                                assembly.put("size", attachValues[bf.value]!![0].fileSize)
                                jo["attachments"] = assembly
                            }
                        }
                    } else if (bf.value is UserField) {
                        if ((bf.value as UserField).isMultiple) {
                            val assembly = JSONArray().apply {
                                userValues[bf.value]?.forEach {
                                    add(it)
                                }
                            }
                            if (assembly.isNotEmpty()) {
                                jo[bf.value.id] = assembly
                            }
                        } else {
                            // Sends the first picked name, or null when nothing was picked for
                            // this field.
                            jo[bf.value.id] = userValues[bf.value]?.get(0)
                        }
                    }
                }
            }
            val xiwei = jo.get("xiwei")

            Log.i("IWorkflowPresenterImpl", "check 否 is equal xiwei data:${"否" == xiwei}")
            // The extra approval lookup runs only when "xiwei" is "否" and no INSTITUTE_DIRECTOR
            // was picked. isSelectedSuoZhang is recomputed on every validation pass.
            val isCommon = "否" == xiwei && !isSelectedSuoZhang
            var observable = Observable.just("")
            // In the common case, the approval chain of the last picked approver is queried, and
            // the first name returned becomes an extra approver. "approvers" must then be a
            // multiple UserField with at least one pick, or the cast and index throw.
            if (isCommon) {
                val appr = jo.get("approvers")
                observable = UserManager.getInstance().queryApprovalList((appr as JSONArray)[appr.size - 1] as String).map { list ->
                    if (list.isNotEmpty()) {
                        list[0].name
                    } else {
                        ""
                    }
                }
            }

            // Document-approval-with-signature workflows carry the signature areas as raw JSON
            // text.
            if (mWorkflow.isDocApprovalAndSignature()) {
                jo["signatorys"] = pickedAreaJson
            }
            mView.iBaseActivity.showPGDialog(StringResourceIds.please_wait)
            // When not in the common case, the source emits "", so nothing is appended. In the
            // common case, an empty lookup result throws AKStrException, which ends in the error
            // branch with a submit_failed toast.
            observable.flatMap {
                if (it.isNotEmpty()) {
                    val jsonArray = jo.get("approvers") as JSONArray
                    jsonArray.add(it)
                } else {
                    if (isCommon) {
                        throw AKStrException("需要添加所长")
                    }
                }
                WorkflowManager.getInstance().createWorkflow(mWorkflow.id!!, jo.toJSONString(), approvalType)
            }.map {
                // On success, each attachment list is registered under the new workflowId, before
                // the result reaches the main thread.
                if (it.returnCode == 0) {
                    for (m in attachValues) {
                        MessageManager.addVoteOrReviewAttachPathList(it.workflowId, m.value)
                    }
                } else {
                    Log.w("", "return code is not null:" + it.returnCode + ",des:" + it.description)
                }
                it
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                mView.iBaseActivity.dismissPGDialog()
                if (it.returnCode == 0) {
                    mView.iBaseActivity.showToast(StringResourceIds.submit_success)
                    if (!TextUtils.isEmpty(it.workflowId))
                        mView.toDetailsActivity(it.workflowId)

                    mView.reallyWantToFinish()
                } else {
                    mView.iBaseActivity.showToast(it.description)
                }
            }, {
                mView.iBaseActivity.showToast(StringResourceIds.submit_failed)
                mView.iBaseActivity.dismissPGDialog()
                AkeyChatUtils.logException(it)
            })
        }
    }

    companion object
}
