/*
 * Collects a short verification note for a request aimed at one user and hands it back to the
 * calling activity. init, run from onCreate, reads the target and request type from the starting
 * intent and wires up the title and confirm views. Confirm checks a friend-count limit, then the
 * 20-character length, then the block list, and returns the note with RESULT_OK only when all
 * three pass. The title tap and the back key return RESULT_CANCELED. From onResume to onPause a
 * receiver recolours the header when key status broadcasts arrive.
 */
package ak.im.ui.activity;

import app.im.StringResourceIds;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import im.sdk.manager.UserManager;
import app.im.AppConstants;
import im.utils.AkeyChatUtils;
import im.utils.Log;
import im.utils.EventBusHelper;
import im.utils.ResourceUtils;
import im.utils.StringUtils;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.event.SwitchToMainEvent;
import app.event.ToastEvent;

public class TipsInputActivity extends SlideBaseActivity {
	/**
	 * Request type from the "ver_type" extra; "join_group_ver" retitles the screen and turns off
	 * the friend limit.
	 */
	private String verType;

	private TextView titleView = null;
	private Button confirmButton = null;
	private EditText tipsInput = null;
	private String aimUser = null;
	boolean checkFriendLimit=true;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppConstants.auKeyStatusUpdateAction.equals(action)) {
                updateTitleStyle();
            }
        }
    };

    /**
     * Rejects notes longer than 20 characters with a toast: 21 characters fails, while 20
     * characters or an empty note passes.
     */
    private boolean checkRemarkLength() {
		int len = tipsInput.getText().toString().length();
		if (len > 20) {
			getIBaseActivity().showToast(ResourceUtils.getString(TipsInputActivity.this,StringResourceIds.request_remark_message_invalid));
			return false;
		}
		return true;
	}
    /**
     * Confirm handler of the friend-limit dialog: closes it, opens the main activity and posts a
     * SwitchToMainEvent.
     */
    private void onLimitConfirm(View view) {
		getIBaseActivity().dismissAlertDialog();
		AkeyChatUtils.switchToMainActivity(this);
		EventBusHelper.sendEvent(new SwitchToMainEvent());

	}
	private void onLimitCancel(View view) {
		getIBaseActivity().dismissAlertDialog();
	}
    private void onConfirmClick(View view) {
		int contactCount= UserManager.getInstance().getContactCount();
		// Runs only when the contact count is outside the configured maximum and the limit
		// applies; the dialog's confirm goes to onLimitConfirm and its cancel only closes it.
		if(!AppConfigManager.getInstance().isWithinScopeOfMaxNum(contactCount)&&checkFriendLimit){
			getIBaseActivity().showAlertDialog(ResourceUtils.getString(this,StringResourceIds.friend_num_hint, AppConfigManager.getInstance().getLimitNumForFriend()),ResourceUtils.getString(this,StringResourceIds.do_delete),ResourceUtils.getString(this,StringResourceIds.cancel),this::onLimitConfirm,this::onLimitCancel);
			return;
		}
		if(!checkRemarkLength())return;
		// Refuses when the user name that StringUtils.getUserNameByJid takes from aimUser is in
		// the block data, toasting through the event bus instead of finishing.
		if (UserManager.getInstance().getBlockData().getData().contains(StringUtils.getUserNameByJid(aimUser))) {
            Log.i("TipsInputActivity", "add failed,is block:"+ aimUser);
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ResourceUtils.getString(TipsInputActivity.this,StringResourceIds.lng_account_block_alert_1)));
            return;
        }
		getIBaseActivity().closeInput();
		Intent intentData = new Intent();
		// The caller reads the note under "ver_tips_key" and the target under "aim_user".
		intentData.putExtra("ver_tips_key",tipsInput.getText().toString());
		intentData.putExtra("aim_user", aimUser);
		setResult(Activity.RESULT_OK, intentData);
		TipsInputActivity.this.finish();
	}
    /**
     * Uses the secure colour and selector only when the sec mode is "running_switch_on"; any other
     * value, null included, gets the unsecure pair. Needs titleView, so init must have run first.
     */
    private void updateTitleStyle() {
        View rView = findViewById(ResourceIds.main_head);
        String secMode =  AKeyManager.getInstance().getSecMode();
        if ("running_switch_on".equals(secMode)) {
            rView.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
            titleView.setBackgroundResource(DrawableResources2.sec_title_selector);
        } else {
            rView.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
            titleView.setBackgroundResource(DrawableResources2.unsec_title_selector);
        }
    }
	protected void init() {
		aimUser = getIntent().getStringExtra("aim_user");
		verType = getIntent().getStringExtra("ver_type");
		Log.i("TipsInputActivity"," key,jid:" + aimUser + ",type:" + verType);
		titleView = (TextView) findViewById(ResourceIds.tv_title_back);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				TipsInputActivity.this.setResult(Activity.RESULT_CANCELED, intent);
				TipsInputActivity.this.finish();
			}
		});
		confirmButton = (Button) findViewById(ResourceIds.add_user_cfm_btn);
		tipsInput = (EditText) findViewById(ResourceIds.add_user_tips_txt);
		if ("join_group_ver".equals(verType)) {
			titleView.setText(ResourceUtils.getString(this,StringResourceIds.request_join));
			checkFriendLimit=false;
		}
		confirmButton.setOnClickListener(this::onConfirmClick);
	}

	/**
	 * Sets RESULT_CANCELED before the default back handling finishes, so the caller sees a cancel.
	 */
	@Override
	public void onBackPressed() {
		Intent intentData = new Intent();
		setResult(Activity.RESULT_CANCELED, intentData);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds2.ver_tips_input_activity_layout);

		init();
	}

    /**
     * Unregisters the receiver that onResume registers, so each pause matches the preceding
     * resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

	@Override
	public void onResume() {
		super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.auKeyStatusUpdateAction);
        AkeyChatUtils.registerNewReceiver(this, receiver, filter);

        // Refreshes now, because status broadcasts sent while paused were not received.
        updateTitleStyle();
	}
}
