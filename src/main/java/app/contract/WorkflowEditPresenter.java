/*
 * Declares editing and submitting a workflow form. This covers picking users for user fields
 * through an avatar adapter, adding and removing signature areas per user, previewing PDF
 * attachments, and tracking the current attachment uploader. Content URIs are turned into file
 * paths as a Flowable of strings. checkBaseFieldsBeforeSubmit takes a flag telling whether a draft
 * is being saved, and submitWorkflow takes a type string.
 */
package app.contract;

import ak.im.module.BaseField;
import ak.im.module.BaseWorkflow;
import ak.im.module.TransmissionBean;

import android.net.Uri;

import app.adapter.EditableUserAvatarAdapter;

import io.reactivex.Flowable;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WorkflowEditPresenter {
    /**
     * The list of selected jids is nullable, so implementations must handle null.
     */
    void handleSelectedUsers(@Nullable ArrayList<String> selectedUserJids);
    void removeSignatureAreaForUser(@NotNull String userJid);
    void initializeViewByType(@NotNull String workflowSignType);
    void prepareForSelectUsers(@NotNull EditableUserAvatarAdapter adapter2, @NotNull BaseField userField);

    void startPreviewPDFWithAlmeTix(@NotNull TransmissionBean bean);
    boolean checkIsPDFFile(@NotNull String fileName);
    boolean checkIsInputSmt();
    void updateCurrentUploadPresenter(@NotNull AttachmentUploader presenter);
    @Nullable
    EditableUserAvatarAdapter getUserFieldAdapterByBaseField(@NotNull BaseField baseField);
    @NotNull
    Flowable<String> transferUriToPath(@NotNull Uri uri);
    boolean checkBaseFieldsBeforeSubmit(boolean isSaveDraft);
    @NotNull
    BaseWorkflow getCurrentWorkflow();
    @Nullable
    AttachmentUploader currentUploadPresenter();

    void handlePickedAreaData(@NotNull String areaInfo);
    void submitWorkflow(@NotNull String type);
}
