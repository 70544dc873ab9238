/*
 * Wraps the layout LayoutIds.activity_notification and hands out typed references to its views.
 * inflate builds the view tree and passes its root to bind, which looks up each required child by
 * id, casts it, and throws at the first one it cannot find. Every field is final and set once in
 * the private constructor. The root must be a LinearLayout, since bind casts it without a check.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CircleImageView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.magicindicator.MagicIndicator;

/**
 * View binding for the activity_notification layout.
 */
public final class ActivityNotificationBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView mIVApprovalNotice;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final MagicIndicator magicIndicator;

  @NonNull
  public final ViewPager notificationPager;

  /**
   * Not looked up by id: bind assigns the root view here, so this and getRoot() return the same
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout notificationEntranceLl;

  /**
   * Arguments are positional and two share the type ImageView, so swapping mIVBack and mIVDelete
   * in bind would compile and silently wire backIcon and deleteIcon to the wrong views.
   */
  private ActivityNotificationBinding(
      @NonNull LinearLayout rootView,
      @NonNull CircleImageView mIVApprovalNotice,
      @NonNull ImageView mIVBack,
      @NonNull ImageView mIVDelete,
      @NonNull MagicIndicator mMagicIndicator,
      @NonNull ViewPager mVPNotificationList,
      @NonNull LinearLayout notificationEntranceLl
  ) {
    this.rootView = rootView;
    this.mIVApprovalNotice = mIVApprovalNotice;
    this.backIcon = mIVBack;
    this.deleteIcon = mIVDelete;
    this.magicIndicator = mMagicIndicator;
    this.notificationPager = mVPNotificationList;
    this.notificationEntranceLl = notificationEntranceLl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

  @NonNull
  public static ActivityNotificationBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent
  ) {
    // Always inflates with attachToParent false and attaches below; passing parent still lets the
    // inflater give root layout params suited to it.
    View root = inflater.inflate(LayoutIds.activity_notification, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null.
    if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

  @NonNull
  public static ActivityNotificationBinding bind(@NonNull View rootView) {
        // Set before each lookup so that after a break it still holds the missing view's id; e.g.
        // if mMagicIndicator is not found, id equals ResourceIds.mMagicIndicator at the throw.
        int id;
    missingId: {
    id = ResourceIds.mIVApprovalNotice;
    // A view found under this id but of another class fails the cast with ClassCastException
    // before the null check.
    CircleImageView mIVApprovalNotice = (CircleImageView) ViewBindings.findChildViewById(
        rootView, id);
    if (mIVApprovalNotice == null) {
      break missingId;
    }

    id = ResourceIds.mIVBack;
    ImageView mIVBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
    if (mIVBack == null) {
      break missingId;
    }

    id = ResourceIds.mIVDelete;
    ImageView mIVDelete = (ImageView) ViewBindings.findChildViewById(rootView, id);
    if (mIVDelete == null) {
      break missingId;
    }

    id = ResourceIds.mMagicIndicator;
    MagicIndicator mMagicIndicator = (MagicIndicator) ViewBindings.findChildViewById(rootView, id);
    if (mMagicIndicator == null) {
      break missingId;
    }

    id = ResourceIds.mVPNotificationList;
    ViewPager mVPNotificationList = (ViewPager) ViewBindings.findChildViewById(rootView, id);
    if (mVPNotificationList == null) {
      break missingId;
    }

    // Cast only, no lookup or null check; a root that is not a LinearLayout throws
    // ClassCastException here.
    LinearLayout notificationEntranceLl = (LinearLayout) rootView;

    return new ActivityNotificationBinding(
        (LinearLayout) rootView,
        mIVApprovalNotice,
        mIVBack,
        mIVDelete,
        mMagicIndicator,
        mVPNotificationList,
        notificationEntranceLl
    );
    }
    throw missingId(rootView, id);
  }

  /**
   * getResourceName throws Resources.NotFoundException if id is not a known resource.
   */
  private static RuntimeException missingId(@NonNull View rootView, int id) {
        final String resourceName = rootView.getResources().getResourceName(id);
        return new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
