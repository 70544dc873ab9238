package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import app.event.ContactChangedEvent;
import app.event.SwitchToMainEvent;
import app.event.TextHolder;
import app.event.UserSetResult;
import app.event.UserFlag;
import app.attach.LoginDialogView;
import app.presenter.impl.LoginPresenterImpl;
import app.smack.AKLoginException;
import app.smack.LoginErrorCode;
import app.im.AppConstants;
import app.im.R;
import app.im.StringResourceIds;
import app.talbevo.ui.WorkspaceFragment;
import im.sdk.manager.MessageManager;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The main screen after login: four tabs (sessions, contacts, workspace, me), each a fragment
 * created on first use and kept, with the unread count on the sessions tab.
 */
public class MainActivity extends ActivitySupport implements HasIBaseActivity, LoginDialogView {
    private static final String TAG = "MainActivity";
    private static final String FRAGMENT_INDEX = "main_fragment_index";

    private final Fragment[] fragments = new Fragment[4];
    private TextView[] tabs;
    private TextView unreadView;
    private View sessionSearch;
    private SessionFragment sessionFragment;
    private int current = -1;
    private PopupWindow morePopup;
    /** Shows what a login after this one ends in, e.g. the account taken over by another device. */
    private final LoginPresenterImpl loginPresenter = new LoginPresenterImpl(this);
    /** A change of her groups (e.g. one dissolved, GroupManager) reloads the contacts tab's group lists. */
    private final BroadcastReceiver groupListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragments[1] instanceof NewContactFragment) {
                ((NewContactFragment) fragments[1]).refreshGroup();
            }
        }
    };

    /** Opens the main screen on the tab at index. */
    public static void startFragment(Context context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(FRAGMENT_INDEX, index);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabs);
        unreadView = findViewById(R.id.main_tab_unread);
        tabs = new TextView[]{findViewById(R.id.main_tab_session), findViewById(R.id.main_tab_contacts),
                findViewById(R.id.main_tab_workspace), findViewById(R.id.main_tab_mine)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> showTab(index));
        }
        sessionSearch = findViewById(R.id.main_session_search); // the sessions tab's search: all, friends, groups, messages
        sessionSearch.setOnClickListener(v -> AkeyChatUtils.startSearchActivity(this, "global_search", false));
        EventBusHelper.register(this);
        if (savedInstanceState != null) { // a recreate (theme, language) restored the tabs: showTab makes them again
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment f : getSupportFragmentManager().getFragments()) restored.remove(f);
            restored.commitNow();
        }
        AkeyChatUtils.registerNewReceiver(this, groupListReceiver, new IntentFilter(AppConstants.refreshGroupListAction));
        showTab(getIntent().getIntExtra(FRAGMENT_INDEX, 0));
        handlePurpose(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(FRAGMENT_INDEX)) {
            showTab(intent.getIntExtra(FRAGMENT_INDEX, 0));
        }
        handlePurpose(intent);
    }

    /** What JumpActivity hands on: a share from another app, or a link opened from the browser. */
    private void handlePurpose(Intent intent) {
        Intent purpose = intent.getParcelableExtra("enter_main_activity_purpose_key");
        if (purpose != null) {
            AkeyChatUtils.handleOutsideIntent(purpose, this);
            AkeyChatUtils.handleBrowserOpenEvent(purpose, true, this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);
        unregisterReceiver(groupListReceiver);
        if (morePopup != null) {
            morePopup.dismiss();
        }
        super.onDestroy();
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                sessionFragment = new SessionFragment();
                return sessionFragment;
            case 1:
                return new NewContactFragment();
            case 2:
                return new WorkspaceFragment();
            default:
                return new MineFragment();
        }
    }

    private void showTab(int index) {
        if (index < 0 || index >= fragments.length || index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0 && fragments[current] != null) {
            ft.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            ft.add(R.id.main_fragment_container, fragments[index]);
        } else {
            ft.show(fragments[index]);
        }
        ft.commitAllowingStateLoss();
        sessionSearch.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getColor(i == index ? R.color.blue_3c : R.color.gray_99));
        }
        current = index;
    }

    /** The unread count on the sessions tab ("99+" above 99, hidden at 0). */
    public void setMessagePaoPao(int unread) {
        if (unread <= 0) {
            unreadView.setVisibility(View.GONE);
        } else {
            unreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
            unreadView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshSessionFragment(String purpose) {
        if (sessionFragment != null) {
            sessionFragment.prepareSessionData(purpose);
        }
    }

    /** The contacts tab's "more" menu: add a user or create a group. */
    public void popupMoreWindow() {
        LinearLayout menu = new LinearLayout(this);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        morePopup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addMoreItem(menu, ResourceUtils.getString(this, StringResourceIds.add_user), v ->
                AkeyChatUtils.startSearchActivity(this, "user_search", true, ResourceUtils.getString(this, StringResourceIds.search_hint)));
        addMoreItem(menu, getString(R.string.main_more_create_group), v -> {
            Intent intent = new Intent(this, UserListActivity.class);
            intent.putExtra("purpose", "create_group");
            intent.putExtra("select_a_group_from_more", true);
            startActivity(intent);
        });
        morePopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.END, 0, getIBaseActivity().getStatusBarHeight());
    }

    private void addMoreItem(LinearLayout menu, String text, View.OnClickListener action) {
        TextView item = new TextView(this);
        item.setText(text);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        item.setPadding(pad, pad / 2, pad, pad / 2);
        item.setOnClickListener(v -> {
            morePopup.dismiss();
            action.onClick(v);
        });
        menu.addView(item);
    }

    /**
     * Forwards the messages of a recovered transform again; TransformResultListener calls back
     * with one retry less until none is left.
     */
    void dealSingleRecoveryTransform(JSONObject jsonObject, ArrayList transformList, int retryCount) {
        Log.i(TAG, "recovery transform, retry left:" + retryCount);
        Observable.fromCallable(() -> new Object[]{new ArrayList<ChatMessage>(transformList),
                        MessageManager.getInstance().getOldTransFormMsgs(), jsonObject.getString("status")})
                .subscribeOn(Schedulers.io())
                .subscribe(new TransformSubscriber(this, retryCount, jsonObject, transformList));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginErrorCode event) {
        loginPresenter.handleLoginResult(event);
    }

    @Override
    public void showLoginResultDialog(String des, int code) {
        if (!TextUtils.isEmpty(des)) {
            getIBaseActivity().showAlertDialog(des, v -> dismissLoginResultDialog());
        }
    }

    @Override
    public void showLoginResultDialogHasDetailErrorInfo(AKLoginException exception, int code) {
        if (exception != null) {
            showLoginResultDialog(exception.des, code);
        }
    }

    @Override
    public void showUpgradeHintDialog(String hint) {
        showLoginResultDialog(hint, 12);
    }

    @Override
    public void dismissLoginResultDialog() {
        getIBaseActivity().dismissAlertDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SwitchToMainEvent event) {
        showTab(0);
    }

    /** A friend added or removed (a request accepted here or on another device): the contacts tab shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ContactChangedEvent event) {
        if (fragments[1] instanceof NewContactFragment) {
            ((NewContactFragment) fragments[1]).refreshContact();
        }
    }

    /** A contact's remark saved (NicknameRemarkTask): the contacts tab shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserFlag event) {
        if (fragments[1] instanceof NewContactFragment) {
            ((NewContactFragment) fragments[1]).refreshContact();
        }
    }

    /** The profile's change saved (or put back): the Me tab shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserSetResult event) {
        if (fragments[3] instanceof MineFragment) {
            ((MineFragment) fragments[3]).refreshMyInfoView();
        }
    }

    /**
     * The "check login" event of the boot and keep-alive receivers and of the switch back to the
     * foreground: the core service, started from the foreground, checks the login itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextHolder event) {
        AkeyChatUtils.startAKCoreService(this);
    }
}
