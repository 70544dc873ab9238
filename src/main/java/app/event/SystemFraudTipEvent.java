/*
 * Wraps one fraud-tip data object for posting, holding the reference as given and exposing it
 * through one getter.
 */
package app.event;

import ak.im.module.SystemFraudTipData;

/**
 * A fraud warning to show.
 */
public class SystemFraudTipEvent {
    private final SystemFraudTipData data;

    public SystemFraudTipEvent(SystemFraudTipData data) {
        this.data = data;
    }

    public SystemFraudTipData getData() {
        return data;
    }
}
