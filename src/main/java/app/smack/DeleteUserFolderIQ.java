/*
 * Sends a set IQ that deletes a user folder and reads back a ChangeFolderResponse. The request
 * constructor addresses the stanza from the current username at the server domain to that domain,
 * and it keeps the folder id and the caller's version code. getIQChildElementBuilder packs those
 * two values into a Base64 protobuf DeleteFolderRequest. The nested provider creates an instance
 * with the bare constructor and decodes each text node through parseResults; getResponse returns
 * the result.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class DeleteUserFolderIQ extends BaseAkIQ {
    private final String logTag = "DeleteUserFolderIQ";
    /**
     * This flag has no initializer, so the bare constructor leaves it false and provider-built
     * instances serialise the captured result.
     */
    private boolean isRequest; //是否是请求。
    private long userVersionCode;
    private String folderId;
    private Akeychat.ChangeFolderResponse response;
    private String resultXml;

    public DeleteUserFolderIQ(String folderId, long userVersionCode) {
        super("del_user_folder", "http://akey.im/protocol/xmpp/iq/del_user_folder");
        isRequest = true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());

        // The sender JID is assembled by hand from the configured username and domain; for
        // example, user u1 on domain d1 gives u1@d1.
        String userJId = AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain();
        setFrom(userJId);
        this.folderId = folderId;
        this.userVersionCode = userVersionCode;
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.DeleteFolderRequest.Builder builder = Akeychat.DeleteFolderRequest.newBuilder();
            // Only this one id is added to the repeated folder list, so each request names a
            // single folder.
            builder.addFolderID(folderId);
            builder.setUserVersionCode(userVersionCode);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
            // Logs a second build of the same builder. The bytes that are sent come from the build
            // on the line above.
            Log.i(logTag, "req:" + builder.build().toString());
        } else {
            xml.optElement("result", resultXml);
        }
        return xml;
    }

    public Akeychat.ChangeFolderResponse getResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // The raw text is kept in resultXml before decoding. The message is then passed
            // through IqResponseParamHelper with its result field, and the returned value is
            // stored.
            response = Akeychat.ChangeFolderResponse.parseFrom(Base64Codec.decode(resultXml = parser.getText()));
            response = (Akeychat.ChangeFolderResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            Log.i(logTag, "result:" + response);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public DeleteUserFolderIQ() {
        // Sets neither the type nor any address. The provider uses this constructor as a holder
        // for a parsed reply.
        super("del_user_folder", "http://akey.im/protocol/xmpp/iq/del_user_folder");
    }

    public static class DeleteUserFolderProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            DeleteUserFolderIQ iq = new DeleteUserFolderIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("del_user_folder")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
