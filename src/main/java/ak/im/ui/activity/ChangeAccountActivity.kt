/*
 * Lists the saved accounts that can be switched to and lets the user delete them. init filters the
 * configured accounts into currentAccount. The AccountListAdapter shares that list and calls back
 * through showDeleteDialog. A confirmed delete then updates the config, the list and the adapter
 * together. The two header buttons toggle the adapter's delete mode, and onCreate also starts a
 * background removal of the app-package backup entry from the media store.
 */
package ak.im.ui.activity

import app.im.AppContextHolder
import app.im.ColorRes2
import app.im.StringResources
import ak.im.module.AccountInfo
import im.sdk.manager.AppConfigManager
import im.sdk.manager.UserManager
import app.im.ui.view.RecyclerViewItemDecoration
import im.utils.AkeyChatUtils
import im.utils.FileUtil
import im.utils.Log
import im.utils.ResourceUtils
import app.adapter.AccountListAdapter
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ChangeAccountBinding
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import app.ui.util.gone
import app.ui.util.visible

class ChangeAccountActivity : SwipeBackActivity() {

    var accountListAdapter: AccountListAdapter? = null
    var currentAccount = arrayListOf<AccountInfo>()
    private lateinit var binding: ChangeAccountBinding

    private fun onBackClicked(v: View) {
        finish()
    }

    private fun onEditToggleClicked(v: View) {
        // The label itself holds the state: the edit text switches to complete and back again, and
        // the adapter's delete mode toggles on every click.
        if (binding.manager.text == ResourceUtils.getString(context, StringResources.emoticon_add_edit)) {
            binding.manager.text = ResourceUtils.getString(context, StringResources.complete)
        } else {
            binding.manager.text = ResourceUtils.getString(context, StringResources.emoticon_add_edit)
        }
        accountListAdapter?.setDelete()
    }

    private fun onDeleteModeClicked(v: View) {
        binding.managerIcon.gone()
        binding.manager.visible()
        accountListAdapter?.setDelete()
        val manager = binding.manager
        manager.isFocusable = true
        manager.isSelected = true
        // Posted so the focus request runs after the newly shown view has been laid out.
        manager.post {
            requestEditFocus()
        }
    }

    private fun requestEditFocus() {
        binding.manager.requestFocus()
    }

    /**
     * Called from onCreate inside Anko's doAsync, so the delete query runs off the main thread. It
     * removes the media store rows whose DATA column equals the backup file path and logs how many
     * were removed.
     */
    private fun doAsync(cxt: AnkoAsyncContext<ChangeAccountActivity>) {
        cxt.run {
            // removes the backed-up app package from the media store
            val uri = MediaStore.Files.getContentUri("external")
            val numImagesRemoved = AppContextHolder.get().contentResolver.delete(
                    uri,
                    MediaStore.Files.FileColumns.DATA + "=?",
                    arrayOf(FileUtil.getNewAppVersionBkFilePath()))
            Log.i("lwxdelet1", "numImagesRemoved is $numImagesRemoved")
        }


    }

    private fun onDialogCancel(v: View) {
        iBaseActivity.dismissAlertDialog()
    }

    private fun onDeleteAccountConfirmed(accountInfo: AccountInfo, index: Int, v: View) {
        AppConfigManager.getInstance().deleteAccount(accountInfo)
        currentAccount.removeAt(index)
        accountListAdapter?.notifyItemRemoved(index)
        // Rebinds the rows that shifted up: with 5 rows and index 1 removed, the size becomes 4
        // and rows 1 to 3 are refreshed.
        accountListAdapter?.notifyItemRangeChanged(index, currentAccount.size - index)
        iBaseActivity.dismissAlertDialog()
        // Deleting the account of the signed-in user also triggers a security exit.
        if (UserManager.getInstance().userMe.name == accountInfo.unitId) {
            AkeyChatUtils.securityExit(this, iBaseActivity, false)
        }
    }

    fun init() {
        // Needs at least one configured account, since the first one is given the current user's
        // thumbnail head image.
        AppConfigManager.getInstance().accountInfos[0].headUrl = UserManager.getInstance().userMe.headImgThumb
        currentAccount.clear()
        val needRemoved = arrayListOf<AccountInfo>()
        val allData: ArrayList<AccountInfo> = AppConfigManager.getInstance().accountInfos!!
        allData.forEach { accountInfo ->
            Log.i("lwxcout", "$accountInfo")
            // only accounts with a saved password stay in the list
            if (accountInfo.savePwdTag == 0 || accountInfo.pwd.isNullOrEmpty()) {
                needRemoved.add(accountInfo)
            }
        }
        currentAccount.addAll(allData)
        if (needRemoved.size > 0) currentAccount.removeAll(needRemoved)
        binding.also {
            it.back.setOnClickListener { v -> onBackClicked(v) }
            it.manager.setOnClickListener { v -> onEditToggleClicked(v) }
            it.managerIcon.setOnClickListener { v -> onDeleteModeClicked(v) }
        }

        // A blank AccountInfo is appended after the filtered accounts, so it is always the last
        // row.
        currentAccount.add(AccountInfo())
        accountListAdapter = AccountListAdapter(this@ChangeAccountActivity, currentAccount)
        binding.list.adapter = accountListAdapter
        binding.list.layoutManager = LinearLayoutManager(this)
        val itemDecoration = RecyclerViewItemDecoration(this, ColorRes2.white_ee, dip(1))
        // The dividers are 1 dp lines inset 63 dp from the left.
        itemDecoration.marginLeft = dip(63)
        binding.list.addItemDecoration(itemDecoration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = ChangeAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
        doAsync { doAsync(this) }
    }

    fun showDeleteDialog(index: Int, accountInfo: AccountInfo) {
        val msg = ResourceUtils.getString(context, StringResources.account_delete_dialog)
        iBaseActivity.showAlertDialog(msg, { v -> onDeleteAccountConfirmed(accountInfo, index, v) }, { v -> onDialogCancel(v) })
    }
}
