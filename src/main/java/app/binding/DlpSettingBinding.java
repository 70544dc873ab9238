/*
 * Gives typed access to the views of the activity_dlp_setting layout. Both inflate overloads
 * inflate it and pass its root to bind. bind looks up nine required children by id, one after
 * another, and passes them with the root to the private constructor only when none is null. The
 * first id that finds nothing ends the search and is named in the thrown NullPointerException.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DlpSettingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Bound from id ResourceIds.btnConfirmSend; the found view is cast to LanButton, so the layout
     * must use that class.
     */
    @NonNull
    public final LanButton confirmSendBtn;

    /**
     * Bound from ResourceIds.mCustomScrollView.
     */
    @NonNull
    public final ScrollView customScrollView;

    /**
     * Bound from ResourceIds.mLLSecurityArea.
     */
    @NonNull
    public final LinearLayout securityArea;

    @NonNull
    public final RelativeLayout mainHead;

    /**
     * Bound from ResourceIds.tvSecurityArea.
     */
    @NonNull
    public final CustomTextView securityAreaText;

    /**
     * Bound from ResourceIds.tvSecurityClient.
     */
    @NonNull
    public final CustomTextView securityClientText;

    /**
     * Bound from ResourceIds.tvSecurityLevel.
     */
    @NonNull
    public final CustomTextView securityLevelText;

    /**
     * Bound from ResourceIds.tvSecurityPeople.
     */
    @NonNull
    public final CustomTextView securityPeopleText;

    /**
     * Bound from ResourceIds.tv_title_back.
     */
    @NonNull
    public final CustomTextView titleBackText;

    /**
     * Argument order must match the call in bind. The five CustomTextView parameters share a type,
     * so swapping two compiles but binds the wrong views.
     */
    private DlpSettingBinding(@NonNull LinearLayout rootView, @NonNull LanButton confirmSendBtn,
            @NonNull ScrollView customScrollView, @NonNull LinearLayout securityArea,
            @NonNull RelativeLayout mainHead, @NonNull CustomTextView securityAreaText,
            @NonNull CustomTextView securityClientText, @NonNull CustomTextView securityLevelText,
            @NonNull CustomTextView securityPeopleText, @NonNull CustomTextView titleBackText) {
        this.rootView = rootView;
        this.confirmSendBtn = confirmSendBtn;
        this.customScrollView = customScrollView;
        this.securityArea = securityArea;
        this.mainHead = mainHead;
        this.securityAreaText = securityAreaText;
        this.securityClientText = securityClientText;
        this.securityLevelText = securityLevelText;
        this.securityPeopleText = securityPeopleText;
        this.titleBackText = titleBackText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent: the root is detached and gets no layout params from a container.
     */
    @NonNull
    public static DlpSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DlpSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is given only so the inflater can make matching layout params; inflate never
        // attaches the view itself. attachToParent true requires a non-null parent for addView.
        View root = inflater.inflate(ResourceIds2.activity_dlp_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DlpSettingBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Example: with mLLSecurityArea and tvSecurityLevel both absent, the break happens while
        // id holds ResourceIds.mLLSecurityArea, so only that one is reported.
        missingId: {
            id = ResourceIds.btnConfirmSend;
            LanButton confirmSendBtn = ViewBindings.findChildViewById(rootView, id);
            if (confirmSendBtn == null) {
                break missingId;
            }

            id = ResourceIds.mCustomScrollView;
            ScrollView customScrollView = ViewBindings.findChildViewById(rootView, id);
            if (customScrollView == null) {
                break missingId;
            }

            id = ResourceIds.mLLSecurityArea;
            LinearLayout securityArea = ViewBindings.findChildViewById(rootView, id);
            if (securityArea == null) {
                break missingId;
            }

            id = ResourceIds.main_head;
            RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
            if (mainHead == null) {
                break missingId;
            }

            id = ResourceIds.tvSecurityArea;
            CustomTextView securityAreaText = ViewBindings.findChildViewById(rootView, id);
            if (securityAreaText == null) {
                break missingId;
            }

            id = ResourceIds.tvSecurityClient;
            CustomTextView securityClientText = ViewBindings.findChildViewById(rootView, id);
            if (securityClientText == null) {
                break missingId;
            }

            id = ResourceIds.tvSecurityLevel;
            CustomTextView securityLevelText = ViewBindings.findChildViewById(rootView, id);
            if (securityLevelText == null) {
                break missingId;
            }

            id = ResourceIds.tvSecurityPeople;
            CustomTextView securityPeopleText = ViewBindings.findChildViewById(rootView, id);
            if (securityPeopleText == null) {
                break missingId;
            }

            id = ResourceIds.tv_title_back;
            CustomTextView titleBackText = ViewBindings.findChildViewById(rootView, id);
            if (titleBackText == null) {
                break missingId;
            }

            // Reached only after all nine lookups succeed. The root cast throws
            // ClassCastException, not the missing-view message, if the root is not a LinearLayout.
            return new DlpSettingBinding((LinearLayout) rootView, confirmSendBtn, customScrollView,
                    securityArea, mainHead, securityAreaText, securityClientText, securityLevelText,
                    securityPeopleText, titleBackText);
        }
        // Turns the id into its resource name; id still holds the value set just before the
        // failing lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
