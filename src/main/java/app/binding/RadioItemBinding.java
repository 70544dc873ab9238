/*
 * Binds the item_radio layout, a ConstraintLayout root holding an ImageView and a CustomTextView,
 * to two final fields. inflate creates the tree, and bind looks up iVRadio and then tVTitle. It
 * builds the binding only when both are found and otherwise throws a NullPointerException naming
 * the missing id.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RadioItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView radio;

  @NonNull
  public final CustomTextView title;

  private RadioItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView radio,
      @NonNull CustomTextView title) {
    this.rootView = rootView;
    this.radio = radio;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RadioItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater returns the item root itself, which bind needs; parent still
    // supplies layout params, and a true flag requires a non-null parent.
    View root = inflater.inflate(LayoutIds.item_radio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioItemBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its resource name.
    int id;
    missingId: {
      id = ResourceIds.iVRadio;
      // The generic lookup result is cast to ImageView at this assignment.
      ImageView radio = ViewBindings.findChildViewById(rootView, id);
      if (radio == null) {
        break missingId;
      }

      id = ResourceIds.tVTitle;
      CustomTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Requires the item's top-level element to be a ConstraintLayout; otherwise this cast throws
      // ClassCastException.
      return new RadioItemBinding((ConstraintLayout) rootView, radio, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
