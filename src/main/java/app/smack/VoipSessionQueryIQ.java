/*
 * Queries the server about one VoIP session by id through a get IQ whose addressing is passed to
 * BaseAkIQ as an IqFromTo. The request child holds a Base64 protobuf VoipSessionQueryRequest. The
 * nested provider builds an instance with the bare constructor, which passes null addressing, and
 * decodes each text node through parseResults into a VoipSessionQueryResponse that getmResponse
 * returns.
 */
package app.smack;

import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class VoipSessionQueryIQ extends BaseAkIQ {
    private boolean isRequest;
    private String voipSessionId;
    private Akeychat.VoipSessionQueryResponse response;
    private String resultXml;

    private final String logTag = "VoIPSessionQueryExtension";

    public VoipSessionQueryIQ(String voipSession, IqFromTo iqFromTo) {
        super("voipsessionquery", "http://akey.im/protocol/xmpp/iq/voipsessionquery",iqFromTo);
        isRequest = true;
        this.voipSessionId = voipSession;
        setType(Type.get);
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        // Closes the child element's opening tag that the builder has already started, so the req
        // or result element nests inside it.
        xml.append(">");
        if(isRequest) {
            Akeychat.VoipSessionQueryRequest.Builder builder = Akeychat.VoipSessionQueryRequest.newBuilder();
            builder.setVoipSessionId(voipSessionId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // Reply instances write back the raw text captured in parseResults, not a re-encoded
            // protobuf.
            xml.optElement("result", resultXml);
        }
        return  xml;
    }

    public Akeychat.VoipSessionQueryResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser){
        try {
            // The raw text is kept in resultXml before decoding. The decoded message and its
            // result field then pass through IqResponseParamHelper, whose return value is stored
            // and logged.
            response = Akeychat.VoipSessionQueryResponse.parseFrom(Base64Codec.decode(resultXml = parser.getText()));
            response = (Akeychat.VoipSessionQueryResponse)IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            Log.i(logTag, "we get VoipSessionQueryResponse result:" + response);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public VoipSessionQueryIQ() {
        super("voipsessionquery", "http://akey.im/protocol/xmpp/iq/voipsessionquery",null);
        // Marks provider-built instances as replies so that serialising them writes the result
        // child.
        isRequest = false;
    }

    public static class VoipSessionQueryProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            VoipSessionQueryIQ iq = new VoipSessionQueryIQ();
            boolean done = false;
            // Reads until the closing voipsessionquery tag. A later text node replaces the
            // response from an earlier one.
            while(!done) {
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("voipsessionquery")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
