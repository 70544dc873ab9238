/*
 * Finishes accepting a friend request for the notice shown in the owning NoticeDetailActivity once
 * the CheckNetTask work ends. On a true result it sends presence to the peer and marks the notice
 * complete in NoticeManager. On a false result it queues a retry with ReOperationManager and shows
 * a toast. Either way it asks the activity to refresh. The notice is read from the activity's
 * field when onPostExecute runs, not when the task is created.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.ReOperationManager;
import im.sdk.manager.UserManager;
import ak.im.task.CheckNetTask;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.content.Context;
import android.widget.Toast;

import org.jivesoftware.smack.packet.Presence;

class AcceptFriendTask extends CheckNetTask {
    final NoticeDetailActivity noticeActivity;

    AcceptFriendTask(NoticeDetailActivity ac, Context context) {
        super(context);
        this.noticeActivity = ac;
    }

    @Override
    protected void onPostExecute(Boolean isOK) {
        if (isOK) {
            try {
                UserManager userManager = UserManager.getInstance();

                // "subscribed" grants the peer's request and "subscribe" asks for the reverse
                // subscription. A failure in either call is only printed, and the notice is still
                // marked complete below.
                userManager.sendSubscribe(Presence.Type.subscribed, noticeActivity.notice.getWith());
                userManager.sendSubscribe(Presence.Type.subscribe, noticeActivity.notice.getWith());
            } catch (Exception e) {
                e.printStackTrace();
            }

            NoticeManager nm = NoticeManager.getInstance();

            nm.updateStatusById(noticeActivity.notice.getId(), "complete");
            nm.clearRosterMessageNotify();
        } else {
            Log.i("NoticeDetailActivity", "net err");

            // The queued retry calls completeFriendAdd with whatever notice the activity holds at
            // retry time. That path also reloads the contact and posts a tips message.
            ReOperationManager.getIntance().addToReOperationList(()->retryCompleteFriendAdd());
            String info = ResourceUtils.getString(noticeActivity.context,
                    StringResourceIds.net_err_while_lateradd);
            Toast.makeText(noticeActivity.context, info, Toast.LENGTH_LONG).show();
        }

        // Runs on both branches so the activity re-reads the notice and swaps the buttons for the
        // status text.
        noticeActivity.refresh();
    }

    private void retryCompleteFriendAdd() {
        noticeActivity.completeFriendAdd(noticeActivity.notice);
    }
}
