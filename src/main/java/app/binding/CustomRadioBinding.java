/*
 * Binds the custom-radio screen, exposing a list plus a header with its back view. The inflate
 * overloads inflate the layout detached, add it to the parent if asked, and finish in bind. bind
 * also works on an existing tree. It resolves three children in order, and it either returns a
 * binding with all of them set or throws with the first id not found.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.CustomTextView;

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

public final class CustomRadioBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView mRVRadio;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final CustomTextView tvTitleBack;

  private CustomRadioBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView mRVRadio,
      @NonNull RelativeLayout mainHead, @NonNull CustomTextView tvTitleBack) {
    this.rootView = rootView;
    this.mRVRadio = mRVRadio;
    this.mainHead = mainHead;
    this.tvTitleBack = tvTitleBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomRadioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false defers attaching to the addView call, which requires parent to be non-null
    // when attachToParent is true.
    View root = inflater.inflate(ResourceIds2.activity_custom_radio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomRadioBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first null. The assignment's declared type is
      // the cast point, so a wrong view type throws ClassCastException.
      id = ResourceIds.mRVRadio;
      RecyclerView mRVRadio = ViewBindings.findChildViewById(rootView, id);
      if (mRVRadio == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      // The root is cast to LinearLayout unchecked, so the layout must have one as its root
      // element.
      return new CustomRadioBinding((LinearLayout) rootView, mRVRadio, mainHead, tvTitleBack);
    }
    // For example, if mRVRadio and main_head resolve but tv_title_back does not, id holds
    // ResourceIds.tv_title_back for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
