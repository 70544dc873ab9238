/*
 * Tells the server that a VoIP session has ended and keeps the decoded reply. The two-argument
 * constructor stores the session id and passes the from/to value on to the base class. It then
 * marks the IQ as a get request. getIQChildElementBuilder writes the session id as a Base64
 * protobuf in req. The nested provider uses the no-argument constructor and calls parseResults for
 * each text node until the voipend closing tag. parseResults decodes the reply, applies
 * IqResponseParamHelper and logs it.
 */
package app.smack;

import im.utils.Log;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class VoipEndIQ extends BaseAkIQ
{
    private final String tag = "VoIPEndExtension";

    private String sessionId;
    private boolean isRequest;
    private String result;
    private Akeychat.VoipEndResponse response;


    public VoipEndIQ(String sessionId, IqFromTo fromTo)
    {
        // Unlike most IQs here, this one does not set the destination itself. Addressing comes
        // only from the fromTo value handed to the base constructor.
        super("voipend", "http://akey.im/protocol/xmpp/iq/voipend", fromTo);
        isRequest = true;
        setType(Type.get);
        this.sessionId = sessionId;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
    {
        // Closes the opening tag so req or result sits inside voipend.
        xml.append(">");
        if (isRequest)
        {
            Akeychat.VoipEndRequest.Builder builder = Akeychat.VoipEndRequest.newBuilder();

            builder.setVoipSessionId(sessionId);

            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else
        {
            // For a reply instance this echoes the received Base64 text, or writes nothing if none
            // was parsed.
            xml.optElement("result", result);

        }
        return xml;
    }

    public Akeychat.VoipEndResponse getmResponse()
    {
        return response;
    }

    protected void parseResults(XmlPullParser parser)
    {
        try
        {
            this.result = parser.getText();
            this.response = Akeychat.VoipEndResponse.parseFrom(Base64Codec.decode(result));
            // The decoded reply is replaced by dealIqResponseParam's return for its result field,
            // then logged. Any exception is printed and swallowed, so response keeps its earlier
            // value.
            response = (Akeychat.VoipEndResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(),response);

            Log.i(tag,"we get VoipEndResponse result:"+response);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public VoipEndIQ()
    {
        // Passes null for fromTo and sets isRequest to false, so this instance only carries a
        // parsed reply.
        super("voipend", "http://akey.im/protocol/xmpp/iq/voipend", null);
        isRequest = false;
    }

    public static class VoipEndIQProvider extends IQProvider
    {

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception
        {
            VoipEndIQ iq = new VoipEndIQ();
            boolean done = false;
            while (!done)
            {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT)
                {
                    // Every text node before the voipend end tag is parsed, and the last one
                    // decides result and response.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("voipend"))
                {
                    done = true;
                }
            }
            return iq;
        }

    }
}
