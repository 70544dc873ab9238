/*
 * Two actions, accept and reject, each taking a non-null ChatMessage.
 */
package app.contract;

import ak.im.module.ChatMessage;

import org.jetbrains.annotations.NotNull;

public interface InviteResponder {
    void accept(@NotNull ChatMessage msg);
    void reject(@NotNull ChatMessage msg);
}
