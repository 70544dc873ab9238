package standin.xmpp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;

import com.asim.protobuf.Akeychat;

import standin.Accounts;

/**
 * Stands in for the chat server's signalling of one-to-one calls (the app's VoIpManager and
 * app/smack/Voip*): voipinviterequest opens a call session between the caller and the peer it
 * names, when the peer is an account with a client online (no push service here to wake an
 * offline one: such a peer is refused, OFFLINE, with the server's description), and hands the
 * callee's online clients the invite as a push carries it (a headline message whose body is the
 * push's JSON, asim_message_type "voip_invite" and asim_message_body with caller, voipSessionId,
 * type and timestamp, as IntentManager.handleHuaWeiPushEvent and VoIpManager.handleVoIPPushMessage
 * read it; the app's chat listeners take no headline, its calls come through the session query);
 * voipusersessionquery gives an account the newest session in which it is called, while it
 * rings (as VoipSessionInfo of asimMessageType "voip_invite", which the app hands on as a push;
 * with none, its ringing conference invite from McuModule);
 * voipreadyrequest marks that the callee's app is waiting for the SIP call; voipend ends the
 * session for both parties. The servers print each invite and end.
 */
public final class CallModule extends StandInModule {

    static final String NS = "http://akey.im/protocol/xmpp/iq/";

    /** Return codes of a refused invite; the app shows the description the server gives. */
    static final int NO_SUCH_USER = 30100, OFFLINE = 30101, NO_SESSION = 30102;

    /** How long an invite rings: the app's own invite timeout (SipCall.INVITE_TIMEOUT, 60 s). */
    static final long RINGS_MS = 60_000;

    /** A call session: who calls whom, how, since when, and its status (invite, ready). */
    static final class Session {
        final String id, caller, callee;
        final Akeychat.VoIPType type;
        final long timestamp = System.currentTimeMillis();
        volatile String status = "invite";

        Session(String id, String caller, String callee, Akeychat.VoIPType type) {
            this.id = id;
            this.caller = caller;
            this.callee = callee;
            this.type = type;
        }
    }

    private final Accounts accounts;
    private final String domain;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    public CallModule(Accounts accounts, String domain) {
        super("stand-in calls");
        this.accounts = accounts;
        this.domain = domain;
        answers.on("voipinviterequest", NS + "voipinviterequest", (account, req, s) ->
                        invite(account, Akeychat.VoipInviteRequest.parseFrom(req), s).toByteArray())
                .on("voipusersessionquery", NS + "voipusersessionquery", (account, req, s) ->
                        called(account, s.getServerRuntimeContext().getModule(McuModule.class)).toByteArray())
                .on("voipreadyrequest", NS + "voipreadyrequest", (account, req, s) ->
                        ready(account, Akeychat.VoipReadyRequest.parseFrom(req)).toByteArray())
                .on("voipend", NS + "voipend", (account, req, s) ->
                        Akeychat.VoipEndResponse.newBuilder().setResult(
                                end(account, Akeychat.VoipEndRequest.parseFrom(req).getVoipSessionId())).build().toByteArray());
    }

    private Akeychat.VoipInviteResponse invite(String caller, Akeychat.VoipInviteRequest r, SessionContext s) {
        String callee = r.getPeerJid().split("@")[0];
        Akeychat.VoipInviteResponse.Builder b = Akeychat.VoipInviteResponse.newBuilder().setSupportDestkop(true);
        if (accounts.find(callee) == null) {
            return b.setResult(result(NO_SUCH_USER, "no such user: " + callee)).build();
        }
        if (s.getServerRuntimeContext().getResourceRegistry().getSessions(new EntityImpl(callee, domain, null)).isEmpty()) {
            return b.setResult(result(OFFLINE, callee + " is offline")).build();
        }
        Session x = new Session(r.getVoipSessionId(), caller, callee, r.getType());
        sessions.put(x.id, x);
        System.out.println("[xmpp] call " + x.id + ": " + caller + " invites " + callee + " (" + x.type + ")");
        push(s, domain, x.callee, "{\"asim_message_type\":\"voip_invite\",\"asim_message_body\":{\"caller\":\"" + x.caller
                + "\",\"voipSessionId\":\"" + x.id + "\",\"type\":\"" + x.type.name() + "\",\"timestamp\":" + x.timestamp + "}}");
        return b.setResult(result(0, "ok")).build();
    }

    /** Sends the account's online clients the push's JSON body (see the class comment). */
    static void push(SessionContext s, String domain, String account, String body) {
        EntityImpl to = new EntityImpl(account, domain, null);
        Stanza message = new StanzaBuilder("message", "jabber:client").addAttribute("from", domain)
                .addAttribute("to", to.getFullQualifiedName()).addAttribute("type", "headline")
                .startInnerElement("body", "jabber:client").addText(body).endInnerElement().build();
        for (SessionContext callee : s.getServerRuntimeContext().getResourceRegistry().getSessions(to)) {
            callee.getResponseWriter().write(message);
        }
    }

    private Akeychat.VoipUserSessionQueryResponse called(String account, McuModule conferences) {
        Akeychat.VoipUserSessionQueryResponse.Builder b = Akeychat.VoipUserSessionQueryResponse.newBuilder()
                .setResult(result(0, "ok"));
        long since = System.currentTimeMillis() - RINGS_MS;
        sessions.values().stream().filter(x -> x.callee.equals(account) && x.timestamp > since)
                .max((x, y) -> Long.compare(x.timestamp, y.timestamp))
                .ifPresentOrElse(x -> b.setVoipSessionInfo(Akeychat.VoipSessionInfo.newBuilder()
                        .setAsimMessageType("voip_invite").setCaller(x.caller).setTimestamp(x.timestamp)
                        .setType(x.type).setVoipSessionId(x.id).setVoipSessionStatus(x.status)),
                        () -> conferences.ringing(account).ifPresent(b::setMcuSessionInfo));
        return b.build();
    }

    private Akeychat.OpBaseResult ready(String account, Akeychat.VoipReadyRequest r) {
        Session x = sessions.get(r.getVoipSessionId());
        if (x == null || !x.callee.equals(account)) {
            return result(NO_SESSION, "no such call");
        }
        x.status = "ready";
        return result(0, "ok");
    }

    private Akeychat.OpBaseResult end(String account, String id) {
        Session x = sessions.get(id);
        if (x == null || !(x.caller.equals(account) || x.callee.equals(account))) {
            return result(NO_SESSION, "no such call");
        }
        sessions.remove(id);
        System.out.println("[xmpp] call " + id + " ended by " + account);
        return result(0, "ok");
    }

    /** The status of the call session, or null when there is none. */
    public String status(String id) {
        Session x = sessions.get(id);
        return x == null ? null : x.status;
    }

    static Akeychat.OpBaseResult result(int code, String description) {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(code).setDescription(description).build();
    }
}
