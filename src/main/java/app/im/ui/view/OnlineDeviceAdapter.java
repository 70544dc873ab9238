/*
 * Lists other logged-in sessions, one row each, showing a device label and the last login time,
 * capped at the first two sessions. Rows reuse a holder kept in the view's tag, and each row also
 * carries its session under a second tag keyed by the hash of viewTagKey.
 */
package app.im.ui.view;

import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import ak.im.module.OnlineSession;
import im.utils.ResourceUtils;
import im.utils.TimeUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class OnlineDeviceAdapter extends BaseAdapter {

    private Context context;
    /**
     * Raw list whose elements getView casts to OnlineSession; a null list yields zero rows.
     */
    private List sessions;
    private LayoutInflater inflater;
    /**
     * Its hashCode is the key under which each row stores its OnlineSession.
     */
    public static String viewTagKey = "view_tag_key";

    public class DeviceViewHolder {
        TextView deviceText;
        TextView timeText;
    }

    public OnlineDeviceAdapter(Context context, List<OnlineSession> sessions) {
        this.context = context;
        this.sessions = sessions;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // The count is capped at two, so five sessions still give two rows, for positions 0 and 1.
        int count = 0;
        if (sessions == null) {
            count = 0;
        } else if (sessions.size() <= 2) {
            count = sessions.size();
        } else {
            count = 2;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DeviceViewHolder holder = null;
        OnlineSession onlineSession = (OnlineSession) sessions.get(position);
        View onlineDeviceLayout = null;

        if (convertView == null) {
            onlineDeviceLayout = inflater.inflate(ResourceIds2.online_device_item, null);
            holder = new DeviceViewHolder();
            holder.deviceText = (TextView) onlineDeviceLayout.findViewById((ResourceIds.tv_device));
            holder.timeText = (TextView) onlineDeviceLayout.findViewById((ResourceIds.tv_last_time));
            onlineDeviceLayout.setTag(holder);
        } else {
            onlineDeviceLayout = convertView;
            holder = (DeviceViewHolder) onlineDeviceLayout.getTag();
        }
        // Platforms are matched in order: OS X, then Linux, then Windows. The first match supplies
        // a localized platform name, and the "logged in" string is appended.
        if (onlineSession != null) {
            if (onlineSession.getResource().contains("desktop.osx")) {
                holder.deviceText.setText(ResourceUtils.getString(context, StringResourceIds.resource_OSX) + ResourceUtils.getString(context, StringResourceIds.logged_in));
            } else if (onlineSession.getResource().contains("desktop.lnx")) {
                holder.deviceText.setText(ResourceUtils.getString(context, StringResourceIds.resource_Linux) + ResourceUtils.getString(context, StringResourceIds.logged_in));
            } else if (onlineSession.getResource().contains("desktop.win")) {
                holder.deviceText.setText(ResourceUtils.getString(context, StringResourceIds.resource_windows) + ResourceUtils.getString(context, StringResourceIds.logged_in));
            } else {
                // For other resources, everything before the last '.' is used as the device name:
                // "mobile.abc" becomes "mobile".
                holder.deviceText.setText(onlineSession.getResource().substring(0, onlineSession.getResource().lastIndexOf(".")) + ResourceUtils.getString(context, StringResourceIds.logged_in));
            }
            // The last login time is stored as a numeric string; text that is not a number makes
            // Long.parseLong throw NumberFormatException.
            holder.timeText.setText(TimeUtils.getMDHM(Long.parseLong(onlineSession.getLastlogintime())));
        }
        // The session is stored even when it is null, so whoever reads the tag must handle null.
        onlineDeviceLayout.setTag(viewTagKey.hashCode(), onlineSession);
        return onlineDeviceLayout;
    }
}
