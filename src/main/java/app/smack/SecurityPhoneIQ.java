/*
 * Drives a security phone binding in two steps: a get request sends the phone number and its reply
 * yields a request id, then a set request sends the SMS code with that id. The mode and the phone
 * number are static fields, so the most recently constructed request decides how the provider's
 * bare instance parses its reply in parseResults. getIQChildElementBuilder writes a JSON req
 * element for the current mode. The nested provider passes each TEXT event to parseResults until
 * the closing securityphone tag, and callers then read isSuccess, getSecurityPhone or
 * getVersionCode.
 */
package app.smack;

import ak.im.module.SecurityPhone;
import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class SecurityPhoneIQ extends BaseAkIQ {
    private boolean success;
    private SecurityPhone securityPhone;
    private long versionCode;
    private String successText = "success";
    private static boolean phoneRequest;
    private static String phoneNumber;
    private String resultText;
    private JSONObject resultJson;
    private String smsCode;
    private String requestId;

    public SecurityPhoneIQ(String user, String phoneNumber, String smsCode, String reqId, boolean isRequestPhoneNumber) {
        super("securityphone", "http://akey.im/protocol/xmpp/iq/securityphone");
        // This is a static assignment, so it also changes how every later reply is parsed,
        // including those built by the provider, until the next request is constructed.
        phoneRequest = isRequestPhoneNumber;
        if (phoneRequest)
            setType(Type.get);
        else {
            setType(Type.set);
            this.smsCode = smsCode;
            this.requestId = reqId;
        }
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(user);
        // Also static, so the reply parser pairs the returned request id with the number from the
        // last request built.
        SecurityPhoneIQ.phoneNumber = phoneNumber;
    }
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        JSONObject data = new JSONObject();
        try {
            // Set mode sends smscode and reqid; get mode sends only phonenum.
            if (!phoneRequest){
                data.put("smscode", smsCode);
                data.put("reqid", requestId);
            }else{
                data.put("phonenum", phoneNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        xml.optElement("req", data.toString());
        return xml;
    }

    public SecurityPhone getSecurityPhone() {
        return this.securityPhone;
    }

    public long getVersionCode() {
        return this.versionCode;
    }

    public boolean isSuccess() {
        return this.success;
    }

    /**
     * In set mode the text "success" marks success, and any other text is read as a long version
     * code: "42" gives 42 with success false, and non-numeric text throws and forces success
     * false. In get mode the text must be JSON with a reqid, which is paired with the static phone
     * number.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            if (!phoneRequest) {
                this.resultText = parser.getText();
                if (this.successText.equals(this.resultText)) {
                    this.success = true;
                } else {
                    this.versionCode = Long.parseLong(this.resultText);
                }
            } else {
                this.resultJson = new JSONObject(parser.getText());
                securityPhone = new SecurityPhone(phoneNumber, resultJson.getString("reqid"));
                this.success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.success = false;
        }
    }

    public void setSecurityPhone(SecurityPhone SecurityPhone) {
        this.securityPhone = SecurityPhone;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Bare instance for the provider; it leaves phoneRequest and phoneNumber as the last request
     * set them.
     */
    public SecurityPhoneIQ() {
        super("securityphone", "http://akey.im/protocol/xmpp/iq/securityphone");
    }

    public static class SecurityPhoneIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser p, int initialDepth) throws Exception {
            SecurityPhoneIQ setPhoneObj = new SecurityPhoneIQ();
            Log.i("SetSecurityPhoneExtension", "parset :" + p.toString());
            boolean done = false;
            while(!done) {
                int eventType = p.next();
                if(eventType == XmlPullParser.TEXT) {
                    setPhoneObj.parseResults(p);
                } else if(eventType == XmlPullParser.END_TAG &&
                        p.getName().equals("securityphone")) {
                    done = true;
                }
            }

            return setPhoneObj;
        }
    }
}
