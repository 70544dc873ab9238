/*
 * Binds the modify_password_layout_activity layout: a LinearLayout root and nine required
 * children, among them three ClearEditText inputs and a LanButton. inflate creates the tree and
 * passes it to bind. bind looks up each id in a fixed order and constructs the binding only if all
 * are present, otherwise it throws with the first missing id's resource name. Several fields are
 * renamed from their ids: newPassword1 and newPassword2 come from new_pwd_1 and new_pwd_2, and
 * oldPasswordInput from old_password_input_txt.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ModifyPasswordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView forgetPassword;

  @NonNull
  public final LinearLayout loginSignLayout;

  /**
   * Found by the id main_head as a RelativeLayout child, not taken from the root.
   */
  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final LanButton modifyBtn;

  /**
   * Filled from the id new_pwd_1.
   */
  @NonNull
  public final ClearEditText newPassword1;

  /**
   * Filled from the id new_pwd_2.
   */
  @NonNull
  public final ClearEditText newPassword2;

  /**
   * Filled from the id old_password_input_txt.
   */
  @NonNull
  public final ClearEditText oldPasswordInput;

  @NonNull
  public final CustomTextView pwdErrorHint;

  @NonNull
  public final CustomTextView tvTitleBack;

  /**
   * Private, so each instance comes from bind with all nine children already checked against null.
   */
  private ModifyPasswordBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView forgetPassword, @NonNull LinearLayout loginSignLayout,
      @NonNull RelativeLayout mainHead, @NonNull LanButton modifyBtn,
      @NonNull ClearEditText newPwd1, @NonNull ClearEditText newPwd2,
      @NonNull ClearEditText oldPasswordInputTxt, @NonNull CustomTextView pwdErrorHint,
      @NonNull CustomTextView tvTitleBack) {
    this.rootView = rootView;
    this.forgetPassword = forgetPassword;
    this.loginSignLayout = loginSignLayout;
    this.mainHead = mainHead;
    this.modifyBtn = modifyBtn;
    this.newPassword1 = newPwd1;
    this.newPassword2 = newPwd2;
    this.oldPasswordInput = oldPasswordInputTxt;
    this.pwdErrorHint = pwdErrorHint;
    this.tvTitleBack = tvTitleBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModifyPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModifyPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout parameters can be built. Attaching is always done below,
    // never by the inflater.
    View root = inflater.inflate(ResourceIds2.modify_password_layout_activity, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModifyPasswordBinding bind(@NonNull View rootView) {
    // Tracks the id under search so that, after a break, the exception can name it.
    int id;
    missingId: {
      // The variable's type fixes the class expected. A view with this id but another class throws
      // ClassCastException rather than reaching the missing-id path.
      id = ResourceIds.forgetPassword;
      CustomTextView forgetPassword = ViewBindings.findChildViewById(rootView, id);
      if (forgetPassword == null) {
        break missingId;
      }

      id = ResourceIds.login_sign_layout;
      LinearLayout loginSignLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginSignLayout == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.modify_btn;
      LanButton modifyBtn = ViewBindings.findChildViewById(rootView, id);
      if (modifyBtn == null) {
        break missingId;
      }

      id = ResourceIds.new_pwd_1;
      ClearEditText newPwd1 = ViewBindings.findChildViewById(rootView, id);
      if (newPwd1 == null) {
        break missingId;
      }

      id = ResourceIds.new_pwd_2;
      ClearEditText newPwd2 = ViewBindings.findChildViewById(rootView, id);
      if (newPwd2 == null) {
        break missingId;
      }

      id = ResourceIds.old_password_input_txt;
      ClearEditText oldPasswordInputTxt = ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordInputTxt == null) {
        break missingId;
      }

      id = ResourceIds.pwd_error_hint;
      CustomTextView pwdErrorHint = ViewBindings.findChildViewById(rootView, id);
      if (pwdErrorHint == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view. The root is cast to LinearLayout, which
      // throws for any other root class.
      return new ModifyPasswordBinding((LinearLayout) rootView, forgetPassword, loginSignLayout,
          mainHead, modifyBtn, newPwd1, newPwd2, oldPasswordInputTxt, pwdErrorHint, tvTitleBack);
    }
    // For example, if pwd_error_hint is the first absent view, id still equals
    // ResourceIds.pwd_error_hint and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
