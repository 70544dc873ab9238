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
import app.im.ColorRes2;
import app.im.StringResourceIds;
import ak.im.module.IMMessage;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import android.os.Build;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.widget.ProgressBar;
import app.chat.InsertIndexHelper;
import ak.im.module.Attachment;
import ak.im.module.GroupUser;
import ak.im.modules.dlp.DLPManager;
import app.im.modules.redpacket.RedPacketThemeManager;
import im.sdk.manager.SessionManager;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import im.utils.FaceConversionUtil;
import im.utils.TimeUtils;
import api.ApiResponse;
import api.BaseObserver;
import api.WealedgerApiFactory;
import redpacket.RedPackageTheme;
import redpacket.RedPackageThemeData;
import redpacket.RedPacketMessageBody;
import app.config.RxSchedulersUtil;
import app.im.AppContextHolder;
import im.utils.DensityUtils;
import com.asim.protobuf.Akeychat;
import ak.im.module.AKBot;
import im.sdk.manager.BotManager;
import im.utils.JidUtils;
import androidx.core.content.ContextCompat;
import im.utils.EventBusHelper;
import codec.StringHelper;
import app.event.ImageMessageInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import ak.im.module.DownloadInfo;
import ak.im.module.TranslateConfigData;
import ak.im.ui.activity.BaseChatActivity;
import im.utils.AutoSizeHelper;
import android.app.Activity;
import androidx.recyclerview.widget.LinearLayoutManager;
import ak.im.module.Role;
import im.sdk.manager.RoleManager;
import app.event.AttachSendProgressEvent;
import ak.im.module.ThumbLoadFailed;
import im.sdk.manager.AKeyManager;
import android.annotation.SuppressLint;
import java.util.LinkedHashMap;
import java.util.Map;
import app.im.DrawableResources;
import app.im.LayoutResources;
import ak.im.module.ChatTimeStamp;
import app.event.ChatMessageHolder;
import app.event.ContactEvent;
import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.utils.AutoSizeUtils;
import app.chat.InsertIndexHelper;
import org.greenrobot.eventbus.EventBus;
import org.pjsip.pjsua2.app.CallLog;
import app.im.modules.redpacket.RedPacketMessageManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import resource.pool.CacheStrategy;

/**
 * it is to implement chat list adpater which displays chat messages.
 *
 * Binds chat messages into type-specific view holders. Each create*Holder method looks up the
 * child views by resource id, fills the holder's fields and stores the holder as the item view's
 * tag, so code that has only the View can get the holder back.
 *
 * RecyclerView adapter for chat message rows. Each message kind has a create* method that looks up
 * its views once and a bind* method that fills them for one ChatMessage. Holder class names do not
 * always match the content they carry, so go by the create/bind pair that uses them.
 *
 * Binds chat messages to the view holders of the message list.
 *
 * 消息列表Adapter
 *
 * RecyclerView adapter for chat rows. It builds a holder for each message layout and binds
 * bubbles, download state, sign-in info and selection mode.
 *
 * Adapter for the chat message list. It holds the click listeners and the message items, plus the
 * chat type and group that displayUserAvatar uses to decide how avatars are shown. Views are
 * recycled, so every bind step below must reset whatever an earlier bind may have set.
 *
 * RecyclerView adapter for a chat message list. Each view type number picks a layout. In-place
 * updates go through notifyItemRangeChanged with a payload, which can be a DownloadInfo, a
 * DownloadPayload or a ChatMessage, so the bind code can tell a progress or read-status change
 * from a full rebind.
 *
 * 聊天信息列表的界面展示，该类继承RecyclerView.Adapter
 */
public class MessageListAdapter extends RecyclerView.Adapter {
    private IBaseActivity chatActivity;
    private Context context;
    private String chatType;
    private Group group;
    /**
     * This is the minimum image size in pixels checked by isImageTooSmall. Both values are fixed
     * for the adapter's lifetime.
     */
    private final int minDisplayImgWidth;
    private final int minDisplayImgHeight;
    private final int bubbleMargin;
    private final int bubbleWidthSmall;

    private LayoutInflater inflater;

    private int screenWidth;

    /**
     * An empty string means no audio message is currently marked.
     */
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
    //用于存储变化引用
    private ArrayList changingDrawables = new ArrayList();

    Drawable audioLeftDrawable = null;
    Drawable leftAnimationDrawable = null;

    Drawable audioRightDrawable = null;
    Drawable rightAnimationDrawable = null;

    /**
     * Maps a message unique id to the last send progress reported for it.
     * Only updateItemWhenSendingFile reads or writes it, and entries are never removed here.
     */
    HashMap lastSendProgress = new HashMap();

    private SparseArray audioLayouts;
    private HashMap leftViewCache = new HashMap();

    private SparseArray articleLayouts;
    private SparseArray burnLayouts;
    private SparseArray remoteDestroyProhibitedIds;

    /**
     * Mode starts at 0 and is shared by every row through this one instance.
     * Mode 0 is normal display, 1 is multi-select.
     */
    DisplayMode selectionState = new DisplayMode();
    public int selectedCount = 0;
    /**
     * This holds the messages currently chosen in select mode. selectedCount is public and is kept
     * apart from this set.
     */
    private Set selectedIds = new HashSet();

    AKSessionBean sessionBean;
    private AKTopic topic;

    /**
     * Linkify keeps a candidate link only when this returns true, so spans are accepted only where
     * isNotUrlScheme agrees. Linkify calls this filter for every candidate match, and a false result
     * drops that match.
     */
    Linkify.MatchFilter linkFilter = (s, start, end) -> isNotUrlScheme(s, start, end);

    /**
     * Holds a single int mode, 0 until setMode is called. The shown code gives no other meaning to
     * its values.
     *
     * Holds an int mode that starts at 0.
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
    private CardMessageViewHolder2 createLeftUnknownHolder(View view, int type) {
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
        ImageView securityImageView = holder.thumbImage;
        View layout = holder.contentView2;
        View timeView = holder.imageBackground;
        RelativeLayout rightImageMessageView = holder.imageFooterLayout;
        LinearLayout burnReceiptsView = holder.timeLayout;
        boolean layoutWithPadding = layout.getVisibility() == View.VISIBLE ? true : false;
        boolean imageQualityControl = isImageTooSmall(message);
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
                boolean nextLine = isLandscape(dimensions);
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
        holder.audioLayout = (RelativeLayout) view.findViewById(ResourceIds.rl_right_audio);
        holder.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        holder.receiptsText = (TextView) view.findViewById(ResourceIds.receipts_txt);
        holder.durationText = (TextView) view.findViewById(ResourceIds.btn_right_audio);
        holder.errorIcon = (ImageView) view.findViewById(ResourceIds.sent_failed_img);
        holder.progressIcon = (ImageView) view.findViewById(ResourceIds.sending_progress_img);
        holder.encryptIcon = (ImageView) view.findViewById(ResourceIds.security_img);
        holder.attentionIcon = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        holder.timeText = (TextView) view.findViewById(ResourceIds.btn_right_time);
        holder.readStatusIcon = (ImageView) view.findViewById(ResourceIds.receipts_icon);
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

    private MultiImageHolder createRightEncryptedHolder(View view, int type) {
        MultiImageHolder holder = new MultiImageHolder(view, type);
        holder.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        holder.receiptsText = (TextView) view.findViewById(ResourceIds.receipts_txt);
        holder.burnIcon = (ImageView) view.findViewById(ResourceIds.btn_right_burn);
        holder.burnTitleText = (TextView) view.findViewById(ResourceIds.right_burn_title);
        holder.burnLayout = (LinearLayout) view.findViewById(ResourceIds.new_burn_right_view);
        holder.errorIcon = (ImageView) view.findViewById(ResourceIds.sent_failed_img);
        holder.progressIcon = (ImageView) view.findViewById(ResourceIds.sending_progress_img);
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
        private RelativeLayout audioLayout;
        private ImageView errorIcon;
        private ImageView sendingProgressImage;
        private ImageView securityImage;
        private TextView receiptsText;
        private ImageView readStatusIcon;
        private ImageView attentionIcon;
        private TextView audioDurationText;
        private TextView timeText;

        private MeetingHolder(View view, int type) {
            super(view, type);
        }
        private TextView nameText;
        private ImageView burnIcon;
        private ImageView encryptIcon;
        private ImageView sentFailedIcon;

        private ImageView statusIcon;
        private TextView burnText;
        private TextView durationText;
        private ImageView progressIcon;
    }

    class MultiImageHolder extends MessageViewHolder {
        private ImageView avatarImage;
        private ImageView errorIcon;
        private ImageView progressIcon;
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

		private ImageView iconImage;
		private ImageView burnButton;
		private TextView burnTitleText;
		private LinearLayout burnLayout;
		private ImageView attentionImage;
		private ImageView secondaryImage;
    }

    /**
     * Holder for image messages. updateSendProgress uses its progressText and thumbImage.
     */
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
		private RelativeLayout imageRootLayout;
		private TextView onlyReadStatusText;
		private ImageView receiptsIcon;
		private View imageBackground;
		private TextView receiptsText;
		private ImageView thumbImage;
		private ImageView errorIcon;
		private ImageView progressIcon;
		private ImageView encryptIcon;
		private TextView progressText;
		private ImageView attentionIcon;
		private LinearLayout timeLayout;
        private RelativeLayout footerLayout;
        private TextView captionText;
        private ImageView retryImage;
        private TextView nicknameText;
        private ImageView attenImage;
        private RelativeLayout imageLayout;
        private TextView receiptText;
        private ImageView checkIcon;
        private ImageView avatarView;
        private TextView nickNameText;
        private ImageView statusIcon;
        private ImageView securityIcon;
        private ImageView playIcon;

        private RelativeLayout image_layout;

        private TextView reply_text;

        private ImageView burn_icon;

        private View forward_icon_bottom;

        private ImageView image;

        private TextView display_name;

        private ImageView video_holder;

        private ImageView progress_bar;

        private ImageView stop_action;

        private ImageView chatRoomModeHint;

        private TextView sender_send_progress;

        private TextView reply_nick_text;

        private ImageView reply_image;

        private LinearLayout image_progress_layout_sender;
        private TextView nameText;
    }

    class LinkMessageHolder extends BaseMessageHolder {
        /**
         * 消息发出方头像
         */
        private ImageView avatarImage;
        private TextView nickNameText;

        /**
         * 时间戳
         */
        private TextView timestampText;
        private ImageView linkIcon;
        private ImageView linkImage;

        /**
         * 内容layout
         */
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

    /**
     * Views used by bindReplyMessage. The vote subject and options are written into replyNameText,
     * replyContentText and receiptsText.
     */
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

    /**
     * 单条图文
     */
    class LeftImageViewHolder extends BaseMessageHolder {
        private TextView nameText;
        private TextView timeText;
        private ImageView statusIcon;
        /**
         * 代表是否加密信息的图标
         */
        private ImageView securityImage;
        /**
         * 发送失败按钮
         */
        private ImageView sentFailedImage;

        /**
         * 阅后即焚剩余时间
         */
        private TextView receiptsText;
        private ImageView burnIcon;
        /**
         * 发送中按钮
         */
        private ImageView sendingProgressImage;
        private ImageView avatarImage;
        private TextView durationText;
        private ImageView attentionIcon;
        private View contentView;

        public LeftImageViewHolder(View view, int type) {
            super(view, type);
        }
        private ImageView iconView;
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
        private View contentLayout;
        private TextView articleTitleText;
        private TextView articleAbstractText;
        private ImageView articleImage;
        private ImageView attenImage;
        private TextView imageSizeText;
    }

    /**
     * 视频布局
     */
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
        private TextView timeText;
        private View bubbleView;
        private TextView nickNameText;
        private ImageView avatarView;
        private ImageView thumbImage;
        private TextView sizeText;
        private ImageView checkIcon;
        private View avatarImage;
    }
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
        private ImageView errorIcon;
        private ImageView progressIcon;
        private ImageView securityIcon;
        private ImageView securityImageBottom;
        private TextView shortTimeText;
		private TextView longTimeText;
        private ImageView attentionImage;
        private ImageView mimoTypeImage;
        private RelativeLayout bubbleView;
		private LinearLayout feedbackIcon;
		private ImageView readStatusIcon;
		private ImageView readCountView;
		private View translateLayout;
		private TextView translateText;
        private ImageView avatarImage,encryptIcon,burnIcon,attentionIcon,statusIcon;
        private TextView  nameText,timeText,cardTypeText,cardIdText;
        private RelativeLayout cardLayout;
        private LinearLayout footerLayout;
        private ImageView cardIcon, receiptsIcon;
        private View divider;
    }


	private ContactCardHolder2 createRightTextHolder(View item, int viewType) {
        ContactCardHolder2 holder = new ContactCardHolder2( item, viewType);

        holder.contentView2 = item.findViewById(ResourceIds.ref_head);
		holder.imageView = (ImageView) item.findViewById(ResourceIds.reply_pic);
		holder.dateText = (TextView) item.findViewById(ResourceIds.reply_name);
		holder.bodyText = (TextView) item.findViewById(ResourceIds.et_expandable_text);
        holder.avatarImage = (ImageView) item.findViewById(ResourceIds.iv_icon);


        holder.receiptsText = (TextView) item.findViewById(ResourceIds.receipts_txt);
        holder.nameText = (TextView) item.findViewById(ResourceIds.mimoSenderTV);
        holder.contentText = (EmojiconTextView) item.findViewById(ResourceIds.btn_right_text);
        holder.errorIcon = (ImageView) item.findViewById(ResourceIds.sent_failed_img);
        holder.progressIcon = (ImageView) item.findViewById(ResourceIds.sending_progress_img);
        holder.encryptIcon = (ImageView) item.findViewById(ResourceIds.security_img_bottom);

        holder.securityIcon = (ImageView) item.findViewById(ResourceIds.security_img);
        holder.attentionIcon = (ImageView) item.findViewById(ResourceIds.atten_msg_img);
        holder.iconImage = (ImageView) item.findViewById(ResourceIds.mimoTypeIV);
        holder.shortTimeText = (TextView) item.findViewById(ResourceIds.btn_right_time_right);
        holder.longTimeText = (TextView) item.findViewById(ResourceIds.btn_right_time_bottom);
		holder.bubbleView = (RelativeLayout) item.findViewById(ResourceIds.btn_right_text_long_click_id);
		holder.feedbackIcon = item.findViewById(ResourceIds.ai_tag);
		holder.readStatusIcon = item.findViewById(ResourceIds.receipts_icon_right);
		holder.readCountView = item.findViewById(ResourceIds.receipts_icon_bottom);
		holder.translateText = item.findViewById(ResourceIds.content_translate_txt);
		holder.translateLayout = item.findViewById(ResourceIds.content_translate_layout);
		// The holder is stored as the view's tag so the same view can be mapped back to it when
		// the view is reused.
		item.setTag(holder);
        return holder;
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
        TextView titleText;
        TextView subtitleText;
        TextView sizeText;
        View divider;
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

    /**
     * Extends BaseChatHolder rather than BaseMessageHolder so it inherits fileState, progressBar
     * and progressText, which updateSendProgress drives.
     */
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
        private ImageView errorIcon;
        private ImageView progressIcon;
		private ImageView encryptIcon;
		private TextView timeText;
		private ImageView attentionIcon;
		private TextView readOnlyText;
		private ImageView receiptsIcon;
		private View downloadButton;
		private View saveButton;
		private View openButton;
		private View downloadLayout;
		private View buttonLayout;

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
        private LinearLayout bubbleLayout;
        private TextView fileTimeText;
        private ImageView statusIcon;
        private ImageView burnIcon;
        private ImageView checkIcon;
        private TextView receiptText;
        private ImageView securityIcon;
        private View bubbleView;
        private View topView;
        private View maskView;
        private ImageView thumbImage;
        private ImageView avatarView;
        private TextView nickNameText;
        private LinearLayout contentLayout;
        private TextView titleText;
        private TextView descText;
        private ImageView typeIcon;

        private ImageView chatRoomModeHint;

        private ImageView progress_bar;

        private TextView content2;

        private ImageView video_icon;

        private TextView progress_text;

        private ImageView forward_icon;

        private View base_normal_layout;

        private View read_status_layout;

        private View msg_sending_layout;

        private View msg_sending;

        private View msg_error;

        private ImageView text_icon;

        private ImageView icon_left;

        private TextView content;

        private LinearLayout content_layout;

        private TextView desc;

        private TextView display_name;

        private ImageView stop_action;
        private ImageView fileIcon2, downloadIcon;
        private View fileBubbleView;
	}

	private MultiImageHolder createRightBurnHolder(View item, int viewType) {
		MultiImageHolder h = new MultiImageHolder( item, viewType);
		h.avatarImage = item.findViewById(ResourceIds.iv_icon);
		h.receiptsText = (TextView) item.findViewById(ResourceIds.receipts_txt);
		h.burnIcon = (ImageView) item.findViewById(ResourceIds.btn_right_burn);
		h.burnTitleText = (TextView) item.findViewById(ResourceIds.right_burn_title);
		h.burnLayout = (LinearLayout) item.findViewById(ResourceIds.new_burn_right_view);
		h.errorIcon = (ImageView) item.findViewById(ResourceIds.sent_failed_img);
		h.progressIcon = (ImageView) item.findViewById(ResourceIds.sending_progress_img);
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
		h.contentView2 = item.findViewById(ResourceIds.ref_head);
		h.imageView = (ImageView) item.findViewById(ResourceIds.reply_pic);
		h.dateText = (TextView) item.findViewById(ResourceIds.reply_name);
		h.bodyText = (TextView) item.findViewById(ResourceIds.et_expandable_text);
		h.avatarImage = (ImageView) item.findViewById(ResourceIds.iv_icon);

		// File rows use the rightfile_ ids for receipts, failure, progress and security, but share
		// atten_msg_img and btn_right_time with the other right-side layouts.
		h.fileIcon = item.findViewById(ResourceIds.right_file_icon);
		h.receiptsText = (TextView) item.findViewById(ResourceIds.rightfile_receipts_txt);
		h.fileNameText = (TextView) item.findViewById(ResourceIds.right_filename);
		h.fileSizeText = (TextView) item.findViewById(ResourceIds.right_filesize);
		h.contentLayout = (LinearLayout) item.findViewById(ResourceIds.btn_right_file);
		h.timeText = (TextView) item.findViewById(ResourceIds.btn_right_time);
		h.errorIcon = (ImageView) item.findViewById(ResourceIds.rightfile_sent_failed_img);
		h.progressIcon = (ImageView) item.findViewById(ResourceIds.rightfile_sending_progress_img);
		h.encryptIcon = (ImageView) item.findViewById(ResourceIds.rightfile_security_img);
		h.attentionIcon = (ImageView) item.findViewById(ResourceIds.atten_msg_img);
		h.fileState = (TextView) item.findViewById(ResourceIds.right_filestate);
		h.progressBar = (ProgressBar) item.findViewById(ResourceIds.right_download_progress);
		h.progressText = (TextView) item.findViewById(ResourceIds.right_download_progress_txt);
		h.readOnlyText = item.findViewById(ResourceIds.only_read_status);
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

	/**
	 * Shows how a burn-after-read message is destroyed: the no-screenshot title and icon when its
	 * attachment forbids screenshots, the burn title and icon otherwise. Other messages keep what
	 * the views show.
	 */
	private void bindDestroyInfo(ChatMessage msg, TextView destroyInfoText, ImageView destroyInfoIcon) {
		if (!"burn_after_read".equals(msg.getDestroy())) {
			return;
		}
		if (msg.getAttachment() != null && msg.getAttachment().getAntiShot() == 1) {
			destroyInfoIcon.setImageResource(DrawableResources2.ic_noshot_message);
			destroyInfoText.setText(ResourceUtils.getString(context, StringResourceIds.no_shot_msg_title));
		} else {
			destroyInfoIcon.setImageResource(DrawableResources2.ic_burn_message);
			destroyInfoText.setText(ResourceUtils.getString(context, StringResourceIds.burn_after_read_msg_title));
		}
	}

	private ImageMessageHolder createRightImageHolder(View item, int viewType) {
		ImageMessageHolder h = new ImageMessageHolder(  item, viewType);
		h.contentView2 = item.findViewById(ResourceIds.ref_head);
		h.imageView = (ImageView) item.findViewById(ResourceIds.reply_pic);
		h.dateText = (TextView) item.findViewById(ResourceIds.reply_name);
		h.bodyText = (TextView) item.findViewById(ResourceIds.et_expandable_text);
		h.imageBackground = item.findViewById(ResourceIds.layout_right_image_bg);
		h.avatarImage = (ImageView) item.findViewById(ResourceIds.iv_icon);
		h.receiptsText = (TextView) item.findViewById(ResourceIds.receipts_txt);
		h.thumbImage = (ImageView) item.findViewById(ResourceIds.iv_right_image_thumb);
		h.errorIcon = (ImageView) item.findViewById(ResourceIds.sent_failed_img);
		h.progressIcon = (ImageView) item.findViewById(ResourceIds.sending_progress_img);
		h.encryptIcon = (ImageView) item.findViewById(ResourceIds.security_img);
		h.progressText = (TextView) item.findViewById(ResourceIds.progress_txt);
		h.timeText = (TextView) item.findViewById(ResourceIds.btn_right_time);
		h.attentionIcon = (ImageView) item.findViewById(ResourceIds.atten_msg_img);
		h.timeLayout = (LinearLayout) item.findViewById(ResourceIds.ll_msg_time);
		h.imageFooterLayout = (RelativeLayout) item.findViewById(ResourceIds.rl_img_root);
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
	private SignPassHolder createRightSignHolder(View view, int viewType) {
		SignPassHolder h = new SignPassHolder( view, viewType);
		h.messageText = (TextView) view.findViewById(ResourceIds.time);
		view.setTag(h);
		return h;
	}

	// Shows single-chat receipts when privacy display is on, otherwise group receipts where enabled.
	private void bindReadReceipts(final TextView txt, final ImageView bottomDrawable, final ImageView leftDrawable, ChatMessage msg, String with, boolean single) {
		// The single-chat branch is checked first, so a chat that passes both checks always gets
		// single-chat receipts and never group receipts.
		if (AppConfigManager.getInstance().getPrivacyShowSwitch() && isSingleMessageNotAiBot(chatType, with)) {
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
        private ImageView avatarImage, encryptIcon;
        private TextView contentText, timeText;
    }

    /**
     * Looks up the right-text ids, so the inflated layout must contain iv_icon, btn_right_text,
     * btn_right_time_bottom and security_img_bottom.
     */
    private DualImageHolder createRightUnknownHolder(View view, int viewType) {
        DualImageHolder h = new DualImageHolder( view, viewType);
        h.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        h.contentText = (TextView) view.findViewById(ResourceIds.btn_right_text);
        h.timeText = (TextView) view.findViewById(ResourceIds.btn_right_time_bottom);
		h.encryptIcon = (ImageView) view.findViewById(ResourceIds.security_img_bottom);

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

        /**
         * The constructor is private, so only code inside MessageListAdapter can create this
         * holder.
         */
        private ArticleHolder(View itemView,int viewType) {
            super(itemView,viewType);
        }
    }

    class SignPassHolder extends SignInViewHolder {
        private TextView messageText;

        public SignPassHolder(View view, int type) {
            super(view, type);
        }
    }

    /**
     * red packet Message
     *
     * 红包布局
     */
    class RedPacketViewHolder extends BaseMessageHolder{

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
        private View packetView;
        private ImageView contentImage;
        private ImageView packetIcon;
        private TextView nameText;
    }

    /**
     * 时间戳布局
     */
    class TimeStampHolder extends MessageViewHolder{

        private TextView timeStampText;

        private TimeStampHolder(View item,int type) {
            super(item,type);
        }
    }

    class HistoryHintViewHolder extends MessageViewHolder{
        private TextView bannerText;//显示文字
        private View bannerView;//显示view

        private HistoryHintViewHolder(View item, int type) {
            super(item, type);

        }
    }

    /**
     * Holder for text and emoji messages, with the translation and translation-error views. Its
     * fields are filled only by createTranslatableTextHolder; any field whose id is missing from
     * the inflated layout stays null.
     */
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
        private TextView translateText;
        private TextView translateRetryText;
        private View translateErrorLayout;
        private TextView translateErrorText;
        private TextView nicknameText;
        private ImageView securityImage;
        private TextView bottomTimeText;
        private TextView rightTimeText;
        private ImageView mimeTypeImage;
        private ImageView waitingImage;
        private TextView translateStateText;
        private View translateDivider;
        private ImageView avatarView;
        private TextView nickNameText;
        private ImageView sendFailedIcon;
        private TextView readStatusText;
        private TextView receiptText;
        private ImageView checkIcon;
        private ImageView securityIcon;
        private RelativeLayout bubbleLayout;
        private ImageView loadingIcon;
        private TextView translateFailText;
    }

    /**
     * 名片类型布局
     */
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
        private TextView timestampText;
        private ImageView securityImage;
        private ImageView statusIcon;
        private TextView timeText;
    }

    /**
     * 文章类型布局
     */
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
        private TextView timestampText;
        private ImageView securityImage;
        private ImageView statusIcon;
        private TextView timeText;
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
        private ImageView avatarImage, encryptIcon, sentFailedImage, sendingProgressImage;
    }

    class CardMessageViewHolder extends BaseMessageHolder {

        private TextView readOnlyText;
        private ImageView readStatusIcon;
        private View bubbleView;
        private ImageView avatarImage;
        private TextView receiptsText;
        private ImageView videoImage;
        private ImageView errorIcon;
        private ImageView progressIcon;
        private TextView uploadProgressView;
        private ImageView encryptIcon;
        private TextView timeText;
        private ImageView attentionIcon;

        private CardMessageViewHolder(View item,int type) {
            super(item,type);
        }
        private TextView receiptText;
        private ImageView avatarView;
        private ImageView statusIcon;
        private TextView nickNameText;
        private ImageView thumbImage;
        private ImageView securityIcon;
        private TextView titleText;
        private ImageView checkIcon;
        private TextView descText;
        private ImageView typeIcon;

        private TextView item_title;

        private ImageView icon;

        private View item_layout;

        private ImageView base_content;

        private TextView content_text;

        private ImageView content_file_icon;

        private ImageView content_file_summary;

        private ImageView content_file_multi_summary;

        private TextView content_card_nick;

        private ImageView text_icon;

        private TextView content_card_userid;

        private ImageView play_icon;
    }

    /**
     * Adds the quoted-message header shared by reply-capable holders. contentView2 is the header
     * container, imageView its thumbnail, dateText the quoted sender's name and bodyText the
     * quoted content, all filled by bindReferenceQuote.
     *
     * 基本消息
     */
    class BaseMessageHolder extends MessageViewHolder  {
        /**
         * contentView2 is the quoted-message strip and imageView its thumbnail. dateText holds the
         * quoted sender's display name, and bodyText holds the quote summary.
         */
        protected View contentView2;
        protected ImageView imageView;
        protected TextView dateText;
        protected TextView bodyText;

        public BaseMessageHolder(View item, int type) {
            super(item, type);

        }
    }

    /**
     * Payload for send progress. Its own type keeps it apart from the DownloadInfo and ChatMessage
     * payloads sent for the same positions.
     *
     * Progress payload, handed on to updateProgress.
     *
     * This is private and static, so only this adapter can create or read it.
     */
    private static class DownloadPayload {

        int progress;
        String path;
    }

    /**
     * Looks up the views of a sent video row.
     */
    private CardMessageViewHolder createRightVideoHolder(View view,int type){
        CardMessageViewHolder  holder = new CardMessageViewHolder(view,type);
        holder.contentView2 = view.findViewById(ResourceIds.ref_head);
        holder.imageView = (ImageView)view.findViewById(ResourceIds.reply_pic);
        holder.dateText = (TextView)view.findViewById(ResourceIds.reply_name);
        holder.bodyText = (TextView)view.findViewById(ResourceIds.et_expandable_text);
        holder.bubbleView = view.findViewById(ResourceIds.layout_right_video_bg);
        holder.avatarImage = (ImageView)view.findViewById(ResourceIds.iv_icon);
        holder.receiptsText = (TextView)view.findViewById(ResourceIds.receipts_txt);
        holder.videoImage = (ImageView)view.findViewById(ResourceIds.iv_right_video_thumb);
        holder.errorIcon = (ImageView)view.findViewById(ResourceIds.sent_failed_img);
        holder.progressIcon = (ImageView)view.findViewById(ResourceIds.sending_progress_img);
        holder.uploadProgressView = (TextView)view.findViewById(ResourceIds.progress_txt);
        holder.encryptIcon = (ImageView)view.findViewById(ResourceIds.security_img);
        holder.attentionIcon = (ImageView)view.findViewById(ResourceIds.atten_msg_img);
        holder.timeText = (TextView)view.findViewById(ResourceIds.btn_right_time);
        holder.readOnlyText = (TextView)view.findViewById(ResourceIds.only_read_status);
        holder.readStatusIcon = (ImageView)view.findViewById(ResourceIds.receipts_icon);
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
        ImageView securityImage = holder.securityImage;
        ImageView attenImage  = holder.attentionIcon;
        TextView timeText = holder.timestampText;
        View contentLayout = holder.articleLayout;
        ImageView avatarView = holder.avatarImage;
        User sender = findSenderUser(msg);
        TextView nameText = holder.nameText;
        bindSenderName(msg, sender, nameText);
        updateSecurityIcons(msg, securityImage, attenImage);
        bindArticleInfo(msg, contentText, holder.mapIcon, holder.articleAbstractText);
        // The avatar flag is true only when the adapter's context is one of the two chat
        // activities.
        displayUserAvatar(avatarView, sender, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context),holder);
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
     * Binds a contact card message. The holder's timestampText receives the HH:mm time, and the
     * card details go to cardTypeText, iconView, titleText and cardIdText.
     */
    private void bindContactCard(ChatMessage msg,CardHolder holder){
        TextView contentText = holder.timestampText;
        ImageView securityImage = holder.securityImage;
        ImageView attenImage  = holder.attentionIcon;
        TextView timeText = holder.titleText;
        TextView cardId = holder.cardIdText;
        TextView type = holder.cardTypeText;
        TextView nameText = holder.nameText;
        ImageView iconView = holder.iconView;
        ImageView avatarView = holder.avatarImage;

        User sender = findSenderUser(msg);
        bindSenderName(msg,sender,nameText);
        updateSecurityIcons(msg,securityImage,attenImage);
        bindCardMessage(msg,type,iconView,timeText,cardId);
        displayUserAvatar(avatarView,sender,NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context),holder);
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
            if (cardClickListener != null) {
                cardView.setOnClickListener(cardClickListener);
                cardView.setOnTouchListener(cardClickListener);
            }
            if (avatarLongClickListener2 != null) {
                avatarView.setOnLongClickListener(avatarLongClickListener2);
            }

        }
    }

    private TipsViewHolder createTipsHolder(View view,int type){
        TipsViewHolder holder = new TipsViewHolder(view,type);
        holder.tipsText = (TextView)view.findViewById(ResourceIds.tv_tips);
        // The background update is queued with post, so it runs on the UI thread after the holder
        // has been created and returned, not during creation.
        holder.tipsText.post(()->updateTipsBackground(holder));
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
        displayUserAvatar(avatarView,sender,NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context),holder);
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
        holder.title = view.findViewById(ResourceIds.tv_single_title);
        holder.sizeText = view.findViewById(ResourceIds.tv_view_all);
        holder.summary = view.findViewById(ResourceIds.tv_single_abstract);
        // articleLayout holds the whole item view.
        holder.articleLayout = view;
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
                        // refImageClickListener.
                        clickListener = "video".equals(refType) ? cardClickListener2 : refImageClickListener;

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

    private RedPacketViewHolder createLeftRedPacketHolder(View view,int type){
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
        redPacketViewHolder.packetView = view.findViewById(ResourceIds.ll_red_package);
        redPacketViewHolder.contentText = (TextView)view.findViewById(ResourceIds.msg_nickname);
        redPacketViewHolder.contentLayout = (RelativeLayout)view.findViewById(ResourceIds.rl_white_bg);
        view.setTag(redPacketViewHolder);
        return redPacketViewHolder;
    }


    /**
     * Views of an article row, filled by createRightPureLinkHolder and bound by bindArticleMessage.
     */
    class ArticleHolder2 extends BaseMessageHolder {
        private ImageView attenMsgImage;
        private View articleView;
        private ImageView avatarImage;
        private TextView receiptsText;
        private ImageView sentFailedImage;
        private ImageView sendingProgressImage;
        private ImageView securityImage;
        private ImageView articleImage;
        private TextView timestampText;
        private TextView articleUrlText;
        private TextView articleFromText;
        private TextView articleTitleText;
        private TextView articleDescText;

        public ArticleHolder2(View itemView, int viewType) {
            super(itemView, viewType);
        }
        private TextView articleAbstractText;
    }


    /**
     * Views of a review row as bound by bindReviewMessage. contentView6 is the clickable body.
     */
    class ReviewMessageHolder extends BaseMessageHolder {
        private ImageView avatarImage;
        private TextView nickNameText;
        private ImageView securityImage;
        private TextView timestampText;
        private TextView reviewSubjectText;
        private TextView opOneText;
        private TextView opTwoText;
        private ImageView attenImage;
        private View contentView6;


        public ReviewMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
        private View reviewView;
    }


    /**
     * Views of a contact card row, filled by createContactCardHolder.
     *
     * 名片消息
     */
    class ContactCardHolder extends BaseMessageHolder {
        /**
         * 卡片
         */
        private View cardView;
        private ImageView receiptsIcon;

        /**
         * 消息发出方头像
         */
        private ImageView avatarImage;
        private TextView nickNameText;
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
         * 名片头像
         */
        private ImageView avatarImage2;
        /**
         * 时间戳
         */
        private TextView timestampText;
        /**
         * 昵称
         */
        private TextView nickNameText2;
        /**
         * 卡片ID
         */
        private TextView akeyIdText;
        /**
         * 卡片类型
         */
        private TextView cardTypeText;
        /**
         * @信息的图标
         */
        private ImageView attenMsgImage;

        public ContactCardHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
        /**
         * 阅后即焚剩余时间
         */
        private TextView receiptsText;
    }

    /**
     * Views of a red package row, filled by createRightRedPacketHolder.
     *
     * 红包消息
     *
     * This is an inner class, not a static one, so each instance needs an enclosing adapter and
     * keeps a reference to it.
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

        private ImageView redPackageBgImage;
        private ImageView redPackageForegroundImage;
        private TextView countText;

        /**
         * The background is switched per bind according to whether the message has an attachment.
         */
        private RelativeLayout container;

        public PhotoHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
        private ImageView themeImage;
        private ImageView themeCoverImage;
        /**
         * 标题
         */
        private TextView titleText;
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private ImageView image5;
        private ImageView image6;
    }

    /**
     * Views of a vote row, filled by createVoteHolder.
     *
     * 表决消息
     */
    class CardMessageHolder extends BaseMessageHolder {
        private ImageView receiptsIcon;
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
         * 时间戳
         */
        private TextView timestampText;
        /**
         * 表决subject
         */
        private TextView voteSubjectText;
        private TextView voteOp1Text;

        private TextView voteOp2Text;
        /**
         * @信息的图标
         */
        private ImageView attenMsgImage;
        /**
         * 卡片
         */
        private View voteView;

        public CardMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
        private TextView nicknameText, akeyIdText, cardTypeText;
        private ImageView avatarImage;
        private View cardView;
    }


    /**
     * Views of a sent web-share row (title, image, abstract, app name and logo), filled by
     * createRightShareWebHolder.
     *
     * 分享消息
     */
    class MediaMessageHolder extends BaseMessageHolder {
        /**
         * @信息的图标
         */
        private ImageView attenMsgImage;
        /**
         * 内容layout
         */
        private View singleArticleLayout;
        private ImageView receiptsIcon;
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
         * 单条图文的图片
         */
        private ImageView singleArticleImage;
        /**
         * 时间戳
         */
        private TextView timestampText;
        /**
         * 标题
         */
        private TextView titleText;
        /**
         * 摘要
         */
        private TextView abstractText;

        /**
         * 应用名称
         */
        private TextView appNameText;

        /**
         * 应用标志
         */
        private ImageView appLogoImage;

        public MediaMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
        private TextView descText;
        private View bubbleView;
        private ImageView thumbImage;
        private TextView nicknameText;
        private ImageView attenImage;
        private ImageView cancelImage;
        private TextView progressText;
        private ImageView errorImage;
        private TextView timeText;
        private ImageView stateImage;
    }

    /**
     * Views of a review row as filled by createRightReviewHolder.
     *
     * 评论消息
     */
    class ForwardHolder extends BaseMessageHolder {
        private ImageView receiptsIcon;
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
         * 时间戳
         */
        private TextView timestampText;
        /**
         * 评论subject
         */
        private TextView reviewSubjectText;
        private TextView reviewOp1Text;
        private TextView reviewOp2Text;
        /**
         * @信息的图标
         */
        private ImageView attenMsgImage;
        /**
         * 卡片
         */
        private View reviewView;


        public ForwardHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }



    /**
     * Binds a review row: sender name, security icons, subject and options, avatar, time, then
     * click handling for the current mode.
     */
    private void bindReviewMessage(ChatMessage message, ReviewMessageHolder holder) {
        final User user = findSenderUser(message);
        bindSenderName(message, user, holder.nickNameText);
        updateSecurityIcons(message, holder.securityImage, holder.attenImage);
        bindReviewInfo(message, holder.reviewSubjectText, holder.opOneText, holder.opTwoText);
        // The avatar flag is true only when the adapter's context is one of the two chat
        // activities.
        displayUserAvatar(holder.avatarImage, user, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), holder);
        // The timestamp must be a decimal long string. A null or non-numeric value makes
        // Long.parseLong throw NumberFormatException, and the bind fails.
        holder.timestampText.setText(TimeUtils.getHM(Long.parseLong(message.getTimestamp())));

        // The message is stored on the clickable view because one listener instance serves every
        // row and needs the tag to know which message was hit.
        holder.contentView6.setTag(message);

        //setClickEvent
        if (isSelectMode()) {
            // In select mode the row body and avatar lose their listeners, so taps do not open or
            // long-press the message while items are being picked.
            clearListeners(holder.contentView6, holder.avatarImage);
        } else {
            if (longClickListener2 != null) {
                holder.contentView6.setOnLongClickListener(longClickListener2);
            }
            if (reviewClickListener != null) {
                holder.contentView6.setOnClickListener(reviewClickListener);
                // The same MessageClickListener is set as both click and touch listener, so it
                // must implement both interfaces.
                holder.contentView6.setOnTouchListener(reviewClickListener);
            }
            if (avatarLongClickListener2 != null) {
                holder.avatarImage.setOnLongClickListener(avatarLongClickListener2);
            }
        }
    }

    /**
     * Looks up the red package row views once per inflated view. The holder is stored as the
     * view's tag.
     */
    private PhotoHolder createRightRedPacketHolder(View convertView, int viewType) {
        final PhotoHolder holder = new PhotoHolder(convertView, viewType);
        holder.iconImage = (ImageView) convertView.findViewById(ResourceIds.iv_icon);
        holder.themeImage = (ImageView) convertView.findViewById(ResourceIds.iv_send_red_package_bg);
        holder.themeCoverImage = (ImageView) convertView.findViewById(ResourceIds.iv_send_red_package_foreground);
        holder.titleText = (TextView) convertView.findViewById(ResourceIds.tv_red_package_title);
        holder.contentView2 = convertView.findViewById(ResourceIds.ref_head);
        holder.imageView = (ImageView) convertView.findViewById(ResourceIds.reply_pic);
        holder.dateText = (TextView) convertView.findViewById(ResourceIds.reply_name);
        holder.bodyText = (TextView) convertView.findViewById(ResourceIds.et_expandable_text);
        holder.iconImage = (ImageView) convertView.findViewById(ResourceIds.iv_icon);

        holder.receiptsText = (TextView) convertView.findViewById(ResourceIds.receipts_txt);
        holder.sentFailedImage = (ImageView) convertView.findViewById(ResourceIds.sent_failed_img);
        holder.sendingProgressImage = (ImageView) convertView.findViewById(ResourceIds.sending_progress_img);
        holder.securityImage = (ImageView) convertView.findViewById(ResourceIds.security_img);
        holder.itemRoot = convertView.findViewById(ResourceIds.ll_red_package);
        holder.container = (RelativeLayout) convertView.findViewById(ResourceIds.rl_green_bg);

        convertView.setTag(holder);
        return holder;
    }

    /**
     * Binds a received web-share row. The message is tagged on articleLayout before listeners are
     * set, so shareClickListener can read it.
     */
    private void bindCardMessage(ChatMessage message, SingleArticleHolder2 holder) {
        final User user = findSenderUser(message);
        bindSenderName(message, user, holder.nickNameText);
        holder.articleLayout.setTag(message);
        updateSecurityIcons(message, holder.securityImage, holder.attenImage);
        bindShareInfo(message, holder.titleText, holder.articleImage, holder.abstractText, holder.appNameText, holder.appLogo);
        displayUserAvatar(holder.avatarImage, user, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), holder);
        holder.timestampText.setText(TimeUtils.getHM(Long.parseLong(message.getTimestamp())));

        //setClickEvent
        if (isSelectMode()) {
            // Select mode removes the card and avatar listeners. The normal branch sets them again
            // whenever a listener is present.
            clearListeners(holder.articleLayout, holder.avatarImage);
        } else {
            if (longClickListener2 != null) {
                holder.articleLayout.setOnLongClickListener(longClickListener2);
            }
            if (shareClickListener != null) {
                holder.articleLayout.setOnClickListener(shareClickListener);
                holder.articleLayout.setOnTouchListener(shareClickListener);
            }
            if (avatarLongClickListener2 != null) {
                holder.avatarImage.setOnLongClickListener(avatarLongClickListener2);
            }
        }


    }

    /**
     * Looks up article row views once per inflated view. The reply header fields (ref_head,
     * reply_pic, reply_name) are shared by all row kinds here.
     */
    private ArticleHolder2 createRightPureLinkHolder(View convertView, int viewType) {
        final ArticleHolder2 holder = new ArticleHolder2(convertView, viewType);
        holder.contentView2 = convertView.findViewById(ResourceIds.ref_head);
        holder.imageView = (ImageView) convertView.findViewById(ResourceIds.reply_pic);
        holder.dateText = (TextView) convertView.findViewById(ResourceIds.reply_name);
        holder.bodyText = (TextView) convertView.findViewById(ResourceIds.et_expandable_text);
        holder.avatarImage = (ImageView) convertView.findViewById(ResourceIds.iv_icon);

        holder.receiptsText = (TextView) convertView.findViewById(ResourceIds.receipts_txt);
        holder.sentFailedImage = (ImageView) convertView.findViewById(ResourceIds.sent_failed_img);
        holder.sendingProgressImage = (ImageView) convertView.findViewById(ResourceIds.sending_progress_img);
        holder.securityImage = (ImageView) convertView.findViewById(ResourceIds.security_img);
        holder.attenMsgImage = (ImageView) convertView.findViewById(ResourceIds.atten_msg_img);
        holder.articleImage = (ImageView) convertView.findViewById(ResourceIds.article_img);
        holder.articleTitleText = (TextView) convertView.findViewById(ResourceIds.article_title);
        holder.articleUrlText = (TextView) convertView.findViewById(ResourceIds.article_url);
        holder.articleFromText = (TextView) convertView.findViewById(ResourceIds.article_from);
        holder.articleDescText = (TextView) convertView.findViewById(ResourceIds.article_desc);
        holder.timestampText = (TextView) convertView.findViewById(ResourceIds.timestamp_txt);
        holder.articleView = convertView.findViewById(ResourceIds.article_view);

        convertView.setTag(holder);
        return holder;
    }

    /**
     * Binds the row held by LeftVoteViewHolder, using bindVoteInfo for its text and
     * voteClickListener for taps on contentView3.
     */
    private void bindReplyMessage(ChatMessage message, LeftVoteViewHolder holder) {
        final User user = findSenderUser(message);
        bindSenderName(message, user, holder.nickNameText);
        updateSecurityIcons(message, holder.sentFailedImage, holder.receiptsIcon);
        bindVoteInfo(message, holder.replyNameText, holder.replyContentText, holder.receiptsText);

        displayUserAvatar(holder.avatarImage, user, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), holder);
        holder.timestampText.setText(TimeUtils.getHM(Long.parseLong(message.getTimestamp())));

        holder.contentView3.setTag(message);

        //setClickEvent
        if (isSelectMode()) {
            clearListeners(holder.contentView3, holder.avatarImage);
        } else {
            if (longClickListener2 != null) {
                holder.contentView3.setOnLongClickListener(longClickListener2);
            }
            if (voteClickListener != null) {
                holder.contentView3.setOnClickListener(voteClickListener);
                holder.contentView3.setOnTouchListener(voteClickListener);
            }
            if (avatarLongClickListener2 != null) {
                holder.avatarImage.setOnLongClickListener(avatarLongClickListener2);
            }
        }
    }

    /**
     * Looks up contact card views.
     */
    private ContactCardHolder createContactCardHolder(View convertView, int viewType) {
        final ContactCardHolder holder = new ContactCardHolder(convertView, viewType);
        holder.contentView2 = convertView.findViewById(ResourceIds.ref_head);
        holder.imageView = (ImageView) convertView.findViewById(ResourceIds.reply_pic);
        holder.dateText = (TextView) convertView.findViewById(ResourceIds.reply_name);
        holder.bodyText = (TextView) convertView.findViewById(ResourceIds.et_expandable_text);
        holder.avatarImage = (ImageView) convertView.findViewById(ResourceIds.iv_icon);

        holder.receiptsText = (TextView) convertView.findViewById(ResourceIds.receipts_txt);
        holder.sentFailedImage = (ImageView) convertView.findViewById(ResourceIds.sent_failed_img);
        holder.sendingProgressImage = (ImageView) convertView.findViewById(ResourceIds.sending_progress_img);
        holder.securityImage = (ImageView) convertView.findViewById(ResourceIds.security_img);
        holder.attenMsgImage = (ImageView) convertView.findViewById(ResourceIds.atten_msg_img);
        holder.avatarImage2 = (ImageView) convertView.findViewById(ResourceIds.avatar_imgview);
        holder.nickNameText2 = (TextView) convertView.findViewById(ResourceIds.nick_name_txt);
        holder.cardTypeText = (TextView) convertView.findViewById(ResourceIds.card_type_txt);
        holder.akeyIdText = (TextView) convertView.findViewById(ResourceIds.akey_id_txt);
        holder.timestampText = (TextView) convertView.findViewById(ResourceIds.timestamp_txt);
        holder.cardView = convertView.findViewById(ResourceIds.card_view);
        holder.receiptsIcon = (ImageView) convertView.findViewById(ResourceIds.receipts_icon);

        convertView.setTag(holder);
        return holder;
    }

    /**
     * 处理文章信息。
     */

    private void bindArticleContent(ChatMessage msg, TextView articleTitle, ImageView articleImage, TextView articleDesc, TextView articleUrl, TextView articleFrom) {
        Attachment att = msg.getAttachment();
        if (att != null) {
            String url = att.getArticleContentUrl();
            if (!StringUtils.isEmptyString(url)) {
                // A non-empty article URL is shown, and its source name goes in articleFrom.
                articleUrl.setText(url);//url
                articleFrom.setText(getSourceName(url));
            } else {
                // Without an article URL, the message content is shown in the URL slot and
                // articleFrom is left unchanged.
                articleUrl.setText(msg.getContent());//url
            }

            if (!isSelectMode()) {
                // Links are added on every bind so a reused view gets spans for its new text.
                Linkify.addLinks(articleUrl, Linkify.WEB_URLS);
                articleUrl.setClickable(true);
                articleUrl.setLongClickable(true);
                articleUrl.setEnabled(true);
            } else {
                // In select mode the URL text is stripped of click handling and disabled so a tap
                // reaches row selection instead of opening the link.
                articleUrl.setOnClickListener(null);
                articleUrl.setClickable(false);
                articleUrl.setOnLongClickListener(null);
                articleUrl.setLongClickable(false);
                articleUrl.setEnabled(false);
            }

            String title = att.getArticleTitle();
            // An empty or missing title hides the title view instead of showing blank space.
            if (!StringUtils.isEmptyString(title)) {
                articleTitle.setText(title);
                articleTitle.setVisibility(View.VISIBLE);
            } else {
                articleTitle.setVisibility(View.GONE);
            }
            String desc = att.getArticleDescription();
            if (!StringUtils.isEmptyString(desc)) {
                articleDesc.setText(att.getArticleDescription());
            }
            // The cover image is shown only when an image URL exists. Otherwise the view is GONE,
            // so a reused row does not show an old picture.
            if (!StringUtils.isEmptyString(att.getArticleTitleImg())) {
                articleImage.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions();
                options.diskCacheStrategy(CacheStrategy.DATA);
                options.error(ColorRes2.image_loading);
                options.placeholder(ColorRes2.image_loading);
                Glide.with(AppContextHolder.get()).load(att.getArticleTitleImg()).apply(options).into(articleImage);
            } else {
                articleImage.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Looks up review row views into a ForwardHolder; reviewView is the row's content view.
     */
    private ForwardHolder createRightReviewHolder(View convertView, int viewType) {
        final ForwardHolder holder = new ForwardHolder(convertView, viewType);
        holder.contentView2 = convertView.findViewById(ResourceIds.ref_head);
        holder.imageView = (ImageView) convertView.findViewById(ResourceIds.reply_pic);
        holder.dateText = (TextView) convertView.findViewById(ResourceIds.reply_name);
        holder.bodyText = (TextView) convertView.findViewById(ResourceIds.et_expandable_text);
        holder.iconImage = (ImageView) convertView.findViewById(ResourceIds.iv_icon);

        holder.receiptsText = (TextView) convertView.findViewById(ResourceIds.receipts_txt);
        holder.sentFailedImage = (ImageView) convertView.findViewById(ResourceIds.sent_failed_img);
        holder.sendingProgressImage = (ImageView) convertView.findViewById(ResourceIds.sending_progress_img);
        holder.securityImage = (ImageView) convertView.findViewById(ResourceIds.security_img);
        holder.attenMsgImage = (ImageView) convertView.findViewById(ResourceIds.atten_msg_img);
        holder.reviewSubjectText = (TextView) convertView.findViewById(ResourceIds.tv_review_subject);
        holder.reviewOp1Text = (TextView) convertView.findViewById(ResourceIds.tv_review_op1);
        holder.reviewOp2Text = (TextView) convertView.findViewById(ResourceIds.tv_review_op2);
        holder.timestampText = (TextView) convertView.findViewById(ResourceIds.timestamp_txt);
        holder.reviewView = convertView.findViewById(ResourceIds.review_view);
        holder.receiptsIcon = (ImageView) convertView.findViewById(ResourceIds.receipts_icon);

        convertView.setTag(holder);
        return holder;
    }

    /**
     * Fills the review subject and up to two option names. It then hides options when the subject
     * is estimated to need more than one line.
     */
    private void bindReviewInfo(ChatMessage msg, TextView reviewSubjectTxt, TextView reviewOp1Txt, TextView reviewOp2Txt) {
        Akeychat.MucReviewMessageInfo info = msg.getmReviewInfo();
        // With no review info, the subject and option views are left as they were.
        if (info != null) {
            reviewSubjectTxt.setText(info.getSubject());
            float textWidth = reviewSubjectTxt.getPaint().measureText(info.getSubject());
            float itemWidth = 0;
            int padding = 0;
            if ("recv_message".equals(msg.getDir())) {
                itemWidth = context.getResources().getDimension(DimenIds.recv_review_vote_body_width);
                // Both directions use the same 90dp padding; only the body width differs.
                padding = DensityUtils.dip2px(90.0f);
            } else {
                itemWidth = context.getResources().getDimension(DimenIds.send_review_vote_body_width);
                padding = DensityUtils.dip2px(90.0f);
            }

            // 估算主题占用的行数，据此决定显示几个选项
            int lines = (int) Math.ceil(((textWidth) + 0.5f) / (itemWidth - padding));

            if (info.getAttachmentListCount() > 0) {
                int index = 0;
                // Only the first two attachments are read; the loop breaks at the third.
                for (Akeychat.AttachmentInfo attachment : info.getAttachmentListList()) {
                    //因为最多显示两个选项，所以只绑定两个
                    if (index < 2) {
                        if (index == 0) {
                            reviewOp1Txt.setText(attachment.getAttachmentName());
                        } else {
                            reviewOp2Txt.setText(attachment.getAttachmentName());
                        }
                    } else {
                        break;
                    }
                    index++;
                }
            }

            // One line leaves room for two options, two lines for one option, and more than two
            // for none.
            if (lines <= 1) {
                reviewOp1Txt.setVisibility(View.VISIBLE);
                reviewOp2Txt.setVisibility(View.VISIBLE);
            } else if (lines <= 2) {
                reviewOp1Txt.setVisibility(View.VISIBLE);
                reviewOp2Txt.setVisibility(View.GONE);
            } else {
                reviewOp1Txt.setVisibility(View.GONE);
                reviewOp2Txt.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up single article row views, including app name and logo.
     */
    private MediaMessageHolder createRightShareWebHolder(View convertView, int viewType) {
        final MediaMessageHolder holder = new MediaMessageHolder(convertView, viewType);
        holder.contentView2 = convertView.findViewById(ResourceIds.ref_head);
        holder.imageView = (ImageView) convertView.findViewById(ResourceIds.reply_pic);
        holder.dateText = (TextView) convertView.findViewById(ResourceIds.reply_name);
        holder.bodyText = (TextView) convertView.findViewById(ResourceIds.et_expandable_text);
        holder.avatarImage = (ImageView) convertView.findViewById(ResourceIds.iv_icon);

        holder.receiptsText = (TextView) convertView.findViewById(ResourceIds.receipts_txt);
        holder.sentFailedImage = (ImageView) convertView.findViewById(ResourceIds.sent_failed_img);
        holder.sendingProgressImage = (ImageView) convertView.findViewById(ResourceIds.sending_progress_img);
        holder.securityImage = (ImageView) convertView.findViewById(ResourceIds.security_img);
        holder.attenMsgImage = (ImageView) convertView.findViewById(ResourceIds.atten_msg_img);
        holder.singleArticleImage = (ImageView) convertView.findViewById(ResourceIds.iv_single_article_img);
        holder.titleText = (TextView) convertView.findViewById(ResourceIds.tv_title);
        holder.abstractText = (TextView) convertView.findViewById(ResourceIds.tv_abstract);
        holder.timestampText = (TextView) convertView.findViewById(ResourceIds.timestamp_txt);
        holder.appNameText = (TextView) convertView.findViewById(ResourceIds.tv_app_name);
        holder.appLogoImage = (ImageView) convertView.findViewById(ResourceIds.iv_app_logo);
        holder.singleArticleLayout = convertView.findViewById(ResourceIds.single_article_layout);
        holder.receiptsIcon = (ImageView) convertView.findViewById(ResourceIds.receipts_icon);

        convertView.setTag(holder);
        return holder;
    }

    /**
     * Binds an article row. The user is passed in here instead of being looked up, and the avatar
     * flag checks NewUnStableChatActivity only.
     */
    private void bindArticleMessage(ChatMessage message, ArticleHolder2 holder, final User user) {
        updateSendStatus(message, holder.sendingProgressImage, holder.sentFailedImage, holder.receiptsText);
        updateSecurityIcons(message, holder.securityImage, holder.attenMsgImage);
        displayUserAvatar(holder.avatarImage, user, NewUnStableChatActivity.class.isInstance(context), holder);

        bindArticleContent(message, holder.articleTitleText, holder.articleImage, holder.articleDescText, holder.articleUrlText, holder.articleFromText);
        holder.timestampText.setText(TimeUtils.getHM(Long.parseLong(message.getTimestamp())));
        // receiptsText and sentFailedImage carry the message as well, since receiptsText gets
        // receiptClickListener and the failed icon may be tapped to act on this message.
        holder.receiptsText.setTag(message);
        holder.sentFailedImage.setTag(message);
        holder.articleView.setTag(message);
        //setClickEvent
        if (isSelectMode()) {
            // Select mode turns off clicks on the article body, receipts text and failed-send icon
            // together.
            disableClicks(holder.articleView, holder.receiptsText, holder.sentFailedImage);
        } else {
            if (receiptClickListener != null) {
                holder.receiptsText.setOnClickListener(receiptClickListener);
                holder.receiptsText.setOnTouchListener(receiptClickListener);
            }
            if (longClickListener2 != null) {
                holder.articleView.setOnLongClickListener(longClickListener2);
            }
        }

    }

    /**
     * Looks up vote row views into a CardMessageHolder; voteView is the row's content view.
     */
    private CardMessageHolder createVoteHolder(View convertView, int viewType) {
        final CardMessageHolder holder = new CardMessageHolder(convertView, viewType);
        holder.contentView2 = convertView.findViewById(ResourceIds.ref_head);
        holder.imageView = (ImageView) convertView.findViewById(ResourceIds.reply_pic);
        holder.dateText = (TextView) convertView.findViewById(ResourceIds.reply_name);
        holder.bodyText = (TextView) convertView.findViewById(ResourceIds.et_expandable_text);
        holder.iconImage = (ImageView) convertView.findViewById(ResourceIds.iv_icon);
        holder.receiptsText = (TextView) convertView.findViewById(ResourceIds.receipts_txt);
        holder.sentFailedImage = (ImageView) convertView.findViewById(ResourceIds.sent_failed_img);
        holder.sendingProgressImage = (ImageView) convertView.findViewById(ResourceIds.sending_progress_img);
        holder.securityImage = (ImageView) convertView.findViewById(ResourceIds.security_img);
        holder.attenMsgImage = (ImageView) convertView.findViewById(ResourceIds.atten_msg_img);
        holder.voteSubjectText = (TextView) convertView.findViewById(ResourceIds.tv_vote_subject);
        holder.voteOp1Text = (TextView) convertView.findViewById(ResourceIds.tv_vote_op1);
        holder.voteOp2Text = (TextView) convertView.findViewById(ResourceIds.tv_vote_op2);
        holder.timestampText = (TextView) convertView.findViewById(ResourceIds.timestamp_txt);
        holder.voteView = convertView.findViewById(ResourceIds.vote_view);
        holder.receiptsIcon = (ImageView) convertView.findViewById(ResourceIds.receipts_icon);
        convertView.setTag(holder);
        return holder;
    }
    private MessageClickListener shareClickListener = null;
    private MessageClickListener voteClickListener = null;
    private MessageClickListener redPacketClickListener = null;

    /**
     * Binds a contact card message. Tags are set before any listener is attached, so every
     * clickable part carries this message. In select mode, clicks are disabled instead.
     */
    private void bindContactCard(ChatMessage message, ContactCardHolder holder, User user) {
        bindMessageStatus(message, holder.sendingProgressImage, holder.sentFailedImage, holder.receiptsText, holder.receiptsIcon);
        updateSecurityIcons(message, holder.securityImage, holder.attenMsgImage);
        displayUserAvatar(holder.avatarImage, user, context instanceof NewUnStableChatActivity, holder);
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
            if (receiptClickListener != null) {
                holder.receiptsText.setOnClickListener(receiptClickListener);
                holder.receiptsText.setOnTouchListener(receiptClickListener);
            }
        }
    }

    /**
     * Looks up every child view once and stores the holder on the view as its tag. The reply-strip
     * views fill the fields inherited from BaseMessageHolder.
     */
    private LeftImageViewHolder createRightSingleArticleHolder(View view, int viewType) {
        LeftImageViewHolder holder = new LeftImageViewHolder(view, viewType);
        holder.contentView2 = view.findViewById(ResourceIds.ref_head);
        holder.imageView = (ImageView) view.findViewById(ResourceIds.reply_pic);
        holder.dateText = (TextView) view.findViewById(ResourceIds.reply_name);
        holder.bodyText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
        holder.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        holder.receiptsText = (TextView) view.findViewById(ResourceIds.receipts_txt);
        holder.sentFailedImage = (ImageView) view.findViewById(ResourceIds.sent_failed_img);
        holder.sendingProgressImage = (ImageView) view.findViewById(ResourceIds.sending_progress_img);
        holder.securityImage = (ImageView) view.findViewById(ResourceIds.security_img);
        holder.attenImage = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        holder.articleImage = (ImageView) view.findViewById(ResourceIds.iv_single_article_img);
        holder.articleTitleText = (TextView) view.findViewById(ResourceIds.tv_title);
        holder.articleAbstractText = (TextView) view.findViewById(ResourceIds.tv_abstract);
        holder.timestampText = (TextView) view.findViewById(ResourceIds.timestamp_txt);
        holder.contentLayout = view.findViewById(ResourceIds.single_article_layout);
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
        displayUserAvatar(holder.iconImage, user, context instanceof NewUnStableChatActivity, holder);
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
            if (receiptClickListener != null) {
                holder.receiptsText.setOnClickListener(receiptClickListener);
                holder.receiptsText.setOnTouchListener(receiptClickListener);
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
                        // refImageClickListener. This is decided outside the DLP branch.
                        if ("video".equals(refMsgType)) {
                            onClickListener = cardClickListener2;
                        } else {
                            onClickListener = refImageClickListener;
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
        displayUserAvatar(holder.iconImage, user, context instanceof NewUnStableChatActivity, holder);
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
            if (receiptClickListener != null) {
                holder.receiptsText.setOnClickListener(receiptClickListener);
                holder.receiptsText.setOnTouchListener(receiptClickListener);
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
        displayUserAvatar(holder.avatarImage, user, context instanceof NewUnStableChatActivity, holder);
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
            if (receiptClickListener != null) {
                holder.receiptsText.setOnClickListener(receiptClickListener);
                holder.receiptsText.setOnTouchListener(receiptClickListener);
            }
        }
    }

    /**
     * The 30dp threshold is converted to pixels, so at density 2 it is 60px. Before layout
     * getHeight() is 0, and the smaller background is used.
     */
    private void updateTipsBackground(TipsViewHolder holder) {
        if (holder.tipsText.getHeight() > DimensionHelper.dipToPx(context, 30.0F)) {
            holder.tipsText.setBackgroundResource(DrawableResources2.bonchat_tips_bg_bigger);
        } else {
            holder.tipsText.setBackgroundResource(DrawableResources2.bonchat_tips_bg);
        }
    }

    /**
     * Binds a vote message. The layout follows bindContactCard, with voteView as the clickable
     * card and voteClickListener for taps.
     */
    private void bindVoteMessage(ChatMessage message, CardMessageHolder holder, User user) {
        bindMessageStatus(message, holder.sendingProgressImage, holder.sentFailedImage, holder.receiptsText, holder.receiptsIcon);
        updateSecurityIcons(message, holder.securityImage, holder.attenMsgImage);
        displayUserAvatar(holder.iconImage, user, context instanceof NewUnStableChatActivity, holder);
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
            if (receiptClickListener != null) {
                holder.receiptsText.setOnClickListener(receiptClickListener);
                holder.receiptsText.setOnTouchListener(receiptClickListener);
            }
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
        displayUserAvatar(holder.avatarImage, curUser, NewUnStableChatActivity.class.isInstance(context), holder);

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

            if (receiptClickListener != null) {
                holder.receiptsText.setOnClickListener(receiptClickListener);
                holder.receiptsText.setOnTouchListener(receiptClickListener);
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
        // A message not yet handed to the sender has no status: it shows neither mark.
        if ("error".equals(msg.getStatus())) {
            // The progress image's drawable must be an AnimationDrawable, or this cast throws. The
            // animation is stopped before hiding so it does not keep running off screen.
            AnimationDrawable animationDrawable = (AnimationDrawable) (sendingProgress.getDrawable());
            animationDrawable.stop();
            sendingProgress.setVisibility(View.GONE);
            sentFailed.setVisibility(View.VISIBLE);
            tvReceipts.setVisibility(View.GONE);
        } else if ("inprogress".equals(msg.getStatus())) {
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
            if (AppConfigManager.getInstance().getPrivacyShowSwitch() && isSingleMessageNotAiBot(chatType, msg.getWith())) {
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
        displayUserAvatar(holder.statusIcon, curUser, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), holder);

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

            if (redPacketClickListener != null) {
                holder.packetView.setOnClickListener(redPacketClickListener);
                holder.packetView.setOnTouchListener(redPacketClickListener);

                holder.progressIcon.setOnClickListener(redPacketClickListener);
                holder.progressIcon.setOnTouchListener(redPacketClickListener);

                holder.itemView.setOnClickListener(redPacketClickListener);
                holder.itemView.setOnTouchListener(redPacketClickListener);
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
        if ("error".equals(msg.getStatus())) {
            AnimationDrawable animationDrawable = (AnimationDrawable) (sendingProgress.getDrawable());
            animationDrawable.stop();
            sendingProgress.setVisibility(View.GONE);
            sentFailed.setVisibility(View.VISIBLE);
            tvReceipts.setVisibility(View.GONE);

        } else if ("inprogress".equals(msg.getStatus())) {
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
                StringUtils.ifWebAddress(msg.getContent());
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
            // Received burn-after-read messages are also passed through getDlpLayoutType with
            // their message, as are received images, videos and files.
            if ("burn_after_read".equals(msg.getDestroy())) { //阅后即焚
                return getDlpLayoutType(21, msg);
            }
            if ("text".equals(type)) {
                StringUtils.ifWebAddress(msg.getContent());
                return 16;
            } else if ("mimo_text".equals(type)) {
                return 16;
            } else if ("image".equals(type)) {
                return getDlpLayoutType(17, msg);
            } else if ("audio".equals(type)) {
                return 18;
            } else if ("video".equals(type)) {
                return getDlpLayoutType(19, msg);
            } else if ("file".equals(type)) {
                return getDlpLayoutType(20, msg);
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

    public class FileHolder extends BaseChatHolder {
        public TextView fileNameText;
        public TextView fileSizeText;
        public ImageView fileIcon;
        private TextView timeText;

        public ImageView statusIcon;
        public LinearLayout contentLayout;
        private ImageView avatarImage;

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
        public ImageView downloadIcon;
        private ImageView cancelIcon;
        private TextView sourceText;
        private View stateView;
        private View progressView;
        private View dividerView;
        private View topView;
        private View bottomView;
        private View maskView;
        public TextView titleText;
        public TextView descText;
        public ImageView burnIcon;
        public TextView progressText;

        public ImageView stop_action;

        private ImageView file_type_icon;

        private TextView display_name;

        private TextView reply_text;

        private View msg_status;

        private View msg_error;

        private View base_normal_layout;

        private View update_normal_layout;

        private View read_status;

        private View left_read_status;

        public TextView content;

        public TextView content2;

        public ImageView icon_left;

        public ImageView mImage;

        public LinearLayout content_layout;

        public ImageView mProgressBar;

        public TextView text_icon;
        private TextView nameText;
        private TextView readOnlyText;
    }

    /**
     * 音频布局
     */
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
        private ImageView burnIcon;
    }

    /**
     * 阅后即焚消息布局
     */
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

    class CallViewHolder extends BaseMessageHolder {
        private TextView nameText;
        private TextView callText;
        private TextView timeText;
        private ImageView callIcon;

        private View callLayout;

        private ImageView avatarImage;

        private ImageView securityImage;
        private ImageView unreadIcon;

        public CallViewHolder(View ctor, int ctorArg) {
            super(ctor, ctorArg);
        }
        private ImageView burnIcon,encryptIcon,statusImage;
    }

    /**
     * Both SignTimesHolder and SignPassHolder inherit these lookups and the hidden selection box
     * from this constructor.
     */
    class SignInViewHolder extends BaseMessageHolder {
        TextView passMessageText;

        View selectView; // 选择框
        View signRoot;

        ImageView iconView;
        TextView signTimesText;
        /**
         * Every layout used with this holder must contain iv_msg_select, sign_root, iv_icon,
         * passMessage and signTimes. A missing selection box returns null here, and the next line
         * then throws a NullPointerException.
         */
        public SignInViewHolder(View itemView,int viewType) {
            super(itemView,viewType);
            // 签到消息不参与多选，隐藏选择框
            selectView = itemView.findViewById(ResourceIds.iv_msg_select);
            // The selection marker is hidden as soon as the view is created; binding has to show
            // it again if needed.
            selectView.setVisibility(View.GONE);
            signRoot = itemView.findViewById(ResourceIds.sign_root);
            iconView = itemView.findViewById(ResourceIds.iv_icon);
            passMessageText = itemView.findViewById(ResourceIds.passMessage);
            signTimesText = itemView.findViewById(ResourceIds.signTimes);
        }
    }

    private ArticleViewHolder2 createLeftSingleArticleHolder(final View rootView,int viewType){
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
            Drawable d = loadAudioLeftDrawable();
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
            Drawable d = loadAudioLeftDrawable();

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
            oldViewHolder.durationText.setCompoundDrawables(null, null, d, null);
            // The cast requires getRightAnimationDrawable to return an AnimationDrawable.
            AnimationDrawable acv = (AnimationDrawable) d;

            acv.start();
        } else {
            Drawable d = getRightAudioAnimationDrawable();
            oldViewHolder.durationText.setCompoundDrawables(null, null, d, null);
        }
    }

    private CallViewHolder createCallHolder(final View rootView, int viewType) {
        CallViewHolder oldViewHolder = new CallViewHolder(rootView, viewType);
        oldViewHolder.avatarImage = (ImageView) rootView.findViewById(ResourceIds.iv_icon);
        oldViewHolder.nameText = (TextView) rootView.findViewById(ResourceIds.msg_nickname_txt);
        oldViewHolder.callIcon = (ImageView) rootView.findViewById(ResourceIds.btn_left_call);
        oldViewHolder.callText = (TextView) rootView.findViewById(ResourceIds.txt_left_call);
        oldViewHolder.encryptIcon = (ImageView) rootView.findViewById(ResourceIds.security_img);
        oldViewHolder.timeText = (TextView) rootView.findViewById(ResourceIds.left_time);
        oldViewHolder.unreadIcon = (ImageView) rootView.findViewById(ResourceIds.unreadHintIV);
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

    private ReceivedTextHolder createLeftDlpHolder(final View rootView, int viewType) {
        ReceivedTextHolder oldViewHolder = new ReceivedTextHolder(rootView, viewType);
        oldViewHolder.contentView2 = rootView.findViewById(ResourceIds.ref_head);
        oldViewHolder.imageView = (ImageView) rootView.findViewById(ResourceIds.reply_pic);
        oldViewHolder.dateText = (TextView) rootView.findViewById(ResourceIds.reply_name);
        oldViewHolder.bodyText = (TextView) rootView.findViewById(ResourceIds.et_expandable_text);

        oldViewHolder.nameText = (TextView) rootView.findViewById(ResourceIds.msg_nickname_burn);
        oldViewHolder.avatarImage = (ImageView) rootView.findViewById(ResourceIds.iv_icon);
        oldViewHolder.burnIcon = (ImageView) rootView.findViewById(ResourceIds.btn_left_burn);
        oldViewHolder.burnTitleText = (TextView) rootView.findViewById(ResourceIds.left_burn_title);
        oldViewHolder.contentLayout = (RelativeLayout) rootView.findViewById(ResourceIds.new_burn_left_view);
        oldViewHolder.encryptIcon = (ImageView) rootView.findViewById(ResourceIds.security_img);
        oldViewHolder.timestampText = (TextView) rootView.findViewById(ResourceIds.btn_left_time);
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
            if (isLandscape(sizePx)) {
                int extra = context.getResources().getDimensionPixelSize(DimenIds.chat_item_timestamp_offsetX);
                adj[0] = bubbleMargin + extra + sizePx[0];
                // A zero width would divide by zero, so the ratio falls back to 1.0 and the height
                // stays at sizePx[1].
                adj[1] = (int) ((sizePx[0] > 0 ? (double) adj[0] / sizePx[0] : 1.0) * sizePx[1]);
            } else {
                int extra = context.getResources().getDimensionPixelSize(DimenIds.chat_item_timestamp_min_h);
                adj[1] = bubbleMargin + extra + sizePx[1];
                // A zero height falls back to a ratio of 1.0 in the same way, leaving the width at
                // sizePx[0].
                adj[0] = (int) ((sizePx[1] > 0 ? (double) adj[1] / sizePx[1] : 1.0) * sizePx[0]);
            }
        } else {
            // Non-image content takes the given size with no margin added.
            adj[0] = sizePx[0];
            adj[1] = sizePx[1];
        }

        int maxH = AutoSizeHelper.getScreenHeight(context) / 3;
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
        displayUserAvatar(oldViewHolder.iconView, user, isFile, oldViewHolder);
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

    private BurnHolder createLeftEncryptedHolder(final View rootView, int viewType) {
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
        oldViewHolder.avatarImage = (ImageView) rootView.findViewById(ResourceIds.iv_icon);
        oldViewHolder.statusIcon = (ImageView) rootView.findViewById(ResourceIds.left_security_img);
        oldViewHolder.attentionIcon = (ImageView) rootView.findViewById(ResourceIds.atten_msg_img);
        oldViewHolder.timeText = (TextView) rootView.findViewById(ResourceIds.btn_left_time);
        oldViewHolder.fileIcon = (ImageView) rootView.findViewById(ResourceIds.left_file_icon);
        oldViewHolder.fileNameText = (TextView) rootView.findViewById(ResourceIds.left_filename);
        oldViewHolder.fileSizeText = (TextView) rootView.findViewById(ResourceIds.left_filesize);
        oldViewHolder.nameText = (TextView) rootView.findViewById(ResourceIds.left_msg_nickname_file);
        oldViewHolder.fileState = (TextView) rootView.findViewById(ResourceIds.left_filestate);
        oldViewHolder.attachmentView = (ImageView) rootView.findViewById(ResourceIds.unread_file_img);
        oldViewHolder.progressBar = (ProgressBar) rootView.findViewById(ResourceIds.download_progress);
        oldViewHolder.progressText = (TextView) rootView.findViewById(ResourceIds.download_progress_txt);
        oldViewHolder.readOnlyText = (TextView) rootView.findViewById(ResourceIds.only_read_status);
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
    private MessageClickListener otherAvatarClickListener = null;
    private MessageClickListener selfAvatarClickListener = null;
    private MessageClickListener linkClickListener = null;
    /**
     * Same list object the caller passed in; the adapter reads it in place.
     */
    private List<ChatMessageItem> messages;
    private int lastPosition;
    /**
     * Holder for received images, filled by createLeftImageHolder and laid out by
     * bindLeftImageHolder.
     *
     * 图片布局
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
        private View bubbleView;
        private TextView nickNameText;
        private ImageView avatarView;
        private ImageView burnIcon;
        private TextView progressText;
        private LinearLayout contentLayout;
        private RelativeLayout imageLayout;
        private ImageView checkIcon;
        private TextView receiptText;
        private TextView nameText;
        private ImageView icon;
        private ImageView encryptIcon;
        private RelativeLayout imageContainer;
        private TextView progressView;
    }
    /**
     * Views of a received web-share row (title, cover image, abstract, app name and logo), bound
     * by bindCardMessage.
     */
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
     * Turns off long presses on the bubble and the avatar, so in select mode a press selects the
     * row. As with setOnLongClickListener(null), setLongClickable(false) must come after it.
     */
    private void disableLongClicks(View contentView, ImageView avatarView) {
        contentView.setOnLongClickListener(null);
        contentView.setLongClickable(false);
        avatarView.setOnLongClickListener(null);
        avatarView.setLongClickable(false);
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
        messageViewHolder.contentView2 = view.findViewById(ResourceIds.ref_head);
        messageViewHolder.imageView = (ImageView) view.findViewById(ResourceIds.reply_pic);
        messageViewHolder.dateText = (TextView) view.findViewById(ResourceIds.reply_name);
        messageViewHolder.bodyText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
        messageViewHolder.imageBgLayout = view.findViewById(ResourceIds.layout_left_image_bg);
        messageViewHolder.nicknameText = (TextView) view.findViewById(ResourceIds.msg_nickname_image);
        messageViewHolder.icon = (ImageView) view.findViewById(ResourceIds.iv_icon);
        messageViewHolder.burnIcon = (ImageView) view.findViewById(ResourceIds.iv_left_image_thumb);
        messageViewHolder.encryptIcon = (ImageView) view.findViewById(ResourceIds.security_img);
        messageViewHolder.timeText = (TextView) view.findViewById(ResourceIds.btn_left_time);
        messageViewHolder.attenImage = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        messageViewHolder.timeLayout = (LinearLayout) view.findViewById(ResourceIds.ll_msg_time);
        messageViewHolder.imageContainer = (RelativeLayout) view.findViewById(ResourceIds.rl_img_root);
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
        ImageView iv =  messageViewHolder.burnIcon;
        View refHead = messageViewHolder.contentView2;
        View userAvatar = messageViewHolder.imageBgLayout;
        RelativeLayout thiRl = messageViewHolder.imageContainer;
        LinearLayout layoutShowTime = messageViewHolder.timeLayout;
        boolean hasRef = refHead.getVisibility() == View.VISIBLE;
        boolean isOriginSize = isImageTooSmall(msg);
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
            return linearLayoutManager.findFirstVisibleItemPosition();
        }
        return -1;
    }
    /**
     * Same contract as getFirstVisiblePosition: -1 means no layout manager or nothing visible.
     */
    private int getLastVisiblePosition(){
        LinearLayoutManager linearLayoutManager=(LinearLayoutManager)recyclerView.getLayoutManager();
        if(null!=linearLayoutManager) {
            return linearLayoutManager.findLastVisibleItemPosition();
        }
        return -1;
    }



    private ArticleViewHolder3 createLeftPureLinkHolder(View view, int viewType){
        ArticleViewHolder3 messageViewHolder = new ArticleViewHolder3(view,viewType);
        messageViewHolder.contentView2 = view.findViewById(ResourceIds.ref_head);
        messageViewHolder.imageView = (ImageView) view.findViewById(ResourceIds.reply_pic);
        messageViewHolder.dateText = (TextView) view.findViewById(ResourceIds.reply_name);
        messageViewHolder.bodyText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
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
    private ReviewMessageHolder createLeftReviewHolder(View view,int type){
        ReviewMessageHolder messageViewHolder =  new ReviewMessageHolder(view,type);
        messageViewHolder.contentView2 = view.findViewById(ResourceIds.ref_head);
        messageViewHolder.imageView = (ImageView) view.findViewById(ResourceIds.reply_pic);
        messageViewHolder.dateText = (TextView) view.findViewById(ResourceIds.reply_name);
        messageViewHolder.bodyText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
        messageViewHolder.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        messageViewHolder.securityImage = (ImageView) view.findViewById(ResourceIds.security_img);
        messageViewHolder.attenImage = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        messageViewHolder.nickNameText = (TextView) view.findViewById(ResourceIds.msg_nickname_txt);
        messageViewHolder.reviewSubjectText = (TextView) view.findViewById(ResourceIds.tv_review_subject);
        messageViewHolder.opOneText = (TextView) view.findViewById(ResourceIds.tv_review_op1);
        messageViewHolder.opTwoText = (TextView) view.findViewById(ResourceIds.tv_review_op2);
        messageViewHolder.timestampText = (TextView) view.findViewById(ResourceIds.timestamp_txt);
        messageViewHolder.contentView6 = view.findViewById(ResourceIds.review_view);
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
    private SingleArticleHolder2 createLeftShareWebHolder(View view,int type){
        SingleArticleHolder2 messageViewHolder = new SingleArticleHolder2(view,type);
        messageViewHolder.contentView2 = view.findViewById(ResourceIds.ref_head);
        messageViewHolder.imageView = (ImageView) view.findViewById(ResourceIds.reply_pic);
        messageViewHolder.dateText = (TextView) view.findViewById(ResourceIds.reply_name);
        messageViewHolder.bodyText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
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
    private TimeNameHolder createLeftSignHolder(View convertView,int index){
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
        messageViewHolder.contentView2 = view.findViewById(ResourceIds.ref_head);
        messageViewHolder.imageView = (ImageView) view.findViewById(ResourceIds.reply_pic);
        messageViewHolder.dateText = (TextView) view.findViewById(ResourceIds.reply_name);
        messageViewHolder.bodyText = (TextView) view.findViewById(ResourceIds.et_expandable_text);
        messageViewHolder.avatarImage = (ImageView) view.findViewById(ResourceIds.iv_icon);
        messageViewHolder.nameText2 = (TextView) view.findViewById(ResourceIds.msg_nickname_txt);
        messageViewHolder.contentText = (EmojiconTextView) view.findViewById(ResourceIds.btn_left_text);
        messageViewHolder.timeText = (TextView) view.findViewById(ResourceIds.btn_left_time_bottom);
        messageViewHolder.readCountText =  (TextView) view.findViewById(ResourceIds.btn_left_time_right);
        messageViewHolder.burnIcon = (ImageView) view.findViewById(ResourceIds.security_img);
        messageViewHolder.securityImageBottom = (ImageView) view.findViewById(ResourceIds.security_img_bottom);
        messageViewHolder.attenImage = (ImageView) view.findViewById(ResourceIds.atten_msg_img);
        messageViewHolder.botIcon = (ImageView) view.findViewById(ResourceIds.mimoTypeIV);
        messageViewHolder.contentLayout = (RelativeLayout) view.findViewById(ResourceIds.btn_left_text_long_click_id);
        messageViewHolder.cardIcon = (ImageView) view.findViewById(ResourceIds.waiting_img);  //等待动画
        messageViewHolder.translateText = (TextView) view.findViewById(ResourceIds.content_translate_txt);
        messageViewHolder.translateLayout = view.findViewById(ResourceIds.content_translate_layout);
        messageViewHolder.nameText = (TextView) view.findViewById(ResourceIds.translate_retry);
        messageViewHolder.translateFailText = (TextView) view.findViewById(ResourceIds.content_translate_error_txt);
        messageViewHolder.readStatusView = view.findViewById(ResourceIds.content_translate_error_layout);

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
        } else if (holder instanceof CardMessageViewHolder) {
            if (!AttachSendProgressEvent.TYPE_UPLOAD.equals(progressPayload.type)) {
                return;
            }
            if (progressPayload.progress == 100) {
                ((CardMessageViewHolder) holder).uploadProgressView.setVisibility(View.GONE);
            } else {
                CardMessageViewHolder mediaHolder = (CardMessageViewHolder) holder;
                mediaHolder.uploadProgressView.setVisibility(View.VISIBLE);
                mediaHolder.uploadProgressView.setText(
ResourceUtils.getString(context, StringResourceIds.default_percent, Integer.valueOf(progressPayload.progress)));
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
     * Holder for a time and name row, filled by createLeftSignHolder.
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
     *
     * Holder with download progress views. The getters expose the state and progress text to code
     * that only has the holder.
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

        /**
         * The constructor is private, so this abstract class can only be extended by classes
         * nested in MessageListAdapter.
         */
        private BaseChatHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    private SparseArray deleteProhibitedIds;
    private SparseArray transmitProhibitedIds;
    private SparseArray collectProhibitedIds;
    private View.OnLongClickListener messageContentLongClickListener = null;
    private View.OnClickListener translateRetryListener = null;
    private View.OnClickListener openTranslateSendListener = null;
    private boolean listInIdle = true;
    private MessageClickListener leftAvatarClickListener = null;
    private MessageClickListener rightAvatarClickListener = null;
    private MessageClickListener leftAudioClickListener = null;
    private MessageClickListener rightAudioClickListener = null;
    private MessageClickListener videoClickListener = null;
    private MessageClickListener leftBurnClickListener = null;
    private MessageClickListener rightBurnClickListener = null;
    private MessageClickListener receiptClickListener = null;
    private MessageClickListener shareWebClickListener = null;
    private View.OnLongClickListener refHeadLongClickListener = null;
    private MessageClickListener refAudioClickListener = null;

    private MessageClickListener refFileClickListener = null;
    private MessageClickListener refVideoClickListener = null;
    private MessageClickListener refImageClickListener = null;


    private MessageClickListener refTextClickListener = null;
    private View.OnLongClickListener copyOriginalContentListener = null;
    /**
     * Keyed by message unique id, so each message has at most one pending thumbnail retry.
     */
    private HashMap<String, ThumbLoadFailed> failedThumbLoads = new HashMap<>();
    /**
     * 选中的消息中不能保存的已读消息数量
     */
    public int cantSaveSelectedCount = 0;

    /**
     * 记录已选中未发送成功的消息
     */
    private Set selectedFailedMsgIds = new HashSet<String>();


    // 已勾选的消息, LinkedHashMap 保持勾选顺序
    private HashMap<String, ChatMessage> selectedMessages;

    /**
     * Partial-bind payload that only refreshes the select icon.
     */
    public static class CheckState {
        boolean selected;
    }

    /**
     * 追加勾选状态改变的item
     */
    public void addASelectedMsgIntoRAM(ChatMessage m) {
        if(m==null||TextUtils.isEmpty(m.getUniqueId())){
            Log.w("MessageListAdapter","illegal msg:"+m);
            return;
        }
        if(selectedMessages == null){
            // LinkedHashMap keeps the order in which messages were checked, which
            // getSelectedMessage returns; putting an id that is already present keeps its first
            // position.
            selectedMessages = new LinkedHashMap<>();
        }
        selectedMessages.put(m.getUniqueId(), m);

        if (UserManager.getInstance().JudgeReadMsgCantSave(m)) {
            cantSaveSelectedCount++;
        }
        if (!IMMessage.isNormalStatus(m.getStatus())) {
            Log.i("MessageListAdapter", "tempSelectedFailedMsgSet is " + m.getUniqueId());
            selectedFailedMsgIds.add(m.getUniqueId());
        }
    }

    /**
     * Returns null, not an empty list, until the first message has been selected; after
     * exitSelectMode it returns an empty list, because the map is cleared rather than dropped.
     */
    public List<ChatMessage> getSelectedMessage() {

        if (selectedMessages == null) {
            return null;
        }
        List<ChatMessage> rst = new ArrayList<>(getSelectedCount());
        for (Map.Entry<String, ChatMessage> entry : selectedMessages.entrySet()
        ) {
            rst.add(entry.getValue());
        }
        return rst;
    }

    /**
     * Only attached child views are scanned, so a message scrolled off screen yields null;
     * recyclerView must already be set.
     */
    public EmojiMessageHolder findVisibleRcvTextViewByCompareVhId(String vhId) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            if(childAt==null){
                Log.w("MessageListAdapter","want find but view is null for:"+vhId);
                continue;
            }
            RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childAt);
            if (vh instanceof EmojiMessageHolder) {
                EmojiMessageHolder emojiHolder = (EmojiMessageHolder) vh;
                if (vhId.equals(emojiHolder.messageId)) {
                    return emojiHolder;
                }
            }
        }
        return null;
    }


    /**
     * Same scan as above but for any MessageViewHolder; the first attached holder whose messageId
     * matches wins.
     */
    public MessageViewHolder findVisibleViewHolderByCompareVhId(String vhId) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            if(childAt==null){
                Log.w("MessageListAdapter","want find but view is null for:"+vhId);
                continue;
            }
            RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(childAt);
            if (vh instanceof MessageViewHolder) {
                MessageViewHolder baseChatHolder = (MessageViewHolder) vh;
                if (vhId.equals(baseChatHolder.messageId)) {
                    return baseChatHolder;
                }
            }
        }
        return null;
    }

    /**
     * 是否允许转发
     */
    public boolean isAllowTransmit() {
        // Allowed only while no prohibited id has been recorded for the current selection; a null
        // set counts as empty.
        return null==transmitProhibitedIds||transmitProhibitedIds.size()<=0;
    }

    public boolean isAllowDelete() {
        return null==deleteProhibitedIds||deleteProhibitedIds.size()<=0;
    }

    public boolean isAllowCollect() {
        return null==collectProhibitedIds||collectProhibitedIds.size()<=0;
    }

    /**
     * 是否允许远程删除
     */
    public boolean isAllowRemoteDestroy() {
        return null==remoteDestroyProhibitedIds||remoteDestroyProhibitedIds.size()<=0;
    }

    public ArrayList<LoadingDotsDrawable> getChangingDrawables() {
        return changingDrawables;
    }

    public boolean isListInIdle() {
        return listInIdle;
    }

    public void setListInIdle(boolean listInIdle) {
        this.listInIdle = listInIdle;
    }

    public void setAvatarLongClickListener(View.OnLongClickListener avatarLongClickListener) {
        this.avatarLongClickListener2 = avatarLongClickListener;
    }

    public void setLeftAvatarClickListener(MessageClickListener avatarClickListener) {
        this.otherAvatarClickListener = avatarClickListener;
    }

    public void setRightAvatarClickListener(MessageClickListener avatarClickListener) {
        this.selfAvatarClickListener = avatarClickListener;
    }

    public void setLeftAudioClickListener(MessageClickListener audioClickListener) {
        this.leftAudioClickListener = audioClickListener;
    }

    public void setRightAudioClickListener(MessageClickListener audioClickListener) {
        this.rightAudioClickListener = audioClickListener;
    }

    public void setVideoClickListener(MessageClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    public void setImageClickListener(MessageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }
    public void setFileClickListener(MessageClickListener fileClickListener) {
        this.fileClickListener = fileClickListener;
    }

    public void setLeftBurnClickListener(MessageClickListener burnClickListener) {
        this.burnClickListener = burnClickListener;
    }

    public void setRightBurnClickListener(MessageClickListener burnClickListener) {
        this.sentBurnClickListener = burnClickListener;
    }

    public void setSentFailedClickListener(MessageClickListener sentFailedClickListener) {
        this.sentFailedClickListener = sentFailedClickListener;
    }

    public void setmArticleListener(MessageClickListener articleClickListener) {
        this.articleClickListener = articleClickListener;
    }

    public void setmReceiptClickListener(MessageClickListener receiptClickListener) {
        this.receiptClickListener = receiptClickListener;
    }

    public void setmCardListener(MessageClickListener cardClickListener) {
        this.cardClickListener = cardClickListener;
    }

    public void setSelectListener(MessageClickListener selectClickListener) {
        this.selectClickListener = selectClickListener;
    }

    public void setMessageContentLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener2 = longClickListener;
    }

    public void setShareWebListener(MessageClickListener shareWebListener) {
        this.shareClickListener = shareWebListener;
    }

    public void setmVoteListener(MessageClickListener voteListener) {

        this.voteClickListener = voteListener;
    }

    public void setmRefHeadLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setmCallClickListener(MessageClickListener callClickListener) {
        this.callClickListener = callClickListener;
    }

    public void setmReviewClickListener(MessageClickListener reviewClickListener) {

        this.reviewClickListener = reviewClickListener;
    }

    public void setRefImageClickListener(MessageClickListener imageClickListener) {

        this.refImageClickListener = imageClickListener;
    }

    public void setRefFileCLickListener(MessageClickListener fileClickListener) {
        this.fileClickListener2 = fileClickListener;
    }

    public void setRefAudioCLickListener(MessageClickListener audioClickListener) {

        this.audioClickListener = audioClickListener;
    }

    public void setRefVideoCLickListener(MessageClickListener videoClickListener) {

        this.cardClickListener2 = videoClickListener;
    }

    public void setOpenTranslateSendListener(View.OnClickListener clickListener) {

        this.clickListenerB = clickListener;
    }

    public void setTranslateRetryListener(View.OnClickListener clickListener) {

        this.messageClickListener = clickListener;
    }

    public void setRedPacketClickListener(MessageClickListener redPacketClickListener) {
        this.redPacketClickListener = redPacketClickListener;
    }

    public void setRefTextClickListener(MessageClickListener refTextClickListener) {
        this.avatarTouchListener = refTextClickListener;
    }

    public void setCopyOriginalContentListener(View.OnLongClickListener longClickListener) {
        this.copyOriginalContentListener = longClickListener;
    }


    /**
     * Partial-bind payload for a read-status change. selected is passed on to the icon setters in
     * onBindViewHolder.
     *
     * This has the same single field as CheckState, but the two are separate types, so one cannot
     * be passed where the other is expected.
     */
    public static class ReadStatusPayload {
        boolean selected;
    }

    /**
     * Only visible text rows, the EmojiMessageHolder type, are looked up; a null payload asks for
     * a full rebind of that one position.
     */
    public void changeTranslateMessageStatus(String atId) {
        MessageViewHolder viewHolder = findVisibleRcvTextViewByCompareVhId(atId);
        if(viewHolder == null){
            //说明atId对应的这条消息不在屏幕显示中
            return;
        }

        notifyItemRangeChanged(viewHolder.position, 1, null);
        Log.i("MessageListAdapter", "check p-handle-old:" + viewHolder.position + ",total:" + getItemCount());
    }

    public void enterSelectMode() {
        setMode(1);
    }

    /**
     * Mode 0 leaves multi-select. The selection and its counters are reset only when a selection
     * map exists, and the prohibited-id sets are cleared but kept for reuse.
     */
    public void exitSelectMode() {
        setMode(0);
        if (selectedMessages != null) {
            cantSaveSelectedCount = 0;
            selectedFailedMsgIds.clear();
            selectedMessages.clear();
        }
        if (deleteProhibitedIds != null) {
            deleteProhibitedIds.clear();
        }
        if (transmitProhibitedIds != null) {
            transmitProhibitedIds.clear();
        }
        if (collectProhibitedIds != null) {
            collectProhibitedIds.clear();
        }
        if (remoteDestroyProhibitedIds != null) {
            remoteDestroyProhibitedIds.clear();
        }
    }

    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as zero items.
        List items = this.messages;
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every element of messages must be a ChatMessageItem, or this cast throws
        // ClassCastException.
        ChatMessageItem item = (ChatMessageItem) messages.get(position);
        int viewType = resolveViewType(item);
        if (item.getValue() instanceof ChatMessage) {
            AKeyManager.isSecurity();
        }
        return viewType;
    }

    public List<ChatMessageItem> getItems() {
        return messages;
    }

    /**
     * 重新加载之前加载失败的缩略图
     */
    public void handleLoadFailed() {
        Log.i("MessageListAdapter","start handle load failed data:"+failedThumbLoads.size());
        // Copy the pending entries first, because each call to loadThumbAfterDownloadIt removes or
        // re-puts keys in failedThumbLoads, and changing the map while iterating its entrySet
        // would throw ConcurrentModificationException.
        ArrayList<ThumbLoadFailed> tmp = new ArrayList<>();
        for (Map.Entry<String, ThumbLoadFailed> entry : failedThumbLoads.entrySet()) {
            tmp.add(entry.getValue());
        }
        for (ThumbLoadFailed f :
                tmp) {
            loadThumbAfterDownloadIt(f.getMsg(),f.isRef(),f.getDoNotScale(),f.getWh(),true);
        }
    }

    /**
     * Returns true as soon as any one selected message cannot be saved, and false when nothing is
     * selected.
     */
    public boolean hasOnlyReadMessageInSelectedList() {
        if (selectedMessages != null) {
            for (Map.Entry<String, ChatMessage> entry : selectedMessages.entrySet()) {
                if (UserManager.getInstance().JudgeReadMsgCantSave(entry.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void loadThumbAfterDownloadIt(ChatMessage message, boolean isRef, boolean doNotScale, int[] wh, boolean isResend) {
        MessageViewHolder baseChatHolder = findVisibleViewHolderByCompareVhId(message.getUniqueId());
        ChatMessageItem messageItem = findChatMessageItem(message.getUniqueId());
        RecyclerView.ViewHolder rcv = baseChatHolder;
        // The scan of attached children found no holder with this messageId, so fall back to the
        // item's adapter position; findViewHolderForAdapterPosition can still return null, and
        // null then lands in the final else branch.
        if (rcv == null) {
            Log.w("MessageListAdapter", "find by compare failed and find it again:" + message.getmSeqNO());
            // 不在可见的holder中,从数据源中查找位置
            int targetIndex = messages.indexOf(messageItem);
            // indexOf gives -1 when the item is no longer in messages; nothing is recorded for
            // retry in that case.
            if (targetIndex < 0) {
                Log.w("MessageListAdapter", "illegal index:" + targetIndex);
                return;
            }
            Log.i("MessageListAdapter", "check fp:" + getFirstVisiblePosition() + ",lp:" + getLastVisiblePosition() + ",index:" + targetIndex);
            rcv = recyclerView.findViewHolderForAdapterPosition(targetIndex);
        }
        ImageView currentView = null;

        // ImageMessageHolder, ImageHolder, VideoHolder and CardMessageViewHolder all extend
        // BaseMessageHolder, so they must be tested before the BaseMessageHolder branch or they
        // would take its generic path.
        if (rcv instanceof ImageMessageHolder) {
            if (isRef) {
                currentView = ((ImageMessageHolder) rcv).imageView;
            } else {
                currentView = ((ImageMessageHolder) rcv).thumbImage;
            }
        } else if (rcv instanceof ImageHolder) {
            if (isRef) {
                currentView = ((ImageHolder) rcv).imageView;
            } else {
                currentView = ((ImageHolder) rcv).burnIcon;
            }
        } else if (rcv instanceof VideoHolder) {
            if (isRef) {
                currentView = ((VideoHolder) rcv).imageView;
            } else {
                currentView = ((VideoHolder) rcv).burnIcon;
            }
        } else if (rcv instanceof CardMessageViewHolder) {
            if (isRef) {
                currentView = ((CardMessageViewHolder) rcv).imageView;
            } else {
                currentView = ((CardMessageViewHolder) rcv).videoImage;
            }

        } else if (rcv instanceof FileMessageHolder) {
            if (isRef) {
                currentView = ((FileMessageHolder) rcv).imageView;
            } else {
                currentView = ((FileMessageHolder) rcv).fileIcon;
            }

        }else if (rcv instanceof FileHolder) {
            if (isRef) {
                currentView = ((FileHolder) rcv).imageView;
            } else {
                // For this holder the non-referenced target is the file icon, not a thumbnail.
                currentView = ((FileHolder) rcv).fileIcon;
            }

        }
        else if(rcv instanceof BaseMessageHolder){
            // A plain BaseMessageHolder only has the referenced-content image; a non-referenced
            // load returns here without being stored, so it is never retried.
            if (isRef) {
                currentView = ((BaseMessageHolder) rcv).imageView;
            } else {
                Log.w("MessageListAdapter","illegal state");
                return;
            }
        }
        else {

            // No holder is bound to this message right now, so the request is stored by unique id
            // for handleLoadFailed to replay, and a later failure for the same message replaces
            // the earlier entry.
            failedThumbLoads.put(message.getUniqueId(), new ThumbLoadFailed(message, isRef, doNotScale,wh));
            Log.w("MessageListAdapter", "return other:" + rcv+",id:"+message.getUniqueId()+",att:"+message.getmSeqNO()+",is resend:"+isResend+",is ref:"+isRef);
            // Only a first attempt schedules the 200 ms retry through postMessageEvent; replays
            // from handleLoadFailed pass isResend true and only re-record, so a message that stays
            // off screen cannot keep posting retries.
            if (!isResend) {
                recyclerView.postDelayed(() -> postMessageEvent(message, isRef, doNotScale,wh), 200L);
            }
            return;
        }
        // Once a target view is resolved, any stored failure for this message is dropped so
        // handleLoadFailed will not load it a second time.
        if (failedThumbLoads.containsKey(message.getUniqueId())) {
            Log.w("MessageListAdapter", "we remove failed task:" + message.getmSeqNO());
            failedThumbLoads.remove(message.getUniqueId());
        }

        // File messages only refresh their type icon; every other type loads the message bitmap
        // with the placeholder, scale flag and size.
        if ("file".equals(message.getType())) {
            GlideImageManager.getInstance().refreshFileIcon(message, currentView, isRef);
        } else {
            AkeyChatUtils.loadChatMessageBitmap(message, currentView, getPlaceholderBitmap(), isRef, doNotScale,wh);
        }

    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates must be a MessageViewHolder, since the cast is
        // unchecked.
        onBindViewHolder((MessageViewHolder) holder, position);
    }



    public void setTopic(AKTopic topic) {
        this.topic = topic;
    }

    /**
     * At most one audio message is marked at a time: the previous one is cleared and its row
     * refreshed, then the new one is stored and its row refreshed. Passing the same id again
     * unmarks and re-marks it; passing an empty id just clears the mark.
     */
    public void setmClickAudioMessageId(String clickAudioMessageId) {
        //如果上一个选中的语音消息不为空,说明已经选择过一条了
        String lastSelectedMsgId = this.clickAudioMessageId;
        if (!TextUtils.isEmpty(lastSelectedMsgId)) {
            // The field is emptied before the old row is notified, so a rebind of that row no
            // longer sees it as the clicked message.
            this.clickAudioMessageId = StringHelper.getEmptyString();
            MessageViewHolder baseChatHolder = findVisibleViewHolderByCompareVhId(lastSelectedMsgId);
            if (baseChatHolder != null) {
                ReadStatusPayload payload = new ReadStatusPayload();
                payload.selected = false;
                // A single-item change with a ReadStatusPayload lets the bind update only the
                // selected state instead of rebinding the whole row. Rows not on screen get no
                // notification.
                notifyItemRangeChanged(baseChatHolder.position, 1, payload);
                Log.i("MessageListAdapter", "check p-handle-old:" + baseChatHolder.position + ",total:" + getItemCount());
            }
        }

        this.clickAudioMessageId = clickAudioMessageId;

        //保存选中的语音消息id
        if (!TextUtils.isEmpty(clickAudioMessageId)) {
            MessageViewHolder baseChatHolder = findVisibleViewHolderByCompareVhId(this.clickAudioMessageId);
            if (baseChatHolder != null) {
                ReadStatusPayload payload = new ReadStatusPayload();
                payload.selected = true;
                notifyItemRangeChanged(baseChatHolder.position, 1, payload);
                Log.i("MessageListAdapter", "check p-handle-new:" + baseChatHolder.position + ",total:" + getItemCount());
            }
        }
    }

    public String getClickAudioMessageId() {
        return clickAudioMessageId;
    }

    public void setLoadImageWhenListInIdleMode(boolean isLoadImageWhenIdle) {
        loadImageWhenListInIdle = isLoadImageWhenIdle;
    }

    public boolean isLoadImageWhenListInIdleMode() {
        return loadImageWhenListInIdle;
    }

    public int getSelectedCount() {
        if (selectedMessages == null) {
            return 0;
        }
        return selectedMessages.size();
    }

    /**
     * 是否存在已选中未发送成功的消息
     */
    public boolean hadSelectedSendFailedMsg() {
        return selectedFailedMsgIds.size() > 0;
    }

    public DisplayMode getCurrentMode() {
        return selectionState;
    }


    public void addRemoteDestroyProhibitedId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (remoteDestroyProhibitedIds == null) {
            remoteDestroyProhibitedIds = new SparseArray<>();
        }
        // Entries are keyed by id.hashCode() with the id as value; empty ids are ignored, and
        // adding the same id twice leaves one entry.
        remoteDestroyProhibitedIds.put(id.hashCode(), id);
    }
    public void addDeleteProhibitedId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (deleteProhibitedIds == null) {
            deleteProhibitedIds = new SparseArray<>();
        }
        deleteProhibitedIds.put(id.hashCode(), id);
    }



    public void addCollectProhibitedId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (collectProhibitedIds == null) {
            collectProhibitedIds = new SparseArray<>();
        }
        collectProhibitedIds.put(id.hashCode(), id);
    }

    /**
     * 是否勾选了某条消息
     *
     * @param messageId
     * @return
     */
    public boolean isSelected(String messageId) {
        // An empty or null id is never selected; an empty or absent map also means nothing is
        // selected.
        if (!TextUtils.isEmpty(messageId)) {
            if (selectedMessages == null || selectedMessages.size() == 0) {
                return false;
            }
            return selectedMessages.containsKey(messageId);
        }
        return false;
    }

    public void removeRemoteDestroyProhibitedId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (remoteDestroyProhibitedIds == null) {
            return;
        }
        remoteDestroyProhibitedIds.remove(id.hashCode());
    }

    public void addTransmitProhibitedId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (transmitProhibitedIds == null) {
            transmitProhibitedIds = new SparseArray<>();
        }
        transmitProhibitedIds.put(id.hashCode(), id);
    }

    public void removeTransmitProhibitedId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (transmitProhibitedIds == null) {
            return;
        }
        transmitProhibitedIds.remove(id.hashCode());
    }

    public void removeDeleteProhibitedId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (deleteProhibitedIds == null) {
            return;
        }
        deleteProhibitedIds.remove(id.hashCode());
    }
    public void removeCollectProhibitedId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        if (collectProhibitedIds == null) {
            return;
        }
        collectProhibitedIds.remove(id.hashCode());
    }

    /**
     * 移除之前已选中的消息
     *
     * @param msg
     */
    public void removeASelectedMsgIntoRAM(ChatMessage msg) {
        if (msg==null||TextUtils.isEmpty(msg.getUniqueId())) {
            Log.w("MessageListAdapter","illegal msg:"+msg);
            return;
        }
        if (selectedMessages == null) {
            return;
        }
        selectedMessages.remove(msg.getUniqueId());
        if (UserManager.getInstance().JudgeReadMsgCantSave(msg)) {
            // Floor at zero so a removal without a matching add cannot make the count negative.
            if (cantSaveSelectedCount > 0) {
                cantSaveSelectedCount--;
            }
        }
        if (!IMMessage.isNormalStatus(msg.getStatus())) {
            Log.i("MessageListAdapter", "tempSelectedFailedMsgSet is " + msg.getUniqueId());
            // Removing an id that is not in the set does nothing.
            selectedFailedMsgIds.remove(msg.getUniqueId());
        }
    }

    /**
     * Toggles one message in or out of the selection and returns its new checked state; the
     * CheckState payload carries that state so the row can do a partial bind.
     */
    public boolean handleItemClickInSelectMode(ChatMessage data, RecyclerView.ViewHolder holder) {
        CheckState checkState = new CheckState();
        if (isSelected(data)) {
            removeASelectedMsgIntoRAM(data);
            checkState.selected = false;
        } else {
            addASelectedMsgIntoRAM(data);
            checkState.selected = true;
        }
        if (holder instanceof MessageViewHolder) {
            notifyItemChanged(((MessageViewHolder) holder).position, checkState);
        }


        return checkState.selected;
    }

    /**
     * 是否处于多选模式
     */
    public boolean isSelectMode() {
        // Mode 1 is the multi-select state set by enterSelectMode; 0 is normal.
        return selectionState.getMode() == 1;
    }

    public List<ChatMessage> getUnreadMsgs() {
        return messageList;
    }

    private HashMap dataMap;

    /**
     * Linkify only turns a match into a link when this returns true, so every candidate is gated
     * by isNotUrlScheme over its start and end offsets.
     */
    Linkify.MatchFilter linkMatchFilter = (sequence, start, end) -> isNotUrlScheme(sequence, start, end);

    /**
     * 更新正在下载的文件状态
     */
    public void updateItemWhenDownloadingFile(DownloadInfo info) {
        // instanceof is false for null, so a missing holder falls through to the warning and no
        // item is notified.
        MessageViewHolder viewHolder = findVisibleViewHolderByCompareVhId(info.getUniID());
        if (viewHolder instanceof FileHolder) {
            // A range of one with a payload asks for a partial rebind of just this row. The bind
            // overload then receives info in its payloads list.
            notifyItemRangeChanged((((FileHolder) viewHolder).position), 1, info);
        } else if (viewHolder instanceof FileMessageHolder) {
            notifyItemRangeChanged((((FileMessageHolder) viewHolder).position), 1, info);
        } else {
            Log.w("MessageListAdapter", "not found item:" + info);
        }
    }


    public void updateItemWhenSendingFile(int progress, ChatMessage message, String path) {
        // The cache is updated before the holder lookup, so a value is remembered even when no
        // holder is found.
        Integer p = (Integer) lastSendProgress.get(message.getUniqueId());
        // skip a positive progress value already reported for this message
        if (p != null && progress == p && progress > 0)
            return;
        // Zero and negative values are never skipped. For example, 40 then 40 notifies once, but 0
        // then 0 notifies twice.
        lastSendProgress.put(message.getUniqueId(), progress);
        MessageViewHolder viewHolder = findVisibleViewHolderByCompareVhId(message.getUniqueId());
        // A new payload object is built on every call. Image, file and card holders take this
        // sending path, while FileHolder only takes the download path above.
        DownloadPayload f = new DownloadPayload();
        f.progress = progress;
        f.path = path;
        if (viewHolder instanceof ImageMessageHolder) {
            notifyItemRangeChanged((((ImageMessageHolder) viewHolder).position), 1, f);
        } else if (viewHolder instanceof FileMessageHolder) {
            notifyItemRangeChanged((((FileMessageHolder) viewHolder).position), 1, f);
        } else if (viewHolder instanceof CardMessageViewHolder) {
            Log.i("MessageListAdapter", "check right video:" + f.path + "," + f.progress);
            // Card holders are included because a sent video can be shown as a card. The log line
            // traces those updates.
            notifyItemRangeChanged((((CardMessageViewHolder) viewHolder).position), 1, f);
        } else {
            Log.w("MessageListAdapter", "not found item:" + f.progress);
        }
    }

    /**
     * 消息已读状态变化通知
     */
    public void updateMessageReadStatus(int position, ChatMessage message) {
        // Passing the message as payload lets the bind code refresh only the read indicator for
        // this position. It does not rebind the whole row.
        notifyItemRangeChanged(position, 1, message);
    }

    Drawable loadAudioLeftDrawable() {
        // Each call loads a fresh drawable and overwrites the cached field.
        Drawable drawable = context.getResources().getDrawable(DrawableResources.audio_play_anim_left);
        // Resource drawables start with empty bounds. Sizing them to their minimum width and
        // height lets them draw where nothing else sets bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        audioLeftDrawable = drawable;
        return drawable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Bridges RecyclerView's untyped callback to the MessageViewHolder overload. The cast
        // holds because onCreateViewHolder only returns MessageViewHolder, or null for unknown
        // types.
        onBindViewHolder((MessageViewHolder) holder, position, payloads);
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
        // Received types inflate the head before the bubble, and sent types inflate the bubble
        // before the head. Children are appended to base in call order, so swapping the two calls
        // changes which side the avatar sits on within base.
        switch (viewType) {
            case 1:
                // Timestamp, tips and hint rows are inflated on their own, without chat_msg_base
                // or a head. attachToRoot is false because RecyclerView attaches the view itself,
                // and group still supplies the layout params.
                return createTimeTipHolder(inflater.inflate(LayoutResources.chat_msg_timestamp, group, false), viewType);
            case 4:
            // Types 4 and 5 share one layout and one factory. The holder gets viewType to tell
            // them apart.
            case 5:
                return createTipsHolder(inflater.inflate(LayoutResources.chat_msg_tips, group, false), viewType);
            case 6: {
                // Channel article rows use the base layout but have no head view.
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.channel_article_single_layout, base, true);
                return createArticleHolder(base, viewType);
            }
            case 7: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.channel_article_multi_layout, base, true);
                return createMultiArticleHolder(base, viewType);
            }
            case 16: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_text, base, true);
                return createTranslatableTextHolder(base, viewType);
            }
            case 17: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_image, base, true);
                return createLeftImageHolder(base, viewType);
            }
            case 18: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_audio, base, true);
                return createAudioHolder(base, viewType);
            }
            case 19: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_video, base, true);
                return createLeftVideoViewHolder(base, viewType);
            }
            case 20: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_file, base, true);
                return createFileHolder(base, viewType);
            }
            case 21: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_burn, base, true);
                return createBurnHolder(base, viewType);
            }
            case 23: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_card, base, true);
                return createCardHolder(base, viewType);
            }
            case 24: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_call, base, true);
                return createCallHolder(base, viewType);
            }
            case 25: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_pure_link, base, true);
                return createLeftPureLinkHolder(base, viewType);
            }
            case 26: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_vote, base, true);
                return createLeftVoteViewHolder(base, viewType);
            }
            case 27: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_review, base, true);
                return createLeftReviewHolder(base, viewType);
            }
            case 28: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_single_article, base, true);
                return createLeftSingleArticleHolder(base, viewType);
            }
            case 29: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_share_web, base, true);
                return createLeftShareWebHolder(base, viewType);
            }
            case 30: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_encrypted, base, true);
                return createLeftEncryptedHolder(base, viewType);
            }
            case 31: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_unknown, base, true);
                return createLeftUnknownHolder(base, viewType);
            }
            case 32: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_text, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightTextHolder(base, viewType);
            }
            case 33: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_image, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightImageHolder(base, viewType);
            }
            case 34: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_audio, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightAudioViewHolder(base, viewType);
            }
            case 35: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_video, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightVideoHolder(base, viewType);
            }
            case 36: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_file, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightFileHolder(base, viewType);
            }
            case 37: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_burn, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightBurnHolder(base, viewType);
            }
            case 38:
                // Types 38 and 53 share createHistoryHolder but use different layouts.
                return createHistoryHolder(inflater.inflate(LayoutResources.chat_msg_history_msg_hint, group, false), viewType);
            case 39: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_card, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createContactCardHolder(base, viewType);
            }
            case 40: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_call, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightCallViewHolder(base, viewType);
            }
            case 41: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_pure_link, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightPureLinkHolder(base, viewType);
            }
            case 42: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_vote, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createVoteHolder(base, viewType);
            }
            case 43: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_review, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightReviewHolder(base, viewType);
            }
            case 44: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_single_article, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightSingleArticleHolder(base, viewType);
            }
            case 45: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_share_web, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightShareWebHolder(base, viewType);
            }
            case 46: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_encrypted, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightEncryptedHolder(base, viewType);
            }
            case 47: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_unknown, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightUnknownHolder(base, viewType);
            }
            case 48: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_dlp, base, true);
                // Type 48 exists only for received messages, with no sent counterpart in this
                // switch.
                return createLeftDlpHolder(base, viewType);
            }
            case 49: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                // Red packet and sign types are split per side. Types 49 and 52 are sent, and
                // types 50 and 51 are received.
                inflater.inflate(LayoutResources.chat_msg_send_red_packet, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightRedPacketHolder(base, viewType);
            }
            case 50: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_red_packet, base, true);
                return createLeftRedPacketHolder(base, viewType);
            }
            case 51: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_sign, base, true);
                return createLeftSignHolder(base, viewType);
            }
            case 52: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_sign, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightSignHolder(base, viewType);
            }
            case 53:
                return createHistoryHolder(inflater.inflate(LayoutResources.chat_msg_unread_tips, group, false), viewType);
            default:
                // Any unlisted type logs and returns null, so getItemViewType must only produce
                // the numbers handled above.
                Log.w("MessageListAdapter", "should not be here:" + viewType);
                return null;
        }
    }

    public boolean isSelected(ChatMessage message) {
        // A null message counts as not selected. Otherwise selection is decided by the message's
        // unique id.
        return message == null ? false : isSelected(message.getUniqueId());
    }
    private MessageClickListener sentBurnClickListener = null;
    private MessageClickListener webPageClickListener = null;
    private MessageClickListener signInClickListener = null;
    private MessageClickListener photoClickListener = null;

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
                ((TipsViewHolder) holder).bindTips((ChatMessage) chatMessage.getValue());
                break;
            case 6:
            {
                ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
                bindCardSelection((ChatMessage) chatMessage.getValue(), articleViewHolder);
                break;
            }
            case 7:
            {
                ArticleHolder articleHolder = (ArticleHolder) holder;
                ChatMessage articleMsg = (ChatMessage) chatMessage.getValue();
                bindArticleSelection(articleMsg, articleHolder);
                articleHolder.articleView.setTag(articleMsg);
                break;
            }
            case 16:
            {
                EmojiMessageHolder textHolder = (EmojiMessageHolder) holder;
                ChatMessage textMessage = (ChatMessage) chatMessage.getValue();
                User userText = findSenderUser(textMessage);
                bindSenderName(textMessage, userText, textHolder.nameText2);
                bindReferenceQuote(textHolder, textMessage);
                SpannableString styledContent;
                if (textMessage.getContent() != null)
                {
                    if (screenWidth >= 1080)
                    {
                        styledContent = FaceConversionUtil.getExpressionString(context, textMessage.getContent(), 80);
                    }
                    else
                    {
                        styledContent = FaceConversionUtil.getExpressionString(context, textMessage.getContent(), 60);
                    }
                    applyTopicSpans(styledContent, textHolder.contentText, textMessage);
                    textHolder.contentText.setText(styledContent);
                }
                else
                {
                    textHolder.contentText.setText("");
                    styledContent = null;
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
                displayUserAvatar(textHolder.avatarImage, userText, isUnstableChat, textHolder);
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
                if (styledContent != null && styledContent.length() > 10)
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
                bindSenderName(imageMessage, userImage, imageHolder.nicknameText);
                if (!"group".equals(imageMessage.getChatType()))
                {
                    imageHolder.icon.setVisibility(View.GONE);
                }
                else
                {
                    imageHolder.icon.setVisibility(View.VISIBLE);
                }
                displayUserAvatar(imageHolder.icon, userImage, isUnstableChat, imageHolder);
                bindReferenceQuote(imageHolder, imageMessage);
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
                setReadOnlyVisibility(imageHolder.readStatusText, imageMessage);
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
                bindReferenceQuote(audioViewHolder, audioMessage);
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
                displayUserAvatar(audioViewHolder.avatarImage, user, isUnstableChat, audioViewHolder);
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
                bindReferenceQuote(videoHolder, videoMessage);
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
                applyLeftBubble(videoHolder.contentView2, videoHolder.videoBackgroundView, imageView, imageSize);
                displayUserAvatar(videoHolder.playIcon, userVideo, isUnstableChat, videoHolder);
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
                bindReferenceQuote(fileHolder, fileMessage);
                bindSenderName(fileMessage, userFile, fileHolder.nameText);
                if (!"group".equals(fileMessage.getChatType()))
                {
                    fileHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    fileHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                displayUserAvatar(fileHolder.avatarImage, userFile, isUnstableChat, fileHolder);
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
                displayUserAvatar(burnViewHolder.avatarImage, user, isUnstableChat, burnViewHolder);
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
                bindContactCard(cardMsg, cardHolder);
                bindReferenceQuote(cardHolder, cardMsg);
                break;
            }
            case 24:
            {
                CallViewHolder callHolder = (CallViewHolder) holder;
                ChatMessage callMessage = (ChatMessage) chatMessage.getValue();
                User user = findSenderUser(callMessage);
                bindSenderName(callMessage, user, callHolder.nameText);
                callHolder.callIcon.setVisibility(View.VISIBLE);
                displayUserAvatar(callHolder.avatarImage, user, isUnstableChat || ChatActivity.class.isInstance(context), holder);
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
            case 26:
            {
                LeftVoteViewHolder rightVoteViewHolder = (LeftVoteViewHolder) holder;
                ChatMessage voteMsg = (ChatMessage) chatMessage.getValue();
                bindReplyMessage(voteMsg, rightVoteViewHolder);
                bindReferenceQuote(rightVoteViewHolder, voteMsg);
                if (!"group".equals(voteMsg.getChatType()))
                {
                    rightVoteViewHolder.avatarImage.setVisibility(View.GONE);
                }
                else
                {
                    rightVoteViewHolder.avatarImage.setVisibility(View.VISIBLE);
                }
                rightVoteViewHolder.contentView3.setTag(voteMsg);
                break;
            }
            case 27:
            {
                ReviewMessageHolder reviewHolder = (ReviewMessageHolder) holder;
                ChatMessage reviewMsg = (ChatMessage) chatMessage.getValue();
                bindReviewMessage(reviewMsg, reviewHolder);
                bindReferenceQuote(reviewHolder, reviewMsg);
                break;
            }
            case 29:
            {
                SingleArticleHolder2 webPageHolder = (SingleArticleHolder2) holder;
                ChatMessage webPageMsg = (ChatMessage) chatMessage.getValue();
                bindCardMessage(webPageMsg, webPageHolder);
                bindReferenceQuote(webPageHolder, webPageMsg);
                break;
            }
            case 28:
            {
                ArticleViewHolder2 articleViewHolder2 = (ArticleViewHolder2) holder;
                ChatMessage articleMessage = (ChatMessage) chatMessage.getValue();
                bindLocationArticle(articleMessage, articleViewHolder2);
                bindReferenceQuote(articleViewHolder2, articleMessage);
                break;
            }
            case 25:
            {
                ArticleViewHolder3 articleHolder2 = (ArticleViewHolder3) holder;
                ChatMessage articleMsg = (ChatMessage) chatMessage.getValue();
                bindArticleMessage(articleMsg, articleHolder2);
                bindReferenceQuote(articleHolder2, articleMsg);
                if (!"group".equals(articleMsg.getChatType()))
                {
                    articleHolder2.icon.setVisibility(View.GONE);
                }
                else
                {
                    articleHolder2.icon.setVisibility(View.VISIBLE);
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
                displayUserAvatar(burnViewHolder.avatarImage, user, isUnstableChat, burnViewHolder);
                burnViewHolder.burnTimeText.setText(TimeUtils.getHM(Long.parseLong(burnMsg.getTimestamp())));
                setEncryptedIcon(burnViewHolder.burnIcon, chatMessageType, burnMsg);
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
                displayUserAvatar(cardMessageViewHolder2.avatarImage, sharedContact2, isUnstableChat, cardMessageViewHolder2);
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
                    contactCardHolder2.translateText.setText(cardChat.getOriginal_content());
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
                displayUserAvatar(contactCardHolder2.avatarImage, UserManager.getInstance().getUserMe(), isUnstableChat, contactCardHolder2);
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
                    if (sentFailedClickListener != null)
                    {
                        contactCardHolder2.errorIcon.setOnClickListener(sentFailedClickListener);
                        contactCardHolder2.errorIcon.setOnTouchListener(sentFailedClickListener);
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
                contactCardHolder2.receiptsText.setTag(cardChat);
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
                else if ("inprogress".equals(imageMessage.getStatus()))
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
                    bindReceiptStatus(imageMessageHolder.receiptsText, imageMessageHolder.receiptsIcon, imageMessage, position_with, true);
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
                imageMessageHolder.progressText.setVisibility(View.GONE);
                bindReplyView(imageMessageHolder, imageMessage);
                if (isSelectMode())
                {
                    disableClicks(imageMessageHolder.thumbImage, imageMessageHolder.receiptsText, imageMessageHolder.errorIcon);
                    disableClicks(imageMessageHolder.imageFooterLayout, imageMessageHolder.receiptsText, imageMessageHolder.errorIcon);
                }
                else
                {
                    if (sentFailedClickListener != null)
                    {
                        imageMessageHolder.errorIcon.setOnClickListener(sentFailedClickListener);
                        imageMessageHolder.errorIcon.setOnTouchListener(sentFailedClickListener);
                    }
                    if (imageClickListener != null)
                    {
                        imageMessageHolder.thumbImage.setOnClickListener(imageClickListener);
                        imageMessageHolder.thumbImage.setOnTouchListener(imageClickListener);
                        imageMessageHolder.imageFooterLayout.setOnClickListener(imageClickListener);
                        imageMessageHolder.imageFooterLayout.setOnTouchListener(imageClickListener);
                    }
                    if (this.longClickListener2 != null)
                    {
                        imageMessageHolder.thumbImage.setOnLongClickListener(this.longClickListener2);
                        imageMessageHolder.imageFooterLayout.setOnLongClickListener(this.longClickListener2);
                    }
                    if (receiptClickListener != null)
                    {
                        imageMessageHolder.receiptsText.setOnClickListener(receiptClickListener);
                        imageMessageHolder.receiptsText.setOnTouchListener(receiptClickListener);
                    }
                }
                displayUserAvatar(imageMessageHolder.avatarImage, UserManager.getInstance().getUserMe(), isUnstableChat, imageMessageHolder);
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
                AkeyChatUtils.loadBitmap(imageMessage, imageMessageHolder.thumbImage, getPlaceholderBitmap(), false, imageSize);
                updateRightImageLayout(imageMessageHolder, imageSize, imageMessage);
                imageMessageHolder.thumbImage.setTag(imageMessage);
                imageMessageHolder.imageFooterLayout.setTag(imageMessage);
                imageMessageHolder.errorIcon.setTag(imageMessage);
                setReadOnlyVisibility(imageMessageHolder.onlyReadStatusText, imageMessage);
                imageMessageHolder.thumbImage.setAlpha(1.0F);
                break;
            }
            case 34:
            {
                MeetingHolder sentAudioHolder = (MeetingHolder) holder;
                ChatMessage audioMessage = (ChatMessage) chatMessage.getValue();
                if ("error".equals(audioMessage.getStatus()))
                {
                    ((AnimationDrawable) sentAudioHolder.progressIcon.getDrawable()).stop();
                    sentAudioHolder.progressIcon.setVisibility(View.GONE);
                    sentAudioHolder.errorIcon.setVisibility(View.VISIBLE);
                    sentAudioHolder.receiptsText.setVisibility(View.GONE);
                }
                else if ("inprogress".equals(audioMessage.getStatus()))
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
                    if (sentFailedClickListener != null)
                    {
                        sentAudioHolder.errorIcon.setOnClickListener(sentFailedClickListener);
                        sentAudioHolder.errorIcon.setOnTouchListener(sentFailedClickListener);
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
                displayUserAvatar(sentAudioHolder.avatarImage, UserManager.getInstance().getUserMe(), isUnstableChat, holder);
                sentAudioHolder.timeText.setText(TimeUtils.getHM(Long.parseLong(audioMessage.getTimestamp())));
                sentAudioHolder.durationText.setText(TimeUtils.getAudioDur(audioMessage.getAttachment()
                        .getAudioLength()));
                setRightBurnIcon(audioMessage.getUniqueId().equals(clickAudioMessageId), sentAudioHolder);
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
                CardMessageViewHolder sentVideoHolder = (CardMessageViewHolder) holder;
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
                    if (sentFailedClickListener != null)
                    {
                        sentVideoHolder.errorIcon.setOnClickListener(sentFailedClickListener);
                        sentVideoHolder.errorIcon.setOnTouchListener(sentFailedClickListener);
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
                applySendBubbleStyle(sentVideoHolder.contentView2, sentVideoHolder.bubbleView, imageView, imageSize);
                displayUserAvatar(sentVideoHolder.avatarImage, UserManager.getInstance().getUserMe(), isUnstableChat, sentVideoHolder);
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
                FileMessageHolder sentFileHolder = (FileMessageHolder) holder;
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
                    bindReceiptStatus(sentFileHolder.receiptsText, sentFileHolder.receiptsIcon, fileMessage, position_with, false);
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
                    if (sentFailedClickListener != null)
                    {
                        sentFileHolder.errorIcon.setOnClickListener(sentFailedClickListener);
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
                displayUserAvatar(sentFileHolder.avatarImage, UserManager.getInstance().getUserMe(), isUnstableChat, sentFileHolder);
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
                MultiImageHolder sentBurnHolder = (MultiImageHolder) holder;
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
                                && isSingleMessageNotAiBot(chatType, position_with))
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
                bindDestroyInfo(burnMsg, sentBurnHolder.burnTitleText, sentBurnHolder.burnIcon);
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
                    if (sentFailedClickListener != null)
                    {
                        sentBurnHolder.errorIcon.setOnClickListener(sentFailedClickListener);
                        sentBurnHolder.errorIcon.setOnTouchListener(sentFailedClickListener);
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
                displayUserAvatar(avatarView, userMe, isUnstableChat, holder);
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
                ContactCardHolder sentCardHolder = (ContactCardHolder) holder;
                ChatMessage cardMsg = (ChatMessage) chatMessage.getValue();
                bindContactCard(cardMsg, sentCardHolder, UserManager.getInstance().getUserMe());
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
                displayUserAvatar(linkMessageHolder.avatarImage, UserManager.getInstance().getUserMe(), isUnstableChat, linkMessageHolder);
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
            case 42:
            {
                CardMessageHolder sentVoteHolder = (CardMessageHolder) holder;
                ChatMessage voteMsg = (ChatMessage) chatMessage.getValue();
                bindVoteMessage(voteMsg, sentVoteHolder, UserManager.getInstance().getUserMe());
                bindReplyView(sentVoteHolder, voteMsg);
                if (!"group".equals(voteMsg.getChatType()))
                {
                    sentVoteHolder.iconImage.setVisibility(View.GONE);
                }
                else
                {
                    sentVoteHolder.iconImage.setVisibility(View.VISIBLE);
                }
                sentVoteHolder.voteView.setTag(voteMsg);
                break;
            }
            case 43:
            {
                ForwardHolder sentReviewHolder = (ForwardHolder) holder;
                ChatMessage reviewMsg = (ChatMessage) chatMessage.getValue();
                bindReviewMessage(reviewMsg, sentReviewHolder, UserManager.getInstance().getUserMe());
                bindReplyView(sentReviewHolder, reviewMsg);
                if (!"group".equals(reviewMsg.getChatType()))
                {
                    sentReviewHolder.iconImage.setVisibility(View.GONE);
                    break;
                }
                sentReviewHolder.iconImage.setVisibility(View.VISIBLE);
                break;
            }
            case 45:
            {
                MediaMessageHolder sentWebPageHolder = (MediaMessageHolder) holder;
                ChatMessage webPageMsg = (ChatMessage) chatMessage.getValue();
                bindShareMessage(webPageMsg, sentWebPageHolder, UserManager.getInstance().getUserMe());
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
                LeftImageViewHolder sentArticleCardHolder = (LeftImageViewHolder) holder;
                ChatMessage articleMsg = (ChatMessage) chatMessage.getValue();
                bindSendMessage(articleMsg, sentArticleCardHolder, UserManager.getInstance().getUserMe());
                bindReplyView(sentArticleCardHolder, articleMsg);
                if (!"group".equals(articleMsg.getChatType()))
                {
                    sentArticleCardHolder.avatarImage.setVisibility(View.GONE);
                    break;
                }
                sentArticleCardHolder.avatarImage.setVisibility(View.VISIBLE);
                break;
            }
            case 41:
            {
                ArticleHolder2 sentArticlesHolder = (ArticleHolder2) holder;
                ChatMessage articleMsg = (ChatMessage) chatMessage.getValue();
                bindArticleMessage(articleMsg, sentArticlesHolder, UserManager.getInstance().getUserMe());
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
                MultiImageHolder sentBurnHolder = (MultiImageHolder) holder;
                ChatMessage burnMsg = (ChatMessage) chatMessage.getValue();
                if ("error".equals(burnMsg.getStatus()))
                {
                    ((AnimationDrawable) sentBurnHolder.progressIcon.getDrawable()).stop();
                    sentBurnHolder.progressIcon.setVisibility(View.GONE);
                    sentBurnHolder.receiptsText.setVisibility(View.GONE);
                    sentBurnHolder.errorIcon.setVisibility(View.VISIBLE);
                    setEncryptedIcon(sentBurnHolder.burnIcon, chatMessageType, burnMsg);
                }
                else if ("inprogress".equals(burnMsg.getStatus()))
                {
                    sentBurnHolder.errorIcon.setVisibility(View.GONE);
                    sentBurnHolder.progressIcon.setVisibility(View.VISIBLE);
                    sentBurnHolder.receiptsText.setVisibility(View.GONE);
                    setEncryptedIcon(sentBurnHolder.burnIcon, chatMessageType, burnMsg);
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
                                && isSingleMessageNotAiBot(chatType, position_with))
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
                            setEncryptedIcon(sentBurnHolder.burnIcon, chatMessageType, burnMsg);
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
                                setEncryptedIcon(sentBurnHolder.burnIcon, chatMessageType, burnMsg);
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
                        if (AppConfigManager.getInstance().getPrivacyShowSwitch() && isSingleMessageNotAiBot(chatType, position_with))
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
                bindDestroyInfo(burnMsg, sentBurnHolder.burnTitleText, sentBurnHolder.burnIcon);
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
                displayUserAvatar(sentBurnHolder.avatarImage, UserManager.getInstance().getUserMe(), isUnstableChat, holder);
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
                DualImageHolder unknownHolder = (DualImageHolder) holder;
                ChatMessage unknownMsg = (ChatMessage) chatMessage.getValue();
                User user = findSenderUser(unknownMsg);
                unknownHolder.selectIcon.setVisibility(View.GONE);
                unknownHolder.rootLayout.setSelected(false);
                unknownHolder.contentText.setText(unknownMsg.getContent());
                unknownHolder.contentText.setTextColor(ContextCompat.getColor(context, ColorRes2.gray_99));
                unknownHolder.contentText.setTag(unknownMsg);
                displayUserAvatar(unknownHolder.avatarImage, user, isUnstableChat, unknownHolder);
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
                bindReferenceQuote(receivedTextHolder, commonSystemMessage);
                break;
            }
            case 49:
            {
                PhotoHolder photoHolder = (PhotoHolder) holder;
                ChatMessage photoMessage = (ChatMessage) chatMessage.getValue();
                bindRedPacketMessage(photoMessage, photoHolder, UserManager.getInstance().getUserMe());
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
                loadRedPacketTheme(redPacketMessage, redPacketViewHolder, UserManager.getInstance().getUserMe());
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
                TimeNameHolder signTimesHolder = (TimeNameHolder) holder;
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

    public abstract class MessageViewHolder extends RecyclerView.ViewHolder{
        protected View contentView,rootLayout;
        protected ImageView selectIcon;
        protected ImageView identificationIcon;//身份标识icon
        TextView userIdentification;
        int position;
        int viewType;
        public String messageId;
        public ChatMessage message;

        public MessageViewHolder(View view,int viewType){
            super(view);
            contentView = view;
            selectIcon = view.findViewById(ResourceIds.iv_msg_select);
            this.position = viewType;
            this.identificationIcon = view.findViewById(ResourceIds.identification_icon);
            this.userIdentification =  view.findViewById(ResourceIds.user_identification);
            //对齐头像,群组和单聊
            View headLayout = view.findViewById(ResourceIds.head_layout);
            // The head layout is shown only when chatType is exactly "group". An empty or null
            // chatType hides it like a single chat.
            if(headLayout!=null) {
                // chatType is read when the holder is created. Holders built before it is set keep
                // the head layout hidden, and binding does not change it again.
                if (!TextUtils.isEmpty(chatType)){
                    // 群聊
                    if(chatType.equals("group")) {
                        headLayout.setVisibility(View.VISIBLE);
                    }else {
                        // 单聊
                        headLayout.setVisibility(View.GONE);
                    }
                }else {
                    headLayout.setVisibility(View.GONE);
                }
            }
            // The identification views are reset to hidden only when the layout has both of them.
            if(identificationIcon!=null&&userIdentification!=null){
                identificationIcon.setVisibility(View.GONE);
                userIdentification.setVisibility(View.GONE);
            }
            rootLayout = view.findViewById(ResourceIds.root_layout);
            // Recycled layouts may arrive selected, so the root is deselected at creation. Binding
            // sets the select state again.
            if(rootLayout!=null){
                rootLayout.setSelected(false);
            }
        }

        @Override
        public String toString() {
            // Appends the concrete holder class so log lines show which layout a holder belongs
            // to.
            return super.toString()+",class:"+getClass().getCanonicalName();
        }
    }

    class TextMessageHolder extends  MessageViewHolder{
        private ImageView iconImage;
        private TextView titleText,timeText,contentText;
        private ImageView burnIcon,encryptIcon,attentionIcon,statusIcon,checkIcon,downloadIcon;
        private LinearLayout contentLayout;

        private TextMessageHolder(View view, int viewType) {
            super(view, viewType);
        }
    }

    class ReceivedTextHolder extends BaseMessageHolder {
        private TextView nameText, burnTitleText;
        private ImageView avatarImage;
        private ImageView burnIcon,encryptIcon;
        private TextView timestampText;
        private TextView forwardText;
        private RelativeLayout contentLayout;
        private ImageView attentionIcon;

        public ReceivedTextHolder(View view,int id) {
            super(view,id);
        }

        /**
         * Binds a received text message: sender name, avatar, time, the select, encryption and
         * attention markers, and listeners.
         */
        public void bindReceivedMsgDLP(boolean dlpEnabled, ChatMessage message) {
            User user = findSenderUser(message);
            bindSenderName(message, user, nameText);
            // The avatar is shown only for group messages but is still bound in both cases.
            if(!"group".equals(message.getChatType())){
                avatarImage.setVisibility(View.GONE);
            }else {
                avatarImage.setVisibility(View.VISIBLE);
            }
            displayUserAvatar(avatarImage,user,dlpEnabled,this);
            // getTimestamp() must hold epoch milliseconds as a decimal string.
            timestampText.setText(TimeUtils.getHM(Long.parseLong(message.getTimestamp())));
            // In select mode the content view carries the message as its tag, so a tap can toggle
            // that message's selection.
            if(isSelectMode()){
                updateSelectIcon(this,isSelected(message));
                selectIcon.setVisibility(View.VISIBLE);
                this.contentView.setTag(message);
            }else{
                selectIcon.setVisibility(View.GONE);
                rootLayout.setSelected(false);
            }
            // getSecurity() must be non-null here, because equals is called on it directly.
            if(message.getSecurity().equals("encryption")){
                encryptIcon.setVisibility(View.VISIBLE);
            }else {
                encryptIcon.setVisibility(View.GONE);
            }
            if("attention".equals(message.getmAttention())){
                attentionIcon.setVisibility(View.VISIBLE);
            }else{
                attentionIcon.setVisibility(View.GONE);
            }
            // In select mode every listener is removed so taps only select. Outside it, a
            // long-click listener is set only when one is registered, so a recycled view otherwise
            // keeps the one it had.
            if(isSelectMode()){
                // 清楚所有事件
                clearListeners(contentLayout,avatarImage);
            }else {
                if (longClickListener2 != null) {
                    contentLayout.setOnLongClickListener(longClickListener2);
                }
                if(avatarLongClickListener2!=null)
                    avatarImage.setOnLongClickListener(avatarLongClickListener2);
            }
            // The tag is set in both modes so the long-click listeners can read the bound message.
            contentLayout.setTag(message);
        }
    }

    class TipsViewHolder extends MessageViewHolder{
        private TextView tipsText;

        private void bindTips(ChatMessage message) {
            // The timestamp must be a numeric string of epoch milliseconds. It is formatted before
            // any branch, even for tips that don't use it.
            String time = TimeUtils.getMDHM(Long.parseLong(message.getTimestamp()));
            View textView = tipsText;
            User user = null;
            // The click listener is cleared first because only the translate tip sets one. Without
            // this, a recycled holder would keep clickListenerB on other tips.
            textView.setOnClickListener(null);
            // Red-packet tips take their whole text from RedPacketMessageManager and skip the
            // screenshot handling below.
            if (message.getType().equals("tips_redpocket")) {
                tipsText.setText(RedPacketMessageManager.newInstance().getTipsContent(message, group, tipsText.getContext()));
                return;
            }
            // Each branch requires non-null content. Other directions, or null content, leave the
            // text as it was.
            if (message.getContent() != null && "send_message".equals(message.getDir())) {
                String hint = ResourceUtils.getString(context, StringResourceIds.new_screenshot_hint,
                        ResourceUtils.getString(context, StringResourceIds.you), time);
                tipsText.setText(hint);
            } else if (message.getContent() != null && "recv_message".equals(message.getDir())) {
                GroupUser member;
                // The sender is resolved by chat type. Single and unstable chats look up a
                // contact, and group chats look up a member of the adapter's group, which must be
                // set then. Any other type resolves to neither.
                if (!"single".equals(message.getChatType()) && !"unstable".equals(message.getChatType())) {
                    if ("group".equals(message.getChatType())) {
                        member = group.getMemberByJID(message.getFrom());
                    } else {
                        member = null;
                    }
                } else {
                    user = UserManager.getInstance().getUserIncontacters(message.getFrom());
                    member = null;
                }
                // Content is matched against the localized screenshot strings of the current
                // locale. A message stored under another locale falls through to the raw-text
                // branch below.
                if (!ResourceUtils.getString(context, StringResourceIds.you_recv_a_screenshot_single).equals(message.getContent())
                        && !ResourceUtils.getString(context, StringResourceIds.you_recv_a_screenshot_unstable)
                        .equals(message.getContent())) {
                    if (ResourceUtils.getString(context, StringResourceIds.you_recv_a_screenshot_burn).equals(message.getContent())) {
                        // The contact is preferred over the group member. If neither is known, the
                        // text is not set here, and a recycled holder keeps its previous text.
                        if (user != null) {
                            String hint = ResourceUtils.getString(context, StringResourceIds.screenshot_burn, user.getDisplayName(),
                                    time);
                            tipsText.setText(hint);
                        } else if (member != null) {
                            String hint = ResourceUtils.getString(context, StringResourceIds.screenshot_burn,
                                    member.getDisplayName(), time);
                            tipsText.setText(hint);
                        }
                    } else if (ResourceUtils.getString(context, StringResourceIds.you_recv_a_screenshot_group)
                            .equals(message.getContent())) {
                        if (member != null) {
                            String hint = ResourceUtils.getString(context, StringResourceIds.new_screenshot_hint,
                                    member.getDisplayName(), time);
                            tipsText.setText(hint);
                        } else {
                            try {
                                // the sender's resource part of the JID names the user
                                String[] parts = message.getFrom().split("/");
                                String resource = parts[parts.length - 1];
                                User localUser = UserManager.getInstance()
                                        .getUserByNameFromLoacl(StringUtils.getUserNameByJid(resource));
                                String hint = ResourceUtils.getString(context, StringResourceIds.new_screenshot_hint,
                                        localUser.getDisplayName(), time);
                                tipsText.setText(hint);
                            } catch (Exception e) {
                                e.printStackTrace();
                                tipsText.setText("");
                            }
                        }
                    } else {
                        tipsText.setText(message.getContent());
                    }
                } else if (user != null) {
                    try {
                        String hint = ResourceUtils.getString(context, StringResourceIds.new_screenshot_hint, user.getDisplayName(),
                                time);
                        tipsText.setText(hint);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (message.getContent() != null && "translate_tips".equals(message.getDir())) {
                String failText = ResourceUtils.getString(context, StringResourceIds.lng_aitranslate_state_fail_1);
                String startText = ResourceUtils.getString(context, StringResourceIds.lng_setting_general_aitranslate_start);
                // The colour span covers only startText, which comes after failText and one space.
                // Example: a failText of 10 chars and a startText of 4 give a length of 15, so the
                // span runs from 11 to 15.
                SpannableString spannable = new SpannableString(failText + " " + startText);
                spannable.setSpan(new ForegroundColorSpan(chatActivity.getContext().getResources()
                        .getColor(ColorRes2.blue_bonchat)), spannable.length() - startText.length(), spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipsText.setOnClickListener(clickListenerB);
                tipsText.setText(spannable);
            }
        }

        private TipsViewHolder(View view, int viewType) {
            super(view, viewType);
        }
    }

    class SimpleMessageHolder extends BaseMessageHolder {
        private TextView nameText,timeText;
        private ImageView avatarImage,burnIcon,iconImage;
        private View contentLayout;

        public SimpleMessageHolder(View view,int id) {
            super(view,id);
        }
    }

    class TextHolder extends BaseMessageHolder {
        private TextView nameText,timestampText;
        private ImageView avatarImage,securityImage,burnIcon,encryptIcon;
        private RelativeLayout contentLayout;
        private LinearLayout footerLayout;
        private View bubbleView;
        private TextView forwardText;

        public TextHolder(View view,int id){
            super(view,id);
        }
    }

    /**
     * Partial bind: each payload updates only the views it concerns instead of rebinding the whole
     * row.
     */
    public void onBindViewHolder(final MessageViewHolder holder, final int position, List<Object> payloads) {
        // With no payloads, the holder gets a full bind through the superclass.
        if (payloads==null||payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        Log.i("MessageListAdapter", "check payload size:" + payloads.size());
        boolean updated = true;
        for (Object payload : payloads) {
            // The selected flag is passed on to the audio, meeting or reply icon, depending on the
            // holder type. For audio, the unread marker is always hidden first.
            if(payload instanceof ReadStatusPayload){
                if(holder instanceof AudioViewHolder){
                    ((AudioViewHolder)holder).unreadIcon.setVisibility(View.GONE);
                    setAudioIcon(((ReadStatusPayload) payload).selected, (AudioViewHolder) holder);
                }else if(holder instanceof MeetingHolder){
                    setRightBurnIcon(((ReadStatusPayload) payload).selected, (MeetingHolder) holder);
                }else if(holder instanceof BaseMessageHolder) {
                    setReplyIcon(((ReadStatusPayload) payload).selected, (BaseMessageHolder) holder);
                }
                // A read-status payload ends the whole call here, so any payloads queued after it
                // in the same list are not applied.
                return;
            }else if(payload instanceof DownloadInfo) {
                DownloadInfo info = (DownloadInfo) payload;
               ProgressBar progressBar = null;
               TextView progressTv = null;
               TextView statusTv = null;
               ImageView attachmentView = null;
               if(holder instanceof MessageListAdapter.FileHolder) {
                   MessageListAdapter.FileHolder holder2 = (MessageListAdapter.FileHolder)holder;
                   progressBar = holder2.progressBar;
                   progressTv = holder2.getmProgressTextView();
                   statusTv = holder2.getmFilestate();
                   attachmentView = holder2.attachmentView;
               }else if(holder instanceof FileMessageHolder){
                   FileMessageHolder holder3 = (FileMessageHolder)holder;
                   progressBar = holder3.progressBar;
                   progressTv = holder3.getmProgressTextView();
                   statusTv = holder3.getmFilestate();
               }else{
                   // Only FileHolder and FileMessageHolder carry download views. Any other holder
                   // ends the call, and the remaining payloads are dropped.
                   Log.w("MessageListAdapter","not found:"+info);
                   return;
               }
                Log.debug("MessageListAdapter","download "+info.what+","+info.progress);
                // Only what values 2, 3 and 4 map to a status. Any other value passes a null
                // status on to setDownloadState.
                String status = null;
                int what = info.what;
                if(2 == what) status = "inprogress";
                else if(3 == what) {
                    status = "download";
                    // On a finished download the source path is written into the message itself,
                    // so a later full bind of this position sees the local file. This assumes the
                    // item at this position is a ChatMessageItem whose value is a ChatMessage.
                    ChatMessage groupM = (ChatMessage) ((ChatMessageItem) messages.get(position)).getValue();
                    groupM.getAttachment().setSrcUri(info.srcPath);
                }else if(4 == what){
                    status = "file_decryping";
                }
                setDownloadState(progressBar,progressTv,statusTv,status, info,attachmentView);
            }else if(payload instanceof ChatMessage){
                ChatMessage message = (ChatMessage) payload;
                ImageView icon = null;
                if(holder instanceof VideoHolder){
                    icon = ((VideoHolder)holder).statusIcon;
                }else if(holder instanceof AudioViewHolder){
                    icon = ((AudioViewHolder)holder).unreadIcon;
                }else if(holder instanceof FileHolder){
                    icon = ((FileHolder)holder).attachmentView;
                }
                // The icon is shown only for the exact status "unread". Holders other than video,
                // audio and file ignore this payload.
                if(!"unread".equals(message.getReadStatus())) {
                    if(null != icon) icon.setVisibility(View.GONE);
                }else{
                    if(null != icon) icon.setVisibility(View.VISIBLE);
                }
            }else if(payload instanceof CheckState){
                updateSelectIcon(holder,((CheckState) payload).selected);
            }else if(payload instanceof DownloadPayload) {
                updateSendProgress(payload,holder);
            }else{
                updated = false;
                Log.i("MessageListAdapter","is other payload:"+payload);
            }
        }
        // Any payload of an unknown type clears updated, so the holder gets a full rebind after
        // the known payloads have been applied. Known payloads alone never trigger a full rebind.
        if(updated) return;
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the adapter position, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }



    class SignTimesHolder extends SignInViewHolder {
        private TextView timeText;
        private TextView nameText;


        public SignTimesHolder(View itemView,int viewType) {
            super(itemView,viewType);

        }
    }
}
