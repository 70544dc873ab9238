/*
 * Inflates or wraps the change-account layout and holds typed references to its six required child
 * views under a LinearLayout root. Both inflate overloads end in bind, which can also be called on
 * a view tree built elsewhere. bind looks up every child by id and builds the binding only when
 * all are present; otherwise it throws. All fields are final, so the references stay fixed for the
 * life of that view tree.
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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ChangeAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final RelativeLayout head;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final CustomTextView logOutBtn;

  @NonNull
  public final CustomTextView manager;

  @NonNull
  public final ImageView managerIcon;

  /**
   * Private, so instances come only from bind, which passes a non-null view for every argument.
   */
  private ChangeAccountBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView back,
      @NonNull RelativeLayout head, @NonNull RecyclerView list, @NonNull CustomTextView logOutBtn,
      @NonNull CustomTextView manager, @NonNull ImageView managerIcon) {
    this.rootView = rootView;
    this.back = back;
    this.head = head;
    this.list = list;
    this.logOutBtn = logOutBtn;
    this.manager = manager;
    this.managerIcon = managerIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangeAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangeAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater apply the parent's layout parameters without
    // attaching the view. Attaching is done explicitly below. parent must be non-null when
    // attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(LayoutIds.activity_change_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeAccountBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error path while id still
    // holds the id that failed. Lookups run in field order, so only the first missing view is
    // reported.
    missingId: {
      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.head;
      RelativeLayout head = ViewBindings.findChildViewById(rootView, id);
      if (head == null) {
        break missingId;
      }

      id = ResourceIds.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = ResourceIds.log_out_btn;
      CustomTextView logOutBtn = ViewBindings.findChildViewById(rootView, id);
      if (logOutBtn == null) {
        break missingId;
      }

      id = ResourceIds.manager;
      CustomTextView manager = ViewBindings.findChildViewById(rootView, id);
      if (manager == null) {
        break missingId;
      }

      id = ResourceIds.manager_i;
      ImageView managerIcon = ViewBindings.findChildViewById(rootView, id);
      if (managerIcon == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout. Any other root type fails here with
      // ClassCastException.
      return new ChangeAccountBinding((LinearLayout) rootView, back, head, list, logOutBtn,
          manager, managerIcon);
    }
    // getResourceName turns the numeric id into a readable package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
