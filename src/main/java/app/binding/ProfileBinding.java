/*
 * Exposes the views of the activity_profile layout as final fields on a RelativeLayout root: image
 * views, row containers, two RecyclerViews, a FrameLayout, an EmojiconTextView and many
 * CustomTextViews. inflate builds the tree and passes it to bind. bind looks up all 41 children by
 * id one after another and, only when each is present, passes them by position to the private
 * constructor. Several fields are named differently from their resource ids and constructor
 * parameters, so the mapping is fixed by argument position and by the constructor's assignments.
 * Binding fails fast with a NullPointerException naming the first absent id.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CircleImageView;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.EmojiconTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProfileBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout because bind casts the root to that class, and getRoot returns it with
   * the same narrowed type so callers need no cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleImageView avatar;

  /**
   * Filled from the view with id layout_cellphone, which reaches the constructor as the parameter
   * cellphoneLayout.
   */
  @NonNull
  public final LinearLayout accountLayout;

  /**
   * Holds the ImageView found under iv_modify, passed to the constructor as modify.
   */
  @NonNull
  public final ImageView editNickIcon;

  @NonNull
  public final LinearLayout emailAddressLayout;

  /**
   * The label section is bound three ways, all required: this row from layout_label, the
   * labelsList RecyclerView from mRVLabels and the labelsUnset text from tv_labels_unset.
   */
  @NonNull
  public final LinearLayout labelLayout;

  @NonNull
  public final LinearLayout locationLayout;

  @NonNull
  public final LinearLayout orgLayout;

  /**
   * The seven ll_ containers, from akidLayout down to wechatLayout, are each bound as
   * LinearLayout, and bind fails if any one is absent.
   */
  @NonNull
  public final LinearLayout akidLayout;

  @NonNull
  public final LinearLayout bdsLayout;

  @NonNull
  public final LinearLayout idLayout;

  @NonNull
  public final LinearLayout mimotalkLayout;

  @NonNull
  public final LinearLayout thurayaLayout;

  @NonNull
  public final LinearLayout userWhatsappLayout;

  @NonNull
  public final LinearLayout wechatLayout;

  @NonNull
  public final FrameLayout headFrame;

  @NonNull
  public final ImageView userDlp;

  @NonNull
  public final RecyclerView labelsList;

  /**
   * Holds the RelativeLayout found under rl_to_edit, received by the constructor as toEditLayout.
   */
  @NonNull
  public final RelativeLayout nicknameLayout;

  /**
   * Declared after nicknameLayout but passed to the constructor fourth, right after modify; field
   * order and argument order are independent of each other.
   */
  @NonNull
  public final ImageView sex;

  @NonNull
  public final RecyclerView profileOrgList;

  @NonNull
  public final CustomTextView serverId;

  @NonNull
  public final CustomTextView asimId;

  /**
   * Like cellphoneTitle, emailAddressTitle, labelTitle and locationTitle, this is filled from a
   * label resource id through a constructor parameter whose name ends in Label.
   */
  @NonNull
  public final CustomTextView asimIdTitle;

  @NonNull
  public final CustomTextView cellphone;

  @NonNull
  public final CustomTextView cellphoneTitle;

  @NonNull
  public final CustomTextView emailAddress;

  @NonNull
  public final CustomTextView emailAddressTitle;

  /**
   * bdsIdHint and thurayaHint come from tv_hint_bds_id and tv_hint_thuraya and are separate views
   * from bdsId and thurayaId, which are bound from user_bds_id and user_thuraya_id.
   */
  @NonNull
  public final CustomTextView bdsIdHint;

  @NonNull
  public final CustomTextView thurayaHint;

  @NonNull
  public final CustomTextView idNo;

  @NonNull
  public final CustomTextView labelTitle;

  @NonNull
  public final CustomTextView labelsUnset;

  @NonNull
  public final CustomTextView location;

  @NonNull
  public final CustomTextView locationTitle;

  @NonNull
  public final EmojiconTextView nickname;

  @NonNull
  public final CustomTextView org;

  @NonNull
  public final CustomTextView signature;

  @NonNull
  public final CustomTextView bdsId;

  @NonNull
  public final CustomTextView thurayaId;

  @NonNull
  public final CustomTextView wechatText;

  @NonNull
  public final CustomTextView whatsappId;

  /**
   * Arguments are matched by position, not by name. Many parameters share the type LinearLayout or
   * CustomTextView, so swapping two of them in the call from bind still compiles but stores the
   * wrong view in each field.
   */
  private ProfileBinding(@NonNull RelativeLayout rootView, @NonNull CircleImageView avatar,
      @NonNull ImageView modify, @NonNull ImageView sex,
      @NonNull LinearLayout cellphoneLayout, @NonNull LinearLayout emailAddressLayout,
      @NonNull LinearLayout labelLayout, @NonNull LinearLayout locationLayout,
      @NonNull LinearLayout orgLayout, @NonNull LinearLayout akidLayout,
      @NonNull LinearLayout bdsLayout, @NonNull LinearLayout idLayout,
      @NonNull LinearLayout mimotalkLayout, @NonNull LinearLayout thurayaLayout,
      @NonNull LinearLayout userWhatsappLayout, @NonNull LinearLayout wechatLayout,
      @NonNull FrameLayout headFrame, @NonNull ImageView userDlp, @NonNull RecyclerView labelsList,
      @NonNull RelativeLayout toEditLayout, @NonNull RecyclerView profileOrgList,
      @NonNull CustomTextView serverId, @NonNull CustomTextView asimId,
      @NonNull CustomTextView asimIdLabel, @NonNull CustomTextView cellphone,
      @NonNull CustomTextView cellphoneLabel, @NonNull CustomTextView emailAddress,
      @NonNull CustomTextView emailAddressLabel, @NonNull CustomTextView bdsIdHint,
      @NonNull CustomTextView thurayaHint, @NonNull CustomTextView idNo,
      @NonNull CustomTextView labelLabel, @NonNull CustomTextView labelsUnset,
      @NonNull CustomTextView location, @NonNull CustomTextView locationLabel,
      @NonNull EmojiconTextView nickname, @NonNull CustomTextView org,
      @NonNull CustomTextView signature, @NonNull CustomTextView bdsId,
      @NonNull CustomTextView thurayaId, @NonNull CustomTextView wechatText,
      @NonNull CustomTextView whatsappId) {
    // Every assignment is unconditional; bind has already rejected missing views, so each child
    // field refers to a found view for the life of the binding.
    this.rootView = rootView;
    this.avatar = avatar;
    // Renaming happens in these assignments: modify becomes editNickIcon, and further down
    // cellphoneLayout, toEditLayout and the four Label parameters land in differently named
    // fields.
    this.editNickIcon = modify;
    this.sex = sex;
    this.accountLayout = cellphoneLayout;
    this.emailAddressLayout = emailAddressLayout;
    this.labelLayout = labelLayout;
    this.locationLayout = locationLayout;
    this.orgLayout = orgLayout;
    this.akidLayout = akidLayout;
    this.bdsLayout = bdsLayout;
    this.idLayout = idLayout;
    this.mimotalkLayout = mimotalkLayout;
    this.thurayaLayout = thurayaLayout;
    this.userWhatsappLayout = userWhatsappLayout;
    this.wechatLayout = wechatLayout;
    this.headFrame = headFrame;
    this.userDlp = userDlp;
    this.labelsList = labelsList;
    this.nicknameLayout = toEditLayout;
    this.profileOrgList = profileOrgList;
    this.serverId = serverId;
    this.asimId = asimId;
    this.asimIdTitle = asimIdLabel;
    this.cellphone = cellphone;
    this.cellphoneTitle = cellphoneLabel;
    this.emailAddress = emailAddress;
    this.emailAddressTitle = emailAddressLabel;
    this.bdsIdHint = bdsIdHint;
    this.thurayaHint = thurayaHint;
    this.idNo = idNo;
    this.labelTitle = labelLabel;
    this.labelsUnset = labelsUnset;
    this.location = location;
    this.locationTitle = locationLabel;
    this.nickname = nickname;
    this.org = org;
    this.signature = signature;
    this.bdsId = bdsId;
    this.thurayaId = thurayaId;
    this.wechatText = wechatText;
    this.whatsappId = whatsappId;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the same RelativeLayout instance that bind received.
    return rootView;
  }

  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflating with no parent leaves the root's layout_ attributes unapplied and the view
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProfileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach false makes the inflater return the inflated RelativeLayout
    // rather than the parent, which is what bind needs; attaching then goes through
    // parent.addView, so a true flag needs a non-null parent.
    View root = inflater.inflate(LayoutIds.activity_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its resource name.
    int id;
    missingId: {
      // Lookups run in alphabetical order of the id names rather than field order, and id is
      // reassigned before each one so that a break reports the right name; with avatar present but
      // iv_modify absent, the exception names iv_modify.
      id = ResourceIds.iv_avatar;
      CircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = ResourceIds.iv_modify;
      // findChildViewById is generic, so the cast to ImageView happens at this assignment; a
      // different view class under iv_modify throws ClassCastException instead of breaking out of
      // the block.
      ImageView modify = ViewBindings.findChildViewById(rootView, id);
      if (modify == null) {
        break missingId;
      }

      id = ResourceIds.iv_sex;
      ImageView sex = ViewBindings.findChildViewById(rootView, id);
      if (sex == null) {
        break missingId;
      }

      id = ResourceIds.layout_cellphone;
      LinearLayout cellphoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (cellphoneLayout == null) {
        break missingId;
      }

      id = ResourceIds.layout_email_address;
      LinearLayout emailAddressLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressLayout == null) {
        break missingId;
      }

      id = ResourceIds.layout_label;
      LinearLayout labelLayout = ViewBindings.findChildViewById(rootView, id);
      if (labelLayout == null) {
        break missingId;
      }

      id = ResourceIds.layout_location;
      LinearLayout locationLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationLayout == null) {
        break missingId;
      }

      id = ResourceIds.layout_org;
      LinearLayout orgLayout = ViewBindings.findChildViewById(rootView, id);
      if (orgLayout == null) {
        break missingId;
      }

      id = ResourceIds.ll_akid;
      LinearLayout akidLayout = ViewBindings.findChildViewById(rootView, id);
      if (akidLayout == null) {
        break missingId;
      }

      id = ResourceIds.ll_bds;
      LinearLayout bdsLayout = ViewBindings.findChildViewById(rootView, id);
      if (bdsLayout == null) {
        break missingId;
      }

      id = ResourceIds.ll_id;
      LinearLayout idLayout = ViewBindings.findChildViewById(rootView, id);
      if (idLayout == null) {
        break missingId;
      }

      id = ResourceIds.ll_mimotalk;
      LinearLayout mimotalkLayout = ViewBindings.findChildViewById(rootView, id);
      if (mimotalkLayout == null) {
        break missingId;
      }

      id = ResourceIds.ll_thraya;
      LinearLayout thurayaLayout = ViewBindings.findChildViewById(rootView, id);
      if (thurayaLayout == null) {
        break missingId;
      }

      id = ResourceIds.ll_user_whatsapp;
      LinearLayout userWhatsappLayout = ViewBindings.findChildViewById(rootView, id);
      if (userWhatsappLayout == null) {
        break missingId;
      }

      id = ResourceIds.ll_wechat;
      LinearLayout wechatLayout = ViewBindings.findChildViewById(rootView, id);
      if (wechatLayout == null) {
        break missingId;
      }

      // mFlHead is the only FrameLayout looked up, and its type is checked by the cast at this
      // assignment.
      id = ResourceIds.mFlHead;
      FrameLayout headFrame = ViewBindings.findChildViewById(rootView, id);
      if (headFrame == null) {
        break missingId;
      }

      id = ResourceIds.mIVUserDLP;
      ImageView userDlp = ViewBindings.findChildViewById(rootView, id);
      if (userDlp == null) {
        break missingId;
      }

      id = ResourceIds.mRVLabels;
      // The RecyclerView lookups only confirm that the lists exist; no adapter or layout manager
      // is set on them here.
      RecyclerView labelsList = ViewBindings.findChildViewById(rootView, id);
      if (labelsList == null) {
        break missingId;
      }

      id = ResourceIds.rl_to_edit;
      RelativeLayout toEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (toEditLayout == null) {
        break missingId;
      }

      // The second RecyclerView, rv_profile_organization, is required as well, so a layout without
      // it fails at this lookup even if the organisation row is never shown.
      id = ResourceIds.rv_profile_organization;
      RecyclerView profileOrgList = ViewBindings.findChildViewById(rootView, id);
      if (profileOrgList == null) {
        break missingId;
      }

      id = ResourceIds.server_id;
      CustomTextView serverId = ViewBindings.findChildViewById(rootView, id);
      if (serverId == null) {
        break missingId;
      }

      id = ResourceIds.tv_asimid;
      CustomTextView asimId = ViewBindings.findChildViewById(rootView, id);
      if (asimId == null) {
        break missingId;
      }

      id = ResourceIds.tv_asimidlabel;
      CustomTextView asimIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (asimIdLabel == null) {
        break missingId;
      }

      id = ResourceIds.tv_cellphone;
      CustomTextView cellphone = ViewBindings.findChildViewById(rootView, id);
      if (cellphone == null) {
        break missingId;
      }

      id = ResourceIds.tv_cellphone_label;
      CustomTextView cellphoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (cellphoneLabel == null) {
        break missingId;
      }

      id = ResourceIds.tv_email_address;
      CustomTextView emailAddress = ViewBindings.findChildViewById(rootView, id);
      if (emailAddress == null) {
        break missingId;
      }

      id = ResourceIds.tv_email_address_label;
      CustomTextView emailAddressLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailAddressLabel == null) {
        break missingId;
      }

      id = ResourceIds.tv_hint_bds_id;
      CustomTextView bdsIdHint = ViewBindings.findChildViewById(rootView, id);
      if (bdsIdHint == null) {
        break missingId;
      }

      id = ResourceIds.tv_hint_thuraya;
      CustomTextView thurayaHint = ViewBindings.findChildViewById(rootView, id);
      if (thurayaHint == null) {
        break missingId;
      }

      id = ResourceIds.tv_id_no;
      CustomTextView idNo = ViewBindings.findChildViewById(rootView, id);
      if (idNo == null) {
        break missingId;
      }

      id = ResourceIds.tv_label_label;
      CustomTextView labelLabel = ViewBindings.findChildViewById(rootView, id);
      if (labelLabel == null) {
        break missingId;
      }

      id = ResourceIds.tv_labels_unset;
      CustomTextView labelsUnset = ViewBindings.findChildViewById(rootView, id);
      if (labelsUnset == null) {
        break missingId;
      }

      id = ResourceIds.tv_location;
      CustomTextView location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = ResourceIds.tv_location_label;
      CustomTextView locationLabel = ViewBindings.findChildViewById(rootView, id);
      if (locationLabel == null) {
        break missingId;
      }

      id = ResourceIds.tv_nickname;
      // The nickname view is cast to EmojiconTextView, so the layout element under tv_nickname
      // must be that class or a subclass of it.
      EmojiconTextView nickname = ViewBindings.findChildViewById(rootView, id);
      if (nickname == null) {
        break missingId;
      }

      id = ResourceIds.tv_org;
      CustomTextView org = ViewBindings.findChildViewById(rootView, id);
      if (org == null) {
        break missingId;
      }

      id = ResourceIds.tv_signature;
      CustomTextView signature = ViewBindings.findChildViewById(rootView, id);
      if (signature == null) {
        break missingId;
      }

      id = ResourceIds.user_bds_id;
      CustomTextView bdsId = ViewBindings.findChildViewById(rootView, id);
      if (bdsId == null) {
        break missingId;
      }

      id = ResourceIds.user_thuraya_id;
      CustomTextView thurayaId = ViewBindings.findChildViewById(rootView, id);
      if (thurayaId == null) {
        break missingId;
      }

      id = ResourceIds.user_wechat_txt;
      CustomTextView wechatText = ViewBindings.findChildViewById(rootView, id);
      if (wechatText == null) {
        break missingId;
      }

      id = ResourceIds.user_whatsapp_id;
      CustomTextView whatsappId = ViewBindings.findChildViewById(rootView, id);
      if (whatsappId == null) {
        break missingId;
      }

      // All 41 locals are non-null here. The root cast requires the top-level element of
      // activity_profile to be a RelativeLayout, and the argument list must follow the
      // constructor's parameter order exactly.
      return new ProfileBinding((RelativeLayout) rootView, avatar, modify, sex, cellphoneLayout,
          emailAddressLayout, labelLayout, locationLayout, orgLayout, akidLayout, bdsLayout,
          idLayout, mimotalkLayout, thurayaLayout, userWhatsappLayout, wechatLayout, headFrame,
          userDlp, labelsList, toEditLayout, profileOrgList, serverId, asimId, asimIdLabel, cellphone,
          cellphoneLabel, emailAddress, emailAddressLabel, bdsIdHint, thurayaHint, idNo, labelLabel,
          labelsUnset, location, locationLabel, nickname, org, signature, bdsId, thurayaId,
          wechatText, whatsappId);
    }
    // Reached only by a break; getResourceName gives the full package:type/name form of whichever
    // id was set last.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
