/*
 * Gives typed access to the views of the fragment_shopping_mall layout, whose root is a
 * PullRefreshLayout. bind looks up two children by id and takes the refresh layout from the root
 * itself. If a child is missing, it throws naming the first missing id.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.NestedScrollWebView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.baoyz.widget.PullRefreshLayout;

public final class ShoppingMallBinding implements ViewBinding {
    @NonNull
    private final PullRefreshLayout rootView;

    @NonNull
    public final CustomTextView emptyText;

    /**
     * The same object as rootView, since bind gets it by casting the root.
     */
    @NonNull
    public final PullRefreshLayout refreshLayout;

    @NonNull
    public final NestedScrollWebView webView;

    private ShoppingMallBinding(@NonNull PullRefreshLayout rootView,
            @NonNull CustomTextView emptyText, @NonNull PullRefreshLayout refreshLayout,
            @NonNull NestedScrollWebView webView) {
        this.rootView = rootView;
        this.emptyText = emptyText;
        this.refreshLayout = refreshLayout;
        this.webView = webView;
    }

    @Override
    @NonNull
    public PullRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShoppingMallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShoppingMallBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only shapes the layout params; attachToParent true needs a non-null parent for
        // addView below.
        View root = inflater.inflate(ResourceIds2.fragment_shopping_mall, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShoppingMallBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Example: with neither mTVEmpty nor webView present, the break comes at mTVEmpty and the
        // message names it.
        missingId: {
            id = ResourceIds.mTVEmpty;
            CustomTextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            // Taken from the root by cast, because findChildViewById only searches below rootView
            // and would never return the root. The cast throws ClassCastException if the root is
            // another class.
            PullRefreshLayout refreshLayout = (PullRefreshLayout) rootView;

            id = ResourceIds.webView;
            NestedScrollWebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            // Both rootView and refreshLayout get the same cast root.
            return new ShoppingMallBinding((PullRefreshLayout) rootView, emptyText, refreshLayout,
                    webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
