package app.event;

import ak.im.module.User;

/**
 * Holds the user as passed; the public field can be reassigned later.
 */
public class UserEvent2 {
    public User user;

    public UserEvent2(User user){
        this.user = user;
    }
}
