/*
 * Binds a layout with a background ImageView and an included logo section, which gets its own
 * nested binding. Inflate produces the root and hands it to bind. bind finds the image and the
 * include's root in order, aborting with the first missing id's name; it then passes the include's
 * root to AppLogoLayoutBinding.bind and stores the result.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/** start-up screen */
public final class StartLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView launcherBg;

  /**
   * A nested binding, not a view, built from the included layout's root found under the id named
   * logoLayout.
   */
  @NonNull
  public final AppLogoLayoutBinding logo;

  private StartLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView launcherBg,
      @NonNull AppLogoLayoutBinding logo) {
    this.rootView = rootView;
    this.launcherBg = launcherBg;
    this.logo = logo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the addView below does any attaching and needs a non-null parent.
    View root = inflater.inflate(LayoutIds.activity_start_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartLayoutBinding bind(@NonNull View rootView) {
    // id always holds the lookup in progress, so the error names the missing view.
    int id;
    missingId: {
      id = ResourceIds.launcherBG;
      ImageView launcherBg = ViewBindings.findChildViewById(rootView, id);
      if (launcherBg == null) {
        break missingId;
      }

      id = ResourceIds.logoLayout;
      // Fetched as a plain View only to confirm the include's root exists; what lies inside it is
      // left to AppLogoLayoutBinding.bind.
      View logoLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoLayout == null) {
        break missingId;
      }
      AppLogoLayoutBinding binding_logo = AppLogoLayoutBinding.bind(logoLayout);

      // The root is cast to RelativeLayout, so any other root type fails here with
      // ClassCastException.
      return new StartLayoutBinding((RelativeLayout) rootView, launcherBg, binding_logo);
    }
    // id is the lookup that broke out, so the message names launcherBG or logoLayout, whichever
    // was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
