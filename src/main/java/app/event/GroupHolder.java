/*
 * Wraps one Group in a public, mutable field set by the constructor.
 */
package app.event;

import ak.im.module.Group;

public class GroupHolder {
    public Group group;
    public GroupHolder(Group group){
        this.group = group;
    }
}
