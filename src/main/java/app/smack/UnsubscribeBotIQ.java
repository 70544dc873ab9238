/*
 * Asks the server to unsubscribe from a bot identified by its inner id, and reads the reply. The
 * public constructor takes that id and an IqFromTo address handed to BaseAkIQ, and marks the IQ as
 * a set. The request is a Base64 UnSubscribeBotRequest in "req". The provider builds an empty
 * instance and decodes each text node into an UnSubscribeBotResponse. Callers read that response
 * through getmProtoResponse, or the raw text through getResult.
 */
package app.smack;

import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UnsubscribeBotIQ extends BaseAkIQ {

    private final String TAG = "UnfollowBotIQ";
    private final String botId;
    /**
     * Package-private, unlike the other fields; stays null until a reply decodes.
     */
    Akeychat.UnSubscribeBotResponse protoResponse;
    private boolean isRequest;
    private String result;

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest) {
            Akeychat.UnSubscribeBotRequest.Builder  requestParamBuilder = Akeychat.UnSubscribeBotRequest.newBuilder();
            requestParamBuilder.setInnerId(botId);
            xml.optElement("req", Base64Codec.encodeBytes(requestParamBuilder.build().toByteArray()));
        }else{
            // A parsed reply echoes its raw text under "result".
            xml.optElement("result",result);
        }

        return xml;
    }

    public String getResult() {
        return result;
    }

    public Akeychat.UnSubscribeBotResponse getmProtoResponse() {
        return protoResponse;
    }

    protected void parseResults(XmlPullParser parser) {

        try {
            // The raw text is stored first, so getResult returns it even when decoding fails.
            result = parser.getText();
            this.protoResponse = Akeychat.UnSubscribeBotResponse.parseFrom(Base64Codec.decode(result));
            Akeychat.OpBaseResult opBaseResult = this.protoResponse.getResult();
            // Same field as this.protoResponse; it takes whatever the shared helper returns for
            // the reply's OpBaseResult, and the log line is written only after that succeeds.
            UnsubscribeBotIQ.this.protoResponse = (Akeychat.UnSubscribeBotResponse)IqResponseParamHelper.dealIqResponseParam(opBaseResult,this.protoResponse);
            Log.i(TAG,"start parse result unfollow:"+result);
            return;
        }catch (Exception e) {
            Log.w(TAG,"encounter excp in parse results" + e.getMessage());
        }
    }

    /**
     * Provider-only instance: null address, no type set, and isRequest false.
     */
    private UnsubscribeBotIQ() {
        super("unsubscribebot", "http://akey.im/protocol/xmpp/iq/unsubscribebot",  null);
        botId = null;
    }

    public UnsubscribeBotIQ(String botId, IqFromTo address){
        super("unsubscribebot", "http://akey.im/protocol/xmpp/iq/unsubscribebot", address);
        setType(IQ.Type.set);
        this.botId = botId;
        isRequest = true;
    }

    public static class UnsubscribeBotIQProvider extends IQProvider {

        public UnsubscribeBotIQProvider() {
        }

        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            UnsubscribeBotIQ iq = new UnsubscribeBotIQ();

            boolean done = false;
            while(!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // The loop ends at the closing unsubscribebot tag.
                    if (parser.getName().equals("unsubscribebot")) {
                        done = true;
                    }
                }
            }

            return iq;
        }
    }
}
