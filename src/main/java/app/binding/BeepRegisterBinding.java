/*
 * Wraps the activity_beep_register layout so register-screen code can reach its views as typed
 * final fields instead of repeated id lookups. An instance is made only by bind, either directly
 * on an existing view tree or through inflate, which builds the tree first and then hands it to
 * bind. bind resolves all 29 child views in a fixed order and throws a NullPointerException naming
 * the first id it cannot find, so a binding never holds a null view. All fields are set once in
 * the constructor and never change afterwards.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceLayouts;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.RoundImgView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BeepRegisterBinding implements ViewBinding {
  /**
   * Top of the view tree; bind casts the view it receives to LinearLayout, so the layout's root
   * must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClearEditText accountInput;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout beepChooseServerLayout;

  @NonNull
  public final CustomTextView beepSetBtn;

  @NonNull
  public final CustomTextView changeSignMethod;

  @NonNull
  public final CheckBox checkPrivacy;

  @NonNull
  public final CheckBox checkPrivacyB;

  @NonNull
  public final CustomTextView chooseServer;

  @NonNull
  public final ClearEditText codeInput;

  @NonNull
  public final CustomTextView countryCodeTV;

  @NonNull
  public final CustomTextView divider;

  /**
   * Plain View bound to the errorCode id; a separate id, error_code, backs the errorCode2 text
   * field, so the two must not be swapped when the layout changes.
   */
  @NonNull
  public final View errorCode;

  @NonNull
  public final CustomTextView errorCode2;

  @NonNull
  public final CustomTextView errorCodePhone;

  @NonNull
  public final View errorPhone;

  @NonNull
  public final CustomTextView getCode;

  @NonNull
  public final CustomTextView hasAccount;

  @NonNull
  public final View line;

  @NonNull
  public final LinearLayout llLoginEnv;

  @NonNull
  public final LinearLayout llLoginPolicy;

  @NonNull
  public final CustomTextView newAgreePrivacyTxt;

  @NonNull
  public final CustomTextView newAgreePrivacyTxtB;

  @NonNull
  public final RoundImgView serverNameImg;

  @NonNull
  public final CustomTextView serverNameTxt;

  @NonNull
  public final CustomTextView signContinue;

  @NonNull
  public final CustomTextView tvPolicy;

  @NonNull
  public final CustomTextView tvPrivacy;

  @NonNull
  public final CustomTextView tvPrivacyAnd;

  @NonNull
  public final CustomTextView tvPrivacyStart;

  /**
   * Private so that only bind can build a binding, which means every argument has already been
   * checked for null; arguments are stored in the same order bind passes them.
   */
  private BeepRegisterBinding(@NonNull LinearLayout rootView, @NonNull ClearEditText accountInput,
      @NonNull ImageView back, @NonNull LinearLayout beepChooseServerLayout,
      @NonNull CustomTextView beepSetBtn, @NonNull CustomTextView changeSignMethod,
      @NonNull CheckBox checkPrivacy, @NonNull CheckBox checkPrivacyB,
      @NonNull CustomTextView chooseServer, @NonNull ClearEditText codeInput,
      @NonNull CustomTextView countryCodeTV, @NonNull CustomTextView divider,
      @NonNull View errorCode, @NonNull CustomTextView errorCode2,
      @NonNull CustomTextView errorCodePhone, @NonNull View errorPhone,
      @NonNull CustomTextView getCode, @NonNull CustomTextView hasAccount, @NonNull View line,
      @NonNull LinearLayout llLoginEnv, @NonNull LinearLayout llLoginPolicy,
      @NonNull CustomTextView newAgreePrivacyTxt, @NonNull CustomTextView newAgreePrivacyTxtB,
      @NonNull RoundImgView serverNameImg, @NonNull CustomTextView serverNameTxt,
      @NonNull CustomTextView signContinue, @NonNull CustomTextView tvPolicy,
      @NonNull CustomTextView tvPrivacy, @NonNull CustomTextView tvPrivacyAnd,
      @NonNull CustomTextView tvPrivacyStart) {
    this.rootView = rootView;
    this.accountInput = accountInput;
    this.back = back;
    this.beepChooseServerLayout = beepChooseServerLayout;
    this.beepSetBtn = beepSetBtn;
    this.changeSignMethod = changeSignMethod;
    this.checkPrivacy = checkPrivacy;
    this.checkPrivacyB = checkPrivacyB;
    this.chooseServer = chooseServer;
    this.codeInput = codeInput;
    this.countryCodeTV = countryCodeTV;
    this.divider = divider;
    this.errorCode = errorCode;
    this.errorCode2 = errorCode2;
    this.errorCodePhone = errorCodePhone;
    this.errorPhone = errorPhone;
    this.getCode = getCode;
    this.hasAccount = hasAccount;
    this.line = line;
    this.llLoginEnv = llLoginEnv;
    this.llLoginPolicy = llLoginPolicy;
    this.newAgreePrivacyTxt = newAgreePrivacyTxt;
    this.newAgreePrivacyTxtB = newAgreePrivacyTxtB;
    this.serverNameImg = serverNameImg;
    this.serverNameTxt = serverNameTxt;
    this.signContinue = signContinue;
    this.tvPolicy = tvPolicy;
    this.tvPrivacy = tvPrivacy;
    this.tvPrivacyAnd = tvPrivacyAnd;
    this.tvPrivacyStart = tvPrivacyStart;
  }

  /**
   * Returns the view bind received, typed as LinearLayout, so callers can install the whole screen
   * from one reference.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static BeepRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it in one step; when attachToParent is true, parent must be
   * non-null because it is used directly to add the root.
   */
  @NonNull
  public static BeepRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params suited to that parent, while false
    // keeps the inflater from attaching; attaching is done below, by hand, only when asked.
    View root = inflater.inflate(ResourceLayouts.activity_beep_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so a missing view throws only after the root has already been
    // added to parent.
    return bind(root);
  }

  /**
   * Resolves every required child of rootView by id and returns a binding holding them, or throws
   * NullPointerException for the first id that has no matching view; ids after that one are not
   * looked up.
   */
  @NonNull
  public static BeepRegisterBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this block and skips the return, so control reaches the
    // throw below only when id still holds the id that was not found.
    missingId: {
      id = ResourceIds.accountInput;
      // findChildViewById searches the views under rootView and returns null when the id is
      // absent; its generic result is typed by this local, so a view of another class with this id
      // would fail here with a ClassCastException.
      ClearEditText accountInput = ViewBindings.findChildViewById(rootView, id);
      if (accountInput == null) {
        break missingId;
      }

      id = ResourceIds.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.beep_choose_server_layout;
      LinearLayout beepChooseServerLayout = ViewBindings.findChildViewById(rootView, id);
      if (beepChooseServerLayout == null) {
        break missingId;
      }

      id = ResourceIds.beep_set_btn;
      CustomTextView beepSetBtn = ViewBindings.findChildViewById(rootView, id);
      if (beepSetBtn == null) {
        break missingId;
      }

      id = ResourceIds.change_sign_method;
      CustomTextView changeSignMethod = ViewBindings.findChildViewById(rootView, id);
      if (changeSignMethod == null) {
        break missingId;
      }

      // Example: if check_privacy is absent, the five earlier lookups succeed, this test breaks
      // out with id set to check_privacy, and the error message carries that id's full resource
      // name.
      id = ResourceIds.check_privacy;
      CheckBox checkPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (checkPrivacy == null) {
        break missingId;
      }

      id = ResourceIds.check_privacy_b;
      CheckBox checkPrivacyB = ViewBindings.findChildViewById(rootView, id);
      if (checkPrivacyB == null) {
        break missingId;
      }

      id = ResourceIds.choose_server;
      CustomTextView chooseServer = ViewBindings.findChildViewById(rootView, id);
      if (chooseServer == null) {
        break missingId;
      }

      id = ResourceIds.codeInput;
      ClearEditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = ResourceIds.countryCodeTV;
      CustomTextView countryCodeTV = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeTV == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      CustomTextView divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // Two similar ids follow: errorCode resolves as a plain View, while error_code must be a
      // CustomTextView for errorCode2.
      id = ResourceIds.errorCode;
      View errorCode = ViewBindings.findChildViewById(rootView, id);
      if (errorCode == null) {
        break missingId;
      }

      id = ResourceIds.error_code;
      CustomTextView errorCode2 = ViewBindings.findChildViewById(rootView, id);
      if (errorCode2 == null) {
        break missingId;
      }

      id = ResourceIds.error_code_phone;
      CustomTextView errorCodePhone = ViewBindings.findChildViewById(rootView, id);
      if (errorCodePhone == null) {
        break missingId;
      }

      id = ResourceIds.errorPhone;
      View errorPhone = ViewBindings.findChildViewById(rootView, id);
      if (errorPhone == null) {
        break missingId;
      }

      id = ResourceIds.get_code;
      CustomTextView getCode = ViewBindings.findChildViewById(rootView, id);
      if (getCode == null) {
        break missingId;
      }

      id = ResourceIds.has_account;
      CustomTextView hasAccount = ViewBindings.findChildViewById(rootView, id);
      if (hasAccount == null) {
        break missingId;
      }

      id = ResourceIds.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = ResourceIds.ll_login_env;
      LinearLayout llLoginEnv = ViewBindings.findChildViewById(rootView, id);
      if (llLoginEnv == null) {
        break missingId;
      }

      id = ResourceIds.ll_login_policy;
      LinearLayout llLoginPolicy = ViewBindings.findChildViewById(rootView, id);
      if (llLoginPolicy == null) {
        break missingId;
      }

      id = ResourceIds.new_agree_privacy_txt;
      CustomTextView newAgreePrivacyTxt = ViewBindings.findChildViewById(rootView, id);
      if (newAgreePrivacyTxt == null) {
        break missingId;
      }

      id = ResourceIds.new_agree_privacy_txt_b;
      CustomTextView newAgreePrivacyTxtB = ViewBindings.findChildViewById(rootView, id);
      if (newAgreePrivacyTxtB == null) {
        break missingId;
      }

      id = ResourceIds.server_name_img;
      RoundImgView serverNameImg = ViewBindings.findChildViewById(rootView, id);
      if (serverNameImg == null) {
        break missingId;
      }

      id = ResourceIds.server_name_txt;
      CustomTextView serverNameTxt = ViewBindings.findChildViewById(rootView, id);
      if (serverNameTxt == null) {
        break missingId;
      }

      id = ResourceIds.sign_continue;
      CustomTextView signContinue = ViewBindings.findChildViewById(rootView, id);
      if (signContinue == null) {
        break missingId;
      }

      id = ResourceIds.tv_policy;
      CustomTextView tvPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicy == null) {
        break missingId;
      }

      id = ResourceIds.tv_privacy;
      CustomTextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = ResourceIds.tv_privacy_and;
      CustomTextView tvPrivacyAnd = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyAnd == null) {
        break missingId;
      }

      id = ResourceIds.tv_privacy_start;
      CustomTextView tvPrivacyStart = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyStart == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast throws ClassCastException if rootView
      // is not a LinearLayout.
      return new BeepRegisterBinding((LinearLayout) rootView, accountInput, back,
          beepChooseServerLayout, beepSetBtn, changeSignMethod, checkPrivacy, checkPrivacyB,
          chooseServer, codeInput, countryCodeTV, divider, errorCode, errorCode2, errorCodePhone,
          errorPhone, getCode, hasAccount, line, llLoginEnv, llLoginPolicy, newAgreePrivacyTxt,
          newAgreePrivacyTxtB, serverNameImg, serverNameTxt, signContinue, tvPolicy, tvPrivacy,
          tvPrivacyAnd, tvPrivacyStart);
    }
    // getResourceName turns the numeric id into its package:type/name form so the message names
    // the missing view; it throws Resources.NotFoundException if the id is unknown to these
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
