package ak.im.ui.activity;

import ak.im.module.ChatHisBean;
import ak.im.module.ChatMessage;
import ak.view.AKeyDialog;

import android.content.Intent;
import android.view.View;

import java.util.List;

/**
 * The Transmit button of the only-read hint: drops the messages that cannot be previewed from
 * the batch and goes on to the forward confirmation for the picked session.
 */
class TransmitDialogListener implements View.OnClickListener {
    final RecentChatListActivity activity;
    final AKeyDialog dialog;
    final List<ChatMessage> messages;
    final List<ChatMessage> unReviewList;
    final String imKey;
    final ChatHisBean bean;
    final String type;
    final Intent intent;
    final String aimChatType;

    TransmitDialogListener(RecentChatListActivity activity, AKeyDialog dialog, List<ChatMessage> messages,
                           List<ChatMessage> unReviewList, String imKey, ChatHisBean bean, String type, Intent intent,
                           String aimChatType) {
        this.activity = activity;
        this.dialog = dialog;
        this.messages = messages;
        this.unReviewList = unReviewList;
        this.imKey = imKey;
        this.bean = bean;
        this.type = type;
        this.intent = intent;
        this.aimChatType = aimChatType;
    }

    @Override
    public void onClick(View view) {
        RecentChatListActivity.forwardConfirmAction(activity, dialog, messages, unReviewList, imKey, bean, type,
                intent, aimChatType, view);
    }
}
