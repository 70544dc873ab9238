/*
 * Rx observer that passes each emitted ChatMessage, together with the WebViewActivity given at
 * construction, to AkeyChatUtils.prepareTransmitMsg.
 */
package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import im.utils.AkeyChatUtils;

import rx.RxObserver;

class PrepareTransmitObserver extends RxObserver<ChatMessage> {

    WebViewActivity activity;

    PrepareTransmitObserver(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(ChatMessage chatMessage) {

        AkeyChatUtils.prepareTransmitMsg(chatMessage, activity);
    }
}
