/*
 * Wraps the inflated account-settings layout so callers reach its eleven child views as typed
 * final fields instead of repeated findViewById calls. Both inflate overloads end in bind, and
 * bind can also be called directly on a view that is already inflated. bind looks up each child
 * under the root in a fixed order and builds the instance only when every child is present.
 * Otherwise it throws, naming the first missing ID. Once built, the binding holds no other state
 * and its references never change.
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
 * ViewBinding for {@code activity_setting_account.xml}, the account settings screen.
 */
public final class AccountSettingBinding implements ViewBinding {

    /**
     * The private root is handed out only through getRoot. It is the same view that was passed to
     * bind, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * Each public field holds the child found in bind under a resource ID whose name differs from
     * the field name; for example, backIcon comes from ResourceIds.back. Check bind before
     * renaming either side.
     */
    @NonNull
    public final LinearLayout accountLayout;
    @NonNull
    public final CustomTextView accountTxt;
    @NonNull
    public final ImageView backIcon;
    @NonNull
    public final LinearLayout deactivateLayout;
    @NonNull
    public final LinearLayout durationLayout;
    @NonNull
    public final CustomTextView durationTxt;
    @NonNull
    public final LinearLayout emailLayout;
    @NonNull
    public final CustomTextView emailTxt;
    @NonNull
    public final LinearLayout passwordLayout;
    @NonNull
    public final LinearLayout phoneLayout;
    @NonNull
    public final CustomTextView phoneTxt;

    /**
     * Private, so instances come only from bind, which has null-checked every argument before
     * calling this.
     */
    private AccountSettingBinding(@NonNull LinearLayout rootLayout,
            @NonNull LinearLayout accountLayout,
            @NonNull CustomTextView accountTxt,
            @NonNull ImageView backIcon,
            @NonNull LinearLayout deactivateLayout,
            @NonNull LinearLayout durationLayout,
            @NonNull CustomTextView durationTxt,
            @NonNull LinearLayout emailLayout,
            @NonNull CustomTextView emailTxt,
            @NonNull LinearLayout passwordLayout,
            @NonNull LinearLayout phoneLayout,
            @NonNull CustomTextView phoneTxt) {
        this.rootLayout = rootLayout;
        this.accountLayout = accountLayout;
        this.accountTxt = accountTxt;
        this.backIcon = backIcon;
        this.deactivateLayout = deactivateLayout;
        this.durationLayout = durationLayout;
        this.durationTxt = durationTxt;
        this.emailLayout = emailLayout;
        this.emailTxt = emailTxt;
        this.passwordLayout = passwordLayout;
        this.phoneLayout = phoneLayout;
        this.phoneTxt = phoneTxt;
    }

    /**
     * The return type is narrowed from View to LinearLayout, so callers get the root without a
     * cast.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static AccountSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AccountSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false so that the inflater returns the layout's own root rather
        // than the parent, which bind needs. Passing the parent still lets the inflater build the
        // root's LayoutParams from it.
        View root = inflater.inflate(LayoutIds.activity_setting_account, parent, false);
        // Attachment is done by hand after inflation. When attachToParent is true, parent must be
        // non-null or addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AccountSettingBinding bind(@NonNull View rootView) {
        // id is reassigned before every lookup, so when a check fails and the nested ifs fall
        // through, it still holds the ID that was missing.
        int id;
        id = ResourceIds.account_layout;
        // findChildViewById returns null when no view under rootView has the ID. Because each
        // check nests the next, the first null skips all later lookups.
        LinearLayout accountLayout = ViewBindings.findChildViewById(rootView, id);
        if (accountLayout != null) {
            id = ResourceIds.account_txt;
            CustomTextView accountTxt = ViewBindings.findChildViewById(rootView, id);
            if (accountTxt != null) {
                id = ResourceIds.back;
                ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
                if (backIcon != null) {
                    id = ResourceIds.deactivate_layout;
                    LinearLayout deactivateLayout = ViewBindings.findChildViewById(rootView, id);
                    if (deactivateLayout != null) {
                        id = ResourceIds.duration_layout;
                        LinearLayout durationLayout = ViewBindings.findChildViewById(rootView, id);
                        if (durationLayout != null) {
                            id = ResourceIds.duration_txt;
                            CustomTextView durationTxt = ViewBindings.findChildViewById(rootView, id);
                            if (durationTxt != null) {
                                id = ResourceIds.email_layout;
                                LinearLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
                                if (emailLayout != null) {
                                    id = ResourceIds.email_txt;
                                    CustomTextView emailTxt = ViewBindings.findChildViewById(rootView, id);
                                    if (emailTxt != null) {
                                        id = ResourceIds.password_layout;
                                        LinearLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
                                        if (passwordLayout != null) {
                                            id = ResourceIds.phone_layout;
                                            LinearLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
                                            if (phoneLayout != null) {
                                                id = ResourceIds.phone_txt;
                                                CustomTextView phoneTxt = ViewBindings.findChildViewById(rootView, id);
                                                if (phoneTxt != null) {
                                                    // Reached only when all eleven lookups succeeded.
                                                    // The cast throws ClassCastException if rootView is
                                                    // not a LinearLayout.
                                                    return new AccountSettingBinding((LinearLayout) rootView, accountLayout, accountTxt, backIcon, deactivateLayout, durationLayout, durationTxt, emailLayout, emailTxt, passwordLayout, phoneLayout, phoneTxt);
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
        // Example: if email_layout is absent, id is still ResourceIds.email_layout here, and
        // getResourceName turns it into the full resource name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
