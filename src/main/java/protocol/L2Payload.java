package protocol;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The payload of an L2 package: key packages one after the other, each key at most once.
 */
public class L2Payload {
    private final List<KeyPackage> keyPackages = new ArrayList<>();

    /** Reads the key packages; throws when an entry runs past the end of the data. */
    public static L2Payload parseL2Payload(byte[] data) {
        L2Payload payload = new L2Payload();
        int i = 0;
        while (data != null && i < data.length) {
            if (i + 3 > data.length) {
                throw new IllegalArgumentException("truncated key package header");
            }
            byte key = data[i];
            int length = ((data[i + 1] & 0x01) << 8) | (data[i + 2] & 0xFF);
            if (i + 3 + length > data.length) {
                throw new IllegalArgumentException("truncated key package value");
            }
            payload.keyPackages.add(new KeyPackage(key, Arrays.copyOfRange(data, i + 3, i + 3 + length)));
            i += 3 + length;
        }
        return payload;
    }

    /** The key package with this key, or null. */
    public KeyPackage getKeyPackage(byte key) {
        for (KeyPackage keyPackage : keyPackages) {
            if (keyPackage.getKey() == key) {
                return keyPackage;
            }
        }
        return null;
    }

    /** Adds the key package, replacing one with the same key. */
    public void addKeyPackage(KeyPackage keyPackage) {
        KeyPackage existing = getKeyPackage(keyPackage.getKey());
        if (existing != null) {
            keyPackages.remove(existing);
        }
        keyPackages.add(keyPackage);
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (KeyPackage keyPackage : keyPackages) {
            byte[] bytes = keyPackage.toByteArray();
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }
}
