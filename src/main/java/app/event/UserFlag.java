/*
 * Pairs a User with an enabled flag; pending is not set by the constructor and starts false.
 */
package app.event;

import ak.im.module.User;

public class UserFlag {
    public boolean enabled;
    public User user;

    public boolean pending;
    public UserFlag(boolean enabled, User user) {
        this.enabled = enabled;
        this.user = user;
    }
}
