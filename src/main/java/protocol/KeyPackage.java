package protocol;

/**
 * One key/value entry of an L2 payload: the key (1 byte), the value length in the low 9 bits of
 * the next 2 bytes, then the value.
 */
public class KeyPackage {
    public static final int MAX_VALUE_LENGTH = 0x1FF;

    private final byte key;
    private final byte[] keyValue;

    public KeyPackage(byte key, byte[] keyValue) {
        if (keyValue != null && keyValue.length > MAX_VALUE_LENGTH) {
            throw new IllegalArgumentException("value longer than " + MAX_VALUE_LENGTH + " bytes");
        }
        this.key = key;
        this.keyValue = keyValue;
    }

    public byte getKey() {
        return key;
    }

    public byte[] getKeyValue() {
        return keyValue;
    }

    public static boolean isKeyPackageValueNull(KeyPackage keyPackage) {
        return keyPackage == null || keyPackage.keyValue == null || keyPackage.keyValue.length == 0;
    }

    byte[] toByteArray() {
        int length = keyValue == null ? 0 : keyValue.length;
        byte[] bytes = new byte[3 + length];
        bytes[0] = key;
        bytes[1] = (byte) ((length >> 8) & 0x01);
        bytes[2] = (byte) length;
        if (length > 0) {
            System.arraycopy(keyValue, 0, bytes, 3, length);
        }
        return bytes;
    }
}
