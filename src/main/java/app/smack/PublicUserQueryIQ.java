/*
 * Searches public user profiles on a chosen server, one page at a time. The public constructor
 * targets the recipient given by an IqFromTo. It sends the filter, index, length and a
 * public-switch flag as a Base64 protobuf req element. The provider parses the reply into stranger
 * Users tagged with the sender's domain. getPublicUsers rewrites their JIDs and names once when
 * the sender and recipient domains differ.
 */
package app.smack;

import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Extension for query info from server
 */
public class PublicUserQueryIQ extends BaseAkIQ{
    private final String searchKey;
    private int index;
    private int length;
    private boolean isRequest;
    private boolean checkPublic;
    private String rawResult;
    private List users;
    private long totalCount;
    private Akeychat.PublicUserGetResponse response;
    private boolean usersRewritten;

    /**
     * Builds a stranger User from the entry, passing the domain of this IQ's current sender; a
     * null entry yields null and logs a warning.
     */
    private User toUser(Akeychat.StrangerInfo info) {
        if (info == null) {
            Log.w("QueryPublicUser", "info is null");
            return null;
        } else {
            return UserManager.getInstance().generateAStranger(info,getFrom().getDomain().toString());
        }
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        if(isRequest){
            Akeychat.PublicUserGetRequest.Builder publicUserGetRequest = Akeychat.PublicUserGetRequest.newBuilder();

            String searchKey = this.searchKey;
            // A null or empty key is sent as an empty filter; unlike the group search, the key is
            // not trimmed.
            if(TextUtils.isEmpty(searchKey)){
                Log.i("QueryPublicUser", "we set null search key");
                searchKey="";
            }
            publicUserGetRequest.setFilter(searchKey);
            publicUserGetRequest.setIndex(index);
            publicUserGetRequest.setLen(length);
            publicUserGetRequest.setCheckPublicSwitch(checkPublic);

            Log.i("QueryPublicUser","search key:"+searchKey+",start:"+index+",offset:"+length+",isCheckPublic:"+checkPublic+",is null:"+TextUtils.isEmpty(this.searchKey));

            buf.optElement("req",  Base64Codec.encodeBytes(publicUserGetRequest.build().toByteArray()));
        }else{
            if(rawResult !=null){
                buf.optElement("result", rawResult);
            }
        }

        return buf;
    }

    /**
     * get query public users
     * @return public user list
     */
    public List<User> getPublicUsers(){
        // When the sender and recipient domains differ, each stored user is rewritten in place.
        // For example, name "bob" becomes JID "bob@<from domain>" and name "bob#<server id>".
        // Because the list itself is modified, the rewrite is applied only once.
        if (!usersRewritten && !this.getFrom().getDomain().toString().equals(this.getTo().getDomain().toString()) && this.users != null){
            usersRewritten = true;
            // The sender's domain supplies both the JID suffix and the server id looked up through
            // AppConfigManager.
            String server = this.getFrom().getDomain().toString();
            Iterator<User> iterator = this.users.iterator();
            while(iterator.hasNext()){
                User user = (User)iterator.next();
                // The JID is set before the name changes; swapping these two lines would put the
                // "#" suffix into the JID.
                user.setJID(user.getName() + '@' + server);
                user.setName(user.getName() + '#' + AppConfigManager.getInstance().getServerIdByDomain(server));
            }
        }
        return this.users;
    }

    public long getTotalCount(){
        return totalCount;
    }

    /**
     * Decodes the Base64 protobuf, passes it through dealIqResponseParam, stores totalCount and
     * converts every non-null entry to a User. The users list is created on the first non-null
     * entry, so a reply with no entries leaves it null rather than empty. Entries that convert to
     * null are logged and skipped, and an exception partway through keeps the users already added.
     */
    protected void parseResults(XmlPullParser parser) {
        try{
            rawResult = parser.getText();
            response = Akeychat.PublicUserGetResponse.parseFrom(Base64Codec.decode(rawResult));
            response = (Akeychat.PublicUserGetResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(),response);
            Log.i("QueryPublicUser","parse public user :"+response.toString());
            List<Akeychat.StrangerInfo> publicUserList = response.getPublicUserListList();
            totalCount=response.getTotalCount();
            for(Akeychat.StrangerInfo info: publicUserList){
                if(info!=null){
                    User u=toUser(info);
                    if(this.users==null){
                        this.users = new ArrayList();
                    }
                    if(u!=null)
                        this.users.add(u);
                    else
                        Log.w("QueryPublicUser","user is null:"+info.toString());
                }

            }

        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * checkPublic is unboxed into a boolean field, so a null argument throws NullPointerException.
     * Only the recipient of iqFromTo is used; the sender is always the current user's JID.
     */
    public PublicUserQueryIQ(String searchKey,int index,int length,Boolean checkPublic,IqFromTo iqFromTo) {
        super("publicuser", "http://akey.im/protocol/xmpp/iq/publicuser");

        setType(IQ.Type.get);
        setTo(iqFromTo.getTo());
        setFrom(UserManager.getInstance().getUserMe().getJID());

        this.searchKey = searchKey;
        this.index=index;
        this.length=length;
        this.checkPublic = checkPublic;

        isRequest=true;
    }

    /**
     * Private and used only by the provider; isRequest is false, the recipient is the server's
     * XMPP domain and the sender is the current user's JID.
     */
    private PublicUserQueryIQ() {
        super("publicuser", "http://akey.im/protocol/xmpp/iq/publicuser");
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        searchKey = null;
        isRequest=false;
    }

    /**
     * Every text event inside the publicuser element is passed to parseResults, so several text
     * events add their users to the same list.
     */
    public static class PublicUserProvider extends IQProvider{
        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            PublicUserQueryIQ publicUserQueryIQ = new PublicUserQueryIQ();

            boolean done = false;
            while(!done){
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT){
                    publicUserQueryIQ.parseResults(parser);
                }else if(eventType == XmlPullParser.END_TAG){
                    if(parser.getName().equals("publicuser")){
                        done=true;
                    }
                }
            }
            return publicUserQueryIQ;
        }
    }
}
