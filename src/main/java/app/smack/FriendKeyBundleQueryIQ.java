/*
 * Asks the server for a friend's end-to-end key bundle and decodes the reply. The one-argument
 * constructor resolves the user name, which may carry a server id after '#', and
 * getIQChildElementBuilder encodes the name and domain as a Base64 protobuf request. The nested
 * provider uses the no-argument constructor, which clears requestMode. It passes each TEXT event
 * to parseResults and stops at the closing friendkeysbundlequery tag. parseResults decodes the
 * text, runs it through IqResponseParamHelper and leaves the response for getProtoResponse.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;
import im.utils.StringUtils;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.xmlpull.v1.XmlPullParser;

public class FriendKeyBundleQueryIQ extends BaseAkIQ {

    private boolean requestMode = true;
    private Akeychat.FriendE2EKeyBundleQueryResponse response;
    private String resultText;
    String username;
    String domain;

    public FriendKeyBundleQueryIQ(String username) {
        super("friendkeysbundlequery", "http://akey.im/protocol/xmpp/iq/friendkeysbundlequery");
        setType(Type.get);
        // A malformed JID only prints the stack trace; to or from then stays unset and
        // construction goes on.
        try {
            setTo(JidCreate.from(AppConfigManager.getInstance().getServer().getXmppDomain()));
            setFrom(JidCreate.from(UserManager.getInstance().getUserMe().getJID()));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        // When StringUtils reports a splicer, the name is split on '#': for "alice#s1", "alice" is
        // sent and "s1" is looked up as a server id whose domain is sent too. An unknown id leaves
        // the name empty and the domain null, so the request carries an empty user name.
        if (StringUtils.isContainsSplicer(username)) {
            Log.i("QueryUGKeyBundleIQ","# username is " + username);
            String[] usernameDomian = username.split("#");
            Akeychat.ServerSyncResponseV2 server = AppConfigManager.getInstance().getServerById(usernameDomian[1]);
            if (server != null) {
                this.username = usernameDomian[0];
                this.domain = server.getDomain();
            } else {
                this.username = "";
                Log.i("QueryUGKeyBundleIQ","serverById is null");
            }
        } else {
            this.username = username;
        }
        requestMode = true;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // Reply instances echo the stored result text, while request instances build the protobuf
        // below; requestMode lets only one of the two branches run.
        if (!requestMode)
            if (resultText != null)
                xml.optElement("result", resultText);
        if (requestMode) {
            Akeychat.FriendE2EKeyBundleQueryRequest.Builder b = Akeychat.FriendE2EKeyBundleQueryRequest.newBuilder();
            b.setUsername(username);
            // domain is set only for names that carried a known server id, so plain names are sent
            // without one.
            if (!TextUtils.isEmpty(domain)) {
                b.setDomain(domain);
            }
            xml.optElement("req", Base64Codec.encodeBytes(b.build().toByteArray()));
        }
        return xml;
    }

    public Akeychat.FriendE2EKeyBundleQueryResponse getProtoResponse() {
        return this.response;
    }

    /**
     * resultText is kept before decoding so it can be echoed even if parsing fails; the second
     * assignment replaces the decoded response with whatever IqResponseParamHelper returns for its
     * result field.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            this.resultText = parser.getText();
            response = Akeychat.FriendE2EKeyBundleQueryResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.FriendE2EKeyBundleQueryResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("QueryUGKeyBundleIQ","encounter excp in parse results" + e.getMessage());
        }
    }

    public static class FriendKeyBundleQueryIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser p, int initialDepth) throws Exception {
            FriendKeyBundleQueryIQ friendKeyBundleQueryIQ = new FriendKeyBundleQueryIQ();
            boolean done = false;
            while (!done) {
                int eventType = p.next();
                if (eventType == XmlPullParser.TEXT) {
                    friendKeyBundleQueryIQ.parseResults(p);
                } else if (eventType == XmlPullParser.END_TAG &&
                        p.getName().equals("friendkeysbundlequery")) {
                    done = true;
                }
            }
            return friendKeyBundleQueryIQ;
        }
    }

    /**
     * Reply-side constructor for the provider: it sets no to, from or user name, and requestMode
     * false makes the builder emit the result element.
     */
    public FriendKeyBundleQueryIQ() {
        super("friendkeysbundlequery", "http://akey.im/protocol/xmpp/iq/friendkeysbundlequery");
        setType(Type.get);
        requestMode = false;
    }
}
