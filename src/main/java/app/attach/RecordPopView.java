/*
 * Contract for the recording popup. init takes a View, display and hide toggle the popup, and
 * setTime, refreshRecordingImage and levelChanged update the elapsed minutes and seconds, an image
 * resource id and a level value.
 */
package app.attach;

import ak.im.ui.activity.IBaseActivity;
import app.im.ui.view.FaceRelativeLayout;

import android.view.View;
import android.widget.ImageView;

import org.jetbrains.annotations.NotNull;

public interface RecordPopView {
    void init(@NotNull View view);

    void refreshView(int orientation);

    @NotNull FaceRelativeLayout faceLayout();

    void displayRecordPopView();

    void hideRecordPopView();

    @NotNull View getRecordView();

    @NotNull IBaseActivity iBaseActivity();

    @NotNull ImageView recordImage();

    void setTime(int minute, int second);

    void refreshRecordingImage(int recImageId);

    void levelChanged(int level);
}
