/*
 * Wraps the activity_destop_list layout so screen code can reach its list, ring and notification
 * views as typed fields. inflate builds the view tree and passes it to bind, which looks up eight
 * child views in a fixed order and throws a NullPointerException naming the first id it cannot
 * find. A successful bind fills every field once through the private constructor.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceLayouts;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DesktopListBinding implements ViewBinding {
  /**
   * Root of the tree; bind casts the received view to LinearLayout, so the layout's root must be
   * one.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final LinearLayout defaultShow;

  /**
   * Bound from the list id; the view there must be a RecyclerView, not just any View, or the
   * lookup in bind fails with a ClassCastException.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final CustomTextView manageOther;

  @NonNull
  public final CustomTextView ringHint;

  @NonNull
  public final ImageView ringHintIcon;

  @NonNull
  public final ImageView ringIcon;

  @NonNull
  public final LinearLayout systemNotifyLayout;

  private DesktopListBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView back,
      @NonNull LinearLayout defaultShow, @NonNull RecyclerView list,
      @NonNull CustomTextView manageOther, @NonNull CustomTextView ringHint,
      @NonNull ImageView ringHintIcon, @NonNull ImageView ringIcon,
      @NonNull LinearLayout systemNotifyLayout) {
    this.rootView = rootView;
    this.back = back;
    this.defaultShow = defaultShow;
    this.list = list;
    this.manageOther = manageOther;
    this.ringHint = ringHint;
    this.ringHintIcon = ringHintIcon;
    this.ringIcon = ringIcon;
    this.systemNotifyLayout = systemNotifyLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DesktopListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null; the inflater is given parent only to
   * build matching layout params and never attaches by itself.
   */
  @NonNull
  public static DesktopListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ResourceLayouts.activity_destop_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Stops at the first absent id, in the order back, default_show, list, manage_other, ring_hint,
   * ring_hint_icon, ring_icon, system_notify_layout; for example, a missing ring_hint leaves id at
   * ring_hint and skips the last three lookups.
   */
  @NonNull
  public static DesktopListBinding bind(@NonNull View rootView) {
    // The id of the last lookup is kept so a missing view can be reported by name.
    int id;
    missingId: {
      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.default_show;
      LinearLayout defaultShow = ViewBindings.findChildViewById(rootView, id);
      if (defaultShow == null) {
        break missingId;
      }

      id = ResourceIds.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = ResourceIds.manage_other;
      CustomTextView manageOther = ViewBindings.findChildViewById(rootView, id);
      if (manageOther == null) {
        break missingId;
      }

      id = ResourceIds.ring_hint;
      CustomTextView ringHint = ViewBindings.findChildViewById(rootView, id);
      if (ringHint == null) {
        break missingId;
      }

      id = ResourceIds.ring_hint_icon;
      ImageView ringHintIcon = ViewBindings.findChildViewById(rootView, id);
      if (ringHintIcon == null) {
        break missingId;
      }

      id = ResourceIds.ring_icon;
      ImageView ringIcon = ViewBindings.findChildViewById(rootView, id);
      if (ringIcon == null) {
        break missingId;
      }

      id = ResourceIds.system_notify_layout;
      LinearLayout systemNotifyLayout = ViewBindings.findChildViewById(rootView, id);
      if (systemNotifyLayout == null) {
        break missingId;
      }

      return new DesktopListBinding((LinearLayout) rootView, back, defaultShow, list, manageOther,
          ringHint, ringHintIcon, ringIcon, systemNotifyLayout);
    }
    // Converts the id left from the failed lookup into its resource name so the exception message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
