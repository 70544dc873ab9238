package protocol;

import java.util.Arrays;

/**
 * An L2 package: its header followed by the payload, a sequence of key packages.
 */
public class L2Package {
    private final L2Header header;
    private byte[] payload;

    public L2Package(byte commandId, byte[] payload) {
        this(new L2Header(commandId), payload);
    }

    private L2Package(L2Header header, byte[] payload) {
        this.header = header;
        this.payload = payload == null ? new byte[0] : payload;
    }

    /** Reads an L2 package from the payload of an L1 package; throws when it is too short. */
    public static L2Package parseL2Package(byte[] data) {
        if (data == null || data.length < L2Header.LENGTH) {
            throw new IllegalArgumentException("L2 package shorter than its header");
        }
        return new L2Package(L2Header.parse(data), Arrays.copyOfRange(data, L2Header.LENGTH, data.length));
    }

    public L2Header getHeader() {
        return header;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload == null ? new byte[0] : payload;
    }

    public byte[] toByteArray() {
        byte[] head = header.toByteArray();
        byte[] all = Arrays.copyOf(head, head.length + payload.length);
        System.arraycopy(payload, 0, all, head.length, payload.length);
        return all;
    }
}
