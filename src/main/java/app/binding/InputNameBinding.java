/*
 * Wraps the views of the name-input layout in one object: inflate builds the view tree and hands
 * its root to bind, which finds each required child by ID and passes them to the private
 * constructor, failing with the first ID that is absent. Callers read the views straight from the
 * public final fields, and getRoot returns the top LinearLayout, which is the same object held in
 * main.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.ybq.android.spinkit.SpinKitView;

public final class InputNameBinding implements ViewBinding {
  private final LinearLayout rootView;

  @NonNull
  public final View hintDivider;

  @NonNull
  public final CustomTextView hintTV;

  @NonNull
  public final LinearLayout llLoginPolicy;

  /**
   * Same object as rootView, because bind fills it by casting the root instead of searching for a
   * child.
   */
  @NonNull
  public final LinearLayout main;

  @NonNull
  public final ClearEditText nameInput;

  @NonNull
  public final LanButton signUp;

  @NonNull
  public final SpinKitView signUpAnim;

  @NonNull
  public final CustomTextView policyText;

  @NonNull
  public final CustomTextView privacyText;

  private InputNameBinding(@NonNull LinearLayout rootView, @NonNull View hintDivider,
      @NonNull CustomTextView hintTV, @NonNull LinearLayout llLoginPolicy,
      @NonNull LinearLayout main, @NonNull ClearEditText nameInput, @NonNull LanButton signUp,
      @NonNull SpinKitView signUpAnim, @NonNull CustomTextView tvPolicy,
      @NonNull CustomTextView tvPrivacy) {
    this.rootView = rootView;
    this.hintDivider = hintDivider;
    this.hintTV = hintTV;
    this.llLoginPolicy = llLoginPolicy;
    this.main = main;
    this.nameInput = nameInput;
    this.signUp = signUp;
    this.signUpAnim = signUpAnim;
    this.policyText = tvPolicy;
    this.privacyText = tvPrivacy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputNameBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root, which bind needs, rather than the
    // parent; the parent still supplies layout params, and attaching is done separately below.
    View root = inflater.inflate(LayoutIds.activity_input_name, parent, false);
    if (attachToParent) {
      // A caller asking to attach must pass a parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputNameBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // id is set before each lookup so that after a break it still holds the ID that failed.
      // Lookups run in this order, so when several views are absent, the first one here is the one
      // named.
      id = ResourceIds.hintDivider;
      // The result's type comes from the assignment target, so a view of the wrong class under
      // this ID throws ClassCastException instead of reaching the break.
      View hintDivider = ViewBindings.findChildViewById(rootView, id);
      if (hintDivider == null) {
        break missingId;
      }

      id = ResourceIds.hintTV;
      CustomTextView hintTV = ViewBindings.findChildViewById(rootView, id);
      if (hintTV == null) {
        break missingId;
      }

      id = ResourceIds.ll_login_policy;
      LinearLayout llLoginPolicy = ViewBindings.findChildViewById(rootView, id);
      if (llLoginPolicy == null) {
        break missingId;
      }

      // The root is cast rather than searched for; a root that is not a LinearLayout throws
      // ClassCastException here, before the remaining lookups run.
      LinearLayout main = (LinearLayout) rootView;

      id = ResourceIds.nameInput;
      ClearEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = ResourceIds.signUp;
      LanButton signUp = ViewBindings.findChildViewById(rootView, id);
      if (signUp == null) {
        break missingId;
      }

      id = ResourceIds.signUpAnim;
      SpinKitView signUpAnim = ViewBindings.findChildViewById(rootView, id);
      if (signUpAnim == null) {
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

      return new InputNameBinding((LinearLayout) rootView, hintDivider, hintTV, llLoginPolicy,
          main, nameInput, signUp, signUpAnim, tvPolicy, tvPrivacy);
    }
    // Reached only through a break; getResourceName turns the int into the package-qualified
    // resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
