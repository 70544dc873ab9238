/*
 * Binds the activity_input_file_pwd layout, whose root must be a LinearLayout, to six typed child
 * fields. inflate loads the layout from ResourceIds2 without attaching it, attaches it itself when
 * asked, and hands the root to bind. bind finds each child by its ResourceIds id in a fixed order
 * and aborts at the first absent one with an exception naming that id. Otherwise it builds the
 * binding through the private constructor.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.ClearEditText;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class InputFilePwdBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ClearEditText codeInput;

    /**
     * Typed as plain View, so the layout may use any widget for this id without changing the
     * binding.
     */
    @NonNull
    public final View hintDivider;

    /**
     * Filled from the child whose id is ResourceIds.hintTV.
     */
    @NonNull
    public final CustomTextView hint;

    @NonNull
    public final RelativeLayout mainHead;

    @NonNull
    public final LanButton nextStep;

    /**
     * Filled from the child whose id is ResourceIds.tv_title_back, passed in as tvTitleBack.
     */
    @NonNull
    public final CustomTextView titleBack;

    private InputFilePwdBinding(@NonNull LinearLayout rootView, @NonNull ClearEditText codeInput,
            @NonNull View hintDivider, @NonNull CustomTextView hintTV,
            @NonNull RelativeLayout mainHead, @NonNull LanButton nextStep,
            @NonNull CustomTextView tvTitleBack) {
        this.rootView = rootView;
        this.codeInput = codeInput;
        this.hintDivider = hintDivider;
        this.hint = hintTV;
        this.mainHead = mainHead;
        this.nextStep = nextStep;
        this.titleBack = tvTitleBack;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InputFilePwdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InputFilePwdBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false keeps root pointing at the layout's own top view. When a
        // parent is given, it only supplies layout params until the addView below.
        View root = inflater.inflate(ResourceIds2.activity_input_file_pwd, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InputFilePwdBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = ResourceIds.codeInput;
            ClearEditText codeInput = ViewBindings.findChildViewById(rootView, id);
            if (codeInput == null) {
                break missingId;
            }

            id = ResourceIds.hintDivider;
            View hintDivider = ViewBindings.findChildViewById(rootView, id);
            if (hintDivider == null) {
                break missingId;
            }

            id = ResourceIds.hintTV;
            CustomTextView hintTV = ViewBindings.findChildViewById(rootView, id);
            if (hintTV == null) {
                break missingId;
            }

            id = ResourceIds.main_head;
            RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
            if (mainHead == null) {
                break missingId;
            }

            id = ResourceIds.nextStep;
            LanButton nextStep = ViewBindings.findChildViewById(rootView, id);
            if (nextStep == null) {
                break missingId;
            }

            id = ResourceIds.tv_title_back;
            CustomTextView tvTitleBack = ViewBindings.findChildViewById(rootView, id);
            if (tvTitleBack == null) {
                break missingId;
            }

            // The root cast happens only after all six lookups succeed, so a missing child is
            // reported before a wrong root type could raise ClassCastException.
            return new InputFilePwdBinding((LinearLayout) rootView, codeInput, hintDivider, hintTV,
                    mainHead, nextStep, tvTitleBack);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
