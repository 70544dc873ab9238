package im.sdk.manager;

import com.asim.protobuf.Akeychat;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;
import standin.http.Tls;

/**
 * The other side of a chat in the tests: a plain Smack client (not the app) logged in to the
 * stand-in chat server on this machine with SASL PLAIN, which the server checks against its
 * accounts.
 */
public final class PeerClient {
    private PeerClient() {
    }

    public static XMPPTCPConnection logIn(String domain, int port, String user, String password) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(domain).setHost("127.0.0.1").setPort(port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .addEnabledSaslMechanism(SASLMechanism.PLAIN)
                .build());
        c.connect();
        c.login(user, password, Resourcepart.from("peer"));
        return c;
    }

    /**
     * A second client for runs from the start (README): logs in (chat port, user, password), prints
     * each stanza it receives, and sends each line typed on standard input, "user text", to that
     * user as a text ("#room text" to that group, room as the group messages he gets name it); a
     * line "+user note" asks that user as a friend with the note (a subscribe presence carrying
     * it, as the app's request does); a line "user file PATH API" (API the API
     * server's https://host:port) stores the file in the servers' file store and sends it to that
     * user as a file message, "user image PATH API" the picture and its thumbnail as a picture
     * message and "user video PATH API FRAME" the video and FRAME (a picture of it) as its
     * thumbnail as a video message, each as the app sends it; each group message it gets
     * it reads (a read receipt). Run from the clone's root: the servers' trust store is read from
     * target/standin.
     */
    public static void main(String[] args) throws Exception {
        XMPPTCPConnection c = logIn("standin.test", Integer.parseInt(args[0]), args[1], args[2]);
        c.addAsyncStanzaListener(stanza -> {
            System.out.println("<- " + stanza.toXML());
            if (stanza instanceof Message && ((Message) stanza).getType() == Message.Type.groupchat && stanza.getStanzaId() != null) {
                c.sendStanza(read(stanza.getFrom().getLocalpartOrThrow().toString(), stanza.getStanzaId()));
            }
        }, stanza -> true);
        System.out.println(args[1] + " logged in");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            int space = line.indexOf(' ');
            if (space > 0 && line.startsWith("+")) {
                Presence ask = new Presence(Presence.Type.subscribe);
                ask.setTo(JidCreate.bareFrom(line.substring(1, space) + "@standin.test"));
                ask.setStatus(line.substring(space + 1));
                c.sendStanza(ask);
            } else if (space > 0 && line.substring(space + 1).matches("(file|image|video) .*")) {
                String[] typePathAndApi = line.substring(space + 1).split(" ");
                File file = new File(typePathAndApi[1]);
                File thumb = "image".equals(typePathAndApi[0]) ? thumbnail(file)
                        : "video".equals(typePathAndApi[0]) ? new File(typePathAndApi[3]) : null;
                c.sendStanza(file(line.substring(0, space) + "@standin.test", UUID.randomUUID().toString(), file,
                        upload(c, file, typePathAndApi[2]), thumb, thumb == null ? null : upload(c, thumb, typePathAndApi[2]), typePathAndApi[0]));
            } else if (space > 0 && line.startsWith("#")) {
                c.sendStanza(groupText(line.substring(1, space) + "@conference.standin.test", UUID.randomUUID().toString(), line.substring(space + 1)));
            } else if (space > 0) {
                c.sendStanza(text(line.substring(0, space) + "@standin.test", UUID.randomUUID().toString(), line.substring(space + 1)));
            }
        }
        c.disconnect();
    }

    /**
     * Stores a file in the servers' file store as the app does: the chat server's upload grant
     * (seaweedfschunksuploadtoken), then the file posted under the granted id to the API server's
     * store; the id.
     */
    static String upload(XMPPTCPConnection c, File file, String api) throws Exception {
        IQ grant = new IQ("seaweedfschunksuploadtoken", "http://chat.example/protocol/xmpp/iq/seaweedfschunksuploadtoken") {
            @Override
            protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                xml.rightAngleBracket();
                xml.element("req", Base64.getEncoder().encodeToString(
                        Akeychat.GetSeaweedfsUploadTokenRequest.newBuilder().setSize(file.length()).build().toByteArray()));
                return xml;
            }
        };
        grant.setType(IQ.Type.get);
        grant.setTo(JidCreate.domainBareFrom("standin.test"));
        Matcher result = Pattern.compile("<result>([^<]*)</result>")
                .matcher(((UnparsedIQ) c.createStanzaCollectorAndSend(grant).nextResultOrThrow()).getContent());
        result.find();
        String fid = Akeychat.GetSeaweedfsUploadTokenResponse.parseFrom(Base64.getDecoder().decode(result.group(1))).getFid();
        new Tls(new File("target/standin")).trustInThisJvm();
        HttpURLConnection post = (HttpURLConnection) new URL(api + "/app/seaweedfsupload?fid=" + fid).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=peer");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("--peer\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n\r\n").getBytes());
            out.write(Files.readAllBytes(file.toPath()));
            out.write("\r\n--peer--\r\n".getBytes());
        }
        if (post.getResponseCode() != 201) throw new IllegalStateException("upload refused: " + post.getResponseCode());
        return fid;
    }

    /**
     * The picture's thumbnail as the app's compressor makes it: a JPEG of it, its shorter side
     * brought down to 320.
     */
    static File thumbnail(File picture) throws IOException {
        BufferedImage image = ImageIO.read(picture);
        float scale = Math.min(1f, 320f / Math.min(image.getWidth(), image.getHeight()));
        BufferedImage small = new BufferedImage(Math.round(image.getWidth() * scale), Math.round(image.getHeight() * scale), BufferedImage.TYPE_INT_RGB);
        small.createGraphics().drawImage(image, 0, 0, small.getWidth(), small.getHeight(), null);
        File thumb = File.createTempFile(picture.getName(), ".thumb");
        ImageIO.write(small, "jpg", thumb);
        return thumb;
    }

    /**
     * A one-to-one file, picture or video message to this user with the body the app sends (with
     * the DLP info it adds to each), the file kept under key, its thumbnail (none for a file) under
     * thumbKey; width and height are the picture's, a video's its thumbnail's.
     */
    public static Message file(String to, String id, File file, String key, File thumb, String thumbKey, String type) throws IOException {
        Message m = new Message(JidCreate.from(to), Message.Type.chat);
        m.setStanzaId(id);
        BufferedImage shown = thumb == null ? null : ImageIO.read("image".equals(type) ? file : thumb);
        m.setBody("{\"filename\":\"" + file.getName() + "\",\"key\":\"" + key + "\""
                + (thumb == null ? "" : ",\"thumbKey\":\"" + thumbKey + "\"") + ",\"size\":\"" + file.length() + "\""
                + (thumb == null ? "" : ",\"thumbSize\":\"" + thumb.length() + "\",\"width\":\"" + shown.getWidth() + "\",\"height\":\"" + shown.getHeight() + "\"")
                + ",\"antiShot\":0,\"attType\":" + ("image".equals(type) ? 1 : "video".equals(type) ? 3 : 4)
                + ",\"audioLength\":0,\"originTextLen\":0,\"originTextRow\":0,\"verson\":0,\"readOnly\":false,"
                + "\"sendReadOnly\":true,\"emoticon\":false,\"refSeq\":-1,\"dlpInfo\":{\"stability\":0}}");
        for (String[] p : new String[][]{{"id", id}, {"type", "message.prop.type.ctrl"}, {"ctrl.msgtype", type},
                {"chattype", "single"}, {"security", "plain"}, {"destroy", "never_burn"}, {"with", to},
                {"timestamp", "" + System.currentTimeMillis()}}) {
            JivePropertiesManager.addProperty(m, "message.prop." + p[0], p[1]);
        }
        return m;
    }

    /** A read receipt for this message of the room (its name before "@"), as GroupReadReceiptHandler sends it. */
    public static Message read(String room, String id) {
        Message m = new Message(JidCreate.fromOrThrowUnchecked("mucmessagestatus.standin.test"), Message.Type.normal);
        m.setBody("{\"mucroom\":\"" + room + "\",\"messageidlist\":[\"" + id + "\"]}");
        JivePropertiesManager.addProperty(m, "message.prop.type", "message.prop.type.ctrl");
        JivePropertiesManager.addProperty(m, "message.prop.ctrl.msgtype", "muc_read_receipts");
        return m;
    }

    /** A text to this group (room@conference.domain) as the app sends it, a member's. */
    public static Message groupText(String room, String id, String body) throws XmppStringprepException {
        Message m = text(room, id, body);
        m.setType(Message.Type.groupchat);
        JivePropertiesManager.addProperty(m, "message.prop.chattype", "group");
        return m;
    }

    /** A one-to-one text to this user as the app sends it (with its message.prop.* properties). */
    public static Message text(String to, String id, String body) throws XmppStringprepException {
        Message m = new Message(JidCreate.from(to), Message.Type.chat);
        m.setStanzaId(id);
        m.setBody(body);
        for (String[] p : new String[][]{{"id", id}, {"type", "message.prop.type.chat"}, {"im.msgtype", "text"},
                {"chattype", "single"}, {"security", "plain"}, {"destroy", "never_burn"}, {"with", to},
                {"timestamp", "" + System.currentTimeMillis()}}) {
            JivePropertiesManager.addProperty(m, "message.prop." + p[0], p[1]);
        }
        return m;
    }
}
