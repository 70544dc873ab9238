/*
 * Binds the group-info screen layout to typed references for its buttons, switches, text views and
 * nested layouts. inflate inflates the layout and passes its root to bind. bind looks up each
 * child in a fixed order and throws, naming the first missing id, or otherwise builds the
 * immutable holder. Public field names often differ from the names used during lookup. The
 * constructor maps them positionally, so the field a caller reads, such as pushSwitch or
 * groupAvatar, is not named after its resource id. The root view is exposed twice, through getRoot
 * and through the rootView field.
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

/**
 * Every field is final and set once by the private constructor. Instances come only from bind,
 * which both inflate overloads end in.
 */
public final class NewGroupInfoBinding implements ViewBinding {
  /**
   * The inflated top-level LinearLayout, returned by getRoot. It is the same object as the public
   * rootView field.
   */
  @NonNull
  private final LinearLayout root;

  /**
   * Holds the view looked up as back. Many fields below are stored under names that differ from
   * their lookup names, so search the constructor mapping, not the ids, when tracing a field.
   */
  @NonNull
  public final ImageView back;

  @NonNull
  public final LinearLayout startChat;

  @NonNull
  public final ImageView editGroupName;

  @NonNull
  public final LinearLayout cloudLayout;

  @NonNull
  public final CustomTextView capacityText;

  @NonNull
  public final RelativeLayout flHead;

  @NonNull
  public final LinearLayout attentionLayout;

  @NonNull
  public final LinearLayout descriptionLayout;

  @NonNull
  public final LinearLayout groupSettingLayout;

  @NonNull
  public final LinearLayout akeyIdLayout;

  @NonNull
  public final CustomTextView akeyIdText;

  @NonNull
  public final CustomTextView memberCount;

  @NonNull
  public final LinearLayout memberLayout;

  @NonNull
  public final EmojiconTextView groupName;

  @NonNull
  public final CustomTextView groupDescription;

  @NonNull
  public final LinearLayout groupOwnerLayout;

  /**
   * Holds the group_qr_btn view, a FrameLayout, not an ImageView.
   */
  @NonNull
  public final FrameLayout qrCode;

  @NonNull
  public final AKSwitchBtn readScreenshotPunishSwitch;

  @NonNull
  public final LinearLayout readScreenshotPunishLayout;

  @NonNull
  public final AKSwitchBtn screenshotPunishSwitch;

  @NonNull
  public final LinearLayout screenshotLayout;

  @NonNull
  public final FrameLayout more;

  @NonNull
  public final AKSwitchBtn pushSwitch;

  @NonNull
  public final LinearLayout aliasLayout;

  @NonNull
  public final CustomTextView myAlias;

  @NonNull
  public final CustomTextView ownerName;

  @NonNull
  public final LinearLayout permissionLayout;

  /**
   * Set from the same cast root as root, so this public field and getRoot() return one object. It
   * is not a separate child found by id.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout shareCard;

  @NonNull
  public final CustomTextView title;

  /**
   * Despite its name this is a CustomTextView: it holds the view looked up as txt_receipt_status.
   */
  @NonNull
  public final CustomTextView receiptLayout;

  @NonNull
  public final CustomTextView receiptText;

  /**
   * Holds the CircleImageView looked up as user_avatar_layout.
   */
  @NonNull
  public final CircleImageView groupAvatar;

  /**
   * Parameter names follow the local names in bind, while fields use other names. For example,
   * chatButton is stored as startChat, fileSize as capacityText, muteSwitch as pushSwitch and
   * userAvatar as groupAvatar. The call in bind passes arguments by position, so reordering either
   * list would silently swap views of the same type, such as the three AKSwitchBtn switches.
   */
  private NewGroupInfoBinding(@NonNull LinearLayout root, @NonNull ImageView backButton,
      @NonNull LinearLayout chatButton, @NonNull ImageView editButton,
      @NonNull LinearLayout fileLayout, @NonNull CustomTextView fileSize,
      @NonNull RelativeLayout flHead, @NonNull LinearLayout followingLayout,
      @NonNull LinearLayout groupAnnounceLayout, @NonNull LinearLayout groupDealLayout,
      @NonNull LinearLayout groupIdLayout, @NonNull CustomTextView groupIdText,
      @NonNull CustomTextView groupMemberCount, @NonNull LinearLayout groupMemberLayout,
      @NonNull EmojiconTextView groupName, @NonNull CustomTextView groupNewsText,
      @NonNull LinearLayout groupOwnerLayout, @NonNull FrameLayout groupQrButton,
      @NonNull AKSwitchBtn iosFileScreenSwitch, @NonNull LinearLayout iosReadScreenLayout,
      @NonNull AKSwitchBtn iosScreenSwitch, @NonNull LinearLayout iosScreenLayout,
      @NonNull FrameLayout moreButton, @NonNull AKSwitchBtn muteSwitch,
      @NonNull LinearLayout nickLayout, @NonNull CustomTextView nickNameText,
      @NonNull CustomTextView ownerName, @NonNull LinearLayout permissionLayout,
      @NonNull LinearLayout rootView, @NonNull ScrollView scrollView,
      @NonNull LinearLayout shareCardButton, @NonNull CustomTextView title,
      @NonNull CustomTextView receiptStatusText, @NonNull CustomTextView wrongReceiptText,
      @NonNull CircleImageView userAvatar) {
    this.root = root;
    this.back = backButton;
    this.startChat = chatButton;
    this.editGroupName = editButton;
    this.cloudLayout = fileLayout;
    this.capacityText = fileSize;
    this.flHead = flHead;
    this.attentionLayout = followingLayout;
    this.descriptionLayout = groupAnnounceLayout;
    this.groupSettingLayout = groupDealLayout;
    this.akeyIdLayout = groupIdLayout;
    this.akeyIdText = groupIdText;
    this.memberCount = groupMemberCount;
    this.memberLayout = groupMemberLayout;
    this.groupName = groupName;
    this.groupDescription = groupNewsText;
    this.groupOwnerLayout = groupOwnerLayout;
    this.qrCode = groupQrButton;
    // The switch found as ios_file_screen_btn is stored as readScreenshotPunishSwitch, and the
    // layout found as ios_read_screen_layout is stored as readScreenshotPunishLayout on the next
    // line.
    this.readScreenshotPunishSwitch = iosFileScreenSwitch;
    this.readScreenshotPunishLayout = iosReadScreenLayout;
    this.screenshotPunishSwitch = iosScreenSwitch;
    this.screenshotLayout = iosScreenLayout;
    this.more = moreButton;
    // The switch found as mute_btn is reachable by callers only as pushSwitch.
    this.pushSwitch = muteSwitch;
    this.aliasLayout = nickLayout;
    this.myAlias = nickNameText;
    this.ownerName = ownerName;
    this.permissionLayout = permissionLayout;
    // Receives the same object as root, because bind passes its cast root view in both positions.
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.shareCard = shareCardButton;
    this.title = title;
    // Both receipt views are CustomTextView. txt_receipt_status becomes receiptLayout and
    // txt_wrong_for_receipt becomes receiptText.
    this.receiptLayout = receiptStatusText;
    this.receiptText = wrongReceiptText;
    this.groupAvatar = userAvatar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static NewGroupInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewGroupInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that bind receives the layout root. A true value would make
    // inflate return the parent instead, and every lookup would search the wrong view.
    View root = inflater.inflate(ResourceIds2.activity_new_group_info, parent, false);
    // parent is only dereferenced here, so a null parent is valid only when attachToParent is
    // false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewGroupInfoBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first one missing is reported by its resource name.
    int id;
    // Each failed lookup breaks out with id still holding the id just tried. The return at the end
    // of the block is the only way out without an exception.
    missingId: {
      // Order matters for diagnostics: when several views are absent, only the first one in this
      // sequence is named.
      id = ResourceIds.back;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = ResourceIds.chat_btn;
      LinearLayout chatButton = ViewBindings.findChildViewById(rootView, id);
      if (chatButton == null) {
        break missingId;
      }

      id = ResourceIds.edit_btn;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = ResourceIds.file_layout;
      LinearLayout fileLayout = ViewBindings.findChildViewById(rootView, id);
      if (fileLayout == null) {
        break missingId;
      }

      id = ResourceIds.file_size;
      CustomTextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = ResourceIds.fl_head;
      RelativeLayout flHead = ViewBindings.findChildViewById(rootView, id);
      if (flHead == null) {
        break missingId;
      }

      id = ResourceIds.following_layout;
      LinearLayout followingLayout = ViewBindings.findChildViewById(rootView, id);
      if (followingLayout == null) {
        break missingId;
      }

      id = ResourceIds.group_announce_layout;
      LinearLayout groupAnnounceLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupAnnounceLayout == null) {
        break missingId;
      }

      id = ResourceIds.group_deal_layout;
      LinearLayout groupDealLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupDealLayout == null) {
        break missingId;
      }

      id = ResourceIds.group_id_layout;
      LinearLayout groupIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupIdLayout == null) {
        break missingId;
      }

      id = ResourceIds.group_id_txt;
      CustomTextView groupIdText = ViewBindings.findChildViewById(rootView, id);
      if (groupIdText == null) {
        break missingId;
      }

      id = ResourceIds.group_member_count;
      CustomTextView groupMemberCount = ViewBindings.findChildViewById(rootView, id);
      if (groupMemberCount == null) {
        break missingId;
      }

      id = ResourceIds.group_member_layout;
      LinearLayout groupMemberLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupMemberLayout == null) {
        break missingId;
      }

      id = ResourceIds.group_name;
      EmojiconTextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      id = ResourceIds.group_news_t;
      CustomTextView groupNewsText = ViewBindings.findChildViewById(rootView, id);
      if (groupNewsText == null) {
        break missingId;
      }

      id = ResourceIds.group_owner_layout;
      LinearLayout groupOwnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupOwnerLayout == null) {
        break missingId;
      }

      id = ResourceIds.group_qr_btn;
      FrameLayout groupQrButton = ViewBindings.findChildViewById(rootView, id);
      if (groupQrButton == null) {
        break missingId;
      }

      // These two ios_* switches and the mute_btn switch below share the type AKSwitchBtn, so
      // their positional order in the constructor call alone decides which field gets which
      // switch.
      id = ResourceIds.ios_file_screen_btn;
      AKSwitchBtn iosFileScreenSwitch = ViewBindings.findChildViewById(rootView, id);
      if (iosFileScreenSwitch == null) {
        break missingId;
      }

      id = ResourceIds.ios_read_screen_layout;
      LinearLayout iosReadScreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (iosReadScreenLayout == null) {
        break missingId;
      }

      id = ResourceIds.ios_screen_btn;
      AKSwitchBtn iosScreenSwitch = ViewBindings.findChildViewById(rootView, id);
      if (iosScreenSwitch == null) {
        break missingId;
      }

      id = ResourceIds.ios_screen_layout;
      LinearLayout iosScreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (iosScreenLayout == null) {
        break missingId;
      }

      id = ResourceIds.more_btn;
      FrameLayout moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = ResourceIds.mute_btn;
      AKSwitchBtn muteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (muteSwitch == null) {
        break missingId;
      }

      id = ResourceIds.nick_layout;
      LinearLayout nickLayout = ViewBindings.findChildViewById(rootView, id);
      if (nickLayout == null) {
        break missingId;
      }

      id = ResourceIds.nick_name_txt;
      CustomTextView nickNameText = ViewBindings.findChildViewById(rootView, id);
      if (nickNameText == null) {
        break missingId;
      }

      id = ResourceIds.owner_name;
      CustomTextView ownerName = ViewBindings.findChildViewById(rootView, id);
      if (ownerName == null) {
        break missingId;
      }

      id = ResourceIds.permission_layout;
      LinearLayout permissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionLayout == null) {
        break missingId;
      }

      // This cast runs before scroll_view and the later ids are checked. A root of another type
      // throws ClassCastException here even if later views are also missing.
      LinearLayout rootView1 = (LinearLayout) rootView;

      id = ResourceIds.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = ResourceIds.share_card_btn;
      LinearLayout shareCardButton = ViewBindings.findChildViewById(rootView, id);
      if (shareCardButton == null) {
        break missingId;
      }

      id = ResourceIds.title;
      CustomTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = ResourceIds.txt_receipt_status;
      CustomTextView receiptStatusText = ViewBindings.findChildViewById(rootView, id);
      if (receiptStatusText == null) {
        break missingId;
      }

      id = ResourceIds.txt_wrong_for_receipt;
      CustomTextView wrongReceiptText = ViewBindings.findChildViewById(rootView, id);
      if (wrongReceiptText == null) {
        break missingId;
      }

      // Last lookup. Passing it means every required child exists and the holder can be built.
      id = ResourceIds.user_avatar_layout;
      CircleImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      // rootView is passed cast once as root and again as rootView1, so both constructor slots
      // receive the same LinearLayout.
      return new NewGroupInfoBinding((LinearLayout) rootView, backButton, chatButton, editButton,
          fileLayout, fileSize, flHead, followingLayout, groupAnnounceLayout, groupDealLayout,
          groupIdLayout, groupIdText, groupMemberCount, groupMemberLayout, groupName, groupNewsText,
          groupOwnerLayout, groupQrButton, iosFileScreenSwitch, iosReadScreenLayout,
          iosScreenSwitch, iosScreenLayout, moreButton, muteSwitch, nickLayout, nickNameText,
          ownerName, permissionLayout, rootView1, scrollView, shareCardButton, title,
          receiptStatusText, wrongReceiptText, userAvatar);
    }
    // Reached only through a break. getResourceName turns the numeric id into package:type/entry
    // form, so a missing chat_btn yields "Missing required view with ID: <package>:id/chat_btn".
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, which keeps the @NonNull contract of bind and of both
    // inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
