/*
 * Inflates or wraps an item layout whose ConstraintLayout root holds one RoundImageView, exposed
 * as mIVReadPackageThumb. Both inflate overloads pass the new root to bind, which looks the image
 * view up and either throws with its resource name or returns a binding over both views.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.RoundImageView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RedPackageThemeItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundImageView mIVReadPackageThumb;

  private RedPackageThemeItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundImageView mIVReadPackageThumb) {
    this.rootView = rootView;
    this.mIVReadPackageThumb = mIVReadPackageThumb;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RedPackageThemeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RedPackageThemeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens below, so bind always
    // receives the inflated root.
    View root = inflater.inflate(LayoutIds.item_redpackage_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RedPackageThemeItemBinding bind(@NonNull View rootView) {
    // With a single lookup, the id is fixed when it is declared, so no labeled block is needed to
    // know which view was missing.
    int id = ResourceIds.mIVReadPackageThumb;
    RoundImageView mIVReadPackageThumb = ViewBindings.findChildViewById(rootView, id);
    if (mIVReadPackageThumb == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    } {
      // Casting the root needs it to be a ConstraintLayout; a layout with another root type throws
      // ClassCastException here instead of the missing-view exception.
      return new RedPackageThemeItemBinding((ConstraintLayout) rootView, mIVReadPackageThumb);
    }
  }
}
