/*
 * Inflates or wraps the password setting layout and binds its confirm button, account password
 * field, two PasswordView entries and back image as typed public fields. bind looks up five
 * children by id and throws on the first one absent. mLLContent is not looked up; it is taken from
 * the root itself, because the child lookup searches only below the root. As a result, mLLContent
 * and getRoot return the same LinearLayout.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.PasswordView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.noober.background.view.BLButton;

public final class SetPwdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final BLButton mBtnConfirm;

  @NonNull
  public final ClearEditText mETAccountPWD;

  @NonNull
  public final PasswordView mETConfirmDealPWD;

  @NonNull
  public final PasswordView mETDealPWD;

  @NonNull
  public final ImageView mIVBack;

  @NonNull
  public final LinearLayout mLLContent;

  private SetPwdBinding(@NonNull LinearLayout rootView, @NonNull BLButton mBtnConfirm,
      @NonNull ClearEditText mETAccountPWD, @NonNull PasswordView mETConfirmDealPWD,
      @NonNull PasswordView mETDealPWD, @NonNull ImageView mIVBack,
      @NonNull LinearLayout mLLContent) {
    this.rootView = rootView;
    this.mBtnConfirm = mBtnConfirm;
    this.mETAccountPWD = mETAccountPWD;
    this.mETConfirmDealPWD = mETConfirmDealPWD;
    this.mETDealPWD = mETDealPWD;
    this.mIVBack = mIVBack;
    this.mLLContent = mLLContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent without attaching gives the root layout params suited to parent, while bind
    // still receives the inflated root.
    View root = inflater.inflate(LayoutIds.activity_set_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetPwdBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id set to the view it was seeking. If mETDealPWD were
    // absent, the message would name it and mIVBack would never be searched.
    missingId: {
      id = ResourceIds.mBtnConfirm;
      BLButton mBtnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (mBtnConfirm == null) {
        break missingId;
      }

      id = ResourceIds.mETAccountPWD;
      ClearEditText mETAccountPWD = ViewBindings.findChildViewById(rootView, id);
      if (mETAccountPWD == null) {
        break missingId;
      }

      id = ResourceIds.mETConfirmDealPWD;
      PasswordView mETConfirmDealPWD = ViewBindings.findChildViewById(rootView, id);
      if (mETConfirmDealPWD == null) {
        break missingId;
      }

      id = ResourceIds.mETDealPWD;
      PasswordView mETDealPWD = ViewBindings.findChildViewById(rootView, id);
      if (mETDealPWD == null) {
        break missingId;
      }

      id = ResourceIds.mIVBack;
      ImageView mIVBack = ViewBindings.findChildViewById(rootView, id);
      if (mIVBack == null) {
        break missingId;
      }

      // The content layout is the root view itself.
      LinearLayout mLLContent = (LinearLayout) rootView;

      // Both this cast and the one for mLLContent need the layout root to be a LinearLayout;
      // otherwise bind fails with ClassCastException rather than the missing-view exception.
      return new SetPwdBinding((LinearLayout) rootView, mBtnConfirm, mETAccountPWD,
          mETConfirmDealPWD, mETDealPWD, mIVBack, mLLContent);
    }
    // Only a break gets here, so id is the failed lookup and getResourceName turns it into a
    // readable name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
