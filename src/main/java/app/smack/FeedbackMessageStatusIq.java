/*
 * Requests the status of messages in one chat session over a range of sequence numbers and reads
 * the server's answer. The three-argument constructor prepares a get IQ addressed to the server
 * domain. getIQChildElementBuilder packs the session id and the range into a
 * ChatSessionMessageStatusGetRequest sent as Base64 in req. For replies, the provider creates an
 * instance with the no-argument constructor and passes each text node to parseResults;
 * getmResponse then returns the decoded response.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;
import im.utils.ProtobufSeqUtils;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat.ChatSessionMessageStatusGetRequest;
import com.asim.protobuf.Akeychat.ChatSessionMessageStatusGetResponse;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class FeedbackMessageStatusIq extends BaseAkIQ {
   private String sessionId;
   private long firstSeqNo, lastSeqNo;
   private ChatSessionMessageStatusGetResponse response;
   private String resultText;

   private boolean isRequest;


  public FeedbackMessageStatusIq(String sessionId,long firstSeqNo,long lastSeqNo) {
        super("feedback_message_status", "http://akey.im/protocol/xmpp/iq/feedback_message_status");
        isRequest = true;
        this.sessionId = sessionId;
        // Both bounds go through cut32Protobuf before being stored, so the request carries the
        // converted values.
        this.firstSeqNo = ProtobufSeqUtils.cut32Protobuf(firstSeqNo);
        this.lastSeqNo = ProtobufSeqUtils.cut32Protobuf(lastSeqNo);
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The log shows the arguments as passed in, not the converted values stored above.
        Log.d("PullFeedbackSessionMessageStatus","PullSessionMessageStatus Rang:"+String.format("%s|{%d,%d}",sessionId,firstSeqNo,lastSeqNo));
    }

   @Override
   protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            ChatSessionMessageStatusGetRequest.Builder builder = ChatSessionMessageStatusGetRequest.newBuilder();
            builder.setSessionId(sessionId);
            builder.setFirstMessageSeqNo(firstSeqNo);
            builder.setLastMessageSeqNo(lastSeqNo);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", resultText);
        }
        return xml;
   }

    public ChatSessionMessageStatusGetResponse getmResponse() {
        return response;
    }

    /**
     * Keeps the raw text first, then decodes it and passes it through IqResponseParamHelper. Any
     * exception is printed and swallowed, so response may stay null.
     */
    protected void parseResults(XmlPullParser parser){
       try {
            String Result = parser.getText();
           resultText = Result;
            response = ChatSessionMessageStatusGetResponse.parseFrom(Base64Codec.decode(Result));
            response = (ChatSessionMessageStatusGetResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
   }

   /**
    * isRequest stays false here, so serializing a parsed reply writes the stored result text.
    */
   public FeedbackMessageStatusIq() {
        super("feedback_message_status", "http://akey.im/protocol/xmpp/iq/feedback_message_status");
   }


   public static class FeedbackMessageStatusProvider extends IQProvider {

       public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
           boolean done = false;
           FeedbackMessageStatusIq iq = new FeedbackMessageStatusIq();
           while (!done) {
               int eventType = parser.next();
               if (eventType == XmlPullParser.TEXT) {
                   iq.parseResults(parser);
               }
               if (eventType == XmlPullParser.END_TAG) {
                   if (parser.getName().equals("feedback_message_status")) {
                       done = true;
                   }
               }
           }
           return iq;
       }
   }
}
