/*
 * Models a presence extension that carries a group top-message confirmation: an x element in its
 * own namespace whose text is a Base64-encoded protobuf. The nested provider walks the element's
 * events, decodes the text through decodePresence and stores it in presenceProtoData, which
 * getPresenceProtoData returns. toXML writes the protobuf's text form between the tags, or the
 * object's own string when nothing was decoded; it does not re-encode the bytes.
 */
package app.smack;

import im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupTopMessageConfirmExtension implements ExtensionElement{
    public Akeychat.GroupTopMessageConfirmPresence getPresenceProtoData() {
        return presenceProtoData;
    }

    private Akeychat.GroupTopMessageConfirmPresence presenceProtoData;

    /**
     * These statics are public and not final, so getElementName and getNamespace return whatever
     * the fields hold at the time of the call.
     */
    public static String elementName = "x";
    public static String namespace = "http://akey.im/protocol/xmpp/presence/sessiongrouptopmessageconfirm";

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return namespace;
    }

    @Override
    public String toXML() {
        StringBuilder builder = new StringBuilder();
        builder.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        if(presenceProtoData != null) {
            builder.append("type:"+presenceProtoData.toString());
        } else {
            builder.append("packet hash:"+this);
        }
        builder.append("</").append(getElementName()).append(">");
        return builder.toString();
    }

    public static class GroupTopMessageConfirmProvider extends ExtensionElementProvider<GroupTopMessageConfirmExtension> {
        //the presence xml body is in base64 format of GroupTopMessageConfirmPresence
        private Akeychat.GroupTopMessageConfirmPresence decodePresence(String text) {
            // Returns null, after logging a warning, when the text is not valid Base64 or not a
            // valid message.
            Akeychat.GroupTopMessageConfirmPresence presence = null;
            try {
                presence = Akeychat.GroupTopMessageConfirmPresence.parseFrom(Base64Codec.decode(text));
            } catch(Exception e) {
                e.printStackTrace();
                Log.w("TopMsgConfirmPresence", "parse result excp");
            }

            return presence;
        }

        @Override
        public GroupTopMessageConfirmExtension parse(XmlPullParser parser, int initialDepth) throws Exception {
            GroupTopMessageConfirmExtension confirmExtension = new GroupTopMessageConfirmExtension();
            boolean done = false;
            while(!done) {
                try{
                    int eventType = parser.next();
                    // The name is read before the type is checked. Text events do not use it.
                    String name = parser.getName();
                    if(eventType == XmlPullParser.TEXT) {
                        confirmExtension.presenceProtoData = decodePresence(parser.getText());
                    } else if(eventType == XmlPullParser.END_TAG && name.equals("x")) {
                        done = true;
                    }
                } catch(Exception e) {
                    Log.w("TopMsgConfirmPresence", "parse excp");
                    e.printStackTrace();
                    break;
                }
            }

            return confirmExtension;
        }
    }
}
