/*
 * Hosts a single ArticleListFragment in a pager that cannot be swiped, under a back title bar.
 * onCreate inflates the layout and builds the pager, and the screen closes when a
 * BotSupportChangedEvent finds that channels are no longer supported.
 */
package ak.im.ui.activity;

import im.sdk.manager.AppConfigManager;
import app.im.ui.view.NonSwipeableViewPager;
import app.im.ui.view.FragmentTabsAdapter;
import im.utils.Log;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.event.BotSupportChangedEvent;

import app.talbevo.ui.ArticleListFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArticleListActivity extends SwipeBackActivity {
    TextView backTitleText;
    RecyclerView recyclerView;
    NonSwipeableViewPager viewPager;
    RelativeLayout mainHead;
    FragmentTabsAdapter pagerAdapter;

    private void onBackClick(View v) {
        finish();
    }

    private void init() {
        backTitleText = findViewById(ResourceIds.tv_title_back);
        backTitleText.setOnClickListener((view -> {
            onBackClick(view);
        }));
        recyclerView =findViewById(ResourceIds.rv_vote_op_list);
        mainHead = findViewById(ResourceIds.main_head);

        // The fragment manager may already hold fragments, for example after the activity is
        // recreated; each one is logged here before the new pager is built.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {

            for (Fragment f: fragments) {
                Log.w("ArticleListActivity","we will remove old fragment:"+f);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(f);

            }
            Log.i("ArticleListActivity","this for check whether fragment count is 0");
        }else{
            Log.w("ArticleListActivity","there is nothing old fragment");
        }
        ArrayList<Fragment> fragments1 = new ArrayList<>();
        fragments1.add(new ArticleListFragment());
        viewPager = findViewById(ResourceIds.viewpager_layout);
        // The offscreen limit equals the page count, one here, so the page is kept when off
        // screen.
        viewPager.setOffscreenPageLimit(fragments1.size());
        // Swiping is turned off; there is only one page and no tab bar.
        viewPager.setSwipe(false);
        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager(),fragments1);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the other screens, a setup failure here is only printed and the activity stays
        // open.
        try {
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(ResourceIds2.activity_article_list_layout);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread and checks AppConfigManager again; the screen finishes only when
     * channel support is now off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BotSupportChangedEvent e){
        if(!AppConfigManager.isSupportChannel()){
            Log.w("ArticleListActivity","not support channel any more so finish activity");
            finish();
        }
    }
}
