/*
 * Describes either a user or a group; each constructor fills one id-object pair and leaves the
 * other pair null.
 */
package app.event;

import ak.im.module.Group;
import ak.im.module.User;

public class UserOrGroupEvent {
    public String userId;
    public User user;
    public String groupId;
    public Group group;

    /**
     * The overload is chosen by the second argument's type, User or Group; passing a bare null
     * there is ambiguous and needs a cast.
     */
    public UserOrGroupEvent(String userId,User user){
        this.userId = userId;
        this.user = user;
    }

    public UserOrGroupEvent(String groupId, Group group) {
        this.groupId = groupId;
        this.group = group;
    }
}
