/*
 * Binds the settings screen layout to typed view references so callers can reach each widget
 * without calling findViewById themselves. Callers use one of the inflate overloads, which inflate
 * the layout and pass its root to bind, or they call bind directly on a view that is already
 * inflated. bind finds every required child by id in a fixed order and builds the immutable holder
 * only when all of them exist. If any child is missing, it throws with the resource name of the
 * first absent id. The included language-switch subtree is wrapped in its own
 * SwitchLanguageBinding, not held as a plain view.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and is set once by the private constructor, so an instance can only come
 * from bind or from one of the inflate overloads, which both end in bind.
 */
public final class BeepSettingBinding implements ViewBinding {
  /**
   * The inflated top-level view, exposed through getRoot. bind casts the incoming view to
   * LinearLayout, so a layout whose root has another type fails here.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final CustomTextView aboutText;

  @NonNull
  public final CustomTextView agreement;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final CustomTextView clearText;

  @NonNull
  public final CustomTextView codeHint;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final LinearLayout contentCurrency;

  @NonNull
  public final CustomTextView currencyText;

  @NonNull
  public final CustomTextView feedbackText;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final RelativeLayout lanButton;

  /**
   * Holds a nested binding rather than a view. bind wraps the included subtree with
   * SwitchLanguageBinding.bind, and callers reach its children through this object.
   */
  @NonNull
  public final SwitchLanguageBinding lanLayout;

  @NonNull
  public final CustomTextView lanSaveText;

  @NonNull
  public final CustomTextView lanSettingText;

  @NonNull
  public final CustomTextView lanText;

  @NonNull
  public final LinearLayout layoutNormal;

  @NonNull
  public final LinearLayout layoutTheme;

  @NonNull
  public final RelativeLayout versionLayout;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final CustomTextView privacyText;

  @NonNull
  public final CustomTextView serverNetDebugText;

  @NonNull
  public final CustomTextView shareText;

  @NonNull
  public final CustomTextView titleBackText;

  @NonNull
  public final CustomTextView versionText;

  /**
   * Stores the arguments without checking them. It relies on bind having rejected every null
   * lookup before calling it. Arguments are positional, so reordering this list or the call in
   * bind would silently swap views of the same type.
   */
  private BeepSettingBinding(@NonNull LinearLayout root, @NonNull CustomTextView aboutText,
      @NonNull CustomTextView agreement, @NonNull ImageView backButton,
      @NonNull CustomTextView clearText, @NonNull CustomTextView codeHint,
      @NonNull LinearLayout content, @NonNull LinearLayout contentCurrency,
      @NonNull CustomTextView currencyText, @NonNull CustomTextView feedbackText,
      @NonNull FrameLayout fragmentContainer, @NonNull ImageView arrowImage,
      @NonNull RelativeLayout lanButton, @NonNull SwitchLanguageBinding lanLayout,
      @NonNull CustomTextView lanSaveText, @NonNull CustomTextView lanSettingText,
      @NonNull CustomTextView lanText, @NonNull LinearLayout layoutNormal,
      @NonNull LinearLayout layoutTheme, @NonNull RelativeLayout versionLayout,
      @NonNull RelativeLayout mainHead, @NonNull CustomTextView privacyText,
      @NonNull CustomTextView serverNetDebugText, @NonNull CustomTextView shareText,
      @NonNull CustomTextView titleBackText, @NonNull CustomTextView versionText) {
    this.root = root;
    this.aboutText = aboutText;
    this.agreement = agreement;
    this.backButton = backButton;
    this.clearText = clearText;
    this.codeHint = codeHint;
    this.content = content;
    this.contentCurrency = contentCurrency;
    this.currencyText = currencyText;
    this.feedbackText = feedbackText;
    this.fragmentContainer = fragmentContainer;
    this.arrowImage = arrowImage;
    this.lanButton = lanButton;
    this.lanLayout = lanLayout;
    this.lanSaveText = lanSaveText;
    this.lanSettingText = lanSettingText;
    this.lanText = lanText;
    this.layoutNormal = layoutNormal;
    this.layoutTheme = layoutTheme;
    this.versionLayout = versionLayout;
    this.mainHead = mainHead;
    this.privacyText = privacyText;
    this.serverNetDebugText = serverNetDebugText;
    this.shareText = shareText;
    this.titleBackText = titleBackText;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static BeepSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BeepSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A non-null parent only supplies layout params. With true,
    // inflate would return the parent instead of the layout root, and bind would then search the
    // wrong view.
    View root = inflater.inflate(ResourceIds2.activity_beep_setting, parent, false);
    // parent is dereferenced only on this branch, so a null parent works only when attachToParent
    // is false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BeepSettingBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first one missing is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this labeled block while id still holds the id just tried,
    // so the code after the block can name that view. The return at the end of the block is the
    // only success path.
    missingId: {
      // Lookups run in a fixed order, so when several views are missing, only the first one in
      // this order is reported.
      id = ResourceIds.about_boxtalk;
      CustomTextView aboutText = ViewBindings.findChildViewById(rootView, id);
      if (aboutText == null) {
        break missingId;
      }

      id = ResourceIds.agreement;
      CustomTextView agreement = ViewBindings.findChildViewById(rootView, id);
      if (agreement == null) {
        break missingId;
      }

      id = ResourceIds.back_btn;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ResourceIds.clear;
      CustomTextView clearText = ViewBindings.findChildViewById(rootView, id);
      if (clearText == null) {
        break missingId;
      }

      id = ResourceIds.code_hint;
      CustomTextView codeHint = ViewBindings.findChildViewById(rootView, id);
      if (codeHint == null) {
        break missingId;
      }

      id = ResourceIds.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = ResourceIds.content_currency;
      LinearLayout contentCurrency = ViewBindings.findChildViewById(rootView, id);
      if (contentCurrency == null) {
        break missingId;
      }

      id = ResourceIds.currency;
      CustomTextView currencyText = ViewBindings.findChildViewById(rootView, id);
      if (currencyText == null) {
        break missingId;
      }

      id = ResourceIds.feedback;
      CustomTextView feedbackText = ViewBindings.findChildViewById(rootView, id);
      if (feedbackText == null) {
        break missingId;
      }

      id = ResourceIds.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = ResourceIds.img_arrow;
      ImageView arrowImage = ViewBindings.findChildViewById(rootView, id);
      if (arrowImage == null) {
        break missingId;
      }

      id = ResourceIds.lan_btn;
      RelativeLayout lanButton = ViewBindings.findChildViewById(rootView, id);
      if (lanButton == null) {
        break missingId;
      }

      id = ResourceIds.lan_layout;
      // Fetched as a plain View because the included layout is bound by its own binding class on
      // the next step; here only its presence is checked.
      View lanLayout = ViewBindings.findChildViewById(rootView, id);
      if (lanLayout == null) {
        break missingId;
      }
      // Called before lan_save and the later ids are looked up, so anything
      // SwitchLanguageBinding.bind throws happens before those checks.
      SwitchLanguageBinding binding_lanLayout = SwitchLanguageBinding.bind(lanLayout);

      id = ResourceIds.lan_save;
      CustomTextView lanSaveText = ViewBindings.findChildViewById(rootView, id);
      if (lanSaveText == null) {
        break missingId;
      }

      id = ResourceIds.lan_setting;
      CustomTextView lanSettingText = ViewBindings.findChildViewById(rootView, id);
      if (lanSettingText == null) {
        break missingId;
      }

      id = ResourceIds.lan_txt;
      CustomTextView lanText = ViewBindings.findChildViewById(rootView, id);
      if (lanText == null) {
        break missingId;
      }

      id = ResourceIds.layout_normal;
      LinearLayout layoutNormal = ViewBindings.findChildViewById(rootView, id);
      if (layoutNormal == null) {
        break missingId;
      }

      id = ResourceIds.layout_theme;
      LinearLayout layoutTheme = ViewBindings.findChildViewById(rootView, id);
      if (layoutTheme == null) {
        break missingId;
      }

      id = ResourceIds.ll_version;
      RelativeLayout versionLayout = ViewBindings.findChildViewById(rootView, id);
      if (versionLayout == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.privacy;
      CustomTextView privacyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyText == null) {
        break missingId;
      }

      id = ResourceIds.serverNetDebug;
      CustomTextView serverNetDebugText = ViewBindings.findChildViewById(rootView, id);
      if (serverNetDebugText == null) {
        break missingId;
      }

      id = ResourceIds.share;
      CustomTextView shareText = ViewBindings.findChildViewById(rootView, id);
      if (shareText == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView titleBackText = ViewBindings.findChildViewById(rootView, id);
      if (titleBackText == null) {
        break missingId;
      }

      id = ResourceIds.version;
      CustomTextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The root cast happens only after all lookups succeed, so a root of the wrong type throws
      // ClassCastException here, not the missing-view exception.
      return new BeepSettingBinding((LinearLayout) rootView, aboutText, agreement, backButton,
          clearText, codeHint, content, contentCurrency, currencyText, feedbackText,
          fragmentContainer, arrowImage, lanButton, binding_lanLayout, lanSaveText, lanSettingText,
          lanText, layoutNormal, layoutTheme, versionLayout, mainHead, privacyText,
          serverNetDebugText, shareText, titleBackText, versionText);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry form. For example, if agreement is absent, the message reads "Missing
    // required view with ID: <package>:id/agreement".
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, which keeps the @NonNull contract of bind and of both
    // inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
