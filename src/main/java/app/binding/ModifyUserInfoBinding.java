/*
 * Binds the user-info edit layout. Six required children (a ClearEditText, a header LinearLayout
 * and four CustomTextView items) are found under a LinearLayout root and kept as final fields.
 * inflate builds the tree and passes it to bind, which checks the IDs in order and throws a
 * NullPointerException naming the first one missing.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 修改用户信息页面绑定类
 * 对应布局文件: modify_user_info_layout.xml
 */
public final class ModifyUserInfoBinding implements ViewBinding {

    /**
     * Shares its name with bind's parameter but is the instance field read by getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CustomTextView backText;
    @NonNull
    public final CustomTextView confirmBtn;
    @NonNull
    public final ClearEditText editText;
    @NonNull
    public final CustomTextView hintText;
    @NonNull
    public final LinearLayout mainHeadModify;
    @NonNull
    public final CustomTextView titleName;

    private ModifyUserInfoBinding(
            @NonNull LinearLayout rootView,
            @NonNull CustomTextView backText,
            @NonNull CustomTextView confirmBtn,
            @NonNull ClearEditText editText,
            @NonNull CustomTextView hintText,
            @NonNull LinearLayout mainHeadModify,
            @NonNull CustomTextView titleName) {
        this.rootView = rootView;
        this.backText = backText;
        this.confirmBtn = confirmBtn;
        this.editText = editText;
        this.hintText = hintText;
        this.mainHeadModify = mainHeadModify;
        this.titleName = titleName;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ModifyUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ModifyUserInfoBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false so that the layout root, not the parent, reaches bind and its
        // LinearLayout cast.
        View root = inflater.inflate(LayoutIds.modify_user_info_layout, parent, false);
        // A null parent with attachToParent true makes addView throw NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ModifyUserInfoBinding bind(@NonNull View rootView) {
        // back is taken here as a CustomTextView. The type comes from this assignment, so a view
        // of another class under this ID throws ClassCastException.
        int id = ResourceIds.back;
        CustomTextView backText = ViewBindings.findChildViewById(rootView, id);
        if (backText != null) {
            id = ResourceIds.confirm_btn;
            CustomTextView confirmBtn = ViewBindings.findChildViewById(rootView, id);
            if (confirmBtn != null) {
                id = ResourceIds.edit_btn;
                // The ID edit_btn supplies the ClearEditText stored as editText.
                ClearEditText editText = ViewBindings.findChildViewById(rootView, id);
                if (editText != null) {
                    id = ResourceIds.hint_txt;
                    CustomTextView hintText = ViewBindings.findChildViewById(rootView, id);
                    if (hintText != null) {
                        id = ResourceIds.main_head_modify;
                        LinearLayout mainHeadModify = ViewBindings.findChildViewById(rootView, id);
                        if (mainHeadModify != null) {
                            id = ResourceIds.title_name;
                            CustomTextView titleName = ViewBindings.findChildViewById(rootView, id);
                            if (titleName != null) {
                                // Reached only when all six lookups succeed. The root must be a
                                // LinearLayout or the cast throws ClassCastException.
                                return new ModifyUserInfoBinding((LinearLayout) rootView,
                                        backText, confirmBtn, editText, hintText, mainHeadModify, titleName);
                            }
                        }
                    }
                }
            }
        }
        // Example: if hint_txt is missing, the first three lookups pass, id is
        // ResourceIds.hint_txt here, and getResourceName puts its full name into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
