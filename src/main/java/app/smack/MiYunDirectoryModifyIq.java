package app.smack;

import im.sdk.manager.AppConfigManager;
import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sends a set IQ carrying a directory ID and a name, and parses the MiyunDirectoryModifyResponse
 * reply. The two-argument constructor marks the instance as a request addressed to the XMPP
 * domain. When the IQ is serialised, the name and ID are packed into a MiyunDirectoryModifyRequest
 * and Base64-encoded into <req>. The provider builds a holder with the no-argument constructor,
 * which leaves isRequest false. It passes each text event inside miyundirectorymodify to
 * parseResults, which decodes the reply and runs it through IqResponseParamHelper before
 * getResponse returns it.
 */
public class MiYunDirectoryModifyIq extends BaseAkIQ {
    private Akeychat.MiyunDirectoryModifyResponse response;
    private final String logTag = "MiYunDirectoryModify";
    private boolean isRequest = false;
    private long directoryId;
    private String name;

    private String responseText;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            // name and directoryId are set only by the request constructor. This branch runs just
            // for such instances, so a provider-built holder never serialises them.
            final Akeychat.MiyunDirectoryModifyRequest.Builder miyundirectorymodifyreqbuild = Akeychat.MiyunDirectoryModifyRequest.newBuilder();
            miyundirectorymodifyreqbuild.setName(name);
            miyundirectorymodifyreqbuild.setDirectoryId(directoryId);
            byte[] miyundirectorymodifyreqpayload = miyundirectorymodifyreqbuild.build().toByteArray();
            xml.optElement("req", Base64Codec.encodeBytes(miyundirectorymodifyreqpayload));
        }else{
            // A holder echoes the raw reply text here, and optElement leaves out <result> while
            // responseText is still null.
            xml.optElement("result", responseText);

        }
        return xml;
    }

    public Akeychat.MiyunDirectoryModifyResponse getResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            responseText = parser.getText();
            final Akeychat.MiyunDirectoryModifyResponse response = Akeychat.MiyunDirectoryModifyResponse
                    .parseFrom(Base64Codec.decode(responseText));
            this.response = response;
            // The helper's return value, cast back to the response type, replaces the freshly
            // parsed message. If decoding throws, response keeps its earlier value.
            this.response = (Akeychat.MiyunDirectoryModifyResponse) IqResponseParamHelper.dealIqResponseParam(this.response.getResult(), this.response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public MiYunDirectoryModifyIq() {
        super("miyundirectorymodify", "http://akey.im/protocol/xmpp/iq/miyundirectorymodify");

    }

    public MiYunDirectoryModifyIq(String dirname, long dirId) {
        super("miyundirectorymodify", "http://akey.im/protocol/xmpp/iq/miyundirectorymodify");
        isRequest = true;
        name = dirname;
        directoryId = dirId;
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class MiYunDirectoryModifyProvider extends IQProvider {

        public MiYunDirectoryModifyProvider() {
            super();
        }

        @Override
        public IQ parse(final XmlPullParser parser, final int initialDepth) throws Exception {

            final MiYunDirectoryModifyIq miYunDirectoryModifyIq = new MiYunDirectoryModifyIq();
            boolean done = false;
            // Ends at the closing miyundirectorymodify tag. Each text event before it overwrites
            // the stored reply when it decodes.
            while (!done) {
                final int eventType = parser.next();
                final String name = parser.getName();

                // the element text carries the Base64-encoded response
                if (eventType == XmlPullParser.TEXT) {
                    miYunDirectoryModifyIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && "miyundirectorymodify".equals(name)) {
                    done = true;
                }
            }
            return miYunDirectoryModifyIq;

        }
    }
}
