/*
 * Sends one chat message, card, text, file, image, audio or video to every receiver in a list,
 * then saves one broadcast record of it through MessageManager. Audio, video, file and image sends
 * take two passes in sendMessagesWithProgress. First, broadcastMessage sends to the first receiver
 * only, and batchSendFirstMessage waits until remindFirstMsgFinished stores that message in
 * batchResults under its batch sign. Then sendOtherMessages attaches the stored message as a
 * transform and broadcastMessages sends to the remaining receivers in targetList. Text and card
 * sends skip the first pass, and the burn mode set by handleBurnSwitch is stamped onto builders by
 * decorChatMessageBuilder.
 */
package ak.presenter.impl;

import app.im.AppContextHolder;
import app.im.StringResourceIds;
import ak.im.module.AppAction;
import ak.im.module.Attachment;
import ak.im.module.BroadcastAudioMessage;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.BroadcastCardMessage;
import ak.im.module.BroadcastFileMessage;
import ak.im.module.BroadcastImageMessage;
import ak.im.module.BroadcastTxtMessage;
import ak.im.module.BroadcastVideoMessage;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.ImageUtils;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import app.contract.MessageSender;
import app.event.ToastEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import rx.RxObserver;

import app.attach.ChatMessageView;

// Presenter that sends one message to many receivers
public class BroadcastPresenterImpl implements MessageSender {
    private String logTag = "IBroadcastPresenterImpl";
    private IBaseActivity activity;
    private ChatMessageView chatView;
    /**
     * Destroy mode that decorChatMessageBuilder applies to builders. It starts as never_burn and
     * changes only through handleBurnSwitch. broadcastFile refuses antiShot and burn_after_read,
     * and broadcastText and handleImage route antiShot to a preview instead of sending.
     */
    private String burnMode = "never_burn";

    /**
     * The list reference from the constructor is kept as given, so later changes by the caller are
     * seen here. Index 0 is the receiver that gets the first message of a media batch.
     */
    private ArrayList receivers;

    // batch sending state
    private HashMap batchResults = new HashMap();
    /**
     * Ids that broadcastMessages actually iterates. Media sends fill it with every receiver but
     * the first (resetTargetList); text and card sends fill it with all receivers. The map above
     * holds one entry per pending batch sign: null until the first message is reported. Every
     * access locks on the map, since batchSendFirstMessage polls it while remindFirstMsgFinished
     * writes it.
     */
    private ArrayList targetList = new ArrayList();

    /**
     * Only stores references; nothing is sent until a broadcast method runs.
     */
    public BroadcastPresenterImpl(ChatMessageView chatView, IBaseActivity activity, ArrayList<String> members) {
        this.chatView = chatView;
        this.receivers = members;
        this.activity = activity;
    }

    // Waits until the first message of a batch is reported back or has failed
    @SuppressLint("CheckResult")
    private String batchSendFirstMessage(ChatMessageBuilder builder) {
        // When the new encrypted-file mode is off, the empty sign is returned without waiting, so
        // sendOtherMessages sends the rest without a transform.
        String sign = "";

        if (AppConfigManager.getInstance().isUseNewEncryptFile()) {
            sign = builder.getBatchSign();
            Log.d(logTag, "start batch");
            long startTime = TimeUtils.getCurDateLong();
            // An empty or null sign means broadcastMessage set none (first receiver skipped, or no
            // receivers), so there is nothing to wait for.
            if (batchResults != null && !TextUtils.isEmpty(sign)) {
                boolean isFailed = false;
                int failCount = 0;
                boolean isReady = true;
                // Polls every 200 ms until the sign's entry turns non-null or the first message is
                // found in error state. Status is read only when failCount is a multiple of 25 and
                // at least 30: the first read is at count 50 (about 10 s), then every 25 polls
                // (about 5 s). Without a report or an error status the loop keeps polling.
                while (isReady && !isFailed) {
                    failCount++;
                    try {
                        Thread.sleep(200);
                        if (failCount % 25 == 0) {
                            if (failCount >= 30) {
                                IMMessage tempMessage = MessageManager.getInstance().getOneMessageByUniqueId(builder.getUniqueId());
                                if (tempMessage != null && "error".equals(tempMessage.getStatus())) {
                                    isFailed = true;
                                } else {
                                    isFailed = false;
                                }
                            }
                        }
                        // Any non-null value ends the wait; remindFirstMsgFinished is what stores
                        // the reported message here.
                        synchronized (batchResults) {
                            if (batchResults.get(sign) != null) {
                                isReady = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A null sign makes sendOtherMessages skip the transform lookup and send the rest
                // without it.
                if (isFailed) {
                    Log.i(logTag, "batchFileMessage failed ");
                    sign = null;
                }
            }
            long endTime = TimeUtils.getCurDateLong();
            Log.d(logTag, "end batch,cast time is " + (endTime - startTime));
        }
        return sign;
    }

    /**
     * Looks up the first message stored under result and attaches it to builder with setTransform
     * before sending to targetList. In the new encrypted-file mode, a missing entry or one without
     * msgStorage throws. That error reaches onError in sendMessagesWithProgress, which drops the
     * sign and shows a failure toast. An empty or null result skips the lookup.
     */
    private ObservableSource<ChatMessageBuilder> sendOtherMessages(ChatMessageBuilder builder, MessageSender.MessageGenerator type, String result) throws Exception {
        if (!TextUtils.isEmpty(result)) {
            ChatMessage remindMsg;
            synchronized (batchResults) {
                remindMsg = (ChatMessage) batchResults.get(result);
            }
            if (AppConfigManager.getInstance().isUseNewEncryptFile() && (remindMsg == null || TextUtils.isEmpty(remindMsg.getMsgStorage()))) {
                Log.d(logTag, "first msg send failed");
                throw new Exception();
            }
            Log.d(logTag, "transform is " + remindMsg.getMsgStorage());
            builder.setTransform(remindMsg);
        }
        return broadcastMessages(builder, type);
    }

    private static ChatMessage generateCardMessage(ChatMessageBuilder builder) {
        return MessageManager.generateOneCardMessage(builder);
    }

    /**
     * Wraps every receiver, not only those the cards were sent to, together with the builder in
     * its last state, into the record that saveCardMessage persists.
     */
    private BroadcastCardMessage newBroadcastCardMessage(ChatMessageBuilder builder) {
        return new BroadcastCardMessage(receivers, builder);
    }

    private static ObservableSource saveCardMessage(BroadcastCardMessage broadcastCardMessage) {
        return MessageManager.getInstance().saveBroadcastMessageWithRx(broadcastCardMessage);
    }

    /**
     * Returns true for a valid path. Otherwise it posts a toast naming only the file's base name
     * and returns false, so the stream filter drops that path.
     */
    private static boolean checkFileExists(String fileName) {
        if (FileUtil.checkPathValid(fileName)) {
            return true;
        }
        String basename = FileUtil.getFileName(fileName);
        ToastEvent toastEvent = ToastEvent.newToastEvent(String.format(StringUtils.getStrByResId(StringResourceIds.media_file_gone), basename));
        EventBusHelper.sendEvent(toastEvent);
        return false;
    }

    /**
     * The three passBuilder helpers ignore the save flag and pass the same builder on. Later
     * stages therefore keep the builder whose with, batch sign and unique id were set while
     * generating messages.
     */
    private static ChatMessageBuilder passBuilderForSkip(ChatMessageBuilder builder, Boolean isSaved) {
        return builder;
    }

    private static ChatMessageBuilder passBuilderForSingle(ChatMessageBuilder builder, Boolean isSaved) {
        return builder;
    }

    private static ChatMessageBuilder passBuilderForAll(ChatMessageBuilder builder, Boolean isSaved) {
        return builder;
    }

    @SuppressLint("CheckResult")
    private static void makeTextImage(String data, ObservableEmitter emitter) {
        ImageUtils imageUtils = new ImageUtils();
        String imagePath = imageUtils.makeText2ImageV2(data, "broadcast", AppContextHolder.get());
        ArrayList result = new ArrayList(1);
        result.add(imagePath);
        emitter.onNext(result);
        emitter.onComplete();
    }

    private static ChatMessage generateTextMessage(String data, ChatMessageBuilder builder) {
        return MessageManager.generateOneTextMessage(builder, data);
    }

    private BroadcastTxtMessage newBroadcastTxtMessage(ChatMessageBuilder messageBuilder) {
        return new BroadcastTxtMessage(receivers, messageBuilder);
    }

    private static ObservableSource saveTxtMessage(BroadcastTxtMessage broadcastTxtMessage) {
        return MessageManager.getInstance().saveBroadcastMessageWithRx(broadcastTxtMessage);
    }

    @SuppressLint("CheckResult")
    private void sendGroupMessageReal(String text, String limitText) {
        ChatMessageBuilder builder = MessageManager.generateDefaultTextMessageBuilder(text);
        decorChatMessageBuilder(builder);
        this.chatView.getIBaseActivity().showPGDialog(ResourceUtils.getString(this.chatView.getIBaseActivity().getActivity(), StringResourceIds.broadcasting));
        BroadcastPresenterImpl self = this;
        // Chain: fan out to targetList, wrap all receivers into one BroadcastTxtMessage, then save
        // it. Work runs on io and callbacks on the main thread.
        broadcastMessages(builder, (messageBuilder) -> generateTextMessage(limitText, messageBuilder)).map((messageBuilder) -> self.newBroadcastTxtMessage(messageBuilder)).flatMap((message) -> saveTxtMessage(message)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new RxObserver() {
                    @Override
                    public void onError(Throwable e) {
                        BroadcastPresenterImpl.this.activity.dismissPGDialog();
                        // Errors whose message contains checkSensitive get their own toast; any
                        // other error only closes the dialog and prints the trace.
                        if ( e.getMessage() != null && e.getMessage().contains("checkSensitive")) {
                            BroadcastPresenterImpl.this.activity.showToast(ResourceUtils.getString(BroadcastPresenterImpl.this.activity, StringResourceIds.lng_sensitive_text_fobid_send_info));
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                        // RxObserver hands over Object; the cast assumes the save stream emits a
                        // Long.
                        onNext((Long) o);
                    }

                    public void onNext(Long backValue) {
                        Log.i(BroadcastPresenterImpl.this.logTag, "check save result:" + backValue);
                        chatView.refreshUIAfterSendSuccess();
                    }

                    @Override
                    public void onComplete() {
                        Log.w(BroadcastPresenterImpl.this.logTag, "send msg completed");
                        chatView.refreshUIAfterSendSuccess();
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private synchronized void resetTargetList() {
        targetList.clear();
        targetList.addAll(receivers);
        targetList.remove(0);// the first receiver gets the first message separately
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("CheckResult")
    private void sendMessagesWithProgress(ChatMessageBuilder firstMsgBuilder, ChatMessageBuilder allMessageBuilder, final MessageSender.MessageGenerator generator, int type) {
        // Runs here and again inside flatMap. The second call restores the list just before the
        // rest is sent, because another broadcast may have refilled it during the wait for the
        // first message.
        resetTargetList();
        this.chatView.getIBaseActivity().showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.broadcasting));
        BroadcastPresenterImpl receiver = this;
        // The first message goes to receivers[0] only. Its builder then carries the batch sign
        // that batchSendFirstMessage waits on, and the returned key selects the transform for the
        // other receivers.
        this.broadcastMessage(firstMsgBuilder, generator).map((builder) -> receiver.batchSendFirstMessage(builder)).flatMap(remindKey -> {
            // Locking on the presenter keeps resetTargetList and the loop over targetList in
            // broadcastMessages together. A concurrent broadcastText or broadcastCard therefore
            // cannot swap the list between them.
            synchronized (receiver) {
                receiver.resetTargetList();
                return receiver.sendOtherMessages(allMessageBuilder, generator, remindKey);
            }
        }).
                map((builder) -> receiver.createBroadcastByType(type, builder)).flatMap((message) -> saveBroadcastMessage(message)).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new RxObserver() {
                    @Override
                    public void onError(Throwable e) {
                        // This clears the pending sign of this batch only.
                        synchronized (BroadcastPresenterImpl.this.batchResults) {
                            // With the key gone, a late remindFirstMsgFinished for this batch
                            // finds no entry and stores nothing.
                            BroadcastPresenterImpl.this.batchResults.remove(firstMsgBuilder.getBatchSign());
                        }
                        e.printStackTrace();
                        Log.i(BroadcastPresenterImpl.this.logTag, "batchFileMessage failed," + e.getMessage());
                        BroadcastPresenterImpl.this.chatView.getIBaseActivity().dismissPGDialog();
                        // Sensitive-content errors get the file-specific toast; every other error
                        // gets the generic send failure toast.
                        if (e.getMessage() != null && e.getMessage().contains("checkSensitive")) {
                            BroadcastPresenterImpl.this.activity.showToast(ResourceUtils.getString(BroadcastPresenterImpl.this.activity, StringResourceIds.lng_sensitive_file_fobid_send_info));
                        }
                        else
                        {
                            BroadcastPresenterImpl.this.chatView.getIBaseActivity().showToast(ResourceUtils.getString(BroadcastPresenterImpl.this.activity, StringResourceIds.send_message_failure));
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        onNext((Long) o);
                    }

                    public void onNext(Long backValue) {
                        Log.i(BroadcastPresenterImpl.this.logTag, "check save result:" + backValue);
                    }

                    @Override
                    public void onComplete() {
                        chatView.refreshUIAfterSendSuccess();
                    }
                });
    }

    /**
     * Builds two builders from the same file: one for the first receiver and one for the rest.
     * Each pass overwrites with, chat type and batch sign on the builder it gets. Every call
     * starts a complete two-pass send for one image and returns the path only so the stream's map
     * has a value.
     */
    private Object buildImageMessages(String burnMode, int noShotLength, boolean isEmoticon, String file) {
        Log.i(logTag, "sens is " + file);
        ChatMessageBuilder firstMsgBuilder = MessageManager.generateDefaultImageMessageBuilder(file);
        decorChatMessageBuilder(firstMsgBuilder);
        // burnMode here is the parameter, which shadows the field that decorChatMessageBuilder
        // just applied through setDestroy. handleImage passes null and 0 for the two settings.
        firstMsgBuilder.setDestroyType(burnMode);
        firstMsgBuilder.setNoShotLength(noShotLength);
        ChatMessageBuilder builder = MessageManager.generateDefaultImageMessageBuilder(file);
        decorChatMessageBuilder(builder);
        builder.setDestroyType(burnMode);
        builder.setNoShotLength(noShotLength);
        firstMsgBuilder.setEmoticon(isEmoticon);
        builder.setEmoticon(isEmoticon);
        BroadcastPresenterImpl.this.sendMessagesWithProgress(firstMsgBuilder, builder, MessageManager::generateOneImageMessage, 3);
        return file;
    }

    /**
     * Same check as checkFileExists: a valid path passes, otherwise a toast with the base name is
     * posted and the path is dropped.
     */
    private static boolean checkVideoFileExists(String videoSens) {
        if (FileUtil.checkPathValid(videoSens)) {
            return true;
        }
        String basename = FileUtil.getFileName(videoSens);
        ToastEvent toastEvent = ToastEvent.newToastEvent(String.format(StringUtils.getStrByResId(StringResourceIds.media_file_gone), basename));
        EventBusHelper.sendEvent(toastEvent);
        return false;
    }

    /**
     * Takes the thumbnail at the same index as the video in videoSens. With duplicate paths,
     * indexOf returns the first match, so duplicates share the first thumbnail. thumbs needs an
     * entry for each index used, or get throws.
     */
    private Object buildVideoMessages(ArrayList<String> videoSens, final ArrayList<String> thumbs, int messageType, String videoSen) {
        String thumb = thumbs.get(videoSens.indexOf(videoSen));
        Log.d(logTag, "video thumb is " + thumb);
        ChatMessageBuilder firstBuilder = MessageManager.generateDefaultVideoMessageBuilder(videoSen, thumb);
        decorChatMessageBuilder(firstBuilder);
        // Video builders turn antiShot into burn_after_read; the same rewrite is applied to the
        // second builder below.
        if ("antiShot".equals(firstBuilder.getDestroy())) {
            firstBuilder.setDestroy("burn_after_read");
        }
        ChatMessageBuilder builder = MessageManager.generateDefaultVideoMessageBuilder(videoSen, thumb);
        decorChatMessageBuilder(builder);
        if ("antiShot".equals(builder.getDestroy())) {
            builder.setDestroy("burn_after_read");
        }
        // messageType 0 generates record messages and any other value video messages. Both are
        // saved with type 1, as BroadcastVideoMessage.
        if (messageType == 0) {
            BroadcastPresenterImpl.this.sendMessagesWithProgress(firstBuilder, builder, MessageManager::generateOneRecordMessage, 1);
        } else {
            BroadcastPresenterImpl.this.sendMessagesWithProgress(firstBuilder, builder, MessageManager::generateOneVideoMessage, 1);
        }
        return Boolean.TRUE;
    }

    /**
     * Maps the numeric type to a record class: 0 audio, 1 video, 2 file, and any other value (3
     * for images) image.
     */
    private BroadcastBaseMessage createBroadcastMessage(int messageType, ArrayList messages, ChatMessageBuilder messageBuilder) {
        if (messageType == 0) {
            return new BroadcastAudioMessage(messages, messageBuilder);
        } else if (messageType == 1) {
            return new BroadcastVideoMessage(messages, messageBuilder);
        } else if (messageType == 2) {
            return new BroadcastFileMessage(messages, messageBuilder);
        }
        return new BroadcastImageMessage(messages, messageBuilder);
    }

    private BroadcastBaseMessage createBroadcastByType(int messageType, ChatMessageBuilder messageBuilder) {
        // Always records the full receiver list, including the first receiver and any channel, bot
        // or group that broadcastMessages skipped.
        return createBroadcastMessage(messageType, receivers, messageBuilder);
    }

    private static ObservableSource saveBroadcastMessage(BroadcastBaseMessage broadcastAudioMessage) {
        return MessageManager.getInstance().saveBroadcastMessageWithRx(broadcastAudioMessage);
    }

    @Override
    public void broadcastAudio(String audioSen, int length) {
        // A null list stops the send before anything is logged or built.
        if (receivers == null) {
            Log.w(logTag, "illegal names");
            return;
        }
        // cs carries the receiver count under key s2 for the logged app action; the list itself
        // goes along as JSON.
        HashMap<String, String> cs = new HashMap<>();
        if (receivers != null) {
            cs.put("s2", "" + receivers.size());
        }
        AkeyChatUtils.logNormalAppAction(false, "",
                AppAction.APP_ACTION_51, JSON.toJSONString(receivers), 1L, cs);

        // Two builders are needed, since the first pass and the second pass each mutate their own.
        // Audio, like video, turns antiShot into burn_after_read.
        ChatMessageBuilder firstChunkBuilder = MessageManager.generateDefaultAudioMessageBuilder(audioSen, length);
        decorChatMessageBuilder(firstChunkBuilder);
        if ("antiShot".equals(firstChunkBuilder.getDestroy())) {
            firstChunkBuilder.setDestroy("burn_after_read");
        }
        ChatMessageBuilder builder = MessageManager.generateDefaultAudioMessageBuilder(audioSen, length);
        decorChatMessageBuilder(builder);
        if ("antiShot".equals(builder.getDestroy())) {
            builder.setDestroy("burn_after_read");
        }
        sendMessagesWithProgress(firstChunkBuilder, builder, MessageManager::generateOneAudioMessage, 0);
    }

    /**
     * Card sends are one pass: all receivers go into targetList and then to broadcastMessages. The
     * lock covers only this setup; the io work runs after the method returns.
     */
    @Override
    public synchronized void broadcastCard(String jid, String cardType) {
        targetList.clear();
        targetList.addAll(receivers);
        ChatMessageBuilder builder = MessageManager.generateDefaultCardMessageBuilder(jid, null);
        // Only single and group are copied onto the builder. broadcastMessages uses these two
        // values to decide whether to check a group's allowSendCard.
        if ("single".equals(cardType)) {
            builder.setCardType("single");
        } else if ("group".equals(cardType)) {
            builder.setCardType("group");
        }
        this.chatView.getIBaseActivity().showPGDialog(null, StringUtils.getStrByResId(StringResourceIds.broadcasting));
        // Cards skip decorChatMessageBuilder, so they get the timestamp here but not the current
        // burn mode.
        builder.setTimestamp(TimeUtils.getRightTime());
        BroadcastPresenterImpl receiver = this;
        this.broadcastMessages(builder, (messageBuilder) -> generateCardMessage(messageBuilder)).map((messageBuilder) -> receiver.newBroadcastCardMessage(messageBuilder)).
                flatMap((message) -> saveCardMessage(message)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new RxObserver() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        BroadcastPresenterImpl.this.chatView.getIBaseActivity().dismissPGDialog();
                        BroadcastPresenterImpl.this.chatView.getIBaseActivity().showToast(ResourceUtils.getString(BroadcastPresenterImpl.this.activity, StringResourceIds.send_message_failure));
                    }

                    @Override
                    public void onNext(Object o) {
                        onNext((Long) o);
                    }

                    public void onNext(Long backValue) {
                        Log.i(BroadcastPresenterImpl.this.logTag, "check save result:" + backValue);
                    }

                    @Override
                    public void onComplete() {
                        chatView.refreshUIAfterSendSuccess();
                    }
                });

    }

    @Override
    public void broadcastFile(String fileName) {
        // An error code of 0 means the file may be sent. handleJudgeFileSizeResult receives every
        // code, and any non-zero code stops the send below with only a log line.
        int errorCode = AkeyChatUtils.judgeFileSize(fileName);
        AkeyChatUtils.handleJudgeFileSizeResult(activity, errorCode);
        if (errorCode == 0) {
            if (receivers == null) {
                Log.w(logTag, "illegal names");
                return;
            }
            // Files cannot use either burn mode. A toast is shown and nothing is sent or logged.
            if ("antiShot".equals(burnMode) ||
                    "burn_after_read".equals(burnMode)) {
                this.chatView.getIBaseActivity().showToast(StringResourceIds.files_not_suport_burn);
                return;
            }
            HashMap<String, String> cs = new HashMap<>();
            if (receivers != null) {
                cs.put("s2", "" + receivers.size());
            }
            AkeyChatUtils.logNormalAppAction(false, "",
                    AppAction.APP_ACTION_51, JSON.toJSONString(receivers), 1L, cs);
            // Same two-builder pattern as audio, with no destroy rewrite; type 2 saves a
            // BroadcastFileMessage.
            ChatMessageBuilder firstChunkBuilder = MessageManager.generateDefaultFileMessageBuilder(fileName, false);
            decorChatMessageBuilder(firstChunkBuilder);
            ChatMessageBuilder builder = MessageManager.generateDefaultFileMessageBuilder(fileName, false);
            decorChatMessageBuilder(builder);
            sendMessagesWithProgress(firstChunkBuilder, builder, MessageManager::generateOneFileMessage, 2);
        } else {
            Log.i(logTag, "send file failed:" + errorCode);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void broadcastImage(ArrayList<String> imgpaths, String burnMode, int noShotLength, boolean isEmoticon) {
        HashMap<String, String> cs = new HashMap<>();
        if (receivers != null) {
            cs.put("s2", "" + receivers.size());
        }
        AkeyChatUtils.logNormalAppAction(false, "",
                AppAction.APP_ACTION_51, JSON.toJSONString(receivers), 1L, cs);
        // No scheduler is set on this stream, so it runs on the calling thread. Each existing path
        // starts its own two-pass send, each with its own batch sign, and missing files are
        // dropped with a toast.
        Observable.fromIterable(imgpaths).
                filter(file -> checkFileExists(file)).map(file -> {
            return buildImageMessages(burnMode, noShotLength, isEmoticon, file);
        })
                .subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    @SuppressWarnings("unchecked")
    public  Observable<ChatMessageBuilder> broadcastMessage(ChatMessageBuilder builder, MessageGenerator generator) {

        ArrayList<ChatMessage> messages = new ArrayList<>();

        if (receivers != null && receivers.size() > 0) {
            String with = (String) receivers.get(0);
            String chatType;
            // An underscore marks a group id; channel and bot addresses are skipped, not sent.
            if (with.contains("_")) {
                chatType = "group";
            } else if (with.contains("@channel.") || with.contains("@bot.")) {
                Log.w(logTag, "ignore channel and bot in broadcast:" + with);
                return MessageManager.saveAndSendMessages(messages).map((b) -> BroadcastPresenterImpl.passBuilderForSkip(builder, b));
            } else {
                chatType = "single";
            }
            Log.i(logTag, "type:" + chatType);
            builder.setWith(with).setChatType(chatType);
            ChatMessage message = generator.generateMessage(builder);
            if ("group".equals(chatType)) {
                // The part before @ is the group's simple name. In a group that forbids burning,
                // anyone other than the owner or a manager has destroy forced to never_burn.
                String simpleGroupName = with.split("@")[0];
                Group group = GroupManager.getInstance().getGroupBySimpleName(simpleGroupName);
                if (group != null && group.isForbiddenBurn() &&
                        !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                    message.setDestroy("never_burn");
                }
                String sendPermission = GroupManager.checkSendGroupMessage(simpleGroupName, message.getType());
                // Only the exact value C-S-M-P allows sending; any other result skips this group.
                if (!"C-S-M-P".equals(sendPermission)) {
                    Log.w(logTag, "permission check failed,do not broadcast msg for group:" + with + ",failed for:" + sendPermission);
                    return MessageManager.saveAndSendMessages(messages).map((b) -> BroadcastPresenterImpl.passBuilderForSkip(builder, b));
                }
            }
            String remindKey = "" + message.hashCode();
            Log.d(logTag, "sign is " + remindKey);
            message.setBatchSign(remindKey);
            builder.setBatchSign(remindKey);
            builder.setUniqueId(message.getUniqueId());
            messages.add(message);
        }
        Observable observable = MessageManager.saveAndSendMessages(messages);
        synchronized (BroadcastPresenterImpl.this.batchResults) {
            // Registers the sign as pending (null) so remindFirstMsgFinished will accept its
            // report. The early returns above make no entry.
            BroadcastPresenterImpl.this.batchResults.put(builder.getBatchSign(), null);
        }
        return observable.map((Function<Boolean, ChatMessageBuilder>) (b) -> BroadcastPresenterImpl.passBuilderForSingle(builder, b));
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("CheckResult")
    @Override
    public Observable<ChatMessageBuilder> broadcastMessages(ChatMessageBuilder builder, MessageGenerator generator) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        boolean noCheckFirst = true;

        boolean isText = "text".equals(builder.getMessageContentType());
        if (isText) {
            // For text, the ignore list is cleared here. Then the unique id of every accepted
            // message after the first is added, so only the first accepted message stays off the
            // list. Example: targets A, a channel, B and C leave A off the list and put B and C on
            // it.
            MessageManager.getInstance().getIgnoreListForCheck().clear();
        }
        for (String with : (ArrayList<String>) targetList) {
            String chatType;

            if (with.contains("_")) {
                if ("group".equals(builder.getCardType()) || "single".equals(builder.getCardType())) {
                    String simpleGroupName = with.split("@")[0];
                    Group group = GroupManager.getInstance().getGroupBySimpleName(simpleGroupName);
                    if (group != null && !group.allowSendCard && !group.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {
                        Log.i(logTag, "ignore send card to forbidden group");
                        continue;
                    }
                }
                chatType = "group";
            } else if (with.contains("@channel.") || with.contains("@bot.")) {
                Log.w(logTag, "ignore channel and bot in broadcast:" + with);
                continue;
            } else {
                chatType = "single";
            }
            Log.i(logTag, "type:" + chatType);
            builder.setWith(with).setChatType(chatType);
            ChatMessage message = generator.generateMessage(builder);
            if ("group".equals(chatType)) {
                String simpleGroupName = with.split("@")[0];
                Group group = GroupManager.getInstance().getGroupBySimpleName(simpleGroupName);
                if (group != null && group.isForbiddenBurn() &&
                        !group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())) {
                    message.setDestroy("never_burn");
                }
                String sendPermission = GroupManager.checkSendGroupMessage(simpleGroupName, message.getType());
                if (!"C-S-M-P".equals(sendPermission)) {
                    Log.w(logTag, "permission check failed,do not broadcast msg for group:" + with + ",failed for:" + sendPermission);
                    continue;
                }
            }
            if (!noCheckFirst && isText) {
                MessageManager.getInstance().getIgnoreListForCheck().add(message.getUniqueId());
            }
            // Cleared after the first accepted message. Skipped ids never reach this line, so they
            // cannot count as the first.
            noCheckFirst = false;
            messages.add(message);
        }
        // All accepted messages are saved and sent together; an empty list still yields the
        // builder for the save stage.
        return MessageManager.saveAndSendMessages(messages).map((b) -> BroadcastPresenterImpl.passBuilderForAll(builder, b));
    }


    @SuppressWarnings("unchecked")
    @SuppressLint("CheckResult")
    @Override
    public synchronized void broadcastText(String text, String limitText) {
        if (TextUtils.isEmpty(text)) {
            this.chatView.getIBaseActivity().showToast(StringResourceIds.can_not_send_empty);
            return;
        }
        if (receivers == null) {
            Log.w(logTag, "illegal names");
            return;
        }
        this.targetList.clear();
        this.targetList.addAll(this.receivers);
        // With antiShot the text is rendered to an image and handed to handleImage. In that mode
        // handleImage opens the no-shot preview with the text length instead of sending.
        if ("antiShot".equals(this.getCurrentBurnMode())) {
            final String localText = text;
            Observable.create((emitter) -> {
                BroadcastPresenterImpl.makeTextImage(localText, emitter);
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver() {
                @Override
                public void onNext(Object o) {
                    onNext((ArrayList) o);
                }

                public void onNext(ArrayList<String> strings) {
                    BroadcastPresenterImpl.this.handleImage(strings, localText, false);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            HashMap<String, String> cs = new HashMap<String, String>();
            if (receivers != null) {
                cs.put("s2", "" + receivers.size());
            }
            AkeyChatUtils.logNormalAppAction(false, "",
                    AppAction.APP_ACTION_51, JSON.toJSONString(receivers), 1L, cs);
            String firstMsgText = text;
            String secondMsgText = "";
            // Text longer than contentSizeLimit is split in two only when limitText is empty. The
            // four chars before the limit go through string2Asii. If it returns 4, the cut is at
            // the limit, or one char earlier when the char just before the limit converts to d83d
            // or d83c. Otherwise the cut is at limit minus 4 plus that result. Example with limit
            // 100 and a 150-char text: a result of 4 with no match gives parts of 100 and 50
            // chars; a result of 2 cuts at 98.
            if (text.length() > AppConfigManager.getInstance().contentSizeLimit() && TextUtils.isEmpty(limitText)) {
                String maxSizeString = text.substring(AppConfigManager.getInstance().contentSizeLimit() - 4,
                        AppConfigManager.getInstance().contentSizeLimit());
                int length = StringUtils.string2Asii(maxSizeString);
                int truncatePosition = 0;
                if (length == 4) {
                    String lastStringUnicode = StringUtils.string2Unicode(text.substring(AppConfigManager.getInstance().contentSizeLimit() - 1,
                            AppConfigManager.getInstance().contentSizeLimit()));
                    if ("d83d".equals(lastStringUnicode) || "d83c".equals(lastStringUnicode)) {
                        truncatePosition = AppConfigManager.getInstance().contentSizeLimit() - 1;
                    } else {
                        truncatePosition = AppConfigManager.getInstance().contentSizeLimit();
                    }
                } else {
                    truncatePosition = length
                            + (AppConfigManager.getInstance().contentSizeLimit() - 4);
                }
                firstMsgText = text
                        .substring(0, truncatePosition);
                secondMsgText = text
                        .substring(truncatePosition);

            }
            // Each part is a separate send with its own dialog and save record. Both calls pass
            // the same limitText.
            this.sendGroupMessageReal(firstMsgText, limitText);
            if (!TextUtils.isEmpty(secondMsgText)) {
                this.sendGroupMessageReal(secondMsgText, limitText);
            }

        }
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("CheckResult")
    @Override
    public void broadcastVideo(ArrayList<String> videoSens, final ArrayList<String> thumbs, int messageType) {
        // Like audio: null receivers stop the send before logging, and each existing video then
        // starts its own two-pass send.
        if (receivers == null) {
            Log.w(logTag, "illegal names");
            return;
        }
        HashMap<String, String> cs = new HashMap<>();
        if (receivers != null) {
            cs.put("s2", "" + receivers.size());
        }
        AkeyChatUtils.logNormalAppAction(false, "",
                AppAction.APP_ACTION_51, JSON.toJSONString(receivers), 1L, cs);
        // No scheduler is set here, so filtering and building run on the calling thread; missing
        // videos are dropped with a toast.
        Observable.fromIterable(videoSens).filter(videoSen -> checkVideoFileExists(videoSen)).
                map(videoSen -> {
                    return buildVideoMessages(videoSens, thumbs, messageType, videoSen);
                }).subscribe(new RxObserver() {
            @Override
            public void onNext(Object o) {
            }
        });
    }

    @Override
    public ChatMessageBuilder decorChatMessageBuilder(ChatMessageBuilder builder) {
        // Returns the same builder for chaining, with the current burn mode and a timestamp taken
        // at the moment of the call.
        return builder.setDestroy(this.burnMode).setTimestamp(TimeUtils.getRightTime());
    }

    @Override
    public String getCurrentBurnMode() {
        return this.burnMode;
    }

    @Override
    public void handleBurnSwitch(String sel) {
        // Affects only builders decorated after this call; builders already created keep their
        // mode.
        this.burnMode = sel;
    }

    @Override
    public void handleImage(ArrayList<String> imgPaths, String txt, boolean isEmoticon) {
        // antiShot allows one image only. It builds a local, unsent ChatMessage whose attachment
        // is marked antiShot and carries the original text length (0 for empty or null text), then
        // opens the preview. Other modes send all images through broadcastImage with no destroy
        // type and a no-shot length of 0.
        if ("antiShot".equals(this.burnMode)) {
            // open the no-screenshot preview
            if (imgPaths.size() > 1) {
                this.chatView.getIBaseActivity().showToast(StringResourceIds.noshot_limit4image);
                return;
            }
            ChatMessage message = new ChatMessage();
            message.setUniqueId(StringUtils.genMessageUniqueId());
            Attachment attachment = new Attachment();
            attachment.setSrcUri(imgPaths.get(0));
            attachment.setOriginUri(imgPaths.get(0));
            attachment.setAntiShot(1);
            if (TextUtils.isEmpty(txt)) {
                attachment.setOriginTextLen(0);
            } else {
                attachment.setOriginTextLen(txt.length());
            }
            message.setAttachment(attachment);
            this.chatView.intentToNoShotPreview(message);
        } else {
            this.broadcastImage(imgPaths, null, 0, isEmoticon);
        }

    }

    @Override
    public void remindFirstMsgFinished(ChatMessage message) {
        Log.d(logTag, "remind sign is " + message.getBatchSign());
        synchronized (BroadcastPresenterImpl.this.batchResults) {
            if (BroadcastPresenterImpl.this.batchResults.containsKey(message.getBatchSign())) {
                BroadcastPresenterImpl.this.batchResults.put(message.getBatchSign(), message);
            }
        }
    }
}
