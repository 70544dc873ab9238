/*
 * Looks up basic user information. It sends an IQ get whose "req" carries a Base64-encoded
 * protobuf UserBasicGetRequest with a filter string, and turns the reply into User objects keyed
 * by name. Deleted users go into a separate map. The one-string constructor can split the filter
 * on "#" to target another server's domain. The provider uses the no-arg constructor, whose null
 * filter makes serialization write the raw reply text. getmQueryedUsers rewrites JIDs when the
 * target domain is not the current server's.
 */
package app.smack;

import ak.im.module.User;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;
import im.utils.StringUtils;

import com.asim.protobuf.Akeychat;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserBasicQuery extends BaseAkIQ {
	private Akeychat.UserBasicGetResponse response;
	/**
	 * Raw map created on the first user parsed; it stays null if the reply lists no users or
	 * parsing fails.
	 */
	private HashMap queriedUsers;
	private final String filter;
	/**
	 * 已经被删除的用户
	 */
	private HashMap<String, User> deletedUsers = new HashMap<>();
	private String rawResult;

	public UserBasicQuery(String s) {
		super("userbasic", "http://akey.im/protocol/xmpp/iq/userbasic");
		setType(IQ.Type.get);
		setFrom(UserManager.getInstance().getUserMe().getJID());
		// When StringUtils.isContainsSplicer accepts s, it is split on "#". For example,
		// "alice#s1" gives filter "alice" and server id "s1", which picks the target domain.
		if (StringUtils.isContainsSplicer(s)) {
			String ls[] = s.split("#");
			filter = ls[0];
			Akeychat.ServerSyncResponseV2 info = AppConfigManager.getInstance().getServerById(ls[1]);
			if (info != null) {
				setTo(info.getDomain());
			} else {
				Log.i("QueryUserBasicStranger", "serverById is null");
			}
		} else {
			filter = s;
			setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		}
	}

	/**
	 * The target comes from pair, with no "#" splitting of the filter.
	 */
	public UserBasicQuery(String s, IqFromTo pair) {
		super("userbasic", "http://akey.im/protocol/xmpp/iq/userbasic");
		setType(IQ.Type.get);
		setTo(pair.getTo());
		setFrom(UserManager.getInstance().getUserMe().getJID());
		filter = s;
	}

	public UserBasicQuery() {
		super("userbasic", "http://akey.im/protocol/xmpp/iq/userbasic");
		setType(IQ.Type.get);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
		String s = UserManager.getInstance().getUserMe().getJID();
		setFrom(s);
		// A null filter marks this as a reply object for serialization.
		filter = null;
	}

	private User toUser(Akeychat.UserBasicSearchInfo userbasicsearchinfo) {
		User user = null;
		// Without a user entry toUser returns null, and the caller then adds nothing.
		if (userbasicsearchinfo.hasUser())
			user = UserManager.getInstance().generateAStranger(userbasicsearchinfo.getUser(), null);
		String s;
		userbasicsearchinfo.hasIsFriend();
		// The akeyid is copied only when the entry has one.
		if (user != null && userbasicsearchinfo.hasAkeyid()) {
			s = userbasicsearchinfo.getAkeyid();
			user.setAkeyId(s);
		}
		return user;
	}

	public HashMap<String, User> getDeletedUsers() {
		return deletedUsers;
	}

	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iqchildelementxmlstringbuilder) {
		iqchildelementxmlstringbuilder.append(">");
		// Requests have a filter; replies have none and write rawResult. When both are null, only
		// ">" is written.
		if (filter != null) {
			Akeychat.UserBasicGetRequest.Builder requestBuilder = Akeychat.UserBasicGetRequest.newBuilder();
			requestBuilder.setFilter(filter);
			String s = Base64Codec.encodeBytes(requestBuilder.build().toByteArray());
			iqchildelementxmlstringbuilder.optElement("req", s);
		} else if (rawResult != null) {
			iqchildelementxmlstringbuilder.optElement("result", rawResult);
		}
		return iqchildelementxmlstringbuilder;
	}

	public Akeychat.UserBasicGetResponse getStrangersResponse() {
		return response;
	}

	/**
	 * Returns null for an empty name, a missing map or an unknown name.
	 */
	public User getUser(String s) {
		if (!StringUtils.isEmptyString(s) && queriedUsers != null)
			return (User) queriedUsers.get(s);
		else
			return null;
	}

	public HashMap<String, User> getmQueryedUsers() {
		// Remapping happens only when users exist and the target domain differs from the current
		// server domain; otherwise the raw map is returned.
		if (queriedUsers != null && !this.getTo().getDomain().toString().equals(AppConfigManager.getInstance().getCurrentServerDomain())) {
			HashMap<String, User> nameUserMap = null;
			for (String name : (Set<String>) queriedUsers.keySet()) {
				User user = (User) queriedUsers.get(name);
				if (user != null) {
					if (!user.getName().contains("#")) {
						Log.i("devtest", "user is " + user.getJID() + "\n" + user.getName());
						user.setJID(user.getName() + "@" + this.getTo().getDomain().toString());
						user.setName(UserManager.getInstance().getUserNameByJid(user.getJID()));
					}
					Log.i("devtest", "user1 is " + user.getJID() + "\n" + user.getName());
					if (nameUserMap == null)
						nameUserMap = new HashMap<>();
					// Users whose new names match share one entry, and the later one wins.
					nameUserMap.put(user.getName(), user);
				}
			}
			// nameUserMap is null only when every value was null, and then the original map is
			// returned.
			if (nameUserMap != null)
				return nameUserMap;
		}
		return queriedUsers;
	}

	protected void parseResults(XmlPullParser parser) {
		try {
			// rawResult is assigned before decoding, so it keeps the text even if parsing fails.
			response = Akeychat.UserBasicGetResponse.parseFrom(Base64Codec.decode(rawResult = parser.getText()));
			response = (Akeychat.UserBasicGetResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
			for (Akeychat.UserBasicSearchInfo userbasicsearchinfo : response.getUsersList()) {
				if (userbasicsearchinfo.getUser() != null) {
					User user = toUser(userbasicsearchinfo);
					if (queriedUsers == null)
						queriedUsers = new HashMap();
					if (user != null)
						queriedUsers.put(user.getName(), user);
				}
			}

			if (queriedUsers != null) {
				Log.i("QueryUserBasicStranger", (new StringBuilder()).append("result:").append(response.getResult()).append(" userList size:").append(queriedUsers.size()).toString());
			} else {
				Log.w("QueryUserBasicStranger", "emtpy result or some err");
			}

			List<Akeychat.DeletedUserSearchInfo> l = response.getDeletedUsersList();
			if (!l.isEmpty()) {
				deletedUsers.clear();
				User u;
				for (Akeychat.DeletedUserSearchInfo info: l) {
					u = new User();
					u.setName(info.getUsername()); //login name
					u.setNickName(info.getName());  //昵称
					u.setHeadImgThumb(info.getPhotoThumbKey());
					u.setAkeyId(info.getAkeyid());
					// The JID is derived from the login name by UserManager.getJidByName.
					u.setJID(UserManager.getJidByName(info.getUsername()));
					deletedUsers.put(info.getUsername(), u);
				}

			}
		} catch (Exception e) {
			// Failures are printed and swallowed; maps filled before the failure keep their
			// entries.
			e.printStackTrace();
		}
	}

	public static class UserBasicProvider extends IQProvider {

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			UserBasicQuery result;
			boolean done;
			result = new UserBasicQuery();
			done = false;
			while (!done) {
				int eventType = parser.next();
				if (eventType == XmlPullParser.TEXT) {
					// Each text node replaces response, while queriedUsers keeps adding across
					// nodes.
					result.parseResults(parser);
				} else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("userbasic")) {
					done = true;
				}
			}
			return result;
		}
	}

}
