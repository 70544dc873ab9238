/*
 * Removes a member from a box talk after the user confirms with a master code. The member arrives
 * through the "member" intent extra, and the delete button is enabled only while the code field
 * has text. A tap shows a progress dialog, then checkMaster checks the typed code on the server
 * and, only on return_code 0, calls deleteMember to send a "delete" request for that member's
 * username. Every path that ends the flow dismisses the progress dialog.
 */
package ak.im.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import app.im.StringResourceIds
import ak.im.module.BoxInfoBean
import ak.im.module.BoxMemberListBean
import ak.im.module.BoxTalkMember
import im.sdk.manager.AppConfigManager
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.ResourceUtils
import ak.retrofit.BoxTalkManagerAPI
import app.binding.BoxtalkManageBinding
import app.binding.BoxtalkManageDeleteBinding
import app.event.BoxSyncEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BoxTalkManageDeleteActivity : BoxTalkManagerBaseActivity() {

    private lateinit var binding: BoxtalkManageDeleteBinding
    private lateinit var topBinding: BoxtalkManageBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = BoxtalkManageDeleteBinding.inflate(layoutInflater)
        // Binds the same root view, so the header's back button is reached through this second
        // binding.
        topBinding = BoxtalkManageBinding.bind(binding.root)
        setContentView(binding.root)

        topBinding.mIVBack.setOnClickListener(::onBackClick)
        AKTools.addClickListenerForPasswordSwitch(binding.codeInput, binding.displayHideSwitch)

        // If the extra is missing, member is null: the label is formatted with a null nickname,
        // and the delete click's member!! throws.
        val member = intent.getParcelableExtra<BoxTalkMember>("member")
        binding.nameText.text = ResourceUtils.getString(context,StringResourceIds.boxtalk_manage_15,member?.nickname)

        binding.codeInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only emptiness is checked here; whether the code is correct is decided by the
                // server in checkMaster.
                binding.deleteBtn.isEnabled = binding.codeInput.text.isNotEmpty()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        binding.deleteBtn.setOnClickListener {
            // The progress dialog stays up across both requests and is dismissed by whichever
            // branch ends the flow.
            iBaseActivity.showPGDialog("")
            checkMaster(member!!)
        }
    }

    @SuppressLint("CheckResult")
    fun checkMaster(member: BoxTalkMember) {
        AkeyChatUtils.boxtalkBaseApi().create(BoxTalkManagerAPI::class.java)
            .checkBoxMaster(binding.codeInput.text.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Any non-zero code shows the server's description and keeps the screen open so
                // the user can retype the code.
                if (it.return_code == 0) {
                    deleteMember(member)
                } else {
                    iBaseActivity.dismissPGDialog()
                    iBaseActivity.showAlertDialog(it.description) {
                        iBaseActivity.dismissAlertDialog()
                    }
                }
            }) {
                // A network or parsing error gets a generic message instead of a server
                // description.
                iBaseActivity.dismissPGDialog()
                iBaseActivity.showAlertDialog(ResourceUtils.getString(context,StringResourceIds.add_new_user_failure)) {
                    iBaseActivity.dismissAlertDialog()
                }
                it.printStackTrace()
            }
    }

    @SuppressLint("CheckResult")
    fun deleteMember(member: BoxTalkMember) {
        val requestBean = HashMap<String, Any>()
        // A null username throws here, before any request is sent.
        requestBean["username"] = member.username!!
        AkeyChatUtils.boxtalkBaseApi().create(BoxTalkManagerAPI::class.java)
            .boxMemberManager(AppConfigManager.getInstance().accessToken, "delete", requestBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                iBaseActivity.dismissPGDialog()
                if (it.return_code == 0) {
                    val intent = Intent(this, BoxTalkDeleteSuccessActivity::class.java)
                    intent.putExtra("name", member.nickname)
                    startActivity(intent)

                    // Posted so EventBus subscribers can refresh after the member is gone.
                    EventBusHelper.sendEvent(BoxSyncEvent())
                    finish()
                } else {
                    iBaseActivity.showToast(it.description)
                    // Unlike a rejected code in checkMaster, a rejected delete closes the screen
                    // after the toast.
                    finish()
                }
            }) {
                // After a failed request the screen stays open, so the user can tap delete again.
                iBaseActivity.dismissPGDialog()
                iBaseActivity.showToast(ResourceUtils.getString(context,StringResourceIds.deletion_failed))
                it.printStackTrace()
            }
    }
    private fun onBackClick(view: View) {
        finish()

    }

}
