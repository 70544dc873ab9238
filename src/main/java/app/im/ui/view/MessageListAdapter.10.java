package app.im.ui.view;

import app.im.DrawableResources;
import app.im.LayoutResources;
import ak.im.module.ChatMessage;
import ak.im.module.DownloadInfo;
import im.utils.Log;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import app.ui.callback.MessageClickListener;
import java.util.HashMap;
import java.util.List;

/**
 * RecyclerView adapter for a chat message list. Each view type number picks a layout. In-place
 * updates go through notifyItemRangeChanged with a payload, which can be a DownloadInfo, a
 * DownloadPayload or a ChatMessage, so the bind code can tell a progress or read-status change
 * from a full rebind.
 */
public class MessageListAdapter extends RecyclerView.Adapter {

    private HashMap dataMap;

    private SparseArray audioLayouts, articleLayouts, burnLayouts;

    private MessageClickListener articleClickListener = null;

    Drawable audioLeftDrawable = null;

    /**
     * Despite the name, this maps a message unique id to the last send progress reported for it.
     * Only updateItemWhenSendingFile reads or writes it, and entries are never removed here.
     */
    HashMap holderCache = new HashMap<>();

    /**
     * Linkify only turns a match into a link when this returns true, so every candidate is gated
     * by isNotUrlScheme over its start and end offsets.
     */
    Linkify.MatchFilter linkMatchFilter = (sequence, start, end) -> isNotUrlScheme(sequence, start, end);

    private Context context;

    private LayoutInflater inflater;

    public class FileHolder extends BaseChatHolder {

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

        public FileHolder(View itemView, int type) {
            super(itemView, type);
        }

    }

    class FileMessageHolder extends BaseChatHolder {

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

        private FileMessageHolder(View itemView, int type) {
            super(itemView, type);
        }
    }

    class ImageMessageHolder extends BaseMessageHolder {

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

        private ImageMessageHolder(View itemView, int type) {
            super(itemView, type);
        }
    }

    class CardMessageViewHolder extends BaseMessageHolder {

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

        private CardMessageViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }

    /**
     * Payload for send progress. Its own type keeps it apart from the DownloadInfo and ChatMessage
     * payloads sent for the same positions.
     */
    private static class DownloadPayload {

        int progress;

        String path;

    }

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
        Integer p = (Integer) holderCache.get(message.getUniqueId());
        // skip a positive progress value already reported for this message
        if (p != null && progress == p && progress > 0)
            return;
        // Zero and negative values are never skipped. For example, 40 then 40 notifies once, but 0
        // then 0 notifies twice.
        holderCache.put(message.getUniqueId(), progress);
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
                return createTimestampHolder(inflater.inflate(LayoutResources.chat_msg_timestamp, group, false), viewType);
            case 4:
            // Types 4 and 5 share one layout and one factory. The holder gets viewType to tell
            // them apart.
            case 5:
                return createTipsHolder(inflater.inflate(LayoutResources.chat_msg_tips, group, false), viewType);
            case 6: {
                // Channel article rows use the base layout but have no head view.
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.channel_article_single_layout, base, true);
                return createChannelSingleArticleHolder(base, viewType);
            }
            case 7: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.channel_article_multi_layout, base, true);
                return createChannelMultiArticleHolder(base, viewType);
            }
            case 16: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_text, base, true);
                return createLeftTextHolder(base, viewType);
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
                return createLeftAudioHolder(base, viewType);
            }
            case 19: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_video, base, true);
                return createLeftVideoHolder(base, viewType);
            }
            case 20: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_file, base, true);
                return createLeftFileHolder(base, viewType);
            }
            case 21: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_burn, base, true);
                return createLeftBurnHolder(base, viewType);
            }
            case 23: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_card, base, true);
                return createLeftCardHolder(base, viewType);
            }
            case 24: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                inflater.inflate(LayoutResources.chat_msg_recv_call, base, true);
                return createLeftCallHolder(base, viewType);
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
                return createLeftVoteHolder(base, viewType);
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
                return createRightAudioHolder(base, viewType);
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
                // Types 38 and 53 share createHintHolder but use different layouts.
                return createHintHolder(inflater.inflate(LayoutResources.chat_msg_history_msg_hint, group, false), viewType);
            case 39: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_card, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightCardHolder(base, viewType);
            }
            case 40: {
                ViewGroup base = (ViewGroup) inflater.inflate(LayoutResources.chat_msg_base, group, false);
                inflater.inflate(LayoutResources.chat_msg_send_call, base, true);
                inflater.inflate(LayoutResources.chat_msg_head, base, true);
                return createRightCallHolder(base, viewType);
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
                return createRightVoteHolder(base, viewType);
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
                return createHintHolder(inflater.inflate(LayoutResources.chat_msg_unread_tips, group, false), viewType);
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

}
