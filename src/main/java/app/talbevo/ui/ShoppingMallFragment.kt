package app.talbevo.ui

import app.im.ResourceIds2
import im.sdk.manager.AppConfigManager
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import app.binding.ShoppingMallBinding
import com.baoyz.widget.PullRefreshLayout

/**
 * Pull-to-refresh WebView page for the internal store. The URL and the access
 * token come from AppConfigManager; the refresh flag is cleared once the page
 * has finished loading.
 */
class ShoppingMallFragment : LazyBaseFragment() {

    private var binding: ShoppingMallBinding? = null
    /**
     * Throws if read before onCreateViewAfterViewStubInflated binds the view or after
     * onDestroyView clears it.
     */
    private val getBinding: ShoppingMallBinding
        get() = binding!!

    var mEmptyView: TextView? = null
    var mPullRefresh: PullRefreshLayout? = null

    override fun getViewStubLayoutResource(): Int = ResourceIds2.fragment_shopping_mall

    override fun onCreateViewAfterViewStubInflated(view: View?) {
        binding = ShoppingMallBinding.bind(view!!)
        mEmptyView = binding?.emptyText
        mPullRefresh = binding?.refreshLayout
        mPullRefresh?.setOnRefreshListener {
            loadMallPage()
        }
        mPullRefresh?.setRefreshStyle(4)

        loadMallPage()
    }

    private fun loadMallPage() {
        // Runs on every load and refresh, so the token is read from AppConfigManager fresh each
        // time.
        getBinding.webView.addHttpHeader("X-Access-Token", AppConfigManager.getInstance().accessToken)
        getBinding.webView.loadUrl(AppConfigManager.getInstance().getYLTInteralStoreUrl())
        // The client is replaced on every load. Its onPageFinished is the only place the
        // pull-to-refresh spinner is stopped.
        getBinding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                mPullRefresh?.setRefreshing(false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding and the views taken from it stops the fragment holding the
        // destroyed view hierarchy.
        binding = null
        mEmptyView = null
        mPullRefresh = null
    }
}
