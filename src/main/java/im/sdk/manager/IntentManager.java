/*
 * Turns push notifications into navigation. A push is reduced to a message type and a JSON body.
 * Chat-style pushes are stored as a pending ChatIntent in the shared `currentChatIntent` field,
 * while call and unstable-chat pushes are passed to their own managers. Afterwards, a user who has
 * not logged in gets the app's launch activity, and a logged-in user has the pending chat opened
 * from the current top activity. `handleChatIntent` consumes the pending intent and clears it
 * unless the top activity is the launcher, so it stays available for a later call.
 */
package im.sdk.manager;

import ak.application.AKApplication;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.ApprovalNotificationActivity;
import ak.im.ui.activity.ChatActivity;
import ak.im.ui.activity.GroupChatActivity;
import im.utils.Log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

import org.pjsip.pjsua2.app.VoIpManager;

/**
 * A single-constant enum serves as the one shared instance that holds the pending chat intent.
 */
public enum IntentManager {
    Singleton;
    private String tag = "IntentManager";
    private ChatIntent currentChatIntent;
    /**
     * Set to true by `handleHuaWeiPushEvent` whenever the payload parses as a non-empty JSON
     * array; nothing in this class resets it.
     */
    public static boolean intentFromOutside = false;

    public static IntentManager getSingleton() {
        return Singleton;
    }

    /**
     * Passes `mayBeLogged` as true, so a push that arrives before login does not restart the
     * launcher while AKey activities are already alive.
     */
    public void handleIntent(Context c, String type, JSONObject obj) {
        handleIntent(c, type, obj, true);

    }

    public void checkAVPushIntent() {
        VoIpManager.getInstance().checkMCUPush();
    }

    public ChatIntent getCurrentChatIntent() {
        return currentChatIntent;
    }

    /**
     * Reads the pending intent and maps its chat type to a target screen and extra. It starts that
     * screen from the top activity and returns early, without clearing anything, if there is no
     * intent, no top activity or an unknown type.
     */
    public void handleChatIntent() {
        ChatIntent ci = getCurrentChatIntent();
        if (ci == null) {
            Log.w(tag, "current a-key intent is null");
            return;
        }
        Activity ca = AKApplication.getTopActivity();
        if (ca == null) {
            Log.w(tag, "handle chat intent failed for empty activity");
            return;
        }
        Intent i = null;
        // Holds the chat type string that `handleIntent` stored; a missing key yields null and
        // falls through to the illegal-type branch.
        String type = (String) ci.data.get("message.prop.chattype");
        Log.debug(tag, "type is " + type);
        if ("group".equals(type)) {
            i = new Intent(ca, GroupChatActivity.class);
            i.putExtra("aim_group", (String) ci.data.get("aim_group"));
        } else if ("single".equals(type)) {
            i = new Intent(ca, ChatActivity.class);
            i.putExtra("aim_user", (String) ci.data.get("aim_user"));
        } else if ("feedback".equals(type)) {
            i = new Intent(ca, ChatActivity.class);
            i.putExtra("aim_user", (String) ci.data.get("aim_user"));
        } else if ("channel".equals(type)) {
            i = new Intent(ca, ChatActivity.class);
            String jid = (String) ci.data.get("aim_user");
            // Keeps only the part before the first "@", so "news@host" becomes "news"; a value
            // without "@" is passed unchanged.
            jid = jid.split("@")[0];
            i.putExtra("aim_user", jid);
        } else if ("bot".equals(type)) {
            i = new Intent(ca, ChatActivity.class);
            String jid = (String) ci.data.get("aim_user");
            jid = jid.split("@")[0];
            i.putExtra("aim_user", jid);
        } else if ("approval_notice".equals(type)) {
            i = new Intent(ca, ApprovalNotificationActivity.class);
        } else {
            Log.w(tag, "illegal chat type ignore it");
            return;
        }
        // Every target screen receives the security start mode and the chat type, whichever branch
        // chose it.
        i.putExtra("start_mode_key", AKeyManager.isSecurity());
        i.putExtra("message.prop.chattype", type);
        ca.startActivity(i);

        boolean isLauncher = ca instanceof AKeyLauncherActivity;
        Log.i(tag, "we start a chat activity " + isLauncher + ",name is " + ca.getLocalClassName());

        // the pending intent is kept while the launcher is on top
        if (!isLauncher) {
            setCurrentChatIntent(null);
        }
    }

    /**
     * Carries one push's routing: `purpose` names the kind of push, and `data` holds the string
     * extras that `handleChatIntent` later reads.
     */
    public static class ChatIntent {

        public static String CHAT = "chat";
        public static String VOIP = "voip";
        public static String MCU = "mcu";
        public static String UNSTABLE = "unstable";
        public String purpose;
        public HashMap data = new HashMap();

        @Override
        public String toString() {
            return "AKeyIntent{" +
                    "purpose='" + purpose + '\'' +
                    ", data=" + data +
                    '}';
        }
    }

    public void setCurrentChatIntent(ChatIntent currentChatIntent) {
        this.currentChatIntent = currentChatIntent;
    }

    /**
     * Accepts either a JSON array of objects or a single object. The array form is tried first,
     * and the object form is the fallback when array parsing throws or yields nothing.
     */
    public void handleHuaWeiPushEvent(Context c, String payload) {
        Log.i(tag, "check data:" + payload);
        String messageType = "";
        JSONObject content = null;
        try {
            JSONArray ja = JSON.parseArray(payload);
            if (ja != null && ja.size() > 0) {
                intentFromOutside = true;
                // Across the elements, the last `asim_message_type` wins and the first non-null
                // `asim_message_body` wins. For example, [{type: voip_invite}, {body: B}] yields
                // type voip_invite with body B.
                for (int x = 0; x < ja.size(); x++) {
                    JSONObject o = (JSONObject) ja.get(x);
                    if (o.containsKey("asim_message_type")) {
                        messageType = o.getString("asim_message_type");
                    }
                    if (content == null) {
                        content = o.getJSONObject("asim_message_body");
                    }
                }
                // Returns after the array form even if no type was found; `handleIntent` then
                // matches no branch but still runs its launch-or-open step.
                handleIntent(c, messageType, content);
                return;
            }
        } catch (Exception e) {

        }
        // The catch above swallows array parse failures, so `messageType` and `content` may still
        // carry values from a partly read array.
        try {
            JSONObject o = JSON.parseObject(payload);
            if (o.containsKey("asim_message_type")) {
                messageType = o.getString("asim_message_type");
            }
            if (content == null) {
                content = o.getJSONObject("asim_message_body");
            }
            handleIntent(c, messageType, content);
        } catch (Exception e) {
            Log.w(tag, "handle push failed:" + e.getMessage());
        }
    }

    /**
     * Each recognised chat type fills a fresh ChatIntent and stores it as pending. The voip, mcu
     * and unstable types are handed to their managers without being stored, and an unknown type
     * leaves any earlier pending intent untouched. Parsing errors are printed and swallowed so
     * that the launch step below always runs.
     */
    public void handleIntent(Context c, String type, JSONObject obj, boolean mayBeLogged) {
        ChatIntent ci = new ChatIntent();

        try {
            String jid;
            if ("single_chat_message".equals(type)) {
                jid = obj.getString("sender");
                if (TextUtils.isEmpty(jid)) {
                    // no chat to open; the catch below lets the app still come up
                    throw new IllegalArgumentException("single chat push without sender");
                }
                // Qualifies a bare sender with the server's XMPP domain, so "alice" becomes
                // "alice@" plus that domain; an already qualified ID is kept as is.
                if (!jid.contains("@")) {
                    jid = jid + "@" + AppConfigManager.getInstance().getServer().getXmppDomain();
                }
                ci.purpose = ChatIntent.CHAT;
                ci.data.put("aim_user", jid);
                ci.data.put("message.prop.chattype", "single");
                setCurrentChatIntent(ci);
            } else if ("bot_chat_message".equals(type)) {
                jid = obj.getString("sender");
                ci.purpose = ChatIntent.CHAT;
                ci.data.put("aim_user", jid);
                ci.data.put("message.prop.chattype", "bot");
                setCurrentChatIntent(ci);
            } else if ("channel_chat_message".equals(type)) {
                jid = obj.getString("sender");
                ci.purpose = ChatIntent.CHAT;
                ci.data.put("aim_user", jid);
                ci.data.put("message.prop.chattype", "channel");
                setCurrentChatIntent(ci);
            } else if ("group_chat_message".equals(type)) {
                // Group IDs arrive without a domain, and the server domain is always appended
                // here.
                jid = obj.getString("group") + "@" + AppConfigManager.getInstance().getServer().getXmppDomain();
                ci.purpose = ChatIntent.CHAT;
                ci.data.put("aim_group", jid);
                ci.data.put("message.prop.chattype", "group");
                setCurrentChatIntent(ci);
            } else if ("voip_invite".equals(type)) {
                ci.purpose = ChatIntent.VOIP;
                VoIpManager.getInstance().handleVoIPPushMessage(obj);
            } else if ("mcu_invite".equals(type)) {
                ci.purpose = ChatIntent.MCU;
                VoIpManager.getInstance().handleMCUPushMessage(obj);
            } else if ("unstable_chat_message_invite".equals(type)) {
                ci.purpose = ChatIntent.UNSTABLE;
                UnstableChatManager.getIntance().handleUnstablePushMessage(obj);
            } else if ("notification_chat_message".equals(type)) {
                ci.purpose = ChatIntent.CHAT;
                ci.data.put("message.prop.chattype", "approval_notice");
                setCurrentChatIntent(ci);
            } else if ("feedback_chat_message".equals(type)) {
                // A feedback sender is converted by UserManager before being stored as the chat
                // target.
                jid = UserManager.getFeedBackWithByJid(obj.getString("sender"));
                ci.purpose = ChatIntent.CHAT;
                ci.data.put("aim_user", jid);
                ci.data.put("message.prop.chattype", "feedback");
                setCurrentChatIntent(ci);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int activityCount = AKApplication.getAkeyActivityCount();
        Log.i(tag, "receive push with:" + type + ",obj:" + obj + ",c:" + activityCount);
        // A user who is not logged in gets the launcher, unless AKey activities already exist and
        // `mayBeLogged` is true. A logged-in user has the pending chat opened immediately.
        if (!AKApplication.isAppHadLogin()) {
            if (activityCount > 0 && mayBeLogged) {
                Log.w(tag, "do not need start launcher again");
                return;
            }
            Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
            if (i == null) {
                Log.w(tag, "i is null so return");
                return;
            }

            // NEW_TASK lets the launch start from a non-activity context such as a push receiver.
            // CLEAR_TOP reuses an existing launcher instance by clearing the activities above it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            c.startActivity(i);
        } else {
            // For call and unstable-chat pushes, no new intent is stored on this path.
            handleChatIntent();
        }
    }
}
