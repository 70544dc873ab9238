/*
 * Declares the same list methods as ChatMessageListView except for AutoDispose binding and the
 * notification list type, and removes a message through deleteMessage instead of
 * deleteMessageInList.
 */
package app.attach;

import ak.im.module.ChatMessage;
import ak.im.ui.activity.IBaseActivity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MessageListView {

    @Nullable List<ChatMessage> refreshData(@Nullable List<ChatMessage> list);

    @Nullable List<ChatMessage> addData(@Nullable List<ChatMessage> list);

    void notifyDataChanged();

    void deleteMessage(@NotNull ChatMessage msg);

    @NotNull IBaseActivity getIBaseActivity();
}
