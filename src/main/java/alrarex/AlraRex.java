/*
 * Keeps a three-word key state for a byte-oriented cipher. initKeys sets fixed starting words,
 * then runs updateKeys once per password character. decryptByte derives the next keystream byte
 * from keys[2] without changing state, and updateKeys advances all three words by one byte through
 * CRC steps and a multiplier.
 */
package alrarex;

public class AlraRex {

    private static final int[] CRC_TABLE = new int[256];
    private final int[] keys = new int[3];

    static {
        // Builds the reflected CRC-32 table: each entry is its index shifted right eight times,
        // xoring the polynomial whenever the dropped bit was 1.
        int i = 0;
        while (i < 256) {
            int c = i;
            int j = 0;
            while (j < 8) {
                if ((c & 1) == 1) {
                    c = (c >>> 1) ^ 0xedb88320;
                } else {
                    c = c >>> 1;
                }
                j++;
            }
            AlraRex.CRC_TABLE[i] = c;
            i++;
        }
    }

    private int updateCrc(final int crc, final byte b) {
        return AlraRex.CRC_TABLE[(crc ^ b) & 0xff] ^ (crc >>> 8);
    }

    public byte decryptByte() {
        final int temp = keys[2] | 2;
        return (byte) ((temp * (temp ^ 1)) >>> 8);
    }

    public void initKeys(final char[] password) {
        keys[0] = 0x12345678;
        keys[1] = 0x23456789;
        keys[2] = 0x34567890;

        for (int i = 0; i < password.length; i++) {
            // Only the low 8 bits of each char are used, so characters above 0xFF share bytes.
            updateKeys((byte) (password[i] & 0xff));
        }
    }

    public void updateKeys(final byte b) {
        keys[0] = updateCrc(keys[0], b);
        keys[1] += keys[0] & 0xff;
        keys[1] = keys[1] * 134775813 + 1;
        keys[2] = updateCrc(keys[2], (byte) (keys[1] >> 24));
    }

}
