/*
 * Wraps the app logo layout, a LinearLayout holding a logo image and an app name text, so callers
 * get typed references instead of repeated id lookups. Callers either use inflate, which builds
 * the view tree and passes it to bind, or call bind on a tree they already hold. bind fills the
 * three child fields, or throws naming the first view that is absent.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AppLogoLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivLogoImage;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final CustomTextView tvAppName;

  private AppLogoLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivLogoImage,
      @NonNull LinearLayout container, @NonNull CustomTextView tvAppName) {
    this.rootView = rootView;
    this.ivLogoImage = ivLogoImage;
    this.container = container;
    this.tvAppName = tvAppName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppLogoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppLogoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so it can supply layout params while attaching
    // stays under this method's control. attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(LayoutIds.app_logo_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppLogoLayoutBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one ends in the exception below.
    int id;
    missingId: {
      id = ResourceIds.iv_logo_image;
      ImageView ivLogoImage = ViewBindings.findChildViewById(rootView, id);
      if (ivLogoImage == null) {
        break missingId;
      }

      LinearLayout container = (LinearLayout) rootView;

      id = ResourceIds.tv_app_name;
      CustomTextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      return new AppLogoLayoutBinding((LinearLayout) rootView, ivLogoImage, container, tvAppName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
