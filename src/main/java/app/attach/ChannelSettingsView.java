/*
 * Contract for a channel settings screen with the same shape as BotSettingsView, built from an
 * AKChannel instead. It sets the stick and push switches, and both checkChannelAvatar and
 * enterChannelChat take a parameter named aiBotPinIcon. It has no counterpart to aiBotUi.
 */
package app.attach;

import ak.im.module.AKChannel;

import android.content.Context;

public interface ChannelSettingsView extends BaseDialogView, ActivityFinishable {

    @Override
    void dismissPGDialog();

    void inflateChannelView(AKChannel t);

    void refreshStickChannelSwitch(boolean stickChannel);

    void refreshReceivePushSwitch(boolean pushMessage);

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

    void checkChannelAvatar(String aiBotPinIcon);

    void enterChannelChat(String aiBotPinIcon);

    @Override
    void finishActivity();

}
