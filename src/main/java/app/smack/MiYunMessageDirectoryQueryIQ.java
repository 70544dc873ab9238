/*
 * Queries one page of a message directory. The parameter constructor stores the directory id,
 * start index, length, optional filter and sort type, and getIQChildElementBuilder packs them into
 * a MiyunMessageDirectoryQueryRequest sent in a get IQ. The nested provider builds a bare instance
 * and passes reply text to parseResults, which decodes the MiyunMessageDirectoryQueryResponse
 * returned by getResponse.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MiYunMessageDirectoryQueryIQ extends BaseAkIQ {

    private final String logTag = "MiYunMessageDirectoryQuery";

    /**
     * Set only by the parameter constructor; bare instances serialize the stored result text
     * instead of a request.
     */
    private boolean isRequest = false;

    private String resultText;

    private long directoryId;

    /**
     * Copied unchanged into the request's index and len fields, with no range check here.
     */
    private long index;

    private long length;

    String filter;

    private Akeychat.ResultSortType sortType;

    public MiYunMessageDirectoryQueryIQ(){
        super("miyunmessagedirectoryquery", "http://akey.im/protocol/xmpp/iq/miyunmessagedirectoryquery");
    }

    public MiYunMessageDirectoryQueryIQ(long paramDirectoryId, long paramIndex, long paramLength, String paramFilter, Akeychat.ResultSortType paramSortType) {
        super("miyunmessagedirectoryquery", "http://akey.im/protocol/xmpp/iq/miyunmessagedirectoryquery");

        directoryId = paramDirectoryId;
        index = paramIndex;
        length = paramLength;
        sortType = paramSortType;
        filter = paramFilter;

        isRequest = true;
        setType(IQ.Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }


    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest) {
            Akeychat.MiyunMessageDirectoryQueryRequest.Builder builder = Akeychat.MiyunMessageDirectoryQueryRequest.newBuilder();
            builder.setDirectoryId(directoryId);
            builder.setIndex(index);
            builder.setLen(length);
            // The filter is optional: null or empty leaves the protobuf field unset and only logs
            // a warning, rather than sending an empty string.
            if(!TextUtils.isEmpty(filter)) {
                builder.setFilter(filter);
            }else {
                Log.w(logTag, "filer is null");
            }
            // Must be non-null at serialization, since the protobuf setter throws on null.
            builder.setSortType(sortType);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    private Akeychat.MiyunMessageDirectoryQueryResponse response;

    public Akeychat.MiyunMessageDirectoryQueryResponse getResponse() {
        return response;
    }

    /**
     * Decodes via Base64Codec and IqResponseParamHelper; exceptions are printed and leave response
     * as before.
     */
    protected void parseResults(XmlPullParser parser){
        try{
            resultText = parser.getText();
            response = Akeychat.MiyunMessageDirectoryQueryResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static class MiYunMessageDirectoryQueryProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MiYunMessageDirectoryQueryIQ iq = new MiYunMessageDirectoryQueryIQ();

            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Ends at the closing miyunmessagedirectoryquery tag; if several text nodes
                    // appear, the last one wins.
                    if (parser.getName().equals("miyunmessagedirectoryquery")) {
                        done = true;
                    }
                }
            }

            return iq;
        }
    }
}
