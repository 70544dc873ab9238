/*
 * Binds LayoutIds.activity_box_reset_pwd_success: inflate builds the view tree and passes its root
 * to bind, which looks up back, go and main_head in that order. It builds the binding only if all
 * three exist, and otherwise throws a NullPointerException naming the first missing id.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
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

/**
 * View binding for the activity_box_reset_pwd_success layout.
 */
public final class BoxResetPwdSuccessBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final CustomTextView go;

  @NonNull
  public final RelativeLayout mainHead;

  /**
   * back and go are both CustomTextView, so their order here and in the call in bind must match or
   * the two fields swap silently.
   */
  private BoxResetPwdSuccessBinding(
      @NonNull LinearLayout rootView,
      @NonNull CustomTextView back,
      @NonNull CustomTextView go,
      @NonNull RelativeLayout mainHead
  ) {
    this.rootView = rootView;
    this.back = back;
    this.go = go;
    this.mainHead = mainHead;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxResetPwdSuccessBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

  @NonNull
  public static BoxResetPwdSuccessBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent
  ) {
    // Inflates without attaching and calls addView only when asked; parent must be non-null in
    // that case.
    View root = inflater.inflate(LayoutIds.activity_box_reset_pwd_success, parent, false);
    if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

  @NonNull
  public static BoxResetPwdSuccessBinding bind(@NonNull View rootView) {
        // Updated before each lookup so the throw reports the first missing view; with back and go
        // present but main_head absent, id is ResourceIds.main_head.
        int id;
    missingId: {
    id = ResourceIds.back;
    CustomTextView back = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (back == null) {
      break missingId;
    }

    id = ResourceIds.go;
    CustomTextView go = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (go == null) {
      break missingId;
    }

    id = ResourceIds.main_head;
    RelativeLayout mainHead = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
    if (mainHead == null) {
      break missingId;
    }

    // The root is cast, not looked up; a root other than LinearLayout throws ClassCastException.
    return new BoxResetPwdSuccessBinding((LinearLayout) rootView, back, go, mainHead);
    }
    throw missingId(rootView, id);
  }

  /**
   * getResourceName throws Resources.NotFoundException for an id that is not a known resource.
   */
  private static RuntimeException missingId(@NonNull View rootView, int id) {
        final String resourceName = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
