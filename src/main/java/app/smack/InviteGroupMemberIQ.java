package app.smack;

import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import im.utils.Log;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
* @ClassName: InviteGroupMemberIQ 
* @Description: invite member into group
*/
public class InviteGroupMemberIQ extends BaseAkIQ {
	/**
	 * variable for result
	 */
    private String inviteResult;
	/**
	 * variable for log tag
	 */
    private final String logTag = "InviteGroupMemberExtension";
	/**
	 * variable for group vertion code
	 */
    private long groupVersionCode = -1L;
	/**
	 * variable for member list vertion code
	 */
    private long listVersionCode = -1L;
	/**
	 * variable for success response
	 */
    private final String successValue = "success";
	/**
	 * variable for member Json Array
	 */
	private final JSONArray members;
	/**
	 * variable for group name
	 */
	private final String groupName;

	/**
	 * default constructor ,the param is null
	 */
    private InviteGroupMemberIQ(){
    	// This is the parse-side constructor. Null members make the builder write the result
    	// fields instead of req. It needs the current user to be available for setFrom.
    	super("invitemember", "http://akey.im/protocol/xmpp/iq/mucroom#invitemember");
	    setType(Type.set);
	    setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	    setFrom(UserManager.getInstance().getUserMe().getJID());
	    members = null;
    	groupName = null;

    }

	/**
	 * constructor
	 * @param name group name
	 * @param members members Json Array
	 */
    public InviteGroupMemberIQ(String name,JSONArray members){
      // The members array and name are read only when the XML is built.
      super("invitemember", "http://akey.im/protocol/xmpp/iq/mucroom#invitemember");
      setType(Type.set);
      setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
      setFrom(UserManager.getInstance().getUserMe().getJID());
      this.members = members;
      this.groupName =  name;
    }

	/**
	 *  parse parameter for group Version Code
	 * @param parser Xml Pull Parser
	 */
    protected void parseGroupVersionCode(XmlPullParser parser){
    	
    	try {
			// nextText moves the parser to this element's end tag. A non-numeric value is logged
			// and the code stays -1.
			groupVersionCode = Long.parseLong(parser.nextText());
		} catch (Exception e) {
			Log.w(logTag, "encounter excp in parse g-v-c:"+e.getMessage());
		}
    }
	/**
	 *  parse parameter for list Version Code
	 * @param parser Xml Pull Parser
	 */
    protected void parseListVersionCode(XmlPullParser parser){
    	try {
    		listVersionCode =  Long.parseLong(parser.nextText());
		} catch (Exception e) {
			Log.w(logTag, "encounter excp in parse m-l-v-c:"+e.getMessage());
		}
    }

	/**
	 * getIQChildElementBuilder
	 * @param xml builder
	 * @return builder
	 */
    @Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
		xml.append(">");
		// Non-null members select the request form; otherwise only the parsed result fields are
		// written.
		if(members != null){
			JSONObject jsonObject = new JSONObject();
			try {
				// With org.json, putting a null name removes the key, so a null group name leaves
				// "name" out of the request.
				jsonObject.put("name",groupName);
				jsonObject.put("members",members);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.w(logTag,"illegal group params,create group failed.");
			}
			xml.optElement("req",jsonObject.toString());
		}else{
			if(inviteResult != null)
				xml.optElement("result",inviteResult);
			// -1 marks a version code that was never received, and such a code is not written.
			if(groupVersionCode != -1L)
				xml.optElement("versioncode", groupVersionCode);
			if(listVersionCode != -1L)
				xml.optElement("mucroomlistversioncode", listVersionCode);
		}
		return xml;
	}

	/**
	 * getter
	 * @return group vertion
	 */
	public long getmGroupVersionCode() {
		return groupVersionCode;
	}

	/**
	 * getter
	 * @return inviteResult
	 */
	public String getmInviteResult() {
		return inviteResult;
	}


	/**
	 * getter
	 * @return listVersionCode
	 */
	public long getmListVersionCode() {
		return listVersionCode;
	}
	/**
	 * Returns true if request has been accepted,else return false
	 * @return Returns true if request has been accepted,else return false
	 */
	public boolean isCreateGroupSuccess(){
		// The constant comes first, so a missing result gives false instead of throwing.
		return successValue.equals(inviteResult) ;
	}

	/**
	 * parseResults
	 * @param parser Xml Pull Parser
	 */
	protected void parseResults(XmlPullParser parser) {
		try {
			String result = parser.nextText();
			inviteResult = result;
		} catch (Exception e) {
			Log.w(logTag, "encounter excp in parse results"+e.getMessage());
		}
	}

	/**
	 * setter
	 * @param groudVersionCode groudVersionCode
	 */
	public void setmGroupVersionCode(long groudVersionCode) {
		this.groupVersionCode = groudVersionCode;
	}

	/**
	 * setter
	 * @param listVersionCode listVersionCode
	 */
	public void setmListVersionCode(long listVersionCode) {
		this.listVersionCode = listVersionCode;
	}

	public static class InviteGroupMemberIQProvider extends IQProvider{


		@Override
		public IQ parse(XmlPullParser parser, int initialDepth)
				throws Exception {
			boolean done = false;
			InviteGroupMemberIQ inviteMemberExtension = new InviteGroupMemberIQ();
			Log.i(inviteMemberExtension.logTag, "start parse iq result in InviteGroupMemberExtension");
			// Only known start tags are read, and unknown elements are skipped. Because nextText
			// consumes up to the end tag, the loop resumes after that element.
			while(!done){
				int eventType = parser.next();
				if(eventType == XmlPullParser.START_TAG){
					String eleName = parser.getName();
					if("result".equals(eleName)){
						
						inviteMemberExtension.parseResults(parser);
					}
					else if("versioncode".equals(eleName)){
						
						inviteMemberExtension.parseGroupVersionCode(parser);
					}
					else if("mucroomlistversioncode".equals(eleName)){
						
						inviteMemberExtension.parseListVersionCode(parser);
					}
				}else if(eventType == XmlPullParser.END_TAG){
					if(parser.getName().equals("invitemember")){
						done = true;
					}
				}
			}
			return inviteMemberExtension;
		}
		
	}
}
