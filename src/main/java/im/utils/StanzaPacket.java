/*
 * Binds a Smack stanza to an integer code through the PacketBase constructor.
 */
package im.utils;

import org.jivesoftware.smack.packet.Stanza;

public class StanzaPacket extends PacketBase {
    public StanzaPacket(int code, Stanza stanza) {
        super(code, stanza);
    }

}
