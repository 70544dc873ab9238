/*
 * Builds the cancel-user-apply-info request for the server domain and reads the server's reply to
 * it. A new instance is a get IQ whose child element holds a req element. The nested provider
 * hands each text node to parseResults, which Base64-decodes it into a CancelUserApplyInfoResponse
 * and passes it through IqResponseParamHelper. The provider also copies the code attribute of an
 * error element into errorCode. getmResponse stays null if no text arrived or if decoding threw
 * before the first assignment.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CancelUserApplyInfoIq extends BaseAkIQ {

    private Akeychat.CancelUserApplyInfoResponse response;
    private String resultText;
    private final String tag = CancelUserApplyInfoIq.class.getSimpleName();
    /**
     * Starts empty and is only replaced by a non-empty code attribute on an error element, so an
     * empty value means no error code was read.
     */
    public String errorCode = "";
    /**
     * Starts true, and nothing here clears it, so instances built by the provider also serialise
     * the req branch.
     */
    private boolean sendRequest = true;

    public CancelUserApplyInfoIq(){
        super("canceluserapplyinfo", "http://chat.example/protocol/xmpp/iq/canceluserapplyinfo");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening child tag so that the nested element lands inside it.
        xml.append(">");
        if (sendRequest) {
            xml.optElement("req", Base64Codec.encodeBytes("".getBytes()));
        } else {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    public Akeychat.CancelUserApplyInfoResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();
            // If decoding or parsing throws, the exception is only printed. response then keeps
            // its earlier value, which is null on the first call.
            response = Akeychat.CancelUserApplyInfoResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.CancelUserApplyInfoResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the no-argument constructor, so setStr and key do not affect the request.
     */
    public CancelUserApplyInfoIq(String setStr, String key) {
        this();
    }

    public static class CancelUserApplyInfoProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {

            final CancelUserApplyInfoIq iq = new CancelUserApplyInfoIq();
            boolean done = false;
            // Stays true until the first TEXT event and is cleared even when decoding of that text
            // failed.
            boolean parseCantantsOk = true;
            // stops at an error element, or at the closing tag once a result text was parsed
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                    parseCantantsOk = false;
                } else {
                    String eleName = parser.getName();
                    // An error element ends the loop on either its start or end event, with or
                    // without a code, so any text after it is never read.
                    if (eleName.equals("error")) {
                        String code = parser.getAttributeValue(null, "code");
                        if (!TextUtils.isEmpty(code)) {
                            iq.errorCode = code;
                        }
                        done = true;
                    } else if (eventType == XmlPullParser.END_TAG
                            && !parseCantantsOk
                            && parser.getName()
                            .equals("canceluserapplyinfo")) {
                        done = true;
                    }
                }

            }
            return iq;
        }
    }
}
