/*
 * Shows the user's bots as a list sorted by nickname, with an alphabet side bar for jumping to a
 * letter and a search entry in the title bar. loadBotList fetches the sorted list off the main
 * thread. It then either builds the adapter or refreshes it, and switches between the list and an
 * empty view. Bot, presence and support events from the event bus reload or close the screen. A
 * status broadcast repaints the title bar, and needsReload makes onResume reload once the activity
 * has been stopped.
 */
package ak.im.ui.activity;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.StringResourceIds;
import app.im.AppConstants;
import ak.im.module.AKBot;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.BotManager;
import app.im.ui.view.SideBar;
import app.im.ui.view.BotListAdapter;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import app.event.BotEvent;
import app.event.BotSupportChangedEvent;
import app.event.PresenceFlag;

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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BotListActivity extends SwipeBackActivity {
    TextView titleBack;
    ImageView searchIcon;
    RelativeLayout headLayout;
    RecyclerView recyclerView;
    BotListAdapter adapter;
    View emptyView;
    /**
     * Letter bubble the side bar shows while a letter is pressed; init hands it to the side bar.
     */
    private TextView alphabetText;//showing pressing
    private SideBar sideBar;
    /**
     * Starts false, so the first resume relies on the load started in init; onStop sets it, and
     * from then on every resume reloads without a dialog.
     */
    boolean needsReload;

    /**
     * Repaints the title bar when the status broadcast registered in onStart arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTitleTheme();
        }
    };

    /**
     * Runs from onCreate after setContentView, because the findViewById calls need the inflated
     * layout. It starts the first load with a loading dialog and registers for bus events after
     * that load has been started.
     */
    private void init(){
        titleBack = findViewById(ResourceIds.tv_title_back);
        titleBack.setOnClickListener(view -> onBackClicked(view));
        recyclerView = findViewById(ResourceIds.rv);
        headLayout = findViewById(ResourceIds.main_head);
        searchIcon = findViewById(ResourceIds.iv_title_search);
        emptyView = findViewById(ResourceIds.mTVEmpty);
        alphabetText = findViewById(ResourceIds.alphabetic_txt);
        sideBar = findViewById(ResourceIds.sidebar_view);
        sideBar.setTextView(alphabetText);
        sideBar.setOnTouchingLetterChangedListener(this::scrollToSection);
        searchIcon.setOnClickListener(v -> startSearch(v));
        loadBotList(true);
        EventBusHelper.register(this);
    }

    private void hideLoadingDialog() {
        getIBaseActivity().dismissPGDialog();
    }

    private void onBackClicked(View view) {
        finish();
    }


    /**
     * Jumps the list to the first bot under the touched letter. A position of -1 is skipped, so
     * the list stays where it is.
     */
    private void scrollToSection(String letter) {
        int firstIndex = adapter.getPositionForSection(letter.charAt(0));
        if (firstIndex != -1) {
            recyclerView.scrollToPosition(firstIndex);
        }
    }


    private void startSearch(View v) {
        AkeyChatUtils.startSearchActivity(this, "l_b_search", true);
    }


    /**
     * The first load from init passes true. Reloads from events and from onResume pass false and
     * show no dialog.
     */
    private void loadBotList(boolean hasLoadingDialog) {
        if (hasLoadingDialog) {
            showLoadingDialog();
        }

        // The query runs on the io scheduler and results arrive on the main thread, so onNext can
        // touch views directly.
        BotManager.getSingleton().getSortedBotListByNickname()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<ArrayList<AKBot>>() {
                    @Override
                    public void onNext(ArrayList<AKBot> bots) {
                        Log.i("BotListActivity", "onNext");
                        // A null result and an empty result both hide the list and side bar and
                        // show the empty view; the existing adapter is left as is.
                        if(bots==null ||bots.size()==0){
                            Log.i("BotListActivity","size = 0");
                            recyclerView.setVisibility(View.GONE);
                            sideBar.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }else{
                            recyclerView.setVisibility(View.VISIBLE);
                            sideBar.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // The adapter is created once and only refreshed afterwards, so its
                            // click listener and the layout manager are set a single time.
                            if(adapter==null){
                                Log.i("BotListActivity","mAdapter == null");
                                adapter = new BotListAdapter(BotListActivity.this, bots);
                                adapter.setClickListener(this::onItemClick);
                                recyclerView.setAdapter(adapter);
                                recyclerView.setLayoutManager(new LinearLayoutManager(BotListActivity.this));
                            }else{
                                Log.i("BotListActivity","refreshData");
                                adapter.refreshData(bots);
                            }
                        }
                   }

                    // Each row's tag must hold its AKBot; the bot's name opens the bot chat.
                    private void onItemClick(View v) {
                        AKBot bot = (AKBot) v.getTag();
                        AkeyChatUtils.startBotChatActivity(BotListActivity.this, bot.name, null, null);
                    }

                    // The dialog is closed on completion or on error rather than in onNext; this
                    // dismiss also runs for loads that never showed a dialog.
                    @Override
                    public void onComplete() {
                        Log.i("BotListActivity","load complete");
                        hideLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoadingDialog();
                        e.printStackTrace();
                    }
                });
    }


    /**
     * Picks the security or non-security palette for the header and for the selectors of both
     * title buttons from AKeyManager.isSecurity(). Because it runs on every resume and every
     * status broadcast, the title follows the current state.
     */
    private void updateTitleTheme(){
        if(AKeyManager.isSecurity()) {
            headLayout.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBack.setBackgroundResource(DrawableResources2.sec_title_selector);
            searchIcon.setBackgroundResource(DrawableResources2.sec_title_selector);
        }else {
            headLayout.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBack.setBackgroundResource(DrawableResources2.unsec_title_selector);
            searchIcon.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }

    }


    private void showLoadingDialog() {
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, StringResourceIds.loading));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The window feature has to be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(ResourceIds2.activity_bot_list_layout);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }


    /**
     * Any bot change reloads the list without a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BotEvent event){
        loadBotList(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitleTheme();
        // True once the activity has been stopped, so changes made while it was hidden are picked
        // up on return.
        if(needsReload){
            loadBotList(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so status broadcasts repaint the title only
        // between start and stop.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, receiver, filter);
    }

    @Override
    protected void onStop() {
        // Removes the receiver added in onStart before the base class stops.
        unregisterReceiver(receiver);
        super.onStop();
        //after this activity is stopped ,needs reload bot list
        needsReload = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PresenceFlag flag) {
        loadBotList(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BotSupportChangedEvent event){
        if(!AppConfigManager.isSupportBot()){
            Log.w("BotListActivity","not support bot any more so finish activity");
            finish();
        }
    }
}
