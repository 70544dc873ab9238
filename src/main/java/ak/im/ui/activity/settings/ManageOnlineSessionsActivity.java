/*
 * Shows this device's app version and build details, loads the account's desktop sessions in the
 * background into a list, and lets the user delete one session (long press, then confirm) or all
 * of them. Queries and deletions each run on an io thread and report back on the main thread
 * through an observer kept in a field, which onDestroy disposes. A single isLoading flag is shared
 * by both operations: while it is set, any new query or delete is dropped with a warning. A
 * successful delete starts a fresh query, and an OnlineSessionsRefreshEvent from the event bus
 * does the same.
 */
package ak.im.ui.activity.settings;

import app.im.StringResources;
import ak.im.module.OnlineSession;
import ak.im.module.OnlineSessionInfo;
import ak.im.module.User;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.UserManager;
import im.sdk.manager.OnlineSessionManager;
import ak.im.ui.activity.SwipeBackActivity;
import app.im.ui.view.SessionListAdapter;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.view.AKeyDialog;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import rx.RxObserver;

import app.event.OnlineSessionsRefreshEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.view.RxView;

import com.jakewharton.rxbinding2.widget.RxAdapterView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ManageOnlineSessionsActivity extends SwipeBackActivity {
    private TextView backButton = null;
    private LinearLayout currentSessionLayout = null;
    private ImageView sessionIcon = null;
    private TextView appVersionText = null;
    private TextView platformText = null;
    private TextView lastTimeText = null;
    private TextView ipText = null;
    private TextView deleteAllButton = null;
    private ListView sessionListView = null;
    private SessionListAdapter adapter;
    /**
     * Holds the sessions shown in the list. The query callback clears and refills this same object
     * rather than assigning a new one, and onDeleteConfirm reads a session from it by the
     * long-pressed position.
     */
    private List sessions = new ArrayList();
    private long totalCount;
    /**
     * Set when a query or delete starts and cleared by its callbacks. Both entry points return
     * early while it is true, so at most one request runs at a time.
     */
    private boolean isLoading;
    private RxObserver queryObserver;
    private RxObserver deleteObserver;

    private void applyTitleStyle() {
        View contentView = findViewById(ResourceIds.main_head);
        // Picks the title bar colour and back button selector by the security mode. It is called
        // from onResume, so the style follows a mode change whenever the screen is shown again.
        if (AKeyManager.isSecurity()) {
            contentView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backButton.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            contentView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backButton.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    private void showDeleteDialog(final Integer index) {
        final AKeyDialog dialog = new AKeyDialog(context);
        dialog.setTip(ResourceUtils.getString(context, StringResources.whether_delete_desktop_session));
        // The index is the list position from the long-press stream; it is turned into a session
        // id only when the user confirms.
        dialog.setPositiveButton(ResourceUtils.getString(context, StringResources.confirm), view -> onDeleteConfirm(index,dialog,view));
        dialog.setNegativeButton(ResourceUtils.getString(context, StringResources.cancel), view1 -> onDeleteCancel(dialog,view1));
        dialog.setCanceledOnTouchOutside(true).show();
    }

    private void init() {
        backButton = findViewById(ResourceIds.tv_title_back);
        backButton.setOnClickListener(this::onBackClick);
        currentSessionLayout = findViewById(ResourceIds.current_session);
        sessionIcon = currentSessionLayout.findViewById(ResourceIds.session_icon_img);
        sessionIcon.setImageResource(DrawableResources2.session_icon_app);
        appVersionText = currentSessionLayout.findViewById(ResourceIds.session_appversion);
        platformText = currentSessionLayout.findViewById(ResourceIds.session_platform);
        lastTimeText = currentSessionLayout.findViewById(ResourceIds.session_last_time);
        ipText = currentSessionLayout.findViewById(ResourceIds.session_ip);
        deleteAllButton = findViewById(ResourceIds.del_all_desktop_session);
        // throttleFirst passes the first tap and drops further taps within 500 ms, so a double tap
        // sends one delete-all request.
        RxView.clicks(deleteAllButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(o -> onDeleteAllClick(o));
        sessionListView = findViewById(ResourceIds.desktop_session_listview);
        adapter = new SessionListAdapter(context,sessions);
        sessionListView.setAdapter(adapter);
        // Long presses are throttled the same way, so one press opens one dialog.
        RxAdapterView.itemLongClicks(sessionListView).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(integer -> onItemLongClick(integer));
        User user = UserManager.getInstance().getUserMe();
        String ver = null;
        if (user != null) {
            ver = user.getAppVer();
            user.getmPlatform();
        }
        // The version comes from the current user, while the platform and ip rows are reused to
        // show the device brand and model and the Android release.
        appVersionText.setText("V" + ver);
        platformText.setText(android.os.Build.BRAND + "." + android.os.Build.DEVICE);
        ipText.setText("Android " + android.os.Build.VERSION.RELEASE);
        // The current-device row has no last-active time, so that row and its bottom divider are
        // hidden.
        lastTimeText.setVisibility(View.GONE);
        findViewById(ResourceIds.line_bottom).setVisibility(View.GONE);
    }

    private void onBackClick(View v){
        finish();
    }

    private void onDeleteAllClick(Object o){
        // Passing null asks for every desktop session to be removed; with an empty list no request
        // is sent.
        if (adapter.getCount() > 0) {
            deleteDesktopSessions(null);
        }
    }

    private void onItemLongClick(Integer i){
        showDeleteDialog(i);
    }


    private void onDeleteConfirm(Integer index,AKeyDialog dialog,View view) {
        deleteDesktopSessions(((OnlineSession) sessions.get(index)).getSessionid());
        dialog.dismiss();
    }

    private void onDeleteCancel(AKeyDialog dialog,View view) {
        dialog.dismiss();
    }

    //--------------------------------------------- network ------------------------------------

    /**
     * 删除单个或者全部电脑登录状态
     *
     * @param sessionId 传递null时删除所有电脑登录状态，否则删除指定.
     */
    public void deleteDesktopSessions(String sessionId) {
        // Returns without side effects while another query or delete is running, so the caller's
        // request is simply lost.
        if (isLoading) {
            Log.w("ManageOnlineSessionsActivity", "is loading.");
            return;
        }
        isLoading = true;
        // Drops any earlier subscription before the field is overwritten, so onDestroy only needs
        // to dispose the newest one.
        if (this.deleteObserver != null) this.deleteObserver.dispose();
        deleteObserver = new RxObserver() {
            // Set when a successful delete starts a refresh. onComplete then leaves isLoading
            // alone, because the new query has already set it.
            private boolean refreshStarted;

            @Override
            public void onNext(Object s) {

                onNext((String) s);
            }

            public void onComplete() {
                Log.i("ManageOnlineSessionsActivity", "onCompleted");
                // Order matters here: onNext runs before onComplete, and if it began a query,
                // clearing the flag now would let a second request overlap that query.
                if (!refreshStarted) isLoading = false;
            }

            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                isLoading = false;
            }

            public void onNext(String result) {
                Log.i("ManageOnlineSessionsActivity", "onNext");
                // Cleared before the success branch calls queryOnlineDesktopSessions; otherwise
                // the query's own guard would see isLoading and return.
                isLoading = false;
                if ("success".equals(result)) {
                    Toast.makeText(context, ResourceUtils.getString(context, StringResources.deletion_successfully), Toast.LENGTH_SHORT).show();
                    refreshStarted = true;
                    queryOnlineDesktopSessions();
                } else
                    Toast.makeText(context, ResourceUtils.getString(context, StringResources.deletion_failed), Toast.LENGTH_SHORT).show();
            }
        };
        // The manager call runs on Schedulers.io() and the observer runs on the main thread, so
        // the toasts, the flag and the list are only touched on the UI thread.
        Observable.create((ObservableOnSubscribe<String>) emitter -> deleteDesktopSessionsInBackground(sessionId, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this.deleteObserver);
    }

    private static void deleteDesktopSessionsInBackground(String sessionId, ObservableEmitter<String> emitter) {
        // A blocking call, run only on the io scheduler from deleteDesktopSessions.
        String result = OnlineSessionManager.getInstance().deleteDesktopSessions(sessionId);
        // Emits exactly one result and then completes; a failure (null, which Rx refuses) as "".
        emitter.onNext(result == null ? "" : result);
        emitter.onComplete();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.online_sessions_activity);
        init();
        // init must run first, because the callback of this query writes to the adapter that init
        // creates.
        queryOnlineDesktopSessions();
        // From here on, OnlineSessionsRefreshEvents reach onEventMainThread; onDestroy
        // unregisters.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops pending callbacks, so no toast or list update runs after the activity is
        // destroyed.
        if (queryObserver != null && !queryObserver.isDisposed()) queryObserver.dispose();
        if (deleteObserver != null && !deleteObserver.isDisposed()) deleteObserver.dispose();
        EventBusHelper.unregister(this);
    }

    /**
     * Each OnlineSessionsRefreshEvent triggers a refresh. It is dropped if a request is already running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OnlineSessionsRefreshEvent empty) {
        queryOnlineDesktopSessions();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, not only at creation.
        applyTitleStyle();
    }

    /**
     * 查询所有电脑登录状态
     */
    public void queryOnlineDesktopSessions() {
        if (isLoading) {
            Log.w("ManageOnlineSessionsActivity", "is loading.");
            return;
        }
        isLoading = true;
        if (this.queryObserver != null) this.queryObserver.dispose();
        this.queryObserver = new RxObserver() {
            @Override
            public void onNext(Object s) {
                onNext((OnlineSessionInfo) s);
            }

            public void onComplete() {
                Log.i("ManageOnlineSessionsActivity", "onCompleted");
                isLoading = false;
            }

            public void onError(Throwable throwable) {
                throwable.printStackTrace();
                isLoading = false;
            }

            public void onNext(OnlineSessionInfo onlineSessionInfo) {
                Log.i("ManageOnlineSessionsActivity", "onNext");
                // Cleared up front, so every return path below leaves the activity ready for the
                // next request.
                isLoading = false;
                if (onlineSessionInfo == null) {
                    Log.w("ManageOnlineSessionsActivity", "query info is null");
                    return;
                }
                totalCount = onlineSessionInfo.getmTotalCount();
                List result = onlineSessionInfo.getmOnlineSessions();
                sessions.clear();
                // For example, a totalCount of 3 with three sessions refills the list and redraws
                // it. A totalCount of 0 or an empty result leaves the list cleared, so the view
                // shows no rows.
                if (totalCount == 0 || result.size() == 0) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                sessions.addAll(result);
                adapter.notifyDataSetChanged();
            }
        };
        // Uses the same threading as the delete: the fetch runs on io and delivery happens on
        // main.
        Observable.create((ObservableOnSubscribe<OnlineSessionInfo>) emitter -> queryDesktopSessionsInBackground(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(queryObserver);
    }

    private static void queryDesktopSessionsInBackground(ObservableEmitter<OnlineSessionInfo> emitter) {
        OnlineSessionInfo info = OnlineSessionManager.getInstance().queryOnlineDesktopSessions();
        // RxJava 2 rejects a null value by signalling an error instead. A null info therefore
        // reaches onError, which clears isLoading and leaves the list unchanged.
        emitter.onNext(info);
        emitter.onComplete();
    }

}
