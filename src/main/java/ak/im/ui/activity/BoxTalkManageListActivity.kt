/*
 * Shows a paged list of box talk members fetched from a remote API, with a fixed header row that
 * opens the add-member screen. onCreate inflates the binding, registers with the event bus and
 * calls initData, which requests page 0 and wires up the adapter, the header, the scroll-to-load
 * callback and row clicks. getList posts the requested page to the API's "list" action and, on the
 * main thread, either replaces or appends to listData before refreshing the adapter. currentPage
 * is shared between the scroll callback and getList, and BoxSyncEvent or BoxEvent resets it to 0
 * and reloads from the first page.
 */
package ak.im.ui.activity

import ak.im.module.BoxTalkMember
import im.sdk.manager.AppConfigManager
import app.im.ui.view.BoxMemberAdapter
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import ak.retrofit.BoxTalkManagerAPI
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import app.im.LayoutIds
import app.im.R
import app.im.ResourceIds
import app.binding.BoxtalkManageListBinding
import app.event.BoxEvent
import app.event.BoxSyncEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

class BoxTalkManageListActivity : BoxTalkManagerBaseActivity() {

    var boxTalkMemberAdpater: BoxMemberAdapter? = null
    /**
     * Index of the last page asked for: the scroll callback raises it, getList lowers it after a
     * reply that adds nothing, and both event handlers reset it to 0.
     */
    var currentPage = 0
    /**
     * The adapter is built on this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    val listData = ArrayList<BoxTalkMember>()
    private lateinit var binding: BoxtalkManageListBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = BoxtalkManageListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.mIVBack.setOnClickListener(::finishOnClick)
        // Paired with the unregister in onDestroy, so the two @Subscribe handlers only receive
        // events while the activity exists.
        EventBusHelper.register(this)
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    fun initData() {
        getList(0)
        boxTalkMemberAdpater = BoxMemberAdapter(listData, this)
        // the list's first row is the add entry (position 0 below), a member row naming it
        val addRow = layoutInflater.inflate(LayoutIds.boxtalk_member_list_layout, binding.list, false)
        addRow.findViewById<TextView>(ResourceIds.name).setText(R.string.box_add_member)
        binding.list.addHeaderView(addRow)
        binding.list.adapter = boxTalkMemberAdpater

        binding.list.setInterface {
            Log.d("dev", "come in")
            // The page value passed here is the one after the increment. If the reply adds
            // nothing, getList steps currentPage back, so the next scroll sends the same index
            // again.
            getList(++currentPage)
        }
        binding.list.setOnItemClickListener { _, _, position, _ ->
            if (position == 0) {
                val intent = Intent(
                    this,
                    BoxTalkManageAddActivity::class.java
                )
                startActivity(intent)
            } else {
                // position 0 is the "add" entry, so members start at 1
                val member = listData[position - 1]
                val context: Context = this
                val intent = Intent(this, BoxTalkManageDetailActivity::class.java)
                intent.putExtra("member", member)
                context.startActivity(intent)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun getList(index: Int) {
        val map = HashMap<String, Any>()
        // The request carries the page index as given and a fixed length of 10.
        map["index"] = index
        map["len"] = 10
        var subscribe = AkeyChatUtils.boxtalkBaseApi().create(BoxTalkManagerAPI::class.java)
            .boxMemberManager(AppConfigManager.getInstance().accessToken, "list", map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        subscribe.subscribe({
            // Called in both the success and error branches so the list leaves its loading state
            // whatever the outcome.
            binding.list.loadComplete()
            Log.d("BoxTalkManageListActivity", "json is $it")
            if (it.return_code == 0) {
                if (index == 0) {
                    // An index-0 reply is a full reload, so old rows are dropped first and a
                    // refresh after an event does not duplicate members.
                    listData.clear()
                }
                // Rows are appended only while the server's total exceeds what is already held:
                // with totalCount 25 and 20 rows the page is added, but with totalCount 20 and 20
                // rows nothing is added.
                if (it.totalCount > listData.size) {
                    listData.addAll(it.user_list)
                    boxTalkMemberAdpater?.notifyDataSetChanged()
                } else {
                    if (currentPage > 0) {
                        currentPage--
                    }
                }
            } else {
                // A non-zero return_code leaves listData and currentPage untouched and only shows
                // the server's description.
                iBaseActivity.showToast(it.description)
            }
        }, {
            binding.list.loadComplete()
            Log.e("BoxTalkManageListActivity", it.message)
            it.printStackTrace()
        })
    }

    private fun finishOnClick(view: View) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: BoxSyncEvent) {
        currentPage = 0
        getList(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(other: BoxEvent) {
        currentPage = 0
        getList(0)
    }

    companion object
}
