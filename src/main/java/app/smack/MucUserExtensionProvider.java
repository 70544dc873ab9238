/*
 * Parses MUC user extensions the way Smack's MUCUserProvider does, but builds items as
 * ConnectionConfig objects that also carry app-specific fields. parse walks the children of the x
 * element and hands invite, decline and item children to the static helpers here, while destroy
 * goes to Smack's MUCParserUtils. Each helper reads attributes at its start tag and then consumes
 * events up to its own closing tag, so the outer loop resumes at the next sibling. Unknown
 * children are skipped.
 */
package app.smack;

import java.io.IOException;

import lombok.SneakyThrows;

import org.jivesoftware.smack.util.ParserUtils;
import org.jivesoftware.smackx.muc.MUCAffiliation;
import org.jivesoftware.smackx.muc.MUCRole;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.muc.provider.MUCParserUtils;
import org.jivesoftware.smackx.muc.provider.MUCUserProvider;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Resourcepart;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MucUserExtensionProvider extends MUCUserProvider {

    /**
     * Lombok's SneakyThrows lets the parser's checked exceptions escape without a throws clause,
     * so a malformed stanza still aborts the parse.
     */
    @SneakyThrows
    private static MUCUser.Decline parseDecline(XmlPullParser parser) {
        // Attributes are read before parser.next(), while the parser still sits on the decline
        // start tag.
        EntityBareJid to = ParserUtils.getBareJidAttribute(parser, "to");
        EntityBareJid from = ParserUtils.getBareJidAttribute(parser, "from");
        String reason = null;
        // Only a reason child is kept; the method returns at the matching decline end tag, and an
        // END_TAG for any other element falls through to default and is ignored.
        while (true) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("reason")) {
                        reason = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("decline")) {
                        return new MUCUser.Decline(reason, from, to);
                    }
                default:
                    break;
            }
        }
    }

    @SneakyThrows
    private static MUCUser.Invite parseInvite(XmlPullParser parser) {
        EntityBareJid to = ParserUtils.getBareJidAttribute(parser, "to");
        // Unlike in a decline, the sender is read as a full entity JID, so it may carry a
        // resource.
        EntityJid from = ParserUtils.getEntityJidAttribute(parser, "from");
        String reason = null;
        while (true) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    if (parser.getName().equals("reason")) {
                        reason = parser.nextText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("invite")) {
                        return new MUCUser.Invite(reason, from, to);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Reads one item element into a ConnectionConfig, returned as a MUCItem: the standard
     * affiliation, nick, role and jid attributes plus a nickname attribute, and the actor, reason,
     * versioncode, content and mucroomlistversioncode children.
     */
    public static MUCItem parseItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        final String nameSpace = "";
        // Depth of the item start tag; the END_TAG seen at this same depth is the item's own
        // closing tag, which ends the loop.
        final int initialDepth = parser.getDepth();

        MUCAffiliation affiliation = MUCAffiliation.fromString(parser.getAttributeValue(nameSpace, "affiliation"));
        Resourcepart nick = ParserUtils.getResourcepartAttribute(parser, "nick");
        MUCRole role = MUCRole.fromString(parser.getAttributeValue(nameSpace, "role"));
        // A plain-string nickname attribute, separate from the nick resourcepart; it stays null
        // when absent.
        String nickName = parser.getAttributeValue(nameSpace, "nickname");
        Jid jid = ParserUtils.getJidAttribute(parser);
        Jid actorJid = null;
        Resourcepart actorNick = null;
        String reason = null;

        // The app-specific child values default to empty strings, so an item without those
        // children yields "" rather than null.
        String versionCode = "";
        String content = "";
        String mucRoomListVersionCode = "";

        outerloop: while (true) {
            int event = parser.next();

            switch (event) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    // Other child names are ignored; nextText moves the parser to each child's end
                    // tag, so its text is not seen again by this loop.
                    switch (name) {
                        case "actor":
                            actorJid = ParserUtils.getJidAttribute(parser);
                            String actorNickString = parser.getAttributeValue(nameSpace, "nick");
                            // A missing nick attribute leaves actorNick null, while
                            // Resourcepart.from throws on an invalid one.
                            if (actorNickString != null) {
                                actorNick = Resourcepart.from(actorNickString);
                            }
                            break;
                        case "reason":
                            reason = parser.nextText();
                            break;
                        case "versioncode":
                            versionCode = parser.nextText();
                            break;
                        case "content":
                            content = parser.nextText();
                            break;
                        case "mucroomlistversioncode":
                            mucRoomListVersionCode = parser.nextText();
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getDepth() == initialDepth) {
                        break outerloop;
                    }
                    break;
            }
        }
        ConnectionConfig item =
                new ConnectionConfig(affiliation, role, actorJid, reason, jid, nick, actorNick);
        item.setVersionCode(versionCode);
        item.setMucRoomListVersionCode(mucRoomListVersionCode);
        item.setNickName(nickName);
        item.setContent(content);
        return item;
    }

    @Override
    public MUCUser parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
        // initialDepth is supplied by the caller; the loop stops at the END_TAG at that depth, the
        // closing tag of the x element itself.
        MUCUser mucUser = new MUCUser();

        outerloop: while (true) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    switch (parser.getName()) {
                        case "invite":
                            mucUser.setInvite(parseInvite(parser));
                            break;
                        case "status":
                            // Each status child adds one code, so several status elements
                            // accumulate rather than replace each other.
                            mucUser.addStatusCode(MUCUser.Status.create(parser.getAttributeValue(
                                    "", "code")));
                            break;
                        case "item":
                            // An item, invite or decline replaces any earlier one of the same
                            // kind, so only the last of each is kept.
                            mucUser.setItem(parseItem(parser));
                            break;
                        case "decline":
                            mucUser.setDecline(parseDecline(parser));
                            break;
                        case "destroy":
                            mucUser.setDestroy(MUCParserUtils.parseDestroy(parser));
                            break;
                        case "password":
                            mucUser.setPassword(parser.nextText());
                            break;
                        default:
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getDepth() == initialDepth) {
                        break outerloop;
                    }
                    break;
            }
        }
        return mucUser;
    }
}
