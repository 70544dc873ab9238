package im.sdk.manager;

import ak.application.AKApplication;
import app.db.DataBaseHelper;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AKStrException;
import ak.im.module.IQException;
import ak.im.module.OrgDepBean;
import ak.im.module.OrgNode;
import ak.im.module.OrganizationBean;
import ak.im.module.User;
import ak.im.ui.activity.NewUserInfoActivity;
import ak.im.uitls.AKCCheckPoint;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.ChangeBlockUserIQ;
import app.smack.ErrorTextParser;
import app.smack.MFAAuthChallengeIQ;
import app.smack.MFAClearIQ;
import app.smack.MFAVerifyIQ;
import app.smack.UserPropertiesSetIQ;
import app.smack.UserPublicInfoIq;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.view.akcencrypt.api.AKCEncryptWrapper;

import crypto.HmacUtils;
import app.event.StickChannelEvent;
import io.reactivex.ObservableEmitter;
import app.config.GsonHolder;
import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;

public class UserManager {

    private static final int PAGE_SZIE = 4000;
    private static final int THREAD_POOL_SIZE = 6;
    private static final String TAG = "UserManager";
    private static final String EVENT_LABEL_STK_USR = "stick-user-event";
    ArrayList contactList;
    ArrayList hashNodes;
    ArrayList groupList;
    private static DataBaseHelper database = null;
    private Map userMap;
    private ConcurrentMap orgNodes;
    private ArrayList pendingList;
    private User myUser = null;
    private SparseArray sparseUsers = null;

    /**
     * 读取一行陌生人资料
     *
     * @param cursor 游标
     * @return 陌生人
     */
    private User readStranger(Cursor cursor) {
        User user = getOneStrangerByName(cursor.getString(cursor.getColumnIndex("stg_name")), true);
        user.loadNicknameAndNamePY(cursor.getString(cursor.getColumnIndex("stg_nick_name")),
                cursor.getString(cursor.getColumnIndex("stg_name_py")),
                cursor.getString(cursor.getColumnIndex("stg_sort_letter")),
                cursor.getString(cursor.getColumnIndex("stg_name_code")),
                cursor.getString(cursor.getColumnIndex("stg_name_initial")), null);
        user.setGender(cursor.getString(cursor.getColumnIndex("stg_gender")));
        user.setRemark(cursor.getString(cursor.getColumnIndex("stg_remark")));
        user.setRegion(cursor.getString(cursor.getColumnIndex("stg_location")));
        user.setHeadImgThumb(cursor.getString(cursor.getColumnIndex("stg_thumb_url")));
        user.setHeadImgOrignal(cursor.getString(cursor.getColumnIndex("stg_org_avt_url")));
        user.setAkeyId(cursor.getString(cursor.getColumnIndex("stg_akey_id")));
        user.setmDepartment(cursor.getLong(cursor.getColumnIndex("stg_department")));
        user.setGroup(cursor.getString(cursor.getColumnIndex("stg_group")), true);
        user.setmSortNumber(cursor.getFloat(cursor.getColumnIndex("stg_sort_number")));
        user.setDuty(cursor.getString(cursor.getColumnIndex("stg_duty")));
        user.setUser_role_id(cursor.getString(cursor.getColumnIndex("role_id")));
        user.setUserStatus(cursor.getString(cursor.getColumnIndex("stg_status")));
        // A key blob that fails to parse leaves the key bundle unset, and the row is still
        // returned.
        byte[] keys = cursor.getBlob(cursor.getColumnIndex("stg_pub_key"));
        if (keys != null) {
            try {
                user.setmPubKeyBundle(Akeychat.E2EKeysPublicBundle.parseFrom(keys));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }
        String newGroup = cursor.getString(cursor.getColumnIndex("stg_new_group")); //新版单位信息
        // An empty value or "[]" leaves the user's new group untouched.
        if (!TextUtils.isEmpty(newGroup) && !"[]".equals(newGroup)) {
            Gson gson = GsonHolder.akGson();
            List<OrgDepBean> orgs = gson.fromJson(newGroup,
                    new TypeToken<List<OrgDepBean>>() {
                    }.getType());
            user.setNewGroup(orgs);
        }
        return user;
    }

    private void stickUser(final String name, final long time) {
        setUserStick(name, time);
    }

    private Akeychat.ChangeBlockUserResponse changeBlockUser(
            ArrayList<String> blockUsers, boolean isBlock) {

        HashMap<String, String> map = new HashMap<>();

        try {
            ChangeBlockUserIQ changeBlockUserIQ = new ChangeBlockUserIQ(blockUsers, isBlock);

            XmppConnectionManager xmppConnectionManager = XmppConnectionManager.Companion.getInstance();
            Stanza resultIQ = xmppConnectionManager.sendIQDirectly(changeBlockUserIQ);

            // A response is returned only when the reply has the expected type and a non-null
            // body, even if its return code is non-zero. Every other outcome logs code 3025 and
            // returns null. Exceptions are logged and then rethrown.
            if (resultIQ instanceof ChangeBlockUserIQ){
                ChangeBlockUserIQ changeBlockUserIQResult = (ChangeBlockUserIQ) resultIQ;

                Akeychat.ChangeBlockUserResponse changeBlockUserResponse = changeBlockUserIQResult.getMResponse();
                if (changeBlockUserResponse != null){
                    if (changeBlockUserResponse.getResult().getReturnCode() != 0){
                        map.put("t", "3025");
                        map.put("msg", "isBlock:" + isBlock + ",response:" + JSON.toJSONString(changeBlockUserResponse));
                        AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
                    }else {
                        // Logged action code: "91" for block, "92" for unblock.
                        map.put("t", isBlock == true ? "91" : "92");
                        map.put("tex", JSON.toJSONString(blockUsers));
                        AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APP_ACTION.getValue());
                    }
                    return changeBlockUserResponse;
                }

            }else{
                Log.w(TAG, "illegal pack");
            }

            map.put("t", "3025");
            map.put("msg", "isBlock:" + isBlock + ",Stanza:" + JSON.toJSONString(resultIQ));
            AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
            return null;
        } catch (Exception e) {
            map.put("t", "3025");
            map.put("msg", "isBlock:" + isBlock + ",error:" + e.getMessage());
            AKCCheckPoint.aliyunLog(map, AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_APPERROR.getValue());
            throw e;
        }

    }

    private void stickUserObservable(final String name, final long time,
                                     ObservableEmitter latch) {
        int i = setUserStick(name, time);
        // Emits setUserStick's result, which is -1 for a non-contact, then completes.
        latch.onNext(i);
        latch.onComplete();
    }

    private void onOrgNodeUpdated(String depId) {
    }

    @SneakyThrows
    private static Akeychat.UserPublicSetResponse parseUserPublicSetResponse(Stanza responsePkg) {
        // Any reply other than UserPublicInfoIq is treated as an error. Its "description" field
        // becomes the exception message. The cast assumes the reply is an IQ.
        if (!(responsePkg instanceof UserPublicInfoIq)) {
            JSONObject excuse = JSON.parseObject(ErrorTextParser.parseErrorText(((IQ) responsePkg).getChildElementXML().toString()));
            throw new AKStrException(excuse.getString("description"));
        }
        UserPublicInfoIq iq = (UserPublicInfoIq) responsePkg;
        return iq.getUserPublicSetResponse();
    }

    private void addUserToOrgTree(User user) {
        if (orgNodes == null) {
            orgNodes = new ConcurrentHashMap();
        }

        if (user == null) {
            Log.w(TAG, "user is null");
            return;
        }

        // The logged-in user is never placed in the organisation tree.
        if (AppConfigManager.getInstance().getUsername().equals(
                user.getName())) {
            return;
        }

        String depId = Long.toString(user.getmDepartment());

        OrganizationBean org = EnterpriseManager.getInstance()
                .getOrganizationById(depId);

        // Nodes are keyed by user name. Repeated calls update the same node's parent and user
        // instead of adding duplicates.
        OrgNode node = (OrgNode) orgNodes.get(user.getName());
        if (node == null) {
            node = new OrgNode(user.getName());
            orgNodes.put(user.getName(), node);
        }

        // Department "0" means no department, so the node hangs under root and no update callback
        // fires.
        if ("0".equals(depId)) {
            //没有部门的，默认认为是根节点
            node.mParentId = "0";
            node.setmUser(user);
            return;
        }


        if (org != null) {
            node.mParentId = org.mId;
        } else {
            node.mParentId = "0";
        }
        node.setmUser(user);
        onOrgNodeUpdated(depId);

    }

    /**
     * 更新我自己的公有信息
     * 如果返回的response不为空与，本地又去更新version code
     */
    private void updateMyPublicInfo(ArrayList mapList) {

        // The version code is written to both the user and the sync record only when the server
        // returns a response.
        Akeychat.UserPublicSetResponse response = updateUserPublicInfo(myUser, mapList, null, false);
        if (response != null) {
            long newVersionCode = response.getVersioncode();
            myUser.setVersionCode(newVersionCode);
            SyncManager.getSingleton().updateSyncInfo("my_public_info", newVersionCode);
            setUserMe(myUser);
        }
    }

    /**
     * Deletes rows by field
     *
     * @param column field
     * @param where  where
     * @return ret
     */
    private int deleteUserByField(String column, String where, String name) {
        // With no helper this returns 0, the same value as matching no rows.
        if (getDbHelper() != null) {
            int ret = getDbHelper().deleteByField(column, where, name);
            return ret;
        }
        Log.w(TAG, "delete by field is failed for null db helper");
        return 0;

    }

    /**
     * 返回值是token字符串则认证成功；如果返回的是ServerReturnCode对象则认证失败。
     *
     * @param auth_scene 认证场景，具体值参照Akeychat.MFAScene枚举类
     */
    @SneakyThrows
    private static Object authenticateMfa(Akeychat.MFAScene auth_scene, String absPasscode, String strPasscodePrefix) {

        MFAAuthChallengeIQ mfaAuthChallengeIQ = new MFAAuthChallengeIQ(auth_scene);

        XmppConnectionManager xmppConnectionManager = XmppConnectionManager.Companion.getInstance();
        Stanza temStanza = xmppConnectionManager.sendIQDirectly(mfaAuthChallengeIQ);

        if (temStanza instanceof MFAAuthChallengeIQ) {
            Akeychat.PasscodeAuthChallengeResponse response = ((MFAAuthChallengeIQ) temStanza).getMResponse();
            //此处判断返回码是否为0
            if (response.getResult().getReturnCode() == 0) {

                //3、对挑战码response.result.challenge用基口令派生的密钥进行HMAC256运算,生成response_hash
                //用基口令派生的密钥基口令+response.result.salt使用response.result.kdf_params中的参数, Argon2id算法进行PWDHASH,生成key_from_passcode
                String token = response.getToken();
                JSONObject kdf_params = JSON.parseObject(response.getKdfParams());
                ByteString salt = response.getSalt();
                ByteString challenge = response.getChallenge();
                // The KDF cost values come from the kdf_params JSON in the challenge reply. The
                // output length is fixed at 32 bytes.
                byte[] key_from_passcode = AKCEncryptWrapper.getInstance().NativePWDHASH(absPasscode.getBytes(), salt.toByteArray(),
                        kdf_params.getLong("opslimit"), kdf_params.getLong("memlimit"), kdf_params.getLong("parallelism"),
                        kdf_params.getLong("version"), 32);

                //对挑战码response.result.challenge用基口令派生的密钥进行HMAC256运算,生成response_hash
                String response_hash = HmacUtils.calculateHmac(challenge.toByteArray(), key_from_passcode);

                //创建已发送验证的包
                MFAVerifyIQ mfaVerifyIQ = new MFAVerifyIQ(token, response_hash);

                Stanza resultIq = xmppConnectionManager.sendIQDirectly(mfaVerifyIQ);
                if (resultIq instanceof MFAVerifyIQ) {
                    MFAVerifyIQ mfaVerifyIQResult = (MFAVerifyIQ) resultIq;

                    //此处判断返回码是否为0
                    if (mfaVerifyIQResult.getMResponse().getResult().getReturnCode() == 0) {

                        //使用token(passcode_token)
                        String returnToken = mfaVerifyIQResult.getMResponse().getToken();

                        //场景编号为2时，再发送清除请求
                        if (auth_scene.getNumber() == 2) {
                            MFAClearIQ mfaClearIQ = new MFAClearIQ(returnToken);
                            Stanza mfaClearIQResult = xmppConnectionManager.sendIQDirectly(mfaClearIQ);
                            if (mfaClearIQResult instanceof MFAClearIQ) {
                                MFAClearIQ mfaClearIQ1 = (MFAClearIQ) mfaClearIQResult;
                                //此处判断返回码是否为0
                                if (mfaClearIQ1.getResult().getReturnCode() == 0) {
                                    return returnToken;
                                } else {
                                    return mfaClearIQ1.getMResponse().getResult();
                                }
                            } else {
                                Log.w(TAG, "illegal pack");
                                throw new IQException(IQException.SERVER_INTERNAL_ERR);
                            }
                        } else {
                            return returnToken;
                        }
                    } else {
                        return mfaVerifyIQResult.getMResponse().getResult();
                    }
                } else {
                    Log.w(TAG, "illegal pack");
                    throw new IQException(IQException.SERVER_INTERNAL_ERR);
                }
            } else {
                //表示有错误发生，错误内容参照result返回的信息
                return response.getResult();
            }
        } else {
            Log.w(TAG, "illegal pack");
            throw new IQException(IQException.SERVER_INTERNAL_ERR);
        }
    }

    private void deleteUsersByField(String table, String whereColumn, ArrayList names) {
        if (getDbHelper() == null) {
            Log.w(TAG, "delete by field is failed for null db helper");
            return;
        }
        getDbHelper().deleteByField(table, whereColumn, names);
    }

    /**
     * 获取客服专员
     */
    private User getCustomerServiceUser() {
        if (getDbHelper() == null) {
            Log.w(TAG, "db helper is null");
            return null;
        }
        Object user = queryUserObject((cursor, index) -> buildAKeyAssistantUser(cursor, index), "select * from akey_assistant where akey_assistant_name=?", new String[]{"customerservice"});
        return (User) user;

    }

    private List getAllFriends() {
        String sql;
        sql = "SELECT * FROM contacts";
        List<User> shadow = queryUserList((cursor, index) -> cursorToUser(cursor, index), sql);

        return shadow;

    }

    /**
     * Returns null, not an empty list, when no helper is available.
     */
    private List queryUserList(DataBaseHelper.RowMapper rowMapper, String sql) {
        if (getDbHelper() == null) {
            Log.w(TAG, "query For List is failed for null db helper");
            return null;
        }
        return getDbHelper().queryForList(rowMapper, sql, null);
    }

    /**
     * 并行加载所有的好友到内存中
     */
    private ExecutorService loadContactsInPages(List friendCache) {
        int maxSize = getDbHelper().getCount("contacts", null);
        ExecutorService pool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        // Ceiling division, so a partial last page still gets a task. For example, 9001 rows give
        // (9001 + 3999) / 4000 = 3 pages, and 0 rows give 0 pages with nothing submitted. The pool
        // is returned without shutdown, so the caller must wait on it and shut it down.
        int page = (maxSize + PAGE_SZIE - 1) / PAGE_SZIE;
        Log.i(TAG, "getAllFriendsFromDBNew maxContactSize is " + maxSize + "," +
                "page" + ":" + page);
        for (int i = 0; i < page; i++) {
            int finalI = i;
            // The lambda can only capture an effectively final variable, so the loop index is
            // copied first. Each task loads one page of PAGE_SZIE rows into the shared
            // friendCache.
            pool.submit(() -> loadContactsPage(finalI, PAGE_SZIE, friendCache));
        }
        return pool;
    }

    private Object queryUserObject(DataBaseHelper.RowMapper rowMapper, String sql, String[] args) {
        if (getDbHelper() == null) {
            Log.w(TAG, "query for obj failed for null db helper,sql:" + sql + ",args:" + args);
            return null;
        }
        return getDbHelper().queryForObject(rowMapper, sql, args);
    }


    /**
     * 查询所有的陌生人
     */
    private List queryAllStrangers() {
        long now = System.currentTimeMillis();
        Log.i(TAG, "start query all strangers:" + Thread.currentThread().getName());
        List<User> users = queryUserList((cursor, index) -> cursorToFullUser(cursor, index), "select * from strangers");
        // A missing helper gives null from queryUserList. It is mapped to an empty list here so
        // callers always get a list.
        if (users == null) return new ArrayList();
        Log.i(TAG, "query all strangers over,consume time:" + (System.currentTimeMillis() - now) + ",count:" + users.size());
        return users;
    }


    private void removeOrgNode(String id) {
        if (orgNodes == null) {
            return;
        }

        // After removing the node, its parent is removed too if no children remain, and this
        // repeats up the tree. It stops at the first id not in the map or a parent that still has
        // children.
        OrgNode node = (OrgNode) orgNodes.get(id);
        orgNodes.remove(id);

        if (node != null) {
            List<OrgNode> child = getChildNodes(node.mParentId);

            if (child == null || child.size() == 0) {
                removeOrgNode(node.mParentId);
            }
        }

    }

    /**
     * Never returns null. A null parent id or a missing map gives an empty list. Each call scans
     * every node.
     */
    private List getChildNodes(String parentId) {
        List<OrgNode> childList = new ArrayList<OrgNode>();
        if (parentId == null) {
            return childList;
        }

        if (orgNodes == null) {
            return childList;
        }

        Iterator iter = orgNodes.keySet().iterator();

        while (iter.hasNext()) {
            Object key = iter.next();
            OrgNode node = (OrgNode) orgNodes.get(key);

            if (parentId.equals(node.mParentId)) {
                childList.add(node);
            }
        }

        return childList;

    }


    /**
     * 设置自己的个人属性
     */
    private String setMyPrivateInfo(JSONObject object) {
        //返回字符串有可能为null
        Stanza propertiesIq;
        Stanza response = null;
        String excuse;
        IQ iq;
        UserPropertiesSetIQ iqback = null;
        StanzaCollector collector = null;
        propertiesIq = new UserPropertiesSetIQ(object);
        XmppConnectionManager manager = XmppConnectionManager.Companion.getInstance();
        XMPPConnection conn = manager.getConnection();
        if (conn == null) {
            Log.w(TAG, "connection is null set properties failed");
            return ResourceUtils.getStrByResId(StringResourceIds.net_err_op_failed);
        }
        // The collector is created before the stanza is sent, so a fast reply can't arrive before
        // anything is listening for its id.
        collector = conn.createStanzaCollector(new StanzaIdFilter(propertiesIq.getStanzaId()));
        try {
            conn.sendStanza(propertiesIq);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when set properties ");
            return ResourceUtils.getStrByResId(StringResourceIds.net_err_op_failed);
        }
        //检查发送属性set请求返回是否正常
        try {
            response = collector.nextResult(SmackConfiguration
                    .getDefaultReplyTimeout());
            // An error reply is not a UserPropertiesSetIQ, so this cast throws ClassCastException.
            // The catch block then reads the error condition from the raw IQ.
            iqback = (UserPropertiesSetIQ) response;
            collector.cancel();
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.w(TAG, "encounter excp(fail) when set my properties result");
            if (e1 instanceof ClassCastException) {
                iq = (IQ) response;
                if (iq.getError().getCondition() == XMPPError.Condition.internal_server_error) {
                    excuse = iq.getError().getConditionText();
                    Log.w(TAG, "query my pro text:" + excuse);
                    return excuse;
                } else if (iq.getError().getCondition() == XMPPError.Condition.feature_not_implemented) {
                    Log.w(TAG, "query my pro text:" + iq.getError().getConditionText());
                    return "success";
                } else if (iq.getError().getCondition() == XMPPError.Condition.jid_malformed) {
                    return ResourceUtils.getStrByResId(StringResourceIds.server_error_try_later);
                }
            }
            return null;
        }
        if (iqback == null) {
            Log.w(TAG, "response is null when  set my properties result");
            return null;
        }

        if (iqback.getError() != null) {
            excuse = iqback.getError().toString();
            Log.w(TAG, "encounter excp (err code) when  set my properties:" + excuse);
            return excuse;
        }
        if (iqback.isSuccess()) {
            // The private-info version is recorded only when the server reports success.
            SyncManager.getSingleton().updateSyncInfo("my_private_info", iqback.getVersionCode());
            return "success";
        } else {
            excuse = ResourceUtils.getStrByResId(StringResourceIds.unkown_error);
            return excuse;
        }
    }


    /**
     * The helper is static and shared by every instance. It is fetched again whenever it is still
     * null.
     */
    private DataBaseHelper getDbHelper() {
        if (database == null) {
            Log.w(TAG, "dbhelper is null get again");
            database = DataBaseHelper.getDataBaseHelper();
        }
        return database;
    }

    private void classifyNode(OrgNode node) {
        // A non-zero sort number takes priority over the "#" sort letter when choosing the list.
        if (node.getmUser().getmSortNumber() != 0) {
            contactList.add(node);
        } else if ((node.getmUser().getSortLetters()).equals("#")) {
            hashNodes.add(node);
        } else {
            groupList.add(node);
        }
    }

    /**
     * A null time shows the plain offline text. Same-day times are shown as minutes or hours ago,
     * or as "today HH:mm" on the user info screen. Yesterday shows "yesterday HH:mm". Older times
     * show a date, with time added only on the user info screen.
     */
    private String formatLastSeen(Long offlineTime) {
        if (offlineTime == null) {
            return StringUtils.getString(AppContextHolder.getResource(), StringResourceIds.offline);
        }
        String res;
        Activity top = AKApplication.getTopActivity();
        Context context = top;
        // The top activity decides the format, so the same timestamp can read differently on
        // different screens.
        boolean isNewUserInfo = top instanceof NewUserInfoActivity;
        long currentTime = TimeUtils.getRightTime();
        boolean isToday = TimeUtils.isTheSameDay(currentTime, offlineTime);
        if (isToday) {
            //同一天区别显示
            long mis = Math.abs(currentTime - offlineTime) / (1000 * 60);
            if (isNewUserInfo) {
                //上次在线：今天 hh:mm
                res = StringUtils.getString(context, StringResourceIds.lng_userlastseen_offline_timeformat_today_time, TimeUtils.getDate(offlineTime, "HH:mm"));
            } else {
                /*
                多少分钟前
                lng_userlastseen_offline_timeformat_today_minute
                多少小时前
                lng_userlastseen_offline_timeformat_today_hours
                 */
                if (mis <= 1) {
                    res = StringUtils.getString(AppContextHolder.getResource(), StringResourceIds.lng_userlastseen_offline_timeformat_today_minute,
                            1);
                } else if (mis < 60) {
                    res = StringUtils.getString(AppContextHolder.getResource(), StringResourceIds.lng_userlastseen_offline_timeformat_today_minute, mis);

                } else {
                    long hours = mis / 60;
                    if (hours <= 1) {
                        //lng_userlastseen_offline_timeformat_today_hour
                        res = StringUtils.getString(AppContextHolder.getResource(),
                                StringResourceIds.lng_userlastseen_offline_timeformat_today_hour,
                                1);
                    } else {
                        res = StringUtils.getString(AppContextHolder.getResource(),
                                StringResourceIds.lng_userlastseen_offline_timeformat_today_hours,
                                hours);
                    }
                }
            }

        } else if (TimeUtils.isYesterday(offlineTime)) {
            /*
            昨天 09:00
            lng_userlastseen_offline_timeformat_yesterday_time
             */
            res = StringUtils.getString(context, StringResourceIds.lng_userlastseen_offline_timeformat_yesterday_time,
                    TimeUtils.getDate(offlineTime, "HH:mm"));
        } else {
            if (isNewUserInfo) {
                /*
                3月06日 09:00
                lng_userlastseen_offline_timeformat_date_time
                 */
                res = StringUtils.getString(context, StringResourceIds.lng_userlastseen_offline_timeformat_date_time,
                        TimeUtils.getDayForUserOnline(offlineTime),
                        TimeUtils.getDate(offlineTime, "HH:mm"));

            } else {

                /*
                3月06日
                lng_userlastseen_offline_timeformat_date
                 */
                res = StringUtils.getString(context, StringResourceIds.lng_userlastseen_offline_timeformat_date,
                        TimeUtils.getDayForUserOnline(offlineTime));
            }
        }
        return res;
    }

    /**
     * 设置用户置顶，有副作用
     *
     * @param name user name
     * @param time time
     * @return 如果名字对应用户不存在，则返回-1
     */
    private int setUserStick(String name, long time) {
        //update cache
        User user = getContacterByUserName(name);
        // Returns -1 when the name is not a contact. Nothing is changed in that case.
        if (user == null) {
            Log.w(TAG, "the user is not friend:" + name);
            return -1;
        }
        // The cache and the stick event are updated before the database write. The returned count
        // reflects only the database step.
        user.setStick(time);
        EventBusHelper.sendEvent(new StickChannelEvent(EVENT_LABEL_STK_USR));
        //update db
        int ret = updateStick(name, time);

        Log.i(TAG, "check update user stick time ret:" + ret + ",time:" + time + ",name:" + name);
        return ret;
    }

    /**
     * Column names are given in a fixed order, and a new array is built on every call.
     */
    private String[] getContactColumns() {
        final String[] COLUMNS_FRIEND = new String[]{"contact_name",
                "contact_nickname", "contact_remark", "contact_gender",
                "contact_location", "contact_namepy",
                "contact_namefirstchar", "contact_sortletters",
                "contact_namecode", "contact_publickey",
                "contact_bindingid", "passcode_switch",
                "app_ver", "ver_code", "alias",
                "original_avatar_url", "platform",
                "thumbnail_url", "show_phone_switch",
                "akey_id", "push_status",
                "screen_shot_punish",
                "member_level", "expired_time",
                "department", "contact_group", "duty", "label", "contact_sort_number",
                "pub_key", "phone", "mimo_wechat", "mimo_email",
                "mimo_thuraya", "mimo_bd", "mimo_whatsapp", "new_group", "role_id", "user_status", "custom_use_local_nickname"
                , "contact_last_seen"
        };

        return COLUMNS_FRIEND;
    }

    private int updateUserRows(String table, ContentValues contentValues, String whereClause, String[] args) {
        // This checks the static field directly, so unlike getDbHelper it doesn't reload the
        // helper. It returns -1 when the helper is missing.
        if (database != null) {
            return getDbHelper().update(table,
                    contentValues,
                    whereClause, args);
        } else {
            Log.w(TAG, "db helper is null,update failed");
        }
        return -1;
    }


    /**
     * Created once with initial capacity 50. Later calls return the same instance without querying
     * again.
     */
    private SparseArray getStrangerCache() {
        if (sparseUsers == null) {
            sparseUsers = new SparseArray(50);
            queryAllStrangers();
        }
        return sparseUsers;
    }

}
