/*
 * Smack extension element for XMPP stanzas in the muc#memberinfoupdate namespace. toXML emits an x
 * element in that namespace that wraps a base64 member-info payload in a memberinfoupdate element.
 * MemberInfo keeps both the raw base64 text and the protobuf update message decoded from it.
 */
package ak.im.module;

import com.asim.protobuf.Akeychat;

import app.smack.Base64Codec;

import org.jivesoftware.smack.packet.ExtensionElement;

public class MUCMemberAliasUpdate implements ExtensionElement {

    private static final String TAG = "MUCMemberAliasUpdate";
    /**
     * Both values are non-final statics, and getNamespace and getElementName read them at call
     * time.
     */
    public static String NAME_SPACE = "http://jabber.org/protocol/muc#memberinfoupdate";
    public static String ELEMENT="x";

    private MemberInfo mMemberInfo ;


    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAME_SPACE;
    }

    @Override
    public String toXML() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(getElementName());
        sb.append(" xmlns=\"").append(getNamespace()).append("\">");
        // Without member info, the x element is emitted empty. Base64 text contains no characters
        // that XML would need escaped, so data is appended as is.
        if(getMemberInfo()!=null){
            sb.append("<memberinfoupdate>");
            sb.append(getMemberInfo().data);
            sb.append("</memberinfoupdate>");
        }
        sb.append("</").append(getElementName()).append(">");
        return sb.toString();
    }

    public MemberInfo getMemberInfo() {
        return mMemberInfo;
    }

    public void setMemberInfo(MemberInfo mMemberInfo) {
        this.mMemberInfo = mMemberInfo;
    }


    public static class MemberInfo{
        public String data;

        Akeychat.MucRoomUpdatePresenceMessage updateMessage;
        /**
         * The raw string is kept even when decoding or parsing fails. In that case the exception
         * is printed and updateMessage stays null, so getUpdateMessage callers must handle null.
         */
        public MemberInfo(String base64) {
            try {
                this.data = base64;
                this.updateMessage = Akeychat.MucRoomUpdatePresenceMessage.parseFrom(Base64Codec.decode(base64));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public Akeychat.MucRoomUpdatePresenceMessage getUpdateMessage() {
            return updateMessage;
        }
    }
}
