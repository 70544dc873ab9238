/*
 * Introduces the app with a four-page card pager and a button that leads to choosing an enterprise
 * server. setupViews, run from onCreate, starts a version check, builds the cards (images only for
 * the "boxtalk" flavor, images with titles and hints otherwise), pairs them with four inflated
 * pages in a CardPagerAdapter and adds one indicator dot per page. The dot spacing is measured
 * after the first layout into pointOffset, which onPageScrolled uses to slide the highlight with
 * the swipe. The back key also finishes one other activity from the application's list.
 */
package ak.im.ui.activity;

import ak.application.AKApplication;
import app.im.BeepSettingActivity;
import app.im.DrawableResources;
import app.im.StringResourceIds;
import im.sdk.manager.VersionChecker;
import app.im.ui.view.CardPagerAdapter;
import app.im.ui.view.CardItem;
import im.utils.Log;
import im.utils.ResourceUtils;
import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import flavor.AppFlavor;

public class TransitionActivity extends OldActivity {
	public static String TAG = "TransitionActivity";
	private LinearLayout pointsLayout;
	private View pointChoose;
	/**
	 * 原点间的偏移量
	 */
	private int pointOffset;
	private TextView joinServerButton;
	private ViewPager viewPager;


	private void setupViews() {
		VersionChecker.Companion.getInstance().checkUpdate(false,null);
		findViewById(ResourceIds.setting).setOnClickListener(this::onSettingClick);
		viewPager = (ViewPager) findViewById(ResourceIds.introduce_pager);
		pointsLayout = (LinearLayout) findViewById(ResourceIds.points);
		pointChoose = findViewById(ResourceIds.point_choose);
		joinServerButton = (TextView) findViewById(ResourceIds.join_server_btn);
		// The button text is a format string filled with the app name.
		joinServerButton.setText(ResourceUtils.getString(activityContext,StringResourceIds.transition_hint,ResourceUtils.getString(activityContext,StringResourceIds.app_name)));
		joinServerButton.setOnClickListener(this::onJoinServerClick);
		List<CardItem> cardItems= new ArrayList<>();
		// Both branches add the same four images in the same order; only the text differs, and the
		// boxtalk cards carry empty strings.
		if(AppFlavor.isFlavor("boxtalk")) {
			int transition_one= DrawableResources.transition_one;
			cardItems.add(new CardItem(transition_one, "", ""));

			int transition_two= DrawableResources.transition_two;
			cardItems.add(new CardItem(transition_two, "", ""));

			int transition_three= DrawableResources.transition_three;
			cardItems.add(new CardItem(transition_three, "", ""));

			int transition_four= DrawableResources.transition_four;
			cardItems.add(new CardItem(transition_four, "", ""));
		}else {
			int transition_one= DrawableResources.transition_one;
			String title = ResourceUtils.getString(activityContext,StringResourceIds.transition_one_top);
			String hint = ResourceUtils.getString(activityContext,StringResourceIds.transition_one_bottom);
			cardItems.add(new CardItem(transition_one, title, hint));
			int transition_two= DrawableResources.transition_two;
			String data2=ResourceUtils.getString(activityContext,StringResourceIds.transition_two_top);
			String hint2=ResourceUtils.getString(activityContext,StringResourceIds.transition_two_bottom);
			cardItems.add(new CardItem(transition_two, data2, hint2));
			int transition_three= DrawableResources.transition_three;
			String data3=ResourceUtils.getString(activityContext,StringResourceIds.transition_three_top);
			String hint3=ResourceUtils.getString(activityContext,StringResourceIds.transition_three_bottom);
			cardItems.add(new CardItem(transition_three, data3, hint3));
			int transition_four= DrawableResources.transition_four;
			// Only the fourth title is formatted, with the app name as its argument.
			String data4=ResourceUtils.getString(activityContext,StringResourceIds.transition_four_top,ResourceUtils.getString(activityContext,StringResourceIds.app_name));
			String hint4=ResourceUtils.getString(activityContext,StringResourceIds.transition_four_bottom);
			cardItems.add(new CardItem(transition_four, data4, hint4));
		}
		// Four separate inflations of one layout, one view per card item; listViews also sets how
		// many dots are made below.
		View gallery1 = this.getLayoutInflater().inflate(
				ResourceIds2.transition_content_layout, null);
		View gallery2 = this.getLayoutInflater().inflate(
				ResourceIds2.transition_content_layout, null);
		View gallery3 = this.getLayoutInflater().inflate(
				ResourceIds2.transition_content_layout, null);
		View gallery4 = this.getLayoutInflater().inflate(
				ResourceIds2.transition_content_layout, null);
		List<View> listViews = new ArrayList<View>();
		listViews.add(gallery1);
		listViews.add(gallery2);
		listViews.add(gallery3);
		listViews.add(gallery4);
		CardPagerAdapter pagerAdapter = new CardPagerAdapter(listViews, cardItems);
		// Fires once and removes itself. Dots 0 and 1 differ in left edge by one dot width plus
		// the gap, 10dp + 20dp = 30dp in pixels. The dots are added further down but before any
		// layout pass, so both children exist when this runs.
		this.pointsLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						pointsLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						// Until this runs, pointOffset is 0, so an earlier scroll leaves the
						// highlight at margin 0.
						if (pointOffset == 0) {
							pointOffset = pointsLayout.getChildAt(1).getLeft()
									- pointsLayout.getChildAt(0).getLeft();
						}
					}
				});
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
				// The position is pointOffset * (position + positionOffset), truncated: with
				// pointOffset 90px, halfway from page 1 to page 2 gives 90*0.5 + 1*90 = 135px.
				int len = (int) (pointOffset * positionOffset + position
						* pointOffset);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pointChoose
						.getLayoutParams();
				params.leftMargin = len;
				pointChoose.setLayoutParams(params);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {

			}
		});
		// Each dot is 10dp square at 0.1 alpha, with a 20dp left gap on all but the first;
		// pointChoose, moved in onPageScrolled, marks the current page.
		for (int i = 0; i < listViews.size(); i++) {
			View point = new View(TransitionActivity.this);
			point.setBackgroundResource(DrawableResources2.transition_point_choose);
			point.setAlpha(0.1f);
			int width = dpToPx(10);
			int height = dpToPx(10);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, height);
			if (i > 0) {
				params.leftMargin = dpToPx(20);
			}
			point.setLayoutParams(params);
			pointsLayout.addView(point);
		}
	}

	private void onSettingClick(View view) {
		startActivity(new Intent(this, BeepSettingActivity.class));
	}

	/**
	 * Opens the enterprise chooser in must-search mode with an empty purpose and a flag naming
	 * this screen as its source, then finishes so that back does not return here.
	 */
	private void onJoinServerClick(View view) {
		Intent intent = new Intent(this, NewChooseEnterpriseActivity.class);
		intent.putExtra("must_search", "must_search");
		String purpose = "";
		intent.putExtra("purpose", purpose);
		intent.putExtra("enter_choose_enterprise_from_transition", true);
		startActivity(intent);
		finish();
	}

	/**
	 * applyDimension returns a float that the cast truncates: 10dp at density 2.625 is 26.25,
	 * giving 26px.
	 */
	protected int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView for the no-title feature to apply.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds2.activity_transition);
		Log.d(TAG,"onCreate");
		setupViews();
	}

	/**
	 * Handles only the back key, returning false after finishing; any other key goes to the
	 * default handling.
	 */
	@Override
	/**
	 * 当用户点击android手机物理返回键时做的处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			List<WeakReference<Activity>> weakReferences= AKApplication.getActivityList();
			if(weakReferences!=null) {
				// finishes the first other activity in the list, then this one
				for (WeakReference<Activity> weakActivity : weakReferences) {
					Activity act =weakActivity.get();
					if(act==this) continue;
					act.finish();
					break;
				}
			}
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
