/*
 * Declares the contract for a chat screen that holds messages in a message pool, turns them into
 * ChatMessageItem rows, and pages older and newer messages in from the database or the server. It
 * also covers per-operation permission checks, sending, lookups by uid or timestamp, drag and
 * bulk-delete events, and remote-destroy handling. The paging methods, their cancel methods and
 * destroy all belong to the same screen.
 */
package app.contract;

import ak.im.module.AKSessionBean;
import ak.im.module.AKTopic;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.MessagePool;

import app.event.AttachSendProgressEvent;
import app.event.ChatMessageChangeEvent;
import app.event.ItemList;

import io.reactivex.Single;

import java.util.List;

public interface ChatView {

    AKSessionBean initSession(String sessionJid);

    boolean needShowEncryption();

    boolean checkMessageCanBeDestroyed(ChatMessage message);

    boolean sessionInfoIsNullAllowPullMsg();

    void refreshWhenLoadLatest();

    void displayAllMessageInPool();

    ChatMessageItem createTimestampItem(String time, long longTime);

    /**
     * Returns an int rather than void, so callers receive a value for each message added.
     */
    int addOneMessageIntoChatView(ChatMessage msg);

    ChatMessageItem createMessageItem(ChatMessage msg);

    boolean isDoNotDisplayMessage(ChatMessage msg);

    /**
     * 添加消息体到消息池中
     * @param msg 需要添加到消息池中的消息体
     */
    void addMessageIntoMessagePool(ChatMessage msg);

    /**
     * 设置是否正在加载消息内容
     * @param isLoading 是否正在加载消息内容
     */
    void setIsLoading(boolean isLoading);


    boolean isSkipThisMessage(ChatMessage msg);

    boolean checkWhetherMessageInPool(ChatMessage msg);

    boolean isChannelLike(String chatType);

    boolean isCallMsg(String msgType);

    /**
     * Three overloads locate a message by the object itself, by a timestamp or by a uid string.
     */
    int getMessagePosition(ChatMessage msg);

    int getMessagePosition(long timestamp);

    int getMessagePosition(String uid);

    /**
     * Each beforeOpCheck method returns whether the operation may go ahead. showToast asks for a
     * toast that explains a refusal, where the check has one.
     */
    boolean beforeOpCheckDelete(ChatMessage msg, boolean showToast);

    boolean beforeOpCheckRemoteDestroy(ChatMessage msg, boolean showToast);

    boolean beforeOpCheckTransmit(ChatMessage msg, boolean showToast);

    /**
     * Unlike the other checks, this one takes a third boolean parameter.
     */
    boolean beforeOpCheckCollect(ChatMessage msg, boolean showToast, boolean unused);

    boolean beforeOpCheckMessageAttach(ChatMessage msg, boolean showToast);

    void sendOneMessage(ChatMessage msg);

    /**
     * 发送消息组件入库展示
     *
     * @param chatMessage 消息组件
     */
    void handleMsgPoolAfterSend(ChatMessage chatMessage);

    void handleRefreshEvent(ChatMessageChangeEvent event);

    void handleSyncAllFinishEvent();

    void handleSessionSyncFinishEvent();

    /**
     * The one-argument form leaves out the needWaterfall flag that the overload below adds.
     */
    void loadMessageFromDatabase(boolean scroll2Bottom);

    void loadMessageFromDatabase(boolean scroll2Bottom, boolean needWaterfall);

    void jumpToMessage(ChatMessage msg, boolean isNeedJumpChatRoom);

    void handleMessageStatusAfterLoadDB(List<ChatMessage> list);

    /**
     * 加载上一页
     * @param maxSeq 当前最大的消息的sequenceNumber
     */
    void loadOneOlderPageFromServer(long maxSeq);

    /**
     * 通过当前最小的消息sequenceNumber加载到ChatView中
     * @param isMulti true为多端创建的topic
     */
    void loadOneOlderPage(ChatMessage msg, ChatMessage currMsg, boolean isMulti);

    /**
     * 获取当前页之后一页消息，在ChatMessage msg的消息之后插入，currMsg为当前页最后一条消息，该消息暂定为插入时的页面底部
     *
     * @param msg     插入点
     * @param currMsg 当前页最后一条消息
     */
    void loadOneNewerPage(ChatMessage msg, ChatMessage currMsg);

    /**
     * 通过当前最大的seq加载其后的一页幻影消息
     * @param maxSeq 当前最大的seq
     */
    void loadOneNewerPageFromServer(long maxSeq, long maxTime, long maxId);

    /**
     * Separate cancel methods exist for the older-page and newer-page loaders, plus a general
     * cancelPageLoader.
     */
    void cancelOldPageLoader();

    void cancelNewPageLoader();

    void cancelPageLoader();

    ChatMessage getOneMessageByUid(String uid);

    void updateOneMessage(ChatMessage msg);

    void justReplaceThisMsg(ChatMessage msg);

    void jumpToMessageListBottom();

    void refreshItem(ChatMessageItem item);

    void refreshMessageReadStatus(ChatMessage msg);

    AKSessionBean getSessionInfo();

    /**
     * Both this method and generateChatItems take the same MessagePool: this one yields
     * ChatMessage objects, generateChatItems yields display items.
     */
    List<ChatMessage> assembleMessageList(MessagePool messagePool);

    ChatMessage getCurrentMaxSeqRcvTxtMsg();

    void destroy();

    List<ChatMessageItem> generateChatItems(MessagePool messagePool);

    /**
     * The older and newer page readers take the same pair of arguments, a sender string and a
     * database table name.
     */
    List<ChatMessage> readOlderPageMessageFromDB(String fromUser, String tableName);

    List<ChatMessage> readNewerPageMessageFromDB(String fromUser, String tableName);

    void pushUpChatRecord();

    /**
     * Returns an RxJava Single, so the result arrives later to a subscriber, as exactly one
     * message or an error.
     */
    Single<ChatMessage> getNextUnReadAudioMsg(ChatMessage msg);

    void setCallMessageRead();

    void handleUpDragEvent(int x, int y);

    /**
     * The down-drag handler also receives the currently selected text along with the coordinates.
     */
    void handleDownDragEvent(int x, int y, String currSelectTxt);

    void handleBulkDeleteEvent(ItemList event);

    List<ChatMessage> getAllImageMessage();

    void setTopic(AKTopic topic);

    void exportTopic();

    String getChatType();

    String getDisplayNameIgnoreRemark(String jid);

    void removeMessageBySrc(String key);

    void handleSessionRemoteDestroy(Object object);

    void removeMessage(ChatMessage msg);

    void handleAttachSendProgressEvent(AttachSendProgressEvent event);

    /**
     * Takes the jid and a timestamp, while handleSessionRemoteDestroy takes an untyped Object.
     */
    void handleJidRemoteDestroy(String fromJid, long timestamp);
}
