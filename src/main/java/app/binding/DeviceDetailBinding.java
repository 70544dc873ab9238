/*
 * Binds the twelve views of the layout LayoutIds.activity_device_detail, mostly text fields plus a
 * cancel button, a LanButton and two RelativeLayouts, to public fields. Either inflate method
 * inflates the layout and hands the root to bind; bind can also take a view inflated elsewhere.
 * bind looks up each id under the root in a fixed order and stops at the first one that is absent.
 * Only after all twelve lookups succeed does it call the private constructor, so a binding never
 * holds a null view.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DeviceDetailBinding implements ViewBinding {
  /**
   * Holds the same view that was passed to bind, typed as LinearLayout so getRoot can return it
   * without a cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final CustomTextView deviceIdentityText;

  @NonNull
  public final CustomTextView deviceIpText;

  @NonNull
  public final CustomTextView deviceNameText;

  @NonNull
  public final CustomTextView deviceTimeText;

  @NonNull
  public final CustomTextView deviceTypeText;

  @NonNull
  public final CustomTextView deviceVersionText;

  @NonNull
  public final LanButton loginOutBtn;

  @NonNull
  public final RelativeLayout mainHeadLayout;

  @NonNull
  public final RelativeLayout masterLayout;

  @NonNull
  public final CustomTextView onlineText;

  @NonNull
  public final CustomTextView tvTitleBackText;

  private DeviceDetailBinding(@NonNull LinearLayout rootView, @NonNull Button cancelBtn,
      @NonNull CustomTextView deviceIdentityText, @NonNull CustomTextView deviceIpText,
      @NonNull CustomTextView deviceNameText, @NonNull CustomTextView deviceTimeText,
      @NonNull CustomTextView deviceTypeText, @NonNull CustomTextView deviceVersionText,
      @NonNull LanButton loginOutBtn, @NonNull RelativeLayout mainHeadLayout,
      @NonNull RelativeLayout masterLayout, @NonNull CustomTextView onlineText,
      @NonNull CustomTextView tvTitleBackText) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.deviceIdentityText = deviceIdentityText;
    this.deviceIpText = deviceIpText;
    this.deviceNameText = deviceNameText;
    this.deviceTimeText = deviceTimeText;
    this.deviceTypeText = deviceTypeText;
    this.deviceVersionText = deviceVersionText;
    this.loginOutBtn = loginOutBtn;
    this.mainHeadLayout = mainHeadLayout;
    this.masterLayout = masterLayout;
    this.onlineText = onlineText;
    this.tvTitleBackText = tvTitleBackText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root view has no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; attaching happens only through addView
    // below, so a null parent together with true fails at that call.
    View root = inflater.inflate(LayoutIds.activity_device_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeviceDetailBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup below writes its id into id before searching, so a break leaves id naming
    // exactly the view that was not found.
    missingId: {
      // Lookups run in this fixed order, and the first missing id ends the search; if both
      // cancel_btn and online are absent, only cancel_btn is reported.
      id = ResourceIds.cancel_btn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = ResourceIds.device_identity;
      CustomTextView deviceIdentityText = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdentityText == null) {
        break missingId;
      }

      id = ResourceIds.device_ip;
      CustomTextView deviceIpText = ViewBindings.findChildViewById(rootView, id);
      if (deviceIpText == null) {
        break missingId;
      }

      id = ResourceIds.device_name;
      CustomTextView deviceNameText = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameText == null) {
        break missingId;
      }

      id = ResourceIds.device_time;
      CustomTextView deviceTimeText = ViewBindings.findChildViewById(rootView, id);
      if (deviceTimeText == null) {
        break missingId;
      }

      id = ResourceIds.device_type;
      CustomTextView deviceTypeText = ViewBindings.findChildViewById(rootView, id);
      if (deviceTypeText == null) {
        break missingId;
      }

      id = ResourceIds.device_version;
      CustomTextView deviceVersionText = ViewBindings.findChildViewById(rootView, id);
      if (deviceVersionText == null) {
        break missingId;
      }

      id = ResourceIds.login_out;
      // The id login_out must belong to a LanButton in the layout; findChildViewById returns the
      // view under the type of the variable it is assigned to.
      LanButton loginOutBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginOutBtn == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHeadLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainHeadLayout == null) {
        break missingId;
      }

      id = ResourceIds.master;
      RelativeLayout masterLayout = ViewBindings.findChildViewById(rootView, id);
      if (masterLayout == null) {
        break missingId;
      }

      id = ResourceIds.online;
      CustomTextView onlineText = ViewBindings.findChildViewById(rootView, id);
      if (onlineText == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBackText = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBackText == null) {
        break missingId;
      }

      // All twelve references are now non-null; the root cast requires the layout's root to be a
      // LinearLayout, otherwise a ClassCastException is thrown here.
      return new DeviceDetailBinding((LinearLayout) rootView, cancelBtn, deviceIdentityText,
          deviceIpText, deviceNameText, deviceTimeText, deviceTypeText, deviceVersionText,
          loginOutBtn, mainHeadLayout, masterLayout, onlineText, tvTitleBackText);
    }
    // getResourceName turns the failing id into its full resource name, for example one ending in
    // "id/device_ip" when that view is the first one absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
