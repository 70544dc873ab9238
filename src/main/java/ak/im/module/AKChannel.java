package ak.im.module;

import im.utils.PinyinUtils;

import android.text.TextUtils;

/**
 * A channel (an organisation's article account). The name is its inner id.
 */
public class AKChannel {

    public String name;
    public String nick;
    public String channelID;
    public String avatarKey;
    public String description;
    public String org;
    public String orgDes;
    public String manager;
    public long versionCode;
    public long stickTime;
    public long createTime;
    public long updateTime;
    public boolean isPublic = true;
    public boolean isDefault;

    public AKChannel(String name) {
        this.name = name;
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
}
