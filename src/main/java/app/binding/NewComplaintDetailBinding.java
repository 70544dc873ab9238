/*
 * Gives typed access to the thirty-one views of the complaint detail layout, whose root is a
 * RelativeLayout. Among them are a header, name, time, type and reason texts, nine image views, a
 * large image view, a reply area and a cancel control. inflate builds the tree, and bind looks up
 * every child in alphabetical order of resource id. Only when all are found does bind construct
 * the binding; otherwise it throws a NullPointerException naming the first absent id.
 */
package app.binding;

import app.im.LayoutIds;
import app.im.ResourceIds;
import app.im.ui.view.AKLinkTextView;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NewComplaintDetailBinding implements ViewBinding {
  /**
   * The RelativeLayout at the top of the tree. It is distinct from rootLayout, a FrameLayout child
   * that bind finds by id.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomTextView back;

  @NonNull
  public final ImageView bigImageView;

  @NonNull
  public final LinearLayout cancelBtn;

  @NonNull
  public final ImageView cancelImg;

  @NonNull
  public final LinearLayout contentLayout;

  /**
   * five, four, seven, six and two are LinearLayouts, while one is a CustomTextView. Code that
   * treats these fields as one set must handle the different types.
   */
  @NonNull
  public final LinearLayout five;

  @NonNull
  public final LinearLayout four;

  /**
   * img1 through img9 are nine separate ImageView fields rather than an array. Code that loops
   * over them has to list them by hand.
   */
  @NonNull
  public final ImageView img1;

  @NonNull
  public final ImageView img2;

  @NonNull
  public final ImageView img3;

  @NonNull
  public final ImageView img4;

  @NonNull
  public final ImageView img5;

  @NonNull
  public final ImageView img6;

  @NonNull
  public final ImageView img7;

  @NonNull
  public final ImageView img8;

  @NonNull
  public final ImageView img9;

  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View line;

  @NonNull
  public final RelativeLayout mainHead;

  @NonNull
  public final CustomTextView nameView;

  @NonNull
  public final CustomTextView one;

  /**
   * The only AKLinkTextView in this binding. Every other text field is a CustomTextView.
   */
  @NonNull
  public final AKLinkTextView reasonView;

  /**
   * A CardView, although its name ends in Layout.
   */
  @NonNull
  public final CardView recalledLayout;

  @NonNull
  public final LinearLayout replyContent;

  @NonNull
  public final CustomTextView replyTitle;

  /**
   * A FrameLayout found among the children. It is not the value returned by getRoot.
   */
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final LinearLayout seven;

  @NonNull
  public final LinearLayout six;

  @NonNull
  public final CustomTextView timeView;

  @NonNull
  public final CustomTextView titleHint;

  @NonNull
  public final LinearLayout two;

  @NonNull
  public final CustomTextView typeView;

  /**
   * Private, so bind is the only path to an instance. All thirty-one arguments have passed their
   * null checks by the time it runs.
   */
  private NewComplaintDetailBinding(@NonNull RelativeLayout rootView, @NonNull CustomTextView back,
      @NonNull ImageView bigImageView, @NonNull LinearLayout cancelBtn,
      @NonNull ImageView cancelImg, @NonNull LinearLayout contentLayout, @NonNull LinearLayout five,
      @NonNull LinearLayout four, @NonNull ImageView img1, @NonNull ImageView img2,
      @NonNull ImageView img3, @NonNull ImageView img4, @NonNull ImageView img5,
      @NonNull ImageView img6, @NonNull ImageView img7, @NonNull ImageView img8,
      @NonNull ImageView img9, @NonNull View line, @NonNull RelativeLayout mainHead,
      @NonNull CustomTextView nameView, @NonNull CustomTextView one,
      @NonNull AKLinkTextView reasonView, @NonNull CardView recalledLayout,
      @NonNull LinearLayout replyContent, @NonNull CustomTextView replyTitle,
      @NonNull FrameLayout rootLayout, @NonNull LinearLayout seven, @NonNull LinearLayout six,
      @NonNull CustomTextView timeView, @NonNull CustomTextView titleHint,
      @NonNull LinearLayout two, @NonNull CustomTextView typeView) {
    this.rootView = rootView;
    this.back = back;
    this.bigImageView = bigImageView;
    this.cancelBtn = cancelBtn;
    this.cancelImg = cancelImg;
    this.contentLayout = contentLayout;
    this.five = five;
    this.four = four;
    this.img1 = img1;
    this.img2 = img2;
    this.img3 = img3;
    this.img4 = img4;
    this.img5 = img5;
    this.img6 = img6;
    this.img7 = img7;
    this.img8 = img8;
    this.img9 = img9;
    this.line = line;
    this.mainHead = mainHead;
    this.nameView = nameView;
    this.one = one;
    this.reasonView = reasonView;
    this.recalledLayout = recalledLayout;
    this.replyContent = replyContent;
    this.replyTitle = replyTitle;
    this.rootLayout = rootLayout;
    this.seven = seven;
    this.six = six;
    this.timeView = timeView;
    this.titleHint = titleHint;
    this.two = two;
    this.typeView = typeView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewComplaintDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewComplaintDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so LayoutInflater can build layout params for the root. attachToRoot
    // stays false so the returned view is the layout root and not the parent.
    View root = inflater.inflate(LayoutIds.activity_new_complaint_detail, parent, false);
    // A true value needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewComplaintDetailBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // id is assigned before each search, so a break leaves the failing id in place. The return
    // inside the block is the only non-failure exit.
    missingId: {
      // The order follows resource id names, not field groups: five is checked before four, and
      // seven before six. This order decides which id is reported when several views are absent.
      id = ResourceIds.back;
      CustomTextView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = ResourceIds.big_image_view;
      ImageView bigImageView = ViewBindings.findChildViewById(rootView, id);
      if (bigImageView == null) {
        break missingId;
      }

      id = ResourceIds.cancel_btn;
      LinearLayout cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = ResourceIds.cancel_img;
      ImageView cancelImg = ViewBindings.findChildViewById(rootView, id);
      if (cancelImg == null) {
        break missingId;
      }

      id = ResourceIds.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.five;
      LinearLayout five = ViewBindings.findChildViewById(rootView, id);
      if (five == null) {
        break missingId;
      }

      id = ResourceIds.four;
      LinearLayout four = ViewBindings.findChildViewById(rootView, id);
      if (four == null) {
        break missingId;
      }

      // For example, if img1 through img4 are found but img5 is not, the break happens here with
      // id set to img5. The sixteen lookups from img6 to type_view never run.
      id = ResourceIds.img1;
      ImageView img1 = ViewBindings.findChildViewById(rootView, id);
      if (img1 == null) {
        break missingId;
      }

      id = ResourceIds.img2;
      ImageView img2 = ViewBindings.findChildViewById(rootView, id);
      if (img2 == null) {
        break missingId;
      }

      id = ResourceIds.img3;
      ImageView img3 = ViewBindings.findChildViewById(rootView, id);
      if (img3 == null) {
        break missingId;
      }

      id = ResourceIds.img4;
      ImageView img4 = ViewBindings.findChildViewById(rootView, id);
      if (img4 == null) {
        break missingId;
      }

      id = ResourceIds.img5;
      ImageView img5 = ViewBindings.findChildViewById(rootView, id);
      if (img5 == null) {
        break missingId;
      }

      id = ResourceIds.img6;
      ImageView img6 = ViewBindings.findChildViewById(rootView, id);
      if (img6 == null) {
        break missingId;
      }

      id = ResourceIds.img7;
      ImageView img7 = ViewBindings.findChildViewById(rootView, id);
      if (img7 == null) {
        break missingId;
      }

      id = ResourceIds.img8;
      ImageView img8 = ViewBindings.findChildViewById(rootView, id);
      if (img8 == null) {
        break missingId;
      }

      id = ResourceIds.img9;
      ImageView img9 = ViewBindings.findChildViewById(rootView, id);
      if (img9 == null) {
        break missingId;
      }

      // findChildViewById returns a View, which is assigned without a cast because the field is a
      // plain View.
      id = ResourceIds.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = ResourceIds.main_head;
      RelativeLayout mainHead = ViewBindings.findChildViewById(rootView, id);
      if (mainHead == null) {
        break missingId;
      }

      id = ResourceIds.name_view;
      CustomTextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = ResourceIds.one;
      CustomTextView one = ViewBindings.findChildViewById(rootView, id);
      if (one == null) {
        break missingId;
      }

      id = ResourceIds.reason_view;
      AKLinkTextView reasonView = ViewBindings.findChildViewById(rootView, id);
      if (reasonView == null) {
        break missingId;
      }

      id = ResourceIds.recalled_layout;
      CardView recalledLayout = ViewBindings.findChildViewById(rootView, id);
      if (recalledLayout == null) {
        break missingId;
      }

      id = ResourceIds.reply_content;
      LinearLayout replyContent = ViewBindings.findChildViewById(rootView, id);
      if (replyContent == null) {
        break missingId;
      }

      id = ResourceIds.reply_title;
      CustomTextView replyTitle = ViewBindings.findChildViewById(rootView, id);
      if (replyTitle == null) {
        break missingId;
      }

      // Searched among the children of rootView, so this id has to sit on a child and not on the
      // root itself.
      id = ResourceIds.root_layout;
      FrameLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = ResourceIds.seven;
      LinearLayout seven = ViewBindings.findChildViewById(rootView, id);
      if (seven == null) {
        break missingId;
      }

      id = ResourceIds.six;
      LinearLayout six = ViewBindings.findChildViewById(rootView, id);
      if (six == null) {
        break missingId;
      }

      id = ResourceIds.time_view;
      CustomTextView timeView = ViewBindings.findChildViewById(rootView, id);
      if (timeView == null) {
        break missingId;
      }

      id = ResourceIds.title_hint;
      CustomTextView titleHint = ViewBindings.findChildViewById(rootView, id);
      if (titleHint == null) {
        break missingId;
      }

      id = ResourceIds.two;
      LinearLayout two = ViewBindings.findChildViewById(rootView, id);
      if (two == null) {
        break missingId;
      }

      id = ResourceIds.type_view;
      CustomTextView typeView = ViewBindings.findChildViewById(rootView, id);
      if (typeView == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a RelativeLayout. Any other root type throws a
      // ClassCastException even after all thirty-one lookups succeed.
      return new NewComplaintDetailBinding((RelativeLayout) rootView, back, bigImageView, cancelBtn,
          cancelImg, contentLayout, five, four, img1, img2, img3, img4, img5, img6, img7, img8, img9,
          line, mainHead, nameView, one, reasonView, recalledLayout, replyContent, replyTitle,
          rootLayout, seven, six, timeView, titleHint, two, typeView);
    }
    // getResourceName turns the numeric id into a readable resource name for the message, so the
    // failure points at the absent view rather than at a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
