/*
 * Binds the password-input layout: inflate creates the view tree and passes its root to bind,
 * which resolves five required children and builds the binding through the private constructor. If
 * a child is absent, bind throws and names the first missing ID.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InputPasswordBinding implements ViewBinding {
  private final LinearLayout rootView;

  @NonNull
  public final ClearEditText codeInput;

  @NonNull
  public final View hintDivider;

  @NonNull
  public final CustomTextView hintText;

  @NonNull
  public final LanButton nextStepButton;

  @NonNull
  public final ImageView passwordSwitch;

  private InputPasswordBinding(@NonNull LinearLayout rootView, @NonNull ClearEditText codeInput,
      @NonNull View hintDivider, @NonNull CustomTextView hintTV, @NonNull LanButton nextStep,
      @NonNull ImageView passwordSwitch) {
    this.rootView = rootView;
    this.codeInput = codeInput;
    this.hintDivider = hintDivider;
    // The constructor's parameter names differ from these two fields, so the order of arguments in
    // bind decides which view lands in each.
    this.hintText = hintTV;
    this.nextStepButton = nextStep;
    this.passwordSwitch = passwordSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own root, which bind needs, while the
    // parent still supplies layout params.
    View root = inflater.inflate(LayoutIds.activity_input_password, parent, false);
    if (attachToParent) {
      // The root is attached by hand only on request, so a parent must be given whenever
      // attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputPasswordBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Each ID is stored before its lookup, so a break leaves id pointing at the view that was
      // not found.
      id = ResourceIds.codeInput;
      ClearEditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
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

      id = ResourceIds.nextStep;
      LanButton nextStep = ViewBindings.findChildViewById(rootView, id);
      if (nextStep == null) {
        break missingId;
      }

      id = ResourceIds.passwordSwitch;
      ImageView passwordSwitch = ViewBindings.findChildViewById(rootView, id);
      if (passwordSwitch == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a LinearLayout; it
      // runs only after all five lookups succeed.
      return new InputPasswordBinding((LinearLayout) rootView, codeInput, hintDivider, hintTV,
          nextStep, passwordSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
