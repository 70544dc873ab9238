/*
 * Keeps an in-memory map of workflow definitions keyed by id, filled from a locally stored JSON
 * snapshot and refreshed from the server, and sends approval operations and workflow creation
 * requests. initWorkflowData is the guarded entry point: it sets initializing and calls
 * loadWorkflowData, which reads the snapshot once per instance, then either marks success at once
 * or requests new data with localMd5 so the server can report whether it has changed.
 * applyWorkflowData replaces the map and the stored snapshot when it has. The flags, localMd5 and
 * the map are shared by these steps.
 */
package im.sdk.manager

import android.annotation.SuppressLint
import android.content.Context
import app.im.DrawableResources2
import app.im.StringResourceIds
import ak.im.module.AKExternalApp
import ak.im.module.AKWorkspaceApplicationCategory
import ak.im.module.BaseField
import ak.im.module.BaseWorkflow
import ak.im.module.WorkflowCreateResult
import ak.im.module.WorkflowData
import ak.im.ui.activity.IBaseActivity
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import api.ApiClientFactory
import app.config.GsonHolder
import app.event.RefreshApprovalStatusEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class WorkflowManager private constructor() {
    /**
     * True until the first loadWorkflowData reads the stored snapshot; after that the map changes
     * only through server data.
     */
    private var needsCacheLoad = true
    /**
     * Set by a local-only load or by a server answer with returnCode 0.
     */
    var loadSuccess = false
    /**
     * Cleared on a local-only load, on an exception thrown during initWorkflowData and in
     * printLoadError.
     */
    var initializing = false
    /**
     * Insertion order follows the order of workflowList.
     */
    private val workflows = LinkedHashMap<String, BaseWorkflow>()
    /**
     * Sent to the server so it can answer that nothing changed; stays empty when no snapshot is
     * stored.
     */
    var localMd5 = ""

    /**
     * Builds one category holding three local apps in fixed order, approved by me, launched by me
     * and cc to me, with sort values 1, 2 and 3, laid out three per row through defaultColumn.
     */
    fun approvalManageList(context: Context): ArrayList<AKWorkspaceApplicationCategory> {
        val appCategory = ArrayList<AKWorkspaceApplicationCategory>()
        val packageInfo = AKWorkspaceApplicationCategory(1,
                ResourceUtils.getString(context, StringResourceIds.approval_manage), 0)
        val waitForApproval = AKExternalApp("ID_APPROVED_BY_ME", 1,
                ResourceUtils.getString(context, StringResourceIds.approved_by_me), "", "", "", "", 1)
        waitForApproval.isLocalApp = true
        waitForApproval.iconRes = DrawableResources2.ic_approval
        packageInfo.apps.add(waitForApproval)

        val launchedByMe = AKExternalApp("ID_LAUNCHED_BY_ME", 1,
                ResourceUtils.getString(context, StringResourceIds.launched_by_me), "", "", "", "", 2)
        launchedByMe.isLocalApp = true
        launchedByMe.iconRes = DrawableResources2.ic_lauched_approval
        packageInfo.apps.add(launchedByMe)

        val waitForCopy = AKExternalApp("ID_CC_TO_ME", 1,
                ResourceUtils.getString(context, StringResourceIds.cc_me), "", "", "", "", 3)
        waitForCopy.isLocalApp = true
        waitForCopy.iconRes = DrawableResources2.ic_cc_to_me
        packageInfo.apps.add(waitForCopy)

        packageInfo.defaultColumn = 3
        appCategory.add(packageInfo)
        return appCategory

    }

    fun initWorkflowData(context: Context) {
        // A call loads unless a load is running or one has already succeeded; after a failed
        // load a later call tries again.
        if (!loadSuccess && !initializing) {
            initializing = true
            try {
                // The server request is asynchronous, so this catch only covers synchronous
                // failures such as unparsable snapshot JSON or a workflow without an id; network
                // errors go to printLoadError.
                loadWorkflowData(context, true)
            } catch (e: Exception) {
                Log.e("WorkflowManager", "loadWorkflowData exception")
                initializing = false
                AkeyChatUtils.logException(e)
            }
        } else {
            Log.w("WorkflowManager", "init success,or initializing do not init it $initializing")
        }
    }

    fun getBaseWorkflowById(tid: String): BaseWorkflow? = workflows[tid]


    /**
     * @param context Context
     * @param needLoadFromServer if need load from server or just use local data
     */
    @SuppressLint("CheckResult")
    fun loadWorkflowData(context: Context, needLoadFromServer: Boolean) {
        val url = AppConfigManager.getInstance().baseURL
        val isNeedVerifyCertificate = AkeyChatUtils.isNeedVerifyCertificate(url)
        // The map is cleared before parsing so entries from earlier are not mixed with the
        // snapshot; with nothing stored the map stays empty and localMd5 keeps its value.
        if (needsCacheLoad) {
            val simpleData = AppConfigManager.getInstance().getSimpleData(arrayListOf("355c8e76849fcbd9"))
            val gson = GsonHolder.akGson()
            workflows.clear()
            if (simpleData != null && simpleData.isNotEmpty()) {
                val data = gson.fromJson(simpleData[0] as String, WorkflowData::class.java)
                localMd5 = data.resultMd5 ?: ""
                data.workflowList?.forEach {
                    // Every workflow must have a non-null id, otherwise this throws a
                    // NullPointerException.
                    workflows[it.id!!] = it
                }
            }
            needsCacheLoad = false
        }
        // The local-only path marks success at once, even when the map is empty.
        if (!needLoadFromServer) {
            Log.w("WorkflowManager", "just load it from ram")
            initializing = false
            loadSuccess = true
        } else {
            // No subscribeOn is set here, so the thread depends on the API client; map runs
            // applyWorkflowData before the subscriber sees the data.
            ApiClientFactory(url, true,
                    isNeedVerifyCertificate).akapi.getNewWorkflowData(localMd5)
                    .map {
                        applyWorkflowData(it)
                    }
                    .subscribe({
                        onWorkflowLoaded(it)
                    }, {
                        printLoadError(it)
                    })

        }
    }

    /**
     * Changed data with returnCode 0 replaces the map, updates localMd5 when given and stores
     * jsonData as the new snapshot; unchanged data with returnCode 0 only marks success; any other
     * returnCode changes nothing, so loadSuccess keeps its value.
     */
    private fun applyWorkflowData(data: WorkflowData): WorkflowData {
        if (!data.isSame && data.returnCode == 0) {
            workflows.clear()

            data.resultMd5?.apply {
                localMd5 = this
            }
            AppConfigManager.getInstance().updateSimpleData("355c8e76849fcbd9", data.jsonData)
            data.workflowList?.forEach {
                workflows[it.id!!] = it
            }
            loadSuccess = true
        } else if (data.returnCode == 0) {
            loadSuccess = true
        }
        return data
    }

    /**
     * Returns null when either the workflow or the field is unknown.
     */
    fun getBaseFieldByWorkflowIdAndFieldId(workflowId: String, fieldId: String): BaseField? {
        return getBaseWorkflowById(workflowId)?.fields?.get(fieldId)
    }

    /**
     * Shows a progress dialog, posts workflowid and operate, and handles the reply on the main
     * thread. returnCode 0 posts RefreshApprovalStatusEvent with the same id and closes the
     * activity when shouldArtificial is true; otherwise the server description is shown as a
     * toast. Transport errors show their message instead.
     */
    @SuppressLint("CheckResult")
    fun doOperateForApproval(id: String, operate: String, iBaseActivity: IBaseActivity,
                             shouldArtificial: Boolean) {
        iBaseActivity.showPGDialog(StringResourceIds.waiting)
        val url = AppConfigManager.getInstance().baseURL
        val isNeedVerifyCertificate = AkeyChatUtils.isNeedVerifyCertificate(url)
        ApiClientFactory(url, true, isNeedVerifyCertificate).akapi.operateForStepByStep(hashMapOf("workflowid" to id, "operate" to operate))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ t ->
                    iBaseActivity.dismissPGDialog()
                    if (t.returnCode == 0) {
                        EventBusHelper.sendEvent(RefreshApprovalStatusEvent(id))
                        if (shouldArtificial) iBaseActivity.activity.finish()
                    } else {
                        iBaseActivity.showToast(t.description)
                    }
                }, {
                    iBaseActivity.dismissPGDialog()
                    iBaseActivity.showToast(it.message)
                })

    }

    /**
     * Returns the request Observable unsubscribed, so the caller chooses the schedulers and
     * handles the result.
     */
    fun createWorkflow(workflowId: String, data: String, approvalType: String): Observable<WorkflowCreateResult> {
        val url = AppConfigManager.getInstance().baseURL
        val isNeedVerifyCertificate = AkeyChatUtils.isNeedVerifyCertificate(url)
        return ApiClientFactory(url, true, isNeedVerifyCertificate).akapi.createWorkflowData(hashMapOf("workflowdefineid" to workflowId, "data" to data, "approvetype" to approvalType))
    }

    private fun onWorkflowLoaded(result: WorkflowData) {

    }

    private fun printLoadError(it: Throwable) {
        it.printStackTrace()
        // Clears initializing so that this attempt no longer blocks initWorkflowData.
        initializing = false
    }

    companion object {
        /**
         * The holder object builds the instance on first access and lazy caches it, so every
         * getInstance call returns the same object.
         */
        private val instanceLazy = lazy {
            SingletonHolder.INSTANCE
        }

        fun getInstance() = instanceLazy.value
    }

    private object SingletonHolder {
        val INSTANCE = WorkflowManager()
    }
}
