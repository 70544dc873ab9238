package ak.im.sdk.manager;

import ak.event.SpeakException;
import app.im.StringResourceIds;
import ak.im.module.AKStrException;
import ak.im.module.Group;
import ak.im.module.GroupSpeakBean;
import ak.im.module.IQException;
import ak.im.module.ReviewIndex;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.AttentionMessageManagementIq;
import app.smack.MucResultIQ;
import app.smack.MucReviewCreateIq;
import app.smack.MucReviewDeleteIQ;
import app.smack.MucReviewIQ;
import app.smack.MucReviewInfoListIq;
import app.smack.MucReviewInfoQueryIq;
import app.smack.MucVoteCloseIQ;
import app.smack.MucVoteCreateIQ;
import app.smack.MucVoteInfoQueryIQ;
import app.smack.RemoveMucVoteStanza;
import app.smack.SubmitVoteDetailStanza;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;
import com.asim.protobuf.Akeychat;
import event.GroupChangedEvent;
import app.event.GroupListRefreshEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.Stanza;

public class GroupManager {
    private ConcurrentMap groupCache = null;

    /**
     * Holder idiom: INSTANCE is built when this class is first initialized, which happens on the
     * first getInstance call, and the JVM runs that initialization only once.
     */
    abstract static class InstanceHolder {
        static final GroupManager INSTANCE = new GroupManager();
    }

    private Group getGroupFromCursor(Cursor cr, int retriCount) {
        return cursorToGroup(cr);
    }

    public static GroupManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the nonzero return code when the server rejects the request, otherwise the number of
     * rooms added. Both are Integer, so callers cannot tell them apart by type.
     */
    private Object addMucRooms(ArrayList<String> roomList, Long lastUpdated){
        Akeychat.AddMucRoomSyncResponse groupInfoResponse = getGroupInfoResponse(roomList).getResponse();
        Akeychat.OpBaseResult r = groupInfoResponse.getResult();
        if(r.getReturnCode() != 0) return r.getReturnCode();
        ArrayList<String> upgraded = handleAddedMucRooms(groupInfoResponse);
        // Session removal and both refresh events happen only when at least one room comes back as
        // upgraded.
        if(upgraded != null && upgraded.size() > 0) {
            SessionManager.getInstance().removeSessionByGroupAndSync(upgraded);
            EventBusHelper.sendEvent(new GroupChangedEvent());
            EventBusHelper.sendEvent(new GroupListRefreshEvent());
        }
        return groupInfoResponse.getAddMucRoomsCount();
    }

    /**
     * Returns only 0: a reply of another type, or any nonzero return code, throws AKStrException.
     * The server's description becomes the message.
     */
    private static Integer checkOpResult(Stanza r) {
        if(!(r instanceof AttentionMessageManagementIq))
            throw new AKStrException(StringUtils.getStrByResId(StringResourceIds.unknow_error));
        AttentionMessageManagementIq resultStanza = (AttentionMessageManagementIq)r;
        Akeychat.OpBaseResult opBaseResult = resultStanza.getmResponse().getResult();
        int retCode = opBaseResult.getReturnCode();
        if(retCode != 0){
            throw new AKStrException(opBaseResult.getDescription());
        }
        return retCode;
    }

    /**
     * Sends the close request and blocks the calling thread until the reply or the timeout. Every
     * path ends in exactly one of onNext plus onComplete, or onError.
     */
    private static void closeMucVote2(String grpName, long voteId, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send close muc vote failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucVoteCloseIQ request = new MucVoteCloseIQ(grpName,voteId);
        // The collector is registered before the request is sent, so a fast reply cannot slip past
        // it. It matches only stanzas with this request's id.
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucVoteCloseIQ response = null;
        try {
            // A send failure is only logged. The method still waits and then ends as TIMEOUT after
            // the default reply timeout.
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send close muc vote " +
                    " ");
        }
        try {
            // nextResult gives null when nothing arrives in time, which becomes TIMEOUT below. A
            // reply with this id but of another stanza type fails the cast and is reported as
            // SERVER_INTERNAL_ERR.
            response = (MucVoteCloseIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send close muc vote " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Same send-and-wait pattern as closeMucVote2. A speak limit check and building the review
     * items come first.
     */
    private static void createMucVote2(String grpName, List<ReviewIndex> selections, String title, List<String> votingUsers, Akeychat.VisiblePersonnel profile, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send create muc vote failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        // The speak limit is looked up by the group's full name and the current date in
        // long2ymFormat. A positive value is passed on in a SpeakException, and no request is
        // sent.
        int time =AppConfigManager.getInstance().CheckGroupSpeakBeans(new GroupSpeakBean(GroupManager.getInstance().getGroupBySimpleName(grpName).getName(),"", TimeUtils.long2ymFormat(TimeUtils.getCurDateLong())));
        if(time > 0 ){
            Log.d("GroupManager","speak times is out," +
                    "groupName is " + grpName);
            SpeakException exception = new SpeakException();
            exception.setTime(time);
            subscriber.onError(exception);
            return;
        }
        List<Akeychat.MucReviewItem> itemList = null;
        if(selections != null){
            Akeychat.MucReviewItem.Builder builder ;
            // Entries missing a name, min or max are skipped. Ids count only the kept entries, so
            // they stay 0..n-1 with no gaps. Example: three selections where the second has no max
            // give ids 0 and 1.
            for(int i = 0,id = 0;i<selections.size();) {
                ReviewIndex index = selections.get(i);
                String name = index.getIndex();
                String minScore = index.getMin();
                String maxScore = index.getMax();
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(minScore) && !TextUtils.isEmpty(maxScore)) {
                    builder = Akeychat.MucReviewItem.newBuilder();
                    builder.setName(selections.get(i).getIndex());
                    builder.setItemId(id++);
                    // The score range is carried in the max score field as "min-max". For example,
                    // min "1" and max "5" give "1-5".
                    builder.setMaxScore(minScore+"-"+maxScore);
                    // itemList stays null when selections is null or no entry is complete, and is
                    // passed on as null.
                    if(itemList == null) itemList = new ArrayList<>();
                    itemList.add(builder.build());
                }
                i++;
            }
        }
        MucReviewCreateIq request = new MucReviewCreateIq(grpName,title,votingUsers,profile,itemList);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucReviewCreateIq response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send create muc vote " +
                    "ready ");
        }
        try {
            response = (MucReviewCreateIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send create muc vote " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Same flow as createMucVote2, including the speak limit check, but the selections go into the
     * request unchanged.
     */
    private static void createMucVoteWithLimit(String grpName, String title, List<String> selections,
                                               int selectionMode, List<String> votingUsers,
                                               Akeychat.VisiblePersonnel personnel, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send create muc vote failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        int time =AppConfigManager.getInstance().CheckGroupSpeakBeans(new GroupSpeakBean(GroupManager.getInstance().getGroupBySimpleName(grpName).getName(),"", TimeUtils.long2ymFormat(TimeUtils.getCurDateLong())));
        if(time > 0 ){
            Log.d("GroupManager","speak times is out," +
                    "groupName is " + grpName);
            SpeakException exception = new SpeakException();
            exception.setTime(time);
            subscriber.onError(exception);
            return;
        }
        MucVoteCreateIQ request = new MucVoteCreateIQ(grpName,title,selections,selectionMode, votingUsers,personnel);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucVoteCreateIQ response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send create muc vote " +
                    "ready ");
        }
        try {
            response = (MucVoteCreateIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send create muc vote " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Same send-and-wait pattern as closeMucVote2, with a MucReviewDeleteIQ.
     */
    private static void deleteMucVote2(String grpName, long voteId, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send delete muc vote failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucReviewDeleteIQ request = new MucReviewDeleteIQ(grpName,voteId);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucReviewDeleteIQ response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when delete muc vote " +
                    " ");
        }
        try {
            response = (MucReviewDeleteIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send delete muc vote " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Returns "C-S-M-P" when the message may be sent. Otherwise it returns the localized reason
     * text to show. Checks run in order and the first failure wins.
     */
    public static String checkSendGroupMessage(String grpName, String type){
        //检测安全模式
        if(!AKeyManager.isSecurity())
            return StringUtils.getStrByResId(StringResourceIds.no_sec_mode_forbidden_send_msg);
        //给不存在的组发消息
        if(!GroupManager.getInstance().isGroupExist(grpName)){
            return StringUtils.getStrByResId(StringResourceIds.you_not_in_group);
        }

        // The lookup can still give null after the existence check, so both cases are handled with
        // different messages.
        Group group = GroupManager.getInstance().getGroupBySimpleName(grpName);

        if(group == null){
            return StringUtils.getStrByResId(StringResourceIds.not_in_this_chat);
        }
        //只有群主可以说话
        if(group.isOnlyOwnerVoice()){
            // In this mode only the owner or a manager may send. The audio-only rule still applies
            // to them.
            if(!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())){
                return StringUtils.getStrByResId(StringResourceIds.group_banned_select_mode);
            }else {
                //如果是群主，则检测群主是否只允许发送语音
                if(group.isOnlyAudio() && !"audio".equals(type)){
                    return StringUtils.getStrByResId(StringResourceIds.group_audio_select_mode);
                }
            }
        }else if(group.isOnlyAudio()){   //如果群主没有设置只有自己可以说话，则只允许发送语音
            // Without the owner-only mode, the audio-only rule applies to every member, the owner
            // included.
            if(!"audio".equals(type)){
                return StringUtils.getStrByResId(StringResourceIds.group_audio_select_mode);
            }
        }else {  //既不是只允许群主说话，也不是只允许语音发送，则检测群成员是否被禁言
            // The ban list is checked only when neither restriction mode is set. The owner is
            // never checked; managers are.
            if(!group.isOwner(AppConfigManager.getInstance().getUsername())){
                //被禁言了
                if(group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername()))
                    return StringUtils.getStrByResId(StringResourceIds.you_had_ban);
            }
        }

        return "C-S-M-P";
    }

    /**
     * Emits grpName and completes only when a returned group's simple name equals it. A null
     * entry, or a reply that is not a SparseArray, ends in onError.
     */
    private void checkGroupExists(String grpName, ObservableEmitter emitter){
        Object response = queryStrangeGroupFromServer(grpName);
        if(response instanceof SparseArray){
            SparseArray<Group> groups = (SparseArray<Group>)response;
            for(int i = 0;i<groups.size();i++) {
                int key = groups.keyAt(i);
                Group g = groups.get(key);
                if(g == null) {
                    emitter.onError(new RuntimeException("g is null"));
                    break;
                }
                if(grpName.equals(g.getSimpleName())){
                    emitter.onNext(grpName);
                    emitter.onComplete();
                    break;
                }
            }
        }else {
            emitter.onError(new RuntimeException("query group failed"));
        }
    }

    /**
     * s1 must not be null, or compareTo throws NullPointerException.
     */
    private static int compareStrings(String s1,String s2){
        return s1.compareTo(s2);
    }

    /**
     * Any reply other than MucResultIQ is reported as SERVER_INTERNAL_ERR. Exceptions thrown while
     * reading the response are forwarded as onError.
     */
    private static void emitStanzaResponse(Stanza response, ObservableEmitter subscriber) {
        try {
            if (response instanceof MucResultIQ) {
                subscriber.onNext(((MucResultIQ) response).getMResponse());
                subscriber.onComplete();
            } else {

                Log.w("GroupManager", "illegal pack");
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
            }
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }

    /**
     * Nothing is emitted until subscription. Each subscriber gets the same captured response
     * again.
     */
    private static ObservableSource createResponseSource(final Stanza response) {
        return Observable.create(subscriber -> emitStanzaResponse(response,subscriber));
    }

    /**
     * Same send-and-wait pattern as closeMucVote2, with a MucReviewInfoQueryIq.
     */
    private static void queryMucVoteInfo2(String grpName, long voteId, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send muc vote info failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucReviewInfoQueryIq request = new MucReviewInfoQueryIq(grpName, voteId);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucReviewInfoQueryIq response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send muc vote info");
        }
        try {
            response = (MucReviewInfoQueryIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send muc vote info " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Same send-and-wait pattern, but the payload is read with getResponse.
     */
    private static void queryMucVoteList2(String grpName, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send muc vote list failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucReviewInfoListIq request = new MucReviewInfoListIq(grpName);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucReviewInfoListIq response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send muc vote list ");
        }
        try {
            response = (MucReviewInfoListIq) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send muc vote list " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getResponse());
        subscriber.onComplete();
    }

    /**
     * Same send-and-wait pattern, with a MucVoteInfoQueryIQ.
     */
    private static void queryMucVoteResult(String grpName, long voteId, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send muc vote info failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        MucVoteInfoQueryIQ request = new MucVoteInfoQueryIQ(grpName, voteId);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucVoteInfoQueryIQ response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send muc vote info");
        }
        try {
            response = (MucVoteInfoQueryIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send muc vote info " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Same send-and-wait pattern, with a RemoveMucVoteStanza.
     */
    private static void removeMucVote(String grpName, long voteId, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send delete muc vote failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        RemoveMucVoteStanza request = new RemoveMucVoteStanza(grpName,voteId);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        RemoveMucVoteStanza response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when delete muc vote " +
                    " ");
        }
        try {
            response = (RemoveMucVoteStanza)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send delete muc vote " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Same send-and-wait pattern. The request carries the current username as sender.
     */
    private static void submitVote(String grpName, long pkId, String pickHash, List<String> indexIds, ObservableEmitter subscriber) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send do vote failed");
            subscriber.onError(new IQException(IQException.OFFLINE));
            return;
        }
        String from = AppConfigManager.getInstance().getUsername();
        MucReviewIQ request = new MucReviewIQ(grpName,from,pkId,pickHash,indexIds);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        MucReviewIQ response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception e){
            e.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send do vote  detail ");
        }
        try {
            response = (MucReviewIQ)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception e){
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                subscriber.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send do vote " +
                    "result");
        }
        if(response == null) {
            subscriber.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        subscriber.onNext(response.getmResponse());
        subscriber.onComplete();
    }

    /**
     * Same send-and-wait pattern, except that a reply with no response payload is also an error.
     */
    private static void submitVoteDetail(String grpName, long pickId, List<String> pickItems, String payload, ObservableEmitter e) {
        XMPPConnection conn = ConnectionManager.Companion.getInstance().getConnection();
        if(conn == null){
            Log.w("GroupManager","connection is null " +
                    "send do vote failed");
            e.onError(new IQException(IQException.OFFLINE));
            return;
        }
        String from = AppConfigManager.getInstance().getUsername();
        SubmitVoteDetailStanza request = new SubmitVoteDetailStanza(grpName, from, pickId, pickItems,payload);
        final StanzaCollector collector = conn.createStanzaCollector(new StanzaIdFilter(request.getStanzaId()));
        SubmitVoteDetailStanza response = null;
        try {
            conn.sendStanza(request);
        }catch (Exception ex){
            ex.printStackTrace();
            Log.w("GroupManager","encounter excp(fail) when send do vote  detail ");
        }
        try {
            response = (SubmitVoteDetailStanza)collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        }catch (Exception ex){
            ex.printStackTrace();
            if(ex instanceof ClassCastException) {
                e.onError(new IQException(IQException.SERVER_INTERNAL_ERR));
                return;
            }
            Log.w("GroupManager","encounter excp(fail) when send do vote " +
                    "result");
        }
        if(response == null) {
            e.onError(new IQException(IQException.TIMEOUT));
            return;
        }
        // A matching reply without a payload becomes unknow_error instead of emitting null, which
        // RxJava does not allow in onNext.
        if(response.getmResponse() == null ){
            e.onError(new AKStrException(StringUtils.getStrByResId(StringResourceIds.unknow_error)));
            return;
        }
        e.onNext(response.getmResponse());
        e.onComplete();
    }

    /**
     * Whatever copyOneGroup returns, a failure value included, is emitted as the single item. This
     * method never calls onError itself.
     */
    private void copyGroupAsync(String newGroupNpk,String newGroupName, ObservableEmitter emitter){
        Object response = copyOneGroup(newGroupNpk,newGroupName);
        emitter.onNext(response);
        emitter.onComplete();
    }
}
