/*
 * Sends a set IQ with a directory id and a list of sequence numbers as a MiyunMessageSetRequest,
 * and decodes the MiyunMessageSetResponse. Only the parameter constructor marks a request and sets
 * type and recipient. The bare constructor serves the nested provider, which forwards reply text
 * nodes to parseResults for getResponse to return.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MiYunMessageSetIQ extends BaseAkIQ {

    private final String logTag = "MiYunMessageSet";

    private boolean isRequest = false;

    private long directoryId;

    /**
     * Raw List, filled only with the List<Long> the constructor receives; it must be non-null at
     * serialization, because addAllSeqNos throws on null.
     */
    private List seqNos;

    private String resultText;

    public MiYunMessageSetIQ() {
        super("miyunmessageset", "http://akey.im/protocol/xmpp/iq/miyunmessageset");
    }

    public MiYunMessageSetIQ(long paramDirectoryId, List<Long> paramSeqNos) {
        super("miyunmessageset", "http://akey.im/protocol/xmpp/iq/miyunmessageset");

        directoryId = paramDirectoryId;
        seqNos = paramSeqNos;

        isRequest = true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest) {
            Akeychat.MiyunMessageSetRequest.Builder builder = Akeychat.MiyunMessageSetRequest.newBuilder();
            builder.setDirectoryId(directoryId);
            builder.addAllSeqNos(seqNos);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else {
            // For parsed instances this echoes the raw reply text; optElement writes nothing while
            // it is null.
            xml.optElement("result", resultText);
        }
        return xml;
    }

    private Akeychat.MiyunMessageSetResponse response;

    public Akeychat.MiyunMessageSetResponse getResponse() {
        return response;
    }

    /**
     * Decoding or helper failures are printed and leave response unchanged.
     */
    protected void parseResults(XmlPullParser parser){
        try{
            resultText = parser.getText();
            response = Akeychat.MiyunMessageSetResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static class MiYunMessageSetProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MiYunMessageSetIQ iq = new MiYunMessageSetIQ();

            boolean done = false;
            // Loops until the closing miyunmessageset tag; the last text node decides the
            // response.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("miyunmessageset")) {
                        done = true;
                    }
                }
            }

            return iq;
        }
    }
}
