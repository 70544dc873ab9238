/*
 * Lists voters in a RecyclerView as avatars, except the last entry, which is shown as its nickname
 * in a text view instead of an avatar. A non-last voter shows their own avatar only if they have
 * not signed out and are still in the group; otherwise a default avatar image is used. Each
 * non-last row's root view is tagged with its GroupUser.
 */
package app.im.ui.view;

import ak.im.module.GroupUser;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import im.sdk.manager.GlideImageManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 投票人列表适配器
 *
 */
public class VoterAdapter extends RecyclerView.Adapter {
    private String TAG = "VoterAdapter";
    private List voters;
    private Context context;
    private LayoutInflater inflater;

    public VoterAdapter(Context context, List<GroupUser> voters) {
        this.context = context;
        this.voters = voters;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound.
        return voters == null ? 0 : voters.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Bridges RecyclerView's untyped call to the typed overload. The cast holds because
        // onCreateViewHolder creates only VoterViewHolder.
        onBindViewHolder((VoterViewHolder) holder, position);
    }

    public void onBindViewHolder(VoterViewHolder holder, int position) {
        GroupUser groupUser = (GroupUser) voters.get(position);

        // Example: with four voters, positions 0 to 2 show avatars and position 3 shows the
        // nickname text. That last row gets no tag and keeps any tag left from an earlier binding.
        if (position == voters.size() - 1) {
            holder.avatarView.setVisibility(View.GONE);
            holder.votedText.setVisibility(View.VISIBLE);
            holder.votedText.setText(groupUser.getmNickname());
        } else {
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.votedText.setVisibility(View.GONE);
            if (!groupUser.isSignOut() && groupUser.isInGroup())
                GlideImageManager.getInstance().displayUserAvatar(groupUser.getName(), holder.avatarView);
            else
                GlideImageManager.getInstance().displayResourceImage(holder.avatarView, DrawableResources2.ic_user_avatar);
            holder.rootView.setTag(groupUser);
        }
    }

    @Override
    public VoterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout attributes of the item's root view, so the
        // RecyclerView supplies its default layout params.
        return new VoterViewHolder(inflater.inflate(ResourceIds2.voter_item, null));

    }

    public static class VoterViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        View rootView;
        TextView votedText;

        public VoterViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(ResourceIds.iv_avatar);
            votedText = (TextView) itemView.findViewById(ResourceIds.tv_had_voted);
            rootView = itemView;
        }
    }
}
