/*
 * Binds a layout holding a RecyclerView, an ImageView, two CustomTextViews and a nested
 * LinearLayout to typed fields. Inflation goes through the inflate overloads into bind, which can
 * also take an already-inflated root. bind looks up each child in order and stops at the first one
 * missing, reporting its resource name. One field, contentLayout, is not looked up at all but is
 * the root itself.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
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

public final class ManagerLanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up under the id named back, so a missing view is reported as back, not as backImage.
   */
  @NonNull
  public final ImageView backImage;

  @NonNull
  public final CustomTextView choseLan;

  @NonNull
  public final RecyclerView lanList;

  /**
   * Holds the same object as rootView, so getRoot and contentLayout refer to one view.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout setLanLayout;

  @NonNull
  public final CustomTextView t11;

  private ManagerLanBinding(@NonNull LinearLayout rootView, @NonNull ImageView backImage,
      @NonNull CustomTextView choseLan, @NonNull RecyclerView lanList,
      @NonNull LinearLayout contentLayout, @NonNull LinearLayout setLanLayout,
      @NonNull CustomTextView t11) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.choseLan = choseLan;
    this.lanList = lanList;
    this.contentLayout = contentLayout;
    this.setLanLayout = setLanLayout;
    this.t11 = t11;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManagerLanBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManagerLanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the single addView below is the only attach; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(LayoutIds.activity_manager_lan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManagerLanBinding bind(@NonNull View rootView) {
    // id always holds the lookup in progress, so the error names the missing view.
    int id;
    missingId: {
      id = ResourceIds.back;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = ResourceIds.chose_lan;
      CustomTextView choseLan = ViewBindings.findChildViewById(rootView, id);
      if (choseLan == null) {
        break missingId;
      }

      id = ResourceIds.lan_list;
      RecyclerView lanList = ViewBindings.findChildViewById(rootView, id);
      if (lanList == null) {
        break missingId;
      }

      // No lookup: the root itself is cast, and id is left unchanged. A non-LinearLayout root
      // therefore fails here with ClassCastException, before set_lan_layout and t11 are searched.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = ResourceIds.set_lan_layout;
      LinearLayout setLanLayout = ViewBindings.findChildViewById(rootView, id);
      if (setLanLayout == null) {
        break missingId;
      }

      id = ResourceIds.t11;
      CustomTextView t11 = ViewBindings.findChildViewById(rootView, id);
      if (t11 == null) {
        break missingId;
      }

      // The root is cast again for the rootView field; both casts yield the same object.
      return new ManagerLanBinding((LinearLayout) rootView, backImage, choseLan, lanList,
          contentLayout, setLanLayout, t11);
    }
    // id holds the last lookup started, so the message names the view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
