/*
 * Screen showing one voter's answer in a group vote: their avatar, display name, optional feedback
 * and the vote options, in a VoteOptionAdapter set to check-voter mode. The intent supplies
 * vote_id, aim_user and aim_group. init resolves the group and the vote through GroupManager and
 * finishes the activity when the group or the voter's result cannot be found. Header colours
 * follow the group's security flag and are refreshed on resume and whenever the
 * auKeyStatusUpdateAction broadcast arrives while the activity is started.
 */
package ak.im.ui.activity;

import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GroupManager;
import app.im.ui.view.VoteOptionAdapter;
import im.utils.AkeyChatUtils;
import im.utils.Log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import java.util.List;

/**
 * 投票者详情界面
 */
public class VoterActivity extends SwipeBackActivity {
    /**
     * Stays -1 when the intent has no vote_id extra.
     */
    private long voteId = -1;
    private String aimUser;
    private Group voteGroup;
    private Akeychat.MucVoteInfo voteInfo;

    private TextView titleBackView, feedbackView, voterNickView;
    private ImageView voterAvatarView;
    private RecyclerView votersRecyclerView;
    private View headView;

    private void onTitleBackClick(View v) {
        finish();
    }

    /**
     * The adapter gets the vote, its maximum option count per user, the voter and the group.
     * Check-voter mode is switched on before the adapter is attached.
     */
    private void setupVoterList() {
        VoteOptionAdapter adapter = new VoteOptionAdapter(this,
                voteInfo, voteInfo.getMaxUserOptionCount(),
                aimUser, voteGroup);
        adapter.setCheckVoter(true);
        votersRecyclerView.setAdapter(adapter);
        votersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Security groups get the sec_* title colours and every other case gets the unsec_* ones,
     * including when the group is still null.
     */
    private void refreshHeadColors() {
        if (voteGroup != null && voteGroup.isSecurity()) {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    private void init() {
        Intent it = getIntent();
        titleBackView = findViewById(ResourceIds.tv_title_back);
        voterAvatarView = findViewById(ResourceIds.iv_voter);
        feedbackView = findViewById(ResourceIds.tv_vote_feedback);
        voterNickView = findViewById(ResourceIds.tv_vote_nick);
        votersRecyclerView = findViewById(ResourceIds.rv_vote_info);
        headView = findViewById(ResourceIds.main_head);
        titleBackView.setOnClickListener(v -> onTitleBackClick(v));
        voteId = it.getLongExtra("vote_id", -1);
        aimUser = it.getStringExtra("aim_user");
        String aimGroup = it.getStringExtra("aim_group");

        // The group is looked up by simple name. Without it there is nothing to show, so the
        // screen closes at once.
        voteGroup = GroupManager.getInstance().getGroupBySimpleName(aimGroup);
        if (voteGroup == null) {
            Log.w("VoterActivity", "group is null finish activity.");
            finish();
            return;
        }

        voteInfo = GroupManager.getInstance().getMucVoteResultByVoteId(voteId);

        Akeychat.UserMucVoteResult target = null;
        // When the viewed voter is the logged-in user, the vote's own-result entry is used instead
        // of searching the list.
        if (AppConfigManager.getInstance().getUsername().equals(aimUser)) {
            target = voteInfo.getResult().getMyVotedResult();
        } else {
            List<Akeychat.UserMucVoteResult> votedList = voteInfo.getResult().getUserVoteResultListList();
            if (votedList != null) {
                // Takes the first entry whose voter equals aim_user.
                for (Akeychat.UserMucVoteResult vrs : votedList) {
                    if (aimUser.equals(vrs.getVoter())) {
                        target = vrs;
                        break;
                    }
                }
            }
        }

        // A voter with no recorded result closes the screen.
        if (target == null) {
            finish();
            return;
        }

        // Empty feedback leaves the layout's default text in place.
        if (!TextUtils.isEmpty(target.getFeedback())) {
            feedbackView.setText(target.getFeedback());
        }

        GroupUser gUser = voteGroup.getMemberByName(aimUser);
        // The raw group member may be null here. GroupManager returns the member whose display
        // name is shown.
        GroupUser member = GroupManager.getInstance().handleGroupMemberForVoteReviewDetails(gUser, aimUser, this);

        voterNickView.setText(member.getDisplayName());

        GlideImageManager.getInstance().displayUserAvatar(aimUser, voterAvatarView);
        setupVoterList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is printed and swallowed, so the activity stays open with
        // whatever was set before the failure.
        try {
            // The window feature must be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(ResourceIds2.activity_voter_layout);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshHeadColors();
    }

    /**
     * Re-applies the header colours on each received broadcast.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            refreshHeadColors();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        // Registered in onStart and unregistered in onStop, so broadcasts only arrive while the
        // activity is started.
        AkeyChatUtils.registerNewReceiver(this, networkReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkReceiver);
        super.onStop();
    }
}
