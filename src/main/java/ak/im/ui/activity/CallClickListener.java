package ak.im.ui.activity;

import app.ui.callback.MessageClickListener;

import android.Manifest;
import android.app.Activity;
import android.view.View;

/**
 * A tap on a call record in the chat calls the chat partner back with a voice call, once the
 * microphone permission is granted.
 */
class CallClickListener extends MessageClickListener {
    final BaseChatActivity chatActivity;
    final Activity activity;

    CallClickListener(BaseChatActivity chatActivity, Activity activity) {
        super(activity);
        this.chatActivity = chatActivity;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (isIgnoreClick()) {
            return;
        }
        chatActivity.getIBaseActivity().requestPermission(Manifest.permission.RECORD_AUDIO)
                .subscribe(new BaseChatActivity$RecordAudioPermissionObserver(chatActivity, activity, chatActivity.getWith()));
    }
}
