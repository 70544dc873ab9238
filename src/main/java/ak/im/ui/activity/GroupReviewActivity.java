/*
 * Lists a group's pending review items and lets permitted members start a new one. init resolves
 * the group from the "aim_group" extra via its simple name, closes the screen if none is found,
 * and hides the launch controls when the group is missing or limited in ban mode. Every onResume
 * re-queries the list, with a progress dialog only on the first. Each review is passed to
 * GroupManager.generateReview before the adapter is built. ReviewDestroyEvent removes one item
 * from the list. A receiver registered between onStart and onStop recolors the title bar on
 * key-status broadcasts.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.Group;
import ak.im.module.IQException;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import app.im.AppConstants;
import app.im.ui.view.ReviewListAdapter;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;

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

import com.asim.protobuf.Akeychat;

import app.event.ReviewDestroyEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupReviewActivity extends SwipeBackActivity
{
    private TextView backTitleText;
    private TextView launchReviewText;
    private Button launchReviewButton;

    private View headView;
    private View emptyView;
    private RecyclerView recyclerView;

    /**
     * Rebuilt on each non-empty query result and null before the first one. The destroy-event
     * handler does nothing while it is null.
     */
    private ReviewListAdapter adapter;

    /**
     * Raw group name from the intent. It is converted to a simple name before the group lookup.
     */
    private String groupId;

    private Group group;

    private BroadcastReceiver reviewRefreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i("GroupReviewActivity", "recv action:" + intent.getAction());
            updateTitleColor();
        }
    };

    /**
     * True only until the first onResume, so only the first query shows the progress dialog and
     * the error view.
     */
    private boolean firstLoad = true;

    private void init()
    {
        groupId = getIntent().getStringExtra("aim_group");

        backTitleText = findViewById(ResourceIds.tv_title_back);

        launchReviewText = findViewById(ResourceIds.tv_launch_review);
        launchReviewButton = findViewById(ResourceIds.btn_launch_review);
        launchReviewText.setOnClickListener(this::onLaunchTextClick);
        launchReviewButton.setOnClickListener(this::onLaunchButtonClick);

        recyclerView = findViewById(ResourceIds.mRVApprovalNotification);
        headView = findViewById(ResourceIds.main_head);

        emptyView = findViewById(ResourceIds.empty_area);

        backTitleText.setOnClickListener(this::onBackClick);
        // Two lookups: the intent's group name becomes a simple name, and that simple name gives
        // the Group.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(groupId));
        if (group == null)
        {
            Log.w("GroupReviewActivity", "group is null finish activity.");
            // finish() does not end init. The null check below is still needed, and it also hides
            // the launch controls.
            finish();
        }

        if (group == null || GroupManager.getInstance().isLimitedInBanMode(group.getSimpleName())) {
            launchReviewButton.setVisibility(View.GONE);
            launchReviewText.setVisibility(View.GONE);
        }
    }

    private void hideQueryingDialog()
    {
        getIBaseActivity().dismissPGDialog();
    }

    private void onLaunchTextClick(View view)
    {
        launchReview();
    }

    private void onLaunchButtonClick(View view)
    {
        launchReview();
    }

    private void onBackClick(View view)
    {
        finish();
    }

    /**
     * Later silent refreshes ignore errors entirely and keep whatever list is shown. Only the
     * first, dialog-bearing load dismisses the dialog, handles IQException and switches to the
     * empty view.
     */
    private void queryReviewList(final boolean showDialog)
    {
        if (showDialog)
            showQueryingDialog();
        GroupManager.getInstance().queryMucReviewList(group.getSimpleName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Akeychat.MucReviewInfoListResponse>()
                {
                    @Override
                    public void onError(Throwable e)
                    {
                        if (showDialog)
                        {
                            hideQueryingDialog();
                            if (e != null)
                                e.printStackTrace();
                            if (e instanceof IQException)
                                AkeyChatUtils.handleIQException((IQException) e);

                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onNext(Akeychat.MucReviewInfoListResponse response)
                    {
                        // The dialog is dismissed unconditionally, including on silent refreshes
                        // where none was shown.
                        hideQueryingDialog();
                        List<Akeychat.MucReviewInfo> reviewListList = response.getMucReviewListList();
                        for (Akeychat.MucReviewInfo reviewInfo : reviewListList)
                            GroupManager.getInstance().generateReview(reviewInfo);

                        // On a non-empty result a new adapter and layout manager are set each
                        // time. An empty result only swaps in the empty view.
                        if (reviewListList.size() > 0)
                        {
                            adapter = new ReviewListAdapter(reviewListList, GroupReviewActivity.this, group);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(GroupReviewActivity.this));
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else
                        {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Chooses the secure or non-secure palette from the group's security flag, with the non-secure
     * palette used when group is null. It runs on each resume and on each key-status broadcast.
     */
    private void updateTitleColor()
    {
        if (group != null && group.isSecurity())
        {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backTitleText.setBackgroundResource(DrawableResources2.sec_title_selector);
            launchReviewText.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else
        {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backTitleText.setBackgroundResource(DrawableResources2.unsec_title_selector);
            launchReviewText.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    private void showQueryingDialog()
    {
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, StringResourceIds.querying_review_info));
    }

    /**
     * Owners and managers may always launch. Other members may launch only if the group's
     * getAllowMembersVote flag is set, which this screen also uses for reviews.
     * LaunchReviewActivity gets the original "aim_group" extra, not the simple name.
     */
    private void launchReview()
    {
        if (!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())
                && !group.getAllowMembersVote()) {
            getIBaseActivity().showHintDialog(ResourceUtils.getString(context, StringResourceIds.review_not_allow_tips));
            return;
        }
        Intent intent = new Intent(this, LaunchReviewActivity.class);
        intent.putExtra("aim_group", getIntent().getStringExtra("aim_group"));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Requested before super.onCreate and setContentView, as window features must precede
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.activity_group_review_layout);
        EventBusHelper.register(this);
        init();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Removes the item with the event's review id. If that leaves zero items, the list is swapped
     * for the empty view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReviewDestroyEvent reviewDestroyEvent)
    {
        long reviewID = reviewDestroyEvent.getReviewID();
        if (adapter == null)
            return;
        adapter.deleteOneItem(reviewID);
        if (adapter.getItemCount() < 1)
        {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The query runs on every resume, so returning from LaunchReviewActivity shows fresh data.
     * firstLoad is cleared right after its first use.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        queryReviewList(firstLoad);
        firstLoad = false;
        updateTitleColor();
    }

    @Override
    protected void onStart()
    {
        // Paired with onStop, so key-status broadcasts are handled only while the screen is
        // started.
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, reviewRefreshReceiver, filter);
    }

    @Override
    protected void onStop()
    {
        unregisterReceiver(reviewRefreshReceiver);
        super.onStop();
    }
}
