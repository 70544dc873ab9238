/*
 * Inflates or wraps a layout of five LinearLayout rows, each paired with an ImageView, and exposes
 * all ten views as final fields beside the LinearLayout root. Either inflate overload ends in
 * bind, which also works on an existing view tree. bind checks the ten ids in container-then-icon
 * order for cn, en, hk, system and vn. It stops at the first absent id by throwing
 * NullPointerException with that id's resource name. A binding is therefore only ever built with
 * every row and icon present.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SwitchLanguageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout lanCn;

  @NonNull
  public final ImageView lanCnIcon;

  @NonNull
  public final LinearLayout lanEn;

  @NonNull
  public final ImageView lanEnIcon;

  @NonNull
  public final LinearLayout lanHk;

  @NonNull
  public final ImageView lanHkIcon;

  @NonNull
  public final LinearLayout lanSystem;

  @NonNull
  public final ImageView lanSystemIcon;

  @NonNull
  public final LinearLayout lanVn;

  @NonNull
  public final ImageView lanVnIcon;

  /**
   * Private, so bind is the only caller and guarantees all ten views are non-null.
   */
  private SwitchLanguageBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout lanCn,
      @NonNull ImageView lanCnIcon, @NonNull LinearLayout lanEn, @NonNull ImageView lanEnIcon,
      @NonNull LinearLayout lanHk, @NonNull ImageView lanHkIcon, @NonNull LinearLayout lanSystem,
      @NonNull ImageView lanSystemIcon, @NonNull LinearLayout lanVn,
      @NonNull ImageView lanVnIcon) {
    this.rootView = rootView;
    this.lanCn = lanCn;
    this.lanCnIcon = lanCnIcon;
    this.lanEn = lanEn;
    this.lanEnIcon = lanEnIcon;
    this.lanHk = lanHk;
    this.lanHkIcon = lanHkIcon;
    this.lanSystem = lanSystem;
    this.lanSystemIcon = lanSystemIcon;
    this.lanVn = lanVn;
    this.lanVnIcon = lanVnIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root carries no parent layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SwitchLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout parameters. The explicit addView below does the attaching,
    // and it needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(LayoutIds.switch_language_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchLanguageBinding bind(@NonNull View rootView) {
    int id;
    // If lan_cn and lan_cn_icon resolve but lan_en does not, id still equals ResourceIds.lan_en
    // when control breaks out. The message then names lan_en, and the remaining seven lookups
    // never run.
    missingId: {
      id = ResourceIds.lan_cn;
      // A null result means no view with this id exists under rootView. A view of another class
      // with this id throws ClassCastException on assignment instead.
      LinearLayout lanCn = ViewBindings.findChildViewById(rootView, id);
      if (lanCn == null) {
        break missingId;
      }

      id = ResourceIds.lan_cn_icon;
      ImageView lanCnIcon = ViewBindings.findChildViewById(rootView, id);
      if (lanCnIcon == null) {
        break missingId;
      }

      id = ResourceIds.lan_en;
      LinearLayout lanEn = ViewBindings.findChildViewById(rootView, id);
      if (lanEn == null) {
        break missingId;
      }

      id = ResourceIds.lan_en_icon;
      ImageView lanEnIcon = ViewBindings.findChildViewById(rootView, id);
      if (lanEnIcon == null) {
        break missingId;
      }

      id = ResourceIds.lan_hk;
      LinearLayout lanHk = ViewBindings.findChildViewById(rootView, id);
      if (lanHk == null) {
        break missingId;
      }

      id = ResourceIds.lan_hk_icon;
      ImageView lanHkIcon = ViewBindings.findChildViewById(rootView, id);
      if (lanHkIcon == null) {
        break missingId;
      }

      id = ResourceIds.lan_system;
      LinearLayout lanSystem = ViewBindings.findChildViewById(rootView, id);
      if (lanSystem == null) {
        break missingId;
      }

      id = ResourceIds.lan_system_icon;
      ImageView lanSystemIcon = ViewBindings.findChildViewById(rootView, id);
      if (lanSystemIcon == null) {
        break missingId;
      }

      id = ResourceIds.lan_vn;
      LinearLayout lanVn = ViewBindings.findChildViewById(rootView, id);
      if (lanVn == null) {
        break missingId;
      }

      id = ResourceIds.lan_vn_icon;
      ImageView lanVnIcon = ViewBindings.findChildViewById(rootView, id);
      if (lanVnIcon == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed. The cast requires the root itself to be a
      // LinearLayout.
      return new SwitchLanguageBinding((LinearLayout) rootView, lanCn, lanCnIcon, lanEn, lanEnIcon,
          lanHk, lanHkIcon, lanSystem, lanSystemIcon, lanVn, lanVnIcon);
    }
    // Converting the id to its resource name gives a readable package:type/entry label in the
    // error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
