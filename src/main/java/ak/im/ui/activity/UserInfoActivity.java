/*
 * Shows a user's profile screen and picks friend, stranger or self mode from the jid passed as the
 * "aim_user" extra. onCreate creates a presenter and calls init, which resolves the User, binds
 * views and click handlers, binds to AKCoreService and registers a roster-deleted receiver.
 * refreshUserInfo then fills the views and sets which buttons show for the mode. EventBus events,
 * broadcasts registered in onResume and presenter callbacks keep the shared user, role and
 * online-state fields current and call back into the refresh methods. onDestroy undoes the
 * registrations only after a normal start.
 */
package ak.im.ui.activity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import app.im.AppConstants;
import app.im.AppContextHolder;
import app.im.StringResourceIds;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.Notice;
import ak.im.module.Role;
import ak.im.module.UnStableCallInfo;
import ak.im.module.User;
import ak.im.receiver.UnStableChatStatusReceiver;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GlideImageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.UnstableChatManager;
import ak.im.service.AKCoreService;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.VoipCallLauncher;
import im.utils.ResourceUtils;
import im.utils.ClickUtils;
import im.utils.StringUtils;
import im.utils.ScreenUtils;
import app.presenter.impl.UserInfoPresenterImpl;
import app.smack.UserBasicQuery;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ble.aidl.ICoreService;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import app.task.AddNickNameTask;

import app.adapter.LabelAdapter;
import app.adapter.OrgListAdapter;

import app.event.ActivityHolder;
import app.event.ContactChangedEvent;
import app.event.ChatEventBase;
import app.event.DisplayNameEvent;
import app.event.NetworkStateBase;
import app.event.JidQueryEvent;
import app.event.TipsEvent;
import app.event.FriendDeletedEvent;
import app.event.UserFlag;
import app.event.UserOnlineEvent;
import app.event.VoipChangedEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import com.uber.autodispose.AutoDisposeConverter;

import kotlin.Pair;

import com.jakewharton.rxbinding2.view.RxView;

import app.attach.BaseUserView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pjsip.pjsua2.app.VoIpManager;

import app.display.OrgDepartmentManager;

import kotlin.Unit;

import app.contract.StrangerPresenter;

import flavor.AppFlavor;

/**
 * 用户信息界面
 */
public class UserInfoActivity extends SwipeBackActivity implements BaseUserView{

    private static final String TAG = "UserInfoActivity";
    /**
     * Decided in init: 2 when the jid's name equals the logged-in username, 0 when the contacts
     * contain it, and 1 otherwise. refreshUserInfo, updateAccountStatus and refreshPhoneText
     * branch on it.
     */
    private int mode = 0;//0:好友模式，1：陌生人模式,2:本人模式
    /**
     * Package-visible so StrangerCountObserver can read it. It is replaced in init, in reloadUser,
     * and when a presence broadcast carries a contact with the same name. init finishes the
     * activity if it stays null.
     */
    User user = null;
    private String jid = null;
    private Notice notice = null;
    private String groupName = null;
    protected ICoreService coreService = null;
    protected boolean serviceBound = false;
    /**
     * Bound in init with BIND_AUTO_CREATE and unbound in onDestroy. The callbacks turn the binder
     * into the AIDL interface and clear it on disconnect, so coreService is null until the first
     * connect and after a disconnect.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.i(TAG, "connect asimcoreservice  OK");
            coreService = ICoreService.Stub.asInterface(service);
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            coreService = null;
        }
    };
    private TextView cellphoneText;//电话号码
    private RelativeLayout emailLayout;//邮箱地址容器
    private TextView emailText;//邮箱地址文本
    private LinearLayout orgLayout, addressLayout;//组织架构容器,地址容器
    private TextView orgText;//组织架构文本
    private RecyclerView orgDepRecycler;//组织部门列表
    private OrgListAdapter groupAdapter;//部门适配器
    private LinearLayout asimIdLayout;//设备号容器
    private TextView asimIdText;//设备号文本
    private Button addUserButton, chatButton, voipButton, videoCallButton;//添加按钮,聊天按钮,
    private LinearLayout friendOperLayout;//好友操作容器
    private TextView nicknameText;//昵称文本
    private RxObserver<Object> clickObserver;//不稳定通话按钮点击订阅
    /**
     * Set in init only after the service bind and the roster-deleted receiver registration.
     * onDestroy therefore disposes, unbinds and unregisters only when init got that far; the early
     * finish paths in init leave it false.
     */
    private boolean receiverRegistered = false;//广播是否注册

    /**
     * The only message code the refresh handler acts on; reloadUser sends it.
     */
    private final int defaultFlag = 1;
    private ImageView avatarImage;//头像视图
    private ImageView identificationImage;//身份图片
    private TextView identificationText;//身份文字
    private TextView remarkText;//昵称备注文本
    private TextView locationText;//地区文本
    private TextView serverIdText;//服务id文本 show server enterprise id with akeyId文本
    private LinearLayout serverLayout;//服务id容器
    private LinearLayout boxLayout;//盒子容器
    private TextView boxIdText;//盒子id文本
    private ImageView authImage;//认证标志
    private LinearLayout remarkLayout;//备注容器 nicknameremarkLayout
    private RelativeLayout phoneLayout;
    Role role;//身份
    private ImageView sexIcon;//性别图标
    private TextView signatureText;//签名文本
    private ImageView modIcon;//用户能力图标
    private LinearLayout labelContainer;
    private LinearLayout labelLayout;
    private TextView accountStatusText;//说明是否注销
    private boolean refreshing = false;
    /**
     * Built without a Looper argument, so it uses the looper of the thread creating the activity,
     * the main thread, and runs refreshUserInfo there. refreshing is true only for the duration of
     * that call.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case defaultFlag:
                    refreshing = true;
                    refreshUserInfo();
                    refreshing = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the logged-out label when the user's status string equals the CANCELEDUSER enum name,
     * and for a stranger (mode 1) also hides the add button. It never shows the button again. init
     * and the UserFlag handler call it after refreshUserInfo, which is where the button becomes
     * visible, so this hiding is not undone.
     */
    private void updateAccountStatus() {
        if (Akeychat.UserStatusType.CANCELEDUSER.name().equals(user.getAccountStatus())) {
            accountStatusText.setVisibility(VISIBLE);
            if (mode == 1) {
                addUserButton.setVisibility(GONE);
            }
        } else {
            accountStatusText.setVisibility(GONE);
        }
    }

    /**
     * Creates the subscription for the current jid with the user's display name and the optional
     * tips text. Any exception is caught and reported as a failure toast instead of a success
     * toast.
     */
    private void sendAddFriendRequest(String tips, boolean isNotice) {
        try {
            Log.i(TAG, "adduser tips:" + tips);
            UserManager.getInstance().createSubscriber(jid, user.getDisplayName(), tips);
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.add_new_user));
        } catch (Exception e) {
            e.printStackTrace();
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.add_new_user_failure));
        }
    }

    private TextView onlineStatusText;
    private View onlineStatusImage;

    /**
     * 设置更多布局的显示状态
     *
     * @param res_id
     */
    private void setMoreVisibility(int res_id) {
        moreOptImage.setVisibility(res_id);
        moreButton.setVisibility(res_id);
    }

    /**
     * Copies the text view's current text to the clipboard when the layout is clicked;
     * throttleFirst drops clicks within 200 ms of the last accepted one. refreshUserInfo calls
     * this for the server and box rows.
     */
    private void bindCopyOnClick(View layout, final TextView textView) {
        RxView.clicks(layout).throttleFirst(200, TimeUnit.MILLISECONDS)
                .subscribe(new RxObserver<Object>() {
                    @Override
                    public void onNext(@NonNull Object object) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText("Label", textView.getText()));
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.copy_to_clipboard));
                    }
                });
    }

    /**
     * label设置
     */
    private LabelAdapter labelAdapter;
    private RecyclerView labelsRecycler;

    /**
     * Shows the label list when the user has at least one label and the 'unset' text otherwise; a
     * null label array is handled the same way as an empty one. Labels reach the adapter through
     * addData.
     */
    private void refreshLabels() {
        if (user == null) {
            Log.e(TAG, "user label is not set mUser == null");
            return;
        }
        TextView mLabelsUnsetTv = findViewById(ResourceIds.tv_labels_unset);
        if (user.getLabelArray() == null) {
            labelsRecycler.setVisibility(GONE);
            mLabelsUnsetTv.setVisibility(VISIBLE);
            Log.w(TAG, "mUser.getLabelArray() == null ");
            return;
        }
        if (!user.getLabelArray().isEmpty()) {
            labelsRecycler.setVisibility(VISIBLE);
            mLabelsUnsetTv.setVisibility(GONE);
            labelAdapter.addData(user.getLabelArray());
        } else {
            labelsRecycler.setVisibility(GONE);
            mLabelsUnsetTv.setVisibility(VISIBLE);
        }
    }


    /**
     * 初始化标签列表
     */
    private void initLabelList() {
        // A wrapping flexbox layout lets label chips flow onto new rows. This must run before
        // refreshLabels, which uses labelsRecycler and labelAdapter; init calls it before
        // refreshUserInfo.
        labelLayout = findViewById(ResourceIds.ll_label_layout);
        labelsRecycler = findViewById(ResourceIds.rv_labels);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        labelsRecycler.setLayoutManager(layoutManager);
        labelAdapter = new LabelAdapter(this, false);
        labelsRecycler.setAdapter(labelAdapter);
    }

    /**
     * 绑定title栏点击事件
     */
    private void bindTitleClicks() {

        doNotRefreshTitle = true;
        ImageView backImageView = findViewById(ResourceIds.iv_back_translucent);
        backImageView.setOnClickListener(this::onBackClick);
        titleText = findViewById(ResourceIds.tv_title_main_translucent);
        titleText.setOnClickListener(this::onTitleClick);
        // init moreOptImage
        moreOptImage = findViewById(ResourceIds.iv_other_opt_translucent);
        // Only the image gets the click listener; moreButton is shown and hidden together with it
        // through setMoreVisibility.
        moreButton = findViewById(ResourceIds.more_btn);
        moreOptImage.setOnClickListener(this::onMoreClick);
    }

    private TextView titleText;
    private ImageView moreOptImage;//更多按钮图片
    private View moreButton;

    /**
     * Video calling needs both VoIpManager flags to be true: MCU video support and the video
     * server check. init and updateButtonVisibility use it to choose between the real and the gray
     * unstable-chat button.
     */
    private boolean isVideoSupported(){
        return VoIpManager.getInstance().isSupportVideoMcu()&&VoIpManager.getInstance().isThreeTeeVideoServer();
    }

    /**
     * The phone action popup opens only when the system allows showing numbers to friends. If the
     * local user has opted in to showing numbers, the viewed user's own flag must also be true; if
     * the local user has not opted in, the popup opens anyway. Example: system true and local
     * false opens it; system true, local true and friend false does nothing.
     */
    private void onPhoneClicked(View v){
        boolean bSystemAllowShow = AppConfigManager.getInstance().isShowNumberToFriendBySystem();
        if(bSystemAllowShow){
            boolean bUserPermitShow = AppConfigManager.getInstance().isAllowShowNumberToFriendByUser();
            if(bUserPermitShow){
                boolean bFriendPermitShow = user.isShowPhoneNumber();
                if(bFriendPermitShow){
                    popupWindow();
                }
            }
            else{
                popupWindow();
            }
        }
    }

    /**
     * Delegates to startChat, which opens a chat only when the jid is in the contacts and
     * otherwise just logs.
     */
    private void onChatClick(View view) {
        startChat(jid);
    }

    /**
     * Attached only when isVideoSupported() was true during init; otherwise init hides the video
     * button.
     */
    private void onVideoCallClick(View view){
        AkeyChatUtils.prepareAVCall(this, user.getName(),true,true);
    }

    private void onDismissDialogClick(View view) {
        getIBaseActivity().dismissAlertDialog();
    }

    /**
     * Picks what the voice button does. Offline server mode shows the server-off dialog, and a
     * user name with '#' and a part after it shows a dialog naming the box id. The assistant and
     * the local user both open the web view with the same purpose extra. Anyone else gets the
     * permission-checked VoIP flow, unless the tap counts as a fast double click.
     */
    private void onVoipClick(View view) {
        if(user==null) {
            return;
        }
        if(AppConfigManager.getInstance().isOffServerModel()){
            AkeyChatUtils.showServerOffDialog(this);
        }else{
            // For 'abc#B1' the split gives two parts and the box id is 'B1'. 'abc#' splits into a
            // single part because Java drops trailing empty strings, so the length check keeps it
            // out of this branch.
            if (user.getName().contains("#") && user.getName().split("#").length > 1) {
                String boxId = user.getName().split("#")[1];
                getIBaseActivity().showAlertDialog(ResourceUtils.getString(context, StringResourceIds.box_content_21, boxId), ResourceUtils.getString(context, StringResourceIds.submit), this::onDismissDialogClick, true);
            } else if (AkeyChatUtils.isAKeyAssistant(jid)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("purpose", "0a9605c6e4f5d5b4");
                startActivity(intent);
            } else if (UserManager.getInstance().isUserMebyJID(jid)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("purpose", "0a9605c6e4f5d5b4");
                startActivity(intent);
            } else {
                if (!ClickUtils.isFastDoubleClick()) {
                    startVoipFlow(view);
                }
            }
        }
    }

    /**
     * Runs on an io thread from onAddUserClick. Names containing the splicer are looked up with
     * getStrangerFromServer and counted by map size; others go through the single-user query and
     * are counted by its result list. Any null along the way leaves the count at 0, which
     * StrangerCountObserver reports as a logged-out account.
     */
    private static Integer countStrangers(String stranger){
        Integer count = 0;
        if (StringUtils.isContainsSplicer(stranger)) {
            HashMap<String,User> usersAsStranger = UserManager.getInstance().getStrangerFromServer(stranger);
            if (usersAsStranger != null && usersAsStranger.size() > 0)
                count = usersAsStranger.size();
        } else {
            UserBasicQuery usersAsStranger = UserManager.getInstance().getAStrangerFromServer(stranger);
            if (usersAsStranger != null && usersAsStranger.getmQueryedUsers()!=null) {
                Log.d(TAG, "the user size is :" + usersAsStranger.getmQueryedUsers().size());
                count = usersAsStranger.getmQueryedUsers().size();
            }
        }
        return count;
    }

    private void onAddUserClick(View view) {
        // Proceeds when the screen was opened from a scan-add intent or when offline server mode
        // is off; otherwise only the server-off dialog appears.
        if (getIntent().getBooleanExtra("is_scan_add", false)||!AppConfigManager.getInstance().isOffServerModel()) {
            // This condition is false only when the user is both a friend and the local user.
            if (!UserManager.getInstance().isMyFriend(user.getJID()) || !UserManager.getInstance().isUserMebyJID(user.getJID())) {
                // The name taken from the jid is counted on an io thread and the result is handled
                // on the main thread, because StrangerCountObserver shows toasts and starts chats.
                Observable.just(StringUtils.getUserNameByJid(jid))
                        .map(UserInfoActivity::countStrangers)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new StrangerCountObserver(this));
            }


        } else {
            AkeyChatUtils.showServerOffDialog(this);
        }
    }

    /**
     * Opens the image screen with the resolved original-avatar URL and forwards the group name
     * extra when present. An empty URL shows a 'no avatar set' toast instead.
     */
    private void onAvatarClick(View view) {
        Intent spaceIntent = new Intent();
        String headImgOrignal = GlideImageManager.getInstance().getRealUrl(user.getHeadImgOrignal());
        if (null != user) {
            spaceIntent.putExtra("image_uri", headImgOrignal);

            String tempGroupName = getIntent().getStringExtra("group_name_key");
            if (null != tempGroupName) {
                spaceIntent.putExtra("group_name_key", tempGroupName);
            }

            if (null != jid && null != user && !TextUtils.isEmpty(headImgOrignal)) {
                spaceIntent.setClass(context, ImageActivity.class);
                startActivity(spaceIntent);
            } else {
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.not_set_avatar));
            }
        }
    }

    /**
     * Opens the edit screen with mod_type 8 and request code 8, which onActivityResult matches to
     * save the nickname remark. A missing current remark is sent as an empty string.
     */
    private void onRemarkClick(View view) {
        if(AppConfigManager.getInstance().isOffServerModel()){
            AkeyChatUtils.showServerOffDialog(this);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, UserInfoModActivity.class);
        if (user != null)
            intent.putExtra("from_name", user.getName());
        intent.putExtra("mod_type", 8);
        intent.putExtra("nicknameremark", user.getRemarkNickName() == null ? "" : user.getRemarkNickName());
        startActivityForResult(intent, 8);
    }

    /**
     * Re-reads the user by name unless the jid contains 'customerservice', then sends the refresh
     * message so refreshUserInfo runs from the handler.
     */
    private void reloadUser() {
        if (null == jid || -1 == jid.indexOf("customerservice")) {
            user = UserManager.getInstance().getUserByName(StringUtils.getUserNameByJid(jid), true);
        }
        refreshHandler.sendEmptyMessage(defaultFlag);
    }

    /**
     * 返回点击事件
     *
     * @param v
     */
    private void onBackClick(View v) {
        finish();
    }

    /**
     * 标题点击事件
     *
     * @param v
     */
    private void onTitleClick(View v) {
        // The title acts as a second back control.
        finish();
    }

    /**
     * 更多点击事件
     */
    private void onMoreClick(View v) {
        // Passes the same jid as aim_user so the more-info screen resolves the same user.
        Intent intent = new Intent();
        intent.putExtra("aim_user", jid);
        intent.setClass(this, MoreUserInfoActivity.class);
        startActivity(intent);
    }

    /**
     * 业务流程权限检测回调
     */
    private Unit onBackendPermissionResult(View view, Boolean success) {
        // Callback from checkBackendPermission: on success it closes the approval dialog stored on
        // the clicked view under the tv_approval_key tag. The call is launched through
        // VoipCallLauncher in both cases, with 1 as its last argument. It returns null to satisfy
        // the Kotlin Unit return type.
        if (success) {
            AKeyDialog dialog = (AKeyDialog) view.getTag(ResourceIds.tv_approval_key);
            dialog.dismiss();
        }
        new VoipCallLauncher(getIBaseActivity(), user, 1).makeCall();
        return null;
    }

    /**
     * 拨打电话
     *
     * @param v
     */
    private void onCallPhoneClick(View v) {
        // Each popup action first closes the full-window dialog that popupWindow opened.
        getIBaseActivity().dismissFullWindowDialog();
        AkeyChatUtils.startCallPhone(getIBaseActivity(), user.getPhone());
    }

    /**
     * 复制到剪切板
     *
     * @param v
     */
    private void onCopyClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        // Copies the phone text exactly as shown, including the bracketed contact name when
        // refreshPhoneText added one.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", cellphoneText.getText()));
        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.copy_to_clipboard));
    }

    /**
     * 发送短信
     *
     * @param v
     */
    private void onSendSmsClick(View v) {
        getIBaseActivity().dismissFullWindowDialog();
        AkeyChatUtils.startSendSMS(this, user.getPhone(), null);
    }

    /**
     * 开始voip业务流程
     */
    private void startVoipFlow(View v) {
        // The permission check comes first. Its Kotlin callback delivers a value that is cast to
        // Boolean and passed, together with the clicked view, to onBackendPermissionResult.
        AkeyChatUtils.checkBackendPermission(this, v, success -> onBackendPermissionResult(v, (Boolean) success));
    }

    private void loadAvatar(User user) {
        GlideImageManager.getInstance().displayUserAvatar(user, avatarImage);
    }

    /**
     * 根据是否支持相关功能，判断相应按钮显示状态
     */
    private void updateButtonVisibility() {
        // With a secure connection, a non-assistant user gets the real unstable-chat button when
        // video is supported and the gray one otherwise, while the assistant only loses the video
        // button. Without one, every call button hides except voice for the assistant. The flavor
        // check runs last, so it overrides both branches.
        if(AKeyManager.isSecurity()){
            if (!AkeyChatUtils.isAKeyAssistant(jid)) {

                if (isVideoSupported()) {
                    unstableButton.setVisibility(VISIBLE);
                    unstableGrayButton.setVisibility(GONE);
                }else{
                    unstableButton.setVisibility(GONE);
                    unstableGrayButton.setVisibility(VISIBLE);
                }
            } else {
                videoCallButton.setVisibility(GONE);
            }

            // In the secure branch, the voice button follows only the global VoIP switch.
            refreshVoipVisibility();

        } else { //安全连接不可用
            unstableButton.setVisibility(GONE);
            videoCallButton.setVisibility(GONE);
            unstableGrayButton.setVisibility(GONE);
            if (!AkeyChatUtils.isAKeyAssistant(jid)) {
                voipButton.setVisibility(GONE);
            } else {
                voipButton.setVisibility(VISIBLE);
            }
        }
        if(AppFlavor.CantShowUnstable()){
            unstableButton.setVisibility(GONE);
            unstableGrayButton.setVisibility(GONE);
        }

    }

    /**
     * 初始化.
     */
    private void init() {
        // init also runs from onNewIntent, so the views, fields and listeners below are assigned
        // again for the new aim_user.
        jid = getIntent().getStringExtra("aim_user");
        bindTitleClicks();
        Log.d(TAG, "modify user key,jid:" + jid);

        // An empty jid, or one starting with 'operator', closes the screen before any view is
        // bound. receiverRegistered stays false, so onDestroy skips the teardown.
        if (TextUtils.isEmpty(jid) || jid.startsWith("operator")) {
            //回退
            finish();
            return;
        }
        // Pushes the translucent title bar below the status bar, because onCreate requested a
        // full-screen stable layout.
        FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) findViewById(ResourceIds.rv_title_bar_translucent).getLayoutParams();
        layoutParam.topMargin = ScreenUtils.getStatusBarHeight(context);

        // myNickName holds the name returned for the target jid. Matching the logged-in username
        // selects mode 2, a contacts hit selects mode 0, and anything else selects mode 1.
        String myNickName = UserManager.getInstance().getUserNameByJid(jid);
        if (AppConfigManager.getInstance().getUsername().equals(myNickName)) {
            mode = 2;
        } else {
            if (UserManager.getInstance().contactersContainsKey(myNickName)) {
                mode = 0;
                // onlineState is 1 for a friend and 2 for a stranger. It stays 0 for self, which
                // skips the online-status query at the end of init.
                onlineState = 1;
            } else {
                onlineState = 2;
                mode = 1;
            }
        }
        groupName = getIntent().getStringExtra("group_name_key");


        if (mode == 0) {
            // The assistant's contact entry is looked up by the 'customerservice' key, not by the
            // jid.
            if (AkeyChatUtils.isAKeyAssistant(jid))
                user = UserManager.getInstance().getUserIncontacters("customerservice");
            else
                user = UserManager.getInstance().getUserIncontacters(jid);
            titleText.setText(ResourceUtils.getString(context, StringResourceIds.friend_profile));
        } else if (mode == 1) {
            // Names containing the splicer are looked up whole; others use the part of the jid
            // before '@', so 'bob@host' gives 'bob'.
            if (StringUtils.isContainsSplicer(myNickName)) {
                user = UserManager.getInstance().getOneStrangerByName(myNickName, true);
            } else
                user = UserManager.getInstance().getOneStrangerByName(jid.split("@")[0], true);
            // Unless the caller passes query_his_info as false, a JidQueryEvent is posted.
            // onCreate registered this activity with EventBus before calling init, so its ASYNC
            // subscriber receives the event and fetches the stranger's role off the main thread.
            boolean query_his_info = getIntent().getBooleanExtra("query_his_info", true);
            if (query_his_info)
                EventBus.getDefault().post(new JidQueryEvent(jid));
            titleText.setText(ResourceUtils.getString(context, StringResourceIds.users_info));
        } else if (mode == 2) {
            titleText.setText(ResourceUtils.getString(context, StringResourceIds.users_info));
            user = UserManager.getInstance().getUserMe();
            if (user == null) {
                Log.d(TAG, "me mode, user is null .");
            }
        } else {
            Log.i(TAG, "other situation");
            user = UserManager.getInstance().getUserInfoByJid(jid);
        }

        // Every later step dereferences user, so a failed lookup ends the activity here, again
        // before receiverRegistered is set.
        if (null == user) {
            Log.w(TAG, "null user finish activity");
            finish();
            return;
        }
        Log.d(TAG, "user:" + user.toString() + ", mode: " + mode + ",role is " + user.getUser_role_id());

        avatarImage = findViewById(ResourceIds.user_avatar_img);
        remarkText = findViewById(ResourceIds.nickname_remark_txt);
        headFrame = findViewById(ResourceIds.fl_head);
        identificationImage = findViewById(ResourceIds.identification_img);
        identificationText = findViewById(ResourceIds.identification_txt);
        if (null != user)
            role = RoleManager.getInstance().getRoleByIdFromDam(user.getUser_role_id());
        refreshIdentification();
        nicknameText = findViewById(ResourceIds.user_nickname_txt);
        nicknameText.setTextIsSelectable(true);
        sexIcon = findViewById(ResourceIds.sex_icon);
        modIcon = findViewById(ResourceIds.mod_icon);
        signatureText = findViewById(ResourceIds.tv_signature);
        serverIdText = findViewById(ResourceIds.serverId);
        serverLayout = findViewById(ResourceIds.server_layout);
        boxLayout = findViewById(ResourceIds.box_layout);
        boxIdText = findViewById(ResourceIds.box_id);
        locationText = findViewById(ResourceIds.user_location_txt);
        cellphoneText = findViewById(ResourceIds.user_cellphone_txt);
        authImage = findViewById(ResourceIds.iv_auth);
        remarkLayout = findViewById(ResourceIds.ll_remark);
        addressLayout = findViewById(ResourceIds.ll_address);
        addressLayout.setVisibility(GONE);
        phoneLayout = findViewById(ResourceIds.ll_phone);
        orgLayout = findViewById(ResourceIds.ll_user_org);
        labelContainer = findViewById(ResourceIds.ll_label_layout);
        asimIdLayout = findViewById(ResourceIds.layout_asimid);
        emailLayout = findViewById(ResourceIds.ll_email_address);
        unstableGrayButton = findViewById(ResourceIds.btn_unstable_gray);
        accountStatusText = findViewById(ResourceIds.account_status);
        onlineStatusText = findViewById(ResourceIds.txt_user_online_status);
        onlineStatusImage = findViewById(ResourceIds.img_user_online_status);
        // Tapping the phone number goes through onPhoneClicked's visibility checks before the
        // call, copy and SMS sheet is offered.
        cellphoneText.setOnClickListener(this::onPhoneClicked);

        asimIdText = findViewById(ResourceIds.tv_asimid);
        friendOperLayout = findViewById(ResourceIds.friend_oper_layout);
        addUserButton = findViewById(ResourceIds.adduser_btn);
        chatButton = findViewById(ResourceIds.btn_chat);
        videoCallButton = findViewById(ResourceIds.btn_video_call);
        viewContainer = findViewById(ResourceIds.ll_view);
        unstableButton = findViewById(ResourceIds.btn_unstable);
        voipButton = findViewById(ResourceIds.btn_voip);

        // Applied as soon as voipButton is bound; onResume applies it again through
        // refreshSecurityState and updateButtonVisibility.
        refreshVoipVisibility();

        orgText = findViewById(ResourceIds.user_org_txt);
        emailText = findViewById(ResourceIds.user_email_address);
        orgDepRecycler = findViewById(ResourceIds.rv_user_org_dep);

        initLabelList();

        // Only a friend's nickname, id and phone text can be selected for copying; this overrides
        // the earlier setTextIsSelectable(true).
        boolean canCopy = mode == 0;
        nicknameText.setTextIsSelectable(canCopy);
        asimIdText.setTextIsSelectable(canCopy);
        cellphoneText.setTextIsSelectable(canCopy);
        //客服或本人，隐藏更多选项按钮
        if (AkeyChatUtils.isAKeyAssistant(jid) || UserManager.getInstance().isUserMebyJID(jid)) {
            Log.i(TAG, "is CustomerService jid!");
            setMoreVisibility(View.GONE);
            orgLayout.setVisibility(View.GONE);
            labelLayout.setVisibility(View.GONE);
        }

        chatButton.setOnClickListener(this::onChatClick);
        // Without video support, both the video button and the real unstable button hide. The gray
        // button shows except for the assistant and is wired to the same click observer.
        if(isVideoSupported()){
            videoCallButton.setOnClickListener(this::onVideoCallClick);
        }else{
            videoCallButton.setVisibility(View.GONE);
            unstableButton.setVisibility(View.GONE);
            if (!AkeyChatUtils.isAKeyAssistant(user.getName())) {
                unstableGrayButton.setVisibility(View.VISIBLE);
            }

        }

        // On a repeat init from onNewIntent, the previous observer is disposed before new click
        // streams are subscribed.
        if (clickObserver != null)
            clickObserver.dispose();

        // Shared by the real and the gray unstable-chat buttons, each throttled to one click per
        // 500 ms. A user whose name contains the splicer and whose box is not online gets a dialog
        // showing its server id. Any other user starts an unstable chat, which receives
        // coreService as it stands at that moment.
        clickObserver = new RxObserver<Object>() {
            @Override
            public void onNext(@NonNull Object object) {
                if (user == null) {
                    return;
                }
                if (user != null && StringUtils.isContainsSplicer(user.getName())
                        && !AppConfigManager.getInstance().isOnlineBoxByJid(user.getJID())) {
                    getIBaseActivity().showAlertDialog(ResourceUtils.getString(getIBaseActivity().getContext(), StringResourceIds.box_content_63, AppConfigManager.getInstance().getServerIdByJid(user.getJID())), ResourceUtils.getString(getIBaseActivity().getContext(), StringResourceIds.know), view -> {
                        getIBaseActivity().dismissAlertDialog();
                    },true);
                } else {
                    UnstableChatManager.getIntance().createUnstableChat(user, UserInfoActivity.this, coreService);
                }

            }
        };
        // unstable chat click
        RxView.clicks(unstableButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(clickObserver);
        RxView.clicks(unstableGrayButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(clickObserver);
        voipButton.setOnClickListener(this::onVoipClick);
        if (mode == 1 || mode == 2) {//陌生人，展示添加好友按钮，否则展示聊天按钮。
            chatButton.setVisibility(View.GONE);
            viewContainer.setVisibility(View.GONE);
        }
        addUserButton.setOnClickListener(this::onAddUserClick);
        avatarImage.setOnClickListener(this::onAvatarClick);
        remarkLayout.setOnClickListener(this::onRemarkClick);
        if (null == user) {
            refreshHandler.post(this::reloadUser);
        } else {
            refreshUserInfo();
        }

        // Binds to the core service inside this package; the connection arrives asynchronously
        // through serviceConnection.
        Intent mIntent = new Intent();
        mIntent.setClass(context, AKCoreService.class);
        mIntent.setPackage(getPackageName());
        bindService(mIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.rosterDeletedAction);
        // Only the roster-deleted receiver lives for the whole activity; the update receiver
        // follows onResume and onPause.
        AkeyChatUtils.registerNewReceiver(this, userRemovedReceiver, filter);
        receiverRegistered = true;
        // Runs after refreshUserInfo, so a logged-out stranger's add button stays hidden.
        updateAccountStatus();

        if(AppFlavor.CantShowUnstable()){
            unstableButton.setVisibility(View.GONE);
            unstableGrayButton.setVisibility(View.GONE);
        }

        TextView serverIdStatusText = findViewById(ResourceIds.server_id);
        if (AppConfigManager.getInstance().getServer()!=null) {
            // Shows the local login server's enterprise id after a localized label, not the viewed
            // user's server.
            serverIdStatusText.setText(ResourceUtils.getString(context,StringResourceIds.login_server_id)+" "+AppConfigManager.getInstance().getServer().getEnterpriseId());
        } else {
            serverIdStatusText.setVisibility(View.GONE);
        }
        // The extra maps to three states: 0 gives null, 1 gives true, and any other value,
        // including the default -1, gives false. Example: with no extra the value is -1, so
        // forceGroupManager becomes false.
        int forceManger = getIntent().getIntExtra("force_for_group_manager", -1);
        this.forceGroupManager = forceManger==0 ? null:(forceManger==1);
        // Only a friend (1) or a stranger (2) asks the presenter for online status. The first
        // argument is true here and false in the DisplayNameEvent and UserOnlineEvent handlers.
        if(onlineState>0){
            if(userPresenter!=null){
                userPresenter.refreshUserOnline(true,onlineState==1,forceGroupManager);
            }
        }
    }

    /**
     * Passed unchanged to every refreshUserOnline call; after init it can be null, true or false.
     */
    private Boolean forceGroupManager = false;

    private int onlineState = 0;
    private Button unstableButton, unstableGrayButton;
    /**
     * Created in onCreate only on a fresh start. StrangerCountObserver and several event handlers
     * read it.
     */
    StrangerPresenter userPresenter;
    /**
     * Closes the screen when the roster-deleted broadcast's aim_user extra equals the jid shown
     * here.
     */
    private BroadcastReceiver userRemovedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.rosterDeletedAction.equals(action)) {//用户被删除
                String aim_user = intent.getStringExtra("aim_user");
                String myNickName = aim_user;
                if (myNickName.equals(jid))
                    finish();
            }
        }

    };
    /**
     * Registered in onResume and unregistered in onPause, so it reacts only while the screen is in
     * the foreground. A presence change refreshes the view, security state, avatar and phone text,
     * and adopts the broadcast's contact as user only when its name matches. An unstable-call
     * destroy state closes the screen.
     */
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.rosterPresenceChangedAction.equals(action)) {//如果是修改->当修改用户，修改验证类型的时候
                String modUserJid = intent.getStringExtra("aim_user");
                Log.d(TAG, "modify user key,jid:" + modUserJid);
                User modUser = UserManager.getInstance().getUserIncontacters(modUserJid);
                // The broadcast is ignored when that jid is not in the contacts or when no user is
                // shown.
                if (modUser == null || user == null) {
                    Log.w(TAG, "receive some broadcast action,user is null,so return");
                    return;
                }
                boolean isTargetUser = modUser.getName().equals(user.getName());
                if (isTargetUser) {
                    //如果修改的是当前的用户，则更新用户信息
                    user = modUser;
                    Log.i(TAG, "update user info: " + modUser.getName());
                } else {
                    Log.i(TAG, "update other user info: " + modUser.getName());
                }
                // This refresh runs even when a different contact changed, so security state and
                // button visibility are re-evaluated anyway.
                refreshUserInfo();
                refreshSecurityState();
                loadAvatar(user);
                //判断电话是否隐私设置变化
                refreshPhoneText();
            }else if(AppConstants.unstableChatCallStateAction.equals(action)){
                UnStableCallInfo callInfo =intent.getParcelableExtra(UnStableChatStatusReceiver.callStateInfoKey);
                if(callInfo==null)
                    return;

                if(callInfo.getState().equals("callstate_destroy")){
                    //关闭当前页面
                    UserInfoActivity.this.finish();
                }

            }
        }
    };

    /**
     * For self or a contact, the capability icon is shown only when the user has a non-empty
     * binding id; otherwise it is left as it was. For anyone else it is hidden. Button visibility
     * is then recomputed, which is why this runs on resume and on security-change callbacks.
     */
    private void refreshSecurityState() {
        if ((user != null && AppConfigManager.getInstance().getUsername().equals(user.getName()))
                || UserManager.getInstance().contactersContainsKey(jid)) {
            if (user == null || user.getBindingID() == null || user.getBindingID().length() <= 0) {
                // do nothing
            } else {
                modIcon.setVisibility(View.VISIBLE);
            }
        } else {
            modIcon.setVisibility(View.GONE);
        }

        updateButtonVisibility();
    }

    private void refreshPhoneText() {
        // Builds the formatted number plus the contact name in brackets, so contact name 'Work'
        // gives '<formatted phone> (Work)'. Self always sees it. Others see it only when the
        // system allows showing numbers and either the viewed user shows theirs or the local user
        // has not opted in; otherwise the 'not set' text shows.
        String str = "";
        String realName = "";
        if (user != null) {
            realName = user.getPhone();
            String showPhone = AkeyChatUtils.newShowPhone(realName,AppConfigManager.getInstance().getCountryBeanByPhone(realName));
            str = showPhone;
            if (user.getContactName() != null)
                str += " (" + user.getContactName() + ")";
        }
        if (mode == 2) {
            cellphoneText.setText(str);
        } else {
            if(user!=null && AppConfigManager.getInstance().isShowNumberToFriendBySystem()){
                boolean bFriendShow = user.isShowPhoneNumber();
                if(!bFriendShow && AppConfigManager.getInstance().isAllowShowNumberToFriendByUser())
                    cellphoneText.setText(ResourceUtils.getString(context,StringResourceIds.item_info_not_set));
                else
                    cellphoneText.setText(str);
            }else{
                cellphoneText.setText(ResourceUtils.getString(context,StringResourceIds.item_info_not_set));
            }
        }
    }

    /**
     * A set remark shows in dark text with the arrow hidden; without one, a gray placeholder and
     * the arrow show. Nothing changes while user is null.
     */
    private void refreshRemarkText() {
        if (user != null) {
            ImageView arrowImageView = findViewById(ResourceIds.iv_remark_arrow);
            if (!StringUtils.isEmptyString(user.getRemarkNickName())) {
                remarkText.setText(user.getRemarkNickName());
                remarkText.setTextColor(ContextCompat.getColor(this, ColorRes2.black_33));
                arrowImageView.setVisibility(GONE);
            } else {
                remarkText.setText(ResourceUtils.getString(this, StringResourceIds.unset_nickname_remark));
                remarkText.setTextColor(ContextCompat.getColor(this, ColorRes2.gray_99));
                arrowImageView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Follows the global VoIP switch only. It is called from init, updateButtonVisibility and the
     * VoipChangedEvent handler.
     */
    private void refreshVoipVisibility() {
        boolean supportVoIp = AppConfigManager.getInstance().isGlobalSupportVoip();
        voipButton.setVisibility(supportVoIp ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the role badge image and its head-shot name only when a role is loaded and the role
     * manager reports identification as open for it. A null or empty name becomes blank text.
     */
    private void refreshIdentification() {
        if (null == role) {
            identificationImage.setVisibility(View.GONE);
            identificationText.setVisibility(View.GONE);
        } else {
            if (RoleManager.getInstance().isOpenIdentification(role)) {
                identificationText.setVisibility(View.VISIBLE);
                identificationImage.setVisibility(View.VISIBLE);
                GlideImageManager.getInstance().displayUserIdentification(role, identificationImage);
                identificationText.setText(TextUtils.isEmpty(role.getHead_shot_name()) ? "" : role.getHead_shot_name());
            } else {
                identificationImage.setVisibility(View.GONE);
                identificationText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates the phone action sheet and shows it full-window. Tapping the background or cancel
     * closes it, and each action button closes it before acting.
     */
    private void popupWindow() {
        View mPopView = getLayoutInflater().inflate(ResourceIds2.popup_user_info, null);
        Button callPhoneButton = (Button) mPopView.findViewById(ResourceIds.btn_call);
        Button copyButton = mPopView.findViewById(ResourceIds.btn_copy);
        Button smsButton = mPopView.findViewById(ResourceIds.btn_send_sms);
        callPhoneButton.setOnClickListener(this::onCallPhoneClick);
        copyButton.setOnClickListener(this::onCopyClick);
        mPopView.setOnClickListener(v -> getIBaseActivity().dismissFullWindowDialog());
        smsButton.setOnClickListener(this::onSendSmsClick);
        Button cancelButton = (Button) mPopView.findViewById(ResourceIds.btn_cancel);
        cancelButton.setOnClickListener(v -> getIBaseActivity().dismissFullWindowDialog());
        getIBaseActivity().showFullWindowDialog(mPopView);
    }


    /**
     * 跳转到聊天界面
     *
     * @param jid
     */
    protected void startChat(String jid) {
        // Package-visible for StrangerCountObserver. A jid missing from the contacts is only
        // logged and no chat opens.
        if (UserManager.getInstance().contactersContainsKey(jid))
            AkeyChatUtils.startChatActivity(this, jid, null, "single", null);
        else Log.w(TAG, "create chat with unknow name " + jid);
    }

    private View viewContainer;

    @Override
    public <X> AutoDisposeConverter<X> bind() {
        // Hands the presenter this activity's auto-dispose converter for its subscriptions.
        return this.bindAutoDispose();
    }

    @Override
    public IBaseActivity getIBase() {
        return getIBaseActivity();
    }

    @Override
    public User getmUser() {
        // Returns the live field, so the presenter sees the replacements made by broadcasts and
        // reloads.
        return user;
    }

    /**
     * 刷新user信息.
     */
    protected void refreshUserInfo() {
        // Expects a non-null user and the views bound in init. It fills the profile texts with
        // 'not set' placeholders for empty fields and shows server and box rows for '#' names. It
        // then rebuilds the department adapter and refreshes phone, remark, avatar and labels, and
        // last sets the per-mode visibility.
        Drawable maleDrawable = getResources().getDrawable(DrawableResources2.ic_male_white);
        maleDrawable.setBounds(0, 0, maleDrawable.getMinimumWidth(), maleDrawable.getMinimumHeight());
        Drawable femaleDrawable = getResources().getDrawable(DrawableResources2.ic_female_white);
        femaleDrawable.setBounds(0, 0, femaleDrawable.getMinimumWidth(), femaleDrawable.getMinimumHeight());
        headFrame.setBackgroundResource(DrawableResources2.bg_mine);
        if (null == user.getGender() || "default_sex".equals(user.getGender())) {
            sexIcon.setVisibility(View.INVISIBLE);
        } else {
            Log.i(TAG, "user gender is :" + user.getGender());
            // The capability icon image is set only when the user has a gender; a resource id of 0
            // leaves it unchanged.
            int drawableRes = getIBaseActivity().getUserAKeyImage(user);
            if (drawableRes != 0) {
                Drawable drawable = context.getResources().getDrawable(drawableRes);
                modIcon.setImageDrawable(drawable);
            }
            if (user.getGender().equals(Akeychat.Sex.Female.toString())) {
                sexIcon.setImageDrawable(femaleDrawable);
            } else if (user.getGender().equals(Akeychat.Sex.Male.toString())) {
                sexIcon.setImageDrawable(maleDrawable);
            } else {
                sexIcon.setVisibility(View.GONE);
            }
        }

        if (null != user) {
            if (!StringUtils.isEmptyString(user.getNickName())) {
                nicknameText.setText(user.getNickName());
                nicknameText.setSelected(true);
            } else {
                nicknameText.setText("");
            }
            if (StringUtils.isEmptyString(user.getRemark())) {
                signatureText.setText("");
            } else {
                signatureText.setText(user.getRemark());
            }

            // For 'abc#B1' the server row shows the combined server id text and the box row shows
            // 'B1'; both rows copy their text on tap.
            if (user.getName().contains("#") && user.getName().split("#").length > 1) {
                serverIdText.setText(UserManager.getInstance().getShowServerIdWithAkeyIdByUserName(user));
                serverLayout.setVisibility(View.VISIBLE);
                bindCopyOnClick(serverLayout, serverIdText);
                boxLayout.setVisibility(View.VISIBLE);
                boxIdText.setText(user.getName().split("#")[1]);
                bindCopyOnClick(boxLayout, boxIdText);
            } else {
                serverLayout.setVisibility(View.GONE);
                boxLayout.setVisibility(View.GONE);
            }
            if (StringUtils.isEmptyString(user.getRegion())) {
                locationText.setText(ResourceUtils.getString(this, StringResourceIds.item_info_not_set));
            } else {
                locationText.setText(user.getRegion());
            }
            // The org name with duty is computed for the check and again for display; an empty
            // result shows the placeholder.
            if (StringUtils.isEmptyString(OrgDepartmentManager.getDetailOrgNameWithGroupDuty(user))) {
                orgText.setText(ResourceUtils.getString(this, StringResourceIds.item_info_not_set));
            } else {
                orgText.setText(OrgDepartmentManager.getDetailOrgNameWithGroupDuty(user));
                orgText.setSelected(true);
            }
            if (StringUtils.isEmptyString(user.getEmailAddress())) {
                emailText.setText(ResourceUtils.getString(this, StringResourceIds.item_info_not_set));
            } else {
                emailText.setText(user.getEmailAddress());
            }
            if (StringUtils.isEmptyString(user.getAkeyId())) {
                asimIdText.setText(ResourceUtils.getString(this, StringResourceIds.item_info_not_set));
            } else {
                asimIdText.setText(user.getAkeyId());
            }

            // A new adapter is created on each refresh, so rows from an earlier refresh are not
            // kept.
            groupAdapter = new OrgListAdapter(this, false);
            orgDepRecycler.setAdapter(groupAdapter);
            groupAdapter.addData(user.getNewGroup());
            if (user.getNewGroup().isEmpty()) {
                orgDepRecycler.setVisibility(View.GONE);
            } else {
                orgDepRecycler.setVisibility(View.VISIBLE);
            }
        }

        refreshPhoneText();
        refreshRemarkText();
        loadAvatar(user);
        //刷新用户标签栏
        refreshLabels();
        // A friend gets the operation bar with the voice-call label. The assistant, or self
        // reached in friend mode, instead hides phone, id, remark, more and the top info, relabels
        // the voice button and shows the auth badge.
        if (mode == 0) {
            voipButton.setText(ResourceUtils.getString(context, StringResourceIds.voice_call));
            friendOperLayout.setVisibility(View.VISIBLE);
            unstableButton.setVisibility(View.GONE);
            addUserButton.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.VISIBLE);
            setMoreVisibility(View.VISIBLE);
            asimIdText.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            if (AkeyChatUtils.isAKeyAssistant(jid) || UserManager.getInstance().isUserMebyJID(jid)) {
                phoneLayout.setVisibility(View.GONE);
                unstableButton.setVisibility(View.GONE);
                voipButton.setText(ResourceUtils.getString(context, StringResourceIds.wheel_im));
                asimIdLayout.setVisibility(View.GONE);
                remarkLayout.setVisibility(View.GONE);
                setMoreVisibility(View.GONE);
                LinearLayout infoTopLayout = findViewById(ResourceIds.ll_info_top);
                infoTopLayout.setVisibility(View.GONE);
                authImage.setVisibility(View.VISIBLE);
                TextView hintAddress = findViewById(ResourceIds.tv_hint_address);
                hintAddress.setText(ResourceUtils.getString(context, StringResourceIds.address));
            } else {
                remarkLayout.setVisibility(View.VISIBLE);
                View rl_btom = findViewById(ResourceIds.rl_bottom);
                rl_btom.setBackgroundColor(ContextCompat.getColor(this, ColorRes2.white));
            }

        } else {
            // A stranger also loses the label row. Both strangers and self lose the operation bar,
            // the more options and the remark row.
            if (mode == 1) {
                labelLayout.setVisibility(View.GONE);
            }
            friendOperLayout.setVisibility(View.GONE);
            unstableButton.setVisibility(View.GONE);
            // Self hides the add button. A stranger gets it shown with the chat label, loses the
            // phone row and, when it has no id, the id row. Its gender icon is redrawn, with any
            // non-Female value shown as male.
            if (null != user && AppConfigManager.getInstance().getUsername().equals(user.getName())) {
                addUserButton.setVisibility(View.GONE);
            } else {
                if (null == user.getAkeyId()) {
                    asimIdLayout.setVisibility(View.GONE);
                }
                phoneLayout.setVisibility(View.GONE);
                if (null == user || null == user.getGender()
                        || "default_sex".equals(user.getGender())) {
                    sexIcon.setVisibility(View.INVISIBLE);
                } else {
                    if (user.getGender().equals(Akeychat.Sex.Female.toString())) {
                        sexIcon.setImageDrawable(femaleDrawable);
                    } else {
                        sexIcon.setImageDrawable(maleDrawable);
                    }
                }
                addUserButton.setVisibility(View.VISIBLE);
                addUserButton.setText(ResourceUtils.getString(context, StringResourceIds.chat_btn));
            }
            setMoreVisibility(View.GONE);
            remarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 更新回调(通知其他聊天界面进行昵称备注修改)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Codes 50 and 51 send a friend request with the returned tips,
        // sending null for empty tips, then post a ContactChangedEvent and close the screen. Code
        // 8 saves a changed nickname remark.
        if (resultCode == RESULT_OK) {
            String verTips = null;
            switch (requestCode) {
                case 50:// 如果是通知的话
                    verTips = data.getStringExtra("ver_tips_key");
                    sendAddFriendRequest(verTips == null || verTips.length() == 0 ? null : verTips, true);
                    EventBus.getDefault().post(new ContactChangedEvent());
                    finish();
                    break;
                case 51:
                    verTips = data.getStringExtra("ver_tips_key");
                    Log.i(TAG, "presence tips :" + verTips);
                    sendAddFriendRequest(verTips == null || verTips.length() == 0 ? null : verTips, false);
                    EventBus.getDefault().post(new ContactChangedEvent());
                    finish();
                    break;
                case 8://如果是修改备注
                    final String temp_nichnamereamrk = data.getStringExtra("nicknameremark");
                    final String remarkNickName = StringUtils.empty(temp_nichnamereamrk) ? "" : temp_nichnamereamrk;
                    // The task runs only when the returned text, with null turned into '', differs
                    // from the stored remark.
                    if (!remarkNickName.equals(user.getRemarkNickName())) {
                        new AddNickNameTask(context, user.getJID(), remarkNickName) {
                            @Override
                            protected void onUpdateResult(Boolean result) {
                                // On success, the remark is stored on the user, saved through the
                                // worker and broadcast, then announced with a UserFlag that this
                                // activity's own UserFlag handler uses to refresh the screen.
                                if (result) {
                                    //设置用户备注信息
                                    user.setRemarkNickName(remarkNickName);
                                    //存入本地数据库
                                    UserManager.getInstance().saveOrUpdateUserInfoInDBWithWorker(user);
                                    AppContextHolder.sendRefreshUserInfo(user, "REQCODE_MOD_NICKNAMEREMARK");
                                    EventBusHelper.sendEvent(new UserFlag(true, user));
                                }
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // Forwards the task's raw result, cast to Boolean, to
                                // onUpdateResult.
                                onUpdateResult((Boolean) result);
                            }
                        }.execute();
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIBaseActivity().requestFullScreenAndLayoutStable(false);
        super.onCreate(savedInstanceState);
        // A restored instance is finished at once and marked abnormal, so onDestroy skips
        // unregistering things that were never registered. The presenter is created only on a
        // fresh start.
        if (savedInstanceState != null) {
            Log.d(TAG, "savedInstanceState!=null");
            mAbnormalStart = true;
            finish();
            return;
        } else {
            userPresenter = new UserInfoPresenterImpl(this);
        }
        mAbnormalStart = false;
        setContentView(ResourceIds2.activity_user_info);
        // Registration comes before init so the JidQueryEvent posted there reaches this activity.
        // The ActivityHolder event then makes any other open instance of this screen finish.
        EventBusHelper.register(this);
        EventBusHelper.sendEvent(new ActivityHolder(this));
        init();
        // From here on, security changes call refreshSecurityState again.
        getIBaseActivity().registerSecurityChangedListener(UserInfoActivity.this::refreshSecurityState);
    }

    @Override
    public void onDestroy() {
        // Teardown is skipped entirely after an abnormal start. The click observer, service
        // binding and receiver are released only when init reached the registration step.
        if(!mAbnormalStart)
        EventBus.getDefault().unregister(this);
        if(!mAbnormalStart) {
            if (receiverRegistered) {
                clickObserver.dispose();
                unbindService(serviceConnection);
                unregisterReceiver(userRemovedReceiver);
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on a background thread. The role is fetched here, and the view refreshes are posted
     * back to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEventAsync(JidQueryEvent holder){
        // holder.text carries the jid posted in init, and groupName is the group extra read there;
        // the returned role replaces the cached one.
        role = userPresenter.getStrangerResult(holder.text,user,groupName);
        runOnUiThread(() -> {
            updateAccountStatus();
            refreshIdentification();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserFlag userFlag) {
        // Refreshes only when the flagged user has the same name as the one shown, for example
        // after the remark save in onActivityResult.
        if (user != null && userFlag.user.getName().equals(user.getName())) {
            refreshUserInfo();
            updateAccountStatus();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes before init so that init reads the new aim_user extra rather than the
        // launch intent's.
        setIntent(intent);
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(userUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        filter.addAction(AppConstants.rosterPresenceChangedAction);
        filter.addAction(AppConstants.unstableChatCallStateAction);
        AkeyChatUtils.registerNewReceiver(this,userUpdateReceiver, filter);
        // Recomputes the capability icon and every call button each time the screen returns to the
        // foreground.
        refreshSecurityState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * important:用户上下线
     * @param isInCache
     * @param pair
     */
    @Override
    public void refreshUserOnlineByPair(boolean isInCache,Pair<Integer,String>pair) {
        // A null pair or a non-positive first value hides the status. A first value of 1 shows a
        // green dot and any other positive value a grey one, with the second value as the status
        // text.
        if(pair==null||pair.getFirst()<=0){
            onlineStatusText.setVisibility(View.GONE);
            onlineStatusImage.setVisibility(View.GONE);
        }else {
                onlineStatusImage.setVisibility(View.VISIBLE);
                onlineStatusText.setVisibility(View.VISIBLE);

                onlineStatusImage.setBackgroundResource(pair.getFirst().intValue() == 1 ? DrawableResources2.circle_green_with_stroke : DrawableResources2.circle_grey_with_stroke);
                onlineStatusText.setText(pair.getSecond());
            }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatEventBase eventBase) {
        // Chat events only re-render the phone text.
        refreshPhoneText();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkStateBase networkState) {
        // After a network change, the role is read again from the local store and the badge is
        // redrawn.
        role = RoleManager.getInstance().getRoleByIdFromDam(user.getUser_role_id());
        refreshIdentification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ActivityHolder holder){
        // Another instance announced itself, so this one closes and only the newest profile screen
        // stays open.
        if(holder.getActivity()!=this) {
            finish();
        }

    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FriendDeletedEvent userEvent) {
        // Closes when the deleted friend's name matches the shown user's name.
        if (userEvent.user != null && user != null && userEvent.user.getName().equals(user.getName())) {
            finish();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TipsEvent tipEvent) {
        getIBaseActivity().dismissAlertDialog();
        getIBaseActivity().dismissPGDialog();
        // Clears any open alert or progress dialog, then shows the event's tip, or the default
        // 'adding forbidden' message when the tip is empty.
        getIBaseActivity().showToast(TextUtils.isEmpty(tipEvent.getTips()) ? ResourceUtils.getString(context, StringResourceIds.forbidden_add_friend) : tipEvent.getTips());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoipChangedEvent event){
        refreshVoipVisibility();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DisplayNameEvent nameEvent){
        // For a friend, a display-name change for the same user queries the online state again.
        if(user!=null && onlineState==1 && nameEvent.getName().equals(user.getName())){
            if(userPresenter!=null){
                userPresenter.refreshUserOnline(false, true,forceGroupManager);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserOnlineEvent onlineEvent){
        // Any online event queries the online state again while a friend is shown, whichever user
        // the event concerns.
        if(onlineState==1){
            if(userPresenter!=null){
                userPresenter.refreshUserOnline(false,true,forceGroupManager);
            }

        }
    }

    private View headFrame;

    @Override
    public Activity getActivity() {
        return this;
    }
}
