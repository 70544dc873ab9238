/*
 * Shows one group's permission switches and lets its owner or managers change them, one server key
 * at a time. init resolves the Group from the "aim_group" extra, binds views and listeners, and
 * registers with EventBus. onResume registers a broadcast receiver and calls refreshSwitches,
 * which copies group state into the switches without firing their listeners. A user toggle goes
 * through a listener that checks ignoreCheckChange and isOwnerOrManager, and then
 * updateGroupSetting sends the key and value on an IO thread and restores the switch if the update
 * fails. EventBus handlers and the receiver keep the switches current or close the screen, and
 * onActivityResult handles name, description, alias and avatar results.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.AppConstants;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.AKSessionBean;
import ak.im.module.AppAction;
import ak.im.module.CheckImgResult;
import ak.im.module.Group;
import ak.im.module.ImageTokenResult;
import ak.im.module.UnStableCallInfo;
import ak.im.receiver.UnStableChatStatusReceiver;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.XmppConnectionManager;
import ak.im.uitls.AKCCheckPoint;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.FileUtil;
import im.utils.ImageUtil;
import im.utils.Log;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.TimeUtils;
import app.smack.MucRoomIQ;
import ak.view.AKSwitchBtn;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import rx.RxObserver;

import app.event.AddressHideEvent;
import app.event.AkeyIdModifyEvent;
import app.event.AllowFlag;
import app.event.ChatStartEvent;
import app.event.DismissDialogEvent;
import app.event.EnabledFlagR;
import app.event.GroupAliasEvent;
import app.event.GroupEvent;
import app.event.GroupStatusEvent;
import app.event.GroupForbiddenBurnEvent;
import app.event.GroupHolder;
import app.event.GroupStorageEvent;
import app.event.LevelGroupRemindInfoEvent;
import app.event.MemberChangeEvent;
import app.event.NetworkStateBase;
import app.event.GroupInfoProhibitEvent;
import app.event.NicknameProhibitEvent;
import app.event.ReadReceiptBase;
import app.event.SupportEvent;

import callback.Callback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.config.AppConfig;

/**
 * The context field, doNotRefreshTitle and getIBaseActivity are used throughout but are not
 * declared in this class, so they come from the SwipeBackActivity chain; getIBaseActivity supplies
 * the progress dialog and toast helpers.
 */
public class GroupPermissionActivity extends SwipeBackActivity {

    /**
     * The group being edited, looked up by simple name from the "aim_group" extra. Most methods
     * dereference it directly, while init and onResume finish the screen when it cannot be found.
     */
    private Group group;
    private TextView backBtn;
    private TextView managerVisibleDayTxt;
    private TextView visibleDayTxt;
    private AKSwitchBtn akeyIdSearchSwitch;
    private AKSwitchBtn publicGroupSwitch;
    private AKSwitchBtn joinDirectSwitch;
    private AKSwitchBtn checkMemInfoSwitch;
    private AKSwitchBtn onlyOwnerVoiceSwitch;
    private AKSwitchBtn blackBoardSwitch;
    private AKSwitchBtn burnSwitch;
    private AKSwitchBtn infoProhibitedSwitch;
    private AKSwitchBtn nicknameProhibitedSwitch;
    private AKSwitchBtn membersVoteSwitch;
    private AKSwitchBtn memberHideSwitch;
    private AKSwitchBtn leaveRemindSwitch;
    private AKSwitchBtn remoteDestroySwitch;
    private AKSwitchBtn sendCardSwitch;
    private AKSwitchBtn mucMemberSwitch;
    private View burnLayout;
    private View signLayout;
    private TextView signStatusTxt;
    private View groupChatVisibleLayout;
    private View publicGroupLayout;
    private View checkMemInfoLayout;
    private View speakLayout;
    private View speakSizeLayout;
    private View speakLinesLayout;
    private View managerGroupChatVisibleLayout;
    private TextView speakTxt;
    private View seeMemberStatusLayout;
    private String sessionId;
    /**
     * Recomputed by init, by refreshSwitches and by the receiver on refreshGroupInfoAction. Each
     * switch listener returns without sending while it is false, and refreshSwitches enables or
     * disables every switch from it.
     */
    private boolean isOwnerOrManager;
    /**
     * True only for the owner; it decides whether init shows the sign-in row, and refreshSwitches
     * applies the same rule by checking the role again.
     */
    private boolean isOwner;
    /**
     * Set when the camera returns (request 4) to the temp picture path from AppConfigManager, and
     * that file is then passed on to cropping.
     */
    private File tempFile;
    private static final String TAG = "GroupInfoActivity";
    /**
     * Set while switches change from code, so the change listeners return without sending
     * anything. The broadcast receiver raises and clears it around refreshSwitches. The
     * NicknameProhibitEvent and AllowFlag handlers raise it and clear it after setChecked. onNicknameProhibitedChecked and
     * onMembersVoteChecked are the only listeners that clear it when they consume it.
     */
    boolean ignoreCheckChange = false;
    /**
     * Row that holds mucMemberSwitch; its visibility is only ever changed through setMucVisible.
     */
    private View mucMemberLayout;
    /**
     * Built on the first tap of the visible-day text and reused on later taps, so the tip text and
     * button are set only once.
     */
    private AKeyDialog tipDialog = null;
    public GroupPermissionActivity() {
        super();
    }

    /**
     * Chooses where the cropped image will be written: above Android P (SDK 29 and later) the
     * shared crop path from FileUtil, otherwise the group's avatar path built from its simple
     * name. The crop screen comes back as request 5, and onActivityResult repeats the same SDK
     * test to find this file, so the two branches must stay in step.
     */
    private void cropAvatar(Uri inputImageUri) {
        String filePath;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            filePath = FileUtil.getImagePickCropAndroidR();
        } else {
            filePath = ImageUtil.generateGroupAvatarAbsolutePath(group.getSimpleName());
        }
        Uri uri = Uri.fromFile(new File(filePath));
        AkeyChatUtils.crop(inputImageUri, uri, getIBaseActivity());
    }

    //modify avatar
    private void saveGroupAvatar(String data, Uri origUri, final boolean bUser) {
        // Target path for the kept copy: the avatar path with TimeUtils.getRightTime() appended,
        // so each save gets its own file name and does not reuse the crop output file.
        final String avatarPath = ImageUtil.generateGroupAvatarAbsolutePath(group.getSimpleName()) + TimeUtils.getRightTime();
        // Copies when the source file exists, and always above Android P, where the crop output
        // may only be reachable through origUri. A non-null origUri is read through the content
        // resolver; otherwise the file at data is copied. The source is then deleted and data is
        // pointed at the copy.
        if (FileUtil.isFileExist(data) || Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            try {
                if (origUri != null) {
                    FileUtil.copyFile(getContentResolver().openInputStream(origUri), avatarPath);
                } else {
                    FileUtil.copyFile(new File(data), avatarPath);
                }
                FileUtil.deleteFile(data);
                data = avatarPath;
            } catch (IOException e) {
                Log.e(TAG, "copy avatarPath failed , reason is " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Decodes whatever path data holds now; a null bitmap from a missing or unreadable file
        // ends the method before any network request.
        final Bitmap createbitmap = FileUtil.readBitmapFromLocalFile(data);
        Log.w(TAG, "group avatarUrl path is :" + data + ",flag:" + bUser);
        if (createbitmap == null) {
            Log.w(TAG, "set group avatarUrl get null bitmap so return:" + data);
            return;
        }
        // Runs uploadGroupAvatar with the decoded bitmap and the path passed to invoke. Every
        // branch below calls it with uploadPath except a check result of 501 or 502, which is the
        // only outcome that stops the upload.
        final Callback callback = path -> uploadGroupAvatar(createbitmap, (String) path);
        File file = new File(data);
        final String uploadPath = data;
        // Compares the calling thread with the main looper's thread; when this runs on the main
        // thread, the token request is scheduled on the IO scheduler.
        long threadID = Thread.currentThread().getId();
        long uiThreadID = Looper.getMainLooper().getThread().getId();
        Observable<ImageTokenResult> imageTokenResultObservable = AkeyChatUtils.getCheckApiToken("image");
        if (threadID == uiThreadID) {
            imageTokenResultObservable = imageTokenResultObservable.subscribeOn(Schedulers.io());
        }
        // Results arrive on the main thread, so the toast and the view and dialog work in
        // uploadGroupAvatar run there.
        imageTokenResultObservable.subscribeOn(Schedulers.io())
                                  .observeOn(AndroidSchedulers.mainThread()).subscribe(
                new RxObserver<ImageTokenResult>() {
                    @Override
                    public void onNext(ImageTokenResult im) {
                        // A return code of 0 means a token was obtained, and the image is checked
                        // before upload; any other code skips the check and uploads directly.
                        if (im.getReturn_code() == 0) {
                            try {
                                // The file is submitted with ".jpg" appended to its name; the
                                // check runs on IO and reports back on the main thread.
                                AkeyChatUtils.checkImage(im, file, file.getName() + ".jpg")
                                             .subscribeOn(Schedulers.io())
                                             .observeOn(AndroidSchedulers.mainThread())
                                             .subscribe(new RxObserver<CheckImgResult>() {
                                                 @Override
                                                 public void onNext(CheckImgResult cm) {
                                                     // A code of 501 or 502 rejects the image with a
                                                     // toast and nothing is uploaded; any other code, for
                                                     // example 200, passes the path to the callback.
                                                     if (cm.getCode() == 501 ||
                                                         cm.getCode() == 502) {
                                                         getIBaseActivity().showToast(StringResourceIds.check_failed_hint);
                                                     } else {
                                                         callback.invoke(uploadPath);
                                                     }

                                                     // Records the check result under type 112 in the
                                                     // image-recognition log topic, with duration,
                                                     // bucket, endpoint and via 2.
                                                     AKCCheckPoint.aliyunLog(() -> new AKCCheckPointBuilder().addType("112")
                                                                                                             .addDuration()
                                                                                                             .setFail(!(cm.getCode() == 501 || cm.getCode() == 502))
                                                                                                             .addEvent("image")
                                                                                                             .addBucketName()
                                                                                                             .addEndPoint()
                                                                                                             .addVia(2)
                                                                                                             .build(), AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.getValue());
                                                 }

                                                 @Override
                                                 public void onError(Throwable e) {
                                                     super.onError(e);
                                                     // A failed check call does not stop the avatar
                                                     // change; the upload goes ahead as if the image had
                                                     // passed.
                                                     callback.invoke(uploadPath);
                                                 }
                                             });
                            } catch (Exception ie) {
                                // An exception while building the check request also falls back to
                                // uploading.
                                callback.invoke(uploadPath);
                            }

                        } else {
                            callback.invoke(uploadPath);
                        }

                        // Records the token request under type 111, marked as failed when the
                        // return code is not 0.
                        AKCCheckPoint.aliyunLog(() -> new AKCCheckPointBuilder().addType("111")
                                                                                .addDuration()
                                                                                .setFail(im.getReturn_code() != 0)
                                                                                .addEvent("image")
                                                                                .addVia(2).build(),
                                                AKCCheckPoint.AKCSLSLogTopic.AKCSLSLogTopic_IMG_RECOGNITION.getValue());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // When the token request itself fails, the upload still goes ahead.
                        callback.invoke(uploadPath);
                    }
                }
                                                    );


    }

    /**
     * Applies the new avatar locally first: the bitmap is stored on the group and saved to memory
     * and database, the switches are refreshed and a progress dialog is shown. The transfer is
     * handed off by broadcasting groupUpdateAction with the group name and file path. This method
     * does not dismiss the dialog; the DismissDialogEvent handler and onDestroy do.
     */
    private String uploadGroupAvatar(Bitmap createbitmap, String avatarPath) {
        group.setHeadImg(createbitmap);
        GroupManager.getInstance().addGroupIntoRamAndDB(group);
        refreshSwitches();
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, StringResourceIds.uploading_avatar_pls_wait));
        Log.i(TAG, "crop new group avatarUrl for " + group.getName() + " , save on " + avatarPath);
        Intent intent = new Intent();
        intent.setAction(AppConstants.groupUpdateAction);
        intent.putExtra("immessage.group.key.group.name", group.getName());
        intent.putExtra("immessage.group.key.group.info", avatarPath);
        sendBroadcast(intent);
        return avatarPath;
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * 这个只会在打开关闭的时候调用
     */
    private void onOnlyOwnerVoiceChecked(CompoundButton compoundButton, boolean checked) {
        if (!isOwnerOrManager || ignoreCheckChange) //不是owner,返回
            return;
        //if checked ,只有owner可以说话的设置为false,在接口中,会取反
        boolean only_who_can_speak = !onlyOwnerVoiceSwitch.isChecked();
        // Worked case: the user turns the switch on, so only_who_can_speak is false and "false" is
        // sent. If the update fails, updateGroupSetting calls setCheckedImmediatelyNoEvent(false),
        // which turns the switch back off.
        updateGroupSetting("only_owner_voice", only_who_can_speak + "");
        // The action log records the value sent, not the switch state as most other listeners do.
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_11, only_who_can_speak + "", 0L);
    }

    private void onMembersVoteChecked(CompoundButton compoundButton, boolean checked) {
        if (ignoreCheckChange) {
            ignoreCheckChange = false;
            return;
        }
        if (!isOwnerOrManager)
            return;
        // Sends the switch state unchanged, so on gives group_info_allow_members_vote=true. A
        // failed update restores the switch with the negation, which turns it back off.
        String value = membersVoteSwitch.isChecked() + "";
        updateGroupSetting("group_info_allow_members_vote", value);
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_17, checked + "", 0L);
    }

    private void onMemberHideChecked(CompoundButton compoundButton, boolean checked) {
        if (!isOwnerOrManager || ignoreCheckChange)
            return;
        // The switch is on while members are shown (refreshSwitches checks it when isMemberHide is
        // false), so the memberHide value sent is the negation: turning the switch off sends
        // "true". A failed update sets the switch to that value, which is its previous state.
        boolean bHide = !(memberHideSwitch.isChecked());
        updateGroupSetting("memberHide", bHide + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_23, bHide + "", 0L);
    }

    private void onLeaveRemindChecked(CompoundButton compoundButton, boolean checked) {
        if (ignoreCheckChange)
            return;
        if (!isOwnerOrManager)
            return;
        // Direct mapping: switch on sends leave_group_remind=true, and a failed update restores
        // the switch with the negated value.
        boolean leaveRemind = (leaveRemindSwitch.isChecked());
        updateGroupSetting("leave_group_remind", leaveRemind + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_24, checked + "", 0L);
    }

    private void onRemoteDestroyChecked(CompoundButton compoundButton, boolean checked) {
        if (!isOwnerOrManager || ignoreCheckChange)
            return;
        // Direct mapping like leave remind; the action log records the value sent.
        boolean bAllow = (remoteDestroySwitch.isChecked());
        updateGroupSetting("remoteDestroyAllowed", bAllow + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_19, bAllow + "", 0L);
    }

    private void onBurnChecked(CompoundButton compoundButton, boolean checked) {

        if (!isOwnerOrManager || ignoreCheckChange)
            return;
        // The switch is on while burning is allowed (refreshSwitches sets it from
        // !isForbiddenBurn), so forbidden_burn is sent as the negation: turning the switch on
        // sends "false".
        updateGroupSetting("forbidden_burn", !burnSwitch.isChecked() + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_15, checked + "", 0L);
    }

    private void onSignClicked(View view) {
        // In off-server mode only the server-off dialog appears and no screen opens.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        // When sign-in is open, the rank list opens with the original "aim_group" extra passed
        // along. When it is closed, the settings screen opens with the group's current sign
        // password, switch, public and auto flags, and its simple name.
        if (group.isOpenOfSign()) {
            Intent intent = new Intent(this, SignRankListActivity.class);
            intent.putExtra("aim_group", getIntent().getStringExtra("aim_group"));
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SignSettingActivity.class);
            intent.putExtra("sign_in_message", group.getPasswordOfSign());
            intent.putExtra("sign_in_switch", group.isOpenOfSign());
            intent.putExtra("sign_in_public", group.isPublicOfSign());
            intent.putExtra("sign_in_auto", group.isAutoOfSign());
            intent.putExtra("aim_group", group.getSimpleName());
            startActivity(intent);
        }
    }

    /**
     * Picks the open or closed label; init calls it with the group's flag and the EnabledFlagR
     * handler calls it with the event's value.
     */
    private void setSignText(boolean open) {
        if (!open) {
            signStatusTxt.setText(ResourceUtils.getString(context, StringResourceIds.group_sign_close));
        } else {
            signStatusTxt.setText(ResourceUtils.getString(context, StringResourceIds.group_sign_open));
        }

    }

    private void onSpeakFrequencyClicked(View view) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        // Passes the group's simple name under the "group_speak_frequency" key;
        // refreshSpeakFrequency in onResume reads the label again when this screen returns.
        Intent intent = new Intent(this, SetSpeakFrequencyActivity.class);
        intent.putExtra("group_speak_frequency", group.getSimpleName());
        startActivity(intent);
    }

    private void dismissTip(View view) {
        // tipDialog is non-null here, because this method is attached only to the dialog's own
        // button after the dialog has been built.
        tipDialog.dismiss();
    }

    private void onVisibleDayClicked(View view) {
        // Shown to every member whatever the role; this row only explains and changes no setting.
        if (tipDialog == null) {
            tipDialog = new AKeyDialog(this);
            tipDialog
                    .setPositiveButton(ResourceUtils.getString(context, StringResourceIds.know), v -> dismissTip(v));
            tipDialog.setTip(ResourceUtils.getString(context, StringResourceIds.chat_set_5));
        }
        tipDialog.show();
    }

    private void onManagerVisibleDayClicked(View view) {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        // Opens the storage-day editor only for an owner or manager whose role allows setting
        // storage days; for anyone else the tap does nothing.
        if (isOwnerOrManager && RoleManager.getInstance().getUserMeRole().isAllow_app_set_storage_day()) {
            Intent intent = new Intent(this, SetGroupStorageDayActivity.class);
            intent.putExtra("group_info_storage_day_type", group.getSimpleName());
            startActivity(intent);
        }
    }

    private void onBlackBoardChecked(CompoundButton compoundButton, boolean checked) {
        if (ignoreCheckChange)
            return;
        if (!isOwnerOrManager)
            return;
        // Sends the switch state unchanged as black_board; a failed update or off-server mode
        // restores the switch with the negated value.
        String value = blackBoardSwitch.isChecked() + "";
        updateGroupSetting("black_board", value);
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_18, checked + "", 0L);
    }

    /**
     * Registered in onResume and unregistered in onPause, so it reacts only while the screen is in
     * front. It listens for auKeyStatusUpdateAction, rosterPresenceChangedAction,
     * refreshGroupInfoAction and unstableChatCallStateAction. Apart from call broadcasts that
     * carry no info or report callstate_destroy, every action ends in refreshSwitches.
     */
    private BroadcastReceiver groupChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A call broadcast without UnStableCallInfo is ignored, callstate_destroy closes the
            // screen, and any other call state falls through to the refresh below.
            if (action.equals(AppConstants.unstableChatCallStateAction)) {
                UnStableCallInfo info = intent.getParcelableExtra(UnStableChatStatusReceiver.callStateInfoKey);
                if (info == null)
                    return;
                if ("callstate_destroy".equals(info.getState())) {
                    finish();
                    return;
                }
            }
            ignoreCheckChange = true;
            if (action.equals(AppConstants.refreshGroupInfoAction)) {
                // Only refreshGroupInfoAction reloads the Group object, using the same lookup as
                // init; a group that can no longer be found closes the screen, and otherwise the
                // role is recomputed for the new object.
                group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(getIntent().getStringExtra("aim_group")));
                if (group == null) {
                    finish();
                    return;
                }
                isOwnerOrManager = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
            }
            refreshSwitches();
            ignoreCheckChange = false;
        }
    };

    /**
     * Order matters: listeners are attached here, but most switch states are first filled in by
     * refreshSwitches in onResume. refreshSwitches uses signLayout, the speak rows,
     * seeMemberStatusLayout and mucMemberLayout, and all of them are assigned further down in this
     * method.
     */
    private void init() {
        // Registered before the group lookup; on the early-finish path onDestroy still unregisters
        // it.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        String groupName = intent.getStringExtra("aim_group");
        // Two-step lookup: the extra holds a group name, which is converted to a simple name
        // before the Group is fetched.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(groupName));
        if (group == null) {
            Log.w(TAG, "group is null");
            finish();
            return;

        }
        isOwnerOrManager = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
        isOwner = group.isOwner(AppConfigManager.getInstance().getUsername());
        // sessionId comes from an existing session for this group name, or is derived from the
        // simple name and the current username when there is none.
        AKSessionBean sessionBean = SessionManager.getInstance().getAKSession(groupName);
        if (sessionBean != null)
            sessionId = sessionBean.getSessionId();
        else
            sessionId = StringUtils.getSessionIdByName(group.getSimpleName(), AppConfigManager.getInstance().getUsername());

        backBtn = findViewById(ResourceIds.back);
        backBtn.setOnClickListener(v -> onBackClicked(v));
        onlyOwnerVoiceSwitch = findViewById(ResourceIds.groupchat_msg_banned_toggle_btn);
        blackBoardSwitch = findViewById(ResourceIds.groupchat_msg_black_board_toggle_btn);
        akeyIdSearchSwitch = findViewById(ResourceIds.allow_search_by_akey_id);
        publicGroupSwitch = findViewById(ResourceIds.groupchat_public_group_toggle_btn);
        joinDirectSwitch = findViewById(ResourceIds.tb_join_direct);
        infoProhibitedSwitch = findViewById(ResourceIds.groupchat_info_prohibited);
        nicknameProhibitedSwitch = findViewById(ResourceIds.groupchat_nickname_prohibited);
        membersVoteSwitch = findViewById(ResourceIds.tb_allow_members_vote);
        checkMemInfoSwitch = findViewById(ResourceIds.tbForbiddenCheckMemInfo);
        checkMemInfoLayout = findViewById(ResourceIds.llForbiddenCheckGroupMemInfo);
        // Forced visible here; the GroupInfoProhibitEvent handler may hide it again for
        // non-managers.
        checkMemInfoLayout.setVisibility(View.VISIBLE);
        memberHideSwitch = findViewById(ResourceIds.switch_btn_mem_hide);
        leaveRemindSwitch = findViewById(ResourceIds.switch_btn_leave_group_remind);
        remoteDestroySwitch = findViewById(ResourceIds.tb_allow_remote_destroy);
        burnSwitch = findViewById(ResourceIds.tbBurn);
        burnLayout = findViewById(ResourceIds.llForbiddenBurn);
        publicGroupLayout = findViewById(ResourceIds.public_group_layout);
        // Must run after publicGroupLayout is assigned just above; refreshGroupInfoVisibility
        // skips the row while it is still null.
        refreshGroupInfoVisibility();

        if (group != null) {
            onlyOwnerVoiceSwitch.setOnCheckedChangeListener((button, checked) -> onOnlyOwnerVoiceChecked(button, checked));

            // The blackboard and send-card switches get their first state here, set with NoEvent
            // setters before their listeners are attached; the other switches wait for
            // refreshSwitches.
            blackBoardSwitch.setCheckedImmediatelyNoEvent(!group.isForbiddenBlackBoard());
            blackBoardSwitch.setOnCheckedChangeListener((button, checked) -> onBlackBoardChecked(button, checked));

            // sendCardSwitch is looked up only inside this block, and refreshSwitches and the
            // GroupEvent handler use it later.
            sendCardSwitch = findViewById(ResourceIds.tbCard);
            Log.d(TAG, "value is " + group.isAllowSendCard());
            sendCardSwitch.setCheckedImmediatelyNoEvent(group.isAllowSendCard());
            sendCardSwitch.setOnCheckedChangeListener((button, checked) -> onSendCardChecked(button, checked));

            akeyIdSearchSwitch.setOnCheckedChangeListener((button, checked) -> onAkeyIdSearchChecked(button, checked));

            publicGroupSwitch.setOnCheckedChangeListener((button, checked) -> onPublicGroupChecked(button, checked));

            joinDirectSwitch.setOnCheckedChangeListener((button, checked) -> onJoinDirectChecked(button, checked));
            checkMemInfoSwitch.setOnCheckedChangeListener((button, checked) -> onCheckMemInfoChecked(button, checked));

            infoProhibitedSwitch.setOnCheckedChangeListener((button, checked) -> onInfoProhibitedChecked(button, checked));

            nicknameProhibitedSwitch.setOnCheckedChangeListener((button, checked) -> onNicknameProhibitedChecked(button, checked));
            //群成员投票设置
            membersVoteSwitch.setOnCheckedChangeListener((button, checked) -> onMembersVoteChecked(button, checked));
            memberHideSwitch.setOnCheckedChangeListener((button, checked) -> onMemberHideChecked(button, checked));
            leaveRemindSwitch.setOnCheckedChangeListener((button, checked) -> onLeaveRemindChecked(button, checked));
            remoteDestroySwitch.setOnCheckedChangeListener((button, checked) -> onRemoteDestroyChecked(button, checked));
            burnSwitch.setOnCheckedChangeListener((button, checked) -> onBurnChecked(button, checked));
        }

        // Hidden when the SDK lacks burn support; the SupportEvent handler can show or hide it
        // later.
        if (!AppConfigManager.getInstance().isSupportBurnFeature()) { //sdk not support burn
            burnLayout.setVisibility(View.GONE);
        }

        // Only non-managers send this. For owners and managers the GroupInfoProhibitEvent handler keeps
        // every row visible anyway.
        if (!isOwnerOrManager)
            EventBusHelper.sendEvent(new GroupInfoProhibitEvent(group.isProhibitedGroupInfo()));

        signLayout = findViewById(ResourceIds.sign_group_layout);
        signStatusTxt = findViewById(ResourceIds.group_sign_status);
        // The label follows the group's sign flag; only the owner sees the row, and
        // refreshSwitches applies the same rule.
        setSignText(group.isOpenOfSign());
        signLayout.setOnClickListener((v) -> onSignClicked(v));
        if (isOwner) {
            signLayout.setVisibility(View.VISIBLE);
        } else {
            signLayout.setVisibility(View.GONE);
        }

        speakLayout = findViewById(ResourceIds.set_group_speak_layout);
        speakSizeLayout = findViewById(ResourceIds.set_group_speak_size_layout);
        speakLinesLayout = findViewById(ResourceIds.set_group_speak_lines_layout);
        speakTxt = findViewById(ResourceIds.group_speak_txt);
        speakLayout.setOnClickListener((v) -> onSpeakFrequencyClicked(v));

        visibleDayTxt = findViewById(ResourceIds.visible_day);
        visibleDayTxt.setOnClickListener((v) -> onVisibleDayClicked(v));
        groupChatVisibleLayout = findViewById(ResourceIds.group_chat_visible);

        managerVisibleDayTxt = findViewById(ResourceIds.manager_visible_day);
        managerGroupChatVisibleLayout = findViewById(ResourceIds.manager_group_chat_visible);
        // Tapping anywhere in the manager row opens the storage editor; refreshSwitches shows that
        // row only to owners and managers.
        managerGroupChatVisibleLayout.setOnClickListener((v) -> onManagerVisibleDayClicked(v));
        mucMemberSwitch = findViewById(ResourceIds.switch_btn_muc_member);
        mucMemberSwitch.setOnCheckedChangeListener((button, checked) -> onMucMemberChecked(button, checked));
        mucMemberLayout = findViewById(ResourceIds.ll_muc_member);
        seeMemberStatusLayout = findViewById(ResourceIds.layout_see_member_status);
        // Fills both storage labels now; the GroupStorageEvent, GroupHolder and NetworkStateBase
        // handlers refresh them later.
        refreshStorageDays();
    }

    private void onMucMemberChecked(CompoundButton button, boolean checked) {
        if (ignoreCheckChange)
            return;
        if (!isOwnerOrManager)
            return;
        // Direct mapping: switch on sends allow_group_muc=true, and a failed update restores the
        // switch with the negated value.
        String value = mucMemberSwitch.isChecked() + "";
        updateGroupSetting("allow_group_muc", value);
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_27, checked + "", 0L);
    }

    private void onSendCardChecked(CompoundButton compoundButton, boolean checked) {
        if (ignoreCheckChange)
            return;
        if (!isOwnerOrManager)
            return;
        // Sends the listener's checked argument directly instead of reading the switch as the
        // other listeners do.
        String value = checked + "";
        updateGroupSetting("group_allow_send_card", value);
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_16, checked + "", 0L);
    }

    private void onAkeyIdSearchChecked(CompoundButton compoundButton, boolean checked) {
        if (ignoreCheckChange)
            return;
        if (!isOwnerOrManager)
            return;
        // Direct mapping; a failed update flips the switch back with the negated value.
        String value = akeyIdSearchSwitch.isChecked() + "";
        updateGroupSetting("akeyidsearchswitch", value);
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_20, checked + "", 0L);
    }

    private void onPublicGroupChecked(CompoundButton compoundButton, boolean checked) {
        if (ignoreCheckChange)
            return;
        if (!isOwnerOrManager)
            return;
        // Direct mapping; unlike the listeners around it, this key writes no action log.
        String value = publicGroupSwitch.isChecked() + "";
        updateGroupSetting("public_group", value);
    }

    private void onJoinDirectChecked(CompoundButton compoundButton, boolean checked) {
        if (ignoreCheckChange)
            return;
        if (!isOwnerOrManager)
            return;
        // Direct mapping like public_group, logged as action 13.
        String value = joinDirectSwitch.isChecked() + "";
        updateGroupSetting("join_direct", value);
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_13, checked + "", 0L);
    }


    private void onCheckMemInfoChecked(CompoundButton compoundButton, boolean checked) {
        if (ignoreCheckChange)
            return;
        if (!isOwnerOrManager)
            return;
        // The switch is on while member info may be viewed (refreshSwitches checks it when
        // isForbiddenCheckMemInfo is false), so forbidden_check_mem_info is sent as the negation:
        // turning the switch off sends "true".
        String value = !checkMemInfoSwitch.isChecked() + "";
        updateGroupSetting("forbidden_check_mem_info", value);
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_14, checked + "", 0L);
    }

    private void onInfoProhibitedChecked(CompoundButton compoundButton, boolean checked) {
        if (ignoreCheckChange)
            return;
        if (!isOwnerOrManager)
            return;
        // On means group info is allowed (refreshSwitches uses !isProhibitedGroupInfo), so
        // group_info_prohibited is sent as the negation of the switch.
        boolean newState = !(infoProhibitedSwitch.isChecked());
        updateGroupSetting("group_info_prohibited", newState + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_21, newState + "", 0L);
    }

    private void onNicknameProhibitedChecked(CompoundButton compoundButton, boolean checked) {
        // Consumes the flag raised by the NicknameProhibitEvent handler.
        if (ignoreCheckChange) {
            ignoreCheckChange = false;
            return;
        }
        if (!isOwnerOrManager)
            return;
        // On means nicknames are allowed, so group_nickname_prohibited is sent negated; a failed
        // update restores the switch to that value, which is its previous state.
        boolean newState = !(nicknameProhibitedSwitch.isChecked());
        updateGroupSetting("group_nickname_prohibited", newState + "");
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_22, newState + "", 0L);
    }

    /**
     * Wrapper that lets the async alias handler dismiss the dialog through runOnUiThread.
     */
    private void dismissProgress() {
        getIBaseActivity().dismissPGDialog();
    }

    /**
     * Sends one key and value for the group and undoes the switch on any failure. The undo depends
     * on how each switch maps to its key. For the negated keys (only_owner_voice, memberHide,
     * forbidden_check_mem_info, forbidden_burn, group_info_prohibited, group_nickname_prohibited),
     * the previous switch state equals parseBoolean(value); for the other keys it equals the
     * negation. A new switch key needs a branch both here and in onNext.
     */
    private void updateGroupSetting(final String key, final String value) {
        // Off-server mode sends nothing: the switch is put back at once and the server-off dialog
        // is shown. Subject and news have no switch, so they only show the dialog.
        if (AppConfigManager.getInstance().isOffServerModel()) {
            if ("subject".equals(key) ||
                "news".equals(key))
                AkeyChatUtils.showServerOffDialog(this);
            else if ("only_owner_voice".equals(key)) {
                onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else if ("akeyidsearchswitch".equals(key)) {
                // Direct keys restore with the negation: turning the AkeyId search switch on sent
                // "true", and setting !true turns it back off.
                akeyIdSearchSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else if ("public_group".equals(key)) {
                publicGroupSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else if ("black_board".equals(key)) {
                blackBoardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else if ("join_direct".equals(key)) {
                joinDirectSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else if ("remoteDestroyAllowed".equals(key)) {
                remoteDestroySwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else if ("memberHide".equals(key)) {
                memberHideSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else if ("forbidden_check_mem_info".equals(key)) {
                checkMemInfoSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else if ("forbidden_burn".equals(key)) {
                burnSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else if ("group_info_prohibited".equals(key)) {
                infoProhibitedSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else if ("group_info_allow_members_vote".equals(key)) {
                membersVoteSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else if ("group_nickname_prohibited".equals(key)) {
                nicknameProhibitedSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else if ("leave_group_remind".equals(key)) {
                leaveRemindSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else if ("group_allow_send_card".equals(key)) {
                sendCardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else if ("allow_group_muc".equals(key)) {
                mucMemberSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                AkeyChatUtils.showServerOffDialog(this);
            } else {
                AkeyChatUtils.showServerOffDialog(this);
            }
            return;
        }
        // The progress text depends on the key: subject, news, akeyid, screenshot_punish and
        // black_board each have their own label, and every other key uses the generic
        // changing-group text.
        String progressLabel;
        if ("subject".equals(key)) {
            progressLabel = ResourceUtils.getString(context, StringResourceIds.updateing_group);
        } else if ("news".equals(key)) {
            progressLabel = ResourceUtils.getString(context, StringResourceIds.updateing_group_description);
        } else if ("akeyid".equals(key)) {
            progressLabel = ResourceUtils.getString(context, StringResourceIds.setting_akey_id);
        } else if ("screenshot_punish".equals(key)) {
            progressLabel = ResourceUtils.getString(context, StringResourceIds.setting_screenshot_punish);
        } else if ("black_board".equals(key)) {
            progressLabel = ResourceUtils.getString(context, StringResourceIds.setting_group_black_board);
        } else {
            progressLabel = ResourceUtils.getString(context, StringResourceIds.changeing_group);
        }
        // The dialog stays up until onComplete or onError dismisses it.
        getIBaseActivity().showPGDialog(null, progressLabel, true);
        // The server call takes parallel key and value arrays; index 0 pairs this single setting.
        String[] keyArr = new String[1];
        String[] valueArr = new String[1];
        keyArr[0] = key;
        valueArr[0] = value;

        // The work runs on the IO scheduler and results come back on the main thread, where the
        // switches can be touched.
        GroupManager.getInstance().updateGroupInfoToServerWithRx(group, keyArr, valueArr)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxObserver<String>() {
                        @Override
                        public void onNext(String result) {
                            // Only the exact string "success" counts as success. null or "failed"
                            // shows the generic failure text, and any other string is shown as the
                            // server's message; in both cases the switch is then restored.
                            if (!"success".equals(result)) {
                                getIBaseActivity().showToast(result == null || "failed".equals(result)
                                                             ? ResourceUtils.getString(context, StringResourceIds.modify_failed)
                                                             : result);

                                //restore
                                if ("subject".equals(key) ||
                                    "news".equals(key)) {

                                } else if ("only_owner_voice".equals(key)) {
                                    onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                                } else if ("akeyidsearchswitch".equals(key)) {
                                    akeyIdSearchSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("public_group".equals(key)) {
                                    publicGroupSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("black_board".equals(key)) {
                                    blackBoardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("join_direct".equals(key)) {
                                    joinDirectSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("remoteDestroyAllowed".equals(key)) {
                                    remoteDestroySwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("memberHide".equals(key)) {
                                    memberHideSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                                } else if ("forbidden_check_mem_info".equals(key)) {
                                    checkMemInfoSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                                } else if ("forbidden_burn".equals(key)) {
                                    burnSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                                } else if ("group_info_prohibited".equals(key)) {
                                    infoProhibitedSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                                } else if ("group_info_allow_members_vote".equals(key)) {
                                    membersVoteSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("group_nickname_prohibited".equals(key)) {
                                    nicknameProhibitedSwitch.setCheckedImmediatelyNoEvent(Boolean.parseBoolean(value));
                                } else if ("leave_group_remind".equals(key)) {
                                    leaveRemindSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("group_allow_send_card".equals(key)) {
                                    sendCardSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                } else if ("allow_group_muc".equals(key)) {
                                    mucMemberSwitch.setCheckedImmediatelyNoEvent(!Boolean.parseBoolean(value));
                                }
                            } else {
                                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.modify_success));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            Log.w(TAG, "update group info error");
                            // Errors go through onNext(null), so they show the generic failure
                            // toast and restore the switch just like a failed update. The dialog
                            // is dismissed here too, because Rx does not call onComplete after
                            // onError.
                            onNext(null);
                            getIBaseActivity().dismissPGDialog();
                        }

                        @Override
                        public void onComplete() {
                            getIBaseActivity().dismissPGDialog();
                            Log.i(TAG, "update group info finish");
                        }
                    });
    }

    /**
     * Codes 3 and 4 lead into cropAvatar, code 5 receives the crop and saves the avatar, and codes
     * 6, 7 and 25 carry a new name, description and alias in their extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result returns here; for codes 3 to 5, AKApplication.flagK is
        // first set back to false, the same value the crop branch sets.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 3
                || requestCode == 4
                || requestCode == 5) {
                AKApplication.flagK = false;
            }
            return;
        }
        // Sends the new subject only when it differs from the current nickname, so saving the same
        // name again makes no request.
        if (requestCode == 6) {
            String subject = data.getStringExtra("group_name");
            if (!group.getNickName().equals(subject)) {
                updateGroupSetting("subject", subject);
            }
        } else if (requestCode == 7) {
            String description = data.getStringExtra("group_description");
            // A group with no description always sends the new one; otherwise only a changed
            // description is sent.
            if (group.getNews() == null || !group.getNews().equals(description)) {
                updateGroupSetting("news", description);
            }

        } else if (requestCode == 3) { //photo
            if (data == null) {
                return;
            }
            Uri selectedImage = data.getData();
            if (selectedImage == null) {
                Log.e(TAG, "uri is null");
                return;
            }
            // When the URI resolves to a filesystem path, it is wrapped again as a FileProvider
            // URI; otherwise the picked URI is cropped as it is.
            String imagePath = FileUtil.getPath(this, selectedImage);
            if (!TextUtils.isEmpty(imagePath)) {
                File file = new File(imagePath);
                selectedImage = AkeyChatUtils.getUriByFileProvider(this, file);
            }

            cropAvatar(selectedImage);
        } else if (requestCode == 4) { //Camera
            // The camera wrote to the temp picture path, which is exposed through FileProvider for
            // the crop.
            tempFile = new File(AppConfigManager.getInstance().getTempPic());
            Uri selectedImage = AkeyChatUtils.getUriByFileProvider(this, tempFile);
            cropAvatar(selectedImage);
        } else if (requestCode == 5) { //picture crop
            //after crop get result
            AKApplication.flagK = false;
            // Without an effective XMPP connection the avatar is not saved at all, and a toast
            // reports the failure.
            if (!XmppConnectionManager.Companion.getInstance().isEffective()) {
                Toast.makeText(context, ResourceUtils.getString(context, StringResourceIds.update_avatar_fail),
                               Toast.LENGTH_SHORT)
                     .show();

                return;
            }
            if (data == null) {
                return;
            } else {
                String data_path;
                Uri originalUri = null;
                // FLAG true means the result carries its own path in the "data" extra. Otherwise
                // the path is the one cropAvatar chose, found with the same SDK test. Above
                // Android P the result URI, or a file URI for the crop path, is also kept for
                // copying.
                boolean flag = data.getBooleanExtra("FLAG", false);
                if (flag) {
                    data_path = data.getStringExtra("data");
                    Log.i(TAG, "avatarUrl path:" + data_path);
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        data_path = FileUtil.getImagePickCropAndroidR();
                        originalUri = data.getData();
                        if (originalUri == null) {
                            originalUri = Uri.fromFile(new File(FileUtil.getImagePickCropAndroidR()));
                        }
                    } else {
                        data_path = ImageUtil.generateGroupAvatarAbsolutePath(group.getSimpleName());
                    }

                }
                // flag reaches saveGroupAvatar only for its log line.
                saveGroupAvatar(data_path, originalUri, flag);
            }
        } else if (requestCode == 25) {
            // The alias goes to the ASYNC GroupAliasEvent subscriber in this class, which
            // dismisses the dialog shown here once the server replies.
            String name = data.getStringExtra("group_alias");
            if (group != null) {
                getIBaseActivity().showPGDialog(null, ResourceUtils.getString(this.context, StringResourceIds.setting_group_alias));
                EventBus.getDefault().post(new GroupAliasEvent(group.getSimpleName(), name));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIBaseActivity().requestFullScreenAndLayoutStable(true);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.group_permission_activity);
        doNotRefreshTitle = true;
        init();
    }

    @Override
    public void onDestroy() {
        // Dismisses any open progress dialog so it does not outlive the window, and drops the
        // EventBus registration made in init.
        getIBaseActivity().dismissPGDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ASYNC mode runs this off the main thread, so setGroupAlias, which returns the reply
     * directly, does not hold up the UI; only the dialog dismissal is posted back with
     * runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(GroupAliasEvent event) {
        String alias = event.alias;
        Group g = this.group;
        // Events for other groups are ignored.
        if (g != null && g.getSimpleName().equals(event.simpleName)) {
            MucRoomIQ groupIQ = GroupManager.getInstance().setGroupAlias(group.getSimpleName(), alias);
            runOnUiThread(() -> dismissProgress());
            // The dialog is already dismissed before the reply is checked, so a null reply only
            // logs.
            if (groupIQ == null) {
                Log.w(TAG, "iq ext is null");
                return;
            }
            String result = groupIQ.getmResult();
            long newVer = groupIQ.getmGroupVersionCode();
            long newListVer = groupIQ.getmListVersionCode();
            Log.i(TAG, "local g-ver-code:" + group.getmVersionCode() + ",remote-ver-code:"
                             + newVer + ",list-ver-code:" + newListVer + ",result:" + result);
            if ("success".equals(result)) {
                // The current user's member entry takes the alias before the version check.
                group.getMemberByName(AppConfigManager.getInstance().getUsername()).setmNickname(alias);
                // Fast path: when the new group version is exactly one above the local one (local
                // 41, remote 42) and the list version passes dontNeedSyncAllGroup with step 1, the
                // change is applied locally. Any other gap, such as remote 43, triggers a full
                // group-list sync instead.
                if (newVer - 1 == group.getmVersionCode() &&
                    StringUtils.dontNeedSyncAllGroup(
                            GroupManager.getInstance().getGroupListVersionCode(),
                            newListVer, 1)) {
                    group.setmVersionCode(newVer);
                    GroupManager.getInstance().updateGroupMembersInfoInDB(group);
                    GroupManager.getInstance().updateGroupsListSyncInfo(newListVer);
                } else {
                    GroupManager.getInstance().syncGroupsListInfo(newListVer);
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatStartEvent event) {
        // Shows the copy-success toast; when the event names a chat partner, that chat opens and
        // this screen closes.
        getIBaseActivity().dismissPGDialog();
        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.copy_success_tips));
        if (!TextUtils.isEmpty(event.getWith())) {
            AkeyChatUtils.startChatActivity(this, event.getWith(), null, event.getType(), null);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered, for example when onResume
        // finished early before registering it; the exception is caught and printed.
        try {
            unregisterReceiver(groupChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing or no longer existing group closes the screen before the receiver is
        // registered.
        if (group == null) {
            Log.w(TAG, "object group is null");
            finish();
            return;
        }

        if (!GroupManager.getInstance().isGroupExist(group.getSimpleName())) {
            Log.w(TAG, " group is destroyed:" + group.getSimpleName());
            finish();
            return;
        }
        // Every resume registers the receiver again and rereads the switches and speak frequency,
        // so changes made in child screens show on return.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        filter.addAction(AppConstants.rosterPresenceChangedAction);
        filter.addAction(AppConstants.refreshGroupInfoAction);
        filter.addAction(AppConstants.unstableChatCallStateAction);
        AkeyChatUtils.registerNewReceiver(this, groupChangeReceiver, filter);
        refreshSwitches();
        refreshSpeakFrequency();

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies the group's flags into every switch with NoEvent setters, then enables the switches
     * and shows manager-only rows according to role. Several switches are negated views of their
     * flag: speak, member info, burn, group info, nickname and member hide are on when the flag is
     * false. Called from onResume, the receiver, uploadGroupAvatar and the ReadReceiptBase and
     * GroupHolder handlers.
     */
    protected void refreshSwitches() {
        isOwner = group.isOwner(AppConfigManager.getInstance().getUsername());
        isOwnerOrManager = group.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
        //for onlyOwnerVoiceSwitch
        if (!group.isOnlyOwnerVoice()) {
            onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(false);
        }
        //for akeyIdSearchSwitch
        if (group.getAllowSearchByAkeyId()) {
            akeyIdSearchSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            akeyIdSearchSwitch.setCheckedImmediatelyNoEvent(false);
        }
        //for publicGroupSwitch
        if (group.isPubilcGroup()) {
            publicGroupSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            publicGroupSwitch.setCheckedImmediatelyNoEvent(false);
        }

        //for joinDirectSwitch
        if (group.isAllowJoinDirect()) {
            joinDirectSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            joinDirectSwitch.setCheckedImmediatelyNoEvent(false);
        }

        if (!group.isForbiddenCheckMemInfo()) {
            checkMemInfoSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            checkMemInfoSwitch.setCheckedImmediatelyNoEvent(false);
        }
        burnSwitch.setCheckedImmediatelyNoEvent(!group.isForbiddenBurn());

        sendCardSwitch.setCheckedImmediatelyNoEvent(group.isAllowSendCard());

        infoProhibitedSwitch.setCheckedImmediatelyNoEvent(!group.isProhibitedGroupInfo());
        nicknameProhibitedSwitch.setCheckedImmediatelyNoEvent(!group.isProhibitedNickname());
        membersVoteSwitch.setCheckedImmediatelyNoEvent(group.getAllowMembersVote());
        if (!group.isMemberHide()) {
            memberHideSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            memberHideSwitch.setCheckedImmediatelyNoEvent(false);
        }
        if (group.isLeaveGroupRemind()) {
            leaveRemindSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            leaveRemindSwitch.setCheckedImmediatelyNoEvent(false);
        }
        if (group.isAllowRemoteDestroy()) {
            remoteDestroySwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            remoteDestroySwitch.setCheckedImmediatelyNoEvent(false);
        }

        //for blackBoardSwitch
        if (!group.isForbiddenBlackBoard()) {
            blackBoardSwitch.setCheckedImmediatelyNoEvent(true);
        } else {
            blackBoardSwitch.setCheckedImmediatelyNoEvent(false);
        }

        // Owners and managers get every switch enabled and the MUC row offered; the sign row still
        // requires the owner role.
        if (isOwnerOrManager) {
            onlyOwnerVoiceSwitch.setEnabled(true);
            if (group.isOwner(AppConfigManager.getInstance().getUsername())) {
                signLayout.setVisibility(View.VISIBLE);
            } else {
                signLayout.setVisibility(View.GONE);
            }
            akeyIdSearchSwitch.setEnabled(true);
            publicGroupSwitch.setEnabled(true);
            joinDirectSwitch.setEnabled(true);
            checkMemInfoSwitch.setEnabled(true);
            infoProhibitedSwitch.setEnabled(true);
            nicknameProhibitedSwitch.setEnabled(true);
            membersVoteSwitch.setEnabled(true);
            burnSwitch.setEnabled(true);
            sendCardSwitch.setEnabled(true);
            memberHideSwitch.setEnabled(true);
            leaveRemindSwitch.setEnabled(true);
            remoteDestroySwitch.setEnabled(true);
            blackBoardSwitch.setEnabled(true);
            setMucVisible(true);
            mucMemberSwitch.setEnabled(true);
            seeMemberStatusLayout.setVisibility(View.VISIBLE);
        } else {
            seeMemberStatusLayout.setVisibility(View.GONE);
            // Non-managers see the MUC row only when the group already has MUC on, and the switch
            // stays disabled; the sign row is always hidden for them.
            if (group != null) {
                setMucVisible(group.isGroupMuc());
            }
            mucMemberSwitch.setEnabled(false);
            onlyOwnerVoiceSwitch.setEnabled(false);
            akeyIdSearchSwitch.setEnabled(false);
            publicGroupSwitch.setEnabled(false);
            blackBoardSwitch.setEnabled(false);
            joinDirectSwitch.setEnabled(false);
            checkMemInfoSwitch.setEnabled(false);
            infoProhibitedSwitch.setEnabled(false);
            nicknameProhibitedSwitch.setEnabled(false);
            membersVoteSwitch.setEnabled(false);
            burnSwitch.setEnabled(false);
            sendCardSwitch.setEnabled(false);
            memberHideSwitch.setEnabled(false);
            leaveRemindSwitch.setEnabled(false);
            remoteDestroySwitch.setEnabled(false);
            signLayout.setVisibility(View.GONE);
        }
        // Overrides the role rules: without MUC audio in AppConfigManager or canGroupMuc in
        // AppConfig, the MUC row is hidden for everyone.
        if (!AppConfigManager.getInstance().isCanMucAudio() ||
            !AppConfig.INSTANCE.canGroupMuc()) {
            setMucVisible(false);
        }
        if (group != null) {
            Log.d(TAG, "audio banned status 3 :" + group.isOnlyOwnerVoice() + " " + group.isOnlyAudio());
            if (group.isOnlyOwnerVoice()) {
                onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(false);
            } else {
                onlyOwnerVoiceSwitch.setCheckedImmediatelyNoEvent(true);
            }
        }

        // The speak frequency, size and lines rows and the storage-day row are shown only to
        // owners and managers.
        if (isOwnerOrManager) {
            speakLayout.setVisibility(View.VISIBLE);
            speakSizeLayout.setVisibility(View.VISIBLE);
            speakLinesLayout.setVisibility(View.VISIBLE);
            managerGroupChatVisibleLayout.setVisibility(View.VISIBLE);
        } else {
            speakLayout.setVisibility(View.GONE);
            speakSizeLayout.setVisibility(View.GONE);
            speakLinesLayout.setVisibility(View.GONE);
            managerGroupChatVisibleLayout.setVisibility(View.GONE);
        }
        // The MUC switch state is set last, after its visibility and enabled state.
        mucMemberSwitch.setCheckedImmediatelyNoEvent(group.isGroupMuc());
    }

    private void refreshSpeakFrequency() {
        String text = "";
        // Maps stored codes 0 to 3 onto fixed labels, so 2 shows group_speak_five; any other value
        // leaves the label empty.
        int value = group.getSpeakFrenquency();
        switch (value) {
            case 0:
                text = ResourceUtils.getString(context, StringResourceIds.group_speak_no);
                break;
            case 1:
                text = ResourceUtils.getString(context, StringResourceIds.group_speak_ten);
                break;
            case 2:
                text = ResourceUtils.getString(context, StringResourceIds.group_speak_five);
                break;
            case 3:
                text = ResourceUtils.getString(context, StringResourceIds.no_limit);
                break;
            default:
                text = "";
                break;
        }
        speakTxt.setText(text);
    }

    private void refreshStorageDays() {
        boolean showDefault = false;
        boolean allowSet = true;
        // getChatLongTime is called with showDefault false and allowSet true. An empty answer, or
        // one containing the group_speak_no text, hides the member-visible row; this method never
        // shows that row again, and the text is set either way.
        String ststusStr = AppConfigManager.getInstance().getChatLongTime(showDefault, allowSet, group);
        if (TextUtils.isEmpty(ststusStr) || ststusStr.contains(ResourceUtils.getString(context, StringResourceIds.group_speak_no))) {
            groupChatVisibleLayout.setVisibility(View.GONE);
        }
        visibleDayTxt.setText(ststusStr);
        //admin settings
        int storeDays = group.getGroupMessageStoreDay();
        // Zero or more days is formatted into the days label, so 30 fills the format with 30; a
        // negative value shows the server-set label instead.
        if (storeDays >= 0) {
            managerVisibleDayTxt.setText(ResourceUtils.getString(this, StringResourceIds.lng_group_message_storage_days_format, storeDays));
        } else {
            managerVisibleDayTxt.setText(ResourceUtils.getString(this, StringResourceIds.lng_group_message_storage_days_serverset));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DismissDialogEvent event) {
        getIBaseActivity().dismissPGDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AkeyIdModifyEvent event) {
        // Only results for this group are handled. Success stores the new AkeyId in memory and
        // database; anything else shows a failure toast with the same null-or-"failed" rule as
        // updateGroupSetting.
        if (group == null || !group.getSimpleName().equals(event.simpleName))
            return;

        Group g = group;
        if ("success".equals(event.result)) {
            g.setAkeyId(event.akeyId);
            GroupManager.getInstance().addGroupIntoRamAndDB(g);
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.group_akey_id_modify_success));
        } else {
            getIBaseActivity().showToast(event.result == null || "failed".equals(event.result)
                                         ? ResourceUtils.getString(context, StringResourceIds.modify_failed)
                                         : event.result);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupStorageEvent event) {
        refreshStorageDays();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReadReceiptBase event) {
        // Any read-receipt event triggers a full switch refresh, whichever group it concerns.
        refreshSwitches();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupStatusEvent event) {
        if (group == null || event == null)
            return;
        int type = event.getmEventType();
        if (group.getSimpleName().equals(event.getmGroupSimpleName())) {
            // Event types 1, 2 and 3 for this group close the screen; other types and other groups
            // are ignored.
            if (1 == type || 3 == type || 2 == type) {
                finish();
                return;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupHolder event) {
        Group g = event.group;
        if (g == null)
            return;
        // The switches refresh only for this group, but speak frequency and storage days are read
        // again for any group's event.
        if (g.getSimpleName().equals(group.getSimpleName())) {
            refreshSwitches();
        }
        refreshSpeakFrequency();
        refreshStorageDays();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AddressHideEvent event) {
        refreshGroupInfoVisibility();
    }

    private void refreshGroupInfoVisibility() {
        // The public-group row is hidden when address display is off or the group's info is
        // prohibited. Example: addresses shown but info prohibited gives GONE; both permissive
        // gives VISIBLE.
        boolean hide_all = !AppConfigManager.getInstance().isShowAddress();
        hide_all = (group == null) ? hide_all : (hide_all || group.isProhibitedGroupInfo());
        if (publicGroupLayout != null)
            publicGroupLayout.setVisibility(hide_all ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupInfoProhibitEvent event) {
        // For non-managers, a prohibit hides every permission row listed below; owners and
        // managers keep them all visible whatever the event says. The public-group row is decided
        // separately, from the group's own flag.
        boolean prohibit = event.getProhibit();
        int prohibit_visibility = prohibit ? View.GONE : View.VISIBLE;
        if (isOwnerOrManager)
            prohibit_visibility = View.VISIBLE;
        refreshGroupInfoVisibility();
        findViewById(ResourceIds.chat_msg_banned_layout).setVisibility(prohibit_visibility);
        findViewById(ResourceIds.ll_member_hide).setVisibility(prohibit_visibility);
        findViewById(ResourceIds.ll_group_info_enter).setVisibility(prohibit_visibility);
        findViewById(ResourceIds.ll_group_info_prohibited).setVisibility(prohibit_visibility);
        findViewById(ResourceIds.ll_group_nickname_prohibited).setVisibility(prohibit_visibility);
        findViewById(ResourceIds.llForbiddenCheckGroupMemInfo).setVisibility(prohibit_visibility);
        findViewById(ResourceIds.llForbiddenBurn).setVisibility(prohibit_visibility);
        findViewById(ResourceIds.chat_msg_black_board_layout).setVisibility(prohibit_visibility);
        findViewById(ResourceIds.ll_group_info_remote_burn).setVisibility(prohibit_visibility);
        findViewById(ResourceIds.ll_group_info_search_by_asid).setVisibility(prohibit_visibility);
        findViewById(ResourceIds.llAllowMembersVote).setVisibility(prohibit_visibility);
        findViewById(ResourceIds.ll_leave_group_remind).setVisibility(prohibit_visibility);
        findViewById(ResourceIds.llAllSendCard).setVisibility(prohibit_visibility);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LevelGroupRemindInfoEvent event) {
        Group g = event.getG();
        // Matches by identity or by full name, the same test the burn and send-card handlers use;
        // only the leave-remind switch is updated.
        if (group != g && !group.getName().equals(g.getName())) {
            Log.w(TAG, "not this group");
            return;
        }
        leaveRemindSwitch.setCheckedImmediatelyNoEvent(g.isLeaveGroupRemind());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkStateBase event) {
        // Network state changes read both storage labels again.
        refreshStorageDays();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NicknameProhibitEvent event) {
        event.getProhibit();
        // setChecked is used here instead of a NoEvent setter, so the flag is what keeps the
        // change from reaching the server.
        ignoreCheckChange = true;
        boolean allow = !event.getProhibit();
        nicknameProhibitedSwitch.setChecked(allow);
        ignoreCheckChange = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AllowFlag event) {
        // As with NicknameProhibitEvent, onMembersVoteChecked consumes the flag and sends nothing for
        // this change.
        ignoreCheckChange = true;
        membersVoteSwitch.setChecked(event.getAllow());
        ignoreCheckChange = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SupportEvent event) {
        // Can show again the burn row that init hid when the SDK lacked burn support.
        if (event.getSupport()) {
            burnLayout.setVisibility(View.VISIBLE);
        } else {
            burnLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupForbiddenBurnEvent event) {
        Group g = event.getG();
        if (group != g && !group.getName().equals(g.getName())) {
            Log.w(TAG, "not this group");
            return;
        }
        // On means burning is allowed, so the switch shows the negated forbidden flag.
        burnSwitch.setCheckedImmediatelyNoEvent(!g.isForbiddenBurn());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EnabledFlagR event) {
        setSignText(event.getB());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupEvent event) {
        Group g = event.getG();
        if (group != g && !group.getName().equals(g.getName())) {
            Log.w(TAG, "not this group");
            return;
        }
        // Same group match as the other single-switch handlers; only the send-card switch is
        // updated.
        sendCardSwitch.setCheckedImmediatelyNoEvent(g.isAllowSendCard());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MemberChangeEvent event) {
        // Without MUC audio the row is hidden and the switch is left alone. Otherwise the role
        // stored in isOwnerOrManager is used, which this handler does not recompute.
        if (!AppConfigManager.getInstance().isCanMucAudio()) {
            setMucVisible(false);
            return;
        }
        if (isOwnerOrManager) {
            setMucVisible(true);
            mucMemberSwitch.setEnabled(true);
        } else {
            if (group != null) {
                setMucVisible(group.isGroupMuc());
            }
            mucMemberSwitch.setEnabled(false);
        }
    }

    /**
     * The row shows only when global VoIP support is on and show is true; with VoIP off, every
     * caller's request ends in GONE.
     */
    private void setMucVisible(boolean show) {
        mucMemberLayout.setVisibility(AppConfigManager.getInstance().isGlobalSupportVoip() &&
                                      show ? View.VISIBLE : View.GONE);
    }
}
