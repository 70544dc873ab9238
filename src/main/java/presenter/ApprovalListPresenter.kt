/*
 * Loads a paged list of approval workflows into a view: loadApprovals fetches the first page with
 * no cursor, and loadNextPage fetches later pages using the id of the last workflow received. Each
 * request runs on the io scheduler, passes through fetchUnknownUsers, and is delivered on the main
 * thread. The loading flag keeps requests from overlapping, totalCount and loadedCount decide when
 * notifyLoadComplete runs, and lastWorkflowId carries the cursor from one response to the next.
 * The view gets status 1 while a request runs, -1 when more pages remain and 2 once everything is
 * loaded.
 */
package presenter

import ak.im.module.ApprovalListBean
import ak.im.module.User
import im.sdk.manager.AppConfigManager
import im.sdk.manager.ListSizeHolder
import im.sdk.manager.UserManager
import im.sdk.manager.WorkflowManager
import app.im.ui.view.ApprovalListView
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import api.ApiClientFactory
import api.ApiResponse
import api.BaseObserver
import com.google.gson.internal.LinkedTreeMap
import app.event.ApprovalCountEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.contract.ApprovalListPresenter as IApprovalListPresenter

/**
 * mType is sent with every list request, and the value "processing" also publishes the total count
 * through ListSizeHolder and an ApprovalCountEvent.
 */
class ApprovalListPresenter(private val mView: ApprovalListView, var mType: String?) : IApprovalListPresenter {
    /**
     * totalCount is the server's count from the latest response, and loadedCount is how many items
     * the view holds; with a count of 25 and pageSize 10, loadedCount goes 10, 20, 25 and the
     * third page triggers completion.
     */
    private var totalCount: Long = 0
    private var loadedCount: Long = 0
    private var loading = false
    private var loadComplete = false
    /**
     * mObserver is replaced on every request and is only read right after it is assigned.
     */
    private lateinit var mObserver: Observable<ApprovalListBean>
    /**
     * lastWorkflowId is the paging cursor; if a response has an empty list, the previous cursor is
     * kept.
     */
    private var lastWorkflowId: String? = null
    private val pageSize: Int = 10
    private val baseUrl = AppConfigManager.getInstance().baseURL
    private val apiClient = ApiClientFactory(
            baseUrl,
            true,
            AkeyChatUtils.isNeedVerifyCertificate(baseUrl)
    )
    /**
     * disposables collects the subscription of each list request from both load methods so that
     * destroy can cancel them.
     */
    private val disposables = CompositeDisposable()

    override fun cancelQuery() {
    }

    override fun destroy() {
        // clear disposes the held subscriptions, but the container can still accept later
        // requests.
        disposables.clear()
        // Once a request is disposed, onComplete and onError no longer arrive, so the flag is
        // reset here or the next load would be refused.
        loading = false
    }

    /**
     * fetchUnknownUsers runs on the io thread inside map and returns its input unchanged; the
     * stranger lookup it starts is not awaited, so the list can reach the view before those users
     * are in memory.
     */
    private fun fetchUnknownUsers(retrieve: ApprovalListBean?) : ApprovalListBean? {
        // A null response, a nonzero returnCode or an empty list skips all lookups.
        if(retrieve == null || retrieve.returnCode != 0 || retrieve.workflowlist.size == 0){
            return retrieve
        }

        val succList = retrieve.workflowlist
        val userManager = UserManager.getInstance()
        val strangerUsers = ArrayList<String>()

        succList.forEach{
            if(userManager.getUserInfoByName(it.author,false, false) == null){
                strangerUsers.add(it.author)
            }
            // An entry without data still has its author checked, but its field scan is skipped.
            it.data ?: return@forEach

            val fieldValues = it.data as LinkedTreeMap<*,*>
            val workflowId = it.workflowdefineid
            for(key in fieldValues.keys){
                val value = fieldValues[key].toString()
                // The field's type is looked up by workflow definition id and field key; an
                // unknown field gives "" and is never treated as a user.
                val fieldType = WorkflowManager.getInstance().getBaseFieldByWorkflowIdAndFieldId(workflowId,key as String)?.type?:""
                if(fieldType == "user" && !UserManager.getInstance().isMyFriend(value)){
                    strangerUsers.add(value)
                }
            }
        }

        if(strangerUsers.size > 0){
            val userObser = UserManager.getInstance().queryStrangerUser(strangerUsers)
            val table = { userlist : List<User> ->
                userlist.forEach {
                    UserManager.getInstance().addOneStrangerIntoRam(it)
                }
                Unit
            }
            // A failed lookup is only printed, and the list still goes through.
            userObser.subscribe(table, { e: Throwable -> e.printStackTrace() })
        }
        return retrieve
    }

    override fun loadApprovals(needLoading: Boolean) {
        // Blocks overlapping loads; the flag is cleared in onComplete, onError or destroy().
        if (loading) {
            Log.w("ApprovalListFragmentPresenterImpl", "loading address book")
            return
        }
        loading = true
        // Clearing loadComplete lets a refresh page again after an earlier load reached the end.
        loadComplete = false
        mView.setLoadStatus(1)
        // A null cursor requests the first page.
        mObserver = apiClient.akapi.getApprovalList(mType,null, pageSize, true)
        mObserver.subscribeOn(Schedulers.io())
            .map(this::fetchUnknownUsers)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseObserver(mView.iBaseActivity,needLoading) {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposables.add(d)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    e.printStackTrace()
                    loading = false
                    Log.w("ApprovalListFragmentPresenterImpl","ApprovalListFragment list load error")
                }

                override fun onHandleSuccess(res: ApiResponse) {
                    handleResult(res as ApprovalListBean)
                }

                override fun onComplete() {
                    loading = false
                }

                private fun handleResult(t: ApprovalListBean) {
                    totalCount = t.count.toLong()
                    if(mType == "processing"){
                        ListSizeHolder.instance.listSize = totalCount
                        EventBusHelper.sendEvent(ApprovalCountEvent())
                    }
                    // The first page replaces the count instead of adding to it, because
                    // initAdapter replaces the view's data.
                    loadedCount = t.workflowlist.size.toLong()
                    if (t.workflowlist.size > 0) {
                        lastWorkflowId = t.workflowlist[t.workflowlist.size - 1].workflowid
                    }
                    mView.initAdapter(t.workflowlist)

                    // An exact match ends paging; for example, a count of 7 with 7 items sets
                    // status 2, while 25 with 10 sets -1.
                    if (totalCount == loadedCount) {
                        notifyLoadComplete()
                    } else {
                        mView.setLoadStatus(-1)
                    }
                }
            })
    }

    override fun loadNextPage() {
        Log.i("ApprovalListFragmentPresenterImpl", "total count is:$totalCount" + ",current size:" + loadedCount)
        // Before any load both counts are 0, so calling this first marks the list complete.
        if (totalCount <= loadedCount || loadComplete) {
            Log.w("ApprovalListFragmentPresenterImpl", "load all articles do not need load more")
            //no more data
            notifyLoadComplete()
        } else {
            if (loading) {
                Log.w("ApprovalListFragmentPresenterImpl", "loading next page articles")
                return
            }
            notifyLoading()
            mObserver = apiClient.akapi.getApprovalList(mType,lastWorkflowId, pageSize, true)
            mObserver.subscribeOn(Schedulers.io())
                .map(this::fetchUnknownUsers)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        disposables.add(d)
                    }

                    override fun onHandleSuccess(res: ApiResponse) {
                        handleResult(res as ApprovalListBean)
                    }

                    override fun onComplete() {
                        loading = false
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        e.printStackTrace()
                        loading = false
                    }

                    private fun handleResult(t: ApprovalListBean) {
                        totalCount = t.count.toLong()
                        // Later pages add to the running count and compare with >=, so 20 + 10
                        // against a count of 25 also completes.
                        loadedCount += t.workflowlist.size
                        if (t.workflowlist.size > 0) {
                            lastWorkflowId = t.workflowlist[t.workflowlist.size - 1].workflowid
                        }
                        if (loadedCount >= totalCount) {
                            notifyLoadComplete()
                        } else {
                            mView.setLoadStatus(-1)
                        }
                        // The status is set before the new items are appended.
                        mView.addData(t.workflowlist)
                    }
                })
        }
    }

    override fun notifyLoadComplete() {
        // Once set, this blocks loadNextPage until loadApprovals clears it.
        loadComplete = true
        mView.setLoadStatus(2)
    }

    override fun notifyLoading() {
        loading = true
        mView.setLoadStatus(1)
    }

    companion object
}
