package app.im.ui.view;

import ak.im.module.AKSessionBean;
import ak.im.module.AKTopic;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.ui.activity.IBaseActivity;
import app.im.DimenIds;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.ui.callback.MessageClickListener;
import app.display.DisplayNameHelper;
import codec.DimensionHelper;
import im.sdk.manager.GlideImageManager;
import im.utils.ScreenUtils;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * it is to implement chat list adpater which displays chat messages.
 */
public class MessageListAdapter extends RecyclerView.Adapter {

    /**
     * Same list object the caller passed in; the adapter reads it in place.
     */
    private List messages;
    private IBaseActivity chatActivity;
    private Context context;
    private String chatType;
    private Group group;
    private final int minDisplayImgWidth;
    private final int minDisplayImgHeight;
    private final int bubbleMargin;
    private final int bubbleWidthSmall;

    private LayoutInflater inflater;

    private int screenWidth;

    private String clickAudioMessageId = "";

    private RecyclerView recyclerView;
    private View.OnLongClickListener longClickListener2 = null;
    private View.OnClickListener messageClickListener = null;
    private View.OnClickListener clickListenerB = null;

    private boolean loadImageWhenListInIdle = false;

    private boolean autoScroll = true;
    private List messageList = new ArrayList();

    private View.OnLongClickListener avatarLongClickListener2 = null;
    private MessageClickListener avatarClickListener = null;
    private MessageClickListener defaultClickListener = null;
    private MessageClickListener audioClickListener2 = null;
    private MessageClickListener leftPopupTexts = null;
    private MessageClickListener imageClickListener2 = null;
    private MessageClickListener imageClickListener3 = null;
    private MessageClickListener fileClickListener3 = null;
    private MessageClickListener burnClickListener2 = null;
    private MessageClickListener burnImageClickListener = null;
    private MessageClickListener sentFailedClickListener = null;
    private MessageClickListener articleClickListener2 = null;
    private MessageClickListener articleClickListener3 = null;
    private MessageClickListener articleClickListener = null;
    private MessageClickListener selectClickListener = null;
    private MessageClickListener cardClickListener = null;
    private MessageClickListener burnClickListener = null;
    private View.OnLongClickListener longClickListener = null;
    private MessageClickListener callClickListener = null;
    private MessageClickListener reviewClickListener = null;
    private MessageClickListener fileClickListener = null;
    private MessageClickListener audioClickListener = null;
    private MessageClickListener fileClickListener2 = null;
    private MessageClickListener cardClickListener2 = null;
    private MessageClickListener imageClickListener = null;
    private MessageClickListener avatarTouchListener = null;
    private View.OnLongClickListener avatarLongClickListener = null;

    private ArrayList changingDrawables = new ArrayList();

    Drawable audioLeftDrawable = null;
    Drawable leftAnimationDrawable = null;

    Drawable audioRightDrawable = null;
    Drawable rightAnimationDrawable = null;

    HashMap holderCache = new HashMap();
    private HashMap holderCache2;

    private SparseArray audioLayouts;
    private HashMap leftViewCache = new HashMap();

    private SparseArray articleLayouts;
    private SparseArray burnLayouts;
    private SparseArray remoteDestroyProhibitedIds;

    /**
     * Mode starts at 0 and is shared by every row through this one instance.
     */
    DisplayMode selectionState = new DisplayMode();
    public int selectedCount = 0;
    private Set selectedIds = new HashSet();

    AKSessionBean sessionBean;
    private AKTopic topic;

    /**
     * Linkify keeps a candidate link only when this returns true, so spans are accepted only where
     * isNotUrlScheme agrees.
     */
    Linkify.MatchFilter linkFilter = (s, start, end) -> isNotUrlScheme(s, start, end);

    public static class DisplayMode {
        private int mode = 0;
        public int getMode() {
            return mode;
        }
        public void setMode(int mode) {
            this.mode = mode;
        }
    }

    /**
     * Stores the caller's list reference, so later changes to that list show up here without
     * copying. param is read only for group chats and is otherwise ignored; recyclerView must be a
     * PullDownList, which is kept as a plain RecyclerView.
     */
    public MessageListAdapter(IBaseActivity activity, List<ChatMessageItem> messageItems, String chatType, Object param, PullDownList recyclerView) {
        this.messages = messageItems;
        this.chatActivity = activity;
        this.context = activity.getContext();
        this.chatType = chatType;

        // Only group chats get a Group; for any other chatType, group stays null and
        // getDisplayName falls back to the non-group name.
        if ("group".equals(chatType)) {
            this.group = (Group) param;
        }

        // Minimum image size is fixed in dp and converted once for this device; at density 2.0, 50
        // dp gives 100 px and 30 dp gives 60 px.
        this.minDisplayImgWidth = DimensionHelper.dipToPx(context, 50.0f);
        this.minDisplayImgHeight = DimensionHelper.dipToPx(context, 30.0f);
        // Both margins are built from 0 dp, so they hold no spacing on any density.
        bubbleMargin = DimensionHelper.dipToPx(context, 0.0f);
        this.bubbleWidthSmall = DimensionHelper.dipToPx(context, 0.0f);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        screenWidth = ScreenUtils.screenWidth();

        this.recyclerView = recyclerView;
    }

    /**
     * Loaded once and then reused for every left-side row, so all rows share the same drawable
     * instance.
     */
    private Drawable getLeftAnimationDrawable() {
        if (leftAnimationDrawable != null) return leftAnimationDrawable;

        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(DrawableResources2.audio_animation_list_left_3);
        // A Drawable with empty bounds draws nothing, so bounds are set to its minimum size before
        // it is handed out.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        leftAnimationDrawable = drawable;
        return leftAnimationDrawable;
    }

    /**
     * The holder is stored as the view's tag so the same holder can be fetched back from the view
     * later.
     */
    private CardMessageViewHolder2 createLeftTextViewHolder(View view, int type) {
        CardMessageViewHolder2 holder = new CardMessageViewHolder2(view, type);
        holder.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        holder.nameText = (TextView) view.findViewById(ResourceIds.msg_nickname_txt);
        holder.timeText = (TextView) view.findViewById(ResourceIds.btn_left_text);
        holder.contentText = (TextView) view.findViewById(ResourceIds.btn_left_time_bottom);
        holder.statusImage = (ImageView) view.findViewById(ResourceIds.security_img_bottom);
        view.setTag(holder);
        return holder;
    }

    /**
     * The padded layout applies when the header view is visible or the image is below the minimum
     * size. The time goes inside the bubble only in the small-image case. true marks the sending
     * side.
     */
    private void updateRightImageLayout(ImageMessageHolder holder, int[] dimensions, ChatMessage message) {
        ImageView securityImageView = holder.burnIcon;
        View layout = holder.contentView2;
        View timeView = holder.bubbleView;
        RelativeLayout rightImageMessageView = holder.imageFooterLayout;
        LinearLayout burnReceiptsView = holder.contentLayout;
        boolean layoutWithPadding = layout.getVisibility() == View.VISIBLE ? true : false;
        boolean imageQualityControl = isImageBelowMinSize(message);
        layoutWithPadding = layoutWithPadding | imageQualityControl;
        boolean timeInside = imageQualityControl;
        layoutBubble(layout, timeView, rightImageMessageView, securityImageView, burnReceiptsView, dimensions, layoutWithPadding, true, timeInside);
    }

    /**
     * Returns -1 when the chat type is null or not one of the listed values. Callers must check
     * for -1 before using the result as a drawable id.
     */
    private int getMimoTalkIconRes(ChatMessage msg) {
        String chatType = msg.getMimoTalkChatType();
        if ("mimo_wechat".equals(chatType)) return DrawableResources2.ic_msg_wechat;
        if ("mimo_sms".equals(chatType)) return DrawableResources2.ic_msg_sms;
        if ("mimo_email".equals(chatType)) return DrawableResources2.ic_msg_email;
        if ("mimo_thuraya".equals(chatType)) return DrawableResources2.ic_msg__thuraya;
        if ("mimo_bd".equals(chatType)) return DrawableResources2.ic_msg_big_dipper;
        if ("mimo_whatsapp".equals(chatType)) return DrawableResources2.ic_msg_whatsapp;
        return -1;
    }

    private VideoHolder createLeftVideoViewHolder(View view, int type) {
        VideoHolder holder = new VideoHolder(view, type);
        holder.contentView2 = view.findViewById(ResourceIds.ref_head);
        holder.imageView = (ImageView) view.findViewById(ResourceIds.reply_pic);
        holder.dateText = (TextView) view.findViewById(ResourceIds.reply_name);
        holder.bodyText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
        holder.videoBackgroundView = view.findViewById(ResourceIds.layout_left_video_bg);
        holder.nameText = (TextView) view.findViewById(ResourceIds.msg_nickname_video);
        holder.playIcon = (ImageView) view.findViewById(ResourceIds.iv_icon);
        holder.burnIcon = (ImageView) view.findViewById(ResourceIds.iv_left_video_thumb);
        holder.encryptIcon = (ImageView) view.findViewById(ResourceIds.security_img);
        holder.attentionIcon = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        holder.durationText = (TextView) view.findViewById(ResourceIds.btn_left_time);
        holder.statusIcon = (ImageView) view.findViewById(ResourceIds.unread_videomsg_img);
        holder.contentLayout = (TextView) view.findViewById(ResourceIds.only_read_status);
        view.setTag(holder);
        return holder;
    }

    /**
     * The two branches must each reset padding, corner type, background and top margin, because a
     * recycled bubble may still carry the other branch's values.
     */
    private void applySendBubbleStyle(View contentView, View bubbleView, ImageView imageView, int[] dimensions) {
        ViewGroup.LayoutParams layoutParams = bubbleView.getLayoutParams();
        if (contentView.getVisibility() == View.VISIBLE) {
            // Only a positive first entry in dimensions changes the width.
            setViewWidthFromSize(contentView, dimensions);
            if (imageView instanceof RoundImageView) {
                ((RoundImageView) imageView).setMCornerType(1);
            }
            bubbleView.setPadding(bubbleView.getPaddingLeft(), bubbleView.getPaddingTop(), context.getResources().getDimensionPixelOffset(DimenIds.send_bubble_padding_right2), bubbleView.getPaddingBottom());
            bubbleView.setBackgroundResource(DrawableResources2.message_right_green_bg);
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).topMargin = context.getResources().getDimensionPixelOffset(DimenIds.send_bubble_margin_top);
                return;
            }
            return;
        }
        // A right padding of 0 removes the space kept for the bubble tail. Background resource 0
        // then clears any bubble drawable left from earlier use.
        bubbleView.setPadding(bubbleView.getPaddingLeft(), bubbleView.getPaddingTop(), 0, bubbleView.getPaddingBottom());
        if (imageView instanceof RoundImageView) {
            ((RoundImageView) imageView).setMCornerType(3);
        }
        bubbleView.setBackgroundResource(0);
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).topMargin = context.getResources().getDimensionPixelOffset(DimenIds.send_bubble_margin_top2);
        }
    }

    /**
     * The placeholder comes from the shared Glide manager, not from this adapter.
     */
    private Bitmap getPlaceholderBitmap() {
        return GlideImageManager.getInstance().getPlaceHolderImg(context);
    }

    private LeftVoteViewHolder createLeftVoteViewHolder(View view, int type) {
        LeftVoteViewHolder holder = new LeftVoteViewHolder(view, type);
        holder.contentView2 = view.findViewById(ResourceIds.ref_head);
        holder.imageView = (ImageView) view.findViewById(ResourceIds.reply_pic);
        holder.dateText = (TextView) view.findViewById(ResourceIds.reply_name);
        holder.bodyText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
        holder.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        holder.sentFailedImage = (ImageView) view.findViewById(ResourceIds.security_img);
        holder.receiptsIcon = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        holder.nickNameText = (TextView) view.findViewById(ResourceIds.msg_nickname_txt);
        holder.replyNameText = (TextView) view.findViewById(ResourceIds.tv_vote_subject);
        holder.replyContentText = (TextView) view.findViewById(ResourceIds.tv_vote_op1);
        holder.receiptsText = (TextView) view.findViewById(ResourceIds.tv_vote_op2);
        holder.timestampText = (TextView) view.findViewById(ResourceIds.timestamp_txt);
        holder.contentView3 = view.findViewById(ResourceIds.card_view);
        view.setTag(holder);
        return holder;
    }

    /**
     * The integer verbs are RelativeLayout rule constants: 1 RIGHT_OF, 3 BELOW, 11
     * ALIGN_PARENT_RIGHT, 12 ALIGN_PARENT_BOTTOM, 13 CENTER_IN_PARENT, 14 CENTER_HORIZONTAL, 15
     * CENTER_VERTICAL. addRule(verb, 0) removes a rule. The params belong to recycled views, so
     * every branch clears the rules set by the others; otherwise stale alignments would combine.
     */
    private void applyTimeLayoutRules(View timeView, int[] dimensions, boolean layoutWithPadding, View layout, boolean timeInside, boolean sendBg) {
        RelativeLayout.LayoutParams timeLayoutParams = (RelativeLayout.LayoutParams) timeView.getLayoutParams();
        RelativeLayout.LayoutParams msgLayoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // There are three placements: time beside or below the content (padded and inside), time
        // in the bottom-right corner of a padded bubble, or time in the bottom-right corner with
        // no background.
        if (layoutWithPadding) {
            // Clears the corner anchoring before the inside placements, which position the time
            // relative to the content instead.
            timeLayoutParams.addRule(11, 0);
            timeLayoutParams.addRule(12, 0);
            if (timeInside) {
                // When this holds, the time sits to the right of the content and is vertically
                // centred. Otherwise it sits below the content and is horizontally centred.
                boolean nextLine = isFirstNotLess(dimensions);
                if (nextLine) {
                    timeLayoutParams.addRule(1, layout.getId());
                    timeLayoutParams.addRule(3, 0);
                    timeLayoutParams.addRule(15);
                    timeLayoutParams.addRule(14, 0);
                    if (sendBg) {
                        // Only the left margin separates time from content here, so the other
                        // margins are zeroed.
                        timeLayoutParams.leftMargin = context.getResources().getDimensionPixelSize(DimenIds.send_img_time_layout_mr_with_bg_small);
                    } else {
                        timeLayoutParams.leftMargin = context.getResources().getDimensionPixelSize(DimenIds.rcv_img_time_layout_mr_with_bg_small);
                    }
                    timeLayoutParams.topMargin = 0;
                    timeLayoutParams.rightMargin = 0;
                    timeLayoutParams.bottomMargin = 0;
                    // Content is centred vertically to line up with the time beside it, and
                    // horizontal centring is dropped.
                    msgLayoutParams.addRule(15);
                    msgLayoutParams.addRule(14, 0);
                } else {
                    timeLayoutParams.addRule(1, 0);
                    // Placing the time below the content needs the content's id. A view without an
                    // id would leave the time unanchored.
                    timeLayoutParams.addRule(3, layout.getId());
                    timeLayoutParams.addRule(15, 0);
                    timeLayoutParams.addRule(14);
                    timeLayoutParams.leftMargin = 0;
                    if (sendBg) {
                        timeLayoutParams.topMargin = context.getResources().getDimensionPixelSize(DimenIds.send_img_time_layout_mb_with_bg);
                    } else {
                        timeLayoutParams.topMargin = context.getResources().getDimensionPixelSize(DimenIds.rcv_img_time_layout_mb_with_bg);
                    }
                    timeLayoutParams.rightMargin = 0;
                    timeLayoutParams.bottomMargin = 0;
                    msgLayoutParams.addRule(14);
                    msgLayoutParams.addRule(15, 0);
                }
                // CENTER_IN_PARENT is removed so it does not override the single-axis centring
                // chosen above.
                msgLayoutParams.addRule(13, 0);
                timeLayoutParams.addRule(11, 0);
                timeLayoutParams.addRule(12, 0);
            } else {
                // Content is centred and the time is pinned to the bottom-right corner, with the
                // relative anchors to the content removed.
                msgLayoutParams.addRule(13);
                msgLayoutParams.addRule(14, 0);
                msgLayoutParams.addRule(15, 0);

                timeLayoutParams.addRule(11);
                timeLayoutParams.addRule(12);

                timeLayoutParams.addRule(1, 0);
                timeLayoutParams.addRule(3, 0);
                timeLayoutParams.addRule(15, 0);
                timeLayoutParams.addRule(14, 0);

                timeLayoutParams.leftMargin = 0;
                timeLayoutParams.topMargin = 0;
                // Send and receive use separate dimension sets, so each side's margins can be
                // tuned on its own.
                if (sendBg) {
                    timeLayoutParams.bottomMargin =
                            context.getResources().getDimensionPixelSize(DimenIds.send_img_time_layout_mb_with_bg);
                } else {
                    timeLayoutParams.bottomMargin =
                            context.getResources().getDimensionPixelSize(DimenIds.rcv_img_time_layout_mb_with_bg);
                }
                if (sendBg) {
                    timeLayoutParams.rightMargin =
                            context.getResources().getDimensionPixelSize(DimenIds.send_img_time_layout_mr_with_bg_normal);
                } else {
                    timeLayoutParams.rightMargin =
                            context.getResources().getDimensionPixelSize(DimenIds.rcv_img_time_layout_mr_with_bg_normal);
                }
            }
        } else {
            // Without padding, the time overlays the bottom-right corner of the content, using the
            // smaller "without_bg" margins.
            msgLayoutParams.addRule(13);
            msgLayoutParams.addRule(14, 0);
            msgLayoutParams.addRule(15, 0);
            timeLayoutParams.leftMargin = 0;
            timeLayoutParams.topMargin = 0;
            if (sendBg) {
                timeLayoutParams.bottomMargin =
                        context.getResources().getDimensionPixelSize(DimenIds.send_img_time_layout_mb_without_bg);
            } else {
                timeLayoutParams.bottomMargin =
                        context.getResources().getDimensionPixelSize(DimenIds.rcv_img_time_layout_mb_without_bg);
            }
            if (sendBg) {
                timeLayoutParams.rightMargin =
                        context.getResources().getDimensionPixelSize(DimenIds.send_img_time_layout_mr_without_bg);
            } else {
                timeLayoutParams.rightMargin =
                        context.getResources().getDimensionPixelSize(DimenIds.rcv_img_time_layout_mr_without_bg);
            }
            timeLayoutParams.addRule(1, 0);
            timeLayoutParams.addRule(3, 0);
            timeLayoutParams.addRule(11);
            timeLayoutParams.addRule(12);
            timeLayoutParams.addRule(15, 0);
            timeLayoutParams.addRule(14, 0);
        }
    }

    /**
     * Without a group or without a user, the name comes from the organisation-aware helper, which
     * is also given a null user. In a group, the member is looked up by the user's name so
     * group-specific display rules apply.
     */
    private SpannableString getDisplayName(User user) {
        if (group == null || user == null) {
            return DisplayNameHelper.getUserDisplayNameWithOrg(user);
        }
        CharSequence displayName = DisplayNameHelper.getUserDisplayNameWithGroupProhibit(group.getMemberByName(user.getName()),group);
        // SpannableString.valueOf returns the input itself when it is already a SpannableString
        // and wraps it otherwise.
        return SpannableString.valueOf(displayName);
    }

    private MeetingHolder createRightAudioViewHolder(View view, int type) {
        MeetingHolder holder = new MeetingHolder(view, type);
        holder.contentView2 = view.findViewById(ResourceIds.ref_head);
        holder.imageView = (ImageView) view.findViewById(ResourceIds.reply_pic);
        holder.dateText = (TextView) view.findViewById(ResourceIds.reply_name);
        holder.bodyText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
        holder.rightBurnLayout = (RelativeLayout) view.findViewById(ResourceIds.rl_right_audio);
        holder.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        holder.receiptsText = (TextView) view.findViewById(ResourceIds.receipts_txt);
        holder.audioDurationText = (TextView) view.findViewById(ResourceIds.btn_right_audio);
        holder.sentFailedImage = (ImageView) view.findViewById(ResourceIds.sent_failed_img);
        holder.sendingProgressImage = (ImageView) view.findViewById(ResourceIds.sending_progress_img);
        holder.securityImage = (ImageView) view.findViewById(ResourceIds.security_img);
        holder.attentionIcon = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        holder.timeText = (TextView) view.findViewById(ResourceIds.btn_right_time);
        holder.receiptsIcon = (ImageView) view.findViewById(ResourceIds.receipts_icon);
        view.setTag(holder);
        return holder;
    }

    /**
     * A first entry of 0 or less leaves the existing width untouched. The same array is returned
     * unchanged.
     */
    private int[] setViewWidthFromSize(View target, int[] dimensions) {
        if (dimensions[0] > 0) {
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            layoutParams.width = dimensions[0];
            target.setLayoutParams(layoutParams);
        }
        return dimensions;
    }

    /**
     * Loads a new drawable on every call and keeps the last one in audioLeftDrawable.
     */
    private Drawable getRightAnimationDrawable() {
        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(DrawableResources2.audio_play_anim_right);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        audioLeftDrawable = drawable;
        return audioLeftDrawable;
    }

    private MultiImageHolder createRightBurnViewHolder(View view, int type) {
        MultiImageHolder holder = new MultiImageHolder(view, type);
        holder.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        holder.receiptsText = (TextView) view.findViewById(ResourceIds.receipts_txt);
        holder.burnIcon = (ImageView) view.findViewById(ResourceIds.btn_right_burn);
        holder.rightBurnTitleText = (TextView) view.findViewById(ResourceIds.right_burn_title);
        holder.burnRightView = (LinearLayout) view.findViewById(ResourceIds.new_burn_right_view);
        holder.sentFailedImage = (ImageView) view.findViewById(ResourceIds.sent_failed_img);
        holder.sendingProgressImage = (ImageView) view.findViewById(ResourceIds.sending_progress_img);
        holder.securityImage = (ImageView) view.findViewById(ResourceIds.security_img);
        holder.attentionIcon = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        holder.timeText = (TextView) view.findViewById(ResourceIds.btn_right_time);
        holder.receiptsIcon = (ImageView) view.findViewById(ResourceIds.receipts_icon);
        view.setTag(holder);
        return holder;
    }

    /**
     * Cached like the left-side animation: loaded on the first call and reused for every later
     * row.
     */
    private Drawable getRightAudioAnimationDrawable() {
        if (rightAnimationDrawable != null) return rightAnimationDrawable;

        Resources resources = context.getResources();
        Drawable drawable = resources.getDrawable(DrawableResources2.audio_animation_list_right_3);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rightAnimationDrawable = drawable;
        return rightAnimationDrawable;
    }

    private LinkMessageHolder createRightCallViewHolder(View view, int type) {
        LinkMessageHolder holder = new LinkMessageHolder(view, type);
        holder.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        holder.linkIcon = (ImageView) view.findViewById(ResourceIds.btn_right_call);
        holder.timestampText = (TextView) view.findViewById(ResourceIds.right_call_title);
        holder.linkImage = (ImageView) view.findViewById(ResourceIds.security_img);
        holder.nickNameText = (TextView) view.findViewById(ResourceIds.btn_right_time);
        holder.contentView4 = view.findViewById(ResourceIds.right_call_view);
        view.setTag(holder);
        return holder;
    }

    /**
     * A missing attachment counts as not read-only. GONE rather than INVISIBLE means the hidden
     * label takes no space in the layout.
     */
    private void setReadOnlyVisibility(TextView textView, ChatMessage message) {
        if (message.getAttachment() != null && message.getAttachment().isReadOnly()) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    class MeetingHolder extends BaseMessageHolder {
        private ImageView avatarImage;
        private RelativeLayout rightBurnLayout;
        private ImageView sentFailedImage;
        private ImageView sendingProgressImage;
        private ImageView securityImage;
        private TextView receiptsText;
        private ImageView receiptsIcon;
        private ImageView attentionIcon;
        private TextView audioDurationText;
        private TextView timeText;

        private MeetingHolder(View view, int type) {
            super(view, type);
        }
    }

    class MultiImageHolder extends MessageViewHolder {
        private ImageView avatarImage;
        private ImageView sentFailedImage;
        private ImageView sendingProgressImage;
        private ImageView securityImage;
        private ImageView attentionIcon;
        private TextView receiptsText;
        private ImageView receiptsIcon;
        private TextView timeText;
        private LinearLayout burnRightView;
        private ImageView burnIcon;
        private TextView rightBurnTitleText;

        private MultiImageHolder(View view, int type) {
            super(view, type);
        }
    }

    class ImageMessageHolder extends BaseMessageHolder {
        private RelativeLayout imageFooterLayout;
        private View bubbleView;
        private ImageView imageRetryIcon;
        private ImageView imageFrameIcon;
        private ImageView iconImage;
        private TextView durationText;
        private ImageView cancelImage;
        private TextView imageSizeText;
        private TextView timeText;
        private TextView imageCaptionText;
        private ImageView errorImage;
        private LinearLayout contentLayout;
        private ImageView avatarImage;
        private ImageView burnIcon;

        private ImageMessageHolder(View view, int type) {
            super(view, type);
        }
    }

    class LinkMessageHolder extends BaseMessageHolder {
        private ImageView avatarImage;
        private TextView nickNameText;
        private TextView timestampText;
        private ImageView linkIcon;
        private ImageView linkImage;
        private View contentView4;

        public LinkMessageHolder(View view, int type) {
            super(view, type);
        }
    }

    class CardMessageViewHolder2 extends MessageViewHolder {
        private ImageView avatarImage;
        private TextView nameText;
        private TextView timeText;
        private TextView contentText;
        private ImageView statusImage;

        public CardMessageViewHolder2(View view, int type) {
            super(view, type);
        }
    }

    class LeftVoteViewHolder extends BaseMessageHolder {
        private ImageView avatarImage;
        private ImageView sentFailedImage;
        private TextView timestampText;
        private TextView nickNameText;
        private TextView replyNameText;
        private TextView replyContentText;
        private TextView receiptsText;
        private ImageView receiptsIcon;
        private View contentView3;

        public LeftVoteViewHolder(View view, int type) {
            super(view, type);
        }
    }

    class LeftImageViewHolder extends BaseMessageHolder {
        private TextView nameText;
        private TextView timeText;
        private ImageView statusIcon;
        private ImageView securityImage;
        private ImageView sentFailedImage;
        private TextView receiptsText;
        private ImageView burnIcon;
        private ImageView sendingProgressImage;
        private ImageView avatarImage;
        private TextView durationText;
        private ImageView attentionIcon;
        private View contentView;

        public LeftImageViewHolder(View view, int type) {
            super(view, type);
        }
    }

    class VideoHolder extends BaseMessageHolder {
        private View videoBackgroundView;
        private TextView nameText;
        private ImageView playIcon;
        private TextView contentLayout;
        private ImageView encryptIcon;
        private ImageView attentionIcon;
        private ImageView statusIcon;
        private ImageView burnIcon;
        private TextView durationText;

        public VideoHolder(View view, int type) {
            super(view, type);
        }
    }
}
