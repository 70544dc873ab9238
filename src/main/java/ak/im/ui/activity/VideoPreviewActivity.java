/*
 * Plays a chat message's video or audio attachment in an in-app media player and applies
 * burn-after-read rules around it. onCreate looks up the message by an intent key.
 * loadMessageMedia then calls init to wire the views, the player and a broadcast receiver, and
 * either plays a local file at once or starts a download. Download progress arrives as
 * TransferProgressEvent until type 3 calls startVideoPlayback. That method resolves the path on an
 * IO thread, copying vault files to a temp file, then prepares the player on the main thread. A
 * watchdog runnable and the player's error callback hand the file to an external opener when
 * in-app video fails. For burn-after-read messages, back, stop or the end of a countdown hide a
 * received message, delete its files and close the screen.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.AppConstants;
import app.im.DrawableResources;
import app.im.LayoutIds;
import app.im.StringResourceIds;
import app.im.ViewIds;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.module.UnStableCallInfo;
import ak.im.receiver.UnStableChatStatusReceiver;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.DownloadFileManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.utils.AkeyChatUtils;
import im.utils.AutoSizeHelper;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;

import app.callback.CountdownListener;
import app.callback.FileTransferListener;
import app.event.BurnMessageEvent;
import app.event.MessageActionEvent;
import app.event.ToastEvent;
import app.event.TransferProgressEvent;
import rx.RxObserver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.decoder.ffmpeg.FfmpegVideoRenderer;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.ui.PlayerView;

import com.alibaba.fastjson.JSONObject;
import com.tbruyelle.rxpermissions2.RxPermissions;

import codec.SystemUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预览视频
 */
public class VideoPreviewActivity extends SwipeBackActivity implements FileTransferListener {

    /**
     * Message on screen, fetched from MessageManager.getTmpMsg with the "message.im.key" extra;
     * init and onNewIntent fetch it again.
     */
    private ChatMessage message = null;
    private TextView reportButton = null;
    /**
     * Intent extra. The value "group" makes init resolve group and makes a report carry that
     * group.
     */
    private String burnScope = null;
    private String groupTag = null;
    private Group group = null;
    private ImageView previewImage = null;
    private TextView progressText = null;
    private TextView backButton = null;
    private ImageButton saveButton = null;
    private TextView timerText = null;
    /**
     * Reset to false before each load and set to true by startVideoPlayback. Back, stop and resume
     * only burn or restart the countdown once media has started.
     */
    private boolean burnMode = false;
    /**
     * Set only by startBurnCountdown, so it stays null for messages that are not burn-after-read.
     */
    private BurnTimerThread burnTimer = null;
    /**
     * Unique id of the last loaded message; onNewIntent reloads only when a new intent carries a
     * different id.
     */
    private String messageId = null;
    private PlayerView playerView;
    private ExoPlayer player;
    private boolean isAudio;
    private TextView fileNameView;
    /**
     * When non-empty, this path wins over the attachment's src uri in the validity check, in
     * resolveVideoUri and in the audio file name.
     */
    private String localPath = null;
    /**
     * Temp copy of a vault file, made at most once by resolveVideoUri and deleted in onDestroy.
     */
    private File tempFile;
    /**
     * Created while the activity is constructed on the main thread, so watchdogTask and its
     * reposts run there and may touch the player directly.
     */
    private final android.os.Handler handler = new android.os.Handler();
    /**
     * Watchdog state for the current playback; resetPlaybackState clears all of it before each
     * prepare.
     */
    private boolean firstFrameRendered = false;
    private boolean fallbackTriggered = false;
    private long playStartTime = 0;
    private long lastPositionMs = 0;
    private boolean positionSampled = false;

    /**
     * Polls once a second for video whose position moves while no frame is drawn. Example:
     * startWatchdog fires it 2000 ms after play starts. The first pass samples position 1800 and
     * only records it. The next pass, 1000 ms later, reads 2800: the advance is 1000 (at least
     * 250) and 2000 ms have passed, so it falls back. Any early return ends the loop.
     */
    private final Runnable watchdogTask = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once the screen is closing or the player has been released, so no
            // further passes are posted.
            if (player == null || isFinishing() || isDestroyed()) return;

            // 只在视频模式下检测（音频模式不需要）
            if (isAudio) return;

            // 已经走过回退流程，不再重复
            if (fallbackTriggered) return;

            // 已经收到首帧，直接停止 watchdog
            if (firstFrameRendered) return;

            // Samples only while the player is actually playing. While buffering or paused it just
            // reposts, without touching the last sample.
            if (player.getPlaybackState() == Player.STATE_READY && player.isPlaying()) {
                long currentPositionMs = Math.max(0L, player.getCurrentPosition());

                // playStartTime is set by resetPlaybackState just before the media item is
                // prepared.
                boolean playedLongEnough =
                        SystemClock.elapsedRealtime() - playStartTime >= 2000;

                // 只有在至少采样到一次位置变化后，才判断“播放已推进”
                boolean playbackAdvanced =
                        positionSampled && (currentPositionMs - lastPositionMs >= 250);

                if (playbackAdvanced && playedLongEnough) {
                    Log.e("VideoPreviewActivity",
                            "Playback watchdog detected silent video failure: position advanced but first frame was never rendered. currentPositionMs="
                                    + currentPositionMs + ", lastPlaybackPositionMs=" + lastPositionMs);

                    fallbackToExternalPlayer();
                    return;
                }

                // Stored so the next pass measures how far playback moved over about one second.
                lastPositionMs = currentPositionMs;
                positionSampled = true;
            }

            // Reposting keeps the loop alive; stopWatchdog or any early return above breaks it.
            handler.postDelayed(this, 1000);
        }
    };


    /**
     * Duration taken from the player on each STATE_READY; the player reports it as unset while it
     * is unknown.
     */
    long duration = 0;
    boolean audioOnly = false;
    /**
     * Replaced with a fresh object at each startVideoPlayback.
     */
    JSONObject loadInfo = new JSONObject();
    /**
     * Last download percent seen; it throttles the progress text to changes of at least one point.
     */
    int lastProgressPercent = 0;
    /**
     * Registered by init. It closes the screen when the screen turns off, when a destroy command
     * names this message, or when an unstable call reports "callstate_destroy".
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                finish();
            } else if (AppConstants.recvDestroyMsgDelAction.equals(action)) {
                // Matches by unique id only. A command for another message is ignored.
                ChatMessage msg = intent.getParcelableExtra("message.prop.type.chat");
                if (message == null || msg == null) {
                    return;
                }
                if (msg.getUniqueId().equals(message.getUniqueId())) {
                    Log.d("VideoPreviewActivity", "receive destroy msg cmd:" + msg);
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.sender_had_destoried_video));
                    // Marking the screen as paused before finish makes destroyBurnedMessage skip
                    // its work when onStop runs, so the message already destroyed by the sender is
                    // not hidden and deleted again here.
                    isOnPaused = true;
                    finish();
                }
            } else if (AppConstants.unstableChatCallStateAction.equals(action)) {
                UnStableCallInfo callInfo = intent.getParcelableExtra(UnStableChatStatusReceiver.callStateInfoKey);
                if (callInfo == null) {
                    return;
                }
                String state = callInfo.getState();
                if (state.equals("callstate_destroy")) {
                    finish();
                }
            }
        }
    };

    /*
     * 销毁已读的烧阅消息
     */
    private void destroyBurnedMessage() {
        // Acts only on received messages whose media has started and while isOnPaused is false. A
        // status of "hide" means an earlier call from back, stop or the countdown already burned
        // it, so later calls stop here. It notifies by broadcast, by the message manager and by a
        // BurnMessageEvent. This activity also subscribes to that event and finishes on it. It
        // then deletes the video and thumbnail files.
        if ("recv_message".equals(message.getDir()) && burnMode && !isOnPaused) {
            if ("hide".equals(message.getStatus())) {
                Log.w("VideoPreviewActivity", "message had burn");
                return;
            }
            message.setStatus("hide");
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.video_had_destoried));
            Intent intent = new Intent();
            intent.setAction(AppConstants.receiptsDestroyedAction);
            intent.putExtra("immessage.receipts.key.message", message);
            sendBroadcast(intent);
            MessageManager.getInstance().hideBurMessageById(message);
            EventBus.getDefault().post(new BurnMessageEvent(message));
            File video = new File(message.getAttachment().getSrcUri());
            File thumb = new File(message.getAttachment().getThumbUri());
            if (video.exists()) {
                Log.d("VideoPreviewActivity", "file: " + video);
                video.delete();
            }
            if (thumb.exists()) {
                Log.d("VideoPreviewActivity", "file: " + thumb);
                thumb.delete();
            }
            finish();
        }
    }

    /**
     * Cancels the countdown first, so its onEnd cannot run destroyAndFinish after the message is
     * already burned. When media never started, the task is moved to the background before the
     * default back handling.
     */
    private void handleBurnOnBack() {
        if ("burn_after_read".equals(message.getDestroy())) {
            if (burnTimer != null) {
                burnTimer.cancel();
            }
            destroyBurnedMessage();
            if (!burnMode) {
                moveTaskToBack(true);
            }
        }
    }

    /**
     * init runs first. It re-reads the message and builds a new player, so every reload starts
     * from fresh views and player state. isAudio comes from the chosen path's file type before any
     * playback. A missing or invalid local file either stops the screen, when downloads are
     * limited, or queues a download. That download reports back through TransferProgressEvent.
     */
    private void loadMessageMedia() {
        init();
        if (message == null || message.getAttachment() == null) {
            Log.i("VideoPreviewActivity", "msg is null or attachment is null");
            finish();
            return;
        }
        String loadUri = message.getAttachment().getSrcUri();
        if (!TextUtils.isEmpty(localPath)) {
            loadUri = localPath;
        }
        isAudio = "audio".equals(FileUtil.getFileType(loadUri, false));
        if (!TextUtils.isEmpty(loadUri) && FileUtil.checkPathValid(loadUri)) {
            Log.i("VideoPreviewActivity", "loading local");
            startVideoPlayback();
        } else if (AppConfigManager.getInstance().needLimitDownload()) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(StringResourceIds.limit_download_hint));
            finish();
        } else {
            Log.i("VideoPreviewActivity", "loading network video");
            progressText.setVisibility(View.VISIBLE);
            DownloadFileManager.getInstance().newAddDownloadFileRunnable(message, message.getUniqueId(), null, null);
        }
    }

    /**
     * Required by the controller listener set in init; visibility changes need no handling here.
     */
    private static void onControllerVisibilityChanged(int visibility) {
    }

    /**
     * Burns only when playback has started on a burn-after-read message; every other case just
     * closes.
     */
    private void onBackClicked(View view) {
        if (burnMode) {
            if ("burn_after_read".equals(message.getDestroy())) {
                destroyAndFinish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Attaches the group only when the scope is "group" and init could resolve it; otherwise the
     * report goes out with a null group.
     */
    private void sendReportMessage(DialogInterface dialog, int which) {
        if ("group".equals(burnScope) && group != null) {
            EventBus.getDefault().post(new MessageActionEvent(this, message, group));
        } else {
            EventBus.getDefault().post(new MessageActionEvent(this, message, null));
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows a cancellable confirm dialog; only the positive button posts the report. Auto-sizing
     * is cancelled before the dialog is built.
     */
    private void onReportClicked(View view) {
        AutoSizeHelper.cancelAutoSize((Activity) context);
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.ensure),
                (dialog, which) -> sendReportMessage(dialog, which));
        build.setNegativeButton(ResourceUtils.getString(context, StringResourceIds.cancel),
                (dialog, which) -> dismissDialog(dialog, which));
        build.setMessage(ResourceUtils.getString(context, StringResourceIds.report_msg_confim));
        build.setCancelable(true);
        build.show();
    }

    /**
     * RxPermissions emits a single true here only when every requested permission was granted.
     */
    private void onStoragePermissionResult(Boolean granted) {
        if (granted) {
            saveVideoToAlbum();
        }
    }

    /**
     * handlePermissionDenied runs first, and its result decides whether a request may be shown. If
     * write permission is already held, saving starts at once. On Android 13 and later the media
     * read permissions are requested instead of the generic storage read.
     */
    private void onSaveClicked(View view) {
        boolean isRequestPermission = AkeyChatUtils.handlePermissionDenied(
                getIBaseActivity(),
                ResourceUtils.getString(context, StringResourceIds.boxtalk_request_store, AKApplication.getAppName()),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                true
        );
        if (AkeyChatUtils.judgeThePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            saveVideoToAlbum();
        } else if (isRequestPermission) {
            RxPermissions rxPermission = this.getIBaseActivity().getRxPermissions();
            Observable<Boolean> observable;
            // Android 13+: 请求媒体类型权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                observable = rxPermission.request(
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_VIDEO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                );
            } else {
                observable = rxPermission.request(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                );
            }
            observable.as(bindAutoDispose()).subscribe(granted -> onStoragePermissionResult(granted));
        }
    }

    /**
     * Runs on an IO thread inside startVideoPlayback. Ordinary paths come back unchanged. A vault
     * path is copied to a temp file once, and the player gets that file's provider uri. If no
     * provider uri can be made, it gets the temp path string instead. If the copy fails, the vault
     * path itself is returned.
     */
    private String resolveVideoUri(String videoPath) {
        String resolvedPath = videoPath;
        if (!TextUtils.isEmpty(localPath)) {
            Log.i("VideoPreviewActivity", "load video path " + localPath + " instead of " + videoPath);
            resolvedPath = localPath;
        }

        if (FileUtil.isVaultPath(resolvedPath)) {
            if (tempFile == null) {
                tempFile = FileUtil.copyVaultFileToTemp(resolvedPath);
            }
            if (tempFile != null) {
                String tempPath = tempFile.getPath();
                Uri uri = AkeyChatUtils.getUriByFileProvider(this, tempFile);
                if (uri == null) {
                    resolvedPath = Uri.parse(tempPath).toString();
                } else {
                    resolvedPath = uri.toString();
                }
            }
        }

        Log.d("VideoPreviewActivity", "loading local video " + resolvedPath);
        return resolvedPath;
    }

    /**
     * Each progress setter below must run on the main thread because it updates a view; callers
     * post to it with runOnUiThread.
     */
    private void showDownloadPercent(int percent) {
        progressText.setText(percent + "%");
    }

    private void showDecryptingHint() {
        progressText.setText(ResourceUtils.getString(context, StringResourceIds.decrypting));
    }

    private void showRecvPercent(int percent) {
        progressText.setText(percent + "%");
    }

    /**
     * The input is ignored; it exists only to fit the map step. Any exception is logged and turned
     * into "" so the stream emits a non-null value, which RxJava 2 requires. Only a real path is
     * added to the media store.
     */
    private String saveAttachmentToAlbum(String input) {
        String path = null;
        try {
            path = FileUtil.saveAttachToAkeychatFolder(message);
        } catch (Exception error) {
            AkeyChatUtils.logException(error);
        }
        if (path != null) {
            FileUtil.insertIntoMediaStore(context, true, false, path, System.currentTimeMillis());
        }
        return path == null ? "" : path;
    }

    /**
     * Setting burnMode here means back, stop and resume now count as having viewed the media. The
     * uri starts as the attachment src, and resolveVideoUri may swap it for localPath or a temp
     * copy. The watchdog is not started here: the player listener starts it once playback reaches
     * ready, buffering or playing.
     */
    private void startVideoPlayback() {
        burnMode = true;
        loadInfo = new JSONObject();
        getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResourceIds.loading));

        String uri = "";
        if (message.getAttachment() != null) {
            uri = message.getAttachment().getSrcUri();
        }

        Observable<String> observable = Observable.just(uri);
        observable.map(path -> resolveVideoUri(path))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        getIBaseActivity().dismissPGDialog();
                        stopWatchdog();
                    }

                    @Override
                    public void onNext(String uri) {
                        // On the main thread: the save button appears only if showSaveButton
                        // allows it, other audio is paused, and the watchdog state is reset before
                        // the new item is prepared.
                        getIBaseActivity().dismissPGDialog();
                        playerView.setVisibility(View.VISIBLE);
                        showSaveButton();
                        SystemUtils.maybeStopOtherMusic(VideoPreviewActivity.this);
                        MediaItem mediaItem = MediaItem.fromUri(uri);
                        resetPlaybackState();
                        player.setMediaItem(mediaItem);
                        player.prepare();
                        player.play();
                    }
                });
    }

    /**
     * Closes the screen even when destroyBurnedMessage skipped its work, for example for a sent
     * message.
     */
    private void destroyAndFinish() {
        destroyBurnedMessage();
        finish();
    }

    /**
     * The button is GONE after init and is only ever made visible here. Unstable chats,
     * burn-after-read messages and read-only attachments keep it hidden.
     */
    private void showSaveButton() {
        String conversionType = message.getChatType();
        boolean showSaveBtn = true;
        // unstable 会话不显示保存按钮
        if ("unstable".equals(conversionType))
            showSaveBtn = false;
            // 烧阅即焚会话不显示保存按钮
        else if ("burn_after_read".equals(message.getDestroy()))
            showSaveBtn = false;
        else if (message.getAttachment() != null && message.getAttachment().isReadOnly())
            showSaveBtn = false;

        // 显示保存按钮
        if (showSaveBtn) {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For a received burn-after-read message no countdown starts; it burns instead when the user
     * leaves. startBurnCountdown ignores messages that are not burn-after-read, so in practice
     * only sent burn-after-read messages count down.
     */
    private void resumeAfterPlayback() {
        SystemUtils.maybeResumeOtherMusic(this);
        if ("burn_after_read".equals(message.getDestroy()) && "recv_message".equals(message.getDir()))
            return;
        startBurnCountdown();
    }

    /**
     * The flag is set before the null check, so even a return without action blocks a second
     * fallback for this playback. The toast differs for read-only attachments, and only writable
     * ones are handed to the external opener, with a waiting dialog shown.
     */
    private void fallbackToExternalPlayer() {
        if (fallbackTriggered) {
            return;
        }
        fallbackTriggered = true;

        stopWatchdog();

        if (message == null || message.getAttachment() == null) {
            return;
        }

        boolean readOnly = message.getAttachment() != null && message.getAttachment().isReadOnly();
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(
                this,
                readOnly ? StringResourceIds.lng_viedo_unsupport_codec_2
                        : StringResourceIds.lng_viedo_unsupport_codec_1
        )));

        if (!readOnly) {
            getIBaseActivity().showPGDialog(ResourceUtils.getString(this, StringResourceIds.waiting));
            AkeyChatUtils.openFileUnfied(this, message.getAttachment().getSrcUri(), message);
        }
    }

    /**
     * Called just before each setMediaItem, so a replayed or reloaded item gets a full two-second
     * grace period and can trigger its own fallback again.
     */
    private void resetPlaybackState() {
        fallbackTriggered = false;
        firstFrameRendered = false;
        lastPositionMs = 0;
        positionSampled = false;
        playStartTime = SystemClock.elapsedRealtime();
        handler.removeCallbacks(watchdogTask);
    }

    /**
     * Checks the attachment's own src uri, not localPath, because the save step copies from the
     * message attachment.
     */
    private void saveVideoToAlbum() {
        String myVideoPath = message.getAttachment().getSrcUri();
        if (!FileUtil.checkPathValid(myVideoPath)) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.video_undownload));
            Log.i("VideoPreviewActivity", "undownload");
            return;
        }
        getIBaseActivity().showPGDialog(ResourceUtils.getString(this, StringResourceIds.waiting));
        Observable<String> observable = Observable.just("");
        observable.map(input -> saveAttachmentToAlbum(input))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(new RxObserver<String>() {
                    @Override
                    public void onError(Throwable error) {
                        getIBaseActivity().dismissPGDialog();
                    }

                    @Override
                    public void onNext(String path) {
                        getIBaseActivity().dismissPGDialog();
                        if (!TextUtils.isEmpty(path)) {
                            getIBaseActivity().showToast(
                                    ResourceUtils.getString(context, StringResourceIds.video_save_success) + path);
                        }
                    }
                });
    }

    /**
     * The first check runs 2000 ms later. Removing pending posts first keeps a single loop, since
     * both onIsPlayingChanged and state changes call this.
     */
    private void startWatchdog() {
        if (!isAudio && !firstFrameRendered && !fallbackTriggered) {
            handler.removeCallbacks(watchdogTask);
            handler.postDelayed(watchdogTask, 2000);
        }
    }

    /**
     * The name is the last "/" segment: "/x/y/song.mp3" gives "song.mp3". A path made only of
     * slashes splits into zero elements, so the length check leaves the name hidden.
     */
    private void showAudioView() {
        previewImage.setVisibility(View.VISIBLE);
        previewImage.setImageResource(DrawableResources.audio);
        audioOnly = true;
        String displayPath = !TextUtils.isEmpty(localPath) ? localPath
                : (message.getAttachment() != null ? message.getAttachment().getSrcUri() : "");
        String[] audioPaths = displayPath.split("/");
        if (audioPaths.length > 0) {
            String audioName = audioPaths[audioPaths.length - 1];
            fileNameView.setText(audioName);
            fileNameView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始销毁倒计时的线程
     */
    private void startBurnCountdown() {
        if ("burn_after_read".equals(message.getDestroy())) {
            saveButton.setVisibility(View.GONE);
            timerText.setVisibility(View.VISIBLE);
            burnTimer = new BurnTimerThread(2, new CountdownListener() {
                @Override
                public void onTick(int seconds) {
                    runOnUiThread(() -> {
                        timerText.setText(ResourceUtils.getString(
                                context, StringResourceIds.number, seconds));
                    });
                }

                @Override
                public void onEnd() {
                    runOnUiThread(() -> {
                        timerText.setText(ResourceUtils.getString(
                                context, StringResourceIds.destory));
                        destroyAndFinish();
                    });
                }

                @Override
                public void onCancel() {
                }
            });
            burnTimer.start();
        }
    }

    /**
     * Runs on every loadMessageMedia, not only in onCreate. It re-reads the intent, rebuilds the
     * player and registers screenReceiver again each time.
     */
    private void init() {
        fileNameView = findViewById(ViewIds.fileName);
        message = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
        burnScope = getIntent().getStringExtra("burn_message_single_or_group_tag");
        localPath = getIntent().getStringExtra("attachment.file.path.key");
        // The group is looked up only for group scope; otherwise group stays as it was.
        if ("group".equals(burnScope)) {
            groupTag = getIntent().getStringExtra("burn_message_group_tag");
            group = GroupManager.getInstance().getGroupBySimpleName(
                    GroupManager.getInstance().getSimpleNameByGroupname(groupTag)
            );
        }
        previewImage = findViewById(ViewIds.preview_img);
        playerView = findViewById(ViewIds.video_preview);

        // Builds the default video renderers with decoder fallback forced on. It then appends an
        // FFmpeg renderer at the end of the list, on API 24 and later. Media3 uses the first
        // renderer in order that supports a track, so the FFmpeg renderer is used only after every
        // earlier renderer declines. If it cannot be created, the error is logged and the default
        // renderers still play.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this) {
            @Override
            protected void buildVideoRenderers(
                    Context context,
                    int extensionRendererMode,
                    MediaCodecSelector mediaCodecSelector,
                    boolean enableDecoderFallback,
                    Handler eventHandler,
                    androidx.media3.exoplayer.video.VideoRendererEventListener eventListener,
                    long allowedVideoJoiningTimeMs,
                    ArrayList<androidx.media3.exoplayer.Renderer> out) {

                // 强制开启 Fallback 模式，确保 FFmpeg 有机会接管
                super.buildVideoRenderers(context, extensionRendererMode, mediaCodecSelector, true, eventHandler, eventListener, allowedVideoJoiningTimeMs, out);

                // 核心：强制把 FFmpeg 渲染器加到最后
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    try {
                        // 签名: (long allowedVideoJoiningTimeMs, Handler eventHandler, VideoRendererEventListener eventListener, int maxDroppedFramesToNotify)
                        FfmpegVideoRenderer ffmpegRenderer = new FfmpegVideoRenderer(
                                allowedVideoJoiningTimeMs,
                                eventHandler,
                                eventListener,
                                50 // maxDroppedFramesToNotify
                        );

                        out.add(ffmpegRenderer);
                        Log.i("VideoPreviewActivity", "【Success】Added FfmpegVideoRenderer as fallback (at the end of list).");

                    } catch (Exception e) {
                        Log.e("VideoPreviewActivity", "【Error】Failed to instantiate FfmpegVideoRenderer", e);
                    }
                }
            }
        };
        // 开启扩展渲染器
        renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        // Releases the previous player when init runs again from onNewIntent, before a new one is
        // built.
        if (player != null) {
            player.release();
        }
        player = new ExoPlayer.Builder(this, renderersFactory).build();
        playerView.setPlayer(player);

        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                Log.e(
                        "VideoPreviewActivity",
                        "Player Error: " + error.getMessage(),
                        error
                );

                if (error.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {
                    Log.e(
                            "VideoPreviewActivity",
                            "FFmpeg extension NOT used or format unsupported by extension."
                    );
                }

                stopWatchdog();
                fallbackToExternalPlayer();
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                if (videoSize.width > 0 && videoSize.height > 0) {
                    Log.i(
                            "VideoPreviewActivity",
                            "画面尺寸正常: " + videoSize.width + "x" + videoSize.height
                    );
                } else {
                    Log.e(
                            "VideoPreviewActivity",
                            "检测到异常：视频宽高为0，可能只有声音没有画面"
                    );
                }
                Player.Listener.super.onVideoSizeChanged(videoSize);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    startWatchdog();
                } else {
                    stopWatchdog();
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    stopWatchdog();
                    resumeAfterPlayback();
                } else if (playbackState == Player.STATE_READY) {
                    if (player != null) {
                        duration = player.getDuration();
                    }
                    // 启动检测
                    startWatchdog();
                } else if (playbackState == Player.STATE_BUFFERING) {
                    startWatchdog();
                } else if (playbackState == Player.STATE_IDLE) {
                    stopWatchdog();
                }
            }

            @Override
            public void onRenderedFirstFrame() {
                firstFrameRendered = true;
                stopWatchdog();
                Log.i("VideoPreviewActivity", "First video frame rendered successfully.");
            }
        });

        playerView.setControllerVisibilityListener(
                (PlayerView.ControllerVisibilityListener) visibility -> onControllerVisibilityChanged(visibility));
        progressText = findViewById(ViewIds.progress_txt);
        backButton = findViewById(ViewIds.tv_title_back);
        backButton.setOnClickListener(view -> onBackClicked(view));
        timerText = findViewById(ViewIds.timer_btn);
        reportButton = findViewById(ViewIds.tv_report);
        reportButton.setOnClickListener(view -> onReportClicked(view));
        saveButton = findViewById(ViewIds.save_btn);
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(view -> onSaveClicked(view));
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(AppConstants.recvDestroyMsgDelAction);
        filter.addAction(AppConstants.unstableChatCallStateAction);
        AkeyChatUtils.registerNewReceiver(this, screenReceiver, filter);
    }

    private void stopWatchdog() {
        handler.removeCallbacks(watchdogTask);
    }

    /**
     * Burns before the default back handling, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        handleBurnOnBack();
        super.onBackPressed();
    }

    /**
     * The title feature must be requested before content is set. Outside debug builds, FLAG_SECURE
     * blocks screenshots and display on non-secure screens. When no message is found, it returns
     * before EventBus registration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        if (!AKApplication.isAppDebug()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(LayoutIds.video_preview_activity);

        message = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
        Log.i("VideoPreviewActivity", "check mesage:" + message);
        if (message == null) {
            finish();
            return;
        }
        messageId = message.getUniqueId();
        // Cleared so no burn logic runs until startVideoPlayback actually starts media.
        burnMode = false;
        loadMessageMedia();

        // isAudio is known here because loadMessageMedia computed it synchronously.
        if (isAudio) {
            showAudioView();
        }

        EventBusHelper.register(this);
    }

    /**
     * unregisterReceiver throws if init never ran, for example when onCreate finished early. The
     * try block swallows that, and then the player is not released. The temp copy from a vault
     * file is deleted here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopWatchdog();
        try {
            unregisterReceiver(screenReceiver);
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception ignored) {

        }
        AkeyChatUtils.muteAudioFocus(this, false);

        if (tempFile != null) {
            Log.i("VideoPreviewActivity", "clear the temp video file.");
            FileUtil.deleteFile(tempFile.getPath());
        }
        EventBusHelper.unregister(this);
    }

    /**
     * Ignores events for other messages. Example for type 2: cur 512000 of total 2048000 gives 25.
     * The text updates only if that is at least one point above the last event.
     * lastProgressPercent is stored on every event, and the text hides above 99.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TransferProgressEvent event) {
        if (message == null) {
            return;
        }
        if (message.getUniqueId().equals(event.getUid())) {
            switch (event.getType()) {
                // 下载进度
                case 2: {
                    if (progressText.getVisibility() != View.VISIBLE) {
                        progressText.setVisibility(View.VISIBLE);
                    }
                    int percent = (int) ((event.getCur() * 100) / event.getTotal());
                    if (percent - lastProgressPercent >= 1) {
                        Log.i("VideoPreviewActivity", "DownLoadProgress " + percent);
                        runOnUiThread(() -> showDownloadPercent(percent));
                    }
                    lastProgressPercent = percent;
                    if (percent > 99) {
                        progressText.setVisibility(View.GONE);
                    }
                    break;
                }

                // 下载完成
                case 3: {
                    progressText.setVisibility(View.GONE);
                    // Download finished: playback starts, which also sets burnMode.
                    startVideoPlayback();
                    break;
                }

                // 解密中
                case 4: {
                    if (progressText.getVisibility() != View.VISIBLE) {
                        progressText.setVisibility(View.VISIBLE);
                    }
                    runOnUiThread(() -> showDecryptingHint());
                    break;
                }

                // 失败
                case 5: {
                    getIBaseActivity().showToast(ResourceUtils.getString(context,
                            StringResourceIds.add_new_user_failure));
                    break;
                }
            }
        }
    }

    /**
     * If the new intent has no known message, the current one stays. Only a message with a
     * different unique id is reloaded, starting again with burnMode false.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ChatMessage newMessage = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
        if (newMessage != null) {
            message = newMessage;
        }
        if (messageId != null && message != null && !messageId.equals(message.getUniqueId())) {
            Log.i("VideoPreviewActivity", "message.getUniqueId()=" + message.getUniqueId() + " ,messageId=" + messageId);
            burnMode = false;
            messageId = message.getUniqueId();
            loadMessageMedia();
        }
    }

    /**
     * Leaving the foreground removes the loading dialog, stops the watchdog and pauses playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        getIBaseActivity().dismissPGDialog();
        stopWatchdog();

        if (player != null && player.isPlaying()) {
            player.pause();

            if ("burn_after_read".equals(message.getDestroy())) {
                "recv_message".equals(message.getDir());
            }
        }
    }

    /**
     * Example: 300 of 1000 gives 30 and updates the text; 350 of 1000 gives 35 and is skipped,
     * since only multiples of 10 are shown.
     */
    @Override
    public boolean onRecvProgress(long current, long total, String filePath) {
        int percent = (int) ((current * 100) / total);
        if (percent % 10 == 0) {
            runOnUiThread(() -> showRecvPercent(percent));
        }
        return false;
    }

    @Override
    public void onRecvResult(boolean success, String message, String uniqueId) {
    }

    @Override
    public void receiveFileName(String filename) {
    }

    /**
     * If a countdown existed, it is restarted from two full seconds; this happens only while media
     * has started and the screen is not marked paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isOnPaused && burnMode) {
            if (burnTimer != null) {
                burnTimer.cancel();
                burnTimer = null;
                startBurnCountdown();
            }
        }
    }

    /**
     * Leaving the screen burns a burn-after-read message; destroyBurnedMessage itself limits this
     * to received, started, not-paused messages.
     */
    @Override
    public void onStop() {
        if ("burn_after_read".equals(message.getDestroy())) {
            if (burnTimer != null) {
                burnTimer.cancel();
            }
            destroyBurnedMessage();
        }
        super.onStop();
    }

    /**
     * Also receives the event this screen posts itself from destroyBurnedMessage, which closes it.
     * Events for other messages are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BurnMessageEvent event) {
        IMMessage msg = event.message;
        if (msg == null || message == null) {
            Log.w("VideoPreviewActivity", "burn one msg ,but msg is  null");
            return;
        }
        Log.i("VideoPreviewActivity",
                "msg.getUniqueId() is " + msg.getUniqueId() +
                        ",message.getUniqueId() is " + message.getUniqueId());
        if (msg.getUniqueId() != null && msg.getUniqueId().equals(message.getUniqueId())) {
            finish();
        }
    }

    /**
     * Counts down from sec in one-second sleeps on its own thread. cancel is volatile because the
     * main thread sets it. It is checked before each tick and again after the loop, so a cancel
     * during the last sleep still stops onEnd. An interrupt only cuts a sleep short; the count
     * goes on.
     */
    private class BurnTimerThread extends Thread {
        private int sec;
        private CountdownListener listener;
        private volatile boolean cancel = false;

        private BurnTimerThread(int seconds, CountdownListener listener) {
            this.sec = seconds;
            this.listener = listener;
        }

        public void cancel() {
            cancel = true;
        }

        @Override
        public void run() {
            Log.d("VideoPreviewActivity", "BurnTimerThread start");
            while (sec > 0) {
                if (cancel) {
                    listener.onCancel();
                    Log.d("VideoPreviewActivity", "BurnTimerThread cancel");
                    return;
                }
                listener.onTick(sec);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException exp) {
                    exp.printStackTrace();
                }
                sec--;
            }
            if (cancel) {
                listener.onCancel();
                Log.d("VideoPreviewActivity", "BurnTimerThread cancel");
                return;
            }
            listener.onEnd();
            Log.d("VideoPreviewActivity", "BurnTimerThread end");
        }
    }
}
