/*
 * Creates a group review on the server and reads its reply. The five-argument constructor prepares
 * a set IQ addressed to the configured XMPP domain. When the IQ is written, those fields become a
 * MucReviewCreateRequest protobuf that is sent Base64-encoded in a req element.
 * MucReviewCreateProvider builds a no-argument instance for the reply and passes text nodes to
 * parseResults, which fills result and response.
 */
package app.smack;

import im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MucReviewCreateIq extends BaseAkIQ{
	
	/**
	 * 聊天室名称
	 */
	private String roomName;
	/**
	 * 聊天室主题
	 */
	private String subject;
	/**
	 * 可见人员
	 */
	private Akeychat.VisiblePersonnel visiblePersonnel;
	/**
	 * 附件
	 */
	private List attachments;
	
	List reviewItems;
	// 请求
	private boolean request;
	
	/**
	 * 返回结果
	 */
	private String result;
	
	private Akeychat.MucReviewCreateResponse response;

	/**
	 * Leaves request false and no type or recipient set; the provider uses this form to hold a
	 * parsed reply.
	 */
	public MucReviewCreateIq() {
		super("mucreview", "http://chat.example/protocol/xmpp/iq/mucreview#create");
	}
	
	public static class MucReviewCreateProvider extends IQProvider
	{

		@Override
		public IQ parse(XmlPullParser parser, int initialDepth)
				throws Exception {
			
			MucReviewCreateIq mucReviewCreateIq = new MucReviewCreateIq();
			boolean done = false;
			while(!done)
			{
				int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT)
                {
                	mucReviewCreateIq.parseResults(parser);
                }
				else if (eventType == XmlPullParser.END_TAG)
				{
					// End tags of inner elements are ignored; only the closing mucreview tag ends
					// parsing.
					if (parser.getName().equals("mucreview"))
						done = true;
				}
			}
			return mucReviewCreateIq;
		}
		
	}
	
	@SuppressWarnings("deprecation")
	public MucReviewCreateIq(String roomName,String subject,List<Akeychat.AttachmentInfo> attachments,
			Akeychat.VisiblePersonnel visiblePersonnel, List<Akeychat.MucReviewItem> reviewItems)
	{
		super("mucreview", "http://chat.example/protocol/xmpp/iq/mucreview#create");
		this.roomName = roomName;
		this.subject = subject;
		this.attachments = attachments;
		// Marks the instance as outgoing so getIQChildElementBuilder serialises the protobuf
		// request instead of result.
		this.request = true;
		this.visiblePersonnel = visiblePersonnel;
		this.reviewItems= reviewItems;
		setType(IQ.Type.set);
		setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
	}
	
	@Override
	protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml)
	{
		xml.append(">");
		if (request)
		{
			Akeychat.MucReviewCreateRequest.Builder creatBuilder =
					Akeychat.MucReviewCreateRequest.newBuilder();
			// Protobuf builder setters throw NullPointerException on null, so roomName, subject
			// and visiblePersonnel must be non-null before the IQ is written.
			creatBuilder.setMucroomname(roomName);
			creatBuilder.setSubject(subject);
			// A null list is skipped; an empty list adds no items.
			if (reviewItems != null) {
				creatBuilder.addAllMucReviewItemList(reviewItems);
			}
			creatBuilder.setVisiblePersonnel(visiblePersonnel);
			if (attachments != null) {
				creatBuilder.addAllAttachmentList(attachments);
			}
			Akeychat.MucReviewCreateRequest req = creatBuilder.build();
			xml.optElement("req", Base64Codec.encodeBytes(req.toByteArray()));
		}
		else 
		{
			// For a reply instance, the raw Base64 text last read from the server is written back
			// under req.
			xml.optElement("req", result);
		}
		return xml;
	}
	
	public Akeychat.MucReviewCreateResponse getmResponse() {
		return response;
	}
	public String getmResult() {
		return result;
	}


	/**
	 * Each text event overwrites result; on any exception the trace is printed and response keeps
	 * its previous value.
	 */
	protected void parseResults(XmlPullParser parser) {
		 try {
			 result = parser.getText();
			 response = Akeychat.MucReviewCreateResponse.parseFrom(
	                 Base64Codec.decode(result));
			 response = (Akeychat.MucReviewCreateResponse) IqResponseParamHelper.dealIqResponseParam(response.getResult(), response);
			 
		 }catch (Exception e) {
			 e.printStackTrace();
		 }
	}
}
