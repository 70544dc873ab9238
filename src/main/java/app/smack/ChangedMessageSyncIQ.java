/*
 * Builds the changed-message sync request, which reports each chat session's unread count and
 * sequence markers, and decodes the server's reply. The constructor that takes a session map turns
 * request mode on. Serialization then walks that map, turns each usable session into a
 * ChangedChatSessionInfo, adds the channel, bot and notification flags, and writes the protobuf as
 * Base64 inside req. The nested provider creates an instance with request mode off and passes text
 * nodes to parseResults, which decodes the reply for getmMessageSyncResponse.
 */
package app.smack;

import ak.im.module.AKSessionBean;
import im.sdk.manager.SessionManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.StringUtils;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/** 
* @ClassName: ChangedMessageSyncIQ 
* @Description: change message to sync 
*/
public class ChangedMessageSyncIQ extends BaseAkIQ{
	/**
	 * variable for log tag
	 */
	private final String logTag = "ChangedMessageSyncIQ";
	private String responseText;
	private boolean requestMode;
	Akeychat.ChangedMessageSyncResponse response;
	/**
	 * Holds string keys and AKSessionBean values; the loop below casts both.
	 */
	private ConcurrentMap sessionMap;
	/**
	 * constructor
	 * @param sessionBeanHashMap session Collection Map
	 */
	public ChangedMessageSyncIQ(ConcurrentHashMap<String, AKSessionBean> sessionBeanHashMap, IqFromTo addressPair) {
		super("changedmessagesync", "http://akey.im/protocol/xmpp/iq/changedmessagesync",addressPair);
		setType(IQ.Type.get);
		requestMode =true;
		sessionMap = sessionBeanHashMap;
	}
	public ChangedMessageSyncIQ() {
		super("changedmessagesync", "http://akey.im/protocol/xmpp/iq/changedmessagesync",null);
	}


	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {

		xml.append(">");

		if(requestMode){
			Akeychat.ChangedMessageSyncRequest.Builder changedMessageSyncRequestBuilder =  Akeychat.ChangedMessageSyncRequest.newBuilder();
			long seq;
			if(sessionMap != null && sessionMap.size() > 0){

				// Iterating a ConcurrentHashMap key set does not fail on concurrent changes. A key
				// may still be removed between keySet and get, and the null check below covers
				// that case.
				for(String sessionId : (Set<String>)sessionMap.keySet()){
					AKSessionBean sessionBean = (AKSessionBean) sessionMap.get(sessionId);
					if(sessionBean == null){
						continue;
					}
					// if sessionId is null, ignore the session

					if(StringUtils.isEmptyString(sessionBean.getSessionId())){

						// Such sessions are logged under their map key and left out of the
						// request.
						Log.i(logTag, "old session without session id:"+sessionId);
						continue;
					}
					Akeychat.ChangedChatSessionInfo.Builder infoBuilder = Akeychat.ChangedChatSessionInfo.newBuilder();
					infoBuilder.setSessionId(sessionBean.getSessionId());
					infoBuilder.setUnReadCount(sessionBean.getUnread());
					infoBuilder.setFirstMessageSeqNo(sessionBean.getFirstMessageSeqNo());
					infoBuilder.setLastMessageSeqNo(sessionBean.getLastMessageSeqNo());
					// get lastMsgActualSeq
					seq = -1L;
					String lastMsgData = sessionBean.getLastMessage();
					// seq starts at -1 for each session. It is read from the last message data
					// only when that text is non-empty and contains "message".
					if(!TextUtils.isEmpty(lastMsgData) && lastMsgData.contains("message")){
						seq = SessionManager.getMsgSeq(lastMsgData);
					}
					// For chat types not on the old loading path, a missing or non-positive seq
					// falls back first to lastMsgSeqReal and then to lastMessageSeqNo. For
					// example, seq -1, lastMsgSeqReal 0 and lastMessageSeqNo 42 give 42. For
					// old-path types, seq stays as read from the last message.
					if(!AkeyChatUtils.useOldLoadMsg(sessionBean.getChatType())) {
						// seq > 0 is the seq for group next sync
						if(seq <= 0){
							// fall back to the actual last sync seq
							if(sessionBean.getLastMsgSeqReal()>0){
								seq = sessionBean.getLastMsgSeqReal();
							}else{
								seq = sessionBean.getLastMessageSeqNo();
							}
						}
						// the actual read seq for sync
						long readSeq = sessionBean.getReadServerSeq();
						if(readSeq>0){
							infoBuilder.setLastReadSeqNo(readSeq);
						}
					}
					// Zero or negative values are left unset rather than sent, so a seq still at
					// -1 adds no actual sequence number.
					if(seq > 0){
						infoBuilder.setActualMessageSeqNo(seq);
					}
					changedMessageSyncRequestBuilder.addChangedSessionList(infoBuilder.build());

				}

			}
			// support channels
			changedMessageSyncRequestBuilder.setEnableChannel(true);
			// support notification and bot messages
			changedMessageSyncRequestBuilder.setEnableBot(true);
			changedMessageSyncRequestBuilder.setEnableNotifycation(true);

			Log.debug(logTag,"changedMessageSyncRequestBuilder "+changedMessageSyncRequestBuilder.build());
			// The request is sent even when the map is null or empty; it then carries only the
			// channel, bot and notification flags.
			xml.optElement("req",Base64Codec.encodeBytes(changedMessageSyncRequestBuilder.build().toByteArray()));
		}
		return xml;
	}
	public Akeychat.ChangedMessageSyncResponse getmMessageSyncResponse() {
		return response;
	}

	protected void parseResults(XmlPullParser parser) {
		try {
			responseText = parser.getText();
			this.response = Akeychat.ChangedMessageSyncResponse.parseFrom(Base64Codec.decode(responseText));
			this.response = (Akeychat.ChangedMessageSyncResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
		} catch (Exception e) {
			// A failed decode leaves response null, so callers must null-check
			// getmMessageSyncResponse.
			this.response = null;
			e.printStackTrace();
		}
	}
	public static class ChangedMessageSyncIQProvider extends IQProvider{
		public ChangedMessageSyncIQProvider(){

		}

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
			ChangedMessageSyncIQ changedMessageSyncIQ = new ChangedMessageSyncIQ();
			boolean done = false;
			while(!done){
				int eventType = parser.next();
				if(eventType == XmlPullParser.TEXT){
					changedMessageSyncIQ.parseResults(parser);
				}else if(eventType == XmlPullParser.END_TAG){
					if(parser.getName().equals("changedmessagesync")){
						done = true;
					}
				}
			}
			return changedMessageSyncIQ;
		}
		
	}
	
}
