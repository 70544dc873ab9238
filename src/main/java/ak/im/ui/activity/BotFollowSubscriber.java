/*
 * Handles the reply to a bot follow request that SearchActivity.onFollowBotClick sends after
 * showing its progress dialog. A reply code of 0 or 20202 counts as success: the bot is cached in
 * BotManager, its search row is removed through the activity's package-visible resultAdapter, and
 * the bot chat opens by name. Any other code is logged and its description is shown as a toast.
 * IQException errors go to the shared handler first, and both the error and the completion paths
 * close the progress dialog.
 */
package ak.im.ui.activity;

import ak.im.module.AKBot;
import ak.im.module.IQException;
import ak.im.module.StgBotSearchResultModel;
import im.sdk.manager.BotManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

class BotFollowSubscriber extends RxObserver {
    final SearchActivity activity;
    final AKBot bot;
    final StgBotSearchResultModel model;
    final String name;

    BotFollowSubscriber(SearchActivity activity, AKBot bot, StgBotSearchResultModel model, String name) {
        this.activity = activity;
        this.bot = bot;
        this.model = model;
        this.name = name;
    }

    @Override
    public void onNext(Object o) {
        Akeychat.OpBaseResult result = (Akeychat.OpBaseResult) o;
        int followCode = result.getReturnCode();
        if (followCode == 0 || followCode == 20202) {
            BotManager.getSingleton().putBotIntoMap(this.bot);
            activity.resultAdapter.removeAResult(this.model);
            AkeyChatUtils.startBotChatActivity(this.activity, this.name, null, null);
        } else {
            Log.w("SearchActivity", "check follow code:" + followCode + ",des:" +
                    result.getDescription() + ",name:" + this.name);
            activity.getIBaseActivity().showToast(result.getDescription());
        }
    }

    @Override
    public void onError(Throwable t) {
        if (t instanceof IQException) {
            AkeyChatUtils.handleIQException((IQException) t);
        }
        t.printStackTrace();
        activity.getIBaseActivity().dismissPGDialog();
    }

    @Override
    public void onComplete() {
        activity.getIBaseActivity().dismissPGDialog();
    }

}
