package app.smack;

import app.smack.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Stanza extension <x> in the newsubscribe namespace, whose text is a Base64-encoded
 * SubscribedMessage protobuf. The nested provider decodes that text into the extension. toXML
 * renders a short readable summary of the message instead of re-encoding the payload.
 */
public class SubscribedMessageExtension implements ExtensionElement{
	public static String elementName = "x";
	public static String namespace = "http://jabber.org/protocol/newsubscribe";
	private Akeychat.SubscribedMessage subscribedMessage;

	@Override
	public String getElementName(){
		return elementName;
	}

	@Override
	public String getNamespace(){
		return namespace;
	}
	public Akeychat.SubscribedMessage getSubscribedMessage(){
		return subscribedMessage;
	}
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<").append(getElementName());
		buf.append(" xmlns=\"").append(getNamespace()).append("\">");
		// With a decoded message it prints the type and subscriber; otherwise it prints this
		// object's default toString.
		if(subscribedMessage != null){
			buf.append( "type:" + subscribedMessage.getType());
			buf.append( ",subscriber:" + subscribedMessage.getSubscriber());
			buf.append( ",and other info,ni xu yao de hua zi ji qu da yin ba");
		}else{
			buf.append( "packet hash:" + this);
		}
		buf.append("</").append(getElementName()).append(">");
		return buf.toString();
	}

	public static class SubscribedMessageExtensionProvider extends ExtensionElementProvider {



		@Override
		public SubscribedMessageExtension parse(XmlPullParser parser, int initialDepth) throws Exception {
			SubscribedMessageExtension result = new SubscribedMessageExtension();
			boolean done = false;
			Akeychat.SubscribedMessage subscribedMessage = null;
			// An exception from the parser ends the loop through break and returns whatever was
			// decoded so far. A TEXT that fails to decode sets subscribedMessage to null.
			while (done == false) {
				try {
					int event = parser.next();
					String elementName = parser.getName();
					if (event == XmlPullParser.TEXT) {
						subscribedMessage = decodeSubscribedMessage(parser.getText());
						result.subscribedMessage = subscribedMessage;
					}else if (event == XmlPullParser.END_TAG && elementName.equals("x")){
						done = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
			return result;
		}
		/**
		 * Returns null instead of throwing when the text is not valid Base64 or not a
		 * SubscribedMessage.
		 */
		private Akeychat.SubscribedMessage decodeSubscribedMessage(String base64pack){
			Akeychat.SubscribedMessage msg = null;
			try{
				msg = Akeychat.SubscribedMessage.parseFrom(Base64Codec.decode(base64pack));
			}catch(Exception ex){
				ex.printStackTrace();
				msg = null;
			}	
			return msg;
		}
	}


}
