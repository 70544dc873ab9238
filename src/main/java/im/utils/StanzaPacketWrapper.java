package im.utils;

import org.jivesoftware.smack.packet.Stanza;

/**
 * Passes a count limit and a Smack stanza unchanged to PacketBase.
 */
public class StanzaPacketWrapper extends PacketBase {

    public StanzaPacketWrapper(int maxCount, Stanza stanza) {
        super(maxCount, stanza);
    }
}
