/*
 * Gives typed access to the views of the activity_box_find_net layout. Both inflate overloads
 * inflate the layout and pass its root to bind. bind fetches five required children by id in a
 * fixed order and builds the binding only if all are found. Otherwise it throws, naming the first
 * id it could not find.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.ybq.android.spinkit.SpinKitView;

public final class BoxFindNetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SpinKitView animationView;

    @NonNull
    public final CustomTextView back;

    @NonNull
    public final CustomTextView discoverIp;

    @NonNull
    public final LinearLayout helpBox;

    @NonNull
    public final RelativeLayout mainHead;

    private BoxFindNetBinding(@NonNull LinearLayout rootView, @NonNull SpinKitView animationView,
            @NonNull CustomTextView back, @NonNull CustomTextView discoverIp,
            @NonNull LinearLayout helpBox, @NonNull RelativeLayout mainHead) {
        this.rootView = rootView;
        this.animationView = animationView;
        this.back = back;
        this.discoverIp = discoverIp;
        this.helpBox = helpBox;
        this.mainHead = mainHead;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root is not attached and gets no layout params from a
     * container.
     */
    @NonNull
    public static BoxFindNetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BoxFindNetBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params that suit
        // parent without adding the view. Adding is done by hand below, so attachToParent true
        // needs a non-null parent.
        View root = inflater.inflate(ResourceIds2.activity_box_find_net, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The root is already added to parent here, so a failing bind leaves it attached.
        return bind(root);
    }

    /**
     * Searches with ViewBindings.findChildViewById, which looks only below rootView and never at
     * rootView itself.
     */
    @NonNull
    public static BoxFindNetBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Example: if back and main_head are both absent, id equals ResourceIds.back at the break
        // and the message names back.
        missingId: {
            id = ResourceIds.animation;
            SpinKitView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView == null) {
                break missingId;
            }

            id = ResourceIds.back;
            CustomTextView back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = ResourceIds.discover_ip;
            CustomTextView discoverIp = ViewBindings.findChildViewById(rootView, id);
            if (discoverIp == null) {
                break missingId;
            }

            id = ResourceIds.help_box;
            LinearLayout helpBox = ViewBindings.findChildViewById(rootView, id);
            if (helpBox == null) {
                break missingId;
            }

            id = ResourceIds.main_head;
            RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
            if (mainHead == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a LinearLayout.
            return new BoxFindNetBinding((LinearLayout) rootView, animationView, back, discoverIp,
                    helpBox, mainHead);
        }
        // getResourceName turns the numeric id into its full package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
