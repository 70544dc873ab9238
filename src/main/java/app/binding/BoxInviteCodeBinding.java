/*
 * Gives typed access to the invite-code screen: header and back view, avatar, name, code image
 * with its background, and two action texts. The inflate overloads inflate the layout without
 * attaching it, optionally add it to the parent, and pass the result to bind. bind can also be
 * called on a tree inflated elsewhere. It resolves all eight children in a fixed order and either
 * returns a fully populated binding or throws, naming the first id it could not find.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.CircleImageView;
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

public final class BoxInviteCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView avatarImg;

  /**
   * Filled from the buy_boxtalk id, so the field name does not match its id.
   */
  @NonNull
  public final CustomTextView buyApp;

  @NonNull
  public final RelativeLayout codeBg;

  @NonNull
  public final ImageView codeImg;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final CustomTextView myName;

  @NonNull
  public final CustomTextView savePhone;

  @NonNull
  public final CustomTextView tvTitleBack;

  private BoxInviteCodeBinding(@NonNull LinearLayout rootView, @NonNull CircleImageView avatarImg,
      @NonNull CustomTextView buyApp, @NonNull RelativeLayout codeBg, @NonNull ImageView codeImg,
      @NonNull RelativeLayout mainHead, @NonNull CustomTextView myName,
      @NonNull CustomTextView savePhone, @NonNull CustomTextView tvTitleBack) {
    this.rootView = rootView;
    this.avatarImg = avatarImg;
    this.buyApp = buyApp;
    this.codeBg = codeBg;
    this.codeImg = codeImg;
    this.mainHead = mainHead;
    this.myName = myName;
    this.savePhone = savePhone;
    this.tvTitleBack = tvTitleBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxInviteCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_* attributes get no parent to produce layout params
    // from, and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoxInviteCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here on purpose: addView below does the attaching, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(ResourceIds2.box_invite_code_layout_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoxInviteCodeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // avatar_img is checked first. If it is absent, none of the other seven lookups run, and the
      // error names avatar_img even when more views are absent.
      id = ResourceIds.avatar_img;
      CircleImageView avatarImg = ViewBindings.findChildViewById(rootView, id);
      if (avatarImg == null) {
        break missingId;
      }

      id = ResourceIds.buy_boxtalk;
      CustomTextView buyApp = ViewBindings.findChildViewById(rootView, id);
      if (buyApp == null) {
        break missingId;
      }

      id = ResourceIds.code_bg;
      RelativeLayout codeBg = ViewBindings.findChildViewById(rootView, id);
      if (codeBg == null) {
        break missingId;
      }

      id = ResourceIds.code_img;
      // findChildViewById is generic, so the cast to ImageView happens at this assignment. A view
      // of another type under code_img throws ClassCastException rather than returning null.
      ImageView codeImg = ViewBindings.findChildViewById(rootView, id);
      if (codeImg == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.my_name;
      CustomTextView myName = ViewBindings.findChildViewById(rootView, id);
      if (myName == null) {
        break missingId;
      }

      id = ResourceIds.save_phone;
      CustomTextView savePhone = ViewBindings.findChildViewById(rootView, id);
      if (savePhone == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      // The constructor takes its arguments by position, so they must stay in the same order as
      // its parameters.
      return new BoxInviteCodeBinding((LinearLayout) rootView, avatarImg, buyApp, codeBg,
          codeImg, mainHead, myName, savePhone, tvTitleBack);
    }
    // Reached only by a break, with id left at the failed lookup. For example, it is save_phone
    // when the six views before it were all found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
