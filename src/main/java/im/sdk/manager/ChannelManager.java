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
 * One process-wide instance; all maps and the article cache are shared by every caller.
 */
public enum ChannelManager {
    SingleTon;

    private DataBaseHelper dbHelper;
    private ConcurrentHashMap channelMap;
    /**
     * Holds channels seen in server query results that are not followed.
     */
    private ConcurrentHashMap tempChannelMap;
    private String tag = "ChannelManager";
    private ArticleQueryResult cachedArticleResult;

    private void batchSaveChannelDelayed(ArrayList paramArrayList, Long paramLong) {
        batchSaveChannel(paramArrayList);
    }

    private void updateChannelsDelayed(ArrayList localArrayList, Long paramLong) {
        batchUpdateChannelList(localArrayList);
    }

    private AKChannel readChannelFromCursorRow(Cursor localCursor, int paramInt) {
        AKChannel localChannel = cursorToChannel(localCursor);
        return localChannel;
    }

    private ArticleQueryResult parseArticleResponse(String channelId, Stanza packet) {
        List localList;
        ArrayList localArrayList;
        long count;

        if (TextUtils.isEmpty(channelId)) {
            // The cast relies on queryArticleList choosing the IQ type by the same empty test on
            // channelId. The two tests must stay in step.
            Akeychat.TopArticleQueryResponse localTopArticleQueryResponse = ((TopArticleQueryIQ) packet).getmResponse();
            // A nonzero return code throws with the server description, which reaches subscribers
            // as onError from map().
            if (localTopArticleQueryResponse.getResult().getReturnCode() != 0) {
                throw new RuntimeException(localTopArticleQueryResponse.getResult().getDescription());
            }
            localList = localTopArticleQueryResponse.getArticlesList();
            count = localTopArticleQueryResponse.getTotalCount();
        } else {
            Akeychat.ChannelArticleHistoryQueryResponse localChannelArticleHistoryQueryResponse = ((ChannelArticleHistoryIQ) packet).getmResponse();
            if (localChannelArticleHistoryQueryResponse.getResult().getReturnCode() != 0) {
                throw new RuntimeException(localChannelArticleHistoryQueryResponse.getResult().getDescription());
            }
            localList = localChannelArticleHistoryQueryResponse.getArticlesList();
            count = localChannelArticleHistoryQueryResponse.getTotalCount();
        }
        localArrayList = new ArrayList(localList.size());
        Iterator localIterator = localList.iterator();
        while (localIterator.hasNext()) {
            Akeychat.Article localArticle = (Akeychat.Article) localIterator.next();
            localArrayList.add(ChannelManager.this.toArticleMsgInfo(localArticle));
        }
        ArticleQueryResult localArticleQueryResult = new ArticleQueryResult();
        localArticleQueryResult.totalCount = count;
        localArticleQueryResult.articles = localArrayList;
        // Only the top-article result is cached for getCacheData; per-channel history is never
        // cached.
        if (TextUtils.isEmpty(channelId)) {
            cachedArticleResult = localArticleQueryResult;
        }
        return localArticleQueryResult;
    }

    private ArrayList parseChannelListResponse(Stanza paramStanza) {
        List localList = ((ChannelQueryIQ) paramStanza).getmResponse().getChannelsList();
        ArrayList localArrayList = new ArrayList();
        Iterator localIterator = localList.iterator();
        while (localIterator.hasNext()) {
            Akeychat.ChannelInfo localChannelInfo = (Akeychat.ChannelInfo) localIterator.next();
            AKChannel localChannel = generateAKChannelByProtoData(localChannelInfo);
            // Null only for a null ChannelInfo; such entries are dropped from the result.
            if (localChannel == null) {
                continue;
            }
            // Channels that are not followed go to the temp map so that
            // generateAKChannelByProtoData and getChannelAnyway can still find them.
            if (!isFollowChannel(localChannel.name)) {
                putChannelIntoTempMap(localChannel);
            }
            localArrayList.add(localChannel);
        }
        return localArrayList;
    }

    private void emitChannelByName(String name, ObservableEmitter paramObservableEmitter) {
        ArrayList localArrayList = new ArrayList(1);
        localArrayList.add(ChannelManager.this.getChannelByName(StringUtils.getUserNameByJid(name)));
        paramObservableEmitter.onNext(localArrayList);
        paramObservableEmitter.onComplete();
    }

    private void emitStickResult(String name, long paramLong, ObservableEmitter paramObservableEmitter) {
        paramObservableEmitter.onNext(ChannelManager.this.stickChannel(name, paramLong));
        paramObservableEmitter.onComplete();
    }

    private static Akeychat.OpBaseResult getUnfollowResult(Stanza packet) {
        return ((UnfollowChannelIQ) packet).getmProtoResponse().getResult();
    }

    /**
     * Returns the number of rows updated; 0 when no row has this inner_id.
     */
    private int updateStickTimeInDb(String name, long paramLong) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("stick_time", Long.valueOf(paramLong));
        String[] arrayOfString = new String[1];
        arrayOfString[0] = name;
        return getDbHelper().update("channels", localContentValues, "inner_id=?", arrayOfString);
    }

    public static ChannelManager getSingleton() {
        return SingleTon;
    }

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
        // Always true on load; the stored is_public column is not read.
        channel.isPublic = true;
        String isDefaultStr = cursor.getString(cursor.getColumnIndex("is_default"));
        // Accepts both "1" and "true", so either stored form of the Boolean written by
        // toContentValues reads as default.
        channel.isDefault = "1".equals(isDefaultStr) || "true".equals(isDefaultStr);
        // For these two names any stored stick time other than -1 is replaced by a fixed value, so
        // -1 is their only unstuck state. Example: a stored 0 or 1234 reads back as 6666666666666;
        // a stored -1 stays -1.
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

    private void batchUpdateChannelList(ArrayList paramArrayList) {
        ArrayList localArrayList1 = new ArrayList();
        ArrayList localArrayList2 = new ArrayList();
        Iterator localIterator = paramArrayList.iterator();
        while (localIterator.hasNext()) {
            // The i-th ContentValues pairs with the i-th selection argument array, so both lists
            // must be filled in the same order.
            AKChannel localAKChannel = (AKChannel) localIterator.next();
            localArrayList2.add(toContentValues(localAKChannel));
            String[] arrayOfString = new String[1];
            arrayOfString[0] = localAKChannel.name;
            localArrayList1.add(arrayOfString);
        }
        batchUpdate(localArrayList2, "inner_id=?", localArrayList1);
    }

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

    private IMMessage.ArticleMsgInfo toArticleMsgInfo(Akeychat.Article paramArticle) {
        IMMessage.ArticleMsgInfo localArticleMsgInfo = new IMMessage.ArticleMsgInfo();
        localArticleMsgInfo.articleId = paramArticle.getArticleId();
        localArticleMsgInfo.channelName = paramArticle.getChannelInnerId();
        localArticleMsgInfo.articleTitle = paramArticle.getTitle();
        localArticleMsgInfo.articleAbstract = paramArticle.getDigest();
        localArticleMsgInfo.articleImgKey = paramArticle.getTitleImgKey();
        localArticleMsgInfo.timestamp = paramArticle.getUpdateTime();
        localArticleMsgInfo.channelNick = paramArticle.getChannelName();
        // Without the field, allowForward keeps the ArticleMsgInfo default.
        if (paramArticle.hasAllowForwarding()) {
            localArticleMsgInfo.allowForward = paramArticle.getAllowForwarding();
        }
        return localArticleMsgInfo;
    }

    /**
     * stick_time is not among these values; it is written only by updateStickTimeInDb.
     */
    private ContentValues toContentValues(AKChannel paramAKChannel) {
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("version_code", Long.valueOf(paramAKChannel.versionCode));
        localContentValues.put("inner_id", paramAKChannel.name);
        localContentValues.put("nick", paramAKChannel.nick);
        localContentValues.put("channel_id", paramAKChannel.channelID);
        localContentValues.put("avatar_key", paramAKChannel.avatarKey);
        localContentValues.put("description", paramAKChannel.description);
        localContentValues.put("org", paramAKChannel.org);
        localContentValues.put("org_des", paramAKChannel.orgDes);
        localContentValues.put("manager", paramAKChannel.manager);
        localContentValues.put("create_time", Long.valueOf(paramAKChannel.createTime));
        localContentValues.put("update_time", Long.valueOf(paramAKChannel.updateTime));
        localContentValues.put("is_public", Boolean.valueOf(paramAKChannel.isPublic));
        localContentValues.put("is_default", Boolean.valueOf(paramAKChannel.isDefault));
        return localContentValues;
    }

    /**
     * Only queries and stick-time updates go through here. Other writers read the field directly
     * and only log when it is null.
     */
    private DataBaseHelper getDbHelper() {
        if (this.dbHelper == null) {
            Log.w(this.tag, "dbhelper is null get again");
            this.dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return this.dbHelper;
    }

    private static Akeychat.OpBaseResult getFollowResult(Stanza paramStanza) {
        return ((FollowChannelIQ) paramStanza).getmProtoResponse().getResult();
    }

    private void emitAllChannels(ObservableEmitter paramObservableEmitter) {
        ArrayList localArrayList = new ArrayList();
        // Before init the result is an empty list, not an error. Values are copied out of the map
        // when subscribed; the order is the map's iteration order.
        if (channelMap == null) {
            paramObservableEmitter.onNext(localArrayList);
            paramObservableEmitter.onComplete();
        } else {
            Iterator localIterator = channelMap.entrySet().iterator();
            while (localIterator.hasNext()) {
                Map.Entry localEntry = (Map.Entry) localIterator.next();
                localArrayList.add((AKChannel) localEntry.getValue());
            }
            paramObservableEmitter.onNext(localArrayList);
            paramObservableEmitter.onComplete();
        }
    }

    private static int compareByPinyin(AKChannel channel1, AKChannel channel2) {
        int ret = channel1.getPY().compareToIgnoreCase(channel2.getPY());
        // Case-insensitive comparison of getPY(), normalized to -1, 0 or 1.
        return ret > 0 ? 1 : (ret < 0 ? -1 : 0);
    }

    private static ArrayList sortByPinyin(ArrayList paramArrayList) {
        // Null or empty input gives a new empty list. Otherwise the given list is sorted in place
        // and returned.
        if ((paramArrayList == null) || (paramArrayList.size() == 0)) {
            return new ArrayList(0);
        }
        Collections.sort(paramArrayList, (akChannel1, akChannel2) -> compareByPinyin((AKChannel) akChannel1, (AKChannel) akChannel2));
        return paramArrayList;
    }

    private void deleteChannelsDelayed(List paramList, Long paramLong) {
        batchDeleteChannel(paramList);
    }

    /**
     * Each name is matched against inner_id. Does nothing but log when init has not set the
     * helper.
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
     * Failures in insert are printed and not rethrown, so callers cannot tell a failed save.
     */
    public void batchSaveChannel(ArrayList<AKChannel> paramArrayList) {
        if (paramArrayList == null) {
            Log.w(tag, "channel list is null");
            return;
        }
        Log.i(tag, "save channel count: " + paramArrayList.size());
        ArrayList localArrayList = new ArrayList();

        for (AKChannel localAKChannel : paramArrayList) {

            localArrayList.add(toContentValues(localAKChannel));
        }
        try {
            insert(localArrayList);
            Log.i(tag, "batch save success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void batchUpdate(List<ContentValues> paramList, String paramString, ArrayList<String[]> paramArrayList) {
        if (this.dbHelper != null) {
            this.dbHelper.update("channels", paramList, paramString, paramArrayList);
        } else {
            Log.w(this.tag, "db helper is null,batch update failed");
        }
    }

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

    public Observable<Akeychat.OpBaseResult> followChannel(String innerId) {
        FollowChannelIQ iq = new FollowChannelIQ(innerId);
        // The result code must be checked by the caller; only send errors reach onError.
        return XmppConnectionManager.getInstance().sendIQWithRx(iq).map((stanza) -> getFollowResult(stanza));
    }

    public AKChannel generateAKChannelByProtoData(Akeychat.ChannelInfo paramChannelInfo) {
        if (paramChannelInfo == null) {
            Log.w(this.tag, "channel info is null");
            return null;
        }
        String name = paramChannelInfo.getInnerId();
        // The channel from the followed map or the temp map is updated in place, so every holder
        // of that object sees the new fields. Only fields present in the proto overwrite; absent
        // ones keep their old values.
        AKChannel localAKChannel = getChannelByName(name);
        if (localAKChannel == null) {
            localAKChannel = getTempChannelByName(name);
        }
        if (localAKChannel == null) {
            localAKChannel = new AKChannel(name);
        }
        if (paramChannelInfo.hasVersioncode()) {
            localAKChannel.versionCode = paramChannelInfo.getVersioncode();
        }
        if (paramChannelInfo.hasName()) {
            localAKChannel.nick = paramChannelInfo.getName();
        }
        if (paramChannelInfo.hasChannelId()) {
            localAKChannel.channelID = paramChannelInfo.getChannelId();
        }

        if (paramChannelInfo.hasTitleImgKey()) {
            localAKChannel.avatarKey = paramChannelInfo.getTitleImgKey();
        }
        if (paramChannelInfo.hasDescription()) {
            localAKChannel.description = paramChannelInfo.getDescription();
        }
        if (paramChannelInfo.hasOrganization()) {
            localAKChannel.org = paramChannelInfo.getOrganization();
        }
        if (paramChannelInfo.hasOrganizationDescription()) {
            localAKChannel.orgDes = paramChannelInfo.getOrganizationDescription();
        }
        if (paramChannelInfo.hasManager()) {
            localAKChannel.manager = paramChannelInfo.getManager();
        }
        if (paramChannelInfo.hasCreateTime()) {
            localAKChannel.createTime = paramChannelInfo.getCreateTime();
        }

        if (paramChannelInfo.hasUpdateTime()) {
            localAKChannel.updateTime = paramChannelInfo.getUpdateTime();
        }
        if (paramChannelInfo.hasIsDefault()) {
            localAKChannel.isDefault = paramChannelInfo.getIsDefault();
        }
        // Same fixed stick times as in cursorToChannel, applied to the object from the map so the
        // server data does not overwrite them. A value of -1 is left alone.
        if ("114c566ee8014cddbe76d6cf55a95644".equals(localAKChannel.name)) {
            if (localAKChannel.stickTime != -1L) {
                localAKChannel.stickTime = 6666666666666L;
            }
        } else if ("9931bc35e8c14db0aa498ed805fbd0a8".equals(localAKChannel.name) && localAKChannel.stickTime != -1L) {
            localAKChannel.stickTime = 3333333333333L;
        }
        return localAKChannel;
    }

    /**
     * Null until a top-article query has succeeded.
     */
    public ArticleQueryResult getCacheData() {
        Log.w(this.tag, "check hash code:" + hashCode());
        return this.cachedArticleResult;
    }

    public AKChannel getChannelAnyway(String name) {
        AKChannel akChannel = getChannelByName(name);
        if (akChannel == null) akChannel = getTempChannelByName(name);
        return akChannel;
    }

    public AKChannel getChannelByName(String name) {
        // Null both before init and for a null name; callers cannot tell which.
        if (channelMap == null) return null;
        if (name == null) {
            Log.w(tag, "you want get  a channel but give me null name");
            return null;
        }
        return (AKChannel) channelMap.get(name);
    }

    public Observable<ArrayList<AKChannel>> getChannelList() {
        return Observable.create((paramObservableEmitter) -> emitAllChannels(paramObservableEmitter));
    }

    public ConcurrentHashMap<String, AKChannel> getChannelMap() {
        return channelMap;
    }

    public Observable<ArrayList<AKChannel>> getSortedChannelListByNickname() {
        return getChannelList().map(paramArrayList -> sortByPinyin(paramArrayList));
    }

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
        AKChannel localAKChannel = generateAKChannelByProtoData(subscribePresence.getChannelInfo());
        if (localAKChannel == null) {
            Log.w(this.tag, "ak channel is null");
            return;
        }
        putChannelIntoMap(localAKChannel);
        ArrayList<String> list = new ArrayList<>();
        list.add("channel_info");
        // Server version after this follow. Example: local 41 and server 42 only records 42; local
        // 40 and server 42 starts a full resync from 42.
        long serverVersionCode = subscribePresence.getSubscriberChannelsVersioncode();
        SparseArray<Long> versionCodes = SyncManager.getSingleton().getSyncInfoVersionCode(list);
        if (versionCodes == null) {
            Log.w(this.tag, "get channel version code is null");
            return;
        }
        // Only one key was requested, so the first entry is the local channel_info version.
        long localVersionCode = versionCodes.get(versionCodes.keyAt(0)).longValue();
        Log.i(this.tag, "local ver code:" + localVersionCode + "," + serverVersionCode);
        // The channel is saved and mapped before the version check, so it is stored whether or not
        // a resync follows.
        saveChannelIntoDB(localAKChannel);
        // The version check mirrors handleUnFollowPresence: only a version exactly one above the
        // local one is recorded directly.
        if (localVersionCode + 1L != serverVersionCode) { // resync the whole list unless the server version directly follows the local one
            SyncManager.getSingleton().syncChannelListInfo(serverVersionCode);
        } else {
            SyncManager.getSingleton().updateSyncInfo("channel_info", serverVersionCode);
        }
        EventBusHelper.sendEvent(new ChannelEvent(localAKChannel.name,"asdfasf"));
    }

    /**
     * Always returns 0. The timer subscriptions are not kept, hence the suppressed lint check.
     */
    @SuppressLint({"CheckResult"})
    public int handleSyncChannelInfoResponse(Akeychat.ChannelsSyncResponse paramChannelsSyncResponse) {
        if (paramChannelsSyncResponse.getAddChannelsCount() > 0) {
            List localList = paramChannelsSyncResponse.getAddChannelsList();
            ArrayList localArrayList2 = new ArrayList();
            ArrayList localArrayList3 = new ArrayList();
            Iterator localIterator = localList.iterator();
            while (localIterator.hasNext()) {
                Akeychat.ChannelInfo localChannelInfo = (Akeychat.ChannelInfo) localIterator.next();
                AKChannel localAKChannel = generateAKChannelByProtoData(localChannelInfo);
                // A followed channel is not put into the map again: generateAKChannelByProtoData
                // already changed the object in the map in place. Here only the database row needs
                // updating.
                if (isFollowChannel(localChannelInfo.getInnerId())) {
                    localArrayList3.add(localAKChannel);
                    Log.w(ChannelManager.this.tag,"exist in local:" + localChannelInfo.getName() + "," + localChannelInfo.getInnerId());
                } else {
                    localArrayList2.add(localAKChannel);
                    putChannelIntoMap(localAKChannel);
                }
            }
            if (localArrayList2.size() > 0) {
                // The map is updated now but the database writes run later on the io scheduler.
                // The version code is recorded below before these writes finish. The Long emitted
                // by the timer is ignored.
                Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(localObject -> ChannelManager.this.batchSaveChannelDelayed(localArrayList2, localObject));
            }
            if (localArrayList3.size() > 0) {
                Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(localObject -> ChannelManager.this.updateChannelsDelayed(localArrayList3, localObject));
            }
        }
        if (paramChannelsSyncResponse.getDeleteChannelsCount() > 0) {
            List localDeleteList = paramChannelsSyncResponse.getDeleteChannelsList();
            for (Iterator localIterator = localDeleteList.iterator(); localIterator.hasNext(); ) {
                String str = (String) localIterator.next();
                ChannelManager.this.removeChannelFromMap(str);
            }
            // The map entries are removed at once and the rows are deleted later on the io
            // scheduler.
            Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(localObject -> ChannelManager.this.deleteChannelsDelayed(localDeleteList, localObject));
        }
        long l = paramChannelsSyncResponse.getVersioncode();
        // Recorded at once, before the deferred database writes above have run.
        SyncManager.getSingleton().updateSyncInfo("channel_info", l);
        return 0;
    }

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
        // With no recorded version this returns after the map removal only, so the database row,
        // chat history and session are kept.
        if (versionCodes == null) {
            Log.i(tag, "get channel version code is null");
            return;
        }
        long localVersionCode = versionCodes.get(versionCodes.keyAt(0)).longValue();
        Log.w(tag, "local channel ver code:" + localVersionCode + "," + serverVersionCode);
        ChannelManager.this.deleteAChannelFormDB(channelInnerId);
        ChannelManager.this.removeChannelFromMap(channelInnerId);
        if (localVersionCode + 1L != serverVersionCode) {
            SyncManager.getSingleton().syncChannelListInfo(serverVersionCode);
        } else {
            SyncManager.getSingleton().updateSyncInfo("channel_info", serverVersionCode);
        }

        // History and session are keyed by the channel JID, not by the inner id.
        String channelJid = AkeyChatUtils.getChannelJid(channelInnerId);
        MessageManager.getInstance().delChatHisByName(channelJid);
        SessionManager.getInstance().removeSession(channelJid);
        EventBusHelper.sendEvent(new ChannelEvent(channelInnerId,"vadfasf"));
    }

    public void init() {
        this.dbHelper = DataBaseHelper.getDataBaseHelper();
        // Replaces any existing map with a fresh one filled from the channels table; the temp map
        // is not touched.
        this.channelMap = new ConcurrentHashMap(32);
        List localList = ChannelManager.this.queryForList((paramAnonymousCursor, paramAnonymousInt) -> ChannelManager.this.readChannelFromCursorRow(paramAnonymousCursor, paramAnonymousInt), "SELECT * FROM channels", null);
        // On a null result the map stays empty but not null.
        if (localList == null) {
            Log.w(ChannelManager.this.tag,"load nothing channels from db");
            return;
        }
        for (Iterator localIterator = localList.iterator(); localIterator.hasNext(); ) {
            AKChannel localAKChannel = (AKChannel) localIterator.next();
            ChannelManager.this.putChannelIntoMap(localAKChannel);
        }
    }

    public void insert(List<ContentValues> paramList) {
        if (dbHelper != null) {
            dbHelper.insert("channels", paramList);
        } else {
            Log.w(tag, "db helper is null,insert failed");
        }
    }

    public boolean isFollowChannel(String name) {
        String[] arrayOfString;

        if (channelMap == null) {
            Log.w(tag, "empty map");
            return false;
        }
        if (name == null) {
            Log.w(tag, "empty channel name");
            return false;
        }
        // Drops everything from the first "@", so "abc@x" is looked up as "abc".
        if (name.contains("@")) {
            arrayOfString = name.split("@");
            if (arrayOfString.length > 0) {
                name = arrayOfString[0];
            }
        }
        return channelMap.containsKey(name);
    }

    public void loadArticlesFromServer() {
        Log.i(tag,"we load article news");
        // Empty channel id means top articles, from index 1, 20 items. The result is used only
        // through the cache set in parseArticleResponse.
        getSingleton().queryArticleList(null, 1L, 20L).subscribeOn(Schedulers.io()).subscribe(result -> { }, throwable -> Log.w(tag, "load article news failed:" + throwable.getMessage()));
    }

    public void putChannelIntoMap(AKChannel localAKChannel) {
        if (localAKChannel == null) {
            Log.w(tag,"info is null");
            return;
        }
        ChannelManager.this.ensureChannelMap();
        channelMap.put(localAKChannel.name, localAKChannel);
    }

    public void putChannelIntoTempMap(AKChannel localAKChannel) {
        if (localAKChannel == null) {
            Log.w(tag,"info is null");
            return;
        }
        ChannelManager.this.ensureTempChannelMap();
        tempChannelMap.put(localAKChannel.name, localAKChannel);
    }

    public Observable<ArticleQueryResult> queryArticleList(String channelInnerId, long index, long count) {
        BaseAkIQ iq;

        // Null or empty id queries top articles; any other value queries that channel's history.
        if (TextUtils.isEmpty(channelInnerId)) {
            iq = new TopArticleQueryIQ(index, count);
        } else {
            iq = new ChannelArticleHistoryIQ(channelInnerId, index, count);
        }
        return XmppConnectionManager.getInstance()
                .sendIQWithRx(iq)
                .map((stanza) -> parseArticleResponse(channelInnerId, stanza));
    }

    public Observable<ArrayList<AKChannel>> queryChannelFromServer(String text, Akeychat.ChannelQueryRequestType type) {
        ChannelQueryIQ localChannelQueryIQ = new ChannelQueryIQ(text, type);
        return XmppConnectionManager.getInstance()
                .sendIQWithRx(localChannelQueryIQ)
                .map((stanza) -> parseChannelListResponse(stanza));
    }

    public <T> List<T> queryForList(DataBaseHelper.RowMapper paramRowMapper, String paramString, String[] paramArrayOfString) {
        return getDbHelper().queryForList(paramRowMapper, paramString, paramArrayOfString);
    }

    public boolean removeChannelFromMap(String name) {
        if (name == null) {
            Log.w(tag,"remove failed for null name");
            return false;
        }
        if (channelMap == null) {
            Log.w(tag,"remove failed for null map");
            return false;
        }
        // True only when an entry was actually removed.
        return channelMap.remove(name) != null;
    }

    public void saveChannelIntoDB(AKChannel localAKChannel) {
        ContentValues localContentValues = ChannelManager.this.toContentValues(localAKChannel);
        ChannelManager.this.insert(localContentValues);
    }

    public Observable<ArrayList<AKChannel>> searchChannelFromServer(String name, Akeychat.ChannelQueryRequestType type) {
        // A followed channel looked up by inner id is served from the local map without a server
        // request.
        if ((isFollowChannel(name)) && (type == Akeychat.ChannelQueryRequestType.ChannelInnerIdType))
            return Observable.create(paramObservableEmitter -> emitChannelByName(name, paramObservableEmitter));
        return queryChannelFromServer(name, type);
    }

    public int stickChannel(String name, long stickTime) {
        AKChannel channel = ChannelManager.this.getChannelByName(name);
        if (channel == null) {
            Log.w(ChannelManager.this.tag,"the channel is not followed:" + name);
            return -1;
        }
        if (("114c566ee8014cddbe76d6cf55a95644".equals(name)) ||
                ("9931bc35e8c14db0aa498ed805fbd0a8".equals(name))) {
            // For the two fixed channels, 0 becomes -1 because the loader replaces any other
            // value, 0 included, with a fixed stick time. Unsticking must therefore store -1.
            if (stickTime == 0) {
                stickTime = -1L;
            }
        }
        // Memory is updated and the event sent before the database write, so they change even when
        // the update hits no row.
        channel.stickTime = stickTime;
        EventBusHelper.sendEvent(new StickChannelEvent("stick-channel-event"));
        int ret = updateStickTimeInDb(name, stickTime);
        Log.i(ChannelManager.this.tag, "check update channel stick time ret:" + ret + ",time:" + stickTime + ",name:" + name);
        // -1 when the channel is not followed, otherwise the row count from the update.
        return ret;
    }

    public Observable<Integer> stickChannelWithRx(String name, long paramLong) {
        // Runs on the subscriber's thread at subscription and emits the stickChannel result.
        return Observable.create(paramObservableEmitter -> emitStickResult(name, paramLong, paramObservableEmitter));
    }

    public Observable<Akeychat.OpBaseResult> unfollowChannel(String name) {
        UnfollowChannelIQ localUnfollowChannelIQ = new UnfollowChannelIQ(name);
        return XmppConnectionManager.getInstance()
                .sendIQWithRx(localUnfollowChannelIQ)
                .map((stanza) -> getUnfollowResult(stanza));
    }

    /**
     * Overwrites every column from toContentValues, but not stick_time.
     */
    public void update(AKChannel channel) {
        if (dbHelper != null) {
            ContentValues contentValues = toContentValues(channel);
            String[] arrayOfString = new String[1];
            arrayOfString[0] = channel.name;
            dbHelper.update("channels", contentValues, "inner_id=?", arrayOfString);
        } else {
            Log.w(ChannelManager.this.tag, "db helper is null,batch update failed");
        }
    }

    /**
     * -1 when the helper is not set, otherwise what the helper's insert returns.
     */
    public long insert(ContentValues paramContentValues) {
        if (this.dbHelper != null) {
            return this.dbHelper.insert("channels", paramContentValues);
        }
        Log.w(this.tag, "db helper is null,insert failed");
        return -1;
    }

    /**
     * totalCount is the server total; articles holds IMMessage.ArticleMsgInfo items for the
     * requested page.
     */
    public static class ArticleQueryResult {
        public long totalCount;
        public ArrayList articles;

        public ArticleQueryResult() {
        }
    }
}
