/*
 * Asks the server to destroy a group and reads the outcome along with two version numbers. The
 * public constructor stores the group name and a flag for notifying members, and
 * getIQChildElementBuilder sends them as a JSON object in a req element of a set IQ. The nested
 * provider builds a bare instance with a null group name and walks the reply. Text from result,
 * versioncode and mucroomlistversioncode elements goes to the matching parse methods, and the
 * roomdestroy end tag stops the walk. Callers then use isDestroyGroupSuccess and the version
 * getters. A version of -1 means that element was absent or could not be parsed.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class DestroyGroupIq extends BaseAkIQ {

    /**
     * Non-null only on request objects; getIQChildElementBuilder uses it to choose between request
     * and reply output.
     */
    private final String groupName;
    private final boolean notifyingGroupMembers;
    /**
     * Text of the reply's result element; null until parseResults reads one.
     */
    private String result;
    private final String successValue = "success";

    /**
     * -1 marks a version that was not received; both codes keep that value when their element is
     * missing or not a number.
     */
    private long groupVersionCode = -1;
    private long listVersionCode = -1;

    private final String logTag;

    /**
     * nextText reads the element's text and leaves the parser on its end tag; for example "17"
     * becomes 17, and "abc" is logged and leaves -1.
     */
    protected void parseGroupVersionCode(XmlPullParser parser){
        try {
            groupVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse g-v-c:" + e.getMessage());
        }
    }

    /**
     * Same as the group version parse, but for the mucroomlistversioncode element.
     */
    protected void parseListVersionCode(XmlPullParser parser){
        try {
            listVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse m-l-v-c:" + e.getMessage());
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml){
        xml.append(">");
        // A request object has a group name and sends JSON such as
        // {"name":"g1","notifying_group_members":true}.
        if (groupName != null) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("name", groupName);
                jo.put("notifying_group_members", notifyingGroupMembers);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(logTag, "illegal group params,destroy group failed.");
            }
            xml.optElement("req", jo.toString());
        } else {
            // Reply objects write back only the fields that were received, which lets the provider
            // log the parsed reply as XML.
            if (groupVersionCode != -1) {
                xml.optElement("versioncode", groupVersionCode);
            }
            if (listVersionCode != -1) {
                xml.optElement("mucroomlistversioncode", listVersionCode);
            }
            if(result != null){
                xml.optElement("result", result);
            }
        }

        return xml;
    }

    public static class DestroyGroupProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int depth) throws Exception {
            DestroyGroupIq responseQuery = new DestroyGroupIq();
            // This local tag shadows the instance field, which is not available in the static
            // nested class.
            final String logTag = "DestroyGroupExtension";
            Log.i(logTag, "start parse iq result in DestroyGroupExtension");
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                // Only start tags of the three known children are handled; text outside them is
                // ignored.
                if (eventType == XmlPullParser.START_TAG) {
                    String eleName = parser.getName();
                    if("result".equals(eleName)){
                        responseQuery.parseResults(parser);
                    } else if("versioncode".equals(eleName)){
                        responseQuery.parseGroupVersionCode(parser);
                    } else if("mucroomlistversioncode".equals(eleName)){
                        responseQuery.parseListVersionCode(parser);
                    }

                } else if (eventType == XmlPullParser.END_TAG) {

                    if (parser.getName().equals("roomdestroy")) {
                        done = true;
                    }
                }
            }
            // Re-serializes the parsed reply through getIQChildElementBuilder, so the log shows
            // the result and versions as read.
            Log.i(logTag, "end parse iq result in destroy group ext:" + responseQuery.getChildElementXML());
            return responseQuery;
        }
    }

    public long getmGroupVersionCode() {
        return groupVersionCode;
    }

    public long getmListVersionCode() {
        return listVersionCode;
    }

    public void setmGroupVersionCode(long groupVersionCode) {
        this.groupVersionCode = groupVersionCode;
    }

    public void setmListVersionCode(long listVersionCode) {
        this.listVersionCode = listVersionCode;
    }

    /**
     * Calling equals on the constant handles a null result, so a missing result element gives
     * false, as does any text other than "success".
     */
    public boolean isDestroyGroupSuccess(){
        return successValue.equals(result);
    }

    /**
     * Exceptions are logged and leave result null, which isDestroyGroupSuccess reports as failure.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            result = parser.nextText();
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
        }
    }

    /**
     * Reply-side constructor used by the provider; it also sets the current user's JID as sender,
     * so a user must be present in UserManager.
     */
    private DestroyGroupIq() {
        super("roomdestroy", "http://akey.im/protocol/xmpp/iq/mucroom#roomdestroy");
        this.setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        groupName = null;
        logTag = this.getClass().getSimpleName();
        notifyingGroupMembers = false;
    }

    public DestroyGroupIq(String groupName, boolean notifyingGroupMembers) {
        super("roomdestroy", "http://akey.im/protocol/xmpp/iq/mucroom#roomdestroy");
        this.setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.groupName = groupName;
        logTag = this.getClass().getSimpleName();
        this.notifyingGroupMembers = notifyingGroupMembers;
    }

}
