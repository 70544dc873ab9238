/*
 * Shows a group's members in a RecyclerView, either the whole membership or only the
 * special-attention list, with a local name search and, for owners and managers, pull-to-refresh
 * of last-seen data. Loading runs from onCreate into sortData, which builds and orders a copy of
 * the members on a background thread and publishes it into listData, which the adapter shows, and
 * allListData, the unfiltered source for searching. Each publish then goes through
 * loadFriendLastSeen, which may fetch last-seen data for members who are friends, and always ends
 * in init, which recreates the adapter and rebinds the views. Room last-seen queries, group-change
 * events and name events all lead back into sortData.
 */
package ak.im.ui.activity

import app.im.ColorRes2
import app.im.IdRes2
import app.im.LayoutRes2
import app.im.StringResourceIds
import ak.im.module.AKeyMenuOperation
import ak.im.module.Group
import ak.im.module.GroupUser
import ak.im.module.UserLastSeenData
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GroupManager
import im.sdk.manager.UserManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.UserSortComparator
import app.adapter.GroupMemberAdapter
import app.binding.MemberListBinding
import app.event.GroupMembersChangedEvent
import app.event.NameHolder
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.asim.protobuf.Akeychat
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync

class NewGroupMemberListActivity : SwipeBackActivity() {
    companion object {
        private const val TAG = "NewGroupMemberListActivity"
    }

    /**
     * Blocks overlapping pull-to-refresh queries; onRefreshQuery sets it and both room last-seen
     * handlers clear it.
     */
    var isRefreshing = false

    /**
     * True shows the whole membership and false shows the special-attention list; onCreate
     * overwrites it from the display_whole_group_member extra, which defaults to false.
     */
    var isMember = true
    var mGroup: Group? = null
    var memberAdapter: GroupMemberAdapter? = null
    /**
     * Handed to the adapter in init and only ever changed in place with clear and addAll, on the
     * UI thread.
     */
    var listData = arrayListOf<GroupUser>()
    /**
     * The full sorted list from the last sortData; searchMembers filters copies of it, so a search
     * never loses members.
     */
    var allListData = arrayListOf<GroupUser>()
    /**
     * Names of listed members who are friends, rebuilt by sort on each pass; it stays empty for
     * the attention list, which skips the friend last-seen query.
     */
    val friendList = arrayListOf<String>()
    /**
     * Kept so init can remove the previous watcher; init runs after every sortData, and without
     * the removal each keystroke would start one search per earlier init.
     */
    private var searchWatcher: TextWatcher? = null

    private fun showSearchKeyboard() {
        binding.searchText.requestFocusFromTouch()
        binding.searchText.performClick()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding.searchText, 0)
    }

    /**
     * Queries on the io scheduler and handles on the main thread; success and failure both end in
     * sortData and re-enable the refresh view.
     */
    private fun loadMucroomLastSeen() {
        GroupManager.getInstance()
            .queryGroupLastSeen(mGroup?.simpleName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe({
                handleMucroomLastSeen(it)
            }, {
                handleMucroomLastSeenError(it)
            })
    }

    private fun handleMucroomLastSeen(response: Akeychat.MucroomLastSeenQueryResponse) {
        // Only a zero return code stores entries, keyed by username, and a repeated username
        // overwrites the earlier entry; other codes still fall through to sortData.
        if (response.result.returnCode == 0) {
            if (!response.userLastSeenInfoList.isNullOrEmpty()) {
                for (info in response.userLastSeenInfoList) {
                    UserManager.getInstance().strangerLastSeenDataHashMap[info.username] = UserLastSeenData(info)
                }
            }
        }
        sortData()
        isRefreshing = false
        binding.btnRefreshView.isRefreshing = false
        binding.btnRefreshView.isEnabled = true
    }

    /**
     * Same ending as the success path without caching anything, so the list still appears when the
     * query fails.
     */
    private fun handleMucroomLastSeenError(e: Throwable) {
        Log.e("NewGroupMemberListActivity", "queryGroupLastSeen error is ${e.message}")
        sortData()
        isRefreshing = false
        binding.btnRefreshView.isRefreshing = false
        binding.btnRefreshView.isEnabled = true
    }

    /**
     * A pull while a query is in flight is dropped; the refresh view stays disabled until a
     * handler re-enables it.
     */
    private fun onRefreshQuery(queryData: () -> Unit) {
        if (isRefreshing) return
        isRefreshing = true
        binding.btnRefreshView.isEnabled = false
        queryData()
    }

    private fun loadAttentionMembers(data: ArrayList<GroupUser>) {
        // A null attention list returns early and leaves data as the copy of listData that
        // sortData passed in.
        val array = mGroup!!.getmAttentionList() ?: return
        data.clear()
        // Keeps attention-list order and skips names that are no longer members, e.g. ["a", "x"]
        // with x gone yields [a].
        for (index in 0 until array.size) {
            val user = array.getString(index)
            val groupUser = mGroup!!.getMemberByName(user)
            groupUser?.let {
                data.add(it)
            }
        }
    }

    /**
     * Case-insensitive substring match on displayName in the default locale, e.g. "LI" matches
     * "Alice"; empty keywords restore the full list.
     */
    private fun searchMembers(keywords: String) {
        val filtered = ArrayList(allListData)
        doAsync {
            if (!TextUtils.isEmpty(keywords)) {
                val iterator = filtered.iterator()
                while (iterator.hasNext()) {
                    val it = iterator.next()
                    if (it is GroupUser) {
                        if (!it.displayName.lowercase(Locale.getDefault()).contains(keywords.lowercase(Locale.getDefault()))) {
                            iterator.remove()
                        }
                    }
                }
            }
            // The filtered result is written on the UI thread because listData backs the adapter.
            runOnUiThread {
                listData.clear()
                listData.addAll(filtered)
                notifyAdapterChanged()
            }
        }
    }

    private fun notifyAdapterChanged() {
        memberAdapter?.notifyDataSetChanged()
    }

    private fun loadFriendLastSeen() {
        // Skips the query when there are no friends, no group, or the current user is neither
        // owner nor manager; the dialog is still dismissed and init still runs.
        if (friendList.isNullOrEmpty() || null == mGroup || !mGroup!!.isOwnerOrManager(AppConfigManager.getInstance().username)) {
            iBaseActivity.dismissPGDialog()
            init()
            return
        }
        UserManager.getInstance()
            .queryFriendsLastSeen(friendList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe({
                handleFriendLastSeen(it)
            }, {
                handleFriendLastSeenError(it)
            })
    }

    /**
     * Any exception while caching is swallowed so init is always reached.
     */
    private fun handleFriendLastSeen(response: Akeychat.FriendLastSeenQueryResponse) {
        iBaseActivity.dismissPGDialog()
        try {
            if (response.result.returnCode == 0) {
                val inviteRespInfos = response.userLastSeenInfoList
                if (!inviteRespInfos.isNullOrEmpty()) {
                    inviteRespInfos.forEach {
                        UserManager.getInstance().friendLastSeenDataHashMap[it.username] = UserLastSeenData(it)
                    }
                }
            }
        } catch (ignore: Throwable) {
        }
        init()
    }

    private fun handleFriendLastSeenError(e: Throwable) {
        iBaseActivity.dismissPGDialog()
        init()
        e.printStackTrace()
    }

    /**
     * Role and mode decide the layout: search only for the full list, the add button only for an
     * owner or manager viewing it, and the bottom message button only for the attention list.
     */
    private fun init() {
        val isOwnerRole = mGroup!!.isOwnerOrManager(UserManager.getInstance().getUserMe().jid)
        binding.back.setOnClickListener { finish() }
        binding.titleTxt.text = ResourceUtils.getString(context, if (isMember) StringResourceIds.group_member else StringResourceIds.specail_attention)
        binding.llSearch.visibility = if (isMember) View.VISIBLE else View.GONE
        binding.addMember.visibility = if (isMember && isOwnerRole) View.VISIBLE else View.GONE
        binding.bottomLayout.visibility = if (!isMember) View.VISIBLE else View.GONE
        // A new adapter is built on each call, wrapping the same listData instance.
        memberAdapter = GroupMemberAdapter(this, listData, mGroup!!, isMember)
        binding.recycleView.adapter = memberAdapter
        val layoutManager = LinearLayoutManager(this)
        binding.recycleView.layoutManager = layoutManager
        binding.llSearch.setOnClickListener { showSearchKeyboard() }
        searchWatcher?.let { binding.searchText.removeTextChangedListener(it) }
        searchWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                searchMembers(binding.searchText.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        binding.searchText.addTextChangedListener(searchWatcher)
        binding.addMember.setOnClickListener { startAddMember() }
        binding.toMessage.setOnClickListener { openSpecialAttention() }
    }

    private fun startAddMember() {
        // In off-server mode only a dialog is shown.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this)
            return
        }
        if (mGroup != null && mGroup!!.isOwnerOrManager(UserManager.getInstance().getUserMe().jid)) {
            // Reuses this activity's own intent, so its existing extras are sent along with the
            // new ones; request code 20.
            intent.setClass(context, UserListActivity::class.java)
            intent.putExtra("purpose", "add_group_member")
            intent.putExtra("aim_group", mGroup!!.simpleName)
            intent.putExtra("radioMode", false)
            startActivityForResult(intent, 20)
        }
    }

    private fun openSpecialAttention() {
        AkeyChatUtils.watchSpecialAttentionMsg(this, mGroup!!.name)
    }

    fun initData(data: ArrayList<GroupUser>) {
        if (isMember) {
            data.clear()
            // The member map's values arrive in map order; sort orders them afterwards.
            data.addAll(mGroup!!.getMemberMap().values)
        } else {
            loadAttentionMembers(data)
        }
    }

    private lateinit var binding: MemberListBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        binding = MemberListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Registered before the null-group check; finish still leads to onDestroy, which
        // unregisters.
        EventBusHelper.register(this)
        doNotRefreshTitle = true
        // aim_group is turned into a simple name and then into the group; no match closes the
        // screen.
        mGroup = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(intent.getStringExtra("aim_group")))
        if (null == mGroup) {
            Log.w(TAG, "group is null")
            finish()
            return
        }
        isMember = intent.getBooleanExtra("display_whole_group_member", false)

        if (isMember) {
            // Only owners and managers get the room last-seen query and pull-to-refresh; everyone
            // else just sorts once with refresh disabled.
            if (mGroup!!.isOwnerOrManager(AppConfigManager.getInstance().username)) {
                val queryData: () -> Unit = {
                    loadMucroomLastSeen()
                }
                // The first load calls queryData directly, so isRefreshing is not set for it.
                queryData()
                binding.btnRefreshView.setOnRefreshListener {
                    onRefreshQuery(queryData)
                }
            } else {
                binding.btnRefreshView.isEnabled = false
                sortData()
            }
        } else {
            binding.btnRefreshView.isEnabled = false
            sortData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: GroupMembersChangedEvent) {
        // Events without a simple name or for another group are ignored.
        if (null == event.simpleName) {
            Log.w(TAG, "simple is null,ignore this event")
            return
        }
        if (null == mGroup) {
            return
        }
        if (mGroup!!.simpleName == event.simpleName) {
            sortData()
        }
    }

    /**
     * One 44dp centered row per operation from getGroupMemberHandleItem; tapping a row runs its
     * operation and then dismisses the dialog, and cancel_btn and outBtn only dismiss.
     */
    fun showMore(member: GroupUser) {
        val dialog = Dialog(this)
        val view = layoutInflater.inflate(LayoutRes2.new_user_info_dialog, null)
        val group: ViewGroup = view.findViewById<LinearLayout>(IdRes2.root_view)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip(44))
        val list = AkeyChatUtils.getGroupMemberHandleItem(member, mGroup!!, iBaseActivity, isMember)
        for (item: AKeyMenuOperation in list) {
            val textView = TextView(this)
            textView.text = item.getmName()
            textView.layoutParams = params
            textView.gravity = Gravity.CENTER
            textView.setTextColor(ContextCompat.getColor(this, ColorRes2.bonchat_text_black))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            textView.setOnClickListener {
                item.doOperation()
                dialog.dismiss()
            }
            group.addView(textView)
        }
        view.findViewById<View>(IdRes2.cancel_btn).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(IdRes2.outBtn).setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        dialog.show()
        // Background and size are applied after show(), stretching the dialog to full screen on a
        // transparent background.
        val window = dialog.window!!
        window.setBackgroundDrawableResource(ColorRes2.transparent_absolute)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun sort(listData: ArrayList<GroupUser>) {
        // Cleared before the early return, so the attention list always leaves it empty.
        friendList.clear()
        listData.sortWith(UserSortComparator(true))
        var olist: ArrayList<GroupUser>? = null
        if (mGroup == null || !isMember) {
            return
        }
        // The owner goes to the head of olist and managers follow in sorted order; e.g. sorted [c,
        // m1, o, m2] with owner o and managers m1, m2 gives olist [o, m1, m2] and a final list [o,
        // m1, m2, c].
        for (user in listData) {
            // The owner test comes first, so the owner is tagged group_owner, not group_manager.
            if (mGroup!!.isOwner(user.name)) {
                if (olist == null) {
                    olist = arrayListOf()
                }
                user.groupRole = "group_owner"
                olist.add(0, user)
            } else if (mGroup!!.isOwnerOrManager(user.name)) {
                if (olist == null) {
                    olist = arrayListOf()
                }
                user.groupRole = "group_manager"
                olist.add(user)
            }
            if (UserManager.getInstance().isMyFriend(user.name)) {
                friendList.add(user.name)
            }
        }
        // The leading group is taken out of the sorted list and reinserted at index 0.
        if (olist != null) {
            listData.removeAll(olist)
            listData.addAll(0, olist)
        }
    }

    /**
     * Rebuilds and orders a copy of listData off the UI thread, then copies it into listData and
     * allListData on the UI thread, so search filters from the full list. init() is always
     * reached there.
     */
    fun sortData() {
        // Copied on the UI thread so the background work never touches the list the adapter reads.
        val data = ArrayList(listData)
        doAsync {
            initData(data)
            try {
                // A failed sort is swallowed, and the data is published in whatever order it
                // reached.
                sort(data)
            } catch (e: Throwable) {
                //ignore exception for sort,may throw exception
            }
            runOnUiThread {
                listData.clear()
                listData.addAll(data)
                allListData.clear()
                allListData.addAll(data)
                loadFriendLastSeen()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(name: NameHolder) {
        if (null == mGroup) {
            return
        }
        if (mGroup!!.name == name.name) {
            sortData()
        }
    }
}
