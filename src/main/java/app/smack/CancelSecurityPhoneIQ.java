/*
 * Builds and parses the cancelsecurityphone IQ exchanged with the server's XMPP domain, in one of
 * two modes chosen by queryMode. In query mode a get request with an empty child is sent, and the
 * reply text is read as JSON holding a reqid. Otherwise a set request sends the SMS code and reqid
 * as JSON in a req element, and the reply counts as success only if its text equals the success
 * marker. The provider builds a bare instance and feeds it every text event until the closing
 * cancelsecurityphone element.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Extension for cancel the securityPhone
 */
public  class CancelSecurityPhoneIQ extends BaseAkIQ {
    private boolean success;
    private String resultReqId;
    private JSONObject resultJson;
    private String rawText;
    /**
     * Static, so all instances share one value: a reply parsed by the provider is read in whatever
     * mode the last four-argument constructor set.
     */
    private static boolean queryMode;
    boolean isRequest;
    private String successMarker = "success";
    private String smsCode;
    private String requestId;


    /**
     * Used by the provider for replies; it sets neither the type nor queryMode.
     */
    public CancelSecurityPhoneIQ() {
        super("cancelsecurityphone", "http://akey.im/protocol/xmpp/iq/cancelsecurityphone");
    }
    /**
     * queryMode true: a get request, the reply carries a reqid
     * queryMode false: a set request carrying smscode and reqid
     */
    public CancelSecurityPhoneIQ(String from,String smsCode,String requestId,boolean queryMode) {
        super("cancelsecurityphone", "http://akey.im/protocol/xmpp/iq/cancelsecurityphone");
        this.queryMode=queryMode;
        isRequest=true;

        if(queryMode){
            setType(IQ.Type.get);
        }else{
            setType(Type.set);
            this.smsCode=smsCode;
            this.requestId=requestId;
        }
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(from);


    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        JSONObject bodyObject = new JSONObject();
        try {
            // In query mode the builder emits only ">" and no req child; in set mode req holds a
            // JSON object with the keys smscode and reqid.
            if (!queryMode) {
                bodyObject.put("smscode", smsCode);
                bodyObject.put("reqid", requestId);
            }
        }catch (JSONException e){e.printStackTrace();}
        if(!queryMode){
            buf.optElement("req",bodyObject.toString());
        }
        return buf;
    }

    public String getResult_reqId() {
        return resultReqId;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) {
        try{
            if(!queryMode){
                rawText=parser.getText();
                // Any text other than exactly "success" leaves success unchanged, so it stays
                // false on a fresh instance.
                if(successMarker.equals(rawText)){
                    success=true;
                }
            }else{
                resultJson= new JSONObject(parser.getText());
                // A reply without reqid makes getString throw, so the catch below resets success
                // to false.
                resultReqId = resultJson.getString("reqid");
                success=true;
            }
        }catch(Exception e){
            e.printStackTrace();
            success=false;
        }
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public static class CancelSecurityPhoneProvider extends IQProvider{

        /**
         * Every text event, including whitespace between elements, reaches parseResults; in query
         * mode whitespace text fails JSON parsing and sets success to false.
         */
        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            CancelSecurityPhoneIQ iq = new CancelSecurityPhoneIQ();
            boolean done = false;
            Log.i("UnBindSecurityPhoneExtension", "parset :"+parser.toString());
            while(!done){
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT){
                    iq.parseResults(parser);
                }else if(eventType == XmlPullParser.END_TAG){
                    if(parser.getName().equals("cancelsecurityphone")){
                        done = true;
                    }
                }
            }
            return iq;
        }
    }
}
