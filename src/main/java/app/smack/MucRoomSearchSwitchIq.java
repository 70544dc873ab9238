/*
 * Turns the search switch of a group chat on or off on the server and reports whether that worked.
 * The two-argument constructor prepares a set IQ for the configured XMPP domain, and the builder
 * sends room name and switch value as a JSON object in a req element. MucRoomSearchSwitchProvider
 * parses the reply into a no-argument instance, whose isSuccess reflects the reply text.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MucRoomSearchSwitchIq extends BaseAkIQ{

	private String roomName; // 群聊名称
	
	private String searchSwitch; // 搜索开关状态
	// 请求
	boolean request;
	
	private String roomNameKey = "mucroomname";
	private String searchSwitchKey = "akeyidsearchswitch";
	
	/**
	 * 返回结果，是否设置成功
	 */
	private boolean success;
	
	private String successValue = "success";
	
	public MucRoomSearchSwitchIq() {
		super("mucroom", "http://chat.example/protocol/xmpp/iq/mucroom#akeyidsearchswitch");
	}
	
	public static class MucRoomSearchSwitchProvider extends IQProvider
	{
		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			
			// This instance has request false, so it only collects the reply.
			MucRoomSearchSwitchIq mucRoomSearchSwitchIq = new MucRoomSearchSwitchIq();
			boolean done = false;
			while(!done)
			{
				int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT)
                {
                	mucRoomSearchSwitchIq.parseResults(parser);
                }
				else if (eventType == XmlPullParser.END_TAG)
				{
					if (parser.getName().equals("mucroom"))
						done = true;
				}
			}
			return mucRoomSearchSwitchIq;
		}
		
	}
	public boolean isSuccess() {
		return success;
	}
	
	public MucRoomSearchSwitchIq(String roomName,String searchSwitch)
	{
		super("mucroom", "http://chat.example/protocol/xmpp/iq/mucroom#akeyidsearchswitch");
		this.roomName = roomName;
		this.searchSwitch = searchSwitch;
		this.request = true;
		setType(IQ.Type.set);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
	{
		xml.append(">");
		if (request)
		{
			
			JSONObject requestJson = new JSONObject();
			// Both values are required; if either is null, the method returns null instead of the
			// builder.
			if(roomName!=null && searchSwitch!=null){
				try {
					requestJson.put(roomNameKey, roomName);
					requestJson.put(searchSwitchKey, searchSwitch);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// For example, roomName "r1" and searchSwitch "on" give a JSON object mapping
				// mucroomname to "r1" and akeyidsearchswitch to "on"; key order in the text is not
				// fixed.
				xml.optElement("req",requestJson.toString());
			}else {
				xml = null;
			}
		}
		return xml;
	}
	protected void parseResults(XmlPullParser parser) {

		try {
			String response = parser.getText();
			// Only an exact, case-sensitive "success" text sets the flag; any other text leaves it
			// unchanged, so a fresh instance stays false.
			if (successValue.equals(response)) {
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
