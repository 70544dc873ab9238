/*
 * Keeps the looked-up message and its received flag in fields so that onPause, which runs after
 * onCreate, can decide whether to burn the message, and releases the photo view in onDestroy.
 */
package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import app.binding.ImagePreviewBinding;
import app.event.ToastEvent;
import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.utils.EventBusHelper;
import im.utils.FileUtil;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

/**
 * Shows the image of one message taken from the temporary store ("message.im.key"): the local
 * file when there is one, else the original from the server unless downloads are limited. A tap
 * closes it; a received burn-after-read image ("left") is burned when it closes.
 */
public class ImagePreviewActivity extends SwipeBackActivity {
    private ImagePreviewBinding binding;
    private ChatMessage message;
    private boolean received;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title-less window feature must be requested before super.onCreate and setContentView
        // build the window, or the request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        binding = ImagePreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        message = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
        // An unknown or expired key yields no message, so the activity closes before anything
        // reads it; onPause's null check covers this early exit.
        if (message == null) {
            finish();
            return;
        }
        // Only the exact tag "left" marks the message as received, so a missing extra means it is
        // never burned here.
        received = "left".equals(getIntent().getStringExtra("burn_message_left_or_right_tag"));
        binding.photoView.initData(message, "");
        String path = message.getAttachment() == null ? null : message.getAttachment().getSrcUri();
        // An empty path and a path that fails the check both fall through to the server branches.
        if (!TextUtils.isEmpty(path) && FileUtil.checkPathValid(path)) {
            binding.photoView.displayImageByPath(path, message.getFileSuffix());
        } else if (AppConfigManager.getInstance().needLimitDownload()) {
            // When downloads are limited, only a toast is posted and the photo view stays empty.
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.limit_download_hint));
        } else {
            binding.photoView.loadOriginImage(message);
        }
        binding.photoView.setOnClickListener(v -> finish());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing separates closing from merely leaving the foreground, so moving to another
        // app does not burn the message.
        if (isFinishing() && received && message != null) {
            BurnMsgViewActivity.burnReadMessage(this, message);
        }
    }

    @Override
    protected void onDestroy() {
        if (binding != null) {
            binding.photoView.onDestroy();
        }
        super.onDestroy();
    }
}
