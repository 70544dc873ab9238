/*
 * Shows one RecyclerView list made of two blocks: group member rows first, then feedback rows
 * after them. Positions below users.size() are member rows of view type 1, and every later
 * position maps to feedbacks at position minus users.size(), with view type 2. The first feedback
 * row shows a 48dp hint area and every other feedback row shrinks it to zero height, so the hint
 * works as a single heading over the feedback block. Member rows carry their GroupUser in the item
 * view's tag and use the click listener set through setClickListener.
 */
package app.im.ui.view;

import ak.im.module.GroupUser;
import im.sdk.manager.GlideImageManager;
import app.display.DisplayNameHelper;
import app.display.OrgDepartmentManager;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import im.utils.DensityUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter{

    /**
     * Raw lists holding GroupUser and FeedbackItem objects, which onBindViewHolder casts by view
     * type.
     */
    private List users,feedbacks;
    private LayoutInflater inflater;

    private View.OnClickListener clickListener;

    public GroupMemberAdapter(Context ctx, ArrayList<GroupUser> users,ArrayList<FeedbackItem> feedbacks){
        this.users = users;
        this.feedbacks = feedbacks;
        inflater = LayoutInflater.from(ctx);
    }
    /**
     * Total of members plus feedback entries; for 3 users and 2 feedbacks this is 5, and a null
     * users list gives 0 even when feedbacks exist.
     */
    @Override
    public int getItemCount() {
        if (users != null) {
            return users.size() + (feedbacks!=null?feedbacks.size():0);
        }
        return 0;
    }

    /**
     * Type 1 for member positions and 2 for everything after them; onCreateViewHolder and
     * onBindViewHolder both depend on these two values.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < users.size()) {
            return 1;
        }else{
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position)==1){
            UserViewHolder userViewHolder = (UserViewHolder)holder;
            GroupUser user = (GroupUser)users.get(position);
            userViewHolder.nameView.setText(DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(user));
            userViewHolder.orgView.setText(OrgDepartmentManager.getGroupUserSimpleOrgName(user));
            // A member no longer in the group gets the default avatar resource instead of a load
            // by name.
            if(!user.isInGroup()){
                GlideImageManager.getInstance().displayResourceImage(userViewHolder.avatarView, DrawableResources2.ic_user_avatar);
            }else{
                GlideImageManager.getInstance().displayUserAvatar(user.getName(), userViewHolder.avatarView);
            }
            // The tagged GroupUser lets one shared click listener tell which member was tapped.
            userViewHolder.itemView.setTag(user);
            // The listener is read at bind time, so setClickListener must be called before rows
            // bind for them to respond.
            userViewHolder.itemView.setOnClickListener(clickListener);
        }else {
            FeedbackViewHolder feedbackViewHolder = (FeedbackViewHolder)holder;
            // Only the first feedback position, equal to users.size(), gets the 48dp hint height;
            // others are set to 0 explicitly, since a recycled holder may still have the taller
            // height.
            if (position==users.size()){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) feedbackViewHolder.hintView.getLayoutParams();
                params.height = DensityUtils.dip2px(48.0f);
                feedbackViewHolder.hintView.setLayoutParams(params);
            }else{
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) feedbackViewHolder.hintView.getLayoutParams();
                params.height = 0;
                feedbackViewHolder.hintView.setLayoutParams(params);
            }
            // With 3 users, position 4 reads feedbacks index 1; the row text is the key and value
            // joined by " : ".
            FeedbackItem fi = (FeedbackItem) feedbacks.get(position - users.size());
            feedbackViewHolder.feedbackText.setText(fi.key + " : " +fi.value);

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Matches the type values from getItemViewType: 1 inflates a member row, any other value a
        // feedback row.
        if (viewType==1) {
            return new UserViewHolder(this.inflater.inflate(ResourceIds2.simple_user_item, null));
        }else {
            return new FeedbackViewHolder(this.inflater.inflate(ResourceIds2.vote_op_detail_feedback_item, null));
        }
    }

    /**
     * Stores the listener for later binds; rows already bound keep the listener they had.
     */
    public void setClickListener(View.OnClickListener listener){
        clickListener = listener;
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder{

        TextView nameView,orgView;
        ImageView avatarView;
        View itemView;
        public UserViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(ResourceIds.tv_nick);
            orgView = itemView.findViewById(ResourceIds.tv_org);
            avatarView = itemView.findViewById(ResourceIds.iv_avatar);
            this.itemView = itemView;
        }
    }
    public static class FeedbackViewHolder extends RecyclerView.ViewHolder{

        ExpandableTextView feedbackText;
        /**
         * hintView is the area whose height onBindViewHolder changes to show or hide the feedback
         * heading.
         */
        View itemView, hintView;
        public FeedbackViewHolder(View itemView) {
            super(itemView);
            feedbackText = itemView.findViewById(ResourceIds.tv_feedback);
            hintView = itemView.findViewById(ResourceIds.tv_hint);
            this.itemView = itemView;
        }
    }

    /**
     * Plain data record; this adapter reads only key and value from it.
     */
    public static class FeedbackItem{
        public String label, key, value;
    }

}
