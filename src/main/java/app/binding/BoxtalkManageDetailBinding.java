/*
 * Wraps an inflated layout and exposes its child views as typed, non-null public fields. Callers
 * either use inflate, which loads the activity_boxtalk_manage_detail layout from ResourceIds2 and
 * passes the root to bind, or call bind on a view they already hold. bind looks up each required
 * child by its ResourceIds id and stops at the first one that is absent, throwing an error that
 * names it. Otherwise it builds the binding once through the private constructor, so every field
 * stays set for the binding's lifetime.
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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BoxtalkManageDetailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout addFriend;

    @NonNull
    public final CustomTextView count;

    @NonNull
    public final RelativeLayout delete;

    @NonNull
    public final ImageView mIVBack;

    @NonNull
    public final RelativeLayout masterLayout;

    @NonNull
    public final CustomTextView name;

    /**
     * Not looked up by id: bind fills this with the root view itself, so it is always the same
     * object getRoot returns, while masterLayout is a separate RelativeLayout child.
     */
    @NonNull
    public final LinearLayout otherLayout;

    @NonNull
    public final CustomTextView role;

    @NonNull
    public final CustomTextView time;

    @NonNull
    public final CustomTextView way;

    private BoxtalkManageDetailBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout addFriend, @NonNull CustomTextView count,
            @NonNull RelativeLayout delete, @NonNull ImageView mIVBack,
            @NonNull RelativeLayout masterLayout, @NonNull CustomTextView name,
            @NonNull LinearLayout otherLayout, @NonNull CustomTextView role,
            @NonNull CustomTextView time, @NonNull CustomTextView way) {
        this.rootView = rootView;
        this.addFriend = addFriend;
        this.count = count;
        this.delete = delete;
        this.mIVBack = mIVBack;
        this.masterLayout = masterLayout;
        this.name = name;
        this.otherLayout = otherLayout;
        this.role = role;
        this.time = time;
        this.way = way;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BoxtalkManageDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BoxtalkManageDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is passed as false so that bind receives the layout's own root rather than the
        // parent. A non-null parent still supplies the root's layout params, and the next lines do
        // the attaching.
        View root = inflater.inflate(ResourceIds2.activity_boxtalk_manage_detail, parent, false);
        // parent must be non-null whenever attachToParent is true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BoxtalkManageDetailBinding bind(@NonNull View rootView) {
        // Assigned before every lookup, so when a lookup fails and the block is left, it still
        // holds the id of the missing view.
        int id;
        // Each break skips the constructor call. Reaching the return means all nine looked-up
        // children were found. Example: if count is absent, id equals ResourceIds.count at the
        // break, delete and the later views are never searched, and the message names count's id.
        missingId: {
            id = ResourceIds.add_friend;
            LinearLayout addFriend = ViewBindings.findChildViewById(rootView, id);
            if (addFriend == null) {
                break missingId;
            }

            id = ResourceIds.count;
            CustomTextView count = ViewBindings.findChildViewById(rootView, id);
            if (count == null) {
                break missingId;
            }

            id = ResourceIds.delete;
            RelativeLayout delete = ViewBindings.findChildViewById(rootView, id);
            if (delete == null) {
                break missingId;
            }

            id = ResourceIds.mIVBack;
            ImageView mIVBack = ViewBindings.findChildViewById(rootView, id);
            if (mIVBack == null) {
                break missingId;
            }

            id = ResourceIds.masterLayout;
            RelativeLayout masterLayout = ViewBindings.findChildViewById(rootView, id);
            if (masterLayout == null) {
                break missingId;
            }

            id = ResourceIds.name;
            CustomTextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            // This is a cast, not a lookup, so there is no null check. A root that is not a
            // LinearLayout throws ClassCastException here, before role, time and way are searched.
            LinearLayout otherLayout = (LinearLayout) rootView;

            id = ResourceIds.role;
            CustomTextView role = ViewBindings.findChildViewById(rootView, id);
            if (role == null) {
                break missingId;
            }

            id = ResourceIds.time;
            CustomTextView time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            id = ResourceIds.way;
            CustomTextView way = ViewBindings.findChildViewById(rootView, id);
            if (way == null) {
                break missingId;
            }

            return new BoxtalkManageDetailBinding((LinearLayout) rootView, addFriend, count, delete,
                    mIVBack, masterLayout, name, otherLayout, role, time, way);
        }
        // getResourceName turns the saved int id into its readable resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
