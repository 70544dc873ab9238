/*
 * Sends a JSON object of extended user properties to the server and interprets the reply. The
 * JSON-taking constructor sets useRequestBody, so getIQChildElementBuilder serializes that object
 * as req. The nested provider builds a bare instance and feeds each TEXT event to parseResults
 * until the closing userexproperties tag. parseResults records either success or a numeric version
 * code.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserExPropertiesSetIQ extends BaseAkIQ {

    private static final String tag = "l7";
    private String result;
    private boolean success;
    private long versionCode;
    private String successText = "success";
    private JSONObject requestJson;
    boolean useRequestBody;

    public UserExPropertiesSetIQ(JSONObject jsonObject) {
        super("userexproperties", "http://akey.im/protocol/xmpp/iq/userexpropertiesset");
        this.requestJson = jsonObject;
        setType(Type.set);
        useRequestBody = true;
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // Reply instances echo the received text under the same req element name rather than a
        // result element.
        if (useRequestBody)
            xml.optElement("req", requestJson.toString());
        else
            xml.optElement("req", result);
        return xml;
    }

    public long getVersionCode() {
        return this.versionCode;
    }

    public String getmResult() {
        return this.result;
    }

    public boolean isSuccess() {
        return this.success;
    }

    /**
     * Only the exact text "success" sets success; any other text is parsed as a long, so "17"
     * gives versionCode 17 with success still false. Non-numeric text is swallowed after printing
     * the trace, leaving both fields unchanged.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            this.result = parser.getText();
            Log.d(tag, "mResult :" + result);
            if (this.successText.equals(this.result)) {
                this.success = true;
            } else {
                this.versionCode = Long.parseLong(this.result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the provider; useRequestBody stays false and requestJson null, so only the echo
     * branch can run.
     */
    public UserExPropertiesSetIQ() {
        super("userexproperties", "http://akey.im/protocol/xmpp/iq/userexpropertiesset");
    }

    public static class UserExPropertiesSetIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser p, int initialDepth) throws Exception {
            UserExPropertiesSetIQ settings = new UserExPropertiesSetIQ();
            boolean done = false;
            while(!done) {
                int eventType = p.next();
                if(eventType == XmlPullParser.TEXT) {
                    settings.parseResults(p);
                } else if(eventType == XmlPullParser.END_TAG &&
                        p.getName().equals("userexproperties")) {
                    done = true;
                }
            }

            return settings;
        }
    }
}
