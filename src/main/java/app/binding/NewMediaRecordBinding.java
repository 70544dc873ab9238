/*
 * Binds the LayoutIds.activity_new_media_record layout, whose root is a FrameLayout, to one final
 * public field per required child view. Either inflate method creates the tree and passes its root
 * to bind. bind looks up 24 children by id in a fixed order and stops at the first one that is
 * absent. Only when all are found does it call the private constructor, which just assigns them.
 * The fields are set once and never reassigned, so a binding stays tied to the single view tree it
 * was built from.
 */
package app.binding;

import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.im.LayoutIds;
import app.im.ResourceIds;

public final class NewMediaRecordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout backBottom;

  @NonNull
  public final RelativeLayout backBottomPlay;

  /**
   * CustomTextView comes from app.im.ui.view. Every text field here (cancelPlayTxt, endTime,
   * playTxt, recordTime, startTime, switchTxt) uses it rather than a framework text view.
   */
  @NonNull
  public final CustomTextView cancelPlayTxt;

  @NonNull
  public final LinearLayout cancelSwitch;

  @NonNull
  public final LinearLayout cancelSwitchPlay;

  @NonNull
  public final LinearLayout changeSwitch;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final CustomTextView endTime;

  @NonNull
  public final ImageView flashIcon;

  /**
   * Typed as FrameLayout, unlike the LinearLayout groups such as recordSwitch and sendSwitch. The
   * local type in bind decides the cast, so changing this view's class in the layout means
   * changing both declarations.
   */
  @NonNull
  public final FrameLayout flashSwitch;

  @NonNull
  public final ImageView img;

  @NonNull
  public final ImageView playImg;

  @NonNull
  public final LinearLayout playSwitch;

  @NonNull
  public final CustomTextView playTxt;

  @NonNull
  public final SeekBar progress;

  @NonNull
  public final ImageView recordStop;

  @NonNull
  public final LinearLayout recordSwitch;

  @NonNull
  public final CustomTextView recordTime;

  @NonNull
  public final LinearLayout sendSwitch;

  @NonNull
  public final CustomTextView startTime;

  @NonNull
  public final ImageView switchImg;

  @NonNull
  public final CustomTextView switchTxt;

  @NonNull
  public final TextureView texture;

  @NonNull
  public final LinearLayout topBackground;

  /**
   * Takes the root followed by the 24 children in the order bind finds them. It does no checking
   * and relies on bind never passing a null view.
   */
  private NewMediaRecordBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout backBottom,
      @NonNull RelativeLayout backBottomPlay, @NonNull CustomTextView cancelPlayTxt,
      @NonNull LinearLayout cancelSwitch, @NonNull LinearLayout cancelSwitchPlay,
      @NonNull LinearLayout changeSwitch, @NonNull LinearLayout content,
      @NonNull CustomTextView endTime, @NonNull ImageView flashIcon,
      @NonNull FrameLayout flashSwitch, @NonNull ImageView img, @NonNull ImageView playImg,
      @NonNull LinearLayout playSwitch, @NonNull CustomTextView playTxt, @NonNull SeekBar progress,
      @NonNull ImageView recordStop, @NonNull LinearLayout recordSwitch,
      @NonNull CustomTextView recordTime, @NonNull LinearLayout sendSwitch,
      @NonNull CustomTextView startTime, @NonNull ImageView switchImg,
      @NonNull CustomTextView switchTxt, @NonNull TextureView texture,
      @NonNull LinearLayout topBackground) {
    this.rootView = rootView;
    this.backBottom = backBottom;
    this.backBottomPlay = backBottomPlay;
    this.cancelPlayTxt = cancelPlayTxt;
    this.cancelSwitch = cancelSwitch;
    this.cancelSwitchPlay = cancelSwitchPlay;
    this.changeSwitch = changeSwitch;
    this.content = content;
    this.endTime = endTime;
    this.flashIcon = flashIcon;
    this.flashSwitch = flashSwitch;
    this.img = img;
    this.playImg = playImg;
    this.playSwitch = playSwitch;
    this.playTxt = playTxt;
    this.progress = progress;
    this.recordStop = recordStop;
    this.recordSwitch = recordSwitch;
    this.recordTime = recordTime;
    this.sendSwitch = sendSwitch;
    this.startTime = startTime;
    this.switchImg = switchImg;
    this.switchTxt = switchTxt;
    this.texture = texture;
    this.topBackground = topBackground;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewMediaRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is attached nowhere and gets no container layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewMediaRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, so the inflater returns this layout's own root, which bind
    // needs. parent still lets the root's layout params be built.
    View root = inflater.inflate(LayoutIds.activity_new_media_record, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewMediaRecordBinding bind(@NonNull View rootView) {
    // Any missing child view leaves the block with its id kept for the error message.
    int id;
    missingId: {
      // The first statement in the block writes id, so the compiler sees it definitely assigned
      // when any break reaches the code after the block.
      id = ResourceIds.back_bottom;
      // findChildViewById is generic, so the declared local type picks the cast. A view of another
      // class under this id fails with ClassCastException, not the NullPointerException below.
      RelativeLayout backBottom = ViewBindings.findChildViewById(rootView, id);
      if (backBottom == null) {
        break missingId;
      }

      id = ResourceIds.back_bottom_play;
      RelativeLayout backBottomPlay = ViewBindings.findChildViewById(rootView, id);
      if (backBottomPlay == null) {
        break missingId;
      }

      id = ResourceIds.cancel_play_txt;
      CustomTextView cancelPlayTxt = ViewBindings.findChildViewById(rootView, id);
      if (cancelPlayTxt == null) {
        break missingId;
      }

      id = ResourceIds.cancel_switch;
      LinearLayout cancelSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cancelSwitch == null) {
        break missingId;
      }

      id = ResourceIds.cancel_switch_play;
      LinearLayout cancelSwitchPlay = ViewBindings.findChildViewById(rootView, id);
      if (cancelSwitchPlay == null) {
        break missingId;
      }

      id = ResourceIds.change_switch;
      LinearLayout changeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (changeSwitch == null) {
        break missingId;
      }

      id = ResourceIds.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = ResourceIds.endTime;
      CustomTextView endTime = ViewBindings.findChildViewById(rootView, id);
      if (endTime == null) {
        break missingId;
      }

      id = ResourceIds.flashIcon;
      ImageView flashIcon = ViewBindings.findChildViewById(rootView, id);
      if (flashIcon == null) {
        break missingId;
      }

      id = ResourceIds.flash_switch;
      FrameLayout flashSwitch = ViewBindings.findChildViewById(rootView, id);
      if (flashSwitch == null) {
        break missingId;
      }

      id = ResourceIds.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = ResourceIds.play_img;
      ImageView playImg = ViewBindings.findChildViewById(rootView, id);
      if (playImg == null) {
        break missingId;
      }

      id = ResourceIds.play_switch;
      LinearLayout playSwitch = ViewBindings.findChildViewById(rootView, id);
      if (playSwitch == null) {
        break missingId;
      }

      id = ResourceIds.play_txt;
      CustomTextView playTxt = ViewBindings.findChildViewById(rootView, id);
      if (playTxt == null) {
        break missingId;
      }

      id = ResourceIds.progress;
      SeekBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = ResourceIds.recordStop;
      ImageView recordStop = ViewBindings.findChildViewById(rootView, id);
      if (recordStop == null) {
        break missingId;
      }

      id = ResourceIds.record_switch;
      LinearLayout recordSwitch = ViewBindings.findChildViewById(rootView, id);
      if (recordSwitch == null) {
        break missingId;
      }

      id = ResourceIds.record_time;
      CustomTextView recordTime = ViewBindings.findChildViewById(rootView, id);
      if (recordTime == null) {
        break missingId;
      }

      id = ResourceIds.send_switch;
      LinearLayout sendSwitch = ViewBindings.findChildViewById(rootView, id);
      if (sendSwitch == null) {
        break missingId;
      }

      id = ResourceIds.startTime;
      CustomTextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = ResourceIds.switch_img;
      ImageView switchImg = ViewBindings.findChildViewById(rootView, id);
      if (switchImg == null) {
        break missingId;
      }

      id = ResourceIds.switch_txt;
      CustomTextView switchTxt = ViewBindings.findChildViewById(rootView, id);
      if (switchTxt == null) {
        break missingId;
      }

      // If only this view is missing, all 22 earlier lookups have passed, and id holds
      // ResourceIds.texture when the break leaves the block.
      id = ResourceIds.texture;
      TextureView texture = ViewBindings.findChildViewById(rootView, id);
      if (texture == null) {
        break missingId;
      }

      id = ResourceIds.top_background;
      LinearLayout topBackground = ViewBindings.findChildViewById(rootView, id);
      if (topBackground == null) {
        break missingId;
      }

      // Reached only after all 24 lookups succeed. The cast assumes the layout's root is a
      // FrameLayout and throws ClassCastException otherwise.
      return new NewMediaRecordBinding((FrameLayout) rootView, backBottom, backBottomPlay,
          cancelPlayTxt, cancelSwitch, cancelSwitchPlay, changeSwitch, content, endTime, flashIcon,
          flashSwitch, img, playImg, playSwitch, playTxt, progress, recordStop, recordSwitch,
          recordTime, sendSwitch, startTime, switchImg, switchTxt, texture, topBackground);
    }
    // getResourceName turns the stored integer id into its package:type/entry name so the message
    // is readable. Because the checks stop at the first failure, only one missing view is
    // reported: with both back_bottom and top_background absent, only back_bottom is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
