/*
 * Binds the views of the layout LayoutIds.activity_new_manage_online_device to public fields: a
 * RecyclerView, a header layout and a back text. The inflate methods inflate the layout and pass
 * its root to bind, which also accepts a view inflated elsewhere. bind looks up the ids list,
 * main_head and tv_title_back in that order and builds the instance only when all three exist;
 * otherwise it throws naming the first missing id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NewManageOnlineDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from the id list in the layout; any adapter or layout manager must be set up by the
   * caller.
   */
  @NonNull
  public final RecyclerView onlineDeviceList;

  @NonNull
  public final RelativeLayout mainHeadLayout;

  @NonNull
  public final CustomTextView tvTitleBackText;

  /**
   * Private, so instances come only from bind after all three lookups have succeeded.
   */
  private NewManageOnlineDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView onlineDeviceList, @NonNull RelativeLayout mainHeadLayout,
      @NonNull CustomTextView tvTitleBackText) {
    this.rootView = rootView;
    this.onlineDeviceList = onlineDeviceList;
    this.mainHeadLayout = mainHeadLayout;
    this.tvTitleBackText = tvTitleBackText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewManageOnlineDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewManageOnlineDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, supplies only layout params; attaching is left to the addView below,
    // which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.activity_new_manage_online_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewManageOnlineDeviceBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks here to the error path, with id still naming the view being
    // searched.
    missingId: {
      id = ResourceIds.list;
      RecyclerView onlineDeviceList = ViewBindings.findChildViewById(rootView, id);
      if (onlineDeviceList == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHeadLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainHeadLayout == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBackText = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBackText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws a
      // ClassCastException here.
      return new NewManageOnlineDeviceBinding((LinearLayout) rootView, onlineDeviceList,
          mainHeadLayout, tvTitleBackText);
    }
    // Example: if main_head is missing but list is found, the message ends with "id/main_head".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
