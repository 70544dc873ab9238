/*
 * Wraps the inflated title-bar layout and gives typed references to its views. Both inflate
 * overloads inflate the layout detached, add it to the parent only on request, and then call bind.
 * bind also works on a view tree inflated elsewhere. It looks up each required child by id and
 * throws if any is absent, so a returned binding never holds a null view.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AppTitleStyle2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final CustomTextView rightView;

  @NonNull
  public final CustomTextView titleBackView;

  private AppTitleStyle2Binding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout headView, @NonNull CustomTextView tvRight,
      @NonNull CustomTextView tvTitleBack) {
    this.rootView = rootView;
    this.layout = headView;
    this.rightView = tvRight;
    this.titleBackView = tvTitleBack;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppTitleStyle2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppTitleStyle2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view, while a non-null parent still
    // supplies layout params. Attaching happens explicitly below, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(ResourceIds2.app_title_style_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppTitleStyle2Binding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // The layout field is the root itself, cast without a lookup, so the root element of the
      // layout must be a RelativeLayout.
      RelativeLayout headView = (RelativeLayout) rootView;

      id = ResourceIds.tv_right;
      CustomTextView tvRight = ViewBindings.findChildViewById(rootView, id);
      if (tvRight == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      return new AppTitleStyle2Binding((RelativeLayout) rootView, headView, tvRight, tvTitleBack);
    }
    // id holds the last id tried. For example, if tv_right resolves but tv_title_back does not,
    // the message names tv_title_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
