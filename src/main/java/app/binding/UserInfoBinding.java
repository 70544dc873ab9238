/*
 * Gives typed access to the views of the activity_new_user_info layout, whose root is a
 * LinearLayout. Both inflate overloads inflate it and hand the root to bind. bind looks up 37
 * required children by id in one fixed sequence and also exposes the root itself as rootLayout.
 * Only when every lookup succeeds does bind pass all of them, plus the root twice, to the private
 * constructor in the same order. The first lookup that finds nothing stops the search, and its id
 * is named in a NullPointerException.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.CircleImageView;
import app.im.ui.view.CustomTextView;
import app.im.ui.view.EmojiconTextView;
import ak.view.AKSwitchBtn;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UserInfoBinding implements ViewBinding {
    /**
     * The inflated root, also held in rootLayout; getRoot returns it.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Bound from ResourceIds.account_id, the first id bind checks.
     */
    @NonNull
    public final CustomTextView accountId;

    /**
     * Holds the view found under ResourceIds.account_layout; the constructor takes it as
     * accountLayout and stores it here under a different name.
     */
    @NonNull
    public final LinearLayout contactInfoLayout;

    /**
     * Bound from ResourceIds.add_friend_layout.
     */
    @NonNull
    public final LinearLayout addFriendLayout;

    /**
     * Bound from ResourceIds.back as an ImageView, while BoxFindNetBinding binds the same id name
     * as a CustomTextView. Each layout's view must match the type its own binding uses.
     */
    @NonNull
    public final ImageView back;

    /**
     * Bound from ResourceIds.call_btn and typed LinearLayout, so the layout's call_btn must be a
     * LinearLayout or a subclass.
     */
    @NonNull
    public final LinearLayout callBtn;

    /**
     * Bound from ResourceIds.chat_btn; typed LinearLayout.
     */
    @NonNull
    public final LinearLayout chatBtn;

    /**
     * Bound from ResourceIds.chat_layout.
     */
    @NonNull
    public final LinearLayout chatLayout;

    /**
     * Bound from ResourceIds.delete_layout.
     */
    @NonNull
    public final LinearLayout deleteLayout;

    /**
     * Bound from ResourceIds.edit_btn, typed ImageView.
     */
    @NonNull
    public final ImageView editBtn;

    /**
     * Bound from ResourceIds.email_layout.
     */
    @NonNull
    public final LinearLayout emailLayout;

    /**
     * Bound from ResourceIds.email_text.
     */
    @NonNull
    public final CustomTextView emailText;

    /**
     * Bound from ResourceIds.file_layout.
     */
    @NonNull
    public final LinearLayout fileLayout;

    /**
     * Bound from ResourceIds.fl_head, typed RelativeLayout.
     */
    @NonNull
    public final RelativeLayout flHead;

    /**
     * Bound from ResourceIds.friend_layout.
     */
    @NonNull
    public final LinearLayout friendLayout;

    /**
     * Bound from ResourceIds.identification_img.
     */
    @NonNull
    public final ImageView identificationImg;

    /**
     * Bound from ResourceIds.identification_txt.
     */
    @NonNull
    public final CustomTextView identificationTxt;

    /**
     * Bound from ResourceIds.ios_file_screen_btn.
     */
    @NonNull
    public final AKSwitchBtn iosFileScreenBtn;

    /**
     * Bound from ResourceIds.ios_screen_btn, an AKSwitchBtn like iosFileScreenBtn and muteBtn.
     */
    @NonNull
    public final AKSwitchBtn iosScreenBtn;

    /**
     * Bound from ResourceIds.layout_ios_read_screen.
     */
    @NonNull
    public final LinearLayout layoutIosReadScreen;

    /**
     * Bound from ResourceIds.layout_ios_screen.
     */
    @NonNull
    public final LinearLayout layoutIosScreen;

    /**
     * Bound from ResourceIds.mark_layout.
     */
    @NonNull
    public final LinearLayout markLayout;

    /**
     * Bound from ResourceIds.mark_txt.
     */
    @NonNull
    public final CustomTextView markTxt;

    /**
     * Bound from ResourceIds.more_btn, typed FrameLayout.
     */
    @NonNull
    public final FrameLayout moreBtn;

    @NonNull
    public final AKSwitchBtn muteBtn;

    /**
     * Bound from ResourceIds.phone_layout.
     */
    @NonNull
    public final LinearLayout phoneLayout;

    /**
     * Bound from ResourceIds.phone_text.
     */
    @NonNull
    public final CustomTextView phoneText;

    /**
     * The root itself, cast rather than looked up; the same object as rootView.
     */
    @NonNull
    public final LinearLayout rootLayout;

    /**
     * Bound from ResourceIds.scroll_view, the first lookup after rootLayout is taken.
     */
    @NonNull
    public final ScrollView scrollView;

    /**
     * Bound from ResourceIds.server_id.
     */
    @NonNull
    public final CustomTextView serverId;

    /**
     * Bound from ResourceIds.server_layout.
     */
    @NonNull
    public final LinearLayout serverLayout;

    /**
     * Bound from ResourceIds.share_card_btn, typed LinearLayout.
     */
    @NonNull
    public final LinearLayout shareCardBtn;

    /**
     * Bound from ResourceIds.tv_signature.
     */
    @NonNull
    public final CustomTextView signatureText;

    /**
     * Bound from ResourceIds.txt_block_status.
     */
    @NonNull
    public final CustomTextView blockStatusText;

    /**
     * Bound from ResourceIds.txt_user_online_status.
     */
    @NonNull
    public final CustomTextView onlineStatusText;

    /**
     * Bound from ResourceIds.user_avatar_img.
     */
    @NonNull
    public final CircleImageView userAvatarImg;

    /**
     * Bound from ResourceIds.user_avatar_layout, typed FrameLayout.
     */
    @NonNull
    public final FrameLayout userAvatarLayout;

    /**
     * Bound from ResourceIds.user_nickname_txt.
     */
    @NonNull
    public final EmojiconTextView userNicknameText;

    /**
     * Bound from ResourceIds.user_status.
     */
    @NonNull
    public final CustomTextView userStatusText;

    /**
     * Parameters are positional and must follow bind's call exactly. Many share a type
     * (LinearLayout, CustomTextView, AKSwitchBtn), so swapping two compiles yet binds the wrong
     * view. The second parameter, accountLayout, lands in contactInfoLayout.
     */
    private UserInfoBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView accountId,
            @NonNull LinearLayout accountLayout, @NonNull LinearLayout addFriendLayout,
            @NonNull ImageView back, @NonNull LinearLayout callBtn, @NonNull LinearLayout chatBtn,
            @NonNull LinearLayout chatLayout, @NonNull LinearLayout deleteLayout,
            @NonNull ImageView editBtn, @NonNull LinearLayout emailLayout,
            @NonNull CustomTextView emailText, @NonNull LinearLayout fileLayout,
            @NonNull RelativeLayout flHead, @NonNull LinearLayout friendLayout,
            @NonNull ImageView identificationImg, @NonNull CustomTextView identificationTxt,
            @NonNull AKSwitchBtn iosFileScreenBtn, @NonNull AKSwitchBtn iosScreenBtn,
            @NonNull LinearLayout layoutIosReadScreen, @NonNull LinearLayout layoutIosScreen,
            @NonNull LinearLayout markLayout, @NonNull CustomTextView markTxt,
            @NonNull FrameLayout moreBtn, @NonNull AKSwitchBtn muteBtn,
            @NonNull LinearLayout phoneLayout, @NonNull CustomTextView phoneText,
            @NonNull LinearLayout rootLayout, @NonNull ScrollView scrollView,
            @NonNull CustomTextView serverId, @NonNull LinearLayout serverLayout,
            @NonNull LinearLayout shareCardBtn, @NonNull CustomTextView signatureText,
            @NonNull CustomTextView blockStatusText, @NonNull CustomTextView onlineStatusText,
            @NonNull CircleImageView userAvatarImg, @NonNull FrameLayout userAvatarLayout,
            @NonNull EmojiconTextView userNicknameText, @NonNull CustomTextView userStatusText) {
        this.rootView = rootView;
        this.accountId = accountId;
        // The only assignment whose parameter and field names differ.
        this.contactInfoLayout = accountLayout;
        this.addFriendLayout = addFriendLayout;
        this.back = back;
        this.callBtn = callBtn;
        this.chatBtn = chatBtn;
        this.chatLayout = chatLayout;
        this.deleteLayout = deleteLayout;
        this.editBtn = editBtn;
        this.emailLayout = emailLayout;
        this.emailText = emailText;
        this.fileLayout = fileLayout;
        this.flHead = flHead;
        this.friendLayout = friendLayout;
        this.identificationImg = identificationImg;
        this.identificationTxt = identificationTxt;
        this.iosFileScreenBtn = iosFileScreenBtn;
        this.iosScreenBtn = iosScreenBtn;
        this.layoutIosReadScreen = layoutIosReadScreen;
        this.layoutIosScreen = layoutIosScreen;
        this.markLayout = markLayout;
        this.markTxt = markTxt;
        this.moreBtn = moreBtn;
        this.muteBtn = muteBtn;
        this.phoneLayout = phoneLayout;
        this.phoneText = phoneText;
        this.rootLayout = rootLayout;
        this.scrollView = scrollView;
        this.serverId = serverId;
        this.serverLayout = serverLayout;
        this.shareCardBtn = shareCardBtn;
        this.signatureText = signatureText;
        this.blockStatusText = blockStatusText;
        this.onlineStatusText = onlineStatusText;
        this.userAvatarImg = userAvatarImg;
        this.userAvatarLayout = userAvatarLayout;
        this.userNicknameText = userNicknameText;
        this.userStatusText = userStatusText;
    }

    /**
     * Narrows the View that ViewBinding.getRoot declares to LinearLayout through a covariant
     * return.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent; the root stays detached and gets no container layout params.
     */
    @NonNull
    public static UserInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UserInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater create layout params that fit
        // parent while leaving the adding to the branch below. attachToParent true therefore needs
        // a non-null parent.
        View root = inflater.inflate(ResourceIds2.activity_new_user_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // addView has already run, so if bind throws, the root stays in parent.
        return bind(root);
    }

    /**
     * Uses ViewBindings.findChildViewById, which searches the root's children and their
     * descendants but never the root. Each typed local adds a cast, so a view of the wrong class
     * throws ClassCastException instead of the missing-view error.
     */
    @NonNull
    public static UserInfoBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        // Example: if account_id is present but account_layout is not, id holds
        // ResourceIds.account_layout at the break. The message then names account_layout, even if
        // later views are missing too.
        missingId: {
            // The lookups run in alphabetical order of their id names, so when several views are
            // missing, the one reported is the alphabetically first.
            id = ResourceIds.account_id;
            CustomTextView accountId = ViewBindings.findChildViewById(rootView, id);
            if (accountId == null) {
                break missingId;
            }

            id = ResourceIds.account_layout;
            LinearLayout accountLayout = ViewBindings.findChildViewById(rootView, id);
            if (accountLayout == null) {
                break missingId;
            }

            id = ResourceIds.add_friend_layout;
            LinearLayout addFriendLayout = ViewBindings.findChildViewById(rootView, id);
            if (addFriendLayout == null) {
                break missingId;
            }

            id = ResourceIds.back;
            ImageView back = ViewBindings.findChildViewById(rootView, id);
            if (back == null) {
                break missingId;
            }

            id = ResourceIds.call_btn;
            LinearLayout callBtn = ViewBindings.findChildViewById(rootView, id);
            if (callBtn == null) {
                break missingId;
            }

            id = ResourceIds.chat_btn;
            LinearLayout chatBtn = ViewBindings.findChildViewById(rootView, id);
            if (chatBtn == null) {
                break missingId;
            }

            id = ResourceIds.chat_layout;
            LinearLayout chatLayout = ViewBindings.findChildViewById(rootView, id);
            if (chatLayout == null) {
                break missingId;
            }

            id = ResourceIds.delete_layout;
            LinearLayout deleteLayout = ViewBindings.findChildViewById(rootView, id);
            if (deleteLayout == null) {
                break missingId;
            }

            id = ResourceIds.edit_btn;
            ImageView editBtn = ViewBindings.findChildViewById(rootView, id);
            if (editBtn == null) {
                break missingId;
            }

            id = ResourceIds.email_layout;
            LinearLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
            if (emailLayout == null) {
                break missingId;
            }

            id = ResourceIds.email_text;
            CustomTextView emailText = ViewBindings.findChildViewById(rootView, id);
            if (emailText == null) {
                break missingId;
            }

            id = ResourceIds.file_layout;
            LinearLayout fileLayout = ViewBindings.findChildViewById(rootView, id);
            if (fileLayout == null) {
                break missingId;
            }

            id = ResourceIds.fl_head;
            RelativeLayout flHead = ViewBindings.findChildViewById(rootView, id);
            if (flHead == null) {
                break missingId;
            }

            id = ResourceIds.friend_layout;
            LinearLayout friendLayout = ViewBindings.findChildViewById(rootView, id);
            if (friendLayout == null) {
                break missingId;
            }

            id = ResourceIds.identification_img;
            ImageView identificationImg = ViewBindings.findChildViewById(rootView, id);
            if (identificationImg == null) {
                break missingId;
            }

            id = ResourceIds.identification_txt;
            CustomTextView identificationTxt = ViewBindings.findChildViewById(rootView, id);
            if (identificationTxt == null) {
                break missingId;
            }

            id = ResourceIds.ios_file_screen_btn;
            AKSwitchBtn iosFileScreenBtn = ViewBindings.findChildViewById(rootView, id);
            if (iosFileScreenBtn == null) {
                break missingId;
            }

            id = ResourceIds.ios_screen_btn;
            AKSwitchBtn iosScreenBtn = ViewBindings.findChildViewById(rootView, id);
            if (iosScreenBtn == null) {
                break missingId;
            }

            id = ResourceIds.layout_ios_read_screen;
            LinearLayout layoutIosReadScreen = ViewBindings.findChildViewById(rootView, id);
            if (layoutIosReadScreen == null) {
                break missingId;
            }

            id = ResourceIds.layout_ios_screen;
            LinearLayout layoutIosScreen = ViewBindings.findChildViewById(rootView, id);
            if (layoutIosScreen == null) {
                break missingId;
            }

            id = ResourceIds.mark_layout;
            LinearLayout markLayout = ViewBindings.findChildViewById(rootView, id);
            if (markLayout == null) {
                break missingId;
            }

            id = ResourceIds.mark_txt;
            CustomTextView markTxt = ViewBindings.findChildViewById(rootView, id);
            if (markTxt == null) {
                break missingId;
            }

            id = ResourceIds.more_btn;
            FrameLayout moreBtn = ViewBindings.findChildViewById(rootView, id);
            if (moreBtn == null) {
                break missingId;
            }

            id = ResourceIds.mute_btn;
            AKSwitchBtn muteBtn = ViewBindings.findChildViewById(rootView, id);
            if (muteBtn == null) {
                break missingId;
            }

            id = ResourceIds.phone_layout;
            LinearLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
            if (phoneLayout == null) {
                break missingId;
            }

            id = ResourceIds.phone_text;
            CustomTextView phoneText = ViewBindings.findChildViewById(rootView, id);
            if (phoneText == null) {
                break missingId;
            }

            // No lookup and no id change here: the root is cast directly, because
            // findChildViewById would never return it. A failed cast gives ClassCastException, not
            // the missing-view message.
            LinearLayout rootLayout = (LinearLayout) rootView;

            // id moves on from phone_text here. The cast above cannot break out, so a stale id is
            // never reported.
            id = ResourceIds.scroll_view;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = ResourceIds.server_id;
            CustomTextView serverId = ViewBindings.findChildViewById(rootView, id);
            if (serverId == null) {
                break missingId;
            }

            id = ResourceIds.server_layout;
            LinearLayout serverLayout = ViewBindings.findChildViewById(rootView, id);
            if (serverLayout == null) {
                break missingId;
            }

            id = ResourceIds.share_card_btn;
            LinearLayout shareCardBtn = ViewBindings.findChildViewById(rootView, id);
            if (shareCardBtn == null) {
                break missingId;
            }

            id = ResourceIds.tv_signature;
            CustomTextView signatureText = ViewBindings.findChildViewById(rootView, id);
            if (signatureText == null) {
                break missingId;
            }

            id = ResourceIds.txt_block_status;
            CustomTextView blockStatusText = ViewBindings.findChildViewById(rootView, id);
            if (blockStatusText == null) {
                break missingId;
            }

            id = ResourceIds.txt_user_online_status;
            CustomTextView onlineStatusText = ViewBindings.findChildViewById(rootView, id);
            if (onlineStatusText == null) {
                break missingId;
            }

            id = ResourceIds.user_avatar_img;
            CircleImageView userAvatarImg = ViewBindings.findChildViewById(rootView, id);
            if (userAvatarImg == null) {
                break missingId;
            }

            id = ResourceIds.user_avatar_layout;
            FrameLayout userAvatarLayout = ViewBindings.findChildViewById(rootView, id);
            if (userAvatarLayout == null) {
                break missingId;
            }

            id = ResourceIds.user_nickname_txt;
            EmojiconTextView userNicknameText = ViewBindings.findChildViewById(rootView, id);
            if (userNicknameText == null) {
                break missingId;
            }

            id = ResourceIds.user_status;
            CustomTextView userStatusText = ViewBindings.findChildViewById(rootView, id);
            if (userStatusText == null) {
                break missingId;
            }

            // Reached only when all 37 lookups returned non-null; rootView and rootLayout receive
            // the same root object.
            return new UserInfoBinding((LinearLayout) rootView, accountId, accountLayout,
                    addFriendLayout, back, callBtn, chatBtn, chatLayout, deleteLayout, editBtn,
                    emailLayout, emailText, fileLayout, flHead, friendLayout, identificationImg,
                    identificationTxt, iosFileScreenBtn, iosScreenBtn, layoutIosReadScreen,
                    layoutIosScreen, markLayout, markTxt, moreBtn, muteBtn, phoneLayout, phoneText,
                    rootLayout, scrollView, serverId, serverLayout, shareCardBtn, signatureText,
                    blockStatusText, onlineStatusText, userAvatarImg, userAvatarLayout,
                    userNicknameText, userStatusText);
        }
        // The id here is the one set right before the failing lookup, turned into its
        // package:type/entry resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
