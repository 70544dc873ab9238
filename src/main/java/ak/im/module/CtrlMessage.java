package ak.im.module;

/**
 * Control types of incoming messages.
 */
public class CtrlMessage {

    private CtrlMessage() {
    }

    /**
     * Whether a message of this control type carries a file (image, voice, video or file).
     */
    public static boolean isAttachmentMsg(String ctrlType) {
        return ChatMessage.CHAT_IMAGE.equals(ctrlType) || ChatMessage.CHAT_AUDIO.equals(ctrlType)
                || ChatMessage.CHAT_VIDEO.equals(ctrlType) || ChatMessage.CHAT_FILE.equals(ctrlType);
    }
}
