/*
 * Synchronizes the client's local copy of account, contact, group, server, folder and
 * configuration data with the chat server over XMPP, category by category, using version codes.
 * Each category's last applied version lives in the sync_info table; getSyncInfoVersionCode reads
 * those rows into a SparseArray keyed by a numeric category id, and getSyncInfoResponse sends that
 * array in one AllInfoSyncIq and blocks until the reply arrives. syncData then walks the sections
 * of the reply in a fixed order and applies a section, mostly through other managers, when the
 * server's version is higher than the local one. The handlers record the new version through
 * updateSyncInfo, which refuses to move a stored version backward. Smaller entry points re-sync a
 * single category, apply pushed server-list changes, split large friend lists over a thread pool,
 * and query storage capacity.
 */
package im.sdk.manager;

import ak.application.AKApplication;
import app.db.DataBaseHelper;
import ak.im.module.ChatHisBean;
import ak.im.module.Emoticon;
import ak.im.module.Group;
import ak.im.module.TalbeVoData;
import ak.im.module.QueryModel;
import ak.im.module.Role;
import ak.im.module.SystemFraudTipData;
import ak.im.module.TranslateConfigData;
import ak.im.module.User;
import ak.im.module.UserFolderItem;
import app.im.AppConstants;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.StringUtils;
import app.smack.ErrorTextParser;
import app.smack.AllInfoSyncIq;
import app.smack.SeaweedCapacityIq;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.ProtocolStringList;

import codec.StringHelper;

import app.event.StringSetHolder;
import app.event.BiometricAuthEvent;
import app.event.GroupStorageEvent;
import app.event.ErrorBase;
import app.event.UserHolder;
import app.event.PasscodeSwitchChangedEvent;
import app.event.AutoCancelChangedEvent;
import app.event.BoolHolder;
import app.event.UserFoldersSyncedEvent;
import app.event.TalbeVoChangedEvent;
import app.event.WithSetHolder;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.StanzaCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

import app.config.AppConfig;

/**
 * Enum with one constant, so the JVM creates exactly one instance; getSingleton returns it. All
 * state below belongs to that one instance and is shared by every caller.
 */
public enum SyncManager {
    Singleton;

    private String logTag = "SyncManager";

    public static SyncManager getSingleton(){
        return Singleton;
    }

    /**
     * Cached database helper, filled on first use by getDbHelper; every table access in this class
     * goes through that getter rather than this field.
     */
    private DataBaseHelper dbHelper;
    private DataBaseHelper getDbHelper(){
        // A null field is the normal state before the first database access; it is then fetched
        // once and reused on later calls.
        if(dbHelper == null){
            Log.w(logTag,"dbhelper is null get again");
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    /**
     * Returns the stored version of each requested sync type, keyed by the numeric ids the sync
     * request uses, or null for a null or empty list. Requested types with no row get 0, and
     * upgrades from older schemas or app versions reset chosen keys to 0. Example: asking for
     * friends_list and groups_list when only friends_list has a row holding 12 gives {4: 12, 5:
     * 0}.
     */
    public  SparseArray<Long> getSyncInfoVersionCode(ArrayList<String> types){
        SparseArray<Long> versionCode = new SparseArray<>();
        StringBuilder builder = new StringBuilder();
        if(types==null||types.size()==0){
            Log.w(logTag,"type is empty ");
            return null;
        }
        int size = types.size();
        // Builds one OR clause per requested type; for three types the text is SELECT * FROM
        // sync_info WHERE sync_type=? or sync_type=? or sync_type=?, with the type names bound as
        // arguments in list order.
        builder.append("SELECT * FROM ");
        builder.append("sync_info");
        builder.append(" WHERE ");
        for(int i=0; i< size; i++) {
            builder.append("sync_type");
            builder.append("=?");
            // The separator is appended only between terms, so the last placeholder is not
            // followed by a dangling or.
            if(i< size -1){
                builder.append(" or ");
            }
        }

        Log.i(logTag,"sync all-sql:" + builder.toString());

        String[] args = types.toArray(new String[0]);
        // Each row becomes a QueryModel whose key is the sync_type string and whose value is the
        // stored version as a Long.
        List<QueryModel> queryModels = getDbHelper().queryForList((cursor, index) -> readSyncQueryModel(cursor,index),builder.toString(),args);
        if(queryModels!=null && queryModels.size()>0){
            // Maps each stored type name to its numeric request id; a row whose type matches none
            // of these names adds nothing to the result.
            for (QueryModel m :queryModels){
                if(m!=null){
                    String type = (String) m.getKey();
                    if("my_public_info".equals(type)){
                        versionCode.put(1,(Long) m.getValue());
                    }else if("my_private_info".equals(type)){
                        versionCode.put(2,(Long) m.getValue());
                    }else if("akey_assistant".equals(type)){
                        versionCode.put(3,(Long) m.getValue());
                    }else if("friends_list".equals(type)){
                        versionCode.put(4,(Long) m.getValue());
                    }else if("groups_list".equals(type)){
                        versionCode.put(5,(Long) m.getValue());
                    }else if("license_info".equals(type)){
                        versionCode.put(6,(Long) m.getValue());
                    }else if("channel_info".equals(type)){
                        versionCode.put(7,(Long) m.getValue());
                    }else if("global_conf".equals(type)){
                        versionCode.put(8,(Long) m.getValue());
                    }else if("global_roles".equals(type)){
                        versionCode.put(11,(Long) m.getValue());
                    }else if("global_emoticon".equals(type)){
                        versionCode.put(12,(Long) m.getValue());
                    }else if("server_list".equals(type)){
                        versionCode.put(9,(Long) m.getValue());
                    }else if("anti_fraud".equals(type)){
                        versionCode.put(14,(Long) m.getValue());
                    }else if("session_translate".equals(type)){
                        versionCode.put(15,(Long) m.getValue());
                    }else if("sync_block".equals(type)){
                        versionCode.put(16,(Long) m.getValue());
                    }else if("sync_user_folder".equals(type)){
                        versionCode.put(17,(Long) m.getValue());
                    }
                }
            }
        }

        int size2 = types.size();
        // Second pass over the request list: a known type with no stored row gets 0. syncData
        // unboxes get(n) straight into a long, so every key it reads must be present or the
        // unboxing would fail.
        for(int i = 0; i < size2; i++) {
            String type = types.get(i);
            if("my_public_info".equals(type)){
                if(versionCode.get(1) ==null){
                    versionCode.put(1,(long)0);
                }
            }else if("my_private_info".equals(type)){
                if(versionCode.get(2) ==null){
                    versionCode.put(2,(long)0);
                }
            }else if("akey_assistant".equals(type)){
                if(versionCode.get(3) ==null){
                    versionCode.put(3,(long)0);
                }
            }else if("friends_list".equals(type)){
                if(versionCode.get(4) ==null){
                    versionCode.put(4,(long)0);
                }
            }else if("groups_list".equals(type)){
                if(versionCode.get(5) ==null){
                    versionCode.put(5,(long)0);
                }
            }else if("license_info".equals(type)){
                if(versionCode.get(6) ==null){
                    versionCode.put(6,(long)0);
                }
            }else if("channel_info".equals(type)){
                if(versionCode.get(7) ==null){
                    versionCode.put(7,(long)0);
                }
            }else if("global_conf".equals(type)){
                if(versionCode.get(8) ==null){
                    versionCode.put(8,(long)0);
                }
            }else if("global_roles".equals(type)){
                if(versionCode.get(11) ==null){
                    versionCode.put(11,(long)0);
                }
            }else if("global_emoticon".equals(type)){
                if(versionCode.get(12) ==null){
                    versionCode.put(12,(long)0);
                }
            }else if("server_list".equals(type)){
                if(versionCode.get(9) ==null){
                    versionCode.put(9,(long)0);
                }
            }else if("anti_fraud".equals(type)){
                if(versionCode.get(14) ==null){
                    versionCode.put(14,(long)0);
                }
            }else if("session_translate".equals(type)){
                if(versionCode.get(15) ==null){
                    versionCode.put(15,(long)0);
                }
            }else if("sync_block".equals(type)){
                if(versionCode.get(16) ==null){
                    versionCode.put(16,(long)0);
                }
            }else if("sync_user_folder".equals(type)){
                if(versionCode.get(17) ==null){
                    versionCode.put(17,(long)0);
                }
            }
        }

        // A positive value from getOlderVersion selects resets by threshold. Worked case: 70
        // resets keys 1 and 4 (below 78 and 80), 8 (below 71, 72 and 89), 5 (below 81) and 11
        // (below 82), but not 2, since 70 is not below 68. These puts write the key whether or not
        // its type was requested.
        int oldDBVersion = getDbHelper().getOlderVersion();
        Log.i(logTag,"check old db ver:"+oldDBVersion);
        // With the local version at 0, the later local-less-than-server checks treat the server's
        // section as newer whenever its version is above zero.
        if(oldDBVersion > 0 && oldDBVersion < 58){
            versionCode.put(1,(long)0);
            versionCode.put(4,(long)0);
        }

        if(oldDBVersion > 0 && oldDBVersion < 71){
            versionCode.put(8,(long)0);
        }

        if(oldDBVersion > 0 && oldDBVersion < 68){
            versionCode.put(2,(long)0);
        }

        if(oldDBVersion > 0 && oldDBVersion < 72){
            versionCode.put(8,(long)0);
        }

        if(oldDBVersion > 0 && oldDBVersion < 78){
            versionCode.put(1,(long)0);
            versionCode.put(4,(long)0);
        }

        if(oldDBVersion > 0 && oldDBVersion < 80){
            versionCode.put(1,(long)0);
            versionCode.put(4,(long)0);
        }

        if(oldDBVersion > 0 && oldDBVersion < 81){
            versionCode.put(5,(long)0);
        }

        if(oldDBVersion > 0 && oldDBVersion < 82){
            versionCode.put(11,(long)0);
        }

        if(oldDBVersion > 0 && oldDBVersion < 89){
            versionCode.put(8,(long)0);
        }

        ///check new version
        int versionCodeApp = AKApplication.getAppVersionCode();
        // When the app version code stored in MMKV is lower than the running app's, keys 8, 2 and
        // 17 go back to 0. This method only reads the stored value and does not write it back.
        int versionCodeAppInMMKV = AppConfigManager.getInstance().getMMKV().getInt(AppConstants.appVersionCodeKey,0);
        if(versionCodeAppInMMKV < versionCodeApp){
            versionCode.put(8,(long)0);
            versionCode.put(2,(long)0);
            versionCode.put(17,(long)0);
        }

        return versionCode;
    }

    /**
     * Upserts the version for one sync type. The update's WHERE clause adds sync_ver_code <
     * syncCode, so a stored version only grows: with 10 stored, a call with 8 changes nothing and
     * a call with 12 stores 12. A missing row is inserted with the given code as is.
     */
    public  void updateSyncInfo(String syncType,long syncCode){
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync_ver_code",syncCode);
        if(getDbHelper().isExistsByField("sync_info","sync_type", syncType)){
            getDbHelper().update("sync_info",
                    contentValues,"sync_type"+"=? and "+
                            "sync_ver_code"+"<"+syncCode,
                    new String[]{syncType});
        }else{
            contentValues.put("sync_type",syncType);
            getDbHelper().insert("sync_info",contentValues);
        }
    }

    /**
     * Unlike updateSyncInfo, this sets the version to 0 with no comparison, so it can lower it; a
     * missing row is created holding 0.
     */
    public  void clearSyncInfo(String syncType){
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync_ver_code",0);
        if(getDbHelper().isExistsByField("sync_info","sync_type", syncType)){
            getDbHelper().update("sync_info",contentValues,"sync_type=? ",new String[]{syncType});
        }else{
            contentValues.put("sync_type",syncType);
            getDbHelper().insert("sync_info",contentValues);
        }
    }

    /**
     * Row mapper for getSyncInfoVersionCode. With a null cursor the model comes back without key
     * or value set, so its key matches none of the type names there. The index argument is not
     * used.
     */
    private  QueryModel readSyncQueryModel(Cursor result,int index){
        QueryModel model = new QueryModel();
        if(result!=null){
            String type = result.getString(result.getColumnIndex("sync_type"));
            long code = result.getLong(result.getColumnIndex("sync_ver_code"));
            model.setKey( type);
            model.setValue( code);
            Log.i(logTag,"lwxx we get sync info,type:"+type+",ver_code:"+code);
        }
        return model;
    }

    /**
     * Reads the value column of a simple_data row as a long; getSyncFeedbackTime uses it as its
     * row mapper.
     */
    private static Long readLongValue(Cursor result,int index){
        return result.getLong(result.getColumnIndex("value"));
    }

    /**
     * Applies pushed notification settings to contacts and groups. The server boolean is stored
     * inverted: an entry with value true sets push status false. Contacts are saved one at a time,
     * while the changed groups are collected and handed to GroupManager together in one call at
     * the end.
     */
    public void doPushStatus(Akeychat.UserPrivateSyncResponse itemResponse) {
        Log.i(logTag,"My Private info ContacterPushstatusCount :"+itemResponse.getWithProperties().getPushstatusCount());

        if(itemResponse.getWithProperties().getPushstatusCount()>0){
            List<Akeychat.UserPrivateWithBoolean> ContacterPushstatusList = itemResponse.getWithProperties().getPushstatusList();

            ArrayList<Group> needUpdateGroups = new ArrayList<>();
            ArrayList<ContentValues> cvs = new ArrayList<>();
            for(int i=0;i< ContacterPushstatusList.size();i++){
                Akeychat.UserPrivateWithBoolean itemContacterPushstatusList= ContacterPushstatusList.get(i);

                Log.i(logTag,"Pushstatus getWithId :"+itemContacterPushstatusList.getWithId()+
                        "getValue :"+ itemContacterPushstatusList.getValue());
                // Only contacts already present in UserManager are updated; the membership test
                // uses the full id, but the lookup uses the part before the at sign.
                boolean isNeedToSet = UserManager.getInstance().
                        contactersContainsKey(itemContacterPushstatusList.getWithId());
                Log.i(logTag,"userName :"+ itemContacterPushstatusList.getWithId()+" isNeedToSet :"+isNeedToSet);
                if(isNeedToSet){
                    // split on the at sign keeps the local part, so alice@host becomes alice; an
                    // id without that sign is used whole.
                    String userName = itemContacterPushstatusList.getWithId().split("@")[0];
                    User user = UserManager.getInstance().getContacterByUserName(userName);
                    if(user != null){
                        Log.i(logTag,"set pushStatus :"+ !itemContacterPushstatusList.getValue());
                        user.setPushStatus(!itemContacterPushstatusList.getValue());
                        UserManager.getInstance().updateContactPushStatus(user);
                    }
                }
                // The group lookup runs for every entry, whether or not a contact matched, so an
                // id that names both a contact and a group updates both.
                String userName = itemContacterPushstatusList.getWithId().split("@")[0];
                Group group = GroupManager.getInstance().getGroupBySimpleName(userName);
                if(group != null){
                    Log.i(logTag,"set pushStatus :"+ !itemContacterPushstatusList.getValue()
                            +",with:");
                    group.setPushStatus(!itemContacterPushstatusList.getValue());
                    needUpdateGroups.add(group);

                    ContentValues cv = new ContentValues();
                    // cvs stays index-aligned with needUpdateGroups: the values at position i
                    // belong to the group at position i, which postSyncGroups depends on. The
                    // status is stored as the text true or false.
                    cv.put("push_status",group.getPushStatus()+"");
                    cvs.add(cv);
                }
            }
            GroupManager.getInstance().postSyncGroups(needUpdateGroups,cvs);
        }
    }


    /**
     * Replaces each named group's focus list with the JSON array sent by the server and persists
     * it through one postSyncGroups call. Groups are looked up by the id exactly as sent, with no
     * at-sign split as in doPushStatus; unknown groups are skipped.
     */
    public void doFocusList(Akeychat.UserPrivateSyncResponse itemResponse) {

        if(itemResponse.getWithProperties().getFocusListCount()>0){
            List<Akeychat.UserPrivateWithString> focusList= itemResponse.getWithProperties().getFocusListList();

            ArrayList<Group> needUpdateGroups = new ArrayList<>();
            JSONArray value = null;
            ArrayList<ContentValues> cvs = new ArrayList<>();
            for(int i=0;i< focusList.size();i++){
                Akeychat.UserPrivateWithString itemFocusList= focusList.get(i);
                String withId = itemFocusList.getWithId();//群组名称
                String jListStr = itemFocusList.getValue();
                Log.i(logTag,withId+"'s focus list:"+jListStr);

                // An empty value becomes an empty JSON array, so the group's stored list is
                // cleared rather than kept.
                if (!StringUtils.isEmptyString(jListStr)) {
                    value = JSON.parseArray(jListStr);//转换成jsonarray
                }else{
                    value = new JSONArray();
                }

                Group group = GroupManager.getInstance().getGroupBySimpleName(withId);
                if(group != null){
                    group.setmAttentionList(value);
                    needUpdateGroups.add(group);

                    ContentValues cv = new ContentValues();
                    // The stored column holds the array's JSON text, read back from the group
                    // after setting it, with cvs kept index-aligned with needUpdateGroups.
                    cv.put("focusList",group.getmAttentionList().toString());
                    cvs.add(cv);

                }
            }
            GroupManager.getInstance().postSyncGroups(needUpdateGroups,cvs);

        }
    }

    /**
     * Sets the remark nickname of each contact named in the alias list and saves it through
     * UserManager. Both the membership check and the lookup use the id exactly as sent; ids not
     * among the contacts are skipped.
     */
    public void doAliasList(Akeychat.UserPrivateSyncResponse itemResponse) {
        Log.i(logTag,"My Private info AliasCount :"+itemResponse.getWithProperties().getAliasCount());
        if(itemResponse.getWithProperties().getAliasCount()>0){
            List<Akeychat.UserPrivateWithString> aliasList = itemResponse.getWithProperties().getAliasList();
            for(int i=0;i<aliasList.size();i++){
                Akeychat.UserPrivateWithString itemAlias = aliasList.get(i);
                Log.i(logTag,"Alias getWithId :"+itemAlias.getWithId()+
                        "getValue :"+ itemAlias.getValue());
                boolean isNeedToSet = UserManager.getInstance().
                        contactersContainsKey(itemAlias.getWithId());
                if(isNeedToSet){
                    User user = UserManager.getInstance().getContacterByUserName(itemAlias.getWithId());
                    if(user != null){
                        user.setRemarkNickName(itemAlias.getValue());
                        UserManager.getInstance().updateContactAlias(user);
                    }
                }

            }
        }
    }

    /**
     * Upserts the sync_feedback entry in simple_data with the given time and returns what the
     * helper's update or insert call returned, so the meaning of the number depends on which
     * branch ran.
     */
    public  long updateSyncFeedbackIntoDatabase(long feedbackTime) {
        long index = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put("key","sync_feedback");
        contentValues.put("value",feedbackTime);
        if(getDbHelper().isExistsByField("simple_data","key", "sync_feedback")){
            index = getDbHelper().update("simple_data",contentValues,
                    "key"+"=?",new String[]{"sync_feedback"});
        }else{
            index = getDbHelper().insert("simple_data",contentValues);
        }
        return index;
    }
    /**
     * Reads back the time saved by updateSyncFeedbackIntoDatabase; when no row exists the query
     * gives null and the method returns 0.
     */
    public long getSyncFeedbackTime(){
        Long time = (Long) getDbHelper().queryForObject((cursor, index) -> {
            return readLongValue(cursor,index);
        },"SELECT * FROM " + "simple_data" + " WHERE "
                + "key" + "=?",new String[]{"sync_feedback"});
        if(time == null){
            Log.w(logTag,"time is null");
            return 0;
        }
        return time;
    }

    /**
     * Applies per-contact and per-group properties from a private-info response: aliases, focus
     * lists, push status, then alias deletions. syncData calls this only after the friend and
     * group lists are applied, so lookups can find contacts and groups added earlier in the same
     * pass.
     */
    private  void handlePrivateWithProperties(Akeychat.UserPrivateSyncResponse response) {
        if(response.hasWithProperties() && response.getWithProperties().getAliasCount() >0){
            doAliasList(response);
        }

        if(response.hasWithProperties() && response.getWithProperties().getFocusListCount()>0){
            doFocusList(response);
        }

        if(response.hasWithProperties() && response.getWithProperties().getPushstatusCount()>0){
            doPushStatus(response);
        }

        // Deleted aliases are cleared to an empty string rather than removed, and the user is
        // saved again through updateContactAlias.
        if(response.hasDelwithproperties()){
            Log.w(logTag,"presence delete："+response.getDelwithproperties());
            if(response.getDelwithproperties().getDelaliaswithCount()>0){
                for (int i=0;i<response.getDelwithproperties().getDelaliaswithCount();i++) {
                    String aliaswith = response.getDelwithproperties().getDelaliaswith(i);
                    User user = UserManager.getInstance().getUserInfoByName(aliaswith, false, false);
                    if (user != null) {
                        user.setRemarkNickName("");
                        Log.i(logTag, "delete.user:" + user.getName() + ",alias:" + user.getRemarkNickName());
                        UserManager.getInstance().updateContactAlias(user);
                    }
                }
            }
        }
    }

    /**
     * @param itemResponse 用户私有的信息包
     */
    public  void generateUserMePrivateInfoSyncResponse(Akeychat.UserPrivateSyncResponse itemResponse) {
        // Copies each optional field present in the private-info response into PrivateInfoManager
        // and leaves absent fields unchanged, with one exception: an absent security phone is
        // cleared. Events are posted for storage-visibility, auto-cancel, night-lock, passcode and
        // biometric changes so the interface can refresh.
        Log.i(logTag,"My Private info response :"+itemResponse.getVersioncode()+" "+itemResponse.getUsername()+
                ",res:"+itemResponse.toString());
        if(itemResponse.hasSendRecvReadReceipts()){
            Log.i(logTag,"My Private info SendRecvReadReceipts :"+itemResponse.getSendRecvReadReceipts());
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(itemResponse.getSendRecvReadReceipts(),"sendRecvReadReceipts");

        }

        if(itemResponse.hasSendDestroyReceipts()){
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(itemResponse.getSendDestroyReceipts(),"sendDestroyReceipts");
        }

        if(itemResponse.hasShowReceiptsLabel()){
            Log.i(logTag,"My Private info ShowReceiptsLabel :"+itemResponse.getShowReceiptsLabel());
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(itemResponse.getShowReceiptsLabel(),"showReceiptsLabel");

        }
        if(itemResponse.hasSecurityModeAutoClose()){
            Log.i(logTag,"My Private info SecurityModeAutoClose :"+itemResponse.getSecurityModeAutoClose());
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(itemResponse.getSecurityModeAutoClose(),"securityModeAutoClose");
        }


        // Records whether a pattern came with this response; the lock mode below is applied only
        // when it did.
        boolean hasAppLockPattern = false;
        if( itemResponse.hasAppLockPattern()){
            hasAppLockPattern = true;
            Log.i(logTag,"My Private info AppLockPattern :"+itemResponse.getAppLockPattern());
            PrivateInfoManager.Companion.getInstance().setPatternUnlockCode(itemResponse.getAppLockPattern());
        }else{
            hasAppLockPattern = false;
            Log.i(logTag,"My Private info no AppLockPattern ");
        }

        // A response carrying a lock mode without a pattern leaves the local mode as it was.
        // AKeyManager.appLockModeTransform converts the wire value into the int PrivateInfoManager
        // stores.
        if(itemResponse.hasAppLock() && hasAppLockPattern) {
            Log.i(logTag,"AppLock is "+itemResponse.getAppLock());
            int pattern = AKeyManager.appLockModeTransform(itemResponse.getAppLock());
            PrivateInfoManager.Companion.getInstance().setLockMode(pattern);
        }

        if( itemResponse.hasSecModeSwitchHidden()){
            Log.i(logTag,"My Private info SecModeSwitchHidden :"+itemResponse.getSecModeSwitchHidden());
            PrivateInfoManager.Companion.getInstance().setSecModeSwitchHidden(itemResponse.getSecModeSwitchHidden());
        }

        if(itemResponse.hasAutoScanABKey()){
            Log.i(logTag,"My Private info AutoScanABKey :"+itemResponse.getAutoScanABKey());
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(itemResponse.getAutoScanABKey(),"autoScanABKey");

        }

        if(itemResponse.hasPhonesearch()){
            Log.i(logTag,"My Private info Phonesearch :"+itemResponse.getPhonesearch());
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(itemResponse.getPhonesearch(),"phonesearch");
        }

        if(itemResponse.hasAkeyidsearch()){
            Log.i(logTag,"My Private info Akeyidsearch :"+itemResponse.getAkeyidsearch());
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(itemResponse.getAkeyidsearch(),"akeyidsearch");
        }

        // The security phone is the only field here reset when absent: a response without it
        // stores the empty string.
        if(itemResponse.hasSecurityphone()){
            Log.i(logTag,"My Private info Securityphone :"+itemResponse.getSecurityphone());
            PrivateInfoManager.Companion.getInstance().setSecurityPhone(itemResponse.getSecurityphone());

        }else{
            PrivateInfoManager.Companion.getInstance().setSecurityPhone(StringHelper.getEmptyString());
        }

        if(itemResponse.hasPushsoundswitch()){
            Log.i(logTag,"My Private info Pushsoundswitch :"+itemResponse.getPushsoundswitch());
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(itemResponse.getPushsoundswitch(),"pushsoundswitch");

        }

        if(itemResponse.hasPasscodeAuthTouchID()){
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(itemResponse.getPasscodeAuthTouchID(),"touch_id");
        }

        if(itemResponse.hasPublicSwitch()){
            Log.i(logTag,"My Private info PublicSwitch :"+itemResponse.getPublicSwitch());
            PrivateInfoManager.Companion.getInstance().setPrivacySwitch(itemResponse.getPublicSwitch(),"public_switch");
        }

        // Count-like and identity fields go through setOtherPrivacy under their own string keys
        // instead of the boolean switch setter.
        if(itemResponse.hasNoshotCount()){
            PrivateInfoManager.Companion.getInstance().setOtherPrivacy(itemResponse.getNoshotCount(),"no_shot_count");
        }

        if(itemResponse.hasRemoteDestroyCount()){
            PrivateInfoManager.Companion.getInstance().setOtherPrivacy(itemResponse.getRemoteDestroyCount(),"remoute_destroy_count");
        }

        if(itemResponse.hasUnstableSessionCount()){
            PrivateInfoManager.Companion.getInstance().setOtherPrivacy(itemResponse.getUnstableSessionCount(),"unstable_count");
        }

        if(itemResponse.hasSipCount()){
            PrivateInfoManager.Companion.getInstance().setOtherPrivacy(itemResponse.getSipCount(),"sip_count");
        }

        if(itemResponse.hasIdCard()){
            PrivateInfoManager.Companion.getInstance().setOtherPrivacy(itemResponse.getIdCard(),"id_no");
        }

        if(itemResponse.hasSignatureInfos()){
            PrivateInfoManager.Companion.getInstance().updateSignatureInfo(true,itemResponse.getSignatureInfos());
        }

        // The enum's constant name is stored as text, so renaming a constant in the protocol
        // changes the stored value.
        if(itemResponse.hasConfidentialityLevel()){
            PrivateInfoManager.Companion.getInstance().setOtherPrivacy(itemResponse.getConfidentialityLevel().name(),"pri_info_user_dlp");
        }

        // The level name is stored under pri_info_user_level and also passed to setLevel61Suo.
        if(itemResponse.hasLevel()){
            PrivateInfoManager.Companion.getInstance().setOtherPrivacy(itemResponse.getLevel().name(),"pri_info_user_level");
            //更新61锁相关数据
            PrivateInfoManager.Companion.getInstance().setLevel61Suo(itemResponse.getLevel().name());
        }

        //设置有效期
        Log.i(logTag,"pyx "+itemResponse.hasUserVisibleDay());
        if(itemResponse.hasUserVisibleDay()){
            // Each of the two visibility fields sends its own GroupStorageEvent, so a response
            // carrying both sends two events.
            Log.i(logTag,"pyx " + itemResponse.getUserVisibleDay());
            PrivateInfoManager.Companion.getInstance().updateUserVisibleDay(itemResponse.getUserVisibleDay());
            EventBusHelper.sendEvent(new GroupStorageEvent());
        }

        Log.i(logTag,"pyx "+itemResponse.hasUserVisibleDayUsedForMiyun());
        if(itemResponse.hasUserVisibleDayUsedForMiyun()){
            Log.i(logTag,"pyx " + itemResponse.getUserVisibleDayUsedForMiyun());
            PrivateInfoManager.Companion.getInstance().updateUserVisibleDayForMiyun(itemResponse.getUserVisibleDayUsedForMiyun());
            EventBusHelper.sendEvent(new GroupStorageEvent());
        }
        if(itemResponse.hasClosePushWhenDesktopActive()){
            PrivateInfoManager.Companion.getInstance().updateClosePushWhenDeskTopActive(itemResponse.getClosePushWhenDesktopActive());
        }
        // The flag gathers both auto-cancel fields so that one AutoCancelChangedEvent is sent
        // whether one or both changed; the true argument is passed to both setters.
        boolean autoCancelChanged = false;
        if(itemResponse.hasAutoCancel()){
            PrivateInfoManager.Companion.getInstance().setUserAutoCancelBtn(itemResponse.getAutoCancel(),true);
            autoCancelChanged = true;

        }

        if(itemResponse.hasAutoCancelTimeOpt()){
            PrivateInfoManager.Companion.getInstance().setUserAutoCancelTime(itemResponse.getAutoCancelTimeOpt().getNumber(),true);
            autoCancelChanged = true;
        }

        if(autoCancelChanged){
            EventBusHelper.sendEvent(new AutoCancelChangedEvent());
        }

        //夜间锁
        TalbeVoData data = UserManager.getInstance().getUserTalbeVoData();
        // The object fetched from UserManager is changed in place for each field present; when any
        // changed, the whole object is saved as JSON under user_night_clock_data and a
        // TalbeVoChangedEvent is sent.
        boolean nightDataChanged = false;
        if(itemResponse.hasUserTalbeVo()){
            data.setType(itemResponse.getUserTalbeVo().getNumber());
            nightDataChanged = true;
        }

        if(itemResponse.hasUserTalbeVoTz()){
            data.setTz(itemResponse.getUserTalbeVoTz());
            nightDataChanged = true;
        }

        if(itemResponse.hasUserTalbeVoTime()){
            data.setTime(itemResponse.getUserTalbeVoTime());
            nightDataChanged = true;
        }

        if(nightDataChanged){
            AppConfigManager.getInstance().updateSimpleData("user_night_clock_data",JSON.toJSONString(data));
            EventBusHelper.sendEvent(new TalbeVoChangedEvent());
        }
        //passcode
        if(itemResponse.hasPasscodeIsOpen()){
            // After the passcode switch is stored it is read back; if it is off, biometric unlock
            // is turned off too. PasscodeSwitchChangedEvent is sent whenever the field is present.
            boolean isOpen = itemResponse.getPasscodeIsOpen();
            PrivateInfoManager.Companion.getInstance().setUserSecurityCodeSwitch(isOpen,true);
            Log.i(logTag,"hasPasscodeIsOpen value is "+isOpen);
            if(!PrivateInfoManager.Companion.getInstance().isUserSecurityCodeSwitch()){
                PrivateInfoManager.Companion.getInstance().setUserBiometric(false,true);
            }

            EventBusHelper.sendEvent(new PasscodeSwitchChangedEvent());
        }

        // The new time is compared before it is stored, or the two would always match. Example:
        // 1000 stored and 2000 received turns biometric unlock off, sends BiometricAuthEvent and
        // stores 2000; a later response again carrying 2000 changes nothing.
        if(itemResponse.hasPasscodeLastUpdateTime()){
            long t = itemResponse.getPasscodeLastUpdateTime();
            if(t != PrivateInfoManager.Companion.getInstance().getUserSecurityCodeTime()){
                PrivateInfoManager.Companion.getInstance().setUserBiometric(false,true);
                EventBusHelper.sendEvent(new BiometricAuthEvent());
            }
            PrivateInfoManager.Companion.getInstance().setUserSecurityCodeTime(t,true);
        }
    }

    /**
     * Applies a private-info response and records its version under my_private_info. The alias,
     * focus and push-status lists are not handled here; syncData applies them separately through
     * handlePrivateWithProperties.
     */
    public  int syncMyPrivateInfo(Akeychat.UserPrivateSyncResponse itemResponse) {
        if(itemResponse== null){
            Log.w(logTag,"sync-pri-info response is null");
            return -1 ;
        }
        generateUserMePrivateInfoSyncResponse(itemResponse);

        updateSyncInfo("my_private_info",itemResponse.getVersioncode());
        return 0;
    }

    /**
     * Re-syncs private info after a pushed version notice. It fetches only when the server is at
     * least two versions ahead: server 9 with local 7 fetches, while server 8 with local 7 returns
     * 0 at once. The inner result is only logged, so a failure there still returns 0.
     */
    public int syncMyPrivateInfo(long serverVCode){
        ArrayList<String> syncType = new ArrayList<>();
        syncType.add("my_private_info");
        SparseArray<Long> vii = getSyncInfoVersionCode(syncType);
        if(vii == null ){
            return -1;
        }
        // SparseArray keeps its keys sorted, so keyAt(0) is the smallest key present; with only
        // my_private_info requested that is key 2.
        long vci = vii.get(vii.keyAt(0));
        Log.w(logTag,"remote ver code:"+serverVCode+",local ver code:"+vci);
        if(serverVCode-1 <= vci ){
            return 0;
        }
        AllInfoSyncIq packet =  getSyncInfoResponse(vii);
        if(packet== null){
            return -1;
        }
        int result = syncMyPrivateInfo(packet.getmAllSyncResponse().getUserPrivateSyncResponse());
        Log.i(logTag,"check sync my pri info ret:"+result);
        return 0;
    }

    /**
     * Builds the current user from the public-info response, installs it as the current user,
     * posts UserHolder, and records the version taken from the built user object. Null input or a
     * failed build returns -1 and records nothing.
     */
    public  int syncMyPublicInfo(Akeychat.UserPublicSyncResponse itemResponse) {
        if(itemResponse== null){
            return -1 ;
        }
        User user = UserManager.getInstance().generateUserMePublicInfoBySyncResponse(itemResponse);
         if(user == null){
        	 return -1;
        }
        UserManager.getInstance().setUserMe(user);
        EventBus.getDefault().post(new UserHolder());
        updateSyncInfo("my_public_info",user.getVersionCode());

        return 0;
    }

    /**
     * Applies the assistant contact. A response without a username returns 0 before
     * updateSyncInfo, so no version is recorded; otherwise the user is saved to the database,
     * added to the contacts, and then the version is stored.
     */
    public  int syncAkeyXiaoMiInfo(Akeychat.AkeyXiaomiSyncResponse itemResponse) {
        if(itemResponse== null){
            Log.w(logTag,"akey xiaomi sync info is null");
            return -1 ;
        }
        if (!itemResponse.hasUsername()){
            Log.i(logTag,"response is empty ,skip");
            return 0;
        }else {
            User user = UserManager.getInstance().generateAKAssistantInfoSyncResponse(itemResponse);
            if (user == null) {
                Log.w(logTag, "generate xiao mi is null");
                return -1;
            }
            Log.i(logTag, "akey xiao mi:" + user.toString());

            UserManager.getInstance().saveOrUpdateCustomerServiceInDBWithoutWorker(user);
            UserManager.getInstance().addOneUserIntoContacters(user);
        }
        updateSyncInfo("akey_assistant",itemResponse.getVersioncode());

         return 0;
    }

    /**
     * Requests fourteen sync types, which are every type that getSyncInfoVersionCode maps except
     * license_info, so every key syncData reads is present. The unsync flag is passed on as
     * skipSecUnSync.
     */
    public  int syncAll(boolean unsync){
        Log.i(logTag,"start sync all info");
        ArrayList<String> syncType = new ArrayList<>();
        syncType.add("my_public_info");
        syncType.add("my_private_info");
        syncType.add("akey_assistant");
        syncType.add("friends_list");
        syncType.add("groups_list");
        syncType.add("channel_info");
        syncType.add("global_conf");
        syncType.add("global_roles");
        syncType.add("global_emoticon");
        syncType.add("server_list");
        syncType.add("anti_fraud");
        syncType.add("session_translate");
        syncType.add("sync_block");
        syncType.add("sync_user_folder");
        return syncData(syncType,unsync);

    }

    /**
     * Runs a full sync round: read local versions, make one request, then apply sections in order:
     * public info, roles, private info, the security check, assistant, server list, friends,
     * groups, per-contact properties, channels, global settings, bots, emoticons, anti-fraud tips,
     * translation, block list, folders and last-seen. It returns -1 when there is no reply or the
     * bot sync fails, and otherwise the combined change flags.
     */
    public int syncData(ArrayList<String> syncType, boolean skipSecUnSync) {
        Log.i(logTag,"start sync my info:"+syncType.toString());
        // Checkpoint timing runs only while a login check is active; the first segment covers
        // reading versions and the round trip, and the second covers processing up to the end of
        // the method.
        if(AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null){
            AKCCheckPoint.actionPointStart("CHECKPOINT_LOGIN","is");
        }
        SparseArray<Long> localVersionCode = getSyncInfoVersionCode(syncType);
        AllInfoSyncIq packet =  getSyncInfoResponse(localVersionCode);
        if(AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null){
            AKCCheckPoint.actionPointEnd("CHECKPOINT_LOGIN","is");
        }

         if(packet== null){
            return -1;
        }
        if(AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null){
            AKCCheckPoint.actionPointStart("CHECKPOINT_LOGIN","is2");
        }
        Akeychat.UserPublicSyncResponse myPublicResponse = packet.getmAllSyncResponse().getUserPublicSyncResponse();
        // Each section is applied only when local is below server, so a local 0 from a reset or a
        // missing row makes any positive server version win.
        long localCode =  localVersionCode.get(1);
        long serverCode = myPublicResponse.getVersioncode() ;
        if(localCode < serverCode ){
            syncMyPublicInfo(myPublicResponse);
        }
        // These calls run whether or not public info changed in this round.
        AppConfigManager.getInstance().addCurrentLoginAccount();

        UserManager.getInstance().updateVersionAndPlatformInfo();
        AKeyManager.getInstance().syncEndLoadAkey();
        Log.i(logTag,"public info  local-ver:"+localCode+",remote-ver:"+serverCode);


        Akeychat.RolesSyncResponse result = packet.getmAllSyncResponse().getRolesSyncResponse();

        if(result != null) {
            Log.e(logTag,result.toString());
            // Roles use key 11; when applied, syncRoleInfo records the new version only if every
            // role was saved.
            localCode = localVersionCode.get(11);
            serverCode = result.getVersioncode();
            if(localCode < serverCode){
                syncRoleInfo(result);


            }

            Log.e(logTag,"roles info  local-ver:"+localCode+",remote-ver:"+serverCode);
        }else{
            Log.d(logTag,"sync role failed,response is null");
        }

        // Private info is applied before the block below, which reads the current user and the
        // security settings.
        Akeychat.UserPrivateSyncResponse myPrivateResponse = packet.getmAllSyncResponse().getUserPrivateSyncResponse();
        localCode =  localVersionCode.get(2);
        serverCode = myPrivateResponse.getVersioncode();
        if(localCode < serverCode ){
            syncMyPrivateInfo(myPrivateResponse);
        }

        {
            User myself = UserManager.getInstance().getUserMe();
            if(myself!=null){
                Log.i(logTag,"my role is "+RoleManager.getInstance().getRoleByIdFromDam(myself.getUser_role_id()));
            }
            boolean accountReady = AKApplication.isAppHadLogin();
            boolean isAutoSec = AppConfigManager.getInstance().isSecurityAutoClose();
            boolean isSec = AKeyManager.isSecurity();
            boolean isPlainMode = AppConfigManager.getInstance().isSupportPlainMode();
            // authed starts from the local plain-mode support flag and is ORed with the server's
            // flag when the global section carries one, so either side can turn it on.
            boolean authed = isPlainMode;

            if(packet.getmAllSyncResponse().hasGlobalParamsSyncResponse()){
                Akeychat.GlobalParamsSyncResponse globalParamsSyncResponse = packet.getmAllSyncResponse().getGlobalParamsSyncResponse();
                if(globalParamsSyncResponse.hasSupportPlainMode()){
                    authed = authed | globalParamsSyncResponse.getSupportPlainMode();
                }
            }
            // && binds tighter than ||, so the condition is (user known, passcode off, not secure,
            // not auto-closing) OR not authed. Example: a null user with authed false still enters
            // this branch and opens the unsynced data unless the caller asked to skip it.
            if( myself != null && !myself.getPasscodeSwitch()
                    && !isSec && !isAutoSec
                    || !authed){
                if(!skipSecUnSync){
                    AKeyManager.getInstance().openSecUnSyncData();
                }
                Log.i(logTag,"user is not null,is complete:"+accountReady);
            }else{
                Log.w(logTag,"user is null?,is-complete:"+accountReady
                        +",isn auto close:"+isAutoSec+
                        ",is-sec:"+isSec);
            }
            // BoolHolder carries the login state and is posted whichever branch ran.
            EventBusHelper.sendEvent(new BoolHolder(AKApplication.isAppHadLogin()));
        }

        // These reassignments serve only the log line below.
        localCode =  localVersionCode.get(2);
        serverCode = myPrivateResponse.getVersioncode();
        Log.i(logTag,"private info  local-ver:"+localCode+",remote-ver:"+serverCode);

        // The assistant section is applied with no version comparison, and its result is assigned
        // to changes.
        Akeychat.AkeyXiaomiSyncResponse akAssisResponse = packet.getmAllSyncResponse().getAkeyXiaomiSyncResponse();
        localCode =  localVersionCode.get(3);
        serverCode = akAssisResponse.getVersioncode();
        int changes = syncAkeyXiaoMiInfo(akAssisResponse);
        Log.i(logTag,"custom-service info  local-ver:"+localCode+",remote-ver:"+serverCode);

        //server list
        if(packet.getmAllSyncResponse().hasServersSyncResponseV2()){
            // The server list is applied only when the section is present and newer. changes is
            // assigned here and at the friends step and is only ORed from the group step on, so
            // earlier values are replaced by these assignments.
            Akeychat.ServersSyncResponseV2 serverSyncPacket = packet.getmAllSyncResponse().getServersSyncResponseV2();
            Log.i(logTag,"同步的数据："+serverSyncPacket.toString());

            localCode = localVersionCode.get(9);
            serverCode = serverSyncPacket.getVersioncode();
            if(localCode < serverCode ){
                changes = syncServerSyncResult(serverSyncPacket);
            }
            Log.i(logTag,"server_list info  local-ver:"+localCode+",remote-ver:"+serverCode);
        }



        // The dataRepair setting enables the count checks below, which restart a category from
        // version 0 when the server's count disagrees with the local one.
        boolean repair = AppConfig.INSTANCE.dataRepair();
        String result_log="";
        Akeychat.FriendsSyncResponse myFriendResponse = packet.getmAllSyncResponse().getFriendsSyncResponse();
        localCode =  localVersionCode.get(4);
        serverCode = myFriendResponse.getVersioncode();
        if(localCode < serverCode ){
            changes = syncFriendsListInfo(myFriendResponse);
        }


        // Example: the server reports 120 friends while 118 are stored locally, with repair on;
        // the text is kept for the report and startSyncFriendsListInfo(0) re-fetches the list with
        // forced removal.
        int dbFriendListSize = UserManager.getInstance().getContactCount() ;
        boolean hasFriendSize = myFriendResponse.hasFriendSize();
        int serverFriendList = myFriendResponse.getFriendSize();
        //check and request
        if(hasFriendSize && serverFriendList != dbFriendListSize && repair){
            result_log+="serverFriendSize "+serverFriendList+",localFriendSize "+dbFriendListSize+",friends info  local-ver:"+localCode+",remote-ver:"+serverCode;
            startSyncFriendsListInfo(0);

        }

        Log.i(logTag,"friends info  local-ver:"+localCode+",remote-ver:"+serverCode);

        // Groups use key 5; when not newer, only the group sort letters are refreshed.
        Akeychat.MucRoomSyncResponse groupListResponse = packet.getmAllSyncResponse().getMucRoomSyncResponse();
        localCode =  localVersionCode.get(5);
        serverCode = groupListResponse.getVersioncode();
        Log.i(logTag, "group server:" + serverCode + ",local:" + localCode);
        if (localCode < serverCode) {
            changes = changes | GroupManager.getInstance().syncGroupsListInfo(groupListResponse);
        } else {
            GroupManager.getInstance().refreshSortLettersAmongGroups();
        }

         // Same rule for groups: a reported group count that differs from the local group count,
         // with repair on, restarts the group list sync from 0.
         int mucCountinlocal= GroupManager.getInstance().getAllGroup().size();
         boolean hasMucSize = groupListResponse.hasMucSize();
         int mucCountonserver =groupListResponse.getMucSize();

        Log.i(logTag, "serverFriendSize " + serverFriendList + ",localFriendSize " + dbFriendListSize + ",serverMucSize " + mucCountonserver + "," + mucCountinlocal + ",dataRepair " + repair + "," + hasMucSize + "," + hasFriendSize);

        //check and request
        if(hasMucSize && mucCountonserver != mucCountinlocal && repair){
            result_log+="serverMucSize "+mucCountonserver+","+mucCountinlocal+",groups info  local-ver:"+localCode+",remote-ver:"+serverCode;
            GroupManager.getInstance().startSyncGroupList(0);

        }
         // result_log holds text only when at least one repair above ran; both mismatches then go
         // out in a single exception report.
         if(!TextUtils.isEmpty(result_log)) {
             AKCCheckPoint.reportException(AKCCheckPoint.AKCReportException.AKCReportException_SYNCERROR.getValue(),result_log);
         }

        // Runs after the friend and group steps so the aliases, focus lists and push settings can
        // find contacts and groups added in this round.
        handlePrivateWithProperties(myPrivateResponse);

        Log.i(logTag,"groups info  local-ver:"+localCode+",remote-ver:"+serverCode);

        Akeychat.ChannelsSyncResponse channelsResponse = packet.getmAllSyncResponse().getChannelsSyncResponse();
        // Channels use key 7, with the same newer-only rule.
        localCode =  localVersionCode.get(7);
        serverCode = channelsResponse.getVersioncode();
        if(localCode < serverCode){
            changes = changes | ChannelManager.getSingleton().handleSyncChannelInfoResponse(channelsResponse);
        }
        Log.i(logTag,"channel info  local-ver:"+localCode+",remote-ver:"+serverCode);

        // The global settings section is applied whenever present, with no version comparison; key
        // 8 is read only for the log.
        if(packet.getmAllSyncResponse().hasGlobalParamsSyncResponse()){
            long start = System.currentTimeMillis();
            Log.i(logTag,"handleSyncGlobalConfigureResponse start");
            Akeychat.GlobalParamsSyncResponse globalParamsSyncResponse = packet.getmAllSyncResponse().getGlobalParamsSyncResponse();
            localCode =  localVersionCode.get(8);
            serverCode = globalParamsSyncResponse.getVersioncode();
            changes = changes | AppConfigManager.getInstance().handleSyncGlobalConfigureResponse(globalParamsSyncResponse,false);
            Log.i(logTag,"global configure local-ver:"+localCode+",remote-ver:"+serverCode);
            Log.i(logTag,"handleSyncGlobalConfigureResponse start cost time:"+(System.currentTimeMillis()-start));

        }else{
            Log.w(logTag,"response has no global configure");
        }

        // Bots come from a separate request made by BotManager; a null result ends syncData with
        // -1, so emoticons, anti-fraud, translation, block list, folders and last-seen are skipped
        // for this round.
        Akeychat.AllBotsInfoSyncResponse botlistResponse = BotManager.getSingleton().syncBot();
        if(botlistResponse == null){
            Log.w(logTag,"sync  bots failed");
            return -1;
        }
        changes = changes | BotManager.getSingleton().handleSyncBotInfoResponse(botlistResponse);
        // Emoticons use key 12; a failed save inside syncEmoticonInfo leaves the version unchanged
        // so the next round asks again.
        Akeychat.FavouriteImagesSyncResponse imagesSyncResponse = packet.getmAllSyncResponse().getFavouriteImagesSyncResponse();
        if(imagesSyncResponse== null){
            Log.d(logTag,"sync emoticon failed,response is null");
        }else{
            localCode =  localVersionCode.get(12);
            serverCode = imagesSyncResponse.getVersioncode();
            if(localCode < serverCode){
                changes = changes |  syncEmoticonInfo(imagesSyncResponse);
            }
            Log.i(logTag,"emoticon info  local-ver:"+localCode+",remote-ver:"+serverCode);
        }
        // The current-server section is only logged here; nothing is stored from it.
        Akeychat.CurrentServerInfoResponse serverInfoResponse = packet.getmAllSyncResponse().getCurrentServerInfoResponse();
        if (serverInfoResponse.hasIsCurrentSilent()){
            boolean silent = serverInfoResponse.getIsCurrentSilent();
            String msg = "serverInfoResponse "+silent+ ",local server model "+AppConfigManager.getInstance().isOffServerModel();
            Log.i(logTag,msg);
        }

        // Anti-fraud tips are handled only when useNewAnti is on and isOldServer is false for the
        // array 3, 0, 49. The content {} clears the tips and installs an empty SystemFraudTipData;
        // any other content is parsed as JSON. Exceptions, such as a parse failure, are logged and
        // the sync continues.
        if (AppConfig.INSTANCE.useNewAnti()){
            try {
                Akeychat.AntiFraudResponse antiFraudResponse = packet.getmAllSyncResponse().getAntiFraudResponse();
                Log.i(logTag, "antiFraudResponse:" + antiFraudResponse.toString() + "***" + antiFraudResponse.getContent());

                antiFraudResponse.hasContent();

                if (!AppConfigManager.getInstance().isOldServer(new int[]{3, 0, 49})) {
                    String content = antiFraudResponse.getContent();
                    if ("{}".equals(content)) {
                        SystemTipManager.Companion.getInstance().clearData();
                        SystemTipManager.Companion.getInstance().setTipsData(new SystemFraudTipData());
                    } else {
                        SystemFraudTipData tipsData = JSON.parseObject(content, SystemFraudTipData.class);
                        SystemTipManager.Companion.getInstance().setTipsData(tipsData);
                    }
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }

        // The translation map is loaded from the database before the translate sync, so the sync's
        // additions and deletions apply on top of what is stored.
        MessageManager.getInstance().deleteAllTranslateTipsMsg();
        SystemTipManager.Companion.getInstance().querySystemFraudTip();
        SessionManager.getInstance().initSessionTranslateMapFromDB();
        Akeychat.TranslateInfosSyncResponse translateInfos = packet.getmAllSyncResponse().getTranslateSyncResponse();
        // Passing the stored key-15 version, rather than -1, skips the separate version lookup
        // inside syncSessionTranslateInfo.
        changes |= syncSessionTranslateInfo(translateInfos,localVersionCode.get(15));
        Akeychat.BlockUsersSyncResponse blockUserSyncResponse = packet.getmAllSyncResponse().getBlockUsersSyncResponse();
        serverCode = blockUserSyncResponse.getVersioncode();
        localCode = localVersionCode.get(16);
        Log.i(logTag,"BlockUsersSyncResponse local version is:"+ localCode+",server:"+serverCode);
        // The block list uses key 16 and is applied only when the server's version is higher.
        if(serverCode >localCode){
            changes |= UserManager.getInstance().syncBlockUsers(blockUserSyncResponse);
        }

        // Folders carry two versions: the database version, kept in sync_info under key 17, and a
        // user version, kept by AppConfigManager. Either one being newer, or a full-data flag,
        // applies the section. An exception is logged and skips UserFoldersSyncedEvent.
        long localDBVersion = localVersionCode.get(17);
        Akeychat.UserFoldersSyncResponse userFolderSyncResponse = packet.getmAllSyncResponse().getUserFoldersSyncResponse();
        long serverDBVersion = userFolderSyncResponse.getVersioncode();
        long serverUserVersion = userFolderSyncResponse.getUserVersionCode();
        long localUserVersion = AppConfigManager.getInstance().getUserFolderVersion();
        Log.i(logTag,"userFoldersSyncResponse server version:"
                +serverDBVersion+","+serverUserVersion+",local version:"
                +localDBVersion+","+localUserVersion);
        if(serverDBVersion> localDBVersion || serverUserVersion> localUserVersion
                ||userFolderSyncResponse.getIsFullData()){
            try {
                handleUserFoldersSync(userFolderSyncResponse);
                EventBusHelper.sendEvent(new UserFoldersSyncedEvent());
            }catch (Exception ex){
                AkeyChatUtils.logException(ex);
            }
        }

        Log.i(logTag,"end sync all info:"+ changes );
        if(AKCCheckPoint.isChecking("CHECKPOINT_LOGIN") != null){
            AKCCheckPoint.actionPointEnd("CHECKPOINT_LOGIN","is2");
        }
        //开启lastseen
        if(AppConfigManager.getInstance().getLastSeenBean().getLastSeen()){
            // With last-seen on, all friends are queried; with it off, the cached last-seen map is
            // emptied.
            UserManager.getInstance().queryALlFriendsLastSeen(null);
        }else{
            UserManager.getInstance().getFriendLastSeenDataHashMap().clear();
        }
        return changes ;
    }

    /**
     * Sends one AllInfoSyncIq built from the version array and waits for its reply up to
     * all_sync_time_out. It returns null when there is no connection, the send fails, the wait
     * times out, the reply is not an AllInfoSyncIq, or the reply carries an error.
     */
    public  AllInfoSyncIq getSyncInfoResponse(SparseArray<Long> versions){
        Stanza packet = new AllInfoSyncIq(versions);
        XMPPConnection connection = XmppConnectionManager.Companion.getInstance().getConnection();
        if(connection == null){
             Log.w(logTag,"connection is null sync all failed");
             return null;
        }
        // The collector is registered before sending so that a reply arriving at once is still
        // matched by stanza id; every exit path below cancels it.
        StanzaCollector collector = connection.createStanzaCollector(new StanzaIdFilter(packet.getStanzaId()));
        try {
            connection.sendStanza(packet);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(logTag,"encounter excp(fail) when sync all ");
            collector.cancel();
            return null ;
        }

        // Declared outside the try so the catch block can tell a missing reply from one of the
        // wrong type.
        Stanza response = null;
        AllInfoSyncIq resultIq;
        try {
            // Smack's nextResult returns null on timeout; a null result passes through the cast
            // and reaches the null check further down.
            response = collector.nextResult(AppConfig.INSTANCE.all_sync_time_out());
            resultIq = (AllInfoSyncIq) response;
            collector.cancel();
        } catch (Exception e) {
            collector.cancel();
            e.printStackTrace();
            Log.w(logTag,"encounter excp(fail) when sync all result");
            if(response == null){
                Log.w(logTag,"packet is null");
                return null ;
            }
            // A reply of another stanza type, such as an error IQ, fails the cast; its error text
            // is parsed only for the log, and null is still returned.
            if(e instanceof ClassCastException){
                String text = null;

                try {
                    text = ErrorTextParser.parseErrorText(((IQ)response).getChildElementXML().toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                Log.w(logTag,"query my pro text:"+text);
            }
            return null ;
        }

        if(resultIq == null){
            Log.w(logTag,"response is null when  sync all result");
            return null ;
        }

        if(resultIq.getError()!=null){
            Log.w(logTag,"encounter excp (err code) when sync all:"+resultIq.getError().toString());
            return null ;
        }
        return resultIq;
    }




    /**
     * Ordinary incremental form: no forced removal of friends missing from the response.
     */
    public int syncFriendsListInfo(Akeychat.FriendsSyncResponse itemResponse) {
        return syncFriendsListInfo(itemResponse, false);
    }

    public  void updateFriendsListSyncInfo(long versionCode){
        updateSyncInfo("friends_list",versionCode);
    }
    public  void updateRoleListSyncInfo(long versionCode){
        updateSyncInfo("global_roles",versionCode);
    }
    /**
     * Applies role additions, deletions and updates to both the database and memory. A role that
     * fails to build or to save marks the sync as failed but does not stop the loop, and the
     * version is recorded only when every role succeeded, so a partial failure is re-requested
     * next round. It returns -1 only for null input or lists and otherwise 0.
     */
    public  int syncRoleInfo(Akeychat.RolesSyncResponse rolesSyncResponse) {
        if(rolesSyncResponse== null){
            return -1;
        }
        Log.debug(logTag,"syncRoleInfo response is "+rolesSyncResponse);
        boolean syncSuccess = true;
        if(rolesSyncResponse.getAddRolesCount()>0){
            List<Akeychat.RoleSyncResponse> roleSyncResponses = rolesSyncResponse.getAddRolesList();
            if(roleSyncResponses == null){
                Log.w(logTag,"addRolesList is null sync failed");
                return -1;
            }

            for(int i=0; i< roleSyncResponses.size(); i++){
                Akeychat.RoleSyncResponse roleSyncResponse = roleSyncResponses.get(i);
                Role role = RoleManager.getInstance().generateARole(roleSyncResponse);
                if(role == null){
                    syncSuccess = false;
                    continue;
                }
                long index = RoleManager.getInstance().saveOrUpdateRoleInDBWithoutWorker(role);
                // A save result of zero or less counts as failure, yet the role is still added to
                // memory just after.
                if(index <= 0){
                    syncSuccess = false;
                }
                RoleManager.getInstance().addRoleToRam(role);
            }
        }

        if(rolesSyncResponse.getDeleteRolesCount()>0){
            ProtocolStringList deleteRoleIds = rolesSyncResponse.getDeleteRolesList();
            if(deleteRoleIds == null){
                Log.w(logTag,"deleteRolesList is null sync failed");
                return -1;
            }
            // Deleted role ids are removed from memory first, then from the database in one batch.
            RoleManager.getInstance().removeLocalRoles(deleteRoleIds);
            RoleManager.getInstance().batchDeleteLocalRoles(deleteRoleIds);
        }

        if(rolesSyncResponse.getUpdateRolesCount()>0){
            List<Akeychat.RoleSyncResponse> updateRoles = rolesSyncResponse.getUpdateRolesList();
            if(updateRoles== null){
                Log.w(logTag,"updateRolesList is null sync failed");
                return -1;
            }

            for(Akeychat.RoleSyncResponse roleSyncResponse: updateRoles){
                Role role = RoleManager.getInstance().upDateARole(roleSyncResponse);
                if(role == null){
                    syncSuccess = false;
                    continue;
                }
                long index = RoleManager.getInstance().saveOrUpdateRoleInDBWithoutWorker(role);
                if(index <= 0){
                    syncSuccess = false;
                }
                RoleManager.getInstance().addRoleToRam(role);
            }
        }

        if(syncSuccess){
            updateRoleListSyncInfo(rolesSyncResponse.getVersioncode());
        }else{
            Log.i(logTag,"syncRoleInfo failed");
        }

        return 0;
    }

    /**
     * Re-syncs the friend list after a pushed version notice, using the same rule as private info:
     * it fetches only when the server is at least two versions ahead, and the apply result is
     * ignored.
     */
    public  int syncFriendsListInfo(long version) {
        ArrayList<String> syncType = new ArrayList<>();
        syncType.add("friends_list");
        SparseArray<Long> local = getSyncInfoVersionCode(syncType);
        if(local == null ){
            return -1;
        }
        long vci = local.get(local.keyAt(0));
        Log.w(logTag,"remote ver code:"+version+",local ver code:"+vci);
        if(version-1 <= vci ){
            return 0;
        }
        AllInfoSyncIq packet =  getSyncInfoResponse(local);
        if(packet== null){
            return -1;
        }
        Akeychat.FriendsSyncResponse myFriendResponse = packet.getmAllSyncResponse().getFriendsSyncResponse();
        syncFriendsListInfo(myFriendResponse);
        return 0;
    }

    /**
     * Fetches and applies roles for whatever version array the caller supplies, with no version
     * comparison of its own.
     */
    public int syncRoleListInfo(SparseArray<Long>local)
    {
        AllInfoSyncIq packet =  getSyncInfoResponse(local);
        if(packet== null){
            return -1;
        }
        Akeychat.RolesSyncResponse myRoleResponse = packet.getmAllSyncResponse().getRolesSyncResponse();
        syncRoleInfo(myRoleResponse);
        return 0;
    }

    /**
     * Requests only the friend list (key 4) from the given version and applies it with forceSync
     * on, so local friends not in the returned add list are removed; syncData calls it with 0 when
     * the friend counts disagree.
     */
    public int startSyncFriendsListInfo(long version) {
        Log.debug(logTag, "startSyncFriendsListInfo " + version);
        SparseArray<Long> local = new SparseArray<>();
        local.put(4,version);
        AllInfoSyncIq packet =  getSyncInfoResponse(local);
        if(packet== null){
            return -1;
        }
        Akeychat.FriendsSyncResponse myFriendResponse = packet.getmAllSyncResponse().getFriendsSyncResponse();
        syncFriendsListInfo(myFriendResponse,true);
        return 0;
    }

    /**
     * Applies a friend-list response in stages: additions, deletions with server ids together with
     * forced removals, deletions by plain name, then updates. It then records the version, posts
     * ErrorBase and queries last-seen for the collected names. The version is recorded even when
     * single entries failed to build.
     */
    public int syncFriendsListInfo(Akeychat.FriendsSyncResponse itemResponse, boolean forceSync) {
        if(itemResponse == null){
            return -1;
        }
        long startTime1 = System.currentTimeMillis();
        List<Akeychat.UserPublicSyncResponse> addFriends = itemResponse.getAddFriendsList();

        ArrayList<String> zeroLastSeenNames = new ArrayList<>();
        HashSet<String> localFriendsListNames = new HashSet<>();
        // localFriendsListNames is filled only when forceSync is true; it then holds every added
        // name, for the removal check below.
        addFriendsInBatches(addFriends,forceSync,zeroLastSeenNames,localFriendsListNames,false);

        long endTime1 = System.currentTimeMillis();
        Log.i(logTag, "addNewFriend cost time:" + (endTime1-startTime1));

        long startTime2 = System.currentTimeMillis();

        List<User> needRemoveList = new ArrayList<>();
        if(forceSync){
            // A copy of the friend list is walked, so removals from memory below do not change the
            // list being iterated; any friend whose name is not in the add set becomes a removal
            // candidate.
            List<User> friendList = new ArrayList<>(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
            Log.debug(logTag, "friendList size " + friendList.size());
            for(User u :friendList){
                if(!localFriendsListNames.contains(u.getName())){
                    needRemoveList.add(u);
                }
            }
        }
        Log.debug(logTag, "needRemoveList size " + needRemoveList.size() + ",isReset " + forceSync);
        // This block runs when the response has server-id deletions or forced removals exist.
        if(itemResponse.getDeleteFriendsNewCount()>0 || !needRemoveList.isEmpty()){
            List<Akeychat.DeleteFriendInfo> deleteFriendNames = itemResponse.getDeleteFriendsNewList();
            if(deleteFriendNames == null){
                Log.w(logTag,"deleteFriends is null sync failed");
                return -1;
            }
            Log.i(logTag,"will delete friends count:"+ deleteFriendNames.size());
            ArrayList<String> deleteFriendIds = new ArrayList<>();
            for(Akeychat.DeleteFriendInfo deleteFriendName : deleteFriendNames){
                String transId;
                // A friend on another server is keyed as username#serverId: bob with server s2,
                // while our domain is s1, becomes bob#s2. A missing server id, or one equal to our
                // own domain, leaves plain bob.
                if(deleteFriendName.hasServerId() && !AppConfigManager.getInstance().getServer().getXmppDomain().equals(deleteFriendName.getServerId())){
                    transId = deleteFriendName.getUsername() + "#" + deleteFriendName.getServerId();
                }else {
                    transId = deleteFriendName.getUsername();
                }
                deleteFriendIds.add(transId);
                UserManager.getInstance().removeUserFromRAM(transId);
            }
            if(!needRemoveList.isEmpty()){
                for(User user : needRemoveList){
                    deleteFriendIds.add(user.getName());
                    UserManager.getInstance().removeUserFromRAM(user.getName());
                }
            }

            ArrayList<User> saveastranger = new ArrayList<>();
            // Removed users are deleted from the database in one batch. Anyone still in a shared
            // group is then kept as a stranger: the contact object if found, else a copy fetched
            // from the server, else a minimal User with only name and JID.
            UserManager.getInstance().batchDeleteLocalUsersNoWork(deleteFriendIds);
            List<String> delJids =  new ArrayList<String>(deleteFriendIds.size());
            for(String dfn:deleteFriendIds){
                User user = UserManager.getInstance().getContacterByUserName(dfn);
                if(GroupManager.getInstance().isSomeBodyInGroups(dfn)){
                    if(user == null){
                        user = UserManager.getInstance().getOneStrangerFormServer(dfn);
                        if(user== null){
                            user = new User();
                            user.setName(dfn);
                            user.setJID(StringUtils.getJidByName(dfn));
                        }
                    }
                    UserManager.getInstance().addOneStrangerIntoRam(user);
                    saveastranger.add(user);
                }
                delJids.add(StringUtils.getJidByName(dfn));
                // Cached last-seen data for each removed friend is dropped.
                UserManager.getInstance().getFriendLastSeenDataHashMap().remove(dfn);
            }
            UserManager.getInstance().batchSaveStrangerWithoutWorker(saveastranger);
        }

        // Older deletion list of plain names, handled the same way as above: remove from memory,
        // delete in one batch, keep group members as strangers.
        if(itemResponse.getDeleteFriendsCount()>0){
            List<String> deleteFriendNames = itemResponse.getDeleteFriendsList();
            if(deleteFriendNames == null){
                Log.w(logTag,"deleteFriends is null sync failed");
                return -1;
            }
            Log.i(logTag,"will delete friends count:"+ deleteFriendNames.size());
            HashMap<String ,User> deleteFriendsMap = new HashMap<>();
            for(String deleteFriendName : deleteFriendNames){
                if(!GroupManager.getInstance().isSomeBodyInGroups(deleteFriendName)){
                    User user = UserManager.getInstance().getUserInfoByName(deleteFriendName);
                    deleteFriendsMap.put(user.getName(),user);
                }
                UserManager.getInstance().removeUserFromRAM(deleteFriendName);
            }

            ArrayList<User> saveastranger = new ArrayList<>();
            UserManager.getInstance().batchDeleteLocalUsersNoWork(deleteFriendNames);
            List<String> delJids =  new ArrayList<String>(deleteFriendNames.size());
            for(String dfn:deleteFriendNames){
                User user = UserManager.getInstance().getContacterByUserName(dfn);
                if(GroupManager.getInstance().isSomeBodyInGroups(dfn)){
                    if(user == null){
                        user = UserManager.getInstance().getOneStrangerFormServer(dfn);
                        if(user== null){
                            user = new User();
                            user.setName(dfn);
                            user.setJID(StringUtils.getJidByName(dfn));
                        }
                    }
                    UserManager.getInstance().addOneStrangerIntoRam(user);
                    saveastranger.add(user);
                }
                delJids.add(StringUtils.getJidByName(dfn));
                UserManager.getInstance().getFriendLastSeenDataHashMap().remove(dfn);
            }
            UserManager.getInstance().batchSaveStrangerWithoutWorker(saveastranger);
            deleteFriendsMap.clear();
        }

        // Updates are applied last, after additions and deletions.
        List<Akeychat.UserPublicSyncResponse> updateFriends = itemResponse.getUpdateFriendsList();
        updateFriendsInBatches(updateFriends,zeroLastSeenNames,false);

        long endTime2 = System.currentTimeMillis();
        Log.i(logTag,"updateFriend cost time:" + (endTime2-startTime2));

        Log.i(logTag,"current friends list version code:"+ itemResponse.getVersioncode());
        updateFriendsListSyncInfo(itemResponse.getVersioncode());

        EventBus.getDefault().post(new ErrorBase());
        // zeroLastSeenNames holds every added or updated friend whose last-seen value is not 2;
        // only those are queried.
        UserManager.getInstance().queryALlFriendsLastSeen(zeroLastSeenNames);

        return 0;
    }

    /**
     * Fetches and applies emoticons for the supplied version array with no version comparison; the
     * apply result is ignored and 0 is returned after any reply.
     */
    public  int syncEmoticonListInfo(SparseArray<Long>local){
        AllInfoSyncIq packet =  getSyncInfoResponse(local);
        if(packet== null){
            return -1;
        }
        Akeychat.FavouriteImagesSyncResponse myEmoticonListResponse = packet.getmAllSyncResponse().getFavouriteImagesSyncResponse();
        syncEmoticonInfo(myEmoticonListResponse);
        return 0;
    }

    /**
     * Saves added favourite images, deletes removed ones by id, then records the version and sends
     * a refresh event. A failed save returns -1 before the deletions and before the version is
     * recorded.
     */
    public  int syncEmoticonInfo(Akeychat.FavouriteImagesSyncResponse imagesSyncResponse){

        if (imagesSyncResponse == null) return  -1;
        if(imagesSyncResponse.getAddImagesCount()>0){
            List<Akeychat.FavouriteImageInfo> addEmoticonProtobuflist = imagesSyncResponse.getAddImagesList();
           if (addEmoticonProtobuflist == null) {
               Log.w(logTag, "addEmoticonList is null sync failed");
               return -1;
           }
            List<Emoticon> addEmoticonlist=new ArrayList<>();
            for(int  i=0;i<addEmoticonProtobuflist.size();i++)
            {
                Akeychat.FavouriteImageInfo emoticonItem = addEmoticonProtobuflist.get(i);

                addEmoticonlist.add(EmoticonManager.Companion.getInstance().generalEmoticon(emoticonItem));
            }
            long[] req= EmoticonManager.Companion.getInstance().saveEmoticonInfoInDB(addEmoticonlist);
            if(req == null) return -1;
            // Only the first returned row id is checked: an empty result or a first id of zero or
            // less counts as failure.
            if(req.length <= 0 || req[0] <= 0) return -1;

        }
        if(imagesSyncResponse.getDeleteImagesCount()>0){
            List<Akeychat.FavouriteImageInfo> deleteEmoticonProtobuflist = imagesSyncResponse.getDeleteImagesList();
            if (deleteEmoticonProtobuflist == null) {
                Log.w(logTag, "deleteEmoticonList is null sync failed");
                return -1;
            }
            List<String> deleteEmoticonlist = new ArrayList<>();
            for(Akeychat.FavouriteImageInfo emoticonItem:deleteEmoticonProtobuflist){
                deleteEmoticonlist.add(emoticonItem.getId());
            }
            EmoticonManager.Companion.getInstance().deleteEmoticonInfofromDB(deleteEmoticonlist);
        }

        updateEmoticonListSyncInfo(imagesSyncResponse.getVersioncode());
        EventBusHelper.sendEvent(new event.RefreshEmoticonEvent());
        return 0;
    }

    public  void updateEmoticonListSyncInfo(long versionCode){
        updateSyncInfo("global_emoticon",versionCode);
    }

    /**
     * Re-syncs channels after a pushed version notice, with the same at-least-two-ahead rule;
     * ChannelManager's result is only logged and 0 is returned.
     */
    public int syncChannelListInfo(long remoteVersion){
        ArrayList<String> syncType = new ArrayList<>();
        syncType.add("channel_info");
        SparseArray<Long> local = getSyncInfoVersionCode(syncType);
        if(local == null ){
            return -1;
        }
        long vci = local.get(local.keyAt(0));
        Log.w(logTag,"remote ver code:"+remoteVersion+",local ver code:"+vci);
        if(remoteVersion-1 <= vci ){
            return 0;
        }
        AllInfoSyncIq packet =  getSyncInfoResponse(local);
        if(packet== null){

            Log.w(logTag,"channel sync iq is null");
            return -1;
        }

        int result = ChannelManager.getSingleton().handleSyncChannelInfoResponse(packet.getmAllSyncResponse().getChannelsSyncResponse());
        Log.i(logTag,"check channel sync result:"+result);
         return 0;
    }

    /**
     * Applies server-list changes: additions go into memory and are saved in one batch, updates
     * merge into the known record field by field, deletions leave memory and the database. The
     * version is stored through AppConfigManager.updateServerVersionCode rather than
     * updateSyncInfo. Returns 0 in every case.
     */
    public  int syncServerSyncResult(Akeychat.ServersSyncResponseV2 serversSyncResponse){
        if(serversSyncResponse.getAddServersCount()>0){
            ArrayList<ContentValues> contentValues = new ArrayList<>();
            List<Akeychat.ServerSyncResponseV2> serverList = serversSyncResponse.getAddServersList();
            for(Akeychat.ServerSyncResponseV2 serverResponse : serverList){
                ContentValues contentValue = AppConfigManager.getInstance().generateServerInfoContentValues(serverResponse);
                contentValues.add(contentValue);
                AppConfigManager.getInstance().addServerIntoRAM(serverResponse);
            }
            AppConfigManager.getInstance().saveServerContentValues(contentValues);
        }

        if(serversSyncResponse.getUpdateServersCount()>0){
            List<Akeychat.ServerSyncResponseV2> serverList = serversSyncResponse.getUpdateServersList();
            ArrayList<String[]> whereArgs = new ArrayList<>();
            ArrayList<ContentValues> contentValues = new ArrayList<>();
            ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> servers = AppConfigManager.getInstance().getBundServers();
            Akeychat.ServerSyncResponseV2 localServer =  null;
            Akeychat.ServerSyncResponseV2 serverInfo = null;

            for(Akeychat.ServerSyncResponseV2 serverResponse : serverList){
                // Updates for a server not already held in memory are skipped.
                localServer = servers.get(serverResponse.getId());
                if(localServer == null){
                    Log.i(logTag,"getUpdateServersList local not exit,id is "+serverResponse.getId());
                    continue;
                }
                // The builder starts empty, so the merged record holds just these five fields,
                // each taken from the update when set and otherwise from the local copy. Example:
                // local domain d1 with allowSelf true and an update carrying only allowSelf false
                // gives domain d1 with allowSelf false.
                Akeychat.ServerSyncResponseV2.Builder builder =Akeychat.ServerSyncResponseV2.newBuilder();
                if(serverResponse.hasIsDelete()){
                    builder.setIsDelete(serverResponse.getIsDelete());
                }else{
                    builder.setIsDelete(localServer.getIsDelete());
                }

                if(serverResponse.hasAllowOtherAddFriend()){
                    builder.setAllowOtherAddFriend(serverResponse.getAllowOtherAddFriend());
                }else{
                    builder.setAllowOtherAddFriend(localServer.getAllowOtherAddFriend());
                }

                if(serverResponse.hasAllowSelfAddFriend()){
                    builder.setAllowSelfAddFriend(serverResponse.getAllowSelfAddFriend());
                }else{
                    builder.setAllowSelfAddFriend(localServer.getAllowSelfAddFriend());
                }

                if(serverResponse.hasDomain()){
                    builder.setDomain(serverResponse.getDomain());
                }else{
                    builder.setDomain(localServer.getDomain());
                }

                if(serverResponse.hasId()){
                    builder.setId(serverResponse.getId());
                }else{
                    builder.setId(localServer.getId());
                }
                serverInfo = builder.build();

                AppConfigManager.getInstance().addServerIntoRAM(serverInfo);

                // whereArgs and contentValues stay index-aligned: the values at position i update
                // the row whose id is whereArgs[i].
                String [] whereArg = new String[]{serverInfo.getId()};
                whereArgs.add(whereArg);
                ContentValues contentValue = AppConfigManager.getInstance().generateServerInfoContentValues(serverInfo);
                contentValues.add(contentValue);
            }
            AppConfigManager.getInstance().updateServerContentValues(contentValues,whereArgs);
        }

        // Deletion needs only each entry's id; other fields in these entries are ignored.
        if(serversSyncResponse.getDeleteServersCount()>0){
            ArrayList<String> deleteServerId = new ArrayList<>();
            for(Akeychat.ServerSyncResponseV2 serverResponse : serversSyncResponse.getDeleteServersList()){
                deleteServerId.add(serverResponse.getId());
                AppConfigManager.getInstance().removeServerFromRAM(serverResponse.getId());
            }
            AppConfigManager.getInstance().deleteServerByIds(deleteServerId);
        }
        AppConfigManager.getInstance().updateServerVersionCode(serversSyncResponse.getVersioncode());
        return 0;
    }


    /**
     * Applies a pushed server-presence message with the same add, merge, delete and version steps
     * as syncServerSyncResult, reading the lists from the presence message instead of the sync
     * response.
     */
    public  int upDateServerSyncResult(Akeychat.ServerPresenceMessageV2 serversSyncResponse){
        Log.i(logTag,"upDateServerSyncResult is "+serversSyncResponse.toString());
        if(serversSyncResponse.getAddServersCount()>0){
            ArrayList<ContentValues> contentValues = new ArrayList<>();
            List<Akeychat.ServerSyncResponseV2> serverList = serversSyncResponse.getAddServersList();
            for(Akeychat.ServerSyncResponseV2 serverResponse : serverList){
                ContentValues contentValue = AppConfigManager.getInstance().generateServerInfoContentValues(serverResponse);
                contentValues.add(contentValue);
                AppConfigManager.getInstance().addServerIntoRAM(serverResponse);
            }
            AppConfigManager.getInstance().saveServerContentValues(contentValues);
        }

        if(serversSyncResponse.getUpdateServersCount()>0){
            List<Akeychat.ServerSyncResponseV2> serverList = serversSyncResponse.getUpdateServersList();
            ArrayList<String[]> whereArgs = new ArrayList<>();
            ArrayList<ContentValues> contentValues = new ArrayList<>();
            ConcurrentHashMap<String, Akeychat.ServerSyncResponseV2> servers = AppConfigManager.getInstance().getBundServers();
            Akeychat.ServerSyncResponseV2 localServer =  null;
            Akeychat.ServerSyncResponseV2 serverInfo = null;

            for(Akeychat.ServerSyncResponseV2 serverResponse : serverList){
                // As in syncServerSyncResult, an update for an unknown server id is skipped, not
                // inserted.
                localServer = servers.get(serverResponse.getId());
                if(localServer == null){
                    Log.i(logTag,"getUpdateServersList local not exit,id is "+serverResponse.getId());
                    continue;
                }
                // Field-by-field merge: fields present in the update win, and the others come from
                // the in-memory copy.
                Akeychat.ServerSyncResponseV2.Builder builder =Akeychat.ServerSyncResponseV2.newBuilder();
                if(serverResponse.hasIsDelete()){
                    builder.setIsDelete(serverResponse.getIsDelete());
                }else{
                    builder.setIsDelete(localServer.getIsDelete());
                }

                if(serverResponse.hasAllowOtherAddFriend()){
                    builder.setAllowOtherAddFriend(serverResponse.getAllowOtherAddFriend());
                }else{
                    builder.setAllowOtherAddFriend(localServer.getAllowOtherAddFriend());
                }

                if(serverResponse.hasAllowSelfAddFriend()){
                    builder.setAllowSelfAddFriend(serverResponse.getAllowSelfAddFriend());
                }else{
                    builder.setAllowSelfAddFriend(localServer.getAllowSelfAddFriend());
                }

                if(serverResponse.hasDomain()){
                    builder.setDomain(serverResponse.getDomain());
                }else{
                    builder.setDomain(localServer.getDomain());
                }

                if(serverResponse.hasId()){
                    builder.setId(serverResponse.getId());
                }else{
                    builder.setId(localServer.getId());
                }
                serverInfo = builder.build();

                AppConfigManager.getInstance().addServerIntoRAM(serverInfo);

                String [] whereArg = new String[]{serverInfo.getId()};
                whereArgs.add(whereArg);
                ContentValues contentValue = AppConfigManager.getInstance().generateServerInfoContentValues(serverInfo);
                contentValues.add(contentValue);
            }
            AppConfigManager.getInstance().updateServerContentValues(contentValues,whereArgs);
        }

        if(serversSyncResponse.getDeleteServersCount()>0){
            ArrayList<String> deleteServerId = new ArrayList<>();
            for(Akeychat.ServerSyncResponseV2 serverResponse : serversSyncResponse.getDeleteServersList()){
                deleteServerId.add(serverResponse.getId());
                AppConfigManager.getInstance().removeServerFromRAM(serverResponse.getId());
            }
            AppConfigManager.getInstance().deleteServerByIds(deleteServerId);
        }
        AppConfigManager.getInstance().updateServerVersionCode(serversSyncResponse.getVersioncode());
        return 0;
    }


    /**
     * Convenience form that passes no refresh set, so no WithSetHolder event is sent.
     */
    public  int syncSessionTranslateInfo(Akeychat.TranslateInfosSyncResponse itemResponse,long localVersionCode){
        return syncSessionTranslateInfo(itemResponse,localVersionCode,null);
    }
    /**
     * Applies translation settings when the server version is above the local one; a
     * localVersionCode of -1 means look up the stored version first. Example: local 5 and server 5
     * returns 0 with nothing changed. Clean-all clears the configs and the receive language,
     * full-data clears only the configs, then additions and deletions follow, and the version is
     * recorded.
     */
    public  int syncSessionTranslateInfo(Akeychat.TranslateInfosSyncResponse itemResponse,long localVersionCode,HashSet<String>refreshWiths){
        if(localVersionCode==-1){
            localVersionCode = UserManager.getInstance().getSyncInfoVersionCode("session_translate");

        }
        long serverCode = itemResponse.getVersioncode() ;
        Log.i(logTag,"translateSyncResponse serverv:"+serverCode+",local v:"+localVersionCode+","+itemResponse);
        if(localVersionCode >= serverCode ){
            return 0 ;
        }
        HashSet<String>changeWiths = new HashSet<>();
        if(itemResponse.hasReceiveMsgTranslateLang()){
            String rcvLan = itemResponse.getReceiveMsgTranslateLang();
            AppConfigManager.getInstance().setRcvTranslateLan(rcvLan,true);
        }
        // Both the clean-all and full-data flags mark the change set with all, so a listener
        // refreshes every session.
        if(itemResponse.hasCleanAllData()&&itemResponse.getCleanAllData()){
            SessionManager.getInstance().clearAllTranslateConfigInfo();
            AppConfigManager.getInstance().setRcvTranslateLan("",true);
            changeWiths.add("all");
        }
        if(itemResponse.hasIsFullData()&&itemResponse.getIsFullData()){
            SessionManager.getInstance().clearAllTranslateConfigInfo();
            changeWiths.add("all");
        }
        if(itemResponse.getTranslateInfoCount()>0){
            for(Akeychat.TranslateSessionInfo info:itemResponse.getTranslateInfoList()){
                TranslateConfigData configData= SessionManager.getInstance().initTranslateConfig(info);
                SessionManager.getInstance().updateTranslateConfigByWith(configData.getWith(),configData);
                // refreshWiths is filled only when the caller passed a set; the change set is
                // built either way.
                if(refreshWiths!=null){
                    refreshWiths.add(configData.getWith());
                }
                changeWiths.add(configData.getWith());
            }
        }
        if(itemResponse.getDelTranslateInfoCount()>0){
            for(Akeychat.DeleteTranslateSessionInfo delInfo:itemResponse.getDelTranslateInfoList()){
                // Deleted entries name a peer and a session type, turned into the same with key
                // that additions use.
                String with = SessionManager.getTranslateConfigWithByPeer(delInfo.getPeername(),delInfo.getType().getNumber());
                SessionManager.getInstance().deleteTranslateConfigByWith(with);
                changeWiths.add(with);
            }
        }
        // The change event goes out only when the caller passed a set, so syncData, which uses the
        // overload without one, sends none.
        if(refreshWiths!=null){
            EventBusHelper.sendEvent(new WithSetHolder(changeWiths));
        }
        updateSyncInfo("session_translate",itemResponse.getVersioncode());
        return 0 ;
    }

    /**
     * Fetches only the folder section. A negative stored version, or onlyErr, requests from 0. The
     * reply is applied when its version is newer or it is marked full data, and any exception is
     * logged rather than thrown.
     */
    public  void syncUserFolder(boolean onlyErr){
        try {
            ArrayList<String> syncType = new ArrayList<>();
            syncType.add("sync_user_folder");
            SparseArray<Long> local = new SparseArray<>();
            long version = UserManager.getInstance().getSyncInfoVersionCode("sync_user_folder");
            if(version<0 || onlyErr){
                version =  0;
            }
            local.put(17,version);
            AllInfoSyncIq packet =  SyncManager.getSingleton().getSyncInfoResponse(local);
            if(packet== null){
                return ;
            }
            Akeychat.UserFoldersSyncResponse res = packet.getmAllSyncResponse().getUserFoldersSyncResponse();
            if(res.getVersioncode()>version || res.getIsFullData()){
                handleUserFoldersSync(res);
            }
        }catch (Exception ex){
            AkeyChatUtils.logException(ex);
        }
    }

    /**
     * Rebuilds the folder map from a folder sync: full data clears the map, then additions,
     * deletions, updates and ordering follow. Finally it saves the map, stores the user version,
     * sends the affected folder ids, and records the database version. When folders are
     * unsupported it returns first, so no version is recorded.
     */
    public void handleUserFoldersSync(Akeychat.UserFoldersSyncResponse res) {
        if(!AppConfigManager.getInstance().supportUserFolder()){
            Log.i(logTag,"dont support user folder,drop it");
            return;
        }
        Log.i(logTag,"handleUserFoldersSync:"+res);
        long dbVersion = res.getVersioncode();
        long userVersion = res.getUserVersionCode();
        HashMap<String,UserFolderItem>saveMap = AppConfigManager.getInstance().getUserFolderMap();
        if(res.getIsFullData()){
            saveMap.clear();
        }
        HashSet<String> allAffectedFolderFIDSs = new HashSet<>();
        /*处理新加的*/
        if(res.getAddFolderCount()>0){
            for(Akeychat.AddFolderProperies props:res.getAddFolderList()){
                UserFolderItem item = new UserFolderItem(props.getFolderName());
                item.setFolderID(props.getFolderID());

                // Type lists arrive as JSON arrays of ints; the text [1,3] becomes the set {1, 3}.
                JSONArray jinclude = JSON.parseArray(props.getIncludedTypes());
                HashSet<Integer> hashSet = new HashSet<>(jinclude.toJavaList(Integer.class));
                item.setIncludedTypes(hashSet);

                JSONArray jExclude = JSON.parseArray(props.getExcludedTypes());
                HashSet<Integer> exclude = new HashSet<>(jExclude.toJavaList(Integer.class));
                item.setExcludedTypes(exclude);

                if(props.getAddExcludedSessionCount()>0){
                    HashSet<String> withs = new HashSet<>(props.getAddExcludedSessionList());
                    item.setAddExcludedSession(withs);
                }
                if(props.getAddIncludedSessionCount()>0){
                    HashSet<String> withs = new HashSet<>(props.getAddIncludedSessionList());
                    item.setAddIncludedSession(withs);
                }
                /*pin sessions */
                if(props.getAddPinnedSessionCount()>0){
                    ArrayList<String> pins = new ArrayList<>();
                    for(String str : props.getAddPinnedSessionList()){
                        String with = str;
                        // The FEEDBACK_NORMAL marker is stored as the contact-operator session id,
                        // so pins refer to the real session.
                        if(ChatHisBean.FEEDBACK_NORMAL.equals(str)){
                            with = UserManager.getInstance().getContactOperatorSessionId();
                        }
                        pins.add(with);
                    }
                    item.setAddPinnedSession(pins);
                }
                item.setFolderType(props.getFoldeType().getNumber());
                // New folders are ordered by arrival time; a folderOrder in the same response
                // overrides this below.
                item.setOrder(System.currentTimeMillis());
                // A main folder's id is also stored as the main-folder key.
                if(item.isMain()){
                    AppConfigManager.getInstance().setMainFolderKey(item.getFolderID());
                }
                saveMap.put(item.getFolderID(),item);
                allAffectedFolderFIDSs.add(item.getFolderID());
            }
        }
        // Deletions run after additions, so an id both added and deleted in one response ends up
        // removed; deleted ids are not added to the affected set.
        if(res.getDeleteFolderIDCount()>0){
            for(String str : res.getDeleteFolderIDList()){
                saveMap.remove(str);
            }
        }
        if(res.getUpdateFolderCount()>0){
            for(Akeychat.UpdateFolderProperies props : res.getUpdateFolderList()){
                String fID = props.getFolderID();
                // Updates apply only to folders already in the map; unknown ids are skipped and
                // not reported.
                UserFolderItem folderItem = saveMap.get(fID);
                if(folderItem!=null){
                    String dbg = fID+"before:"+JSON.toJSONString(folderItem);
                    Log.i(logTag,dbg);
                    if(props.hasFolderName()){
                        folderItem.setName(props.getFolderName());
                    }
                    if(props.hasIncludedTypes()){
                        JSONArray jinclude = JSON.parseArray(props.getIncludedTypes());
                        HashSet<Integer> hashSet = new HashSet<>(jinclude.toJavaList(Integer.class));
                        folderItem.setIncludedTypes(hashSet);
                    }
                    if(props.hasExcludedTypes()){
                        JSONArray jExclude = JSON.parseArray(props.getExcludedTypes());
                        HashSet<Integer> exclude = new HashSet<>(jExclude.toJavaList(Integer.class));
                        folderItem.setExcludedTypes(exclude);
                    }
                    // Included sessions: additions are merged in, then deletions removed. A folder
                    // with no set that receives only deletions keeps null, and when it had no set
                    // the new set object itself becomes the folder's set.
                    HashSet<String> delHashSet = null;
                    HashSet<String> addHashSet = folderItem.getAddIncludedSession();
                    if(props.getAddIncludedSessionCount()>0){
                        delHashSet = new HashSet<>(props.getAddIncludedSessionList());
                        if(addHashSet==null){
                            addHashSet = delHashSet;
                        }else{
                            addHashSet.addAll(delHashSet);
                        }
                    }
                    if(props.getDelIncludedSessionCount()>0){
                        delHashSet = new HashSet<>(props.getDelIncludedSessionList());
                        if(addHashSet!=null){
                            addHashSet.removeAll(delHashSet);
                        }
                    }
                    folderItem.setAddIncludedSession(addHashSet);

                    // Excluded sessions follow the same add-then-remove merge.
                    addHashSet = folderItem.getAddExcludedSession();
                    if(props.getAddExcludedSessionCount()>0){
                        delHashSet = new HashSet<>(props.getAddExcludedSessionList());
                        if(addHashSet==null){
                            addHashSet = delHashSet;
                        }else{
                            addHashSet.addAll(delHashSet);
                        }
                    }
                    if(props.getDelExcludedSessionCount()>0){
                        delHashSet = new HashSet<>(props.getDelExcludedSessionList());
                        if(addHashSet!=null){
                            addHashSet.removeAll(delHashSet);
                        }
                    }
                    folderItem.setAddExcludedSession(addHashSet);

                    ArrayList<String> pins = null;
                    ArrayList<String> addPins = folderItem.getAddPinnedSession();
                    if(props.getAddPinnedSessionCount()>0){
                        pins = new ArrayList<>(props.getAddPinnedSessionList());
                        if(addPins==null){
                            addPins = new ArrayList<>();
                        }
                        for(String str : pins){
                            String with = str;
                            if(ChatHisBean.FEEDBACK_NORMAL.equals(str)){
                                with = UserManager.getInstance().getContactOperatorSessionId();
                            }
                            // Removing before appending keeps each pin once and moves it to the
                            // end: pins [a, b] with a added again become [b, a].
                            addPins.remove(with);
                            addPins.add(with);
                        }
                    }
                    if(props.getDelPinnedSessionCount()>0){
                        pins = new ArrayList<>(props.getDelPinnedSessionList());
                        if(addPins!=null){
                            addPins.removeAll(pins);
                            // Deletions compare raw ids, so a deleted FEEDBACK_NORMAL marker also
                            // removes the operator session id that additions stored in its place.
                            if(pins.contains(ChatHisBean.FEEDBACK_NORMAL)){
                                addPins.remove(UserManager.getInstance().getContactOperatorSessionId());
                            }
                        }
                    }
                    folderItem.setAddPinnedSession(addPins);
                    Log.i(logTag,fID+"after:"+JSON.toJSONString(folderItem));
                    allAffectedFolderFIDSs.add(folderItem.getFolderID());
                }
            }
        }
        // Order values follow the list position: [f2, f1] gives f2 now and f1 now plus 1. Ids not
        // in the map are ignored, and folders not listed keep their order.
        if(res.hasFolderOrder()){
            String strOrder = res.getFolderOrder();
            List<String> folderIDS = JSON.parseArray(strOrder,String.class);
            long now = System.currentTimeMillis();
            for(int i=0;i<folderIDS.size();i++){
                String fid = folderIDS.get(i);
                UserFolderItem uf = saveMap.get(fid);
                if(uf!=null){
                    uf.setOrder(now+i);
                }
            }
        }
        // The map is saved before the version and the event, so listeners read the stored state;
        // the database version is recorded last.
        AppConfigManager.getInstance().updateUserFolderMap();
        AppConfigManager.getInstance().setUserFolderVersion(userVersion,true);
        EventBusHelper.sendEvent(new StringSetHolder(allAffectedFolderFIDSs));

        SyncManager.getSingleton().updateSyncInfo("sync_user_folder",dbVersion);
    }

    /**
     * Asks the server for storage usage and returns a pair of current and maximum capacity, or -1
     * and -1 when the server reports no limit. It returns null when there is no connection, the
     * reply is missing or of another type, or any exception occurs; the collector is cancelled in
     * finally on every path.
     */
    public Map.Entry<Long,Long>querySeaweedCapacity(String fromJid){
        XMPPConnection connection = XmppConnectionManager.Companion.getInstance().getConnection();
        if(connection == null){
            Log.w(logTag,"connection is null");
            return null ;
        }
        Stanza seaweedCapcity = new SeaweedCapacityIq(fromJid);
        StanzaCollector collector =  connection.createStanzaCollector(new StanzaIdFilter(seaweedCapcity.getStanzaId()));
        try {
            connection.sendStanza(seaweedCapcity);
            Stanza resultPacket = collector.nextResult(SmackConfiguration.getDefaultReplyTimeout());
            if(resultPacket instanceof SeaweedCapacityIq){
                Akeychat.GetSeaweedfsCapacityResponse response = ((SeaweedCapacityIq)resultPacket).getmResponse();
                // A reply that leaves the limit flag unset is treated as limited, so its current
                // and maximum values are returned.
                boolean isCapcityLimit = true;
                if(response.hasIsCapacityLimit()){
                    isCapcityLimit = response.getIsCapacityLimit();
                }
                Log.i(logTag,"querySeaweedCapacity is "+response.toString()+"_"+isCapcityLimit);
                if(isCapcityLimit){
                    return new AbstractMap.SimpleEntry<>((long)response.getCurrentcapacity(),(long)response.getMaxcapacity());
                }else{
                    return new AbstractMap.SimpleEntry<>((long)-1,(long)-1);
                }
            }else{
                Log.w(logTag,"query seaweed capacity reply time out,packet error");
            }
        } catch (Exception e) {
            Log.w(logTag,"query seaweed capacity failed");
            e.printStackTrace();
        } finally {
            collector.cancel();
        }
        return null ;
    }

    /**
     * With a null JID the query goes out from the session id of the AK session for the current
     * user's JID.
     */
    public Map.Entry<Long,Long> queryAkeyCloudCapacity(String fromJID) {
        if(fromJID==null){
            User me = UserManager.getInstance().getUserMe();
            fromJID = SessionManager.getInstance().getAKSession(me.getJID()).getSessionId();
        }
        return querySeaweedCapacity(fromJID);
    }

    /**
     * Adds friends on the calling thread, or across a thread pool when more than one batch of 4000
     * is needed. Example: 9000 entries give (9000 + 3999) / 4000 = 3 batches on a pool of min(6,
     * 3) = 3 threads, covering 0 to 3999, 4000 to 7999 and 8000 to 8999. Zero entries give 0
     * batches and take the single-thread path.
     */
    private void addFriendsInBatches(List<Akeychat.UserPublicSyncResponse> addFriends,
                                     boolean forceSync,
                                     ArrayList<String> zeroLastSeenNames, HashSet<String>localFriendsListNames, boolean doSingle) {
        int adding = addFriends.size();
        User user = null;

        List<String>addJids =  new ArrayList<String>();
        List<ContentValues>addCv = new ArrayList<ContentValues>();
        ContentValues cv = null;
        int batchSize = 4000;

        int batchCount = (adding + batchSize-1)/batchSize;
        //考虑到并发问题,小批量不支持并发操作
        if(batchCount <=1 || doSingle){
            for(int i =0; i< adding; i++){
                Akeychat.UserPublicSyncResponse addFriend = addFriends.get(i);
                // One fixed username is skipped; the log text names it the assistant, which
                // syncAkeyXiaoMiInfo handles on its own.
                if(addFriend.getUsername().equals("u10000000000")){
                    Log.w(logTag,"akey assistant in user list,ignore it");
                    continue;
                }
                user = UserManager.getInstance().generateAFriend(addFriend);
                if(user == null){
                    continue;
                }
                if(forceSync){
                    localFriendsListNames.add(user.getName());
                }
                Log.i(logTag,"add one friend:"+user.getName()+",his ver:"+user.getVersionCode());
                addJids.add(user.getJID());
                cv = UserManager.getInstance().newSaveOrUpdateUserInDBWithoutWorker(user);
                if(cv!=null){
                    addCv.add(cv);
                }
                UserManager.getInstance().addOneUserIntoContacters(user);
                UserManager.getInstance().getFriendLastSeenDataHashMap().remove(user.getName());
                // Only a last-seen value of 2 is left out of the later last-seen query.
                if(user.getLastSeen()!=2){
                    zeroLastSeenNames.add(user.getName());
                }
            }
            // All rows from this path are written in one batch, and pending add-friend notices for
            // the new JIDs are then refreshed.
            UserManager.getInstance().batchSaveFriendWithoutWorker(addCv);
            NoticeManager.getInstance().refreshBatchAddRequestAfterSubscribed(addJids);

        }else{
            //启动处理耗时操作
            ExecutorService ex = Executors.newFixedThreadPool(Math.min(6, batchCount));
            List<List<ContentValues>> results = new ArrayList<>();
            List<List<String>> jidBatches = new ArrayList<>();
            List<List<String>> lastseenBatches = new ArrayList<>();
            List<HashSet<String>> friendBatches = new ArrayList<>();



            // Every per-batch list is created on this thread and written only by its own task, so
            // tasks never share an output list; results are merged after the pool ends.
            for(int i=0;i<batchCount;i++){
                ArrayList<ContentValues> result = new ArrayList<>();
                ArrayList<String> allJids = new ArrayList<>();
                ArrayList<String> eachLastseen = new ArrayList<>();
                HashSet<String> friendNames = new HashSet<>();
                results.add(result);
                jidBatches.add(allJids);
                lastseenBatches.add(eachLastseen);
                friendBatches.add(friendNames);

                int finalI = i;
                ex.submit(()->{
                    int start = finalI*batchSize;
                    addFriendsRange(start,batchSize, adding,addFriends,forceSync,friendNames,allJids,result, eachLastseen);
                });
            }
            ex.shutdown();

            try {
                // Waits in rounds of 360 seconds until every task has finished. If interrupted, the
                // pool is stopped and the whole list is processed again on the single-thread path.
                while(!ex.awaitTermination(360, TimeUnit.SECONDS)){
                    Log.w(logTag,"addNewFriend tasks still running, keep waiting");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                ex.shutdownNow();
                Log.i(logTag,"addNewFriend InterruptedException ,do single");
                addFriendsInBatches(addFriends,forceSync,zeroLastSeenNames,localFriendsListNames,true);
                return;
            }
            // Merging runs in batch index order, so the combined lists follow the order of the
            // input.
            if(!results.isEmpty()){
                for(int i=0;i<batchCount;i++){
                    addCv.addAll(results.get(i));
                    addJids.addAll(jidBatches.get(i));
                    zeroLastSeenNames.addAll(lastseenBatches.get(i));
                    localFriendsListNames.addAll(friendBatches.get(i));
                }
            }
            UserManager.getInstance().batchSaveFriendWithoutWorker(addCv);
            NoticeManager.getInstance().refreshBatchAddRequestAfterSubscribed(addJids);
        }
    }

    /**
     * Handles entries from start up to min(start + size, total): start 8000, size 4000 and total
     * 9000 cover 8000 to 8999. Each name, JID and row goes into the caller's per-batch lists.
     */
    private void addFriendsRange(int start,int size,int total,List<Akeychat.UserPublicSyncResponse> list,boolean forceSync ,HashSet<String> localFriendsListNames,List<String>addJids,List<ContentValues> out,List<String> zeroLastTime){
        for(int i=start; i<Math.min(start + size,total); i++){
            Akeychat.UserPublicSyncResponse addFriend = list.get(i);
            if(addFriend.getUsername().equals("u10000000000")){
                 Log.w(logTag,"akey assistant in user list,ignore it");
                continue;
            }
            User user = UserManager.getInstance().generateAFriend(addFriend);
            if(user == null){
                continue;
            }
            if(forceSync){
                localFriendsListNames.add(user.getName());
            }
            Log.i(logTag,"add one friend:"+user.getName()+",his ver:"+user.getVersionCode());
            addJids.add(user.getJID());
            ContentValues cv = UserManager.getInstance().newSaveOrUpdateUserInDBWithoutWorker(user);
            if(cv!=null){
                out.add(cv);
            }
            UserManager.getInstance().addOneUserIntoContacters(user);
            UserManager.getInstance().getFriendLastSeenDataHashMap().remove(user.getName());
            if(user.getLastSeen()!=2){
                zeroLastTime.add(user.getName());
            }
        }
    }


    /**
     * Updates friends with the same batching as additions; an empty list returns before any
     * database write. Unlike the add path, it waits a single time of up to 360 seconds before
     * merging, and on interruption it restores the flag, stops the pool and reruns the whole list
     * on the single-thread path.
     */
    private void updateFriendsInBatches(List<Akeychat.UserPublicSyncResponse> updates,
                                        ArrayList<String> zeroLastSeenNames ,boolean doSingle) {
        int updating = updates.size();
        if (updating <= 0) {
            return;
        }
        User u = null;
        List<ContentValues> out = new ArrayList<ContentValues>(updating);
        ContentValues cv = null;

        int batchSize = 4000;
        int batchCount = (updating + batchSize -1)/batchSize;

        if(batchCount<=1 ||doSingle){

            for(int i=0;i<updating;i++){
                Akeychat.UserPublicSyncResponse updateFriend = updates.get(i);
                u = UserManager.getInstance().generateAFriend(updateFriend);
                if(u!=null){
                    Log.i(logTag,"update a friend,"+updateFriend.getUsername());
                    cv = UserManager.getInstance().newSaveOrUpdateUserInDBWithoutWorker(u);
                    if(cv !=null)
                        out.add(cv);
                    if(u.getLastSeen()!=2){
                        zeroLastSeenNames.add(u.getName());
                    }
                }
            }
        }else{
              List<List<ContentValues> >result = new ArrayList<>();
              List<List<String>>lastseenList = new ArrayList<>();
            ExecutorService ex = Executors.newFixedThreadPool(Math.min(6,batchCount));
            for(int i=0;i<batchCount;i++){
                ArrayList<ContentValues> eachOut = new ArrayList<>();
                ArrayList<String> eachLastseen = new ArrayList<>();
                result.add(eachOut);
                lastseenList.add(eachLastseen);
                int finalI = i;
                ex.submit(()->{
                    int start = finalI *batchSize;
                    updateFriendsRange(start,batchSize,updating,updates,eachOut,eachLastseen);
                });
            }
            ex.shutdown();
            try{
                ex.awaitTermination(360,TimeUnit.SECONDS);
            }catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                ex.shutdownNow();
                Log.i(logTag,"updateFriend InterruptedException ,do single");
                updateFriendsInBatches(updates,zeroLastSeenNames,true);
                return;
            }

            // Per-batch rows and last-seen names are merged in batch index order before the single
            // batch save below.
            if(!result.isEmpty()){
                for(int i=0;i<batchCount;i++){
                    out.addAll(result.get(i));
                    zeroLastSeenNames.addAll(lastseenList.get(i));
                }
            }
        }
        // The batch save is skipped when no update produced a row.
        if (!out.isEmpty()) {
            UserManager.getInstance().batchSaveFriendWithoutWorker(out);
        }
    }

    /**
     * Same range rule as addFriendsRange, writing only into the lists given for its batch; entries
     * that fail to build are skipped.
     */
    private void updateFriendsRange(int start,int size,int total, List<Akeychat.UserPublicSyncResponse> updates,List<ContentValues> out,List<String>zeroLastSeenNames){
        for(int i=start;i<Math.min(start+size,total);i++){
            Akeychat.UserPublicSyncResponse updateFriend = updates.get(i);
            User u = UserManager.getInstance().generateAFriend(updateFriend);
            if(u!=null){
                Log.i(logTag,"update a friend,"+updateFriend.getUsername());
                ContentValues cv = UserManager.getInstance().newSaveOrUpdateUserInDBWithoutWorker(u);
                if(cv !=null)
                    out.add(cv);
                if(u.getLastSeen()!=2){
                    zeroLastSeenNames.add(u.getName());
                }
            }
        }
    }

}
