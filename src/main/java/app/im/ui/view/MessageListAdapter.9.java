package app.im.ui.view;

import ak.im.module.AKTopic;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.IMMessage;
import ak.im.module.ThumbLoadFailed;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import app.ui.callback.MessageClickListener;
import codec.StringHelper;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageListAdapter extends RecyclerView.Adapter

{
    private List messages;

    private AKTopic topic;

    private SparseArray deleteProhibitedIds;
    private SparseArray transmitProhibitedIds;
    private SparseArray collectProhibitedIds;
    private SparseArray remoteDestroyProhibitedIds;

    /**
     * An empty string means no audio message is currently marked.
     */
    private String clickAudioMessageId = "";
    private View.OnLongClickListener messageContentLongClickListener = null;
    private View.OnClickListener translateRetryListener = null;
    private View.OnClickListener openTranslateSendListener = null;
    private boolean loadImageWhenListInIdle = false;
    private boolean listInIdle = true;
    private List messageList = new ArrayList();
    private View.OnLongClickListener avatarLongClickListener = null;
    private MessageClickListener leftAvatarClickListener = null;
    private MessageClickListener rightAvatarClickListener = null;
    private MessageClickListener leftAudioClickListener = null;
    private MessageClickListener rightAudioClickListener = null;
    private MessageClickListener videoClickListener = null;
    private MessageClickListener imageClickListener = null;
    private MessageClickListener fileClickListener = null;
    private MessageClickListener leftBurnClickListener = null;
    private MessageClickListener rightBurnClickListener = null;
    private MessageClickListener sentFailedClickListener = null;
    private MessageClickListener receiptClickListener = null;
    private MessageClickListener cardClickListener = null;
    private MessageClickListener articleClickListener = null;
    private MessageClickListener selectClickListener = null;
    private MessageClickListener shareWebClickListener = null;
    private MessageClickListener voteClickListener = null;
    private View.OnLongClickListener refHeadLongClickListener = null;
    private MessageClickListener callClickListener = null;

    private MessageClickListener reviewClickListener = null;
    private MessageClickListener redPacketClickListener = null;
    private MessageClickListener refAudioClickListener = null;

    private MessageClickListener refFileClickListener = null;
    private MessageClickListener refVideoClickListener = null;
    private MessageClickListener refImageClickListener = null;


    private MessageClickListener refTextClickListener = null;
    private View.OnLongClickListener copyOriginalContentListener = null;
    private ArrayList changingDrawables = new ArrayList();
    /**
     * Keyed by message unique id, so each message has at most one pending thumbnail retry.
     */
    private HashMap<String, ThumbLoadFailed> failedThumbLoads = new HashMap<>();

    /**
     * Mode 0 is normal display, 1 is multi-select.
     */
    DisplayMode selectionState = new DisplayMode();
    /**
     * 选中的消息中不能保存的已读消息数量
     */
    public int cantSaveSelectedCount = 0;

    private RecyclerView recyclerView;

    /**
     * 记录已选中未发送成功的消息
     */
    private Set selectedFailedMsgIds = new HashSet<String>();


    // 已勾选的消息, LinkedHashMap 保持勾选顺序
    private HashMap<String, ChatMessage> holderCache2;

    public static class CheckState {
        boolean selected;
    }

    public static class DisplayMode {
        private int mode = 0;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

    }

    class EmojiMessageHolder extends BaseMessageHolder {
        private View translateLayout;
        private TextView translateText;
        private TextView translateStateText;
        private View translateDivider;
        private TextView translateRetryText;
        private ImageView avatarView;
        private TextView nickNameText;
        private EmojiconTextView contentText;
        private ImageView sendFailedIcon;
        private TextView readStatusText;
        private ImageView burnIcon;
        private TextView receiptText;
        private ImageView checkIcon;
        private ImageView securityIcon;
        private RelativeLayout bubbleLayout;
        private ImageView loadingIcon;

        public EmojiMessageHolder(View view, int viewType) {
            super(view, viewType);
        }
    }

    public class FileHolder extends ContentMessageHolder {
        public ImageView downloadIcon;
        private ImageView cancelIcon;
        private TextView sourceText;
        private TextView timeText;
        private View stateView;
        private View progressView;
        private View dividerView;
        private View topView;
        private View bottomView;
        private View maskView;
        public TextView titleText;
        public TextView descText;
        public ImageView fileIcon;
        public ImageView statusIcon;
        public LinearLayout contentLayout;
        public ImageView burnIcon;
        public TextView progressText;

        public FileHolder(View view, int viewType) {
            super(view, viewType);
        }
    }

    class ImageHolder extends BaseMessageHolder {
        private View bubbleView;
        private TextView nickNameText;
        private ImageView avatarView;
        private ImageView thumbImage;
        private ImageView burnIcon;
        private TextView progressText;
        private LinearLayout contentLayout;
        private RelativeLayout imageLayout;
        private ImageView checkIcon;
        private TextView receiptText;

        public ImageHolder(View view, int viewType) {
            super(view, viewType);
        }
    }

    class VideoHolder extends BaseMessageHolder {
        private View bubbleView;
        private TextView nickNameText;
        private ImageView avatarView;
        private ImageView thumbImage;
        private ImageView playIcon;
        private TextView durationText;
        private TextView sizeText;
        private ImageView burnIcon;
        private ImageView checkIcon;

        public VideoHolder(View view, int viewType) {
            super(view, viewType);
        }
    }

    class FileMessageHolder extends ContentMessageHolder {
        private ImageView statusIcon;
        private ImageView burnIcon;
        private TextView timeText;
        private ImageView checkIcon;
        private TextView receiptText;
        private ImageView securityIcon;
        private View bubbleView;
        private View dividerView;
        private View topView;
        private View bottomView;
        private View maskView;
        private ImageView thumbImage;
        private ImageView avatarView;
        private TextView nickNameText;
        private LinearLayout contentLayout;
        private TextView titleText;
        private TextView descText;
        private ImageView typeIcon;

        private FileMessageHolder(View view, int viewType) {
            super(view, viewType);
        }
    }

    class ImageMessageHolder extends BaseMessageHolder {
        private RelativeLayout imageLayout;
        private TextView receiptText;
        private ImageView checkIcon;
        private View bubbleView;
        private ImageView avatarView;
        private TextView nickNameText;
        private ImageView thumbImage;
        private ImageView burnIcon;
        private ImageView statusIcon;
        private ImageView securityIcon;
        private TextView progressText;
        private TextView timeText;
        private ImageView playIcon;
        private LinearLayout contentLayout;

        private ImageMessageHolder(View view, int viewType) {
            super(view, viewType);
        }
    }

    class CardMessageViewHolder extends BaseMessageHolder {
        private TextView receiptText;
        private ImageView avatarView;
        private View bubbleView;
        private ImageView statusIcon;
        private TextView nickNameText;
        private ImageView thumbImage;
        private ImageView burnIcon;
        private ImageView securityIcon;
        private TextView titleText;
        private ImageView checkIcon;
        private TextView descText;
        private ImageView typeIcon;

        private CardMessageViewHolder(View view, int viewType) {
            super(view, viewType);
        }
    }

    /**
     * 追加勾选状态改变的item
     */
    public void addASelectedMsgIntoRAM(ChatMessage m) {
        if(m==null||TextUtils.isEmpty(m.getUniqueId())){
            Log.w("MessageListAdapter","illegal msg:"+m);
            return;
        }
        if(holderCache2 == null){
            // LinkedHashMap keeps the order in which messages were checked, which
            // getSelectedMessage returns; putting an id that is already present keeps its first
            // position.
            holderCache2 = new LinkedHashMap<>();
        }
        holderCache2.put(m.getUniqueId(), m);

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

        if (holderCache2 == null) {
            return null;
        }
        List<ChatMessage> rst = new ArrayList<>(getSelectedCount());
        for (Map.Entry<String, ChatMessage> entry : holderCache2.entrySet()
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
        this.avatarLongClickListener = avatarLongClickListener;
    }

    public void setLeftAvatarClickListener(MessageClickListener avatarClickListener) {
        this.leftAvatarClickListener = avatarClickListener;
    }

    public void setRightAvatarClickListener(MessageClickListener avatarClickListener) {
        this.rightAvatarClickListener = avatarClickListener;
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
        this.leftBurnClickListener = burnClickListener;
    }

    public void setRightBurnClickListener(MessageClickListener burnClickListener) {
        this.rightBurnClickListener = burnClickListener;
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
        this.messageContentLongClickListener = longClickListener;
    }

    public void setShareWebListener(MessageClickListener shareWebListener) {
        this.shareWebClickListener = shareWebListener;
    }

    public void setmVoteListener(MessageClickListener voteListener) {

        this.voteClickListener = voteListener;
    }

    public void setmRefHeadLongClickListener(View.OnLongClickListener longClickListener) {
        this.refHeadLongClickListener = longClickListener;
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
        this.refFileClickListener = fileClickListener;
    }

    public void setRefAudioCLickListener(MessageClickListener audioClickListener) {

        this.refAudioClickListener = audioClickListener;
    }

    public void setRefVideoCLickListener(MessageClickListener videoClickListener) {

        this.refVideoClickListener = videoClickListener;
    }

    public void setOpenTranslateSendListener(View.OnClickListener clickListener) {

        this.openTranslateSendListener = clickListener;
    }

    public void setTranslateRetryListener(View.OnClickListener clickListener) {

        this.translateRetryListener = clickListener;
    }

    public void setRedPacketClickListener(MessageClickListener redPacketClickListener) {
        this.redPacketClickListener = redPacketClickListener;
    }

    public void setRefTextClickListener(MessageClickListener refTextClickListener) {
        this.refTextClickListener = refTextClickListener;
    }

    public void setCopyOriginalContentListener(View.OnLongClickListener longClickListener) {
        this.copyOriginalContentListener = longClickListener;
    }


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
        if (holderCache2 != null) {
            cantSaveSelectedCount = 0;
            selectedFailedMsgIds.clear();
            holderCache2.clear();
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
        if (holderCache2 != null) {
            for (Map.Entry<String, ChatMessage> entry : holderCache2.entrySet()) {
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
                currentView = ((ImageHolder) rcv).thumbImage;
            }
        } else if (rcv instanceof VideoHolder) {
            if (isRef) {
                currentView = ((VideoHolder) rcv).imageView;
            } else {
                currentView = ((VideoHolder) rcv).thumbImage;
            }
        } else if (rcv instanceof CardMessageViewHolder) {
            if (isRef) {
                currentView = ((CardMessageViewHolder) rcv).imageView;
            } else {
                currentView = ((CardMessageViewHolder) rcv).thumbImage;
            }

        } else if (rcv instanceof FileMessageHolder) {
            if (isRef) {
                currentView = ((FileMessageHolder) rcv).imageView;
            } else {
                currentView = ((FileMessageHolder) rcv).thumbImage;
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



    class BaseMessageHolder extends MessageViewHolder {
        public BaseMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

        protected TextView dateText;
        protected TextView bodyText;
        protected ImageView imageView;
        protected View contentView2;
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
        if (holderCache2 == null) {
            return 0;
        }
        return holderCache2.size();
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
            if (holderCache2 == null || holderCache2.size() == 0) {
                return false;
            }
            return holderCache2.containsKey(messageId);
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
        if (holderCache2 == null) {
            return;
        }
        holderCache2.remove(msg.getUniqueId());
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


}
