/*
 * Binds the more-info screen: block, delete, and complain controls, two switches with their
 * container rows, a share-card text, and a header with a back view. Both inflate overloads inflate
 * the layout detached, optionally add it to the parent, and end in bind. bind can also be called
 * on an existing tree. It resolves ten children in a fixed order. If any is absent it throws,
 * naming that id, so a returned binding has no null fields.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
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

public final class MoreInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomTextView btnBlock;

  @NonNull
  public final LanButton btnDeleteFriend;

  @NonNull
  public final CustomTextView complain;

  /**
   * Filled from the layout_forpushstatus id.
   */
  @NonNull
  public final LinearLayout layoutForpushstatus;

  /**
   * MARK: 截屏惩罚
   */
  @NonNull
  public final LinearLayout layoutScreenshotPunishLayout;

  /**
   * Assigned from the mRecvMessageSwitch id, so the field drops the m prefix that the id carries.
   */
  @NonNull
  public final AKSwitchBtn recvMessageSwitch;

  /**
   * Assigned from the mScreenShotPunishSwitch id, which is looked up after mRecvMessageSwitch.
   */
  @NonNull
  public final AKSwitchBtn screenShotPunishSwitch;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final CustomTextView tvShareCard;

  /**
   * Holds the view with id tv_title_back, passed in as tvTitleBack.
   */
  @NonNull
  public final CustomTextView titleBackView;

  /**
   * Parameters are named after the ids, not the fields. Several share a type (five CustomTextView,
   * two LinearLayout, two AKSwitchBtn), so swapping arguments in bind would still compile but bind
   * the wrong views.
   */
  private MoreInfoBinding(@NonNull RelativeLayout rootView, @NonNull CustomTextView btnBlock,
      @NonNull LanButton btnDeleteFriend, @NonNull CustomTextView complain,
      @NonNull LinearLayout layoutForpushstatus,
      @NonNull LinearLayout layoutScreenshotPunishLayout,
      @NonNull AKSwitchBtn mRecvMessageSwitch, @NonNull AKSwitchBtn mScreenShotPunishSwitch,
      @NonNull RelativeLayout mainHead, @NonNull CustomTextView tvShareCard,
      @NonNull CustomTextView tvTitleBack) {
    this.rootView = rootView;
    this.btnBlock = btnBlock;
    this.btnDeleteFriend = btnDeleteFriend;
    this.complain = complain;
    this.layoutForpushstatus = layoutForpushstatus;
    this.layoutScreenshotPunishLayout = layoutScreenshotPunishLayout;
    this.recvMessageSwitch = mRecvMessageSwitch;
    this.screenShotPunishSwitch = mScreenShotPunishSwitch;
    this.mainHead = mainHead;
    this.tvShareCard = tvShareCard;
    this.titleBackView = tvTitleBack;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoreInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the view is attached only by the explicit addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(ResourceIds2.activity_more_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreInfoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Each lookup first records its id, and the first null breaks out. If btn_block is absent,
      // none of the nine later lookups run.
      id = ResourceIds.btn_block;
      CustomTextView btnBlock = ViewBindings.findChildViewById(rootView, id);
      if (btnBlock == null) {
        break missingId;
      }

      id = ResourceIds.btnDeleteFriend;
      LanButton btnDeleteFriend = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteFriend == null) {
        break missingId;
      }

      id = ResourceIds.complain;
      CustomTextView complain = ViewBindings.findChildViewById(rootView, id);
      if (complain == null) {
        break missingId;
      }

      id = ResourceIds.layout_forpushstatus;
      LinearLayout layoutForpushstatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutForpushstatus == null) {
        break missingId;
      }

      id = ResourceIds.layout_screenshot_punish_layout;
      LinearLayout layoutScreenshotPunishLayout = ViewBindings.findChildViewById(rootView, id);
      if (layoutScreenshotPunishLayout == null) {
        break missingId;
      }

      id = ResourceIds.mRecvMessageSwitch;
      // The declared type is where the generic result is cast. A view of another class under this
      // id throws ClassCastException rather than taking the break.
      AKSwitchBtn mRecvMessageSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mRecvMessageSwitch == null) {
        break missingId;
      }

      id = ResourceIds.mScreenShotPunishSwitch;
      AKSwitchBtn mScreenShotPunishSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mScreenShotPunishSwitch == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.tvShareCard;
      CustomTextView tvShareCard = ViewBindings.findChildViewById(rootView, id);
      if (tvShareCard == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      // The root is cast unchecked, so the layout's root element must be a RelativeLayout.
      // Arguments must follow the constructor's parameter order.
      return new MoreInfoBinding((RelativeLayout) rootView, btnBlock, btnDeleteFriend, complain,
          layoutForpushstatus, layoutScreenshotPunishLayout, mRecvMessageSwitch,
          mScreenShotPunishSwitch, mainHead, tvShareCard, tvTitleBack);
    }
    // For example, if the first six views resolve and mScreenShotPunishSwitch does not, id holds
    // ResourceIds.mScreenShotPunishSwitch and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
