/*
 * Binds the two required views of the activity_fcm_tips layout, an ImageView and a RelativeLayout,
 * to final fields under a LinearLayout root. inflate builds the tree and defers to bind, which
 * checks back and then mainHead and throws for the first one that is absent.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;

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

public final class FcmTipsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView back;

    @NonNull
    public final RelativeLayout mainHead;

    private FcmTipsBinding(@NonNull LinearLayout rootView, @NonNull ImageView back,
                           @NonNull RelativeLayout mainHead) {
        this.rootView = rootView;
        this.back = back;
        this.mainHead = mainHead;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FcmTipsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FcmTipsBinding inflate(@NonNull LayoutInflater inflater,
                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here, so the inflater only borrows parent for layout params. The
        // explicit addView below does the attaching and needs a non-null parent.
        View root = inflater.inflate(LayoutIds.activity_fcm_tips, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FcmTipsBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name
        int id;
        // If back is absent, the block exits with id still set to ResourceIds.back, so mainHead is
        // never looked up and the message names back.
        missingId: {
            id = ResourceIds.back;
            ImageView back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = ResourceIds.main_head;
            RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
            if (mainHead == null) {
                break missingId;
            }

            // The cast requires the root view to be a LinearLayout; any other root class throws
            // ClassCastException here.
            return new FcmTipsBinding((LinearLayout) rootView, back, mainHead);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
