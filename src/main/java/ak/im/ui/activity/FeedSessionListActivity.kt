/*
 * Shows the feedback sessions held by SessionManager, lets the user filter them by phone, id or
 * nickname, and switches automatic AI replies on or off for all of them. The activity keeps one
 * list that is handed to the adapter. init fills it sorted, and both the search watcher and
 * refreshData clear and refill that same list, then notify the adapter. Pull-to-refresh and
 * EventBus events about feedback messages call refreshData, and permission-change events close the
 * screen. The AI switch goes from a popup to setFeedbackAi, which sets the volatile wait flag and
 * sends the request on an IO thread. That thread is held until the IdEvent handler for "all"
 * clears the flag or 30 seconds pass, and only then is the result shown on the main thread.
 */
package ak.im.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.FeedbackSessionAdapter
import app.binding.FeedbackListBinding
import app.event.AiAutoReplyConfigEvent
import app.event.FeedbackMasterChangedEvent
import app.event.ChangeSupportFeedbackEvent
import app.event.ChatMessageChangeEvent
import app.event.ComeEvent
import app.event.IdEvent
import event.RefreshMessageEvent
import app.im.LayoutResourceIds
import app.im.ResourceIds
import app.im.StringResourceIds
import com.asim.protobuf.Akeychat
import ak.im.module.AKSessionBean
import im.sdk.manager.AppConfigManager
import im.sdk.manager.SessionManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync

class FeedSessionListActivity : SlideBaseActivity(){

    companion object {
    }

    /**
     * This is the list handed to the adapter in init. Every rebuild clears and refills this same
     * instance and then calls notifyDataSetChanged.
     */
    var feedbackSession = ArrayList<AKSessionBean>()
    var itemListAdapter: FeedbackSessionAdapter? = null
    private lateinit var binding: FeedbackListBinding

    /**
     * Created on the first showAiPopup call and reused after that. It is dismissed on success, on
     * error, or when the IdEvent for "all" arrives.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Holds the subscription of the latest setFeedbackAi call, which onDestroy disposes.
     */
    var setAiSubscribe: Disposable? = null


    /**
     * Error path of setFeedbackAi, delivered on the main thread: it closes the popup and shows a
     * generic failure toast.
     */
    private fun handleAddUserError(e: Throwable) {
        popupWindow?.dismiss()
        e.printStackTrace()
        iBaseActivity.showToast(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure))
    }

    /**
     * Runs inside map on the IO scheduler, so the spin below holds a background thread, not the
     * UI. It only spins when returnCode is 0. For example, an IdEvent arriving 2 s later ends the
     * loop at about 2 s, and with no event it stops at 30000 ms.
     */
    private fun handleSetAutoReplyResponse(response: Akeychat.SetAutoReplyResponse): Akeychat.OpBaseResult {
        Log.i("FeedSessionListActivity", "setFeedbackAi:$response")
        if (response.result.returnCode == 0) {
            // Block until the reply event clears [wait] or 30 seconds pass
            val startTime = System.currentTimeMillis()
            while (wait) {
                if (System.currentTimeMillis() - startTime >= 30_000) {
                    break
                }
            }
            // Also cleared after a timeout, when the IdEvent never arrived.
            wait = false
        }
        return response.result
    }

    /**
     * On success, the toast text follows the requested mode: feedback_hint_5 for on and
     * feedback_hint_6 for off. Any non-zero code shows the server's description instead.
     */
    private fun handleFeedbackAiResult(feedbackAi: Boolean, result: Akeychat.OpBaseResult) {
        popupWindow?.dismiss()
        if (result.returnCode == 0) {
            iBaseActivity.showToast(if (feedbackAi) StringResourceIds.feedback_hint_5 else StringResourceIds.feedback_hint_6)
        } else {
            iBaseActivity.showToast(result.description)
        }
    }

    /**
     * Inflated only once, so its two click listeners are attached only at that first inflation.
     */
    private var aiPopupView: View?=null

    private fun showAiPopup() {
        if (aiPopupView == null) {
            aiPopupView = layoutInflater.inflate(LayoutResourceIds.item_feedback_ai, null, false).apply {
                findViewById<LinearLayout>(ResourceIds.ai_layout).setOnClickListener { onAiLayoutClick(it) }
                findViewById<LinearLayout>(ResourceIds.normal_layout).setOnClickListener { onNormalLayoutClick(it) }
            }
        }
        // The two check icons reflect the current config, so exactly one of them is visible.
        aiPopupView!!.findViewById<ImageView>(ResourceIds.ai_choose_icon).visibility = if (AppConfigManager.getInstance().isAppSessionListAutoReply) View.VISIBLE else View.GONE
        aiPopupView!!.findViewById<ImageView>(ResourceIds.normal_choose_icon).visibility = if (!AppConfigManager.getInstance().isAppSessionListAutoReply) View.VISIBLE else View.GONE
        if (popupWindow == null) {
            // Created focusable, so the popup takes key input while it is shown.
            popupWindow = PopupWindow(aiPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        }
        popupWindow!!.elevation = 8.0f
        // Placed at the top-end corner of the window, with 16dp and 76dp offsets converted to
        // pixels by dip.
        popupWindow!!.showAtLocation(window.decorView, Gravity.END or Gravity.TOP, dip(16), dip(76))
        popupWindow!!.animationStyle = 0
    }

    private fun onAiLayoutClick(view: View) {
        setFeedbackAi(true)
    }

    private fun onNormalLayoutClick(view: View) {
        setFeedbackAi(false)
    }

    fun init() {
        // When this extra is true, the adapter runs in choose mode, and chooseFinish hands the
        // picked ids back to the caller.
        val choose = intent.getBooleanExtra("com.zc.rxl.ak_share_action", false)
        feedbackSession.addAll(SessionManager.getInstance().feedbackSessionMap.values)
        binding.titleView.text = ResourceUtils.getString(context, StringResourceIds.feedback_list_title, feedbackSession.size)
        binding.back.setOnClickListener { onBackClick(it) }
        if (feedbackSession.size > 1) {
            // The first load is ordered by the inner session timestamp, newest first. Later
            // rebuilds sort by premierTime instead.
            feedbackSession.sortWith(compareByDescending { it.feedbackSession.timestamp })
        }
        itemListAdapter = FeedbackSessionAdapter(this, feedbackSession)
        if (choose) {
            itemListAdapter?.setChoose(true)
        }
        binding.list.adapter = itemListAdapter
        binding.list.layoutManager = LinearLayoutManager(this)

        binding.beepSearch.hint = ResourceUtils.getString(context, StringResourceIds.feedback_list_search_hint) + ResourceUtils.getString(context, StringResourceIds.asimid)
        binding.beepSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every edit rebuilds the list from the full session map rather than narrowing the
            // current results.
            override fun afterTextChanged(editable: Editable?) {
                feedbackSession.clear()
                val trim = binding.beepSearch.text.toString().trim()
                // Input containing * is passed through AkeyChatUtils.replaceAll with the pattern
                // \\* before matching.
                val key = if (trim.contains("*")) {
                    AkeyChatUtils.replaceAll(trim, "\\*")
                } else {
                    trim
                }
                // A key that is empty after trimming restores every session unfiltered.
                if (key.isEmpty()) {
                    feedbackSession.addAll(SessionManager.getInstance().feedbackSessionMap.values)
                } else {
                    for (session in SessionManager.getInstance().feedbackSessionMap.values) {
                        // This local shadows the activity's list inside the loop, so the add below
                        // needs the this@ qualifier to reach the list.
                        val feedbackSession = session.feedbackSession
                        // Matching is a case-insensitive substring test on any of the three
                        // fields. A throw while reading one session is logged and only drops that
                        // session.
                        try {
                            if (feedbackSession.phone.contains(key, ignoreCase = true) ||
                                    feedbackSession.akeyId.contains(key, ignoreCase = true) ||
                                    feedbackSession.nickName.contains(key, ignoreCase = true)) {
                                this@FeedSessionListActivity.feedbackSession.add(session)
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            Log.e("FeedSessionListActivity", "session:$feedbackSession")
                        }

                    }
                }
                // Outside the loop, the name refers to the activity's list again.
                if (feedbackSession.size > 1) {
                    feedbackSession.sortWith(compareByDescending { it.premierTime })
                }
                itemListAdapter?.notifyDataSetChanged()
            }
        })
        binding.mPullRefreshLayout.setRefreshStyle(4)
        binding.mPullRefreshLayout.setOnRefreshListener { onRefreshRequested() }
        binding.aiButton.setOnClickListener { onAiSwitchClick(it) }
        // The icon's selected state mirrors the current auto-reply config. The IdEvent handler
        // updates it again after a change.
        binding.aiImg.isSelected = AppConfigManager.getInstance().isAppSessionListAutoReply
        binding.aiImg.setOnClickListener { onAutoReplyClick(it) }
        binding.aiImg.visibility = if (AppConfigManager.getInstance().showAiAutoReply()) View.VISIBLE else View.GONE
        // The switch button always shares the icon's visibility, here and in the AiAutoReplyConfigEvent
        // handler.
        binding.aiButton.visibility = binding.aiImg.visibility
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before content is set, which happens below at
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so the handlers run only while the
        // activity is alive.
        EventBusHelper.register(this)
        binding = FeedbackListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
        // Disposing keeps a late AI result from reaching its callbacks after the screen is gone.
        setAiSubscribe?.dispose()
    }

    /**
     * Set on the main thread by setFeedbackAi and by the IdEvent handler, and read by the spin
     * loop on the IO thread. Volatile makes those writes visible to that loop.
     */
    @Volatile
    var wait: Boolean = false

    private fun onRefreshRequested() {
        refreshData()
        // The spinner stops at once, and the rebuilt data arrives later from the background work.
        binding.mPullRefreshLayout.setRefreshing(false)
    }

    private fun onAiSwitchClick(view: View) {
        showAiPopup()
    }

    private fun onAutoReplyClick(view: View) {
        showAiPopup()
    }

    fun refreshData() {
        // Runs off the main thread. It polls every 100 ms, at most 100 times (about 10 s), for the
        // list to stop scrolling before rebuilding it. The list update and adapter notification go
        // back to the UI thread.
        doAsync {
            var i = 0
            try {
                // Wait up to 10 seconds for the list to stop scrolling
                while (binding.list.scrollState != RecyclerView.SCROLL_STATE_IDLE && i < 100) {
                    Thread.sleep(100)
                    i++
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // The sessions are copied and sorted off the UI thread, newest premierTime first,
            // before being swapped in.
            val sessions = ArrayList<AKSessionBean>(SessionManager.getInstance().feedbackSessionMap.values)
            if (sessions.size > 1) {
                sessions.sortWith(compareByDescending { it.premierTime })
            }
            // The clear and refill happen together on the UI thread, so the adapter is notified
            // only after the list is whole again.
            runOnUiThread {
                feedbackSession.clear()
                feedbackSession.addAll(sessions)
                notifyAdapterChanged()
            }
        }
    }

    private fun notifyAdapterChanged() {
        itemListAdapter?.notifyDataSetChanged()
    }

    /**
     * Returns the chosen ids to the caller under "aim_user_list" with RESULT_OK, then closes.
     */
    fun chooseFinish(jidList: ArrayList<String>) {
        val i = Intent()
        i.putExtra("aim_user_list", jidList)
        setResult(RESULT_OK, i)
        finish()
    }

    fun setFeedbackAi(feedbackAi: Boolean) {
        // Set before subscribing. If the IdEvent arrives before the spin starts, the loop then
        // exits at once.
        wait = true
        setAiSubscribe = AppConfigManager.getInstance().setFeedbackAi("all", feedbackAi)
                .map<Akeychat.OpBaseResult> { response -> handleSetAutoReplyResponse(response as Akeychat.SetAutoReplyResponse) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { handleFeedbackAiResult(feedbackAi, it)},
                        { throwable -> handleAddUserError(throwable) }
                )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ComeEvent) {
        // Any ComeEvent rebuilds the list, whatever its content.
        refreshData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChatMessageChangeEvent?) {
        Log.debug("FeedSessionListActivity", "RefreshMessageEvent")
        // A null event or message gives a null type. TextUtils.isEmpty treats null as empty, so
        // nothing is refreshed.
        val type = event?.chatMessage?.chatType
        if (!TextUtils.isEmpty(type)) {
            if ("feedback" == type) {
                try {
                    refreshData()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RefreshMessageEvent) {
        Log.debug("FeedSessionListActivity", "RefreshMessageEvent")
        val type = event.chatType
        if (!TextUtils.isEmpty(type)) {
            if ("feedback" == type) {
                try {
                    refreshData()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: FeedbackMasterChangedEvent) {
        Log.i("FeedSessionListActivity", "ChangeFeedbackMasterEvent")
        // Closes the list as soon as the current user may no longer handle feedback.
        if (!AppConfigManager.getInstance().canDealFeedback()) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChangeSupportFeedbackEvent) {
        Log.i("FeedSessionListActivity", "ChangeSupportFeedbackEvent")
        // Same check as for FeedbackMasterChangedEvent.
        if (!AppConfigManager.getInstance().canDealFeedback()) {
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: IdEvent) {
        Log.i("FeedSessionListActivity", "RefreshFeedbackAiReplyEvent " + event.id)
        // Only the "all" id matches the request that setFeedbackAi sends, and other ids are
        // ignored. Clearing wait releases the spin in handleSetAutoReplyResponse.
        if (event.id != "all") {
            return
        }
        wait = false

        binding.aiImg.isSelected = AppConfigManager.getInstance().isAppSessionListAutoReply
        popupWindow?.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: AiAutoReplyConfigEvent) {
        // Same visibility rule as in init, applied again when the auto-reply config changes.
        binding.aiImg.visibility = if (AppConfigManager.getInstance().showAiAutoReply()) View.VISIBLE else View.GONE
        binding.aiButton.visibility = binding.aiImg.visibility
    }
}
