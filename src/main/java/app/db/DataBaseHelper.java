/*
 * Manages one process-wide encrypted SQLite database through SQLCipher for the chat client: a
 * singleton helper is built for a given database name and schema version, creates its tables, and
 * migrates older files in place. Callers get the instance from getDataBaseHelper, which builds it
 * from the stored username when initDBHelper has not run yet. onUpgrade runs the version steps in
 * a fixed order, most of them guarded by their own comparison with oldVersion, and then calls
 * createTable so that any table dropped along the way is rebuilt with the current columns. The
 * public methods wrap inserts, updates, deletes and queries, and most of them catch their own
 * exceptions and report failure through values such as -1, 0, false or null. Multi-row variants
 * run inside one transaction that rolls back if an exception escapes the loop.
 */
package app.db;

import app.im.AppContextHolder;
import ak.im.module.ChatMessage;
import ak.im.module.QueryModel;
import im.sdk.manager.AppConfigManager;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.TimeUtil;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Singleton helper. The private constructor reads the static name, version and context, so those
 * statics must be assigned before each new instance is built, which is what initDBHelper does.
 */
public class DataBaseHelper extends BaseDbHelper {
    /**
     * Primary-key column that deleteById, updateById and updateByIds use to target a row by its
     * _id value.
     */
    private String idColumn = "_id";
    /**
     * The shared helper. It is replaced when initDBHelper sees a different database name and
     * cleared by destroy.
     */
    private static DataBaseHelper instance;
    /**
     * Name of the database file the current instance was built for. initDBHelper compares an
     * incoming name with it to decide whether to reopen.
     */
    private static String dbName = "";
    /**
     * Schema version passed to the base helper. It stays -1 until initDBHelper accepts a positive
     * value.
     */
    private static int dbVersion = -1;
    /**
     * Context handed to the base constructor. It is set on every initDBHelper call, even when the
     * name or version is rejected.
     */
    private static Context appContext;

    /**
     * Version 89 step: adds storage to message history and user_status to contacts, then drops the
     * role table and clears related sync_info entries. Both blocks test the same condition, so for
     * any oldVersion below 89 they run back to back. Each ALTER is guarded by tableExists and
     * columnExists because an earlier step may have dropped the table or the column may already be
     * there.
     */
    private void addStorageColumns(SQLiteDatabase db, int oldVersion) {
        //89
        if (oldVersion < 89) {
            if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his", "storage")) {
                String st = "ALTER TABLE im_msg_his ADD COLUMN storage TEXT ";
                db.execSQL(st);
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "user_status")) {
                String st = "ALTER TABLE contacts ADD COLUMN user_status TEXT ";
                db.execSQL(st);
            }
            // The table drop is paired with removing the global_roles row in sync_info, so no
            // stored sync version remains for the dropped data.
            db.execSQL("DROP TABLE IF EXISTS " + "role");//修改角色，重新拉接口
            // Failures while clearing sync_info are logged and ignored so the rest of the upgrade
            // still runs. The DROP above is outside this try, so a failure there propagates out of
            // onUpgrade.
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
        // Same version test as the block above. simple_data is dropped here and rebuilt empty by
        // createTable at the end of onUpgrade, and its global_conf sync row is removed with it.
        if (oldVersion < 89) {
            try {
                db.execSQL("DROP TABLE IF EXISTS simple_data");
                //修改simple_data,重新拉接口
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                }
            } catch (Exception e) {
                Log.d("DataBaseHelper", "update data error is " + e.getMessage());
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * 角色相关信息更新
     *
     * @param db
     * @param oldVersion
     */
    private void dropRoleTableV90(SQLiteDatabase db, int oldVersion) {
        //角色相关信息更新
        if (oldVersion < 90) {
            // Version 90 step: drops role again and clears both the global_roles and global_conf
            // sync rows, so both version records are discarded together with the table.
            db.execSQL("DROP TABLE IF EXISTS " + "role");//修改角色，重新拉接口
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * Version 91 step: adds session_read_status with default 0, so existing session rows read as
     * status 0. It also clears the global_conf sync row.
     */
    private void addReadStatusColumn(SQLiteDatabase db, int oldVersion) {
        // 已读未读状态保存本地 91
        if (oldVersion < 91) {
            try {
                if (tableExists(db, "msg_session") && !columnExists(db, "msg_session", "session_read_status")) {
                    //添加会话未读状态
                    String st = "ALTER TABLE msg_session ADD COLUMN session_read_status INTEGER DEFAULT 0 ";
                    db.execSQL(st);
                }
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }


    /**
     * 角色资料全局缓存 92
     *
     * @param db
     * @param oldVersion
     */
    private void dropRoleAndGroupsV92(SQLiteDatabase db, int oldVersion) {
        // Version 92 step: drops role and groups and removes four sync_info rows. Here the DROP
        // statements sit inside the try, so any failure is logged rather than aborting onUpgrade.
        if (oldVersion < 92) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + "role");
                db.execSQL("DROP TABLE IF EXISTS " + "groups");
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'groups_list'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'my_private_info'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * 删除群聊缓存表，重新拉取群聊列表
     *
     * @param db
     * @param oldVersion
     */
    private void dropGroupsTableV93(SQLiteDatabase db, int oldVersion) {
        // Version 93 step: drops the cached groups table and removes the groups_list and
        // my_private_info sync rows. createTable recreates groups with every current column at the
        // end of onUpgrade.
        if (oldVersion < 93) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + "groups");
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'groups_list'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'my_private_info'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * Version 94 step: adds allow_group_muc with default 1 only when groups still exists and lacks
     * it. If an earlier step in the same upgrade dropped groups, nothing is added here and
     * createTable supplies the column instead.
     */
    private void addAllowGroupMucColumn(SQLiteDatabase db, int oldVersion) {
        try {
            if (oldVersion < 94 && tableExists(db, "groups") && !columnExists(db, "groups", "allow_group_muc")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN allow_group_muc BOOLEAN DEFAULT 1");
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }

    /**
     * Version 95 step: drops role, my_info and groups, each followed by removal of its sync_info
     * rows. Each cleanup runs in its own try, so a failure there does not stop the next drop.
     */
    private void dropTablesV95(SQLiteDatabase db, int oldVersion) {
        {
            // 角色，群聊，我的资料资料缓存升级 95
            if (oldVersion < 95) {
                //升级表，直接删除表结构，重新拉取
                //角色
                db.execSQL("DROP TABLE IF EXISTS " + "role");//修改角色，重新拉接口
                try {
                    if (tableExists(db, "sync_info")) {
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                    }
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
                //我的资料缓存
                db.execSQL("DROP TABLE IF EXISTS " + "my_info");
                try {
                    if (tableExists(db, "sync_info")) {
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'my_public_info'");//我的资料公开信息修改版本为0
                    }
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
                //群聊
                db.execSQL("DROP TABLE IF EXISTS " + "groups");
                try {
                    if (tableExists(db, "sync_info")) {
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'groups_list'");
                    }
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
            }
        }
    }

    /**
     * 干掉本地缓存的 我的资料表中的个人信息
     *
     * @param db
     * @param oldVersion
     */
    private void dropMyInfoTablesV106(SQLiteDatabase db, int oldVersion) {
        {
            // 106
            if (oldVersion < 106) {
                //我的资料缓存
                db.execSQL("DROP TABLE IF EXISTS " + "my_info");
                // Version 106 step for the user's own profile: after my_info is dropped, its
                // my_public_info sync row is removed here, and my_private_info gets the same
                // treatment below.
                try {
                    if (tableExists(db, "sync_info")) {
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'my_public_info'");//我的资料公开信息修改版本为0
                    }
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
                // Second table of this step. Its sync row is removed in a separate try, so a
                // failure in the first cleanup does not prevent it.
                db.execSQL("DROP TABLE IF EXISTS " + "my_private_info");
                try {
                    if (tableExists(db, "sync_info")) {
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'my_private_info'");//我的资料私密信息修改版本为0
                    }
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
            }
        }
    }

    /**
     * 删除本地机器人数据和角色表
     *
     * @param db
     * @param oldVersion
     */
    private void dropBotsAndRoleTables(SQLiteDatabase db, int oldVersion) {
        {
            // 角色,下线机器人 106
            if (oldVersion < 106) {
                //本地删除机器人
                db.execSQL("DROP TABLE IF EXISTS " + "bots");
                //角色
                db.execSQL("DROP TABLE IF EXISTS " + "role");//修改角色，重新拉接口
                // Below 106 the bots table is dropped outright with no sync row to clear, while
                // role also loses its global_roles sync entry.
                try {
                    if (tableExists(db, "sync_info")) {
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                    }
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
            }
        }
    }

    /**
     * 消息表增加机器人类型和机器人消息字段
     *
     * @param db
     * @param oldVersion
     */
    private void addBotColumns(SQLiteDatabase db, int oldVersion) {
        {
            // 106
            if (oldVersion < 106) {
                // Version 106 step: adds bot_type and bot_msg to im_msg_his. Each column is
                // guarded on its own, so a database that already has one of them only gains the
                // other.
                try {
                    if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his", "bot_type")) {
                        //添加机器人类型
                        String st = "ALTER TABLE im_msg_his ADD COLUMN bot_type TEXT ";
                        db.execSQL(st);
                    }
                    if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his", "bot_msg")) {
                        //添加机器人消息
                        String st = "ALTER TABLE im_msg_his ADD COLUMN bot_msg TEXT ";
                        db.execSQL(st);
                    }
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
            }
        }
    }

    /**
     * 删除反馈本地缓存
     *
     * @param db
     * @param oldVersion
     */
    private void dropLegacyFeedbackTables(SQLiteDatabase db, int oldVersion) {
        {
            // 删除反馈 106
            if (oldVersion < 106) {
                // Version 106 cleanup: drops role and sync_feedback_table, removes the
                // global_roles, sync_feedback and global_conf rows from sync_info, and deletes the
                // sync_feedback key from simple_data. All statements share one try, so the first
                // failure skips the rest.
                try {
                    //删除角色，并修改版本，重新拉取
                    db.execSQL("DROP TABLE IF EXISTS " + "role");//修改角色，重新拉接口
                    if (tableExists(db, "sync_info")) {
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                    }
                    //删除反馈
                    db.execSQL("DROP TABLE IF EXISTS " + "sync_feedback_table");
                    if (tableExists(db, "sync_info")) {
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'sync_feedback'");//反馈
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                    }
                    // simple_data may have been dropped by the version 89 step in this same
                    // upgrade, so its existence is checked before deleting from it.
                    if (tableExists(db, "simple_data")) {
                        db.execSQL("DELETE FROM simple_data WHERE key = 'sync_feedback'");//反馈
                    }
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
            }
        }
    }

    /**
     * 联系人修改备注使用本地设置的名字
     *
     * @param db
     * @param oldVersion
     */
    private void addCustomNicknameColumn(SQLiteDatabase db, int oldVersion) {
        {
            // 联系人修改备注使用本地设置的名字 106
            if (oldVersion < 106) {
                // Version 106: adds custom_use_local_nickname to contacts. There is no try here,
                // so an ALTER failure propagates out of onUpgrade.
                if (tableExists(db, "contacts") && !columnExists(db, "contacts", "custom_use_local_nickname")) {
                    String st = "ALTER TABLE contacts ADD COLUMN custom_use_local_nickname TEXT ";
                    db.execSQL(st);
                }
            }
        }
    }

    /**
     * Reads the static appContext, dbName and dbVersion, so callers must set them first. It is
     * private, so instances come only from initDBHelper.
     */
    private DataBaseHelper() {
        super(appContext, dbName, null, dbVersion);
    }

    /**
     * Version 67 step: adds two mimo columns to message history and five to both my_info and
     * contacts. Each column has its own exists check, so a partly upgraded file only receives what
     * it lacks.
     */
    private void addMimoColumns(SQLiteDatabase db, int oldVersion) {
        //67
        if (oldVersion < 67) {
            if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his", "mimo_type")) {
                //添加底米模式模式
                String st = "ALTER TABLE im_msg_his ADD COLUMN mimo_type TEXT";
                db.execSQL(st);
            }
            if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his", "mimo_address")) {
                //添加底米模式地址
                String st = "ALTER TABLE im_msg_his ADD COLUMN mimo_address TEXT";
                db.execSQL(st);
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_wechat")) {
                //添加底米模式微信号
                String st = "ALTER TABLE my_info ADD COLUMN mimo_wechat TEXT";
                db.execSQL(st);
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_email")) {
                //添加底米模式Email
                String st = "ALTER TABLE my_info ADD COLUMN mimo_email TEXT";
                db.execSQL(st);
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_thuraya")) {
                //添加底米模式Thuraya
                String st = "ALTER TABLE my_info ADD COLUMN mimo_thuraya TEXT";
                db.execSQL(st);
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_bd")) {
                //添加底米模式北斗地址
                String st = "ALTER TABLE my_info ADD COLUMN mimo_bd TEXT";
                db.execSQL(st);
            }
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "mimo_whatsapp")) {
                //添加底米模式WhatsApp
                String st = "ALTER TABLE my_info ADD COLUMN mimo_whatsapp TEXT";
                db.execSQL(st);
            }


            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_wechat")) {
                String st = "ALTER TABLE contacts ADD COLUMN mimo_wechat TEXT";//添加底米模式微信
                db.execSQL(st);
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_email")) {
                String st = "ALTER TABLE contacts ADD COLUMN mimo_email TEXT";//添加底米模式Email
                db.execSQL(st);
            }

            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_thuraya")) {
                String st = "ALTER TABLE contacts ADD COLUMN mimo_thuraya TEXT";//添加底米模式Thuraya
                db.execSQL(st);
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_bd")) {
                String st = "ALTER TABLE contacts ADD COLUMN mimo_bd TEXT";//添加底米模式北斗
                db.execSQL(st);
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "mimo_whatsapp")) {
                String st = "ALTER TABLE contacts ADD COLUMN mimo_whatsapp TEXT";//添加底米模式whatsapp
                db.execSQL(st);
            }
        }

    }

    /**
     * Version 69 step: adds forbidden_check_mem_info with default 0 and ban_speak_mems to groups
     * when that table exists.
     */
    private void addGroupBanColumns(SQLiteDatabase db, int oldVersion) {
        //69
        if (oldVersion < 69) {
            if (tableExists(db, "groups") && !columnExists(db, "groups", "forbidden_check_mem_info")) {
                //添加禁止成员查看成员信息
                String st = "ALTER TABLE groups ADD COLUMN forbidden_check_mem_info BOOLEAN DEFAULT 0";
                db.execSQL(st);
            }
            if (tableExists(db, "groups") && !columnExists(db, "groups", "ban_speak_mems")) {
                //禁言的成员
                String st = "ALTER TABLE groups ADD COLUMN ban_speak_mems TEXT";
                db.execSQL(st);
            }
        }
    }

    /**
     * Version 70: adds forbidden_burn to groups with default 0, so existing group rows read false.
     */
    private void addForbiddenBurnColumn(SQLiteDatabase db, int oldVersion) {
        //70
        if (oldVersion < 70) {
            if (tableExists(db, "groups") && !columnExists(db, "groups", "forbidden_burn")) {
                //添加是否允许阅后即焚
                String st = "ALTER TABLE groups ADD COLUMN forbidden_burn BOOLEAN DEFAULT 0";
                db.execSQL(st);
            }
        }
    }

    /**
     * Version 73: adds session_un_sync_2_local_seq_range as TEXT with no default, so existing
     * session rows hold NULL for it, while createTable declares an empty-string default.
     */
    private void addSessionSyncRangeColumn(SQLiteDatabase db, int oldVersion) {
        //73
        if (oldVersion < 73) {
            if (tableExists(db, "msg_session") && !columnExists(db, "msg_session", "session_un_sync_2_local_seq_range")) {
                String addFieldSql = "ALTER TABLE msg_session ADD COLUMN session_un_sync_2_local_seq_range TEXT";
                db.execSQL(addFieldSql);
            }

        }
    }

    /**
     * Version 74: adds group_info_prohibited with default 0 to an existing groups table.
     */
    private void addGroupInfoProhibitedColumn(SQLiteDatabase db, int oldVersion) {
        //74
        if (oldVersion < 74) {
            if (tableExists(db, "groups") && !columnExists(db, "groups", "group_info_prohibited")) {
                //添加是否允许修改群资料
                String st = "ALTER TABLE groups ADD COLUMN group_info_prohibited BOOLEAN DEFAULT 0";
                db.execSQL(st);
            }
        }
    }

    /**
     * Runs only when the stored version is exactly 74, not below it. groups, strangers and the
     * whole sync_info table are dropped; because sync_info is gone, later steps that check
     * tableExists for it skip their deletes, and createTable rebuilds all three empty.
     */
    private void dropOldGroupTables(SQLiteDatabase db, int oldVersion) {
        //旧版本为74时，清空群聊、陌生人和同步信息表
        if (oldVersion == 74) {
            db.execSQL("DROP TABLE IF EXISTS " + "groups");
            db.execSQL("DROP TABLE IF EXISTS " + "strangers");
            db.execSQL("DROP TABLE IF EXISTS " + "sync_info");
        }
    }

    /**
     * Version 77: adds group_info_allow_members_vote to an existing groups table.
     */
    private void addGroupInfoVoteColumn(SQLiteDatabase db, int oldVersion) {
        //77
        if (oldVersion < 77) {
            if (tableExists(db, "groups") && !columnExists(db, "groups", "group_info_allow_members_vote")) {
                //添加是否允许群队员发起群资料更改投票
                String st = "ALTER TABLE groups ADD COLUMN group_info_allow_members_vote BOOLEAN DEFAULT 0";
                db.execSQL(st);
            }
        }
    }

    /**
     * Version 78: adds new_group to my_info and contacts and stg_new_group to strangers, each only
     * when its table exists.
     */
    private void addNewGroupColumns(SQLiteDatabase db, int oldVersion) {
        //78
        if (oldVersion < 78) {
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "new_group")) {
                String st = "ALTER TABLE my_info ADD COLUMN new_group TEXT";
                db.execSQL(st);
            }
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "stg_new_group")) {
                String st = "ALTER TABLE strangers ADD COLUMN stg_new_group TEXT";
                db.execSQL(st);
            }
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "new_group")) {
                String st = "ALTER TABLE contacts ADD COLUMN new_group TEXT";
                db.execSQL(st);
            }
        }
    }

    /**
     * Version 79: adds group_nickname_prohibited with default 0.
     */
    private void addGroupNicknameProhibitedColumn(SQLiteDatabase db, int oldVersion) {
        //79
        if (oldVersion < 79) {
            if (tableExists(db, "groups") && !columnExists(db, "groups", "group_nickname_prohibited")) {
                //添加是否允许修成员改群昵称
                String st = "ALTER TABLE groups ADD COLUMN group_nickname_prohibited BOOLEAN DEFAULT 0";
                db.execSQL(st);
            }

        }
    }

    /**
     * Version 80 step: drops my_info and contacts and clears their two sync rows, then adds
     * role_id to strangers, which is kept rather than dropped.
     */
    private void resetMyInfoAndContacts(SQLiteDatabase db, int oldVersion) {
        //80
        if (oldVersion < 80) {
            db.execSQL("DROP TABLE IF EXISTS " + "my_info");
            db.execSQL("DROP TABLE IF EXISTS " + "contacts");
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'my_public_info'");//我的资料公开信息修改版本为0
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'friends_list'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }

            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "role_id")) {
                String st = "ALTER TABLE strangers ADD COLUMN role_id TEXT";
                db.execSQL(st);
            }
        }
    }

    /**
     * Drops groups for any oldVersion below 81. The table is rebuilt by createTable later in
     * onUpgrade.
     */
    private void dropGroupsTableV80(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 81) {
            db.execSQL("DROP TABLE IF EXISTS " + "groups");
        }
    }

    /**
     * Version 82: drops groups and removes the groups_list sync row, so no stored version remains
     * for it.
     */
    private void dropGroupsAndSyncV82(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 82) {
            db.execSQL("DROP TABLE IF EXISTS " + "groups");
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'groups_list'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * Version 83: adds leave_group_remind with default 1, so existing groups read as enabled.
     */
    private void addLeaveGroupRemindColumn(SQLiteDatabase db, int oldVersion) {
        //83
        if (oldVersion < 83) {
            if (tableExists(db, "groups") && !columnExists(db, "groups", "leave_group_remind")) {
                //退群提醒
                String st = "ALTER TABLE groups ADD COLUMN leave_group_remind BOOLEAN DEFAULT 1";
                db.execSQL(st);
            }
        }
    }

    private void dropRoleTableV84(SQLiteDatabase db, int oldVersion) {
        {
            // Version 84: role is dropped and its global_roles sync row removed. The same pair
            // repeats in later steps, so an old file drops role several times in one upgrade,
            // which IF EXISTS makes harmless.
            if (oldVersion < 84) {
                db.execSQL("DROP TABLE IF EXISTS " + "role");//修改角色，重新拉接口
                try {

                    if (tableExists(db, "sync_info")) {
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                    }
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
            }
        }
    }

    private void dropRoleTableV85(SQLiteDatabase db, int oldVersion) {
        {
            // 85
            if (oldVersion < 85) {
                // Version 85: same drop-and-clear pair for role as the previous step.
                db.execSQL("DROP TABLE IF EXISTS " + "role");//修改角色，重新拉接口
                try {

                    if (tableExists(db, "sync_info")) {
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                    }
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
            }
        }
    }

    private void dropRoleTableV86(SQLiteDatabase db, int oldVersion) {
        {
            // RoleTable 86
            if (oldVersion < 86) {
                // Version 86: like version 85, but it also removes the global_conf sync row.
                db.execSQL("DROP TABLE IF EXISTS " + "role");//修改角色，重新拉接口
                try {
                    if (tableExists(db, "sync_info")) {
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                    }
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
            }
        }
    }

    private void dropGroupsTableV87(SQLiteDatabase db, int oldVersion) {
        {
            // groupTable 87
            if (oldVersion < 87) {
                // Version 87: drops groups and removes its groups_list sync row.
                db.execSQL("DROP TABLE IF EXISTS " + "groups");
                try {
                    if (tableExists(db, "sync_info")) {
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'groups_list'");
                    }
                } catch (Exception e) {
                    AkeyChatUtils.logException(e);
                }
            }
        }
    }

    private void dropGroupsTableV88(SQLiteDatabase db, int oldVersion) {
        {
            // groupTable 88
            if (oldVersion < 88) {
                // Version 88: repeats the groups drop. When clearing sync_info fails, it also logs
                // the message under the devlog tag.
                db.execSQL("DROP TABLE IF EXISTS " + "groups");
                try {
                    if (tableExists(db, "sync_info")) {
                        db.execSQL("DELETE FROM sync_info WHERE sync_type = 'groups_list'");
                    }
                } catch (Exception e) {
                    Log.d("devlog", "error is " + e.getMessage());
                    AkeyChatUtils.logException(e);
                }
            }
        }
    }

    /**
     * Only files from version 48 through 57 drop my_info and contacts here, because files below 48
     * already had them dropped by upgradeTo48. Example: oldVersion 50 matches, 58 does not.
     */
    private void dropContactTables(SQLiteDatabase db, int oldVersion) {
        //58
        if (oldVersion >= 48 && oldVersion < 58) {
            Log.w("DataBaseHelper", "we drop contact table for ver:" + oldVersion);
            dropTable(db, "my_info");
            dropTable(db, "contacts");
        }
    }

    /**
     * Version 56: adds timestamp to im_notice. The DEFAULT is the upgrade-time value from
     * TimeUtil.getRightTime concatenated into the SQL, so every existing notice row receives that
     * one value.
     */
    private void addNoticeTimestampColumn(SQLiteDatabase db, int oldVersion) {
        //56
        if (oldVersion < 56) {
            if (tableExists(db, "im_notice") && !columnExists(db, "im_notice", "timestamp")) {
                String st = "ALTER TABLE im_notice ADD COLUMN timestamp LONG DEFAULT " + TimeUtil.getRightTime();
                db.execSQL(st);
            }
        }
    }

    /**
     * Version 57, for files from 48 up: adds mem_hide with default 0 to groups. Files below 48
     * lost groups in upgradeTo48 and get the column from createTable.
     */
    private void addMemHideColumn(SQLiteDatabase db, int oldVersion) {
        //57
        if (oldVersion < 57 && oldVersion >= 48) {
            if (tableExists(db, "groups") && !columnExists(db, "groups", "mem_hide")) {
                //隐藏成员列表
                String st = "ALTER TABLE groups ADD COLUMN mem_hide BOOLEAN DEFAULT 0";
                db.execSQL(st);
            }
        }
    }

    /**
     * Version 61, for files from 48 up: adds stg_pub_key to strangers.
     */
    private void addStrangerPubKeyColumn(SQLiteDatabase db, int oldVersion) {
        //61
        if (oldVersion < 61 && oldVersion >= 48) {
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "stg_pub_key")) {
                String st = "ALTER TABLE strangers ADD COLUMN stg_pub_key TEXT ";
                db.execSQL(st);
            }
        }

    }

    /**
     * Version 62: adds is_public (default 1) and is_default (default 0) to channels, and
     * is_default to bots.
     */
    private void addChannelFlagColumns(SQLiteDatabase db, int oldVersion) {
        //62
        if (oldVersion < 62) {
            if (tableExists(db, "channels") && !columnExists(db, "channels", "is_public")) {
                //是否是公开频道
                String st = "ALTER TABLE channels ADD COLUMN is_public BOOLEAN DEFAULT 1";
                db.execSQL(st);
            }
            if (tableExists(db, "channels") && !columnExists(db, "channels", "is_default")) {
                //是否是默认订阅的频道
                String st = "ALTER TABLE channels ADD COLUMN is_default BOOLEAN DEFAULT 0";
                db.execSQL(st);
            }
            if (tableExists(db, "bots") && !columnExists(db, "bots", "is_default")) {
                //是否是默认的机器人
                String st = "ALTER TABLE bots ADD COLUMN is_default BOOLEAN DEFAULT 0";
                db.execSQL(st);
            }

        }
    }

    /**
     * 增加消息同步游标
     *
     * @param db
     * @param oldVersion
     */
    private void addFetchSeqColumns(SQLiteDatabase db, int oldVersion) {
        //64
        if (oldVersion < 64) {
            // Version 64: adds fetch_first_seq and fetch_last_seq to msg_session, both defaulting
            // to -1 for existing sessions.
            if (tableExists(db, "msg_session") && !columnExists(db, "msg_session", "fetch_first_seq")) {
                //最小seq
                String st = "ALTER TABLE msg_session ADD COLUMN fetch_first_seq LONG DEFAULT -1";
                db.execSQL(st);
            }
            if (tableExists(db, "msg_session") && !columnExists(db, "msg_session", "fetch_last_seq")) {
                //最大seq
                String st = "ALTER TABLE msg_session ADD COLUMN fetch_last_seq LONG DEFAULT -1";
                db.execSQL(st);
            }

        }
    }

    /**
     * Version 65: adds stg_status to strangers.
     */
    private void addStrangerStatusColumn(SQLiteDatabase db, int oldVersion) {
        //65
        if (oldVersion < 65) {
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "stg_status")) {
                String st = "ALTER TABLE strangers ADD COLUMN stg_status TEXT";
                db.execSQL(st);
            }
        }
    }

    /**
     * 初始化数据库帮助类，数据库名变化时重新创建实例
     */
    public static synchronized void initDBHelper(Context context, String oldDBName, String dbName, int dbVersion) {
        // Initializes or replaces the singleton. appContext is stored before validation, so even a
        // rejected call updates it.
        appContext = context;
        // A null or empty name, or a version of 0 or less, leaves the existing instance and the
        // name and version statics untouched and only logs a warning.
        if (dbName == null || dbName.equals("") || dbVersion <= 0) {
            Log.w("DataBaseHelper", "db name " + dbName + ", ver " + dbVersion + ", invalid!");
            return;
        }
        Log.i("DataBaseHelper", "database name is:" + dbName);
        // First call: record name and version, then build the instance, since the constructor
        // reads these statics.
        if (DataBaseHelper.instance == null) {
            Log.i("DataBaseHelper", "DataBaseHelper intance is null !!!");
            DataBaseHelper.dbName = dbName;
            DataBaseHelper.dbVersion = dbVersion;
            DataBaseHelper.instance = new DataBaseHelper();
        } else if (dbName.equals(DataBaseHelper.dbName)) {
            // Same name: the open instance is kept. The version static is updated, but the running
            // instance was built with the old value, so only a future instance sees the new one.
            Log.i("DataBaseHelper", "DataBaseHelper mDBName is not change : " + DataBaseHelper.dbName);
            DataBaseHelper.dbName = dbName;
            DataBaseHelper.dbVersion = dbVersion;
        } else {
            Log.i("DataBaseHelper", "DataBaseHelper mDBName is  change oldDbName: " + DataBaseHelper.dbName + " new DBname : " + dbName);
            // Different name: the old helper is closed before the statics change, and a new
            // instance is built for the new file.
            DataBaseHelper.instance.close();
            DataBaseHelper.dbName = dbName;
            DataBaseHelper.dbVersion = dbVersion;
            DataBaseHelper.instance = new DataBaseHelper();
        }
        // Stored on the instance in all three accepted branches, including when the existing
        // instance is kept.
        DataBaseHelper.instance.oldUsername = oldDBName;
    }

    /**
     * Returns the shared helper. When none exists, it builds one using the current and old
     * usernames from AppConfigManager as database names and 106 as the schema version.
     */
    public static DataBaseHelper getDataBaseHelper() {
        if (DataBaseHelper.instance == null) {
            Log.w("DataBaseHelper", "you should invoke init method firstly");
            String newUser = AppConfigManager.getInstance().getUsername();
            String oldUser = AppConfigManager.getInstance().getOldUsername();
            // If that username is null or empty, initDBHelper rejects it and this method returns
            // null.
            initDBHelper(AppContextHolder.get(), oldUser, newUser, 106);
        }
        return DataBaseHelper.instance;
    }

    /**
     * Closes the current helper if there is one and clears the reference, so the next
     * getDataBaseHelper call builds a fresh one from the stored usernames.
     */
    public static void destroy() {
        BaseDbHelper helper = DataBaseHelper.instance;
        if (helper != null) {
            helper.close();
        }
        DataBaseHelper.instance = null;
    }

    /**
     * Closes the helper's database through the base class, then the given cursor if it is
     * non-null. It is synchronized on this instance like the other synchronized members.
     */
    public synchronized void closeDatabase(Cursor cursor) {
        //调用父类的close方法
        super.close();
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Every statement uses IF NOT EXISTS, so existing tables are left as they are. At the end of
     * onUpgrade this rebuilds the tables that migration steps dropped, with their full current
     * column set; columns the ALTER steps add must also appear here.
     */
    @Override
    public void createTable(SQLiteDatabase db) {
        // Message history. unique_id is UNIQUE, so a second plain insert with the same id fails,
        // while the list insert below, using CONFLICT_REPLACE, replaces the old row.
        String msg_table = "CREATE TABLE IF NOT EXISTS im_msg_his("
                + "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "unique_id NVARCHAR UNIQUE, " + "status NVARCHAR,"
                + "readStatus NVARCHAR, " + "content NVARCHAR, " + "content_translate NVARCHAR, " + "original_content NVARCHAR, " + "source_lan TEXT, " + "translate_status INTEGER DEFAULT 0, " + "with NVARCHAR, "
                + "src NVARCHAR, " + "type NVARCHAR, " + "dir NVARCHAR, "
                + "chatType NVARCHAR, " + "security NVARCHAR, "
                + "destroy NVARCHAR, " + "attachment NVARCHAR,"
                + "attention_msg NVARCHAR," + "at_msg NVARCHAR,"
                + "src_hd NVARCHAR, " + "timestamp LONG,"
                + "replyInfo NVARCHAR, "//需要存储引用消息来源
                + "enc_ver LONG DEFAULT 0, "//用于标识消息是否经过加密，用什么样的算法加密的
                + "e2e_head TEXT, "//用于标识消息e2e的协议头
                + "mimo_type TEXT, "
                + "mimo_address TEXT, "//用于标识消息发送的地址

                + "storage TEXT, "
                + "bot_type TEXT, "//用于标识机器人消息的处理类型
                + "bot_msg TEXT, "//用于存储机器人消息的内容
                + "seq_no LONG DEFAULT 0"//用于记录消息的全局seq
                + ");";
        db.execSQL(msg_table);
        // Same layout as im_msg_his except the four translation columns, which are absent here.
        String ref_msg_table = "CREATE TABLE IF NOT EXISTS im_msg_ref("
                +

                "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "unique_id NVARCHAR UNIQUE, " + "status NVARCHAR,"
                + "readStatus NVARCHAR, " + "content NVARCHAR, "
                + "with NVARCHAR, " + "src NVARCHAR, " + "type NVARCHAR, "
                + "dir NVARCHAR, " + "chatType NVARCHAR, "
                + "security NVARCHAR, " + "destroy NVARCHAR, "
                + "attachment NVARCHAR," + "attention_msg NVARCHAR,"
                + "at_msg NVARCHAR," + "src_hd NVARCHAR, "
                + "timestamp LONG,"
                + "replyInfo NVARCHAR, "//需要存储引用消息来源

                + "enc_ver LONG DEFAULT 0, "//用于标识消息是否经过加密，用什么样的算法加密的
                + "e2e_head TEXT, "//用于标识消息e2e的协议头

                + "mimo_type TEXT, "
                + "mimo_address TEXT, "//用于标识消息发送的地址

                + "storage TEXT, "
                + "bot_type TEXT, "//用于标识机器人消息的处理类型
                + "bot_msg TEXT, "//用于存储机器人消息的内容

                + "seq_no LONG DEFAULT 0"//用于记录消息的全局seq

                + ");";
        Log.i("DataBaseHelper", "createRefMsgTable:" + ref_msg_table);
        db.execSQL(ref_msg_table);

        // Notice table. time is text, while timestamp is numeric; timestamp is also added to older
        // files by the version 56 step.
        String create_notice_table = "CREATE TABLE IF NOT EXISTS im_notice("
                + "_id  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "type  NVARCHAR," + "dispStatus  NVARCHAR,"
                + "readStatus  NVARCHAR," + "title  NVARCHAR,"
                + "content  NVARCHAR," + "with  NVARCHAR,"
                + "src  NVARCHAR," + "addtional  NVARCHAR," + "time  NVARCHAR,"
                + "timestamp  LONG,"
                + "status  NVARCHAR," + "avatar_url NVARCHAR);";

        db.execSQL(create_notice_table);

        // Contacts keyed by the unique contact_name. The mimo, role_id, new_group, user_status and
        // custom_use_local_nickname columns match those the ALTER steps add to older files.
        String create_contacts_table = "CREATE TABLE IF NOT EXISTS contacts (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "contact_name TEXT UNIQUE,"
                + "contact_nickname TEXT ,"
                + "contact_remark TEXT,"
                + "contact_gender TEXT,"
                + "contact_location TEXT,"
                + "contact_namepy TEXT,"
                + "contact_namefirstchar TEXT,"
                + "contact_sortletters TEXT,"
                + "contact_namecode TEXT,"
                + "contact_publickey TEXT,"
                + "contact_bindingid TEXT,"

                + "passcode_switch TEXT,"
                + "app_ver TEXT,"
                + "alias TEXT,"
                + "original_avatar_url TEXT,"
                + "platform TEXT,"
                + "ver_code LONG DEFAULT 0,"
                + "thumbnail_url TEXT,"
                + "show_phone_switch TEXT,"
                + "akey_id TEXT,"
                + "push_status TEXT,"
                + "screen_shot_punish TEXT,"
                + "member_level TEXT,"
                + "expired_time LONG DEFAULT 0,"
                + "department LONG DEFAULT 0,"
                + "stick LONG DEFAULT 0,"
                + "pub_key TEXT DEFAULT '',"
                + "contact_group TEXT,"
                + "duty TEXT,"//联系人的职务
                + "label TEXT,"//联系人的标签
                + "phone TEXT,"//添加联系人电话
                + "mimo_wechat TEXT,"//添加联系人Mimo微信
                + "mimo_email TEXT,"//添加联系人Mimo邮箱
                + "mimo_thuraya TEXT," //添加联系人Mimo Thuraya
                + "mimo_bd TEXT,"   //添加联系人Mimo北斗
                + "mimo_whatsapp TEXT,"    //添加联系人Mimowhatsapp
                + "contact_sort_number FLOAT DEFAULT 0,"//用于标识自定义好友排序

                + "user_status TEXT ,"//用于标识好友状态
                + "role_id TEXT ,"//添加角色id
                + "new_group TEXT ,"//添加联系人所在的二级部门

                + "contact_last_seen INTEGER DEFAULT 0,"       //最近一次可见时间
                + "custom_use_local_nickname TEXT"       //联系人修改备注使用本地的名字
                + ");";

        db.execSQL(create_contacts_table);

        // Groups keyed by the unique group_name, with group_nickname required. Many columns are
        // BOOLEAN flags with 0 or 1 defaults that ALTER steps also add to older files.
        String create_group_table = "CREATE TABLE IF NOT EXISTS groups ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "group_name TEXT UNIQUE,"
                + "group_nickname TEXT NOT NULL,"
                + "group_owner TEXT,"
                + "group_security TEXT,"
                + "group_news TEXT,"
                + "group_avatarurl TEXT,"
                + "group_simplename TEXT,"
                + "members_info TEXT,"
                + "manager_info TEXT,"
                + "group_only_owner_voice TEXT,"
                + "group_only_audio TEXT,"
                + "attention_list TEXT,"
                + "akey_id TEXT,"
                + "ver_code LONG DEFAULT 0,"
                + "screen_punish TEXT DEFAULT 'false',"
                + "read_screen_punish TEXT DEFAULT 'true',"
                + "allow_search_by_akey_id TEXT,"
                + "push_status TEXT,"
                + "public_group TEXT,"
                + "join_direct BOOLEAN DEFAULT 0,"
                + "mem_hide BOOLEAN DEFAULT 0,"
                + "forbidden_check_mem_info BOOLEAN DEFAULT 0,"
                + "ban_speak_mems TEXT,"
                + "stick BOOLEAN DEFAULT 0,"
                + "allow_r_destroy BOOLEAN DEFAULT 1,"
                + "forbidden_burn BOOLEAN DEFAULT 0,"
                + "keys TEXT DEFAULT '',"//关键字长字符串
                + "black_board TEXT,"
                + "group_info_prohibited BOOLEAN DEFAULT 0," //群资料是否禁止成员更改
                + "group_info_allow_members_vote BOOLEAN DEFAULT 1," //群资料是否允许成员发起投票
                + "sign_in_auto TEXT,"
                + "sign_in_message TEXT,"
                + "sign_in_public TEXT,"
                + "sign_in_switch TEXT,"
                + "group_allow_send_card TEXT,"
                + "group_speak_frequency INTEGER DEFAULT 0,"
                + "group_message_store_day INTEGER DEFAULT -1,"
                + "group_nickname_prohibited BOOLEAN DEFAULT 0," //群信息是否禁止修改群昵称
                + "allow_group_muc BOOLEAN DEFAULT 1,"
                + "leave_group_remind BOOLEAN DEFAULT 1," //退群提醒
                + "group_info_storage_day_type INTEGER DEFAULT 1"
                + ");";
        db.execSQL(create_group_table);

        // Strangers keyed by the unique stg_name. stg_nick_name is NOT NULL without a default, so
        // inserts must supply it.
        String create_strangers_table = "CREATE TABLE IF NOT EXISTS strangers ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "stg_name TEXT unique,"
                + "stg_nick_name TEXT NOT NULL,"
                + "stg_remark TEXT,"
                + "stg_gender TEXT,"
                + "stg_location TEXT,"
                + "stg_name_py TEXT,"
                + "stg_name_initial TEXT,"
                + "stg_sort_letter TEXT,"
                + "stg_name_code TEXT,"
                + "stg_org_avt_url TEXT,"
                + "stg_thumb_url TEXT,"
                + "stg_akey_id TEXT,"
                + "stg_member_level TEXT,"
                + "stg_department LONG DEFAULT 0,"
                + "stg_group TEXT,"
                + "stg_duty TEXT,"
                + "stg_status TEXT,"
                + "stg_sort_number FLOAT DEFAULT 0," //用于标识自定义陌生人排序
                + "stg_pub_key TEXT,"
                + "role_id TEXT,"
                + "stg_new_group TEXT"//所在的二级部门
                + ");";
        db.execSQL(create_strangers_table);

        // One row per sync_type holding its sync_ver_code. Migration steps delete rows here by
        // sync_type when they drop the data those rows describe.
        String create_sync_info_table = "CREATE TABLE IF NOT EXISTS sync_info ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "sync_type TEXT UNIQUE DEFAULT '' ,"
                + "sync_ver_code LONG DEFAULT 0 );";
        db.execSQL(create_sync_info_table);


        // Own profile keyed by the unique my_info_name.
        String create_my_info_table = "CREATE TABLE IF NOT EXISTS my_info (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "my_info_name TEXT UNIQUE," +
                "my_info_nickname TEXT ," +
                "my_info_remark TEXT," +
                "my_info_gender TEXT," +
                "my_info_location TEXT," +
                "my_info_headimg INTEGER," +
                "my_info_namepy TEXT," +
                "my_info_namefirstchar TEXT," +
                "my_info_sortletters TEXT," +
                "my_info_publickey TEXT," +
                "my_info_bindingid TEXT," +
                "my_info_passcode TEXT," +
                "my_info_app_ver TEXT," +
                "my_info_avatar_url TEXT," +
                "my_info_platform TEXT," +
                "my_info_ver_code LONG DEFAULT 0," +
                "my_info_thumbnail_url TEXT," +
                "my_info_show_phone_switch TEXT," +
                "my_info_akey_id TEXT," +
                "my_info_screenshot_punish TEXT," +
                "my_info_expired_time LONG DEFAULT 0," +
                "my_info_department LONG DEFAULT 0," +
                "my_info_group TEXT DEFAULT ''," +

                "duty TEXT ," +
                "label TEXT ," +

                "pub_key TEXT DEFAULT '',"//公开信息公钥
                + "phone TEXT," //添加我的资料电话
                + "mimo_wechat TEXT," //添加Mimo微信
                + "mimo_email TEXT," //添加Mimo邮箱
                + "mimo_thuraya TEXT," //添加Mimo Thuraya
                + "mimo_bd TEXT,"    //添加Mimo北斗
                + "mimo_whatsapp TEXT,"    //添加MimoWhatsApp

                + "my_info_sort_number FLOAT DEFAULT 0,"  //自定义排序号
                + "my_info_f_friend_list TEXT,"   //字符串 可见的好友列表
                + "my_info_f_no_read_friend_list TEXT,"   //字符串 不可见的好友列表
                + "my_info_role TEXT,"   //角色信息缓存
                + "my_info_last_seen INTEGER DEFAULT 0,"  //最近一次可见时间

                + "new_group TEXT"

                + ");";
        db.execSQL(create_my_info_table);

        // Role permissions keyed by the unique role_id. Several flags are TEXT with 'true' or
        // 'false' defaults rather than BOOLEAN.
        String create_my_role_table = "CREATE TABLE IF NOT EXISTS role ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "role_id TEXT UNIQUE,"
                + "name TEXT,"
                + "description TEXT,"
                + "need_auth_roles_ids TEXT,"
                + "allowed_roles_ids TEXT,"
                + "forbidden_roles_ids TEXT,"
                + "head_shot_name TEXT," //截屏提醒
                + "head_shot_url TEXT," //截屏提醒
                + "head_shot_switch TEXT," //截屏提醒
                + "allow_delete_friend TEXT,"
                + "allow_create_group TEXT,"
                + "allow_remote_destroy TEXT,"
                + "allow_delete_message TEXT,"
                + "share_invitation_code TEXT,"
                + "allow_group_send TEXT,"
                + "allow_close_receipt TEXT,"
                + "trustdevicelogin TEXT," //允许信任设备接口
                + "role_send_message_limit TEXT," //联系人发言限制
                + "role_send_message_length TEXT," //发言内容字数上限
                + "role_send_message_rows TEXT," //发言内容行数上限
                + "allow_role_send_message_limit TEXT,"
                + "allow_role_send_message_length TEXT,"
                + "allow_role_send_message_rows TEXT,"
                + "private_info_user_visible_day INTEGER DEFAULT -1," //用户是否可以设置隐私信息的时效天数
                + "private_info_user_visible_day_used_for_miyun TEXT,"
                + "role_force_read TEXT,"
                + "allow_use_smart_reply TEXT DEFAULT 'true'," //角色是否拥有智能回复的权限
                + "allow_role_translate TEXT DEFAULT 'false'," //角色是否拥有消息翻译功能权限
                + "allow_role_app_set_storage_day TEXT DEFAULT 'false'," //角色是否拥有数据管理功能权限

                + "allow_role_send_voice_message TEXT DEFAULT 'true'," //角色是否拥有语音消息发送的权限
                + "version_code LONG DEFAULT 0"
                + ");";
        db.execSQL(create_my_role_table);

        // Assistant entries keyed by akey_assistant_name. stick is also ensured on older files by
        // addStickColumns.
        String create_akey_assistant_table = "CREATE TABLE IF NOT EXISTS akey_assistant ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "akey_assistant_name TEXT UNIQUE,"
                + "akey_assistant_nickname TEXT ,"
                + "akey_assistant_remark TEXT ,"
                + "akey_assistant_gender TEXT,"
                + "akey_assistant_location TEXT,"
                + "akey_assistant_avatar_url TEXT,"
                + "akey_assistant_ver_code LONG DEFAULT 0,"
                + "stick LONG DEFAULT 0,"
                + "akey_assistant_thumbnail_url TEXT);";

        db.execSQL(create_akey_assistant_table);

        // Key-value store holding one typevalue per unique my_private_info_type.
        String create_my_private_info_table = "CREATE TABLE IF NOT EXISTS my_private_info ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "my_private_info_type TEXT UNIQUE,"
                + "my_private_info_typevalue TEXT);";

        db.execSQL(create_my_private_info_table);

        // One row per conversation, unique on with. The read-status seq columns default to -1,
        // while the seq counters default to 0.
        String create_session_table = "CREATE TABLE IF NOT EXISTS msg_session ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "with TEXT UNIQUE DEFAULT '',"
                + "unread INTEGER DEFAULT 0,"
                + "premier_time LONG DEFAULT 0,"
                + "last_uid_security TEXT DEFAULT '',"//用于保存最后的一条消息的附属信息
                + "session_last_msg_real_seq LONG DEFAULT 0,"
                + "last_multi_uid_security TEXT DEFAULT '',"
                + "session_id TEXT DEFAULT '',"//用于保存session_id的字符串，便于区分群聊和单聊。
                + "chat_type TEXT DEFAULT '',"//用于保存chat_type
                + "first_message_seq_no LONG DEFAULT 0,"
                + "last_message_seq_no LONG DEFAULT 0,"
                + "fetch_first_seq LONG DEFAULT -1,"
                + "fetch_last_seq LONG DEFAULT -1,"
                + "last_local_message_seq LONG DEFAULT 0,"

                + "session_read_status INTEGER DEFAULT 0," //会话未读状态

                + "session_read_seq_local LONG DEFAULT -1," //本地未读的第一条消息seq
                + "session_read_msg_time LONG DEFAULT -1,"  //本地未读的第一条时间
                + "session_read_seq_server LONG DEFAULT -1," //服务器未读的第一条消息seq
                + "session_read_seq_local_ui_top INTEGER DEFAULT 0,"

                + "session_un_sync_2_local_seq_range TEXT DEFAULT '' " //未同步的消息范围


                + ");";
        db.execSQL(create_session_table);

        // Key-value table read by querySimpleData through its key and value columns.
        String create_simple_data_table = "CREATE TABLE IF NOT EXISTS simple_data ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "key TEXT UNIQUE DEFAULT '' ,"
                + "value TEXT DEFAULT '' );";
        db.execSQL(create_simple_data_table);

        // Broadcast messages. There is no unique column, so every insert adds a row.
        String create_broadcast_table = "CREATE TABLE IF NOT EXISTS broadcast_msg("
                + "_id  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                + "msg_content_type  NVARCHAR,"
                + "timestamp  LONG,"
                + "destroy  NVARCHAR,"
                + "broadcast_attach  NVARCHAR,"
                + "targets NVARCHAR);";
        db.execSQL(create_broadcast_table);

        // Channels keyed by the unique, required inner_id.
        String channels_table = "CREATE TABLE IF NOT EXISTS channels ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "version_code LONG DEFAULT 0,"
                + "inner_id TEXT UNIQUE NOT NULL,"
                + "nick TEXT,"
                + "channel_id TEXT,"
                + "avatar_key TEXT,"
                + "description TEXT,"
                + "org TEXT,"
                + "org_des TEXT,"
                + "manager TEXT,"
                + "create_time LONG DEFAULT 0,"
                + "update_time LONG DEFAULT 0,"
                + "stick_time LONG DEFAULT 0,"
                + "is_public BOOLEAN DEFAULT 1,"
                + "is_default BOOLEAN DEFAULT 0"
                + ");";
        db.execSQL(channels_table);

        // Topic table whose key column is id, not _id, so the _id-based helpers such as deleteById
        // do not apply to it.
        String create_friends_topics_table = "CREATE TABLE IF NOT EXISTS topics ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "tp TEXT NOT NULL,"
                + "with TEXT  NOT NULL,"
                + "ts LONG  DEFAULT 0,"
                + "count INTEGER DEFAULT 1"
                + ");";
        db.execSQL(create_friends_topics_table);

        // Bots keyed by inner_id, mirroring channels plus bot-specific flags.
        String bot_table = "CREATE TABLE IF NOT EXISTS bots ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "version_code LONG DEFAULT 0,"
                + "inner_id TEXT UNIQUE NOT NULL,"
                + "nick TEXT,"
                + "bot_id TEXT,"
                + "avatar_key TEXT,"
                + "description TEXT,"
                + "manager TEXT,"
                + "menu TEXT,"
                + "stick_time LONG DEFAULT 0,"
                + "create_time LONG DEFAULT 0,"
                + "update_time LONG DEFAULT 0,"
                + "is_public BOOLEAN DEFAULT 1,"
                + "is_default BOOLEAN DEFAULT 0,"
                + "is_customer_bot BOOLEAN DEFAULT 0,"
                + "generate_time LONG DEFAULT 0,"
                + "is_enable BOOLEAN DEFAULT 1"
                + ");";
        db.execSQL(bot_table);

        // Download records keyed by the unique key column.
        String download_record = "CREATE TABLE IF NOT EXISTS download_record ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "key TEXT UNIQUE DEFAULT '',"
                + "name TEXT DEFAULT '',"
                + "readStatus INTEGER DEFAULT 0,"
                + "dlStatus INTEGER DEFAULT 0,"
                + "mimeType TEXT DEFAULT '',"
                + "totalBytes LONG DEFAULT 0,"
                + "url TEXT DEFAULT '',"
                + "timestamp LONG DEFAULT 0,"
                + "other TEXT DEFAULT ''"
                + ");";
        db.execSQL(download_record);

        // Custom emoticons. The key column is emoticon_auto_id, so the _id helpers do not apply
        // here either.
        String emoticon = "CREATE TABLE IF NOT EXISTS emoticon ("
                + "emoticon_auto_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "emoticon_time LONG DEFAULT 0,"
                + "emoticon_id TEXT DEFAULT '', "//用户自定义表情
                + "emoticon_location_url TEXT DEFAULT '', "
                + "emoticon_url TEXT DEFAULT '' );";
        db.execSQL(emoticon);

        // Server entries with a unique server_id and no _id column at all.
        String servers = "CREATE TABLE IF NOT EXISTS servers ("
                + "server_id TEXT UNIQUE DEFAULT '' ,"
                + "data TEXT );";
        db.execSQL(servers);

        // Feedback sessions keyed by feedback_session_table_id. dropLegacyFeedbackTables drops
        // this table on upgrade from below 106, and this statement then recreates it empty.
        String create_feedback_sync_info_table = "CREATE TABLE IF NOT EXISTS sync_feedback_table ("
                + "feedback_session_table_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "feedback_session_table_session_id TEXT DEFAULT '' ,"
                + "feedback_session_table_firstMessageSeqNo LONG DEFAULT 0 ,"
                + "feedback_session_table_lastMessageSeqNo LONG DEFAULT 0 ,"
                + "feedback_session_table_unread BOOLEAN DEFAULT 0 ,"
                + "feedback_session_table_lastMessage_timestamp LONG DEFAULT 0 ,"
                + "feedback_session_table_phone TEXT DEFAULT '' ,"
                + "feedback_session_table_nickname TEXT DEFAULT '' ,"
                + "feedback_session_table_f_f LONG DEFAULT 0 ,"
                + "feedback_session_table_f_l LONG DEFAULT 0 ,"
                + "feedback_session_table_local_l LONG DEFAULT 0 ,"
                + "feedback_session_table_content TEXT DEFAULT '' ,"
                + "feedback_session_table_akeyid TEXT DEFAULT '' ,"
                + "feedback_session_table_ai BOOLEAN DEFAULT 0 ,"
                + "feedback_session_table_head TEXT DEFAULT '' ,"
                + "feedback_session_table_head_thumb TEXT DEFAULT '' "
                + ");";
        db.execSQL(create_feedback_sync_info_table);

        // Per-conversation translation settings keyed by session_translate_id. The had_set, sent
        // and rcv flags are text defaulting to 'false'.
        String create_msg_translate_session_table_table = "CREATE TABLE IF NOT EXISTS session_translate_table ("
                + "session_translate_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "session_translate_with TEXT DEFAULT '' ,"
                + "session_translate_seq LONG DEFAULT 0 ,"
                + "session_translate_sent TEXT DEFAULT 'false' ,"
                + "session_translate_rcv TEXT DEFAULT 'false' ,"
                + "session_translate_to_lan TEXT DEFAULT '' ,"
                + "session_translate_with_lan TEXT DEFAULT '' ,"
                + "session_translate_with_lan_seq LONG DEFAULT 0 ,"
                + "session_translate_type INTEGER DEFAULT -1 ,"
                + "session_translate_had_set TEXT DEFAULT 'false' "
                + ");";
        db.execSQL(create_msg_translate_session_table_table);
    }

    /**
     * Marks as hidden every history message whose with column equals a map key and whose src
     * equals one of that key's listed members, all in one transaction. Example: {g1: [a, b]}
     * issues two updates, one per member. A null member list throws inside the loop; the exception
     * is printed and every update already made is rolled back.
     */
    public void hideMessage(HashMap<String, ArrayList<String>> m) {
        if(m==null||m.size()==0) return;
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            db.beginTransaction();

            Set<String> g_s = m.keySet();
            Iterator<String> itr_g_s = g_s.iterator();
            while(itr_g_s.hasNext())
            {
                String g = itr_g_s.next();
                ArrayList<String> mem_s = m.get(g);
                Iterator<String> itr_m_s = mem_s.iterator();
                while(itr_m_s.hasNext())
                {
                    String mem = itr_m_s.next();
                    // Values are bound as arguments rather than concatenated, so ids containing
                    // quotes need no escaping.
                    db.execSQL("update im_msg_his set status='hide' where with=? and src=?",
                            new Object[]{g, mem});
                    Log.i("DataBaseHelper","hide group:"+g+",member:"+mem+"'s message");
                }
            }
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise all
            // updates from this call are rolled back.
            if(db != null)
                db.endTransaction();
        }
    }

    /**
     * @param tableName 表名
     * @param cv        需要增加的数据
     * @return 返回插入行的位置，如果失败，会返回 -1
     */
    public long insert(String tableName, ContentValues cv) {
        // Returns the new row id, or -1 when cv is null or the insert throws, for example on a
        // UNIQUE conflict. insertOrThrow reports errors as exceptions, and they are caught here.
        if (cv == null) {
            Log.w("DataBaseHelper", "content is null");
            return -1;
        }
        try {
            return this.getWritableDatabase().insertOrThrow(tableName, null, cv);
        } catch (Exception e) {
            Log.w("DataBaseHelper", "insert message encounter exception,in Exception branch:" + e.getMessage());
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Drops a table on the writable database. Errors opening the database are printed and ignored.
     */
    public void dropTable(@NonNull String tableName) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            dropTable(db, tableName);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Counts matching rows with a bound value and returns false on any error. Table and column
     * names are concatenated into the SQL, so they must be valid identifiers.
     */
    public boolean isExistsByField(String tableName, String fieldName, String fieldValue) {
        String sql = "SELECT COUNT(*) FROM " + tableName + " WHERE " + fieldName + " =?";
        try {
            return isExistsBySQL(sql, new String[]{fieldValue});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds 'SELECT COUNT(*) FROM t WHERE f0 =? AND f1 =? ...' with one placeholder per name.
     * Example: names [a, b] give WHERE a =? AND b =?, and fieldValues must hold two entries in the
     * same order. An empty names array fails on index 0 before the try is reached.
     */
    public synchronized Boolean isExistsByFields(String tableName, String[] filedNames, String[] fieldValues) {
        StringBuilder sqlSB = new StringBuilder();
        if (filedNames.length == 1) {
            sqlSB.append("SELECT COUNT(*) FROM ").append(tableName).append(" WHERE ").append(filedNames[0]).append(" =?");
        } else {
            sqlSB.append("SELECT COUNT(*) FROM ").append(tableName).append(" WHERE ").append(filedNames[0]).append(" =?");
            for (int i = 1; i < filedNames.length; i++) {
                sqlSB.append(" AND ").append(filedNames[i]).append(" =?");
            }
        }
        try {
            return isExistsBySQL(sqlSB.toString(), fieldValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Boxed result: this catch would yield null, but isExistsBySQL catches its own exceptions
        // and returns false instead.
        return null;


    }

    /**
     * Runs a query whose first column is a count and returns true when that count is above zero.
     * An empty result or any error yields false, and the cursor is closed in every case.
     */
    public boolean isExistsBySQL(String sql, String[] args) {

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0) > 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return false;
    }


    /**
     * 根据条件删除
     *
     * @param tableName
     * @param whereClause 条件语句，如'act_id=?and ..'
     * @param whereArgs   语句里面待填充的参数
     * @return 删除的行数
     */
    public int deleteByCondition(String tableName, String whereClause, String[] whereArgs) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Log.i("DataBaseHelper", "delete table name:" + tableName + ",where clause:" + whereClause + ", where args[0]:" + (whereArgs != null && whereArgs.length > 0 ? whereArgs[0] : null));
            // delete returns the number of rows removed. A null whereClause removes every row of
            // the table.
            int result = db.delete(tableName, whereClause, whereArgs);
            Log.w("DataBaseHelper", "delete end normally,result is:" + result);
            // 删除成功 result 会返回删除个数，否则将返回 0
            return result;
        } catch (Exception e) {
            Log.w("DataBaseHelper", "delete by condition encounter exception," + e.getMessage());
            e.printStackTrace();
        }
        Log.d("DataBaseHelper", "delete end unnormally,result 0");
        return 0;
    }

    /**
     * Deletes rows in one transaction, running whereClause once for each value in whereArgs, so
     * whereClause must hold exactly one placeholder. A failure on any value rolls back all
     * deletions from this call. A null list returns at once, and an empty list commits an empty
     * transaction.
     */
    public void deleteByConditions(String tableName, String whereClause, List<String> whereArgs) {
        if (whereArgs == null) {
            Log.w("DataBaseHelper", "whereArgs is null return");
            return;
        }
        long start = System.currentTimeMillis();
        SQLiteDatabase db = null;
        try {
            Log.d("DataBaseHelper", "delete table name:" + tableName + ",where clause:" + whereClause);
            db = this.getWritableDatabase();
            db.beginTransaction();
            for (String args : whereArgs) {
                int result = db.delete(tableName, whereClause, new String[]{args});
                Log.d("DataBaseHelper", "delete end normally," + args + ",result is:" + result);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("DataBaseHelper", "delete by condition encounter exception," + e.getMessage());
            e.printStackTrace();
        } finally {
            if (db != null) db.endTransaction();
        }
        Log.i("DataBaseHelper", "delete end normally over,consume time:" + (System.currentTimeMillis() - start) + ",size:" + whereArgs.size());
    }

    /**
     * 通过一个字段的值删除该表中对应的行
     *
     * @param tableName
     * @param fieldName
     * @param fieldValue
     * @return 删除的行数
     */
    public synchronized int deleteByField(String tableName, String fieldName, String fieldValue) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Returns the number of rows deleted, or 0 on error, so a 0 does not tell a failure
            // from no match.
            int result = db.delete(tableName, fieldName + "=?", new String[]{fieldValue});
            Log.i("DataBaseHelper", "delete by filed,table:" + tableName + ",field:" + fieldName + ",value:" + fieldValue + ",ret:" + result);

            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;

    }


    /**
     * Builds 'f0=? AND f1=? ...' from the names and binds fieldValue in the same order. It returns
     * the deleted count, or 0 on any error, including an empty names array, which fails inside the
     * try.
     */
    public int deleteByFields(String tableName, String[] fieldName, String[] fieldValue) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            StringBuilder stringBuilder = new StringBuilder();
            if (fieldName.length == 1) {
                stringBuilder.append(fieldName[0]).append("=?");
            } else {
                stringBuilder.append(fieldName[0]).append("=?");
                for (int i = 1; i < fieldName.length; i++) {
                    stringBuilder.append(" AND ").append(fieldName[i]).append("=?");
                }
            }
            int result = db.delete(tableName, stringBuilder.toString(), fieldValue);
            Log.i("DataBaseHelper", "delete by Fields,table:" + tableName + ",filed:" + stringBuilder.toString() + ",ret" + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;


    }

    /**
     * Runs a raw statement on the writable database. Errors are printed, and nothing is returned.
     */
    public void execSQL(String sql) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Behaves exactly like execSQL; no result or row count is reported.
     */
    public void updateTableBySql(String sql) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    // 删除表
    public void dropTable(@NonNull SQLiteDatabase db, @NonNull String tableName) {
        try {
            // DROP TABLE IF EXISTS makes a missing table a no-op, and other errors are printed.
            // The name is concatenated into the statement.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inserts every row in one transaction with CONFLICT_REPLACE, so a row that clashes on a
     * UNIQUE column replaces the old row. A row that throws is logged with its content as JSON and
     * skipped, and the transaction still commits the rest. Returns null for a null list.
     */
    public long[] insert(String tableName, List<ContentValues> cvs) {
        if (cvs == null) {
            Log.w("DataBaseHelper", "contents is null,return");
            return null;
        }
        SQLiteDatabase db = null;
        long[] rowids = new long[cvs.size()];
        int i = 0;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            for (ContentValues cv : cvs) {
                try {
                    long r = db.insertWithOnConflict(tableName, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    // i advances only after a successful insert, so a skipped row takes no slot.
                    // Example: with three rows where the second fails, indexes 0 and 1 hold the
                    // first and third ids and index 2 stays 0.
                    rowids[i++] = r;
                } catch (Exception e) {
                    Log.w("DataBaseHelper", "insert message encounter exception,in Exception branch:" + e.getMessage());
                    Log.i("DataBaseHelper", "content:" + JSON.toJSONString(cv));

                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w("DataBaseHelper", "insert message encounter exception,in Exception branch:" + e.getMessage());
            e.printStackTrace();

        } finally {
            if (db != null)
                db.endTransaction();

        }

        return rowids;

    }

    /**
     * Deletes, in one transaction, the rows whose field equals each given value. Any exception,
     * including one from a null list, rolls back the whole batch.
     */
    public void deleteByField(String tableName, String fieldName, List<String> fieldValues) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.beginTransaction();
            for (String value : fieldValues) {
                int result = db.delete(tableName, fieldName + "=?", new String[]{value});
                Log.i("DataBaseHelper", "delete by filed,table:" + tableName + ",field:" + fieldName + ",value:" + value + ",ret:" + result);
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.endTransaction();

        }


    }

    /**
     * Applies contents.get(i) with whereArgs.get(i) under the same whereClause, pairing the two
     * lists by index in one transaction, so whereArgs must be at least as long as contents. Each
     * entry holds that update's row count. On an exception all updates roll back, yet the partly
     * filled array is still returned; it is null if contents itself is null.
     */
    public int[] update(String tableName, List<ContentValues> contents, String whereClause, ArrayList<String[]> whereArgs) {
        SQLiteDatabase db = null;
        int[] results = null;
        try {
            results = new int[contents.size()];
            db = this.getWritableDatabase();
            db.beginTransaction();
            for (int i = 0; i < contents.size(); i++) {
                results[i] = db.update(tableName, contents.get(i), whereClause, whereArgs.get(i));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.endTransaction();
        }
        return results;
    }

    /**
     * Delegates to deleteByField on _id. That method handles its own errors, so this catch is
     * rarely reached.
     */
    public int deleteById(String tableName, String fieldValue) {
        try {
            return deleteByField(tableName, idColumn, fieldValue);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Returns the updated row count, or -1 on an exception, so a failure can be told apart from 0
     * matched rows, unlike updateById.
     */
    public int update(String tableName, ContentValues cv, String whereClause, String[] whereArgs) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.update(tableName, cv, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Updates the row whose _id equals fieldValue and returns the row count, or 0 on error.
     */
    public synchronized int updateById(String tableName, String fieldValue, ContentValues cv) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.update(tableName, cv, idColumn + "=?", new String[]{fieldValue});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Applies the same values to each listed _id in one transaction and returns true once the loop
     * finishes. getWritableDatabase is called outside the try, so its exceptions reach the caller.
     * An empty list commits nothing and still returns true.
     */
    public boolean updateByIds(String tableName, List<String> fieldValues, ContentValues cv) {

        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null) return false;
        boolean result = false;
        try {
            db.beginTransaction();
            for (int i = 0; i < fieldValues.size(); i++) {
                db.update(tableName, cv, idColumn + "=?", new String[]{fieldValues.get(i)});
            }
            result = true;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return result;
    }


    /**
     * Wraps the caller's query as a subquery, so the count equals the number of rows it would
     * return. Example: 'select * from t where a=?' becomes 'select count(*) from (select * from t
     * where a=?)', reusing args unchanged. Returns 0 on error.
     */
    public int getCount(String sql, String[] args) {

        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String countQuery = "select count(*) from (" + sql + ")";
            cursor = db.rawQuery(countQuery, args);
            if (cursor.moveToNext()) {
                return cursor.getInt(0);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return 0;

    }

    /**
     * Copies the current row's key and value columns into a QueryModel, and a null cursor yields
     * an empty model. The query must select columns named key and value; otherwise the read throws
     * and queryForList stops there.
     */
    private static QueryModel buildQueryModel(Cursor c, int index) {
        QueryModel queryModel = new QueryModel();
        if (c != null) {
            String key = c.getString(c.getColumnIndex("key"));
            String value = c.getString(c.getColumnIndex("value"));
            queryModel.setKey(key);
            queryModel.setValue(value);
            return queryModel;
        }
        return queryModel;
    }

    /**
     * @param sql
     * @return
     */
    public List<QueryModel<String, String>> querySimpleData(String sql) {
        // Runs the caller's SQL with no arguments and maps each row through buildQueryModel.
        return queryForList((c, index) -> buildQueryModel(c, index), sql, null);
    }


    /**
     * Maps every row with rowMapper and keeps non-null results in order. The list is created after
     * the query runs, so a failure in rawQuery returns null, while a failure during mapping
     * returns the rows mapped so far.
     */
    public <T> List<T> queryForList(RowMapper rowMapper, String sql, String[] args) {
        Cursor c = null;
        List<T> list = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(sql, args);
            list = new ArrayList<T>();
            while (c.moveToNext()) {
                T t = (T) rowMapper.mapRow(c, c.getPosition());
                if (t != null) {
                    list.add(t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return list;

    }

    /**
     * Collects mapped messages until queryCount of them carry a positive seq number; messages with
     * a seq of 0 or less are kept but do not count toward that target. Example: queryCount 3 and
     * rows with seqs 5, 0, 7, 8 give a list of four, stopping at 8, the third positive seq. If
     * fewer such rows exist, the whole result is returned.
     */
    public List<ChatMessage> queryForNormalMessageWithSize(RowMapper rowMapper, String sql, String[] args, int queryCount) {
        Cursor c = null;
        List<ChatMessage> list = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(sql, args);
            list = new ArrayList<ChatMessage>();
            int count = 0;
            int queryCountActual = 0;
            while (c.moveToNext()) {
                ChatMessage t = (ChatMessage) rowMapper.mapRow(c, c.getPosition());
                if (t != null) {
                    list.add(t);
                    count = count + 1;
                    if (t.getmSeqNO() > 0) {
                        queryCountActual = queryCountActual + 1;
                    }
                    // 已取够数量且当前消息带有seq时停止
                    if (queryCount <= count && queryCountActual >= queryCount) {
                        // queryCountActual rises only on rows with a positive seq, so it reaches
                        // queryCount on such a row and the loop ends there. count is never below
                        // queryCountActual, so the first test holds whenever the second does.
                        if (t.getmSeqNO() > 0) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return list;
    }

    /**
     * Maps only the first row and returns null when there is none or on error. The mapper receives
     * the total row count as its position rather than the row index 0.
     */
    public <T> T queryForObject(RowMapper rowMapper, String sql, String[] args) {
        Cursor cursor = null;
        T t = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                t = (T) rowMapper.mapRow(cursor, cursor.getCount());
            }
            cursor.close();
        } catch (Exception e) {
            AkeyChatUtils.logException(e);

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }

        return t;
    }

    /**
     * Maps each row and stores it under the string in keyColumn, skipping null mapper results; the
     * query must select keyColumn. Rows sharing a key overwrite earlier ones, so the last row
     * wins.
     */
    public <T> HashMap<String, T> queryForHashMap(RowMapper rowMapper, String sql, String[] args, String keyColumn) {
        Cursor c = null;
        HashMap<String, T> map = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            c = db.rawQuery(sql, args);
            map = new HashMap<String, T>();
            while (c.moveToNext()) {
                T t = (T) rowMapper.mapRow(c, c.getPosition());
                if (t != null) {
                    map.put(c.getString(c.getColumnIndex(keyColumn)), t);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return map;

    }

    /**
     * Instance method returning the static singleton, which may be a different object from this
     * one after initDBHelper has swapped instances.
     */
    public DataBaseHelper getInstance() {
        return instance;
    }

    /**
     * Removes all rows but keeps the table and its schema. The table name is concatenated into the
     * statement.
     */
    public void deleteAllDataInTable(@NonNull String table) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM " + table);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Callback that turns the cursor's current row into one result object. The list and map
     * queries skip null results, while queryForObject returns one as it is.
     */
    public interface RowMapper<T> {
        T mapRow(Cursor cursor, int position);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A stored version above the requested one is logged and nothing is changed, createTable
        // included.
        if (oldVersion > newVersion) {
            Log.w("DataBaseHelper", "error database upgrade,new ver:" + newVersion + ",old ver:" + oldVersion);
            return;
        }
        // Steps run in this fixed order on every upgrade, and most check oldVersion themselves, so
        // one call brings any older file through every later step. ALTER steps check tableExists,
        // so a table dropped by an earlier step is skipped and then rebuilt by createTable.
        upgradeTo48(db, oldVersion);
        addStickColumns(db, oldVersion);
        addDutyLabelColumns(db, oldVersion);
        addAdditionalNoticeColumn(db, oldVersion);
        addBotIsPublicColumn(db, oldVersion);
        addNoticeTimestampColumn(db, oldVersion);
        addMemHideColumn(db, oldVersion);
        dropContactTables(db, oldVersion);
        addStrangerPubKeyColumn(db, oldVersion);
        addChannelFlagColumns(db, oldVersion);
        addFetchSeqColumns(db, oldVersion);
        addStrangerStatusColumn(db, oldVersion);
        //67
        addMimoColumns(db, oldVersion);
        addGroupBanColumns(db, oldVersion);
        addForbiddenBurnColumn(db, oldVersion);
        addSessionSyncRangeColumn(db, oldVersion);
        addGroupInfoProhibitedColumn(db, oldVersion);
        // For version 74 this drops groups, strangers and sync_info before the later steps that
        // check sync_info, so their cleanups are skipped for that version.
        dropOldGroupTables(db, oldVersion);
        addGroupInfoVoteColumn(db, oldVersion);
        addNewGroupColumns(db, oldVersion);
        addGroupNicknameProhibitedColumn(db, oldVersion);
        resetMyInfoAndContacts(db, oldVersion);
        dropGroupsTableV80(db, oldVersion);
        dropGroupsAndSyncV82(db, oldVersion);
        addLeaveGroupRemindColumn(db, oldVersion);
        dropRoleTableV84(db, oldVersion);
        dropRoleTableV85(db, oldVersion);
        dropRoleTableV86(db, oldVersion);
        dropGroupsTableV87(db, oldVersion);
        dropGroupsTableV88(db, oldVersion);
        addStorageColumns(db, oldVersion);
        dropRoleTableV90(db, oldVersion);
        addReadStatusColumn(db, oldVersion);
        dropRoleAndGroupsV92(db, oldVersion);
        dropGroupsTableV93(db, oldVersion);
        addAllowGroupMucColumn(db, oldVersion);
        dropTablesV95(db, oldVersion);
        dropMyInfoTablesV106(db, oldVersion);
        dropBotsAndRoleTables(db, oldVersion);
        addBotColumns(db, oldVersion);
        dropLegacyFeedbackTables(db, oldVersion);
        addCustomNicknameColumn(db, oldVersion);
        addTranslateColumns(db, oldVersion);
        addStorageDayTypeColumn(db, oldVersion);
        addReadSeqColumns(db, oldVersion);
        addUiTopSeqColumn(db, oldVersion);
        dropMyInfoAndContacts(db, oldVersion);
        // Runs last, so every table dropped by a step above is recreated with the full current
        // schema, and tables introduced since the stored version are created too.
        createTable(db);

    }

    /**
     * Version 106: adds four translation columns to im_msg_his, then drops role and clears its
     * global_roles and global_conf sync rows.
     */
    private void addTranslateColumns(SQLiteDatabase db, int oldVersion) {
        // v 106 翻译
        if (oldVersion < 106) {
            if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his", "content_translate")) {
                String st = "ALTER TABLE im_msg_his ADD COLUMN content_translate NVARCHAR ";//添加消息翻译后的内容
                db.execSQL(st);
            }
            if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his", "translate_status")) {
                String st = "ALTER TABLE im_msg_his ADD COLUMN translate_status  INTEGER DEFAULT 0 ";//添加消息翻译状态
                db.execSQL(st);
            }
            if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his", "source_lan")) {
                String st = "ALTER TABLE im_msg_his ADD COLUMN source_lan TEXT ";//消息的语言类型
                db.execSQL(st);
            }
            if (tableExists(db, "im_msg_his") && !columnExists(db, "im_msg_his", "original_content")) {
                String st = "ALTER TABLE im_msg_his ADD COLUMN original_content NVARCHAR ";//用于存储文本的原始内容
                db.execSQL(st);
            }

            //修改角色，重新拉接口
            db.execSQL("DROP TABLE IF EXISTS " + "role");
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_conf'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    /**
     * Below 106: drops role, clears global_roles, and adds group_info_storage_day_type with
     * default 1 to groups if that table exists.
     */
    private void addStorageDayTypeColumn(SQLiteDatabase db, int oldVersion) {
        // group_info_storage_day_type
        if (oldVersion < 106) {
            db.execSQL("DROP TABLE IF EXISTS " + "role");//修改角色，重新拉接口
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                }
                if (tableExists(db, "groups") && !columnExists(db, "groups", "group_info_storage_day_type")) {
                    String st = "ALTER TABLE groups ADD COLUMN group_info_storage_day_type INTEGER DEFAULT 1";
                    db.execSQL(st);
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }


    private void addReadSeqColumns(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 106) {
            db.execSQL("DROP TABLE IF EXISTS " + "role");//修改角色，重新拉接口
            try {
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'global_roles'");
                }
                // Only the presence of session_last_msg_real_seq is tested, so the four columns
                // are added as a group. The statements run in order, and the first failing ALTER
                // skips the rest through the catch.
                if (tableExists(db, "msg_session") && !columnExists(db, "msg_session", "session_last_msg_real_seq")) {
                    //添加会话本地未读状态
                    String sst = "ALTER TABLE msg_session ADD COLUMN session_read_seq_server LONG DEFAULT -1";
                    String st = "ALTER TABLE msg_session ADD COLUMN session_read_seq_local LONG DEFAULT -1";
                    String stl = "ALTER TABLE msg_session ADD COLUMN session_read_msg_time LONG DEFAULT -1";
                    String s = "ALTER TABLE msg_session ADD COLUMN session_last_msg_real_seq LONG DEFAULT 0";
                    db.execSQL(sst);
                    db.execSQL(st);
                    db.execSQL(stl);
                    db.execSQL(s);
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }


    /**
     * Below 106: adds session_read_seq_local_ui_top with default 0. Failures are logged so the
     * upgrade continues.
     */
    private void addUiTopSeqColumn(SQLiteDatabase db, int oldVersion) {
        try {
            if (oldVersion < 106 && tableExists(db, "msg_session") && !columnExists(db, "msg_session", "session_read_seq_local_ui_top")) {
                String st = "ALTER TABLE msg_session ADD COLUMN session_read_seq_local_ui_top INTEGER DEFAULT 0";
                db.execSQL(st);
            }
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }

    /**
     * Below 106: drops my_info and contacts and clears the my_public_info and friends_list sync
     * rows. This is the last data-clearing step before createTable rebuilds both tables.
     */
    private void dropMyInfoAndContacts(SQLiteDatabase db, int oldVersion) {
        //我的资料和联系人
        if (oldVersion < 106) {
            try {
                db.execSQL("DROP TABLE IF EXISTS " + "my_info");
                db.execSQL("DROP TABLE IF EXISTS " + "contacts");
                if (tableExists(db, "sync_info")) {
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'my_public_info'");//我的资料公开信息修改版本为0
                    db.execSQL("DELETE FROM sync_info WHERE sync_type = 'friends_list'");
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }
    }

    // 通过空查询的列信息判断表中是否存在该列
    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // A LIMIT 0 query returns no rows but still exposes the column names, so
            // getColumnIndex can test for the column cheaply. A missing table makes the query
            // throw, which is logged and reported as false.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception e) {
            Log.e("DataBaseHelper", "check ColumnExists1..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return result;
    }

    // 查询sqlite_master判断表是否存在
    private boolean tableExists(SQLiteDatabase db, String tableName) {
        // Counts sqlite_master entries of type table with the given name. The count is 1 when the
        // table exists and 0 otherwise.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{tableName});
        cursor.moveToFirst();
        boolean result = false;
        try {
            if (cursor.getInt(0) != 0) {
                result = true;
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        cursor.close();
        return result;
    }

    /**
     * 旧版本消息表增加加密相关字段，并清空资料相关表
     *
     * @param db
     * @param oldVersion
     */
    private void upgradeTo48(SQLiteDatabase db, int oldVersion) {
        // Files below 48: message history gains enc_ver and e2e_head, and the five profile and
        // contact tables are dropped. Later steps that touch those tables skip when a table is
        // absent, and createTable rebuilds them.
        if (oldVersion < 48) {
            if (!columnExists(db, "im_msg_his", "enc_ver")) {
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN enc_ver LONG DEFAULT 0");
            }
            if (!columnExists(db, "im_msg_his", "e2e_head")) {
                //添加e2e协议头
                db.execSQL("ALTER TABLE im_msg_his ADD COLUMN e2e_head TEXT ");
            }
            db.execSQL("DROP TABLE IF EXISTS " + "my_info");
            db.execSQL("DROP TABLE IF EXISTS " + "contacts");
            db.execSQL("DROP TABLE IF EXISTS " + "groups");
            db.execSQL("DROP TABLE IF EXISTS " + "strangers");
            db.execSQL("DROP TABLE IF EXISTS " + "sync_info");
        }
    }

    /**
     * Only a file at exactly version 48 gets stick on contacts (LONG) and groups (TEXT). The
     * akey_assistant check sits outside the version test and runs on every upgrade, adding stick
     * only when columnExists reports it missing.
     */
    private void addStickColumns(SQLiteDatabase db, int oldVersion) {
        if (oldVersion == 48) {
            if (!columnExists(db, "contacts", "stick")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN stick LONG DEFAULT 0");
            }
            if (!columnExists(db, "groups", "stick")) {
                db.execSQL("ALTER TABLE groups ADD COLUMN stick TEXT ");
            }
        }
        if (!columnExists(db, "akey_assistant", "stick")) {
            db.execSQL("ALTER TABLE akey_assistant ADD COLUMN stick TEXT ");
        }
    }

    /**
     * Version 50, for files from 48 up: adds duty and label to contacts and my_info, and stg_duty
     * to strangers.
     */
    private void addDutyLabelColumns(SQLiteDatabase db, int oldVersion) {
        //v 50
        if (oldVersion < 50 && oldVersion >= 48) {
            //联系人本地数据新增职务字段
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "duty")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN duty TEXT");
            }
            //联系人本地数据新增标签字段
            if (tableExists(db, "contacts") && !columnExists(db, "contacts", "label")) {
                db.execSQL("ALTER TABLE contacts ADD COLUMN label TEXT");
            }
            //我的资料新增职务字段
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "duty")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN duty TEXT");
            }

            //我的资料新增标签字段
            if (tableExists(db, "my_info") && !columnExists(db, "my_info", "label")) {
                db.execSQL("ALTER TABLE my_info ADD COLUMN label TEXT");
            }

            //陌生人本地数据新增职务字段
            if (tableExists(db, "strangers") && !columnExists(db, "strangers", "stg_duty")) {
                db.execSQL("ALTER TABLE strangers ADD COLUMN stg_duty TEXT ");
            }
        }
    }

    /**
     * Below 52: adds the addtional column to im_notice when that table exists.
     */
    private void addAdditionalNoticeColumn(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 52) {
            if (tableExists(db, "im_notice") && !columnExists(db, "im_notice", "addtional")) {
                db.execSQL("ALTER TABLE im_notice ADD COLUMN addtional NVARCHAR");
            }
        }
    }


    /**
     * Only files at version 51 or 52 get is_public on bots here. The version 62 step adds the
     * other bot and channel flags.
     */
    private void addBotIsPublicColumn(SQLiteDatabase db, int oldVersion) {
        if (oldVersion >= 51 && oldVersion < 53 && tableExists(db, "bots") && !columnExists(db, "bots", "is_public")) {
            db.execSQL("ALTER TABLE bots ADD COLUMN is_public BOOLEAN DEFAULT 1");
        }
    }

}
