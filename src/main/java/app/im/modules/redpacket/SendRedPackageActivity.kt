/*
 * Screen for composing a red packet in a "single" or "group" chat and handing it to a
 * RedPacketPresenter. start() opens it only after a packet password is set, passing the chat name
 * and session type as extras. onCreate inflates the binding, then init reads the extras, wires
 * listeners, builds the theme list and asks the presenter for themes. The send path runs: confirm
 * click, onSendClick checks the amount, presenter.checkRedPocket, showPayDialog builds a pay
 * dialog holding sendCallback, sendRedPacket(pwd) builds the parameters, presenter.send, then
 * handleDialog passes the result back to the dialog. packetType, themeID, name and sessionType are
 * shared across these steps.
 */
package app.im.modules.redpacket

import app.im.StringResources
import im.sdk.manager.GroupManager
import im.sdk.manager.UserManager
import ak.im.ui.activity.FortuneDetailActivity
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.SwipeBackActivity
import ak.im.ui.adapter.RedPackageThemeAdapter
import im.utils.ResourceUtils
import android.content.Intent
import android.os.Bundle
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.RxSchedulersUtil
import app.binding.SendRedPackageBinding
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import redpacket.CheckRedPocket
import redpacket.RedPacketPayView
import redpacket.RedPacketActions
import redpacket.RedPacketView
import redpacket.RedPackageTheme
import redpacket.RedPackageThemeData
import app.ui.util.ViewUtils

class SendRedPackageActivity : SwipeBackActivity(), RedPacketView {

    private lateinit var binding: SendRedPackageBinding
    private var payDialog:RedPacketPayView? = null
    private var themeAdapter:RedPackageThemeAdapter? = null

    private var presenter: RedPacketActions? = null
    private var sessionType: String? = null
    private var name: String? = null
    private var withName: String? = null

    private var redPocketType: String = ""
    lateinit var themeID:String
    /**
     * Holds either "random" or "ave". onModeClick flips it and sendRedPacket sends it as "type".
     */
    private var packetType: String = "random"

    companion object {
        private val tag = "SendRedPackageActivity"

        @JvmStatic
        fun start(iBaseActivity: IBaseActivity, name: String, sessionType: String?) {
            val activity = iBaseActivity.activity
            // Without a password the screen is not opened: "set now" opens
            // WealedgerSettingPWDActivity and "later" only closes the alert.
            if (RedPacketThemeManager.newInstance().isSetPWd == 0) { //判断是否设置了红包密码
                iBaseActivity.showAlertDialog(ResourceUtils.getString(activity, StringResources.dialog_set_pwd_first),
                    ResourceUtils.getString(activity, StringResources.dialog_set_now),
                    ResourceUtils.getString(activity, StringResources.dialog_set_later),
                    { iBaseActivity.dismissAlertDialog()
                        WealedgerSettingPWDActivity.start(activity!!) },
                    { iBaseActivity.dismissAlertDialog() })
            } else {
                val intent = Intent(activity, SendRedPackageActivity::class.java)
                intent.putExtra("name_extra", name)
                intent.putExtra("sessionType_extra", sessionType)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Handed to the pay dialog in showPayDialog; the dialog calls it with the entered password
     * string.
     */
    private val sendCallback: (String) -> Unit = {
        sendRedPacket(it)
    }

    private fun onCloseClick(v: View) {
        finish()
    }
    private fun onModeClick(v: View) {
        // Each click toggles the mode, e.g. "random" to "ave". The hint then shows the current
        // mode and the type button shows the label of the other mode.
        packetType = if(packetType == "random") "ave" else "random"
        if(packetType == "random"){
            //如果是随机设置为拼手气红包
            binding.mRedPacketTypeHint.text = ResourceUtils.getString(context, StringResources.ylt_current_mode_random)
            binding.mTVRedPackageType.text = ResourceUtils.getString(context, StringResources.ylt_identical_red_packet)
        }else{
            //如果是平均设置为拼手气红包
            binding.mRedPacketTypeHint.text = ResourceUtils.getString(context, StringResources.ylt_current_mode_identical)
            binding.mTVRedPackageType.text = ResourceUtils.getString(context, StringResources.ylt_random_red_packet)
        }
    }

    private fun onSendClick(v: Any?) {
        val sumText = binding.mETSum.text.toString().trim()
        val numText = binding.mETNum.text.toString().trim()
        // A sum that is not a number becomes 0 and fails the minimum checks below.
        val sumValue = sumText.toFloatOrNull() ?: 0f
        val numValue = numText.toInt()
        if ("group" == sessionType) {
            // Each packet in a group needs at least 0.01, so 5 packets need a sum of at least
            // 0.05; a sum of 0.04 shows the toast and stops.
            if (sumValue < numValue * 0.01f) {
                iBaseActivity.showToast(ResourceUtils.getString(context, StringResources.toast_min_money))
                return
            }
        } else {
            if (sumValue < 0.01f) {
                iBaseActivity.showToast(ResourceUtils.getString(context, StringResources.toast_min_money))
                return
            }
        }
        // With no theme yet from refreshRedPackagesTheme or a theme click, nothing is sent.
        if (!this::themeID.isInitialized) return
        // The raw trimmed texts go to the presenter. The pay dialog is built later in
        // showPayDialog, not here.
        presenter?.checkRedPocket(sumText,numText)
    }

    private fun onFortuneClick(v: View) {
        startActivity(Intent(this@SendRedPackageActivity, FortuneDetailActivity::class.java))
    }

    private fun readIntentExtras() {
        val intent = intent
        name = intent.getStringExtra("name_extra")
        sessionType = intent.getStringExtra("sessionType_extra")
    }

    private fun updateModeLabels() {
        if(packetType == "random"){
            //如果是随机设置为拼手气红包
            binding.mRedPacketTypeHint.text = ResourceUtils.getString(context, StringResources.ylt_current_mode_random)
            binding.mTVRedPackageType.text = ResourceUtils.getString(context, StringResources.ylt_identical_red_packet)
        }else{
            //如果是平均设置为拼手气红包
            binding.mRedPacketTypeHint.text = ResourceUtils.getString(context, StringResources.ylt_current_mode_identical)
            binding.mTVRedPackageType.text = ResourceUtils.getString(context, StringResources.ylt_random_red_packet)
        }
    }

    private fun init() {
        setupClickListeners()

        // Extras must be read before initView, because initView and setupSendWatchers branch on
        // sessionType.
        readIntentExtras()
        initView()

        // The adapter is created before the presenter asks for themes, so refreshRedPackagesTheme
        // has an adapter to fill.
        setupThemeList()
        presenter = RedPacketPresenter(this)
        presenter?.getPocketTheme()
    }

    private fun initView() {
        // throttleFirst keeps the first tap and drops any taps within the next 500 ms, so a double
        // tap starts one check.
        RxView.clicks(binding.mBtnConfirm)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe { onSendClick(it) }

        binding.mETTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: android.text.Editable?) {
                // The check only warns and does not trim the title. A null editable counts as -1,
                // so no toast is shown.
                if (editable?.length ?: -1 > 20) {
                    iBaseActivity.showToast(ResourceUtils.getString(
                            context,
                            StringResources.toast_red_packet_title_limit,
                            20
                        ))
                }
            }
        })

        binding.mMoreRedPacketRecords.setOnClickListener { onFortuneClick(it) }
        binding.mTVRedPackageType.setOnClickListener { onModeClick(it) }

        if ("group" == sessionType) {
            // Only groups cap the packet count at the member count. For example, typing 9 in a
            // group of 8 clears the field and shows a toast. If no group matches the name, the
            // member count is 0 and any count is cleared.
            binding.mETNum.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: android.text.Editable?) {
                    // setText("") below fires this watcher again; returning on empty text stops
                    // that second pass.
                    if (editable == null || editable.isEmpty()) {
                        return
                    }

                    val numText = editable.toString().trim()
                    val num = numText.toInt()
                    val group = GroupManager.getInstance().getGroupBySimpleName(name)
                    val groupMembers = group?.memberMap
                    val member = groupMembers?.size ?: 0
                    if (num > member) {
                        binding.mETNum.setText("")
                        iBaseActivity.showToast(ResourceUtils.getString(
                                context,
                                StringResources.toast_red_packet_number_limit
                            ))
                    }
                }
            })
        }

        setupSendWatchers()
        updateModeLabels()
    }

    private fun setupSendWatchers() {
        // Single chats hide the count and type rows and fix the count at 1, so sendRedPacket sends
        // "1" and onSendClick has a count to parse.
        if ("single" == sessionType) {
            ViewUtils.gone(binding.mLLNum)
            ViewUtils.gone(binding.mLLRedPackageType)
            val numDefault = 1
            binding.mETNum.setText(numDefault.toString())
            // The confirm button is enabled only while both sum and title are non-empty;
            // combineLatest re-evaluates this on every edit to either field.
            Observable.combineLatest(
                RxTextView.textChanges(binding.mETSum),
                RxTextView.textChanges(binding.mETTitle)
            ) { sum, title -> sum.isNotEmpty() && title.isNotEmpty() }
                .compose(RxSchedulersUtil.applyObservableAsync())
                .`as`(bindAutoDispose())
                .subscribe { enabled -> binding.mBtnConfirm.isEnabled = enabled }
        }

        if ("group" == sessionType) {
            // Groups also need a non-empty count before confirm is enabled.
            Observable.combineLatest(
                RxTextView.textChanges(binding.mETSum),
                RxTextView.textChanges(binding.mETNum),
                RxTextView.textChanges(binding.mETTitle)
            ) { sum, number, title -> sum.isNotEmpty() && number.isNotEmpty() && title.isNotEmpty() }
                .compose(RxSchedulersUtil.applyObservableAsync())
                .`as`(bindAutoDispose())
                .subscribe { enabled -> binding.mBtnConfirm.isEnabled = enabled }
        }
    }

    private fun sendRedPacket(pwd: String) {
        // A LinkedHashMap keeps the parameters in insertion order.
        val params = LinkedHashMap<String, String>()
        val numText = binding.mETNum.text.toString().trim()
        val titleText = binding.mETTitle.text.toString().trim()
        params.put("pwd", pwd)
        params.put("num", numText)
        params.put("title", titleText)
        params.put("type", packetType)
        // themeID is set here, because onSendClick returns before checkRedPocket while themeID is
        // uninitialized.
        params.put("theme", themeID)
        params.put("code", "0000")

        presenter?.send(params)
    }

    override fun closePage() {
        finish()
    }

    private fun setupThemeList() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        binding.mRVTheme.layoutManager = layoutManager

        themeAdapter = RedPackageThemeAdapter(this)
        binding.mRVTheme.adapter = themeAdapter

        themeAdapter?.setOnItemClickListener { view -> onThemeClick(view) }
    }

    private fun onThemeClick(view: View) {
        // The adapter stores the theme data in the clicked view's tag. The selected theme's title
        // fills the title field, and its id is kept as a string for sendRedPacket.
        val data = view.tag
        val theme = if (data is RedPackageThemeData) data else null
        binding.mETTitle.setText(theme?.title)
        themeAdapter?.setThemeSelected(theme)
        themeID = theme?.id.toString()
    }

    private fun setupClickListeners() {
        binding.mainHeadBack.setOnClickListener { onCloseClick(it) }
    }

    override fun finish() {
        super.finish()
        // Passing 0, 0 removes the exit animation for every close path, including closePage and
        // the back button.
        overridePendingTransition(0, 0)
    }

    override fun getName(): String {
        return name ?: ""
    }

    override fun getSessionType(): String {
        return sessionType ?: ""
    }

    /**
     * The target is resolved from name on each call. A single chat looks up the jid and then the
     * contact's jid, and a group chat uses the group's name. redPocketType is set as a side
     * effect. Failed lookups, or any other session type, give the value kept from earlier, or "".
     */
    override fun getWith(): String {
        if ("single" == sessionType) {
            val jid = UserManager.getJidByName(name)
            val info = UserManager.getInstance().getUserIncontacters(jid)
            withName=info?.jid
            redPocketType="single_redpocket"
        }

        if ("group"==sessionType) {
            val group=GroupManager.getInstance().getGroupBySimpleName(name)
            withName=group?.name
            redPocketType="group_redpocket"
        }
        return withName ?: ""
    }

    override fun handleDialog(success: Boolean) {
        // This does nothing when no pay dialog has been built yet.
        payDialog?.handleResult(success)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires the window feature to be requested before content is set. The soft
        // keyboard starts hidden.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        binding =  SendRedPackageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    /**
     * The new themes are appended, and the first one is preselected by filling the title and
     * themeID. This lets a send work even without a theme click. Focus then moves to the sum
     * field.
     */
    override fun refreshRedPackagesTheme(redPackageTheme: RedPackageTheme) {
        themeAdapter?.addData(redPackageTheme.data.toMutableList())
        binding.mETTitle.setText(redPackageTheme.data.toMutableList().get(0).title)
        themeID = redPackageTheme.data.toMutableList().get(0).id.toString()
        binding.mETTitle.clearFocus()
        binding.mETSum.requestFocus()
    }

    override fun showPayDialog(checkRedPocket: CheckRedPocket) {
        val sumText = binding.mETSum.text.toString().trim()

        // The dialog is kept in payDialog so that handleDialog can later pass it the payment
        // result.
        payDialog = RedPacketPayDialog.newInstance(this, sumText, checkRedPocket, sendCallback)
    }
}
