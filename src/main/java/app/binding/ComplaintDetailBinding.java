/*
 * Binds the complaint-detail screen: a header with back and cancel texts, a title hint, a list,
 * and a bottom view. The inflate overloads inflate the layout detached, optionally add it to the
 * parent, and hand it to bind. bind also accepts an existing tree and checks six children in a
 * fixed order. It either builds a binding with every field non-null or throws, naming the first id
 * that did not resolve.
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

public final class ComplaintDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView back;

  /**
   * Typed only as View, so the bottom id can belong to any kind of view.
   */
  @NonNull
  public final View bottom;

  @NonNull
  public final CustomTextView cancel;

  @NonNull
  public final RecyclerView contentList;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final CustomTextView titleHint;

  private ComplaintDetailBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView back,
      @NonNull View bottom, @NonNull CustomTextView cancel, @NonNull RecyclerView contentList,
      @NonNull RelativeLayout mainHead, @NonNull CustomTextView titleHint) {
    this.rootView = rootView;
    this.back = back;
    this.bottom = bottom;
    this.cancel = cancel;
    this.contentList = contentList;
    this.mainHead = mainHead;
    this.titleHint = titleHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComplaintDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComplaintDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; a given parent only contributes layout params, and
    // attachToParent with a null parent fails at addView.
    View root = inflater.inflate(ResourceIds2.activity_complaint_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComplaintDetailBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Setting id before each lookup lets the shared error path below report the exact view that
      // failed. Only the first failure in this order is reported.
      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.bottom;
      View bottom = ViewBindings.findChildViewById(rootView, id);
      if (bottom == null) {
        break missingId;
      }

      id = ResourceIds.cancel;
      CustomTextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = ResourceIds.content_list;
      // The generic return type makes this assignment the cast point, so a non-RecyclerView under
      // content_list throws ClassCastException instead of breaking out.
      RecyclerView contentList = ViewBindings.findChildViewById(rootView, id);
      if (contentList == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.title_hint;
      CustomTextView titleHint = ViewBindings.findChildViewById(rootView, id);
      if (titleHint == null) {
        break missingId;
      }

      // The root is cast unchecked, so the layout's root element must be a LinearLayout.
      return new ComplaintDetailBinding((LinearLayout) rootView, back, bottom, cancel, contentList,
          mainHead, titleHint);
    }
    // For example, if back, bottom, and cancel resolve but content_list does not, id holds
    // ResourceIds.content_list and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
