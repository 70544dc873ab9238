package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManager;
import app.im.modules.redpacket.RedPacketThemeManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import im.utils.AkeyChatUtils;
import im.utils.FaceConversionUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import api.ApiResponse;
import api.BaseObserver;
import api.WealedgerApiFactory;
import app.ui.callback.MessageClickListener;
import redpacket.RedPackageTheme;
import redpacket.RedPackageThemeData;
import redpacket.RedPacketMessageBody;
import app.config.RxSchedulersUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Binds chat messages into type-specific view holders. Each create*Holder method looks up the
 * child views by resource id, fills the holder's fields and stores the holder as the item view's
 * tag, so code that has only the View can get the holder back.
 */
public class MessageListAdapter extends RecyclerView.Adapter{

    private View.OnLongClickListener longClickListener2 = null;
    private View.OnClickListener messageClickListener = null;
    private View.OnLongClickListener avatarLongClickListener2 = null;
    private MessageClickListener defaultClickListener = null;
    private MessageClickListener burnClickListener2 = null;
    private MessageClickListener sentFailedClickListener = null;
    private MessageClickListener articleClickListener2 = null;
    private MessageClickListener articleClickListener3 = null;
    private MessageClickListener articleClickListener = null;
    private MessageClickListener selectClickListener = null;
    private MessageClickListener cardClickListener = null;
    private View.OnLongClickListener longClickListener = null;
    private MessageClickListener reviewClickListener = null;
    private MessageClickListener audioClickListener = null;
    private MessageClickListener fileClickListener2 = null;
    private MessageClickListener cardClickListener2 = null;
    private MessageClickListener imageClickListener = null;
    private MessageClickListener avatarTouchListener = null;
    private View.OnLongClickListener avatarLongClickListener = null;
    private ArrayList changingDrawables = new ArrayList<>();
    HashMap holderCache = new HashMap<>();
    private List messages;
    private Context context;
    private String chatType;
    private Group group;
    private final int layoutRes;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;

    //red packet Message
    class RedPacketViewHolder extends BaseMessageHolder{

        private View itemView;
        private TextView timeText;
        private ImageView avatarImage;
        private ImageView leftIcon;
        private ImageView rightIcon;
        private ImageView statusIcon;
        private ImageView progressIcon;
        private ImageView warnIcon;
        private TextView titleText;
        private TextView contentText;
        private RelativeLayout contentLayout;

        public RedPacketViewHolder(View item, int type) {
            super(item,type);
        }

    }

    /**
     * Holds a single int mode, 0 until setMode is called. The shown code gives no other meaning to
     * its values.
     */
    public static class DisplayMode {
        private int mode = 0;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

    }

    class TimeStampHolder extends MessageViewHolder{

        private TextView timeStampText;

        private TimeStampHolder(View item,int type) {
            super(item,type);
        }
    }

    class HistoryHintViewHolder extends MessageViewHolder{

        private TextView bannerText;
        private View bannerView;

        private HistoryHintViewHolder(View item, int type) {
            super(item, type);

        }
    }

    class EmojiMessageHolder extends BaseMessageHolder{

        private View translateLayout;
        private TextView readCountText;
        private TextView longTimeText;
        private View readStatusView;
        private TextView nameText2;
        private ImageView avatarImage;
        private TextView nameText;
        private EmojiconTextView contentText;
        private ImageView securityImageBottom;
        private TextView timeText;
        private ImageView attenImage;
        private TextView progressText;
        private ImageView botIcon;
        private ImageView cardIcon;
        private RelativeLayout contentLayout;
        private ImageView burnIcon;

        public EmojiMessageHolder(View item, int type) {
            super(item,type);
        }

    }

    class VideoHolder extends BaseMessageHolder{

        private View contentLayout;
        private TextView nameText;
        private ImageView playIcon;
        private ImageView encryptIcon;
        private ImageView attentionIcon;
        private TextView durationText;
        private TextView timeText;
        private ImageView burnIcon;
        private ImageView statusIcon;

        public VideoHolder(View item, int type) {
            super(item,type);
        }

    }

    class CardHolder extends BaseMessageHolder{

        private ImageView avatarImage;
        private TextView nameText;
        private ImageView selectIcon3;
        private ImageView iconView;
        private TextView titleText;
        private TextView cardNameText;
        private TextView cardIdText;
        private TextView cardTypeText;
        private ImageView attentionIcon;
        private View cardView;

        public CardHolder(View item, int type) {
            super(item,type);
        }

    }

    class ArticleViewHolder2 extends BaseMessageHolder{

        private ImageView avatarImage;
        private TextView nameText;
        private ImageView selectIcon2;
        private ImageView mapIcon;
        private TextView addressText;
        private TextView articleTitleText;
        private TextView articleAbstractText;
        private ImageView attentionIcon;
        private View articleLayout;

        public ArticleViewHolder2(View item, int type) {
            super(item,type);
        }

    }

    class ArticleViewHolder3 extends BaseMessageHolder{
        private ImageView icon;
        private TextView nicknameText;
        private ImageView securityImage;
        private ImageView articleImage;
        private TextView timestampText;
        private TextView titleText;
        private TextView descText;
        private TextView urlText;
        private TextView fromText;
        private ImageView attenImage;
        private View articleView;

        public ArticleViewHolder3(View item, int type){
            super(item,type);
        }
    }

    class CardMessageViewHolder extends BaseMessageHolder {

        private TextView descriptionText;
        private ImageView cardIcon;
        private View bubbleView;
        private ImageView iconImage;
        private TextView nameText;
        private ImageView burnIcon;
        private ImageView errorImage;
        private ImageView receiptIcon;
        private TextView nameText2;
        private ImageView cancelImage;
        private TextView footerText;
        private ImageView thumbIcon;

        private CardMessageViewHolder(View item,int type) {
            super(item,type);
        }
    }

    class ArticleViewHolder extends MessageViewHolder{
        ImageView icon;
        TextView titleText;
        TextView subtitleText;
        TextView sizeText;
        View divider;
        public ArticleViewHolder(View item,int type){
            super(item,type);
        }
    }

    class ArticleHolder extends MessageViewHolder{
        ArticleMultiView articleView;
        private ArticleHolder(View item,int type){
            super(item,type);
        }
    }

    class CardMessageViewHolder2 extends MessageViewHolder{
        private TextView nameText;
        private ImageView avatarImage;
        private ImageView statusImage;
        private TextView timeText;
        private TextView contentText;

        public CardMessageViewHolder2(View item,int type) {
            super(item,type);
        }
    }

    /**
     * Adds the quoted-message header shared by reply-capable holders. contentView2 is the header
     * container, imageView its thumbnail, dateText the quoted sender's name and bodyText the
     * quoted content, all filled by bindReferenceQuote.
     */
    class BaseMessageHolder extends MessageViewHolder  {

        protected View contentView2;
        protected ImageView imageView;
        protected TextView dateText;
        protected TextView bodyText;

        public BaseMessageHolder(View item, int type) {
            super(item, type);

        }
    }

    private static class DownloadPayload {

        int progress;
        String path;

    }

    /**
     * The layout's ids do not match the field names. For example, nameText holds receipts_txt and
     * cardIcon holds receipts_icon, so look up the id before reusing a field elsewhere.
     */
    private CardMessageViewHolder createReplyHolder(View view,int type){
        CardMessageViewHolder  holder = new CardMessageViewHolder(view,type);
        holder.contentView2 = view.findViewById(ResourceIds.ref_head);
        holder.imageView = (ImageView)view.findViewById(ResourceIds.reply_pic);
        holder.dateText = (TextView)view.findViewById(ResourceIds.reply_name);
        holder.bodyText = (TextView)view.findViewById(ResourceIds.et_expandable_text);
        holder.bubbleView = view.findViewById(ResourceIds.layout_right_video_bg);
        holder.iconImage = (ImageView)view.findViewById(ResourceIds.iv_icon);
        holder.nameText = (TextView)view.findViewById(ResourceIds.receipts_txt);
        holder.burnIcon = (ImageView)view.findViewById(ResourceIds.iv_right_video_thumb);
        holder.errorImage = (ImageView)view.findViewById(ResourceIds.sent_failed_img);
        holder.receiptIcon = (ImageView)view.findViewById(ResourceIds.sending_progress_img);
        holder.nameText2 = (TextView)view.findViewById(ResourceIds.progress_txt);
        holder.cancelImage = (ImageView)view.findViewById(ResourceIds.security_img);
        holder.thumbIcon = (ImageView)view.findViewById(ResourceIds.atten_msg_img);
        holder.footerText = (TextView)view.findViewById(ResourceIds.btn_right_time);
        holder.descriptionText = (TextView)view.findViewById(ResourceIds.only_read_status);
        holder.cardIcon = (ImageView)view.findViewById(ResourceIds.receipts_icon);
        view.setTag(holder);
        return holder;
    }

    /**
     * Binds a location-style article. The timestamp must be a decimal string of a long;
     * Long.parseLong throws on null, empty or non-numeric values, so every message reaching here
     * needs one.
     */
    private void bindLocationArticle(ChatMessage msg, ArticleViewHolder2 holder){
        TextView contentText = holder.articleTitleText;
        ImageView securityImage = holder.selectIcon2;
        ImageView attenImage  = holder.attentionIcon;
        TextView timeText = holder.addressText;
        View contentLayout = holder.articleLayout;
        ImageView avatarView = holder.avatarImage;
        User sender = findSenderUser(msg);
        TextView nameText = holder.nameText;
        bindSenderName(msg, sender, nameText);
        updateSecurityIcons(msg, securityImage, attenImage);
        bindArticleInfo(msg, contentText, holder.mapIcon, holder.articleAbstractText);
        // The avatar flag is true only when the adapter's context is one of the two chat
        // activities.
        bindUserAvatar(avatarView, sender, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context),holder);
        timeText.setText(TimeUtils.getHM(Long.parseLong(msg.getTimestamp())));

        // The message is stored as the bubble's tag so the shared listeners can recover which
        // message was pressed.
        contentLayout.setTag(msg);
        // In select mode long presses are turned off so a press selects instead of opening a menu.
        // Outside select mode each listener is attached only when its field is non-null, so a null
        // field leaves whatever listener a recycled view already had.
        if(isSelectMode()){
            disableLongClicks(contentLayout, avatarView);
        } else {
            if (longClickListener2 != null) {
                contentLayout.setOnLongClickListener(longClickListener2);
            }
            if (articleClickListener != null) {
                // The same object serves as both click and touch listener.
                contentLayout.setOnClickListener(articleClickListener);
                contentLayout.setOnTouchListener(articleClickListener);
            }
            if (avatarLongClickListener2 != null) {
                avatarView.setOnLongClickListener(avatarLongClickListener2);
            }
        }
    }

    private TimeStampHolder createTimeTipHolder(View view,int type){
        TimeStampHolder holder = new TimeStampHolder(view,type);
        holder.timeStampText = (TextView)view.findViewById(ResourceIds.tv_time_tip);
        view.setTag(holder);
        return holder;
    }

    /**
     * Binds a contact card message. The holder's titleText receives the HH:mm time, and the card
     * details go to cardTypeText, iconView, cardNameText and cardIdText.
     */
    private void bindContactCard(ChatMessage msg,CardHolder holder){
        TextView contentText = holder.titleText;
        ImageView securityImage = holder.selectIcon3;
        ImageView attenImage  = holder.attentionIcon;
        TextView timeText = holder.cardNameText;
        TextView cardId = holder.cardIdText;
        TextView type = holder.cardTypeText;
        TextView nameText = holder.nameText;
        ImageView iconView = holder.iconView;
        ImageView avatarView = holder.avatarImage;

        User sender = findSenderUser(msg);
        bindSenderName(msg,sender,nameText);
        updateSecurityIcons(msg,securityImage,attenImage);
        bindCardMessage(msg,type,iconView,timeText,cardId);
        bindUserAvatar(avatarView,sender,NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context),holder);
        // Long.parseLong throws on a null or non-numeric timestamp.
        contentText.setText(TimeUtils.getHM(Long.parseLong(msg.getTimestamp())));
        View cardView = holder.cardView;
        cardView.setTag(msg);
        if(isSelectMode()){
            disableLongClicks(cardView, avatarView);
        } else {

            if (longClickListener2 != null) {
                cardView.setOnLongClickListener(longClickListener2);
            }
            if (articleClickListener3 != null) {
                cardView.setOnClickListener(articleClickListener3);
                cardView.setOnTouchListener(articleClickListener3);
            }
            if (avatarLongClickListener2 != null) {
                avatarView.setOnLongClickListener(avatarLongClickListener2);
            }

        }
    }

    private ScreenshotTipsHolder createTipsHolder(View view,int type){
        ScreenshotTipsHolder holder = new ScreenshotTipsHolder(view,type);
        holder.tipsText = (TextView)view.findViewById(ResourceIds.tv_tips);
        // The background update is queued with post, so it runs on the UI thread after the holder
        // has been created and returned, not during creation.
        holder.tipsText.post(()->updateTipBackground(holder));
        view.setTag(holder);
        return holder;
    }

    /**
     * Binds a shared-article message. Unlike the other binders, select mode here clears only long
     * presses on the article and the avatar.
     */
    private void bindArticleMessage(ChatMessage msg, ArticleViewHolder3 holder){
        TextView contentText = holder.titleText;
        ImageView imageView = holder.articleImage;
        TextView fromText = holder.fromText;
        TextView bodyText = holder.descText;
        TextView dateText = holder.urlText;
        TextView timeText = holder.timestampText;
        View articleView  = holder.articleView;
        ImageView avatarView = holder.icon;
        ImageView securityImage = holder.securityImage;
        ImageView attenImage  = holder.attenImage;

        User sender = findSenderUser(msg);
        TextView nameText = holder.nicknameText;
        bindSenderName(msg,sender,nameText);
        updateSecurityIcons(msg,securityImage,attenImage);
        bindArticleContent(msg, contentText,imageView, bodyText, dateText, fromText);
        bindUserAvatar(avatarView,sender,NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context),holder);
        timeText.setText(TimeUtils.getHM(Long.parseLong(msg.getTimestamp())));

        articleView.setTag(msg);
        if(isSelectMode()){
            articleView.setOnLongClickListener(null);
            articleView.setLongClickable(false);
            avatarView.setOnLongClickListener(null);
            avatarView.setLongClickable(false);
        } else {
            // The link text is re-enabled on every non-select bind because the view may be
            // recycled.
            dateText.setEnabled(true);
            dateText.setClickable(true);
            if (longClickListener2 != null) {
                articleView.setOnLongClickListener(longClickListener2);
            }
            if (avatarLongClickListener2 != null) {
                avatarView.setOnLongClickListener(avatarLongClickListener2);
            }
        }
    }

    /**
     * The article click and long-click listeners are read from the fields at holder creation.
     * Setting those fields later does not reach views already created.
     */
    private ArticleHolder createMultiArticleHolder(View view,int type){
        ArticleHolder holder = new ArticleHolder(view,type);
        holder.articleView = view.findViewById(ResourceIds.amv_id);
        holder.articleView.setArticleClickListener(articleClickListener);
        holder.articleView.setArticleLongClickListener(longClickListener2);
        view.setTag(holder);
        return holder;
    }

    /**
     * Binds a red-packet message, resolving its theme first. The default background is shown
     * before anything else, so a recycled view never keeps the previous packet's image while the
     * theme loads. With no red-packet body the method returns after that, leaving the title as the
     * view last had it.
     */
    private void loadRedPacketTheme(ChatMessage message, RedPacketViewHolder holder, User user){
        GlideImageManager.getInstance().displayImage("",DrawableResources2.ic_default_red_packet_message, holder.progressIcon);
        User sender = findSenderUser(message);
        RedPacketMessageBody body = message.getRedPacketMessageBody();
        if (body==null){
            return;
        }
        holder.titleText.setText(body.getTitle());
        List<RedPackageThemeData> themeDataList = RedPacketThemeManager.getRedPackageThemeList();
        List<String> idList = new ArrayList<>();
        for (RedPackageThemeData themeData :themeDataList){
             // Ids are compared as strings. A theme id of 12 becomes "12" and must equal
             // body.getThemeid() exactly.
             idList.add(themeData.getId()+"");
        }
        // Unknown theme: refresh the cached theme list before binding
        if (!idList.contains(body.getThemeid())){
            WealedgerApiFactory.getWealedgerAPI().getPocketTheme()
                    .compose(RxSchedulersUtil.applyObservableAsync())
                    .subscribe(new BaseObserver(){
                        @Override
                        protected void showErrorToast(String s) {
                            // On failure the error is only logged, and the holder keeps the
                            // default background.
                            super.showErrorToast(s);
                            Log.i("MessageListAdapter","wealeder load theme failed msg is "+s);
                        }

                        protected void onThemeLoaded(RedPackageTheme theme){
                            List<RedPackageThemeData> themeList = RedPacketThemeManager.getRedPackageThemeList();
                            // The cached list is cleared and refilled in place, so every holder of
                            // that same list object sees the new themes.
                            themeList.clear();
                            themeList.addAll(theme.getData());
                            // Binds the message and holder captured by this call, on whatever
                            // thread the observer delivers to after applyObservableAsync.
                            bindRedPacket(message,holder,"","",sender,body,themeList);
                            Log.i("MessageListAdapter","wealeder load new theme  success");
                        }

                        @Override
                        protected void onHandleSuccess(ApiResponse data) {
                            onThemeLoaded((RedPackageTheme) data);
                        }
                    });
        }else {
            bindRedPacket(message,holder,"","",sender,body,themeDataList);
        }
    }

    private ArticleViewHolder createArticleHolder(View view, int type) {
        ArticleViewHolder holder = new ArticleViewHolder(view,type);
        holder.icon = view.findViewById(ResourceIds.iv_single_article_img);
        holder.titleText = view.findViewById(ResourceIds.tv_single_title);
        holder.sizeText = view.findViewById(ResourceIds.tv_view_all);
        holder.subtitleText = view.findViewById(ResourceIds.tv_single_abstract);
        // divider holds the whole item view.
        holder.divider = view;
        view.setTag(holder);
        return holder;
    }

    // Fills the quoted-message header of a reply and wires its listeners
    private void bindReferenceQuote(BaseMessageHolder holder, ChatMessage msg) {

        // Stays null unless the quoted type has a handler. It is attached to the header only
        // outside select mode.
        MessageClickListener clickListener = null;
        // Only audio quotes set a start drawable. Clearing it first keeps a recycled view from
        // showing a stale audio icon.
        holder.bodyText.setCompoundDrawablesRelative(null, null, null, null);

        if (msg.getAttachment() != null) {
            String refUid = msg.getAttachment().getRefUid();
            String refSrc = msg.getAttachment().getRefSrc();
            String refContent = msg.getAttachment().getRefBody();
            String refType = msg.getAttachment().getRefMsgType();
            boolean isCannotDownload = !canShowAttachment(msg);

            // The header is shown only when the quoted id, source and content are all non-empty;
            // otherwise it is hidden.
            if (!TextUtils.isEmpty(refUid) && !TextUtils.isEmpty(refSrc) && !TextUtils.isEmpty(refContent)) {
                Attachment refAttachment = null;
                holder.contentView2.setVisibility(View.VISIBLE);

                // For text quotes refContent is the quoted text itself. For every other type it is
                // a serialized attachment.
                if (!"text".equals(refType)) {
                    refAttachment = Attachment.loads(refContent);
                }

                // A reply whose attachment cannot be shown always displays the recalled text,
                // whatever the quoted type.
                if (isCannotDownload) {
                    holder.imageView.setVisibility(View.GONE);
                    holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.lng_replay_quoted_recalled));
                } else if (refAttachment != null) {
                    if ("video".equals(refType) || "image".equals(refType)) {
                        holder.imageView.setVisibility(View.VISIBLE);
                        // Video quotes use cardClickListener2 and image quotes use
                        // imageClickListener.
                        clickListener = "video".equals(refType) ? cardClickListener2 : imageClickListener;

                        // When DLP does not allow showing the source, a fixed icon and the DLP
                        // notice replace the thumbnail and caption.
                        if (!DLPManager.showDLPSourceByAttachment(refAttachment.getDLPInfo())) {
                            GlideImageManager.getInstance().displayResourceImage(holder.imageView, DrawableResources2.ic_dlp_message);
                            holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.dlp_message));
                        } else {
                            AkeyChatUtils.loadChatMessageBitmap(msg, holder.imageView, getPlaceholderBitmap(), true, true, null);
                            if ("video".equals(refType)) {
                                holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.ref_get_a_video));
                            } else if ("image".equals(refType)) {
                                holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.ref_get_a_picture));
                            }
                        }

                    } else if ("audio".equals(refType) || "file".equals(refType)) {
                        if ("audio".equals(refType)) {
                            holder.imageView.setVisibility(View.GONE);
                            Drawable drawable = getLeftAnimationDrawable();
                            holder.bodyText.setCompoundDrawablesRelative(drawable, null, null, null);
                            // The result reads as the audio duration, a space, then the localized
                            // label.
                            holder.bodyText.setText(String.format("%s %s", TimeUtils.getAudioDur(refAttachment.getAudioLength()), ResourceUtils.getString(context, StringResourceIds.lng_replay_quoted_audio)));
                            clickListener = audioClickListener;
                        } else if ("file".equals(refType)) {
                            holder.imageView.setVisibility(View.VISIBLE);
                            clickListener = fileClickListener2;
                            if (!DLPManager.showDLPSourceByAttachment(refAttachment.getDLPInfo())) {
                                GlideImageManager.getInstance().displayResourceImage(holder.imageView, DrawableResources2.ic_dlp_message);
                                holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.dlp_message));
                            } else {
                                holder.bodyText.setText(refAttachment.getFilename());
                                GlideImageManager.getInstance().refreshFileIcon(msg, holder.imageView, true);
                            }
                        }
                    }
                } else {
                    // Reached for text quotes, or when the attachment could not be parsed. A
                    // quoted type not listed below leaves bodyText with whatever the view last
                    // showed.
                    holder.imageView.setVisibility(View.GONE);
                    if ("card".equals(refType)) {
                        holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.ref_get_a_card));
                    } else if ("muc_vote".equals(refType)) {
                        holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.ref_get_a_vote));
                    } else if ("text".equals(refType)) {
                        clickListener = avatarTouchListener;
                        // The text is passed through the expression converter so emoji codes
                        // render as images.
                        SpannableString str = FaceConversionUtil.getExpressionString(context, refContent, 40);
                        holder.bodyText.setText(str);
                    } else if ("redpocket".equals(refType)) {
                        holder.bodyText.setText(ResourceUtils.getString(context, StringResourceIds.ref_get_red_packet));
                    }
                }

                // The quoted sender's name depends on the chat type. If no name is found, dateText
                // keeps its previous content.
                if ("single".equals(msg.getChatType())) {
                    String username = AppConfigManager.getInstance().getUsername();
                    Log.debug("MessageListAdapter", "jdoe is " + username + ",ref " + refSrc);

                    User user;
                    // A quote of one's own message resolves to the current user; any other source
                    // is looked up among contacts.
                    if (username.equals(UserManager.getInstance().getUserNameByJid(refSrc))) {
                        user = UserManager.getInstance().getUserMe();
                    } else {
                        user = UserManager.getInstance().getUserIncontacters(refSrc);
                    }
                    if (user != null) {
                        holder.dateText.setText(user.getDisplayName());
                    } else {
                        Log.debug("MessageListAdapter", "jdoe is null," + refSrc);
                    }
                } else if("group".equals(msg.getChatType())){
                    GroupUser user;
                    // In a group only a current member's display name is shown.
                    if (group.getMemberByJID(refSrc) != null) {
                        user = group.getMemberByJID(refSrc);
                        if (user != null) {
                            holder.dateText.setText(user.getDisplayName());
                        }
                    }
                }else if ("feedback".equals(msg.getChatType())){
                    String username = AppConfigManager.getInstance().getUsername();
                    Log.debug("MessageListAdapter", "jdoe is " + username + ",ref " + refSrc);
                    User user;
                    String name = "";
                    if (username.equals(UserManager.getInstance().getUserNameByJid(refSrc))) {
                        user = UserManager.getInstance().getUserMe();
                    } else {
                        // Only sources starting with "operator" resolve to the feedback user.
                        // Otherwise the nickname comes from the feedback session keyed by
                        // getFeedBackWithByJid(refSrc).
                        if (refSrc.startsWith("operator")){
                            user = UserManager.getInstance().loadFeedBackUser();
                        }else {
                            user = null;
                        }

                    }
                    if (user != null) {
                        name = user.getDisplayName();
                    } else {
                        AKSessionBean sessionBean = SessionManager.getInstance().getFeedbackSessionMap().get(UserManager.getFeedBackWithByJid(refSrc));
                        if (sessionBean!=null && sessionBean.getFeedbackSession() != null) {
                            name = sessionBean.getFeedbackSession().getNickName();
                        }
                    }
                    // Nothing is set only when there is no user and no session nickname. A found
                    // user with an empty display name still sets empty text.
                    if (user == null && TextUtils.isEmpty(name)) {
                        Log.debug("MessageListAdapter", "jdoe is null," + refSrc);
                    } else {
                        holder.dateText.setText(name);
                    }

                } else {
                    Log.w("MessageListAdapter", "other chat type:" + msg.getChatType());
                }
            } else {
                holder.contentView2.setVisibility(View.GONE);
            }
        } else {
            holder.contentView2.setVisibility(View.GONE);
        }


        // In select mode a tap anywhere on the content goes to the select listener, with the
        // message as the tag. The select icon reflects whether the message is already selected.
        if (isSelectMode()) {
            holder.contentView2.setOnLongClickListener(null);
            holder.contentView2.setLongClickable(false);
            holder.contentView.setOnClickListener(selectClickListener);
            holder.contentView.setTag(msg);
            updateSelectIcon(holder, isSelected(msg));
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {

            // Selection visuals are reset on every non-select bind because the holder may come
            // from select mode.
            holder.selectIcon.setVisibility(View.GONE);
            holder.rootLayout.setSelected(false);

            if (longClickListener != null) {
                holder.contentView2.setTag(msg);
                holder.contentView2.setOnLongClickListener(longClickListener);
            }
            // The content area is made non-clickable, so outside select mode only the quote header
            // reacts to taps.
            holder.contentView.setOnClickListener(null);
            holder.contentView.setClickable(false);
            if (clickListener != null) {
                try {
                    holder.contentView2.setOnClickListener(clickListener);
                } catch (Exception e) {
                }
            }
        }
    }

    private RedPacketViewHolder createRedPacketHolder(View view,int type){
        RedPacketViewHolder redPacketViewHolder = new RedPacketViewHolder(view,type);
        redPacketViewHolder.statusIcon = (ImageView)view.findViewById(ResourceIds.iv_icon);
        redPacketViewHolder.progressIcon = (ImageView)view.findViewById(ResourceIds.iv_receive_red_package_bg);
        redPacketViewHolder.warnIcon = (ImageView)view.findViewById(ResourceIds.iv_receive_red_package_foreground);
        redPacketViewHolder.titleText = (TextView)view.findViewById(ResourceIds.tv_red_package_title);

        // The reply header fields are bound here so bindReferenceQuote can also fill quotes on
        // red-packet messages.
        redPacketViewHolder.contentView2 = view.findViewById(ResourceIds.ref_head);
        redPacketViewHolder.imageView = (ImageView)view.findViewById(ResourceIds.reply_pic);
        redPacketViewHolder.dateText = (TextView)view.findViewById(ResourceIds.reply_name);
        redPacketViewHolder.bodyText = (TextView)view.findViewById(ResourceIds.et_expandable_text);
        redPacketViewHolder.statusIcon = (ImageView)view.findViewById(ResourceIds.iv_icon);
        redPacketViewHolder.timeText = (TextView)view.findViewById(ResourceIds.receipts_txt);
        redPacketViewHolder.avatarImage = (ImageView)view.findViewById(ResourceIds.sent_failed_img);
        redPacketViewHolder.leftIcon = (ImageView)view.findViewById(ResourceIds.sending_progress_img);
        redPacketViewHolder.rightIcon = (ImageView)view.findViewById(ResourceIds.security_img);
        redPacketViewHolder.itemView = view.findViewById(ResourceIds.ll_red_package);
        redPacketViewHolder.contentText = (TextView)view.findViewById(ResourceIds.msg_nickname);
        redPacketViewHolder.contentLayout = (RelativeLayout)view.findViewById(ResourceIds.rl_white_bg);
        view.setTag(redPacketViewHolder);
        return redPacketViewHolder;
    }

}
