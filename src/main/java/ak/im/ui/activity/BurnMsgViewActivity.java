package ak.im.ui.activity;

import ak.im.LayoutRes2;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import app.event.BurnMessageEvent;
import app.im.AppConstants;
import app.im.ResourceIds;
import im.sdk.manager.MessageManager;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/**
 * Shows one burn-after-read message that is not an image or video: its text, its audio (played
 * once), or its file (opened on tap). The message comes through the temporary store under
 * "message.im.key". A received message ("left") is burned when the screen closes.
 */
public class BurnMsgViewActivity extends SwipeBackActivity {
    private ChatMessage message;
    private boolean received;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_burn_layout);
        message = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
        if (message == null) {
            finish();
            return;
        }
        received = "left".equals(getIntent().getStringExtra("burn_message_left_or_right_tag"));
        findViewById(ResourceIds.tv_title_back).setOnClickListener(v -> finish());
        TextView content = findViewById(ResourceIds.tv_content);
        Attachment attachment = message.getAttachment();
        if ("text".equals(message.getType()) || attachment == null) {
            content.setText(message.getContent());
        } else if ("audio".equals(message.getType())) {
            content.setText(attachment.getFilename());
            playAudio(attachment.getSrcUri());
        } else {
            content.setText(attachment.getFilename());
            content.setOnClickListener(v -> AkeyChatUtils.openFileUnfied(this, attachment.getSrcUri(), message));
        }
    }

    private void playAudio(String path) {
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | IllegalStateException e) {
            getIBaseActivity().showToast(e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing() && received && message != null) {
            burnReadMessage(this, message);
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Burns a read burn-after-read message: hides it, tells the sender it was destroyed, lets the
     * chat drop it and deletes its files. A message already hidden is left alone.
     */
    static void burnReadMessage(Context context, ChatMessage message) {
        if (!"burn_after_read".equals(message.getDestroy()) || "hide".equals(message.getStatus())) {
            return;
        }
        message.setStatus("hide");
        Intent intent = new Intent(AppConstants.receiptsDestroyedAction);
        intent.putExtra("immessage.receipts.key.message", message);
        context.sendBroadcast(intent);
        MessageManager.getInstance().hideBurMessageById(message);
        EventBusHelper.sendEvent(new BurnMessageEvent(message));
        Attachment attachment = message.getAttachment();
        if (attachment != null) {
            for (String path : new String[]{attachment.getSrcUri(), attachment.getThumbUri()}) {
                if (path != null) {
                    new File(path).delete();
                }
            }
        }
    }
}
