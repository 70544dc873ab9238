/*
 * Hides a batch of group messages by unique id after a remote destroy. For file messages it also
 * stops a running download or deletes the local copy. After the batch it posts a group change
 * event if the sender is a member of the room. It then publishes the id array and refreshes the
 * group notification with the sender it found, or null.
 */
package app.callback;

import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.User;
import im.sdk.manager.DownloadFileManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.NoticeManager;
import im.sdk.manager.GroupManager;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.EventBusHelper;

import event.GroupChangedEvent;
import app.event.JsonArrayHolder;

import org.json.JSONArray;
import org.json.JSONException;

public class RemoteDestroyGroupMessageHandler implements Handler {

    private final JSONArray uniqueIds;
    private final String tag = this.getClass().getName();
    private final String userJid;
    private final String mucRoom;

    public RemoteDestroyGroupMessageHandler(JSONArray uniqueIds, String userJid, String mucRoom) {
        this.uniqueIds = uniqueIds;
        this.mucRoom = mucRoom;
        this.userJid = userJid;
    }

    @Override
    public void execute() {
        Log.d(tag, "Handler execute");
        if (uniqueIds == null) {
            Log.d(tag, "mJob is null ,so return");
            return;
        }
        int len = uniqueIds.length();
        // Each id is handled on its own, so a JSON error at one index is logged and the loop goes
        // on to the next.
        for (int i = 0; i < len; i++) {
            try {
                String uniqueId = uniqueIds.getString(i);
                ChatMessage messageByID = MessageManager.getInstance().getOneMessageByUniqueId(uniqueId);
                if ("file".equals(messageByID.getType())) {
                    // A file still downloading is stopped rather than deleted. The local path is
                    // the user file directory plus the last path segment of the attachment file name.
                    if (DownloadFileManager.getInstance().isDownloading(uniqueId)) {
                        Log.i(tag, "stopDownloadingFile");
                        DownloadFileManager.getInstance().stopDownloadingFile(uniqueId);
                    } else {
                        Log.i(tag, "deleteFile");
                        FileUtil.deleteFile(FileUtil.getUserFilePath() + FileUtil.getFileName(messageByID.getAttachment().getFilename()));
                    }
                }
                Log.d(tag, "remote destroy group chat message unique is:" + uniqueId);
                // Hiding happens for every parsed id, whatever the message type.
                MessageManager.getInstance().hideMessageByUniqueId(uniqueId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Group g = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(mucRoom));
        Log.d(tag, "g= " + g);
        User sendUser = null;
        // sendUser stays null when the group or the member is not found. The id array and the
        // notification are still sent in that case.
        if (g != null && g.getMemberByJID(userJid) != null) {
            sendUser = g.getMemberByJID(userJid).getUser();
            EventBusHelper.sendEvent(new GroupChangedEvent(g.getName(), "group"));
        }
        // The whole id array is published, including any entries that failed to parse.
        EventBusHelper.sendEvent(new JsonArrayHolder(uniqueIds));
        NoticeManager.getInstance().dispatchIMGroupMessageNotify(g, sendUser, false, true);

    }
}
