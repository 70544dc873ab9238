/*
 * Runs keyword searches over the signed-in user's friends, joined groups, channels, bots and
 * stored message history. It also runs server lookups for users, groups, channels and bots not yet
 * known locally, and turns each hit into a SearchResultModel whose content array holds the
 * matching fields under numeric keys. Local searches are RxJava Observables:
 * searchDataBySearchType picks the ones a search type needs, zips their single lists into one, and
 * organizeResults sorts that list into per-category lists. Finished lists go into the shared
 * searchedDataSet under a key built from the caller's timestamp and a category tag, and
 * getSearchedData and clearSearchedData read and drop entries by the same pair. putIfMatches
 * records a field when it contains the keyword ignoring case, and highlightMatches trims long
 * matches to start near the keyword.
 */
package im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.AddressBookInfo;
import ak.im.module.BotSearchResultModel;
import ak.im.module.CSearchResultModel;
import ak.im.module.ChannelSearchResultModel;
import ak.im.module.GSearchResultModel;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.MSearchResultModel;
import ak.im.module.PublicGroupInfo;
import ak.im.module.SearchResultModel;
import ak.im.module.StgBotSearchResultModel;
import ak.im.module.StgChannelSearchResultModel;
import ak.im.module.StgGSearchResultModel;
import ak.im.module.StgUSearchResultModel;
import ak.im.module.USearchResultModel;
import ak.im.module.User;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.SearchResultComparator;
import im.utils.StringUtils;

import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import app.display.DisplayNameHelper;

public class SearchManager {
    /**
     * Holds the single instance; getInstance fills it only through compareAndSet from null, and
     * nothing else writes it, so once set every caller gets the same object.
     */
    private static final AtomicReference instanceRef = new AtomicReference();
    /**
     * Result lists keyed by buildCacheKey(timestamp, tag); the field stays null until
     * getmSearchedDataSet first runs, so reach it through that method.
     */
    SparseArray<ArrayList<SearchResultModel>> searchedDataSet;
    private String TAG = "SearchManager";
    /**
     * Filled on first use by getDbHelper.
     */
    private DataBaseHelper dbHelper = null;

    private SearchManager() {
    }

    /**
     * Scans the bot map from BotManager and emits exactly one list, then completes; a null map
     * yields an empty list. Disabled bots are skipped. A bot is kept only when its nick, botID or
     * description contains the keyword ignoring case, and each matching field is stored under its
     * own key in the content array.
     */
    private void searchBotsLocal(final String keywords, ObservableEmitter<? super List<SearchResultModel>> e) {
        long startTime = System.currentTimeMillis();
        ConcurrentHashMap<String, AKBot> bots = BotManager.getSingleton().getBotMap();
        List<SearchResultModel> bots_need = new ArrayList<>();
        if (bots == null) {
            Log.i(TAG, "channels is null");
            e.onNext(bots_need);
            e.onComplete();
            return;
        }
        for (Map.Entry<String, AKBot> bot : bots.entrySet()) {
            AKBot searchBot = bot.getValue();
            if (!searchBot.isEnable()){
                continue;
            }
            String botJid = searchBot.name;
            String nick = searchBot.nick;
            String botID = searchBot.botID;
            String des = searchBot.description;
            SparseArray<String> msgSparseArray = new SparseArray<>();
            putIfMatches(msgSparseArray, nick, 5383, keywords);
            putIfMatches(msgSparseArray, botID, 5381, keywords);
            putIfMatches(msgSparseArray, des, 5382, keywords);
            // A bot with no matching field gives no result; unlike the server path, local bots
            // must match on at least one field.
            if (msgSparseArray.size() < 1) {
                continue;
            }
            BotSearchResultModel sr = new BotSearchResultModel(23, botJid, msgSparseArray, 1, nick);
            Log.i(TAG, "searched result-bot:" + botJid);
            bots_need.add(sr);
        }
        long endTime = System.currentTimeMillis();
        Log.w(TAG, "check search bot time diff:" + (endTime - startTime) + ",thread:" + Thread.currentThread().getName() + ",size:" + bots_need.size());
        e.onNext(bots_need);
        e.onComplete();
    }

    /**
     * Turns bots returned by the server search into result models, skipping bots the user already
     * follows. Unlike the local scan, a bot is kept even when none of its fields contains the
     * keyword, so its content array can be empty. The list is cached under the stg_bot_search tag
     * for the given timestamp and also returned.
     */
    private ArrayList<SearchResultModel> buildBotResults(String keywords, long localTimeStamp, ArrayList<AKBot> bots) {
        ArrayList<SearchResultModel> srs = new ArrayList<>();
        for (AKBot bot : bots) {
            boolean isFollowed = BotManager.getSingleton().isFollowBot(bot.name);
            if (isFollowed) {
                Log.w(TAG, "bot:" + bot.nick + " has been followed:" + bot.name);
                continue;
            }
            SparseArray<String> msgSparseArray = new SparseArray<>();
            String jid = bot.name;
            String nick = bot.nick;
            String strDes = bot.description;
            String botID = bot.botID;
            putIfMatches(msgSparseArray, nick, 5383, keywords);
            putIfMatches(msgSparseArray, botID, 5381, keywords);
            putIfMatches(msgSparseArray, strDes, 5382, keywords);
            SearchResultModel sr = new StgBotSearchResultModel(24, jid, msgSparseArray, 1, nick);
            // Type 24 is not among the cases in highlightMatches, so this call leaves the stored
            // fields as they are, untrimmed.
            highlightMatches(sr, keywords);
            srs.add(sr);
            Log.i(TAG, "search public group:" + sr.toString());
        }
        cacheSearchResults(buildCacheKey(localTimeStamp, "stg_bot_search"), srs);
        return srs;
    }

    /**
     * Scans the channel map from ChannelManager and emits exactly one list, then completes; a null
     * map gives an empty list. Unlike bots, no enabled check is made. A channel qualifies when its
     * nick, channelID, org or orgDes contains the keyword ignoring case, each stored under its own
     * key.
     */
    private void searchChannelsLocal(final String keywords, ObservableEmitter<? super List<SearchResultModel>> e) {
        long startTime = System.currentTimeMillis();
        ConcurrentHashMap<String, AKChannel> channels = ChannelManager.getSingleton().getChannelMap();
        List<SearchResultModel> channels_need = new ArrayList<>();
        if (channels == null) {
            Log.i(TAG, "channels is null");
            e.onNext(channels_need);
            e.onComplete();
            return;
        }
        for (Map.Entry<String, AKChannel> channel : channels.entrySet()) {
            AKChannel searchChannel = channel.getValue();
            String channelJid = searchChannel.name;
            String channelName = searchChannel.nick;
            String org = searchChannel.org;
            String channelID = searchChannel.channelID;
            String orgdes = searchChannel.orgDes;
            SparseArray<String> msgSparseArray = new SparseArray<>();
            putIfMatches(msgSparseArray, channelName, 5380, keywords);
            putIfMatches(msgSparseArray, channelID, 5377, keywords);
            putIfMatches(msgSparseArray, org, 5378, keywords);
            putIfMatches(msgSparseArray, orgdes, 5379, keywords);
            if (msgSparseArray.size() < 1) {
                continue;
            }
            ChannelSearchResultModel sr = new ChannelSearchResultModel(19, channelJid, msgSparseArray, 1, channelName);
            channels_need.add(sr);
        }
        long endTime = System.currentTimeMillis();
        Log.w(TAG, "check search channel time diff:" + (endTime - startTime) + ",thread:" + Thread.currentThread().getName() + ",size:" + channels_need.size());
        e.onNext(channels_need);
        e.onComplete();
    }

    /**
     * Builds result models for channels found by the server, leaving out channels the user already
     * follows. A channel is kept even with no matching field. Type 20 is handled by
     * highlightMatches, so long matches are trimmed. The list is cached under stg_channel_search
     * for the timestamp and returned.
     */
    private ArrayList<SearchResultModel> buildChannelResults(String keywords, long cacheTimeStamp, ArrayList<AKChannel> channels) {
        ArrayList<SearchResultModel> srs = new ArrayList<>();
        for (AKChannel channel : channels) {
            boolean isFollowed = ChannelManager.getSingleton().isFollowChannel(channel.name);
            if (isFollowed) {
                Log.w(TAG, "channel:" + channel.nick + " has been followed:" + channel.name);
                continue;
            }
            SparseArray<String> msgSparseArray = new SparseArray<>();
            String channelJid = channel.name;
            String channelName = channel.nick;
            String org = channel.org;
            String orgdes = channel.orgDes;
            String channelID = channel.channelID;
            putIfMatches(msgSparseArray, channelName, 5380, keywords);
            putIfMatches(msgSparseArray, channelID, 5377, keywords);
            putIfMatches(msgSparseArray, org, 5378, keywords);
            putIfMatches(msgSparseArray, orgdes, 5379, keywords);
            SearchResultModel sr = new StgChannelSearchResultModel(20, channelJid, msgSparseArray, 1, channelName);
            highlightMatches(sr, keywords);
            srs.add(sr);
            Log.i(TAG, "search public group:" + sr.toString());
        }
        cacheSearchResults(buildCacheKey(cacheTimeStamp, "stg_channel_search"), srs);
        return srs;
    }

    /**
     * Runs the message query synchronously on the thread that subscribes, since the observable
     * built around it sets no scheduler; SearchRowMapper turns each row into a model or null. It
     * emits the whole list once and completes. args must hold one value per '?' in sql, in the
     * order they appear.
     */
    private void queryMessages(final String key, final StringBuilder sql, final String[] args, ObservableEmitter<? super List<SearchResultModel>> e) {
        // get message list by key word
        long startTime = System.currentTimeMillis();
        List<SearchResultModel> msrs = getDbHelper().queryForList(new SearchRowMapper(this, key), sql.toString(), args);
        long endTime = System.currentTimeMillis();
        Log.w(TAG, "search time-query database consume time:" + (endTime - startTime));
        e.onNext(msrs);
        e.onComplete();
    }

    /**
     * Scans the friend map from UserManager and emits one list, then completes. A friend is
     * checked against akeyId, phone (under the conditions below), display name, region and remark,
     * each matched ignoring case and stored under its own key.
     */
    private void searchFriendsLocal(final String keywords, ObservableEmitter<? super List<SearchResultModel>> e) {
        long startTime = System.currentTimeMillis();
        ConcurrentHashMap<String, User> friends = UserManager.getInstance().getmFriendsMap();
        Iterator<Map.Entry<String, User>> iterator = friends.entrySet().iterator();
        List<SearchResultModel> users = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, User> entry = iterator.next();
            // search friend by key word
            User searchFriend = entry.getValue();
            // don't search feed back master
            if (searchFriend.isFeedBackMaster()) {
                continue;
            }

            String jid = searchFriend.getName();
            String remarkName = searchFriend.getRemark();
            String region = searchFriend.getRegion();
            String nickname = searchFriend.getRemarkNickName();


            boolean show = searchFriend.isShowPhoneNumber();
            String aKeyId = searchFriend.getAkeyId();
            String phone = searchFriend.getPhone();
            SparseArray<String> msgSparseArray = new SparseArray<>();
            // Matching akeyId is unconditional; the phone check below depends on both keyword
            // length and the visibility settings.
            putIfMatches(msgSparseArray, aKeyId, 4098, keywords);
            // search the field of phone number, only if the length of key is >=4
            if (keywords.length() >= 4) {
                // the user's own setting counts only when users may decide, otherwise the system setting applies
                boolean showPhoneNumberToFriendByUser = AppConfigManager.getInstance().isAllowShowNumberToFriendByUser();
                if (!showPhoneNumberToFriendByUser) {
                    show = AppConfigManager.getInstance().isShowNumberToFriendBySystem();
                }
                // show starts from the friend's own flag and is replaced by the system flag only
                // when the user choice is not allowed. Example: keyword "5551", user choice
                // disallowed and the system flag on checks the phone even if the friend's own flag
                // is off.
                if (show) {
                    putIfMatches(msgSparseArray, phone, 4097, keywords);
                }

            }
            // displayNickname becomes the result's label; both branches match the same
            // display-name value, so the label and the stored field always agree.
            String displayNickname = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(searchFriend);
            if (StringUtils.isEmptyString(nickname) || !nickname.toLowerCase().contains(keywords.toLowerCase())) {
                putIfMatches(msgSparseArray, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(searchFriend), 4099, keywords);
            } else {
                displayNickname = DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(searchFriend);
                putIfMatches(msgSparseArray, displayNickname, 4099, keywords);
            }
            putIfMatches(msgSparseArray, region, 4101, keywords);
            putIfMatches(msgSparseArray, remarkName, 4100, keywords);
            // A friend is listed only if at least one field matched; being the feedback account or
            // having a label alone does not count.
            if (msgSparseArray.size() < 1) {
                continue;
            }

            // The User object itself is passed along, so the result carries the friend it came
            // from.
            USearchResultModel sr = new USearchResultModel(1, jid, msgSparseArray, 1, displayNickname, searchFriend);
            users.add(sr);
        }
        long endTime = System.currentTimeMillis();
        Log.w(TAG, "check search friend time diff:" + (endTime - startTime) + ",thread:" + Thread.currentThread().getName() + ",size:" + users.size());
        e.onNext(users);
        e.onComplete();
    }

    /**
     * Scans the joined groups from GroupManager and emits one list. A group can yield several
     * entries: one per member whose nickname matches, each holding only that member under the
     * member key, then one for the group itself when its akeyId or news matched or its nickname
     * contains the keyword. organizeResults later folds the entries that share a group name into
     * one.
     */
    private void searchGroupsLocal(final String keywords, ObservableEmitter<? super List<SearchResultModel>> e) {
        long startTime = System.currentTimeMillis();
        Map<String, Group> groups = GroupManager.getInstance().getGroups();
        Iterator<Map.Entry<String, Group>> iterator = groups.entrySet().iterator();
        List<SearchResultModel> need_groups = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, Group> entry = iterator.next();
            Group searchGroup = entry.getValue();
            SparseArray<String> msgSparseArray = new SparseArray<>();
            String jid = searchGroup.getSimpleName();
            String groupName = searchGroup.getNickName();
            String news = searchGroup.getNews();
            String aKeyId = searchGroup.getAkeyId();
            putIfMatches(msgSparseArray, aKeyId, 4353, keywords);
            putIfMatches(msgSparseArray, news, 4355, keywords);
            boolean isLimit = GroupManager.getInstance().isLimitedByMemberHideProperty(jid);
            // groups limited by the member hide property are skipped entirely
            if (isLimit) {
                Log.w(TAG, "member hide limit it:" + jid);
                continue;
            } else {
                // Each member nickname is wrapped in a one-element JSON array such as ["nick"]
                // before matching, so organizeResults can later concatenate member lists by
                // parsing them. The brackets and quotes are part of the text putIfMatches
                // searches.
                ConcurrentHashMap<String, GroupUser> members = searchGroup.getMemberMap();
                for (Map.Entry<String, GroupUser> member : members.entrySet()) {
                    String name = member.getValue().getUser().getNickName();
                    SparseArray<String> mbNickNameSparseArray = new SparseArray<>();
                    JSONArray array = new JSONArray(1);
                    array.add(name);
                    putIfMatches(mbNickNameSparseArray, array.toJSONString(), 4354, keywords);
                    if (mbNickNameSparseArray.size() < 1) {
                        continue;
                    } else {
                        GSearchResultModel sm = new GSearchResultModel(3, jid, mbNickNameSparseArray, 1, groupName);
                        need_groups.add(sm);
                    }
                }

            }
            // A group with no field match still qualifies when its nickname contains the keyword,
            // ignoring case; its entry then has an empty content array. Example: keyword "dev" and
            // nickname "Dev Team" with no akeyId or news match gives an entry with no fields.
            if (msgSparseArray.size() < 1 && groupName.toLowerCase().contains(keywords.toLowerCase()) == false) {
                continue;
            } else {
                GSearchResultModel sr = new GSearchResultModel(3, jid, msgSparseArray, 1, groupName);
                need_groups.add(sr);
            }
        }
        long endTime = System.currentTimeMillis();
        Log.w(TAG, "check search group time diff:" + (endTime - startTime) + ",thread:" + Thread.currentThread().getName() + ",size:" + need_groups.size());
        e.onNext(need_groups);
        e.onComplete();
    }

    /**
     * Wraps the blocking server group search so the emitter receives one list and then onComplete.
     * An exception is printed and, like a null result, turns into an empty list, so subscribers do
     * not see onError for a failed search.
     */
    private void emitPublicGroupResults(String key, long localTimeStamp, ObservableEmitter<? super ArrayList<SearchResultModel>> e) {
        long startTime = System.currentTimeMillis();
        ArrayList<SearchResultModel> result = null;
        // get group list by key from server
        try {
            result = searchPublicGroupFromServer(key, localTimeStamp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        Log.i(TAG, "search time-public group,consume time:" + (endTime - startTime));
        if (result == null) {
            e.onNext(new ArrayList<SearchResultModel>());
        } else {
            e.onNext(result);
        }
        e.onComplete();
    }

    /**
     * No scheduler is set here, so the server call runs on whichever thread subscribes.
     */
    public Observable<ArrayList<SearchResultModel>> searchPublicGroupFromServerWithRx(final String key, final long localTimeStamp) {
        return Observable.create(
                e -> emitPublicGroupResults(key, localTimeStamp, e));
    }

    /**
     * Asks GroupManager for page 1 with page size Integer.MAX_VALUE and keeps only groups not
     * already known by simple name. Each kept group is registered as a temp group before its
     * result model is built. A null answer, a null list, a zero total, or every group already
     * known all give null rather than an empty list.
     */
    public ArrayList<SearchResultModel> searchPublicGroupFromServer(String keyword, long locaTimeStamp) {
        PublicGroupInfo gis = GroupManager.getInstance().queryPublicGroup(keyword, 1, Integer.MAX_VALUE, false);
        if (gis == null) {
            return null;
        }
        long mTotalCount = gis.mTotalCount;
        List<Group> mGroups = gis.mGroups;
        if (mGroups == null || mTotalCount == 0) {
            Log.w(TAG, "temp groups is null or size is zero");
            return null;
        }
        ArrayList<Group> temp_groups = null;
        for (Group temp : mGroups) {
            if (temp == null) {
                continue;
            }
            // Groups already present locally are left out, so only groups not found locally are
            // listed.
            if (GroupManager.getInstance().getGroupBySimpleName(temp.getSimpleName()) != null) {
                continue;
            }
            if (temp_groups == null) {
                temp_groups = new ArrayList<>();
            }
            //rem temp group after check
            GroupManager.getInstance().addOneIntoTempGroup(temp);
            temp_groups.add(temp);
        }
        if (temp_groups == null) {
            return null;
        }
        // Type 14 is one of the cases highlightMatches handles, so long akeyId or news matches are
        // trimmed; a group is kept even when neither field matched. The list is cached under
        // stg_group_search and returned.
        ArrayList<SearchResultModel> groups = new ArrayList<>(2);
        for (Group group : temp_groups) {
            SparseArray<String> msgSparseArray = new SparseArray<>();
            String jid = group.getSimpleName();
            String groupName = group.getNickName();
            String news = group.getNews();
            String aKeyId = group.getAkeyId();
            putIfMatches(msgSparseArray, aKeyId, 4353, keyword);
            putIfMatches(msgSparseArray, news, 4355, keyword);
            SearchResultModel sr = new StgGSearchResultModel(14, jid, msgSparseArray, 1, groupName);
            highlightMatches(sr, keyword);
            groups.add(sr);
            Log.i(TAG, "search public group:" + sr.toString());
        }
        cacheSearchResults(buildCacheKey(locaTimeStamp, "stg_group_search"), groups);
        return groups;
    }

    /**
     * Wraps searchPublicUserFromServer so the emitter always gets one list before onComplete; an
     * exception is printed and, like null, becomes an empty list.
     */
    private void emitPublicUserResults(String[] keywords, long localTimeStamp, ObservableEmitter<? super ArrayList<SearchResultModel>> e) {
        long startTime = System.currentTimeMillis();
        ArrayList<SearchResultModel> result = null;
        // get user list by key from server
        try {
            result = searchPublicUserFromServer(keywords, localTimeStamp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (result == null) {
            e.onNext(new ArrayList<SearchResultModel>());
        } else {
            e.onNext(result);
        }
        long endTime = System.currentTimeMillis();
        Log.i(TAG, "search time-public user,consume time:" + (endTime - startTime));
        e.onComplete();
    }

    /**
     * Same wrapping as emitPublicUserResults, but around searchUserFromOtherServerTemp with the
     * keyword and box passed separately.
     */
    private void emitOtherServerUserResults(String keywords, long localTimeStamp, String boxId, ObservableEmitter<? super ArrayList<SearchResultModel>> e) {
        long startTime = System.currentTimeMillis();
        ArrayList<SearchResultModel> result = null;
        // get user list by key from server
        try {
            result = searchUserFromOtherServerTemp(keywords, localTimeStamp, boxId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (result == null) {
            e.onNext(new ArrayList<SearchResultModel>());
        } else {
            e.onNext(result);
        }
        long endTime = System.currentTimeMillis();
        Log.i(TAG, "search time-public user,consume time:" + (endTime - startTime));
        e.onComplete();
    }

    /**
     * Runs the public user search twice, once per keyword array, and emits one merged list. It
     * caches the merged list under stg_user_search after both calls have cached their own lists
     * under the same key, so the merged list is what remains stored. An exception from either
     * server call is logged and an empty list is emitted.
     */
    private void emitMergedPublicUserResults(String[] keywords, long timestamp, String[] keywords2, ObservableEmitter<? super ArrayList<SearchResultModel>> e) {
        long startTime = System.currentTimeMillis();
        ArrayList<SearchResultModel> result = new ArrayList<>();
        try {
            ArrayList<SearchResultModel> rss = searchPublicUserFromServer(keywords, timestamp);
            ArrayList<SearchResultModel> rss2 = searchPublicUserFromServer(keywords2, timestamp);
            // Names from the first search fill this set, so a user found by both searches appears
            // once, at the first search's position. Example: first names [a, b] and second [b, c]
            // give [a, b, c].
            HashSet<String> singleton = new HashSet<>();
            if (rss != null) {
                for (SearchResultModel rs : rss) {
                    singleton.add(rs.getName());
                    result.add(rs);
                }
            }
            if (rss2 != null) {
                for (SearchResultModel rs : rss2) {
                    if (!singleton.contains(rs.getName()))
                        result.add(rs);
                }
            }
            cacheSearchResults(buildCacheKey(timestamp, "stg_user_search"), result);
        } catch (Exception any) {
            AkeyChatUtils.logException(any);
        }
        e.onNext(result);
        long endTime = System.currentTimeMillis();
        Log.i(TAG, "search time-public user,consume time:" + (endTime - startTime));
        e.onComplete();
    }

    public Observable<ArrayList<SearchResultModel>> searchUserFromOtherServerWithRx(final String key, final long localTimeStamp, String boxId) {
        return Observable.create(e -> emitOtherServerUserResults(key, localTimeStamp, boxId, e));
    }

    /**
     * Expects keywords of the form key#boxId: the part before '#' is the search text and the part
     * after is passed as boxId; without a '#' the [1] index throws. Existing contacts and the
     * current user are excluded, the rest are registered as strangers and temp users, and null is
     * returned when nothing remains.
     */
    public ArrayList<SearchResultModel> searchUserFromOtherServer(String keywords, long localTimestamp) {
        UserManager userManager = UserManager.getInstance();
        String boxId = keywords.split("#")[1];
        int startpagenum = 1;
        List<User> listt = new ArrayList<>();
        AddressBookInfo ui = userManager.queryPublicUser(keywords.split("#")[0], startpagenum, Integer.MAX_VALUE, false, boxId);
        long mTotalCount = 0;
        if (ui != null) {
            mTotalCount = ui.mTotalCount;
            List<User> us = ui.mUsers;
            if (us != null) {
                listt.addAll(us);
            }
        }
        // A null answer, a null or empty user list, or a zero total all end the search with null.
        if (listt.size() == 0 || mTotalCount == 0) {
            Log.w(TAG, "temp users is null or size is zero");
            return null;
        }
        ArrayList<User> temp_users = null;
        for (User temp : listt) {
            if (temp == null) {
                continue;
            }
            if (userManager.contactersContainsKey(temp.getJID())) {
                continue;
            }
            if (userManager.getUserMe().getJID().equals(temp.getJID())) {
                continue;
            }
            if (temp_users == null) {
                temp_users = new ArrayList<>();
            }
            //rem temp users after check
            userManager.addOneStrangerIntoRam(temp);
            temp_users.add(temp);
        }
        if (temp_users == null) {
            return null;
        }
        ArrayList<SearchResultModel> users = new ArrayList<>(2);
        for (User user : temp_users) {
            Log.i("searchlog", "userName is " + user.getName());
            userManager.addOneTempUser(user);
            SparseArray<String> msgSparseArray = new SparseArray<>();
            String jid = user.getName();
            String nickname = user.getDisplayNickName();
            String aKeyId = user.getAkeyId();
            String areaCode = user.getRegion();
            String remark = user.getRemarkNickName();
            putIfMatches(msgSparseArray, aKeyId, 4098, keywords.split("#")[0]);
            putIfMatches(msgSparseArray, areaCode, 4101, keywords.split("#")[0]);
            putIfMatches(msgSparseArray, remark, 4100, keywords.split("#")[0]);
            SearchResultModel sr = new StgUSearchResultModel(13, jid, msgSparseArray, 1, nickname);
            highlightMatches(sr, keywords.split("#")[0]);
            users.add(sr);
            Log.i(TAG, "search public user:" + sr.toString());
        }
        // Shares the stg_user_search tag with the other user searches, so for one timestamp the
        // latest write replaces the earlier list.
        cacheSearchResults(buildCacheKey(localTimestamp, "stg_user_search"), users);
        return users;
    }

    /**
     * Filters like searchUserFromOtherServer, but takes the box separately and gets users from
     * queryOtherBoxUser, so keywords are used as given with no '#' splitting. The current user is
     * recognised by comparing the configured username with each user's name rather than its JID.
     * Null is returned when no user remains.
     */
    public ArrayList<SearchResultModel> searchUserFromOtherServerTemp(String keywords, long localTimestamp, String boxId) {
        Log.i(TAG, "searchUserFromOtherServerTemp keywords is " + keywords + ",boxid is " + boxId);
        UserManager userManager = UserManager.getInstance();
        List<User> listt = userManager.queryOtherBoxUser(keywords, boxId, null);
        if (listt == null || listt.size() == 0) {
            Log.w(TAG, "temp users is null or size is zero");
            return null;
        }
        ArrayList<User> temp_users = null;
        for (User temp : listt) {
            if (temp == null) {
                continue;
            }
            if (UserManager.getInstance().contactersContainsKey(temp.getJID())) {
                continue;
            }
            if (AppConfigManager.getInstance().getUsername().equals(temp.getName())) {
                continue;
            }
            if (temp_users == null) {
                temp_users = new ArrayList<>();
            }
            //rem temp users after check
            UserManager.getInstance().addOneStrangerIntoRam(temp);
            temp_users.add(temp);
        }
        if (temp_users == null) {
            return null;
        }
        ArrayList<SearchResultModel> users = new ArrayList<>(2);
        for (User user : temp_users) {
            UserManager.getInstance().addOneTempUser(user);
            SparseArray<String> msgSparseArray = new SparseArray<>();
            String jid = user.getName();
            String nickname = user.getDisplayNickName();
            String aKeyId = user.getAkeyId();
            String areaCode = user.getRegion();
            String remark = user.getRemarkNickName();
            putIfMatches(msgSparseArray, aKeyId, 4098, keywords);
            putIfMatches(msgSparseArray, areaCode, 4101, keywords);
            putIfMatches(msgSparseArray, remark, 4100, keywords);
            SearchResultModel sr = new StgUSearchResultModel(13, jid, msgSparseArray, 1, nickname);
            highlightMatches(sr, keywords);
            users.add(sr);
            Log.i(TAG, "search public user:" + sr.toString());
        }
        cacheSearchResults(buildCacheKey(localTimestamp, "stg_user_search"), users);
        return users;
    }

    /**
     * One keyword queries by text alone; two or more pass the first two to
     * queryPublicUserWithPhone. Both ask for page 1 with page size Integer.MAX_VALUE. Existing
     * contacts and the current user are left out, and the rest are registered as strangers and
     * temp users. Returns null when the answer is empty or every user was filtered out.
     */
    public ArrayList<SearchResultModel> searchPublicUserFromServer(String[] keywords, long localTimestamp) {
        UserManager userManager = UserManager.getInstance();
        AddressBookInfo ui = null;
        if (keywords.length == 1) {
            ui = userManager.queryPublicUser(keywords[0], 1, Integer.MAX_VALUE, false, null);
        } else {
            ui = userManager.queryPublicUserWithPhone(keywords[0], keywords[1], 1, Integer.MAX_VALUE);
        }
        if (ui == null) {
            return null;
        }
        long mTotalCount = ui.mTotalCount;
        List<User> listt = ui.mUsers;
        if (listt == null || mTotalCount == 0) {
            Log.w(TAG, "temp users is null or size is zero");
            return null;
        }
        ArrayList<User> temp_users = null;
        for (User temp : listt) {
            if (temp == null) {
                continue;
            }
            if (UserManager.getInstance().contactersContainsKey(temp.getJID())) {
                continue;
            }
            if (AppConfigManager.getInstance().getUsername().equals(temp.getName())) {
                continue;
            }
            if (temp_users == null) {
                temp_users = new ArrayList<>();
            }
            //rem temp users after check
            UserManager.getInstance().addOneStrangerIntoRam(temp);
            temp_users.add(temp);
        }
        // Only the first keyword is used to find and trim matching fields, even when a second one
        // was part of the query.
        String searchkey = keywords[0];
        if (temp_users == null) {
            return null;
        }
        ArrayList<SearchResultModel> users = new ArrayList<>(2);
        for (User user : temp_users) {
            userManager.addOneTempUser(user);
            SparseArray<String> msgSparseArray = new SparseArray<>();
            String jid = user.getName();
            String nickname = user.getDisplayNickName();
            String aKeyId = user.getAkeyId();
            String areaCode = user.getRegion();
            String remark = user.getRemarkNickName();
            putIfMatches(msgSparseArray, aKeyId, 4098, searchkey);
            putIfMatches(msgSparseArray, areaCode, 4101, searchkey);
            putIfMatches(msgSparseArray, remark, 4100, searchkey);
            SearchResultModel sr = new StgUSearchResultModel(13, jid, msgSparseArray, 1, nickname);
            highlightMatches(sr, searchkey);
            users.add(sr);
            Log.i(TAG, "search public user:" + sr.toString());
        }
        cacheSearchResults(buildCacheKey(localTimestamp, "stg_user_search"), users);
        return users;
    }

    /**
     * Lock-free lazy creation: a thread that finds no instance builds one and tries to install it
     * with compareAndSet.
     */
    public static SearchManager getInstance() {
        for (; ; ) {
            SearchManager current = (SearchManager) instanceRef.get();
            if (current != null) {
                return current;
            }
            current = new SearchManager();
            if (instanceRef.compareAndSet(null, current)) {
                return current;
            }
            // Reached only when another thread installed its instance first; the next pass of the
            // loop returns that instance.
            Log.w(SearchManager.class.getSimpleName(), "get instance failed get again");
        }
    }

    public Observable<ArrayList<SearchResultModel>> searchPublicUserFromServerWithRx(final String[] keywords, final long localTimestamp) {
        return Observable.create(e -> emitPublicUserResults(keywords, localTimestamp, e));
    }

    /**
     * keywords1 and keywords2 each go through searchPublicUserFromServer; their results are merged
     * by name with keywords1's users first.
     */
    public Observable<ArrayList<SearchResultModel>> searchPublicUserFromServerWithRxAll(final String[] keywords1, final String[] keywords2, final long timestamp) {
        return Observable.create(e -> emitMergedPublicUserResults(keywords1, timestamp, keywords2, e));
    }

    /**
     * Replaces any list already stored under the key.
     */
    private void cacheSearchResults(int key, ArrayList<SearchResultModel> result) {
        getmSearchedDataSet().put(key, result);
    }

    /**
     * Trims each matched field of models whose type is listed below so the text starts near the
     * keyword. Other types, such as 23 and 24 used for bots, leave sparseArray null and the model
     * unchanged. The content array is edited in place, so every holder of the same model sees the
     * trimmed text; put on an existing key keeps the size and key order fixed while the loop runs.
     */
    private void highlightMatches(SearchResultModel sr, String key) {
        SparseArray<String> sparseArray = null;
        switch (sr.getType()) {
            case 1:
                sparseArray = ((USearchResultModel) sr).getmContentArray();
                break;
            case 3:
                sparseArray = ((GSearchResultModel) sr).getmContentArray();
                break;
            case 5:
                sparseArray = ((MSearchResultModel) sr).getmContentArray();
                break;
            case 10:
                sparseArray = ((CSearchResultModel) sr).getmContentArray();
                break;
            case 14:
                sparseArray = ((StgGSearchResultModel) sr).getmContentArray();
                break;
            case 13:
                sparseArray = ((StgUSearchResultModel) sr).getmContentArray();
                break;
            case 19:
                sparseArray = ((ChannelSearchResultModel) sr).getmContentArray();
                break;
            case 20:
                sparseArray = ((StgChannelSearchResultModel) sr).getmContentArray();
                break;
        }
        if (sparseArray != null) {
            int size = sparseArray.size();
            for (int i = 0; i < size; ++i) {
                int type = sparseArray.keyAt(i);
                String content = sparseArray.get(type);
                if (4354 == type) {
                    // group member matches hold a JSON array and are not trimmed
                    continue;
                }
                // A lone field of 20 characters or fewer stays whole; once there are two or more
                // fields, every field is trimmed regardless of length.
                if (size <= 1 && content.length() <= 20) {
                    continue;
                }
                // The content and the key are both lowercased. When the key is not
                // found, ind becomes negative, start is 0, and the text is kept whole without
                // "...".
                int ind = content.toLowerCase().indexOf(key.toLowerCase());
                // Keeps five characters before the match. Example: content "hello world keyword
                // here" with key "keyword" gives indexOf 12, ind 7, and "..." + "orld keyword
                // here". When the match starts at index 5 or less, ind is 0 or below and the text
                // stays whole with no "...".
                ind = ind - 5;
                int start = Math.max(ind, 0);
                boolean b = ind > 0;
                content = content.substring(start);
                if (b) {
                    content = "..." + content;
                }
                sparseArray.put(type, content);
            }
        }
    }

    /**
     * Looks up the helper once and reuses it for every later query.
     */
    private DataBaseHelper getDbHelper() {
        if (dbHelper == null) {
            Log.w(TAG, "dbhelper is null get it");
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    /**
     * The tag is appended to the timestamp's decimal form before hashing; example: timestamp 1000
     * and tag "user_search" hash the string "1000user_search". Callers read a category back by
     * passing the same timestamp and tag.
     */
    private int buildCacheKey(long localTimestamp, String keywords) {
        return (localTimestamp + keywords).hashCode();
    }

    /**
     * Trims and sorts the combined local results into categories: users, groups, local channels,
     * local bots, messages split by chat type, and call logs. Each non-empty category is sorted
     * with its own comparator and cached under its tag for localTimestamp. Nothing is returned;
     * the input list is left in place apart from the trimming done on its models.
     */
    private void organizeResults(List<SearchResultModel> rss, String key, long localTimestamp) {
        if (rss == null) {
            return;
        }
        long startTime = System.currentTimeMillis();
        ArrayList<SearchResultModel> users = new ArrayList<>();
        ArrayList<SearchResultModel> groups = new ArrayList<>();
        ArrayList<SearchResultModel> local_channels = new ArrayList<>();
        ArrayList<SearchResultModel> local_bots = new ArrayList<>();
        SparseArray<SearchResultModel> group_sparse = new SparseArray<>();
        ArrayList<SearchResultModel> single_local_messages = new ArrayList<>();
        ArrayList<SearchResultModel> channel_local_messages = new ArrayList<>();
        ArrayList<SearchResultModel> bot_local_messages = new ArrayList<>();
        ArrayList<SearchResultModel> group_local_messages = new ArrayList<>();
        ArrayList<SearchResultModel> call_log_messages = new ArrayList<>();
        for (SearchResultModel sr : rss) {
            if (sr == null) {
                continue;
            }
            // Trimming happens here for every local result before grouping, on the same model
            // objects the caller gets back in the flat list.
            highlightMatches(sr, key);
            int type = sr.getType();
            if (1 == type) {
                users.add(sr);
            } else if (3 == type) {
                //filter duplicated group
                int code = sr.getName().hashCode();
                // Entries are keyed by hashCode of the group name; the first entry for a name is
                // kept and later ones only add their member list to it.
                GSearchResultModel group = (GSearchResultModel) group_sparse.get(code);
                if (group == null) {
                    group_sparse.put(code, sr);
                } else {
                    // Example: member entries for "a" and "b" followed by the group's own entry
                    // give one result whose member field is ["a","b"]. The group's own entry has
                    // no member field, so it adds nothing, and only the member field is merged
                    // from later entries.
                    SparseArray<String> sa = group.getmContentArray();
                    String mbs = sa.get(4354);
                    // When the kept entry has no member list yet, a new array is started from the
                    // later entry's list.
                    if (mbs == null) {
                        JSONArray array = new JSONArray();
                        GSearchResultModel clone = (GSearchResultModel) sr;
                        mbs = clone.getmContentArray().get(4354);
                        if (mbs != null) {
                            array.addAll(JSON.parseArray(mbs));
                            sa.put(4354, array.toJSONString());
                        }
                    } else {
                        JSONArray array = JSON.parseArray(mbs);
                        GSearchResultModel clone = (GSearchResultModel) sr;
                        mbs = clone.getmContentArray().get(4354);
                        if (mbs != null) {
                            array.addAll(JSON.parseArray(mbs));
                            sa.put(4354, array.toString());
                        }
                    }
                }
            } else if (19 == type) {
                // Local channels and their messages are kept only when AppConfigManager reports
                // channel support; bots and bot messages follow the same rule with isSupportBot.
                if (AppConfigManager.isSupportChannel()) {
                    local_channels.add(sr);
                } else {
                    Log.w(TAG, "not support channel");
                }
            } else if (23 == type) {
                if (AppConfigManager.isSupportBot()) {
                    local_bots.add(sr);
                } else {
                    Log.w(TAG, "not support bot");
                }
            } else if (5 == type) {
                // Messages are split by chat type; a chat type other than the four listed is
                // dropped.
                MSearchResultModel mSearchResultModel = (MSearchResultModel) sr;
                if ("single".equals(mSearchResultModel.getmChatType())) {
                    single_local_messages.add(sr);
                } else if ("channel".equals(mSearchResultModel.getmChatType())) {
                    if (AppConfigManager.isSupportChannel()) {
                        channel_local_messages.add(sr);
                    } else {
                        Log.w(TAG, "not support channel");
                    }
                } else if ("bot".equals(mSearchResultModel.getmChatType())) {
                    if (AppConfigManager.isSupportBot()) {
                        bot_local_messages.add(sr);
                    } else {
                        Log.w(TAG, "is not support bot");
                    }
                } else if ("group".equals(mSearchResultModel.getmChatType())) {
                    group_local_messages.add(sr);
                }
            } else if (10 == type) {
                call_log_messages.add(sr);
            }
        }
        long orderedTime = System.currentTimeMillis();
        Log.w(TAG, "search time-order data consume time:" + (orderedTime - startTime));
        //put filter group into UI data
        if (group_sparse.size() > 0) {
            // SparseArray iterates in ascending key order, that is by name hash; the sort below
            // sets the final order.
            for (int i = 0; i < group_sparse.size(); ++i) {
                groups.add(group_sparse.get(group_sparse.keyAt(i)));
            }
        }
        // Each category is sorted and cached only when non-empty, so an empty category leaves any
        // earlier list for the same timestamp and tag in place.
        if (users.size() > 0) {
            //sort users
            Collections.sort(users, new SearchResultComparator(1));
            cacheSearchResults(buildCacheKey(localTimestamp, "user_search"), users);
        }
        if (groups.size() > 0) {
            //sort groups
            Collections.sort(groups, new SearchResultComparator(3));
            cacheSearchResults(buildCacheKey(localTimestamp, "group_search"), groups);
        }
        if (local_channels.size() > 0) {
            Collections.sort(local_channels, new SearchResultComparator(19));
            cacheSearchResults(buildCacheKey(localTimestamp, "l_c_search"), local_channels);
        }
        if (local_bots.size() > 0) {
            Collections.sort(local_bots, new SearchResultComparator(23));
            cacheSearchResults(buildCacheKey(localTimestamp, "l_b_search"), local_bots);
        }
        if (single_local_messages.size() > 0) {
            //sort messages
            Collections.sort(single_local_messages, new SearchResultComparator(5));
            cacheSearchResults(buildCacheKey(localTimestamp, "single_msg_search"), single_local_messages);
        }
        if (channel_local_messages.size() > 0) {
            //sort messages
            Collections.sort(channel_local_messages, new SearchResultComparator(5));
            cacheSearchResults(buildCacheKey(localTimestamp, "ch-m-s"), channel_local_messages);
        }
        if (bot_local_messages.size() > 0) {
            //sort messages
            Collections.sort(bot_local_messages, new SearchResultComparator(5));
            cacheSearchResults(buildCacheKey(localTimestamp, "b-m-s"), bot_local_messages);
        }
        if (group_local_messages.size() > 0) {
            //sort messages
            Collections.sort(group_local_messages, new SearchResultComparator(5));
            cacheSearchResults(buildCacheKey(localTimestamp, "group_msg_search"), group_local_messages);
        }
        if (call_log_messages.size() > 0) {
            //sort call logs
            Collections.sort(call_log_messages, new SearchResultComparator(10));
            cacheSearchResults(buildCacheKey(localTimestamp, "calllog_search"), call_log_messages);
        }
        long sortedTime = System.currentTimeMillis();
        Log.w(TAG, "search time-sort searched data consume time:" + (sortedTime - orderedTime) + ",all time diff:" + (sortedTime - startTime));
    }

    /**
     * Builds one Observable for a search type: global_search runs every local search plus the
     * message query, and narrower types run only their own parts. apTo, when not null, limits the
     * message query to one conversation. The returned observable emits one combined list after
     * organizeResults has cached its categories for localTimestamp; an unknown type emits an empty
     * list and caches nothing.
     */
    public Observable<List<SearchResultModel>> searchDataBySearchType(final String key, final long localTimestamp, final String searchType, String apTo) {
        // The current user's JID is written into the SQL to tell sent messages from received ones.
        String username = AppConfigManager.getInstance().getUsername();
        username = StringUtils.getJidByName(username);
        final String sk;
        // A keyword of exactly "%" or "_" is escaped with the backslash named in the LIKE escape
        // clause, so "_" becomes "%\_%" and matches a literal underscore. Any other keyword is
        // wrapped as "%key%" unchanged.
        if (key.equals("%") || key.equals("_")) {
            sk = "%\\" + key + "%";
        } else {
            sk = "%" + key + "%";
        }
        boolean msg_need = false;
        final StringBuilder sqlStrBuilder = new StringBuilder();
        final String[] selection;
        final String final_key = key;
        //search friends
        Observable<List<SearchResultModel>> fo = null;
        if ("global_search".equals(searchType) ||
                "user_search".equals(searchType) ||
                "u_g_search".equals(searchType)) {
            fo = searchFriend(key);
        }
        Observable<List<SearchResultModel>> go = null;
        if ("global_search".equals(searchType) ||
                "group_search".equals(searchType) ||
                "u_g_search".equals(searchType)) {
            go = searchGroup(key);
        }
        Observable<List<SearchResultModel>> co = null;
        if ("global_search".equals(searchType) ||
                "l_c_search".equals(searchType)) {
            co = searchChannel(key);
        }
        Observable<List<SearchResultModel>> bo = null;
        if ("global_search".equals(searchType) ||
                "l_b_search".equals(searchType)) {
            bo = searchBot(key);
        }
        // msg_search is accepted here and when preparing arguments but gets no chatType filter, so
        // it searches every chat type as global_search does.
        if ("global_search".equals(searchType) ||
                "msg_search".equals(searchType) ||
                "single_msg_search".equals(searchType) ||
                "b-m-s".equals(searchType) ||
                "ch-m-s".equals(searchType) ||
                "group_msg_search".equals(searchType)) {
            msg_need = true;
            //select message
            //database fields
            String c1 = "c1";
            String c2 = "c2";
            String c3 = "c3";
            String c4 = "c4";
            String c5 = "c5";
            String c6 = "c6";
            String c7 = "c7";
            String c8 = "c8";
            String c9 = "c9";
            String c10 = "c10";
            // The columns are renamed c1 to c10 because SearchRowMapper reads them back by these
            // aliases.
            sqlStrBuilder.append("select with as ");
            sqlStrBuilder.append(c1);
            sqlStrBuilder.append(",content as ");
            sqlStrBuilder.append(c2);
            sqlStrBuilder.append(",chatType as ");
            sqlStrBuilder.append(c3);
            sqlStrBuilder.append(",timestamp as ");
            sqlStrBuilder.append(c4);
            sqlStrBuilder.append(",src as ");
            sqlStrBuilder.append(c5);
            sqlStrBuilder.append(",unique_id as ");
            sqlStrBuilder.append(c6);
            sqlStrBuilder.append(",destroy as ");
            sqlStrBuilder.append(c7);
            sqlStrBuilder.append(",security as ");
            sqlStrBuilder.append(c8);
            sqlStrBuilder.append(",attachment as ");
            sqlStrBuilder.append(c9);
            sqlStrBuilder.append(",type as ");
            sqlStrBuilder.append(c10);

            sqlStrBuilder.append(" from ");
            sqlStrBuilder.append("im_msg_his");
            sqlStrBuilder.append(" where ");
            // Rows whose status is hide never appear, whatever else matches.
            sqlStrBuilder.append(" status !=\"hide\" ");

            // the peer jid is bound as the first query argument
            if (apTo != null) {
                sqlStrBuilder.append(" and with = ? ");
            }

            //received text messages that are not burn-after-reading
            sqlStrBuilder.append(" and ((");
            // The whole filter is status, the optional peer, and one OR group: received unburnt
            // text or articles matching the first LIKE, any row of the four call types, or sent
            // text or articles matching the second LIKE.
            sqlStrBuilder.append("content");
            sqlStrBuilder.append(" like");
            sqlStrBuilder.append(" ? ");
            sqlStrBuilder.append(" escape ");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("\\");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append(" and ");
            sqlStrBuilder.append("destroy");
            sqlStrBuilder.append("=\"");
            sqlStrBuilder.append("never_burn");
            sqlStrBuilder.append("\"");

            sqlStrBuilder.append(" and ");
            sqlStrBuilder.append("src");
            sqlStrBuilder.append(" != ");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append(username);
            sqlStrBuilder.append("\" ");
            // Outside security mode only plain messages match; in security mode the security
            // column is not checked.
            if (!AKeyManager.isSecurity()) {
                sqlStrBuilder.append(" and ");
                sqlStrBuilder.append("security");
                sqlStrBuilder.append(" =");
                sqlStrBuilder.append("\"");
                sqlStrBuilder.append("plain");
                sqlStrBuilder.append("\" ");
            }
            sqlStrBuilder.append(" and (");
            sqlStrBuilder.append("type");
            sqlStrBuilder.append("=");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("text");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append(" or ");
            sqlStrBuilder.append("type");
            sqlStrBuilder.append("=");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("articles");
            sqlStrBuilder.append("\")) ");
            //sip call
            sqlStrBuilder.append(" or ");
            // Call rows are selected by type alone, with no sender, burn, security or content
            // condition.
            sqlStrBuilder.append("type");
            sqlStrBuilder.append(" = ");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("sip_call");
            sqlStrBuilder.append("\"");
            //voip call
            sqlStrBuilder.append(" or ");
            sqlStrBuilder.append("type");
            sqlStrBuilder.append(" = ");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("voip_call");
            sqlStrBuilder.append("\"");
            //akey call
            sqlStrBuilder.append(" or ");
            sqlStrBuilder.append("type");
            sqlStrBuilder.append(" = ");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("ak_call");
            sqlStrBuilder.append("\"");
            //call
            sqlStrBuilder.append(" or ");
            sqlStrBuilder.append("type");
            sqlStrBuilder.append(" = ");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("call");
            sqlStrBuilder.append("\"");
            //send
            sqlStrBuilder.append(" or (");
            sqlStrBuilder.append("content");
            sqlStrBuilder.append(" like");
            sqlStrBuilder.append(" ? ");
            sqlStrBuilder.append(" escape ");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("\\");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("  and ");
            sqlStrBuilder.append("src");
            sqlStrBuilder.append(" = ");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append(username);
            sqlStrBuilder.append("\" ");
            // The same security rule applies to the sent-message branch.
            if (!AKeyManager.isSecurity()) {
                sqlStrBuilder.append(" and ");
                sqlStrBuilder.append("security");
                sqlStrBuilder.append(" =");
                sqlStrBuilder.append("\"");
                sqlStrBuilder.append("plain");
                sqlStrBuilder.append("\" ");
            }
            sqlStrBuilder.append(" and (");
            sqlStrBuilder.append("type");
            sqlStrBuilder.append("=");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("text");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append(" or ");
            sqlStrBuilder.append("type");
            sqlStrBuilder.append("=");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("articles");
            sqlStrBuilder.append("\") ") ;
            // Closes the sent-message group and the outer OR, so a chatType filter added below
            // applies to all branches.
            sqlStrBuilder.append("))");
        }
        //check it is searching single message
        if ("single_msg_search".equals(searchType)){
            // At most one chat type filter is added; global_search and msg_search get none.
            sqlStrBuilder.append(" and ");
            sqlStrBuilder.append("chatType");
            sqlStrBuilder.append(" = ");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("single");
            sqlStrBuilder.append("\"");
        } else if ("ch-m-s".equals(searchType)){
            sqlStrBuilder.append(" and ");
            sqlStrBuilder.append("chatType");
            sqlStrBuilder.append(" = ");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("channel");
            sqlStrBuilder.append("\"");
        } else if ("b-m-s".equals(searchType)) {
            sqlStrBuilder.append(" and ");
            sqlStrBuilder.append("chatType");
            sqlStrBuilder.append(" = ");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("bot");
            sqlStrBuilder.append("\"");
        } else if ("group_msg_search".equals(searchType))  {
            sqlStrBuilder.append(" and ");
            sqlStrBuilder.append("chatType");
            sqlStrBuilder.append(" = ");
            sqlStrBuilder.append("\"");
            sqlStrBuilder.append("group");
            sqlStrBuilder.append("\"");
        }

        // global_search and the message types bind sk to the two LIKE placeholders, the received
        // branch first and then the sent branch.
        if ("global_search".equals(searchType)){
            selection = new String[2];
            selection[0] = sk;
            selection[1] = sk;
        } else if ("u_g_search".equals(searchType)) {
            selection = new String[11];
            selection[0] = sk;
            selection[1] = sk;
            selection[2] = sk;
            selection[3] = sk;
            selection[4] = sk;
            selection[5] = sk;
            selection[6] = sk;
            selection[7] = sk;
            selection[8] = sk;
            selection[9] = sk;
            selection[10] = sk;
        } else if ("user_search".equals(searchType)) {
            selection = new String[6];
            selection[0] = sk;
            selection[1] = sk;
            selection[2] = sk;
            selection[3] = sk;
            selection[4] = sk;
            selection[5] = sk;
        } else if ("group_search".equals(searchType)) {
            selection = new String[5];
            selection[0] = sk;
            selection[1] = sk;
            selection[2] = sk;
            selection[3] = sk;
            selection[4] = sk;
        } else if ("msg_search".equals(searchType)||
                "single_msg_search".equals(searchType) ||
                "ch-m-s".equals(searchType) ||
                "b-m-s".equals(searchType) ||
                "group_msg_search".equals(searchType)) {
            selection = new String[2];
            selection[0] = sk;
            selection[1] = sk;
        } else if ("l_c_search".equals(searchType)) {
            // Channel and bot searches need no SQL, so selection stays null and msg_need is false.
            selection = null;
            Log.i(TAG, "search channel");
        } else if ("l_b_search".equals(searchType)) {
            selection = null;
            Log.i(TAG, "search bot");
        }else {
            //unknown search key
            selection = null;
            Log.w(TAG, "unknown search:" + searchType);
            // Unknown types return before any search starts, so nothing is cached.
            return Observable.create(e -> {
                e.onNext(new ArrayList<SearchResultModel>());
                e.onComplete();
            });
        }

        Log.i(TAG, " search type:" + searchType + ",search sql:" + sqlStrBuilder.toString());

        Observable<List<SearchResultModel>> msgo = null;
        // if need to search message
        if (msg_need) {
            // The peer value must come first because " and with = ? " precedes both LIKE
            // placeholders; example: apTo "x" with two keys gives [x, sk, sk].
            String[] args = selection;
            if (apTo != null) {
                args = new String[selection.length + 1];
                args[0] = apTo;
                System.arraycopy(selection, 0, args, 1, selection.length);
            }
            final String[] finalSelection = args;

            // The raw key, not the LIKE pattern, goes to SearchRowMapper, which matches content
            // with putIfMatches.
            msgo = Observable.create(e -> queryMessages(final_key, sqlStrBuilder, finalSelection, e));
        }

        //all data zipped in all;
        Observable<List<SearchResultModel>> all = Observable.create(e -> {
            e.onNext(new ArrayList<SearchResultModel>());
            e.onComplete();
        });
        // Each zip pairs the single list of a source with the running list and appends into it, so
        // the final emission holds friends, groups, messages, channels, then bots, for whichever
        // sources were started. The seed above creates a new empty list for each subscription.
        if (fo != null) {
            all = Observable.zip(fo, all, (sm,all2) -> {
                if (sm != null)
                    all2.addAll(sm);
                return all2;
            });
        }
        if (go != null) {
            all = Observable.zip(go, all, (sm,all2) -> {
                if (sm != null)
                    all2.addAll(sm);
                return all2;
            });
        }
        if (msgo != null) {
            all = Observable.zip(msgo, all, (sm,all2) -> {
                if (sm != null)
                    all2.addAll(sm);
                return all2;
            });
        }

        if (co != null) {
            all = Observable.zip(co, all, (sm,all2) -> {
                if (sm != null)
                    all2.addAll(sm);
                return all2;
            });
        }

        if (bo != null) {
            all = Observable.zip(bo, all, (sm, all2) -> {
               if (sm != null) {
                   all2.addAll(sm);
               }
               return all2;
            });
        }
        // organizeResults caches the categories as a side effect; the flat list is emitted in zip
        // order, though its models now carry trimmed text.
        return all.map((Function<List<SearchResultModel>, List<SearchResultModel>>) srs -> {
            organizeResults(srs, final_key, localTimestamp);
            return srs;
        });
    }

    /**
     * Each local search runs on its own new thread through subscribeOn.
     */
    public Observable<List<SearchResultModel>> searchFriend(String key) {
        final String final_key = key;
        return Observable.<List<SearchResultModel>>create(
                e -> searchFriendsLocal(final_key, e)).subscribeOn(Schedulers.newThread());
    }

    public Observable<List<SearchResultModel>> searchGroup(String key) {
        final String final_key = key;
        return Observable.<List<SearchResultModel>>create(
                e -> searchGroupsLocal(final_key, e)
        ).subscribeOn(Schedulers.newThread());
    }

    public Observable<List<SearchResultModel>> searchBot(String key) {
        final String final_key = key;
        return Observable.<List<SearchResultModel>>create(
                e -> searchBotsLocal(final_key,e)
        ).subscribeOn(Schedulers.newThread());
    }

    public Observable<List<SearchResultModel>> searchChannel(String key) {
        final String final_key = key;
        return Observable.<List<SearchResultModel>>create(
                e -> searchChannelsLocal(final_key, e)
        ).subscribeOn(Schedulers.newThread());
    }

    /**
     * Returns null rather than an Observable for a null keyword or one shorter than two
     * characters, so callers must check before subscribing.
     */
    public Observable<ArrayList<SearchResultModel>> searchChannelFromServerWithRx(String key, long localTimestamp) {
        if (key == null || key.length() < 2) {
            Log.w(TAG, "shorter keywords do not search server");
            return null;
        }
        return ChannelManager.getSingleton().searchChannelFromServer(key, Akeychat.ChannelQueryRequestType.SubChannelNameOrId)
                .map(channels -> buildChannelResults(key, localTimestamp, channels));

    }

    /**
     * Same two-character minimum and null return as the channel server search.
     */
    public Observable<ArrayList<SearchResultModel>> searchBotFromServerWithRx(String key, long localTimestamp) {
        if (key == null || key.length() < 2) {
            Log.w(TAG, "shorter keywords do not search server");
            return null;
        }
        return BotManager.getSingleton().searchBotFromServer(key, Akeychat.BotQueryRequestType.SubBotNameOrId).map(bs -> buildBotResults(key, localTimestamp, bs));
    }

    /**
     * Removes the list stored by organizeResults or a server search for this timestamp and tag.
     */
    public void clearSearchedData(long localTimestamp, String keyword) {
        getmSearchedDataSet().remove(buildCacheKey(localTimestamp, keyword));
    }

    /**
     * Returns data itself when it is null or empty; otherwise a new list holding only results
     * whose name equals peerJid, sorted by the message comparator.
     */
    public ArrayList<SearchResultModel> filterMessageModel(String peerJid, ArrayList<SearchResultModel> data) {
        if (data == null || data.size() == 0) {
            return data;
        } else {
            ArrayList<SearchResultModel> ml = new ArrayList<>();
            for (SearchResultModel s : data) {
                if (peerJid.equals(s.getName())) {
                    ml.add(s);
                }
            }
            Collections.sort(ml, new SearchResultComparator(5));
            return ml;
        }
    }

    /**
     * Collapses message results into one per conversation name, keyed by name hash. Each further
     * result replaces the stored model with a clone whose count is one higher and whose timestamp
     * is the larger of the two, compared as strings. Example: three results for "a" with
     * timestamps "100", "300", "200" give one model, count 3 from a start of 1, timestamp "300".
     * Returns null, not an empty list, when msgs is empty.
     */
    public ArrayList<SearchResultModel> getMessageModelGroup(ArrayList<SearchResultModel> msgs) {
        SparseArray<SearchResultModel> msrs = new SparseArray<>();
        for (SearchResultModel sr : msgs) {
            MSearchResultModel model = (MSearchResultModel) msrs.get(sr.getName().hashCode());
            if (model != null) {
                model = model.clone();
                model.setmMsgCount(model.getmMsgCount() + 1);
                String timeStamp = ((MSearchResultModel) sr).getmTimeStamp();
                String ts_init = model.getmTimeStamp();
                if (ts_init.compareTo(timeStamp) < 0) {
                    model.setmTimeStamp(timeStamp);
                }
                msrs.put(model.getName().hashCode(), model);
            } else {
                msrs.put(sr.getName().hashCode(), sr);
            }
        }
        ArrayList<SearchResultModel> sms = null;
        if (msrs.size() > 0) {
            sms = new ArrayList<>();
            for (int i = 0; i < msrs.size(); ++i) {
                sms.add(msrs.get(msrs.keyAt(i)));
            }
        }
        if (sms != null) {
            Collections.sort(sms, new SearchResultComparator(5));
        }
        return sms;
    }

    /**
     * Returns null when nothing was cached for this timestamp and tag.
     */
    public ArrayList<SearchResultModel> getSearchedData(long localTimestamp, String keyword) {
        return getmSearchedDataSet().get(buildCacheKey(localTimestamp, keyword));
    }

    /**
     * Created lazily with room for 20 entries.
     */
    public SparseArray<ArrayList<SearchResultModel>> getmSearchedDataSet() {
        if (searchedDataSet == null) {
            searchedDataSet = new SparseArray<>(20);
        }
        return searchedDataSet;
    }

    /**
     * Stores stuff under key when it is non-empty and contains matches, ignoring case, replacing
     * any value already under that key; null or empty stuff leaves sa unchanged. Returns sa
     * itself. Example: stuff "Hello" with matches "ELL" stores "Hello". Package access lets
     * SearchRowMapper share it.
     */
    final SparseArray putIfMatches(SparseArray sa, String stuff, int key, String matches) {
        if (stuff == null) {
            return sa;
        }

        if ((!StringUtils.isEmptyString(stuff)) && (stuff.toLowerCase()).contains(matches.toLowerCase())) {
            sa.put(key, stuff);
        }
        return sa;
    }
}
