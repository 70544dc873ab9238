package app.event;

import ak.im.module.User;

/**
 * Asks to save the user's public info; type names the field that changed.
 */
public class UserUpdateEvent {
    public final User user;
    public final int type;

    public UserUpdateEvent(User user, int type) {
        this.user = user;
        this.type = type;
    }
}
