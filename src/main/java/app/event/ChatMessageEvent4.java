package app.event;

import ak.im.module.ChatMessage;

/**
 * A message being sent failed a send check (for example a ban or a missing file).
 */
public class ChatMessageEvent4 {
    public final ChatMessage message;

    public ChatMessageEvent4(ChatMessage message) {
        this.message = message;
    }
}
