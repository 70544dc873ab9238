/*
 * Declares the operations of a channel detail screen in the same shape as BotView, with AKChannel
 * and ChannelEvent in place of the bot types.
 */
package app.contract;

import ak.im.module.AKChannel;
import ak.im.module.ChatMessage;

import app.event.ChannelEvent;

public interface ChannelView {

    void checkChannelAvatar();

    void handleAKChannelEvent(ChannelEvent event);

    void checkHistoryMessage();

    void clearHistory();

    void toggleReceivePushSwitch();

    /**
     * Takes the wanted pin state, while the push switch is toggled without an argument.
     */
    void stickChannelSwitch(boolean stickChannel);

    AKChannel getChannelInfo();

    void unfollowChannel();

    void followChannel();

    void inflateChannelInfo();

    ChatMessage getCardMessage();

    void recommendToFriend();

    String getChannelName();
}
