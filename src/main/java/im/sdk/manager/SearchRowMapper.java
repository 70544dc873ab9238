/*
 * Maps one row of the message query built by SearchManager.searchDataBySearchType into an
 * MSearchResultModel, reading columns by their c1 to c10 aliases. The row's chat type picks where
 * the conversation's display name comes from: the group, user, channel or bot records held by
 * their managers. A row whose peer is not found, whose bot is disabled, or whose chat type is not
 * one of the four gives null. For single chats, call records get a localized summary in place of
 * their stored content before matching.
 */
package im.sdk.manager;

import app.db.DataBaseHelper;
import app.im.StringResourceIds;
import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.MSearchResultModel;
import ak.im.module.SearchResultModel;
import ak.im.module.User;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import android.database.Cursor;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.pjsip.pjsua2.app.AKCallInfo;
import org.pjsip.pjsua2.app.CallLog;

import app.config.GsonHolder;

class SearchRowMapper implements DataBaseHelper.RowMapper {
    /**
     * Used only for its putIfMatches helper.
     */
    final SearchManager outer;
    /**
     * The raw search text, not the LIKE pattern built from it.
     */
    final String keyword;

    SearchRowMapper(SearchManager outer, String k) {
        this.outer = outer;
        keyword = k;
    }

    /**
     * Returns null when the row gives no result; organizeResults skips null entries in the
     * combined list.
     */
    @Override
    public SearchResultModel mapRow(Cursor rs, int i) {
        SearchResultModel searchResultModel = null;
        String chatType = rs.getString(rs.getColumnIndex("c3"));
        if ("single".equals(chatType)
            || "group".equals(chatType)
            || "channel".equals(chatType)
            || "bot".equals(chatType)) {
            String with = rs.getString(rs.getColumnIndex("c1"));
            // Only the part before the first '@' is kept for with and src, the simple name the
            // managers look up.
            with = with.split("@")[0];
            String content = rs.getString(rs.getColumnIndex("c2"));
            String src = rs.getString(rs.getColumnIndex("c5"));
            src = src.split("@")[0];
            String timeStamp = rs.getString(rs.getColumnIndex("c4"));
            String uniqueId = rs.getString(rs.getColumnIndex("c6"));
            String destroy = rs.getString(rs.getColumnIndex("c7"));
            String security = rs.getString(rs.getColumnIndex("c8"));
            String attachment = rs.getString(rs.getColumnIndex("c9"));
            String type = rs.getString(rs.getColumnIndex("c10"));
            // Group results are labelled with the group's nickname, and the content is recorded
            // under the message key only if it contains the keyword.
            if ("group".equals(chatType)) {
                //查询数据
                Group gps = GroupManager.getInstance().getGroupBySimpleName(with);
                if (gps != null) {
                    String name = gps.getNickName();
                    SparseArray<String> msgSparseArray = new SparseArray<>();
                    outer.putIfMatches(msgSparseArray, content, 4609, keyword);
                    MSearchResultModel m = new MSearchResultModel(5, with, msgSparseArray, 1, name);
                    m.setmChatType("group");
                    m.setmTimeStamp(timeStamp);
                    m.setmSrc(src);
                    m.setmMsgCount(1);
                    m.setmDestroy(destroy);
                    m.setUniqueId(uniqueId);
                    m.setmSecurity(security);
                    searchResultModel = m;
                }
            } else if ("single".equals(chatType)) {
                //查询数据
                User u;
                String currUser = AppConfigManager.getInstance().getUsername();
                // A conversation with the current user's own name is shown under the private cloud
                // user.
                if (currUser.equals(with)) {
                    u = UserManager.getInstance().getPrivateCloud();
                } else {
                    u = UserManager.getInstance().getUserInfoByName(with, false, false);
                }
                if (u != null) {
                    // Call rows get a summary as content: a video prefix for video calls, then the
                    // formatted duration when the call lasted longer than zero and was accepted or
                    // went through. Otherwise the text is void_cancle when the current user placed
                    // the call and in_call_not_get when someone else did.
                    if (ChatMessage.isCallType(type)) {
                        if ("ak_call".equals(type)){
                            // ak_call content is read as JSON into AKCallInfo; a null result drops
                            // the row.
                            AKCallInfo callInfo = GsonHolder.akGson().fromJson(content,AKCallInfo.class);
                            if (callInfo == null){
                                return null;
                            }
                            String caller = callInfo.getCaller();
                            String u1 = AppConfigManager.getInstance().getUsername();

                            if (caller.equals(u1)) {
                                String tint = "";
                                if ("video_p2p".equals(callInfo.getCallType())) {
                                    tint = StringUtils.getStrByResId(StringResourceIds.video_msg_x);
                                }
                                if (callInfo.getLength() > 0 && "accepted".equals(callInfo.getCallStatus())) {
                                    content = tint + StringUtils.getStrByResId(StringResourceIds.call_duration_x, TimeUtils.getCallDurHms(callInfo.getLength()));
                                } else {
                                    content = tint + StringUtils.getStrByResId(StringResourceIds.void_cancle);
                                }
                            } else {
                                String tint = "";
                                if ("video_p2p".equals(callInfo.getCallType())) {
                                    tint = StringUtils.getStrByResId(StringResourceIds.video_msg_x);
                                }

                                if (callInfo.getLength() > 0 && "accepted".equals(callInfo.getCallStatus())) {
                                    content = tint + StringUtils.getStrByResId(StringResourceIds.call_duration_x, TimeUtils.getCallDurHms(callInfo.getLength()));
                                } else {
                                    content = tint + StringUtils.getStrByResId(StringResourceIds.in_call_not_get);
                                }
                            }
                            // This check ignores case, like putIfMatches. Call rows are not
                            // filtered by content in SQL, so this is their only keyword filter.
                            if (!content.toLowerCase().contains(keyword.toLowerCase())) {
                                return null;
                            }
                        } else {
                            JSONObject json;
                            try {
                                // Other call types are parsed twice: fastjson only to read the
                                // caller field, and CallLog.loads for the rest. A parse failure, a
                                // missing caller or a null CallLog drops the row.
                                json = JSON.parseObject(content);
                            } catch (RuntimeException e) {
                                return null;
                            }
                            String caller = json == null ? null : json.getString("caller");
                            String u1 = AppConfigManager.getInstance().getUsername();

                            CallLog callInfo = CallLog.loads(content);
                            //query call info error,
                            if (callInfo == null || caller == null){
                                return null;
                            }
                            if (caller.equals(u1)) {
                                String tint = "";
                                if (callInfo.isVideo()) {
                                    tint = StringUtils.getStrByResId(StringResourceIds.video_msg_x);
                                }
                                if (callInfo.getDuration() > 0 && callInfo.isGoThrough()) {
                                    content = tint + StringUtils.getStrByResId(StringResourceIds.call_duration_x,
                                            TimeUtils.getCallDurHms(callInfo.getDuration()));
                                } else {
                                    content = tint + StringUtils.getStrByResId(StringResourceIds.void_cancle);
                                }
                            } else {
                                String tint = "";
                                if (callInfo.isVideo()) {
                                    tint = StringUtils.getStrByResId(StringResourceIds.video_msg_x);
                                }

                                if (callInfo.getDuration() > 0 && callInfo.isGoThrough()) {
                                    content = tint + StringUtils.getStrByResId(StringResourceIds.call_duration_x,
                                            TimeUtils.getCallDurHms(callInfo.getDuration()));
                                } else {
                                    content = tint + StringUtils.getStrByResId(StringResourceIds.in_call_not_get);
                                }
                            }
                            if (!content.toLowerCase().contains(keyword.toLowerCase())) {
                                return null;
                            }
                        }
                    }

                    // Non-call rows reach here with their content unchanged, already matched by
                    // LIKE in the query.
                    String name = u.getDisplayName();

                    SparseArray<String> msgSparseArray = new SparseArray<>();
                    outer.putIfMatches(msgSparseArray, content, 4609, keyword);
                    MSearchResultModel m = new MSearchResultModel(5, with, msgSparseArray, 1, name);
                    m.setmChatType(chatType);
                    m.setmTimeStamp(timeStamp);
                    m.setmSrc(src);
                    m.setmMsgCount(1);
                    m.setmDestroy(destroy);
                    m.setUniqueId(uniqueId);
                    m.setmSecurity(security);
                    searchResultModel = m;
                }
            } else if ("channel".equals(chatType)){
                // Channel results take the channel nick as their label; rows for channels not held
                // by ChannelManager give null.
                AKChannel channel = ChannelManager.getSingleton().getChannelByName(with);
                if (channel != null) {
                    String name = channel.nick;
                    SparseArray<String> msgSparseArray = new SparseArray<>();
                    outer.putIfMatches(msgSparseArray, content, 4609, keyword);
                    MSearchResultModel m = new MSearchResultModel(5, with, msgSparseArray, 1, name);
                    m.setmChatType(chatType);
                    m.setmTimeStamp(timeStamp);
                    m.setmSrc(src);
                    m.setmMsgCount(1);
                    m.setmDestroy(destroy);
                    m.setUniqueId(uniqueId);
                    m.setmSecurity(security);
                    searchResultModel = m;
                }

            } else if ("bot".equals(chatType)) {
                AKBot bot = BotManager.getSingleton().getBotByName(with);
                if (bot != null){
                    // Messages of a disabled bot are dropped, as in the local bot scan.
                    if(!bot.isEnable()){
                        return null;
                    }
                    String name = bot.nick;
                    SparseArray<String> msgSparseArray = new SparseArray<>();
                    outer.putIfMatches(msgSparseArray, content, 4609, keyword);
                    MSearchResultModel m = new MSearchResultModel(5, with, msgSparseArray, 1, name);
                    m.setmChatType(chatType);
                    m.setmTimeStamp(timeStamp);
                    m.setmSrc(src);
                    m.setmMsgCount(1);
                    m.setmDestroy(destroy);
                    m.setUniqueId(uniqueId);
                    m.setmSecurity(security);
                    searchResultModel = m;
                }

            }
        }
        return searchResultModel;
    }
}
