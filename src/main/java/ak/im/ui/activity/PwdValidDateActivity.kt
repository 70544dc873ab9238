/*
 * Lets the user choose how long the saved password stays valid from four options and stores the
 * choice in AppConfigManager, on the server and in the first account info entry. validDays holds
 * the choice as -1 for forever, 0 for never, or 7 or 30 days, and updateOptionIcons maps it onto
 * four check icons. Each click handler sets validDays, redraws the icons, starts the server update
 * and persists account settings; all except clickNever also re-save the password in the
 * background. When loginCategory is 3 or 4, all four rows are disabled and a hint is shown.
 */
package ak.im.ui.activity

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import app.im.DrawableResources2
import app.im.LayoutResources
import app.im.StringResourceIds
import app.im.ViewIdResources
import im.sdk.manager.AppConfigManager
import app.ui.util.gone
import app.ui.util.visible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.doAsync

/**
 *
 * 密码有效期：
 *  永久有效，
 *  30天，
 *  7天，
 *  从不保存
 */
class PwdValidDateActivity : SlideBaseActivity() {

    /**
     * Starts at 0 until onCreate reads the stored value from AppConfigManager.
     */
    private var validDays = 0
    private var titleBackView: TextView? = null
    private var neverLayout: View? = null
    private var sevenLayout: View? = null
    private var thirtyLayout: View? = null
    private var foreverLayout: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(LayoutResources.activity_pwd_valid_date)
        titleBackView = findViewById(ViewIdResources.tv_title_back)
        titleBackView?.setOnClickListener { finish() }
        neverLayout = findViewById(ViewIdResources.rl_never)
        sevenLayout = findViewById(ViewIdResources.rl_7)
        thirtyLayout = findViewById(ViewIdResources.rl_30)
        foreverLayout = findViewById(ViewIdResources.rl_forever)
        val codeHint = findViewById<TextView>(ViewIdResources.code_hint)
        // Disabled rows no longer dispatch clicks, so the choice stays as read below; the icons
        // still show it, drawn with the limited-mode drawable.
        if(isLimitedLoginCategory()){
            neverLayout!!.isEnabled = false
            sevenLayout!!.isEnabled = false
            thirtyLayout!!.isEnabled = false
            foreverLayout!!.isEnabled = false
            codeHint.visible()
        } else {
            codeHint.gone()
        }
        // The stored value decides which icon is marked when the screen opens.
        validDays = AppConfigManager.getInstance().getPwdSaveValidDate()
        updateOptionIcons(validDays)
    }

    fun clickForever(view: View) {
        // -1 is the value updateOptionIcons maps to the fourth icon.
        validDays = -1
        updateOptionIcons(validDays)
        updateValidDateOnServer()
        savePasswordAsync()
        persistPwdSettings()
    }

    fun clickNever(view: View) {
        // Unlike the other three handlers, this one does not re-save the password.
        validDays = 0
        updateOptionIcons(validDays)
        updateValidDateOnServer()
        persistPwdSettings()
    }

    fun clickSeven(view: View) {
        validDays = 7
        updateOptionIcons(validDays)
        updateValidDateOnServer()
        savePasswordAsync()
        persistPwdSettings()
    }

    fun clickThirty(view: View) {
        validDays = 30
        updateOptionIcons(validDays)
        updateValidDateOnServer()
        savePasswordAsync()
        persistPwdSettings()
    }

    /**
     * Copies the set date and the validity tag from AppConfigManager into accountInfos[0] and
     * saves the list; accountInfos must hold at least one entry, or index 0 throws.
     */
    private fun persistPwdSettings() {
        val acm = AppConfigManager.getInstance()
        with(acm){
            accountInfos[0].savePwdData = acm.getmPwdSetDate()
            accountInfos[0].savePwdTag  = acm.pwdSaveValidDate
            saveAccountInfos()
        }
    }

    /**
     * Login categories 3 and 4 are the ones that lock this screen.
     */
    private fun isLimitedLoginCategory():Boolean{
        return AppConfigManager.getInstance().loginCategory == 3 ||
                AppConfigManager.getInstance().loginCategory == 4
    }

    /**
     * doAsync runs the block off the main thread; it reads the current password and encrypted
     * password and passes both back to savePassword.
     */
    private fun savePasswordAsync(){
        doAsync {
            val password = AppConfigManager.getInstance().password
            val encryptPassword = AppConfigManager.getInstance().encryptedPassword
            AppConfigManager.getInstance().savePassword(password, encryptPassword)
        }
    }

    private fun updateOptionIcons(days:Int){
        // In limited mode, the marked option uses ic_unselected_2 instead of ic_user_selected.
        val activeRes = if(isLimitedLoginCategory()){
            DrawableResources2.ic_unselected_2
        } else {
            DrawableResources2.ic_user_selected
        }
        val deactiveRes = DrawableResources2.ic_user_unselect
        val iv1 = findViewById<ImageView>(ViewIdResources.iv_1)
        val iv2 = findViewById<ImageView>(ViewIdResources.iv_2)
        val iv3 = findViewById<ImageView>(ViewIdResources.iv_3)
        val iv4 = findViewById<ImageView>(ViewIdResources.iv_4)
        // For example, days = 7 marks only iv2; any value other than -1, 0, 7 or 30 marks iv1, the
        // same as 0.
        when(days){
            -1 -> {
                iv1.setImageResource(deactiveRes)
                iv2.setImageResource(deactiveRes)
                iv3.setImageResource(deactiveRes)
                iv4.setImageResource(activeRes)
            }
            0 -> {
                iv1.setImageResource(activeRes)
                iv2.setImageResource(deactiveRes)
                iv3.setImageResource(deactiveRes)
                iv4.setImageResource(deactiveRes)
            }
            7 -> {
                iv1.setImageResource(deactiveRes)
                iv2.setImageResource(activeRes)
                iv3.setImageResource(deactiveRes)
                iv4.setImageResource(deactiveRes)
            }
            30 -> {
                iv1.setImageResource(deactiveRes)
                iv2.setImageResource(deactiveRes)
                iv3.setImageResource(activeRes)
                iv4.setImageResource(deactiveRes)
            }
            else -> {
                iv1.setImageResource(activeRes)
                iv2.setImageResource(deactiveRes)
                iv3.setImageResource(deactiveRes)
                iv4.setImageResource(deactiveRes)
            }
        }
    }

    private fun updateValidDateOnServer(){
        // The progress dialog is dismissed in both the success and the error callbacks.
        iBaseActivity.showPGDialog(StringResourceIds.waiting_pls)
        val acm = AppConfigManager.getInstance()
        // The request runs on the io scheduler, and its callbacks run on the main thread so they
        // can touch the dialog.
        acm.updatePwdSaveValidDate(validDays)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    iBaseActivity.dismissPGDialog()
                    // On success, accountInfos[0] is refreshed in memory from AppConfigManager;
                    // this callback does not call saveAccountInfos.
                    acm.accountInfos[0].savePwdData = acm.getmPwdSetDate()
                    acm.accountInfos[0].savePwdTag  = acm.pwdSaveValidDate
                }, {
                    iBaseActivity.dismissPGDialog()
                })
    }

}
