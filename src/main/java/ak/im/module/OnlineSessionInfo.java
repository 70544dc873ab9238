package ak.im.module;

import java.util.List;

/**
 * Answer of the query for the account's desktop sessions: how many there are and the sessions.
 */
public class OnlineSessionInfo {

    private long mTotalCount;
    private List<OnlineSession> mOnlineSessions;

    public long getmTotalCount() {
        return mTotalCount;
    }

    public void setmTotalCount(long mTotalCount) {
        this.mTotalCount = mTotalCount;
    }

    public List<OnlineSession> getmOnlineSessions() {
        return mOnlineSessions;
    }

    public void setmOnlineSessions(List<OnlineSession> mOnlineSessions) {
        this.mOnlineSessions = mOnlineSessions;
    }
}
