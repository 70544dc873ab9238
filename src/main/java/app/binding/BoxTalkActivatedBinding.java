/*
 * Wraps the inflated activity_box_talk_activited layout, holding typed references to its root
 * LinearLayout and eight child views so callers skip repeated findViewById lookups. Either inflate
 * overload builds the view tree and hands it to bind. bind resolves each child by id and fails
 * fast with a NullPointerException naming the first absent one. The fields are final and set once
 * in the private constructor, so an instance is only obtained through inflate or bind.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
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

public final class BoxTalkActivatedBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final CustomTextView boxName;

  @NonNull
  public final CustomTextView boxOffLine;

  @NonNull
  public final CustomTextView chooseOtherBox;

  @NonNull
  public final CustomTextView currentTitle;

  @NonNull
  public final CustomTextView discoverIp;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final CustomTextView start;

  private BoxTalkActivatedBinding(@NonNull LinearLayout rootView, @NonNull CustomTextView back,
      @NonNull CustomTextView boxName, @NonNull CustomTextView boxOffLine,
      @NonNull CustomTextView chooseOtherBox, @NonNull CustomTextView currentTitle,
      @NonNull CustomTextView discoverIp, @NonNull RelativeLayout mainHead,
      @NonNull CustomTextView start) {
    this.rootView = rootView;
    this.back = back;
    this.boxName = boxName;
    this.boxOffLine = boxOffLine;
    this.chooseOtherBox = chooseOtherBox;
    this.currentTitle = currentTitle;
    this.discoverIp = discoverIp;
    this.mainHead = mainHead;
    this.start = start;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BoxTalkActivatedBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BoxTalkActivatedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. attachToRoot
    // is always false here and attaching is done below, so the returned view is the layout root
    // rather than the parent.
    View root = inflater.inflate(LayoutIds.activity_box_talk_activited, parent, false);
    if (attachToParent) {
      // Precondition: parent must be non-null when attachToParent is true, otherwise this call
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BoxTalkActivatedBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below, skipping the
    // constructor call, and id still holds the id that was just tried.
    missingId: {
      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.box_name;
      CustomTextView boxName = ViewBindings.findChildViewById(rootView, id);
      if (boxName == null) {
        break missingId;
      }

      id = ResourceIds.box_off_line;
      CustomTextView boxOffLine = ViewBindings.findChildViewById(rootView, id);
      if (boxOffLine == null) {
        break missingId;
      }

      id = ResourceIds.choose_other_box;
      CustomTextView chooseOtherBox = ViewBindings.findChildViewById(rootView, id);
      if (chooseOtherBox == null) {
        break missingId;
      }

      id = ResourceIds.current_title;
      CustomTextView currentTitle = ViewBindings.findChildViewById(rootView, id);
      if (currentTitle == null) {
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

      id = ResourceIds.start;
      CustomTextView start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed; the cast throws ClassCastException if the
      // given root is not a LinearLayout.
      return new BoxTalkActivatedBinding((LinearLayout) rootView, back, boxName, boxOffLine,
          chooseOtherBox, currentTitle, discoverIp, mainHead, start);
    }
    // getResourceName gives a package:type/entry string, so the message names the layout id rather
    // than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
