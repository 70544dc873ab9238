/*
 * Holds typed references to the views of the activity_red_package_detail layout so callers reach
 * them as fields instead of repeated lookups. Either inflate overload builds the view tree and
 * hands it to bind. bind casts the root to RelativeLayout, then resolves nine child views by
 * resource id in a fixed order. It returns a new holder only when all nine are found, so a holder
 * never carries a null field. Otherwise the first absent id stops the search and is named in a
 * NullPointerException.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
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

/**
 * 红包详情
 */
public final class BaseFragment2 implements ViewBinding {
  /**
   * Same object as container; it is kept private and exposed through getRoot to satisfy
   * ViewBinding.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Public alias of the root layout: bind passes the one cast RelativeLayout for both this field
   * and rootView.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final LanButton mBtnMyFortune;

  @NonNull
  public final LinearLayout mLLGroupRedPacketStatus;

  @NonNull
  public final RecyclerView mRVRedPackageDetail;

  @NonNull
  public final CustomTextView mTVGroupRedPacketStatus;

  @NonNull
  public final CustomTextView mTVRedPackageFrom;

  @NonNull
  public final CustomTextView mTVRedPackageStatus;

  @NonNull
  public final CustomTextView mTVRedPackageTitle;

  @NonNull
  public final CustomTextView mainHeadBack;

  @NonNull
  public final RelativeLayout mainHeadView;

  /**
   * Private, so instances come only from bind, after every view has been checked non-null.
   */
  private BaseFragment2(@NonNull RelativeLayout rootView, @NonNull RelativeLayout container,
      @NonNull LanButton mBtnMyFortune, @NonNull LinearLayout mLLGroupRedPacketStatus,
      @NonNull RecyclerView mRVRedPackageDetail, @NonNull CustomTextView mTVGroupRedPacketStatus,
      @NonNull CustomTextView mTVRedPackageFrom, @NonNull CustomTextView mTVRedPackageStatus,
      @NonNull CustomTextView mTVRedPackageTitle, @NonNull CustomTextView mainHeadBack,
      @NonNull RelativeLayout mainHeadView) {
    this.rootView = rootView;
    this.container = container;
    this.mBtnMyFortune = mBtnMyFortune;
    this.mLLGroupRedPacketStatus = mLLGroupRedPacketStatus;
    this.mRVRedPackageDetail = mRVRedPackageDetail;
    this.mTVGroupRedPacketStatus = mTVGroupRedPacketStatus;
    this.mTVRedPackageFrom = mTVRedPackageFrom;
    this.mTVRedPackageStatus = mTVRedPackageStatus;
    this.mTVRedPackageTitle = mTVRedPackageTitle;
    this.mainHeadBack = mainHeadBack;
    this.mainHeadView = mainHeadView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params derived from a parent and is not
   * attached anywhere.
   */
  @NonNull
  public static BaseFragment2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseFragment2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is handed to the inflater only so it can build layout params for the root;
    // passing false keeps the returned view the layout root rather than parent.
    View root = inflater.inflate(ResourceIds2.activity_red_package_detail, parent, false);
    // Attaching by hand keeps the value given to bind the inflated root; in this branch parent
    // must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseFragment2 bind(@NonNull View rootView) {
    // The cast comes before any lookup, so a root that is not a RelativeLayout fails with
    // ClassCastException before any id is checked.
    RelativeLayout container = (RelativeLayout) rootView;
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Each failed lookup breaks out of this block to the throw below; reaching the return means
    // all nine views were found.
    missingId: {
      id = ResourceIds.mBtnMyFortune;
      // findChildViewById is generic, so a view with this id but an incompatible class fails here
      // with ClassCastException, not with the missing-view error.
      LanButton mBtnMyFortune = ViewBindings.findChildViewById(rootView, id);
      if (mBtnMyFortune == null) {
        break missingId;
      }

      id = ResourceIds.mLLGroupRedPacketStatus;
      LinearLayout mLLGroupRedPacketStatus = ViewBindings.findChildViewById(rootView, id);
      if (mLLGroupRedPacketStatus == null) {
        break missingId;
      }

      id = ResourceIds.mRVRedPackageDetail;
      RecyclerView mRVRedPackageDetail = ViewBindings.findChildViewById(rootView, id);
      if (mRVRedPackageDetail == null) {
        break missingId;
      }

      id = ResourceIds.mTVGroupRedPacketStatus;
      CustomTextView mTVGroupRedPacketStatus = ViewBindings.findChildViewById(rootView, id);
      if (mTVGroupRedPacketStatus == null) {
        break missingId;
      }

      id = ResourceIds.mTVRedPackageFrom;
      CustomTextView mTVRedPackageFrom = ViewBindings.findChildViewById(rootView, id);
      if (mTVRedPackageFrom == null) {
        break missingId;
      }

      id = ResourceIds.mTVRedPackageStatus;
      CustomTextView mTVRedPackageStatus = ViewBindings.findChildViewById(rootView, id);
      if (mTVRedPackageStatus == null) {
        break missingId;
      }

      id = ResourceIds.mTVRedPackageTitle;
      CustomTextView mTVRedPackageTitle = ViewBindings.findChildViewById(rootView, id);
      if (mTVRedPackageTitle == null) {
        break missingId;
      }

      id = ResourceIds.mainHeadBack;
      CustomTextView mainHeadBack = ViewBindings.findChildViewById(rootView, id);
      if (mainHeadBack == null) {
        break missingId;
      }

      id = ResourceIds.mainHeadView;
      RelativeLayout mainHeadView = ViewBindings.findChildViewById(rootView, id);
      if (mainHeadView == null) {
        break missingId;
      }

      // container is passed twice: the same RelativeLayout fills both the private root and the
      // public container field.
      return new BaseFragment2(container, container, mBtnMyFortune,
          mLLGroupRedPacketStatus, mRVRedPackageDetail, mTVGroupRedPacketStatus, mTVRedPackageFrom,
          mTVRedPackageStatus, mTVRedPackageTitle, mainHeadBack, mainHeadView);
    }
    // If mTVRedPackageFrom is absent, id still holds ResourceIds.mTVRedPackageFrom, the four later
    // lookups never run, and that resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
