/*
 * Shows the details of one red packet. The caller packs a group id and a JSON-serialized message
 * body into a nested bundle. onCreate inflates the view binding, then init reads those extras,
 * wires the header, the fortune button and the list, and fetches the packet detail by wallet id.
 * The response fills the title, sender line, status texts, background image and recipient list.
 * Group or single-chat wording is chosen by whether the group id is non-empty, and finished or
 * open wording by whether spanTime is positive.
 */
package app.im.modules.redpacket

import app.im.DrawableResources2
import app.im.StringResourceIds
import im.sdk.manager.GlideImageManager
import ak.im.ui.activity.MainActivity
import ak.im.ui.activity.SwipeBackActivity
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.ScreenUtils
import im.utils.TimeUtils
import ak.network.WealedgerApi
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import api.ApiResponse
import api.BaseObserver
import api.WealedgerApiFactory
import app.config.RxSchedulersUtil
import app.binding.RedPackageDetailBinding
import app.display.DisplayNameHelper
import redpacket.PocketDetail
import redpacket.RedPacketAdapter
import redpacket.RedPacketMessageBody
import app.ui.util.ViewUtils
import com.google.gson.Gson

class RedPackageDetailActivity : SwipeBackActivity() {
    companion object {
        private val TAG: String = "RedPackageDetailActivity"

        @JvmStatic
        fun start(activity: Activity, mGroup: String?, redPacketMessageBody: RedPacketMessageBody) {
            val intent = Intent(activity, RedPackageDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putString("group_bundle_extra", mGroup)
            bundle.putString("red_packet_body_bundle_extra", Gson().toJson(redPacketMessageBody))
            intent.putExtra("red_package_bundle_extra", bundle)
            activity.startActivity(intent)
        }
    }

    /**
     * The adapter receives mGroup, so this must run after readIntentExtras, as init orders it.
     */
    private fun initRecyclerView() {
        var layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        this.binding.redPackageDetail.layoutManager = layoutManager
        this@RedPackageDetailActivity.adapter = RedPacketAdapter(this, this.mGroup)
        this.binding.redPackageDetail.adapter = this.adapter
    }

    private fun initTitleBar() {
        this.binding.headBack.setOnClickListener {
            finish()
        }
        // A view keeps a single click listener, so this one replaces the one set just above; both
        // close the page.
        this.binding.headBack.setOnClickListener { finish() }
        var lp: LinearLayout.LayoutParams = this.binding.headView.layoutParams as LinearLayout.LayoutParams
        // Pushes the header down by the status bar height, since onCreate requests a full-screen
        // stable layout.
        lp.topMargin = ScreenUtils.getStatusBarHeight(this@RedPackageDetailActivity)
        this.iBaseActivity.setLeftTextDrawableLeft(this.binding.headBack, DrawableResources2.ic_back_white)
    }

    private lateinit var binding: RedPackageDetailBinding
    private var mGroup: String? = null
    private var walletid: String? = null

    /**
     * Steps run in a fixed order: the title bar, then the extras, then the views and the list,
     * then the request. A null or empty wallet id returns before any request, leaving an empty
     * list.
     */
    private fun init() {
        initTitleBar()
        readIntentExtras()
        initView()
        this.initRecyclerView()
        if (TextUtils.isEmpty(walletid)) {
            return
        }
        var wealedgerAPI: WealedgerApi = WealedgerApiFactory.getWealedgerAPI()
        // TextUtils.isEmpty above returned for null, so the non-null assertion holds at this
        // point.
        val walletid = this@RedPackageDetailActivity.walletid!!

        wealedgerAPI.getPocketDetail(walletid)
                .compose(RxSchedulersUtil.applyObservableAsync())
                .`as`(this.bindAutoDispose())
                .subscribe(object : BaseObserver() {
                    override fun onHandleSuccess(t: ApiResponse) {
                        // The response is cast directly; any other ApiResponse subtype would throw
                        // ClassCastException here.
                        val pocketDetail: PocketDetail = t as PocketDetail
                        // Only a null group uses the plain user name. An empty group id takes the
                        // group-member lookup here, yet the single-chat wording below, because
                        // that check uses isNullOrEmpty.
                        var from = if (mGroup == null) {
                            DisplayNameHelper.getUserDisplayNameWithoutOrgGroup(pocketDetail.data.from)
                        } else {
                            DisplayNameHelper.getGroupUserDisplayNameWithoutOrgGroup(pocketDetail.data.from, mGroup)
                        }
                        this@RedPackageDetailActivity.redPacketMessageBody?.groupRedpocketType
                        binding.redPackageTitle.text = pocketDetail.data.title
                        if (!mGroup.isNullOrEmpty()) {
                            Log.i(TAG, "mGroup is $mGroup, we think the chat type is single chat")
                            ViewUtils.visible(binding.leftActionView)

                            // Only "ave" selects the identical-amount wording; any other value,
                            // including a null body, selects the random wording.
                            var packageTypeValue = when (this@RedPackageDetailActivity.redPacketMessageBody?.groupRedpocketType) {
                                "ave" -> ResourceUtils.getString(this@RedPackageDetailActivity.context, StringResourceIds.ylt_identical_red_packet)
                                else -> ResourceUtils.getString(this@RedPackageDetailActivity.context, StringResourceIds.ylt_random_red_packet)
                            }

                            binding.redPackageFrom.text = ResourceUtils.getString(this@RedPackageDetailActivity.context, StringResourceIds.ylt_red_packet_of_somebody_mode, from, packageTypeValue)
                            // A positive spanTime is shown as finished. The elapsed time between
                            // createTime and updateTime is parsed with the pattern "yyyy-MM-dd
                            // HH:mm:ss" and shown next to num.
                            if(pocketDetail.data.spanTime > 0) {
                                binding.redPackageStatus.text = ResourceUtils.getString(this@RedPackageDetailActivity.context, StringResourceIds.ylt_red_packet_over)

                                val createDate = TimeUtils.str2Date(pocketDetail.data.createTime, "yyyy-MM-dd HH:mm:ss")
                                val updateDate = TimeUtils.str2Date(pocketDetail.data.updateTime, "yyyy-MM-dd HH:mm:ss")
                                binding.groupRedPacketStatusText.text = ResourceUtils.getString(this@RedPackageDetailActivity.context, StringResourceIds.ylt_red_packet_group_time, pocketDetail.data.num, TimeUtils.getTimeDifference(createDate, updateDate))
                            } else {
                                // Shows the claimed amount against the total. For example, toMoney
                                // 3.5 and money 10 are passed as 3.5f and 10.0f.
                                binding.redPackageStatus.text = ResourceUtils.getString(this@RedPackageDetailActivity.context, StringResourceIds.ylt_red_packet_group_sum, pocketDetail.data.toMoney.toFloat(), pocketDetail.data.money.toFloat())
                                // Passes num first and list.size second. For example, num 5 with
                                // two entries in the list yields the counts 5 and 2.
                                binding.groupRedPacketStatusText.text =
                                        ResourceUtils.getString(this@RedPackageDetailActivity.context, StringResourceIds.ylt_red_packet_group_number, pocketDetail.data.num, pocketDetail.data.list.size)
                            }

                        } else {
                            Log.i(TAG, "mGroup is null or empty, we think the chat type is single chat")
                            binding.redPackageFrom.text = ResourceUtils.getString(this@RedPackageDetailActivity.context, StringResourceIds.ylt_red_packet_of_somebody, from)
                            // In a single chat, a positive spanTime shows only the amount;
                            // otherwise the not-opened text is formatted with the same money
                            // value.
                            if(pocketDetail.data.spanTime > 0) {
                                binding.redPackageStatus.text = ResourceUtils.getString(this@RedPackageDetailActivity.context, StringResourceIds.x_yuan, pocketDetail.data.money.toFloat())
                            } else {
                                binding.redPackageStatus.text = ResourceUtils.getString(this@RedPackageDetailActivity.context, StringResourceIds.ylt_red_packet_not_open, pocketDetail.data.money.toFloat())
                            }
                        }
                        // Finished packets use the x3 theme image, others use x2; the local
                        // drawable is passed alongside as the fallback background.
                        val imageUrl = if(pocketDetail.data.spanTime > 0) pocketDetail.data.theme.url.x3 else pocketDetail.data.theme.url.x2
                        GlideImageManager.getInstance().displayForViewBackground(imageUrl, DrawableResources2.ic_red_packet_detail_bg, binding.container, ImageView.ScaleType.CENTER_CROP)
                        // Appends the recipient entries; if the adapter were never created,
                        // nothing is added.
                        this@RedPackageDetailActivity.adapter?.addAll(pocketDetail.data.list )
                    }
                })
    }

    private fun initView() {
        this.binding.myFortuneButton.setOnClickListener {
            // Opens MainActivity at fragment index 1.
            MainActivity.startFragment(this, 1)
        }
    }

    private fun readIntentExtras() {
        // Without the outer bundle, mGroup and the body stay null, so walletid becomes null and
        // init stops before the request.
        intent?.getBundleExtra("red_package_bundle_extra")?.run {
            mGroup = getString("group_bundle_extra")
            redPacketMessageBody = Gson().fromJson(getString("red_packet_body_bundle_extra"), RedPacketMessageBody::class.java)
        }
        this.walletid = this.redPacketMessageBody?.walletid
    }

    fun closePage() {
        finish()
    }

    override fun finish() {
        super.finish()
        // Passing zero for both animations closes the page without a transition; both the header
        // button and closePage go through here.
        overridePendingTransition(0, 0)
    }

    private var redPacketMessageBody: RedPacketMessageBody? = null
    private var adapter: RedPacketAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        this.doNotRefreshTitle = true
        iBaseActivity.requestFullScreenAndLayoutStable(false)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        // The binding must be assigned before init, because every init step reads the lateinit
        // binding.
        this.binding = RedPackageDetailBinding.inflate(layoutInflater)
        setContentView(this.binding.root)
        init()
    }
}
