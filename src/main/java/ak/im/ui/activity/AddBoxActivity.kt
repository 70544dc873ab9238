/*
 * Shows the user's linked servers together with pending and recorded requests in one RecyclerView
 * backed by datas. initData rebuilds datas from AppConfigManager.friendServers, then calls
 * requestOtherBoxInfo. That call's callback, on success or failure, chains into getRecordInfo,
 * which merges the request rows gathered in tempList into datas at index 1. Tapping search
 * snapshots datas into forSearchList, and searchLocal filters that snapshot as the text changes;
 * back leaves search mode by calling initData again. Resuming the screen clears the server-side
 * connect request count, and any EventMessage on the bus triggers a full reload.
 */
package ak.im.ui.activity

import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.ColorRes2
import app.im.StringResourceIds
import ak.im.module.ServerInfo
import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import ak.retrofit.BoxTalkManagerAPI
import app.adapter.OtherBoxAdapter
import app.event.EventMessage
import event.ConnectReqCountEvent
import app.ui.util.gone
import app.ui.util.visible
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 好友用户信息配置
 */

class AddBoxActivity : SwipeBackActivity() {
    companion object {
        val TAG = "AddBoxActivity"
    }

    /**
     * These view fields stay null until initRootView assigns them, so initRootView must run before
     * initData or initView touch them.
     */
    var back: TextView? = null
    var content_list: RecyclerView? = null
    var no_result: TextView? = null
    var search: ImageView? = null
    var search_input: EditText? = null
    var title_hint: TextView? = null

    /**
     * Rows shown by the adapter. Index 0 is always the placeholder row that initData adds, which
     * is why getRecordInfo inserts at index 1 and searchLocal drops infoType 2 entries.
     */
    var datas = arrayListOf<ServerInfo>()
    var adapter: OtherBoxAdapter? = null

    /**
     * Collects the request section (a header row plus items) across requestOtherBoxInfo and
     * getRecordInfo before it is merged into datas. Only initData clears it.
     */
    var tempList = arrayListOf<ServerInfo>()
    /**
     * Copy of datas taken when search opens. searchLocal filters this copy while datas itself is
     * emptied and refilled.
     */
    var forSearchList = arrayListOf<ServerInfo>()

    @SuppressLint("CheckResult")
    fun clearReqCount() {
        Log.i(TAG, "last_connect_req_count is "+AppConfigManager.lastConnectReqCount)
        if(AppConfigManager.lastConnectReqCount!=0) {
            AkeyChatUtils.baseApi(true).create(BoxTalkManagerAPI::class.java)
                    .clearReq("all")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.returnCode != 0)
                            Log.i(TAG, "response is ${it.description}")
                        else {
                            AppConfigManager.lastConnectReqCount = 0
                            EventBusHelper.sendEvent(ConnectReqCountEvent(0))
                        }
                    }, {
                        Log.i(TAG, "clearReqCount failed ,reason is ${it.message}")
                    })
        }
    }

    /**
     * Asks for confirmation first; only the confirm button sends the delete request with "all". On
     * success it empties friendServers locally and rebuilds the list through initData. The
     * progress dialog is dismissed on every outcome.
     */
    fun deleteAll() {
        iBaseActivity.showAlertDialog(
                ResourceUtils.getString(context, StringResourceIds.box_content_47),
                ResourceUtils.getString(context, StringResourceIds.box_content_48),
                ResourceUtils.getString(context, StringResourceIds.relieve),
                ResourceUtils.getString(context, StringResourceIds.cancel),
                ColorRes2.cancel_read,
                ColorRes2.blue_3c,
                View.OnClickListener {
                    iBaseActivity.dismissAlertDialog()
                    iBaseActivity.showPGDialog(ResourceUtils.getString(context, StringResourceIds.waiting))
                    AkeyChatUtils.boxtalkBaseApi().create(BoxTalkManagerAPI::class.java)
                            .deleteOtherBox(AppConfigManager.getInstance().accessToken, "all")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                iBaseActivity.dismissPGDialog()
                                if (it.returnCode == 0) {
                                    iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.delete_success))
                                    AppConfigManager.getInstance().friendServers.clear()
                                    initData()
                                } else {
                                    iBaseActivity.showToast(it.description)
                                    Log.i(DealAddBoxActivity.TAG, "deleteAllBox failed,reason is ${it.description},code is ${it.returnCode}")
                                }
                            }, {
                                iBaseActivity.dismissPGDialog()
                                iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.delete_failed))
                                it.printStackTrace()
                                Log.i(DealAddBoxActivity.TAG, "deleteAllBox failed ,reason is ${it.message}")
                            })
                },
                View.OnClickListener {
                    iBaseActivity.dismissAlertDialog()
                })
    }

    /**
     * Runs only from initData's request callbacks, so it dismisses the progress dialog that
     * initData showed, on both paths. Record items are appended to tempList, and the section
     * header is added only if requestOtherBoxInfo did not already add one.
     */
    fun getRecordInfo() {
        AkeyChatUtils.baseApi(true).create(BoxTalkManagerAPI::class.java)
                .getRecordInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    iBaseActivity.dismissPGDialog()
                    if (it.returnCode != 0) {
                        Log.i(DealAddBoxActivity.TAG, "agreeOrRefuse failed,reason is ${it.description},code is ${it.returnCode}")
                    } else {
                        if (tempList.size == 0 && it.list.size > 0) {
                            tempList.add(ServerInfo("", ResourceUtils.getString(context, StringResourceIds.box_content_5), false, false, OtherBoxAdapter.DONE, 0,0))
                        }
                        for (i in it.list) {
                            i.layoutType = 0
                            i.infoType = 1
                            tempList.add(i)
                        }
                    }
                        // Runs whatever the returnCode is. The first item after the header gets
                        // layoutType 1 and the last gets 2; a lone item gets 3. For example, a
                        // header plus three items ends up as 0,1,0,2, and a header plus one item
                        // ends up as 0,3.
                        if (tempList.size > 2) {
                            tempList[1].layoutType = 1
                            tempList[tempList.lastIndex].layoutType = 2
                        } else if (tempList.size == 2) {
                            tempList[1].layoutType = 3
                        }
                        // Inserting at index 1 places the request section after the placeholder
                        // and ahead of the friend server section.
                        datas.addAll(1, tempList)
                        adapter?.notifyDataSetChanged()
                }, {
                    iBaseActivity.dismissPGDialog()
                    // On failure, whatever requestOtherBoxInfo already put in tempList is still
                    // marked and shown.
                    if (tempList.size > 2) {
                        tempList[1].layoutType = 1
                        tempList[tempList.lastIndex].layoutType = 2
                    } else if (tempList.size == 2) {
                        tempList[1].layoutType = 3
                    }
                    datas.addAll(1, tempList)
                    adapter?.notifyDataSetChanged()
                    it.printStackTrace()
                    Log.i(DealAddBoxActivity.TAG, "changeBtn failed,reason is ${it.message}")
                })
    }

    /**
     * 初始化数据
     */
    @Synchronized
    fun initData() {
        // Starts from an empty list each time, so repeated calls (events, back from search, after
        // delete) do not duplicate rows.
        datas.clear()
        val instance = AppConfigManager.getInstance()
        datas.add(ServerInfo("", "", false, false, OtherBoxAdapter.DONE, 2, 0))

        // The friend server header is added only when there is at least one server.
        if (instance.friendServers.size > 0)
            datas.add(ServerInfo("", ResourceUtils.getString(context, StringResourceIds.box_content_10), false, false, OtherBoxAdapter.DONE,0,0))
        else {
            falseHasData()
        }
        // The last argument marks each row's position. A single server gets 3; otherwise the first
        // gets 1, the last gets 2 and the rest get 0. For example, three servers give 1,0,2.
        for ((index, value) in instance.friendServers.elements().iterator().withIndex()) {
            datas.add(ServerInfo(value.id, "", value.allowSelfAddFriend, value.allowOtherAddFriend, OtherBoxAdapter.DONE, 1,
                    if (instance.friendServers.size == 1) 3 else { if(index ==0 ) 1 else if(index ==instance.friendServers.size -1 ) 2 else 0 } ))
        }
        // A new adapter is bound on every rebuild, with stable ids enabled before it is attached.
        adapter = OtherBoxAdapter(this, datas)
        adapter!!.setHasStableIds(true)
        content_list?.adapter = adapter
        content_list?.layoutManager = LinearLayoutManager(this@AddBoxActivity)
        // This dialog stays up until getRecordInfo's callback dismisses it.
        iBaseActivity.showPGDialog(ResourceUtils.getString(context, StringResourceIds.waiting))
        // Cleared before the request so rows from a previous load are not merged again.
        tempList.clear()
        AkeyChatUtils.boxtalkBaseApi().create(BoxTalkManagerAPI::class.java)
                .requestOtherBoxInfo(instance.accessToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.returnCode == 0) {
                        // The pending-request map is cleared and refilled, keyed by server_id,
                        // only when returnCode is 0. On other codes the previous map contents
                        // stay.
                        AppConfigManager.getInstance().currentWaitDealServerInfo.clear()
                        if (it.list != null && it.list.size > 0) {
                            tempList.add(ServerInfo("", ResourceUtils.getString(context, StringResourceIds.box_content_5), false, false, OtherBoxAdapter.DONE,0,0))
                            for (i in it.list) {
                                AppConfigManager.getInstance().currentWaitDealServerInfo[i.server_id] = i
                                i.layoutType = 0
                                i.infoType = 1
                                tempList.add(i)
                            }
                        }
                    } else {
                        Log.i(TAG, "it code is ${it.returnCode},description is ${it.description}")
                    }
                    // getRecordInfo is called on both the success and the error path, so the
                    // records are always fetched and tempList is always merged.
                    getRecordInfo()
                }, {
                    falseData()
                    it.printStackTrace()
                    getRecordInfo()
                    Log.i(TAG, "requestOtherBoxInfo failed,reason is ${it.message}")
                })
        // Runs right away, before either response arrives, hiding any "no result" text left over
        // from search.
        no_result.gone()
    }

    fun initRootView() {
        back = findViewById<View>(ResourceIds.back) as TextView
        content_list = findViewById<View>(ResourceIds.content_list) as RecyclerView
        no_result = findViewById<View>(ResourceIds.no_result) as TextView
        search = findViewById<View>(ResourceIds.search) as ImageView
        search_input = findViewById<View>(ResourceIds.search_input) as EditText
        title_hint = findViewById<View>(ResourceIds.title_hint) as TextView
    }

    fun initView() {
        search?.run {
            setOnClickListener {
                // The snapshot is taken before datas is cleared; the new adapter shares the same
                // datas list object that searchLocal later refills.
                forSearchList.clear()
                forSearchList.addAll(datas)
                datas.clear()
                adapter = OtherBoxAdapter(this@AddBoxActivity, datas)
                content_list?.adapter = adapter
                search.gone()
                title_hint.gone()
                search_input.visible()
                // Back is rebound for search mode. Its handler first restores finish() so a second
                // press leaves the screen. Clearing the text fires searchLocal through the
                // watcher, and then initData rebuilds the normal list.
                back?.setOnClickListener {
                    back?.setOnClickListener { finish() }
                    iBaseActivity.closeInput()
                    search_input?.setText("")
                    search_input.gone()
                    title_hint.visible()
                    search.visible()
                    initData()
                }
            }
        }
        search_input?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                searchLocal()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        back?.setOnClickListener { finish() }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature has to come before setContentView, and initRootView before
        // initData, which uses content_list and no_result.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds2.activity_add_server)
        EventBusHelper.register(this)
        initRootView()
        initData()
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: EventMessage) {
        initData()
    }

    override fun onResume() {
        // Runs on every resume, so the request count is cleared each time the screen comes back,
        // and otherBoxNotice is reset.
        super.onResume()
        clearReqCount()
        AppConfigManager.otherBoxNotice = null
    }


    /**
     * Empty text clears datas, so nothing is listed. Otherwise a first pass checks whether any
     * server_id contains the text (case-sensitive). If none does, no_result is shown and datas
     * ends up empty. If some do, a second pass keeps the matches plus rows with an empty server_id
     * (the headers) but drops infoType 2. For example, "ab" over header, "abc" and "xyz" keeps
     * header and "abc".
     */
    fun searchLocal() {
        if (search_input?.text.isNullOrEmpty()) {
            datas.clear()
        } else {
            var list = arrayListOf<ServerInfo>()
            for (i in forSearchList) {
                if (i.server_id.contains(search_input!!.text)) {
                    list.add(i)
                }
            }
            if (list.isEmpty()) {
                no_result.visible()
            } else {
                no_result.gone()
                list = arrayListOf()
                for (i in forSearchList) {
                    if (i.server_id.contains(search_input!!.text) || (i.server_id.isNullOrEmpty())) {
                        if(i.infoType!=2)
                            list.add(i)
                    }
                }
            }
            datas.clear()
            datas.addAll(list)
        }
        adapter?.notifyDataSetChanged()
    }

    fun falseData(){

    }
    fun falseHasData(){

    }

}
