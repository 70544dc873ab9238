/*
 * Creates a vote in a chat room and reads the server's answer. The request constructor stores the
 * subject, the options, the maximum number of choices per user, optional attachments and the
 * visibility settings. It marks the IQ as a set addressed to the server's XMPP domain.
 * getIQChildElementBuilder packs these into a MucVoteCreateRequest sent as Base64 in "req". The
 * provider builds an empty instance and decodes each text node into a MucVoteCreateResponse, which
 * callers read through getmResponse, or the raw text through getmResult.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucVoteCreateIQ extends BaseAkIQ {

    private String roomName;
    private String subject;
    /**
     * Raw list holding the option strings from the request constructor; passed unchanged to
     * addAllOptionList.
     */
    private List optionList;
    private int maxOptionCount;
    private List attachments;
    private Akeychat.VisiblePersonnel visiblePersonnel;
    private boolean isRequest;
    private Akeychat.MucVoteCreateResponse response;
    private String result;
    private boolean success;

    /**
     * Reply-side instance with isRequest false; maxOptionCount defaults to 1 here, though only
     * request instances send it.
     */
    public MucVoteCreateIQ(){
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#create");
        this.maxOptionCount = 1;
    }

    public MucVoteCreateIQ(String roomName, String subject, List<String> optionList, int maxOptionCount, List<Akeychat.AttachmentInfo> attachments, Akeychat.VisiblePersonnel visible){
        super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#create");
        this.roomName = roomName;
        this.subject = subject;
        this.optionList = optionList;
        this.maxOptionCount = maxOptionCount;
        this.attachments = attachments;
        this.visiblePersonnel = visible;
        isRequest = true;
        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
        iqChildElementXmlStringBuilder.append(">");
        String reqString = "req";
        if(isRequest) {
            Akeychat.MucVoteCreateRequest.Builder requestBuilder = Akeychat.MucVoteCreateRequest.newBuilder();
            requestBuilder.setMucroomname(roomName);
            requestBuilder.setSubject(subject);
            // Options and visibility must be non-null, since the generated protobuf builder
            // rejects null here; attachments alone are optional.
            requestBuilder.addAllOptionList(optionList);
            requestBuilder.setMaxUserOptionCount(maxOptionCount);
            requestBuilder.setVisiblePersonnel(visiblePersonnel);
            if(attachments!=null)
                requestBuilder.addAllAttachmentList(attachments);
            iqChildElementXmlStringBuilder.optElement(reqString, Base64Codec.encodeBytes(requestBuilder.build().toByteArray()));
        }else{
            // A parsed reply writes its raw Base64 text back under "req"; optElement skips it when
            // it is null.
            iqChildElementXmlStringBuilder.optElement(reqString, this.result);
        }
        return iqChildElementXmlStringBuilder;
    }

    public Akeychat.MucVoteCreateResponse getmResponse() {
        return response;
    }

    public String getmResult() {
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    protected void parseResults(XmlPullParser parser) {
        try{
            this.result = parser.getText();
            this.response = Akeychat.MucVoteCreateResponse.parseFrom(Base64Codec.decode(this.result));
            Akeychat.OpBaseResult opBaseResult=response.getResult();
            // The decoded response is replaced by the shared helper's result for its OpBaseResult;
            // failures are printed and leave response unchanged.
            this.response = (Akeychat.MucVoteCreateResponse) IqResponseParamHelper.dealIqResponseParam(opBaseResult,this.response);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static class MucVoteCreateIQProvider extends IQProvider {

        public MucVoteCreateIQProvider() {
        }

        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MucVoteCreateIQ iq = new MucVoteCreateIQ();

            boolean done = false;
            while(!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Stops at the closing mucvote tag; every text node before it goes through
                    // parseResults.
                    if (parser.getName().equals("mucvote")) {
                        done = true;
                    }
                }
            }

            return iq;
        }
    }
}
