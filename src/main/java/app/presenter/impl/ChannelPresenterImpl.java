/*
 * Drives the settings screen for one channel, identified by name, through a ChannelSettingsView.
 * inflateChannelInfo looks for the channel in the local cache first, then among temporary
 * channels, shows what it found, and then refreshes it from the server unless it is temporary. The
 * loaded channel stays in the channel field, which checkChannelAvatar, recommendToFriend and
 * followChannel read, so those calls expect inflateChannelInfo to have run first. Follow, unfollow
 * and stick requests run on the IO scheduler and report back on the main thread through progress
 * dialogs, toasts and ChannelEvent broadcasts. handleAKChannelEvent picks up those events for the
 * same channel name and either closes the screen or reloads it.
 */
package app.presenter.impl;

import app.im.StringResourceIds;
import ak.im.module.AKChannel;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.IQException;
import im.sdk.manager.ChannelManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.ForwardTipCache;
import ak.im.ui.activity.IBaseActivity;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.StringUtils;

import android.app.Activity;
import android.text.TextUtils;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import app.event.ChannelEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import app.attach.ChannelSettingsView;

import app.contract.ChannelView;

public class ChannelPresenterImpl extends BasePresenter implements ChannelView {
    private ChannelSettingsView view;
    private String channelName;
    /**
     * Stays null until inflateChannelInfo finds a cached, temporary or server copy, and is
     * replaced whenever the server query returns a channel with a matching name.
     */
    private AKChannel channel;
    private String tag = "IChannelPresenterImpl";
    /**
     * Built by recommendToFriend and returned by getCardMessage; it stays null until then, or when
     * card generation returns null.
     */
    private ChatMessage cardMessage;
    private IBaseActivity activity;

    public ChannelPresenterImpl(ChannelSettingsView view, String channelName, IBaseActivity activity){
        this.view = view;
        this.channelName =channelName;
        this.activity = activity;
    }

    @Override
    public void inflateChannelInfo() {
        // Cache lookup comes first; hasLocalData records whether a stored copy existed, which
        // decides whether a blocking progress dialog is shown during the server refresh.
        AKChannel channelTemp = ChannelManager.getSingleton().getChannelAnyway(channelName);
        boolean hasLocalData = true;
        boolean isTempChannel = false;
        if (channelTemp == null) {
            // Fallback for a temporary channel: such a channel is shown but never refreshed from
            // the server.
            channelTemp = ChannelManager.getSingleton().getTempChannelByName(channelName);
            hasLocalData = false;
            if (channelTemp != null) {
                isTempChannel = true;
            }
        }
        channel = channelTemp;
        // The view is filled right away and may receive null when neither source knows the
        // channel; the server result below fills it in later.
        view.inflateChannelView(channel);
        if (isTempChannel){
            Log.w(tag, "do not need get channel info again");
            return;
        }

        if (!hasLocalData){
            view.showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.please_wait));
        }
        // Effectively final copy so the anonymous observer can read it.
        final boolean hasLocal = hasLocalData;
        // The server list is narrowed to the channel with this name and stored locally inside map,
        // which still runs on the IO thread, before the result is handed to the main thread.
        ChannelManager.getSingleton().queryChannelFromServer(channelName, Akeychat.ChannelQueryRequestType.ChannelInnerIdType).subscribeOn(Schedulers.io())
                .map(arr -> {
                        return this.updateChannelFromList(arr);
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver(){
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onNext(Object o) {
                        // RxObserver delivers Object; this cast routes each value to the typed
                        // overload below.
                        onNext((AKChannel)o);
                    }

                    public void onNext(AKChannel object) {
                        if (object != null){
                            channel = object;
                            view.inflateChannelView(channel);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Errors only touch the UI when the dialog was shown; if no channel came
                        // from any source the screen closes because there is nothing to display.
                        if (!hasLocal) {
                            view.dismissPGDialog();
                            if (channel == null){
                                view.finishActivity();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.i(tag, "query channel is complete");
                        // The dialog exists only in the no-local-data case, so it is dismissed
                        // only then.
                        if (!hasLocal) {
                            view.dismissPGDialog();
                        }
                    }
                });
    }

    @Override
    public void stickChannelSwitch(boolean isOpen) {
        // 0 unsticks the channel. When opening, the current System.currentTimeMillis() value is sent
        // as the stick value.
        long needStick = 0;
        if (isOpen)
            needStick = System.currentTimeMillis();
        // The Integer the stick call emits is not inspected: any emitted value broadcasts a
        // ChannelEvent for this channel name.
        ChannelManager.getSingleton().stickChannelWithRx(channelName, needStick).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onNext(Object o) {
                        onNext((Integer) o);
                    }

                    public void onNext(Integer object) {
                        EventBusHelper.sendEvent(new ChannelEvent(channelName, "vaASDFA"));
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Runs on the IO thread inside map. Picks the first entry whose name equals channelName and
     * writes it back through ChannelManager.update; a null list or no match yields null, which
     * RxJava 2 rejects in map, so that case reaches onError. Example: for names [a, b, b] and
     * channelName b, the first b is stored and returned.
     */
    private AKChannel updateChannelFromList(ArrayList<AKChannel> channels){
        AKChannel channel = null;
        if (channels != null) {
            for (AKChannel channelTemp : channels) {
                // Each entry needs a non-null name, or equals is called on null.
                if (channelTemp.name.equals(channelName)) {
                    channel = channelTemp;
                    ChannelManager.getSingleton().update(channel);
                    break;
                }
            }
        }
        return channel;
    }

    @Override
    public void checkChannelAvatar() {
        // A null or empty avatar key shows a toast instead of opening the avatar view; channel
        // must already be loaded.
        if (TextUtils.isEmpty(channel.avatarKey)) {
            activity.showToast(StringResourceIds.not_set_avatar);
            return;
        }
        view.checkChannelAvatar(channel.avatarKey);
    }

    @Override
    public void checkHistoryMessage() {

    }

    @Override
    public void clearHistory() {
        // The session is found by the JID derived from the channel name and deleted under the
        // "channel" type.
        String jid = AkeyChatUtils.getChannelJid(channelName);
        SessionManager.getInstance().deleteSession(jid, "channel", activity,true);
    }

    @Override
    public void toggleReceivePushSwitch() {

    }

    @Override
    public AKChannel getChannelInfo() {
        return this.channel;
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    @Override
    public void recommendToFriend() {
        // Builds a channel card from the loaded channel's avatar key, id and nickname, keeps it in
        // cardMessage, and attaches a recommend tip keyed by the card's unique id. It then hands
        // the card to the transmit flow, with the view cast to an Activity, so the view must be
        // one.
        ChatMessageBuilder builder = MessageManager.generateDefaultCardMessageBuilder(channelName, null);
        builder.setCardAvatarUrl(channel.avatarKey);
        builder.setCardAKeyID(channel.channelID);
        builder.setCardNickname(channel.nick);
        builder.setCardType("channel");
        cardMessage = MessageManager.generateOneCardMessage(builder);
        if (cardMessage != null) {
            ForwardTipCache.setForwardTip(cardMessage.getUniqueId(), StringResourceIds.dialog_recommend_card);
        }
        AkeyChatUtils.prepareTransmitMsg(cardMessage, (Activity) view);
    }

    @Override
    public ChatMessage getCardMessage() {
        return cardMessage;
    }

    @Override
    public void followChannel() {
        view.showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.following));
        // Return code 0 means success: the loaded channel object is put into the manager's map.
        // Any other code is logged and the server's description is shown as a toast.
        ChannelManager.getSingleton().followChannel(channelName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver() {
                    @Override
                    public void onComplete() {
                        view.dismissPGDialog();
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onNext(Object o) {
                        onNext((Akeychat.OpBaseResult) o);
                    }

                    public void onNext(Akeychat.OpBaseResult object) {
                        int result = object.getReturnCode();
                        if (result == 0) {
                            ChannelManager.getSingleton().putChannelIntoMap(channel);
                            view.showToast(StringUtils.getStrByResId(StringResourceIds.follow_channel_success));
                        } else {
                            Log.w(tag, "check follow code:" + result + ",des:" + object.getDescription()
                                    + ",channel name:" + channelName);
                            view.showToast(object.getDescription());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is dismissed here too, because onComplete is not called after
                        // an error.
                        view.dismissPGDialog();
                        // IQException errors get the shared handling; every error is also printed.
                        if (e instanceof IQException) {
                            IQException iqException = (IQException) e;
                            AkeyChatUtils.handleIQException(iqException);
                        }
                        e.printStackTrace();
                    }
                });
    }

    @Override
    public void unfollowChannel() {
        view.showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.unfollowing));
        // Same pattern as followChannel. On code 0 only the in-memory map entry for this name is
        // removed.
        ChannelManager.getSingleton().unfollowChannel(channelName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver() {
                    @Override
                    public void onComplete() {
                        view.dismissPGDialog();
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    public void onNext(Object o) {
                        onNext((Akeychat.OpBaseResult) o);
                    }

                    public void onNext(Akeychat.OpBaseResult object) {
                        int result = object.getReturnCode();
                        if (result == 0) {
                            ChannelManager.getSingleton().removeChannelFromMap(channelName);
                            view.showToast(StringUtils.getStrByResId(StringResourceIds.unfollow_channel_success));
                        } else {
                            Log.w(tag, "check un-follow-r:" + object.getDescription() + ",code:" + result);
                            // For this code the local copy is removed from both the map and the
                            // database, and a ChannelEvent is broadcast whose action
                            // handleAKChannelEvent matches in order to close this screen.
                            if (200107 == result) {
                                //频道已被删除
                                ChannelManager.getSingleton().removeChannelFromMap(channelName);
                                ChannelManager.getSingleton().deleteAChannelFormDB(channelName);
                                EventBusHelper.sendEvent(new ChannelEvent(channelName, "vadfasf"));
                            }
                            view.showToast(object.getDescription());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissPGDialog();
                        if (e instanceof IQException) {
                            IQException iqException = (IQException) e;
                            AkeyChatUtils.handleIQException(iqException);
                        }
                        e.printStackTrace();
                    }
                });

    }

    @Override
    public void handleAKChannelEvent(ChannelEvent channelEvent) {
        // Events without a name are ignored. Only events for this channel name are acted on: the
        // action sent after the unfollow cleanup above finishes the activity, and one other action
        // reruns inflateChannelInfo.
        if (channelEvent == null || channelEvent.name == null) {
            Log.w(tag, "handel un-follow event cancel for null name");
            return;
        }
        if (channelEvent.name.equals(channelName) && "vadfasf".equals(channelEvent.action)) {
            view.finishActivity();
        } else if ("asdfasf".equals(channelEvent.action) && channelEvent.name.equals(channelName)) {
            inflateChannelInfo();
        }
    }


}
