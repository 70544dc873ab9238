/*
 * Wraps the approval detail layout, a RelativeLayout root with twenty-eight required descendants,
 * five of them RecyclerViews, plus mRootView, which is the root itself. inflate builds the tree
 * from LayoutIds.activity_approval_detail and passes it to bind. bind looks up each descendant by
 * id in a fixed order and leaves a labelled block at the first null; otherwise it builds the
 * binding through the private constructor. A returned binding therefore never holds a null field,
 * and every field points into the one tree that getRoot returns.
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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ApprovalDetailBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, which the ViewBinding interface requires. Its type
   * follows from the RelativeLayout cast in bind.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LanButton btnAgree;

  @NonNull
  public final LanButton btnReject;

  @NonNull
  public final LinearLayout layoutApproval;

  @NonNull
  public final LinearLayout llAttach;

  @NonNull
  public final RelativeLayout mBottomContainer;

  @NonNull
  public final CustomTextView mBtnExpedite;

  @NonNull
  public final CustomTextView mBtnUndo;

  @NonNull
  public final CustomTextView mEmptyView;

  @NonNull
  public final CircleImageView mIVAuthorAvatar;

  @NonNull
  public final LinearLayout mLayoutCc;

  @NonNull
  public final LinearLayout mLayoutProser;

  @NonNull
  public final RecyclerView mRVDetailsContent;

  @NonNull
  public final NestedScrollView mRootScrollView;

  /**
   * The same object as rootView, exposed as a public field. It is taken by casting the root,
   * because findChildViewById never matches the root itself.
   */
  @NonNull
  public final RelativeLayout mRootView;

  @NonNull
  public final RecyclerView mRvCc;

  @NonNull
  public final RecyclerView mRvDetailAttachments;

  @NonNull
  public final RecyclerView mRvOperatorStep;

  @NonNull
  public final ImageView mStatusImg;

  @NonNull
  public final CustomTextView mTVApprovalName;

  @NonNull
  public final CustomTextView mTVApprovalStatus;

  @NonNull
  public final CustomTextView mTVWorkFlowID;

  @NonNull
  public final CustomTextView mainHeadBack;

  @NonNull
  public final RelativeLayout mainHeadView;

  @NonNull
  public final LinearLayout signatureAttach;

  @NonNull
  public final CustomTextView signatureAttachDes;

  @NonNull
  public final RecyclerView signatureAttachRV;

  @NonNull
  public final CustomTextView tv1;

  @NonNull
  public final CustomTextView tvApprovalKey;

  @NonNull
  public final CustomTextView tvAttachmentKey;

  /**
   * Private, so the only way in is bind, which has already rejected any null argument. The
   * constructor just stores the references and does no checks of its own.
   */
  private ApprovalDetailBinding(@NonNull RelativeLayout rootView, @NonNull LanButton btnAgree,
      @NonNull LanButton btnReject, @NonNull LinearLayout layoutApproval,
      @NonNull LinearLayout llAttach, @NonNull RelativeLayout mBottomContainer,
      @NonNull CustomTextView mBtnExpedite, @NonNull CustomTextView mBtnUndo,
      @NonNull CustomTextView mEmptyView,
      @NonNull CircleImageView mIVAuthorAvatar, @NonNull LinearLayout mLayoutCc,
      @NonNull LinearLayout mLayoutProser, @NonNull RecyclerView mRVDetailsContent,
      @NonNull NestedScrollView mRootScrollView, @NonNull RelativeLayout mRootView,
      @NonNull RecyclerView mRvCc, @NonNull RecyclerView mRvDetailAttachments,
      @NonNull RecyclerView mRvOperatorStep, @NonNull ImageView mStatusImg,
      @NonNull CustomTextView mTVApprovalName, @NonNull CustomTextView mTVApprovalStatus,
      @NonNull CustomTextView mTVWorkFlowID, @NonNull CustomTextView mainHeadBack,
      @NonNull RelativeLayout mainHeadView, @NonNull LinearLayout signatureAttach,
      @NonNull CustomTextView signatureAttachDes, @NonNull RecyclerView signatureAttachRV,
      @NonNull CustomTextView tv1, @NonNull CustomTextView tvApprovalKey,
      @NonNull CustomTextView tvAttachmentKey) {
    this.rootView = rootView;
    this.btnAgree = btnAgree;
    this.btnReject = btnReject;
    this.layoutApproval = layoutApproval;
    this.llAttach = llAttach;
    this.mBottomContainer = mBottomContainer;
    this.mBtnExpedite = mBtnExpedite;
    this.mBtnUndo = mBtnUndo;
    this.mEmptyView = mEmptyView;
    this.mIVAuthorAvatar = mIVAuthorAvatar;
    this.mLayoutCc = mLayoutCc;
    this.mLayoutProser = mLayoutProser;
    this.mRVDetailsContent = mRVDetailsContent;
    this.mRootScrollView = mRootScrollView;
    this.mRootView = mRootView;
    this.mRvCc = mRvCc;
    this.mRvDetailAttachments = mRvDetailAttachments;
    this.mRvOperatorStep = mRvOperatorStep;
    this.mStatusImg = mStatusImg;
    this.mTVApprovalName = mTVApprovalName;
    this.mTVApprovalStatus = mTVApprovalStatus;
    this.mTVWorkFlowID = mTVWorkFlowID;
    this.mainHeadBack = mainHeadBack;
    this.mainHeadView = mainHeadView;
    this.signatureAttach = signatureAttach;
    this.signatureAttachDes = signatureAttachDes;
    this.signatureAttachRV = signatureAttachRV;
    this.tv1 = tv1;
    this.tvApprovalKey = tvApprovalKey;
    this.tvAttachmentKey = tvAttachmentKey;
  }

  /**
   * Returns the stored root, the same object as mRootView and the view that inflate attached when
   * asked. Callers that inflated without attaching must add this view themselves.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApprovalDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent, so the root gets no parent-derived
    // layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApprovalDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent, when given, only lets the inflater create
    // layout params of the parent's type for the root.
    View root = inflater.inflate(LayoutIds.activity_approval_detail, parent, false);
    // Attaching is done by hand after inflation. Passing true with a null parent throws
    // NullPointerException at addView before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApprovalDetailBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one ends in the exception below.
    int id;
    // The labelled block lets every failed lookup jump to one shared throw. Control never falls
    // off the end of the block, because its last statement returns.
    missingId: {
      // id is set before each lookup, so after a break it still holds the id of the view that was
      // not found.
      id = ResourceIds.btnAgree;
      // The generic result is cast to the declared type at this assignment. A child that carries
      // this id but is of another class throws ClassCastException rather than breaking out.
      LanButton btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      // The lookups do not depend on each other; their order only decides which id is reported
      // when several views are absent, and the earliest in this sequence wins.
      id = ResourceIds.btnReject;
      LanButton btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      id = ResourceIds.layoutApproval;
      LinearLayout layoutApproval = ViewBindings.findChildViewById(rootView, id);
      if (layoutApproval == null) {
        break missingId;
      }

      id = ResourceIds.llAttach;
      LinearLayout llAttach = ViewBindings.findChildViewById(rootView, id);
      if (llAttach == null) {
        break missingId;
      }

      id = ResourceIds.mBottomContainer;
      RelativeLayout mBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (mBottomContainer == null) {
        break missingId;
      }

      id = ResourceIds.mBtnExpedite;
      CustomTextView mBtnExpedite = ViewBindings.findChildViewById(rootView, id);
      if (mBtnExpedite == null) {
        break missingId;
      }

      id = ResourceIds.mBtnUndo;
      CustomTextView mBtnUndo = ViewBindings.findChildViewById(rootView, id);
      if (mBtnUndo == null) {
        break missingId;
      }

      id = ResourceIds.mEmptyView;
      CustomTextView mEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (mEmptyView == null) {
        break missingId;
      }

      id = ResourceIds.mIVAuthorAvatar;
      CircleImageView mIVAuthorAvatar = ViewBindings.findChildViewById(rootView, id);
      if (mIVAuthorAvatar == null) {
        break missingId;
      }

      id = ResourceIds.mLayoutCc;
      LinearLayout mLayoutCc = ViewBindings.findChildViewById(rootView, id);
      if (mLayoutCc == null) {
        break missingId;
      }

      id = ResourceIds.mLayoutProser;
      LinearLayout mLayoutProser = ViewBindings.findChildViewById(rootView, id);
      if (mLayoutProser == null) {
        break missingId;
      }

      id = ResourceIds.mRVDetailsContent;
      RecyclerView mRVDetailsContent = ViewBindings.findChildViewById(rootView, id);
      if (mRVDetailsContent == null) {
        break missingId;
      }

      id = ResourceIds.mRootScrollView;
      NestedScrollView mRootScrollView = ViewBindings.findChildViewById(rootView, id);
      if (mRootScrollView == null) {
        break missingId;
      }

      // Not a lookup: the root is cast instead, and id keeps its last value. The root must be a
      // RelativeLayout, or this line throws ClassCastException before the remaining lookups.
      RelativeLayout mRootView = (RelativeLayout) rootView;

      id = ResourceIds.mRvCc;
      RecyclerView mRvCc = ViewBindings.findChildViewById(rootView, id);
      if (mRvCc == null) {
        break missingId;
      }

      id = ResourceIds.mRvDetailAttachments;
      RecyclerView mRvDetailAttachments = ViewBindings.findChildViewById(rootView, id);
      if (mRvDetailAttachments == null) {
        break missingId;
      }

      id = ResourceIds.mRvOperatorStep;
      RecyclerView mRvOperatorStep = ViewBindings.findChildViewById(rootView, id);
      if (mRvOperatorStep == null) {
        break missingId;
      }

      id = ResourceIds.mStatusImg;
      ImageView mStatusImg = ViewBindings.findChildViewById(rootView, id);
      if (mStatusImg == null) {
        break missingId;
      }

      id = ResourceIds.mTVApprovalName;
      CustomTextView mTVApprovalName = ViewBindings.findChildViewById(rootView, id);
      if (mTVApprovalName == null) {
        break missingId;
      }

      id = ResourceIds.mTVApprovalStatus;
      CustomTextView mTVApprovalStatus = ViewBindings.findChildViewById(rootView, id);
      if (mTVApprovalStatus == null) {
        break missingId;
      }

      id = ResourceIds.mTVWorkFlowID;
      CustomTextView mTVWorkFlowID = ViewBindings.findChildViewById(rootView, id);
      if (mTVWorkFlowID == null) {
        break missingId;
      }

      id = ResourceIds.mainHeadBack;
      CustomTextView mainHeadBack = ViewBindings.findChildViewById(rootView, id);
      if (mainHeadBack == null) {
        break missingId;
      }

      id = ResourceIds.mainHeadView;
      RelativeLayout mainHeadView = ViewBindings.findChildViewById(rootView, id);
      if (mainHeadView == null) {
        break missingId;
      }

      id = ResourceIds.signatureAttach;
      LinearLayout signatureAttach = ViewBindings.findChildViewById(rootView, id);
      if (signatureAttach == null) {
        break missingId;
      }

      id = ResourceIds.signatureAttachDes;
      CustomTextView signatureAttachDes = ViewBindings.findChildViewById(rootView, id);
      if (signatureAttachDes == null) {
        break missingId;
      }

      id = ResourceIds.signatureAttachRV;
      RecyclerView signatureAttachRV = ViewBindings.findChildViewById(rootView, id);
      if (signatureAttachRV == null) {
        break missingId;
      }

      // From here on the ids are snake_case while the fields are camelCase, so tv_1 fills tv1. The
      // field name does not have to match the id.
      id = ResourceIds.tv_1;
      CustomTextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = ResourceIds.tv_approval_key;
      CustomTextView tvApprovalKey = ViewBindings.findChildViewById(rootView, id);
      if (tvApprovalKey == null) {
        break missingId;
      }

      id = ResourceIds.tv_attachment_key;
      CustomTextView tvAttachmentKey = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachmentKey == null) {
        break missingId;
      }

      // Reached only after all twenty-eight lookups return non-null. The arguments must follow the
      // constructor's order, since many adjacent parameters share a type and a swap would still
      // compile.
      return new ApprovalDetailBinding((RelativeLayout) rootView, btnAgree, btnReject,
          layoutApproval, llAttach, mBottomContainer, mBtnExpedite, mBtnUndo, mEmptyView,
          mIVAuthorAvatar, mLayoutCc, mLayoutProser, mRVDetailsContent, mRootScrollView, mRootView,
          mRvCc, mRvDetailAttachments, mRvOperatorStep, mStatusImg, mTVApprovalName,
          mTVApprovalStatus, mTVWorkFlowID, mainHeadBack, mainHeadView, signatureAttach,
          signatureAttachDes, signatureAttachRV, tv1, tvApprovalKey, tvAttachmentKey);
    }
    // Worked example: if btnAgree and btnReject are found but layoutApproval is absent, id still
    // equals ResourceIds.layoutApproval. The message then ends with that view's name in
    // getResourceName's package:type/entry form. An id with no resource name throws
    // Resources.NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Also thrown from inside inflate, so a layout missing any required view fails at inflation
    // rather than when a field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
