/*
 * Binds the seventeen child views of the layout LayoutIds.activity_bonchat_forget_pwd to public
 * fields: input fields, text buttons, image switches, layouts and a round image. The inflate
 * methods inflate the layout and pass its root to bind, which also accepts a view inflated
 * elsewhere. bind looks up each id under the root in a fixed order and keeps the first id it
 * cannot find. It builds the instance only when every lookup succeeds and otherwise throws with
 * that id's resource name. Several field names differ from their ids, so the mapping is set only
 * by the lookups in bind.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.RoundImageView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ForgetPwdBinding implements ViewBinding {
  /**
   * The root passed to bind, typed as LinearLayout and returned as is by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final LinearLayout chooseServerLayout;

  @NonNull
  public final CustomTextView beepSetBtn;

  @NonNull
  public final ClearEditText codeInput;

  @NonNull
  public final CustomTextView confirmBtn;

  @NonNull
  public final LinearLayout countryCodeLayout;

  @NonNull
  public final CustomTextView countryCodeNameText;

  @NonNull
  public final ImageView displayHideCodeSwitch;

  @NonNull
  public final ImageView displayHideServerSwitch;

  @NonNull
  public final CustomTextView getCodeBtn;

  @NonNull
  public final LinearLayout loginLayout;

  @NonNull
  public final CustomTextView loginCloseBtn;

  @NonNull
  public final ClearEditText newPwd1Input;

  @NonNull
  public final ClearEditText newPwd2Input;

  @NonNull
  public final ClearEditText phoneInput;

  @NonNull
  public final RoundImageView serverNameImage;

  @NonNull
  public final CustomTextView serverNameText;

  /**
   * Private, so every instance comes from bind with each of the seventeen views already found.
   */
  private ForgetPwdBinding(@NonNull LinearLayout rootView, @NonNull ImageView backImage,
      @NonNull LinearLayout chooseServerLayout, @NonNull CustomTextView beepSetBtn,
      @NonNull ClearEditText codeInput, @NonNull CustomTextView confirmBtn,
      @NonNull LinearLayout countryCodeLayout, @NonNull CustomTextView countryCodeNameText,
      @NonNull ImageView displayHideCodeSwitch, @NonNull ImageView displayHideServerSwitch,
      @NonNull CustomTextView getCodeBtn, @NonNull LinearLayout loginLayout,
      @NonNull CustomTextView loginCloseBtn, @NonNull ClearEditText newPwd1Input,
      @NonNull ClearEditText newPwd2Input, @NonNull ClearEditText phoneInput,
      @NonNull RoundImageView serverNameImage, @NonNull CustomTextView serverNameText) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.chooseServerLayout = chooseServerLayout;
    this.beepSetBtn = beepSetBtn;
    this.codeInput = codeInput;
    this.confirmBtn = confirmBtn;
    this.countryCodeLayout = countryCodeLayout;
    this.countryCodeNameText = countryCodeNameText;
    this.displayHideCodeSwitch = displayHideCodeSwitch;
    this.displayHideServerSwitch = displayHideServerSwitch;
    this.getCodeBtn = getCodeBtn;
    this.loginLayout = loginLayout;
    this.loginCloseBtn = loginCloseBtn;
    this.newPwd1Input = newPwd1Input;
    this.newPwd2Input = newPwd2Input;
    this.phoneInput = phoneInput;
    this.serverNameImage = serverNameImage;
    this.serverNameText = serverNameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForgetPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root view gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForgetPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the inflater never attaches, so attaching depends
    // on the addView below, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds.activity_bonchat_forget_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForgetPwdBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so on a break id names the view that was not found.
    missingId: {
      id = ResourceIds.back;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      // The field chooseServerLayout is filled from the id beep_choose_server_layout; renaming the
      // field or the id leaves the other unchanged.
      id = ResourceIds.beep_choose_server_layout;
      LinearLayout chooseServerLayout = ViewBindings.findChildViewById(rootView, id);
      if (chooseServerLayout == null) {
        break missingId;
      }

      id = ResourceIds.beep_set_btn;
      CustomTextView beepSetBtn = ViewBindings.findChildViewById(rootView, id);
      if (beepSetBtn == null) {
        break missingId;
      }

      // The id name is case-sensitive as written here and must match the id declared in the layout
      // exactly.
      id = ResourceIds.code_Input;
      ClearEditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = ResourceIds.confirm_btn;
      CustomTextView confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      id = ResourceIds.country_code_layout;
      LinearLayout countryCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeLayout == null) {
        break missingId;
      }

      id = ResourceIds.country_code_name;
      CustomTextView countryCodeNameText = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeNameText == null) {
        break missingId;
      }

      // The two image switches come from the ids displayHideSwitchC and displayHideSwitchS;
      // swapping these two ids would swap the fields without any error.
      id = ResourceIds.displayHideSwitchC;
      ImageView displayHideCodeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (displayHideCodeSwitch == null) {
        break missingId;
      }

      id = ResourceIds.displayHideSwitchS;
      ImageView displayHideServerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (displayHideServerSwitch == null) {
        break missingId;
      }

      id = ResourceIds.get_code;
      CustomTextView getCodeBtn = ViewBindings.findChildViewById(rootView, id);
      if (getCodeBtn == null) {
        break missingId;
      }

      id = ResourceIds.loginLayout;
      LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      // The field loginCloseBtn is filled from the id loginX.
      id = ResourceIds.loginX;
      CustomTextView loginCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginCloseBtn == null) {
        break missingId;
      }

      id = ResourceIds.new_pwd_1;
      ClearEditText newPwd1Input = ViewBindings.findChildViewById(rootView, id);
      if (newPwd1Input == null) {
        break missingId;
      }

      id = ResourceIds.new_pwd_2;
      ClearEditText newPwd2Input = ViewBindings.findChildViewById(rootView, id);
      if (newPwd2Input == null) {
        break missingId;
      }

      // The lookup order decides which id is reported: if both code_Input and phone_input are
      // absent, the message names code_Input, because it is checked first.
      id = ResourceIds.phone_input;
      ClearEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = ResourceIds.server_name_img;
      RoundImageView serverNameImage = ViewBindings.findChildViewById(rootView, id);
      if (serverNameImage == null) {
        break missingId;
      }

      id = ResourceIds.server_name_txt;
      CustomTextView serverNameText = ViewBindings.findChildViewById(rootView, id);
      if (serverNameText == null) {
        break missingId;
      }

      // The constructor's arguments must stay in its parameter order; the views of the same type
      // sit next to each other, so a swap would compile and bind the wrong views.
      return new ForgetPwdBinding((LinearLayout) rootView, backImage, chooseServerLayout,
          beepSetBtn, codeInput, confirmBtn, countryCodeLayout, countryCodeNameText,
          displayHideCodeSwitch, displayHideServerSwitch, getCodeBtn, loginLayout, loginCloseBtn,
          newPwd1Input, newPwd2Input, phoneInput, serverNameImage, serverNameText);
    }
    // Only one missing id is ever reported per call, even when several views are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
