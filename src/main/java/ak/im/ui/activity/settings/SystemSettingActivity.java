/*
 * Drives the system settings screen, which has entries for font size and language plus an inline
 * language list with five check icons. The selected language is an index from 0 to 4 held in
 * chosenLanguage. It is read from AppConfigManager at start and moved by the row handlers, but
 * nothing is stored until save. Saving persists and applies the index, recreates every other live
 * activity and hands off to LanguageChangeSubscriber, which closes this screen one second later.
 * onResume also starts or cancels the background job service and recolours the title bar.
 */
package ak.im.ui.activity.settings;

import ak.application.AKApplication;
import app.im.ColorRes2;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import im.sdk.manager.AKeyManager;
import im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.ChangeLanguageActivity;
import ak.im.ui.activity.FontSizeActivity;
import ak.im.ui.activity.SwipeBackActivity;
import im.utils.AkeyChatUtils;
import im.utils.FileUtil;
import im.utils.LanguageManager;
import im.utils.Log;
import im.utils.ResourceUtils;
import flavor.AppFlavor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SystemSettingActivity  extends SwipeBackActivity {
	private TextView titleBackView;
	private TextView fontSizeView;
	private View lanLayout;
	private View lanSettingView;
	private View lanSaveView;
	/**
	 * Row 0 is the system row and rows 1 to 4 follow lan_cn, lan_hk, lan_en and lan_vn; this value
	 * indexes languageIcons, so it must stay within 0 to 4.
	 */
	int  chosenLanguage = 0;
	/**
	 * Filled by setupLanguageList in the same order as chosenLanguage; the row handlers read it,
	 * so they only work after that method has run.
	 */
	View[]  languageIcons = new View[5];

	private void init(){
		titleBackView = (TextView) (TextView)findViewById(ResourceIds.tv_title_back);
		titleBackView.setOnClickListener(this::onTitleBackClick);
		fontSizeView = (TextView) (TextView)findViewById(ResourceIds.font_size);
		fontSizeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,FontSizeActivity.class);
				startActivity(intent);
			}
		});
		lanLayout = findViewById(ResourceIds.lan_layout);
		lanSettingView = findViewById(ResourceIds.lan_setting);
		lanSaveView = findViewById(ResourceIds.lan_save);
		chosenLanguage = AppConfigManager.getInstance().getChooseLan();
		// hide layout
		showLanguageSelection(false);
		// This entry opens ChangeLanguageActivity instead of expanding the inline list.
		lanSettingView.setOnClickListener(this::onLanguageSettingClick);
	}

	/**
	 * Fills languageIcons and attaches the row handlers each time the list is shown; chosen must
	 * be 0 to 4, or the icon lookup throws ArrayIndexOutOfBoundsException.
	 */
	private void setupLanguageList(int chosen) {
		chosenLanguage = chosen;
		findViewById(ResourceIds.lan_system).setOnClickListener(this::onSystemLanguageClick);
		languageIcons[0] = findViewById(ResourceIds.lan_system_icon);

		findViewById(ResourceIds.lan_cn).setOnClickListener(this::onChineseClick);
		languageIcons[1] = findViewById(ResourceIds.lan_cn_icon);

		findViewById(ResourceIds.lan_hk).setOnClickListener(this::onTraditionalChineseClick);
		languageIcons[2] = findViewById(ResourceIds.lan_hk_icon);

		findViewById(ResourceIds.lan_en).setOnClickListener(this::onEnglishClick);
		languageIcons[3] = findViewById(ResourceIds.lan_en_icon);

		View lanVn = findViewById(ResourceIds.lan_vn);
		// The last row is hidden unless the flavor is enterprise, but its handler and icon slot
		// are still set, so index 4 stays valid.
		if (!AppFlavor.isFlavor("enterprise")){
			lanVn.setVisibility(View.GONE);
		}
		lanVn.setOnClickListener(this::onVietnameseClick);
		languageIcons[4] = findViewById(ResourceIds.lan_vn_icon);

		languageIcons[chosen].setVisibility(View.VISIBLE);

		lanSaveView.setOnClickListener(this::onSaveLanguageClick);

		// Leaves exactly one icon visible: with chosenLanguage 2, icons[2] shows and 0, 1, 3 and 4
		// are hidden, which clears any check left from an earlier display.
		for(int i=0; i < languageIcons.length; i++) {
			languageIcons[i].setVisibility(this.chosenLanguage == i ? View.VISIBLE: View.GONE);
		}
	}

	/**
	 * Back collapses the language list when it is open, and closes the screen only when the list
	 * is already collapsed.
	 */
	private void onTitleBackClick(View view) {
		if (lanLayout.getVisibility() == View.VISIBLE) {
			showLanguageSelection(false);
		} else {
			finish();
		}
	}

	private void onLanguageSettingClick(View view) {
		Intent it = new Intent(SystemSettingActivity.this, ChangeLanguageActivity.class);
		startActivity(it);
	}

	/**
	 * Each row handler hides the current check, shows its own and moves the index. For example,
	 * from 3 this handler hides icons[3], shows icons[0] and sets the index to 0.
	 */
	private void onSystemLanguageClick(View view) {
		languageIcons[chosenLanguage].setVisibility(View.GONE);
		languageIcons[0].setVisibility(View.VISIBLE);
		chosenLanguage = 0;
	}

	private void onChineseClick(View view){
		languageIcons[chosenLanguage].setVisibility(View.GONE);
		languageIcons[1].setVisibility(View.VISIBLE);
		chosenLanguage = 1;
	}

	private void onTraditionalChineseClick(View view){
		languageIcons[chosenLanguage].setVisibility(View.GONE);
		languageIcons[2].setVisibility(View.VISIBLE);
		chosenLanguage = 2;
	}

	private void onEnglishClick(View view){
		languageIcons[chosenLanguage].setVisibility(View.GONE);
		languageIcons[3].setVisibility(View.VISIBLE);
		chosenLanguage = 3;
	}

	private void onVietnameseClick(View view){
		languageIcons[chosenLanguage].setVisibility(View.GONE);
		languageIcons[4].setVisibility(View.VISIBLE);
		chosenLanguage = 4;
	}

	private void onSaveLanguageClick(View view) {
		getIBaseActivity().showPGDialog(" ");
		// Disabling the save view stops a second tap from repeating the save while the dialog is
		// up.
		lanSaveView.setEnabled(false);
		AppConfigManager.getInstance().setChooseLan(chosenLanguage);
		LanguageManager.getInstance(context).setCurrentLanguage(chosenLanguage);
		FileUtil.changeLan();
		// Other screens are recreated so they reload their text; this screen is skipped because
		// the subscriber finishes it instead.
		List<WeakReference<Activity>> activities = AKApplication.getActivityList();
		for (WeakReference<Activity> activityWeakReference : activities) {
			Activity act = activityWeakReference.get();
			// skip collected references and this screen
			if(act == null || act instanceof SystemSettingActivity)
				continue;
			act.recreate();
		}
		// The tick is delivered on the main thread, because the subscriber touches the dialog and
		// finishes the activity.
		Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new LanguageChangeSubscriber(this));
	}

	/**
	 * Picks the secure title colour and back selector in security mode, otherwise the normal pair;
	 * it runs on every resume.
	 */
	private void updateTitleBar(){
		View rlTitle = findViewById(ResourceIds.main_head);
		if(AKeyManager.isSecurity()){
			rlTitle.setBackgroundColor(getResources().getColor(ColorRes2.sec_title_unpress));
			titleBackView.setBackgroundResource(DrawableResources2.sec_title_selector);
		}else{
			rlTitle.setBackgroundColor(getResources().getColor(ColorRes2.unsec_title_unpress));
			titleBackView.setBackgroundResource(DrawableResources2.unsec_title_selector);
		}
	}

	/**
	 * Showing the list also rebuilds it from chosenLanguage and retitles the back view; hiding
	 * restores the normal entries and title.
	 */
	private void showLanguageSelection(boolean show) {
		if (show) {
			lanLayout.setVisibility(View.VISIBLE);
			lanSaveView.setVisibility(View.VISIBLE);
			fontSizeView.setVisibility(View.GONE);
			lanSettingView.setVisibility(View.GONE);
			setupLanguageList(chosenLanguage);
			titleBackView.setText(ResourceUtils.getString(context, StringResourceIds.multilingual_title));
		} else {
			lanLayout.setVisibility(View.GONE);
			lanSaveView.setVisibility(View.GONE);
			fontSizeView.setVisibility(View.VISIBLE);
			lanSettingView.setVisibility(View.VISIBLE);
			titleBackView.setText(ResourceUtils.getString(context, StringResourceIds.sys_setting));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android accepts window features only before content is set, so this must come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds2.activity_system_settings);
		init();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resuming = true;
		//启动JobService通信任务
		if (AkeyChatUtils.isIgnoringBatteryOptimizations()) {
			if(!TextUtils.isEmpty(AppConfigManager.getInstance().getPassword())){
				AkeyChatUtils.startJobService(getIBaseActivity());
			}
		} else {
			Log.w("SystemSettingActivity", "not ignore battery optimize so cancel job service");
			AkeyChatUtils.cancelConnectivityJobScheduler();
		}
		updateTitleBar();
		resuming = false;
	}

	boolean resuming;
}
