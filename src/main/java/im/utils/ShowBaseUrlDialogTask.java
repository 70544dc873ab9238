/*
 * On run, shows a dialog whose message includes the M5M base URL from AppConfigManager. The
 * positive button opens that URL with an ACTION_VIEW intent, and the negative button dismisses the
 * dialog. NoticeBannerTask posts it on the UI thread when the app configuration is not
 * initialized.
 */
package im.utils;

import app.im.StringResourceIds;
import im.sdk.manager.AppConfigManager;
import ak.view.AKeyDialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ShowBaseUrlDialogTask implements Runnable {

    final NoticeBannerTask noticeBannerTask;
    final Activity activity;

    ShowBaseUrlDialogTask(NoticeBannerTask task, Activity a) {
        noticeBannerTask = task;
        activity = a;
    }

    /**
     * Builds a VIEW intent from the current getM5MBase value; the dialog is not dismissed on this
     * path. startActivity throws ActivityNotFoundException if no app handles the URI.
     */
    private static void openM5MLink(Activity activity, View v1) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        String link = AppConfigManager.getInstance().getM5MBase();
        Uri contentUrl = Uri.parse(link);
        intent.setData(contentUrl);
        activity.startActivity(intent);
    }

    private static void dismissDialog(AKeyDialog dialog, View v2) {
        dialog.dismiss();
    }

    @Override
    public void run() {
        // A new dialog is created on each run, so posting the task twice shows two dialogs.
        final AKeyDialog dialog = new AKeyDialog(activity);
        dialog.setTitle(ResourceUtils.getString(activity, StringResourceIds.box_content_42));
        // The same base URL that the positive button opens is inserted into the message text.
        dialog.setMessage(ResourceUtils.getString(activity, StringResourceIds.box_content_43, AppConfigManager.getInstance().getM5MBase()));
        String positiveString = ResourceUtils.getString(activity, StringResourceIds.box_content_19);

        dialog.setPositiveButton(positiveString, v3 -> openM5MLink(activity, v3));

        dialog.setNegativeButton(ResourceUtils.getString(activity, StringResourceIds.cancel), v -> dismissDialog(dialog, v));
        dialog.show();
    }
}
