package org.pjsip.pjsua2.app;

import ak.im.module.User;

/**
 * A conference member as listed for sorting: the member's user.
 */
public class SipConferenceMemberState {
    private final User user;

    public SipConferenceMemberState(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
