/*
 * Binds the layout pop_send_red_package: inflate creates the view tree, and bind resolves thirteen
 * required descendants by ID in a fixed order and hands them, with the LinearLayout root, to the
 * private constructor. If any ID finds nothing, bind stops there and throws a NullPointerException
 * carrying its resource name, so later IDs are never checked. Callers use the public final fields
 * directly; nothing is cached or shared between instances.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.PasswordView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.noober.background.view.BLButton;

public final class PopSendRedPackageBinding implements ViewBinding {
  /**
   * The top view of the inflated layout, exposed through getRoot rather than as a public field.
   */
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView hintInputPWD;

  @NonNull
  public final BLButton mBtnConfirm;

  @NonNull
  public final PasswordView mETPWD;

  @NonNull
  public final ImageView mIVBg;

  @NonNull
  public final ImageView mIVClosePay;

  @NonNull
  public final ImageView mIVLogo;

  @NonNull
  public final ConstraintLayout mLayoutContinuePay;

  @NonNull
  public final ConstraintLayout mLayoutStopPay;

  @NonNull
  public final CustomTextView mTVBalance;

  @NonNull
  public final CustomTextView mTVBalancePoor;

  @NonNull
  public final CustomTextView mTVPayHint;

  @NonNull
  public final CustomTextView mTVPoor;

  @NonNull
  public final CustomTextView mTVSum;

  /**
   * Arguments are stored by position, so bind must pass them in this declared order; since many
   * share a type, a reordering would still compile but would swap views.
   */
  private PopSendRedPackageBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView hintInputPWD, @NonNull BLButton mBtnConfirm,
      @NonNull PasswordView mETPWD, @NonNull ImageView mIVBg, @NonNull ImageView mIVClosePay,
      @NonNull ImageView mIVLogo, @NonNull ConstraintLayout mLayoutContinuePay,
      @NonNull ConstraintLayout mLayoutStopPay, @NonNull CustomTextView mTVBalance,
      @NonNull CustomTextView mTVBalancePoor, @NonNull CustomTextView mTVPayHint,
      @NonNull CustomTextView mTVPoor, @NonNull CustomTextView mTVSum) {
    this.rootView = rootView;
    this.hintInputPWD = hintInputPWD;
    this.mBtnConfirm = mBtnConfirm;
    this.mETPWD = mETPWD;
    this.mIVBg = mIVBg;
    this.mIVClosePay = mIVClosePay;
    this.mIVLogo = mIVLogo;
    this.mLayoutContinuePay = mLayoutContinuePay;
    this.mLayoutStopPay = mLayoutStopPay;
    this.mTVBalance = mTVBalance;
    this.mTVBalancePoor = mTVBalancePoor;
    this.mTVPayHint = mTVPayHint;
    this.mTVPoor = mTVPoor;
    this.mTVSum = mTVSum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopSendRedPackageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied as layout params, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopSendRedPackageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's root rather than the parent, which is
    // what bind expects.
    View root = inflater.inflate(LayoutIds.pop_send_red_package, parent, false);
    if (attachToParent) {
      // The root is attached manually only on request, so the parent must be non-null in that
      // case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopSendRedPackageBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Lookups follow this order and stop at the first miss; id is assigned first so the throw
      // below names that ID. For example, if mETPWD and mTVSum are both absent, the message names
      // mETPWD.
      id = ResourceIds.hintInputPWD;
      CustomTextView hintInputPWD = ViewBindings.findChildViewById(rootView, id);
      if (hintInputPWD == null) {
        break missingId;
      }

      id = ResourceIds.mBtnConfirm;
      BLButton mBtnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (mBtnConfirm == null) {
        break missingId;
      }

      id = ResourceIds.mETPWD;
      // The view's class is checked only by the cast to the assignment type, so a view under this
      // ID that is not a PasswordView throws ClassCastException instead of breaking out.
      PasswordView mETPWD = ViewBindings.findChildViewById(rootView, id);
      if (mETPWD == null) {
        break missingId;
      }

      id = ResourceIds.mIVBg;
      ImageView mIVBg = ViewBindings.findChildViewById(rootView, id);
      if (mIVBg == null) {
        break missingId;
      }

      id = ResourceIds.mIVClosePay;
      ImageView mIVClosePay = ViewBindings.findChildViewById(rootView, id);
      if (mIVClosePay == null) {
        break missingId;
      }

      id = ResourceIds.mIVLogo;
      ImageView mIVLogo = ViewBindings.findChildViewById(rootView, id);
      if (mIVLogo == null) {
        break missingId;
      }

      id = ResourceIds.mLayoutContinuePay;
      ConstraintLayout mLayoutContinuePay = ViewBindings.findChildViewById(rootView, id);
      if (mLayoutContinuePay == null) {
        break missingId;
      }

      id = ResourceIds.mLayoutStopPay;
      ConstraintLayout mLayoutStopPay = ViewBindings.findChildViewById(rootView, id);
      if (mLayoutStopPay == null) {
        break missingId;
      }

      id = ResourceIds.mTVBalance;
      CustomTextView mTVBalance = ViewBindings.findChildViewById(rootView, id);
      if (mTVBalance == null) {
        break missingId;
      }

      id = ResourceIds.mTVBalancePoor;
      CustomTextView mTVBalancePoor = ViewBindings.findChildViewById(rootView, id);
      if (mTVBalancePoor == null) {
        break missingId;
      }

      id = ResourceIds.mTVPayHint;
      CustomTextView mTVPayHint = ViewBindings.findChildViewById(rootView, id);
      if (mTVPayHint == null) {
        break missingId;
      }

      id = ResourceIds.mTVPoor;
      CustomTextView mTVPoor = ViewBindings.findChildViewById(rootView, id);
      if (mTVPoor == null) {
        break missingId;
      }

      id = ResourceIds.mTVSum;
      CustomTextView mTVSum = ViewBindings.findChildViewById(rootView, id);
      if (mTVSum == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout, matching getRoot's return type.
      return new PopSendRedPackageBinding((LinearLayout) rootView, hintInputPWD, mBtnConfirm,
          mETPWD, mIVBg, mIVClosePay, mIVLogo, mLayoutContinuePay, mLayoutStopPay, mTVBalance,
          mTVBalancePoor, mTVPayHint, mTVPoor, mTVSum);
    }
    // Reached only through a break; getResourceName yields the package-qualified name of the ID
    // that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
