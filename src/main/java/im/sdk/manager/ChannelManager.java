/*
 * Keeps the channels the user follows in an in-memory map loaded from the "channels" table at
 * init, plus a separate temporary map for channels that server queries return but that are not
 * followed. Follow, unfollow, channel search and article queries go out as XMPP IQs through
 * XmppConnectionManager, and RxJava maps their protobuf replies into AKChannel or article objects.
 * Follow and unfollow presences and sync responses update both the map and the table. They then
 * compare the channel-list version code with SyncManager to decide between recording the new
 * version and starting a full resync. insert, update, batchUpdate and the delete methods read the
 * dbHelper field directly and only log when it is null, so init must run first;
 * updateStickTimeInDb and queryForList fetch the helper lazily instead.
 */
package im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.AKChannel;
import ak.im.module.IMMessage;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.StringUtils;
import app.smack.BaseAkIQ;
import app.smack.UnfollowChannelIQ;
import app.smack.ChannelUnsubscribeExtension;
import app.smack.FollowChannelIQ;
import app.smack.ChannelArticleHistoryIQ;
import app.smack.ChannelSubscribeExtension;
import app.smack.ChannelQueryIQ;
import app.smack.TopArticleQueryIQ;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.asim.protobuf.Akeychat;

import app.event.ChannelEvent;
import app.event.StickChannelEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Stanza;

/**
 * A one-constant enum gives a single shared instance, reached through SingleTon or getSingleton().
 */
public enum ChannelManager {
    SingleTon;

    /**
     * Set by init; getDbHelper also fills it lazily, but the write methods check it as it stands.
     */
    private DataBaseHelper dbHelper;
    /**
     * Followed channels keyed by channel name (the inner id). It is null until init or the first
     * putChannelIntoMap call, so every reader checks for null.
     */
    private ConcurrentHashMap channelMap;
    /**
     * Channels seen in server query results that are not followed. Nothing in this class writes
     * them to the database; they are only consulted as a fallback by name.
     */
    private ConcurrentHashMap tempChannelMap;
    private String tag = "ChannelManager";
    /**
     * Holds the last successful top-article query (empty channel id), returned by getCacheData;
     * channel-specific history queries never replace it.
     */
    private ArticleQueryResult cachedArticleResult;

    /**
     * Callback for a zero-delay io timer; the tick is the timer's emitted value and is ignored.
     */
    private void batchSaveChannelDelayed(ArrayList channels, Long tick) {
        batchSaveChannel(channels);
    }

    private void updateChannelsDelayed(ArrayList channels, Long tick) {
        batchUpdateChannelList(channels);
    }

    /**
     * Adapts cursorToChannel to the row-mapper shape used by queryForList; the row position is not
     * needed because the cursor is already on the row.
     */
    private AKChannel readChannelFromCursorRow(Cursor cursor, int position) {
        return cursorToChannel(cursor);
    }

    /**
     * An empty channelId means queryArticleList sent a TopArticleQueryIQ; otherwise it sent a
     * ChannelArticleHistoryIQ, so the cast matches the request. A non-zero return code throws with
     * the server's description, which reaches subscribers as onError.
     */
    private ArticleQueryResult parseArticleResponse(String channelId, Stanza packet) {
        List articleList;
        ArrayList articles;
        long count;

        if (TextUtils.isEmpty(channelId)) {
            Akeychat.TopArticleQueryResponse topResponse = ((TopArticleQueryIQ) packet).getmResponse();
            if (topResponse.getResult().getReturnCode() != 0) {
                throw new RuntimeException(topResponse.getResult().getDescription());
            }
            articleList = topResponse.getArticlesList();
            count = topResponse.getTotalCount();
        } else {
            Akeychat.ChannelArticleHistoryQueryResponse historyResponse = ((ChannelArticleHistoryIQ) packet).getmResponse();
            if (historyResponse.getResult().getReturnCode() != 0) {
                throw new RuntimeException(historyResponse.getResult().getDescription());
            }
            articleList = historyResponse.getArticlesList();
            count = historyResponse.getTotalCount();
        }
        // Each protobuf Article becomes an ArticleMsgInfo in the server's order; totalCount is the
        // server's total, not the size of this page.
        articles = new ArrayList(articleList.size());
        Iterator iterator = articleList.iterator();
        while (iterator.hasNext()) {
            Akeychat.Article article = (Akeychat.Article) iterator.next();
            articles.add(ChannelManager.this.toArticleMsgInfo(article));
        }
        ArticleQueryResult result = new ArticleQueryResult();
        result.totalCount = count;
        result.articles = articles;
        // Only top-article results are cached, so a later channel history query leaves
        // getCacheData unchanged.
        if (TextUtils.isEmpty(channelId)) {
            cachedArticleResult = result;
        }
        return result;
    }

    /**
     * Each ChannelInfo goes through generateAKChannelByProtoData, which updates a followed
     * channel's existing object in channelMap in place. Unfollowed results are also stored in the
     * temp map so getChannelAnyway can find them later.
     */
    private ArrayList parseChannelListResponse(Stanza packet) {
        List channelInfoList = ((ChannelQueryIQ) packet).getmResponse().getChannelsList();
        ArrayList channels = new ArrayList();
        Iterator iterator = channelInfoList.iterator();
        while (iterator.hasNext()) {
            Akeychat.ChannelInfo channelInfo = (Akeychat.ChannelInfo) iterator.next();
            AKChannel channel = generateAKChannelByProtoData(channelInfo);
            // generateAKChannelByProtoData returns null only for a null ChannelInfo, so such
            // entries are dropped from the result.
            if (channel == null) {
                continue;
            }
            if (!isFollowChannel(channel.name)) {
                putChannelIntoTempMap(channel);
            }
            channels.add(channel);
        }
        return channels;
    }

    /**
     * Strips the JID domain before the lookup, then emits a one-element list and completes; this
     * lets searchChannelFromServer answer without a network round trip.
     */
    private void emitChannelByName(String name, ObservableEmitter emitter) {
        ArrayList channels = new ArrayList(1);
        channels.add(ChannelManager.this.getChannelByName(StringUtils.getUserNameByJid(name)));
        emitter.onNext(channels);
        emitter.onComplete();
    }

    /**
     * Runs stickChannel on whatever thread subscribes and emits its return value, -1 when the
     * channel is not followed.
     */
    private void emitStickResult(String name, long stickTime, ObservableEmitter emitter) {
        emitter.onNext(ChannelManager.this.stickChannel(name, stickTime));
        emitter.onComplete();
    }

    /**
     * The cast relies on the reply to an UnfollowChannelIQ being parsed as that type; only the
     * OpBaseResult part of the reply is kept.
     */
    private static Akeychat.OpBaseResult getUnfollowResult(Stanza packet) {
        return ((UnfollowChannelIQ) packet).getmProtoResponse().getResult();
    }

    /**
     * Writes only the stick_time column for the row whose inner_id equals the name, and returns
     * DataBaseHelper.update's result, which stickChannel logs.
     */
    private int updateStickTimeInDb(String name, long stickTime) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("stick_time", Long.valueOf(stickTime));
        String[] whereArgs = new String[1];
        whereArgs[0] = name;
        return getDbHelper().update("channels", contentValues, "inner_id=?", whereArgs);
    }

    public static ChannelManager getSingleton() {
        return SingleTon;
    }

    /**
     * Reads every column by name, so column order in the table does not matter. isPublic is set to
     * true whatever the stored is_public value is.
     */
    private AKChannel cursorToChannel(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("inner_id"));
        AKChannel channel = new AKChannel(name);
        channel.versionCode = cursor.getLong(cursor.getColumnIndex("version_code"));
        channel.nick = cursor.getString(cursor.getColumnIndex("nick"));
        channel.channelID = cursor.getString(cursor.getColumnIndex("channel_id"));
        channel.avatarKey = cursor.getString(cursor.getColumnIndex("avatar_key"));
        channel.description = cursor.getString(cursor.getColumnIndex("description"));
        channel.org = cursor.getString(cursor.getColumnIndex("org"));
        channel.orgDes = cursor.getString(cursor.getColumnIndex("org_des"));
        channel.manager = cursor.getString(cursor.getColumnIndex("manager"));
        channel.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        channel.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        long stickTime = cursor.getLong(cursor.getColumnIndex("stick_time"));
        channel.isPublic = true;
        String isDefaultStr = cursor.getString(cursor.getColumnIndex("is_default"));
        // toContentValues stores a Boolean, which SQLite keeps as an integer, so "1" matches.
        // "true" also counts, and "0" or null gives false.
        channel.isDefault = "1".equals(isDefaultStr) || "true".equals(isDefaultStr);
        // For these two specific names, any stored pin time other than -1 is replaced by a fixed
        // value: 6666666666666 for the first and 3333333333333 for the second. For example, a
        // stored 0 becomes 6666666666666, while -1 leaves them unpinned; stickChannel writes -1
        // for them when asked to unpin with 0.
        if ("114c566ee8014cddbe76d6cf55a95644".equals(channel.name)) {
            if (stickTime != -1L) {
                stickTime = 6666666666666L;
            } else {
                stickTime = -1L;
            }
        } else if ("9931bc35e8c14db0aa498ed805fbd0a8".equals(channel.name)) {
            if (stickTime != -1L) {
                stickTime = 3333333333333L;
            } else {
                stickTime = -1L;
            }
        }
        channel.stickTime = stickTime;
        return channel;
    }

    /**
     * Builds two lists that line up by index, the values for channel i and its inner_id argument,
     * and the batch update depends on that order.
     */
    private void batchUpdateChannelList(ArrayList channels) {
        ArrayList whereArgsList = new ArrayList();
        ArrayList contentValuesList = new ArrayList();
        Iterator iterator = channels.iterator();
        while (iterator.hasNext()) {
            AKChannel channel = (AKChannel) iterator.next();
            contentValuesList.add(toContentValues(channel));
            String[] whereArgs = new String[1];
            whereArgs[0] = channel.name;
            whereArgsList.add(whereArgs);
        }
        batchUpdate(contentValuesList, "inner_id=?", whereArgsList);
    }

    /**
     * Lazily creates the followed-channel map so putChannelIntoMap works even before init.
     */
    private void ensureChannelMap() {
        if (this.channelMap == null) {
            this.channelMap = new ConcurrentHashMap();
        }
    }

    private synchronized void ensureTempChannelMap() {
        if (this.tempChannelMap == null) {
            this.tempChannelMap = new ConcurrentHashMap();
        }
    }

    /**
     * channelName receives the channel's inner id and channelNick its display name. allowForward
     * is only assigned when the field is present, so otherwise it keeps ArticleMsgInfo's own
     * default.
     */
    private IMMessage.ArticleMsgInfo toArticleMsgInfo(Akeychat.Article article) {
        IMMessage.ArticleMsgInfo articleMsgInfo = new IMMessage.ArticleMsgInfo();
        articleMsgInfo.articleId = article.getArticleId();
        articleMsgInfo.channelName = article.getChannelInnerId();
        articleMsgInfo.articleTitle = article.getTitle();
        articleMsgInfo.articleAbstract = article.getDigest();
        articleMsgInfo.articleImgKey = article.getTitleImgKey();
        articleMsgInfo.timestamp = article.getUpdateTime();
        articleMsgInfo.channelNick = article.getChannelName();
        if (article.hasAllowForwarding()) {
            articleMsgInfo.allowForward = article.getAllowForwarding();
        }
        return articleMsgInfo;
    }

    /**
     * stick_time is not part of these values, so inserts and updates made from them leave the
     * stored pin time alone; only updateStickTimeInDb writes it.
     */
    private ContentValues toContentValues(AKChannel channel) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("version_code", Long.valueOf(channel.versionCode));
        contentValues.put("inner_id", channel.name);
        contentValues.put("nick", channel.nick);
        contentValues.put("channel_id", channel.channelID);
        contentValues.put("avatar_key", channel.avatarKey);
        contentValues.put("description", channel.description);
        contentValues.put("org", channel.org);
        contentValues.put("org_des", channel.orgDes);
        contentValues.put("manager", channel.manager);
        contentValues.put("create_time", Long.valueOf(channel.createTime));
        contentValues.put("update_time", Long.valueOf(channel.updateTime));
        contentValues.put("is_public", Boolean.valueOf(channel.isPublic));
        contentValues.put("is_default", Boolean.valueOf(channel.isDefault));
        return contentValues;
    }

    /**
     * Fetches the shared helper again if init has not set it, logging a warning each time that
     * happens.
     */
    private DataBaseHelper getDbHelper() {
        if (this.dbHelper == null) {
            Log.w(this.tag, "dbhelper is null get again");
            this.dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return this.dbHelper;
    }

    /**
     * The cast relies on the reply to a FollowChannelIQ being parsed as that type.
     */
    private static Akeychat.OpBaseResult getFollowResult(Stanza packet) {
        return ((FollowChannelIQ) packet).getmProtoResponse().getResult();
    }

    /**
     * Copies the map values into a new list at subscription time; the order is the map's iteration
     * order, not sorted. A null map emits an empty list rather than an error.
     */
    private void emitAllChannels(ObservableEmitter emitter) {
        ArrayList channels = new ArrayList();
        if (channelMap == null) {
            emitter.onNext(channels);
            emitter.onComplete();
        } else {
            Iterator iterator = channelMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                channels.add(entry.getValue());
            }
            emitter.onNext(channels);
            emitter.onComplete();
        }
    }

    /**
     * Compares getPY() strings case-insensitively and collapses the result to -1, 0 or 1. For
     * example, a raw difference of 7 becomes 1.
     */
    private static int compareByPinyin(AKChannel channel1, AKChannel channel2) {
        int ret = channel1.getPY().compareToIgnoreCase(channel2.getPY());
        return ret > 0 ? 1 : (ret < 0 ? -1 : 0);
    }

    /**
     * Sorts the given list in place and returns that same list; a null or empty input returns a
     * new empty list instead.
     */
    private static ArrayList sortByPinyin(ArrayList channels) {
        if ((channels == null) || (channels.size() == 0)) {
            return new ArrayList(0);
        }
        Collections.sort(channels, (akChannel1, akChannel2) -> compareByPinyin((AKChannel) akChannel1, (AKChannel) akChannel2));
        return channels;
    }

    private void deleteChannelsDelayed(List names, Long tick) {
        batchDeleteChannel(names);
    }

    /**
     * Deletes one row per name through an inner_id condition; a null list is a logged no-op.
     * handleSyncChannelInfoResponse calls it on an io thread after the names are already out of
     * the map.
     */
    public void batchDeleteChannel(List<String> list) {
        if (dbHelper != null) {
            if (list == null) {
                Log.w(tag, "want to delete channels but names is null so delete for nothing");
                return;
            }
            Log.w(tag, "will delete channels names:" + list.toString());
            dbHelper.deleteByConditions("channels", "inner_id=?", list);
        } else {
            Log.w(tag, "db helper is null,batch delete failed");
        }
    }

    /**
     * Exceptions from the insert are caught and printed, so a failed save never reaches the
     * caller; a null list only logs.
     */
    public void batchSaveChannel(ArrayList<AKChannel> channels) {
        if (channels == null) {
            Log.w(tag, "channel list is null");
            return;
        }
        Log.i(tag, "save channel count: " + channels.size());
        ArrayList contentValuesList = new ArrayList();

        for (AKChannel channel : channels) {

            contentValuesList.add(toContentValues(channel));
        }
        try {
            insert(contentValuesList);
            Log.i(tag, "batch save success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * contentValuesList and whereArgs must line up index by index, as batchUpdateChannelList
     * builds them.
     */
    public void batchUpdate(List<ContentValues> contentValuesList, String whereClause, ArrayList<String[]> whereArgs) {
        if (this.dbHelper != null) {
            this.dbHelper.update("channels", contentValuesList, whereClause, whereArgs);
        } else {
            Log.w(this.tag, "db helper is null,batch update failed");
        }
    }

    /**
     * Removes the single row whose inner_id equals name; a null name is a logged no-op.
     */
    public void deleteAChannelFormDB(String name) {
        if (dbHelper != null) {
            if (name == null) {
                Log.w(tag, "want to delete channel but name is null so delete for nothing");
                return;
            }
            Log.w(tag, "will delete channels names:" + name);
            String[] values = new String[1];
            values[0] = name;
            dbHelper.deleteByCondition("channels", "inner_id=?", values);
        } else {
            Log.w(tag, "db helper is null,batch delete failed");
        }
    }

    /**
     * Only sends the request and returns the server's OpBaseResult; the local map and table are
     * left untouched, and the caller checks the return code.
     */
    public Observable<Akeychat.OpBaseResult> followChannel(String innerId) {
        FollowChannelIQ iq = new FollowChannelIQ(innerId);
        return XmppConnectionManager.getInstance().sendIQWithRx(iq).map((stanza) -> getFollowResult(stanza));
    }

    /**
     * Reuses an existing object from the followed map, then from the temp map, before creating a
     * new one. Only fields present in the protobuf overwrite it, so absent fields keep earlier
     * values. stickTime is never taken from the server and survives from the reused object.
     */
    public AKChannel generateAKChannelByProtoData(Akeychat.ChannelInfo channelInfo) {
        if (channelInfo == null) {
            Log.w(this.tag, "channel info is null");
            return null;
        }
        String name = channelInfo.getInnerId();
        AKChannel channel = getChannelByName(name);
        if (channel == null) {
            channel = getTempChannelByName(name);
        }
        if (channel == null) {
            channel = new AKChannel(name);
        }
        if (channelInfo.hasVersioncode()) {
            channel.versionCode = channelInfo.getVersioncode();
        }
        if (channelInfo.hasName()) {
            channel.nick = channelInfo.getName();
        }
        if (channelInfo.hasChannelId()) {
            channel.channelID = channelInfo.getChannelId();
        }

        if (channelInfo.hasTitleImgKey()) {
            channel.avatarKey = channelInfo.getTitleImgKey();
        }
        if (channelInfo.hasDescription()) {
            channel.description = channelInfo.getDescription();
        }
        if (channelInfo.hasOrganization()) {
            channel.org = channelInfo.getOrganization();
        }
        if (channelInfo.hasOrganizationDescription()) {
            channel.orgDes = channelInfo.getOrganizationDescription();
        }
        if (channelInfo.hasManager()) {
            channel.manager = channelInfo.getManager();
        }
        if (channelInfo.hasCreateTime()) {
            channel.createTime = channelInfo.getCreateTime();
        }

        if (channelInfo.hasUpdateTime()) {
            channel.updateTime = channelInfo.getUpdateTime();
        }
        if (channelInfo.hasIsDefault()) {
            channel.isDefault = channelInfo.getIsDefault();
        }
        // Applies the same fixed pin values for the two specific names as cursorToChannel, but
        // only when the current value is not -1.
        if ("114c566ee8014cddbe76d6cf55a95644".equals(channel.name)) {
            if (channel.stickTime != -1L) {
                channel.stickTime = 6666666666666L;
            }
        } else if ("9931bc35e8c14db0aa498ed805fbd0a8".equals(channel.name) && channel.stickTime != -1L) {
            channel.stickTime = 3333333333333L;
        }
        return channel;
    }

    /**
     * Null until a top-article query has succeeded; the hash-code log lets instances be compared
     * in the log.
     */
    public ArticleQueryResult getCacheData() {
        Log.w(this.tag, "check hash code:" + hashCode());
        return this.cachedArticleResult;
    }

    /**
     * Tries followed channels first and falls back to the temp map, so a followed entry wins when
     * both hold the name.
     */
    public AKChannel getChannelAnyway(String name) {
        AKChannel akChannel = getChannelByName(name);
        if (akChannel == null) akChannel = getTempChannelByName(name);
        return akChannel;
    }

    public AKChannel getChannelByName(String name) {
        if (channelMap == null) return null;
        if (name == null) {
            Log.w(tag, "you want get  a channel but give me null name");
            return null;
        }
        return (AKChannel) channelMap.get(name);
    }

    /**
     * Deferred: the map is read when the Observable is subscribed, not when this method is called.
     */
    public Observable<ArrayList<AKChannel>> getChannelList() {
        return Observable.create((emitter) -> emitAllChannels(emitter));
    }

    /**
     * Returns the live map, not a copy, and it is null before init.
     */
    public ConcurrentHashMap<String, AKChannel> getChannelMap() {
        return channelMap;
    }

    public Observable<ArrayList<AKChannel>> getSortedChannelListByNickname() {
        return getChannelList().map(channels -> sortByPinyin(channels));
    }

    /**
     * Logs and returns null when no query result has ever populated the temp map.
     */
    public AKChannel getTempChannelByName(String name) {
        if (this.tempChannelMap == null) {
            Log.w(this.tag, "current temp channel map is null:" + name);
            return null;
        }
        if (name == null) {
            Log.w(this.tag, "you want get a tmp channel but give me null name");
            return null;
        }
        return (AKChannel) this.tempChannelMap.get(name);
    }

    /**
     * Order of steps: the channel goes into the map, the local version is read, the row is
     * inserted, the version is resolved, and an event is posted. If SyncManager returns no version
     * codes, the method returns after the map update but before saving to the database.
     */
    public void handleFollowPresence(ChannelSubscribeExtension extension) {
        if (extension == null) {
            Log.w(this.tag, "xmpp presence is null");
            return;
        }
        Akeychat.ChannelSubscribePrecense subscribePresence = extension.getSubscribedMessage();
        if (subscribePresence == null) {
            Log.w(this.tag, "proto presence is null");
            return;
        }
        AKChannel channel = generateAKChannelByProtoData(subscribePresence.getChannelInfo());
        if (channel == null) {
            Log.w(this.tag, "ak channel is null");
            return;
        }
        putChannelIntoMap(channel);
        ArrayList<String> list = new ArrayList<>();
        list.add("channel_info");
        long serverVersionCode = subscribePresence.getSubscriberChannelsVersioncode();
        SparseArray<Long> versionCodes = SyncManager.getSingleton().getSyncInfoVersionCode(list);
        if (versionCodes == null) {
            Log.w(this.tag, "get channel version code is null");
            return;
        }
        // Only "channel_info" was requested, so the first entry is taken as the local channel-list
        // version.
        long localVersionCode = versionCodes.get(versionCodes.keyAt(0)).longValue();
        Log.i(this.tag, "local ver code:" + localVersionCode + "," + serverVersionCode);
        // A plain insert of the channel's columns; stick_time is not among them.
        saveChannelIntoDB(channel);
        // The version check mirrors handleUnFollowPresence: only a version exactly one above the
        // local one is recorded directly.
        if (localVersionCode + 1L != serverVersionCode) { // resync the whole list unless the server version directly follows the local one
            SyncManager.getSingleton().syncChannelListInfo(serverVersionCode);
        } else {
            SyncManager.getSingleton().updateSyncInfo("channel_info", serverVersionCode);
        }
        EventBusHelper.sendEvent(new ChannelEvent(channel.name,"asdfasf"));
    }

    /**
     * Added channels already followed get their rows updated, and the rest are inserted and put
     * into the map. Deleted names leave the map at once, while their rows are removed later on an
     * io thread. The response's version is always recorded and 0 is always returned.
     */
    @SuppressLint({"CheckResult"})
    public int handleSyncChannelInfoResponse(Akeychat.ChannelsSyncResponse syncResponse) {
        if (syncResponse.getAddChannelsCount() > 0) {
            List addedList = syncResponse.getAddChannelsList();
            ArrayList newChannels = new ArrayList();
            ArrayList followedChannels = new ArrayList();
            Iterator iterator = addedList.iterator();
            while (iterator.hasNext()) {
                Akeychat.ChannelInfo channelInfo = (Akeychat.ChannelInfo) iterator.next();
                AKChannel channel = generateAKChannelByProtoData(channelInfo);
                // The check runs before putChannelIntoMap, so it reflects the map before this
                // channel. If the same new channel appears twice in one response, the first copy
                // counts as new and the second as followed.
                if (isFollowChannel(channelInfo.getInnerId())) {
                    // Nothing is put in the map here because generateAKChannelByProtoData already
                    // updated the object held in channelMap.
                    followedChannels.add(channel);
                    Log.w(ChannelManager.this.tag,"exist in local:" + channelInfo.getName() + "," + channelInfo.getInnerId());
                } else {
                    newChannels.add(channel);
                    putChannelIntoMap(channel);
                }
            }
            if (newChannels.size() > 0) {
                // A zero-delay timer on Schedulers.io() moves the database write off the caller's
                // thread; the returned subscription is not kept, hence the CheckResult
                // suppression.
                Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(tick -> ChannelManager.this.batchSaveChannelDelayed(newChannels, tick));
            }
            if (followedChannels.size() > 0) {
                Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(tick -> ChannelManager.this.updateChannelsDelayed(followedChannels, tick));
            }
        }
        if (syncResponse.getDeleteChannelsCount() > 0) {
            List deletedNames = syncResponse.getDeleteChannelsList();
            for (Iterator iterator = deletedNames.iterator(); iterator.hasNext(); ) {
                String name = (String) iterator.next();
                ChannelManager.this.removeChannelFromMap(name);
            }
            // The whole list of deleted names is handed to one batch delete on the io scheduler.
            Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(tick -> ChannelManager.this.deleteChannelsDelayed(deletedNames, tick));
        }
        // The version is recorded even when the response adds or deletes nothing.
        long versionCode = syncResponse.getVersioncode();
        SyncManager.getSingleton().updateSyncInfo("channel_info", versionCode);
        return 0;
    }

    /**
     * Removes the channel from the map, reads the local version, deletes the row, resolves the
     * version, then clears the channel's chat history and session and posts an event. If no
     * version codes come back, it returns after the map removal but before the database and
     * history cleanup.
     */
    public void handleUnFollowPresence(ChannelUnsubscribeExtension extension) {
        if (extension == null) {
            Log.w(tag, "xmpp presence is null");
            return;
        }
        Akeychat.ChannelUnSubscribePrecense unsubscribePresence = extension.getSubscribedMessage();
        if (unsubscribePresence == null) {
            Log.w(tag, "proto presence is null");
            return;
        }
        String channelInnerId = unsubscribePresence.getChannelInnerId();
        ChannelManager.this.removeChannelFromMap(channelInnerId);
        ArrayList<String> list = new ArrayList<>();
        list.add("channel_info");
        long serverVersionCode = unsubscribePresence.getSubscriberChannelsVersioncode();
        SparseArray<Long> versionCodes = SyncManager.getSingleton().getSyncInfoVersionCode(list);
        if (versionCodes == null) {
            Log.i(tag, "get channel version code is null");
            return;
        }
        long localVersionCode = versionCodes.get(versionCodes.keyAt(0)).longValue();
        Log.w(tag, "local channel ver code:" + localVersionCode + "," + serverVersionCode);
        ChannelManager.this.deleteAChannelFormDB(channelInnerId);
        ChannelManager.this.removeChannelFromMap(channelInnerId);
        // For example, local 10 and server 11 just records 11; local 10 and server 13 calls
        // syncChannelListInfo(13) to fetch the full list.
        if (localVersionCode + 1L != serverVersionCode) {
            SyncManager.getSingleton().syncChannelListInfo(serverVersionCode);
        } else {
            SyncManager.getSingleton().updateSyncInfo("channel_info", serverVersionCode);
        }

        // History and session are keyed by the channel's JID rather than its inner id, so the id
        // is converted first.
        String channelJid = AkeyChatUtils.getChannelJid(channelInnerId);
        MessageManager.getInstance().delChatHisByName(channelJid);
        SessionManager.getInstance().removeSession(channelJid);
        EventBusHelper.sendEvent(new ChannelEvent(channelInnerId,"vadfasf"));
    }

    /**
     * Replaces channelMap with a fresh map, dropping anything put into it earlier, and fills it
     * from every row of the table. tempChannelMap is left as it is.
     */
    public void init() {
        this.dbHelper = DataBaseHelper.getDataBaseHelper();
        this.channelMap = new ConcurrentHashMap(32);
        List channels = ChannelManager.this.queryForList((cursor, position) -> ChannelManager.this.readChannelFromCursorRow(cursor, position), "SELECT * FROM channels", null);
        // A null result leaves the new map empty rather than null.
        if (channels == null) {
            Log.w(ChannelManager.this.tag,"load nothing channels from db");
            return;
        }
        for (Iterator iterator = channels.iterator(); iterator.hasNext(); ) {
            AKChannel channel = (AKChannel) iterator.next();
            ChannelManager.this.putChannelIntoMap(channel);
        }
    }

    /**
     * Batch insert into "channels"; without a helper it only logs.
     */
    public void insert(List<ContentValues> contentValuesList) {
        if (dbHelper != null) {
            dbHelper.insert("channels", contentValuesList);
        } else {
            Log.w(tag, "db helper is null,insert failed");
        }
    }

    /**
     * Everything from the first "@" is dropped before the lookup. For example, "abc@host" checks
     * "abc". For "@" on its own, split returns no parts, so the name is checked unchanged.
     */
    public boolean isFollowChannel(String name) {
        String[] parts;

        if (channelMap == null) {
            Log.w(tag, "empty map");
            return false;
        }
        if (name == null) {
            Log.w(tag, "empty channel name");
            return false;
        }
        if (name.contains("@")) {
            parts = name.split("@");
            if (parts.length > 0) {
                name = parts[0];
            }
        }
        return channelMap.containsKey(name);
    }

    /**
     * Requests the first page of top articles (index 1, 20 items) on an io thread. The result is
     * discarded here but is cached by parseArticleResponse for getCacheData; failures are only
     * logged.
     */
    public void loadArticlesFromServer() {
        Log.i(tag,"we load article news");
        getSingleton().queryArticleList(null, 1L, 20L).subscribeOn(Schedulers.io()).subscribe(result -> { }, throwable -> Log.w(tag, "load article news failed:" + throwable.getMessage()));
    }

    /**
     * Replaces any existing entry with the same name; a null channel is ignored.
     */
    public void putChannelIntoMap(AKChannel channel) {
        if (channel == null) {
            Log.w(tag,"info is null");
            return;
        }
        ChannelManager.this.ensureChannelMap();
        channelMap.put(channel.name, channel);
    }

    public void putChannelIntoTempMap(AKChannel channel) {
        if (channel == null) {
            Log.w(tag,"info is null");
            return;
        }
        ChannelManager.this.ensureTempChannelMap();
        tempChannelMap.put(channel.name, channel);
    }

    /**
     * A null or empty channelInnerId selects the top-article query and any other value selects
     * that channel's history; index and count pass to the IQ unchanged.
     */
    public Observable<ArticleQueryResult> queryArticleList(String channelInnerId, long index, long count) {
        BaseAkIQ iq;

        if (TextUtils.isEmpty(channelInnerId)) {
            iq = new TopArticleQueryIQ(index, count);
        } else {
            iq = new ChannelArticleHistoryIQ(channelInnerId, index, count);
        }
        return XmppConnectionManager.getInstance()
                .sendIQWithRx(iq)
                .map((stanza) -> parseArticleResponse(channelInnerId, stanza));
    }

    /**
     * Each result is merged into local objects by parseChannelListResponse, which also fills the
     * temp map with unfollowed channels.
     */
    public Observable<ArrayList<AKChannel>> queryChannelFromServer(String text, Akeychat.ChannelQueryRequestType type) {
        ChannelQueryIQ iq = new ChannelQueryIQ(text, type);
        return XmppConnectionManager.getInstance()
                .sendIQWithRx(iq)
                .map((stanza) -> parseChannelListResponse(stanza));
    }

    /**
     * DataBaseHelper runs the mapper for each row; the element type is unchecked and follows
     * whatever the mapper returns.
     */
    public <T> List<T> queryForList(DataBaseHelper.RowMapper rowMapper, String sql, String[] args) {
        return getDbHelper().queryForList(rowMapper, sql, args);
    }

    /**
     * Returns true only when an entry with that name was actually removed.
     */
    public boolean removeChannelFromMap(String name) {
        if (name == null) {
            Log.w(tag,"remove failed for null name");
            return false;
        }
        if (channelMap == null) {
            Log.w(tag,"remove failed for null map");
            return false;
        }
        return channelMap.remove(name) != null;
    }

    /**
     * Single-row insert; the insert method only logs when the helper is missing.
     */
    public void saveChannelIntoDB(AKChannel channel) {
        ContentValues contentValues = ChannelManager.this.toContentValues(channel);
        ChannelManager.this.insert(contentValues);
    }

    /**
     * A lookup by inner id of a followed channel is answered from the map; every other search goes
     * to the server.
     */
    public Observable<ArrayList<AKChannel>> searchChannelFromServer(String name, Akeychat.ChannelQueryRequestType type) {
        if ((isFollowChannel(name)) && (type == Akeychat.ChannelQueryRequestType.ChannelInnerIdType))
            return Observable.create(emitter -> emitChannelByName(name, emitter));
        return queryChannelFromServer(name, type);
    }

    /**
     * Only followed channels can be pinned; otherwise -1 is returned and nothing is written. For
     * the two specific names, 0 becomes -1, their unpinned value. The in-memory value and the
     * event come before the database write.
     */
    public int stickChannel(String name, long stickTime) {
        AKChannel channel = ChannelManager.this.getChannelByName(name);
        if (channel == null) {
            Log.w(ChannelManager.this.tag,"the channel is not followed:" + name);
            return -1;
        }
        if (("114c566ee8014cddbe76d6cf55a95644".equals(name)) ||
                ("9931bc35e8c14db0aa498ed805fbd0a8".equals(name))) {
            if (stickTime == 0) {
                stickTime = -1L;
            }
        }
        channel.stickTime = stickTime;
        EventBusHelper.sendEvent(new StickChannelEvent("stick-channel-event"));
        int ret = updateStickTimeInDb(name, stickTime);
        Log.i(ChannelManager.this.tag, "check update channel stick time ret:" + ret + ",time:" + stickTime + ",name:" + name);
        return ret;
    }

    /**
     * The work runs when the Observable is subscribed, on the subscriber's thread.
     */
    public Observable<Integer> stickChannelWithRx(String name, long stickTime) {
        return Observable.create(emitter -> emitStickResult(name, stickTime, emitter));
    }

    /**
     * Only sends the request and returns the server's OpBaseResult; the local cleanup happens in
     * handleUnFollowPresence.
     */
    public Observable<Akeychat.OpBaseResult> unfollowChannel(String name) {
        UnfollowChannelIQ iq = new UnfollowChannelIQ(name);
        return XmppConnectionManager.getInstance()
                .sendIQWithRx(iq)
                .map((stanza) -> getUnfollowResult(stanza));
    }

    /**
     * Updates the row matching the channel's inner_id with all columns except stick_time.
     */
    public void update(AKChannel channel) {
        if (dbHelper != null) {
            ContentValues contentValues = toContentValues(channel);
            String[] whereArgs = new String[1];
            whereArgs[0] = channel.name;
            dbHelper.update("channels", contentValues, "inner_id=?", whereArgs);
        } else {
            Log.w(ChannelManager.this.tag, "db helper is null,batch update failed");
        }
    }

    /**
     * Returns DataBaseHelper.insert's result, or -1 when there is no helper.
     */
    public long insert(ContentValues contentValues) {
        if (this.dbHelper != null) {
            return this.dbHelper.insert("channels", contentValues);
        }
        Log.w(this.tag, "db helper is null,insert failed");
        return -1;
    }

    /**
     * One page of articles as ArticleMsgInfo objects, together with the server's total article
     * count.
     */
    public static class ArticleQueryResult {
        public long totalCount;
        public ArrayList articles;

        public ArticleQueryResult() {
        }
    }
}
