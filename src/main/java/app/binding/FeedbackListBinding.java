/*
 * Binds the activity_feedback_list layout. inflate creates the tree, and bind resolves eight child
 * views under its LinearLayout root, including a RecyclerView and a PullRefreshLayout from the
 * com.baoyz.widget library. The holder is built only when every id resolves; otherwise the first
 * missing id is named in a NullPointerException.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.ContentEditText;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baoyz.widget.PullRefreshLayout;

/**
 * 反馈列表
 */
public final class FeedbackListBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView aiButton;

  @NonNull
  public final ImageView aiImg;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final ContentEditText beepSearch;

  @NonNull
  public final RelativeLayout head;

  @NonNull
  public final RecyclerView list;

  /**
   * Typed as the library's PullRefreshLayout, so the view under the mPullRefreshLayout id must be
   * that class or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final PullRefreshLayout mPullRefreshLayout;

  @NonNull
  public final CustomTextView titleView;

  private FeedbackListBinding(@NonNull LinearLayout rootView, @NonNull ImageView aiButton,
      @NonNull ImageView aiImg, @NonNull CustomTextView back, @NonNull ContentEditText beepSearch,
      @NonNull RelativeLayout head, @NonNull RecyclerView list,
      @NonNull PullRefreshLayout mPullRefreshLayout, @NonNull CustomTextView titleView) {
    this.rootView = rootView;
    this.aiButton = aiButton;
    this.aiImg = aiImg;
    this.back = back;
    this.beepSearch = beepSearch;
    this.head = head;
    this.list = list;
    this.mPullRefreshLayout = mPullRefreshLayout;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackListBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given with attach set to false, so the call returns the inflated root rather
    // than parent, and that root is what bind starts from.
    View root = inflater.inflate(ResourceIds2.activity_feedback_list, parent, false);
    // Adding the view by hand keeps the binding's root the new view; parent must be non-null in
    // this branch, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackListBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // ai_button is checked first, so on a root lacking all of these ids the error names
      // ai_button and no later lookup runs.
      id = ResourceIds.ai_button;
      ImageView aiButton = ViewBindings.findChildViewById(rootView, id);
      if (aiButton == null) {
        break missingId;
      }

      id = ResourceIds.ai_img;
      ImageView aiImg = ViewBindings.findChildViewById(rootView, id);
      if (aiImg == null) {
        break missingId;
      }

      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.beepSearch;
      ContentEditText beepSearch = ViewBindings.findChildViewById(rootView, id);
      if (beepSearch == null) {
        break missingId;
      }

      id = ResourceIds.head;
      RelativeLayout head = ViewBindings.findChildViewById(rootView, id);
      if (head == null) {
        break missingId;
      }

      id = ResourceIds.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = ResourceIds.mPullRefreshLayout;
      PullRefreshLayout mPullRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (mPullRefreshLayout == null) {
        break missingId;
      }

      id = ResourceIds.title_view;
      CustomTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root is cast to LinearLayout last, after all lookups; a mismatched root that holds
      // every id throws ClassCastException here.
      return new FeedbackListBinding((LinearLayout) rootView, aiButton, aiImg, back, beepSearch,
          head, list, mPullRefreshLayout, titleView);
    }
    // Names the resource whose id the failed lookup left in id, for example back when only that
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
