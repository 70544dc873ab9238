package standin.xmpp;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import standin.Accounts;

/**
 * Stands in for the chat server's keeping of an account's one-to-one chat settings, as far as
 * the app's single chat settings screen (SingleChatSettingActivity) sets them: the push status
 * of a contact (app/smack/PushStatusIq), muted ("close") or not ("open"). The request's
 * {@code <req>} holds {"pushstatus", "jid"}; the answer {@code <result>} "success" and
 * {@code <versioncode>} the account's new private-info version (its push settings are part of
 * it). A jid that is no account of this server is refused (item-not-found).
 * Also the account's sound of pushed and posted notices (app/smack/PushSoundSwitchIQ, from the
 * message notice settings): {@code <req>} holds {"pushsoundswitch": "open" | "close"}, the answer
 * the text "success"; the private-info sync hands it out.
 * Also the account's properties (app/smack/UserPropertiesSetIQ, {@code <userproperties>} in
 * userpropertiesset): {@code <req>} holds JSON of property names and values, all kept, the answer
 * the text "success"; the private-info sync hands out closePushWhenDesktopActive ("close" | "open",
 * from the desktop list's switch; closed until set, as the app starts) and, once set, the receipt
 * switches of the privacy settings (sendRecvReadReceipts, sendDestroyReceipts, showReceiptsLabel:
 * "on" | "off", as UserManager sends them).
 */
public final class ChatSettingsModule extends StandInModule {

    static final String PUSH_STATUS = "http://akey.im/protocol/xmpp/iq/userprop#pushstatus";
    static final String PUSH_SOUND = "http://akey.im/protocol/xmpp/iq/userprop#setpushsoundswitch";
    static final String PROPERTIES = "http://akey.im/protocol/xmpp/iq/userpropertiesset";

    private final Accounts accounts;
    private final AccountState state;
    /** The contacts each account has muted, by bare address. */
    private final Map<String, Set<String>> muted = new ConcurrentHashMap<>();
    /** The accounts that turned the sound of their notices off. */
    private final Set<String> silent = ConcurrentHashMap.newKeySet();
    /** The properties each account set, by name. */
    private final Map<String, Map<String, String>> properties = new ConcurrentHashMap<>();

    public ChatSettingsModule(Accounts accounts, AccountState state) {
        super("stand-in chat settings");
        this.accounts = accounts;
        this.state = state;
    }

    /** Whether the account has muted the contact. */
    public boolean isMuted(String account, String jid) {
        return muted.getOrDefault(account, Set.of()).contains(jid);
    }

    /** Whether the account's notices sound (on until it turns them off). */
    public boolean pushSound(String account) {
        return !silent.contains(account);
    }

    /** Whether the account's pushes stop while its desktop client is signed in. */
    public boolean closePushWhenDesktopActive(String account) {
        return !"open".equals(properties.getOrDefault(account, Map.of()).get("closePushWhenDesktopActive"));
    }

    /** An on/off property the account set (e.g. sendRecvReadReceipts), or null while unset. */
    public Boolean onOff(String account, String name) {
        String v = properties.getOrDefault(account, Map.of()).get(name);
        return v == null ? null : "on".equals(v);
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new NamespaceHandlerDictionary(PUSH_STATUS, new PushStatusHandler()));
        dictionary.add(new NamespaceHandlerDictionary(PUSH_SOUND, new PushSoundHandler()));
        dictionary.add(new NamespaceHandlerDictionary(PROPERTIES, new PropertiesHandler()));
    }

    private final class PushStatusHandler extends AppIq.ElementHandler {
        PushStatusHandler() {
            super("pushstatus", PUSH_STATUS);
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            String account = session.getInitiatingEntity().getNode();
            JSONObject req = JSON.parseObject(text(stanza.getFirstInnerElement().getInnerElementsNamed("req").get(0)));
            String jid = req.getString("jid");
            if (jid == null || accounts.find(jid.split("@")[0]) == null) {
                return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.ERROR)
                        .startInnerElement("error", "jabber:client").addAttribute("type", "cancel")
                        .startInnerElement("item-not-found", "urn:ietf:params:xml:ns:xmpp-stanzas")
                        .endInnerElement().endInnerElement().build();
            }
            Set<String> mine = muted.computeIfAbsent(account, k -> ConcurrentHashMap.newKeySet());
            if ("close".equals(req.getString("pushstatus"))) {
                mine.add(jid);
            } else {
                mine.remove(jid);
            }
            long version = state.changed(account, AccountState.PRIVATE);
            return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT)
                    .startInnerElement("pushstatus", PUSH_STATUS)
                    .startInnerElement("result", PUSH_STATUS).addText("success").endInnerElement()
                    .startInnerElement("versioncode", PUSH_STATUS).addText("" + version).endInnerElement()
                    .endInnerElement().build();
        }
    }

    private final class PushSoundHandler extends AppIq.ElementHandler {
        PushSoundHandler() {
            super("pushsoundswitch", PUSH_SOUND);
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            String account = session.getInitiatingEntity().getNode();
            JSONObject req = JSON.parseObject(text(stanza.getFirstInnerElement().getInnerElementsNamed("req").get(0)));
            if ("close".equals(req.getString("pushsoundswitch"))) {
                silent.add(account);
            } else {
                silent.remove(account);
            }
            state.changed(account, AccountState.PRIVATE);
            return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT)
                    .startInnerElement("pushsoundswitch", PUSH_SOUND).addText("success").endInnerElement().build();
        }
    }

    private final class PropertiesHandler extends AppIq.ElementHandler {
        PropertiesHandler() {
            super("userproperties", PROPERTIES);
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            String account = session.getInitiatingEntity().getNode();
            JSONObject req = JSON.parseObject(text(stanza.getFirstInnerElement().getInnerElementsNamed("req").get(0)));
            req.forEach((name, value) -> properties.computeIfAbsent(account, k -> new ConcurrentHashMap<>()).put(name, "" + value));
            state.changed(account, AccountState.PRIVATE);
            return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT)
                    .startInnerElement("userproperties", PROPERTIES).addText("success").endInnerElement().build();
        }
    }

    private static String text(XMLElement e) {
        XMLText t = e.getInnerText();
        return t == null ? "" : t.getText();
    }
}
