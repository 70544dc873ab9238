/*
 * Fetches pending join-group requests and turns the JSON array in the reply into
 * JoinGroupRequestModel objects. The outgoing request is just an empty "req" element. The provider
 * passes every text node to parseResults, which parses the array and delegates each entry to
 * createRequestResultFormJson. Entries with direction "to" also carry the group's settings and
 * avatar URL, so parsing can download a bitmap. Built models collect in a SparseArray keyed by a
 * hash of each model's simple name and requester.
 */
package app.smack;

import ak.im.module.JoinGroupRequestModel;
import im.utils.ImageUtil;
import im.utils.Log;

import android.util.SparseArray;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class JoinGroupRequestQuery extends BaseAkIQ {

	final private String elementName = "QueryJoinGroupRequestExtension";

	/**
	 * Raw SparseArray, created with capacity 10 in the constructor and filled by parseResults;
	 * keys are hash codes, not indexes.
	 */
	private SparseArray requests;
	private static String roomNameKey = "mucroomname";
	private static String reasonKey = "reason";
	private static String directionKey = "direction";
	private static String requesterKey = "requester";

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

		xml.append(">");
		String qrequest = "";
		// The request body is always an empty "req" element.
		xml.optElement("req", qrequest);
		return xml;
	}

	/**
	 * Returns the same instance parseResults fills, through an unchecked cast of the raw array.
	 */
	public SparseArray<JoinGroupRequestModel> getmRequests() {
		return requests;
	}

	static String getRoomNameKey() {
		return roomNameKey;
	}

	protected void parseResults(XmlPullParser parser) {
		String s = "";
		try {
			s = parser.getText();
			// The text must be a JSON array; otherwise the JSONException below is logged and
			// nothing is added.
			JSONArray array = new JSONArray(s);
			for (int i = 0; i < array.length(); i++) {
				// The per-entry try means a bad entry, which makes createRequestResultFormJson
				// throw, skips only that entry.
				try {
					JSONObject json = array.getJSONObject(i);
					JoinGroupRequestModel r = JoinGroupRequestProvider.createRequestResultFormJson(json);
					if (r != null) {
						// Entries whose name and requester concatenate to the same string share a
						// key, and the later one replaces the earlier. For example, "ab"+"c" and
						// "a"+"bc" both give "abc".
						requests.put((r.getmSimpleName() + r.getmRequester()).hashCode(), r);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.w(elementName, "encounter excp in parse results" + e.getMessage());
		} catch (Exception e) {
			Log.w(elementName, "encounter excp in parse results" + e.getMessage());
		}

	}

	public JoinGroupRequestQuery() {
		// The provider's loop ends on the closing tag named by this first argument, "mucroom".
		super("mucroom", "http://akey.im/protocol/xmpp/iq/mucroom#request_new");
		requests = new SparseArray(10);
	}

	public static class JoinGroupRequestProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			JoinGroupRequestQuery result = new JoinGroupRequestQuery();
			boolean done = false;
			while (!done) {
				int eventType = parser.next();
				// Every text node goes to parseResults until the closing mucroom tag.
				if (eventType == XmlPullParser.TEXT) {
					// Several text nodes all add to the same SparseArray.
					result.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("mucroom")) {
					done = true;
				}
			}
			return result;
		}

		public static JoinGroupRequestModel createRequestResultFormJson(JSONObject json) throws Exception {
			JoinGroupRequestModel model;
			try {
				// These four fields are required; getString throws JSONException when one is
				// missing, and that becomes the RuntimeException below.
				String mucRoomName = json.getString(getRoomNameKey());
				String requester = json.getString(requesterKey);
				String reason = json.getString(reasonKey);
				String direction = json.getString(directionKey);
				// Only direction "to" reads group details; any other value yields a model with
				// just the four base fields.
				if ("to".equals(direction)) {
					// The group's settings arrive as a JSON string in "description".
					String description = json.getString("description");
					String subject = json.getString("subject");
					JSONObject desJson = new JSONObject(description);
					// security, news and avatarUrl are required inside description.
					// Boolean.parseBoolean gives true only for "true" in any case, so any other
					// string gives false.
					boolean security = Boolean.parseBoolean(desJson.getString("security"));
					String news = desJson.getString("news");
					String avatarUrl = desJson.getString("avatarUrl");
					// The two flags default to false when their keys are absent.
					boolean onlyowneraudio = false;
					boolean onlyaudio = false;
					try {
						onlyowneraudio = Boolean.parseBoolean(desJson.getString("only_owner_voice"));
					} catch (JSONException e) {

					}
					try {
						onlyaudio = Boolean.parseBoolean(desJson.getString("only_audio"));
					} catch (JSONException e) {

					}
					// akeyid defaults to the empty string when absent.
					String akeyid = "";
					try {
						akeyid = json.getString("akeyid");
					} catch (JSONException e) {

					}

					model = new JoinGroupRequestModel(mucRoomName, requester, reason, direction);
					model.setSecurity(security);
					model.setNews(news);
					model.setAvatarUrl(avatarUrl);
					model.setPushStatus(null);
					// only_owner_voice feeds setBannedStatus and only_audio feeds setAudioStatus.
					model.setBannedStatus(onlyowneraudio);

					model.setAudioStatus(onlyaudio);
					model.setmAkeyId(akeyid);
					// URLs of four characters or fewer get no download. A failed download is
					// logged and leaves the avatar unset.
					if (avatarUrl != null && avatarUrl.length() > 4) {
						try {
							model.setmAvatar(ImageUtil.getBitmapFromUrl(avatarUrl, 5000));
						} catch (Exception e) {
							Log.w("QueryJoinGroupRequestExtension", "group avatarUrl download failed");
						}
					} else {
						model.setmAvatar(null);
					}
					model.setmGroupNickname(subject);
				} else {
					model = new JoinGroupRequestModel(mucRoomName, requester, reason, direction);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.w("QueryJoinGroupRequestExtension", "encounter excp,data maybe error." + e.getMessage());
				// Any failure becomes a RuntimeException, so the caller's per-entry catch skips
				// this entry.
				throw new RuntimeException("get join-group-request info excp");
			}
			return model;
		}

	}

}
