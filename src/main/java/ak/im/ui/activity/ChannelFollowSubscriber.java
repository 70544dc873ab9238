/*
 * Handles the reply to a channel follow request that SearchActivity.onFollowChannelClick sends
 * once its progress dialog is up. Reply codes 0 and 20202 are both treated as success: the channel
 * goes into ChannelManager's map, its row leaves the result list through the package-visible
 * resultAdapter, and the channel chat opens by name. Other codes are logged and their description
 * is shown as a toast. onError passes an IQException to the shared handler, prints the trace and
 * closes the dialog, as onComplete also does.
 */
package ak.im.ui.activity;

import ak.im.module.AKChannel;
import ak.im.module.IQException;
import ak.im.module.StgChannelSearchResultModel;
import im.sdk.manager.ChannelManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

class ChannelFollowSubscriber extends RxObserver {
    final AKChannel channel;
    final StgChannelSearchResultModel model;
    final String name;
    final SearchActivity activity;

    ChannelFollowSubscriber(SearchActivity activity, AKChannel channel, StgChannelSearchResultModel model, String name) {
        this.activity = activity;
        this.channel = channel;
        this.model = model;
        this.name = name;
    }

    @Override
    public void onNext(Object o) {
        Akeychat.OpBaseResult result = (Akeychat.OpBaseResult) o;
        int followCode = result.getReturnCode();
        if (followCode == 0 || followCode == 20202) {
            ChannelManager.getSingleton().putChannelIntoMap(this.channel);
            activity.resultAdapter.removeAResult(this.model);
            AkeyChatUtils.startChannelChatActivity(this.activity, this.name, null, null);
        } else {
            Log.w("SearchActivity", "check unfollow code:" + followCode + ",des:" +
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
