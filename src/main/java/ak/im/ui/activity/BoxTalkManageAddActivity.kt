/*
 * Collects a new member's name, account, password, phone, gender and country, checks them locally,
 * and sends them to the box-talk member management API as an "add" request. Four identical text
 * watchers clear the error labels, restore the colour of the field last marked red, and enable the
 * add button only while all four inputs are non-empty. The add button runs checkData, which
 * validates the fields in a fixed order, stops at the first failure and marks that field through
 * setErrorColor; if every check passes it calls addMember. The country fields start at China
 * defaults in onCreate and are replaced by a result with request code 25, and addMember reads them
 * when it builds the request.
 */
package ak.im.ui.activity

import app.im.ColorRes2
import app.im.StringResourceIds
import im.sdk.manager.AppConfigManager
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.EventBusHelper
import im.utils.ResourceUtils
import ak.retrofit.BoxTalkManagerAPI
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Window
import android.widget.EditText
import app.config.IdCardUtils
import app.binding.BoxtalkManageAddBinding
import app.event.BoxEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class BoxTalkManageAddActivity : BoxTalkManagerBaseActivity() {
    private lateinit var binding: BoxtalkManageAddBinding
    /**
     * Field most recently marked red by setErrorColor; each watcher turns it back to black_33 on
     * the next edit, but the reference itself is kept.
     */
    var currentView: EditText? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The three temp values and both country labels change only when the result
                // carries a non-empty name, number and region; otherwise the earlier country stays
                // selected.
                25 -> {
                    if (data == null) {
                        return
                    }
                    val name= data.getStringExtra("countryName") ?: ""
                    val code = data.getStringExtra("countryNumber") ?: ""
                    val region= data.getStringExtra("countryRegion") ?: ""
                    if(name.isNotEmpty() && code.isNotEmpty() && region.isNotEmpty()){
                        tempName = name
                        tempCode = code
                        tempRegion = region
                        binding.countryCode.text = tempCode
                        binding.countryName.text = tempName
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        binding = BoxtalkManageAddBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AKTools.addClickListenerForPasswordSwitch(binding.codeInput, binding.displayHideSwitch)
        binding.mIVBack.setOnClickListener { finish() }
        // The same watcher logic is attached to inputAccount, codeInput and inputPhone below, so
        // an edit to any of them re-evaluates the whole form.
        binding.inputName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.errorPhone.text = ""
                binding.errorAccount.text = ""
                binding.errorPwd.text = ""
                // For example, with a name typed but the account still empty, the button stays
                // disabled; it turns on only once every field holds at least one character.
                binding.add.isEnabled =
                    binding.inputName.length()>0
                            && binding.inputAccount.length()>0
                            && binding.codeInput.length()>0
                            && binding.inputPhone.length()>0
                // Restores the normal colour of the field that failed validation, since the user
                // is now editing the form.
                currentView?.setTextColor(
                    resources.getColor(
                        ColorRes2.black_33
                    )
                )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        binding.inputAccount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.errorPhone.text = ""
                binding.errorAccount.text = ""
                binding.errorPwd.text = ""
                binding.add.isEnabled =
                    binding.inputName.length()>0
                            && binding.inputAccount.length()>0
                            && binding.codeInput.length()>0
                            && binding.inputPhone.length()>0
                currentView?.setTextColor(
                    resources.getColor(
                        ColorRes2.black_33
                    )
                )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        binding.codeInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.errorPhone.text = ""
                binding.errorAccount.text = ""
                binding.errorPwd.text = ""
                binding.add.isEnabled =
                    binding.inputName.length()>0
                            && binding.inputAccount.length()>0
                            && binding.codeInput.length()>0
                            && binding.inputPhone.length()>0
                currentView?.setTextColor(
                    resources.getColor(
                        ColorRes2.black_33
                    )
                )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        binding.inputPhone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.errorPhone.text = ""
                binding.errorAccount.text = ""
                binding.errorPwd.text = ""
                binding.add.isEnabled =
                    binding.inputName.length()>0
                            && binding.inputAccount.length()>0
                            && binding.codeInput.length()>0
                            && binding.inputPhone.length()>0
                currentView?.setTextColor(
                    resources.getColor(
                        ColorRes2.black_33
                    )
                )
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        binding.add.setOnClickListener {
            checkData()
        }

        // The male and female buttons are kept mutually exclusive by hand; if neither is checked,
        // checkData sends "female".
        binding.male.setOnClickListener {
            binding.male.isChecked = true
            binding.female.isChecked = false
        }

        binding.female.setOnClickListener {
            binding.female.isChecked = true
            binding.male.isChecked = false
        }

        // Default country before any picker result: China's name, dialling code 86 and region CN,
        // shown in the labels below.
        tempName = ResourceUtils.getString(context, StringResourceIds.china_name)
        tempCode = "86"
        tempRegion = "CN"
        binding.countryLayout.setOnClickListener{
            AkeyChatUtils.startSelectCountry(this@BoxTalkManageAddActivity,tempCode,tempName)
        }
        binding.countryCode.text = tempCode
        binding.countryName.text = tempName
    }

    @SuppressLint("CheckResult")
    fun addMember(name: String, akey: String, pwd: String, phone: String, sex: String) {
        iBaseActivity?.showPGDialog("")
        val map: HashMap<String, Any> = HashMap<String, Any>()
        // mobile joins the dialling code with the phone as typed, while nn holds the phone passed
        // through AKTools.removeLeadingZeros, and cc and ccc carry the region and dialling code.
        map["mobile"] = AkeyChatUtils.getWholePhone(tempCode, phone)
        map["akeyid"] = akey
        map["name"] = name
        map["sex"] = sex
        map["password"] = pwd
        map["cc"] = tempRegion
        map["ccc"] = tempCode
        map["nn"] = AKTools.removeLeadingZeros(phone)

        AkeyChatUtils.boxtalkBaseApi().create<BoxTalkManagerAPI>(BoxTalkManagerAPI::class.java)
            .boxMemberManager(AppConfigManager.getInstance().getAccessToken(), "add", map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ bean ->
                iBaseActivity?.dismissPGDialog()
                // On success, posts a BoxEvent through EventBusHelper and closes the screen.
                if (bean.return_code == 0) {
                    EventBusHelper.sendEvent(BoxEvent())
                    finish()
                } else if(bean.return_code == 50332202){
                    // For this return code, an alert is shown; its confirm action opens
                    // WebViewActivity with purpose "Expansion-box", and its other action only
                    // dismisses the alert.
                    iBaseActivity?.showAlertDialog(
                        ResourceUtils.getString(context, StringResourceIds.box_add_4),
                        ResourceUtils.getString(context, StringResourceIds.box_add_5),
                        ResourceUtils.getString(context, StringResourceIds.know),{
                            startActivity(
                                Intent(
                                    this@BoxTalkManageAddActivity,
                                    WebViewActivity::class.java
                                ).apply {
                                    putExtra("purpose", "Expansion-box")
                                }
                            )
                        },{
                            iBaseActivity?.dismissAlertDialog()
                        })
                } else {
                    // Any other code shows the server description under the label picked by
                    // errorfield.
                    showErrorByField(bean.errorfield,bean.description)
                }
            }, {
                // On a network or parsing failure, the dialog is closed and a generic toast is
                // shown; no field is marked.
                iBaseActivity?.dismissPGDialog()
                iBaseActivity?.showToast(ResourceUtils.getString(context,StringResourceIds.box_add_6))
                it.printStackTrace()
            })
    }

    fun checkData() {
        // Checks run in the order name, account, password, phone, and each failure returns at
        // once, so only the first bad field is flagged.
        val name = binding.inputName.text.toString()
        // Names longer than 15 characters are turned red with no message; an empty name passes
        // here, but the add button cannot be pressed while the name is empty.
        if(name.length > 15) {
            setErrorColor(binding.inputName)
            return
        }
        val account = binding.inputAccount.text.toString()

        // The account must start with a letter, followed by 5 to 255 letters, digits, '.', '_' or
        // '@', giving 6 to 256 characters in all: "a1234" fails and "a12345" passes.
        if (!account.matches(Regex("^[a-zA-Z][A-Za-z0-9._@]{5,255}$"))) {
            binding.errorAccount.text =
                ResourceUtils.getString(context, StringResourceIds.modify_asim_id_hint, "6-256")
            setErrorColor(binding.inputAccount)
            return
        }

        val pwd = binding.codeInput.text.toString()

        // Any result above zero from checkAKPwd counts as a rejected password.
        if (AKTools.checkAKPwd(pwd) > 0) {
            binding.errorPwd.text = ResourceUtils.getString(context, StringResourceIds.box_add_2)
            setErrorColor(binding.codeInput)
            return
        }

        val phone = binding.inputPhone.text.toString()

        // Whitespace is ignored only for validation; the number is submitted as typed
        if (!IdCardUtils.isMobileNumberNew(phone.replace(Regex("\\s*"), ""))) {
            setErrorColor(binding.inputPhone)
            binding.errorPhone.text = ResourceUtils.getString(context, StringResourceIds.box_add_3)
            return
        }


        // Sent as the literal strings "male" or "female".
        var gender = if (binding.male.isChecked) {
            "male"
        } else {
            "female"
        }

        addMember(name, account, pwd, phone, gender)
    }
    /**
     * Selected country name, dialling code and region code; they are set in onCreate and
     * onActivityResult and read by addMember.
     */
    var tempName = ""
    var tempCode = ""
    var tempRegion = ""
    fun setErrorColor(v: EditText) {
        // Marks the field red and stores it in currentView so the next edit can restore its
        // colour.
        v.setTextColor(
            resources.getColor(
                ColorRes2.red
            )
        )
        currentView = v
    }

    fun showErrorByField(field : String, error : String){
        // Server errors for "name" or "akeyid" appear under the account label; every other field
        // name, including unknown ones, goes to the phone label.
        when(field){
            "name", "akeyid" ->
                binding.errorAccount.text = error
            else ->
                binding.errorPhone.text = error
        }
    }
}
