/*
 * Shows the blocked users in a list and lets the user unblock one. Once the view stub is inflated,
 * the list is wired to an adapter over the shared users list and filled by refreshData.
 * refreshData snapshots the stored block data and loads the matching users. moreFun asks for
 * confirmation and calls unblock, which sends the request on the io scheduler and handles the
 * answer on the main thread, updating the stored data and the rows. Pending requests are cleared
 * in onDestroy.
 */
package app.talbevo.ui

import ak.im.LayoutRes2
import ak.im.module.BlockData
import ak.im.module.User
import ak.view.AKeyDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.GroupMemberAdapter
import app.attach.TalbeVoHost
import app.event.ToastEvent
import app.im.ResourceIds
import app.im.StringResourceIds
import app.ui.util.ViewUtils
import com.asim.protobuf.Akeychat
import im.sdk.manager.UserManager
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The list of users this account has blocked. A row's "more" button offers to unblock the user;
 * the list shows the block data it was last filled from, so the host can tell when it is stale.
 */
class BlockMemberFragment : LazyBaseFragment() {

    private var recyclerView: RecyclerView? = null
    private var emptyView: TextView? = null
    private var adapter: GroupMemberAdapter? = null
    /**
     * The adapter holds this same list, so it is changed in place and the adapter is notified
     * after each change.
     */
    private val users = ArrayList<User>()
    private var blockData: BlockData? = null
    private val disposables = CompositeDisposable()

    override fun getViewStubLayoutResource(): Int = LayoutRes2.fragment_block_member_list

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        view?.findViewById<View>(ResourceIds.back)?.setOnClickListener {
            (activity as TalbeVoHost).closeFragment(this)
        }
        emptyView = view?.findViewById(ResourceIds.empty_hint_tv)
        recyclerView = view?.findViewById(ResourceIds.list)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        adapter = GroupMemberAdapter(this, users)
        recyclerView?.adapter = adapter
        refreshData()
    }

    /** The block data the list shows now, or null before it was filled. */
    fun getBlockData(): BlockData? = blockData

    /** Fills the list again from the stored block data. */
    fun refreshData() {
        val current = UserManager.getInstance().blockData
        // The copy gets its own HashSet, so later removals from the stored set do not change this
        // snapshot.
        blockData = current.copy(data = HashSet(current.data))
        users.clear()
        users.addAll(UserManager.getInstance().getUserListByNameList(ArrayList(current.data)))
        adapter?.notifyDataSetChanged()
        if (users.isEmpty()) ViewUtils.visible(emptyView) else ViewUtils.gone(emptyView)
    }

    /**
     * The "more" button of a row: asks whether to unblock the user and does it on confirmation.
     */
    fun moreFun(user: User, position: Int) {
        val host = activity ?: return
        val dialog = AKeyDialog(host)
        dialog.setTip(ResourceUtils.getString(host, StringResourceIds.lng_account_cancel_block_action))
        dialog.setNegativeButton(ResourceUtils.getString(host, StringResourceIds.cancel)) { dialog.dismiss() }
        dialog.setPositiveButton(ResourceUtils.getString(host, StringResourceIds.confirm)) {
            dialog.dismiss()
            unblock(user, position)
        }
        dialog.show()
    }

    private fun unblock(user: User, position: Int) {
        disposables.add(UserManager.getInstance().cancelBlockUser(user.name)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp: Akeychat.ChangeBlockUserResponse ->
                if (resp.result.returnCode != 0) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(resp.result.description))
                    return@subscribe
                }
                val stored = UserManager.getInstance().blockData
                // Only an answer newer than the stored data removes the name: stored version 5
                // with answer 6 removes it, while 6 with 6 leaves it.
                if (stored.smallVersion < resp.userVersionCode) {
                    stored.data.remove(user.name)
                }
                // The position can be out of date once other rows are gone: with rows A, B, C,
                // unblocking A and then C leaves C's position 2 out of range, so the list is
                // rebuilt instead.
                if (position in users.indices && users[position].name == user.name) {
                    // This path leaves the blockData snapshot as it was, so it still lists the
                    // removed user.
                    users.removeAt(position)
                    adapter?.notifyItemRemoved(position)
                } else {
                    refreshData()
                }
                if (users.isEmpty()) ViewUtils.visible(emptyView)
            }, { e ->
                Log.w("BlockMemberFragment", "cancel block failed: " + e.message)
                EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.net_err_op_failed)))
            }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes any pending unblock, so no callback touches the views after destroy.
        disposables.clear()
    }
}
