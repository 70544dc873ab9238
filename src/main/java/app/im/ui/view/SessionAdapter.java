package app.im.ui.view;

import ak.im.LayoutRes2;
import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.User;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.FriendsMucNotifier;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.UserManager;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.List;

/**
 * The rows of the recent chats list: avatar, name, last message, its time and the unread count.
 * The row's name view carries its ChatHisBean as tag, so the click listeners can tell which
 * session was touched.
 */
public class SessionAdapter extends RecyclerView.Adapter<SessionAdapter.SessionHolder> {
	private final Context context;
	private final List sessions;
	private View.OnClickListener clickListener;
	private View.OnLongClickListener longClickListener;

	/**
	 * @param sessions the caller's list of ChatHisBean; later changes to it show after a notify
	 */
	public SessionAdapter(Context context, List sessions) {
		this.context = context;
		this.sessions = sessions;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}

	static class SessionHolder extends RecyclerView.ViewHolder {
		final ImageView avatar;
		final TextView name;
		final TextView lastMsg;
		final TextView time;
		final TextView unread;

		SessionHolder(View itemView) {
			super(itemView);
			avatar = itemView.findViewById(ResourceIds.contact_avatar_img);
			name = itemView.findViewById(ResourceIds.contact_name_txt);
			lastMsg = itemView.findViewById(ResourceIds.last_msg_txt);
			time = itemView.findViewById(ResourceIds.last_msg_time_txt);
			unread = itemView.findViewById(ResourceIds.new_msg_num_txt);
		}
	}

	@NonNull
	@Override
	public SessionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(LayoutRes2.session_item, parent, false);
		SessionHolder holder = new SessionHolder(view);
		view.setOnClickListener(v -> {
			if (clickListener != null) {
				clickListener.onClick(v);
			}
		});
		// the long press is the row's whole gesture: the finger's release then opens no chat
		view.setOnLongClickListener(v -> {
			if (longClickListener != null) {
				longClickListener.onLongClick(v);
			}
			return longClickListener != null;
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull SessionHolder holder, int position) {
		ChatHisBean bean = (ChatHisBean) sessions.get(position);
		holder.name.setTag(bean);
		// a session pinned in the shown folder is drawn apart (session_item_bg)
		holder.itemView.setSelected(bean.newStickValue);
		String with = bean.getWith();
		String type = bean.getChatType();
		if ("group".equals(type)) {
			Group group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(with));
			holder.name.setText(group != null ? group.getNickName() : with);
			if (group != null) {
				GlideImageManager.getInstance().displayGroupAvatar(group, holder.avatar);
			}
		} else if ("feedback".equals(type)) {
			User feedback = UserManager.getInstance().loadFeedBackUser();
			holder.name.setText(AppConfigManager.getInstance().isFeedBackMaster()
					? ResourceUtils.getString(context, StringResourceIds.feedback_title) : feedback.getDisplayName());
			GlideImageManager.getInstance().displayUserAvatar(feedback, holder.avatar);
		} else if ("session_type_notification".equals(type)) {
			// the notices' session, named and drawn as the folder screens name it
			holder.name.setText(ResourceUtils.getString(context, StringResourceIds.user_notify));
			holder.avatar.setImageResource(DrawableResources2.ic_session_notice);
		} else {
			// the chat with oneself is the private cloud, named as the chat screen names it
			User user = UserManager.getInstance().isUserMebyJID(with) ? UserManager.getInstance().getPrivateCloud()
					: UserManager.getInstance().getUserIncontacters(with);
			holder.name.setText(user != null ? user.getDisplayName() : with);
			if (user != null) {
				GlideImageManager.getInstance().displayUserAvatar(user, holder.avatar);
			}
		}
		holder.lastMsg.setText(lastMessageText(bean));
		holder.time.setText(formatTime(bean.getTimestamp()));
		int unread = bean.getUnreadCount();
		if (unread > 0) {
			holder.unread.setVisibility(View.VISIBLE);
			holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
		} else {
			holder.unread.setVisibility(View.GONE);
		}
	}

	/**
	 * The last message as the row tells it: a notice's hint, the summary the app names for a vote,
	 * a review or a card (sent or received); other messages' content as stored.
	 */
	private String lastMessageText(ChatHisBean bean) {
		String type = bean.getType();
		boolean sent = "send_message".equals(bean.getDir());
		if ("session_type_notification".equals(bean.getChatType())) {
			ChatMessage notice = new ChatMessage();
			notice.setNotificationBean(bean.getContent(), type);
			return notice.getNotificationBean() == null ? bean.getContent()
					: FriendsMucNotifier.Companion.getInstance().parseNotificationBean2Hint(notice.getNotificationBean(), type, false);
		} else if (ChatMessage.CHAT_VOTE.equals(type)) {
			return ResourceUtils.getString(context, sent ? StringResourceIds.you_snd_a_vote_msg : StringResourceIds.you_recv_a_vote_msg);
		} else if (ChatMessage.CHAT_REVIEW.equals(type)) {
			return ResourceUtils.getString(context, sent ? StringResourceIds.you_snd_a_review_msg : StringResourceIds.you_recv_a_review_msg);
		} else if (ChatMessage.CHAT_CARD.equals(type)) {
			return ResourceUtils.getString(context, sent ? StringResourceIds.you_snd_a_card_msg : StringResourceIds.you_recv_a_card_msg);
		}
		return bean.getContent();
	}

	private static String formatTime(String timestamp) {
		if (TextUtils.isEmpty(timestamp)) {
			return "";
		}
		try {
			return TimeUtils.getMDHM(Long.parseLong(timestamp));
		} catch (NumberFormatException e) {
			return "";
		}
	}

	@Override
	public int getItemCount() {
		return sessions == null ? 0 : sessions.size();
	}

	private int indexOf(String with) {
		for (int i = 0; i < getItemCount(); i++) {
			if (TextUtils.equals(((ChatHisBean) sessions.get(i)).getWith(), with)) {
				return i;
			}
		}
		return -1;
	}

	/** Redraws the row of the session with this peer. */
	public void refreshSessionViewByWith(String with) {
		int index = indexOf(with);
		if (index >= 0) {
			notifyItemChanged(index);
		}
	}

	/** Redraws the unread count of the session with this peer. */
	public void refreshSessionUnreadByWith(String with) {
		refreshSessionViewByWith(with);
	}

	public void removeSession(String with) {
		int index = indexOf(with);
		if (index >= 0) {
			sessions.remove(index);
			notifyItemRemoved(index);
		}
	}

	/** Removes every session of the chat type (for example "bot" or "channel"). */
	public void removeSessionByType(String chatType) {
		boolean changed = false;
		Iterator it = sessions.iterator();
		while (it.hasNext()) {
			if (TextUtils.equals(((ChatHisBean) it.next()).getChatType(), chatType)) {
				it.remove();
				changed = true;
			}
		}
		if (changed) {
			notifyDataSetChanged();
		}
	}

	/** Redraws the avatar of the group's session. */
	public void notifyGroupAvatarChanged(Group group) {
		if (group != null) {
			refreshSessionViewByWith(group.getName());
		}
	}
}
