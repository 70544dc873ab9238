/*
 * Deletes a batch of one-to-one chat messages at a remote request, given their unique ids as a
 * JSON array. For each id it stops a running file download or deletes the stored file, then
 * removes the message row. For each row actually deleted, it counts the message if it was sent at
 * or after the session's premier time and notes whether it was a security or multi-device message.
 * After the loop, if the peer is a known contact, the unread count is reduced, the contact's
 * notifications are cleared and a NamedItems event is posted. Notices for withJid are removed
 * whether or not the peer is a contact.
 */
package app.callback;

import ak.application.AKApplication;
import ak.im.module.ChatMessage;
import ak.im.module.User;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.DownloadFileManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.BaseChatActivity;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.TimeUtils;

import app.event.NamedItems;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class RemoteBulkDestroyHandler implements Handler {
    /*both session and msg security*/
    private boolean[] securityFlags = {false, false};
    private final String logTag = getClass().getName();
    /**
     * Counts only deleted messages whose timestamp is not before the premier time; it drives the
     * unread reduction and the event payload.
     */
    private int deletedCount;
    private final JSONArray uniqueIds;
    private User user;
    private final String withJid;
    private final int version;
    private final String source;

    public RemoteBulkDestroyHandler(JSONArray uniqueIds, String withJid, int version, String source) {
        this.uniqueIds = uniqueIds;
        this.withJid = withJid;
        this.version = version;
        this.source = source;
    }

    /**
     * Flags are set only when the peer is a contact and a session with withJid exists.
     */
    private void checkSecurity(String uniqueId) {
        if (user == null) {
            return;
        }
        if (SessionManager.getInstance().getAKSession(withJid) != null) {
            if (SessionManager.getInstance().isCurrentMsgSecurity(user.getJID(), uniqueId)) {
                //是安全消息
                securityFlags[0] = true;
            }

            if (SessionManager.getInstance().isCurrentMultiMsgSecurity(user.getJID(), uniqueId)) {
                //是多设备同步消息
                securityFlags[1] = true;
            }
        }
    }

    /**
     * Subtracts deleteCount from the session's unread count. When at least one message was counted
     * and none remain unread, the unread state is cleared with the current time, unless a chat
     * screen is on top.
     */
    private void updateUnreadCount(boolean[] securityFlags, int deleteCount) {
        int remainMsgCount = SessionManager.getInstance().updateSessionUnreadCountReduce(user.getJID(), deleteCount, securityFlags[0]);
        //remainMsgCount为0 直接更新会话时间戳
        if (deleteCount > 0 && remainMsgCount == 0) {
            //如果当前正在会话窗口，此时销毁会话，直接返回不更新会话时间戳
            if (AKApplication.getTopActivity() != null && AKApplication.getTopActivity() instanceof BaseChatActivity) {
                return;
            }
            //其余情况，更新会话时间戳
            SessionManager.getInstance().cleanUnreadMsgOnRemoteAndLocalByWith(user.getJID(), 0, Long.toString(TimeUtils.getRightTime()));
        }
    }

    @Override
    public void execute() {
        Log.d(logTag, "Handler execute");
        Log.e(logTag, "receive bulk destroy values::version:" + version);
        if (uniqueIds == null) {
            Log.d(logTag, "mJob is null ,so return");
            return;
        }
        // user is null when withJid is not among the contacts; messages are then still deleted,
        // but the unread and security handling is skipped.
        user = UserManager.getInstance().getUserIncontacters(withJid);
        int len = uniqueIds.length();
        ArrayList destoryMsgList = new ArrayList();
        Log.d(logTag, "before execute remote destroy ,with is:" + withJid);
        destoryMsgList.add(withJid);
        for (int i = 0; i < len; i++) {
            try {
                String uniqueId = uniqueIds.getString(i);
                Log.d(logTag, "remote destroy single chat message unique is:" + uniqueId);
                ChatMessage chatMessage = MessageManager.getInstance().getOneMessageByUniqueId(uniqueId);
                if (chatMessage != null && "file".equals(chatMessage.getType())) {
                    //判断文件是否正在下载中，如果在下载中，停止下载，不停止下载的话后面删除文件的时候会再次新建文件
                    if (DownloadFileManager.getInstance().isDownloading(uniqueId)) {
                        //停止下载
                        Log.i(logTag, "stopDownloadingFile");
                        DownloadFileManager.getInstance().stopDownloadingFile(uniqueId);
                    } else {
                        //直接删除文件
                        Log.i(logTag, "deleteFile");
                        FileUtil.deleteFile(FileUtil.getUserFilePath() + FileUtil.getFileName(chatMessage.getAttachment().getFilename()));
                    }
                }
                int ret = MessageManager.getInstance().delMessageByUniqueId(uniqueId);
                // A return of 1 means the row was deleted; any other value leaves the message
                // uncounted. Example: with a premier time of 1000, deleted messages with
                // timestamps 900 and 1200 add 1 to deletedCount.
                if (1 == ret) {
                    destoryMsgList.add(uniqueId);
                    String time = chatMessage.getTimestamp();
                    long sendTime = Long.parseLong(time);
                    long premierTime = SessionManager.getInstance().getPremierTime(withJid);
                    if (sendTime >= premierTime) {
                        deletedCount++;
                    }
                    checkSecurity(uniqueId);
                }
            } catch (JSONException jsonExcp) {
                jsonExcp.printStackTrace();
            }
        }
        if (user != null) {
            updateUnreadCount(securityFlags, deletedCount);
            NoticeManager.getInstance().clearIMMessageNotify(user);
            EventBus.getDefault().post(new NamedItems(user.getJID(), deletedCount, uniqueIds));
        }
        NoticeManager.getInstance().delNoticeByWith(withJid);
    }
}
