/*
 * Shows a group's sign-in ranking when sign-in is on, or a closed-state banner that links to
 * sign-in settings when it is off. onCreate resolves the group from the "aim_group" extra and
 * routes each click to a companion handler. onResume compares the companion flags isFirst and
 * model with the group's isOpenOfSign to decide which view to build. loadRanking fetches on a
 * background thread through fetchRanking, and applyRankingResult refills the shared list on the UI
 * thread so the adapter redraws. The two tabs pick continuous or cumulative ranking, and the order
 * icon re-sorts that same list in place by position.
 */
package ak.im.ui.activity

import app.binding.SignRankListBinding
import app.im.ColorResources
import app.im.DrawableResources
import app.im.ui.view.SignRankAdapter
import com.asim.protobuf.Akeychat
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ak.im.module.Group
import ak.im.module.UserSignInfo
import im.sdk.manager.GlideImageManager
import im.sdk.manager.GroupManager
import im.sdk.manager.GroupSignManager
import im.utils.Log
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 签到排行界面
 */
class SignRankListActivity : SlideBaseActivity() {

    companion object {
        /**
         * Set true by every onCreate and cleared at the end of the first onResume, so the first
         * resume always builds one of the two views.
         */
        var isFirst = false//onResume中是否是第一次加载
        /**
         * Holds "open" or "close" for the view last built; it lives in the companion, so it
         * survives between instances and is compared with the group's state on each resume.
         */
        var model = "close"
        /**
         * True only when the "from" extra equals SignDetailActivity's class hashCode; it then
         * hides the settings button and leaves rank items without a click listener.
         */
        var fromWhere = false
        /**
         * Flips on every toggle and is never reset in onCreate, so its value carries over into
         * later openings of this screen.
         */
        var order = false//false表示升序 true表示降序

        lateinit var mGroup: Group
        lateinit var groupkey: String
        /**
         * The same instance is handed to SignRankAdapter, so loading and sorting mutate it in
         * place instead of reassigning it.
         */
        lateinit var list: ArrayList<UserSignInfo>//用户列表

        private fun onSettingClick(theActivity: SignRankListActivity, item: View) {
            theActivity.openSignSettings(mGroup)
        }

        private fun onBackClick(theActivity: SignRankListActivity, item: View) {
            theActivity.finish()
        }

        private fun onSettingsButtonClick(theActivity: SignRankListActivity, item: View) {
            theActivity.openSignSettings(mGroup)
        }

        private fun onContinuousTabClick(theActivity: SignRankListActivity, item: View) {
            // Acts only when this tab is not already showing, so tapping the selected tab does not
            // fetch again; type 0 selects the continuous ranking.
            if (theActivity.binding.signContinuView.visibility != View.VISIBLE) {
                theActivity.iBaseActivity.showPGDialog("")
                theActivity.loadRanking(0)
                theActivity.visible(theActivity.binding.signContinuView)
                theActivity.gone(theActivity.binding.signCumulativeView)
                theActivity.binding.signContinueText.setTextColor(ContextCompat.getColor(theActivity, ColorResources.black_33))
                theActivity.binding.signCumulativeText.setTextColor(ContextCompat.getColor(theActivity, ColorResources.gray_99))
            }
        }

        /**
         * Type 1 selects the cumulative ranking; colours swap so the active tab is black_33 and
         * the other gray_99.
         */
        private fun onCumulativeTabClick(theActivity: SignRankListActivity, item: View) {
            if (theActivity.binding.signCumulativeView.visibility != View.VISIBLE) {
                theActivity.iBaseActivity.showPGDialog("")
                theActivity.loadRanking(1)
                theActivity.visible(theActivity.binding.signCumulativeView)
                theActivity.gone(theActivity.binding.signContinuView)
                theActivity.binding.signContinueText.setTextColor(ContextCompat.getColor(theActivity, ColorResources.gray_99))
                theActivity.binding.signCumulativeText.setTextColor(ContextCompat.getColor(theActivity, ColorResources.black_33))
            }
        }

        private fun onOrderToggleClick(theActivity: SignRankListActivity, item: View) {
            // Example: order is false, so the list is sorted descending, the icon becomes
            // positive_sequence and order turns true; the next tap sorts ascending. With 0 or 1
            // entries the sort is skipped, but the icon and flag still change.
            if (order) {
                theActivity.binding.signRankImage.setImageResource(DrawableResources.reverse_order)
                if (list.size > 1) {
                    list.sortWith(AscendingPositionComparator())
                }
            } else {
                theActivity.binding.signRankImage.setImageResource(DrawableResources.positive_sequence)
                if (list.size > 1) {
                    list.sortWith(DescendingPositionComparator())
                }
            }
            order = !order
            //更新rankList的数据
            theActivity.binding.rankList.adapter?.notifyDataSetChanged()
        }

        /**
         * Runs on the doAsync worker thread, so the server call does not block the UI; only the
         * result is handed to the UI thread.
         */
        private fun fetchRanking(type: Akeychat.RankingType, theActivity: SignRankListActivity, asyncContext: AnkoAsyncContext<SignRankListActivity>) {
            val infoList = GroupSignManager.getInstance().getGroupSignInfoFromServer(mGroup.simpleName, type)
            asyncContext.uiThread { applyRankingResult(theActivity, infoList, it) }
        }

        private fun applyRankingResult(
            theActivity: SignRankListActivity,
            userMucSignInInfoList: List<UserSignInfo>?,
            @Suppress("UNUSED_PARAMETER") it: SignRankListActivity,
        ) {
            // The progress dialog closes even when the fetch returns null; in that case the rows
            // already shown stay unchanged.
            theActivity.iBaseActivity.dismissPGDialog()
            if (userMucSignInInfoList != null) {
                // Cleared and refilled rather than replaced, because the adapter keeps a reference
                // to this exact list.
                list.clear()
                list.addAll(userMucSignInInfoList)
                theActivity.binding.rankList.adapter!!.notifyDataSetChanged()
            }
        }
    }

    private lateinit var binding: SignRankListBinding

    /**
     * Builds the closed-state view, whose link opens sign-in settings for mGroup.
     */
    private fun initData() {
        visible(binding.signClose)
        gone(binding.signOpen)
        binding.toOpenSignText.setOnClickListener {
            val theActivity = this
            onSettingClick(theActivity, it)
        }
        GlideImageManager.getInstance().loadImageFromResource(binding.signImage, DrawableResources.sign_banner)
    }

    /**
     * Copies the group's current sign-in settings into extras; "aim_group" carries the simple
     * name, not the original group key.
     */
    private fun openSignSettings(group: Group) {
        val intent = Intent(this, SignSettingActivity::class.java)
        intent.putExtra("sign_in_message", group.passwordOfSign)
        intent.putExtra("sign_in_switch", group.isOpenOfSign)
        intent.putExtra("sign_in_public", group.isPublicOfSign)
        intent.putExtra("sign_in_auto", group.isAutoOfSign)
        intent.putExtra("aim_group", group.simpleName)
        startActivity(intent)
    }

    /**
     * Maps 1 to AllSignInCountDescType and any other value to ContinuousSignInCountDescType.
     */
    private fun loadRanking(type: Int) {
        val rankingType = if (type == 1) {
            Akeychat.RankingType.AllSignInCountDescType
        } else {
            Akeychat.RankingType.ContinuousSignInCountDescType
        }
        // Inside doAsync, this is the AnkoAsyncContext, which fetchRanking needs in order to post
        // back to the UI thread.
        doAsync { fetchRanking(rankingType, this@SignRankListActivity, this) }
    }

    //群已开启签到
    private fun showRankingList() {
        visible(binding.signOpen)
        gone(binding.signClose)

        val manager = LinearLayoutManager(this)
        manager.orientation = RecyclerView.VERTICAL
        binding.rankList.layoutManager = manager

        // A fresh list is created here on every rebuild, before the adapter is constructed, so the
        // adapter and the handlers share it.
        list = arrayListOf()
        val adapter = SignRankAdapter(this, list, mGroup)
        if (!fromWhere) {
            adapter.setOnItemClickListener(object : SignRankAdapter.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val userMucSignInInfo = list[position].userMucSignInInfo
                    val intent = Intent(this@SignRankListActivity, SignDetailActivity::class.java)
                    intent.putExtra("name", userMucSignInInfo.username)
                    intent.putExtra("groupName", mGroup.simpleName)
                    // The KClass hashCode acts as an origin marker; onCreate reads "from" in the
                    // same way to set fromWhere.
                    intent.putExtra("from", SignRankListActivity::class.hashCode())
                    startActivity(intent)
                }
            })
        }
        binding.rankList.adapter = adapter
        // Each rebuild starts with the continuous ranking.
        loadRanking(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = SignRankListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        groupkey = intent.getStringExtra("aim_group") ?: ""
        val group = GroupManager.getInstance().getGroupBySimpleName(
            GroupManager.getInstance().getSimpleNameByGroupname(groupkey)
        )
        if (group == null) {
            Log.d("SignRankListActivity", "group is null")
            finish()
            return
        }
        // Compares the "from" extra, which defaults to -1, with SignDetailActivity's marker.
        fromWhere = intent.getIntExtra("from", -1) == SignDetailActivity::class.hashCode()
        // Reset on each creation, so a new instance always treats its first resume as the first
        // load.
        isFirst = true
        val theActivity = this
        // 返回
        binding.titleBackText.setOnClickListener {
            onBackClick(theActivity, it)
        }
        mGroup = group

        //已开启签到入口
        binding.signSettingBtn.setOnClickListener {
            onSettingsButtonClick(theActivity, it)
        }
        if (fromWhere) {
            gone(binding.signSettingBtn)
        } else {
            visible(binding.signSettingBtn)
        }

        //连续签到tab
        binding.signContinueText.setOnClickListener {
            onContinuousTabClick(theActivity, it)
        }

        //累计签到tab
        binding.signCumulativeText.setOnClickListener {
            onCumulativeTabClick(theActivity, it)
        }

        //切换排序
        binding.signRankImage.setOnClickListener {
            onOrderToggleClick(theActivity, it)
        }
    }

    override fun onResume() {
        super.onResume()
        //判断是否是第一次打开页面
        var reload = false
        val firstVisit = isFirst
        // On later resumes, reload is true when the sign-in state differs from model; for example,
        // if sign-in was opened in settings while model was "close", the ranking view is built.
        if (!isFirst) {
            //判断签到状态是否切换
            reload = if (mGroup.isOpenOfSign) {
                "open" != model
            } else {
                "close" != model
            }
        }
        if (isFirst || reload) {
            //刷新界面
            if (mGroup.isOpenOfSign) {
                showRankingList()
                model = "open"
            } else {
                initData()
                model = "close"
            }
        }
        // After the first visit, an open page refreshes the visible tab: type 0 if the cumulative
        // view is GONE, otherwise type 1. After a reload, this comes on top of the fetch that
        // showRankingList already started.
        if (isFirst) {
            isFirst = false
        } else if (model == "open") {
            if (binding.signCumulativeView.visibility == View.GONE) {
                loadRanking(0)
            } else {
                loadRanking(1)
            }
        }
        // The closed-state view stays on the first visit so sign-in can be opened; on a later
        // visit with model still "close" the activity finishes.
        if (model == "close" && !firstVisit) {
            finish()
        }
    }

    /**
     * 升序排序
     */
    private class AscendingPositionComparator : Comparator<UserSignInfo> {
        /**
         * compareValues orders a null position before any non-null one.
         */
        override fun compare(o1: UserSignInfo, o2: UserSignInfo): Int {
            return compareValues(o1.position, o2.position)
        }
    }

    /**
     * 降序排序
     */
    private class DescendingPositionComparator : Comparator<UserSignInfo> {
        /**
         * Swapping the arguments reverses the ascending order, and null positions go last.
         */
        override fun compare(o1: UserSignInfo, o2: UserSignInfo): Int {
            return compareValues(o2.position, o1.position)
        }
    }
}
