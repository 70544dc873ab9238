/*
 * Decrypts messages that are still stored in raw encrypted form, using each message's key type and
 * the sender's user record. For supported media it then tries to fetch thumbnails or audio, stores
 * the result with a success or error status, and posts a change event per message. One refresh
 * broadcast follows the batch. Nothing is done while the message store is still initialising.
 */
package app.worker;

import app.im.AppContextHolder;
import ak.im.module.ChatMessage;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UnstableChatManager;
import im.sdk.manager.UserManager;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import app.callback.Handler;
import app.event.ChatMessageChangeEvent;

import android.content.Context;

import java.util.List;

/**
 * 消息解密
 */
public class RawEncrMessageDecryptionHandler implements Handler {

    private Context context;

    public RawEncrMessageDecryptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        Log.d("RawEncrMessageDecryptionHandler", "Handler execute");
        if (!MessageManager.getInstance().isInit()) { // if db is initiating, do not get raw encrypted
            // message
            Log.i("RawEncrMessageDecryptionHandler", "DB initing");
            return;
        }

        // Messages with no key type, or whose decryption throws NoWorkingAKey or NoUser, are
        // skipped unchanged and so stay in the raw encrypted set for a later run.
        List<ChatMessage> messages = MessageManager.getInstance().getAllRawEncrMessage();
        for (ChatMessage message : messages) {
            Log.i("RawEncrMessageDecryptionHandler", "decrypt message: " + message);
            if (message.getAKeyType() == null) {
                Log.w("RawEncrMessageDecryptionHandler", "message akeytype is null");
                continue;
            }
            // The sender name is the part of from before "@": "bob@host/res" gives "bob".
            User friend = UserManager.getInstance().getUserInfoByName(message.getFrom().split("@")[0],
                    false, true);
            boolean downloadFailed = false;
            try {
                String content = message.getContent();
                String originText = AKeyManager.getInstance().decryptData(friend, content, message.getAKeyType());

                // A null decryption result keeps the original content in place.
                if (originText != null) {
                    originText = originText.trim();
                } else {
                    originText = message.getContent();
                }
                message.setContent(originText);

                if (message.isSupportedMessage()) {

                    Log.i("RawEncrMessageDecryptionHandler", "recv file handler content " + originText);
                    try {
                        // if receive image, try download thumb image
                        if ("image".equals(message.getType())
                            || "video".equals(message.getType())) {
                            FileUtil.downloadImageThumb(message);
                        } else if ("audio".equals(message.getType())) {
                            FileUtil.downloadAudioAttachment(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed download still lets the message be saved, marked as encrypted,
                        // with status "error".
                        message.setStatus("error");
                        downloadFailed = true;
                    }
                }
            } catch (AKeyManager.NoWorkingAKey e) {
                e.printStackTrace();
                continue;
            } catch (AKeyManager.NoUser e) {
                e.printStackTrace();
                continue;
            }

            message.setSecurity("encryption");

            message.setStatus(downloadFailed ? "error" : "success");
            // Chat types other than single, group and unstable are not persisted, but the change
            // event is still posted.
            if ("single".equals(message.getChatType()) || "group".equals(message.getChatType())) {
                MessageManager.getInstance().updateIMMessage(message);
            } else if ("unstable".equals(message.getChatType())) {
                UnstableChatManager.getIntance().updateUnStableIMMessage(message);
            }
            EventBusHelper.sendEvent(new ChatMessageChangeEvent(message, true, false));
        }
        AppContextHolder.sendRefreshMsgBroadcast();
    }
}
