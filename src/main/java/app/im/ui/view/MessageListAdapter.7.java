package app.im.ui.view;

import app.im.ColorRes2;
import app.im.DimenIds;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.ChatMessage;
import ak.im.module.DownloadInfo;
import ak.im.module.Group;
import ak.im.module.TranslateConfigData;
import ak.im.module.User;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.BaseChatActivity;
import ak.im.ui.activity.IBaseActivity;
import im.utils.AutoSizeUtils2;
import im.utils.Log;
import im.utils.ResourceUtils;
import app.ui.callback.MessageClickListener;
import codec.StringHelper;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

/**
 * RecyclerView adapter for chat rows. It builds a holder for each message layout and binds
 * bubbles, download state, sign-in info and selection mode.
 */
public class MessageListAdapter extends RecyclerView.Adapter {
    private IBaseActivity chatActivity;
    private Context context;
    private MessageClickListener leftPopupTexts = null;
    private MessageClickListener imageClickListener2 = null;
    private MessageClickListener articleClickListener3 = null;
    private MessageClickListener articleClickListener = null;
    private View.OnLongClickListener longClickListener = null;
    private MessageClickListener callClickListener = null;

    private SparseArray articleLayouts;
    private SparseArray audioLayouts;
    private SparseArray burnLayouts;

    DisplayMode selectionState = new DisplayMode();
    private Group group;

    /**
     * Linkify calls this filter for every candidate match, and a false result from acceptLinkMatch
     * drops that match.
     */
    Linkify.MatchFilter linkFilter = (s, start, end) -> acceptLinkMatch(s, start, end);
    private final int bubbleMarginPx;

    public class FileHolder extends BaseChatHolder {
        public TextView fileNameText;
        public TextView fileSizeText;
        public ImageView fileIcon;
        private TextView timeText;

        public ImageView statusIcon;
        public LinearLayout contentLayout;
        private TextView avatarImage;

        public TextView contentText;
        public ImageView avatarImage2;

        public ImageView attachmentView;
        private View contentView5;
        private View downloadView;

        private View checkView;
        private View footerView;
        private View bottomLayoutView;
        private View attentionView;
        private ImageView attentionIcon;

        public FileHolder(View ctor, int ctorArg) {
            super(ctor, ctorArg);
        }
    }

    class AudioViewHolder extends BaseMessageHolder {
        private TextView nameText;
        private TextView durationText;
        private TextView durationText2;
        private ImageView avatarImage;
        private ImageView unreadIcon;

        private RelativeLayout audioLayout;
        private ImageView encryptIcon;

        private ImageView attentionIcon;

        public AudioViewHolder(View ctor, int ctorArg) {
            super(ctor, ctorArg);
        }
    }

    class BurnHolder extends MessageViewHolder {
        private TextView nameText;
        private TextView burnTitleText;
        private TextView burnTimeText;

        private ImageView avatarImage;
        private LinearLayout burnLayout;
        private ImageView encryptIcon;
        private ImageView burnIcon;

        private ImageView attentionIcon;

        public BurnHolder(View ctor, int ctorArg) {
            super(ctor, ctorArg);
        }
    }

    class CardHolder extends BaseMessageHolder {
        private TextView nameText;
        private TextView titleText;
        private TextView timestampText;
        private TextView cardIdText;
        private TextView cardTypeText;

        private View cardView;

        private ImageView avatarImage;

        private ImageView attentionIcon;
        private ImageView securityImage;
        private ImageView iconView;

        public CardHolder(View ctor, int ctorArg) {
            super(ctor, ctorArg);
        }
    }

    class ArticleViewHolder2 extends BaseMessageHolder {
        private TextView nameText;
        private TextView articleAbstractText;
        private TextView articleTitleText;

        private View articleLayout;
        private TextView timestampText;

        private ImageView mapIcon;
        private ImageView avatarImage;

        private ImageView attentionIcon;
        private ImageView securityImage;

        public ArticleViewHolder2(View ctor, int ctorArg) {
            super(ctor, ctorArg);
        }
    }

    class CallViewHolder extends BaseMessageHolder {
        private TextView nameText;
        private TextView callText;
        private TextView callTimeText;
        private ImageView callIcon;

        private View callLayout;

        private ImageView avatarImage;

        private ImageView securityImage;
        private ImageView unreadHintIcon;

        public CallViewHolder(View ctor, int ctorArg) {
            super(ctor, ctorArg);
        }
    }

    class MeetingHolder extends BaseMessageHolder {
        private TextView nameText;
        private TextView timeText;

        private RelativeLayout rightBurnLayout;

        private ImageView avatarImage;

        private ImageView attentionIcon;
        private ImageView burnIcon;
        private ImageView encryptIcon;
        private ImageView sentFailedIcon;

        private ImageView statusIcon;
        private TextView burnText;

        private MeetingHolder(View ctor, int ctorArg) {
            super(ctor, ctorArg);
        }
    }

    class BaseMessageHolder extends MessageViewHolder {
        protected TextView dateText;

        protected View contentView2;
        protected TextView bodyText;

        protected ImageView imageView;

        public BaseMessageHolder(View ctor, int ctorArg) {
            super(ctor, ctorArg);
        }
    }

    class SignInViewHolder extends BaseMessageHolder {
        TextView passMessageText;
        View selectView;
        View signRoot;

        ImageView iconView;
        TextView signTimesText;

        public SignInViewHolder(View ctor, int ctorArg) {
            super(ctor, ctorArg);
            selectView = ctor.findViewById(ResourceIds.iv_msg_select);
            // The selection marker is hidden as soon as the view is created; binding has to show
            // it again if needed.
            selectView.setVisibility(View.GONE);
            signRoot = ctor.findViewById(ResourceIds.sign_root);
            iconView = (ImageView) ctor.findViewById(ResourceIds.iv_icon);
            passMessageText = (TextView) ctor.findViewById(ResourceIds.passMessage);
            signTimesText = (TextView) ctor.findViewById(ResourceIds.signTimes);
        }
    }

    private ArticleViewHolder2 createArticleHolder2(final View rootView,int viewType){
        ArticleViewHolder2 oldViewHolder=new ArticleViewHolder2(rootView,viewType);
        oldViewHolder.contentView2= rootView.findViewById(ResourceIds.ref_head);
        oldViewHolder.imageView= (ImageView) rootView.findViewById(ResourceIds.reply_pic);
        oldViewHolder.dateText= (TextView) rootView.findViewById(ResourceIds.reply_name);
        oldViewHolder.bodyText= (TextView) rootView.findViewById(ResourceIds.et_expandable_text);
        oldViewHolder.avatarImage= (ImageView) rootView.findViewById(ResourceIds.iv_icon);
        oldViewHolder.securityImage = (ImageView) rootView.findViewById(ResourceIds.security_img);
        oldViewHolder.attentionIcon = (ImageView) rootView.findViewById(ResourceIds.atten_msg_img);
        oldViewHolder.mapIcon = (ImageView) rootView.findViewById(ResourceIds.iv_single_article_img);
        oldViewHolder.nameText= (TextView) rootView.findViewById(ResourceIds.msg_nickname_txt);
        oldViewHolder.articleTitleText= (TextView) rootView.findViewById(ResourceIds.tv_title);
        oldViewHolder.articleAbstractText= (TextView) rootView.findViewById(ResourceIds.tv_abstract);
        oldViewHolder.timestampText= (TextView) rootView.findViewById(ResourceIds.timestamp_txt);
        oldViewHolder.articleLayout= rootView.findViewById(ResourceIds.single_article_layout);
        // The holder is stored as the root view's tag so code holding only the view can get its
        // holder back.
        rootView.setTag(oldViewHolder);
        return oldViewHolder;
    }

    private void setAudioIcon(boolean isFromMe, AudioViewHolder oldViewHolder){
        if (isFromMe) {
            Drawable d = createLeftAudioAnimDrawable();
            // setCompoundDrawables draws with the drawable's existing bounds, so the helpers must
            // already have set them or nothing is drawn.
            oldViewHolder.durationText.setCompoundDrawables(d, null, null, null);
            // The cast assumes createLeftAudioAnimDrawable returns an AnimationDrawable; any other
            // drawable type throws ClassCastException here.
            AnimationDrawable acv = (AnimationDrawable) d;

            acv.start();

        } else {
            oldViewHolder.durationText.setCompoundDrawables(getLeftAnimationDrawable(), null, null, null);
        }
    }

    private AudioViewHolder createAudioHolder(final View rootView,int viewType){
        AudioViewHolder oldViewHolder=new AudioViewHolder(rootView,viewType);
        oldViewHolder.contentView2= rootView.findViewById(ResourceIds.ref_head);
        oldViewHolder.imageView= (ImageView) rootView.findViewById(ResourceIds.reply_pic);
        oldViewHolder.dateText= (TextView) rootView.findViewById(ResourceIds.reply_name);
        oldViewHolder.bodyText= (TextView) rootView.findViewById(ResourceIds.et_expandable_text);
        oldViewHolder.audioLayout = (RelativeLayout) rootView.findViewById(ResourceIds.rl_left_audio);
        oldViewHolder.nameText= (TextView) rootView.findViewById(ResourceIds.msg_nickname_audio);
        oldViewHolder.avatarImage= (ImageView) rootView.findViewById(ResourceIds.iv_icon);
        oldViewHolder.durationText= (TextView) rootView.findViewById(ResourceIds.btn_left_audio);
        oldViewHolder.encryptIcon= (ImageView) rootView.findViewById(ResourceIds.security_img);
        oldViewHolder.durationText2= (TextView) rootView.findViewById(ResourceIds.btn_left_time);
        oldViewHolder.attentionIcon = (ImageView) rootView.findViewById(ResourceIds.atten_msg_img);
        oldViewHolder.unreadIcon = (ImageView) rootView.findViewById(ResourceIds.unread_msg_img);
        rootView.setTag(oldViewHolder);
        return oldViewHolder;
    }

    private void setReplyIcon(boolean isFromMe, BaseMessageHolder oldViewHolder){
        if (isFromMe) {
            Drawable d = createLeftAudioAnimDrawable();

            oldViewHolder.bodyText.setCompoundDrawables(d, null, null, null);
            // As in setAudioIcon, this cast requires an AnimationDrawable, and only that branch
            // starts the animation.
            final AnimationDrawable aDraw = (AnimationDrawable) d;
            aDraw.start();
        } else {
            Drawable left = getLeftAnimationDrawable();
            oldViewHolder.bodyText.setCompoundDrawables(left, null, null, null);
        }
    }

    private BurnHolder createBurnHolder(final View rootView,int viewType){
        BurnHolder oldViewHolder=new BurnHolder(rootView,viewType);
        oldViewHolder.nameText= (TextView) rootView.findViewById(ResourceIds.msg_nickname_burn);
        oldViewHolder.avatarImage= (ImageView) rootView.findViewById(ResourceIds.iv_icon);
        oldViewHolder.burnIcon = (ImageView) rootView.findViewById(ResourceIds.btn_left_burn);
        oldViewHolder.burnTitleText = (TextView) rootView.findViewById(ResourceIds.left_burn_title);
        oldViewHolder.burnLayout= (LinearLayout) rootView.findViewById(ResourceIds.new_burn_left_view);
        oldViewHolder.encryptIcon= (ImageView) rootView.findViewById(ResourceIds.security_img);
        oldViewHolder.burnTimeText= (TextView) rootView.findViewById(ResourceIds.btn_left_time);
        oldViewHolder.attentionIcon = (ImageView) rootView.findViewById(ResourceIds.atten_msg_img);
        rootView.setTag(oldViewHolder);
        return oldViewHolder;
    }

    private void setRightBurnIcon(boolean isFromMe, MeetingHolder oldViewHolder){
        if (isFromMe) {
            Drawable d = getRightAnimationDrawable();
            // This drawable sits in the right slot of the text, unlike the left slot used for
            // audio and reply icons.
            oldViewHolder.burnText.setCompoundDrawables(null, null, d, null);
            // The cast requires getRightAnimationDrawable to return an AnimationDrawable.
            AnimationDrawable acv = (AnimationDrawable) d;

            acv.start();
        } else {
            Drawable d = getRightAudioAnimationDrawable();
            oldViewHolder.burnText.setCompoundDrawables(null, null, d, null);
        }
    }

    private CallViewHolder createCallHolder(final View rootView, int viewType) {
        CallViewHolder oldViewHolder = new CallViewHolder(rootView, viewType);
        oldViewHolder.avatarImage = (ImageView) rootView.findViewById(ResourceIds.iv_icon);
        oldViewHolder.nameText = (TextView) rootView.findViewById(ResourceIds.msg_nickname_txt);
        oldViewHolder.callIcon = (ImageView) rootView.findViewById(ResourceIds.btn_left_call);
        oldViewHolder.callText = (TextView) rootView.findViewById(ResourceIds.txt_left_call);
        oldViewHolder.securityImage = (ImageView) rootView.findViewById(ResourceIds.security_img);
        oldViewHolder.callTimeText = (TextView) rootView.findViewById(ResourceIds.left_time);
        oldViewHolder.unreadHintIcon = (ImageView) rootView.findViewById(ResourceIds.unreadHintIV);
        oldViewHolder.callLayout = rootView.findViewById(ResourceIds.left_call_view);
        rootView.setTag(oldViewHolder);
        return oldViewHolder;
    }


    private void setDownloadState(ProgressBar progressBar, TextView progressText, TextView contentText, String fileState, DownloadInfo fileInfo, ImageView attentionIcon) {
        // Red is the default colour for every state. Only the "download" state switches it to
        // green, so any new state stays red unless it sets its own colour.
        contentText.setTextColor(ContextCompat.getColor(context, ColorRes2.red));
        // Constant-first equals makes a null fileState fall through to the empty branch instead of
        // throwing.
        if ("download".equals(fileState)) {
            Log.i("MessageListAdapter", "set download");
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            contentText.setText(ResourceUtils.getString(context, StringResourceIds.file_downloaded));
            contentText.setTextColor(ContextCompat.getColor(context, ColorRes2.main_green));
        } else if ("undownload".equals(fileState)) {
            Log.i("MessageListAdapter", "set un-download");
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            contentText.setText(ResourceUtils.getString(context, StringResourceIds.file_undownload));
        } else if ("file_decryping".equals(fileState)) {
            Log.i("MessageListAdapter", "set dec-file");
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
            contentText.setText(ResourceUtils.getString(context, StringResourceIds.decrypting));
        } else if ("inprogress".equals(fileState)) {
            if (fileInfo != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                contentText.setText(ResourceUtils.getString(context, StringResourceIds.downloading));
                // The bar gets the raw progress value while the label below is clamped to 100, so
                // a value over 100 shows "100%".
                progressBar.setProgress(fileInfo.progress);
                progressText.setText(ResourceUtils.getString(context, StringResourceIds.default_percent, Math.min(100, fileInfo.progress)));
            } else {
                Log.i("MessageListAdapter", "set downloading-file-2");
                contentText.setText(ResourceUtils.getString(context, StringResourceIds.file_undownload));
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            }
        } else {
            // Any unrecognised state clears the label and hides the progress views, so a recycled
            // row never shows stale progress.
            Log.i("MessageListAdapter", "set empty");
            contentText.setText(StringHelper.getEmptyString());
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }
    }

    private CardHolder createCardHolder(final View rootView,int viewType) {
        CardHolder oldViewHolder = new CardHolder(rootView, viewType);
        oldViewHolder.contentView2= rootView.findViewById(ResourceIds.ref_head);
        oldViewHolder.imageView= (ImageView) rootView.findViewById(ResourceIds.reply_pic);
        oldViewHolder.dateText= (TextView) rootView.findViewById(ResourceIds.reply_name);
        oldViewHolder.bodyText= (TextView) rootView.findViewById(ResourceIds.et_expandable_text);

        oldViewHolder.avatarImage = (ImageView) rootView.findViewById(ResourceIds.iv_icon);
        oldViewHolder.securityImage = (ImageView) rootView.findViewById(ResourceIds.security_img);
        oldViewHolder.attentionIcon = (ImageView) rootView.findViewById(ResourceIds.atten_msg_img);
        oldViewHolder.iconView = (ImageView) rootView.findViewById(ResourceIds.avatar_imgview);
        oldViewHolder.nameText = (TextView) rootView.findViewById(ResourceIds.msg_nickname_txt);
        oldViewHolder.titleText = (TextView) rootView.findViewById(ResourceIds.nick_name_txt);
        oldViewHolder.cardTypeText = (TextView) rootView.findViewById(ResourceIds.card_type_txt);
        oldViewHolder.cardIdText = (TextView) rootView.findViewById(ResourceIds.akey_id_txt);
        oldViewHolder.timestampText = (TextView) rootView.findViewById(ResourceIds.timestamp_txt);
        oldViewHolder.cardView = rootView.findViewById(ResourceIds.card_view);
        // INVISIBLE rather than GONE keeps the ID line's space in the card layout.
        oldViewHolder.cardIdText.setVisibility(View.INVISIBLE);
        rootView.setTag(oldViewHolder);
        return oldViewHolder;
    }

    /**
     * Icon loading and the error variant are left entirely to GlideImageManager.
     */
    private void loadFileIcon(ChatMessage chatMessage, ImageView fileIcon, boolean isError) {
        GlideImageManager.getInstance().refreshFileIcon(chatMessage, fileIcon, isError);
    }

    /**
     * Returns null whenever the host activity is not a BaseChatActivity, so callers must handle a
     * missing translate config.
     */
    private TranslateConfigData getTranslateConfig() {
        Activity activity = chatActivity.getActivity();
        if (activity instanceof BaseChatActivity) {
            return ((BaseChatActivity) activity).getTranslateConfigData();
        } else {
            return null;
        }
    }

    private ReceivedTextHolder createRightBurnHolder2(final View rootView, int viewType) {
        ReceivedTextHolder oldViewHolder = new ReceivedTextHolder(rootView, viewType);
        oldViewHolder.contentView2 = rootView.findViewById(ResourceIds.ref_head);
        oldViewHolder.imageView = (ImageView) rootView.findViewById(ResourceIds.reply_pic);
        oldViewHolder.dateText = (TextView) rootView.findViewById(ResourceIds.reply_name);
        oldViewHolder.bodyText = (TextView) rootView.findViewById(ResourceIds.et_expandable_text);

        oldViewHolder.nameText = (TextView) rootView.findViewById(ResourceIds.msg_nickname_burn);
        oldViewHolder.iconImage = (ImageView) rootView.findViewById(ResourceIds.iv_icon);
        oldViewHolder.burnIcon = (ImageView) rootView.findViewById(ResourceIds.btn_left_burn);
        oldViewHolder.burnTitleText = (TextView) rootView.findViewById(ResourceIds.left_burn_title);
        oldViewHolder.burnLayout = (RelativeLayout) rootView.findViewById(ResourceIds.new_burn_left_view);
        oldViewHolder.securityImage = (ImageView) rootView.findViewById(ResourceIds.security_img);
        oldViewHolder.burnTimeText = (TextView) rootView.findViewById(ResourceIds.btn_left_time);
        oldViewHolder.attentionIcon = (ImageView) rootView.findViewById(ResourceIds.atten_msg_img);
        rootView.setTag(oldViewHolder);
        return oldViewHolder;
    }

    // Sizes the media view (height capped at a third of the screen) and applies the matching bubble style.
    private void layoutBubble(View timeView, View bubbleLayout, View imageView, ImageView bubbleView, View bodyView,
                              int[] sizePx, boolean isFromMe, boolean isFile, boolean isImage) {
        int[] adj = new int[2];

        // For image messages one side is grown by the bubble margin plus a timestamp dimension,
        // and the other side is scaled by the same ratio so the aspect ratio holds; for example
        // {200, 100} with margin 10 and extra 20 gives width 230, ratio 1.15 and height 115.
        if (isImage) {
            if (isFirstNotLess(sizePx)) {
                int extra = context.getResources().getDimensionPixelSize(DimenIds.chat_item_timestamp_offsetX);
                adj[0] = bubbleMarginPx + extra + sizePx[0];
                // A zero width would divide by zero, so the ratio falls back to 1.0 and the height
                // stays at sizePx[1].
                adj[1] = (int) ((sizePx[0] > 0 ? (double) adj[0] / sizePx[0] : 1.0) * sizePx[1]);
            } else {
                int extra = context.getResources().getDimensionPixelSize(DimenIds.chat_item_timestamp_min_h);
                adj[1] = bubbleMarginPx + extra + sizePx[1];
                // A zero height falls back to a ratio of 1.0 in the same way, leaving the width at
                // sizePx[0].
                adj[0] = (int) ((sizePx[1] > 0 ? (double) adj[1] / sizePx[1] : 1.0) * sizePx[0]);
            }
        } else {
            // Non-image content takes the given size with no margin added.
            adj[0] = sizePx[0];
            adj[1] = sizePx[1];
        }

        int maxH = AutoSizeUtils2.getScreenHeight(context) / 3;
        // Only the height is capped and the width is left as is, so a capped image loses its
        // aspect ratio; for example a 1920 px screen caps the height at 640.
        adj[1] = adj[1] >= maxH ? maxH : adj[1];

        // These layout params are changed in place without a requestLayout here, so they take
        // effect on the next layout pass of the bound row.
        imageView.getLayoutParams().width = adj[0];
        imageView.getLayoutParams().height = adj[1];

        // Bubble styles go by direction and file flag. The styling helpers receive the original
        // sizePx, not the adjusted adj.
        if (isFromMe) {
            if (isFile) {
                applyRightBubble(bubbleView, bubbleLayout, sizePx, bodyView, isImage);
            } else {
                setLeftBubble(bubbleView, bubbleLayout, sizePx, bodyView, isImage);
            }
        } else {
            if (isFile) {
                applyRightPlainBubble(bubbleView, bubbleLayout, sizePx, bodyView, isImage);
            } else {
                setPlainBubble(bubbleView, bubbleLayout, sizePx, bodyView, isImage);
            }
        }

        // The timestamp width follows the adjusted media size only while it is shown; a hidden
        // timestamp keeps whatever width it last had.
        if (timeView.getVisibility() == View.VISIBLE) {
            setViewWidthFromSize(timeView, adj);
        }
    }

    private void bindSignIn(SignInViewHolder oldViewHolder, ChatMessage message, User user, boolean isFile) {
        bindUserAvatar(oldViewHolder.iconView, user, isFile, oldViewHolder);
        // In select mode long-press is removed so a row cannot open its menu while messages are
        // being picked.
        if (isSelectMode()) {
            oldViewHolder.signRoot.setOnLongClickListener(null);
        } else {
            // The message is stored as the tag so the shared long-click listener can tell which
            // message was pressed.
            oldViewHolder.signRoot.setTag(message);
            oldViewHolder.signRoot.setOnLongClickListener(longClickListener);
        }
        Akeychat.MucSignInInfo info = message.getInInfo();
        if (info != null) {
            oldViewHolder.passMessageText.setText(info.getSigninMessage());
            // Sign-in counts are shown only for groups with public sign-in, to the group owner, or
            // on the user's own sent message. Everyone else sees the generic success text. This
            // path needs group to be set.
            if (group.isPublicOfSign()
                    || group.isOwner(UserManager.getInstance().getUserMe().getJID())
                    || message.getDir().equals("send_message")) {
                oldViewHolder.signTimesText.setText(ResourceUtils.getString(chatActivity.getContext(), StringResourceIds.group_sign_in_time, info.getContinuousSigninCount(), info.getAllSigninCount()));
            } else {
                oldViewHolder.signTimesText.setText(ResourceUtils.getString(chatActivity.getContext(), StringResourceIds.group_sign_in_success));
            }
        } else {
            // Text is cleared when there is no sign-in info, because a recycled holder would
            // otherwise keep the previous row's text.
            oldViewHolder.passMessageText.setText("");
            oldViewHolder.signTimesText.setText("");
        }
    }

    private BurnHolder createSignInHolder(final View rootView, int viewType) {
        BurnHolder oldViewHolder = new BurnHolder(rootView, viewType);
        oldViewHolder.nameText = (TextView) rootView.findViewById(ResourceIds.msg_nickname_burn);
        oldViewHolder.avatarImage = (ImageView) rootView.findViewById(ResourceIds.iv_icon);
        oldViewHolder.burnIcon = (ImageView) rootView.findViewById(ResourceIds.btn_left_burn);
        oldViewHolder.burnTitleText = (TextView) rootView.findViewById(ResourceIds.left_burn_title);
        oldViewHolder.burnLayout = (LinearLayout) rootView.findViewById(ResourceIds.new_burn_left_view);
        oldViewHolder.encryptIcon = (ImageView) rootView.findViewById(ResourceIds.security_img);
        oldViewHolder.burnTimeText = (TextView) rootView.findViewById(ResourceIds.btn_left_time);
        oldViewHolder.attentionIcon = (ImageView) rootView.findViewById(ResourceIds.atten_msg_img);
        rootView.setTag(oldViewHolder);
        return oldViewHolder;
    }

    private void setLeftBubble(ImageView bubbleView, View rootView, int[] rowShape, View bodyView, boolean isWide) {
        // Only the left padding is replaced; the top, right and bottom padding are read back from
        // the view and kept as they are.
        rootView.setBackgroundResource(DrawableResources2.message_left_white_bg);
        rootView.setPadding(context.getResources().getDimensionPixelOffset(DimenIds.recv_bubble_padding_left2),
                rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom());
        // The corner type is applied only when the bubble image is a RoundImageView; other image
        // views keep their own shape.
        if (bubbleView instanceof RoundImageView) {
            ((RoundImageView) bubbleView).setMCornerType(1);
        }
        applyTimeLayoutRules(bodyView, rowShape, true, bubbleView, isWide, false);
    }

    private void setMode(int mode) {
        selectionState.setMode(mode);
        // A full rebind is used because every row's selection UI depends on the mode, so no single
        // item range covers the change.
        notifyDataSetChanged();
    }

    private void clearListeners(View bubbleView, ImageView imageView) {
        bubbleView.setOnClickListener(null);
        bubbleView.setOnTouchListener(null);
        // setOnClickListener sets the view clickable again even when passed null, so
        // setClickable(false) must come after it.
        bubbleView.setClickable(false);
        bubbleView.setOnLongClickListener(null);
        // The same applies to long clicks: setOnLongClickListener(null) leaves the view
        // long-clickable, so the flag is cleared afterwards. Keep this order.
        bubbleView.setLongClickable(false);
        imageView.setOnLongClickListener(null);
        // Both the bubble and the image lose long-press handling, so neither one can open the
        // message menu.
        imageView.setLongClickable(false);
    }

    private FileHolder createFileHolder(final View rootView, int viewType) {
        FileHolder oldViewHolder = new FileHolder(rootView, viewType);
        oldViewHolder.contentView2 = rootView.findViewById(ResourceIds.ref_head);
        oldViewHolder.imageView = (ImageView) rootView.findViewById(ResourceIds.reply_pic);
        oldViewHolder.dateText = (TextView) rootView.findViewById(ResourceIds.reply_name);
        oldViewHolder.bodyText = (TextView) rootView.findViewById(ResourceIds.et_expandable_text);
        oldViewHolder.contentLayout = (LinearLayout) rootView.findViewById(ResourceIds.btn_left_file);
        oldViewHolder.avatarImage2 = (ImageView) rootView.findViewById(ResourceIds.iv_icon);
        oldViewHolder.statusIcon = (ImageView) rootView.findViewById(ResourceIds.left_security_img);
        oldViewHolder.attentionIcon = (ImageView) rootView.findViewById(ResourceIds.atten_msg_img);
        oldViewHolder.contentText = (TextView) rootView.findViewById(ResourceIds.btn_left_time);
        oldViewHolder.fileIcon = (ImageView) rootView.findViewById(ResourceIds.left_file_icon);
        oldViewHolder.fileNameText = (TextView) rootView.findViewById(ResourceIds.left_filename);
        oldViewHolder.fileSizeText = (TextView) rootView.findViewById(ResourceIds.left_filesize);
        oldViewHolder.avatarImage = (TextView) rootView.findViewById(ResourceIds.left_msg_nickname_file);
        oldViewHolder.fileState = (TextView) rootView.findViewById(ResourceIds.left_filestate);
        oldViewHolder.attachmentView = (ImageView) rootView.findViewById(ResourceIds.unread_file_img);
        oldViewHolder.progressBar = (ProgressBar) rootView.findViewById(ResourceIds.download_progress);
        oldViewHolder.progressText = (TextView) rootView.findViewById(ResourceIds.download_progress_txt);
        oldViewHolder.timeText = (TextView) rootView.findViewById(ResourceIds.only_read_status);
        oldViewHolder.bottomLayoutView = rootView.findViewById(ResourceIds.file_download_btn);
        oldViewHolder.contentView5 = rootView.findViewById(ResourceIds.file_save_btn);
        oldViewHolder.attentionView = rootView.findViewById(ResourceIds.file_open_btn);
        oldViewHolder.footerView = rootView.findViewById(ResourceIds.file_download_layout);
        oldViewHolder.checkView = rootView.findViewById(ResourceIds.file_btn_layout);
        oldViewHolder.downloadView = rootView.findViewById(ResourceIds.file_stop_download_icon);
        rootView.setTag(oldViewHolder);
        return oldViewHolder;
    }

    private void setPlainBubble(ImageView bubbleView, View rootView, int[] rowShape, View bodyView, Boolean isWide) {
        // Resource 0 removes the background, so the plain style has no bubble drawable and no left
        // padding.
        rootView.setBackgroundResource(0);
        rootView.setPadding(0, rootView.getPaddingTop(), rootView.getPaddingRight(), rootView.getPaddingBottom());
        if (bubbleView instanceof RoundImageView) {
            ((RoundImageView) bubbleView).setMCornerType(2);
        }
        applyTimeLayoutRules(bodyView, rowShape, false, bubbleView, isWide, false);
    }

}
