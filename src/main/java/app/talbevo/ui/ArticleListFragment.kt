/*
 * Shows article messages in a pull-to-refresh list, or a hint text when there are none. Once the
 * stub layout is inflated, initViews wires the refresh, hint-tap and scroll listeners, builds the
 * presenter with this fragment and mName, then shows cached ChannelManager articles or asks the
 * presenter to load. The overridden ArticleListView methods let the presenter replace the list,
 * append pages, change load status and show or hide a querying dialog. initViews needs mActivity
 * from onAttach; onDetach drops the adapter and onDestroy destroys the presenter.
 */
package app.talbevo.ui

import app.im.LayoutResourceIds
import app.im.ResourceIds
import app.im.StringResourceIds
import ak.im.module.IMMessage
import im.sdk.manager.ChannelManager
import ak.im.ui.activity.BaseActivityDelegate
import app.im.ui.view.ArticleListAdapter
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.ResourceUtils
import app.presenter.impl.ArticleListPresenterImpl
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baoyz.widget.PullRefreshLayout
import app.attach.ArticleListView
import app.contract.ArticlePresenter
import app.ui.util.ViewUtils

class ArticleListFragment : LazyBaseFragment(),ArticleListView {
    private var articleRecyclerView: RecyclerView?=null
    private var adapter: ArticleListAdapter?=null
    private var presenter: ArticlePresenter?=null
    private var refreshLayout: PullRefreshLayout?=null

    private var mActivity:Activity?=null
    /**
     * Read from the host intent. When empty, cached articles may be shown and the hint uses the
     * news text; otherwise the hint uses the article text.
     */
    var mName:String?=null
    private var emptyHintView: TextView?=null
    private fun initViews(view:View?) {
        activity?.intent?.let {
            mName=it.getStringExtra("12CFF710F2357181")
        }
        refreshLayout=view?.findViewById(ResourceIds.pullRefreshLayout)
        refreshLayout?.setRefreshStyle(4)
        // Pulling to refresh and tapping the empty hint both restart loading through loadArticles
        // rather than fetching the next page.
        refreshLayout?.setOnRefreshListener {
            presenter!!.loadArticles()
        }
        articleRecyclerView=view?.findViewById(ResourceIds.rv_approval_list)
        emptyHintView=view?.findViewById(ResourceIds.empty_hint_tv)
        emptyHintView?.setOnClickListener {
            presenter?.loadArticles()
        }
        // load the next page once scrolling stops at the last item
        articleRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val manager=recyclerView.layoutManager as LinearLayoutManager
                if(newState== RecyclerView.SCROLL_STATE_IDLE&&adapter!=null){
                    val lastItemPos = manager.findLastVisibleItemPosition()
                    // A next page is requested only when scrolling comes to rest with the last
                    // item visible. With 20 items, position 19 must be visible. Each later idle
                    // state at the end requests again.
                    if(lastItemPos==adapter!!.itemCount-1){
                        presenter?.loadNextPage()
                    }
                }
            }
        })
        // Created after the listeners but before the cache check, which may call loadArticles on
        // it straight away.
        presenter=ArticleListPresenterImpl(this,mName)
        val data= ChannelManager.getSingleton().cacheData
        // The cache is used only when it holds at least one article and mName is empty. Any other
        // case logs and fetches.
        if(data?.articles!=null&&data.articles?.size!!>0&&TextUtils.isEmpty(mName)){
            initAdapter(data.articles as ArrayList<IMMessage.ArticleMsgInfo>)
            setLoadStatus(2)
        }else{
            Log.w(TAG,"data is null so load it:$data,name:$mName")
            if(data!=null){
                Log.w(TAG,"data is not null,${data.articles?.size ?: 0}")
            }
            presenter?.loadArticles()
        }
    }
    /**
     * Appends a page to the current adapter. Nothing happens before initAdapter has created one.
     */
    override fun addData(articles: ArrayList<IMMessage.ArticleMsgInfo>) {
        adapter?.addData(articles)
    }

    override fun dismissQueryingDialog() {
        (mActivity as BaseActivityDelegate).iBaseActivity.dismissPGDialog()
    }

    override fun getViewStubLayoutResource(): Int {
        return LayoutResourceIds.fragment_article_list
    }

    override fun initAdapter(articles: ArrayList<IMMessage.ArticleMsgInfo>?) {
        Log.i(TAG,"init adapter")
        // A null or empty list shows the hint and hides the refresh layout, so the list disappears
        // while any existing adapter keeps its old data.
        if(articles==null||articles.size==0){
            Log.w(TAG,"empty articles")
            ViewUtils.visible(emptyHintView)
            if (TextUtils.isEmpty(mName)) {
                emptyHintView?.text= ResourceUtils.getString(mContext, StringResourceIds.nothing_news)
            } else {
                emptyHintView?.text= ResourceUtils.getString(mContext, StringResourceIds.nothing_article)
            }
            ViewUtils.gone(refreshLayout)
            return
        }
        Log.i(TAG,"set pull refresh visible")
        ViewUtils.gone(emptyHintView)
        ViewUtils.visible(refreshLayout)
        // The first non-empty list creates the adapter. Its click handler opens the article stored
        // in the clicked view's tag. Later lists replace the data through refreshData.
        if(adapter==null){
            adapter= ArticleListAdapter(mActivity,articles)
            adapter?.setClickListener {view->
                val info= view.tag as IMMessage.ArticleMsgInfo
                AkeyChatUtils.startArticleViewActivity(info,activity)
            }
            Log.i(TAG,"adapter is  null")
        }else{
            Log.i(TAG,"adapter is not null")
            adapter?.refreshData(articles)
        }
        val lm=articleRecyclerView?.layoutManager
        // This local value shadows the field and holds the RecyclerView's current adapter, so the
        // field is attached and the list made visible only once.
        val adapter=articleRecyclerView?.adapter
        if (lm==null){
            articleRecyclerView?.layoutManager=LinearLayoutManager(activity)
        }
        if(adapter==null){
            articleRecyclerView?.adapter=this.adapter
            ViewUtils.visible(articleRecyclerView)
        }
        Log.i(TAG,"just check lm and adapter,$lm,$adapter")
        // Stops any spinner left running by a pull-to-refresh.
        refreshLayout?.setRefreshing(false)
    }

    /**
     * Sends the same status value, 2, that initViews passes after showing cached articles.
     */
    override fun notifyDataSetChanged() {
        adapter?.notifyLoadStatusChanged(2)
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // The host must be an Activity. The dialog methods further cast it to
        // BaseActivityDelegate.
        this.mActivity = activity as Activity
    }

    override fun onCreateViewAfterViewStubInflated(inflatedView: View?) {
        // Views are set up only after onAttach has stored the host.
        if (this.mActivity != null) {
            initViews(inflatedView)
        } else
            Log.w(TAG, "current host is null")
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }

    override fun onDetach() {
        super.onDetach()
        // With the adapter cleared, the next non-empty initAdapter builds a new one.
        adapter=null
    }

    fun scrollToHead() {
        articleRecyclerView?.smoothScrollToPosition(0)
    }

    override fun setLoadStatus(status: Int) {
        adapter?.notifyLoadStatusChanged(status)
    }

    override fun showQueryingDialog() {
        // Without a host there is nothing to show the dialog on, so the call only logs.
        if(mActivity==null){
            Log.w(TAG,"host activity is null")
            return
        }
        (mActivity as BaseActivityDelegate).iBaseActivity.showPGDialog(null,
                ResourceUtils.getString(mContext, StringResourceIds.querying_pls_wait),true)
    }

    var mId: Long = 0
    var mPurpose: String? = null

    companion object
}
