/*
 * Sends an akeyid IQ to the server domain, as a get for a query or a set for an update, and
 * interprets the reply. The request has an empty child element, and its sender comes from
 * sessionId. Replies are built by SetAkeyIdProvider, which passes each text node to parseResults.
 * After that, getNamelist and getResult_for_query_map expose a parsed query reply, and getResult_t
 * returns any other text.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

public class SetAkeyIdIq extends BaseAkIQ {

   private String userName = null;
   private String jid = null;
   private String resultText;
   private Map resultMap;
   private JSONArray resultJson;
   private List nameList;
   private boolean flag;
   /**
    * isQuery chooses the IQ type: get for a query, set for an update.
    */
   public SetAkeyIdIq(String sessionId, String name, boolean isQuery, boolean newFlag) {
        super("akeyid", "http://akey.im/protocol/xmpp/iq/setakeyid");
        if(isQuery) {
           setType(Type.get);
        } else {
           setType(Type.set);
        }
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(sessionId);
        // The name is kept both as given and with everything from the first @ on removed.
        userName = getUserNameByJid(name);
        jid = name;
        flag = newFlag;
   }

   @Override
   protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Only closes the opening tag, so no payload travels with the request.
        xml.append(">");
        return xml;
   }

    public List<String> getNamelist(){
       return nameList;
    }

    public Map<String,String> getResult_for_query_map(){
       return resultMap;
    }

    public String getResult_t(){ return resultText;}

    /**
     * Returns the part before the first @, e.g. "u1@d" gives "u1"; text without @ and null come
     * back unchanged.
     */
    public String getUserNameByJid(String jid){
       if(jid != null && jid.contains("@")) {
           String[] names = jid.split("@");
           return names[0];
       }
       return jid;
    }

   /**
    * Text that starts with "[" is read as a query reply: a JSON array of objects with "name" and
    * "akeyid"; missing keys give "". With a duplicate name, the list keeps both entries while the
    * map keeps the last value. Any other text is kept as the plain result.
    */
   protected void parseResults(XmlPullParser parser){
       try {
           String text = parser.getText();
           if(text == null || !text.trim().startsWith("[")) {
               resultText = text;
           }else{
               resultJson = new JSONArray(text);
               resultMap = new HashMap<>();
               nameList = new ArrayList<>();
               for(int i=0;i<resultJson.length();i++){
                   // optJSONObject gives null for an entry that is not an object, and the
                   // following optString then throws. The catch below stops the loop, leaving the
                   // entries read so far.
                   String name = resultJson.optJSONObject(i).optString("name");
                   String value = resultJson.optJSONObject(i).optString("akeyid");
                   nameList.add(name);
                   resultMap.put(name,value);
               }
           }
        } catch (Exception e) {
            e.printStackTrace();
        }
   }

   public SetAkeyIdIq() {
        super("akeyid", "http://akey.im/protocol/xmpp/iq/setakeyid");
   }

   public static class SetAkeyIdProvider extends IQProvider {

       /**
        * Each text event calls parseResults again, so later text replaces earlier results; parsing
        * ends at the closing akeyid tag.
        */
       public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
           boolean done = false;
           SetAkeyIdIq akeyIdIq = new SetAkeyIdIq();
           while (!done) {
               int eventType = parser.next();
               if (eventType == XmlPullParser.TEXT) {
                   akeyIdIq.parseResults(parser);
               }
               if (eventType == XmlPullParser.END_TAG) {
                   if (parser.getName().equals("akeyid")) {
                       done = true;
                   }
               }
           }
           return akeyIdIq;
       }

   }
}
