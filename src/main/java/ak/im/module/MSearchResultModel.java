package ak.im.module;

import android.util.SparseArray;

/**
 * A chat message found by a search, or a chat with several of them: the chat type, the message
 * (id, time, sender, burn mode, security) and how many messages of the chat matched. The content
 * array holds the matching texts keyed by which field matched.
 */
public class MSearchResultModel extends SearchResultModel implements Cloneable {

    private SparseArray<String> mContentArray;
    private String mChatType;
    private int mMsgCount;
    private String mTimeStamp;
    private String uniqueId;
    private String mDestroy;
    private String mSecurity;
    private String mSrc;

    public MSearchResultModel(int type, String name, SparseArray<String> contentArray, int count, String displayName) {
        super(type, name, count, displayName);
        this.mContentArray = contentArray == null ? new SparseArray<>() : contentArray;
    }

    /**
     * A copy that can be changed (count, time) without changing this one; the content array is
     * copied too.
     */
    @Override
    public MSearchResultModel clone() {
        try {
            MSearchResultModel m = (MSearchResultModel) super.clone();
            m.mContentArray = mContentArray.clone();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public SparseArray<String> getmContentArray() {
        return mContentArray;
    }

    public String getmChatType() {
        return mChatType;
    }

    public void setmChatType(String mChatType) {
        this.mChatType = mChatType;
    }

    public int getmMsgCount() {
        return mMsgCount;
    }

    public void setmMsgCount(int mMsgCount) {
        this.mMsgCount = mMsgCount;
    }

    public String getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(String mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getmDestroy() {
        return mDestroy;
    }

    public void setmDestroy(String mDestroy) {
        this.mDestroy = mDestroy;
    }

    public String getmSecurity() {
        return mSecurity;
    }

    public void setmSecurity(String mSecurity) {
        this.mSecurity = mSecurity;
    }

    public String getmSrc() {
        return mSrc;
    }

    public void setmSrc(String mSrc) {
        this.mSrc = mSrc;
    }
}
