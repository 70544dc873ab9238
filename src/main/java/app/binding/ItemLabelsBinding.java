/*
 * Binds the item_labels layout, a RelativeLayout root with an ImageView and an EmojiconTextView,
 * for code that inflates one label item at a time. bind checks that both children exist before it
 * builds the instance.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.EmojiconTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ItemLabelsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivDeleteLabel;

  @NonNull
  public final EmojiconTextView tvLabel;

  private ItemLabelsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView ivDeleteLabel,
      @NonNull EmojiconTextView tvLabel) {
    this.rootView = rootView;
    this.ivDeleteLabel = ivDeleteLabel;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLabelsBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent, so no container layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLabelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the root returned is the item itself. When
    // attachToParent is true, parent must be non-null for the addView that follows.
    View root = inflater.inflate(LayoutIds.item_labels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLabelsBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    // A null from either lookup breaks here with id still set to that view's id, reaching the
    // throw below.
    missingId: {
      id = ResourceIds.ivDeleteLabel;
      ImageView ivDeleteLabel = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteLabel == null) {
        break missingId;
      }

      id = ResourceIds.tvLabel;
      EmojiconTextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout, or it throws ClassCastException.
      return new ItemLabelsBinding((RelativeLayout) rootView, ivDeleteLabel, tvLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
