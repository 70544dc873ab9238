package im.sdk.manager;

/**
 * App upgrades; {@link UpgradeCheckBean} is the kind of upgrade check an UpgradeEvent reports.
 */
public class UpgradeManager {
    /** The upgrade check an UpgradeEvent belongs to. */
    public static class UpgradeCheckBean {
    }
}
