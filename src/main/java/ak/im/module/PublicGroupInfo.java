package ak.im.module;

import java.util.List;

/**
 * One page of public groups found on the server and how many there are in all.
 */
public class PublicGroupInfo {

    public long mTotalCount;
    public List<Group> mGroups;
}
