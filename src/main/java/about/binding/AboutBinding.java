/*
 * Binds the views of an about-screen layout to typed public fields. The `inflate` overloads
 * inflate the layout resource and hand the resulting view to `bind`. `bind` looks up each required
 * child by id in a fixed order. It stops at the first lookup that returns null and throws a
 * `NullPointerException` naming that view's resource. When every lookup succeeds, it passes all
 * the views to the private constructor. `getRoot` returns the root view that was given to `bind`.
 */
package about.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.calculator.LayoutRes2;
import app.im.ViewIds;

/**
 * 资源ViewBinding类
 */
public final class AboutBinding implements ViewBinding {
    /**
     * The view passed to `bind`, cast to `ConstraintLayout`; `getRoot` returns it unchanged.
     */
    private final ConstraintLayout rootView;

    /**
     * Each public view field is assigned once in the constructor, and `bind` only calls the
     * constructor after every lookup returned non-null.
     */
    public final TextView aboutAppName;

    public final TextView aboutAppVersion;

    public final ImageView aboutBackButton;

    public final ImageView aboutDiscordButton;

    public final ImageView aboutGithubButton;

    public final ImageView aboutTipButton;

    public final Guideline guideline1;

    public final Guideline guideline2;

    public final Guideline guideline3;

    public final Guideline guideline4;

    public final Guideline guideline5;

    public final ImageView imageView;

    /**
     * Private, so `bind` is the only way to get an instance, which guarantees every field has
     * already been null-checked.
     */
    private AboutBinding(ConstraintLayout rootView, TextView aboutAppName,
                         TextView aboutAppVersion, ImageView aboutBackButton,
                         ImageView aboutDiscordButton, ImageView aboutGithubButton,
                         ImageView aboutTipButton, Guideline guideline1,
                         Guideline guideline2, Guideline guideline3,
                         Guideline guideline4, Guideline guideline5,
                         ImageView imageView) {
        this.rootView = rootView;
        this.aboutAppName = aboutAppName;
        this.aboutAppVersion = aboutAppVersion;
        this.aboutBackButton = aboutBackButton;
        this.aboutDiscordButton = aboutDiscordButton;
        this.aboutGithubButton = aboutGithubButton;
        this.aboutTipButton = aboutTipButton;
        this.guideline1 = guideline1;
        this.guideline2 = guideline2;
        this.guideline3 = guideline3;
        this.guideline4 = guideline4;
        this.guideline5 = guideline5;
        this.imageView = imageView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attaching, so the root is inflated without layout
        // params from any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false so that `inflate` returns the layout's own root
        // rather than the parent, then attaches manually below if requested.
        View root = inflater.inflate(LayoutRes2.activity_calc_about, parent, false);
        if (attachToParent) {
            // The parent must be non-null when `attachToParent` is true, otherwise this call
            // throws a `NullPointerException`.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AboutBinding bind(@NonNull View rootView) {
        // Holds the id of the most recent lookup, so after a failed lookup it identifies exactly
        // the missing view for the error message.
        int id;
        id = ViewIds.about_app_name;
        // Lookups are nested so that the first null result skips all later lookups and falls
        // through to the error path.
        TextView aboutAppName = ViewBindings.findChildViewById(rootView, id);
        if (aboutAppName != null) {
            id = ViewIds.about_app_version;
            TextView aboutAppVersion = ViewBindings.findChildViewById(rootView, id);
            if (aboutAppVersion != null) {
                id = ViewIds.about_back_button;
                ImageView aboutBackButton = ViewBindings.findChildViewById(rootView, id);
                if (aboutBackButton != null) {
                    id = ViewIds.about_discord_button;
                    ImageView aboutDiscordButton = ViewBindings.findChildViewById(rootView, id);
                    if (aboutDiscordButton != null) {
                        id = ViewIds.about_github_button;
                        ImageView aboutGithubButton = ViewBindings.findChildViewById(rootView, id);
                        if (aboutGithubButton != null) {
                            id = ViewIds.about_tip_button;
                            ImageView aboutTipButton = ViewBindings.findChildViewById(rootView, id);
                            if (aboutTipButton != null) {
                                // The five guidelines are required like the other views, so a
                                // layout without any one of them fails binding.
                                id = ViewIds.guideline1;
                                Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
                                if (guideline1 != null) {
                                    id = ViewIds.guideline2;
                                    Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
                                    if (guideline2 != null) {
                                        id = ViewIds.guideline3;
                                        Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
                                        if (guideline3 != null) {
                                            id = ViewIds.guideline4;
                                            Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
                                            if (guideline4 != null) {
                                                id = ViewIds.guideline5;
                                                Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
                                                if (guideline5 != null) {
                                                    id = ViewIds.imageView;
                                                    ImageView imageView = ViewBindings.findChildViewById(rootView, id);
                                                    if (imageView != null) {
                                                        // Assumes the root view is a `ConstraintLayout`; any
                                                        // other root type raises a `ClassCastException`
                                                        // here.
                                                        return new AboutBinding((ConstraintLayout) rootView, aboutAppName,
                                                                aboutAppVersion, aboutBackButton, aboutDiscordButton,
                                                                aboutGithubButton, aboutTipButton, guideline1, guideline2,
                                                                guideline3, guideline4, guideline5, imageView);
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
        }
        // Reached only when one of the lookups returned null; `id` still holds that lookup's id
        // and is turned into its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning a partial binding, so callers never see a binding with null
        // views.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
