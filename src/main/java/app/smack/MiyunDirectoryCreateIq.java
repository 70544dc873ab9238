/*
 * Sends a set IQ carrying a name to the configured XMPP domain and reads the reply as a
 * base64-encoded protobuf create response. The two-argument constructor turns on request mode, so
 * serialization wraps the name in a protobuf request, base64-encodes its bytes and writes them as
 * req text. MiyunDirectoryCreateProvider builds a reply-side instance with the no-argument
 * constructor, passes every text node up to the closing miyundirectorycreate tag to parseResults,
 * and returns it. Callers read the outcome through getResponse.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MiyunDirectoryCreateIq extends BaseAkIQ {

    private Akeychat.MiyunDirectoryCreateResponse response;

    private final String TAG = MiyunDirectoryCreateIq.class.getSimpleName();

    private String resultText;
    /**
     * Selects the serialized form: true writes the encoded request, false echoes the received
     * result text.
     */
    private boolean requestMode;
    private String name;
    private long versionCode;

    public MiyunDirectoryCreateIq() {
        super("miyundirectorycreate", "http://akey.im/protocol/xmpp/iq/miyundirectorycreate");
    }

    public MiyunDirectoryCreateIq(String name, long versionCode) {
        super("miyundirectorycreate", "http://akey.im/protocol/xmpp/iq/miyundirectorycreate");
        requestMode = true;
        this.name = name;
        this.versionCode = versionCode;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's opening tag so req or result is written as its content.
        xml.append(">");
        if (requestMode) {
            Akeychat.MiyunDirectoryCreateRequest.Builder req = Akeychat.MiyunDirectoryCreateRequest.newBuilder();
            // A null name makes this generated protobuf setter throw NullPointerException while
            // the IQ is serialized.
            req.setName(name);
            xml.optElement("req", Base64Codec.encodeBytes(req.build().toByteArray()));
        } else {
            xml.optElement("result", resultText);
        }

        return xml;
    }

    protected void parseResults(XmlPullParser parser) {
        try {

            this.resultText = parser.getText();

            // Decode and parse failures are printed and swallowed, so getResponse returns null
            // when no text could be parsed.
            response = Akeychat.MiyunDirectoryCreateResponse
                    .parseFrom(Base64Codec.decode(this.resultText));
            // The parsed message and its result field go through IqResponseParamHelper, and its
            // return value replaces response.
            response = (Akeychat.MiyunDirectoryCreateResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public Akeychat.MiyunDirectoryCreateResponse getResponse() {
        return response;
    }

    public static class MiyunDirectoryCreateProvider extends IQProvider{

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MiyunDirectoryCreateIq result = new MiyunDirectoryCreateIq();

            boolean done = false;
            while (!done) {
                int tagStart = parser.next();
                if (tagStart == XmlPullParser.TEXT) {
                    result.parseResults(parser);
                } else if (tagStart == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("miyundirectorycreate")) {
                        done = true;
                    }
                }

            }
            return result;
        }
    }

}
