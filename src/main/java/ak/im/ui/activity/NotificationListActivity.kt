/*
 * Shows notifications in a pager with four NotificationListFragment pages (all, friend, group,
 * complaint) tied to a tab strip, and lets the user delete the notification session. onCreate
 * inflates the binding, registers on the event bus and then calls initView, which builds a
 * fragment list and a title list that must stay in the same order because tab index i selects
 * pager page i. TipsEvent posts arrive on the main thread and open a dialog, which is kept in
 * dialog so onDestroy can dismiss it after unregistering. onStart calls finishWhenUnSe each time
 * the activity becomes visible.
 */
package ak.im.ui.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import ak.view.AKeyDialog
import app.adapter.FragmentListPagerAdapter
import app.attach.BaseActivityHolder
import app.binding.ActivityNotificationBinding
import app.event.SwitchToMainEvent
import app.event.TipsEvent
import app.im.ColorRes2
import app.im.StringResourceIds
import app.im.ui.view.ColorFlipPagerTitleView
import app.talbevo.ui.NotificationListFragment
import com.magicindicator.buildins.commonnavigator.CommonNavigator
import com.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import indicatorhelper.ViewPagerHelper
import indicatorutil.UIUtil
import indicatorabs.CommonNavigatorAdapter
import indicatorabs.IPagerIndicator
import indicatorabs.IPagerTitleView
import im.sdk.manager.FriendsMucNotifier
import im.sdk.manager.SessionManager
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationListActivity : SwipeBackActivity(), BaseActivityHolder {
    /**
     * Assigned in onCreate before initView runs; the tab click listeners in NotificationTabAdapter
     * read it through the activity, so touching it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityNotificationBinding

    /**
     * Holds the most recent tips dialog so onDestroy can dismiss it; each TipsEvent replaces the
     * reference.
     */
    var dialog: AKeyDialog? = null

    override fun onBackPressed() {
        finish()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including each return to this screen from another activity.
        finishWhenUnSe()
    }

    fun initView() {
        val titles = mutableListOf<String>()

        binding.backIcon.setOnClickListener { onBackPressed() }
        binding.deleteIcon.setOnClickListener {
            // Deletes the session whose target is FriendsMucNotifier's notificationWith, passing
            // the notification session type string and this holder's iBaseActivity.
            SessionManager.getInstance().deleteSession(FriendsMucNotifier.getInstance().notificationWith, "session_type_notification", iBaseActivity, true)
        }

        val fList = mutableListOf<Fragment>()
        // The order of this list sets the page indices 0 to 3; the titles below must be added in
        // the same order so each tab label matches its page.
        fList.add(NotificationListFragment.newInstance("type_notification_fragment_all"))
        fList.add(NotificationListFragment.newInstance("type_notification_fragment_friend"))
        fList.add(NotificationListFragment.newInstance("type_notification_fragment_group"))
        fList.add(NotificationListFragment.newInstance("type_notification_fragment_complaint"))
        val fragmentAdapter = FragmentListPagerAdapter(supportFragmentManager, fList)
        binding.notificationPager.adapter = fragmentAdapter


        titles.add(ResourceUtils.getString(context, StringResourceIds.notice_all))
        titles.add(ResourceUtils.getString(context, StringResourceIds.notice_friend))
        titles.add(ResourceUtils.getString(context, StringResourceIds.notice_group))
        titles.add(ResourceUtils.getString(context, StringResourceIds.notification_complaint_title))

        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.scrollPivotX = 0.65f
        // The adapter gets the activity so a tab click can reach binding and switch the pager
        // page.
        commonNavigator.adapter = NotificationTabAdapter(titles, this)
        binding.magicIndicator.navigator = commonNavigator
        // Binding keeps the indicator in step with pager swipes; tab clicks drive the pager
        // through the listener in getTitleView.
        ViewPagerHelper.bind(binding.magicIndicator, binding.notificationPager)
    }

    /**
     * getCount comes from the size of titles, so the tab count follows the title list; with four
     * titles and four fragments, tab index i maps onto page i.
     */
    class NotificationTabAdapter(private val titles: MutableList<String>, private val activity: NotificationListActivity) : CommonNavigatorAdapter() {
        override fun getCount(): Int = titles.size

        override fun getIndicator(context: Context): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            indicator.mode = LinePagerIndicator.MODE_EXACTLY
            // dip2px turns dp into pixels: the line is 2dp high and, with MODE_EXACTLY, a fixed
            // 65dp wide under the selected tab.
            indicator.lineHeight = UIUtil.dip2px(context, 2.0).toFloat()
            indicator.lineWidth = UIUtil.dip2px(context, 65.0).toFloat()
            indicator.roundRadius = UIUtil.dip2px(context, 1.0).toFloat()
            indicator.startInterpolator = AccelerateInterpolator()
            indicator.endInterpolator = DecelerateInterpolator(2.0f)
            // Uses black_33, the same color as the selected title text.
            indicator.setColors(ContextCompat.getColor(context, ColorRes2.black_33))
            return indicator
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            val simplePagerTitleView = ColorFlipPagerTitleView(context)
            simplePagerTitleView.text = titles[index]
            simplePagerTitleView.normalColor = ContextCompat.getColor(context, ColorRes2.gray_99)
            simplePagerTitleView.selectedColor = ContextCompat.getColor(context, ColorRes2.black_33)
            // Selected titles grow from 14dp to 15dp, converted to pixels by dip2px.
            simplePagerTitleView.normalTextSize = UIUtil.dip2px(context, 14.0)
            simplePagerTitleView.selectedTextSize = UIUtil.dip2px(context, 15.0)
            simplePagerTitleView.setOnClickListener {
                // index is captured per title view, so each tab jumps to its own page.
                activity.binding.notificationPager.currentItem = index
            }
            return simplePagerTitleView
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: TipsEvent) {
        Log.i("NotificationListActivity", "AddFriendFailedEvent " + event.tips)
        // Button lambdas capture current rather than the dialog field, so each button dismisses
        // its own dialog even after a later TipsEvent has replaced dialog.
        val current = AKeyDialog(this)
        dialog = current
        // A null or empty tip falls back to the forbidden_add_friend string.
        dialog!!.setTip(if (TextUtils.isEmpty(event.tips)) ResourceUtils.getString(context, StringResourceIds.forbidden_add_friend) else event.tips)
        // With twoBtn, the positive button dismisses, opens the main activity and posts
        // SwitchToMainEvent, and the negative one only dismisses; otherwise a single acknowledge
        // button dismisses.
        if (event.twoBtn) {
            dialog!!.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.do_delete)) {
                current.dismiss()
                AkeyChatUtils.switchToMainActivity(this@NotificationListActivity)
                EventBusHelper.sendEvent(SwitchToMainEvent())
            }
            dialog!!.setNegativeButton(ResourceUtils.getString(context, StringResourceIds.cancel)) {
                current.dismiss()
            }
        } else {
            dialog!!.setPositiveButton(ResourceUtils.getString(context, StringResourceIds.know)) {
                current.dismiss()
            }
        }
        dialog!!.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = ActivityNotificationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Registered before initView; onDestroy unregisters it.
        EventBusHelper.register(this)
        initView()
    }

    override fun onDestroy() {
        // Unregistering first means no TipsEvent can open a fresh dialog while the activity is
        // being torn down.
        EventBusHelper.unregister(this)
        dialog?.dismiss()
        super.onDestroy()
    }
}
