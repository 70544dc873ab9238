/*
 * Lists broadcast messages and lets the user start a new broadcast or delete them all.
 * loadMessages fetches the stored messages on an io thread. buildDisplayList drops targets that
 * are no longer friends or groups, sorts by time and inserts time headers, and the result fills or
 * refreshes the adapter on the main thread. A new broadcast goes through a user picker started
 * with request code 6. Deleting all reports to DeleteAllObserver, which reloads the list, and a
 * network state event closes the screen when the user's role forbids group sending.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.BroadcastBaseMessage;
import ak.im.module.BroadcastTimestampMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.IQException;
import ak.im.module.Role;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.MessageManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.RoleManager;
import im.sdk.manager.GroupManager;
import app.im.AppConstants;
import app.im.ui.view.RecyclerViewItemDecoration;
import app.im.ui.view.BroadcastMessageAdapter;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.view.AKeyDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.RxObserver;

import app.event.NetworkStateBase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BroadcastMessageActivity extends SwipeBackActivity {
    private TextView titleBack;
    private Button newBroadcastButton;
    private View headLayout;
    private View moreOpView;
    private RecyclerView recyclerView;
    private BroadcastMessageAdapter adapter;
    private View emptyArea;
    /**
     * Raw list taken from the picker's "aim_user_list" extra and passed on to the new broadcast
     * screen.
     */
    private ArrayList selectedUsers;

    /**
     * Logs the action and repaints the title bar for each status broadcast received between
     * onStart and onStop.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("BroadcastMessageActivity", "recv action:" + intent.getAction());
            updateTitleTheme();
        }
    };

    /**
     * False until the first resume, so only the first load shows the querying dialog and reports
     * failures on screen; later resumes reload without a dialog.
     */
    private boolean initialLoaded = false;


    private void onPopupCancelClicked(final View source) {
        getIBaseActivity().dismissFullWindowDialog();
    }

    private void onPopupOutsideClicked(final View source) {
        getIBaseActivity().dismissFullWindowDialog();

    }

    /**
     * Long.compare sorts ascending without the overflow that subtracting two longs and casting to
     * int could cause.
     */
    private static int compareByTimestamp(BroadcastBaseMessage a, BroadcastBaseMessage b) {
        return Long.compare(a.getTimestamp(), b.getTimestamp());
    }

    /**
     * Returns an empty source list as is. Otherwise it drops null entries and messages with no
     * remaining friend or group target, and sorts the rest oldest first. It then inserts a
     * BroadcastTimestampMessage before the first message and wherever two neighbours are more than
     * five minutes apart.
     */
    private static List<BroadcastBaseMessage> buildDisplayList(List<BroadcastBaseMessage> sourceList) {
        if (sourceList.size() < 1)
            return sourceList;

        final ArrayList<BroadcastBaseMessage> filtered = new ArrayList<>();
        for (BroadcastBaseMessage _source : sourceList) {
            if (_source == null)
                continue;
            final BroadcastBaseMessage m = _source;
            //keep only targets that are still friends or existing groups
            final ArrayList<String> targets = m.getSendTargets();
            final ArrayList<String> validTargets = new ArrayList<>();
            if (targets != null)
                for (String x : targets) {
                    if (UserManager.getInstance().isMyFriend(x) || GroupManager.getInstance().groupExists(x))
                        validTargets.add(x);
                }
            // A message whose targets are all gone is left out entirely.
            if (validTargets.size() > 0) {
                m.setSendTargets(validTargets);
                filtered.add(m);
            }
        }
        // Without this check, filtered.get(0) below would throw whenever every message was
        // dropped.
        if (filtered.isEmpty())
            return filtered;
        Collections.sort(filtered, (o1, o2) -> compareByTimestamp(o1, o2));

        final int size = filtered.size();
        final BroadcastBaseMessage x = filtered.get(0);
        // Keys are the indexes the headers take in the final list. The LinkedHashMap keeps them in
        // ascending insertion order, and the insertion loop relies on that order.
        final LinkedHashMap<Integer, BroadcastTimestampMessage> withTimestamp = new LinkedHashMap<>();
        withTimestamp.put(0, new BroadcastTimestampMessage(new ChatMessageBuilder().setTimestamp(x.getTimestamp())));

        for (int i = 0; i < size - 1; i++) {
            final long t1 = filtered.get(i).getTimestamp();
            final long t2 = filtered.get(i + 1).getTimestamp();
            if (t2 - t1 > (5 * 60 * 1000L)) {
                // The key adds the number of headers already recorded to i + 1, because each
                // earlier header shifts later messages one place right. Example: times 0, 1 and 10
                // minutes give header key 0, then for the 9-minute gap at i = 1 key 1 + 2 = 3. The
                // result is header, 0, 1, header, 10.
                withTimestamp.put(withTimestamp.size() + (i + 1), new BroadcastTimestampMessage(
                        new ChatMessageBuilder().setTimestamp(t2)));
            }
        }

        // Inserting in ascending key order means each index already counts the headers placed
        // before it.
        for (int idx : withTimestamp.keySet()) {
            filtered.add(idx, withTimestamp.get(idx));
        }

        return filtered;
    }

    private void startNewBroadcast() {
        AkeyChatUtils.startNewBroadcastActivity(this, selectedUsers);
    }

    /**
     * Package-visible so DeleteAllObserver can reload after deletion. mustShowDialog decides both
     * whether the querying dialog appears and whether a failure changes the views.
     */
    final void loadMessages(final boolean mustShowDialog) {
        if (mustShowDialog)
            showQueryingDialog();

        // buildDisplayList runs inside map, upstream of observeOn, so the friend and group checks
        // happen on the io thread. Only the finished list reaches the main thread.
        MessageManager.getInstance().getBroadcastMessageListWithRx()
                .map(list -> buildDisplayList(list))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<List<BroadcastBaseMessage>>() {
                    @Override
                    public void onNext(List<BroadcastBaseMessage> list) {
                        // Dismissed on every result, whether or not this load showed the dialog.
                        dismissLoading();

                        Log.i("BroadcastMessageActivity", "check data:" + (list == null ? null : list.toString()));
                        if (list.size() > 0) {
                            Log.i("BroadcastMessageActivity", "size > 0,there's some data");
                            // The adapter and item decoration are created only on the first
                            // non-empty result, since each addItemDecoration call adds another
                            // divider.
                            if (adapter == null) {
                                adapter = new BroadcastMessageAdapter(BroadcastMessageActivity.this, list);
                                recyclerView.setLayoutManager(new LinearLayoutManager(BroadcastMessageActivity.this));
                                recyclerView.addItemDecoration(new RecyclerViewItemDecoration(BroadcastMessageActivity.this,
                                        ColorRes2.white_bg_divider_color));
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.refreshData(list);
                            }
                            emptyArea.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // The more button opens the delete-all popup, so it is shown only
                            // while there are messages.
                            moreOpView.setVisibility(View.VISIBLE);
                        }else{
                            Log.i("BroadcastMessageActivity", "size == 0,there's nothing data");
                            recyclerView.setVisibility(View.GONE);
                            emptyArea.setVisibility(View.VISIBLE);
                            moreOpView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                        // On loads without the dialog, failures are only logged and the current
                        // views stay. A load that showed the dialog closes it, passes an
                        // IQException to the shared handler and shows the empty area.
                        if (mustShowDialog) {
                            dismissLoading();
                            if (e != null) {
                                e.printStackTrace();
                            }
                            if (e instanceof IQException) {
                                AkeyChatUtils.handleIQException((IQException) e);
                            }
                            recyclerView.setVisibility(View.GONE);
                            emptyArea.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Picks the security or non-security palette for the header and for the selectors of the back
     * and more buttons from AKeyManager.isSecurity(). It runs on every resume and status
     * broadcast.
     */
    private void updateTitleTheme() {
        if (AKeyManager.isSecurity()) {
            headLayout.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBack.setBackgroundResource(DrawableResources2.sec_title_selector);
            moreOpView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            headLayout.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBack.setBackgroundResource(DrawableResources2.unsec_title_selector);
            moreOpView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    /**
     * In off-server mode, checkServerOffline shows its dialog and the picker is not opened.
     * Request code 6 is matched in onActivityResult.
     */
    private void openUserSelector() {
        if (checkServerOffline())
            return;
        Intent i = new Intent(this, UserListActivity.class);
        i.putExtra("purpose", "broadcast");
        startActivityForResult(i, 6);
    }

    /**
     * Registers on the event bus first, then binds views and click listeners.
     */
    private void init() {
        EventBusHelper.register(this);
        titleBack = (TextView) findViewById(ResourceIds.tv_title_back);
        newBroadcastButton = (Button) findViewById(ResourceIds.btn_new_broadcast);
        newBroadcastButton.setOnClickListener(view -> onNewBroadcastClicked(view));
        recyclerView = (RecyclerView) findViewById(ResourceIds.mRVApprovalNotification);
        headLayout = findViewById(ResourceIds.main_head);
        emptyArea = findViewById(ResourceIds.empty_area);
        titleBack.setOnClickListener(view -> onBackClicked(view));
        // The list stays hidden until a load returns data.
        recyclerView.setVisibility(View.GONE);
        moreOpView = findViewById(ResourceIds.iv_other_op);
        moreOpView.setOnClickListener(v -> onMoreClicked(v));
    }

    /**
     * Shows the delete-all popup as a full-window dialog. Cancel, or a tap on the popup's own root
     * view, closes it; delete-all starts deletion, and DeleteAllObserver closes the popup when
     * deletion ends.
     */
    private void popupWindow() {
        final View popupView = getLayoutInflater().inflate(ResourceIds2.broadcast_msg_popup_layout,
                null);

        final Button delBtn = (Button) popupView.findViewById(ResourceIds.btn_delete_all);
        final Button cancel = (Button) popupView.findViewById(ResourceIds.btn_cancel);
        cancel.setOnClickListener(v -> onPopupCancelClicked(v));
        popupView.setOnClickListener((v) -> onPopupOutsideClicked(v));
        delBtn.setOnClickListener(v -> deleteAllMessages(v));

        getIBaseActivity().showFullWindowDialog(popupView);
    }

    private void showQueryingDialog() {
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, StringResourceIds.loading_broadcast_message));
    }

    private void dismissLoading() {
        getIBaseActivity().dismissPGDialog();
    }

    private void onNewBroadcastClicked(View view) {
        openUserSelector();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onMoreClicked(View view) {
        popupWindow();
    }

    private static void dismissDialog(AKeyDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Deletion runs on the io scheduler, and its result is delivered on the main thread to
     * DeleteAllObserver.
     */
    private void deleteAllMessages(View source) {
        MessageManager.getInstance().deleteAllBroadcastMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DeleteAllObserver(this));
    }

    /**
     * In off-server mode it shows a dialog whose message is the second value of the current server
     * status and returns true, and callers must stop then. Otherwise it returns false and shows
     * nothing.
     */
    protected boolean checkServerOffline() {
        if (AppConfigManager.getInstance().isOffServerModel()) {
            final AKeyDialog dialog = new AKeyDialog(this);
            dialog.setTitle(ResourceUtils.getString(context, StringResourceIds.lng_setting_nicklock_access_title));
            dialog.setMessage((CharSequence) AppConfigManager.getInstance().getCurrentServerStatus().getSecond());
            dialog.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.system_hint_3),
                    v -> dismissDialog(dialog, v)
            );
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Same empty state as an empty load, including hiding the more button.
     */
    public void notifyEmpty() {
        recyclerView.setVisibility(View.GONE);
        moreOpView.setVisibility(View.GONE);
        emptyArea.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK returns here, so data is only read for an accepted pick.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 6:
                // Only request code 6, from openUserSelector, is handled.
                selectedUsers = data.getStringArrayListExtra("aim_user_list");
                startNewBroadcast();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView; any failure during setup is logged
        // and the activity closes.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(ResourceIds2.activity_broadcast_messsage_layout);
            init();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only after a non-empty load, hence the null check.
        if (adapter != null)
            adapter.destroy();
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkStateBase stateBase){
        // The screen closes only when the current user's role is found and does not allow group
        // sending; if no role is found, it stays open.
        Role targetRole = RoleManager.getInstance().getRoleByIdFromDam(UserManager.getInstance().getUserMe().getUser_role_id());
        if(targetRole !=null) {
            if (!targetRole.isAllow_group_send()) {
                finish();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads with a dialog and later ones load without it, so the list is
        // refreshed each time the screen comes back.
        loadMessages(!initialLoaded);
        initialLoaded = true;
        updateTitleTheme();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterReceiver in onStop, so status broadcasts repaint the title only
        // between start and stop.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(receiver);
        super.onStop();
    }


}
