/*
 * Shows downloads in a two-page pager with a tab strip, and lets the user delete all download
 * records from the header button. Tab clicks, page swipes and the starting page from the intent
 * all go through selectTab, which moves the pager and, through doChange, restyles the tabs only
 * when the index differs from the last one. Header colours follow AKeyManager.isSecurity() and are
 * reapplied on resume and on each key status broadcast received between onStart and onStop.
 * Deleting runs on an I/O thread and returns on the main thread to clear the second page's list.
 */
package ak.im.ui.activity;

import app.im.AppConstants;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.DownloadFileManager;
import app.im.ui.view.ChangeListener;
import app.im.ui.view.FragmentTabsAdapter;
import app.im.ui.view.NonSwipeableViewPager;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class FileDownloadActivity extends SwipeBackActivity implements ChangeListener{
    private ImageView otherOpButton;
    private View headerView;
    private TextView titleBackText;

    private NonSwipeableViewPager viewPager;
    FragmentTabsAdapter pagerAdapter;

    TextView tab1Text;
    View tab1Indicator;
    TextView tab2Text;
    View tab2Indicator;

    /**
     * Both pages are DownloadFragment; fragment1 gets type 0 and fragment2 type 1, and their order
     * in fragments makes page 0 type 0 and page 1 type 1.
     */
    DownloadFragment fragment1,fragment2;

    /**
     * Registered in onStart and unregistered in onStop, so title colours only follow key status
     * changes while the screen is started.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyTitleStyle();
        }
    };
    ArrayList fragments = new ArrayList();

    /**
     * currentTab is the index last passed to selectTab and is compared with the next one to decide
     * whether to restyle; selectedTab is written by setTab.
     */
    int currentTab = 0;
    int selectedTab = 0;

    private void init()
    {
        // Page to open first, 0 when the extra is absent; it is applied at the end of init once
        // the pager and tab views exist.
        int defaultPage = getIntent().getIntExtra("DEFAULT_FRAGMENT", 0);
        titleBackText = findViewById(ResourceIds.tv_title_back);
        otherOpButton = findViewById(ResourceIds.iv_other_op);
        otherOpButton.setOnClickListener(this::onMoreClick);
        headerView = findViewById(ResourceIds.main_head);
        titleBackText.setOnClickListener(this::onBackClick);

        viewPager = findViewById(ResourceIds.viewpager_layout);

        fragment1 = new DownloadFragment();
        fragment1.setType(0);
        fragment2 = new DownloadFragment();
        fragment2.setType(1);


        fragments.add(fragment1);
        fragments.add(fragment2);

        viewPager = findViewById(ResourceIds.viewpager_layout);
        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        // A page selected in the pager is reported through selectTab, so swipes and tab clicks
        // share one path and keep currentTab in step with the pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tab1Text = findViewById(ResourceIds.tv_tab1);
        tab1Indicator = findViewById(ResourceIds.v_tab1_indicator);
        tab2Text = findViewById(ResourceIds.tv_tab2);
        tab2Indicator = findViewById(ResourceIds.v_tab2_indicator);

        findViewById(ResourceIds.ll_tab1).setOnClickListener(this::onTab1Click);
        findViewById(ResourceIds.ll_tab2).setOnClickListener(this::onTab2Click);

        // With currentTab still 0, a default of 1 gives doChange(0, 1) and styles tab 2, while a
        // default of 0 gives doChange(0, 0) and leaves the tab styles as laid out.
        selectTab(defaultPage);
    }

    private void onMoreClick(View v) {
        showDeleteDialog();
    }


    private void onBackClick(View v) {
        finish();
    }

    private void onTab1Click(View v) {
        selectTab(0);
    }

    private void onTab2Click(View v) {
        selectTab(1);
    }

    /**
     * Closes the confirmation dialog, then deletes on an I/O thread and observes on the main
     * thread, because ClearRecordsObserver updates fragment2's views.
     */
    private void onDeleteConfirmed(View v) {
        getIBaseActivity().dismissAlertDialog();
        DownloadFileManager.getInstance().deleteDownloadRecordWithRX(FileDownloadActivity.this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClearRecordsObserver(FileDownloadActivity.this));

    }



    private void applyTitleStyle()
    {
        // Both branches set the same three views: header background colour plus the selector
        // drawables of the back text and the more button.
        if(AKeyManager.isSecurity())
        {
            headerView.setBackgroundColor(getResources().
                    getColor(ColorRes2.sec_title_unpress));
            titleBackText.setBackgroundResource(DrawableResources2.sec_title_selector);
            otherOpButton.setBackgroundResource(DrawableResources2.sec_title_selector);
        }
        else
        {
            headerView.setBackgroundColor(getResources()
                    .getColor(ColorRes2.unsec_title_unpress));
            titleBackText.setBackgroundResource(DrawableResources2.unsec_title_selector);
            otherOpButton.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    private void selectTab(int tab)
    {
        // Guards calls made before init has found the pager, such as when setup in onCreate
        // failed.
        if(viewPager==null){
            Log.w("FileDownloadActivity","mlayout is null");
            return;
        }
        viewPager.setCurrentItem(tab);
        // doChange must see the previous currentTab before it is overwritten; otherwise it would
        // always compare equal indices and never restyle.
        this.doChange(currentTab,tab);
        currentTab = tab;
    }

    private void showDeleteDialog(){
        getIBaseActivity().showAlertDialog(ResourceUtils.getString(context,StringResourceIds.delete_all_download_records),this::onDeleteConfirmed);
    }

    @Override
    public void doChange(int oldindex, int newindex) {
        if(oldindex != newindex){
            setTab(newindex);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception while requesting the window feature, inflating or initialising is printed
        // and not rethrown, so the activity stays open with init unfinished.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(ResourceIds2.activity_file_download_layout);
            init();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        applyTitleStyle();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        // downloadReceiver is handed to AkeyChatUtils.registerNewReceiver here and onStop
        // unregisters that same instance, so the two calls must stay paired.
        AkeyChatUtils.registerNewReceiver(this,downloadReceiver,filter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(downloadReceiver);
        super.onStop();
    }

    /***
     * 改变按钮状态
     * @param index int
     */
    public void setTab(int index) {
        // Index 0 or 1 swaps the selected colour and indicator between the two tabs and keeps the
        // more button visible; any other index only updates selectedTab.
        selectedTab = index;
        switch (index) {
            case 0:
                AkeyChatUtils.setTextColor(tab1Text,ColorRes2.download_tab_selected);
                AkeyChatUtils.setTextColor(tab2Text,ColorRes2.download_tab_unselect);

                tab1Indicator.setVisibility(View.VISIBLE);
                tab2Indicator.setVisibility(View.INVISIBLE);

                otherOpButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                AkeyChatUtils.setTextColor(tab1Text,ColorRes2.download_tab_unselect);
                AkeyChatUtils.setTextColor(tab2Text,ColorRes2.download_tab_selected);

                tab1Indicator.setVisibility(View.INVISIBLE);
                tab2Indicator.setVisibility(View.VISIBLE);

                otherOpButton.setVisibility(View.VISIBLE);
                break;
        }
    }
}
