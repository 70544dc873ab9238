/*
 * Requests a page of entries from the server, identified by a name and a chat kind, and decodes
 * the protobuf reply. The six-argument constructor stores the name, session type string, index,
 * length, filter and sort type and marks the object as a get request to the server domain.
 * getIQChildElementBuilder turns those fields into a CapacityManagementGetRequest and sends it
 * Base64-encoded in a req element. The nested provider builds a bare instance and passes the text
 * nodes, up to the closing capacitymanagement tag, to parseResults. parseResults decodes them into
 * the response that getResponse returns.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CapacityManagementIq extends BaseAkIQ {
    private final String queryName;
    private String name;

    /**
     * String form of the chat kind; only two values are mapped to a protobuf ChatType.
     */
    private String sessionType;

    private long index;

    private long length;

    private String filter;

    private Akeychat.ResultSortType sortType;

    /**
     * False for instances made by the provider, which then serialize resultText instead of a
     * request.
     */
    private boolean isRequest;
    private String resultText;
    private Akeychat.CapacityManagementGetResponse response;

    /**
     * Reply-side constructor: sets no type or recipient, so it is only filled by parseResults.
     */
    public CapacityManagementIq() {
        super("capacitymanagement", "http://akey.im/protocol/xmpp/iq/capacitymanagement");
        queryName = "CapacityManageAttachQuery";
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.CapacityManagementGetRequest.Builder request = Akeychat.CapacityManagementGetRequest.newBuilder();
            request.setName(name);
            // "session_groupchat" maps to GroupChat and "session_singlechat" to SingleChat; any
            // other value, including null, leaves the type field at its protobuf default.
            if ("session_groupchat".equals(sessionType)) {
                request.setType(Akeychat.ChatType.GroupChat);
            } else if ("session_singlechat".equals(sessionType)) {
                request.setType(Akeychat.ChatType.SingleChat);
            }
            // Index and length go through unchanged, so index 40 with length 20 asks for the
            // entries starting at 40, at most 20 of them.
            request.setIndex(index);
            request.setLen(length);
            // Protobuf builders reject null strings, so the filter is only set when one was given.
            if (filter != null) {
                request.setFilter(filter);
            }
            request.setSortType(sortType);

            xml.optElement("req", Base64Codec.encodeBytes(request.build().toByteArray()));
        } else {
            xml.optElement("result", resultText);
        }

        return xml;
    }

    public Akeychat.CapacityManagementGetResponse getResponse() {
        return response;
    }

    /**
     * On a read failure it returns with response unchanged; a decode failure is printed and leaves
     * response as it was or as the raw parse.
     */
    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            byte[] result = Base64Codec.decode(this.resultText);
            response = Akeychat.CapacityManagementGetResponse.parseFrom(result);
            // The decoded response is passed with its result field to the helper, and its return
            // value replaces response.
            response = (Akeychat.CapacityManagementGetResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class CapacityManagementProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int depth) throws Exception {
            CapacityManagementIq responseQuery = new CapacityManagementIq();

            boolean done = false;
            while (!done) {
                // Text nodes at any depth are parsed; the loop stops only at the
                // capacitymanagement end tag.
                int eventType = parser.next();
                if (eventType == XmlPullParser.END_TAG) {

                    if (parser.getName().equals("capacitymanagement")) {
                        done = true;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    responseQuery.parseResults(parser);
                }
            }

            return responseQuery;
        }
    }

    public CapacityManagementIq(String name, String type, long index, long length, String filter, Akeychat.ResultSortType sortType) {
        super("capacitymanagement", "http://akey.im/protocol/xmpp/iq/capacitymanagement");
        queryName = "CapacityManageAttachQuery";


        this.name = name;
        this.sessionType = type;
        this.index = index;
        this.length = length;
        this.filter = filter;
        this.sortType = sortType;

        this.isRequest = true;
        // Requests use type get and go to the XMPP domain of the configured server.
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

}
