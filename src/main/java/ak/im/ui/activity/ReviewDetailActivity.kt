/*
 * Lists the members of one group review: either those who have answered it or those who have not,
 * depending on the "purpose" extra. init reads the review_id and aim_group extras, loads the
 * review info and the group from GroupManager, and finishes if no group is found. Otherwise it
 * builds the list for the requested purpose. A matching ReviewDestroyEvent on the event bus closes
 * the screen. A broadcast receiver, active between onStart and onStop, recolors the title bar
 * whenever the key status changes, and onResume also recolors it.
 */
package ak.im.ui.activity

import app.im.AppConstants
import app.im.ColorRes2
import app.im.DimenIds
import app.im.DrawableResources2
import app.im.ResourceIds
import app.im.ResourceIds2
import app.im.StringResourceIds
import ak.im.module.Group
import ak.im.module.GroupUser
import im.sdk.manager.GroupManager
import app.im.ui.view.GroupMemberAdapter
import app.im.ui.view.RecyclerViewItemDecoration
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import app.adapter.MucReviewAdapter
import app.display.DisplayNameHelper
import app.event.ReviewDestroyEvent
import app.ui.util.ViewUtils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.asim.protobuf.Akeychat

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReviewDetailActivity : SwipeBackActivity() {
    private var group: Group? = null
    private lateinit var mBackTxtBtn: TextView
    private lateinit var mReviewCountTxt: TextView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mIndexRV: RecyclerView
    private lateinit var mTitleBar: View
    private var purpose: String? = null
    /**
     * Assigned in init before the group check and read by both list builders.
     */
    lateinit var mInfo: Akeychat.MucReviewInfo

    /**
     * -1 marks a missing extra; it is compared against the ID of each incoming ReviewDestroyEvent.
     */
    private var reviewId: Long = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(ResourceIds2.activity_review_detail)
        EventBusHelper.register(this)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ReviewDestroyEvent) {
        // Only the event for this screen's review closes it; events for other reviews are ignored.
        if (reviewId == event.getReviewID()) {
            // 远程销毁投票
            Log.i("ReviewDetailActivity", "remote destroy review")
            finish()
        }
    }

    private fun showViewedList() {
        // Without a result, the method logs and returns before any adapter is set, so the list
        // stays empty.
        val result = mInfo.result
        if (result == null) {
            Log.w("ReviewDetailActivity", "result is null")
            return
        }
        val users = ArrayList<GroupUser>()
        val list = result.userReviewResultListList
        val feedbackList: ArrayList<GroupMemberAdapter.FeedbackItem> = ArrayList()
        if (list != null) {
            for (userReviewResult in list) {
                // The member lookup may return null. When there is feedback, the user is replaced
                // by whatever handleGroupMemberForVoteReviewDetails returns for that reviewer.
                var user = group!!.getMemberByName(userReviewResult.reviewer)
                // A feedback entry is added only for non-empty feedback, keyed by reviewer name,
                // labelled with the display name and holding the feedback text.
                if (userReviewResult.hasFeedback() && !TextUtils.isEmpty(userReviewResult.feedback)) {
                    val feedbackItem = GroupMemberAdapter.FeedbackItem()
                    user = GroupManager.getInstance()
                        .handleGroupMemberForVoteReviewDetails(user, userReviewResult.reviewer, this)
                    feedbackItem.key = userReviewResult.reviewer
                    feedbackItem.label = DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(user)
                    feedbackItem.value = userReviewResult.feedback
                    feedbackList.add(feedbackItem)
                }
                // Reviewers that don't resolve to a user are left out of the list and the count.
                // For example, 5 results with 1 unresolved show a count of 4, though that
                // reviewer's feedback entry can still be added.
                if (user != null) {
                    users.add(user)
                }
            }
        }
        val count = ResourceUtils.getString(context, StringResourceIds.review_total_count_x)
        mReviewCountTxt.text = String.format(count, users.size)
        // With no review items, both the count and the index list are hidden, but the adapters
        // below are still attached.
        if (mInfo.mucReviewItemListCount == 0) {
            ViewUtils.gone(mReviewCountTxt)
            ViewUtils.gone(mIndexRV)
        }
        val adapter = GroupMemberAdapter(this, users, feedbackList)
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // The index list gets its own adapter over the review info and group, separated by
        // dividers built from the dimension and color below.
        mIndexRV.adapter = MucReviewAdapter(this, mInfo, group!!)
        mIndexRV.layoutManager = LinearLayoutManager(this)
        val builder = RecyclerViewItemDecoration.Builder.newBuilder()
        builder.setHeight(resources.getDimensionPixelOffset(DimenIds.review_index_collection_item_divider))
        builder.setColor(ColorRes2.main_bg_ee)
        val itemDecoration = builder.build()
        mIndexRV.addItemDecoration(RecyclerViewItemDecoration(this, itemDecoration))
    }

    private fun showUnviewedList() {
        val result = mInfo.result
        if (result == null) {
            Log.w("ReviewDetailActivity", "result is null")
            return
        }
        // Names of everyone who has a result here. group.getSomeGroupUser takes them, and its
        // result is listed and counted as the not-yet-reviewed members.
        val alreadyViewedNameIdList: MutableList<String> = ArrayList()
        val list = result.userReviewResultListList
        if (list != null) {
            for (userReviewResult in list) {
                alreadyViewedNameIdList.add(userReviewResult.reviewer)
            }
        }
        val users = group!!.getSomeGroupUser(alreadyViewedNameIdList)
        val count = ResourceUtils.getString(context, StringResourceIds.unreview_total_count_x)
        mReviewCountTxt.text = String.format(count, users.size)
        // No feedback list is passed, because unreviewed members have none.
        val adapter = GroupMemberAdapter(this, users, null)
        adapter.setClickListener { v: View -> onUserClick(v) }
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    private fun onUserClick(v: View) {
        val groupUser = v.tag as GroupUser
    }

    private fun init() {
        val intent = intent
        purpose = intent.getStringExtra("purpose")
        mBackTxtBtn = findViewById<View>(ResourceIds.tv_title_back) as TextView
        mReviewCountTxt = findViewById<View>(ResourceIds.tv_review_count) as TextView
        mRecyclerView = findViewById<View>(ResourceIds.rv_review_list) as RecyclerView
        mIndexRV = findViewById<View>(ResourceIds.rv_index_list) as RecyclerView
        mTitleBar = findViewById(ResourceIds.main_head)
        mBackTxtBtn.setOnClickListener { finish() }
        // Defaults to -1 when the extra is absent.
        reviewId = intent.getLongExtra("review_id", -1L)
        mInfo = GroupManager.getInstance().getMucReviewResultByVoteId(reviewId)
        val groupName = intent.getStringExtra("aim_group")
        group = GroupManager.getInstance().getGroupBySimpleName(groupName)
        // Returning here matters: both list builders dereference group with !!, so they must not
        // run without one.
        if (group == null) {
            Log.w("ReviewDetailActivity", "group is null finish activity.")
            finish()
            return
        }
        // Any other purpose value, or none, builds neither list, and the screen shows only its
        // title bar.
        if ("view_all_unviewer" == purpose) {
            showUnviewedList()
        } else if ("view_all_viewer" == purpose) {
            showViewedList()
        }
    }

    private fun updateTitleBar() {
        // Security groups get the secure title colors and selector, and every other case,
        // including a null group, gets the non-secure pair.
        if (group != null && group!!.isSecurity) {
            mTitleBar.setBackgroundColor(resources.getColor(ColorRes2.sec_title_unpress))
            mBackTxtBtn.setBackgroundResource(DrawableResources2.sec_title_selector)
            return
        }
        mTitleBar.setBackgroundColor(resources.getColor(ColorRes2.unsec_title_unpress))
        mBackTxtBtn.setBackgroundResource(DrawableResources2.unsec_title_selector)
    }

    override fun onResume() {
        super.onResume()
        // Recolored on each resume because the group's security state may have changed while the
        // receiver was unregistered.
        updateTitleBar()
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and unregistered in onStop, so broadcasts sent while the screen is
        // stopped are missed; onResume covers that gap.
        val keyFilter = IntentFilter()
        keyFilter.addAction(AppConstants.auKeyStatusUpdateAction)
        AkeyChatUtils.registerNewReceiver(this, receiver, keyFilter)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(receiver)
    }

    /**
     * The intent's contents are ignored, and any matching broadcast just reapplies the title bar
     * colors.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateTitleBar()
        }
    }

    companion object
}
