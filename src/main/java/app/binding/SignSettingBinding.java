/*
 * Wraps the sign-in settings layout in eight typed child-view fields. The inflate overloads build
 * the view tree and hand it to bind. bind looks each view up in a fixed order and either builds
 * the binding or throws, naming the first view it could not find. Instances exist only through
 * these static factories, because the constructor is private.
 */
package app.binding;

import ak.im.LayoutRes2;
import ak.view.AKSwitchBtn;
import app.im.R;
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
 * Typed handles to the activity_sign_setting layout: the group sign-in switch, and under it (the
 * isOpen part) the switches for automatic and public sign-in and the sign-in message.
 */
public final class SignSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AKSwitchBtn autoView;

  @NonNull
  public final CustomTextView backView;

  @NonNull
  public final LinearLayout isOpen;

  @NonNull
  public final EditText messageView;

  @NonNull
  public final AKSwitchBtn publicView;

  @NonNull
  public final CustomTextView resetView;

  @NonNull
  public final CustomTextView submitView;

  @NonNull
  public final AKSwitchBtn switchView;

  private SignSettingBinding(@NonNull LinearLayout rootView, @NonNull AKSwitchBtn autoView,
      @NonNull CustomTextView backView, @NonNull LinearLayout isOpen,
      @NonNull EditText messageView, @NonNull AKSwitchBtn publicView,
      @NonNull CustomTextView resetView, @NonNull CustomTextView submitView,
      @NonNull AKSwitchBtn switchView) {
    this.rootView = rootView;
    this.autoView = autoView;
    this.backView = backView;
    this.isOpen = isOpen;
    this.messageView = messageView;
    this.publicView = publicView;
    this.resetView = resetView;
    this.submitView = submitView;
    this.switchView = switchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no parent to generate layout params against, so the root's
   * layout_ attributes are not applied until it is added somewhere.
   */
  @NonNull
  public static SignSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached, because inflate with attach set to true would return the parent
    // instead of the layout root, and bind must get the root.
    View root = inflater.inflate(LayoutRes2.activity_sign_setting, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException after inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignSettingBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress, so the error names the missing view.
    int id;
    // The order of lookups decides which id is reported: if both autoView and switchView are
    // absent, only autoView's name appears in the exception.
    missingId: {
      id = ResourceIds.autoView;
      AKSwitchBtn autoView = ViewBindings.findChildViewById(rootView, id);
      if (autoView == null) {
        break missingId;
      }

      // Ids here mix R.id and ResourceIds constants; findChildViewById takes either as a plain
      // int.
      id = R.id.backView;
      CustomTextView backView = ViewBindings.findChildViewById(rootView, id);
      if (backView == null) {
        break missingId;
      }

      id = ResourceIds.isOpen;
      LinearLayout isOpen = ViewBindings.findChildViewById(rootView, id);
      if (isOpen == null) {
        break missingId;
      }

      id = R.id.messageView;
      EditText messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.publicView;
      AKSwitchBtn publicView = ViewBindings.findChildViewById(rootView, id);
      if (publicView == null) {
        break missingId;
      }

      id = R.id.resetView;
      CustomTextView resetView = ViewBindings.findChildViewById(rootView, id);
      if (resetView == null) {
        break missingId;
      }

      id = R.id.submitView;
      CustomTextView submitView = ViewBindings.findChildViewById(rootView, id);
      if (submitView == null) {
        break missingId;
      }

      id = R.id.switchView;
      AKSwitchBtn switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException even though
      // every child lookup succeeded.
      return new SignSettingBinding((LinearLayout) rootView, autoView, backView, isOpen,
          messageView, publicView, resetView, submitView, switchView);
    }
    // id holds the lookup that failed, so the message names that view's resource instead of a
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
