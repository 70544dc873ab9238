/*
 * Submits a set request for a MUC room together with a reason, and reports whether the server
 * answered success. The request body is a JSON object with mucroomname and reason keys, placed in
 * a req element as plain text rather than Base64 protobuf. The provider creates a bare instance,
 * and parseResults sets success when a text node exactly equals the success literal.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MucRoomSubIq extends BaseAkIQ {

    /**
     * Package-private. It is false in the no-argument constructor, so reply instances write no
     * req.
     */
    boolean sendRequest;
    private boolean success;
    private String roomName;
    private String reason;
    /**
     * These keys name the JSON fields of the request, and successText is the exact reply text that
     * counts as success.
     */
    private String reasonKey = "reason";
    private String roomNameKey = "mucroomname";
    private String successText = "success";

    public MucRoomSubIq(String roomName, String reason) {
        super("mucroom", "http://chat.example/protocol/xmpp/iq/mucroom#sub");
        sendRequest = true;
        this.roomName = roomName;
        this.reason = reason;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public MucRoomSubIq() {
        super("mucroom", "http://chat.example/protocol/xmpp/iq/mucroom#sub");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (sendRequest) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(roomNameKey, roomName);
                jsonObject.put(reasonKey, reason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON text goes into req without Base64 encoding, unlike the protobuf-based
            // requests.
            xml.optElement("req", jsonObject.toString());
        }
        return xml;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            //parse result
            String result = parser.getText();
            // The comparison is exact and untrimmed, so " success" leaves the flag false. success
            // is never reset, so one matching node keeps it true.
            if (successText.equals(result)) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class MucRoomSubProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {

            final MucRoomSubIq iq = new MucRoomSubIq();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    // Every text node is checked in turn until the closing mucroom tag.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName()
                        .equals("mucroom")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
