/*
 * Wraps the member list layout, a LinearLayout root with nine required descendants, including a
 * SwipeRefreshLayout, a RecyclerView and a ClearEditText. inflate builds the tree from
 * LayoutIds.activity_member_list and passes it to bind. bind looks up the nine ids in order and
 * throws naming the first absent one. On success, every public field refers to a view in the tree
 * that getRoot returns.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.ClearEditText;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MemberListBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot. Its LinearLayout type comes from the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout addMember;

  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final SwipeRefreshLayout btnRefreshView;

  @NonNull
  public final RelativeLayout llSearch;

  @NonNull
  public final RecyclerView recycleView;

  @NonNull
  public final ClearEditText searchText;

  @NonNull
  public final CustomTextView titleTxt;

  @NonNull
  public final CustomTextView toMessage;

  /**
   * Only bind calls this, after every lookup has succeeded, so no argument is null. The
   * constructor stores the references unchanged.
   */
  private MemberListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout addMember,
      @NonNull ImageView back, @NonNull LinearLayout bottomLayout,
      @NonNull SwipeRefreshLayout btnRefreshView, @NonNull RelativeLayout llSearch,
      @NonNull RecyclerView recycleView, @NonNull ClearEditText searchText,
      @NonNull CustomTextView titleTxt, @NonNull CustomTextView toMessage) {
    this.rootView = rootView;
    this.addMember = addMember;
    this.back = back;
    this.bottomLayout = bottomLayout;
    this.btnRefreshView = btnRefreshView;
    this.llSearch = llSearch;
    this.recycleView = recycleView;
    this.searchText = searchText;
    this.titleTxt = titleTxt;
    this.toMessage = toMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberListBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must add getRoot to a view
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemberListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; attachToRoot stays false and attaching is done
    // below. That step needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(LayoutIds.activity_member_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one ends in the exception below.
    int id;
    missingId: {
      // Only the first absent view is reported. If add_member and back are both missing, id is
      // add_member at the break and back is never looked up, so fixing one may surface the next.
      id = ResourceIds.add_member;
      LinearLayout addMember = ViewBindings.findChildViewById(rootView, id);
      if (addMember == null) {
        break missingId;
      }

      id = ResourceIds.back;
      // Read here as an ImageView, while ComplainSubmitBinding reads the same ResourceIds.back as
      // a CustomTextView. A type mismatch with this layout throws ClassCastException at this
      // assignment.
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = ResourceIds.btn_refresh_view;
      SwipeRefreshLayout btnRefreshView = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshView == null) {
        break missingId;
      }

      id = ResourceIds.ll_search;
      RelativeLayout llSearch = ViewBindings.findChildViewById(rootView, id);
      if (llSearch == null) {
        break missingId;
      }

      id = ResourceIds.recycle_view;
      RecyclerView recycleView = ViewBindings.findChildViewById(rootView, id);
      if (recycleView == null) {
        break missingId;
      }

      id = ResourceIds.search_text;
      ClearEditText searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      id = ResourceIds.title_txt;
      CustomTextView titleTxt = ViewBindings.findChildViewById(rootView, id);
      if (titleTxt == null) {
        break missingId;
      }

      id = ResourceIds.to_message;
      CustomTextView toMessage = ViewBindings.findChildViewById(rootView, id);
      if (toMessage == null) {
        break missingId;
      }

      // The root cast comes after all nine lookups. A root that is not a LinearLayout throws
      // ClassCastException here rather than the missing-view exception.
      return new MemberListBinding((LinearLayout) rootView, addMember, back, bottomLayout,
          btnRefreshView, llSearch, recycleView, searchText, titleTxt, toMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
