/*
 * Binds a screen made of one RelativeLayout and nine CustomTextView children to typed, non-null
 * fields. Either inflate overload ends in bind, which can also wrap a root inflated elsewhere.
 * bind fetches the ten children one after another and stops at the first id that is absent,
 * raising NullPointerException with that id's resource name. Only when all ten are found does it
 * build the binding around the root cast to LinearLayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ComplainBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot; every child reference below is a descendant found under
   * this view.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final CustomTextView eight;

  @NonNull
  public final CustomTextView five;

  @NonNull
  public final CustomTextView four;

  @NonNull
  public final RelativeLayout head;

  @NonNull
  public final CustomTextView one;

  @NonNull
  public final CustomTextView seven;

  @NonNull
  public final CustomTextView six;

  @NonNull
  public final CustomTextView three;

  @NonNull
  public final CustomTextView two;

  private ComplainBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView back,
      @NonNull CustomTextView eight, @NonNull CustomTextView five, @NonNull CustomTextView four,
      @NonNull RelativeLayout head, @NonNull CustomTextView one, @NonNull CustomTextView seven,
      @NonNull CustomTextView six, @NonNull CustomTextView three, @NonNull CustomTextView two) {
    this.rootView = rootView;
    this.back = back;
    this.eight = eight;
    this.five = five;
    this.four = four;
    this.head = head;
    this.one = one;
    this.seven = seven;
    this.six = six;
    this.three = three;
    this.two = two;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComplainBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching; the caller adds the returned root
    // wherever it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComplainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here so that the parent gives layout params only; attaching,
    // when asked, is done by the addView call, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds.activity_complain, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComplainBinding bind(@NonNull View rootView) {
    // id always holds the lookup in progress, so the error names the missing view.
    int id;
    // Lookups run in the order back, eight, five, four, head, one, seven, six, three, two, so when
    // several views are absent the error names the first in that order; with both one and two
    // missing it reports one.
    missingId: {
      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.eight;
      CustomTextView eight = ViewBindings.findChildViewById(rootView, id);
      if (eight == null) {
        break missingId;
      }

      id = ResourceIds.five;
      CustomTextView five = ViewBindings.findChildViewById(rootView, id);
      if (five == null) {
        break missingId;
      }

      id = ResourceIds.four;
      CustomTextView four = ViewBindings.findChildViewById(rootView, id);
      if (four == null) {
        break missingId;
      }

      id = ResourceIds.head;
      RelativeLayout head = ViewBindings.findChildViewById(rootView, id);
      if (head == null) {
        break missingId;
      }

      id = ResourceIds.one;
      CustomTextView one = ViewBindings.findChildViewById(rootView, id);
      if (one == null) {
        break missingId;
      }

      id = ResourceIds.seven;
      CustomTextView seven = ViewBindings.findChildViewById(rootView, id);
      if (seven == null) {
        break missingId;
      }

      id = ResourceIds.six;
      CustomTextView six = ViewBindings.findChildViewById(rootView, id);
      if (six == null) {
        break missingId;
      }

      id = ResourceIds.three;
      CustomTextView three = ViewBindings.findChildViewById(rootView, id);
      if (three == null) {
        break missingId;
      }

      id = ResourceIds.two;
      CustomTextView two = ViewBindings.findChildViewById(rootView, id);
      if (two == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; a root that is not a LinearLayout fails here
      // with ClassCastException instead of the missing-view error.
      return new ComplainBinding((LinearLayout) rootView, back, eight, five, four, head, one,
          seven, six, three, two);
    }
    // id still holds the lookup that broke out of the block, so this resolves the name of the view
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
