/*
 * Holds typed references to the views of the activity_box_talk_check_master layout so callers can
 * reach them without repeated lookups. Both inflate overloads build the view tree and pass it to
 * bind. bind looks up seven required descendants in a fixed order, then either returns a binding
 * whose fields stay tied to that tree or throws an exception naming the first view it could not
 * find.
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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances exist only through bind, so a binding never has a null field, and every reference
 * stays bound to the one inflated tree.
 */
public final class BoxTalkCheckMasterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CustomTextView back;

    @NonNull
    public final CustomTextView boxOffLine;

    @NonNull
    public final CustomTextView check;

    @NonNull
    public final ClearEditText codeInput;

    @NonNull
    public final CustomTextView discoverIp;

    @NonNull
    public final RelativeLayout mainHead;

    @NonNull
    public final ImageView passwordSwitch;

    private BoxTalkCheckMasterBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView back,
                                      @NonNull CustomTextView boxOffLine,
                                      @NonNull CustomTextView check,
                                      @NonNull ClearEditText codeInput,
                                      @NonNull CustomTextView discoverIp,
                                      @NonNull RelativeLayout mainHead,
                                      @NonNull ImageView passwordSwitch) {
        this.rootView = rootView;
        this.back = back;
        this.boxOffLine = boxOffLine;
        this.check = check;
        this.codeInput = codeInput;
        this.discoverIp = discoverIp;
        this.mainHead = mainHead;
        this.passwordSwitch = passwordSwitch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BoxTalkCheckMasterBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attach, so the root gets no layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BoxTalkCheckMasterBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false lets the inflater derive layout params from parent
        // without adding the view. Adding happens below only when asked, and in that case parent
        // must be non-null.
        View root = inflater.inflate(LayoutIds.activity_box_talk_check_master, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BoxTalkCheckMasterBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name
        int id;
        // Every failed lookup breaks out of this block to the throw after it. Reaching the return
        // means all seven views were found.
        missingId: {
            id = ResourceIds.back;
            // findChildViewById searches the descendants of rootView, not rootView itself. Its
            // generic result is cast to the declared type, so a view with this id but another
            // class throws ClassCastException.
            CustomTextView back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = ResourceIds.box_off_line;
            CustomTextView boxOffLine = ViewBindings.findChildViewById(rootView, id);
            if (boxOffLine == null) {
                break missingId;
            }

            id = ResourceIds.check;
            CustomTextView check = ViewBindings.findChildViewById(rootView, id);
            if (check == null) {
                break missingId;
            }

            id = ResourceIds.codeInput;
            ClearEditText codeInput = ViewBindings.findChildViewById(rootView, id);
            if (codeInput == null) {
                break missingId;
            }

            id = ResourceIds.discover_ip;
            CustomTextView discoverIp = ViewBindings.findChildViewById(rootView, id);
            if (discoverIp == null) {
                break missingId;
            }

            id = ResourceIds.main_head;
            RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
            if (mainHead == null) {
                break missingId;
            }

            id = ResourceIds.passwordSwitch;
            ImageView passwordSwitch = ViewBindings.findChildViewById(rootView, id);
            if (passwordSwitch == null) {
                break missingId;
            }

            // The root itself must be a LinearLayout, otherwise this cast throws
            // ClassCastException even though all lookups succeeded.
            return new BoxTalkCheckMasterBinding((LinearLayout) rootView, back, boxOffLine, check,
                    codeInput, discoverIp, mainHead, passwordSwitch);
        }
        // Example: if back and box_off_line are found but check is not, id still holds
        // ResourceIds.check and the message names the check entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
