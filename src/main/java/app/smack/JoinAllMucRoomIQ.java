package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;

import org.jivesoftware.smack.packet.IQ;

/**
 * Asks the server to join the user to all of his groups at once (instead of one MUC presence per
 * room). The set has an empty child element; the server answers with a plain result or an error,
 * so no provider is needed.
 */
public class JoinAllMucRoomIQ extends BaseAkIQ {

    public JoinAllMucRoomIQ() {
        super("joinall", "http://akey.im/protocol/xmpp/iq/mucroom#joinall");
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
