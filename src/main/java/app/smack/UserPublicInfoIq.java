package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sends a set IQ carrying a caller-built protobuf user-public request to the configured XMPP
 * domain and reads the reply as a base64-encoded protobuf set response. The one-argument
 * constructor turns on request mode and keeps the builder, which is built and base64-encoded as
 * req text at serialization. UserPublicInfoProvider creates a reply-side instance, passes every
 * text node inside userpublicinfo to parseResults, and returns it. Callers read the decoded
 * response with getUserPublicSetResponse.
 */
public class UserPublicInfoIq extends BaseAkIQ {

    private final static String TAG = "p7";

    public static final String USER_PUBLIC_INFO_IQ_NAMESPACE = "http://akey.im/protocol/xmpp/iq/userpublicinfo";

    private String resultText;
    private Akeychat.UserPublicSetResponse response = null;
    boolean requestMode;

    /**
     * The builder, not a built message, is kept, so build() runs each time the IQ is serialized
     * and includes changes made to the builder up to then.
     */
    private Akeychat.UserPublicSetRequest.Builder request;

    public UserPublicInfoIq() {
        super("userpublicinfo", USER_PUBLIC_INFO_IQ_NAMESPACE);
    }

    public UserPublicInfoIq(Akeychat.UserPublicSetRequest.Builder req) {
        super("userpublicinfo", USER_PUBLIC_INFO_IQ_NAMESPACE);
        requestMode = true;
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        request = req;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (requestMode) {
            xml.optElement("req", Base64Codec.encodeBytes(request.build().toByteArray()));
        } else {
            // Reply-side instances echo the received text under the req element name.
            xml.optElement("req", resultText);
        }

        return xml;
    }

    public Akeychat.UserPublicSetResponse getUserPublicSetResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // Stored before decoding; if decoding or parsing fails the exception is printed and
            // response stays null or at its last value.
            this.resultText = parser.getText();

            this.response = Akeychat.UserPublicSetResponse.parseFrom(Base64Codec.decode(this.resultText));
            this.response = (Akeychat.UserPublicSetResponse) IqResponseParamHelper.dealIqResponseParam(this.response.getResult(), this.response);
            // Logs the raw text together with the return code, version code and description taken
            // from the helper's returned response.
            Log.i(TAG, "we get result:" + resultText + " return_code :" + this.response.getResult().getReturnCode() + ",ver_code:" + this.response.getVersioncode() + " description:" + this.response.getResult().getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class UserPublicInfoProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            UserPublicInfoIq info = new UserPublicInfoIq();

            boolean done = false;
            while (!done) {
                int tagStart = parser.next();
                if (tagStart == XmlPullParser.TEXT) {
                    info.parseResults(parser);
                } else if (tagStart == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("userpublicinfo")) {
                        done = true;
                    }
                }
            }
            return info;
        }
    }

}
