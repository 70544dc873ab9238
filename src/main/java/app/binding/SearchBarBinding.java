/*
 * Looks up the search bar's three child views by resource id and keeps them in final fields. The
 * constructor is private, so bind is the only way to get an instance, and it returns one only when
 * every lookup succeeds.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ui.view.ClearEditText;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The search bar layout included in other screens: the box, its search field and its icon.
 */
public final class SearchBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout searchContainer;

  @NonNull
  public final ClearEditText searchEdit;

  @NonNull
  public final ImageView searchIcon;

  private SearchBarBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout searchContainer,
      @NonNull ClearEditText searchEdit, @NonNull ImageView searchIcon) {
    this.rootView = rootView;
    this.searchContainer = searchContainer;
    this.searchEdit = searchEdit;
    this.searchIcon = searchIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBarBinding bind(@NonNull View rootView) {
    // Set again before each lookup, so after a break it still holds the id whose view came back
    // null.
    int id;
    // Each break skips the return and falls through to the throw below, so reaching the return
    // means all three views were found.
    missingId: {
      id = ResourceIds.ll_search;
      RelativeLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = ResourceIds.et_search;
      ClearEditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = ResourceIds.iv_search;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws a ClassCastException.
      return new SearchBarBinding((LinearLayout) rootView, searchContainer, searchEdit, searchIcon);
    }
    // For example, when et_search has no match, id still holds it here, and the message ends with
    // that view's resource name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
