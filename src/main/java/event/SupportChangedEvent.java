/*
 * An immutable event holding one flag, set at construction and read back through getSupport.
 */
package event;

/**
 * Whether DLP is supported changed.
 */
public class SupportChangedEvent {
    private final boolean support;

    public SupportChangedEvent(boolean support) {
        this.support = support;
    }

    public boolean getSupport() {
        return support;
    }
}
