/*
 * Shows a list of sent broadcast messages in a RecyclerView, choosing a row layout by each
 * message's destroy mode first and its class second. Binding tags the clickable views of each row
 * with its message, so one shared click listener and one shared long-click listener can route by
 * view id: clicks open files, cards, media or burn-after-read viewers, start a new broadcast to
 * the targets still reachable, or toggle audio. Audio uses one lazily created MediaPlayer, and
 * what is playing is recorded only in each audio message's playing flag, found by scanning the
 * list. A long press offers delete, which runs on an IO thread and reports to DeleteObserver on
 * the main thread; destroy() releases the player.
 */
package app.im.ui.view;

import app.im.AppContextHolder;
import codec.ColorRes;
import app.im.LayoutResources;
import app.im.ResourceIds;
import app.im.StringResources;
import ak.im.module.Attachment;
import ak.im.module.BroadcastAudioMessage;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.BroadcastCardMessage;
import ak.im.module.BroadcastFileMessage;
import ak.im.module.BroadcastImageMessage;
import ak.im.module.BroadcastTimestampMessage;
import ak.im.module.BroadcastTxtMessage;
import ak.im.module.BroadcastVideoMessage;
import ak.im.module.ChatMessage;
import ak.im.module.MsgLongClickMenuItem;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BroadcastMessageAdapter extends RecyclerView.Adapter {
    /**
     * Tag for every log call here; DeleteObserver reads it too for its own warnings.
     */
    String logTag = "BroadcastMessageAdapter";
    Context context;
    /**
     * Raw list whose elements are all cast to BroadcastBaseMessage. It is the adapter's own copy,
     * and DeleteObserver edits it directly before making the matching notify calls.
     */
    ArrayList messages;
    /**
     * One instance shared by every bound row; it acts only when the long-pressed view carries a
     * message tag.
     */
    private OnLongClickListener longClickListener = v -> onLongClick(v);

    private void onCancelClick(View view) {
        dismissMenu();
    }

    /**
     * Builds a one-item menu (delete, op type 6) in a dialog for the tagged message. Any earlier
     * dialog is dismissed first, which also stops playing audio. Returns true in every case, so
     * the long press is consumed even when the tag is not a message.
     */
    private boolean onLongClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof BroadcastBaseMessage) {
            BroadcastBaseMessage message = (BroadcastBaseMessage) tag;
            ListView listView = new ListView(context);
            dismissMenu();
            // The cancel button also goes through dismissMenu, so cancelling the menu stops audio
            // as well.
            dialog = new AKeyDialog(context).setContentView(listView).setCanceledOnTouchOutside(true).setPositiveButton(ResourceUtils.getString(context, StringResources.cancel), this::onCancelClick);
            ArrayList<MsgLongClickMenuItem> items = new ArrayList(1);
            items.add(new MsgLongClickMenuItem(6, StringUtils.getStrByResId(StringResources.delete)));
            listView.setAdapter(new LongClickMenuAdapter(context, items));
            dialog.setContentView(listView);
            // The lambda captures the message, so the menu acts on the row that was long-pressed
            // rather than on whatever that position holds later.
            listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                onMenuItemClick(message, parent, view, position, id);
            });
            dialog.show();
        } else {
            Log.w(logTag, "unknown -long-object type ignore");
        }
        return true;
    }

    /**
     * Reads the menu item from the clicked row's tag. For op type 6 the delete runs on the IO
     * scheduler and its result reaches DeleteObserver on the main thread, which updates the list
     * and closes the dialog.
     */
    private void onMenuItemClick(BroadcastBaseMessage message, AdapterView<?> parent, View view, int position, long id) {
        MsgLongClickMenuItem tag = (MsgLongClickMenuItem) view.getTag();
        if (tag.getmOpType() == 6) {
            MessageManager.getInstance().deleteBroadcastMessage(message.getId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DeleteObserver(this,message));
        }
    }

    /**
     * Also called when a delete completes or fails, and from destroy. The playing message, if any,
     * is passed to stopAudio, so its playing flag is cleared and its row refreshed.
     */
    final void dismissMenu() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Runs even when no dialog exists; with nothing playing stopAudio gets null and only
        // clears the keep-screen-on flag.
        stopAudio(getPlayingAudioMessage());
    }

    /**
     * Button handler for the off-server notice; it closes the dialog it was built for.
     */
    private static void dismissDialog(AKeyDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Shared click handler; binding sets it on the root, content and new-broadcast views, and some
     * row types add their own views.
     */
    private OnClickListener clickListener = v -> onContentClick(v);
    /**
     * Open long-click menu, replaced on each long press; it stays assigned after dismissal, and
     * dismissMenu only checks it for null.
     */
    private AKeyDialog dialog;

    /**
     * Copies the given messages into a new list, so later changes to the caller's list do not
     * reach the adapter; refreshData replaces them. The context is cast to Activity by the click,
     * audio and delete paths, so it must be one.
     */
    public BroadcastMessageAdapter(Context context, List<BroadcastBaseMessage> messages) {
        this.context = context;
        this.messages = new ArrayList();
        this.messages.addAll(messages);
    }

    /**
     * Routes a click by the view's id. The view's tag must be the row's message, set during
     * binding; a branch whose message class does not match does nothing.
     */
    private void onContentClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof BroadcastBaseMessage) {
            BroadcastBaseMessage message = (BroadcastBaseMessage) tag;
            int viewId = view.getId();
            if (viewId == ResourceIds.tv_new_broadcast) {
                // In off-server mode only a notice dialog is shown.
                if (checkOffServer()) return;
                // Keeps targets that are still a friend or an existing group. Example: targets [a,
                // b, g] where a is a friend, b is not and g is a known group give [a, g].
                ArrayList<String> sendTo = new ArrayList<>();
                if (message.getSendTargets() != null) {
                    for (String sendTarget : message.getSendTargets()) {
                        Log.debug(logTag, "send to " + sendTarget);
                        if (UserManager.getInstance().isMyFriend(sendTarget) || GroupManager.getInstance().groupExists(sendTarget)) {
                            sendTo.add(sendTarget);
                        }
                    }
                }
                // No reachable target left means no new-broadcast screen.
                if (sendTo.size() == 0) {
                    Log.debug(logTag, "send to size is 0");
                    return;
                }
                Log.i(logTag, "click new broadcast");
                AkeyChatUtils.startNewBroadcastActivity((Activity) context, sendTo);
            } else if (viewId == ResourceIds.ll_file_view) {
                if (message instanceof BroadcastFileMessage) {
                    AkeyChatUtils.openFile((Activity) context, ((BroadcastFileMessage) message).getSrcPath());
                }
            } else if (viewId == ResourceIds.ll_card_view) {
                if (message instanceof BroadcastCardMessage) {
                    BroadcastCardMessage cardMessage = (BroadcastCardMessage) message;
                    if ("group".equals(cardMessage.getCardType())) {
                        AkeyChatUtils.startGroupInfoOrGroupPreviewActivity((Activity) context, cardMessage.getName());
                    } else if ("single".equals(cardMessage.getCardType())) {
                        AkeyChatUtils.startUserInfoActivity((Activity) context, StringUtils.getJidByName(cardMessage.getName()));
                    }
                }
            } else if (viewId == ResourceIds.iv_broadcast_content) {
                if (message instanceof BroadcastImageMessage) {
                    AkeyChatUtils.startImageActivityOpenFile((Activity) context, ((BroadcastImageMessage) message).getSrcPath());
                } else if (message instanceof BroadcastVideoMessage) {
                    // The video preview takes a ChatMessage, so one is built with only the
                    // attachment source and a freshly generated unique id.
                    Attachment attachment = new Attachment();
                    attachment.setSrcUri(((BroadcastVideoMessage) message).getSrcPath());
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setAttachment(attachment);
                    chatMessage.setUniqueId(StringUtils.genMessageUniqueId());
                    AkeyChatUtils.startVideoPreviewActivity((Activity) context, chatMessage);
                }
            } else if (viewId == ResourceIds.tv_broadcast_content) {
                if (message instanceof BroadcastFileMessage) {
                    AkeyChatUtils.openFile((Activity) context, ((BroadcastFileMessage) message).getSrcPath());
                } else {
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setUniqueId(StringUtils.genMessageUniqueId());
                    chatMessage.setChatType("single");
                    chatMessage.setDir("send_message");
                    chatMessage.setDestroy("burn_after_read");
                    chatMessage.setType(message.getContentType());
                    Attachment attachment = new Attachment();
                    if (message instanceof BroadcastAudioMessage) {
                        BroadcastAudioMessage audioMessage = (BroadcastAudioMessage) message;
                        attachment.setSrcUri(audioMessage.getSrcPath());
                        attachment.setAudioLength(audioMessage.getTimeLen());
                    } else if (message instanceof BroadcastImageMessage) {
                        attachment.setSrcUri(((BroadcastImageMessage) message).getSrcPath());
                        // Any non-empty no-shot type turns anti-shot on; the type string itself is
                        // passed as the effect either way.
                        if (!TextUtils.isEmpty(message.getNoShotType()))
                            attachment.setAntiShot(1);
                        attachment.setNoshotEffect(message.getNoShotType());
                    } else if (message instanceof BroadcastVideoMessage) {
                        BroadcastVideoMessage videoMessage = (BroadcastVideoMessage) message;
                        attachment.setSrcUri(videoMessage.getSrcPath());
                        attachment.setThumbUri(videoMessage.getThumbPath());
                    } else if (message instanceof BroadcastTxtMessage) {
                        // Text marked "never_burn" opens nothing.
                        if ("never_burn".equals(message.getDestroy())) {
                            return;
                        }
                        chatMessage.setContent(((BroadcastTxtMessage) message).getContent());
                    }
                    chatMessage.setAttachment(attachment);
                    AkeyChatUtils.openBurnMessage((Activity) context, chatMessage);
                }
            } else if (viewId == ResourceIds.rl_audio_view) {
                BroadcastAudioMessage playingAudioMessage = getPlayingAudioMessage();
                if (playingAudioMessage != null) {
                    stopAudio((BroadcastAudioMessage) playingAudioMessage);
                    if (playingAudioMessage == message) {
                        Log.i(logTag, "stop current msg audio return");
                        return;
                    }
                }
                if (message instanceof BroadcastAudioMessage) {
                    BroadcastAudioMessage audioMessage = (BroadcastAudioMessage) message;
                    if (!audioMessage.isPlaying()) {
                        startAudio(audioMessage);
                    } else {
                        stopAudio(audioMessage);
                    }
                }
            }
        } else {
            Log.w(logTag, "unknown object type ignore");
        }
    }

    /**
     * Created on first play, reused for every later message, and released only by destroy().
     */
    protected MediaPlayer mediaPlayer;

    /**
     * Completion clears keep-screen-on and runs stopAudio, which resets the message's playing flag
     * and refreshes its row so the animation stops.
     */
    private void onPlayCompleted(BroadcastAudioMessage message, MediaPlayer mp) {
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopAudio(message);
    }

    /**
     * Plays the message's file from its source path. A playing player is stopped and then reset,
     * since setDataSource needs an idle player; prepare() is synchronous, so playback has begun
     * when it returns. Any exception is printed and swallowed, and if it happens before setPlaying
     * the message stays unmarked.
     */
    private void startAudio(final BroadcastAudioMessage message) {
        Log.d(logTag, "play audio file: " + message.getSrcPath());
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            AkeyChatUtils.muteAudioFocus(context, true);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mediaPlayer.setDataSource(message.getSrcPath());
            mediaPlayer.prepare();
            mediaPlayer.start();
            message.setPlaying(true);
            // The row refresh lets AudioViewHolder start its icon animation from the playing flag.
            notifyItemChanged(getIndex(message));
            // Rebound on each play, so completion resets the message playing now rather than an
            // earlier one.
            mediaPlayer.setOnCompletionListener(mp -> onPlayCompleted(message, mp));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts a null message: the player is still stopped and keep-screen-on cleared, but no flag
     * or row changes.
     */
    private void stopAudio(BroadcastAudioMessage message) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (message != null) {
            message.setPlaying(false);
            notifyItemChanged(getIndex(message));
        }
    }

    /**
     * For when the owning screen goes away: closes the menu, stops audio and releases the player;
     * a later play would create a new one.
     */
    public void destroy() {
        dismissMenu();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Position of the message by identity (==), not equals; -1 for null or a message not in the
     * list. Callers must pass the exact object the list holds.
     */
    public int getIndex(BroadcastBaseMessage message) {
        if (message == null) {
            Log.w(logTag, "empty msg");
            return -1;
        }
        int index = 0;
        Iterator<BroadcastBaseMessage> iterator = messages.iterator();
        while (iterator.hasNext()) {
            BroadcastBaseMessage next = iterator.next();
            if (next == message) {
                return index;
            }
            ++index;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Destroy mode wins over class: "burn_after_read" gives 7 and "antiShot" gives 8 for any
     * message kind, so a burn image gets the burn row, not the image row. Otherwise each known
     * class maps to 1–6 or 9 and anything else to 10; onCreateViewHolder must use the same codes.
     */
    @Override
    public int getItemViewType(int position) {
        BroadcastBaseMessage  msg = (BroadcastBaseMessage ) messages.get(position);
        if ("burn_after_read".equals(msg.getDestroy()))
            return 7;
        if ("antiShot".equals(msg.getDestroy())) {
            return 8;
        }
        if (msg instanceof BroadcastTxtMessage) {
            return 1;
        } else if (msg instanceof BroadcastImageMessage) {
            return 2;
        } else if (msg instanceof BroadcastVideoMessage) {
            return 3;
        } else if (msg instanceof BroadcastAudioMessage) {
            return 4;
        } else if (msg instanceof BroadcastFileMessage) {
            return 5;
        } else if (msg instanceof BroadcastCardMessage) {
            return 6;
        } else if (msg instanceof BroadcastTimestampMessage) {
            return 9;
        }
        return 10;
    }

    /**
     * First audio message whose playing flag is set, or null. The flag is the only record of
     * playback, so startAudio and stopAudio keep it in step with the player.
     */
    public BroadcastAudioMessage getPlayingAudioMessage() {
        Iterator<BroadcastBaseMessage>  iterator = messages.iterator();
        while (iterator.hasNext()) {
            BroadcastBaseMessage next = iterator.next();
            if (next instanceof BroadcastAudioMessage) {
                BroadcastAudioMessage audioMessage = (BroadcastAudioMessage) next;
                if (audioMessage.isPlaying()) {
                    return audioMessage;
                }
            }
        }
        return null;
    }

    /**
     * Removes the first message with this id and notifies its removal at that position; it returns
     * after one match, so a later message with the same id stays. No match changes nothing.
     */
    public void notifySpecificIdChanged(long id) {
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            BroadcastBaseMessage msg = (BroadcastBaseMessage) messages.get(i);
            if (msg.getId() == id) {
                messages.remove(msg);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Forwards to the typed overload; onCreateViewHolder only makes BaseMsgViewHolder
        // subclasses.
        onBindViewHolder((BaseMsgViewHolder) holder, position);
    }

    /**
     * Base for every row type: finds the shared header views and wires listeners. Subclass
     * constructors set contentView before any listener is attached, and inflateContentView tags
     * views so the shared handlers can find the message.
     */
    public static abstract class BaseMsgViewHolder extends RecyclerView.ViewHolder {
        protected View rootView;
        protected View contentView;
        protected TextView tvRecipientCount, tvTime, tvTargets, tvNewBroadcast;

        public BaseMsgViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tvRecipientCount = itemView.findViewById(ResourceIds.tv_recipient_count);
            tvTime = itemView.findViewById(ResourceIds.tv_time);
            tvTargets = itemView.findViewById(ResourceIds.tv_broadcast_targets);
            tvNewBroadcast = itemView.findViewById(ResourceIds.tv_new_broadcast);
        }

        public abstract void inflateContentView(BroadcastBaseMessage msg);

        /**
         * contentView may be null here; the root and new-broadcast views are used without a check.
         */
        protected void setClickListener(OnClickListener clickListener) {
            if (contentView != null) {
                contentView.setOnClickListener(clickListener);
            }
            rootView.setOnClickListener(clickListener);
            tvNewBroadcast.setOnClickListener(clickListener);
        }

        public void setLongClickListener(OnLongClickListener longClickListener) {
            rootView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Builds the holder and layout for each code from getItemViewType; 10 and any other unmatched
     * code get the unknown-type row.
     */
    @Override
    public BaseMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (1 == viewType) {
            BaseMsgViewHolder messageItemView = new TextViewHolder(LayoutInflater.from(context).inflate(LayoutResources.broadcast_msg_txt_item, parent, false));
            return messageItemView;
        } else if (2 == viewType) {
            BaseMsgViewHolder messageItemView = new ImageViewHolder(LayoutInflater.from(context).inflate(LayoutResources.broadcast_msg_image_item, parent, false));
            return messageItemView;
        } else if (3 == viewType) {
            BaseMsgViewHolder messageItemView = new VideoViewHolder(LayoutInflater.from(context).inflate(LayoutResources.broadcast_msg_video_item, parent, false));
            return messageItemView;
        } else if (4 == viewType) {
            BaseMsgViewHolder messageItemView = new AudioViewHolder(LayoutInflater.from(context).inflate(LayoutResources.broadcast_msg_audio_item, parent, false));
            return messageItemView;
        } else if (5 == viewType) {
            BaseMsgViewHolder messageItemView = new FileViewHolder(LayoutInflater.from(context).inflate(LayoutResources.broadcast_msg_file_item, parent, false));
            return messageItemView;
        } else if (6 == viewType) {
            BaseMsgViewHolder messageItemView = new CardViewHolder(LayoutInflater.from(context).inflate(LayoutResources.broadcast_msg_card_item, parent, false));
            return messageItemView;
        } else if (7 == viewType) {
            BaseMsgViewHolder messageItemView = new BurnViewHolder(LayoutInflater.from(context).inflate(LayoutResources.broadcast_msg_burn_item, parent, false));
            return messageItemView;
        } else if (8 == viewType) {
            BaseMsgViewHolder messageItemView = new NoShotViewHolder(LayoutInflater.from(context).inflate(LayoutResources.broadcast_msg_noshot_item, parent, false));
            return messageItemView;
        } else if (9 == viewType) {
            BaseMsgViewHolder messageItemView = new TimestampViewHolder(LayoutInflater.from(context).inflate(LayoutResources.chat_msg_timestamp, parent, false));
            return messageItemView;

        }
        BaseMsgViewHolder messageItemView = new UnknownViewHolder(LayoutInflater.from(context).inflate(LayoutResources.broadcast_msg_unknown_item, parent, false));
        return messageItemView;
    }

    /**
     * Audio row: the audio area (rl_audio_view) toggles playback, and the duration text is not
     * clickable.
     */
    public static class AudioViewHolder extends BaseMsgViewHolder {
        private View audioView;
        private ImageView audioIcon;

        public AudioViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ResourceIds.tv_broadcast_content);
            audioView = itemView.findViewById(ResourceIds.rl_audio_view);
            audioIcon = itemView.findViewById(ResourceIds.iv_audio);
        }

        @Override
        protected void setClickListener(OnClickListener clickListener) {
            super.setClickListener(clickListener);
            audioView.setOnClickListener(clickListener);
            // Clears the listener the base class put on the duration text, so only the audio area
            // takes clicks.
            contentView.setOnClickListener(null);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage msg) {
            BroadcastAudioMessage audioMessage = (BroadcastAudioMessage) msg;
            rootView.setTag(audioMessage);
            contentView.setTag(audioMessage);
            audioView.setTag(audioMessage);
            // The icon's drawable is cast to AnimationDrawable; it runs while the message's
            // playing flag is set, so a row refresh after start or stop updates it.
            AnimationDrawable drawable = (AnimationDrawable) audioIcon.getDrawable();
            if (audioMessage.isPlaying()) {
                drawable.start();
            } else {
                drawable.stop();
            }
            // In this layout the content view is the duration text, filled from the message's time
            // length.
            TextView time = (TextView) contentView;
            time.setText(TimeUtils.getAudioDur(audioMessage.getTimeLen()));
        }

        @Override
        public void setLongClickListener(OnLongClickListener longClickListener) {
            super.setLongClickListener(longClickListener);
            audioView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * File row: the file area and the name text both open the file.
     */
    public static class FileViewHolder extends BaseMsgViewHolder {
        private View fileView;
        private ImageView fileIcon;

        public FileViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ResourceIds.tv_broadcast_content);
            fileView = itemView.findViewById(ResourceIds.ll_file_view);
            fileIcon = itemView.findViewById(ResourceIds.iv_file_type);
        }

        @Override
        protected void setClickListener(OnClickListener clickListener) {
            super.setClickListener(clickListener);
            fileView.setOnClickListener(clickListener);
            contentView.setOnClickListener(clickListener);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage msg) {
            BroadcastFileMessage fileMessage = (BroadcastFileMessage) msg;
            rootView.setTag(fileMessage);
            fileView.setTag(fileMessage);
            contentView.setTag(fileMessage);
            TextView fileName = (TextView) contentView;
            fileName.setText(fileMessage.getFileName());
            // The icon resource follows the file type derived from the file name.
            String fileType = FileUtil.getFileType(fileMessage.getFileName(), false);
            int imageResId = FileUtil.getImageResId(fileType);
            fileIcon.setImageResource(imageResId);
        }

        @Override
        public void setLongClickListener(OnLongClickListener longClickListener) {
            super.setLongClickListener(longClickListener);
            contentView.setOnLongClickListener(longClickListener);
        }
    }

    public static class VideoViewHolder extends BaseMsgViewHolder {
        public VideoViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ResourceIds.iv_broadcast_content);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage msg) {
            BroadcastVideoMessage videoMessage = (BroadcastVideoMessage) msg;
            rootView.setTag(videoMessage);
            contentView.setTag(videoMessage);
            // Loads from the video's source path with the application context; a failed load shows
            // light gray.
            com.bumptech.glide.Glide.with(AppContextHolder.get()).load(videoMessage.getSrcPath()).apply(new com.bumptech.glide.request.RequestOptions().error(ColorRes.lightgray)).into((ImageView) contentView);
        }

        @Override
        public void setLongClickListener(OnLongClickListener longClickListener) {
            super.setLongClickListener(longClickListener);
            contentView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Card row for a user or group card; tapping its card area opens the group or user page.
     */
    public static class CardViewHolder extends BaseMsgViewHolder {
        private ImageView avatarView;
        private TextView nickNameView, akeyIdView, cardTypeView;

        public CardViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(ResourceIds.avatar_imgview);
            nickNameView = itemView.findViewById(ResourceIds.nick_name_txt);
            akeyIdView = itemView.findViewById(ResourceIds.akey_id_txt);
            cardTypeView = itemView.findViewById(ResourceIds.card_type_txt);
            contentView = itemView.findViewById(ResourceIds.ll_card_view);
        }

        @Override
        protected void setClickListener(OnClickListener clickListener) {
            super.setClickListener(clickListener);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage msg) {
            BroadcastCardMessage cardMessage = (BroadcastCardMessage) msg;
            rootView.setTag(cardMessage);
            contentView.setTag(cardMessage);
            String cardType = cardMessage.getCardType();
            // Avatar display is chosen by card type and is given the name along with the URL.
            GlideImageManager.getInstance().displayAvatar(cardType, cardMessage.getAvatarUrl(), this.avatarView, cardMessage.getName());
            // Cleared on each bind, as holders are reused for other cards.
            akeyIdView.setText("");
            if (!StringUtils.isEmptyString(cardMessage.getNickname())) {
                nickNameView.setText(cardMessage.getNickname());
            } else {
                nickNameView.setText("");
            }
            // A label is set only for "single" and "group" card types.
            String cardTypeLabel;
            if ("single".equals(cardType)) {
                cardTypeLabel = StringUtils.getStrByResId(StringResources.user_card);
                cardTypeView.setText(cardTypeLabel);
            } else if ("group".equals(cardType)) {
                cardTypeLabel = StringUtils.getStrByResId(StringResources.group_card);
                cardTypeView.setText(cardTypeLabel);
            }
        }

        @Override
        public void setLongClickListener(OnLongClickListener longClickListener) {
            super.setLongClickListener(longClickListener);
            contentView.setOnLongClickListener(longClickListener);
        }
    }

    public static class ImageViewHolder extends BaseMsgViewHolder {
        public ImageViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ResourceIds.iv_broadcast_content);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage msg) {
            BroadcastImageMessage imageMessage = (BroadcastImageMessage) msg;
            contentView.setTag(imageMessage);
            rootView.setTag(imageMessage);
            com.bumptech.glide.Glide.with(AppContextHolder.get()).load(imageMessage.getSrcPath()).apply(new com.bumptech.glide.request.RequestOptions().error(ColorRes.lightgray)).into((ImageView) contentView);
        }

        @Override
        public void setLongClickListener(OnLongClickListener longClickListener) {
            super.setLongClickListener(longClickListener);
            contentView.setOnLongClickListener(longClickListener);
        }
    }

    public static class TextViewHolder extends BaseMsgViewHolder {
        public TextViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ResourceIds.tv_broadcast_content);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage msg) {
            BroadcastTxtMessage textMessage = (BroadcastTxtMessage) msg;
            rootView.setTag(textMessage);
            contentView.setTag(textMessage);
            // The text layout's content view is cast to EmojiconTextView.
            EmojiconTextView con = (EmojiconTextView) contentView;
            con.setText(textMessage.getContent());
        }

        @Override
        public void setLongClickListener(OnLongClickListener longClickListener) {
            super.setLongClickListener(longClickListener);
            contentView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void refreshData(List<BroadcastBaseMessage> list) {
        messages.clear();
        messages.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Timestamp separator row: only the time text is set, and it gets no tags or listeners,
     * because binding returns right after inflateContentView.
     */
    public static class TimestampViewHolder extends BaseMsgViewHolder {

        public TimestampViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ResourceIds.tv_time_tip);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage msg) {
            BroadcastTimestampMessage timestampMessage = (BroadcastTimestampMessage) msg;
            TextView con = (TextView) contentView;
            con.setText(TimeUtils.getMDHM(timestampMessage.getTimestamp()));
        }
    }

    /**
     * Burn-after-read row: no content is shown; the tagged content view opens the burn viewer when
     * clicked.
     */
    public static class BurnViewHolder extends BaseMsgViewHolder {
        public BurnViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ResourceIds.tv_broadcast_content);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage msg) {
            rootView.setTag(msg);
            contentView.setTag(msg);
        }

        @Override
        public void setLongClickListener(OnLongClickListener longClickListener) {
            super.setLongClickListener(longClickListener);
            contentView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Anti-shot row: like the burn row it shows no content, and clicks take the same
     * tv_broadcast_content branch.
     */
    public static class NoShotViewHolder extends BaseMsgViewHolder {
        public NoShotViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ResourceIds.tv_broadcast_content);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage msg) {
            rootView.setTag(msg);
            contentView.setTag(msg);
        }

        @Override
        public void setLongClickListener(OnLongClickListener longClickListener) {
            super.setLongClickListener(longClickListener);
            contentView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Fallback row with fixed unknown-type text; its root and content views get no tag, so a click
     * or long press there only logs a warning.
     */
    public static class UnknownViewHolder extends BaseMsgViewHolder {
        public UnknownViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(ResourceIds.tv_broadcast_content);
        }

        @Override
        public void inflateContentView(BroadcastBaseMessage msg) {
            TextView content = (TextView) contentView;
            content.setText(StringUtils.getStrByResId(StringResources.unknown_msg_type));
        }
    }

    /**
     * Fills the content first, then the header (recipient count, time, target names), tags the
     * new-broadcast button and attaches the shared listeners; all of it is redone on each bind
     * because rows are recycled.
     */
    public void onBindViewHolder(BaseMsgViewHolder holder, int position) {
        BroadcastBaseMessage data = (BroadcastBaseMessage) messages.get(position);
        Context context = this.context;
        ArrayList<String> sendTargets = data.getSendTargets();
        holder.inflateContentView(data);
        if (holder instanceof TimestampViewHolder) {
            return;
        }
        // Example: three targets give the x_recipient format string filled with 3.
        holder.tvRecipientCount.setText(String.format(ResourceUtils.getString(context, StringResources.x_recipient), sendTargets.size()));
        holder.tvTime.setText(TimeUtils.getMDHM(data.getTimestamp()));
        holder.tvTargets.setText(AkeyChatUtils.getBroadcastTargetName(sendTargets));
        holder.tvNewBroadcast.setTag(data);
        holder.setClickListener(clickListener);
        holder.setLongClickListener(longClickListener);
    }

    /**
     * Returns true, after showing a notice with the current server status, when the app is in
     * off-server mode; callers then skip their action.
     */
    protected boolean checkOffServer() {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AKeyDialog dialog = new AKeyDialog(context);
            dialog.setTitle(ResourceUtils.getString(context, StringResources.lng_setting_nicklock_access_title));
            dialog.setMessage(AppConfigManager.getInstance().getCurrentServerStatus().getSecond());
            dialog.setPositiveButton(ResourceUtils.getString(context, StringResources.system_hint_3), view -> dismissDialog(dialog, view));
            dialog.show();
            return true;
        }
        return false;
    }
}
