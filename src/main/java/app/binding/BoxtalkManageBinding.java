/*
 * Binds the activity_boxtalk_manage layout: the root LinearLayout and thirteen required children
 * are exposed as final typed fields. inflate creates the view tree and passes it to bind. bind
 * searches for each id in order and constructs the binding only if every search succeeds;
 * otherwise it throws with the name of the first missing id. mainHead is not a looked-up child but
 * the root cast to LinearLayout.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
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

public final class BoxtalkManageBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. It is the same object as mainHead.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout addMember;

  @NonNull
  public final RelativeLayout back;

  @NonNull
  public final CustomTextView boxId;

  @NonNull
  public final CustomTextView count;

  @NonNull
  public final ImageView imgArrow;

  @NonNull
  public final ImageView mIVBack;

  @NonNull
  public final CustomTextView manageCount;

  @NonNull
  public final RelativeLayout manageMember;

  @NonNull
  public final RelativeLayout manageOtherBox;

  /**
   * bind fills this with the root view, not with a child found by id.
   */
  @NonNull
  public final LinearLayout mainHead;

  @NonNull
  public final CustomTextView otherBoxCount;

  @NonNull
  public final CustomTextView otherBoxHint;

  @NonNull
  public final CustomTextView reqPaopaoTxt;

  @NonNull
  public final CustomTextView time;

  /**
   * Only bind calls this private constructor, so every stored reference has passed a null check
   * first.
   */
  private BoxtalkManageBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout addMember,
      @NonNull RelativeLayout back, @NonNull CustomTextView boxId, @NonNull CustomTextView count,
      @NonNull ImageView imgArrow, @NonNull ImageView mIVBack, @NonNull CustomTextView manageCount,
      @NonNull RelativeLayout manageMember, @NonNull RelativeLayout manageOtherBox,
      @NonNull LinearLayout mainHead, @NonNull CustomTextView otherBoxCount,
      @NonNull CustomTextView otherBoxHint, @NonNull CustomTextView reqPaopaoTxt,
      @NonNull CustomTextView time) {
    this.rootView = rootView;
    this.addMember = addMember;
    this.back = back;
    this.boxId = boxId;
    this.count = count;
    this.imgArrow = imgArrow;
    this.mIVBack = mIVBack;
    this.manageCount = manageCount;
    this.manageMember = manageMember;
    this.manageOtherBox = manageOtherBox;
    this.mainHead = mainHead;
    this.otherBoxCount = otherBoxCount;
    this.otherBoxHint = otherBoxHint;
    this.reqPaopaoTxt = reqPaopaoTxt;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxtalkManageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent to derive layout parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoxtalkManageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater size the root's layout parameters for parent
    // without adding it. The add happens below only on request.
    View root = inflater.inflate(ResourceIds2.activity_boxtalk_manage, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoxtalkManageBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress so the throw below can report which view was absent.
    int id;
    // Every failed lookup breaks to the same exit, so only the first missing id in this order is
    // ever reported.
    missingId: {
      id = ResourceIds.add_member;
      // Declared type sets the class expected for this id. A view of another class with this id
      // raises ClassCastException instead of the missing-id error.
      RelativeLayout addMember = ViewBindings.findChildViewById(rootView, id);
      if (addMember == null) {
        break missingId;
      }

      id = ResourceIds.back;
      RelativeLayout back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.box_id;
      CustomTextView boxId = ViewBindings.findChildViewById(rootView, id);
      if (boxId == null) {
        break missingId;
      }

      id = ResourceIds.count;
      CustomTextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = ResourceIds.img_arrow;
      ImageView imgArrow = ViewBindings.findChildViewById(rootView, id);
      if (imgArrow == null) {
        break missingId;
      }

      id = ResourceIds.mIVBack;
      ImageView mIVBack = ViewBindings.findChildViewById(rootView, id);
      if (mIVBack == null) {
        break missingId;
      }

      id = ResourceIds.manage_count;
      CustomTextView manageCount = ViewBindings.findChildViewById(rootView, id);
      if (manageCount == null) {
        break missingId;
      }

      id = ResourceIds.manage_member;
      RelativeLayout manageMember = ViewBindings.findChildViewById(rootView, id);
      if (manageMember == null) {
        break missingId;
      }

      id = ResourceIds.manage_other_box;
      RelativeLayout manageOtherBox = ViewBindings.findChildViewById(rootView, id);
      if (manageOtherBox == null) {
        break missingId;
      }

      // No lookup and no null check: the root is cast directly. A non-LinearLayout root fails here
      // with ClassCastException.
      LinearLayout mainHead = (LinearLayout) rootView;

      id = ResourceIds.other_box_count;
      CustomTextView otherBoxCount = ViewBindings.findChildViewById(rootView, id);
      if (otherBoxCount == null) {
        break missingId;
      }

      id = ResourceIds.other_box_hint;
      CustomTextView otherBoxHint = ViewBindings.findChildViewById(rootView, id);
      if (otherBoxHint == null) {
        break missingId;
      }

      id = ResourceIds.req_paopao_txt;
      CustomTextView reqPaopaoTxt = ViewBindings.findChildViewById(rootView, id);
      if (reqPaopaoTxt == null) {
        break missingId;
      }

      id = ResourceIds.time;
      CustomTextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // Only reached after all thirteen id lookups succeed.
      return new BoxtalkManageBinding((LinearLayout) rootView, addMember, back, boxId, count,
          imgArrow, mIVBack, manageCount, manageMember, manageOtherBox, mainHead, otherBoxCount,
          otherBoxHint, reqPaopaoTxt, time);
    }
    // getResourceName gives the package:type/entry form of the id. For instance, a layout lacking
    // time but holding all earlier views yields a message naming that time entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
