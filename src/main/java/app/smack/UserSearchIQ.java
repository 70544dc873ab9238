/*
 * Searches users by a key and turns the JSON array reply into FriendInfo entries. The constructors
 * address the server and keep the key, and one of them also sets the sender.
 * getIQChildElementBuilder sends the key as a JSON req element. The nested provider builds a bare
 * instance and calls parseResults on each TEXT event until the closing user tag. parseResults
 * fills results, which getAsimIdAndPhoneNumbers returns.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class UserSearchIQ extends BaseAkIQ {
    private String searchKey = null;
    /**
     * Raw list that parseResults fills only with FriendInfo; it stays null until a reply parses,
     * so the getter can return null.
     */
    private List results = null;
    private JSONArray resultArray;
    public UserSearchIQ(String user, String searchKey) {
        super("user", "http://akey.im/protocol/xmpp/iq/user#search");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(user);
        this.searchKey= searchKey;
    }
    public List<FriendInfo> getAsimIdAndPhoneNumbers(){
        return this.results;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        JSONObject jsonObject = new JSONObject();
        try {
            // A null searchKey makes put remove the key, so the request becomes an empty JSON
            // object.
            jsonObject.put("key",searchKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        xml.optElement("req",jsonObject.toString());
        return xml;
    }

    /**
     * Returns the part before the first '@': "bob@host" gives "bob", a string with no '@' comes
     * back whole, and a leading '@' gives an empty string.
     */
    public String getUserNameByJid(String jid){
        String[] temp = jid.split("@");
        return temp[0];
    }

    /**
     * Each array element must be an object: optJSONObject returns null for any other entry, and
     * the next call on it throws. The catch swallows that, and results keeps the entries added
     * before it. Missing keys become empty strings through optString.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            this.resultArray = new JSONArray(parser.getText());
            Log.i("AsimIDForSearchExtension", "result_for_query:" + resultArray.toString());
            this.results = new ArrayList();
            Log.d("AsimIDForSearchExtension","length :" + resultArray.length());
            for (int i = 0; i < resultArray.length(); i++) {
                Log.d("AsimIDForSearchExtension","1");
                FriendInfo info = new FriendInfo(resultArray.optJSONObject(i).optString("name"),
                        resultArray.optJSONObject(i).optString("akeyid"),
                        resultArray.optJSONObject(i).optString("nick"),
                        resultArray.optJSONObject(i).optString("friend"));
                this.results.add(info);
                Log.d("AsimIDForSearchExtension","2");
            }
            for (int i = 0; i < results.size(); i++) {
                Log.d("AsimIDForSearchExtension","3");
                Log.d("AsimIDForSearchExtension",((FriendInfo)results.get(i)).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the two-argument constructor, but sets no from address.
     */
    public UserSearchIQ(String searchKey) {
        super("user", "http://akey.im/protocol/xmpp/iq/user#search");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.searchKey = searchKey;
    }

    public UserSearchIQ() {
        super("user", "http://akey.im/protocol/xmpp/iq/user#search");
    }

    public static class UserSearchIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser p, int initialDepth) throws Exception {
            UserSearchIQ settings = new UserSearchIQ();
            Log.i("AsimIDForSearchExtension","parset :" + p.toString());
            boolean done = false;
            while(!done) {
                int eventType = p.next();
                if(eventType == XmlPullParser.TEXT) {
                    settings.parseResults(p);
                } else if(eventType == XmlPullParser.END_TAG &&
                        p.getName().equals("user")) {
                    done = true;
                }
            }

            return settings;
        }
    }
}
