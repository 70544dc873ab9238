/*
 * Gives the activity_boxtalk_input_code layout a binding with its own field names by wrapping an
 * InputCodeBinding. inflate builds that binding, and the private constructor copies its root and
 * nine views into the renamed fields.
 */
package app.binding;

import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * The activity_boxtalk_input_code layout under the names its BoxTalk screen uses; the views are
 * the ones InputCodeBinding finds in that layout.
 */
public final class BoxtalkInputCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView appNameText;

  @NonNull
  public final CustomTextView backText;

  @NonNull
  public final CustomTextView enterpriseIdText;

  @NonNull
  public final CustomTextView obtainSmsCodeText;

  @NonNull
  public final CustomTextView phoneErrorText;

  @NonNull
  public final CustomTextView requestHintText;

  @NonNull
  public final CustomTextView signContinueText;

  @NonNull
  public final ClearEditText smsCodeInput;

  @NonNull
  public final CustomTextView smsSendHintText;

  /**
   * Each field holds the same view object as the InputCodeBinding field it is copied from, so both
   * names reach one view.
   */
  private BoxtalkInputCodeBinding(@NonNull InputCodeBinding binding) {
    // The root is the wrapped binding's root, so getRoot returns that same LinearLayout.
    this.rootView = binding.getRoot();
    this.appNameText = binding.appName;
    this.backText = binding.back;
    this.enterpriseIdText = binding.enterpriseId;
    this.obtainSmsCodeText = binding.obtainSMSCode;
    this.phoneErrorText = binding.phoneError;
    this.requestHintText = binding.requestHint;
    this.signContinueText = binding.signContinue;
    this.smsCodeInput = binding.smsCodeInput;
    this.smsSendHintText = binding.smsSendHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxtalkInputCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the only way to create the wrapper, since the constructor is private.
    return new BoxtalkInputCodeBinding(InputCodeBinding.inflate(inflater));
  }
}
