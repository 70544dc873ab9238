package app.event;

import ak.im.module.ChatMessage;

/**
 * An image of a message is ready (thumbnail or full image loaded), so rows showing it are redrawn.
 */
public class ImageMessageInfo {
    private final ChatMessage msg;
    private final boolean refMsg;
    private final boolean thumb;
    private final int[] dimensions;
    private final boolean fromList;

    public ImageMessageInfo(ChatMessage msg, boolean refMsg, boolean thumb, int[] dimensions, boolean fromList) {
        this.msg = msg;
        this.refMsg = refMsg;
        this.thumb = thumb;
        this.dimensions = dimensions;
        this.fromList = fromList;
    }

    public ChatMessage getMsg() {
        return msg;
    }

    public boolean isRefMsg() {
        return refMsg;
    }

    public boolean isThumb() {
        return thumb;
    }

    public int[] getDimensions() {
        return dimensions;
    }

    public boolean isFromList() {
        return fromList;
    }
}
