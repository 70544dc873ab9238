/*
 * Binds LayoutIds.activity_email_register to fifteen typed view references plus its LinearLayout
 * root. inflate creates the view tree and hands the root to bind, which looks up each child by id
 * in a fixed order. It casts most views to their widget class but keeps errorCode and errorPhone
 * as plain View. The binding is built only when all fifteen are found; the first missing id stops
 * the process with a NullPointerException whose message names that resource.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the activity_email_register layout.
 */
public final class EmailRegisterBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClearEditText accountInput;

  @NonNull
  public final ImageView back;

  @NonNull
  public final CustomTextView beepSetBtn;

  @NonNull
  public final CustomTextView bindPhoneText;

  @NonNull
  public final ClearEditText codeInput;

  /**
   * Typed as plain View, so any widget under ResourceIds.errorCode is accepted; it is a different
   * id from the one behind errorCodeTxt.
   */
  @NonNull
  public final View errorCode;

  /**
   * Looked up with ResourceIds.error_code, not ResourceIds.errorCode; the two ids differ only in
   * spelling style and point to different views.
   */
  @NonNull
  public final CustomTextView errorCodeTxt;

  @NonNull
  public final CustomTextView errorCodePhone;

  /**
   * Plain View found under ResourceIds.errorPhone; errorCodePhone comes from the separate id
   * ResourceIds.error_code_phone.
   */
  @NonNull
  public final View errorPhone;

  @NonNull
  public final CustomTextView getCode;

  @NonNull
  public final CustomTextView hasAccount;

  @NonNull
  public final LinearLayout llLoginEnv;

  @NonNull
  public final CustomTextView loginX;

  @NonNull
  public final CustomTextView newAgreePrivacyTxt;

  @NonNull
  public final CustomTextView signContinue;

  /**
   * Arguments are matched by position and nine of them are CustomTextView, so reordering here or
   * in the call in bind compiles but wires fields to the wrong views.
   */
  private EmailRegisterBinding(
      @NonNull LinearLayout rootView,
      @NonNull ClearEditText accountInput,
      @NonNull ImageView back,
      @NonNull CustomTextView beepSetBtn,
      @NonNull CustomTextView bindPhoneText,
      @NonNull ClearEditText codeInput,
      @NonNull View errorCode,
      @NonNull CustomTextView errorCodeTxt,
      @NonNull CustomTextView errorCodePhone,
      @NonNull View errorPhone,
      @NonNull CustomTextView getCode,
      @NonNull CustomTextView hasAccount,
      @NonNull LinearLayout llLoginEnv,
      @NonNull CustomTextView loginX,
      @NonNull CustomTextView newAgreePrivacyTxt,
      @NonNull CustomTextView signContinue
  ) {
    this.rootView = rootView;
    this.accountInput = accountInput;
    this.back = back;
    this.beepSetBtn = beepSetBtn;
    this.bindPhoneText = bindPhoneText;
    this.codeInput = codeInput;
    this.errorCode = errorCode;
    this.errorCodeTxt = errorCodeTxt;
    this.errorCodePhone = errorCodePhone;
    this.errorPhone = errorPhone;
    this.getCode = getCode;
    this.hasAccount = hasAccount;
    this.llLoginEnv = llLoginEnv;
    this.loginX = loginX;
    this.newAgreePrivacyTxt = newAgreePrivacyTxt;
    this.signContinue = signContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmailRegisterBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form with no parent and no attaching.
        return inflate(inflater, null, false);
    }

  @NonNull
  public static EmailRegisterBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent
  ) {
    // attachToParent is never passed to the inflater; the root is added below instead, and parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(LayoutIds.activity_email_register, parent, false);
    if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

  @NonNull
  public static EmailRegisterBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress; after a break it names the missing view, e.g.
        // with the first five found and errorCode absent, the throw reports ResourceIds.errorCode.
        int id;
    // Each null check breaks out of this block to the throw, skipping every later lookup and the
    // constructor call.
    missingId: {
    id = ResourceIds.accountInput;
    ClearEditText accountInput = (ClearEditText) ViewBindings.findChildViewById(rootView, id);
    if (accountInput == null) {
      break missingId;
    }

    id = ResourceIds.back;
    ImageView back = (ImageView) ViewBindings.findChildViewById(rootView, id);
    if (back == null) {
      break missingId;
    }

    id = ResourceIds.beep_set_btn;
    CustomTextView beepSetBtn = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (beepSetBtn == null) {
      break missingId;
    }

    id = ResourceIds.bind_phone_text;
    CustomTextView bindPhoneText = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (bindPhoneText == null) {
      break missingId;
    }

    id = ResourceIds.codeInput;
    ClearEditText codeInput = (ClearEditText) ViewBindings.findChildViewById(rootView, id);
    if (codeInput == null) {
      break missingId;
    }

    id = ResourceIds.errorCode;
    // No cast here, so this lookup fails only on a missing id, never on the view's class.
    View errorCode = ViewBindings.findChildViewById(rootView, id);
    if (errorCode == null) {
      break missingId;
    }

    id = ResourceIds.error_code;
    // A view of another class under this id throws ClassCastException before the null check.
    CustomTextView errorCodeTxt = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (errorCodeTxt == null) {
      break missingId;
    }

    id = ResourceIds.error_code_phone;
    CustomTextView errorCodePhone = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (errorCodePhone == null) {
      break missingId;
    }

    id = ResourceIds.errorPhone;
    View errorPhone = ViewBindings.findChildViewById(rootView, id);
    if (errorPhone == null) {
      break missingId;
    }

    id = ResourceIds.get_code;
    CustomTextView getCode = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (getCode == null) {
      break missingId;
    }

    id = ResourceIds.has_account;
    CustomTextView hasAccount = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (hasAccount == null) {
      break missingId;
    }

    id = ResourceIds.ll_login_env;
    LinearLayout llLoginEnv = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
    if (llLoginEnv == null) {
      break missingId;
    }

    id = ResourceIds.loginX;
    CustomTextView loginX = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (loginX == null) {
      break missingId;
    }

    id = ResourceIds.new_agree_privacy_txt;
    CustomTextView newAgreePrivacyTxt = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (newAgreePrivacyTxt == null) {
      break missingId;
    }

    id = ResourceIds.sign_continue;
    CustomTextView signContinue = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (signContinue == null) {
      break missingId;
    }

    // The root cast throws ClassCastException if the layout's top view is not a LinearLayout, even
    // after all fifteen lookups succeed.
    return new EmailRegisterBinding(
        (LinearLayout) rootView,
        accountInput,
        back,
        beepSetBtn,
        bindPhoneText,
        codeInput,
        errorCode,
        errorCodeTxt,
        errorCodePhone,
        errorPhone,
        getCode,
        hasAccount,
        llLoginEnv,
        loginX,
        newAgreePrivacyTxt,
        signContinue
    );
    }
    // Only a break reaches this; a complete set of views returns above.
    throw missingId(rootView, id);
  }

  /**
   * Resolves the id to its resource name for the message; getResourceName throws
   * Resources.NotFoundException if the id is unknown.
   */
  private static RuntimeException missingId(@NonNull View rootView, int id) {
        final String resourceName = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
