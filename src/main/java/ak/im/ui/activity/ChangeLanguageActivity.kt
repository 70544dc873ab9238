/*
 * Shows a system-default entry followed by one entry per language code from a code-to-tag map,
 * with the saved choice checked, and lets the user switch. Clicking a row moves the checked flag
 * and reveals the save button. Saving shows a progress dialog, then on a background thread
 * persists the tag and code and reinitialises the language manager, files and server resources. It
 * then recreates the other open activities on the UI thread. After a one-second timer, the dialog
 * closes, a LanguageChangedEvent is sent and this screen finishes.
 */
package ak.im.ui.activity

import ak.application.AKApplication
import app.im.ColorRes2
import app.im.StringResourceIds
import ak.im.module.LanItemClick
import ak.im.module.LanItemData
import im.sdk.manager.AppConfigManager
import app.im.ui.view.RecyclerViewItemDecoration
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.FileUtil
import im.utils.LanguageManager
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.TimeUtils
import app.adapter.LanItemAdapter
import app.binding.ChangeLanBinding
import app.event.LanguageChangedEvent
import app.ui.util.ViewUtils
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.core.os.ConfigurationCompat
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Locale
import java.util.concurrent.TimeUnit
import rx.RxObserver
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync

class ChangeLanguageActivity : SwipeBackActivity(), LanItemClick {
    /**
     * Row 0 is the system-default entry with code 0; the remaining rows follow the map's key
     * iteration order.
     */
    val lanDatas = ArrayList<LanItemData>()
    /**
     * List index of the checked row, as opposed to currentChoose, which holds the language code;
     * it starts at 0, the system-default row.
     */
    var chosedPosition = 0
    var lanListAdapter: LanItemAdapter? = null
    private lateinit var binding: ChangeLanBinding
    /**
     * Language code of the selection, read from config in onCreate and written back when saving.
     */
    var currentChoose = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        iBaseActivity.requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        binding = ChangeLanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.setBackgroundResource(ColorRes2.white)
        doNotRefreshTitle = true
        binding.back.setOnClickListener { onBackClick(this,it) }
        // Must be loaded before initData, because markChecked compares each code against it.
        currentChoose = AppConfigManager.getInstance().chooseLan
        initData()
        Log.i(TAG, "vi:" + Locale("vi").toLanguageTag())
    }

    private fun initData() {
        val systemDefault = ResourceUtils.getString(this, StringResourceIds.multilingual_sys)
        // The system entry's tag comes from the first locale in the device configuration, not from
        // the app's own resources.
        lanDatas.add(LanItemData(0, systemDefault, "", markChecked(0, 0), ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)!!.toLanguageTag()))
        val hashMap = AkeyChatUtils.getIntegerStringHashMap()!!
        var index = 0
        // For a map {1:"en", 2:"vi"}, rows get positions 1 and 2 after the system row.
        for (code in hashMap.keys) {
            // list position of this entry, after the system default item
            val position = index + 1
            Log.i(TAG, "index:$index,key is$code")
            val tag = hashMap[code]!!
            lanDatas.add(
                LanItemData(
                    code,
                    AKTools.getLanCurrentName(this, code, tag),
                    AKTools.getChoseLanName(this, code),
                    markChecked(code, position),
                    tag
                )
            )
            index = position
        }
        lanListAdapter = LanItemAdapter(this, lanDatas)
        binding.lanList.adapter = lanListAdapter
        binding.lanList.layoutManager = LinearLayoutManager(this)
        val itemDecoration = RecyclerViewItemDecoration(this, ColorRes2.white_ee, dip(1))
        binding.lanList.addItemDecoration(itemDecoration)
        binding.lanSave.setOnClickListener { confirmChange(this,it) }
        // Stays hidden until onItemClick selects a different row.
        ViewUtils.gone(binding.lanSave)
    }

    private fun confirmChange(activity:ChangeLanguageActivity,view: View) {
        activity.iBaseActivity.showPGDialog(ResourceUtils.getString(activity, StringResourceIds.waiting))
        // Runs applyLanguage off the main thread, passing the Anko async context.
        activity.doAsync {
            applyLanguage(activity,this)
        }
    }

    private fun applyLanguage(activity:ChangeLanguageActivity, context: AnkoAsyncContext<ChangeLanguageActivity>) {
        // The tag is looked up by list index, so chosedPosition must still match the row the user
        // picked.
        val tag = activity.lanDatas[chosedPosition].tag
        Log.i(TAG, "tag:" + tag + ",chose:" + chosedPosition)
        AppConfigManager.getInstance().saveLanTag(tag)
        AppConfigManager.getInstance().chooseLan = currentChoose
        val manager = LanguageManager.getInstance(activity.context)
        manager.setCurrentLanguage(tag)
        FileUtil.changeLan()
        // Server resources are rebuilt with the locale the manager now reports.
        AKApplication.serverResources.init(manager.currentLocale, AppConfigManager.getInstance().bigVersion)
        // Activity recreation has to happen on the main thread.
        activity.runOnUiThread {
            recreateActivities(activity)
        }
    }

    /**
     * Gets the single tick from the one-second timer on the main thread and closes out the change.
     */
    class RestartObserver(private val activity: ChangeLanguageActivity) : RxObserver<Long>() {
        override fun onNext(t: Long) {
            activity.iBaseActivity.dismissPGDialog()
            EventBusHelper.sendEvent(LanguageChangedEvent())
            activity.finish()
        }
    }

    private fun recreateActivities(activity:ChangeLanguageActivity) {
        TimeUtils.clearLocal()
        // recreate every other open activity so it picks up the new language
        for (reference in AKApplication.getActivityList()) {
            val current = reference.get()
            // This screen is skipped; it finishes through RestartObserver instead of being
            // recreated.
            if (current != null && current !is ChangeLanguageActivity) {
                current.recreate()
            }
        }
        // onNext fires once, one second after the other activities were asked to recreate.
        Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(RestartObserver(activity))
    }

    /**
     * Returns whether the row is checked and, as a side effect, records its position; for example,
     * with currentChoose 2 at position 2, chosedPosition becomes 2.
     */
    private fun markChecked(code: Int, position: Int): Boolean {
        if (currentChoose == code) {
            chosedPosition = position
            return true
        }
        return false
    }

    private fun onBackClick(activity:ChangeLanguageActivity,view: View){
        activity.finish()
    }

    private fun focusConfirmButton(activity: ChangeLanguageActivity) {
        activity.binding.lanSave.requestFocus()
    }

    override fun onItemClick(position: Int) {
        Log.i(TAG, "position:" + position + ",chosedPosition:" + chosedPosition + ",lan size:" + lanDatas.size)
        // Clicking the row that is already checked, or an index beyond the list, changes nothing.
        if (position == chosedPosition || position >= lanDatas.size) {
            return
        }
        val data = lanDatas[position]
        data.status = true
        // Unchecks the previous row only if its index is still within the list.
        if (chosedPosition < lanDatas.size) {
            lanDatas[chosedPosition].status = false
            lanListAdapter?.notifyItemChanged(chosedPosition)
        }
        lanListAdapter?.notifyItemChanged(position)
        chosedPosition = position
        // The code is stored rather than the position, matching how the value is read back in
        // onCreate.
        currentChoose = data.code
        ViewUtils.visible(binding.lanSave)
        // Posting defers the focus request until after the newly visible button has been laid out.
        binding.lanSave.post { focusConfirmButton(this@ChangeLanguageActivity) }
    }

    override fun getContext(): Context = this
    companion object {
        private const val TAG = "ChangeLanguageActivity"
    }
}
