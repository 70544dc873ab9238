/*
 * Asks the server to link an akeyid to a multi-user chat room with a set IQ whose req element
 * holds a JSON object with mucroomname and akeyid. The provider builds an empty instance and feeds
 * every text node of the reply to parseResults. isSuccess reports whether any of those nodes was
 * exactly the string success.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MucRoomIq extends BaseAkIQ {
    private boolean succeeded;
    private String akeyIdKey = "akeyid";
    private String mucRoomNameKey = "mucroomname";
    private String successValue = "success";
    private String result,roomName,akeyId;
    /**
     * True only for outgoing requests; parsed replies leave it false and so write no req element.
     */
    boolean includeRequest;


    public String getmResult() {
        return this.result;
    }

    public boolean isSuccess() {
        return this.succeeded;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            this.result = parser.getText();
            // succeeded is never reset, so once one text node equals success it stays true; a
            // reply of fail leaves it false.
            if (successValue.equals(this.result)) {
                succeeded = true;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    public MucRoomIq(String name, String akey_id) {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#akeyid");
        this.roomName = name;
        this.akeyId = akey_id;
        includeRequest = true;
        this.setType(IQ.Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (includeRequest) {
            JSONObject json = new JSONObject();
            try {
                json.put(mucRoomNameKey, roomName);
                json.put(akeyIdKey, akeyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            xml.optElement("req", json.toString());
        }
        return xml;
    }


    public static class MucRoomIqProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int depth) throws Exception {
            // No-argument constructor: no type or address is set, and includeRequest stays false.
            MucRoomIq iq = new MucRoomIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("mucroom")) {
                        done = true;
                    }
                }
            }

            return iq;
        }
    }

    public MucRoomIq() {
        super("mucroom","http://akey.im/protocol/xmpp/iq/mucroom#akeyid");
    }
}
