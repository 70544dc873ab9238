/*
 * Result listener base that turns uploaded byte counts into whole-percent progress events and
 * skips repeats.
 */
package app.worker;

import ak.im.module.ChatMessage;
import im.utils.EventBusHelper;
import app.callback.SentResultListener;
import app.event.AttachSendProgressEvent;
import app.event.OpResultHolder;

public abstract class ProgressReporter implements SentResultListener {
    int lastPercent = 0;

    @Override
    abstract public void onSentResult(ChatMessage chatMsg, OpResultHolder resultHolder);

    /**
     * The percent is clamped to 0..100. For example, 512 of 2048 bytes gives 25, and a second 25
     * posts nothing. A zero total is ignored, which avoids dividing by zero.
     */
    void reportProgress(long completedSize, long totalSize, ChatMessage message) {
        if (totalSize == 0) {
            return;
        }
        int percent = (int) (completedSize * 100 / totalSize);
        percent = Math.min(100, Math.max(0, percent));
        if (lastPercent == percent) {
            return;
        }
        lastPercent = percent;
        EventBusHelper.sendEvent(new AttachSendProgressEvent(AttachSendProgressEvent.UPLOAD_STATE, percent, message));
    }
}
