/*
 * Binds the enterprise-selection screen. It covers a header with back and title views, an
 * enterprise-name edit field, hint texts, search, history, scan, settings, restore and confirm
 * controls, and a divider line. The inflate overloads inflate the layout detached, optionally add
 * it to the parent, and pass it to bind. bind also accepts an existing tree. It resolves fifteen
 * children in a fixed order and either returns a binding with all of them non-null or throws,
 * naming the first id it could not find.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.ContentEditText;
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

public final class NewChooseEnterpriseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the view with id about_boxtalk, which reaches the constructor as aboutApp.
   */
  @NonNull
  public final CustomTextView aboutBoxtalkView;

  @NonNull
  public final ImageView chooseEnterpriseHistory;

  /**
   * Holds the container with id choose_enterprise_scan.
   */
  @NonNull
  public final LinearLayout enterpriseScanLayout;

  @NonNull
  public final CustomTextView discoverIp;

  @NonNull
  public final ContentEditText enterpriseNameEdit;

  /**
   * Holds the view with id hintTV. It is distinct from hintView, which comes from hint_view.
   */
  @NonNull
  public final CustomTextView hintTextView;

  @NonNull
  public final CustomTextView hintView;

  /**
   * Typed only as View, so the line id may belong to any kind of view.
   */
  @NonNull
  public final View line;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final CustomTextView restoreButton;

  @NonNull
  public final CustomTextView searchTitleView;

  @NonNull
  public final ImageView settingButton;

  @NonNull
  public final CustomTextView sureButton;

  @NonNull
  public final CustomTextView titleView;

  @NonNull
  public final CustomTextView titleBackView;

  /**
   * Parameters follow the ids, and the assignments map them to differently named fields, for
   * example hintTV to hintTextView, sure to sureButton, and restoreBtn to restoreButton. Ten of
   * them are CustomTextView, so a reordered argument list still compiles but binds the wrong
   * views.
   */
  private NewChooseEnterpriseBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView aboutApp, @NonNull ImageView chooseEnterpriseHistory,
      @NonNull LinearLayout chooseEnterpriseScan, @NonNull CustomTextView discoverIp,
      @NonNull ContentEditText editEnterpriseName, @NonNull CustomTextView hintTV,
      @NonNull CustomTextView hintView, @NonNull View line, @NonNull RelativeLayout mainHead,
      @NonNull CustomTextView restoreBtn, @NonNull CustomTextView searchTitle,
      @NonNull ImageView settingBtn, @NonNull CustomTextView sure, @NonNull CustomTextView titleView,
      @NonNull CustomTextView tvTitleBack) {
    this.rootView = rootView;
    this.aboutBoxtalkView = aboutApp;
    this.chooseEnterpriseHistory = chooseEnterpriseHistory;
    this.enterpriseScanLayout = chooseEnterpriseScan;
    this.discoverIp = discoverIp;
    this.enterpriseNameEdit = editEnterpriseName;
    this.hintTextView = hintTV;
    this.hintView = hintView;
    this.line = line;
    this.mainHead = mainHead;
    this.restoreButton = restoreBtn;
    this.searchTitleView = searchTitle;
    this.settingButton = settingBtn;
    this.sureButton = sure;
    this.titleView = titleView;
    this.titleBackView = tvTitleBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewChooseEnterpriseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewChooseEnterpriseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the explicit addView below does the attaching, and that call
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(ResourceIds2.activity_new_choose_enterprise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewChooseEnterpriseBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first null, so when several views are absent
      // only about_boxtalk, or the earliest one after it, is reported.
      id = ResourceIds.about_boxtalk;
      CustomTextView aboutApp = ViewBindings.findChildViewById(rootView, id);
      if (aboutApp == null) {
        break missingId;
      }

      id = ResourceIds.choose_enterprise_history;
      ImageView chooseEnterpriseHistory = ViewBindings.findChildViewById(rootView, id);
      if (chooseEnterpriseHistory == null) {
        break missingId;
      }

      id = ResourceIds.choose_enterprise_scan;
      LinearLayout chooseEnterpriseScan = ViewBindings.findChildViewById(rootView, id);
      if (chooseEnterpriseScan == null) {
        break missingId;
      }

      id = ResourceIds.discover_ip;
      CustomTextView discoverIp = ViewBindings.findChildViewById(rootView, id);
      if (discoverIp == null) {
        break missingId;
      }

      id = ResourceIds.edit_enterprise_name;
      // The declared type is the cast point for the generic result. A plain text field under
      // edit_enterprise_name that is not a ContentEditText throws ClassCastException rather than
      // breaking out.
      ContentEditText editEnterpriseName = ViewBindings.findChildViewById(rootView, id);
      if (editEnterpriseName == null) {
        break missingId;
      }

      id = ResourceIds.hintTV;
      CustomTextView hintTV = ViewBindings.findChildViewById(rootView, id);
      if (hintTV == null) {
        break missingId;
      }

      id = ResourceIds.hint_view;
      CustomTextView hintView = ViewBindings.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      id = ResourceIds.line;
      // Any View subclass is accepted here, so this lookup fails only when no view has the line
      // id.
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.restoreBtn;
      CustomTextView restoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (restoreBtn == null) {
        break missingId;
      }

      id = ResourceIds.search_title;
      CustomTextView searchTitle = ViewBindings.findChildViewById(rootView, id);
      if (searchTitle == null) {
        break missingId;
      }

      id = ResourceIds.setting_btn;
      ImageView settingBtn = ViewBindings.findChildViewById(rootView, id);
      if (settingBtn == null) {
        break missingId;
      }

      id = ResourceIds.sure;
      CustomTextView sure = ViewBindings.findChildViewById(rootView, id);
      if (sure == null) {
        break missingId;
      }

      id = ResourceIds.title_view;
      CustomTextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      // The root is cast unchecked to LinearLayout. The arguments must stay in constructor
      // parameter order, since most share the CustomTextView type.
      return new NewChooseEnterpriseBinding((LinearLayout) rootView, aboutApp,
          chooseEnterpriseHistory, chooseEnterpriseScan, discoverIp, editEnterpriseName, hintTV,
          hintView, line, mainHead, restoreBtn, searchTitle, settingBtn, sure, titleView,
          tvTitleBack);
    }
    // For example, if the first ten views resolve and search_title does not, id holds
    // ResourceIds.search_title and the message carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
