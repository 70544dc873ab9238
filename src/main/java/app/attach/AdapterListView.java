/*
 * Extends BaseDialogView and redeclares its context, progress-dialog and toast methods with the
 * same signatures. The only method it adds is getAdapter, which hands callers the
 * MessageListAdapter behind the list.
 */
package app.attach;

import app.im.ui.view.MessageListAdapter;

import android.content.Context;

public interface AdapterListView extends BaseDialogView {
    @Override
    Context getContext();

    @Override
    void showPGDialog(String progress_message, String uploading);

    @Override
    void showPGDialog(String progress_message, String uploading, boolean b);

    @Override
    void dismissPGDialog();

    @Override
    void showToast(String string);

    @Override
    void showToast(int MESSAGE_SENT_FAILED);

    MessageListAdapter getAdapter();
}
