/*
 * Asks the server for changed feedback sessions since a given timestamp and decodes the reply. The
 * timestamp constructor builds a get request whose req element carries a Base64-encoded protobuf
 * request. The no-argument constructor serves the provider, which passes each text event to
 * parseResults until the closing changed_feedback_session element. Callers read the decoded
 * response through getmMessageSyncResponse.
 */
package app.smack;

import im.sdk.manager.UserManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Extension get changed feedback index from server
 */
public class ChangedFeedbackIQ extends BaseAkIQ{
    private final String logTag="ChangedFeedbackSyncIQ";
    private final static String CHANGED_FEEDBACK_SESSION="changed_feedback_session";
    private final static String CHANGED_FEEDBACK_SESSION_NS = "http://akey.im/protocol/xmpp/iq/changed_feedback_session";
    private long lastTimeStamp;
    private String rawText;
    private boolean isRequest;
    Akeychat.ChangedFeedbackSessionResponse changedFeedbackResponse;

    public ChangedFeedbackIQ(long lastTimeStamp) {
        // Sender and recipient come from UserManager.getIQFromTo(); the reply-side constructor
        // passes null instead.
        super(CHANGED_FEEDBACK_SESSION, CHANGED_FEEDBACK_SESSION_NS, UserManager.getIQFromTo());

        setType(IQ.Type.get);
        isRequest=true;
        this.lastTimeStamp=lastTimeStamp;
    }
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        // Only request instances write a req child; a provider-built instance leaves isRequest
        // false and emits just ">".
        if(isRequest){
            Akeychat.ChangedFeedbackSessionRequest.Builder changedMessageSyncRequestBuilder = Akeychat.ChangedFeedbackSessionRequest.newBuilder();
            changedMessageSyncRequestBuilder.setLastTimeStamp(lastTimeStamp);
            Log.debug(logTag, "changedMessageSyncRequestBuilder "+changedMessageSyncRequestBuilder.build());
            buf.optElement("req",  Base64Codec.encodeBytes(changedMessageSyncRequestBuilder.build().toByteArray()));
        }
        //there is no response element
        return buf;
    }
    public Akeychat.ChangedFeedbackSessionResponse getmMessageSyncResponse(){
        return changedFeedbackResponse;
    }
    protected void parseResults(XmlPullParser parser) {
        try{
            rawText = parser.getText();
            // The Base64 text is decoded into the protobuf response, which is then replaced by
            // what IqResponseParamHelper.dealIqResponseParam returns for its result field.
            changedFeedbackResponse=Akeychat.ChangedFeedbackSessionResponse.parseFrom(Base64Codec.decode(rawText));
            changedFeedbackResponse = (Akeychat.ChangedFeedbackSessionResponse) IqResponseParamHelper.dealIqResponseParam(changedFeedbackResponse.getResult(), changedFeedbackResponse);
            Log.debug(logTag, CHANGED_FEEDBACK_SESSION+":"+changedFeedbackResponse);
        } catch (Exception e) {
            changedFeedbackResponse=null;
            e.printStackTrace();
        }
    }

    public ChangedFeedbackIQ() {
        super(CHANGED_FEEDBACK_SESSION, CHANGED_FEEDBACK_SESSION_NS, null);
    }
    public static class ChangedFeedbackProvider extends IQProvider{

        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            ChangedFeedbackIQ messageSyncIQ = new ChangedFeedbackIQ();
            boolean done = false;
            // Every text event, including whitespace between elements, reaches parseResults, so
            // the last text before the closing element decides the stored response.
            while(!done){
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT){
                    messageSyncIQ.parseResults(parser);
                }else if(eventType == XmlPullParser.END_TAG){
                    if(parser.getName().equals(CHANGED_FEEDBACK_SESSION)){
                        done = true;
                    }
                }
            }
            return messageSyncIQ;
        }
    }
}
