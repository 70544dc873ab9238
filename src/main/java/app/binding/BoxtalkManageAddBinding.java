/*
 * Holds typed references to the views of the activity_boxtalk_manage_add layout, so callers read
 * fields instead of looking views up by id. Both inflate overloads end in bind. bind resolves
 * every required child once, in a fixed order, and either returns a fully populated instance or
 * throws, naming the first id it could not find. All fields are final and never null after
 * construction, so code using the binding needs no null checks. The root must be a LinearLayout,
 * and mainHead is that root itself rather than a separate child.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanCheckBox;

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

public final class BoxtalkManageAddBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which returns it typed as LinearLayout instead of
   * plain View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView add;

  @NonNull
  public final ClearEditText codeInput;

  @NonNull
  public final CustomTextView countryCode;

  @NonNull
  public final LinearLayout countryLayout;

  @NonNull
  public final CustomTextView countryName;

  @NonNull
  public final ImageView displayHideSwitch;

  @NonNull
  public final CustomTextView errorAccount;

  @NonNull
  public final CustomTextView errorPhone;

  @NonNull
  public final CustomTextView errorPwd;

  @NonNull
  public final LanCheckBox female;

  @NonNull
  public final ClearEditText inputAccount;

  @NonNull
  public final ClearEditText inputName;

  @NonNull
  public final ClearEditText inputPhone;

  @NonNull
  public final ImageView mIVBack;

  @NonNull
  public final LanCheckBox male;

  /**
   * Not looked up by id: bind stores the root view here, so mainHead and getRoot return the same
   * object.
   */
  @NonNull
  public final LinearLayout mainHead;

  @NonNull
  public final CustomTextView one;

  @NonNull
  public final RelativeLayout pwdLayout;

  /**
   * Private, so bind is the only way to create an instance, and every argument has already passed
   * its null check by the time it is stored.
   */
  private BoxtalkManageAddBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView add,
      @NonNull ClearEditText codeInput, @NonNull CustomTextView countryCode,
      @NonNull LinearLayout countryLayout, @NonNull CustomTextView countryName,
      @NonNull ImageView displayHideSwitch, @NonNull CustomTextView errorAccount,
      @NonNull CustomTextView errorPhone, @NonNull CustomTextView errorPwd,
      @NonNull LanCheckBox female, @NonNull ClearEditText inputAccount,
      @NonNull ClearEditText inputName, @NonNull ClearEditText inputPhone,
      @NonNull ImageView mIVBack, @NonNull LanCheckBox male, @NonNull LinearLayout mainHead,
      @NonNull CustomTextView one, @NonNull RelativeLayout pwdLayout) {
    this.rootView = rootView;
    this.add = add;
    this.codeInput = codeInput;
    this.countryCode = countryCode;
    this.countryLayout = countryLayout;
    this.countryName = countryName;
    this.displayHideSwitch = displayHideSwitch;
    this.errorAccount = errorAccount;
    this.errorPhone = errorPhone;
    this.errorPwd = errorPwd;
    this.female = female;
    this.inputAccount = inputAccount;
    this.inputName = inputName;
    this.inputPhone = inputPhone;
    this.mIVBack = mIVBack;
    this.male = male;
    this.mainHead = mainHead;
    this.one = one;
    this.pwdLayout = pwdLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxtalkManageAddBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflater has no parent from which to build layout parameters for
    // the root, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoxtalkManageAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always gets false for attaching. The parent is still passed so matching layout
    // parameters can be built, and attaching is done by hand below.
    View root = inflater.inflate(ResourceIds2.activity_boxtalk_manage_add, parent, false);
    if (attachToParent) {
      // parent is dereferenced without a check, so it must be non-null whenever attachToParent is
      // true.
      parent.addView(root);
    }
    // bind runs after the add, so if a required view is missing the exception is thrown after root
    // is already in parent.
    return bind(root);
  }

  @NonNull
  public static BoxtalkManageAddBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it still holds the id of the view that was not
    // found.
    int id;
    // Labeled block used as a single failure exit: any lookup that returns null breaks out to the
    // throw below and skips the constructor.
    missingId: {
      id = ResourceIds.add;
      // The generic return type is inferred from this variable. A view with this id but a
      // different class therefore fails with ClassCastException at the assignment instead of
      // breaking out.
      CustomTextView add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = ResourceIds.codeInput;
      ClearEditText codeInput = ViewBindings.findChildViewById(rootView, id);
      if (codeInput == null) {
        break missingId;
      }

      id = ResourceIds.country_code;
      CustomTextView countryCode = ViewBindings.findChildViewById(rootView, id);
      if (countryCode == null) {
        break missingId;
      }

      id = ResourceIds.country_layout;
      LinearLayout countryLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryLayout == null) {
        break missingId;
      }

      id = ResourceIds.country_name;
      CustomTextView countryName = ViewBindings.findChildViewById(rootView, id);
      if (countryName == null) {
        break missingId;
      }

      id = ResourceIds.displayHideSwitch;
      ImageView displayHideSwitch = ViewBindings.findChildViewById(rootView, id);
      if (displayHideSwitch == null) {
        break missingId;
      }

      id = ResourceIds.error_account;
      CustomTextView errorAccount = ViewBindings.findChildViewById(rootView, id);
      if (errorAccount == null) {
        break missingId;
      }

      id = ResourceIds.error_phone;
      CustomTextView errorPhone = ViewBindings.findChildViewById(rootView, id);
      if (errorPhone == null) {
        break missingId;
      }

      id = ResourceIds.error_pwd;
      CustomTextView errorPwd = ViewBindings.findChildViewById(rootView, id);
      if (errorPwd == null) {
        break missingId;
      }

      id = ResourceIds.female;
      LanCheckBox female = ViewBindings.findChildViewById(rootView, id);
      if (female == null) {
        break missingId;
      }

      id = ResourceIds.input_account;
      ClearEditText inputAccount = ViewBindings.findChildViewById(rootView, id);
      if (inputAccount == null) {
        break missingId;
      }

      id = ResourceIds.input_name;
      ClearEditText inputName = ViewBindings.findChildViewById(rootView, id);
      if (inputName == null) {
        break missingId;
      }

      id = ResourceIds.input_phone;
      ClearEditText inputPhone = ViewBindings.findChildViewById(rootView, id);
      if (inputPhone == null) {
        break missingId;
      }

      id = ResourceIds.mIVBack;
      ImageView mIVBack = ViewBindings.findChildViewById(rootView, id);
      if (mIVBack == null) {
        break missingId;
      }

      id = ResourceIds.male;
      LanCheckBox male = ViewBindings.findChildViewById(rootView, id);
      if (male == null) {
        break missingId;
      }

      // Cast rather than searched for, so no id check guards this field. A root that is not a
      // LinearLayout throws ClassCastException here.
      LinearLayout mainHead = (LinearLayout) rootView;

      id = ResourceIds.one;
      CustomTextView one = ViewBindings.findChildViewById(rootView, id);
      if (one == null) {
        break missingId;
      }

      id = ResourceIds.pwd_layout;
      RelativeLayout pwdLayout = ViewBindings.findChildViewById(rootView, id);
      if (pwdLayout == null) {
        break missingId;
      }

      // Reached only when all seventeen id lookups returned a view. The same root is cast again
      // for the rootView field.
      return new BoxtalkManageAddBinding((LinearLayout) rootView, add, codeInput, countryCode,
          countryLayout, countryName, displayHideSwitch, errorAccount, errorPhone, errorPwd,
          female, inputAccount, inputName, inputPhone, mIVBack, male, mainHead, one, pwdLayout);
    }
    // Turns the numeric id into its package:type/entry resource name for the message. For example,
    // if every view up to male is present but female is absent, id still equals ResourceIds.female
    // and that entry is named.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means no instance with an absent view is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
