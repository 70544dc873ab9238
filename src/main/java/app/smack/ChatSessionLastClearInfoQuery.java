/*
 * Asks the server for a chat session's last-clear info. It sends an IQ get whose "req" element
 * carries a Base64-encoded protobuf request, and reads the reply back into a protobuf response.
 * The nested provider builds a reply object with the no-arg constructor, marks it as not a
 * request, and hands each text node to parseResults. parseResults keeps the raw Base64 text,
 * decodes it and passes it through IqResponseParamHelper. A reply object serialized again writes
 * that raw text under "result".
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChatSessionLastClearInfoQuery extends BaseAkIQ {

    private final String tag = ChatSessionLastClearInfoQuery.class.getSimpleName();
    /**
     * This starts true, and the provider sets it false on replies, so only requests take the
     * request branch when serialized.
     */
    private boolean isRequest = true;
    private Akeychat.ChatSessionLastClearInfoGetResponse response;
    private String sessionId;
    private String rawResult;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Appends ">" so the inner elements that follow sit inside this IQ's child element.
        xml.append(">");
        if (isRequest) {
            Akeychat.ChatSessionLastClearInfoGetRequest.Builder requestbuilder = Akeychat.ChatSessionLastClearInfoGetRequest.newBuilder();
            // Only the one-argument constructor sets sessionId.
            requestbuilder.setSessionId(sessionId);
            Log.debug(tag, "外显 we get req:" + requestbuilder.build());
            // The protobuf bytes are Base64-encoded so they can travel as XML text.
            String req = Base64Codec.encodeBytes(requestbuilder.build().toByteArray());
            xml.optElement("req", req);
        } else {

            // rawResult is the text captured by parseResults, so a parsed reply re-serializes its
            // received payload. It is null if no text node was seen.
            xml.optElement("result", rawResult);

        }
        return xml;
    }

    public Akeychat.ChatSessionLastClearInfoGetResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // rawResult is assigned before decoding, so it keeps the received text even when
            // Base64 decoding or protobuf parsing then fails.
            response = Akeychat.ChatSessionLastClearInfoGetResponse.parseFrom(Base64Codec.decode(rawResult = parser.getText()));
            // The response's result field and the response itself go to IqResponseParamHelper, and
            // its return value replaces response.
            response = (Akeychat.ChatSessionLastClearInfoGetResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
            Log.debug(tag, "外显 we get token result:" + response);

        } catch (Exception e) {
            // Decode or parse failures are printed and swallowed. The provider still returns the
            // IQ, with response null if no earlier text parsed.
            e.printStackTrace();
        }
    }

    public ChatSessionLastClearInfoQuery() {
        super("chatsessionlastclearinfo", "http://akey.im/protocol/xmpp/iq/chatsessionlastclearinfo");
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public ChatSessionLastClearInfoQuery(String sessionId) {
        super("chatsessionlastclearinfo", "http://akey.im/protocol/xmpp/iq/chatsessionlastclearinfo");
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.sessionId = sessionId;
    }

    public static class ChatSessionLastClearInfoProvider extends IQProvider {

        public ChatSessionLastClearInfoProvider() {
            super();
        }

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            ChatSessionLastClearInfoQuery result = new ChatSessionLastClearInfoQuery();
            result.isRequest = false;
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                // Parsing stops at the closing chatsessionlastclearinfo tag.
                if (eventType == XmlPullParser.TEXT) {
                    // Each text event overwrites response and rawResult, so when several text
                    // nodes arrive the last one wins.
                    result.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("chatsessionlastclearinfo")) {
                    done = true;
                }
            }
            return result;
        }

    }

}
