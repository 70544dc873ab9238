package app.smack;

import im.sdk.manager.AppConfigManager;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sends a set IQ that carries a JID and a push status as JSON, from that JID to the configured
 * XMPP domain, and reads the reply text as either a success flag or a version code. The
 * two-argument constructor fills both fields, which alone selects the request form on
 * serialization. PushStatusProvider creates an empty instance, passes every text node inside
 * pushstatus to parseResults, and stops at the closing pushstatus tag. Callers then check
 * isSuccess or getVersionCode, and getResult_t gives the last text seen.
 */
public class PushStatusIq extends BaseAkIQ {

    public static final String PUSH_STATUS_IQ_ELEMENT_NAME = "pushstatus";
    public static final String PUSH_STATUS_IQ_NAMESPACE = "http://akey.im/protocol/xmpp/iq/userprop#pushstatus";
    private String resultText;
    private boolean success;
    private long versionCode;
    private String jid = null;
    private String pushStatus = null;
    private List jidList;
    private Map resultMap;

    public PushStatusIq() {
        super(PUSH_STATUS_IQ_ELEMENT_NAME, PUSH_STATUS_IQ_NAMESPACE);
    }

    public PushStatusIq(String jid, String pushStatus) {
        super(PUSH_STATUS_IQ_ELEMENT_NAME, PUSH_STATUS_IQ_NAMESPACE);
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(jid);
        this.jid = jid;
        this.pushStatus = pushStatus;

    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // Provider-built instances leave both fields null, so they always take the else branch and
        // write success and versioncode.
        if (pushStatus!=null && jid!=null){

            // The req text is a JSON object with the keys pushstatus and jid.
            JSONObject object = new JSONObject();
            try {
                object.put("pushstatus",pushStatus);
                object.put("jid",jid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            xml.optElement("req",object.toString());
        }else {
            xml.optElement("result", success);
            xml.optElement("versioncode", versionCode);
        }
        return xml;
    }

    protected void parseResults(XmlPullParser parser) {
        try {

            // "success" sets success; any other text must be a decimal long, so "42" gives
            // versionCode 42, and other text prints a NumberFormatException, keeping versionCode
            // (0 initially).
            this.resultText  = parser.getText();
            // Once set, success is never cleared by later text nodes.
            if ("success".equals(resultText)) {
                success = true;
            } else {
                versionCode = Long.parseLong(resultText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isSuccess() {
        return success;
    }

    public long getVersionCode() {
        return this.versionCode;
    }

    public Map<String,String> getResult_for_query_map() {
        return resultMap;
    }

    public List<String> getJidlist() {
        return jidList;
    }

    public String getResult_t() {
        return resultText;
    }

    public static class PushStatusProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            PushStatusIq pushStatus = new PushStatusIq();

            boolean done = false;
            while (!done) {
                int tagStart = parser.next();
                if (tagStart == XmlPullParser.TEXT) {
                    pushStatus.parseResults(parser);
                } else if (tagStart == XmlPullParser.END_TAG) {
                    if (parser.getName().equals(PUSH_STATUS_IQ_ELEMENT_NAME)) {
                        done = true;
                    }
                }

            }
            return pushStatus;
        }
    }

}
