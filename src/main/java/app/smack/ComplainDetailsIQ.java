/*
 * Sends a get IQ that asks the server for one complaint's details by id, and turns the reply into
 * a ComplainDetailsResponse. The request constructor puts the id into a protobuf request,
 * Base64-encodes it and places it in a req child. The nested provider uses the bare constructor,
 * which marks the instance as a reply, and hands each text node to parseResults; getmResponse
 * returns the decoded result.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 用来执行查询投诉详情的iq package.
 */
public class ComplainDetailsIQ extends BaseAkIQ    {

    private final String logTag = ComplainDetailsIQ.class.getSimpleName();
    private boolean isRequest = true; //是否是请求。
    private String complainId;
    private Akeychat.ComplainDetailsResponse response; //投诉查询的反馈。
    private String resultXml;

    public ComplainDetailsIQ(String complainId) {
        super("complain_details", "http://akey.im/protocol/xmpp/iq/complain_details");
        isRequest = true;
        this.complainId = complainId;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        // Closes the opening tag that the builder has already started, so the children nest inside
        // the complain_details element.
        xml.append(">");
        if (isRequest) {
            Akeychat.ComplainDetailsRequest.Builder builder = Akeychat.ComplainDetailsRequest.newBuilder();
            builder.setId(complainId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            // A reply instance writes back the raw text captured in parseResults and does not
            // re-encode the protobuf.
            xml.optElement("result",resultXml);
        }
        return xml;
    }

    public Akeychat.ComplainDetailsResponse getmResponse() {
        return  response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // The raw text is kept in resultXml first. The decoded message is then passed with its
            // result field through IqResponseParamHelper, and the value it returns replaces the
            // parsed one.
            response = Akeychat.ComplainDetailsResponse.parseFrom(Base64Codec.decode(resultXml = parser.getText()));
            response = (Akeychat.ComplainDetailsResponse)IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            Log.i(logTag, "result is " + response.toString());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ComplainDetailsIQ() {
        super("complain_details", "http://akey.im/protocol/xmpp/iq/complain_details");
        // Marks instances built by the provider as replies, so serialising them writes the result
        // child.
        isRequest = false;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class ComplainDetailsProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            ComplainDetailsIQ iq = new ComplainDetailsIQ();
            boolean done = false;
            while(!done) {
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("complain_details")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
