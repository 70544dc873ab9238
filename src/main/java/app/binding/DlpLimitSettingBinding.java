/*
 * Holds typed, non-null references to the views of the LayoutIds.activity_dlp_limit_setting
 * layout. Either inflate method builds the view tree and passes its root to bind. bind finds each
 * required child by id, wraps the two radio-item children in RadioItemBinding objects, and hands
 * everything to the private constructor. A child that cannot be found ends in a
 * NullPointerException naming its resource id, so a binding exists only when every view is
 * present.
 */
package app.binding;

import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.im.LayoutIds;
import app.im.ResourceIds;

public final class DlpLimitSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView cardViewLimit;

  @NonNull
  public final CardView cardViewNoLimit;

  @NonNull
  public final RadioItemBinding layoutLimit;

  @NonNull
  public final RadioItemBinding layoutNoLimit;

  @NonNull
  public final RecyclerView radioList;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final CustomTextView titleBack;

  private DlpLimitSettingBinding(@NonNull LinearLayout rootView, @NonNull CardView cardViewLimit,
      @NonNull CardView cardViewNoLimit, @NonNull RadioItemBinding layoutLimit,
      @NonNull RadioItemBinding layoutNoLimit, @NonNull RecyclerView radioList,
      @NonNull RelativeLayout mainHead, @NonNull CustomTextView titleBack) {
    this.rootView = rootView;
    this.cardViewLimit = cardViewLimit;
    this.cardViewNoLimit = cardViewNoLimit;
    this.layoutLimit = layoutLimit;
    this.layoutNoLimit = layoutNoLimit;
    this.radioList = radioList;
    this.mainHead = mainHead;
    this.titleBack = titleBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DlpLimitSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DlpLimitSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because inflating with attach set would return the
    // parent rather than this layout's root. parent is passed only so the root's layout params can
    // be built, and attaching is done by hand below.
    View root = inflater.inflate(LayoutIds.activity_dlp_limit_setting, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DlpLimitSettingBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it names the view that failed; any lookup
      // added here must set id first.
      id = ResourceIds.mCardViewLimit;
      CardView cardViewLimit = ViewBindings.findChildViewById(rootView, id);
      if (cardViewLimit == null) {
        break missingId;
      }

      id = ResourceIds.mCardViewNoLimit;
      CardView cardViewNoLimit = ViewBindings.findChildViewById(rootView, id);
      if (cardViewNoLimit == null) {
        break missingId;
      }

      id = ResourceIds.mLayoutLimit;
      View layoutLimit = ViewBindings.findChildViewById(rootView, id);
      if (layoutLimit == null) {
        break missingId;
      }
      RadioItemBinding binding_layoutLimit = RadioItemBinding.bind(layoutLimit);

      id = ResourceIds.mLayoutNoLimit;
      View layoutNoLimit = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoLimit == null) {
        break missingId;
      }
      RadioItemBinding binding_layoutNoLimit = RadioItemBinding.bind(layoutNoLimit);

      id = ResourceIds.mRVRadio;
      RecyclerView radioList = ViewBindings.findChildViewById(rootView, id);
      if (radioList == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView titleBack = ViewBindings.findChildViewById(rootView, id);
      if (titleBack == null) {
        break missingId;
      }

      return new DlpLimitSettingBinding((LinearLayout) rootView, cardViewLimit, cardViewNoLimit,
          binding_layoutLimit, binding_layoutNoLimit, radioList, mainHead, titleBack);
    }
    // Example: if no view with id mRVRadio exists, the first four lookups pass and id holds
    // mRVRadio at the break. The message is then "Missing required view with ID: " followed by
    // that id's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
