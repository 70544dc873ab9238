/*
 * Shows a list of options for one DLP setting, chosen by a page-type string passed in the launch
 * intent, and lets the user pick one or several of them. The activity is the view for
 * DLPRadioPresenterImpl: init sets up the back button, takes the display mode from the presenter
 * and asks it to prepare data. initRadioRV and setTitleText are the view callbacks that fill the
 * list and title. The adapter holds the selection that getSingleResult and getMultiResult report.
 * The presenter decides whether the page may close, and onPause hands it the selection for saving.
 */
package ak.im.ui.activity

import app.im.StringResourceIds
import ak.im.modules.dlp.DLPManager
import ak.im.modules.dlp.DLPModeEnum
import ak.im.modules.dlp.DLPPagePresenter
import ak.im.modules.dlp.DLPRadioPresenterImpl
import ak.im.modules.dlp.DLPUserAdapter
import ak.im.modules.dlp.SelectablePageView
import ak.im.ui.adapter.BaseSelectableAdapterAbs
import app.im.ui.view.RecyclerViewItemDecoration
import im.utils.ResourceUtils
import app.binding.CustomRadioBinding
import app.config.ToastUtils
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager

class CustomSelectableActivity: SwipeBackActivity(), SelectablePageView {
    companion object {

        /**
         * 页面类型的key
         */
        private const val radioPageTypeKey = "radio_page_type"

        /**
         * 启动单项选择页面
         */
        @JvmStatic
        fun start(activity: Activity, radioPageType: String) {
            // The page type is stored under the same key that getSelectablePageType reads back, so
            // a missing extra gives an empty type.
            Intent(activity, CustomSelectableActivity::class.java).run {
                putExtra(RADIO_PAGE_TYPE, radioPageType)
                activity.startActivity(this)
            }
        }

        /**
         * 页面类型的key
         */
        @JvmStatic
        val RADIO_PAGE_TYPE: String
            get() = radioPageTypeKey
    }

    /**
     * ViewBinding
     */
    private lateinit var binding: CustomRadioBinding

    /**
     * Presenter
     */
    private val presenter: DLPPagePresenter by lazy { createPresenter() }

    /**
     * 是否为浏览模式
     */
    private var isViewMode: Boolean = DLPManager.getInstance().mCurrentMode == DLPModeEnum.VIEW_MODE

    /**
     * RecyclerView的Adapter
     */
    private val adapter: DLPUserAdapter by lazy { createAdapter() }

    /**
     * 创建一个Presenter
     */
    private fun createPresenter(): DLPPagePresenter = DLPRadioPresenterImpl(this)

    /**
     * 创建一个Adapter对象
     */
    private fun createAdapter(): DLPUserAdapter = DLPUserAdapter(this, isViewMode)

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * 初始化
     */
    private fun init() {
        initView()
        // isViewMode starts from the global DLP mode and is replaced here by the presenter's
        // answer. The adapter is created lazily with the value current at its first use, so this
        // must run before anything touches adapter.
        isViewMode = presenter.isShowMode()
        presenter.prepareData()
    }

    private fun initView() {
        binding.tvTitleBack.setOnClickListener(this::onBackClick)
    }

    override fun getContext(): Context = this
    override fun getBaseActivity(): IBaseActivity = iBaseActivity
    /**
     * Both results read the adapter's current selected positions, creating the adapter if it has
     * not been used yet.
     */
    override fun getMultiResult(): List<Int> = adapter.getMultiSelectedPosition()
    override fun getSelectablePageType(): String = intent.getStringExtra(radioPageTypeKey) ?: ""
    override fun getSingleResult(): Int = adapter.getSingleSelectedPosition()

    override fun setTitleText(titleText: String) {
        binding.tvTitleBack.text = titleText
    }

    override fun initRadioRV(
        selectMode: BaseSelectableAdapterAbs.SelectMode,
        itemList: List<*>,
        selectedList: List<*>
    ) {
        binding.mRVRadio.layoutManager = LinearLayoutManager(this)
        binding.mRVRadio.addItemDecoration(RecyclerViewItemDecoration(this, RecyclerViewItemDecoration.Builder.defaultZeroMarginBuilder().build()))
        binding.mRVRadio.adapter = adapter
        adapter.mSelectMode = selectMode
        // itemList must hold String labels and selectedList Int positions. The casts are
        // unchecked, so other element types fail only when the adapter reads them.
        @Suppress("UNCHECKED_CAST")
        adapter.addData(itemList as List<String>)
        @Suppress("UNCHECKED_CAST")
        adapter.setSelected(selectedList as List<Int>)
        adapter.setOnItemMultiSelectListener(object : BaseSelectableAdapterAbs.OnItemMultiSelectListener {
            override fun onSelected(
                operation: BaseSelectableAdapterAbs.Operation,
                position: Int,
                selected: Boolean
            ) {
                // Swipe-back is enabled only while the multi-selection is non-empty, so an empty
                // choice cannot be swiped away.
                setSwipeBackEnable(getMultiResult().isNotEmpty())
            }
        })
    }

    override fun onBackPressed() {
        // Leaving is allowed only when the presenter agrees; otherwise a toast says the option
        // cannot be empty and the page stays open.
        if (presenter.canActivityFinish()) {
            super.onBackPressed()
        } else {
            ToastUtils.showToast(text = ResourceUtils.getString(context,StringResourceIds.hint_this_option_cannot_be_empty))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CustomRadioBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    override fun onPause() {
        super.onPause()
        // The selection is handed to the presenter on every pause, so it is also saved when the
        // page closes by back press or swipe.
        presenter.saveSelectedResult()
    }
}
