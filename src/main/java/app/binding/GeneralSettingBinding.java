/*
 * Binds the general-settings layout and exposes thirteen children as final fields, so screen code
 * can set listeners and text without lookups. The children include rows, text items, a FrameLayout
 * container and an AKSwitchBtn. Both inflate overloads funnel into bind, which searches the
 * LinearLayout root for each ID in a fixed order. It constructs the object only if all thirteen
 * children are found. A missing child aborts construction with a NullPointerException carrying the
 * resource name of the first ID not found, so a layout edit that drops or renames a view surfaces
 * at bind time.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CustomTextView;
import ak.view.AKSwitchBtn;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * ViewBinding for {@code activity_setting_general.xml}, the general settings screen.
 */
public final class GeneralSettingBinding implements ViewBinding {

    /**
     * Private root reference handed out by getRoot. It is rootView from bind after a LinearLayout
     * cast.
     */
    @NonNull
    private final LinearLayout rootLayout;

    /** Binds to {@code @+id/back}. */
    @NonNull
    public final ImageView backIcon;
    /** Binds to {@code @+id/clear_msg_btn}. */
    @NonNull
    public final CustomTextView clearMsgBtn;
    /** Binds to {@code @+id/font_layout}. */
    @NonNull
    public final LinearLayout fontLayout;
    /** Binds to {@code @+id/fragment_container}. */
    @NonNull
    public final FrameLayout fragmentContainer;
    /** Binds to {@code @+id/lan_layout}. */
    @NonNull
    public final LinearLayout lanLayout;
    /** Binds to {@code @+id/lan_txt}. */
    @NonNull
    public final CustomTextView lanText;
    /** Binds to {@code @+id/layout_session_stick}. */
    @NonNull
    public final LinearLayout sessionStickLayout;
    /** Binds to {@code @+id/layout_theme}. */
    @NonNull
    public final LinearLayout themeLayout;
    /** Binds to {@code @+id/storage_day_layout}. */
    @NonNull
    public final LinearLayout storageDayLayout;
    /** Binds to {@code @+id/storage_day_txt}. */
    @NonNull
    public final CustomTextView storageDayText;
    /** Binds to {@code @+id/storage_layout}. */
    @NonNull
    public final LinearLayout storageLayout;
    /** Binds to {@code @+id/storage_txt}. */
    @NonNull
    public final CustomTextView storageText;
    /** Binds to {@code @+id/switch_session_stick}. */
    @NonNull
    public final AKSwitchBtn sessionStickSwitch;

    /**
     * Only bind calls this, after null-checking each view. The parameter order must match the
     * argument order at that call: six parameters are LinearLayout and four are CustomTextView, so
     * a swap would still compile but bind the wrong views.
     */
    private GeneralSettingBinding(@NonNull LinearLayout rootLayout,
            @NonNull ImageView backIcon,
            @NonNull CustomTextView clearMsgBtn,
            @NonNull LinearLayout fontLayout,
            @NonNull FrameLayout fragmentContainer,
            @NonNull LinearLayout lanLayout,
            @NonNull CustomTextView lanText,
            @NonNull LinearLayout sessionStickLayout,
            @NonNull LinearLayout themeLayout,
            @NonNull LinearLayout storageDayLayout,
            @NonNull CustomTextView storageDayText,
            @NonNull LinearLayout storageLayout,
            @NonNull CustomTextView storageText,
            @NonNull AKSwitchBtn sessionStickSwitch) {
        this.rootLayout = rootLayout;
        this.backIcon = backIcon;
        this.clearMsgBtn = clearMsgBtn;
        this.fontLayout = fontLayout;
        this.fragmentContainer = fragmentContainer;
        this.lanLayout = lanLayout;
        this.lanText = lanText;
        this.sessionStickLayout = sessionStickLayout;
        this.themeLayout = themeLayout;
        this.storageDayLayout = storageDayLayout;
        this.storageDayText = storageDayText;
        this.storageLayout = storageLayout;
        this.storageText = storageText;
        this.sessionStickSwitch = sessionStickSwitch;
    }

    /**
     * The override narrows ViewBinding's View return type to LinearLayout.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * With no parent, the inflater has nothing to build the root's LayoutParams from. The caller
     * must supply params when adding the root to a container.
     */
    @NonNull
    public static GeneralSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GeneralSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build LayoutParams from the
        // parent's type while still returning the layout root itself, which bind requires to be
        // the LinearLayout.
        View root = inflater.inflate(LayoutIds.activity_setting_general, parent, false);
        // If attachToParent is true and parent is null, addView throws NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GeneralSettingBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so after the nested checks fall through it holds
        // the first ID that was not found.
        int id;
        id = ResourceIds.back;
        // findChildViewById searches the views under rootView and returns null when none carries
        // the ID. That null is what each following if tests.
        ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
        if (backIcon != null) {
            id = ResourceIds.clear_msg_btn;
            CustomTextView clearMsgBtn = ViewBindings.findChildViewById(rootView, id);
            if (clearMsgBtn != null) {
                id = ResourceIds.font_layout;
                LinearLayout fontLayout = ViewBindings.findChildViewById(rootView, id);
                if (fontLayout != null) {
                    id = ResourceIds.fragment_container;
                    FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
                    if (fragmentContainer != null) {
                        id = ResourceIds.lan_layout;
                        LinearLayout lanLayout = ViewBindings.findChildViewById(rootView, id);
                        if (lanLayout != null) {
                            id = ResourceIds.lan_txt;
                            CustomTextView lanText = ViewBindings.findChildViewById(rootView, id);
                            if (lanText != null) {
                                id = ResourceIds.layout_session_stick;
                                LinearLayout sessionStickLayout = ViewBindings.findChildViewById(rootView, id);
                                if (sessionStickLayout != null) {
                                    id = ResourceIds.layout_theme;
                                    LinearLayout themeLayout = ViewBindings.findChildViewById(rootView, id);
                                    if (themeLayout != null) {
                                        id = ResourceIds.storage_day_layout;
                                        LinearLayout storageDayLayout = ViewBindings.findChildViewById(rootView, id);
                                        if (storageDayLayout != null) {
                                            id = ResourceIds.storage_day_txt;
                                            CustomTextView storageDayText = ViewBindings.findChildViewById(rootView, id);
                                            if (storageDayText != null) {
                                                id = ResourceIds.storage_layout;
                                                LinearLayout storageLayout = ViewBindings.findChildViewById(rootView, id);
                                                if (storageLayout != null) {
                                                    id = ResourceIds.storage_txt;
                                                    CustomTextView storageText = ViewBindings.findChildViewById(rootView, id);
                                                    if (storageText != null) {
                                                        id = ResourceIds.switch_session_stick;
                                                        // This is the last lookup. The result type is
                                                        // inferred from the assignment, so if the layout
                                                        // declares a different view class under this ID, the
                                                        // assignment fails with ClassCastException instead
                                                        // of returning null.
                                                        AKSwitchBtn sessionStickSwitch = ViewBindings.findChildViewById(rootView, id);
                                                        if (sessionStickSwitch != null) {
                                                            // Reached only when all thirteen lookups returned
                                                            // non-null. The cast of rootView throws
                                                            // ClassCastException if the layout root is not a
                                                            // LinearLayout.
                                                            return new GeneralSettingBinding(
                                                                    (LinearLayout) rootView,
                                                                    backIcon,
                                                                    clearMsgBtn,
                                                                    fontLayout,
                                                                    fragmentContainer,
                                                                    lanLayout,
                                                                    lanText,
                                                                    sessionStickLayout,
                                                                    themeLayout,
                                                                    storageDayLayout,
                                                                    storageDayText,
                                                                    storageLayout,
                                                                    storageText,
                                                                    sessionStickSwitch);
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
        }
        // Example: if the layout lacks storage_day_txt, the first nine lookups succeed, id is left
        // at ResourceIds.storage_day_txt, and the message ends with that ID's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        // This is an unchecked exception, so callers need no try block. A missing view makes the
        // whole bind fail rather than leaving a null field.
        throw new NullPointerException("Missing required view with ID: " + missingId);
    }
}
