/*
 * Searches public group chat rooms on the server's XMPP domain, one page at a time. A request
 * instance encodes the filter text, index, length and a public-switch flag as a Base64 protobuf in
 * the req element. The provider builds a reply instance and feeds each text event to parseResults,
 * which decodes the response. When the return code is 0, parseResults turns each room entry into a
 * Group with its owner and membership flag. Callers read the groups and the total count reported
 * by the server.
 */
package app.smack;

import ak.im.module.Group;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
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
 * Extension for query info from server
 */
public class PublicMucQueryIQ extends BaseAkIQ{

    private final boolean checkPublicSwitch;
    private final String searchKey;
    /**
     * Index and length select the page and are sent unchanged.
     */
    private int index;
    private int length;
    private boolean isRequest;
    private String resultXml;
    /**
     * Created only when a reply with return code 0 arrives, so it is null if no such reply was
     * parsed and empty if that reply listed no rooms.
     */
    private List publicGroups;
    private long totalCount;
    private Akeychat.PublicMucGetResponse response;

    public PublicMucQueryIQ(String searchKey,int index,int length,boolean checkPublicSwitch) {
        super("publicmuc", "http://akey.im/protocol/xmpp/iq/publicmuc");

        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());

        this.searchKey = searchKey;
        this.index=index;
        this.length=length;
        isRequest=true;
        this.checkPublicSwitch = checkPublicSwitch;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        if(isRequest){
            Akeychat.PublicMucGetRequest.Builder publicMucGetRequest = Akeychat.PublicMucGetRequest.newBuilder();

            String sk = searchKey;
            // A null or empty key becomes an empty filter; the key is trimmed, so "  chat " is
            // sent as "chat".
            if(TextUtils.isEmpty(sk)){
                Log.i("QueryPublicGroupExtension", "we set null search key");
                sk =  "";
            }
            publicMucGetRequest.setFilter(sk.trim());
            publicMucGetRequest.setCheckPublicSwitch(checkPublicSwitch);
            publicMucGetRequest.setIndex(index);
            publicMucGetRequest.setLen(length);

            buf.optElement("req",  Base64Codec.encodeBytes(publicMucGetRequest.build().toByteArray()));
        }else{
            // A reply instance writes its raw text back only once parseResults has stored some.
            if(resultXml!=null){
                buf.optElement("result",resultXml);
            }
        }

        return buf;
    }

    public long getTotalCount(){
        return totalCount;
    }

    /**
     * get query public groups
     */
    public List<Group> getmPublicGroups(){
        return publicGroups;
    }

    protected void parseResults(XmlPullParser parser) {
        try{
            resultXml=parser.getText();
            response = Akeychat.PublicMucGetResponse.parseFrom(Base64Codec.decode(resultXml));
            response = (Akeychat.PublicMucGetResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(),response);

            if(response!=null){
                if(response.getResult().getReturnCode()== 0){
                    if(publicGroups==null){
                        publicGroups= new ArrayList();
                    }
                    // totalCount is updated only when the return code is 0.
                    totalCount=response.getTotalCount();
                    for(Akeychat.MucroomBasicSearchInfo info : response.getPublicMucListList()){
                        if(info!=null){
                            try{
                                // Each room becomes a Group whose owner is built as a stranger and
                                // whose membership flag is taken from the entry.
                                Group group = GroupManager.getInstance().generateAGroup(info.getMucroom());
                                group.setmOwner(UserManager.getInstance().generateAStranger(info.getOwner(),null));
                                group.setMember(info.getIsMember());
                                publicGroups.add(group);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        }catch(Exception e){
            // Decode failures are logged, and the groups and totalCount keep whatever they already
            // held.
            e.printStackTrace();
            Log.w("QueryPublicGroupExtension","encounter excp in parse results"+e.getMessage());
        }

    }

    /**
     * Used by the provider; like the request constructor, it sets type get, the server domain as
     * recipient and the current user's JID as sender.
     */
    public PublicMucQueryIQ() {
        super("publicmuc", "http://akey.im/protocol/xmpp/iq/publicmuc");
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());

        searchKey = null;
        isRequest=false;
        checkPublicSwitch = false;
    }

    public static class PublicMucProvider extends IQProvider{
        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            PublicMucQueryIQ publicMucQueryIQ = new PublicMucQueryIQ();

            boolean done = false;
            while(!done){
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT){
                    publicMucQueryIQ.parseResults(parser);
                }else if(eventType == XmlPullParser.END_TAG){
                    if(parser.getName().equals("publicmuc")){
                        done=true;
                    }
                }
            }
            return publicMucQueryIQ;
        }
    }
}
