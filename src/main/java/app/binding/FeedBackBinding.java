/*
 * Maps the activity_feed_back layout onto final fields: a LinearLayout root, two CustomTextViews,
 * a ContentEditText named contentInput and the mainHead RelativeLayout. Callers either inflate,
 * which builds the tree and then binds it, or call bind on a tree they already hold. bind checks
 * the four children in declaration order and builds the object only when all exist; otherwise it
 * throws, naming the first one missing.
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

public final class FeedBackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final CustomTextView btn;

  @NonNull
  public final ContentEditText contentInput;

  @NonNull
  public final RelativeLayout mainHead;

  private FeedBackBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView back,
      @NonNull CustomTextView btn, @NonNull ContentEditText contentInput,
      @NonNull RelativeLayout mainHead) {
    this.rootView = rootView;
    this.back = back;
    this.btn = btn;
    this.contentInput = contentInput;
    this.mainHead = mainHead;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedBackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedBackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is passed as false and done by hand afterwards, so the value returned is the inflated
    // layout itself rather than the parent, which is the view bind expects.
    View root = inflater.inflate(LayoutIds.activity_feed_back, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedBackBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its resource name.
    int id;
    missingId: {
      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.btn;
      CustomTextView btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = ResourceIds.contentInput;
      // The generic lookup is cast to ContentEditText here; if the layout gives contentInput
      // another view class, this line throws ClassCastException, which bind does not catch.
      ContentEditText contentInput = ViewBindings.findChildViewById(rootView, id);
      if (contentInput == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      // Casting to LinearLayout ties bind to layouts whose top-level element is a LinearLayout.
      return new FeedBackBinding((LinearLayout) rootView, back, btn, contentInput, mainHead);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
