/*
 * Requests message-management data from the server and parses the reply into a protobuf response.
 * Outgoing IQs come from the public constructor and serialize the request builder as an encoded
 * <req> element. The provider instead uses the private constructor and feeds each text node to
 * parseResults, which keeps the raw text so the parsed IQ re-serializes it as <result>. The
 * isRequest flag, fixed by the constructor, picks which of the two forms getIQChildElementBuilder
 * writes.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MessageManagementIQ extends BaseAkIQ {

    private final String logTag= "QueryMsgManagementExtension";
    private Akeychat.MessageManagementGetResponse response;
    private String rawResult;
    private boolean isRequest;
    /**
     * Built only at serialization time, so changes made to it before the IQ is sent are included
     * in <req>.
     */
    Akeychat.MessageManagementGetRequest.Builder requestBuilder;

    /**
     * Used only by the provider. It addresses the IQ from the current user's JID to the configured
     * XMPP domain.
     */
    private MessageManagementIQ() {
        super("messagemanagement", "http://akey.im/protocol/xmpp/iq/messagemanagement");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.isRequest=false;
    }

    public MessageManagementIQ(IqFromTo iqFromTo, Akeychat.MessageManagementGetRequest.Builder builder) {
        super("messagemanagement", "http://akey.im/protocol/xmpp/iq/messagemanagement");
        this.setType(Type.get);
        this.setTo(iqFromTo.getTo());
        this.setFrom(iqFromTo.getFrom());
        this.isRequest=true;
        this.requestBuilder = builder;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            xml.optElement("req",Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        }else {
            // Nothing follows the tag until a reply has been parsed.
            if(rawResult!=null)xml.optElement("result",rawResult);
        }
        return xml;
    }

    public Akeychat.MessageManagementGetResponse getmMsgMgmtResponse() {
        return response;
    }


    protected void parseResults(XmlPullParser parser) {
        try {
            // Stored before decoding, so it stays available for toXML even if decoding fails.
            rawResult = parser.getText();
            response = Akeychat.MessageManagementGetResponse.parseFrom(Base64Codec.decode(rawResult));
            response = (Akeychat.MessageManagementGetResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(logTag,"encounter excp in parse results" + e.getMessage());
        }
    }


    public static class MessageManagementProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MessageManagementIQ userIq = new MessageManagementIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    userIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("messagemanagement")) {
                    done = true;
                }
            }

            return userIq;
        }
    }
}
