/*
 * Holds the twelve required child views of the activity_folder_preview layout, under a
 * RelativeLayout root. inflate builds the tree and delegates to bind, which resolves each id in
 * turn. bind constructs the holder only when all twelve are present; otherwise it reports the
 * first missing id by resource name in a NullPointerException. The divider field is typed as plain
 * View, so any view class under that id is accepted, while the other lookups require their
 * specific classes.
 */
package app.binding;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.ui.view.ContentEditText;
import app.im.ui.view.CustomTextView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 文件预览
 */
public final class FolderPreviewBinding implements ViewBinding {
  /**
   * Root of the inflated layout and the value returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Plain View type, so bind accepts any widget under the divider id without a class check.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final CustomTextView fileName;

  @NonNull
  public final ContentEditText filePathTitle;

  @NonNull
  public final CustomTextView fileSize;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final LinearLayout llFileOp;

  /**
   * The view under the progress id must be a SeekBar or a subclass, otherwise the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final SeekBar progress;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final CustomTextView tv1;

  @NonNull
  public final CustomTextView tv2;

  @NonNull
  public final RelativeLayout zipLayout;

  /**
   * Private; tv1 and tv2 share a type and sit next to each other, so swapping them in the call
   * from bind would compile yet bind each field to the other's view.
   */
  private FolderPreviewBinding(@NonNull RelativeLayout rootView, @NonNull View divider,
      @NonNull CustomTextView fileName, @NonNull ContentEditText filePathTitle,
      @NonNull CustomTextView fileSize, @NonNull ImageView icon, @NonNull LinearLayout llEmpty,
      @NonNull LinearLayout llFileOp, @NonNull SeekBar progress, @NonNull RecyclerView rv,
      @NonNull CustomTextView tv1, @NonNull CustomTextView tv2, @NonNull RelativeLayout zipLayout) {
    this.rootView = rootView;
    this.divider = divider;
    this.fileName = fileName;
    this.filePathTitle = filePathTitle;
    this.fileSize = fileSize;
    this.icon = icon;
    this.llEmpty = llEmpty;
    this.llFileOp = llFileOp;
    this.progress = progress;
    this.rv = rv;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.zipLayout = zipLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FolderPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent-derived layout params are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FolderPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params for that parent while making the call
    // return the root itself, which bind requires.
    View root = inflater.inflate(ResourceIds2.activity_folder_preview, parent, false);
    // When attachToParent is true, parent must be non-null, because the inflated root is added to
    // it here before binding.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FolderPreviewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    // Checks follow the field order; the first null ends the block, so later ids are never looked
    // up.
    missingId: {
      id = ResourceIds.divider;
      // Since the target type is plain View, this lookup can fail only through the id being
      // absent, never through a class mismatch.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds.file_name;
      CustomTextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = ResourceIds.file_path_title;
      ContentEditText filePathTitle = ViewBindings.findChildViewById(rootView, id);
      if (filePathTitle == null) {
        break missingId;
      }

      id = ResourceIds.file_size;
      CustomTextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = ResourceIds.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = ResourceIds.ll_empty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = ResourceIds.ll_file_op;
      LinearLayout llFileOp = ViewBindings.findChildViewById(rootView, id);
      if (llFileOp == null) {
        break missingId;
      }

      id = ResourceIds.progress;
      SeekBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = ResourceIds.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = ResourceIds.tv_1;
      CustomTextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = ResourceIds.tv_2;
      CustomTextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = ResourceIds.zip_layout;
      RelativeLayout zipLayout = ViewBindings.findChildViewById(rootView, id);
      if (zipLayout == null) {
        break missingId;
      }

      // The RelativeLayout cast happens only after all twelve lookups succeed, so a wrong root
      // type with every id present fails here with ClassCastException.
      return new FolderPreviewBinding((RelativeLayout) rootView, divider, fileName, filePathTitle,
          fileSize, icon, llEmpty, llFileOp, progress, rv, tv1, tv2, zipLayout);
    }
    // If file_size is missing, id still holds ResourceIds.file_size; the icon lookup and all later
    // ones are skipped, and that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
