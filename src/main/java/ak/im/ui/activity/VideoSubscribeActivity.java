/*
 * Lists the cameras published in the current call, pre-checks the ones already subscribed, and
 * lets the user choose a set of them to hand back to the caller. init finds the views and wires
 * the buttons, then initCameraList fills the adapter from the call's video object. Camera taps go
 * through onCameraItemClick, which caps the selection before the adapter toggles it. The complete
 * button returns the chosen names. A receiver registered from onStart to onStop, together with
 * onResume, keeps the title bar colours matched to the security state.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import ak.im.module.ThreeTeeCall;
import im.sdk.manager.AKeyManager;
import app.im.AppConstants;
import app.im.ui.view.SelectableUserAdapter;
import im.utils.AkeyChatUtils;
import im.utils.ResourceUtils;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.app.Activity;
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

import cn.tee3.avd.MVideo;

import java.util.ArrayList;
import java.util.List;

import org.pjsip.pjsua2.app.VoIpManager;

public class VideoSubscribeActivity extends SwipeBackActivity {

    private TextView titleBackView;
    private TextView completeView;
    private RecyclerView memberListView;
    private View headView;
    /**
     * Stays null when there is no current call, so no adapter is ever attached; onCompleteClick
     * checks for that.
     */
    SelectableUserAdapter cameraAdapter;

    /**
     * names and status are parallel arrays: entry i of each comes from camera i of the published
     * list, so a row index in the adapter maps to both the owner name and the subscribed flag.
     * With no current call nothing is built and the list stays empty.
     */
    private void initCameraList() {
        ThreeTeeCall ttCall = VoIpManager.getInstance().getCurrentThreeTeeCall();
        if (ttCall != null) {
            MVideo mVideo = ttCall.getVideo();
            List<MVideo.Camera> publishedCamera = mVideo.getPublishedCameras();
            int cameraCount = publishedCamera.size();
            boolean[] status = new boolean[cameraCount];
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < cameraCount; i++) {
                MVideo.Camera camera = publishedCamera.get(i);
                String name = mVideo.getOwnerName(camera.getId());
                names.add(name);
                boolean isSubscribed = ttCall.isSubscribed(camera.getId());
                status[i] = isSubscribed;
            }

            cameraAdapter = new SelectableUserAdapter(this, names, status);
            cameraAdapter.setClickListener((v) -> onCameraItemClick(v));
            memberListView.setAdapter(cameraAdapter);
            memberListView.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is printed, and the activity is closed.
        try {
            // Must run before setContentView, because Android rejects window features requested
            // after content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(ResourceIds2.activity_video_subscribe_layout);
            init();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void init(){
        Intent i = getIntent();
        titleBackView = findViewById(ResourceIds.tv_title_back);
        completeView = findViewById(ResourceIds.tv_sub_complete);
        memberListView = findViewById(ResourceIds.rv_video_member_list);
        headView = findViewById(ResourceIds.main_head);
        titleBackView.setOnClickListener((v) -> onBackClick(v));
        completeView.setOnClickListener((v) -> onCompleteClick(v));
        initCameraList();
    }

    private void onCompleteClick(View v) {
        // If no adapter was built, the result is still RESULT_OK but carries no names_key extra.
        Intent i = new Intent();
        if (cameraAdapter != null){
            i.putExtra("names_key",cameraAdapter.getSelectedNameList());
        }
        setResult(Activity.RESULT_OK,i);
        finish();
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
    public void onResume() {
        super.onResume();
        updateTitleBarTheme();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        // Paired with the unregister in onStop, so the receiver only listens while the activity is
        // started.
        AkeyChatUtils.registerNewReceiver(this, networkReceiver, filter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkReceiver);
        super.onStop();
    }

    private void onCameraItemClick(View v){
        // Deselecting is always allowed; only a new selection is blocked once four are chosen. For
        // example, with 4 selected, tapping an unchecked row shows the hint and returns, while
        // tapping a checked row still reaches handleItemClick.
        int selectedCount = cameraAdapter.getSelectedCount();
        // The view's tag is read as the row index that isSelected and handleItemClick take.
        Integer index = (Integer)v.getTag();
        //默认只允许订阅4条
        if (selectedCount >= 4 && !cameraAdapter.isSelected(index)){
            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.subscribe_video_hint));
            return;
        }
        cameraAdapter.handleItemClick(index);
    }

    private void updateTitleBarTheme() {
        // Picks the secure or regular title colour and button selectors from the global security
        // flag; runs on resume and on each status-update broadcast.
        if (AKeyManager.isSecurity()) {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
            completeView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            headView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
            completeView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }

    /**
     * Ignores the intent's contents; any auKeyStatusUpdateAction broadcast just reapplies the
     * title bar theme.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                updateTitleBarTheme();
        }
    };
}
