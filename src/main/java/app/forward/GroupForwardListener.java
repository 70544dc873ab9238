/*
 * Reports the group obtained for a forward, alone or with a chat message, or a failure.
 */
package app.forward;

import ak.im.module.ChatMessage;
import ak.im.module.Group;

import org.jetbrains.annotations.NotNull;

//获取转发群组的回调
public interface GroupForwardListener {
     void onSuccess(@NotNull Group group);
     void onSuccess(@NotNull Group group, @NotNull ChatMessage chatMessage);

     void onFailed();
}
