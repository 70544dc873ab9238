/*
 * Removes members from a group. Unlike the protobuf IQs, it uses plain JSON and separate XML
 * children. The public constructor builds a set IQ to the server's XMPP domain, with the group
 * name and member array as a JSON object in req. The provider dispatches on the reply's result,
 * versioncode and mucroomlistversioncode child tags and stores their texts.
 * isKickGroupMemberSuccess reports whether the result text was "success". Whether an instance
 * serializes as a request or a reply depends only on whether members is null.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Removes members from a group; the counterpart of InviteGroupMemberIQ. The request is JSON
 * {"name": group, "members": [user names]} in req; the reply carries "success" in result and the
 * new group and member list version codes.
 */
public class KickMemberIQ extends BaseAkIQ {
    private static final String ELEMENT = "kickmember";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/mucroom#kickmember";

    private final String logTag = "KickGroupMemberExtension";
    private final String successValue = "success";
    private String kickResult;
    /**
     * -1 marks that no version code has been parsed. Both codes keep -1 until a matching element
     * holds a valid number, and the serializer omits a code while it is -1.
     */
    private long groupVersionCode = -1L;
    private long listVersionCode = -1L;
    private final JSONArray members;
    private final String groupName;

    /**
     * Used only by the provider. Its null members makes getIQChildElementBuilder take the reply
     * branch.
     */
    private KickMemberIQ() {
        super(ELEMENT, NAMESPACE);
        members = null;
        groupName = null;
    }

    public KickMemberIQ(String name, JSONArray members) {
        super(ELEMENT, NAMESPACE);
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.members = members;
        this.groupName = name;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // A request is recognised by a non-null members array, not by a flag, so a request built
        // with a null array would serialize as an empty reply.
        if (members != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", groupName);
                jsonObject.put("members", members);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(logTag, "illegal group params,kick member failed.");
            }
            xml.optElement("req", jsonObject.toString());
        } else {
            // Each reply field is written only when it was parsed. For example, a reply with
            // result "success" and versioncode 7 but no list code yields just those two elements.
            if (kickResult != null)
                xml.optElement("result", kickResult);
            if (groupVersionCode != -1L)
                xml.optElement("versioncode", groupVersionCode);
            if (listVersionCode != -1L)
                xml.optElement("mucroomlistversioncode", listVersionCode);
        }
        return xml;
    }

    /**
     * True when the server answered "success".
     */
    public boolean isKickGroupMemberSuccess() {
        // The constant is the receiver of equals, so a missing result (null) gives false instead
        // of throwing.
        return successValue.equals(kickResult);
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // nextText reads the element's text and moves the parser to its end tag. A failure
            // leaves kickResult null.
            kickResult = parser.nextText();
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
        }
    }

    protected void parseGroupVersionCode(XmlPullParser parser) {
        try {
            // Non-numeric text such as "abc" throws NumberFormatException, which is caught, so
            // groupVersionCode stays -1.
            groupVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse g-v-c:" + e.getMessage());
        }
    }

    protected void parseListVersionCode(XmlPullParser parser) {
        try {
            // Parsed the same way as the group code; an unparsable value leaves listVersionCode at
            // -1.
            listVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse m-l-v-c:" + e.getMessage());
        }
    }

    public static class KickMemberIQProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            KickMemberIQ iq = new KickMemberIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                // Only start tags are dispatched. Unknown children and stray text are skipped
                // until the closing kickmember tag.
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("result".equals(name)) {
                        iq.parseResults(parser);
                    } else if ("versioncode".equals(name)) {
                        iq.parseGroupVersionCode(parser);
                    } else if ("mucroomlistversioncode".equals(name)) {
                        iq.parseListVersionCode(parser);
                    }
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
