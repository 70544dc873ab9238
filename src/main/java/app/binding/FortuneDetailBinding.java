/*
 * Inflates or wraps the fortune detail layout and puts its three child views into typed public
 * fields, so callers reach them without repeated lookups. Both inflate overloads end in bind,
 * which does every lookup and throws if any view is absent. The constructor is private and only
 * bind calls it, so a binding exists only once all views were found. getRoot returns the root that
 * bind cast to RelativeLayout.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baoyz.widget.PullRefreshLayout;

public final class FortuneDetailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView detailsRV;

  @NonNull
  public final CustomTextView hintTV;

  @NonNull
  public final PullRefreshLayout pullRefreshLayout;

  private FortuneDetailBinding(@NonNull RelativeLayout rootView, @NonNull RecyclerView detailsRV,
      @NonNull CustomTextView hintTV, @NonNull PullRefreshLayout pullRefreshLayout) {
    this.rootView = rootView;
    this.detailsRV = detailsRV;
    this.hintTV = hintTV;
    this.pullRefreshLayout = pullRefreshLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FortuneDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FortuneDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching is
    // done by hand below, so the inflated root, not the parent, is the view handed to bind.
    View root = inflater.inflate(LayoutIds.activity_fortune_detail, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null because addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FortuneDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = ResourceIds.detailsRV;
      RecyclerView detailsRV = ViewBindings.findChildViewById(rootView, id);
      if (detailsRV == null) {
        break missingId;
      }

      id = ResourceIds.hintTV;
      CustomTextView hintTV = ViewBindings.findChildViewById(rootView, id);
      if (hintTV == null) {
        break missingId;
      }

      id = ResourceIds.pullRefreshLayout;
      PullRefreshLayout pullRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (pullRefreshLayout == null) {
        break missingId;
      }

      return new FortuneDetailBinding((RelativeLayout) rootView, detailsRV, hintTV,
          pullRefreshLayout);
    }
    // Reached only through a break, so id holds the lookup that failed; for example, if detailsRV
    // was found but hintTV was not, id is ResourceIds.hintTV and getResourceName turns it into the
    // full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
