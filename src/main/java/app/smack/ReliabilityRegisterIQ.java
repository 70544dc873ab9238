/*
 * Sends a set IQ that registers an operation with the server's assurance service as a JSON <req>
 * element. Both constructors address it from the current connection's user to the configured XMPP
 * domain, so they read the connection at creation time. Only the one-argument constructor marks
 * the IQ as a request.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ConnectionManager;
import im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONException;
import org.json.JSONObject;

public class ReliabilityRegisterIQ extends BaseAkIQ {

    private final String logTag= "ReliabilityRegisterExtension";

    boolean isRequest;
    private final String operationKey="operation";
    private String operation="add";


    public ReliabilityRegisterIQ() {
        super("assurance", "http://akey.im/protocol/xmpp/iq/assurance");
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(ConnectionManager.XmppConnectionManager.getInstance().getConnection().getUser());
        this.setType(Type.set);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // Only the one-argument constructor sets isRequest, so other instances write an empty
        // child element.
        if(isRequest){
            JSONObject jObject = new JSONObject();
            try {
                // Example: operation "add" gives <req>{"operation":"add"}</req>.
                jObject.put(operationKey,operation);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(logTag, "illegal group params,create group failed.");
            }
            xml.optElement("req", jObject.toString());
        }

        return xml;
    }


    public ReliabilityRegisterIQ(String operation) {
        super("assurance", "http://akey.im/protocol/xmpp/iq/assurance");
        this.isRequest=true;
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(ConnectionManager.XmppConnectionManager.getInstance().getConnection().getUser());
        this.setType(Type.set);
        this.operation=operation;
    }

}
