/*
 * Uploads a local image as a group's avatar and then saves its URL on the server. execute hands
 * the path to a FileUploader for a group chat. On upload success, the returned URL is written to
 * the server as the avatarUrl field. A failed upload or a server reply other than success posts a
 * GroupAvatarEvent with type failed. The group is resolved in the constructor, and both callbacks
 * use that same Group object.
 */
package app.callback;

import app.im.AppContextHolder;
import ak.im.module.Group;
import im.sdk.manager.GroupManager;
import im.utils.EventBusHelper;
import im.utils.Log;

import event.GroupAvatarEvent;
import app.event.ToastEvent;

import android.content.Context;
import android.net.Uri;

import com.asim.protobuf.Akeychat;

import org.greenrobot.eventbus.EventBus;

public class UploadGroupAvatarHandler implements Handler {

    private String unusedName = null;
    private Group group;
    private String avatarPath;
    private final Context context;

    public UploadGroupAvatarHandler(String groupSimpleName, String mAvatarPath) {
        // The argument goes through getSimpleNameByGroupname before the lookup, so the code uses
        // it as a group name.
        this.group = GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(groupSimpleName));
        this.avatarPath = mAvatarPath;
        context = AppContextHolder.get();
    }

    private void updateGroupAvatar(String url) {
        String[] names = new String[1];
        names[0] = "avatarUrl";
        String[] values = new String[1];
        values[0] = url;
        // updateGroupInfoToServer takes parallel arrays of field names and values; only avatarUrl
        // is changed here.
        String ret = GroupManager.getInstance().updateGroupInfoToServer(group, names, values);//上传群头像到服务器

        //通知注册通知保存群头像
        GroupAvatarEvent event = new GroupAvatarEvent();
        event.groupSimpleName = group.getSimpleName();
        // Only the exact reply success updates the cached URL. Any other reply string is shown to
        // the user as a toast.
        if ("success".equals(ret)) {
            group.setAvatarUrl(url);//保存最近的群头像到Group对象
            event.eventType = "success";
        } else {
            event.eventType = "failed";
            EventBusHelper.sendEvent(ToastEvent.newToastEvent(ret));
        }
        // The event is posted on both outcomes and carries the group simple name.
        EventBus.getDefault().post(event);
    }

    @Override
    public void execute() {
        Log.d("UploadGroupAvatarHandler", "Handler execute");
        // avatarPath is parsed as a Uri and is the only file uploaded.
        FileUploader uploader = new FileUploader(context, new Uri[]{Uri.parse(avatarPath)}, new UploadCallback() {
            @Override
            public void onProcess(long total, long progress) {
            }

            @Override
            public void onFailure(Exception exception) {
                GroupAvatarEvent groupAvatarEvent = new GroupAvatarEvent();
                groupAvatarEvent.groupSimpleName = group.getSimpleName();
                groupAvatarEvent.eventType = "failed";
                EventBusHelper.sendEvent(groupAvatarEvent);
                Log.w("UploadGroupAvatarHandler", "group avatarUrl upload exception");
            }

            @Override
            public void onSuccess(String path, String url) {
                updateGroupAvatar(url);
            }
        }, Akeychat.ChatType.GroupChat, true);
        uploader.exec();
    }

}
