package app.smack;

import im.utils.Log;
import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sends an acknowledgement for a VoIP invite and parses the VoipInviteAckResponse reply. The
 * six-argument constructor stores the peer JID, VoIP type, session ID, SIP user name and ack type,
 * addresses the IQ through an IqFromTo and sets the get type. At serialisation these are packed
 * into a VoipInviteAckRequest and Base64-encoded into <req>. The no-argument constructor passes a
 * null IqFromTo and serves the provider as a reply holder. Its parseResults decodes the text, runs
 * it through IqResponseParamHelper and logs it.
 */
public class VoipInviteAckIq extends BaseAkIQ {
	private Akeychat.VoipInviteAckResponse response;
	private final String logTag = "VoIPInviteAckExtension";
	private boolean isRequest = false;
	private String peerJid;
	private Akeychat.VoIPType voipType;
	private String voipSessionId;
	private String sipUsername;
	private Akeychat.VoipInviteAckType ackType;
	private String responseText;

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		if(isRequest){
		// All five values come only from the request constructor, which is the only one that makes
		// isRequest true.
		final Akeychat.VoipInviteAckRequest.Builder voipAckRequestBuilder = Akeychat.VoipInviteAckRequest.newBuilder();
		voipAckRequestBuilder.setPeerJid(peerJid);
		voipAckRequestBuilder.setVoipSessionId(voipSessionId);	
		voipAckRequestBuilder.setType(voipType);	
		voipAckRequestBuilder.setSipUsername(sipUsername);		
		voipAckRequestBuilder.setAckType(ackType);	
		
		byte[] requestPayload = voipAckRequestBuilder.build().toByteArray();		
		xml.optElement("req", Base64Codec.encodeBytes(requestPayload));
		}else{
			xml.optElement("result", responseText);
		}
		return xml;
	}

	public Akeychat.VoipInviteAckResponse getmResponse() {
		return response;
	}

	protected void parseResults(XmlPullParser parser) {
		try {
			responseText = parser.getText();
			response = Akeychat.VoipInviteAckResponse.parseFrom(Base64Codec.decode(responseText));
			// Each step reassigns response, so if the helper throws, the raw parsed message stays
			// stored. If decoding throws, response keeps its earlier value.
			response = (Akeychat.VoipInviteAckResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
			Log.i(logTag, "we get VoipInviteAckResponse result:" + response);
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	public VoipInviteAckIq(String peerJid, Akeychat.VoIPType voipType, String voipSessionId, String sipUsername, 
			Akeychat.VoipInviteAckType ack , IqFromTo fromTo) {
		super("voipinviteack", "http://akey.im/protocol/xmpp/iq/voipinviteack", fromTo);
		isRequest = true;
		this.peerJid = peerJid;	
		this.voipType = voipType;
		this.voipSessionId = voipSessionId;
		this.sipUsername = sipUsername;
		this.ackType = ack;
		// Type is IQ.Type, reached through inheritance, so this equals IQ.Type.get.
		setType(Type.get);
	}
	
	public VoipInviteAckIq(){
		super("voipinviteack", "http://akey.im/protocol/xmpp/iq/voipinviteack", null);
		isRequest = false;
	}
	
	public static class VoipInviteAckProvider extends IQProvider {

		public VoipInviteAckProvider() {
			super();
		}

		@Override
		public IQ parse(final XmlPullParser parser, final int initialDepth)
				throws Exception {
			final VoipInviteAckIq voipInviteAckIq = new VoipInviteAckIq();
			boolean done = false;
			// Runs until the closing voipinviteack tag and parses each TEXT event into the holder.
			while (!done) {
				final int eventType = parser.next(); 
				final String name = parser.getName();

				// the element text carries the Base64-encoded response
				if (eventType == XmlPullParser.TEXT) {
					voipInviteAckIq.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG
						&& "voipinviteack".equals(name)){
					done = true;
				}
			}
			return voipInviteAckIq;
		}
	}
}
