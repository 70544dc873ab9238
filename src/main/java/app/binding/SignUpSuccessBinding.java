/*
 * Inflates or wraps the sign-up-success layout and keeps typed references to its four required
 * child views under a LinearLayout root. Each inflate call ends in bind, which looks up
 * complain_one, complain_two, gotoLogin and one in that order. It then either builds the immutable
 * binding or throws, naming the first id it could not find.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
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

public final class SignUpSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView complainOne;

  @NonNull
  public final CustomTextView complainTwo;

  @NonNull
  public final LanButton gotoLogin;

  @NonNull
  public final CustomTextView one;

  private SignUpSuccessBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView complainOne, @NonNull CustomTextView complainTwo,
      @NonNull LanButton gotoLogin, @NonNull CustomTextView one) {
    this.rootView = rootView;
    this.complainOne = complainOne;
    this.complainTwo = complainTwo;
    this.gotoLogin = gotoLogin;
    this.one = one;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignUpSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignUpSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. Attachment happens below, and a null parent with
    // attachToParent true fails in addView.
    View root = inflater.inflate(LayoutIds.activity_sign_up_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignUpSuccessBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips construction and leaves id set to the lookup that returned
    // null.
    missingId: {
      id = ResourceIds.complain_one;
      CustomTextView complainOne = ViewBindings.findChildViewById(rootView, id);
      if (complainOne == null) {
        break missingId;
      }

      id = ResourceIds.complain_two;
      CustomTextView complainTwo = ViewBindings.findChildViewById(rootView, id);
      if (complainTwo == null) {
        break missingId;
      }

      id = ResourceIds.gotoLogin;
      LanButton gotoLogin = ViewBindings.findChildViewById(rootView, id);
      if (gotoLogin == null) {
        break missingId;
      }

      id = ResourceIds.one;
      CustomTextView one = ViewBindings.findChildViewById(rootView, id);
      if (one == null) {
        break missingId;
      }

      // The cast requires the inflated or supplied root to be a LinearLayout, else
      // ClassCastException.
      return new SignUpSuccessBinding((LinearLayout) rootView, complainOne, complainTwo, gotoLogin,
          one);
    }
    // The resource name makes the exception message readable instead of showing a raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
