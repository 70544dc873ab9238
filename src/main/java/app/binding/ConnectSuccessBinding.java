/*
 * Binds the activity_box_talk_connect_success layout to typed fields: its LinearLayout root, the
 * back, discoverIp and go CustomTextViews, and the mainHead RelativeLayout. inflate creates the
 * tree and delegates to bind. bind is the only caller of the private constructor and reaches it
 * only after every child lookup has returned a view. A lookup that returns null ends binding with
 * a NullPointerException instead of a partly filled object.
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

public final class ConnectSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final CustomTextView discoverIp;

  @NonNull
  public final CustomTextView go;

  @NonNull
  public final RelativeLayout mainHead;

  private ConnectSuccessBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView back,
      @NonNull CustomTextView discoverIp, @NonNull CustomTextView go,
      @NonNull RelativeLayout mainHead) {
    this.rootView = rootView;
    this.back = back;
    this.discoverIp = discoverIp;
    this.go = go;
    this.mainHead = mainHead;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a container, so the root's layout_ attributes have no
    // parent to apply to and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutIds.activity_box_talk_connect_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectSuccessBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its resource name.
    int id;
    missingId: {
      id = ResourceIds.back;
      // findChildViewById searches below rootView, not rootView itself, and its generic result is
      // cast at this assignment, so a view of another class carrying this id throws
      // ClassCastException rather than giving null.
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.discover_ip;
      CustomTextView discoverIp = ViewBindings.findChildViewById(rootView, id);
      if (discoverIp == null) {
        break missingId;
      }

      id = ResourceIds.go;
      CustomTextView go = ViewBindings.findChildViewById(rootView, id);
      if (go == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      return new ConnectSuccessBinding((LinearLayout) rootView, back, discoverIp, go, mainHead);
    }
    // id still holds the value set just before the failed lookup, so the message names exactly the
    // first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
