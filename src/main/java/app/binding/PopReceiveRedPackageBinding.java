/*
 * Binds the pop_receive_red_package layout to five typed child fields under a LinearLayout root.
 * inflate loads the layout from ResourceIds2 and forwards the root to bind. bind looks up three
 * image views and two text views by ResourceIds ids and stops at the first missing one with an
 * exception naming it.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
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

public final class PopReceiveRedPackageBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Each field name matches its resource id one to one, so ResourceIds.mIVClosePay fills
     * mIVClosePay, and so on.
     */
    @NonNull
    public final ImageView mIVClosePay;

    @NonNull
    public final ImageView mIVOpen;

    @NonNull
    public final ImageView mIVRedPacketBg;

    @NonNull
    public final CustomTextView mTVGroupRedPocketType;

    @NonNull
    public final CustomTextView mTVTitle;

    /**
     * Private, so bind is the only way to build an instance, and each field has already passed a
     * null check.
     */
    private PopReceiveRedPackageBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView mIVClosePay, @NonNull ImageView mIVOpen,
            @NonNull ImageView mIVRedPacketBg,
            @NonNull CustomTextView mTVGroupRedPocketType, @NonNull CustomTextView mTVTitle) {
        this.rootView = rootView;
        this.mIVClosePay = mIVClosePay;
        this.mIVOpen = mIVOpen;
        this.mIVRedPacketBg = mIVRedPacketBg;
        this.mTVGroupRedPocketType = mTVGroupRedPocketType;
        this.mTVTitle = mTVTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PopReceiveRedPackageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopReceiveRedPackageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflated view as the return value. A given parent only supplies
        // layout params here.
        View root = inflater.inflate(ResourceIds2.pop_receive_red_package, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopReceiveRedPackageBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in a fixed order: mIVClosePay, mIVOpen, mIVRedPacketBg,
        // mTVGroupRedPocketType, mTVTitle. If both mIVOpen and mTVTitle are missing, the error
        // names mIVOpen, because the block is left at the first failure.
        missingId: {
            id = ResourceIds.mIVClosePay;
            ImageView mIVClosePay = ViewBindings.findChildViewById(rootView, id);
            if (mIVClosePay == null) {
                break missingId;
            }

            id = ResourceIds.mIVOpen;
            ImageView mIVOpen = ViewBindings.findChildViewById(rootView, id);
            if (mIVOpen == null) {
                break missingId;
            }

            id = ResourceIds.mIVRedPacketBg;
            ImageView mIVRedPacketBg = ViewBindings.findChildViewById(rootView, id);
            if (mIVRedPacketBg == null) {
                break missingId;
            }

            id = ResourceIds.mTVGroupRedPocketType;
            CustomTextView mTVGroupRedPocketType = ViewBindings.findChildViewById(rootView, id);
            if (mTVGroupRedPocketType == null) {
                break missingId;
            }

            id = ResourceIds.mTVTitle;
            CustomTextView mTVTitle = ViewBindings.findChildViewById(rootView, id);
            if (mTVTitle == null) {
                break missingId;
            }

            // The root is cast only after every child is found. A root that is not a LinearLayout
            // throws ClassCastException instead of the missing-view error.
            return new PopReceiveRedPackageBinding((LinearLayout) rootView, mIVClosePay, mIVOpen,
                    mIVRedPacketBg, mTVGroupRedPocketType, mTVTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
