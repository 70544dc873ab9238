/*
 * Binds a layout whose root is a RelativeLayout to typed references for a button-like text view, a
 * bottom LinearLayout and a RecyclerView. Either inflate overload produces the root and passes it
 * to bind. bind checks the three ids in order and throws a NullPointerException naming the first
 * one not found; otherwise it returns the binding.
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

public final class StampLayoutBinding implements ViewBinding {
  /**
   * Unlike the LinearLayout roots of sibling bindings, this root is a RelativeLayout, and getRoot
   * returns that type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomTextView ensureBtn;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final RecyclerView recyclerView;

  private StampLayoutBinding(@NonNull RelativeLayout rootView, @NonNull CustomTextView ensureBtn,
      @NonNull LinearLayout llBottom, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.ensureBtn = ensureBtn;
    this.llBottom = llBottom;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StampLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StampLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false; the addView below attaches when asked, so parent must be
    // non-null then.
    View root = inflater.inflate(LayoutIds.activity_stamp_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StampLayoutBinding bind(@NonNull View rootView) {
    // id always holds the lookup in progress, so the error names the missing view.
    int id;
    missingId: {
      id = ResourceIds.ensureBtn;
      CustomTextView ensureBtn = ViewBindings.findChildViewById(rootView, id);
      if (ensureBtn == null) {
        break missingId;
      }

      id = ResourceIds.ll_bottom;
      LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      // The field recyclerView is looked up under the id named rv, so a missing list is reported
      // as rv.
      id = ResourceIds.rv;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails here with ClassCastException once all three
      // lookups succeed.
      return new StampLayoutBinding((RelativeLayout) rootView, ensureBtn, llBottom, recyclerView);
    }
    // Resolves the id of the lookup that failed into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
