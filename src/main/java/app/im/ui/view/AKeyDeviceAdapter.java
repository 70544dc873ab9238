/*
 * Shows nearby key devices in a list: each row gets a signal icon chosen from the RSSI, the system
 * id as its name, an address line from the device path, and a binding badge. The list is held by
 * reference. refreshList replaces and sorts it, and clear empties it. getView reuses row views
 * through a holder stored in each view's tag.
 */
package app.im.ui.view;

import app.im.DrawableResources2;
import app.im.ResourceIds;
import app.im.ResourceIds2;
import app.im.StringResourceIds;
import im.sdk.manager.AKeyManager;
import im.utils.Log;
import im.utils.ResourceUtils;

import ak.im.module.ABKey;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

public class AKeyDeviceAdapter extends BaseAdapter {

    private Context context;
    private List devices;
    private LayoutInflater inflater;

    public AKeyDeviceAdapter(Context context, List<ABKey> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        devices = data;
    }

    /**
     * Returns an empty string for a null or empty path, so the row shows a blank address;
     * otherwise the path fills the localized address format.
     */
    private String getAddressText(ABKey device) {
        Resources resources = context.getResources();
        if (device.getPath() == null || device.getPath().length() == 0) {
            return "";
        } else {
            return String.format(
                    ResourceUtils.getString(resources, StringResourceIds.abkey_address),
                    device.getPath());
        }
    }

    /**
     * 获取信号icon的资源id
     *
     * @param device
     * @return
     */
    private int getRssiIconRes(ABKey device) {
        // Buckets by lower bound: -50 gets the strongest icon, -75 the second (at least -90), -100
        // the third (at least -120), and anything lower the weakest.
        int rssi = device.getRssi();
        if (rssi >= -60) {
            return DrawableResources2.abkey_rssi4;
        } else if (rssi >= -90) {
            return DrawableResources2.abkey_rssi3;
        } else if (rssi >= -120) {
            return DrawableResources2.abkey_rssi2;
        } else {
            return DrawableResources2.abkey_rssi1;
        }
    }

    /**
     * Empties the list in place, which also empties the caller's list because it is the same
     * object; listeners are told only when dataIsChanged is true.
     */
    public synchronized void clear(boolean dataIsChanged) {
        Log.i("AKeyDeviceAdapter", "refresh device list clear");
        devices.clear();
        if (dataIsChanged) {
            notifyDataSetInvalidated();
        }
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentView = null;
        DeviceViewHolder holder = null;
        ABKey device = (ABKey) devices.get(position);
        // Child views are looked up once per inflated row and cached in the tag; recycled rows
        // read the holder back instead.
        if (convertView == null) {
            currentView = inflater.inflate(ResourceIds2.abkey_device_item, null);
            holder = new DeviceViewHolder();

            holder.rssiImage = currentView.findViewById(ResourceIds.device_rssi_img);
            holder.nameText = currentView.findViewById(ResourceIds.device_name_txt);
            holder.addressText = currentView.findViewById(ResourceIds.abkey_device_address_tv);
            holder.bindingImage = currentView.findViewById(ResourceIds.binding_img);
            currentView.setTag(holder);
        } else {
            currentView = convertView;
            holder = (DeviceViewHolder) convertView.getTag();
        }

        holder.rssiImage.setImageResource(getRssiIconRes(device));
        holder.nameText.setText(device.getBleDeviceInfo().getSystemId());
        holder.addressText.setText(getAddressText(device));

        // The badge needs judgeAKeyBinding to return exactly 1 and judgeABKeyBinding to be true;
        // otherwise it is hidden, which also clears a badge left on a recycled row.
        if (AKeyManager.getInstance().judgeAKeyBinding(device) == 1 &&
                AKeyManager.getInstance().judgeABKeyBinding(device)) {
            holder.bindingImage.setVisibility(View.VISIBLE);
        } else {
            holder.bindingImage.setVisibility(View.GONE);
        }
        holder.nameText.setTag(device);
        return currentView;
    }

    /**
     * Sorts the new list in place by ABKey's natural ordering, so the caller's list is reordered
     * too, before the redraw.
     */
    public synchronized void refreshList(List<ABKey> data) {
        devices = data;
        Collections.sort((List<ABKey>) (devices));
        notifyDataSetChanged();
    }

    private class DeviceViewHolder {
        public ImageView rssiImage;
        public TextView nameText;
        public TextView addressText;
        public ImageView bindingImage;
    }
}
