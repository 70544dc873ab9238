package app.im.ui.view;

import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.AKTopic;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.ui.callback.MessageClickListener;
import app.chat.InsertIndexHelper;
import java.util.HashMap;

public class MessageListAdapter extends RecyclerView.Adapter {

	private Context context;



	private String chatType;

	private AKTopic topic;

	private View.OnLongClickListener longClickListener2 = null;
	private MessageClickListener defaultClickListener = null;
	private MessageClickListener articleClickListener = null;
	private MessageClickListener selectClickListener = null;
	private MessageClickListener burnClickListener = null;
	private MessageClickListener reviewClickListener = null;
	private MessageClickListener fileClickListener = null;
	private MessageClickListener audioClickListener = null;
	private MessageClickListener fileClickListener2 = null;
	private MessageClickListener cardClickListener2 = null;
	private MessageClickListener imageClickListener = null;
    private MessageClickListener avatarTouchListener = null;
    private IBaseActivity chatActivity;

	HashMap holderCache = new HashMap();
	/**
	 * Holds the views of the right-side text row. Fields are filled in createRightTextHolder; a
	 * view id that is absent from the layout leaves its field null.
	 */
	class ContactCardHolder2 extends BaseMessageHolder {
        private ContactCardHolder2(View v,int t) {
            super(v, t);
        }
        private ImageView iconImage;
        private TextView senderText;
        private TextView receiptsText;
        private EmojiconTextView contentText;
        private ImageView sentFailedImage;
        private ImageView sendingProgressImage;
        private ImageView securityImage;
        private ImageView securityImageBottom;
        private TextView timeRightText;
		private TextView timeBottomText;
        private ImageView attentionImage;
        private ImageView mimoTypeImage;
        private RelativeLayout longClickLayout;
		private LinearLayout aiTagLayout;
		private ImageView receiptsIconRight;
		private ImageView receiptsIconBottom;
		private View translateLayout;
		private TextView translateText;
    }


	private ContactCardHolder2 createRightTextHolder(View item, int viewType) {
        ContactCardHolder2 cccViewHolder2 = new ContactCardHolder2( item, viewType);

        cccViewHolder2.refHead = item.findViewById(ResourceIds.ref_head);
		cccViewHolder2.replyImage = (ImageView) item.findViewById(ResourceIds.reply_pic);
		cccViewHolder2.replyName = (TextView) item.findViewById(ResourceIds.reply_name);
		cccViewHolder2.expandableText = (TextView) item.findViewById(ResourceIds.et_expandable_text);
        cccViewHolder2.iconImage = (ImageView) item.findViewById(ResourceIds.iv_icon);


        cccViewHolder2.receiptsText = (TextView) item.findViewById(ResourceIds.receipts_txt);
        cccViewHolder2.senderText = (TextView) item.findViewById(ResourceIds.mimoSenderTV);
        cccViewHolder2.contentText = (EmojiconTextView) item.findViewById(ResourceIds.btn_right_text);
        cccViewHolder2.sentFailedImage = (ImageView) item.findViewById(ResourceIds.sent_failed_img);
        cccViewHolder2.sendingProgressImage = (ImageView) item.findViewById(ResourceIds.sending_progress_img);
        cccViewHolder2.securityImageBottom = (ImageView) item.findViewById(ResourceIds.security_img_bottom);

        cccViewHolder2.securityImage = (ImageView) item.findViewById(ResourceIds.security_img);
        cccViewHolder2.attentionImage = (ImageView) item.findViewById(ResourceIds.atten_msg_img);
        cccViewHolder2.mimoTypeImage = (ImageView) item.findViewById(ResourceIds.mimoTypeIV);
        cccViewHolder2.timeRightText = (TextView) item.findViewById(ResourceIds.btn_right_time_right);
        cccViewHolder2.timeBottomText = (TextView) item.findViewById(ResourceIds.btn_right_time_bottom);
		cccViewHolder2.longClickLayout = (RelativeLayout) item.findViewById(ResourceIds.btn_right_text_long_click_id);
		cccViewHolder2.aiTagLayout = item.findViewById(ResourceIds.ai_tag);
		cccViewHolder2.receiptsIconRight = item.findViewById(ResourceIds.receipts_icon_right);
		cccViewHolder2.receiptsIconBottom = item.findViewById(ResourceIds.receipts_icon_bottom);
		cccViewHolder2.translateText = item.findViewById(ResourceIds.content_translate_txt);
		cccViewHolder2.translateLayout = item.findViewById(ResourceIds.content_translate_layout);
		// The holder is stored as the view's tag so the same view can be mapped back to it when
		// the view is reused.
		item.setTag(cccViewHolder2);
        return cccViewHolder2;
    }


	class ArticleViewHolder extends MessageViewHolder {
		ImageView icon;
		TextView title;
		TextView summary;
		TextView account;
		View articleLayout;
		public ArticleViewHolder(View itemView, int type) {
			super(itemView, type);
		}
	}

    // A message from myself to myself belongs to the private cloud user.
    private User findSenderUser(ChatMessage msg) {
        User u;
        if (msg == null) {
            Log.w("MessageListAdapter", "msg is null,return null:u");
            return null;
        }
        String fromJid = UserManager.getInstance().getUserNameByJid(msg.getFrom());
        if (UserManager.getInstance().isUserMebyJID(fromJid) && UserManager.getInstance().isUserMebyJID(msg.getWith()))
            return UserManager.getInstance().getPrivateCloud();
        u = UserManager.getInstance().getUserInfoByName(fromJid, false, true);
        return u;
    }

    class FileMessageHolder extends BaseChatHolder {
        private FileMessageHolder(View v,int t) {
            super(v, t);
        }

        private ImageView fileIcon;
        private ImageView iconImage;
		private TextView receiptsText;
		private LinearLayout fileLayout;
        private TextView fileNameText;
		private TextView fileSizeText;
        private ImageView sentFailedImage;
        private ImageView sendingProgressImage;
		private ImageView securityImage;
		private TextView timeText;
		private ImageView attentionImage;
		private TextView onlyReadStatusText;
		private ImageView receiptsIcon;
		private View downloadButton;
		private View saveButton;
		private View openButton;
		private View downloadLayout;
		private View buttonLayout;
	}

	class MultiImageHolder extends MessageViewHolder {

		private ImageView iconImage;
		private TextView receiptsText;
		private ImageView burnButton;
		private ImageView sentFailedImage;
		private ImageView sendingProgressImage;
		private ImageView securityImage;
		private TextView timeText;
		private TextView burnTitleText;
		private LinearLayout burnLayout;
		private ImageView attentionImage;
		private ImageView secondaryImage;

    private MultiImageHolder(View itemView, int type) {
            super(itemView, type);
        }

	}

	private MultiImageHolder createRightBurnHolder(View item, int viewType) {
		MultiImageHolder h = new MultiImageHolder( item, viewType);
		h.iconImage = item.findViewById(ResourceIds.iv_icon);
		h.receiptsText = (TextView) item.findViewById(ResourceIds.receipts_txt);
		h.burnButton = (ImageView) item.findViewById(ResourceIds.btn_right_burn);
		h.burnTitleText = (TextView) item.findViewById(ResourceIds.right_burn_title);
		h.burnLayout = (LinearLayout) item.findViewById(ResourceIds.new_burn_right_view);
		h.sentFailedImage = (ImageView) item.findViewById(ResourceIds.sent_failed_img);
		h.sendingProgressImage = (ImageView) item.findViewById(ResourceIds.sending_progress_img);
		h.securityImage = (ImageView) item.findViewById(ResourceIds.security_img);
		h.attentionImage = (ImageView) item.findViewById(ResourceIds.atten_msg_img);
		h.timeText = (TextView) item.findViewById(ResourceIds.btn_right_time);
		item.setTag(h);
		return h;
	}

	private void bindSenderName(ChatMessage msg, User from, TextView holder) {
		// The sender name is hidden for messages where from equals with, and for all messages in
		// "unstable" chats.
		if (msg.getFrom().equals(msg.getWith()) || "unstable".equals(msg.getChatType()))
			holder.setVisibility(View.GONE);
		else {
			holder.setText(getDisplayName(from));
			holder.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the card-kind title for the four known card types. For any other type the title is
	 * left unchanged and the name stays gone.
	 */
	private void bindCardInfo(IMMessage.CardInfo cardInfo, TextView title, TextView name) {
		String type = cardInfo.cardType;
		int typeRes = -1;
		name.setVisibility(View.GONE);
		if ("single".equals(type)) {
			typeRes = StringResourceIds.user_card;
		} else if ("group".equals(type)) {
			typeRes = StringResourceIds.group_card;
		} else if ("channel".equals(type)) {
			typeRes = StringResourceIds.channel_card;
		} else if ("bot".equals(type)) {
			typeRes = StringResourceIds.bot_card;
		}
		if (typeRes != -1) {
			title.setText(ResourceUtils.getString(context, typeRes));
			// The id line is shown only for a known type with a non-empty akeyId.
			if (!TextUtils.isEmpty(cardInfo.akeyId)) {
				name.setText(cardInfo.akeyId);
				name.setVisibility(View.VISIBLE);
			}
		}
	}

	private FileMessageHolder createRightFileHolder(View item, int viewType) {
		FileMessageHolder h = new FileMessageHolder(item, viewType);
		h.refHead = item.findViewById(ResourceIds.ref_head);
		h.replyImage = (ImageView) item.findViewById(ResourceIds.reply_pic);
		h.replyName = (TextView) item.findViewById(ResourceIds.reply_name);
		h.expandableText = (TextView) item.findViewById(ResourceIds.et_expandable_text);
		h.iconImage = (ImageView) item.findViewById(ResourceIds.iv_icon);

		// File rows use the rightfile_ ids for receipts, failure, progress and security, but share
		// atten_msg_img and btn_right_time with the other right-side layouts.
		h.fileIcon = item.findViewById(ResourceIds.right_file_icon);
		h.receiptsText = (TextView) item.findViewById(ResourceIds.rightfile_receipts_txt);
		h.fileNameText = (TextView) item.findViewById(ResourceIds.right_filename);
		h.fileSizeText = (TextView) item.findViewById(ResourceIds.right_filesize);
		h.fileLayout = (LinearLayout) item.findViewById(ResourceIds.btn_right_file);
		h.timeText = (TextView) item.findViewById(ResourceIds.btn_right_time);
		h.sentFailedImage = (ImageView) item.findViewById(ResourceIds.rightfile_sent_failed_img);
		h.sendingProgressImage = (ImageView) item.findViewById(ResourceIds.rightfile_sending_progress_img);
		h.securityImage = (ImageView) item.findViewById(ResourceIds.rightfile_security_img);
		h.attentionImage = (ImageView) item.findViewById(ResourceIds.atten_msg_img);
		h.fileStateText = (TextView) item.findViewById(ResourceIds.right_filestate);
		h.downloadProgressBar = (ProgressBar) item.findViewById(ResourceIds.right_download_progress);
		h.downloadProgressText = (TextView) item.findViewById(ResourceIds.right_download_progress_txt);
		h.onlyReadStatusText = item.findViewById(ResourceIds.only_read_status);
		h.receiptsIcon = item.findViewById(ResourceIds.receipts_icon);
		h.downloadButton = item.findViewById(ResourceIds.file_download_btn);
		h.saveButton = item.findViewById(ResourceIds.file_save_btn);
		h.openButton = item.findViewById(ResourceIds.file_open_btn);
		h.downloadLayout = item.findViewById(ResourceIds.file_download_layout);
		h.buttonLayout = item.findViewById(ResourceIds.file_btn_layout);
		item.setTag(h);
		return h;
	}

	private void bindReceiptStatus(TextView receiptsTxt, ImageView leftImage, ChatMessage msg, String with, boolean isMessge) {
		// The same ImageView is passed as both the bottom and the left drawable. The left image is
		// set second, so it wins: with isMessge true, a "peer_read" row ends up showing
		// read_single_white.
		bindReadReceipts(receiptsTxt, leftImage, leftImage, msg, with, isMessge);
	}

	private void setEncryptedIcon(ImageView view, String type, ChatMessage msg) {
		// Burn-after-read takes precedence over the media type. An antiShot value of 1 selects the
		// no-screenshot icon.
		if ("burn_after_read".equals(msg.getDestroy())) {
			if (msg.getAttachment() != null && msg.getAttachment().getAntiShot() == 1) {
				view.setImageResource(DrawableResources2.ic_encrypted_noshot);
			} else {
				view.setImageResource(DrawableResources2.ic_encrypted_burn);
			}
		} else {
			if ("video".equals(type)) {
				view.setImageResource(DrawableResources2.ic_encrypted_video);
			} else if ("audio".equals(type)) {
				view.setImageResource(DrawableResources2.ic_encrypted_audio);
			} else if ("file".equals(type)) {
				view.setImageResource(DrawableResources2.ic_encrypted_file);
			} else if ("image".equals(type)) {
				view.setImageResource(DrawableResources2.ic_encrypted_img);
			} else {
				view.setImageResource(DrawableResources2.ic_encrypted_txt);
			}
		}
	}

	class ImageMessageHolder extends BaseMessageHolder {
		private RelativeLayout imageRootLayout;
		private TextView onlyReadStatusText;
		private ImageView receiptsIcon;
		private View imageBackground;
		private ImageView iconImage;
		private TextView receiptsText;
		private ImageView thumbImage;
		private ImageView sentFailedImage;
		private ImageView sendingProgressImage;
		private ImageView securityImage;
		private TextView timeText;
		private TextView progressText;
		private ImageView attentionImage;
		private LinearLayout timeLayout;

		private ImageMessageHolder(View itemView, int type) {
			super(itemView, type);
		}
	}

	private ImageMessageHolder createRightImageHolder(View item, int viewType) {
		ImageMessageHolder h = new ImageMessageHolder(  item, viewType);
		h.refHead = item.findViewById(ResourceIds.ref_head);
		h.replyImage = (ImageView) item.findViewById(ResourceIds.reply_pic);
		h.replyName = (TextView) item.findViewById(ResourceIds.reply_name);
		h.expandableText = (TextView) item.findViewById(ResourceIds.et_expandable_text);
		h.imageBackground = item.findViewById(ResourceIds.layout_right_image_bg);
		h.iconImage = (ImageView) item.findViewById(ResourceIds.iv_icon);
		h.receiptsText = (TextView) item.findViewById(ResourceIds.receipts_txt);
		h.thumbImage = (ImageView) item.findViewById(ResourceIds.iv_right_image_thumb);
		h.sentFailedImage = (ImageView) item.findViewById(ResourceIds.sent_failed_img);
		h.sendingProgressImage = (ImageView) item.findViewById(ResourceIds.sending_progress_img);
		h.securityImage = (ImageView) item.findViewById(ResourceIds.security_img);
		h.progressText = (TextView) item.findViewById(ResourceIds.progress_txt);
		h.timeText = (TextView) item.findViewById(ResourceIds.btn_right_time);
		h.attentionImage = (ImageView) item.findViewById(ResourceIds.atten_msg_img);
		h.timeLayout = (LinearLayout) item.findViewById(ResourceIds.ll_msg_time);
		h.imageRootLayout = (RelativeLayout) item.findViewById(ResourceIds.rl_img_root);
		h.onlyReadStatusText = (TextView) item.findViewById(ResourceIds.only_read_status);
		h.receiptsIcon = (ImageView) item.findViewById(ResourceIds.receipts_icon);
		item.setTag(h);
		return h;
	}

	private void bindGroupReceiptStatus(TextView receiptsText, ImageView receiptsIcon, ChatMessage msg, boolean single) {
		// The same view is used for both icon slots here too, so the single-dependent left variant
		// is what stays visible. The receipt target is always the message's own "with".
		bindReadReceipts(receiptsText, receiptsIcon, receiptsIcon, msg, msg.getWith(), single);
	}

	private void applyTopicSpans(SpannableString show, TextView name, ChatMessage msg) {
		String type = msg.getChatType();
		// Channel, bot and unstable chats, and single chats with the assistant, never get topic
		// spans.
		if ("channel".equals(type) || "bot".equals(type) || "unstable".equals(type) || ("single".equals(type) && AkeyChatUtils.isAKeyAssistant(msg.getWith()))) {
			// These chats get no topic links.
		} else {
			// In select mode no spans are added, so taps on the text reach the selection handler
			// and not a topic link.
			if (isSelectMode())
				return;
			String topicName = AKTopic.findTopic(msg.getContent());
			if (topicName != null) {

				AKTopic topic = MessageManager.getInstance().getTopic(topicName, msg.getWith());
				if ((null != topic)) {
					// The click span is added only when this adapter has no topic of its own. The
					// colour span below is applied either way.
					if (this.topic == null)
						show.setSpan(new TopicClickableSpan(topic, chatActivity, msg.getChatType()), 0, topicName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					int colorId;
					// getColor(int, Theme) exists only from API 23. Older devices use the
					// one-argument form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						colorId = chatActivity.getContext().getResources().getColor(ColorRes2.topic_color, null);
					}else{
						colorId = chatActivity.getContext().getResources().getColor(ColorRes2.topic_color);
					}

					ForegroundColorSpan span = new ForegroundColorSpan(colorId);
					show.setSpan(span, 0, topicName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// A ClickableSpan receives taps only when the TextView has a
					// LinkMovementMethod. It is set even when only the colour span was added.
					name.setMovementMethod(LinkMovementMethod.getInstance());

				}
			}
		}
	}

	/**
	 * The time row only binds its text view; the "time" id must exist in that layout.
	 */
	private SignPassHolder createTimeHolder(View view, int viewType) {
		SignPassHolder h = new SignPassHolder( view, viewType);
		h.messageText = (TextView) view.findViewById(ResourceIds.time);
		view.setTag(h);
		return h;
	}

	// Shows single-chat receipts when privacy display is on, otherwise group receipts where enabled.
	private void bindReadReceipts(final TextView txt, final ImageView bottomDrawable, final ImageView leftDrawable, ChatMessage msg, String with, boolean single) {
		// The single-chat branch is checked first, so a chat that passes both checks always gets
		// single-chat receipts and never group receipts.
		if (AppConfigManager.getInstance().getPrivacyShowSwitch() && canShowSingleMessage(chatType, with)) {
			txt.setVisibility(View.VISIBLE);
			// A destroyed message shows "on remote destroy" unless its read status is already
			// "remote_destory_status"; in that case the chain falls through to the matching branch
			// below. The misspelled status strings must match the stored values exactly.
			if ("on_destroy".equals(msg.getStatus()) && !"remote_destory_status".equals(msg.getReadStatus())) {
				txt.setText(ResourceUtils.getString(context, StringResourceIds.on_remote_destroy));
			} else if ("peer_received".equals(msg.getReadStatus())) {
				// For a privacy message in an "unstable" chat, "peer_received" leaves the text and
				// icons as they were, so a recycled row keeps whatever the previous bind set.
				if (!"unstable".equals(msg.getChatType()) || !msg.ispPrivacy()) {
					txt.setText(ResourceUtils.getString(context, StringResourceIds.recv_receipts));
					bottomDrawable.setImageResource(DrawableResources2.unread_single);
					// The bottom icon always uses the normal variant; only the left icon switches
					// to the white variant when single is true.
					leftDrawable.setImageResource(single ? DrawableResources2.unread_single_white : DrawableResources2.unread_single);
				}
			} else if ("peer_read".equals(msg.getReadStatus())) {
				txt.setText(ResourceUtils.getString(context, StringResourceIds.read_receipts));
				bottomDrawable.setImageResource(DrawableResources2.read_single);
				leftDrawable.setImageResource(single ? DrawableResources2.read_single_white : DrawableResources2.read_single);
			} else if ("peer_destroyed".equals(msg.getReadStatus())) {
				txt.setText(ResourceUtils.getString(context, StringResourceIds.destroy_receipts));
			} else if ("remote_destory_status".equals(msg.getReadStatus())) {
				txt.setText(ResourceUtils.getString(context, StringResourceIds.remote_destroy_status));
			} else {
				txt.setText(ResourceUtils.getString(context, StringResourceIds.sent_receipts));
				// Only this fallback hides the icons. The other branches change the image but
				// never make the icons visible again.
				bottomDrawable.setVisibility(View.GONE);
				leftDrawable.setVisibility(View.GONE);
			}
		} else if (InsertIndexHelper.isShowGroupReceipt(chatType, with)) {
			txt.setVisibility(View.VISIBLE);
			if ("on_destroy".equals(msg.getStatus())) {
				if ("someone_remote_destroyed".equals(msg.getReadStatus())) {
					txt.setText(ResourceUtils.getString(context, StringResourceIds.someone_destroy));
				} else if ("all_remote_destroyed".equals(msg.getReadStatus())) {
					txt.setText(ResourceUtils.getString(context, StringResourceIds.all_destroy));
				} else {
					txt.setText(ResourceUtils.getString(context, StringResourceIds.all_undestroy));
				}
			} else if ("read".equals(msg.getReadStatus()) || "unread".equals(msg.getReadStatus())) {
				txt.setText(ResourceUtils.getString(context, StringResourceIds.all_unread));
				bottomDrawable.setImageResource(DrawableResources2.unread_group);
				leftDrawable.setImageResource(single ? DrawableResources2.unread_group_white : DrawableResources2.unread_group);
			} else if ("someone_read".equals(msg.getReadStatus())) {
				txt.setText(ResourceUtils.getString(context, StringResourceIds.someone_read));
				bottomDrawable.setImageResource(DrawableResources2.some_read_group);
				leftDrawable.setImageResource(single ? DrawableResources2.some_read_group_white : DrawableResources2.some_read_group);
			} else if ("all_read".equals(msg.getReadStatus())) {
				txt.setText(ResourceUtils.getString(context, StringResourceIds.all_read));
				bottomDrawable.setImageResource(DrawableResources2.all_read_group);
				leftDrawable.setImageResource(single ? DrawableResources2.all_read_group_white : DrawableResources2.all_read_group);
			} else {
				txt.setText(ResourceUtils.getString(context, StringResourceIds.someone_read));
				bottomDrawable.setImageResource(DrawableResources2.some_read_group);
				leftDrawable.setImageResource(single ? DrawableResources2.some_read_group_white : DrawableResources2.some_read_group);
			}
			// Only the group branch tags the text with the message, so a handler on the receipt
			// text can get the message back only for group receipts.
			txt.setTag(msg);
		} else {
			// Receipts are hidden when neither the privacy switch plus the single-chat check nor
			// the group check allows them.
			txt.setVisibility(View.GONE);
		}
	}

	private void bindCardMessage(ChatMessage msg, TextView title, ImageView icon, TextView adviser, TextView name) {
		IMMessage.CardInfo cardInfo = msg.getCardInfo();
		// When cardInfo is null the name stays INVISIBLE and keeps its space, and setCardAvatar
		// still runs with null. When cardInfo is present, bindCardInfo immediately turns the name
		// GONE.
		name.setVisibility(View.INVISIBLE);
		if (cardInfo != null) {
			// An empty nickname leaves the adviser text untouched, so a recycled row keeps the
			// previous value.
			if (!StringUtils.isEmptyString(cardInfo.nickname)) {
				adviser.setText(cardInfo.nickname);
			}
			bindCardInfo(cardInfo, title, name);

		}
		setCardAvatar(cardInfo, icon);
	}



	/**
	 * Switches the article row between select mode and normal mode. Every listener is set or
	 * cleared in both branches, so a recycled holder does not keep the other mode's behaviour.
	 */
	private void bindArticleSelection(ChatMessage msg, ArticleHolder holder) {
		holder.articleView.inflateArticles(msg);
		
		// In select mode the whole content view takes taps for selection, using the message tag,
		// and the article's own listeners and long click are removed.
		if(isSelectMode()){
			holder.articleView.setOnLongClickListener(null);
			holder.articleView.setLongClickable(false);
			updateSelectIcon(holder, isSelected(msg));
			holder.contentView.setTag(msg);
			holder.articleView.clearListener();
			holder.selectIcon.setVisibility(View.VISIBLE);
			holder.contentView.setOnClickListener(selectClickListener);
		}else{
			holder.contentView.setOnClickListener(null);
			holder.contentView.setClickable(false);
			holder.selectIcon.setVisibility(View.GONE);
			
			// Clears any selected highlight left over from select mode on a reused row.
			holder.rootLayout.setSelected(false);
			if(longClickListener2!=null)holder.articleView.setOnLongClickListener(longClickListener2);
			holder.articleView.setListener();
			
		}	
	}

    class DualImageHolder extends MessageViewHolder {
        public DualImageHolder(View itemView, int type) {
            super(itemView, type);
        }
        private ImageView leftImage, rightImage;
        private TextView leftText, rightText;
    }

    /**
     * Looks up the right-text ids, so the inflated layout must contain iv_icon, btn_right_text,
     * btn_right_time_bottom and security_img_bottom.
     */
    private DualImageHolder createIconBottomHolder(View view, int viewType) {
        DualImageHolder h = new DualImageHolder( view, viewType);
        h.leftImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        h.leftText = (TextView) view.findViewById(ResourceIds.btn_right_text);
        h.rightText = (TextView) view.findViewById(ResourceIds.btn_right_time_bottom);
		h.rightImage = (ImageView) view.findViewById(ResourceIds.security_img_bottom);

		view.setTag(h);
		return h;
	}

	/**
	 * Same mode switch as bindArticleSelection, for single-article rows. The layout is tagged with
	 * the message in both modes so the article click listener can find it.
	 */
	private void bindCardSelection(ChatMessage msg, ArticleViewHolder holder) {
		bindArticleInfo(msg, holder.title, holder.icon, holder.summary);
		holder.articleLayout.setTag(msg);
		
		if(isSelectMode()){
			updateSelectIcon(holder, isSelected(msg));
			holder.articleLayout.setOnLongClickListener(null);
			holder.articleLayout.setLongClickable(false);
			// The article's own click is removed so select-mode taps go only to the content view.
			holder.articleLayout.setOnClickListener(null);
			holder.articleLayout.setClickable(false);
			holder.contentView.setOnClickListener(selectClickListener);
			holder.contentView.setTag(msg);
			holder.selectIcon.setVisibility(View.VISIBLE);
		}else{
			holder.selectIcon.setVisibility(View.GONE);
			holder.rootLayout.setSelected(false);
			holder.contentView.setOnClickListener(null);
			holder.contentView.setClickable(false);
			if(longClickListener2!=null)holder.articleLayout.setOnLongClickListener(longClickListener2);
			if(articleClickListener!=null)holder.articleLayout.setOnClickListener(articleClickListener);
			
		}	
	}

	class ArticleHolder extends MessageViewHolder {


		ArticleMultiView articleView;

		private ArticleHolder(View itemView, int type) {
            super(itemView, type);
        }
    }

    class SignPassHolder extends SignInViewHolder {
        private TextView messageText;

        public SignPassHolder(View view, int type) {
            super(view, type);
        }
    }
}
