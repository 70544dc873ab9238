package ak.im.module;

/**
 * What a Bluetooth key reports about itself: name (system id), serial number, capacity, firmware,
 * software and hardware revisions, and its battery readings (the level shown is their average).
 */
public class BleDeviceInfo {

    private String systemId;
    private String serialNumber;
    private String capacity;
    private String firmwareRevision;
    private String softwareRevision;
    private String hardwareRevision;
    private int batteryLevelSum;
    private int batteryLevelCount;

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    public String getSoftwareRevision() {
        return softwareRevision;
    }

    public String getHardwareRevision() {
        return hardwareRevision;
    }

    /**
     * Average of the battery readings taken so far; 0 with none.
     */
    public float getBatteryLevel() {
        return batteryLevelCount == 0 ? 0f : (float) batteryLevelSum / batteryLevelCount;
    }

    public int getBatteryLevelCount() {
        return batteryLevelCount;
    }

    public void clearBatteryLevel() {
        batteryLevelSum = 0;
        batteryLevelCount = 0;
    }
}
