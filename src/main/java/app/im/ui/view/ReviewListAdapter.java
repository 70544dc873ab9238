/*
 * Backs a RecyclerView of group review entries (Akeychat.MucReviewInfo) and keeps its own copy of
 * the entries given at construction. onBindViewHolder looks up the originator, then fills in the
 * subject, the running status, a status action and an optional total taken from the entry's
 * result. The status view carries the entry as its tag, and tapping it goes through the shared
 * clickListener to onStatusClick, which opens ReviewInfoActivity for that entry within the
 * adapter's group. deleteOneItem removes entries by id and tells the RecyclerView which rows went.
 */
package app.im.ui.view;

import app.im.ColorResources;
import app.im.LayoutResources;
import app.im.ResourceIds;
import app.im.StringResources;
import ak.im.module.Group;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.ReviewInfoActivity;
import im.utils.ResourceUtils;
import app.display.DisplayNameHelper;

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
import java.util.Iterator;
import java.util.List;

/**
 * Description: 评议列表
 */
public class ReviewListAdapter extends RecyclerView.Adapter<ReviewListAdapter.ReviewHolder> {
    private List<Akeychat.MucReviewInfo> reviews = new ArrayList<>();
    /**
     * One listener instance is shared by every row; each row's entry travels in the view tag
     * rather than being captured here.
     */
    private View.OnClickListener clickListener = v -> {
        onStatusClick(v);
    };

    private void onStatusClick(View v) {
        Object tag = v.getTag();
        // Both the view id and the tag type are checked, so the listener does nothing when
        // attached to another view or when the tag is missing.
        if (v.getId() == ResourceIds.tv_check_review_status
                && tag != null && tag instanceof Akeychat.MucReviewInfo) {
            //跳转到评议的详情页面
            Akeychat.MucReviewInfo reviewInfo = (Akeychat.MucReviewInfo) tag;
            Intent intent = new Intent(context, ReviewInfoActivity.class);
            // The extras carry the review id, a fixed marker of where the screen was opened from,
            // and the group's simple name; FLAG_ACTIVITY_CLEAR_TOP closes activities above an
            // existing ReviewInfoActivity in the task instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("review_id", reviewInfo.getMucReviewId());
            intent.putExtra("come_from", "come_from_review_list");
            intent.putExtra("aim_group", group.getSimpleName());
            context.startActivity(intent);
        }
    }

    private Context context;
    private Group group;

    public ReviewListAdapter(List<Akeychat.MucReviewInfo> data, Context context, Group group) {
        // The entries are copied into the adapter's own list, so later changes to data do not
        // reach the adapter; removals must go through deleteOneItem.
        this.reviews.addAll(data);
        this.context = context;
        this.group = group;
    }

    /**
     * Every entry with a matching id is removed, not only the first. The index is taken before
     * iterator.remove so notifyItemRemoved gets the row's position at that moment; an id with no
     * match leaves the list untouched.
     */
    public void deleteOneItem(long reviewId) {
        Iterator<Akeychat.MucReviewInfo> iterator = reviews.iterator();
        while (iterator.hasNext()) {
            Akeychat.MucReviewInfo reviewInfo = iterator.next();
            if (reviewId == reviewInfo.getMucReviewId()) {
                int location = reviews.indexOf(reviewInfo);
                iterator.remove();
                notifyItemRemoved(location);
            }
        }
    }

    @Override
    public int getItemCount() {
        return reviews == null ? 0 : reviews.size();
    }

    @Override
    public ReviewListAdapter.ReviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ReviewHolder(LayoutInflater.from(context).inflate(LayoutResources.group_review_item,
                null));
    }

    @Override
    public void onBindViewHolder(ReviewListAdapter.ReviewHolder holder, int position) {
        Akeychat.MucReviewInfo info = reviews.get(position);

        User reviewOriginator = null;
        boolean isMine = false;
        // An entry started by the logged-in user uses the local profile and sets isMine, which
        // decides whether the total shows while the user has no result of their own.
        if (AppConfigManager.getInstance().getUsername().equals(info.getOriginator())) {
            //这里是自己发起的

            reviewOriginator = UserManager.getInstance().getUserMe();
            isMine = true;
        } else {
            reviewOriginator = UserManager.getInstance().getUserInfoByName(info.getOriginator());
        }
        holder.subjectText.setText(info.getSubject());

        // Only Closed counts as finished; any other status shows the running text on red.
        if (info.getStatus() == Akeychat.TaskStatus.Closed) {
            holder.runningStatusText.setText(ResourceUtils.getString(context, StringResources.lng_vote_review_status_closed));
            holder.runningStatusText.setBackgroundColor(context.getResources().getColor(ColorResources.gray_d8));
        } else {
            holder.runningStatusText.setText(ResourceUtils.getString(context, StringResources.lng_vote_review_status_running));
            holder.runningStatusText.setBackgroundColor(context.getResources().getColor(ColorResources.red));
        }

        Akeychat.MucReviewResult reviewResult = info.getResult();
        if (reviewResult == null) {
            //空的
            holder.checkStatusText.setText(ResourceUtils.getString(context, StringResources.review_right_now));
            if (isMine) {
                holder.totalText.setText(String.format(ResourceUtils.getString(context, StringResources.review_total_x), 0));
                holder.totalText.setVisibility(View.VISIBLE);
            } else {
                holder.totalText.setVisibility(View.GONE);
            }
            holder.checkStatusText.setText(ResourceUtils.getString(context, StringResources.review_right_now));
        } else {
            // With no result, only the originator sees a total of 0. With a result but none from
            // this user, only the originator sees the count. Once this user has a result, everyone
            // sees the count and the action reads as already posted. For example, another member's
            // open review with 5 in total and no own answer shows no total and the review-now
            // text.
            if (!reviewResult.hasMyReviewResult()) {
                //未处理的状态
                if (isMine) {
                    holder.totalText.setText(String.format(ResourceUtils.getString(context, StringResources.review_total_x),
                            reviewResult.getTotalCount()));
                    holder.totalText.setVisibility(View.VISIBLE);
                } else {
                    holder.totalText.setVisibility(View.GONE);
                }
                holder.checkStatusText.setText(ResourceUtils.getString(context, StringResources.review_right_now));
            } else {
                //已经处理的状态
                holder.totalText.setText(String.format(ResourceUtils.getString(context, StringResources.review_total_x),
                        reviewResult.getTotalCount()));
                holder.totalText.setVisibility(View.VISIBLE);
                holder.checkStatusText.setText(ResourceUtils.getString(context, StringResources.had_post_check_result));
            }
        }
        // The entry becomes the tag that onStatusClick reads, and both are set on every bind
        // because holders are reused.
        holder.checkStatusText.setTag(info);
        holder.checkStatusText.setOnClickListener(clickListener);
        holder.nicknameText.setText(DisplayNameHelper.getUserDisplayNameWithOrg(reviewOriginator));
        GlideImageManager.getInstance().displayUserAvatar(reviewOriginator.getName(), holder.avatar);
    }

    public static class ReviewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nicknameText;
        private TextView subjectText;
        private TextView runningStatusText;
        private TextView checkStatusText;
        private TextView totalText;

        public ReviewHolder(View v) {
            super(v);
            avatar = (ImageView) v.findViewById(ResourceIds.iv_avatar);
            nicknameText = (TextView) v.findViewById(ResourceIds.tv_nickname);
            runningStatusText = (TextView) v.findViewById(ResourceIds.tv_review_running_status);
            subjectText = (TextView) v.findViewById(ResourceIds.tv_review_subject);
            totalText = (TextView) v.findViewById(ResourceIds.tv_review_total);
            checkStatusText = (TextView) v.findViewById(ResourceIds.tv_check_review_status);
        }
    }
}
