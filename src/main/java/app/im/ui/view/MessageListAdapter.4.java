package app.im.ui.view;

import app.im.AppContextHolder;
import app.im.ColorRes2;
import app.im.DimenIds;
import app.im.ResourceIds;
import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.User;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import im.utils.DensityUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.callback.MessageClickListener;
import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * RecyclerView adapter for chat message rows. Each message kind has a create* method that looks up
 * its views once and a bind* method that fills them for one ChatMessage. Holder class names do not
 * always match the content they carry, so go by the create/bind pair that uses them.
 */
public class MessageListAdapter extends RecyclerView.Adapter {
    private View.OnLongClickListener longClickListener2 = null;
    private View.OnLongClickListener avatarLongClickListener2 = null;
    private MessageClickListener fileClickListener3 = null;
    private MessageClickListener articleClickListener2 = null;
    private MessageClickListener articleClickListener3 = null;
    private MessageClickListener cardClickListener = null;
    private MessageClickListener burnClickListener = null;
    private MessageClickListener reviewClickListener = null;
    private Context context;
    private final int minDisplayImgHeight;
    private final int bubbleMargin;
    private final int bubbleWidthSmall;
    private ArrayList changingDrawables = new ArrayList<>();

    Drawable audioLeftDrawable = null;
    DisplayMode selectionState = new DisplayMode();
    private Set selectedIds = new HashSet<>();
    AKSessionBean sessionBean;


    /**
     * Views of an article row, filled by createArticleHolder and bound by bindArticleMessage.
     */
    class ArticleHolder2 extends BaseMessageViewHolder {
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
    }


    /**
     * Views used by bindReplyMessage. The vote subject and options are written into replyNameText,
     * replyContentText and receiptsText.
     */
    class LeftVoteViewHolder extends BaseMessageViewHolder {

        private ImageView avatarImage;
        private TextView nickNameText;
        private ImageView sentFailedImage;
        private TextView timestampText;
        private TextView replyNameText;
        private TextView replyContentText;
        private TextView receiptsText;
        private ImageView receiptsIcon;
        private View contentView3;

        public LeftVoteViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }

    }

    /**
     * Views of a shared card row (title, cover image, abstract, app name and logo), bound by
     * bindCardMessage.
     */
    class AudioHolder extends BaseMessageViewHolder {

        private ImageView avatarImage;
        private TextView nickNameText;
        private ImageView securityImage;
        private ImageView articleImage;
        private TextView timestampText;
        private TextView cardTitleText;
        private TextView appNameText;
        private ImageView appLogo;
        private TextView abstractText;
        private ImageView attenImage;
        private View articleLayout;

        public AudioHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }


    }


    /**
     * Views of a review row as bound by bindReviewMessage. contentView6 is the clickable body.
     */
    class ReviewMessageHolder extends BaseMessageViewHolder {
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


    }


    /**
     * Views of a contact card row, filled by createContactCardHolder.
     */
    class ContactCardHolder extends BaseMessageViewHolder {
        private View cardView;
        private ImageView receiptsIcon;
        private ImageView avatarImage;
        private TextView nickNameText;
        private ImageView sentFailedImage;
        private ImageView sendingProgressImage;
        private ImageView securityImage;
        private ImageView avatarImage2;
        private TextView timestampText;
        private TextView nickNameText2;
        private TextView akeyIdText;
        private TextView cardTypeText;
        private ImageView attenMsgImage;

        public ContactCardHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }


    }

    /**
     * Views of a red package row, filled by createRedPackageHolder.
     */
    class PhotoHolder extends BaseMessageViewHolder {
        private View itemRoot;
        private TextView receiptsText;
        private ImageView sentFailedImage;
        private ImageView sendingProgressImage;
        private ImageView securityImage;

        private ImageView iconImage;

        private ImageView redPackageBgImage;
        private ImageView redPackageForegroundImage;
        private TextView countText;
        private RelativeLayout container;

        public PhotoHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }


    }

    /**
     * Views of a vote row, filled by createVoteHolder.
     */
    class CardMessageHolder extends BaseMessageViewHolder {
        private ImageView receiptsIcon;
        private ImageView iconImage;
        private TextView receiptsText;
        private ImageView sentFailedImage;
        private ImageView sendingProgressImage;
        private ImageView securityImage;
        private TextView timestampText;
        private TextView voteSubjectText;
        private TextView voteOp1Text;

        private TextView voteOp2Text;
        private ImageView attenMsgImage;
        private View voteView;

        public CardMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }
    }


    /**
     * Views of a single article row, filled by createSingleArticleHolder.
     */
    class MediaMessageHolder extends BaseMessageViewHolder {
        private ImageView attenMsgImage;
        private View singleArticleLayout;
        private ImageView receiptsIcon;
        private ImageView avatarImage;
        private TextView receiptsText;
        private ImageView sentFailedImage;
        private ImageView sendingProgressImage;
        private ImageView securityImage;
        private ImageView singleArticleImage;
        private TextView timestampText;
        private TextView titleText;
        private TextView abstractText;


        private TextView appNameText;
        private ImageView appLogoImage;

        public MediaMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }




    }

    class LinkMessageHolder extends BaseMessageViewHolder {
        private ImageView avatarImage;
        private ImageView linkIcon;
        private TextView nickNameText;
        private ImageView linkImage;
        private TextView timestampText;
        private View contentView4;

        public LinkMessageHolder(View itemView, int viewType) {
            super(itemView, viewType);
        }


    }

    /**
     * Views of a review row as filled by createReviewHolder.
     */
    class ForwardHolder extends BaseMessageViewHolder {
        private ImageView receiptsIcon;
        private ImageView iconImage;
        private TextView receiptsText;
        private ImageView sentFailedImage;
        private ImageView sendingProgressImage;
        private ImageView securityImage;

        private TextView timestampText;
        private TextView reviewSubjectText;
        private TextView reviewOp1Text;
        private TextView reviewOp2Text;
        private ImageView attenMsgImage;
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
        bindUserAvatar(holder.avatarImage, user, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), holder);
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
    private PhotoHolder createRedPackageHolder(View convertView, int viewType) {
        final PhotoHolder holder = new PhotoHolder(convertView, viewType);
        holder.iconImage = (ImageView) convertView.findViewById(ResourceIds.iv_icon);
        holder.redPackageBgImage = (ImageView) convertView.findViewById(ResourceIds.iv_send_red_package_bg);
        holder.redPackageForegroundImage = (ImageView) convertView.findViewById(ResourceIds.iv_send_red_package_foreground);
        holder.countText = (TextView) convertView.findViewById(ResourceIds.tv_red_package_title);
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
     * Binds a shared card row. The message is tagged on articleLayout before listeners are set, so
     * cardClickListener can read it.
     */
    private void bindCardMessage(ChatMessage message, AudioHolder holder) {
        final User user = findSenderUser(message);
        bindSenderName(message, user, holder.nickNameText);
        holder.articleLayout.setTag(message);
        updateSecurityIcons(message, holder.securityImage, holder.attenImage);
        bindShareInfo(message, holder.cardTitleText, holder.articleImage, holder.abstractText, holder.appNameText, holder.appLogo);
        bindUserAvatar(holder.avatarImage, user, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), holder);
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
            if (cardClickListener != null) {
                holder.articleLayout.setOnClickListener(cardClickListener);
                holder.articleLayout.setOnTouchListener(cardClickListener);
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
    private ArticleHolder2 createArticleHolder(View convertView, int viewType) {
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
     * burnClickListener for taps on contentView3.
     */
    private void bindReplyMessage(ChatMessage message, LeftVoteViewHolder holder) {
        final User user = findSenderUser(message);
        bindSenderName(message, user, holder.nickNameText);
        updateSecurityIcons(message, holder.sentFailedImage, holder.receiptsIcon);
        bindVoteInfo(message, holder.replyNameText, holder.replyContentText, holder.receiptsText);

        bindUserAvatar(holder.avatarImage, user, NewUnStableChatActivity.class.isInstance(context) || ChatActivity.class.isInstance(context), holder);
        holder.timestampText.setText(TimeUtils.getHM(Long.parseLong(message.getTimestamp())));

        holder.contentView3.setTag(message);

        //setClickEvent
        if (isSelectMode()) {
            clearListeners(holder.contentView3, holder.avatarImage);
        } else {
            if (longClickListener2 != null) {
                holder.contentView3.setOnLongClickListener(longClickListener2);
            }
            if (burnClickListener != null) {
                holder.contentView3.setOnClickListener(burnClickListener);
                holder.contentView3.setOnTouchListener(burnClickListener);
            }
            if (avatarLongClickListener2 != null) {
                holder.avatarImage.setOnLongClickListener(avatarLongClickListener2);
            }
        }
    }

    /**
     * Looks up contact card views. receipts_txt is stored in nickNameText for this row kind.
     */
    private ContactCardHolder createContactCardHolder(View convertView, int viewType) {
        final ContactCardHolder holder = new ContactCardHolder(convertView, viewType);
        holder.contentView2 = convertView.findViewById(ResourceIds.ref_head);
        holder.imageView = (ImageView) convertView.findViewById(ResourceIds.reply_pic);
        holder.dateText = (TextView) convertView.findViewById(ResourceIds.reply_name);
        holder.bodyText = (TextView) convertView.findViewById(ResourceIds.et_expandable_text);
        holder.avatarImage = (ImageView) convertView.findViewById(ResourceIds.iv_icon);

        holder.nickNameText = (TextView) convertView.findViewById(ResourceIds.receipts_txt);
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
                z2.f_2 options = new z2.f_2();
                options.diskCacheStrategy(l2.a_2.c);
                options.error(ColorRes2.image_loading);
                options.placeholder(ColorRes2.image_loading);
                e2.c_2.with(AppContextHolder.get()).load(att.getArticleTitleImg()).apply(options).into(articleImage);
            } else {
                articleImage.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Looks up review row views into a ForwardHolder; reviewView is the row's content view.
     */
    private ForwardHolder createReviewHolder(View convertView, int viewType) {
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
    private MediaMessageHolder createSingleArticleHolder(View convertView, int viewType) {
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
        bindUserAvatar(holder.avatarImage, user, NewUnStableChatActivity.class.isInstance(context), holder);

        bindArticleContent(message, holder.articleTitleText, holder.articleImage, holder.articleDescText, holder.articleUrlText, holder.articleFromText);
        holder.timestampText.setText(TimeUtils.getHM(Long.parseLong(message.getTimestamp())));
        // receiptsText and sentFailedImage carry the message as well, since receiptsText gets
        // articleClickListener2 and the failed icon may be tapped to act on this message.
        holder.receiptsText.setTag(message);
        holder.sentFailedImage.setTag(message);
        holder.articleView.setTag(message);
        //setClickEvent
        if (isSelectMode()) {
            // Select mode turns off clicks on the article body, receipts text and failed-send icon
            // together.
            disableClicks(holder.articleView, holder.receiptsText, holder.sentFailedImage);
        } else {
            if (articleClickListener2 != null) {
                holder.receiptsText.setOnClickListener(articleClickListener2);
                holder.receiptsText.setOnTouchListener(articleClickListener2);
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


}
