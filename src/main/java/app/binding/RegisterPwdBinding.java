/*
 * Binds its layout: inflate builds the view tree and passes its root to bind, which resolves nine
 * required descendants in a fixed order and builds the binding through the private constructor. A
 * missing ID ends the search at once and raises a NullPointerException with that ID's resource
 * name. The resulting object holds only final references, so callers read views through its public
 * fields and the LinearLayout root through getRoot.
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

public final class RegisterPwdBinding implements ViewBinding {
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final ClearEditText codeInput;

  @NonNull
  public final ClearEditText confirmInput;

  @NonNull
  public final ImageView displayHideSwitch;

  @NonNull
  public final ImageView displayHideSwitchC;

  @NonNull
  public final LinearLayout llLoginEnv;

  @NonNull
  public final ClearEditText nickNameInput;

  @NonNull
  public final CustomTextView pwdErrorHint;

  @NonNull
  public final CustomTextView signContinue;

  /**
   * Three parameters are ClearEditText and two are ImageView, so the positional order used by bind
   * is what keeps, for example, codeInput and confirmInput from being swapped.
   */
  private RegisterPwdBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView back,
      @NonNull ClearEditText codeInput, @NonNull ClearEditText confirmInput,
      @NonNull ImageView displayHideSwitch, @NonNull ImageView displayHideSwitchC,
      @NonNull LinearLayout llLoginEnv, @NonNull ClearEditText nickNameInput,
      @NonNull CustomTextView pwdErrorHint, @NonNull CustomTextView signContinue) {
    this.rootView = rootView;
    this.back = back;
    this.codeInput = codeInput;
    this.confirmInput = confirmInput;
    this.displayHideSwitch = displayHideSwitch;
    this.displayHideSwitchC = displayHideSwitchC;
    this.llLoginEnv = llLoginEnv;
    this.nickNameInput = nickNameInput;
    this.pwdErrorHint = pwdErrorHint;
    this.signContinue = signContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root's layout_ attributes are not turned into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegisterPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return this layout's root, which bind needs, rather than the
    // parent.
    View root = inflater.inflate(LayoutIds.activity_boxtalk_register_pwd, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterPwdBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Setting id before each lookup lets the throw below report the failing view. If back is
      // present but codeInput is absent, the block breaks at the second check and the message
      // names codeInput.
      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.codeInput;
      ClearEditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = ResourceIds.confirmInput;
      ClearEditText confirmInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmInput == null) {
        break missingId;
      }

      id = ResourceIds.displayHideSwitch;
      // Assigning to ImageView casts the result, so a view of another class under this ID throws
      // ClassCastException rather than reaching the break.
      ImageView displayHideSwitch = ViewBindings.findChildViewById(rootView, id);
      if (displayHideSwitch == null) {
        break missingId;
      }

      id = ResourceIds.displayHideSwitchC;
      ImageView displayHideSwitchC = ViewBindings.findChildViewById(rootView, id);
      if (displayHideSwitchC == null) {
        break missingId;
      }

      id = ResourceIds.ll_login_env;
      LinearLayout llLoginEnv = ViewBindings.findChildViewById(rootView, id);
      if (llLoginEnv == null) {
        break missingId;
      }

      id = ResourceIds.nickNameInput;
      ClearEditText nickNameInput = ViewBindings.findChildViewById(rootView, id);
      if (nickNameInput == null) {
        break missingId;
      }

      id = ResourceIds.pwd_error_hint;
      CustomTextView pwdErrorHint = ViewBindings.findChildViewById(rootView, id);
      if (pwdErrorHint == null) {
        break missingId;
      }

      id = ResourceIds.sign_continue;
      CustomTextView signContinue = ViewBindings.findChildViewById(rootView, id);
      if (signContinue == null) {
        break missingId;
      }

      // All nine lookups have succeeded here; the root cast still throws ClassCastException if the
      // top view is not a LinearLayout.
      return new RegisterPwdBinding((LinearLayout) rootView, back, codeInput, confirmInput,
          displayHideSwitch, displayHideSwitchC, llLoginEnv, nickNameInput, pwdErrorHint,
          signContinue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
