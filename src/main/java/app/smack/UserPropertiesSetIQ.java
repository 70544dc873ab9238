/*
 * Sends a set IQ carrying a caller-supplied JSON object of user properties in <req>, and parses
 * the reply text as either success or a version number. The provider builds instances with the
 * no-argument constructor, which leaves isRequest false. A parsed reply therefore serializes as
 * <app-result> and <app-version> instead of <req>.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserPropertiesSetIQ extends BaseAkIQ {
    private static final String logTag = "o7";

    public UserPropertiesSetIQ() {
        super("userproperties", "http://akey.im/protocol/xmpp/iq/userpropertiesset");

    }

    /**
     * body must be non-null. Its toString output is taken when the IQ is serialized, so later
     * changes to the object are included.
     */
    public UserPropertiesSetIQ(JSONObject body) {
        super("userproperties", "http://akey.im/protocol/xmpp/iq/userpropertiesset");
        isRequest = true;
        this.body = body;
        this.setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    private JSONObject body;

    boolean isRequest;
    private String successText = "success";
    private String resultText;

    private long versionCode;

    private boolean success;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

        xml.append(">");
        if (isRequest) {
            xml.optElement("req", body.toString());
        } else {
            // resultText may still be null here, and optElement then writes nothing for it.
            xml.optElement("app-result", resultText);

            xml.optElement("app-version", versionCode);

        }
        return xml;
    }


    public long getVersionCode() {
        return versionCode;
    }


    public String getmResult() {
        return resultText;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();
            Log.d(logTag, "mResult:" + resultText);
            // Exactly "success" sets success. Any other text must parse as a long, for example
            // "15" giving versionCode 15, or the exception is only printed and versionCode stays
            // 0.
            if (successText.equals(resultText)) {
                success = true;
            } else {
                versionCode = Long.parseLong(resultText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class UserPropertiesSetProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            UserPropertiesSetIQ userIq = new UserPropertiesSetIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    userIq.parseResults(parser);
                }
                else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("userproperties")) {
                    done = true;
                }
            }
            return userIq;
        }
    }
}
