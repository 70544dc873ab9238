/*
 * Shows a searchable, letter-indexed list of contacts or group members for picking one or more
 * people. The intent's "purpose" extra decides where the list comes from, which controls appear,
 * and what confirming does. init() reads the intent extras, wires the views and throttled Rx click
 * streams, then calls reloadList(). loadData() fills the shared userList, filters it by
 * searchKeyword and builds a new ContactsAdapter, and sortAndRefresh() sorts a copy on an io
 * thread before handing it to that adapter. The selection lives in UserManager's selected-user
 * list, which selectedAdapter displays; confirmSelection() then forwards messages, creates a
 * group, starts or extends a call, hands over group ownership or returns the picked names to the
 * caller. EventBus events and the broadcasts registered in onResume refresh or close the screen.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.IMMessage;
import ak.im.module.Role;
import ak.im.module.ThreeTeeCall;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.SessionManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.ForwardHelper;
import im.sdk.manager.GroupManager;
import im.sdk.manager.PrivateInfoManager;
import app.im.ui.view.HorizontalListView;
import app.im.ui.view.SideBar;
import app.im.ui.view.ContactsAdapter;
import app.im.ui.view.SelectedUserAdapter;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
import im.utils.UserSortComparator;
import ak.view.AKeyDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import rx.RxObserver;

import com.asim.protobuf.Akeychat;

import app.task.CreateGroupTask;
import app.task.RunOperationTask;

import event.FinishEvent;
import event.GroupOwnerTransferEvent;
import app.event.GroupListRefreshEvent;
import app.event.GroupChangeEvent;
import app.event.NetworkStateBase;
import app.event.GroupStatusEvent;
import app.event.GroupHolder;
import app.event.ToastEvent;
import event.TransformFinishedEvent;
import app.event.NamedPair;
import app.event.NameWrapper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.widget.RxTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.pjsip.pjsua2.app.CallParty;
import org.pjsip.pjsua2.app.SipCall;
import org.pjsip.pjsua2.app.VoIpManager;

import app.ui.callback.UserItemClickListener;
import app.ui.callback.SelectionCallback;
import app.ui.callback.UserSelectionCallback;

import app.forward.GroupForwardListener;
import app.forward.ResultCallback;

import kotlin.Unit;

import com.jakewharton.rxbinding2.view.RxView;
import app.display.DisplayNameHelper;

/**
 * The mode fields below are read once from the launching intent in init() and then steer loadData,
 * onListItemClick and confirmSelection. Most view fields are only valid after init() has run from
 * onCreate.
 */
public class UserListActivity extends SwipeBackActivity {
    private static final String TAG = "UserListActivity";

    /**
     * Set by the Enter key and by the throttled text-change stream. loadData drops entries whose
     * display name does not contain it, ignoring case. A null or empty value turns filtering off.
     */
    String searchKeyword;
    private TextView titleText = null;
    private TextView confirmButton = null;
    private TextView selectAllText = null;
    private ListView listView = null;
    private ContactsAdapter memberAdapter = null;
    private SelectedUserAdapter selectedAdapter = null;
    /**
     * The working list that every loader clears and refills in place. It is handed to each new
     * ContactsAdapter, copied before sorting, and set to null in onDestroy, so nothing may reload
     * the list after destruction.
     */
    private List userList = new ArrayList();
    private RxObserver confirmObserver;
    private RxObserver addressObserver;
    private RxObserver goToGroupObserver;
    private SideBar sideBar = null;
    /**
     * The "purpose" extra. It is compared against many string literals across this class, and a
     * null value makes loadData show the plain friend list.
     */
    private String mperpose;
    /**
     * Overwritten in init() by the "extra_data_source" extra, which may be null. loadContacts then
     * falls back to "ds_friend_list" when the value is empty.
     */
    private String dataSource = "ds_friend_list";
    private boolean removeMe = false;
    /**
     * When false, updateAddressButton always hides goToOtherView.
     */
    private boolean selectMore = true;
    private boolean selectGroupFromMore = false;
    private Group currentGroup;
    private TextView goToOtherView;
    /**
     * When true, tapping the title back button only finishes this screen and leaves the shared
     * selection untouched.
     */
    private boolean fromRecent = false;
    private boolean allSelected = false;
    /**
     * In this mode a list click is refused once 50 people are already chosen, and confirming
     * forwards straight through MessageManager.newTransform instead of the confirm-tip path.
     */
    private boolean chooseMoreMode;
    private boolean is61Suo;
    /**
     * In radio mode each list click clears every selected user first, so at most one stays
     * selected.
     */
    private boolean radioMode;
    /**
     * The level handled at this step of the 61Suo flow. It picks the title text in init() and the
     * next level stamped on a chosen user in onListItemClick.
     */
    private String level61SuoLevel;
    private String curUser61Suo;
    private SelectionCallback selectListener;
    private AKeyDialog tipDialog;
    /**
     * A JID whose read-only session flag could not be set when the send dialog was confirmed. The
     * newTransForm callbacks apply true on success or false on failure, then reset it to "".
     */
    public String pendingSessionJid="";
    /**
     * Set by confirmSelection and consumed once by createReadOnlySession, so only the first
     * NameWrapper event after a confirm marks a session.
     */
    boolean sessionPending = false;
    private AKeyDialog loggedOffDialog;
    private UserSortComparator sortComparator;
    /**
     * True until the first onResume finishes. loadData passes it to sortAndRefresh as the
     * show-loading flag, so only the first load shows a progress dialog, and onResume skips a
     * re-sort the first time because init() has just sorted.
     */
    private boolean firstResume = true;

    /**
     * Registered in onResume and unregistered in onStop, so these broadcasts are only acted on
     * while the screen is visible.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                updateTitleStyle();
            } else if(AppConstants.rosterPresenceChangedAction.equals(action)){
                reloadList();
            } else if(AppConstants.refreshGroupInfoAction.equals(action)){
                // The group is looked up again by simple name because its member data may have
                // changed. A null result means the user is no longer in it, so the screen closes
                // with a toast.
                if(currentGroup != null){
                    currentGroup = GroupManager.getInstance().getGroupBySimpleName(currentGroup.getSimpleName());
                    if(currentGroup == null){
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.you_not_in_group));
                        finishAndClearSelectedData();
                    } else {
                        reloadList();
                    }
                }
            }
        }
    };

    /**
     * Coming from the recent list, only this screen closes. Otherwise every registered selection
     * screen is told to close and clear the shared selection.
     */
    private void onTitleBackClick(View v) {
        if (fromRecent) {
            finish();
        } else {
            finishAndClearSelectedData();
        }
    }

    /**
     * Toggles between selecting and deselecting every list entry. The label flips to the opposite
     * action, and the confirm button is refreshed so its count and enabled state follow.
     */
    private void onSelectAllClick(View v) {
        if (!allSelected) {
            allSelected = true;
            selectAllText.setText(ResourceUtils.getString(UserListActivity.this, StringResourceIds.deselect_all));
            memberAdapter.selectAll(false);
        } else {
            allSelected = false;
            selectAllText.setText(ResourceUtils.getString(UserListActivity.this, StringResourceIds.select_all));
            memberAdapter.deselectAll(false);
        }
        refreshConfirmButton();
    }

    /**
     * Reacts only to the down event of Enter. It stores the trimmed text and calls loadData(true);
     * the true value lets a call in a group with hidden members load and search members. Returning
     * false leaves the key for the EditText to handle as well.
     */
    private boolean onSearchKey(final EditText searchEditText, View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                searchKeyword = searchEditText.getText().toString().trim();
                loadData(true);
            }
        }
        return false;
    }

    private boolean hasChosen = false;

    /**
     * Handed to CreateGroupTask when several targets are chosen. When the group is created, that
     * one group becomes the forwarding target through newTransForm; the other callbacks do
     * nothing.
     */
    GroupForwardListener groupCallback = new GroupForwardListener() {
        @Override
        public void onSuccess(@NotNull Group group, @NotNull ChatMessage tmpRemindMsg) {

        }

        @Override
        public void onSuccess(@NotNull Group group) {
            ArrayList<Object> groups = new ArrayList<>();
            groups.add(group);
            newTransForm(groups);
        }

        @Override
        public void onFailed() {

        }
    };

    /**
     * Handles a tap on a list row by running ordered guards (transfer already picked, other-server
     * name, already chosen, blocked user, limits, forbidden status) before toggling the row. A
     * first pick in single-target purposes then acts at once.
     */
    private void onListItemClick(AdapterView<?> parent, View v, int pos, long id) {
        // The count before this click; for example 0 means this tap is the first pick, which later
        // branches rely on.
        int itemCount = selectedAdapter.getCount();
        // Ownership transfer takes exactly one target, so any tap after the first pick is dropped.
        if ("select_a_user_transfer".equals(mperpose) && itemCount >= 1) {
            Log.w(TAG, "is fast click");
            return;
        }
        Log.i(TAG, "item click");
        Object obj = memberAdapter.getItem(pos);
        User user = null;
        if (obj instanceof User) {
            user = (User) obj;
        } else if (obj instanceof GroupUser) {
            user = ((GroupUser) obj).getUser();
        }
        // Names holding '#' with text after it are refused except for broadcast. For example "a#b"
        // splits into two parts and is refused, while "a#" splits to one part because trailing
        // empty strings are dropped, so it passes.
        if (user != null && !"broadcast".equals(mperpose) && user.getName().contains("#") &&
                user.getName().split("#").length > 1) {
            Log.i(TAG, "is other server user,can't choose");
            return;
        }
        // Set once a child screen has returned a result in onActivityResult, after which further
        // taps are ignored while this screen closes.
        if (hasChosen) {
            Log.w(TAG, "has choose");
            return;
        }
        if (radioMode) {
            UserManager.getInstance().clearAllSelectedUserInList();
        }

        // Blocked users cannot be picked for these purposes. The toast text is chosen by purpose:
        // one for call purposes, one for broadcast, and a third for group creation or adding
        // members.
        if (("broadcast".equals(mperpose) || "voip_call".equals(mperpose) || "voip_invite".equals(mperpose) || "create_group".equals(mperpose) || "add_group_member".equals(mperpose)) &&
                user != null && UserManager.getInstance().getBlockData().getData().contains(user.getName())) {
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(this,
                    ("voip_invite".equals(mperpose) || "voip_call".equals(mperpose)) ? StringResourceIds.lng_account_block_alert_4 : "broadcast".equals(mperpose) ? StringResourceIds.lng_account_block_alert_5 : StringResourceIds.lng_account_block_alert_2)));
            return;
        }

        // The icon's tag carries a status string set by the adapter; the value "forbidden" stops
        // selection further down.
        View selectStatusIcon = v.findViewById(ResourceIds.is_select_img);
        String geoLevel = (String) selectStatusIcon.getTag();
        // Tapping an already selected user deselects it, with no limit checks.
        if (UserManager.getInstance().isUserSelected(user)) {
            memberAdapter.updateSelection(pos, false);
        } else {
            if(chooseMoreMode && itemCount >= 50){
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.new_transform_1));
                return;
            }

            // maxSelect comes from the signed-in user's 61Suo level: NO_OFFICIAL_POST or
            // ROOM_DIRECTOR allow 3, CHIEF_STAFF allows 2, CHARGE_DIRECTOR or INSTITUTE_DIRECTOR
            // allow 1, and any other value keeps 3. In 61Suo mode a tap is refused when itemCount
            // has reached it.
            String lv1 = PrivateInfoManager.Companion.getInstance().getLevel61Suo();
            String nextLevel = null;
            Akeychat.Level currentLevel = Akeychat.Level.NO_OFFICIAL_POST;
            int maxSelect = 3;
            if(currentLevel.name().equals(lv1) || Akeychat.Level.ROOM_DIRECTOR.name().equals(lv1)){
                maxSelect = 3;
            } else  if(Akeychat.Level.CHIEF_STAFF.name().equals(lv1)){
                maxSelect = 2;
            } else if(Akeychat.Level.CHARGE_DIRECTOR.name().equals(lv1) || Akeychat.Level.INSTITUTE_DIRECTOR.name().equals(lv1)){
                maxSelect = 1;
            }


            // Maps this step's level to the next one up, for example ROOM_DIRECTOR to CHIEF_STAFF.
            // CHARGE_DIRECTOR goes to INSTITUTE_DIRECTOR, and any other value leaves nextLevel
            // null.
            if(currentLevel.name().equals(level61SuoLevel)){
                nextLevel = Akeychat.Level.ROOM_DIRECTOR.name();
            } else if(Akeychat.Level.ROOM_DIRECTOR.name().equals(level61SuoLevel)){
                nextLevel = Akeychat.Level.CHIEF_STAFF.name();
            } else if(Akeychat.Level.CHIEF_STAFF.name().equals(level61SuoLevel)){
                nextLevel = Akeychat.Level.CHARGE_DIRECTOR.name();
            } else if(Akeychat.Level.CHARGE_DIRECTOR.name().equals(level61SuoLevel)){
                nextLevel = Akeychat.Level.INSTITUTE_DIRECTOR.name();
            } else {
                Log.w(TAG, "other level ignore it");
            }

            //61锁安全设置，最多只能选3 个人
            if(is61Suo && itemCount >= maxSelect){
                Log.w(TAG, "61 suo select only 3 people can choose");
                return;
            }
            // Rows the adapter marked "forbidden" stay unselectable even after the limit checks
            // pass.
            if ("forbidden".equals(geoLevel)) {
                Log.i(TAG, "status is:" + geoLevel);
                return;
            }
            memberAdapter.updateSelection(pos, true);
            // In 61Suo mode the chosen user carries the next level, and another selection screen
            // opens for that level while picks remain. With maxSelect 3, picks made at itemCount 0
            // or 1 open it, but the third pick at itemCount 2 does not.
            if (is61Suo && user != null) {
                user.setLevel61Suo(nextLevel);
                //61锁，选完用户再弹选择界面
                if(nextLevel != null && itemCount < (maxSelect - 1)){
                    AkeyChatUtils.start61SuoSelectUserActivity(getIBaseActivity(),null,1,false, nextLevel, user.getName());
                }
            }
            // For single-target purposes the first pick acts at once: transfer opens the ownership
            // flow, and the two card purposes return that user.
            if ("select_a_user_transfer".equals(mperpose) && itemCount == 0) {
                startTransfer(obj);
            } else if ("select_a_target_send_card".equals(mperpose) && itemCount == 0) {
                finishWithCardTarget(user);
            } else if ("send_card_select_a_target".equals(mperpose) && itemCount == 0) {
                finishWithCardTarget(user);
            }
        }
        refreshConfirmButton();
    }

    /**
     * Returns the user's name with chat type "single" to the caller. A null user or the assistant
     * account closes the screen without setting a result.
     */
    private void finishWithCardTarget(User user) {
        if (user != null && !AkeyChatUtils.isAKeyAssistant(user.getName())) {
            Intent intent = new Intent();
            intent.putExtra("ucg-n", user.getName());
            intent.putExtra("select_a_chat", "single");
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Tapping a chip in the horizontal selected strip removes that user through selectListener,
     * using the tag on its avatar. This is disabled in 61Suo mode and after a result has been
     * chosen.
     */
    private void onSelectedItemClick(AdapterView<?> parent, View v, int pos, long id) {
        if (hasChosen) {
            Log.w(TAG, "has choose");
            return;
        }
        if(is61Suo){
            return;
        }
        View selectStatusIcon = v.findViewById(ResourceIds.avatar_img);
        Object nameTag = selectStatusIcon.getTag();
        selectListener.callback(nameTag, false);
    }

    /**
     * Runs on every global layout. The side bar hides when the visible frame ends above two thirds
     * of the window height, as happens when the keyboard is up. For example, with height 1800 the
     * threshold is 1200, so a frame bottom of 1000 hides it and 1800 shows it.
     */
    private void updateSideBarVisibility() {
        View windowView = getWindow().getDecorView();
        int rootHeight = windowView.getHeight();
        Rect frame = new Rect();
        windowView.getWindowVisibleDisplayFrame(frame);
        int frameBottom = frame.bottom;
        if (rootHeight * 2 / 3 > frameBottom) {
            sideBar.setVisibility(View.GONE);
        } else {
            sideBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Long-pressing a member row passes that row's name view, the group and this activity to the
     * shared helper, which decides whether the press is consumed.
     */
    private boolean onGroupMemberLongClick(View v) {
        View nameText = v.findViewById(ResourceIds.contact_name_txt);
        return AkeyChatUtils.handleGroupMemberLongClick(nameText, currentGroup, getIBaseActivity());
    }

    /**
     * Only the first character of the touched letter is used. A -1 position means no entry starts
     * with it, and the list does not move.
     */
    private void scrollToSection(String label) {
        int sectionForLabel = memberAdapter.getPositionForSection(label.charAt(0));
        if (sectionForLabel != -1) {
            listView.setSelection(sectionForLabel);
        }
    }

    /**
     * With more than one person selected, every pick is cleared, a toast is shown, and the dialog
     * stays open. Otherwise the dialog closes, a progress dialog appears and a
     * GroupOwnerTransferEvent is posted. Its outcome comes back as the NamedPair event handled
     * near the end of this class.
     */
    private void confirmTransferOwner(AKeyDialog dialog, final String displayName, final GroupUser u, final View v) {
        int selectedCount = selectedAdapter.getCount();
        if (selectedCount > 1) {
            for (int j = 0; j < selectedCount; j++) {
                Object item = selectedAdapter.getItem(j);
                // Items are cast straight to User here, unlike the cancel path below, which also
                // accepts GroupUser.
                User selectedUser = (User) item;
                GroupUser gu = currentGroup.getMemberByName(selectedUser.getName());
                memberAdapter.updateSelection(gu, false);
            }
            selectedAdapter.clear();
            refreshConfirmButton();

            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.transfer_target_too_much));
            return;
        }
        dialog.dismiss();
        if (currentGroup != null) {
            getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResourceIds.transfering_group_owner) + displayName);
            EventBus.getDefault().post(new GroupOwnerTransferEvent(currentGroup.getSimpleName(), u.getName()));
        } else {
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.group_not_exist_transfer_failed));
        }
    }

    /**
     * Dismisses the dialog, unchecks each selected person in the member list, and empties the
     * selected strip. Items that are neither User nor GroupUser are logged and skipped.
     */
    private void cancelTransferSelection(AKeyDialog dialog, View v) {
        dialog.dismiss();
        int selectedCount = selectedAdapter.getCount();
        for (int j = 0; j < selectedCount; j++) {
            Object objx = selectedAdapter.getItem(j);
            User userx;
            if (objx instanceof User) {
                userx = (User) objx;
            } else if (objx instanceof GroupUser) {
                userx = ((GroupUser) objx).getUser();
            } else {
                Log.w(TAG, "error object:" + objx);
                continue;
            }
            GroupUser gu = currentGroup.getMemberByName(userx.getName());
            memberAdapter.updateSelection(gu, false);
        }
        selectedAdapter.clear();
        refreshConfirmButton();
    }

    /**
     * Members count as hidden only for a bound group that has member hiding on and when the
     * current account is neither its owner nor a manager.
     */
    private boolean isMemberHidden(){
        if(currentGroup != null){
            String accountName = UserManager.getInstance().getUserMe().getName();
            boolean isOwnerOrManager = currentGroup.isOwnerOrManager(accountName);
            return !isOwnerOrManager && currentGroup.isMemberHide();
        }
        return false;
    }
    /**
     * Must run after setContentView in onCreate. Intent flags are read first because almost every
     * later view step branches on them, and reloadList() is called only after selectedAdapter
     * exists because loadData ends in refreshConfirmButton, which reads it.
     */
    private void init() {
        //获取初始化信息

        String message = "";
        Intent intent = getIntent();
        // With no intent, every mode flag keeps its field default and only the generic setup below
        // runs.
        if (intent != null) {
            fromRecent = intent.getBooleanExtra("is_from_recent", false);
            mperpose = intent.getStringExtra("purpose");
            selectGroupFromMore = intent.getBooleanExtra("select_a_group_from_more", false);
            radioMode = intent.getBooleanExtra("radioMode", false);
            is61Suo = intent.getBooleanExtra("is_61_suo",false);
            level61SuoLevel = intent.getStringExtra("key_61_suo_level");
            curUser61Suo = intent.getStringExtra("key_61_suo_cur_user");
            message = intent.getStringExtra("extra_back_text");
            String groupKey = intent.getStringExtra("aim_group");
            currentGroup = GroupManager.getInstance().getGroupBySimpleName(groupKey);
            removeMe = intent.getBooleanExtra("extra_remove_me", false);
            // May become null here; loadContacts restores the friend-list default when that
            // happens.
            dataSource = intent.getStringExtra("extra_data_source");
            selectMore = intent.getBooleanExtra("extra_select_more", true);
            //转发聊天记录时，是否显示选择项目
            chooseMoreMode = intent.getBooleanExtra("is_choose_more", false);
            initData();
        }
        Log.i(TAG, "mperpose is " + mperpose);
        // Broadcast starts from an empty waiting-to-transmit list.
        if ("broadcast".equals(mperpose)) {
            MessageManager.getInstance().clearWaitingTransmitList();
        }
        // Wraps the shared selection callback so every add or remove also refreshes the confirm
        // button and both adapters.
        selectListener = new UserSelectionCallback(UserListActivity.this, radioMode) {
            @Override
            public void callback(Object obj, boolean removeAll) {
                super.callback(obj, removeAll);
                refreshConfirmButton();
            }
        };
        // Paired with unregister in onDestroy; the @Subscribe handlers below depend on it.
        EventBus.getDefault().register(this);
        titleText = findViewById(ResourceIds.tv_title_back);
        selectAllText = findViewById(ResourceIds.tvSelectAll);
        readLayout = findViewById(ResourceIds.read_layout);
        // The read-only option shows only when the config enables it, the purpose allows it, and
        // the screen is neither broadcast nor multi-forward.
        boolean showOnlyReadIcon = AppConfigManager.getInstance().isShowOnlyReadIcon() && SessionManager.getInstance().isShowOnlyReadIconByPurpose(mperpose) && !"broadcast".equals(mperpose) && !chooseMoreMode;
        readLayout.setVisibility(showOnlyReadIcon ? View.VISIBLE :View.GONE);
        selectAllReadIcon = findViewById(ResourceIds.select_all_read);
        selectAllReadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the config forces read-only sessions, the option stays selected and cannot
                // be turned off. Otherwise each tap flips the icon and the flag together.
                if(AppConfigManager.getInstance().isOnlyReadSession()){
                    selectAllReadIcon.setImageResource(DrawableResources2.ic_user_selected);
                    onlyReadSelected = true;
                    return;
                }
                if(onlyReadSelected){
                    selectAllReadIcon.setImageResource(DrawableResources2.ic_user_unselect);
                } else {
                    selectAllReadIcon.setImageResource(DrawableResources2.ic_user_selected);
                }
                onlyReadSelected = !onlyReadSelected;
            }
        });
        // The initial state copies the config value, so a forced read-only session starts already
        // checked.
        if(showOnlyReadIcon) {
            onlyReadSelected = AppConfigManager.getInstance().isOnlyReadSession();
            if (onlyReadSelected) {
                selectAllReadIcon.setImageResource(DrawableResources2.ic_user_selected);
            } else {
                selectAllReadIcon.setImageResource(DrawableResources2.ic_user_unselect);
            }
        }
        titleText.setText(ResourceUtils.getString(this, StringResourceIds.select_user));
        titleText.setOnClickListener(view -> onTitleBackClick(view));
        // In 61Suo mode the title names the level being picked at this step, and a custom back
        // text is ignored. Outside that mode a non-empty "extra_back_text" replaces the default
        // title.
        if(is61Suo){
            if(Akeychat.Level.NO_OFFICIAL_POST.name().equals(level61SuoLevel)){
                titleText.setText(ResourceUtils.getString(this, StringResourceIds.select_room_director));
            } else if(Akeychat.Level.ROOM_DIRECTOR.name().equals(level61SuoLevel)){
                titleText.setText(ResourceUtils.getString(this, StringResourceIds.select_chief_staff));
            } else if(Akeychat.Level.CHIEF_STAFF.name().equals(level61SuoLevel)){
                titleText.setText(ResourceUtils.getString(this, StringResourceIds.select_charge_director));
            } else if(Akeychat.Level.CHARGE_DIRECTOR.name().equals(level61SuoLevel)){
                titleText.setText(ResourceUtils.getString(this, StringResourceIds.select_institute_director));
            }
        } else if (!TextUtils.isEmpty(message)) {
            titleText.setText(message);
        }

        // Select-all appears only for broadcast and adding group members.
        if ("broadcast".equals(mperpose) || "add_group_member".equals(mperpose)) {
            selectAllText.setVisibility(View.VISIBLE);
            selectAllText.setOnClickListener(view -> onSelectAllClick(view));
        }

        LinearLayout confirmButtonLayout = findViewById(ResourceIds.ensure_btn_layout);
        // Purposes that only show members, or that act on the first tap, have no confirm button.
        if ("select_a_target_send_card".equals(mperpose) || "display_whole_group_member".equals(mperpose) ||
                "display_unread_member".equals(mperpose) || "display_read_member".equals(mperpose)
                || "display_burn_member".equals(mperpose) || "select_a_user_transfer".equals(mperpose) ||
                "display_unburn_member".equals(mperpose)) {
            confirmButtonLayout.setVisibility(View.GONE);
        } else {
            confirmButtonLayout.setVisibility(View.VISIBLE);
        }

        EditText searchEditText = (EditText) findViewById(ResourceIds.et_search);
        searchEditText.setOnKeyListener((v, keyCode, event) -> onSearchKey(searchEditText, v, keyCode, event));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the search text at 128 characters. Pasting 130 characters keeps the first
                // 128 and moves the cursor to the end. The setText call fires this watcher again,
                // but the length is then 128, so it does not repeat.
                String pin = searchEditText.getText().toString();
                if (pin != null && pin.length() > 128) {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.code_login_10, 128));
                    searchEditText.setText(pin.substring(0, 128));
                    searchEditText.setSelection(searchEditText.getText().length());
                }
            }
        });
        //每隔300毫秒，输出在这300毫秒内最新一次的元素

        clickDispoable = RxTextView.textChanges(searchEditText).toFlowable(BackpressureStrategy.LATEST)
                .throttleLast(300, TimeUnit.MILLISECONDS)//设置我们的时间间隔，和时间单位
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    //启动界面时文本框的初始值也会发出一次，跳过第一次
                    boolean skipFirst = true;

                    @Override
                    public void accept(CharSequence s) throws Exception {
                        // RxTextView emits the field's current text on subscribe, which is
                        // skipped. Each later value, the last one in every 300 ms window, becomes
                        // the keyword and reloads with keyReload false.
                        if (skipFirst) {
                            skipFirst = false;
                        } else {
                            if (s == null) {
                                searchKeyword = null;
                            } else {
                                searchKeyword = s.toString();
                            }
                            reloadList();
                        }
                    }
                });

        goToOtherView = findViewById(ResourceIds.go_to_other);
        TextView goTOAddress = findViewById(ResourceIds.go_to_address);
        ImageView goAddressLine = findViewById(ResourceIds.go_to_address_line);
        // Subscribes the address link so that at most one tap every 500 ms opens
        // AddressBookActivity with the same purpose.
        if("create_group".equals(mperpose)| "select_any_users".equals(mperpose) && selectGroupFromMore){
            addressObserver = new RxObserver() {

                @Override
                public void onNext(@NonNull Object o) {
                    Intent intent = new Intent(context, AddressBookActivity.class);
                    intent.putExtra("purpose", mperpose);
                    startActivity(intent);
                }
            };
            RxView.clicks(goTOAddress).throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(addressObserver);
        }

        //转到地址簿页面
        if ("add_group_member".equals(mperpose) || "select_any_users".equals(mperpose)) {
            // For adding members or picking any users, the other-view link becomes a link to the
            // address book, hidden when the config turns the address book off. Requests 16 and 24
            // come back through the default branch of onActivityResult.
            if(!is61Suo) {
                goToOtherView.setText(ResourceUtils.getString(context, StringResourceIds.select_from_address));
            }
            if (!AppConfigManager.getInstance().isShowAddress()) {
                goToOtherView.setVisibility(View.GONE);
            }
            goToGroupObserver = new RxObserver() {
                @Override
                public void onNext(@NonNull Object attachment) {
                    if (currentGroup == null)
                        Log.w(TAG, "group is null");
                    Intent intent1 = new Intent(UserListActivity.this, AddressBookActivity.class);
                    intent1.putExtra("purpose", mperpose);

                    // "select_any_users" passes on the forbidden list and radio mode. Adding
                    // members passes the group's simple name instead.
                    if ("select_any_users".equals(mperpose)) {
                        intent1.putExtra("forbidden_list", intent.getStringArrayListExtra("forbidden_list"));
                        intent1.putExtra("radioMode", radioMode);
                        startActivityForResult(intent1, 16);
                    } else {
                        intent1.putExtra("group_simplename", currentGroup.getSimpleName());
                        startActivityForResult(intent1, 24);
                    }
                }
            };
            RxView.clicks(goToOtherView).throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(goToGroupObserver);
        } else {

            // Otherwise the link opens the group list. The request code depends on the purpose: 22
            // for forwarding, cards and the fallback, 29, 31 and 19 for the three encoded forward
            // purposes, 6 for broadcast, 27 for outside sending and 30 for the share action.
            goToGroupObserver = new RxObserver() {

                @Override
                public void onNext(@NonNull Object attachment) {
                    String messageType = getIntent().getStringExtra("message_type");
                    // getIntent() returns this activity's own intent object, so setClass and the
                    // extras below change it. Later getIntent() calls in this class see these
                    // changes.
                    Intent intent1 = getIntent();
                    intent1.setClass(context, GroupListActivity.class);
                    intent1.putExtra("is_choose_more", chooseMoreMode);
                    if (getIntent().getBooleanExtra("message_forwarding", false)) {
                        intent1.putExtra("message_forwarding", true);
                        intent1.putExtra("message_type", messageType);
                        startActivityForResult(intent1, 22);
                    } else if ("select_a_target_send_card".equals(mperpose)) {
                        intent1.putExtra("purpose", "select_a_target_send_card");
                        startActivityForResult(intent1, 22);
                    } else if ("dHJhbnNtaXQtYQ==".equals(mperpose)) {
                        intent1.putExtra("purpose", mperpose);
                        intent1.putExtra("a-m-k", (IMMessage.ArticleMsgInfo) getIntent().getParcelableExtra("a-m-k"));
                        startActivityForResult(intent1, 29);
                    } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(mperpose)) {
                        intent1.putExtra("purpose", mperpose);
                        intent1.putExtra("message.im.key", getIntent().getStringExtra("message.im.key"));
                        startActivityForResult(intent1, 31);
                    } else if ("dHJhbnNtaXRfbXNncw==".equals(mperpose)) {
                        intent1.putExtra("purpose", mperpose);
                        startActivityForResult(intent1, 19);
                    } else if ("send_card_select_a_target".equals(mperpose)) {
                        intent1.putExtra("purpose", "send_card_select_a_target");
                        startActivityForResult(intent1, 22);
                    } else if ("broadcast".equals(mperpose)) {
                        intent1.putExtra("purpose", mperpose);
                        startActivityForResult(intent1, 6);
                    } else if ("outside_send".equals(mperpose)) {
                        intent1.putExtra("purpose", mperpose);
                        startActivityForResult(intent1, 27);
                    } else if ("com.zc.rxl.ak_share_action".equals(mperpose)) {
                        intent1.putExtra("purpose", mperpose);
                        intent1.putExtra("ak-data", getIntent().getStringExtra("ak-data"));
                        startActivityForResult(intent1, 30);
                    } else {
                        // The fallback opens the group list and, unless picking a group from the
                        // more menu, closes this screen straight away.
                        startActivityForResult(intent1, 22);
                        if (!selectGroupFromMore)
                            finishAndClearSelectedData();
                    }
                }
            };

            RxView.clicks(goToOtherView).throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(goToGroupObserver);
        }

        // Starts disabled and dimmed to 0.7 alpha; refreshConfirmButton enables it once someone is
        // selected, or always for group creation.
        confirmButton = findViewById(ResourceIds.confirm_btn);
        confirmButton.setClickable(false);
        confirmButton.setAlpha((float) 0.7);
        confirmObserver = new RxObserver() {

            @Override
            public void onNext(@NonNull Object o) {
                int selectSize = selectedAdapter.getCount();
                // Group creation may be confirmed with nobody chosen; every other purpose needs at
                // least one pick.
                if (!"create_group".equals(mperpose) && selectSize == 0) {//建群允许不选人
                    return;
                }
                if (!AkeyChatUtils.checkIsConnected())
                    return;
                // Multi-forward mode skips every check below and forwards to the selected people
                // at once, closing the chooser and showing a toast on success.
                if(chooseMoreMode){
                    MessageManager.getInstance().newTransform(UserListActivity.this, getTransmitMessages(),
                            new Object[]{getIntent().getType(),(Uri)getIntent().getParcelableExtra(Intent.EXTRA_STREAM),getIntent()}, new ResultCallback() {
                                @Override
                                public void onSuccess() {
                                    runOnUiThread(()-> {
                                        AKApplication.closeChooseMemberActivity();
                                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.new_transform_8));
                                    });
                                }

                                @Override
                                public void onFailed() {
                                    runOnUiThread(()-> getIBaseActivity().showToast(ResourceUtils.getString(AKApplication.getResourceForString(), StringResourceIds.forwarding_failed)));
                                }
                            }, null, chooseMoreMode);
                } else {
                    // Before confirming, when read-only sessions are forced, each outgoing file
                    // must pass FileUtil's share-out check by file name, and a failure stops with
                    // a dialog.
                    ChatMessage tmpMsg = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
                    String broadcastName = ForwardHelper.getBroadcastName(selectedAdapter.getSelectedJids());
                    try {
                        Log.i(TAG, "will do call back");
                        if(AppConfigManager.getInstance().isOnlyReadSession()){
                            if(tmpMsg != null){
                                Attachment attachment = tmpMsg.getAttachment();
                                if(attachment != null){
                                    String srcUrl = attachment.getSrcUri();
                                    if(!TextUtils.isEmpty(srcUrl)){
                                        // Images and videos get an extension so the name-based
                                        // check can judge them. For example, an image whose source
                                        // URI is "abc" is checked as "abc.jpg".
                                        if("image".equals(tmpMsg.getType())){
                                            srcUrl += ".jpg";
                                        } else if("video".equals(tmpMsg.getType())){
                                            srcUrl += ".mp4";
                                        }
                                        boolean shareFileOut = FileUtil.judgeCanReviewByFileName(srcUrl, "directory".equals(attachment.getAkcType()));
                                        if(!shareFileOut){
                                            AKeyDialog alertDialog = new AKeyDialog(UserListActivity.this);
                                            alertDialog.setTitle(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_title));
                                            alertDialog.setMessage(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_content1));
                                            alertDialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.ok), view -> {
                                                alertDialog.dismiss();
                                            });
                                            alertDialog.show();
                                            return;
                                        }
                                    } else {
                                        Log.i(TAG, "readstatus filename is null or "+srcUrl);
                                    }
                                } else {
                                    Log.i(TAG, "readstatus attachment is null or "+attachment);
                                }
                            } else {
                                // With no single temp message, the waiting batch is checked. If
                                // every message fails, an info dialog is shown. If only some fail,
                                // the dialog's transmit button drops the failing ones and forwards
                                // the rest. Either way the normal path stops here.
                                List<ChatMessage> forwardingMsg = MessageManager.getInstance().getWaitingForTransmit();
                                List<ChatMessage> cantShareOutMsg = new ArrayList<>();
                                if(forwardingMsg != null && forwardingMsg.size() > 0) {
                                    for(ChatMessage chatmsg : forwardingMsg){
                                        Attachment attachment = chatmsg.getAttachment();
                                        if(attachment != null){
                                            String srcUrl = attachment.getFilename();
                                            if(!TextUtils.isEmpty(srcUrl)){
                                                if("image".equals(chatmsg.getType())){
                                                    srcUrl += ".jpg";
                                                } else if("video".equals(chatmsg.getType())){
                                                    srcUrl += ".mp4";
                                                }
                                                boolean shareFileOut = FileUtil.judgeCanReviewByFileName(srcUrl, "directory".equals(attachment.getAkcType()));
                                                if(!shareFileOut){
                                                    cantShareOutMsg.add(chatmsg);
                                                }
                                            }
                                        }
                                    }
                                    if(cantShareOutMsg.size() > 0) {
                                        AKeyDialog alertDialog = new AKeyDialog(UserListActivity.this);
                                        if(cantShareOutMsg.size() == forwardingMsg.size()){
                                            alertDialog.setTitle(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_title));
                                            alertDialog.setMessage(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_content1));
                                            alertDialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.ok), view -> {
                                                alertDialog.dismiss();
                                            });
                                            alertDialog.show();
                                        } else {
                                            alertDialog.setTitle(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_title));
                                            alertDialog.setMessage(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_content2));
                                            alertDialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.cancel), view -> {
                                                alertDialog.dismiss();
                                            });
                                            alertDialog.setNegativeButton(ResourceUtils.getString(context, StringResourceIds.transmit), view -> {
                                                alertDialog.dismiss();
                                                forwardingMsg.removeAll(cantShareOutMsg);
                                                ForwardHelper.forwardConfirm(getIBaseActivity(), broadcastName, mperpose, tmpMsg,()-> confirmSelection(selectSize));
                                            });
                                            alertDialog.show();
                                        }
                                        return;
                                    }
                                } else {
                                    // With nothing waiting, an incoming shared stream is checked
                                    // by its resolved path instead.
                                    Uri streamUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                                    if(streamUri != null){
                                        String path = FileUtil.getPath(UserListActivity.this, streamUri);
                                        boolean shareFileOut = FileUtil.judgeCanReviewByFileName(path, false);
                                        if(!shareFileOut){
                                            AKeyDialog alertDialog = new AKeyDialog(UserListActivity.this);
                                            alertDialog.setTitle(ResourceUtils.getString(context, StringResourceIds.transForm_dialog_hint_title));
                                            alertDialog.setMessage(ResourceUtils.getString(context, StringResourceIds.send_dialog_hint_content1));
                                            alertDialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.ok), view -> {
                                                alertDialog.dismiss();
                                            });
                                            alertDialog.show();
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception in these checks is logged and the flow continues to
                        // confirmation. It stops only if logging itself throws.
                        try {
                            AkeyChatUtils.logException(e);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            return;
                        }
                    }
                    try {
                        // With read-only chosen, the tip is built here. An empty confirm text, or
                        // one listing several names joined by "、", gets the user's own nickname in
                        // front. Any text longer than 15 characters is cut to 12 plus "...", so 20
                        // characters become 15.
                        if(onlyReadSelected){
                            String confirmText = ForwardHelper.getConfirmTip(UserListActivity.this, mperpose, tmpMsg, broadcastName, true);
                            String confirmTip;
                            if(TextUtils.isEmpty(confirmText) || confirmText.contains("、")){
                                String fullPart = UserManager.getInstance().getUserMe().getNickName()+"、"+confirmText;
                                if(fullPart.length() > 15){
                                    fullPart = fullPart.substring(0,12)+"...";
                                }
                                confirmTip = ResourceUtils.getString(context, StringResourceIds.new_transform_4, fullPart);
                            } else {
                                String bdTip = confirmText;
                                if(confirmText.length() > 15){
                                    bdTip = confirmText.substring(0,12)+"...";
                                }
                                confirmTip = ResourceUtils.getString(context, StringResourceIds.only_read_send_one, bdTip);
                            }
                            // The dialog's send button calls confirmSelection, so this branch
                            // returns before the generic forward confirmation.
                            showConfirmDialog(confirmTip,null,selectSize);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // The helper shows its own confirmation and then calls confirmSelection with
                    // the count captured at tap time.
                    ForwardHelper.forwardConfirm(getIBaseActivity(), broadcastName, mperpose, tmpMsg,()-> confirmSelection(selectSize));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Log.w(TAG, "check error");
            }
        };
        // Taps arriving within 2 seconds of an accepted tap are dropped, so one confirm cannot
        // start the action twice.
        RxView.clicks(confirmButton).throttleFirst(2000, TimeUnit.MILLISECONDS).subscribe(confirmObserver);

        listView = findViewById(ResourceIds.contacts_list);
        listView.setOnItemClickListener((parent, v, pos, id) -> onListItemClick(parent, v, pos, id));

        // Registered so that finishAndClearSelectedData reaches this screen too; onDestroy removes
        // it.
        UserManager.getInstance().registerUserSelectListener(selectListener);

        HorizontalListView horizontalListView = (HorizontalListView) findViewById(ResourceIds.selected_user_list);
        // The selected strip is built from UserManager's selected-user list, which onListItemClick
        // and the selection callback modify.
        selectedAdapter = new SelectedUserAdapter(this, UserManager.getInstance().getSelectedUserList());
        horizontalListView.setAdapter(selectedAdapter);
        horizontalListView.setOnItemClickListener((parent, v, pos, id) -> onSelectedItemClick(parent, v, pos, id));
        sortComparator = new UserSortComparator(true);
        // The first load runs with firstResume still true, so its sort shows the loading dialog.
        reloadList();

        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> updateSideBarVisibility());
        // memberAdapter is never null here because every branch at the end of loadData assigns one
        // before this line runs.
        memberAdapter.setNeedShowOnlyRead(SessionManager.getInstance().isShowOnlyReadIconByPurpose(mperpose));
    }

    private boolean onlyReadSelected;

    private ImageView selectAllReadIcon;
    /**
     * Loaded once in initData; loadData uses its type to show friends without the assistant when a
     * card message is being forwarded.
     */
    private ChatMessage tmpMsg;

    private void initData() {
        tmpMsg = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
    }

    private void dismissLoggedOffDialog(View v) {
        loggedOffDialog.dismiss();
    }

    /**
     * Sorts the snapshot with the comparator, then moves the group owner to the front with
     * managers after it, tagging their roles, and emits the list once before completing. For
     * example, sorted [A, B(owner), C(manager), D] becomes [B, C, A, D].
     */
    private void sortMembers (ObservableEmitter emitter, ArrayList sortedList){
        Collections.sort(sortedList, sortComparator);
        List groupOwners = null;
        if (currentGroup != null) {
            for (Object obj : sortedList) {
                if (!(obj instanceof GroupUser)) {
                    continue;
                }
                if (currentGroup.isOwner(((GroupUser) obj).getName())) {
                    if (groupOwners == null) {
                        groupOwners = new ArrayList<>();
                    }
                    ((GroupUser) obj).setGroupRole("group_owner");
                    // The owner is inserted at index 0 and managers are appended, so the owner
                    // leads even when a manager was met first.
                    groupOwners.add(0, (GroupUser) obj);
                } else if(currentGroup.isOwnerOrManager(((GroupUser) obj).getName())) {
                    if (groupOwners == null) {
                        groupOwners = new ArrayList<>();
                    }
                    ((GroupUser) obj).setGroupRole("group_manager");
                    groupOwners.add((GroupUser) obj);
                }
            }
        }
        if (groupOwners != null) {
            // Removing before re-adding at index 0 keeps owner and managers from appearing twice.
            sortedList.removeAll(groupOwners);
            sortedList.addAll(0, groupOwners);
        }
        emitter.onNext(sortedList);
        emitter.onComplete();
    }
    /**
     * Skipped in 61Suo mode, where loadData fetches the list from queryApprovalList. A data source
     * other than the two known values leaves userList as it was.
     */
    private void loadContacts() {
        if (is61Suo) {
            return;
        }
        if (TextUtils.isEmpty(dataSource)) {
            dataSource = "ds_friend_list";
        }
        switch (dataSource) {
            case "ds_friend_list":
                List tt = UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack();
                loadUserList(tt);
                break;
            case "ds_group_members":
                if (currentGroup == null) {
                    String groupkey = getIntent().getStringExtra("aim_group");
                    Log.e(TAG, "the group is null groupkey is " + groupkey);
                    return;
                }
                loadMembersFromMap(currentGroup.getMemberMap());
                break;
        }
        // With "extra_remove_me" set, the signed-in account is taken out of whichever list was
        // loaded.
        if (removeMe) {
            removeSelfFromList();
        }
    }

    /**
     * Sets the label to the confirm text with the count, or the plain text when nothing is
     * selected. Group creation is always clickable, while other purposes are dimmed and not
     * clickable at zero. Both adapters are redrawn, so every selection change updates check marks
     * and chips through this method.
     */
    private void refreshConfirmButton() {
        int selectedCount = selectedAdapter.getCount();
        if (selectedCount > 0) {
            confirmButton.setText(String.format(ResourceUtils.getString(context, StringResourceIds.confirm_x), selectedCount));
        } else {
            confirmButton.setText(ResourceUtils.getString(context, StringResourceIds.confirm));
        }
        if ("create_group".equals(mperpose)) {
            confirmButton.setClickable(true);
            confirmButton.setAlpha(1);
        } else if (selectedCount == 0) {
            confirmButton.setClickable(false);
            confirmButton.setAlpha((float) 0.7);
        } else {
            confirmButton.setClickable(true);
            confirmButton.setAlpha(1);
        }

        memberAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the messages to forward by purpose: the temp message for one encoded purpose, the
     * waiting list for another, or a message built from the share intent. Any other purpose yields
     * an empty list.
     */
    private List getTransmitMessages(){
        List<ChatMessage> msgs = new ArrayList<>();
        if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(mperpose)) {
            ChatMessage tmpMessage = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
            msgs.add(tmpMessage);
        } else if ("dHJhbnNtaXRfbXNncw==".equals(mperpose)) {
            // Uses MessageManager's returned list object itself rather than a new list.
            List<ChatMessage> list = MessageManager.getInstance().getWaitingForTransmit();
            msgs = list;
        } else if ("com.zc.rxl.ak_share_action".equals(mperpose)) {
            ChatMessage chatMsg = AkeyChatUtils.generateAKShareMsgByIntent(UserManager.getInstance().getUserMe().getJID(),"single",getIntent());
            msgs.add(chatMsg);
        }
        return msgs;
    }
    /**
     * Returns Unit so it can serve as the Kotlin callback given to ForwardHelper.forwardConfirm.
     * sessionPending is set first so a following NameWrapper event can mark the new session
     * read-only.
     */
    private Unit confirmSelection(int selectSize) {
        sessionPending = true;
        if ("dHJhbnNtaXQtYQ==".equals(mperpose)) {
            IMMessage.ArticleMsgInfo articleMsgInfo = getIntent().getParcelableExtra("a-m-k");
            // A single target is forwarded to directly. Several targets are gathered into a new
            // group, with the article message attached, through CreateGroupTask and groupCallback.
            if (selectSize == 1) {
                newTransForm((User) selectedAdapter.getItem(0));
            } else {
                GroupUser gu;
                ArrayList<String> memberList = new ArrayList<>();
                for (int j = 0; j < selectSize; j++) {
                    Object obj = selectedAdapter.getItem(j);
                    User user;
                    if (obj instanceof User) {
                        user = (User) obj;

                    } else if (obj instanceof GroupUser) {
                        gu = (GroupUser) obj;
                        user = gu.getUser();
                    } else {
                        Log.w(TAG, "illegal state");
                        continue;
                    }
                    // The assistant and the feedback account may not join a new group, so one of
                    // them among the picks stops the whole action with a toast.
                    if (AkeyChatUtils.isAKeyAssistant(user.getName())||user.isFeedBackMaster()) {
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(String.format(ResourceUtils.getString(context, StringResourceIds.x_exclude_group_member), DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user))));
                        return Unit.INSTANCE;
                    }
                    memberList.add(user.getJID());
                }

                ChatMessage tmpMessageKey = MessageManager.generateOneArticleMessage(articleMsgInfo, "group", "tmp-g");
                new CreateGroupTask(getIBaseActivity(), memberList, tmpMessageKey, !chooseMoreMode, groupCallback).execute("createGroup");
            }
        } else if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(mperpose)) {
            ChatMessage tmpMessage = MessageManager.getTmpMsg(getIntent().getStringExtra("message.im.key"));
            if (selectSize == 1) {
                Object selectedObj = selectedAdapter.getItem(0);
                newTransForm((User) selectedObj);
            } else {
                GroupUser gu;
                ArrayList<String> memberList = new ArrayList<>();
                for (int j = 0; j < selectSize; j++) {
                    Object obj = selectedAdapter.getItem(j);
                    User user;
                    if (obj instanceof User) {
                        user = (User) obj;

                    } else if (obj instanceof GroupUser) {
                        gu = (GroupUser) obj;
                        user = gu.getUser();
                    } else {
                        Log.w(TAG, "illegal state");
                        continue;
                    }
                    if (AkeyChatUtils.isAKeyAssistant(user.getName())||user.isFeedBackMaster()) {
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.x_exclude_group_member, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user))));
                        return Unit.INSTANCE;
                    }
                    memberList.add(user.getJID());
                }
                new CreateGroupTask(getIBaseActivity(), memberList, tmpMessage, !chooseMoreMode, groupCallback).execute("createGroup");
                return Unit.INSTANCE;
            }
        } else if ("dHJhbnNtaXRfbXNncw==".equals(mperpose)) {
            if (selectSize == 1) {
                Object selectedObj = selectedAdapter.getItem(0);
                newTransForm((User) selectedObj);
            } else {
                GroupUser gu;
                ArrayList<String> memberList = new ArrayList<>();
                for (int j = 0; j < selectSize; j++) {
                    Object obj = selectedAdapter.getItem(j);
                    User user;
                    if (obj instanceof User) {
                        user = (User) obj;

                    } else if (obj instanceof GroupUser) {
                        gu = (GroupUser) obj;
                        user = gu.getUser();
                    } else {
                        Log.w(TAG, "illegal state");
                        continue;
                    }
                    if (AkeyChatUtils.isAKeyAssistant(user.getName())||user.isFeedBackMaster()) {
                        EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.x_exclude_group_member, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user))));
                        return Unit.INSTANCE;
                    }
                    memberList.add(user.getJID());
                }
                CreateGroupTask createGroupTask = new CreateGroupTask(getIBaseActivity(), memberList,
                        null, !chooseMoreMode, groupCallback);
                // Marks the task with the batch-forward purpose; no temp message is passed for
                // this case.
                createGroupTask.setPurpose("dHJhbnNtaXRfbXNncw==");
                createGroupTask.execute("createGroup-for-transmit-more");
                return Unit.INSTANCE;
            }
        } else if ("select_a_user_transfer".equals(mperpose)) {
            // Transfer takes exactly one target. More than one shows a toast, and zero does
            // nothing.
            if (selectSize > 1) {
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.transfer_target_too_much));
            } else if (selectSize == 1) {
                Object obj = selectedAdapter.getItem(0);
                User user = null;
                if (obj instanceof User) {
                    user = (User) obj;
                } else if (obj instanceof GroupUser) {
                    user = ((GroupUser) obj).getUser();
                } else {
                    Log.w(TAG, "illegal state");
                    return Unit.INSTANCE;
                }
                // The pick is resolved to the group's member record, which startTransfer expects.
                GroupUser groupUser = currentGroup.getMemberByName(user.getName());
                startTransfer(groupUser);
            }
        } else if ("voip_call".equals(mperpose)) {
            GroupUser gu;
            ArrayList<String> memberList = new ArrayList<>();
            boolean isVideo = getIntent().getBooleanExtra("is_video", false);
            // A new call allows at most 31 selected people. For example, 32 picks show the limit
            // hint, worded as a video or audio conference from "is_video".
            if (selectSize > 31) {
                String hintTypeText = isVideo ? ResourceUtils.getString(context, StringResourceIds.video_conf) : ResourceUtils.getString(context, StringResourceIds.audio_conf);
                String hint = String.format(ResourceUtils.getString(context, StringResourceIds.video_conf_people_count_limit_hint), hintTypeText);
                getIBaseActivity().showToast(hint);
                return Unit.INSTANCE;
            }
            for (int j = 0; j < selectSize; j++) {
                Object obj = selectedAdapter.getItem(j);
                if (obj instanceof User) {
                    memberList.add(((User) obj).getName());
                } else if (obj instanceof GroupUser) {
                    gu = (GroupUser) obj;
                    memberList.add(gu.getName());
                }
            }
            VoIpManager.getInstance().launchAVConference(memberList, getIntent().getStringExtra("aim_group"), isVideo, false);
            finishAndClearSelectedData();

        } else if ("voip_invite".equals(mperpose)) {
            // Inviting needs a current call of either kind; with neither, the screen closes with a
            // toast.
            SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
            ThreeTeeCall t = VoIpManager.getInstance().getCurrentThreeTeeCall();
            if (t == null && sipCall == null) {
                getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.voip_conf_gone));
                finishAndClearSelectedData();
                return Unit.INSTANCE;
            }
            // Already invited people count against the same 31 limit. For example, 25 already in
            // plus 6 picked is allowed, while 25 plus 7 is refused.
            int invitedAlreadySize = 0;
            if (sipCall != null) {
                invitedAlreadySize = sipCall.callees.size();
            } else {
                invitedAlreadySize = t.getJoinedUser().size();
            }
            Object obj;
            ArrayList<String> memPurposegberList = new ArrayList<>();
            if (invitedAlreadySize + selectSize > 31) {
                String hintTypeText;
                if (sipCall != null && sipCall.isVideo) {
                    hintTypeText = ResourceUtils.getString(context, StringResourceIds.video_conf);
                } else if (t != null && t.isVideo()) {
                    hintTypeText = ResourceUtils.getString(context, StringResourceIds.video_conf);
                } else {
                    hintTypeText = ResourceUtils.getString(context, StringResourceIds.audio_conf);
                }
                String hint = String.format(ResourceUtils.getString(context, StringResourceIds.video_conf_people_count_limit_hint), hintTypeText);
                getIBaseActivity().showToast(hint);
                return Unit.INSTANCE;
            }
            User user = null;
            for (int j = 0; j < selectSize; j++) {
                obj = selectedAdapter.getItem(j);
                if (obj instanceof User) {
                    user = (User) obj;
                } else if (obj instanceof GroupUser) {
                    user = ((GroupUser) obj).getUser();
                } else {
                    continue;
                }
                memPurposegberList.add(user.getName());
            }
            // Both invites run if both call objects exist.
            if (sipCall != null) {
                VoIpManager.getInstance().inviteNewMemberIntoSipCallConference(memPurposegberList, sipCall.simpleGroupName);
            }
            if (t != null) {
                VoIpManager.getInstance().inviteNewMemberIntoSipCallConference(memPurposegberList, t.getSimpleName());
            }
            finishAndClearSelectedData();
        } else if ("broadcast".equals(mperpose)) {
            sendBackSelectedJids();
        } else if ("block_users".equals(mperpose)) {
            // Returns the selected names as a String array under "choose_data"; items are assumed
            // to be User.
            String[] resultString = new String[selectSize];
            Object rs;
            for (int j = 0; j < selectSize; j++) {
                rs = selectedAdapter.getItem(j);
                User u = (User) rs;
                resultString[j] = u.getName();
            }
            //定义一个Intent对象，将要传递的数据添加进去
            Intent intent2 = new Intent().putExtra("choose_data", resultString);
            //将结果返回给调用者
            setResult(RESULT_OK, intent2);
            //销毁Activity，类似返回
            finish();
        } else {
            // The fallback collects JIDs. The assistant or the feedback account may be chosen only
            // when it is the sole pick.
            GroupUser gu;
            ArrayList<String> memberList = new ArrayList<>();
            for (int j = 0; j < selectSize; j++) {
                Object obj = selectedAdapter.getItem(j);
                User user;
                if (obj instanceof User) {
                    user = (User) obj;
                } else if (obj instanceof GroupUser) {
                    gu = (GroupUser) obj;
                    user = gu.getUser();
                } else {
                    continue;
                }

                if ((AkeyChatUtils.isAKeyAssistant(user.getName())||user.isFeedBackMaster()) && selectSize > 1) {
                    EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(context, StringResourceIds.x_exclude_group_member, DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(user))));
                    return Unit.INSTANCE;
                }

                memberList.add(user.getJID());
            }
            // From the more menu the group is created directly. Otherwise the JID list goes back
            // to the caller as "aim_user_list".
            if (selectGroupFromMore) {
                new CreateGroupTask(getIBaseActivity(), memberList, (ChatMessage) null, true).execute("createGroup");
            } else {
                Intent intent = new Intent();
                intent.putExtra("aim_user_list", memberList);
                // The result is set before the checks below, so it stays set even when the
                // outside-send check refuses and the screen stays open.
                setResult(RESULT_OK, intent);
                if (AkeyChatUtils.isOutsideSend(mperpose)) {
                    User u = UserManager.getInstance().getContacterByUserName("customerservice");
                    // For outside sending, the "customerservice" contact may not be one of several
                    // targets.
                    if(memberList.size() > 1 && u != null && memberList.contains(u.getJID())){
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.multiple_forward_exclude_xiaomi));
                        Log.w(TAG, "can't contain akey assistant in multiple user transform");
                        return Unit.INSTANCE;
                    }
                    UserManager.getInstance().clearSelectedUserList();
                    finish();
                } else {
                    if (is61Suo) {
                        UserManager.getInstance().clearSelectedUserList();
                        finish();
                    } else {
                        // Adding members runs the invite through RunOperationTask with the
                        // inviting text. inviteMembers closes the screen or trims the selection
                        // itself.
                        if (mperpose.equals("add_group_member")) {
                            new RunOperationTask(() -> {
                                inviteMembers(memberList);
                            }, StringResourceIds.inviteing_group, false, getIBaseActivity()).execute("invite-member");
                        } else
                            finishAndClearSelectedData();
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }

    private void showHintDialog2(String message) {
        getIBaseActivity().showHintDialog(message);
    }

    /**
     * A non-null reply other than "success" is shown, and the selection is trimmed by the
     * overflow: current members plus invited minus the maximum. For example, 95 plus 10 minus 100
     * removes the last 5 picks. A null reply or "success" closes the screen.
     */
    private void inviteMembers(ArrayList memberList) {
        try {
            String message = GroupManager.getInstance().inviteMemberIntoExistGroup(
                    currentGroup.getName(),
                    memberList);
            if (message !=null && !"success".equals(message)) {
                runOnUiThread(() -> showHintDialog2(message));
                int maxMember = AppConfigManager.getInstance().getmMaxMemberCount();
                resetSelectedData(currentGroup.getMemberMap().size() + memberList.size() - maxMember);
            } else {
                finishAndClearSelectedData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps one target into a list so both overloads share the same forwarding call.
     */
    public void newTransForm(Object selectedObj) {
        ArrayList<Object> gs = new ArrayList<>();
        gs.add(selectedObj);
        newTransForm(gs);
    }

    /**
     * Forwards the purpose's messages, the intent type, the stream URI and the intent itself to
     * the given targets. On success a pending read-only JID is marked true, a
     * TransformFinishedEvent is posted and the chooser closes. On failure the pending JID is
     * marked false. The callbacks post UI work with runOnUiThread.
     */
    public void newTransForm(ArrayList<Object> groups) {
        MessageManager.getInstance().newTransform(this, getTransmitMessages(), new Object[]{getIntent().getType(),(Uri)getIntent().getParcelableExtra(Intent.EXTRA_STREAM),getIntent()}, new ResultCallback() {
            @Override
            public void onSuccess() {
                if (!TextUtils.isEmpty(pendingSessionJid)) {
                    SessionManager.getInstance().updateSessionReadStatusForCreate(pendingSessionJid, true);
                    pendingSessionJid = "";
                }
                runOnUiThread(()->{
                    EventBusHelper.sendEvent(new TransformFinishedEvent());
                    AKApplication.closeChooseMemberActivity();
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.new_transform_8));
                });
            }

            @Override
            public void onFailed() {
                if (!TextUtils.isEmpty(pendingSessionJid)) {
                    SessionManager.getInstance().updateSessionReadStatusForCreate(pendingSessionJid, false);
                    pendingSessionJid = "";
                }
                runOnUiThread(()->{
                    getIBaseActivity().showToast(ResourceUtils.getString(AKApplication.getResourceForString(), StringResourceIds.forwarding_failed));
                });
            }
        }, groups, chooseMoreMode);
    }

    /**
     * Returns the selected JIDs as "aim_user_list", closes every selection screen, and turns off
     * the exit animation.
     */
    private void sendBackSelectedJids() {
        Intent intent = new Intent();
        intent.putExtra("aim_user_list", selectedAdapter.getSelectedJids());
        setResult(RESULT_OK, intent);

        //清除已选数据并关闭页面
        finishAndClearSelectedData();
        //不做切换动画
        overridePendingTransition(0, 0);
    }

    /**
     * An empty hintInfo shows only a tip line; otherwise the dialog has a title and a message.
     * Send calls confirmSelection and dismisses the dialog, and cancel only dismisses it.
     */
    private void showConfirmDialog(String hintTitle, String hintInfo, int count) {
        tipDialog = new AKeyDialog(this);
        if(TextUtils.isEmpty(hintInfo)) {
            tipDialog.setTip(hintTitle);
        } else {
            tipDialog.setTitle(hintTitle);
            tipDialog.setMessage(hintInfo);
        }
        tipDialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // For a single read-only target, the session flag is set now. If that returns
                    // false, the JID is kept in pendingSessionJid for newTransForm's callback to
                    // apply. Exceptions are logged and sending continues.
                    if (onlyReadSelected && count == 1) {
                        User user = (User) selectedAdapter.getItem(0);
                        if (!SessionManager.getInstance().updateSessionReadStatusForCreate(user.getJID(), true)) {
                            pendingSessionJid = user.getJID();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "updateSessionReadStatusForCreate error is " + e.getMessage());
                }
                confirmSelection(count);
                tipDialog.dismiss();
            }
        });
        tipDialog.setNegativeButton(ResourceUtils.getString(context, StringResourceIds.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.show();
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so the user must confirm or cancel, and
     * cancelling clears the picks.
     */
    private void showTransferDialog(GroupUser u) {
        String displayName = u.getDisplayName();
        final AKeyDialog dialog = new AKeyDialog(UserListActivity.this);
        dialog.setTip(ResourceUtils.getString(context, StringResourceIds.ensure_transfer_to_x) + displayName + "?");
        dialog.setCanceledOnTouchOutside(false)
                .setPositiveButton(ResourceUtils.getString(context, StringResourceIds.yes), v -> {
                    confirmTransferOwner(dialog, displayName, u, v);
                })
                .setNegativeButton(ResourceUtils.getString(context, StringResourceIds.cancel), view -> {
                    cancelTransferSelection(dialog, view);
                });
        dialog.show();
    }

    /**
     * Created once and reused. Every call still clears the selection so the closed account cannot
     * stay chosen.
     */
    private void showLoggedOffDialog() {
        if (loggedOffDialog == null) {
            loggedOffDialog = new AKeyDialog(UserListActivity.this);
            loggedOffDialog.setTip(ResourceUtils.getString(context, StringResourceIds.logged_off));
            loggedOffDialog.setCanceledOnTouchOutside(true)
                    .setPositiveButton(ResourceUtils.getString(context, StringResourceIds.cancel), view -> {
                        dismissLoggedOffDialog(view);
                    });
        }
        selectedAdapter.clear();
        refreshConfirmButton();
        loggedOffDialog.show();
    }

    /**
     * Sorts a copy so the io-thread sort never touches userList while the main thread refills it.
     * The sorted list replaces the adapter's contents on the main thread. An error dismisses the
     * loading dialog and logs it.
     */
    private void sortAndRefresh(boolean showLoading) {
        if (showLoading) {
            getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResourceIds.loading));
        }
        final ArrayList snapshot = new ArrayList<>(userList);
        Observable.create(e -> sortMembers(e, snapshot)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver() {
            @Override
            public void onNext(Object userList) {
                // The framework calls this Object overload, which casts and hands off to the typed
                // overload below.
                onNext((ArrayList<Object>) userList);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                getIBaseActivity().dismissPGDialog();
                Log.w(TAG, "sort error");
            }

            public void onNext(ArrayList<Object> userList) {
                getIBaseActivity().dismissPGDialog();
                if (memberAdapter != null) {
                    memberAdapter.refreshList(userList);
                }
            }
        });
    }

    /**
     * The argument is cast to GroupUser. Friends are checked locally for a closed account, while
     * other members are looked up by name on an io thread. A lookup error still opens the transfer
     * dialog. A null member shows a toast, closes the screens, and sets RESULT_CANCELED.
     */
    private void startTransfer(Object obj) {
        GroupUser u = (GroupUser) obj;
        if (u != null) {
            if (UserManager.getInstance().isMyFriend(u.getName())) {
                User user = UserManager.getInstance().getUserInfoByJid(u.getJID());
                if (user != null && Akeychat.UserStatusType.CANCELEDUSER.name().equals(user.getAccountStatus())) {
                    //群主转让时，目标对象如果是已注销的用户，提示一下
                    showLoggedOffDialog();
                } else {
                    showTransferDialog(u);
                }
            } else {
                getIBaseActivity().showPGDialog(ResourceUtils.getString(context, StringResourceIds.please_wait));
                Observable.just(u.getName())
                        .map(new Function<String, User>() {
                            @Override
                            public User apply(String s) throws Exception {
                                return UserManager.getInstance().getUserByName(s, false);
                            }
                        })
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver() {
                    @Override
                    public void onNext(Object o) {
                        onNext((User)o);
                    }

                    public void onNext(User user) {
                        getIBaseActivity().dismissPGDialog();
                        if (user != null && Akeychat.UserStatusType.CANCELEDUSER.name().equals(user.getAccountStatus())) {
                            //通过JID去服务器获取的用户，不是好友，判断是否是注销的用户，是则提示一下；否则走正常的转让流程
                            showLoggedOffDialog();
                        } else {
                            showTransferDialog(u);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        e.printStackTrace();
                        Log.e(TAG, "getUserByName failed ,message is " + e.getMessage());
                        showTransferDialog(u);
                    }
                });
            }
        } else {
            Log.w(TAG, "transfer error with unknow name ");
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.mem_not_in_group_transfer_forbiden));
            finishAndClearSelectedData();
            setResult(RESULT_CANCELED, null);
        }
    }

    /**
     * Reloads without the Enter-key flag; used by the throttled search, broadcasts and the first
     * load.
     */
    private void reloadList() {
        loadData(false);
    }

    /**
     * Fills userList by purpose, filters it by searchKeyword, builds a new member adapter with
     * that purpose's forbidden list, sets visibility for the empty state, side bar and other-view
     * link, then sorts. In 61Suo mode the list comes from the server instead. Every call replaces
     * memberAdapter.
     */
    private void loadData(boolean keyReload) {
        boolean isVoipGrouopCall = "voip_call".equals(mperpose);
        //列表显示模式标记
        int displayFlag = 0;
        // displayFlag is 256, 512, 768 or 1024 for the four read and burn views and 0 otherwise.
        // It is ORed with 1 when the member-display adapter is built.
        if (mperpose != null) {
            switch (mperpose) {
                case "select_a_user_at":
                case "select_a_user_transfer":
                    // The group is looked up again from "aim_group" on every load, so member
                    // changes show up on reload.
                    currentGroup = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra("aim_group"));
                    loadMembersFromMap(currentGroup.getMemberMap());
                    removeSelfFromList();
                    break;
                case "display_whole_group_member":
                    currentGroup = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra("aim_group"));
                    if (currentGroup != null) {
                        loadMembersFromMap(currentGroup.getMemberMap());
                    }
                    // The title shows the member count against the configured maximum only when
                    // the config allows showing the room count.
                    int maxMemberSize = AppConfigManager.getInstance().getmMaxMemberCount();
                    if(AppConfigManager.getInstance().isPublicDisplayMucroomCount()) {
                        titleText.setText(String.format(ResourceUtils.getString(context, StringResourceIds.all_group_member), userList.size(), maxMemberSize));
                    } else {
                        titleText.setText(ResourceUtils.getString(context, StringResourceIds.all_group_member_no));
                    }
                    break;
                case "display_read_member":
                    currentGroup = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra("aim_group"));
                    // The four read and burn views take GroupManager's first or second temporary
                    // list and put its size in the title.
                    userList.clear();
                    userList.addAll(GroupManager.getInstance().getTmepList1());
                    titleText.setText(String.format(ResourceUtils.getString(context, StringResourceIds.unread_preson_counts), userList.size()));
                    displayFlag = 768;
                    break;
                case "display_unread_member":
                    currentGroup = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra("aim_group"));
                    userList.clear();
                    userList.addAll(GroupManager.getInstance().getTmepList2());
                    titleText.setText(String.format(ResourceUtils.getString(context, StringResourceIds.read_preson_counts), userList.size()));
                    displayFlag = 256;
                    break;
                case "display_unburn_member":
                    currentGroup = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra("aim_group"));
                    userList.clear();
                    userList.addAll(GroupManager.getInstance().getTmepList1());
                    titleText.setText(String.format(ResourceUtils.getString(context, StringResourceIds.unburn_preson_counts), userList.size()));
                    displayFlag = 1024;
                    break;
                case "display_burn_member":
                    currentGroup = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra("aim_group"));
                    userList.clear();
                    userList.addAll(GroupManager.getInstance().getTmepList2());
                    titleText.setText(String.format(ResourceUtils.getString(context, StringResourceIds.burn_preson_counts), userList.size()));
                    displayFlag = 512;
                    break;
                case "for_expedite":
                    currentGroup = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra("aim_group"));
                    userList.clear();
                    // Shows only the users named in the "names_key" extra.
                    ArrayList<String> overTimeNameList = getIntent().getStringArrayListExtra("names_key");
                    List<User> oo = UserManager.getInstance().getUserListByNameList(overTimeNameList);
                    userList.addAll(oo);
                    titleText.setText(ResourceUtils.getString(context, StringResourceIds.select_user));
                    break;
                case "select_a_target_send_card":
                    loadUserList(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
                    break;
                case "dHJhbnNtaXRfbXNncw==":
                    loadUserList(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
                    break;
                case "broadcast":
                    loadUserList(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
                    break;
                case "send_card_select_a_target":
                    loadUserList(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
                    break;
                case "outside_send":
                    loadUserList(UserManager.getInstance().getFriendList());
                    break;
                default:
                    // Forwarding a card message shows friends without the assistant; other
                    // messages with that purpose fall through to loadContacts.
                    if ("dHJhbnNtaXQtbmV3LW1zZw==".equals(mperpose) && tmpMsg != null && "card".equals(tmpMsg.getType())) {
                        loadUserList(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
                    } else if (isVoipGrouopCall) {
                        String roosimplename = getIntent().getStringExtra("aim_group");
                        if (TextUtils.isEmpty(roosimplename)) {
                            loadUserList(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
                        } else {
                            currentGroup = GroupManager.getInstance().getGroupBySimpleName(roosimplename);
                            // Members load when they are visible, or after an Enter search when
                            // they are hidden. Either way the current user is removed afterwards,
                            // looked up by the configured username.
                            if(keyReload || !isMemberHidden()) {
                                loadMembersFromMap(currentGroup.getMemberMap());
                                userList.remove(currentGroup.getMemberByName(AppConfigManager.getInstance().getUsername()));
                            }
                        }
                    } else if ("voip_invite".equals(mperpose)) {
                        String roosn = getIntent().getStringExtra("aim_group");
                        if (TextUtils.isEmpty(roosn)) {
                            loadUserList(UserManager.getInstance().getFriendListExceptAKAssistantAndFeedBack());
                        } else {
                            currentGroup = GroupManager.getInstance().getGroupBySimpleName(roosn);
                            if(keyReload || !isMemberHidden()) {
                                loadMembersFromMap(currentGroup.getMemberMap());
                                userList.remove(currentGroup.getMemberByName(AppConfigManager.getInstance().getUsername()));
                            }
                        }
                    } else {
                        // Adding members binds the group first so the adapter below can mark
                        // existing members.
                        if ("add_group_member".equals(mperpose)) {
                            currentGroup = GroupManager.getInstance().getGroupBySimpleName(getIntent().getStringExtra("aim_group"));
                        }
                        loadContacts();
                    }
                    break;
            }
        } else {
            loadUserList(UserManager.getInstance().getFriendList());
        }

        sideBar = findViewById(ResourceIds.sidebar_view);
        // Filtering keeps users whose phone contains the lowercased keyword and keeps entries of
        // other types. For an Enter search in a group call with hidden members, a member stays
        // only on an exact, case-insensitive match of remark, group nickname or nickname.
        // Otherwise the display name must contain the keyword, so "li" keeps "Lily" normally but
        // only a name equal to "Li" in hidden mode.
        if(!TextUtils.isEmpty(searchKeyword)){
            for (Iterator<Object> iterator = userList.iterator(); iterator.hasNext();) {
                String key = "";
                Object obj = iterator.next();
                if (obj instanceof GroupUser) {
                    key = ((GroupUser)obj).getDisplayName();
                }else if(obj instanceof User){
                    User user = ((User)obj);
                    if(user.getPhone() != null && user.getPhone().contains(searchKeyword.toLowerCase())){
                        continue;
                    }
                    key = user.getDisplayName();
                }else{
                    continue;
                }
                if(isMemberHidden() && keyReload && isVoipGrouopCall) {//成员隐藏时不能用群名片
                    if(obj instanceof GroupUser) {
                        GroupUser user = ((GroupUser)obj);
                        String markName = user.getUser().getRemarkNickName();
                        String groupName = user.getmNickname();
                        String nickName = user.getUser().getNickName();
                        if(!searchKeyword.equalsIgnoreCase(markName) && !searchKeyword.equalsIgnoreCase(groupName)
                                && !searchKeyword.equalsIgnoreCase(nickName)){
                            iterator.remove();
                        }
                    } else {
                        Log.debug(TAG, "obj is not GroupUser");
                    }
                } else if (!key.toLowerCase().contains(searchKeyword.toLowerCase())) {//名称不含关键字的去掉
                    iterator.remove();
                }
            }
        }

        // Adding members marks both current members and blocked users as forbidden, using the name
        // list the group returns.
        if (currentGroup != null && "add_group_member".equals(mperpose)) {
            ArrayList<String> allMembers = currentGroup.getMemberListName();
            allMembers.addAll(UserManager.getInstance().getBlockData().getData());
            memberAdapter = new ContactsAdapter(this, userList, 2, null, allMembers, currentGroup);
        } else if ("select_any_users".equals(mperpose)) {
            ArrayList<String> forbidden = getIntent().getStringArrayListExtra("forbidden_list");
            memberAdapter = new ContactsAdapter(this, userList, 2, null, forbidden, currentGroup);
        } else if ("for_expedite".equals(mperpose)) {
            ArrayList<String> forbidden = getIntent().getStringArrayListExtra("forbidden_list");
            memberAdapter = new ContactsAdapter(this, userList, 2, null, forbidden, currentGroup);
        } else if ("select_a_user_at".equals(mperpose)) {
            ArrayList<String> forbidden = getIntent().getStringArrayListExtra("forbidden_list");
            memberAdapter = new ContactsAdapter(this, userList, 2, null, forbidden, currentGroup);
        } else if ("voip_invite".equals(mperpose)) {
            // Inviting marks people already in the call as forbidden: callees in the room for a
            // SIP call, or every joined user for the other kind. Blocked users are added as well.
            SipCall sipCall = VoIpManager.getInstance().getmCurrentCall();
            ThreeTeeCall t = VoIpManager.getInstance().getCurrentThreeTeeCall();
            ArrayList<String> alreadyInlist = new ArrayList<>();
            if (sipCall != null && (sipCall.callees != null)) {
                for (CallParty p : sipCall.callees) {
                    if (p.isInRoom()) {
                        alreadyInlist.add(p.name);
                    }
                }
            } else if (t != null && t.getJoinedUser() != null) {
                for (CallParty p : t.getJoinedUser()) {
                    alreadyInlist.add(p.name);
                }
            }
            alreadyInlist.addAll(UserManager.getInstance().getBlockData().getData());
            memberAdapter = new ContactsAdapter(this, userList, 2, null, alreadyInlist, currentGroup);
        } else if (currentGroup != null && ("display_whole_group_member".equals(mperpose) || "display_read_member".equals(mperpose) || "display_unread_member".equals(mperpose) || "display_unburn_member".equals(mperpose) || "display_burn_member".equals(mperpose))) {
            String msgKey = getIntent().getStringExtra("msg_key");
            memberAdapter = new ContactsAdapter(this, userList, displayFlag | 1, null,
                    currentGroup.getBanSpeakMembers(), currentGroup);
            memberAdapter.initTimeMap(MessageManager.getInstance().getTimestampData(msgKey));
            memberAdapter.setSplitGroupOwnerAndManager(true);
            memberAdapter.setGroupMemberLongClickListener(view -> onGroupMemberLongClick(view));
            memberAdapter.setOnClickListener(new UserItemClickListener(UserListActivity.this, currentGroup.getName()));
            if("display_whole_group_member".equals(mperpose)) {
                memberAdapter.setForce(currentGroup.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID()));
            }
        } else if ("block_users".equals(mperpose) || "voip_call".equals(mperpose) || "broadcast".equals(mperpose)) {
            // Blocked users are forbidden for these purposes, and broadcast also turns on the
            // adapter's broadcast mode.
            ArrayList<String> blocks = new ArrayList<>(UserManager.getInstance().getBlockData().getData());
            memberAdapter = new ContactsAdapter(this, userList, 2, null, blocks, null);
            if ("broadcast".equals(mperpose)) {
                memberAdapter.setBroadCast(true);
            }
        } else {
            memberAdapter = new ContactsAdapter(this, userList, 2, null, null, currentGroup);
        }

        LinearLayout noContactsLayout = findViewById(ResourceIds.no_contacts_layout);
        // In group-picking and forwarding modes the empty-state layout is left alone, and the side
        // bar hides only when the list holds exactly one entry.
        if (getIntent().getBooleanExtra("select_a_group", false) || getIntent().getBooleanExtra("message_forwarding", false)
                || "outside_send".equals(mperpose) || "broadcast".equals(mperpose) || "select_a_target_send_card".equals(mperpose)) {
            if (userList.size() == 1) {
                sideBar.setVisibility(View.GONE);
            } else {
                sideBar.setVisibility(View.VISIBLE);
            }
            updateAddressButton();
        } else {
            // An empty list swaps the list and side bar for the no-contacts layout without its
            // hint image.
            if (userList.size() == 0) {
                noContactsLayout.setVisibility(View.VISIBLE);
                findViewById(ResourceIds.hint_img).setVisibility(View.GONE);
                sideBar.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            } else {
                noContactsLayout.setVisibility(View.GONE);
                sideBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
            }
            // The other-view link stays only for adding members or picking any users outside 61Suo
            // mode, or for the forward and card purposes listed here. updateAddressButton then
            // decides whether it shows.
            if (!selectGroupFromMore && !"send_card_select_a_target".equals(mperpose)
                    && !"dHJhbnNtaXQtYQ==".equals(mperpose) && !"dHJhbnNtaXRfbXNncw==".equals(mperpose)&&
                    !"dHJhbnNtaXQtbmV3LW1zZw==".equals(mperpose)) {
                if ("add_group_member".equals(mperpose)||"select_any_users".equals(mperpose)) {
                    if (is61Suo) {
                        goToOtherView.setVisibility(View.GONE);
                    } else {
                        updateAddressButton();
                    }
                } else {
                    goToOtherView.setVisibility(View.GONE);
                }
            } else {
                updateAddressButton();
            }
        }

        // Normally the new adapter is attached and sorted at once. In 61Suo mode, curUser61Suo's
        // approval list is fetched on an io thread and replaces userList and the adapter on the
        // main thread, with the progress dialog dismissed in onComplete.
        if (!is61Suo) {
            memberAdapter.setNeedShowOnlyRead(SessionManager.getInstance().isShowOnlyReadIconByPurpose(mperpose));
            listView.setAdapter(memberAdapter);
            sortAndRefresh(firstResume);
        } else {
            getIBaseActivity().showPGDialog(StringResourceIds.waiting);
            UserManager.getInstance().queryApprovalList(curUser61Suo).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RxObserver() {
                        @Override
                        public void onNext(Object userList) {
                            onNext((List<User>) userList);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                            getIBaseActivity().dismissPGDialog();
                        }

                        public void onNext(List<User> userList) {
                            UserListActivity.this.userList.clear();
                            UserListActivity.this.userList.addAll(userList);
                            ArrayList<String> forbidden = getIntent().getStringArrayListExtra("forbidden_list");
                            memberAdapter = new ContactsAdapter(UserListActivity.this, UserListActivity.this.userList, 2, null, forbidden, currentGroup);
                            memberAdapter.setNeedShowOnlyRead(SessionManager.getInstance().isShowOnlyReadIconByPurpose(mperpose));
                            listView.setAdapter(memberAdapter);
                            listView.setVisibility(View.VISIBLE);
                            noContactsLayout.setVisibility(View.GONE);
                            sideBar.setVisibility(View.VISIBLE);
                            sortAndRefresh(firstResume);
                        }
                    });
        }

        // Touching a letter on the side bar shows it in the overlay text view and scrolls the list
        // to its first entry.
        TextView textView = findViewById(ResourceIds.alphabetic_txt);
        sideBar.setTextView(textView);

        sideBar.setOnTouchingLetterChangedListener(letter -> {
            scrollToSection(letter);
        });
        // Runs after every load so the confirm label and both adapters match the current
        // selection.
        refreshConfirmButton();
    }

    /**
     * The link's mode is read from its text: it shows only when it is not the address-book link
     * and not in 61Suo mode. It is then hidden for the more-menu flow, for single-select, or for
     * the address link when the config hides the address book.
     */
    private void updateAddressButton() {
        if (!ResourceUtils.getString(context, StringResourceIds.select_from_address).equals(goToOtherView.getText().toString()) && !is61Suo) {
            goToOtherView.setVisibility(View.VISIBLE);
        } else {
            goToOtherView.setVisibility(View.GONE);
        }
        if (selectGroupFromMore) {
            goToOtherView.setVisibility(View.GONE);
        }
        if (!selectMore) {
            goToOtherView.setVisibility(View.GONE);
        }
        if (!AppConfigManager.getInstance().isShowAddress()
                && ResourceUtils.getString(context, StringResourceIds.select_from_address).equals(goToOtherView.getText().toString())) {
            goToOtherView.setVisibility(View.GONE);
        }
    }

    /**
     * A null list leaves the previous contents in place instead of clearing them.
     */
    private void loadUserList(List tt) {
        if (tt == null) {
            return;
        }
        userList.clear();
        userList.addAll(tt);
    }

    /**
     * A null map leaves userList unchanged. Otherwise every value is cast to GroupUser and added
     * in the map's key order; sortMembers orders it later. Empty display names are logged but
     * kept.
     */
    private void loadMembersFromMap(ConcurrentMap members){
        if (members == null) {
            return;
        }
        userList.clear();
        Set<String> keyset = members.keySet();
        GroupUser u = null;
        for (String jid : keyset) {
            u = (GroupUser) members.get(jid);
            if (StringUtils.isEmptyString(u.getDisplayName())) {
                Log.w(TAG, "the user display name is empty:" + u.getUser().hashCode() + ",u:" + u);
            }
            userList.add(u);
        }
    }
    /**
     * Request 6 returns the selected JIDs. Request 22 means a group was chosen: card purposes
     * return it as a "group" target, the more-menu flow opens its chat, and otherwise it goes back
     * as a forwarding result before the screens close. Any other request marks hasChosen and
     * passes the child's intent up; in 61Suo mode this screen only finishes and keeps the
     * selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Log.i(TAG, "check activity result:" + intent);
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 6) {
                sendBackSelectedJids();
            } else if (requestCode == 22) {
                Intent i = new Intent();
                if ("select_a_target_send_card".equals(mperpose)) {
                    i.putExtra("ucg-n", intent.getStringExtra("aim_group"));
                    i.putExtra("select_a_chat", "group");
                    i.putExtra("aim_group", intent.getStringExtra("aim_group"));
                    setResult(RESULT_OK, i);
                    finish();
                } else if ("send_card_select_a_target".equals(mperpose)) {
                    i.putExtra("ucg-n", intent.getStringExtra("aim_group"));
                    i.putExtra("select_a_chat", "group");
                    i.putExtra("aim_group", intent.getStringExtra("aim_group"));
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    if (selectGroupFromMore) {
                        AkeyChatUtils.startChatActivity(this, intent.getStringExtra("aim_group"), null, "group", null);
                    } else {
                        i.putExtra("message_forwarding", true);
                        i.putExtra("aim_group", intent.getStringExtra("aim_group"));
                        setResult(RESULT_OK, i);
                    }
                    //清除已选数据并关闭页面
                    finishAndClearSelectedData();
                }
            } else {
                hasChosen = true;
                setResult(RESULT_OK, intent);
                if(is61Suo){
                    finish();
                } else {
                    finishAndClearSelectedData();
                }
            }
        }

    }

    @Override
    public void finish() {
        // Hides the keyboard on every close path, since all of them end in finish().
        getIBaseActivity().closeInput();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this must
        // come before super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.user_list_activity_layout);
        init();
    }

    @Override
    protected void onDestroy() {
        // Drops the list, stops the three throttled click subscriptions, removes the selection
        // listener and clears the shared selection so the next selection screen starts empty.
        if (userList != null) {
            userList.clear();
            userList = null;
        }

        if (confirmObserver != null && !confirmObserver.isDisposed())
            confirmObserver.dispose();
        if (goToGroupObserver != null && !goToGroupObserver.isDisposed())
            goToGroupObserver.dispose();
        if (addressObserver != null && !addressObserver.isDisposed())
            addressObserver.dispose();
        UserManager.getInstance().unregisterUserSelectListener(selectListener);
        UserManager.getInstance().clearSelectedUserList();

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * For an update to the bound group, members are reloaded from currentGroup's own map and
     * re-sorted without a loading dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupHolder h){
        if(h == null || h.group == null || currentGroup == null){
            return;
        }
        Group g = h.group;
        if(g.getSimpleName().equals(this.currentGroup.getSimpleName())){
            this.loadMembersFromMap(currentGroup.getMemberMap());
            sortAndRefresh(false);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on every resume because onStop unregisters it.
        IntentFilter filter  = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        filter.addAction(AppConstants.rosterPresenceChangedAction);
        filter.addAction(AppConstants.refreshGroupInfoAction);
        AkeyChatUtils.registerNewReceiver(this, networkReceiver, filter);
        updateTitleStyle();
        // The first resume follows init(), which has already sorted; later resumes re-sort and
        // refresh in case the selection changed on another screen.
        if(!firstResume) {
            sortAndRefresh(false);
            refreshConfirmButton();
        }
        firstResume = false;
    }

    /**
     * Colors the header and title for secure or normal mode. On API 24 and above the theme-aware
     * getColor overload is used; older versions use the single-argument form.
     */
    private void updateTitleStyle() {
        View layout = findViewById(ResourceIds.main_head);
        if (AKeyManager.isSecurity()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                layout.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress, null));
            } else {
                layout.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            }
            titleText.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                layout.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress, null));
            } else {
                layout.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            }
            titleText.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Wrapped in a try because Android throws when a receiver that is not registered is
            // unregistered.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first entry whose name equals the configured username, whether it is a User
     * or a GroupUser.
     */
    private void removeSelfFromList() {
        int position = -1;
        for (int i = 0; i < userList.size(); i++) {
            User u = null;
            Object obj = userList.get(i);
            if (obj instanceof User) {
                u = (User) obj;
            } else if (obj instanceof GroupUser) {
                u = ((GroupUser) obj).getUser();
            }
            if (u != null && u.getName().equals(AppConfigManager.getInstance().getUsername())) {
                position = i;
                break;
            }
        }
        if (-1 != position) {
            userList.remove(position);
        }
    }

    private View readLayout;

    /**
     * Removes the last count entries from the shared selection, then asks screens to refresh group
     * info. A zero or negative count removes nothing but still sends the broadcast, and a count
     * above the selection size does neither.
     */
    public void resetSelectedData(int count) {
        getIBaseActivity().closeInput();
        ArrayList<Object> selectedUserList = UserManager.getInstance().getSelectedUserList();
        int totalCount = selectedUserList.size();
        if (totalCount >= count) {
            for (int i = 0; i < count; i++) {
                selectedUserList.remove(selectedUserList.size() - 1);
            }
            sendBroadcast(new Intent(AppConstants.refreshGroupInfoAction));
        }
    }

    /**
     * Does not finish directly. It calls finishActivityAndClearSelectedData on every registered
     * SelectionCallback, including the one this screen registered in init().
     */
    public void finishAndClearSelectedData() {
        getIBaseActivity().closeInput();
        ArrayList<SelectionCallback> callBacks = UserManager.getInstance().getUserSelectListeners();
        if (callBacks != null) {
            for (SelectionCallback callBack : callBacks) {
                callBack.finishActivityAndClearSelectedData();
            }
        }
    }

    /**
     * Handles the ownership-transfer outcome: name carries the result and value the member's name.
     * "success" refreshes the group list, shows a toast and closes. Any other non-null text is
     * shown as it is, and null shows a generic error. The member is then deselected, and the
     * progress dialog is always dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamedPair results) {
        String result = results.name;
        GroupUser gu = currentGroup.getMemberByName(results.value);
        if (gu != null) {
            User user = gu.getUser();
            if (user != null) {
                if ("success".equals(result)) {
                    EventBusHelper.sendEvent(new GroupListRefreshEvent());
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.transfer_success) + gu.getDisplayName());
                    finishAndClearSelectedData();
                } else if (result != null) {
                    getIBaseActivity().showToast(result);
                } else {
                    getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.unknow_err_transfer_failed));
                }
                if (selectedAdapter.contains(user)) {
                    selectedAdapter.remove(user);
                    memberAdapter.updateSelection(user, false);
                }
            } else {
                Log.w(TAG, " user is null,transfer exception," + results.value + ",result:" + results.name);
            }
        } else {
            Log.w(TAG, "g user is null,transfer excp:" + results.value + ",result:" + results.name);
        }
        refreshConfirmButton();
        getIBaseActivity().dismissPGDialog();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FinishEvent fe) {
        // Sets RESULT_OK with no data, then closes every selection screen.
        setResult(RESULT_OK, null);
        finishAndClearSelectedData();
    }

    /**
     * Event types 1, 2 and 3 for the bound group close this screen; other types and other groups
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupStatusEvent event) {
        if (currentGroup == null || event == null) {
            return;
        }
        int evtType = event.getmEventType();
        String groupSN = event.getmGroupSimpleName();
        if (currentGroup.getSimpleName().equals(groupSN)) {
            if (1 == evtType ||
                    3 == evtType ||
                    2 == evtType) {
                finish();
            }
        }
    }

    /**
     * Redraws the list on any network state change. In broadcast mode it also closes the screen
     * when the user's role no longer allows group sending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkStateBase ns) {
        this.memberAdapter.notifyDataSetChanged();
        if("broadcast".equals(mperpose)) {
            //没有群发权限时关闭页面
            Role r = RoleManager.getInstance().getRoleByIdFromDam((UserManager.getInstance().getUserMe().getUser_role_id()));
            if(r != null && !r.isAllow_group_send()) {
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NameWrapper wrapper) {
        createReadOnlySession(wrapper.getName());
    }

    /**
     * Acts once after a confirm with read-only chosen. A session that does not exist yet is
     * recorded in the temporary map as read-only, and an existing one is updated; sessionPending
     * is then cleared so later events do nothing.
     */
    public void createReadOnlySession(String fileName) {
        if (onlyReadSelected && sessionPending) {
            if (SessionManager.getInstance().getAKSession(fileName) == null) {
                SessionManager.getInstance().getTempSessionWithMap().put(fileName, true);
            } else {
                SessionManager.getInstance().updateSessionReadStatus(fileName, true);
            }
            sessionPending = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupChangeEvent event) {
        // Keeps the whole-member title in step with group changes, using the current userList
        // size.
        if ("display_whole_group_member".equals(mperpose)) {
            if(AppConfigManager.getInstance().isPublicDisplayMucroomCount()) {
                titleText.setText(String.format(ResourceUtils.getString(context, StringResourceIds.all_group_member), userList.size(), AppConfigManager.getInstance().getmMaxMemberCount()));
            } else {
                titleText.setText(ResourceUtils.getString(context, StringResourceIds.all_group_member_no));
            }
        }
    }
}
