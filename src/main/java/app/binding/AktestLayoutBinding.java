/*
 * Gives typed access to the views of one inflated layout so callers skip repeated lookups. Both
 * inflate overloads end in bind, and bind can also be called on a root inflated elsewhere. bind
 * looks up five children by resource id in a fixed order. It builds the binding only when every
 * lookup succeeds; the first null aborts with an exception naming that id.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.ContentEditText;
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

public final class AktestLayoutBinding implements ViewBinding {
  /**
   * The inflated root itself, reachable only through getRoot, while the child views are public
   * fields.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView debugBack;

  @NonNull
  public final RelativeLayout debugHead;

  @NonNull
  public final CustomTextView imagesBtn;

  @NonNull
  public final ContentEditText imagesSize;

  @NonNull
  public final CustomTextView normalBtn;

  private AktestLayoutBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView debugBack,
      @NonNull RelativeLayout debugHead, @NonNull CustomTextView imagesBtn,
      @NonNull ContentEditText imagesSize, @NonNull CustomTextView normalBtn) {
    this.rootView = rootView;
    this.debugBack = debugBack;
    this.debugHead = debugHead;
    this.imagesBtn = imagesBtn;
    this.imagesSize = imagesSize;
    this.normalBtn = normalBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AktestLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so no parent is consulted when the root's layout
    // attributes are read.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AktestLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // params and the single addView below does the attaching; parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(LayoutIds.activity_aktest_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AktestLayoutBinding bind(@NonNull View rootView) {
    // id always holds the lookup in progress, so the error names the missing view.
    int id;
    missingId: {
      id = ResourceIds.debug_back;
      CustomTextView debugBack = ViewBindings.findChildViewById(rootView, id);
      if (debugBack == null) {
        break missingId;
      }

      id = ResourceIds.debug_head;
      RelativeLayout debugHead = ViewBindings.findChildViewById(rootView, id);
      if (debugHead == null) {
        break missingId;
      }

      id = ResourceIds.imagesBtn;
      CustomTextView imagesBtn = ViewBindings.findChildViewById(rootView, id);
      if (imagesBtn == null) {
        break missingId;
      }

      id = ResourceIds.imagesSize;
      ContentEditText imagesSize = ViewBindings.findChildViewById(rootView, id);
      if (imagesSize == null) {
        break missingId;
      }

      id = ResourceIds.normalBtn;
      CustomTextView normalBtn = ViewBindings.findChildViewById(rootView, id);
      if (normalBtn == null) {
        break missingId;
      }

      // The cast means a root of any type other than LinearLayout fails with ClassCastException,
      // and only after all five lookups have succeeded.
      return new AktestLayoutBinding((LinearLayout) rootView, debugBack, debugHead, imagesBtn,
          imagesSize, normalBtn);
    }
    // getResourceName turns the last id tried into its full package:type/entry name, so the
    // message names the exact view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
