/*
 * Inflates the account cancellation layout and looks up its child views by id, keeping each one in
 * a final field. inflate builds the view tree and hands its root to bind, which finds all thirteen
 * children and fails on the first one missing. The root must be a LinearLayout, because bind casts
 * it. Two fields are named differently from their ids: sms_layout becomes applyLayout and
 * cancellation becomes cancelApplyingLayout.
 */
package databinding;

import ak.im.LayoutRes2;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for activity_cancellation_settings: the account cancellation form (phone, SMS code,
 * reason, submit) and the view of a pending request (its reason and time, and a button to
 * withdraw it).
 */
public final class CancellationSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView backButton;

  @NonNull
  public final CustomTextView phoneText;

  @NonNull
  public final EditText smsCodeInput;

  @NonNull
  public final CustomTextView getCodeView;

  @NonNull
  public final EditText reasonInput;

  @NonNull
  public final CustomTextView submitButton;

  @NonNull
  public final CustomTextView tipView;

  @NonNull
  public final LinearLayout applyLayout;

  @NonNull
  public final LinearLayout cancelApplyingLayout;

  @NonNull
  public final CustomTextView applyReasonLabel;

  @NonNull
  public final CustomTextView applyReasonText;

  @NonNull
  public final CustomTextView applyTimeText;

  @NonNull
  public final CustomTextView cancelButton;

  /**
   * Private, so only bind creates instances, and it passes every view only after finding it. That
   * is why each field can be marked NonNull.
   */
  private CancellationSettingBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView backButton, @NonNull CustomTextView phoneText, @NonNull EditText smsCodeInput, @NonNull CustomTextView getCodeView, @NonNull EditText reasonInput, @NonNull CustomTextView submitButton, @NonNull CustomTextView tipView, @NonNull LinearLayout applyLayout, @NonNull LinearLayout cancelApplyingLayout, @NonNull CustomTextView applyReasonLabel, @NonNull CustomTextView applyReasonText, @NonNull CustomTextView applyTimeText, @NonNull CustomTextView cancelButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.phoneText = phoneText;
    this.smsCodeInput = smsCodeInput;
    this.getCodeView = getCodeView;
    this.reasonInput = reasonInput;
    this.submitButton = submitButton;
    this.tipView = tipView;
    this.applyLayout = applyLayout;
    this.cancelApplyingLayout = cancelApplyingLayout;
    this.applyReasonLabel = applyReasonLabel;
    this.applyReasonText = applyReasonText;
    this.applyTimeText = applyTimeText;
    this.cancelButton = cancelButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CancellationSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the caller must add the returned root to a view
    // tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CancellationSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view by hand, so the result is always the
    // layout's own root rather than the parent. If attachToParent is true, parent must be
    // non-null, or addView fails.
    View root = inflater.inflate(LayoutRes2.activity_cancellation_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CancellationSettingBinding bind(@NonNull View rootView) {
    // Holds the id of the last lookup, so after a break it names the view that was not found.
    int id;
    // Each lookup breaks out of this labelled block on null. The constructor runs only when all
    // thirteen lookups succeed.
    missingId: {
      id = ResourceIds.back;
      CustomTextView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ResourceIds.phone_text;
      CustomTextView phoneText = ViewBindings.findChildViewById(rootView, id);
      if (phoneText == null) {
        break missingId;
      }

      id = ResourceIds.smsCodeInput;
      EditText smsCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (smsCodeInput == null) {
        break missingId;
      }

      id = ResourceIds.get_code;
      CustomTextView getCodeView = ViewBindings.findChildViewById(rootView, id);
      if (getCodeView == null) {
        break missingId;
      }

      id = ResourceIds.reason;
      EditText reasonInput = ViewBindings.findChildViewById(rootView, id);
      if (reasonInput == null) {
        break missingId;
      }

      id = ResourceIds.submit;
      CustomTextView submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = ResourceIds.tv_tip;
      CustomTextView tipView = ViewBindings.findChildViewById(rootView, id);
      if (tipView == null) {
        break missingId;
      }

      // The sms_layout id fills applyLayout; code that changes the field must keep this mapping in
      // mind.
      id = ResourceIds.sms_layout;
      LinearLayout applyLayout = ViewBindings.findChildViewById(rootView, id);
      if (applyLayout == null) {
        break missingId;
      }

      // The cancellation id fills cancelApplyingLayout.
      id = ResourceIds.cancellation;
      LinearLayout cancelApplyingLayout = ViewBindings.findChildViewById(rootView, id);
      if (cancelApplyingLayout == null) {
        break missingId;
      }

      id = ResourceIds.reason_title;
      CustomTextView applyReasonLabel = ViewBindings.findChildViewById(rootView, id);
      if (applyReasonLabel == null) {
        break missingId;
      }

      id = ResourceIds.tv_reason;
      CustomTextView applyReasonText = ViewBindings.findChildViewById(rootView, id);
      if (applyReasonText == null) {
        break missingId;
      }

      id = ResourceIds.tv_apply_time;
      CustomTextView applyTimeText = ViewBindings.findChildViewById(rootView, id);
      if (applyTimeText == null) {
        break missingId;
      }

      id = ResourceIds.cancel_btn;
      CustomTextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout, even when every
      // child view was found.
      return new CancellationSettingBinding((LinearLayout) rootView, backButton, phoneText, smsCodeInput, getCodeView, reasonInput, submitButton, tipView, applyLayout, cancelApplyingLayout, applyReasonLabel, applyReasonText, applyTimeText, cancelButton);
    }
    // getResourceName returns the full name, with package, type and entry, for the id that failed,
    // which the exception message then carries.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null: a missing view always ends in this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
