/*
 * Gives typed access to the views of the auto-logout time layout, so callers need no id lookups of
 * their own. Both inflate overloads build the view tree and hand its root to bind. bind looks up
 * sixteen required children by id and passes them to the private constructor only once every
 * lookup has succeeded. If any view is absent, bind stops at that view and throws a
 * NullPointerException naming its id. All references are final, so one binding stays tied to one
 * view tree.
 */
package app.binding;

import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AutoLogoutTimeBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it already typed as a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnBack;

  /**
   * The image, layout and txt fields come in five groups with the suffixes 1, 3, 6, 12 and 24.
   * Each suffix matches the suffix of the resource id that bind looks up for that field.
   */
  @NonNull
  public final ImageView image1;

  @NonNull
  public final ImageView image12;

  @NonNull
  public final ImageView image24;

  @NonNull
  public final ImageView image3;

  @NonNull
  public final ImageView image6;

  @NonNull
  public final LinearLayout layout1;

  @NonNull
  public final LinearLayout layout12;

  @NonNull
  public final LinearLayout layout24;

  @NonNull
  public final LinearLayout layout3;

  @NonNull
  public final LinearLayout layout6;

  @NonNull
  public final CustomTextView txt1;

  @NonNull
  public final CustomTextView txt12;

  @NonNull
  public final CustomTextView txt24;

  @NonNull
  public final CustomTextView txt3;

  @NonNull
  public final CustomTextView txt6;

  /**
   * Private, so bind is the only way to get an instance, and each argument has already passed its
   * null check there.
   */
  private AutoLogoutTimeBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnBack,
      @NonNull ImageView image1, @NonNull ImageView image12, @NonNull ImageView image24,
      @NonNull ImageView image3, @NonNull ImageView image6, @NonNull LinearLayout layout1,
      @NonNull LinearLayout layout12, @NonNull LinearLayout layout24, @NonNull LinearLayout layout3,
      @NonNull LinearLayout layout6, @NonNull CustomTextView txt1, @NonNull CustomTextView txt12,
      @NonNull CustomTextView txt24, @NonNull CustomTextView txt3, @NonNull CustomTextView txt6) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.image1 = image1;
    this.image12 = image12;
    this.image24 = image24;
    this.image3 = image3;
    this.image6 = image6;
    this.layout1 = layout1;
    this.layout12 = layout12;
    this.layout24 = layout24;
    this.layout3 = layout3;
    this.layout6 = layout6;
    this.txt1 = txt1;
    this.txt12 = txt12;
    this.txt24 = txt24;
    this.txt3 = txt3;
    this.txt6 = txt6;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AutoLogoutTimeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means LayoutInflater ignores the root's layout_ attributes. The caller
    // must attach the returned root to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoLogoutTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so LayoutInflater can build layout params for
    // the root from the parent's type. Attaching is left to the next step, because attaching here
    // would make inflate return the parent rather than the layout root that bind expects.
    View root = inflater.inflate(app.im.LayoutIds.activity_auto_logout_time, parent, false);
    // When this is true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoLogoutTimeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Each step assigns id before its search, so after a break id still holds the id of the failed
    // lookup. The only normal way out of the block is the return, so the code after it runs only
    // on failure.
    missingId: {
      // ViewBindings.findChildViewById searches the children of rootView. The order of these
      // lookups decides which view gets reported when several are absent.
      id = app.im.ResourceIds.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = app.im.ResourceIds.image_1;
      ImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = app.im.ResourceIds.image_12;
      ImageView image12 = ViewBindings.findChildViewById(rootView, id);
      if (image12 == null) {
        break missingId;
      }

      id = app.im.ResourceIds.image_24;
      ImageView image24 = ViewBindings.findChildViewById(rootView, id);
      if (image24 == null) {
        break missingId;
      }

      id = app.im.ResourceIds.image_3;
      ImageView image3 = ViewBindings.findChildViewById(rootView, id);
      if (image3 == null) {
        break missingId;
      }

      id = app.im.ResourceIds.image_6;
      ImageView image6 = ViewBindings.findChildViewById(rootView, id);
      if (image6 == null) {
        break missingId;
      }

      id = app.im.ResourceIds.layout_1;
      LinearLayout layout1 = ViewBindings.findChildViewById(rootView, id);
      if (layout1 == null) {
        break missingId;
      }

      id = app.im.ResourceIds.layout_12;
      LinearLayout layout12 = ViewBindings.findChildViewById(rootView, id);
      if (layout12 == null) {
        break missingId;
      }

      id = app.im.ResourceIds.layout_24;
      LinearLayout layout24 = ViewBindings.findChildViewById(rootView, id);
      if (layout24 == null) {
        break missingId;
      }

      id = app.im.ResourceIds.layout_3;
      LinearLayout layout3 = ViewBindings.findChildViewById(rootView, id);
      if (layout3 == null) {
        break missingId;
      }

      id = app.im.ResourceIds.layout_6;
      LinearLayout layout6 = ViewBindings.findChildViewById(rootView, id);
      if (layout6 == null) {
        break missingId;
      }

      id = app.im.ResourceIds.txt_1;
      CustomTextView txt1 = ViewBindings.findChildViewById(rootView, id);
      if (txt1 == null) {
        break missingId;
      }

      id = app.im.ResourceIds.txt_12;
      CustomTextView txt12 = ViewBindings.findChildViewById(rootView, id);
      if (txt12 == null) {
        break missingId;
      }

      id = app.im.ResourceIds.txt_24;
      CustomTextView txt24 = ViewBindings.findChildViewById(rootView, id);
      if (txt24 == null) {
        break missingId;
      }

      id = app.im.ResourceIds.txt_3;
      CustomTextView txt3 = ViewBindings.findChildViewById(rootView, id);
      if (txt3 == null) {
        break missingId;
      }

      id = app.im.ResourceIds.txt_6;
      CustomTextView txt6 = ViewBindings.findChildViewById(rootView, id);
      if (txt6 == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout. Any other root type fails here
      // with a ClassCastException, even when all sixteen children were found.
      return new AutoLogoutTimeBinding((LinearLayout) rootView, btnBack, image1, image12, image24,
          image3, image6, layout1, layout12, layout24, layout3, layout6, txt1, txt12, txt24, txt3,
          txt6);
    }
    // getResourceName turns the numeric id into its full resource name for the message. For
    // example, if btn_back and image_1 are found but image_12 is not, id holds image_12 at this
    // point, the message names it, and the remaining thirteen lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
