/*
 * Sends an available presence carrying the given status text, but only when the XMPP connection is
 * authenticated and the app reports itself online.
 */
package app.callback;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.utils.Log;

import app.event.PresenceStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class SendPresenceHandler implements Handler {
    private final String tag;
    private String status;

    public SendPresenceHandler(String status) {
        tag = "SendPresenceHandler";
        this.status = status;
    }

    @Override
    public void execute() {
        Log.i(tag, "send presence to server,status:" + status);
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        // Without an authenticated connection, nothing is sent and no retry is scheduled.
        if (conn == null || !conn.isAuthenticated()) {
            Log.w(tag, "not authenticated do not send presence");
            return;
        }
        if (!AppConfigManager.getInstance().isOnline()) {
            Log.w(tag, "is not online");
            // "update.info" is not retried; other statuses are re-posted as PresenceStatusEvent after 5
            // seconds.
            if (!"update.info".equals(status)) {
                //5秒后通知重新发送
                try {
                    // The sleep blocks the thread running execute for five seconds. An interrupt
                    // cuts the wait short, but the event is still posted.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new PresenceStatusEvent(status));
            }
            return;
        }
        Presence presence = new Presence(Presence.Type.available);
        presence.setStatus(status);
        try {
            // Send failures are only printed. Unlike the offline case, no retry event is posted.
            conn.sendStanza(presence);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
