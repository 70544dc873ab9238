package im.sdk.manager;

import ak.application.AKApplication;
import app.db.DataBaseHelper;
import app.im.StringResourceIds;
import ak.im.module.AKImageInfo;
import ak.im.module.AKSessionBean;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.IMMessage;
import ak.im.ui.activity.IBaseActivity;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.ProtobufSeqUtils;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import ak.view.AKeyDialog;
import app.worker.TaskWorker;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import app.callback.Handler2;
import app.event.SignResultEvent;
import app.event.ToggleState;
import app.forward.ForwardCreator;
import app.forward.ResultCallback;
import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jxmpp.jid.Jid;

public class MessageManager {
    private Map chatRecords;
    private List pendingMessages;
    private DataBaseHelper dbHelper = null;
    HashMap chatCache = new HashMap();
    private boolean initialized;
    private TaskWorker dbWorker;

    /**
     * The manager registers itself with EventBus on construction, so each instance receives
     * events; db work runs on its own worker thread.
     */
    private MessageManager() {
        EventBus.getDefault().register(this);
        initialized = false;
        dbWorker = new TaskWorker();
        dbWorker.initilize(" ak-db-worker");
    }



    private static ForwardCreator remindManager = new ForwardCreator();

    /**
     * A fresh Exception is attached to the sign result, and then the pending reminder for this
     * message's unique id is closed.
     */
    public static void remindSendEventFinish(ChatMessage message) {
        SignResultEvent result = new SignResultEvent(message, new Exception());
        EventBusHelper.sendEvent(result);
        remindManager.remindOneMsgFinish(message.getUniqueId());
    }

    /**
     * Read statuses only move forward. Once a message is peer_received, peer_read, someone_read,
     * peer_destroyed or remote_destory_status, an earlier status is refused. A missing message or
     * an unknown current status allows any change.
     */
    protected boolean canUpdateReadStatus(String id, String newStatus) {
        IMMessage msg = getOneMessageByUniqueId(id + "");

        if (null == msg) {
            Log.d("MessageManager", "before check msg read status,msg is null.");
            return true;
        } else {
            Log.d("MessageManager", "before check msg read status,target:" + newStatus + ",src:" + msg.getReadStatus());
        }

        // A burn-after-read message is never marked peer_read, whatever its current status.
        if ("burn_after_read".equals(msg.getDestroy()) && "peer_read".equals(newStatus)) {
            Log.w("MessageManager", "forbidden should-burn message's status changed as peer read.");
            return false;
        }
        //any can be changed as read status.
        if ("read".equals(newStatus)) {
            return true;
        }

        if ("peer_received".equals(msg.getReadStatus())) {
            return !("read".equals(newStatus));
        }

        if ("peer_read".equals(msg.getReadStatus())) {
            return !("read".equals(newStatus) || "peer_received".equals(newStatus));
        }

        if ("peer_destroyed".equals(msg.getReadStatus())) {
            return !("read".equals(newStatus) || "peer_received".equals(newStatus) || "peer_read".equals(newStatus));
        }

        if ("remote_destory_status".equals(msg.getReadStatus())) {
            return !("read".equals(newStatus) || "peer_received".equals(newStatus) || "peer_read".equals(newStatus) || "peer_destroyed".equals(newStatus));
        }

        if ("someone_read".equals(msg.getReadStatus())) {
            return !("read".equals(newStatus) || "peer_received".equals(newStatus) || "peer_read".equals(newStatus));
        }
        return true;
    }

    public static ChatMessage generateOneImageMessage(String imageUri, String jid, String chatType, String attentions, String destroy, int textLen, String url, ChatMessage genFileImageMsg, ChatMessage needReUploadMsg, boolean needNewAtt) {
        ChatMessage message = new ChatMessage();
        long now = TimeUtils.getRightTime();
        boolean needEncrypt = AkeyChatUtils.needEncryption(chatType,jid);
        message.setReadStatus("read");
        message.setDir("send_message");
        UserManager.getInstance().checkUserMe();
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setType("image");
        message.setmAttention(attentions);
        message.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_picture));
        message.setTime(TimeUtils.getDate(now));
        message.setTimestamp(Long.toString(now));
        message.setSecurity(needEncrypt ? "encryption" : "plain");
        if (needEncrypt) {
            message.setEncryptVer(1L);
        }
        setSecurity(message, needEncrypt);
        message.setChatType(chatType);
        message.setWith(jid);
        // A re-upload takes the earlier attachment and storage only when both exist. The storage's
        // previous id is rewritten from the old message's unique id, so no new thumbnail work is
        // done.
        if (null != needReUploadMsg && null != needReUploadMsg.getAttachment() && !TextUtils.isEmpty(needReUploadMsg.getMsgStorage())) {
            message.setAttachment(needReUploadMsg.getAttachment());
            // "antiShot" is stored as burn_after_read. A non-zero textLen swaps the preview text
            // for the burn wording.
            if ("antiShot".equals(destroy)) {
                message.setDestroy("burn_after_read");
                if (0 != textLen) {
                    message.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_burn));
                }
            } else {
                message.setDestroy(destroy);
            }
            message.setMsgStorage(changePreId(needReUploadMsg.getMsgStorage(), needReUploadMsg.getUniqueId()));
        } else {
            Attachment att = new Attachment();
            if ("antiShot".equals(destroy)) {
                message.setDestroy("burn_after_read");
                att.setSrcUri(imageUri);
                att.setOriginUri(imageUri);
                att.setOriginTextLen(textLen);
                att.setAntiShot(1);
                if (0 != textLen) {
                    message.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_burn));
                }
                if (null != url) {
                    att.setNoshotEffect(url);
                }
            } else {
                att.setSrcUri(imageUri);
                message.setDestroy(destroy);
                inflateReplyContent(att, genFileImageMsg);
            }

            String thumbnailPath = AkeyChatUtils.generateThumbnailPath(imageUri);
            Log.i("MessageManager", "lwxthumbPath " + thumbnailPath);
            try {
                // A thumbnail left from earlier whose longer side exceeds 150 px is deleted, so
                // the next check fails and a new thumbnail is generated.
                if (needNewAtt) {
                    if (FileUtil.checkPathValid(thumbnailPath)) {
                        int[] wh = ImageUtil.readBitmapSize(thumbnailPath);
                        if (Math.max(wh[0], wh[1]) > 150
                                || Math.min(wh[0], wh[1]) < 0) {//限定缩略图最大和最小尺寸
                            FileUtil.deleteFile(thumbnailPath);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("MessageManager", "deal emoticon failed ,reason is " + e.getMessage());
                e.printStackTrace();
            }

            // Width and height come from the original image, not the thumbnail.
            if (FileUtil.checkPathValid(thumbnailPath)) {
                int[] wh = ImageUtil.readBitmapSize(imageUri);
                att.setWidth(Integer.toString(wh[0]));
                att.setHeight(Integer.toString(wh[1]));
                att.setThumbUri(thumbnailPath);
            } else {
                //还没有缩略图，重新生成
                AKImageInfo info = AkeyChatUtils.generateAKImageThumb(imageUri);
                // If generation fails, the original image is copied in as the thumbnail. If the
                // copy also fails, the size is recorded as 0x0 but the thumb path is still set.
                if (null == info) {
                    Log.i("MessageManager", "generateAKImageThumb failed");
                    try {
                        FileUtil.copyFile(new File(imageUri), thumbnailPath);
                        int[] wh = ImageUtil.readBitmapSize(thumbnailPath);
                        att.setWidth(Integer.toString(wh[0]));
                        att.setHeight(Integer.toString(wh[1]));
                    } catch (IOException e) {
                        Log.i("MessageManager", "copy thumb failed");
                        att.setWidth("0");
                        att.setHeight("0");
                    }
                    att.setThumbUri(thumbnailPath);
                } else {
                    att.setWidth(Integer.toString(info.width));
                    att.setHeight(Integer.toString(info.height));
                    att.setThumbUri(info.thumbnailPath);
                }
            }
            message.setAttachment(att);
        }
        // The unique id is assigned only after the attachment is final, just before the wrapper
        // step.
        message.setUniqueId(StringUtils.genMessageUniqueId());
        return generateOneGenFileMsgWrapper(message, imageUri);
    }

    public static ChatMessage generateOneTextMessage(String original, String content, String type, String jid, String destroy, ChatMessage genTextMsg, String attention) {
        ChatMessage message = new ChatMessage();
        boolean needEncrypt = AkeyChatUtils.needEncryption(type,jid);
        long stamp = TimeUtils.getRightTime();
        // For type "unstable", an empty ChatMessage is returned with no sender, content or unique
        // id.
        if (!"unstable".equals(type)) {
            if (null != genTextMsg) {
                Attachment att = new Attachment();
                inflateReplyContent(att, genTextMsg);
                message.setAttachment(att);
            }
            message.setReadStatus("read");
            message.setDir("send_message");
            message.setFrom(UserManager.getInstance().getUserMe().getJID());
            message.setType("text");
            message.setDestroy(destroy);
            message.setmAttention(attention);
            message.setContent(content);
            message.setOriginal_content(original);
            message.setTime(TimeUtils.getDate(stamp));
            message.setTimestamp(stamp + "");
            message.setSecurity(needEncrypt ? "encryption" : "plain");
            if (needEncrypt) {
                message.setEncryptVer(1L);
            }
            setSecurity(message, needEncrypt);
            message.setChatType(type);
            message.setWith(jid);
            message.setUniqueId(StringUtils.genMessageUniqueId());
        }
        return message;
    }

    public static String getJid(Jid user, boolean isID) {
        String jid = user.toString();
        if (!isID) {
            return jid;
        }
        // A room occupant address with a resource is resolved by the nickname after the first "/".
        // Any other address is cut to its bare part before "/".
        if (jid.contains("@conference.") && jid.contains("/")) {
            return UserManager.getJidByName(jid.split("/")[1]);
        }
        return jid.split("/")[0];
    }

    /**
     * Seqs are cut to 32 bits first. A negative seq or an empty session returns null, and the
     * order of begin and end does not matter. Returns null, never an empty list, when nothing was
     * found; otherwise the statuses are batch-updated into local storage before returning.
     */
    public static List<ChatMessage> pullChatMessageStatus(String session, long beginSeq, long endSeq, boolean forceFeedback) {

        List<ChatMessage> resultList = null;
        beginSeq = ProtobufSeqUtils.cut32Protobuf(beginSeq);
        endSeq = ProtobufSeqUtils.cut32Protobuf(endSeq);


        if (beginSeq < 0 || endSeq < 0) {
            Log.e("MessageManager", "invalid seqno:" + session);
            return null;
        }

        // Seq 0 is lifted to 1, so the span always starts at 1 or later.
        if (beginSeq < 1) {
            beginSeq = 1;
        }

        long min = Math.min(beginSeq, endSeq);
        long max = Math.max(beginSeq, endSeq);
        if (TextUtils.isEmpty(session)) {
            Log.w("MessageManager", "illegal sessionId");
            return null;
        }
        Log.d("MessageManager", "Pull Message Status:" + String.format("%s|{%d:%d}", session, min, max));
        // Out-of-range spans are only logged here and never rejected; an empty or reversed span
        // still gets requested, and an oversized one is split below.
        if (max <= min || max - min + 1 > 300) {
            Log.e("MessageManager", "over max rang:" + String.format("{%d,%d}", min, max));
        }

        // an oversized range is reduced to its first and last 100 seqs
        List<List<Long>> ranges = new ArrayList<>();
        // A span over 300 seqs fetches only its first and last 100. For example, min 1 and max
        // 1000 request 1..100 and 901..1000, and 101..900 is never pulled.
        if (max - min + 1 > 300) {
            ranges.add(new ArrayList<Long>() {{
                add(new Long(min));
                add(new Long(min + 100 - 1));
            }});
            ranges.add(new ArrayList<Long>() {{
                add(new Long(max - 100 + 1));
                add(new Long(max));
            }});
        } else {
            ranges.add(new ArrayList<Long>() {{
                add(new Long(min));
                add(new Long(max));
            }});
        }

        List<ChatMessage> result = new ArrayList<>();

        for (List<Long> range : ranges) {
            Akeychat.ChatSessionMessageStatusGetResponse response = null;
            // A failed span is logged and skipped, so the other span can still contribute results.
            try {
                if (forceFeedback) {
                    response = getFeedbackSessionMessageStatusResponse(session, range.get(0), range.get(1));
                } else {
                    response = getChatSessionMessageStatusResponse(session, range.get(0), range.get(1));
                }
            } catch (Exception e) {
                Log.w("MessageManager", "get response is null");
                e.printStackTrace();
            }
            if (null != response) {
                List<ChatMessage> list = toChatMessagesFromStatus(response);
                if (null != list) {
                    result.addAll(list);
                }
                AKSessionBean sessionBean = SessionManager.getInstance().getAKSessionBySessionId(session);
                if (null != sessionBean) {
                    // Only seqs that a response actually covered are removed from the session's
                    // unsynced set.
                    sessionBean.getUnSyncToLocalSeq().removeUnSyncMsgSeq(response);
                }
            }
        }

        if (result.size() != 0) {
            resultList = result;
        }
        if (null != resultList) {
            MessageManager.getInstance().batchUpdateMessages(resultList);
        }
        return resultList;
    }

    public static Observable<Boolean> saveAndSendMessages(ChatMessage message) {
        return saveAndSendMessage(message);
    }

    public void deleteSessionMessage(String sessionId, boolean isBurn) {
        addDBHandler(new Handler2() {
            @Override
            public void execute() {
                // Messages are read before the history is deleted, so that received file
                // attachments can still be found and removed afterwards.
                List<ChatMessage> list = MessageManager.this.getSessionMessages(sessionId);
                MessageManager.this.deleteHistoryByWith(sessionId);
                // The session with oneself is not dropped; its unread state is refreshed with a
                // default cloud message instead.
                if (!UserManager.getInstance().isUserMebyJID(sessionId)) {
                    SessionManager.getInstance().p(sessionId);
                } else {
                    SessionManager.getInstance().updateSessionUnreadCountByDefaultAddCome(MessageManager.this.createCloudDefaultMessage(null), "update-cloud");
                }
                ToggleState toggleState = new ToggleState();
                toggleState.label = sessionId;
                toggleState.enabled = isBurn;
                EventBus.getDefault().post(toggleState);

                //删除session的同时，删除浏览过的缓存文件
                File videoFile = new File(FileUtil.getUserVideoPath());
                File imageFile = new File(FileUtil.getUserImagePath());
                File audioFile = new File(FileUtil.getUserAudioPath());
                // Cached media is matched by the part of the session id before "@".
                MessageManager.this.deleteChildFiles(sessionId.split("@")[0], videoFile);
                MessageManager.this.deleteChildFiles(sessionId.split("@")[0], imageFile);
                MessageManager.this.deleteChildFiles(sessionId.split("@")[0], audioFile);

                if (null != list) {
                    for (ChatMessage bean : list) {
                        if ("recv_message".equals(bean.getDir()) && "file".equals(bean.getType())) {
                            MessageManager.this.deleteAttachment(bean);
                        }
                    }
                } else {
                    Log.w("MessageManager", "nothing session messages");
                }
            }
        });
    }

    public void newTransform(IBaseActivity activity, List<ChatMessage> data, Object[] args,
                             ResultCallback callback, ArrayList<Object> selectUserList, boolean isShowCompose, boolean isSingle, boolean onlyCheck, String hint) {
        ArrayList<Object> selectedList = selectUserList == null ? UserManager.getInstance().getSelectedUserList() : selectUserList;

        // The review check runs only for a single forward that is not a dry check. Any exception
        // inside it falls through to normal forwarding.
        if (AppConfigManager.getInstance().isOnlyReadSession() && isSingle && !onlyCheck) {
            try {
                List<ChatMessage> cannotReadFiles = new ArrayList<>();
                boolean isAllCannotRead = false;
                boolean needHint;
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        ChatMessage message = data.get(i);
                        Attachment attachment = message.getAttachment();
                        if (null != attachment) {
                            String filename = attachment.getFilename();
                            if (!TextUtils.isEmpty(filename)) {
                                // Image and video names carry no extension, so one is appended for
                                // the type check.
                                if ("image".equals(message.getType())) {
                                    //图片没有传文件类型，添加jpg
                                    filename += ".jpg";
                                } else if ("video".equals(message.getType())) {
                                    //视频没有传文件类型，添加mp4
                                    filename += ".mp4";
                                }

                                if (!FileUtil.judgeCanReviewByFileName(filename, "directory".equals(attachment.getAkcType()))) {
                                    cannotReadFiles.add(message);
                                }
                            }
                        }
                    }
                    needHint = cannotReadFiles.size() > 0;
                    if (cannotReadFiles.size() == data.size()) {
                        isAllCannotRead = true;
                    }
                } else {
                    // no messages: check the shared file itself
                    boolean canReview = false;
                    // With no messages, args[1] must hold the shared file's Uri. A different type
                    // throws and is caught below, which skips the hint.
                    Uri uri = (Uri) args[1];
                    if (uri != null) {
                        canReview = FileUtil.judgeCanReviewByFileName(FileUtil.getPath(activity.getActivity(), uri), false);
                    }
                    needHint = !canReview;
                    isAllCannotRead = !canReview;
                }

                if (needHint) {
                    AKeyDialog dialog = new AKeyDialog(activity.getActivity());
                    if (isAllCannotRead) {
                        dialog.setTitle(ResourceUtils.getString(activity.getContext(), StringResourceIds.transForm_dialog_hint_title));
                        dialog.setMessage(ResourceUtils.getString(activity.getContext(), StringResourceIds.transForm_dialog_hint_content1));
                        dialog.setPositiveButton(ResourceUtils.getString(activity.getContext(), StringResourceIds.ok), v -> {
                            onDismissDialog(dialog, v);
                        });
                    } else {
                        dialog.setTitle(ResourceUtils.getString(activity, StringResourceIds.transForm_dialog_hint_title));
                        dialog.setMessage(ResourceUtils.getString(activity, StringResourceIds.transForm_dialog_hint_content2));
                        dialog.setPositiveButton(ResourceUtils.getString(activity, StringResourceIds.cancel), v -> {
                            dismissAndClose(dialog, v);
                        });
                        dialog.setNegativeButton(ResourceUtils.getString(activity, StringResourceIds.transmit), new TransmitClickListener(this, dialog, data, cannotReadFiles,
                                activity, args, callback, selectUserList, isShowCompose, onlyCheck));
                    }
                    dialog.show();
                    // When a hint is shown, forwarding continues only through the dialog's
                    // transmit button, which receives selectUserList as passed in, not the
                    // fallback list.
                    return;
                }
            } catch (Exception e) {
                AkeyChatUtils.logException(e);
            }
        }

        // A dry check shows no progress dialog, but both observer paths still call dismiss.
        if (!onlyCheck) {
            activity.showPGDialog(ResourceUtils.getString(activity, StringResourceIds.waiting));
        }
        // The forward is built on an io thread; the outcome is handled on the main thread.
        Observable.just("").map(o -> buildForwardAndSend(data, args, selectedList, activity, callback, isShowCompose, onlyCheck, hint, o))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        activity.showToast(ResourceUtils.getString(AKApplication.getResourceForString(), StringResourceIds.forwarding_failed));
                        activity.dismissPGDialog();
                    }

                    @Override
                    public void onNext(@NotNull Object s) {
                        activity.dismissPGDialog();
                    }
                });
    }

    public List<ChatMessage> querySingleMessageList(String session, long minId, int limit, String type) {
        return queryRecentMessages(session, minId, limit, type);
    }

    public ChatMessage generateOneAudioMessage(String audioUri, String jid, String chatType, String destroy, String attention, int audioLength, ChatMessage genAudioMsg, ChatMessage needReUploadMsg) {
        ChatMessage message = new ChatMessage();
        long now = TimeUtils.getRightTime();
        boolean needEncrypt = AkeyChatUtils.needEncryption(chatType,jid);
        message.setReadStatus("read");
        message.setDir("send_message");
        message.setFrom(UserManager.getInstance().getUserMe().getJID());
        message.setType("audio");
        // "antiShot" is stored as burn_after_read, the same as for images.
        if ("antiShot".equals(destroy)) {
            message.setDestroy("burn_after_read");
        } else {
            message.setDestroy(destroy);
        }
        if (needEncrypt) {
            message.setEncryptVer(1L);
        }
        message.setmAttention(attention);
        message.setContent(StringUtils.getStrByResId(StringResourceIds.you_send_a_voice));
        message.setTime(TimeUtils.getDate(now));
        message.setTimestamp(now + "");
        message.setSecurity(needEncrypt ? "encryption" : "plain");
        setSecurity(message, needEncrypt);
        message.setChatType(chatType);
        message.setWith(jid);
        // The earlier attachment is reused only when the old message's storage is empty.
        if (null != needReUploadMsg && TextUtils.isEmpty(needReUploadMsg.getMsgStorage())) {
            message.setAttachment(needReUploadMsg.getAttachment());
            message.setMsgStorage(changePreId(needReUploadMsg.getMsgStorage(), needReUploadMsg.getUniqueId()));
        } else {
            Attachment attachment = new Attachment();
            attachment.setSrcUri(audioUri);
            attachment.setAudioLength(audioLength);
            inflateReplyContent(attachment, genAudioMsg);
            // A new audio attachment starts with file status "download".
            attachment.setFileStatus("download");
            message.setAttachment(attachment);
        }

        message.setUniqueId(StringUtils.genMessageUniqueId());
        return message;
    }

    /**
     * Returns null, not an empty array, when no db helper is available; callers must check for it.
     */
    public long[] insert(String table, List<ContentValues> valuesList) {
        if (getDbHelper() != null) {
            return getDbHelper().insert(table, valuesList);
        } else {
            Log.w("MessageManager", "db helper is null,insert failed");
        }
        return null;
    }

    /**
     * Returns null when no db helper is available. The size argument is passed on as the row
     * limit.
     */
    public List<ChatMessage> queryForList(DataBaseHelper.RowMapper mapper, String sql, String[] args, int size) {
        if (getDbHelper() != null) {
            return getDbHelper().queryForNormalMessageWithSize(mapper, sql, args, size);
        } else
            Log.w("MessageManager", "query for list failed for null db helper,sql:" + sql + ",args:" + args + ",limit:" + size);
        return null;
    }

    /**
     * Returns null when no db helper is available.
     */
    public int[] update(String table, List<ContentValues> list, String where, ArrayList<String[]> valuesList) {
        if (getDbHelper() != null) {
            return getDbHelper().update(table, list, where, valuesList);
        } else {
            Log.w("MessageManager", "db helper is null,update failed");
        }
        return null;
    }

    @SuppressLint("CheckResult")
    public void updateReadStatus(String jid, String status) {
        // A zero-delay timer on the io scheduler moves marking off the caller's thread. The
        // subscription is not kept, so it cannot be cancelled.
        Observable.timer(0, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(aLong -> markReadStatus(status, jid, aLong));
    }

}
