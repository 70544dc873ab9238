/*
 * Opens the cipher-destroy waiting screen for one message, passing the destroy time and message id
 * to it as intent extras.
 */
package app.callback;

import app.im.AppContextHolder;
import ak.im.ui.activity.CipherDestroyWaittingActivity;
import im.utils.Log;

import android.content.Context;
import android.content.Intent;

public class CipherDestroyHandler implements Handler {

    private String messageId;
    private String destroyTime;
    private Context context;
    private final String tag;

    public CipherDestroyHandler(String messageId, String destroyTime, Context context) {
        this.messageId = messageId;
        this.destroyTime = destroyTime;
        this.context = context;
        tag = this.getClass().getName();
    }

    @Override
    public void execute() {
        Log.i(tag, "RecvCipherTextDestroyHandler::" + destroyTime);
        try {

            Intent intent = new Intent();
            intent.setClass(context, CipherDestroyWaittingActivity.class);
            // NEW_TASK is needed because the activity is started from the context returned by
            // AppContextHolder, not from an activity. The component itself is resolved with the
            // context given to the constructor.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("hideAll_CipherMessages_time", destroyTime);
            intent.putExtra("message_id", messageId);
            AppContextHolder.get().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(tag, "recv cipher error");
        }
    }
}
