/*
 * Binds the inflated activity_deal_add_server layout to twenty-one typed child views and its
 * LinearLayout root. The views mix CustomTextView labels, two LanButton and two AKSwitchBtn
 * controls, two ContentEditText inputs and several container layouts. inflate creates the tree and
 * delegates to bind, which resolves every id in alphabetical order of the id names. The private
 * constructor runs only after all lookups succeed, so no field is ever null, and a missing view
 * stops binding with an exception naming its resource.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.ContentEditText;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;
import ak.view.AKSwitchBtn;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DealAddServerBinding implements ViewBinding {
  /**
   * Exposed through getRoot as a LinearLayout, which is the type bind casts the root to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView acAgain;

  @NonNull
  public final CustomTextView acAgree;

  /**
   * Bound from ResourceIds.ac_cancel; the lookup's generic return is assigned to LanButton, so a
   * view of another class under this id throws ClassCastException.
   */
  @NonNull
  public final LanButton acCancel;

  @NonNull
  public final LanButton acDelete;

  @NonNull
  public final CustomTextView acRefuse;

  @NonNull
  public final CustomTextView acRequest;

  @NonNull
  public final CustomTextView acServerId;

  @NonNull
  public final CustomTextView acTitle;

  @NonNull
  public final LinearLayout addLayout;

  /**
   * Typed as AKSwitchBtn from the ak.view package; the layout must declare that class under
   * allow_other_btn.
   */
  @NonNull
  public final AKSwitchBtn allowOtherBtn;

  @NonNull
  public final AKSwitchBtn allowSelfBtn;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final RelativeLayout btn1;

  @NonNull
  public final RelativeLayout btn2;

  /**
   * Both edit fields are ContentEditText, as bound from edit_introduce and edit_server_id.
   */
  @NonNull
  public final ContentEditText editIntroduce;

  @NonNull
  public final ContentEditText editServerId;

  @NonNull
  public final CustomTextView introduce;

  /**
   * Resolved from ResourceIds.main_head; the lookup searches only beneath this root, so other
   * layouts using the same id do not interfere.
   */
  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final CustomTextView one;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final CustomTextView two;

  /**
   * Arguments are positional and ten of them share the CustomTextView type, so a swapped pair
   * would still compile; the order must match the call at the end of bind.
   */
  private DealAddServerBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView acAgain,
      @NonNull CustomTextView acAgree, @NonNull LanButton acCancel, @NonNull LanButton acDelete,
      @NonNull CustomTextView acRefuse, @NonNull CustomTextView acRequest,
      @NonNull CustomTextView acServerId, @NonNull CustomTextView acTitle,
      @NonNull LinearLayout addLayout, @NonNull AKSwitchBtn allowOtherBtn,
      @NonNull AKSwitchBtn allowSelfBtn, @NonNull CustomTextView back,
      @NonNull RelativeLayout btn1, @NonNull RelativeLayout btn2,
      @NonNull ContentEditText editIntroduce, @NonNull ContentEditText editServerId,
      @NonNull CustomTextView introduce, @NonNull RelativeLayout mainHead,
      @NonNull CustomTextView one, @NonNull LinearLayout titleLayout, @NonNull CustomTextView two) {
    this.rootView = rootView;
    this.acAgain = acAgain;
    this.acAgree = acAgree;
    this.acCancel = acCancel;
    this.acDelete = acDelete;
    this.acRefuse = acRefuse;
    this.acRequest = acRequest;
    this.acServerId = acServerId;
    this.acTitle = acTitle;
    this.addLayout = addLayout;
    this.allowOtherBtn = allowOtherBtn;
    this.allowSelfBtn = allowSelfBtn;
    this.back = back;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.editIntroduce = editIntroduce;
    this.editServerId = editServerId;
    this.introduce = introduce;
    this.mainHead = mainHead;
    this.one = one;
    this.titleLayout = titleLayout;
    this.two = two;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DealAddServerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DealAddServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only shapes the root's layout params; attaching is left to the explicit
    // addView below.
    View root = inflater.inflate(ResourceIds2.activity_deal_add_server, parent, false);
    // With attachToParent true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DealAddServerBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that, when a lookup fails and breaks out, it still holds the
    // id that failed.
    int id;
    // Lookups follow alphabetical order of the id names, which is also the reporting order: if
    // both ac_title and two are missing, the exception names ac_title.
    missingId: {
      id = ResourceIds.ac_again;
      CustomTextView acAgain = ViewBindings.findChildViewById(rootView, id);
      if (acAgain == null) {
        break missingId;
      }

      id = ResourceIds.ac_agree;
      CustomTextView acAgree = ViewBindings.findChildViewById(rootView, id);
      if (acAgree == null) {
        break missingId;
      }

      id = ResourceIds.ac_cancel;
      LanButton acCancel = ViewBindings.findChildViewById(rootView, id);
      if (acCancel == null) {
        break missingId;
      }

      id = ResourceIds.ac_delete;
      LanButton acDelete = ViewBindings.findChildViewById(rootView, id);
      if (acDelete == null) {
        break missingId;
      }

      id = ResourceIds.ac_refuse;
      CustomTextView acRefuse = ViewBindings.findChildViewById(rootView, id);
      if (acRefuse == null) {
        break missingId;
      }

      id = ResourceIds.ac_request;
      CustomTextView acRequest = ViewBindings.findChildViewById(rootView, id);
      if (acRequest == null) {
        break missingId;
      }

      id = ResourceIds.ac_server_id;
      CustomTextView acServerId = ViewBindings.findChildViewById(rootView, id);
      if (acServerId == null) {
        break missingId;
      }

      id = ResourceIds.ac_title;
      CustomTextView acTitle = ViewBindings.findChildViewById(rootView, id);
      if (acTitle == null) {
        break missingId;
      }

      id = ResourceIds.add_layout;
      LinearLayout addLayout = ViewBindings.findChildViewById(rootView, id);
      if (addLayout == null) {
        break missingId;
      }

      id = ResourceIds.allow_other_btn;
      AKSwitchBtn allowOtherBtn = ViewBindings.findChildViewById(rootView, id);
      if (allowOtherBtn == null) {
        break missingId;
      }

      id = ResourceIds.allow_self_btn;
      AKSwitchBtn allowSelfBtn = ViewBindings.findChildViewById(rootView, id);
      if (allowSelfBtn == null) {
        break missingId;
      }

      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.btn_1;
      RelativeLayout btn1 = ViewBindings.findChildViewById(rootView, id);
      if (btn1 == null) {
        break missingId;
      }

      id = ResourceIds.btn_2;
      RelativeLayout btn2 = ViewBindings.findChildViewById(rootView, id);
      if (btn2 == null) {
        break missingId;
      }

      id = ResourceIds.edit_introduce;
      ContentEditText editIntroduce = ViewBindings.findChildViewById(rootView, id);
      if (editIntroduce == null) {
        break missingId;
      }

      id = ResourceIds.edit_server_id;
      ContentEditText editServerId = ViewBindings.findChildViewById(rootView, id);
      if (editServerId == null) {
        break missingId;
      }

      id = ResourceIds.introduce;
      CustomTextView introduce = ViewBindings.findChildViewById(rootView, id);
      if (introduce == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.one;
      CustomTextView one = ViewBindings.findChildViewById(rootView, id);
      if (one == null) {
        break missingId;
      }

      id = ResourceIds.title_layout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = ResourceIds.two;
      CustomTextView two = ViewBindings.findChildViewById(rootView, id);
      if (two == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null; the cast requires the layout
      // root to be a LinearLayout.
      return new DealAddServerBinding((LinearLayout) rootView, acAgain, acAgree, acCancel, acDelete,
          acRefuse, acRequest, acServerId, acTitle, addLayout, allowOtherBtn, allowSelfBtn, back,
          btn1, btn2, editIntroduce, editServerId, introduce, mainHead, one, titleLayout, two);
    }
    // getResourceName gives the package:type/entry name of the failed id for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, so callers catching that type will also
    // catch a layout that lacks one of these ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
