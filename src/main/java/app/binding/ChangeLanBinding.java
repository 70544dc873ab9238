/*
 * Binds the activity_change_lan layout to typed fields for its back text, language list and save
 * text. Both inflate overloads end in bind, which looks up each view by id and builds the binding.
 * If a view is missing, bind throws and names the first id it cannot find.
 */
package app.binding;

import ak.im.LayoutRes2;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Typed handles to the activity_change_lan layout: the back text, the list of languages and the
 * save text.
 */
public final class ChangeLanBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final RecyclerView lanList;

  @NonNull
  public final CustomTextView lanSave;

  private ChangeLanBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView back,
      @NonNull RecyclerView lanList, @NonNull CustomTextView lanSave) {
    this.rootView = rootView;
    this.back = back;
    this.lanList = lanList;
    this.lanSave = lanSave;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangeLanBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangeLanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses parent for layout params. Attaching is done
    // separately below, so bind receives the inflated layout root rather than the parent.
    View root = inflater.inflate(LayoutRes2.activity_change_lan, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeLanBinding bind(@NonNull View rootView) {
    // id holds the lookup in progress, so the error names the missing view.
    int id;
    missingId: {
      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        // Breaking out skips the constructor and goes to the throw with id still set. For example,
        // a missing lan_list puts its resource name in the message.
        break missingId;
      }

      id = ResourceIds.lan_list;
      RecyclerView lanList = ViewBindings.findChildViewById(rootView, id);
      if (lanList == null) {
        break missingId;
      }

      id = ResourceIds.lan_save;
      CustomTextView lanSave = ViewBindings.findChildViewById(rootView, id);
      if (lanSave == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new ChangeLanBinding((LinearLayout) rootView, back, lanList, lanSave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
