/*
 * Requests a device status list from the server and reads the reply. The public constructors build
 * a get IQ addressed to the configured XMPP domain. DeviceStatusListProvider builds a fresh
 * instance for the reply and passes each text node to parseResults, which fills the
 * DesktopStatusListResponse that getmResponse returns.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;
import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 获取Desktop端信息的操作的IQ
 */
public class DeviceStatusListIq extends BaseAkIQ {

	private final String tag = DeviceStatusListIq.class.getSimpleName();

	public DeviceStatusListIq() {
		super("device_status_list", "http://chat.example/protocol/xmpp/iq/device_status_list");
		setType(IQ.Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}

	public DeviceStatusListIq(String deviceToken, String deviceInfo){
		super("device_status_list", "http://chat.example/protocol/xmpp/iq/device_status_list");

		setType(IQ.Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}

	private boolean request = true;

	/**
	 * response
	 */
	private String result;
	private Akeychat.DesktopStatusListResponse response;

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
			IQChildElementXmlStringBuilder xml) {

		xml.append(">");
		if (request) {
			// optElement writes an element only for a non-null value; here the req payload is the
			// Base64 form of zero bytes, so the request carries no parameters.
			xml.optElement("req", Base64Codec.encodeBytes("".getBytes()));
		} else {
			xml.optElement("result", result);
		}
		return xml;
	}

	public Akeychat.DesktopStatusListResponse getmResponse() {
		return response;
	}

	/**
	 * Each text event overwrites result; if decoding, parsing or the helper throws, the trace is
	 * printed and response keeps its earlier value, which is null on a fresh instance.
	 */
	protected void parseResults(XmlPullParser parser){
		try {
			result = parser.getText();
			response = Akeychat.DesktopStatusListResponse.parseFrom(Base64Codec.decode(result));
			// The helper's return value replaces response, so it must be a
			// DesktopStatusListResponse or the cast throws and is caught below.
			response = (Akeychat.DesktopStatusListResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);

			Log.debug(tag, "we get token result:" + response);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static class DeviceStatusListProvider extends IQProvider{

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth)
				throws Exception {

			DeviceStatusListIq iq = new DeviceStatusListIq();
			boolean done = false;

			// Inner end tags are skipped; only the closing device_status_list tag stops the loop.
			while(!done){
				int eventType = parser.next();
				if(eventType == XmlPullParser.TEXT){
					iq.parseResults(parser);
				}
				else if(eventType == XmlPullParser.END_TAG){
					if(parser.getName().equals("device_status_list")){
						done = true;
					}
				}
			}

			return iq;
		}
	}

}
