/*
 * Asks the server to change the owner of a group chat room with a set IQ, and reports whether the
 * reply said success. The request child is a plain JSON object holding the room JID under mucroom
 * and the new owner JID under owner; it is not Base64 protobuf. The nested provider builds a bare
 * instance and passes each text node to parseResults, which keeps the text and sets the success
 * flag.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MucRoomOwnerChangeIQ extends BaseAkIQ {
    private String roomKey = "mucroom";
    private String ownerKey = "owner";
    private String roomJid;
    private String ownerJid;
    private String result;
    private String successValue = "success";
    private boolean success;
    /**
     * This flag is package-private and false for bare instances. Those instances write an empty
     * child with no req element.
     */
    boolean isRequest;

    public MucRoomOwnerChangeIQ(String roomJid, String ownerJid) {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroomownerchange");
        this.roomJid = roomJid;
        isRequest = true;
        this.ownerJid = ownerJid;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest) {
            JSONObject object = new JSONObject();
            try {
                object.put(roomKey, roomJid);
                object.put(ownerKey, ownerJid);
            } catch(JSONException e) {
                e.printStackTrace();
            }
            // The JSON text goes into the element as is; for example, an object with mucroom r@d
            // and owner u@d.
            xml.optElement("req", object.toString());
        }

        return xml;
    }

    public String getmResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            result = parser.getText();
            // The match is exact and case-sensitive. Any other text leaves success false, and a
            // later text node never clears the flag once it is set.
            if(successValue.equals(result)) {
                success = true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public MucRoomOwnerChangeIQ() {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroomownerchange");
    }

    public static class MucRoomOwnerChangeProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucRoomOwnerChangeIQ iq = new MucRoomOwnerChangeIQ();
            boolean done = false;
            while(!done) {
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("mucroom")) {
                    done = true;
                }
            }
            return iq;
        }
    }

}
