package app.chat;

import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.Group;
import app.config.AppConfig;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;

import java.util.List;

import kotlin.Pair;

/**
 * Where a page of messages goes in a chat list, and whether a group message shows read receipts.
 * The list holds ChatMessageItem rows: messages in ascending order, each run of them headed by a
 * time row.
 */
public class InsertIndexHelper {

    /**
     * Whether messages of this chat show group read receipts: a group chat, the receipt switch on,
     * the server supporting group receipts, and the group below the size the server sends receipts
     * for (a group not found counts as small enough, as when receipts are sent).
     */
    public static boolean isShowGroupReceipt(String chatType, String with) {
        if (!"group".equals(chatType)) {
            return false;
        }
        AppConfigManager config = AppConfigManager.getInstance();
        if (!config.getPrivacyShowSwitch() || !config.isSupportGroupReceipt()) {
            return false;
        }
        GroupManager groupManager = GroupManager.getInstance();
        Group group = groupManager.getGroupBySimpleName(groupManager.getSimpleNameByGroupname(with));
        return group == null || group.getRealGroupMemberCount() < AppConfig.INSTANCE.supportGroupReceiptMaxSize();
    }

    /**
     * The index to insert a page of older messages at: in front of the first listed message newer
     * than the page's last one (in front of its time row when it heads one), or 0.
     */
    public static int getInsertIndex(List messages, List chatItems) {
        if (chatItems == null || chatItems.isEmpty() || messages == null || messages.isEmpty()) {
            return 0;
        }
        ChatMessage last = (ChatMessage) messages.get(messages.size() - 1);
        int index = firstNewerIndex(chatItems, last);
        return index < 0 ? 0 : index;
    }

    /**
     * Where a page of newer messages goes: when its first message is newer than every listed one,
     * the last index and true (append at the end); otherwise the index in front of the first listed
     * message newer than the page's last one, and false.
     */
    public static Pair<Integer, Boolean> getInsertIndexForNewPage(List messages, List chatItems) {
        if (chatItems == null || chatItems.isEmpty() || messages == null || messages.isEmpty()) {
            return new Pair<>(0, true);
        }
        ChatMessage first = (ChatMessage) messages.get(0);
        ChatMessage lastListed = lastMessage(chatItems);
        if (lastListed == null || isNewer(first, lastListed)) {
            return new Pair<>(chatItems.size() - 1, true);
        }
        ChatMessage last = (ChatMessage) messages.get(messages.size() - 1);
        int index = firstNewerIndex(chatItems, last);
        if (index < 0) {
            return new Pair<>(chatItems.size() - 1, true);
        }
        return new Pair<>(index, false);
    }

    private static int firstNewerIndex(List chatItems, ChatMessage message) {
        for (int i = 0; i < chatItems.size(); i++) {
            Object value = ((ChatMessageItem) chatItems.get(i)).getValue();
            if (value instanceof ChatMessage && isNewer((ChatMessage) value, message)) {
                if (i > 0 && isTimeRow((ChatMessageItem) chatItems.get(i - 1))) {
                    return i - 1;
                }
                return i;
            }
        }
        return -1;
    }

    private static ChatMessage lastMessage(List chatItems) {
        for (int i = chatItems.size() - 1; i >= 0; i--) {
            Object value = ((ChatMessageItem) chatItems.get(i)).getValue();
            if (value instanceof ChatMessage) {
                return (ChatMessage) value;
            }
        }
        return null;
    }

    private static boolean isTimeRow(ChatMessageItem item) {
        return "time".equals(item.getType()) || "timestamp".equals(item.getType());
    }

    /**
     * Compares by sequence number when both messages have one, else by time stamp.
     */
    private static boolean isNewer(ChatMessage a, ChatMessage b) {
        if (a.getmSeqNO() > 0 && b.getmSeqNO() > 0) {
            return a.getmSeqNO() > b.getmSeqNO();
        }
        return parseTime(a.getTimestamp()) > parseTime(b.getTimestamp());
    }

    private static long parseTime(String timestamp) {
        try {
            return Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
