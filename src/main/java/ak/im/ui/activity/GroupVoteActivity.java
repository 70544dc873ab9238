/*
 * Lists a group's votes and lets permitted members start a new one. init resolves the group from
 * the "aim_group" extra via its simple name and closes the screen if none is found. Each onResume
 * re-queries the vote list, with a progress dialog on the first resume only. The adapter is built
 * on the first non-empty result and refreshed in place after that. VoteDestroyEvent removes one
 * vote, and a receiver registered between onStart and onStop recolors the title bar on key-status
 * broadcasts.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.Group;
import ak.im.module.IQException;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.GroupManager;
import app.im.AppConstants;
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

import app.adapter.GroupVoteAdapter;

import app.event.VoteDestroyEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupVoteActivity extends SwipeBackActivity
{

    private TextView backTitleText;
    private TextView launchVoteText;
    private Button launchVoteButton;

    private View headView;
    private View emptyView;
    /**
     * Created on the first non-empty result. Later results go through refreshData instead of
     * replacing it.
     */
    private GroupVoteAdapter adapter;
    private RecyclerView recyclerView;

    private String groupId;
    private Group group;

    private BroadcastReceiver voteRefreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i("GroupVoteActivity", "recv action:" + intent.getAction());
            updateTitleColor();
        }
    };

    /**
     * False until the first onResume, which passes its negation. Only the first query therefore
     * shows the dialog and the error view.
     */
    private boolean firstLoad = false;

    private void init()
    {
        groupId = getIntent().getStringExtra("aim_group");
        backTitleText = findViewById(ResourceIds.tv_title_back);
        launchVoteText = findViewById(ResourceIds.tv_launch_vote);
        launchVoteButton = findViewById(ResourceIds.btn_launch_vote);
        launchVoteText.setOnClickListener(this::onLaunchTextClick);
        launchVoteButton.setOnClickListener(this::onLaunchButtonClick);
        recyclerView = findViewById(ResourceIds.mRVApprovalNotification);
        headView = findViewById(ResourceIds.main_head);
        emptyView = findViewById(ResourceIds.empty_area);
        backTitleText.setOnClickListener(this::onBackClick);
        // Two lookups: the intent's group name becomes a simple name, and that simple name gives
        // the Group.
        group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(groupId));
        if (group == null)
        {
            Log.w("GroupVoteActivity", "group is null finish activity.");
            finish();
        }
    }

    private void hideQueryingDialog()
    {
        getIBaseActivity().dismissPGDialog();
    }

    private void onLaunchTextClick(View view)
    {
        launchVote();
    }

    private void onLaunchButtonClick(View view)
    {
        launchVote();
    }

    private void onBackClick(View view)
    {
        finish();
    }

    /**
     * The first load shows a progress dialog, and an error then switches to the empty view. Later
     * refreshes that fail keep the current list.
     */
    private void queryVoteList(final boolean showDialog)
    {
        if (showDialog)
            showQueryingDialog();
        GroupManager.getInstance().queryMucVoteList(group.getSimpleName())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver<Akeychat.MucVoteInfoListResponse>()
                {
                    @Override
                    public void onError(Throwable e)
                    {
                        // The stack trace is printed for every error. The dialog, IQException
                        // handling and empty view apply only to the dialog-bearing load.
                        if (e != null)
                            e.printStackTrace();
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

                    // Completion needs no action, since all work happens in onNext.
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Akeychat.MucVoteInfoListResponse response)
                    {
                        hideQueryingDialog();
                        List<Akeychat.MucVoteInfo> voteListList = response.getMucVoteListList();
                        if (voteListList.size() > 0)
                        {
                            Log.i("GroupVoteActivity", "size > 0,there's some data");
                            // The whole list is passed to generateVoteData only when it is
                            // non-empty, before it reaches the adapter.
                            GroupManager.getInstance().generateVoteData(voteListList);
                            if (adapter == null)
                            {
                                adapter = new GroupVoteAdapter(GroupVoteActivity.this, group, voteListList);
                                recyclerView.setLayoutManager(new LinearLayoutManager(GroupVoteActivity.this));
                                recyclerView.setAdapter(adapter);
                            }
                            else
                                adapter.refreshData(voteListList);

                            emptyView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            Log.i("GroupVoteActivity", "size == 0,there's nothing data");
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Secure groups get the secure title palette; anything else, including a null group, gets the
     * non-secure one. It runs on each resume and on each key-status broadcast.
     */
    private void updateTitleColor()
    {
        if (group != null && group.isSecurity())
        {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            backTitleText.setBackgroundResource(DrawableResources2.sec_title_selector);
            launchVoteText.setBackgroundResource(DrawableResources2.sec_title_selector);
        }
        else
        {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            backTitleText.setBackgroundResource(DrawableResources2.unsec_title_selector);
            launchVoteText.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    private void showQueryingDialog()
    {
        getIBaseActivity().showPGDialog(null, ResourceUtils.getString(context, StringResourceIds.querying_vote_info));
    }

    /**
     * Owners and managers may always launch a vote. Other members may launch only when
     * getAllowMembersVote is set. LaunchVoteActivity receives the original "aim_group" extra.
     */
    private void launchVote()
    {
        if (!group.isOwnerOrManager(AppConfigManager.getInstance().getUsername())
                && !group.getAllowMembersVote()) {
            getIBaseActivity().showHintDialog(ResourceUtils.getString(context, StringResourceIds.vote_not_allow_tips));
            return;
        }
        Intent intent = new Intent(this, LaunchVoteActivity.class);
        intent.putExtra("aim_group", getIntent().getStringExtra("aim_group"));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Any exception from setup is printed rather than propagated. Window features still must
        // be requested before super.onCreate and setContentView.
        try
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(ResourceIds2.activity_group_vote_layout);
            EventBusHelper.register(this);
            init();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Removes the vote with the event's id. When no items remain, the list is swapped for the
     * empty view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoteDestroyEvent event)
    {
        long voteID = event.getVoteID();
        adapter.deleteOneItem(voteID);
        if (adapter.getItemCount() < 1)
        {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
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
        // Re-querying on every resume refreshes the list after returning from LaunchVoteActivity.
        // The flag is set right after its first use.
        super.onResume();
        queryVoteList(!firstLoad);
        firstLoad = true;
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
        AkeyChatUtils.registerNewReceiver(this, voteRefreshReceiver, filter);
    }

    @Override
    protected void onStop()
    {
        unregisterReceiver(voteRefreshReceiver);
        super.onStop();
    }
}
