package standin.xmpp;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;


import com.asim.protobuf.Akeychat;

/**
 * Stands in for the chat server's group votes and reviews, as the app drives them
 * (im/sdk/manager/GroupManager and the vote and review screens; app/smack/MucVote*, MucReview*,
 * SubmitVoteDetailStanza, RemoveMucVoteStanza): each a Base64 protobuf request in {@code <req>}
 * of {@code <mucvote>} or {@code <mucreview>}, answered in {@code <result>} (AppIq).
 * - A member launches one (the owner and managers always, others while the room allows members
 *   to vote: MucRoomInfo.allowMembersVote; none who may not speak); it runs until its originator, the owner or a manager
 *   closes it, and they may delete it.
 * - Each member votes once (option indexes within the options, at most maxUserOptionCount of
 *   them; a later request with the same options changes only the feedback) or reviews once (each
 *   item's currentScore within the item's "min-max" range, as the app writes maxScore; a later
 *   request without items changes only the feedback).
 * - The results: each viewer gets his own vote and the total; the counts and who voted what only
 *   the originator, and the owner and managers when visiblePersonnel says so, or all when ALL.
 * - A launch is announced in the room: a group control message "muc_vote" / "muc_review" from the
 *   originator whose body is the Base64 MucVoteMessageInfo / MucReviewMessageInfo (id, subject,
 *   options or attachments), as MessageManager.parseGroupVoteReviewMessage reads it.
 * Refusals are an OpBaseResult with a non-zero code and a description, which the app shows.
 */
public final class VotesModule extends StandInModule {

    static final String VOTE = "http://akey.im/protocol/xmpp/iq/mucvote#";
    static final String REVIEW = "http://akey.im/protocol/xmpp/iq/mucreview#";
    /** The namespace the app's MucReviewCreateIq (and its provider) use for a new review. */
    static final String REVIEW_CREATE = "http://chat.example/protocol/xmpp/iq/mucreview#create";

    private final GroupModule groups;
    private final AtomicLong ids = new AtomicLong();
    private final Map<Long, Akeychat.MucVoteInfo.Builder> votes = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, Akeychat.UserMucVoteResult>> voted = new ConcurrentHashMap<>();
    private final Map<Long, Akeychat.MucReviewInfo.Builder> reviews = new ConcurrentHashMap<>();
    private final Map<Long, Map<String, Akeychat.UserMucReviewResult>> reviewed = new ConcurrentHashMap<>();
    /** The room of each review (MucReviewInfo has no room field). */
    private final Map<Long, String> reviewRooms = new ConcurrentHashMap<>();

    public VotesModule(GroupModule groups) {
        super("stand-in group votes and reviews");
        this.groups = groups;
        answers.on("mucvote", VOTE + "create", (account, req, s) -> createVote(account, Akeychat.MucVoteCreateRequest.parseFrom(req)).toByteArray())
                .on("mucvote", VOTE + "list", (account, req, s) -> {
                    Akeychat.MucVoteInfoListRequest r = Akeychat.MucVoteInfoListRequest.parseFrom(req);
                    Akeychat.MucVoteInfoListResponse.Builder b = Akeychat.MucVoteInfoListResponse.newBuilder();
                    String refused = refused(account, r.getMucroomname(), false);
                    if (refused != null) return b.setResult(AccountSyncModule.error(1, refused)).build().toByteArray();
                    for (Akeychat.MucVoteInfo.Builder v : new ArrayList<>(votes.values())) {
                        if (v.getMucroomname().equals(r.getMucroomname())) b.addMucVoteList(vote(account, v));
                    }
                    return b.setResult(AccountSyncModule.ok()).build().toByteArray();
                })
                .on("mucvote", VOTE + "query", (account, req, s) -> {
                    Akeychat.MucVoteInfoQueryRequest r = Akeychat.MucVoteInfoQueryRequest.parseFrom(req);
                    Akeychat.MucVoteInfo.Builder v = votes.get(r.getMucVoteId());
                    String refused = v == null ? "no such vote" : refused(account, v.getMucroomname(), false);
                    Akeychat.MucVoteInfoQueryResponse.Builder b = Akeychat.MucVoteInfoQueryResponse.newBuilder();
                    if (refused != null) return b.setResult(AccountSyncModule.error(1, refused)).build().toByteArray();
                    return b.setMucVoteInfo(vote(account, v)).setResult(AccountSyncModule.ok()).build().toByteArray();
                })
                .on("mucvote", VOTE + "vote", (account, req, s) -> Akeychat.MucVoteResponse.newBuilder()
                        .setResult(castVote(account, Akeychat.MucVoteRequest.parseFrom(req))).build().toByteArray())
                .on("mucvote", VOTE + "optionresult", (account, req, s) -> {
                    Akeychat.MucVoteOptionResultRequest r = Akeychat.MucVoteOptionResultRequest.parseFrom(req);
                    Akeychat.MucVoteInfo.Builder v = votes.get(r.getMucVoteId());
                    Akeychat.MucVoteOptionResultResponse.Builder b = Akeychat.MucVoteOptionResultResponse.newBuilder();
                    if (v == null || !seesAll(account, v.getMucroomname(), v.getOriginator(), v.getVisiblePersonnel())) {
                        return b.setResult(AccountSyncModule.error(1, "the voters are not shown to you")).build().toByteArray();
                    }
                    for (Akeychat.UserMucVoteResult u : voted.get(v.getMucVoteId()).values()) {
                        if (u.getOptionIndexList().contains(r.getOptionIndex())) b.addVoterList(u.getVoter());
                    }
                    return b.setResult(AccountSyncModule.ok()).build().toByteArray();
                })
                .on("mucvote", VOTE + "close", (account, req, s) -> {
                    Akeychat.MucVoteCloseRequest r = Akeychat.MucVoteCloseRequest.parseFrom(req);
                    Akeychat.MucVoteInfo.Builder v = votes.get(r.getMucVoteId());
                    String refused = v == null ? "no such vote" : mayEnd(account, v.getMucroomname(), v.getOriginator());
                    if (refused == null) v.setStatus(Akeychat.TaskStatus.Closed);
                    return Akeychat.MucVoteCloseResponse.newBuilder().setResult(refused == null ? AccountSyncModule.ok()
                            : AccountSyncModule.error(1, refused)).build().toByteArray();
                })
                .on("mucvote", VOTE + "delete", (account, req, s) -> {
                    Akeychat.MucVoteDeleteRequest r = Akeychat.MucVoteDeleteRequest.parseFrom(req);
                    Akeychat.MucVoteInfo.Builder v = votes.get(r.getMucVoteId());
                    if (v != null && mayEnd(account, v.getMucroomname(), v.getOriginator()) == null) votes.remove(r.getMucVoteId());
                    return new byte[0];
                })
                .on("mucreview", REVIEW_CREATE, (account, req, s) -> createReview(account, Akeychat.MucReviewCreateRequest.parseFrom(req)).toByteArray())
                .on("mucreview", REVIEW + "list", (account, req, s) -> {
                    Akeychat.MucReviewInfoListRequest r = Akeychat.MucReviewInfoListRequest.parseFrom(req);
                    Akeychat.MucReviewInfoListResponse.Builder b = Akeychat.MucReviewInfoListResponse.newBuilder();
                    String refused = refused(account, r.getMucroomname(), false);
                    if (refused != null) return b.setResult(AccountSyncModule.error(1, refused)).build().toByteArray();
                    for (Map.Entry<Long, Akeychat.MucReviewInfo.Builder> e : new ArrayList<>(reviews.entrySet())) {
                        if (room(e.getKey()).equals(r.getMucroomname())) b.addMucReviewList(review(account, e.getValue()));
                    }
                    return b.setResult(AccountSyncModule.ok()).build().toByteArray();
                })
                .on("mucreview", REVIEW + "query", (account, req, s) -> {
                    Akeychat.MucReviewInfoQueryRequest r = Akeychat.MucReviewInfoQueryRequest.parseFrom(req);
                    Akeychat.MucReviewInfo.Builder v = reviews.get(r.getMucReviewId());
                    String refused = v == null ? "no such review" : refused(account, room(r.getMucReviewId()), false);
                    Akeychat.MucReviewInfoQueryResponse.Builder b = Akeychat.MucReviewInfoQueryResponse.newBuilder();
                    if (refused != null) return b.setResult(AccountSyncModule.error(1, refused)).build().toByteArray();
                    return b.setMucReviewInfo(review(account, v)).setResult(AccountSyncModule.ok()).build().toByteArray();
                })
                .on("mucreview", REVIEW + "review", (account, req, s) -> Akeychat.MucReviewResponse.newBuilder()
                        .setResult(review(account, Akeychat.MucReviewRequest.parseFrom(req))).build().toByteArray())
                .on("mucreview", REVIEW + "close", (account, req, s) -> {
                    Akeychat.MucReviewCloseRequest r = Akeychat.MucReviewCloseRequest.parseFrom(req);
                    Akeychat.MucReviewInfo.Builder v = reviews.get(r.getMucReviewId());
                    String refused = v == null ? "no such review" : mayEnd(account, room(r.getMucReviewId()), v.getOriginator());
                    if (refused == null) v.setStatus(Akeychat.TaskStatus.Closed);
                    return Akeychat.MucReviewCloseResponse.newBuilder().setResult(refused == null ? AccountSyncModule.ok()
                            : AccountSyncModule.error(1, refused)).build().toByteArray();
                })
                .on("mucreview", REVIEW + "delete", (account, req, s) -> {
                    Akeychat.MucReviewDeleteRequest r = Akeychat.MucReviewDeleteRequest.parseFrom(req);
                    Akeychat.MucReviewInfo.Builder v = reviews.get(r.getMucReviewId());
                    String refused = v == null ? "no such review" : mayEnd(account, room(r.getMucReviewId()), v.getOriginator());
                    if (refused == null) reviews.remove(r.getMucReviewId());
                    return Akeychat.MucReviewDeleteResponse.newBuilder().setResult(refused == null ? AccountSyncModule.ok()
                            : AccountSyncModule.error(1, refused)).build().toByteArray();
                });
    }

    /** Why the account may not see (or, launching, start) votes in the room; null when it may. */
    private String refused(String account, String roomName, boolean launching) {
        GroupModule.Room room = groups.room(roomName);
        if (room == null) return "no such group: " + roomName;
        synchronized (room.members) {
            if (!room.members.contains(account)) return "not a member of the group";
            if (launching && !room.isOwnerOrManager(account) && !room.settings.getAllowMembersVote()) {
                return "only the owner and managers launch votes in this group";
            }
            if (launching && (room.settings.getBanSpeakMembersList().contains(account)
                    || (room.settings.getOnlyOwnerVoice() && !room.isOwnerOrManager(account)))) {
                return "you may not speak in this group";
            }
        }
        return null;
    }

    /** Why the account may not close or delete it (its originator, the owner and managers may). */
    private String mayEnd(String account, String roomName, String originator) {
        GroupModule.Room room = groups.room(roomName);
        return room != null && (account.equals(originator) || room.isOwnerOrManager(account)) ? null
                : "only its originator, the owner and managers end it";
    }

    private boolean seesAll(String account, String roomName, String originator, Akeychat.VisiblePersonnel personnel) {
        GroupModule.Room room = groups.room(roomName);
        return account.equals(originator) || personnel == Akeychat.VisiblePersonnel.ALL
                || (personnel == Akeychat.VisiblePersonnel.MUCOWNER_AND_ADMINISTRATOR && room != null && room.isOwnerOrManager(account));
    }

    private Akeychat.MucVoteCreateResponse createVote(String account, Akeychat.MucVoteCreateRequest r) {
        String refused = refused(account, r.getMucroomname(), true);
        if (refused != null) {
            return Akeychat.MucVoteCreateResponse.newBuilder().setResult(AccountSyncModule.error(1, refused)).build();
        }
        long id = ids.incrementAndGet();
        votes.put(id, Akeychat.MucVoteInfo.newBuilder().setMucVoteId(id).setMucroomname(r.getMucroomname())
                .setSubject(r.getSubject()).addAllOptionList(r.getOptionListList()).setMaxUserOptionCount(r.getMaxUserOptionCount())
                .addAllAttachmentList(r.getAttachmentListList()).setVisiblePersonnel(r.getVisiblePersonnel())
                .setOriginator(account).setStatus(Akeychat.TaskStatus.Running));
        voted.put(id, new ConcurrentHashMap<>());
        System.out.println("[xmpp] vote " + id + " in " + r.getMucroomname() + " launched by " + account);
        groups.announce(r.getMucroomname(), account, "muc_vote_" + id, "muc_vote", Base64.getEncoder().encodeToString(
                Akeychat.MucVoteMessageInfo.newBuilder().setMucVoteId(id).setSubject(r.getSubject()).addAllOptionList(r.getOptionListList()).build().toByteArray()));
        return Akeychat.MucVoteCreateResponse.newBuilder().setMucVoteId(id).setResult(AccountSyncModule.ok()).build();
    }

    private Akeychat.OpBaseResult castVote(String account, Akeychat.MucVoteRequest r) {
        Akeychat.MucVoteInfo.Builder v = votes.get(r.getMucVoteId());
        String refused = v == null ? "no such vote" : refused(account, v.getMucroomname(), false);
        if (refused != null) return AccountSyncModule.error(1, refused);
        if (v.getStatus() == Akeychat.TaskStatus.Closed) return AccountSyncModule.error(1, "the vote is closed");
        List<Integer> picked = r.getMyVotedResult().getOptionIndexList();
        Akeychat.UserMucVoteResult before = voted.get(v.getMucVoteId()).get(account);
        if (before != null && !before.getOptionIndexList().equals(picked)) return AccountSyncModule.error(1, "you have voted");
        if (picked.isEmpty() || picked.size() > v.getMaxUserOptionCount() || picked.stream().distinct().count() < picked.size()
                || picked.stream().anyMatch(i -> i < 0 || i >= v.getOptionListCount())) {
            return AccountSyncModule.error(1, "not a choice of this vote");
        }
        voted.get(v.getMucVoteId()).put(account, r.getMyVotedResult().toBuilder().setVoter(account).build());
        return AccountSyncModule.ok();
    }

    /** The vote as this account sees it. */
    private Akeychat.MucVoteInfo vote(String account, Akeychat.MucVoteInfo.Builder v) {
        Map<String, Akeychat.UserMucVoteResult> all = voted.get(v.getMucVoteId());
        Akeychat.MucVoteResult.Builder result = Akeychat.MucVoteResult.newBuilder().setTotalCount(all.size());
        if (all.containsKey(account)) result.setMyVotedResult(all.get(account));
        if (seesAll(account, v.getMucroomname(), v.getOriginator(), v.getVisiblePersonnel())) {
            int[] counts = new int[v.getOptionListCount()];
            for (Akeychat.UserMucVoteResult u : all.values()) {
                u.getOptionIndexList().forEach(i -> counts[i]++);
                result.addUserVoteResultList(u);
            }
            for (int c : counts) result.addOptionCount(c);
        }
        return v.clone().setResult(result).build();
    }

    private String room(long reviewId) {
        return reviewRooms.getOrDefault(reviewId, "");
    }

    private Akeychat.MucReviewCreateResponse createReview(String account, Akeychat.MucReviewCreateRequest r) {
        String refused = refused(account, r.getMucroomname(), true);
        if (refused != null) {
            return Akeychat.MucReviewCreateResponse.newBuilder().setResult(AccountSyncModule.error(1, refused)).build();
        }
        long id = ids.incrementAndGet();
        reviews.put(id, Akeychat.MucReviewInfo.newBuilder().setMucReviewId(id).setSubject(r.getSubject())
                .addAllMucReviewItemList(r.getMucReviewItemListList()).addAllAttachmentList(r.getAttachmentListList())
                .setVisiblePersonnel(r.getVisiblePersonnel()).setOriginator(account).setStatus(Akeychat.TaskStatus.Running));
        reviewRooms.put(id, r.getMucroomname());
        reviewed.put(id, new ConcurrentHashMap<>());
        System.out.println("[xmpp] review " + id + " in " + r.getMucroomname() + " launched by " + account);
        groups.announce(r.getMucroomname(), account, "muc_review_" + id, "muc_review", Base64.getEncoder().encodeToString(
                Akeychat.MucReviewMessageInfo.newBuilder().setMucReviewId(id).setSubject(r.getSubject()).addAllAttachmentList(r.getAttachmentListList()).build().toByteArray()));
        return Akeychat.MucReviewCreateResponse.newBuilder().setMucReviewId(id).setResult(AccountSyncModule.ok()).build();
    }

    private Akeychat.OpBaseResult review(String account, Akeychat.MucReviewRequest r) {
        Akeychat.MucReviewInfo.Builder v = reviews.get(r.getMucReviewId());
        String refused = v == null ? "no such review" : refused(account, room(r.getMucReviewId()), false);
        if (refused != null) return AccountSyncModule.error(1, refused);
        if (v.getStatus() == Akeychat.TaskStatus.Closed) return AccountSyncModule.error(1, "the review is closed");
        Akeychat.UserMucReviewResult before = reviewed.get(r.getMucReviewId()).get(account);
        if (before != null && r.getMyReviewedResult().getMucReviewItemListCount() > 0) return AccountSyncModule.error(1, "you have reviewed");
        if (before != null) {
            reviewed.get(r.getMucReviewId()).put(account, before.toBuilder().setFeedback(r.getMyReviewedResult().getFeedback()).build());
            return AccountSyncModule.ok();
        }
        for (Akeychat.MucReviewItem given : r.getMyReviewedResult().getMucReviewItemListList()) {
            Akeychat.MucReviewItem item = v.getMucReviewItemListList().stream().filter(i -> i.getItemId() == given.getItemId()).findFirst().orElse(null);
            if (item == null || !inRange(given.getCurrentScore(), item.getMaxScore())) {
                return AccountSyncModule.error(1, "not a score of this review: " + given.getCurrentScore());
            }
        }
        reviewed.get(r.getMucReviewId()).put(account, r.getMyReviewedResult().toBuilder().setReviewer(account).build());
        return AccountSyncModule.ok();
    }

    /** Whether the score lies within the item's range, which the app writes as "min-max". */
    private static boolean inRange(String score, String range) {
        try {
            String[] mm = range.split("-");
            double s = Double.parseDouble(score);
            return s >= Double.parseDouble(mm[0]) && s <= Double.parseDouble(mm[1]);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The review as this account sees it. */
    private Akeychat.MucReviewInfo review(String account, Akeychat.MucReviewInfo.Builder v) {
        Map<String, Akeychat.UserMucReviewResult> all = reviewed.get(v.getMucReviewId());
        Akeychat.MucReviewResult.Builder result = Akeychat.MucReviewResult.newBuilder().setTotalCount(all.size());
        if (all.containsKey(account)) result.setMyReviewResult(all.get(account));
        if (seesAll(account, room(v.getMucReviewId()), v.getOriginator(), v.getVisiblePersonnel())) {
            result.addAllUserReviewResultList(all.values());
        }
        return v.clone().setResult(result).build();
    }
}
