/*
 * Shows a paged list of approval workflows of one type in a pull-to-refresh RecyclerView, with a
 * tappable empty-state hint that retries the load. After the lazily inflated layout arrives,
 * initView reads the type, creates the presenter, subscribes to EventBus and starts the first
 * load. The presenter then answers through initAdapter, addData and setLoadStatus. Scrolling to
 * the last row requests the next page, a pull reloads, and a status event removes one row.
 * initView runs only if onAttach has stored the host Activity, and onDestroy unregisters the
 * fragment and destroys the presenter.
 */
package app.talbevo.ui

import app.im.ResourceIds
import app.im.ResourceIds2
import ak.im.module.ApprovalListBean
import ak.im.ui.activity.ApprovalDetailsActivity
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.BaseActivityDelegate
import app.im.ui.view.ApprovalListAdapter
import app.im.ui.view.ApprovalListView
import im.utils.Log
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.widget.PullRefreshLayout
import app.contract.ApprovalListPresenter
import app.event.RefreshApprovalStatusEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import presenter.ApprovalListPresenter as ApprovalListPresenterImpl
import app.ui.util.ViewUtils

class ApprovalListFragment :LazyBaseFragment(),ApprovalListView{

    private var recyclerView: RecyclerView?=null
    private var adapter: ApprovalListAdapter?=null
    private var presenter: ApprovalListPresenter?=null
    private var  activity:Activity?=null
    private var emptyHintView:TextView?=null
    var  mType:String?=null
    private var refreshLayout:PullRefreshLayout?=null

    companion object {
        /**
         * The type goes in under the key that initView reads back, so it survives when the system
         * recreates the fragment from its arguments.
         */
        fun newInstance(type:String):ApprovalListFragment{
            val bundle = Bundle()
            bundle.putString("EXTRA_APPROVAL_TYPE",type)
            val fragment = ApprovalListFragment()
            fragment.arguments=bundle
            return fragment
        }
    }

    override fun addData(list: List<ApprovalListBean.WorkflowlistBean<*>>) {
        adapter?.addData(list)
    }

    /**
     * The cast throws if the host activity does not implement BaseActivityDelegate.
     */
    override fun getIBaseActivity(): IBaseActivity =(getActivity() as BaseActivityDelegate).getIBaseActivity()

    override fun getViewStubLayoutResource()=ResourceIds2.fragment_approval_list

    override fun initAdapter(list: List<ApprovalListBean.WorkflowlistBean<*>>?) {
        Log.i(TAG, "init adapter")
        // The pull spinner is stopped whether the result is empty or not.
        refreshLayout?.setRefreshing(false)
        if(list.isNullOrEmpty()){
            Log.w(TAG, "empty list")

            ViewUtils.visible(emptyHintView)
            emptyHintView?.setOnClickListener { presenter?.loadApprovals(true) }
            ViewUtils.gone(recyclerView)

        }else{
            Log.i(TAG,"set pull refresh visible")

            ViewUtils.gone(emptyHintView)
            ViewUtils.visible(refreshLayout)
            // The adapter is built once per attach, with its click handler. Later results only
            // replace its data, and onDetach clears it so the next result builds a fresh one.
            if(this.adapter==null){
                this.adapter= ApprovalListAdapter(activity,this.mType,list)
                this.adapter?.setClickListener {
                    // This relies on each row view carrying its bean in its tag, as the adapter
                    // sets it.
                    val bean  = it.tag as ApprovalListBean.WorkflowlistBean<*>
                    val intent = Intent()
                    intent.setClass(mContext,ApprovalDetailsActivity::class.java)
                    intent.putExtra("workflowidBundleKey", bean.workflowid)
                    intent.putExtra("EXTRA_APPROVAL_TYPE", mType)
                    startActivity(intent)
                }
                Log.i(TAG,"adapter is  null")

            }else{
                Log.i(TAG,"adapter is not null")

                this.adapter?.refreshData(list)
            }

            // The layout manager and adapter are attached only when missing. The list is made
            // visible on every non-empty result, since an empty one hides it.
            val currentAdapter = recyclerView?.adapter
            val lm = recyclerView?.layoutManager
            if(lm==null){
                recyclerView?.layoutManager=LinearLayoutManager(activity)
            }
            if(currentAdapter==null){
                recyclerView?.adapter=adapter
            }
            ViewUtils.visible(recyclerView)
            Log.i(TAG, "just check lm and adapter,$lm,$currentAdapter")
        }
    }

    override fun notifyDataSetChanged() {
        // Sends the fixed status code 2 through the same adapter channel that setLoadStatus uses.
        adapter?.notifyLoadStatusChanged(2)

    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // The host is kept for the adapter and layout manager, and the cast throws if the context
        // is not an Activity.
        this.activity=activity as Activity
    }

    private fun initView(view: View?) {
        // If no bundle was set, arguments!! throws. A missing type reaches the presenter as null.
        arguments!!.getString("EXTRA_APPROVAL_TYPE").let {
            this.mType=it
            presenter=ApprovalListPresenterImpl(this,it)
        }
        // The guard avoids registering twice, which EventBus rejects with an exception, when the
        // view is built again.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }

        presenter!!.loadApprovals(true)
        refreshLayout=view?.findViewById(ResourceIds.pullRefreshLayout)
        refreshLayout?.setRefreshStyle(4)
        refreshLayout?.setOnRefreshListener {
            presenter!!.loadApprovals(false)
        }

        recyclerView=view?.findViewById(ResourceIds.rv_approval_list)
        emptyHintView=view?.findViewById(ResourceIds.empty_hint_tv)
        recyclerView?.addOnScrollListener(object:RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                var lm = recyclerView.layoutManager
                // This relies on the LinearLayoutManager that initAdapter installs.
                lm=lm as LinearLayoutManager
                // Checking only when the scroll comes to rest sends one request per scroll. For
                // example, with 20 items and the last visible position at 19 (itemCount − 1),
                // loadNextPage is called.
                if (newState == RecyclerView.SCROLL_STATE_IDLE&&adapter!=null) {

                    val lastVisibleItemPosition = lm.findLastVisibleItemPosition()

                    //加载更多
                    if (lastVisibleItemPosition == adapter!!.itemCount - 1) {
                        presenter?.loadNextPage()
                    }
                }
            }
        })
        emptyHintView?.setOnClickListener {
            presenter?.loadApprovals(true)
        }
    }

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        if(this.activity!=null){
            this.initView(view)
        }else{
            Log.w(TAG, "current host is null")
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration in initView.
        EventBus.getDefault().unregister(this)
        presenter?.destroy()
    }

    override fun onDetach() {
        super.onDetach()
        adapter=null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: RefreshApprovalStatusEvent){

        // Removes the row whose workflow status changed. If the adapter is then left with exactly
        // one item, the list is reloaded.
        adapter?.deleteItemById(event.workFlowId)
        if(adapter?.itemCount==1) presenter?.loadApprovals(false)

    }

    fun scrollToHead(){
        recyclerView?.smoothScrollToPosition(0)
    }

    override fun setLoadStatus(status:Int) {
        adapter?.notifyLoadStatusChanged(status)
    }



}
