/*
 * Binds the activity_organization_edit_pre layout: a LinearLayout root with a LanButton, a
 * RelativeLayout header, a RecyclerView and a CustomTextView. inflate produces the tree, and bind
 * resolves the four children and throws on the first missing one, so the private constructor only
 * receives non-null views.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OrganizationEditPreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LanButton inputCfmBtn;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final RecyclerView rvPreOrgDep;

  @NonNull
  public final CustomTextView tvTitleBack;

  private OrganizationEditPreBinding(@NonNull LinearLayout rootView,
      @NonNull LanButton inputCfmBtn, @NonNull RelativeLayout mainHead,
      @NonNull RecyclerView rvPreOrgDep, @NonNull CustomTextView tvTitleBack) {
    this.rootView = rootView;
    this.inputCfmBtn = inputCfmBtn;
    this.mainHead = mainHead;
    this.rvPreOrgDep = rvPreOrgDep;
    this.tvTitleBack = tvTitleBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrganizationEditPreBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrganizationEditPreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the root itself is returned; parent only contributes layout params
    // when present.
    View root = inflater.inflate(LayoutIds.activity_organization_edit_pre, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrganizationEditPreBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    // A null lookup breaks to the throw after this block, with id still holding the id just tried.
    missingId: {
      id = ResourceIds.input_cfm_btn;
      LanButton inputCfmBtn = ViewBindings.findChildViewById(rootView, id);
      if (inputCfmBtn == null) {
        break missingId;
      }

      // BoxTalkActivatedBinding also looks up main_head for its header. The lookup searches under
      // this root only, so sharing the id across layouts does not conflict.
      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.rv_pre_org_dep;
      RecyclerView rvPreOrgDep = ViewBindings.findChildViewById(rootView, id);
      if (rvPreOrgDep == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a LinearLayout.
      return new OrganizationEditPreBinding((LinearLayout) rootView, inputCfmBtn, mainHead,
          rvPreOrgDep, tvTitleBack);
    }
    // Converts the failing id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
