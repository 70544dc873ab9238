package app.presenter.impl

import ak.im.module.IMMessage
import android.text.TextUtils
import app.attach.ArticleListView
import app.contract.ArticlePresenter
import im.sdk.manager.ChannelManager
import im.utils.Log
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Loads the articles of one channel (by its name), or the top articles of all channels when no
 * name is given, a page of PAGE_SIZE at a time.
 */
class ArticleListPresenterImpl(private val view: ArticleListView, private val channelName: String?) : ArticlePresenter {

    private var loadedCount = 0
    private var totalCount = 0L
    private var query: Disposable? = null

    private fun channelInnerId(): String? {
        if (TextUtils.isEmpty(channelName)) return null
        return ChannelManager.getSingleton().getChannelAnyway(channelName)?.name ?: channelName
    }

    /** Loads the first page again; the list shows it in place of what it had. */
    override fun loadArticles() {
        cancelQuery()
        view.showQueryingDialog()
        query = ChannelManager.getSingleton().queryArticleList(channelInnerId(), 1L, PAGE_SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                view.dismissQueryingDialog()
                @Suppress("UNCHECKED_CAST")
                val articles = (result.articles ?: ArrayList<IMMessage.ArticleMsgInfo>()) as ArrayList<IMMessage.ArticleMsgInfo>
                totalCount = result.totalCount
                loadedCount = articles.size
                view.initAdapter(articles)
                notifyLoadComplete()
            }, { e ->
                Log.w(TAG, "load articles failed: " + e.message)
                view.dismissQueryingDialog()
                view.initAdapter(ArrayList())
            })
    }

    /** Appends the next page when the server has more than the list holds. */
    override fun loadNextPage() {
        if (query?.isDisposed == false) return
        if (loadedCount >= totalCount) {
            notifyLoadComplete()
            return
        }
        notifyLoading()
        query = ChannelManager.getSingleton().queryArticleList(channelInnerId(), loadedCount + 1L, PAGE_SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                @Suppress("UNCHECKED_CAST")
                val articles = (result.articles ?: ArrayList<IMMessage.ArticleMsgInfo>()) as ArrayList<IMMessage.ArticleMsgInfo>
                totalCount = result.totalCount
                loadedCount += articles.size
                view.addData(articles)
                notifyLoadComplete()
            }, { e ->
                Log.w(TAG, "load next page failed: " + e.message)
                notifyLoadComplete()
            })
    }

    override fun notifyLoading() {
        view.setLoadStatus(LOADING)
    }

    /** Shows the list's footer as loaded: all there is, or all of this page. */
    override fun notifyLoadComplete() {
        view.notifyDataSetChanged()
    }

    override fun cancelQuery() {
        query?.dispose()
        query = null
    }

    override fun destroy() {
        cancelQuery()
    }

    companion object {
        private const val TAG = "ArticleListPresenter"
        private const val PAGE_SIZE = 20L
        /** The list footer's "loading" state. */
        private const val LOADING = 1
    }
}
