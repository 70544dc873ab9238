package app.event;

import ak.im.module.ChatMessage;

/**
 * Result of answering a join request: result is "success", "had_deal", the server text or null.
 */
public class DealResultEvent {
    public final ChatMessage mChatMessage;
    public final String requester;
    public final String decision;
    public final String result;

    public DealResultEvent(ChatMessage mChatMessage, String requester, String decision, String result) {
        this.mChatMessage = mChatMessage;
        this.requester = requester;
        this.decision = decision;
        this.result = result;
    }
}
