package im.utils;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Stanza;

/**
 * A stanza waiting for its receipt, with the number of times it may still be sent again.
 */
public class PacketBase {

    private final int maxCount;
    private final Stanza packet;
    private int sentCount;

    public PacketBase(int maxCount, Stanza packet) {
        this.maxCount = maxCount;
        this.packet = packet;
    }

    public Stanza getPacket() {
        return packet;
    }

    /** True once the stanza has been sent again maxCount times. */
    public synchronized boolean isCountEnough() {
        return sentCount >= maxCount;
    }

    /** Sends the stanza again and counts it; a failed send is logged and still counts. */
    public void sendStanza(XMPPConnection connection) {
        synchronized (this) {
            sentCount++;
        }
        try {
            connection.sendStanza(packet);
        } catch (SmackException.NotConnectedException e) {
            Log.w("PacketBase", "resend failed:" + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
