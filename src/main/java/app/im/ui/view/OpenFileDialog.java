/*
 * Shows a chooser dialog listing the apps in an AppChooserAdapter so the user can open a file of a
 * given type and URI. setmAdapter must be called before the first show(), which builds the dialog
 * through DialogController. That build binds the adapter and sizes the list straight away, and
 * later show() calls only reshow the same dialog. Tapping a row selects it, and tapping the
 * selected row again opens the file once. The "always" and "only once" buttons act on the current
 * selection, recording the choice with handleSelectAppForOpenFile (true for always, false for
 * once), starting the target activity and dismissing.
 */
package app.im.ui.view;

import app.im.DimenIds;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import im.utils.AkeyChatUtils;
import im.utils.AutoSizeHelper;
import im.utils.Log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 打开文件弹窗
 */
public class OpenFileDialog {
    private Context context;
    private AlertDialog dialog;
    private AppChooserAdapter adapter;
    /**
     * Stays false until the first show(), which decides between building the dialog and reshowing
     * it.
     */
    private boolean shown = false;
    String TAG = "OpenFileDialog";
    private String fileType;
    private Uri fileUri;
    DialogController controller;

    public OpenFileDialog(Context context) {
        this.context = context;
    }


    /**
     * Only usable after show(), because the dialog is created there.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public AppChooserAdapter getmAdapter() {
        return adapter;
    }

    public void setType(String fileType) {
        this.fileType = fileType;
    }
    public void setUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public void setmAdapter(AppChooserAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The first call builds the dialog and the controller's constructor shows it. fileType and
     * fileUri are read only when a choice is made, so they can still change between shows.
     */
    public void show() {
        if (!shown) {
            controller = new DialogController();
        }else {
            dialog.show();
        }
        shown = true;
    }

    /**
     * Builds, shows and wires the dialog entirely in its constructor, and its handlers work on the
     * outer class's dialog, adapter, fileType and fileUri.
     */
    private class DialogController {
        private Window window;

        private DialogController() {
            dialog = new AlertDialog.Builder(context).create();
            if (context instanceof Activity) {
                AutoSizeHelper.cancelAutoSize((Activity) context);
            }
            // The dialog is shown before its window is customised, and the two cleared flags let
            // the window take focus and input.
            dialog.show();
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(15);
            window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = LayoutInflater.from(context).inflate(ResourceIds2.open_file_layout, null);
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            //初始化listView
            ListView listView = (ListView) view.findViewById(ResourceIds.lv);
            //优化滑动无圆圈事件
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view1, position, id) -> {
                onAppItemClick(parent, view1, position, id);
            });
            Log.i(TAG, "check count:" + adapter.getCount());
            // The visible list is capped at five rows, so longer app lists scroll inside that
            // height.
            int count = Math.min(adapter.getCount(), 5);
            View parent = view.findViewById(ResourceIds.r_layout);
            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
            // Adds one unit per row plus one for the dividers, then the bottom button bar. For
            // example, 3 apps give 3 × item height + 3 + 1 + bar height, and 8 apps are sized as
            // 5.
            layoutParams.height = (int) (context.getResources().getDimension(DimenIds.open_file_item_height) * count)
                    + count
                    + 1// 分割线高度
                    + (int) context.getResources().getDimension(DimenIds.open_file_bottom_layout_height);
            parent.setLayoutParams(layoutParams);
            //常用
            view.findViewById(ResourceIds.tv_always).setOnClickListener(v -> onAlwaysClick(v));

            //仅一次
            view.findViewById(ResourceIds.tv_only_once).setOnClickListener(v -> onOnlyOnceClick(v));

            //取消
            view.findViewById(ResourceIds.tv_cancel).setOnClickListener(v -> onCancelClick(v));
            window.setContentView(view);
            // Tapping outside or pressing back dismisses without recording any choice.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

        }

        private void onCancelClick(View v) {
            dialog.dismiss();
        }

        /**
         * With nothing selected the button does nothing and the dialog stays open.
         */
        private void onOnlyOnceClick(View v) {
            ResolveInfo info = adapter.getSelectedApp();
            if (info == null){
                return;
            }
            //选择仅一次
            AkeyChatUtils.handleSelectAppForOpenFile(info, fileType, false);
            // The context is cast to Activity here, so the dialog must be created with an Activity
            // for these buttons to work.
            AkeyChatUtils.startTargetActivityForOpenFile((Activity) context, fileType, fileUri, info);
            dialog.dismiss();
        }

        private void onAlwaysClick(View v) {
            ResolveInfo info = adapter.getSelectedApp();
            if (info == null){
                return;
            }
            //选择总是
            AkeyChatUtils.handleSelectAppForOpenFile(info, fileType, true);
            //跳转对应的应用打开
            AkeyChatUtils.startTargetActivityForOpenFile((Activity) context, fileType, fileUri, info);
            dialog.dismiss();
        }

        /**
         * Two-step selection: the first tap on an app only marks it selected. A second tap on the
         * same app, matched by both package name and activity name, opens the file once and
         * dismisses, the same as "only once".
         */
        private void onAppItemClick(AdapterView parent, View view, int position, long id) {
            //判断当前点击的是否为上次点击的item
            ResolveInfo item = adapter.getItem(position);

            ResolveInfo selectedApp = adapter.getSelectedApp();
            //不是同样的应用或者上次没有选中任何应用，设置当前选中
            if (selectedApp != null && item.activityInfo.packageName.equals(selectedApp.activityInfo.packageName) &&
            item.activityInfo.name.equals(selectedApp.activityInfo.name)) {
                AkeyChatUtils.handleSelectAppForOpenFile(item, fileType, false);
                //如果是同个Item则直接跳转打开
                AkeyChatUtils.startTargetActivityForOpenFile((Activity) context, fileType, fileUri, item);
                dialog.dismiss();
            }else {
                adapter.setSelectedApp(item);
            }
            // Redraws the rows so the selection highlight follows the newly selected app.
            adapter.notifyDataSetChanged();
        }
    }
}
