package standin.xmpp;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;


import com.asim.protobuf.Akeychat;

/**
 * Stands in for the chat server's group check-in, as the app drives it (im/sdk/manager/
 * GroupSignManager, SignDetailActivity, SignRankListActivity; app/smack/MucSignInIQ,
 * GetSignRecordInfoIQ, MucSignInRankingIQ, MucSignInResetIq: Base64 protobuf in {@code <req>} of
 * {@code <mucsignin>}, answered in {@code <result>}):
 * - #set: a member checks in once a day (MucSignInResponse with the time; again the same day, or
 *   from anyone not a member, a refusal; the same day's is code 20500, as GroupSignManager.errorCode);
 * - #record: one member's check-ins (all, the run of days up to today, and each time);
 * - #ranking: the room's members who checked in, by all check-ins or by the current run;
 * - #reset: the owner or a manager clears the room's check-ins.
 */
public final class GroupSignInModule extends StandInModule {

    static final String NS = "http://akey.im/protocol/xmpp/iq/mucsignin#";

    private final GroupModule groups;
    /** The check-in times of each room: member to times (ms). */
    private final Map<String, Map<String, List<Long>>> signIns = new ConcurrentHashMap<>();

    public GroupSignInModule(GroupModule groups) {
        super("stand-in group check-in");
        this.groups = groups;
        answers.on("mucsignin", NS + "set", (account, req, s) -> {
                    Akeychat.MucSignInRequest r = Akeychat.MucSignInRequest.parseFrom(req);
                    Akeychat.MucSignInResponse.Builder b = Akeychat.MucSignInResponse.newBuilder();
                    if (!isMember(account, r.getMucroomname())) {
                        return b.setResult(AccountSyncModule.error(1, "not a member of the group")).build().toByteArray();
                    }
                    List<Long> mine = times(r.getMucroomname(), account);
                    long now = System.currentTimeMillis();
                    if (!mine.isEmpty() && day(mine.get(mine.size() - 1)).equals(day(now))) {
                        return b.setResult(AccountSyncModule.error(20500, "checked in today already")).build().toByteArray();
                    }
                    mine.add(now);
                    return b.setResult(AccountSyncModule.ok()).setSigninTime(now).build().toByteArray();
                })
                .on("mucsignin", NS + "record", (account, req, s) -> {
                    Akeychat.MucSignInRecordRequest r = Akeychat.MucSignInRecordRequest.parseFrom(req);
                    Akeychat.MucSignInRecordResponse.Builder b = Akeychat.MucSignInRecordResponse.newBuilder();
                    if (!isMember(account, r.getMucroomname())) {
                        return b.setResult(AccountSyncModule.error(1, "not a member of the group")).build().toByteArray();
                    }
                    List<Long> theirs = times(r.getMucroomname(), r.getUsername());
                    theirs.forEach(t -> b.addRecord(Akeychat.MucSignInUserRecord.newBuilder().setSigninTime(t)));
                    return b.setAllSigninCount(theirs.size()).setContinuousSigninCount(run(theirs))
                            .setResult(AccountSyncModule.ok()).build().toByteArray();
                })
                .on("mucsignin", NS + "ranking", (account, req, s) -> {
                    Akeychat.MucSignInRankingQueryRequest r = Akeychat.MucSignInRankingQueryRequest.parseFrom(req);
                    Akeychat.MucSignInRankingResult.Builder b = Akeychat.MucSignInRankingResult.newBuilder();
                    if (!isMember(account, r.getMucroomname())) {
                        return b.setResult(AccountSyncModule.error(1, "not a member of the group")).build().toByteArray();
                    }
                    List<Akeychat.UserMucSignInInfo> ranking = new ArrayList<>();
                    signIns.getOrDefault(r.getMucroomname(), Map.of()).forEach((m, t) -> ranking.add(Akeychat.UserMucSignInInfo.newBuilder()
                            .setUsername(m).setAllSigninCount(t.size()).setContinuousSigninCount(run(t)).build()));
                    ranking.sort(Comparator.comparingInt((Akeychat.UserMucSignInInfo u) ->
                            r.getRankingType() == Akeychat.RankingType.ContinuousSignInCountDescType
                                    ? u.getContinuousSigninCount() : u.getAllSigninCount()).reversed());
                    return b.addAllUserRankingList(ranking).setResult(AccountSyncModule.ok()).build().toByteArray();
                })
                .on("mucsignin", NS + "reset", (account, req, s) -> {
                    String name = Akeychat.MucSignInResetRequest.parseFrom(req).getMucroomname();
                    GroupModule.Room room = groups.room(name);
                    if (room == null || !room.isOwnerOrManager(account)) {
                        return Akeychat.MucSignInResetResponse.newBuilder()
                                .setResult(AccountSyncModule.error(1, "only the owner and managers reset check-ins")).build().toByteArray();
                    }
                    signIns.remove(name);
                    return Akeychat.MucSignInResetResponse.newBuilder().setResult(AccountSyncModule.ok()).build().toByteArray();
                });
    }

    private boolean isMember(String account, String roomName) {
        GroupModule.Room room = groups.room(roomName);
        return room != null && room.members.contains(account);
    }

    private List<Long> times(String room, String account) {
        return signIns.computeIfAbsent(room, k -> new ConcurrentHashMap<>()).computeIfAbsent(account, k -> new CopyOnWriteArrayList<>());
    }

    private static LocalDate day(long time) {
        return java.time.Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The days in a row, up to today or yesterday, with a check-in. */
    private static int run(List<Long> times) {
        LocalDate expected = LocalDate.now();
        int run = 0;
        for (int i = times.size() - 1; i >= 0; i--) {
            LocalDate d = day(times.get(i));
            if (run == 0 && d.equals(expected.minusDays(1))) expected = d;
            if (!d.equals(expected)) break;
            run++;
            expected = expected.minusDays(1);
        }
        return run;
    }
}
