/*
 * Shows approval lists in a pager of ApprovalListFragment pages, chosen by an approval type passed
 * in the intent. onCreate binds the tab labels and back button. onStart reads the type and title
 * and calls switchView, which builds the pager only once because fragmentsAdded guards it. The
 * type "my_approval" gets "processing" and "processed" pages with a visible tab bar; any other
 * type gets a single page and the tab bar hidden. Tab clicks, page swipes and the first build all
 * go through selectPage, which moves the pager, recolors tabs through doChange and records
 * currentPage. ApprovalCountEvent updates the new-message badge.
 */
package ak.im.ui.activity

import app.im.ColorRes2
import app.im.ResourceIds
import app.im.ResourceIds2
import im.sdk.manager.AppConfigManager
import im.sdk.manager.ListSizeHolder
import app.im.ui.view.ChangeListener
import app.im.ui.view.FragmentTabsAdapter
import app.im.ui.view.NonSwipeableViewPager
import im.utils.EventBusHelper
import im.utils.Log
import app.presenter.impl.UnsubscribePresenterImpl
import app.attach.SwitchableView
import app.contract.SubscriptionPresenter
import app.event.ApprovalCountEvent
import app.talbevo.ui.ApprovalListFragment
import app.ui.util.ViewUtils

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ApprovalMangerActivity : SwipeBackActivity(), ChangeListener, SwitchableView {

    private var akey_activity_approval_title_back: TextView? = null//返回
    private var mlayout: NonSwipeableViewPager? = null
    private var mTabsAdapter: FragmentTabsAdapter? = null
    private var tvForMyApproval: TextView? = null//待处理
    private var tvHaveApproval: TextView? = null//已处理
    private var newMsgNumTxt: TextView? = null//新消息
    private var tab_navigation_layout: View? = null

    /**
     * 判断当前现实的是第几页
     */
    private var selectedTab = 0
    private var isInit = false
    private var fragmentsAdded = false

    /** 需要注销取消订阅  */
    private var mPresenter: SubscriptionPresenter? = null

    /**
     * Starts at -1 so the first selectPage(0) counts as a change and colors the tabs.
     */
    private var currentPage = -1;


    /**
     * 初始化组件
     */
    private fun init() {
        //需要注销取消订阅
        mPresenter = UnsubscribePresenterImpl(this)

        tab_navigation_layout = findViewById<View>(ResourceIds.tab_navigation_approval)

        tvForMyApproval = findViewById<View>(ResourceIds.tv_for_my_approval) as TextView//待处理
        tvHaveApproval = findViewById<View>(ResourceIds.tv_have_approval) as TextView//已处理

        newMsgNumTxt = findViewById<View>(ResourceIds.new_msg_num_txt) as TextView
        // Tab clicks before the pager is built reach selectPage's null check and do nothing.
        tvForMyApproval!!.setOnClickListener { selectPage(0) }
        tvHaveApproval!!.setOnClickListener { selectPage(1) }

        akey_activity_approval_title_back = findViewById<View>(ResourceIds.tv_title_back) as TextView

        akey_activity_approval_title_back!!.setOnClickListener { finish() }
        if (!isInit) {
            isInit = true
        }
    }

    private fun setupPager(approvalType: String) {
        // Set first so that later onStart calls, on each return to the screen, do not rebuild the
        // pages.
        fragmentsAdded = true
        val pages = ArrayList<Fragment>()
        if ("my_approval" == approvalType) {
            pages.apply {
                add(ApprovalListFragment.newInstance("processing"))
                add(ApprovalListFragment.newInstance("processed"))
            }
            ViewUtils.visible(tab_navigation_layout)
        } else {
            pages.add(ApprovalListFragment.newInstance(approvalType))
            ViewUtils.gone(tab_navigation_layout);
        }
        val mpageContainer = findViewById<View>(ResourceIds.vp_container)
        // mlayout is null if the container is not a NonSwipeableViewPager, and the next line then
        // throws.
        mlayout = mpageContainer as? NonSwipeableViewPager
        mTabsAdapter = FragmentTabsAdapter(supportFragmentManager, pages)
        mlayout!!.adapter = mTabsAdapter
        mlayout!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Swipes reach selectPage here; the tab colors change only when the position
                // differs from currentPage.
                selectPage(position)

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // The adapter has already put page 0 in view, so this call mainly runs doChange(-1, 0) to
        // color tab 0.
        selectPage(0);
    }

    /**
     * 读取传过来的参数
     */
    private fun readIntentExtras() {
        val intent = intent
        // A missing type becomes "", which takes the single-page branch and passes "" to
        // ApprovalListFragment.
        var type = intent.getStringExtra("EXTRA_APPROVAL_TYPE")
        if (type == null) {
            type = ""
        }

        val title = intent.getStringExtra("EXTRA_APPROVAL_TYPE_NAME")
        akey_activity_approval_title_back!!.text = title
        switchView(type)
    }

    /**
     * 更新现实第 page 页
     *
     * @param page 页数
     */
    private fun selectPage(page: Int) {


        // Guards calls made before setupPager has set mlayout.
        if (mlayout == null) {
            Log.w(TAG, "mlayout is null")
            return
        }
        mlayout!!.currentItem = page
        doChange(currentPage, page);
        currentPage = page;
    }


    /**
     * 更新点击后现实的效果
     *
     * @param tab
     */
    private fun updateTabColors(tab: Int) {
        selectedTab = tab
        // Values other than 0 and 1 update selectedTab but leave both tab colors as they are.
        when (tab) {

            0 -> {
                tvForMyApproval!!.setTextColor(ContextCompat.getColor(this, ColorRes2.green_68))
                tvHaveApproval!!.setTextColor(ContextCompat.getColor(this, ColorRes2.gray_99))
            }
            1 -> {
                tvForMyApproval!!.setTextColor(ContextCompat.getColor(this, ColorRes2.gray_99))
                tvHaveApproval!!.setTextColor(ContextCompat.getColor(this, ColorRes2.green_68))
            }
        }
    }

    override fun doChange(oldposition: Int, newPosition: Int) {
        // Same-index calls are skipped, so the repeat selectPage made from onPageSelected changes
        // nothing.
        if(oldposition != newPosition){
            updateTabColors(newPosition)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Any exception during setup is logged and the screen closes instead of staying
        // half-built.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.onCreate(savedInstanceState)
            setContentView(ResourceIds2.activity_approval_manger)

            init()
            EventBusHelper.register(this)
        } catch (e: Exception) {
            Log.i(TAG, " onCreate")
            e.printStackTrace()
            finish()
        }

    }

    override fun onDestroy() {
        // The presenter is destroyed before EventBus unregistration and before the superclass
        // teardown.
        mPresenter?.destroy()
        EventBusHelper.unregister(this)
        super.onDestroy()
    }


    /**
     * 更新审批数量的显示
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ApprovalCountEvent) {
        // The badge count is read from ListSizeHolder, not from the event. Zero or a negative
        // count hides the badge; for example, 3 shows "3".
        val count = ListSizeHolder.instance.listSize

        if (count > 0) {
            ViewUtils.visible(newMsgNumTxt)
            newMsgNumTxt?.text = "" + count
        } else {
            ViewUtils.gone(newMsgNumTxt)
        }
    }

    /**
     * 显示吐司
     * @param content 消息
     */
    override fun showToastMessage(content: String) {
        getIBaseActivity().showToast(content)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the title is set again each time, while switchView builds the
        // pages only on the first call.
        readIntentExtras()
    }

    override fun switchView(type: String) {
        AppConfigManager.getInstance().publicSwitch
        if (!fragmentsAdded) {
            setupPager(type)
        }
    }

    companion object {
        private val TAG = "ApprovalMangerActivity"
    }

}
