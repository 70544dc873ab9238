/*
 * Screen for composing one message that is broadcast to the targets in the "aim_user_list" extra:
 * text, voice, images, videos, files, cards and no-shot images all go through the
 * BroadcastPresenterImpl built in init. Media chosen in other screens comes back through
 * onActivityResult, passes an only-read check and an optional DLP confirmation, and is then sent
 * through a deferred DlpFileSender. When sent-message translation is on, translateStatus moves
 * from idle to translating to translated, so the send button is pressed once to translate and
 * again to send. EventBus handlers, registered in onCreate and removed in onDestroy, refresh the
 * translation config, burn buttons, role limits and emoticons, and the screen closes itself once
 * the expected number of sends has succeeded.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.ColorResourceIds;
import app.im.DrawableResourceIds;
import app.im.LayoutResourceIds;
import app.im.StringResourceIds;
import app.im.ViewResourceIds;
import ak.im.module.AKSessionBean;
import ak.im.module.ChatMessage;
import ak.im.module.LanItemClick;
import ak.im.module.LanItemData;
import ak.im.module.Role;
import ak.im.module.SupportTranslateLanInfo;
import ak.im.module.TokenException;
import ak.im.module.TranslateConfigData;
import ak.im.modules.dlp.DLPConfirmPopup;
import ak.im.modules.dlp.DLPManager;
import ak.im.modules.dlp.DlpFileSender;
import ak.im.modules.dlp.DLPSendDialog;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.EmoticonManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.XmppConnectionManager;
import app.im.ui.view.AutoNewLineLayout;
import app.im.ui.view.ChatUtilGridView;
import app.im.ui.view.FaceRelativeLayout;
import app.im.ui.view.RecyclerViewItemDecoration;
import ak.im.uitls.AKTools;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import app.presenter.impl.IRecordAudioViewPresenterImpl;
import ak.presenter.impl.BroadcastPresenterImpl;
import app.smack.TranslateSentLanIQ;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.LanItemAdapter;

import app.attach.AudioRecordView;
import app.attach.AudioSender;
import app.attach.ChatMessageView;
import app.attach.RecordPopView;

import codec.DimensionHelper;

import com.asim.protobuf.Akeychat;

import app.config.AppConfig;

import app.contract.MessageSender;
import app.contract.VoiceRecordPresenter;

import event.AddEmoticonEvent;
import event.ChatOpsRefreshEvent;
import app.event.EnabledFlagT;
import event.FileSendAllowEvent;
import event.MyRoleChangedEvent;
import app.event.NetworkStateBase;
import app.event.TalbeVoChangedEvent;
import event.RefreshEmoticonEvent;
import app.event.SignResultEvent;
import app.event.SupportEvent;
import app.event.ToastEvent;
import app.event.TranslateInfoEvent;
import app.event.UrlWithHolder;
import app.event.UserHolder;
import app.event.WithSetHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import app.chat.recording.RecordPopupController;

import rx.RxObserver;

/**
 * Acts as its own AudioSender, so finished voice recordings come back to sendAudioMessage and go
 * out as a broadcast.
 */
public class NewBroadcastActivity extends SwipeBackActivity implements ChatMessageView, AudioRecordView, AudioSender {
    private static final String TAG = NewBroadcastActivity.class.getSimpleName();
    private TextView titleBackText;
    private TextView broadcastHintText;
    private TextView broadcastTargetsText;
    /**
     * Holds the last only-read warning built by checkReviewableFiles; the listeners passed into
     * that method dismiss it after starting the DLP step, and it is assigned before the dialog is
     * shown, so it is set whenever its send button can fire.
     */
    private AKeyDialog onlyReadDialog;
    protected FaceRelativeLayout chatInputLayout; //emoticon box
    protected EditText messageEditText = null;
    protected View sendButton = null;//send
    ImageView aiTransformIcon;
    private View aiTransformLayout;
    private View transformWaitingView;
    private View sendTextView;
    private View translateLanLayout;
    private TextView toLanText;
    private EditText translateContentEdit;
    RecordPopView recordAudioView;
    private ChatUtilGridView chatUtilGrid;
    protected MessageSender sendPresenter;
    protected VoiceRecordPresenter recordAudioPresenter;
    /**
     * Re-applies the input bar mode when the key status broadcast arrives; it is registered in
     * onStart and unregistered in onStop, so updates only land while the screen is started.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshInputBarMode();
        }
    };

    /**
     * Session key under which the broadcast translation config is looked up, and against which
     * WithSetHolder change sets are matched.
     */
    public static String MASS_SESSION_KEY = "mass_message";
    /**
     * The ACTION_ codes double as indexes into the button array in showUtilDialog; ACTION_NONE
     * keeps the default 0 and so selects the call button, the first entry.
     */
    public static int ACTION_NONE;
    public static int ACTION_FILE = 1;
    public static int ACTION_CARD = 2;
    public static int ACTION_VOTE = 3;
    public static int ACTION_REVIEW = 4;
    public static int ACTION_SIGN = 5;
    public static int ACTION_DESTROY = 6;
    public static int ACTION_NOSHOT = 7;

    /**
     * Null when no config exists for the broadcast session; isAiTranslateAvailable then reports
     * false and the translation parts of the bar stay hidden.
     */
    private TranslateConfigData translateConfig;
    /**
     * Target language code, recomputed by refreshTranslateLanText and passed with each translate
     * request and config change.
     */
    private String translateToLan;
    /**
     * Number of successful send reports still expected before the screen closes. It is set to the
     * picked media count before sending, e.g. 2 images plus 1 video gives 3, and counted down by
     * refreshUIAfterSendSuccess.
     */
    private int sendTimes = 1;
    private ImageView destroyButton, noShotButton;
    private View mainHeadView;
    /**
     * Set in init when any broadcast target is rendered as an ImageView; only then does
     * checkReviewableFiles warn about non-reviewable files.
     */
    private boolean hasImageTarget = false;
    View fileToolView;
    // 0: idle, 1: translating, 2: translated
    int translateStatus = 0;
    /**
     * Id of the newest translate request; replies carrying any other id are logged and ignored by
     * onTranslateResponse.
     */
    String translateRandomId = "";
    /**
     * Maps each pending request id to its log parameters so the result, arriving through the IQ
     * reply or a TranslateInfoEvent, can complete the log entry. Entries are removed once a result
     * or error has been logged.
     */
    HashMap translateRequestMap = new HashMap();
    /**
     * Deferred sends waiting behind the only-read and DLP dialogs. The dialog listeners read these
     * fields when clicked, not when created, so whatever was assigned last is what gets sent.
     */
    DlpFileSender pendingFileSend, pendingImageSend;
    /**
     * Target file for the camera capture; case 12 in onActivityResult checks it once the camera
     * returns.
     */
    protected File tempPhotoFile = null;
    /**
     * True only between confirming the translation agreement alert and the next switch change,
     * which clears it, so the alert can appear again on a later change.
     */
    private boolean userConfirmedTranslate = false;
    /**
     * Package visible so ChangeTranslateObserver can revert it. It stays null until the transform
     * dialog has been shown, which is why refreshAiTransformUi checks it.
     */
    AKSwitchBtn transformSentSwitch;

    /**
     * Returns true when the caller must stop because the agreement alert was shown instead. That
     * happens when the synced "session_translate" version is 0 or less and the user has not
     * confirmed on this screen. Confirming sets userConfirmedTranslate and then runs
     * onClickListener, which is how the caller retries; cancelling only closes the alert.
     */
    private boolean checkTranslateAgreement(View.OnClickListener onClickListener) {
        boolean versionCode = UserManager.getInstance().getSyncInfoVersionCode("session_translate") <= 0L;
        boolean needAgree = versionCode && !userConfirmedTranslate;
        if (needAgree) {
            final String title = ResourceUtils.getString(this, StringResourceIds.lng_setting_aitranslate_usealert_title);
            final String subTitle = ResourceUtils.getString(this, StringResourceIds.lng_setting_aitranslate_usealert_subtitle);
            // 确定按钮
            final String confirm = ResourceUtils.getString(this, StringResourceIds.lng_setting_aitranslate_usealert_confirm);
            // 取消按钮
            final String cancel = ResourceUtils.getString(this, StringResourceIds.lng_setting_aitranslate_usealert_cancel);
            final int confirmColor = ColorResourceIds.main_green;
            final int cancelColor = ColorResourceIds.bonchat_text_black;
            getIBaseActivity().showAlertDialog(title, subTitle, confirm, cancel, confirmColor, cancelColor,
                    (v) -> onTranslateAlertConfirm(onClickListener, v),
                    (v) -> onTranslateAlertCancel(v)
            );
        }
        return needAgree;
    }


    /**
     * Collects the session ids of targets that are existing groups with a known session and asks
     * AppConfigManager to query their send frequency. Non-group targets and groups without a
     * session are skipped, and nothing is queried when none remain.
     */
    private void checkGroupFrequency(List<String> userIds) {
        ArrayList<String> sessions = new ArrayList<>();
        for (String userId : userIds) {
            if (GroupManager.getInstance().isGroupExist(userId)) {
                AKSessionBean session = SessionManager.getInstance().getAKSession(userId);
                if (session != null) {
                    sessions.add(session.getSessionId());
                }
            }
        }
        if (sessions.size() > 0) {
            // The query runs on an io thread and its result is not used here; failures are only
            // logged.
            Observable.just(sessions)
                    .map(set -> {
                        AppConfigManager.getInstance().queryGroupFrequency(set);
                        return set;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxObserver<Object>() {
                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, "check groups frequency failed," + e.getMessage());
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Object o) {
                        }
                    });
        }
    }

    // when DLP is supported, let the user confirm the DLP info before sending
    private void firstConfirmDLPDialog(List<String> filePath, final boolean send_to_media_group, final DlpFileSender sendFile) {
        // check dlp
        if (!isSupportDlp()) {
            // DLP is unsupported, so the deferred send runs at once and no dialog is shown.
            sendFile.sendFile();
            return;
        }
        // A null list stops here and nothing is sent.
        if (filePath == null) {
            Log.e(TAG, "filePathList is null ");
            return;
        }

        // show dlp dialog
        DLPSendDialog sendDialog = DLPConfirmPopup.newInstance(NewBroadcastActivity.this, broadcastTargetsText.getText().toString(), filePath, false, null);
        // band the send file listener
        sendDialog.setSendDirectlyListener(v -> {
            Log.i(TAG, "set DLPInfo in default");
            // Sending directly records null DLP info for these paths before the send, as the log
            // line says.
            DLPManager.setNullDLPInfo(filePath);
            sendFile.sendFile();
            sendDialog.dismiss();
        });
        // Confirming sends without resetting the DLP info, unlike the direct path, and then closes
        // the dialog; Unit is returned because this listener is a Kotlin function type.
        sendDialog.setConfirmSendListener(() -> {
            // send
            sendFile.sendFile();
            // pop dialog
            sendDialog.dismiss();
            return Unit.INSTANCE;
        });
    }

    private boolean isSupportDlp() {
        return AppConfigManager.getInstance().isSupportDLP();
    }

    /**
     * Returns false when it has shown the only-read warning instead, in which case the dialog's
     * send button runs onClickListener; returns true when the caller may go on. It picks the first
     * path judged non-reviewable and warns only when some target is an image view, that path fails
     * the check and the file exists.
     */
    private boolean checkReviewableFiles(List<String> filePaths, View.OnClickListener onClickListener) {
        String firstUnReviewPath = null;
        for (String filePath : filePaths) {
            if (!FileUtil.judgeCanReviewByFileName(filePath, false)) {
                firstUnReviewPath = filePath;
                break;
            }
        }
        // When every path is reviewable the first one is used, which then passes the check below,
        // so the method returns true.
        if (TextUtils.isEmpty(firstUnReviewPath))
            firstUnReviewPath = filePaths.get(0);
        if (hasImageTarget && !FileUtil.judgeCanReviewByFileName(firstUnReviewPath, false)) {
            File target = new File(firstUnReviewPath);
            if (target.exists()) {
                onlyReadDialog = new AKeyDialog(NewBroadcastActivity.this);
                String fileName = target.getName();
                if (fileName != null) {
                    // Long names are cut to 12 characters, two dots and the extension, e.g.
                    // "meeting_minutes_final.docx" (26 characters) becomes "meeting_minu...docx".
                    if (fileName.length() > 15) {
                        String suffix;
                        if (fileName.contains(".")) {
                            suffix = fileName.substring(fileName.lastIndexOf('.'));
                        } else {
                            suffix = "";
                        }
                        fileName = fileName.substring(0, 12) + ".." + suffix;
                    }
                    onlyReadDialog.setTitle(ResourceUtils.getString(context, StringResourceIds.only_read_send_five));
                    onlyReadDialog.setMessage(fileName + ResourceUtils.getString(context, StringResourceIds.only_read_send_four));
                    onlyReadDialog.setNegativeButton(ResourceUtils.getString(context, StringResourceIds.do_not_send), (view) -> {
                        onlyReadDialog.dismiss();
                    });
                    // The caller's listener goes on to the DLP step and dismisses this dialog
                    // itself.
                    onlyReadDialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.send), onClickListener);
                    onlyReadDialog.show();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The caller registers the log parameters under randomId before this runs, so a result
     * arriving later through TranslateInfoEvent can still find them. A null IQ result throws here
     * and reaches the caller's onError.
     */
    private Akeychat.TranslateInfoIQResponse requestTranslateInfo(String randomId, String content) {
        TranslateSentLanIQ iq = new TranslateSentLanIQ(translateConfig, content, randomId, translateToLan, "");
        // Called from the io-thread map in sendTranslateRequest, so this network round trip stays
        // off the main thread.
        TranslateSentLanIQ result = (TranslateSentLanIQ) XmppConnectionManager.Companion.getInstance().sendIQDirectly(iq);
        return result.getMResponse();
    }


    /**
     * Fills the log entry for one request: "pn" is the part of the config's with value before the
     * first '@', e.g. "abc@host" gives "abc", while "pt" and "c" are fixed strings.
     */
    private void fillTranslateParams(HashMap data) {
        data.put("pn", translateConfig.getWith().split("@")[0]);
        data.put("pt", "2");
        data.put("c", "1");
    }

    /**
     * Opens a full-screen bottom sheet with the sent-translation switch and hides the receive-side
     * settings row. The switch starts from the config without firing its listener, and closing the
     * sheet in any way calls refreshAiTransformUi so the input bar matches the config afterwards.
     */
    protected void showTransformDialog() {
        final Dialog dialog = new Dialog(this);
        LayoutInflater inflater = getLayoutInflater();
        View root = inflater.inflate(LayoutResourceIds.chat_transform_bottom_dialog, null);
        root.findViewById(ViewResourceIds.outBtn).setOnClickListener((view) -> {
            dialog.dismiss();
        });
        //set current status
        root.findViewById(ViewResourceIds.translate_rcv_set_layout).setVisibility(View.GONE);
        transformSentSwitch = root.findViewById(ViewResourceIds.transform_sent_btn);
        transformSentSwitch.setCheckedImmediatelyNoEvent(translateConfig.getOpenSent());
        transformSentSwitch.setOnCheckedChangeListener((view, checked) -> {
            onTranslateSwitchChanged(view, checked);
        });
        dialog.setOnDismissListener(dialogInterface -> {
            refreshAiTransformUi();
        });
        dialog.setContentView(root);
        dialog.show();
        // 设置宽度为屏幕的
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(ColorResourceIds.transparent_absolute);
        // Makes the dialog window fill the screen on a transparent background, so only the
        // inflated sheet is seen.
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Runs after the switch has already toggled. If the agreement alert had to be shown, the
     * toggle is undone silently; confirming then toggles the switch again with events, which
     * re-enters here with userConfirmedTranslate true. Otherwise the new state is sent to
     * SessionManager, and ChangeTranslateObserver reverts the switch if that fails.
     */
    private void onTranslateSwitchChanged(View view, boolean isChecked) {
        if (checkTranslateAgreement((v) -> {
            transformSentSwitch.setCheckedImmediately(!transformSentSwitch.isChecked());
        })) {
            transformSentSwitch.setCheckedImmediatelyNoEvent(!transformSentSwitch.isChecked());
            return;
        }
        // Cleared so a later change asks again while the synced version is still 0 or less.
        userConfirmedTranslate = false;

        getIBaseActivity().showPGDialog(ResourceUtils.getString(this, StringResourceIds.waiting));
        SessionManager.getInstance().changeSessionTranslateConfig(this, translateConfig, 1, isChecked, translateToLan)
                .as(bindAutoDispose())
                .subscribe(new ChangeTranslateObserver(this, isChecked));
    }

    /**
     * Lists each language from AppConfigManager, marking the one equal to translateToLan. A tap
     * asks SessionManager to store that language; only a "success" reply closes the list, and
     * other replies are toasted while it stays open. Closing calls refreshAiTransformUi, which
     * recomputes translateToLan from the updated config.
     */
    protected void showLanguageDialog() {
        final Dialog dialog = new Dialog(this);
        LayoutInflater inflater = getLayoutInflater();
        View root = inflater.inflate(LayoutResourceIds.chat_choose_transform_to_bottom_dialog, null);
        RecyclerView lanListView = root.findViewById(ViewResourceIds.lan_list);
        ArrayList<LanItemData> lanItems = new ArrayList<>();
        //get support lan list
        List<SupportTranslateLanInfo> lans = AppConfigManager.getInstance().getSupportTranslateLanList();
        for (int i = 0; i < lans.size(); i++) {
            SupportTranslateLanInfo lanInfo = lans.get(i);
            String lanKey = lanInfo.getKey();
            String name = lanInfo.getNativeName();
            // Item ids come from the key's hashCode, and the key itself is kept as the item tag
            // that is sent on a tap.
            lanItems.add(new LanItemData(lanKey.hashCode(), AKTools.getTranslateLanCurrentName(this, lanKey), name, lanKey.equals(translateToLan), lanKey));
        }
        LanItemClick itemClick = new LanItemClick() {
            @NonNull
            @Override
            public Context getContext() {
                return NewBroadcastActivity.this;
            }

            @Override
            public void onItemClick(int position) {
                LanItemData itemData = lanItems.get(position);
                getIBaseActivity().showPGDialog(ResourceUtils.getString(NewBroadcastActivity.this, StringResourceIds.waiting));
                SessionManager.getInstance().changeSessionTranslateConfig(NewBroadcastActivity.this, translateConfig, 3, itemData.getTag())
                        .as(bindAutoDispose())
                        .subscribe(new RxObserver<String>() {
                            @Override
                            public void onError(Throwable e) {
                                getIBaseActivity().dismissPGDialog();
                                EventBusHelper.sendEvent(ToastEvent.newToastEvent(
                                        ResourceUtils.getString(NewBroadcastActivity.this, StringResourceIds.add_new_user_failure)));
                            }

                            @Override
                            public void onNext(String response) {
                                getIBaseActivity().dismissPGDialog();
                                // The list closes only on "success", which triggers the dismiss
                                // listener and the bar refresh below.
                                if ("success".equals(response)) {
                                    dialog.dismiss();
                                } else {
                                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(response));
                                }
                            }
                        });
            }
        };
        LanItemAdapter adapter = new LanItemAdapter(itemClick, lanItems);
        lanListView.setAdapter(adapter);
        lanListView.setLayoutManager(new LinearLayoutManager(this));
        lanListView.addItemDecoration(new RecyclerViewItemDecoration(this, ColorResourceIds.white_ee, DimensionHelper.dipToPx(this, 1.0F)));

        root.findViewById(ViewResourceIds.outBtn).setOnClickListener((view) -> {
            dialog.dismiss();
        });
        dialog.setOnDismissListener(dialogInterface -> {
            refreshAiTransformUi();
        });
        dialog.setContentView(root);
        dialog.show();
        // 设置宽度为屏幕的
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(ColorResourceIds.transparent_absolute);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }


    /**
     * The flag is set before the listener runs because the listener re-enters
     * onTranslateSwitchChanged, which reads it.
     */
    private void onTranslateAlertConfirm(View.OnClickListener onClickListener, View v) {
        getIBaseActivity().dismissAlertDialog();
        userConfirmedTranslate = true;
        onClickListener.onClick(v);
    }

    private void onTranslateAlertCancel(View v) {
        getIBaseActivity().dismissAlertDialog();
    }

    private void onAiTransformClick(View view) {
        showTransformDialog();
    }

    private void onToLanClick(View view) {
        showLanguageDialog();
    }

    /**
     * Turns sent translation off by passing false to the same config change the switch uses.
     * StopTranslateObserver only closes the progress dialog and toasts failures; it does not touch
     * the views.
     */
    private void onStopTranslateClick(View view) {
        getIBaseActivity().showPGDialog(ResourceUtils.getString(this, StringResourceIds.waiting));
        SessionManager.getInstance().changeSessionTranslateConfig(this, translateConfig, 1, Boolean.FALSE)
                .as(bindAutoDispose())
                .subscribe(new StopTranslateObserver(this));
    }

    /**
     * Brings the translation parts of the bar in line with translateConfig. When translation is
     * available the icon shows, and the language row, icon image and send background follow
     * getOpenSent; otherwise the row, icon and language layout are hidden and the plain send
     * background is used. Any exception is logged and the refresh stops partway.
     */
    protected void refreshAiTransformUi() {
        try {
            boolean available = isAiTranslateAvailable();
            if (available) {
                aiTransformLayout.setVisibility(translateConfig.getOpenSent() ? View.VISIBLE : View.GONE);
                aiTransformIcon.setVisibility(View.VISIBLE);
                aiTransformIcon.setImageResource(translateConfig.getOpenSent() ? DrawableResourceIds.translate_sv : DrawableResourceIds.translate_no_sv);
                sendTextView.setBackgroundResource(translateConfig.getOpenSent() ? DrawableResourceIds.bonchat_translate_selector : DrawableResourceIds.bonchat_sent_selector);
                // Also recomputes translateToLan, so later requests use the config's language.
                refreshTranslateLanText();
                Log.i(TAG, "sendTextView :" + sendTextView.isEnabled());
                if (transformSentSwitch != null) {
                    // Synced without events so refreshing cannot re-enter
                    // onTranslateSwitchChanged.
                    transformSentSwitch.setCheckedImmediatelyNoEvent(translateConfig.getOpenSent());
                }
            } else {
                aiTransformLayout.setVisibility(View.GONE);
                translateLanLayout.setVisibility(View.GONE);
                aiTransformIcon.setVisibility(View.GONE);
                sendTextView.setBackgroundResource(DrawableResourceIds.bonchat_sent_selector);
            }
        } catch (Exception e) {
            Log.e(TAG, "refreshAiTransformUi error is " + e.getMessage());
        }
    }

    /**
     * Picks the target language: the configured one when it was set explicitly, otherwise the
     * source language if present, otherwise the configured one anyway, and "en-US" when all are
     * empty. E.g. with no explicit choice and source "fr-FR", translateToLan becomes "fr-FR".
     */
    private void refreshTranslateLanText() {
        if (translateConfig.getHadSetLan()) {
            translateToLan = translateConfig.getTranslateToLan();
        } else if (!TextUtils.isEmpty(translateConfig.getSourceLan())) {
            translateToLan = translateConfig.getSourceLan();
        } else {
            translateToLan = translateConfig.getTranslateToLan();
        }
        if (TextUtils.isEmpty(translateToLan)) {
            translateToLan = "en-US";
        }
        if (toLanText != null) {
            toLanText.setText(AKTools.getTranslateLanCurrentName(this, translateToLan));
        }
    }

    /**
     * Current burn mode string from the presenter, one of the values compared below such as
     * "burn_after_read", "never_burn" or "antiShot".
     */
    public String getDestroy() {
        return sendPresenter.getCurrentBurnMode();
    }

    /**
     * Shows a bottom sheet with one button per entry in op, after appending the destroy and
     * no-shot actions when their toolbar buttons are visible; op is changed in place. Each entry
     * indexes both status and buttons directly, so action codes must stay within 0 to 8 and in the
     * order of the buttons array. Tapping a button runs onUtilItemSelected and closes the sheet,
     * and any exception is logged by AkeyChatUtils.
     */
    protected void showUtilDialog(ArrayList<Integer> op) {
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(LayoutResourceIds.chat_util_bottom_dialog, null);
            View call, file, card, vote, review, sign, destroy, noShot, read;
            call = view.findViewById(ViewResourceIds.call_btn);
            file = view.findViewById(ViewResourceIds.file_btn);
            card = view.findViewById(ViewResourceIds.card_btn);
            vote = view.findViewById(ViewResourceIds.vote_btn);
            review = view.findViewById(ViewResourceIds.review_btn);
            sign = view.findViewById(ViewResourceIds.sign_btn);
            destroy = view.findViewById(ViewResourceIds.recall_btn);
            noShot = view.findViewById(ViewResourceIds.noshot_btn);
            read = view.findViewById(ViewResourceIds.read_btn);
            if (destroyButton.getVisibility() == View.VISIBLE) {
                op.add(ACTION_DESTROY);
            }
            if (noShotButton.getVisibility() == View.VISIBLE) {
                op.add(ACTION_NOSHOT);
            }

            // All nine buttons start hidden; only those named in op are made visible by the loop
            // further down.
            boolean[] status = new boolean[9];
            for (int i = 0; i < status.length; i++) {
                status[i] = false;
            }

            String mode = sendPresenter.getCurrentBurnMode();
            ImageView recall_icon = view.findViewById(ViewResourceIds.recall_icon);
            ImageView shot_icon = view.findViewById(ViewResourceIds.shot_icon);


            // The icons mirror the current burn mode; in burn-after-read the no-shot icon shows
            // unselected, since the two modes exclude each other.
            if ("burn_after_read".equals(mode)) {
                recall_icon.setImageResource(DrawableResourceIds.need_burn_mode);
                shot_icon.setImageResource(DrawableResourceIds.ic_noshot_unselect);
            } else if ("never_burn".equals(mode) || "antiShot".equals(mode)) {
                recall_icon.setImageResource(DrawableResourceIds.never_burn_mode);
                if ("antiShot".equals(mode)) {
                    shot_icon.setImageResource(DrawableResourceIds.ic_noshot_message);
                }
            }

            // The order must match the ACTION_ codes: call 0, file 1, card 2, vote 3, review 4,
            // sign 5, destroy 6, no-shot 7, with read at 8.
            View[] buttons = new View[]{call, file, card, vote, review, sign, destroy, noShot, read};
            for (Integer item : op) {
                status[item] = true;
                buttons[item].setOnClickListener((v) -> {
                    onUtilItemSelected(item, v);
                    dialog.dismiss();
                });
            }
            for (int i = 0; i < status.length; i++) {
                int visible = status[i] ? View.VISIBLE : View.GONE;
                buttons[i].setVisibility(visible);
            }

            view.findViewById(ViewResourceIds.outBtn).setOnClickListener((v) -> {
                dialog.dismiss();
            });
            dialog.setContentView(view);
            dialog.show();
            // 设置宽度为屏幕的
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(ColorResourceIds.transparent_absolute);
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            AkeyChatUtils.logException(e);
        }
    }

    /**
     * Every action except file sending needs a live connection first and silently does nothing
     * without one. A card opens RecentChatListActivity to choose a target, and its result returns
     * as request 26, which onActivityResult sends. Destroy and no-shot reuse the toolbar buttons'
     * click handlers through performClick.
     */
    protected void onUtilItemSelected(int action, View view) {
        if (ACTION_FILE != action) {
            if (!AkeyChatUtils.checkIsConnected()) {
                return;
            }
        }
        IBaseActivity iBaseActivity = getIBaseActivity();
        if (iBaseActivity == null) {
            Log.w(TAG, "you should let this view can find a activity which it attached");
            return;
        }
        Activity activity = iBaseActivity.getActivity();
        if (ACTION_CARD == action) {
            Intent intentToRcl = new Intent();
            intentToRcl.setClass(iBaseActivity.getContext(), RecentChatListActivity.class);
            intentToRcl.putExtra("purpose", "select_a_target_send_card");
            activity.startActivityForResult(intentToRcl, 26);
        } else if (ACTION_FILE == action) {
            AkeyChatUtils.handleFileSendAction(iBaseActivity, null);
        } else if (ACTION_DESTROY == action) {
            destroyButton.performClick();
        } else if (ACTION_NOSHOT == action) {
            noShotButton.performClick();
        }
    }

    /**
     * Chooses the input bar flag from the app mode and recolours the title for security or
     * non-security mode. Off-server mode is checked first and leaves the title colours unchanged.
     * This runs on resume, on the key status broadcast and on TalbeVoChangedEvent.
     */
    private void refreshInputBarMode() {
        // input bar mode flag
        int curr = 0;
        if (AppConfigManager.getInstance().isOffServerModel()) {
            curr = 131072;
        } else if (AKeyManager.isSecurity()) {
            curr = 0;
            mainHeadView.setBackgroundColor(getResources().getColor(ColorResourceIds.sec_title_unpress));
            titleBackText.setBackgroundResource(DrawableResourceIds.sec_title_selector);
        } else {
            curr = 256;
            mainHeadView.setBackgroundColor(getResources().getColor(ColorResourceIds.unsec_title_unpress));
            titleBackText.setBackgroundResource(DrawableResourceIds.unsec_title_selector);
        }
        chatInputLayout.refreshInputBar(curr, false, false);
    }

    /**
     * Used as an InputFilter only to notice edits: it always returns source, so the typed text is
     * never altered. While sent translation is on, any edit resets translateStatus to idle so the
     * edited text must be translated again before sending, and the send button is re-enabled with
     * the translate background when the box holds text.
     */
    private CharSequence filterTranslateInput(CharSequence source, int start, int end, Spanned dest,
                                              int dstart, int dend) {
        if (isAiTranslateAvailable() && translateConfig.getOpenSent()) {
            translateStatus = 0;
            if (!TextUtils.isEmpty(messageEditText.getText())) {
                sendTextView.setBackgroundResource(DrawableResourceIds.bonchat_translate_selector);
                sendTextView.setEnabled(true);
            }
        }
        return source;
    }


    /**
     * Turns swipe-back off while the record button is touched and returns false so the touch still
     * reaches the view; onTouchEvent turns swipe-back on again on ACTION_UP.
     */
    private boolean onVoiceTouch(android.view.View view, android.view.MotionEvent motionEvent) {
        setSwipeBackEnable(false);
        return false;
    }

    private void onFileClick(android.view.View view) {
        AkeyChatUtils.handleFileSendAction(getIBaseActivity(), null);
    }

    /**
     * Wires the whole screen and must run after setContentView: target chips and names, input
     * tools, burn buttons, the presenters and the translation views. sendPresenter and
     * recordAudioPresenter are created here, so the handlers and lifecycle methods that use them
     * rely on init having finished, and hasImageTarget is fixed here for later only-read checks.
     */
    private void init() {
        ArrayList<String> userList = getIntent().getStringArrayListExtra("aim_user_list");
        titleBackText = (TextView) findViewById(ViewResourceIds.tv_title_back);
        findViewById(ViewResourceIds.iv_only_read).setVisibility(View.GONE);
        broadcastHintText = (TextView) findViewById(ViewResourceIds.tv_broadcast_hint);
        userList.size();
        broadcastTargetsText = (TextView) findViewById(ViewResourceIds.tv_broadcast_targets_content);
        sendButton = findViewById(ViewResourceIds.chat_normal_sendbtn);
        sendButton.setOnClickListener((View v1) -> {
            onSendTextClick(v1);
        });

        AutoNewLineLayout autoNewLine = (AutoNewLineLayout) findViewById(ViewResourceIds.autoView);
        String targetsName = AkeyChatUtils.getBroadcastTargetName(userList);
        ArrayList<View> viewList = AkeyChatUtils.getBroadcastTargetNameList(userList, this);
        for (int i = 0; i < viewList.size(); i++) {
            View view = viewList.get(i);
            // Any target shown as an ImageView marks the broadcast as having an image target.
            if (view instanceof ImageView && !hasImageTarget) {
                hasImageTarget = true;
            }
            autoNewLine.addView(view);
        }
        broadcastTargetsText.setText(targetsName);
        mainHeadView = findViewById(ViewResourceIds.main_head);
        titleBackText.setOnClickListener((View v1) -> {
            finish();
        });
        chatInputLayout = (FaceRelativeLayout) findViewById(ViewResourceIds.chat_input_layout);
        chatUtilGrid = (ChatUtilGridView) findViewById(ViewResourceIds.ll_add_operation);
        // The grid gets the current file-send support flag, and the card operation is added on top
        // of its defaults.
        chatUtilGrid.prepare(getIBaseActivity(), null, null, AppConfigManager.getInstance().isSupportFileSend());
        chatUtilGrid.setChatAllowRedPacket(false);
        ArrayList<Integer> op = new ArrayList<Integer>();
        op.add(ChatUtilGridView.SEND_CARD_OP);
        chatUtilGrid.addSomeOP(op);
        messageEditText = (EditText) findViewById(ViewResourceIds.chat_content);
        // setFilters replaces any filters from the layout, so the translation watcher is the only
        // filter on the box.
        messageEditText.setFilters(new InputFilter[]{this::filterTranslateInput});
        chatInputLayout.setActivityContext(NewBroadcastActivity.this);
        chatInputLayout.handleSecondLineToolIcon("ak_broadcast");
        findViewById(ViewResourceIds.chat_voice_btn).setOnClickListener((View view) -> {
            onVoiceClick(view);
        });

        findViewById(ViewResourceIds.image_sml_btn).setOnClickListener((android.view.View view) -> {
            onImageClick(view);
        });

        //3拍照
        findViewById(ViewResourceIds.photo_sml_btn).setOnClickListener((view) -> onPhotoClick(view));
        //4视频
        findViewById(ViewResourceIds.video_sml_btn).setOnClickListener((view) -> onVideoClick(view));
        fileToolView = findViewById(ViewResourceIds.iv_tool_file);
        // The file tool starts hidden when file sending is unsupported; FileSendAllowEvent can
        // show it again later.
        if (!AppConfigManager.getInstance().isSupportFileSend()) {
            fileToolView.setVisibility(View.GONE);
        }
        this.getRecordAudioView().recordImage().setOnTouchListener(((view, event) ->
                NewBroadcastActivity.this.onVoiceTouch(view, event)));
        //6.file
        fileToolView.setOnClickListener(v -> onFileClick(v));
        destroyButton = findViewById(ViewResourceIds.destroy_btn);
        noShotButton = findViewById(ViewResourceIds.iv_noshot);
        // Both burn buttons follow the burn feature flag here and SupportEvent later, and
        // showUtilDialog offers them only while they are visible.
        if (AppConfigManager.getInstance().isSupportBurnFeature()) {
            destroyButton.setVisibility(View.VISIBLE);
            noShotButton.setVisibility(View.VISIBLE);
        } else {
            destroyButton.setVisibility(View.GONE);
            noShotButton.setVisibility(View.GONE);
        }
        bindBurnButtons(destroyButton, noShotButton);
        // The presenter receives the target list read again from the intent, so sends go to the
        // same targets shown above.
        sendPresenter = new BroadcastPresenterImpl(this, getIBaseActivity(), getIntent().getStringArrayListExtra("aim_user_list"));
        recordAudioPresenter = new IRecordAudioViewPresenterImpl(this);
        refreshVoiceButton();
        checkGroupFrequency(userList);
        initTranslateViews();
    }


    /**
     * Loads the broadcast session's translation config and binds the AI icon, language label and
     * stop button before refreshing the bar. sendTextView is looked up first because
     * refreshAiTransformUi and the translation flow change its background and enabled state.
     */
    private void initTranslateViews() {
        sendTextView = findViewById(ViewResourceIds.bonchat_sent);

        translateConfig = SessionManager.getInstance().getTranslateConfigByWith(MASS_SESSION_KEY, 7);
        aiTransformIcon = findViewById(ViewResourceIds.iv_ai_transform);
        aiTransformLayout = findViewById(ViewResourceIds.iv_ai_transform_layout);
        aiTransformIcon.setOnClickListener((v) -> onAiTransformClick(v));
        Log.i(TAG, "sendTextView :" + sendTextView.isEnabled());
        toLanText = findViewById(ViewResourceIds.to_lan_txt);
        toLanText.setOnClickListener((v) -> onToLanClick(v));
        findViewById(ViewResourceIds.stop_ai_transform_btn).setOnClickListener((v) -> onStopTranslateClick(v));
        translateContentEdit = findViewById(ViewResourceIds.translate_content_edit);
        transformWaitingView = findViewById(ViewResourceIds.transform_waiting_txt);
        refreshAiTransformUi();
    }

    /**
     * While the voice panel is open, touches drive recording: a down starts one only when
     * recordFlag() is 1, an up ends it and turns swipe-back on again, and a move the presenter
     * reports as out of range returns false without calling super. Audio focus is muted whenever
     * the panel is visible.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (chatInputLayout.isVoiceViewVisible()) {
            AkeyChatUtils.muteAudioFocus(NewBroadcastActivity.this, true);
            if (event.getAction() == MotionEvent.ACTION_DOWN && recordAudioPresenter.recordFlag() == 1) {
                getCancelBound();
                recordAudioPresenter.handleRecordDownEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                recordAudioPresenter.handleRecordUpEvent(event);
                setSwipeBackEnable(true);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                boolean inRange = recordAudioPresenter.handleTouchEvent(event);
                if (!inRange) {
                    return false;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Starts one translation: it clears the old result, makes a fresh "translate-" id that becomes
     * the current one, records log parameters under it and runs the IQ on an io thread. Because
     * translateRandomId is replaced, a late reply to an earlier request is ignored by
     * onTranslateResponse.
     */
    private void sendTranslateRequest(String content) {
        translateContentEdit.setText("");
        String randomId = "translate-" + StringUtils.genMessageUniqueId();
        HashMap data = new HashMap<>();
        translateRandomId = randomId;
        fillTranslateParams(data);
        translateRequestMap.put(randomId, data);
        Observable.just(content).map((s) -> requestTranslateInfo(randomId, s))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose()).subscribe(new RxObserver<Akeychat.TranslateInfoIQResponse>() {
            @Override
            public void onError(Throwable e) {
                // An error logs, drops the entry, returns to idle and re-enables sending with the
                // plain send background.
                data.put("res", "-1");
                data.put("res", e.getMessage());
                AkeyChatUtils.logForTranslate(data);
                translateRequestMap.remove(randomId);
                translateStatus = 0;
                ToastEvent e2 = ToastEvent.newToastEvent(
                        ResourceUtils.getString(NewBroadcastActivity.this, StringResourceIds.add_new_user_failure));
                EventBusHelper.sendEvent(e2);
                transformWaitingView.setVisibility(View.GONE);
                sendTextView.setBackgroundResource(DrawableResourceIds.bonchat_sent_selector);
                sendTextView.setEnabled(true);
            }

            @Override
            public void onNext(Akeychat.TranslateInfoIQResponse response) {
                String toastStr = ResourceUtils.getString(NewBroadcastActivity.this, StringResourceIds.lng_aitranslate_state_fail_4);
                if (response != null) {
                    // Return code 0 without a translation body only logs; translateStatus stays 1
                    // and the button stays disabled until onTranslateResponse runs for this id.
                    if (response.getResult().getReturnCode() == 0) {
                        if (response.hasTransInfoRespsonse()) {
                            Akeychat.TranslateInfoResponse transInfoRespsonse = response.getTransInfoRespsonse();
                            onTranslateResponse(transInfoRespsonse);
                        } else {
                            Log.e(TAG, "TranslateSentLanIQ TransInfoRespsonse is null");
                        }
                    } else {
                        String error = response.getResult().getDescription();
                        // The server's description replaces the generic failure text when it is
                        // present.
                        if (!TextUtils.isEmpty(error)) {
                            toastStr = error;
                        }
                        ToastEvent e2 = ToastEvent.newToastEvent(toastStr);
                        EventBusHelper.sendEvent(e2);
                        transformWaitingView.setVisibility(View.GONE);
                        sendTextView.setBackgroundResource(DrawableResourceIds.bonchat_translate_selector);
                        sendTextView.setEnabled(true);
                        translateStatus = 0;

                        data.put("id", randomId);
                        data.put("res", "" + response.getResult().getReturnCode());
                        data.put("res", toastStr);
                        AkeyChatUtils.logForTranslate(data);
                        translateRequestMap.remove(randomId);
                    }
                } else {
                    translateStatus = 0;
                    ToastEvent e2 = ToastEvent.newToastEvent(toastStr);
                    EventBusHelper.sendEvent(e2);
                    transformWaitingView.setVisibility(View.GONE);
                    sendTextView.setBackgroundResource(DrawableResourceIds.bonchat_translate_selector);
                    sendTextView.setEnabled(true);
                    data.put("id", randomId);
                    data.put("res", "-1");
                    data.put("res", "res is null");
                    AkeyChatUtils.logForTranslate(data);
                    translateRequestMap.remove(randomId);
                }
            }
        });
    }

    /**
     * Applies a translation result for the current request only; results for any other id are
     * logged and dropped. TranRes number 1 is treated as success: the text goes into
     * translateContentEdit and status becomes 2, so the next send press sends. Any other number
     * toasts a failure and returns to idle. Either way the log entry, if still present, is
     * completed and removed, and the send button is enabled.
     */
    private void onTranslateResponse(Akeychat.TranslateInfoResponse transInfoRespsonse) {
        if (translateRandomId.equals(transInfoRespsonse.getRandomId())) {
            HashMap data = (HashMap) translateRequestMap.get(translateRandomId);
            if (transInfoRespsonse.getTranRes().getNumber() == 1) {
                translateContentEdit.setText(transInfoRespsonse.getTranslation());
                sendTextView.setBackgroundResource(DrawableResourceIds.bonchat_sent_selector);
                translateContentEdit.setVisibility(View.VISIBLE);
                // The cursor goes to the end so the user can edit the translation before sending.
                translateContentEdit.setSelection(translateContentEdit.getText().length());
                translateStatus = 2;
                if (data != null) {
                    data.put("res", "0");
                    AkeyChatUtils.logForTranslate(data);
                }
            } else {
                String toastStr = ResourceUtils.getString(this, StringResourceIds.lng_aitranslate_state_fail_4);
                ToastEvent e2 = ToastEvent.newToastEvent(toastStr);
                EventBusHelper.sendEvent(e2);
                sendTextView.setBackgroundResource(DrawableResourceIds.bonchat_translate_selector);
                translateStatus = 0;
                if (data != null) {
                    data.put("res", "" + transInfoRespsonse.getTranRes().getNumber());
                    AkeyChatUtils.logForTranslate(data);
                }
            }
            translateRequestMap.remove(translateRandomId);
            transformWaitingView.setVisibility(View.GONE);
            sendTextView.setEnabled(true);
            Log.i(TAG, "TranslateSentLanIQ result:" + transInfoRespsonse);
        } else {
            Log.e(TAG, "translaterRandomIdForSend is not equal response:" + transInfoRespsonse.getRandomId() +
                    ",current is " + translateRandomId);
        }
    }

    /**
     * Text that trips the sensitive-word check is refused with a toast. Otherwise
     * checkTranslateBeforeSend may start or await a translation and stop here. Once allowed, with
     * translation on and a non-empty translation, the translation is sent as the message and the
     * typed text goes along as translateContent, e.g. typed "hola" translated to "hello" sends
     * "hello" with translateContent "hola".
     */
    private void onSendTextClick(View view) {
        String content = messageEditText.getText().toString();
        if (AppConfigManager.getInstance().checkSensitive(content)) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.lng_sensitive_text_fobid_send_info));
        } else {
            boolean toTranslateSendMsg = checkTranslateBeforeSend(content);
            if (!toTranslateSendMsg) {
                Log.i(TAG, "toTranslateSendMsg");
                return;
            }
            String translateContent = "";
            if (isAiTranslateAvailable()) {
                String realContent = content;
                if (translateConfig != null && translateConfig.getOpenSent()) {
                    if (!TextUtils.isEmpty(getInputText())) {
                        translateContent = content;
                        realContent = getInputText();
                    }
                }
                content = realContent;
            }
            // The final AkeyChatUtils check runs on whichever text is sent, not on
            // translateContent.
            content = AkeyChatUtils.checkTextBeforeSend(content);
            sendPresenter.broadcastText(content, translateContent);
        }
    }

    /**
     * Reads the translation box, not messageEditText.
     */
    protected String getInputText() {
        return translateContentEdit.getText().toString();
    }

    /**
     * Outside security mode every result is refused: it toasts, closes the screen and sends
     * nothing, even for cancelled results. For RESULT_OK it closes the input panels and dispatches
     * on the request code; media results pass checkReviewableFiles and then firstConfirmDLPDialog
     * through the pending senders. A cancelled camera (12) or file (13) request clears
     * AKApplication.flagK, which takePicture sets before launching the camera.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!AKeyManager.isSecurity()) {
            getIBaseActivity().showToast(StringResourceIds.no_sec_mode_forbidden_send_msg);
            finish();
            return;
        }
        if (resultCode == RESULT_OK) {
            chatInputLayout.hideFaceView();
            chatInputLayout.hideVoiceView();
            chatInputLayout.hideAddMoreView();
            switch (requestCode) {
                // This code carries either an "add_emoticon" path, after AddEmoticonEvent opened
                // the picker with that purpose, or image and video lists to broadcast.
                case 17:
                    String saveSticker = data.getStringExtra("add_emoticon");
                    if (!TextUtils.isEmpty(saveSticker)) {
                        getIBaseActivity().showPGDialog("");
                        Log.i(TAG, "emotion path is " + saveSticker);
                        // Uploads on an io thread and only closes the progress dialog afterwards;
                        // the emitted path is not used and failures are only logged.
                        Observable.just(saveSticker).observeOn(Schedulers.io())
                                .subscribeOn(Schedulers.io())
                                .map(NewBroadcastActivity::uploadEmoticon)
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(bindAutoDispose())
                                .subscribe(new RxObserver<String>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        Log.d(TAG, "add emoticon failed: " + e.getMessage());
                                        getIBaseActivity().dismissPGDialog();
                                    }

                                    @Override
                                    public void onNext(String emotionFilePath) {
                                        getIBaseActivity().dismissPGDialog();
                                    }
                                });
                    } else {
                        ArrayList<String> videoUrls, imageUrls, videoPreview;

                        // 发送图片
                        imageUrls = data.getStringArrayListExtra("imageUrl");
                        videoUrls = data.getStringArrayListExtra("videoUrl");
                        int imageSize = imageUrls == null ? 0 : imageUrls.size();
                        int videoSize = videoUrls == null ? 0 : videoUrls.size();
                        // Each picked item is reported once by refreshUIAfterSendSuccess, so the
                        // screen closes after the last one.
                        sendTimes = imageSize + videoSize;
                        if (imageUrls != null && imageUrls.size() > 0) {
                            pendingImageSend = () -> broadcastImages(imageUrls);
                            // If the only-read warning is shown, its send button leads to the DLP
                            // step; otherwise the DLP step runs straight away. Images and videos
                            // are checked separately, so both may be pending at once.
                            if (checkReviewableFiles(imageUrls, (v) -> {
                                // check dlp info before sending
                                firstConfirmDLPDialog(imageUrls, false, pendingImageSend);
                                onlyReadDialog.dismiss();
                            })) {
                                // check dlp info before sending
                                firstConfirmDLPDialog(imageUrls, false, pendingImageSend);
                            }
                        }
                        // 发送小视频
                        if (videoUrls != null && videoUrls.size() > 0) {
                            videoPreview = data.getStringArrayListExtra("videoThumbUrl");
                            pendingFileSend = () -> broadcastVideoWithThumb(videoUrls, videoPreview);
                            if (checkReviewableFiles(videoUrls, (v) -> {
                                // check dlp info before sending
                                firstConfirmDLPDialog(videoUrls, false, pendingFileSend);
                                onlyReadDialog.dismiss();
                            })) {
                                // check dlp info before sending
                                firstConfirmDLPDialog(videoUrls, false, pendingFileSend);
                            }
                        }
                    }
                    break;
                // Camera result from takePicture; the captured file goes to the image chooser
                // rather than being sent from here.
                case 12:
                    //step1 check empty
                    if (!getIBaseActivity().checkMediaFile(tempPhotoFile)) {
                        AkeyChatUtils.startImageChooseActivity(tempPhotoFile, getIBaseActivity(), null);
                    }
                    break;
                // A single recorded video with its thumbnail is sent with 0 as the last argument
                // through broadcastVideoDefault, while picked videos use -1.
                case 14:
                    String videoPath = data.getStringExtra("video_path_key");
                    String videoThumb = data.getStringExtra("video_thumb_key");
                    Log.i(TAG, "capture micro video from local: " + videoPath + ", thumb: " + videoThumb);
                    List<String> videoPathList = new ArrayList<>();
                    videoPathList.add(videoPath);
                    ArrayList<String> videosListOne = new ArrayList<>();
                    ArrayList<String> videoPreview = new ArrayList<>();
                    videosListOne.add(videoPath);
                    videoPreview.add(videoThumb);
                    pendingFileSend = () -> broadcastVideoDefault(videosListOne, videoPreview);
                    if (checkReviewableFiles(videoPathList, (v) -> {
                        // check dlp info before sending
                        firstConfirmDLPDialog(videoPathList, false, pendingFileSend);
                        onlyReadDialog.dismiss();
                    })) {
                        // check dlp info before sending
                        firstConfirmDLPDialog(videoPathList, false, pendingFileSend);
                    }

                    break;
                // A document returned as a content Uri. On Android 10 and later it is first copied
                // into the app's external files folder under the document's own name, and when no
                // copy exists the path is resolved from the Uri instead. The path must be valid,
                // pass the sensitive check and, in an only-read session, be reviewable before the
                // usual only-read and DLP steps.
                case 13:
                    if (data != null) {
                        if (!AppConfigManager.getInstance().isSupportFileSend()) {
                            Log.w(TAG, "forbidden send file");
                            getIBaseActivity().showToast(StringResourceIds.forbidden_send_file);
                            return;
                        }

                        Uri file = data.getData();

                        File copyFile = null;
                        Log.i(TAG, "send file from local: " + data.toString());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                DocumentFile doc = DocumentFile.fromSingleUri(this, file);
                                // resolveChildFile keeps only the last segment of the document
                                // name and rejects names that would leave the folder.
                                copyFile = resolveChildFile(NewBroadcastActivity.this.getExternalFilesDir(null), doc.getName());
                                Log.i(TAG, doc.getName() + "***" + doc.getType() + "send file from local:***" + copyFile.getAbsolutePath());
                                // A failed copy is only printed; the fallback below then tries the
                                // Uri's own path.
                                FileUtil.copyFile(NewBroadcastActivity.this.getContentResolver().openInputStream(file), copyFile.getAbsolutePath());
                                Log.i(TAG, copyFile.exists() + "send file from local: " + data.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        final String mFilePath;
                        if (copyFile != null && copyFile.exists()) {
                            mFilePath = copyFile.getAbsolutePath();
                        } else {
                            mFilePath = FileUtil.getPath(AppContextHolder.get(), file);
                        }
                        Log.i(TAG, "send file from local: " + mFilePath);
                        if (!FileUtil.checkPathValid(mFilePath)) {
                            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.media_file_does_not));
                            return;
                        }
                        if (AppConfigManager.getInstance().checkSensitive(mFilePath)) {
                            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.lng_sensitive_file_fobid_send_info));
                        } else {
                            if (!TextUtils.isEmpty(mFilePath)) {
                                // In an only-read session a non-reviewable file is stopped here
                                // with an OK-only dialog, before checkReviewableFiles is reached.
                                if (AppConfigManager.getInstance().isOnlyReadSession()) {
                                    if (!FileUtil.judgeCanReviewByFileName(mFilePath, false)) {
                                        AKeyDialog dialog = new AKeyDialog(this);
                                        dialog.setTitle(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_title));
                                        dialog.setMessage(ResourceUtils.getString(context, StringResourceIds.send_dialog_hint_content1));
                                        dialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.ok), (v) -> {
                                            dialog.dismiss();
                                        });
                                        dialog.show();
                                        return;
                                    }
                                }
                            }
                            List<String> filePaths = new ArrayList<>();
                            filePaths.add(mFilePath);
                            pendingFileSend = () -> broadcastFile(mFilePath);
                            if (checkReviewableFiles(filePaths, (v) -> {
                                // check dlp info before sending
                                firstConfirmDLPDialog(filePaths, false, pendingFileSend);
                                onlyReadDialog.dismiss();
                            })) {
                                // check dlp info before sending
                                firstConfirmDLPDialog(filePaths, false, pendingFileSend);
                            }
                        }
                    }
                    break;
                // Card target chosen in RecentChatListActivity, which onUtilItemSelected starts
                // with this code.
                case 26:
                    sendPresenter.broadcastCard(
                            data.getStringExtra("ucg-n"),
                            data.getStringExtra("select_a_chat"));
                    break;
                // No-shot preview from intentToNoShotPreview: the original image is sent once,
                // with the effect and text length stored on the message.
                case 45:
                    ChatMessage message = data.getParcelableExtra("no_shot_type_key");
                    ArrayList<String> images = new ArrayList<>(1);
                    images.add(message.getAttachment().getOriginUri());
                    sendTimes = images.size();
                    sendPresenter.broadcastImage(images, message.getAttachment().getNoshotEffect(),
                            message.getAttachment().getOriginTextLen(), false);
                    break;
                default:
                    break;
            }
        } else if (requestCode == 12 || requestCode == 13) {
            AKApplication.flagK = false;
        }
    }

    /**
     * Builds a file directly inside baseDir from the last segment of name, so "../../x.txt"
     * becomes baseDir/x.txt and a null name becomes "null". Canonical paths are compared, and
     * anything not strictly under baseDir throws IOException, e.g. a name of ".." resolves to
     * baseDir's parent.
     */
    private static File resolveChildFile(File baseDir, String name) throws IOException {
        File child = new File(baseDir, new File(String.valueOf(name)).getName());
        if (!child.getCanonicalPath().startsWith(baseDir.getCanonicalPath() + File.separator)) {
            throw new IOException("invalid file name: " + name);
        }
        return child;
    }

    /**
     * Runs inside the io-thread map and returns the path unchanged so the chain has a value to
     * emit.
     */
    private static String uploadEmoticon(String saveSticker) {
        EmoticonManager.Companion.getInstance().upLoadToServer(saveSticker);
        return saveSticker;
    }

    /**
     * The window feature is requested before setContentView, as Android requires. EventBus is
     * registered before init, and any exception during setup is only printed, leaving the screen
     * partly built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(LayoutResourceIds.activity_new_broadcast_layout);
            EventBusHelper.register(this);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters what onCreate registered with EventBus.
     */
    @Override
    public void onDestroy() {
        EventBusHelper.unregister(NewBroadcastActivity.this);
        super.onDestroy();
    }

    /**
     * Lets the recording presenter react to pausing; the presenter comes from init.
     */
    @Override
    public void onPause() {
        super.onPause();
        recordAudioPresenter.handleActivityOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.recordAudioPresenter.handleActivityOnResume();
        refreshInputBarMode();
    }

    /**
     * Pairs with onStop, so the key status receiver is registered only while the screen is
     * started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter auKeyFilter = new IntentFilter();
        auKeyFilter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, refreshReceiver, auKeyFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(refreshReceiver);
        super.onStop();
    }

    /**
     * Translation results may also arrive as events; onTranslateResponse drops any that do not
     * match the current request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TranslateInfoEvent response) {
        onTranslateResponse(response.getRes());
    }

    /**
     * Counts down successful sends and closes the screen on the report that arrives while
     * sendTimes is 1. With sendTimes 3: the first report makes it 2, the second makes it 1, the
     * third closes. Synchronized on the activity so reports from several sends update the count
     * one at a time.
     */
    @Override
    public void refreshUIAfterSendSuccess() {

        synchronized (NewBroadcastActivity.this) {
            Log.d(TAG, "sendTimes is " + sendTimes);
            if (sendTimes == 1) {
                this.finish();
            }
            if (sendTimes > 1) {
                sendTimes -= 1;
            }
        }
    }

    /**
     * Always 0; onTouchEvent calls it before a recording starts but does not use the value.
     */
    @Override
    public int getCancelBound() {
        return 0;
    }

    /**
     * When camera permission is held, launches the camera writing to a new temporary .jpg exposed
     * through a FileProvider Uri, with request code 12. Otherwise permission is requested only if
     * handlePermissionDenied returned true, and onCameraPermissionResult then launches the camera
     * the same way.
     */
    @SuppressLint("CheckResult")
    public void takePicture() {
        boolean cameraPermission = AkeyChatUtils.handlePermissionDenied(getIBaseActivity(),
                ResourceUtils.getString(context, StringResourceIds.boxtalk_request_camera, AKApplication.getAppName()), Manifest.permission.CAMERA, true);
        if (AkeyChatUtils.judgeThePermission(Manifest.permission.CAMERA)) {
            AKApplication.flagK = true;
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String targetFile = FileUtil.genTempFilePath(".jpg");
            tempPhotoFile = new File(targetFile);
            Uri targetUri = AkeyChatUtils.getUriByFileProvider(NewBroadcastActivity.this, tempPhotoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);
            startActivityForResult(cameraIntent, 12);
        } else {
            if (cameraPermission) {
                getIBaseActivity().getRxPermissions().request(Manifest.permission.CAMERA).
                        subscribe((granted) -> onCameraPermissionResult(granted));
            }
        }
    }

    @Override
    @NotNull
    public AudioSender getAudioSend() {
        return this;
    }

    /**
     * Called by the recording flow with the recorded file and its length, because getAudioSend
     * returns this activity.
     */
    @Override
    public void sendAudioMessage(@NotNull final String audioFileName, int audioLength) {
        sendPresenter.broadcastAudio(audioFileName, audioLength);
    }

    /**
     * Created lazily on first use; init calls this to bind the record button, so the controller
     * exists from then on.
     */
    @Override
    @NotNull
    public RecordPopView getRecordAudioView() {
        if (this.recordAudioView == null) {
            recordAudioView = new RecordPopupController(getIBaseActivity());
        }
        return this.recordAudioView;
    }

    /**
     * The two buttons switch among three modes held by the presenter, and each handler gets both
     * icons so it can update the other one.
     */
    protected void bindBurnButtons(ImageView ic_destroy, ImageView ic_shot) {
        ic_destroy.setOnClickListener((v) -> {
            switchBurnMode(ic_destroy, ic_shot, v);
        });
        ic_shot.setOnClickListener((v) -> {
            switchNoShotMode(ic_shot, ic_destroy, v);
        });
    }

    /**
     * On denial, false is stored under the permission name in MMKV and no camera is launched.
     */
    private void onCameraPermissionResult(Boolean granted) {
        if (granted) {
            // 权限申请通过
            AKApplication.flagK = true;
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String targetFile = FileUtil.genTempFilePath(".jpg");
            tempPhotoFile = new File(targetFile);
            Uri targetUri = AkeyChatUtils.getUriByFileProvider(NewBroadcastActivity.this, tempPhotoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);
            startActivityForResult(cameraIntent, 12);
        } else {
            // 未通过
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.CAMERA, false);
        }
    }

    private void onVideoClick(android.view.View view) {
        AkeyChatUtils.startVideoRecord(getIBaseActivity());
    }

    private void onPhotoClick(android.view.View view) {
        takePicture();
    }

    private void onImageClick(android.view.View view) {
        AkeyChatUtils.startSelectImageActivity(getIBaseActivity(), null);
    }

    /**
     * With record permission the voice panel toggles at once; without it, permission is requested
     * only when handlePermissionDenied returns true.
     */
    private void onVoiceClick(android.view.View view) {
        if (AkeyChatUtils.judgeThePermission(Manifest.permission.RECORD_AUDIO)) {
            toggleVoiceView();
        } else if (AkeyChatUtils.handlePermissionDenied(getIBaseActivity(),
                ResourceUtils.getString(context, StringResourceIds.boxtalk_request_audio, AKApplication.getAppName()),
                Manifest.permission.RECORD_AUDIO, true)) {
            getIBaseActivity().requestPermission(Manifest.permission.RECORD_AUDIO)
                    .subscribe((granted) -> {
                        onRecordPermissionResult(granted);
                    });
        }
    }

    private void onRecordPermissionResult(Boolean granted) {
        if (granted) {
            // 权限申请通过
            toggleVoiceView();
        } else {
            // 未通过
            AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.RECORD_AUDIO, false);
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds
                    .permission_denied_in_media_record2));
        }
    }

    /**
     * Closes the keyboard and the other panels first so only one input panel is open at a time.
     */
    private void toggleVoiceView() {
        getIBaseActivity().closeInput();
        chatInputLayout.hideFaceView();
        chatInputLayout.hideAddMoreView();

        if (chatInputLayout.isVoiceViewVisible()) {
            chatInputLayout.hideVoiceView();
        } else {
            chatInputLayout.displayVoiceView();
        }
    }

    protected ChatUtilGridView getChatUtilGrid() {
        return chatUtilGrid;
    }

    /**
     * Shows the voice button only when the user's role allows voice messages, and closes an open
     * voice panel otherwise. Any exception is swallowed and leaves the button as it was.
     */
    protected void refreshVoiceButton() {
        try {
            boolean allow_send_voice_message =
                    RoleManager.getInstance().getUserMeRole().isAllow_send_voice_message();
            Log.debug(TAG, "MyRoleChangedEvent:" + allow_send_voice_message);
            findViewById(ViewResourceIds.chat_voice_btn).setVisibility(allow_send_voice_message ? View.VISIBLE : View.GONE);
            if (!allow_send_voice_message) {
                chatInputLayout.hideVoiceView();
            }
        } catch (Exception e) {

        }
    }


    private void broadcastFile(final String filePathList) {
        sendPresenter.broadcastFile(filePathList);
    }

    /**
     * Passes false; URL images from UrlWithHolder go through broadcastImageUrls with true.
     */
    private void broadcastImages(ArrayList<String> imagePathList) {
        sendPresenter.handleImage(imagePathList, null, false);
    }

    /**
     * Picked videos pass -1 as the last argument, recorded videos pass 0.
     */
    private void broadcastVideoWithThumb(ArrayList<String> videoPath, ArrayList<String> videoThumbPath) {
        sendPresenter.broadcastVideo(videoPath, videoThumbPath, -1);
    }

    private void broadcastVideoDefault(ArrayList<String> videoPath, ArrayList<String> videoPreview) {
        sendPresenter.broadcastVideo(videoPath, videoPreview, 0);
    }

    /**
     * Needs both user-level support and a loaded config; the send, input filter and bar refresh
     * paths check this before they read translateConfig.
     */
    protected boolean isAiTranslateAvailable() {
        return UserManager.getInstance().isSupportAiTranslate() && translateConfig != null;
    }

    /**
     * Parks the message in MessageManager's temporary store and passes only its unique id; the
     * preview result comes back as code 45.
     */
    @Override
    public void intentToNoShotPreview(ChatMessage message) {
        Intent noShotPreview = new Intent(context, NoShotPreviewActivity.class);
        MessageManager.addOneMsgIntoTmp(message);
        noShotPreview.putExtra("message.im.key", message.getUniqueId());
        startActivityForResult(noShotPreview, 45);
    }

    /**
     * Toggles burn-after-read: that mode turns into never_burn, and never_burn or antiShot turn
     * into burn_after_read, which also clears the no-shot icon because the modes exclude each
     * other. Any other mode string changes nothing.
     */
    private void switchBurnMode(ImageView ic_destroy, ImageView ic_shot, View view) {
        String mode = sendPresenter.getCurrentBurnMode();
        if ("burn_after_read".equals(mode)) {
            sendPresenter.handleBurnSwitch("never_burn");
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.mode_of_chat_normal));
            ic_destroy.setImageResource(DrawableResourceIds.never_burn_mode);
        } else if ("never_burn".equals(mode) || "antiShot".equals(mode)) {
            sendPresenter.handleBurnSwitch("burn_after_read");
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.mode_of_burn_message));
            ic_destroy.setImageResource(DrawableResourceIds.need_burn_mode);
            ic_shot.setImageResource(DrawableResourceIds.ic_noshot_unselect);
        }
    }

    /**
     * Toggles no-shot: antiShot returns to never_burn, and either other known mode becomes
     * antiShot with the destroy icon reset to never-burn. Any other mode string changes nothing.
     */
    private void switchNoShotMode(ImageView ic_shot, ImageView ic_destroy, View view) {
        String type = sendPresenter.getCurrentBurnMode();
        if ("antiShot".equals(type)) {
            sendPresenter.handleBurnSwitch("never_burn");
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.mode_of_chat_normal));
            ic_shot.setImageResource(DrawableResourceIds.ic_noshot_unselect);
        } else if ("burn_after_read".equals(type) || "never_burn".equals(type)) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.mode_of_no_shot));
            sendPresenter.handleBurnSwitch("antiShot");
            ic_destroy.setImageResource(DrawableResourceIds.never_burn_mode);
            ic_shot.setImageResource(DrawableResourceIds.need_burn_noshot);
        }
    }

    /**
     * Returns true when the typed text may be sent now; with translation unavailable or sent
     * translation off it always does. With it on, idle text at or over the length limit is refused
     * with a toast, e.g. with a limit of 500, 500 characters is refused. Otherwise a request
     * starts, status becomes 1 and false is returned. While translating every press is ignored,
     * and status 2 lets the send through.
     */
    protected boolean checkTranslateBeforeSend(String content) {
        if (!isAiTranslateAvailable()) {
            return true;
        }
        boolean sendBaseMsg = true;
        Log.i(TAG, "toTranslateSendMsg " + translateStatus);
        if (translateConfig.getOpenSent()) {
            if (translateStatus == 0) {
                int limit = AppConfig.INSTANCE.getTranslateContentLengthLimit();
                if (content.length() >= limit) {
                    ToastEvent e2 = ToastEvent.newToastEvent(
                            ResourceUtils.getString(this, StringResourceIds.lng_aitranslate_send_message_over_limit, limit));
                    EventBusHelper.sendEvent(e2);
                    return false;
                }
                //start translate
                translateStatus = 1;
                sendTextView.setBackgroundResource(DrawableResourceIds.bonchat_sent_selector);
                sendTextView.setEnabled(false);
                transformWaitingView.setVisibility(View.VISIBLE);
                sendTranslateRequest(content);
                return false;
            } else if (translateStatus == 1) {
                return false;
            }
        }
        return sendBaseMsg;
    }

    /**
     * Reloads the broadcast config when the changed set names this session or "all", then
     * refreshes the bar; changes to other sessions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(WithSetHolder change) {
        Set<String> set = change.getWith();
        // An empty set matches neither key and is ignored.
        if (set.contains(MASS_SESSION_KEY) || set.contains("all")) {
            translateConfig = SessionManager.getInstance().getTranslateConfigByWith(MASS_SESSION_KEY, Akeychat.ChatType.MassSend.getNumber());
            refreshAiTransformUi();
        } else {
            Log.i(TAG, "other session with");
        }
    }

    /**
     * An image given by URL skips the only-read check and goes straight to the DLP step, then
     * sends with the URL flag set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UrlWithHolder urlHolder) {
        ArrayList<String> image = new ArrayList<>();
        image.add(urlHolder.getUrl());
        pendingImageSend = () -> broadcastImageUrls(image);
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstConfirmDLPDialog(image, false, pendingImageSend);
                onlyReadDialog.dismiss();
            }
        };
        // check dlp info before sending
        firstConfirmDLPDialog(image, false, pendingImageSend);
    }

    private void broadcastImageUrls(ArrayList<String> imagePathList) {
        sendPresenter.handleImage(imagePathList, null, true);
    }

    /**
     * Later changes to file-send support show or hide the file tool, once init has looked it up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileSendAllowEvent event) {
        if (fileToolView != null) {
            if (event.getAllow()) {
                fileToolView.setVisibility(View.VISIBLE);
            } else {
                fileToolView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the server's description only when a token error carries return code 200000, and logs
     * it otherwise. The sign result is passed to the presenter in every case, even when no token
     * error came with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SignResultEvent event) {
        Log.d("devtrace", "batch sign is " + event.getSign());
        if (event.getE() instanceof TokenException) {
            TokenException exception = (TokenException) event.getE();
            try {
                if (exception.mResult.getReturnCode() == 200000) {
                    getIBaseActivity().showToast(exception.mResult.getDescription());
                } else {
                    Log.i(TAG, "TokenException des is " + exception.mResult.getDescription());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sendPresenter.remindFirstMsgFinished(event.getSign());
    }

    /**
     * On any network state event, rechecks the user's role and closes the screen when group
     * sending is no longer allowed; an unknown role leaves it open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkStateBase event) {
        //group send permission changed
        Role userRole = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().getUserMe().getUser_role_id());
        if (userRole != null) {
            if (!userRole.isAllow_group_send()) {
                finish();
            }
        }
    }

    /**
     * Burn support changes show or hide both burn buttons together, which also decides whether
     * showUtilDialog offers them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SupportEvent supportEvent) {
        if (destroyButton != null && noShotButton != null) {
            if (supportEvent.getSupport()) {
                destroyButton.setVisibility(View.VISIBLE);
                noShotButton.setVisibility(View.VISIBLE);
            } else {
                destroyButton.setVisibility(View.GONE);
                noShotButton.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TalbeVoChangedEvent event) {
        refreshInputBarMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddEmoticonEvent event) {
        AkeyChatUtils.startSelectImageActivity(getIBaseActivity(), "add_emoticon");
    }

    /**
     * Turns the grid's current operations into ACTION_ codes and opens the util sheet with them.
     * Grid keys without a mapping are left out, and VOICE_CALL_OP maps to ACTION_NONE, index 0,
     * the call button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatOpsRefreshEvent event) {
        SparseArray<ChatUtilGridView.OpItem> opItems = getChatUtilGrid().getDate();
        ArrayList<Integer> ops = new ArrayList<Integer>();
        for (int i = 0; i < opItems.size(); i++) {
            int key = opItems.get(opItems.keyAt(i)).key;
            if (key == ChatUtilGridView.VOICE_CALL_OP) {
                ops.add(ACTION_NONE);
            } else if (key == ChatUtilGridView.SEND_FILE_OP) {
                ops.add(ACTION_FILE);
            } else if (key == ChatUtilGridView.SEND_CARD_OP) {
                ops.add(ACTION_CARD);
            } else if (key == ChatUtilGridView.GROUP_VOTE_OP) {
                ops.add(ACTION_VOTE);
            } else if (key == ChatUtilGridView.GROUP_REVIEW_OP) {
                ops.add(ACTION_REVIEW);
            } else if (key == ChatUtilGridView.SIGN_OP) {
                ops.add(ACTION_SIGN);
            }
        }
        showUtilDialog(ops);
    }

    /**
     * Reports the outcome of adding an emoticon as a success or failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EnabledFlagT event) {
        if (event.getB()) {
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.emoticon_add_success));

        } else {
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.emoticon_add_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEmoticonEvent event) {
        chatInputLayout.refreshEmoticon();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MyRoleChangedEvent role) {
        Log.debug(TAG, "onEventMainThread MyRoleChangedEvent");
        refreshVoiceButton();
    }


    /**
     * User updates can change the role, so the voice button is re-evaluated here as it is for
     * MyRoleChangedEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserHolder user) {
        refreshVoiceButton();
    }
}
