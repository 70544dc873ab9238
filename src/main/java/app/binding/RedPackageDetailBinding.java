/*
 * Wraps a BaseFragment2 binding of the activity_red_package_detail layout and exposes its root and
 * ten views under red packet detail names. inflate builds the BaseFragment2 binding, and the
 * private constructor copies each view across.
 */
package app.binding;

import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

/**
 * The activity_red_package_detail layout under the names the red packet detail screen uses; the
 * views are the ones BaseFragment2 finds in that layout.
 */
public final class RedPackageDetailBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final CustomTextView groupRedPacketStatusText;

  @NonNull
  public final CustomTextView headBack;

  @NonNull
  public final RelativeLayout headView;

  /** The row with the group red packet's status, shown for group red packets only. */
  @NonNull
  public final LinearLayout leftActionView;

  @NonNull
  public final LanButton myFortuneButton;

  @NonNull
  public final RecyclerView redPackageDetail;

  @NonNull
  public final CustomTextView redPackageFrom;

  @NonNull
  public final CustomTextView redPackageStatus;

  @NonNull
  public final CustomTextView redPackageTitle;

  /**
   * Each field refers to the same view as the BaseFragment2 field it mirrors, e.g. headBack is
   * mainHeadBack and redPackageDetail is mRVRedPackageDetail.
   */
  private RedPackageDetailBinding(@NonNull BaseFragment2 binding) {
    this.rootView = binding.getRoot();
    this.container = binding.container;
    this.groupRedPacketStatusText = binding.mTVGroupRedPacketStatus;
    this.headBack = binding.mainHeadBack;
    this.headView = binding.mainHeadView;
    // The group status row comes from mLLGroupRedPacketStatus, while its text view comes from
    // mTVGroupRedPacketStatus.
    this.leftActionView = binding.mLLGroupRedPacketStatus;
    this.myFortuneButton = binding.mBtnMyFortune;
    this.redPackageDetail = binding.mRVRedPackageDetail;
    this.redPackageFrom = binding.mTVRedPackageFrom;
    this.redPackageStatus = binding.mTVRedPackageStatus;
    this.redPackageTitle = binding.mTVRedPackageTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the wrapped binding's own root view.
    return rootView;
  }

  @NonNull
  public static RedPackageDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // This is the only way to create the wrapper, since the constructor is private.
    return new RedPackageDetailBinding(BaseFragment2.inflate(inflater));
  }
}
