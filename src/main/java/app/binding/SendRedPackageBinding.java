/*
 * Inflates or wraps the send red package layout and binds twelve child views: a BLButton, three
 * ClearEditText inputs, two LinearLayout rows, a RecyclerView, four CustomTextView texts and a
 * RelativeLayout header. Both inflate overloads end in bind, which resolves the views by resource
 * id one after another and throws on the first absent one, naming its resource. Only when all
 * twelve are found does the private constructor run, so no public field is null. The root is cast
 * to RelativeLayout and returned by getRoot.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.ClearEditText;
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

import com.noober.background.view.BLButton;

public final class SendRedPackageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BLButton mBtnConfirm;

  @NonNull
  public final ClearEditText mETNum;

  @NonNull
  public final ClearEditText mETSum;

  @NonNull
  public final ClearEditText mETTitle;

  @NonNull
  public final LinearLayout mLLNum;

  @NonNull
  public final LinearLayout mLLRedPackageType;

  @NonNull
  public final CustomTextView mMoreRedPacketRecords;

  @NonNull
  public final RecyclerView mRVTheme;

  @NonNull
  public final CustomTextView mRedPacketTypeHint;

  @NonNull
  public final CustomTextView mTVRedPackageType;

  @NonNull
  public final CustomTextView mainHeadBack;

  @NonNull
  public final RelativeLayout mainHeadView;

  private SendRedPackageBinding(@NonNull RelativeLayout rootView, @NonNull BLButton mBtnConfirm,
      @NonNull ClearEditText mETNum, @NonNull ClearEditText mETSum,
      @NonNull ClearEditText mETTitle, @NonNull LinearLayout mLLNum,
      @NonNull LinearLayout mLLRedPackageType, @NonNull CustomTextView mMoreRedPacketRecords,
      @NonNull RecyclerView mRVTheme, @NonNull CustomTextView mRedPacketTypeHint,
      @NonNull CustomTextView mTVRedPackageType, @NonNull CustomTextView mainHeadBack,
      @NonNull RelativeLayout mainHeadView) {
    this.rootView = rootView;
    this.mBtnConfirm = mBtnConfirm;
    this.mETNum = mETNum;
    this.mETSum = mETSum;
    this.mETTitle = mETTitle;
    this.mLLNum = mLLNum;
    this.mLLRedPackageType = mLLRedPackageType;
    this.mMoreRedPacketRecords = mMoreRedPacketRecords;
    this.mRVTheme = mRVTheme;
    this.mRedPacketTypeHint = mRedPacketTypeHint;
    this.mTVRedPackageType = mTVRedPackageType;
    this.mainHeadBack = mainHeadBack;
    this.mainHeadView = mainHeadView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SendRedPackageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout attributes are not applied against a container and
    // the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SendRedPackageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching gives the root layout params suited to parent, while bind
    // still receives the inflated root rather than parent.
    View root = inflater.inflate(LayoutIds.activity_send_red_package, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SendRedPackageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The block ends at the first missing view. For example, if mRVTheme is the first absent id,
    // the break leaves id equal to it, skips the constructor and the message names mRVTheme; later
    // ids such as mainHeadBack are never searched.
    missingId: {
      id = ResourceIds.mBtnConfirm;
      BLButton mBtnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (mBtnConfirm == null) {
        break missingId;
      }

      id = ResourceIds.mETNum;
      ClearEditText mETNum = ViewBindings.findChildViewById(rootView, id);
      if (mETNum == null) {
        break missingId;
      }

      id = ResourceIds.mETSum;
      ClearEditText mETSum = ViewBindings.findChildViewById(rootView, id);
      if (mETSum == null) {
        break missingId;
      }

      id = ResourceIds.mETTitle;
      ClearEditText mETTitle = ViewBindings.findChildViewById(rootView, id);
      if (mETTitle == null) {
        break missingId;
      }

      id = ResourceIds.mLLNum;
      LinearLayout mLLNum = ViewBindings.findChildViewById(rootView, id);
      if (mLLNum == null) {
        break missingId;
      }

      id = ResourceIds.mLLRedPackageType;
      LinearLayout mLLRedPackageType = ViewBindings.findChildViewById(rootView, id);
      if (mLLRedPackageType == null) {
        break missingId;
      }

      id = ResourceIds.mMoreRedPacketRecords;
      CustomTextView mMoreRedPacketRecords = ViewBindings.findChildViewById(rootView, id);
      if (mMoreRedPacketRecords == null) {
        break missingId;
      }

      id = ResourceIds.mRVTheme;
      RecyclerView mRVTheme = ViewBindings.findChildViewById(rootView, id);
      if (mRVTheme == null) {
        break missingId;
      }

      id = ResourceIds.mRedPacketTypeHint;
      CustomTextView mRedPacketTypeHint = ViewBindings.findChildViewById(rootView, id);
      if (mRedPacketTypeHint == null) {
        break missingId;
      }

      id = ResourceIds.mTVRedPackageType;
      CustomTextView mTVRedPackageType = ViewBindings.findChildViewById(rootView, id);
      if (mTVRedPackageType == null) {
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

      // Three ClearEditText and four CustomTextView arguments share types, so the argument order
      // must match the constructor exactly; a swap would compile and bind fields to the wrong
      // views.
      return new SendRedPackageBinding((RelativeLayout) rootView, mBtnConfirm, mETNum, mETSum,
          mETTitle, mLLNum, mLLRedPackageType, mMoreRedPacketRecords, mRVTheme, mRedPacketTypeHint,
          mTVRedPackageType, mainHeadBack, mainHeadView);
    }
    // Only a break reaches this point, with id left at the failed lookup; getResourceName turns it
    // into the full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
