package standin.xmpp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import standin.Accounts;

/**
 * Stands in for the chat server's account security (not the app's code; the callers are
 * ModifyPasswordActivity and ChangePhoneActivity): the signed-in user's new password (in-band
 * registration, jabber:iq:register, as Smack's AccountManager.changePassword sends it), and a
 * change of phone - phonenumberchangerequest (a PhoneNumberChangeReqRequest) sends a code by SMS
 * to the new number, here added to the given outbox (the sign-up's); phonenumberchange (a
 * PhoneNumberChangeSubRequest with the code, ccc and nn) checks it and makes ccc+nn the account's
 * phone, its login key. Cancelling the account: cancelusersmscoderequest sends a code to the
 * account's phone; cancelusersubrequest (a CancelUserSubRequest with it and a reason) removes the
 * account, whose logins are then refused. Binding a security phone: securityphone get (JSON
 * {"phonenum"}) sends a code to it and answers JSON {"reqid"}; set (JSON {"smscode","reqid"})
 * binds it, answered "success" as plain text; a wrong code is an error IQ with its text.
 * Unbinding it: cancelsecurityphone, the same way, the code sent to the bound security phone.
 */
public final class AccountSecurityModule extends StandInModule {
    static final String CHANGE_REQ_NS = "http://im.example/protocol/xmpp/iq/phonenumberchangerequest";
    static final String CHANGE_NS = "http://akey.im/protocol/xmpp/iq/phonenumberchange";
    static final String SECURITY_PHONE_NS = "http://akey.im/protocol/xmpp/iq/securityphone";
    static final String UNBIND_NS = "http://akey.im/protocol/xmpp/iq/cancelsecurityphone";
    static final String CANCEL_REQ_NS = "http://akey.im/protocol/xmpp/iq/cancelusersmscoderequest";
    static final String CANCEL_NS = "http://akey.im/protocol/xmpp/iq/cancelusersubrequest";

    /** A phone change or cancellation in progress: whose, and the code sent. */
    private static final class Change {
        final String account;
        final String code;

        Change(String account, String code) {
            this.account = account;
            this.code = code;
        }
    }

    private final Accounts accounts;
    private final List<String> sms;
    private final Map<String, Change> changes = new ConcurrentHashMap<>();
    /** Cancellations of accounts in progress (the code sent to the account's phone). */
    private final Map<String, Change> cancels = new ConcurrentHashMap<>();
    /** Security phones being bound, by reqid: the number is the one the code went to. */
    private final Map<String, Change> binds = new ConcurrentHashMap<>();
    private final Map<String, String> bindPhones = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** sms: where the codes sent go, as "phone code" (what the user's phone receives). */
    public AccountSecurityModule(Accounts accounts, List<String> sms) {
        super("account security");
        this.accounts = accounts;
        this.sms = sms;
    }

    @Override
    protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
        dictionary.add(new NamespaceHandlerDictionary("jabber:iq:register", new PasswordChange()));
        dictionary.add(new NamespaceHandlerDictionary(SECURITY_PHONE_NS, new SecurityPhone("securityphone", SECURITY_PHONE_NS, true)));
        dictionary.add(new NamespaceHandlerDictionary(UNBIND_NS, new SecurityPhone("cancelsecurityphone", UNBIND_NS, false)));
        dictionary.addAll(new AppIq().on("phonenumberchangerequest", CHANGE_REQ_NS, (account, req, s) -> {
            String phone = Akeychat.PhoneNumberChangeReqRequest.parseFrom(req).getPhonenumber();
            Akeychat.PhoneNumberChangeReqResponse.Builder r = Akeychat.PhoneNumberChangeReqResponse.newBuilder();
            if (phone.isEmpty()) return r.setResult(AccountSyncModule.error(2, "no phone number")).build().toByteArray();
            String reqid = UUID.randomUUID().toString();
            String code = String.format("%06d", random.nextInt(1_000_000));
            changes.put(reqid, new Change(account, code));
            sms.add(phone + " " + code);
            System.out.println("[standin] phone change code for " + phone + ": " + code);
            return r.setReqid(reqid).setResult(AccountSyncModule.ok()).build().toByteArray();
        }).on("phonenumberchange", CHANGE_NS, (account, req, s) -> {
            Akeychat.PhoneNumberChangeSubRequest sub = Akeychat.PhoneNumberChangeSubRequest.parseFrom(req);
            Change c = changes.get(sub.getReqid());
            Akeychat.PhoneNumberChangeSubResponse.Builder r = Akeychat.PhoneNumberChangeSubResponse.newBuilder();
            if (c == null || !c.account.equals(account) || !c.code.equals(sub.getSmscode())) {
                return r.setResult(AccountSyncModule.error(3, "wrong code")).build().toByteArray();
            }
            String phone = sub.getCcc() + sub.getNn();
            if (accounts.find(phone) != null) return r.setResult(AccountSyncModule.error(5, "phone taken")).build().toByteArray();
            changes.remove(sub.getReqid());
            accounts.find(account).phone = phone;
            System.out.println("[standin] phone of " + account + " is now " + phone);
            return r.setResult(AccountSyncModule.ok()).build().toByteArray();
        }).on("cancelusersmscoderequest", CANCEL_REQ_NS, (account, req, s) -> {
            Accounts.Account a = accounts.find(account);
            String reqid = UUID.randomUUID().toString();
            String code = String.format("%06d", random.nextInt(1_000_000));
            cancels.put(reqid, new Change(account, code));
            sms.add(a.phone + " " + code);
            System.out.println("[standin] cancellation code for " + a.phone + ": " + code);
            return Akeychat.CancelUserSmscodeResponse.newBuilder().setReqid(reqid).setResult(AccountSyncModule.ok())
                    .build().toByteArray();
        }).on("cancelusersubrequest", CANCEL_NS, (account, req, s) -> {
            Akeychat.CancelUserSubRequest sub = Akeychat.CancelUserSubRequest.parseFrom(req);
            Change c = cancels.get(sub.getReqid());
            Akeychat.CancelUserSubResponse.Builder r = Akeychat.CancelUserSubResponse.newBuilder();
            if (c == null || !c.account.equals(account) || !c.code.equals(sub.getSmscode())) {
                return r.setResult(AccountSyncModule.error(3, "wrong code")).build().toByteArray();
            }
            cancels.remove(sub.getReqid());
            accounts.remove(accounts.find(account));
            System.out.println("[standin] account " + account + " cancelled: " + sub.getReason());
            return r.setResult(AccountSyncModule.ok()).build().toByteArray();
        }).dictionaries());
    }

    /** {@code <query xmlns="jabber:iq:register"><username/><password/></query>}: the user's new password. */
    private final class PasswordChange extends AppIq.ElementHandler {
        PasswordChange() {
            super("query", "jabber:iq:register");
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            String account = session.getInitiatingEntity().getNode();
            List<XMLElement> password = stanza.getFirstInnerElement().getInnerElementsNamed("password");
            Accounts.Account a = accounts.find(account);
            if (a == null || password.isEmpty() || password.get(0).getInnerText() == null
                    || password.get(0).getInnerText().getText().isEmpty()) {
                return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.ERROR)
                        .startInnerElement("error", "jabber:client").addAttribute("type", "modify")
                        .startInnerElement("bad-request", "urn:ietf:params:xml:ns:xmpp-stanzas")
                        .endInnerElement().endInnerElement().build();
            }
            // as the app sends it (typed), which the chat server's login takes as its MD5
            a.password = password.get(0).getInnerText().getText();
            System.out.println("[standin] password of " + account + " changed");
            return StanzaBuilder.createDirectReply(stanza, false, IQStanzaType.RESULT).build();
        }
    }

    /**
     * {@code <securityphone><req>JSON</req></securityphone>} (bind) or cancelsecurityphone
     * (unbind), answered in plain text (not Base64).
     */
    private final class SecurityPhone extends AppIq.ElementHandler {
        private final boolean bind;

        SecurityPhone(String element, String namespace, boolean bind) {
            super(element, namespace);
            this.bind = bind;
        }

        @Override
        protected Stanza handleGet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            Accounts.Account a = accounts.find(session.getInitiatingEntity().getNode());
            String phone = bind ? String.valueOf(JSON.parseObject(AppIq.text(stanza)).getString("phonenum")) : a.securityPhone;
            if (phone == null) return refusal(stanza, "no security phone");
            String reqid = UUID.randomUUID().toString();
            String code = String.format("%06d", random.nextInt(1_000_000));
            binds.put(reqid, new Change(session.getInitiatingEntity().getNode(), code));
            bindPhones.put(reqid, phone);
            sms.add(phone + " " + code);
            System.out.println("[standin] security phone code for " + phone + ": " + code);
            return answer(stanza, new JSONObject().fluentPut("reqid", reqid).toJSONString());
        }

        @Override
        protected Stanza handleSet(IQStanza stanza, ServerRuntimeContext context, SessionContext session) {
            JSONObject req = JSON.parseObject(AppIq.text(stanza));
            String account = session.getInitiatingEntity().getNode();
            Change c = binds.get(String.valueOf(req.getString("reqid")));
            if (c == null || !c.account.equals(account) || !c.code.equals(req.getString("smscode"))) {
                return refusal(stanza, "wrong code");
            }
            binds.remove(req.getString("reqid"));
            String phone = bindPhones.remove(req.getString("reqid"));
            accounts.find(account).securityPhone = bind ? phone : null;
            System.out.println("[standin] security phone of " + account + (bind ? " bound" : " unbound"));
            return answer(stanza, "success");
        }

        private Stanza refusal(IQStanza request, String text) {
            return StanzaBuilder.createDirectReply(request, false, IQStanzaType.ERROR)
                    .startInnerElement("error", "jabber:client").addAttribute("type", "modify")
                    .startInnerElement("not-acceptable", "urn:ietf:params:xml:ns:xmpp-stanzas").endInnerElement()
                    .startInnerElement("text", "urn:ietf:params:xml:ns:xmpp-stanzas").addText(text)
                    .endInnerElement().endInnerElement().build();
        }

        private Stanza answer(IQStanza request, String text) {
            return StanzaBuilder.createDirectReply(request, false, IQStanzaType.RESULT)
                    .startInnerElement(element, namespace).startInnerElement("result", namespace).addText(text)
                    .endInnerElement().endInnerElement().build();
        }
    }
}
