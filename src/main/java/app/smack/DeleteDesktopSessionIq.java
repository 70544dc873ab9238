package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;
import app.smack.Base64Codec;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sends a set IQ that deletes a desktop session by its ID and parses the OpBaseResult reply. The
 * public constructor marks the instance as a request from the current user's JID to the XMPP
 * domain. The private constructor is called only by the nested provider, to build a reply holder.
 * On serialisation a request wraps the ID in an Akeychat.SessionID protobuf and Base64-encodes it
 * into <req>; the provider routes the element's text into parseResults.
 */
public class DeleteDesktopSessionIq extends BaseAkIQ {
	private Akeychat.OpBaseResult response;
	private final String logTag = "DeleteDesktopSessionIQ";
	private final String sessionId;
	private boolean isRequest = false;
	
	private String responseText;

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		if(isRequest){
			// With a null or empty session ID no <req> is written, so the IQ goes out with an
			// empty child and the skip is only logged.
			if(!TextUtils.isEmpty(sessionId)){
				final Akeychat.SessionID.Builder requestBuilder = Akeychat.SessionID.newBuilder();
				requestBuilder.setSessionid(sessionId);
				byte[] requestPayload = requestBuilder.build().toByteArray();
				xml.optElement("req", Base64Codec.encodeBytes(requestPayload));
			}else{
				Log.i("DeleteDesktopSessionIQ", "we set null sessionid");
			}
		}else{
			// A reply holder echoes the received Base64 text as <result>, but only after
			// parseResults has stored it.
			if(responseText != null){
				xml.optElement("result", responseText);
			}
		}
		return xml;
	}

	public Akeychat.OpBaseResult getmResponse() {
		return response;
	}

	protected void parseResults(XmlPullParser parser) {
		try {
			this.responseText = parser.getText();
			final Akeychat.OpBaseResult response = Akeychat.OpBaseResult
					.parseFrom(Base64Codec.decode(this.responseText));
			// Unlike the other IQs here, the decoded OpBaseResult is stored as is, without
			// IqResponseParamHelper. Failures are printed and logged and leave response null.
			this.response = response;
			Log.i(logTag, "parse response response:" + response.toString());

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.w(logTag, "encounter excp in parse results:" + ex.getMessage());

		}
	}

	public DeleteDesktopSessionIq(String id) {
		super("desktopsession", "http://akey.im/protocol/xmpp/iq/deletedesktopsession");
		setType(IQ.Type.set);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		setFrom(UserManager.getInstance().getUserMe().getJID());
		this.sessionId = id;
		isRequest = true;
	}

	private DeleteDesktopSessionIq() {
		super("desktopsession", "http://akey.im/protocol/xmpp/iq/deletedesktopsession");
		setType(IQ.Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		setFrom(UserManager.getInstance().getUserMe().getJID());
		sessionId = null;
		isRequest = false;
	}

	public static class DeleteDesktopSessionProvider extends IQProvider {

		public DeleteDesktopSessionProvider() {
			super();
		}

		@Override
		public IQ parse(final XmlPullParser parser, final int initialDepth)
				throws Exception {
			final DeleteDesktopSessionIq cancelDesktopSession = new DeleteDesktopSessionIq();
			boolean done = false;
			// Stops at the closing desktopsession tag; every TEXT event before it is handed to
			// parseResults.
			while (!done) {
				final int eventType = parser.next();
				final String name = parser.getName();

				// the element text carries the Base64-encoded response
				if (eventType == XmlPullParser.TEXT) {
					cancelDesktopSession.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG && "desktopsession".equals(name)) {
					done = true;
				}
			}
			return cancelDesktopSession;

		}
	}
}
