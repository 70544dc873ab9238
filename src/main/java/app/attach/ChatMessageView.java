/*
 * Contract to refresh after a successful send and to open a no-shot preview of a message.
 */
package app.attach;

import ak.im.module.ChatMessage;
import ak.im.ui.activity.IBaseActivity;

public interface ChatMessageView {

    IBaseActivity getIBaseActivity();

    void refreshUIAfterSendSuccess();

    void intentToNoShotPreview(ChatMessage message);
}
