package protocol;

/**
 * The 2-byte header of an L2 package: the command id, then the version in the high 4 bits of the
 * second byte.
 */
public class L2Header {
    public static final int LENGTH = 2;
    /** Ping sent by either side, or a notification from the key. */
    public static final byte COMMAND_PING_OR_NOTIFY = 0x01;
    /** The key reports an event of its own, such as a pressed button. */
    public static final byte COMMAND_FEEDBACK = 0x02;
    /** Maintenance and test data, such as the key's log. */
    public static final byte COMMAND_MAINTENANCE_OR_TEST = 0x03;
    /** Access authorization between the app and the key. */
    public static final byte COMMAND_ACCESS = 0x04;
    static final int VERSION = 0x00;

    private final byte commandId;
    private final byte versionByte;

    L2Header(byte commandId) {
        this(commandId, (byte) (VERSION << 4));
    }

    private L2Header(byte commandId, byte versionByte) {
        this.commandId = commandId;
        this.versionByte = versionByte;
    }

    static L2Header parse(byte[] data) {
        return new L2Header(data[0], data[1]);
    }

    public byte getCommandId() {
        return commandId;
    }

    public static boolean isPingOrNotifyL2Header(L2Header header) {
        return header != null && header.commandId == COMMAND_PING_OR_NOTIFY;
    }

    public static boolean isFeedbackL2Header(L2Header header) {
        return header != null && header.commandId == COMMAND_FEEDBACK;
    }

    public static boolean isMaintenanceOrTestL2Header(L2Header header) {
        return header != null && header.commandId == COMMAND_MAINTENANCE_OR_TEST;
    }

    byte[] toByteArray() {
        return new byte[]{commandId, versionByte};
    }
}
