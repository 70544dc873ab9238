/*
 * Shows the user's funds: income, expense and balance as formatted numbers, plus points and coupon
 * through a string resource. Data comes from the Wealedger API on an IO thread. A successful reply
 * is cached in AppConfigManager under a fixed key and then shown. Any failure, including a
 * non-zero returnCode, falls back to the cached copy, and if that fails too, to all-zero values.
 * Loading starts after the stub layout is inflated and runs again on each resume and
 * pull-to-refresh, and each outcome clears the refresh spinner.
 */
package app.talbevo.ui

import ak.im.module.AKStrException
import ak.im.ui.activity.FortuneDetailActivity
import api.WealedgerApiFactory
import app.binding.FortuneBinding
import app.im.ResourceIds2
import app.im.StringResourceIds
import android.content.Intent
import android.view.View
import com.google.gson.Gson
import im.sdk.manager.AppConfigManager
import im.utils.ResourceUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Flowable
import java.text.NumberFormat
import redpacket.FortuneInfo
import redpacket.FortuneResult

class FortuneFragment : LazyBaseFragment() {

    private lateinit var binding: FortuneBinding

    /**
     * Success path of the cache fallback, so the screen shows the last stored reply rather than a
     * fresh one.
     */
    private fun onFortuneLoaded(info: FortuneInfo?) {
        binding.refreshLayout.isRefreshing = false
        showFortuneData(info!!)
    }

    /**
     * Runs inside map, so the throw turns a non-zero returnCode into a stream error that sends
     * loadFortuneData to loadCachedFortune. Only replies with returnCode 0 overwrite the cache.
     * The key must match the one read in loadCachedFortune.
     */
    private fun updateDataCache(r: FortuneResult) : FortuneResult {
        val TAG = "78CC74F866BFC94E"
        if (r.returnCode != 0) {
            throw AKStrException(r.description)
        }
        AppConfigManager.getInstance()
            .updateSimpleData(TAG, Gson().toJson(r.data))
        return r
    }

    private fun onFortuneResponse(r: FortuneResult) {
        binding.refreshLayout.isRefreshing = false
        showFortuneData(r.data!!)
    }

    private fun onRefresh() {
        loadFortuneData()
    }

    private fun onDetailClicked(v: View) {
        val i = Intent(activity, FortuneDetailActivity::class.java)
        startActivity(i)
    }

    /**
     * The three money fields go through formatCurrency, while integral and coupon are passed
     * unformatted as the argument of the x_yuan string.
     */
    private fun showFortuneData(info: FortuneInfo) {
        binding.incomeText.text = formatCurrency(info.income)
        binding.expenseText.text = formatCurrency(info.expend)
        binding.totalText.text = formatCurrency(info.balance)
        binding.pointsText.text = ResourceUtils.getString(mContext, StringResourceIds.x_yuan, info.integral)
        binding.couponText.text = ResourceUtils.getString(mContext, StringResourceIds.x_yuan, info.coupon)
    }

    /**
     * Formats the number with the locale's grouping and the currency's fraction digits, without
     * the symbol. Where the currency format of 1234.5 gives "$1,234.50", this returns "1,234.50".
     */
    private fun formatCurrency(d: Double) : String {
        val currency = NumberFormat.getCurrencyInstance()
        val number = NumberFormat.getNumberInstance()
        number.minimumFractionDigits = currency.minimumFractionDigits
        number.maximumFractionDigits = currency.maximumFractionDigits
        return number.format(d)
    }

    private fun loadFortuneData() {
        WealedgerApiFactory.getWealedgerAPI().obtainFortuneData()
            .map { updateDataCache(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(bindAutoDispose())
            .subscribe({
                onFortuneResponse(it)
            }, {
                loadCachedFortune(it)
            })
    }

    /**
     * The stored value is read when Flowable.just builds the stream, on the thread running the
     * error callback, and the parse runs after observeOn on the main thread. A parse error goes to
     * showEmptyFortune.
     */
    private fun loadCachedFortune(e: Throwable) {
        Flowable.just(AppConfigManager.getInstance()
            .getSimpleData(arrayListOf("78CC74F866BFC94E")))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { parseCachedFortune(it) }
            .`as`(bindAutoDispose())
            .subscribe({ onFortuneLoaded(it) }, { showEmptyFortune(it) })
    }

    private fun showEmptyFortune(e: Throwable) {
        binding.refreshLayout.isRefreshing = false
        // Every field is zero, so the screen shows zero amounts when neither the network nor the
        // cache yields data.
        val info = FortuneInfo(0.0, 0.0, 0.0, 0.0, 0.0)
        showFortuneData(info)
    }

    /**
     * Takes the first entry of the list returned for the single requested key. An empty list
     * throws inside map and routes to showEmptyFortune.
     */
    private fun parseCachedFortune(list: ArrayList<String>) : FortuneInfo? {
        return Gson().fromJson(list[0], FortuneInfo::class.java)
    }

    override fun getViewStubLayoutResource(): Int {
        return ResourceIds2.fragment_fortune
    }

    /**
     * Assigning binding here is what lets the isInitialized check in onResume pass on later
     * resumes.
     */
    override fun onCreateViewAfterViewStubInflated(view: View?) {
        if (view != null) {
            binding = FortuneBinding.bind(view)
        }

        binding.refreshLayout.setOnRefreshListener { onRefresh() }
        binding.refreshLayout.setRefreshStyle(4)
        loadFortuneData()

        binding.pointsLayout.setOnClickListener {
            onDetailClicked(it)
        }
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume once inflated, as well as on the load that follows inflation.
        if (::binding.isInitialized) {
            loadFortuneData()
        }
    }
}
