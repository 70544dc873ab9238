/*
 * Binds the approval-opinion screen, giving typed access to three buttons, a reason text field,
 * and a header with its back view. The inflate overloads inflate the layout without attaching it,
 * optionally add it to the parent, and defer to bind. bind is also the entry point for a tree that
 * is already inflated. It checks the six children in a fixed order and stops at the first absent
 * one, so any binding it returns has every field set.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ApprovalOpinionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LanButton btnAgree;

  @NonNull
  public final LanButton btnReject;

  @NonNull
  public final LanButton mBtnTurnOver;

  @NonNull
  public final ClearEditText mETReason;

  @NonNull
  public final CustomTextView mainHeadBack;

  @NonNull
  public final RelativeLayout mainHeadView;

  /**
   * Private, so instances come only from bind, after every view has been found.
   */
  private ApprovalOpinionBinding(@NonNull RelativeLayout rootView, @NonNull LanButton btnAgree,
      @NonNull LanButton btnReject, @NonNull LanButton mBtnTurnOver,
      @NonNull ClearEditText mETReason, @NonNull CustomTextView mainHeadBack,
      @NonNull RelativeLayout mainHeadView) {
    this.rootView = rootView;
    this.btnAgree = btnAgree;
    this.btnReject = btnReject;
    this.mBtnTurnOver = mBtnTurnOver;
    this.mETReason = mETReason;
    this.mainHeadBack = mainHeadBack;
    this.mainHeadView = mainHeadView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApprovalOpinionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApprovalOpinionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so a given parent only supplies layout params. The addView
    // below needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(ResourceIds2.activity_approval_opinion, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApprovalOpinionBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Each step stores its id before the lookup, so after a break, id names the view that was
      // not found. Later checks are skipped, so only the first absent view in this order is
      // reported.
      id = ResourceIds.btnAgree;
      LanButton btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = ResourceIds.btnReject;
      LanButton btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = ResourceIds.mBtnTurnOver;
      LanButton mBtnTurnOver = ViewBindings.findChildViewById(rootView, id);
      if (mBtnTurnOver == null) {
        break missingId;
      }

      id = ResourceIds.mETReason;
      ClearEditText mETReason = ViewBindings.findChildViewById(rootView, id);
      if (mETReason == null) {
        break missingId;
      }

      id = ResourceIds.mainHeadBack;
      CustomTextView mainHeadBack = ViewBindings.findChildViewById(rootView, id);
      if (mainHeadBack == null) {
        break missingId;
      }

      id = ResourceIds.mainHeadView;
      RelativeLayout mainHeadView = ViewBindings.findChildViewById(rootView, id);
      if (mainHeadView == null) {
        break missingId;
      }

      // The root is cast without a check, so the layout's root element must be a RelativeLayout or
      // a ClassCastException follows.
      return new ApprovalOpinionBinding((RelativeLayout) rootView, btnAgree, btnReject,
          mBtnTurnOver, mETReason, mainHeadBack, mainHeadView);
    }
    // For example, if btnAgree and btnReject resolve but mBtnTurnOver does not, id still holds
    // ResourceIds.mBtnTurnOver and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
