/*
 * Builds a get IQ for the keysbundlequery namespace, addressed from the signed-in user's JID to
 * the server's XMPP domain, and parses the matching reply. The nested provider walks the reply
 * until the closing keysbundlequery tag and hands every text node to parseResults. parseResults
 * Base64-decodes the text into an E2EKeyBundleQueryResponse and passes it through
 * IqResponseParamHelper before storing it for getProtoResponse.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.xmlpull.v1.XmlPullParser;

public class ConnectivityProbe extends BaseAkIQ {
    /**
     * Stays null until a text node decodes and parses without an exception.
     */
    private Akeychat.E2EKeyBundleQueryResponse protoResponse;

    public Akeychat.E2EKeyBundleQueryResponse getProtoResponse() {
        return protoResponse;
    }

    //true if this is a request query
    private boolean requestMode;
    private String responseText;

    public static class E2EKeyBundleQueryIqProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser,int start) throws Exception{
            // Uses the public constructor, so parsed replies also resolve the to and from JIDs
            // through the manager singletons and have requestMode set.
            ConnectivityProbe iq = new ConnectivityProbe();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    // Each text node overwrites responseText, so with several nodes the last one
                    // wins.
                    iq.parseResults(parser);
                }else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("keysbundlequery")) {
                        done = true;
                    }
                }
            }

            return iq;
        }
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // With requestMode true the child element is only the closing '>'; otherwise the raw
        // response text, when present, is echoed as a result element.
        if (!requestMode){
            if (responseText != null) {
                xml.optElement("result",responseText);
            }
        }
        return xml;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            responseText = parser.getText();
            protoResponse = Akeychat.E2EKeyBundleQueryResponse.parseFrom(Base64Codec.decode(responseText));
            protoResponse = (Akeychat.E2EKeyBundleQueryResponse) IqResponseParamHelper.dealIqResponseParam(protoResponse.getResult(),protoResponse);
        }catch (Exception e) {
            e.printStackTrace();
            Log.w("QueryChannelIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public ConnectivityProbe() {
        super("keysbundlequery", "http://akey.im/protocol/xmpp/iq/keysbundlequery");
        this.setType(IQ.Type.get);
        try {
            this.setTo(JidCreate.from(AppConfigManager.getInstance().getServer().getXmppDomain()));
            this.setFrom(JidCreate.from(UserManager.getInstance().getUserMe().getJID()));
        }catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        this.requestMode = true;
    }
}
