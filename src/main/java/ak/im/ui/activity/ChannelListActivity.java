/*
 * Lists channels sorted by nickname, with a letter side bar for jumping and a search button.
 * loadChannels fetches the sorted list on an io thread and applies it on the main thread. It
 * switches between the list and an empty view, creates the adapter on the first non-empty result
 * and refreshes it afterwards. Reloads happen on each ChannelEvent and on resume once the activity
 * has been stopped. The title colors follow the security mode; they are refreshed on each resume
 * and by a receiver registered in onStart and unregistered in onStop.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import ak.im.module.AKChannel;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.ChannelManager;
import app.im.ui.view.SideBar;
import app.im.ui.view.ChannelListAdapter;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.RxObserver;

import app.event.ChannelEvent;
import app.event.BotSupportChangedEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelListActivity extends SwipeBackActivity {
    TextView titleBackView;
    ImageView searchView;
    RelativeLayout headLayout;
    RecyclerView recyclerView;
    SideBar sideBar;
    View emptyView;

    private TextView alphabetView;
    ChannelListAdapter adapter;
    /**
     * Set in onStop and read in onResume, and not cleared in this file. The first resume after
     * onCreate skips the reload that init already started, and every resume after a stop reloads
     * silently.
     */
    boolean needRefresh;

    void onBackClick(View v) {
        finish();
    }

    void onSearchClick(View v) {
        AkeyChatUtils.startSearchActivity(this, "l_c_search", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is printed and swallowed, so the activity stays open even if
        // init did not finish.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);

            setContentView(ResourceIds2.activity_channel_list_layout);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        titleBackView = (TextView) findViewById(ResourceIds.tv_title_back);
        titleBackView.setOnClickListener(this::onBackClick);
        recyclerView = (RecyclerView) findViewById(ResourceIds.rv);
        headLayout = (RelativeLayout) findViewById(ResourceIds.main_head);
        searchView = (ImageView) findViewById(ResourceIds.iv_title_search);
        emptyView = findViewById(ResourceIds.mTVEmpty);
        sideBar = (SideBar) findViewById(ResourceIds.sidebar_view);
        sideBar.setTextView(alphabetView = (TextView) findViewById(ResourceIds.alphabetic_txt));
        sideBar.setOnTouchingLetterChangedListener(this::scrollToLetter);
        searchView.setOnClickListener(this::onSearchClick);
        loadChannels(true);
        EventBusHelper.register(this);
    }

    /**
     * Uses the first character of the touched letter; -1 from the adapter means no section, and
     * the list then stays where it is.
     */
    private void scrollToLetter(String s) {
        int position = adapter.getPositionForSection(s.charAt(0));
        if (position != -1)
            recyclerView.scrollToPosition(position);
    }

    private void loadChannels(boolean needLoadingDlg) {

        // The progress dialog appears only for the first load from init; reloads from events and
        // resumes run without it.
        if (needLoadingDlg) showLoadingDialog();
        ChannelManager.getSingleton().getSortedChannelListByNickname()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RxObserver<ArrayList<AKChannel>>() {
            @Override
            public void onNext(ArrayList<AKChannel> orgList) {
                // A null or empty list hides the list and side bar and shows the empty view.
                // Returning early does not leave the dialog up, since onComplete dismisses it.
                if (orgList == null || orgList.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                recyclerView.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                // The first non-empty result builds the adapter and wires item clicks. Later
                // results reuse it through refreshData instead of replacing it.
                if (adapter == null) {
                    ChannelListAdapter adapter = new ChannelListAdapter(ChannelListActivity.this, orgList);
                    adapter.setClickListener(pos -> onItemClick(pos));
                    recyclerView.setAdapter(adapter);
                    ChannelListActivity.this.adapter = adapter;
                    recyclerView.setLayoutManager(
                            new LinearLayoutManager(ChannelListActivity.this));
                } else {
                    adapter.refreshData(orgList);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissLoadingDialog();
                e.printStackTrace();
            }

            @Override
            public void onComplete() {
                Log.i("ChannelListActivity", "load complete");
                dismissLoadingDialog();
            }
        });
    }

    private void showLoadingDialog() {
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, StringResourceIds.loading));
    }


    private void dismissLoadingDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelEvent event) {
        // Any channel change reloads the whole sorted list without a dialog.
        loadChannels(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            loadChannels(false);
        }
        // Runs on every resume because the security mode may have changed while another screen was
        // in front.
        refreshTitleStyle();
    }

    private void refreshTitleStyle() {
        if (AKeyManager.isSecurity()) {
            headLayout.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
            searchView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            headLayout.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
            searchView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and released in onStop, so title updates from broadcasts arrive
        // only while the activity is visible.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, channelReceiver, filter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(channelReceiver);
        super.onStop();
        // Marks the list as stale so the next onResume reloads it.
        needRefresh = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BotSupportChangedEvent event) {
        // When channel support is turned off, the list closes itself.
        if (!AppConfigManager.isSupportChannel()) {
            Log.w("ChannelListActivity", "not support channel any more so finish activity");
            finish();
        }
    }

    /////////////////////
    //下面是receiver
    /////////////////////
    private BroadcastReceiver channelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTitleStyle();
        }
    };

    ///////////////////
    //点击条目跳入频道
    /////////////////
    private void onItemClick(View v) {
        AKChannel item = (AKChannel) v.getTag();
        AkeyChatUtils.startChannelChatActivity(this, item.name, null, null);
    }

}
