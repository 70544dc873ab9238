/*
 * Builds the get IQ that asks the server to cancel an SMS-code request, optionally with captcha
 * data, and decodes the server's reply. The captcha constructors decide up front whether captcha
 * data travels. When it does, the IQ uses the ":2" namespace and getIQChildElementBuilder writes a
 * Base64Codec-encoded CancelUserSmscodeRequestV2 as a req element; otherwise the child element
 * stays empty. On the way back, the nested provider creates a blank instance and passes each text
 * node to parseResults, which fills the response that getmResponse returns.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CancelUserSmscodeIQ extends BaseAkIQ {

    private final String logTag = CancelUserSmscodeIQ.class.getSimpleName();

    private boolean isRequest = true;

    /**
     * True only when the captcha constructor gets isForce or a non-empty session id; the
     * no-argument constructor leaves it false, so no req element is written.
     */
    private boolean hasCaptcha;

    private String captchaSessionId,captchaProvider,captchaTicket;

    public CancelUserSmscodeIQ() {
        super("cancelusersmscoderequest", "http://akey.im/protocol/xmpp/iq/cancelusersmscoderequest");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }


    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        // Closes the opening child tag so the elements written below become its children.
        xml.append(">");
        if (isRequest) {
            if(hasCaptcha){
                Akeychat.CancelUserSmscodeRequestV2.Builder builder = Akeychat.CancelUserSmscodeRequestV2.newBuilder();
                // Protobuf setters throw on null, so a missing session id goes out as an empty
                // string; this case is reached only through isForce.
                if(captchaSessionId == null || captchaSessionId.isEmpty()){
                    builder.setCaptchaSessionid("");
                }else{
                    builder.setCaptchaSessionid(captchaSessionId);
                }
                if(!(captchaProvider == null || captchaProvider.isEmpty())){
                    builder.setCaptchaProvider(captchaProvider);
                }
                // The ticket is wrapped in a JSON object under the key "ticket", so ticket t goes
                // into the captcha ext field as {"ticket":"t"}. Provider and ext stay unset when
                // empty.
                if(!(captchaTicket == null || captchaTicket.isEmpty())){
                    JSONObject captchaTicketTemp = new JSONObject();
                    captchaTicketTemp.put("ticket",captchaTicket);
                    builder.setCaptchaExt(captchaTicketTemp.toJSONString());
                }
                xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
            }
        }else{
            xml.optElement("result", resultText);
        }
        return xml;
    }

    private Akeychat.CancelUserSmscodeResponse response;

    private String resultText;

    public Akeychat.CancelUserSmscodeResponse getmResponse() {
        return response;
    }

    /**
     * Decodes the current text node with Base64Codec into a CancelUserSmscodeResponse and passes
     * it through IqResponseParamHelper. Any failure is printed and leaves response as it was,
     * possibly null.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();

            response = Akeychat.CancelUserSmscodeResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CancelUserSmscodeProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CancelUserSmscodeIQ iq = new CancelUserSmscodeIQ();

            boolean done = false;
            // Reads events until the closing cancelusersmscoderequest tag; every text node is
            // parsed, so if several appear the last one decides the response.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("cancelusersmscoderequest")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }

    public CancelUserSmscodeIQ(String captchaSessionId,String captchaProvider,String captchaTicket,boolean isForce) {
        super("cancelusersmscoderequest",
                (isForce || !(captchaSessionId == null || captchaSessionId.isEmpty())) ? "http://akey.im/protocol/xmpp/iq/cancelusersmscoderequest:2" : "http://akey.im/protocol/xmpp/iq/cancelusersmscoderequest");
        // Same test as the namespace choice: ("abc", null, null, false) gives true and the ":2"
        // namespace, while (null, null, null, false) gives false, the plain namespace and no req.
        hasCaptcha = isForce || !(captchaSessionId == null || captchaSessionId.isEmpty());
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.captchaSessionId = captchaSessionId;
        this.captchaProvider = captchaProvider;
        this.captchaTicket = captchaTicket;
    }

    public CancelUserSmscodeIQ(String captchaSessionId,String captchaProvider,String captchaTicket) {
        this(captchaSessionId, captchaProvider, captchaTicket, false);

    }
}
