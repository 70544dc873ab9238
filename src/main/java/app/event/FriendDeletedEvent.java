/*
 * Carries the User passed to the constructor in a public field.
 */
package app.event;

import ak.im.module.User;

public class FriendDeletedEvent {
    public User user;

    public FriendDeletedEvent(User user){
        this.user = user;
    }
}
