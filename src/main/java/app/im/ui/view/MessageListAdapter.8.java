package app.im.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.im.DimenIds;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.Group;
import ak.im.module.Role;
import ak.im.module.User;
import ak.im.modules.dlp.DLPManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.RoleManager;
import im.utils.Log;
import im.utils.ResourceUtils;
import app.ui.callback.MessageClickListener;
import app.event.AttachSendProgressEvent;
import java.util.List;

/**
 * Adapter for the chat message list. It holds the click listeners and the message items, plus the
 * chat type and group that displayUserAvatar uses to decide how avatars are shown. Views are
 * recycled, so every bind step below must reset whatever an earlier bind may have set.
 */
public class MessageListAdapter extends RecyclerView.Adapter {
    private MessageClickListener otherAvatarClickListener = null;
    private MessageClickListener selfAvatarClickListener = null;
    private MessageClickListener imageClickListener = null;
    private MessageClickListener fileClickListener = null;
    private MessageClickListener cardClickListener = null;
    private MessageClickListener linkClickListener = null;
    private List<ChatMessageItem> messages;
    private Context context;
    private String chatType;
    private Group group;
    private int lastPosition;
    private RecyclerView recyclerView;

    /**
     * Holder for text and emoji messages, with the translation and translation-error views. Its
     * fields are filled only by createTranslatableTextHolder; any field whose id is missing from
     * the inflated layout stays null.
     */
    class EmojiMessageHolder extends BaseMessageHolder {

        private View translateLayout;
        private TextView translateText;
        private TextView translateRetryText;
        private View translateErrorLayout;
        private TextView translateErrorText;
        private ImageView avatarImage;
        private TextView nicknameText;
        private EmojiconTextView contentText;
        private ImageView securityImage;
        private TextView bottomTimeText;
        private ImageView securityImageBottom;
        private TextView rightTimeText;
        private ImageView attenImage;
        private ImageView mimeTypeImage;
        private RelativeLayout contentLayout;
        private ImageView waitingImage;

        public EmojiMessageHolder(View itemView, int index) {
            super(itemView, index);
        }
    }
    /**
     * Holder for received images, filled by createLeftImageHolder and laid out by
     * bindLeftImageHolder.
     */
    class ImageHolder extends BaseMessageHolder {

        private View imageBgLayout;
        private TextView nicknameText;
        private ImageView avatarImage;
        private ImageView thumbImage;
        private ImageView securityImage;
        private TextView timeText;
        private LinearLayout timeLayout;
        private RelativeLayout imageRootLayout;
        private ImageView attenImage;
        private TextView readStatusText;

        public ImageHolder(View itemView, int index) {
            super(itemView, index);
        }
    }
    class ReviewMessageHolder extends BaseMessageHolder{

        private ImageView avatarImage;
        private TextView nickNameText;
        private ImageView securityImage;
        private TextView timestampText;
        private TextView reviewSubjectText;
        private TextView opOneText;
        private TextView opTwoText;
        private ImageView attenImage;
        private View reviewView;

        public ReviewMessageHolder(View itemView, int index) {
            super(itemView, index);
        }
    }
    class ArticleViewHolder3 extends BaseMessageHolder
    {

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

        public ArticleViewHolder3(View itemView, int index) {
            super(itemView, index);
        }
    }
    class SingleArticleHolder2 extends BaseMessageHolder
    {

        private ImageView avatarImage;
        private TextView nickNameText;
        private ImageView securityImage;
        private ImageView articleImage;
        private TextView timestampText;
        private TextView titleText;
        private TextView appNameText;
        private ImageView appLogo;
        private TextView abstractText;
        private ImageView attenImage;
        private View articleLayout;

        public SingleArticleHolder2(View itemView, int index) {
            super(itemView, index);
        }
    }
    /**
     * Extends BaseChatHolder rather than BaseMessageHolder so it inherits fileState, progressBar
     * and progressText, which updateSendProgress drives.
     */
    class FileMessageHolder extends BaseChatHolder {

        private ImageView attenImage;
        private ImageView fileStateIcon;
        private TextView fileDescText;
        private ImageView fileIconBadge;
        private TextView fileTitleText;
        private ImageView arrowIcon;
        private View dividerView;
        private View fileCheckView;
        private View bottomView;
        private View deleteLayout;
        private View footerView;
        private ImageView avatarImage;
        private ImageView fileIcon;
        private TextView fileNameText;
        private LinearLayout bubbleLayout;
        private TextView fileSizeText;
        private TextView fileTimeText;
        private ImageView securityImage;

        private FileMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * Detaches all interaction from a row. On Android, setOnClickListener and
     * setOnLongClickListener make a view clickable or long-clickable even when given null. So each
     * setClickable(false) or setLongClickable(false) must come after its listener call, or the
     * view stays clickable. None of the three views may be null.
     */
    private void disableClicks(View messageView,View userAvatar,View accessoryThumb){
        accessoryThumb.setOnClickListener(null);
        accessoryThumb.setOnTouchListener(null);
        accessoryThumb.setClickable(false);
        messageView.setOnTouchListener(null);
        messageView.setOnClickListener(null);
        messageView.setClickable(false);
        messageView.setOnLongClickListener(null);
        messageView.setLongClickable(false);
        userAvatar.setOnClickListener(null);
        userAvatar.setOnTouchListener(null);
        userAvatar.setClickable(false);
    }

    /**
     * Looks up the child views once per inflated view. It stores the holder as the view's tag so
     * it can be fetched back from the view.
     */
    private ImageHolder createLeftImageHolder(View view,int viewType){
        ImageHolder messageViewHolder = new ImageHolder(view,viewType);
        messageViewHolder.refHeadView = view.findViewById(ResourceIds.ref_head);
        messageViewHolder.replyPicImage = (ImageView) view.findViewById(ResourceIds.reply_pic);
        messageViewHolder.replyNameText = (TextView) view.findViewById(ResourceIds.reply_name);
        messageViewHolder.replyContentText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
        messageViewHolder.imageBgLayout = view.findViewById(ResourceIds.layout_left_image_bg);
        messageViewHolder.nicknameText = (TextView) view.findViewById(ResourceIds.msg_nickname_image);
        messageViewHolder.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        messageViewHolder.thumbImage = (ImageView) view.findViewById(ResourceIds.iv_left_image_thumb);
        messageViewHolder.securityImage = (ImageView) view.findViewById(ResourceIds.security_img);
        messageViewHolder.timeText = (TextView) view.findViewById(ResourceIds.btn_left_time);
        messageViewHolder.attenImage = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        messageViewHolder.timeLayout = (LinearLayout) view.findViewById(ResourceIds.ll_msg_time);
        messageViewHolder.imageRootLayout = (RelativeLayout) view.findViewById(ResourceIds.rl_img_root);
        messageViewHolder.readStatusText = (TextView) view.findViewById(ResourceIds.only_read_status);
        view.setTag(messageViewHolder);
        return messageViewHolder;
    }

    /**
     * hasRef is read from the reply header's current visibility, so that visibility must already
     * be set for this message before this runs. The bubble is treated as reply-style when either a
     * reply header is shown or the image is below the minimum size.
     */
    private void bindLeftImageHolder(ImageHolder messageViewHolder, int[] imgSize, ChatMessage msg) {
        ImageView iv =  messageViewHolder.thumbImage;
        View refHead = messageViewHolder.refHeadView;
        View userAvatar = messageViewHolder.imageBgLayout;
        RelativeLayout thiRl = messageViewHolder.imageRootLayout;
        LinearLayout layoutShowTime = messageViewHolder.timeLayout;
        boolean hasRef = refHead.getVisibility() == View.VISIBLE;
        boolean isOriginSize = isImageBelowMinSize(msg);
        Log.i("lwxpng","isSmall is "+isOriginSize);
        layoutBubble(refHead, userAvatar, thiRl, iv,
                layoutShowTime, imgSize, hasRef | isOriginSize, false, isOriginSize);
    }

    /**
     * Returns -1 when no layout manager is attached. findFirstVisibleItemPosition also yields -1
     * (NO_POSITION) for an empty list, so callers see -1 in both cases. The cast requires a
     * LinearLayoutManager or a subclass, and recyclerView must already be set.
     */
    private int getFirstVisiblePosition(){
        LinearLayoutManager linearLayoutManager=(LinearLayoutManager)recyclerView.getLayoutManager();
        if(null!=linearLayoutManager) {
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            return firstVisibleItemPosition;
        }
        return -1;
    }
    /**
     * Same contract as getFirstVisiblePosition: -1 means no layout manager or nothing visible.
     */
    private int getLastVisiblePosition(){
        LinearLayoutManager linearLayoutManager=(LinearLayoutManager)recyclerView.getLayoutManager();
        if(null!=linearLayoutManager) {
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            return lastVisibleItemPosition;
        }
        return -1;
    }



    private ArticleViewHolder3 createArticleHolder3(View view, int viewType){
        ArticleViewHolder3 messageViewHolder = new ArticleViewHolder3(view,viewType);
        messageViewHolder.refHeadView = view.findViewById(ResourceIds.ref_head);
        messageViewHolder.replyPicImage = (ImageView) view.findViewById(ResourceIds.reply_pic);
        messageViewHolder.replyNameText = (TextView) view.findViewById(ResourceIds.reply_name);
        messageViewHolder.replyContentText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
        messageViewHolder.icon = (ImageView) view.findViewById(ResourceIds.iv_icon);
        messageViewHolder.nicknameText = (TextView) view.findViewById(ResourceIds.msg_nickname_txt);
        messageViewHolder.titleText = (TextView) view.findViewById(ResourceIds.article_title);
        messageViewHolder.descText = (TextView) view.findViewById(ResourceIds.article_desc);
        messageViewHolder.articleImage = (ImageView) view.findViewById(ResourceIds.article_img);
        messageViewHolder.attenImage = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        messageViewHolder.fromText = (TextView) view.findViewById(ResourceIds.article_from);
        messageViewHolder.urlText = (TextView) view.findViewById(ResourceIds.article_url);
        messageViewHolder.securityImage = (ImageView) view.findViewById(ResourceIds.security_img);
        messageViewHolder.timestampText = (TextView) view.findViewById(ResourceIds.timestamp_txt);
        messageViewHolder.articleView = view.findViewById(ResourceIds.article_view);
        view.setTag(messageViewHolder);
        return messageViewHolder;
    }


    /**
     * Both branches set the background, the left padding and the corner type. A recycled row
     * therefore never keeps the style from a previous message. With a reply header, the header
     * takes its width from imgSize, and the bubble gets the white background, the receive padding
     * and corner type 1. Without one, it gets no background, zero left padding and corner type 2.
     */
    private void applyLeftBubble(View refHead, View userAvatar, ImageView accessoryThumb, int[] imgSize) {
        if (refHead.getVisibility() == View.VISIBLE) {
            setViewWidthFromSize(refHead, imgSize);
            userAvatar.setBackgroundResource(DrawableResources2.message_left_white_bg);
            userAvatar.setPadding(context.getResources().getDimensionPixelOffset(DimenIds.recv_bubble_padding_left2), userAvatar.getPaddingTop(), userAvatar.getPaddingRight(), userAvatar.getPaddingBottom());
            if (accessoryThumb instanceof RoundImageView) {
                ((RoundImageView) accessoryThumb).setMCornerType(1);
            }

        } else {
            // Color 0 is fully transparent, and it replaces any drawable set by the reply branch.
            userAvatar.setBackgroundColor(0);
            userAvatar.setPadding(0, userAvatar.getPaddingTop(), userAvatar.getPaddingRight(), userAvatar.getPaddingBottom());

            if (accessoryThumb instanceof RoundImageView) {
                ((RoundImageView) accessoryThumb).setMCornerType(2);
            }
        }

    }
    private ReviewMessageHolder createReviewHolder2(View view,int type){
        ReviewMessageHolder messageViewHolder =  new ReviewMessageHolder(view,type);
        messageViewHolder.refHeadView = view.findViewById(ResourceIds.ref_head);
        messageViewHolder.replyPicImage = (ImageView) view.findViewById(ResourceIds.reply_pic);
        messageViewHolder.replyNameText = (TextView) view.findViewById(ResourceIds.reply_name);
        messageViewHolder.replyContentText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
        messageViewHolder.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        messageViewHolder.securityImage = (ImageView) view.findViewById(ResourceIds.security_img);
        messageViewHolder.attenImage = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        messageViewHolder.nickNameText = (TextView) view.findViewById(ResourceIds.msg_nickname_txt);
        messageViewHolder.reviewSubjectText = (TextView) view.findViewById(ResourceIds.tv_review_subject);
        messageViewHolder.opOneText = (TextView) view.findViewById(ResourceIds.tv_review_op1);
        messageViewHolder.opTwoText = (TextView) view.findViewById(ResourceIds.tv_review_op2);
        messageViewHolder.timestampText = (TextView) view.findViewById(ResourceIds.timestamp_txt);
        messageViewHolder.reviewView = view.findViewById(ResourceIds.review_view);
        view.setTag(messageViewHolder);
        return messageViewHolder;
    }
    /**
     * Does nothing for a null holder or a holder without a select icon. A missing icon is logged
     * so the layout can be traced.
     */
    private void updateSelectIcon(MessageViewHolder mvh, boolean b) {
        if(null == mvh){
            return;
        }
        ImageView selectIcon = mvh.selectIcon;
        if(null == selectIcon){
            Log.w("MessageListAdapter","mvh select icon is null:"+mvh);
            return;
        }
        if(b){
            selectIcon.setImageResource(DrawableResources2.ic_user_selected);
        }else{
            selectIcon.setImageResource(DrawableResources2.ic_user_unselect);
        }
    }

    /**
     * Linear scan that returns the first item whose ChatMessage has this unique id. Items whose
     * value is not a ChatMessage are skipped. Returns null for a null or empty list, a null key,
     * or no match.
     */
    private ChatMessageItem findChatMessageItem(String key){
        if(null == messages || messages.isEmpty() ||null == key)return null;
        for(ChatMessageItem cmi:messages){
            if(cmi.getValue() instanceof ChatMessage){
                if(key.equals(((ChatMessage) cmi.getValue()).getUniqueId()))
                    return cmi;
            }
        }
        Log.w("MessageListAdapter","not found:"+key);
        return null;
    }
    private SingleArticleHolder2 createSingleArticleHolder2(View view,int type){
        SingleArticleHolder2 messageViewHolder = new SingleArticleHolder2(view,type);
        messageViewHolder.refHeadView = view.findViewById(ResourceIds.ref_head);
        messageViewHolder.replyPicImage = (ImageView) view.findViewById(ResourceIds.reply_pic);
        messageViewHolder.replyNameText = (TextView) view.findViewById(ResourceIds.reply_name);
        messageViewHolder.replyContentText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
        messageViewHolder.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        messageViewHolder.securityImage = (ImageView) view.findViewById(ResourceIds.security_img);
        messageViewHolder.attenImage = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        messageViewHolder.articleImage = (ImageView) view.findViewById(ResourceIds.iv_single_article_img);
        messageViewHolder.nickNameText = (TextView) view.findViewById(ResourceIds.msg_nickname_txt);
        messageViewHolder.titleText = (TextView) view.findViewById(ResourceIds.tv_title);
        messageViewHolder.abstractText = (TextView) view.findViewById(ResourceIds.tv_abstract);
        messageViewHolder.timestampText = (TextView) view.findViewById(ResourceIds.timestamp_txt);
        messageViewHolder.appNameText = (TextView) view.findViewById(ResourceIds.tv_app_name);
        messageViewHolder.appLogo = (ImageView) view.findViewById(ResourceIds.iv_app_logo);
        messageViewHolder.articleLayout = view.findViewById(ResourceIds.single_article_layout);
        view.setTag(messageViewHolder);
        return messageViewHolder;
    }

    /**
     * Sent-bubble style when a background is wanted: corner type 1, green background, send right
     * padding and send top margin. applyRightPlainBubble sets the same four properties, so either
     * one fully overrides the other on a recycled row. The margin is only changed when the parent
     * is a LinearLayout.
     */
    private void applyRightBubble(ImageView userAvatar, View refHead, int[] imgSize, View refLayout,
                                  boolean hasRef) {
        if (userAvatar instanceof RoundImageView) {
            ((RoundImageView) userAvatar).setMCornerType(1);
        }
        refHead.setPadding(refHead.getPaddingLeft(), refHead.getPaddingTop(),
                context.getResources().getDimensionPixelOffset(DimenIds.send_bubble_padding_right2), refHead.getPaddingBottom());
        refHead.setBackgroundResource(DrawableResources2.message_right_green_bg);
        ViewGroup.LayoutParams params = refHead.getLayoutParams();
        if(params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).topMargin = context.getResources().getDimensionPixelOffset(DimenIds.send_bubble_margin_top);
        }
        applyTimeLayoutRules(refLayout, imgSize, true, userAvatar, hasRef, true);

    }

    // Falls back to gravity TOP (48) unless the DLP source file is to be shown.
    private int getDlpLayoutType(int rightImage, ChatMessage msg) {
        if (DLPManager.showDLPSourceFile(msg)) {
            return rightImage;
        }
        return 48;
    }
    /**
     * Payload for a partial rebind of upload or encryption progress. Only exactly 100 counts as
     * finished; any other value, including values over 100, is shown as in progress.
     */
    private static class ProgressPayload{
        int progress;
        String type;
    }
    /**
     * Stores the holder as the view's tag, like the other create methods.
     */
    private TimeNameHolder createTimeNameHolder(View convertView,int index){
        TimeNameHolder timeNameHolder = new TimeNameHolder(convertView,index);
        timeNameHolder.timeText = (TextView)convertView.findViewById(ResourceIds.time);
        timeNameHolder.nameText = (TextView)convertView.findViewById(ResourceIds.name);
        convertView.setTag(timeNameHolder);
        return timeNameHolder;
    }
    /**
     * Counterpart of applyRightBubble with no bubble background: corner type 3, zero right
     * padding, no background and the second top-margin dimension. The only other difference is the
     * third flag passed to applyTimeLayoutRules.
     */
    private void applyRightPlainBubble(ImageView userAvatar, View refHead, int[] imgSize, View refLayout,
                                  boolean hasRef) {
        if (userAvatar instanceof RoundImageView) {
            ((RoundImageView) userAvatar).setMCornerType(3);
        }
        refHead.setPadding(refHead.getPaddingLeft(), refHead.getPaddingTop(),
                0, refHead.getPaddingBottom());
        // Resource 0 clears the background drawable.
        refHead.setBackgroundResource(0);
        ViewGroup.LayoutParams params = refHead.getLayoutParams();
        if(params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).topMargin = context.getResources().getDimensionPixelOffset(DimenIds.send_bubble_margin_top2);
        }
        applyTimeLayoutRules(refLayout, imgSize, false, userAvatar, hasRef, true);

    }

    private EmojiMessageHolder createTranslatableTextHolder(View view,int index){
        EmojiMessageHolder messageViewHolder = new EmojiMessageHolder(view,index);
        messageViewHolder.refHeadView = view.findViewById(ResourceIds.ref_head);
        messageViewHolder.replyPicImage = (ImageView) view.findViewById(ResourceIds.reply_pic);
        messageViewHolder.replyNameText = (TextView) view.findViewById(ResourceIds.reply_name);
        messageViewHolder.replyContentText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
        messageViewHolder.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        messageViewHolder.nicknameText = (TextView) view.findViewById(ResourceIds.msg_nickname_txt);
        messageViewHolder.contentText = (EmojiconTextView) view.findViewById(ResourceIds.btn_left_text);
        messageViewHolder.bottomTimeText = (TextView) view.findViewById(ResourceIds.btn_left_time_bottom);
        messageViewHolder.rightTimeText =  (TextView) view.findViewById(ResourceIds.btn_left_time_right);
        messageViewHolder.securityImage = (ImageView) view.findViewById(ResourceIds.security_img);
        messageViewHolder.securityImageBottom = (ImageView) view.findViewById(ResourceIds.security_img_bottom);
        messageViewHolder.attenImage = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        messageViewHolder.mimeTypeImage = (ImageView) view.findViewById(ResourceIds.mimoTypeIV);
        messageViewHolder.contentLayout = (RelativeLayout) view.findViewById(ResourceIds.btn_left_text_long_click_id);
        messageViewHolder.waitingImage = (ImageView) view.findViewById(ResourceIds.waiting_img);  //等待动画
        messageViewHolder.translateText = (TextView) view.findViewById(ResourceIds.content_translate_txt);
        messageViewHolder.translateLayout = view.findViewById(ResourceIds.content_translate_layout);
        messageViewHolder.translateRetryText = (TextView) view.findViewById(ResourceIds.translate_retry);
        messageViewHolder.translateErrorText = (TextView) view.findViewById(ResourceIds.content_translate_error_txt);
        messageViewHolder.translateErrorLayout = view.findViewById(ResourceIds.content_translate_error_layout);

        view.setTag(messageViewHolder);
        return messageViewHolder;
    }

    /**
     * Partial update that touches only the progress views. The payload must be a ProgressPayload,
     * or the cast throws. Image and media holders react only to upload progress. File holders
     * react to both upload and encrypt progress. Any other holder type is left unchanged.
     */
    private void updateSendProgress(Object payload, MessageViewHolder holder) {
        ProgressPayload progressPayload = (ProgressPayload) payload;
        if (holder instanceof ImageMessageHolder) {
            if (!AttachSendProgressEvent.TYPE_UPLOAD.equals(progressPayload.type)) {
                return;
            }
            // When finished, this restores the label and full opacity. Without it, a recycled or
            // finished row would stay dimmed with a stale percentage.
            if (progressPayload.progress == 100) {
                ImageMessageHolder imageHolder = (ImageMessageHolder) holder;
                imageHolder.progressText.setVisibility(View.GONE);
                imageHolder.thumbImage.setAlpha(1.0F);
            } else {
                ImageMessageHolder imageHolder = (ImageMessageHolder) holder;
                imageHolder.progressText.setVisibility(View.VISIBLE);
                // Dims the thumbnail while the upload runs; the 100 branch resets it to 1.0.
                imageHolder.thumbImage.setAlpha(0.2F);
                // The label comes from the default_percent string resource with the integer
                // progress as its argument.
                imageHolder.progressText.setText(ResourceUtils.getString(context, StringResourceIds.default_percent, Integer.valueOf(progressPayload.progress)));
            }
        } else if (holder instanceof MediaMessageHolder) {
            if (!AttachSendProgressEvent.TYPE_UPLOAD.equals(progressPayload.type)) {
                return;
            }
            if (progressPayload.progress == 100) {
                ((MediaMessageHolder) holder).progressText.setVisibility(View.GONE);
            } else {
                MediaMessageHolder mediaHolder = (MediaMessageHolder) holder;
                mediaHolder.progressText.setVisibility(View.VISIBLE);
                mediaHolder.progressText.setText(ResourceUtils.getString(context, StringResourceIds.default_percent, Integer.valueOf(progressPayload.progress)));
            }
        } else if (holder instanceof FileMessageHolder) {
            // stateText stays empty for a type that is neither upload nor encrypt, so the state
            // label is cleared in that case.
            int progress = progressPayload.progress;
            String stateText = "";
            if (progress == 100) {
                BaseChatHolder chatHolder = (FileMessageHolder) holder;
                chatHolder.progressBar.setVisibility(View.GONE);
                chatHolder.progressText.setVisibility(View.GONE);
                if (AttachSendProgressEvent.TYPE_UPLOAD.equals(progressPayload.type)) {
                    stateText = ResourceUtils.getString(context, StringResourceIds.upload_finish_wait_send);
                } else if (AttachSendProgressEvent.TYPE_ENCRYPT.equals(progressPayload.type)) {
                    stateText = ResourceUtils.getString(context, StringResourceIds.encrypt_finish_wait_upload);
                }
                // In the finished branch, fileState only gets new text. It keeps whatever
                // visibility the in-progress branch gave it.
                chatHolder.fileState.setText(stateText);
            } else {
                if (AttachSendProgressEvent.TYPE_UPLOAD.equals(progressPayload.type)) {
                    stateText = ResourceUtils.getString(context, StringResourceIds.uploading);
                } else if (AttachSendProgressEvent.TYPE_ENCRYPT.equals(progressPayload.type)) {
                    stateText = ResourceUtils.getString(context, StringResourceIds.encrypting);
                }
                BaseChatHolder chatHolder = (FileMessageHolder) holder;
                chatHolder.fileState.setVisibility(View.VISIBLE);
                chatHolder.fileState.setText(stateText);
                chatHolder.progressBar.setVisibility(View.VISIBLE);
                chatHolder.progressText.setVisibility(View.VISIBLE);
                // ProgressBar clamps values outside 0..max, so out-of-range progress does not
                // throw here. The text label still shows the raw number.
                chatHolder.progressBar.setProgress(progressPayload.progress);
                chatHolder.progressText.setText(ResourceUtils.getString(context, StringResourceIds.default_percent, Integer.valueOf(progressPayload.progress)));
            }
        }
    }

    /**
     * Sets a sender avatar, its role badge and its click handling. A null user returns without
     * touching the view. When hideAvatar is set, the avatar is made GONE and neither the user tag
     * nor any listener is set. Any exception is printed and swallowed, so one bad row does not
     * break the bind.
     */
    protected void displayUserAvatar(ImageView avatarView, User user, boolean hideAvatar, MessageViewHolder holder) {
        if (user == null) {
            Log.w("MessageListAdapter", "user is null some error happened");
            return;
        }
        try {
            if (hideAvatar) {
                avatarView.setVisibility(View.GONE);
                return;
            }
            Group currentGroup;
            // members who left the group are shown with the default icon
            if ("group".equals(chatType) && (currentGroup = group) != null && !currentGroup.isMemberInGroup(user.getName())) {
                GlideImageManager.getInstance().displayImage("", GlideImageManager.getInstance().getUserDefaultIcon(), avatarView);
                holder.identificationIcon.setVisibility(View.INVISIBLE);
                holder.userIdentification.setVisibility(View.INVISIBLE);
            } else {
                GlideImageManager.getInstance().displayUserAvatar(user, avatarView);
                String roleId = user.getUser_role_id();
                // The badge is shown only when the user has a role id, the role is found and
                // identification is open for that role. Every other path hides both badge views
                // with INVISIBLE, which keeps their layout space.
                if (!TextUtils.isEmpty(roleId)) {
                    Role role = RoleManager.getInstance().getRoleByIdFromDam(roleId);
                    if (role != null) {
                        if (RoleManager.getInstance().isOpenIdentification(role)) {
                            holder.identificationIcon.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(role.getHead_shot_name())) {
                                holder.userIdentification.setText(role.getHead_shot_name());
                                holder.userIdentification.setVisibility(View.VISIBLE);
                            }
                            // The badge icon is loaded only when the role has a head-shot URL. The
                            // name text is set only when the role has a head-shot name.
                            if (!TextUtils.isEmpty(role.getHead_shot_url())) {
                                holder.identificationIcon.setVisibility(View.VISIBLE);
                                GlideImageManager.getInstance().displayUserIdentification(role, holder.identificationIcon);
                            }
                        } else {
                            holder.identificationIcon.setVisibility(View.INVISIBLE);
                            holder.userIdentification.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.identificationIcon.setVisibility(View.INVISIBLE);
                        holder.userIdentification.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.identificationIcon.setVisibility(View.INVISIBLE);
                    holder.userIdentification.setVisibility(View.INVISIBLE);
                }
            }
            // Stores the user on the avatar view under User.userKeyHash, so a click listener can
            // read it back from the clicked view.
            avatarView.setTag(User.userKeyHash, user);
            // In select mode the avatar must not react, so both listeners and both clickable flags
            // are cleared. Each flag is cleared after its listener call for the reason noted at
            // disableClicks.
            if (isSelectMode()) {
                avatarView.setOnLongClickListener(null);
                avatarView.setOnClickListener(null);
                avatarView.setLongClickable(false);
                avatarView.setClickable(false);
            } else {
                // Another user's avatar gets the other-user listener and returns at once.
                // Comparing getUsername() to the user's name throws if the current username is
                // null; the catch below absorbs that.
                if (!AppConfigManager.getInstance().getUsername().equals(user.getName())) {
                    MessageClickListener listener = otherAvatarClickListener;
                    if (listener != null) {
                        avatarView.setOnClickListener(listener);
                        return;
                    }
                }
                // Only the current user's own avatar gets the self listener, and only when one is
                // set.
                if (AppConfigManager.getInstance().getUsername().equals(user.getName()) && selfAvatarClickListener != null) {
                    if (isSelectMode()) {
                        avatarView.setOnClickListener(null);
                    } else {
                        avatarView.setOnClickListener(selfAvatarClickListener);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holder for a time and name row, filled by createTimeNameHolder.
     */
    class TimeNameHolder extends SignInViewHolder {

        private TextView timeText;
        private TextView nameText;

        public TimeNameHolder(View itemView,int viewType) {
            super(itemView,viewType);
        }
    }

    /**
     * Holders that show attachment progress. The constructor is private, so every subclass must be
     * declared inside MessageListAdapter.
     */
    public abstract class BaseChatHolder extends BaseMessageHolder {

        public TextView fileState;
        public ProgressBar progressBar;
        protected TextView progressText;

        public TextView getmFilestate() {
            return fileState;
        }

        public TextView getmProgressTextView() {
            return progressText;
        }


        private BaseChatHolder(View view, int viewType) {
            super(view, viewType);
        }
    }
    /**
     * Holder for image messages. updateSendProgress uses its progressText and thumbImage.
     */
    class ImageMessageHolder extends BaseMessageHolder
    {
        private RelativeLayout footerLayout;
        private TextView captionText;
        private ImageView retryImage;
        private View bubbleView;
        private ImageView avatarImage;
        private TextView nicknameText;
        private ImageView thumbImage;
        private ImageView securityImage;
        private ImageView attenImage;
        private ImageView cancelImage;
        private TextView timeText;
        private TextView progressText;
        private ImageView errorImage;
        private LinearLayout contentLayout;

        private ImageMessageHolder(View view, int viewType) {
            super(view, viewType);
        }
    }
    /**
     * Holder for media messages. updateSendProgress uses only its progressText.
     */
    class MediaMessageHolder extends BaseMessageHolder
    {
        private TextView descText;
        private ImageView avatarImage;
        private View bubbleView;
        private ImageView thumbImage;
        private TextView nicknameText;
        private ImageView securityImage;
        private ImageView attenImage;
        private ImageView cancelImage;
        private TextView progressText;
        private ImageView errorImage;
        private TextView timeText;
        private ImageView stateImage;

        private MediaMessageHolder(View view, int viewType) {
            super(view, viewType);
        }
    }

}
