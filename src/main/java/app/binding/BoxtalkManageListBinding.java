/*
 * Binds the activity_boxtalk_manage_list layout to typed fields. inflate loads the layout from
 * ResourceIds2 and hands the root to bind, which looks up the list and the back image by id and
 * throws on the first one that is absent. Only two children are searched; the third field is the
 * root itself.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.LoadMoreListView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BoxtalkManageListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LoadMoreListView list;

    @NonNull
    public final ImageView mIVBack;

    @NonNull
    public final LinearLayout masterLayout;

    private BoxtalkManageListBinding(@NonNull LinearLayout rootView,
            @NonNull LoadMoreListView list, @NonNull ImageView mIVBack,
            @NonNull LinearLayout masterLayout) {
        this.rootView = rootView;
        this.list = list;
        this.mIVBack = mIVBack;
        this.masterLayout = masterLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BoxtalkManageListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BoxtalkManageListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(ResourceIds2.activity_boxtalk_manage_list, parent, false);
        if (attachToParent) {
            // Needs a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BoxtalkManageListBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ResourceIds.list;
            LoadMoreListView list = ViewBindings.findChildViewById(rootView, id);
            if (list == null) {
                break missingId;
            }

            id = ResourceIds.mIVBack;
            ImageView mIVBack = ViewBindings.findChildViewById(rootView, id);
            if (mIVBack == null) {
                break missingId;
            }

            // masterLayout is the root cast to LinearLayout, so it is the same object getRoot
            // returns. A root of any other type throws ClassCastException here.
            LinearLayout masterLayout = (LinearLayout) rootView;

            return new BoxtalkManageListBinding((LinearLayout) rootView, list, mIVBack,
                    masterLayout);
        }
        // id still holds the id of the lookup that broke out. If both children are missing, the
        // message names list, because list is searched first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
