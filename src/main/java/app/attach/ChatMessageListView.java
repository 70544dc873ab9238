/*
 * Contract for a chat message list tied to an AutoDispose lifecycle. refreshData and addData each
 * take and return a nullable list, and notifyDataChanged redraws the list. It also covers
 * single-message deletion and reports a notification list type.
 */
package app.attach;

import ak.im.module.ChatMessage;
import ak.im.ui.activity.IBaseActivity;
import app.im.ui.view.AutoDisposeBindable;

import androidx.annotation.MainThread;

import java.util.List;

import com.uber.autodispose.AutoDisposeConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChatMessageListView extends AutoDisposeBindable {

    @Nullable List<ChatMessage> refreshData(@Nullable List<ChatMessage> list);

    @Nullable List<ChatMessage> addData(@Nullable List<ChatMessage> list);

    @Override
    @MainThread
    @NotNull
    <X> AutoDisposeConverter<X> bindAutoDispose();

    void notifyDataChanged();

    void deleteMessageInList(@NotNull ChatMessage message);

    @NotNull IBaseActivity getIBaseActivity();

    @NotNull String getNotificationListType();
}
