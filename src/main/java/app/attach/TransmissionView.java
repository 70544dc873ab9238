/*
 * Contract for a list of TransmissionBean transfer items. addOneItem, removeOneItem and
 * updateProgress change single entries, getList and getRealCount report the contents, and
 * isAttachInList checks a file path. returnUploadPresenter is nullable, so callers must check its
 * result, and four setters attach click listeners.
 */
package app.attach;

import ak.im.module.TransmissionBean;

import android.view.View;

import app.contract.AttachmentUploader;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TransmissionView {

    int getRealCount();

    void addOneItem(@NotNull TransmissionBean bean);

    void removeOneItem(@NotNull TransmissionBean bean);

    @Nullable AttachmentUploader returnUploadPresenter();

    @NotNull List<TransmissionBean> getList();

    boolean isAttachInList(@NotNull String filePath);

    void updateProgress(@NotNull TransmissionBean item);

    void setDownloadClick(@NotNull View.OnClickListener onClickListener);

    void addAddFileClickListener(@NotNull View.OnClickListener onClickListener);

    void addFileClickListener(@NotNull View.OnClickListener onClickListener);

    void addRemoveClickListener(@NotNull View.OnClickListener onClickListener);
}
