/*
 * Shows the vote types in a list and returns the one the user picks. init builds a VoteTypeAdapter
 * from the max_vote_op and vote_type extras and routes item taps to onVoteTypeClick, which reports
 * the new type and closes the screen. A status broadcast receiver, live from onStart to onStop,
 * together with onResume, keeps the title bar theme current.
 */
package ak.im.ui.activity;

import im.sdk.manager.AKeyManager;
import app.im.AppConstants;
import app.im.ui.view.VoteTypeAdapter;
import im.utils.AkeyChatUtils;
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VoteTypeSetActivity extends SwipeBackActivity {

    private TextView titleBackView;
    private View headView;
    private RecyclerView voteTypeListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Exceptions from setup are printed; this block does not close the activity.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(ResourceIds2.activity_vote_type_set);
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Each row's VoteItem is read from the tapped view's tag. Tapping the item that is already
     * selected does nothing and leaves the screen open. Any other item is marked selected by its
     * index, and its position is returned as vote_type.
     */
    private void onVoteTypeClick(VoteTypeAdapter adapter, View view) {
        VoteTypeAdapter.VoteItem item = (VoteTypeAdapter.VoteItem) view.getTag();
        if (!item.selected) {
            adapter.selectOneItem(item.index);
            adapter.notifyDataSetChanged();
            Intent data = new Intent();
            data.putExtra("vote_type", item.position);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void init() {
        titleBackView = findViewById(ResourceIds.tv_title_back);
        voteTypeListView = findViewById(ResourceIds.rv_vote_type);
        headView = findViewById(ResourceIds.main_head);
        titleBackView.setOnClickListener((v) -> onBackClick(v));
        Intent i = getIntent();
        VoteTypeAdapter adapter = new VoteTypeAdapter(VoteTypeSetActivity.this,
                i.getIntExtra("max_vote_op", -1), i.getIntExtra("vote_type", 1));
        // The lambda captures this local adapter, so the click handler updates the same instance
        // the list displays.
        adapter.setmClick((v) -> onVoteTypeClick(adapter, v));
        voteTypeListView.setAdapter(adapter);
        voteTypeListView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, networkReceiver, filter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkReceiver);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitleBarTheme();
    }

    private void updateTitleBarTheme() {
        // Chooses the secure or regular title colours from the global security flag; runs on
        // resume and on each status broadcast.
        if (AKeyManager.isSecurity()) {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTitleBarTheme();
        }
    };
}
