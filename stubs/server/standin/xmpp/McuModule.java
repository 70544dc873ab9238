package standin.xmpp;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.server.SessionContext;

import com.asim.protobuf.Akeychat;
import com.google.gson.JsonObject;

import standin.Accounts;

/**
 * Stands in for the chat server's part in the app's conferences through the MCU (the app's
 * VoIpManager and app/smack/McuInviteQuery, McuInviteListIq): mcuinviterequest (McuInviteRequest:
 * callId, subject, groupname, type, memberlist of user names) invites each member, an account
 * with a client online, to the conference callId, which runs from its first invite (no push
 * service here to wake an offline member: an unknown or offline one is refused, NO_SUCH_USER or
 * OFFLINE with the server's description, the others invited), and hands his online clients the
 * invite as a push carries it (a headline message as CallModule's, asim_message_type "mcu_invite",
 * asim_message_body with callId, caller, subject, type and timestamp, as
 * VoIpManager.handleMCUPushMessage reads it). A pending invite rings for
 * CallModule.RINGS_MS, and the member's voipusersessionquery (CallModule) gives him the newest
 * as MCUSessionInfo of asimMessageType "mcu_invite", which the app hands on as a push.
 * mcuinvitelistrequest (McuInviteListRequest: callId) answers 0 while the conference runs,
 * NO_SESSION for one that does not. mcuaction (McuActionRequest: callId, username, action Leave,
 * as the app's call screen sends it when a member hangs up or is removed) takes the member out,
 * his invite no longer rings; with fewer than two of the caller and his invitees left the
 * conference ends (NO_SESSION for one that does not run).
 */
public final class McuModule extends StandInModule {

    /** The conferences: by call id, the invites by member (the caller's own among them). */
    private final Map<String, Map<String, Akeychat.MCUSessionInfo>> conferences = new ConcurrentHashMap<>();
    private final Accounts accounts;
    private final String domain;

    public McuModule(Accounts accounts, String domain) {
        super("stand-in conferences");
        this.accounts = accounts;
        this.domain = domain;
        answers.on("mcuinviterequest", CallModule.NS + "mcuinviterequest", (account, req, s) ->
                        Akeychat.McuInviteResponse.newBuilder().setResult(
                                invite(account, Akeychat.McuInviteRequest.parseFrom(req), s)).build().toByteArray())
                .on("mcuinvitelistrequest", CallModule.NS + "mcuinvitelistrequest", (account, req, s) ->
                        Akeychat.McuInviteListResponse.newBuilder().setResult(conferences.containsKey(
                                Akeychat.McuInviteListRequest.parseFrom(req).getCallId()) ? CallModule.result(0, "ok")
                                : CallModule.result(CallModule.NO_SESSION, "no such conference")).build().toByteArray())
                .on("mcuaction", CallModule.NS + "mcuaction", (account, req, s) ->
                        Akeychat.McuActionResponse.newBuilder().setResult(
                                leave(Akeychat.McuActionRequest.parseFrom(req))).build().toByteArray());
    }

    private Akeychat.OpBaseResult invite(String caller, Akeychat.McuInviteRequest r, SessionContext s) {
        Akeychat.OpBaseResult refused = null;
        Akeychat.MCUSessionInfo invite = Akeychat.MCUSessionInfo.newBuilder().setAsimMessageType("mcu_invite")
                .setCallId(r.getCallId()).setCaller(caller).setSubject(r.getSubject())
                .setTimestamp(System.currentTimeMillis())
                .setType(r.getType() == Akeychat.McuType.AudioMcu ? Akeychat.VoIPType.AudioCall : Akeychat.VoIPType.VideoCall)
                .build();
        for (String jid : r.getMemberlistList()) {
            String member = jid.split("@")[0];
            if (member.equals(caller)) {
                continue;
            }
            if (accounts.find(member) == null) {
                refused = refused != null ? refused : CallModule.result(CallModule.NO_SUCH_USER, "no such user: " + member);
            } else if (s.getServerRuntimeContext().getResourceRegistry().getSessions(new EntityImpl(member, domain, null)).isEmpty()) {
                refused = refused != null ? refused : CallModule.result(CallModule.OFFLINE, member + " is offline");
            } else {
                Map<String, Akeychat.MCUSessionInfo> invites = conferences.computeIfAbsent(r.getCallId(), k -> new ConcurrentHashMap<>());
                invites.put(member, invite);
                invites.putIfAbsent(caller, invite);
                CallModule.push(s, domain, member, push(invite).toString());
            }
        }
        return refused != null ? refused : CallModule.result(0, "ok");
    }

    /** The invite as its push carries it (see the class comment). */
    private static JsonObject push(Akeychat.MCUSessionInfo invite) {
        JsonObject body = new JsonObject();
        body.addProperty("callId", invite.getCallId());
        body.addProperty("caller", invite.getCaller());
        body.addProperty("subject", invite.getSubject());
        body.addProperty("type", invite.getType().name());
        body.addProperty("timestamp", invite.getTimestamp());
        JsonObject push = new JsonObject();
        push.addProperty("asim_message_type", invite.getAsimMessageType());
        push.add("asim_message_body", body);
        return push;
    }

    /** The member leaves the conference, which ends when fewer than two are left in it. */
    private Akeychat.OpBaseResult leave(Akeychat.McuActionRequest r) {
        boolean[] found = {false};
        conferences.computeIfPresent(r.getCallId(), (id, invites) -> {
            found[0] = invites.remove(r.getUsername()) != null;
            return invites.size() < 2 ? null : invites;
        });
        return found[0] ? CallModule.result(0, "ok") : CallModule.result(CallModule.NO_SESSION, "not in the conference");
    }

    /** The newest invite of the account that still rings (not his own conference's). */
    Optional<Akeychat.MCUSessionInfo> ringing(String account) {
        long since = System.currentTimeMillis() - CallModule.RINGS_MS;
        return conferences.values().stream().map(invites -> invites.get(account))
                .filter(x -> x != null && !x.getCaller().equals(account) && x.getTimestamp() > since).max((x, y) -> Long.compare(x.getTimestamp(), y.getTimestamp()));
    }
}
