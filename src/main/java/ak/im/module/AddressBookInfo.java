package ak.im.module;

import java.util.List;

/**
 * One page of public users from the server directory and how many there are in all.
 */
public class AddressBookInfo {

    public long mTotalCount;
    public List<User> mUsers;
}
