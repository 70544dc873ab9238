/*
 * Keeps an in-memory record of outgoing file messages that still wait for an upload token or for
 * their XMPP send, keyed by message unique id, so they can be retried when the client comes back
 * online. Callers mark a stage as the file moves along and remove the record once it is sent.
 * onStartOnline walks a snapshot of the records and either re-dispatches each one through
 * MessageManager's sender or marks the message as failed. Each record has a 120-second window from
 * its first tracking and at most three retries, and AppConfigManager's file XMPP recovery switch
 * gates tracking and retries.
 */
package app.callback;

import ak.application.AKApplication;
import ak.im.module.ChatMessage;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.utils.Log;
import app.event.ChatMessageChangeEvent;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;

public final class PendingFileXmppSendManager {
    private static final String LOGTAG = "PendingFileXmppSendManager";
    /**
     * 120 seconds, measured from a task's first tracking, not from its latest retry.
     */
    private static final long TIMEOUT_MS = 120 * 1000L;
    private static final int MAX_RETRY = 3;
    private static final PendingFileXmppSendManager instance = new PendingFileXmppSendManager();
    /**
     * A concurrent map lets marks and removals from other threads run alongside the onStartOnline
     * scan, which iterates over a copied list.
     */
    private final ConcurrentHashMap<String, PendingFileTask> pendingTasks = new ConcurrentHashMap<>();

    private PendingFileXmppSendManager() {
    }

    public static PendingFileXmppSendManager getInstance() {
        return instance;
    }

    public void markWaitingUploadToken(ChatMessage chatMessage) {
        trackPendingTask(chatMessage, "waiting_upload_token");
    }

    public void markWaitingXmppSend(ChatMessage chatMessage) {
        trackPendingTask(chatMessage, "waiting_xmpp_send");
    }

    public void remove(String uniqueId) {
        if (TextUtils.isEmpty(uniqueId)) {
            return;
        }
        PendingFileTask task = pendingTasks.remove(uniqueId);
        if (task != null) {
            Log.i(LOGTAG, "remove pending task, uniqueId=" + uniqueId + ", stage=" + task.stage);
        }
    }

    public void onStartOnline() {
        // With recovery disabled, leftover records are discarded rather than retried.
        if (!AppConfigManager.getInstance().isEnableFileXmppRecover()) {
            pendingTasks.clear();
            return;
        }
        if (pendingTasks.isEmpty()) {
            return;
        }
        ArrayList<PendingFileTask> taskList = new ArrayList<>(pendingTasks.values());
        for (PendingFileTask task : taskList) {
            resendPendingTask(task);
        }
    }

    private void trackPendingTask(ChatMessage chatMessage, String stage) {
        if (!AppConfigManager.getInstance().isEnableFileXmppRecover()) {
            return;
        }
        if (chatMessage == null || TextUtils.isEmpty(chatMessage.getUniqueId()) || TextUtils.isEmpty(stage)) {
            return;
        }
        long now = System.currentTimeMillis();
        // Re-marking an existing id keeps its start time and retry count and changes only stage
        // and last time, so moving from waiting_upload_token to waiting_xmpp_send does not restart
        // the timeout.
        PendingFileTask oldTask = pendingTasks.get(chatMessage.getUniqueId());
        PendingFileTask newTask = new PendingFileTask(
                chatMessage.getUniqueId(),
                stage,
                oldTask == null ? now : oldTask.startTime,
                now,
                oldTask == null ? 0 : oldTask.retryCount);
        pendingTasks.put(chatMessage.getUniqueId(), newTask);
        Log.i(LOGTAG, "track pending file task, uniqueId=" + chatMessage.getUniqueId() + ", stage=" + stage + ", retryCount=" + newTask.retryCount);
    }

    private void resendPendingTask(PendingFileTask pendingTask) {
        if (pendingTask == null || TextUtils.isEmpty(pendingTask.uniqueId)) {
            return;
        }
        ChatMessage chatMessage = MessageManager.getInstance().getOneMessageByUniqueId(pendingTask.uniqueId);
        // A message no longer in storage has nothing to retry, so its record is simply dropped.
        if (chatMessage == null) {
            remove(pendingTask.uniqueId);
            return;
        }
        // While AKApplication.envFlag is true, the task is kept as is, neither retried nor failed.
        if (AKApplication.envFlag) {
            return;
        }
        // Expiry is checked before any resend: a task first tracked 130 s ago, or one with
        // retryCount 3, is failed with "retry_expired".
        if (pendingTask.isTimedOut() || pendingTask.retryCount >= MAX_RETRY) {
            failPendingTask(pendingTask, chatMessage, "retry_expired");
            return;
        }
        // Messages already marked success or on_destroy need no resend and fall through to removal
        // at the end.
        if (!"success".equals(chatMessage.getStatus()) && !"on_destroy".equals(chatMessage.getStatus())) {
            PendingFileTask nextTask = pendingTask.nextRetry();
            // The bumped count is stored before dispatch; e.g. retryCount 2 becomes 3, so the next
            // online pass expires the task.
            pendingTasks.put(pendingTask.uniqueId, nextTask);
            chatMessage.setStatus("inprogress");
            MessageManager.getInstance().updateIMMessage(chatMessage);
            Handler handler = MessageManager.getInstance().handleFileMsgBeforeSend(chatMessage);
            // With no handler built, the task is failed at once under the bumped count, unless it
            // still waits for the XMPP send within its time and retry limits; that one stays
            // tracked for the next online start.
            if (handler == null) {
                if ("waiting_xmpp_send".equals(nextTask.stage) && !nextTask.isTimedOut() && nextTask.retryCount < MAX_RETRY) {
                    return;
                }
                failPendingTask(nextTask, chatMessage, "handler_null");
                return;
            }
            Log.i(LOGTAG, "dispatch pending file task, uniqueId=" + pendingTask.uniqueId + ", stage=" + pendingTask.stage + ", retryCount=" + nextTask.retryCount);
            MessageManager.addHandlerIntoSender(handler);
            return;
        }
        remove(pendingTask.uniqueId);
    }

    /**
     * Only outgoing messages still shown as inprogress may be failed, so a message that completed
     * meanwhile, or an incoming one, keeps its status.
     */
    private boolean canMarkFailed(PendingFileTask pendingTask, ChatMessage chatMessage) {
        if (pendingTask == null || chatMessage == null) {
            return false;
        }
        if (!"send_message".equals(chatMessage.getDir())) {
            return false;
        }
        if (!"inprogress".equals(chatMessage.getStatus())) {
            return false;
        }
        // a task waiting for xmpp send is only failed once it has expired
        return !"waiting_xmpp_send".equals(pendingTask.stage)
                || pendingTask.isTimedOut() || pendingTask.retryCount >= MAX_RETRY;
    }

    private void failPendingTask(PendingFileTask pendingTask, ChatMessage chatMessage, String reason) {
        remove(pendingTask.uniqueId);
        if (chatMessage == null) {
            return;
        }
        if (!canMarkFailed(pendingTask, chatMessage)) {
            Log.w(LOGTAG, "skip fail mark for pending task, uniqueId=" + pendingTask.uniqueId + ", stage=" + pendingTask.stage
                    + ", reason=" + reason + ", dir=" + chatMessage.getDir() + ", status=" + chatMessage.getStatus());
            return;
        }
        // The status is stored first and then announced on the EventBus, so listeners reading the
        // message see the error state.
        chatMessage.setStatus("error");
        MessageManager.getInstance().updateIMMessage(chatMessage);
        EventBus.getDefault().post(new ChatMessageChangeEvent(chatMessage, false, false));
        Log.w(LOGTAG, "fail pending file task, uniqueId=" + pendingTask.uniqueId + ", stage=" + pendingTask.stage + ", reason=" + reason);
    }

    private static final class PendingFileTask {
        final String uniqueId;
        final String stage;
        final long startTime;
        final long lastTime;
        final int retryCount;

        private PendingFileTask(String uniqueId, String stage, long startTime, long lastTime, int retryCount) {
            this.uniqueId = uniqueId;
            this.stage = stage;
            this.startTime = startTime;
            this.lastTime = lastTime;
            this.retryCount = retryCount;
        }

        /**
         * Strictly greater: a task exactly 120000 ms old is not yet timed out.
         */
        private boolean isTimedOut() {
            return System.currentTimeMillis() - startTime > TIMEOUT_MS;
        }

        /**
         * Keeps id, stage and start time, so repeated retries never extend the timeout window.
         */
        private PendingFileTask nextRetry() {
            return new PendingFileTask(uniqueId, stage, startTime, System.currentTimeMillis(), retryCount + 1);
        }
    }
}
