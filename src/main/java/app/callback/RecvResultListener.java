/*
 * Callback that receives a ChatMessage when a receive result is reported.
 */
package app.callback;

import ak.im.module.ChatMessage;

public interface RecvResultListener {
    void onRecvResult(ChatMessage msg);
}
