/*
 * Shows one group vote's details, fetched from the server, and lets the user vote, edit their
 * feedback, close or delete the vote, or forward the feedback. onCreate calls init, which resolves
 * the group and vote id from the intent, hides the content and calls queryVoteInfo(true). The
 * query runs on the io thread, caches unknown voters, then hands the response to bindVoteInfo on
 * the main thread. bindVoteInfo stores voteInfo and isLauncher, which the popup and click handlers
 * read later. Voting, feedback edits and closing each re-query after success, while deleting
 * finishes the screen.
 */
package ak.im.ui.activity;

import app.im.StringResources;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IQException;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.GroupManager;
import app.im.AppConstants;
import app.im.ui.view.VoteOptionAdapter;
import app.im.ui.view.VoteTypeAdapter;
import app.im.ui.view.VoterAdapter;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import app.im.ColorRes2;
import app.im.DrawableRes2;
import app.im.IdRes2;
import app.im.LayoutRes2;
import app.presenter.impl.AttachDownloadPresenterImpl;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.RxObserver;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import app.event.VoteDestroyEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import app.attach.RecyclerHolderView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.callback.SoftKeyboardListener;

import app.contract.DownloadPresenter;

import app.display.DisplayNameHelper;

/**
 * Implements RecyclerHolderView so the attachment presenter can reach attachRecyclerView through
 * recyclerView() and install its adapter through inflateRecyclerView.
 */
public class VoteInfoActivity extends SwipeBackActivity implements RecyclerHolderView {
    private static final String TAG = "VoteInfoActivity";
    /**
     * Resolved in init from the "aim_group" extra; if it is null the activity finishes, and every
     * server request uses its simple name.
     */
    private Group group;
    private TextView titleBackView;
    private ImageView moreOpView;
    private TextView subjectView;
    private TextView visualRangeView;
    private TextView feedbackRangeHintView;
    private EditText feedbackEdit;
    private Button voteButton;
    private View mainHeadView;
    private View emptyAreaView;
    /**
     * Set by bindVoteInfo when the current username equals the vote originator; popupWindow reads
     * it to decide whether delete and close are offered, and it stays false until the first
     * successful bind.
     */
    boolean isLauncher;
    private RecyclerView votedMemberList, unvotedMemberList;

    /**
     * 附件下载操作相关代理
     */
    private DownloadPresenter attachPresenter;
    /**
     * Taken from the "vote_id" extra with -1 when absent; used by every request and compared
     * against VoteDestroyEvent ids.
     */
    private long voteId = -1;
    /**
     * Null until bindVoteInfo runs, which is why the popup handlers and detail click handlers
     * check it before acting.
     */
    private Akeychat.MucVoteInfo voteInfo;
    /**
     * Rebuilt on every bind, so submitVote always reads the selected option indexes from the
     * adapter of the latest response.
     */
    VoteOptionAdapter optionAdapter;
    private View attachInfoView;
    private RecyclerView attachRecyclerView;

    private void onSubmitClick(View view) {
        submitVote();
    }

    private void onMoreClick(View view) {
        popupWindow();
    }

    private void exitActivity(View view) {
        this.finish();
    }

    private void onCancelPopupClick(View view) {
        getIBaseActivity().dismissFullWindowDialog();
    }

    private void onPopupBackgroundClick(View view) {
        getIBaseActivity().dismissFullWindowDialog();
    }

    /**
     * The dialog is dismissed first so it closes even when no vote has been bound yet.
     */
    private void onDeleteClick(View view) {
        getIBaseActivity().dismissFullWindowDialog();
        if (voteInfo != null)
            deleteVote();
    }

    private void onCloseVoteClick(View view) {
        getIBaseActivity().dismissFullWindowDialog();
        if (voteInfo != null)
            closeVote();
    }

    /**
     * File sending is checked again here, so forwarding is refused with a toast whenever the
     * config disallows it.
     */
    private void onTransmitFeedbackClick(View view) {
        getIBaseActivity().dismissFullWindowDialog();
        if (voteInfo != null) {
            if (!AppConfigManager.getInstance().isSupportFileSend()) {
                Log.w(TAG, "forbidden send file");
                getIBaseActivity().showToast(StringResources.forbidden_send_file);
                return;
            }
            transmitFeedback();
        }
    }

    /**
     * Runs inside map on the io thread before binding; for each voter that is not a group member
     * it calls getUserInfoByName and ignores the result, then returns the response unchanged so
     * the chain continues. For example, three voters where one has left the group cause exactly
     * one lookup.
     */
    private Akeychat.MucVoteInfoQueryResponse cacheVoterUsers(Akeychat.MucVoteInfoQueryResponse response) {
        List<Akeychat.UserMucVoteResult> userResultList = response.getMucVoteInfo().getResult().getUserVoteResultListList();
        if (userResultList.size() > 0) {
            for (Akeychat.UserMucVoteResult rl : userResultList) {
                if (!group.isMemberInGroup(rl.getVoter())) {
                    UserManager.getInstance().getUserInfoByName(rl.getVoter(), true, false);
                }
            }
        }
        return response;
    }

    /**
     * Becomes the vote button's listener in bindVoteInfo once the user's own vote exists,
     * replacing onSubmitClick.
     */
    private void onModifyFeedbackClick(Akeychat.UserMucVoteResult myVotedResult, View view) {
        modifyFeedback(myVotedResult);
    }

    /**
     * Resends the user's existing choices with new feedback through doVote. The trimmed text is
     * rejected with a toast when it equals the stored feedback or exceeds 300 characters; 300
     * passes, 301 shows the limit message with 301. When there is no stored feedback, oriFeedback
     * stays null and any text goes ahead.
     */
    private void modifyFeedback(final Akeychat.UserMucVoteResult myVotedResult) {
        String feedback = feedbackEdit.getText().toString().trim();

        Akeychat.MucVoteResult result = voteInfo.getResult();
        String oriFeedback = null;
        if (result != null) {
            Akeychat.UserMucVoteResult r = result.getMyVotedResult();
            if (r != null)
                oriFeedback = r.getFeedback();
        }
        if (feedback.equals(oriFeedback)) {
            getIBaseActivity().showToast(StringResources.feedback_not_changed);
            return;
        }
        if (feedback.length() > 300) {
            getIBaseActivity().showToast(String.format(ResourceUtils.getString(context, StringResources.feedback_limit), feedback.length()));
            return;
        }
        showProgress(ResourceUtils.getString(context, StringResources.modifying_feedback));
        // Passing the already voted option indexes means only the feedback changes on the server.
        GroupManager.getInstance()
                .doVote(group.getSimpleName(), voteId, myVotedResult.getOptionIndexList(), feedback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Akeychat.MucVoteResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        if (e != null)
                            e.printStackTrace();
                        if (e instanceof IQException) {
                            AkeyChatUtils.handleIQException((IQException) e);
                        }
                        Log.w(TAG, "vote excp");
                    }

                    @Override
                    public void onNext(Akeychat.MucVoteResponse mucVoteResponse) {
                        // Return code 0 shows a success toast; any other code shows the server's
                        // description, and in both cases the input closes and the vote is
                        // re-queried silently.
                        getIBaseActivity().dismissPGDialog();
                        feedbackEdit.clearFocus();
                        Akeychat.OpBaseResult result = mucVoteResponse.getResult();
                        if (result.getReturnCode() == 0)
                            getIBaseActivity().showToast(StringResources.modify_success);
                        else
                            getIBaseActivity().showToast(result.getDescription());
                        getIBaseActivity().closeInput();
                        queryVoteInfo(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only init passes showDialog true; on failure that first load reveals the empty area and
     * bottom layout, while later silent refreshes just log and keep the current view. onNext
     * dismisses the progress dialog even if this call did not show one.
     */
    private void queryVoteInfo(final boolean showDialog) {
        if (showDialog)
            showQueryDialog();
        GroupManager.getInstance()
                .queryMucVoteInfo(group.getSimpleName(), voteId)
                .map(this::cacheVoterUsers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Akeychat.MucVoteInfoQueryResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        if (showDialog) {
                            dismissQueryDialog();
                            if (e instanceof IQException) {
                                AkeyChatUtils.handleIQException((IQException) e);
                            }
                            emptyAreaView.setVisibility(View.VISIBLE);
                            findViewById(IdRes2.ll_bottom_layout).setVisibility(View.VISIBLE);
                        }
                        if (e != null)
                            e.printStackTrace();
                        Log.w(TAG, "query vote info error");
                    }

                    @Override
                    public void onNext(Akeychat.MucVoteInfoQueryResponse response) {
                        dismissQueryDialog();
                        bindVoteInfo(response.getMucVoteInfo());
                    }
                });
    }

    /**
     * Picks the secure or unsecure title palette from the group's security flag; a null group gets
     * the unsecure palette. Called on resume and whenever refreshReceiver fires.
     */
    private void refreshTitleColor() {
        if (group != null && group.isSecurity()) {
            mainHeadView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.sec_title_selector);
            moreOpView.setBackgroundResource(DrawableRes2.sec_title_selector);
        } else {
            mainHeadView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableRes2.unsec_title_selector);
            moreOpView.setBackgroundResource(DrawableRes2.unsec_title_selector);
        }
    }

    /**
     * Fills the whole screen from one vote: launcher name and avatar, status, attachments,
     * options, own feedback and voter lists. Visibility depends on status, whether the user has
     * voted and the vote's VisiblePersonnel setting.
     */
    private void bindVoteInfo(Akeychat.MucVoteInfo mucVoteInfo) {
        voteInfo = mucVoteInfo;
        String launcher = mucVoteInfo.getOriginator();
        // The launcher's name comes from the group member first, then from the user cache without
        // forcing a lookup, and is cleared when neither is found.
        GroupUser gUser = group.getMemberByName(launcher);
        ImageView imageView;
        TextView textView = findViewById(IdRes2.tv_vote_launcher);
        if (gUser != null) {
            CharSequence nickName = DisplayNameHelper.getGroupUserDisplayNameWithOrg(gUser, group);
            textView.setText(nickName);
        } else {
            User sourceUser = UserManager.getInstance().getUserInfoByName(launcher, false, false);
            if (sourceUser != null) {
                textView.setText(DisplayNameHelper.getUserDisplayNameWithOrg(sourceUser));
            } else {
                textView.setText(null);
            }
        }
        imageView = findViewById(IdRes2.iv_vote_launcher);
        GlideImageManager.getInstance().displayUserAvatar(launcher, imageView);

        Akeychat.TaskStatus status = mucVoteInfo.getStatus();

        TextView vrrTv = findViewById(IdRes2.iv_vote_running_status);

        subjectView.setText(mucVoteInfo.getSubject());
        // Called before VoteOptionAdapter is built from the same mucVoteInfo.
        GroupManager.getInstance().generateVoteData(mucVoteInfo);
        // While running, the vote button appears but starts disabled; further down it is enabled
        // only when the user's own vote is found.
        if (Akeychat.TaskStatus.Running == status) {
            vrrTv.setText(ResourceUtils.getString(this, StringResources.lng_vote_review_status_running));
            vrrTv.setBackgroundColor(getResources().getColor(ColorRes2.red));
            voteButton.setVisibility(View.VISIBLE);
            feedbackEdit.setVisibility(View.VISIBLE);
            disableVoteFeedbackBtn();
        } else {
            vrrTv.setText(ResourceUtils.getString(this, StringResources.lng_vote_review_status_closed));
            vrrTv.setBackgroundColor(getResources().getColor(ColorRes2.gray_d8));
            feedbackEdit.setVisibility(View.GONE);
            voteButton.setVisibility(View.GONE);
        }
        // Local attachment paths are looked up with the vote id as a string and passed with the
        // server attachment list to the presenter.
        int attachCnt = mucVoteInfo.getAttachmentListCount();
        if (attachCnt > 0) {
            JSONArray attachList = MessageManager.getAttachPathList(Long.toString(mucVoteInfo.getMucVoteId()));
            attachPresenter.inflateData(mucVoteInfo.getAttachmentListList(), attachList);
            attachInfoView.setVisibility(View.VISIBLE);
        } else {
            attachInfoView.setVisibility(View.GONE);
        }
        int maxOption = mucVoteInfo.getMaxUserOptionCount();
        TextView vtv = findViewById(IdRes2.tv_vote_option);
        // The vote type text is derived from the maximum options per user together with the total
        // option count.
        vtv.setText(VoteTypeAdapter.getDescriptionByVoteType(maxOption, mucVoteInfo.getOptionListCount()));
        RecyclerView rv = findViewById(IdRes2.rv_vote_op_list);
        optionAdapter = new VoteOptionAdapter(this, mucVoteInfo, maxOption, AppConfigManager.getInstance().getUsername(), group);
        rv.setAdapter(optionAdapter);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
        findViewById(IdRes2.vote_info_layout).setVisibility(View.VISIBLE);
        TextView tot = findViewById(IdRes2.tv_total_ticket);
        Akeychat.UserMucVoteResult myVotedResult = null;
        boolean hasFeedback = false;
        Akeychat.MucVoteResult result = mucVoteInfo.getResult();
        if (result != null) {
            myVotedResult = result.getMyVotedResult();
            // Having voted keeps the feedback box visible even when the vote is no longer running;
            // a Closed vote makes it read-only.
            if (result.hasMyVotedResult()) {
                feedbackEdit.setVisibility(View.VISIBLE);
                if (mucVoteInfo.getStatus() == Akeychat.TaskStatus.Closed)
                    feedbackEdit.setEnabled(false);
                if (myVotedResult.hasFeedback()) {
                    feedbackEdit.setText(myVotedResult.getFeedback());
                    // The cursor is placed after the restored feedback so editing continues at the
                    // end.
                    feedbackEdit.setSelection(myVotedResult.getFeedback().length());
                    hasFeedback = true;
                } else {
                    feedbackEdit.setText("");
                }
                hideFeedbackVisibleRangeHint();
                voteButton.setText(ResourceUtils.getString(context, StringResources.modify_feedback));
                // An effectively final copy is needed for the lambda, because myVotedResult is
                // reassigned above.
                Akeychat.UserMucVoteResult finalMyVotedResult = myVotedResult;
                voteButton.setOnClickListener(view -> onModifyFeedbackClick(finalMyVotedResult, view));
                enableVoteFeedbackBtn();
            }
        }
        // Despite its name this holds the current user's username, compared against the originator
        // below.
        String launcherName = AppConfigManager.getInstance().getUsername();
        Akeychat.VisiblePersonnel personnel = mucVoteInfo.getVisiblePersonnel();
        boolean mucOwnerOrAdmin = group.isOwnerOrManager(launcherName);
        isLauncher = (launcherName.equals(launcher));
        // Full detail is shown when the current user launched the vote, when visibility is
        // owner-and-admin and the user is owner or manager, or when visibility is ALL. For
        // example, a plain member on an owner-and-admin vote falls to the else branch.
        if (isLauncher || (Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR == personnel && mucOwnerOrAdmin)
                || personnel == Akeychat.VisiblePersonnel.ALL) {
            moreOpView.setVisibility(View.VISIBLE);
            visualRangeView.setVisibility(View.VISIBLE);
            tot.setVisibility(View.VISIBLE);
            // With no result object the total reads zero.
            if (result == null) {
                tot.setText(String.format(ResourceUtils.getString(context, StringResources.vote_total_x), 0));
            } else {
                tot.setText(String.format(ResourceUtils.getString(context, StringResources.vote_total_x), result.getTotalCount()));
            }
            if (hasFeedback)
                findViewById(IdRes2.tv_voter_detail_hint).setVisibility(View.VISIBLE);
            bindVoterLists(mucVoteInfo);
        } else {
            findViewById(IdRes2.tv_voter_detail_hint).setVisibility(View.GONE);
            if (result == null) {
                tot.setVisibility(View.GONE);
                visualRangeView.setVisibility(View.GONE);
            } else {
                if (result.hasMyVotedResult()) {
                    bindVoterLists(mucVoteInfo);
                    tot.setVisibility(View.VISIBLE);
                    tot.setText(String.format(ResourceUtils.getString(context, StringResources.vote_total_x), result.getTotalCount()));
                } else {
                    tot.setVisibility(View.GONE);
                }
            }
            visualRangeView.setVisibility(View.GONE);
            unvotedMemberList.setVisibility(View.GONE);
            votedMemberList.setVisibility(View.GONE);
        }
        // Once data is bound the empty placeholder is hidden in every case.
        emptyAreaView.setVisibility(View.GONE);
    }


    /**
     * Builds two horizontal previews, voters and non-voters, each followed by a summary entry. A
     * null info or missing result hides both lists.
     */
    private void bindVoterLists(Akeychat.MucVoteInfo info) {
        if (info == null) {
            votedMemberList.setVisibility(View.GONE);
            unvotedMemberList.setVisibility(View.GONE);
            return;
        }
        Akeychat.MucVoteResult result = info.getResult();
        if (result == null) {
            votedMemberList.setVisibility(View.GONE);
            unvotedMemberList.setVisibility(View.GONE);
            visualRangeView.setVisibility(View.GONE);
            return;
        } else
            emptyAreaView.setVisibility(View.GONE);
        // Maps the visibility setting to its label; any value other than ALL or owner-and-admin is
        // shown as visible only to the launcher.
        Akeychat.VisiblePersonnel personnel = info.getVisiblePersonnel();
        if (personnel == Akeychat.VisiblePersonnel.ALL) {
            visualRangeView.setText(ResourceUtils.getString(this, StringResources.vote_visible_all));
        } else if (personnel == Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR) {
            visualRangeView.setText(ResourceUtils.getString(this, StringResources.vote_visible_manager));
        } else {
            visualRangeView.setText(ResourceUtils.getString(this, StringResources.vote_visible_only_myself));
        }
        List<Akeychat.UserMucVoteResult> userMucVoteResults = result.getUserVoteResultListList();
        Akeychat.UserMucVoteResult myVotedResult = result.getMyVotedResult();
        if (myVotedResult == null && (userMucVoteResults == null || userMucVoteResults.size() == 0)) {
            votedMemberList.setVisibility(View.GONE);
        }
        // Each voter is handed with the same limit to handleGroupUserForVoteAndReview for the
        // preview, while votedNameList collects every voter name so the non-voter query can
        // exclude them.
        ArrayList<GroupUser> memberList = new ArrayList<>();
        ArrayList<String> votedNameList = new ArrayList<>();
        if (userMucVoteResults != null)
            for (Akeychat.UserMucVoteResult rc : userMucVoteResults) {
                GroupUser groupUser = group.getMemberByName(rc.getVoter());
                GroupManager.getInstance().handleGroupUserForVoteAndReview(memberList, groupUser, rc.getVoter(), 5);
                votedNameList.add(rc.getVoter());
            }
        ArrayList<GroupUser> unVotedList = group.getSomeGroupUser(votedNameList, 5);
        if (memberList.size() >= 1) {
            // A placeholder GroupUser wrapping an empty User carries the summary text as its
            // nickname and is appended last. The count uses all vote results, so 12 voters show 12
            // whatever the preview size.
            GroupUser gu = new GroupUser(new User());
            gu.setmNickname(String.format(ResourceUtils.getString(context, StringResources.had_vote_x_x), userMucVoteResults.size()));
            memberList.add(gu);
            VoterAdapter adapter = new VoterAdapter(this, memberList);
            votedMemberList.setAdapter(adapter);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            votedMemberList.setLayoutManager(llm);
            // Freezing the list stops it from scrolling and relaying out, so it acts as a static
            // preview row.
            votedMemberList.setLayoutFrozen(true);
            votedMemberList.setVisibility(View.VISIBLE);
            findViewById(IdRes2.ll_vote_view).setVisibility(View.VISIBLE);
        } else {
            votedMemberList.setVisibility(View.GONE);
            findViewById(IdRes2.ll_vote_view).setVisibility(View.GONE);
        }
        if (unVotedList != null && unVotedList.size() >= 1) {
            GroupUser gu = new GroupUser(new User());
            // The non-voter count is the real member count minus voter names; for example 30
            // members and 12 voters show 18.
            gu.setmNickname(String.format(ResourceUtils.getString(context, StringResources.unvote_x_x), group.getRealGroupMemberCount() - votedNameList.size()));
            unVotedList.add(gu);
            VoterAdapter adapter = new VoterAdapter(this, unVotedList);
            unvotedMemberList.setAdapter(adapter);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            unvotedMemberList.setLayoutManager(llm);
            unvotedMemberList.setLayoutFrozen(true);
            unvotedMemberList.setVisibility(View.VISIBLE);
        } else {
            // With nobody left to list, the non-voter section container is hidden as well as the
            // list.
            findViewById(IdRes2.ll_unvote_view).setVisibility(View.GONE);
            unvotedMemberList.setVisibility(View.GONE);
        }

    }

    private void transmitFeedback() {
        AkeyChatUtils.transmitVoteFeedback(group, voteInfo, this);
    }

    private void dismissQueryDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    /**
     * Finds views and wires listeners first, then resolves the group; if it is missing the
     * activity finishes before the presenter, keyboard listener or query are created. Content
     * stays hidden until queryVoteInfo binds data.
     */
    @SuppressLint("SetTextI18n")
    private void init() {
        Intent intent = getIntent();
        titleBackView = (TextView) findViewById(IdRes2.tv_title_back);
        moreOpView = (ImageView) findViewById(IdRes2.iv_other_op);
        subjectView = (TextView) findViewById(IdRes2.tv_vote_subject);
        visualRangeView = (TextView) findViewById(IdRes2.tv_visual_range);
        feedbackRangeHintView = (TextView) findViewById(IdRes2.tv_feedback_visible_range_hint);
        feedbackRangeHintView.setVisibility(View.GONE);
        feedbackEdit = (EditText) findViewById(IdRes2.ev_vote_feedback);
        voteButton = (Button) findViewById(IdRes2.btn_vote);
        votedMemberList = (RecyclerView) findViewById(IdRes2.gv_voted_member);
        unvotedMemberList = (RecyclerView) findViewById(IdRes2.gv_unvot_member);
        voteButton.setOnClickListener(this::onSubmitClick);
        moreOpView.setOnClickListener(this::onMoreClick);
        mainHeadView = findViewById(IdRes2.main_head);
        emptyAreaView = findViewById(IdRes2.empty_area);
        titleBackView.setOnClickListener(this::exitActivity);
        // The "aim_group" extra is converted to a simple name before the group lookup.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(intent.getStringExtra("aim_group")));
        voteId = intent.getLongExtra("vote_id", -1L);
        if (group == null) {
            Log.w(TAG, "group is null finish activity.");
            this.finish();
            return;
        }
        attachInfoView = findViewById(IdRes2.view_attach_info);
        attachRecyclerView = (RecyclerView) findViewById(IdRes2.vote_attach_view);
        emptyAreaView.setVisibility(View.VISIBLE);
        attachRecyclerView.setHasFixedSize(true);
        attachRecyclerView.setNestedScrollingEnabled(false);
        findViewById(IdRes2.vote_info_layout).setVisibility(View.GONE);
        attachInfoView.setVisibility(View.GONE);
        voteButton.setVisibility(View.GONE);
        moreOpView.setVisibility(View.GONE);
        feedbackEdit.setVisibility(View.GONE);
        attachPresenter = new AttachDownloadPresenterImpl(this, getIBaseActivity(), 1);
        // The cursor in the feedback box is shown only while the soft keyboard is open.
        getIBaseActivity().registerSoftKeyboardListener(new SoftKeyboardListener() {
            @Override
            public void softKeyboardClose() {
                feedbackEdit.setCursorVisible(false);
            }

            @Override
            public void softKeyboardOpen() {
                feedbackEdit.setCursorVisible(true);
            }
        });
        queryVoteInfo(true);
    }

    /**
     * Inflates a fresh popup on each tap. Delete and close are only made visible when the user
     * launched the vote, and forwarding is hidden when file sending is disabled.
     */
    private void popupWindow() {
        View contentView = getLayoutInflater().inflate(LayoutRes2.popup_delete_vote, null);
        Button deleteBtn = (Button) contentView.findViewById(IdRes2.btn_do);
        deleteBtn.setText(ResourceUtils.getString(this, StringResources.delete_vote));
        Button cancelBtn;
        View transmitFeedback;
        View closeVoteBtn;
        cancelBtn = (Button) contentView.findViewById(IdRes2.btn_cancel);
        cancelBtn.setOnClickListener(this::onCancelPopupClick);
        contentView.setOnClickListener(this::onPopupBackgroundClick);
        deleteBtn.setOnClickListener(this::onDeleteClick);
        closeVoteBtn = contentView.findViewById(IdRes2.btn_close_vote);
        closeVoteBtn.setOnClickListener(this::onCloseVoteClick);
        transmitFeedback = contentView.findViewById(IdRes2.btn_transmit_feedback);
        transmitFeedback.setOnClickListener(this::onTransmitFeedbackClick);
        if (isLauncher) {
            deleteBtn.setVisibility(View.VISIBLE);
            closeVoteBtn.setVisibility(View.VISIBLE);
        }
        if (!AppConfigManager.getInstance().isSupportFileSend()) {
            Log.w(TAG, "forbidden send file");
            transmitFeedback.setVisibility(View.GONE);
        } else
            transmitFeedback.setVisibility(View.VISIBLE);
        getIBaseActivity().showFullWindowDialog(contentView);
    }


    private void showQueryDialog() {
        getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResources.querying_pls_wait));
    }

    /**
     * On success the vote is re-queried silently so the status switches to closed; on error only
     * IQException gets special handling.
     */
    @SuppressLint("CheckResult")
    private void closeVote() {
        showProgress(ResourceUtils.getString(context, StringResources.closing_vote_pls_wait));
        GroupManager.getInstance().closeMucVote(group.getSimpleName(), voteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Akeychat.MucVoteCloseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        if (e instanceof IQException) {
                            AkeyChatUtils.handleIQException((IQException) e);
                        }
                    }

                    @Override
                    public void onNext(Akeychat.MucVoteCloseResponse mucVoteCloseResponse) {
                        getIBaseActivity().dismissPGDialog();
                        queryVoteInfo(false);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void showProgress(String msg) {
        getIBaseActivity().showPGDialog(msg);
    }

    /**
     * On success the local vote cache entry is removed before the screen finishes.
     */
    @SuppressLint("CheckResult")
    private void deleteVote() {
        showProgress(ResourceUtils.getString(context, StringResources.vote_deleting));
        GroupManager.getInstance().deleteMucVote(group.getSimpleName(), voteId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Akeychat.MucVoteDeleteResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        if (e instanceof IQException) {
                            AkeyChatUtils.handleIQException((IQException) e);
                        }
                    }

                    @Override
                    public void onNext(Akeychat.MucVoteDeleteResponse mucVoteDeleteResponse) {
                        getIBaseActivity().dismissPGDialog();
                        GroupManager.getInstance().removeLocalVoteInfo(voteId);
                        VoteInfoActivity.this.finish();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Sends the options selected in optionAdapter with trimmed feedback, rejecting feedback over
     * 300 characters. Return code 20303 finishes the activity without re-querying; other codes,
     * and success, clear focus, re-query and close the input.
     */
    @SuppressLint("CheckResult")
    private void submitVote() {

        String feedback = feedbackEdit.getText().toString().trim();
        if (feedback.length() > 300) {
            getIBaseActivity().showToast(String.format(ResourceUtils.getString(context, StringResources.feedback_limit), feedback.length()));
            return;
        }
        showProgress(ResourceUtils.getString(context, StringResources.do_voting));
        GroupManager.getInstance()
                .doVote(group.getSimpleName(), voteId, optionAdapter.getSelectedOptionsIndex(), feedback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Akeychat.MucVoteResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        if (e != null)
                            e.printStackTrace();
                        if (e instanceof IQException) {
                            AkeyChatUtils.handleIQException((IQException) e);
                        }
                        // Focus is also cleared on failure so the feedback box doesn't stay
                        // active.
                        feedbackEdit.clearFocus();
                        Log.w(TAG, "vote excp");
                    }

                    @Override
                    public void onNext(Akeychat.MucVoteResponse mucVoteResponse) {
                        getIBaseActivity().dismissPGDialog();
                        Akeychat.OpBaseResult result = mucVoteResponse.getResult();
                        if (result.getReturnCode() == 0)
                            getIBaseActivity().showToast(StringResources.vote_success);
                        else {
                            getIBaseActivity().showToast(result.getDescription());
                            if (result.getReturnCode() == 20303) {
                                VoteInfoActivity.this.finish();
                                getIBaseActivity().closeInput();
                                return;
                            }
                        }
                        feedbackEdit.clearFocus();
                        queryVoteInfo(false);
                        getIBaseActivity().closeInput();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Public so other code can block voting; it greys out the button.
     */
    public void disableVoteFeedbackBtn() {
        voteButton.setEnabled(false);
        AkeyChatUtils.setTextColor(voteButton, ColorRes2.ak_theme_black);
        voteButton.setBackgroundResource(DrawableRes2.button_gray_pressed);
    }

    /**
     * Does nothing before the first bind; otherwise shows who will see the feedback, defaulting to
     * launcher only for other visibility values.
     */
    public void displayFeedbackVisibleRangeHint() {
        if (voteInfo == null)
            return;
        Akeychat.VisiblePersonnel personnel = voteInfo.getVisiblePersonnel();
        feedbackRangeHintView.setVisibility(View.VISIBLE);
        if (personnel == Akeychat.VisiblePersonnel.ALL) {
            feedbackRangeHintView.setText(ResourceUtils.getString(this, StringResources.vote_feedback_hint_all));
        } else if (personnel == Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR) {
            feedbackRangeHintView.setText(ResourceUtils.getString(this, StringResources.vote_feedback_hint_manager));
        } else {
            feedbackRangeHintView.setText(ResourceUtils.getString(this, StringResources.vote_feedback_hint_only_launcher));
        }
    }

    /**
     * Restores the enabled look that disableVoteFeedbackBtn removes.
     */
    public void enableVoteFeedbackBtn() {
        voteButton.setEnabled(true);
        AkeyChatUtils.setTextColor(voteButton, ColorRes2.white);
        voteButton.setBackgroundResource(DrawableRes2.btn_positive_selector);
    }

    public void hideFeedbackVisibleRangeHint() {
        feedbackRangeHintView.setVisibility(View.GONE);
    }

    /**
     * Gives the attachment list a vertical layout and the supplied adapter.
     */
    @Override
    public void inflateRecyclerView(RecyclerView.Adapter adapter) {
        attachRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        attachRecyclerView.setAdapter(adapter);
    }


    /**
     * The title feature is requested before super.onCreate and setContentView, as the platform
     * requires; any setup exception is printed and swallowed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);

            setContentView(LayoutRes2.activity_vote_info_layout);
            EventBusHelper.register(this);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters from EventBus, pairing the registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Closes the screen only when the destroyed vote id matches this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoteDestroyEvent event) {
        if (this.voteId == event.getVoteID()) {
            Log.i(TAG, "remote destroy review");
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Re-colours the title on the key status broadcast; registered in onStart and removed in
     * onStop, so it acts only while visible.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTitleColor();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        refreshTitleColor();
    }

    /**
     * Listens only for the key status update action while the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, refreshReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(refreshReceiver);
        super.onStop();
    }

    @Override
    public RecyclerView recyclerView() {
        return attachRecyclerView;
    }

    /**
     * Opens VoteDetailActivity listing all non-voters, passing purpose, vote id and group simple
     * name; does nothing before the first bind.
     */
    public void unVoteViewClick(View v) {
        if (voteInfo != null) {
            Intent intent = new Intent(this, VoteDetailActivity.class);
            intent.putExtra("purpose", "view_all_unvoter");
            intent.putExtra("vote_id", voteInfo.getMucVoteId());
            intent.putExtra("aim_group", group.getSimpleName());
            startActivity(intent);
        }
    }

    /**
     * Same as the non-voter view but with the "view_all_voter" purpose.
     */
    public void voteViewClick(View v) {
        if (voteInfo != null) {
            Intent intent = new Intent(this, VoteDetailActivity.class);
            intent.putExtra("purpose", "view_all_voter");
            intent.putExtra("vote_id", voteInfo.getMucVoteId());
            intent.putExtra("aim_group", group.getSimpleName());
            startActivity(intent);
        }
    }
}
