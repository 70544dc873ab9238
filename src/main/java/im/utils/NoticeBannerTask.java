/*
 * Builds a floating notice banner from an OtherBoxNotice and places it in a container, replacing
 * earlier banners. run inflates the layout and fills the content and intro text from the notice
 * message. It then picks button labels and click handlers by notice type, sizes the banner to
 * 130dp, removes each listed view, stores the notice in AppConfigManager.otherBoxNotice and adds
 * the banner. Every click handler clears that static field and removes the banner, so the field
 * holds a notice only while its banner is showing. The add handler posts ShowBaseUrlDialogTask
 * when the configuration is not yet initialized.
 */
package im.utils;

import app.adapter.OtherBoxAdapter;

import app.im.AppContextHolder;
import app.im.LayoutResourceIds;
import app.im.ResourceIds;
import app.im.StringResourceIds;
import ak.im.module.OtherBoxNotice;
import ak.im.module.ServerInfo;
import im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.DealAddBoxActivity;
import ak.im.ui.activity.SearchActivity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;
import com.google.gson.Gson;

import java.util.List;

class NoticeBannerTask implements Runnable {

    final ViewGroup container;
    final Activity activity;
    final OtherBoxNotice notice;
    /**
     * Raw list of earlier banner views; each element is cast to View, so it must hold only Views.
     */
    final List views;

    NoticeBannerTask(ViewGroup c, Activity a, OtherBoxNotice n, List vw) {
        container = c;
        activity = a;
        notice = n;
        views = vw;
    }

    /**
     * Accept path for an interconnection request. If AppConfigManager is not initialized, it shows
     * the base-URL dialog on the UI thread and opens nothing. Otherwise it opens
     * DealAddBoxActivity with a Gson-serialised ServerInfo in the PENDING state and isfromdialog
     * set to true. The banner is removed in both cases.
     */
    private void handleAddClick(ViewGroup container, View dialogView, Activity activity, String serverId, String serverName, View v) {
        AppConfigManager.otherBoxNotice = null;
        container.removeView(dialogView);
        if (!AppConfigManager.initialized) {
            activity.runOnUiThread(new ShowBaseUrlDialogTask(this, activity));
        } else {
            ServerInfo serverInfo = new ServerInfo(serverId, serverName, true, true, OtherBoxAdapter.Companion.getPENDING(), 1, 0);
            String json = new Gson().toJson(serverInfo);
            Intent intent = new Intent(activity, DealAddBoxActivity.class);
            intent.putExtra("server_info", json);
            intent.putExtra("isfromdialog", true);
            activity.startActivity(intent);
        }
    }

    /**
     * Path for an accepted interconnection: after the banner is cleared, the search screen opens.
     */
    private static void handleSearchClick(ViewGroup container, View dialogView, Activity activity, View v) {
        AppConfigManager.otherBoxNotice = null;
        container.removeView(dialogView);
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }

    /**
     * Reject path: the ServerInfo has an empty name and the REQUEST state, and unlike the add path
     * no isfromdialog extra is set.
     */
    private static void handleRejectClick(ViewGroup container, View dialogView, Activity activity, String serverId, View v) {
        AppConfigManager.otherBoxNotice = null;
        container.removeView(dialogView);
        Intent intent = new Intent(activity, DealAddBoxActivity.class);
        ServerInfo serverInfo = new ServerInfo(serverId, "", false, false, OtherBoxAdapter.Companion.getREQUEST(), 1, 0);
        String json = new Gson().toJson(serverInfo);
        intent.putExtra("server_info", json);
        activity.startActivity(intent);
    }

    /**
     * Both this handler and the cancel handler only clear the static notice and remove the banner,
     * without navigating.
     */
    private static void handleKnowClick(ViewGroup container, View dialogView, View v) {
        AppConfigManager.otherBoxNotice = null;
        container.removeView(dialogView);
    }

    private static void handleCancelClick(ViewGroup container, View dialogView, View v) {
        AppConfigManager.otherBoxNotice = null;
        container.removeView(dialogView);
    }

    @Override
    public void run() {
        Log.i("lwxview", "acount is " + container.getChildCount());
        LayoutInflater layoutinflater = activity.getLayoutInflater();
        final View dialogView = layoutinflater.inflate(LayoutResourceIds.float_dialog_layout, null);
        TextView cancel = dialogView.findViewById(ResourceIds.cancel);
        TextView sure = dialogView.findViewById(ResourceIds.sure);
        TextView content = dialogView.findViewById(ResourceIds.content);
        TextView intro = dialogView.findViewById(ResourceIds.introduce);
        Akeychat.NoticeMessage noticeMessage = notice.getNotice();
        // serverName is taken from the notice message's content field, and the intro shows it only
        // when it is non-empty; otherwise the layout's default text remains.
        String serverId = noticeMessage.getServerId();
        String serverName = noticeMessage.getContent();
        // The body is the notice text with serverId highlighted by addColorToStr.
        content.setText(AkeyChatUtils.addColorToStr(noticeMessage.getNotice(), serverId));
        Log.i(AkeyChatUtils.logTag, "lwxcontent is " + serverName);
        if (!TextUtils.isEmpty(serverName)) {
            intro.setText(serverName);
        }
        // common_type changes only the sure label, so cancel keeps its layout text. The default
        // case gives sure no listener, which leaves cancel as the only way to close the banner.
        switch (noticeMessage.getNoticeType()) {
            case common_type:
                sure.setText(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.know));
                sure.setOnClickListener(v -> handleKnowClick(container, dialogView, v));
                break;
            case interconnection_apply:
                sure.setText(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.box_content_7));
                cancel.setText(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.box_content_49));
                sure.setOnClickListener(v -> handleAddClick(container, dialogView, activity, serverId, serverName, v));
                break;
            case interconnection_accepted:
                sure.setText(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.box_content_50));
                cancel.setText(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.dismiss));
                sure.setOnClickListener(v -> handleSearchClick(container, dialogView, activity, v));
                break;
            case interconnection_rejected:
                sure.setText(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.box_content_53));
                cancel.setText(ResourceUtils.getString(AppContextHolder.getResource(), StringResourceIds.dismiss));
                sure.setOnClickListener(v -> handleRejectClick(container, dialogView, activity, serverId, v));
                break;
            default:
                break;
        }
        // The cancel listener is set for every notice type.
        cancel.setOnClickListener(v -> handleCancelClick(container, dialogView, v));

        // 130dp is converted to pixels for the current density, for example 260px at a density of
        // 2.0; the width fills the parent.
        int height = DensityUtils.dip2px(130.0F);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        dialogView.setLayoutParams(params);
        dialogView.setTag("dialog_tag");
        //[step 1]删除之前的弹窗...
        for (Object view : views) {
            // Each listed view is removed from the container, but the list itself is not cleared
            // and still holds those views afterwards.
            container.removeView((View) view);
        }
        //[step 2]显示弹窗...
        AppConfigManager.otherBoxNotice = notice;
        // The static notice is set before the view is added and stays set until one of the button
        // handlers clears it.
        container.addView(dialogView);
        Log.i("lwxview", "count is " + container.getChildCount());
    }
}
