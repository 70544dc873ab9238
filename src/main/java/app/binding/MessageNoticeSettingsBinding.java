/*
 * Inflates or wraps the message notice settings layout and exposes its header, two dividers,
 * notification area, push text and three AKSwitchBtn switches as typed public fields. bind finds
 * each child by resource id in a fixed order and throws on the first one absent, naming it.
 * Otherwise it passes the views to the private constructor, which stores them under field names
 * that differ from their resource names. getRoot returns the root cast to LinearLayout.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;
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

public final class MessageNoticeSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final View hintDivider;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final AKSwitchBtn messageNoticeVoiceSwitch;

  @NonNull
  public final LinearLayout notificationSettingLayout;

  @NonNull
  public final CustomTextView setPushText;

  @NonNull
  public final AKSwitchBtn normalMessageSwitch;

  @NonNull
  public final AKSwitchBtn sipMessageSwitch;

  @NonNull
  public final CustomTextView titleBackText;

  /**
   * Parameters are named after the resource ids and fields after their use. The view found as
   * grey_view1 is stored in divider, grey_view2 in hintDivider, message_notice_voice_btn in
   * messageNoticeVoiceSwitch and switch_sip_message in sipMessageSwitch, so a field's id has to be
   * read from this mapping.
   */
  private MessageNoticeSettingsBinding(@NonNull LinearLayout rootView, @NonNull View greyView1,
      @NonNull View greyView2, @NonNull RelativeLayout mainHead,
      @NonNull AKSwitchBtn messageNoticeVoiceBtn, @NonNull LinearLayout notificationSetting,
      @NonNull CustomTextView setPushView, @NonNull AKSwitchBtn switchNormalMessage,
      @NonNull AKSwitchBtn switchSipMessage, @NonNull CustomTextView tvTitleBack) {
    this.rootView = rootView;
    this.divider = greyView1;
    this.hintDivider = greyView2;
    this.mainHead = mainHead;
    this.messageNoticeVoiceSwitch = messageNoticeVoiceBtn;
    this.notificationSettingLayout = notificationSetting;
    this.setPushText = setPushView;
    this.normalMessageSwitch = switchNormalMessage;
    this.sipMessageSwitch = switchSipMessage;
    this.titleBackText = tvTitleBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageNoticeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageNoticeSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root take layout params from parent,
    // while the returned view stays the inflated root rather than parent.
    View root = inflater.inflate(LayoutIds.message_notice_settings_activity, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageNoticeSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id still set to the view it was seeking. If
    // notification_setting were the first absent view, the message would name
    // notification_setting, and set_push_view and the views after it would never be looked up.
    missingId: {
      id = ResourceIds.grey_view1;
      View greyView1 = ViewBindings.findChildViewById(rootView, id);
      if (greyView1 == null) {
        break missingId;
      }

      id = ResourceIds.grey_view2;
      View greyView2 = ViewBindings.findChildViewById(rootView, id);
      if (greyView2 == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.message_notice_voice_btn;
      AKSwitchBtn messageNoticeVoiceBtn = ViewBindings.findChildViewById(rootView, id);
      if (messageNoticeVoiceBtn == null) {
        break missingId;
      }

      id = ResourceIds.notification_setting;
      LinearLayout notificationSetting = ViewBindings.findChildViewById(rootView, id);
      if (notificationSetting == null) {
        break missingId;
      }

      id = ResourceIds.set_push_view;
      CustomTextView setPushView = ViewBindings.findChildViewById(rootView, id);
      if (setPushView == null) {
        break missingId;
      }

      id = ResourceIds.switch_normal_message;
      AKSwitchBtn switchNormalMessage = ViewBindings.findChildViewById(rootView, id);
      if (switchNormalMessage == null) {
        break missingId;
      }

      id = ResourceIds.switch_sip_message;
      AKSwitchBtn switchSipMessage = ViewBindings.findChildViewById(rootView, id);
      if (switchSipMessage == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      // Arguments must stay in the constructor's parameter order. The AKSwitchBtn and
      // CustomTextView arguments each share a type, so swapping two of them would compile but wire
      // a switch or text to the wrong field.
      return new MessageNoticeSettingsBinding((LinearLayout) rootView, greyView1, greyView2,
          mainHead, messageNoticeVoiceBtn, notificationSetting, setPushView, switchNormalMessage,
          switchSipMessage, tvTitleBack);
    }
    // Only a break gets here, so id is the failed lookup and getResourceName turns it into the
    // name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
