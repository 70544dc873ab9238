/*
 * Shows who has and has not read, burned or remotely destroyed one group message. init() loads the
 * message from MessageManager's temporary store and resolves the group from the "aim_group" extra.
 * onResume() and matching ChatMessageChangeEvents start queryReadStatus(). That query asks the
 * server for per-member status on an IO thread, splits the members into unreadList and readList
 * and records receipt timestamps. It then calls refreshCountViews() on the main thread, which
 * fills two grids, the count labels and the "more" links.
 */
package ak.im.ui.activity

import app.im.AppConstants
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import app.im.ui.view.GroupElementAdapter
import app.event.ChatMessageChangeEvent
import app.ui.util.ViewUtils
import ak.im.module.ChatMessage
import ak.im.module.Group
import ak.im.module.GroupUser
import im.sdk.manager.GroupManager
import im.sdk.manager.MessageManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.GridView
import android.widget.TextView

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupReceiptDetailsActivity : SwipeBackActivity() {

    /**
     * Mirrors the activity intent; onNewIntent updates it together with setIntent.
     */
    private var intent: Intent? = null
    /**
     * Message fetched from MessageManager's temporary store by key; it stays null if the intent or
     * key yields nothing.
     */
    private var message: ChatMessage? = null
    private var group: Group? = null
    private lateinit var unreadCountView: TextView
    private lateinit var readMoreView: TextView
    private lateinit var unreadMoreView: TextView
    private lateinit var readCountView: TextView
    private lateinit var unreadGrid: GridView
    private lateinit var readGrid: GridView
    /**
     * Set to "on_destroy" when the message status says so, otherwise the message's destroy value.
     * It picks the label set and whether refreshView queries.
     */
    private var destroyType: String? = null
    /**
     * Set from whether unreadList is non-empty, and it gates the click on unreadMoreView.
     */
    private var hasReadMembers: Boolean = false
    /**
     * Set from whether readList is non-empty, and it gates the click on readMoreView.
     */
    private var hasUnreadMembers: Boolean = false

    /**
     * Members still pending in the current mode. queryReadStatus adds only resolved members, so
     * entries are non-null in practice.
     */
    private var unreadList = ArrayList<GroupUser?>()
    private var readList = ArrayList<GroupUser?>()

    /**
     * Maps username to the positive receipt timestamp from the server. It is never cleared here,
     * so later queries overwrite entries per username.
     */
    private var timestamps = HashMap<String, Long>()


    private fun init() {
        intent = getIntent()
        unreadCountView = findViewById(ResourceIds.unread_msg_count_tv) as TextView
        unreadMoreView = findViewById(ResourceIds.unread_more_tv) as TextView
        readMoreView = findViewById(ResourceIds.read_more_tv) as TextView
        readCountView = findViewById(ResourceIds.read_msg_count_tv) as TextView
        val titleBackTv = findViewById(ResourceIds.tv_title_back) as TextView
        titleBackTv.setText(ResourceUtils.getString(titleBackTv.context, StringResourceIds.group_msg_detail))
        titleBackTv.setOnClickListener { finish() }
        unreadGrid = findViewById(ResourceIds.unread_msg_grid) as GridView
        readGrid = findViewById(ResourceIds.read_msg_grid) as GridView


        // A transparent selector, since color 0 is fully transparent ARGB, so tapped grid cells
        // show no highlight.
        unreadGrid?.selector = ColorDrawable(0)
        readGrid?.selector = ColorDrawable(0)


        if (this.intent == null) {
            Log.w(TAG, "intent is null")
        } else {
            val key = this.getIntent().getStringExtra("message.im.key")
            message = MessageManager.getTmpMsg(key)
        }


        if (message != null) {
            // An "on_destroy" status takes precedence over the message's own destroy setting.
            destroyType = if ("on_destroy" == message!!.status) "on_destroy" else message!!.destroy
            if ("burn_after_read" == destroyType) {
                // Burn-after-read labels start at zero before the first query result arrives.
                unreadCountView.text = ResourceUtils.getString(context, StringResourceIds.unburn_preson_counts, 0)
                readCountView.text = ResourceUtils.getString(context, StringResourceIds.burn_preson_counts, 0)
            }
        }

        unreadMoreView?.setOnClickListener {
            // Opens UserListActivity only when there are members on the unread side. The group
            // name and a purpose based on destroyType are passed, but no message key.
            if (!hasReadMembers) return@setOnClickListener
            val intent = Intent()
            intent.setClass(this@GroupReceiptDetailsActivity, UserListActivity::class.java)
            if ("burn_after_read" == destroyType) {
                intent.putExtra("purpose", "display_unburn_member")
            } else {
                intent.putExtra("purpose", "display_read_member")
            }
            // group is assigned further down in init. A null group finishes the activity before
            // any click can reach here.
            intent.putExtra("aim_group", group!!.simpleName)

            this@GroupReceiptDetailsActivity.startActivity(intent)
        }

        readMoreView.setOnClickListener {
            // Opens the list for the read side and passes the message key alongside the group
            // name.
            if (!hasUnreadMembers) return@setOnClickListener
            val intent = Intent()
            intent.setClass(this@GroupReceiptDetailsActivity, UserListActivity::class.java)
            if ("burn_after_read" == destroyType) {
                intent.putExtra("purpose", "display_burn_member")
            } else {
                intent.putExtra("purpose", "display_unread_member")
            }
            intent.putExtra("msg_key", message!!.uniqueId)
            intent.putExtra("aim_group", group!!.simpleName)

            this@GroupReceiptDetailsActivity.startActivity(intent)
        }

        // The extra holds a group name, which is converted to a simple name before lookup. With no
        // such group, init returns before refreshCountViews.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getIntent().getStringExtra("aim_group")))
        if (group == null) {
            Log.w(TAG, "group is null finish activity.")
            finish()
            return
        }
        refreshCountViews()
    }

    private fun refreshCountViews() {
        // Recomputes the flags that gate the "more" clicks from the current list sizes.
        hasReadMembers = unreadList!!.size > 0
        hasUnreadMembers = readList!!.size > 0
        // Hands the full lists to GroupManager, while the grids below show only a preview.
        GroupManager.getInstance().setTmepList1(unreadList)
        GroupManager.getInstance().setTmepList2(readList)

        // Previews at most 8 members. For example, 11 unread members fill the grid with 8 while
        // the label below still formats 11.
        val unreadSmallList = unreadList!!.subList(0, Math.min(unreadList.size, 8))
        val readSmallList = readList.subList(0, Math.min(readList.size, 8))
        val smallList1 = ArrayList<Any>(unreadSmallList.size)
        val smallList2 = ArrayList<Any>(readSmallList.size)

        // Copies the subList views into new lists for the adapters. A null entry would throw here.
        unreadSmallList?.toMutableList()?.forEach { smallList1?.add(it!!) }
        readSmallList?.toMutableList()?.forEach { smallList2?.add(it!!) }

        unreadGrid!!.adapter = GroupElementAdapter(smallList1, group)
        readGrid!!.adapter = GroupElementAdapter(smallList2, group)

        // The grids are set and the dialog dismissed even when the label lookup below bails out.
        this.getIBaseActivity().dismissPGDialog()

        // Four strings per mode: 0 is the pending count format, 1 the done count format, 2 and 3
        // the link texts for the pending and done "more" views.
        val xtl = when (destroyType) {
            "never_burn" -> Array<String>(4) {
                when (it) {
                    0 -> ResourceUtils.getString(context, StringResourceIds.unread_preson_counts)
                    1 -> ResourceUtils.getString(context, StringResourceIds.read_preson_counts)
                    2 -> ResourceUtils.getString(context, StringResourceIds.unread_more)
                    3 -> ResourceUtils.getString(context, StringResourceIds.read_more)
                    else -> ""
                }
            }
            "burn_after_read" -> Array<String>(4) {
                when (it) {
                    0 -> ResourceUtils.getString(context, StringResourceIds.unburn_preson_counts)
                    1 -> ResourceUtils.getString(context, StringResourceIds.burn_preson_counts)
                    2 -> ResourceUtils.getString(context, StringResourceIds.unburn_more)
                    3 -> ResourceUtils.getString(context, StringResourceIds.burn_more)
                    else -> ""
                }
            }
            "on_destroy" -> Array<String>(4) {
                when (it) {
                    0 -> ResourceUtils.getString(context, StringResourceIds.undestroy_person_counts)
                    1 -> ResourceUtils.getString(context, StringResourceIds.destroy_person_counts)
                    2 -> ResourceUtils.getString(context, StringResourceIds.unread_more)
                    3 -> ResourceUtils.getString(context, StringResourceIds.read_more)
                    else -> ""
                }
            }
            else -> null
        }
        // An unknown or null destroyType, such as when no message was found, leaves the labels and
        // layout visibility untouched.
        if (xtl == null) {
            Log.w(TAG, "other unknown,message type:$destroyType")
            return
        }

        unreadMoreView?.text = xtl[2]
        readMoreView?.text = xtl[3]

        // An empty list hides its section but still writes a count of 0 into its label.
        if (unreadList == null || unreadList!!.size == 0) {
            ViewUtils.gone(findViewById(ResourceIds.undo_layout))
            if (unreadCountView != null)
                unreadCountView.text = String.format(xtl[0], 0)
        } else {
            ViewUtils.visible(findViewById(ResourceIds.undo_layout))
            unreadCountView?.let { it.text = String.format(xtl[0], unreadList.size) }
        }

        if (readList == null || readList!!.size == 0) {
            ViewUtils.gone(findViewById(ResourceIds.do_layout))
            if (readCountView != null) {
                readCountView.text = String.format(xtl[1], 0)
            }
        } else {
            ViewUtils.visible(findViewById(ResourceIds.do_layout))
            if (readCountView != null) {
                readCountView.text = String.format(xtl[1], readList.size)
            }
        }
    }

    private fun queryReadStatus() {
        // The emitted string is only a trigger. The map body does the blocking server work and
        // returns it unchanged.
        Flowable.just("query").map { query ->
            var statusArray: JSONArray? = null

            var msg = message
            var grp = group

            // If the message or group is missing, statusArray stays null and the existing lists
            // are kept as they are.
            if (msg == null || msg.uniqueId == null || grp == null || grp.simpleName == null) {
                Log.w(TAG, "some var is null give up do refresh")
            } else {
                // the status to query follows the message's destroy mode
                val read = if ("on_destroy" == msg.status)
                    "remotedestroyed"
                else if ("burn_after_read" == msg.destroy)
                    "destroyed"
                else
                    "read"
                // The status requested follows the same precedence as destroyType: "on_destroy"
                // status first, then burn-after-read, then plain read.
                statusArray = MessageManager.getInstance().queryMsgStatusFromServer(grp.simpleName, msg.uniqueId, read)
            }
            // Both lists are cleared only on a non-null server reply, so a failed query keeps the
            // last shown result.
            if (statusArray != null) {
                readList?.clear()
                unreadList?.clear()

                try {
                    statusArray.forEach { temp ->
                        val jobj = temp as JSONObject
                        val username = jobj.getString("username")
                        val status = jobj.getString("status")

                        // Only positive timestamps are stored. A missing or zero timestamp leaves
                        // any earlier value for that user.
                        if (jobj.containsKey("timestamp")) {
                            val timestamp = jobj.getLongValue("timestamp")
                            if (timestamp > 0) {
                                timestamps.put(username, timestamp)
                            }
                        }
                        // Each pending status goes to unreadList. Usernames not found in the
                        // group, or whose member has no user, are logged and skipped.
                        if ("unread" == status
                            || "undestroyed" == status
                            || "unremotedestroyed" == status
                        ) {
                            if (unreadList == null) {
                                unreadList = ArrayList()
                            }
                            val member = group!!.getMemberByName(username)
                            if (member == null || member.user == null) {
                                Log.w(TAG, "group user is null,name:" + username)
                            } else {
                                unreadList?.add(member)
                            }
                        } else if ("read" == status
                            || "destroyed" == status
                            || "remotedestroyed" == status
                        ) {
                            if (readList == null) {
                                readList = ArrayList()
                            }
                            val member = group!!.getMemberByName(username)
                            if (member == null || member.user == null) {
                                Log.w(TAG, "group user is null,name:" + username)
                            } else {
                                readList?.add(member)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A malformed entry stops the loop, so the lists can hold only the entries
                    // parsed before it.
                    e.printStackTrace()
                }
            }
            query
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose<String>())
            .subscribe({
                // Publishes the collected timestamps under the message id on the main thread,
                // before the views are redrawn.
                MessageManager.getInstance().putMsgTimestampData(
                    message!!.uniqueId,
                    timestamps
                )
                // Errors from the stream reach the empty handler below, so the views simply keep
                // their previous state.
                refreshCountViews()
            }, {
                //ignore
            })
    }

    private fun refreshView() {
        // Events re-query only for "never_burn" messages. onResume queries in every mode.
        if ("never_burn" == destroyType)
            queryReadStatus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            // requestWindowFeature has to come before the content view is set, which is why it
            // precedes super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            setContentView(ResourceIds2.group_msg_details_layout)
            init()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the timestamp data that queryReadStatus stored in MessageManager.
        MessageManager.getInstance().clearMsgTimestampData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChatMessageChangeEvent) {
        var msg = event.chatMessage
        // Refreshes for an event about this same message, or for an event that carries no message.
        // Events about other messages are ignored.
        if (msg != null && message != null && msg.uniqueId == message!!.uniqueId) {
            refreshView()
            return
        }
        if (msg == null) {
            refreshView()
        }
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        // Later getIntent() calls, such as the receiver's group lookup, read the new intent. init
        // is not rerun.
        intent = newIntent
        setIntent(newIntent)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Re-queries every time the activity comes to the foreground.
        queryReadStatus()
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.i(TAG, "receive action:$action")
            // Re-resolves the group from the current intent's "aim_group" extra. If the group no
            // longer exists, a toast is shown and the activity finishes.
            if (AppConstants.refreshGroupInfoAction == action) {
                group = GroupManager.getInstance()
                    .getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(this@GroupReceiptDetailsActivity.getIntent().getStringExtra("aim_group")))
                if (group == null) {
                    Log.w(TAG, "group is null,return.")
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.group_expired))
                    finish()
                    return
                } else {
                    // A group that still exists is only logged here. The lists are not re-queried.
                    Log.i(TAG, "refresh read list after receive action:$action")
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val intentFilter = IntentFilter()
        intentFilter.addAction(AppConstants.refreshGroupInfoAction)
        // Registered in onStart and unregistered in onStop, so each start–stop cycle leaves
        // exactly one registration.
        AkeyChatUtils.registerNewReceiver(this, receiver, intentFilter)
        EventBusHelper.register(this)
    }

    override fun onStop() {
        // Unregisters before super.onStop, mirroring the registrations made in onStart.
        unregisterReceiver(receiver)
        EventBusHelper.unregister(this)
        super.onStop()
    }


    companion object {
        private val TAG = "GroupReceiptDetailsActivity"
    }
}
