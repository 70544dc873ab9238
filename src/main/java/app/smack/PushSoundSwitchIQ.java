/*
 * Sets the user's push-sound switch on the server and reads back the reply text. A request comes
 * from the two-argument constructor and sends a set IQ whose <req> holds a JSON object with the
 * single key pushsoundswitch. The provider builds an instance with the no-argument constructor and
 * passes each text node to parseResults. The reply is either the word success or a number, exposed
 * through isSuccess and getVersionCode.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class PushSoundSwitchIQ extends BaseAkIQ {


    /**
     * Used by the provider. It leaves isRequest false, so serializing such an instance writes an
     * empty child element.
     */
    public PushSoundSwitchIQ() {
        super("pushsoundswitch", "http://akey.im/protocol/xmpp/iq/userprop#setpushsoundswitch");
    }

    private  String resultText;
    private  boolean success;
    private String soundSwitch;

    private long versionCode;
    private String from;

    boolean isRequest;
    public PushSoundSwitchIQ(String from, String soundSwitch) {
        super("pushsoundswitch", "http://akey.im/protocol/xmpp/iq/userprop#setpushsoundswitch");
        this.from=from;
        this.isRequest=true;
        this.soundSwitch=soundSwitch;
        this.setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(from);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            // Example: soundSwitch "1" gives <req>{"pushsoundswitch":"1"}</req>.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pushsoundswitch", soundSwitch);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            xml.optElement("req", jsonObject.toString());
        }

        return xml;
    }


    public long getVersionCode() {
        return versionCode;
    }

    public String getmSetResult() {
        return resultText;
    }


    public boolean isSuccess() {
        return success;
    }


    protected void parseResults(XmlPullParser parser) {

        Log.d("MessageNoticeVoiceExtension", "parser.getText() :" + parser.getText());
        try {
            resultText = parser.getText();
            // Exactly "success" sets success. Any other text is read as a long, so "42" gives
            // versionCode 42 with success false.
            if ("success".equals(resultText)) {
                success = true;
            } else {
                versionCode = Long.parseLong(resultText);
            }
        } catch (Exception e) {
            // Non-numeric text throws NumberFormatException, which is only logged. versionCode
            // stays 0, while resultText still holds the raw reply.
            Log.e("MessageNoticeVoiceExtension", "Exception :", e);
        }
    }





    public static class PushSoundSwitchProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int arg1) throws Exception {
            PushSoundSwitchIQ iq = new PushSoundSwitchIQ();
            Log.i("MessageNoticeVoiceExtension", "parset :" + parser.toString());
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("pushsoundswitch")) {
                    done = true;
                }
            }
            return iq;
        }

    }

}
