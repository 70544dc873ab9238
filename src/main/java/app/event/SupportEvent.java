/*
 * Immutable carrier of one flag fixed at construction; true means burn-after-reading is supported.
 */
package app.event;

/**
 * Whether burn-after-reading is supported changed.
 */
public class SupportEvent {
    private final boolean support;

    public SupportEvent(boolean support) {
        this.support = support;
    }

    public boolean getSupport() {
        return support;
    }
}
