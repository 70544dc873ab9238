/*
 * Contract to build, reprioritise and clear an at-message hint taken from a group message.
 */
package app.attach;

import ak.im.module.ChatMessage;

public interface AtMessageHintView {

    void generateAtTextView(ChatMessage groupMsg);

    void updateUIAttentionAfterModifiedIt(int priority);

    void clearAtMessageHint();
}
