/*
 * Builds and parses a mucroom copy IQ. The public constructor keeps a room name and type, and
 * getIQChildElementBuilder sends them as a JSON req element. For replies, the nested provider
 * makes a bare instance through the private constructor and feeds each TEXT event to parseResults
 * until the closing mucroom tag. parseResults Base64-decodes the text into an OpBaseResult, which
 * getmResponse returns. An instance writes req only when roomName is set; otherwise it echoes the
 * stored result text.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CopyGroupIQ extends BaseAkIQ {

    private final String logTag;
    private final String roomName;
    private final String roomType;
    private Akeychat.OpBaseResult response;
    private String resultText;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening child tag so the elements below sit inside it; nothing more is
        // written if both roomName and resultText are null.
        xml.append(">");
        if (roomName != null) {
            JSONObject data = new JSONObject();
            // On a JSONException the req element is still written, with whatever keys were put
            // before the failure.
            try {
                data.put("roomname", roomName);
                data.put("type", roomType);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(logTag,"illegal group params,copy group failed.");
            }
            xml.optElement("req", data.toString());
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.OpBaseResult getmResponse() {
        return this.response;
    }

    /**
     * The raw text is stored before decoding, so it can be echoed as the result element even when
     * decoding or protobuf parsing fails; on failure response keeps its previous value and only a
     * warning is logged.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            this.resultText = parser.getText();
            response = Akeychat.OpBaseResult.parseFrom(Base64Codec.decode(resultText));
        } catch (Exception e) {
            Log.w(logTag,"encounter excp in parse results" + e.getMessage());
        }
    }

    public static class CopyGroupIQProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser p, int initialDepth) throws Exception {
            CopyGroupIQ copyGroupIQ = new CopyGroupIQ();
            Log.i("CopuGroupExtension","start parse iq result in CopuGroupExtension");
            boolean done = false;
            // resultText is overwritten on every TEXT event, so it ends up holding the last text
            // node seen before the closing mucroom tag.
            while(!done) {
                int eventType = p.next();
                if(eventType == XmlPullParser.TEXT) {
                    copyGroupIQ.parseResults(p);
                } else if(eventType == XmlPullParser.END_TAG && p.getName().equals("mucroom")) {
                    done = true;
                }
            }
            Log.i("CopuGroupExtension","end parse iq result in copy group ext:" + copyGroupIQ.getChildElementXML());
            return copyGroupIQ;
        }
    }

    /**
     * Called only by the provider; roomName stays null, so the builder echoes resultText instead
     * of writing a request.
     */
    private CopyGroupIQ() {
        super("mucroom","http://akey.im/protocol/xmpp/iq/mucroom#copy");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        roomName = null;
        roomType = null;
        logTag = this.getClass().getSimpleName();
    }

    public CopyGroupIQ(String roomName, String type) {
        super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#copy");
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.roomName = roomName;
        this.roomType = type;
        logTag = this.getClass().getSimpleName();
    }
}
