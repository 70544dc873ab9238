package app.im.ui.view;

import app.im.ColorRes2;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import app.im.modules.redpacket.RedPacketMessageManager;
import app.ui.callback.MessageClickListener;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.DownloadInfo;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter {

    private List messages;
    private Context context;
    private IBaseActivity chatActivity;
    private Group group;
    private String chatType;
    private String clickAudioMessageId = "";
    private int screenWidth;

    private View.OnLongClickListener longClickListener2 = null;
    private View.OnClickListener messageClickListener = null;
    private View.OnClickListener clickListenerB = null;
    private View.OnLongClickListener avatarLongClickListener2 = null;

    private MessageClickListener reviewClickListener = null;

    /**
     * Progress payload, handed on to updateProgress.
     */
    private static class DownloadPayload{
        int progress;
        String path;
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

    class BaseMessageHolder extends MessageViewHolder {
        protected View contentView2;
        protected TextView dateText, bodyText;
        protected ImageView imageView;

        public BaseMessageHolder(View view, int viewType) {
            super(view, viewType);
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

    class CardMessageViewHolder extends BaseMessageHolder {
        private ImageView iconImage, burnIcon, receiptIcon,errorImage,cancelImage,thumbIcon,cardIcon;
        private TextView nameText, descriptionText,nameText2,footerText;
        private View bubbleView;

        private CardMessageViewHolder(View view, int viewType) {
            super(view, viewType);
        }
    }

    class ImageMessageHolder extends BaseMessageHolder {
        private View bubbleView;
        private ImageView iconImage, imageFrameIcon,  imageRetryIcon, burnIcon,errorImage,cancelImage;
        private TextView nameText, imageCaptionText, imageSizeText,timeText;
        private RelativeLayout imageFooterLayout;
        private LinearLayout contentLayout;
        private ImageView avatarImage;

        private ImageMessageHolder(View view, int viewType) {
            super(view, viewType);

        }
    }

    class VideoHolder extends BaseMessageHolder {
        private View avatarImage;
        private TextView nameText;
        private ImageView playIcon;
        private ImageView burnIcon,encryptIcon;
        private TextView durationText;
        private TextView contentLayout;
        private ImageView attentionIcon;
        private ImageView statusIcon;

        public VideoHolder(View view,int id) {
            super(view,id);
        }
    }

    class AudioViewHolder extends BaseMessageHolder {
        private TextView nameText;
        private ImageView avatarImage,burnIcon;
        private TextView durationText,durationText2;
        private RelativeLayout audioLayout;
        private ImageView attentionIcon;
        private ImageView unreadIcon;

        public AudioViewHolder(View view,int id) {
            super(view,id);
        }

    }

    class ReceivedTextHolder extends BaseMessageHolder {
        private TextView nameText;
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
            bindUserAvatar(avatarImage,user,dlpEnabled,this);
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

    class ContactCardHolder extends BaseMessageHolder {
        private ImageView avatarImage;
        private TextView nickNameText;
        private ImageView sentFailedImage,sendingProgressImage,receiptsIcon;
        private TextView timestampText,cardTypeText,akeyIdText,nickNameText2;
        private ImageView avatarImage2,securityImage,attenMsgImage;
        private View cardView;
        public ContactCardHolder(View view,int id) {
            super(view,id);
        }

    }

    class LeftImageViewHolder extends BaseMessageHolder {
        private TextView nameText;
        private ImageView avatarImage,securityImage,thumbnailImage;
        private View contentLayout;
        private ImageView burnIcon;
        private TextView timeText,durationText,imageSizeText;

        public LeftImageViewHolder(View view,int id) {
            super(view,id);

        }
    }

    class HistoryHintViewHolder extends MessageViewHolder{
        private View bannerView;
        private TextView bannerText;

        private HistoryHintViewHolder(View view, int viewType) {
            super(view,viewType);
        }
    }

    class RedPacketViewHolder extends BaseMessageHolder {
        private ImageView avatarImage;
        private TextView nameText,timeText;
        private RelativeLayout contentLayout;
        private View packetView;
        private ImageView leftIcon,rightIcon,statusIcon,warnIcon,progressIcon;
        private TextView contentText;


        public RedPacketViewHolder(View view, int viewType) {
            super(view, viewType);
        }
    }

    class TimeStampHolder extends MessageViewHolder{
        private TextView timeStampText;

        private TimeStampHolder(View view, int viewType) {
            super(view, viewType);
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
                // span runs from 11 to 15. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                SpannableString spannable = new SpannableString(failText + " " + startText);
                spannable.setSpan(new ForegroundColorSpan(chatActivity.getContext().getResources()
                        .getColor(ColorRes2.blue_bonchat)), spannable.length() - startText.length(), spannable.length(), 33);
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

    class EmojiMessageHolder extends BaseMessageHolder{
        private TextView nameText,timeText,longTimeText,readCountText,sendFailedIcon,nameText2;
        private ImageView avatarImage,burnIcon,attenImage,securityImageBottom;
        private EmojiconTextView contentText;
        private View readStatusView,translateLayout;
        private RelativeLayout contentLayout;
        private ImageView cardIcon,botIcon;

        public EmojiMessageHolder(View view,int viewType){
            super(view,viewType);
        }
    }

    class CardMessageHolder extends BaseMessageHolder {
        private TextView timestampText,nicknameText,akeyIdText,cardTypeText;
        private ImageView sentFailedImage,sendingProgressImage,iconImage,receiptsIcon,securityImage,avatarImage,attenMsgImage;
        private View cardView;

        public CardMessageHolder(View view,int id) {
            super(view,id);
        }

    }

    class ForwardHolder extends BaseMessageHolder {
        private TextView receiptsText,timestampText,reviewSubjectText,reviewOp1Text,reviewOp2Text;
        private ImageView sentFailedImage,sendingProgressImage,iconImage,receiptsIcon,securityImage,attenMsgImage;
        private View reviewView;
        public ForwardHolder(View view,int id) {
            super(view,id);
        }
    }

    class LeftVoteViewHolder extends BaseMessageHolder {
        private TextView receiptsText,timestampText;
        private TextView replyNameText, replyContentText, nickNameText;
        private ImageView receiptsIcon, avatarImage, sentFailedImage;
        private View contentView3;

        public LeftVoteViewHolder(View view,int id) {
            super(view,id);
        }
    }

    class ReviewMessageHolder extends BaseMessageHolder {
        private TextView opOneText,opTwoText,reviewSubjectText,timestampText,nickNameText;
        private ImageView securityImage,avatarImage,attenImage;

        private View contentView6;
        public ReviewMessageHolder(View view,int id) {
            super(view,id);
        }
    }

    class CardHolder extends BaseMessageHolder {
        private TextView nameText,timeText,titleText,cardNameText,cardIdText,cardTypeText;
        private ImageView avatarImage,iconView,selectIcon3,attentionIcon;
        private View cardView;
        public CardHolder(View view,int id) {
            super(view,id);
        }
    }

    class ArticleViewHolder2 extends BaseMessageHolder {
        private TextView nameText,articleTitleText,addressText,articleAbstractText,timeText;
        private ImageView avatarImage,mapIcon,selectIcon2,attentionIcon;
        private View articleLayout;
        public ArticleViewHolder2(View view,int id) {
            super(view,id);
        }
    }

    class ArticleViewHolder3 extends BaseMessageHolder {
        private TextView nicknameText,timestampText,titleText,descText,urlText;
        private View articleView;
        private ImageView avatarImage,securityImage,articleImage,icon,attenImage,encryptIcon,sentFailedImage,sendingProgressImage;
        public ArticleViewHolder3(View view,int id) {
            super(view,id);
        }
    }

    class ContactCardHolder2 extends BaseMessageHolder {
        private ImageView avatarImage,encryptIcon,burnIcon,attentionIcon,statusIcon;
        private TextView  nameText,timeText,cardTypeText,cardIdText;
        private EmojiconTextView contentText;
        private RelativeLayout cardLayout;
        private LinearLayout footerLayout;
        private ImageView cardIcon,iconImage,securityImage,receiptsIcon;
        private TextView receiptsText;
        private View divider;

        private ContactCardHolder2(View view,int id){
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

    class AudioHolder extends BaseMessageHolder {
        private ImageView avatarImage;
        private TextView nickNameText,timestampText,cardTitleText,appNameText,abstractText;
        private View articleLayout;
        private ImageView securityImage,articleImage, appLogo, attenImage;

        public AudioHolder(View view,int id) {
            super(view,id);
        }
    }

    class MediaMessageHolder extends BaseMessageHolder {
        private TextView receiptsText,timestampText,titleText,abstractText,appNameText;
        private ImageView sentFailedImage,sendingProgressImage,avatarImage,singleArticleImage,appLogoImage,attenMsgImage;
        private View singleArticleLayout;

        public MediaMessageHolder(View view,int id) {
            super(view,id);
        }
    }

    class ArticleHolder2 extends BaseMessageHolder {
        private TextView receiptsText,timestampText,articleTitleText,articleAbstractText,articleUrlText,articleFromText;
        private ImageView  avatarImage,sentFailedImage,sendingProgressImage,securityImage,attenMsgImage;
        private View articleView;
        private ImageView articleImage;
        public ArticleHolder2(View view,int id) {
            super(view,id);
        }

    }

    class BurnHolder extends MessageViewHolder {
        private ImageView avatarImage;
        private TextView nameText, burnTitleText, burnTimeText;
        private ImageView burnIcon,encryptIcon,attentionIcon;
        private LinearLayout burnLayout;

        public BurnHolder(View view,int id) {
            super(view,id);

        }
    }

    class CallViewHolder extends BaseMessageHolder {
        private ImageView avatarImage;
        private TextView nameText,callTimeText;
        private ImageView burnIcon,encryptIcon,statusImage;
        private TextView callText;
        private View callLayout;


        public CallViewHolder(View view,int id) {
            super(view,id);

        }
    }

    /**
     * Holder with download progress views. The getters expose the state and progress text to code
     * that only has the holder.
     */
    public abstract class BaseChatHolder extends BaseMessageHolder {

        public ProgressBar progressBar;

        public TextView getmFilestate() {
            return fileState;
        }

        public    TextView fileState;

        public TextView getmProgressTextView() {
            return progressText;
        }

        protected    TextView progressText;

        private BaseChatHolder(View view,int id) {
            super(view,id);
        }
    }

    public class FileHolder extends BaseChatHolder {
        private TextView nameText;
        private TextView timeText;
        private ImageView attentionIcon;
        private View downloadView,checkView,bottomLayoutView,footerView,contentView5,attentionView;

        public TextView fileNameText,fileSizeText;

        public ImageView fileIcon,avatarImage2;
        public LinearLayout contentLayout;
        public ImageView statusIcon;
        public TextView contentText;
        public ImageView attachmentView;

        public FileHolder(View view,int id) {
            super(view,id);

        }
    }

    class FileMessageHolder extends BaseChatHolder{
        private ImageView avatarImage,fileIcon,fileIcon2,downloadIcon,arrowIcon,fileStateIcon,fileIconBadge;
        private TextView fileTitleText,fileDescText,fileNameText,fileSizeText,fileTimeText;
        private View fileBubbleView;
        private View bottomView;
        private View fileCheckView,dividerView,footerView;
        private LinearLayout bubbleLayout;

        private FileMessageHolder(View view,int id) {
            super(view,id);
        }
    }

    /**
     * Partial-bind payload for a read-status change. selected is passed on to the icon setters in
     * onBindViewHolder.
     */
    public static class ReadStatusPayload {
        boolean selected;
    }

    /**
     * Partial-bind payload that only refreshes the select icon.
     */
    public static class CheckState {
        boolean selected;
    }

    class MeetingHolder extends BaseMessageHolder{
        private TextView nameText,timeText,durationText;
        private ImageView avatarImage,burnIcon,encryptIcon,attentionIcon,statusIcon,progressIcon;
        private RelativeLayout rightBurnLayout;

        private MeetingHolder(View view,int id) {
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
                updateProgress(payload,holder);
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

    /**
     * Holds an int mode that starts at 0.
     */
    public static class DisplayMode{
        private int mode = 0;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }
    }

}
