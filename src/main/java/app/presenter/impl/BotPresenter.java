/*
 * Drives a bot's settings page: it finds the bot in the local map, a temporary cache or a server
 * query, and fills the view with it. It then runs follow, unfollow, stick-to-top, clear-history,
 * recommend-as-card and avatar actions against that bot. The bot field is set by inflateBotInfo
 * and read by recommendToFriend, checkBotAvatar and followBot, so inflateBotInfo has to run before
 * them. Server calls run on the io scheduler and their results return on the Android main thread,
 * where progress dialogs and toasts are shown. Bot events come back through handleAKBotEvent,
 * which closes the page or reloads the bot.
 */
package app.presenter.impl;

import app.attach.BotSettingsView;
import app.contract.BotView;
import app.event.BotEvent;
import app.im.StringResourceIds;
import ak.im.module.AKBot;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.IQException;
import im.sdk.manager.BotManager;
import im.sdk.manager.ForwardTipCache;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import ak.im.ui.activity.IBaseActivity;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.StringUtils;

import android.app.Activity;
import android.text.TextUtils;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Bot 页面逻辑
 */

public class BotPresenter extends BasePresenter implements BotView {
    /**
     * Target for dialogs, toasts and bot rendering; recommendToFriend also casts it to Activity,
     * so the implementation passed in has to be one.
     */
    private BotSettingsView view;

    /**
     * Used for session deletion in clearHistory and for the missing-avatar toast.
     */
    private IBaseActivity activity;
    private String botName;

    private String tag = "IBotPresenterImpl";
    /**
     * Current bot, set by inflateBotInfo from the local map, the temporary cache or the server
     * reply; it stays null if none of them has it, and the methods that read its fields need it
     * set.
     */
    private AKBot bot;
    /**
     * 推荐给朋友的card message
     */
    private ChatMessage cardMessage;

    @Override
    public void clearHistory() {
        // The session key is the jid built from the bot name, and it is removed as a "bot"
        // session.
        String botJid = AkeyChatUtils.getBotJid(botName);
        SessionManager.getInstance().deleteSession(botJid, "bot", activity, true);
    }

    @Override
    public void recommendToFriend() {

        // The card carries the bot's id, nickname and avatar key, so bot must already be loaded by
        // inflateBotInfo.
        ChatMessageBuilder builder = MessageManager.generateDefaultCardMessageBuilder(botName, null);
        builder.setCardAKeyID(bot.botID);
        builder.setCardNickname(bot.nick);
        builder.setCardAvatarUrl(bot.avatarKey);
        builder.setCardType("bot");
        cardMessage = MessageManager.generateOneCardMessage(builder);
        // The recommend-card text is registered against the card's unique id, and only when a card
        // was actually built.
        if (cardMessage != null) {
            ForwardTipCache.setForwardTip(cardMessage.getUniqueId(), StringResourceIds.dialog_recommend_card);
        }
        AkeyChatUtils.prepareTransmitMsg(cardMessage, (Activity) view);
    }

    @Override
    public void stickBotSwitch(boolean istopping) {
        // Zero unsticks the bot, and a System.currentTimeMillis() reading sticks it.
        long l = 0L;
        if (istopping) {
            l = System.currentTimeMillis();
        }
        // The stick request runs on io and reports on main; a result of any value posts a BotEvent
        // for this bot, while errors are only printed.
        BotManager.getSingleton().stickBotWithRx(botName, l).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Integer>() {
            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
            }

            @Override
            public void onNext(Integer result) {
                EventBusHelper.sendEvent(new BotEvent(botName, "vaASDFA"));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void followBot() {
        // The dialog opened here is closed in onComplete or in onError.
        view.showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.following));
        BotManager.getSingleton().followBot(botName).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Akeychat.OpBaseResult>() {
            @Override
            public void onComplete() {
                view.dismissPGDialog();
            }

            @Override
            public void onError(Throwable t) {
                view.dismissPGDialog();
                if (t instanceof IQException)
                    AkeyChatUtils.handleIQException((IQException) t);
                t.printStackTrace();
            }

            @Override
            public void onNext(Akeychat.OpBaseResult result) {
                int returnCode = result.getReturnCode();
                // Return code 0 means the follow succeeded, so the loaded bot is added to the
                // local map; any other code is logged and the server's description is shown as the
                // toast.
                if (returnCode == 0) {
                    BotManager.getSingleton().putBotIntoMap(bot);
                    view.showToast(StringUtils.getStrByResId(StringResourceIds.follow_bot_success));
                } else {
                    Log.w(tag, "check follow code:" + returnCode + ",des:" + result.getDescription() + ",bot name:" + botName);
                    view.showToast(result.getDescription());
                }
            }
        });
    }

    @Override
    public void unfollowBot() {
        view.showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.unfollowing));
        BotManager.getSingleton().unfollowBot(botName).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Akeychat.OpBaseResult>() {
            @Override
            public void onComplete() {
                view.dismissPGDialog();
            }

            @Override
            public void onError(Throwable t) {
                view.dismissPGDialog();
                if (t instanceof IQException)
                    AkeyChatUtils.handleIQException((IQException) t);
                t.printStackTrace();
            }

            @Override
            public void onNext(Akeychat.OpBaseResult result) {
                int returnCode = result.getReturnCode();
                // Code 0 removes the bot from the local map only; other codes leave it there
                // unless the code is 200107.
                if (returnCode == 0) {
                    BotManager.getSingleton().removeBotFromMap(botName);
                    view.showToast(StringUtils.getStrByResId(StringResourceIds.unfollow_bot_success));
                } else {
                    Log.w(tag, "check un-follow-r:" + result.getDescription() + ",code:" + returnCode);
                    // For 200107 the bot is also dropped from the map and the database, and the
                    // posted event carries the name and type that handleAKBotEvent answers by
                    // finishing the page.
                    if (200107 == returnCode) {
                        BotManager.getSingleton().removeBotFromMap(botName);
                        BotManager.getSingleton().deleteABotFormDB(botName);
                        EventBusHelper.sendEvent(new BotEvent(botName, "vadfasf"));
                    }
                    view.showToast(result.getDescription());
                }
            }
        });
    }

    @Override
    public void inflateBotInfo() {
        // Lookup order is local map first, then the temporary cache, then the server.
        bot = BotManager.getSingleton().getBotAnyway(botName);
        AKBot tempBot;
        // needGetBotAgain turns false only when the bot came from the temporary cache; hasBotInMap
        // records whether the local lookup succeeded.
        boolean needGetBotAgain = true;
        boolean hasBotInMap = true;
        if (bot == null) {// 无本地bot
            hasBotInMap = false;
            tempBot = BotManager.getSingleton().getTempBotByName(botName);// 看是否有临时bot
            if (tempBot != null) {// 有临时bot
                needGetBotAgain = false;
            }
            bot = tempBot;
        } else {
            tempBot = bot;
        }
        // The view is filled at once with whatever was found, which is null when neither source
        // had the bot.
        view.inflateBotView(tempBot);
        if (!needGetBotAgain) { // 如有缓存的临时的
            Log.w(tag, "do not need get bot info again");
            return;
        }
        // The wait dialog appears only when the bot was not local, for example on a first visit
        // with nothing cached; a local bot is shown at once and refreshed without a dialog.
        if (!hasBotInMap)
            view.showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.please_wait));
        if (tempBot != null && tempBot.isCustom) { // 是可对话的bot
            view.aiBotUi();
        }
        // Copied into a final local so the observer closes the dialog only in the case where it
        // was opened.
        final boolean hasLocal = hasBotInMap;
        BotManager.getSingleton().queryBotFromServer(botName, Akeychat.BotQueryRequestType.BotInnerIdType)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<java.util.ArrayList<AKBot>>() {
                    @Override
                    public void onNext(java.util.ArrayList<AKBot> bots) {
                        // Only entries whose name equals botName replace bot and re-render the
                        // view; a reply with no match leaves the earlier bot in place.
                        for (AKBot b : bots) {
                            if (b.name.equals(botName)) {
                                bot = b;
                                view.inflateBotView(b);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (!hasLocal) view.dismissPGDialog();
                    }

                    @Override
                    public void onComplete() {
                        if (!hasLocal) view.dismissPGDialog();
                    }
                });
    }

    @Override
    public void toggleReceivePushSwitch() {

    }

    @Override
    public void handleAKBotEvent(BotEvent botEvent) {
        // Events without a name are dropped before any comparison.
        if (botEvent == null || botEvent.name == null) {
            Log.w(tag, "handel un-follow event cancel for null name");
            return;
        }
        // An event for this bot with the type that unfollowBot sends after code 200107 closes the
        // page; the two other types listed reload the bot through inflateBotInfo.
        if (botEvent.name.equals(botName) && "vadfasf".equals(botEvent.type)) {
            view.finishActivity();
        } else if (("asdfasf".equals(botEvent.type) || "VVBEQVRF".equals(botEvent.type)) && botEvent.name.equals(botName)) {
            inflateBotInfo();
        }
    }

    @Override
    public void checkHistoryMessage() {

    }

    /**
     * Only stores the view, bot name and activity; nothing is loaded until inflateBotInfo is
     * called.
     */
    public BotPresenter(BotSettingsView view, String botName, IBaseActivity activity) {
        this.view = view;
        this.botName = botName;
        this.activity = activity;
    }

    @Override
    public String getBotName() {
        return botName;
    }

    @Override
    public void checkBotAvatar() {
        // Needs bot loaded; with an empty or null avatar key a toast is shown through the activity
        // instead of opening the avatar.
        if (TextUtils.isEmpty(bot.avatarKey)) {
            activity.showToast(StringResourceIds.not_set_avatar);
            return;
        }
        view.checkBotAvatar(bot.avatarKey);
    }

    @Override
    public AKBot getBot() {
        return bot;
    }


    @Override
    public ChatMessage getCardMessage() {
        return cardMessage;
    }
}
