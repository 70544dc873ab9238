/*
 * Shows a paged list of pocket records fetched with obtainPocketList. It loads the next page when
 * the list stops scrolling on its last item, and reloads from page 0 on pull-to-refresh or a tap
 * on the hint text. loadData subscribes on the io scheduler, extractData turns a non-zero
 * returnCode into an AKStrException, and results reach onPageLoaded or onLoadError on the main
 * thread. nextPage, lastPage and currentPage are the shared paging state, and paging stops once
 * lastPage equals nextPage.
 */
package ak.im.ui.activity

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ak.im.module.AKStrException
import ak.im.ui.adapter.FortuneDetailsAdapter
import app.im.ResourceIds
import app.im.StringResourceIds
import app.im.ui.view.RecyclerViewItemDecoration
import app.binding.FortuneDetailBinding
import app.ui.util.ViewUtils
import api.WealedgerApiFactory
import im.utils.ResourceUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import redpacket.PocketListResult
import redpacket.PocketListSummary

class FortuneDetailActivity:SwipeBackActivity() {
    companion object{

    }
    private lateinit var mBackTxtBtn: TextView
    private lateinit var binding:FortuneDetailBinding

    private lateinit var mAdapter: FortuneDetailsAdapter
    /**
     * Page number sent with the next request; it keeps its value once the final page arrives.
     */
    private var nextPage=0
    /**
     * Set to nextPage when the final page loads; both start at 0, so isLastPage is true until a
     * first page with more to follow arrives.
     */
    private var lastPage = 0
    /**
     * -1 until the first response, then the page number the server reported.
     */
    private var currentPage = -1

    private fun init(){
        mBackTxtBtn = findViewById(ResourceIds.tv_title_back)
        mBackTxtBtn.setOnClickListener { view -> onBackClick(view) }
        mBackTxtBtn.text =
            ResourceUtils.getString(mBackTxtBtn.context, StringResourceIds.points_details)
        // The hint text doubles as a retry button that reloads from page 0.
        binding.hintTV.setOnClickListener(::onRetryClick)
        mAdapter = FortuneDetailsAdapter(this)
        binding.detailsRV?.let {
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    val linearLayoutManager: LinearLayoutManager =
                        recyclerView.layoutManager as LinearLayoutManager
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //获取最后一个可见的ItemPosition
                        val lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                        // Without the isLastPage check, reaching the end after the final page
                        // would request that same page again, since nextPage is not advanced
                        // there.
                        if (lastVisibleItem == mAdapter.itemCount - 1 && !isLastPage()) {
                            // 滑动到底部
                            mAdapter.notifyLoading()
                            loadData()
                        }
                    }
                }
            })
            it.adapter = mAdapter
            it.layoutManager = LinearLayoutManager(this)
            it.addItemDecoration(
                RecyclerViewItemDecoration(
                    this,
                    RecyclerViewItemDecoration.Builder2.defaultBuilder(this).build()
                )
            )
        }

        loadData()
    }
    private fun onBackClick(view: View){
        finish()
    }
    private fun onRetryClick(view: View){
        loadData(true)
    }
    private fun isLastPage():Boolean{
        return nextPage==lastPage
    }

    /**
     * action true means a full reload: paging restarts at page 0 and onPageLoaded replaces the
     * adapter contents instead of appending.
     */
    private fun loadData(action:Boolean=false){
        if (action){
            nextPage=0
            lastPage=0
        }
        // observeOn moves both callbacks to the main thread, where they update views.
        WealedgerApiFactory.getWealedgerAPI().obtainPocketList(nextPage).subscribeOn(Schedulers.io()).map(this::extractData).observeOn(
            AndroidSchedulers.mainThread())
            .subscribe({
                onPageLoaded(action,it)
            },this::onLoadError)
    }
    private fun extractData(it:PocketListResult):PocketListSummary{
        if (it.returnCode != 0) {
            throw AKStrException(it.description)
        }
        // A zero returnCode is taken to carry data; the !! throws if it is null, and that error
        // reaches onLoadError like any other.
        return it.data!!
    }

    private fun onPageLoaded(action: Boolean, summary: PocketListSummary){
        currentPage = summary.currentPage
        binding.pullRefreshLayout.isRefreshing=false
        // With currentPage 2 of totalPage 5, nextPage becomes 3; on the final page nextPage is
        // left unchanged, lastPage takes it and the footer is marked complete.
        if (summary.currentPage<summary.totalPage){
            nextPage=currentPage+1
        }else{
            lastPage=nextPage
            mAdapter.notifyLoadComplete()
        }
        // Checked before the adapter is updated, so on a reload the old items still count: an
        // empty reload of a non-empty list takes the else branch and resets the adapter to the
        // empty page instead of showing the hint.
        if (summary.list.size==0&&mAdapter.getItemCount()==0){
            ViewUtils.visible(binding.hintTV)
            ViewUtils.gone(binding.detailsRV)
        }else{
            ViewUtils.visible(binding.detailsRV)
            ViewUtils.gone(binding.hintTV)
            if (action) {
                mAdapter.resetAllItems(summary.list)
            } else {
                mAdapter.addNewPage(summary.list)
            }
        }
    }
    private fun onLoadError(e: Throwable){
        // The hint replaces the list only when nothing has loaded; otherwise the current items
        // stay visible.
        if (mAdapter.getItemCount()==0){
            ViewUtils.visible(binding.hintTV)
            ViewUtils.gone(binding.detailsRV)
        }
        binding.pullRefreshLayout.isRefreshing=false
        // Only AKStrException descriptions are toasted; other errors show nothing beyond the hint.
        if (e is AKStrException){
            iBaseActivity.showToast(e.des)
        }
    }

    private fun onRefresh(){
        loadData(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
       // Requested before setContentView, which a window feature request must precede.
       requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding= FortuneDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.pullRefreshLayout.setOnRefreshListener(this::onRefresh)
        init()
    }
}
