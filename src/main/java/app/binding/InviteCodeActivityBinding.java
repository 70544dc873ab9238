/*
 * Binds LayoutIds.invitecode_layout_activity to twenty-three typed view references plus its
 * LinearLayout root. inflate builds the tree and passes the root to bind, which walks the ids in a
 * fixed order, casting each found view and breaking to a single throw at the first one missing.
 * Many field names differ from the ids and constructor parameters they come from (btn_save becomes
 * saveButton, iv_set_time becomes setTimeIcon), so the constructor is the one place that maps
 * them. deliver and view_line2 are kept as plain View and need no particular widget class.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * View binding for the invitecode_layout_activity layout.
 */
public final class InviteCodeActivityBinding implements ViewBinding {

  /**
   * Returned by getRoot; bind fills it by casting the layout's top view to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView avatarImage;

  /**
   * Comes from ResourceIds.btn_save; saveBpButton and shareButton are the same class, so only
   * argument order keeps the three apart.
   */
  @NonNull
  public final LanButton saveButton;

  @NonNull
  public final LanButton saveBpButton;

  @NonNull
  public final LanButton shareButton;

  @NonNull
  public final LinearLayout changeLayout;

  @NonNull
  public final CustomTextView changeServerText;

  /**
   * Holds the CheckBox under ResourceIds.check.
   */
  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final CustomTextView currentServerIdText;

  @NonNull
  public final CardView cvInviteCode;

  /**
   * From ResourceIds.deliver, stored untyped as View.
   */
  @NonNull
  public final View deliverView;

  @NonNull
  public final LinearLayout isAddAutoLayout;

  /**
   * From ResourceIds.iv_set_time.
   */
  @NonNull
  public final ImageView setTimeIcon;

  @NonNull
  public final LinearLayout saveTransmitLayout;

  @NonNull
  public final LinearLayout saveTransmitBpLayout;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final CustomTextView nickNameText;

  @NonNull
  public final ImageView qrCodeImage;

  @NonNull
  public final RelativeLayout singleCapLayout;

  @NonNull
  public final CustomTextView inviteCodeExpiredTimeText;

  @NonNull
  public final CustomTextView inviteCodeSuggestText;

  @NonNull
  public final CustomTextView tvScanSuggest;

  @NonNull
  public final CustomTextView titleBackText;

  /**
   * Plain View from ResourceIds.view_line2; no cast is applied to it.
   */
  @NonNull
  public final View viewLine2;

  /**
   * All arguments are positional and many share a type (three LanButton, seven CustomTextView,
   * four LinearLayout, two each of ImageView, RelativeLayout and View), so swapping two of one
   * type compiles and silently binds a field to the wrong view; this order must match the call at
   * the end of bind.
   */
  private InviteCodeActivityBinding(
      @NonNull LinearLayout rootView,
      @NonNull CircleImageView avatarImg,
      @NonNull LanButton btnSave,
      @NonNull LanButton btnSaveBp,
      @NonNull LanButton btnShare,
      @NonNull LinearLayout changeLayout,
      @NonNull CustomTextView changeServer,
      @NonNull CheckBox check,
      @NonNull CustomTextView currentServerId,
      @NonNull CardView cvInviteCode,
      @NonNull View deliver,
      @NonNull LinearLayout isAddAuto,
      @NonNull ImageView ivSetTime,
      @NonNull LinearLayout llSaveTransmit,
      @NonNull LinearLayout llSaveTransmitBp,
      @NonNull RelativeLayout mainHead,
      @NonNull CustomTextView nickNameTxt,
      @NonNull ImageView qrCodeImg,
      @NonNull RelativeLayout singleCapLayout,
      @NonNull CustomTextView tvInviteCodeExpiredTime,
      @NonNull CustomTextView tvInviteCodeSuggest,
      @NonNull CustomTextView tvScanSuggest,
      @NonNull CustomTextView tvTitleBack,
      @NonNull View viewLine2
  ) {
    this.rootView = rootView;
    // Parameter names follow the ids while fields use new names; these assignments are the only
    // link between them.
    this.avatarImage = avatarImg;
    this.saveButton = btnSave;
    this.saveBpButton = btnSaveBp;
    this.shareButton = btnShare;
    this.changeLayout = changeLayout;
    this.changeServerText = changeServer;
    this.checkBox = check;
    this.currentServerIdText = currentServerId;
    this.cvInviteCode = cvInviteCode;
    this.deliverView = deliver;
    this.isAddAutoLayout = isAddAuto;
    this.setTimeIcon = ivSetTime;
    this.saveTransmitLayout = llSaveTransmit;
    this.saveTransmitBpLayout = llSaveTransmitBp;
    this.mainHead = mainHead;
    this.nickNameText = nickNameTxt;
    this.qrCodeImage = qrCodeImg;
    this.singleCapLayout = singleCapLayout;
    this.inviteCodeExpiredTimeText = tvInviteCodeExpiredTime;
    this.inviteCodeSuggestText = tvInviteCodeSuggest;
    this.tvScanSuggest = tvScanSuggest;
    this.titleBackText = tvTitleBack;
    this.viewLine2 = viewLine2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InviteCodeActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching.
        return inflate(inflater, null, false);
    }

  @NonNull
  public static InviteCodeActivityBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent
  ) {
    // The inflater never attaches; attaching happens below, with parent supplying layout params
    // when given.
    View root = inflater.inflate(LayoutIds.invitecode_layout_activity, parent, false);
    // Requires a non-null parent when attachToParent is true, otherwise addView is called on null.
    if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

  @NonNull
  public static InviteCodeActivityBinding bind(@NonNull View rootView) {
        // Overwritten before each lookup so it names the view being sought; if avatar_img through
        // btn_share are found but change_layout is not, the throw reports
        // ResourceIds.change_layout.
        int id;
    // Breaking out of this block skips the remaining lookups and the constructor and lands on the
    // throw.
    missingId: {
    id = ResourceIds.avatar_img;
    // A view of the wrong class under this id throws ClassCastException instead of the
    // missing-view error.
    CircleImageView avatarImg = (CircleImageView) ViewBindings.findChildViewById(rootView, id);
    if (avatarImg == null) {
      break missingId;
    }

    id = ResourceIds.btn_save;
    LanButton btnSave = (LanButton) ViewBindings.findChildViewById(rootView, id);
    if (btnSave == null) {
      break missingId;
    }

    id = ResourceIds.btn_save_bp;
    LanButton btnSaveBp = (LanButton) ViewBindings.findChildViewById(rootView, id);
    if (btnSaveBp == null) {
      break missingId;
    }

    id = ResourceIds.btn_share;
    LanButton btnShare = (LanButton) ViewBindings.findChildViewById(rootView, id);
    if (btnShare == null) {
      break missingId;
    }

    id = ResourceIds.change_layout;
    LinearLayout changeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
    if (changeLayout == null) {
      break missingId;
    }

    id = ResourceIds.change_server;
    CustomTextView changeServer = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (changeServer == null) {
      break missingId;
    }

    id = ResourceIds.check;
    CheckBox check = (CheckBox) ViewBindings.findChildViewById(rootView, id);
    if (check == null) {
      break missingId;
    }

    id = ResourceIds.current_server_id;
    CustomTextView currentServerId = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (currentServerId == null) {
      break missingId;
    }

    id = ResourceIds.cv_invite_code;
    CardView cvInviteCode = (CardView) ViewBindings.findChildViewById(rootView, id);
    if (cvInviteCode == null) {
      break missingId;
    }

    id = ResourceIds.deliver;
    // No cast: any view class under ResourceIds.deliver is accepted, so only absence can fail
    // here.
    View deliver = ViewBindings.findChildViewById(rootView, id);
    if (deliver == null) {
      break missingId;
    }

    id = ResourceIds.is_add_auto;
    LinearLayout isAddAuto = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
    if (isAddAuto == null) {
      break missingId;
    }

    id = ResourceIds.iv_set_time;
    ImageView ivSetTime = (ImageView) ViewBindings.findChildViewById(rootView, id);
    if (ivSetTime == null) {
      break missingId;
    }

    id = ResourceIds.ll_save_transmit;
    LinearLayout llSaveTransmit = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
    if (llSaveTransmit == null) {
      break missingId;
    }

    id = ResourceIds.ll_save_transmit_bp;
    LinearLayout llSaveTransmitBp = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
    if (llSaveTransmitBp == null) {
      break missingId;
    }

    // Must be a RelativeLayout; any other class under ResourceIds.main_head fails the cast.
    id = ResourceIds.main_head;
    RelativeLayout mainHead = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
    if (mainHead == null) {
      break missingId;
    }

    id = ResourceIds.nick_name_txt;
    CustomTextView nickNameTxt = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (nickNameTxt == null) {
      break missingId;
    }

    id = ResourceIds.qr_code_img;
    ImageView qrCodeImg = (ImageView) ViewBindings.findChildViewById(rootView, id);
    if (qrCodeImg == null) {
      break missingId;
    }

    id = ResourceIds.single_cap_layout;
    RelativeLayout singleCapLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
    if (singleCapLayout == null) {
      break missingId;
    }

    id = ResourceIds.tv_invite_code_expired_time;
    CustomTextView tvInviteCodeExpiredTime = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (tvInviteCodeExpiredTime == null) {
      break missingId;
    }

    id = ResourceIds.tv_invite_code_suggest;
    CustomTextView tvInviteCodeSuggest = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (tvInviteCodeSuggest == null) {
      break missingId;
    }

    id = ResourceIds.tv_scan_suggest;
    CustomTextView tvScanSuggest = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (tvScanSuggest == null) {
      break missingId;
    }

    id = ResourceIds.tv_title_back;
    CustomTextView tvTitleBack = (CustomTextView) ViewBindings.findChildViewById(rootView, id);
    if (tvTitleBack == null) {
      break missingId;
    }

    id = ResourceIds.view_line2;
    // Like deliver, kept uncast, so only a missing id stops binding here.
    View viewLine2 = ViewBindings.findChildViewById(rootView, id);
    if (viewLine2 == null) {
      break missingId;
    }

    // Casts the root; a layout whose top view is not a LinearLayout throws ClassCastException
    // here, after all lookups succeed.
    return new InviteCodeActivityBinding(
        (LinearLayout) rootView,
        avatarImg,
        btnSave,
        btnSaveBp,
        btnShare,
        changeLayout,
        changeServer,
        check,
        currentServerId,
        cvInviteCode,
        deliver,
        isAddAuto,
        ivSetTime,
        llSaveTransmit,
        llSaveTransmitBp,
        mainHead,
        nickNameTxt,
        qrCodeImg,
        singleCapLayout,
        tvInviteCodeExpiredTime,
        tvInviteCodeSuggest,
        tvScanSuggest,
        tvTitleBack,
        viewLine2
    );
    }
    // Reached only through a break; a complete lookup returns above.
    throw missingId(rootView, id);
  }

  /**
   * getResourceName throws Resources.NotFoundException if the id is not a known resource, in place
   * of the NullPointerException built here.
   */
  private static RuntimeException missingId(@NonNull View rootView, int id) {
        final String resourceName = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
