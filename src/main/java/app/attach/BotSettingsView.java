/*
 * Contract for a bot settings screen that combines BaseDialogView and ActivityFinishable; most
 * overrides repeat inherited signatures unchanged. Its own methods fill the view from an AKBot,
 * set the stick and receive-push switches, and pass a string to the avatar check and to entering
 * the bot chat. aiBotUi takes no arguments.
 */
package app.attach;

import ak.im.module.AKBot;

import android.content.Context;

public interface BotSettingsView extends BaseDialogView, ActivityFinishable {

    @Override
    void dismissPGDialog();

    void inflateBotView(AKBot bot);

    void refreshStickBotSwitch(boolean stickAKBot);

    void refreshReceivePushSwitch(boolean receivePush);

    @Override
    Context getContext();

    @Override
    void showToast(String string);

    @Override
    void showToast(int MESSAGE_SENT_FAILED);

    @Override
    void showPGDialog(String progress_message, String uploading);

    @Override
    void showPGDialog(String progress_message, String uploading, boolean b);

    void checkBotAvatar(String aiBotPinIcon);

    void enterBotChat(String aiBotPinIcon);

    @Override
    void finishActivity();

    void aiBotUi();

}
