package app.smack;

import im.utils.Log;
import app.smack.Base64Codec;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Sends a BotQueryRequest built from a filter string and a query type, and parses the
 * BotQueryResponse reply. Unlike most of the IQs here, addressing comes from an IqFromTo handed to
 * the base constructor, and the request constructor sets only the get type. The no-argument
 * constructor passes null there and is the reply holder the provider creates. Reply text is
 * decoded in parseResults and passed through IqResponseParamHelper.
 */
public class QueryBotIq extends BaseAkIQ {
	private Akeychat.BotQueryResponse response;
	private String searchKey;
	private boolean isRequest = false;
	Akeychat.BotQueryRequestType queryType;


	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		if(isRequest){
		final Akeychat.BotQueryRequest.Builder queryBotRequestBuilder = Akeychat.BotQueryRequest.newBuilder();
		String searchKey = this.searchKey;
		// A null or empty filter becomes an empty string, because protobuf setters throw on null.
		// Only the local copy changes, so searchKey keeps the value given.
		if (TextUtils.isEmpty(searchKey)) {
			Log.i("QueryBotIQ", "we set null search key");
			searchKey = "";
		}
		queryBotRequestBuilder.setFilter(searchKey);
		queryBotRequestBuilder.setQueryType(queryType);
		byte[] requestPayload = queryBotRequestBuilder.build().toByteArray();
		xml.optElement("req", Base64Codec.encodeBytes(requestPayload));
		}else{
			if(responseText != null){
				xml.optElement("result", responseText);
			}
		}
		return xml;
	}

	public Akeychat.BotQueryResponse getmResponse() {
		return response;
	}

	/**
	 * Set only by parseResults; while it is null, a holder writes no <result> child.
	 */
	private String responseText;
	protected void parseResults(XmlPullParser parser) {
		try {
			responseText = parser.getText();
			final Akeychat.BotQueryResponse response = Akeychat.BotQueryResponse
					.parseFrom(Base64Codec.decode(responseText));
			this.response = response;
			// The helper's cast return replaces the parsed message. Failures are printed and
			// logged and leave response unchanged.
			this.response = (Akeychat.BotQueryResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.w("QueryBotIQ", "encounter excp in parse results" + ex.getMessage());

		}
	}

	public QueryBotIq() {
		super("querybot", "http://akey.im/protocol/xmpp/iq/querybot", null);
		isRequest = false;
	}

	public QueryBotIq(String searchString,
			Akeychat.BotQueryRequestType type , IqFromTo fromTo) {
		super("querybot", "http://akey.im/protocol/xmpp/iq/querybot", fromTo);
		setType(IQ.Type.get);
		searchKey = searchString;
		queryType = type;
		isRequest = true;
	}

	public static class QueryBotProvider extends IQProvider {

		public QueryBotProvider() {
			super();
		}

		@Override
		public IQ parse(final XmlPullParser parser, final int initialDepth)
				throws Exception {

			final QueryBotIq QueryBotIq = new QueryBotIq();
			boolean done = false;
			// Runs until the closing querybot tag, decoding every TEXT event on the way.
			while (!done) {
				final int eventType = parser.next();
				final String name = parser.getName();

				// the element text carries the Base64-encoded response
				if (eventType == XmlPullParser.TEXT) {
					QueryBotIq.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG && "querybot".equals(name)) {
					done = true;
				}
			}
			return QueryBotIq;

		}
	}
}
