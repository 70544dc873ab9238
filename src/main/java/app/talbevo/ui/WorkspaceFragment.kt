/*
 * Shows a workspace screen made of a banner image and a pull-to-refresh list of app categories
 * loaded from AppConfigManager. Loading runs the query on the io scheduler and delivers to the
 * main thread, then either fills the list through updateAppList or stops the spinner in
 * onLoadFailed. The adapter is created on the first load and refreshed after that, and every load
 * also reloads the banner. Taps on items go through onAppClick to approval lists, workflow forms,
 * web or flutter pages, channel chats or bot chats, chosen from the tapped app's fields. The two
 * handle*Event methods let event code trigger a reload.
 */
package app.talbevo.ui

import app.adapter.WorkspaceAdapter
import app.im.R
import ak.im.module.AKExternalApp
import ak.im.module.AKWorkspaceApplicationCategory
import im.sdk.manager.AppConfigManager
import im.sdk.manager.GlideImageManager
import ak.im.ui.activity.ApprovalMangerActivity
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.ScreenUtils
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.widget.PullRefreshLayout
import app.config.ToastUtils
import event.WorkflowChangedEvent
import event.WorkspaceChangedEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.route.PageRouter
import app.ui.util.ViewUtils

class WorkspaceFragment:LazyBaseFragment() {
    /**
     * Null until the first successful load; updateAppList checks this to choose between creating
     * and refreshing.
     */
    var mAdapter:WorkspaceAdapter?=null

    var mRecyclerView:RecyclerView?=null
    var mEmptyView:TextView?=null
    var mBannerView: ImageView?=null
    var mPullRefresh:PullRefreshLayout?=null
    override fun getViewStubLayoutResource(): Int =R.layout.workspace_layout
    
    /**
     * event.support becomes the showTip flag passed to queryExternalApp.
     */
    fun handleWorkflowChangedEvent(event:WorkflowChangedEvent){
        this@WorkspaceFragment.loadApps(context,event.support)
    }


    /**
     * Reloads without a tip; the banner is loaded here and again inside loadApps.
     */
    fun handleWorkspaceChangedEvent(event:WorkspaceChangedEvent){
        loadBanner()
        loadApps(context,false)
    }




    /**
     * contentView must be non-null and hold all four views with these exact types, or the casts
     * and !! throw. The first load passes showTip false, while pull-to-refresh passes true.
     */
    override fun onCreateViewAfterViewStubInflated(contentView: View?) {
        mRecyclerView=contentView?.findViewById<View>(R.id.mRVApprovalNotification) as RecyclerView
        mEmptyView=contentView!!.findViewById<View>(R.id.mTVEmpty) as TextView
        mBannerView=contentView.findViewById<View>(R.id.iv_banner) as ImageView
        mPullRefresh=contentView.findViewById<View>(R.id.pullRefreshLayout) as PullRefreshLayout
        mPullRefresh?.setOnRefreshListener{onRefresh(contentView)}
        mPullRefresh?.setRefreshStyle(4)
        loadApps(contentView.context,false)
    }

    private fun loadBanner(){
        val bannerUrl=AppConfigManager.getInstance().bannerUrl
        mBannerView?.layoutParams?.apply {
            // Banner height is two fifths of the screen width in integer math, e.g. a 1080 px wide
            // screen gives 1080*2/5 = 432 px.
            height=ScreenUtils.screenWidth()*2/5
        }
      GlideImageManager.getInstance().displayImage(bannerUrl,R.drawable.bg_workspace_banner,mBannerView)
    }

    /**
     * Results arrive asynchronously; the loadBanner call at the end runs at once, before the query
     * returns.
     */
    private fun loadApps(context:Context,showTip:Boolean){
        AppConfigManager.getInstance().queryExternalApp(context,showTip)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({updateAppList(context, it)}){this@WorkspaceFragment.onLoadFailed(it)}
        loadBanner()
    }
    private fun updateAppList(context: Context, appList: ArrayList<AKWorkspaceApplicationCategory>) {
        // The first load creates the adapter, attaches it and installs a LinearLayoutManager with
        // nested scrolling off; later loads hand the new list to refresh.
        if (null == mAdapter) {
            mAdapter = WorkspaceAdapter(context, appList)
            mRecyclerView?.adapter=mAdapter
            val layoutManager=LinearLayoutManager(context)
            layoutManager.isSmoothScrollbarEnabled= true
            layoutManager.isAutoMeasureEnabled=true
            mRecyclerView?.layoutManager=layoutManager
            mRecyclerView?.isNestedScrollingEnabled=false
        } else {
            mAdapter?.refresh(appList)
        }
        // The click listener is reassigned on every load, so it captures the context of the latest
        // call.
        mAdapter?.mClickListener = View.OnClickListener{onAppClick(context,it)}
        Log.w(TAG,"check  ${mEmptyView?.visibility},${mRecyclerView?.visibility}")
        // An empty list hides the RecyclerView and shows mEmptyView in its place.
        if (appList.size < 1) {
            ViewUtils.visible(mEmptyView)
            ViewUtils.gone(mRecyclerView)
        } else {
            val adapter = mRecyclerView?.adapter
            // Restores the layout manager and adapter if the RecyclerView has none, before making
            // the list visible.
            if (mRecyclerView?.layoutManager == null) {
                val layoutManager = LinearLayoutManager(activity)
                mRecyclerView?.layoutManager=layoutManager
            }
            if (adapter == null) {
                Log.w(TAG,"adapter is null we set it ")
                mRecyclerView?.adapter = this@WorkspaceFragment.mAdapter
            }
            ViewUtils.visible(mRecyclerView)

            ViewUtils.gone(mEmptyView)
        }

        // Runs on both branches, so the pull-to-refresh spinner stops once the result is shown.
        mPullRefresh?.setRefreshing(false)
    }

    private fun onAppClick(context: Context,view:View){
        // Each item view's tag must be an AKExternalApp or null; null ends the click, and any
        // other type throws on the cast.
        val app=view.tag as AKExternalApp? ?: return
        if (app.isLocalApp){
            // Local apps are routed by id: three fixed ids open the approval list with a matching
            // type key and label, and every other id opens the workflow form for
            // app.workflowlType.
            when(app.id){
                "ID_APPROVED_BY_ME"->{
                    val typeName=ResourceUtils.getString(context, R.string.approved_by_me)
                    openApprovalList("my_approval",typeName)
                }
                "ID_LAUNCHED_BY_ME"->{
                    val typeName=ResourceUtils.getString(context, R.string.launched_by_me)
                    openApprovalList("created",typeName)
                }
                "ID_CC_TO_ME"->{
                    val typeName=ResourceUtils.getString(context, R.string.cc_me)
                    openApprovalList("cced",typeName)
                }
                else->{
                    AkeyChatUtils.startWorkflowApplyActivity(app.workflowlType,activity!!)
                }
            }

        }else{
            // Remote apps are routed by appType: 0 opens a URL, 1 a workflow form, 2 a channel
            // chat and 3 a bot chat; any other value does nothing.
            when(app.appType){
                0 -> {
                    if (app.appUrl.startsWith("flutter://")) {
                        if (PageRouter.WORK_SPACE_SUPPOT_FLUTTER.contains(app.appUrl)) {
                            handleFlutterUrl(app.appUrl)
                        }else{
                            ToastUtils.showToast(activity!!, ResourceUtils.getString(context, R.string.unsupported_menu_type))
                        }
                    }else{
                        AkeyChatUtils.startWebActivityForWorkSpace(app.appUrl,activity)
                    }


                }
                1 -> {
                    AkeyChatUtils.startWorkflowApplyActivity(app.workflowlType,activity!!)
                }
                2 -> {
                    AkeyChatUtils.startChannelChatActivity(activity, app.id,null,null)
                }
                3 -> {
                    AkeyChatUtils.startBotChatActivity(activity,app.id,null,null)
                }
            }
        }

    }

    private fun onLoadFailed(throwable: Throwable){
        mPullRefresh?.setRefreshing(false)
    }
    private fun onRefresh(contentView: View){
        loadApps(contentView.context,true)
    }

    private fun handleFlutterUrl(url:String){
        // Compares the full URL string exactly, so only that one value reaches onClockOpened.
        if (url=="flutter://customer.example/Clock") {
            onClockOpened()
        }
    }
    private fun onClockOpened(){
    }

    private fun openApprovalList(type:String,typeName:String) {
        // Builds an explicit intent to ApprovalMangerActivity that carries the type key and
        // display label as extras.
        val intent= Intent()
        intent.setClass(context,ApprovalMangerActivity::class.java)
        intent.putExtra("EXTRA_APPROVAL_TYPE",type)
        intent.putExtra("EXTRA_APPROVAL_TYPE_NAME",typeName)
        startActivity(intent)

    }
}
