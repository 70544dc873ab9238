/*
 * Manages the passcode switch of the working key card through XMPP IQ exchanges and reports each
 * outcome on the UI. A single shared instance holds one CompositeDisposable, and every UI callback
 * posted to the main thread is added to it until onDestroy clears it. queryUserASKeyDataState asks
 * the server for the user's key state and, when the state is "available", opens a passcode input
 * view. openOrClosePassCode then returns an Observable that switches the key on or off, and for
 * closing it first calls checkASKeyDataIQ to verify the entered code. checkASKeyDataIQ sends its
 * IQ on the calling thread and posts its toasts to the main thread.
 */
package app.presenter.impl

import app.im.StringResourceIds
import app.smack.CheckAsKeyDataIQ
import app.smack.QueryUserAskeyDataStateIQ
import ak.im.ui.activity.IBaseActivity
import ak.im.ui.activity.settings.SecuritySettingActivity
import codec.Md5Util
import com.asim.protobuf.Akeychat
import app.config.NetworkUtils
import im.sdk.manager.AKeyManager
import im.sdk.manager.XmppConnectionManager
import im.sdk.manager.UserManager
import im.utils.Log
import im.utils.ResourceUtils
import im.utils.StringUtils
import android.text.TextUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 卡片passcode presenter
 */
class AKeyPasscodePresenter private constructor() {
    companion object {
        /**
         * Every caller gets this one presenter, so the disposable set below is shared by every
         * screen that uses it.
         */
        val instance = SingletonHolder.holder
    }

    private object SingletonHolder {
        val holder = AKeyPasscodePresenter()
    }

    /**
     * Collects the main-thread UI subscriptions from all methods; because the presenter is shared,
     * clearing it in onDestroy also drops pending toasts started from other screens.
     */
    private val disposables = CompositeDisposable()

    /**
     * 校验当前passcode
     * @param iBase 当前操作用户所在的activity
     * @param operateType {Akeychat.SecurityOperate}置位passcode或者关闭passcode
     * @param codeHash passcode的hash值
     * @return 0代表通过,非0失败
     */
    fun checkASKeyDataIQ(iBase: IBaseActivity, operateType: Akeychat.SecurityOperate, codeHash: String):Int{
        // When offline, nothing is sent and 2 is returned; the toast is posted through the main
        // thread because this method also runs inside openOrClosePassCode's Observable, whose
        // thread is set by the subscriber.
        if(!NetworkUtils.isNetWorkAvailable()) {
            var d: Disposable = Observable.just("change to main thread").observeOn(AndroidSchedulers.mainThread())
                    .subscribe { _ ->
                        iBase.showToast(StringResourceIds.security_switch_fail_for_net_err)
                    }
            disposables.add(d)
            return 2
        }
        // The !! operators throw NullPointerException if UserManager has no routing or own jid.
        val checkAsKeyDataIQ = CheckAsKeyDataIQ(UserManager.getIQFromTo()!!, UserManager.getMyStrJid()!!, codeHash, operateType)
        // Stays -1 when the send throws, when the reply is not a CheckAsKeyDataIQ or when it
        // carries no response; callers treat only 0 as passed.
        var res = -1
        val stanza = try {
            XmppConnectionManager.getInstance().sendIQDirectly(checkAsKeyDataIQ)
        } catch (e: Exception) {
            Log.w("ASKeyManger", "check askey data failed: ${e.message}")
            disposables.add(Observable.just("change to main thread").observeOn(AndroidSchedulers.mainThread())
                    .subscribe { _ -> iBase.showToast(StringResourceIds.security_switch_fail_for_net_err) })
            return res
        }
        // A reply of any other type returns -1 without any UI feedback.
        if(stanza is CheckAsKeyDataIQ){
            val mRes = stanza.mResponse
            mRes?.let {
                res = mRes.result.returnCode
                // Uses the generic setup-failed text when the server sends an empty description.
                val errStr = if(TextUtils.isEmpty(mRes.result.description))
                    ResourceUtils.getString(iBase.getContext(), StringResourceIds.setup_passcode_failed)
                else
                    mRes.result.description
                Log.debug("ASKeyManger", "${mRes.result.description},${mRes.result.returnCode}")
                //UI操作
                var d: Disposable = Observable.just("""change to main thread""")
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { _ ->
                            when (res) {
                                1 -> {//卡片passcode不存在
                                    Log.w("ASKeyManger", "user passcode is not exist in server")
                                }
                                2 -> {
                                    iBase.showToast(errStr)
                                }
                                3 -> {
                                    iBase.showHintDialog(errStr)
                                }
                                else ->{
                                    // This branch also covers 0, so a passed check still shows the
                                    // server description, or the fallback text, as a toast.
                                    iBase.showToast(errStr)
                                }
                            }
                        }
                 disposables.add(d)
            }
        }
        return res
    }

    /**
     * clear disposes the current subscriptions but leaves the set usable, so later calls can add
     * to it again.
     */
    fun onDestroy(){
        disposables.clear()
    }

    /**
     * 关闭或者打开卡片的密码开关
     * @param iBase 当前激活的activity
     * @param on 是否要打开密码开关
     * @param code 密码
     */
    fun openOrClosePassCode(iBase: IBaseActivity, on:Boolean,code:String):Observable<String>{
        // The progress dialog is shown on the caller's thread as soon as the Observable is built,
        // even if it is never subscribed; nothing here dismisses it.
        val waitingTitle = if(on) {
            ResourceUtils.getString(iBase.getContext(), StringResourceIds.waiting_open_passcode)
        } else {
            ResourceUtils.getString(iBase.getContext(), StringResourceIds.waiting_close_passcode)
        }
        iBase.showPGDialog(ResourceUtils.getString(iBase.getContext(),StringResourceIds.akey_status),
                waitingTitle, false)
        // The work runs only on subscription and emits exactly one hint string before completing;
        // an empty string means the close check failed and checkASKeyDataIQ has already given its
        // own feedback.
        return Observable.create{ o->
            val akey = AKeyManager.getInstance().workingAKey
            val  me = UserManager.getInstance().userMe
            val feedbackHint:String = if(on) {
                // Opening stores the MD5 of the entered code as the key's passcode without any
                // server check.
                val b = AKeyManager.getInstance().updateAskey(akey.name, Md5Util.MD5Encode(code), akey.type, "on")
                if(b){
                    if (me != null) {
                        // The cached user's switch changes only after the key update succeeds, and
                        // is then assigned back through the userMe setter.
                        me.passcodeSwitch = true
                        UserManager.getInstance().userMe = me
                    }
                    ResourceUtils.getString(iBase.getContext(), StringResourceIds.open_passcode_succ)
                }else
                    ResourceUtils.getString(iBase.getContext(), StringResourceIds.open_passcode_fail_failedconnection)
            } else{
                // Closing first verifies the MD5 of the entered code with the server; only a
                // return code of 0 resets the key to the default passcode with "off".
                val res = checkASKeyDataIQ(iBase, Akeychat.SecurityOperate.CloseSecurity, Md5Util.MD5Encode(code))
                if(res == 0){
                    val b = AKeyManager.getInstance().updateAskey(akey.name, StringUtils.getDefaultPasscode(), akey.type, "off")
                    if(b){
                        if (me != null) {
                            me.passcodeSwitch = false
                            UserManager.getInstance().userMe = me
                        }
                        ResourceUtils.getString(iBase.getContext(), StringResourceIds.close_passcode_succ)
                    }else
                        ResourceUtils.getString(iBase.getContext(), StringResourceIds.close_passcode_network_err)
                } else
                    ""
            }
            o.onNext(feedbackHint)
            o.onComplete()
        }
    }

    /**
     * 查询用户passcode 数据
     * @param iBase 当前操作用户所在的activity
     * @param operateType 操作类型
     * @param mode 需要传入的模式
     */
    fun queryUserASKeyDataState(iBase:IBaseActivity, operateType:Akeychat.SecurityOperate, mode:Int, code_activity: SecuritySettingActivity?){
        // When offline, nothing is sent: without a settings activity the generic network error is
        // shown, otherwise the close-passcode network error.
        if(!NetworkUtils.isNetWorkAvailable()) {
            val hint = if(code_activity==null)
                StringResourceIds.security_switch_fail_for_net_err
            else
                StringResourceIds.close_passcode_network_err
            iBase.showToast(hint)
            return
        }
        val u_d = QueryUserAskeyDataStateIQ(UserManager.getIQFromTo()!!, operateType)
        // The IQ is sent on the io scheduler and the reply is handled on the main thread; the
        // subscription is kept in the shared disposables.
        XmppConnectionManager.getInstance().sendIQWithRx(u_d)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { res ->
                    if(res !is QueryUserAskeyDataStateIQ) Log.w("ASKeyManger", "stanza is not UserASKeyStateIQ")
                    else{
                        val userASKeyState = res as QueryUserAskeyDataStateIQ
                        // A missing response or result is treated as -1 and so takes the failure
                        // branch.
                        val returnCode = userASKeyState.mResponse?.result?.returnCode?:-1
                        val userState = userASKeyState.mResponse?.getUserstate()
                        if (returnCode == 0) {
                            // With a settings activity, that activity's input view is opened with
                            // fixed arguments instead of iBase's view with mode.
                            if (userState == "available") {
                                if(code_activity == null)
                                    iBase.showPasscodeInputView(mode)
                                else{
                                    code_activity.showPasscodeInputView(42, 256)
                                }
                            } else if (userState == "punishment") {
                                // mResponse cannot be null here, because returnCode can only be 0
                                // when it was read through mResponse.
                                iBase.showHintDialog(userASKeyState.mResponse!!.result.description)
                            } else
                                iBase.showToast(userASKeyState.mResponse?.result?.description)
                        } else {
                            Log.i("ASKeyManger", "queryUserASKeyDataState return code not equals 0")
                            iBase.showToast(userASKeyState.mResponse?.result?.description)
                        }
                    }
                }?.let {
            disposables.add(it)
        }
    }

}
