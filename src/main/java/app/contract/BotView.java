/*
 * Declares the operations of a bot detail screen: avatar and info display, event handling,
 * history, push and pin switches, follow state, and sharing a card message.
 */
package app.contract;

import ak.im.module.AKBot;
import ak.im.module.ChatMessage;

import app.event.BotEvent;

public interface BotView {

    void checkBotAvatar();

    void handleAKBotEvent(BotEvent event);

    void checkHistoryMessage();

    void clearHistory();

    void toggleReceivePushSwitch();

    /**
     * Takes the wanted state, unlike toggleReceivePushSwitch, which takes no argument.
     */
    void stickBotSwitch(boolean stickBot);

    AKBot getBot();

    void unfollowBot();

    void followBot();

    void inflateBotInfo();

    ChatMessage getCardMessage();

    void recommendToFriend();

    String getBotName();
}
