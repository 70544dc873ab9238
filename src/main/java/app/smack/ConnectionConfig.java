package app.smack;

import org.jivesoftware.smackx.muc.MUCAffiliation;
import org.jivesoftware.smackx.muc.MUCRole;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Resourcepart;

/**
 * MUC user item (XEP-0045 &lt;item/&gt;) with the server's extra data: the room's version code, the
 * room list's version code, the member's nickname attribute and a content text.
 */
public class ConnectionConfig extends MUCItem {
    private String versionCode;
    private String mucRoomListVersionCode;
    private String nickName;
    private String content;

    public ConnectionConfig(MUCAffiliation affiliation, MUCRole role, Jid actor, String reason, Jid jid,
                            Resourcepart nick, Resourcepart actorNick) {
        super(affiliation, role, actor, reason, jid, nick, actorNick);
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setMucRoomListVersionCode(String mucRoomListVersionCode) {
        this.mucRoomListVersionCode = mucRoomListVersionCode;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
