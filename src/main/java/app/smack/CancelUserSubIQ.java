/*
 * Sends a cancel-user-sub request to the server's XMPP domain and reads the reply. The
 * three-argument constructor fills the request fields, and when Smack serializes the IQ the child
 * element carries them as a Base64-encoded protobuf inside a req element. Replies are built by the
 * nested provider through the no-argument constructor, which passes each text node to
 * parseResults. parseResults decodes the Base64 protobuf and runs it through
 * IqResponseParamHelper, and getmResponse then returns the result.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CancelUserSubIQ extends BaseAkIQ {
	/**
	 * variable for log tag
	 */
	private final String logTag = CancelUserSubIQ.class.getSimpleName();
	/**
	 * variable for reqId
	 */
	private String reqId;
	/**
	 * variable for sms code
	 */
	private String smsCode;
	/**
	 * variable for reason
	 */
	private String reason;
	/**
	 * variable for server response
	 */
	private Akeychat.CancelUserSubResponse response;
	/**
	 * variable for item text
	 */
	private String responseText;
	/**
	 * variable for mode
	 */
	private boolean requestMode = true;
	/**
	 * constructor
	 * @param reqId for request,server gave
	 * @param smsCode for verify ,user input
	 * @param reason optional ,user input
	 */
	public CancelUserSubIQ(String reqId, String smsCode, String reason) {
		super("cancelusersubrequest", "http://akey.im/protocol/xmpp/iq/cancelusersubrequest");
		setType(Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		this.reqId = reqId;
		this.smsCode = smsCode;
		this.reason = reason;
	}
	public CancelUserSubIQ() {
		super("cancelusersubrequest", "http://akey.im/protocol/xmpp/iq/cancelusersubrequest");
		setType(Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		// Closes the child element's start tag, so the elements appended below are nested inside
		// it.
		xml.append(">");
		if(requestMode){
			Akeychat.CancelUserSubRequest.Builder cancelUserSubRequest = Akeychat.CancelUserSubRequest.newBuilder();
			// Generated protobuf setters throw NullPointerException on null, so reqId, smsCode and
			// reason must all be non-null when a request is serialized.
			cancelUserSubRequest.setReqid(reqId);
			cancelUserSubRequest.setSmscode(smsCode);
			cancelUserSubRequest.setReason(reason);
			xml.optElement("req", Base64Codec.encodeBytes(cancelUserSubRequest.build().toByteArray()));
		}else{
			xml.optElement("result", responseText);
		}
		return xml;
	}

	/**
	 * Null until parseResults has decoded a reply.
	 */
	public Akeychat.CancelUserSubResponse getmResponse() {
		return response;
	}
	
	protected void parseResults(XmlPullParser parser) {
		
		try {
			 String result = parser.getText();
			responseText = result;
			// On a decode or helper failure the exception is only printed, and response keeps its
			// earlier value.
			this.response = Akeychat.CancelUserSubResponse.parseFrom(Base64Codec.decode(responseText));
			this.response = (Akeychat.CancelUserSubResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static class CancelUserSubIQProvider extends IQProvider{
		/**
		 * constructor
		 */
		public CancelUserSubIQProvider() {
		}

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth)
				throws Exception {
			CancelUserSubIQ cancelUserSubIQ = new CancelUserSubIQ();
			boolean done = false;
			// Loops over parser events until the closing cancelusersubrequest tag. Only TEXT
			// events are handled, and each one overwrites the parsed response.
			while(!done){
				int eventType = parser.next();
				if(eventType == XmlPullParser.TEXT){
					cancelUserSubIQ.parseResults(parser);
				}else if(eventType == XmlPullParser.END_TAG){
					if(parser.getName().equals("cancelusersubrequest")){
						done = true;
					}
				}
			}
			return cancelUserSubIQ;
		}
		
	}
}
