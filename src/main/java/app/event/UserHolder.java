/*
 * Wraps one User; the no-argument constructor leaves it null.
 */
package app.event;

import ak.im.module.User;

public class UserHolder {
    public User user;

    public UserHolder(User user){
        this.user = user;
    }

    public UserHolder(){}
}
