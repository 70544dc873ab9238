/*
 * Wraps the approval notice layout, a LinearLayout root with five required descendants, including
 * a PullRefreshLayout from com.baoyz.widget and a RecyclerView, plus container, which is the root
 * itself. inflate builds the tree and passes it to bind. bind looks up each descendant in order
 * and throws naming the first absent one, so a returned binding has no null fields.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CircleImageView;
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

import com.baoyz.widget.PullRefreshLayout;

public final class ApprovalNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView approvalNoticeIcon;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final PullRefreshLayout pullRefreshLayout;

  @NonNull
  public final RecyclerView approvalNotificationList;

  @NonNull
  public final CustomTextView emptyText;

  /**
   * The same object as rootView. bind casts the root for it, since findChildViewById skips the
   * root.
   */
  @NonNull
  public final LinearLayout container;

  private ApprovalNoticeBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView approvalNoticeIcon, @NonNull ImageView backIcon,
      @NonNull PullRefreshLayout pullRefreshLayout, @NonNull RecyclerView approvalNotificationList,
      @NonNull CustomTextView emptyText, @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.approvalNoticeIcon = approvalNoticeIcon;
    this.backIcon = backIcon;
    this.pullRefreshLayout = pullRefreshLayout;
    this.approvalNotificationList = approvalNotificationList;
    this.emptyText = emptyText;
    this.container = container;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApprovalNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApprovalNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that attaching happens below; the parent only informs layout
    // params. attachToParent true requires a non-null parent.
    View root = inflater.inflate(LayoutIds.activity_approval_notice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApprovalNoticeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one ends in the exception below.
    int id;
    missingId: {
      // Field names here do not follow the ids: mIVApprovalNotice fills approvalNoticeIcon,
      // mIVBack fills backIcon, and so on. Renaming a layout id means changing the constant here,
      // not the public field.
      id = ResourceIds.mIVApprovalNotice;
      CircleImageView approvalNoticeIcon = ViewBindings.findChildViewById(rootView, id);
      if (approvalNoticeIcon == null) {
        break missingId;
      }

      id = ResourceIds.mIVBack;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      id = ResourceIds.mLayoutPullRefresh;
      PullRefreshLayout pullRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (pullRefreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.mRVApprovalNotification;
      RecyclerView approvalNotificationList = ViewBindings.findChildViewById(rootView, id);
      if (approvalNotificationList == null) {
        break missingId;
      }

      id = ResourceIds.mTVEmpty;
      CustomTextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // Cast after the five lookups and before construction. A root of another class passes every
      // lookup and then throws ClassCastException here.
      LinearLayout container = (LinearLayout) rootView;

      return new ApprovalNoticeBinding((LinearLayout) rootView, approvalNoticeIcon, backIcon,
          pullRefreshLayout, approvalNotificationList, emptyText, container);
    }
    // id holds whichever of the five ids was set last, which is the absent one. For example, if
    // only mTVEmpty is missing, the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
