package standin.xmpp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
import com.asim.protobuf.Akeychat;

/**
 * Stands in for the chat server's keeping of whether others may find an account by its phone
 * number or by its ID (app/smack/SearchSwitchIQ, sent by SetSearchPhoneOrAsimIdTask from the
 * privacy settings' switches): a set of {@code <user>} holds in {@code <req>} the plain JSON
 * {"phonesearch", "akeyidsearch"}, the switch changed "on" or "off" and the other empty; the
 * answer is the element's text "success" (the app takes any other text as refused). The change
 * raises the private info's version, and the login sync's private part hands the switches the
 * account set out (phonesearch, akeyidsearch).
 */
public final class SearchSwitchModule extends StandInModule {

    static final String NS = "http://akey.im/protocol/xmpp/iq/user#setsearchswitch";

    private final AccountState state;
    /** Each account's switches as set, by name ("phonesearch", "akeyidsearch"). */
    private final Map<String, Map<String, Boolean>> switches = new ConcurrentHashMap<>();

    public SearchSwitchModule(AccountState state) {
        super("stand-in search switches");
        this.state = state;
    }

    /** Puts the switches the account set into the sync's private part. */
    void sync(String account, Akeychat.UserPrivateSyncResponse.Builder mine) {
        Map<String, Boolean> set = switches.getOrDefault(account, Map.of());
        if (set.containsKey("phonesearch")) mine.setPhonesearch(set.get("phonesearch"));
        if (set.containsKey("akeyidsearch")) mine.setAkeyidsearch(set.get("akeyidsearch"));
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new NamespaceHandlerDictionary(NS, new SwitchHandler()));
    }

    private final class SwitchHandler extends AppIq.ElementHandler {
        SwitchHandler() {
            super("user", NS);
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            String account = session.getInitiatingEntity().getNode();
            XMLText text = stanza.getFirstInnerElement().getInnerElementsNamed("req").get(0).getInnerText();
            JSONObject req = JSON.parseObject(text == null ? "{}" : text.getText());
            Map<String, Boolean> mine = switches.computeIfAbsent(account, k -> new ConcurrentHashMap<>());
            for (String name : new String[] {"phonesearch", "akeyidsearch"}) {
                String value = req.getString(name);
                if ("on".equals(value) || "off".equals(value)) {
                    mine.put(name, "on".equals(value));
                }
            }
            state.changed(account, AccountState.PRIVATE);
            return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT)
                    .startInnerElement("user", NS).addText("success").endInnerElement().build();
        }
    }
}
