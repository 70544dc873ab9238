/*
 * Binds the boxtalk management layout. inflate or bind locates five required children under a
 * LinearLayout root and stores them, together with the root, in final fields. Lookups run in a
 * fixed order and stop at the first absent view, which is reported by name through a
 * NullPointerException.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.ClearEditText;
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
 * ViewBinding for {@code activity_boxtalk_manage_delet.xml}, the boxtalk management / delete screen.
 */
public final class BoxtalkManageDeleteBinding implements ViewBinding {

    /**
     * Returned by getRoot. bind stores the same cast object here and in contentLayout, so both
     * fields refer to one view.
     */
    @NonNull
    private final LinearLayout rootLayout;

    /** Binds to {@code @+id/codeInput}. */
    @NonNull
    public final ClearEditText codeInput;
    /** Binds to {@code @+id/delete}. */
    @NonNull
    public final CustomTextView deleteBtn;
    /** Binds to {@code @+id/displayHideSwitch}. */
    @NonNull
    public final ImageView displayHideSwitch;
    /** Binds to {@code @+id/mIVBack}. */
    @NonNull
    public final ImageView backIcon;
    /** Binds to {@code @+id/name}. */
    @NonNull
    public final CustomTextView nameText;
    /** The root layout itself. */
    @NonNull
    public final LinearLayout contentLayout;

    /**
     * Receives the root twice, as rootLayout and as contentLayout. Keep the argument order in step
     * with the call in bind when adding views.
     */
    private BoxtalkManageDeleteBinding(@NonNull LinearLayout rootLayout,
            @NonNull ClearEditText codeInput,
            @NonNull CustomTextView deleteBtn,
            @NonNull ImageView displayHideSwitch,
            @NonNull ImageView backIcon,
            @NonNull CustomTextView nameText,
            @NonNull LinearLayout contentLayout) {
        this.rootLayout = rootLayout;
        this.codeInput = codeInput;
        this.deleteBtn = deleteBtn;
        this.displayHideSwitch = displayHideSwitch;
        this.backIcon = backIcon;
        this.nameText = nameText;
        this.contentLayout = contentLayout;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static BoxtalkManageDeleteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BoxtalkManageDeleteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that the returned view is the layout root itself, which bind
        // casts to LinearLayout.
        View root = inflater.inflate(LayoutIds.activity_boxtalk_manage_delet, parent, false);
        // parent must be non-null when attachToParent is true, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BoxtalkManageDeleteBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress so that the error path below can name the missing view.
        int id;
        id = ResourceIds.codeInput;
        ClearEditText codeInput = ViewBindings.findChildViewById(rootView, id);
        if (codeInput != null) {
            id = ResourceIds.delete;
            CustomTextView deleteBtn = ViewBindings.findChildViewById(rootView, id);
            if (deleteBtn != null) {
                id = ResourceIds.displayHideSwitch;
                ImageView displayHideSwitch = ViewBindings.findChildViewById(rootView, id);
                if (displayHideSwitch != null) {
                    id = ResourceIds.mIVBack;
                    ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
                    if (backIcon != null) {
                        id = ResourceIds.name;
                        CustomTextView nameText = ViewBindings.findChildViewById(rootView, id);
                        if (nameText != null) {
                            // Cast once and reused for both root arguments. Throws
                            // ClassCastException if the root is not a LinearLayout.
                            LinearLayout root = (LinearLayout) rootView;
                            return new BoxtalkManageDeleteBinding(
                                    root,
                                    codeInput,
                                    deleteBtn,
                                    displayHideSwitch,
                                    backIcon,
                                    nameText,
                                    root);
                        }
                    }
                }
            }
        }
        // For instance, if displayHideSwitch is missing, the first three lookups pass, id is left
        // at ResourceIds.displayHideSwitch, and its resource name appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
