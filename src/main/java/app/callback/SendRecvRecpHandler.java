/*
 * Sends a receipt request for one message id to the serverreceipts service of the current XMPP
 * domain. The request goes out as a message stanza carrying a RequestReceiptExtension.
 */
package app.callback;

import ak.im.module.Server;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.utils.Log;
import app.smack.RequestReceiptExtension;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

public class SendRecvRecpHandler implements Handler {

    private final String id;
    private final String tag;
    private String to;

    public SendRecvRecpHandler(String id) {
        tag = "SendRecvRecpHandler";
        this.id = id;
        Server server = AppConfigManager.getInstance().getServer();
        // The address is fixed when the handler is constructed. With no server config, it is just
        // the "serverreceipts." prefix.
        to = server != null ? "serverreceipts" + "." + server.getXmppDomain() : "serverreceipts" + ".";
    }

    @Override
    public void execute() {
        Stanza m = new org.jivesoftware.smack.packet.Message();
        RequestReceiptExtension requestReceiptExtension = new RequestReceiptExtension();
        requestReceiptExtension.setId(id);
        m.addExtension(requestReceiptExtension);
        m.setTo(to);
        Log.i(tag, "send recv recp already:" + m.getStanzaId() + ",or id:" + id);
        try {
            ConnectionManager.Companion companion = ConnectionManager.Companion;
            // When the connection is not effective, the stanza is not sent. Errors during sending
            // are logged and not rethrown.
            if (companion.getInstance().isEffective())
                companion.getInstance().getConnection().sendStanza(m);
        } catch (Exception e) {
            Log.w(tag,"some err happened");
            e.printStackTrace();
        }
    }
}
