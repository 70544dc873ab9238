package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sends a get IQ listing names to the akeysearch subdomain of the configured XMPP domain and
 * collects the reply text into a list of strings. SearchQueryProvider creates an instance with an
 * empty list, logs every parser event, appends each text node inside query through parseResults,
 * and stops at the closing query tag. getUserList then returns the collected strings.
 */
public class SearchQueryIq extends BaseAkIQ {

    private ArrayList userList = new ArrayList();

    boolean requestMode;

    public SearchQueryIq() {
        super("query", "http://akey.im/protocol/xmpp/iq/search");
    }

    public SearchQueryIq(ArrayList<String> list) {
        super("query", "http://akey.im/protocol/xmpp/iq/search");
        setType(Type.get);
        // Addressed to the akeysearch subdomain, not to the bare XMPP domain.
        setTo("akeysearch." + AppConfigManager.getInstance().getServer().getXmppDomain());
        // Stores the caller's list reference itself, so later changes to that list show up here.
        this.userList = list;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (requestMode) {
            for (String user : (ArrayList<String>) userList) {
                xml.optElement("name", user);
            }
        } else {
            // A null list writes nothing; otherwise the list's toString form is written, e.g. [a,
            // b].
            xml.optElement("result", userList != null ? userList.toString() : "nothing");
        }

        return xml;
    }

    protected void parseResults(XmlPullParser parser) {
        // Every text event is appended: text nodes a and b yield [a, b], and whitespace text
        // between tags becomes an entry too.
        userList.add(parser.getText());
    }

    public ArrayList<String> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<String> userList) {
        this.userList = userList;
    }

    public static class SearchQueryProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            SearchQueryIq search = new SearchQueryIq();

            boolean done = false;
            while (!done) {
                int tagStart = parser.next();
                Log.i("xml","event: " + tagStart + ", parser: " + parser.getName() + ", content:" + parser.getText());
                if (tagStart == XmlPullParser.TEXT) {
                    search.parseResults(parser);
                } else if (tagStart == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("query")) {
                        done = true;
                    }
                }
            }
            return search;
        }
    }


}
