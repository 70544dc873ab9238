package standin.xmpp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import com.asim.protobuf.Akeychat;

/**
 * Stands in for the chat server's night lock (app/smack/UserTalbeVoSetIQ, sent by
 * UserManager.setUserNightClock): the user_night_lock_set IQ keeps the account's lock switch and,
 * when on, its time range ("HH:mm-HH:mm") and the device's time zone offset; switched off, the
 * range stays. The change raises the private info's version, and the login sync's private part
 * hands the lock out (userTalbeVo, userTalbeVoTime, userTalbeVoTz).
 */
public final class NightLockModule extends StandInModule {

    private static final String NS = "http://akey.im/protocol/xmpp/iq/user_night_lock_set";

    private final AccountState state;
    /** Each account's lock as last set (the request as the app sent it, less its token). */
    private final Map<String, Akeychat.UserTalbeVoSetRequest> locks = new ConcurrentHashMap<>();

    public NightLockModule(AccountState state) {
        super("stand-in night lock");
        this.state = state;
        answers.on("user_night_lock_set", NS, (account, req, s) -> {
                    Akeychat.UserTalbeVoSetRequest r = Akeychat.UserTalbeVoSetRequest.parseFrom(req);
                    Akeychat.UserTalbeVoSetRequest.Builder kept = r.toBuilder().clearToken();
                    Akeychat.UserTalbeVoSetRequest old = locks.get(account);
                    if (!r.hasUserTalbeVoTime() && old != null) { // off: the range stays
                        kept.setUserTalbeVoTime(old.getUserTalbeVoTime()).setUserTalbeVoTz(old.getUserTalbeVoTz());
                    }
                    locks.put(account, kept.build());
                    state.changed(account, AccountState.PRIVATE);
                    return Akeychat.UserTalbeVoSetResponse.newBuilder().setResult(AccountSyncModule.ok()).build().toByteArray();
                });
    }

    /** The account's lock for the sync's private part, null when never set. */
    public Akeychat.UserTalbeVoSetRequest lock(String account) {
        return locks.get(account);
    }

    /** Puts the account's lock into the sync's private part, when it has one. */
    void sync(String account, Akeychat.UserPrivateSyncResponse.Builder mine) {
        Akeychat.UserTalbeVoSetRequest lock = locks.get(account);
        if (lock != null) {
            mine.setUserTalbeVo(lock.getUserTalbeVo()).setUserTalbeVoTime(lock.getUserTalbeVoTime()).setUserTalbeVoTz(lock.getUserTalbeVoTz());
        }
    }
}
