/*
 * Keeps role permission definitions in a map of role id to Role, backed by a "role" database
 * table. Role sync responses from the server are merged into Role objects by generateARole or
 * upDateARole, which take the instance already in the map when there is one.
 * saveOrUpdateRoleInDBWithoutWorker then writes the role as a row. Reads go through getRoleById,
 * which checks the map first, falls back to the table and caches what it finds. That role data
 * feeds the friend-permission codes from getRoleResult and the message size and row checks in
 * judgeSpeakLimitByRole. The database helper is held in a static field that is filled lazily and
 * shared by every instance.
 */
package im.sdk.manager;

import app.callback.Handler;
import im.sdk.manager.AppConfigManager;
import ak.application.AKApplication;
import app.db.DataBaseHelper;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.ChatMessage;
import ak.im.module.Role;
import ak.im.module.User;
import im.utils.EventBusHelper;
import im.utils.FaceConversionUtil;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import event.MyRoleChangedEvent;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;
import com.google.protobuf.ProtocolStringList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Used mainly through the SingletonHolder instance, but the constructor is public. Any other
 * instance gets its own map and still shares the static dbHelper.
 */
public class RoleManager {
    private String tag = "RoleManager";
    /**
     * Live cache of roles keyed by role id, declared as a raw type, so reads cast to Role.
     * initLocalRoles fills it from the table, getRoleById and addRoleToRam add entries, and
     * removeLocalRoles takes them out. generateARole and upDateARole edit the Role objects already
     * in it, so changes show up here before anything is saved.
     */
    ConcurrentHashMap currentRoles;
    /**
     * Static, so every RoleManager shares one helper. It stays null until getDbHelper fetches it.
     * Several methods below test this field directly and do nothing until that first fetch has
     * happened.
     */
    private static DataBaseHelper dbHelper;

    /**
     * The map is stored as given, not copied, so the caller and this manager share the same
     * entries.
     */
    public RoleManager(ConcurrentHashMap<String, Role> currentRoles) {
        this.currentRoles = currentRoles;
    }

    /**
     * Copies the protobuf id list and swaps the first Role.SELF marker for the role's own id. For
     * example, ["a", SELF, "b"] with id "r1" becomes ["a", "r1", "b"]. indexOf finds only the
     * first match, so a second SELF entry would stay as it is.
     */
    private ArrayList replaceSelfId(ProtocolStringList idsList, String id) {
        ArrayList<String> tempAr = new ArrayList(idsList);
        if (tempAr.contains(Role.SELF)) {
            tempAr.set(tempAr.indexOf(Role.SELF), id);
        }
        return tempAr;
    }

    /**
     * Fetches the helper lazily on the first call and caches it in the static field for every
     * later call.
     */
    private DataBaseHelper getDbHelper() {
        if (dbHelper == null) {
            Log.w(tag, "dbhelper is null get again");
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    /**
     * Full column list that saveOrUpdateRoleInDBWithoutWorker passes to saveRoleValues. Order does
     * not matter, because saveRoleValues picks each value by column name. A new column has to be
     * added here, to the switch in saveRoleValues and to both cursor mappers.
     */
    private String[] getRoleColumns() {
        return new String[]{"role_id",
                "name",
                "description",
                "allowed_roles_ids",
                "need_auth_roles_ids",
                "forbidden_roles_ids",
                "head_shot_url",
                "head_shot_name",
                "head_shot_switch",
                "allow_create_group",
                "allow_delete_friend",
                "allow_delete_message",
                "allow_remote_destroy",
                "share_invitation_code",
                "allow_group_send",
                "allow_close_receipt",
                "trustdevicelogin",
                "role_send_message_limit", "role_send_message_length", "role_send_message_rows",
                "allow_role_send_message_limit", "allow_role_send_message_length", "allow_role_send_message_rows",
                "private_info_user_visible_day", "private_info_user_visible_day_used_for_miyun", "role_force_read", "allow_use_smart_reply", "allow_role_translate", "allow_role_app_set_storage_day", "allow_role_send_voice_message"};
    }

    /**
     * The holder class is only loaded on the first call, so the single instance and its empty map
     * are created then.
     */
    public static RoleManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void deleteLocalRolesFromDb(List roleIds) {
        // Checks the static field itself rather than calling getDbHelper, so the delete is skipped
        // and logged if nothing has fetched the helper yet. A null id list is also skipped.
        if ((dbHelper != null) && (roleIds != null)) {
            getDbHelper().deleteByField("role", "role_id", roleIds);
        } else
            Log.w(tag, "some var is null,del-local-roles-failed");
    }

    /**
     * Turns the current cursor row into a new Role, using the row's own role_id. The query must
     * select every column named here, which "select *" does. The rowNum argument is not read.
     */
    private static Role cursorToRole(Cursor cursor, int rowNum) {
        Role role = new Role();
        role.setId(cursor.getString(cursor.getColumnIndex("role_id")));
        role.setName(cursor.getString(cursor.getColumnIndex("name")));
        role.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        // Id lists are stored as single strings. changeStringToList reverses changeListToString
        // from saveRoleValues, so the two must keep the same format.
        role.setAllowed_roles_ids(role.changeStringToList(cursor.getString(cursor.getColumnIndex("allowed_roles_ids"))));
        role.setNeed_auth_roles_ids(role.changeStringToList(cursor.getString(cursor.getColumnIndex("need_auth_roles_ids"))));
        role.setForbidden_roles_ids(role.changeStringToList(cursor.getString(cursor.getColumnIndex("forbidden_roles_ids"))));
        role.setHead_shot_url(cursor.getString(cursor.getColumnIndex("head_shot_url")));
        role.setHead_shot_name(cursor.getString(cursor.getColumnIndex("head_shot_name")));
        // The switch is stored and read back as text. saveRoleValues writes "true" or "false", but
        // only when the role carried the flag.
        role.setHead_shot_switch(cursor.getString(cursor.getColumnIndex("head_shot_switch")));
        // Flags are stored as text. Boolean.valueOf returns true only for "true" ignoring case, so
        // a null or any other text in the column reads as false.
        role.setAllow_create_group(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_create_group"))));
        role.setAllow_delete_friend(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_delete_friend"))));
        role.setAllow_delete_message(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_delete_message"))));
        role.setAllow_remote_destroy(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_remote_destroy"))));
        role.setShare_invitation_code(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("share_invitation_code"))));
        role.setAllow_group_send(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_group_send"))));
        role.setAllow_close_receipt(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_close_receipt"))));
        role.setTrustdevicelogin(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("trustdevicelogin"))));
        role.setAllow_role_send_message_length(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_role_send_message_length"))));
        role.setAllow_role_send_message_limit(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_role_send_message_limit"))));
        role.setAllow_role_send_message_rows(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_role_send_message_rows"))));
        role.setRole_send_message_length(cursor.getString(cursor.getColumnIndex("role_send_message_length")));
        role.setRole_send_message_limit(cursor.getString(cursor.getColumnIndex("role_send_message_limit")));
        role.setRole_send_message_rows(cursor.getString(cursor.getColumnIndex("role_send_message_rows")));
        // This is the one integer column read with getInt. saveRoleValues stores it as a number.
        role.setUserVisibleDay(cursor.getInt(cursor.getColumnIndex("private_info_user_visible_day")));
        role.setUserVisibleDayUsedForMiyun(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("private_info_user_visible_day_used_for_miyun"))));
        Boolean isForce = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("role_force_read")));
        role.setForce_only_read(isForce);
        role.setAllow_use_smart_reply(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_use_smart_reply"))));
        role.setAllow_translate(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_role_translate"))));
        role.setAllow_app_set_storage_day(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_role_app_set_storage_day"))));
        role.setAllow_send_voice_message(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_role_send_voice_message"))));

        Log.debug("force", "all " + isForce + "," + role.getId());
        return role;
    }

    /**
     * Same mapping as cursorToRole, except the id comes from the caller and not from the role_id
     * column. getRoleById passes the id it queried by.
     */
    private static Role cursorToRoleWithId(String id, Cursor cursor, int rowNum) {
        Role role = new Role();
        role.setId(id);
        role.setName(cursor.getString(cursor.getColumnIndex("name")));
        role.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        role.setAllowed_roles_ids(role.changeStringToList(cursor.getString(cursor.getColumnIndex("allowed_roles_ids"))));
        role.setNeed_auth_roles_ids(role.changeStringToList(cursor.getString(cursor.getColumnIndex("need_auth_roles_ids"))));
        role.setForbidden_roles_ids(role.changeStringToList(cursor.getString(cursor.getColumnIndex("forbidden_roles_ids"))));
        role.setHead_shot_url(cursor.getString(cursor.getColumnIndex("head_shot_url")));
        role.setHead_shot_name(cursor.getString(cursor.getColumnIndex("head_shot_name")));
        role.setHead_shot_switch(cursor.getString(cursor.getColumnIndex("head_shot_switch")));
        role.setAllow_create_group(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_create_group"))));
        role.setAllow_delete_friend(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_delete_friend"))));
        role.setAllow_delete_message(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_delete_message"))));
        role.setAllow_remote_destroy(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_remote_destroy"))));
        role.setShare_invitation_code(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("share_invitation_code"))));
        role.setAllow_group_send(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_group_send"))));
        role.setAllow_close_receipt(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_close_receipt"))));
        role.setTrustdevicelogin(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("trustdevicelogin"))));
        role.setAllow_role_send_message_length(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_role_send_message_length"))));
        role.setAllow_role_send_message_limit(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_role_send_message_limit"))));
        role.setAllow_role_send_message_rows(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_role_send_message_rows"))));
        role.setRole_send_message_length(cursor.getString(cursor.getColumnIndex("role_send_message_length")));
        role.setRole_send_message_limit(cursor.getString(cursor.getColumnIndex("role_send_message_limit")));
        role.setRole_send_message_rows(cursor.getString(cursor.getColumnIndex("role_send_message_rows")));
        role.setUserVisibleDay(cursor.getInt(cursor.getColumnIndex("private_info_user_visible_day")));
        role.setUserVisibleDayUsedForMiyun(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("private_info_user_visible_day_used_for_miyun"))));
        Boolean isForce = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("role_force_read")));
        role.setForce_only_read(isForce);
        role.setAllow_use_smart_reply(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_use_smart_reply"))));
        role.setAllow_translate(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_role_translate"))));
        role.setAllow_app_set_storage_day(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_role_app_set_storage_day"))));
        role.setAllow_send_voice_message(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("allow_role_send_voice_message"))));

        Log.debug("force", "one " + isForce + "," + role.getId());
        return role;
    }

    /**
     * Returns null when no helper can be obtained, so callers that loop over the result need a
     * helper to exist. The query is run with no bind arguments.
     */
    private List queryRoleList(DataBaseHelper.RowMapper rowMapper, String sql) {
        if (getDbHelper() == null) {
            Log.w(tag, "query For List is failed for null db helper");
            return null;
        } else return getDbHelper().queryForList(rowMapper, sql, null);
    }

    /**
     * Single-row lookup with bind arguments. It returns null when there is no helper; what it
     * returns for zero rows depends on the helper's queryForObject.
     */
    private Object queryRoleObject(DataBaseHelper.RowMapper rowMapper, String sql, String[] args) {
        if (getDbHelper() == null) {
            Log.w(tag, "query for obj failed for null db helper,sql:" + sql + ",args:" + args);
            return null;
        } else return getDbHelper().queryForObject(rowMapper, sql, args);
    }

    /**
     * Returns the helper's update result, normally the number of rows changed, or -1 when the
     * static helper has not been fetched yet.
     */
    private int updateRole(String table, ContentValues cv, String whereClause, String[] whereArgs) {
        if (dbHelper != null) return getDbHelper().update(table, cv, whereClause, whereArgs);
        else {
            Log.w(tag, "db helper is null,update failed");
            return -1;
        }
    }

    /**
     * Builds ContentValues from the given columns and then updates the row if role_id already
     * exists in the table, or inserts it if not. The result mixes two meanings: the update's row
     * count or -1, or the insert's row id or -1.
     */
    private long saveRoleValues(Role role, String[] columns) {
        ContentValues cv = new ContentValues();
        // Each column name picks its getter by string. A name not listed in the switch is skipped
        // quietly.
        for (String column : columns) {
            switch (column) {
                case "role_id":
                    cv.put(column, role.getId());
                    break;
                case "name":
                    cv.put(column, role.getName());
                    break;
                case "description":
                    cv.put(column, role.getDescription());
                    break;
                case "allowed_roles_ids":
                    cv.put(column, role.changeListToString(role.getAllowed_roles_ids()));
                    break;
                case "need_auth_roles_ids":
                    cv.put(column, role.changeListToString(role.getNeed_auth_roles_ids()));
                    break;
                case "forbidden_roles_ids":
                    cv.put(column, role.changeListToString(role.getForbidden_roles_ids()));
                    break;
                case "head_shot_url":
                    cv.put(column, role.getHead_shot_url());
                    break;
                case "head_shot_name":
                    cv.put(column, role.getHead_shot_name());
                    break;
                case "head_shot_switch":
                    // Written only when the sync carried a head-shot switch. When hasHeadSwitch is
                    // false, an update leaves the stored value in place, and an insert leaves the
                    // column empty.
                    if (role.isHasHeadSwitch())
                        cv.put(column, Boolean.toString(role.isHead_shot_switch()));
                    break;
                case "allow_create_group":
                    // Flags are written as "true" or "false" text so the Boolean.valueOf reads in
                    // the cursor mappers get them back the same way.
                    cv.put(column, Boolean.toString(role.isAllow_create_group()));
                    break;
                case "allow_delete_friend":
                    cv.put(column, Boolean.toString(role.isAllow_delete_friend()));
                    break;
                case "allow_delete_message":
                    cv.put(column, Boolean.toString(role.isAllow_delete_message()));
                    break;
                case "allow_remote_destroy":
                    cv.put(column, Boolean.toString(role.isAllow_remote_destroy()));
                    break;
                case "share_invitation_code":
                    cv.put(column, Boolean.toString(role.isShare_invitation_code()));
                    break;
                case "allow_group_send":
                    cv.put(column, Boolean.toString(role.isAllow_group_send()));
                    break;
                case "allow_close_receipt":
                    cv.put(column, Boolean.toString(role.isAllow_close_receipt()));
                    break;
                case "trustdevicelogin":
                    cv.put(column, Boolean.toString(role.isTrustdevicelogin()));
                    break;
                case "allow_role_send_message_length":
                    cv.put(column, Boolean.toString(role.isAllow_role_send_message_length()));
                    break;
                case "allow_role_send_message_limit":
                    cv.put(column, Boolean.toString(role.isAllow_role_send_message_limit()));
                    break;
                case "allow_role_send_message_rows":
                    cv.put(column, Boolean.toString(role.isAllow_role_send_message_rows()));
                    break;
                case "role_send_message_length":
                    cv.put(column, role.getRole_send_message_length());
                    break;
                case "role_send_message_rows":
                    cv.put(column, role.getRole_send_message_rows());
                    break;
                case "role_send_message_limit":
                    cv.put(column, role.getRole_send_message_limit());
                    break;
                case "private_info_user_visible_day":
                    // Stored as a number, to match the getInt read in the cursor mappers.
                    cv.put(column, role.getUserVisibleDay());
                    break;
                case "private_info_user_visible_day_used_for_miyun":
                    cv.put(column, Boolean.toString(role.isUserVisibleDayUsedForMiyun()));
                    break;
                case "role_force_read":
                    cv.put(column, Boolean.toString(role.isForce_only_read()));
                    break;
                case "allow_use_smart_reply":
                    cv.put(column, Boolean.toString(role.isAllow_use_smart_reply()));
                    break;
                case "allow_role_translate":
                    cv.put(column, Boolean.toString(role.isAllow_translate()));
                    break;
                case "allow_role_send_voice_message":
                    cv.put(column,Boolean.toString(role.isAllow_send_voice_message()));
                    break;
                case "allow_role_app_set_storage_day":
                    cv.put(column, Boolean.toString(role.isAllow_app_set_storage_day()));
            }
        }
        //如果要存的角色的其他的字段都没有的情况下就返回说不需要保存
        if (cv.size() == 0) {
            return 0;
        }
        // Existence is checked in the role table only, so a role cached in memory but never saved
        // is inserted.
        if (getDbHelper().isExistsByField("role", "role_id", role.getId())) {
            Log.w(tag, "update a new role" + cv.size());
            // The role_id bind argument and the existence check both use role.getId(), so a role
            // with a null id cannot be matched to an existing row.
            return updateRole("role", cv, "role_id=?", new String[]{role.getId()});
        } else {
            Log.w(tag, "insert a new role" + cv.size());
            return insert("role", cv);
        }
    }

    /**
     * Adds or replaces the entry under the role's id. A null role or a role with no id is only
     * logged, because ConcurrentHashMap does not accept null keys.
     */
    public void addRoleToRam(Role role) {
        if (currentRoles != null) {
            if ((role != null) && (role.getId() != null)) {
                currentRoles.put(role.getId(), role);
            } else {
                String name = null;
                if (role != null) {
                    name = role.getName();
                }
                Log.w(tag, "user is null add into currentRoles failed:" + name);
            }
        } else {
            Log.w(tag, "currentRoles is null add into currentRoles failed:" + role);
        }
    }

    /**
     * Hands the handler to MessageManager's database handler queue; when and on which thread it
     * runs is up to that queue.
     */
    public void addUserManagerWork(Handler handler) {
        MessageManager.getInstance().addDBHandler(handler);
    }

    /**
     * Queues only the table delete. Removing the same ids from the in-memory map is done
     * separately by removeLocalRoles.
     */
    public void batchDeleteLocalRoles(final List<String> list) {
        addUserManagerWork(() -> deleteLocalRolesFromDb(list));
    }

    /**
     * 把收到的角色同步的结果解析位角色
     *
     * @param roleSyncResponse 角色同步的结果
     * @return role 解析后的角色对象
     **/
    public Role generateARole(Akeychat.RoleSyncResponse roleSyncResponse) {
        if (roleSyncResponse == null) {
            return null;
        }
        Log.i(tag, "role generate " + roleSyncResponse);
        String id = roleSyncResponse.getId();
        if (TextUtils.isEmpty(id)) {
            Log.d(tag, "response role id is null");
            return null;
        }
        Role role;
        // When the id is already cached, the cached Role is changed in place, so every holder of
        // that object sees the sync at once. A role new to the map is not added here; callers must
        // use addRoleToRam.
        if (currentRoles != null) {
            if (currentRoles.containsKey(id)) {
                role = (Role) currentRoles.get(id);
            } else {
                role = new Role();
            }
        } else {
            role = new Role();
        }
        if (roleSyncResponse.hasId()) {
            role.setId(roleSyncResponse.getId());
        }
        if (roleSyncResponse.hasName()) {
            role.setName(roleSyncResponse.getName());
        }
        // hasHeadSwitch records whether this sync carried the switch. saveRoleValues writes the
        // head_shot_switch column only when it is true.
        if (roleSyncResponse.hasHeadShotSwitch()) {
            role.setHead_shot_switch(roleSyncResponse.getHeadShotSwitch() + "");
            role.setHasHeadSwitch(true);
        } else {
            role.setHasHeadSwitch(false);
        }
        if (roleSyncResponse.hasDescription()) {
            role.setDescription(roleSyncResponse.getDescription());
        }
        if (roleSyncResponse.hasHeadShotName()) {
            role.setHead_shot_name(roleSyncResponse.getHeadShotName());
        }
        if (roleSyncResponse.hasHeadShotUrl()) {
            role.setHead_shot_url(roleSyncResponse.getHeadShotUrl());
        }
        // Each id list follows the same three cases. A clear flag empties the list; otherwise a
        // non-empty list from the server replaces the old one with SELF swapped for this id; an
        // empty list with no clear flag keeps the old value.
        if (!roleSyncResponse.getClearAllowed()) {
            if (roleSyncResponse.getAllowedRolesIdsCount() > 0) {
                role.setAllowed_roles_ids(replaceSelfId(roleSyncResponse.getAllowedRolesIdsList(), id));
            }
        } else {
            role.setAllowed_roles_ids(new ArrayList<>());
        }

        if (!roleSyncResponse.getClearNeedAuth()) {
            if (roleSyncResponse.getNeedAuthRolesIdsCount() > 0) {
                role.setNeed_auth_roles_ids(replaceSelfId(roleSyncResponse.getNeedAuthRolesIdsList(), id));
            }
        } else {
            role.setNeed_auth_roles_ids(new ArrayList<>());
        }

        if (!roleSyncResponse.getClearForbidden()) {
            if (roleSyncResponse.getForbiddenRolesIdsCount() > 0) {
                role.setForbidden_roles_ids(replaceSelfId(roleSyncResponse.getForbiddenRolesIdsList(), id));
            }
        } else {
            role.setForbidden_roles_ids(new ArrayList());
        }

        // Unlike upDateARole, each of these permission flags falls back to true when the response
        // leaves it out. That means a full sync resets any earlier false that the server did not
        // send again.
        if (roleSyncResponse.hasAllowCreateGroup()) {
            role.setAllow_create_group(roleSyncResponse.getAllowCreateGroup());
        } else {
            role.setAllow_create_group(true);
        }
        if (roleSyncResponse.hasAllowDeleteFriend()) {
            role.setAllow_delete_friend(roleSyncResponse.getAllowDeleteFriend());
        } else {
            role.setAllow_delete_friend(true);
        }
        if (roleSyncResponse.hasAllowDeleteMessage()) {
            role.setAllow_delete_message(roleSyncResponse.getAllowDeleteMessage());
        } else {
            role.setAllow_delete_message(true);
        }
        if (roleSyncResponse.hasAllowRemoteDestroy()) {
            role.setAllow_remote_destroy(roleSyncResponse.getAllowRemoteDestroy());
        } else {
            role.setAllow_remote_destroy(true);
        }
        if (roleSyncResponse.hasShareInvitationCode()) {
            role.setShare_invitation_code(roleSyncResponse.getShareInvitationCode());
        } else {
            role.setShare_invitation_code(true);
        }
        if (roleSyncResponse.hasAllowCloseReceipt()) {
            role.setAllow_close_receipt(roleSyncResponse.getAllowCloseReceipt());
        } else {
            role.setAllow_close_receipt(true);
        }

        if (roleSyncResponse.hasAllowGroupSend()) {
            role.setAllow_group_send(roleSyncResponse.getAllowGroupSend());
        } else {
            role.setAllow_group_send(true);
        }
        // The trusted-device flag is the exception and falls back to false when absent.
        if (roleSyncResponse.hasTrustdevicelogin()) {
            role.setTrustdevicelogin(roleSyncResponse.getTrustdevicelogin());
        } else {
            role.setTrustdevicelogin(false);
        }
        // From here on, fields the response leaves out keep the value they already had on the
        // reused or new Role.
        if (roleSyncResponse.hasAllowRoleSendMessageLength()) {
            role.setAllow_role_send_message_length(roleSyncResponse.getAllowRoleSendMessageLength());
        }
        if (roleSyncResponse.hasAllowRoleSendMessageLimit()) {
            role.setAllow_role_send_message_limit(roleSyncResponse.getAllowRoleSendMessageLimit());
        }
        if (roleSyncResponse.hasAllowRoleSendMessageRows()) {
            role.setAllow_role_send_message_rows(roleSyncResponse.getAllowRoleSendMessageRows());
        }
        if (roleSyncResponse.hasRoleSendMessageRows()) {
            role.setRole_send_message_rows(roleSyncResponse.getRoleSendMessageRows());
        }
        if (roleSyncResponse.hasRoleSendMessageLimit()) {
            role.setRole_send_message_limit(roleSyncResponse.getRoleSendMessageLimit());
        }
        if (roleSyncResponse.hasRoleSendMessageLength()) {
            role.setRole_send_message_length(roleSyncResponse.getRoleSendMessageLength());
        }
        if (roleSyncResponse.hasRoleVisibleDayUsedForMiyun()) {
            role.setUserVisibleDayUsedForMiyun(roleSyncResponse.getRoleVisibleDayUsedForMiyun());
        }
        if (roleSyncResponse.hasRoleVisibleDay()) {
            role.setUserVisibleDay(roleSyncResponse.getRoleVisibleDay());
        }
        if(roleSyncResponse.hasForceOnlyRead()){
            role.setForce_only_read(roleSyncResponse.getForceOnlyRead());
        }
        if(roleSyncResponse.hasAllowUseSmartReply()){
            role.setAllow_use_smart_reply(roleSyncResponse.getAllowUseSmartReply());
        }
        if(roleSyncResponse.hasAllowUseIntelligentTranslation()){
            role.setAllow_translate(roleSyncResponse.getAllowUseIntelligentTranslation());
        }
        if(roleSyncResponse.hasAllowAppSetStorageDay()){
            role.setAllow_app_set_storage_day(roleSyncResponse.getAllowAppSetStorageDay());
        }
        if(roleSyncResponse.hasAllowSendVoiceMessage()){
            role.setAllow_send_voice_message(roleSyncResponse.getAllowSendVoiceMessage());
        }
        return role;
    }

    /**
     * Each row becomes a Role through cursorToRole. The result is null if no database helper is
     * available.
     */
    public List<Role> getAllRoleFromDB() {
        return queryRoleList((cursor, rowNum) -> cursorToRole(cursor, rowNum), "select * from role");
    }

    /**
     * Returns the live map itself, so changes made by the caller affect this manager's cache.
     */
    public ConcurrentHashMap<String, Role> getCurrentRoles() {
        return currentRoles;
    }

    /* 查询一个当前角色
     * */
    public Role getRoleById(String id) {
        if (TextUtils.isEmpty(id))
            return null;
        // Uses the map when it can. On a miss it queries the table and caches a found row, so
        // later calls for that id skip the database. The map is used without a null check.
        if (currentRoles.containsKey(id)) {
            return (Role) currentRoles.get(id);
        }
        // Binds the id as an argument rather than adding it to the SQL text, and uses the queried
        // id as the Role id.
        Role role = (Role) queryRoleObject((cursor, i) -> cursorToRoleWithId(id, cursor, i), "select * from role where role_id=?", new String[]{id});
        if (role != null) {
            currentRoles.put(id, role);
        }
        return role;
    }

    /**
     * 从内存中去查看是否有user_role_id对应的角色
     *
     * @param user_role_id 要查询的userrole id
     * @return 查询到的角色
     */
    public Role getRoleByIdFromDam(String user_role_id) {

        if (TextUtils.isEmpty(user_role_id)) {
            Log.i(tag, "user_role_id is null");
            return null;
        }
        // Looks only at memory and never at the table, unlike getRoleById. An empty map gives null
        // even if the table has the role.
        if ((currentRoles == null) || (currentRoles.size() == 0)) {
            Log.i(tag, "currentRoles is null");
            return null;
        }
        if (currentRoles.containsKey(user_role_id)) {
            return (Role) currentRoles.get(user_role_id);
        }
        return null;
    }

    /*获得角色权限的结果，1表示是可以的，2表示需要验证，3表示不允许，0表示未涉及*/
    public int getRoleResult(Role role) {
        int returnInt = 1;
        if (role != null) {
            String userRoleId = UserManager.getInstance().getUserMe().getUser_role_id();

            List<String> allowedRoelsIdList = role.getAllowed_roles_ids() == null ? new ArrayList<>() : role.getAllowed_roles_ids();
            // The lists are checked in the order allowed, need-auth, forbidden, and the first
            // match wins. A user role listed as both allowed and forbidden gets 1. Role.ALL in a
            // list matches any user role. If none of the lists matches, the result is 0.
            if (allowedRoelsIdList.contains(Role.ALL) || allowedRoelsIdList.contains(userRoleId)) {
                returnInt = 1;
            } else {
                List<String> needAuthRoleIdList = role.getNeed_auth_roles_ids() == null ? new ArrayList<>() : role.getNeed_auth_roles_ids();
                if (needAuthRoleIdList.contains(Role.ALL) || needAuthRoleIdList.contains(userRoleId)) {
                    returnInt = 2;
                } else {
                    List<String> forbiddenRepleIdList = role.getForbidden_roles_ids() == null ? new ArrayList<>() : role.getForbidden_roles_ids();
                    if (forbiddenRepleIdList.contains(Role.ALL) || forbiddenRepleIdList.contains(userRoleId)) {
                        returnInt = 3;
                    } else{
                        returnInt = 0;
                    }
                }
            }
        } else {
            // With no role to check, the result comes from the app config instead: 1 when
            // auto-adding friends is allowed, otherwise 2.
            returnInt = AppConfigManager.getInstance().isAllowAutoAddFriend() ? 1 : 2;
        }
        return returnInt;
    }

    /**
     * Same rules as getRoleResult(Role), but it first resolves the id through getRoleById, so an
     * id missing from both the map and the table falls back to the app config rule.
     */
    public int getRoleResult(String roleId){
        Log.d(tag ,"the role id is " + roleId);
        Role role = getRoleById(roleId);
        int returnInt = 1;
        if (role != null) {
            String userRoleId = UserManager.getInstance().getUserMe().getUser_role_id();

            List<String> allowedRoelsIdList = role.getAllowed_roles_ids() == null ? new ArrayList<>() : role.getAllowed_roles_ids();
            if (allowedRoelsIdList.contains(Role.ALL) || allowedRoelsIdList.contains(userRoleId)) {
                returnInt = 1;
            } else {
                List<String> needAuthRoleIdList = role.getNeed_auth_roles_ids() == null ? new ArrayList<>() : role.getNeed_auth_roles_ids();
                if (needAuthRoleIdList.contains(Role.ALL) || needAuthRoleIdList.contains(userRoleId)) {
                    returnInt = 2;
                } else {
                    List<String> forbiddenRepleIdList = role.getForbidden_roles_ids() == null ? new ArrayList<>() : role.getForbidden_roles_ids();
                    if (forbiddenRepleIdList.contains(Role.ALL) || forbiddenRepleIdList.contains(userRoleId)) {
                        returnInt = 3;
                    } else{
                        returnInt = 0;
                    }
                }
            }
        } else {
            Log.d(tag,"the role is empty ");
            returnInt = AppConfigManager.getInstance().isAllowAutoAddFriend() ? 1 : 2;
        }
        return returnInt;
    }

    /**
     * Looks up the role whose id is stored on the current user, through the usual map-then-table
     * path.
     */
    public Role getUserMeRole() {
        return getRoleById(UserManager.getInstance().getUserMe().getUser_role_id());
    }

    /**
     * Replaces the whole cache with the table contents. The map is cleared in place when it
     * exists, so code holding the map from getCurrentRoles sees the reload.
     */
    public void initLocalRoles() {
        if (currentRoles != null)
            currentRoles.clear();
        else
            currentRoles = new ConcurrentHashMap<String, Role>();
        for (Role role : getAllRoleFromDB()) {
            currentRoles.put(role.getId(), role);
        }
    }

    /**
     * Passes the insert to the helper and returns the new row id, or -1 when the static helper has
     * not been fetched yet.
     */
    public long insert(String table, ContentValues cv) {
        if (dbHelper != null) return getDbHelper().insert(table, cv);
        else {
            Log.w(tag, "db helper is null,insert failed");
            return -1;
        }
    }

    /**
     * Returns the role's head-shot switch as a boolean. The role must not be null.
     */
    public boolean isOpenIdentification(Role role) {
        return role.isHead_shot_switch();
    }

    /**
     * 判断该角色发消息时是否有长度限制
     *
     * @param mBackImMessage 要发送的消息
     * @return 超出限制时返回提示文字，否则返回null
     */
    public String judgeSpeakLimitByRole(ChatMessage mBackImMessage) {
        if (null == mBackImMessage)
            return null;
        // Only text messages or burn-after-read messages go on to be checked; for any other
        // message, with neither, the method returns null straight away.
        if (!"text".equals(mBackImMessage.getType())
                && !"burn_after_read".equals(mBackImMessage.getDestroy())
                )
            return null;
        Role role = getUserMeRole();
        if (role == null) {
            Log.i(tag, "my role is null");
            return null;
        }
        String msg = mBackImMessage.getContent();
        JSONArray atjids = mBackImMessage.getmBeAtJidsList();
        int lengthToNull = 0;
        // Mentions are not counted toward the length. For "@a @b hi" with two mention ids, the
        // split gives three parts, more than two, so 2 is subtracted. For "@a @b" the split gives
        // two parts, so only 1 is subtracted.
        if (atjids != null && atjids.size() > 0) {
            if (msg.split(" ").length > atjids.size()) {
                lengthToNull = atjids.size();
            } else {
                lengthToNull = atjids.size() - 1;
            }
        }
        // The character count comes from FaceConversionUtil.calculateStringCount, not from
        // String.length().
        int length = FaceConversionUtil.calculateStringCount(msg) - lengthToNull;
        Log.i(tag, " role length is " + role.getRole_send_message_length() + "*,role rows is  " + role.getRole_send_message_rows() + "*,role limit is" + role.getRole_send_message_limit());
        if (role.isAllow_role_send_message_length()) {
            String roleLength = role.getRole_send_message_length();
            try {
                // The limit is stored as text. A value that is not a number throws, the catch logs
                // it, and the length check is skipped without blocking the message.
                Integer msg_length = Integer.valueOf(roleLength);
                if (msg_length < length) {
                    Log.i(tag, "is limit length ");
                    // The length check runs before the row check, so a message that breaks both
                    // limits only gets the size notice. For example, a limit of "100" and a length
                    // of 120 return the limite_size_for_msg text formatted with 100.
                    return ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.limite_size_for_msg, msg_length);
                }
            } catch (Exception e) {
                Log.e(tag, "judgeSpeakLimitByRole failed , reason is " + e.getMessage());
                e.printStackTrace();
            }
        }
        // String.split drops trailing empty parts, so "a\nb\n" counts as 2 rows and "a\n\nb" as 3.
        int rows = msg.split("\n").length;
        if (role.isAllow_role_send_message_rows()) {
            String row = role.getRole_send_message_rows();
            try {
                Integer msg_rows = Integer.valueOf(row);
                if (msg_rows < rows) {
                    Log.i(tag, "is limit length ");
                    return ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.limite_length_for_msg, msg_rows);
                }
            } catch (Exception e) {
                Log.e(tag, "judgeSpeakLimitByRole failed , reason is " + e.getMessage());
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Removes only from memory; batchDeleteLocalRoles handles the table. A missing id is logged
     * and the loop moves on to the next one. The id list must not be null.
     */
    public void removeLocalRoles(List<String> ids) {
        if (currentRoles != null) {
            for (String id : ids) {
                if (currentRoles.containsKey(id)) currentRoles.remove(id);
                else Log.w(tag, "currentRoles does not contains " + id);
            }
        } else Log.w(tag, "currentRoles is null and remove failed");
    }

    /**
     * Runs on the caller's thread, with no queueing through addUserManagerWork. All columns from
     * getRoleColumns are written in one update or insert.
     */
    public long saveOrUpdateRoleInDBWithoutWorker(Role role) {
        return saveRoleValues(role, getRoleColumns());
    }

    /**
     * Replaces the map reference. Code still holding the old map from getCurrentRoles will no
     * longer see changes made here.
     */
    public void setCurrentRoles(ConcurrentHashMap<String, Role> currentRoles) {
        this.currentRoles = currentRoles;
    }

    /**
     * 把收到的角色同步的结果解析到已有的角色
     *
     * @param roleSyncResponse 角色同步的消息
     */
    public Role upDateARole(Akeychat.RoleSyncResponse roleSyncResponse) {
        if (roleSyncResponse == null) {
            return null;
        }
        Log.i(tag, "role update " + roleSyncResponse);

        String id = roleSyncResponse.getId();
        if (TextUtils.isEmpty(id)) {
            Log.d(tag, "response role id is null");
            return null;
        }
        // Reuses the cached Role just as generateARole does, so the update shows in memory at once
        // and is not stored until a later save.
        Role role;
        if (currentRoles != null) {
            if (currentRoles.containsKey(id)) {
                role = (Role) currentRoles.get(id);
            } else {
                role = new Role();
            }
        } else {
            role = new Role();
        }
        if (roleSyncResponse.hasId()) {
            role.setId(roleSyncResponse.getId());
        }
        if (roleSyncResponse.hasName()) {
            role.setName(roleSyncResponse.getName());
        }
        if (roleSyncResponse.hasHeadShotSwitch()) {
            role.setHead_shot_switch(roleSyncResponse.getHeadShotSwitch() + "");
            role.setHasHeadSwitch(true);
        } else {
            role.setHasHeadSwitch(false);
        }

        if (roleSyncResponse.hasDescription()) {
            role.setDescription(roleSyncResponse.getDescription());
        }
        if (roleSyncResponse.hasHeadShotName()) {
            role.setHead_shot_name(roleSyncResponse.getHeadShotName());
        }
        if (roleSyncResponse.hasHeadShotUrl()) {
            role.setHead_shot_url(roleSyncResponse.getHeadShotUrl());
        }
        if (!roleSyncResponse.getClearAllowed()) {
            if (roleSyncResponse.getAllowedRolesIdsCount() > 0) {
                role.setAllowed_roles_ids(replaceSelfId(roleSyncResponse.getAllowedRolesIdsList(), id));
            }
        } else {
            role.setAllowed_roles_ids(new ArrayList<>());
        }
        if (!roleSyncResponse.getClearNeedAuth()) {
            if (roleSyncResponse.getNeedAuthRolesIdsCount() > 0) {
                role.setNeed_auth_roles_ids(replaceSelfId(roleSyncResponse.getNeedAuthRolesIdsList(), id));
            }
        } else {
            role.setNeed_auth_roles_ids(new ArrayList<>());
        }

        if (!roleSyncResponse.getClearForbidden()) {
            if (roleSyncResponse.getForbiddenRolesIdsCount() > 0) {
                role.setForbidden_roles_ids(replaceSelfId(roleSyncResponse.getForbiddenRolesIdsList(), id));
            }
        } else {
            role.setForbidden_roles_ids(new ArrayList<>());
        }
        // Unlike generateARole, an absent permission flag is left untouched here instead of being
        // set to true. Only fields present in the response change the role.
        if (roleSyncResponse.hasAllowCreateGroup()) {
            role.setAllow_create_group(roleSyncResponse.getAllowCreateGroup());
        }
        if (roleSyncResponse.hasAllowDeleteFriend()) {
            role.setAllow_delete_friend(roleSyncResponse.getAllowDeleteFriend());
        }
        if (roleSyncResponse.hasAllowDeleteMessage()) {
            role.setAllow_delete_message(roleSyncResponse.getAllowDeleteMessage());
        }
        if (roleSyncResponse.hasAllowRemoteDestroy()) {
            role.setAllow_remote_destroy(roleSyncResponse.getAllowRemoteDestroy());
        }
        if (roleSyncResponse.hasShareInvitationCode()) {
            role.setShare_invitation_code(roleSyncResponse.getShareInvitationCode());
        }
        if (roleSyncResponse.hasAllowGroupSend()) {
            role.setAllow_group_send(roleSyncResponse.getAllowGroupSend());
        }
        if (roleSyncResponse.hasAllowCloseReceipt()) {
            role.setAllow_close_receipt(roleSyncResponse.getAllowCloseReceipt());
        }
        if (roleSyncResponse.hasTrustdevicelogin()) {
            role.setTrustdevicelogin(roleSyncResponse.getTrustdevicelogin());
        }
        if (roleSyncResponse.hasAllowRoleSendMessageLength()) {
            role.setAllow_role_send_message_length(roleSyncResponse.getAllowRoleSendMessageLength());
        }
        if (roleSyncResponse.hasAllowRoleSendMessageLimit()) {
            role.setAllow_role_send_message_limit(roleSyncResponse.getAllowRoleSendMessageLimit());
        }
        if (roleSyncResponse.hasAllowRoleSendMessageRows()) {
            role.setAllow_role_send_message_rows(roleSyncResponse.getAllowRoleSendMessageRows());
        }
        if (roleSyncResponse.hasRoleSendMessageRows()) {
            role.setRole_send_message_rows(roleSyncResponse.getRoleSendMessageRows());
        }
        if (roleSyncResponse.hasRoleSendMessageLimit()) {
            role.setRole_send_message_limit(roleSyncResponse.getRoleSendMessageLimit());
        }
        if (roleSyncResponse.hasRoleSendMessageLength()) {
            role.setRole_send_message_length(roleSyncResponse.getRoleSendMessageLength());
        }
        if (roleSyncResponse.hasRoleVisibleDayUsedForMiyun()) {
            role.setUserVisibleDayUsedForMiyun(roleSyncResponse.getRoleVisibleDayUsedForMiyun());
        }
        if (roleSyncResponse.hasRoleVisibleDay()) {
            role.setUserVisibleDay(roleSyncResponse.getRoleVisibleDay());
        }
        if(roleSyncResponse.hasForceOnlyRead()){
            role.setForce_only_read(roleSyncResponse.getForceOnlyRead());
        }
        if(roleSyncResponse.hasAllowUseSmartReply()){
            role.setAllow_use_smart_reply(roleSyncResponse.getAllowUseSmartReply());
        }
        if(roleSyncResponse.hasAllowUseIntelligentTranslation()){
            role.setAllow_translate(roleSyncResponse.getAllowUseIntelligentTranslation());
        }
        if(roleSyncResponse.hasAllowAppSetStorageDay()){
            role.setAllow_app_set_storage_day(roleSyncResponse.getAllowAppSetStorageDay());
        }
        if(roleSyncResponse.hasAllowSendVoiceMessage()){
            role.setAllow_send_voice_message(roleSyncResponse.getAllowSendVoiceMessage());
            // MyRoleChangedEvent is sent only when the response carries the voice-message flag and
            // the synced role is the current user's own role. Changes to other fields on the
            // user's own role send no event from here.
            if(id.equals(UserManager.getInstance().getUserMe().getUser_role_id())){
                Log.i(tag,"my role change send:MyRoleChangedEvent");
                EventBusHelper.sendEvent(new MyRoleChangedEvent());
            }
        }
        return role;
    }

    /**
     * Batch form of insert. On a missing helper it returns a single-element array holding -1, not
     * one entry per row.
     */
    public long[] insert(String table, List<ContentValues> values) {
        if (dbHelper != null) return getDbHelper().insert(table, values);
        else {
            Log.w(tag, "db helper is null,insert failed");
            return new long[]{-1};
        }
    }

    /**
     * Same precedence and codes as getRoleResult(Role), but it matches against the given friend's
     * role id instead of the current user's. The friend must not be null when the role is not
     * null.
     */
    public int getRoleResult(Role role, User friend) {
        int returnInt = 1;
        if (role != null) {
            String userRoleId = friend.getUser_role_id();
            List<String> allowedRoelsIdList = role.getAllowed_roles_ids() == null ? new ArrayList<>() : role.getAllowed_roles_ids();
            if (allowedRoelsIdList.contains(Role.ALL) || allowedRoelsIdList.contains(userRoleId)) {
                returnInt = 1;
            } else {
                List<String> needAuthRoleIdList = role.getNeed_auth_roles_ids() == null ? new ArrayList<>() : role.getNeed_auth_roles_ids();
                if (needAuthRoleIdList.contains(Role.ALL) || needAuthRoleIdList.contains(userRoleId)) {
                    returnInt = 2;
                } else {
                    List<String> forbiddenRepleIdList = role.getForbidden_roles_ids() == null ? new ArrayList<>() : role.getForbidden_roles_ids();
                    if (forbiddenRepleIdList.contains(Role.ALL) || forbiddenRepleIdList.contains(userRoleId)) {
                        returnInt = 3;
                    } else{
                        returnInt = 0;
                    }
                }
            }
        } else {
            returnInt = AppConfigManager.getInstance().isAllowAutoAddFriend() ? 1 : 2;
        }
        return returnInt;
    }

    /**
     * 判断该角色发消息时是否有长度限制
     *
     * @param size 要发送的消息大小
     * @param row 要发送的消息行数
     * @return 超出限制时返回提示文字，否则返回null
     */
    public String judgeSpeakLimitByRole(int size,int row) {
        // Checks the size and row counts the caller has already worked out, with no mention
        // adjustment and no message-type filter. The string text is looked up through
        // AKApplication rather than AppContextHolder.
        Role role = getUserMeRole();
        if (role == null) {
            Log.i(tag, "my role is null");
            return null;
        }
        // The size check comes before the row check, as in the message overload. A limit that is
        // not a number is logged and that check is skipped.
        if (role.isAllow_role_send_message_length()) {
            String roleLength = role.getRole_send_message_length();
            try {
                Integer msg_length = Integer.valueOf(roleLength);
                if (msg_length < size) {
                    Log.i(tag, "is limit length ");
                    return ResourceUtils.getString(AKApplication.getResourceForString(), StringResourceIds.limite_size_for_msg, msg_length);
                }
            } catch (Exception e) {
                Log.e(tag, "judgeSpeakLimitByRole failed , reason is " + e.getMessage());
                e.printStackTrace();
            }
        }
        // For example, a row limit of "5" and a row count of 6 return the limite_length_for_msg
        // text formatted with 5.
        if (role.isAllow_role_send_message_rows()) {
            String rowStr = role.getRole_send_message_rows();
            try {
                Integer msg_rows = Integer.valueOf(rowStr);
                if (msg_rows < row) {
                    Log.i(tag, "is limit length ");
                    return ResourceUtils.getString(AKApplication.getResourceForString(), StringResourceIds.limite_length_for_msg, msg_rows);
                }
            } catch (Exception e) {
                Log.e(tag, "judgeSpeakLimitByRole failed , reason is " + e.getMessage());
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Holder idiom: the JVM creates INSTANCE when this class is first used, which is on the first
     * getInstance call, and class loading makes that creation thread-safe with no explicit
     * locking.
     */
    static abstract class SingletonHolder {
        static final RoleManager INSTANCE = new RoleManager(new ConcurrentHashMap<String, Role>());
    }
}
