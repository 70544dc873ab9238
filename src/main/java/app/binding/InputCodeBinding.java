/*
 * Inflates or wraps the code-input layout and puts thirteen child views, from the header and back
 * text to the SMS code field and its hints, into typed public fields. The inflate overloads pass
 * the inflated root to bind, which looks the views up in a fixed order and stops at the first one
 * missing, throwing with its resource name. The constructor is private and only bind calls it, so
 * every field of a binding holds a found view. The root is cast to LinearLayout, so a layout with
 * another root type fails there with a ClassCastException.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InputCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView appName;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final CustomTextView discoverIp;

  @NonNull
  public final View divider;

  @NonNull
  public final CustomTextView enterpriseId;

  @NonNull
  public final View hintDivider;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final CustomTextView obtainSMSCode;

  @NonNull
  public final CustomTextView phoneError;

  @NonNull
  public final CustomTextView requestHint;

  @NonNull
  public final CustomTextView signContinue;

  @NonNull
  public final ClearEditText smsCodeInput;

  @NonNull
  public final CustomTextView smsSendHint;

  private InputCodeBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView appName,
      @NonNull CustomTextView back, @NonNull CustomTextView discoverIp, @NonNull View divider,
      @NonNull CustomTextView enterpriseId, @NonNull View hintDivider,
      @NonNull RelativeLayout mainHead, @NonNull CustomTextView obtainSMSCode,
      @NonNull CustomTextView phoneError, @NonNull CustomTextView requestHint,
      @NonNull CustomTextView signContinue, @NonNull ClearEditText smsCodeInput,
      @NonNull CustomTextView smsSendHint) {
    this.rootView = rootView;
    this.appName = appName;
    this.back = back;
    this.discoverIp = discoverIp;
    this.divider = divider;
    this.enterpriseId = enterpriseId;
    this.hintDivider = hintDivider;
    this.mainHead = mainHead;
    this.obtainSMSCode = obtainSMSCode;
    this.phoneError = phoneError;
    this.requestHint = requestHint;
    this.signContinue = signContinue;
    this.smsCodeInput = smsCodeInput;
    this.smsSendHint = smsSendHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout attributes are not resolved against any container
    // and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root take layout params suited to
    // parent, while the returned view stays the inflated root rather than parent.
    View root = inflater.inflate(LayoutIds.activity_boxtalk_input_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputCodeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block lets each failed lookup leave with a single break that skips the
    // constructor. Ids are tried in the listed order, so if both back and phone_error were
    // missing, only back would be reported and phone_error would never be searched.
    missingId: {
      id = ResourceIds.app_name;
      CustomTextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.discover_ip;
      CustomTextView discoverIp = ViewBindings.findChildViewById(rootView, id);
      if (discoverIp == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds.enterprise_id;
      CustomTextView enterpriseId = ViewBindings.findChildViewById(rootView, id);
      if (enterpriseId == null) {
        break missingId;
      }

      id = ResourceIds.hintDivider;
      View hintDivider = ViewBindings.findChildViewById(rootView, id);
      if (hintDivider == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.obtainSMSCode;
      CustomTextView obtainSMSCode = ViewBindings.findChildViewById(rootView, id);
      if (obtainSMSCode == null) {
        break missingId;
      }

      id = ResourceIds.phone_error;
      CustomTextView phoneError = ViewBindings.findChildViewById(rootView, id);
      if (phoneError == null) {
        break missingId;
      }

      id = ResourceIds.request_hint;
      CustomTextView requestHint = ViewBindings.findChildViewById(rootView, id);
      if (requestHint == null) {
        break missingId;
      }

      id = ResourceIds.sign_continue;
      CustomTextView signContinue = ViewBindings.findChildViewById(rootView, id);
      if (signContinue == null) {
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

      // Arguments must follow the constructor's parameter order. Many neighbours share the
      // CustomTextView type, so swapping two of them would still compile and silently bind fields
      // to the wrong views.
      return new InputCodeBinding((LinearLayout) rootView, appName, back, discoverIp, divider,
          enterpriseId, hintDivider, mainHead, obtainSMSCode, phoneError, requestHint, signContinue,
          smsCodeInput, smsSendHint);
    }
    // Only a break reaches this point, with id left at the failed lookup; getResourceName turns
    // that id into a readable resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
