/*
 * Keeps the client's bots in an in-memory map keyed by inner id, mirrored in the "bots" SQLite
 * table, plus a second map for bots that server searches return but that are not followed. init
 * loads every table row into the map. After that, sync replies and follow, unfollow and update
 * presences change the map at once and write the table either directly or on the RxJava io
 * scheduler. Protobuf bot info is merged onto any existing map or temp-map object by
 * generateAKBotByProtoData, so callers and both maps can hold the same AKBot instance. Follow,
 * unfollow, query and sync requests go out as XMPP IQs through ConnectionManager, and each reply
 * is cast back to the IQ type that was sent.
 */
package im.sdk.manager;

import app.db.DataBaseHelper;
import ak.im.module.AKBot;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.StringUtils;
import im.utils.EventBusHelper;
import im.utils.TimeUtils;
import app.smack.IqFromTo;
import app.smack.UnsubscribeBotIQ;
import app.smack.BotUnsubscribeExtension;
import app.smack.BotInfoUpdateExtension;
import app.smack.SubscribeBotIQ;
import app.smack.AllBotsInfoSyncIQ;
import app.smack.SubscribedBotExtension;
import app.smack.QueryBotIq;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.event.BotEvent;
import app.event.StickChannelEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.Stanza;

/**
 * A single-constant enum gives one process-wide instance; getSingleton returns that same constant.
 */
public enum BotManager{
    SingleTon;

    private String logTag = "BotManager";
    /**
     * Followed bots keyed by AKBot.name, which holds the inner id. It stays null until init or the
     * first putBotIntoMap, so every reader here checks it for null.
     */
    private ConcurrentHashMap<String, AKBot> botMap;
    /**
     * Bots seen in server query results that are not followed, keyed the same way. It is created
     * lazily, and no method in this class removes entries from it.
     */
    private ConcurrentHashMap<String, AKBot> tempBotMap;
    /**
     * Set in init. getDbHelper fetches it again when it is null, but the insert, update and delete
     * methods read the field directly and only log when it is null.
     */
    private DataBaseHelper dbHelper;

    public static BotManager getSingleton() {
        return SingleTon;
    }


    /**
     * Replaces botMap with a fresh map, so calling init again drops in-memory bots whose rows were
     * not yet written. When the query returns null, the map is left empty but non-null.
     */
    public void init() {
        dbHelper = DataBaseHelper.getDataBaseHelper();
        botMap = new ConcurrentHashMap<>(32);
        //query all bot from db then save it to local bot map
        List<AKBot> akBots = queryForList(this::mapCursorRow, "SELECT * FROM bots", null);
        if (akBots == null) {
            Log.w(logTag, "load nothing bots from db");
            return;
        }
        for (AKBot akBot : akBots) {
            putBotIntoMap(akBot);
        }
    }


    /**
     * Adapts cursorToBot to the RowMapper signature; the row index is not used.
     */
    private AKBot mapCursorRow(Cursor cursor, int i) {
        return cursorToBot(cursor);
    }


    private AKBot cursorToBot(Cursor cursor) {
        // Column names must match those written by botToContentValues. The inner_id column becomes
        // AKBot.name, which is the map key.
        AKBot bot = new AKBot(cursor.getString(cursor.getColumnIndex("inner_id")));
        bot.versionCode = cursor.getLong(cursor.getColumnIndex("version_code"));

        bot.nick = cursor.getString(cursor.getColumnIndex("nick"));
        bot.botID = cursor.getString(cursor.getColumnIndex("bot_id"));
        bot.avatarKey = cursor.getString(cursor.getColumnIndex("avatar_key"));
        bot.description = cursor.getString(cursor.getColumnIndex("description"));
        bot.manager = cursor.getString(cursor.getColumnIndex("manager"));

        String menuStr = cursor.getString(cursor.getColumnIndex("menu"));
        // A null or empty menu column leaves bot.menu unset. This pairs with botToContentValues,
        // which stores an empty string for a null menu.
        if (!TextUtils.isEmpty(menuStr)) {
            JSONArray menuArray = JSON.parseArray(menuStr);
            bot.menu = menuArray;
        }

        bot.stickTime = cursor.getLong(cursor.getColumnIndex("stick_time"));
        bot.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        bot.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));

        // Only the strings "1" or "true" count as set; any other value, including null, reads as
        // false. Booleans written through ContentValues come back as "1" or "0".
        String publicFlag = cursor.getString(cursor.getColumnIndex("is_public"));
        bot.isPublic = "1".equals(publicFlag) || "true".equals(publicFlag);

        String defaultFlag = cursor.getString(cursor.getColumnIndex("is_default"));
        bot.isDefault = "1".equals(defaultFlag) || "true".equals(defaultFlag);

        String enableFlag = cursor.getString(cursor.getColumnIndex("is_enable"));
        bot.setEnable("1".equals(enableFlag) || "true".equals(enableFlag));

        String customFlag = cursor.getString(cursor.getColumnIndex("is_customer_bot"));
        bot.isCustom = "1".equals(customFlag) || "true".equals(customFlag);

        bot.generateTime = cursor.getLong(cursor.getColumnIndex("generate_time"));
        return bot;
    }


    /**
     * 根据条件查询结果列表
     *
     * @param <T>
     * @param sql
     * @param args
     */
    public <T> List<T> queryForList(DataBaseHelper.RowMapper<T> rowMapper, String sql, final String[] args) {
        return getDbHelper().queryForList(rowMapper, sql, args);
    }

    /**
     * Returns the first custom bot met while iterating the map. With several custom bots, which
     * one wins depends on ConcurrentHashMap iteration order, and the result is null when there is
     * none.
     */
    public AKBot getAiBot() {
        if (getBotMap() == null)
            return null;
        for (AKBot akBot : getBotMap().values()) {
            if (akBot.isCustom) {
                return akBot;
            }
        }
        return null;
    }

    @SuppressLint("CheckResult")
    public int handleSyncBotInfoResponse(Akeychat.AllBotsInfoSyncResponse syncResponse) {
        if (syncResponse.getAddBotsCount() > 0) {
            List<Akeychat.BotInfo> addBots = syncResponse.getAddBotsList();
            ArrayList<AKBot> needSaveBots = new ArrayList<>();
            ArrayList<AKBot> updateFollowBots = new ArrayList<>();
            for (Akeychat.BotInfo protoBot : addBots) {
                // forceUpdate true restamps the times of custom bots. An added bot that is already
                // followed is routed to an UPDATE, not an INSERT, and it is not put again because
                // the merge already changed the map's own instance.
                AKBot akBot = generateAKBotByProtoData(protoBot, true);
                if (isFollowBot(protoBot.getInnerId())) {
                    updateFollowBots.add(akBot);
                } else {
                    needSaveBots.add(akBot);
                    // The bot enters the map before its insert is scheduled, so readers see it at
                    // once.
                    putBotIntoMap(akBot);
                }
            }
            if (needSaveBots.size() > 0) {
                // The lists are captured by the lambdas and not changed after scheduling, so the
                // background write sees exactly what was collected.
                Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io())
                        .subscribe(a -> saveBotsDelayed(needSaveBots, a));
            }
            if (updateFollowBots.size() > 0) {
                Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io())
                        .subscribe(a -> updateFollowBotsDelayed(updateFollowBots, a));
            }
        }
        if (syncResponse.getDeleteBotsCount() > 0) {
            List<String> ids = syncResponse.getDeleteBotsList();
            for (String id : ids) {
                // The map entries go first; the rows are deleted later in one batch on the io
                // scheduler.
                removeBotFromMap(id);
            }
            //then delay delete from db
            Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io()).
                    subscribe(a -> deleteBotsDelayed(ids, a));
        }
        if (syncResponse.getUpdateBotsCount() > 0) {
            List<Akeychat.BotInfo> updateBots = syncResponse.getUpdateBotsList();
            ArrayList<AKBot> needUpdateBots = new ArrayList<>();
            for (Akeychat.BotInfo protoBot : updateBots) {
                // forceUpdate false keeps the existing stick and generate times. For a bot missing
                // from the map, putBotIntoMap adds it, but the scheduled UPDATE matches no row for
                // its inner id.
                AKBot akBot = generateAKBotByProtoData(protoBot, false);
                needUpdateBots.add(akBot);
                //update map immediately
                putBotIntoMap(akBot);
            }
            //delay update to db
            if (needUpdateBots.size() > 0) {
                Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io()).
                        subscribe(a -> updateBotsDelayed(needUpdateBots, a));
            }
        }
        return 0;
    }

    /**
     * Runs fully on the caller's thread. It removes the map entry, then the table row, chat
     * history and session for the bot's JID, and only then posts the BotEvent, so listeners
     * already see the bot gone.
     */
    public void handleUnFollowPresence(BotUnsubscribeExtension presence) {
        if (presence == null) {
            Log.w(logTag, "xmpp presence is null");
            return;
        }
        Akeychat.BotUnSubscribePresence botUnSubscribePresence = presence.getSubscribedMessage();
        if (botUnSubscribePresence == null) {
            Log.w(logTag, "proto presence is null");
            return;
        }
        String innerID = botUnSubscribePresence.getBotInnerId();
        removeBotFromMap(innerID);
        deleteABotFormDB(innerID);

        // The message and session stores are addressed by JID, so the inner id is turned into the
        // bot's JID first.
        String jid = AkeyChatUtils.getBotJid(innerID);
        //delete local chat history
        MessageManager.getInstance().delChatHisByName(jid);
        //remove bot session
        SessionManager.getInstance().removeSession(jid);
        //notify main ui

        BotEvent unsubscribeEvent = new BotEvent(innerID, "vadfasf");
        EventBusHelper.sendEvent(unsubscribeEvent);


    }

    public void handleUpdatePresence(BotInfoUpdateExtension presence) {
        // The work moves to the io scheduler. The logged isDisposed value is read right after
        // subscribing, not when the update has run.
        Disposable disposable = Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io()).
                subscribe(a -> onUpdatePresenceDelayed(presence, a));
        Log.i(logTag, "is disposed: " + disposable.isDisposed());

    }

    //apply an update presence if it is newer than the local bot
    private void onUpdatePresenceDelayed(BotInfoUpdateExtension presence, Long timeF) {
        Akeychat.BotInfo botInfo = presence.getBotInfoPresence().getBotInfo();
        if (botInfo == null) {
            Log.w(logTag, "b info is null");
            return;
        }
        AKBot localBot = getBotByName(botInfo.getInnerId());
        // Version gate: with a local versionCode of 5, a presence carrying 5 or 4 is dropped and 6
        // is applied. A bot that is not in botMap always passes the gate.
        if (localBot != null && localBot.versionCode >= botInfo.getVersioncode()) {
            Log.w(logTag, "local version code bigger than update presence,l:" + localBot.versionCode + ",p:"
                    + botInfo.getVersioncode());
            return;
        }
        // Merging onto the map instance means the in-memory bot already holds the new fields
        // before update writes the row. For a bot absent from botMap, update matches no row, and
        // the bot is neither inserted nor added to the map.
        AKBot akBot = generateAKBotByProtoData(botInfo, false);
        if (akBot == null) {
            Log.w(logTag, "illegal bot info ignore it," + botInfo.toString());
            return;
        }
        update(akBot);
        EventBusHelper.sendEvent(new BotEvent(akBot.name, "VVBEQVRF"));
    }

    @SuppressLint("CheckResult")
    public void handleFollowPresence(SubscribedBotExtension presence) {
        if (presence == null) {
            Log.w(logTag, "xmpp presence is null");
            return;
        }
        Akeychat.BotSubscribePresence protoPresence = presence.getSubscribedMessage();
        if (protoPresence == null) {
            Log.w(logTag, "proto presence is null");
            return;
        }
        Observable.timer(0L, TimeUnit.MILLISECONDS, Schedulers.io()).
                subscribe(a -> onFollowPresenceDelayed(protoPresence, a));
    }

    //delay save bot
    private void onFollowPresenceDelayed(Akeychat.BotSubscribePresence proto, Long linode) {
        // forceUpdate true gives a custom bot fresh generate and stick times taken from one clock
        // read.
        AKBot akBot = generateAKBotByProtoData(proto.getBotInfo(), true);
        if (akBot == null) {
            Log.w(logTag, "ak bot is null");
            return;
        }
        // Map first, then the table, then the event, so a listener reacting to the event can
        // already look the bot up.
        putBotIntoMap(akBot);
        saveBotIntoDB(akBot);

        //notify main ui
        BotEvent subscribeEvent = new BotEvent(akBot.name, "asdfasf");
        EventBusHelper.sendEvent(subscribeEvent);

    }

    //save list bot to db
    private void saveBotsDelayed(ArrayList<AKBot> needSaveBots, Long timeF) {
        // The timer tick value is unused; each of these wrappers only gives the subscribe lambda a
        // method to call with it.
        batchSaveBot(needSaveBots);
    }

    //update follow bots
    private void updateFollowBotsDelayed(ArrayList<AKBot> bots, Long timeF) {
        batchUpdateBots(bots);
    }

    //delete bots from db
    private void deleteBotsDelayed(List<String> ids, Long timeF) {
        batchDeleteBot(ids);
    }

    //delay update bots
    private void updateBotsDelayed(ArrayList<AKBot> needUpdateBots, Long timeF) {
        batchUpdateBots(needUpdateBots);
    }

    /**
     * Builds two parallel lists: the i-th ContentValues is applied to the row whose inner_id
     * equals the i-th argument array, so both lists must keep the same order and length.
     */
    private void batchUpdateBots(ArrayList<AKBot> list) {
        ArrayList<String[]> relationArray = new ArrayList<>();
        ArrayList<ContentValues> cvList = new ArrayList<>();
        for (AKBot akBot : list) {
            cvList.add(botToContentValues(akBot));
            relationArray.add(new String[]{akBot.name});
        }
        batchUpdate(cvList, "inner_id=?", relationArray);
    }


    /**
     * Returns null when the temp map has never been created, as well as for a null name or an
     * unknown name.
     */
    public AKBot getTempBotByName(String name) {
        if (tempBotMap == null) {
            Log.w(logTag, "current temp bot map is null:" + name);
            return null;
        }
        if (name == null) {
            Log.w(logTag, "you want get a tmp bot but give me null name");
            return null;
        }
        return tempBotMap.get(name);
    }

    public void putBotIntoTempMap(AKBot akBot) {
        if (akBot == null) {
            Log.w(logTag, "info is null");
            return;
        }
        ensureTempBotMap();
        // A later result for the same name replaces the earlier temp entry.
        tempBotMap.put(akBot.name, akBot);
    }


    /**
     * Looks up the followed map, then the temp map, and only then creates a new AKBot. Each field
     * is overwritten only when the protobuf marks it present, so absent fields keep their old
     * values. Because the returned object may be the live map instance, its changes are visible to
     * readers before any put or table write.
     */
    public AKBot generateAKBotByProtoData(Akeychat.BotInfo protoBot, boolean forceUpdate) {
        if (protoBot == null) {
            Log.w(logTag, "bot info is null");
            return null;
        }
        String innerID = protoBot.getInnerId();
        AKBot akBot = getBotByName(innerID);
        if (akBot == null) {
            akBot = getTempBotByName(innerID);
        }
        if (akBot == null) {
            akBot = new AKBot(innerID);
        }
        if (protoBot.hasVersioncode()) {
            akBot.versionCode = protoBot.getVersioncode();
        }
        if (protoBot.hasName()) {
            akBot.nick = protoBot.getName();
        }
        if (protoBot.hasBotId()) {
            akBot.botID = protoBot.getBotId();
        }
        if (protoBot.hasTitleImgKey()) {
            akBot.avatarKey = protoBot.getTitleImgKey();
        }
        if (protoBot.hasDescription()) {
            akBot.description = protoBot.getDescription();
        }
        if (protoBot.hasManager()) {
            akBot.manager = protoBot.getManager();
        }
        // The menu is replaced only by a non-empty list; an empty protobuf menu leaves the old
        // menu in place.
        if (protoBot.getMenuCount() > 0) {
            List<Akeychat.BotMenuItem> menu = protoBot.getMenuList();
            akBot.menu = botMenuToJson(menu);
        }
        if (protoBot.hasCreateTime()) {
            akBot.createTime = protoBot.getCreateTime();
        }
        if (protoBot.hasUpdateTime()) {
            akBot.updateTime = protoBot.getUpdateTime();
        }
        if (protoBot.hasIsPublic()) {
            akBot.isPublic = protoBot.getIsPublic();
        }
        if (protoBot.hasIsDefault()) {
            akBot.isDefault = protoBot.getIsDefault();
        }
        if (protoBot.hasEnable()) {
            akBot.setEnable(protoBot.getEnable());
        }
        if (protoBot.hasIsCustomerBot()) {
            akBot.isCustom = protoBot.getIsCustomerBot();
        }
        if (forceUpdate) {
            // Only custom bots are restamped, with generateTime and stickTime set to the same
            // TimeUtils.getRightTime value; non-custom bots keep their times even with
            // forceUpdate.
            if (akBot.isCustom) {
                long gTime = TimeUtils.getRightTime();
                akBot.generateTime = gTime;
                akBot.stickTime = gTime;
            }
        }
        return akBot;
    }


    public ConcurrentHashMap<String, AKBot> getBotMap() {
        return botMap;
    }

    /**
     * Accepts a bare inner id or a JID: for "abc@host" only "abc" is looked up. For an input such
     * as "@", split returns no parts, the length check fails and the name is looked up unchanged.
     */
    public boolean isFollowBot(String name) {
        if (botMap == null) {
            Log.w(logTag, "empty map");
            return false;
        }
        if (name == null) {
            Log.w(logTag, "empty bot name");
            return false;
        }
        if (name.contains("@")) {
            String names[] = name.split("@");
            if (names.length > 0) {
                name = names[0];
            }
        }
        return botMap.containsKey(name);
    }

    /**
     * Returns true only when an entry was actually removed; a null name or map returns false.
     */
    public boolean removeBotFromMap(String botName) {
        if (botName == null) {
            Log.w(logTag, "remove failed for null name");
            return false;
        }
        if (botMap == null) {
            Log.w(logTag, "remove failed for null map");
            return false;
        }
        AKBot removed = botMap.remove(botName);
        return removed != null;
    }

    public void saveBotIntoDB(AKBot akBot) {
        if (akBot == null) {
            Log.w(logTag, "bot is null do not insert it");
            return;
        }
        insert(botToContentValues(akBot));
    }

    public void putBotIntoMap(AKBot akBot) {
        if (akBot == null) {
            Log.w(logTag, "info is null");
            return;
        }
        ensureBotMap();
        // A bot with the same name replaces the earlier entry.
        botMap.put(akBot.name, akBot);
    }


    /**
     * insert bot (single)
     *
     * @param cv
     */
    public long insert(ContentValues cv) {
        // Returns whatever dbHelper.insert returns, or -1 when the helper is null.
        if (dbHelper != null) {
            return dbHelper.insert("bots", cv);
        } else {
            Log.w(logTag, "db helper is null,insert failed");
        }
        return -1;
    }

    public void insert(List<ContentValues> cv) {
        if (dbHelper != null) {
            dbHelper.insert("bots", cv);
        } else {
            Log.w(logTag, "db helper is null,insert failed");
        }
    }

    /*
       Follow a bot
     */
    public Observable<Akeychat.OpBaseResult> followBot(String botInnerID) {
        // Only sends the request and maps the reply to its result. botMap and the table are
        // changed in handleFollowPresence, not here.
        IqFromTo fromTo = UserManager.getIQFromTo();
        SubscribeBotIQ iq = new SubscribeBotIQ(botInnerID, fromTo);
        return ConnectionManager.Companion.getInstance().sendIQWithRx(iq)
                .map(s -> getFollowResult(s));
    }

    private static Akeychat.OpBaseResult getFollowResult(Stanza stanza) {
        // The cast expects the reply stanza to be a SubscribeBotIQ. Any other type throws
        // ClassCastException inside map, which reaches the subscriber as onError.
        SubscribeBotIQ iq = (SubscribeBotIQ) stanza;
        return iq.getmProtoResponse().getResult();
    }

    /**
     * save bot (multi)
     *
     * @param bots bots to insert
     */
    public void batchSaveBot(ArrayList<AKBot> bots) {
        if (bots == null) {
            Log.w(logTag, "bot list is null");
            return;
        }
        // A null list returns early. Any exception from the insert is caught and only printed, so
        // callers get no signal of failure.
        Log.i(logTag, "save bot count: " + bots.size());
        ArrayList<ContentValues> cvList = new ArrayList<>();
        for (AKBot akBot : bots) {
            cvList.add(botToContentValues(akBot));
        }
        try {
            insert(cvList);
            Log.i(logTag, "batch save success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delete bot (multi)
     *
     * @param whereArgs bot names
     */
    public void batchDeleteBot(List<String> whereArgs) {
        if (dbHelper != null) {
            if (whereArgs == null) {
                Log.w(logTag, "want to delete bots but names is null so delete for nothing");
                return;
            }
            Log.w(logTag, "will delete bots names:" + whereArgs.toString());
            // Every name is matched against the single inner_id placeholder through
            // deleteByConditions.
            dbHelper.deleteByConditions("bots", "inner_id=?", whereArgs);
        } else {
            Log.w(logTag, "db helper is null,batch delete failed");
        }
    }

    /**
     * delete bot (single)
     *
     * @param name bot name
     */
    public void deleteABotFormDB(String name) {
        if (dbHelper != null) {
            if (name == null) {
                Log.w(logTag, "want to delete bot but name is null so delete for nothing");
                return;
            }
            Log.w(logTag, "will delete bot names:" + name);
            // The row is matched by inner_id; a null name returns before touching the table.
            dbHelper.deleteByCondition("bots", "inner_id=?", new String[]{name});
        } else {
            Log.w(logTag, "db helper is null,batch delete failed");
        }
    }


    public void update(AKBot akBot) {
        if (akBot == null) {
            Log.w(logTag, "bot is null do not update it");
            return;
        }
        if (dbHelper != null) {
            ContentValues cv = botToContentValues(akBot);
            // The ContentValues also rewrite inner_id with its current value, so the matched row
            // keeps its key.
            dbHelper.update("bots", cv,
                    "inner_id=?",
                    new String[]{akBot.name});
        } else {
            Log.w(logTag, "db helper is null,batch update failed");
        }
    }

    /**
     * batch update bot (multi)
     *
     * @param values         cv list
     * @param childrenFields table fields
     * @param children       relation ships list
     */
    public void batchUpdate(List<ContentValues> values, String childrenFields,
                            ArrayList<String[]> children) {
        if (dbHelper != null) {
            // values and children are paired by index, with each argument array filling the
            // placeholders in childrenFields.
            dbHelper.update("bots", values, childrenFields, children);
        } else {
            Log.w(logTag, "db helper is null,batch update failed");
        }
    }

    private DataBaseHelper getDbHelper() {
        // Lazy recovery used by the query, stick-time and sync paths.
        if (dbHelper == null) {
            Log.w(logTag, "db-helper is null get again");
            dbHelper = DataBaseHelper.getDataBaseHelper();
        }
        return dbHelper;
    }

    /**
     * Inverse of cursorToBot: the Boolean fields go in as booleans and are read back through its
     * "1"/"true" check.
     */
    private ContentValues botToContentValues(AKBot akBot) {
        ContentValues cv = new ContentValues();
        cv.put("version_code", akBot.versionCode);
        cv.put("inner_id", akBot.name);
        cv.put("nick", akBot.nick);
        cv.put("bot_id", akBot.botID);
        cv.put("avatar_key", akBot.avatarKey);
        cv.put("description", akBot.description);
        cv.put("manager", akBot.manager);

        JSON menu = akBot.menu;
        if (menu == null) {
            // A null menu is stored as an empty string, which cursorToBot reads back as no menu.
            cv.put("menu", "");
        } else {
            String menuStr = menu.toJSONString();
            cv.put("menu", menuStr);
        }
        cv.put("stick_time", akBot.stickTime);
        cv.put("create_time", akBot.createTime);
        cv.put("update_time", akBot.updateTime);
        cv.put("is_public", akBot.isPublic);
        cv.put("is_default", akBot.isDefault);
        cv.put("is_enable", akBot.isEnable());
        cv.put("is_customer_bot", akBot.isCustom);
        cv.put("generate_time", akBot.generateTime);
        return cv;
    }

    /**
     * Each item becomes an object holding name, the numeric value of its type and content, keeping
     * the protobuf order.
     */
    private JSONArray botMenuToJson(List<Akeychat.BotMenuItem> protoMenu) {
        if (protoMenu == null) {
            return null;
        }
        int size = protoMenu.size();
        JSONArray menuJson = new JSONArray(size);
        for (Akeychat.BotMenuItem protoItem : protoMenu) {
            JSONObject item = new JSONObject();
            item.put("name", protoItem.getName());
            item.put("type", protoItem.getType().getNumber());
            item.put("content", protoItem.getContent());
            menuJson.add(item);
        }
        return menuJson;
    }


    public Observable<ArrayList<AKBot>> getSortedBotListByNickname() {
        // The map is read at subscribe time, then sorted and filtered.
        return getBotListWithRX().map(this::filterAndSortBots);
    }

    private void emitBotList(ObservableEmitter<ArrayList<AKBot>> e) {
        e.onNext(getBotList());
        e.onComplete();
    }

    public Observable<ArrayList<AKBot>> getBotListWithRX() {
        // Observable.create defers getBotList until subscription. No scheduler is set, so it runs
        // on the subscribing thread.
        return Observable.create(e -> emitBotList(e));
    }

    /**
     * A new list of the map's current values. The AKBot objects are the map's own instances, so
     * changing them changes the map's bots.
     */
    public ArrayList<AKBot> getBotList() {
        ArrayList<AKBot> retList = new ArrayList<>();
        if (botMap == null) {
            return retList;
        }
        Set<Map.Entry<String, AKBot>> entrySet = botMap.entrySet();
        for (Map.Entry<String, AKBot> entry : entrySet) {
            AKBot bot = entry.getValue();
            retList.add(bot);
        }
        return retList;
    }


    private ArrayList<AKBot> filterAndSortBots(ArrayList<AKBot> bots) {
        if (bots == null || bots.size() == 0) {
            return new ArrayList<>(0);
        }
        // Sorts the passed list in place before filtering.
        Collections.sort(bots, (o1, o2) -> compareBotsByPinyin(o1, o2));
        //filter out disabled bot
        ArrayList<AKBot> arrayList = new ArrayList<>();
        boolean onlyyiBot = AppConfigManager.getInstance().isDisplayCustomerBot();
        for (AKBot akBot : bots) {
            Log.debug(logTag, "akbot is " + akBot);
            if (akBot.isEnable()) {
                // With isDisplayCustomerBot false, an enabled custom bot is dropped and an enabled
                // non-custom bot is kept. With it true, every enabled bot is kept. A disabled bot
                // is always dropped.
                if ((!akBot.isCustom) || (akBot.isCustom && onlyyiBot)) {
                    arrayList.add(akBot);
                }
            }
        }
        return arrayList;
    }

    private static int compareBotsByPinyin(AKBot o1, AKBot o2) {
        // Case-insensitive pinyin order, with the result clamped to -1, 0 or 1.
        int ret = o1.getPY().compareToIgnoreCase(o2.getPY());
        if (ret > 0) {
            ret = 1;
        } else if (ret < 0) {
            ret = -1;
        }
        return ret;
    }

    /**
     * query bot from server
     *
     * @param keyword   name/nick/botinnerid/botid
     * @param queryType search type
     * @return bot list
     */
    public Observable<ArrayList<AKBot>> searchBotFromServer(String keyword, Akeychat.BotQueryRequestType queryType) {
        //if the bot is already followed ,do not request server otherwise search it from server
        if (isFollowBot(keyword) && (queryType == Akeychat.BotQueryRequestType.BotInnerIdType)) {
            // This local shortcut is taken only for inner-id searches of a followed bot.
            // isFollowBot strips any "@" suffix, and emitBotByName converts the keyword with
            // getUserNameByJid before the lookup.
            return Observable.create(e -> emitBotByName(keyword, e));
        }
        return queryBotFromServer(keyword, queryType);
    }

    private void emitBotByName(String name, ObservableEmitter<ArrayList<AKBot>> e) {
        AKBot akBot = getBotByName(StringUtils.getUserNameByJid(name));
        ArrayList<AKBot> arrayList = new ArrayList<>(1);
        arrayList.add(akBot);
        e.onNext(arrayList);
        e.onComplete();
    }

    /**
     * Every other search goes to the server as a QueryBotIq.
     */
    public Observable<ArrayList<AKBot>> queryBotFromServer(String keyword, Akeychat.BotQueryRequestType queryType) {
        IqFromTo fromTo = UserManager.getIQFromTo();
        QueryBotIq iq = new QueryBotIq(keyword, queryType, fromTo);
        return ConnectionManager.Companion.getInstance().sendIQWithRx(iq)
                .map(s -> parseBotQueryResponse(s));
    }

    /**
     * Results are merged onto the existing objects with forceUpdate true, so a custom bot in the
     * results gets new in-memory stick and generate times even when it is followed. Bots that are
     * not followed go to the temp map, where getBotAnyway and later merges find them.
     */
    private ArrayList<AKBot> parseBotQueryResponse(Stanza stanza) {
        QueryBotIq queryBotIq = (QueryBotIq) stanza;
        List<Akeychat.BotInfo> protoBots = queryBotIq.getmResponse().getBotsList();
        ArrayList<AKBot> bots = new ArrayList<>(protoBots.size());
        for (Akeychat.BotInfo bi : protoBots) {
            AKBot akBot = generateAKBotByProtoData(bi, true);
            if (akBot == null) {
                continue;
            }
            if (isFollowBot(akBot.name)) {
                //if this is a followed bot just continue
            } else {
                putBotIntoTempMap(akBot);
            }
            bots.add(akBot);
        }
        return bots;
    }

    /**
     * stick bot (single)
     */
    public int stickBot(String name, long value) {
        AKBot akBot = getBotByName(name);
        if (akBot == null) {
            Log.w(logTag, "the bot is not followed:" + name);
            return -1;
        }
        akBot.stickTime = value;
        StickChannelEvent event = new StickChannelEvent("stick-bot-event");
        EventBusHelper.sendEvent(event);
        int ret = updateStickTime(name, value);
        Log.i(logTag, "check update bot stick time ret:" + ret + ",time:" + value + ",name:" + name);
        return ret;
    }

    /**
     * stick bot with rx
     *
     * @param name
     * @return result of the stick update
     */
    public Observable<Integer> stickBotWithRx(String name, long value) {
        // Deferred until subscription and run on the subscribing thread, with one value and then
        // completion.
        return Observable.create(e -> emitStickBot(name, value, e));
    }

    private void emitStickBot(String name, long value, ObservableEmitter<Integer> e) {
        int res = stickBot(name, value);
        e.onNext(res);
        e.onComplete();
    }

    /**
     * Writes only the stick_time column of the matching row.
     */
    private int updateStickTime(String innerID, long newValue) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("stick_time", newValue);
        return getDbHelper().update("bots", contentValues, "inner_id=?", new String[]{innerID});
    }

    /**
     * sync bot
     */
    public Akeychat.AllBotsInfoSyncResponse syncBot() {
        // Sends the sync IQ synchronously on the calling thread and returns the
        // AllBotsInfoSyncResponse type that handleSyncBotInfoResponse consumes, or null when
        // sending throws or the reply is of another type.
        List<Akeychat.BotSyncInfo> mInfoList = new ArrayList<>();
        ArrayList<AKBot> allBots = getBotList();
        int olderVersion = getDbHelper().getOlderVersion();
        // Local inner ids and version codes are sent only when getOlderVersion returns 63 or more;
        // otherwise the request carries an empty list.
        if (olderVersion >= 63) {
            for (AKBot akBot : allBots) {
                Akeychat.BotSyncInfo.Builder builder = Akeychat.BotSyncInfo.newBuilder();
                builder.setInnerId(akBot.name);
                builder.setVersioncode(akBot.versionCode);
                mInfoList.add(builder.build());
            }
        }
        IqFromTo fromTo = UserManager.getIQFromTo();

        AllBotsInfoSyncIQ iq = new AllBotsInfoSyncIQ(mInfoList, fromTo);
        Stanza stanza = null;
        try {
            stanza = ConnectionManager.Companion.getInstance().sendIQDirectly(iq);

        } catch (Exception e) {
            e.printStackTrace();
            Log.w(logTag, "AllBotSyncIQ failed");
            return null;
        }
        // The instanceof check also covers a null stanza, which yields null.
        if (stanza instanceof AllBotsInfoSyncIQ) {
            return ((AllBotsInfoSyncIQ) stanza).getSyncResponse();
        }
        return null;
    }

    public Observable<Akeychat.OpBaseResult> unfollowBot(String innerId) {
        IqFromTo fromTo = UserManager.getIQFromTo();
        // Only sends the request and maps the reply. Local removal happens in
        // handleUnFollowPresence.
        UnsubscribeBotIQ unfollow = new UnsubscribeBotIQ(innerId, fromTo);
        return ConnectionManager.Companion.getInstance().sendIQWithRx(unfollow)
                .map(s -> getUnfollowResult(s));
    }

    private static Akeychat.OpBaseResult getUnfollowResult(Stanza stanza) {
        UnsubscribeBotIQ unsubscribeBotIQ = (UnsubscribeBotIQ) stanza;
        Akeychat.OpBaseResult result = unsubscribeBotIQ.getmProtoResponse().getResult();
        return result;
    }


    /**
     * Exact key lookup; unlike isFollowBot, it does not strip a JID domain.
     */
    public AKBot getBotByName(String name) {
        if (botMap == null) {
            return null;
        }
        if (name == null) {
            Log.w(logTag, "you want get  a bot but give me null name");
            return null;
        }
        return botMap.get(name);
    }

    /**
     * Followed bots take priority; the temp map is only a fallback for search results.
     */
    public AKBot getBotAnyway(String name) {
        AKBot botByName = getBotByName(name);
        if (botByName == null) {
            botByName = getTempBotByName(name);
        }
        return botByName;
    }

    private void ensureBotMap() {
        // Lets putBotIntoMap work even when it is called before init.
        if (botMap == null) {
            botMap = new ConcurrentHashMap<>();
        }
    }

    private synchronized void ensureTempBotMap() {
        // Synchronized so that concurrent first puts create a single temp map.
        if (tempBotMap == null) {
            tempBotMap = new ConcurrentHashMap<>();
        }
    }


}
