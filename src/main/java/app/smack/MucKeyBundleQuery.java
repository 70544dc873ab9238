/*
 * Requests a group's end-to-end key bundle. The public constructor builds a get IQ to the server's
 * XMPP domain from the current user's JID, and serializes the group name as a Base64
 * MucroomE2EKeyBundleQueryRequest in req. The nested provider makes a reply instance, through the
 * private constructor, for each incoming mucroomkeysbundlequery IQ. It decodes every text event
 * into a MucroomE2EKeyBundleQueryResponse, which getProtoResponse returns. A reply re-serializes
 * as a result element echoing the raw Base64 text.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Queries a group's end-to-end private key bundle. The request is a Base64
 * MucroomE2EKeyBundleQueryRequest with the group's simple name, the reply a
 * MucroomE2EKeyBundleQueryResponse.
 */
public class MucKeyBundleQuery extends BaseAkIQ {
    private static final String ELEMENT = "mucroomkeysbundlequery";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucroomkeysbundlequery";

    /**
     * Plays the same role as isRequest in the other IQs: it is true only after the public
     * constructor and selects the req branch.
     */
    private boolean requestMode;
    private final String mucroom;
    private String resultText;
    private Akeychat.MucroomE2EKeyBundleQueryResponse response;

    public MucKeyBundleQuery(String mucroom) {
        super(ELEMENT, NAMESPACE);
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.mucroom = mucroom;
        requestMode = true;
    }

    /**
     * Provider-only constructor; requestMode stays false, so the null mucroom is never serialized.
     */
    private MucKeyBundleQuery() {
        super(ELEMENT, NAMESPACE);
        mucroom = null;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (requestMode) {
            Akeychat.MucroomE2EKeyBundleQueryRequest.Builder b = Akeychat.MucroomE2EKeyBundleQueryRequest.newBuilder();
            b.setMucroom(mucroom);
            xml.optElement("req", Base64Codec.encodeBytes(b.build().toByteArray()));
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    /**
     * Returns null until a reply's text decodes without error.
     */
    public Akeychat.MucroomE2EKeyBundleQueryResponse getProtoResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // The raw text is kept before decoding, so it is echoed even when decoding then fails
            // and response keeps its earlier value.
            resultText = parser.getText();
            response = Akeychat.MucroomE2EKeyBundleQueryResponse.parseFrom(Base64Codec.decode(resultText));
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("QueryUGKeyBundleIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class MucKeyBundleQueryProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser p, int initialDepth) throws Exception {
            MucKeyBundleQuery iq = new MucKeyBundleQuery();
            boolean done = false;
            // Loops to the closing mucroomkeysbundlequery tag, re-parsing on each text event. The
            // last text node wins.
            while (!done) {
                int eventType = p.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(p);
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(p.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
