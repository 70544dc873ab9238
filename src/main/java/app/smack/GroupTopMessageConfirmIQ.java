/*
 * Confirms a set of sequence numbers for a session by sending a GroupTopMessageConfirmRequest in a
 * set IQ, and decodes the matching response. The parameter constructor marks the instance as a
 * request and addresses it to the server domain. The bare constructor serves the nested provider,
 * which parses each reply text node into the response returned by getmResponse.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupTopMessageConfirmIQ extends BaseAkIQ {

    private String sessionId;

    /**
     * Declared without a type argument, but the constructor only accepts List<Long>, which matches
     * what addAllSeqNos takes.
     */
    private List seqNos;

    private boolean isRequest = false;

    public GroupTopMessageConfirmIQ(String paramSessionId, List<Long> paramSeqNos) {
        super("sessiongrouptopmessageconfirm", "http://akey.im/protocol/xmpp/iq/sessiongrouptopmessageconfirm");
        isRequest = true;

        sessionId = paramSessionId ;
        seqNos = paramSeqNos;

        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }


    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest) {
            Akeychat.GroupTopMessageConfirmRequest.Builder builder = Akeychat.GroupTopMessageConfirmRequest.newBuilder();
            // The session id and the list must both be non-null here, because protobuf throws on a
            // null session id and on a null list.
            builder.setSessionId(sessionId);
            builder.addAllSeqNos(seqNos);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else {
            // A non-request instance writes this fixed text, not the parsed resultText.
            xml.optElement("result", "pull some messages ");
        }
        return xml;
    }

    public GroupTopMessageConfirmIQ(){
        super("sessiongrouptopmessageconfirm", "http://akey.im/protocol/xmpp/iq/sessiongrouptopmessageconfirm");
    }


    private Akeychat.GroupTopMessageConfirmResponse response;

    private String resultText;

    public Akeychat.GroupTopMessageConfirmResponse getmResponse() {
        return response;
    }

    /**
     * Stores the text, decodes it into a response and passes it through IqResponseParamHelper;
     * failures are printed and leave response unchanged.
     */
    protected void parseResults(XmlPullParser parser){
        try{
            resultText = parser.getText();
            response = Akeychat.GroupTopMessageConfirmResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static class GroupTopMessageConfirmProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            GroupTopMessageConfirmIQ iq = new GroupTopMessageConfirmIQ();

            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("sessiongrouptopmessageconfirm")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }

}
