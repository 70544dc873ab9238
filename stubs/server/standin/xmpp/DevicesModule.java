package standin.xmpp;

import com.asim.protobuf.Akeychat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.server.SessionContext;

/**
 * Stands in for the chat server's device management of an account. Authorised devices
 * (DeviceAuthListIQ deviceauthlist, CancelAuthDeviceIQ cancelauthdevice, OfflineTrustDeviceIQ
 * offlinetrustdevice): the app devices the account logged in from (the login's resource is the
 * device id, app_device_name and version_code its name and version), the first one its trusted
 * main device and the others untrusted (the proto knows no other kind); one is revoked (forgotten,
 * its session ended) or forced offline (its session ended). Desktop sessions (OnlineDesktopSessionsIQ
 * and DeleteDesktopSessionIq, both element desktopsession): the account's sessions that did not
 * log in with the app's mechanism, listed by their resource (as "desktop.&lt;resource&gt;", the
 * form SessionListAdapter cuts at its last dot) and ended one by one or all at once. The desktop
 * clients' status (DeviceStatusListIq device_status_list, which the app sends when a presence of
 * its own account comes or goes): each desktop session online, named by its resource (the id the
 * app's kick, DeleteDesktopSessionIq, then names).
 * An unknown device or session is refused.
 */
public final class DevicesModule extends StandInModule {
    private static final String NS = "http://akey.im/protocol/xmpp/iq/";
    /** When a desktop session was first listed (its login time, as the list reads it). */
    private static final String SEEN = "standin.desktop.seen";

    private final AccountState state;
    private final String domain;
    /** Device id -> the login fields it last logged in with, per account. */
    private final Map<String, Map<String, Map<String, String>>> devices = new ConcurrentHashMap<>();

    public DevicesModule(AccountState state, String domain) {
        super("devices");
        this.state = state;
        this.domain = domain;
        answers.on("deviceauthlist", NS + "deviceauthlist", (account, req, s) -> {
            Akeychat.DeviceAuthListResponse.Builder r = Akeychat.DeviceAuthListResponse.newBuilder().setResult(AccountSyncModule.ok());
            known(account).forEach((id, f) -> r.addAuthDeviceList(Akeychat.AuthDeviceInfo.newBuilder().setDeviceid(id)
                    .setDevicename(f.getOrDefault("app_device_name", "")).setAppversion(f.getOrDefault("version_code", ""))
                    .setIp("127.0.0.1").setCurrentlogintime(Long.parseLong(f.get("time"))).setIsOnline(!sessions(account, id).isEmpty())
                    .setAuthDeviceType(state.isTrustedDevice(account, id) ? Akeychat.AuthDeviceType.MainTrustDevice : Akeychat.AuthDeviceType.UnTrustDevice)));
            return r.build().toByteArray();
        }).on("cancelauthdevice", NS + "cancelauthdevice", (account, req, s) -> {
            String id = Akeychat.CancelAuthDeviceRequest.parseFrom(req).getDeviceId();
            if (known(account).remove(id) == null) {
                return Akeychat.CancelAuthDeviceResponse.newBuilder().setResult(AccountSyncModule.error(404, "no such device")).build().toByteArray();
            }
            state.forgetTrustedDevice(account, id);
            sessions(account, id).stream().filter(o -> o != s).forEach(SessionConflict::end);
            return Akeychat.CancelAuthDeviceResponse.newBuilder().setResult(AccountSyncModule.ok()).build().toByteArray();
        }).on("offlinetrustdevice", NS + "offlinetrustdevice", (account, req, s) -> {
            List<SessionContext> online = sessions(account, Akeychat.OfflienTrustDeviceRequest.parseFrom(req).getDeviceId());
            online.forEach(SessionConflict::end);
            return Akeychat.OfflienTrustDeviceResponse.newBuilder().setResult(online.isEmpty()
                    ? AccountSyncModule.error(404, "device not online") : AccountSyncModule.ok()).build().toByteArray();
        }).on("desktopsession", NS + "onlinedesktopsessions", (account, req, s) -> {
            Akeychat.DesktopSessionGetResponse.Builder r = Akeychat.DesktopSessionGetResponse.newBuilder().setResult(AccountSyncModule.ok());
            for (SessionContext d : sessions(account, null)) {
                String resource = d.getServerRuntimeContext().getResourceRegistry().getUniqueResourceForSession(d);
                d.putAttribute(SEEN, d.getAttribute(SEEN) == null ? String.valueOf(System.currentTimeMillis()) : d.getAttribute(SEEN));
                r.addDesktopsessions(Akeychat.DesktopDessionInfo.newBuilder().setSessionid(resource).setResource("desktop." + resource)
                        .setUsername(account).setDevicename("Desktop").setPlatform("desktop").setIp("127.0.0.1")
                        .setLastlogintime((String) d.getAttribute(SEEN)));
            }
            return r.build().toByteArray();
        }).on("device_status_list", "http://chat.example/protocol/xmpp/iq/device_status_list", (account, req, s) -> {
            Akeychat.DesktopStatusListResponse.Builder r = Akeychat.DesktopStatusListResponse.newBuilder().setResult(AccountSyncModule.ok());
            for (SessionContext d : sessions(account, null)) {
                r.addDesktopStatusInfos(Akeychat.DesktopStatusInfo.newBuilder().setDeviceStatus(Akeychat.DesktopDeviceStatus.DESKTOP_ONLINE)
                        .setAppDeviceName(d.getServerRuntimeContext().getResourceRegistry().getUniqueResourceForSession(d)).setPlatformVersion("desktop"));
            }
            return r.build().toByteArray();
        }).on("desktopsession", NS + "deletedesktopsession", (account, req, s) -> {
            String id = req.length == 0 ? null : Akeychat.SessionID.parseFrom(req).getSessionid();
            int ended = 0;
            for (SessionContext d : sessions(account, null)) {
                if (id == null || id.equals(d.getServerRuntimeContext().getResourceRegistry().getUniqueResourceForSession(d))) {
                    SessionConflict.end(d);
                    ended++;
                }
            }
            return (ended == 0 && id != null ? AccountSyncModule.error(404, "no such session") : AccountSyncModule.ok()).toByteArray();
        });
    }

    /** The account's app devices: those known, and those of its sessions now (noted at their login). */
    private Map<String, Map<String, String>> known(String account) {
        Map<String, Map<String, String>> mine = devices.computeIfAbsent(account, a -> new ConcurrentHashMap<>());
        for (SessionContext s : sessions(account, "")) {
            @SuppressWarnings("unchecked")
            Map<String, String> f = (Map<String, String>) s.getAttribute(AsimSasl.FIELDS);
            mine.computeIfAbsent((String) s.getAttribute(AsimSasl.DEVICE), id -> {
                f.putIfAbsent("time", String.valueOf(System.currentTimeMillis()));
                return f;
            });
        }
        return mine;
    }

    /**
     * The account's sessions of the app device id ("" any app device; null: not the app, the desktop ones), but
     * those already ended (their stream still closing).
     */
    private List<SessionContext> sessions(String account, String device) {
        List<SessionContext> all = new java.util.ArrayList<>();
        for (SessionContext s : registry(account)) {
            Object d = s.getAttribute(AsimSasl.DEVICE);
            if (s.getAttribute(SessionConflict.ENDED) != null) continue;
            if (device == null ? d == null : d != null && ("".equals(device) || device.equals(d))) {
                all.add(s);
            }
        }
        return all;
    }

    private List<SessionContext> registry(String account) {
        return context.getResourceRegistry().getSessions(new EntityImpl(account, domain, null));
    }
}
