/*
 * Runnable that holds a MainActivity and an AKeyDialog, and whose run method shows that dialog and
 * nothing else.
 */
package ak.im.ui.activity;

import ak.view.AKeyDialog;

class ShowDialogRunnableB implements Runnable {
    final MainActivity activity;
    final AKeyDialog dialog;

    ShowDialogRunnableB(MainActivity activity, AKeyDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.show();
    }
}
