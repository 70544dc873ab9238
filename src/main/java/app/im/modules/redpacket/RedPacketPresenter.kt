/*
 * Runs the red-packet requests against the wealedger API and reports each result to the view.
 * Sending has a required order. checkRedPocket fetches a check result, the view shows it in the
 * pay dialog, and its transid is stored. send then writes that transid into the request map, so
 * calling send before any check sends an empty transid. After a successful send, a chat message is
 * built from the same map and passed to RedPacketMessageManager, and then the page closes.
 * getPocketTheme refreshes the view and replaces the shared theme cache. Each request runs
 * asynchronously and is tied to the view through bindAutoDispose.
 */
package app.im.modules.redpacket

import im.sdk.manager.AppConfigManager
import im.utils.AkeyChatUtils
import android.text.TextUtils
import android.widget.Toast
import api.ApiResponse
import api.BaseObserver
import api.WealedgerApiFactory
import app.config.RxSchedulersUtil
import io.reactivex.functions.Consumer
import redpacket.RedPacketActions
import redpacket.CheckRedPocket
import redpacket.RedPackageTheme
import redpacket.RedPackageThemeData
import redpacket.RedPacketMessageBody
import redpacket.RedPacketView
import redpacket.SendPocketResult

class RedPacketPresenter(private val mView: RedPacketView) : RedPacketActions {
    /**
     * Stays empty until a check succeeds, and each later check overwrites it, so send always uses
     * the latest check.
     */
    var transId: String = ""
    override fun getPocketTheme() {
        // A failed theme request is only logged, and the view and cache keep their current themes.
        WealedgerApiFactory.getWealedgerAPI()
                .pocketTheme
                .compose(RxSchedulersUtil.applyObservableAsync())
                .`as`(mView.bindAutoDispose())
                .subscribe(Consumer { theme -> updateRedPacketThemes(theme) }, Consumer { e -> this.logCheckError(e) })
    }

    override fun checkRedPocket(total: String, num: String) {
        WealedgerApiFactory.getWealedgerAPI()
                .checkRedPocket(total, num)
                .compose(RxSchedulersUtil.applyObservableAsync())
                .`as`(mView.bindAutoDispose())
                .subscribe(Consumer { data -> handleCheckRedPocketResult(data) }, Consumer { e -> this.logCheckError(e) })
    }

    /**
     * The dialog is shown before transId is assigned from the same result.
     */
    private fun handleCheckRedPocketResult(checkResult: CheckRedPocket) {
        mView.showPayDialog(checkResult)
        transId = checkResult.data.transid
    }

    private fun logCheckError(e: Throwable) {
        AkeyChatUtils.logRXException(e)
    }

    /**
     * clear followed by addAll replaces the contents in place, so any holder of the same list
     * reference sees the new themes.
     */
    private fun updateRedPacketThemes(theme: RedPackageTheme) {
        mView.refreshRedPackagesTheme(theme)
        // works on the cached theme list itself, which is exposed read-only over a mutable list
        val list = RedPacketThemeManager.redPackageThemeList as MutableList<RedPackageThemeData>
        list.clear()
        list.addAll(theme.data)
    }

    /**
     * The caller's map is changed here, and it is also read later for the type, theme, title and
     * num of the outgoing message.
     */
    override fun send(map: MutableMap<String, String>) {
        map["transid"] = transId
        WealedgerApiFactory.getWealedgerAPI()
                .sendPocket(map)
                .compose(RxSchedulersUtil.applyObservableAsync())
                .`as`(mView.bindAutoDispose())
                .subscribe(object : BaseObserver(mView.iBaseActivity, true) {

                    // Only a returnCode of 0 counts as valid data for this send.
                    override fun checkData(data: ApiResponse): Boolean {
                        return data.returnCode == 0
                    }

                    private fun handleSendError(t: SendPocketResult) {
                        // On failure the user sees the server's description, and the view is told
                        // false.
                        Toast.makeText(mView.iBaseActivity.getContext(), t.description, Toast.LENGTH_LONG).show()
                        mView.handleDialog(false)
                    }

                    private fun handleSendSuccess(t: SendPocketResult) {
                        mView.handleDialog(true)
                        // data holds the wallet id as a String, and a value of any other type
                        // throws ClassCastException.
                        val data = t.data as String
                        val mSendPocketBean = map
                        val sessionType = mView.sessionType
                        val messageBody = RedPacketMessageBody()
                        // A session type of "group" gives group_redpocket, and any other value,
                        // including null, gives single_redpocket.
                        var redPacketType = if (TextUtils.equals(sessionType, "group")) "group_redpocket" else "single_redpocket"

                        val groupRedpocketType = mSendPocketBean["type"]
                        messageBody.creater = AppConfigManager.getInstance().username
                        messageBody.reciver = mView.name
                        messageBody.walletid = data
                        messageBody.groupRedpocketType = groupRedpocketType ?: ""
                        messageBody.mRedPacketSessionType = redPacketType
                        messageBody.themeid = mSendPocketBean["theme"] ?: ""
                        messageBody.title = mSendPocketBean["title"] ?: ""
                        messageBody.status = "canopen"
                        // A missing num defaults to 1, while "3" gives 3 and a non-numeric value
                        // throws NumberFormatException.
                        messageBody.number = mSendPocketBean["num"]?.toInt() ?: 1
                        // The message is prepared before the page closes, using the view's with
                        // target and the same session type.
                        RedPacketMessageManager.newInstance().prepareSendRedPacketMessage(messageBody, mView.with, sessionType)
                        mView.closePage();

                    }

                    override fun onHandleSuccess(t: ApiResponse) {
                        handleSendSuccess(t as SendPocketResult)
                    }

                    override fun onHandleError(t: ApiResponse) {
                        handleSendError(t as SendPocketResult)
                    }

                })
    }
}
