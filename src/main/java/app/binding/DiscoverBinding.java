/*
 * Binds the three views of the layout LayoutIds.activity_discover, an IP input, an error text and
 * a confirm button, to public fields. Inflating goes through inflate, which calls bind on the new
 * root. bind looks up discover_ip, error_info and sure in that order and throws naming the first
 * one it cannot find.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.ContentEditText;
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

public final class DiscoverBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ContentEditText discoverIpInput;

  @NonNull
  public final CustomTextView errorInfoText;

  @NonNull
  public final LanButton sureBtn;

  private DiscoverBinding(@NonNull LinearLayout rootView, @NonNull ContentEditText discoverIpInput,
      @NonNull CustomTextView errorInfoText, @NonNull LanButton sureBtn) {
    this.rootView = rootView;
    this.discoverIpInput = discoverIpInput;
    this.errorInfoText = errorInfoText;
    this.sureBtn = sureBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is a separate addView step, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(LayoutIds.activity_discover, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiscoverBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks to the error path with id still set to the id that was being
    // searched.
    missingId: {
      id = ResourceIds.discover_ip;
      ContentEditText discoverIpInput = ViewBindings.findChildViewById(rootView, id);
      if (discoverIpInput == null) {
        break missingId;
      }

      id = ResourceIds.error_info;
      CustomTextView errorInfoText = ViewBindings.findChildViewById(rootView, id);
      if (errorInfoText == null) {
        break missingId;
      }

      id = ResourceIds.sure;
      LanButton sureBtn = ViewBindings.findChildViewById(rootView, id);
      if (sureBtn == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed; the cast requires the layout's root to be a
      // LinearLayout.
      return new DiscoverBinding((LinearLayout) rootView, discoverIpInput, errorInfoText, sureBtn);
    }
    // Example: if error_info is the first view absent, the exception message ends with
    // "id/error_info".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
