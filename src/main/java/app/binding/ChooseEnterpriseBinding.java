/*
 * Gives typed access to the ten views of the choose-enterprise layout, among them the input field,
 * the search button, the server scan icon and the server info texts. inflate builds the view tree,
 * and bind checks each required child in a fixed order before creating the binding. If any view is
 * absent, bind throws a NullPointerException naming the first absent id. Several fields carry
 * names that differ from their resource ids, so bind is where the two are matched.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;
import app.im.ui.view.RoundImageView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ChooseEnterpriseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from the id ensureSearch. The field name adds a Btn suffix that the id does not have.
   */
  @NonNull
  public final LanButton ensureSearchBtn;

  /**
   * Bound from hintTV. Like selectServerText, serverNameText and trialServerText, this field swaps
   * the id's TV part for Text, so searching the layout for the field name will not find it.
   */
  @NonNull
  public final CustomTextView hintText;

  @NonNull
  public final ClearEditText input;

  @NonNull
  public final CustomTextView reselectServer;

  @NonNull
  public final ImageView scanServer;

  @NonNull
  public final LinearLayout searchLayout;

  @NonNull
  public final CustomTextView selectServerText;

  @NonNull
  public final LinearLayout serverInfoLayout;

  @NonNull
  public final RoundImageView serverLogo;

  @NonNull
  public final CustomTextView serverNameText;

  /**
   * Bound from tvTrialServer, where the TV part comes first in the id.
   */
  @NonNull
  public final CustomTextView trialServerText;

  /**
   * Private, so every instance comes from bind with all ten children already found.
   */
  private ChooseEnterpriseBinding(@NonNull LinearLayout rootView,
      @NonNull LanButton ensureSearchBtn, @NonNull CustomTextView hintText,
      @NonNull ClearEditText input, @NonNull CustomTextView reselectServer,
      @NonNull ImageView scanServer, @NonNull LinearLayout searchLayout,
      @NonNull CustomTextView selectServerText, @NonNull LinearLayout serverInfoLayout,
      @NonNull RoundImageView serverLogo, @NonNull CustomTextView serverNameText,
      @NonNull CustomTextView trialServerText) {
    this.rootView = rootView;
    this.ensureSearchBtn = ensureSearchBtn;
    this.hintText = hintText;
    this.input = input;
    this.reselectServer = reselectServer;
    this.scanServer = scanServer;
    this.searchLayout = searchLayout;
    this.selectServerText = selectServerText;
    this.serverInfoLayout = serverInfoLayout;
    this.serverLogo = serverLogo;
    this.serverNameText = serverNameText;
    this.trialServerText = trialServerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseEnterpriseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseEnterpriseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs how LayoutInflater builds the root's layout params. Attaching is
    // done separately, so the returned view is the layout root and not the parent.
    View root = inflater.inflate(LayoutIds.choose_enterprise_layout, parent, false);
    // When this is true, parent must be non-null, because addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseEnterpriseBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // id is assigned before each search, so a break carries the failing id out of the block. Code
    // after the block is reached only through a break.
    missingId: {
      id = ResourceIds.ensureSearch;
      LanButton ensureSearchBtn = ViewBindings.findChildViewById(rootView, id);
      if (ensureSearchBtn == null) {
        break missingId;
      }

      id = ResourceIds.hintTV;
      CustomTextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = ResourceIds.input;
      ClearEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = ResourceIds.reselectServer;
      CustomTextView reselectServer = ViewBindings.findChildViewById(rootView, id);
      if (reselectServer == null) {
        break missingId;
      }

      id = ResourceIds.scanServer;
      ImageView scanServer = ViewBindings.findChildViewById(rootView, id);
      if (scanServer == null) {
        break missingId;
      }

      id = ResourceIds.searchLayout;
      LinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = ResourceIds.selectServerTV;
      CustomTextView selectServerText = ViewBindings.findChildViewById(rootView, id);
      if (selectServerText == null) {
        break missingId;
      }

      id = ResourceIds.serverInfoLayout;
      LinearLayout serverInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (serverInfoLayout == null) {
        break missingId;
      }

      id = ResourceIds.serverLogo;
      RoundImageView serverLogo = ViewBindings.findChildViewById(rootView, id);
      if (serverLogo == null) {
        break missingId;
      }

      id = ResourceIds.serverNameTV;
      CustomTextView serverNameText = ViewBindings.findChildViewById(rootView, id);
      if (serverNameText == null) {
        break missingId;
      }

      id = ResourceIds.tvTrialServer;
      CustomTextView trialServerText = ViewBindings.findChildViewById(rootView, id);
      if (trialServerText == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the inflated root is not a LinearLayout, even
      // after every child lookup succeeded.
      return new ChooseEnterpriseBinding((LinearLayout) rootView, ensureSearchBtn, hintText, input,
          reselectServer, scanServer, searchLayout, selectServerText, serverInfoLayout, serverLogo,
          serverNameText, trialServerText);
    }
    // For example, if ensureSearch and hintTV are found but input is not, id holds input here, and
    // the eight later lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
