/*
 * Binds the activity_image_selected_preview layout: a RelativeLayout root plus nine required
 * children, including a PhotoViewPager, a RecyclerView and two checkable views. inflate creates
 * the tree and bind resolves each id in order. The first null result aborts construction with an
 * exception naming that id. Some field names differ from their ids (spaceView is found under
 * fakeBar, rvSelectedImg under selectedRV), so search the layout by the id used in bind, not by
 * the field name.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;
import app.im.ui.view.LanCheckBox;
import ak.view.PhotoViewPager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageSelectedPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * Filled from the id fakeBar. It is typed as plain View, so a view of any class with that id is
   * accepted.
   */
  @NonNull
  public final View spaceView;

  /**
   * Found by the id main_head as a child of the root, not the root itself.
   */
  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final LanCheckBox originalBtn;

  @NonNull
  public final CheckBox selectedIV;

  /**
   * Filled from the id selectedRV.
   */
  @NonNull
  public final RecyclerView rvSelectedImg;

  @NonNull
  public final LanButton sendBtn;

  @NonNull
  public final CustomTextView tvTitleBack;

  @NonNull
  public final PhotoViewPager viewpagerImageSeleted;

  /**
   * Parameter names follow the layout ids, while the fields they are stored in use other names.
   */
  private ImageSelectedPreviewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull View fakeBar, @NonNull RelativeLayout mainHead,
      @NonNull LanCheckBox originalBtn, @NonNull CheckBox selectedIV,
      @NonNull RecyclerView selectedRV, @NonNull LanButton sendBtn,
      @NonNull CustomTextView tvTitleBack, @NonNull PhotoViewPager viewpagerImageSeleted) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.spaceView = fakeBar;
    this.mainHead = mainHead;
    this.originalBtn = originalBtn;
    this.selectedIV = selectedIV;
    this.rvSelectedImg = selectedRV;
    this.sendBtn = sendBtn;
    this.tvTitleBack = tvTitleBack;
    this.viewpagerImageSeleted = viewpagerImageSeleted;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageSelectedPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageSelectedPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; parent, if given, only supplies layout parameters until the
    // manual add below.
    View root = inflater.inflate(ResourceIds2.activity_image_selected_preview, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageSelectedPreviewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block gives every failed lookup one exit, and the checks run in this order, so
    // an earlier absent view hides any later ones.
    missingId: {
      id = ResourceIds.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = ResourceIds.fakeBar;
      // The View type puts no class check on this lookup; only its absence can fail it.
      View fakeBar = ViewBindings.findChildViewById(rootView, id);
      if (fakeBar == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.originalBtn;
      LanCheckBox originalBtn = ViewBindings.findChildViewById(rootView, id);
      if (originalBtn == null) {
        break missingId;
      }

      id = ResourceIds.selectedIV;
      CheckBox selectedIV = ViewBindings.findChildViewById(rootView, id);
      if (selectedIV == null) {
        break missingId;
      }

      id = ResourceIds.selectedRV;
      RecyclerView selectedRV = ViewBindings.findChildViewById(rootView, id);
      if (selectedRV == null) {
        break missingId;
      }

      id = ResourceIds.sendBtn;
      LanButton sendBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendBtn == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      id = ResourceIds.viewpager_image_seleted;
      PhotoViewPager viewpagerImageSeleted = ViewBindings.findChildViewById(rootView, id);
      if (viewpagerImageSeleted == null) {
        break missingId;
      }

      // Reached only after all nine lookups return a view. The root is cast to RelativeLayout
      // here.
      return new ImageSelectedPreviewBinding((RelativeLayout) rootView, bottomLayout, fakeBar,
          mainHead, originalBtn, selectedIV, selectedRV, sendBtn, tvTitleBack, viewpagerImageSeleted);
    }
    // Converts the recorded id, for example ResourceIds.sendBtn when that button is the first one
    // missing, into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
