package app.smack;

import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * @ClassName: PublicUserWithPhoneIQ
 * @Description: user search via phone or random
 */
public class PublicUserWithPhoneIQ extends BaseAkIQ {

    /**
     * variable for start index
     */
    private int index;
    /**
     * variable for random user list size
     */
    private int length;
    /**
     * variable for user phone
     */
    private String phone;
    /**
     * variable for region num ,example +86
     */
    private String region;
    /**
     * variable for server Response
     */
    private Akeychat.PublicUserGetResponse response;
    /**
     * variable for result string
     */
    private String responseText;
    /**
     * variable for request module if phone query
     */
    private boolean isPhoneQuery;
    /**
     * variable for list of public user
     */
    private List publicUsers;
    /**
     * variable for total count
     */
    private long totalCount;
    private boolean usersRewritten;


    /**
     * constructor
     *
     * @param phone  for query by phone
     * @param region region num ,example +86
     * @param index  start index
     * @param len    random user list size
     */
    public PublicUserWithPhoneIQ(String phone, String region, int index, int len) {
        // A phone query for one page: index is the start position and len is the page size.
        super("get_publicuser_with_phone", "http://akey.im/protocol/xmpp/iq/get_publicuser_with_phone");
        setType(Type.get);
        setFrom(UserManager.getInstance().getUserMe().getJID());
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.phone = phone;
        this.region = region;
        this.index = index;
        this.length = len;
        this.isPhoneQuery = true;
    }

    /**
     * from is set here because toUser reads getFrom() while the provider is still parsing.
     */
    private PublicUserWithPhoneIQ() {
        super("get_publicuser_with_phone", "http://akey.im/protocol/xmpp/iq/get_publicuser_with_phone");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.isPhoneQuery = false;
    }

    /**
     * converts a stranger info to a user
     *
     * @param info stranger info from the server
     * @return the user, or null if info is null
     */
    private User toUser(Akeychat.StrangerInfo info) {
        if(info == null){
            Log.w("QueryPublicUserWithPhone", "info is null");
            return null;
        }else{
            UserManager userManager = UserManager.getInstance();
            // Strangers are built against the domain of this IQ's from address.
            return userManager.generateAStranger(info, getFrom().getDomain().toString());
        }

    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isPhoneQuery) {
            Akeychat.PublicUserGetWithPhoneRequest.Builder builder = Akeychat.PublicUserGetWithPhoneRequest.newBuilder();
            builder.setNn(phone);
            builder.setIndex(index);
            builder.setLen(length);
            // An empty or null region is left unset in the request.
            if (!TextUtils.isEmpty(region))
                builder.setCcc(region);
            String logInfo = ",start:" + index + ",offset:" + length + ",phone:" + phone + ",region:" + region;
            Log.i("QueryPublicUserWithPhone", logInfo);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            if (responseText != null) {
                xml.optElement("result", responseText);
            }
        }
        return xml;
    }

    /**
     * getter
     * @return List<User>
     */
    public List<User> getPublicUsers() {
        // When the from and to domains differ, each user gets JID name@fromDomain and name
        // name#serverId. For example, "alice" with server id 7 becomes "alice#7". The users are
        // changed in place, so the rewrite is applied only once.
        if(!usersRewritten && !getFrom().getDomain().toString().equals(getTo().getDomain().toString()) && publicUsers != null){
            usersRewritten = true;
            String domain = getFrom().getDomain().toString();
            for(User user : (List<User>)publicUsers){
                user.setJID(user.getName()+"@"+ domain);
                user.setName(user.getName()+"#"+ AppConfigManager.getInstance().getServerIdByDomain(domain));
            }
        }
        // This is null when the response held no users, because the list is created lazily.
        return publicUsers;
    }

    public long getTotalCount() {
        return totalCount;
    }
    protected void parseResults(XmlPullParser parser) {
        try {
            String result = parser.getText();
            responseText = result;
            this.response = Akeychat.PublicUserGetResponse.parseFrom(Base64Codec.decode(this.responseText));
            this.response = (Akeychat.PublicUserGetResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            Log.i("QueryPublicUserWithPhone", "parse public user :" + response.toString());
            List<Akeychat.StrangerInfo> list_of_public_users = response.getPublicUserListList();
            // totalCount comes from the server response, not from the size of the parsed list.
            totalCount = response.getTotalCount();
            for (Akeychat.StrangerInfo info : list_of_public_users) {
                if (info != null) {
                    User user = toUser(info);
                    // The list is created on the first non-null entry only, so an empty response
                    // leaves publicUsers null.
                    if (publicUsers == null) {
                        publicUsers = new ArrayList<>();
                    }
                    if (user != null)
                        publicUsers.add(user);
                    else
                        Log.w("QueryPublicUserWithPhone", "user is null:" + info.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class PublicUserWithPhoneIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth)
                throws Exception {
            PublicUserWithPhoneIQ publicUserWithPhoneIQ = new PublicUserWithPhoneIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                // Each text node is parsed and adds to publicUsers until the closing
                // get_publicuser_with_phone tag.
                if (eventType == XmlPullParser.TEXT) {
                    publicUserWithPhoneIQ.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("get_publicuser_with_phone")) {
                        done = true;
                    }
                }
            }
            return publicUserWithPhoneIQ;
        }

    }
}
