/*
 * Searches for users by keyword, possibly on another server, and turns the reply into User
 * objects. The public constructor carries the keyword, server id and search type into a Base64
 * protobuf request, and it sets no recipient. The nested provider builds an instance through the
 * private constructor. parseResults decodes each text node, records the return code and
 * description, and builds one User per stranger entry. When the reply's sender domain differs from
 * its recipient's, getPublicUser rewrites those users' JIDs and names.
 */
package app.smack;

import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserSearchIQ2 extends BaseAkIQ{

    private boolean isRequest;
    /**
     * A raw list that parseResults fills with User objects and getPublicUser casts back one by
     * one.
     */
    private ArrayList publicUsers;
    /**
     * Makes the rewrite in getPublicUser run once per list. Without it, a second call would append
     * the server id suffix again.
     */
    private boolean publicUsersQualified;
    private final String keyword;
    private String serverId;
    private Akeychat.UserSearchGetResponse response;
    private int returnCode = 0;
    private String description = "";
    private String resultXml;
    /**
     * This default is kept when the constructor receives a null type.
     */
    private Akeychat.UserSearchType searchType = Akeychat.UserSearchType.COMMON_SEARCH;
    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
       // Closes the opening tag that the builder has already written, so the req or result element
       // is nested inside usersearch.
       iqChildElementXmlStringBuilder.append(">");
       if(isRequest) {
           Akeychat.UserSearchGetRequest.Builder builder = Akeychat.UserSearchGetRequest.newBuilder();
           Log.i("SearchUserFromOtherServer", "search key is " + keyword);
           builder.setFilter(keyword);
           builder.setServerId(serverId);
           builder.setType(searchType);
           Log.i("SearchUserFromOtherServer", "userSearchType is " + searchType.toString());
           iqChildElementXmlStringBuilder.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
       } else {
           if(resultXml != null) {
               iqChildElementXmlStringBuilder.optElement("result", resultXml);
           }
       }
       return iqChildElementXmlStringBuilder;
    }

    public String getDes() {
        return description;
    }

    public ArrayList<User> getPublicUser() {
        // A sender domain that differs from the recipient domain marks the users as coming from
        // that other domain, so they are qualified with it.
        if(!getFrom().getDomain().toString().equals(getTo().getDomain().toString())) {
            if(publicUsers != null && !publicUsersQualified) {
                publicUsersQualified = true;
                String domain = this.getFrom().getDomain().toString();
                for(Object obj : publicUsers) {
                    User user = (User) obj;
                    // The JID is set first, from the name before it changes. For example, name
                    // alice with domain d2 gives JID alice@d2 and then the name alice#, followed
                    // by the server id that AppConfigManager maps to d2.
                    user.setJID(user.getName()+"@"+domain);
                    user.setName(user.getName()+"#"+AppConfigManager.getInstance().getServerIdByDomain(domain));
                }
            }
        }

        return publicUsers;
    }

    public int getReturnCode() {
        return returnCode;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            response = Akeychat.UserSearchGetResponse.parseFrom(Base64Codec.decode(resultXml = parser.getText()));
            response = (Akeychat.UserSearchGetResponse)IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            Log.i("SearchUserFromOtherServer", "parse public user :" + response.toString());
            // A new list is created on each call, so a later text node replaces the users from an
            // earlier one.
            publicUsers = new ArrayList<>();
            returnCode = response.getResult().getReturnCode();
            description = response.getResult().getDescription();
            for(Akeychat.StrangerInfo info : response.getUsersList()) {
                // Entries for which the manager returns null are dropped, so the list can be
                // shorter than the reply's user list.
                User user = UserManager.getInstance().generateAStranger(info, "");
                if(user != null) {
                    publicUsers.add(user);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public UserSearchIQ2(String keyword, String serverId, Akeychat.UserSearchType searchType) {
        super("usersearch", "http://akey.im/protocol/xmpp/iq/usersearch");
        setType(Type.get);
        this.keyword = keyword;
        isRequest = true;
        if(searchType != null) {
            this.searchType = searchType;
        }
        this.serverId = serverId;
    }

    /**
     * Private and used by the provider. It presets the sender and recipient and keeps keyword
     * null, because this instance only holds a reply.
     */
    private UserSearchIQ2() {
        super("usersearch", "http://akey.im/protocol/xmpp/iq/usersearch");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.keyword = null;
        isRequest = false;
    }

    public static class UserSearchProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            UserSearchIQ2 iq = new UserSearchIQ2();
            boolean done = false;
            while(!done) {
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("usersearch")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
