package ak.im.module;

import im.sdk.manager.AppConfigManager;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import app.smack.BaseAkIQ;

/**
 * IQ for resetting a bound key or its password by SMS. The first request names the operation and
 * the server answers with a request id (after sending the codes); the second sends the two
 * verification codes with that id and the server answers "success".
 */
public class SecurityOperation extends BaseAkIQ {

    private static final String ELEMENT = "securityoperation";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/securityoperation";
    private static final String SUCCESS = "success";

    private String operation;
    private String secCode;
    private String regCode;
    private String reqId;
    private boolean success;

    /**
     * Asks the server to start the operation and send the verification codes.
     */
    public SecurityOperation(String operation) {
        super(ELEMENT, NAMESPACE);
        this.operation = operation;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    /**
     * Sends the code from the encrypted phone, the code from the registered phone and the request
     * id for checking.
     */
    public SecurityOperation(String secCode, String regCode, String reqId) {
        super(ELEMENT, NAMESPACE);
        this.secCode = secCode;
        this.regCode = regCode;
        this.reqId = reqId;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    /**
     * Built by the provider for a reply.
     */
    private SecurityOperation() {
        super(ELEMENT, NAMESPACE);
    }

    /**
     * A usable request id is a non-blank text.
     */
    public static boolean checkReqid(String reqId) {
        return !TextUtils.isEmpty(reqId) && !TextUtils.isEmpty(reqId.trim());
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        JSONObject data = new JSONObject();
        if (operation != null) {
            data.put("operation", operation);
        } else if (reqId != null) {
            data.put("seccode", secCode);
            data.put("regcode", regCode);
            data.put("reqid", reqId);
        } else {
            return xml;
        }
        xml.optElement("req", data.toJSONString());
        return xml;
    }

    /**
     * A reply is either the text "success" or JSON carrying the request id.
     */
    private void parseResult(String text) {
        if (SUCCESS.equals(text)) {
            success = true;
            return;
        }
        try {
            JSONObject o = JSON.parseObject(text);
            if (o != null) {
                reqId = o.getString("reqid");
                success = checkReqid(reqId);
            }
        } catch (Exception e) {
            success = false;
        }
    }

    public String getReqId() {
        return reqId;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * The error a server sends as JSON text with a description.
     */
    public static class Error {
        private String description;

        public static Error parseJson(String text) {
            Error error = new Error();
            try {
                JSONObject o = JSON.parseObject(text);
                if (o != null) {
                    error.description = o.getString("description");
                }
            } catch (Exception e) {
                error.description = text;
            }
            return error;
        }

        public String getDescription() {
            return description;
        }
    }

    public static class Provider extends IQProvider<SecurityOperation> {
        @Override
        public SecurityOperation parse(XmlPullParser parser, int initialDepth) throws Exception {
            SecurityOperation result = new SecurityOperation();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    result.parseResult(parser.getText());
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
            return result;
        }
    }
}
