/*
 * Binds the pop_dlp layout, rooted in a ConstraintLayout, to eleven typed fields: three divider
 * views, a thumbnail image and seven text views. inflate loads the layout from ResourceIds2,
 * optionally adds it to the parent, and passes the root to bind. bind searches for each child by
 * its ResourceIds id in field order, leaves its labeled block at the first null, and throws with
 * that id's resource name. When every child is found, it casts the root and calls the private
 * constructor, so no field is ever null.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PopDlpBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The three line fields are typed as plain View and filled from btn_cancel_right_line,
     * btn_setting_right_line and btn_top_line. The binding only requires that they are present.
     */
    @NonNull
    public final View cancelRightLine;

    @NonNull
    public final View settingRightLine;

    @NonNull
    public final View topLine;

    @NonNull
    public final ImageView fileThumb;

    @NonNull
    public final CustomTextView dlpCancel;

    @NonNull
    public final CustomTextView dlpDirectSend;

    @NonNull
    public final CustomTextView dlpSend;

    @NonNull
    public final CustomTextView dlpSendTarget;

    @NonNull
    public final CustomTextView dlpSetting;

    @NonNull
    public final CustomTextView fileName;

    @NonNull
    public final CustomTextView fileSize;

    private PopDlpBinding(@NonNull ConstraintLayout rootView, @NonNull View cancelRightLine,
            @NonNull View settingRightLine, @NonNull View topLine, @NonNull ImageView fileThumb,
            @NonNull CustomTextView dlpCancel, @NonNull CustomTextView dlpDirectSend,
            @NonNull CustomTextView dlpSend, @NonNull CustomTextView dlpSendTarget,
            @NonNull CustomTextView dlpSetting, @NonNull CustomTextView fileName,
            @NonNull CustomTextView fileSize) {
        this.rootView = rootView;
        this.cancelRightLine = cancelRightLine;
        this.settingRightLine = settingRightLine;
        this.topLine = topLine;
        this.fileThumb = fileThumb;
        this.dlpCancel = dlpCancel;
        this.dlpDirectSend = dlpDirectSend;
        this.dlpSend = dlpSend;
        this.dlpSendTarget = dlpSendTarget;
        this.dlpSetting = dlpSetting;
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the same ConstraintLayout that was inflated or passed to bind.
        return rootView;
    }

    @NonNull
    public static PopDlpBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's own layout params have no container to be built from, so
        // callers that add it to a container later must supply params themselves.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PopDlpBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(ResourceIds2.pop_dlp, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopDlpBinding bind(@NonNull View rootView) {
        int id;
        // Example: if ivFileThumb is absent, the first three lookups pass and id is set to
        // ResourceIds.ivFileThumb. Its lookup returns null, and control jumps past the return to
        // the throw with that id.
        missingId: {
            id = ResourceIds.btn_cancel_right_line;
            View cancelRightLine = ViewBindings.findChildViewById(rootView, id);
            if (cancelRightLine == null) {
                break missingId;
            }

            id = ResourceIds.btn_setting_right_line;
            View settingRightLine = ViewBindings.findChildViewById(rootView, id);
            if (settingRightLine == null) {
                break missingId;
            }

            id = ResourceIds.btn_top_line;
            View topLine = ViewBindings.findChildViewById(rootView, id);
            if (topLine == null) {
                break missingId;
            }

            id = ResourceIds.ivFileThumb;
            ImageView fileThumb = ViewBindings.findChildViewById(rootView, id);
            if (fileThumb == null) {
                break missingId;
            }

            id = ResourceIds.tvDLPCancel;
            CustomTextView dlpCancel = ViewBindings.findChildViewById(rootView, id);
            if (dlpCancel == null) {
                break missingId;
            }

            id = ResourceIds.tvDLPDirectSend;
            CustomTextView dlpDirectSend = ViewBindings.findChildViewById(rootView, id);
            if (dlpDirectSend == null) {
                break missingId;
            }

            id = ResourceIds.tvDLPSend;
            CustomTextView dlpSend = ViewBindings.findChildViewById(rootView, id);
            if (dlpSend == null) {
                break missingId;
            }

            id = ResourceIds.tvDLPSendTarget;
            CustomTextView dlpSendTarget = ViewBindings.findChildViewById(rootView, id);
            if (dlpSendTarget == null) {
                break missingId;
            }

            id = ResourceIds.tvDLPSetting;
            CustomTextView dlpSetting = ViewBindings.findChildViewById(rootView, id);
            if (dlpSetting == null) {
                break missingId;
            }

            id = ResourceIds.tvFileName;
            CustomTextView fileName = ViewBindings.findChildViewById(rootView, id);
            if (fileName == null) {
                break missingId;
            }

            id = ResourceIds.tvFileSize;
            CustomTextView fileSize = ViewBindings.findChildViewById(rootView, id);
            if (fileSize == null) {
                break missingId;
            }

            return new PopDlpBinding((ConstraintLayout) rootView, cancelRightLine, settingRightLine,
                    topLine, fileThumb, dlpCancel, dlpDirectSend, dlpSend, dlpSendTarget,
                    dlpSetting, fileName, fileSize);
        }
        // Reached only through a break. getResourceName expands the int id into a readable name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
