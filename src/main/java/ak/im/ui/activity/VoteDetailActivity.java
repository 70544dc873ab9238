/*
 * Shows who took part in a group vote, in one of three modes chosen by the purpose extra: all
 * voters with their feedback, the users listed as not having voted, or the voters of one option
 * fetched from the server. init reads the vote id, option index and group name from the intent,
 * loads the cached vote info and the group, and closes the screen if the group is unknown. Each
 * mode fills the same RecyclerView with a GroupMemberAdapter and sets the count text. An EventBus
 * subscription, held from onCreate to onDestroy, closes the screen when this vote is destroyed.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import im.sdk.manager.GroupManager;
import app.im.AppConstants;
import app.im.ui.view.GroupMemberAdapter;
import app.im.ui.view.GroupMemberAdapter.FeedbackItem;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import app.event.VoteDestroyEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import rx.RxObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.display.DisplayNameHelper;

public class VoteDetailActivity extends SwipeBackActivity {

    private TextView titleBackView;
    private TextView opNameView;
    private TextView opCountView;
    private View headView;
    private RecyclerView voterListView;
    private String purpose;
    /**
     * Holds -1 until init reads the vote_id extra; it is also compared against incoming
     * VoteDestroyEvent ids.
     */
    private long voteId = -1;
    /**
     * Index into the vote's option list; only the option-detail mode uses it.
     */
    private int optionIndex = -1;
    /**
     * Stays null when aim_group matches no group; updateTitleBarTheme checks for that.
     */
    private Group group;
    Akeychat.MucVoteInfo voteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Exceptions from setup are only printed; this block does not close the activity.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(ResourceIds2.activity_vote_op_detail_layout);
            // Registered here and unregistered in onDestroy, so vote-destroy events arrive for the
            // whole life of the screen.
            EventBusHelper.register(this);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showQueryDialog() {
        getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResourceIds.querying_pls_wait));
    }

    private void dismissQueryingDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    private void init() {
        Intent i = getIntent();
        purpose = i.getStringExtra("purpose");
        titleBackView = findViewById(ResourceIds.tv_title_back);
        opNameView = findViewById(ResourceIds.tv_vote_op_name);
        opCountView = findViewById(ResourceIds.tv_vote_op_count);
        voterListView = findViewById(ResourceIds.rv_vote_op_list);
        headView = findViewById(ResourceIds.main_head);

        titleBackView.setOnClickListener((v) -> onBackClick(v));

        optionIndex = i.getIntExtra("vote_op_index", -1);
        voteId = i.getLongExtra("vote_id", -1);
        // Cached result looked up by id; the list methods below call voteInfo.getResult() and need
        // voteInfo to be non-null.
        voteInfo = GroupManager.getInstance().getMucVoteResultByVoteId(voteId);
        String aim = i.getStringExtra("aim_group");
        group = GroupManager.getInstance().getGroupBySimpleName(aim);
        if (group == null){
            Log.w("VoteDetailActivity", "group is null finish activity.");
            finish();
            return;
        }

        // view_all_voter and view_all_unvoter build their lists from the cached result; any other
        // purpose, including a missing extra, queries the chosen option from the server.
        if ("view_all_voter".equals(purpose)) { //显示已投成员列表
            showVoterList();
        } else if ("view_all_unvoter".equals(purpose)) { //显示未投票成员列表
            titleBackView.setText(ResourceUtils.getString(context, StringResourceIds.unvote_detail));
            showUnvoterList();
        } else { //vote op选择进来的 查看选项的详情
            queryVoteOptionDetail();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private static void onUserItemClick(View v){
        GroupUser user = (GroupUser)v.getTag();
    }

    /**
     * Both voter rows and feedback rows open the voter screen for the tapped user, whose GroupUser
     * is read from the row view's tag.
     */
    private void onVoterItemClick(View v) {
        GroupUser user = (GroupUser) v.getTag();
        AkeyChatUtils.startVoterActivity(this, voteId, user, group.getSimpleName());
    }

    private void onFeedbackItemClick(View v) { //查看反馈
        GroupUser user = (GroupUser) v.getTag();
        AkeyChatUtils.startVoterActivity(this, voteId, user, group.getSimpleName());
    }

    private void showUnvoterList() {
        // A null result only logs a warning and leaves the list empty.
        Akeychat.MucVoteResult mucVoteResult = voteInfo.getResult();
        if (mucVoteResult == null){
            Log.w("VoteDetailActivity","result is null");
            return;
        }
        // Collects the name of every recorded vote result and passes them to getSomeGroupUser; the
        // count shown is the size of the list it returns.
        ArrayList<String> voters = new ArrayList<>();
        List<Akeychat.UserMucVoteResult> userResultList = mucVoteResult.getUserVoteResultListList();
        if (userResultList != null){
            for (Akeychat.UserMucVoteResult userMucVoteResult : userResultList) {
                voters.add(userMucVoteResult.getVoter());
            }
        }
        ArrayList<GroupUser> users = group.getSomeGroupUser(voters);
        opNameView.setVisibility(View.GONE);
        opCountView.setText(String.format(ResourceUtils.getString(context, StringResourceIds.unvote_total_count_x), users.size()));
        GroupMemberAdapter adapter = new GroupMemberAdapter(VoteDetailActivity.this, users, null);
        adapter.setClickListener((v) -> onUserItemClick(v));
        voterListView.setAdapter(adapter);
        voterListView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void showVoterList() {
        Akeychat.MucVoteResult mucVoteResult = voteInfo.getResult();
        if (mucVoteResult == null){
            Log.w("VoteDetailActivity","result is null");
            return;
        }
        ArrayList<GroupUser> users = new ArrayList<>();
        List<Akeychat.UserMucVoteResult> userResultList = mucVoteResult.getUserVoteResultListList();
        ArrayList<FeedbackItem> feedbackItems = new ArrayList<>();
        // Each result adds at most one user, and a feedback item is built only when feedback is
        // present and non-empty.
        if (userResultList != null){
            for (Akeychat.UserMucVoteResult userMucVoteResult : userResultList) {
                GroupUser groupUser = group.getMemberByName(userMucVoteResult.getVoter());
                if (userMucVoteResult.hasFeedback() && !TextUtils.isEmpty(userMucVoteResult.getFeedback())) {
                    FeedbackItem i = new FeedbackItem();
                    i.key = userMucVoteResult.getVoter();
                    // In the feedback branch the member is replaced by
                    // handleGroupMemberForVoteReviewDetails before its display name becomes the
                    // label; the voter name is the key and the feedback text is the value.
                    groupUser = GroupManager.getInstance().handleGroupMemberForVoteReviewDetails(groupUser,
                            userMucVoteResult.getVoter(),this);
                    i.label = DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(groupUser);
                    i.value = userMucVoteResult.getFeedback();
                    feedbackItems.add(i);
                }
                // Users whose lookup is still null are left out of both the list and the count.
                // For example, three results where one voter is not in the group and left no
                // feedback give a count of 2.
                if (groupUser != null) users.add(groupUser);
            }
        }
        opNameView.setVisibility(View.GONE);
        opCountView.setText(String.format(ResourceUtils.getString(
                context, StringResourceIds.vote_total_count_x), users.size()));
        GroupMemberAdapter adapter = new GroupMemberAdapter(VoteDetailActivity.this, users, feedbackItems);
        adapter.setClickListener((v) -> onVoterItemClick(v));
        voterListView.setAdapter(adapter);
        voterListView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void queryVoteOptionDetail() {
        // The dialog is shown before the request and dismissed in onNext or onError.
        showQueryDialog();
        // The query runs on the io scheduler and its result comes back on the main thread, where
        // the views are updated.
        GroupManager.getInstance().queryMucVoteOptionDetail(group.getSimpleName(),voteId,optionIndex)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Akeychat.MucVoteOptionResultResponse>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable t) {
                        dismissQueryingDialog();
                        if (t != null) t.printStackTrace();
                        // IQException errors go to the shared handler; other errors are only
                        // printed.
                        if (t instanceof IQException)
                            AkeyChatUtils.handleIQException((IQException) t);
                    }

                    @Override
                    public void onNext(Akeychat.MucVoteOptionResultResponse response) {
                        dismissQueryingDialog();
                        showVoteOptionVoters(response);
                    }
                });
    }

    private void showVoteOptionVoters(Akeychat.MucVoteOptionResultResponse response) {
        // The count shown comes from the response's voter list size, not from the number of users
        // built below.
        int count = response.getVoterListCount();
        List<String> voters = response.getVoterListList();
        ArrayList<GroupUser> users = new ArrayList<>();
        if (voters != null){
            for (String voter : voters) {
                GroupUser groupUser = group.getMemberByName(voter);
                // Every voter name is added, each passed through
                // handleGroupMemberForVoteReviewDetails together with its member lookup, which is
                // null when the name is not a group member.
                GroupUser gu = GroupManager.getInstance().handleGroupMemberForVoteReviewDetails(groupUser, voter, this);
                users.add(gu);
            }
        }
        // optionIndex must be a valid position in the vote's option list; this reads that option's
        // text for the heading.
        opNameView.setText(String.format(ResourceUtils.getString(context,
                StringResourceIds.vote_op_str_x), voteInfo.getOptionListList().get(optionIndex)));

        List<Akeychat.UserMucVoteResult> results = voteInfo.getResult().getUserVoteResultListList();
        ArrayList<FeedbackItem> items = new ArrayList<>();
        if (results != null){
            for (Akeychat.UserMucVoteResult result : results) {
                GroupUser groupUser = group.getMemberByName(result.getVoter());
                if (result.hasFeedback() && !TextUtils.isEmpty(result.getFeedback())) {
                    // Feedback is listed only for results whose voter appears in this option's
                    // voter list. For example, if the option's voters are a and b and feedback
                    // exists from a and c, only a's feedback is shown.
                    if (voters != null && voters.contains(result.getVoter())) {
                        FeedbackItem item = new FeedbackItem();
                        GroupUser u = GroupManager.getInstance().handleGroupMemberForVoteReviewDetails(groupUser,
                                result.getVoter(),this);
                        item.key = result.getVoter();
                        item.label = DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(u);
                        item.value = result.getFeedback();
                        items.add(item);
                    }
                }
            }
        }
        opCountView.setText(String.format(ResourceUtils.getString(context, StringResourceIds.vote_this_x_x), count));
        GroupMemberAdapter adapter = new GroupMemberAdapter(VoteDetailActivity.this, users, items);
        adapter.setClickListener((v) -> onFeedbackItemClick(v));
        voterListView.setAdapter(adapter);
        voterListView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, networkReceiver, filter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkReceiver);
        super.onStop();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoteDestroyEvent event) {
        // Closes only for the vote this screen shows; events for other vote ids are ignored.
        if (this.voteId == event.getVoteID()) {
            Log.i("VoteDetailActivity", "remote destroy review");
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitleBarTheme();
    }

    private void updateTitleBarTheme() {
        // The theme follows the group's own security flag; with no group the regular theme is
        // used.
        if (group!= null&&group.isSecurity()) {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    /**
     * Reapplies the theme on each auKeyStatusUpdateAction broadcast while registered between
     * onStart and onStop.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTitleBarTheme();
        }
    };
}
