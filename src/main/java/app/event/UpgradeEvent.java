/*
 * Carries an UpgradeCheckBean from UpgradeManager and an optional message string.
 */
package app.event;

import im.sdk.manager.UpgradeManager;

public class UpgradeEvent {
    public UpgradeManager.UpgradeCheckBean upgradeType;
    public String message;

    /**
     * Leaves message null; the two-argument constructor is the way to attach text.
     */
    public UpgradeEvent(UpgradeManager.UpgradeCheckBean upgradeType){
        this.upgradeType = upgradeType;
    }

    public UpgradeEvent(UpgradeManager.UpgradeCheckBean upgradeType, String message){
        this.upgradeType = upgradeType;
        this.message = message;
    }
}
