package ak.im.module;

import java.util.List;

/**
 * One page of file messages from the cloud store and how many there are in all.
 */
public class AttachFileManageInfo {

    private long totalCount;
    private List<ChatMessage> mChatMsgs;

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public List<ChatMessage> getmChatMsgs() {
        return mChatMsgs;
    }

    public void setmChatMsgs(List<ChatMessage> mChatMsgs) {
        this.mChatMsgs = mChatMsgs;
    }
}
