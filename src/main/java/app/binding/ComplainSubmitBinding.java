/*
 * Wraps the complaint submission layout, a LinearLayout root with eleven required descendants,
 * among them a CheckBox, a ContentEditText, an AkeyGridView and a LanButton. inflate builds the
 * tree from LayoutIds.activity_complain_submit and hands it to bind. bind looks up the eleven ids
 * in a fixed order and throws naming the first one that is absent. Otherwise it returns a binding
 * whose public final fields all point into the tree that getRoot returns.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.AkeyGridView;
import app.im.ui.view.ContentEditText;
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

public final class ComplainSubmitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final CheckBox checkPrivacy;

  @NonNull
  public final ContentEditText content;

  @NonNull
  public final RelativeLayout head;

  @NonNull
  public final AkeyGridView listView;

  @NonNull
  public final RelativeLayout llLoginPolicy;

  @NonNull
  public final CustomTextView newAgreePrivacyTxt;

  @NonNull
  public final CustomTextView sizeTitle;

  @NonNull
  public final LanButton sureBtn;

  @NonNull
  public final CustomTextView textSize;

  @NonNull
  public final CustomTextView type;

  /**
   * Private and reached only from bind, which passes only non-null views. Unlike the layouts that
   * also expose the root as container, this binding has no root alias field.
   */
  private ComplainSubmitBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView back,
      @NonNull CheckBox checkPrivacy, @NonNull ContentEditText content,
      @NonNull RelativeLayout head, @NonNull AkeyGridView listView,
      @NonNull RelativeLayout llLoginPolicy, @NonNull CustomTextView newAgreePrivacyTxt,
      @NonNull CustomTextView sizeTitle, @NonNull LanButton sureBtn,
      @NonNull CustomTextView textSize, @NonNull CustomTextView type) {
    this.rootView = rootView;
    this.back = back;
    this.checkPrivacy = checkPrivacy;
    this.content = content;
    this.head = head;
    this.listView = listView;
    this.llLoginPolicy = llLoginPolicy;
    this.newAgreePrivacyTxt = newAgreePrivacyTxt;
    this.sizeTitle = sizeTitle;
    this.sureBtn = sureBtn;
    this.textSize = textSize;
    this.type = type;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComplainSubmitBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no parent-derived layout params and stays unattached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComplainSubmitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that attaching below is explicit. attachToParent true with a null
    // parent throws at addView.
    View root = inflater.inflate(LayoutIds.activity_complain_submit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComplainSubmitBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one ends in the exception below.
    int id;
    missingId: {
      // ResourceIds.back is the same constant that MemberListBinding reads as an ImageView. Here
      // the view must be a CustomTextView, because the checked type is set per layout, not per id.
      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.check_privacy;
      // A child with this id but of another class throws ClassCastException at this assignment
      // instead of reaching the missing-view path.
      CheckBox checkPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (checkPrivacy == null) {
        break missingId;
      }

      id = ResourceIds.content;
      ContentEditText content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = ResourceIds.head;
      RelativeLayout head = ViewBindings.findChildViewById(rootView, id);
      if (head == null) {
        break missingId;
      }

      id = ResourceIds.listView;
      AkeyGridView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = ResourceIds.ll_login_policy;
      RelativeLayout llLoginPolicy = ViewBindings.findChildViewById(rootView, id);
      if (llLoginPolicy == null) {
        break missingId;
      }

      id = ResourceIds.new_agree_privacy_txt;
      CustomTextView newAgreePrivacyTxt = ViewBindings.findChildViewById(rootView, id);
      if (newAgreePrivacyTxt == null) {
        break missingId;
      }

      id = ResourceIds.sizeTitle;
      CustomTextView sizeTitle = ViewBindings.findChildViewById(rootView, id);
      if (sizeTitle == null) {
        break missingId;
      }

      id = ResourceIds.sureBtn;
      LanButton sureBtn = ViewBindings.findChildViewById(rootView, id);
      if (sureBtn == null) {
        break missingId;
      }

      id = ResourceIds.text_size;
      CustomTextView textSize = ViewBindings.findChildViewById(rootView, id);
      if (textSize == null) {
        break missingId;
      }

      id = ResourceIds.type;
      CustomTextView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // The root is cast only here, after all eleven lookups. A root that is not a LinearLayout
      // therefore passes every lookup and then throws ClassCastException.
      return new ComplainSubmitBinding((LinearLayout) rootView, back, checkPrivacy, content, head,
          listView, llLoginPolicy, newAgreePrivacyTxt, sizeTitle, sureBtn, textSize, type);
    }
    // Worked example: if back and check_privacy are found and content is absent, id equals
    // ResourceIds.content, so the message names content. Later ids such as head are never checked
    // on that run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
