/*
 * Wraps the inflated ResourceIds2.activity_beep_input_data layout in a holder that exposes
 * thirteen of its child views as final fields, plus the root LinearLayout. Both inflate overloads
 * end in bind, which looks up each child by id in a fixed order and calls the private constructor
 * only once every lookup has succeeded. Fields are assigned once and never reassigned, so callers
 * can read them directly after construction. A layout lacking any listed id fails at bind time
 * with an exception naming the first absent id.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BeepInputDataBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout beepChooseServerLayout;

  @NonNull
  public final CustomTextView chooseServer;

  @NonNull
  public final ClearEditText codeInput;

  @NonNull
  public final ImageView displayHideSwitch;

  /**
   * Typed as plain View, so any view class carrying this id satisfies the lookup in bind.
   */
  @NonNull
  public final View errorCode;

  @NonNull
  public final CustomTextView errorName;

  @NonNull
  public final CustomTextView errorPwd;

  @NonNull
  public final LinearLayout llLoginEnv;

  @NonNull
  public final ClearEditText nickNameInput;

  @NonNull
  public final ImageView serverNameImg;

  @NonNull
  public final CustomTextView serverNameTxt;

  @NonNull
  public final CustomTextView signContinue;

  @NonNull
  public final CustomTextView tvTitleBack;

  /**
   * Private so that instances come only from bind, after every argument has been checked non-null
   * there.
   */
  private BeepInputDataBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout beepChooseServerLayout, @NonNull CustomTextView chooseServer,
      @NonNull ClearEditText codeInput, @NonNull ImageView displayHideSwitch,
      @NonNull View errorCode, @NonNull CustomTextView errorName, @NonNull CustomTextView errorPwd,
      @NonNull LinearLayout llLoginEnv, @NonNull ClearEditText nickNameInput,
      @NonNull ImageView serverNameImg, @NonNull CustomTextView serverNameTxt,
      @NonNull CustomTextView signContinue, @NonNull CustomTextView tvTitleBack) {
    this.rootView = rootView;
    this.beepChooseServerLayout = beepChooseServerLayout;
    this.chooseServer = chooseServer;
    this.codeInput = codeInput;
    this.displayHideSwitch = displayHideSwitch;
    this.errorCode = errorCode;
    this.errorName = errorName;
    this.errorPwd = errorPwd;
    this.llLoginEnv = llLoginEnv;
    this.nickNameInput = nickNameInput;
    this.serverNameImg = serverNameImg;
    this.serverNameTxt = serverNameTxt;
    this.signContinue = signContinue;
    this.tvTitleBack = tvTitleBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * unattached.
   */
  @NonNull
  public static BeepInputDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BeepInputDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // done by hand below so that attachToParent alone decides it.
    View root = inflater.inflate(ResourceIds2.activity_beep_input_data, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BeepInputDataBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block and reassigned before each lookup, so when a break leaves
    // the block it still holds the id of the view that was not found.
    int id;
    // Each failed lookup breaks to the error code after the block; control never falls off the end
    // normally, because the block's last statement returns.
    missingId: {
      id = ResourceIds.beep_choose_server_layout;
      RelativeLayout beepChooseServerLayout = ViewBindings.findChildViewById(rootView, id);
      if (beepChooseServerLayout == null) {
        break missingId;
      }

      id = ResourceIds.choose_server;
      CustomTextView chooseServer = ViewBindings.findChildViewById(rootView, id);
      if (chooseServer == null) {
        break missingId;
      }

      id = ResourceIds.codeInput;
      ClearEditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = ResourceIds.displayHideSwitch;
      ImageView displayHideSwitch = ViewBindings.findChildViewById(rootView, id);
      if (displayHideSwitch == null) {
        break missingId;
      }

      id = ResourceIds.errorCode;
      View errorCode = ViewBindings.findChildViewById(rootView, id);
      if (errorCode == null) {
        break missingId;
      }

      id = ResourceIds.error_name;
      CustomTextView errorName = ViewBindings.findChildViewById(rootView, id);
      if (errorName == null) {
        break missingId;
      }

      id = ResourceIds.error_pwd;
      CustomTextView errorPwd = ViewBindings.findChildViewById(rootView, id);
      if (errorPwd == null) {
        break missingId;
      }

      id = ResourceIds.ll_login_env;
      LinearLayout llLoginEnv = ViewBindings.findChildViewById(rootView, id);
      if (llLoginEnv == null) {
        break missingId;
      }

      id = ResourceIds.nickNameInput;
      ClearEditText nickNameInput = ViewBindings.findChildViewById(rootView, id);
      if (nickNameInput == null) {
        break missingId;
      }

      id = ResourceIds.server_name_img;
      ImageView serverNameImg = ViewBindings.findChildViewById(rootView, id);
      if (serverNameImg == null) {
        break missingId;
      }

      id = ResourceIds.server_name_txt;
      CustomTextView serverNameTxt = ViewBindings.findChildViewById(rootView, id);
      if (serverNameTxt == null) {
        break missingId;
      }

      id = ResourceIds.sign_continue;
      CustomTextView signContinue = ViewBindings.findChildViewById(rootView, id);
      if (signContinue == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root class throws
      // ClassCastException here even though every child was found.
      return new BeepInputDataBinding((LinearLayout) rootView, beepChooseServerLayout,
          chooseServer, codeInput, displayHideSwitch, errorCode, errorName, errorPwd, llLoginEnv,
          nickNameInput, serverNameImg, serverNameTxt, signContinue, tvTitleBack);
    }
    // Turns the numeric id into its full resource name in package:type/entry form, so if codeInput
    // was the first absent view the message names that entry instead of a raw integer; checks run
    // top to bottom, so only the first missing id is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
