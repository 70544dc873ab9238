/*
 * Binds the image grid picker layout, whose root is a RelativeLayout. Its eleven required
 * children, among them the GridView, a LanButton and a LanCheckBox, are held as final fields.
 * inflate creates the view tree and hands it to bind, which finds each child under the root in a
 * fixed order and passes them to the private constructor. The constructor maps several parameters
 * onto fields with different names. If any child is absent, bind throws a NullPointerException
 * naming the first missing ID, and no instance is created.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;
import app.im.ui.view.LanCheckBox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * ViewBinding for {@code activity_imagegridview.xml}, the image grid picker screen.
 */
public final class ImageGridBinding implements ViewBinding {

    /**
     * Root view returned by getRoot. It is the view given to bind, cast to RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootLayout;

    /** Binds to {@code @+id/bottomLayout}. */
    @NonNull
    public final RelativeLayout bottomLayout;
    /** Binds to {@code @+id/button_confirm}. */
    @NonNull
    public final LanButton confirmButton;
    /** Binds to {@code @+id/image_btn_right_lh}. */
    @NonNull
    public final CustomTextView imageBtnRight;
    /** Binds to {@code @+id/imageDirTV}. */
    @NonNull
    public final CustomTextView albumTitle;
    /** Binds to {@code @+id/image_grid_view}. */
    @NonNull
    public final GridView imageGridView;
    /** Binds to {@code @+id/image_tv_title_lh}. */
    @NonNull
    public final CustomTextView imageTitleText;
    /** Binds to {@code @+id/iv_arrow}. */
    @NonNull
    public final ImageView arrowIcon;
    /** Binds to {@code @+id/main_head}. */
    @NonNull
    public final RelativeLayout titleLayout;
    /** Binds to {@code @+id/originalBtn}. */
    @NonNull
    public final LanCheckBox originalCheck;
    /** Binds to {@code @+id/permission_btn}. */
    @NonNull
    public final CustomTextView permissionTip;
    /** Binds to {@code @+id/tv_title_back}. */
    @NonNull
    public final CustomTextView titleBackText;

    /**
     * Parameter names follow the layout IDs, but some field names do not: imageDirText is stored
     * as albumTitle, mainHead as titleLayout, originalCheckBox as originalCheck, and permissionBtn
     * as permissionTip. Trace uses by the field name.
     */
    private ImageGridBinding(@NonNull RelativeLayout rootLayout,
            @NonNull RelativeLayout bottomLayout,
            @NonNull LanButton confirmButton,
            @NonNull CustomTextView imageBtnRight,
            @NonNull CustomTextView imageDirText,
            @NonNull GridView imageGridView,
            @NonNull CustomTextView imageTitleText,
            @NonNull ImageView arrowIcon,
            @NonNull RelativeLayout mainHead,
            @NonNull LanCheckBox originalCheckBox,
            @NonNull CustomTextView permissionBtn,
            @NonNull CustomTextView titleBackText) {
        this.rootLayout = rootLayout;
        this.bottomLayout = bottomLayout;
        this.confirmButton = confirmButton;
        this.imageBtnRight = imageBtnRight;
        this.albumTitle = imageDirText;
        this.imageGridView = imageGridView;
        this.imageTitleText = imageTitleText;
        this.arrowIcon = arrowIcon;
        this.titleLayout = mainHead;
        this.originalCheck = originalCheckBox;
        this.permissionTip = permissionBtn;
        this.titleBackText = titleBackText;
    }

    /**
     * The return type is narrowed so callers get the RelativeLayout without casting.
     */
    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ImageGridBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageGridBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view as the layout root, which bind casts to
        // RelativeLayout. With true, the returned view would be the parent instead.
        View root = inflater.inflate(LayoutIds.activity_imagegridview, parent, false);
        // parent must be non-null here, since addView is called on it without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageGridBinding bind(@NonNull View rootView) {
        // Holds the ID being looked up. After a failed check it is left on the missing one for the
        // message below.
        int id;
        id = ResourceIds.bottomLayout;
        RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
        if (bottomLayout != null) {
            id = ResourceIds.button_confirm;
            // The view type comes from the assignment. If the XML declares a class under this ID
            // that is not a LanButton, the assignment throws ClassCastException rather than
            // reaching the null check.
            LanButton confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton != null) {
                id = ResourceIds.image_btn_right_lh;
                CustomTextView imageBtnRight = ViewBindings.findChildViewById(rootView, id);
                if (imageBtnRight != null) {
                    id = ResourceIds.imageDirTV;
                    CustomTextView imageDirText = ViewBindings.findChildViewById(rootView, id);
                    if (imageDirText != null) {
                        id = ResourceIds.image_grid_view;
                        GridView imageGridView = ViewBindings.findChildViewById(rootView, id);
                        if (imageGridView != null) {
                            id = ResourceIds.image_tv_title_lh;
                            CustomTextView imageTitleText = ViewBindings.findChildViewById(rootView, id);
                            if (imageTitleText != null) {
                                id = ResourceIds.iv_arrow;
                                ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
                                if (arrowIcon != null) {
                                    id = ResourceIds.main_head;
                                    RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
                                    if (mainHead != null) {
                                        id = ResourceIds.originalBtn;
                                        LanCheckBox originalCheckBox = ViewBindings.findChildViewById(rootView, id);
                                        if (originalCheckBox != null) {
                                            id = ResourceIds.permission_btn;
                                            CustomTextView permissionBtn = ViewBindings.findChildViewById(rootView, id);
                                            if (permissionBtn != null) {
                                                id = ResourceIds.tv_title_back;
                                                CustomTextView titleBackText = ViewBindings.findChildViewById(rootView, id);
                                                if (titleBackText != null) {
                                                    // Reached only after all eleven lookups succeed.
                                                    // Arguments must stay in constructor order, because
                                                    // swapping same-typed CustomTextView or
                                                    // RelativeLayout arguments would still compile.
                                                    return new ImageGridBinding(
                                                            (RelativeLayout) rootView,
                                                            bottomLayout,
                                                            confirmButton,
                                                            imageBtnRight,
                                                            imageDirText,
                                                            imageGridView,
                                                            imageTitleText,
                                                            arrowIcon,
                                                            mainHead,
                                                            originalCheckBox,
                                                            permissionBtn,
                                                            titleBackText);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if permission_btn is removed, the first nine lookups pass, id remains
        // ResourceIds.permission_btn, and that name appears in the exception.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
