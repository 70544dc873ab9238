/*
 * Declares querying the classification of one message or a list of messages, and moving either
 * into a classification chosen by numeric id.
 */
package app.contract;

import ak.im.module.ChatMessage;

import java.util.List;

public interface MessageClassifyPresenter {
    void queryMiyunClassify(ChatMessage msg);
    void queryMiyunClassify(List<ChatMessage> msgList);
    void moveItemToClassify(long classifyId,ChatMessage msg);
    void moveItemsToClassify(long classifyId, List<ChatMessage> msgList);
    void destory();
}
