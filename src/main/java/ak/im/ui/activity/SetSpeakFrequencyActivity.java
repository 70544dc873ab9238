/*
 * Lets a group owner or manager pick one of four speak-frequency levels for a group and sends that
 * choice to the server. onCreate finds the group by the simple name passed in the intent and marks
 * the stored level. Each option click calls updateSpeakFrequency, which posts the value off the
 * main thread and reports the result in a toast. The check marks change only in
 * refreshFrequencySelection, which runs at start and again when a GroupHolder or ReadReceiptBase
 * event arrives. refreshGroupFrequency closes the screen once the current user is no longer owner
 * or manager.
 */
package ak.im.ui.activity;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.AppAction;
import ak.im.module.Group;
import im.sdk.manager.GroupManager;
import im.sdk.manager.UserManager;
import im.utils.AkeyChatUtils;
import im.utils.EventBusHelper;
import im.utils.Log;
import im.utils.ResourceUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import app.event.GroupHolder;
import app.event.ReadReceiptBase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import rx.RxObserver;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetSpeakFrequencyActivity extends SwipeBackActivity {
    private String groupSimpleName;
    private Group group;
    private ImageView img0View, img1View, img2View, img3View;//选中的标志
    /**
     * Ordered by level, not by view name: index n holds the mark for level n, so level 0 lights
     * img1View and level 3 lights img0View.
     */
    private ImageView[] frequencyImages;

    /**
     * Shows a progress dialog, sends the level as the group_speak_frequency field on an io thread
     * and handles the reply on the main thread; the check marks are not touched here.
     */
    private void updateSpeakFrequency(int data) {
        getIBaseActivity().showPGDialog(" ");
        String key = "group_speak_frequency";
        String value = "" + data;
        Log.i("SetSpeakFrequencyActivity", "lwxc " + value);
        GroupManager.getInstance().updateGroupInfoToServerWithRx(group, new String[]{key}, new String[]{value})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxObserver() {
                    @Override
                    public void onError(Throwable e) {
                        getIBaseActivity().dismissPGDialog();
                        e.printStackTrace();
                        Log.d("SetSpeakFrequencyActivity", "error is " + e.getMessage());
                        getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.modify_failed));
                    }

                    @Override
                    public void onNext(Object o) {
                        // Delegates to the typed overload, since the reply is expected to be a
                        // String.
                        onNext((String) o);
                    }

                    public void onNext(String s) {
                        getIBaseActivity().dismissPGDialog();
                        // The reply "success" gives the success toast; null or "failed" gives the
                        // generic failure text, and any other string is shown to the user as it
                        // is.
                        if (!"success".equals(s)) {
                            getIBaseActivity().showToast((s == null || "failed".equals(s)) ? ResourceUtils.getString(context, StringResourceIds.modify_failed) : s);
                        } else {
                            getIBaseActivity().showToast(ResourceUtils.getString(context, StringResourceIds.modify_success));
                        }
                    }
                });
        // This runs right after subscribing, so it is logged before the server replies and
        // whatever the outcome.
        AkeyChatUtils.logNormalAppAction(true, group.getSimpleName(), AppAction.APP_ACTION_25, "" + data, 0L);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onZeroClick(View view) {
        updateSpeakFrequency(0);
    }

    private void onOneClick(View view) {
        updateSpeakFrequency(1);
    }

    private void onTwoClick(View view) {
        updateSpeakFrequency(2);
    }

    private void onThreeClick(View view) {
        updateSpeakFrequency(3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds2.set_speak_frequency_activity);
        findViewById(ResourceIds.tv_title_back).setOnClickListener(this::onBackClick);
        View zeroView = findViewById(ResourceIds.zero);
        View oneView = findViewById(ResourceIds.one);
        View twoView = findViewById(ResourceIds.two);
        View threeView = findViewById(ResourceIds.three);
        img0View = findViewById(ResourceIds.img0);
        img1View = findViewById(ResourceIds.img1);
        img2View = findViewById(ResourceIds.img2);
        img3View = findViewById(ResourceIds.img3);
        frequencyImages = new ImageView[]{img1View, img2View, img3View, img0View};
        // Each row sends one less than its view name: one sends 0, two sends 1, three sends 2 and
        // zero sends 3, which matches the frequencyImages order.
        oneView.setOnClickListener(this::onZeroClick);
        twoView.setOnClickListener(this::onOneClick);
        threeView.setOnClickListener(this::onTwoClick);
        zeroView.setOnClickListener(this::onThreeClick);
        Intent intent = getIntent();
        // The extra carries the group's simple name, not a frequency.
        groupSimpleName = intent.getStringExtra("group_speak_frequency");
        Log.d("SetSpeakFrequencyActivity", "group akeyId is " + groupSimpleName);
        if (TextUtils.isEmpty(groupSimpleName)) {
            finish();
            return;
        }
        group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
        if (group == null) {
            Log.d("SetSpeakFrequencyActivity", "group is null");
            finish();
            return;
        }
        refreshFrequencySelection(group.getSpeakFrenquency());
        // Registered only after a group was found; the early finish paths above never register.
        EventBusHelper.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getIBaseActivity().closeInput();
        EventBusHelper.unregister(this);
    }

    /**
     * Marks only the image whose index equals value; a value outside 0..3 leaves all four
     * unselected.
     */
    private void refreshFrequencySelection(int value) {
        for (int i = 0; i < frequencyImages.length; i++) {
            if (value == i) {
                frequencyImages[i].setImageResource(DrawableResources2.ic_user_selected);
            } else {
                frequencyImages[i].setImageResource(DrawableResources2.ic_user_unselect);
            }
        }
    }

    private void refreshGroupFrequency(Group group) {
        // Closes the screen once the current user is neither owner nor manager of the group.
        if (!group.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())) {
            finish();
            return;
        }
        refreshFrequencySelection(group.getSpeakFrenquency());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupHolder event) {
        if (event.group == null) {
            return;
        }
        // Events for other groups are ignored, with groups matched by simple name.
        if (event.group.getSimpleName().equals(group.getSimpleName())) {
            refreshGroupFrequency(event.group);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReadReceiptBase event) {
        // Any read-receipt event reads the group again from GroupManager by the stored name, and
        // closes the screen if the group is gone.
        Group group = GroupManager.getInstance().getGroupBySimpleName(groupSimpleName);
        if (group == null) {
            Log.d("SetSpeakFrequencyActivity", "group is null");
            finish();
            return;
        }
        refreshGroupFrequency(group);
    }

}
