package ak.im.module;

import im.utils.PinyinUtils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A bot account. The name is its inner id; the menu is kept as a JSON array of items with
 * "name", "type" and "content".
 */
public class AKBot {

    public String name;
    public String nick;
    public String botID;
    public String avatarKey;
    public String description;
    public String manager;
    public JSONArray menu;
    public long versionCode;
    public long stickTime;
    public long createTime;
    public long updateTime;
    public long generateTime;
    public boolean isPublic;
    public boolean isDefault;
    public boolean isCustom;
    private boolean enable;

    public AKBot(String name) {
        this.name = name;
    }

    /**
     * The menu items of a stored menu; an empty list for no menu.
     */
    public static List<BotMenu> getBotMenuList(JSONArray menu) {
        List<BotMenu> list = new ArrayList<>();
        if (menu == null) {
            return list;
        }
        for (int i = 0; i < menu.size(); i++) {
            JSONObject item = menu.getJSONObject(i);
            if (item == null) {
                continue;
            }
            BotMenu m = new BotMenu();
            m.name = item.getString("name");
            m.type = item.getIntValue("type");
            m.content = item.getString("content");
            list.add(m);
        }
        return list;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * Pinyin of the shown name (the nickname, else the inner id), for sorting.
     */
    public String getPY() {
        String shown = TextUtils.isEmpty(nick) ? name : nick;
        String py = shown == null ? null : PinyinUtils.getPingYin(shown);
        return py == null ? "" : py;
    }

    /**
     * The index letter: the first letter of the pinyin, "#" when it is not A-Z.
     */
    public String getSortLetters() {
        String py = getPY();
        if (py.length() > 0) {
            String first = py.substring(0, 1).toUpperCase();
            if (first.matches("[A-Z]")) {
                return first;
            }
        }
        return "#";
    }

    /**
     * One bot menu entry; type 0 opens the content as a web page, type 1 sends it as text.
     */
    public static class BotMenu {
        public String name;
        public int type;
        public String content;
    }
}
