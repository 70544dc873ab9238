/*
 * Binds the activity_notification_detail layout: a LinearLayout root and seventeen child views.
 * These are two LanButtons, two CircleImageViews, a ConstraintLayout, two ImageViews, two inner
 * LinearLayouts and eight CustomTextViews. inflate creates the tree, and bind resolves every child
 * by id in a fixed order and throws on the first absent one, so the private constructor only
 * receives non-null views. Most resource ids carry an m prefix that the field names drop, and two
 * ids use other spellings (tv_additional, tvFriendBefore).
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CircleImageView;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NotificationDetailBinding implements ViewBinding {
  /**
   * Private and returned by getRoot, whose return type is narrowed from View to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LanButton btnAccept;

  @NonNull
  public final LanButton btnReject;

  @NonNull
  public final ConstraintLayout clInfoRoot;

  @NonNull
  public final CircleImageView ivAvatar;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final CircleImageView ivTitleImg;

  @NonNull
  public final ImageView icRightArrow;

  @NonNull
  public final LinearLayout llAdditionalMsg;

  @NonNull
  public final LinearLayout layoutApproval;

  @NonNull
  public final CustomTextView tvAdditionalMsg;

  @NonNull
  public final CustomTextView tvGroupName;

  @NonNull
  public final CustomTextView tvMoreInfo;

  @NonNull
  public final CustomTextView tvName;

  @NonNull
  public final CustomTextView tvStatus;

  @NonNull
  public final CustomTextView tvTitleName;

  @NonNull
  public final CustomTextView tvAdditional;

  @NonNull
  public final CustomTextView tvFriendBefore;

  /**
   * Argument order must match the call at the end of bind. Several adjacent parameters share a
   * type, so swapping two of them would still compile and bind the wrong view to a field.
   */
  private NotificationDetailBinding(@NonNull LinearLayout rootView, @NonNull LanButton btnAccept,
      @NonNull LanButton btnReject, @NonNull ConstraintLayout clInfoRoot,
      @NonNull CircleImageView ivAvatar, @NonNull ImageView ivBack,
      @NonNull CircleImageView ivTitleImg, @NonNull ImageView icRightArrow,
      @NonNull LinearLayout llAdditionalMsg, @NonNull LinearLayout layoutApproval,
      @NonNull CustomTextView tvAdditionalMsg, @NonNull CustomTextView tvGroupName,
      @NonNull CustomTextView tvMoreInfo, @NonNull CustomTextView tvName,
      @NonNull CustomTextView tvStatus, @NonNull CustomTextView tvTitleName,
      @NonNull CustomTextView tvAdditional, @NonNull CustomTextView tvFriendBefore) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnReject = btnReject;
    this.clInfoRoot = clInfoRoot;
    this.ivAvatar = ivAvatar;
    this.ivBack = ivBack;
    this.ivTitleImg = ivTitleImg;
    this.icRightArrow = icRightArrow;
    this.llAdditionalMsg = llAdditionalMsg;
    this.layoutApproval = layoutApproval;
    this.tvAdditionalMsg = tvAdditionalMsg;
    this.tvGroupName = tvGroupName;
    this.tvMoreInfo = tvMoreInfo;
    this.tvName = tvName;
    this.tvStatus = tvStatus;
    this.tvTitleName = tvTitleName;
    this.tvAdditional = tvAdditional;
    this.tvFriendBefore = tvFriendBefore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and has no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout root; parent, when present,
    // only supplies layout params.
    View root = inflater.inflate(LayoutIds.activity_notification_detail, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationDetailBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    // Any null lookup breaks out of this block to the throw, leaving id set to the view that was
    // missing. Checks run in declaration order, so if mBtnAccept and mTVName were both absent,
    // mBtnAccept is the one reported.
    missingId: {
      id = ResourceIds.mBtnAccept;
      LanButton btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = ResourceIds.mBtnReject;
      LanButton btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = ResourceIds.mCLInfoRoot;
      ConstraintLayout clInfoRoot = ViewBindings.findChildViewById(rootView, id);
      if (clInfoRoot == null) {
        break missingId;
      }

      id = ResourceIds.mIVAvatar;
      CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = ResourceIds.mIVBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = ResourceIds.mIVTitleImg;
      CircleImageView ivTitleImg = ViewBindings.findChildViewById(rootView, id);
      if (ivTitleImg == null) {
        break missingId;
      }

      // icRightArrow keeps the ic prefix of its id rather than the iv prefix used by the other
      // ImageView fields.
      id = ResourceIds.mIcRightArrow;
      ImageView icRightArrow = ViewBindings.findChildViewById(rootView, id);
      if (icRightArrow == null) {
        break missingId;
      }

      id = ResourceIds.mLLAdditionalMsg;
      LinearLayout llAdditionalMsg = ViewBindings.findChildViewById(rootView, id);
      if (llAdditionalMsg == null) {
        break missingId;
      }

      id = ResourceIds.mLayoutApproval;
      LinearLayout layoutApproval = ViewBindings.findChildViewById(rootView, id);
      if (layoutApproval == null) {
        break missingId;
      }

      id = ResourceIds.mTVAdditionalMsg;
      CustomTextView tvAdditionalMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvAdditionalMsg == null) {
        break missingId;
      }

      id = ResourceIds.mTVGroupName;
      CustomTextView tvGroupName = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupName == null) {
        break missingId;
      }

      id = ResourceIds.mTVMoreInfo;
      CustomTextView tvMoreInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvMoreInfo == null) {
        break missingId;
      }

      id = ResourceIds.mTVName;
      CustomTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = ResourceIds.mTVStatus;
      CustomTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = ResourceIds.mTVTitleName;
      CustomTextView tvTitleName = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleName == null) {
        break missingId;
      }

      // This id uses snake case unlike the m-prefixed ids above. Its field tvAdditional is a
      // separate view from tvAdditionalMsg.
      id = ResourceIds.tv_additional;
      CustomTextView tvAdditional = ViewBindings.findChildViewById(rootView, id);
      if (tvAdditional == null) {
        break missingId;
      }

      id = ResourceIds.tvFriendBefore;
      CustomTextView tvFriendBefore = ViewBindings.findChildViewById(rootView, id);
      if (tvFriendBefore == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed; the cast throws ClassCastException
      // unless the root is a LinearLayout.
      return new NotificationDetailBinding((LinearLayout) rootView, btnAccept, btnReject,
          clInfoRoot, ivAvatar, ivBack, ivTitleImg, icRightArrow, llAdditionalMsg, layoutApproval,
          tvAdditionalMsg, tvGroupName, tvMoreInfo, tvName, tvStatus, tvTitleName, tvAdditional,
          tvFriendBefore);
    }
    // Turns the integer id into its package:type/entry name for the message; an id with no
    // resource behind it makes this throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
