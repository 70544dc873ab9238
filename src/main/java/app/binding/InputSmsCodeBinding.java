/*
 * Maps an SMS-code entry screen's eleven child views, including two plain View dividers and custom
 * text, edit and button widgets, onto typed fields. The inflate overloads create the layout and
 * pass its root to bind, which can also be called directly on an existing root. bind walks the ids
 * in a fixed order, keeping the current one in id so that the first absent view can be named in a
 * NullPointerException. When all are present it builds the binding with the root cast to
 * LinearLayout.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InputSmsCodeBinding implements ViewBinding {
  /**
   * The layout's root; getRoot returns it, and all the public fields are views found beneath it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView codeHint;

  /**
   * Typed as plain View, as is hintDivider, so only View methods are available on them without a
   * cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final View hintDivider;

  @NonNull
  public final CustomTextView hintTV;

  @NonNull
  public final LinearLayout layoutBack;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final LanButton nextStep;

  @NonNull
  public final CustomTextView obtainSmsCode;

  @NonNull
  public final ClearEditText smsCodeInput;

  @NonNull
  public final CustomTextView smsSendHint;

  @NonNull
  public final CustomTextView tvTitleBack;

  private InputSmsCodeBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView codeHint,
      @NonNull View divider, @NonNull View hintDivider, @NonNull CustomTextView hintTV,
      @NonNull LinearLayout layoutBack, @NonNull RelativeLayout mainHead,
      @NonNull LanButton nextStep, @NonNull CustomTextView obtainSmsCode,
      @NonNull ClearEditText smsCodeInput, @NonNull CustomTextView smsSendHint,
      @NonNull CustomTextView tvTitleBack) {
    this.rootView = rootView;
    this.codeHint = codeHint;
    this.divider = divider;
    this.hintDivider = hintDivider;
    this.hintTV = hintTV;
    this.layoutBack = layoutBack;
    this.mainHead = mainHead;
    this.nextStep = nextStep;
    this.obtainSmsCode = obtainSmsCode;
    this.smsCodeInput = smsCodeInput;
    this.smsSendHint = smsSendHint;
    this.tvTitleBack = tvTitleBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputSmsCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputSmsCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; the parent only shapes layout params, and addView below
    // attaches when requested, which requires parent to be non-null.
    View root = inflater.inflate(LayoutIds.activity_input_sms_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputSmsCodeBinding bind(@NonNull View rootView) {
    // id always holds the lookup in progress, so the error names the missing view.
    int id;
    // Eleven lookups run top to bottom; a break skips the remaining ones, so when several views
    // are missing only the first in this order is reported.
    missingId: {
      id = ResourceIds.code_hint;
      CustomTextView codeHint = ViewBindings.findChildViewById(rootView, id);
      if (codeHint == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds.hintDivider;
      View hintDivider = ViewBindings.findChildViewById(rootView, id);
      if (hintDivider == null) {
        break missingId;
      }

      id = ResourceIds.hintTV;
      CustomTextView hintTV = ViewBindings.findChildViewById(rootView, id);
      if (hintTV == null) {
        break missingId;
      }

      id = ResourceIds.layout_back;
      LinearLayout layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.nextStep;
      LanButton nextStep = ViewBindings.findChildViewById(rootView, id);
      if (nextStep == null) {
        break missingId;
      }

      // The field is named obtainSmsCode but the id is obtainSMSCode; a missing view is reported
      // under the id's name.
      id = ResourceIds.obtainSMSCode;
      CustomTextView obtainSmsCode = ViewBindings.findChildViewById(rootView, id);
      if (obtainSmsCode == null) {
        break missingId;
      }

      id = ResourceIds.smsCodeInput;
      ClearEditText smsCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (smsCodeInput == null) {
        break missingId;
      }

      id = ResourceIds.smsSendHint;
      CustomTextView smsSendHint = ViewBindings.findChildViewById(rootView, id);
      if (smsSendHint == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      // Built only when every lookup succeeded; the cast throws ClassCastException if the root is
      // not a LinearLayout.
      return new InputSmsCodeBinding((LinearLayout) rootView, codeHint, divider, hintDivider,
          hintTV, layoutBack, mainHead, nextStep, obtainSmsCode, smsCodeInput, smsSendHint,
          tvTitleBack);
    }
    // Turns the id of the failed lookup into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
