/*
 * Keeps the im_notice table of friend and group requests, and posts or cancels the app's system
 * notifications, all from one process-wide singleton. Database work goes through a DataBaseHelper
 * that init supplies and destroy closes. Until init runs, and after destroy, the database wrappers
 * log and return a fallback (-1, 0, null or false) instead of touching the database. Most dispatch
 * methods check mute and unread state, build a target Intent and texts, load an avatar on an io
 * thread and then, on the main thread, pass everything to showNotification. showNotification wraps
 * the target in a JumpActivity PendingIntent, picks or creates a channel and posts under a tag and
 * id that the matching clear method cancels.
 */
package im.sdk.manager;

import ak.application.AKApplication;
import app.db.DataBaseHelper;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.ColorRes2;
import app.im.DrawableResources;
import app.im.DrawableResources2;
import app.im.StringResourceIds;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AKSessionBean;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.Notice;
import ak.im.module.NotificationBean;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import ak.im.ui.activity.JumpActivity;
import ak.im.ui.activity.NewUnStableChatActivity;
import ak.im.ui.activity.NotificationListActivity;
import ak.im.ui.activity.UnStableInCallScreen;
import im.utils.AkeyChatUtils;
import im.utils.ContinuousImChecker;
import im.utils.EventBusHelper;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.event.ReceiveFeedbackMsgEvent;
import app.event.SyncStateFlag;

import app.push.PushManager;

import rx.RxObserver;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.pjsip.pjsua2.app.CallActivity;
import org.pjsip.pjsua2.app.ThreeTeeCallActivity;

/**
 * <p> Notice 数据类</p>
 * <p>主要负责notice 表的增删改查,以及通知</p>
 */
public class NoticeManager {
    /**
     * Set by init and set back to null by destroy; every method that reaches the database checks
     * it for null first.
     */
    private DataBaseHelper dbHelper = null;
    private User currentCallUser = null;
    /**
     * Taken from AppContextHolder in the constructor and used for intents, resources, channels and
     * image loading.
     */
    private Context context = null;
    /**
     * System service used for every post, cancel and channel operation in this class.
     */
    private NotificationManager notificationManager = null;

    /**
     * Maps the row the cursor currently points at; the cursor must already be positioned. Each
     * column must be in the query, because getColumnIndex returns -1 for a missing column and
     * reading index -1 throws; the callers use select * for this reason. A null cursor gives null.
     */
    private Notice cursorToNotice(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        Notice notice = new Notice();
        notice.setId(cursor.getString(cursor.getColumnIndex("_id")));
        notice.setType(cursor.getString(cursor.getColumnIndex("type")));
        notice.setContent(cursor.getString(cursor.getColumnIndex("content")));
        notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        notice.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        notice.setWith(cursor.getString(cursor.getColumnIndex("with")));
        notice.setSrc(cursor.getString(cursor.getColumnIndex("src")));
        notice.setAddtional(cursor.getString(cursor.getColumnIndex("addtional")));
        notice.setTime(cursor.getString(cursor.getColumnIndex("time")));
        notice.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        notice.setDispStatus(cursor.getString(cursor.getColumnIndex("dispStatus")));
        notice.setReadStatus(cursor.getString(cursor.getColumnIndex("readStatus")));
        notice.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatar_url")));
        return notice;
    }

    /**
     * 从渠道列表中过滤掉两个重要通知渠道以外的渠道
     */
    private void removeOtherNotificationChannels() {
        // Channels exist only from API 26 (O). The loop drops from the returned list each entry
        // whose id is neither of the two ids showNotification builds, "imporatnt_channel_id"
        // followed by true or false; the single & evaluates both comparisons but gives the same
        // result as &&.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            Iterator<NotificationChannel> it = channels.iterator();
            while (it.hasNext()) {
                NotificationChannel channel = it.next();
                String channelID = channel.getId();
                if (!"imporatnt_channel_idtrue".equals(channelID) & !"imporatnt_channel_idfalse".equals(channelID)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Holder idiom: INSTANCE is created when the holder class is first initialised, which is the
     * first getInstance call, and class initialisation makes that happen once.
     */
    private static abstract class SingletonHolder {
        static NoticeManager INSTANCE = new NoticeManager();
    }

    public static NoticeManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Runs once through the holder, so AppContextHolder must already hold a context by the first
     * getInstance call. The database helper is not set here; init must follow before any notice
     * query or write.
     */
    private NoticeManager() {
        context = AppContextHolder.get();
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        removeOtherNotificationChannels();

    }

    /**
     * 用rx 的观察者模式来设置所有的消息已读。
     *
     * @return 返回一个Observable，表明是否已更新
     */
    public Observable<Boolean> setAllReadWithRX() {
        // Nothing runs until something subscribes; the update then runs on the subscribing thread
        // or scheduler, and true is emitted whatever the number of changed rows, even when no
        // helper exists and update returns -1.
        return Observable.create(emitter -> {
            setAllRead();
            emitter.onNext(true);
            emitter.onComplete();
        });
    }

    /**
     * Row mapper for queryForObject; the row number is ignored and the current row is mapped as
     * cursorToNotice does, the same as the other mappers below.
     */
    private Notice mapLastNotice(Cursor cursor, int rowNum) {
        return cursorToNotice(cursor);
    }

    private Notice mapNoticeById(Cursor cursor, int rowNum) {
        return cursorToNotice(cursor);
    }

    private Notice mapNoticeByWith(Cursor cursor, int rowNum) {
        return cursorToNotice(cursor);
    }

    /**
     * 检查是否存在 src、with 匹配且状态为 wait_handle 的通知
     * SELECT * FROM im_notice WHERE src=? AND with=? AND status=?
     *
     * @param userName 对应 with 列
     * @param imdomain 对应 src 列
     * @return 是否存在
     */
    public boolean isSomebodyRequestJoinTheGroup(String userName, String imdomain) {
        // Bind order follows the placeholders: src gets imdomain first, then with gets userName,
        // then status is fixed to wait_handle.
        String sql = "SELECT * FROM " + "im_notice" +
                " WHERE " + "src" + "=? AND " +
                "with" + "=? AND " +
                "status" + "=? ";
        // True when queryForObject gives back a mapped row; with no helper it returns null, so the
        // answer is false.
        return queryForObject(this::mapAddRequestNotice, sql, new String[]{imdomain, userName, "wait_handle"}) != null;
    }

    private Notice mapAddRequestNotice(Cursor cursor, int rowNum) {
        return cursorToNotice(cursor);
    }

    @SuppressLint("CheckResult")
    public void refreshAddRequestAfterSubscribed(String userName) {
        // A zero-delay timer on the io scheduler only moves the update and broadcast off the
        // calling thread; the emitted value is 0 and is not used by the work. No disposable is
        // kept, so the work cannot be cancelled once started.
        Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(aLong -> completeAddRequest(userName, aLong));
    }

    /**
     * Marks each notice with this user whose status is add_request as complete and read, then
     * sends the refresh broadcast. The broadcast goes out even when no row matched or the helper
     * is missing.
     */
    private void completeAddRequest(String userName, Long aLong) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", "complete");
        contentValues.put("readStatus", "read");
        update("im_notice", contentValues, "with = ? AND status=?", new String[]{userName, "add_request"});
        AppContextHolder.sendRefreshNoticeBroadcast();
    }

    @SuppressLint("CheckResult")
    public void refreshBatchAddRequestAfterSubscribed(List<String> userNames) {
        // Same off-thread pattern as refreshAddRequestAfterSubscribed, for a list of users.
        Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(aLong -> completeBatchAddRequests(userNames, aLong));
    }

    /**
     * Builds one ContentValues and one argument pair per name at the same index, so updateBatch
     * can pair them; names [a, b] give two updates, with=a and with=b, each limited to status
     * add_request. An empty list still sends the refresh broadcast.
     */
    private void completeBatchAddRequests(List<String> userNames, Long aLong) {
        ArrayList<ContentValues> contentValuesList = new ArrayList<>();
        ArrayList<String[]> whereArgsLists = new ArrayList<>();
        for (String userName : userNames) {
            String[] whereArgs = new String[]{userName, "add_request"};
            ContentValues contentValues = new ContentValues();
            contentValues.put("status", "complete");
            contentValues.put("readStatus", "read");
            whereArgsLists.add(whereArgs);
            contentValuesList.add(contentValues);
        }
        updateBatch("im_notice", contentValuesList, "with = ? AND status=?", whereArgsLists);
        AppContextHolder.sendRefreshNoticeBroadcast();
    }

    /**
     * 获得最后一条显示中的好友或群相关通知
     * <p>
     * select * from im_notice where dispStatus=? and (type like \"%friend%\" or type like \"%group%\") order by time desc limit 1
     *
     * @return Notice类
     */
    public Notice getLastNotice() {
        // Only displayed notices whose type contains friend or group anywhere count, since LIKE
        // has % on both sides; rows are ordered by the text time column, newest first, and limit 1
        // keeps the top row.
        String sql = "select * from im_notice where dispStatus=? and (type like \"%friend%\" or type like \"%group%\") order by time desc limit 1 ";
        return queryForObject(this::mapLastNotice, sql, new String[]{"display"});
    }

    /**
     * 通过id查找notice
     * select * from im_notice where _id=?
     *
     * @param id id
     * @return Notice 类
     */
    public Notice getNoticeById(String id) {
        String sql = "select * from im_notice where _id=?";
        // Null when no helper is set.
        return queryForObject(this::mapNoticeById, sql, new String[]{id});
    }

    /**
     * 通过对方的jid，查找到相关的notice
     * select * from im_notice where with =? and dispStatus !=?
     *
     * @param jid jid
     * @return 返回notice的list
     */
    public List<Notice> getNoticeByWith(String jid) {
        // Hidden rows are excluded; rows whose dispStatus is NULL are excluded too, because an SQL
        // comparison with NULL is never true.
        String sql = "SELECT * FROM im_notice WHERE with =? AND dispStatus !=? ";

        List<Notice> list = queryForList(this::mapNoticeByWith, sql, new String[]{
                jid, "hide"
        });
        // Null when no helper is set, so callers must handle null as well as an empty list.
        return list;
    }

    /**
     * 返回当前通讯对象
     *
     * @return User
     */
    public User getmCurrentCallUser() {
        return currentCallUser;
    }

    /**
     * 初始化
     *
     * @param dbHelper 拿到一个database helper，有大量的数据库操作
     */
    public void init(DataBaseHelper dbHelper) {
        // Must run before any database method. Calling it again replaces the helper without
        // closing the previous one.
        this.dbHelper = dbHelper;
    }

    /**
     * 向数据库中插入table
     *
     * @param tableName     tableName
     * @param initialValues initialValues
     * @return 返回数据库的主键
     */
    public long insert(String tableName, ContentValues initialValues) {
        // Returns the helper's insert result, or -1 when init has not run or destroy has cleared
        // the helper.
        if (dbHelper != null) {
            return dbHelper.insert(tableName, initialValues);
        } else {
            Log.w("NoticeManager", "db helper is null,insert failed");
            return -1;
        }
    }

    /**
     * 检测当前的通知是否被允许
     *
     * @return 返回用户是否允许发送通知
     */
    public boolean isAllowSendNotification() {

        // Reflects the app-level switch in system settings, not the state of any single channel.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * @param with   用户jid
     * @param type   消息类型
     * @param src    资源类型 有many种可能
     * @param status 状态
     * @return is exists
     */
    public synchronized boolean isNoticeExists(String with, String type, String src, String status) {
        // Synchronized on the manager, sharing its lock with delNoticeByType, so a check does not
        // interleave with a type delete made through that method.
        if (dbHelper == null) {
            Log.w("NoticeManager", "db helper is null");
            return false;
        }
        // Hidden rows never count. With src given, src and status both join the filter; with src
        // null, status is ignored too, so (alice, add_friend_notify, null, x) matches any visible
        // add_friend_notify row with alice.
        String sql = "select _id from im_notice where with =? and type = ? and dispStatus<>?";

        if (src != null) {
            sql += " and src=? and status=?";
            return dbHelper.isExistsBySQL(sql, new String[]{with, type, "hide", src, status});
        } else {
            return dbHelper.isExistsBySQL(sql, new String[]{with, type, "hide"});
        }


    }

    /**
     * 保存通知到数据库中
     *
     * @param noticeRecord noticeRecord
     * @return 返回插入的结果
     */
    public long saveNotice(Notice noticeRecord) {

        Log.d("NoticeManager", "save notice:" + noticeRecord);
        ContentValues values = new ContentValues();
        // Content is written only when non-empty; otherwise the column keeps its table default.
        if (StringUtils.notEmpty(noticeRecord.getContent())) {
            values.put("content", StringUtils.doEmpty(noticeRecord.getContent()));
        }
        values.put("title", noticeRecord.getTitle());
        values.put("type", noticeRecord.getType());
        values.put("readStatus", noticeRecord.getReadStatus());
        values.put("dispStatus", noticeRecord.getDispStatus());
        values.put("with", noticeRecord.getWith());
        values.put("status", noticeRecord.getStatus());
        values.put("time", noticeRecord.getTime());
        values.put("timestamp", noticeRecord.getTimestamp());
        values.put("src", noticeRecord.getSrc());
        values.put("addtional", noticeRecord.getAddtional());
        values.put("avatar_url", noticeRecord.getAvatarUrl());

        // Returns the new row id from the helper, or -1 without a helper. The notice's own id is
        // never written, so the table assigns _id.
        return insert("im_notice", values);
    }

    /**
     * update表
     *
     * @param tableName   table name
     * @param values      ContentValues
     * @param whereClause where 子句
     * @param whereArgs   where 子句
     * @return return（the number of rows affected）
     */
    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        // -1 means no helper, which callers can tell apart from 0 rows matched.
        if (dbHelper != null) {
            return dbHelper.update(tableName, values, whereClause, whereArgs);
        } else {
            Log.w("NoticeManager", "db helper is null,update failed");
            return -1;
        }
    }

    /**
     * 批量更新表
     *
     * @param tableName      table name
     * @param values         list ContentValues
     * @param whereClause    where clause
     * @param whereArgsLists where clause
     * @return return（the number of rows affected）
     */
    public int[] updateBatch(String tableName, ArrayList<ContentValues> values, String whereClause, ArrayList<String[]> whereArgsLists) {
        // Returns null, not an empty array, when no helper is set.
        if (dbHelper != null) {
            return dbHelper.update(tableName, values, whereClause, whereArgsLists);
        } else {
            Log.w("NoticeManager", "db helper is null,update failed");
            return null;
        }
    }

    /**
     * 存储addfriend通知到notice表里面
     *
     * @param user imuser
     * @return 返回插入的结果
     */
    public long newAddFriendRequestNotice(User user) {
        // The new notice starts as read, displayed and wait_accept. Title and content both use the
        // display name, falling back to the user name when the display name is empty.
        Notice noticeRecord = new Notice();
        noticeRecord.setReadStatus("read");
        noticeRecord.setWith(user.getJID());
        String displayName = user.getDisplayName();
        noticeRecord.setTitle(TextUtils.isEmpty(displayName) ? user.getName() : displayName);
        noticeRecord.setType("add_friend_notify");
        noticeRecord.setStatus("wait_accept");
        noticeRecord.setDispStatus("display");
        noticeRecord.setTimestamp(TimeUtils.getRightTime());
        noticeRecord.setTime(TimeUtils.getCurDateStr());
        noticeRecord.setContent(TextUtils.isEmpty(displayName) ? user.getName() : displayName);
        noticeRecord.setAvatarUrl(user.getHeadImgThumb());
        return saveNotice(noticeRecord);
    }

    /**
     * @param with   with
     * @param src    src
     * @param type   type
     * @param status 新的状态
     * @return 受影响的行数
     */
    public int updateStatusByWithAndSrc(String with, String src, String type, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Only displayed rows change, so hidden notices with the same with, src and type keep
        // their old status.
        String whereClause = "with=? AND src=? AND type =? AND dispStatus=?";
        String[] whereArgs = {with, src, type, "display"};
        int result = update("im_notice", values, whereClause, whereArgs);
        Log.i("NoticeManager", "update notice result:" + result);
        return result;
    }

    /**
     * @param with       with
     * @param src        src
     * @param type       type
     * @param status     新的状态
     * @param addtional  附加信息
     * @return 受影响的行数
     */
    public int updateStatusByWithAndSrc(String with, String src, String type, String status, String addtional) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("addtional", addtional);
        // Same match as the four-argument overload; this one also overwrites addtional with the
        // given value, null included.
        String whereClause = "with=? AND src=? AND type =? AND dispStatus=?";
        String[] whereArgs = {with, src, type, "display"};
        int result = update("im_notice", values, whereClause, whereArgs);
        Log.i("NoticeManager", "update notice result:" + result);
        return result;
    }

    /**
     * 把 with、type 匹配且状态为 oldStatus 的通知改为 status
     *
     * @param with      with
     * @param type      type
     * @param status    新的状态
     * @param oldStatus 原来的状态
     */
    public void updateStatusByWithAndStatus(String with, String type, String status, String oldStatus) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // The update runs inside the log argument, so it happens however logging is set up. Rows
        // match on with, type and the exact old status; display state is not checked.
        Log.i("NoticeManager", "update notice result:"
                + update("im_notice", values, "with=? AND type=?  AND status =?", new String[]{with, type, oldStatus}));
    }


    /**
     * 更新为等待接受的好友通知
     *
     * @param id       要更新的主键
     * @param timeTicp timeTicp
     */
    public void updateNoticeById(String id, String timeTicp) {
        ContentValues values = new ContentValues();

        // Turns the row back into a pending friend request: time takes the given string, type and
        // status are forced to add_friend_notify and wait_accept, and other columns are kept.
        values.put("time", timeTicp);
        values.put("type", "add_friend_notify");
        values.put("status", "wait_accept");

        updateById("im_notice", id, values);
    }

    /**
     * 汇总update相关内容，根据id
     *
     * @param tableName 表名
     * @param id        主键
     * @param values    values
     * @return update row
     */
    public int updateById(String tableName, String id, ContentValues values) {
        // Returns 0 without a helper, unlike update's -1, so a caller cannot tell a missing helper
        // from an id that has no row.
        if (dbHelper == null) {
            Log.w("NoticeManager", "update by id failed for null db helper,"
                    + "table:" + tableName + ",id:" + id + ",values:" + values);
            return 0;
        }
        return dbHelper.updateById(tableName, id, values);
    }

    /**
     * 更新附加要求
     *
     * @param userName 与xx通知的名字
     * @param tips     tip 内容
     */
    public void updateAddFriendNoticeTips(String userName, String tips) {
        // Does nothing when the helper is missing or userName is null.
        if (dbHelper == null || userName == null) {
            Log.w("NoticeManager", "some var is null ,update failed,"
                    + "with:" + userName);
            return;
        }
        // These two calls move this user's add_friend_notify rows from each of the two stored
        // status literals back to wait_accept; the literals are compared exactly as written.
        updateStatusByWithAndStatus(userName, "add_friend_notify",
                "wait_accept", "UkVKRUNU");
        updateStatusByWithAndStatus(userName, "add_friend_notify",
                "wait_accept", "UkVKRUNUED");

        ContentValues contentValues = new ContentValues();
        contentValues.put("content", tips);
        // Then writes the tips text into the content of this user's add_request rows; this step
        // does not depend on the two status changes above.
        update("im_notice", contentValues, "with = ? and status=?", new String[]{userName, "add_request"});

    }

    /**
     * 更新当前通知读取状态
     *
     * @param id         主键
     * @param readstatus 当前status
     */
    public void updateReadStatusById(String id, String readstatus) {
        ContentValues values = new ContentValues();
        values.put("readStatus", readstatus);
        // Only readStatus changes; other columns are kept.
        updateById("im_notice", id, values);
    }

    /**
     * 更新当前通知的时间
     *
     * @param id     主键
     * @param status 时间
     */
    public void updateTimeById(String id, String status) {
        ContentValues values = new ContentValues();
        values.put("time", status);
        // The status argument is written into the time column.
        updateById("im_notice", id, values);
    }

    /**
     * 设置当前内容
     *
     * @param id      id
     * @param content content
     */
    public void updateContentById(String id, String content) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        updateById("im_notice", id, values);
    }

    /**
     * 设置当前的Status
     *
     * @param id     id
     * @param status status
     */
    public void updateStatusById(String id, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        updateById("im_notice", id, values);
    }

    /**
     * 通过主键来更新dispStatus 的状态
     *
     * @param id         id是主键
     * @param dispStatus dispStatus
     */
    public void updateDispStatusById(String id, String dispStatus) {
        ContentValues values = new ContentValues();
        values.put("dispStatus", dispStatus);
        updateById("im_notice", id, values);
    }

    /**
     * 设置所有为已读
     */
    public void setAllRead() {
        ContentValues values = new ContentValues();
        values.put("readStatus", "read");
        // Only rows whose readStatus is exactly unread change; SQLite accepts == as equality, and
        // rows with other values or NULL are left as they are.
        update("im_notice",
                values,
                "readStatus==?",
                new String[]{"unread"});
    }

    public void clearIMMessageNotify(String withname) {
        // Cancels the untagged notification whose id is withname.hashCode(); withname must be
        // non-null, since hashCode runs before any check. Any group at-message ids derived from
        // the same name are then cleared.
        int notifyid = withname.hashCode();
        notificationManager.cancel(notifyid);

        clearAllGroupAtMessagesNotify(withname);
    }


    public void clearAllGroupAtMessagesNotify(String groupWithname) {
        if (groupWithname == null) {
            Log.w("NoticeManager", "group name is null,do not clear at message notice:" + groupWithname);
            return;
        }
        // Ids are the int sum of the group string's hash and each member name's hash, wrapping on
        // overflow; for group "a" and member "b" that is 97 + 98 = 195, the same sum
        // clearGroupAtMessageNotify computes.
        int rootid = groupWithname.hashCode();
        // Only the part before the first @ names the group, so team@conf looks up team. An unknown
        // group ends the method with nothing cancelled.
        Group group = GroupManager.getInstance().getGroupBySimpleName(groupWithname.split("@")[0]);
        if (group == null) {
            Log.w("NoticeManager", "group is null,do not clear at message notice:" + groupWithname);
            return;
        }
        for (String item : group.getMemberListName()) {
            int notifyid = item.hashCode();
            int id = rootid + notifyid;
            notificationManager.cancel(id);
        }
    }

    public void clearGroupAtMessageNotify(String groupJID, String userName) {
        int groupid = groupJID.hashCode();
        int userid = userName.hashCode();
        // Needs the same strings used as group root and member name in
        // clearAllGroupAtMessagesNotify for the ids to match.
        notificationManager.cancel(groupid + userid);
    }

    public void clearRosterMessageNotify() {
        // A tagged cancel removes only a notification posted with that exact tag and id; each
        // clear method below targets one such pair.
        notificationManager.cancel("group_notice_tag", 1);

    }

    public void clearMessageNotify() {
        // The slot showNotification is given for single, group, at, feedback, bot and channel
        // messages; since all share it, each new message notification replaces the previous one.
        notificationManager.cancel("message_notice_tag", 2);
    }

    public void clearNotificationMessageNotify() {
        // Matches the tag and id used by dispatchNotificationNotify.
        notificationManager.cancel("notification_notice_tag", 9);
    }

    public void clearUnstableMessageNotify() {
        // Slot used by dispatchIMMessageNotify for unstable chats.
        notificationManager.cancel("message_notice_tag", 3);
    }

    public void clearUnstableAndUCallMessageNotify() {
        // Id 5 is the unstable call notice from dispatchUnStableInCallNotify; id 6 under this tag
        // is cancelled as well.
        notificationManager.cancel("unstable_ucall_notice_tag", 5);
        notificationManager.cancel("unstable_ucall_notice_tag", 6);
    }


    public void clearSecuritySessionNotify() {
        // Matches the tag and id used by dispatchSecuritySessionCallNotify.
        notificationManager.cancel("security_session_call_tag", 6);
    }

    public void clearVoipCallNotify(int notifiId) {
        // Matches the id given to dispatchVoipCallNotify.
        notificationManager.cancel("vv_call_tag", notifiId);
    }

    public void clearVVCallNotify() {
        // Matches dispatchVVCallNotify; dispatchSecuritySessionCallNotify also calls it before
        // posting.
        notificationManager.cancel("vv_call_tag", 7);
    }

    public void clearAllMessageNotify() {
        // Removes every notification this app has posted, tagged or untagged, calls included.
        notificationManager.cancelAll();
    }

    @Deprecated
    public void clearFriendMessageNotify() {

        notificationManager.cancel("addfriend_notice_tag", 4);
    }

    /**
     * 清掉Notification中消息提醒
     *
     * @param user user
     */
    @Deprecated
    public void clearIMMessageNotify(User user) {
        if (user == null) {
            Log.w("NoticeManager", "clearIMMessageNotify null user.");
            return;
        }
        // Uses the user name, not the JID, as the id source.
        clearIMMessageNotify(user.getName());
    }

    public void dispatchGroupAtMsg(String from, String groupJid, ChatMessage atMsg) {
        // No at-message notice while this group's chat is the one open.
        String currentChatUser = AKApplication.getsCurrentChatUser();
        if (currentChatUser != null && currentChatUser.equals(groupJid)) {
            Log.w("NoticeManager", "new at-message notice from " + from + " won't dispatch");
            return;
        }
        // When the message names at-targets, it goes on only if the list's string form contains
        // the local user name; a list printed as [alice, bob] passes for bob. A null or empty list
        // means no filter.
        if (atMsg.getmBeAtJidsList() != null && atMsg.getmBeAtJidsList().size() > 0
                && !atMsg.getmBeAtJidsList().toString().contains(AppConfigManager.getInstance().getUsername())) {
            Log.w("NoticeManager", "not me need not dispatch at message notice");
            return;
        }
        // A missing group or member passes null as the sender, and dispatchIMGroupAtMessageNotify
        // then logs and returns.
        Group group = GroupManager.getInstance().getGroupBySimpleName(groupJid.split("@")[0]);
        dispatchIMGroupAtMessageNotify(group,
                group != null && group.getMemberByJID(from) != null
                        ? group.getMemberByJID(from).getUser() : null, false, atMsg);
    }

    public void dispatchGroupMsg(String from, String groupJid, boolean skipNotify) {
        //更新上线状态
        if (AKApplication.isInBackground) {
            PushManager.Companion.getInstance().onlineStatusAway();
        }
        String currentChatUser = AKApplication.getsCurrentChatUser();
        // Messages for the group currently open are only logged.
        if (currentChatUser != null && currentChatUser.equals(groupJid)) {
            Log.i("NoticeManager", "new message notice from " + from + " won't dispatch");
        } else {
            Log.d("NoticeManager", "new message notice from " + from + " dispatch");
            Group group = GroupManager.getInstance().getGroupBySimpleName(groupJid.split("@")[0]);
            User user;
            if (group != null && group.getMemberByJID(from) != null) {
                user = group.getMemberByJID(from).getUser();
            } else {
                user = null;
            }
            // The local user's own group messages never notify; a null sender goes on and is
            // rejected by dispatchIMGroupMessageNotify.
            if (user != null && AppConfigManager.getInstance().getUsername().equals(user.getName())) {
                return;
            }
            dispatchIMGroupMessageNotify(group, user, false, skipNotify);
        }
    }

    public void dispatchIMMessageNotify(User joinRequestUser, boolean isInBackground, boolean isUnstableChat, boolean isNotifyContainFriends) {

        if (joinRequestUser == null) {
            Log.w("NoticeManager", "dispatchIMMessageNotify null user");
            return;
        }
        //更新上线状态
        if (AKApplication.isInBackground) {
            PushManager.Companion.getInstance().onlineStatusAway();
        }
        String gender = joinRequestUser.getGender();

        // Fallback avatar: no gender or default_sex gives the generic avatar, Male the male one,
        // any other value the female one.
        int icDefault = DrawableResources2.ic_user_avatar;
        if (gender != null && !"default_sex".equals(gender)) {
            if ("Male".equals(gender)) {
                icDefault = DrawableResources2.ic_default_male;
            } else {
                icDefault = DrawableResources2.ic_default_female;
            }
        }
        // The avatar loads on an io thread; onNext runs on the main thread, where all later checks
        // and the post happen.
        GlideImageManager.getInstance().getAvatarBitmap(context, joinRequestUser.getHeadImgThumb(), icDefault)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                // Muted single chats stop here; unstable chats skip the user's push setting.
                if (!isUnstableChat) {
                    if (joinRequestUser.getPushStatus()) {
                        //用户设置过不提示直接返回
                        return;
                    }
                }

                // The count is read only when the avatar arrives, so it includes messages received
                // meanwhile. A single chat counts that JID's unread messages; an unstable chat
                // counts unstable messages by the unread status.
                int count = 0;
                if (!isUnstableChat) {
                     count = SessionManager.getInstance().getUnread(joinRequestUser.getJID());
                } else {
                    count = UnstableChatManager.getIntance().
                            getUnStableMsgCountByWithAndReadStatus("unread");
                }
                Log.i("NoticeManager", "dispatchIMMessageNotify count :" + count);
                // With nothing unread, the existing notification is removed instead of posted.
                if (count == 0) {
                    if (!isUnstableChat) {
                        clearIMMessageNotify(joinRequestUser.getName());
                    } else {
                        NoticeManager.getInstance().clearUnstableMessageNotify();
                    }
                    return;
                }
                Log.i("NoticeManager", "unread message,in notice" + joinRequestUser.getJID() + "unread msg count+" + count);

                Context ctx = AppContextHolder.get();
                String contentText = null, ticker = null;
                Intent i = null;
                int unStableNoticeID = -1;
                // Single chats use slot 2, shared with the other message notices; unstable chats
                // use slot 3 and only while an unstable chat is active, otherwise the intent stays
                // null and nothing is posted.
                if (!isUnstableChat) {
                    unStableNoticeID = 2;
                    i = new Intent(context, ChatActivity.class);
                    i.putExtra("aim_user", joinRequestUser.getJID());
                    i.putExtra("message.prop.chattype", "single");
                    i.putExtra("start_mode_key", AKeyManager.isSecurity());
                    ticker = joinRequestUser.getDisplayName() + ResourceUtils.getString(ctx, StringResourceIds.get_a_new_message);
                    contentText = ResourceUtils.getString(ctx, StringResourceIds.x_new_message, count);

                } else {
                    if (UnstableChatManager.getIntance().getmActiveUnstableChatID() != null) {

                        unStableNoticeID = 3;
                        i = new Intent(context, NewUnStableChatActivity.class);
                        i.putExtra("message.prop.chattype", "unstable");
                        String owner = UnstableChatManager.getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(), joinRequestUser.getJID());
                        i.putExtra("unstable.key", owner);
                        i.putExtra("aim_user", joinRequestUser.getJID());
                        ticker = joinRequestUser.getDisplayName() + ResourceUtils.getString(ctx, StringResourceIds.get_a_new_unstablemessage);
                        contentText = ResourceUtils.getString(ctx, StringResourceIds.x_new_unstablemessage, count);
                        Log.i("NoticeManager", "dispatchIMMessageNotify owner :" + owner + " with:" + joinRequestUser.getJID() + " notice id :" + unStableNoticeID);
                    }
                }

                if (i == null) {
                    return;
                }
                // Marks the target as opened from a notification; every dispatch path in this
                // class sets it.
                i.putExtra("notice_content_intent_flag", true);

                // isInBackground goes to play, which showNotification recomputes, and
                // isNotifyContainFriends goes to vibrate, which gates sound. isOngoing false
                // leaves auto-cancel off; isLight true keeps the notice clearable.
                showNotification("message_notice_tag", unStableNoticeID, bitmap
                        , joinRequestUser.getDisplayName(), contentText, ticker, i, false
                        , true, isInBackground, isNotifyContainFriends, false, false);

            }
        });
    }


    public void dispatchIMGroupMessageNotify(final Group group, final User user, boolean isBackground
            , boolean skipNotify) {
        if (group == null || user == null) {
            Log.w("NoticeManager", "dispatchIMGroupMessageNotify null user");
            return;
        }

        // A muted group never notifies, whatever its unread count.
        if (group.getPushStatus()) {
            //当前group设置消息不提醒
            Log.w("NoticeManager", "group set push status is true");
            return;
        }
        // Unlike the single-chat path, the count and texts are fixed now, before the avatar loads.
        int count = SessionManager.getInstance().getUnread(group.getName());
        if (count == 0) {
            return;
        }
        Log.i("NoticeManager", "unread message,in notice," + group.getName() + ",unread msg count:" + count);
        Intent i = new Intent(context, GroupChatActivity.class);
        i.putExtra("message.prop.chattype", "group");
        i.putExtra("aim_group", group.getName());
        i.putExtra("start_mode_key", AKeyManager.isSecurity());
        i.putExtra("notice_content_intent_flag", true);

        Context ctx = AppContextHolder.get();

        // The member's in-group display name wins over the user's general display name.
        GroupUser matchedGroupUser = group.getMemberByName(user.getName());
        String userDisplayName = null;
        if (matchedGroupUser != null) {
            userDisplayName = matchedGroupUser.getDisplayName();
        } else {
            userDisplayName = user.getDisplayName();
        }
        String ticker = userDisplayName + ResourceUtils.getString(ctx, StringResourceIds.get_a_new_message);
        String contentText = ResourceUtils.getString(ctx, StringResourceIds.x_new_message, count);

        // The group avatar is requested with the default group icon as fallback; an error only
        // prints a stack trace, so a failed load posts nothing.
        GlideImageManager.getInstance().getAvatarBitmap(context,
                GlideImageManager.getInstance().getGroupAvatarUri(group),
                DrawableResources2.ic_default_group)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Bitmap>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Bitmap bitmap) {

                // vibrate is false during a continuous run of messages for this group, which mutes
                // sound; skipNotify goes to customerInterface, which mutes sound and also drops
                // the ticker.
                showNotification("message_notice_tag", 2, bitmap, group.getNickName()
                        , contentText, ticker, i, false, true, isBackground, !ContinuousImChecker.isContinuousIm(group.getName()), skipNotify, false);
            }

            @Override
            public void onComplete() {
            }

        });
    }

    public void dispatchIMGroupAtMessageNotify(final Group group, final User user, boolean isBackground, ChatMessage atMsg) {
        if (group == null || user == null) {
            Log.w("NoticeManager", "dispatchIMGroupMessageNotify null user");
            return;
        }

        if (group.getPushStatus()) {
            //当前group设置消息不提醒
            return;
        }
        //更新上线状态
        if (AKApplication.isInBackground) {
            PushManager.Companion.getInstance().onlineStatusAway();
        }
        Log.i("NoticeManager", "unread message,in notice," + group.getName());
        Intent i = new Intent(context, GroupChatActivity.class);
        i.putExtra("message.prop.chattype", "group");
        i.putExtra("aim_group", group.getName());
        i.putExtra("at_msg", atMsg);
        i.putExtra("start_mode_key", AKeyManager.isSecurity());
        i.putExtra("notice_content_intent_flag", true);
        Context ctx = AppContextHolder.get();

        String contentText;
        StringBuilder builder = new StringBuilder();
        // The ticker starts with the remark nickname if set, else the display name, then a phrase:
        // a replied-to-you text when the message has reply info, a blackboard-update text for
        // attention messages, otherwise @ plus the at-you text.
        if (!StringUtils.empty(user.getRemarkNickName())) {
            builder.append(user.getRemarkNickName());
        } else {
            builder.append(user.getDisplayName());
        }

        if (!TextUtils.isEmpty(atMsg.getReplyInfo())) {
            builder.append(ResourceUtils.getString(ctx, StringResourceIds.x_at_ref_you));
        } else {
            if ("attention".equals(atMsg.getmAttention())) {
                builder.append(ResourceUtils.getString(context, StringResourceIds.update_blackboard));
            } else {
                builder.append("@");
                builder.append(ResourceUtils.getString(ctx, StringResourceIds.x_at_you));
            }
        }

        String ticker = builder.toString();


        // The fallback icon follows the sender's gender, though the image requested is the group
        // avatar.
        int defaultIconID = DrawableResources2.ic_user_avatar;
        if (user.getGender() != null && !"default_sex".equals(user.getGender())) {
            if ("Male".equals(user.getGender())) {
                defaultIconID = DrawableResources2.ic_default_male;
            } else {
                defaultIconID = DrawableResources2.ic_default_female;
            }
        }

        // Burn-after-read and raw-encrypted messages show a fixed hint instead of content; only
        // messages marked plain show their text after the prefix, and any other security value
        // shows the prefix alone.
        if ("burn_after_read".equals(atMsg.getDestroy())) {
            String ttt = ResourceUtils.getString(context, StringResourceIds.this_is_should_burn_msg);
            contentText = builder.toString() + " : " + ttt;
        } else if (IMMessage.isRawEncryption(atMsg)) {
            String ttt = ResourceUtils.getString(context, StringResourceIds.this_is_should_encrypt_msg);
            contentText = builder.toString() + " : " + ttt;
        } else {
            String content = atMsg.getContent();
            if ("plain".equals(atMsg.getSecurity())) {
                contentText = builder.toString() + " : " + content;
            } else {
                contentText = builder.toString();
            }
        }

        GlideImageManager.getInstance().getAvatarBitmap(context,
                GlideImageManager.getInstance().getGroupAvatarUri(group),
                defaultIconID).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Bitmap>() {

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Bitmap imBitmap) {
                // Posts to the same message slot 2 as ordinary messages, replacing whatever
                // message notice is showing; customerInterface is fixed to false.
                showNotification("message_notice_tag", 2, imBitmap, group.getNickName(), contentText
                        , ticker, i, false, true, isBackground, !ContinuousImChecker.isContinuousIm(group.getName()), false, false);
            }

            @Override
            public void onComplete() {
            }
        });

    }

    public void dispatchFdMessageNotify(String sessionid, boolean isBackground, boolean skipNotify) {
        // Needs a known feedback session and feedback support; otherwise logs and returns.
        AKSessionBean mAkSessionBean = SessionManager.getInstance().getFeedbackSessionMap().get(sessionid);
        if (mAkSessionBean == null || !AppConfigManager.getInstance().supportFeedback()) {
            Log.w("NoticeManager", "dispatchFdMessageNotify null akSessionBean or support "
                    + AppConfigManager.getInstance().supportFeedback());
            return;
        }
        //更新上线状态
        if (AKApplication.isInBackground) {
            PushManager.Companion.getInstance().onlineStatusAway();
        }
        int deficonID = DrawableResources2.feedback_icon_draw;
        // A fixed key is passed as the image, with feedback_icon_draw as fallback.
        GlideImageManager.getInstance().getAvatarBitmap(context,
                "www", deficonID).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Bitmap>() {
            @Override
            public void onNext(Bitmap bitmap) {
                int count = mAkSessionBean.getUnread();
                Log.i("NoticeManager", "dispatchIMMessageNotify count :" + count);
                // Zero unread clears the untagged notification keyed by the session id's hash.
                if (count == 0) {
                    //直接清缓存里面的通知
                    clearIMMessageNotify(mAkSessionBean.getSessionId());
                    return;
                }
                Log.i("NoticeManager", "unread message,in notice" + sessionid + "unread msg count+" + count);

                Context ctx = AppContextHolder.get();
                String contentText = null;
                Intent i = new Intent(context, ChatActivity.class);
                i.putExtra("aim_user", sessionid);
                i.putExtra("message.prop.chattype", "feedback");
                i.putExtra("start_mode_key", AKeyManager.isSecurity());
                // Normal feedback mode puts the enterprise id and count in the text; the other
                // mode uses only the count.
                if (AppConfigManager.getInstance().supportNormalFeedback()) {
                    contentText = ResourceUtils.getString(context, StringResourceIds.feedback_notify_hint, AppConfigManager.getInstance().getServer().getEnterpriseId(), count);
                } else {
                    contentText = ResourceUtils.getString(context, StringResourceIds.feedback_notify_hint1, count);
                }

                i.putExtra("notice_content_intent_flag", true);

                // contentText doubles as the ticker, and skipNotify is passed in the vibrate
                // position, which showNotification uses to gate sound.
                showNotification("message_notice_tag", 2, bitmap,
                        mAkSessionBean.getFeedbackSession().getNickName(),
                        contentText, contentText, i, false, true, isBackground,
                        skipNotify, false, false);
                // Sent after the post is requested, and only when unread is above zero.
                EventBusHelper.sendEvent(new ReceiveFeedbackMsgEvent());
            }
        });
    }

    public void dispatchBotMessageNotify(AKBot bot, boolean isBackground) {
        if (bot == null) {
            Log.w("NoticeManager", "illegal bot null user");
            return;
        }
        //更新上线状态
        if (AKApplication.isInBackground) {
            PushManager.Companion.getInstance().onlineStatusAway();
        }

        int iconbotID = DrawableResources2.ic_default_channel;

        GlideImageManager.getInstance().getAvatarBitmap(context, bot.avatarKey, iconbotID)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Bitmap>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Bitmap bitmap) {
                // Unread is looked up by the bot's JID, while the chat intent targets the bot
                // name.
                String jid = AkeyChatUtils.getBotJid(bot.name);
                int count = SessionManager.getInstance().getUnread(jid);
                // A zero count is raised to 1, so the text never reads zero new messages.
                if (count == 0) {
                    count = 1;
                }
                Log.i("NoticeManager", "unread message,in notice" + bot.botID + "unread msg count+" + count);

                Context ctx = AppContextHolder.get();

                Intent i = new Intent(context, ChatActivity.class);
                i.putExtra("aim_user", bot.name);
                i.putExtra("message.prop.chattype", "bot");
                i.putExtra("start_mode_key", AKeyManager.isSecurity());
                String ticker = bot.nick + ResourceUtils.getString(ctx, StringResourceIds.get_a_new_message);
                String contentText = ResourceUtils.getString(ctx, StringResourceIds.x_new_message, count);
                i.putExtra("notice_content_intent_flag", true);

                // play is true and isBackground fills the vibrate slot, so sound follows
                // isBackground along with the checks in showNotification.
                showNotification("message_notice_tag", 2, bitmap, bot.nick, contentText
                        , ticker, i, false, true, true, isBackground, false, false);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void dispatchChannelMessageNotify(AKChannel channel, boolean isBackGround) {
        if (channel == null) {
            Log.w("NoticeManager", "illegal channel null user");
            return;
        }
        //更新上线状态
        if (AKApplication.isInBackground) {
            PushManager.Companion.getInstance().onlineStatusAway();
        }
        int iconbotID = DrawableResources2.ic_default_channel;
        GlideImageManager.getInstance().getAvatarBitmap(context, channel.avatarKey, iconbotID)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Bitmap>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(Bitmap bitmap) {
                // Same as the bot path: unread by the channel's JID, zero shown as 1, intent aimed
                // at the channel name.
                String jid = AkeyChatUtils.getChannelJid(channel.name);
                int count = SessionManager.getInstance().getUnread(jid);
                if (count == 0) {
                    count = 1;
                }
                Log.i("NoticeManager", "unread message,in notice" + channel.channelID + "unread msg count+" + count);
                Context ctx = AppContextHolder.get();
                Intent i = new Intent(context, ChatActivity.class);
                i.putExtra("aim_user", channel.name);
                i.putExtra("message.prop.chattype", "channel");
                i.putExtra("start_mode_key", AKeyManager.isSecurity());
                String ticker = channel.nick + ResourceUtils.getString(ctx, StringResourceIds.get_a_new_message);
                String contentText = ResourceUtils.getString(ctx, StringResourceIds.x_new_message, count);
                i.putExtra("notice_content_intent_flag", true);
                // isBackGround fills the vibrate slot, which is what gates sound.
                showNotification("message_notice_tag", 2, bitmap, channel.nick
                        , contentText, ticker, i, false, true
                        , true, isBackGround, false, false);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public void dispatchNotificationNotify(final ChatMessage cm, boolean playRingOrVibrate) {
        //更新上线状态
        if (AKApplication.isInBackground) {
            PushManager.Companion.getInstance().onlineStatusAway();
        }
        String contentText;

        Intent i = new Intent(context, NotificationListActivity.class);

        // The title comes from the notification type and the body from the parsed bean; cm must
        // carry a notification bean.
        NotificationBean nb = cm.getNotificationBean();
        String type = nb.getNotificationType();
        String from = FriendsMucNotifier.Companion.getInstance().getSystemNoticeTile(type);
        contentText = FriendsMucNotifier.Companion.getInstance().parseNotificationBean2Hint(nb, type, false);
        // The icon is decoded from a local drawable, so posting happens on the calling thread with
        // no async load.
        Bitmap icon = ImageUtil.localDrawableToBitmap(context, DrawableResources2.ic_session_notice);

        // CLEAR_TOP brings an existing list activity forward and closes the activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        i.putExtra("notice_content_intent_flag", true);
        // isOngoing true turns auto-cancel on, and playRingOrVibrate fills the vibrate slot that
        // gates sound.
        showNotification("notification_notice_tag", 9, icon, from, contentText
                , contentText, i, true, true, false, playRingOrVibrate, false, false);


        // The bitmap is recycled once showNotification returns, so nothing may use it after this
        // point.
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }
    }


    public String generateGroupRequestNotifyContent(Notice notice) {
        if (notice == null) {
            return null;
        }
        String status = notice.getStatus();
        String strResult = null;

        // wait_reply gives the requested text. Otherwise the owner's nickname is read from the
        // addtional JSON, and the owner-or-manager text stays when parsing yields null.
        if ("wait_reply".equals(status)) {
            strResult = StringUtils.getStrByResId(StringResourceIds.notice_content_group_requested);
        } else {
            JSONObject ownerObject = JSON.parseObject(notice.getAddtional());
            String ownerName = StringUtils.getStrByResId(StringResourceIds.owner_or_manager);

            if (ownerObject != null) {
                ownerName = ownerObject.getString("ownernickname");
            }
            // Only the two allow/reject statuses produce text; any other status returns null.
            if ("allow_join_group_1".equals(status)) {
                strResult = ownerName + StringUtils.getStrByResId(StringResourceIds.xx_agree_your_join_request);
            } else if ("reject_join_group_1".equals(status)) {
                strResult = ownerName + StringUtils.getStrByResId(StringResourceIds.xx_reject_your_join_request);
            }
        }
        return strResult;
    }

    public void dispatchUnStableInCallNotify(UnStableCallInfo mUnStableCallInfo) {
        if (mUnStableCallInfo == null) {
            Log.w("NoticeManager", "dispatchUnStableInCallNotify null mUnStableCallInfo");
            return;
        }
        //更新上线状态
        if (AKApplication.isInBackground) {
            PushManager.Companion.getInstance().onlineStatusAway();
        }
        // The caller must be in the contact list; an unknown JID produces no notification.
        final User user = UserManager.getInstance().getUserIncontacters(mUnStableCallInfo.getJID());
        if (user == null) {
            Log.w("NoticeManager", "dispatchUnStableInCallNotify null user");
            return;
        }
        Context ctx = context;
        Intent intent = new Intent();
        intent.setClass(ctx, UnStableInCallScreen.class);
        intent.putExtra("unstablecallinfo_key", mUnStableCallInfo);
        // NEW_TASK lets the start come from a non-activity context; SINGLE_TOP reuses the call
        // screen if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("notice_content_intent_flag", true);

        final String tickerText, contentText;
        String strHe = ResourceUtils.getString(ctx, StringResourceIds.he);


        int iconAvatarId = DrawableResources2.ic_user_avatar;
        if (user.getGender() != null && !"default_sex".equals(user.getGender())) {
            if ("Male".equals(user.getGender())) {
                iconAvatarId = DrawableResources2.ic_default_male;
            } else {
                iconAvatarId = DrawableResources2.ic_default_female;
            }
        }

        if (user.getGender() != null && user.getGender().equals("Female")) {
            strHe = ResourceUtils.getString(ctx, StringResourceIds.her);
        }


        // An incoming invite and an outgoing call each get their own ticker and body; any other
        // state returns without posting.
        if ("callstate_recvinvite".equals(mUnStableCallInfo.getState())) {
            tickerText = ResourceUtils.getString(ctx, StringResourceIds.there_is) + user.getDisplayName() + ResourceUtils.getString(ctx, StringResourceIds.the) + ResourceUtils.getString(ctx, StringResourceIds.unstablechatcall_state_unstablechatcalling1);
            contentText = ResourceUtils.getString(ctx, StringResourceIds.unstablechatcall_state_incoming);
        } else if ("callstate_calling".equals(mUnStableCallInfo.getState())) {
            tickerText = ResourceUtils.getString(ctx, StringResourceIds.unstablechatcall_state_unstablechatcalling) + user.getDisplayName() + ResourceUtils.getString(ctx, StringResourceIds.the) + ResourceUtils.getString(ctx, StringResourceIds.unstablechatcall_state_unstablechatcalling1);
            contentText = ResourceUtils.getString(ctx, StringResourceIds.unstablechatcall_state_incoming1);
        } else {
            return;
        }

        // The title falls back to the user name when there is no display name.
        String from = (user.getDisplayName() != null ? user.getDisplayName() : user.getName());

        GlideImageManager.getInstance().getAvatarBitmap(context, user.getHeadImgThumb(), iconAvatarId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<Bitmap>() {
            @Override
            public void onNext(Bitmap icon) {
                // isOngoing and isLight are false, so the notice neither auto-cancels nor can be
                // swiped away, and vibrate false keeps it silent. showNotification adds a
                // timestamp extra for this tag.
                showNotification("unstable_ucall_notice_tag", 5, icon, from, contentText
                        , tickerText, intent, false, false, false, false, false, false);
            }
        });
    }


    public void dispatchVVCallNotify(String callInfo, boolean threetee) {
        // Removes any earlier call notice in slot 7 before posting a new one there.
        clearVVCallNotify();

        Intent intent;

        Context ctx = AppContextHolder.get();

        // threetee picks the three-party call screen with the restore purpose; otherwise the
        // point-to-point call screen is used.
        if (threetee) {
            intent = new Intent(context, ThreeTeeCallActivity.class);
            intent.putExtra("purpose", AppConstants.restorePurpose);
        } else {
            intent = new Intent(context, CallActivity.class);
            intent.putExtra("start_purpose", "voip_p2p_call");
        }


        intent.putExtra("notice_content_intent_flag", true);

        String from, contentText;

        contentText = callInfo;
        // The app logo is decoded and scaled to 80x80 pixels for the large icon.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableResources.app_logo);
        from = ResourceUtils.getString(ctx, StringResourceIds.app_name);

        // No ticker and no swipe-away; vv_call_tag is always silent because showNotification
        // forces play to false for it.
        showNotification("vv_call_tag", 7, Bitmap.createScaledBitmap(bitmap, 80, 80, true), from, contentText, null, intent, false, false, false, false, false, false);
    }

    public Notification dispatchVoipCallNotify(Context ctx, String callInfo, int id) {
        // Clears any notification already under this id and tag first.
        clearVoipCallNotify(id);

        Intent intent;

        intent = new Intent(context, CallActivity.class);

        intent.putExtra("notice_content_intent_flag", true);

        String from, contentText;

        contentText = callInfo;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableResources.app_logo);
        from = ResourceUtils.getString(ctx, StringResourceIds.app_name);

        // needReturn true means no branch of buildNotification posts it, so the caller gets the
        // Notification and must post it; isOngoing and isLight false make it persistent.
        return buildNotification("vv_call_tag", id, Bitmap.createScaledBitmap(bitmap, 80, 80, true), from, contentText, null, intent, false, false, false, false, false, true);
    }

    public void dispatchSecuritySessionCallNotify(String withname) {
        // Clears VV call slot 7, then posts the security session notice in slot 6 of its own tag.
        clearVVCallNotify();

        Context ctx = AppContextHolder.get();
        String csString = ResourceUtils.getString(ctx, StringResourceIds.notice_security_session);
        Intent intent;
        String from, contentText;

        Bitmap bitmap;
        contentText = csString;
        intent = new Intent(context, NewUnStableChatActivity.class);
        intent.putExtra("message.prop.chattype", "unstable");
        // The unstable chat key is derived from the local user's JID and withname.
        String owner = UnstableChatManager.getIntance().getUnstableChatOwner(UserManager.getInstance().getUserMe().getJID(), withname);
        intent.putExtra("unstable.key", owner);
        intent.putExtra("aim_user", withname);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notice_content_intent_flag", true);

        bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableResources.app_logo);
        from = ResourceUtils.getString(ctx, StringResourceIds.app_name);

        // Silent, since security_session_call_tag forces play to false.
        showNotification("security_session_call_tag", 6, Bitmap.createScaledBitmap(bitmap, 80, 80, true)
                , from, contentText
                , null, intent, false, false, false, false, false, false);
    }

    //构建并发送通知
    protected void showNotification(String tag, int notifyid, Bitmap icon, String from, String contentText
            , String tickerText, Intent intent, boolean isOngoing
            , boolean isLight, boolean play, boolean vibrate, boolean customerInterface, boolean needReturn) {
        // A global switch: when normal message notifications are off, nothing is built or posted,
        // for any tag.
        if (!AppConfigManager.getInstance().isNormalMessageSwitch()) {
            return;
        }

        // Each notification opens JumpActivity, which receives the tag and the real target intent
        // as extras.
        Intent pIntent = new Intent(context, JumpActivity.class);
        pIntent.putExtra("TAG", tag);
        pIntent.putExtra("anVtcF9pbnRlbnQ=", intent);

        if ("unstable_ucall_notice_tag".equals(tag)) {
            pIntent.putExtra("timestamp", TimeUtils.getCurDateLong());
        }

        // A random request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the extras of one already showing; FLAG_IMMUTABLE
        // is added from API 23, where it exists.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                UUID.randomUUID().hashCode(),
                pIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT
        );

        // The play argument is replaced: sound is on only when the privacy voice switch is on,
        // vibrate is true, customerInterface is false, the desktop client is offline, and the tag
        // is neither vv_call_tag nor security_session_call_tag. Switch on, vibrate true but
        // desktop online gives false.
        play = AppConfigManager.getInstance().getPrivacyMessageNoticeVoiceSwitch();
        play &= (vibrate && !customerInterface) & !UserManager.getInstance().isMyDesktopOnLine() & !"vv_call_tag".equals(tag) & !"security_session_call_tag".equals(tag);

        long vibrate_pattern[] = new long[]{0, 200, 300, 200};

        NotificationCompat.Builder builderInner;

        // The id ends in true or false, so sounding and silent notices go to two separate
        // channels.
        String importantChannelId = "imporatnt_channel_id" + play;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Silent posts use low importance; sounding ones use high importance.
            int important = NotificationManager.IMPORTANCE_HIGH;
            if (!play) {
                important = NotificationManager.IMPORTANCE_LOW;
            } else {
                try {
                    // For the sounding channel, if one already exists without a sound URI and the
                    // tag is a message or system notice, a SyncStateFlag event is sent; any
                    // exception here is only printed.
                    List<NotificationChannel> channels = notificationManager.getNotificationChannels();

                    boolean needReCreate = false, ringOn = false;
                    for (NotificationChannel channel : channels) {
                        String oldChannelId = channel.getId();
                        if (oldChannelId.contains(importantChannelId)) {
                            needReCreate = true;
                            ringOn = channel.getSound() != null && !TextUtils.isEmpty(channel.getSound().getPath());
                            break;
                        }
                    }
                    Log.i("NoticeManager", "ringtone is " + needReCreate + "*" + ringOn + "*" + "message_notice_tag".equals(tag) + "*" + tag);
                    if (needReCreate && (!ringOn) && ("message_notice_tag".equals(tag) || "notification_notice_tag".equals(tag))) {
                        EventBusHelper.sendEvent(new SyncStateFlag());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                important = NotificationManager.IMPORTANCE_HIGH;
            }
            // Creating a channel with an id that already exists does not reset the settings the
            // user has given it.
            NotificationChannel channel_important = new NotificationChannel(importantChannelId, ResourceUtils.getString(context, StringResourceIds.notice_channel), important);
            channel_important.enableLights(true);
            channel_important.setLightColor(Color.RED);
            channel_important.enableVibration(true);
            channel_important.setVibrationPattern(vibrate_pattern);
            channel_important.setShowBadge(true);
            notificationManager.createNotificationChannel(channel_important);
            builderInner = new NotificationCompat.Builder(context, importantChannelId);
        } else {
            // Before API 26 the builder ignores the channel id.
            builderInner = new NotificationCompat.Builder(context, "imporatnt_channel_id");
        }

        // API 26+ uses the dedicated small icon with a colour; older versions use the logo and
        // maximum priority in place of channel importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builderInner.setSmallIcon(DrawableResources2.ic_notification_small);
            builderInner.setColorized(true);
            builderInner.setColor(context.getResources().getColor(ColorRes2.notification_bg));
        } else {
            builderInner.setSmallIcon(DrawableResources2.ic_logo_48x48);
            builderInner.setPriority(Notification.PRIORITY_MAX);
        }

        builderInner.setContentTitle(from);
        builderInner.setContentText(contentText);
        builderInner.setLargeIcon(icon);

        // customerInterface drops the ticker as well as sound.
        if (!customerInterface) {
            builderInner.setTicker(tickerText);
        }

        // Default sound and vibration, with the pattern 0, 200, 300, 200 ms (no delay, buzz,
        // pause, buzz), apply only when play survived the checks.
        if (play) {
            builderInner.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            builderInner.setVibrate(vibrate_pattern);
        }

        //提醒之后点击消失
        builderInner.setAutoCancel(isOngoing);
        builderInner.setContentIntent(contentIntent);

        Notification n = builderInner.build();

        // isLight false adds FLAG_NO_CLEAR, so clear-all and swipe do not remove it.
        if (!isLight) {
            n.flags |= Notification.FLAG_NO_CLEAR;
        }

        // message_notice_tag goes to BadgeManager.updateBadge; other tags are posted here on
        // Xiaomi devices unless needReturn is set.
        if ("message_notice_tag".equals(tag)) {
            BadgeManager.getSingleton().updateBadge(AppContextHolder.get(), n);
        } else if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && !needReturn) {
            notificationManager.notify(tag, notifyid, n);
        }

        // On other makers the notice is posted unless needReturn, whatever the tag, and the screen
        // is woken; so there a message notice reaches both the badge manager and notify.
        if (!"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (!needReturn) {
                notificationManager.notify(tag, notifyid, n);
            }

            //非小米系列调用唤醒这个逻辑才起作用
            AkeyChatUtils.wakeScreen(context);
        }
    }

    //构建通知并返回
    protected Notification buildNotification(String tag, int notifyid, Bitmap icon, String from, String contentText
            , String tickerText, Intent intent, boolean isOngoing
            , boolean isLight, boolean play, boolean vibrate, boolean customerInterface, boolean needReturn) {

        // Same steps as showNotification, except there is no isNormalMessageSwitch check and the
        // built Notification is returned.
        Intent pIntent = new Intent(context, JumpActivity.class);
        pIntent.putExtra("TAG", tag);
        pIntent.putExtra("anVtcF9pbnRlbnQ=", intent);

        if ("unstable_ucall_notice_tag".equals(tag)) {
            pIntent.putExtra("timestamp", TimeUtils.getCurDateLong());
        }

        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                UUID.randomUUID().hashCode(),
                pIntent,
                Build.VERSION.SDK_INT >= Build
                        .VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT
        );


        // Same sound rule as showNotification: the play argument is recomputed from the privacy
        // switch, vibrate, customerInterface, desktop state and tag.
        play = AppConfigManager.getInstance().getPrivacyMessageNoticeVoiceSwitch();
        play &= (vibrate && !customerInterface) & !UserManager.getInstance().isMyDesktopOnLine() & !"vv_call_tag".equals(tag) & !"security_session_call_tag".equals(tag);

        long vibrate_pattern[] = new long[]{0, 200, 300, 200};

        NotificationCompat.Builder builderInner;

        String importantChannelId = "imporatnt_channel_id" + play;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int important = NotificationManager.IMPORTANCE_HIGH;
            if (!play) {
                important = NotificationManager.IMPORTANCE_LOW;
            } else {
                try {
                    List<NotificationChannel> channels = notificationManager.getNotificationChannels();

                    boolean needReCreate = false, ringOn = false;
                    for (NotificationChannel channel : channels) {
                        String oldChannelId = channel.getId();
                        if (oldChannelId.contains(importantChannelId)) {
                            needReCreate = true;
                            ringOn = channel.getSound() != null && !TextUtils.isEmpty(channel.getSound().getPath());
                            break;
                        }
                    }
                    Log.i("NoticeManager", "ringtone is " + needReCreate + "*" + ringOn + "*" + "message_notice_tag".equals(tag) + "*" + tag);
                    if (needReCreate && (!ringOn) && ("message_notice_tag".equals(tag) || "notification_notice_tag".equals(tag))) {
                        EventBusHelper.sendEvent(new SyncStateFlag());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                important = NotificationManager.IMPORTANCE_HIGH;
            }
            NotificationChannel channel_important = new NotificationChannel(importantChannelId, ResourceUtils.getString(context, StringResourceIds.notice_channel), important);
            channel_important.enableLights(true);
            channel_important.setLightColor(Color.RED);
            channel_important.enableVibration(true);
            channel_important.setVibrationPattern(vibrate_pattern);
            channel_important.setShowBadge(true);
            notificationManager.createNotificationChannel(channel_important);
            builderInner = new NotificationCompat.Builder(context, importantChannelId);
        } else {
            builderInner = new NotificationCompat.Builder(context, "imporatnt_channel_id");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builderInner.setSmallIcon(DrawableResources2.ic_notification_small);
            builderInner.setColorized(true);
            builderInner.setColor(context.getResources().getColor(ColorRes2.notification_bg));
        } else {
            builderInner.setSmallIcon(DrawableResources2.ic_logo_48x48);
            builderInner.setPriority(Notification.PRIORITY_MAX); // this is deprecated in API 26 but you can still use for below 8
        }

        builderInner.setContentTitle(from);
        builderInner.setContentText(contentText);
        builderInner.setLargeIcon(icon);

        if (!customerInterface) {
            builderInner.setTicker(tickerText);
        }

        if (play) {
            builderInner.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            builderInner.setVibrate(vibrate_pattern);
        }

        //提醒之后点击消失
        builderInner.setAutoCancel(isOngoing);
        builderInner.setContentIntent(contentIntent);

        Notification n = builderInner.build();

        if (!isLight) {
            n.flags |= Notification.FLAG_NO_CLEAR;
        }

        // With needReturn true and any tag other than message_notice_tag, no branch here posts it.
        if ("message_notice_tag".equals(tag)) {
            BadgeManager.getSingleton().updateBadge(AppContextHolder.get(), n);
        } else if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) && !needReturn) {
            notificationManager.notify(tag, notifyid, n);
        }

        if (!"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (!needReturn) {
                notificationManager.notify(tag, notifyid, n);
            }

            //非小米系列调用唤醒这个逻辑才起作用
            AkeyChatUtils.wakeScreen(context);
        }

        // Returned whether or not it was posted.
        return n;
    }

    /**
     * 返回count
     * select count(_id) from where sql args
     *
     * @param sql  sql
     * @param args args
     * @return 返回count row
     */
    public int getCount(String sql, String[] args) {
        // Returns 0 without a helper, the same value as an empty result.
        if (dbHelper == null) {
            Log.w("NoticeManager", "get count failed for null db helper,sql:" + sql + ",args:" + args);
            return 0;
        }
        return dbHelper.getCount(sql, args);
    }


    /**
     * 关闭数据库并释放 db helper
     */
    public void destroy() {
        // Closes the database and drops the helper; afterwards the database methods fall back
        // until init runs again. A second call does nothing, since it finds null.
        if (dbHelper != null) {
            dbHelper.closeDatabase(null);
            dbHelper = null;
        }
    }

    /**
     * @param clause with 的值
     * @return count
     */
    public int delNoticeByWith(String clause) {
        // A null or empty value deletes nothing and returns 0.
        if (StringUtils.empty(clause)) {
            return 0;
        }
        // Deletes every notice with that partner, hidden or not.
        String whereClause = "with=?";
        return deleteByCondition("im_notice", whereClause, new String[]{clause});
    }

    /**
     * 向数据库中删除。。。。。
     *
     * @param tableName    table name
     * @param whereClause  where clause
     * @param whereClauses where clause args
     * @return 返回执行删除后数据库中受影响的条数。
     */
    public int deleteByCondition(String tableName, String whereClause, String[] whereClauses) {
        // Returns 0 without a helper, the same value as no rows deleted.
        if (dbHelper == null) {
            Log.w("NoticeManager", "delete by condition is failed for null db helper");
            return 0;
        }
        return dbHelper.deleteByCondition(tableName, whereClause, whereClauses);
    }


    /**
     * @param tableName 删除所有该表下的项
     * @param sql       sql
     * @param args      args
     */
    public void deleteByConditions(String tableName, String sql, List<String> args) {
        if (dbHelper == null) {
            Log.w("NoticeManager", "delete  by conditions failed for null db helper,table:" + tableName);
            return;
        }
        // The clause and args are passed on as given; nothing here checks that they fit together.
        dbHelper.deleteByConditions(tableName, sql, args);
    }

    /**
     * sql在具体的方法中
     *
     * @param sql       select * from notice
     * @param whereArgs with
     * @param <T>       类型
     * @return list
     */
    public <T> List<T> queryForList(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] whereArgs) {
        // Null rather than an empty list when no helper is set.
        if (dbHelper == null) {
            Log.w("NoticeManager", "queryForList is failed for null db helper");
            return null;
        }
        return dbHelper.queryForList(rowMapper, sql, whereArgs);
    }


    /**
     * sql 在具体的方法中
     *
     * @param sql  sql 语句
     * @param args args
     * @param <T>  类型
     * @return list
     */
    public <T> T queryForObject(DataBaseHelper.RowMapper<T> rowMapper, String sql, String[] args) {
        // Null when no helper is set.
        if (dbHelper == null) {
            Log.w("NoticeManager", "query for obj failed for null db helper,sql:" + sql
                    + ",args:" + args);
            return null;
        }
        return dbHelper.queryForObject(rowMapper, sql, args);
    }

    public void deleteHandlingGroupRequest(String gjid) {
        // Removes only group_request_notify_2 notices for this group JID.
        deleteByCondition("im_notice"
                , "with=? and type=?"
                , new String[]{gjid, "group_request_notify_2"});
    }

    public void delNoticeByType(String type) {
        // Holds the same lock as isNoticeExists.
        synchronized (this) {
            if (dbHelper == null) {
                Log.w("NoticeManager", "null db helper for del notice by type");
                return;
            }
            // The type is matched as a substring, so type friend also deletes add_friend_notify
            // rows; % or _ inside type act as wildcards.
            dbHelper.deleteByCondition("im_notice",
                    "type LIKE ?",
                    new String[]{"%" + type + "%"});
        }
    }
}
