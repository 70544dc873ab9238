/*
 * Gives typed access to the five views of the deactivate layout: a back button, an auto-logout
 * time row with its text, an auto-logout switch and a deactivate action. inflate builds the tree,
 * and bind looks up each child in a fixed order. Only when all five are found does bind construct
 * the binding; otherwise it throws a NullPointerException naming the first absent id.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;
import ak.view.AKSwitchBtn;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DeactivateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from btn_auto_logout_time, but it is a LinearLayout rather than a button widget. Any
   * click handling goes on the row container.
   */
  @NonNull
  public final LinearLayout autoLogoutTimeBtn;

  @NonNull
  public final ImageView backBtn;

  /**
   * Bound from btn_deactivate. It is a CustomTextView, not a button type.
   */
  @NonNull
  public final CustomTextView deactivateBtn;

  @NonNull
  public final AKSwitchBtn switchAccountAutoLogout;

  @NonNull
  public final CustomTextView autoLogoutTimeTxt;

  /**
   * Private, so instances come only from bind, after all five lookups have returned non-null.
   */
  private DeactivateBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout autoLogoutTimeBtn,
      @NonNull ImageView backBtn, @NonNull CustomTextView deactivateBtn,
      @NonNull AKSwitchBtn switchAccountAutoLogout, @NonNull CustomTextView autoLogoutTimeTxt) {
    this.rootView = rootView;
    this.autoLogoutTimeBtn = autoLogoutTimeBtn;
    this.backBtn = backBtn;
    this.deactivateBtn = deactivateBtn;
    this.switchAccountAutoLogout = switchAccountAutoLogout;
    this.autoLogoutTimeTxt = autoLogoutTimeTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeactivateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeactivateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent for layout params only. Attaching happens below, so bind
    // receives the layout root.
    View root = inflater.inflate(LayoutIds.activity_deactive, parent, false);
    // Requires a non-null parent when true, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeactivateBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // A break leaves id set to the lookup that failed. The return is the only other exit, so the
    // code after the block always reports a failure.
    missingId: {
      id = ResourceIds.btn_auto_logout_time;
      LinearLayout autoLogoutTimeBtn = ViewBindings.findChildViewById(rootView, id);
      if (autoLogoutTimeBtn == null) {
        break missingId;
      }

      // Uses the same btn_back id as AutoLogoutTimeBinding. No clash arises, because each lookup
      // searches only the children of its own rootView.
      id = ResourceIds.btn_back;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = ResourceIds.btn_deactivate;
      CustomTextView deactivateBtn = ViewBindings.findChildViewById(rootView, id);
      if (deactivateBtn == null) {
        break missingId;
      }

      id = ResourceIds.switch_account_auto_logout;
      AKSwitchBtn switchAccountAutoLogout = ViewBindings.findChildViewById(rootView, id);
      if (switchAccountAutoLogout == null) {
        break missingId;
      }

      id = ResourceIds.txt_auto_logout_time;
      CustomTextView autoLogoutTimeTxt = ViewBindings.findChildViewById(rootView, id);
      if (autoLogoutTimeTxt == null) {
        break missingId;
      }

      // Throws a ClassCastException if the layout root is not a LinearLayout.
      return new DeactivateBinding((LinearLayout) rootView, autoLogoutTimeBtn, backBtn,
          deactivateBtn, switchAccountAutoLogout, autoLogoutTimeTxt);
    }
    // For example, if the switch_account_auto_logout view is absent, id holds that id, the message
    // names it, and txt_auto_logout_time is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
