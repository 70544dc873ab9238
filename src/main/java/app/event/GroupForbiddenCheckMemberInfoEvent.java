package app.event;

import ak.im.module.Group;

/**
 * The ban on viewing member info in the group changed.
 */
public class GroupForbiddenCheckMemberInfoEvent {
    private final Group g;

    public GroupForbiddenCheckMemberInfoEvent(Group g) {
        this.g = g;
    }

    public Group getG() {
        return g;
    }
}
