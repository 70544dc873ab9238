/*
 * Builds and parses the IQ that asks the server to create a group chat room. An outgoing instance
 * made from a Group serializes a JSON request into a req element. A reply instance is built by the
 * nested provider, which walks the response and hands each known child to a parse method. Those
 * methods fill the result text, both version codes and the optional key bundle, which the
 * accessors then return. Version codes use -1 to mean absent, and with no Group held the same
 * serializer writes back whichever reply fields were parsed.
 */
package app.smack;

import ak.im.module.Group;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class CreateGroupIq extends BaseAkIQ {

    private final String logTag = "CreateGroupextension";

    /**
     * Reads the element's text, Base64-decodes it and parses it as a protobuf private key bundle.
     * A failure in either step is only printed and leaves keyBundle at its previous value, which
     * is null for a freshly parsed reply.
     */
    protected void parseKeyBundle(XmlPullParser parser) {
        try {
            Akeychat.E2EKeysPrivateBundle e2EKeyPrivateBundle
                    = Akeychat.E2EKeysPrivateBundle.parseFrom(Base64Codec.decode(parser.nextText()));
            keyBundle = e2EKeyPrivateBundle;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the element text as a decimal long. An empty or non-numeric text logs a warning and
     * leaves the field at -1, so callers still see it as absent. nextText also moves the parser
     * onto the element's end tag before the provider loop calls next again.
     */
    protected void parseGroupVersionCode(XmlPullParser parser) {
        try {
            groupVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse g-v-c:" + e.getMessage());
        }
    }

    /**
     * Same contract as the group version code, applied to the room-list version code.
     */
    protected void parseListVersionCode(XmlPullParser parser) {
        try {
            listVersionCode = Long.parseLong(parser.nextText());
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse m-l-v-c:" + e.getMessage());
        }
    }

    /**
     * Closes the opening tag, then writes one of two bodies: the JSON request when a group is
     * held, otherwise the parsed reply fields, each only if it was set.
     */
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        if (group != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("reason", reason);

                // description is a nested JSON object stored as its string form, so the server
                // receives an escaped JSON string rather than an object. security is
                // security_group for a secure group and plain_group otherwise.
                JSONObject description = new JSONObject();
                description.put("news", group.getNews());
                description.put("avatarUrl", group.getAvatarUrl());
                if(group.isSecurity()) {
                    description.put("security", "security_group");
                } else {
                    description.put("security", "plain_group");
                }
                // These flags are sent as the strings true or false, not as JSON booleans; for
                // example, a group where only the owner may speak yields "true".
                description.put("only_owner_voice", "" + group.isOnlyOwnerVoice());
                description.put("only_audio", "" + group.isOnlyAudio());
                json.put("description", description.toString());

                json.put("name", group.getSimpleName());
                json.put("members", new JSONArray(group.getMemberListName()));
                json.put("subject", group.getNickName());
                json.put("remoteDestroyAllowed", true);
                json.put("isPublic", "" + group.isPubilcGroup());
                json.put("sendMessageLimit", 3);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(logTag, "illegal group params,create group failed.");
            }
            buf.optElement("req", json.toString());
        } else {
            // -1 is the unset marker, so a version code that really equals -1 is never written.
            if (groupVersionCode != -1)
                buf.optElement("versioncode", groupVersionCode);
            if (listVersionCode != -1)
                buf.optElement("mucroomlistversioncode", listVersionCode);
            if (createResult != null)
                buf.optElement("result", createResult);
        }

        return buf;
    }

    /**
     * Unknown child tags are skipped, and the loop ends at the closing create tag, so elements
     * after that tag are left for the caller.
     */
    public static class CreateGroupProvider extends IQProvider {
        public CreateGroupProvider() {
            super();
        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            CreateGroupIq iq = new CreateGroupIq();
            boolean done = false;

            Log.i("CreateGroupextension", "start parse iq result in CreateGroupextension");

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("result".equals(tag)) {
                        iq.parseResults(parser);
                    } else if ("versioncode".equals(tag)) {
                        iq.parseGroupVersionCode(parser);
                    } else if ("mucroomlistversioncode".equals(tag)) {
                        iq.parseListVersionCode(parser);
                    } else if ("muckeybundle".equals(tag)) {
                        iq.parseKeyBundle(parser);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("create")) {
                        done = true;
                    }
                }
            }
            Log.i("CreateGroupextension","end parse iq result in create group ext:"+iq.getChildElementXML());
            return iq;
        }
    }

    public String getmCreateResult() {
        return createResult;
    }

    public long getmGroupVersionCode() {
        return groupVersionCode;
    }

    public void setmGroupVersionCode(long groupVersionCode) {
        this.groupVersionCode = groupVersionCode;
    }

    public long getmListVersionCode() {
        return listVersionCode;
    }

    public void setmListVersionCode(long listVersionCode) {
        this.listVersionCode = listVersionCode;
    }

    public void setKeyBundle(Akeychat.E2EKeysPrivateBundle keyBundle) {
        this.keyBundle = keyBundle;
    }

    public Akeychat.E2EKeysPrivateBundle getKeyBundle() {
        return keyBundle;
    }

    private Akeychat.E2EKeysPrivateBundle keyBundle;
    private String createResult;
    private long groupVersionCode = -1;
    private long listVersionCode = -1;
    private final String successValue = "success";
    private final Group group;
    private final String reason;

    /**
     * Builds a set IQ that carries only a result string. With no group held, serialization takes
     * the reply branch and writes just that result.
     */
    @Deprecated
    public CreateGroupIq(String result) {
        super("create", "http://akey.im/protocol/xmpp/iq/mucroom");
        final String targetUser = AppConfigManager.getInstance().getServer().getXmppDomain();
        final String fromUser = UserManager.getInstance().getUserMe().getJID();
        this.setType(IQ.Type.set);
        this.setTo(targetUser);
        this.setFrom(fromUser);
        this.group = null;
        this.reason = null;
        this.createResult = result;
    }

    /**
     * Addresses a set IQ from the current user's JID to the server's XMPP domain, so both managers
     * must already return non-null objects, since their results are dereferenced. group must be
     * non-null for the JSON request to be written.
     */
    public CreateGroupIq(Group group, String reason) {
        super("create", "http://akey.im/protocol/xmpp/iq/mucroom");
        final String targetUser = AppConfigManager.getInstance().getServer().getXmppDomain();
        final String fromUser = UserManager.getInstance().getUserMe().getJID();
        this.setType(IQ.Type.set);
        this.setTo(targetUser);
        this.setFrom(fromUser);
        this.group = group;
        this.reason = reason;
    }

    /**
     * Used by the provider to hold a parsed reply; group and reason stay null, so serializing it
     * takes the reply branch.
     */
    private CreateGroupIq() {
        super("create", "http://akey.im/protocol/xmpp/iq/mucroom");
        final String targetUser = AppConfigManager.getInstance().getServer().getXmppDomain();
        final String fromUser = UserManager.getInstance().getUserMe().getJID();
        this.setType(IQ.Type.set);
        this.setTo(targetUser);
        this.setFrom(fromUser);
        this.group = null;
        this.reason = null;
    }

    /**
     * Stores the result element's text as it is. On a read error the previous value remains, which
     * is null for a parsed reply.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            String createResult = parser.nextText();
            this.createResult = createResult;
        } catch (Exception e) {
            Log.w(logTag, "encounter excp in parse results" + e.getMessage());
        }
    }
}
