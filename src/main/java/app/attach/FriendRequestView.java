package app.attach;

import ak.im.module.ChatMessage;

/**
 * A screen that shows friend requests and lets the user answer them.
 */
public interface FriendRequestView {

    void showLoading();

    /**
     * @param type the answer the server took, e.g. "allow"
     */
    void handleFriendRequestResult(ChatMessage chatMessage, String type);
}
