/*
 * Sends a get-type IQ listing user names, addressed from the current user to the app's XMPP
 * domain, and through the same class holds the server's reply once the provider has parsed it.
 * Serialization writes the request when the instance was built by the public constructor, or
 * echoes the raw result text for a parsed reply. getPublicUsers turns the decoded response into
 * User objects, rewriting their JID and name when the reply's sender domain differs from its
 * recipient domain.
 */
package app.smack;

import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Fetches the public profiles of users who are not contacts, by their user names. The request is a
 * Base64 StrangerUserQueryRequest, the reply a StrangerUserQueryResponse whose users become
 * strangers of the replying server's domain.
 */
public class QueryStrangerUserIQ extends BaseAkIQ {
    private static final String ELEMENT = "query_stranger_user";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/query_stranger_user";

    /**
     * Set only by the public constructor; the provider's instance leaves it false and usernames
     * null.
     */
    private boolean isRequest;
    private List<String> usernames;
    private String rawResult;
    private Akeychat.StrangerUserQueryResponse response;

    public QueryStrangerUserIQ(List<String> usernames) {
        super(ELEMENT, NAMESPACE);
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.usernames = usernames;
        isRequest = true;
    }

    private QueryStrangerUserIQ() {
        super(ELEMENT, NAMESPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.StrangerUserQueryRequest.Builder req = Akeychat.StrangerUserQueryRequest.newBuilder();
            // The request is rebuilt from the stored usernames list on every serialization, so
            // changes made to that list after construction are sent.
            req.addAllUsername(usernames);
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()));
        } else if (rawResult != null) {
            xml.optElement("result", rawResult);
        }
        return xml;
    }

    /**
     * The users of the reply. When the reply comes from (or its from was set to) another server's
     * domain, each user's JID gets that domain and its name the "#server id" suffix, as for
     * PublicUserQueryIQ.
     */
    public List<User> getPublicUsers() {
        List<User> users = new ArrayList<>();
        // Without a parsed response (no reply text, or a parse failure) the result is an empty
        // list.
        if (response == null) {
            return users;
        }
        String domain = getFrom() != null ? getFrom().getDomain().toString() : null;
        // otherServer needs both from and to to be set. Example: from domain d2 with to domain d1
        // makes it true; equal domains, or a null to, keep the users as generateAStranger made
        // them.
        boolean otherServer = domain != null && getTo() != null && !domain.equals(getTo().getDomain().toString());
        for (Akeychat.StrangerInfo info : response.getUsersList()) {
            User user = UserManager.getInstance().generateAStranger(info, domain);
            if (user == null) {
                Log.w("QueryStrangerUserIQ", "user is null:" + info);
                continue;
            }
            if (otherServer) {
                // The JID is set before the name gains its suffix, so the JID uses the plain name:
                // a user alice from d2 becomes JID alice@d2 and name alice#id, with id taken from
                // getServerIdByDomain.
                user.setJID(user.getName() + '@' + domain);
                user.setName(user.getName() + '#' + AppConfigManager.getInstance().getServerIdByDomain(domain));
            }
            users.add(user);
        }
        return users;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            rawResult = parser.getText();
            // On failure the exception is logged; response then stays null or keeps its earlier
            // value, while rawResult already holds the new text.
            response = Akeychat.StrangerUserQueryResponse.parseFrom(Base64Codec.decode(rawResult));
            response = (Akeychat.StrangerUserQueryResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("QueryStrangerUserIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class QueryStrangerUserProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            QueryStrangerUserIQ iq = new QueryStrangerUserIQ();
            boolean done = false;
            // Stops at the closing query_stranger_user tag; each text node before it goes to
            // parseResults.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
