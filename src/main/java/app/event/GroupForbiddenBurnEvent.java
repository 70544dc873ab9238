package app.event;

import ak.im.module.Group;

/**
 * The burn-after-reading ban of the group changed.
 */
public class GroupForbiddenBurnEvent {
    private final Group g;

    public GroupForbiddenBurnEvent(Group g) {
        this.g = g;
    }

    public Group getG() {
        return g;
    }
}
