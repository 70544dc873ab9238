/*
 * Shows a group vote's options as a RecyclerView list. While voting is open the current user can
 * pick options; otherwise the list shows which options a given voter chose, with ticket counts per
 * option. The constructor works out result visibility and voting rights from the vote info, group
 * roles and current username. init then builds one unselected item per option and loads that
 * voter's chosen indexes. Clicks toggle selection within maxChoices and drive the host activity's
 * feedback button, or open the per-option voter screen for users allowed to see results.
 * setCheckVoter switches to a read-only mode.
 */
package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;

import app.event.ToastEvent;

import ak.im.module.Group;
import ak.im.ui.activity.VoteDetailActivity;
import ak.im.ui.activity.VoteInfoActivity;

import im.sdk.manager.AppConfigManager;

import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

public class VoteOptionAdapter extends RecyclerView.Adapter<VoteOptionAdapter.VoteOptionViewHolder> {
    private LayoutInflater inflater;

    private List<VoteOptionItem> options;

    private View.OnClickListener clickListener = v -> handleItemClick(v);
    private String tag = "VoteOperationAdapter";
    /**
     * Option positions the shown voter picked; stays null when that voter has no entry in the
     * results.
     */
    private List votedIndexes;

    private boolean canVote;
    private boolean hasNoVote;
    /**
     * When true, clicks are ignored and unselected options hide their markers and ticket text.
     */
    private boolean voterCheckMode = false;
    private boolean voterVisible = false;
    /**
     * True when the user started the vote, is room owner or admin while visibility is limited to
     * them, or when visibility is ALL. It gates the voter detail screen and the ticket counts.
     */
    private boolean isOriginator = false;
    private List voteCounts;
    private Context context;
    private boolean hasVotedByVoter;
    private Akeychat.MucVoteResult voteResult;
    private int maxChoices;
    private Akeychat.MucVoteInfo voteInfo;
    private String voter;
    private Group group;

    public VoteOptionAdapter(Context context, Akeychat.MucVoteInfo voteInfo, int maxChoices, String voter, Group g) {
        this.context = context;
        this.maxChoices = maxChoices;
        this.voteInfo = voteInfo;
        this.voter = voter;
        this.voteResult = voteInfo.getResult();
        this.group = g;
        boolean isMucOwnerOrAdmin;
        String username = AppConfigManager.getInstance().getUsername();
        // 判断当前是否可见
        Akeychat.VisiblePersonnel visiblePersonnel = voteInfo.getVisiblePersonnel();
        if (g != null) {
            isMucOwnerOrAdmin = g.isOwnerOrManager(username);
        } else {
            isMucOwnerOrAdmin = false;
        }
        isOriginator = AppConfigManager.getInstance().getUsername().equals(voteInfo.getOriginator());
        // Each OR can only turn the flag on, never off.
        isOriginator = isOriginator | (isMucOwnerOrAdmin && (visiblePersonnel == Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR));
        isOriginator = isOriginator | (visiblePersonnel == Akeychat.VisiblePersonnel.ALL);
        // Must be set before hasVoterVoted runs below, since that method reads it.
        voterVisible = isOriginator | voteInfo.getResult().hasMyVotedResult();
        hasVotedByVoter = hasVoterVoted(voter);
        // A closed vote never accepts votes. An open vote accepts one only if the voter has not
        // voted, judged from the named voter when results are visible and from the current user's
        // own result otherwise. With no result object in the hidden case, canVote keeps its
        // default false.
        if (Akeychat.TaskStatus.Closed == voteInfo.getStatus()) {
            canVote = false;
        } else {
            if (voterVisible) { // 表示是可见的
                canVote = !hasVotedByVoter;
            } else { // 表示为不可见
                if (voteResult != null) {
                    canVote = !voteResult.hasMyVotedResult();
                }
            }
        }
        init(voteInfo.getOptionListList());
    }

    private void clearSelections() {
        for (VoteOptionItem item : options) {
            item.selected = false;
        }
    }

    private int countSelected() {
        int count = 0;
        for (VoteOptionItem item : options) {
            if (item.selected) {
                count = count + 1;
            }
        }
        return count;
    }

    private boolean isIndexVoted(int index) {
        if (votedIndexes == null) {
            return false;
        } else {
            boolean isContains = votedIndexes.contains(index);
            Log.i(tag, "is list contain:" + index + isContains + ",list size:" + votedIndexes.size());
            return isContains;
        }
    }


    /**
     * Without visibility only the current user's own vote is known. With visibility, the named
     * voter is looked up in the per-user results, or the own result is used when the voter is the
     * current user.
     */
    private boolean hasVoterVoted(String voter) {
        if (voteResult == null) {
            return false;
        }
        if (!voterVisible) {
            return voteInfo.getResult().hasMyVotedResult();
        }
        if (AppConfigManager.getInstance().getUsername().equals(voter)) {
            return voteInfo.getResult().hasMyVotedResult();
        } else {
            List<Akeychat.UserMucVoteResult> userMucVoteResults = voteResult.getUserVoteResultListList();
            if(userMucVoteResults == null) {
                return false;
            }
            for (Akeychat.UserMucVoteResult uvr : userMucVoteResults) {
                if (uvr.getVoter().equals(voter)) {
                    return true;
                }
            }
            return false;
        }

    }

    private void handleItemClick(View v) {
        if (voterCheckMode) {
            return;
        }
        VoteOptionItem item = (VoteOptionItem) v.getTag();
        // Single choice replaces any earlier pick, while multiple choice toggles. For example,
        // with maxChoices 3 and three options ticked, tapping a fourth only shows the limit toast,
        // and tapping a ticked one unticks it. The context must be a VoteInfoActivity here, since
        // its feedback button and hint follow whether anything is selected.
        if (canVote) {
            if (maxChoices == 1) {
                clearSelections();
                item.selected = true;
                ((VoteInfoActivity) context).enableVoteFeedbackBtn();
                ((VoteInfoActivity) context).displayFeedbackVisibleRangeHint();
            } else {
                int count = countSelected();
                if (!item.selected && count == maxChoices) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(String.format(ResourceUtils.getString(context, StringResourceIds.vote_op_too_much_x), maxChoices)));
                    return;
                } else {
                    item.selected = !item.selected;
                }
                if (countSelected() > 0) {
                    ((VoteInfoActivity) context).enableVoteFeedbackBtn();
                    ((VoteInfoActivity) context).displayFeedbackVisibleRangeHint();
                } else {
                    ((VoteInfoActivity) context).disableVoteFeedbackBtn();
                    ((VoteInfoActivity) context).hideFeedbackVisibleRangeHint();
                }
            }
            notifyDataSetChanged();
        } else { // 已投票
            // When voting is not possible, only users with result visibility open the option's
            // voter list; item.index holds the row position set at bind.
            if (isOriginator) {
                Intent intent = new Intent(context, VoteDetailActivity.class);
                intent.putExtra("vote_op_index", item.index);
                intent.putExtra("purpose", "view_option_voter");
                intent.putExtra("aim_group", voteInfo.getMucroomname());
                intent.putExtra("vote_id", voteInfo.getMucVoteId());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Builds one unselected item per option string; the indexes are filled in later by
     * onBindViewHolder.
     */
    private void init(List list) {
        int len = list.size();
        options = new ArrayList(len);
        for (int index = 0; index < len; index++) {
            VoteOptionItem item = new VoteOptionItem();
            item.selected = false;
            item.text = (String) list.get(index);
            options.add(item);
        }

        inflater = LayoutInflater.from(context);

        Akeychat.MucVoteResult mvr = voteInfo.getResult();
        if (mvr == null) {
            return;
        }

        // Per-option ticket counts, indexed by option position.
        voteCounts = mvr.getOptionCountList();

        // Another voter's picks come from the per-user result list, and the current user's come
        // from their own result.
        if (!AppConfigManager.getInstance().getUsername().equals(voter)) {
            List<Akeychat.UserMucVoteResult> results = mvr.getUserVoteResultListList();
            for (Akeychat.UserMucVoteResult umvr : results) {
                if (umvr.getVoter().equals(voter)) {
                    votedIndexes = umvr.getOptionIndexList();
                    break;
                }
            }
        } else {
            votedIndexes = mvr.getMyVotedResult().getOptionIndexList();
        }
        // Decides whether unpicked markers collapse to GONE or keep their space as INVISIBLE.
        hasNoVote = votedIndexes == null || votedIndexes.size() == 0 ? true : false;
    }

    public static class VoteOptionViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView descText;
        TextView ticketText;
        ImageView selectIcon;

        public VoteOptionViewHolder(View itemView) {
            super(itemView);
            descText = itemView.findViewById(ResourceIds.tv_vote_type_des);
            ticketText = itemView.findViewById(ResourceIds.tv_vote_x_ticket);
            selectIcon = itemView.findViewById(ResourceIds.iv_vote_type_select);
            this.itemView = itemView;
        }
    }

    public List<VoteOptionItem> getSelectedOptions() {
        List<VoteOptionItem> result = new ArrayList();
        for(VoteOptionItem item : options) {
           if(item.selected) {
               result.add(item);
           }
        }
        return result;
    }

    /**
     * Positions of selected items in list order; for example, options 0 and 2 ticked give [0, 2].
     */
    public List<Integer> getSelectedOptionsIndex() {
        int max = getItemCount();
        List result = new ArrayList();
        for(int index = 0; index < max; index++) {
            if(((VoteOptionItem)options.get(index)).selected) {
                result.add(index);
            }
        }
        return result;
    }

    @Override
    public VoteOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VoteOptionViewHolder holder = new VoteOptionViewHolder(inflater.inflate(ResourceIds2.vote_type_item, null));
        return holder;
    }

    public static class VoteOptionItem {
        boolean selected;
        public String text;
        int index;
    }

    @Override
    public int getItemCount() {
        return options == null ? 0 : options.size();
    }

    public void setCheckVoter(boolean check) {
        voterCheckMode = check;
    }

    @Override
    public void onBindViewHolder(VoteOptionViewHolder holder, int position) {
        VoteOptionItem item = (VoteOptionItem) options.get(position);
        // The index is assigned at bind time so the click handler can read the row's position from
        // the item.
        item.index = position;
        holder.descText.setText(item.text);
        // An open vote shows checkboxes; when voting is not possible, a tick appears only on
        // options the shown voter picked.
        if (canVote) {
            holder.selectIcon.setVisibility(View.VISIBLE);
            if (voterVisible) {
                holder.ticketText.setVisibility(View.VISIBLE);
            } else {
                holder.ticketText.setVisibility(View.INVISIBLE);
            }
            if (item.selected) {
                holder.selectIcon.setImageResource(DrawableResources2.content_checkbox_focused);
            } else {
                if (voterCheckMode) {
                    if (hasNoVote) {
                        holder.selectIcon.setVisibility(View.GONE);
                    } else {
                        holder.selectIcon.setVisibility(View.INVISIBLE);
                    }
                    holder.ticketText.setVisibility(View.GONE);
                } else {
                    holder.ticketText.setVisibility(View.VISIBLE);
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.selectIcon.setImageResource(DrawableResources2.content_checkbox_empty);
                }
            }
        } else {
            if (isIndexVoted(position)) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.selectIcon.setImageResource(DrawableResources2.ic_had_select);
            } else {
                if (hasNoVote) {
                    holder.selectIcon.setVisibility(View.GONE);
                } else {
                    holder.selectIcon.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Ticket counts show outside check mode when the shown voter has voted and the user has
        // result visibility, or whenever the user started the vote. This overrides the ticket
        // visibility set above. A missing count shows 0, for example counts for three options and
        // position 3.
        if (!voterCheckMode && ((hasVotedByVoter && isOriginator) || voteInfo.getOriginator().equals(AppConfigManager.getInstance().getUsername()))) {
            holder.ticketText.setVisibility(View.VISIBLE);
            if (voteCounts == null || voteCounts.size() <= position) {
                holder.ticketText.setText(String.format(ResourceUtils.getString(context, StringResourceIds.x_ticket), 0));
            } else {
                holder.ticketText.setText(String.format(ResourceUtils.getString(context, StringResourceIds.x_ticket), voteCounts.get(position)));
            }
        } else {
            holder.ticketText.setVisibility(View.GONE);
        }
        // The tag carries the item so handleItemClick can find it.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(clickListener);
    }
}
