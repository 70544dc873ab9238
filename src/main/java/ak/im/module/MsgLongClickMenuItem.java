package ak.im.module;

/**
 * An entry of a message's long-press menu: the operation it starts and its text.
 */
public class MsgLongClickMenuItem {

    private final int mOpType;
    public String content;

    public MsgLongClickMenuItem(int opType, String content) {
        this.mOpType = opType;
        this.content = content;
    }

    public int getmOpType() {
        return mOpType;
    }

    public String getContent() {
        return content;
    }
}
