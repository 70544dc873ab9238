/*
 * Asks the server to change the app language for the current user and reads back its protobuf
 * reply. Both constructors set type set, the server domain as recipient, and the current user's
 * JID as sender. Only the public one marks the object as a request and stores the language.
 * getIQChildElementBuilder sends that language as a Base64-encoded ChangeAPPLanguageRequest in a
 * req element. The nested provider uses the private constructor and passes the text nodes, up to
 * the change_app_language end tag, to parseResults, which fills the public response field.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChangeAppLanguageIq extends BaseAkIQ{

    /**
     * Set from the runtime class name in each constructor and used as the tag for every log line.
     */
    private final String logTag;

    /**
     * Public so callers read the decoded reply directly; it stays null until a text node decodes.
     */
    public Akeychat.ChangeAPPLanguageResponse response;
    private boolean isRequest;
    private String language;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.ChangeAPPLanguageRequest.Builder request = Akeychat.ChangeAPPLanguageRequest.newBuilder();
            request.setLanguage(language);
            // Logs the protobuf's text form; build is called again below to produce the bytes.
            Log.i(logTag, "req:" + request.build());
            xml.optElement("req", Base64Codec.encodeBytes(request.build().toByteArray()));
        } else {
            // Reply objects serialize only this fixed placeholder text.
            xml.optElement("result", "pull some messages ");
        }

        return xml;
    }

    public static class ChangeAppLanguageProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int depth) throws Exception {
            ChangeAppLanguageIq responseQuery = new ChangeAppLanguageIq();

            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_TAG) {
                    // Other end tags are skipped; text nodes at any depth reach parseResults.
                    if (parser.getName().equals("change_app_language")) {
                        done = true;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    responseQuery.parseResults(parser);
                }
            }

            return responseQuery;
        }
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // Base64 decoding, protobuf parsing and the helper call share one try, so a failure at
            // any step is logged and leaves response as it stood.
            byte[] result = Base64Codec.decode(parser.getText());
            response = Akeychat.ChangeAPPLanguageResponse.parseFrom(result);
            response = (Akeychat.ChangeAPPLanguageResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);

        } catch (Exception e) {
            e.printStackTrace();
            Log.w(logTag, "parse result excp");
        }
        // Logged on both paths, so it shows null or an earlier value after a failure.
        Log.i(logTag, "after parse result:" + response);
    }

    /**
     * Used only by the provider; it still reads the current user's JID, so UserManager must have a
     * user when replies arrive.
     */
    private ChangeAppLanguageIq() {
        super("change_app_language", "http://akey.im/protocol/xmpp/iq/change_app_language");
        this.setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.logTag = this.getClass().getSimpleName();
    }

    public ChangeAppLanguageIq(String language) {
        super("change_app_language", "http://akey.im/protocol/xmpp/iq/change_app_language");
        this.setType(Type.set);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.logTag = this.getClass().getSimpleName();

        this.isRequest = true;
        this.language = language;
    }
}
