/*
 * Wraps the inflated activity_new_complaint_list layout: nine child views, including a
 * PullRefreshLayout and a RecyclerView, plus the LinearLayout root. inflate builds the view tree
 * and passes it to bind, which resolves each id in a fixed order and constructs the binding only
 * when every view is found. Otherwise bind throws with the resource name of the first missing id.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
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

import com.baoyz.widget.PullRefreshLayout;

public final class NewComplaintListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView addView;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final CustomTextView bulkView;

  @NonNull
  public final CustomTextView cancelView;

  /**
   * Bound from ResourceIds.mPullRefreshLayout; the field name differs from the id name, so
   * searches by id must use the latter.
   */
  @NonNull
  public final PullRefreshLayout pullRefreshLayout;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final CustomTextView recalledView;

  /**
   * The list view, typed as androidx RecyclerView; bound from ResourceIds.recycle_view.
   */
  @NonNull
  public final RecyclerView recycleView;

  @NonNull
  public final CustomTextView titleHint;

  /**
   * Private; callers obtain instances only through bind or inflate, which pass every view in this
   * parameter order.
   */
  private NewComplaintListBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView addView,
      @NonNull CustomTextView back, @NonNull CustomTextView bulkView,
      @NonNull CustomTextView cancelView, @NonNull PullRefreshLayout pullRefreshLayout,
      @NonNull RelativeLayout mainHead, @NonNull CustomTextView recalledView,
      @NonNull RecyclerView recycleView, @NonNull CustomTextView titleHint) {
    this.rootView = rootView;
    this.addView = addView;
    this.back = back;
    this.bulkView = bulkView;
    this.cancelView = cancelView;
    this.pullRefreshLayout = pullRefreshLayout;
    this.mainHead = mainHead;
    this.recalledView = recalledView;
    this.recycleView = recycleView;
    this.titleHint = titleHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewComplaintListBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewComplaintListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent contributes layout params only; attachment depends solely on attachToParent
    // below.
    View root = inflater.inflate(ResourceIds2.activity_new_complaint_list, parent, false);
    // Requires a non-null parent whenever attachToParent is true, because addView is invoked on
    // it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewComplaintListBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it holds the id of the absent view.
    int id;
    missingId: {
      id = ResourceIds.add_view;
      CustomTextView addView = ViewBindings.findChildViewById(rootView, id);
      if (addView == null) {
        break missingId;
      }

      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.bulk_view;
      CustomTextView bulkView = ViewBindings.findChildViewById(rootView, id);
      if (bulkView == null) {
        break missingId;
      }

      id = ResourceIds.cancel_view;
      CustomTextView cancelView = ViewBindings.findChildViewById(rootView, id);
      if (cancelView == null) {
        break missingId;
      }

      // The lookup result is assigned to PullRefreshLayout from com.baoyz.widget, so the layout
      // must declare that class under this id.
      id = ResourceIds.mPullRefreshLayout;
      PullRefreshLayout pullRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (pullRefreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.recalled_view;
      CustomTextView recalledView = ViewBindings.findChildViewById(rootView, id);
      if (recalledView == null) {
        break missingId;
      }

      id = ResourceIds.recycle_view;
      RecyclerView recycleView = ViewBindings.findChildViewById(rootView, id);
      if (recycleView == null) {
        break missingId;
      }

      id = ResourceIds.title_hint;
      CustomTextView titleHint = ViewBindings.findChildViewById(rootView, id);
      if (titleHint == null) {
        break missingId;
      }

      // The root cast to LinearLayout throws ClassCastException for any other root class, even
      // when all nine children were found.
      return new NewComplaintListBinding((LinearLayout) rootView, addView, back, bulkView,
          cancelView, pullRefreshLayout, mainHead, recalledView, recycleView, titleHint);
    }
    // Converts the failed id to its resource name; with several ids absent, only the first in
    // check order, starting at add_view, is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
