package app.callback;

import ak.im.module.ChatMessage;
import im.sdk.manager.DownloadFileManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import im.utils.FileUtil;
import im.utils.Log;

import event.RemoteDestroyEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Deletes local messages with peerJid before beforeTime in pages of 50, then lowers unread counts
 * and tells the UI.
 */
public class RemoteDestroyHandler implements Handler {
    private final int batchSize = 50;
    private final String peerJid;
    private final ArrayList deletedIds;
    private int deletedCount;

    private String remark = "";
    /*both session and msg security*/
    private boolean[] securityFlags = {false, false, false, false};
    private final String logTag = getClass().getName();

    private String beforeTime;

    public RemoteDestroyHandler(String peerJid, String remark, String beforeTime) {
        this.peerJid = peerJid;
        this.deletedIds = new ArrayList();
        this.remark = remark;
        this.beforeTime = beforeTime;
    }

    /**
     * Flags are only ever set to true, so one secure message marks the whole run.
     */
    private void checkSecurity(String uniqueId) {
        if (peerJid == null) {
            return;
        }
        if (SessionManager.getInstance().getAKSession(peerJid) != null) {
            if (SessionManager.getInstance().isCurrentMsgSecurity(peerJid, uniqueId)) {
                //是安全消息
                securityFlags[0] = true;
            }

            if (SessionManager.getInstance().isCurrentMultiMsgSecurity(peerJid, uniqueId)) {
                //是多设备同步消息
                securityFlags[1] = true;
            }
        }
    }

    private void updateUnreadCount(boolean[] securityFlags, int deleteCount) {
        SessionManager.getInstance().updateSessionUnreadCountReduce(peerJid, deleteCount, securityFlags[0]);
    }

    @Override
    public void execute() {
        Log.d(logTag, "Handler execute");
        Log.i(logTag, "receive jid remote destroy");
        ArrayList destoryMsgList = new ArrayList();
        String myJid = UserManager.getInstance().getUserMe().getJID();
        boolean first = true;
        int count = 1;
        //每次一批查，只要本批次拿到的消息数量和批次大小一致，不管有没有删除都再查一批
        while (first || destoryMsgList.size() == batchSize) {
            first = false; //first为true时进入循环
            destoryMsgList.clear();
            // Reset every page and reseeded with peerJid as its first element.
            deletedIds.clear();
            deletedIds.add(peerJid);
            Log.d(logTag, "recv remote destroy,with:" + myJid + ",src:" + peerJid);
            // count is the page number, starting at 1 and advancing once per pass.
            destoryMsgList.addAll(MessageManager.getInstance().getMessageIdListByNameBeforeTime(peerJid, peerJid, count, batchSize, "single",beforeTime));
            if (destoryMsgList.size() != 0) {
                for (String id : (ArrayList<String>) destoryMsgList) {
                    ChatMessage chatMessage = MessageManager.getInstance().getOneMessageByUniqueId(id);
                    if ("file".equals(chatMessage.getType())) {
                        //判断文件是否正在下载中，如果在下载中，停止下载，不停止下载的话后面删除文件的时候会再次新建文件
                        if (DownloadFileManager.getInstance().isDownloading(id)) {
                            //停止下载
                            Log.i(logTag, "stopDownloadingFile");
                            DownloadFileManager.getInstance().stopDownloadingFile(id);
                        } else {
                            //直接删除文件
                            Log.i(logTag, "deleteFile");
                            FileUtil.deleteFile(FileUtil.getUserFilePath() + FileUtil.getFileName(chatMessage.getAttachment().getFilename()));
                        }
                    }

                    int ret = MessageManager.getInstance().delMessageByUniqueId(id);
                    // Only a return of 1 counts as deleted; other results are logged and change no
                    // counters.
                    if (1 == ret) {
                        //删除了远程消息才需要统计删除消息数量用以减未读数
                        deletedIds.add(id);
                        String time = chatMessage.getTimestamp();
                        long sendTime = Long.parseLong(time);
                        long premierTime = SessionManager.getInstance().getPremierTime(peerJid);
                        // Only messages at or after the session premier time count toward the
                        // unread reduction.
                        if (sendTime >= premierTime) {
                            deletedCount++;
                        }
                        checkSecurity(id);
                        Log.d(logTag, "message unique id:" + id + " remote destroy seuccess.");
                    } else {
                        Log.d(logTag, "message unique id:" + id + " remote destroy failed.");
                    }
                }
            } else {
                Log.i(logTag, "destoryMsgList.size() is 0.");
                //如果远程销毁的时候会话并且没有对应的消息表，那么此处需要更新会话的安全状态

                //最新消息是对方发送的，那么才更新会话的安全状态
                if ("recv_message".equals(SessionManager.getInstance().getLastMessage(peerJid).getDir())) {
                    long lastDestroyTime = Long.parseLong(beforeTime);//得到要删除的消息中的最后面的消息的时间戳
                    long premierTime2 = SessionManager.getInstance().getPremierTime(peerJid);//得到当前可见消息中的第一条消息的时间
                    if (lastDestroyTime >= premierTime2) {
                        //所有安全标志都置为true
                        for (int i = 0; i < securityFlags.length; i++) {
                            securityFlags[i] = true;
                        }
                    }
                }
            }
            //准备进入下一轮寻找可删除消息
            count++;
        }
        // Unread is reduced once, after all pages, using flag 0 only.
        updateUnreadCount(securityFlags, deletedCount);
        //发送通知消息到ui显示删除了的信息
        long beforeTimeLong = -1;
        try {
            beforeTimeLong = Long.parseLong(beforeTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        RemoteDestroyEvent event = new RemoteDestroyEvent(peerJid, beforeTimeLong);
        EventBus.getDefault().post(event);
    }
}
