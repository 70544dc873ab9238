/*
 * Wraps the activity_box_talk_register layout, whose root is a LinearLayout, in a holder with one
 * final field per required child view. Both inflate overloads end in bind, which looks up twenty
 * ids in the same order as the fields are declared. It builds the holder only after every lookup
 * succeeds. A failed lookup leaves its id in the local id variable, and bind throws a
 * NullPointerException naming that resource, so a partly filled holder is never returned. Several
 * fields are named differently from their resource ids; for example, countryCodeText is bound from
 * countryCodeTV and loginPolicyLayout from ll_login_policy.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.RoundImgView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 注册登录
 */
public final class BoxTalkRegisterBinding implements ViewBinding {
  /**
   * Root of the inflated layout and the value getRoot returns; bind casts it to LinearLayout only
   * when constructing, after all lookups have passed.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like every field here it is final and set once in the constructor, so binding a different view
   * tree means calling bind again on that root.
   */
  @NonNull
  public final ClearEditText accountInput;

  @NonNull
  public final CustomTextView appName;

  @NonNull
  public final RelativeLayout beepChooseServerLayout;

  /**
   * The only CheckBox field; if the view under check_privacy has another class, bind throws
   * ClassCastException at this lookup.
   */
  @NonNull
  public final CheckBox checkPrivacy;

  @NonNull
  public final CustomTextView chooseServer;

  /**
   * Bound from the countryCodeTV id, so renaming that id in the layout requires editing the
   * matching lookup in bind.
   */
  @NonNull
  public final CustomTextView countryCodeText;

  @NonNull
  public final CustomTextView divider;

  @NonNull
  public final LinearLayout loginPolicyLayout;

  @NonNull
  public final CustomTextView loginStyleTitle;

  @NonNull
  public final CustomTextView phoneError;

  /**
   * Bound from server_name_img; server_name_txt and server_name_txt_title feed the two fields that
   * follow.
   */
  @NonNull
  public final RoundImgView serverNameImage;

  @NonNull
  public final CustomTextView serverNameText;

  @NonNull
  public final CustomTextView serverNameTitle;

  /**
   * Typed as CustomTextView although bound from set_btn, so the view under that id must be a
   * CustomTextView or a subclass of it.
   */
  @NonNull
  public final CustomTextView setButton;

  @NonNull
  public final CustomTextView signContinue;

  @NonNull
  public final CustomTextView toLogin;

  @NonNull
  public final CustomTextView tvPolicy;

  @NonNull
  public final CustomTextView tvPrivacy;

  @NonNull
  public final CustomTextView tvPrivacyAnd;

  @NonNull
  public final CustomTextView tvPrivacyStart;

  /**
   * Most parameters share the CustomTextView type, so swapping two of them in the call at the end
   * of bind would compile yet wire fields to the wrong views.
   */
  private BoxTalkRegisterBinding(@NonNull LinearLayout rootView,
      @NonNull ClearEditText accountInput, @NonNull CustomTextView appName,
      @NonNull RelativeLayout beepChooseServerLayout, @NonNull CheckBox checkPrivacy,
      @NonNull CustomTextView chooseServer, @NonNull CustomTextView countryCodeText,
      @NonNull CustomTextView divider, @NonNull LinearLayout loginPolicyLayout,
      @NonNull CustomTextView loginStyleTitle, @NonNull CustomTextView phoneError,
      @NonNull RoundImgView serverNameImage, @NonNull CustomTextView serverNameText,
      @NonNull CustomTextView serverNameTitle, @NonNull CustomTextView setButton,
      @NonNull CustomTextView signContinue, @NonNull CustomTextView toLogin,
      @NonNull CustomTextView tvPolicy, @NonNull CustomTextView tvPrivacy,
      @NonNull CustomTextView tvPrivacyAnd, @NonNull CustomTextView tvPrivacyStart) {
    this.rootView = rootView;
    this.accountInput = accountInput;
    this.appName = appName;
    this.beepChooseServerLayout = beepChooseServerLayout;
    this.checkPrivacy = checkPrivacy;
    this.chooseServer = chooseServer;
    this.countryCodeText = countryCodeText;
    this.divider = divider;
    this.loginPolicyLayout = loginPolicyLayout;
    this.loginStyleTitle = loginStyleTitle;
    this.phoneError = phoneError;
    this.serverNameImage = serverNameImage;
    this.serverNameText = serverNameText;
    this.serverNameTitle = serverNameTitle;
    this.setButton = setButton;
    this.signContinue = signContinue;
    this.toLogin = toLogin;
    this.tvPolicy = tvPolicy;
    this.tvPrivacy = tvPrivacy;
    this.tvPrivacyAnd = tvPrivacyAnd;
    this.tvPrivacyStart = tvPrivacyStart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxTalkRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent and no attachment, leaving the root without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoxTalkRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater create layout params suited to it, while false makes the
    // call return the inflated root, which bind needs as its starting point.
    View root = inflater.inflate(ResourceIds2.activity_box_talk_register, parent, false);
    // Attaching here rather than through the inflater keeps root the new view; parent must be
    // non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view already inflated from this layout; whether the root is a LinearLayout is
   * checked only by the cast at the end.
   */
  @NonNull
  public static BoxTalkRegisterBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Lookups run in a fixed order: if both check_privacy and tv_policy are missing, only
    // check_privacy is reported, because the block is left at the first failure.
    missingId: {
      id = ResourceIds.accountInput;
      ClearEditText accountInput = ViewBindings.findChildViewById(rootView, id);
      if (accountInput == null) {
        break missingId;
      }

      id = ResourceIds.app_name;
      CustomTextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = ResourceIds.beep_choose_server_layout;
      RelativeLayout beepChooseServerLayout = ViewBindings.findChildViewById(rootView, id);
      if (beepChooseServerLayout == null) {
        break missingId;
      }

      id = ResourceIds.check_privacy;
      CheckBox checkPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (checkPrivacy == null) {
        break missingId;
      }

      id = ResourceIds.choose_server;
      CustomTextView chooseServer = ViewBindings.findChildViewById(rootView, id);
      if (chooseServer == null) {
        break missingId;
      }

      id = ResourceIds.countryCodeTV;
      CustomTextView countryCodeText = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeText == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      CustomTextView divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds.ll_login_policy;
      LinearLayout loginPolicyLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginPolicyLayout == null) {
        break missingId;
      }

      id = ResourceIds.login_style_title;
      CustomTextView loginStyleTitle = ViewBindings.findChildViewById(rootView, id);
      if (loginStyleTitle == null) {
        break missingId;
      }

      id = ResourceIds.phone_error;
      CustomTextView phoneError = ViewBindings.findChildViewById(rootView, id);
      if (phoneError == null) {
        break missingId;
      }

      id = ResourceIds.server_name_img;
      RoundImgView serverNameImage = ViewBindings.findChildViewById(rootView, id);
      if (serverNameImage == null) {
        break missingId;
      }

      id = ResourceIds.server_name_txt;
      CustomTextView serverNameText = ViewBindings.findChildViewById(rootView, id);
      if (serverNameText == null) {
        break missingId;
      }

      id = ResourceIds.server_name_txt_title;
      CustomTextView serverNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (serverNameTitle == null) {
        break missingId;
      }

      id = ResourceIds.set_btn;
      CustomTextView setButton = ViewBindings.findChildViewById(rootView, id);
      if (setButton == null) {
        break missingId;
      }

      id = ResourceIds.sign_continue;
      CustomTextView signContinue = ViewBindings.findChildViewById(rootView, id);
      if (signContinue == null) {
        break missingId;
      }

      id = ResourceIds.to_login;
      CustomTextView toLogin = ViewBindings.findChildViewById(rootView, id);
      if (toLogin == null) {
        break missingId;
      }

      id = ResourceIds.tv_policy;
      CustomTextView tvPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicy == null) {
        break missingId;
      }

      id = ResourceIds.tv_privacy;
      CustomTextView tvPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacy == null) {
        break missingId;
      }

      id = ResourceIds.tv_privacy_and;
      CustomTextView tvPrivacyAnd = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyAnd == null) {
        break missingId;
      }

      id = ResourceIds.tv_privacy_start;
      CustomTextView tvPrivacyStart = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyStart == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all twenty lookups, so a root of another type that
      // holds every id fails here with ClassCastException rather than the missing-view error.
      return new BoxTalkRegisterBinding((LinearLayout) rootView, accountInput, appName,
          beepChooseServerLayout, checkPrivacy, chooseServer, countryCodeText, divider,
          loginPolicyLayout, loginStyleTitle, phoneError, serverNameImage, serverNameText,
          serverNameTitle, setButton, signContinue, toLogin, tvPolicy, tvPrivacy, tvPrivacyAnd,
          tvPrivacyStart);
    }
    // getResourceName turns the id left by the failed lookup into its full resource name for the
    // message below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
