package ak.im.module;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drafts left in chats, kept while the app runs: the unsent text per chat, its burn mode and, in
 * groups, the members it mentions.
 */
public class TempSaveMessage {

    private static final TempSaveMessage INSTANCE = new TempSaveMessage();

    private final Map<String, CharSequence> tempSaveMapList = new ConcurrentHashMap<>();
    private final Map<String, String> tempSaveForBurnList = new ConcurrentHashMap<>();
    private final Map<String, List<User>> tempSaveForAtMessageUserList = new ConcurrentHashMap<>();

    private TempSaveMessage() {
    }

    public static TempSaveMessage getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the draft of a chat; in a group chat also the mentioned members.
     */
    public void saveMessage(String with, CharSequence text, String burnMode, List<User> atUsers, boolean isGroup) {
        if (with == null || text == null) {
            return;
        }
        tempSaveMapList.put(with, text);
        if (burnMode != null) {
            tempSaveForBurnList.put(with, burnMode);
        } else {
            tempSaveForBurnList.remove(with);
        }
        if (isGroup && atUsers != null) {
            tempSaveForAtMessageUserList.put(with, atUsers);
        } else {
            tempSaveForAtMessageUserList.remove(with);
        }
    }

    /**
     * Drops everything saved for a chat.
     */
    public void removeList(String with) {
        if (with == null) {
            return;
        }
        tempSaveMapList.remove(with);
        tempSaveForBurnList.remove(with);
        tempSaveForAtMessageUserList.remove(with);
    }

    public Map<String, CharSequence> getTempSaveMapList() {
        return tempSaveMapList;
    }

    public Map<String, String> getTempSaveForBurnList() {
        return tempSaveForBurnList;
    }

    public Map<String, List<User>> getTempSaveForAtMessageUserList() {
        return tempSaveForAtMessageUserList;
    }
}
