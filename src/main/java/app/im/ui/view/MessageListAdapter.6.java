package app.im.ui.view;

import app.im.ColorRes2;
import app.im.DimenIds;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.IMMessage;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import im.utils.DensityUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.ui.callback.MessageClickListener;
import app.chat.InsertIndexHelper;
import codec.StringHelper;
import app.event.ImageMessageInfo;
import redpacket.RedPacketMessageBody;
import redpacket.RedPackageThemeData;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 消息列表Adapter
 */
public class MessageListAdapter extends RecyclerView.Adapter {

    private String chatType;
    private View.OnLongClickListener longClickListener2 = null;
    private View.OnClickListener messageClickListener = null;
    private View.OnLongClickListener avatarLongClickListener2 = null;
    private MessageClickListener fileClickListener3 = null;
    private MessageClickListener sentFailedClickListener = null;
    private MessageClickListener articleClickListener2 = null;
    private MessageClickListener articleClickListener = null;
    private MessageClickListener fileClickListener = null;
    private HashMap holderCache2;
    HashMap holderCache = new HashMap();
    private HashMap leftViewCache = new HashMap();
    private Context context;
    DisplayMode selectionState = new DisplayMode();
    public int selectedCount = 0;
    private Set selectedIds = new HashSet();

    class HistoryHintViewHolder extends MessageViewHolder {
        private TextView bannerText;//显示文字
        private View bannerView;//显示view

        private HistoryHintViewHolder(View v, int index) {
            super(v, index);
        }
    }

    class LeftImageViewHolder extends BaseMessageHolder {
        private View contentLayout;
        private TextView articleTitleText;
        private TextView articleAbstractText;
        private ImageView articleImage;
        private ImageView attenImage;
        private ImageView avatarImage;
        private ImageView sendingProgressImage;
        private TextView timestampText;
        private TextView receiptsText;
        private ImageView receiptsIcon;
        private ImageView securityImage;
        private ImageView sentFailedImage;

        public LeftImageViewHolder(View v, int index) {
            super(v, index);
        }

    }
    class LinkMessageHolder extends BaseMessageHolder {

        private ImageView linkImage;
        private ImageView linkIcon;
        private ImageView avatarImage;

        private TextView timestampText;
        private TextView nickNameText;
        private View contentView4;

        public LinkMessageHolder(View v, int index) {

            super(v, index);
        }
    }

    class RedPacketViewHolder extends BaseMessageHolder {
        private View packetView;
        private TextView titleText;
        private ImageView leftIcon, rightIcon;
        private ImageView contentImage;
        private ImageView statusIcon;
        private ImageView progressIcon;
        private ImageView warnIcon;
        private TextView timeText;
        private TextView contentText;
        private RelativeLayout contentLayout;

        public RedPacketViewHolder(View v, int index) {
            super(v, index);
        }

    }


    private static void postMessageEvent(ChatMessage msg, boolean flagLimit, boolean ifExpired, int[] dimensions) {
        EventBusHelper.sendEvent(new ImageMessageInfo(msg, flagLimit, ifExpired, dimensions, true));
    }

    /**
     * A null message hides both icons. Otherwise each icon is shown only for its exact value,
     * "encryption" or "attention", and any other value hides it.
     */
    private void updateSecurityIcons(ChatMessage msg, ImageView securityImage, ImageView attenImage) {
        if (null == msg) {
            securityImage.setVisibility(View.GONE);
            attenImage.setVisibility(View.GONE);
            Log.w("MessageListAdapter", "msg is null some err happed,pls fix-br-inflate-s-a");
            return;
        }
        if ("encryption".equals(msg.getSecurity())) {
            securityImage.setVisibility(View.VISIBLE);
        } else {
            securityImage.setVisibility(View.GONE);
        }

        if ("attention".equals(msg.getmAttention())) {
            attenImage.setVisibility(View.VISIBLE);
        } else {
            attenImage.setVisibility(View.GONE);
        }
    }


    /**
     * 判断是否不是网址的协议头
     */
    private static boolean isNotUrlScheme(CharSequence cs, int start,
                                          int end) {
        return start <= 3 || !cs.toString().substring(0, start).endsWith("://");
    }

    /**
     * 绑定分享信息数据
     */
    private void bindShareInfo(ChatMessage msg, TextView txtTitle, ImageView imgLogo, TextView txtContent, TextView txtPlatform, ImageView imgIcon) {
        Akeychat.AKWebShare mShareInfo = msg.getShareInfo();
        // Without share info, the title, content, platform and images keep their previous values.
        if (mShareInfo != null) {
            txtTitle.setText(mShareInfo.getTitle());
            txtContent.setText(mShareInfo.getDescription());
            txtPlatform.setText(mShareInfo.getAppName());
            GlideImageManager.getInstance().
                    displayImage(mShareInfo.getAppSmallIcon(), ColorRes2.image_loading, imgIcon);
            GlideImageManager.getInstance().
                    displayImage(mShareInfo.getWebLogoUrl(), ColorRes2.image_loading, imgLogo);

        }
    }


    /**
     * 翻译单条消息
     */
    private void translateSingleMsg(int position, View parent) {
        Log.i("MessageListAdapter", "translateSingleMsg");
        // The position is stored on the view because the shared click listener reads it from the
        // tag rather than taking it as an argument. messageClickListener must already be set, as
        // it is called without a null check.
        parent.setTag(ResourceIds.message_position, position);
        messageClickListener.onClick(parent);
    }

    /**
     * 绑定文章数据
     */
    private void bindArticleInfo(ChatMessage msg, TextView txtTitle, ImageView articleImage, TextView txtContent) {
        // Only the first article is shown. A null or empty list only logs a warning and leaves the
        // views unchanged.
        ArrayList<IMMessage.ArticleMsgInfo> articlesinfo = msg.getArticlesInfo();
        if (null != articlesinfo && articlesinfo.size() >= 1) {
            IMMessage.ArticleMsgInfo article = articlesinfo.get(0);
            if (null != article) {
                String title = article.articleTitle;
                if (StringUtils.isEmptyString(title)) {
                    txtTitle.setText("");
                } else {
                    txtTitle.setText(title);
                    Paint paint = txtTitle.getPaint();
                    Rect bounds = new Rect();
                    txtTitle.getLayoutParams();
                    paint.getTextBounds(title, 0, title.length(), bounds);
                }

                GlideImageManager.getInstance().
                        displayImage(article.articleImgKey, ColorRes2.image_loading, articleImage);

                String articleAbstart = article.articleAbstract;
                if (StringUtils.isEmptyString(articleAbstart)) {
                    txtContent.setText("");
                } else {
                    txtContent.setText(articleAbstart);
                    Paint paint = txtContent.getPaint();
                    Rect bounds = new Rect();
                    txtContent.getLayoutParams();
                    paint.getTextBounds(articleAbstart, 0, articleAbstart.length(), bounds);
                }
            }
        } else {
            Log.w("MessageListAdapter", "illegal article msg");
        }
    }

    /**
     * 长按不显示右边菜单
     */
    private boolean handleLongClick(int position, View parent) {
        // The result is always false, whatever the listener returns.
        boolean ret = false;
        // The position tag has to be set before the shared long-click listener runs, because that
        // listener reads the position from the view.
        parent.setTag(ResourceIds.message_position, position);
        longClickListener2.onLongClick(parent);
        return ret;
    }

    //绑定发送信息头像 ， 信息状态等信息绑定

    /**
     * 绑定发送信息头像 ， 信息状态等信息绑定
     */
    private void bindSendMessage(ChatMessage msg, LeftImageViewHolder holder, User curUser) {
        bindMessageStatus(msg, holder.sendingProgressImage, holder.sentFailedImage, holder.receiptsText, holder.receiptsIcon);
        updateSecurityIcons(msg, holder.securityImage, holder.attenImage);
        bindUserAvatar(holder.avatarImage, curUser, NewUnStableChatActivity.class.isInstance(context), holder);

        bindArticleInfo(msg, holder.articleTitleText, holder.articleImage, holder.articleAbstractText);
        // The timestamp is parsed as a long; a non-numeric value throws NumberFormatException.
        holder.timestampText.setText(TimeUtils.getHM(Long.parseLong(msg.getTimestamp())));
        // The message is stored as a tag on each clickable view so the shared listeners can
        // recover which message was tapped.
        holder.receiptsText.setTag(msg);
        holder.sentFailedImage.setTag(msg);
        holder.contentLayout.setTag(msg);
        // Listeners are attached only outside select mode. In select mode the same views are
        // passed to disableClicks so taps do not open the article or retry sending.
        if (!isSelectMode()) {
            if (sentFailedClickListener != null) {
                holder.sentFailedImage.setOnClickListener(sentFailedClickListener);
                holder.sentFailedImage.setOnTouchListener(sentFailedClickListener);
            }
            if (longClickListener2 != null) {
                holder.contentLayout.setOnLongClickListener(longClickListener2);
            }
            if (articleClickListener != null) {
                holder.contentLayout.setOnClickListener(articleClickListener);
                holder.contentLayout.setOnTouchListener(articleClickListener);
            }

            if (articleClickListener2 != null) {
                holder.receiptsText.setOnClickListener(articleClickListener2);
                holder.receiptsText.setOnTouchListener(articleClickListener2);
            }
        } else
            disableClicks(holder.contentLayout, holder.receiptsText, holder.sentFailedImage);
    }


    //设置卡片头像

    /**
     * 设置卡片头像
     */
    private void setCardAvatar(IMMessage.CardInfo card, ImageView userHead) {
        // With no avatar URL, a default is picked from the card type. For "single" cards: an
        // unknown user gets the male default, Female and Male get their own defaults, and any
        // other gender gets the generic user icon.
        if (null == userHead || null == card) {
            Log.w("MessageListAdapter", "some var is null set card avatarUrl failed,card:" + card);
        } else {
            if (StringUtils.isEmptyString(card.avatarUrl)) {
                if ("single".equals(card.cardType)) {
                    User user = UserManager.getInstance().getUserInfoByName(card.name, false, false);
                    if (null == user) {
                        userHead.setImageResource(GlideImageManager.getInstance().getMaleDefaultIcon());
                    } else if ("Female".equals(user.getGender()))
                        userHead.setImageResource(GlideImageManager.getInstance().getFemaleDefaultIcon());
                    else if ("Male".equals(user.getGender()))
                        userHead.setImageResource(GlideImageManager.getInstance().getMaleDefaultIcon());
                    else
                        userHead.setImageResource(GlideImageManager.getInstance().getUserDefaultIcon());
                    return;
                } else if ("group".equals(card.cardType)) {
                    userHead.setImageResource(GlideImageManager.getInstance().getGroupDefaultIcon());
                } else if ("channel".equals(card.cardType)) {
                    userHead.setImageResource(DrawableResources2.ic_default_channel);
                    return;
                } else if ("bot".equals(card.cardType)) {
                    userHead.setImageResource(DrawableResources2.ic_default_bot);
                    return;
                }
            }
            GlideImageManager.getInstance().
                    displayAvatar(card.cardType, card.avatarUrl, userHead, card.name);
        }
    }

    //查询，信息状态改变

    /**
     * 查询，信息状态改变
     */
    private void updateSendStatus(ChatMessage msg, ImageView sendingProgress, ImageView sentFailed, TextView tvReceipts) {
        if (null == msg) {
            sendingProgress.setVisibility(View.GONE);
            sentFailed.setVisibility(View.GONE);
            Log.w("MessageListAdapter", "msg is null some err happed,pls fix-br-inflate-m-v-c");
            return;
        }
        // The status is compared with equals on the returned value, so a message reaching here
        // must have a non-null status.
        if (msg.getStatus().equals("error")) {
            // The progress image's drawable must be an AnimationDrawable, or this cast throws. The
            // animation is stopped before hiding so it does not keep running off screen.
            AnimationDrawable animationDrawable = (AnimationDrawable) (sendingProgress.getDrawable());
            animationDrawable.stop();
            sendingProgress.setVisibility(View.GONE);
            sentFailed.setVisibility(View.VISIBLE);
            tvReceipts.setVisibility(View.GONE);
        } else if (msg.getStatus().equals("inprogress")) {
            sendingProgress.setVisibility(View.VISIBLE);
            sentFailed.setVisibility(View.GONE);
            tvReceipts.setVisibility(View.GONE);
            //让ImageView显示AnimationDrawable的使用帧动画效果
            AnimationDrawable animationDrawable = (AnimationDrawable) (sendingProgress.getDrawable());
            // The animation is started only when it is not already running, so rebinding an
            // in-progress row leaves the running animation as it is.
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else {
            AnimationDrawable animationDrawable = (AnimationDrawable) (sendingProgress.getDrawable());
            animationDrawable.stop();
            sendingProgress.setVisibility(View.GONE);
            sentFailed.setVisibility(View.GONE);

            // The privacy-receipt branch is tested before the group-receipt branch, so when both
            // conditions hold, the single-chat texts are used. When neither holds, the receipt
            // view is hidden.
            if (AppConfigManager.getInstance().getPrivacyShowSwitch() && canShowSingleMessage(chatType, msg.getWith())) {
                tvReceipts.setVisibility(View.VISIBLE);
                // The "on_destroy" send status is tested before any read status, so it overrides
                // peer_received, peer_read and the others. The exception is when the read status
                // is already remote_destory_status; that case drops through to the
                // remote_destroy_status text.
                if ("on_destroy".equals(msg.getStatus()) && !"remote_destory_status".equals(msg.getReadStatus())) {
                    tvReceipts.setText(ResourceUtils.getString(context,
                            StringResourceIds.on_remote_destroy));
                } else if ("peer_received".equals(msg.getReadStatus())) {
                    // For a privacy message in an "unstable" chat, peer_received sets no text, so
                    // the receipt view keeps the text it already had.
                    if (!"unstable".equals(msg.getChatType()) || !msg.ispPrivacy())
                        tvReceipts.setText(ResourceUtils.getString(context,
                                StringResourceIds.recv_receipts));
                } else if ("peer_read".equals(msg.getReadStatus())) {
                    tvReceipts.setText(ResourceUtils.getString(context,
                            StringResourceIds.read_receipts));
                } else if ("peer_destroyed".equals(msg.getReadStatus())) {
                    tvReceipts.setText(ResourceUtils.getString(context,
                            StringResourceIds.destroy_receipts));
                } else if ("remote_destory_status".equals(msg.getReadStatus())) {
                    tvReceipts.setText(ResourceUtils.getString(context,
                            StringResourceIds.remote_destroy_status));
                } else {
                    tvReceipts.setText(ResourceUtils.getString(context,
                            StringResourceIds.sent_receipts));
                }
            } else if (InsertIndexHelper.isShowGroupReceipt(chatType, msg.getWith())) {
                tvReceipts.setVisibility(View.VISIBLE);
                if ("on_destroy".equals(msg.getStatus())) {
                    if ("someone_remote_destroyed".equals(msg.getReadStatus())) {
                        tvReceipts.setText(ResourceUtils.getString(context,
                                StringResourceIds.someone_destroy));
                    } else if ("all_remote_destroyed".equals(msg.getReadStatus())) {
                        tvReceipts.setText(ResourceUtils.getString(context,
                                StringResourceIds.all_destroy));
                    } else {
                        tvReceipts.setText(ResourceUtils.getString(context,
                                StringResourceIds.all_undestroy));
                    }
                } else {
                    if ("read".equals(msg.getReadStatus())) {
                        tvReceipts.setText(ResourceUtils.getString(context,
                                StringResourceIds.all_unread));
                    } else if ("unread".equals(msg.getReadStatus())) {
                        tvReceipts.setText(ResourceUtils.getString(context,
                                StringResourceIds.all_unread));
                    } else if ("someone_read".equals(msg.getReadStatus())) {
                        tvReceipts.setText(ResourceUtils.getString(context,
                                StringResourceIds.someone_read));
                    } else if ("all_read".equals(msg.getReadStatus())) {
                        tvReceipts.setText(ResourceUtils.getString(context,
                                StringResourceIds.all_read));
                    } else {
                        tvReceipts.setText(ResourceUtils.getString(context,
                                StringResourceIds.someone_read));
                    }
                }
                tvReceipts.setTag(msg);
            } else {
                tvReceipts.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定红包数据
     */
    private void bindRedPacket(ChatMessage msg, RedPacketViewHolder holder, String ActiveUrl, String adoptUrl, User curUser, RedPacketMessageBody msgBody, List themeNameList) {
        RedPackageThemeData item;
        //根据红包状态以及 红包主题获取不同颜色红包URL
        for (Object theme : themeNameList) {
            item = (RedPackageThemeData) theme;
            // Theme ids are compared as strings. The loop does not stop at a match, so the last
            // matching theme wins. If nothing matches, the URLs passed in are used unchanged.
            if (TextUtils.equals(item.getId() + "", msgBody.getThemeid())) {
                // Opened ("aparted") or expired packets take the x6/x7 pair; every other status
                // takes x4/x5.
                if (("aparted".equals(msgBody.getStatus())) || ("expried".equals(msgBody.getStatus()))) {
                    ActiveUrl = item.getUrl().getX6();
                    adoptUrl = item.getUrl().getX7();
                } else {
                    ActiveUrl = item.getUrl().getX4();
                    adoptUrl = item.getUrl().getX5();
                }
            }
        }
        GlideImageManager.getInstance().
                displayImage(ActiveUrl, DrawableResources2.ic_default_red_packet_message, holder.progressIcon);
        GlideImageManager.getInstance().
                displayImage(adoptUrl, -1, holder.warnIcon);

        // The avatar flag is true in either chat activity, unlike bindSendMessage, which checks
        // only NewUnStableChatActivity.
        bindUserAvatar(holder.statusIcon, curUser, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), holder);

        holder.progressIcon.setTag(msg);
        holder.packetView.setTag(msg);
        holder.itemView.setTag(msg);

        if (isSelectMode()) {
            clearListeners(holder.itemView, holder.statusIcon);
        } else {
            if (longClickListener2 != null) {
                holder.packetView.setOnLongClickListener(longClickListener2);
                holder.progressIcon.setOnLongClickListener(longClickListener2);
            }

            if (fileClickListener != null) {
                holder.packetView.setOnClickListener(fileClickListener);
                holder.packetView.setOnTouchListener(fileClickListener);

                holder.progressIcon.setOnClickListener(fileClickListener);
                holder.progressIcon.setOnTouchListener(fileClickListener);

                holder.itemView.setOnClickListener(fileClickListener);
                holder.itemView.setOnTouchListener(fileClickListener);
            }
            if (avatarLongClickListener2 != null) {
                holder.statusIcon.setOnLongClickListener(avatarLongClickListener2);
            }
        }
        // Only messages with an attachment get the white bubble background. Without one the
        // background is cleared, so a recycled row does not keep the old bubble.
        if (null == msg.getAttachment()) {
            holder.contentLayout.setBackground(null);
        } else {
            Drawable drawable = ContextCompat.getDrawable(context, DrawableResources2.message_left_white_bg);
            holder.contentLayout.setBackground(drawable);
        }
    }

    /**
     * A message with no attachment always passes. Otherwise the message is hidden if its unique id
     * is in the manager's hide set, and if not, the attachment's own flag decides.
     */
    private boolean canShowAttachment(ChatMessage msg) {
        if (null == msg.getAttachment()) {
            return true;
        } else {
            String msgId = msg.getUniqueId();
            Set refSet = MessageManager.getInstance().getNeedHideRefSet();
            if (refSet.contains(msgId))
                return false;
        }
        return msg.getAttachment().isRefCanShow();
    }

    /**
     * 绑定信息状态
     */
    private void bindMessageStatus(ChatMessage msg, ImageView sendingProgress, ImageView sentFailed, TextView tvReceipts, ImageView receiptsIcon) {
        // A null message hides the progress and failure icons but leaves the receipt view
        // untouched.
        if (null == msg) {
            sendingProgress.setVisibility(View.GONE);
            sentFailed.setVisibility(View.GONE);
            Log.w("MessageListAdapter", "msg is null some err happed,pls fix-br-inflate-m-v-c");
            return;
        }
        if (msg.getStatus().equals("error")) {
            AnimationDrawable animationDrawable = (AnimationDrawable) (sendingProgress.getDrawable());
            animationDrawable.stop();
            sendingProgress.setVisibility(View.GONE);
            sentFailed.setVisibility(View.VISIBLE);
            tvReceipts.setVisibility(View.GONE);

        } else if (msg.getStatus().equals("inprogress")) {
            sendingProgress.setVisibility(View.VISIBLE);
            sentFailed.setVisibility(View.GONE);
            tvReceipts.setVisibility(View.GONE);
            //让ImageView显示AnimationDrawable的使用帧动画效果
            AnimationDrawable animationDrawable = (AnimationDrawable) (sendingProgress.getDrawable());
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        } else {
            AnimationDrawable animationDrawable = (AnimationDrawable) (sendingProgress.getDrawable());
            animationDrawable.stop();
            sendingProgress.setVisibility(View.GONE);
            sentFailed.setVisibility(View.GONE);
            // For sent or delivered messages, the receipt text and icon come from the group
            // receipt binder rather than being set here.
            bindGroupReceiptStatus(tvReceipts, receiptsIcon, msg, false);

        }
    }

    /**
     * 获取文章图片source
     */
    private String getSourceName(String originUrl) {
        // Matching is by substring and stops at the first hit, in this order: sina, weixin,
        // github.com. Any other URL returns the empty string. A null URL throws.
        if (originUrl.contains("sina")) {
            return ResourceUtils.getString(context, StringResourceIds.xinlang);
        } else if (originUrl.contains("weixin")) {
            return ResourceUtils.getString(context, StringResourceIds.weixin);
        } else if (originUrl.contains("github.com")) {
            return ResourceUtils.getString(context, StringResourceIds.github);
        } else {
            return StringHelper.getEmptyString();
        }
    }

    //绑定投票信息

    /**
     * 绑定投票信息
     */
    private void bindVoteInfo(ChatMessage msg, TextView txtTitle, TextView txtOptionA, TextView txtOptionB) {
        Akeychat.MucVoteMessageInfo voteInfo = msg.getmVoteInfo();
        if (null != voteInfo) {
            // Options are set only when present. With fewer than two options, the option views
            // keep whatever text they already held.
            int mucOptionSize = voteInfo.getOptionListCount();
            if (mucOptionSize > 0) {
                txtOptionA.setText(voteInfo.getOptionList(0));
            }
            if (mucOptionSize > 1) {
                txtOptionB.setText(voteInfo.getOptionList(1));
            }

            txtTitle.setText(voteInfo.getSubject());
            float textWidth = txtTitle.getPaint().measureText(voteInfo.getSubject());
            int lineCount;
            //接收
            if ("recv_message".equals(msg.getDir()))
                lineCount = (int) Math.ceil((textWidth + 0.5f) / (context.getResources().getDimension
                        (DimenIds.recv_review_vote_body_width) - DensityUtils.dip2px(90.0f)));
            else
                lineCount = (int) Math.ceil((textWidth + 0.5f) / (context.getResources().getDimension
                        (DimenIds.send_review_vote_body_width) - DensityUtils.dip2px(90.0f)));
            // The more lines the subject takes, the fewer option previews are shown. One line
            // shows both options, two lines show only option A, and three or more hide both.
            if (lineCount <= 1) {
                txtOptionA.setVisibility(View.VISIBLE);
                txtOptionB.setVisibility(View.VISIBLE);
            } else if (lineCount <= 2) {
                txtOptionA.setVisibility(View.VISIBLE);
                txtOptionB.setVisibility(View.GONE);
            } else {
                txtOptionA.setVisibility(View.GONE);
                txtOptionB.setVisibility(View.GONE);
            }
        }
    }

    private HistoryHintViewHolder createHistoryHolder(View v, int index) {
        HistoryHintViewHolder holder;
        holder = new HistoryHintViewHolder(v, index);
        holder.bannerText = (TextView) v.findViewById(ResourceIds.history_msg_hint);
        holder.bannerView = v.findViewById(ResourceIds.item_view);
        // The holder is stored as the view's tag so it can be fetched from the view later.
        v.setTag(holder);
        return holder;
    }

    //判断视图类型

    /**
     * 判断视图类型
     */
    private int resolveViewType(ChatMessageItem item) {
        boolean isArticleMsg = false;
        String type = item.getType();
        if ("time".equals(type)) {
            return 1;
        } else if ("unread_tips".equals(type)) {
            //未读消息类型
            return 53;
        } else if ("screenshot".equals(type)) {
            return 4;
        } else if ("tips".equals(type)) {
            return 5;
        } else if ("history_msg_hint".equals(type)) {
            return 38;
        } else if ("articles".equals(type)) {
            isArticleMsg = true;
        } else if ("tips_redpocket".equals(type)) {
            return 5;
        }

        ChatMessage msg = (ChatMessage) item.getValue();
        // Article messages use the dedicated article codes only in channel or bot chats. In other
        // chats they fall through to the direction-based articles codes.
        if (isArticleMsg && ("channel".equals(msg.getChatType()) || "bot".equals(msg.getChatType())))
            return msg.isMultipleArticleMsg() ? 7 : 6;
        // Only "send_message" selects the sent codes; every other direction, including null, uses
        // the received codes.
        if ("send_message".equals(msg.getDir())) {
            // Burn-after-read is checked before the content type, so such messages always get this
            // code whatever their type.
            if ("burn_after_read".equals(msg.getDestroy())) { //阅后即焚
                return 37;
            }
            Log.debug("查询", "1 " + type);

            if ("text".equals(type)) {
                StringUtils.ifWebAddress(((ChatMessage) item.getValue()).getContent());
                return 32;
            } else if ("mimo_text".equals(type)) {
                return 32;
            } else if ("image".equals(type)) {

                return 33;
            } else if ("audio".equals(type)) {
                return 34;
            } else if ("video".equals(type)) {
                return 35;
            } else if ("file".equals(type)) {
                return 36;
            } else if ("card".equals(type)) {
                return 39;
            } else if ("muc_vote".equals(type)) {
                return 42;
            } else if ("call".equals(type) || "sip_call".equals(type) || "ak_call".equals(type) || "ak_mcu_call".equals(type) || "voip_call".equals(type)) {
                return 40;
            } else if ("muc_review".equals(type)) {
                return 43;
            } else if ("articles".equals(type)) {
                return 44;
            } else if ("webpage".equals(type)) {
                return 45;
            } else if ("redpocket".equals(type)) {
                return 49;
            } else if ("sign_in".equals(type)) {
                return 52;
            } else {
                // Unlisted sent types fall back to this code.
                return 47;
            }
        } else {
            ChatMessage item1 = (ChatMessage) item.getValue();
            // Received burn-after-read messages are also passed through getDlpLayoutType with
            // their message, as are received images, videos and files.
            if ("burn_after_read".equals(msg.getDestroy())) { //阅后即焚
                return getDlpLayoutType(21, item1);
            }
            if ("text".equals(type)) {
                StringUtils.ifWebAddress(((ChatMessage) item.getValue()).getContent());
                return 16;
            } else if ("mimo_text".equals(type)) {
                return 16;
            } else if ("image".equals(type)) {
                return getDlpLayoutType(17, item1);
            } else if ("audio".equals(type)) {
                return 18;
            } else if ("video".equals(type)) {
                return getDlpLayoutType(19, item1);
            } else if ("file".equals(type)) {
                return getDlpLayoutType(20, item1);
            } else if ("card".equals(type)) {
                return 23;
            } else if ("muc_vote".equals(type)) {
                return 26;
            } else if ("call".equals(type) || "sip_call".equals(type) || "ak_call".equals(type) || "ak_mcu_call".equals(type) || "voip_call".equals(type)) {
                return 24;
            } else if ("muc_review".equals(type)) {
                return 27;
            } else if ("articles".equals(type)) {
                return 28;
            } else if ("webpage".equals(type)) {
                return 29;
            } else if ("redpocket".equals(type)) {
                return 50;
            } else if ("sign_in".equals(type)) {
                return 51;
            } else {
                // Unlisted received types fall back to this code.
                return 31;
            }
        }


    }

}
