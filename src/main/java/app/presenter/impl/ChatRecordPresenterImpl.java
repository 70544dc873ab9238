/*
 * Drives a chat record: a MessagePool of messages keyed by unique id sits beside chatItems, the
 * display rows, and the insert, trim and removeMessage helpers change both. The drag handlers
 * compare visible seqs with the session's seq bookkeeping to fill gaps from the server or to page
 * in older or newer messages through abstract subclass loaders. RxJava producers run on the io
 * scheduler, and their main-thread observers change the rows and the view. Status pulls also hide
 * deleted messages and the quotes that point at them. The constructor needs a non-null view, host
 * and chatId, and clearItems creates chatItems when it is null.
 */
package app.presenter.impl;

import app.im.StringResourceIds;
import ak.im.module.AKSessionBean;
import ak.im.module.AKTopic;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageItem;
import ak.im.module.ChatMessageSorter;
import ak.im.module.ChatTimeStamp;
import ak.im.module.FeedbackSession;
import ak.im.module.IMMessage;
import ak.im.module.MessagePool;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import app.event.AttachSendProgressEvent;
import app.event.ChatMessageEvent;
import app.event.ContactEvent;
import app.event.ItemList;
import app.event.ChatMessageChangeEvent;
import app.event.ToastEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.TypeCastException;

import app.config.NetworkUtils;

import app.attach.ChatContract;

import app.chat.InsertIndexHelper;

import app.contract.ChatView;

import chat.RemoteDestroyHelper;

/** 消息记录 view 的 presenter 的实现抽象类<br/> */
public abstract class ChatRecordPresenterImpl extends BasePresenter implements ChatView {
  private String tag = "IChatRecordPresenterImpl";
  /** 新消息加载任务 */
  protected RxObserver newPageLoader;
  /**
   * Observer of the running older-page load; cancelOldPageLoader and destroy dispose it.
   */
  protected RxObserver oldPageLoader;
  /** 主加载任务 */
  protected RxObserver mainLoader;
  /** 新页的加载是否被裁剪过 */
  protected boolean newPageTrimmed = true;
  /** 旧页消息 是否已经被剪裁过 */
  protected boolean oldPageTrimmed = true;
  /** 上下文对象 */
  protected Context context;
  /** 业务View 处理接口 */
  protected ChatContract chatView;
  /** 消息记录对应的activity的实现 */
  protected IBaseActivity host;
  /** 本次查询的消息id */
  protected String chatId;
  /** 当前消息的类型 */
  protected String chatType;

  /**
   * Five minutes in milliseconds (1000 * 60 * 5 = 300000). Neighbouring messages further apart
   * than this get a timestamp row between them: 10:00 and 10:06 differ by 360000 and get one,
   * while 10:00 and 10:04 do not.
   */
  protected final long messageGapMillis = 1000L * 60 * 5;
  /** 消息池 */
  protected MessagePool messagePool = null;

  /** 消息列表的项目 */
  protected List chatItems;
  /** 是否正在加载消息 */
  protected boolean loading;
  /**
   * Set through setTopic. exportTopic refuses to run while it is null, and buildExportFile names
   * the output file after topic.topic.
   */
  protected AKTopic topic;

  /**
   * A single observer reused across clear-history tip runs. loadClearHistoryTip creates it once,
   * and afterwards starts a new run only when isDisposed() reports true.
   */
  RxObserver tipsSubscriber;

  /** 消息池为空时是否已经重新从数据库加载过 */
  boolean reloadedForEmptyPool = false;

  /**
   * First visible position seen by the previous handleDownDragEvent. A repeated value sends the
   * event down the unchanged-position path.
   */
  private int lastFirstPosition = -1;

  /**
   * Seq of the top message when the unchanged-position path last let an event through. A top seq
   * passes that path only when it differs from this value.
   */
  private long lastFirstSeqNo = -1;

  /**
   * End position seen by the previous handleUpDragEvent. An event with the same end position
   * returns right after the fast-down button update.
   */
  private int lastUpPosition = -1;

  protected boolean allowLoad = true;

  /**
   * Session of this record. getSessionInfo fills it lazily through initSession, and many load
   * paths stop or narrow their work while it is null.
   */
  protected AKSessionBean sessionInfo;//会话记录

  public String currentUid = null;
  /**
   * When longer than four characters, isWatchedMessage only accepts messages whose from equals
   * this value.
   */
  protected String watchedJid = null;//限制查看的jid

  /**
   * 构造方法
   *
   * @param listView consumer
   * @param activity 消息记录对应的activity
   * @param chatId 消息记录id
   * @param chatType 消息记录对应的类型
   */
  public ChatRecordPresenterImpl(
      ChatContract listView, IBaseActivity activity, String chatId, String chatType) {

    // chatType may be null; the three other arguments must not be. chatItems is not created here;
    // clearItems creates it when it is null.
    if (listView == null || activity == null || chatId == null)
      throw new IllegalArgumentException("params should not be null-in-chat-record-view");
    this.chatId = chatId;
    this.host = activity;
    context = activity.getContext();
    this.chatView = listView;
    messagePool = new MessagePool();
    this.chatType = chatType;
    // The need-hide set belongs to the MessageManager singleton, so clearing it drops uids
    // recorded by any earlier presenter. emitMessageStatus and hideReferencingMessages refill it
    // for this record.
    MessageManager.getInstance().getNeedHideRefSet().clear();
  }

  /**
   * Runs inside the map step of loadClearHistoryTip, on the io scheduler. It throws
   * NullPointerException when no clear record exists, and also when row 0 already holds that
   * record. The throw turns the stream into onError, which tipsSubscriber only logs, so the tip is
   * not added twice.
   */
  private ChatMessage addClearHistoryTip(String id, String s3) {
    ChatMessage chatMessage =
        SessionManager.getInstance().queryLastClearInfo(id, chatId, chatType, true);
    if (chatMessage == null) {
      throw new NullPointerException("chatMessage is null");
    } else {
      if (this.chatItems.size() > 0) {
        Object obj = ((ChatMessageItem) this.chatItems.get(0)).getValue();
        Log.debug(
            "lwxtest",
            "type " + ((ChatMessageItem) this.chatItems.get(0)).getType() + "," + ((ChatMessageItem) this.chatItems.get(0)).hashCode());

        if (obj instanceof ChatMessage) {
          Log.debug(
              "lwxtest",
              "uid: " + ((ChatMessage) obj).getUniqueId() + ",chat " + chatMessage.getUniqueId());
        }
        // Only row 0 is compared, by unique id.
        if (obj instanceof ChatMessage
            && ((ChatMessage) obj).getUniqueId().equals(chatMessage.getUniqueId())) {
          throw new NullPointerException("chatMessage had added");
        }
      }

      if (this.chatView != null) {
        chatView.addTipsMessage(createMessageItem(chatMessage));
      }
      return chatMessage;
    }
  }

  /**
   * Runs on the io scheduler as the source of exportTopic. Only rows of type text whose destroy
   * value is never_burn are written. Each becomes a sender-and-content line, a sender-time line
   * and a blank line, all ending with CRLF. The builder stays null until the first such row, so
   * null afterwards means nothing qualified.
   */
  private void buildExportFile(ObservableEmitter<File> e) {
    StringBuilder sb = null;

    for (ChatMessageItem item : (List<ChatMessageItem>) chatItems) {
      // 禁止导出语音消息
      if (!"text".equals(item.getType())) {
        // 过滤掉非text类型的消息
        continue;
      }
      ChatMessage msg = (ChatMessage) item.getValue();
      String content = msg.getContent();
      if (!"never_burn".equals(msg.getDestroy())) {
        // 过滤阅后即焚的消息
        continue;
      }
      if (sb == null) {
        sb = new StringBuilder();
      }

      // The sender name is the part of from before the first @, so u1@host/res gives u1. It is
      // resolved without the contact remark.
      String name = getDisplayNameIgnoreRemark(msg.getFrom().split("@")[0]);

      sb.append(ResourceUtils.getString(host.getContext(),StringResourceIds.topic_export_format, name, content));
      sb.append("\r\n");
      // Long.parseLong throws on a non-numeric timestamp. Inside Observable.create that becomes
      // onError, and the exportTopic observer then only dismisses the dialog.
      String time = TimeUtils.getFormatedTopicTime(context, Long.parseLong(msg.getTimestamp()));

      sb.append(
          ResourceUtils.getString(host.getContext(),StringResourceIds.topic_export_sender_time,
              time));
      sb.append("\r\n");
      sb.append("\r\n");
    }

    // Nothing exportable shows a toast and completes the stream without emitting.
    if (sb == null) {
      EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.nothing_topic_can_exported));
      e.onComplete();
      return;
    }
    // The topic name is cut to 64 characters before trim and handleFileName, so a 70-character
    // name keeps its first 64.
    String topicName = topic.topic;
    if (topicName.length() > 64) {
      topicName = topicName.substring(0, 64);
    }
    topicName = topicName.trim();
    topicName = AkeyChatUtils.handleFileName(topicName);
    String fileName = ResourceUtils.getString(host.getContext(),StringResourceIds.exported_topic_file_name, (topicName));
    String prePath = FileUtil.getGlobalCachePath();
    File exportTopicFile = new File(prePath + fileName);
    // While the file exists, the name argument gets a growing suffix: first name, then name-1,
    // name-2 and so on. Each candidate is formatted through the same resource pattern.
    int index = 1;
    while (exportTopicFile.exists()) {
      fileName = ResourceUtils.getString(host.getContext(),StringResourceIds.exported_topic_file_name
          , topicName + "-" + index);
      index++;
      exportTopicFile = new File(prePath + fileName);
    }

    try {
      // An encoding exception is only printed; the file is still emitted afterwards.
      FileUtil.write(exportTopicFile, new String(sb.toString().getBytes(), "utf-8"));
    } catch (UnsupportedEncodingException exception) {
      exception.printStackTrace();
    }
    e.onNext(exportTopicFile);
    e.onComplete();
  }

  /**
   * Turns the written file into a never_burn file message through generateOneFileMessage. The map
   * step in exportTopic passes its result to prepareTransmitMsg.
   */
  private static ChatMessage createExportMessage(File f) {

    return MessageManager.getInstance()
        .generateOneFileMessage(
            f.getAbsolutePath(),
            null,
            null,
            "never_burn",
            "",
            null,
            false,
            false);
  }

  /**
   * Filter for getNextUnReadAudioMsg: true when r has a larger seq than l, where l is the given
   * message. For example, l seq 7 and r seq 9 give true.
   */
  private static boolean isSeqGreater(ChatMessage l, ChatMessage r) {
    return r.getmSeqNO() > l.getmSeqNO();
  }

  private static boolean isNotBurnAfterRead(ChatMessage m) {
    return !TextUtils.equals(m.getDestroy(), "burn_after_read");
  }

  /**
   * Ascending seq comparator for toSortedList. Seqs 5 and 3 return 2, which puts 3 first.
   */
  private static int compareSeq(ChatMessage o1, ChatMessage o2) {
    return (int) (o1.getmSeqNO() - o2.getmSeqNO());
  }

  /**
   * The type and read-status predicates here feed the filter chain of getNextUnReadAudioMsg.
   */
  private static boolean isAudioMessage(ChatMessage message) {
    return "audio".equals(message.getType());
  }

  private static boolean isUnreadMessage(ChatMessage m) {
    return "unread".equals(m.getReadStatus());
  }



  /**
   * Source of jumpToMessage on the io scheduler. A null target completes without any item, so the
   * jump observer never reaches onNext.
   */
  private void emitTargetMessage(ChatMessage message, ObservableEmitter<ChatMessage> e) {
    if (message == null) {
      Log.i(tag, "target  message is null load from db");
    }
    if (message == null) {
      Log.w(tag, "there is nothing  message");

      e.onComplete();
      return;
    }

    Log.i(tag, "target  message ,uid:" + message.getUniqueId() + ":" + message.getTime());
    e.onNext(message);
    e.onComplete();
  }

  /**
   * Source of jumpToMessage(String): looks the uid up through MessageManager on the io scheduler
   * and emits the result.
   */
  private static void emitMessageByUid(String uid, ObservableEmitter<ChatMessage> e) {
    e.onNext(MessageManager.getInstance().getOneMessageByUniqueId(uid));
    e.onComplete();
  }

  /**
   * Source of jumpToMessageListBottom. The session's last message comes first, with the newest
   * pooled message as fallback. With a null session it returns before emitting, so the bottom jump
   * does not start.
   */
  private void emitLastSessionMessage(ObservableEmitter<ChatMessage> e) {
    if (sessionInfo == null) return;
    ChatMessage lastMsg = MessageManager.getLastSessionMessage(chatId);
    if (lastMsg == null) {
      lastMsg = messagePool.getNewestMessage();
      Log.i(tag, "uid is:" + lastMsg.getmSeqNO());
    } else {
      Log.i(tag, "uid is:" + lastMsg.getmSeqNO());
    }

    e.onNext(lastMsg);
    e.onComplete();
  }

  /**
   * 从服务器获取状态
   *
   * @param minSeq min
   * @param maxSeq max
   */
  private void emitMessageStatus(
      long minSeq, long maxSeq, ObservableEmitter<List<ChatMessage>> e) {
    // Runs on the io scheduler for pullMessageStatusRange. After the range pull, each returned
    // status is checked if its pooled message shows a quote (an attachment with refCanShow and
    // refSeq above 0). When the quoted message is marked delete locally, or the server reports
    // that seq as Deleted, the quote is switched off. The uid then goes into the need-hide set and
    // the message is saved. The list is emitted for the main-thread observer only after this pass.
    AKSessionBean bean = sessionInfo;
    if (bean != null) {
      List<ChatMessage> list =
          MessageManager.pullChatMessageStatus(
              bean.getSessionId(), minSeq, maxSeq, "feedback".equals(chatType));
      if (list != null && messagePool != null) {
        for (ChatMessage statusMsg : list) {
          ChatMessage msgInPool = messagePool.getOneMessage(statusMsg.getUniqueId());
          // Statuses for messages that are no longer pooled are ignored.
          if (msgInPool == null) continue;

          if (msgInPool.getAttachment() != null) {
            Log.i(tag, "lwxreftest ref show:" + msgInPool.getAttachment().isRefCanShow());
          } else {
            Log.i(tag, "lwxreftest ref att is null");
          }
          // Messages without a visible quote need no check.
          if (msgInPool.getAttachment() == null || !msgInPool.getAttachment().isRefCanShow())
            continue;

          long refSeq = msgInPool.getAttachment().getRefSeq();
          Log.i(tag, "lwxreftest refSeq:" + refSeq);
          if (refSeq <= 0) continue;

          String refUid = msgInPool.getAttachment().getRefUid();
          // The local copy is checked first; a local delete skips the server request below through
          // continue.
          if (!TextUtils.isEmpty(refUid)) {
            IMMessage message =
                MessageManager.getInstance().getOneMessageByUniqueId(refUid);
            if (message != null && "delete".equals(message.getStatus())) {
              msgInPool.getAttachment().setRefCanShow(false);
              MessageManager.getInstance()
                  .getNeedHideRefSet()
                  .add(msgInPool.getUniqueId());
              long result = MessageManager.getInstance().updateIMMessage(msgInPool);
              Log.i(tag, "lwxreftest refSeq:" + refSeq + ",result:" + result);
              continue;
            }
          }

          // Otherwise the server is asked for the status of that single seq. The first entry of
          // the response is read, if the response has any.
          Akeychat.ChatSessionMessageStatusGetResponse response =
              MessageManager.getChatSessionMessageStatusResponse(
                  bean.getSessionId(), refSeq, refSeq);
          if (response != null && response.getMsgsCount() > 0) {
            Akeychat.IMMessageStatus one = response.getMsgs(0);
            // Only an explicit Deleted status hides the quote; a missing status leaves it shown.
            if (one.hasStatus() && one.getStatus() == Akeychat.MessageStatus.Deleted) {
              msgInPool.getAttachment().setRefCanShow(false);
              MessageManager.getInstance().getNeedHideRefSet().add(msgInPool.getUniqueId());
              long result = MessageManager.getInstance().updateIMMessage(msgInPool);
              Log.i(tag, "lwxreftest refSeq:" + refSeq + ",result:" + result);
            }
          }
        }

        e.onNext(list);
      } else {
        Log.i(tag, "lwxreftest list is null");
      }
    } else {
      Log.w(tag, "session info is null");
      return;
    }
    e.onComplete();
  }

  /**
   * Runs on the main thread. Every pooled message that quotes this message's seq loses its quote
   * display and is saved. A seq of -1 never matches. Returns true only when a listed row changed,
   * so the caller redraws only then.
   */
  private Boolean hideReferencingMessages(ChatMessage message) {
    Boolean notify = false;
    // The whole pool is scanned, not just the rows on screen. Each match is updated twice: once in
    // the pooled object and once in the object inside its row. Only a row with an attachment sets
    // the redraw flag. The pooled message is saved whether or not a row was found.
    for (ChatMessage msg : messagePool.values()) {
      if (msg.getAttachment() != null
          && message.getmSeqNO() == msg.getAttachment().getRefSeq()
          && message.getmSeqNO() != -1
          && msg.getAttachment().isRefCanShow()) {
        MessageManager.getInstance().getNeedHideRefSet().add(msg.getUniqueId());
        msg.getAttachment().setRefCanShow(false);

        int p = getMessagePosition(msg);
        if (p > -1) {
          ChatMessageItem cmi = (ChatMessageItem) chatItems.get(p);
          if (cmi.getValue() instanceof ChatMessage) {
            ChatMessage msg1 = (ChatMessage) cmi.getValue();
            if (msg1.getAttachment() != null) {
              msg1.getAttachment().setRefCanShow(false);
              notify = true;
            }
          }
        }

        MessageManager.getInstance().updateIMMessage(msg);
      }
    }
    return notify;
  }

  /**
   * Called on the main thread after updateOneMessage's zero-delay timer; aLong is the timer tick.
   * The row is looked up again by unique id at that time.
   */
  private void notifyItemChangedFor(ChatMessage message, Long aLong) {
    int p = getMessagePosition(message);

    chatView.notifyItemChanged(p);
  }

  /**
   * Returns the seq from which handleDownDragEvent pulls an older server page to close a recorded
   * gap, or null. The session's unsynced-seq tracker must have both a min and a max lost seq.
   * First the visible range firstP..endP is tested for a lost range between its seqs. Failing
   * that, the top visible message is compared with the nearest message row above it. Both cases
   * answer getMaxLostSeqClosedParams of the upper seq minus one.
   */
  private Long findLostSeqToLoad(AKSessionBean bean, int firstP, int endP){
    Long currentSeq = null;
    if (bean != null) {
      Long maxLostSeq = sessionInfo.getUnSyncToLocalSeq().getMaxLostSeq();
      Long minSeqNO = sessionInfo.getUnSyncToLocalSeq().getMinLostSeq();
      if (maxLostSeq == null || minSeqNO == null) {
        return null;
      }
      int childViewsCount = chatItems.size();
      Log.i(
          tag,
          "needLoadOlderMsgFromServer currentP:"
              + firstP
              + ",endP:"
              + endP
              + ",allSize:"
              + childViewsCount);
      if (childViewsCount > endP && endP > 0 && firstP <= endP) {
        long v1 = -1;
        long nextMessageSeq = -1;
        // v1 keeps the first positive seq, while nextMessageSeq is overwritten each time and ends
        // as the last one. For example, visible seqs 10, 11, 15 give v1 10 and next 15, and a lost
        // range between them yields getMaxLostSeqClosedParams(14).
        for (int p = firstP; p <= endP; p++) {
          ChatMessageItem item = (ChatMessageItem) chatItems.get(p);
          if (item.getValue() instanceof ChatMessage) {
            long seq = ((ChatMessage) item.getValue()).getmSeqNO();
            if (seq > 0) {
              if (v1 < 0) {
                v1 = seq;
              } else {
                nextMessageSeq = seq;
              }
            }
          }
        }

        if (sessionInfo.getUnSyncToLocalSeq().isLostSeq(v1, nextMessageSeq)) {
          currentSeq =
              bean.getUnSyncToLocalSeq().getMaxLostSeqClosedParams(nextMessageSeq - 1);
          Log.i(tag, "current lost seq,maxLostSeqClosedParams:" + currentSeq);
        }
      }
      if (currentSeq == null) {
        long currentSeqNo = -1;
        long nextMessageSeq = -1;
        boolean lost = false;
        // Needs a row above firstP (firstP > 0), with firstP inside the list.
        if (childViewsCount > firstP && firstP > 0) {

          ChatMessageItem item = (ChatMessageItem) chatItems.get(firstP);
          if (item.getValue() instanceof ChatMessage) {
            currentSeqNo = ((ChatMessage) item.getValue()).getmSeqNO();
            // A top seq below the minimum lost seq returns null at once, without checking the rows
            // above.
            if (currentSeqNo < minSeqNO) {
              return null;
            }
          }

          // Rows with a smaller index hold older messages, so this takes the nearest older seq.
          // With older 5 and top 9, 5 < 8, so seqs 6..8 are checked, and a hit gives
          // getMaxLostSeqClosedParams(8).
          for (int p = firstP - 1; p >= 0; p--) {
            item = (ChatMessageItem) chatItems.get(p);
            if (item.getValue() instanceof ChatMessage) {
              nextMessageSeq = ((ChatMessage) item.getValue()).getmSeqNO();
              break;
            }
          }
        }
        if (nextMessageSeq > 0 && currentSeqNo > 0 && nextMessageSeq < (currentSeqNo - 1)) {
          lost = bean.getUnSyncToLocalSeq().isLostSeq(nextMessageSeq + 1, currentSeqNo - 1);
        }
        if (lost) {
          currentSeq = bean.getUnSyncToLocalSeq().getMaxLostSeqClosedParams(currentSeqNo - 1);
        }
        Log.debug(
            tag,
            "currentSeq:"
                + currentSeqNo
                + ",nextMessageSeq:"
                + nextMessageSeq
                + (",lostSeq:" + lost + ",maxLostSeqClosedParams:" + currentSeq));
      }
    }
    return currentSeq;
  }

  /**
   * Gap fill for the old load mode, called from handleDownDragEvent. When the top visible row's
   * seq is below the tracker's max lost seq, one older page is pulled from the server starting at
   * that max. For example, top seq 30 and max lost 45 pull from 45. A non-message top row counts
   * as seq -1, which is below any positive max lost seq.
   */
  private void loadLostMessageDown(int firstP, int endP) {
    if (sessionInfo == null) {
      Log.i(tag, "mSessionInfo is null");
      return;
    }
    if (!NetworkUtils.isNetWorkAvailable()) {
      return;
    }

    Long maxLostSeq = sessionInfo.getUnSyncToLocalSeq().getMaxLostSeq();
    if (maxLostSeq == null) {
      return;
    }
    // firstP must index an existing row.
    if (firstP >= chatItems.size()) {
      Log.i(tag, "handleDownDrag firstP is bigger than mChatItems。");
      return;
    }
    ChatMessageItem item = (ChatMessageItem) chatItems.get(firstP);
    long preSeq = -1;
    if (item.getValue() instanceof ChatMessage) {
      preSeq = ((ChatMessage) item.getValue()).getmSeqNO();
    }
    if (preSeq < maxLostSeq) {
      long startSeq = maxLostSeq;
      if (loading) {
        Log.i(tag, "pullUnSync2LocalMsgFromServer, do this now, cancel other loading message ");
      }
      loadOneOlderPageFromServer(startSeq);
      Log.i(
          tag,
          "pullUnSync2LocalMsgFromServer preSeq < maxLostSeq  pull = true startSeq: "
              + startSeq);
    }
  }

  /**
   * Pulls statuses over the pooled seq span, extended up to the session's first server seq when
   * the whole pool lies below it. With oldest 3, biggest 8 and first server seq 12 it requests
   * 3..12; with biggest 20 it requests 3..20. The server first seq and both pooled seqs must be
   * positive.
   */
  private void pullStatusFromFirstSeq() {
    AKSessionBean bean = sessionInfo;
    if (bean == null) {
      Log.w(tag, "session is null");
      return;
    }
    long firstSeqNoServer = bean.getFirstMessageSeqNo();
    if (firstSeqNoServer > 0)
    {
      ChatMessage oldest = messagePool.getOldestMessageExceptTips();
      ChatMessage newest = messagePool.getBiggestSeqNOMessage();
      if (oldest != null && newest != null) {
        long oldMsgSeqNo = oldest.getmSeqNO();
        long bigMsgSeqNo = newest.getmSeqNO();
        Log.i(
            tag,
            "oldMsgSeqNo:"
                + oldMsgSeqNo
                + ",bigMsgSeqNo:"
                + bigMsgSeqNo
                + ",firstSeqNoServer:"
                + firstSeqNoServer);

        if (oldMsgSeqNo > 0 && bigMsgSeqNo > 0) {
          if (bigMsgSeqNo < firstSeqNoServer) {
            pullMessageStatusRange(oldMsgSeqNo, firstSeqNoServer);
          } else {
            pullMessageStatusRange(oldMsgSeqNo, bigMsgSeqNo);
          }
        }
      } else {
        Log.w(tag,"msg is null");
      }
      }
    }


  /**
   * Appends one message at the end of chatItems and returns the number of rows added: 0, 1 or 2.
   * It leaves the pool alone; addMessages pools the message after this call. A timestamp row goes
   * first when the list is empty, when it holds only an unread-tips row, or when the previous
   * message is more than five minutes older.
   */
  private int appendNewMessageItem(ChatMessage message) {

    int itemsSize = chatItems.size();

    if (isSkipThisMessage(message) || isDoNotDisplayMessage(message)) {
      Log.w(tag, "for some reason skip this message-add-new:" + message);
      return 0;
    }

    ChatMessageItem timestampItem;
    ChatMessageItem messageItem;
    messageItem = createMessageItem(message);
    boolean timeAdd = itemsSize == 0;
    //如果第一条是未读提示信息，还是要添加一条时间点
    if (itemsSize == 1
        && ("unread_tips".equals(((ChatMessageItem) chatItems.get(0)).getType()))) {
      timeAdd = true;
    }
    // Parsed outside the try below, so a non-numeric timestamp throws to the caller here.
    long timestampL = Long.parseLong(message.getTimestamp());

    if (timeAdd) {
      timestampItem = createTimestampItem(TimeUtils.getMDHM(timestampL), timestampL);
      // canAddItem rejects a message that already has a row, and then neither row is added.
      if (canAddItem(messageItem)) {
        //第一条，需要增加时间点
        chatItems.add(timestampItem);
        chatItems.add(messageItem);
        return 2;
      } else {
        return 0;
      }
    } else {
      ChatMessageItem preItem = (ChatMessageItem) chatItems.get(itemsSize - 1);
      try {
        Object preValue = preItem.getValue();

        if (preValue instanceof ChatMessage) {
          long preTime = Long.parseLong(((ChatMessage) preValue).getTimestamp());
          long curTime = Long.parseLong(message.getTimestamp());
          // Example: previous 10:00:00 and new 10:06:00 differ by 360000 > 300000, so a timestamp
          // for 10:06 and the message are added and 2 is returned.
          if (curTime - preTime > messageGapMillis) {
            if (canAddItem(messageItem)) {
              timestampItem = createTimestampItem(TimeUtils.getMDHM(curTime), curTime);
              chatItems.add(timestampItem);
              chatItems.add(messageItem);
              return 2;
            }
          } else {
            if (canAddItem(messageItem)) {
              chatItems.add(messageItem);
              return 1;
            }
          }
        } else if (preValue instanceof ChatTimeStamp) {
          //如果为时间戳，不加时间了
          if (canAddItem(messageItem)) {
            chatItems.add(messageItem);
            return 1;
          }
        } else {
          if (canAddItem(messageItem)) {
            chatItems.add(messageItem);
            return 1;
          }
        }
      } catch (Exception e) {
        // Parse failures in this branch are printed, and the method falls through to return 0.
        e.printStackTrace();
      }
    }
    return 0;
  }

  /**
   * 初始化引用消息的缓存
   */
  protected void initRefMsgMap() {
    // Puts up to 100 quoted messages of this chat into MessageManager's shared ref map, keyed by
    // unique id; the map is cast to HashMap for put.
    List list = MessageManager.getInstance().queryRefMessageListWithLimit(chatId, 100);
    if (list != null) {
      Log.i(tag, "initRefMsgMap size:" + list.size() + ",with is " + chatId);
      Iterator iterator = list.iterator();
      while (iterator.hasNext()) {
        ChatMessage message = (ChatMessage) iterator.next();
        ((HashMap) MessageManager.getInstance().getRefMsgMap()).put(message.getUniqueId(), message);
      }
    }
  }

  /**
   * 将更早的一页消息插入到消息列表中对应的位置
   *
   * @param messages List<ChatMessage>
   * @return 返回插入结束的位置
   */
  protected int insertOlderMessages(List messages) {
    // InsertIndexHelper yields one index for the whole page. Walking the page from its last entry
    // to its first and inserting each at that same index leaves the rows in the page's own order.
    // The return value is the index just past the inserted rows, so index 0 with three single-row
    // inserts returns 3.
    int insertCount = 0;
    if (messages == null || messages.size() == 0) {
      Log.w(tag, "older page is empty");
      return 0;
    }
    int size = messages.size();
    int insertIndex = InsertIndexHelper.getInsertIndex(messages, chatItems);
    for (int i = size - 1; i >= 0; i--) {
      insertCount += insertOlderMessageAt((ChatMessage) messages.get(i), insertIndex);
    }
    chatView.notifyDataChanged();
    return insertIndex + insertCount;
  }

  /**
   * 将更新的一页消息插入到消息列表中对应的位置
   *
   * @param messages List<ChatMessage>
   * @param targetSeq 目标seq
   * @return 返回插入结束的位置
   */
  protected int insertNewerMessages(List messages, long targetSeq) {
    // InsertIndexHelper returns the index and whether to append at the end. When appending,
    // entries are added first to last at the list's end; otherwise they are added last to first at
    // the same index. Both keep the page order. Returns the index plus the rows added.
    if (messages == null || messages.size() == 0) {
      Log.w(tag, "older page is empty");
      return 0;
    }
    int size = messages.size();
    Pair<Integer, Boolean> insertIndex = InsertIndexHelper.getInsertIndexForNewPage(messages, chatItems);
    int insertCount = 0;
    if (insertIndex.getSecond()) {
      for (int i = 0; i < size; i++) {
        ChatMessage msg = (ChatMessage) messages.get(i);
        insertCount += insertNewerMessageAt(msg, insertIndex);
      }
    } else {
      for (int i = size - 1; i >= 0; i--) {
        insertCount += insertNewerMessageAt((ChatMessage) messages.get(i), insertIndex);
      }
    }
    chatView.notifyDataChanged();
    return insertIndex.getFirst() + insertCount;
  }

  /**
   * 在指定位置插入一条更早的消息
   *
   * @param message 要添加的消息
   * @param index 插入的位置
   * @return 返回添加的项目个数
   */
  protected int insertOlderMessageAt(ChatMessage message, int index) {
    // Inserts one message before the row at index and returns the number of rows added. Filtered
    // messages and messages already pooled add nothing. Otherwise the message enters the pool
    // before its rows are built.
    if (isSkipThisMessage(message) || isDoNotDisplayMessage(message)) {
      Log.w(tag, "for some reason skip this message-add-old:" + message);
      return 0;
    }

    if (checkWhetherMessageInPool(message)) {
      Log.w(tag, "message already in pool do not add it again");
      return 0;
    }
    addMessageIntoMessagePool(message);

    ChatMessageItem messageItem = createMessageItem(message);
    long timestampL = Long.parseLong(message.getTimestamp());

    if (chatItems.size() == 0) {
      ChatMessageItem timestampItem = createTimestampItem(TimeUtils.getMDHM(timestampL), timestampL);
      if (canAddItem(messageItem)) {
        chatItems.add(timestampItem);
        chatItems.add(messageItem);
        return 2;
      } else {
        return 0;
      }
    }
    // index must be inside chatItems here.
    ChatMessageItem targetItem = (ChatMessageItem) chatItems.get(index);
    String type = targetItem.getType();
    // When the row at index is a timestamp, the message goes straight above it.
    if ("timestamp".equals(type) || "time".equals(type)) {
      if (canAddItem(messageItem)) {
        chatItems.add(index, messageItem);
        return 1;
      }
    } else {
      try {
        // Before a message row, a gap over five minutes adds the message and then a timestamp
        // carrying the target's time, so the target starts a new time block. For example, new
        // 09:00 and target 09:10 differ by 600000 > 300000, giving [new, time 09:10, target]. A
        // target row whose value is not a message, such as unread tips, gets nothing and 0 is
        // returned.
        if (targetItem.getValue() instanceof ChatMessage) {
          long targetTime = Long.parseLong(((ChatMessage) targetItem.getValue()).getTimestamp());
          if (targetTime - Long.parseLong(message.getTimestamp()) > messageGapMillis) {
            if (canAddItem(messageItem)) {
              chatItems.add(index, messageItem);
              chatItems.add(index + 1, createTimestampItem(TimeUtils.getMDHM(targetTime), targetTime));
              return 2;
            } else {
              return 0;
            }
          }
          if (canAddItem(messageItem)) {
            chatItems.add(index, messageItem);
            return 1;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return 0;
  }

  /**
   * 在指定位置插入一条更新的消息
   *
   * @param message 要添加的消息
   * @param pair 插入的位置，以及是否直接添加到列表末尾
   * @return 返回添加的项目个数
   */
  protected int insertNewerMessageAt(ChatMessage message, Pair pair) {
    // Works like insertOlderMessageAt, with two differences. The gap test uses the absolute
    // difference. The pair decides between inserting at the index and appending at the end; when
    // appending, the message and then the timestamp row are both added at the end.
    if (isSkipThisMessage(message) || isDoNotDisplayMessage(message)) {
      Log.w(tag, "for some reason skip this message-add-old:" + message);
      return 0;
    }

    if (checkWhetherMessageInPool(message)) {
      Log.w(tag, "message already in pool do not add it again");
      return 0;
    }
    int index = (Integer) pair.getFirst();
    boolean append = (Boolean) pair.getSecond();
    addMessageIntoMessagePool(message);

    ChatMessageItem messageItem = createMessageItem(message);
    long timestampL = Long.parseLong(message.getTimestamp());

    if (chatItems.isEmpty()) {
      ChatMessageItem timestampItem = createTimestampItem(TimeUtils.getMDHM(timestampL), timestampL);
      if (canAddItem(messageItem)) {
        chatItems.add(timestampItem);
        chatItems.add(messageItem);
        return 2;
      } else {
        return 0;
      }
    }
    ChatMessageItem targetItem = (ChatMessageItem) chatItems.get(index);
    String type = targetItem.getType();
    if ("timestamp".equals(type) || "time".equals(type)) {
      if (canAddItem(messageItem)) {
        if (append) {
          chatItems.add(messageItem);
        } else {
          chatItems.add(index, messageItem);
        }
        return 1;
      }
    } else {
      try {
        if (targetItem.getValue() instanceof ChatMessage) {
          long targetTime = Long.parseLong(((ChatMessage) targetItem.getValue()).getTimestamp());
          if (Math.abs(targetTime - Long.parseLong(message.getTimestamp())) > messageGapMillis) {
            if (canAddItem(messageItem)) {
              if (append) {
                chatItems.add(messageItem);
                chatItems.add(createTimestampItem(TimeUtils.getMDHM(targetTime), targetTime));
              } else {
                chatItems.add(index, messageItem);
                chatItems.add(index + 1, createTimestampItem(TimeUtils.getMDHM(targetTime), targetTime));
              }
              return 2;
            } else {
              return 0;
            }
          }
          if (canAddItem(messageItem)) {
            if (append) {
              chatItems.add(messageItem);
            } else {
              chatItems.add(index, messageItem);
            }
            return 1;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return 0;
  }

  /**
   * 判断消息是否是我们当前需要处理的消息
   * @param msg  msg
   * @return
   */
  protected boolean isWatchedMessage(ChatMessage msg){
    // A null message is accepted. With a watched jid set, from must equal it exactly.
    if(msg == null) return true;
     if(isWatchingSingleObject()&&!msg.getFrom().equals(watchedJid)){
      Log.w(tag,"not cur only watched object");
      return false;
    }
     return true;
  }

  /**
   * 是否查看单个对象的聊天记录
   * @return
   */
  protected boolean isWatchingSingleObject(){
    // Empty values, and values of four characters or fewer, turn the single-object filter off.
    return watchedJid!=null&&watchedJid.length()>4;
  }

  /**
   * 结束加载，复位刷新状态
   */
  protected void finishLoading() {
    // Called from loader observers on complete, error and dispose. It clears the loading flag,
    // stops the pull-to-refresh indicator and unfreezes the RecyclerView layout.
    setIsLoading(false);
    chatView.getPullRefreshLayout().setRefreshing(false);
    chatView.getRecyclerView().setLayoutFrozen(false);
  }

  protected void notifyLoadMsgComplete(boolean complete) {
    chatView.loadMsgComplete(complete);
  }

  /**
   * 从服务器拉取消息，未读消息较多时同时拉取已读位置之后和最新的消息并拼接
   *
   * @param lastSeq 最新的seq
   * @param unreadCount 未读数
   * @param readSeq 已读的seq
   * @param isGroup 是否群聊
   * @return 返回消息列表
   */
  protected List pullMessagesFromServer(long lastSeq, long unreadCount, long readSeq, boolean isGroup) {
    // Returns null when lastSeq is 0 or below; otherwise there are three cases. With nothing
    // unread, one request is made with lastSeq and count -20. With more than 40 unread and more
    // than 40 seqs between the read seq and lastSeq, a 20-message request from the read seq and a
    // -20 request at lastSeq are stitched together. Otherwise one 40-message request starts from
    // the read seq. The read seq is raised to at least 1.
    List list = null;
    if (lastSeq > 0) {
      if (unreadCount == 0) {
        list = isGroup ? MessageManager.pullGroupChatMessage(sessionInfo.getSessionId(), lastSeq, -20L)
            : MessageManager.pullSingleChatMessage(sessionInfo.getSessionId(), lastSeq, -20L, chatType);
      } else if (unreadCount > 40 && lastSeq - readSeq > 40) {
        // Example: unreadCount 50, lastSeq 200 and readSeq 100 give 200 - 100 = 100 > 40, so this
        // branch pulls from 100 with count 20 and at 200 with -20.
        long startSeq = Math.max(readSeq, 1L);
        List<ChatMessage> readPart = isGroup ? MessageManager.pullGroupChatMessage(sessionInfo.getSessionId(), startSeq, 20L)
            : MessageManager.pullSingleChatMessage(sessionInfo.getSessionId(), startSeq, 20L, chatType);
        List<ChatMessage> latestPart;
        if (isGroup) {
          latestPart = MessageManager.pullGroupChatMessage(sessionInfo.getSessionId(), lastSeq, -20L);
        } else {
          latestPart = MessageManager.pullSingleChatMessage(sessionInfo.getSessionId(), lastSeq, -20L, chatType);
        }
        // Only the read part becomes the result list. When it is null, list stays null and the
        // latest part is not used.
        if (readPart != null) {
          list = readPart;
        }
        if (list != null && !list.isEmpty()) {
          long tailSeq = ((ChatMessage) list.get(list.size() - 1)).getmSeqNO();
          if (latestPart != null && !latestPart.isEmpty()) {
            // 只拼接seq大于已有最后一条的消息
            boolean appending = false;
            for (int i = 0; i < latestPart.size(); i++) {
              ChatMessage msg = latestPart.get(i);
              // Once one entry's seq exceeds the read part's tail, every later entry is appended
              // without comparison. With tail 119, latest entries 181..200 are all added.
              if (appending) {
                list.add(msg);
              } else if (msg.getmSeqNO() > tailSeq) {
                list.add(msg);
                appending = true;
              }
            }
          }
        }
      } else {
        long startSeq = Math.max(readSeq, 1L);
        if (isGroup) {
          list = MessageManager.pullGroupChatMessage(sessionInfo.getSessionId(), startSeq, 40L);
        } else {
          list = MessageManager.pullSingleChatMessage(sessionInfo.getSessionId(), startSeq, 40L, chatType);
        }
      }
    }
    return list;
  }

  /**
   * 从服务器拉取指定seq范围内消息的状态并刷新显示
   *
   * @param minSeq min
   * @param maxSeq max
   */
  protected void pullMessageStatusRange(long minSeq, long maxSeq) {
    // Pulls server statuses for minSeq..maxSeq and applies them to pooled messages on the main
    // thread. Nothing is done for a blackboard view.
    if (chatView.isBlackBord()) {
      Log.i(tag, "blackbord dont loadstatus");
      return;
    }
    RxObserver<List<ChatMessage>> statusObserver =
        new RxObserver<List<ChatMessage>>() {
          @Override
          public void onNext(List<ChatMessage> list) {
            if (list == null || list.isEmpty()) {
              Log.w(tag, "after pulling message status,result is empty");
              return;
            }
            for (ChatMessage statusMsg : list) {
              if (statusMsg == null) {
                Log.w(tag, "unfortunately statusMsg is null");
                continue;
              }
              String uid = statusMsg.getUniqueId();
              ChatMessage msgInPool = messagePool.getOneMessage(uid);
              String readStatus = statusMsg.getReadStatus();
              if (msgInPool == null) {
                Log.w(tag,
                    "msgInPool is empty,some error happen,this msg should be exist in message pool："
                        + uid + ",status:" + readStatus);
                continue;
              }
              String status = statusMsg.getStatus();
              // Deleted or hidden messages leave both the pool and the rows.
              if ("delete".equals(status) || "hide".equals(status)) {
                messagePool.removeOneMessage(uid);
                removeMessage(msgInPool);
                continue;
              }
              // A status pull never sets a message back to unread; only a different value other
              // than unread is copied.
              if (readStatus != null && !msgInPool.getReadStatus().equals(readStatus)
                  && !"unread".equals(readStatus)) {
                msgInPool.setReadStatus(readStatus);
              }
              if (status != null) {
                msgInPool.setStatus(status);
              }
            }
            // If removals empty the pool, the database is reloaded once per presenter;
            // reloadedForEmptyPool stops repeats.
            if (messagePool == null || messagePool.isEmpty()) {
              Log.i(tag, "mMessagePool is null or empty,reload:" + reloadedForEmptyPool);
              if (!reloadedForEmptyPool) {
                reloadedForEmptyPool = true;
                loadMessageFromDatabase(true, true);
              }
            }
            chatView.notifyDataChanged();
          }
        };
    // emitMessageStatus runs on the io scheduler. subscribeOn picks the source thread regardless
    // of where it sits relative to observeOn.
    Observable.<List<ChatMessage>>create(e -> emitMessageStatus(minSeq, maxSeq, e))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(statusObserver);
  }

  /**
   * 消息项是否可以添加，消息已经在列表中时不再添加
   */
  protected boolean canAddItem(ChatMessageItem item) {
    // Rows without a message value are always accepted. Message rows are accepted only when no row
    // with the same unique id exists, which takes a scan of every row.
    Object value = item.getValue();
    return !(value instanceof ChatMessage) || getMessagePosition((ChatMessage) value) == -1;
  }

  @Override
  public void addMessageIntoMessagePool(ChatMessage message) {
    messagePool.addOneMessage(message);
  }

  /**
   * 根据seq（无有效seq时根据时间）将一条消息插入到消息列表中合适的位置
   *
   * @param message 消息
   * @return 返回结果
   */
  @Override
  public int addOneMessageIntoChatView(ChatMessage message) {
    // Places one incoming message by its seq relative to the pool's smallest and biggest seq, or
    // by timestamp when the seq is 0 or below. The message is added to the pool and the adapter is
    // told about the inserted range. With an empty pool both bounds are 0, so any positive seq
    // goes to the end through addNewestMessages. Only the nearer-to-biggest path returns 1; the
    // others return 0.
    int timeAdded = 0;
    if (chatItems == null || message == null) {
      return 0;
    }
    long seq = message.getmSeqNO();
    ChatMessage smallestMsg = messagePool.getSmallestSeqNOMessage();
    ChatMessage biggestMsg = messagePool.getBiggestSeqNOMessage();
    long smallestSeq = smallestMsg != null ? smallestMsg.getmSeqNO() : 0;
    long biggestSeq = biggestMsg != null ? biggestMsg.getmSeqNO() : 0;
    if (seq > 0) {
      // A message older than everything pooled is prepended at the top.
      if (seq < smallestSeq) {
        ArrayList list = new ArrayList<>(1);
        list.add(message);
        int count = prependMessages(list);
        chatView.notifyItemAdded(0, count);
      } else {
        if (seq <= biggestSeq) {
          // Example: with the pool spanning 100..120 and seq 118, the distance to smallest is 18
          // and to biggest 2, so the search runs backwards from the end. A tie also searches
          // backwards.
          long distanceToSmallest = Math.abs(smallestSeq - seq);
          long distanceToBiggest = Math.abs(biggestSeq - seq);
          int size = chatItems.size();
          int p = size - 1;
          if (distanceToSmallest >= distanceToBiggest) {
            // 从后往前找到seq比它小的消息
            ChatMessage preMessage = null;
            // The loop stops before row 0, so when no smaller positive seq is found the message is
            // inserted at position 1.
            for (; p > 0; p--) {
              Object value = ((ChatMessageItem) chatItems.get(p)).getValue();
              if (value instanceof ChatMessage) {
                preMessage = (ChatMessage) value;
                long preSeq = preMessage.getmSeqNO();
                if (preSeq > 0 && preSeq < seq) {
                  break;
                }
              }
            }
            int insertP = p + 1;
            long preTime = 0;
            long curTime;
            try {
              if (preMessage != null) {
                preTime = Long.parseLong(preMessage.getTimestamp());
              }
              curTime = Long.parseLong(message.getTimestamp());
            } catch (NumberFormatException e) {
              e.printStackTrace();
              curTime = 0;
            }
            // A timestamp row precedes the message when the previous message is known and more
            // than five minutes older. The notified adapter range then starts at that row.
            if (preTime > 0 && curTime - preTime > messageGapMillis) {
              ChatMessageItem timestampItem = createTimestampItem(TimeUtils.getMDHM(curTime), curTime);
              chatItems.add(insertP, timestampItem);
              timeAdded = 1;
            }
            ChatMessageItem item = createMessageItem(message);
            addMessageIntoMessagePool(message);
            int itemP = insertP + timeAdded;
            chatItems.add(itemP, item);
            chatView.notifyItemAdded(itemP - timeAdded, timeAdded + 1);
            return 1;
          }
          // 从前往后找到seq比它大的消息
          int nextP;
          // Forward search for the first row with a larger positive seq; nextP equals size when
          // there is none.
          for (nextP = 0; nextP < size; nextP++) {
            Object value = ((ChatMessageItem) chatItems.get(nextP)).getValue();
            if (value instanceof ChatMessage) {
              long nextSeq = ((ChatMessage) value).getmSeqNO();
              if (nextSeq > 0 && nextSeq > seq) {
                break;
              }
            }
          }
          // When nextP > 1 and the row just above the insert point is a time row, that heading's
          // value is rewritten to the new message's time and redrawn.
          if (nextP > 1) {
            int preP = nextP - 1;
            ChatMessageItem preItem = (ChatMessageItem) chatItems.get(preP);
            if ("time".equals(preItem.getType())) {
              ChatTimeStamp stamp = (ChatTimeStamp) preItem.getValue();
              stamp.timeStampLong = Long.parseLong(message.getTimestamp());
              stamp.timeStampStr = TimeUtils.getMDHM(stamp.timeStampLong);
              chatView.notifyItemChanged(preP);
            }
          }
          ChatMessageItem item = createMessageItem(message);
          addMessageIntoMessagePool(message);
          chatItems.add(nextP, item);
          chatView.notifyItemAdded(nextP);
          return 0;
        }
        // A message newer than everything pooled is appended through addNewestMessages, and the
        // notified range is the tail of the list.
        ArrayList list = new ArrayList<>(1);
        list.add(message);
        int count = addNewestMessages(list);
        chatView.notifyItemAdded(chatItems.size() - count, count);
      }
    } else {
      // With no positive seq, the message is placed after the last message with an earlier,
      // positive timestamp, scanning backwards and stopping before row 0. A zero or unparsable
      // timestamp appends it at the end.
      long curTime;
      try {
        curTime = Long.parseLong(message.getTimestamp());
      } catch (NumberFormatException e) {
        e.printStackTrace();
        curTime = 0;
      }
      if (curTime > 0) {
        int p;
        for (p = chatItems.size() - 1; p > 0; p--) {
          Object value = ((ChatMessageItem) chatItems.get(p)).getValue();
          if (value instanceof ChatMessage) {
            ChatMessage preMessage = (ChatMessage) value;
            long preTime;
            try {
              preTime = Long.parseLong(preMessage.getTimestamp());
            } catch (Exception e) {
              e.printStackTrace();
              preTime = 0;
            }
            if (preTime > 0 && preTime < curTime) {
              break;
            }
          }
        }
        ChatMessageItem item = createMessageItem(message);
        addMessageIntoMessagePool(message);
        chatItems.add(p + 1, item);
        chatView.notifyItemAdded(p + 1);
        return 0;
      }
      ChatMessageItem item = createMessageItem(message);
      addMessageIntoMessagePool(message);
      chatItems.add(item);
      chatView.notifyItemAdded(chatItems.size() - 1);
    }
    return 0;
  }

  /**
   * 从消息池中取出所有可以显示的消息
   *
   * @param pool 消息池
   * @return 返回消息列表
   */
  @Override
  public List<ChatMessage> assembleMessageList(MessagePool pool) {
    // Collects the pooled messages that pass isSkipThisMessage and isDoNotDisplayMessage, in the
    // pool's iteration order. displayAllMessageInPool sorts the result afterwards, and
    // getNextUnReadAudioMsg sorts by seq. A null pool throws RuntimeException.
    if (pool == null) {
      throw new RuntimeException("message pool is null");
    }
    List<ChatMessage> messages = new ArrayList<>();
    Log.w(tag, "before assemble msg,size:" + pool.getMessageCount());
    for (Map.Entry<String, ChatMessage> entry : pool.entrySet()) {
      String key = entry.getKey();
      ChatMessage msg = pool.getOneMessage(key);
      if (msg == null) {
        Log.w(tag, "msg is null:" + key);
        continue;
      }
      if (!isSkipThisMessage(msg) && !isDoNotDisplayMessage(msg)) {
        messages.add(msg);
        continue;
      }
      Log.w(tag, "do not display message:" + key);
    }
    Log.i(tag, "assemble msg end ,size:" + messages.size());
    return messages;
  }

  /**
   * 收藏前检查消息是否支持收藏
   *
   * @param message 消息
   * @param showToast 不支持时是否提示
   * @param unused 未使用
   * @return 是否可以收藏
   */
  @Override
  public boolean beforeOpCheckCollect(ChatMessage message, boolean showToast, boolean unused) {
    // Checks run in order: null, burn-after-read, chat with oneself, unsupported types, articles
    // with any entry that forbids forwarding, and finally attachment rules. Only the
    // chat-with-oneself refusal shows no toast when showToast is true.
    if (message == null) {
      return false;
    }
    if ("burn_after_read".equals(message.getDestroy())) {
      if (showToast) {
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.collect_include_not_supported_msg));
      }
      return false;
    }
    String myJid = UserManager.getMyStrJid();
    String with = message.getWith();
    // A with equal to the own jid marks the chat with oneself.
    if (with != null && with.equals(myJid)) {
      Log.w(tag, "ak-cloud msg do not allow collect");
      return false;
    }
    String type = message.getType();
    if ("muc_vote".equals(type)
        || "muc_review".equals(type)
        || "sip_call".equals(type)
        || "voip_call".equals(type)
        || "call".equals(type)
        || "ak_call".equals(type)
        || "ak_mcu_call".equals(type)
        || "tips".equals(type)
        || "screenshot".equals(type)
        || "redpocket".equals(type)
        || "tips_redpocket".equals(type)) {
      if (showToast) {
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.collect_include_not_supported_msg));
      }
      return false;
    }
    if ("articles".equals(type)) {
      ArrayList<IMMessage.ArticleMsgInfo> articlesInfo = message.getArticlesInfo();
      if (articlesInfo != null && articlesInfo.size() > 0) {
        for (IMMessage.ArticleMsgInfo info : articlesInfo) {
          if (info != null && !info.allowForward) {
            if (showToast) {
              EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.collect_include_not_supported_msg));
            }
            return false;
          }
        }
      }
    }
    return beforeOpCheckMessageAttach(message, showToast);
  }

  @Override
  public boolean beforeOpCheckDelete(ChatMessage message, boolean showToast) {
    // Only articles messages whose chat type is channel or bot are refused; articles in a group
    // chat, for example, can be deleted.
    if (message == null) {
      return false;
    }
    return !"articles".equals(message.getType()) || !isChannelLike(message.getChatType());
  }

  @Override
  public boolean beforeOpCheckMessageAttach(ChatMessage message, boolean showToast) {
    // Delegates, passing the app's file-send setting from AppConfigManager.
    return AkeyChatUtils.beforeOpCheckMessageAttach(message, showToast,
        AppConfigManager.getInstance().isSupportFileSend(), Integer.MIN_VALUE);
  }

  /**
   * 远程销毁前检查消息是否支持远程销毁
   *
   * @param message 消息
   * @param showToast 不支持时是否提示
   * @return 是否可以远程销毁
   */
  @Override
  public boolean beforeOpCheckRemoteDestroy(ChatMessage message, boolean showToast) {
    // Expects a non-null message, since getWith is called first. Refusals run in order: chat with
    // oneself, assistant, channel or bot, group where remote destroy is not allowed for the own
    // jid, messages matched by RemoteDestroyHelper.checkoutMsg, messages the subclass cannot
    // destroy, and seq below 1. Only the last two show a toast.
    String myJid = UserManager.getMyStrJid();
    String with = message.getWith();
    if (with != null && with.equals(myJid)) {
      Log.w(tag, "ak-cloud msg do not allow remote destroy");
      return false;
    }
    if (AkeyChatUtils.isAKeyAssistant(with)) {
      Log.w(tag, "ak-assistant msg do not allow remote destroy");
      return false;
    }
    if (isChannelLike(message.getChatType())) {
      Log.w(tag, "channel bot msg do not allow remote destroy");
      return false;
    }
    User userMe = UserManager.getInstance().getUserMe();
    // The group permission check runs only when the own user is known and this record is a group.
    if (userMe != null && "group".equals(chatType)
        && !GroupManager.getInstance().isAllowRemoteDestroy(chatId, userMe.getJID())) {
      return false;
    }
    if (RemoteDestroyHelper.checkoutMsg(message)) {
      Log.i(tag, " msg is vote or review type = " + message.getType());
      return false;
    }
    if (!checkMessageCanBeDestroyed(message)) {
      if (showToast) {
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.remote_destroy_include_not_supported_msg));
      }
      return false;
    }
    if (message.getmSeqNO() < 1) {
      if (showToast) {
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.remote_destroy_include_not_supported_msg));
      }
      return false;
    }
    return true;
  }

  @Override
  public boolean beforeOpCheckTransmit(ChatMessage message, boolean showToast) {
    return AkeyChatUtils.beforeTransmitDoCheck(message, showToast, AppConfigManager.getInstance().isSupportFileSend());
  }

  /**
   * 裁剪上翻页列表项，以防占用太多内存
   *
   * @return 返回被裁剪去的项目的个数
   */
  protected int trimNewerItems() {
    // Trims from the bottom once there are at least 100 rows. Walking upwards, time rows are
    // removed without counting toward the limit. Other rows are removed, with their messages also
    // leaving the pool, until 20 have gone. The return value counts every removed row, timestamps
    // included.
    if (chatItems == null || chatItems.size() < 100) {
      Log.w(
          tag,
          "message is not so much enough,do not remove current count:"
              + (chatItems != null ? chatItems.size() : 0));
      return 0;
    }

    int endP = chatItems.size() - 1;
    int removeCount = 0;
    int ii = 0;
    for (int i = endP; i >= 0; i--) {
      ChatMessageItem item = (ChatMessageItem) chatItems.get(i);
      Object value = item.getValue();
      String type = item.getType();

      // The limit is checked before each row, so time rows met before the 20th counted row are
      // removed too.
      if (ii >= 20) {
        break;
      }
      if ("timestamp".equals(type) || "time".equals(type)) {
        chatItems.remove(item);
        removeCount++;
      } else {
        if (value instanceof ChatMessage) {
          ChatMessage chatMessage = (ChatMessage) value;
          messagePool.removeOneMessage(chatMessage.getUniqueId());
        }

        if (chatItems.remove(item)) {
          ii++;
          removeCount++;
        }
      }
    }

    // newPageTrimmed records that newer rows were dropped.
    newPageTrimmed = true;
    chatView.notifyDataChanged();
    return removeCount;
  }

  /**
   * 取消下翻页面的加载任务
   */
  @Override
  public void cancelNewPageLoader() {
    // Disposing an observer built by initSubscriberForNew also runs finishLoading through its
    // dispose override. The flag is cleared here either way.
    if (newPageLoader != null) {
      newPageLoader.dispose();
    }
    setIsLoading(false);
  }

  /**
   * 取消上翻页面的加载任务
   */
  @Override
  public void cancelOldPageLoader() {
    if (oldPageLoader != null) {
      oldPageLoader.dispose();
    }
    setIsLoading(false);
  }

  /**
   * 取消所有翻页的加载任务
   */
  @Override
  public void cancelPageLoader(){
    cancelOldPageLoader();
    cancelNewPageLoader();
  }
  /**
   * 检测消息是否已经在消息池中
   *
   * @param message message
   * @return boolean 消息是否存在
   */
  @Override
  public boolean checkWhetherMessageInPool(ChatMessage message) {
    // Membership goes through the pool's own check. The insert and prepend paths call this so a
    // message already pooled does not get a second row.
    return messagePool.chechWhetherMessageInPool(message);
  }

  /**
   * 创建历史消息提示
   * @return
   */
  public ChatMessageItem createHistoryMessageHint() {
    // A history-hint row has no value, so position lookups skip it. removeMessage drops it
    // together with the message right below it.
    ChatMessageItem item = new ChatMessageItem();
    item.setType("history_msg_hint");
    return item;
  }

  /**
   * 转换对应的消息为列表项对象
   *
   * @param message 消息
   * @return 返回普通项
   */
  @Override
  public ChatMessageItem createMessageItem(ChatMessage message) {
    // The row type is the message's type, which later filters read, such as text for export and
    // image for the gallery list.
    ChatMessageItem item = new ChatMessageItem();
    item.setType(message.getType());
    item.setValue(message);
    return item;
  }

  /**
   * 创建新的时间戳Item
   *
   * @param timeStampStr 时间文本
   * @param timeStampLong 时间
   * @return 返回日期Item
   */
  @Override
  public ChatMessageItem createTimestampItem(String timeStampStr, long timeStampLong) {
    // For a message from an earlier calendar year than now, the given text is replaced with
    // long2ymFormat output. Rows built here always have type time, while several checks also
    // accept timestamp.
    int msgYear = TimeUtils.getYear(timeStampLong);
    int year = TimeUtils.getYear(TimeUtils.getCurDateLong());
    Log.i("createTimestampItem","msg is "+msgYear+",currentyear is "+year);
    //如果跨年，显示带年份的时间
    if(msgYear < year){
      timeStampStr = TimeUtils.long2ymFormat(timeStampLong);
    }

    ChatMessageItem item = new ChatMessageItem();
    ChatTimeStamp value = new ChatTimeStamp();
    value.timeStampStr = timeStampStr;
    value.timeStampLong = timeStampLong;
    item.setType("time");
    item.setValue(value);
    return item;
  }

  /**
   * 创建新的未读消息Item
   *
   * @return 返回未读消息Item
   */
  public ChatMessageItem createUnreadTipsItem() {
    // The value is an empty string, not a message, so canAddItem accepts it and position scans
    // skip it. appendNewMessageItem and prependMessage give this row type special handling.
    ChatMessageItem tipsItem = new ChatMessageItem();
    tipsItem.setType("unread_tips");
    tipsItem.setValue("");
    return tipsItem;
  }

  /**
   * Trims from the top once there are at least 100 rows. The limit is the pool size mod 20, or 20
   * when that is 0: a pool of 67 gives 7, a pool of 80 gives 20. Time rows are removed without
   * counting; other rows leave both the rows and the pool until the limit is reached. Returns only
   * the counted rows and does not notify the adapter; initSubscriberForNew refreshes after
   * inserting.
   */
  protected int trimOldestItems() {
    if (chatItems == null || chatItems.size() < 100) {
      Log.w(
          tag,
          "message is not so much enough,do not remove oldest page:"
              + (chatItems == null ? 0 : chatItems.size()));
      return 0;
    }

    int startP = 0;
    int endP = chatItems.size();
    int pageSize = messagePool.size() % 20 == 0 ? 20 : messagePool.size() % 20;
    int removeCount = 0;
    // Each pass reads row 0, since the previous pass removed the row before it.
    for (int i = startP; i < endP; i++) {
      ChatMessageItem item = (ChatMessageItem) chatItems.get(0);
      Object value = item.getValue();
      String type = item.getType();
      if ("timestamp".equals(type) || "time".equals(type)) {
        chatItems.remove(item);
      } else {
        if (value instanceof ChatMessage) {
          ChatMessage chatMessage = (ChatMessage) value;
          messagePool.removeOneMessage(chatMessage.getUniqueId());
        }
        if (chatItems.remove(item)) {
          removeCount++;
        }

        if (removeCount >= pageSize) break;
      }
    }

    oldPageTrimmed = true;
    return removeCount;
  }

  /**
   * 清除加载的任务并销毁资源
   */
  @Override
  public void destroy() {
    // Disposes and clears the main and page loaders. Calling it again does nothing, since each is
    // null afterwards.
    if (mainLoader != null) {
      mainLoader.dispose();
      mainLoader = null;
    }

    if (newPageLoader != null) {
      newPageLoader.dispose();
      newPageLoader = null;
    }

    if (oldPageLoader != null) {
      oldPageLoader.dispose();
      oldPageLoader = null;
    }
  }

  /**
   * 显示内存资源内所有可以显示的消息
   */
  @Override
  public void displayAllMessageInPool() {
    // Rebuilds all rows from the pool: clear, filter, sort with ChatMessageSorter, append with
    // timestamp rows, refresh, then scroll to the bottom. removeMessage uses it when a removed
    // message has no row.
    clearItems();

    List<ChatMessage> messageList = assembleMessageList(messagePool);
    Collections.sort(messageList, new ChatMessageSorter());
    addNewestMessages(messageList);
    chatView.notifyDataChanged();
    pushUpChatRecord();
  }

  protected List updateLostMsgSeq(List messages) {
      // Records this page's seqs in the session's unsynced-seq tracker unless the subclass opts
      // out. NullPointerException and TypeCastException from the tracker are logged and swallowed.
      // The same list is returned for chaining.
      if(skipLostSeqCheck()){
          return messages;
      }
    if (sessionInfo == null) {
      Log.i(tag, "mSessionInfo is null updateLostMsgSeq failed");
      return messages;
    } else {
      try {
        sessionInfo.getUnSyncToLocalSeq().addUnSyncMsgSeq(messages);
      } catch (NullPointerException | TypeCastException ex) {
        Log.e(tag, ex.toString());
        ex.printStackTrace();
      }
    }
    return messages;
  }

    /**
     * 是否需要跳过对于缺失seq的验证
     *
     * @return
     */
    protected abstract boolean skipLostSeqCheck();

  /**
   * 将话题中的聊天记录导出为txt文本，并转发给指定人
   */
  @Override
  public void exportTopic() {
    // Exports the topic's text rows to a file and opens the forwarding flow with a file message
    // built from it. The progress dialog shown here is dismissed on complete or error. When
    // nothing is exportable, buildExportFile sends a toast event and completes without an item, so
    // only the dismissal runs.
    if (chatItems == null) {
      Log.w(tag, "messages is null pls check it");
      host.showToast(StringResourceIds.nothing_topic_can_exported);
      return;
    }
    if (topic == null) {
      Log.w(tag, "topic is null pls check it");
      host.showToast(StringResourceIds.nothing_topic_can_exported);
      return;
    }
    host.showPGDialog(StringResourceIds.exporting);

    Observable.<File>create(e -> buildExportFile(e))
        .map(f -> createExportMessage(f))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new RxObserver<ChatMessage>() {
              @Override
              public void onNext(ChatMessage chatMessage) {
                AkeyChatUtils.prepareTransmitMsg(chatMessage, host.getActivity());
              }

              @Override
              public void onComplete() {
                host.dismissPGDialog();
              }

              @Override
              public void onError(Throwable e) {
                e.printStackTrace();
                host.dismissPGDialog();
              }
            });
  }

  protected void updateLostSeqWithMessage(List list, ChatMessage message) {
    // The list is copied before the message is added, so the caller's list stays unchanged.
    ArrayList withMessage = new ArrayList(list);
    withMessage.add(message);
    updateLostMsgSeq(withMessage);
  }

  /**
   * 转换聊天消息入聊天项，同一天的消息只添加一个时间戳
   *
   * @param messagePool 消息池
   * @return 返回聊天项列表
   */
  @Override
  public List<ChatMessageItem> generateChatItems(MessagePool messagePool) {
    // Builds rows from the pool with one timestamp row for each run of same-day messages, in
    // assembleMessageList order, which is not sorted here. For example, day one 09:00 and 18:00
    // followed by day two 08:00 give [time, msg, msg, time, msg].
    Log.i(tag, "generate items start on " + TimeUtils.getCurDateStr());
    List<ChatMessageItem> result = new ArrayList<>();

    List<ChatMessage> messages = assembleMessageList(messagePool);
    if (messages == null) {
      return result;
    }

    String preStr ;
    int i = 0;
    while (i < messages.size()) {
      ChatMessage item = messages.get(i);

      // add timestamp
      preStr = TimeUtils.getMDHM(Long.parseLong(item.getTimestamp()));
      long startLong = Long.parseLong(item.getTimestamp());
      ChatMessageItem m = createTimestampItem(preStr, startLong);
      result.add(m);

      // add message
      m = createMessageItem(item);
      result.add(m);
      i++;

      while (i < messages.size()) {
        ChatMessage innerMessage = messages.get(i);
        long time = Long.parseLong(innerMessage.getTimestamp());
        if (TimeUtils.isTheSameDay(startLong, time)) {
          // same day, no new timestamp
          m = createMessageItem(innerMessage);
          result.add(m);
          i++;
        } else {
          break;
        }
      }
    }

    Log.i(tag, "generate items end ,size:" + result.size());
    return result;
  }

  /**
   * 添加所有的可以显示的图片消息
   *
   * @return 返回图片集合
   */
  @Override
  public List<ChatMessage> getAllImageMessage() {
    // Collects, in list order, image rows whose message has an attachment and is never_burn.
    List<ChatMessage> imageMsgs = new ArrayList<>();
    for (ChatMessageItem item : (List<ChatMessageItem>) chatItems) {
      if ("image".equals(item.getType())) {
        ChatMessage ims = (ChatMessage) item.getValue();
        if (ims != null
            && ims.getAttachment() != null
            && "never_burn".equals(ims.getDestroy())) {
          imageMsgs.add((ChatMessage) item.getValue());
        }
      }
    }
    return imageMsgs;
  }

  @Override
  public String getChatType() {
    return chatType;
  }

  /**
   * 获取当前窗口中最新的一条收到的文本消息
   *
   * @return 返回消息
   */
  @Override
  public ChatMessage getCurrentMaxSeqRcvTxtMsg() {
    // Scans rows from the bottom and returns the first text message whose from does not start with
    // the own username. That is the last such row in list order, or null when there is none.
    if (chatItems != null) {
      for (int i = chatItems.size() - 1; i >= 0; i--) {
        Object msg = ((ChatMessageItem) chatItems.get(i)).getValue();
        if (msg instanceof ChatMessage) {
          ChatMessage message = (ChatMessage) msg;
          if ("text".equals(message.getType())
              && !message
                  .getFrom()
                  .startsWith(AppConfigManager.getInstance().getUsername())) {
            return message;
          }
        }
      }
    }

    return null;
  }

  /**
   * Returns true when no sent message is among the rows, or when any sent message found scanning
   * from the bottom is at least six whole hours old; recent sent messages do not stop the scan.
   * For example, sent messages from 2 and 7 hours ago give true at the 7-hour one. A single sent
   * message from 5h59m ago gives false, because integer division makes that 5.
   */
  public boolean getLastSendMessageTime() {
    long time = 0;
    boolean isFirstMessage = true;
    int size = chatItems.size() - 1 ;
    while (size >= 0){
      Object o = ((ChatMessageItem) chatItems.get(size)).getValue();
      if (o instanceof ChatMessage){
        ChatMessage message = (ChatMessage) o;
        if (message.getDir().equals("send_message")){
          isFirstMessage = false;
          String timestamp = message.getTimestamp();
          time = System.currentTimeMillis() - Long.parseLong(timestamp);
          long hour = time/(1000*60*60);
          if (hour >= 6){
            return true;
          }
        }
      }
      size = size - 1;
    }
    if (isFirstMessage){
      return true;
    }else {
      return false;
    }
  }



  /**
   * 获取指定消息对应的位置
   *
   * @param message 消息
   * @return 返回对应的位置
   */
  @Override
  public int getMessagePosition(ChatMessage message) {
    // Looks up by unique id through getMessagePosition(String); null input or null rows give -1.
    if (message == null || chatItems == null) {
      Log.w(tag, "msg is null or items is null");
      return -1;
    }
    String uid = message.getUniqueId();
    return getMessagePosition(uid);
  }

  @Override
  public Single<ChatMessage> getNextUnReadAudioMsg(ChatMessage thisMessage) {
    // Finds the next unread audio message after thisMessage: pooled, displayable, audio, unread,
    // larger seq and not burn-after-read, then the smallest seq among those. When none is left,
    // firstOrError signals NoSuchElementException.
    return Observable.fromIterable(assembleMessageList(messagePool))
        .filter(ChatRecordPresenterImpl::isAudioMessage)
        .filter(ChatRecordPresenterImpl::isUnreadMessage)
        .filter(e -> isSeqGreater(thisMessage, e))
        .filter(ChatRecordPresenterImpl::isNotBurnAfterRead)
        .toSortedList(ChatRecordPresenterImpl::compareSeq)
        .toObservable()
        .concatMap(Observable::fromIterable)
        .firstOrError();
  }

  /**
   * 获取消息
   *
   * @param _mid _mid
   */
  @Override
  public ChatMessage getOneMessageByUid(String _mid) {
    // Pool lookup only; the database is not queried.
    if (messagePool != null && _mid != null) {
      return messagePool.getOneMessage(_mid);
    } else {
      Log.w(tag, "get one message failed for null message pool or uid:" + _mid);
      return null;
    }
  }

  @Override
  public AKSessionBean getSessionInfo() {
    // Lazy: the first call with no session and a non-empty chatId loads it.
    if (sessionInfo == null && !TextUtils.isEmpty(chatId)) initSession(chatId);
    return sessionInfo;
  }

  /**
   * 处理附件发送事件。更新界面进度
   *
   * @param event AttachSendProgressEvent
   */
  @Override
  public void handleAttachSendProgressEvent(AttachSendProgressEvent event) {
    chatView.updateSendProgress(event.getPercent(), event.getMsg(), event.getState());
  }

  /**
   * 处理批量删除消息事件<br>
   * 这里需要做如下的步骤：<br>
   * 1.从消息列表删除选中的消息<br>
   * 2.从消息池删除选中的消息<br>
   * 3.如果正在播放的语音被删除，停止播放<br>
   *
   * @param event 批量删除事件
   */
  @Override
  public void handleBulkDeleteEvent(ItemList event) {
    // Each message goes through removeMessage, so rows, pool and quote hiding are handled per
    // message. Audio playing for one of them is stopped.
    if (event.items == null) {
      Log.w(tag, "messages is null");
      return;
    }
    String playingAudioUniqueId = chatView.getPlayingAudioUniqueId();
    for (ChatMessage chatMessage : (List<ChatMessage>) event.items) {
      removeMessage(chatMessage);
      if(chatMessage.getUniqueId().equals(playingAudioUniqueId)){
        chatView.stopPlayAudio();
      }
    }
  }

  /**
   * 处理下翻页事件
   *
   * @param firstP 第一个消息对应的位置
   * @param endP 最后一个消息对应的位置
   * @param from 来源，用来debug
   */
  @Override
  public void handleDownDragEvent(int firstP, int endP, String from) {

    // Runs on scroll toward older rows. It first shows or hides the fast-down button in new mode.
    // With an unchanged first position it continues only in new mode, while idle, at position 0,
    // when row 0 holds a message above the session's first seq that differs from the last one let
    // through; otherwise it tries the clear-history tip and stops. After the security and position
    // checks it fills recorded gaps, then loads an older page when the top is near and older
    // messages may exist.
    int childViewsCount = chatView != null ? chatView.getAllChildViewsCount() : 0;
    Log.debug(
        tag,
        "handleDownDragEvent firstP:"
            + firstP
            + ",endP:"
            + endP
            + ",childViewsCount:"
            + childViewsCount
            + ",from:"
            + from);
    boolean needDoAfterCheck = false;
    if (!AkeyChatUtils.useOldLoadMsg(chatType)) {
      if (endP >= childViewsCount - 1) {
        chatView.hideFastDown();
      } else {
        chatView.displayFastDown();
      }
    }
    if (lastFirstPosition != firstP) {
      lastFirstPosition = firstP;
    } else {
      if (!loading
          && !AkeyChatUtils.useOldLoadMsg(chatType)
          && lastFirstPosition == 0
          && sessionInfo != null
          && chatItems != null) {
        ChatMessageItem item = (ChatMessageItem) chatItems.get(0);
        if (item != null && item.getValue() instanceof ChatMessage) {
          ChatMessage msg = (ChatMessage) item.getValue();
          long currentSeq = msg.getmSeqNO();
          if (currentSeq > sessionInfo.getFirstMessageSeqNo()) {
            if (currentSeq != lastFirstSeqNo) {
              lastFirstSeqNo = currentSeq;
              needDoAfterCheck = true;
            }
          }
        }
      }

      Log.i(
          tag,
          "firstMsgPosition does not changed:"
              + firstP
              + ",pass:"
              + needDoAfterCheck
              + ",from:"
              + from);
      // The if-branch is empty: needDoAfterCheck true falls through to the loading steps below.
      if (needDoAfterCheck) {

      } else {
        loadClearHistoryTip();
        return;
      }
    }

    if (!AKeyManager.isSecurity() && !AkeyChatUtils.isAKeyAssistant(chatId)) {
      Log.w(tag, "not sec mode forbidden load msg-down-drag");
      return;
    }

    if (firstP < 0 || endP < 0) {
      Log.w(tag, "illegal position ignore,fp:" + firstP + ",ep:" + endP + ",from:" + from);
      return;
    }
    if (chatItems == null) {
      Log.w(tag, "items is null");
    } else {
      // Old mode hides the button only when endP reaches the child count minus two.
      if (AkeyChatUtils.useOldLoadMsg(chatType)) {
        childViewsCount--;
        childViewsCount--;
        if (endP >= childViewsCount) {
          chatView.hideFastDown();
        } else {
          chatView.displayFastDown();
        }
      }
      AKSessionBean bean = sessionInfo;

      // Old mode tries loadLostMessageDown and then continues. New mode returns after starting a
      // gap pull.
      if (AkeyChatUtils.useOldLoadMsg(chatType)) {
        loadLostMessageDown(firstP, endP);
      } else {
        Long currentSeq = findLostSeqToLoad(bean, firstP, endP);

        if (currentSeq != null) {
          Log.i(tag,"currentTopMsg is not null,loadOneOlderPageFromServer");
          loadOneOlderPageFromServer(currentSeq);
          return;
        }
      }

      // A first position beyond 40 means the top is far off, so no older page is loaded.
      if (firstP > 40) {
        Log.w(
            tag,
            "first p is more than double messages'count in  f-p:" + firstP + (",from:" + from));
        return;
      } else if (bean == null && !sessionInfoIsNullAllowPullMsg()) {
        Log.w(tag, "null session ,do not load older page message");
        return;
      }

      // Without a session the first seq defaults to 1.
      long firstMessageSeq = 1;
      if (bean != null) {
        firstMessageSeq = bean.getFirstMessageSeqNo();
      }
      // The top reference is the smallest pooled seq, or the oldest pooled message when none has a
      // seq.
      ChatMessage currentTopMsg = messagePool.getSmallestSeqNOMessage();
      if (currentTopMsg == null) {
        currentTopMsg = messagePool.getOldestMessage();
      }
      long currentSeq = -1;
      if (currentTopMsg != null) {
        currentSeq = currentTopMsg.getmSeqNO();
        Log.i(
            tag,
            "find oldest msg,seqNO:"
                + currentSeq
                + (",uid:" + currentTopMsg.getUniqueId()));
      }

      // Examples with first server seq 1: top seq 1 loads nothing, while top seq 50 loads an older
      // page unless a load is running. The last branch covers a top without a positive seq.
      if (currentSeq > 0 && currentSeq <= firstMessageSeq) {
        Log.w(
            tag,
            "do not need older message,first local seqNO:"
                + currentSeq
                + (",first server seqNO:" + firstMessageSeq));
      } else if (currentSeq > firstMessageSeq) {
        if (loading) {
          Log.w(tag, "had loading message,pls wait");
        } else {
          loadOneOlderPage(currentTopMsg, null, true);
        }
      } else {
        if (loading) {
          Log.w(tag, "there is older message ,bug has load task exist,so load later");
        } else {
          loadOneOlderPage(currentTopMsg, null, true);
          Log.w(tag, "what's the ghost,f-l:" + currentSeq + (",f-s:" + firstMessageSeq));
        }
      }
    }
  }

  /**
   * 处理指定jid的远程销毁事件
   *
   * @param groupId 发送者jid
   * @param contactId 截止时间，不晚于该时间的消息会被删除
   */
  @Override
  public void handleJidRemoteDestroy(String groupId, long contactId) {
    // Removes pooled messages sent by groupId, matched by equality or containment in from, whose
    // timestamp is at most contactId. Each one goes through removeMessage.
    if (groupId == null || contactId < 0) {
      Log.w(tag, "illegal params do not handle remote destroy");
      return;
    }
    for (Map.Entry<String, ChatMessage> message : messagePool.entrySet()) {
      ChatMessage m = message.getValue();
      long mTime = Long.parseLong(m.getTimestamp());
      //只删除传过来的jid发送的消息
      boolean shouldDestroy = groupId.equals(m.getFrom()) || m.getFrom().contains(groupId);
      if(shouldDestroy && mTime <= contactId ) {
        removeMessage(m);
      }
    }
  }

  /**
   * 再从db获取消息后调用，批量获取消息的状态并刷新显示
   *
   * @param messages 消息列表
   */
  @Override
  public void handleMessageStatusAfterLoadDB(List<ChatMessage> messages) {
    // Derives the seq span of messages read from the database and pulls statuses for it. Only
    // entries with a normal seq count, so seqs 12, 7 and 30 give 7..30. If none count, both bounds
    // stay -1 and nothing is pulled.
    if (messages == null || messages.size() == 0) {
      Log.w(tag, "messages is empty do not continue");
      return;
    }
    long minMsgSeq = -1;
    long maxMsgSeq = -1;

    for (ChatMessage msg : messages) {
      if (!msg.hasNormalSeqNO()) {
        continue;
      }

      if (minMsgSeq == -1) {
        minMsgSeq = msg.getmSeqNO();
        maxMsgSeq = msg.getmSeqNO();
        continue;
      }
      long seqNO = msg.getmSeqNO();
      if (seqNO < minMsgSeq) {
        minMsgSeq = seqNO;
      }
      if (seqNO > maxMsgSeq) {
        maxMsgSeq = seqNO;
      }
    }
    Log.d(tag, "handleMessageStatusAfterLoadDB min is " + minMsgSeq + " and max is " + maxMsgSeq);
    if (minMsgSeq <= 0 || maxMsgSeq <= 0) {
      Log.w(tag, "min or max is less than 0:" + minMsgSeq + "," + maxMsgSeq);
      return;
    }
    pullMessageStatusRange(minMsgSeq, maxMsgSeq);
  }

  /**
   * 处理消息结束后对于新消息的后续处理
   *
   * @param message ChatMessage 新消息
   */
  @Override
  public void handleMsgPoolAfterSend(ChatMessage message) {
    // Adds a just-sent message to the pool and appends its row at the end, without a timestamp row
    // or a canAddItem check; only the display filter applies.
    if (message == null) {
      Log.w(tag, "msg is null do not continue");
      return;
    }
    if (!isDoNotDisplayMessage(message)) {
      messagePool.addOneMessage(message);
      chatItems.add(createMessageItem(message));
      chatView.notifyItemAdded(chatItems.size() - 1);
    }
  }

  /**
   * 处理远程销毁事件
   *
   * @param obj Object
   */
  @Override
  public abstract void handleSessionRemoteDestroy(Object obj);

  /**
   * 会话同步完成后，主动触发拉取消息
   */
  @Override
  public void handleSessionSyncFinishEvent(){
    // Runs the up-drag check with the current visible positions, then pulls statuses from the
    // first seq. The up-drag part returns early when the last visible position equals the previous
    // event's.
    Log.i(tag,"receive session sync finish event start try to pull message if necessary");
    handleUpDragEvent(chatView.getFirstVisibleItemPosition(),chatView.getLastVisibleItemPosition());
    pullStatusFromFirstSeq();
  }

  /**
   * 处理上翻页事件
   * @param firstP firstP
   * @param endP endP
   */
  @Override
  public void handleUpDragEvent(int firstP, int endP) {

    // Runs on scroll toward newer rows. In new mode, the row at endP gives currentSeq and the
    // first message row below gives nextSeq. A lost range between them, or a missing next row
    // while currentSeq is below both the server's and the local last seq, leads to a server pull.
    // Otherwise it marks the session read when the bottom row holds the local last message, stops
    // when the pool already holds the server's last seq, and loads the next database page when
    // near the bottom and idle.
    int childViewsCount = chatView != null ? chatView.getAllChildViewsCount() : 0;
    boolean checkLost = false;
    if (!AkeyChatUtils.useOldLoadMsg(chatType)) {
      if (endP >= childViewsCount - 1) {
        chatView.hideFastDown();
      } else {
        chatView.displayFastDown();
      }
    }
    // With the same end position as last time, nothing more is done.
    if (lastUpPosition == endP) return;

    lastUpPosition = endP;
    if (!AKeyManager.isSecurity() && !AkeyChatUtils.isAKeyAssistant(chatId)) {
      Log.w(tag, "not sec mode forbidden load msg-up-drag");
      return;
    }
    if (firstP < 0 || endP < 0) {
      Log.w(tag, "illegal position ignore,fp:" + firstP + ",ep:" + endP);
      return;
    }
    if (chatItems == null) {
      Log.w(tag, "items is null");
    } else {
      AKSessionBean bean = sessionInfo;
      if (bean == null && !sessionInfoIsNullAllowPullMsg()) {
        Log.w(tag, "not session ,do not load newer page message");
        return;
      }
      ChatMessage nextMessage = null;
      long currentSeq = -1;
      long nextSeq = -1;
      if (bean != null) {
        if (!AkeyChatUtils.useOldLoadMsg(chatType)) {
          int itemsSize = chatItems.size();
          if (itemsSize > endP) {

            ChatMessageItem item = (ChatMessageItem) chatItems.get(endP);
            if (item.getValue() instanceof ChatMessage) {
              nextMessage = (ChatMessage) item.getValue();
              currentSeq = nextMessage.getmSeqNO();
            }
            for (int p = endP + 1; p < itemsSize; p++) {
              item = (ChatMessageItem) chatItems.get(p);
              if (item.getValue() instanceof ChatMessage) {
                nextSeq = ((ChatMessage) item.getValue()).getmSeqNO();
                break;
              }
            }
          }
        }
        if (nextSeq < 0 && currentSeq > 0) {
          if (currentSeq < sessionInfo.getLastMessageSeqNo()
              && currentSeq < sessionInfo.getLocalLastMessageSeq()) {
            // With no next row, nextSeq takes currentSeq, so the server pull below gets that same
            // seq as both start and end.
            nextSeq = currentSeq;
            checkLost = true;
          }
        } else if (nextSeq > 0 && currentSeq > 0) {
          // Example: currentSeq 40 and nextSeq 46 give 46 > 41, so the tracker is asked about
          // 41..45.
          if (nextSeq > (currentSeq + 1)) {
            checkLost = bean.getUnSyncToLocalSeq().isLostSeq(currentSeq + 1, nextSeq - 1);
          }
        }

        Log.debug(
            tag,
            "currentSeq:"
                + currentSeq
                + ",nextMessageSeq:"
                + nextSeq +
                ",lostSeq:"
                + checkLost
                + ",mSessionInfo.getLastMessageSeqNo():"
                + sessionInfo.getLastMessageSeqNo()
                + ","
                + sessionInfo.getLocalLastMessageSeq());
        if (!checkLost) {
          if (endP >= childViewsCount - 1) {
            long localSeq = bean.getLocalLastMessageSeq();
            if (currentSeq == localSeq || nextSeq == localSeq) {
              refreshWhenLoadLatest();
            }
          }
          long lastMessageSeqNo = sessionInfo.getLastMessageSeqNo();

          ChatMessage localLastMsg = messagePool.getBiggestSeqNOMessage();
          if (localLastMsg == null) localLastMsg = messagePool.getNewestMessage();

          if (localLastMsg != null) {
            long lastLocalSeq = localLastMsg.getmSeqNO();
            // The pool already reaches the server's last seq, for example local 120 and server
            // 120, so no newer page is needed.
            if (lastLocalSeq >= lastMessageSeqNo) {
              Log.i(tag, "do not load newer page message, local has newest msg, lastLocalSeq is " + lastLocalSeq
                      + " lastServerSeq is " + lastMessageSeqNo);
              return;
            }
          }
          // Clearing nextMessage routes the remaining steps to the database page path.
          nextMessage = null;
        }
      }
      if (AkeyChatUtils.useOldLoadMsg(chatType)) {
        childViewsCount = chatView.getAllChildViewsCount();
        if (endP >= childViewsCount - 2) {
          chatView.hideFastDown();
        } else {
          chatView.displayFastDown();
        }
      }
      ChatMessage newestMsg =
          nextMessage != null ? nextMessage : messagePool.getNewestMessage();
      if (newestMsg == null) {
        Log.w(tag, "do not load in this situation");
        return;
      }

      // The database path runs only within 40 of the end: with a child count of 100, endP 50 is
      // below 60 and returns here.
      if (nextMessage == null && endP < (childViewsCount - 40)) {
        Log.w(
            tag,
            "do not need load newer page end p is:"
                + endP
                + (", child view count:" + childViewsCount));
        return;
      }
      if (loading) {
        Log.w(tag, "there is another loading message task is running,stop load newer message");
        return;
      }

      AKSessionBean currentLoadingSession = sessionInfo;
      // A session preload running in MessageManager also blocks loading here.
      if (currentLoadingSession != null
          && MessageManager.isPreloadSessionMessage(currentLoadingSession.getSessionId())) {
        Log.w(tag, "there is preloading session message,stop load newer message");
        return;
      }

      if (nextMessage != null) {
        loadOneNewerPageFromServer(nextMessage.getmSeqNO(), nextSeq, firstP);
      } else {
        loadOneNewerPage(newestMsg, null);
      }
    }
  }

  /**
   * 初始化子类的资源，同时加载当前消息记录的信息
   *
   * @return 返回session，如果有
   */
  @Override
  public AKSessionBean initSession(String s) {
    // Fetches the session from SessionManager and stores it, even when it is null.
    sessionInfo = SessionManager.getInstance().getAKSession(s);

    return sessionInfo;
  }

  /**
   * 从下往上翻页的可以滚动的实现
   *
   * @return 返回加载任务
   */
  public RxObserver initSubscriberForNew(long targetSeq, long targetPosition) {
    // Builds the observer for a newer-page load. Before trimming or inserting, it records the row
    // object at the first visible position and its offset from the top. trimOldestItems removes
    // rows above it, so afterwards the same object is found again with indexOf and the view is
    // repositioned to it. A status pull then covers the page's first to last seq. Error, complete
    // and dispose all run finishLoading.
    return new RxObserver<List<ChatMessage>>() {
      @Override
      public void onNext(List<ChatMessage> messages) {
        if (messages == null || messages.isEmpty()) {
          Log.w(tag, "no more message in db for loading newer");
          return;
        }
        int topViewSeq = chatView.getFirstVisibleItemPosition();
        int offsetY = chatView.firstMessageItemFromTop();
        // Captured before trimming, because trimming shifts indexes.
        Object topItem = chatItems.get(topViewSeq);

        trimOldestItems();
        int count = insertNewerMessages(messages, targetSeq);
        chatView.notifyDataChanged();
        if (count > 0) {
          // 计算新的指向位置
          int currentSeq = chatItems.indexOf(topItem);
          chatView.positioningForAfterLoadOnePage(currentSeq, offsetY);
        }

        pullMessageStatusRange(
            messages.get(0).getmSeqNO(), messages.get(messages.size() - 1).getmSeqNO());
      }

      @Override
      public void onError(Throwable e) {
        Log.w(tag, "load newer page message error");
        AkeyChatUtils.logException(e);
        finishLoading();
        // On error the view goes back to targetPosition.
        chatView.positioningForAfterLoadOnePage((int) targetPosition, 0);
      }

      @Override
      public void onComplete() {
        Log.w(tag, "load newer page message complete");
        finishLoading();
      }

      @Override
      public void dispose() {
        super.dispose();
        finishLoading();
      }
    };
  }

  /**
   * 判断是否为电话消息
   *
   * @param msgType 消息类型
   * @return 返回结果
   */
  @Override
  public boolean isCallMsg(String msgType) {
    return "call".equals(msgType)
        || "sip_call".equals(msgType)
        || "ak_call".equals(msgType)
        || "ak_mcu_call".equals(msgType)
        || "voip_call".equals(msgType);
  }

  /**
   * 判断是否为渠道或Bot
   *
   * @param type String
   * @return Boolean
   */
  @Override
  public boolean isChannelLike(String type) {
    return "channel".equals(type) || "bot".equals(type);
  }

  /**
   * 检测<br>
   * 不显示加密消息时的加密消息<br>
   * 未解密的消息<br>
   * 隐藏的消息<br>
   *
   * @param message 消息
   * @return 返回是否不显示
   */
  @Override
  public boolean isDoNotDisplayMessage(ChatMessage message) {
    // Returns true when the message must not be shown. With encryption display off, any security
    // value containing encryption is hidden, raw_encryption included. A hidden status is hidden in
    // every mode. displayMessage holds the do-not-display answer.
    if (message == null) {
      Log.w(tag, "message is null do not display it");
      return true;
    }
    boolean needShowEncryption = needShowEncryption();
    boolean displayMessage = false;

    if (!needShowEncryption
        && message.getSecurity().contains("encryption")) {

      Log.w(tag, "normal mode do not display encrypted message");
      displayMessage = true;
    }
    if (!needShowEncryption && "raw_encryption".equals(message.getSecurity())) {
      // 普通模式，不能是在解密前不能显示
      Log.w(tag, "message is not decrypted do not display");
      displayMessage = true;
    }

    if ("hide".equals(message.getStatus())) {
      Log.w(tag, "message is hidden do not display it");
      displayMessage = true;
    }
    return displayMessage;
  }

  /**
   * 消息是否可以跳过。状态为error且有正常seq的消息、不支持的消息以及未解密的消息都会被跳过
   *
   * @param message ChatMessage
   * @return Boolean
   */
  @Override
  public boolean isSkipThisMessage(ChatMessage message) {
    // raw_encryption is skipped in every case. Otherwise a message is skipped if it has error
    // status with a normal seq, or if it is unsupported. Used by the insert paths and by
    // assembleMessageList.
    if (message == null) {
      Log.w(tag, "message is null");
      return true;
    }
    if (!"raw_encryption".equals(message.getSecurity())) {

      if ("error".equals(message.getStatus())
          && message.hasNormalSeqNO()) {
        Log.w(tag, "for some reason do not add msg into msg pool:" + message);
        return true;
      } else if (!message.isSupportedMessage()) {
        Log.w(tag, "for some reason do not add msg into msg pool:" + message);
        return true;
      }
    } else {
      // encryped message, should be ignored always
      Log.w(tag, "encrypted msg:" + message);
      return true;
    }
    return false;
  }

  /**
   * 跳转到指定消息
   *
   * @param message 需要跳转的目标消息
   * @param forceDirect 是否强制定位在目标消息上
   */
  @Override
  public void jumpToMessage(final ChatMessage message, final boolean forceDirect) {
    // Once emitTargetMessage delivers the target on the main thread, the jump goes one of three
    // ways. If it is pooled with a row, the list scrolls to it. If it is not pooled and is older
    // than the oldest pooled message, the list scrolls to the top and loads an older page toward
    // it. If it is newer than the newest, the list scrolls to the end and loads a newer page. A
    // message inside the pooled time span but not pooled is only logged.
    if (!AKeyManager.isSecurity() && !AkeyChatUtils.isAKeyAssistant(chatId)) {
      Log.w(tag, "not sec mode forbidden load msg-jump-msg");
      return;
    }
    RxObserver<ChatMessage> mjob =
        new RxObserver<ChatMessage>() {
          @Override
          public void onNext(ChatMessage chatMessage) {
            if (chatMessage == null || chatMessage.getUniqueId() == null) {
              Log.w(tag, "message is null do not continue next" + chatMessage);
              return;
            }
            boolean hasCached = messagePool.containsKey(chatMessage.getUniqueId());
            int targetPos = getMessagePosition(chatMessage);
            Log.i(tag, "start execute on next");
            if (hasCached) {
              Log.i(tag, (("start execute on next-in-pool")));
              if (-1 != targetPos) {
                int chatItemSize = chatItems.size();
                int offsetY = 0;

                View view = chatView.getChildView(chatView.getChildCount() - 1);
                View recyclerView = chatView.getRecyclerView();
                if (view != null && recyclerView != null) {
                  // offsetY is the space between the RecyclerView's bottom and its last child's
                  // bottom.
                  offsetY = recyclerView.getBottom() - view.getBottom();
                }

                Log.i(
                    tag,
                    "find target message ,position to it,total count:"
                        + chatItemSize
                        + ",p:"
                        + targetPos
                        + ",offsetY:"
                        + offsetY);
                // Targets among the last two rows snap to the last row, so with 50 rows a target
                // of 48 scrolls to 49.
                chatView.positioningMessageListView(
                    targetPos >= chatItemSize - 2 ? chatItemSize - 1 : targetPos, true, offsetY);
              } else {
                Log.w(tag, "some data synchronize error pls fix it.");
              }

            } else {
              Log.i(tag, (("start execute on next-not -in-pool")));
              ChatMessage olderMsg = messagePool.getOldestMessage();
              ChatMessage newerMsg = messagePool.getNewestMessage();
              long oldestStamp = Long.parseLong(chatMessage.getTimestamp());
              // With an empty pool both bounds equal the target's own time, so neither load branch
              // runs.
              if (olderMsg != null) {
                oldestStamp = Long.parseLong(olderMsg.getTimestamp());
              }
              long startStamp = Long.parseLong(chatMessage.getTimestamp());
              long endStamp = newerMsg != null ? Long.parseLong(newerMsg.getTimestamp()) : startStamp;
              long currentMsgStamp = Long.parseLong(chatMessage.getTimestamp());
              if (oldestStamp > currentMsgStamp || currentMsgStamp > endStamp) {
                if (currentMsgStamp < oldestStamp) {
                  Log.i(
                      tag,
                      "not in current message pool load older page,older seqno:"
                          + (olderMsg != null ? olderMsg.getmSeqNO() : null));

                  chatView.positioningMessageListView(0, false, 0);
                  loadOneOlderPage(olderMsg, chatMessage, false);
                } else {
                  Log.i(
                      tag,
                      "not in current message pool load newer page,newest seqno:"
                          + (olderMsg != null ? newerMsg.getmSeqNO() : null));
                  chatView.positioningMessageListView(chatItems.size(), false, 0);
                  loadOneNewerPage(newerMsg, chatMessage);
                }
              } else {
                Log.w(tag, "some error happened,pls fix it");
              }
            }
          }
        };

    Observable.<ChatMessage>create(e -> emitTargetMessage(message, e))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(mjob);
  }

  /**
   * 跳转到消息列表的最底部
   */
  @Override
  public void jumpToMessageListBottom() {
    // Fetches the last session message on the io scheduler. Then, on the main thread, it hides
    // fast-down, marks the session read and jumps to the message, which loads a newer page if it
    // is not pooled.
    if (!AKeyManager.isSecurity() && !AkeyChatUtils.isAKeyAssistant(chatId)) {
      Log.w(tag, "not sec mode forbidden load msg-jump-bottom");
      return;
    }

    RxObserver<ChatMessage> job =
        new RxObserver<ChatMessage>() {
          @Override
          public void onNext(ChatMessage message) {
            chatView.hideFastDown();
            refreshWhenLoadLatest();
            jumpToMessage(message, false);
          }
        };

    Observable.<ChatMessage>create(e -> emitLastSessionMessage(e))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(job);
  }

  /**
   * 替换给定的消息，不进行加载新页
   * 这里只将窗口内对应的消息的数据更新，比如删除这条消息，将选中状态更新掉。
   *
   * @param message 新消息
   */
  @Override
  public void justReplaceThisMsg(ChatMessage message) {
    // Replaces a message's row in place. The message must have a non-null with that belongs to
    // this chat, and must pass the display and watch filters. The pool entry is replaced even when
    // no row is found.
    if (!message.getWith().equals(chatId)) {
      Log.w(tag, "not cur user ignore");
      return;
    }
    if (isDoNotDisplayMessage(message)) {
      Log.w(tag, "donot display this msg-rplc," + message);
      return;
    }
    if(!isWatchedMessage(message))return;

    int position = getMessagePosition(message);
    messagePool.addOneMessage(message);
    if (position != -1) {
      chatItems.set(position, createMessageItem(message));
      chatView.notifyItemChanged(position);
    } else {
      Log.i(tag,"replace failed:" + message.getUniqueId());
    }
  }

  /** 跳转到页面的最底部 */
  @Override
  public void pushUpChatRecord() {
    // Scrolls to the last row; an empty list passes -1.
    chatView.positioningMessageListView(chatItems.size() - 1, true, 0);
  }

  /**
   * 向消息记录的最后面添加消息，并将消息加入消息池，当这个消息的类型无法绘制并且seq无效的时候，直接跳过
   * @param messages List<ChatMessage>
   */
  protected int addNewestMessages(List messages) {
   // Appends without unread tips.
   return addMessages(messages,false);
  }

  /**
   * 向消息记录列表最后添加聊天消息
   * @param messages 新消息
   */
  protected int addMessages(List messages,boolean unreadTipsEnable){
    // add messages directly to ui
    if (messages == null || messages.size() == 0) {
      Log.w(tag, "newer page is empty");
      return 0;
    }

      //按照seq来定未读消息
      boolean unreadEnable = false;
      // An unread tip is used only in new load mode, when requested and with a known session;
      // readSeq is the session's server read seq. One tips row goes before the first message whose
      // seq exceeds it, except in a chat with oneself. For example, readSeq 30 and page seqs
      // 29..32 put the tip before 31. The returned count includes that row.
      long readSeq = -1;
      if (!AkeyChatUtils.useOldLoadMsg(chatType) && unreadTipsEnable) {
        AKSessionBean bean = getSessionInfo();
        if (bean != null) {
          readSeq = bean.getReadServerSeq();
          unreadEnable = true;
        }
      }

      int itemCount = messages.size();
      ChatMessage msg;
      ChatMessageItem item = null;
      int count = 0;

      //给自己发消息  不出现未读提示
      User userMe = UserManager.getInstance().getUserMe();
      // getUserMe() must return a user here.
      boolean isToMe = userMe.getJID().equals(chatId);
      boolean hadAddUnread = false;
      for (int i = 0; i < itemCount; i++) {
        msg = (ChatMessage) messages.get(i);
        if (unreadEnable && !hadAddUnread && msg.getmSeqNO() > readSeq && !isToMe) {
          item = createUnreadTipsItem();
          hadAddUnread = true;
          chatItems.add(item);
          count++;
        }
        count += appendNewMessageItem(msg);
        // Because pooling happens after the row is added, appendNewMessageItem's duplicate check
        // sees only rows.
        addMessageIntoMessagePool(msg);
      }
    return count;
  }

  /**
   * 刷新显示的item
   *
   * @param chatMessageItem 聊天项消息
   */
  @Override
  public void refreshItem(ChatMessageItem chatMessageItem) {
    // Finds the row whose message matches both the id and the unique id of the given row, then
    // replaces it. The view is asked to redraw by absolute and on-screen index: position 12 with
    // first visible 10 passes 3.
    if (chatItems == null) {
      return;
    }
    int position = -1;
    for (int i = 0; i < chatItems.size(); i++) {
      Object o = ((ChatMessageItem) chatItems.get(i)).getValue();
      if (o instanceof ChatMessage) {
        ChatMessage message = (ChatMessage) o;
        if (message.getId().equals(((ChatMessage) chatMessageItem.getValue()).getId()) && message.getUniqueId().equals(((ChatMessage)chatMessageItem.getValue()).getUniqueId())) {
          position = i;
          break;
        }
      }
    }
    if (position == -1) {
      Log.d(tag, "cannot find the view which needs to be updated: " + chatMessageItem.getValue());
      return;
    }

    int fPosition = chatView.getFirstVisibleItemPosition();
    chatItems.set(position, chatMessageItem);
    chatView.updateItemView(position, (position - fPosition + 1));
  }


  /**
   * 刷新消息的已读未读状态
   *
   * @param message 消息
   */
  @Override
  public void refreshMessageReadStatus(ChatMessage message) {
      // Only messages that have a row get a read-status redraw.
      int position = getMessagePosition(message);
      if (position >= 0) {
          chatView.notifyMessageReadStatusChanged(position, message);
      }
  }

  /**
   * 跳转到会话记录的最底部后刷新
   */
  @Override
  public void refreshWhenLoadLatest() {
    // New load mode only. When the server's last seq is past the read seq, for example read 90 and
    // last 95, the session becomes fully read: unread 0, premier time now and read seq 95. The
    // session is then saved and a ContactEvent is posted for its with.
    if (!AkeyChatUtils.useOldLoadMsg(chatType)) {
      AKSessionBean bean = sessionInfo;
      if (bean != null) {
        long localReadSeq = bean.getReadServerSeq();
        long serverLastSeq = bean.getLastMessageSeqNo();
        if (serverLastSeq > localReadSeq) {
          sessionInfo.setUnread(0);
          sessionInfo.setPremierTime(TimeUtils.getRightTime());
          sessionInfo.setReadServerSeq(serverLastSeq);
          SessionManager.getInstance().updateSessionReadSeq(sessionInfo);
          EventBusHelper.sendEvent(new ContactEvent(sessionInfo.getWith()));
        }
      }
    }
  }

  /**
   * 从消息池和消息列表中删除指定的消息，同时复位分割线
   *
   * @param message 消息
   */
  @Override
  public void removeMessage(ChatMessage message) {
    // The row index is taken before the message leaves the pool. The message row is removed
    // together with a time or history-hint row right above it. A message without a row triggers a
    // full rebuild from the pool. In both cases, quotes of the removed message are hidden
    // afterwards.
    int position = getMessagePosition(message);
    messagePool.removeOneMessage(message.getUniqueId());
    if (position != -1) {
      ChatMessageItem item = null;
      ChatMessageItem nextItem = null;
      if (position > 0) {
        item = (ChatMessageItem) chatItems.get(position - 1);
      }
      nextItem = (ChatMessageItem) chatItems.get(position);

      String type = null;
      if (item != null) {
        type = item.getType();
      }

      // Rows are removed by object, so removing the heading first does not shift nextItem.
      if ("time".equals(type)
          || "history_msg_hint".equals(type)) {
        // 如果前面已经有了时间提示，要把时间提示也删除掉
        chatItems.remove(item);
      }

      chatItems.remove(nextItem);
      chatView.afterRemoveMessage(message);
      chatView.notifyDataChanged(true);
    } else {
      Log.w(tag, "Can't find message in message pool,refresh all message," + message.toString());
      displayAllMessageInPool();
    }

    // Quotes of the removed message are hidden on the main thread, and the list is redrawn only
    // if a visible row changed.
    Observable.just(message)
        .map(this::hideReferencingMessages)
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new RxObserver<Boolean>() {
              @Override
              public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                  chatView.notifyDataChanged(true);
                }
              }

              @Override
              public void onError(Throwable e) {
                super.onError(e);
              }
            });
  }

  /**
   * 从消息池中移除特定发件人的消息
   *
   * @param src String 消息发送者
   */
  @Override
  public void removeMessageBySrc(String src) {
    // Changes the pool only; rows are not touched. Keys are collected first and removed
    // afterwards, so the pool is not changed during its own iteration.
    if (src == null) {
      Log.w(tag, "ni zai dou wo?");

      return;
    }
    List rmvList = new ArrayList();

    messagePool.entrySet();

    for (String key : messagePool.keySet()) {
      if (src.equals(messagePool.getOneMessage(key).getFrom())) rmvList.add(key);
    }

    for (String rmv : (ArrayList<String>) rmvList) {
      messagePool.removeOneMessage(rmv);
    }
  }

  /**
   * 直接在UI的最上面增加新的消息，并加入消息池
   *
   * @param message 要添加的消息
   */
  protected int prependMessage(ChatMessage message) {
    // Adds one message at the top and returns the number of rows added. A timestamp, time or
    // unread-tips row at the top takes the message right above it. Above a message row more than
    // five minutes newer, the message goes first, followed by a timestamp with that row's time:
    // new 08:50 above 09:00 gives [new, time 09:00, old top]. Filtered or already pooled messages
    // add nothing.
    if (isSkipThisMessage(message) || isDoNotDisplayMessage(message)) {
      Log.w(tag, "for some reason skip this message-add-old:" + message);
      return 0;
    }

    if (checkWhetherMessageInPool(message)) {
      Log.w(tag, "message already in pool do not add it again");
      return 0;
    }
    addMessageIntoMessagePool(message);

    ChatMessageItem timestampItem;
    ChatMessageItem messageItem;
    messageItem = createMessageItem(message);
    long timestampL = Long.parseLong(message.getTimestamp());

    if (chatItems.size() == 0) {
      timestampItem = createTimestampItem(TimeUtils.getMDHM(timestampL), timestampL);
      if (canAddItem(messageItem)) {
        chatItems.add(timestampItem);
        chatItems.add(messageItem);
        return 2;
      } else {
        return 0;
      }
    } else {
      ChatMessageItem firstItem = (ChatMessageItem) chatItems.get(0);
      String type = firstItem.getType();
      if ("timestamp".equals(type)
          || "time".equals(type)
          || "unread_tips".equals(type)) {
        if (canAddItem(messageItem)) {
          chatItems.add(0, messageItem);
          return 1;
        }
      } else {
        try {
          Object firstItemValue = firstItem.getValue();
          long firstTime = -1;
          if (firstItemValue instanceof ChatMessage) {
            firstTime = Long.parseLong(((ChatMessage) firstItemValue).getTimestamp());
            long curTime = Long.parseLong(message.getTimestamp());
            if (firstTime - curTime > messageGapMillis) {
              if (canAddItem(messageItem)) {
                timestampItem = createTimestampItem(TimeUtils.getMDHM(firstTime), firstTime);
                chatItems.add(0, messageItem);
                chatItems.add(1, timestampItem);
                return 2;
              } else {
                return 0;
              }
            } else {
              if (canAddItem(messageItem)) {
                chatItems.add(0, messageItem);
                return 1;
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return 0;
  }

  /**
   * 直接发送一条消息并且显示<br>
   *
   * @param message ChatMessage
   */
  @Override
  public void sendOneMessage(ChatMessage message) {
    // Only posts a ChatMessageEvent on the default EventBus; sending and display are left to its
    // subscribers.
    if (message == null) {
      return;
    }
    org.greenrobot.eventbus.EventBus.getDefault().post(new ChatMessageEvent(message));
  }

  @Override
  public void setCallMessageRead() {
    // Collects unread ak_call and ak_mcu_call messages whose call status is timeout and marks them
    // read on the server in one request. The pooled copies are not changed here.
    Iterator<Map.Entry<String, ChatMessage>> iterator = messagePool.entrySet().iterator();
    ArrayList<String> unreadUids = new ArrayList<>();
    while (iterator.hasNext()) {
      ChatMessage message = iterator.next().getValue();
      if (message == null) {
        continue;
      }
      if (("ak_call".equals(message.getType()) || "ak_mcu_call".equals(message.getType()))) {
        if ("unread".equals(message.getReadStatus()) && "timeout".equals(message.getCallInfo().getCallStatus())) {
          unreadUids.add(message.getUniqueId());
        }
      }
    }
    if (unreadUids.size() > 0) {
      MessageManager.setReadToServer(unreadUids, chatId, chatType);
    }
  }

  /**
   * 设置是否正在加载消息
   *
   * @param isLoading 是否加载
   */
  @Override
  public void setIsLoading(boolean isLoading) {
    this.loading = isLoading;
  }

  /**
   * 设置当前的话题对象
   *
   * @param topic 话题对象
   */
  @Override
  public void setTopic(AKTopic topic) {
    this.topic = topic;
  }

  /**
   * 向消息记录的最前面添加消息
   *
   * @param messages List<ChatMessage>
   */
  protected int prependMessages(List messages) {
    // Walks the list from last to first and puts each entry at row 0, so the rows end up in the
    // list's order. Returns the rows added and refreshes the adapter once.
    if (messages == null || messages.size() == 0) {
      Log.w(tag, "older page is empty");
      return 0;
    }

    int insertCount = 0;

    ChatMessage msg;
    for (int i = messages.size() - 1; i >= 0; i--) {
      msg = (ChatMessage) messages.get(i);
      insertCount += prependMessage(msg);
    }

    chatView.notifyDataChanged();
    return insertCount;
  }

  /**
   * 是否所有消息的SeqNO都无效
   *
   * @param messages List<ChatMessage>
   * @return Boolean 列表为空时返回false
   */
  protected boolean isAllSeqInvalid(List messages) {
    if (messages == null || messages.size() == 0) {
      return false;
    }
    for (Object object : messages) {
      if (((ChatMessage) object).isSeqNOValid()) {
        return false;
      }
    }
    return true;
  }

  /**
   * 更新单个消息状态，目前只更新了status和文件消息的附件数据
   *
   * @param message ChatMessage
   */
  @SuppressLint("CheckResult")
  @Override
  public void updateOneMessage(ChatMessage message) {
    // Copies status and attachment into the pooled instance instead of replacing it, so a row
    // holding that instance shows the change. The session's fetched range widens to include the
    // seq: fetched 10..50 and seq 55 make the last bound 55. The redraw is posted to the main
    // thread with a zero-delay timer, even when the update did not happen.
    if (message != null && this.messagePool != null) {
      ChatMessage dest = this.messagePool.getOneMessage(message.getUniqueId());
      if (dest != null) {
        dest.updateStatus(message);
        dest.setAttachment(message.getAttachment());
        if (sessionInfo != null) {
          if (sessionInfo.getFetchedLastSeqNo() < message.getmSeqNO()) {
            sessionInfo.setFetchedLastSeqNo(message.getmSeqNO());
          }
          if (sessionInfo.getFetchedFirstSeqNo() > message.getmSeqNO()) {
            sessionInfo.setFetchedFirstSeqNo(message.getmSeqNO());
          }
        }
      } else {
        Log.w(tag, " update message status failed :" + message);
      }

    } else {
      Log.w(tag, "other reason,update status failed:" + message + ",pool:" + messagePool);
    }

    Observable.timer(0, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
        .subscribe(aLong -> notifyItemChangedFor(message, aLong));
  }

  /**
   * 顶部添加清空的提示，需要判断是否已经添加过，不添加第二次。还需要根据ID判断是不是新的。
   */
  protected void loadClearHistoryTip(){
    // Adds the clear-history tip at the top only when the shown record starts at the session's
    // first seq or is empty. Feedback chats never get it, and a record already showing the last
    // clear entry at row 0 is left alone.
    if("feedback".equals(chatType)){
      Log.i(tag,"feed back session drop dealTipsForCleanHistory");
      return;
    }
    try {
      String id;
      AKSessionBean info = getSessionInfo();
      if (info == null) {
        // Without a session, the id is generated from chatId.
        id = SessionManager.getInstance().generateSessionID(chatId);
      } else {
        id = info.getSessionId();
      }
      Log.debug(tag, "外显 id " + id);
      ChatMessage lastOne =
          SessionManager.getInstance()
              .queryLastClearInfo(id, chatId, chatType, false);

      if(lastOne!=null){//已经添加过,或者已经删除过
        if (chatItems != null && chatItems.size() > 0) {
          Object ms = ((ChatMessageItem) chatItems.get(0)).getValue();
          if (ms instanceof ChatMessage && lastOne.getUniqueId().equals(((ChatMessage) ms).getUniqueId())) {
            Log.i(tag, "had added");
            return;
          }
        }
      }

      ChatMessage first = null;
      if(chatItems!=null&&chatItems.size()>0){
        // first is the first row holding a positive seq.
        for(int i=0;i<chatItems.size();i++){
          Object val = ((ChatMessageItem) chatItems.get(i)).getValue();
          if(val instanceof ChatMessage&&((ChatMessage) val).getmSeqNO()>0){
            first= (ChatMessage) val;
            break;
          }
        }
      }
      Log.debug(tag,"外显，show first is "+(first!=null?first.getmSeqNO():"0"));
      long sess = -1;
      if(info!=null){
        sess = info.getFirstMessageSeqNo();
        Log.debug(tag,"外显，session first is "+sess);
      }
      //显示的第一条就是会话的第一条，或者当前没有显示内容时才添加
      if((first!=null&&sess==first.getmSeqNO())||(chatItems!=null&&chatItems.size()==0)){

      }else{
        return;
      }
      if (tipsSubscriber == null) {
        tipsSubscriber =  new RxObserver<ChatMessage>(){

          @Override
          public void onError(Throwable e) {
            Log.debug(tag, "外显 e is " + e.getMessage());
            AkeyChatUtils.logException(e);
          }

          @Override
          public void onNext(ChatMessage chatMessage) {
            Log.debug(tag, "外显 添加完成");
          }
        };
      }else if(!tipsSubscriber.isDisposed()){
        Log.debug(tag,"外显 当前有正在执行的");
        return;
      }



      // addClearHistoryTip runs on the io scheduler; the just value only triggers it.
      Observable.<String>just("").map(a -> addClearHistoryTip(id, a))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread()).subscribe(tipsSubscriber);
    }catch (Exception e){
      // Any exception above is logged and the tip is dropped.
      Log.debug(tag, "外显 e " + e.getMessage());
      AkeyChatUtils.logException(e);
    }

  }

  /**
   * 根据本地消息校正会话中已拉取的seq范围，必要时预加载会话消息
   */
  protected void syncSessionFetchedSeq(){
    // Reconciles the session's fetched seq range with the visible messages stored locally. It then
    // preloads session messages when the session's last message has a seq above the local last
    // seq. When no local message exists, the local min and max fall back to the session's last
    // server seq.
    if (sessionInfo != null) {

      boolean isFeedback = "feedback".equals(sessionInfo.getChatType());
      long currentLastSeqNo = sessionInfo.getFetchedLastSeqNo();
      long currentFirstSeqNo = sessionInfo.getFetchedFirstSeqNo();

      ChatMessage localMinSeqMsg = MessageManager.getMinSeqVisibleMessage(chatId);
      ChatMessage localMaxSeqMsg = MessageManager.getMaxmiumSeqVisibleMessage(chatId);

      long localMinSeq = 0;
      long localMaxSeq = 0;
      if(localMinSeqMsg != null){
        localMinSeq = localMinSeqMsg.getmSeqNO();
      }else{
        if(sessionInfo != null){
          localMinSeq = sessionInfo.getLastMessageSeqNo();
        }else{
          localMinSeq = currentFirstSeqNo;
        }
      }

      if(localMaxSeqMsg != null){
        localMaxSeq = localMaxSeqMsg.getmSeqNO();
      }else{
        if(sessionInfo != null){
          localMaxSeq = sessionInfo.getLastMessageSeqNo();
        }else{
          localMaxSeq = currentLastSeqNo;
        }
      }

      // New mode only: the local last seq is raised to the local max, and unread is reset when the
      // server has no seq yet.
      if(!AkeyChatUtils.useOldLoadMsg(chatType)){
        if(sessionInfo != null){
          if(sessionInfo.getLocalLastMessageSeq() < localMaxSeq){
            fixLocalLastSeq(localMaxSeq);
          }
          if(sessionInfo.getLastMessageSeqNo() < 1 && sessionInfo.getUnread() > 0){
            sessionInfo.setUnread(0);
          }
        }
      }

      Log.i(tag,"session is " + (sessionInfo != null ? sessionInfo.toString() : "null"));
      // If local messages reach past the fetched range on either side, both stored bounds are
      // replaced with the local ones. For example, fetched 20..80 and local 25..90 give 90 > 80,
      // so the range becomes 25..90.
      if (localMinSeq > currentFirstSeqNo || localMaxSeq > currentLastSeqNo) {
        Log.w(
          tag,
          chatId + ("local min seqNo " + localMinSeq + ",but session local first seqNo " + currentFirstSeqNo));
        Log.w(
                tag,
                chatId + ("local max seqNo " + localMaxSeq + ",but session local max seqNo " + currentLastSeqNo));
        if (sessionInfo != null) {
          sessionInfo.setFetchedFirstSeqNo(localMinSeq);
          sessionInfo.setFetchedLastSeqNo(localMaxSeq);

          // Feedback sessions keep their own copy, stored in the feedback map and the database;
          // other sessions update through SessionManager.
          if(isFeedback){
            FeedbackSession feedbackSession = sessionInfo.getFeedbackSession();
            feedbackSession.setFetchedFirstSeqNo(localMinSeq);
            feedbackSession.setFetchedLastSeqNo(localMaxSeq);
            SessionManager.getInstance().getFeedbackSessionMap().put(sessionInfo.getWith(),sessionInfo);
            SessionManager.getInstance().updateOrInsertFeedBackSessionToDb(sessionInfo,false);
          }else {
            SessionManager.getInstance().updateSessionFetchedInfoSync(localMinSeq, localMaxSeq, chatId);
          }
        }
      }
      
      if(sessionInfo != null){
        String lastMsgId = sessionInfo.getLastMessage();
        ChatMessage lastMsg = SessionManager.getInstance().getOneMessage(lastMsgId);
        long sessionMaxSeq = -1;
        if (lastMsg != null) {
            sessionMaxSeq = lastMsg.getmSeqNO();
        }
        Log.i(tag,   "local msg max seq is "
                        + sessionInfo.getLocalLastMessageSeq() + ",session last seq is "
                        + sessionInfo.getLastMessageSeqNo() + ",fetch last seq is "
                        + sessionInfo.getFetchedLastSeqNo() + ",sessionMaxSeq is " + sessionMaxSeq);
        //拉取最新的消息,当seq 大于本地最大seq则需要预加载
        if(sessionMaxSeq > sessionInfo.getLocalLastMessageSeq()){
          // Preload failures are only logged.
          try {
            MessageManager.preLoadSessionMsg(null,sessionInfo);
          }catch (Exception e){
            AkeyChatUtils.logException(e);
          }
        }
      }
    }   
  }

  /**
   * Stores the new local last seq in memory and in the last_local_message_seq column of the
   * session, keyed by its with.
   */
  protected void fixLocalLastSeq(long lastSeq){
    long last = sessionInfo.getLocalLastMessageSeq();
    if(sessionInfo == null)return;
    sessionInfo.setLocalLastMessageSeq(lastSeq);
    ContentValues cv = new ContentValues();
    cv.put("last_local_message_seq", lastSeq);
    SessionManager.getInstance().updateSessionByValues(cv, sessionInfo.getWith());
    Log.i(tag,"fix session local seq from "+last+" to "+lastSeq);
  }

  /** 清除所有的消息 */
  protected void clearItems() {
    // The first call creates the list and passes it to inflateAdapter. Later calls clear it in
    // place, so that same list object remains the one being changed.
    if (chatItems == null) {
      chatItems = new ArrayList<ChatMessageItem>();
      chatView.inflateAdapter((ArrayList) chatItems);
    } else {
      chatItems.clear();
      chatView.notifyDataChanged();
    }
  }

  /**
   * 获取指定消息对应的位置
   *
   * @param uid 消息id
   * @return 返回对应的位置
   */
  @Override
  public int getMessagePosition(String uid) {

    // Scans from the bottom, so the last row with the uid wins and recent rows are found sooner.
    // Null rows are skipped.
    if (chatItems == null) {
      Log.w(tag,"items is null");
      return -1;
    }
    int p = -1;

    for (int i = chatItems.size() - 1; i >= 0; i--) {
      ChatMessageItem item = (ChatMessageItem) chatItems.get(i);
      if (item == null) {
        Log.w(tag,"excp br,null item");
      } else {
        Object value = item.getValue();
        if (value instanceof ChatMessage) {
          ChatMessage message = (ChatMessage) value;
          if (message.getUniqueId().equals(uid)) {
            p = i;
            break;
          }
        }
      }
    }

    return p;
  }

  /**
   * 跳转到指定的消息<br>
   *
   * @param id 消息id
   */
  public void jumpToMessage(String id) {
    // Loads the message by uid on the io scheduler, then jumps to it on the main thread.
    Log.i(tag,"start jump to message:" + id);
    Observable.<ChatMessage>create(e -> emitMessageByUid(id, e))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new RxObserver<ChatMessage>() {
              @Override
              public void onNext(ChatMessage m) {
                if (m != null) {
                  Log.i(tag,"really jump to msg" + m);
                  jumpToMessage(m, false);
                } else {
                  Log.w(tag,"msg is null:" + id);
                }
              }
            });
  }

  /**
   * 获取指定消息对应的位置
   *
   * @param targetSeqNO 消息seq
   * @return 返回对应的位置
   */
  @Override
  public int getMessagePosition(long targetSeqNO) {

    // Seqs below 1 are rejected. Otherwise the last row with that exact seq is returned, scanning
    // upwards.
    if (chatItems == null) {
      Log.w(tag,"items is null");
      return -1;
    }

    if (targetSeqNO < 1) {
      Log.w(tag,"illegal seq:" + targetSeqNO);
      return -1;
    }

    int p = -1;

    for (int i = chatItems.size() - 1; i >= 0; i--) {
      ChatMessageItem item = (ChatMessageItem) chatItems.get(i);
      if (item == null) {
        Log.w(tag,"excp br,null item");
      } else {
        Object value = item.getValue();
        if (value instanceof ChatMessage) {
          ChatMessage message = (ChatMessage) value;
          if (message.getmSeqNO() == targetSeqNO) {
            p = i;
            break;
          }
        }
      }
    }

    return p;
  }

  /**
   * 会话信息为空时是否允许拉取消息
   * @return
   */
  @Override
  public boolean sessionInfoIsNullAllowPullMsg() {
      // Default false, so the drag handlers need a session to load pages; subclasses can override
      // this.
      return false;
  }

  @Override
  public abstract void loadMessageFromDatabase(boolean reLoad);

  /**
   * 直接从数据库加载消息
   */
  @Override
  public abstract void loadMessageFromDatabase(boolean reLoad, boolean useCurrentSeq);

  /** 加载更早的一页消息 */
  @Override
  public abstract void loadOneOlderPage(
      ChatMessage currentTopMsg, ChatMessage msg, boolean needDoAfterCheck);

  /**
   * Receives the start seq of an older server page, such as a tracker bound from findLostSeqToLoad
   * or loadLostMessageDown.
   */
  @Override
  public abstract void loadOneOlderPageFromServer(long startSeq);

  @Override
  public abstract void loadOneNewerPage(ChatMessage newestMsg, ChatMessage msg);

  /**
   * handleUpDragEvent passes the seq at endP, the next row's seq (or the same seq when there is no
   * row below) and the first visible position.
   */
  @Override
  public abstract void loadOneNewerPageFromServer(long startSeq, long endSeq, long targetP);

  /**
   * Drives isDoNotDisplayMessage: when false, encrypted messages are hidden.
   */
  @Override
  public abstract boolean needShowEncryption();

  /**
   * 从数据库读取更新的一页消息
   */
  @Override
  public abstract List readNewerPageMessageFromDB(String startExcludeId, String endIncludeId);

  @Override
  public abstract List readOlderPageMessageFromDB(String endExcludeId, String startIncludeId);

  @Override
  public abstract void handleRefreshEvent(ChatMessageChangeEvent obj);

  @Override
  public abstract void handleSyncAllFinishEvent();

  /**
   * Subclass rule that beforeOpCheckRemoteDestroy consults before its seq check.
   */
  @Override
  public abstract boolean checkMessageCanBeDestroyed(ChatMessage msg);
  /**
   * buildExportFile calls this with the part of from before @.
   */
  @Override
  public abstract String getDisplayNameIgnoreRemark(String from);
}
