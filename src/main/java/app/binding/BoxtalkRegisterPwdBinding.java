/*
 * Wraps a RegisterPwdBinding to give the activity_boxtalk_register_pwd layout its own field names.
 * inflate builds the wrapped binding, and the private constructor copies its root and five views.
 */
package app.binding;

import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The activity_boxtalk_register_pwd layout under the names its BoxTalk screen uses; the views are
 * the ones RegisterPwdBinding finds in that layout.
 */
public final class BoxtalkRegisterPwdBinding implements ViewBinding {
  /**
   * getRoot returns this field, which is the wrapped binding's root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClearEditText codeInput;

  @NonNull
  public final ImageView displayHideSwitch;

  @NonNull
  public final ClearEditText nickNameInput;

  @NonNull
  public final CustomTextView pwdErrorHintText;

  @NonNull
  public final CustomTextView signContinueText;

  /**
   * Only the field names change, e.g. pwdErrorHint becomes pwdErrorHintText. Each field refers to
   * the same view object.
   */
  private BoxtalkRegisterPwdBinding(@NonNull RegisterPwdBinding binding) {
    this.rootView = binding.getRoot();
    this.codeInput = binding.codeInput;
    this.displayHideSwitch = binding.displayHideSwitch;
    this.nickNameInput = binding.nickNameInput;
    this.pwdErrorHintText = binding.pwdErrorHint;
    this.signContinueText = binding.signContinue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxtalkRegisterPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the one way to create the wrapper, as the constructor is private.
    return new BoxtalkRegisterPwdBinding(RegisterPwdBinding.inflate(inflater));
  }
}
