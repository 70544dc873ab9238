/*
 * Rx observer that sends each emitted ChatMessage to AkeyChatUtils.transmitToAKCloud, using the
 * base-activity interface of the WebViewActivity given at construction.
 */
package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import im.utils.AkeyChatUtils;

import rx.RxObserver;

class TransmitToCloudObserver extends RxObserver<ChatMessage> {

    WebViewActivity activity;

    TransmitToCloudObserver(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(ChatMessage chatMessage) {

        AkeyChatUtils.transmitToAKCloud(chatMessage, activity.getIBaseActivity());
    }
}
