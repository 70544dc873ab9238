package im.utils;

import org.jivesoftware.smack.packet.Stanza;

/**
 * A presence waiting for its receipt.
 */
public class PresencePacket extends PacketBase {
    public PresencePacket(int maxCount, Stanza presence) {
        super(maxCount, presence);
    }
}
