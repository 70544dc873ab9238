/*
 * Callback reporting a sent ChatMessage together with its OpResultHolder outcome.
 */
package app.callback;

import ak.im.module.ChatMessage;

import app.event.OpResultHolder;

public interface SentResultListener {
    void onSentResult(ChatMessage msg, OpResultHolder holder);
}
