package app.event;

import ak.im.module.User;

/**
 * A user was added or changed; type 2 asks the notification screens to open a chat with the user.
 */
public class UserEvent {
    public final User user;
    public final int type;

    public UserEvent(User user, int type) {
        this.user = user;
        this.type = type;
    }
}
