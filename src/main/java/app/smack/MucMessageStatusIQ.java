/*
 * Queries the server for the per-member status of one group-chat message and reads the reply.
 * Unlike the protobuf-based IQs, the request is a hand-built JSON object placed in a "req" child,
 * and the reply text is parsed with fastjson. The provider uses the no-argument constructor and
 * feeds each text node to parseResults. Callers check isSuccess before reading the member array
 * through getmArray.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucMessageStatusIQ extends BaseAkIQ {
    private final String TAG = "QueryReceiptsExtension";
    private final String mucRoom;
    private final String messageId;
    private final String messageType;

    private JSONArray memberStatus;
    /**
     * Set only by parseResults when the reply's return_code is 0; stays false for requests and for
     * failed or unparsable replies.
     */
    private boolean success = false;

    public MucMessageStatusIQ(String mucRoom, String messageId, String messageType) {
        super("mucmessagestatus", "http://akey.im/protocol/xmpp/iq/mucmessagestatus");
        this.setType(IQ.Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.mucRoom = mucRoom;
        this.messageId = messageId;
        this.messageType = messageType;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
        iqChildElementXmlStringBuilder.append(">");
        // Without a room and a message id the child element stays empty; a null messageType is
        // written as the quoted text null.
        if (mucRoom != null && messageId != null) {
            String quote = "\"";
            String mucroomElementValue = quote + mucRoom + quote;
            String messageidElementValue = quote + messageId + quote;
            String msgtypeElementValue = quote + messageType + quote;
            // For room r1, message m1 and type chat this yields
            // {mucroom:"r1",messageid:"m1",messagetype:"chat"}, with unquoted keys.
            String optsElementJSONString = "{mucroom:" + mucroomElementValue + ",messageid:" + messageidElementValue + ",messagetype:" + msgtypeElementValue + "}";
            iqChildElementXmlStringBuilder.optElement("req", optsElementJSONString);
        }
        return iqChildElementXmlStringBuilder;
    }

    public JSONArray getmArray() {
        // Returns null after a failed query; after a successful one the array may still be null if
        // the reply had no mucmemstatus field, so callers need both checks.
        if (!success) {
            Log.w(TAG, "qurey failed return null");
            return null;
        }

        if (memberStatus != null) {
            Log.w(TAG, "query result:" + memberStatus.toJSONString());
        } else {
            Log.w(TAG, "query result is empty.");
        }
        return memberStatus;
    }

    public boolean isSuccess() {
        return success;
    }


    protected void parseResults(XmlPullParser parser) {
        String result = null;

        try {
            result = parser.getText();

            final JSONObject jsonObject = JSON.parseObject(result);
            // fastjson's getIntValue gives 0 when the key is missing, so a reply without
            // return_code is also treated as success.
            int returnCode = jsonObject.getIntValue("return_code");
            String description = jsonObject.getString("description");
            if (returnCode == 0) {
                success = true;
                memberStatus = jsonObject.getJSONArray("mucmemstatus");
            } else {
                Log.w(TAG, "return code is :" + returnCode + ",des:" + description);
            }
        } catch (Exception e) {
            Log.w(TAG, "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class MucMessageStatusIQProvider extends IQProvider {

        public MucMessageStatusIQProvider() {
        }

        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucMessageStatusIQ iq = new MucMessageStatusIQ();

            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("mucmessagestatus")) {
                        done = true;
                    }
                }
            }

            return iq;
        }
    }

    /**
     * Used by the provider for replies; unlike the request constructor it sets no type, recipient
     * or sender, and with all request fields null getIQChildElementBuilder writes no req.
     */
    public MucMessageStatusIQ() {
        super("mucmessagestatus", "http://akey.im/protocol/xmpp/iq/mucmessagestatus");
        mucRoom = null;
        messageId = null;
        messageType = null;
    }
}
