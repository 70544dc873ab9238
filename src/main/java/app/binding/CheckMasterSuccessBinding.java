/*
 * Gives typed access to the views of the activity_box_talk_check_master_success layout: a
 * LinearLayout root with three CustomTextView children and a RelativeLayout. Both inflate
 * overloads build the view tree and pass it to bind. bind looks up each child by id and calls the
 * private constructor only once all four are found, so each child field is non-null.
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

public final class CheckMasterSuccessBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final CustomTextView check;

  @NonNull
  public final CustomTextView discoverIp;

  @NonNull
  public final RelativeLayout mainHead;

  private CheckMasterSuccessBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView back,
      @NonNull CustomTextView check, @NonNull CustomTextView discoverIp,
      @NonNull RelativeLayout mainHead) {
    this.rootView = rootView;
    this.back = back;
    this.check = check;
    this.discoverIp = discoverIp;
    this.mainHead = mainHead;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckMasterSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckMasterSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here, and attaching is left to the addView below, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(LayoutIds.activity_box_talk_check_master_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckMasterSuccessBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its resource name.
    int id;
    missingId: {
      // id is updated before each lookup so that a break leaves it naming the missing view; with
      // back found and check absent, the message names ResourceIds.check.
      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.check;
      CustomTextView check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = ResourceIds.discover_ip;
      CustomTextView discoverIp = ViewBindings.findChildViewById(rootView, id);
      if (discoverIp == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      // The layout's top-level view must be a LinearLayout; any other root type makes this cast
      // throw ClassCastException.
      return new CheckMasterSuccessBinding((LinearLayout) rootView, back, check, discoverIp,
          mainHead);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
