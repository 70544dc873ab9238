/*
 * Loads notifications a page at a time, clears unread state, and tests whether a non-null message
 * is on the current page.
 */
package app.contract;

import ak.im.module.ChatMessage;

import org.jetbrains.annotations.NotNull;

public interface NotificationPresenter {

    void loadNotifications();

    void loadNextPage();

    void clearUnread();

    boolean isCurrentPageMsg(@NotNull ChatMessage msg);
}
