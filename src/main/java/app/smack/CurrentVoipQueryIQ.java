/*
 * Builds a get IQ that asks for the current VoIP user session and parses the reply payload into a
 * protobuf response. Outgoing, the child element is empty. Incoming, the provider feeds each text
 * node to parseResults, which decodes it and hands it to IqResponseParamHelper before it is read
 * through getmDelSessionResult.
 */
package app.smack;

import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CurrentVoipQueryIQ extends BaseAkIQ {

    private final String logTag= "QuaryCurrentVoipIQ";
    private Akeychat.VoipUserSessionQueryResponse response;

    public CurrentVoipQueryIQ() {
        // Sender and recipient come from UserManager.getIQFromTo(), and the provider's instances
        // also go through this constructor.
        super("voipusersessionquery", "http://akey.im/protocol/xmpp/iq/voipusersessionquery", UserManager.getIQFromTo());
        this.setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Only closes the child's opening tag, because the query carries no payload.
        xml.append(">");
        return xml;
    }

    /**
     * Null until a reply text has been parsed successfully.
     */
    public Akeychat.VoipUserSessionQueryResponse getmDelSessionResult() {
        return response;
    }


    protected void parseResults(XmlPullParser parser) {
        try {
            String text = parser.getText();
            response = Akeychat.VoipUserSessionQueryResponse.parseFrom(Base64Codec.decode(text));
            // The result field and the whole response go through the helper, and its return value,
            // cast back, replaces response.
            response = (Akeychat.VoipUserSessionQueryResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            Log.i(logTag, "parse result text:"+text);
        } catch (Exception e) {
            Log.w(logTag,"encounter excp in parse results" + e.getMessage());
        }
    }


    public static class CurrentVoipQueryProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CurrentVoipQueryIQ userIq = new CurrentVoipQueryIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    userIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("voipusersessionquery")) {
                    done = true;
                }
            }

            return userIq;
        }
    }
}
