/*
 * Asks the server to close a group vote and reads the reply. The two-argument constructor marks
 * the IQ as a close request of type set, addressed to the server domain. Serialization then writes
 * the room name and vote id as a Base64 protobuf in req. The nested provider builds a reply object
 * with the no-argument constructor and hands text nodes to parseResults. parseResults keeps the
 * raw text in result and the decoded, helper-processed reply in response.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
* @ClassName: MucVoteCloseIQ 
* @Description: group vote end 
*/
public class MucVoteCloseIQ extends BaseAkIQ {
	/**
	 * variable for group room name
	 */
	private String roomName;
	/**
	 * variable for ID for group vote
	 */
	private long voteId;
	/**
	 * variable for server Response
	 */
	private Akeychat.MucVoteCloseResponse response;
	/**
	 * True only for instances made by the two-argument constructor; it decides which branch
	 * serialization takes.
	 */
	private boolean isCloseRequest;

	/**
	 * variable for result string
	 */
	private String result;
	public MucVoteCloseIQ(String roomName, long voteId) {
		super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#close");
		this.roomName = roomName;
		this.voteId = voteId;
		this.isCloseRequest =  true;
		setType(Type.set);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}
	public MucVoteCloseIQ() {
		super("mucvote", "http://akey.im/protocol/xmpp/iq/mucvote#close");
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		if(isCloseRequest){
			Akeychat.MucVoteCloseRequest.Builder builder = Akeychat.MucVoteCloseRequest.newBuilder();
			builder.setMucroomname(roomName);
			builder.setMucVoteId(voteId);
			xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
		}else{
			
			xml.optElement("req", result);
		}
		return xml;
	}


	public Akeychat.MucVoteCloseResponse getmResponse() {
		return response;
	}
	/**
	 * Returns the raw Base64 text of the reply, not the decoded message.
	 */
	public String getmResult() {
		return result;
	}

	protected void parseResults(XmlPullParser parser) {
		try {
			String result = parser.getText();
			this.result = result;
			this.response = Akeychat.MucVoteCloseResponse.parseFrom(Base64Codec.decode(this.result));
			// On any failure the exception is printed and response stays null or at its previous
			// value, while result already holds the raw text.
			this.response = (Akeychat.MucVoteCloseResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static class MucVoteCloseIQProvider extends IQProvider{


		@Override
		public IQ parse(XmlPullParser parser, int initialDepth)
				throws Exception {
			MucVoteCloseIQ voteCloseIQ = new MucVoteCloseIQ();
			boolean done = false;
			while(!done){
				int eventType = parser.next();
				if(eventType == XmlPullParser.TEXT){
					voteCloseIQ.parseResults(parser);
				}else if(eventType == XmlPullParser.END_TAG){
					if(parser.getName().equals("mucvote")){
						done =  true;
					}
				}
			}
			return voteCloseIQ;
		}
		
	}
}
