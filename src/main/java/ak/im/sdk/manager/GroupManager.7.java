package ak.im.sdk.manager;

import app.db.DataBaseHelper;
import app.im.StringResourceIds;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.PublicGroupInfo;
import ak.im.module.User;
import im.utils.Log;
import im.utils.StringUtils;
import app.smack.ErrorTextParser;
import app.smack.GetMucLastSeenIQ;
import app.smack.GroupsInfoResult;
import app.smack.MucKeyBundleQuery;
import app.smack.MucRoomIQ;
import app.smack.MucRoomReplyIq;
import app.smack.MucRoomSubIq;
import app.smack.PublicMucQueryIQ;
import app.smack.QuitGroupIq;

import app.event.ChatMessageNotice;
import app.event.DealResultEvent;
import app.event.ToastEvent;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;

public class GroupManager {
    private static DataBaseHelper dbHelper;

    Observable autoJoinMucObservable;

    private ConcurrentMap groupCache = null;
    private ArrayList groupList;
    private ConcurrentHashMap groupsByName;

    /**
     * Runs on an EventBus worker thread (ThreadMode.ASYNC), so the blocking reply round trip below
     * does not hold up the poster. event.text is both the decision compared below ("allow",
     * "reject", "ignore") and the value passed in the requestIDs slot.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(ChatMessageNotice event){
        String roomSimName = event.notification.getMucroom();
        String requesterName = event.notification.getRequester();//申请者name
        final String[] mrooms = new String[]{roomSimName};
        MucRoomReplyIq reply = replyJoinGroupRequest(mrooms,new String[]{requesterName},new String[]{event.text});
        // A failed round trip still posts a result, with a null server text, so whoever waits on
        // this request gets an answer.
        if(reply == null){
            EventBus.getDefault().post(new DealResultEvent(event.message,requesterName,event.text,null));
            return;
        }
        String text = reply.extraText;
        ChatEventDispatcher.getInstance();
        // Only the exact text "success" counts. Any other server text, including an error string,
        // goes to the else branch and is forwarded unchanged.
        if("success".equals(text)){
            if("allow".equals(event.text)){
                long remoteGroupVersionCode = reply.getmGroupVersionCode(roomSimName);
                long remoteListVersionCode = reply.getmListVersionCode();
                Group g = getGroupBySimpleName(roomSimName);
                if(g == null){
                    Log.i("GroupManager","group is null");
                    return;
                }
                Log.i("GroupManager","handle join group event,r-g-v-c:"+remoteGroupVersionCode+",l-g-v-c:"+g.getmVersionCode()+",list-g-v-c:"+remoteListVersionCode);
                // If the members were never loaded there is nothing to merge into. The join is
                // then not applied locally, but the result is still posted below.
                if(g.getMemberMap() != null) {
                    User user_ = UserManager.getInstance().getUserInfoByName(requesterName, true, false);
                    GroupUser gu = g.getMemberByJID(StringUtils.getJidByName(requesterName));
                    // A requester already among the members needs no local change.
                    if (gu == null) {
                        // A remote group version exactly one ahead is taken as this single join.
                        // Anything further ahead means changes were missed, so the whole list is
                        // synced. For example, local 5 and remote 7 gives 6 > 5, so a sync runs;
                        // remote 6 gives 5 > 5, false, so the member is merged locally.
                        boolean needSyncGroup = remoteGroupVersionCode - 1 > g.getmVersionCode();
                        if (needSyncGroup) {
                            syncGroupsListInfo(remoteListVersionCode);
                        } else {
                            // Even with the group version in step, a full sync replaces the local
                            // patch when dontNeedSyncAllGroup does not accept the jump from the
                            // local to the remote list version.
                            boolean versionContinue = StringUtils.dontNeedSyncAllGroup(getGroupListVersionCode(), remoteListVersionCode, 1);
                            if(!versionContinue){
                                syncGroupsListInfo(remoteListVersionCode);
                            }else{
                                // The group version is bumped first, then the member is added and
                                // saved. The list version is recorded last, so it only advances
                                // after the members are stored.
                                g.setmVersionCode(remoteGroupVersionCode);
                                gu = new GroupUser(user_);
                                gu.refreshPY();
                                g.addOneMemberIntoMap(gu);
                                updateGroupMembersInfoInDB(g);
                                updateGroupsListSyncInfo(remoteListVersionCode);
                            }
                        }
                    }
                }else{
                    Log.w("GroupManager","group is null,simple name:"+roomSimName);
                }
            } else if("reject".equals(event.text)){

            }else if("ignore".equals(event.text)){

            }
            // This is posted for allow, reject and ignore alike; reject and ignore need no local
            // change.
            EventBus.getDefault().post(new DealResultEvent(event.message,requesterName,event.text,text));
        }else{
            StringUtils.getStrByResId(StringResourceIds.join_group_request_not_exist);
            EventBus.getDefault().post(new DealResultEvent(event.message,requesterName,event.text,text));
        }
    }

    /**
     * 从服务器上获取该群的最新数据。
     * @param simpleName 群名
     * @return proto buffer对象
     */
    public Akeychat.MucroomBasicGetResponse queryDeleteGroupFromServer(String simpleName){
        // Returns null both when the query throws and when there is no result, so callers cannot
        // tell the two apart.
        XMPPConnection xmppConnection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        GroupsInfoResult res;
        try {
            res = getGroupsInfoFromServer(xmppConnection,simpleName);
        } catch (XMPPException e) {
            e.printStackTrace();
            Log.i("GroupManager","query group encounter excp,err-info:"+e.getMessage());
            return null;
        }
        if(res == null){
            return null;
        }
        return res.getStrangerMucroomsResponse();
    }

    public <T> List<T> queryForList(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args){
        // The static helper is read once into a local, so a reset between the null check and the
        // call cannot cause a NullPointerException. Returns null, not an empty list, when no
        // helper is set.
        DataBaseHelper _helper = dbHelper;
        if(_helper == null){
            Log.w("GroupManager","query for list failed for null db helper,sql:"+sql+",args:"+args);
            return null;
        }
        return _helper.queryForList(rowMapper,sql,args);
    }

    public <T> T queryForObject(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args){
        // Uses the same single read of the helper as queryForList; returns null when it is unset.
        DataBaseHelper _helper = dbHelper;
        if(_helper == null){
            Log.w("GroupManager","query for obj failed for null db helper,sql:"+sql+",args:"+args);
            return null;
        }
        return _helper.queryForObject(rowMapper,sql,args);
    }

    public Observable<String> queryGroupInfoRx(String simpleName) {
        // Nothing is sent until the Observable is subscribed, and each subscription runs the check
        // again.
        return Observable.create(e->checkGroupExists(simpleName,e));
    }

    public Observable<Akeychat.MucroomLastSeenQueryResponse> queryGroupLastSeen(String simpleName){
        GetMucLastSeenIQ iq = new GetMucLastSeenIQ(simpleName);
        return ConnectionManager.XmppConnectionManager.getInstance().sendIQWithRx(iq).flatMap (e->createResponseSource(e));
    }

    /**
     * 查询群的私有密钥包。该操作是同步的方式。
     * @param simpleName 群名
     * @return Akeychat.E2EKeysPrivateBundle，查询成功，如果失败则返回null
     */
    public Akeychat.E2EKeysPrivateBundle queryGroupPrivateKeyBundle(String simpleName){
        Stanza result = null;
        try {
            result = ConnectionManager.XmppConnectionManager.getInstance().sendIQDirectly(new MucKeyBundleQuery(simpleName));
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager","query key bundle failed");
            return null;
        }
        // A reply of any other type, including an error reply, ends as null.
        if(result instanceof MucKeyBundleQuery){
            MucKeyBundleQuery query = (MucKeyBundleQuery) result;
            Akeychat.MucroomE2EKeyBundleQueryResponse response = query.getProtoResponse();
            Group g = getGroupBySimpleName(simpleName);
            // The bundle is cached on the group only if the group is already known locally. A
            // failed DB save is swallowed and the bundle is still returned.
            if(g != null){
                g.setmKeyBundle(response.getKeybundle());
                try {
                    updateWholeGroupInfoInDB(g);//保存至本地数据库
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response.getKeybundle();
        }else{
            Log.w("GroupManager","can't get group : "+simpleName+"'s key bundle");
            return null;
        }
    }

    /**
     * 查询某条举报信息
     */
    public Observable<Akeychat.MucReviewInfoQueryResponse> queryMucReviewInfo(String subs,long id){
        return Observable.create(e ->queryMucVoteInfo2(subs,id,e));
    }

    public Observable<Akeychat.MucReviewInfoListResponse> queryMucReviewList(String subs){
        return Observable.create(e -> queryMucVoteList2(subs,e));
    }

    /**
     * 查询投票信息
     */
    public Observable<Akeychat.MucVoteInfoQueryResponse> queryMucVoteInfo(String subs, long id){
        return Observable.create(e -> queryMucVoteResult(subs,id,e));
    }

    public Observable<Akeychat.MucVoteInfoListResponse> queryMucVoteList(String simpleName){
        return Observable.create(e->sendMucVoteList(simpleName,e));
    }

    /**
     * 查询投票的结果
     * @param opIndex   要查询的选项
     */
    public Observable<Akeychat.MucVoteOptionResultResponse> queryMucVoteOptionDetail(String subs, long id, int opIndex){
        return Observable.create(e -> queryVoteOpDetail(subs,id,opIndex,e));
    }

    public PublicGroupInfo queryPublicGroup(String filter, int start, int pageLimit, boolean fuzzy){
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager","connection is null,query public-group failed.");
            return null;
        }
        PublicMucQueryIQ iq = new PublicMucQueryIQ(filter,start,pageLimit,fuzzy);
        // The collector is registered before sending so that a reply arriving at once is not
        // missed. It matches on the stanza id alone.
        StanzaCollector collector = connection
                .createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            // A send failure is only logged. The wait below then times out and the method returns
            // null.
            connection.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when query public-group.");
        }
        PublicMucQueryIQ privResult = null;
        try {
            // nextResult returns null on timeout, which is handled as the "no resp" case below.
            privResult = (PublicMucQueryIQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when query public-group result.");
        }
        if (privResult == null) {
            Log.w("GroupManager", "encounter excp (no resp) when query public-group info.");
            return null;
        } else if (privResult.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when query public-group info." + privResult.getError().toString());
            return null;
        }
        PublicGroupInfo pi = new PublicGroupInfo();
        pi.mTotalCount = privResult.getTotalCount();
        pi.mGroups = privResult.getmPublicGroups();
        return pi;
    }

    /**
     * 从服务器上查询群
     * @param filter 要查询的群
     * @return SparseArray<Group> 查询失败则返回“error”。如果服务器没有找到，则返回“empty”
     */
    public Object queryStrangeGroupFromServer(String filter){
        XMPPConnection xmppConnection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        GroupsInfoResult res;
        try {
            res = getGroupsInfoFromServer(xmppConnection,filter);
        } catch (XMPPException e) {
            e.printStackTrace();
            Log.i("GroupManager","query group encounter excp,err-info:"+e.getMessage());
            // The server reports an unknown room through the exception message. That text maps to
            // "empty"; every other failure maps to "error".
            if(e.getMessage().contains("the room is not exist")){
                Log.i("GroupManager","query group encounter excp,empty br.");
                return "empty";
            }else {
                return "error";
            }
        }
        if(res == null){
            return "error";
        }
        Akeychat.MucroomBasicGetResponse basicGetResponse = res.getStrangerMucroomsResponse();
        List<Akeychat.MucroomBasicSearchInfo> strangerGroups = basicGetResponse.getMucroomsList();
        // Groups are keyed by the hashCode of the simple name. Two names with the same hashCode
        // keep only the later group.
        SparseArray<Group> sg = new SparseArray<>();
        for (Akeychat.MucroomBasicSearchInfo searchInfo : strangerGroups) {
            Group group = null;
            try {
                // A room that cannot be turned into a Group is skipped instead of failing the
                // whole search.
                group = generateAGroup(searchInfo.getMucroom());
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            //表示该用户是群主
            User u = UserManager.getInstance().generateAStranger(searchInfo.getOwner(),null);
            group.setmOwner(u);
            sg.put(group.getSimpleName().hashCode(),group);
            // Each found group is also kept as a temporary group.
            this.addOneIntoTempGroup(group);
        }
        return sg;
    }

    /**
     * @return 成功则返回“quit_success”失败则返回“quit_failed”，不在群中返回“not_in”
     */
    public String quitFromExistGroup(String simpleName){
        QuitGroupIq iq = new QuitGroupIq(simpleName.split("@")[0]);
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        StanzaCollector collector = connection
                .createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
             connection.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when quit group .");
            return "quit_failed";
        }
        QuitGroupIq privResult;
        IQ packet = null;
        String errText = null;
        try {
            packet = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // An error reply is not a QuitGroupIq, so this cast throws. packet already holds the
            // raw IQ, and its error text is read in the catch.
            privResult = (QuitGroupIq) packet;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException){
                try {
                    errText = ErrorTextParser.parseErrorText(packet.getChildElementXML().toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Server texts saying the room does not exist, or that the user is not in it, map
                // to "not_in". Callers can then treat the group as already left.
                if(errText != null && (errText.contains("is not exists")
                        || errText.contains("not in the room"))){
                    Log.w("GroupManager",errText);
                    return "not_in";
                }
            }
            Log.w("GroupManager", "encounter excp(fail) when parse quit group  result");
            return "quit_failed";
        }
        if (privResult == null) {
            Log.w("GroupManager", "encounter excp (no resp) when send quit group  message");
            return "quit_failed";
        } else if (privResult.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when send quit group ." + privResult.getError().toString());
            return "quit_failed";
        }else if(privResult.isQuitGroupSuccess()){
            long lv = privResult.getmListVersionCode();
            long localListVersion = GroupManager.getInstance().getGroupListVersionCode();
            // A list version that follows on from the local one is stored directly. Otherwise the
            // whole group list is synced to catch up.
            boolean canUpdateV = StringUtils.dontNeedSyncAllGroup(localListVersion,lv,1);
            if(canUpdateV){
                updateGroupsListSyncInfo(lv);
            }else{
                GroupManager.getInstance().syncGroupsListInfo(lv);
            }
            return "quit_success";
        }else{
            Log.w("GroupManager","quit failed for result is not success");
            return "quit_failed";
        }
    }

    /**
     * 退出群
     */
    public boolean quitGroup(String jid){
        // Local cleanup runs only when the group cache is loaded; the method returns true either
        // way.
        if(groupCache != null) {
            deleteStrangersInGroupFromDB(jid);
            ChatEventDispatcher.getInstance().clearAllGroupAtMessagesNotify(jid);

            // The simple name is derived from the jid before removal, so both the RAM and DB
            // deletions use it.
            String simpleName = getSimpleNameByGroupname(jid);
            removeGroupFromRam(simpleName);
            ChatEventDispatcher.getInstance().clearRosterMessageNotify();
            ChatEventDispatcher.getInstance().clearIMMessageNotify(jid);
            delGroupBySimplenameLocal(simpleName);
        }
        return true;
    }

    public void refreshSortLettersAmongGroups() {
        addGroupManagerWork(() -> refreshSortLetters());
    }

    public void removeLocalVoteInfo(long id){
        ConcurrentHashMap map = groupsByName;
        if(map != null){
            map.remove(Long.valueOf(id));
        }
    }

    /**
     * 批量处理请求。接受某个用户或者多个用户加群的请求
     * @param simpleNames 群名
     * @param usernames 申请人用户名
     * @param requestIDs 原始请求id
     */
    public MucRoomReplyIq replyJoinGroupRequest(String[] simpleNames, String[] usernames,String[] requestIDs){
        // Only simpleNames is checked; usernames and requestIDs are passed to MucRoomReplyIq as
        // given.
        if(simpleNames == null || simpleNames.length < 1){
            Log.w("GroupManager","invalid simgple name send reply failed");
            return null;
        }
        MucRoomReplyIq iq = new MucRoomReplyIq(simpleNames,usernames,requestIDs);
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager", "connection is null send reply failed");
            return null;
        }
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            connection.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when  reply");
            return null;
        }
        MucRoomReplyIq privResult;
        Stanza packetXep = null;
        try {
            packetXep = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // An error reply fails this cast, and the catch then reads the XMPP error from
            // packetXep.
            privResult = (MucRoomReplyIq) packetXep;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if(e instanceof ClassCastException) {
                IQ packet = (IQ)packetXep;
                // For internal_server_error, the error generator text is shown as a toast and null
                // is returned. For jid_malformed with MucRoomRequestNotFoundException, a synthetic
                // reply is built whose extraText is the "request not exist" string, so callers
                // show that text.
                if (packet.getError().getCondition() == XMPPError.Condition.internal_server_error) {
                    String errTXT = packet.getError().getErrorGenerator();
                    Log.w("GroupManager", "set akeyid error text:" + errTXT);
                    EventBus.getDefault().post(new ToastEvent(errTXT));
                    return null;
                } else if(packet.getError().getCondition() == XMPPError.Condition.jid_malformed){
                    String errorTXT = packet.getError().getErrorGenerator();
                    if(errorTXT != null && errorTXT.contains("MucRoomRequestNotFoundException")){
                        MucRoomReplyIq tempResult = new MucRoomReplyIq();
                        tempResult.extraText = StringUtils.getStrByResId(StringResourceIds.join_group_request_not_exist);
                        return tempResult;
                    }
                }else{
                    // For other conditions, the descriptive text is read as JSON. Its
                    // "description" is used only when both "description" and "return_code" are
                    // present; parse errors fall through to null.
                    try {
                        String errorText = packet.getError().getDescriptiveText();
                        if(!TextUtils.isEmpty(errorText)){
                            JSONObject errorJson = JSON.parseObject(errorText);
                            if(errorJson.containsKey("description") && errorJson.containsKey("return_code")){
                                String errDesc = errorJson.getString("description");
                                if(!TextUtils.isEmpty(errDesc)){
                                    MucRoomReplyIq tempResult = new MucRoomReplyIq();
                                    tempResult.extraText = errDesc;
                                    return tempResult;
                                }
                            }
                        }
                    }catch (Exception e1){

                    }
                }
            }
            Log.w("GroupManager", "encounter excp(fail) when reply result");
            return null;
        }
        if (privResult == null) {
            Log.w("GroupManager", "response is null when  reply result");
            return null;
        } else if (privResult.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when  reply  :" + privResult.getError().toString());
            // Error replies are returned rather than null, with the error string as extraText.
            // That text never equals "success" in the caller.
            privResult.extraText = privResult.getError().toString();
            return privResult;
        }
        // On a normal reply, extraText holds the server result, which onEventAsync compares
        // against "success".
        privResult.extraText = privResult.getmResult();
        return privResult;
    }

    public void requestAutoJoinMUC(String mucSimpleName) {
        Log.i("GroupManager","check auto join muc:"+mucSimpleName);
        // This only builds a cold Observable. The join is not attempted until something subscribes
        // to autoJoinMucObservable, and a later call replaces it.
        autoJoinMucObservable = Observable.create(e -> joinStrangeGroup(mucSimpleName,e));
    }

    public void saveGroupIntoDB(Group group) {
        Log.i("GroupManager","save group, groupname: "+group.getName());
        ContentValues values = getGroupContentValues(group);
        try {
            // Insert failures are logged and swallowed, so callers get no signal.
            Log.i("GroupManager","save group result:"+insert("groups",values));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送加群请求
     * @param simpleName 简单群名
     * @param reason 申请理由
     * @return 加群请求成功则返回“success”否则返回错误提示
     */
    public String sendJoinGroupRequest(String simpleName,String reason){
        // Names shorter than 4 characters are rejected before any network work.
        if(simpleName == null || simpleName.length() < 4){
            Log.w("GroupManager","invalid simgple name send failed");
            return null;
        }
        MucRoomSubIq iq = new MucRoomSubIq(simpleName,reason);
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager", "connection is null send failed");
            return null;
        }
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            connection.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when  join group ");
            return null;
        }
        MucRoomSubIq privResult;
        IQ packet = null;
        try {
            packet = (IQ) collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            privResult = (MucRoomSubIq) packet;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when join group  result");
            if(e instanceof ClassCastException) {
                try {
                    // For an error reply, the child XML is reduced to its error text, which is
                    // parsed as JSON. Its "description" is returned as the message to show.
                    String errorText = packet.getChildElementXML().toString();
                    errorText = ErrorTextParser.parseErrorText(errorText);
                    Log.w("GroupManager", "send join group text:" + errorText);
                    JSONObject json = JSON.parseObject(errorText);
                    return json.getString("description");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return null;
                }
            }
            return null;
        }
        if (privResult == null) {
            Log.w("GroupManager", "response is null when  join group  result");
            return null;
        } else if (privResult.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when  join group  :" + privResult.getError().toString());
            // The error string itself is returned, so callers must compare against "success"
            // rather than only check for null.
            return privResult.getError().toString();
        }else if(privResult.isSuccess()){
            return "success";
        }else{
            return null;
        }
    }

    /**
     * 设置群的akyid信息
     * @param simpleName 群名
     * @param akId akid
     */
    public MucRoomIQ setGroupAlias(String simpleName,String akId){
        if(simpleName == null || simpleName.length() < 4){
            Log.w("GroupManager","invalid simgple name send akyid failed");
            return null;
        }
        MucRoomIQ iq = new MucRoomIQ(simpleName,akId);
        XMPPConnection connection = ConnectionManager.XmppConnectionManager.getInstance().getConnection();
        if(connection == null){
            Log.w("GroupManager", "connection is null send ak id failed");
            // With no connection, the request object comes back carrying a network error text
            // instead of null.
            iq.resultText = StringUtils.getStrByResId(StringResourceIds.net_err_op_failed);
            return iq;
        }
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(iq.getStanzaId()));
        try {
            connection.sendStanza(iq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("GroupManager", "encounter excp(fail) when  set akeyid");
            iq.resultText = StringUtils.getStrByResId(StringResourceIds.net_err_op_failed);
            return iq;
        }
        MucRoomIQ privResult = null;
        Stanza packet = null;
        try {
            packet = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            // An error reply fails this cast; the catch then inspects the raw packet's XMPP error.
            privResult = (MucRoomIQ) packet;
            collector.cancel();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ClassCastException) {
                IQ errPacket = (IQ) packet;
                if (errPacket == null) {
                    return null;
                }
                XMPPError xmppError =  errPacket.getError();
                if(xmppError == null){
                    return null;
                }
                XMPPError.Condition err = xmppError.getCondition();
                if(err != null){
                    // For internal_server_error, the error generator holds JSON whose
                    // "description" becomes resultText, which the screen shows.
                    if(err == XMPPError.Condition.internal_server_error){
                        String errTXT = xmppError.getErrorGenerator();
                        Log.w("GroupManager", "set akeyid error text:" + errTXT);
                        //错误会被捕捉到act当中。用来显示
                        JSONObject jo = JSON.parseObject(errTXT);
                        iq.resultText = jo.getString("description");
                        return iq;
                    } else if(err == XMPPError.Condition.feature_not_implemented){
                        Log.w("GroupManager", "feature-not-implement");
                        iq.resultText = StringUtils.getStrByResId(StringResourceIds.feature_not_implement);
                        return iq;
                    }
                }
                // Other conditions fall back to the descriptive text. It is used only if it parses
                // as JSON with a "description"; otherwise the method returns null.
                String errorText = xmppError.getDescriptiveText();
                if(!TextUtils.isEmpty(errorText)){
                    try {
                        JSONObject errorJson = JSON.parseObject(errorText);
                        if(errorJson.containsKey("description")){
                            errorText = errorJson.getString("description");
                            iq.resultText = errorText;
                            return iq;
                        }
                    } catch (Exception e1) {

                    }
                }
                return null;
            }
            Log.w("GroupManager", "encounter excp(fail) when set akeyid result");
            return null;
        }
        if (privResult == null) {
            Log.w("GroupManager", "response is null when  set akeyid result");
            return null;
        } else if (privResult.getError() != null) {
            Log.w("GroupManager", "encounter excp (err code) when  set ak id  :" + privResult.getError().toString());
            privResult.resultText = privResult.getError().toString();
        }
        privResult.resultText = privResult.getmResult();
        return privResult;
    }

    public void setTmepList1(ArrayList<Object> list1){
        groupList = list1;
    }

}
