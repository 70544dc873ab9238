/*
 * Binds the activity_emoticon_manager layout to a LinearLayout root and seven children: four
 * CustomTextViews, a GridView and two RelativeLayouts. inflate builds the tree and delegates to
 * bind. bind resolves each child in declaration order and throws on the first one absent, so a
 * constructed instance has every field non-null.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EmoticonManagerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final CustomTextView delete;

  @NonNull
  public final RelativeLayout head;

  @NonNull
  public final GridView list;

  @NonNull
  public final CustomTextView manager;

  @NonNull
  public final CustomTextView num;

  @NonNull
  public final RelativeLayout viewPanel;

  private EmoticonManagerBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView back,
      @NonNull CustomTextView delete, @NonNull RelativeLayout head, @NonNull GridView list,
      @NonNull CustomTextView manager, @NonNull CustomTextView num,
      @NonNull RelativeLayout viewPanel) {
    this.rootView = rootView;
    this.back = back;
    this.delete = delete;
    this.head = head;
    this.list = list;
    this.manager = manager;
    this.num = num;
    this.viewPanel = viewPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmoticonManagerBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): a detached root with no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmoticonManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the inflater returns the layout root itself. parent only
    // supplies layout params, and attaching happens next.
    View root = inflater.inflate(LayoutIds.activity_emoticon_manager, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmoticonManagerBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    // A failed lookup jumps past the return to the code after this block, with id left at the id
    // being looked up.
    missingId: {
      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.delete;
      CustomTextView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = ResourceIds.head;
      RelativeLayout head = ViewBindings.findChildViewById(rootView, id);
      if (head == null) {
        break missingId;
      }

      id = ResourceIds.list;
      GridView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = ResourceIds.manager;
      CustomTextView manager = ViewBindings.findChildViewById(rootView, id);
      if (manager == null) {
        break missingId;
      }

      id = ResourceIds.num;
      CustomTextView num = ViewBindings.findChildViewById(rootView, id);
      if (num == null) {
        break missingId;
      }

      // The id is named view while the field is viewPanel; renaming either side must keep this
      // pairing.
      id = ResourceIds.view;
      RelativeLayout viewPanel = ViewBindings.findChildViewById(rootView, id);
      if (viewPanel == null) {
        break missingId;
      }

      // ClassCastException here if bind is handed a root that is not a LinearLayout.
      return new EmoticonManagerBinding((LinearLayout) rootView, back, delete, head, list, manager,
          num, viewPanel);
    }
    // Resolves the integer id to its resource name for the message; the name lookup itself throws
    // Resources.NotFoundException for an id with no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
