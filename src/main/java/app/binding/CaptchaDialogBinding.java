/*
 * Binds the captcha dialog layout to typed references for its container, loading overlay, loading
 * text and WebView. inflate inflates the layout and hands its root to bind. bind looks up each
 * child in order and throws, naming the first missing id, before any holder is built.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CaptchaDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final FrameLayout captchaContainer;

  @NonNull
  public final LinearLayout loadingOverlay;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final WebView webView;

  /**
   * Private and unchecked; bind is the only caller and has already rejected null lookups.
   */
  private CaptchaDialogBinding(@NonNull FrameLayout root, @NonNull FrameLayout captchaContainer,
      @NonNull LinearLayout loadingOverlay, @NonNull TextView loadingText,
      @NonNull WebView webView) {
    this.root = root;
    this.captchaContainer = captchaContainer;
    this.loadingOverlay = loadingOverlay;
    this.loadingText = loadingText;
    this.webView = webView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static CaptchaDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CaptchaDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the dialog root, not the parent. A non-null parent is
    // required only when attachToParent is true.
    View root = inflater.inflate(ResourceIds2.dialog_captcha, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CaptchaDialogBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first one missing is reported by its resource name.
    int id;
    // A break leaves id set to the lookup that failed. Only a full pass through all four lookups
    // reaches the return.
    missingId: {
      id = ResourceIds.captcha_container;
      FrameLayout captchaContainer = ViewBindings.findChildViewById(rootView, id);
      if (captchaContainer == null) {
        break missingId;
      }

      id = ResourceIds.loading_overlay;
      LinearLayout loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay == null) {
        break missingId;
      }

      id = ResourceIds.loading_text;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = ResourceIds.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The FrameLayout cast comes after every lookup, so a root of another type throws
      // ClassCastException rather than the missing-view error.
      return new CaptchaDialogBinding((FrameLayout) rootView, captchaContainer, loadingOverlay,
          loadingText, webView);
    }
    // Converts the failed id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
