/*
 * Contract for a form built from BaseWorkflow fields. generateViewByBaseField and addViewByType
 * create a view per BaseField, addSubmitView adds the submit control, and queryViewByBaseField,
 * selectViewValue and querySelectedUser read back what was entered. hintError, hintInputTooShort,
 * hintStartTimeBiggerThanEndTime and hideHint handle validation feedback.
 */
package app.attach;

import ak.im.module.BaseField;
import ak.im.module.BaseWorkflow;
import ak.im.ui.activity.IBaseActivity;

import android.view.ViewGroup;
import android.widget.TextView;

import app.contract.AttachmentUploader;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WorkflowFormView {

    void generateViewByBaseField(@NotNull BaseWorkflow baseWorkflow, @NotNull BaseField field);

    void addSubmitView();

    /**
     * Reads the value from a given ViewGroup, which may be null; the overload below takes only the
     * field. Both may return null.
     */
    @Nullable String selectViewValue(@Nullable ViewGroup view, @NotNull BaseField field);

    @Nullable ViewGroup queryViewByBaseField(@NotNull BaseField field);

    void toDetailsActivity(@NotNull String key);

    @Nullable String selectViewValue(@NotNull BaseField field);

    void addViewByType(@NotNull BaseWorkflow baseWorkflow, @NotNull BaseField field);

    /**
     * Looks up the uploader for a view; the view and the result are both nullable.
     */
    @Nullable AttachmentUploader queryUploadPresenter(@Nullable ViewGroup view);

    @Nullable ArrayList<String> querySelectedUser(@NotNull BaseField field);

    /**
     * Receives the start-time view and both the start and end fields in order to report an
     * inverted time range.
     */
    void hintStartTimeBiggerThanEndTime(@Nullable ViewGroup mStartTimeView, @NotNull BaseField field, @NotNull BaseField endTime);

    void hideHint(@Nullable ViewGroup result_type);

    void hintError(@NotNull BaseField field);

    void reallyWantToFinish();

    void hintInputTooShort(@Nullable ViewGroup column, @NotNull String msg, int length);

    void startPickDateTime(@NotNull TextView result);

    @NotNull
    IBaseActivity getIBaseActivity();

    void inflateTitle(@NotNull String title);
}
