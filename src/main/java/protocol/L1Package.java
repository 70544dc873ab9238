package protocol;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An L1 package of the Bluetooth key protocol: the L1 header and the payload (an L2 package, or
 * nothing for ack and error packages). Packages the app starts get rising sequence ids; an ack
 * or error package repeats the sequence id of the package it answers.
 */
public class L1Package {
    /** Longest payload one L1 package can carry (the length field has 16 bits, sign kept free). */
    public static final int MAX_PAYLOAD = 0x7FFF;
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private L1Header header = new L1Header();
    private byte[] payload = new byte[0];

    public static L1Package createPackage() {
        return new L1Package();
    }

    /** A new package carrying the L2 package, with the next sequence id. */
    public static L1Package createPackage(L2Package l2Package) {
        L1Package p = new L1Package();
        p.header.setSequenceId(nextSequenceId());
        p.setPayload(l2Package.toByteArray());
        return p;
    }

    /** A new ping package: an L2 ping with nothing in it. */
    public static L1Package createPingPackage() {
        return createPackage(new L2Package(L2Header.COMMAND_PING_OR_NOTIFY, new byte[0]));
    }

    public static L1Package createAckPackage(byte[] sequenceId) {
        return answer(sequenceId, L1Header.FLAG_ACK);
    }

    public static L1Package createErrPackage(byte[] sequenceId) {
        return answer(sequenceId, L1Header.FLAG_ERR | L1Header.FLAG_ACK);
    }

    private static L1Package answer(byte[] sequenceId, int flag) {
        L1Package p = new L1Package();
        p.header.setFlag(flag);
        p.header.setSequenceId(Arrays.copyOf(sequenceId, 2));
        p.setPayload(new byte[0]);
        return p;
    }

    private static byte[] nextSequenceId() {
        int id = SEQUENCE.updateAndGet(v -> v >= 0x7FFF ? 1 : v + 1);
        return new byte[]{(byte) (id >> 8), (byte) id};
    }

    public static boolean isL1AckPackage(L1Package p) {
        return p != null && p.header.isAck() && !p.header.isErr();
    }

    public static boolean isL1ErrPackage(L1Package p) {
        return p != null && p.header.isErr();
    }

    public static boolean isL1PackageSequenceIdSame(L1Package a, L1Package b) {
        return a != null && b != null && Arrays.equals(a.header.getSequenceId(), b.header.getSequenceId());
    }

    /** True when the payload has the length and CRC the header announces. */
    public static boolean validationL1Package(L1Package p) {
        if (p == null || p.header == null || p.payload == null) {
            return false;
        }
        byte[] length = p.header.getPayloadLength();
        int announced = ((length[0] & 0xFF) << 8) | (length[1] & 0xFF);
        return announced == p.payload.length && p.header.getCrc() == L1Header.crc16(p.payload);
    }

    /** True when the L2 package fits into one L1 package. */
    public static boolean checkPayloadLength(L2Package l2Package) {
        return l2Package != null && l2Package.toByteArray().length <= MAX_PAYLOAD;
    }

    public L1Header getHeader() {
        return header;
    }

    /** Takes the header as received; validationL1Package checks its length and CRC. */
    public void setHeader(L1Header header) {
        this.header = header;
    }

    public byte[] getPayload() {
        return payload;
    }

    /**
     * Sets the payload. The header keeps the length and CRC it was received with, so a received
     * package can still be checked; toByteArray writes them for the current payload.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload == null ? new byte[0] : payload;
    }

    public byte[] toByteArray() {
        header.describe(payload);
        byte[] head = header.toByteArray();
        byte[] all = Arrays.copyOf(head, head.length + payload.length);
        System.arraycopy(payload, 0, all, head.length, payload.length);
        return all;
    }
}
