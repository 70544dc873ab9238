/*
 * Gives typed access to the eighteen required views of the activity_pdf_preview_layout layout
 * under a LinearLayout root. These include a RecyclerView, frame and relative containers, several
 * ImageViews and CustomTextView labels. The inflate overloads build the tree and hand it to bind,
 * which resolves each descendant in a fixed order. bind either returns a fully populated binding
 * or throws an exception naming the first view not found. Fields are final, so a binding stays
 * attached to the tree it was built from.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PdfPreviewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout bookFrame;

    @NonNull
    public final RelativeLayout bottomLayout;

    @NonNull
    public final ImageView cancelIv;

    @NonNull
    public final ImageView clearIv;

    @NonNull
    public final ImageView deleteIv;

    @NonNull
    public final RelativeLayout detailsLayout;

    @NonNull
    public final ImageView divider;

    @NonNull
    public final CustomTextView exportTv;

    @NonNull
    public final LinearLayout postilLayout;

    /**
     * Bound as FrameLayout, so the view with id rl in the layout must be a FrameLayout or a
     * subclass, or bind throws ClassCastException.
     */
    @NonNull
    public final FrameLayout rl;

    /**
     * bind only stores the RecyclerView; it sets no adapter or layout manager, so the caller must
     * supply both before the list can show items.
     */
    @NonNull
    public final RecyclerView rv;

    @NonNull
    public final ImageView saveIv;

    @NonNull
    public final LinearLayout signatureLayout;

    @NonNull
    public final LinearLayout stampLayout;

    @NonNull
    public final LinearLayout toolbar;

    @NonNull
    public final RelativeLayout topBarLayout;

    @NonNull
    public final CustomTextView tvAreaSetCount;

    @NonNull
    public final LinearLayout userConfigLayout;

    /**
     * Argument order must match the call in bind, where several same-typed parameters such as the
     * ImageViews sit next to each other and a swap would still compile.
     */
    private PdfPreviewBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout bookFrame,
                              @NonNull RelativeLayout bottomLayout, @NonNull ImageView cancelIv,
                              @NonNull ImageView clearIv, @NonNull ImageView deleteIv,
                              @NonNull RelativeLayout detailsLayout, @NonNull ImageView divider,
                              @NonNull CustomTextView exportTv, @NonNull LinearLayout postilLayout,
                              @NonNull FrameLayout rl, @NonNull RecyclerView rv,
                              @NonNull ImageView saveIv, @NonNull LinearLayout signatureLayout,
                              @NonNull LinearLayout stampLayout, @NonNull LinearLayout toolbar,
                              @NonNull RelativeLayout topBarLayout,
                              @NonNull CustomTextView tvAreaSetCount,
                              @NonNull LinearLayout userConfigLayout) {
        this.rootView = rootView;
        this.bookFrame = bookFrame;
        this.bottomLayout = bottomLayout;
        this.cancelIv = cancelIv;
        this.clearIv = clearIv;
        this.deleteIv = deleteIv;
        this.detailsLayout = detailsLayout;
        this.divider = divider;
        this.exportTv = exportTv;
        this.postilLayout = postilLayout;
        this.rl = rl;
        this.rv = rv;
        this.saveIv = saveIv;
        this.signatureLayout = signatureLayout;
        this.stampLayout = stampLayout;
        this.toolbar = toolbar;
        this.topBarLayout = topBarLayout;
        this.tvAreaSetCount = tvAreaSetCount;
        this.userConfigLayout = userConfigLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PdfPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no container layout params and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PdfPreviewBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies only layout params here because attach is false. The addView below
        // attaches when requested and needs parent to be non-null.
        View root = inflater.inflate(LayoutIds.activity_pdf_preview_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PdfPreviewBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name
        int id;
        // Lookups stop at the first null, and id is assigned before each one, so the failure
        // message names the exact view.
        missingId: {
            id = ResourceIds.book_frame;
            FrameLayout bookFrame = ViewBindings.findChildViewById(rootView, id);
            if (bookFrame == null) {
                break missingId;
            }

            id = ResourceIds.bottomLayout;
            RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            // The constant is cancelIV while the field is cancelIv. The same holds for clearIV,
            // deleteIV, exportTV and saveIV, so use the constant's spelling when tracing the
            // layout id.
            id = ResourceIds.cancelIV;
            ImageView cancelIv = ViewBindings.findChildViewById(rootView, id);
            if (cancelIv == null) {
                break missingId;
            }

            id = ResourceIds.clearIV;
            ImageView clearIv = ViewBindings.findChildViewById(rootView, id);
            if (clearIv == null) {
                break missingId;
            }

            id = ResourceIds.deleteIV;
            ImageView deleteIv = ViewBindings.findChildViewById(rootView, id);
            if (deleteIv == null) {
                break missingId;
            }

            id = ResourceIds.detailsLayout;
            RelativeLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
            if (detailsLayout == null) {
                break missingId;
            }

            id = ResourceIds.divider;
            ImageView divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = ResourceIds.exportTV;
            CustomTextView exportTv = ViewBindings.findChildViewById(rootView, id);
            if (exportTv == null) {
                break missingId;
            }

            id = ResourceIds.postilLayout;
            LinearLayout postilLayout = ViewBindings.findChildViewById(rootView, id);
            if (postilLayout == null) {
                break missingId;
            }

            id = ResourceIds.rl;
            FrameLayout rl = ViewBindings.findChildViewById(rootView, id);
            if (rl == null) {
                break missingId;
            }

            id = ResourceIds.rv;
            // Assigning the generic result to RecyclerView casts it, so a view with id rv of
            // another class throws ClassCastException instead of reaching the missing-view error.
            RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
            if (rv == null) {
                break missingId;
            }

            id = ResourceIds.saveIV;
            ImageView saveIv = ViewBindings.findChildViewById(rootView, id);
            if (saveIv == null) {
                break missingId;
            }

            id = ResourceIds.signatureLayout;
            LinearLayout signatureLayout = ViewBindings.findChildViewById(rootView, id);
            if (signatureLayout == null) {
                break missingId;
            }

            id = ResourceIds.stampLayout;
            LinearLayout stampLayout = ViewBindings.findChildViewById(rootView, id);
            if (stampLayout == null) {
                break missingId;
            }

            id = ResourceIds.toolbar;
            LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = ResourceIds.topBarLayout;
            RelativeLayout topBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (topBarLayout == null) {
                break missingId;
            }

            id = ResourceIds.tvAreaSetCount;
            CustomTextView tvAreaSetCount = ViewBindings.findChildViewById(rootView, id);
            if (tvAreaSetCount == null) {
                break missingId;
            }

            id = ResourceIds.userConfigLayout;
            LinearLayout userConfigLayout = ViewBindings.findChildViewById(rootView, id);
            if (userConfigLayout == null) {
                break missingId;
            }

            // Casting the root to LinearLayout happens only after all eighteen lookups pass; a
            // different root class throws ClassCastException here.
            return new PdfPreviewBinding((LinearLayout) rootView, bookFrame, bottomLayout, cancelIv,
                    clearIv, deleteIv, detailsLayout, divider, exportTv, postilLayout, rl, rv, saveIv,
                    signatureLayout, stampLayout, toolbar, topBarLayout, tvAreaSetCount, userConfigLayout);
        }
        // Example: with book_frame through rl present and rv absent, id is ResourceIds.rv and the
        // message ends with that entry's name; saveIV and the views after it are never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
