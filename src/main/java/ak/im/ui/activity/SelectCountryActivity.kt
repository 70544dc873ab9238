/*
 * Lets the user pick a country dialing code from a searchable list with a letter index, and
 * returns the choice to the caller. onCreate reads the caller's extras, then builds allCountries
 * through loadCountries from the app config's country list, filtered by the server's allowed
 * regions when limiting is on, and sorts it by pinyin. The adapter shows a separate copy,
 * countries, which the throttled search handler clears and refills from allCountries. The sidebar
 * jumps to letter sections, and tapping a row sets an OK result and finishes.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.im.DimenIds
import app.im.ResourceIds
import app.im.StringResourceIds
import ak.im.module.CountryModel
import im.sdk.manager.AppConfigManager
import app.im.ui.view.CountryAdapter
import im.utils.Log
import im.utils.PinyinUtils
import im.utils.ResourceUtils
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import app.binding.CountrySelectorBinding
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.dip
import app.ui.util.ViewUtils

class SelectCountryActivity : SwipeBackActivity() {
    private lateinit var binding: CountrySelectorBinding
    /**
     * The list the adapter displays. Search clears and refills this same object and then notifies
     * the adapter; it never assigns a new list.
     */
    private var countries: MutableList<CountryModel>? = null
    private var countryComparator: CountryComparator? = null
    private var adapter: CountryAdapter? = null
    /**
     * Set from the "isLimited" extra. When true, loadCountries drops regions missing from the
     * server's allow_cc_list.
     */
    var isLimited = false
    /**
     * The full sorted list and the source for every search. After loadCountries it is only read.
     */
    private var allCountries = mutableListOf<CountryModel>()
    var selectName: String = ""
    var tempCode: String = ""
    var tempName: String = ""
    var selectIndex = -1

    //加载可用的国家列表
    private fun loadCountries() {
        // Each entry is read as [name, code, region], and the code gets a "+" prefix, so "86"
        // becomes "+86".
        val conutryCodeList = AppConfigManager.getInstance().currentLanguageCountryList
        val server = AppConfigManager.getInstance().server
        for(conutryCode in conutryCodeList){
            var name = conutryCode[0].trim()
            var code = "+" +conutryCode[1]
            var region = conutryCode[2]
            // The filter applies only when limiting is on and the server supplies a non-empty
            // allow list. A null server or an empty list keeps every country.
            if(isLimited && server != null && server.allow_cc_list != null && server.allow_cc_list.isNotEmpty() && !server.allow_cc_list.contains(region))
            {
                continue
            }
            var countryModel = CountryModel(name,code,region)
            countryModel.countryNamePinYin = PinyinUtils.getPingYin(name)
            if(countryModel.countryNamePinYin!= null){
                // The index letter is the upper-cased first pinyin character, so "zhongguo" gives
                // "Z". This expects a non-empty pinyin string.
                countryModel.countryNameFirstLetter = countryModel.countryNamePinYin.substring(0,1).uppercase(Locale.getDefault())
            }else{
                Log.w(TAG,"check error pin yin:" + countryModel.countryNamePinYin)
                countryModel.countryNameFirstLetter = "#"
            }
            allCountries.add(countryModel)
        }

        // Two "@" entries or two "#" entries tie. "@" goes before everything else and "#" after
        // everything else; all other pairs are ordered by their pinyin strings.
        allCountries.sortWith(Comparator<CountryModel> { left, right ->
            if (left.countryNameFirstLetter == right.countryNameFirstLetter && ("@" == left.countryNameFirstLetter || "#" == left.countryNameFirstLetter))
            {
                return@Comparator 0
            }
            if("@" == left.countryNameFirstLetter || "#" ==  right.countryNameFirstLetter)
            {
                 return@Comparator -1
            }else if ("#" == left.countryNameFirstLetter || "@" ==  right.countryNameFirstLetter)
            {
                return@Comparator 1
            }
            else{
                return@Comparator left.countryNamePinYin.compareTo(right.countryNamePinYin)
            }
        })
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        // This must run before the content view is set in order to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        binding = CountrySelectorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The sidebar shows the letter currently being touched in alphabeticTxt.
        binding.sidebar.setTextView(binding.alphabeticTxt)


        // Tapping anywhere in the search container focuses the edit field and opens the soft
        // keyboard.
        binding.searchBar.searchContainer.setOnClickListener {
            binding.searchBar.searchEdit.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(binding.searchBar.searchEdit, 0)
        }


        tempCode = intent.getStringExtra("tempCode") ?: ""
        tempName = intent.getStringExtra("tempName") ?: ""

        isLimited = intent.getBooleanExtra("isLimited", false)

        // Without server config, the screen closes at once, before search or the list is set up.
        if (AppConfigManager.getInstance().server == null) {
            finish()
            return
        }

        val clearEditTextVM = binding.searchBar.searchEdit
        clearEditTextVM.setHint(ResourceUtils.getString(clearEditTextVM.context, StringResourceIds.search))

        // Re-enables the search field one second later, on the main thread.
        clickDispoable = Flowable.timer(1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe{ r ->
            clearEditTextVM.setEnabled(true)
        }
        // Emits at most one event per 300 ms. The trimmed, lower-cased query is matched as a
        // substring of the name, pinyin or number, so "86" matches "+86". An empty query matches
        // every country and restores the full list.
        RxTextView.afterTextChangeEvents(clearEditTextVM).throttleLast(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).`as`(bindAutoDispose()).subscribe {
            val queryStr: String = it.view().getText().toString().trim().lowercase(Locale.getDefault())
            val searchCountryList = ArrayList<CountryModel>()
            for (countryModel in allCountries) {
                val countryName = countryModel.countryName.lowercase(Locale.getDefault())
                if (countryName.contains(queryStr) || countryModel.countryNamePinYin?.lowercase(Locale.getDefault())?.contains(queryStr) == true || countryModel.countryNumber.lowercase(Locale.getDefault()).contains(queryStr)) {
                    searchCountryList.add(countryModel)
                }
            }
            // countries stays null until it is assigned below, so earlier text events change
            // nothing.
            if (countries != null) {
                countries!!.clear()
                countries!!.addAll(searchCountryList)
                if (adapter != null) {
                    adapter!!.notifyDataSetChanged()
                }
            }
        }

        findViewById<View>(ResourceIds.tv_title_back).setOnClickListener { finish() }

        loadCountries()

        countryComparator = CountryComparator()
        // Copies the list so that search filtering never alters allCountries.
        countries = allCountries.toMutableList()
        // A "tempCode" extra from the caller takes precedence over the configured code.
        val countryCode = if (tempCode.isNullOrEmpty()) AppConfigManager.getInstance().countryCode else tempCode

        val countryName: String? = if (!tempName.isNullOrEmpty()) {
            tempName
        } else {
            val roaming_country = AKApplication.getCountryDate(countryCode)
            // For code "1" in region US or CA, the config name is used. Otherwise the config name
            // is used only if it is non-empty and the code differs from roaming_country[1]; in
            // every other case roaming_country[0] is used.
            if (countryCode == "1" && ("US" == AppConfigManager.getInstance().countryRegion || "CA" == AppConfigManager.getInstance().countryRegion)) {
                AppConfigManager.getInstance().countryName
            } else {
                val country_name = AppConfigManager.getInstance().countryName
                if (country_name != null && !country_name.isEmpty() && countryCode != roaming_country[1]) {
                    //不相等，使用用户自定义国家名称，否则使用服务器国家名称
                    AppConfigManager.getInstance().countryName
                } else {
                    roaming_country[0]
                }
            }
        }
        binding.selectedCountryName.setText(countryName)
        // The stored code has no plus sign, so one is added for display.
        binding.selectedCountryCode.setText("+$countryCode")
        adapter = CountryAdapter(context, countries, "")
        binding.countryList.adapter = adapter



        // Moves the search icon's left margin, left-aligns the edit field 20dp in, and then hides
        // the icon.
        if (binding.searchBar.searchIcon.layoutParams is RelativeLayout.LayoutParams) {
            val rlp = binding.searchBar.searchIcon.layoutParams as RelativeLayout.LayoutParams
            rlp.leftMargin = binding.searchBar.searchIcon.resources.getDimensionPixelSize(DimenIds.search_bar_iv_ml2)
        }

        val rlp = binding.searchBar.searchEdit.layoutParams as RelativeLayout.LayoutParams
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        rlp.marginStart = dip(20)
        binding.searchBar.searchEdit.setLayoutParams(rlp)


        ViewUtils.gone(binding.searchBar.searchIcon)

        binding.sidebar.setOnTouchingLetterChangedListener { s ->
            val position = adapter!!.getPositionForSection(s[0].code)
            if (position != -1) {
                binding.countryList.setSelection(position)
            }
        }

        binding.countryList.setOnItemClickListener { parent, view, position, id ->
            val code = countries!![position].countryNumber
            val countryName = countries!![position].countryName
            Log.d(TAG,countries!![position].toString())
            val intent = Intent()
            intent.putExtra("countryName", countryName)
            // The number is sent only when the name is longer than one character. substring(1)
            // drops the "+", so "+86" becomes "86".
            if (countryName.length > 1) {
                intent.putExtra("countryNumber", code!!.substring(1))
            }
            intent.putExtra("countryRegion", countries!![position].region)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Uses the same "@"-first, "#"-last rule as loadCountries, but with no tie case, so two "@"
     * entries compare as -1.
     */
    inner class CountryComparator : Comparator<CountryModel> {
        override fun compare(o1: CountryModel, o2: CountryModel): Int {
            return if ("@" == o1.countryNameFirstLetter || "#" ==  o2.countryNameFirstLetter) {
                -1
            } else  if ("#" == o1.countryNameFirstLetter || "@" ==  o2.countryNameFirstLetter) {
                1
            } else
                o1.countryNamePinYin.compareTo(o2.countryNamePinYin)
        }
    }

    companion object {
        private val TAG = "SelectCountryActivity"
    }
}
