package im.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Patterns;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import app.im.StringResourceIds;
import codec.StringHelper;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.UserManager;

/**
 * String helpers: emptiness, names and jids, ids, hex text and the text rules of the input views.
 */
public class StringUtils {

    /** Separates a user name from the id of the server it lives on, e.g. "bob#s2". */
    private static final String SPLICER = "#";

    /** Separates a name from the rest of a search keyword, e.g. "bob:s2". */
    private static final String NAME_SPLICER = ":";

    /** Separates the parts of an AKey binding id: type, serial number and device path. */
    private static final String AKEY_BINDING_SEPARATOR = "_";

    private static final String DEFAULT_PASSCODE = "000000";

    private static final String SYMBOL_PREFIX = "-";

    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?\\d{5,15}$");

    private static final Pattern LEGAL_NAME_PATTERN = Pattern.compile("^[a-zA-Z0-9_\\u4e00-\\u9fa5]+$");

    public static String getStrByResId(int resId, Object... formatArgs) {
        return ResourceUtils.getStrByResId(resId, formatArgs);
    }

    public static String getString(Context context, int resId, Object... formatArgs) {
        return ResourceUtils.getString(context, resId, formatArgs);
    }

    public static String getString(Resources resources, int resId, Object... formatArgs) {
        return ResourceUtils.getString(resources, resId, formatArgs);
    }

    /** True for null or text of blanks only. */
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** True for null or "". */
    public static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean notEmpty(String s) {
        return !empty(s);
    }

    /** Null becomes "", anything else is returned as it is. */
    public static String doEmpty(String s) {
        return s == null ? getEmptyStr() : s;
    }

    public static String getEmptyStr() {
        return StringHelper.getEmptyString();
    }

    /** "bob" gives "bob@" plus the XMPP domain; a full jid (as the chat screen's aim_user) is returned as it is. */
    public static String getJidByName(String name) {
        return name != null && name.contains("@") ? name : UserManager.getJidByName(name);
    }

    /** The local part of a jid: "bob@host/res" gives "bob". */
    public static String getUserNameByJid(String jid) {
        if (jid == null) {
            return null;
        }
        int at = jid.indexOf('@');
        return at < 0 ? jid : jid.substring(0, at);
    }

    /** The phone number a phone-registered user is named by: the local part of the name. */
    public static String getCellphoneByName(String name) {
        return getUserNameByJid(name);
    }

    /** "g1" gives "g1@conference." plus the XMPP domain of the current server. */
    public static String getGroupNameBySimpleName(String simpleName) {
        return simpleName + "@conference." + AppConfigManager.getInstance().getServer().getXmppDomain();
    }

    /** The session id of a chat with "with" as seen by myName: "me_with". */
    public static String getSessionIdByName(String with, String myName) {
        return myName + "_" + with;
    }

    public static boolean isContainsSplicer(String name) {
        return name != null && name.contains(SPLICER);
    }

    public static boolean isContainsSplicerName(String keyword) {
        return keyword != null && keyword.indexOf(NAME_SPLICER) > 0;
    }

    public static String genMessageUniqueId() {
        return UUID.randomUUID().toString();
    }

    public static String genCtrlMessageUniqueId() {
        return UUID.randomUUID().toString();
    }

    public static String getDefaultPasscode() {
        return DEFAULT_PASSCODE;
    }

    /**
     * A group-list version may be taken over without a full sync only when it follows the local
     * one by exactly step.
     */
    public static boolean dontNeedSyncAllGroup(long localVersion, long remoteVersion, long step) {
        return localVersion + step == remoteVersion;
    }

    /**
     * The part of the insertion that still fits: with 120 characters present and a limit of 128,
     * the first 8 characters of the insertion.
     */
    public static String getInputContent(String current, String insertion, int limit) {
        int room = limit - (current == null ? 0 : current.length());
        if (room <= 0) {
            return "";
        }
        return insertion.length() <= room ? insertion : insertion.substring(0, room);
    }

    /**
     * The key a file is downloaded by through the proxy or another cloud prefix: the key without a
     * query string. An empty key (not a cloud file) gives "".
     */
    public static String parseForDownloadKey(String key, String url) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        int query = key.indexOf('?');
        return query < 0 ? key : key.substring(0, query);
    }

    public static String getStringWithSymbolPrefix(String s) {
        return TextUtils.isEmpty(s) ? "" : SYMBOL_PREFIX + s;
    }

    /** The number of ASCII characters at the start of s, up to the first other character. */
    public static int string2Asii(String s) {
        int i = 0;
        while (i < s.length() && s.charAt(i) < 0x80) {
            i++;
        }
        return i;
    }

    /** The UTF-16 code units of s as four lowercase hex digits each, e.g. "d83d". */
    public static String string2Unicode(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            sb.append(String.format("%04x", (int) s.charAt(i)));
        }
        return sb.toString();
    }

    public static boolean bonchatJudgePhone(String s) {
        return s != null && PHONE_PATTERN.matcher(s.trim()).matches();
    }

    /** Letters, digits, "_" and Chinese characters only. */
    public static boolean checkString(String s) {
        return s != null && LEGAL_NAME_PATTERN.matcher(s).matches();
    }

    public static boolean ifWebAddress(String s) {
        return s != null && Patterns.WEB_URL.matcher(s).find();
    }

    /** Bytes as hex pairs, 16 to a line. */
    public static String printableBytes(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xFF));
            sb.append((i % 16 == 15) ? "\r\n" : " ");
        }
        return sb.toString();
    }

    public static String getHexString(byte[] bytes) {
        return StringHelper.getHexString(bytes);
    }

    public static String bytesToHexString(byte[] bytes) {
        return StringHelper.getHexString(bytes);
    }

    /** The user name as hex text of its UTF-8 bytes, the id the AKey stores for the user. */
    public static String getAKeyUserIdByName(String name) {
        return StringHelper.getHexString(name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** "akey.bt_SN01_path" gives "akey.bt"; an id without parts gives "". */
    public static String getAKeyTypeByName(String bindingId) {
        String[] parts = splitBindingId(bindingId);
        return parts.length >= 2 ? parts[0] : "";
    }

    /** "akey.bt_SN01_path" gives "SN01"; an id without a serial number gives "". */
    public static String getAKeySn(String bindingId) {
        String[] parts = splitBindingId(bindingId);
        return parts.length >= 2 ? parts[1] : "";
    }

    private static String[] splitBindingId(String bindingId) {
        if (TextUtils.isEmpty(bindingId)) {
            return new String[0];
        }
        return bindingId.split(AKEY_BINDING_SEPARATOR);
    }

    /** A switch stored as "true"/"false" text. */
    public static boolean getDBSwicth(String value) {
        return Boolean.parseBoolean(value);
    }

    public static String generateListString(List<?> list, String separator) {
        if (list == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(o);
        }
        return sb.toString();
    }

    public static JSONArray arrayListToJsonArray(List<?> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            array.addAll(list);
        }
        return array;
    }

    /** Names longer than limit are cut to limit characters followed by "...". */
    public static String dealNameWithLimit(String name, int limit) {
        if (name == null || name.length() <= limit) {
            return name;
        }
        return name.substring(0, limit) + "...";
    }

    /** Full-width characters to their half-width forms; the ideographic space to a space. */
    public static String toSemiangle(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\u3000') {
                chars[i] = ' ';
            } else if (chars[i] >= '\uFF01' && chars[i] <= '\uFF5E') {
                chars[i] = (char) (chars[i] - 0xFEE0);
            }
        }
        return new String(chars);
    }

    /** The digits "0" to "9" in random order, for a scrambled keypad. */
    public static List<String> randomArr() {
        List<String> digits = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            digits.add(String.valueOf(i));
        }
        Collections.shuffle(digits);
        return digits;
    }

    /**
     * The tip text resId formatted with the given values, the first a group (its name or jid) shown
     * by its nickname once the group is known; null values are left out.
     */
    public static String generateGroupTipsContent(int resId, String group, String second, String third) {
        List<Object> args = new ArrayList<>();
        GroupManager groups = GroupManager.getInstance();
        ak.im.module.Group known = group == null ? null : groups.getGroupBySimpleName(groups.getSimpleNameByGroupname(group));
        String groupName = known == null ? group : known.getNickName();
        for (String v : new String[]{groupName, second, third}) {
            if (v != null) {
                args.add(v);
            }
        }
        return getStrByResId(resId, args.toArray());
    }

    /** The tip that the owner turned the group's screenshot punishment on or off. */
    public static String generateGroupTipsContentScreenShotPunlish(String groupName, String owner, boolean punish) {
        String state = getStrByResId(punish ? StringResourceIds.open : StringResourceIds.close);
        return getStrByResId(StringResourceIds.x_change_screenshot_publish_state, owner, state);
    }
}
