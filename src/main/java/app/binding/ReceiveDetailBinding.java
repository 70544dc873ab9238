/*
 * Binds one item layout, item_receive_detail, whose root is a ConstraintLayout holding three
 * CustomTextView children. bind looks them up in order and builds the holder only when all three
 * exist; otherwise it names the first missing id in a NullPointerException.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 *  收到的明细item
 */
public final class ReceiveDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from mTVMoney, while showName and time come from mTVShowName and mTVTime, so field names
   * differ from their ids.
   */
  @NonNull
  public final CustomTextView money;

  @NonNull
  public final CustomTextView showName;

  @NonNull
  public final CustomTextView time;

  private ReceiveDetailBinding(@NonNull ConstraintLayout rootView, @NonNull CustomTextView money,
      @NonNull CustomTextView showName, @NonNull CustomTextView time) {
    this.rootView = rootView;
    this.money = money;
    this.showName = showName;
    this.time = time;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiveDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the item gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiveDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent with attach set to false gives the item layout params for that parent
    // without adding it, and returns the item root that bind needs.
    View root = inflater.inflate(ResourceIds2.item_receive_detail, parent, false);
    // Manual attachment requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiveDetailBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      // With mTVMoney missing, the other two ids are never checked and mTVMoney is the one
      // reported.
      id = ResourceIds.mTVMoney;
      CustomTextView money = ViewBindings.findChildViewById(rootView, id);
      if (money == null) {
        break missingId;
      }

      id = ResourceIds.mTVShowName;
      CustomTextView showName = ViewBindings.findChildViewById(rootView, id);
      if (showName == null) {
        break missingId;
      }

      id = ResourceIds.mTVTime;
      CustomTextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all three lookups succeed, so a wrong root type
      // fails here with ClassCastException.
      return new ReceiveDetailBinding((ConstraintLayout) rootView, money, showName, time);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
