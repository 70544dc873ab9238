/*
 * Collects a new password for either sign-up or password reset, chosen by the isForSignUp and
 * isForResetPwd flags of BaseInputActivity. The next button, and the keyboard's Next action routed
 * through it, runs local validation first. It then either stores the password on the pending
 * sign-up request held by AppConfigManager or calls the reset request on an IO thread. Network
 * results come back on the main thread. Errors appear through hintError, and any edit or resume
 * clears them again.
 */
package ak.im.ui.activity

import app.im.ResourceIds
import app.im.StringResourceIds
import ak.im.module.ResetPwdData
import im.sdk.manager.AppConfigManager
import ak.im.uitls.AKTools
import im.utils.AkeyChatUtils
import im.utils.Log
import im.utils.ResourceUtils
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import api.ApiResponse
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewEditorActionEvent
import app.binding.InputPasswordBinding
import app.ui.util.visible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class InputPasswordActivity : BaseInputActivity()
  {

      private lateinit var binding: InputPasswordBinding
      override fun onCreate(savedInstanceState: Bundle?) {
          super.onCreate(savedInstanceState)
          binding = InputPasswordBinding.inflate(layoutInflater)
          setContentView(binding.root)


          // Blanks the shared title-bar text and starts with no error shown.
          binding.root.findViewById<TextView>(ResourceIds.tv_title_back).text = ""
          hintError("")

          // Pairs the password field with the visibility switch so the switch can reveal or mask
          // the typed text.
          AKTools.addClickListenerForPasswordSwitch(binding.codeInput, binding.passwordSwitch)
          binding.nextStepButton.setOnClickListener { onNextClick(this,it)}
          binding.codeInput.addTextChangedListener(object : TextWatcher {
              override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
              }

              override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

              }

              override fun afterTextChanged(editable: Editable?) {
                  // Any edit wipes the previous error, and the next button stays disabled while
                  // the field is empty.
                  hintError("")
                  editable?.let {
                      binding.nextStepButton.isEnabled = it.isNotEmpty()
                  }
              }
          })

          // throttleFirst drops repeat editor actions inside the base activity's click response
          // window, in milliseconds, so a held or double-tapped key cannot start two requests. The
          // subscription goes through addDisposable.
          addDisposable(RxTextView.editorActionEvents(binding.codeInput).throttleFirst(getIBaseActivity().defaultClickEventResponseTime(), TimeUnit.MILLISECONDS)
                  .subscribe{onEditorAction(this,it)})
      }


      /**
       * Only IME_ACTION_NEXT is handled, and it is sent as a button click so the keyboard and the
       * button share one path.
       */
      private fun onEditorAction(activity:InputPasswordActivity,event:TextViewEditorActionEvent){
          if (event.actionId() == EditorInfo.IME_ACTION_NEXT) {
              binding.nextStepButton.performClick()
          }
      }

      /**
       * A non-empty message also calls closeInput. An empty one just clears the text, and the view
       * is made visible in both cases.
       */
      override fun hintError(description: String) {
          if (description.isNotEmpty())
              getIBaseActivity().closeInput()
          val hintView = binding.hintText
          hintView?.text = description
          hintView?.visible()
      }

      override fun hintErrorResource(resId: Int) {
          val str_hint = ResourceUtils.getString(this@InputPasswordActivity, resId)
          hintError(str_hint)
      }

      companion object {
          const val TAG = "InputPhoneActivity"
      }

      /**
       * The password is trimmed before checks and use. For example, "abc " is validated and stored
       * as "abc".
       */
      private fun onNextClick(activity:InputPasswordActivity,view: View){
          val strAKPwd = binding.codeInput.text.toString().trim()
          val nError = AKTools.checkAKPwd(strAKPwd)
          // checkAKPwd returns 0 when the password passes. Any positive value is a string resource
          // id for the reason, which is logged and shown, and nothing further happens.
          if (nError > 0) {
              Log.w(TAG,"check password filed:${this.getString(nError)}")
              activity.hintErrorResource(nError)
              return
          }
          if (activity.isForSignUp) {
              // Without SMS support, the pending sign-up request is verified with a fixed code
              // instead of one the user typed. If there is no pending request, the click silently
              // does nothing.
              if (!AppConfigManager.isSupportSmsService()) {
                  val reqSignUpResult = AppConfigManager.getInstance().getReqSignUpResult()
                          ?: return
                  val verifyPassword = AppConfigManager.getInstance().verifySMSCodeForSignUp(reqSignUpResult .getReqId(), "1024")
                  addDisposable(verifyPassword.subscribeOn(Schedulers.io())
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribe({ apiResponse -> onSignUpVerified(activity,strAKPwd,apiResponse)},
                                  { throwable -> dismissDialogOnError(activity,throwable) }))
              } else {
                  // With SMS support the code was verified on an earlier screen, so the password
                  // is attached to the request at once and the profile screen opens without a
                  // network call.
                  val reqSignUpResult = AppConfigManager.getInstance().getReqSignUpResult()
                  reqSignUpResult?.setPassword(strAKPwd)
                  AkeyChatUtils.startInputProfilesActivity(activity.getIBaseActivity(), activity.mPurpose)
              }
          } else if (activity.isForResetPwd) {
              // The reset needs the request data saved by an earlier step and returns silently
              // without it. The progress dialog stays up until the result or error handler
              // dismisses it.
              val data = AppConfigManager.getInstance().getmReqsetPwdData() ?: return
              activity.getIBaseActivity().showPGDialog(StringResourceIds.please_wait)
              addDisposable(AppConfigManager.getInstance().doResetPwd(data.reqId, strAKPwd)
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(
                              { t ->onResetPwdResult(activity,t) },
                            { throwable ->dismissDialogOnError(activity,throwable) }))
          }
      }


      /**
       * Shared error handler for both requests. It uses the throwable's message, or its toString
       * when the message is null, so some text is always shown.
       */
      private fun dismissDialogOnError(activity:InputPasswordActivity,throwable: Throwable) {
          activity.getIBaseActivity().dismissPGDialog()
          Log.w(TAG, "request failed:${throwable.message}")
          activity.hintError(throwable.message ?: throwable.toString())
      }

      private fun onResetPwdResult(activity:InputPasswordActivity,data: ResetPwdData) {
          activity.getIBaseActivity().dismissPGDialog()
          // A returnCode of 0 means success. Any other value shows the server's description
          // instead.
          if (data.returnCode == 0) {
              AppConfigManager.getInstance().setPassword("")
              // The stored password is cleared globally and for the first saved account whose
              // phone matches the reset phone, then the account list is saved. An empty phone
              // skips the account step.
              val phone = AppConfigManager.getInstance().getmReqsetPwdData().phone
              if (phone.isNotEmpty()) {
                  val aList = AppConfigManager.getInstance().getAccountInfos()
                  for (info in aList) {
                      if (phone == info.phone) {
                          info.pwd = ""
                          break
                      }
                  }
                  AppConfigManager.getInstance().saveAccountInfos()
              }
              activity.getIBaseActivity().showToast(StringResourceIds.password_reset_success)

              // Opens the success screen and finishes this one, so going back does not return to
              // the password form.
              val intent = Intent(activity, BoxTalkResetPwdSuccessActivity::class.java)
              startActivity(intent)
              finish()
          } else {
              hintError(data.description)
          }
      }

      /**
       * The password is attached to the sign-up request only after the server accepts the
       * verification, and only then does the profile screen open.
       */
      private fun onSignUpVerified(activity:InputPasswordActivity,strAKPwd:String,response: ApiResponse) {
          activity.getIBaseActivity().dismissPGDialog()
          if (response.returnCode == 0) {
              val reqSignUpResult = AppConfigManager.getInstance().getReqSignUpResult()
              reqSignUpResult?.setPassword(strAKPwd)
              AkeyChatUtils.startInputProfilesActivity(activity.getIBaseActivity(), activity.mPurpose)
          } else {
              hintError(response.description)
          }
      }

      /**
       * Clears any error when the screen returns to the foreground, so an old message is not shown
       * again.
       */
      override fun onResume() {
          super.onResume()
          hintError("")
      }

  }
