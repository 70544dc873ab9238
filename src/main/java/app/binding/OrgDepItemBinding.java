/*
 * Binds the item_org_dep layout to five final fields: a LinearLayout root holding an ImageView,
 * plus org and dep rows, each with a LinearLayout container and a CustomTextView. inflate creates
 * the tree and calls bind, which resolves the five descendants in order and throws an exception
 * naming the first missing one.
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

/**
 * Instances come only from bind, so every field is non-null and tied to a single inflated root.
 */
public final class OrgDepItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView ivOrgDepPre;

    @NonNull
    public final LinearLayout layoutDep;

    @NonNull
    public final LinearLayout layoutOrg;

    @NonNull
    public final CustomTextView tvDep;

    @NonNull
    public final CustomTextView tvOrg;

    private OrgDepItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivOrgDepPre,
                              @NonNull LinearLayout layoutDep, @NonNull LinearLayout layoutOrg,
                              @NonNull CustomTextView tvDep, @NonNull CustomTextView tvOrg) {
        this.rootView = rootView;
        this.ivOrgDepPre = ivOrgDepPre;
        this.layoutDep = layoutDep;
        this.layoutOrg = layoutOrg;
        this.tvDep = tvDep;
        this.tvOrg = tvOrg;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OrgDepItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OrgDepItemBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false in the inflater call. The optional addView afterwards does the
        // attaching and needs a non-null parent.
        View root = inflater.inflate(LayoutIds.item_org_dep, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OrgDepItemBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name
        int id;
        missingId: {
            id = ResourceIds.iv_org_dep_pre;
            // findChildViewById looks only below rootView, and a matching id of a different class
            // throws ClassCastException at this assignment.
            ImageView ivOrgDepPre = ViewBindings.findChildViewById(rootView, id);
            if (ivOrgDepPre == null) {
                break missingId;
            }

            id = ResourceIds.layout_dep;
            LinearLayout layoutDep = ViewBindings.findChildViewById(rootView, id);
            if (layoutDep == null) {
                break missingId;
            }

            id = ResourceIds.layout_org;
            LinearLayout layoutOrg = ViewBindings.findChildViewById(rootView, id);
            if (layoutOrg == null) {
                break missingId;
            }

            id = ResourceIds.tv_dep;
            CustomTextView tvDep = ViewBindings.findChildViewById(rootView, id);
            if (tvDep == null) {
                break missingId;
            }

            id = ResourceIds.tv_org;
            CustomTextView tvOrg = ViewBindings.findChildViewById(rootView, id);
            if (tvOrg == null) {
                break missingId;
            }

            // The root must itself be a LinearLayout; this cast runs only after all five lookups
            // have succeeded.
            return new OrgDepItemBinding((LinearLayout) rootView, ivOrgDepPre, layoutDep, layoutOrg,
                    tvDep, tvOrg);
        }
        // Example: if iv_org_dep_pre and layout_dep exist but layout_org does not, the break
        // leaves id at ResourceIds.layout_org and the message names it; tv_dep and tv_org are
        // never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
