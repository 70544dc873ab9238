/*
 * Fetches profile data for a list of friend user names. The list-taking constructor addresses the
 * server and keeps the names, and getIQChildElementBuilder packs them into a Base64
 * FriendsGetRequest. For replies, the nested provider builds a bare instance, sends every TEXT
 * event to parseResults and stops at the closing getfriends tag. parseResults turns each returned
 * friend entry into a User through UserManager and stores it in userMap under its name, where
 * getUser and getmUserMap read it.
 */
package app.smack;

import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GetFriendsIQ extends BaseAkIQ {

    private final String logTag = "QueryUserIQ";
    private Map userMap = new HashMap();
    private ArrayList usernames;
    public GetFriendsIQ(ArrayList<String> usernames){
        super("getfriends", "http://akey.im/protocol/xmpp/iq/getfriends");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender JID is assembled as username@domain from AppConfigManager, not taken from the
        // logged-in user's JID.
        setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        this.usernames = usernames;
    }
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        // Reply instances have null usernames, so they write only the closing '>' and no req
        // element.
        if (usernames != null) {
            Akeychat.FriendsGetRequest.Builder b = Akeychat.FriendsGetRequest.newBuilder();
            b.addAllUsername(usernames);

            xml.optElement("req", Base64Codec.encodeBytes(b.build().toByteArray()));
        }
        return xml;
    }

    /**
     * Keys are the user.getName() values stored by parseResults, so the lookup needs that name; an
     * unknown key returns null.
     */
    public User getUser(String userjid) {
        return (User) this.userMap.get(userjid);
    }

    public Map<String, User> getmUserMap() {
        return this.userMap;
    }

    /**
     * No exception is caught here, so a decode or protobuf failure propagates out of the
     * provider's parse. Entries for which generateAFriend returns null are skipped, and a repeated
     * name overwrites the earlier User in the map.
     */
    protected void parseResults(XmlPullParser parser) throws IOException {
        Log.w(logTag, "start parse result in vcard");

        String text = parser.getText();
        Akeychat.FriendsGetResponse response = Akeychat.FriendsGetResponse.parseFrom(Base64Codec.decode(text));
        response = (Akeychat.FriendsGetResponse)IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        for (Akeychat.UserPublicSyncResponse syncResponse : response.getFriendsList()) {
            User user = UserManager.getInstance().generateAFriend(syncResponse);
            if (user == null){
                continue;
            }
            this.userMap.put(user.getName(), user);
        }
        Log.w(logTag, "end parse result in vcard");
    }

    /**
     * Used by the provider; it leaves the type, addressing and usernames unset.
     */
    public GetFriendsIQ() {
        super("getfriends", "http://akey.im/protocol/xmpp/iq/getfriends");
    }

    public static class GetFriendsIQProvider extends IQProvider {
        private final String logTag = "QueryUserIQ.Provider";

        public GetFriendsIQProvider() {
        }

        @Override
        public IQ parse(XmlPullParser p, int initialDepth) throws Exception {
            GetFriendsIQ getFriendsIQ = new GetFriendsIQ();
            Log.i(logTag, "start parse io result in vcard");
            boolean done = false;
            while(!done) {
                int eventType = p.next();
                if(eventType == XmlPullParser.TEXT) {
                    getFriendsIQ.parseResults(p);
                } else if(eventType == XmlPullParser.END_TAG && p.getName().equals("getfriends")) {
                    done = true;
                }
            }
            return getFriendsIQ;
        }
    }
}
