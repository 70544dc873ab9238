/*
 * Lists the languages that received messages can be translated into, marks the current one, and
 * lets the user switch it on the server. onCreate keys the current language by its key's hash
 * code, and initData builds one row per supported language, recording the checked row's index as
 * it goes. A row tap sends the new key through onItemClick. The top-level handlers then close the
 * progress dialog and, on success, move the check mark and post an event.
 */
package ak.im.ui.activity

import codec.ColorRes
import app.im.StringResourceIds
import ak.im.module.LanItemClick
import ak.im.module.LanItemData
import im.sdk.manager.AppConfigManager
import app.im.ui.view.RecyclerViewItemDecoration
import ak.im.uitls.AKTools
import im.utils.EventBusHelper
import im.utils.Log
import im.utils.ResourceUtils
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.LanItemAdapter
import app.binding.ManagerLanBinding
import event.TranslateLanChangedEvent
import app.event.ToastEvent
import org.jetbrains.anko.dip

/**
 * 消息语言管理界面
 */
class LanguageManagerActivity : SwipeBackActivity(),
    LanItemClick {
    private lateinit var binding: ManagerLanBinding

    /**
     * Holds one entry per supported translate language, in AppConfigManager's order; adapter
     * positions index into it.
     */
    val lanDatas = ArrayList<LanItemData>()

    var lanListAdapter: LanItemAdapter? = null

    /**
     * Row index of the checked language; until initData finds a match it holds the same hash code
     * as currentChoose, not an index.
     */
    var chosedPosition = 0

    //当前选中的语言
    var currentChoose = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getIBaseActivity().requestFullScreenAndLayoutStable(true)
        super.onCreate(savedInstanceState)
        binding = ManagerLanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.contentLayout.setBackgroundResource(ColorRes.white)
        doNotRefreshTitle = true

        /**
         * 点击返回关闭界面
         */
        binding.backImage.setOnClickListener { view -> closeScreen(this, view) }

        //初始化当前选中的语言
        currentChoose = AppConfigManager.getInstance().rcvTranslateLan.hashCode()
        chosedPosition = currentChoose
        Log.i("ChangeLanguageActivity", "currentChoose:$currentChoose")
        initData()
    }

    private fun initData() {
        // Each entry's code is its key's hash code, so it compares directly with currentChoose;
        // e.g. if the current key equals the second entry's key, markChosenIfCurrent at index 1
        // returns true and sets chosedPosition to 1.
        AppConfigManager.getInstance().supportTranslateLanList.forEachIndexed { index, entity ->
            var code = entity.key
            var lName = entity.nativeName
            lanDatas.add(
                LanItemData(
                    code.hashCode(),
                    AKTools.getTranslateLanCurrentName(
                        this@LanguageManagerActivity,
                        entity.key
                    ),
                    lName,
                    markChosenIfCurrent(code.hashCode(), index),
                    entity.key
                )
            )
        }
        lanListAdapter = LanItemAdapter(this, lanDatas)

        binding.lanList.setAdapter(lanListAdapter)
        binding.lanList.setLayoutManager(LinearLayoutManager(this))
        val divider = RecyclerViewItemDecoration(this, ColorRes.white_ee, dip(1))
        binding.lanList.addItemDecoration(divider)
        binding.setLanLayout.setOnClickListener { view ->
            openChangeLanguage(
                this@LanguageManagerActivity, view
            )
        }
        // Shows the app's chosen language from getChooseLan, read separately from the translate
        // language in the list.
        binding.choseLan.setText(
            AKTools.getChoseLanName(
                this@LanguageManagerActivity, AppConfigManager.getInstance().getChooseLan()
            )
        )
    }

    override fun onItemClick(position: Int) {
        Log.i(
            "ChangeLanguageActivity",
            "position:" + position + ",chosedPosition:" + chosedPosition + ",lan size:" + lanDatas.size
        )
        // Taps on the already checked row or past the list end do nothing; otherwise the progress
        // dialog stays up until a handler below dismisses it.
        if (position != chosedPosition && position < lanDatas.size) {
            var nData: LanItemData = lanDatas[position]
            getIBaseActivity().showPGDialog(ResourceUtils.getString(this, StringResourceIds.waiting))
            // The entry's tag, its language key, is sent, and the request is tied to this
            // activity's lifecycle through bindAutoDispose.
            AppConfigManager.getInstance().changeRcvTranslateLanToServer(nData.tag)
                .`as`(this.bindAutoDispose())
                .subscribe({ r -> handleLanguageResult(this, nData, position, r as String) }, { e -> handleLanguageError(this, e as Throwable) })
        }
    }

    override fun getContext(): Context {
        return this
    }

    private fun openChangeLanguage(activity: LanguageManagerActivity, view: View) {
        activity.startActivity(
            Intent(activity, ChangeLanguageActivity::class.java)
        )
    }

    // Remembers the list position of the currently selected language while building the list
    private fun markChosenIfCurrent(code: Int, position: Int): Boolean {
        // Every matching entry overwrites chosedPosition, so with duplicate codes the last one
        // wins, though each match is marked chosen.
        if (currentChoose == code) {
            chosedPosition = position
            return true
        } else {
            return false
        }
    }


    private fun closeScreen(activity: LanguageManagerActivity, view: View) {
        activity.finish()
    }

    companion object
}

private fun handleLanguageResult(
    activity: LanguageManagerActivity, nData: LanItemData, position: Int, t: String
) {
    activity.iBaseActivity.dismissPGDialog()
    // Only the exact reply "success" counts; any other reply text is shown as a toast.
    if (t == "success") {
        nData.status = true
        // This bound check covers the case where chosedPosition still holds a hash code, which can
        // be negative, because no list entry matched.
        if (activity.chosedPosition >= 0 && activity.chosedPosition < activity.lanDatas.size) {
            activity.lanDatas[activity.chosedPosition].status = false
            activity.lanListAdapter?.notifyItemChanged(activity.chosedPosition)
        }
        activity.lanListAdapter?.notifyItemChanged(position)
        // The old row is cleared before chosedPosition moves, since that clearing reads the old
        // index.
        activity.chosedPosition = position
        // Stored as the entry's code, the key's hash code, matching how onCreate set it.
        activity.currentChoose = nData.code
        EventBusHelper.sendEvent(
            TranslateLanChangedEvent()
        )
    } else {
        EventBusHelper.sendEvent(ToastEvent.newToastEvent(t))
    }
}

/**
 * Any error closes the dialog and shows a fixed resource string; the check mark, chosedPosition
 * and currentChoose stay unchanged.
 */
private fun handleLanguageError(activity: LanguageManagerActivity, t: Throwable) {
    activity.iBaseActivity.dismissPGDialog()
    EventBusHelper.sendEvent(
        ToastEvent.newToastEvent(
            ResourceUtils.getString(
                activity, StringResourceIds.add_new_user_failure
            )
        )
    )
}
