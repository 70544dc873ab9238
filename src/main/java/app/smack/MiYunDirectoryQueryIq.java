/*
 * Sends a directory-query get IQ to the server domain and decodes the reply into a
 * MiyunDirectoryQueryResponse. No protobuf request is built on the request side. The provider
 * creates a bare instance, passes text nodes to parseResults and stops at the closing
 * miyundirectoryquery tag. getResponse then returns the helper-processed response.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MiYunDirectoryQueryIq extends BaseAkIQ {
    /**
     * Defaults to false. Only the one-argument constructor sets it, so provider instances
     * serialise the result branch.
     */
    private boolean sendRequest;
    private Akeychat.MiyunDirectoryQueryResponse response;
    private String resultText;
    private final String tag = "MiYunDirectoryQuery";

    public MiYunDirectoryQueryIq(String queryMode) {
        super("miyundirectoryquery", "http://chat.example/protocol/xmpp/iq/miyundirectoryquery");
        sendRequest = true;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public MiYunDirectoryQueryIq() {
        // Used by the provider. Type and to address stay unset.
        super("miyundirectoryquery", "http://chat.example/protocol/xmpp/iq/miyundirectoryquery");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (sendRequest) {
            xml.optElement("req", "");
        } else {
            // Echoes back the Base64 text last read by parseResults.
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.MiyunDirectoryQueryResponse getResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();
            // A decoding failure is only printed, and response keeps its previous value, which is
            // null on first use.
            response = Akeychat.MiyunDirectoryQueryResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.MiyunDirectoryQueryResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class MiYunDirectoryQueryProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {

            final MiYunDirectoryQueryIq iq = new MiYunDirectoryQueryIq();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    // A later text node overwrites an earlier one.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName()
                        .equals("miyundirectoryquery")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
