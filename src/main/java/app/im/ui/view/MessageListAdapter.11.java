package app.im.ui.view;

import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.StringResourceIds;
import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.ChatTimeStamp;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.module.TranslateConfigData;
import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.BaseChatActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.IBaseActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import im.utils.AkeyChatUtils;
import im.utils.DensityUtils;
import im.utils.EventBusHelper;
import im.utils.FaceConversionUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.ScreenUtils;
import im.utils.TimeUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.callback.MessageClickListener;
import app.event.ChatMessageHolder;
import app.event.ContactEvent;
import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.utils.AutoSizeUtils;
import app.chat.InsertIndexHelper;

import org.greenrobot.eventbus.EventBus;
import org.pjsip.pjsua2.app.CallLog;

/**
 * 聊天信息列表的界面展示，该类继承RecyclerView.Adapter
 */
public class MessageListAdapter extends RecyclerView.Adapter
{
    AKSessionBean sessionBean;
    private String clickAudioMessageId = "";
    private View.OnLongClickListener longClickListener2 = null;
    private View.OnClickListener messageClickListener = null;
    private boolean autoScroll = true;
    private List messageList = new ArrayList<>();
    private View.OnLongClickListener avatarLongClickListener2 = null;
    private MessageClickListener avatarClickListener = null;
    private MessageClickListener defaultClickListener = null;
    private MessageClickListener leftAudioClickListener = null;
    private MessageClickListener rightAudioClickListener = null;
    private MessageClickListener videoClickListener = null;
    private MessageClickListener imageClickListener = null;
    private MessageClickListener fileClickListener = null;
    private MessageClickListener burnClickListener = null;
    private MessageClickListener sentBurnClickListener = null;
    private MessageClickListener resendClickListener = null;
    private MessageClickListener receiptClickListener = null;
    private MessageClickListener articleClickListener = null;
    private MessageClickListener voteClickListener = null;
    private MessageClickListener selectClickListener = null;
    private MessageClickListener cardClickListener = null;
    private MessageClickListener reviewClickListener = null;
    private View.OnLongClickListener longClickListener = null;
    private MessageClickListener callClickListener = null;
    private MessageClickListener webPageClickListener = null;
    private MessageClickListener redPacketClickListener = null;
    private MessageClickListener signInClickListener = null;
    private MessageClickListener photoClickListener = null;
    private MessageClickListener avatarTouchListener = null;
    private View.OnLongClickListener avatarLongClickListener = null;
    //用于存储变化引用
    private ArrayList changingDrawables = new ArrayList<>();
    Drawable audioLeftDrawable = null;
    Drawable leftAnimationDrawable = null;
    Drawable audioRightDrawable = null;
    private HashMap leftViewCache = new HashMap<>();
    Linkify.MatchFilter linkFilter = (sequence, start, end) -> isNotUrlScheme(sequence, start, end);
    private List messages;
    private IBaseActivity chatActivity;
    private Context context;
    private String chatType;
    private Group group;
    private final int minDisplayImgHeight;
    private final int bubbleMargin;
    private final int bubbleWidthLarge;
    private final int bubbleWidthSmall;
    private LayoutInflater inflater;
    private int screenWidth;
    private RecyclerView recyclerView;

    /**
     * 红包布局
     */
    class RedPacketViewHolder extends BaseMessageHolder
    {
        private View packetView;
        private TextView titleText;
        private ImageView packetIcon;
        private ImageView warnIcon;
        private ImageView leftIcon;
        private ImageView statusIcon;
        private ImageView rightIcon;
        private ImageView progressIcon;
        private TextView timeText;
        private TextView contentText;
        private RelativeLayout contentLayout;

        public RedPacketViewHolder(View view, int viewType)
        {
            super(view, viewType);
        }
    }

    /**
     * 时间戳布局
     */
    class TimeStampHolder extends MessageViewHolder
    {
        private TextView timeStampText;

        private TimeStampHolder(View view, int viewType)
        {
            super(view, viewType);
        }
    }

    class HistoryHintViewHolder extends MessageViewHolder
    {
        private TextView bannerText;
        private View bannerView;

        private HistoryHintViewHolder(View view, int viewType)
        {
            super(view, viewType);
        }
    }

    class EmojiMessageHolder extends BaseMessageHolder
    {
        private View translateLayout;
        private TextView translateText;
        private TextView nameText;
        private View readStatusView;
        private TextView translateFailText;
        private ImageView avatarImage;
        private TextView nameText2;
        private EmojiconTextView contentText;
        private ImageView burnIcon;
        private TextView timeText;
        private ImageView securityImageBottom;
        private TextView readCountText;
        private ImageView attenImage;
        private ImageView botIcon;
        private RelativeLayout contentLayout;
        private ImageView cardIcon;

        public EmojiMessageHolder(View view, int viewType)
        {
            super(view, viewType);
        }
    }

    public class FileHolder extends BaseChatHolder
    {
        public ImageView attachmentView;
        private ImageView attentionIcon;
        private TextView nameText;
        private TextView readOnlyText;
        private View contentView5;
        private View footerView;
        private View bottomLayoutView;
        private View attentionView;
        private View checkView;
        private View downloadView;
        public TextView fileNameText;
        public TextView fileSizeText;
        public ImageView fileIcon;
        public ImageView avatarImage;
        public LinearLayout contentLayout;
        public ImageView statusIcon;
        public TextView timeText;

        public FileHolder(View view, int viewType)
        {
            super(view, viewType);
        }
    }

    /**
     * 图片布局
     */
    class ImageHolder extends BaseMessageHolder
    {
        private View bubbleView;
        private TextView nameText;
        private ImageView icon;
        private ImageView burnIcon;
        private ImageView encryptIcon;
        private TextView timeText;
        private LinearLayout imageLayout;
        private RelativeLayout imageContainer;
        private ImageView attenImage;
        private TextView progressView;

        public ImageHolder(View view, int viewType)
        {
            super(view, viewType);
        }
    }

    /**
     * 视频布局
     */
    class VideoHolder extends BaseMessageHolder
    {
        private View avatarImage;
        private TextView nameText;
        private ImageView playIcon;
        private ImageView burnIcon;
        private ImageView encryptIcon;
        private TextView durationText;
        private TextView contentLayout;
        private ImageView attentionIcon;
        private ImageView statusIcon;

        public VideoHolder(View view, int viewType)
        {
            super(view, viewType);
        }
    }

    /**
     * 音频布局
     */
    class AudioViewHolder extends BaseMessageHolder
    {
        private TextView nameText;
        private ImageView avatarImage;
        private TextView durationText;
        private ImageView encryptIcon;
        private TextView durationText2;
        private RelativeLayout audioLayout;
        private ImageView attentionIcon;
        private ImageView unreadIcon;

        public AudioViewHolder(View view, int viewType)
        {
            super(view, viewType);
        }
    }

    /**
     * 阅后即焚消息布局
     */
    class BurnHolder extends MessageViewHolder
    {
        private TextView nameText;
        private ImageView avatarImage;
        private ImageView burnIcon;
        private ImageView encryptIcon;
        private TextView burnTimeText;
        private TextView burnTitleText;
        private LinearLayout burnLayout;
        private ImageView attentionIcon;

        public BurnHolder(View view, int viewType)
        {
            super(view, viewType);
        }
    }

    /**
     * 名片类型布局
     */
    class CardHolder extends BaseMessageHolder
    {
        private ImageView avatarImage;
        private TextView nameText;
        private ImageView iconView;
        private ImageView attentionIcon;
        private TextView cardNameText;
        private TextView cardIdText;
        private TextView cardTypeText;
        private TextView titleText;
        private ImageView statusIcon;
        private View cardView;

        public CardHolder(View view, int viewType)
        {
            super(view, viewType);
        }
    }

    /**
     * 文章类型布局
     */
    class ArticleViewHolder2 extends BaseMessageHolder
    {
        private ImageView avatarImage;
        private TextView nameText;
        private ImageView mapIcon;
        private ImageView attentionIcon;
        private TextView articleTitleText;
        private TextView addressText;
        private TextView articleAbstractText;
        private ImageView statusIcon;
        private View articleLayout;

        public ArticleViewHolder2(View view, int viewType)
        {
            super(view, viewType);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(MessageViewHolder holder, int position)
    {
        boolean isUnstableChat = NewUnStableChatActivity.class.isInstance(context);
        int viewType = holder.position;
        ChatMessageItem chatMessage = (ChatMessageItem) messages.get(position);
        String chatMessageType = chatMessage.getType();
        String position_with;
        boolean finalIsMe;
        if ("text".equals(chatMessageType) || "image".equals(chatMessageType) || "card".equals(chatMessageType) ||
                "muc_vote".equals(chatMessageType) || "articles".equals(chatMessageType) || "webpage".equals(chatMessageType) ||
                "muc_review".equals(chatMessageType) || "audio".equals(chatMessageType) || "ak_call".equals(chatMessageType) ||
                "ak_mcu_call".equals(chatMessageType) || "video".equals(chatMessageType) || "file".equals(chatMessageType) ||
                "screenshot".equals(chatMessageType) || "tips".equals(chatMessageType) || "tips_redpocket".equals(chatMessageType) ||
                "mimo_text".equals(chatMessageType) || "redpocket".equals(chatMessageType) ||
                ChatMessage.isCallType(chatMessageType) || "unknown".equals(chatMessageType))
        {
            ChatMessage innerVault = (ChatMessage) chatMessage.getValue();
            finalIsMe = "recv_message".equals(innerVault.getDir()) && ("unread".equals(innerVault.getReadStatus()) || "peer_received".equals(innerVault
                    .getReadStatus()));
            if (finalIsMe)
            {
                messageList.add(innerVault);
            }
            holder.messageId = innerVault.getUniqueId();
            holder.message = innerVault;
            position_with = innerVault.getWith();
        }
        else
        {
            position_with = "";
            finalIsMe = false;
        }

        if (!AkeyChatUtils.useOldLoadMsg(chatType))
        {
            Activity activity = chatActivity.getActivity();
            if (activity instanceof BaseChatActivity)
            {
                Object messageObj = chatMessage.getValue();
                sessionBean = ((BaseChatActivity) activity).getCurrentSession();
                if (sessionBean != null)
                {
                    long readServerSeq = sessionBean.getReadServerSeq();
                    if (messageObj instanceof ChatMessage)
                    {
                        long endSeq = ((ChatMessage) messageObj).getmSeqNO();
                        if (readServerSeq < endSeq)
                        {
                            long unRead = sessionBean.getUnread();
                            int msgTotalNum = 0;
                            int mySendNum = 0;
                            // 统计当前位置及之前尚未读过的消息数与自己发送的消息数
                            if (unRead > 0L)
                            {
                                for (int i = position; i >= 0; i--)
                                {
                                    Object objLoop = ((ChatMessageItem) messages.get(i)).getValue();
                                    if (objLoop instanceof ChatMessage)
                                    {
                                        ChatMessage cml = (ChatMessage) objLoop;
                                        if (cml.getmSeqNO() > 0L && cml.getmSeqNO() > readServerSeq)
                                        {
                                            String dir = cml.getDir();
                                            msgTotalNum++;
                                            if ("send_message".equals(dir) || "send".equals(dir))
                                            {
                                                mySendNum++;
                                            }
                                        }
                                    }
                                }
                            }
                            Log.debug("MessageListAdapter", "msg show seq is " + endSeq + ",session max is:" + sessionBean.getLocalLastMessageSeq() + ",readServerSeq:" +
                                    readServerSeq + ",msgTotalNum:" + msgTotalNum + ",mySendNum:" + mySendNum + ",unRead:" + unRead);
                            sessionBean.setReadServerSeq(endSeq);
                            sessionBean.setUnread((int) (unRead - msgTotalNum - mySendNum));
                            if (sessionBean.getUnread() == 0)
                            {
                                sessionBean.setPremierTime(TimeUtils.getRightTime());
                            }
                            SessionManager.getInstance().updateSessionReadSeq(sessionBean);
                            EventBusHelper.sendEvent(new ContactEvent(sessionBean.getWith()));
                        }
                    }
                }
            }
        }

        holder.viewType = position;

        if (!chatActivity.isStoped() && ("text".equals(chatMessageType) || "image".equals(chatMessageType) || "card".equals(chatMessageType) || "muc_vote"
                .equals(chatMessageType) || "articles".equals(chatMessageType) || "webpage".equals(chatMessageType) || "muc_review".equals(chatMessageType) ||
                "screenshot".equals(chatMessageType) || "tips".equals(chatMessageType) || "redpocket".equals(chatMessageType) || "tips_redpocket".equals
                (chatMessageType)))
        {
            ChatMessage innerVault = (ChatMessage) chatMessage.getValue();
            if (finalIsMe && !"burn_after_read".equals(innerVault.getDestroy()))
            {
                EventBus.getDefault().post(new ChatMessageHolder(innerVault));
            }
        }

        //区分绑定不同类型的ViewHolder并进行赋值
        switch (viewType)
        {
            case 1:
                ((TimeStampHolder) holder).timeStampText.setText(((ChatTimeStamp) chatMessage.getValue()).timeStampStr);
                break;
            case 4:
            case 5:
                ((TipsMessageHolder) holder).bindMessage((ChatMessage) chatMessage.getValue());
                break;
            case 6:
            {
                LeftArticle2ViewHolder leftArticle2ViewHolder = (LeftArticle2ViewHolder) holder;
                bindArticleSummary((ChatMessage) chatMessage.getValue(), leftArticle2ViewHolder);
                break;
            }
            case 7:
            {
                ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
                ChatMessage articleMsg = (ChatMessage) chatMessage.getValue();
                bindLeftArticle(articleMsg, articleViewHolder);
                articleViewHolder.articleView.setTag(articleMsg);
                break;
            }
            case 16:
            {
                EmojiMessageHolder textHolder = (EmojiMessageHolder) holder;
                ChatMessage textMessage = (ChatMessage) chatMessage.getValue();
                User userText = findSenderUser(textMessage);
                bindSenderName(textMessage, userText, textHolder.nameText2);
                bindReceivedReplyView(textHolder, textMessage);
                SpannableString message1;
                if (textMessage.getContent() != null)
                {
                    if (screenWidth >= 1080)
                    {
                        message1 = FaceConversionUtil.getExpressionString(context, textMessage.getContent(), 80);
                    }
                    else
                    {
                        message1 = FaceConversionUtil.getExpressionString(context, textMessage.getContent(), 60);
                    }
                    applyTopicSpans(message1, textHolder.contentText, textMessage);
                    textHolder.contentText.setText(message1);
                }
                else
                {
                    textHolder.contentText.setText("");
                    message1 = null;
                }
                textHolder.contentText.setTag(textMessage);
                int tipRes = getMimoTalkIconRes(textMessage);
                if (tipRes != -1)
                {
                    textHolder.botIcon.setVisibility(View.VISIBLE);
                    textHolder.botIcon.setImageResource(tipRes);
                }
                else
                {
                    textHolder.botIcon.setVisibility(View.GONE);
                }
                textHolder.contentLayout.setTag(textMessage);
                bindUserAvatar(textHolder.avatarImage, userText, isUnstableChat, textHolder);
                if (textMessage.getSecurity().equals("encryption"))
                {
                    textHolder.burnIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    textHolder.burnIcon.setVisibility(View.GONE);
                }
                if ("attention".equals(textMessage.getmAttention()))
                {
                    textHolder.attenImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    textHolder.attenImage.setVisibility(View.GONE);
                }
                if (message1 != null && message1.length() > 10)
                {
                    textHolder.readCountText.setVisibility(View.GONE);
                    textHolder.timeText.setVisibility(View.VISIBLE);
                    if (textMessage.getSecurity().equals("encryption"))
                    {
                        textHolder.securityImageBottom.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        textHolder.securityImageBottom.setVisibility(View.GONE);
                    }
                    textHolder.burnIcon.setVisibility(View.GONE);
                    textHolder.timeText.setText(TimeUtils.getHM(Long.parseLong(textMessage.getTimestamp())));
                }
                else
                {
                    textHolder.timeText.setVisibility(View.GONE);
                    textHolder.readCountText.setVisibility(View.VISIBLE);
                    textHolder.securityImageBottom.setVisibility(View.GONE);
                    if (textMessage.getSecurity().equals("encryption"))
                    {
                        textHolder.burnIcon.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        textHolder.burnIcon.setVisibility(View.GONE);
                    }
                    textHolder.readCountText.setText(TimeUtils.getHM(Long.parseLong(textMessage.getTimestamp())));
                }

                int translateStatus = textMessage.getTranslateStatus();
                textHolder.translateLayout.setOnClickListener(null);
                textHolder.translateLayout.setOnLongClickListener(null);
                textHolder.readStatusView.setVisibility(View.GONE);
                TranslateConfigData translateConfigData = getTranslateConfig();
                if (translateStatus != 0 && translateStatus != 6
                        && UserManager.getInstance().isSupportAiTranslate() && translateConfigData != null
                        && translateConfigData.getOpenRcv())
                {
                    textHolder.translateLayout.setVisibility(View.VISIBLE);
                    textHolder.nameText.setTag(textMessage);
                    textHolder.translateText.setTextIsSelectable(false);
                    SpannableString finalMessage;
                    if (translateStatus == 1)
                    {
                        finalMessage = new SpannableString(ResourceUtils.getString(context, StringResourceIds.lng_aitranslate_state_translating));
                    }
                    else if (translateStatus == 3 || translateStatus == 4)
                    {
                        textHolder.readStatusView.setVisibility(View.VISIBLE);
                        textHolder.translateLayout.setVisibility(View.GONE);
                        finalMessage = new SpannableString(ResourceUtils.getString(context, translateStatus == 4 ? StringResourceIds
                                .lng_aitranslate_state_fail_2 : StringResourceIds.lng_aitranslate_state_fail_3) + " ");
                        textHolder.translateFailText.setText(finalMessage);
                        textHolder.nameText.setOnClickListener(v -> translateSingleMsg(position, v));
                    }
                    else if (translateStatus == 5)
                    {
                        finalMessage = new SpannableString(textMessage.getContent_translate());
                    }
                    else
                    {
                        textHolder.translateText.setTextIsSelectable(true);
                        finalMessage = new SpannableString(textMessage.getContent_translate());
                    }
                    textHolder.translateText.setText(finalMessage);
                }
                else
                {
                    textHolder.translateLayout.setVisibility(View.GONE);
                }

                String msgChatType = textMessage.getChatType();
                if (isSelectMode())
                {
                    textHolder.translateLayout.setOnClickListener(null);
                    textHolder.translateLayout.setOnLongClickListener(null);
                    textHolder.contentLayout.setOnLongClickListener(null);
                    textHolder.contentLayout.setLongClickable(false);
                    textHolder.contentLayout.setOnClickListener(null);
                    textHolder.contentLayout.setClickable(false);
                    textHolder.contentText.setOnLongClickListener(null);
                    textHolder.contentText.setLongClickable(false);
                    textHolder.contentText.setOnClickListener(null);
                    textHolder.contentText.setClickable(false);
                    textHolder.contentText.setEnabled(false);
                    textHolder.contentText.setFocusable(false);
                    AutoSize.autoConvertDensityOfGlobal(chatActivity.getActivity());
                    if (!"single".equals(msgChatType) && !"unstable".equals(msgChatType))
                    {
                        if (!"group".equals(textMessage.getChatType()))
                        {
                            textHolder.avatarImage.setVisibility(View.GONE);
                            textHolder.contentText.setMaxWidth(AutoSizeUtils.dp2px(context, 260.0F));
                            ((RelativeLayout.LayoutParams) textHolder.contentView2.getLayoutParams()).width = AutoSizeUtils.dp2px(context, 240.0F);
                        }
                        else
                        {
                            textHolder.contentText.setMaxWidth(AutoSizeUtils.dp2px(context, 230.0F));
                            ((RelativeLayout.LayoutParams) textHolder.contentView2.getLayoutParams()).width = AutoSizeUtils.dp2px(context, 220.0F);
                            textHolder.avatarImage.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        textHolder.avatarImage.setVisibility(View.GONE);
                        textHolder.contentText.setMaxWidth(AutoSizeUtils.dp2px(context, 270.0F));
                    }
                }
                else
                {
                    if (this.longClickListener2 != null)
                    {
                        View.OnLongClickListener listener = v -> handleLongClick(position, v);
                        textHolder.contentLayout.setOnLongClickListener(listener);
                        textHolder.contentText.setOnLongClickListener(listener);
                    }
                    if (avatarLongClickListener2 != null)
                    {
                        textHolder.avatarImage.setOnLongClickListener(avatarLongClickListener2);
                    }
                    //设置聊天消息中的链接可四处分享和打开
                    Linkify.addLinks(textHolder.contentText, ScreenUtils.webUrlPattern, "");
                    Linkify.addLinks(textHolder.contentText, ScreenUtils.domainPattern, "http://", linkFilter, null);
                    Linkify.addLinks(textHolder.contentText, ScreenUtils.getPattern(), "tel:");
                    textHolder.contentText.setLinkTextColor(context.getResources().getColor(ColorRes2.title_bg));
                    textHolder.contentText.setEnabled(true);
                    textHolder.contentText.setFocusable(true);
                    AutoSize.autoConvertDensityOfGlobal(chatActivity.getActivity());
                    if (!"single".equals(msgChatType) && !"unstable".equals(msgChatType))
                    {
                        if (!"group".equals(textMessage.getChatType()))
                        {
                            textHolder.avatarImage.setVisibility(View.GONE);
                            textHolder.contentText.setMaxWidth(AutoSizeUtils.dp2px(context, 270.0F));
                            ((RelativeLayout.LayoutParams) textHolder.contentView2.getLayoutParams()).width = AutoSizeUtils.dp2px(context, 250.0F);
                        }
                        else
                        {
                            textHolder.contentText.setMaxWidth(AutoSizeUtils.dp2px(context, 240.0F));
                            ((RelativeLayout.LayoutParams) textHolder.contentView2.getLayoutParams()).width = AutoSizeUtils.dp2px(context, 230.0F);
                            textHolder.avatarImage.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        textHolder.avatarImage.setVisibility(View.GONE);
                        textHolder.contentText.setMaxWidth(AutoSizeUtils.dp2px(context, 280.0F));
                    }
                }
                textHolder.contentLayout.setTag(textMessage);
                textHolder.contentText.setTag(textMessage);
                Log.debug("MessageListAdapter", "bot_type is *" + textMessage.getBot_type() + "*");
                if ("bot".equals(msgChatType) && "create".equals(textMessage.getBot_type()))
                {
                    textHolder.contentText.setVisibility(View.GONE);
                    textHolder.cardIcon.setVisibility(View.VISIBLE);
                    textHolder.timeText.setVisibility(View.GONE);
                    textHolder.contentView2.setVisibility(View.GONE);
                    LoadingDotsDrawable loadingDotsDrawable = new LoadingDotsDrawable();
                    changingDrawables.add(loadingDotsDrawable);
                    textHolder.cardIcon.setImageDrawable(loadingDotsDrawable);
                    textHolder.readCountText.setVisibility(View.GONE);
                    break;
                }
                textHolder.cardIcon.setVisibility(View.GONE);
                LoadingDotsDrawable drawable = (LoadingDotsDrawable) textHolder.cardIcon.getDrawable();
                if (drawable != null)
                {
                    drawable.stopAnimation();
                }
                textHolder.contentText.setVisibility(View.VISIBLE);
                break;
            }
            case 17:
            {
                ImageHolder imageHolder = (ImageHolder) holder;
                ChatMessage imageMessage = (ChatMessage) chatMessage.getValue();
                User userImage = findSenderUser(imageMessage);
                bindSenderName(imageMessage, userImage, imageHolder.nameText);
                if (!"group".equals(imageMessage.getChatType()))
                {
                    imageHolder.icon.setVisibility(View.GONE);
                }
                else
                {
                    imageHolder.icon.setVisibility(View.VISIBLE);
                }
                bindUserAvatar(imageHolder.icon, userImage, isUnstableChat, imageHolder);
                bindReceivedReplyView(imageHolder, imageMessage);
                if (isSelectMode())
                {
                    imageHolder.burnIcon.setOnClickListener(null);
                    imageHolder.burnIcon.setOnTouchListener(null);
                    imageHolder.burnIcon.setClickable(false);
                    imageHolder.burnIcon.setOnLongClickListener(null);
                    imageHolder.burnIcon.setLongClickable(false);
                    imageHolder.imageContainer.setOnClickListener(null);
                    imageHolder.imageContainer.setOnTouchListener(null);
                    imageHolder.imageContainer.setClickable(false);
                    imageHolder.imageContainer.setOnLongClickListener(null);
                    imageHolder.imageContainer.setLongClickable(false);
                    imageHolder.icon.setOnLongClickListener(null);
                    imageHolder.icon.setLongClickable(false);
                }
                else
                {
                    if (imageClickListener != null)
                    {
                        imageHolder.burnIcon.setOnClickListener(imageClickListener);
                        imageHolder.burnIcon.setOnTouchListener(imageClickListener);
                        imageHolder.imageContainer.setOnClickListener(imageClickListener);
                        imageHolder.imageContainer.setOnTouchListener(imageClickListener);
                    }
                    if (this.longClickListener2 != null)
                    {
                        imageHolder.burnIcon.setOnLongClickListener(this.longClickListener2);
                        imageHolder.imageContainer.setOnLongClickListener(this.longClickListener2);
                    }
                    if (avatarLongClickListener2 != null)
                    {
                        imageHolder.icon.setOnLongClickListener(avatarLongClickListener2);
                    }
                }
                imageHolder.timeText.setText(TimeUtils.getHM(Long.parseLong(imageMessage.getTimestamp())));
                if ("encryption".equals(imageMessage.getSecurity()))
                {
                    imageHolder.encryptIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    imageHolder.encryptIcon.setVisibility(View.GONE);
                }
                if ("attention".equals(imageMessage.getmAttention()))
                {
                    imageHolder.attenImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    imageHolder.attenImage.setVisibility(View.GONE);
                }
                int[] imageSize = AkeyChatUtils.calculateScaledSize(imageMessage);
                bindLeftImageHolder(imageHolder, imageSize, imageMessage);
                AkeyChatUtils.loadBitmap(imageMessage, imageHolder.burnIcon, getPlaceholderBitmap(), false, imageSize);
                imageHolder.burnIcon.setTag(imageMessage);
                imageHolder.imageContainer.setTag(imageMessage);
                setReadOnlyVisibility(imageHolder.progressView, imageMessage);
                break;
            }
            case 18:
            {
                AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                ChatMessage audioMessage = (ChatMessage) chatMessage.getValue();
                User user = findSenderUser(audioMessage);
                bindSenderName(audioMessage, user, audioViewHolder.nameText);
                if (!"group".equals(audioMessage.getChatType()))
                {
                    audioViewHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    audioViewHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                bindReceivedReplyView(audioViewHolder, audioMessage);
                if (isSelectMode())
                {
                    clearListeners(audioViewHolder.audioLayout, audioViewHolder.avatarImage);
                }
                else
                {
                    if (leftAudioClickListener != null)
                    {
                        audioViewHolder.audioLayout.setOnClickListener(leftAudioClickListener);
                        audioViewHolder.audioLayout.setOnTouchListener(leftAudioClickListener);
                    }
                    if (this.longClickListener2 != null)
                    {
                        audioViewHolder.audioLayout.setOnLongClickListener(this.longClickListener2);
                    }
                    if (avatarLongClickListener2 != null)
                    {
                        audioViewHolder.avatarImage.setOnLongClickListener(avatarLongClickListener2);
                    }
                }
                bindUserAvatar(audioViewHolder.avatarImage, user, isUnstableChat, audioViewHolder);
                audioViewHolder.durationText2.setText(TimeUtils.getHM(Long.parseLong(audioMessage.getTimestamp())));
                //设置音频的时长
                audioViewHolder.durationText.setText(TimeUtils.getAudioDur(audioMessage.getAttachment().getAudioLength()));
                setAudioIcon(audioMessage.getUniqueId().equals(clickAudioMessageId), audioViewHolder);
                if (audioMessage.getSecurity().equals("encryption"))
                {
                    audioViewHolder.encryptIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    audioViewHolder.encryptIcon.setVisibility(View.GONE);
                }
                if ("attention".equals(audioMessage.getmAttention()))
                {
                    audioViewHolder.attentionIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    audioViewHolder.attentionIcon.setVisibility(View.GONE);
                }
                //添加音频未读标签
                if ("unread".equals(audioMessage.getReadStatus()))
                {
                    audioViewHolder.unreadIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    audioViewHolder.unreadIcon.setVisibility(View.GONE);
                }
                audioViewHolder.audioLayout.setTag(audioMessage);
                break;
            }
            case 19:
            {
                VideoHolder videoHolder = (VideoHolder) holder;
                ChatMessage videoMessage = (ChatMessage) chatMessage.getValue();
                User userVideo = findSenderUser(videoMessage);
                bindSenderName(videoMessage, userVideo, videoHolder.nameText);
                if (!"group".equals(videoMessage.getChatType()))
                {
                    videoHolder.playIcon.setVisibility(View.GONE);
                }
                else
                {
                    videoHolder.playIcon.setVisibility(View.VISIBLE);
                }
                bindReceivedReplyView(videoHolder, videoMessage);
                if (isSelectMode())
                {
                    clearListeners(videoHolder.burnIcon, videoHolder.playIcon);
                }
                else
                {
                    if (videoClickListener != null)
                    {
                        videoHolder.burnIcon.setOnClickListener(videoClickListener);
                    }
                    if (this.longClickListener2 != null)
                    {
                        videoHolder.burnIcon.setOnLongClickListener(this.longClickListener2);
                    }
                    if (avatarLongClickListener2 != null)
                    {
                        videoHolder.playIcon.setOnLongClickListener(avatarLongClickListener2);
                    }
                }
                int[] imageSize = AkeyChatUtils.calculateScaledSize(videoMessage);
                ImageView imageView = videoHolder.burnIcon;
                applyLeftBubble(videoHolder.contentView2, videoHolder.avatarImage, imageView, imageSize);
                bindUserAvatar(videoHolder.playIcon, userVideo, isUnstableChat, videoHolder);
                videoHolder.durationText.setText(TimeUtils.getHM(Long.parseLong(videoMessage.getTimestamp())));
                AkeyChatUtils.loadBitmap(videoMessage, imageView, getPlaceholderBitmap(), false, imageSize);
                if ("encryption".equals(videoMessage.getSecurity()))
                {
                    videoHolder.encryptIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    videoHolder.encryptIcon.setVisibility(View.GONE);
                }
                if ("attention".equals(videoMessage.getmAttention()))
                {
                    videoHolder.attentionIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    videoHolder.attentionIcon.setVisibility(View.GONE);
                }
                try
                {
                    if ("video".equals(videoMessage.getType()))
                    {
                        if ("unread".equals(videoMessage.getReadStatus()))
                        {
                            videoHolder.statusIcon.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            videoHolder.statusIcon.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        videoHolder.statusIcon.setVisibility(View.GONE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.w("MessageListAdapter", "err happen video :" + e);
                }
                videoHolder.burnIcon.setTag(videoMessage);
                setReadOnlyVisibility(videoHolder.contentLayout, videoMessage);
                break;
            }
            case 20:
            {
                FileHolder fileHolder = (FileHolder) holder;
                ChatMessage fileMessage = (ChatMessage) chatMessage.getValue();
                User userFile = findSenderUser(fileMessage);
                bindReceivedReplyView(fileHolder, fileMessage);
                bindSenderName(fileMessage, userFile, fileHolder.nameText);
                if (!"group".equals(fileMessage.getChatType()))
                {
                    fileHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    fileHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                bindUserAvatar(fileHolder.avatarImage, userFile, isUnstableChat, fileHolder);
                fileHolder.timeText.setText(TimeUtils.getHM(Long.parseLong(fileMessage.getTimestamp())));
                if (fileMessage.getSecurity().equals("encryption"))
                {
                    fileHolder.statusIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    fileHolder.statusIcon.setVisibility(View.GONE);
                }
                if ("attention".equals(fileMessage.getmAttention()))
                {
                    fileHolder.attentionIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    fileHolder.attentionIcon.setVisibility(View.GONE);
                }
                Attachment attachment = fileMessage.getAttachment();
                if (attachment != null)
                {
                    if (fileMessage.isDirectory())
                    {
                        fileHolder.fileNameText.setText(attachment.getFolderName());
                    }
                    else
                    {
                        String fileName = fileMessage.getAttachment().getFilename();
                        if (fileName != null)
                        {
                            fileHolder.fileNameText.setText(fileName);
                        }
                        else
                        {
                            fileHolder.fileNameText.setText(ResourceUtils.getString(context, StringResourceIds.cant_get_file_name));
                        }
                    }
                    if (attachment.getFileSize() != null)
                    {
                        fileHolder.fileSizeText.setText(attachment.getFileSize());
                    }
                    else
                    {
                        fileHolder.fileSizeText.setText(ResourceUtils.getString(context, StringResourceIds.cant_get_file_name));
                    }
                    loadFileIcon(fileMessage, fileHolder.fileIcon, false);
                    String fileState = fileMessage.getAttachment().getFileStatus();
                    setDownloadState(fileHolder.progressBar, fileHolder.progressText, fileHolder.fileState, fileState, null, null);
                }
                if (isSelectMode())
                {
                    clearListeners(fileHolder.contentLayout, fileHolder.avatarImage);
                }
                else
                {
                    View.OnLongClickListener longClick = this.longClickListener2;
                    if (longClick != null)
                    {
                        fileHolder.contentLayout.setOnLongClickListener(longClick);
                    }
                    MessageClickListener fileClick = fileClickListener;
                    if (fileClick != null)
                    {
                        fileHolder.contentLayout.setOnClickListener(fileClick);
                        fileHolder.contentLayout.setOnTouchListener(fileClickListener);
                    }
                    View.OnLongClickListener avatarLongClick = avatarLongClickListener2;
                    if (avatarLongClick != null)
                    {
                        fileHolder.avatarImage.setOnLongClickListener(avatarLongClick);
                    }
                }
                if ("unread".equals(fileMessage.getReadStatus()))
                {
                    fileHolder.attachmentView.setVisibility(View.VISIBLE);
                }
                else
                {
                    fileHolder.attachmentView.setVisibility(View.GONE);
                }
                fileHolder.contentLayout.setTag(fileMessage);
                setReadOnlyVisibility(fileHolder.readOnlyText, fileMessage);
                break;
            }
            case 21:
            {
                BurnHolder burnViewHolder = (BurnHolder) holder;
                ChatMessage burnMsg = (ChatMessage) chatMessage.getValue();
                User user = findSenderUser(burnMsg);
                bindSenderName(burnMsg, user, burnViewHolder.nameText);
                if (!"group".equals(burnMsg.getChatType()))
                {
                    burnViewHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    burnViewHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                bindUserAvatar(burnViewHolder.avatarImage, user, isUnstableChat, burnViewHolder);
                burnViewHolder.burnTimeText.setText(TimeUtils.getHM(Long.parseLong(burnMsg.getTimestamp())));
                if (burnMsg.getAttachment() != null && burnMsg.getAttachment().getAntiShot() == 1)
                {
                    burnViewHolder.burnIcon.setImageResource(DrawableResources2.ic_noshot_message);
                    burnViewHolder.burnTitleText.setText(ResourceUtils.getString(context, StringResourceIds.no_shot_msg_title));
                }
                else
                {
                    burnViewHolder.burnIcon.setImageResource(DrawableResources2.ic_burn_message);
                    burnViewHolder.burnTitleText.setText(ResourceUtils.getString(context, StringResourceIds.burn_after_read_msg_title));
                }
                if (isSelectMode())
                {
                    updateSelectIcon(burnViewHolder, isSelected(burnMsg));
                    burnViewHolder.selectIcon.setVisibility(View.VISIBLE);
                    burnViewHolder.contentView.setTag(burnMsg);
                    burnViewHolder.contentView.setOnClickListener(selectClickListener);
                    clearListeners(burnViewHolder.burnLayout, burnViewHolder.avatarImage);
                }
                else
                {
                    burnViewHolder.selectIcon.setVisibility(View.GONE);
                    burnViewHolder.rootLayout.setSelected(false);
                    if (burnClickListener != null)
                    {
                        burnViewHolder.burnLayout.setOnClickListener(burnClickListener);
                        burnViewHolder.burnLayout.setOnTouchListener(burnClickListener);
                    }
                    if (this.longClickListener2 != null)
                    {
                        burnViewHolder.burnLayout.setOnLongClickListener(this.longClickListener2);
                    }
                    if (avatarLongClickListener2 != null)
                    {
                        burnViewHolder.avatarImage.setOnLongClickListener(avatarLongClickListener2);
                    }
                }
                if (burnMsg.getSecurity().equals("encryption"))
                {
                    burnViewHolder.encryptIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    burnViewHolder.encryptIcon.setVisibility(View.GONE);
                }
                if ("attention".equals(burnMsg.getmAttention()))
                {
                    burnViewHolder.attentionIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    burnViewHolder.attentionIcon.setVisibility(View.GONE);
                }
                burnViewHolder.burnLayout.setTag(burnMsg);
                break;
            }
            case 23:
            {
                CardHolder cardHolder = (CardHolder) holder;
                ChatMessage cardMsg = (ChatMessage) chatMessage.getValue();
                bindCard(cardMsg, cardHolder);
                bindReceivedReplyView(cardHolder, cardMsg);
                break;
            }
            case 24:
            {
                ReceivedCallHolder callHolder = (ReceivedCallHolder) holder;
                ChatMessage callMessage = (ChatMessage) chatMessage.getValue();
                User user = findSenderUser(callMessage);
                bindSenderName(callMessage, user, callHolder.nameText);
                callHolder.callIcon.setVisibility(View.VISIBLE);
                bindUserAvatar(callHolder.avatarImage, user, isUnstableChat || ChatActivity.class.isInstance(context), holder);
                callHolder.timeText.setText(TimeUtils.getHM(Long.parseLong(callMessage.getTimestamp())));
                callHolder.callText.setSelected(false);
                if (isSelectMode())
                {
                    updateSelectIcon(callHolder, isSelected(callMessage));
                    callHolder.contentView.setTag(callMessage);
                    callHolder.contentView.setOnClickListener(selectClickListener);
                    callHolder.selectIcon.setVisibility(View.VISIBLE);
                    clearListeners(callHolder.callLayout, callHolder.avatarImage);
                }
                else
                {
                    callHolder.selectIcon.setVisibility(View.GONE);
                    callHolder.rootLayout.setSelected(false);
                    callHolder.contentView.setOnClickListener(null);
                    callHolder.contentView.setClickable(false);
                    if (callClickListener != null)
                    {
                        callHolder.callLayout.setOnClickListener(callClickListener);
                    }
                    if (this.longClickListener2 != null)
                    {
                        callHolder.callLayout.setOnLongClickListener(this.longClickListener2);
                    }
                }
                if (callMessage.getCallLog() != null)
                {
                    CallLog callLog = callMessage.getCallLog();
                    int statusCode = callLog.getStatusCode();
                    Log.i("MessageListAdapter", "left status code:" + statusCode);
                    callHolder.callIcon.setImageResource(DrawableResources2.ic_audio_call);
                    if (callLog.getDuration() > 0L && callLog.isGoThrough())
                    {
                        callHolder.callText.setText(ResourceUtils.getString(context, StringResourceIds.call_duration_x,
                                TimeUtils.getCallDurHms(callLog.getDuration())));
                    }
                    else if (statusCode == 8)
                    {
                        callHolder.callText.setText(ResourceUtils.getString(context, StringResourceIds.call_not_accept));
                    }
                    else if (callLog.getStatusCode() == 7)
                    {
                        callHolder.callText.setText(ResourceUtils.getString(context, StringResourceIds.passitive_cancel));
                    }
                    else if (callLog.getStatusCode() == 4)
                    {
                        callHolder.callText.setText(ResourceUtils.getString(context, StringResourceIds.initiative_refuse));
                    }
                    else
                    {
                        callHolder.callText.setText(ResourceUtils.getString(context, StringResourceIds.in_call_not_get));
                    }
                    callHolder.unreadIcon.setVisibility(View.GONE);
                }
                else if (callMessage.getCallInfo() != null)
                {
                    boolean isVideoCall = "video_p2p".equals(callMessage.getCallInfo().getCallType());
                    if (isVideoCall)
                    {
                        callHolder.callIcon.setImageResource(DrawableResources2.ic_video_call);
                    }
                    else
                    {
                        callHolder.callIcon.setImageResource(DrawableResources2.ic_audio_call);
                    }
                    if ("accepted".equals(callMessage.getCallInfo().getCallStatus()))
                    {
                        callHolder.callText.setText(ResourceUtils.getString(context, StringResourceIds.call_duration_x,
                                TimeUtils.getCallDurHms(callMessage.getCallInfo().getLength())));
                    }
                    else if ("cancel".equals(callMessage.getCallInfo().getCallStatus()))
                    {
                        callHolder.callText.setText(ResourceUtils.getString(context, StringResourceIds.passitive_cancel));
                    }
                    else if ("reject".equals(callMessage.getCallInfo().getCallStatus()))
                    {
                        callHolder.callText.setText(ResourceUtils.getString(context, StringResourceIds.initiative_refuse));
                    }
                    else if ("timeout".equals(callMessage.getCallInfo().getCallStatus()))
                    {
                        if (isVideoCall)
                        {
                            callHolder.callText.setText(ResourceUtils.getString(context, StringResourceIds.video_call_not_accept));
                        }
                        else
                        {
                            callHolder.callText.setText(ResourceUtils.getString(context, StringResourceIds.call_not_accept));
                        }
                    }
                    else if ("mcu_audio_create".equals(callMessage.getCallInfo().getCallStatus()))
                    {
                        callHolder.callText.setText(ResourceUtils.getString(context, StringResourceIds.lng_sipmcu_created));
                    }
                    else
                    {
                        callHolder.callText.setText(ResourceUtils.getString(context, StringResourceIds.call_opposite));
                    }
                    if ("unread".equals(callMessage.getReadStatus())
                            && "timeout".equals(callMessage.getCallInfo().getCallStatus()))
                    {
                        callHolder.unreadIcon.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        callHolder.unreadIcon.setVisibility(View.GONE);
                    }
                }
                else
                {
                    callHolder.unreadIcon.setVisibility(View.GONE);
                    callHolder.callIcon.setImageResource(DrawableResources2.ic_audio_call);
                    callHolder.callText.setText(ResourceUtils.getString(context, StringResourceIds.incoming_call));
                }
                if ("encryption".equals(callMessage.getSecurity()))
                {
                    callHolder.encryptIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    callHolder.encryptIcon.setVisibility(View.GONE);
                }
                callHolder.callLayout.setTag(callMessage);
                break;
            }
            case 25:
            {
                RightVoteViewHolder rightVoteViewHolder = (RightVoteViewHolder) holder;
                ChatMessage voteMsg = (ChatMessage) chatMessage.getValue();
                bindRightVote(voteMsg, rightVoteViewHolder);
                bindReceivedReplyView(rightVoteViewHolder, voteMsg);
                if (!"group".equals(voteMsg.getChatType()))
                {
                    rightVoteViewHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    rightVoteViewHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                rightVoteViewHolder.voteLayout.setTag(voteMsg);
                break;
            }
            case 26:
            {
                LeftVoteViewHolder leftVoteViewHolder = (LeftVoteViewHolder) holder;
                ChatMessage reviewMsg = (ChatMessage) chatMessage.getValue();
                bindReview(reviewMsg, leftVoteViewHolder);
                bindReceivedReplyView(leftVoteViewHolder, reviewMsg);
                break;
            }
            case 27:
            {
                WebPageHolder webPageHolder = (WebPageHolder) holder;
                ChatMessage webPageMsg = (ChatMessage) chatMessage.getValue();
                bindWebPage(webPageMsg, webPageHolder);
                bindReceivedReplyView(webPageHolder, webPageMsg);
                break;
            }
            case 28:
            {
                ArticleViewHolder2 articleViewHolder2 = (ArticleViewHolder2) holder;
                ChatMessage articleMessage = (ChatMessage) chatMessage.getValue();
                bindArticleCard(articleMessage, articleViewHolder2);
                bindReceivedReplyView(articleViewHolder2, articleMessage);
                break;
            }
            case 29:
            {
                ArticleHolder2 articleHolder2 = (ArticleHolder2) holder;
                ChatMessage articleMsg = (ChatMessage) chatMessage.getValue();
                bindArticles(articleMsg, articleHolder2);
                bindReceivedReplyView(articleHolder2, articleMsg);
                if (!"group".equals(articleMsg.getChatType()))
                {
                    articleHolder2.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    articleHolder2.avatarImage.setVisibility(View.VISIBLE);
                }
                articleHolder2.articleView.setTag(articleMsg);
                break;
            }
            case 30:
            {
                BurnHolder burnViewHolder = (BurnHolder) holder;
                ChatMessage burnMsg = (ChatMessage) chatMessage.getValue();
                User user = findSenderUser(burnMsg);
                bindSenderName(burnMsg, user, burnViewHolder.nameText);
                if (!"group".equals(burnMsg.getChatType()))
                {
                    burnViewHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    burnViewHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                bindUserAvatar(burnViewHolder.avatarImage, user, isUnstableChat, burnViewHolder);
                burnViewHolder.burnTimeText.setText(TimeUtils.getHM(Long.parseLong(burnMsg.getTimestamp())));
                setBurnTypeIcon(burnViewHolder.burnIcon, chatMessageType, burnMsg);
                if (isSelectMode())
                {
                    updateSelectIcon(burnViewHolder, isSelected(burnMsg));
                    burnViewHolder.selectIcon.setVisibility(View.VISIBLE);
                    burnViewHolder.contentView.setTag(burnMsg);
                }
                else
                {
                    burnViewHolder.selectIcon.setVisibility(View.GONE);
                    burnViewHolder.rootLayout.setSelected(false);
                }
                if (burnMsg.getSecurity().equals("encryption"))
                {
                    burnViewHolder.encryptIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    burnViewHolder.encryptIcon.setVisibility(View.GONE);
                }
                if ("attention".equals(burnMsg.getmAttention()))
                {
                    burnViewHolder.attentionIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    burnViewHolder.attentionIcon.setVisibility(View.GONE);
                }
                burnViewHolder.burnLayout.setTag(burnMsg);
                break;
            }
            case 31:
            {
                CardMessageViewHolder2 cardMessageViewHolder2 = (CardMessageViewHolder2) holder;
                ChatMessage card = (ChatMessage) chatMessage.getValue();
                User sharedContact2 = findSenderUser(card);
                cardMessageViewHolder2.selectIcon.setVisibility(View.GONE);
                cardMessageViewHolder2.rootLayout.setSelected(false);
                bindSenderName(card, sharedContact2, cardMessageViewHolder2.nameText);
                cardMessageViewHolder2.timeText.setText(card.getContent());
                cardMessageViewHolder2.timeText.setTextColor(ContextCompat.getColor(context, ColorRes2.gray_99));
                cardMessageViewHolder2.timeText.setTag(card);
                bindUserAvatar(cardMessageViewHolder2.avatarImage, sharedContact2, isUnstableChat, cardMessageViewHolder2);
                if (avatarLongClickListener2 != null)
                {
                    cardMessageViewHolder2.avatarImage.setOnLongClickListener(avatarLongClickListener2);
                }
                if (this.longClickListener2 != null)
                {
                    cardMessageViewHolder2.timeText.setOnLongClickListener(this.longClickListener2);
                }
                if (card.getSecurity().equals("encryption"))
                {
                    cardMessageViewHolder2.statusImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    cardMessageViewHolder2.statusImage.setVisibility(View.GONE);
                }
                cardMessageViewHolder2.contentText.setText(TimeUtils.getHM(Long.parseLong(card.getTimestamp())));
                break;
            }
            case 32:
            {
                ContactCardHolder2 contactCardHolder2 = (ContactCardHolder2) holder;
                ChatMessage cardChat = (ChatMessage) chatMessage.getValue();
                if (!"group".equals(cardChat.getChatType()))
                {
                    contactCardHolder2.avatarImage.setVisibility(View.GONE);
                    if (screenWidth >= 720)
                    {
                        ((RelativeLayout.LayoutParams) contactCardHolder2.contentView2.getLayoutParams()).width = DensityUtils.dip2px(230.0F);
                    }
                }
                else
                {
                    contactCardHolder2.avatarImage.setVisibility(View.VISIBLE);
                }
                bindReplyView(contactCardHolder2, cardChat);
                if ("error".equals(cardChat.getStatus()))
                {
                    ((AnimationDrawable) contactCardHolder2.progressIcon.getDrawable()).stop();
                    contactCardHolder2.progressIcon.setVisibility(View.GONE);
                    contactCardHolder2.errorIcon.setVisibility(View.VISIBLE);
                    contactCardHolder2.receiptsText.setVisibility(View.GONE);
                }
                else if ("inprogress".equals(cardChat.getStatus()))
                {
                    contactCardHolder2.errorIcon.setVisibility(View.GONE);
                    contactCardHolder2.progressIcon.setVisibility(View.VISIBLE);
                    contactCardHolder2.receiptsText.setVisibility(View.GONE);
                    AnimationDrawable drawable = (AnimationDrawable) contactCardHolder2.progressIcon.getDrawable();
                    if (!drawable.isRunning())
                    {
                        drawable.start();
                    }
                }
                else
                {
                    ((AnimationDrawable) contactCardHolder2.progressIcon.getDrawable()).stop();
                    contactCardHolder2.errorIcon.setVisibility(View.GONE);
                    contactCardHolder2.progressIcon.setVisibility(View.GONE);
                    bindReadReceipts(contactCardHolder2.receiptsText, contactCardHolder2.readStatusIcon, contactCardHolder2.readCountView, cardChat, position_with, false);
                }
                if ("encryption".equals(cardChat.getSecurity()))
                {
                    contactCardHolder2.securityIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    contactCardHolder2.securityIcon.setVisibility(View.GONE);
                }
                if ("attention".equals(cardChat.getmAttention()))
                {
                    contactCardHolder2.attentionIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    contactCardHolder2.attentionIcon.setVisibility(View.GONE);
                }
                SpannableString message3;
                if (cardChat.getContent() != null)
                {
                    if (screenWidth >= 1080)
                    {
                        message3 = FaceConversionUtil.getExpressionString(context, cardChat.getContent(), 80);
                    }
                    else
                    {
                        message3 = FaceConversionUtil.getExpressionString(context, cardChat.getContent(), 60);
                    }
                    applyTopicSpans(message3, contactCardHolder2.contentText, cardChat);
                    contactCardHolder2.contentText.setText(message3);
                }
                else
                {
                    contactCardHolder2.contentText.setText("");
                    message3 = null;
                }
                TranslateConfigData translateConfigData3 = getTranslateConfig();
                if (!TextUtils.isEmpty(cardChat.getOriginal_content())
                        && UserManager.getInstance().isSupportAiTranslate() && translateConfigData3 != null
                        && translateConfigData3.getOpenSent())
                {
                    contactCardHolder2.translateLayout.setVisibility(View.VISIBLE);
                    contactCardHolder2.originalContentText.setText(cardChat.getOriginal_content());
                }
                else
                {
                    contactCardHolder2.translateLayout.setVisibility(View.GONE);
                }
                int cardTipRes = getMimoTalkIconRes(cardChat);
                if (cardTipRes != -1)
                {
                    contactCardHolder2.iconImage.setVisibility(View.VISIBLE);
                    contactCardHolder2.iconImage.setImageResource(cardTipRes);
                }
                else
                {
                    contactCardHolder2.iconImage.setVisibility(View.GONE);
                }
                contactCardHolder2.contentText.setTag(cardChat);
                contactCardHolder2.bubbleView.setTag(cardChat);
                bindUserAvatar(contactCardHolder2.avatarImage, UserManager.getInstance().getUserMe(), isUnstableChat, contactCardHolder2);
                boolean isSent = contactCardHolder2.readStatusIcon.getVisibility() == View.VISIBLE
                        || contactCardHolder2.readCountView.getVisibility() == View.VISIBLE;
                if (message3 != null && message3.length() > 8)
                {
                    contactCardHolder2.shortTimeText.setVisibility(View.GONE);
                    if (isSent)
                    {
                        contactCardHolder2.readStatusIcon.setVisibility(View.GONE);
                        contactCardHolder2.readCountView.setVisibility(View.VISIBLE);
                    }
                    contactCardHolder2.securityIcon.setVisibility(View.GONE);
                    if ("encryption".equals(cardChat.getSecurity()))
                    {
                        contactCardHolder2.encryptIcon.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        contactCardHolder2.encryptIcon.setVisibility(View.GONE);
                    }
                    contactCardHolder2.longTimeText.setVisibility(View.VISIBLE);
                    contactCardHolder2.longTimeText.setText(TimeUtils.getHM(Long.parseLong(cardChat.getTimestamp())));
                }
                else
                {
                    if (isSent)
                    {
                        contactCardHolder2.readStatusIcon.setVisibility(View.VISIBLE);
                        contactCardHolder2.readCountView.setVisibility(View.GONE);
                    }
                    contactCardHolder2.longTimeText.setVisibility(View.GONE);
                    contactCardHolder2.shortTimeText.setVisibility(View.VISIBLE);
                    if ("encryption".equals(cardChat.getSecurity()))
                    {
                        contactCardHolder2.securityIcon.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        contactCardHolder2.securityIcon.setVisibility(View.GONE);
                    }
                    contactCardHolder2.encryptIcon.setVisibility(View.GONE);
                    contactCardHolder2.shortTimeText.setText(TimeUtils.getHM(Long.parseLong(cardChat.getTimestamp())));
                }
                if (isSelectMode())
                {
                    disableClicks(contactCardHolder2.contentText, contactCardHolder2.receiptsText, contactCardHolder2.errorIcon);
                    disableClicks(contactCardHolder2.bubbleView, contactCardHolder2.receiptsText, contactCardHolder2.errorIcon);
                    contactCardHolder2.contentText.setEnabled(false);
                    AutoSize.autoConvertDensityOfGlobal(chatActivity.getActivity());
                    if (!"group".equals(cardChat.getChatType()))
                    {
                        contactCardHolder2.contentText.setMaxWidth(AutoSizeUtils.dp2px(context, 290.0F));
                    }
                    else
                    {
                        contactCardHolder2.contentText.setMaxWidth(AutoSizeUtils.dp2px(context, 190.0F));
                    }
                }
                else
                {
                    AutoSize.autoConvertDensityOfGlobal(chatActivity.getActivity());
                    if (!"group".equals(cardChat.getChatType()))
                    {
                        contactCardHolder2.contentText.setMaxWidth(AutoSizeUtils.dp2px(context, 300.0F));
                    }
                    else
                    {
                        contactCardHolder2.contentText.setMaxWidth(AutoSizeUtils.dp2px(context, 200.0F));
                    }
                    contactCardHolder2.contentText.setEnabled(true);
                    if (resendClickListener != null)
                    {
                        contactCardHolder2.errorIcon.setOnClickListener(resendClickListener);
                        contactCardHolder2.errorIcon.setOnTouchListener(resendClickListener);
                    }
                    if (this.longClickListener2 != null)
                    {
                        contactCardHolder2.bubbleView.setOnLongClickListener(this.longClickListener2);
                        contactCardHolder2.contentText.setOnLongClickListener(this.longClickListener2);
                    }
                    if (receiptClickListener != null)
                    {
                        contactCardHolder2.receiptsText.setOnClickListener(receiptClickListener);
                        contactCardHolder2.receiptsText.setOnTouchListener(receiptClickListener);
                    }
                    //设置聊天消息中的链接可四处分享和打开
                    Linkify.addLinks(contactCardHolder2.contentText, ScreenUtils.webUrlPattern, "");
                    Linkify.addLinks(contactCardHolder2.contentText, ScreenUtils.domainPattern, "http://", linkFilter, null);
                    Linkify.addLinks(contactCardHolder2.contentText, ScreenUtils.getPattern(), "tel:");
                }
                contactCardHolder2.contentText.setLinkTextColor(context.getResources().getColor(ColorRes2.login_anim_color));
                contactCardHolder2.bubbleView.setTag(cardChat);
                contactCardHolder2.contentText.setTag(cardChat);
                contactCardHolder2.errorIcon.setTag(cardChat);
                contactCardHolder2.nameText.setVisibility(View.GONE);
                if ("feedback".equals(cardChat.getChatType()) && AppConfigManager.getInstance().canDealFeedback() && "bot".equals(cardChat.getFromHD()))
                {
                    contactCardHolder2.feedbackIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    contactCardHolder2.feedbackIcon.setVisibility(View.GONE);
                }
                break;
            }
            case 33:
            {
                ImageMessageHolder imageMessageHolder = (ImageMessageHolder) holder;
                ChatMessage imageMessage = (ChatMessage) chatMessage.getValue();
                if ("error".equals(imageMessage.getStatus()))
                {
                    ((AnimationDrawable) imageMessageHolder.progressIcon.getDrawable()).stop();
                    imageMessageHolder.progressIcon.setVisibility(View.GONE);
                    imageMessageHolder.errorIcon.setVisibility(View.VISIBLE);
                    imageMessageHolder.receiptsText.setVisibility(View.GONE);
                }
                else if (imageMessage.getStatus().equals("inprogress"))
                {
                    imageMessageHolder.errorIcon.setVisibility(View.GONE);
                    imageMessageHolder.progressIcon.setVisibility(View.VISIBLE);
                    imageMessageHolder.receiptsText.setVisibility(View.GONE);
                    AnimationDrawable drawable = (AnimationDrawable) imageMessageHolder.progressIcon.getDrawable();
                    if (!drawable.isRunning())
                    {
                        drawable.start();
                    }
                }
                else
                {
                    ((AnimationDrawable) imageMessageHolder.progressIcon.getDrawable()).stop();
                    imageMessageHolder.errorIcon.setVisibility(View.GONE);
                    imageMessageHolder.progressIcon.setVisibility(View.GONE);
                    bindReceiptStatus(imageMessageHolder.receiptsText, imageMessageHolder.readStatusIcon, imageMessage, position_with, true);
                }
                if ("encryption".equals(imageMessage.getSecurity()))
                {
                    imageMessageHolder.encryptIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    imageMessageHolder.encryptIcon.setVisibility(View.GONE);
                }
                if ("attention".equals(imageMessage.getmAttention()))
                {
                    imageMessageHolder.attentionIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    imageMessageHolder.attentionIcon.setVisibility(View.GONE);
                }
                imageMessageHolder.imageSizeText.setVisibility(View.GONE);
                bindReplyView(imageMessageHolder, imageMessage);
                if (isSelectMode())
                {
                    disableClicks(imageMessageHolder.imageView, imageMessageHolder.receiptsText, imageMessageHolder.errorIcon);
                    disableClicks(imageMessageHolder.imageFooterLayout, imageMessageHolder.receiptsText, imageMessageHolder.errorIcon);
                }
                else
                {
                    if (resendClickListener != null)
                    {
                        imageMessageHolder.errorIcon.setOnClickListener(resendClickListener);
                        imageMessageHolder.errorIcon.setOnTouchListener(resendClickListener);
                    }
                    if (imageClickListener != null)
                    {
                        imageMessageHolder.imageView.setOnClickListener(imageClickListener);
                        imageMessageHolder.imageView.setOnTouchListener(imageClickListener);
                        imageMessageHolder.imageFooterLayout.setOnClickListener(imageClickListener);
                        imageMessageHolder.imageFooterLayout.setOnTouchListener(imageClickListener);
                    }
                    if (this.longClickListener2 != null)
                    {
                        imageMessageHolder.imageView.setOnLongClickListener(this.longClickListener2);
                        imageMessageHolder.imageFooterLayout.setOnLongClickListener(this.longClickListener2);
                    }
                    if (receiptClickListener != null)
                    {
                        imageMessageHolder.receiptsText.setOnClickListener(receiptClickListener);
                        imageMessageHolder.receiptsText.setOnTouchListener(receiptClickListener);
                    }
                }
                bindUserAvatar(imageMessageHolder.avatarImage, UserManager.getInstance().getUserMe(), isUnstableChat, imageMessageHolder);
                imageMessageHolder.timeText.setText(TimeUtils.getHM(Long.parseLong(imageMessage.getTimestamp())));
                if (!"group".equals(imageMessage.getChatType()))
                {
                    imageMessageHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    imageMessageHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                int[] imageSize = AkeyChatUtils.calculateScaledSize(imageMessage);
                AkeyChatUtils.loadBitmap(imageMessage, imageMessageHolder.imageView, getPlaceholderBitmap(), false, imageSize);
                updateRightImageLayout(imageMessageHolder, imageSize, imageMessage);
                imageMessageHolder.imageView.setTag(imageMessage);
                imageMessageHolder.imageFooterLayout.setTag(imageMessage);
                imageMessageHolder.errorIcon.setTag(imageMessage);
                setReadOnlyVisibility(imageMessageHolder.imageCaptionText, imageMessage);
                imageMessageHolder.imageView.setAlpha(1.0F);
                break;
            }
            case 34:
            {
                SentAudioHolder sentAudioHolder = (SentAudioHolder) holder;
                ChatMessage audioMessage = (ChatMessage) chatMessage.getValue();
                if ("error".equals(audioMessage.getStatus()))
                {
                    ((AnimationDrawable) sentAudioHolder.progressIcon.getDrawable()).stop();
                    sentAudioHolder.progressIcon.setVisibility(View.GONE);
                    sentAudioHolder.errorIcon.setVisibility(View.VISIBLE);
                    sentAudioHolder.receiptsText.setVisibility(View.GONE);
                }
                else if (audioMessage.getStatus().equals("inprogress"))
                {
                    sentAudioHolder.errorIcon.setVisibility(View.GONE);
                    sentAudioHolder.progressIcon.setVisibility(View.VISIBLE);
                    sentAudioHolder.receiptsText.setVisibility(View.GONE);
                    AnimationDrawable drawable = (AnimationDrawable) sentAudioHolder.progressIcon.getDrawable();
                    if (!drawable.isRunning())
                    {
                        drawable.start();
                    }
                }
                else
                {
                    ((AnimationDrawable) sentAudioHolder.progressIcon.getDrawable()).stop();
                    sentAudioHolder.errorIcon.setVisibility(View.GONE);
                    sentAudioHolder.progressIcon.setVisibility(View.GONE);
                    bindReceiptStatus(sentAudioHolder.receiptsText, sentAudioHolder.readStatusIcon, audioMessage, position_with, false);
                }
                if ("encryption".equals(audioMessage.getSecurity()))
                {
                    sentAudioHolder.encryptIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    sentAudioHolder.encryptIcon.setVisibility(View.GONE);
                }
                if ("attention".equals(audioMessage.getmAttention()))
                {
                    sentAudioHolder.attentionIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    sentAudioHolder.attentionIcon.setVisibility(View.GONE);
                }
                bindReplyView(sentAudioHolder, audioMessage);
                if (isSelectMode())
                {
                    disableClicks(sentAudioHolder.audioLayout, sentAudioHolder.receiptsText, sentAudioHolder.errorIcon);
                }
                else
                {
                    if (resendClickListener != null)
                    {
                        sentAudioHolder.errorIcon.setOnClickListener(resendClickListener);
                        sentAudioHolder.errorIcon.setOnTouchListener(resendClickListener);
                    }
                    if (rightAudioClickListener != null)
                    {
                        sentAudioHolder.audioLayout.setOnClickListener(rightAudioClickListener);
                        sentAudioHolder.audioLayout.setOnTouchListener(rightAudioClickListener);
                    }
                    if (this.longClickListener2 != null)
                    {
                        sentAudioHolder.audioLayout.setOnLongClickListener(this.longClickListener2);
                    }
                    if (receiptClickListener != null)
                    {
                        sentAudioHolder.receiptsText.setOnClickListener(receiptClickListener);
                        sentAudioHolder.receiptsText.setOnTouchListener(receiptClickListener);
                    }
                }
                bindUserAvatar(sentAudioHolder.avatarImage, UserManager.getInstance().getUserMe(), isUnstableChat, holder);
                sentAudioHolder.timeText.setText(TimeUtils.getHM(Long.parseLong(audioMessage.getTimestamp())));
                sentAudioHolder.durationText.setText(TimeUtils.getAudioDur(audioMessage.getAttachment()
                        .getAudioLength()));
                setSentAudioIcon(audioMessage.getUniqueId().equals(clickAudioMessageId), sentAudioHolder);
                if (!"group".equals(audioMessage.getChatType()))
                {
                    sentAudioHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    sentAudioHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                sentAudioHolder.audioLayout.setTag(audioMessage);
                sentAudioHolder.errorIcon.setTag(audioMessage);
                break;
            }
            case 35:
            {
                SentVideoHolder sentVideoHolder = (SentVideoHolder) holder;
                ChatMessage videoMessage = (ChatMessage) chatMessage.getValue();
                if ("error".equals(videoMessage.getStatus()))
                {
                    ((AnimationDrawable) sentVideoHolder.progressIcon.getDrawable()).stop();
                    sentVideoHolder.progressIcon.setVisibility(View.GONE);
                    sentVideoHolder.uploadProgressView.setVisibility(View.GONE);
                    sentVideoHolder.errorIcon.setVisibility(View.VISIBLE);
                    sentVideoHolder.receiptsText.setVisibility(View.GONE);
                }
                else if ("inprogress".equals(videoMessage.getStatus()))
                {
                    sentVideoHolder.errorIcon.setVisibility(View.GONE);
                    sentVideoHolder.progressIcon.setVisibility(View.VISIBLE);
                    sentVideoHolder.receiptsText.setVisibility(View.GONE);
                    AnimationDrawable drawable = (AnimationDrawable) sentVideoHolder.progressIcon.getDrawable();
                    if (!drawable.isRunning())
                    {
                        drawable.start();
                    }
                }
                else
                {
                    ((AnimationDrawable) sentVideoHolder.progressIcon.getDrawable()).stop();
                    sentVideoHolder.errorIcon.setVisibility(View.GONE);
                    sentVideoHolder.progressIcon.setVisibility(View.GONE);
                    sentVideoHolder.uploadProgressView.setVisibility(View.GONE);
                    bindReceiptStatus(sentVideoHolder.receiptsText, sentVideoHolder.readStatusIcon, videoMessage, position_with, true);
                }
                if ("encryption".equals(videoMessage.getSecurity()))
                {
                    sentVideoHolder.encryptIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    sentVideoHolder.encryptIcon.setVisibility(View.GONE);
                }
                if ("attention".equals(videoMessage.getmAttention()))
                {
                    sentVideoHolder.attentionIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    sentVideoHolder.attentionIcon.setVisibility(View.GONE);
                }
                bindReplyView(sentVideoHolder, videoMessage);
                if (isSelectMode())
                {
                    disableClicks(sentVideoHolder.videoImage, sentVideoHolder.receiptsText, sentVideoHolder.errorIcon);
                }
                else
                {
                    if (resendClickListener != null)
                    {
                        sentVideoHolder.errorIcon.setOnClickListener(resendClickListener);
                        sentVideoHolder.errorIcon.setOnTouchListener(resendClickListener);
                    }
                    if (videoClickListener != null)
                    {
                        sentVideoHolder.videoImage.setOnClickListener(videoClickListener);
                        sentVideoHolder.videoImage.setOnTouchListener(videoClickListener);
                    }
                    if (this.longClickListener2 != null)
                    {
                        sentVideoHolder.videoImage.setOnLongClickListener(this.longClickListener2);
                    }
                    if (receiptClickListener != null)
                    {
                        sentVideoHolder.receiptsText.setOnClickListener(receiptClickListener);
                        sentVideoHolder.receiptsText.setOnTouchListener(receiptClickListener);
                    }
                }
                int[] imageSize = AkeyChatUtils.calculateScaledSize(videoMessage);
                ImageView imageView = sentVideoHolder.videoImage;
                applySendBubbleStyle(sentVideoHolder.contentView2, sentVideoHolder.playIcon, imageView, imageSize);
                bindUserAvatar(sentVideoHolder.avatarImage, UserManager.getInstance().getUserMe(), isUnstableChat, sentVideoHolder);
                sentVideoHolder.timeText.setText(TimeUtils.getHM(Long.parseLong(videoMessage.getTimestamp())));
                AkeyChatUtils.loadBitmap(videoMessage, imageView, getPlaceholderBitmap(), false, imageSize);
                if (!"group".equals(videoMessage.getChatType()))
                {
                    sentVideoHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    sentVideoHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                sentVideoHolder.videoImage.setTag(videoMessage);
                sentVideoHolder.errorIcon.setTag(videoMessage);
                setReadOnlyVisibility(sentVideoHolder.readOnlyText, videoMessage);
                break;
            }
            case 36:
            {
                SentFileHolder sentFileHolder = (SentFileHolder) holder;
                ChatMessage fileMessage = (ChatMessage) chatMessage.getValue();
                if ("error".equals(fileMessage.getStatus()))
                {
                    ((AnimationDrawable) sentFileHolder.progressIcon.getDrawable()).stop();
                    sentFileHolder.progressIcon.setVisibility(View.GONE);
                    sentFileHolder.errorIcon.setVisibility(View.VISIBLE);
                    sentFileHolder.receiptsText.setVisibility(View.GONE);
                }
                else if ("inprogress".equals(fileMessage.getStatus()))
                {
                    sentFileHolder.errorIcon.setVisibility(View.GONE);
                    sentFileHolder.progressIcon.setVisibility(View.VISIBLE);
                    sentFileHolder.receiptsText.setVisibility(View.GONE);
                    AnimationDrawable drawable = (AnimationDrawable) sentFileHolder.progressIcon.getDrawable();
                    if (!drawable.isRunning())
                    {
                        drawable.start();
                    }
                }
                else
                {
                    ((AnimationDrawable) sentFileHolder.progressIcon.getDrawable()).stop();
                    sentFileHolder.errorIcon.setVisibility(View.GONE);
                    sentFileHolder.progressIcon.setVisibility(View.GONE);
                    bindReceiptStatus(sentFileHolder.receiptsText, sentFileHolder.readStatusIcon, fileMessage, position_with, false);
                }
                if (fileMessage.getSecurity().equals("encryption"))
                {
                    sentFileHolder.encryptIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    sentFileHolder.encryptIcon.setVisibility(View.GONE);
                }
                if ("attention".equals(fileMessage.getmAttention()))
                {
                    sentFileHolder.attentionIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    sentFileHolder.attentionIcon.setVisibility(View.GONE);
                }
                Attachment attachment = fileMessage.getAttachment();
                if (attachment != null)
                {
                    if (fileMessage.isDirectory())
                    {
                        sentFileHolder.fileNameText.setText(attachment.getFolderName());
                    }
                    else
                    {
                        String fileName = attachment.getFilename();
                        if (fileName != null)
                        {
                            sentFileHolder.fileNameText.setText(fileName);
                        }
                        else
                        {
                            sentFileHolder.fileNameText.setText(ResourceUtils.getString(context, StringResourceIds.cant_get_file_name));
                        }
                    }
                    if (fileMessage.getAttachment().getFileSize() != null)
                    {
                        sentFileHolder.fileSizeText.setText(fileMessage.getAttachment().getFileSize());
                    }
                    else
                    {
                        sentFileHolder.fileSizeText.setText("");
                    }
                    loadFileIcon(fileMessage, sentFileHolder.fileIcon, false);
                }
                bindReplyView(sentFileHolder, fileMessage);
                if (isSelectMode())
                {
                    Log.debug("MessageListAdapter", "isSelectMode true");
                    disableClicks(sentFileHolder.contentLayout, sentFileHolder.receiptsText, sentFileHolder.errorIcon);
                }
                else
                {
                    Log.debug("MessageListAdapter", "isSelectMode false");
                    if (resendClickListener != null)
                    {
                        sentFileHolder.errorIcon.setOnClickListener(resendClickListener);
                    }
                    if (this.longClickListener2 != null)
                    {
                        sentFileHolder.contentLayout.setOnLongClickListener(this.longClickListener2);
                    }
                    if (fileClickListener != null)
                    {
                        sentFileHolder.contentLayout.setOnClickListener(fileClickListener);
                        sentFileHolder.contentLayout.setOnTouchListener(fileClickListener);
                    }
                    if (receiptClickListener != null)
                    {
                        sentFileHolder.receiptsText.setOnClickListener(receiptClickListener);
                        sentFileHolder.receiptsText.setOnTouchListener(receiptClickListener);
                    }
                }
                bindUserAvatar(sentFileHolder.avatarImage, UserManager.getInstance().getUserMe(), isUnstableChat, sentFileHolder);
                String fileState = fileMessage.getAttachment().getFileStatus();
                setDownloadState(sentFileHolder.progressBar, sentFileHolder.progressText, sentFileHolder.fileState, fileState, null, null);
                if (!"group".equals(fileMessage.getChatType()))
                {
                    sentFileHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    sentFileHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                sentFileHolder.timeText.setText(TimeUtils.getHM(Long.parseLong(fileMessage.getTimestamp())));
                sentFileHolder.contentLayout.setTag(fileMessage);
                sentFileHolder.errorIcon.setTag(fileMessage);
                setReadOnlyVisibility(sentFileHolder.readOnlyText, fileMessage);
                break;
            }
            case 37:
            {
                SentBurnHolder sentBurnHolder = (SentBurnHolder) holder;
                ChatMessage burnMsg = (ChatMessage) chatMessage.getValue();
                if ("error".equals(burnMsg.getStatus()))
                {
                    ((AnimationDrawable) sentBurnHolder.progressIcon.getDrawable()).stop();
                    sentBurnHolder.progressIcon.setVisibility(View.GONE);
                    sentBurnHolder.receiptsText.setVisibility(View.GONE);
                    sentBurnHolder.errorIcon.setVisibility(View.VISIBLE);
                    if (burnMsg.getAttachment() != null
                            && burnMsg.getAttachment().getAntiShot() == 1)
                    {
                        sentBurnHolder.burnIcon.setImageResource(DrawableResources2.ic_noshot_message);
                        sentBurnHolder.burnTitleText.setText(ResourceUtils.getString(context, StringResourceIds.no_shot_msg_title));
                    }
                    else
                    {
                        sentBurnHolder.burnIcon.setImageResource(DrawableResources2.ic_burn_message);
                        sentBurnHolder.burnTitleText.setText(ResourceUtils.getString(context, StringResourceIds.burn_after_read_msg_title));
                    }
                }
                else if ("inprogress".equals(burnMsg.getStatus()))
                {
                    sentBurnHolder.errorIcon.setVisibility(View.GONE);
                    sentBurnHolder.progressIcon.setVisibility(View.VISIBLE);
                    sentBurnHolder.receiptsText.setVisibility(View.GONE);
                    if (burnMsg.getAttachment() != null
                            && burnMsg.getAttachment().getAntiShot() == 1)
                    {
                        sentBurnHolder.burnIcon.setImageResource(DrawableResources2.ic_noshot_message);
                        sentBurnHolder.burnTitleText.setText(ResourceUtils.getString(context, StringResourceIds.no_shot_msg_title));
                    }
                    else
                    {
                        sentBurnHolder.burnIcon.setImageResource(DrawableResources2.ic_burn_message);
                        sentBurnHolder.burnTitleText.setText(ResourceUtils.getString(context, StringResourceIds.burn_after_read_msg_title));
                    }
                    AnimationDrawable drawable = (AnimationDrawable) sentBurnHolder.progressIcon.getDrawable();
                    if (!drawable.isRunning())
                    {
                        drawable.start();
                    }
                }
                else
                {
                    ((AnimationDrawable) sentBurnHolder.progressIcon.getDrawable()).stop();
                    sentBurnHolder.errorIcon.setVisibility(View.GONE);
                    sentBurnHolder.progressIcon.setVisibility(View.GONE);
                    if ("burn_after_read".equals(burnMsg.getDestroy()))
                    {
                        if (AppConfigManager.getInstance().getPrivacyShowSwitch()
                                && isShowPrivacyReceipt(chatType, position_with))
                        {
                            sentBurnHolder.receiptsText.setVisibility(View.VISIBLE);
                            if ("peer_received".equals(burnMsg.getReadStatus()))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.recv_receipts));
                            }
                            else if ("peer_read".equals(burnMsg.getReadStatus()))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.read_receipts));
                            }
                            else if ("peer_destroyed".equals(burnMsg.getReadStatus()))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.destroy_receipts));
                            }
                            else if ("remote_destory_status".equals(burnMsg.getReadStatus()))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.remote_destroy_status));
                            }
                            else
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.sent_receipts));
                            }
                            if (burnMsg.getAttachment() != null
                                    && burnMsg.getAttachment().getAntiShot() == 1)
                            {
                                sentBurnHolder.burnIcon.setImageResource(DrawableResources2.ic_noshot_message);
                                sentBurnHolder.burnTitleText.setText(ResourceUtils.getString(context, StringResourceIds.no_shot_msg_title));
                            }
                            else
                            {
                                sentBurnHolder.burnIcon.setImageResource(DrawableResources2.ic_burn_message);
                                sentBurnHolder.burnTitleText.setText(ResourceUtils.getString(context,
                                        StringResourceIds.burn_after_read_msg_title));
                            }
                        }
                        else if (InsertIndexHelper.isShowGroupReceipt(chatType, position_with))
                        {
                            sentBurnHolder.receiptsText.setVisibility(View.VISIBLE);
                            if ("on_destroy".equals(burnMsg.getStatus()))
                            {
                                if ("someone_remote_destroyed".equals(burnMsg.getReadStatus()))
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.someone_destroy));
                                }
                                else if ("all_remote_destroyed".equals(burnMsg.getReadStatus()))
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.all_destroy));
                                }
                                else
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.all_undestroy));
                                }
                            }
                            else
                            {
                                if ("read".equals(burnMsg.getReadStatus()))
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.all_unburn));
                                }
                                else if ("someone_destroyed".equals(burnMsg.getReadStatus()))
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.someone_burn));
                                }
                                else if ("all_destroyed".equals(burnMsg.getReadStatus()))
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.all_burn));
                                }
                                else
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.someone_burn));
                                }
                                if (burnMsg.getAttachment() != null
                                        && burnMsg.getAttachment().getAntiShot() == 1)
                                {
                                    sentBurnHolder.burnIcon.setImageResource(DrawableResources2.ic_noshot_message);
                                    sentBurnHolder.burnTitleText.setText(ResourceUtils.getString(context, StringResourceIds.no_shot_msg_title));
                                }
                                else
                                {
                                    sentBurnHolder.burnIcon.setImageResource(DrawableResources2.ic_burn_message);
                                    sentBurnHolder.burnTitleText.setText(ResourceUtils.getString(context,
                                            StringResourceIds.burn_after_read_msg_title));
                                }
                            }
                            sentBurnHolder.receiptsText.setTag(burnMsg);
                        }
                        else
                        {
                            sentBurnHolder.receiptsText.setVisibility(View.GONE);
                            if (burnMsg.getAttachment() != null
                                    && burnMsg.getAttachment().getAntiShot() == 1)
                            {
                                sentBurnHolder.burnIcon.setImageResource(DrawableResources2.ic_noshot_message);
                                sentBurnHolder.burnTitleText.setText(ResourceUtils.getString(context, StringResourceIds.no_shot_msg_title));
                            }
                            else
                            {
                                sentBurnHolder.burnIcon.setImageResource(DrawableResources2.ic_burn_message);
                                sentBurnHolder.burnTitleText.setText(ResourceUtils.getString(context,
                                        StringResourceIds.burn_after_read_msg_title));
                            }
                        }
                    }
                }
                bindDestroyInfo(burnMsg, sentBurnHolder.destroyInfoText, sentBurnHolder.destroyInfoIcon);
                if (isSelectMode())
                {
                    updateSelectIcon(sentBurnHolder, isSelected(burnMsg));
                    sentBurnHolder.contentView.setOnClickListener(selectClickListener);
                    sentBurnHolder.contentView.setTag(burnMsg);
                    sentBurnHolder.selectIcon.setVisibility(View.VISIBLE);
                    disableClicks(sentBurnHolder.burnLayout, sentBurnHolder.receiptsText, sentBurnHolder.errorIcon);
                }
                else
                {
                    sentBurnHolder.contentView.setOnClickListener(null);
                    sentBurnHolder.contentView.setClickable(false);
                    sentBurnHolder.selectIcon.setVisibility(View.GONE);
                    sentBurnHolder.rootLayout.setSelected(false);
                    if (resendClickListener != null)
                    {
                        sentBurnHolder.errorIcon.setOnClickListener(resendClickListener);
                        sentBurnHolder.errorIcon.setOnTouchListener(resendClickListener);
                    }
                    if (sentBurnClickListener != null)
                    {
                        sentBurnHolder.burnLayout.setOnClickListener(sentBurnClickListener);
                        sentBurnHolder.burnLayout.setOnTouchListener(sentBurnClickListener);
                    }
                    if (this.longClickListener2 != null)
                    {
                        sentBurnHolder.burnLayout.setOnLongClickListener(this.longClickListener2);
                    }
                    if (receiptClickListener != null)
                    {
                        sentBurnHolder.receiptsText.setOnClickListener(receiptClickListener);
                        sentBurnHolder.receiptsText.setOnTouchListener(receiptClickListener);
                    }
                }
                ImageView avatarView = sentBurnHolder.avatarImage;
                User userMe = UserManager.getInstance().getUserMe();
                IMMessage message = burnMsg;
                bindUserAvatar(avatarView, userMe, isUnstableChat, holder);
                if (!"group".equals(message.getChatType()))
                {
                    sentBurnHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    sentBurnHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                sentBurnHolder.timeText.setText(TimeUtils.getHM(Long.parseLong(message.getTimestamp())));
                sentBurnHolder.burnLayout.setTag(message);
                sentBurnHolder.errorIcon.setTag(message);
                break;
            }
            case 39:
            {
                SentCardHolder sentCardHolder = (SentCardHolder) holder;
                ChatMessage cardMsg = (ChatMessage) chatMessage.getValue();
                bindSentCard(cardMsg, sentCardHolder, UserManager.getInstance().getUserMe());
                bindReplyView(sentCardHolder, cardMsg);
                if (!"group".equals(cardMsg.getChatType()))
                {
                    sentCardHolder.avatarImage.setVisibility(View.GONE);
                    break;
                }
                sentCardHolder.avatarImage.setVisibility(View.VISIBLE);
                break;
            }
            case 40:
            {
                LinkMessageHolder linkMessageHolder = (LinkMessageHolder) holder;
                ChatMessage linkMessage = (ChatMessage) chatMessage.getValue();
                bindUserAvatar(linkMessageHolder.avatarImage, UserManager.getInstance().getUserMe(), isUnstableChat, linkMessageHolder);
                linkMessageHolder.timestampText.setSelected(false);
                if (linkMessage != null && linkMessage.getCallLog() != null)
                {
                    CallLog log = linkMessage.getCallLog();
                    linkMessageHolder.linkIcon.setImageResource(DrawableResources2.ic_audio_call);
                    if (log.getDuration() > 0L && log.isGoThrough())
                    {
                        linkMessageHolder.timestampText.setText(ResourceUtils.getString(context, StringResourceIds.call_duration_x,
                                TimeUtils.getCallDurHms(log.getDuration())));
                    }
                    else if (log.getStatusCode() == 3)
                    {//被拒绝
                        linkMessageHolder.timestampText.setText(ResourceUtils.getString(context, StringResourceIds.passitive_refuse));
                    }
                    else if (log.getStatusCode() == 6)
                    {//主动取消
                        linkMessageHolder.timestampText.setText(ResourceUtils.getString(context, StringResourceIds.initiative_cancel));
                    }
                    else if (log.getStatusCode() == 8)
                    {//呼叫终止
                        linkMessageHolder.timestampText.setText(ResourceUtils.getString(context, StringResourceIds.call_stop));
                    }
                    else
                    {
                        linkMessageHolder.timestampText.setText(ResourceUtils.getString(context, StringResourceIds.void_cancle));
                    }
                }
                else if (linkMessage != null && linkMessage.getCallInfo() != null)
                {
                    boolean isVideoCall = "video_p2p".equals(linkMessage.getCallInfo().getCallType());
                    if (isVideoCall)
                    {
                        linkMessageHolder.linkIcon.setImageResource(DrawableResources2.ic_video_call);
                    }
                    else
                    {
                        linkMessageHolder.linkIcon.setImageResource(DrawableResources2.ic_audio_call);
                    }
                    if ("accepted".equals(linkMessage.getCallInfo().getCallStatus()))
                    {
                        linkMessageHolder.timestampText.setText(ResourceUtils.getString(context, StringResourceIds.call_duration_x,
                                TimeUtils.getCallDurHms(linkMessage.getCallInfo().getLength())));
                    }
                    else if ("cancel".equals(linkMessage.getCallInfo().getCallStatus()))
                    {//主动取消
                        linkMessageHolder.timestampText.setText(ResourceUtils.getString(context, StringResourceIds.initiative_cancel));
                    }
                    else if ("reject".equals(linkMessage.getCallInfo().getCallStatus()))
                    {//被拒
                        linkMessageHolder.timestampText.setText(ResourceUtils.getString(context, StringResourceIds.passitive_refuse));
                    }
                    else if ("timeout".equals(linkMessage.getCallInfo().getCallStatus()))
                    {//无应答
                        if (isVideoCall)
                        {
                            linkMessageHolder.timestampText.setText(ResourceUtils.getString(context, StringResourceIds.video_call_not_accept));
                        }
                        else
                        {
                            linkMessageHolder.timestampText.setText(ResourceUtils.getString(context, StringResourceIds.initiative_cancel));
                        }
                    }
                    else if ("mcu_audio_create".equals(linkMessage.getCallInfo().getCallStatus()))
                    {
                        linkMessageHolder.timestampText.setText(ResourceUtils.getString(context, StringResourceIds.lng_sipmcu_created));
                    }
                    else
                    {
                        linkMessageHolder.timestampText.setText(ResourceUtils.getString(context, StringResourceIds.call_opposite));
                    }
                }
                else
                {
                    linkMessageHolder.linkIcon.setImageResource(DrawableResources2.ic_audio_call);
                    linkMessageHolder.timestampText.setText(ResourceUtils.getString(context, StringResourceIds.call_opposite));
                }
                if ("encryption".equals(linkMessage.getSecurity()))
                {
                    linkMessageHolder.linkImage.setVisibility(View.VISIBLE);
                }
                else
                {
                    linkMessageHolder.linkImage.setVisibility(View.GONE);
                }
                if (isSelectMode())
                {
                    updateSelectIcon(linkMessageHolder, isSelected(linkMessage));
                    linkMessageHolder.contentView.setOnClickListener(selectClickListener);
                    linkMessageHolder.contentView.setTag(linkMessage);
                    linkMessageHolder.selectIcon.setVisibility(View.VISIBLE);
                    linkMessageHolder.contentView4.setOnClickListener(null);
                    linkMessageHolder.contentView4.setClickable(false);
                    linkMessageHolder.contentView4.setOnLongClickListener(null);
                    linkMessageHolder.contentView4.setLongClickable(false);
                }
                else
                {
                    linkMessageHolder.selectIcon.setVisibility(View.GONE);
                    linkMessageHolder.rootLayout.setSelected(false);
                    linkMessageHolder.contentView.setOnClickListener(null);
                    linkMessageHolder.contentView.setLongClickable(false);
                    if (callClickListener != null)
                    {
                        linkMessageHolder.contentView4.setOnClickListener(callClickListener);
                    }
                    if (this.longClickListener2 != null)
                    {
                        linkMessageHolder.contentView4.setOnLongClickListener(this.longClickListener2);
                    }
                }
                linkMessageHolder.nickNameText.setText(TimeUtils.getHM(Long.parseLong(linkMessage.getTimestamp())));
                if (!"group".equals(linkMessage.getChatType()))
                {
                    linkMessageHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    linkMessageHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                linkMessageHolder.contentView4.setTag(linkMessage);
                break;
            }
            case 41:
            {
                SentVoteHolder sentVoteHolder = (SentVoteHolder) holder;
                ChatMessage voteMsg = (ChatMessage) chatMessage.getValue();
                bindSentVote(voteMsg, sentVoteHolder, UserManager.getInstance().getUserMe());
                bindReplyView(sentVoteHolder, voteMsg);
                if (!"group".equals(voteMsg.getChatType()))
                {
                    sentVoteHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    sentVoteHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                sentVoteHolder.voteLayout.setTag(voteMsg);
                break;
            }
            case 42:
            {
                SentReviewHolder sentReviewHolder = (SentReviewHolder) holder;
                ChatMessage reviewMsg = (ChatMessage) chatMessage.getValue();
                bindSentReview(reviewMsg, sentReviewHolder, UserManager.getInstance().getUserMe());
                bindReplyView(sentReviewHolder, reviewMsg);
                if (!"group".equals(reviewMsg.getChatType()))
                {
                    sentReviewHolder.avatarImage.setVisibility(View.GONE);
                    break;
                }
                sentReviewHolder.avatarImage.setVisibility(View.VISIBLE);
                break;
            }
            case 43:
            {
                SentWebPageHolder sentWebPageHolder = (SentWebPageHolder) holder;
                ChatMessage webPageMsg = (ChatMessage) chatMessage.getValue();
                bindSentWebPage(webPageMsg, sentWebPageHolder, UserManager.getInstance().getUserMe());
                bindReplyView(sentWebPageHolder, webPageMsg);
                if (!"group".equals(webPageMsg.getChatType()))
                {
                    sentWebPageHolder.avatarImage.setVisibility(View.GONE);
                    break;
                }
                sentWebPageHolder.avatarImage.setVisibility(View.VISIBLE);
                break;
            }
            case 44:
            {
                SentArticleCardHolder sentArticleCardHolder = (SentArticleCardHolder) holder;
                ChatMessage articleMsg = (ChatMessage) chatMessage.getValue();
                bindSentArticleCard(articleMsg, sentArticleCardHolder, UserManager.getInstance().getUserMe());
                bindReplyView(sentArticleCardHolder, articleMsg);
                if (!"group".equals(articleMsg.getChatType()))
                {
                    sentArticleCardHolder.avatarImage.setVisibility(View.GONE);
                    break;
                }
                sentArticleCardHolder.avatarImage.setVisibility(View.VISIBLE);
                break;
            }
            case 45:
            {
                SentArticlesHolder sentArticlesHolder = (SentArticlesHolder) holder;
                ChatMessage articleMsg = (ChatMessage) chatMessage.getValue();
                bindSentArticles(articleMsg, sentArticlesHolder, UserManager.getInstance().getUserMe());
                bindReplyView(sentArticlesHolder, articleMsg);
                if (!"group".equals(articleMsg.getChatType()))
                {
                    sentArticlesHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    sentArticlesHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                sentArticlesHolder.articleView.setTag(articleMsg);
                break;
            }
            case 46:
            {
                SentBurnHolder sentBurnHolder = (SentBurnHolder) holder;
                ChatMessage burnMsg = (ChatMessage) chatMessage.getValue();
                if ("error".equals(burnMsg.getStatus()))
                {
                    ((AnimationDrawable) sentBurnHolder.progressIcon.getDrawable()).stop();
                    sentBurnHolder.progressIcon.setVisibility(View.GONE);
                    sentBurnHolder.receiptsText.setVisibility(View.GONE);
                    sentBurnHolder.errorIcon.setVisibility(View.VISIBLE);
                    setBurnTypeIcon(sentBurnHolder.burnIcon, chatMessageType, burnMsg);
                }
                else if ("inprogress".equals(burnMsg.getStatus()))
                {
                    sentBurnHolder.errorIcon.setVisibility(View.GONE);
                    sentBurnHolder.progressIcon.setVisibility(View.VISIBLE);
                    sentBurnHolder.receiptsText.setVisibility(View.GONE);
                    setBurnTypeIcon(sentBurnHolder.burnIcon, chatMessageType, burnMsg);
                    AnimationDrawable drawable = (AnimationDrawable) sentBurnHolder.progressIcon.getDrawable();
                    if (!drawable.isRunning())
                    {
                        drawable.start();
                    }
                }
                else
                {
                    ((AnimationDrawable) sentBurnHolder.progressIcon.getDrawable()).stop();
                    sentBurnHolder.errorIcon.setVisibility(View.GONE);
                    sentBurnHolder.progressIcon.setVisibility(View.GONE);
                    if ("burn_after_read".equals(burnMsg.getDestroy()))
                    {
                        if (AppConfigManager.getInstance().getPrivacyShowSwitch()
                                && isShowPrivacyReceipt(chatType, position_with))
                        {
                            sentBurnHolder.receiptsText.setVisibility(View.VISIBLE);
                            if ("peer_received".equals(burnMsg.getReadStatus()))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.recv_receipts));
                            }
                            else if ("peer_read".equals(burnMsg.getReadStatus()))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.read_receipts));
                            }
                            else if ("peer_destroyed".equals(burnMsg.getReadStatus()))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.destroy_receipts));
                            }
                            else if ("remote_destory_status".equals(burnMsg.getReadStatus()))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.remote_destroy_status));
                            }
                            else
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.sent_receipts));
                            }
                            setBurnTypeIcon(sentBurnHolder.burnIcon, chatMessageType, burnMsg);
                        }
                        else if (InsertIndexHelper.isShowGroupReceipt(chatType, position_with))
                        {
                            sentBurnHolder.receiptsText.setVisibility(View.VISIBLE);
                            if ("on_destroy".equals(burnMsg.getStatus()))
                            {
                                if ("someone_remote_destroyed".equals(burnMsg.getReadStatus()))
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.someone_destroy));
                                }
                                else if ("all_remote_destroyed".equals(burnMsg.getReadStatus()))
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.all_destroy));
                                }
                                else
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.all_undestroy));
                                }
                            }
                            else
                            {
                                if ("read".equals(burnMsg.getReadStatus()))
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.all_unburn));
                                }
                                else if ("someone_destroyed".equals(burnMsg.getReadStatus()))
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.someone_burn));
                                }
                                else if ("all_destroyed".equals(burnMsg.getReadStatus()))
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.all_burn));
                                }
                                else
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.someone_burn));
                                }
                                setBurnTypeIcon(sentBurnHolder.burnIcon, chatMessageType, burnMsg);
                            }
                            sentBurnHolder.receiptsText.setTag(burnMsg);
                        }
                        else
                        {
                            sentBurnHolder.receiptsText.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        if (AppConfigManager.getInstance().getPrivacyShowSwitch() && isShowPrivacyReceipt(chatType, position_with))
                        {
                            sentBurnHolder.receiptsText.setVisibility(View.VISIBLE);
                            if (burnMsg.getStatus().equals("on_destroy")
                                    && !burnMsg.getReadStatus().equals("remote_destory_status"))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.on_remote_destroy));
                            }
                            else if (burnMsg.getReadStatus().equals("peer_received"))
                            {
                                if (!"unstable".equals(burnMsg.getChatType()) || !burnMsg.ispPrivacy())
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.recv_receipts));
                                }
                            }
                            else if (burnMsg.getReadStatus().equals("peer_read"))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.read_receipts));
                            }
                            else if (burnMsg.getReadStatus().equals("peer_destroyed"))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.destroy_receipts));
                            }
                            else if (burnMsg.getReadStatus().equals("remote_destory_status"))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.remote_destroy_status));
                            }
                            else
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.sent_receipts));
                            }
                        }
                        else if (InsertIndexHelper.isShowGroupReceipt(chatType, position_with))
                        {
                            sentBurnHolder.receiptsText.setVisibility(View.VISIBLE);
                            if (burnMsg.getStatus().equals("on_destroy"))
                            {
                                if (burnMsg.getReadStatus().equals("someone_remote_destroyed"))
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.someone_destroy));
                                }
                                else if (burnMsg.getReadStatus().equals("all_remote_destroyed"))
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.all_destroy));
                                }
                                else
                                {
                                    sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.all_undestroy));
                                }
                            }
                            else if (burnMsg.getReadStatus().equals("read"))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.all_unread));
                            }
                            else if (burnMsg.getReadStatus().equals("someone_read"))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.someone_read));
                            }
                            else if (burnMsg.getReadStatus().equals("all_read"))
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.all_read));
                            }
                            else
                            {
                                sentBurnHolder.receiptsText.setText(ResourceUtils.getString(context, StringResourceIds.someone_read));
                            }
                            sentBurnHolder.receiptsText.setTag(burnMsg);
                        }
                        else
                        {
                            sentBurnHolder.receiptsText.setVisibility(View.GONE);
                        }
                    }
                }
                bindDestroyInfo(burnMsg, sentBurnHolder.destroyInfoText, sentBurnHolder.destroyInfoIcon);
                if (isSelectMode())
                {
                    updateSelectIcon(sentBurnHolder, isSelected(burnMsg));
                    sentBurnHolder.contentView.setOnClickListener(selectClickListener);
                    sentBurnHolder.contentView.setTag(burnMsg);
                    sentBurnHolder.selectIcon.setVisibility(View.VISIBLE);
                    disableClicks(sentBurnHolder.burnLayout, sentBurnHolder.receiptsText, sentBurnHolder.errorIcon);
                }
                else
                {
                    sentBurnHolder.contentView.setOnClickListener(null);
                    sentBurnHolder.contentView.setClickable(false);
                    sentBurnHolder.selectIcon.setVisibility(View.GONE);
                    sentBurnHolder.rootLayout.setSelected(false);
                    if (receiptClickListener != null)
                    {
                        sentBurnHolder.receiptsText.setOnClickListener(receiptClickListener);
                        sentBurnHolder.receiptsText.setOnTouchListener(receiptClickListener);
                    }
                }
                bindUserAvatar(sentBurnHolder.avatarImage, UserManager.getInstance().getUserMe(), isUnstableChat, holder);
                if (!"group".equals(burnMsg.getChatType()))
                {
                    sentBurnHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    sentBurnHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                sentBurnHolder.timeText.setText(TimeUtils.getHM(Long.parseLong(burnMsg.getTimestamp())));
                sentBurnHolder.burnLayout.setTag(burnMsg);
                sentBurnHolder.errorIcon.setTag(burnMsg);
                break;
            }
            case 47:
            {
                SentUnknownMessageHolder unknownHolder = (SentUnknownMessageHolder) holder;
                ChatMessage unknownMsg = (ChatMessage) chatMessage.getValue();
                User user = findSenderUser(unknownMsg);
                unknownHolder.selectIcon.setVisibility(View.GONE);
                unknownHolder.rootLayout.setSelected(false);
                unknownHolder.contentText.setText(unknownMsg.getContent());
                unknownHolder.contentText.setTextColor(ContextCompat.getColor(context, ColorRes2.gray_99));
                unknownHolder.contentText.setTag(unknownMsg);
                bindUserAvatar(unknownHolder.avatarImage, user, isUnstableChat, unknownHolder);
                if (this.longClickListener2 != null)
                {
                    unknownHolder.contentText.setOnLongClickListener(this.longClickListener2);
                }
                if (avatarLongClickListener2 != null)
                {
                    unknownHolder.avatarImage.setOnLongClickListener(avatarLongClickListener2);
                }
                if (unknownMsg.getSecurity().equals("encryption"))
                {
                    unknownHolder.encryptIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    unknownHolder.encryptIcon.setVisibility(View.GONE);
                }
                unknownHolder.timeText.setText(TimeUtils.getHM(Long.parseLong(unknownMsg.getTimestamp())));
                break;
            }
            case 48:
            {
                ReceivedTextHolder receivedTextHolder = (ReceivedTextHolder) holder;
                ChatMessage commonSystemMessage = (ChatMessage) chatMessage.getValue();
                receivedTextHolder.bindReceivedMsgDLP(isUnstableChat, commonSystemMessage);
                bindReceivedReplyView(receivedTextHolder, commonSystemMessage);
                break;
            }
            case 49:
            {
                PhotoHolder photoHolder = (PhotoHolder) holder;
                ChatMessage photoMessage = (ChatMessage) chatMessage.getValue();
                bindPhotoHolder(photoMessage, photoHolder, UserManager.getInstance().getUserMe());
                bindReplyView(photoHolder, photoMessage);
                if (!"group".equals(photoMessage.getChatType()))
                {
                    photoHolder.iconImage.setVisibility(View.GONE);
                    break;
                }
                photoHolder.iconImage.setVisibility(View.VISIBLE);
                break;
            }
            case 50:
            {
                RedPacketViewHolder redPacketViewHolder = (RedPacketViewHolder) holder;
                ChatMessage redPacketMessage = (ChatMessage) chatMessage.getValue();
                bindRedPacket(redPacketMessage, redPacketViewHolder, UserManager.getInstance().getUserMe());
                bindSenderName(redPacketMessage, findSenderUser(redPacketMessage), redPacketViewHolder.contentText);
                bindReplyView(redPacketViewHolder, redPacketMessage);
                if (!"group".equals(redPacketMessage.getChatType()))
                {
                    redPacketViewHolder.statusIcon.setVisibility(View.GONE);
                    break;
                }
                redPacketViewHolder.statusIcon.setVisibility(View.VISIBLE);
                break;
            }
            case 51:
            {
                SignTimesHolder signTimesHolder = (SignTimesHolder) holder;
                ChatMessage signMsg = (ChatMessage) chatMessage.getValue();
                User user = findSenderUser(signMsg);
                signTimesHolder.nameText.setText(user.getNickName());
                signTimesHolder.timeText.setText(TimeUtils.getHM(Long.parseLong(signMsg.getTimestamp())));
                bindSignIn(signTimesHolder, signMsg, user, isUnstableChat);
                break;
            }
            case 52:
            {
                SignPassHolder signPassHolder = (SignPassHolder) holder;
                ChatMessage signMessage = (ChatMessage) chatMessage.getValue();
                signPassHolder.messageText.setText(TimeUtils.getHM(Long.parseLong(signMessage.getTimestamp())));
                bindSignIn(signPassHolder, signMessage, UserManager.getInstance().getUserMe(), isUnstableChat);
                break;
            }
            case 53:
                ((HistoryHintViewHolder) holder).bannerText
                        .setText(ResourceUtils.getString(context, StringResourceIds.lng_message_unread_banner_title));
                break;
            default:
                break;
        }
    }
}
