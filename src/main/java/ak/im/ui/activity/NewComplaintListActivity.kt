/*
 * Shows a paged list of complaints about one user or group and lets the user select several and
 * withdraw them together. onCreate builds the view, registers for EventBus events, then calls
 * initView and initData in that order, so the adapter already exists when initData starts the
 * first queryData. queryData works on a background thread. It makes sure an AES complaint key is
 * cached, fetches one page, decrypts each item's content and hands the new beans to the UI thread,
 * where dataList is replaced or extended. In bulk mode chosenSet holds the selected beans, and the
 * adapter's showCheck flag switches checkboxes on and off. EventBus events either reload the first
 * page or clear the update flag on matching items.
 */
package ak.im.ui.activity

import app.adapter.NewComplaintListAdapter
import app.im.ColorRes2
import app.im.StringResourceIds
import ak.im.module.ChatMessage
import ak.im.module.NewComplaintBean
import im.sdk.manager.AppConfigManager
import im.sdk.manager.ConnectionManager
import im.sdk.manager.GroupManager
import im.sdk.manager.MessageManager
import im.sdk.manager.UserManager
import app.im.ui.view.RecyclerViewItemDecoration
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import im.utils.TimeUtils
import app.smack.ComplainKeyIq
import app.smack.QueryNewComplaintIQ
import android.os.Bundle
import android.util.Base64
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.smack.Base64Codec
import com.asim.protobuf.Akeychat
import crypto.AesCipherUtil
import app.binding.NewComplaintListBinding
import app.event.ComplainEvent
import app.event.IdListHolder
import app.event.ToastEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import app.ui.util.ViewUtils

class NewComplaintListActivity : SwipeBackActivity() {
    private lateinit var binding: NewComplaintListBinding

    /**
     * Built in initView around dataList itself, so queryData changes dataList in place and then
     * notifies this adapter.
     */
    var newComplaintListAdapter: NewComplaintListAdapter? = null
    val dataList = ArrayList<NewComplaintBean>()
    /**
     * Query key handed to every queryData call. It comes from the complaint_id extra or from a
     * stored message's notificationBean id.
     */
    var iq = ""
    /**
     * Set after each successful page and true only when that page held exactly 20 items, which
     * lets the scroll listener ask for the next page.
     */
    var canLoadMore = true
    /**
     * The scroll listener sets this before paging and queryData resets it on the UI thread.
     * Pull-to-refresh does not set it.
     */
    var isLoading = false
    /**
     * initData sets username and akeyId before the first query, and queryData copies both into
     * every bean it builds.
     */
    var username = ""
    var target = ""
    var jid = ""
    var akeyId = ""
    /**
     * Beans selected in bulk mode. As a hash set, adding a bean that is already present changes
     * nothing.
     */
    val chosenSet = hashSetOf<NewComplaintBean>()
    /**
     * Orders beans by ascending timestamp. The withdraw handler uses it to take the phone of the
     * earliest selected bean.
     */
    class TimestampComparator : Comparator<NewComplaintBean> {
        override fun compare(a: NewComplaintBean, b: NewComplaintBean): Int = compareValues(a.timestamp, b.timestamp)
    }

    /**
     * Expects bean.isChoose to be toggled already, then syncs the set and the withdraw label. With
     * two beans selected the label reads recalled_num with 2, and with none it falls back to the
     * plain withdraw text.
     */
    fun changeChosenBeans(bean: NewComplaintBean) {
        if (bean.isChoose) {
            chosenSet.add(bean)
        } else {
            chosenSet.remove(bean)
        }
        if (chosenSet.size == 0) {
            binding.recalledView.text = ResourceUtils.getString(context, StringResourceIds.lng_complain_item_withdraw)
        } else {
            binding.recalledView.text = ResourceUtils.getString(context, StringResourceIds.recalled_num, chosenSet.size)
        }
    }

    companion object {
        val TAG = "NewComplaintListActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = NewComplaintListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.back.setOnClickListener {
            finish()
        }
        // Paired with the unregister in onDestroy, so the two subscribers below only receive
        // events while the activity is alive.
        EventBusHelper.register(this)
        initView()
        initData()
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    fun initView() {
        binding.titleHint.text = ResourceUtils.getString(context, StringResourceIds.new_complaint_title)
        binding.addView.setOnClickListener {
            AkeyChatUtils.complaintUser(this, jid, target, false)
        }
        // Enters bulk mode by swapping the add and bulk buttons for cancel and withdraw. The label
        // counts any selection left over, using the same rule as changeChosenBeans.
        binding.bulkView.setOnClickListener {
            ViewUtils.gone(binding.addView)
            ViewUtils.gone(binding.bulkView)
            ViewUtils.visible(binding.cancelView)
            ViewUtils.visible(binding.recalledView)
            newComplaintListAdapter?.showCheck = true
            if (chosenSet.size == 0) {
                binding.recalledView.text = ResourceUtils.getString(context, StringResourceIds.lng_complain_item_withdraw)
            } else {
                binding.recalledView.text = ResourceUtils.getString(context, StringResourceIds.recalled_num, chosenSet.size)
            }

            newComplaintListAdapter?.notifyDataSetChanged()
        }
        binding.cancelView.setOnClickListener {
            ViewUtils.visible(binding.addView)
            ViewUtils.visible(binding.bulkView)
            ViewUtils.gone(binding.cancelView)
            ViewUtils.gone(binding.recalledView)
            // Clearing isChoose on each bean matters because those beans also live in dataList.
            // Without it they would still draw as checked after the set is emptied.
            chosenSet.forEach {
                it.isChoose = false
            }
            chosenSet.clear()
            newComplaintListAdapter?.showCheck = false
            newComplaintListAdapter?.notifyDataSetChanged()
        }

        binding.recalledView.setOnClickListener {
            // A withdraw with nothing selected does nothing.
            if (chosenSet.size == 0) {
                return@setOnClickListener
            }
            val ids = arrayListOf<String>()
            chosenSet.forEach {
                ids.add(it.id)
            }
            // Uses the phone of the earliest selected bean. For example, with timestamps 300 and
            // 100 selected, the phone of the bean stamped 100 is sent.
            val phone = chosenSet.sortedWith(TimestampComparator()).get(0).phone
            AKTools.cancelComplaint(phone, ids, this, true) { response ->
                if (response.result.returnCode == 0) {
                    ViewUtils.visible(binding.addView)
                    ViewUtils.visible(binding.bulkView)
                    ViewUtils.gone(binding.cancelView)
                    ViewUtils.gone(binding.recalledView)
                    chosenSet.forEach {
                        it.status = Akeychat.ComplainStatus.canceled.number
                        it.isChoose = false
                    }
                    chosenSet.clear()
                    newComplaintListAdapter?.showCheck = false
                    newComplaintListAdapter?.notifyDataSetChanged()
                } else {
                    Log.e(TAG, "BulkCancelComplaintIQ failed ," + response)
                    iBaseActivity.showToast(response.result.description)
                }
            }
        }
        // Starts in normal mode, with add and bulk shown and cancel and withdraw hidden.
        ViewUtils.visible(binding.addView)
        ViewUtils.visible(binding.bulkView)
        ViewUtils.gone(binding.cancelView)
        ViewUtils.gone(binding.recalledView)
        newComplaintListAdapter = NewComplaintListAdapter(this, dataList)
        binding.recycleView.adapter = newComplaintListAdapter
        binding.recycleView.layoutManager = LinearLayoutManager(this)
        binding.recycleView.addItemDecoration(RecyclerViewItemDecoration(this, ColorRes2.white, dip(12)))
        binding.pullRefreshLayout.setRefreshStyle(4)
        // Pull-to-refresh asks again from index 1, which replaces the whole list.
        binding.pullRefreshLayout.setOnRefreshListener {
            queryData(iq, 1)
        }
        binding.recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Pages when scrolling stops on the last item. The next start index is 1-based, so
                // with 20 items loaded it is 21. isLoading blocks repeat requests until queryData
                // finishes.
                val totalItemCount = binding.recycleView.layoutManager!!.itemCount
                val lastVisibleItem =
                    (binding.recycleView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (canLoadMore && !isLoading && lastVisibleItem == totalItemCount - 1) {
                    isLoading = true
                    queryData(iq, dataList.size + 1)
                }
            }
        })
    }

    fun initData() {
        // There are two ways in. One is a message unique id, whose notificationBean supplies id,
        // target type and receiver. The other is a direct complaint_id with target and name
        // extras. Having neither, an unknown message or an empty id closes the screen.
        val value = intent.getStringExtra("message.prop.id") ?: ""
        iq = intent.getStringExtra("complaint_id") ?: ""
        if (value.length == 0 && iq.length == 0) {
            Log.i(TAG, "msgId or iq is null")
            finish()
            return
        } else if (value.length == 0) {
            target = intent.getStringExtra("complaint_target") ?: ""
            jid = intent.getStringExtra("complaint_name") ?: ""
        } else {
            val msg = MessageManager.getInstance().getOneMessageByUniqueId(value)
            if (msg == null) {
                finish()
                return
            }
            iq = msg.notificationBean.id
            if (iq.length == 0) {
                finish()
                return
            }
            target = msg.notificationBean.target_type
            jid = msg.notificationBean.receiver
        }
        Log.i(TAG, "target is " + target + ",iq is " + iq + ",jid is " + jid)
        var name: String? = null
        // A target of "user" is looked up among local users and anything else is treated as a
        // group. akeyId stays empty when the user has no nickname or the group has no akeyId, and
        // a null name becomes an empty username.
        if ("user" == target) {
            val user = UserManager.getInstance().getUserByNameFromLoacl(StringUtils.getUserNameByJid(jid))
            akeyId = if (user.nickName.isEmpty()) "" else user.akeyId
            name = user.nickName
        } else {
            val group = GroupManager.getInstance().getGroupBySimpleName(jid)
            akeyId = if (group?.akeyId.isNullOrEmpty()) "" else group!!.akeyId
            name = group?.nickName

        }
        Log.debug(TAG, "name is " + name);
        username = name ?: ""
        queryData(iq, 1)
    }


    fun queryData(key: String, startIndex: Int) {
        // Network calls run off the main thread. Any exception is caught below, so the final UI
        // block still resets the loading state.
        doAsync {
            try {
                val content = AppConfigManager.getInstance().complaintKey
                var complaintKey = ""
                // The key is fetched only when the cached value is null or empty, and later calls
                // reuse the stored key. If the fetch fails, a toast is sent and the activity
                // finishes.
                if ((content == null || content.isEmpty())) {
                    val response =
                        (ConnectionManager.getInstance().sendIQDirectly(ComplainKeyIq(key)) as ComplainKeyIq).getmResponse()
                    if (response.getResult().getReturnCode() == 0) {
                        AppConfigManager.getInstance().complaintKey = response.key
                    } else {
                        Log.e(ComplaintDetailsActivity.TAG, "QueryComplaintKeyIQ failed ," + response)
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure)))

                        this@NewComplaintListActivity.finish()
                        return@doAsync
                    }
                }
                complaintKey = AppConfigManager.getInstance().complaintKey

                val queryNewComplaintIQ =
                    ConnectionManager.getInstance().sendIQDirectly(QueryNewComplaintIQ(key, startIndex)) as QueryNewComplaintIQ
                val response = queryNewComplaintIQ.mResponse!!
                if (response.getResult().getReturnCode() == 0) {
                    val baseURL = AppConfigManager.getInstance()
                        .getBaseURL(AppConfigManager.getInstance().getServer())!!
                    // prefixUrl is the full base URL followed by downloadPrefix. Each item's
                    // firstImageFile is appended to it to form the image address.
                    val prefixUrl =
                        baseURL.substring(0, baseURL.length) + response.downloadPrefix;

                    // the first page replaces the list, later pages are appended
                    val isRefresh = startIndex == 1
                    val newItems = ArrayList<NewComplaintBean>()
                    var fileName: String
                    response.getInfoList().forEach {
                        fileName = prefixUrl + it.firstImageFile

                        val typeStr =
                            AKTools.getStrForComplaint(
                                it.complainType,
                                context
                            );
                        val time = TimeUtils.getDate(it.submittime, "yyyy/MM/dd HH:mm:ss")
                        val reply = it.handledContent
                        var content = ""
                        try {
                            Log.i(TAG, "${it.content}")
                            // Base64-decodes both the content and the key, decrypts with AES in
                            // ECB mode, and turns the bytes into a String. If anything fails, the
                            // raw content is shown instead.
                            content =
                                String(
                                    AesCipherUtil.ecbModeDecryption(
                                        Base64Codec.decode(it.content, Base64.DEFAULT),
                                        Base64Codec.decode(complaintKey, Base64.DEFAULT)
                                    )
                                )
                        } catch (e: Throwable) {
                            e.printStackTrace()
                            Log.e(
                                NewComplaintDetailsActivity.TAG,
                                "ecbModeDecryption failed ,e is " + e.message
                            );
                            content = it.content
                        }
                        // The read flag is inverted here, so an unread item is passed true.
                        newItems.add(
                            NewComplaintBean(
                                it.phone, it.submittime, it.id,
                                fileName,
                                typeStr,
                                content,
                                time,
                                reply,
                                it.status.number,
                                !it.readed, complaintKey, username, akeyId
                            )
                        );
                    }
                    // dataList is only touched on the UI thread. A refresh clears the list and
                    // redraws everything, while a later page notifies just the new range. For
                    // example, 20 existing items plus 5 new ones give notifyItemRangeInserted(20,
                    // 5).
                    runOnUiThread {
                        if (isRefresh) {
                            dataList.clear()
                        }
                        val oldSiz = dataList.size
                        dataList.addAll(newItems)
                        if (isRefresh) {
                            newComplaintListAdapter?.notifyDataSetChanged()
                        } else if (newItems.size > 0) {
                            newComplaintListAdapter?.notifyItemRangeInserted(oldSiz, newItems.size)
                        }
                    }
                    // a full page of 20 means more may follow
                    canLoadMore = response.getInfoList().size == 20

                } else {
                    Log.e(TAG, "QueryNewComplaintIQ failed ," + response)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs after success, after a server error or after a caught exception, and clears
            // isLoading and the refresh spinner. The return taken when the key fetch fails skips
            // it, because that path finishes the activity.
            runOnUiThread {
                isLoading = false
                binding.pullRefreshLayout.setRefreshing(false)
            }
        }
    }

    /**
     * Any ComplainEvent reloads the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: ComplainEvent) {
        Log.i(TAG, "RefreshComplaintEvent");
        queryData(iq, 1)
    }

    /**
     * Clears isUpdate on every bean whose id is in the event's list and redraws that row. i
     * follows each bean's position in dataList.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(e: IdListHolder) {
        Log.i(TAG, "NewComplaintBeanReadChangeEvent")
        var i = 0
        dataList.forEach {
            if (e.id.contains(it.id)) {
                it.isUpdate = false
                try {
                    newComplaintListAdapter?.notifyItemChanged(i)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            i++
        }
    }

    var currentMsg: ChatMessage? = null
}
