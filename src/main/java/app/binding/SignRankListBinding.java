/*
 * Binds the layout activity_sign_rank_list, whose top view is a FrameLayout rather than a
 * LinearLayout. inflate creates the view tree and gives its root to bind, which resolves fourteen
 * required descendants one by one and passes them to the private constructor. The first absent ID
 * stops the search and is reported in a NullPointerException, and IDs later in the order are never
 * looked up. Several fields take different names from their constructor parameters, so the
 * argument order in bind is what connects each found view to its field.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SignRankListBinding implements ViewBinding {
  /**
   * Typed as FrameLayout so getRoot can return it without a cast.
   */
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final RecyclerView rankList;

  @NonNull
  public final LinearLayout signClose;

  @NonNull
  public final CustomTextView signContinueText;

  @NonNull
  public final View signContinuView;

  @NonNull
  public final CustomTextView signCumulativeText;

  @NonNull
  public final View signCumulativeView;

  @NonNull
  public final ImageView signImage;

  @NonNull
  public final RelativeLayout signOpen;

  @NonNull
  public final ImageView signRankImage;

  @NonNull
  public final FrameLayout signSettingBtn;

  @NonNull
  public final LinearLayout title;

  @NonNull
  public final CustomTextView toOpenSignText;

  @NonNull
  public final CustomTextView titleBackText;

  /**
   * Several parameters share a type (four CustomTextView, and two each of View, ImageView,
   * LinearLayout and RelativeLayout), so a swap in bind would still compile; the order here is
   * what links each view to its field.
   */
  private SignRankListBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout mainHead,
      @NonNull RecyclerView rankList, @NonNull LinearLayout signClose,
      @NonNull CustomTextView signContinu, @NonNull View signContinuView,
      @NonNull CustomTextView signCumulative, @NonNull View signCumulativeView,
      @NonNull ImageView signImg, @NonNull RelativeLayout signOpen, @NonNull ImageView signRank,
      @NonNull FrameLayout signSettingBtn, @NonNull LinearLayout title,
      @NonNull CustomTextView toOpenSign, @NonNull CustomTextView tvTitleBack) {
    this.rootView = rootView;
    this.mainHead = mainHead;
    this.rankList = rankList;
    this.signClose = signClose;
    this.signContinueText = signContinu;
    this.signContinuView = signContinuView;
    this.signCumulativeText = signCumulative;
    this.signCumulativeView = signCumulativeView;
    this.signImage = signImg;
    this.signOpen = signOpen;
    this.signRankImage = signRank;
    this.signSettingBtn = signSettingBtn;
    this.title = title;
    this.toOpenSignText = toOpenSign;
    this.titleBackText = tvTitleBack;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignRankListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignRankListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the FrameLayout root that bind casts, not the
    // parent.
    View root = inflater.inflate(LayoutIds.activity_sign_rank_list, parent, false);
    if (attachToParent) {
      // A parent is needed whenever attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignRankListBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // id is updated before each lookup so the throw names the failing view. For example, if
      // sign_img and title are both absent, the search breaks at sign_img, the eighth check, and
      // title is never tried.
      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.rank_list;
      // The assignment casts the found view, so a view under rank_list that is not a RecyclerView
      // throws ClassCastException instead of reaching the break.
      RecyclerView rankList = ViewBindings.findChildViewById(rootView, id);
      if (rankList == null) {
        break missingId;
      }

      id = ResourceIds.sign_close;
      LinearLayout signClose = ViewBindings.findChildViewById(rootView, id);
      if (signClose == null) {
        break missingId;
      }

      id = ResourceIds.sign_continu;
      CustomTextView signContinu = ViewBindings.findChildViewById(rootView, id);
      if (signContinu == null) {
        break missingId;
      }

      id = ResourceIds.sign_continu_view;
      View signContinuView = ViewBindings.findChildViewById(rootView, id);
      if (signContinuView == null) {
        break missingId;
      }

      id = ResourceIds.sign_cumulative;
      CustomTextView signCumulative = ViewBindings.findChildViewById(rootView, id);
      if (signCumulative == null) {
        break missingId;
      }

      id = ResourceIds.sign_cumulative_view;
      View signCumulativeView = ViewBindings.findChildViewById(rootView, id);
      if (signCumulativeView == null) {
        break missingId;
      }

      id = ResourceIds.sign_img;
      ImageView signImg = ViewBindings.findChildViewById(rootView, id);
      if (signImg == null) {
        break missingId;
      }

      id = ResourceIds.sign_open;
      RelativeLayout signOpen = ViewBindings.findChildViewById(rootView, id);
      if (signOpen == null) {
        break missingId;
      }

      id = ResourceIds.sign_rank;
      ImageView signRank = ViewBindings.findChildViewById(rootView, id);
      if (signRank == null) {
        break missingId;
      }

      id = ResourceIds.sign_setting_btn;
      FrameLayout signSettingBtn = ViewBindings.findChildViewById(rootView, id);
      if (signSettingBtn == null) {
        break missingId;
      }

      id = ResourceIds.title;
      LinearLayout title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ResourceIds.to_open_sign;
      CustomTextView toOpenSign = ViewBindings.findChildViewById(rootView, id);
      if (toOpenSign == null) {
        break missingId;
      }

      id = ResourceIds.tv_title_back;
      CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleBack == null) {
        break missingId;
      }

      // Unlike the other bindings, this one casts the root to FrameLayout; a different top view
      // throws ClassCastException here.
      return new SignRankListBinding((FrameLayout) rootView, mainHead, rankList, signClose,
          signContinu, signContinuView, signCumulative, signCumulativeView, signImg, signOpen,
          signRank, signSettingBtn, title, toOpenSign, tvTitleBack);
    }
    // Reached only through a break; getResourceName gives the package-qualified name of the ID
    // left in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
