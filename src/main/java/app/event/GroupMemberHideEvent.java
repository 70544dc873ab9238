package app.event;

import ak.im.module.Group;

/**
 * The setting that hides members of the group changed.
 */
public class GroupMemberHideEvent {
    private final Group g;

    public GroupMemberHideEvent(Group g) {
        this.g = g;
    }

    public Group getG() {
        return g;
    }
}
