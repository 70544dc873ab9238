package app.attach

import ak.im.module.EnterpriseInfo
import ak.im.ui.activity.IBaseActivity

/**
 * The screen where the user picks the enterprise (server) to sign in to, as its presenter drives
 * it.
 */
interface ChooseEnterpriseView {

    val iBase: IBaseActivity

    /** The enterprise id typed in, or "" once the screen is closing. */
    val inputId: String

    fun initView()

    fun checkUpdate()

    fun clearSearchInput()

    fun showQueryDialog()

    fun dismissQueryDialog()

    fun queryEnterpriseSuccess(info: EnterpriseInfo)

    fun queryEnterpriseFail(des: String)

    fun displaySelectView()

    fun hideSelectView()

    fun displayServerInfoView(info: EnterpriseInfo)

    fun hideServerInfoView()

    fun hint(hint: String)

    fun showTrialServer()

    fun destroy()
}
