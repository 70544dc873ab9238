/*
 * Binds the activity_set_storage_day layout: a LinearLayout root with four required children.
 * inflate creates the tree and hands it to bind. bind checks each id in order and builds the
 * binding only when all are present, otherwise it throws naming the first missing one. backImage,
 * saveButton and tipsText are stored under names different from their ids back, save_btn and
 * tips_txt.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SetStorageDayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled from the id back, which must be an ImageView in this layout.
   */
  @NonNull
  public final ImageView backImage;

  /**
   * A plain EditText, unlike the ClearEditText inputs used in other bindings here.
   */
  @NonNull
  public final EditText dayText;

  @NonNull
  public final CustomTextView saveButton;

  @NonNull
  public final CustomTextView tipsText;

  /**
   * Parameter names follow the ids, and the constructor copies them into the renamed fields.
   */
  private SetStorageDayBinding(@NonNull LinearLayout rootView, @NonNull ImageView back,
      @NonNull EditText dayText, @NonNull CustomTextView saveBtn, @NonNull CustomTextView tipsTxt) {
    this.rootView = rootView;
    this.backImage = back;
    this.dayText = dayText;
    this.saveButton = saveBtn;
    this.tipsText = tipsTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetStorageDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetStorageDayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used only for layout parameters. If attachToParent is true,
    // parent must be non-null for the add below.
    View root = inflater.inflate(ResourceIds2.activity_set_storage_day, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetStorageDayBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Assigned first so a failed lookup leaves it naming the absent view.
      id = ResourceIds.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.day_text;
      EditText dayText = ViewBindings.findChildViewById(rootView, id);
      if (dayText == null) {
        break missingId;
      }

      id = ResourceIds.save_btn;
      CustomTextView saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = ResourceIds.tips_txt;
      CustomTextView tipsTxt = ViewBindings.findChildViewById(rootView, id);
      if (tipsTxt == null) {
        break missingId;
      }

      // Only reached once all four lookups succeed. A root that is not a LinearLayout throws
      // ClassCastException here.
      return new SetStorageDayBinding((LinearLayout) rootView, back, dayText, saveBtn, tipsTxt);
    }
    // Converts the recorded id into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
