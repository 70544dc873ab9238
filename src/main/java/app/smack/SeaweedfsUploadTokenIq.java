/*
 * Requests an upload token for a chunked Seaweedfs upload from the server domain. The constructor
 * records the session id, size, chat type and attachment type. At serialisation time these fill a
 * GetSeaweedfsUploadTokenRequest: session fields only for a non-empty id, the attachment type only
 * when non-negative, and the chunk size always. The request is Base64-encoded into req. The
 * provider decodes the reply into a GetSeaweedfsUploadTokenResponse through IqResponseParamHelper.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import app.config.AppConfig;

public class SeaweedfsUploadTokenIq extends BaseAkIQ {

    private String sessionId;
    /**
     * size and chatType are sent only together with a non-empty sessionId.
     */
    private long size;
    private boolean sendRequest;
    private Akeychat.GetSeaweedfsUploadTokenResponse response;
    private String resultText;
    private Akeychat.ChatType chatType;
    /**
     * A negative value means the field is omitted. A value of 0 or more is mapped to the AttType
     * enum by its number.
     */
    private int attType;

    public SeaweedfsUploadTokenIq(String sessionId, long size, Akeychat.ChatType chatType, int attType) {
        super("seaweedfschunksuploadtoken", "http://chat.example/protocol/xmpp/iq/seaweedfschunksuploadtoken");
        this.sessionId = sessionId;
        this.size = size;
        this.sendRequest = true;
        this.chatType = chatType;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.attType = attType;
    }

    /**
     * Used by the provider. sendRequest stays false, so the reply serialises its result text.
     */
    public SeaweedfsUploadTokenIq() {
        super("seaweedfschunksuploadtoken", "http://chat.example/protocol/xmpp/iq/seaweedfschunksuploadtoken");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (sendRequest) {
            Akeychat.GetSeaweedfsUploadTokenRequest.Builder builder = Akeychat.GetSeaweedfsUploadTokenRequest.newBuilder();
            // A null or empty sessionId also drops size and type. For example, ("", 1024, type, 2)
            // sends only the attachment type and the chunk size.
            if (!TextUtils.isEmpty(sessionId)) {
                builder.setSessionId(sessionId);
                builder.setSize(size);
                builder.setType(chatType);
            }
            //当attType<0的时候不set,
            if (attType >= 0) {
                builder.setAttType(Akeychat.AttType.valueOf(attType));
            }
            // The chunk size is read from AppConfig each time the IQ is serialised, not when it is
            // constructed.
            builder.setChunksizeWithBytes(AppConfig.INSTANCE.seaweedChunkSize());
            // build() runs once for the log line and again for the encoded bytes.
            Log.debug("GetSeaweedUploadTokenIQ", "req " + builder.build());
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.GetSeaweedfsUploadTokenResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();
            // A failed decode is only printed, and response keeps its prior value.
            response = Akeychat.GetSeaweedfsUploadTokenResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.GetSeaweedfsUploadTokenResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            Log.debug("GetSeaweedUploadTokenIQ", "we get token result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class SeaweedfsUploadTokenProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {

            final SeaweedfsUploadTokenIq iq = new SeaweedfsUploadTokenIq();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    // The last text node before the closing seaweedfschunksuploadtoken tag
                    // determines the stored response.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName()
                        .equals("seaweedfschunksuploadtoken")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
