package protocol;

/**
 * The 8-byte header of an L1 package of the Bluetooth key protocol:
 * magic 0xAB | flags (error bit 0x20, ack bit 0x10, version in the low 4 bits) |
 * payload length (2 bytes) | CRC-16 of the payload (2 bytes) | sequence id (2 bytes).
 * Numbers are big-endian.
 */
public class L1Header {
    public static final int LENGTH = 8;
    static final byte MAGIC = (byte) 0xAB;
    static final int FLAG_ERR = 0x20;
    static final int FLAG_ACK = 0x10;
    static final int VERSION = 0x00;

    private int flags = VERSION;
    private byte[] payloadLength = new byte[2];
    private byte[] crc = new byte[2];
    private byte[] sequenceId = new byte[2];

    /** True when data starts with a complete header carrying the protocol's magic byte. */
    public static boolean ValidationL1Header(byte[] data) {
        return data != null && data.length >= LENGTH && data[0] == MAGIC;
    }

    public static L1Header parseL1Header(byte[] data) {
        L1Header header = new L1Header();
        header.flags = data[1] & 0xFF;
        header.payloadLength = new byte[]{data[2], data[3]};
        header.crc = new byte[]{data[4], data[5]};
        header.sequenceId = new byte[]{data[6], data[7]};
        return header;
    }

    public byte[] getPayloadLength() {
        return payloadLength;
    }

    public byte[] getSequenceId() {
        return sequenceId;
    }

    void setSequenceId(byte[] sequenceId) {
        this.sequenceId = sequenceId;
    }

    boolean isAck() {
        return (flags & FLAG_ACK) != 0;
    }

    boolean isErr() {
        return (flags & FLAG_ERR) != 0;
    }

    void setFlag(int flag) {
        flags |= flag;
    }

    int getCrc() {
        return ((crc[0] & 0xFF) << 8) | (crc[1] & 0xFF);
    }

    /** Sets the length and CRC fields for this payload. */
    void describe(byte[] payload) {
        int length = payload == null ? 0 : payload.length;
        payloadLength = new byte[]{(byte) (length >> 8), (byte) length};
        int sum = crc16(payload);
        crc = new byte[]{(byte) (sum >> 8), (byte) sum};
    }

    public byte[] toByteArray() {
        return new byte[]{MAGIC, (byte) flags, payloadLength[0], payloadLength[1], crc[0], crc[1],
                sequenceId[0], sequenceId[1]};
    }

    /** CRC-16/CCITT-FALSE (polynomial 0x1021, start value 0xFFFF) of the payload. */
    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        if (data != null) {
            for (byte b : data) {
                crc ^= (b & 0xFF) << 8;
                for (int i = 0; i < 8; i++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
                crc &= 0xFFFF;
            }
        }
        return crc;
    }
}
