package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.AKBot;
import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManager;
import app.im.modules.redpacket.RedPacketThemeManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.BotManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.NewUnStableChatActivity;
import im.utils.AkeyChatUtils;
import im.utils.FaceConversionUtil;
import im.utils.JidUtils;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;
import app.ui.callback.MessageClickListener;
import codec.DimensionHelper;
import redpacket.RedPackageThemeData;
import redpacket.RedPacketMessageBody;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import java.util.HashSet;
import java.util.Set;

// Binds chat messages to the view holders of the message list.
public class MessageListAdapter extends RecyclerView.Adapter {
    AKSessionBean sessionBean;
    private View.OnLongClickListener longClickListener2 = null;
    private MessageClickListener defaultClickListener = null;
    private MessageClickListener articleClickListener = null;
    private MessageClickListener sentFailedClickListener = null;
    private MessageClickListener burnClickListener = null;
    private MessageClickListener cardClickListener = null;
    private MessageClickListener fileClickListener = null;
    private MessageClickListener selectClickListener = null;
    private MessageClickListener shareClickListener = null;
    private MessageClickListener voteClickListener = null;
    private View.OnLongClickListener longClickListener = null;
    private MessageClickListener reviewClickListener = null;
    private MessageClickListener redPacketClickListener = null;
    private MessageClickListener audioClickListener = null;
    private MessageClickListener fileClickListener2 = null;
    private MessageClickListener cardClickListener2 = null;
    private MessageClickListener imageClickListener = null;
    private MessageClickListener avatarTouchListener = null;

    Drawable audioRightDrawable = null;
    Drawable audioLeftDrawable = null;
    DisplayMode selectionState = new DisplayMode();
    public int selectedCount = 0;
    /**
     * This holds the messages currently chosen in select mode. selectedCount is public and is kept
     * apart from this set.
     */
    private Set selectedIds = new HashSet<>();
    private Context context;
    private Group group;
    /**
     * This is the minimum image size in pixels checked by isImageTooSmall. Both values are fixed
     * for the adapter's lifetime.
     */
    private final int minDisplayImgWidth;
    private final int minDisplayImgHeight;

    /**
     * 单条图文
     */
    class LeftImageViewHolder extends BaseMessageHolder {
        private ImageView iconView;

        /**
         * 阅后即焚剩余时间
         */
        private TextView receiptsText;
        /**
         * 发送失败按钮
         */
        private ImageView sentFailedImage;
        /**
         * 发送中按钮
         */
        private ImageView sendingProgressImage;
        /**
         * 代表是否加密信息的图标
         */
        private ImageView securityImage;
        /**
         * @信息的图标
         */
        private ImageView attenMsgImage;

        /**
         * 单条图文的图片
         */
        private ImageView singleArticleImage;
        /**
         * 标题
         */
        private TextView titleText;
        /**
         * 摘要
         */
        private TextView abstractText;
        /**
         * 时间戳
         */
        private TextView timestampText;
        /**
         * 内容layout
         */
        private View singleArticleLayout;

        private ImageView receiptsIcon;


        public LeftImageViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * 评论消息
     */
    class ForwardHolder extends BaseMessageHolder {
        /**
         * 消息发出方头像
         */
        private ImageView iconImage;
        /**
         * 阅后即焚剩余时间
         */
        private TextView receiptsText;
        /**
         * 发送失败按钮
         */
        private ImageView sentFailedImage;
        /**
         * 发送中按钮
         */
        private ImageView sendingProgressImage;
        /**
         * 代表是否加密信息的图标
         */
        private ImageView securityImage;
        /**
         * @信息的图标
         */
        private ImageView attenMsgImage;
        /**
         * 评论subject
         */
        private TextView reviewSubjectText;

        private TextView reviewOp1Text;
        private TextView reviewOp2Text;
        /**
         * 时间戳
         */
        private TextView timestampText;
        /**
         * 卡片
         */
        private View reviewView;

        private ImageView receiptsIcon;

        public ForwardHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * 分享消息
     */
    class MediaMessageHolder extends BaseMessageHolder {
        /**
         * 消息发出方头像
         */
        private ImageView avatarImage;
        /**
         * 阅后即焚剩余时间
         */
        private TextView receiptsText;
        /**
         * 发送失败按钮
         */
        private ImageView sentFailedImage;
        /**
         * 发送中按钮
         */
        private ImageView sendingProgressImage;
        /**
         * 代表是否加密信息的图标
         */
        private ImageView securityImage;
        /**
         * @信息的图标
         */
        private ImageView attenMsgImage;
        /**
         * 单条图文的图片
         */
        private ImageView singleArticleImage;
        /**
         * 标题
         */
        private TextView titleText;
        /**
         * 摘要
         */
        private TextView abstractText;
        /**
         * 时间戳
         */
        private TextView timestampText;
        /**
         * 内容layout
         */
        private View singleArticleLayout;

        /**
         * 应用名称
         */
        private TextView appNameText;

        /**
         * 应用标志
         */
        private ImageView appLogoImage;

        private ImageView receiptsIcon;


        public MediaMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    class LinkMessageHolder extends BaseMessageHolder {
        /**
         * 消息发出方头像
         */
        private ImageView avatarImage;

        /**
         * 时间戳
         */
        private TextView timestampText;

        /**
         * 内容layout
         */
        private View contentView4;
        private TextView nickNameText;
        private ImageView linkImage;
        private ImageView linkIcon;

        public LinkMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * 名片消息
     */
    class ContactCardHolder extends BaseMessageHolder {

        /**
         * 消息发出方头像
         */
        private ImageView avatarImage;
        /**
         * 阅后即焚剩余时间
         */
        private TextView receiptsText;
        /**
         * 发送失败按钮
         */
        private ImageView sentFailedImage;
        /**
         * 发送中按钮
         */
        private ImageView sendingProgressImage;
        /**
         * 代表是否加密信息的图标
         */
        private ImageView securityImage;
        /**
         * @信息的图标
         */
        private ImageView attenMsgImage;
        /**
         * 卡片类型
         */
        private TextView cardTypeText;
        /**
         * 名片头像
         */
        private ImageView avatarImage2;
        /**
         * 昵称
         */
        private TextView nickNameText2;
        /**
         * 卡片ID
         */
        private TextView akeyIdText;
        /**
         * 时间戳
         */
        private TextView timestampText;
        /**
         * 卡片
         */
        private View cardView;

        private ImageView receiptsIcon;


        public ContactCardHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * 表决消息
     */
    class CardMessageHolder extends BaseMessageHolder {
        /**
         * 图标
         */
        private ImageView iconImage;
        /**
         * 阅后即焚剩余时间
         */
        private TextView receiptsText;
        /**
         * 发送失败按钮
         */
        private ImageView sentFailedImage;
        /**
         * 发送中按钮
         */
        private ImageView sendingProgressImage;
        /**
         * 代表是否加密信息的图标
         */
        private ImageView securityImage;
        /**
         * @信息的图标
         */
        private ImageView attenMsgImage;
        /**
         * 表决subject
         */
        private TextView voteSubjectText;

        private TextView voteOp1Text;
        private TextView voteOp2Text;

        /**
         * 时间戳
         */
        private TextView timestampText;
        /**
         * 卡片
         */
        private View voteView;

        private ImageView receiptsIcon;


        public CardMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * 红包消息
     */
    class PhotoHolder extends BaseMessageHolder {

        /**
         * itemRoot and themeImage both carry the message tag and the red-packet listeners.
         */
        private View itemRoot;
        /**
         * 阅后即焚剩余时间
         */
        private TextView receiptsText;
        /**
         * 发送失败按钮
         */
        private ImageView sentFailedImage;
        /**
         * 发送中按钮
         */
        private ImageView sendingProgressImage;
        private ImageView securityImage;
        /**
         * 消息发出方头像
         */
        private ImageView iconImage;
        private ImageView themeImage;
        private ImageView themeCoverImage;
        /**
         * 标题
         */
        private TextView titleText;

        /**
         * The background is switched per bind according to whether the message has an attachment.
         */
        private RelativeLayout container;

        public PhotoHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * 基本消息
     */
    class BaseMessageHolder extends MessageViewHolder {
        /**
         * contentView2 is the quoted-message strip and imageView its thumbnail. dateText holds the
         * quoted sender's display name, and bodyText holds the quote summary.
         */
        protected View contentView2;
        protected ImageView imageView;
        protected TextView dateText;
        protected TextView bodyText;

        public BaseMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * Binds a contact card message. Tags are set before any listener is attached, so every
     * clickable part carries this message. In select mode, clicks are disabled instead.
     */
    private void bindContactCard(ChatMessage message, ContactCardHolder holder, User user) {
        bindMessageStatus(message, holder.sendingProgressImage, holder.sentFailedImage, holder.receiptsText, holder.receiptsIcon);
        updateSecurityIcons(message, holder.securityImage, holder.attenMsgImage);
        bindUserAvatar(holder.avatarImage, user, context instanceof NewUnStableChatActivity, holder);
        bindCardMessage(message, holder.cardTypeText, holder.avatarImage2, holder.nickNameText2, holder.akeyIdText);
        // Long.parseLong throws NumberFormatException if the timestamp is null or not numeric. The
        // same holds for every bind method that formats the timestamp.
        holder.timestampText.setText(TimeUtils.getHM(Long.parseLong(message.getTimestamp())));
        holder.receiptsText.setTag(message);
        holder.sentFailedImage.setTag(message);
        holder.cardView.setTag(message);
        if (isSelectMode()) {
            disableClicks(holder.cardView, holder.receiptsText, holder.sentFailedImage);
        } else {
            // Each listener is attached only when it was set. MessageClickListener is used as both
            // the click listener and the touch listener.
            if (sentFailedClickListener != null) {
                holder.sentFailedImage.setOnClickListener(sentFailedClickListener);
                holder.sentFailedImage.setOnTouchListener(sentFailedClickListener);
            }
            if (longClickListener2 != null) {
                holder.cardView.setOnLongClickListener(longClickListener2);
            }
            if (cardClickListener != null) {
                holder.cardView.setOnClickListener(cardClickListener);
                holder.cardView.setOnTouchListener(cardClickListener);
            }
            if (burnClickListener != null) {
                holder.receiptsText.setOnClickListener(burnClickListener);
                holder.receiptsText.setOnTouchListener(burnClickListener);
            }
        }
    }

    /**
     * Looks up every child view once and stores the holder on the view as its tag. The reply-strip
     * views fill the fields inherited from BaseMessageHolder.
     */
    private LeftImageViewHolder createLeftImageViewHolder(View view, int viewType) {
        LeftImageViewHolder holder = new LeftImageViewHolder(view, viewType);
        holder.contentView2 = view.findViewById(ResourceIds.ref_head);
        holder.imageView = (ImageView) view.findViewById(ResourceIds.reply_pic);
        holder.dateText = (TextView) view.findViewById(ResourceIds.reply_name);
        holder.bodyText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
        holder.iconView = (ImageView) view.findViewById(ResourceIds.iv_icon);
        holder.receiptsText = (TextView) view.findViewById(ResourceIds.receipts_txt);
        holder.sentFailedImage = (ImageView) view.findViewById(ResourceIds.sent_failed_img);
        holder.sendingProgressImage = (ImageView) view.findViewById(ResourceIds.sending_progress_img);
        holder.securityImage = (ImageView) view.findViewById(ResourceIds.security_img);
        holder.attenMsgImage = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        holder.singleArticleImage = (ImageView) view.findViewById(ResourceIds.iv_single_article_img);
        holder.titleText = (TextView) view.findViewById(ResourceIds.tv_title);
        holder.abstractText = (TextView) view.findViewById(ResourceIds.tv_abstract);
        holder.timestampText = (TextView) view.findViewById(ResourceIds.timestamp_txt);
        holder.singleArticleLayout = view.findViewById(ResourceIds.single_article_layout);
        holder.receiptsIcon = (ImageView) view.findViewById(ResourceIds.receipts_icon);
        view.setTag(holder);
        return holder;
    }

    /**
     * Binds a red-packet message. Unlike the card-style messages, it uses updateSendStatus and
     * sets no security icons.
     */
    private void bindRedPacketMessage(ChatMessage message, PhotoHolder holder, User user) {
        RedPacketMessageBody redPacketMessageBody = message.getRedPacketMessageBody();
        if (redPacketMessageBody != null) {
            String themeUrl = "";
            String themeCoverUrl = "";
            // There is no break, so when several themes share the id, the last match decides the
            // URLs. The numeric theme id is turned into a string for the comparison, e.g. id 12
            // becomes "12", which must equal getThemeid(). If no theme matches, both URLs stay
            // empty.
            for (RedPackageThemeData theme : RedPacketThemeManager.getRedPackageThemeList()) {
                if (TextUtils.equals("" + theme.getId(), redPacketMessageBody.getThemeid())) {
                    // The status strings must match exactly as spelled here, "aparted" and
                    // "expried". Any other status, including null, counts as still open and takes
                    // the X4/X5 images.
                    if (!"aparted".equals(redPacketMessageBody.getStatus())
                            && !"expried".equals(redPacketMessageBody.getStatus())) {
                        themeUrl = theme.getUrl().getX4();
                        themeCoverUrl = theme.getUrl().getX5();
                        // The continue skips the X6/X7 assignment below, so an open packet keeps
                        // its X4/X5 pair.
                        continue;
                    }
                    // 已拆或已过期的红包使用另一组主题图
                    themeUrl = theme.getUrl().getX6();
                    themeCoverUrl = theme.getUrl().getX7();
                }
            }
            GlideImageManager.getInstance().displayImage(themeUrl, DrawableResources2.ic_default_red_packet_message, holder.themeImage);
            GlideImageManager.getInstance().displayImage(themeCoverUrl, -1, holder.themeCoverImage);
            holder.titleText.setText(redPacketMessageBody.getTitle());
        }
        // The send status and avatar are bound even when the message has no red-packet body. In
        // that case the theme images and title are left as they were.
        updateSendStatus(message, holder.sendingProgressImage, holder.sentFailedImage, holder.receiptsText);
        bindUserAvatar(holder.iconImage, user, context instanceof NewUnStableChatActivity, holder);
        holder.receiptsText.setTag(message);
        holder.sentFailedImage.setTag(message);
        holder.itemRoot.setTag(message);
        holder.themeImage.setTag(message);
        // The whole item row is clickable as well as the root and theme image, so taps anywhere on
        // the row reach redPacketClickListener.
        holder.itemView.setTag(message);
        if (isSelectMode()) {
            disableClicks(holder.itemView, holder.receiptsText, holder.sentFailedImage);
        } else {
            if (sentFailedClickListener != null) {
                holder.sentFailedImage.setOnClickListener(sentFailedClickListener);
                holder.sentFailedImage.setOnTouchListener(sentFailedClickListener);
            }
            if (longClickListener2 != null) {
                holder.itemRoot.setOnLongClickListener(longClickListener2);
                holder.themeImage.setOnLongClickListener(longClickListener2);
            }
            if (redPacketClickListener != null) {
                holder.itemRoot.setOnClickListener(redPacketClickListener);
                holder.itemRoot.setOnTouchListener(redPacketClickListener);
                holder.themeImage.setOnClickListener(redPacketClickListener);
                holder.themeImage.setOnTouchListener(redPacketClickListener);
                holder.itemView.setOnClickListener(redPacketClickListener);
                holder.itemView.setOnTouchListener(redPacketClickListener);
            }
            if (burnClickListener != null) {
                holder.receiptsText.setOnClickListener(burnClickListener);
                holder.receiptsText.setOnTouchListener(burnClickListener);
            }
        }
        // The bubble background depends only on whether the message carries an attachment. A null
        // attachment clears it.
        if (message.getAttachment() == null) {
            holder.container.setBackground(null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(context, DrawableResources2.message_right_green_bg);
            holder.container.setBackground(drawable);
        }
    }

    /**
     * Returns false for chats with a custom bot, and for feedback chats unless the current user is
     * the feedback master. Everything else, including bots that are not found or not custom, is
     * decided by ChatMessage.isGeneralizedSingleMessage.
     */
    private boolean isSingleMessageNotAiBot(String chatType, String with) {
        if ("bot".equals(chatType)) {
            AKBot bot = BotManager.getSingleton().getBotByName(JidUtils.getUserNameByJid(with));
            Log.debug("MessageListAdapter", "isSingleMessageNotAiBot with is " + with + "," + bot);
            if (bot != null && bot.isCustom) {
                Log.debug("MessageListAdapter", "isSingleMessageNotAiBot false");
                return false;
            }
        } else if ("feedback".equals(chatType) && !AppConfigManager.getInstance().isFeedBackMaster()) {
            return false;
        }
        return ChatMessage.isGeneralizedSingleMessage(chatType);
    }

    /**
     * Binds the quoted-message strip of a reply. Holders are recycled, so every visual state and
     * click listener set here must be reset on each bind. That is why the compound drawable is
     * cleared first.
     */
    private void bindReplyView(final BaseMessageHolder holder, final ChatMessage m) {
        holder.bodyText.setCompoundDrawablesRelative(null, null, null, null);
        MessageClickListener onClickListener = null;
        if (m.getAttachment() != null) {
            String refUid = m.getAttachment().getRefUid();
            String refSrc = m.getAttachment().getRefSrc();
            String refBody = m.getAttachment().getRefBody();
            String refMsgType = m.getAttachment().getRefMsgType();
            boolean hideReplyMsg = !canShowAttachment(m);
            // The strip is shown only when the quoted uid, source and body are all non-empty. If
            // any of them is missing, the strip is hidden and no quote is rendered.
            if (TextUtils.isEmpty(refUid)
                    || TextUtils.isEmpty(refSrc)
                    || TextUtils.isEmpty(refBody)
                    ) {
                holder.contentView2.setVisibility(View.GONE);
            } else {
                Log.i("MessageListAdapter", "this is reply msg, start show reply view. refUid is:" + refUid+"refMsgType is:"+refMsgType+",needHide:"+hideReplyMsg);
                holder.contentView2.setVisibility(View.VISIBLE);
                Attachment replyAttachment = null;
                // For any quoted type other than "text", the body is parsed into an Attachment.
                // Text bodies are used as they are. If the Attachment is null, whether for card,
                // redpocket, an unknown type or a parse result of null, control falls to the last
                // else branch.
                if (!"text".equals(refMsgType)){
                    replyAttachment = Attachment.loads(refBody);
                }

                // The hide check comes before every type check, so a quote that may not be shown
                // always reads as recalled, whatever its type.
                if (hideReplyMsg){
                    holder.imageView.setVisibility(View.GONE);
                    holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.lng_replay_quoted_recalled));

                }else if (replyAttachment != null) {
                    if ("video".equals(refMsgType) || "image".equals(refMsgType)) {
                        Log.i("MessageListAdapter", "refMsgType is video or image, show pic.");
                        holder.imageView.setVisibility(View.VISIBLE);
                        // When the DLP check refuses the source, a placeholder icon and the DLP
                        // text replace the content. The click listener below is still assigned.
                        if (!DLPManager.showDLPSourceByAttachment(replyAttachment.getDLPInfo())) {
                            GlideImageManager.getInstance().displayResourceImage(holder.imageView, DrawableResources2.ic_dlp_message);
                            holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.dlp_message));
                        } else {
                            AkeyChatUtils.loadChatMessageBitmap(m, holder.imageView, getPlaceholderBitmap(), true, true, null);
                            if ("video".equals(refMsgType)) {
                                holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.ref_get_a_video));
                            } else if ("image".equals(refMsgType)) {
                                holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.ref_get_a_picture));
                            }
                        }
                        // Video quotes open through cardClickListener2 and image quotes through
                        // imageClickListener. This is decided outside the DLP branch.
                        if ("video".equals(refMsgType)) {
                            onClickListener = cardClickListener2;
                        } else {
                            onClickListener = imageClickListener;
                        }
                    } else if ("audio".equals(refMsgType)) {
                        //显示播放音频
                        holder.bodyText.setCompoundDrawablesRelative(getLeftAnimationDrawable(), null, null, null);
                        // The text has the form "<duration> <label>", with the duration from
                        // getAudioLength formatted by TimeUtils.getAudioDur.
                        holder.bodyText.setText(String.format("%s %s", TimeUtils.getAudioDur(replyAttachment.getAudioLength()), ResourceUtils.getString(context, StringResourceIds.lng_replay_quoted_audio)));
                        holder.imageView.setVisibility(View.GONE);
                        onClickListener = audioClickListener;
                    } else if ("file".equals(refMsgType)) {
                        //显示文件图标
                        holder.imageView.setVisibility(View.VISIBLE);
                        if (!DLPManager.showDLPSourceByAttachment(replyAttachment.getDLPInfo())) {
                            GlideImageManager.getInstance().displayResourceImage(holder.imageView, DrawableResources2.ic_dlp_message);
                            holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.dlp_message));
                        } else {
                            GlideImageManager.getInstance().refreshFileIcon(m, holder.imageView, true);
                            holder.bodyText.setText(replyAttachment.getFilename());
                        }
                        onClickListener = fileClickListener2;
                    }
                } else {
                    Log.i("MessageListAdapter", "refMsgType is card or nickname, not show pic.");
                    holder.imageView.setVisibility(View.GONE);
                    if ("card".equals(refMsgType)) {
                        holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.ref_get_a_card));
                    } else if ("text".equals(refMsgType)) {
                        SpannableString spannable = FaceConversionUtil.getExpressionString(context, refBody, 40); //刷新UI文本信息中的表情变化
                        holder.bodyText.setText(spannable);
                        // Of the types handled in this branch, only a text quote gets a click
                        // listener. Card and red-packet quotes stay without one.
                        onClickListener = avatarTouchListener;
                    }else if ("redpocket".equals(refMsgType)){
                        holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.ref_get_red_packet));
                    }
                }

                // This resolves the quoted sender's name by chat type. A quote from the logged-in
                // user resolves to the current user's own record. This assumes getUsername() is
                // non-null.
                if ("single".equals(m.getChatType())) {
                    String lw = AppConfigManager.getInstance().getUsername();
                    Log.debug("MessageListAdapter", "lwxu is " + lw + ",ref " + refSrc);
                    User replyUser = null;
                    if (lw.equals(UserManager.getInstance().getUserNameByJid(refSrc))) {
                        replyUser =UserManager.getInstance().getUserMe();
                    } else {
                        replyUser = UserManager.getInstance().getUserIncontacters(refSrc);
                    }
                    if (replyUser != null) {
                        holder.dateText.setText(replyUser.getDisplayName());
                    } else {
                        Log.debug("MessageListAdapter", "lwxu is null," + refSrc);
                    }

                } else if ("group".equals(m.getChatType())) {
                    // Requires the group field to be set for group chats, or this throws
                    // NullPointerException.
                    if (group.getMemberByJID(refSrc) != null) {
                        GroupUser user = group.getMemberByJID(refSrc);
                        if (user != null) {
                            holder.dateText.setText(user.getDisplayName());
                        }
                    }
                } else if ("feedback".equals(m.getChatType())) {
                    String lw = AppConfigManager.getInstance().getUsername();
                    Log.debug("MessageListAdapter", "lwxu is " + lw + ",ref " + refSrc);
                    User feedbackUser = null;
                    if (lw.equals(UserManager.getInstance().getUserNameByJid(refSrc))) {
                        feedbackUser = UserManager.getInstance().getUserMe();
                    }else if (refSrc.startsWith("operator")){
                        feedbackUser = UserManager.getInstance().loadFeedBackUser();
                    }
                    String nickName ="";
                    if (feedbackUser!=null){
                        nickName = feedbackUser.getDisplayName();
                    }else {
                        // This local shadows the sessionBean field. It holds only the feedback
                        // session looked up for refSrc.
                        AKSessionBean sessionBean = (AKSessionBean) SessionManager.getInstance().getFeedbackSessionMap()
                                .get(UserManager.getFeedBackWithByJid(refSrc));
                        nickName = (sessionBean==null||sessionBean.getFeedbackSession()==null)?"":sessionBean.getFeedbackSession().getNickName();
                    }

                    // An empty nickname for an unresolved sender leaves dateText untouched and
                    // only logs.
                    if (feedbackUser != null || !TextUtils.isEmpty(nickName)) {
                        holder.dateText.setText(nickName);
                    } else {
                        Log.debug("MessageListAdapter", "lwxu is null," + refSrc);
                    }
                }else{
                    // An unknown chat type clears the sender name.
                    holder.dateText.setText(null);
                    Log.w("MessageListAdapter","ChatTape is error!");
                }

            }
        } else {
            holder.contentView2.setVisibility(View.GONE);
        }
        // In select mode, the quote strip loses its click and long-click handling. Taps on the
        // content view go to selectClickListener, tagged with this message.
        if (isSelectMode()) {
            holder.contentView2.setOnLongClickListener(null);
            holder.contentView2.setLongClickable(false);
            holder.contentView2.setOnClickListener(null);
            holder.contentView.setOnClickListener(this.selectClickListener);
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.contentView.setTag(m);
            updateSelectIcon(holder, isSelected(m));
        } else {
            holder.selectIcon.setVisibility(View.GONE); //如果不是多选模式就隐藏这个图标
            holder.rootLayout.setSelected(false);
            holder.contentView.setOnClickListener(null);
            holder.contentView.setClickable(false);
            if (longClickListener != null) {
                holder.contentView2.setTag(m);
                holder.contentView2.setOnLongClickListener(longClickListener);
            }
            // The tag is set whenever a listener will read this holder's message.
            if (onClickListener != null) {
                holder.contentView2.setTag(m);
            }
            // This is always assigned, even when null, so a recycled strip does not keep the
            // listener of an earlier message.
            holder.contentView2.setOnClickListener(onClickListener);
        }
    }

    /**
     * True when either side is below the minimum. For example, with a 100x100 minimum, a 300x80
     * image counts as too small. Requires a non-null attachment.
     */
    private boolean isImageTooSmall(ChatMessage message) {
        Log.i("lwxpng",
                "MIN_DISPLAY_IMG_WIDTH is " + minDisplayImgWidth + ",MIN_DISPLAY_IMG_HEIGHT is" + minDisplayImgHeight + ",msg width is "
                + message.getAttachment().getWidth() + ",msg height is " + message.getAttachment().getHeight());
        return minDisplayImgWidth > message.getAttachment().getWidth() || minDisplayImgHeight > message.getAttachment().getHeight();
    }

    /**
     * Binds a review message. The layout follows bindContactCard, with reviewView as the clickable
     * card and reviewClickListener for taps.
     */
    private void bindReviewMessage(ChatMessage message, ForwardHolder holder, User user) {
        bindMessageStatus(message, holder.sendingProgressImage, holder.sentFailedImage, holder.receiptsText, holder.receiptsIcon);
        updateSecurityIcons(message, holder.securityImage, holder.attenMsgImage);
        bindUserAvatar(holder.iconImage, user, context instanceof NewUnStableChatActivity, holder);
        bindReviewInfo(message, holder.reviewSubjectText, holder.reviewOp1Text, holder.reviewOp2Text);
        holder.timestampText.setText(TimeUtils.getHM(Long.parseLong(message.getTimestamp())));
        holder.receiptsText.setTag(message);
        holder.sentFailedImage.setTag(message);
        holder.reviewView.setTag(message);
        if (isSelectMode()) {
            disableClicks(holder.reviewView, holder.receiptsText, holder.sentFailedImage);
        } else {
            if (sentFailedClickListener != null) {
                holder.sentFailedImage.setOnClickListener(sentFailedClickListener);
                holder.sentFailedImage.setOnTouchListener(sentFailedClickListener);
            }
            if (longClickListener2 != null) {
                holder.reviewView.setOnLongClickListener(longClickListener2);
            }
            if (reviewClickListener != null) {
                holder.reviewView.setOnClickListener(reviewClickListener);
                holder.reviewView.setOnTouchListener(reviewClickListener);
            }
            if (burnClickListener != null) {
                holder.receiptsText.setOnClickListener(burnClickListener);
                holder.receiptsText.setOnTouchListener(burnClickListener);
            }
        }
    }

    // size[0] 为宽, size[1] 为高
    private boolean isLandscape(int[] size) {
        // Square sizes count as landscape, so {200, 200} returns true. Requires an array with at
        // least two entries.
        return size[0] >= size[1];
    }

    /**
     * Binds a share message. The layout follows bindContactCard, with singleArticleLayout as the
     * clickable area and shareClickListener for taps.
     */
    private void bindShareMessage(ChatMessage message, MediaMessageHolder holder, User user) {
        bindMessageStatus(message, holder.sendingProgressImage, holder.sentFailedImage, holder.receiptsText, holder.receiptsIcon);
        updateSecurityIcons(message, holder.securityImage, holder.attenMsgImage);
        bindUserAvatar(holder.avatarImage, user, context instanceof NewUnStableChatActivity, holder);
        bindShareInfo(message, holder.titleText, holder.singleArticleImage, holder.abstractText, holder.appNameText, holder.appLogoImage);
        holder.timestampText.setText(TimeUtils.getHM(Long.parseLong(message.getTimestamp())));
        holder.receiptsText.setTag(message);
        holder.sentFailedImage.setTag(message);
        holder.singleArticleLayout.setTag(message);
        if (isSelectMode()) {
            disableClicks(holder.singleArticleLayout, holder.receiptsText, holder.sentFailedImage);
        } else {
            if (sentFailedClickListener != null) {
                holder.sentFailedImage.setOnClickListener(sentFailedClickListener);
                holder.sentFailedImage.setOnTouchListener(sentFailedClickListener);
            }
            if (longClickListener2 != null) {
                holder.singleArticleLayout.setOnLongClickListener(longClickListener2);
            }
            if (shareClickListener != null) {
                holder.singleArticleLayout.setOnClickListener(shareClickListener);
                holder.singleArticleLayout.setOnTouchListener(shareClickListener);
            }
            if (burnClickListener != null) {
                holder.receiptsText.setOnClickListener(burnClickListener);
                holder.receiptsText.setOnTouchListener(burnClickListener);
            }
        }
    }

    /**
     * The 30dp threshold is converted to pixels, so at density 2 it is 60px. Before layout
     * getHeight() is 0, and the smaller background is used.
     */
    private void updateTipsBackground(ScreenshotTipsHolder holder) {
        if (holder.tipsView.getHeight() > DimensionHelper.dipToPx(context, 30.0F)) {
            holder.tipsView.setBackgroundResource(DrawableResources2.bonchat_tips_bg_bigger);
        } else {
            holder.tipsView.setBackgroundResource(DrawableResources2.bonchat_tips_bg);
        }
    }

    /**
     * Binds a vote message. The layout follows bindContactCard, with voteView as the clickable
     * card and voteClickListener for taps.
     */
    private void bindVoteMessage(ChatMessage message, CardMessageHolder holder, User user) {
        bindMessageStatus(message, holder.sendingProgressImage, holder.sentFailedImage, holder.receiptsText, holder.receiptsIcon);
        updateSecurityIcons(message, holder.securityImage, holder.attenMsgImage);
        bindUserAvatar(holder.iconImage, user, context instanceof NewUnStableChatActivity, holder);
        bindVoteInfo(message, holder.voteSubjectText, holder.voteOp1Text, holder.voteOp2Text);
        holder.timestampText.setText(TimeUtils.getHM(Long.parseLong(message.getTimestamp())));
        holder.receiptsText.setTag(message);
        holder.sentFailedImage.setTag(message);
        holder.voteView.setTag(message);
        if (isSelectMode()) {
            disableClicks(holder.voteView, holder.receiptsText, holder.sentFailedImage);
        } else {
            if (sentFailedClickListener != null) {
                holder.sentFailedImage.setOnClickListener(sentFailedClickListener);
                holder.sentFailedImage.setOnTouchListener(sentFailedClickListener);
            }
            if (longClickListener2 != null) {
                holder.voteView.setOnLongClickListener(longClickListener2);
            }
            if (voteClickListener != null) {
                holder.voteView.setOnClickListener(voteClickListener);
                holder.voteView.setOnTouchListener(voteClickListener);
            }
            if (burnClickListener != null) {
                holder.receiptsText.setOnClickListener(burnClickListener);
                holder.receiptsText.setOnTouchListener(burnClickListener);
            }
        }
    }
}
