package ak.im.module;

import device.api.CryptoService;

/**
 * A security key the user can bind: software (akey.sw), SD card (akey.tf), Bluetooth (akey.bt),
 * USB (akey.usb) or safety card. It has a type, a serial number, a device path, a state and
 * whether it is the key in use. Its name, which is also the user's binding id, is the type and
 * the serial number joined by "_" (Bluetooth keys add their address).
 * <p>
 * The crypto operations belong to the device; this base has no device and reports every
 * operation as failed. Data is kept in the canonical format, so the format conversions return
 * their input.
 */
public class AKey implements CryptoService {

    /** Cipher block of the keys' RSA-1024 operations, in bytes. */
    private static final int CIPHER_BLOCK_SIZE = 128;

    protected String path;
    protected String type;
    protected String status;
    private String serialNumber;
    private boolean working;

    public AKey() {
    }

    /**
     * The key type in a binding id (the part before the first "_"); null when there is none.
     */
    public static String getTypeByName(String name) {
        if (name == null || !name.contains("_")) {
            return null;
        }
        return name.split("_")[0];
    }

    /**
     * The serial number in a binding id (the part after the first "_"); null when there is none.
     */
    public static String getSNByName(String name) {
        if (name == null) {
            return null;
        }
        String[] parts = name.split("_");
        return parts.length > 1 ? parts[1] : null;
    }

    public String getName() {
        return type + "_" + serialNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public boolean isWorking() {
        return working;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    @Override
    public int getCipherBlkSize() {
        return CIPHER_BLOCK_SIZE;
    }

    @Override
    public boolean binding(int clientId, String deviceId, String base64EncodePublickKey, String pw)
            throws ConnectionDisconnectedException {
        return false;
    }

    @Override
    public boolean setPublicKey(byte[] der) {
        return false;
    }

    @Override
    public boolean startCommand() {
        return false;
    }

    @Override
    public boolean stopCommand() {
        return false;
    }

    @Override
    public byte[] generateIdKey(String deviceId) {
        return null;
    }

    @Override
    public int getDataBlkSize() {
        return 0;
    }

    @Override
    public byte[] challenge(byte[] auth_data_base64) {
        return null;
    }

    @Override
    public byte[] messageEncrypt(byte[] message_base64) {
        return null;
    }

    @Override
    public byte[] messageDecrypt(byte[] message_base64) {
        return null;
    }

    @Override
    public boolean fileDecrypt(String inputPath, String outputPath) {
        return false;
    }

    @Override
    public boolean fileEncrypt(String inputPath, String outputPath) {
        return false;
    }

    @Override
    public byte[] getDeviceSN() {
        return null;
    }

    @Override
    public int getDataMtuSize() {
        return 0;
    }

    @Override
    public boolean storeIdKey(String deviceId, byte[] object) {
        return false;
    }

    @Override
    public byte[] convertDataFormatBeforeDecryption(String inputPath, String encodePath, byte[] data) {
        return data;
    }

    /**
     * Files are already in the canonical format: nothing is converted, which the false result
     * tells the caller.
     */
    @Override
    public boolean convertFileFormatBeforeDecryption(String inputPath, String encodePath, String base64_key,
                                                     String base64_udi) {
        return false;
    }

    @Override
    public byte[] convertDataFormatAfterDecryption(String inputPath, String encodePath, byte[] data) {
        return data;
    }

    @Override
    public boolean convertFileFormatAfterDecryption(String inputPath, String encodePath, String base64_key,
                                                    String base64_udi, long mtime) {
        return false;
    }

    @Override
    public byte[] convertKeyFormat(byte[] key) {
        return key;
    }

    @Override
    public boolean setPrivateKey(byte[] key) {
        return false;
    }

    @Override
    public boolean setId(byte[] id) {
        return false;
    }

    @Override
    public String toString() {
        return "AKey{type=" + type + ", sn=" + serialNumber + ", path=" + path + ", status=" + status + ", working="
                + working + "}";
    }
}
