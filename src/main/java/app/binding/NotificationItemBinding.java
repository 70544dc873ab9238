/*
 * Maps the item_notification layout onto twenty-one typed fields for one notification entry,
 * including two LanButtons, two image views, two plain View separators and many CustomTextViews.
 * inflate builds the tree, optionally using a parent's layout params, and passes it to bind. bind
 * looks up twenty descendants in a fixed order and takes the root itself as mainLayout. Any absent
 * view aborts binding with an exception naming it, so a returned binding always has every field
 * set.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.CircleImageView;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.LanButton;
import app.im.ui.view.RoundImageView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * All fields are final and set only by the private constructor, so a binding stays tied to the one
 * tree it was built from.
 */
public final class NotificationItemBinding implements ViewBinding {
    /**
     * This is the same object as mainLayout: bind passes the root for both, so getRoot and
     * mainLayout refer to one LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LanButton btnAgree;

    @NonNull
    public final LanButton btnReject;

    @NonNull
    public final LinearLayout content1;

    @NonNull
    public final ConstraintLayout content2;

    @NonNull
    public final CircleImageView ivAvatar;

    @NonNull
    public final ImageView ivNoticeDelete;

    @NonNull
    public final RoundImageView ivNotificationType;

    @NonNull
    public final ConstraintLayout layoutApproval;

    /**
     * Not found by a child lookup: this field is the root view cast to LinearLayout, because
     * findChildViewById only searches descendants and would never match the root.
     */
    @NonNull
    public final LinearLayout mainLayout;

    @NonNull
    public final CustomTextView serverId;

    /**
     * Typed as plain View, so callers can change visibility or layout directly but need a cast for
     * anything subclass-specific.
     */
    @NonNull
    public final View split1;

    @NonNull
    public final View split2;

    @NonNull
    public final CustomTextView tvFriendBefore;

    @NonNull
    public final CustomTextView tvName;

    @NonNull
    public final CustomTextView tvNameOnly;

    @NonNull
    public final CustomTextView tvNotificationHint;

    @NonNull
    public final CustomTextView tvNotificationTime;

    @NonNull
    public final CustomTextView tvNotificationTypeName;

    @NonNull
    public final CustomTextView tvRemark4Group;

    @NonNull
    public final CustomTextView tvStatus;

    @NonNull
    public final CustomTextView unknown;

    /**
     * Private so the only way to get an instance is through bind, which passes a non-null
     * reference for every argument.
     */
    private NotificationItemBinding(@NonNull LinearLayout rootView, @NonNull LanButton btnAgree,
                                    @NonNull LanButton btnReject, @NonNull LinearLayout content1,
                                    @NonNull ConstraintLayout content2, @NonNull CircleImageView ivAvatar,
                                    @NonNull ImageView ivNoticeDelete,
                                    @NonNull RoundImageView ivNotificationType,
                                    @NonNull ConstraintLayout layoutApproval,
                                    @NonNull LinearLayout mainLayout, @NonNull CustomTextView serverId,
                                    @NonNull View split1, @NonNull View split2,
                                    @NonNull CustomTextView tvFriendBefore, @NonNull CustomTextView tvName,
                                    @NonNull CustomTextView tvNameOnly,
                                    @NonNull CustomTextView tvNotificationHint,
                                    @NonNull CustomTextView tvNotificationTime,
                                    @NonNull CustomTextView tvNotificationTypeName,
                                    @NonNull CustomTextView tvRemark4Group,
                                    @NonNull CustomTextView tvStatus, @NonNull CustomTextView unknown) {
        this.rootView = rootView;
        this.btnAgree = btnAgree;
        this.btnReject = btnReject;
        this.content1 = content1;
        this.content2 = content2;
        this.ivAvatar = ivAvatar;
        this.ivNoticeDelete = ivNoticeDelete;
        this.ivNotificationType = ivNotificationType;
        this.layoutApproval = layoutApproval;
        this.mainLayout = mainLayout;
        this.serverId = serverId;
        this.split1 = split1;
        this.split2 = split2;
        this.tvFriendBefore = tvFriendBefore;
        this.tvName = tvName;
        this.tvNameOnly = tvNameOnly;
        this.tvNotificationHint = tvNotificationHint;
        this.tvNotificationTime = tvNotificationTime;
        this.tvNotificationTypeName = tvNotificationTypeName;
        this.tvRemark4Group = tvRemark4Group;
        this.tvStatus = tvStatus;
        this.unknown = unknown;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NotificationItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root carries no container layout params and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NotificationItemBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false gives the root layout params from parent while leaving
        // the add to this method. With attachToParent true, parent must be non-null.
        View root = inflater.inflate(LayoutIds.item_notification, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NotificationItemBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view id so a missing view can be reported by name
        int id;
        // Lookups run in the order below and stop at the first null. id is updated before each
        // lookup, so the throw after this block names the view that failed.
        missingId: {
            id = ResourceIds.btnAgree;
            // The generic result is cast to LanButton on assignment, so a view with this id but
            // another class throws ClassCastException rather than being reported as missing.
            LanButton btnAgree = ViewBindings.findChildViewById(rootView, id);
            if (btnAgree == null) {
                break missingId;
            }

            id = ResourceIds.btnReject;
            LanButton btnReject = ViewBindings.findChildViewById(rootView, id);
            if (btnReject == null) {
                break missingId;
            }

            id = ResourceIds.content1;
            LinearLayout content1 = ViewBindings.findChildViewById(rootView, id);
            if (content1 == null) {
                break missingId;
            }

            id = ResourceIds.content2;
            ConstraintLayout content2 = ViewBindings.findChildViewById(rootView, id);
            if (content2 == null) {
                break missingId;
            }

            id = ResourceIds.ivAvatar;
            CircleImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivAvatar == null) {
                break missingId;
            }

            id = ResourceIds.ivNoticeDelete;
            ImageView ivNoticeDelete = ViewBindings.findChildViewById(rootView, id);
            if (ivNoticeDelete == null) {
                break missingId;
            }

            id = ResourceIds.ivNotificationType;
            RoundImageView ivNotificationType = ViewBindings.findChildViewById(rootView, id);
            if (ivNotificationType == null) {
                break missingId;
            }

            id = ResourceIds.layoutApproval;
            ConstraintLayout layoutApproval = ViewBindings.findChildViewById(rootView, id);
            if (layoutApproval == null) {
                break missingId;
            }

            // If the root is not a LinearLayout, binding fails here with ClassCastException before
            // any of the remaining twelve lookups run. id still holds ResourceIds.layoutApproval
            // at this point, but no null check follows this line.
            LinearLayout mainLayout = (LinearLayout) rootView;

            id = ResourceIds.serverId;
            CustomTextView serverId = ViewBindings.findChildViewById(rootView, id);
            if (serverId == null) {
                break missingId;
            }

            id = ResourceIds.split1;
            View split1 = ViewBindings.findChildViewById(rootView, id);
            if (split1 == null) {
                break missingId;
            }

            id = ResourceIds.split2;
            View split2 = ViewBindings.findChildViewById(rootView, id);
            if (split2 == null) {
                break missingId;
            }

            id = ResourceIds.tvFriendBefore;
            CustomTextView tvFriendBefore = ViewBindings.findChildViewById(rootView, id);
            if (tvFriendBefore == null) {
                break missingId;
            }

            id = ResourceIds.tvName;
            CustomTextView tvName = ViewBindings.findChildViewById(rootView, id);
            if (tvName == null) {
                break missingId;
            }

            id = ResourceIds.tvNameOnly;
            CustomTextView tvNameOnly = ViewBindings.findChildViewById(rootView, id);
            if (tvNameOnly == null) {
                break missingId;
            }

            id = ResourceIds.tvNotificationHint;
            CustomTextView tvNotificationHint = ViewBindings.findChildViewById(rootView, id);
            if (tvNotificationHint == null) {
                break missingId;
            }

            id = ResourceIds.tvNotificationTime;
            CustomTextView tvNotificationTime = ViewBindings.findChildViewById(rootView, id);
            if (tvNotificationTime == null) {
                break missingId;
            }

            id = ResourceIds.tvNotificationTypeName;
            CustomTextView tvNotificationTypeName = ViewBindings.findChildViewById(rootView, id);
            if (tvNotificationTypeName == null) {
                break missingId;
            }

            id = ResourceIds.tvRemark4Group;
            CustomTextView tvRemark4Group = ViewBindings.findChildViewById(rootView, id);
            if (tvRemark4Group == null) {
                break missingId;
            }

            id = ResourceIds.tvStatus;
            CustomTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvStatus == null) {
                break missingId;
            }

            id = ResourceIds.unknown;
            CustomTextView unknown = ViewBindings.findChildViewById(rootView, id);
            if (unknown == null) {
                break missingId;
            }

            // The root is passed twice, once as rootView and once as mainLayout. Arguments must
            // follow the constructor's parameter order; split1 and split2 are both plain View, and
            // many text views share one type, so a swap would still compile.
            return new NotificationItemBinding((LinearLayout) rootView, btnAgree, btnReject, content1,
                    content2, ivAvatar, ivNoticeDelete, ivNotificationType, layoutApproval, mainLayout,
                    serverId, split1, split2, tvFriendBefore, tvName, tvNameOnly, tvNotificationHint,
                    tvNotificationTime, tvNotificationTypeName, tvRemark4Group, tvStatus, unknown);
        }
        // Example: if all views through tvStatus exist but unknown is absent, id holds
        // ResourceIds.unknown and the NullPointerException message ends with that resource's name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
