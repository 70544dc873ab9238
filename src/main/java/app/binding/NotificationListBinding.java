/*
 * Binds the LayoutIds.fragment_notification_list layout. inflate creates the view tree, and bind
 * finds the PullRefreshLayout, the RecyclerView and the empty-hint CustomTextView by id before
 * calling the private constructor. The root RelativeLayout is stored twice, privately as rootView
 * for getRoot and publicly as container, so container needs no lookup. A missing child ends in a
 * NullPointerException naming its resource id.
 */
package app.binding;

import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baoyz.widget.PullRefreshLayout;

import app.im.LayoutIds;
import app.im.ResourceIds;

public final class NotificationListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final CustomTextView emptyHint;

  @NonNull
  public final RecyclerView notificationList;

  @NonNull
  public final PullRefreshLayout pullRefreshLayout;

  /**
   * Parameters run in a different order from the fields, and bind passes them by position, so
   * reordering either side means reordering the other.
   */
  private NotificationListBinding(@NonNull RelativeLayout rootView,
      @NonNull PullRefreshLayout pullRefreshLayout, @NonNull RecyclerView notificationList,
      @NonNull CustomTextView emptyHint, @NonNull RelativeLayout container) {
    this.rootView = rootView;
    this.container = container;
    this.emptyHint = emptyHint;
    this.notificationList = notificationList;
    this.pullRefreshLayout = pullRefreshLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind always receives this layout's own root; parent only
    // helps build its layout params.
    View root = inflater.inflate(LayoutIds.fragment_notification_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationListBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // Checked in this order, so when several views are missing, mPullRefreshLayout is reported
      // before mRVNotification and mTVEmptyHint.
      id = ResourceIds.mPullRefreshLayout;
      PullRefreshLayout pullRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (pullRefreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.mRVNotification;
      RecyclerView notificationList = ViewBindings.findChildViewById(rootView, id);
      if (notificationList == null) {
        break missingId;
      }

      id = ResourceIds.mTVEmptyHint;
      CustomTextView emptyHint = ViewBindings.findChildViewById(rootView, id);
      if (emptyHint == null) {
        break missingId;
      }

      // This is the root itself, so unlike the looked-up views it can never be missing. A root
      // that is not a RelativeLayout fails here with ClassCastException.
      RelativeLayout container = (RelativeLayout) rootView;

      return new NotificationListBinding((RelativeLayout) rootView, pullRefreshLayout,
          notificationList, emptyHint, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
