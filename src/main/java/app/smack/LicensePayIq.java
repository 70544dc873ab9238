package app.smack;

import im.sdk.manager.AppConfigManager;
import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Requests creation of a license order and parses the LicenseOrderCreateResponse reply. The
 * three-argument constructor records order type, pay type and count and addresses a get IQ to the
 * XMPP domain. At serialisation these three values become a LicenseOrderCreateRequest,
 * Base64-encoded into <req>. The no-argument constructor leaves isRequest false and sets neither
 * type nor recipient. The provider uses it as a holder whose parseResults decodes the reply and
 * passes it through IqResponseParamHelper.
 */
public class LicensePayIq extends BaseAkIQ {

	private Akeychat.LicenseOrderCreateResponse response;
	private final String logTag = LicensePayIq.class
			.getSimpleName();
	private boolean isRequest = false;
	private Akeychat.OrderType orderType;
	private Akeychat.PayType payType;
	private long count;
	private String responseText;

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		if (isRequest) {

			final Akeychat.LicenseOrderCreateRequest.Builder licenseorderbuild = Akeychat.LicenseOrderCreateRequest
					.newBuilder();
			// This branch runs only when isRequest is true, and only the three-argument
			// constructor sets it, so all three values come from that constructor's arguments.
			licenseorderbuild.setOrderType(orderType);
			licenseorderbuild.setPayType(payType);
			licenseorderbuild.setCount(count);

			byte[] licenseorderpayload = licenseorderbuild.build().toByteArray();
			xml.optElement("req", Base64Codec.encodeBytes(licenseorderpayload));
		} else {
			xml.optElement("result", responseText);

		}
		return xml;
	}

	public Akeychat.LicenseOrderCreateResponse getmResponse() {
		return response;
	}

	protected void parseResults(XmlPullParser parser) {
		try {
			// The raw text is stored first, so a holder can still echo it as <result> if decoding
			// fails. Exceptions are only printed.
			responseText = parser.getText();
			final Akeychat.LicenseOrderCreateResponse response = Akeychat.LicenseOrderCreateResponse
					.parseFrom(Base64Codec.decode(responseText));
			this.response = response;
			this.response = (Akeychat.LicenseOrderCreateResponse) IqResponseParamHelper.dealIqResponseParam(
					this.response.getResult(), this.response);
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	public LicensePayIq() {
		super("licensepay", "http://akey.im/protocol/xmpp/iq/licenseorder");
	}

	public LicensePayIq(Akeychat.OrderType ordertype,
			Akeychat.PayType paytype, long amount) {
		super("licensepay", "http://akey.im/protocol/xmpp/iq/licenseorder");
		isRequest = true;
		orderType = ordertype;
		payType = paytype;
		count = amount;
		setType(IQ.Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());

	}

	public static class LicensePayProvider extends IQProvider {

		public LicensePayProvider() {
			super();
		}

		@Override
		public IQ parse(final XmlPullParser parser, final int initialDepth)
				throws Exception {

			final LicensePayIq licenseIq = new LicensePayIq();
			boolean done = false;
			// Reads events until the closing licensepay tag and parses every TEXT event along the
			// way.
			while (!done) {
				final int eventType = parser.next();
				final String name = parser.getName();

				// the element text carries the Base64-encoded response
				if (eventType == XmlPullParser.TEXT) {
					licenseIq.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG
						&& "licensepay".equals(name)) {
					done = true;
				}
			}
			return licenseIq;

		}
	}
}
