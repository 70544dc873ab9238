/*
 * Finishes rejecting a friend request for the notice held by the owning NoticeDetailActivity. On a
 * true result it sends "unsubscribed" presence to the peer, marks the notice rejected and clears
 * the roster notification. It then posts a FromHolder event so the activity redraws.
 */
package ak.im.ui.activity;

import im.sdk.manager.NoticeManager;
import im.sdk.manager.UserManager;
import ak.im.task.CheckNetTask;
import im.utils.Log;
import im.utils.EventBusHelper;

import android.content.Context;

import app.event.FromHolder;

import org.jivesoftware.smack.packet.Presence;

class RejectFriendTask extends CheckNetTask {
    final NoticeDetailActivity noticeActivity;
    RejectFriendTask(NoticeDetailActivity ac, Context context) {
        super(context);
        this.noticeActivity = ac;
    }

    @Override
    protected void onPostExecute(Boolean isOK) {
        if (isOK) {
            try {
                UserManager.getInstance().sendSubscribe(Presence.Type.unsubscribed, noticeActivity.notice.getWith());
            } catch (Exception e) {
                e.printStackTrace();
                // Returns before any status change, so the notice keeps its earlier status.
                return;
            }

            NoticeManager nm = NoticeManager.getInstance();

            // The status value that the rejected branch in NoticeDetailActivity.refresh matches.
            nm.updateStatusById(noticeActivity.notice.getId(), "UkVKRUNU");
            nm.clearRosterMessageNotify();

            EventBusHelper.sendEvent(new FromHolder());
        } else {
            // Only logs. Unlike the accept task, nothing is queued for retry and no refresh is
            // triggered.
            Log.i("NoticeDetailActivity", "net err");
        }
    }
}
