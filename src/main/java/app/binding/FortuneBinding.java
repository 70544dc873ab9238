/*
 * Binds the views of the layout LayoutIds.fragment_fortune, whose root is a PullRefreshLayout, to
 * public fields. The inflate methods inflate the layout and pass its root to bind. bind looks up
 * ten child views in a fixed order and throws naming the first id it cannot find. The refresh
 * layout field is not looked up: it is the root itself, so refreshLayout and getRoot return the
 * same object.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baoyz.widget.PullRefreshLayout;

public final class FortuneBinding implements ViewBinding {
  /**
   * Typed as PullRefreshLayout because the layout's root is one; getRoot returns it under that
   * type.
   */
  @NonNull
  private final PullRefreshLayout rootView;

  @NonNull
  public final CustomTextView couponText;

  @NonNull
  public final CustomTextView expenseText;

  @NonNull
  public final CustomTextView hintText1;

  @NonNull
  public final CustomTextView hintText2;

  @NonNull
  public final CustomTextView incomeText;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final LinearLayout pointsLayout;

  @NonNull
  public final ImageView minusImage;

  @NonNull
  public final ImageView plusImage;

  @NonNull
  public final CustomTextView pointsText;

  /**
   * Refers to the same object as rootView, filled by casting the root in bind rather than by an id
   * lookup.
   */
  @NonNull
  public final PullRefreshLayout refreshLayout;

  @NonNull
  public final CustomTextView totalText;

  private FortuneBinding(@NonNull PullRefreshLayout rootView, @NonNull CustomTextView couponText,
      @NonNull CustomTextView expenseText, @NonNull CustomTextView hintText1,
      @NonNull CustomTextView hintText2, @NonNull CustomTextView incomeText,
      @NonNull ImageView bannerImage, @NonNull LinearLayout pointsLayout,
      @NonNull ImageView minusImage, @NonNull ImageView plusImage, @NonNull CustomTextView pointsText,
      @NonNull PullRefreshLayout refreshLayout, @NonNull CustomTextView totalText) {
    this.rootView = rootView;
    this.couponText = couponText;
    this.expenseText = expenseText;
    this.hintText1 = hintText1;
    this.hintText2 = hintText2;
    this.incomeText = incomeText;
    this.bannerImage = bannerImage;
    this.pointsLayout = pointsLayout;
    this.minusImage = minusImage;
    this.plusImage = plusImage;
    this.pointsText = pointsText;
    this.refreshLayout = refreshLayout;
    this.totalText = totalText;
  }

  @Override
  @NonNull
  public PullRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FortuneBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FortuneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied only through addView below, so true requires a non-null parent.
    View root = inflater.inflate(LayoutIds.fragment_fortune, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FortuneBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id first, so a break to the error path reports that exact id.
    missingId: {
      // The ten lookups run in this order, and only the first missing id is reported; if both
      // couponTV and totalTV are absent, the message names couponTV.
      id = ResourceIds.couponTV;
      CustomTextView couponText = ViewBindings.findChildViewById(rootView, id);
      if (couponText == null) {
        break missingId;
      }

      id = ResourceIds.expenseTV;
      CustomTextView expenseText = ViewBindings.findChildViewById(rootView, id);
      if (expenseText == null) {
        break missingId;
      }

      id = ResourceIds.hintTV1;
      CustomTextView hintText1 = ViewBindings.findChildViewById(rootView, id);
      if (hintText1 == null) {
        break missingId;
      }

      id = ResourceIds.hintTV2;
      CustomTextView hintText2 = ViewBindings.findChildViewById(rootView, id);
      if (hintText2 == null) {
        break missingId;
      }

      id = ResourceIds.incomeTV;
      CustomTextView incomeText = ViewBindings.findChildViewById(rootView, id);
      if (incomeText == null) {
        break missingId;
      }

      id = ResourceIds.iv_banner;
      ImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
      if (bannerImage == null) {
        break missingId;
      }

      id = ResourceIds.mLLPoints;
      LinearLayout pointsLayout = ViewBindings.findChildViewById(rootView, id);
      if (pointsLayout == null) {
        break missingId;
      }

      id = ResourceIds.minusIV;
      ImageView minusImage = ViewBindings.findChildViewById(rootView, id);
      if (minusImage == null) {
        break missingId;
      }

      id = ResourceIds.plusIV;
      ImageView plusImage = ViewBindings.findChildViewById(rootView, id);
      if (plusImage == null) {
        break missingId;
      }

      id = ResourceIds.pointsTV;
      CustomTextView pointsText = ViewBindings.findChildViewById(rootView, id);
      if (pointsText == null) {
        break missingId;
      }

      // The root needs no lookup and no null check, because bind's parameter is already the root
      // view; the cast fails with a ClassCastException if the root is not a PullRefreshLayout.
      PullRefreshLayout refreshLayout = (PullRefreshLayout) rootView;

      // This lookup still runs after the root cast, so a missing totalTV is reported only when
      // every earlier view was found.
      id = ResourceIds.totalTV;
      CustomTextView totalText = ViewBindings.findChildViewById(rootView, id);
      if (totalText == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and again as refreshLayout, matching the two
      // constructor parameters of that type.
      return new FortuneBinding((PullRefreshLayout) rootView, couponText, expenseText, hintText1,
          hintText2, incomeText, bannerImage, pointsLayout, minusImage, plusImage, pointsText,
          refreshLayout, totalText);
    }
    // Example: if minusIV is the first missing view, the exception message ends with "id/minusIV".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
