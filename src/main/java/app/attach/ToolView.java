/*
 * Shows a loading state and a tool view, expanded or not, over messages.
 */
package app.attach;

import ak.im.module.ChatMessage;

import java.util.List;

public interface ToolView {

    void showLoading(boolean empty);

    void showToolView(boolean expand, List<ChatMessage> mData);
}
