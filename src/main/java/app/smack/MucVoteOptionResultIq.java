package app.smack;

import im.sdk.manager.AppConfigManager;
import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Requests the result for one option of a vote, identified by MUC room name, vote ID and option
 * index, and parses the MucVoteOptionResultResponse reply. The three-argument constructor marks a
 * get request to the XMPP domain. Its values are packed into a MucVoteOptionResultRequest and
 * Base64-encoded into <req>. The provider builds a holder with the no-argument constructor and
 * sends each text event inside mucvote to parseResults. getmResult then returns the raw text and
 * getmResponse the decoded message.
 */
public class MucVoteOptionResultIq extends BaseAkIQ{
private Akeychat.MucVoteOptionResultResponse response;
private String mucRoomName;
private long voteId;
private int optionIndex;
private boolean isRequest = false;

private String resultText;

@Override
protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
	xml.append(">");
	if(isRequest){

	final Akeychat.MucVoteOptionResultRequest.Builder mucvoteoptionresultreqbuild = Akeychat.MucVoteOptionResultRequest.newBuilder();
	mucvoteoptionresultreqbuild.setMucroomname(mucRoomName);
	mucvoteoptionresultreqbuild.setMucVoteId(voteId);
	mucvoteoptionresultreqbuild.setOptionIndex(optionIndex);
    byte[] mucvoteoptionresultreqpayload= mucvoteoptionresultreqbuild.build().toByteArray();
	xml.optElement("req", Base64Codec.encodeBytes(mucvoteoptionresultreqpayload));
	}else{
		xml.optElement("result", resultText);
		
	}
	return xml;
}

public Akeychat.MucVoteOptionResultResponse getmResponse() {
	return response;
}

/**
 * Returns the undecoded Base64 reply text. It is set even when decoding fails and is null before
 * any text has been parsed.
 */
public String getmResult() {
	return resultText;
}

protected void parseResults(XmlPullParser parser) {
	try {
		resultText = parser.getText();
		final Akeychat.MucVoteOptionResultResponse response = Akeychat.MucVoteOptionResultResponse
				.parseFrom(Base64Codec.decode(resultText));
		this.response = response;
		// The helper gets the result field and the parsed message; its cast return becomes the
		// stored response. Any exception is only printed.
		this.response = (Akeychat.MucVoteOptionResultResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
	} catch (Exception ex) {
		ex.printStackTrace();

	}
}

public MucVoteOptionResultIq() 
{
	super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#optionresult");
}

public MucVoteOptionResultIq(String mucroomname,long voteid,int optionindex) {
	super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#optionresult");
	mucRoomName = mucroomname;
	voteId = voteid;
	optionIndex = optionindex;
	isRequest = true;
	setType(IQ.Type.get);
	setTo(AppConfigManager.getInstance().getServer()
			.getXmppDomain());
}

public static class MucVoteOptionResultProvider extends IQProvider {

	public MucVoteOptionResultProvider() {
		super();
	}

	@Override
	public IQ parse(final XmlPullParser parser, final int initialDepth)
			throws Exception {

		final MucVoteOptionResultIq mucVoteOptionResultIq = new MucVoteOptionResultIq();
		boolean done = false;
		// Runs until the closing mucvote tag and passes every TEXT event to parseResults.
		while (!done) {
			final int eventType = parser.next();
			final String name = parser.getName();

			// the element text carries the Base64-encoded response
			if (eventType == XmlPullParser.TEXT) {
				mucVoteOptionResultIq.parseResults(parser);
			} else if (eventType == XmlPullParser.END_TAG && "mucvote".equals(name)) {
				done = true;
			}
		}
		return mucVoteOptionResultIq;

	}
}
}
