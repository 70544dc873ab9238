/*
 * Inflates or wraps the phone-input layout and exposes fourteen required child views as final,
 * typed fields under a LinearLayout root. Both inflate overloads end in bind, which can also be
 * used on a view tree built elsewhere. bind resolves each id in a fixed order and builds the
 * object only after all fourteen lookups succeed. One missing view aborts the whole binding with a
 * NullPointerException that names it. The fields mix framework widgets with app view classes such
 * as ClearEditText and LanButton.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;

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

public final class InputPhoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClearEditText accountInput;

  @NonNull
  public final CheckBox checkPrivacy;

  @NonNull
  public final CustomTextView countryCodeTV;

  @NonNull
  public final CustomTextView divider;

  /**
   * Typed as plain View, so the layout may use any view class for this id without failing the
   * assignment's cast.
   */
  @NonNull
  public final View hintDivider;

  @NonNull
  public final CustomTextView hintTV;

  @NonNull
  public final LinearLayout llLoginPolicy;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final LanButton nextStep;

  @NonNull
  public final CustomTextView tvPolicy;

  @NonNull
  public final CustomTextView tvPrivacy;

  @NonNull
  public final CustomTextView tvPrivacyAnd;

  @NonNull
  public final CustomTextView tvPrivacyStart;

  @NonNull
  public final CustomTextView tvTitleBack;

  /**
   * Private, so the only route to an instance is bind, which reaches this call only after every
   * lookup returned a non-null view.
   */
  private InputPhoneBinding(@NonNull LinearLayout rootView, @NonNull ClearEditText accountInput,
      @NonNull CheckBox checkPrivacy, @NonNull CustomTextView countryCodeTV,
      @NonNull CustomTextView divider, @NonNull View hintDivider, @NonNull CustomTextView hintTV,
      @NonNull LinearLayout llLoginPolicy, @NonNull RelativeLayout mainHead,
      @NonNull LanButton nextStep, @NonNull CustomTextView tvPolicy,
      @NonNull CustomTextView tvPrivacy, @NonNull CustomTextView tvPrivacyAnd,
      @NonNull CustomTextView tvPrivacyStart, @NonNull CustomTextView tvTitleBack) {
    this.rootView = rootView;
    this.accountInput = accountInput;
    this.checkPrivacy = checkPrivacy;
    this.countryCodeTV = countryCodeTV;
    this.divider = divider;
    this.hintDivider = hintDivider;
    this.hintTV = hintTV;
    this.llLoginPolicy = llLoginPolicy;
    this.mainHead = mainHead;
    this.nextStep = nextStep;
    this.tvPolicy = tvPolicy;
    this.tvPrivacy = tvPrivacy;
    this.tvPrivacyAnd = tvPrivacyAnd;
    this.tvPrivacyStart = tvPrivacyStart;
    this.tvTitleBack = tvTitleBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates with no parent. The root then gets no parent layout
    // parameters and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to size layout parameters, because attachToParent is handled by the
    // explicit addView below. A null parent with attachToParent true throws NullPointerException
    // there.
    View root = inflater.inflate(LayoutIds.activity_input_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputPhoneBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it identifies exactly the view that
    // was not found. For example, if accountInput and check_privacy resolve but countryCodeTV does
    // not, control leaves with id equal to ResourceIds.countryCodeTV and the remaining eleven
    // lookups never run.
    missingId: {
      id = ResourceIds.accountInput;
      // findChildViewById returns null rather than throwing when the id is absent, which drives
      // each break. Assigning the result to a specific type also casts it, so a view with the
      // right id but the wrong class throws ClassCastException instead.
      ClearEditText accountInput = ViewBindings.findChildViewById(rootView, id);
      if (accountInput == null) {
        break missingId;
      }

      id = ResourceIds.check_privacy;
      CheckBox checkPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (checkPrivacy == null) {
        break missingId;
      }

      id = ResourceIds.countryCodeTV;
      CustomTextView countryCodeTV = ViewBindings.findChildViewById(rootView, id);
      if (countryCodeTV == null) {
        break missingId;
      }

      id = ResourceIds.divider;
      CustomTextView divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds.hintDivider;
      View hintDivider = ViewBindings.findChildViewById(rootView, id);
      if (hintDivider == null) {
        break missingId;
      }

      id = ResourceIds.hintTV;
      CustomTextView hintTV = ViewBindings.findChildViewById(rootView, id);
      if (hintTV == null) {
        break missingId;
      }

      id = ResourceIds.ll_login_policy;
      LinearLayout llLoginPolicy = ViewBindings.findChildViewById(rootView, id);
      if (llLoginPolicy == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.nextStep;
      LanButton nextStep = ViewBindings.findChildViewById(rootView, id);
      if (nextStep == null) {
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

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. The cast requires the root itself to be
      // a LinearLayout.
      return new InputPhoneBinding((LinearLayout) rootView, accountInput, checkPrivacy,
          countryCodeTV, divider, hintDivider, hintTV, llLoginPolicy, mainHead, nextStep, tvPolicy,
          tvPrivacy, tvPrivacyAnd, tvPrivacyStart, tvTitleBack);
    }
    // Only the first missing id is reported. Further missing views surface one at a time as each
    // is fixed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
