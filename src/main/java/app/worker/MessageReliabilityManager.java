/*
 * Tracks outgoing XMPP messages and presences until a receipt confirms them, resending on timeout
 * and moving them to an offline queue when that is needed. The add methods store a wrapper in
 * pendingPackets and schedule a timeout in resendScheduler. When the timeout expires,
 * timeoutCallback calls ifPacketIN, which resends the stanza or, once the wrapper reports its
 * count is used up, reports an error or queues the stanza offline. Receipts passed to addMessage
 * are taken by the receiver thread, which removes the pending entry and publishes success. The
 * offline thread drains its queue only while the online flag set by sendOffLineMessage holds, and
 * initialize must run before any add method because it creates pendingPackets and resendScheduler.
 */
package app.worker;

import app.im.AppConstants;
import ak.im.module.ChatMessage;
import ak.im.module.CtrlMessage;
import ak.im.module.ReceiveReceiptMessage;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UnstableChatManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.XmppConnectionManager;
import ak.im.uitls.AKCCheckPoint;
import im.utils.DelayedItem;
import im.utils.DelayedStanzaCache;
import im.utils.DelayedTaskCallback;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.PacketBase;
import im.utils.PresencePacket;
import im.utils.ShapeItem;
import im.utils.StanzaPacket;
import app.smack.ReliabilityRegisterIQ;
import app.callback.PendingFileXmppSendManager;
import app.config.CheckpointGroup;
import app.event.ChatMessageChangeEvent;
import event.UiUpdateEvent;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;

/**
 * @class describe: 消息可靠性实现
 */
public class MessageReliabilityManager {

  /**
   * Loop flag for both worker threads; destroy clears it and interrupts them so that blocked waits
   * return and the loops exit.
   */
  private volatile boolean running = true;

  private Thread receiverThread;
  private Thread offlineThread;
  private Lock receiptLock = new ReentrantLock();
  private Lock offlineLock = new ReentrantLock();
  private Condition receiptAvailable = receiptLock.newCondition();
  private Condition offlineAvailable = offlineLock.newCondition();
  /**
   * Each queue is guarded by its own lock and woken through its own condition: receiptQueue by
   * receiptLock and receiptAvailable, offlineQueue by offlineLock and offlineAvailable.
   */
  private Queue receiptQueue = new LinkedList();
  private Queue offlineQueue = new LinkedList();
  /**
   * Volatile so that the offline thread sees changes made by sendOffLineMessage and
   * waitingForOnline from other threads.
   */
  private volatile boolean online = false;

  private static MessageReliabilityManager instance;
  /**
   * Shared by the timeout path and the offline thread; each of them re-reads it from
   * XmppConnectionManager before sending.
   */
  private XMPPConnection connection; //消息发送

  static {
    // The singleton is created eagerly and its constructor is empty, so the working state only
    // exists after initialize.
    instance = new MessageReliabilityManager();
  }

  public static MessageReliabilityManager getInstance() {
    return instance;
  }

  private final String tag = "MessageReliabilityManager";
  /**
   * Keyed by stanza id, or by "with_stanzaId" for some messages; values are StanzaPacket or
   * PresencePacket wrappers, and the map stays null until initialize runs.
   */
  private ConcurrentMap pendingPackets;
  /**
   * Calls timeoutCallback when a scheduled key's delay expires.
   */
  private DelayedStanzaCache resendScheduler;

  private MessageReliabilityManager() {

  }


  /**
   * Blocks until a receipt is queued; if the wait is interrupted (as destroy does), it returns
   * null, which ReceiptProcessor logs and skips.
   */
  private ReceiveReceiptMessage takeReceipt() {
    receiptLock.lock();
    ReceiveReceiptMessage message = null;
    try {
      while (receiptQueue.isEmpty()) {
        receiptAvailable.await();
      }
      message = (ReceiveReceiptMessage) receiptQueue.poll();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } finally {
      receiptLock.unlock();
    }
    return message;
  }

  /**
   * Blocks until an offline stanza is queued and returns null if the wait is interrupted.
   */
  private Stanza takeOfflinePacket() {
    offlineLock.lock();
    Stanza packet = null;
    try {
      while (offlineQueue.isEmpty()) {
        offlineAvailable.await();
      }
      packet = (Stanza) offlineQueue.poll();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } finally {
      offlineLock.unlock();
    }
    return packet;
  }

  private boolean isOnline() {
    return online;
  }

  private void setOnline(boolean online) {
    this.online = online;
  }

  /**
   * Looks up the stored message by unique id and persists the status, timestamp and seqNo. It then
   * sets the in-memory status, checking the object after the persist call: "inprogress" with a
   * positive seqNo becomes "success", for example status "error" with seqNo 5. Otherwise it takes
   * the given status. Finally it updates the session's last sequence and posts a UI event.
   */
  private void updateMessageStatus(String messageId, String status, String timestamp, long seqNo) {
    ChatMessage terrible = MessageManager.getInstance().getOneMessageByUniqueId(messageId);
    if (terrible != null && !TextUtils.isEmpty(terrible.getUniqueId())) {
      MessageManager.getInstance().updateSendStatusAndTimestamp(terrible, status, timestamp, seqNo);
      if ("inprogress".equals(terrible.getStatus())
              && seqNo > 0) {
        terrible.setStatus("success");
      } else {
        terrible.setStatus(status);
      }
      terrible.setmSeqNO(seqNo);
      SessionManager.getInstance().updateSessionLocalLastMessageSeq(terrible);
      new UiUpdateEvent(terrible).action = "update-UI";
      EventBusHelper.sendEvent(new UiUpdateEvent(terrible));
    } else {
      Log.w(tag, "terrible msg is null or:" + terrible);
    }
  }

  /**
   * A null return means the unstable store had no such message, so no change event is posted.
   */
  private void updateUnstableStatus(String messageId, String status) {
    ChatMessage message = UnstableChatManager.getIntance().updateSendStatus(messageId, status);
    if (message == null) {
      return;
    }
    EventBus.getDefault().post(new ChatMessageChangeEvent(message, false, false));
  }

  /**
   * Closes the "s2" checkpoint opened in addMessageForReliability. If a checkpoint group existed,
   * it logs a send record unless the type contains "_receipts". The type is read from the im
   * msgtype, then the ctrl msgtype, then defaults to "". In the record, res is "1" only for
   * "success" and t is "0" only for single chats.
   */
  private void handleSendResult(final StanzaPacket store, String status, boolean isOffline) {
    Message message = (Message) store.getPacket();

    String messageId = message.getStanzaId();

    AKCCheckPoint.actionPointEnd(
            "CHECKPOINT_MESSAGE_SEND" + messageId, "s2");
    CheckpointGroup checkpointGroup = AKCCheckPoint.endCheckAction(
            "CHECKPOINT_MESSAGE_SEND" + messageId);

    if (checkpointGroup != null) {
      Log.debug(tag, "aliyunLog msg is " + message.toXML());
      String msgType = MessageManager.getStringProperty(message,
              "message.prop.im.msgtype");
      if (msgType == null) {
        msgType = MessageManager.getStringProperty(message,
                "message.prop.ctrl.msgtype");
      }
      if (msgType == null) {
        msgType = "";
      }
      if (!msgType.contains("_receipts")) {
        final String msgType2 = msgType;
        final String chatType = MessageManager.getStringProperty(message,
                "message.prop.chattype");
        AKCCheckPoint.aliyunLog(checkpointGroup.info(new HashMap<String, String>() {
          {
            put("res", "success".equals(status) ? "1" : "0");
            put("pn", UserManager.getInstance().getUserNameByJid(message.getTo().toString()));
            put("msgid", messageId);
            put("mt", msgType2);
            put("ms", "0");
            put("t", "single".equals(chatType) ? "0" : "1");
          }
        }), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_MSGSEND.getValue());
      }
    }

    // Both branches call the same method, so stanza types other than groupchat and chat get no
    // status update at all.
    if (message.getType().equals(Message.Type.groupchat)) {
      dispatchStatusUpdate(store, status, isOffline); // groupchat
    } else if (message.getType().equals(Message.Type.chat)) {
      dispatchStatusUpdate(store, status, isOffline); // sessionchat
    }
  }

  /*
        部分消息在被确认之后，如果收到消息发送失败的回执,需要重新把消息加入到发送列表,防止消息发送时候网络出问题之后的数据丢失
     */
  private void dispatchStatusUpdate(StanzaPacket packet, String status, boolean isOffline) {
    String timestamp = null;
    long seqNO = -1;
    Message msg = (Message) packet.getPacket();
    // The timestamp can arrive as a String (ReceiptProcessor stores the receipt date that way) or
    // as a Long, and stays null otherwise.
    Object value = MessageManager.getProperty(msg, "message.prop.timestamp");
    if (value instanceof String) {
      timestamp = (String) value;
    } else if (value instanceof Long) {
      timestamp = value.toString();
    }
    try {
      Object seqObject = MessageManager.getProperty(msg, "message.prop.seqNo");
      // seqNO stays -1 unless the property is a Long, and -1 never triggers the
      // inprogress-to-success switch in updateMessageStatus.
      if (seqObject instanceof Long) {
        seqNO = (Long) seqObject;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.i(tag, "update ui::" + msg.getStanzaId() + "::" + "type is::" + msg.getType() + "::" +
            "message types is::" + MessageManager.getStringProperty(msg,
            "message.prop.type")
            + "::" + "status is ::" + status + "," + "timestamp:" + timestamp + ",seqNO:" + seqNO);
    String messageType = MessageManager.getStringProperty(msg, "message.prop.type");
    if (messageType.equals("message.prop.type.chat")) {

      if ("unstable".equals(MessageManager.getStringProperty(msg,
              "message.prop.chattype"))) {
        updateUnstableStatus(MessageManager.getStringProperty(msg, "message.prop.id"),
                status);
      } else {
        updateMessageStatus(MessageManager.getStringProperty(msg, "message.prop.id"),
                status, timestamp, seqNO);
      }
    } else {
      String msgType = MessageManager.getStringProperty(msg,
              "message.prop.ctrl.msgtype");
      // This list also contains redpocket and tips_redpocket, which addOFFLineMessage's media list
      // lacks.
      if ("audio".equals(msgType)
              || "file".equals(msgType)
              || "image".equals(msgType)
              || "video".equals(msgType)
              || "card".equals(msgType)
              || "articles".equals(msgType)
              || "webpage".equals(msgType)
              || "muc_vote".equals(msgType)
              || "redpocket".equals(msgType)
              || "tips_redpocket".equals(msgType)) {
        if ("unstable".equals(MessageManager.getStringProperty(msg,
                "message.prop.chattype"))) {
          updateUnstableStatus(MessageManager.getStringProperty(msg, "message.prop.id"),
                  status);
        } else {
          updateMessageStatus(MessageManager.getStringProperty(msg, "message.prop.id"),
                  status, timestamp, seqNO);
        }
      } else {
        // Ctrl messages without a visible status get no UI update; after the timeout count is used
        // up, they go to the offline queue so they can be sent again once online.
        if (isOffline) {
          try {
            addOFFLineMessage(packet.getPacket());
          } catch (Exception e2) {
            Log.w(tag, "reconnect error" + msg.getStanzaId());
            e2.printStackTrace();
          }
        }
      }
    }

  }

  /**
   * Timeout handler for one scheduled item. A Message is looked up by the item's id, which is the
   * scheduling key and possibly "with_stanzaId". A Presence is looked up by its stanza id. A
   * missing entry means a receipt or a cancel already removed it, so nothing happens. Otherwise,
   * once the count is used up, a message is reported as "error" through the offline path; before
   * that, the stanza is resent on an authenticated connection or queued offline.
   */
  public void ifPacketIN(ShapeItem attachedObject) {
    Stanza packet = attachedObject.getStanza();
    if (packet instanceof Message) {
      StanzaPacket store = (StanzaPacket) pendingPackets.get(attachedObject.getId());
      if (store != null) {
        if (store.isCountEnough()) {
          handleSendResult(store, "error", true);
        } else {
          Log.i(tag, "time out and resend id is " + attachedObject.getId());
          connection =
                  XmppConnectionManager.Companion.getInstance().getConnection();
          if (connection == null || !connection.isAuthenticated()) {
            addOFFLineMessage(store.getPacket());
          } else {
            store.sendStanza(connection);
          }
        }
      }
    } else if (packet instanceof Presence) {
      PresencePacket pp = (PresencePacket) pendingPackets.get(packet.getStanzaId());
      if (pp != null) {
        if (pp.isCountEnough()) {
          Presence presence = (Presence) pp.getPacket();
          // Once the count is used up, presences without a status are queued offline, while
          // status-update presences are only logged and dropped.
          if (presence.getStatus() == null) {
            try {
              addOFFLineMessage(pp.getPacket());
            } catch (Exception e2) {
              Log.w(tag, "reconnect error" + packet.getStanzaId());
            }
          } else {
            Log.w(tag, "presence update resend failure" + packet.getStanzaId());
          }
        } else {
          Log.i(tag, "time out and resend id is " + packet.getStanzaId());
          connection =
                  XmppConnectionManager.Companion.getInstance().getConnection();
          if (connection == null || !connection.isAuthenticated()) {
            addOFFLineMessage(pp.getPacket());
          } else {
            pp.sendStanza(connection);
          }
        }
      }
    }
  }

  /**
   * 回执消息队列, 由接收线程处理
   */
  public void addMessage(ReceiveReceiptMessage message) {
    receiptLock.lock();
    if (message != null) {
      receiptQueue.add(message);
    } else {
      Log.w(tag, "add message is null");
    }
    receiptAvailable.signal();
    receiptLock.unlock();
  }

  /**
   * Builds the key under which receipts and cancels must find the entry. If "with" is present and
   * does not start with "customerservice", chat and attachment messages use with + "_" + stanzaId
   * (with "alice" and id "m1" this gives "alice_m1"). All others use the bare stanza id.
   */
  public void addMessageForReliability(Message message) {
    String type = MessageManager.getStringProperty(message, "message.prop.type");
    String msgtype =
            MessageManager.getStringProperty(message,
                    "message.prop.ctrl.msgtype");
    String with = MessageManager.getStringProperty(message,
            "message.prop.with");
    String key = message.getStanzaId();
    if (with != null && !with.startsWith("customerservice")) {
      key =
              "message.prop.type.chat".equals(
                      type) || CtrlMessage.isAttachmentMsg(
                      msgtype) ? with + "_" + message.getStanzaId() : message.getStanzaId();
    }
    if (key == null) {
      return;
    }
    // Only chat and attachment messages open checkpoints; the "s2" pair is closed in
    // handleSendResult.
    if ("message.prop.type.chat".equals(type)
            || CtrlMessage.isAttachmentMsg(msgtype)) {
      AKCCheckPoint.initCheckAction(
              "CHECKPOINT_MESSAGE_SEND" + message.getStanzaId());
      AKCCheckPoint.actionPointStart(
              "CHECKPOINT_MESSAGE_SEND" + message.getStanzaId(), "s2");
      AKCCheckPoint.initCheckAction(
              "CHECKPOINT_MESSAGE_SEND2" + message.getStanzaId());
      AKCCheckPoint.actionPointStart(
              "CHECKPOINT_MESSAGE_SEND2" + message.getStanzaId(), "s3");
    }

    // A new wrapper is created with 6, or with 10 when the type property equals
    // "message.prop.ctrl.msgtype". A message without a type property is neither stored nor
    // scheduled. For an existing key only the timeout is rescheduled, so the existing wrapper and
    // its count are kept.
    if (pendingPackets.get(key) == null) {
      StanzaPacket pd = null;
      String msgTypeCategories =
              MessageManager.getStringProperty(message, "message.prop.type");
      if (msgTypeCategories != null) {
        if (msgTypeCategories.equals("message.prop.type.chat")) {
          /**
           * @func 单聊和群聊消息发送
           */
          pd = new StanzaPacket(6, message);
        } else if (msgTypeCategories.equals("message.prop.ctrl.msgtype")) {
          pd = new StanzaPacket(10, message);
        } else {
          pd = new StanzaPacket(6, message);
        }
        pendingPackets.put(key, pd);
        resendScheduler.put(key, message, AppConstants.timeoutSeconds, TimeUnit.SECONDS);
      }
    } else {
      resendScheduler.put(key, message, AppConstants.timeoutSeconds, TimeUnit.SECONDS);
    }
  }

  public void addOFFLineMessage(Stanza packet) {
    // Passes timerOut true, so stanzas that are not chat or media can reach the offline queue.
    addOFFLineMessage(packet, true);
  }

  /**
   * Presences without an id and unavailable presences are not tracked. Status-less presences get
   * 3, status updates get 10, and an existing entry only gets a new timeout.
   */
  public void addPresenceForReliability(Presence presence) {
    if (presence.getStanzaId() == null) {
      return;
    }
    // 判断是否为unavailable
    if (Presence.Type.unavailable == presence.getType()) {
      return;
    }

    if (pendingPackets.get(presence.getStanzaId()) == null) {
      PresencePacket pd = null;
      if (presence.getStatus() == null) {
        pd = new PresencePacket(3, presence);
      } else {
        pd = new PresencePacket(10, presence);
      }
      pendingPackets.put(presence.getStanzaId(), pd);
      resendScheduler.put(presence.getStanzaId(), presence, AppConstants.timeoutSeconds,
              TimeUnit.SECONDS);
    } else {
      resendScheduler.put(presence.getStanzaId(), presence, AppConstants.timeoutSeconds,
              TimeUnit.SECONDS);
    }
  }

  /**
   * The scheduled timeout still fires later, but ifPacketIN then finds no entry and does nothing.
   */
  public void cancelReSendMsgById(String Id) {
    pendingPackets.remove(Id);
  }

  /**
   * The scan runs on its own thread so the caller is not held up by walking pendingPackets.
   */
  public void cancelSYSReliability(String id) {
    Thread thread = new SysMessageRemover(id);
    thread.setName("remove-sys");
    thread.start();
  }

  /**
   * Stops the backend worker threads.
   */
  public void destroy() {
    Log.i(tag, "worker destroy");
    // Interrupting wakes the threads from await or sleep so they can see running is false; pending
    // entries and scheduled timeouts are left as they are.
    running = false;
    if (receiverThread != null) {
      receiverThread.interrupt();
    }

    if (offlineThread != null) {
      offlineThread.interrupt();
    }
  }

  /**
   * Starts both worker threads and then creates the map and scheduler; calling it again starts
   * further threads and replaces both. The tag parameter hides the field and is only used for the
   * final log line.
   */
  public void initialize(final String tag) {

    receiverThread = new Thread(new ReceiptProcessor());
    receiverThread.setName("msg-receiver");
    receiverThread.setDaemon(true);
    receiverThread.start();

    offlineThread = new Thread(new OfflineMessageSender());
    offlineThread.setName("offline-msg-sender");
    offlineThread.setDaemon(true);
    offlineThread.start();

    pendingPackets = new ConcurrentHashMap();
    resendScheduler = new DelayedStanzaCache(timeoutCallback);

    // 此处xmpp connection可能为空
    connection = XmppConnectionManager.Companion.getInstance().getConnection();
    Log.d(tag, "worker start");
  }

  /**
   * Any failure while sending the register IQ, including a null connection, is swallowed, and the
   * online flag is set anyway so the offline thread starts draining.
   */
  public void sendOffLineMessage() {
    try {
      ReliabilityRegisterIQ registerIQ = new ReliabilityRegisterIQ("add");
      XmppConnectionManager.Companion.getInstance().getConnection().sendStanza(registerIQ);
    } catch (Exception e) {
    }
    setOnline(true);
  }

  /**
   * Stops the offline thread from draining, while stanzas keep accumulating in its queue.
   */
  public void waitingForOnline() {
    setOnline(false);
  }

  /**
   * Chat messages and the listed media ctrl types are never queued: they are marked "error" in the
   * store and the method returns. Other stanzas are queued only when timerOut is true, and are
   * skipped if an equal stanza is already queued. The condition is signalled even when nothing was
   * added.
   */
  public void addOFFLineMessage(Stanza packet, boolean timerOut) {
    String msgType = null;
    String content = null;
    if (packet instanceof Message) {
      msgType = MessageManager.getStringProperty((Message) packet,
              "message.prop.type");
      if (msgType != null && msgType.equals("message.prop.type.chat")) {
        Log.i(tag, "text message resend offline");
        this.updateMessageStatus(
                MessageManager.getStringProperty((Message) packet, "message.prop.id"),
                "error", null, -1);
        return;
      }
      content = MessageManager.getStringProperty((Message) packet,
              "message.prop.ctrl.msgtype");
      if ("audio".equals(content)
              || "file".equals(content)
              || "image".equals(content)
              || "video".equals(content)
              || "muc_vote".equals(content)
              || "card".equals(content)
              || "articles".equals(content)
              || "webpage".equals(content)) {
        Log.i(tag, "media message resend offline");
        this.updateMessageStatus(
                MessageManager.getStringProperty((Message) packet, "message.prop.id"),
                "error", null, -1);
        return;
      }
    }

    // With timerOut false, stanzas that are not chat or media are dropped without being queued.
    if (!timerOut) {
      return;
    }

    offlineLock.lock();
    if (packet != null) {
      if (!offlineQueue.contains(packet)) {
        Log.i(tag, "add offline message id is " + packet.getStanzaId());
        offlineQueue.add(packet);
      }
    } else {
      Log.w(tag, "add packet is null");
    }
    offlineAvailable.signal();
    offlineLock.unlock();
  }

  /**
   * While online with an authenticated connection, it blocks for the next queued stanza and
   * resends messages and presences; IQ stanzas are taken and dropped. A failed send requeues the
   * stanza and pauses 2 seconds. While offline, it checks the flag every second.
   */
  private class OfflineMessageSender extends Thread {

    @Override
    public void run() {
      while (running) {
        if (isOnline()) {
          connection = XmppConnectionManager.Companion.getInstance().getConnection();
          if (connection != null && connection.isAuthenticated()) {
            Stanza packet = takeOfflinePacket();
            try {
              Log.i(tag, "send offline message id is " + packet.getStanzaId());
              // The connection is fetched again because the blocking take can last long after the
              // earlier check; with no connection, the stanza is put back.
              connection = XmppConnectionManager.Companion.getInstance().getConnection();
              if (connection == null) {
                addOFFLineMessage(packet);
                continue;
              }
              if (packet instanceof Message) {
                Message message = (Message) packet;
                // The sender is rewritten to the current connection's user, so the resent message
                // carries the address of the live session.
                message.setFrom(connection.getUser());
                connection.sendStanza(message);
              } else if (packet instanceof Presence) {
                connection.sendStanza(packet);
              } else if (packet instanceof IQ) {
              }
            } catch (NullPointerException e) {
              e.printStackTrace();
              if (packet != null) {
                Log.w(tag, "packet is illegal:" + packet.toXML());
              }
            } catch (Exception e) {
              e.printStackTrace();
              // Requeues through the one-argument overload, so chat and media messages are marked
              // "error" here instead of being queued again.
              addOFFLineMessage(packet);
              try {
                Thread.sleep(2000);
              } catch (InterruptedException e1) {
                e.printStackTrace();
              }
            }
          }

        } else {
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

      }
    }
  }

  /**
   * Consumes receipts in arrival order. A receipt with an id but no type still removes its pending
   * entry. A "message" receipt copies delivery data into the stored packet, clears the pending and
   * pending-file entries, and reports success; a "presence" receipt only clears its entry.
   */
  private class ReceiptProcessor extends Thread {

    @Override
    public void run() {
      while (running) {
        ReceiveReceiptMessage message = takeReceipt();
        if (message == null) {
          Log.w(tag, "message is null");
          continue;
        }
        try {
          if (message.getMessageType() == null || message.getMessageID() == null) {
            if (message.getMessageType() == null && message.getMessageID() != null) {
              Log.w(tag, "message type is null:" + message.getMessageID());
              pendingPackets.remove(message.getMessageID());
              continue;
            }
            Log.w(tag, "message type and id both null::" + message.toString());
            continue;
          }
          if (message.getMessageType().equals("message")) {
            StanzaPacket store =
                    (StanzaPacket) pendingPackets.get(message.getMessageID());
            if (store != null) {
              String date = message.getTimestamp();
              long seqNO = message.getmSeqNO();
              // Timestamp and seqNo are copied only when the date is non-empty;
              // dispatchStatusUpdate reads them back. For example, seqNo 42 reaches
              // updateMessageStatus and turns an "inprogress" message into "success".
              if (!TextUtils.isEmpty(date)) {
                MessageManager.addProperty(store.getPacket(),
                        "message.prop.timestamp", date);
                MessageManager.addProperty(store.getPacket(),
                        "message.prop.seqNo", seqNO);
              }
              pendingPackets.remove(message.getMessageID());
              PendingFileXmppSendManager.getInstance().remove(message.getMessageID());

              handleSendResult(store, "success", false);
            } else {
              Log.i(tag, "message receipts not be used:" + message.getMessageID());
            }
          } else if (message.getMessageType().equals("presence")) {
            PresencePacket store =
                    (PresencePacket) pendingPackets.get(message.getMessageID());
            if (store != null) {
              pendingPackets.remove(message.getMessageID());
            } else {
              Log.i(tag, "presence receipts not be used:" + message.getMessageID());
            }
          } else {
            Log.w(tag, "receive illegal message receipts, id is " + message.getMessageID());
          }
        } catch (Exception e) {
          Log.w(tag, "is Exception");
          e.printStackTrace();
        }
      }
    }
  }

  private class SysMessageRemover extends Thread {

    String sysId;

    public SysMessageRemover(String id) {
      sysId = id;
    }

    /**
     * Removes every pending message whose trimmed body equals the given id and skips presence
     * entries; ConcurrentHashMap iteration allows removal while walking the entries.
     */
    @Override
    public void run() {
      try {
        for (Map.Entry<String, PacketBase> entry : (Set<Map.Entry<String, PacketBase>>) pendingPackets.entrySet()) {
          PacketBase store = entry.getValue();
          if (!(store.getPacket() instanceof Message)) {
            continue;
          }
          Message message = (Message) store.getPacket();
          String session = message.getBody();
          if (session != null && sysId.equals(session.trim())) {
            pendingPackets.remove(entry.getKey());
            Log.i(tag, "SYS remove successful session id is:" + session);
          }
        }
      } catch (Exception e) {
        Log.w(tag, "SYS remove failure");
      }
    }
  }

  /**
   * Connects scheduler expiry to ifPacketIN through the static singleton.
   */
  private DelayedTaskCallback timeoutCallback = new DelayedTaskCallback() {
    @Override
    public void doCallback(DelayedItem taskItem, DelayQueue<DelayedItem> delayQueue) {
      ShapeItem stanzaData = taskItem.getItem();
      instance.ifPacketIN(stanzaData);
    }
  };

}
