/*
 * Binds the views of the layout LayoutIds.activity_box_delete_success to typed, non-null fields so
 * callers skip repeated lookups. Callers either inflate the layout through one of the two inflate
 * methods, both of which end in bind, or pass an already inflated view straight to bind. bind
 * looks up the back, go, main_head and name views under the root, in that order. It builds an
 * instance only when all four are found, and otherwise throws naming the first id it could not
 * find.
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

public final class BoxDeleteSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView backText;

  @NonNull
  public final CustomTextView goText;

  @NonNull
  public final RelativeLayout mainHeadLayout;

  @NonNull
  public final CustomTextView nameText;

  private BoxDeleteSuccessBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView backText,
      @NonNull CustomTextView goText, @NonNull RelativeLayout mainHeadLayout,
      @NonNull CustomTextView nameText) {
    // Only bind calls this private constructor, and only after every lookup has succeeded, so each
    // public field always holds a real view.
    this.rootView = rootView;
    this.backText = backText;
    this.goText = goText;
    this.mainHeadLayout = mainHeadLayout;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxDeleteSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root view gets no layout params from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoxDeleteSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // done separately below, so when attachToParent is true the parent must be non-null.
    View root = inflater.inflate(LayoutIds.activity_box_delete_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoxDeleteSuccessBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out of this labeled block to the error path below, and id still
    // holds the id that was being looked up.
    missingId: {
      id = ResourceIds.back;
      CustomTextView backText = ViewBindings.findChildViewById(rootView, id);
      if (backText == null) {
        break missingId;
      }

      id = ResourceIds.go;
      CustomTextView goText = ViewBindings.findChildViewById(rootView, id);
      if (goText == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHeadLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainHeadLayout == null) {
        break missingId;
      }

      id = ResourceIds.name;
      CustomTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type fails here with
      // a ClassCastException.
      return new BoxDeleteSuccessBinding((LinearLayout) rootView, backText, goText, mainHeadLayout,
          nameText);
    }
    // Example: if only the go view is absent, id is still ResourceIds.go here, so the message ends
    // with "id/go".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
