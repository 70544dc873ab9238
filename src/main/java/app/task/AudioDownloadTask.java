/*
 * Downloads the audio attachment of a chat message in the background when its local file is
 * missing, then saves the updated message. downloadAudio checks the download limit, the local path
 * and the attachment key, and skips any key whose recorded task in the static runningTasks map is
 * still running. doInBackground fetches the file and writes the message through the store that
 * matches its chat type, and onPostExecute removes the key so a later call can start again.
 */
package app.task;

import app.im.StringResourceIds;
import app.event.ToastEvent;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UnstableChatManager;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.StringUtils;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

public class AudioDownloadTask extends AsyncTask<Void, Integer, Void> {

    private static final String LOG_TAG = "g";

    /**
     * Maps an attachment key to the last task started for it; an entry whose task is no longer
     * RUNNING is simply replaced.
     */
    private static Map runningTasks = new HashMap();

    private ChatMessage message;
    private Attachment att;

    private AudioDownloadTask() {
    }

    public static void downloadAudio(ChatMessage cm) {
        // The limit check comes first, so the toast is shown even for a null message.
        if (AppConfigManager.getInstance().needLimitDownload()) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(
                    StringResourceIds.limit_download_hint));
            return;
        }
        if (cm == null) {
            return;
        }
        Attachment att = cm.getAttachment();
        if (att == null) return;
        String fileKey = att.getKey();
        String fileLoc = att.getSrcUri();
        // only download when the local file is missing and a remote key exists
        if (StringUtils.isEmptyString(fileLoc) || !FileUtil.isFileExist(fileLoc)) {
            if (!StringUtils.isEmptyString(fileKey)) {
                Log.d(LOG_TAG, "downloadAudio: begin download audio...");
                // Example: two taps on a voice message with key k1; the second finds k1's task
                // RUNNING and only logs a warning.
                AudioDownloadTask task = (AudioDownloadTask) runningTasks.get(fileKey);
                if (task != null && task.getStatus().equals(Status.RUNNING)) {
                    Log.w(LOG_TAG, "downloadAudio: task was running : " + fileKey);
                } else {
                    task = new AudioDownloadTask();
                    task.setMessage(cm);
                    task.execute();
                    runningTasks.put(fileKey, task);
                    Log.i(LOG_TAG, "downloadAudio: new task : " + fileKey);
                }
            }
        }
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    @Override
    protected Void doInBackground(Void... objects) {
        Thread.currentThread().setName("audio-download-task");
        // Kept so onPostExecute can read the key and clear the map entry.
        att = message.getAttachment();
        FileUtil.downloadAudioAttachment(message);
        // Chat type "unstable" is saved by the unstable-chat manager; every other type goes
        // through MessageManager.
        if ("unstable".equals(message.getChatType())){
            UnstableChatManager.getIntance().updateUnStableIMMessage(message);
        } else {
            MessageManager.getInstance().updateIMMessage(message);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.d(LOG_TAG, String.format("onPostExecute: task completed: key=%s", att.getKey()));
        runningTasks.remove(att.getKey());
    }
}
