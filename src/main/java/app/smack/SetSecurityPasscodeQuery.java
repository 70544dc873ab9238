/*
 * Sends an IQ set carrying a user's security switch, SN, passcode and key data as a Base64-encoded
 * protobuf SetSecurityPasscode, and reads the reply as a UserPublicSetResponse. The five-argument
 * constructor fills these fields and addresses the IQ from the configured user to the configured
 * server domain. The provider uses the no-arg constructor for replies, so isRequest stays false.
 * It passes each text node to parseResults.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SetSecurityPasscodeQuery extends BaseAkIQ {

	final private String elementName = "SetSecurityPasscodeIQ";
	/**
	 * False by default, so provider-built replies serialize "result" instead of a request.
	 */
	private boolean isRequest;
	private Akeychat.UserPublicSetResponse response;
	/**
	 * The Base64 text of a parsed reply.
	 */
	private String result;

	/**
	 * These fields hold the values given to this request when it was constructed.
	 */
	private String username;
	private String securitySwitch;
	private String sn;
	private String passcode;
	private String keydata;

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");

		if (isRequest) {

			// Build request protocol entity.
			Akeychat.SetSecurityPasscode.Builder builder = Akeychat.SetSecurityPasscode.newBuilder();

			// Set parameters to builder.
			builder.setUsername(username);
			// All five values are passed as given, including the switch, which is a string.
			builder.setSecuritySwitch(securitySwitch);
			builder.setSn(sn);
			builder.setPasscode(passcode);
			builder.setKeydata(keydata);

			// Build requestMessage;
			Akeychat.SetSecurityPasscode requestMessage = builder.build();
			// Base64
			String req = Base64Codec.encodeBytes(requestMessage.toByteArray());
			xml.optElement("req", req);
		} else {
			// A reply writes back the Base64 text it received, or null if none was parsed.
			xml.optElement("result", result);
		}
		return xml;
	}

	public Akeychat.UserPublicSetResponse getResponse() {
		return response;
	}

	protected void parseResults(XmlPullParser parser) {
		try {
			// result is stored before decoding, so it survives a later parse failure.
			response = Akeychat.UserPublicSetResponse.parseFrom(Base64Codec.decode(result = parser.getText()));
			response = (Akeychat.UserPublicSetResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
		} catch (Exception e) {
			// Failures are printed and swallowed; response stays null when nothing parsed.
			e.printStackTrace();
		}
	}

	public SetSecurityPasscodeQuery() {
		super("setsecuritypasscode", "http://akey.im/protocol/xmpp/iq/setsecuritypasscode");
	}

	public SetSecurityPasscodeQuery(String userName, String security, String SN, String code, String key) {
		super("setsecuritypasscode", "http://akey.im/protocol/xmpp/iq/setsecuritypasscode");
		isRequest = true;
		setType(IQ.Type.set);

		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		// The sender address is built by hand as username@domain from the app configuration.
		setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
		username = userName;
		securitySwitch = security;
		sn = SN;
		passcode = code;
		keydata = key;

	}

	public static class SetSecurityPasscodeProvider extends IQProvider {

		public SetSecurityPasscodeProvider() {
			super();
		}

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			SetSecurityPasscodeQuery result = new SetSecurityPasscodeQuery();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.TEXT) {
					// Each text node overwrites response and result, so the last one wins.
					result.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("setsecuritypasscode")) {
					done = true;
				}
			}
			return result;
		}

	}

}
