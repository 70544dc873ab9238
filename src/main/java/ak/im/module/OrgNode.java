/*
 * Holds one node of an organization tree: an id fixed at construction, a parent id starting at
 * "0", a name, a linked User and a priority, each field reached through plain getters and setters.
 */
package ak.im.module;

import annotation.DefaultValue;
import annotation.DisplayName;
import annotation.Identifier;
import annotation.UserRef;

public class OrgNode {
    @Identifier public String mId;
    /**
     * Starts as "0", the same value OrganizationBean keeps in ROOT_ORG_ID, until something assigns
     * another parent.
     */
    @DefaultValue public String mParentId = "0";
    @DisplayName private String mName;
    @UserRef private User mUser;
    private long mPriority;

    public OrgNode(String id){
        mId = id;
    }
    public String getmName() {
        return mName;
    }

    public long getmPriority() {
        return mPriority;
    }

    public User getmUser() {
        return mUser;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public void setmPriority(long mPriority) {
        this.mPriority = mPriority;
    }

    public void setmUser(User mUser) {
        this.mUser = mUser;
    }
}
